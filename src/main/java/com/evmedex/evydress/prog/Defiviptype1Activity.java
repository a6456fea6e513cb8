/*
 * Edits one member category on the server. With a zero vtid extra it creates a new category.
 * Otherwise it fetches the existing record, fills the form, and offers save or delete from a
 * drop-down menu. Every request is built the same way: a signature from HttpUtil.getSign plus a
 * data object, posted on a new AccessNetwork thread, with a Handler that parses code and msg from
 * the reply. The screen relies on DefiviptypeActivity.instance for the signing title, and after a
 * successful request it writes the changes back into that list screen's datasetList at viewIndex.
 */
package com.evmedex.evydress.prog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evmedex.evydress.BaseActivity;
import com.evmedex.evydress.R;
import com.evmedex.evydress.model.Constant;
import com.evmedex.evydress.model.Guesttype;
import com.evmedex.tools.AccessNetwork;
import com.evmedex.tools.CustomProgressDialog;
import com.evmedex.tools.HttpUtil;
import com.evmedex.tools.ToastUtil;
import com.evmedex.tools.ToolUtil;
import com.evmedex.toprightmenu.MenuItem;
import com.evmedex.toprightmenu.TopRightMenu;
import com.leon.lib.settingview.LSettingItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员分类定义
 */
public class Defiviptype1Activity extends BaseActivity {
    /**
     * Category id taken from the launching intent. A value of 0 means add mode and a positive
     * value means edit mode; it picks the add or update endpoint in mySave and is the key sent by
     * myDelete.
     */
    private Long vtid = 0L;
    private EditText editVtname;
    private EditText editDiscount;
    private EditText editCentrate;
    private TextView textPricetype;
    private LSettingItem itemPricetype;
    /**
     * Looked up only in edit mode, so it stays null while adding. Every read of it sits behind
     * vtid > 0 or inside the edit branch of the save callback.
     */
    private CheckBox checkboxNoused;
    /**
     * indexPricetype is the committed index into Constant.arrayPricetypeVip that is sent as
     * pricetype. itemindex holds the dialog's tentative choice until the user confirms it.
     */
    private int indexPricetype, itemindex;

    private TopRightMenu mTopRightMenu; //扩展菜单

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list screen's static instance supplies the signing title and receives the results,
        // so without it this screen closes before inflating any views.
        if (DefiviptypeActivity.instance == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_defiviptype1);
        myInit(true);
        textTitle.setText("修改类别");

        // getExtras() must be non-null. A missing vtid key reads as 0 and opens the screen in add
        // mode.
        vtid = getIntent().getExtras().getLong("vtid");
        if (vtid == 0) {
            textTitle.setText("增加类别");
            buttonRight.setBackgroundResource(R.drawable.go_save_32dp); //保存
        } else {
            buttonRight.setBackgroundResource(R.drawable.go_more_32dp); //更多
        }
        // init runs only after vtid is known, because it branches on add versus edit.
        init();
    }

    @Override
    protected void myReturn() {
        this.finish();
    }

    private void init() {
        //字段赋值
        editVtname = findViewById(R.id.edit_vtname);
        editDiscount = findViewById(R.id.edit_discount); //折扣
        editCentrate = findViewById(R.id.edit_centrate);
        textPricetype = findViewById(R.id.text_pricetype); //价格方案
        itemPricetype = findViewById(R.id.item_pricetype); //价格方案
        itemPricetype.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                mySelectPricetype();
            }
        });

        // Edit mode shows the disabled-checkbox row and loads the current values asynchronously.
        // The fields stay empty until the reply reaches myLoad.
        if (vtid > 0) {
            LinearLayout layout = findViewById(R.id.ll_noused);
            layout.setVisibility(View.VISIBLE);
            checkboxNoused = findViewById(R.id.checkbox_noused);

            //获取参数
            String Url = userInfo.getApiurl() + "guesttype/get.do";
            JSONObject data = new JSONObject();
            try {
                data.put("vtid", vtid);
                // fieldlist limits the reply to the columns that myLoad reads.
                data.put("fieldlist", "a.vtid,a.vtname,a.pricetype,a.noused,a.discount,a.centrate");
            } catch (JSONException e) {
                ToastUtil.makeText(Defiviptype1Activity.this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
                return;
            }
            // The body is concatenated by hand as {"sign":<getSign result>,"data":<data>}. The
            // sign value is inserted unquoted, and data is serialised by JSONObject.toString().
            String Json = "{\"sign\":" + HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), DefiviptypeActivity.instance.progtitle) + ",\"data\":" + data + "}";
            // The Handler is created on the UI thread, so handleMessage runs there and may update
            // views even though AccessNetwork runs on a worker thread.
            Handler MyHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Only messages whose what equals 291 are processed. Any other message is
                    // ignored and leaves the non-cancelable progress dialog on screen.
                    if (msg.what == 291) {
                        CustomProgressDialog.dismissprogress();
                        String Result = msg.obj.toString();
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(Result);
                            int code = jsonObject.getInt("code");
                            setMsg(jsonObject.getString("msg"));
                            // Reply convention shared by all three requests: 0 only shows msg, a
                            // negative code forces re-login, and a positive code carries the
                            // payload in data.
                            if (code == 0)
                                ToastUtil.makeText(Defiviptype1Activity.this, getMsg(), Toast.LENGTH_SHORT).show();
                            else if (code < 0) {
                                myRelogin(Defiviptype1Activity.this);
                            } else {
                                String jsonData = jsonObject.getString("data");
                                myLoad(jsonData);
                            }
                        } catch (JSONException e) {
                            ToastUtil.makeText(Defiviptype1Activity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                }
            };
            CustomProgressDialog.showprogress(this, "", false);
            new Thread(new AccessNetwork("POST", Url, Json, MyHandler)).start(); //开启网络连接线程
        } else {
            editVtname.setText("");
            // Add mode starts with price-type index 6 preselected; that index becomes pricetype
            // unless the dialog changes it.
            indexPricetype = 6;
            textPricetype.setText(Constant.arrayPricetypeVip[indexPricetype]);
        }
    }

    private void myLoad(String inJson) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(inJson);
            // list is itself a JSON string holding an array, and only its first element is used.
            // An empty array throws JSONException, which is reported by the toast below.
            JSONArray jsonArray = new JSONArray(jsonObject.getString("list"));
            JSONObject result = jsonArray.getJSONObject(0);
            editVtname.setText(result.getString("vtname"));
            // pricetype is used directly as an index into Constant.arrayPricetypeVip to pick the
            // label, so it must fall inside that array.
            indexPricetype = result.getInt("pricetype");
            textPricetype.setText(Constant.arrayPricetypeVip[indexPricetype]);
            // discount arrives as text and is redisplayed through formatNumber with 2 decimal
            // places.
            editDiscount.setText(ToolUtil.formatNumber(Float.parseFloat(result.getString("discount")), 2));
            editCentrate.setText(result.getString("centrate"));
            // Only a noused value of 1 checks the box; any other value leaves it unchecked.
            checkboxNoused.setChecked(result.getInt("noused") == 1);
        } catch (JSONException e) {
            ToastUtil.makeText(Defiviptype1Activity.this, "数据异常2:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    //弹出选择框：价格方案
    private void mySelectPricetype() {
        // Seeding from the committed index means Cancel discards the choice made in the dialog,
        // because only the positive button copies itemindex back.
        itemindex = indexPricetype;
        AlertDialog.Builder builder = new AlertDialog.Builder(Defiviptype1Activity.this)
                .setIcon(R.drawable.dialog_information)
                .setTitle("请选择价格方式")
                .setSingleChoiceItems(Constant.arrayPricetypeVip, itemindex, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        itemindex = which;
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The choice is committed here and the label refreshed. Nothing is sent to
                        // the server until the user saves.
                        indexPricetype = itemindex;
                        textPricetype.setText(Constant.arrayPricetypeVip[indexPricetype]);
                    }
                });
        builder.create().show();
    }

    @Override
    protected void myRightButtonClick() {
        // In add mode the right button saves directly. In edit mode it opens a menu whose
        // positions 0 and 1 follow the order in which the items are added below.
        if (vtid == 0) {
            mySave();
        } else {
            // 初始化构造扩展菜单
            mTopRightMenu = new TopRightMenu(this);
            List<MenuItem> menuItems = new ArrayList<>();
            menuItems.add(new MenuItem(R.drawable.menu_save_24dp, "保存"));
            menuItems.add(new MenuItem(R.drawable.menu_delete_24dp, "删除"));

            // The menu is 40% of the display width, so on a 1080 px wide screen it is (int)(0.4 *
            // 1080) = 432 px.
            int meunWidth = (int) (0.4 * (getWindowManager().getDefaultDisplay().getWidth()));
            mTopRightMenu
                    .setWidth(meunWidth)   //宽度为屏幕宽度的40%
                    .showIcon(true)        //显示菜单图标
                    .dimBackground(true)        //背景变暗
                    .needAnimationStyle(true)   //显示动画
                    .setAnimationStyle(R.style.TRM_ANIM_STYLE)  //设置动画
                    .addMenuList(menuItems)
                    .setOnMenuItemClickListener(new TopRightMenu.OnMenuItemClickListener() {
                        @Override
                        public void onMenuItemClick(int position) {
                            switch (position) {
                                case 0:  //保存
                                    mySave();
                                    break;
                                case 1:  //删除
                                    // Delete runs only after the user confirms. The negative
                                    // button has an empty handler, and the dialog dismisses
                                    // itself.
                                    AlertDialog.Builder builder = new AlertDialog.Builder(Defiviptype1Activity.this);
                                    builder.setIcon(R.drawable.dialog_question);
                                    builder.setTitle("提示信息");
                                    builder.setMessage("您是否要删除当前记录?");
                                    builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            myDelete();
                                        }
                                    });
                                    builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {
                                        }
                                    });
                                    builder.show();
                                    break;
                            }
                        }
                    })
                    .showAsDropDown(buttonRight);
        }
    }

    //保存
    private void mySave() {
        // Validation runs in order, name first and then discount, and no request is built unless
        // both pass.
        if (editVtname.getText().toString().equals("")) {
            ToastUtil.makeText(Defiviptype1Activity.this, "请输入类别名称!", Toast.LENGTH_SHORT).show();
            editVtname.requestFocus();
            return;
        }
        Float discount;
        // An empty discount is saved as 0. Unparsable text falls back to 1.00, which still passes
        // the check below. Parsed values go through formatFloat with 2 decimal places.
        if (editDiscount.getText().toString().equals("")) discount = 0f;
        else {
            try {
                discount = ToolUtil.formatFloat(Float.parseFloat(editDiscount.getText().toString()), 2);
            } catch (Exception e) {
                discount = 1.00f;
            }
        }
        // Only the upper bound is checked: 1.2 is rejected and focus returns to the field, while 1
        // itself is accepted.
        if (discount > 1)  //判断折扣
        {
            ToastUtil.makeText(Defiviptype1Activity.this, "折扣不允许大于1!", Toast.LENGTH_SHORT).show();
            editDiscount.requestFocus();
            return;
        }
        Float centrate;
        // centrate is optional. Empty or non-numeric text is sent as 0.
        try {
            centrate = Float.parseFloat(editCentrate.getText().toString());
        } catch (Exception e) {
            centrate = 0f;
        }

        JSONObject data = new JSONObject();
        String Url = userInfo.getApiurl();
        try {
            // Only updates send vtid and noused. For an add, both are left to the server, and the
            // add callback records the new row with noused 0.
            if (vtid > 0) {
                Url += "guesttype/update.do";
                data.put("vtid", vtid);
                if (checkboxNoused.isChecked()) data.put("noused", 1);
                else data.put("noused", 0);
            } else {
                Url += "guesttype/add.do";
            }
            data.put("vtname", editVtname.getText().toString());
            data.put("pricetype", indexPricetype);
            data.put("discount", discount);
            data.put("centrate", centrate);
        } catch (JSONException e) {
            ToastUtil.makeText(Defiviptype1Activity.this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }

        //已提交的折扣，供回调更新列表使用
        final Float savedDiscount = discount;
        String Json = "{\"sign\":" + HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), DefiviptypeActivity.instance.progtitle) + ",\"data\":" + data + "}";
        Handler MyHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 291) {
                    CustomProgressDialog.dismissprogress();

                    String Result = msg.obj.toString();
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(Result);
                        int code = jsonObject.getInt("code");
                        setMsg(jsonObject.getString("msg"));
                        if (code == 0)
                            ToastUtil.makeText(Defiviptype1Activity.this, getMsg(), Toast.LENGTH_SHORT).show();
                        else if (code < 0) {
                            myRelogin(Defiviptype1Activity.this);
                        } else {
                            // vtid never changes after onCreate, so this branch always matches the
                            // endpoint that was chosen when the request was built.
                            if (vtid == 0) {  //增加
                                // The new id comes from the server's data object and the other
                                // fields come from the form. The screen stays open with only the
                                // name cleared, so discount, centrate and price type carry over to
                                // the next entry.
                                JSONObject result = new JSONObject(jsonObject.getString("data"));
                                Guesttype guesttype = new Guesttype();
                                guesttype.setVtid(result.getLong("vtid"));
                                guesttype.setVtname(editVtname.getText().toString());
                                guesttype.setDiscount(savedDiscount);
                                guesttype.setNoused(0);
                                DefiviptypeActivity.instance.myAdd(guesttype);
                                ToastUtil.makeText(Defiviptype1Activity.this, "增加成功，请继续增加下一个...", Toast.LENGTH_SHORT).show();
                                editVtname.setText("");
                            } else {  //修改
                                // On a successful edit, the row at the list screen's viewIndex is
                                // patched in place and only that row is redrawn. viewIndex must
                                // therefore still point at the record opened here.
                                Integer viewIndex = DefiviptypeActivity.instance.viewIndex;
                                DefiviptypeActivity.instance.datasetList.get(viewIndex).setVtname(editVtname.getText().toString());
                                DefiviptypeActivity.instance.datasetList.get(viewIndex).setDiscount(savedDiscount);
                                DefiviptypeActivity.instance.datasetList.get(viewIndex).setPricetype(indexPricetype);
                                if (checkboxNoused.isChecked()) DefiviptypeActivity.instance.datasetList.get(viewIndex).setNoused(1);
                                else DefiviptypeActivity.instance.datasetList.get(viewIndex).setNoused(0);
                                DefiviptypeActivity.instance.updateSingleRow(DefiviptypeActivity.instance.listView, viewIndex);
                                Defiviptype1Activity.this.finish();
                            }
                        }
                    } catch (JSONException e) {
                        ToastUtil.makeText(Defiviptype1Activity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        // The dialog cannot be cancelled, so it stays up until the handler receives the reply.
        CustomProgressDialog.showprogress(this, "", false);
        new Thread(new AccessNetwork("POST", Url, Json, MyHandler)).start(); //开启网络连接线程
    }

    /**
     * Deletes the record by vtid. On a positive code it removes the row at viewIndex from the list
     * screen and closes this screen.
     */
    private void myDelete() {
        JSONObject data = new JSONObject();
        String Url = userInfo.getApiurl() + "guesttype/delete.do";
        try {
            data.put("vtid", vtid);
        } catch (JSONException e) {
            ToastUtil.makeText(Defiviptype1Activity.this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        String Json = "{\"sign\":" + HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), DefiviptypeActivity.instance.progtitle) + ",\"data\":" + data + "}";
        Handler MyHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 291) {
                    CustomProgressDialog.dismissprogress();
                    String Result = msg.obj.toString();
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(Result);
                        int code = jsonObject.getInt("code");
                        setMsg(jsonObject.getString("msg"));
                        if (code == 0)
                            ToastUtil.makeText(Defiviptype1Activity.this, getMsg(), Toast.LENGTH_SHORT).show();
                        else if (code < 0) {
                            myRelogin();
                        } else {
                            DefiviptypeActivity.instance.myDelete(DefiviptypeActivity.instance.viewIndex,vtid);
                            Defiviptype1Activity.this.finish();
                        }
                    } catch (JSONException e) {
                        ToastUtil.makeText(Defiviptype1Activity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        CustomProgressDialog.showprogress(this, "", false);
        new Thread(new AccessNetwork("POST", Url, Json, MyHandler)).start(); //开启网络连接线程
    }

}
