/*
 * Lets the user choose the enterprise account the app works with. myValid posts the typed account
 * to the findaccname endpoint. A positive code makes mySave store the server's accname and accid
 * in the "UserInfo" preferences and in userInfo, then close the screen. Code 0 clears the stored
 * account, and a negative code calls myRelogin. Links open registration and password reset, and
 * the field is prefilled from userInfo.
 */
package com.evmedex.evydress;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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
import com.evmedex.tools.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class AppQyoptionActivity extends BaseActivity{
    private EditText editAccname;
    private Button buttonValidandsave;

    private SharedPreferences sharedPreferences;

    private TextView textReg;
    private TextView textFindpwd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appqyoption);

        myInit();
        textTitle.setText(getResources().getString(R.string.qyoption_title));
        init();
    }
    private void init(){
        editAccname=(EditText)findViewById(R.id.editAccname);
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to 48 by 48
        // first; without them the icon would not show.
        Drawable drawable= getResources().getDrawable(R.drawable.accname_icon);
        drawable.setBounds(0, 0, 48, 48);
        editAccname.setCompoundDrawables(drawable, null, null, null);//只放左边
        editAccname.setCompoundDrawablePadding(30);
        editAccname.addTextChangedListener(new EditChangedListener(editAccname));
        buttonValidandsave=(Button)findViewById(R.id.buttonValidandsave);
        buttonValidandsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){ myValid(); }
        });
        textReg=(TextView)findViewById(R.id.textReg);
        textReg.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                Intent intent = new Intent(AppQyoptionActivity.this,AppNewregActivity.class);
                startActivity(intent);
            }
        });
        textFindpwd=(TextView)findViewById(R.id.textFindpwd);
        textFindpwd.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                Intent intent = new Intent(AppQyoptionActivity.this,AppResetpwdActivity.class);
                startActivity(intent);
            }
        });
        // Prefills the field with the account currently held in userInfo, so reopening the screen
        // shows the last saved choice.
        editAccname.setText(userInfo.getAccname());
    }
    @Override
    protected void myReturn(){
        finish();
    }

    private void myValid(){
        // Only emptiness is checked; no character rule is applied before the lookup.
        String accname=editAccname.getText().toString();
        if(accname.equals("")){
            ToastUtil.makeText(AppQyoptionActivity.this, "请输入企业账号！", Toast.LENGTH_SHORT).show();
            editAccname.requestFocus();
            return;
        }
        JSONObject jdata=new JSONObject();
        try {
            jdata.put("accname",editAccname.getText().toString());
        }catch (JSONException e){
            ToastUtil.makeText(AppQyoptionActivity.this, "系统错误，请重试！", Toast.LENGTH_SHORT).show();
            return;
        }
        // Disabled to stop duplicate lookups while the request runs; the handler re-enables it
        // after any 0x123 message, including a parse failure.
        buttonValidandsave.setEnabled(false);
        String data =String.valueOf(jdata);
        Log.d("参数",data);
        //连接数据服务器
        String path = userInfo.getApiurl() +"main/findaccname.do";

        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0x123) {
                    String str = msg.obj.toString();
                    try {
                        JSONObject json = new JSONObject(str);
                        int code= json.getInt("code");
                        // Every non-positive code shows the server message first. A code below 0
                        // also triggers myRelogin, while exactly 0 sets the saved accname to empty
                        // and accid to -1 in both the preferences and the application object.
                        if (code <= 0) {
                            ToastUtil.makeText(AppQyoptionActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
                            if (code<0){
                                setMsg(json.getString("msg"));
                                myRelogin();
                            }else{
                                SharedPreferences sharedPreferences = getSharedPreferences("UserInfo", MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putString("accname", "");
                                editor.putLong("accid", -1L);
                                editor.commit();
                                // This local shadows the inherited userInfo field; it is the
                                // application object cast to UserInfo.
                                UserInfo userInfo = (UserInfo) getApplication();
                                userInfo.setAccid(-1L);
                                userInfo.setAccname("");
                            }
                            // Dismissed here for every non-positive code; on the success path
                            // mySave does it.
                            CustomProgressDialog.dismissprogress();
                        }else{
                            mySave(json);
                        }

                    } catch (JSONException e) {
                        ToastUtil.makeText(AppQyoptionActivity.this,"网络连接异常，请检查！",Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                        CustomProgressDialog.dismissprogress();
                    }
                    buttonValidandsave.setEnabled(true);
                }
            }

        };
        CustomProgressDialog.showprogress(AppQyoptionActivity.this,"",false);
        new Thread(new AccessNetwork("POST", path, data, handler)).start();
    }

    /**
     * Stores the accname returned by the server rather than the typed text. data is a JSON string
     * nested in the response and is parsed separately. A parse failure is only logged, yet the
     * progress dialog is still closed and the screen still finishes.
     */
    private void mySave(JSONObject json){
        try{
            JSONObject item = new JSONObject(json.getString("data"));
            SharedPreferences sharedPreferences = getSharedPreferences("UserInfo", MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();

            String name=item.getString("accname");
            Long id = item.getLong("accid");
            editor.putString("accname", name);editor.putLong("accid", id);
            editor.commit();
            userInfo.setAccid(id); userInfo.setAccname(name);
        }catch (JSONException e){
            Log.d("error",e.getMessage());
        }
        CustomProgressDialog.dismissprogress();
        myReturn();
    }
}
