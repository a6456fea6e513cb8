/*
 * Login screen. Each resume reads the company account from the "UserInfo" preferences, and tapping
 * its name opens AppQyoptionActivity to choose another. myLogin checks the input, posts accid,
 * user number and a hashed password on a worker thread, and a main-thread Handler reads the reply.
 * On success mySave fills the shared userInfo, stores the credentials, starts AppmainActivity and
 * closes this screen.
 */
package com.evmedex.evydress;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evmedex.tools.AccessNetwork;
import com.evmedex.tools.CustomProgressDialog;
import com.evmedex.tools.MD5Util;
import com.evmedex.tools.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录: shows the company account kept in SharedPreferences "UserInfo" (chosen in
 * AppQyoptionActivity), takes user number and password, logs in and opens the main screen.
 */
public class AppLoginActivity extends BaseActivity {
    private TextView textAccname;
    private EditText editUserno, editPassword;
    private Button buttonLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applogin);
        // textTitle, buttonBack and userInfo are inherited rather than declared here, and myInit
        // runs before any of them is used.
        myInit();
        textTitle.setText(getResources().getString(R.string.app_name));
        buttonBack.setVisibility(View.INVISIBLE);
        textAccname = (TextView) findViewById(R.id.text_accname);
        editUserno = (EditText) findViewById(R.id.edit_userno);
        editPassword = (EditText) findViewById(R.id.edit_password);
        buttonLogin = (Button) findViewById(R.id.button_login);
        textAccname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AppLoginActivity.this, AppQyoptionActivity.class));
            }
        });
        buttonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myLogin();
            }
        });
        // Prefills what mySave stored after the last successful login, or empty text if nothing
        // was saved.
        SharedPreferences sharedPreferences = getSharedPreferences("UserInfo", MODE_PRIVATE);
        editUserno.setText(sharedPreferences.getString("userno", ""));
        editPassword.setText(sharedPreferences.getString("password", ""));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 从企业账号选择界面返回时刷新
        SharedPreferences sharedPreferences = getSharedPreferences("UserInfo", MODE_PRIVATE);
        // A missing accid reads as -1, which myLogin treats as no account chosen.
        userInfo.setAccname(sharedPreferences.getString("accname", ""));
        userInfo.setAccid(sharedPreferences.getLong("accid", -1L));
        textAccname.setText(userInfo.getAccname());
    }

    private void myLogin() {
        final String userno = editUserno.getText().toString().trim();
        // The user number is trimmed, but the password is kept exactly as typed.
        final String password = editPassword.getText().toString();
        if (userInfo.getAccid() < 0) {
            ToastUtil.makeText(this, "请先选择企业账号！", Toast.LENGTH_SHORT).show();
            return;
        }
        if (userno.equals("")) {
            ToastUtil.makeText(this, "请输入用户编号！", Toast.LENGTH_SHORT).show();
            editUserno.requestFocus();
            return;
        }
        JSONObject jdata = new JSONObject();
        try {
            jdata.put("accid", userInfo.getAccid());
            jdata.put("userno", userno);
            // The password is upper-cased, wrapped in fixed text, hashed with MD5 and the hex
            // upper-cased, so passwords that differ only in letter case give the same hash.
            jdata.put("password", MD5Util.md5("pwd" + password.toUpperCase() + "@2015").toUpperCase());
        } catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试！", Toast.LENGTH_SHORT).show();
            return;
        }
        // Stays disabled until the reply is handled, so another tap cannot send a second request.
        buttonLogin.setEnabled(false);
        // Created on the main thread, so handleMessage runs there even though AccessNetwork runs
        // on its own thread.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0x123) {
                    CustomProgressDialog.dismissprogress();
                    buttonLogin.setEnabled(true);
                    try {
                        JSONObject json = new JSONObject(msg.obj.toString());
                        // A code of 0 or less is a failure: its msg is shown and the inputs stay
                        // filled for another try.
                        if (json.getInt("code") <= 0) {
                            ToastUtil.makeText(AppLoginActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        mySave(json.getJSONObject("data"), userno, password);
                    } catch (JSONException e) {
                        ToastUtil.makeText(AppLoginActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        CustomProgressDialog.showprogress(this, "", false);
        new Thread(new AccessNetwork("POST", userInfo.getApiurl() + "main/login.do", jdata.toString(), handler)).start();
    }

    private void mySave(JSONObject item, String userno, String password) throws JSONException {
        userInfo.setUserno(userno);
        userInfo.setPassword(password);
        userInfo.setAccesskey(item.getString("accesskey"));
        userInfo.setUserid(item.getLong("userid"));
        userInfo.setUsername(item.getString("username"));
        userInfo.setHouseid(item.getLong("houseid"));
        userInfo.setHousename(item.getString("housename"));
        userInfo.setLevelid(item.getLong("levelid"));
        userInfo.setLevelname(item.getString("levelname"));
        userInfo.setGlevelid(item.getLong("glevelid"));
        userInfo.setVerno(item.getString("verno"));
        userInfo.setVercode(item.getInt("vercode"));
        // A page size saved under "pagesize" in the preferences wins; the reply's value is used
        // only when none is saved.
        userInfo.setPageSize(getSharedPreferences("UserInfo", MODE_PRIVATE).getInt("pagesize", item.getInt("pagesize")));
        userInfo.setCalcdate(item.getString("calcdate"));
        userInfo.setLockdate(item.getString("lockdate"));
        userInfo.setImagename(item.getString("imagename"));
        userInfo.setPushserip(item.getString("pushserip"));
        userInfo.setPushserport(item.getString("pushserport"));
        userInfo.setQxpublic(item.getString("qxpublic"));
        userInfo.setRolepublic(item.getString("rolepublic"));
        userInfo.setAccpublic(item.getString("accpublic"));
        SharedPreferences.Editor editor = getSharedPreferences("UserInfo", MODE_PRIVATE).edit();
        editor.putString("userno", userno);
        editor.putString("password", password);
        // commit writes synchronously, so the credentials are stored before the next screen
        // starts.
        editor.commit();
        Intent intent = new Intent(this, AppmainActivity.class);
        intent.putExtra("megcount", item.getInt("megcount"));
        startActivity(intent);
        // Finishing removes the login screen, so Back from the main screen does not return here.
        finish();
    }
}
