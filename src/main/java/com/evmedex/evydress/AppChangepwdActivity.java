/*
 * Lets the user change their password from a form with old, new and repeated new password fields.
 * onCreate loads the layout and then calls init, which needs the views to exist, pre-fills and
 * locks the old password when one is passed in, and wires the button to myOk. myOk checks the
 * entries, hashes them with MD5 and posts them with a signature to employe/changepwd on a
 * background thread. The reply comes back to a Handler on the UI thread, which closes the progress
 * dialog and branches on the returned code.
 */
package com.evmedex.evydress;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evmedex.tools.AccessNetwork;
import com.evmedex.tools.CustomProgressDialog;
import com.evmedex.tools.HttpUtil;
import com.evmedex.tools.MD5Util;
import com.evmedex.tools.ToastUtil;
import com.evmedex.tools.ToolUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AppChangepwdActivity extends BaseActivity {

	private EditText editOldpassword;
	private EditText editPassword;
	private EditText editPassword1;
	private Button buttonOk;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appchangepwd);
		myInit();
		textTitle.setText(getResources().getString(R.string.changepwd_title));
		init();
	}

	private void init() {
		// getExtras() is used without a null check, so the activity must be started with an extras
		// bundle; a missing "oldpassword" key becomes an empty string.
		String oldpassword = getIntent().getExtras().getString("oldpassword");
		if (oldpassword == null)
			oldpassword = "";
		editOldpassword = (EditText) findViewById(R.id.editOldpassword);
		editOldpassword.setText(oldpassword);
		// A supplied old password is locked so it is sent unchanged; without one the field stays
		// editable and layoutMsg is hidden.
		if (!oldpassword.equals(""))
			editOldpassword.setEnabled(false);
		else {
			LinearLayout layoutMsg = (LinearLayout) findViewById(R.id.layoutMsg);
			layoutMsg.setVisibility(View.GONE);
		}
		editPassword = (EditText) findViewById(R.id.editPassword);
		editPassword1 = (EditText) findViewById(R.id.editPassword1);
		buttonOk = (Button) findViewById(R.id.buttonOk);

		buttonOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				myOk();
			}
		});

	}

	@Override
	protected void myReturn() {
		this.finish();
	}

	// 更改密码
	private void myOk() {
		// All three entries are upper-cased before checks and hashing, so "abc1" and "ABC1" count
		// as the same password.
		String oldpassword = editOldpassword.getText().toString().toUpperCase();
		// A disabled, pre-filled old password skips validation entirely.
		if (editOldpassword.isEnabled()) {

			if (oldpassword.equals("")) {
				ToastUtil.makeText(AppChangepwdActivity.this,
						"请输入原密码！", Toast.LENGTH_SHORT)
						.show();
				editOldpassword.requestFocus();
				return;
			}
			if (!ToolUtil.isAlphaAndNum(oldpassword)) {
				ToastUtil.makeText(AppChangepwdActivity.this,
						"不是一个有效的密码格式，请重新输入！", Toast.LENGTH_SHORT).show();
				editOldpassword.requestFocus();
				return;
			}
		}
		
		// Checks run in order; the first failure shows a toast, focuses its field and returns
		// before any network call.
		String password = editPassword.getText().toString().toUpperCase();
		if (password.equals("")) {
			ToastUtil.makeText(AppChangepwdActivity.this, "请输入新密码！",
					Toast.LENGTH_SHORT)
					.show();
			editPassword.requestFocus();
			return;
		}
		if (!ToolUtil.isAlphaAndNum(password)) {
			ToastUtil.makeText(AppChangepwdActivity.this,
					"不是一个有效的密码格式，请重新输入！", Toast.LENGTH_SHORT).show();
			editPassword.requestFocus();
			return;
		}
		if(password.equals("123456")){
			ToastUtil.makeText(AppChangepwdActivity.this,
					"密码不允许为123456！", Toast.LENGTH_SHORT).show();
			editPassword.requestFocus();
			return;
		}
		
		String password1 = editPassword1.getText().toString().toUpperCase();
		if (password1.equals("")) {
			ToastUtil.makeText(AppChangepwdActivity.this, "请再次输入密码！",
					Toast.LENGTH_SHORT)
					.show();
			editPassword1.requestFocus();
			return;
		}
		if (!ToolUtil.isAlphaAndNum(password1)) {
			ToastUtil.makeText(AppChangepwdActivity.this,
					"不是一个有效的密码格式，请重新输入！", Toast.LENGTH_SHORT).show();
			editPassword1.requestFocus();
			return;
		}
		
		if(password1.equals("123456")){
			ToastUtil.makeText(AppChangepwdActivity.this,
					"密码不允许为123456！", Toast.LENGTH_SHORT).show();
			editPassword1.requestFocus();
			return;
		}
		// On a mismatch, focus goes to the first new-password field.
		if (!password.equals(password1)) {
			ToastUtil.makeText(AppChangepwdActivity.this,
					"两次输入的密码不符，请重新输入！", Toast.LENGTH_SHORT).show();
			editPassword.requestFocus();
			return;
		}
		String url = userInfo.getApiurl() + "employe/changepwd";

		JSONObject jsonData = new JSONObject();
		try {
			// Each password is sent as the upper-case MD5 hex of "pwd" + password + "@2015"; for
			// example, the new password ABC1 is hashed from "pwdABC1@2015".
			jsonData.put("password", MD5Util.md5("pwd" + password
					+ "@2015").toUpperCase());
			jsonData.put("oldpassword", MD5Util.md5("pwd" + oldpassword
					+ "@2015").toUpperCase());
			jsonData.put("epid", userInfo.getUserid());

		} catch (JSONException e) {
			ToastUtil.makeText(AppChangepwdActivity.this,
					"系统错误，请重试！", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		// The body is built by string concatenation: the getSign result is inserted unquoted after
		// "sign", and jsonData's text after "data".
		String post = "{\"sign\":"
				+ HttpUtil.getSign(userInfo.getAccid(),
						userInfo.getUserid(), userInfo.getAccesskey(),
						"更改密码") + ",\"data\":"
				+ jsonData + "}";
		// The no-argument Handler binds to the current thread's Looper, which here is the UI
		// thread, so handleMessage can show toasts and finish the activity.
		Handler mHandlerT = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Only what 291 is handled; any other message is ignored and the progress dialog
				// stays open.
				case 291:
					String result = msg.obj.toString();
					try {
						JSONObject json = new JSONObject(result);
						int code = json.getInt("code");
						CustomProgressDialog.dismissprogress();
						// A code of 0 shows the server's msg and stays on the screen; a negative
						// code passes msg to setMsg and calls myRelogin; a positive code shows the
						// success toast and closes the screen.
						if (code == 0) {
							ToastUtil.makeText(AppChangepwdActivity.this,
									json.getString("msg"),
									Toast.LENGTH_SHORT).show();
						}
						else if (code < 0) {
							setMsg(json.getString("msg"));
							myRelogin();
						} else {
							ToastUtil.makeText(
									AppChangepwdActivity.this,
									"密码更改成功！",Toast.LENGTH_SHORT)
									.show();
							myReturn();

						}
					} catch (JSONException e) {
						// A reply that is not JSON, or has no integer "code", still closes the
						// dialog before the error toast.
						CustomProgressDialog.dismissprogress();
						ToastUtil.makeText(AppChangepwdActivity.this,
								"网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
					break;
				}
			}
		};
		// The dialog is shown before the thread starts and is closed only inside the handler.
		CustomProgressDialog.showprogress(AppChangepwdActivity.this, "", false);

		new Thread(new AccessNetwork("POST", url, post, mHandlerT)).start();
	}
}
