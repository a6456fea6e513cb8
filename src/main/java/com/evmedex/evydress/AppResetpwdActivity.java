/*
 * Resets an account password in two steps. First, myGetsms posts the mobile number; on success it
 * keeps the returned accid, fills in the account name, shows the reset fields and starts a
 * 60-second resend countdown. Then myOk checks the new password and the code and posts them with
 * that accid. Both requests run on a background thread through AccessNetwork and answer through a
 * Handler on what 291. On success, mySave writes the account to the "UserInfo" preferences and to
 * userInfo with a blank password, and a dialog sends the user to log in again.
 */
package com.evmedex.evydress;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evmedex.tools.AccessNetwork;
import com.evmedex.tools.CustomProgressDialog;
import com.evmedex.tools.MD5Util;
import com.evmedex.tools.ToastUtil;
import com.evmedex.tools.ToolUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AppResetpwdActivity extends BaseActivity{
	private EditText editMobile,editSmscode,editPassword,editPassword1,editAccname;
	private Button buttonOk;
	private LinearLayout myLayout;
	private TextView textSendsms;
	/**
	 * Set only from the data of a successful SMS request; myOk posts it and mySave stores it.
	 */
	private Long accid=null;
	/**
	 * Built anew on every SMS request but started only when the server answers with a positive
	 * code.
	 */
	private TimeCount time;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_appresetpwd);
		myInit();
		textTitle.setText(getResources().getString(R.string.resetpwd_title));
		init();
	}

	private void init() {
		
		editMobile=(EditText) findViewById(R.id.editMobile);
		editSmscode=(EditText) findViewById(R.id.editSmscode);
		editAccname=(EditText) findViewById(R.id.editAccname);
		editPassword=(EditText) findViewById(R.id.editPassword);
		editPassword1=(EditText) findViewById(R.id.editPassword1);
		myLayout=(LinearLayout) findViewById(R.id.myLayout);
		
		textSendsms=(TextView) findViewById(R.id.textSendsms);
		textSendsms.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				myGetsms();
			}
		});
		
		buttonOk=(Button) findViewById(R.id.buttonOk);
		buttonOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				myOk();
			}
		});
	}

	/**
	 * 返回
	 */
	protected void myReturn() {
		finish();
	}
	
	private void myOk() {
		// Both entries are upper-cased before any check, so matching and hashing ignore case:
		// "abc123" and "ABC123" count as the same password.
		String password=editPassword.getText().toString().toUpperCase();
		if(password.equals("")){
			ToastUtil.makeText(this, "请输入新密码!", Toast.LENGTH_SHORT).show();
			editPassword.requestFocus();
			return;
		}
		if(!ToolUtil.isAlphaAndNum(password)){
			ToastUtil.makeText(this, "不是一个有效的密码格式，请重新输入!", Toast.LENGTH_SHORT).show();
			editPassword.requestFocus();
			return;		
		}
		// The value 123456 is refused even if it passes the format check.
		if(password.equals("123456")){
			ToastUtil.makeText(this, "密码不允许为123456!", Toast.LENGTH_SHORT).show();
			editPassword.requestFocus();
			return;		
		}
		
		String password1=editPassword1.getText().toString().toUpperCase();
		if(password1.equals("")){
			ToastUtil.makeText(this, "请再次输入密码!", Toast.LENGTH_SHORT).show();
			editPassword1.requestFocus();
			return;
		}
		if(!ToolUtil.isAlphaAndNum(password1)){
			ToastUtil.makeText(this, "不是一个有效的密码格式，请重新输入!", Toast.LENGTH_SHORT).show();
			editPassword1.requestFocus();
			return;		
		}
		if(password1.equals("123456")){
			ToastUtil.makeText(this, "密码不允许为123456!", Toast.LENGTH_SHORT).show();
			editPassword1.requestFocus();
			return;		
		}
		
		if(!password.equals(password1)){
			ToastUtil.makeText(this, "两次输入的密码不符，请重新输入!", Toast.LENGTH_SHORT).show();
			// On a mismatch, focus returns to the first password field.
			editPassword.requestFocus();
			return;
		}
		
		String smsCode=editSmscode.getText().toString();
		if(smsCode.equals("")){
			ToastUtil.makeText(this, "请输入校验码!", Toast.LENGTH_SHORT).show();
			editSmscode.requestFocus();
			return;
		}
		// Only a minimum length of six is enforced here; longer or non-digit codes still go to the
		// server.
		if(smsCode.length()<6){
			ToastUtil.makeText(this, "校验码是6位数字，请重新输入!", Toast.LENGTH_SHORT).show();
			editSmscode.requestFocus();
			return;			
		}
		
		String httpUrl=userInfo.getApiurl()+"super/RetSetAdminPwd.do";
		JSONObject jn=new JSONObject();
		try {
			// Only a hash is sent: md5 of "pwd" + upper-cased password + "@2015", upper-cased; for
			// "ABC123" the hashed text is "pwdABC123@2015".
			jn.put("password", MD5Util.md5("pwd"+password+"@2015").toUpperCase());
			jn.put("smspwd",smsCode);
			jn.put("mobile",editMobile.getText().toString());
			jn.put("accid", accid);
		} catch (JSONException e1) {
			ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
			return;
		}
		String postData=String.valueOf(jn);
		Handler access_handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 291) {
				String strResult = msg.obj.toString();   //返回结果
				try {
					JSONObject jsonResult=new JSONObject(strResult);
					int code=jsonResult.getInt("code");
					// A code of zero or below shows the server's msg and hides the progress; a
					// positive code leaves the progress up until the success dialog is confirmed.
					if(code<=0){
						ToastUtil.makeText(AppResetpwdActivity.this,jsonResult.getString("msg"), Toast.LENGTH_SHORT).show();
						CustomProgressDialog.dismissprogress();
					}else{
						mySave();
					}
				} catch (JSONException e) {
					CustomProgressDialog.dismissprogress();
					ToastUtil.makeText(AppResetpwdActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
		}
	};
	
	CustomProgressDialog.showprogress(this, "", false);
	Thread thread = new Thread(new AccessNetwork("POST",httpUrl,postData,access_handler));
	thread.start(); 	
	}
	
	private void mySave(){
		String accname=editAccname.getText().toString();
		try{
			SharedPreferences userSettings =getSharedPreferences("UserInfo",0) ;
			android.content.SharedPreferences.Editor editor =userSettings.edit();
			editor.putString("accname", accname);
			editor.putLong("accid", accid);
			editor.putString("userno", "ADMIN");
		  	// The stored password is blanked in both preferences and userInfo, so the new one must
		  	// be typed at the next login.
		  	editor.putString("password","");
		  	editor.commit();
		  	
		  	userInfo.setAccid(accid);
		  	userInfo.setAccname(accname);
		  	userInfo.setUserno("ADMIN");
		  	userInfo.setPassword("");
		    
		}catch(Exception ex){
	    	Log.d("error>>>>>>>>",ex.getMessage());
	    }
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.dialog_information);
		builder.setTitle("提示信息");
		builder.setMessage("重置密码成功，点确定重新登录！");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				CustomProgressDialog.dismissprogress();
				myRelogin();
			}
		});
		builder.show();
		
	}
	
	//获取短信校验码
	private void myGetsms() {
		
		String mobile=editMobile.getText().toString();
		if(mobile.equals("")){
			ToastUtil.makeText(this, "请输入有效的移动电话号码！", Toast.LENGTH_SHORT).show();
			editMobile.requestFocus();
			return;
		}
		if(!ToolUtil.isMobile(mobile)){
			ToastUtil.makeText(this, "不是一个有效的移动电话号码，请重新输入！", Toast.LENGTH_SHORT).show();
			editMobile.requestFocus();
			return;
		}	
		JSONObject jn=new JSONObject();
		try {
		   jn.put("mobile",mobile);
		   
		} catch (JSONException e) {
		   return;
		}  
		String postData = String.valueOf(jn);
		Log.d("参数",postData);
		String httpUrl=userInfo.getApiurl()+"super/regsms1.do"; 

		// 60000 ms in total with a tick every 1000 ms, so resending is locked for 60 seconds.
		time=new TimeCount(60000, 1000);		
		Handler access_handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 291) {
				// The progress is dismissed first, for every reply.
				CustomProgressDialog.dismissprogress();
				String strResult = msg.obj.toString();   //返回结果
				Log.d("返回aaa",strResult);
				try {
					JSONObject jsonResult=new JSONObject(strResult);
					int code=jsonResult.getInt("code");
					// Zero shows the server's msg, a negative code sets the message and calls
					// myRelogin, and a positive code unlocks the reset form.
					if(code == 0){
						ToastUtil.makeText(AppResetpwdActivity.this,jsonResult.getString("msg"), Toast.LENGTH_SHORT).show();
					}
					else if(code<0){
						setMsg(jsonResult.getString("msg"));
						myRelogin();
					}else{
						// The "data" field is read as a string and parsed again as its own JSON
						// object.
						JSONObject jsonData=new JSONObject(jsonResult.getString("data"));
						accid=jsonData.getLong("accid");
						editAccname.setText(jsonData.getString("accname"));
						myLayout.setVisibility(View.VISIBLE);
						editSmscode.setEnabled(true);
						// The countdown starts only after a successful request, so a failed
						// request leaves resending available.
						time.start();
					}
				} catch (JSONException e) {
					ToastUtil.makeText(AppResetpwdActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
		}
	};
	
	CustomProgressDialog.showprogress(this, "", false);
	Thread thread = new Thread(new AccessNetwork("POST",httpUrl,postData,access_handler));
	thread.start(); 			
	}	
	//重发校验码倒计时
    class TimeCount extends CountDownTimer { 
     public TimeCount(long millisInFuture, long countDownInterval) { 
         super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔 
     } 
     @Override 
     public void onFinish() {//计时完毕时触发 
    	 textSendsms.setText("重新获取验证码"); 
    	 textSendsms.setClickable(true); 
     } 
     @Override 
     public void onTick(long millisUntilFinished){//计时过程显示 
    	 textSendsms.setClickable(false); 
    	 // Integer division shows whole seconds, so 59500 ms left displays as (59).
    	 textSendsms.setText("("+millisUntilFinished / 1000+") 秒后可重新发送"); 
     } 
	 }	
}
