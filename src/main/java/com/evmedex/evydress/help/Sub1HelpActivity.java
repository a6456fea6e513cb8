/*
 * Provides the add, edit and delete form for one Booksubject record, in two modes chosen by the fs
 * extra: fs==1 shows the lx radio group and, when editing, the noused checkbox, while fs==0 hides
 * the lx row and relabels the name row. A zero subid opens an empty form whose right button saves
 * at once; a non-zero subid makes init post a get request, and myLoad fills the form from the
 * reply. Load, save and delete each build a signed JSON body, show a progress dialog, post it from
 * a new thread and apply the reply in a Handler. After a successful save or delete the result is
 * written into SubHelpActivity.instance at its viewIndex, so that instance must be set when the
 * reply arrives.
 */
package com.evmedex.evydress.help;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.evmedex.evydress.BaseActivity;
import com.evmedex.evydress.R;
import com.evmedex.evydress.model.Booksubject;
import com.evmedex.tools.AccessNetwork;
import com.evmedex.tools.CustomProgressDialog;
import com.evmedex.tools.HttpUtil;
import com.evmedex.tools.ToastUtil;
import com.evmedex.tools.ToolUtil;
import com.evmedex.toprightmenu.MenuItem;
import com.evmedex.toprightmenu.TopRightMenu;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Sub1HelpActivity extends BaseActivity {

    /**
     * Built anew on each right-button tap in edit mode and only kept as a reference here.
     */
    private TopRightMenu mTopRightMenu;

    /**
     * Zero means add mode. Any other value is the record that is loaded, updated or deleted, and
     * it is sent as the request key.
     */
    private Long subid=0L;
    private String psubname="";
    /**
     * Word joined to the add or edit prefix in the title bar. onCreate sets it from fs.
     */
    private String title= "项目";
    private Integer fs=0; //=1:项目 0:类别
    private EditText editSubname;
    /**
     * Assigned only when subid > 0 and fs == 1. Every read sits inside an fs==1 branch of an edit
     * path, so it is never read while still null.
     */
    private CheckBox checkboxNoused;
    private EditText editOrdid;
    private Integer ordid; //排序id
    /**
     * Bound only when fs == 1. In fs==0 mode they stay null, and myLoad touches them only under
     * fs==1.
     */
    private RadioButton radioLx0,radioLx1,radioLx2;
    private RadioGroup radiogrpLx;

    /**
     * -1 means no direction has been picked. mySave refuses an fs==1 record while lx is still
     * negative. The radio listener or myLoad sets it to 0, 1 or 2.
     */
    private Integer lx = -1;
    private Long psubid; //上级id
    /**
     * Read only after a successful add, to choose between marking the current parent row and
     * appending a new row.
     */
    private Integer addbj=0;  //0:正常新增   1:合并新增

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub1help);

        myInit(true);

        // Expects the launching intent to carry extras. subid and fs must be read before init
        // runs, because both decide which views are bound and whether a load request is sent.
        Bundle bundle = this.getIntent().getExtras();
        subid = bundle.getLong("subid");
        fs = bundle.getInt("fs");
        // The title starts as the edit text and is replaced for add mode. In add mode the right
        // button shows the save icon and saves directly, instead of opening the save/delete menu.
        if(fs == 0)title="类别"; else title="项目";
        textTitle.setText("修改"+title);
        if(subid == 0) {
            textTitle.setText("增加"+title);
            buttonRight.setBackgroundResource(R.drawable.go_save_32dp);
            // addbj is only read in add mode and only when the extra is present. Otherwise the
            // default 0 (normal add) stays.
            if(bundle.containsKey("addbj")){
                addbj = bundle.getInt("addbj");
            }
        } else {
            buttonRight.setBackgroundResource(R.drawable.go_more_32dp);
        }
        // psubid is read in both modes but only sent in the body of a new record.
        psubid = bundle.getLong("psubid");
        psubname = bundle.getString("psubname");

        init();
    }

    @Override
    protected void myReturn() {
        finish();
    }

    private void init(){
        if(fs==1){
            radioLx0 = findViewById(R.id.radio_lx0);
            radioLx1 = findViewById(R.id.radio_lx1);
            radioLx2 = findViewById(R.id.radio_lx2);

            RadioGroup.OnCheckedChangeListener lxListener = new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Maps the checked button to lx 0, 1 or 2. Any other id leaves lx unchanged.
                    switch (checkedId) {
                        case R.id.radio_lx0:
                            lx = 0;
                            break;
                        case R.id.radio_lx1:
                            lx = 1;
                            break;
                        case R.id.radio_lx2:
                            lx = 2;
                            break;
                    }
                }
            };

            radiogrpLx = findViewById(R.id.radiogrp_lx);
            radiogrpLx.setOnCheckedChangeListener(lxListener);
        } else {
            // The label view is looked up inside the item_subname row, so the name row of the
            // category mode gets its own caption. The direction row is then hidden.
            TextView tvCustomCode = findViewById(R.id.item_subname).findViewById(R.id.tv_lefttext);
            tvCustomCode.setText("类别名称");
            findViewById(R.id.item_lx).setVisibility(View.GONE);
        }

        editSubname = findViewById(R.id.edit_subname);
        editOrdid = findViewById(R.id.edit_ordid);

        // Edit mode: reveal the noused checkbox for fs==1 and fetch the stored values. Add mode
        // only clears the name box.
        if(subid > 0) {
            if(fs==1){
                LinearLayout linearNoused = findViewById(R.id.ll_noused);
                linearNoused.setVisibility(View.VISIBLE);
                checkboxNoused = findViewById(R.id.checkbox_noused);
            }

            //通过网络装载数据
            final String address = userInfo.getApiurl()+"booksubject/get.do"; //访问的接口

            //拼装成json字符串
            JSONObject jsonData = new JSONObject();
            try {
                jsonData.put("subid", subid);
                // fieldlist names the columns to return. myLoad reads subname and ordid, plus
                // noused and lx when fs==1.
                jsonData.put("fieldlist","a.subid,a.subname,a.noused,a.ordid,a.lx");
            } catch (JSONException e) {
                ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
                return;
            }
            // The signature string is spliced in unquoted, so the body is
            // {"sign":<sign>,"data":{...}}. Here the current title text is passed as the last
            // argument.
            String data = HttpUtil.getSign(userInfo.getAccid(),userInfo.getUserid(),userInfo.getAccesskey(),textTitle.getText().toString());//加入签名
            String sendData = "{\"sign\":"+data+",\"data\":"+jsonData+"}";

            // Created on the UI thread, so handleMessage runs there and may update views. It acts
            // only on messages whose what is 291 and ignores any other.
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 291) {
                        //网络通讯结束，关闭进度条
                        CustomProgressDialog.dismissprogress();

                        //取得返回的字符串
                        String response = msg.obj.toString();

                        try {
                            JSONObject jsonobject = new JSONObject(response);
                            // The server msg is stored first so every branch can use it. code 0
                            // shows it as a failure toast, a negative code starts a relogin, and a
                            // positive code hands the data string to myLoad.
                            int code = jsonobject.getInt("code");
                            setMsg(jsonobject.getString("msg"));
                            if(code==0) {
                                //提示失败
                                ToastUtil.makeText(Sub1HelpActivity.this, getMsg(), Toast.LENGTH_SHORT).show();
                            } else if(code<0){
                                //重新登录
                                myRelogin(Sub1HelpActivity.this);
                            } else {
                                //成功
                                String strjson =jsonobject.getString("data");
                                myLoad(strjson);
                            }
                        } catch (JSONException e) {
                            // A reply that is not JSON, or that lacks code, msg or data, ends up
                            // here with a generic network toast.
                            ToastUtil.makeText(Sub1HelpActivity.this,"网络连接异常，请检查！",Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                }
            };

            //显示进度框
            CustomProgressDialog.showprogress(Sub1HelpActivity.this,"",false);

            // The progress dialog is shown before the thread starts, so the handler's dismiss call
            // has a dialog to close.
            new Thread(new AccessNetwork("POST", address, sendData, handler)).start();

        } else {
             editSubname.setText("");
        }
    }

    /**
     * The data string is parsed, and its "list" value is parsed again as the record object. For
     * example {"list":{"subname":"Rent","ordid":3,"noused":0,"lx":1}} fills the name and order
     * boxes, clears the checkbox and checks the second radio.
     */
    private void myLoad(String json){
        try {
            JSONObject jsonobject = new JSONObject(json);

            JSONObject objList = new JSONObject(jsonobject.getString("list"));
            editSubname.setText(objList.getString("subname"));
            editOrdid.setText(objList.getString("ordid"));
            if(fs==1) {
                // Only noused == 1 checks the box; any other number leaves it unchecked.
                checkboxNoused.setChecked(objList.getInt("noused") == 1);
                lx = objList.getInt("lx");
                // Values outside 0 to 2 keep lx as received but check no button. Checking a button
                // in the group also reaches lxListener, which writes the same value to lx again.
                switch (lx) {
                    case 0:
                        radioLx0.setChecked(true);
                        radioLx1.setChecked(false);
                        radioLx2.setChecked(false);
                        break;
                    case 1:
                        radioLx0.setChecked(false);
                        radioLx1.setChecked(true);
                        radioLx2.setChecked(false);
                        break;
                    case 2:
                        radioLx0.setChecked(false);
                        radioLx1.setChecked(false);
                        radioLx2.setChecked(true);
                        break;
                }
            }
        }  catch (JSONException e) {
            // A missing field or a non-object "list" shows the parser's message in a toast and
            // leaves the rest of the form as it was.
            ToastUtil.makeText(this,"数据异常2:"+e.getMessage(),Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void myRightButtonClick() {
        // Add mode saves straight away. Edit mode opens a drop-down with save and delete.
        if(subid==0) {
            mySave();
        } else {
            mTopRightMenu = new TopRightMenu(Sub1HelpActivity.this);
            List<MenuItem> menuItems = new ArrayList<>();
            menuItems.add(new MenuItem(R.drawable.menu_save_24dp, "保存"));
            menuItems.add(new MenuItem(R.drawable.menu_delete_24dp, "删除"));

            // The menu width is 40% of the display width. For example, a width of 1080 px gives
            // (int) 432.0 = 432.
            int screen_width = getWindowManager().getDefaultDisplay().getWidth();
            mTopRightMenu
                    .setWidth((int) (0.4*screen_width))
                    .showIcon(true)
                    .dimBackground(true)
                    .needAnimationStyle(true)
                    .setAnimationStyle(R.style.TRM_ANIM_STYLE)
                    .addMenuList(menuItems)
                    .setOnMenuItemClickListener(new TopRightMenu.OnMenuItemClickListener() {
                        @Override
                        public void onMenuItemClick(int position) {
                            // Positions follow the order in which menuItems were filled: 0 is
                            // save, 1 is delete.
                            switch (position) {
                                case 0:
                                    mySave();
                                    break;
                                case 1:
                                    //提示是否删除
                                    AlertDialog.Builder customizeDialog =new AlertDialog.Builder(Sub1HelpActivity.this);
                                    customizeDialog.setIcon(R.drawable.dialog_question);
                                    customizeDialog.setTitle("提示信息");
                                    customizeDialog.setMessage("您是否要删除当前记录?");
                                    // Deletion runs only after the positive button. The negative
                                    // listener is empty, so that choice just closes the dialog.
                                    customizeDialog.setPositiveButton("是", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            myDelete();
                                        }
                                    });
                                    customizeDialog.setNegativeButton("否", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                                    customizeDialog.show();
                                    break;
                            }
                        }
                    })
                    .showAsDropDown(buttonRight);

        }
    }

    private void mySave(){
        // Checks run in order: name, then order, then direction. A failed check shows a toast and
        // returns before any request is sent.
        if(editSubname.getText().toString().equals("")){
            ToastUtil.makeText(Sub1HelpActivity.this,"请输入项目名称!",Toast.LENGTH_SHORT).show();
            editSubname.requestFocus();
            return;
        }

        //判断排序
        ordid = 999;
        // A blank order box keeps the default 999, so unnumbered entries get a large order value.
        // Text such as " 12 " is trimmed and parsed to 12.
        if(!ToolUtil.isNull(editOrdid.getText().toString().trim())){
            ordid = Integer.parseInt(editOrdid.getText().toString().trim());
        }

        //判断借贷标识
        if(fs==1 && lx < 0){
            ToastUtil.makeText(Sub1HelpActivity.this,"请选择记账方向!",Toast.LENGTH_SHORT).show();
            return;
        }

        JSONObject jsonData = new JSONObject();
        String address = userInfo.getApiurl(); //访问的接口
        try {
            // An update sends subid, plus noused and lx for fs==1. An add picks add1.do for fs==1
            // or add.do otherwise and sends psubid, plus lx for fs==1. Both then send subname and
            // ordid.
            if(subid>0) {
                address += "booksubject/update.do";
                jsonData.put("subid", subid);
                if(fs==1) {
                    if (checkboxNoused.isChecked()) {
                        jsonData.put("noused", 1);
                    } else {
                        jsonData.put("noused", 0);
                    }
                    jsonData.put("lx", lx);
                }
            } else {
                if(fs==1)
                    address += "booksubject/add1.do";
                else
                    address += "booksubject/add.do";
                jsonData.put("psubid", psubid);
                if(fs==1)
                    jsonData.put("lx", lx);
            }
            jsonData.put("subname", editSubname.getText().toString());
            jsonData.put("ordid", ordid);
        } catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        // Unlike load and delete, this request signs with an empty string as the last argument.
        String data = HttpUtil.getSign(userInfo.getAccid(),userInfo.getUserid(),userInfo.getAccesskey(),"");//加入签名
        String sendData = "{\"sign\":"+data+",\"data\":"+jsonData+"}";

        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 291) {
                    //网络通讯结束，关闭进度条
                    CustomProgressDialog.dismissprogress();

                    //取得返回的字符串
                    String response = msg.obj.toString();
                    try {
                        JSONObject jsonobject = new JSONObject(response);
                        int code = jsonobject.getInt("code");
                        setMsg(jsonobject.getString("msg"));
                        if(code==0) {
                            //提示失败
                            ToastUtil.makeText(Sub1HelpActivity.this, getMsg(), Toast.LENGTH_SHORT).show();
                        }else if(code<0){
                            //重新登录
                            myRelogin(Sub1HelpActivity.this);
                        }else {
                            //成功
                            if(subid==0) {
                                // After an add, addbj==1 sets lastnode 0 on the row at viewIndex
                                // and redraws that row. Otherwise a new Booksubject is built from
                                // the returned subid and the form values, with noused 0 and
                                // lastnode 1, and passed to myAdd.
                                if(addbj==1){ //合并新增
                                    Integer index = SubHelpActivity.instance.viewIndex;
                                    SubHelpActivity.instance.datasetList.get(index).setLastnode(0);
                                    SubHelpActivity.instance.updateSingleRow(SubHelpActivity.instance.listView, index);
                                } else {
                                    //正常新增
                                    String strjson = jsonobject.getString("data");
                                    JSONObject objList = new JSONObject(strjson);
                                    Booksubject booksubject = new Booksubject();
                                    booksubject.setSubid(objList.getLong("subid"));
                                    booksubject.setSubname(editSubname.getText().toString());
                                    booksubject.setPsubid(psubid);
                                    booksubject.setNoused(0);
                                    booksubject.setFs(fs);
                                    booksubject.setLx(lx);
                                    booksubject.setLastnode(1);
                                    SubHelpActivity.instance.myAdd(booksubject);
                                }
                                // After either kind of add the name box is cleared and the screen
                                // stays open. subid is still 0, so the next save is another add
                                // under the same psubid.
                                ToastUtil.makeText(Sub1HelpActivity.this, "增加成功，请继续增加下一个...", Toast.LENGTH_SHORT).show();
                                editSubname.setText("");
                            } else {
                                //修改成功，直接刷新列表中的该行
                                Integer index = SubHelpActivity.instance.viewIndex;
                                // After an edit, only the name and, for fs==1, the noused flag are
                                // copied into the row at viewIndex. Order and direction are not
                                // copied back. The row is redrawn before the screen closes.
                                SubHelpActivity.instance.datasetList.get(index).setSubname(editSubname.getText().toString());
                                if(fs==1) {
                                    if (checkboxNoused.isChecked()) {
                                        SubHelpActivity.instance.datasetList.get(index).setNoused(1);
                                    } else {
                                        SubHelpActivity.instance.datasetList.get(index).setNoused(0);
                                    }
                                }
                                SubHelpActivity.instance.updateSingleRow(SubHelpActivity.instance.listView, index);
                                finish();
                            }
                        }
                    } catch (JSONException e) {
                        ToastUtil.makeText(Sub1HelpActivity.this,"网络连接异常，请检查！",Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };

        //显示进度框
        CustomProgressDialog.showprogress(Sub1HelpActivity.this,"",false);

        new Thread(new AccessNetwork("POST", address, sendData, handler)).start();
    }

    /**
     * Sends the subid to delete.do. On a positive code it asks SubHelpActivity to drop the row at
     * viewIndex and then closes this screen.
     */
    private void myDelete(){
        JSONObject jsonData = new JSONObject();
        final String address = userInfo.getApiurl()+"booksubject/delete.do"; //访问的接口

        try {
            jsonData.put("subid", subid);
        } catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        // Signs with the current title text, as the load request does.
        String data = HttpUtil.getSign(userInfo.getAccid(),userInfo.getUserid(),userInfo.getAccesskey(),textTitle.getText().toString());//加入签名
        String sendData = "{\"sign\":"+data+",\"data\":"+jsonData+"}";

        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 291) {
                    //网络通讯结束，关闭进度条
                    CustomProgressDialog.dismissprogress();

                    //取得返回的字符串
                    String response = msg.obj.toString();

                    try {
                        // Same code handling as the other handlers: 0 shows the server msg, a
                        // negative code relogs in, and a positive code updates the list and
                        // finishes.
                        JSONObject jsonobject = new JSONObject(response);
                        int code = jsonobject.getInt("code");
                        setMsg(jsonobject.getString("msg"));
                        if(code==0) {
                            //提示失败
                            ToastUtil.makeText(Sub1HelpActivity.this, getMsg(), Toast.LENGTH_SHORT).show();
                        } else if(code<0){
                            //重新登录
                            myRelogin();
                        } else {
                            //成功
                            SubHelpActivity.instance.myDelete(SubHelpActivity.instance.viewIndex,subid);
                            finish();
                        }
                    } catch (JSONException e) {
                        ToastUtil.makeText(Sub1HelpActivity.this,"网络连接异常，请检查！",Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };

        //显示进度框
        CustomProgressDialog.showprogress(Sub1HelpActivity.this,"",false);

        new Thread(new AccessNetwork("POST", address, sendData, handler)).start();
    }

}
