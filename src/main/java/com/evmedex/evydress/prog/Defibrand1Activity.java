/*
 * Screen for adding a new brand or for editing, disabling or deleting an existing one, chosen by
 * the "brandid" extra. onCreate picks the mode, and init either loads the record from brand/get.do
 * or starts with a blank form. The barcode-mode picker and the top-right button then lead to
 * mySave or myDelete. Each server call builds a signed JSON body, posts it on a background thread
 * through AccessNetwork and handles the reply in a Handler: code 0 shows the server message, a
 * negative code calls myRelogin, and a positive code applies the result. Successful saves and
 * deletes write straight into the list held by DefibrandActivity.instance, so that screen must
 * still exist.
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
import com.evmedex.evydress.model.Brand;
import com.evmedex.evydress.model.Constant;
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

/**
 * 功能描述：新增或修改品牌信息
 */

public class Defibrand1Activity extends BaseActivity {
    /**
     * Zero means add mode; any other value is the id of the brand being edited and is sent with
     * the get, update and delete requests.
     */
    private Long brandid=0L;
    private TextView textBarfs;
    private LSettingItem itemBarfs;
    private CheckBox checkboxNoused;
    private EditText editBrandname;
    /**
     * indexBarfs is the committed position in Constant.arrayBarfs and is what gets saved as barfs;
     * itemindex holds the dialog's pending choice until the user confirms it.
     */
    private int indexBarfs,itemindex;
    private TopRightMenu mTopRightMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_defibrand1);
        myInit(true);
        textTitle.setText("修改品牌");
        Bundle bundle = getIntent().getExtras();
        // getLong returns 0 when the extra is absent, so a missing id falls into add mode.
        brandid = bundle.getLong("brandid");
        // In add mode the right button saves directly, while in edit mode it opens a menu with
        // save and delete (see myRightButtonClick).
        if(brandid==0L){
            textTitle.setText("增加品牌");
            buttonRight.setBackgroundResource(R.drawable.go_save_32dp);
        }else
            buttonRight.setBackgroundResource(R.drawable.go_more_32dp);
        // init must run after brandid is set because it branches on it.
        init();
    }

    @Override
    protected void myReturn() {
        finish();
    }
    private void init() {
        editBrandname = (EditText)findViewById(R.id.edit_brandname);
        textBarfs = (TextView)findViewById(R.id.text_barfs);
        itemBarfs = (LSettingItem)findViewById(R.id.item_barfs);
        // Tapping the row opens the single-choice dialog in mySelectBarfs.
        itemBarfs.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean toChecked) {
                mySelectBarfs();
            }
        });
        // Only edit mode shows the disabled-checkbox row and binds checkboxNoused; in add mode
        // that field stays null, and every later read of it is guarded by a brandid check.
        if(brandid>0) {
            LinearLayout llNoused = (LinearLayout) findViewById(R.id.ll_noused);
            llNoused.setVisibility(View.VISIBLE);
            checkboxNoused = (CheckBox) findViewById(R.id.checkbox_noused);
            String urlAddress = userInfo.getApiurl() + "brand/get.do";
            JSONObject object = new JSONObject();
            try {
                object.put("brandid", brandid);
                // myLoad reads brandname, barfs and noused from the reply, so those columns are
                // requested here.
                object.put("fieldlist", "a.brandid,a.brandname,a.barfs,a.noused");
            } catch (JSONException e) {
                ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
                return;
            }
            String sign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(),
                    "品牌帮助");
            // The request body wraps the signature and the data in one object, e.g.
            // {"sign":<sign>,"data":{"brandid":5,"fieldlist":"..."}}, with the signature inserted
            // as is, without quotes.
            sign = "{\"sign\":" + sign + ",\"data\":" + object + "}";
            // A no-argument Handler binds to the UI thread's looper, so handleMessage can touch
            // views while AccessNetwork runs on its own thread.
            Handler subHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Only messages whose what is 291 are processed; any other message is ignored
                    // and leaves the progress dialog showing.
                    if (msg.what == 291) {
                        CustomProgressDialog.dismissprogress();
                        String strResult = msg.obj.toString();
                        JSONObject jsonObject;
                        int iRet;
                        try {
                            jsonObject = new JSONObject(strResult);
                            // Code 0 only shows the server message, a negative code calls
                            // myRelogin, and a positive code carries the record in data.
                            iRet = jsonObject.getInt("code");
                            setMsg(jsonObject.getString("msg"));
                            if (iRet == 0)
                                ToastUtil.makeText(Defibrand1Activity.this, getMsg(), Toast.LENGTH_SHORT).show();
                            else if(iRet<0)
                                myRelogin(Defibrand1Activity.this);
                            else
                                myLoad(jsonObject.getString("data"));
                        } catch (JSONException e) {
                            // A reply that is not JSON, or that lacks code or msg, ends up here.
                            ToastUtil.makeText(Defibrand1Activity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                }
            };
            // The progress dialog is not cancelable and stays up until the handler dismisses it.
            CustomProgressDialog.showprogress(this, "", false);
            new Thread(new AccessNetwork("POST", urlAddress, sign, subHandler)).start();
        }else {
            // A new brand starts with an empty name and the first barcode mode.
            editBrandname.setText("");
            indexBarfs=0;
            textBarfs.setText(Constant.arrayBarfs[indexBarfs]);
        }
    }

    /**
     * Fills the form from the data string of a get reply. data is an object whose list field is a
     * JSON array, and only its first element is used. barfs serves directly as an index into
     * Constant.arrayBarfs; noused 1 checks the box, and any other value clears it.
     */
    private void myLoad(String result) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(result);
        } catch (JSONException e) {
            ToastUtil.makeText(Defibrand1Activity.this, "数据异常2:"+e.getMessage(),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            JSONArray array = new JSONArray(jsonObject.getString("list"));
            JSONObject item = array.getJSONObject(0);
            editBrandname.setText(item.getString("brandname"));
            indexBarfs=item.getInt("barfs");
            textBarfs.setText(Constant.arrayBarfs[indexBarfs]);
            int noused=item.getInt("noused");
            if(noused==1)
                checkboxNoused.setChecked(true);
            else
                checkboxNoused.setChecked(false);
        } catch (JSONException e) {
            ToastUtil.makeText(Defibrand1Activity.this, "数据异常2:"+e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Opens a single-choice dialog preselected at indexBarfs. Taps only move itemindex, so Cancel
     * leaves indexBarfs and the label unchanged. OK copies itemindex into indexBarfs and refreshes
     * textBarfs, e.g. picking row 2 and pressing OK makes the next save send barfs 2.
     */
    private void mySelectBarfs() {
        itemindex=indexBarfs;
        AlertDialog mydialog = new AlertDialog.Builder(Defibrand1Activity.this).setIcon(R.drawable.dialog_information)
                .setTitle("请选择条码产生方式")
                .setSingleChoiceItems(Constant.arrayBarfs,itemindex, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        itemindex = which;
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener()
                { @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        indexBarfs=itemindex;
                        textBarfs.setText(Constant.arrayBarfs[indexBarfs]);
                    }
                }).create();
        mydialog.show();
    }
    @Override
    protected void myRightButtonClick() {
        // In add mode there is nothing to delete, so the button saves directly.
        if(brandid==0L)
            mySave();
        else {
            mTopRightMenu = new TopRightMenu(this);
            List<MenuItem> menuItems = new ArrayList<>();
            //添加菜单项
            menuItems.add(new MenuItem(R.drawable.menu_save_24dp, "保存"));
            menuItems.add(new MenuItem(R.drawable.menu_delete_24dp, "删除"));
            //设置自定义宽：屏幕宽度的40%
            double dWidth  = getWindowManager().getDefaultDisplay().getWidth();
            double area=0.4;
            // The menu is 40% of the display width, e.g. a 1080 px display gives 432 px; the cast
            // drops any fraction.
            int iWidth = (int)(area*dWidth);
            //显示菜单
            mTopRightMenu
                    .setWidth(iWidth)
                    .showIcon(true)     //显示菜单图标
                    .dimBackground(true)           //背景变暗
                    .needAnimationStyle(true)      //显示动画
                    .setAnimationStyle(R.style.TRM_ANIM_STYLE)  //设置动画
                    .addMenuList(menuItems)
                    .setOnMenuItemClickListener(new TopRightMenu.OnMenuItemClickListener() {
                        @Override
                        public void onMenuItemClick(int position) {
                            // Positions follow the order of menuItems: 0 saves, and 1 deletes only
                            // after the confirmation dialog.
                            switch (position) {
                                case 0:
                                    mySave();
                                    break;
                                case 1:
                                    AlertDialog.Builder dialog = new AlertDialog.Builder(Defibrand1Activity.this);
                                    dialog.setIcon(R.drawable.dialog_question);
                                    dialog.setTitle("提示信息");
                                    dialog.setMessage("您是否要删除当前记录?");
                                    dialog.setPositiveButton("是", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            myDelete();
                                        }
                                    });
                                    // The negative button does nothing extra, since AlertDialog
                                    // dismisses itself on any button click.
                                    dialog.setNegativeButton("否", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                                    dialog.show();
                                    break;
                            }
                        }
                    })
                    .showAsDropDown(buttonRight);
        }
    }

    /**
     * Validates the name, then posts to brand/update.do in edit mode, with brandid and noused
     * taken from the checkbox, or to brand/add.do in add mode. Both send brandname and barfs as
     * indexBarfs. On a positive reply it builds a Brand from the form and pushes it into the list
     * screen; only the new id comes from the server.
     */
    private void mySave() {
        // Only an empty name blocks saving; whitespace-only text passes because it is not trimmed.
        if(editBrandname.getText().toString().equals("")) {
            ToastUtil.makeText(this, "请输入品牌名称!", Toast.LENGTH_SHORT).show();
            editBrandname.requestFocus();
            return;
        }
        String urlAddress;
        JSONObject object = new JSONObject();
        urlAddress = userInfo.getApiurl();
        try {
            if(brandid>0) {
                urlAddress += "brand/update.do";
                object.put("brandid", brandid);
                if (checkboxNoused.isChecked())
                    object.put("noused", 1);
                else
                    object.put("noused", 0);
            }else
                urlAddress += "brand/add.do";
            object.put("brandname", editBrandname.getText().toString());
            object.put("barfs", indexBarfs);
        } catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        // The signature label is read from the list screen's progtitle, so
        // DefibrandActivity.instance must be set when saving.
        String sign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(),
                DefibrandActivity.instance.progtitle);
        sign = "{\"sign\":"+ sign + ",\"data\":" + object + "}";
        Handler subHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 291) {
                    CustomProgressDialog.dismissprogress();
                    String strResult = msg.obj.toString();
                    JSONObject jsonObject;
                    int iRet;
                    try {
                        jsonObject = new JSONObject(strResult);
                        iRet = jsonObject.getInt("code");
                        setMsg(jsonObject.getString("msg"));
                        if (iRet == 0)
                            ToastUtil.makeText(Defibrand1Activity.this, getMsg(), Toast.LENGTH_SHORT).show();
                        else if(iRet<0)
                            myRelogin(Defibrand1Activity.this);
                        else {
                            // The Brand mirrors the form, and barfsname is the label text already
                            // taken from Constant.arrayBarfs.
                            Brand obj=new Brand();
                            obj.setBrandname(editBrandname.getText().toString());
                            obj.setBarfs(indexBarfs);
                            obj.setBarfsname(textBarfs.getText().toString());
                            // Add: the new id comes from data.brandid and the item is appended
                            // through myAdd. The name box is then cleared and the screen stays
                            // open for the next entry, keeping indexBarfs.
                            if (brandid == 0L) {
                                JSONObject data = new JSONObject(jsonObject.getString("data"));
                                obj.setBrandid(data.getLong("brandid"));
                                obj.setNoused(0);
                                DefibrandActivity.instance.myAdd(obj);
                                ToastUtil.makeText(Defibrand1Activity.this, "增加成功，请继续增加下一个...",
                                        Toast.LENGTH_SHORT).show();
                                editBrandname.setText("");
                            } else {
                                if (checkboxNoused.isChecked())
                                    obj.setNoused(1);
                                else
                                    obj.setNoused(0);
                                obj.setBrandid(brandid);
                                // Edit: viewIndex is the row the list screen recorded, and
                                // updateItem replaces that row before this screen closes.
                                Integer viewIndex = DefibrandActivity.instance.viewIndex;
                                DefibrandActivity.instance.myAdapter.updateItem(viewIndex,obj);
                                finish();
                            }
                        }
                    } catch (JSONException e) {
                        ToastUtil.makeText(Defibrand1Activity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        CustomProgressDialog.showprogress(this, "", false);
        new Thread(new AccessNetwork("POST", urlAddress, sign, subHandler)).start();
    }
    /**
     * Posts brandid to brand/delete.do. It is reached only from the confirmed delete menu item,
     * which appears only in edit mode, so brandid is nonzero here. On a positive reply it removes
     * the row at the list screen's viewIndex and closes.
     */
    private void myDelete() {
        String urlAddress;
        JSONObject object = new JSONObject();
        urlAddress = userInfo.getApiurl();
        urlAddress += "brand/delete.do";
        try {
            object.put("brandid", brandid);
        } catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        String sign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(),
                DefibrandActivity.instance.progtitle);
        sign = "{\"sign\":" + sign + ",\"data\":" + object + "}";
        Handler subHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 291) {
                    CustomProgressDialog.dismissprogress();
                    String strResult = msg.obj.toString();
                    JSONObject jsonObject;
                    int iRet;
                    try {
                        jsonObject = new JSONObject(strResult);
                        iRet = jsonObject.getInt("code");
                        setMsg(jsonObject.getString("msg"));
                        if (iRet == 0)
                            ToastUtil.makeText(Defibrand1Activity.this, getMsg(), Toast.LENGTH_SHORT).show();
                        else if(iRet<0)
                            myRelogin();
                        else {
                            Integer viewIndex = DefibrandActivity.instance.viewIndex;
                            DefibrandActivity.instance.myDelete(viewIndex, brandid);
                            finish();
                        }
                    } catch (JSONException e) {
                        ToastUtil.makeText(Defibrand1Activity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        CustomProgressDialog.showprogress(this, "", false);
        new Thread(new AccessNetwork("POST", urlAddress, sign, subHandler)).start();
    }
}
