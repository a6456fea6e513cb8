/*
 * Lets the user add a new employee record or view, edit, delete and reset the password of an
 * existing one, all through JSON POST requests to the account's API. The mode comes from the epid
 * extra: zero means add, anything else means edit. In edit mode initView fills the form through
 * employe/get.do and myLoad. The right title button either saves directly (add) or opens a menu
 * that leads to mySave or myDelete. Each request runs on a background AccessNetwork thread and
 * reports back through a Handler created on the UI thread. On success the code updates the list
 * held by DefiemplActivity.instance, either by adding, editing or removing a row.
 */
package com.evmedex.evydress.prog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.evmedex.datepicker.CustomDatePicker;
import com.evmedex.evydress.AppmainActivity;
import com.evmedex.evydress.BaseActivity;
import com.evmedex.evydress.R;
import com.evmedex.evydress.help.HouseHelpActivity;
import com.evmedex.evydress.help.LevelHelpActivity;
import com.evmedex.evydress.model.Constant;
import com.evmedex.evydress.model.Employe;
import com.evmedex.tools.AccessNetwork;
import com.evmedex.tools.CustomProgressDialog;
import com.evmedex.tools.DateUtil;
import com.evmedex.tools.EditChangedListener;
import com.evmedex.tools.HttpUtil;
import com.evmedex.tools.ToastUtil;
import com.evmedex.tools.ToolUtil;
import com.evmedex.toprightmenu.MenuItem;
import com.evmedex.toprightmenu.TopRightMenu;
import com.leon.lib.settingview.LSettingItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 职员的增加与修改
 */
public class Defiempl1Activity extends BaseActivity {

    private EditText editEpname;
    private CheckBox checkboxPasskey;
    private CheckBox checkboxNoused;
    private TextView textEpnobj;
    private EditText editEpno;
    private EditText editMobile;
    private EditText editTel;
    private TextView textBirthday;
    private TextView textWorkdate;
    private EditText editRemark;
    private TextView textLevelname;
    private TextView textHousename;
    /**
     * Created in initDatePicker and reused for every tap on the birthday row, so its range and
     * display settings are set only once.
     */
    private CustomDatePicker datePickerBirthday;
    private CustomDatePicker datePickerWorkdate;
    /**
     * Zero selects add mode and any positive value is the record being edited; after a successful
     * add it is put back to zero, so the screen stays in add mode.
     */
    private Long epid=0L;
    /**
     * Sent as houseid on save; it starts as the logged-in user's own house and is replaced by
     * myLoad or by a pick from the house help screen.
     */
    private Long houseid;
    /**
     * Stays null in add mode until a level is picked; org.json's put drops a key whose value is
     * null, so levelid is then left out of the add request.
     */
    private Long levelid;
    private Button buttoncall;
    private Button buttoncalltel;
    private LSettingItem itemBirthday;
    private LSettingItem itemWorkdate;
    private LSettingItem itemSex;
    private TextView textSex;
    /**
     * Holds the choice the sex dialog is showing; it is copied into indexSex only when the user
     * confirms.
     */
    private int itemindex;
    /**
     * Index into Constant.arraySex that was last confirmed in the dialog; it starts at 0 and
     * myLoad does not change it, so a loaded sex text does not move the preselected item.
     */
    private int indexSex;
    private EditText editDuty;
    private EditText editAddress;
    private EditText editPostcode;
    private LSettingItem itemLevelname;
    private LSettingItem itemHousename;
    private EditText editIdno;
    /**
     * 0 means a normal save with validation and the full form; 1 makes mySave send only epid and a
     * password. It stays 1 after a reset until the Save menu item sets it back to 0.
     */
    private int resetPwd=0;
    /**
     * A new menu is built on every right-button click in edit mode, so the list of items always
     * matches the current user level and account text.
     */
    private TopRightMenu mTopRightMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_defiempl1);

        myInit(true);

        textTitle.setText("修改职员");

        // Bundle.getLong returns 0 when the key is missing, so an intent without epid opens the
        // screen in add mode.
        Bundle extras = getIntent().getExtras();
        epid = extras.getLong("epid");

        if (epid==0){
            textTitle.setText("增加职员");
            buttonRight.setBackgroundResource(R.drawable.go_save_32dp);
        }else{
            buttonRight.setBackgroundResource(R.drawable.go_more_32dp);
        }

        // The default house for a new record is the logged-in user's house; initView sets it again
        // together with the visible house name.
        houseid=AppmainActivity.instance.userInfo.getHouseid();

        initView();
    }

    @Override
    protected void myReturn() {
        finish();
    }

    /**
     * Binds the views and their listeners. In add mode it clears the form and returns early. In
     * edit mode it also binds checkboxNoused and starts the get request whose reply myLoad
     * applies. Because of that early return, checkboxNoused is never looked up in add mode.
     */
    private void initView() {
        ScrollView view = (ScrollView) findViewById(R.id.sc_view);
        //设置垂直滚动条不可见
        view.setVerticalScrollBarEnabled(false);
        //设置水平滚动条不可见
        view.setHorizontalScrollBarEnabled(false);

        editEpname=(EditText)findViewById(R.id.edit_epname);
        textSex=(TextView)findViewById(R.id.text_sex) ;
        editMobile=(EditText)findViewById(R.id.edit_mobile) ;
        editEpno=(EditText)findViewById(R.id.edit_epno) ;
        editEpno.addTextChangedListener(new EditChangedListener(editEpno));

        textEpnobj=(TextView)findViewById(R.id.text_epno_bj) ;
        editDuty=(EditText)findViewById(R.id.edit_duty) ;
        editAddress=(EditText)findViewById(R.id.edit_address) ;
        editPostcode=(EditText)findViewById(R.id.edit_postcode) ;
        editTel=(EditText)findViewById(R.id.edit_tel) ;
        editIdno=(EditText)findViewById(R.id.edit_idno) ;
        // setRawInputType only changes which keyboard is offered and does not filter keys, so
        // letters can still be typed; mySave upper-cases this value.
        editIdno.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        textBirthday=(TextView)findViewById(R.id.text_birthday) ;
        textWorkdate=(TextView)findViewById(R.id.text_workdate) ;
        editRemark=(EditText)findViewById(R.id.edit_remark) ;
        itemBirthday=(LSettingItem)findViewById(R.id.item_birthday) ;
        itemSex=(LSettingItem)findViewById(R.id.item_sex) ;

        textHousename =(TextView)findViewById(R.id.text_housename) ;
        textLevelname =(TextView)findViewById(R.id.text_levelname) ;
        itemLevelname =(LSettingItem)findViewById(R.id.item_levelname) ;
        itemHousename=(LSettingItem)findViewById(R.id.item_housename) ;
        // Request code 102 is what onActivityResult matches to read housename and houseid from the
        // help screen's result.
        itemHousename.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                Intent intent = new Intent();
                intent.setClass(Defiempl1Activity.this, HouseHelpActivity.class);
                startActivityForResult(intent, 102);//调用其它窗口帮助
            }
        });

        // Request code 101 is matched in onActivityResult to read levelname and levelid from the
        // chosen level.
        itemLevelname.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                Intent intent=new Intent();
                intent.setClass(Defiempl1Activity.this, LevelHelpActivity.class);
                intent.putExtra("hideadmin",1);
                startActivityForResult(intent,101);//调用其它窗口帮助
            }
        });

        itemSex=(LSettingItem) findViewById(R.id.item_sex) ;
        itemSex.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                mySelectSex();
            }
        });

        // The pickers must exist before the date rows can be tapped, since those click handlers
        // call show on the picker fields.
        initDatePicker();

        itemBirthday.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                // The current text is handed to the picker as its starting value; for a new record
                // this is the empty string.
                datePickerBirthday.show(textBirthday.getText().toString());
            }
        });

        itemWorkdate=(LSettingItem)findViewById(R.id.item_workdate) ;
        itemWorkdate.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                datePickerWorkdate.show(textWorkdate.getText().toString());
            }
        });


        buttoncall = (Button) findViewById(R.id.button_call);
        buttoncall.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Only opens the dialer with the number filled in; nothing is dialled, and an
                // empty field does nothing.
                String number=editMobile.getText().toString();

                if (!number.equals("")){
                    Intent myIntentDial = new Intent("android.intent.action.DIAL", Uri.parse("tel:"+number));
                    startActivity(myIntentDial);
                }

            }
        });
        buttoncalltel = (Button) findViewById(R.id.button_calltel);
        buttoncalltel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                String number=editTel.getText().toString();

                if (!number.equals("")){
                    Intent myIntentDial = new Intent("android.intent.action.DIAL", Uri.parse("tel:"+number));
                    startActivity(myIntentDial);
                }

            }
        });


        checkboxPasskey = (CheckBox) findViewById(R.id.checkbox_passkey);
        // The text view next to the login account is shown only while the checkbox is ticked,
        // which matches the account check in mySave.
        checkboxPasskey.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked)
                {
                    textEpnobj.setVisibility(View.VISIBLE);
                }
                else
                {
                    textEpnobj.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Only a user whose level id is 0 can change the checkbox; other users keep the value that
        // was loaded or the default.
        if (userInfo.getLevelid()!=0){
            checkboxPasskey.setEnabled(false);
        }


        // Add mode: blank the form, set the work date to today, take the user's own house, and
        // skip both the noused checkbox and the server fetch.
        if (epid==0){
            editEpname.setText("");
            editEpno.setText("");
            editMobile.setText("");
            editRemark.setText("");
            editIdno.setText("");
            textBirthday.setText("");
            textSex.setText("");

            textWorkdate.setText(DateUtil.dateToStr(new Date()));
            textBirthday.setText("");
            houseid=AppmainActivity.instance.userInfo.getHouseid();
            textHousename.setText(AppmainActivity.instance.userInfo.getHousename());
            textSex.setText("");
            return;
        }

        // The noused checkbox is only shown and bound for existing records; mySave reads it only
        // when epid is above zero.
        checkboxNoused = (CheckBox) findViewById(R.id.checkbox_noused);
        checkboxNoused.setVisibility(View.VISIBLE);


        // fieldlist "*" asks the get endpoint for every column of the employee identified by epid.
        JSONObject jsobData=new JSONObject();
        String url=userInfo.getApiurl()+"employe/get.do";
        try {
            jsobData.put("epid",epid);
            jsobData.put("fieldlist","*");
        } catch (JSONException e) {
            ToastUtil.makeText(this,"系统错误，请重试!",Toast.LENGTH_SHORT).show();
            return;
        }

        // Unlike the save and delete calls, the last argument here is an empty string rather than
        // the list screen's progtitle.
        String signstr= HttpUtil.getSign(userInfo.getAccid(),userInfo.getUserid(),userInfo.getAccesskey(),"");

        // signstr is spliced in without quotes, so it must already be valid JSON text for the body
        // to parse.
        String strjson="{\"sign\":"+signstr+",\"data\":"+jsobData+"}";

        Handler handler;
        // Made on the UI thread, so the background thread's result is handled here on that thread
        // and the views can be touched directly.
        handler=new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only messages whose what is 291 are handled; the progress dialog shown before
                // the request is closed only on this path.
                if (msg.what==291) {
                    CustomProgressDialog.dismissprogress();

                    String strresult=msg.obj.toString();

                    try {
                        JSONObject jsobResponse = new JSONObject(strresult);
                        int code = jsobResponse.getInt("code");
                        setMsg(jsobResponse.getString("msg"));

                        // A code of 0 is reported through its msg text, a negative code makes the
                        // user log in again, and only a positive code carries data to load.
                        if (code==0) {
                            ToastUtil.makeText(Defiempl1Activity.this, getMsg(), Toast.LENGTH_SHORT).show();
                        } else {
                            if (code < 0) {
                                myRelogin(Defiempl1Activity.this);
                            } else {
                                myLoad(jsobResponse.getString("data"));
                            }
                        }

                    } catch (JSONException e) {
                        ToastUtil.makeText(Defiempl1Activity.this, "网络连接异常，请检查！",Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };

        // Shown before the thread starts so the form cannot be used until the handler closes it.
        CustomProgressDialog.showprogress(this,"",false);
        // 启动一个线程来访问网络
        new Thread(new AccessNetwork("POST",url,strjson,handler)).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(">>>","requestCode="+requestCode+" resultCode="+resultCode);
        // Activity.RESULT_OK is -1 and RESULT_CANCELED is 0, so only a help screen that returns a
        // positive result code updates the form.
        if (resultCode <= 0) {
            return;
        }

        if(requestCode==101){//职位
            textLevelname.setText(data.getStringExtra("levelname"));
            // getLongExtra gives 0 if the help screen put no id in its result.
            levelid=data.getLongExtra("levelid",0);
        }else if (requestCode==102){//所属部门
            textHousename.setText(data.getStringExtra("housename"));
            houseid=data.getLongExtra("houseid",0);
        }
    }

    /**
     * Every field is read with getString or getLong, which throw if a key is missing. The first
     * missing key stops the load, and the views set before it keep their new values.
     */
    private void myLoad(String result) {
        try{
            JSONObject jsobResponse = new JSONObject(result);

            // The data holds a list field that is itself JSON text, so it is parsed a second time
            // to get the record.
            JSONObject jsonTmp=new JSONObject(jsobResponse.getString("list"));

            editEpname.setText(jsonTmp.getString("epname"));
            editEpno.setText(jsonTmp.getString("epno"));
            // The ADMIN account's login id cannot be edited; the same text also hides the
            // password-reset menu item.
            if (editEpno.getText().toString().equals("ADMIN")){
                editEpno.setEnabled(false);
            }
            editMobile .setText(jsonTmp.getString("mobile"));
            editRemark.setText(jsonTmp.getString("remark"));
            editIdno.setText(jsonTmp.getString("idno"));
            editTel.setText(jsonTmp.getString("tel"));
            editAddress.setText(jsonTmp.getString("address"));
            editDuty.setText(jsonTmp.getString("duty"));
            textSex.setText(jsonTmp.getString("sex"));
            editPostcode.setText(jsonTmp.getString("postcode"));
            textWorkdate.setText(ToolUtil.subString(jsonTmp.getString("workdate"),1,10));
            textBirthday.setText(jsonTmp.getString("birthday"));
            textHousename.setText(jsonTmp.getString("housename"));
            textLevelname.setText(jsonTmp.getString("levelname"));

            // These ids overwrite the defaults, so saving without picking again sends the stored
            // house and level.
            houseid=jsonTmp.getLong("houseid");
            levelid=jsonTmp.getLong("levelid");

            // Both flags arrive as integers; only the value 1 ticks the box.
            checkboxNoused.setChecked((jsonTmp.getInt("noused")==1));
            checkboxPasskey.setChecked((jsonTmp.getInt("passkey")==1));

        } catch (JSONException e) {
            ToastUtil.makeText(this, "数据异常2:"+e.getMessage(),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 性别选择方法
     */
    private void mySelectSex(){
        // The dialog starts on the last confirmed index and changes only itemindex, so Cancel
        // leaves indexSex and the text as they were.
        itemindex=indexSex;

        new AlertDialog.Builder(this)
                .setIcon(R.drawable.dialog_information)
                .setTitle("请选择性别")
                .setSingleChoiceItems(Constant.arraySex, itemindex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        itemindex = i;
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Confirming commits the index and shows the matching Constant.arraySex
                        // entry, which mySave sends as sex.
                        indexSex=itemindex;
                        textSex.setText(Constant.arraySex[indexSex]);
                    }
                })
                .create()
                .show();
    }


    private void initDatePicker() {
        // Both pickers are limited to 1900-01-01 through 2099-12-31.
        long beginTimestamp = DateUtil.str2Long("1900-01-01",false);
        long endTimestamp=DateUtil.str2Long("2099-12-31",false);

        datePickerBirthday = new CustomDatePicker(this, new CustomDatePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
                // The birthday picker has a clear option; a timestamp of zero or less empties the
                // field, so birthday can be saved as an empty string.
                if (timestamp<=0){
                    textBirthday.setText("");
                }else{
                    textBirthday.setText(DateUtil.long2Str(timestamp, false));
                }
            }
        }, beginTimestamp, endTimestamp);

        // 显示日期（年月日）
        datePickerBirthday.setCanShowClear(true);
        datePickerBirthday.setCancelable(false);
        datePickerBirthday.setCanShowPreciseTime(false);
        // 不允许循环滚动
        datePickerBirthday.setScrollLoop(false);
        // 不允许滚动动画
        datePickerBirthday.setCanShowAnim(false);

        // 入职日期
        datePickerWorkdate= new CustomDatePicker(this, new CustomDatePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
                // The work-date picker has no clear option set, so every pick is formatted as a
                // date.
                textWorkdate.setText(DateUtil.long2Str(timestamp, false));
            }
        }, beginTimestamp, endTimestamp);

        // 显示日期（年月日）
        datePickerWorkdate.setCancelable(false);
        datePickerWorkdate.setCanShowPreciseTime(false);
        // 不允许循环滚动
        datePickerWorkdate.setScrollLoop(false);
        // 不允许滚动动画
        datePickerWorkdate.setCanShowAnim(false);
    }

    @Override
    protected void myRightButtonClick() {

        int nleft;

        if(epid==0)
        {
            mySave();
            return;
        }
        mTopRightMenu = new TopRightMenu(this);

        List<MenuItem> menuItems = new ArrayList<>();
        menuItems.add(new MenuItem(R.drawable.menu_save_24dp, "保存"));
        menuItems.add(new MenuItem(R.drawable.menu_delete_24dp, "删除"));

        Display display = getWindowManager().getDefaultDisplay();
        // The menu is 40% of the display width, or 45% when the longer reset item is added; on a
        // 1080-pixel-wide display that is 432 or 486 pixels.
        nleft= (int) (display.getWidth()*0.4);


        // 仅级别为0的用户可恢复非管理员职员的默认密码
        if ( (userInfo.getLevelid()==0) && (!(editEpno.getText().toString()).equals("ADMIN"))){
            // Added only for a user whose level id is 0 and when the form's login id is not ADMIN.
            menuItems.add(new MenuItem(R.drawable.menu_pwd_24dp, "恢复默认密码"));
            nleft= (int) (display.getWidth()*0.45);

        }

        mTopRightMenu
                .setWidth(nleft) //菜单宽度
                .showIcon(true)     //显示菜单图标
                .dimBackground(true)   //背景变暗
                .needAnimationStyle(true)    //显示动画
                .setAnimationStyle(R.style.TRM_ANIM_STYLE) //设置动画
                .addMenuList(menuItems)
                .setOnMenuItemClickListener(new TopRightMenu.OnMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position) {
                        switch (position) {
                            case 0:
                                // Clears any earlier password-reset mode so this save checks and
                                // sends the full form.
                                resetPwd=0;
                                mySave();
                                break;
                            case 1: {
                                AlertDialog.Builder builder = new AlertDialog.Builder(Defiempl1Activity.this);
                                builder.setIcon(R.drawable.dialog_question);
                                builder.setTitle("提示信息");
                                builder.setMessage("您是否要删除当前记录?");

                                // 设置确定按钮
                                builder.setPositiveButton("是",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                myDelete();
                                            }
                                        });
                                // 设置取消按钮
                                builder.setNegativeButton("否",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                            }
                                        });
                                builder.show();
                                break;
                            }
                            // The reset goes through mySave with resetPwd set to 1 only after the
                            // user confirms in the dialog.
                            case 2:{
                                AlertDialog.Builder builder = new AlertDialog.Builder(Defiempl1Activity.this);
                                builder.setIcon(R.drawable.dialog_question);
                                builder.setTitle("提示信息");
                                builder.setMessage("您是否要恢复默认密码：123456?");

                                // 设置确定按钮
                                builder.setPositiveButton("是",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                resetPwd=1;
                                                mySave();
                                            }
                                        });
                                // 设置取消按钮
                                builder.setNegativeButton("否",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                            }
                                        });
                                builder.show();
                                break;
                            }
                        }
                    }
                })
                .showAsDropDown(buttonRight);
    }

    /**
     * Posts epid to the delete endpoint. A positive reply code removes the row at the list
     * screen's viewIndex and closes this screen; a code of 0 only shows the server message.
     */
    private void myDelete() {
        Handler handler;
        JSONObject jsobData=new JSONObject();
        String url=userInfo.getApiurl()+"employe/delete.do";
        try {
            jsobData.put("epid",epid);
        } catch (JSONException e) {
            ToastUtil.makeText(this,"系统错误，请重试!",Toast.LENGTH_SHORT).show();
            return;
        }

        // Uses the list screen's progtitle in the signature, so DefiemplActivity.instance must
        // still be set.
        String signstr= HttpUtil.getSign(userInfo.getAccid(),userInfo.getUserid(),userInfo.getAccesskey(),DefiemplActivity.instance.progtitle);

        String strjson="{\"sign\":"+signstr+",\"data\":"+jsobData+"}";

        handler=new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what==291) {
                    CustomProgressDialog.dismissprogress();

                    String strresult=msg.obj.toString();

                    try {
                        JSONObject jsobResponse = new JSONObject(strresult);
                        int code = jsobResponse.getInt("code");
                        setMsg(jsobResponse.getString("msg"));

                        if (code==0) {
                            ToastUtil.makeText(Defiempl1Activity.this,getMsg(),Toast.LENGTH_SHORT).show();
                        } else {
                            if (code < 0) {
                                myRelogin();
                            } else {
                                // The row is found by viewIndex, the position stored by the list
                                // screen, and is checked against epid.
                                DefiemplActivity.instance.myDelete(DefiemplActivity.instance.viewIndex,epid);
                                finish();
                            }
                        }

                    } catch (JSONException e) {
                        ToastUtil.makeText(Defiempl1Activity.this, "网络连接异常，请检查！",Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };

        CustomProgressDialog.showprogress(this,"",false);

        // 启动一个线程来访问网络
        new Thread(new AccessNetwork("POST",url,strjson,handler)).start();
    }

    /**
     * Validates the form, builds the add, update or password-reset payload, and posts it. The
     * reply handler then adds a row and resets the form for the next entry, updates the list row
     * and closes, or just confirms the reset, depending on epid and resetPwd.
     */
    private void mySave() {
        // 校验必填项
        if (resetPwd==0){

            if (editEpname.getText().toString().equals("")){
                ToastUtil.makeText(this,"请输入职员姓名!",Toast.LENGTH_SHORT).show();
                editEpname.requestFocus();
                return;
            }

            // A login account is required only when the passkey box is ticked.
            if (checkboxPasskey.isChecked()){
                if (ToolUtil.isNull(editEpno.getText().toString())){
                    ToastUtil.makeText(this,"请输入登陆账号!",Toast.LENGTH_SHORT).show();
                    editEpno.requestFocus();
                    return;
                }
            }

        }

        JSONObject jsobData=new JSONObject();
        String url;
        String baseurl=userInfo.getApiurl();
        try {
            if (resetPwd==0){
                // Only an update carries epid and noused; an add leaves both out.
                if (epid>0) {
                    url = baseurl + "employe/update.do";
                    jsobData.put("epid", epid);
                    if (checkboxNoused.isChecked())
                    {
                        jsobData.put("noused", 1);
                    }else{
                        jsobData.put("noused", 0);
                    }
                } else {
                    url = baseurl + "employe/add.do";
                }

                jsobData.put("epname",editEpname.getText().toString());
                // The login id and id number are sent in upper case; the values shown in the form
                // stay as typed.
                jsobData.put("epno",editEpno.getText().toString().toUpperCase());
                jsobData.put("mobile",editMobile.getText().toString());
                jsobData.put("idno",editIdno.getText().toString().toUpperCase());
                jsobData.put("tel",editTel.getText().toString());
                jsobData.put("address",editAddress.getText().toString());
                jsobData.put("duty",editDuty.getText().toString());
                jsobData.put("remark",editRemark.getText().toString());
                jsobData.put("postcode",editPostcode.getText().toString());

                jsobData.put("birthday",textBirthday.getText().toString());
                jsobData.put("workdate",textWorkdate.getText().toString());
                jsobData.put("houseid",houseid);
                // houseid comes from the user's info, from myLoad or from the help screen; levelid
                // may be null here (see the field).
                jsobData.put("levelid",levelid);

                jsobData.put("sex",textSex.getText().toString());

                // passkey is sent as a string "1" or "0", while myLoad reads it back as an
                // integer.
                if (checkboxPasskey.isChecked()){
                    jsobData.put("passkey","1");
                }else{
                    jsobData.put("passkey","0");
                }
            }else{//恢复密码
                url = baseurl + "employe/update.do";
                jsobData.put("epid", epid);
                // A fixed password string, sent as it stands, in place of the whole form.
                jsobData.put("password", "B4AB4737E10C8D29AF730542FC528BE5");
            }
        } catch (JSONException e) {
            ToastUtil.makeText(this,"系统错误，请重试!",Toast.LENGTH_SHORT).show();
            return;
        }

        // Save and delete both sign with the list screen's progtitle; the get request in initView
        // signs with an empty string.
        String signstr= HttpUtil.getSign(userInfo.getAccid(),userInfo.getUserid(),userInfo.getAccesskey(),DefiemplActivity.instance.progtitle);

        String strjson="{\"sign\":"+signstr+",\"data\":"+jsobData+"}";

        Handler handler;
        handler=new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what==291) {
                    CustomProgressDialog.dismissprogress();

                    String strresult=msg.obj.toString();

                    try {
                        JSONObject jsobResponse = new JSONObject(strresult);
                        int code = jsobResponse.getInt("code");
                        setMsg(jsobResponse.getString("msg"));

                        if (code==0) {
                            ToastUtil.makeText(Defiempl1Activity.this, getMsg(), Toast.LENGTH_SHORT).show();
                        } else {
                            if (code < 0) {
                                myRelogin(Defiempl1Activity.this);
                            } else {
                                // After an add, the new epid comes from the reply's data; the list
                                // row is built from the form's current text, with noused set to 0.
                                if (epid == 0) {
                                    //创建返回值
                                    JSONObject jsonTmp=new JSONObject(jsobResponse.getString("data"));
                                    Employe employe=new Employe();
                                    employe.setEpid(jsonTmp.getLong("epid"));
                                    employe.setEpname(editEpname.getText().toString());
                                    employe.setHousename(textHousename.getText().toString());
                                    employe.setLevelname(textLevelname.getText().toString());
                                    employe.setEpno(editEpno.getText().toString());
                                    employe.setNoused(0);
                                    DefiemplActivity.instance.myAdd(employe);

                                    ToastUtil.makeText(Defiempl1Activity.this, "增加成功，请继续增加下一个...",Toast.LENGTH_SHORT).show();
                                    // Only name, login id, mobile, id number and birthday are
                                    // cleared. Phone, address, duty, remark, postcode, sex, work
                                    // date, house and level carry over to the next entry.
                                    editEpname.setText("");
                                    editEpno.setText("");
                                    editMobile.setText("");
                                    editIdno.setText("");
                                    textBirthday.setText("");
                                    editEpname.requestFocus();
                                    // Stays in add mode so the next save creates another record.
                                    epid = 0L;
                                } else {
                                    if (resetPwd == 0) {
                                        //更新成功
                                        Integer viewIndex = DefiemplActivity.instance.viewIndex;

                                        // The list item at viewIndex is updated in place from the
                                        // form and then redrawn, so it matches without reloading.
                                        DefiemplActivity.instance.datasetList.get(viewIndex).setLevelname(textLevelname.getText().toString());
                                        DefiemplActivity.instance.datasetList.get(viewIndex).setEpno(editEpno.getText().toString());
                                        DefiemplActivity.instance.datasetList.get(viewIndex).setEpname(editEpname.getText().toString());
                                        DefiemplActivity.instance.datasetList.get(viewIndex).setHousename(textHousename.getText().toString());

                                        DefiemplActivity.instance.updateSingleRow(DefiemplActivity.instance.listView, viewIndex);
                                        finish();
                                    } else {
                                        // After a reset the screen stays open and resetPwd stays 1
                                        // until the Save menu item is used.
                                        ToastUtil.makeText(Defiempl1Activity.this, "当前职员登陆密码已恢复为:123456 !", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }

                    } catch (JSONException e) {
                        ToastUtil.makeText(Defiempl1Activity.this, "网络连接异常，请检查！",Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };

        CustomProgressDialog.showprogress(this,"",false);
        // 启动一个线程来访问网络
        new Thread(new AccessNetwork("POST",url,strjson,handler)).start();
    }
}
