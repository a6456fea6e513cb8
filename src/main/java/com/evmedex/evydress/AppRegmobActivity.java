/*
 * Changes the mobile number bound to the enterprise account. myGetsms validates the number, posts
 * it to the regsms endpoint and, on a positive code, starts the 60-second TimeCount. myOk then
 * posts the number, the SMS code and the account id to the changemobile endpoint, wrapped with a
 * signature from HttpUtil.getSign. On success it pushes the new number into
 * AppqyxxActivity.instance and finishes. Both requests run on a new thread and report back to a
 * Handler bound to the UI thread, with a progress dialog covering each.
 */
package com.evmedex.evydress;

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
import com.evmedex.tools.HttpUtil;
import com.evmedex.tools.ToastUtil;
import com.evmedex.tools.ToolUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AppRegmobActivity extends BaseActivity {
    private EditText editMobile;
    private EditText editSmscode;
    private Button buttonOk;
    private TextView textSendsms;

    /**
     * A new 60-second countdown replaces this on every myGetsms call; it is started only after the
     * server accepts the request.
     */
    private TimeCount time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appregmob);
        myInit();

        textTitle.setText(getResources().getString(R.string.appregmob_title));
        init();
    }

    @Override
    protected void myReturn(){
        finish();
    }

    private void init(){
        editMobile=(EditText)findViewById(R.id.editMobile);
        editSmscode=(EditText)findViewById(R.id.editSmscode);
        buttonOk=(Button)findViewById(R.id.buttonOk);
        buttonOk.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                myOk();
            }
        });
        textSendsms=(TextView)findViewById(R.id.textSendsms);
        textSendsms.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){ myGetsms(); }
        });
    }

    /**
     * Checks that the mobile is non-empty and that the code is non-empty and at least six
     * characters; the number is not run through ToolUtil.isMobile here, so any non-empty text is
     * submitted.
     */
    private void myOk(){
        String mobile=editMobile.getText().toString();
        if(mobile.equals("")){
            ToastUtil.makeText(AppRegmobActivity.this, "请输入移动电话号码!", Toast.LENGTH_SHORT).show();
            editMobile.requestFocus();
            return;
        }

        String smscode=editSmscode.getText().toString();
        if(smscode.equals("")){
            ToastUtil.makeText(AppRegmobActivity.this, "请输入校验码!", Toast.LENGTH_SHORT).show();
            editSmscode.requestFocus();
            return;
        }

        if(smscode.length()<6) {
            ToastUtil.makeText(AppRegmobActivity.this, "校验码是6位数字，请重新输入!", Toast.LENGTH_SHORT).show();
            editSmscode.requestFocus();
            return;
        }

        String path = userInfo.getApiurl()+"accreg/changemobile.do";
        JSONObject jdata=new JSONObject();
        try {
            jdata.put("smspwd",smscode);
            jdata.put("mobile",mobile);
            jdata.put("accid",userInfo.getAccid());
        }catch (JSONException e){
            ToastUtil.makeText(AppRegmobActivity.this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        // The body is built by concatenation as {"sign":…,"data":…}. The sign is inserted without
        // quotes, so getSign's result must itself be valid JSON text for the body to parse. The
        // sign is computed from accid, userid, accesskey and the operation label.
        String data ="{\"sign\":"+ HttpUtil.getSign(userInfo.getAccid(),userInfo.getUserid(),userInfo.getAccesskey(),"更换手机")+",\"data\":"+jdata+"}";

        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0x123) {
                    // Closed first for every 0x123 message, so no branch below needs to dismiss
                    // it.
                    CustomProgressDialog.dismissprogress();
                    String str = msg.obj.toString();
                    try {
                        JSONObject json = new JSONObject(str);

                        int code = json.getInt("code");
                        // Stored before branching so the toast and myRelogin both see the server's
                        // message.
                        setMsg(json.getString("msg"));
                        if (code==0){
                            ToastUtil.makeText(AppRegmobActivity.this, getMsg(), Toast.LENGTH_SHORT).show();
                        }else if(code<0){
                            myRelogin();
                        }else{
                            // A positive code means the change succeeded: the message is shown,
                            // the static AppqyxxActivity.instance, which must be non-null here,
                            // gets the new number, and the screen closes.
                            ToastUtil.makeText(AppRegmobActivity.this, getMsg(), Toast.LENGTH_SHORT).show();
                            //更新企业信息页面显示的手机号
                            AppqyxxActivity.instance.setMobile(mobile);
                            myReturn();
                        }

                    } catch (JSONException e) {
                        ToastUtil.makeText(AppRegmobActivity.this,"网络连接异常，请检查！",Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        CustomProgressDialog.showprogress(AppRegmobActivity.this,"",false);

        new Thread(new AccessNetwork("POST", path, data, handler)).start();
    }

    /**
     * 获取移动手机验证码
     */
    private void myGetsms(){
        // Requires a non-empty number accepted by ToolUtil.isMobile; a JSON error while building
        // the body returns silently with no message.
        String mobile=editMobile.getText().toString();
        if(mobile.equals("")){
            ToastUtil.makeText(AppRegmobActivity.this, "请输入有效的移动电话号码！", Toast.LENGTH_SHORT).show();
            editMobile.requestFocus();
            return;
        }
        if(!ToolUtil.isMobile(mobile)) {
            ToastUtil.makeText(AppRegmobActivity.this, "不是一个有效的移动电话号码，请重新输入！", Toast.LENGTH_SHORT).show();
            editMobile.requestFocus();
            return;
        }
        JSONObject jdata=new JSONObject();
        try {
            jdata.put("mobile",mobile);
        }catch (JSONException e){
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
                    CustomProgressDialog.dismissprogress();
                    String str = msg.obj.toString();
                    Log.d("返回aaa",str);
                    try {
                        JSONObject json = new JSONObject(str);
                        int code = json.getInt("code");
                        // Code 0 shows the server message; a code below 0 stores it and calls
                        // myRelogin; a positive code enables the code field and starts the resend
                        // countdown.
                        if (code==0){
                            ToastUtil.makeText(AppRegmobActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
                        }else if(code<0){
                            setMsg(json.getString("msg"));
                            myRelogin();
                        }else{
                            editSmscode.setEnabled(true);
                            time.start();
                        }
                    } catch (JSONException e) {
                        ToastUtil.makeText(AppRegmobActivity.this,"网络连接异常，请检查！",Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }

        };
        CustomProgressDialog.showprogress(AppRegmobActivity.this,"",false);

        new Thread(new AccessNetwork("POST", path, data, handler)).start();
    }

    /**
     * Each tick disables textSendsms and shows the whole seconds left, so 42800 ms shows as 42;
     * onFinish restores the resend text and makes it clickable again.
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
            textSendsms.setText("(" + millisUntilFinished / 1000 +") 秒后可重新发送");
        }
    }

}
