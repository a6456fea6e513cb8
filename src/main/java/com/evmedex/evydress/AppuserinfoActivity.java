/*
 * Shows the signed-in user's profile and, unless the user id is 100, lets the user edit and save
 * it. init locks fields as needed and wires the birthday picker and the sex chooser. It then posts
 * a signed employe/get.do request on a background thread, and myLoad writes the reply into the
 * fields. The right action-bar button runs myRightButtonClick, which validates the name and login
 * account and posts employe/update.do; on success it updates the shared user name and the options
 * screen's label, then closes. Both replies store the server message with setMsg before branching,
 * so myRelogin can show it.
 */
package com.evmedex.evydress;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.evmedex.datepicker.CustomDatePicker;
import com.evmedex.evydress.model.Constant;
import com.evmedex.tools.AccessNetwork;
import com.evmedex.tools.CustomProgressDialog;
import com.evmedex.tools.DateUtil;
import com.evmedex.tools.HttpUtil;
import com.evmedex.tools.ToastUtil;
import com.evmedex.tools.ToolUtil;
import com.leon.lib.settingview.LSettingItem;

import org.json.JSONException;
import org.json.JSONObject;

public class AppuserinfoActivity extends BaseActivity {

    private TextView textSex;
    private TextView textBirthday;
    private EditText editEpno,editEpname,editMobile,editTel,editIdno;
    /**
     * indexSex is the committed position in Constant.arraySex; itemindex holds the pending choice
     * while the sex dialog is open.
     */
    private int itemindex,indexSex;

    private LSettingItem itemSex,itemBirthday;

    private CustomDatePicker datePickerBirthday;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appuserinfo);
        // myInit(true) must come before the lines below, because it assigns userInfo, textTitle
        // and the right button that they use.
        myInit(true);
        this.textTitle.setText(getResources().getString(R.string.appuserinfo_title));
        this.buttonRight.setBackgroundResource(R.drawable.go_save_32dp);
        this.init();
    }

    @Override
    protected void myReturn() {
        this.finish();
    }

    private  void  init(){

        ScrollView scrollView = findViewById(R.id.sc_view);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setHorizontalScrollBarEnabled(false);

        editEpno = (EditText) findViewById(R.id.edit_epno);
        editEpname = (EditText) findViewById(R.id.edit_epname);
        editTel = (EditText) findViewById(R.id.edit_tel);
        editMobile = (EditText) findViewById(R.id.edit_mobile);
        editIdno = (EditText) findViewById(R.id.edit_idno);

        // A levelid of 0 makes only the login account read-only; the name and the other fields
        // stay editable.
        if (userInfo.getLevelid() == 0L) {
            editEpno.setEnabled(false);
        }

        itemBirthday = findViewById(R.id.item_birthday);
        textBirthday = (TextView) findViewById(R.id.text_birthday);
        itemSex = findViewById(R.id.item_sex);
        textSex = (TextView) findViewById(R.id.text_sex);
        // User id 100 gets a read-only view: all five edit fields disabled, both arrow icons
        // hidden and the save button hidden. For this user the date picker is never created and
        // neither item gets a click handler, so datePickerBirthday stays null and neither dialog
        // can open.
        if(userInfo.getUserid().longValue() == 100L) {
            editEpname.setEnabled(false);
            editEpno.setEnabled(false);
            editMobile.setEnabled(false);
            editTel.setEnabled(false);
            editIdno.setEnabled(false);
            ((ImageView)itemBirthday.findViewById(R.id.iv_righticon)).setVisibility(View.INVISIBLE);
            ((ImageView)itemSex.findViewById(R.id.iv_righticon)).setVisibility(View.INVISIBLE);
            buttonRight.setVisibility(View.INVISIBLE);
        }
        else {
            // The picker has to exist before the birthday item can be tapped, because
            // myChangeBirthday calls show on it.
            initDatePicker();
            itemBirthday.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
                @Override
                public void click(boolean isChecked) {
                    myChangeBirthday();
                }
            });
            itemSex.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
                @Override
                public void click(boolean isChecked) {
                    mySelectSex();
                }
            });
        }

        String strUrl = userInfo.getApiurl() + "employe/get.do";
        JSONObject jasonData = new JSONObject();

        //组合参数对象
        try {
            jasonData.put("epid", userInfo.getUserid());
            // fieldlist names the columns the server should return; myLoad reads the same seven
            // keys without the a. prefix.
            jasonData.put("fieldlist", "a.epno,a.epname,a.mobile," +
                    "a.tel,a.birthday,a.sex,a.idno");
        } catch (JSONException e) {
            ToastUtil.makeText(this,"系统错误，请重试!",Toast.LENGTH_SHORT).show();
            return;
        }

        String strMsg = "{\"sign\":" + HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(),
                userInfo.getAccesskey(), "用户信息")
                + ",\"data\":" + jasonData
                + "}";

        Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0x123){
                    // The progress dialog is closed before parsing, so it goes away on every reply
                    // path, parse failures included.
                    CustomProgressDialog.dismissprogress();

                    //从子线程返回的数据
                    String strData = msg.obj.toString();
                    try {
                        JSONObject myJsonObject = new JSONObject(strData);
                        int int_code = myJsonObject.getInt("code");
                        // The message is stored before branching because myRelogin displays
                        // getMsg().
                        setMsg(myJsonObject.getString("msg"));
                        // Code 0 shows the server message, a negative code forces re-login, and a
                        // positive code carries the profile data.
                        if (int_code == 0){
                            ToastUtil.makeText(AppuserinfoActivity.this, getMsg(), Toast.LENGTH_SHORT).show();
                        }
                        else if (int_code < 0){
                            myRelogin();
                        }
                        else {
                            myLoad(myJsonObject.getString("data"));
                        }
                    } catch (JSONException e) {
                        ToastUtil.makeText(AppuserinfoActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        CustomProgressDialog.showprogress(this, "", false);
        new Thread((new AccessNetwork("POST",strUrl,strMsg,handler))).start();
    }

    private  void myLoad(String strData) {
        try {
            JSONObject myJsonData = new JSONObject(strData);
            // list is read as text and parsed again as an object, so the server must send it as a
            // JSON object, not an array.
            JSONObject myJsonList = new JSONObject(myJsonData.getString("list"));

            textSex.setText(myJsonList.getString("sex"));
            // The sex text is mapped to its position in Constant.arraySex through
            // ToolUtil.valueOfArray, so the choice dialog can open with that entry checked.
            indexSex = ToolUtil.valueOfArray(Constant.arraySex, textSex.getText().toString());

            // Fields are filled in this order. A missing key throws and leaves the later fields
            // untouched; for example, with no mobile key, mobile, tel and idno keep their previous
            // text.
            textBirthday.setText(myJsonList.getString("birthday"));
            editEpname.setText(myJsonList.getString("epname"));
            editEpno.setText(myJsonList.getString("epno"));
            editMobile.setText(myJsonList.getString("mobile"));
            editTel.setText(myJsonList.getString("tel"));
            editIdno.setText(myJsonList.getString("idno"));
        } catch (JSONException e) {
            ToastUtil.makeText(AppuserinfoActivity.this, "数据异常2:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void initDatePicker() {
        // The picker accepts dates from 1900-01-01 through 2099-12-31.
        long beginTimestamp = DateUtil.str2Long("1900-01-01", false);
        long endTimestamp = DateUtil.str2Long("2099-12-31", false);

        //初始化日期选择框
        datePickerBirthday = new CustomDatePicker(this, new CustomDatePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
                // The chosen timestamp is formatted with the same false flag used for the bounds,
                // and this text is what the save request sends as birthday.
                textBirthday.setText(DateUtil.long2Str(timestamp, false));
            }
        }, beginTimestamp, endTimestamp);
        Log.d("initDatePicker>>>>>>","3333");
        //不允许点击屏幕或物理返回键关闭
        datePickerBirthday.setCancelable(false);
        //不显示时和分
        datePickerBirthday.setCanShowPreciseTime(false);
        //不允许循环滚动
        datePickerBirthday.setScrollLoop(false);
        //不允许滚动动画
        datePickerBirthday.setCanShowAnim(false);
        Log.d("initDatePicker>>>>>>","ok!!!");
    }

    private void  myChangeBirthday() {
        Log.d(">>>>>>","myChangeBirthday " + textBirthday.getText().toString());
        // The current field text is handed to the picker as its starting value.
        datePickerBirthday.show(textBirthday.getText().toString());
    }

    private void mySelectSex() {
        // The dialog starts from the committed index and changes only itemindex, so the negative
        // button leaves indexSex and the shown text as they were. For example, with indexSex 0,
        // picking entry 1 and then cancelling keeps 0.
        itemindex = indexSex;
        AlertDialog.Builder dialog;
        dialog = new AlertDialog.Builder(this);
        dialog.setIcon(R.drawable.dialog_information);
        dialog.setTitle("请选择性别");
        dialog.setSingleChoiceItems(Constant.arraySex, itemindex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                itemindex = which;
            }
        });

        dialog.setNegativeButton("取消",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Only the positive button commits the pending choice and redraws the text from
                // the array.
                indexSex = itemindex;
                textSex.setText(Constant.arraySex[indexSex]);
            }
        });

        dialog.create().show();
    }

    @Override
    protected void myRightButtonClick() {

        // The checks run in order and stop at the first failure, focusing the field concerned:
        // name not empty, account not empty, account at least 2 characters, then
        // ToolUtil.isLoginAccount. For example, the account "a" passes the empty check and fails
        // on length.
        if (editEpname.getText().toString().equals("")) {
            ToastUtil.makeText(AppuserinfoActivity.this, "请输入用户姓名!", Toast.LENGTH_SHORT).show();
            editEpname.requestFocus();
            return;
        }

        String strEpno = editEpno.getText().toString();
        if (strEpno.equals("")) {
            ToastUtil.makeText(AppuserinfoActivity.this, "请输入登录账号!", Toast.LENGTH_SHORT).show();
            editEpno.requestFocus();
            return;
        }

        if (strEpno.length() < 2) {
            ToastUtil.makeText(AppuserinfoActivity.this, "登录账号至少2位字符长度!", Toast.LENGTH_SHORT).show();
            editEpno.requestFocus();
            return;
        }


        Boolean boolCheck = ToolUtil.isLoginAccount(strEpno);
        if (!boolCheck) {
            ToastUtil.makeText(AppuserinfoActivity.this, "不是一个有效登录账号，请重新输入!", Toast.LENGTH_SHORT).show();
            editEpno.requestFocus();
            return;
        }

        String strUrl = userInfo.getApiurl() + "employe/update.do";
        JSONObject jasonData = new JSONObject();

        //组合参数对象
        try {
            jasonData.put("epid", userInfo.getUserid());
            jasonData.put("epno", editEpno.getText().toString());
            jasonData.put("epname",editEpname.getText().toString());
            jasonData.put("mobile",editMobile.getText().toString());
            jasonData.put("tel", editTel.getText().toString());
            jasonData.put("idno", editIdno.getText().toString());
            // Sex and birthday are sent as their displayed text, not as indexSex or a timestamp.
            jasonData.put("sex", textSex.getText().toString());
            jasonData.put("birthday", textBirthday.getText().toString());
        } catch (JSONException e) {
            ToastUtil.makeText(this,"系统错误，请重试!",Toast.LENGTH_SHORT).show();
            return;
        }

        String strMsg = "{\"sign\":" + HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(),
                userInfo.getAccesskey(), "用户信息")
                + ",\"data\":" + jasonData
                + "}";


        Log.d("mySave>>>>>>>>>>>>",strUrl);

        Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0x123){
                    // Closing the dialog before parsing means every path of the save reply leaves
                    // it hidden.
                    CustomProgressDialog.dismissprogress();

                    //从子线程返回的数据
                    String strData = msg.obj.toString();
                    try {
                        JSONObject myJsonObject = new JSONObject(strData);
                        int int_code = myJsonObject.getInt("code");
                        setMsg(myJsonObject.getString("msg"));
                        if (int_code == 0){
                            ToastUtil.makeText(AppuserinfoActivity.this, getMsg(), Toast.LENGTH_SHORT).show();
                        }
                        else if (int_code < 0){
                            myRelogin();
                        }
                        else {
                            // On success only the name is copied back, into the shared userInfo
                            // and the options screen's label, before this screen closes.
                            userInfo.setUsername(editEpname.getText().toString());
                            AppoptionsFragment.instance.setTextUsername(editEpname.getText().toString());
                            AppuserinfoActivity.this.finish();
                        }
                    } catch (JSONException e) {
                        ToastUtil.makeText(AppuserinfoActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        CustomProgressDialog.showprogress(this, "", false);
        new Thread((new AccessNetwork("POST",strUrl,strMsg,handler))).start();
    }
}
