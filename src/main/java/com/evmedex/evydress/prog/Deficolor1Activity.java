/*
 * Edits one color record for the color list screen, which must still be open because every request
 * and list update goes through DeficolorActivity.instance. A colorid extra of 0 means add mode,
 * where the right button saves at once; any positive value means edit mode, where init first loads
 * the record from colorcode/get.do. Each request (load, save, delete) is posted by an
 * AccessNetwork thread, and a Handler on the UI thread gets the response back. On success the list
 * screen's rows are patched in place (myAdd, datasetList at viewIndex, myDelete) rather than
 * reloaded. The brand is picked through BrandHelpActivity with request code 103.
 */
package com.evmedex.evydress.prog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evmedex.evydress.BaseActivity;
import com.evmedex.evydress.R;
import com.evmedex.evydress.help.BrandHelpActivity;
import com.evmedex.evydress.model.Colorcode;
import com.evmedex.tools.AccessNetwork;
import com.evmedex.tools.CustomProgressDialog;
import com.evmedex.tools.EditChangedListener;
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

public class Deficolor1Activity extends BaseActivity {
    private EditText editColorname;
    private EditText editColorno;
    /**
     * Looked up only when colorid > 0 and stays null in add mode, so every read of it sits behind
     * an edit-mode check.
     */
    private CheckBox checkboxNoused;    //启用停用
    private TextView textBrandname;
    private LSettingItem itemBrandname;
    /**
     * 0 selects add mode and the add.do endpoint; a positive id selects edit mode and
     * update.do/delete.do. It is never changed after onCreate, so repeated saves in add mode all
     * add.
     */
    private Long colorid=0L;
    /**
     * Sent with every save; it stays 0 unless the server record or the brand picker supplies a
     * value.
     */
    private Long brandid=0L;
    private int indexBrandname;
    /**
     * Rebuilt on each right-button click in edit mode.
     */
    private TopRightMenu mTopRightMenu;
    private int itemindex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Closes at once when the list screen is gone, since the request signature and the list
        // updates both read its instance.
        if (DeficolorActivity.instance == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_deficolor1);
        myInit(true);
        textTitle.setText("修改颜色");
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // getLong returns 0 for a missing key, so opening this screen without a colorid extra
        // gives add mode.
        colorid = bundle.getLong("colorid");
        // In add mode the right button is a direct save icon; in edit mode it opens the
        // save/delete menu in myRightButtonClick.
        if (colorid==0) {
            textTitle.setText("增加颜色");
            buttonRight.setBackgroundResource(R.drawable.go_save_32dp);
        } else
            buttonRight.setBackgroundResource(R.drawable.go_more_32dp);
        init();
    }
    @Override
    protected void myReturn () {
        finish();
    }

    private void init() {
        editColorname = findViewById(R.id.edit_colorname);
        editColorno = findViewById(R.id.edit_colorno);

        //文本框输入变化监听
        editColorno.addTextChangedListener(new EditChangedListener(editColorno));

        textBrandname = findViewById(R.id.text_brandname);
        itemBrandname= findViewById(R.id.item_brandname);
        // The picked brand comes back through onActivityResult, matched by the same request code
        // 103.
        itemBrandname.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                Intent intent = new Intent();
                intent.setClass(Deficolor1Activity.this, BrandHelpActivity.class);
                startActivityForResult(intent, 103);  //拾取品牌
            }
        });

        // Edit mode also shows the in-use/disabled checkbox row and fetches the current values
        // before the user edits.
        if (colorid>0) {
            //显示启用停用选项
            LinearLayout llNoused= findViewById(R.id.ll_noused);
            llNoused.setVisibility(View.VISIBLE);
            checkboxNoused = findViewById(R.id.checkbox_noused);
            String url = userInfo.getApiurl() + "colorcode/get.do";
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("colorid", colorid);
                // The listed columns must cover every key myLoad reads (colorname, colorno,
                // brandid, brandname, noused); a missing one makes myLoad throw and show its error
                // toast.
                jsonObject.put("fieldlist", "a.colorid,a.colorname,a.colorno,a.brandid,b.brandname,a.noused");
            } catch (JSONException e) {
                ToastUtil.makeText(Deficolor1Activity.this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
                return;
            }
            // The same signing inputs (account, user, access key and the list screen's progtitle)
            // are used for get, save and delete.
            String sign = HttpUtil.getSign(userInfo.getAccid (), userInfo.getUserid(), userInfo.getAccesskey(), DeficolorActivity.instance.progtitle);
            // sign is inserted without quotes, so the request is valid JSON only if getSign
            // already returns a JSON value.
            String data = "{\"sign\":" + sign + ",\"data\":" + jsonObject + "}";

            // Created on the UI thread, so handleMessage runs there and may touch views; only
            // messages with what 291 are handled, and all others are ignored.
            @SuppressLint("HandlerLeak") Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 291:
                            // Dismissed before parsing, so the spinner also goes away when the
                            // response is not valid JSON.
                            CustomProgressDialog.dismissprogress();
                            String response = msg.obj.toString();
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                int code = jsonObject.getInt("code");
                                setMsg(jsonObject.getString("msg"));
                                // A zero code only shows the server's msg, a negative code forces
                                // a new login, and any positive code counts as success, with the
                                // record in data.
                                if (code == 0) {
                                    ToastUtil.makeText(Deficolor1Activity.this, getMsg(), Toast.LENGTH_SHORT).show();
                                } else if (code<0) { //重新登录
                                    myRelogin(Deficolor1Activity.this);
                                } else {
                                    myLoad(jsonObject.getString("data"));
                                }
                            } catch (JSONException e) {
                                ToastUtil.makeText(Deficolor1Activity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                            break;
                        default:
                            break;
                    }
                }
            };
            // The progress dialog is not cancelable, so the screen is blocked until the handler
            // dismisses it.
            CustomProgressDialog.showprogress(this, "", false);
            new Thread(new AccessNetwork("POST", url, data, handler)).start();

        } else {
            // Add mode starts with empty name and brand; brandid stays 0 until a brand is picked.
            editColorname.setText("");
            textBrandname.setText("");
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent mIntent) { // resultCode为回传的标记
        super.onActivityResult(requestCode, resultCode, mIntent);
        // Both RESULT_OK (-1) and RESULT_CANCELED (0) return here, so the brand picker must finish
        // with a positive result code for its pick to be applied.
        if (resultCode <=0) return;
        if (requestCode == 103) {
            textBrandname.setText(mIntent.getStringExtra("brandname"));
            // Defaults to 0 when the picker gives no brandid, which clears the brand on the next
            // save.
            brandid=mIntent.getLongExtra("brandid",0);
        }
    }
    /**
     * Expects data shaped like {"list":[{...}]}; getString turns the list into text, and JSONArray
     * parses it back. Only the first row is used, and an empty list throws, so the user sees the
     * "数据异常2" toast and the fields stay as they were.
     */
    private void myLoad(String results){
        try {
            JSONObject jsonObject = new JSONObject(results);
            JSONArray jsonArray = new JSONArray(jsonObject.getString("list"));
            JSONObject jsonobject = jsonArray.getJSONObject(0);
            editColorname.setText(jsonobject.getString("colorname"));
            editColorno.setText(jsonobject.getString("colorno"));
            brandid=jsonobject.getLong("brandid");
            textBrandname.setText(jsonobject.getString("brandname"));
            // Only noused == 1 checks the box; 0 or any other value leaves it unchecked.
            checkboxNoused.setChecked(jsonobject.getInt("noused")==1);
        } catch (JSONException e) {
            ToastUtil.makeText(Deficolor1Activity.this, "数据异常2:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
    //////////////////////////////////////////保存//////////////////////////////
    @Override
    protected void myRightButtonClick() {
        if (colorid==0) {
            mySave();
            return;
        }

        mTopRightMenu = new TopRightMenu(this);
        List<MenuItem> menuItems = new ArrayList<>();
        menuItems.add(new MenuItem(R.drawable.menu_save_24dp, "保存"));
        menuItems.add(new MenuItem(R.drawable.menu_delete_24dp, "删除"));

        WindowManager wm = this.getWindowManager();
        // Menu width is 40% of the display width, so a 1080 px wide screen gives (int) 432.0 = 432
        // px.
        double menuWidth= wm.getDefaultDisplay().getWidth() * 0.4 ;
        mTopRightMenu
                .setWidth((int)menuWidth)
                .showIcon(true)
                .dimBackground(true)
                .needAnimationStyle(true)
                .setAnimationStyle(R.style.TRM_ANIM_STYLE)
                .addMenuList(menuItems)
                .setOnMenuItemClickListener(new TopRightMenu.OnMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position) {
                        // Position 0 saves straight away; position 1 deletes only after the user
                        // confirms in a dialog.
                        switch(position) {
                            case 0:
                                mySave();
                                break;
                            case 1:  //删除
                                AlertDialog.Builder dialog=new AlertDialog.Builder(Deficolor1Activity.this);
                                dialog.setIcon(R.drawable.dialog_question);
                                dialog.setTitle("提示信息");
                                dialog.setMessage("您是否要删除当前记录?");
                                dialog.setPositiveButton("是", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        myDelete();
                                    }
                                });
                                // The "否" button has no action; the dialog just closes and nothing
                                // is sent.
                                dialog.setNegativeButton("否", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                });
                                dialog.show();
                                break;
                            default:
                                break;
                        }
                    }
                })
                .showAsDropDown(buttonRight);
    }

    private void mySave() {
        // Only an exactly empty name is rejected; a name of spaces passes because it is not
        // trimmed.
        if (editColorname.getText().toString().equals("")) {
            ToastUtil.makeText(Deficolor1Activity.this,"请输入颜色名称!",Toast.LENGTH_SHORT).show();
            editColorname.requestFocus();
            return;
        }
        String url;
        JSONObject jsonObject = new JSONObject();
        String apiurl=userInfo.getApiurl();
        try {
            // Only updates send colorid and noused, so a new record is created without a noused
            // value.
            if (colorid>0) {
                url = apiurl+"colorcode/update.do";
                jsonObject.put("colorid", colorid);
                if (checkboxNoused.isChecked())
                    jsonObject.put("noused", 1);
                else
                    jsonObject.put("noused", 0);
            } else {
                url = apiurl+"colorcode/add.do";
            }
            jsonObject.put("colorname", editColorname.getText().toString());
            // The number is upper-cased here and again when the local list is patched, so the row
            // shows what the server stores, e.g. "ab12" becomes "AB12".
            jsonObject.put("colorno", editColorno.getText().toString().toUpperCase());
            jsonObject.put("brandid", brandid);
        } catch (JSONException e) {
            ToastUtil.makeText(Deficolor1Activity.this,"系统错误，请重试!",Toast.LENGTH_SHORT).show();
            return;
        }

        String sign = HttpUtil.getSign(userInfo.getAccid (), userInfo.getUserid(), userInfo.getAccesskey(), DeficolorActivity.instance.progtitle);
        String data="{\"sign\":"+sign+",\"data\":"+jsonObject+"}";

        @SuppressLint("HandlerLeak") Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 291:
                        CustomProgressDialog.dismissprogress();
                        String response = msg.obj.toString();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.getInt("code");
                            setMsg(jsonObject.getString("msg"));
                            if (code == 0) {
                                ToastUtil.makeText(Deficolor1Activity.this, getMsg(), Toast.LENGTH_SHORT).show();
                            } else if (code<0) { //重新登录
                                myRelogin(Deficolor1Activity.this);
                            } else {
                                if (colorid==0) {
                                    // The server returns the new colorid in data; the row is built
                                    // from the form values with noused 0 and added to the list
                                    // screen. The form is then cleared for the next entry, and
                                    // this screen stays open.
                                    JSONObject jsonobject = new JSONObject(jsonObject.getString("data"));
                                    Colorcode item = new Colorcode();
                                    item.setColorid(jsonobject.getLong("colorid"));
                                    item.setColorname(editColorname.getText().toString());
                                    item.setColorno(editColorno.getText().toString().toUpperCase());
                                    item.setNoused(0);
                                    DeficolorActivity.instance.myAdd(item);
                                    ToastUtil.makeText(Deficolor1Activity.this, "增加成功，请继续增加下一个...", Toast.LENGTH_SHORT).show();
                                    editColorname.setText("");
                                    editColorno.setText("");
                                    editColorname.requestFocus();

                                } else {
                                    //直接修改，不重新加载，listView滚动折叠显示
                                    Integer itemindex = DeficolorActivity.instance.viewIndex;
                                    DeficolorActivity.instance.datasetList.get(itemindex).setColorname(editColorname.getText().toString());
                                    DeficolorActivity.instance.datasetList.get(itemindex).setColorno(editColorno.getText().toString().toUpperCase());
                                    if (checkboxNoused.isChecked()) { //勾选
                                        DeficolorActivity.instance.datasetList.get(itemindex).setNoused(1);
                                    } else
                                        DeficolorActivity.instance.datasetList.get(itemindex).setNoused(0);
                                    DeficolorActivity.instance.updateSingleRow(DeficolorActivity.instance.listView, itemindex);
                                    finish();
                                }
                            }
                        } catch (JSONException e) {
                            ToastUtil.makeText(Deficolor1Activity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        CustomProgressDialog.showprogress(this, "", false);
        new Thread(new AccessNetwork("POST", url , data, handler)).start();
    }
    //////////////////////////////////////////删除//////////////////////////////
    private void myDelete() {
        // Sends only colorid and is reached only from the confirmed "删除" menu item, so colorid is
        // always positive here.
        JSONObject jsonobject = new JSONObject();
        String url = userInfo.getApiurl() +"colorcode/delete.do";
        try {
            jsonobject.put("colorid", colorid);
        } catch (JSONException e) {
            ToastUtil.makeText(Deficolor1Activity.this,"系统错误，请重试!",Toast.LENGTH_SHORT).show();
            return;
        }
        String sign = HttpUtil.getSign(userInfo.getAccid (), userInfo.getUserid(), userInfo.getAccesskey(), DeficolorActivity.instance.progtitle);
        String data="{\"sign\":"+sign+",\"data\":"+jsonobject+"}";

        @SuppressLint("HandlerLeak") Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 291:
                        CustomProgressDialog.dismissprogress();
                        String response = msg.obj.toString();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.getInt("code");
                            setMsg(jsonObject.getString("msg"));
                            if (code == 0) {
                                ToastUtil.makeText(Deficolor1Activity.this, getMsg(), Toast.LENGTH_SHORT).show();
                            } else if (code<0) { //重新登录
                                myRelogin ();
                            } else {
                                //直接删除，不重新加载
                                Integer itemindex = DeficolorActivity.instance.viewIndex;
                                // Removes the row at viewIndex with this colorid from the list
                                // screen without reloading it, then closes this screen.
                                DeficolorActivity.instance.myDelete(itemindex,colorid);
                                finish();
                            }
                        } catch (JSONException e) {
                            ToastUtil.makeText(Deficolor1Activity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        CustomProgressDialog.showprogress(this, "", false);
        new Thread(new AccessNetwork("POST", url, data, handler)).start();
    }

}
