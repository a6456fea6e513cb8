/*
 * Edits one payment-method record. A payid of 0 means a new entry is being added; any other value
 * loads the record through payway/get.do and offers save and delete. Each request is a signed JSON
 * POST that AccessNetwork runs on a new thread, and a Handler on the UI thread reads the reply's
 * code: 0 means failure, a negative code triggers a relogin, and a positive code means success.
 * The screen works against DefipayActivity.instance. It uses that activity's progtitle for signing
 * and, after a successful add, update or delete, calls its myAdd, edits its datasetList and calls
 * updateSingleRow, or calls its myDelete. These calls use that activity's viewIndex as the row
 * being edited.
 */
package com.evmedex.evydress.prog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evmedex.evydress.BaseActivity;
import com.evmedex.evydress.R;
import com.evmedex.evydress.model.Payway;
import com.evmedex.tools.AccessNetwork;
import com.evmedex.tools.CustomProgressDialog;
import com.evmedex.tools.HttpUtil;
import com.evmedex.tools.ToastUtil;
import com.evmedex.toprightmenu.MenuItem;
import com.evmedex.toprightmenu.TopRightMenu;
import com.leon.lib.settingview.LSettingItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//结算方式设置
public class Defipay1Activity extends BaseActivity {
    /**
     * Holds the "payid" extra. A value of 0 puts the screen in add mode, and a value above 0 puts
     * it in edit mode.
     */
    private Long payid = 0L;

    private EditText editPayname;
    /**
     * This is bound only in edit mode. mySave and myLoad read it only on edit-mode paths.
     */
    private CheckBox checkboxNoused;
    private LSettingItem itemBarfs;
    private TopRightMenu mTopRightMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Later signing and list updates all go through DefipayActivity.instance, so the screen
        // closes at once if that is null.
        if (DefipayActivity.instance == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_defipay1);
        myInit(true);

        textTitle.setText("修改方式");
        // Bundle.getLong gives 0 when the key is absent, which leads to add mode.
        payid = getIntent().getExtras().getLong("payid");
        if (payid == 0L) {
            textTitle.setText("增加方式");
            // In add mode the right button saves directly. In edit mode it opens a menu with save
            // and delete.
            buttonRight.setBackgroundResource(R.drawable.go_save_32dp);
        } else {
            buttonRight.setBackgroundResource(R.drawable.go_more_32dp);
        }

        init();
    }

    protected void myReturn() {
        finish();
    }

    private void init() {
        editPayname = (EditText) findViewById(R.id.edit_payname);
        // In edit mode the stop-use row is shown and the record's current values are fetched.
        if (payid > 0) {
            //显示停用按钮
            LinearLayout llNoused = (LinearLayout) findViewById(R.id.ll_noused);
            llNoused.setVisibility(LinearLayout.VISIBLE);
            checkboxNoused = (CheckBox) findViewById(R.id.checkbox_noused);

            String urlstr = userInfo.getApiurl() + "payway/get.do";
            //构建参数
            JSONObject _data = new JSONObject();
            try {
                _data.put("payid", payid);
                // These field names match what myLoad reads from the first list entry.
                _data.put("fieldlist", "a.payid,a.payname,a.noused");
            } catch (JSONException e) {
                ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
                return;
            }
            // Signing uses the list screen's progtitle, which is safe to reach here because
            // onCreate has already checked that the instance exists.
            String signstr = "{\"sign\":" + HttpUtil.getSign(userInfo.getAccid(),userInfo.getUserid(),userInfo.getAccesskey(), DefipayActivity.instance.progtitle) + ",\"data\":" + _data + "}";

            Handler myHandle = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 291) {
                        // The dialog closes first, whatever the reply turns out to be.
                        CustomProgressDialog.dismissprogress();
                        String data = msg.obj.toString();
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            Integer rescode = jsonObject.getInt("code");
                            // The message is stored before branching so the failure toast can read
                            // it back through getMsg.
                            setMsg(jsonObject.getString("msg"));
                            if (rescode == 0) {
                                //获取失败
                                ToastUtil.makeText(Defipay1Activity.this, getMsg(), Toast.LENGTH_SHORT).show();
                            }else{
                                if (rescode < 0) {
                                    myRelogin(Defipay1Activity.this);
                                } else {
                                    myLoad(jsonObject.getString("data"));
                                }
                            }
                        } catch (JSONException e) {
                            ToastUtil.makeText(Defipay1Activity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                }
            };

            CustomProgressDialog.showprogress(Defipay1Activity.this, "", false);
            new Thread(new AccessNetwork("POST", urlstr, signstr, myHandle)).start();
        } else {
            // Add mode starts with an empty name field and fetches nothing.
            editPayname.setText("");
        }

    }

    /**
     * Uses only the first list entry. An empty list makes getJSONObject(0) throw, which ends in
     * the "数据异常2" toast.
     */
    private void myLoad(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            JSONArray jsonArray = new JSONArray(jsonObject.getString("list"));
            JSONObject jsObj = jsonArray.getJSONObject(0);

            editPayname.setText(jsObj.getString("payname"));
            int noused = jsObj.getInt("noused");
            // The checkbox is ticked only when noused is exactly 1.
            checkboxNoused.setChecked(noused == 1);

        } catch (JSONException e) {
            ToastUtil.makeText(this,"数据异常2:"+e.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    protected void myRightButtonClick() {
        if (payid == 0L) {
            mySave();
        } else {
            mTopRightMenu = new TopRightMenu(this);
            List<MenuItem> menuItems = new ArrayList<>();
            menuItems.add(new MenuItem(R.drawable.menu_save_24dp, "保存"));
            menuItems.add(new MenuItem(R.drawable.menu_delete_24dp, "删除"));

            // The menu is 40% of the display width, for example 432 px on a 1080 px screen.
            int wid = getWindowManager().getDefaultDisplay().getWidth();
            mTopRightMenu
                    .setWidth((int) (wid * 0.40))        //宽
                    .showIcon(true)                                //显示菜单图标
                    .dimBackground(true)                           //背景变暗
                    .needAnimationStyle(true)                      //显示动画
                    .setAnimationStyle(R.style.TRM_ANIM_STYLE)     //动画效果
                    .addMenuList(menuItems)
                    .setOnMenuItemClickListener(new TopRightMenu.OnMenuItemClickListener() {
                        public void onMenuItemClick(int position) {
                            switch (position) {
                                case 0:
                                    mySave();
                                    break;
                                case 1:
                                    // Delete runs only after confirmation. The "否" button just
                                    // closes the dialog.
                                    AlertDialog.Builder builder = new AlertDialog.Builder(Defipay1Activity.this);
                                    //设置对话框图标
                                    builder.setIcon(R.drawable.dialog_question);
                                    //设置对话框标题
                                    builder.setTitle("提示信息");
                                    //设置要显示的内容
                                    builder.setMessage("您是否要删除当前记录?");

                                    //为对话框添加确定按钮
                                    builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            myDelete();
                                        }
                                    });

                                    //为对话框添加取消按钮
                                    builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });

                                    //显示对话框
                                    builder.show();
                                    break;
                            }
                        }
                    })
                    .showAsDropDown(buttonRight);
        }
    }

    private void mySave() {
        // Only a completely empty name is rejected. A name made only of spaces passes this check.
        if (editPayname.getText().toString().equals("")) {
            ToastUtil.makeText(this, "请输入结算方式名称!", Toast.LENGTH_SHORT).show();
            editPayname.requestFocus();
            return;
        }

        //构建参数
        JSONObject _data = new JSONObject();
        String urlstr = userInfo.getApiurl();
        try {
            // An update sends payid and a noused value taken from the checkbox (ticked gives 1,
            // unticked gives 0). An add sends only the name, to add.do.
            if (payid > 0) { //修改
                urlstr = urlstr + "payway/update.do";
                _data.put("payid", payid);

                if (checkboxNoused.isChecked()) {
                    _data.put("noused", 1);
                } else {
                    _data.put("noused", 0);
                }
            } else {
                urlstr = urlstr + "payway/add.do";
            }

            _data.put("payname", editPayname.getText().toString());
        } catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }

        // This uses the same signing scheme as init, with the list screen's progtitle.
        String signstr = "{\"sign\":" + HttpUtil.getSign(userInfo.getAccid(),userInfo.getUserid(),userInfo.getAccesskey(), DefipayActivity.instance.progtitle) + ",\"data\":" + _data + "}";

        Handler myHandle = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 291) {
                    CustomProgressDialog.dismissprogress();
                    String data = msg.obj.toString();
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        Integer rescode = jsonObject.getInt("code");
                        setMsg(jsonObject.getString("msg"));
                        if (rescode == 0) {
                            //操作失败
                            ToastUtil.makeText(Defipay1Activity.this, getMsg(), Toast.LENGTH_SHORT).show();
                        } else {
                            if (rescode < 0) {
                                myRelogin(Defipay1Activity.this);
                            } else {
                                // After an add, a Payway is built from the returned payid and the
                                // typed name, with noused 0. It is put at the top of the list, and
                                // the field is cleared so the next entry can be typed while the
                                // screen stays open.
                                if (payid == 0L) {
                                    JSONObject _data = new JSONObject(jsonObject.getString("data"));
                                    Payway payway = new Payway();
                                    payway.setPayid(_data.getLong("payid"));
                                    payway.setPayname(editPayname.getText().toString());
                                    payway.setNoused(0);

                                    //增加
                                    DefipayActivity.instance.myAdd(payway);

                                    ToastUtil.makeText(Defipay1Activity.this, "增加成功，请继续增加下一个...", Toast.LENGTH_SHORT).show();
                                    editPayname.setText("");
                                } else {
                                    //修改成功，修改列表数据
                                    Integer index = DefipayActivity.instance.viewIndex; //查看的行号
                                    DefipayActivity.instance.datasetList.get(index).setPayname(editPayname.getText().toString());
                                    if (checkboxNoused.isChecked()) {
                                        DefipayActivity.instance.datasetList.get(index).setNoused(1);
                                    }else{
                                        DefipayActivity.instance.datasetList.get(index).setNoused(0);
                                    }
                                    DefipayActivity.instance.updateSingleRow(DefipayActivity.instance.listView, index);

                                    finish();
                                }
                            }
                        }
                    } catch (JSONException e) {
                        ToastUtil.makeText(Defipay1Activity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }

        };

        CustomProgressDialog.showprogress(Defipay1Activity.this, "", false);
        new Thread(new AccessNetwork("POST", urlstr, signstr, myHandle)).start();
    }

    /**
     * Deletes the record shown on this screen, which is reached only in edit mode because the
     * delete menu exists only when payid is not 0.
     */
    private void myDelete() {
        //构建参数
        JSONObject _data = new JSONObject();
        String urlstr = userInfo.getApiurl();

        try {
            urlstr = urlstr + "payway/delete.do";
            _data.put("payid", payid);
        } catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }

        // This uses the same signing scheme as the other requests here.
        String signstr = "{\"sign\":" + HttpUtil.getSign(userInfo.getAccid(),userInfo.getUserid(),userInfo.getAccesskey(), DefipayActivity.instance.progtitle) + ",\"data\":" + _data + "}";

        Handler myHandle = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 291) {
                    CustomProgressDialog.dismissprogress();
                    String data = msg.obj.toString();
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        Integer rescode = jsonObject.getInt("code");
                        setMsg(jsonObject.getString("msg"));
                        // A failed delete leaves this screen open with the server message shown.
                        if (rescode == 0) {
                            //操作失败
                            ToastUtil.makeText(Defipay1Activity.this, getMsg(), Toast.LENGTH_SHORT).show();
                        } else {
                            if (rescode < 0) {
                                myRelogin();
                            } else {
                                //删除列表数据
                                Integer index = DefipayActivity.instance.viewIndex; //查看的行号
                                DefipayActivity.instance.myDelete(index, payid);

                                finish();
                            }
                        }
                    } catch (JSONException e) {
                        ToastUtil.makeText(Defipay1Activity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }

        };

        CustomProgressDialog.showprogress(Defipay1Activity.this, "", false);
        new Thread(new AccessNetwork("POST", urlstr, signstr, myHandle)).start();

    }
}
