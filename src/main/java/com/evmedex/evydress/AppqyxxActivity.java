/*
 * Shows and edits the company record for the current account. onCreate calls init, which finds the
 * views and decides whether fields are editable from the user's level and id. It then posts a
 * signed request to accreg/get.do on an AccessNetwork thread; the reply comes back to a
 * main-thread Handler, which passes the data to myLoad. The save button, myRightButtonClick,
 * checks the company name, posts the edited fields to accreg/update.do, stores the lock date in
 * userInfo on success, and closes. Both requests use the same {"sign","data"} envelope and the
 * same reply codes. textLockdate is shared by the date picker, the loaded data and the save
 * request.
 */
package com.evmedex.evydress;

import android.content.Intent;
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
import com.evmedex.tools.AccessNetwork;
import com.evmedex.tools.CustomProgressDialog;
import com.evmedex.tools.DateUtil;
import com.evmedex.tools.HttpUtil;
import com.evmedex.tools.ToastUtil;
import com.leon.lib.settingview.LSettingItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 企业信息Activity
 */
public class AppqyxxActivity extends BaseActivity {
    private TextView textAccname, textRegdate, textLockdate, textMobile, textValiddate;
    private EditText editCompany, editAddress, editTel, editLinkman;
    private LSettingItem itemLockdate, itemMobile;
    public static AppqyxxActivity instance;
    /**
     * Built only in the editable branch of init, so it stays null when the screen is read-only.
     */
    private CustomDatePicker datePickerLockdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appqyxx);
        instance = this;
        // Runs before textTitle and buttonRight are used here, since both come from the base
        // activity.
        myInit(true);
        textTitle.setText(getResources().getString(R.string.appqyxx_title));
        buttonRight.setBackgroundResource(R.drawable.go_save_32dp);
        init();
    }

    @Override
    protected void myReturn() {
        this.finish();
    }

    private void init() {
        ScrollView sv = (ScrollView) findViewById(R.id.sc_view);
        //去除scrollView的滚动条
        sv.setVerticalScrollBarEnabled(false);
        sv.setHorizontalScrollBarEnabled(false);
        textAccname = (TextView) findViewById(R.id.text_accname);
        textRegdate = (TextView) findViewById(R.id.text_regdate);
        textLockdate = (TextView) findViewById(R.id.text_lockdate);
        textMobile = (TextView) findViewById(R.id.text_mobile);
        textValiddate = (TextView) findViewById(R.id.text_validdate);
        editCompany = (EditText) findViewById(R.id.edit_company);
        editAddress = (EditText) findViewById(R.id.edit_address);
        editTel = (EditText) findViewById(R.id.edit_tel);
        editLinkman = (EditText) findViewById(R.id.edit_linkman);
        // 只有级别不大于0且不是100号用户才能修改
        if (userInfo.getLevelid() > 0 || userInfo.getUserid() == 100) {
            editCompany.setEnabled(false);
            editAddress.setEnabled(false);
            editTel.setEnabled(false);
            editLinkman.setEnabled(false);
            buttonRight.setVisibility(View.INVISIBLE);
            itemLockdate = (LSettingItem) findViewById(R.id.item_lockdate);
            ImageView ivRighticon = (ImageView) itemLockdate.findViewById(R.id.iv_righticon);
            ivRighticon.setVisibility(View.INVISIBLE);
            itemMobile = (LSettingItem) findViewById(R.id.item_mobile);
            ivRighticon = (ImageView) itemMobile.findViewById(R.id.iv_righticon);
            ivRighticon.setVisibility(View.INVISIBLE);
        } else {
            itemLockdate = (LSettingItem) findViewById(R.id.item_lockdate);
            itemMobile = (LSettingItem) findViewById(R.id.item_mobile);
            itemMobile.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
                @Override
                public void click(boolean checked) {
                    Intent intent = new Intent(AppqyxxActivity.this, AppRegmobActivity.class);
                    startActivity(intent);
                }
            });
            // The picker must exist before the lock-date row can be clicked, because the handler
            // below calls it directly.
            initDatePicker();
            itemLockdate.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
                @Override
                public void click(boolean checked) {
                    // The picker opens at the date currently shown, so an edit starts from the
                    // loaded value.
                    datePickerLockdate.show(textLockdate.getText().toString());
                }
            });
        }
        // 显示当前accid的企业信息内容
        String url = userInfo.getApiurl() + "accreg/get.do";
        JSONObject jsondata = new JSONObject();
        try {
            jsondata.put("accid", userInfo.getAccid());
            // Names the columns the server should return; myLoad reads these same keys, so the two
            // lists must change together.
            jsondata.put("fieldlist", "a.accid,a.accname,a.mobile,a.company,a.linkman,a.tel,a.usernum,a.address,a.validdate," +
                    "a.begindate,a.calcdate,a.lockdate,a.regdate");
        } catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        String sign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), "企业信息");
        // The sign is placed into the JSON text without quotes, so getSign must return a valid
        // JSON value itself. data is the JSONObject's own text form.
        String json = "{\"sign\":" + sign + ",\"data\":" + jsondata + "}";
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only messages with this what value are processed; others are dropped, and the
                // progress dialog then stays open.
                if (msg.what == 291) {
                    // 关闭进度样式
                    CustomProgressDialog.dismissprogress();
                    String result = msg.obj.toString();
                    try {
                        JSONObject resultJSON = new JSONObject(result);
                        int code = resultJSON.getInt("code");
                        setMsg(resultJSON.getString("msg"));
                        // A code of 0 only shows the server message, a negative code sends the
                        // user to log in again, and a positive code carries the record in data.
                        if (code == 0) {
                            ToastUtil.makeText(AppqyxxActivity.this, getMsg(), Toast.LENGTH_SHORT).show();
                        } else if (code < 0) {
                            myRelogin();
                        } else {
                            String datalist = resultJSON.getString("data");
                            myLoad(datalist);
                        }
                    } catch (JSONException e) {
                        ToastUtil.makeText(AppqyxxActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        // Shown non-cancelable before the thread starts, so it stays up until the handler
        // dismisses it.
        CustomProgressDialog.showprogress(this, "", false);
        (new Thread(new AccessNetwork("POST", url, json, handler))).start();
    }

    /**
     * 载入显示当前accid的企业信息内容
     * @param datalist 传入数据Json
     */
    private void myLoad(String datalist) {
        try {
            JSONObject dataContent = new JSONObject(datalist);
            // The record sits under list inside data and is read as text, then parsed again as an
            // object.
            JSONObject jsonObj = new JSONObject(dataContent.getString("list"));
            textAccname.setText(jsonObj.getString("accname"));
            // This keeps the first 10 characters, the yyyy-MM-dd part of a value shaped like
            // yyyy-MM-dd HH:mm:ss. The register and valid dates must be at least 10 characters
            // long; a null or shorter lock date is shown as it is, or empty when null.
            textRegdate.setText(jsonObj.getString("regdate").substring(0, 10));
            textLockdate.setText(dateOnly(jsonObj, "lockdate"));
            // Adds the user count after the date, so a usernum of 5 shows as "yyyy-MM-dd (5用户)".
            textValiddate.setText(jsonObj.getString("validdate").substring(0, 10) + " (" +
                    jsonObj.getString("usernum") + "用户)");
            textMobile.setText(jsonObj.getString("mobile"));
            editCompany.setText(jsonObj.getString("company"));
            editAddress.setText(jsonObj.getString("address"));
            editLinkman.setText(jsonObj.getString("linkman"));
            editTel.setText(jsonObj.getString("tel"));
        } catch (JSONException e) {
            ToastUtil.makeText(AppqyxxActivity.this, "数据异常2:" + e.getMessage(),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 顶部右侧“保存”按钮响应事件，根据输入内容进行参数更改
     */
    @Override
    protected void myRightButtonClick() {
        // Only the company name is required; when it is empty, no request is sent and focus moves
        // to that field.
        if (editCompany.getText().toString().equals("")) {
            ToastUtil.makeText(this, "请输入企业名称!", Toast.LENGTH_SHORT).show();
            editCompany.requestFocus();
            return;
        }
        Log.d("mySave>>>>>>>>>>>>", "111111");
        String url = userInfo.getApiurl() + "accreg/update.do";
        JSONObject jsondata = new JSONObject();
        try {
            jsondata.put("accid", userInfo.getAccid());
            jsondata.put("company", editCompany.getText().toString());
            jsondata.put("address", editAddress.getText().toString());
            jsondata.put("linkman", editLinkman.getText().toString());
            jsondata.put("tel", editTel.getText().toString());
            // Sends the lock date exactly as displayed: the loaded value, a picker choice, or an
            // empty string.
            jsondata.put("lockdate", textLockdate.getText().toString());
        } catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        String sign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), "企业信息");
        String json = "{\"sign\":" + sign + ",\"data\":" + jsondata + "}";
        Log.d("mySave>>>>>>>>>>>>", json);
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 291) {
                    // 关闭进度样式
                    CustomProgressDialog.dismissprogress();
                    String result = msg.obj.toString();
                    try {
                        JSONObject resultJSON = new JSONObject(result);
                        int code = resultJSON.getInt("code");
                        setMsg(resultJSON.getString("msg"));
                        if (code == 0) {
                            ToastUtil.makeText(AppqyxxActivity.this, getMsg(), Toast.LENGTH_SHORT).show();
                        } else if (code < 0) {
                            myRelogin();
                        } else {
                            // On a positive code, the saved lock date is copied into userInfo, so
                            // other screens see it without reloading, and then the screen closes.
                            userInfo.setLockdate(textLockdate.getText().toString());
                            AppqyxxActivity.this.finish();
                        }
                    } catch (JSONException e) {
                        ToastUtil.makeText(AppqyxxActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        CustomProgressDialog.showprogress(this, "", false);
        (new Thread(new AccessNetwork("POST", url, json, handler))).start();
    }

    /**
     * 初始化锁定日期的日期选择控件
     */
    private void initDatePicker() {
        // The wheels are limited to fixed start and end bounds; the same false flag is used here
        // and when formatting the choice, so the date is converted the same way in both
        // directions.
        long beginTimestamp = DateUtil.str2Long("2010-01-01", false);
        long endTimestamp = DateUtil.str2Long("2099-12-31", false);
        datePickerLockdate = new CustomDatePicker(this, new CustomDatePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
                textLockdate.setText(DateUtil.long2Str(timestamp, false));
            }
        }, beginTimestamp, endTimestamp);
        // The dialog cannot be dismissed by tapping outside, shows no time of day, does not wrap
        // its wheels, and opens without animation.
        datePickerLockdate.setCancelable(false);
        datePickerLockdate.setCanShowPreciseTime(false);
        datePickerLockdate.setScrollLoop(false);
        datePickerLockdate.setCanShowAnim(false);
    }

    /**
     * Valid only after init has set textMobile, so outside code should call it only once this
     * screen exists.
     */
    public void setMobile(String mobile) {
        this.textMobile.setText(mobile);
    }

    /**
     * isNull is true for both a missing key and a JSON null, and both give "". A 19-character
     * value keeps its first 10 characters, while an 8-character value is returned whole.
     */
    private static String dateOnly(JSONObject obj, String key) throws JSONException {
        if (obj.isNull(key)) {
            return "";
        }
        String value = obj.getString(key);
        return value.length() > 10 ? value.substring(0, 10) : value;
    }

}
