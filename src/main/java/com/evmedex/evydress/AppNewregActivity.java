/*
 * Registers a new enterprise account from the form fields. The user first requests an SMS code for
 * the mobile number through myGetsms. On success, myGetsms enables the code field and starts a
 * 60-second resend countdown in TimeCount. myReg then validates the form and posts the account,
 * company, code and mobile to the registration endpoint. A positive server code hands the response
 * to mySave, which stores the new account id and the default administrator login in the "UserInfo"
 * preferences and in userInfo, then shows the details in a dialog. Network work runs on a new
 * thread, and results come back through a Handler created on the UI thread.
 */
package com.evmedex.evydress;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evmedex.tools.AccessNetwork;
import com.evmedex.tools.CustomProgressDialog;
import com.evmedex.tools.EditChangedListener;
import com.evmedex.tools.ToastUtil;
import com.evmedex.tools.ToolUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AppNewregActivity extends BaseActivity {
    private EditText editAccname;
    private EditText editCompany;
    private EditText editMobile;
    private EditText editSmscode;
    private Button buttonReg;
    private TextView textSendsms;
    private TextView textReadme;
    /**
     * Countdown for the resend link; a new 60-second TimeCount replaces it on every myGetsms call,
     * and it is started only after the server accepts the SMS request.
     */
    private TimeCount time;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appnewreg);

        myInit();
        textTitle.setText(getResources().getString(R.string.newreg_title));
        init();

    }

    private void init(){
        editAccname=(EditText)findViewById(R.id.editAccname);
        editCompany=(EditText)findViewById(R.id.editCompany);
        editMobile=(EditText)findViewById(R.id.editMobile);
        editSmscode=(EditText)findViewById(R.id.editSmscode);
        // The code field stays disabled until a regsms request returns a positive code, which
        // enables it in myGetsms's handler.
        editSmscode.setEnabled(false);
        editAccname.addTextChangedListener(new EditChangedListener(editAccname));
        buttonReg=(Button)findViewById(R.id.buttonReg);
        buttonReg.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                myReg();
            }
        });
        textSendsms=(TextView)findViewById(R.id.textSendsms);
        textSendsms.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){ myGetsms(); }
        });
        textReadme=(TextView)findViewById(R.id.textReadme);
        textReadme.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                Intent intent = new Intent(AppNewregActivity.this,AppReadmeActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void myReturn(){
        finish();
    }

    /**
     * Validates the fields in order and stops at the first failure with a toast and focus on that
     * field: the account must be non-empty and accepted by ToolUtil.isAlphaAndNum, the company
     * non-empty, and the code non-empty and at least six characters. The mobile is not checked
     * here and is sent as typed.
     */
    private void myReg(){
        String username=editAccname.getText().toString();
        if(username.equals("")){
            ToastUtil.makeText(AppNewregActivity.this, "请输入企业账号!", Toast.LENGTH_SHORT).show();
            editAccname.requestFocus();
            return;
        }
        if(!ToolUtil.isAlphaAndNum(username)) {
            ToastUtil.makeText(AppNewregActivity.this, "不是一个有效企业账号，请重新输入!", Toast.LENGTH_SHORT).show();
            editAccname.requestFocus();
            return;
        }

        String company=editCompany.getText().toString();
        if(company.equals("")){
            ToastUtil.makeText(AppNewregActivity.this, "请输入企业名称!", Toast.LENGTH_SHORT).show();
            editCompany.requestFocus();
            return;
        }
        String smscode=editSmscode.getText().toString();
        if(smscode.equals("")){
            ToastUtil.makeText(AppNewregActivity.this, "请输入校验码!", Toast.LENGTH_SHORT).show();
            editSmscode.requestFocus();
            return;
        }

        // Only a lower bound is checked: "12345" is rejected, while "1234567" passes and goes to
        // the server.
        if(smscode.length()<6) {
            ToastUtil.makeText(AppNewregActivity.this, "校验码是6位数字，请重新输入!", Toast.LENGTH_SHORT).show();
            editSmscode.requestFocus();
            return;
        }


        String path = userInfo.getApiurl()+"accreg/newaccreg.do";
        JSONObject jdata=new JSONObject();
        try {
            jdata.put("accname",username);
            jdata.put("company",company);
            jdata.put("smspwd",smscode);
            jdata.put("mobile",editMobile.getText().toString());
        }catch (JSONException e){
            ToastUtil.makeText(AppNewregActivity.this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        String data =String.valueOf(jdata);

        // A Handler built with no Looper argument binds to the calling UI thread, so handleMessage
        // can touch views; only messages whose what equals 0x123 are processed, and others are
        // ignored.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0x123) {
                    String str = msg.obj.toString();
                    try {
                        JSONObject json = new JSONObject(str);

                        int code = json.getInt("code");
                        // Code 0 shows the server message and closes the progress dialog; a code
                        // below 0 stores the message and calls myRelogin; any positive code goes
                        // to mySave, which keeps the progress dialog open until its own dialog is
                        // confirmed.
                        if (code==0){
                            ToastUtil.makeText(AppNewregActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
                            CustomProgressDialog.dismissprogress();
                        }else if(code<0){
                            setMsg(json.getString("msg"));
                            myRelogin();
                        }else{
                            mySave(json);
                        }

                    } catch (JSONException e) {
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(AppNewregActivity.this,"网络连接异常，请检查！",Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        CustomProgressDialog.showprogress(AppNewregActivity.this,"",false);

        new Thread(new AccessNetwork("POST", path, data, handler)).start();

    }
    /**
     * Parses "data" as a JSON string nested inside the response and takes accid from it. It writes
     * the typed account, accid, the fixed administrator user number and the initial password to
     * the "UserInfo" preferences, and mirrors them into userInfo. commit writes synchronously
     * before the dialog appears. If parsing fails, the error is only logged and the success dialog
     * is still shown.
     */
    private void mySave(JSONObject json){
        String username=editAccname.getText().toString();
        try{
            JSONObject item = new JSONObject(json.getString("data"));
            SharedPreferences sharedPreferences = getSharedPreferences("UserInfo", MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            Long accid = item.getLong("accid");
            editor.putString("accname", username);editor.putLong("accid", accid);
            editor.putString("userno", "ADMIN");
            editor.putString("password", "123456");
            editor.commit();
            userInfo.setAccid(accid); userInfo.setAccname(username);
            userInfo.setUserno("ADMIN");
            userInfo.setPassword("123456");
        }catch (JSONException e){
            Log.d("error",e.getMessage());
        }
        setMsg("注册成功！请记住以下注册信息：\n企业账号:"+username+"\n系统管理员:ADMIN\n初始密码:123456\n登录后请立即更改初始密码!!!");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.dialog_information);
        builder.setTitle("提示信息");
        builder.setMessage(getMsg());
        // On this path the progress dialog is closed only when the user confirms, after which
        // myRelogin runs.
        builder.setPositiveButton("确定",new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog,int which){
                CustomProgressDialog.dismissprogress();
                myRelogin();
            }
        });
        builder.show();
    }


    /**
     * 获取移动手机验证码
     */
    private void myGetsms(){
        // Despite its name, accname holds the mobile number typed into editMobile; it must be
        // non-empty and pass ToolUtil.isMobile before the request is sent.
        String accname=editMobile.getText().toString();
        if(accname.equals("")){
            ToastUtil.makeText(AppNewregActivity.this, "请输入有效的移动电话号码！", Toast.LENGTH_SHORT).show();
            editMobile.requestFocus();
            return;
        }
        if(!ToolUtil.isMobile(accname)) {
            Toast.makeText(AppNewregActivity.this, "不是一个有效的移动电话号码，请重新输入！", Toast.LENGTH_SHORT).show();
            editMobile.requestFocus();
            return;
        }
        JSONObject jdata=new JSONObject();
        try {
            jdata.put("mobile",accname);
        }catch (JSONException e){
            Toast.makeText(AppNewregActivity.this, "系统错误，请重试！", Toast.LENGTH_SHORT).show();
            return;
        }
        String data =String.valueOf(jdata);
        Log.d("参数",data);
        //连接数据服务器
        String path = userInfo.getApiurl() +"super/regsms.do";
        //创建倒计时，发送成功后启动
        time = new TimeCount(60000, 1000);

        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0x123) {
                    String str = msg.obj.toString();
                    Log.d("返回aaa",str);
                    try {
                        JSONObject json = new JSONObject(str);
                        int code = json.getInt("code");
                        // Any code of 0 or below only shows the server message; a positive code
                        // enables the code field and starts the countdown.
                        if(code<=0){
                            Toast.makeText(AppNewregActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
                        }else{
                            editSmscode.setEnabled(true);
                            time.start();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(AppNewregActivity.this,"网络连接异常，请检查！",Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }

        };
        new Thread(new AccessNetwork("POST", path, data, handler)).start();
    }

    /**
     * Resend countdown bound to textSendsms; the total time and tick interval come from the
     * constructor, which myGetsms calls with 60000 and 1000 ms.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval){
            super(millisInFuture, countDownInterval);

        }

        @Override
        public void onFinish() {
            textSendsms.setText("重新获取验证码");
            textSendsms.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            textSendsms.setClickable(false);
            // Integer division floors the remaining time, so 59400 ms shows 59; clickability is
            // turned off on each tick, so taps cannot send another request until onFinish.
            textSendsms.setText("(" + millisUntilFinished / 1000 +") 秒后可重新发送");
        }

    }
}
