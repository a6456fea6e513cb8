/*
 * Supplies the common screen setup for activities. myInit replaces the action bar with a custom
 * layout, takes UserInfo from the Application object, and routes the back button and the optional
 * right button to the overridable hooks myReturn and myRightButtonClick. It also keeps the last
 * server message, which myRelogin shows in a dialog before opening the login screen on a cleared
 * task. isFastClick provides a click debounce shared by the whole process.
 */
package com.evmedex.evydress;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evmedex.tools.CustomProgressDialog;
import com.evmedex.tools.ToastUtil;
import com.evmedex.tools.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends AppCompatActivity {

    /**
     * Debounce window in milliseconds, used by isFastClick.
     */
    public static final int DELAY = 500;    // 500ms 有效使用间隔

    /**
     * Static, so one timestamp is shared by every screen that calls isFastClick.
     */
    private static long lastClickTime = 0;  // 上次点击时间

    private String msg;

    public ActionBar actionBar;            //导航条
    public TextView textTitle;
    public ImageButton buttonBack,buttonRight;

    public List<String> keys = new ArrayList<>();

    /**
     * Set in myInit from the Application object; it is null until myInit runs.
     */
    public UserInfo userInfo;

    public UserInfo getUserInfo() {
        return this.userInfo;
    }

    protected void myInit(){
        myInit(false);
    }
    protected void myInit(Boolean boolWithRight){
        //阻止键盘窗口自启动
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        if (Build.VERSION.SDK_INT >= 21) {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null)
                actionBar.setElevation(0f);
        }

        // Assigned before the action-bar check, so it is set even when the activity has no action
        // bar. The cast requires the app's Application class to be UserInfo.
        this.userInfo = (UserInfo)this.getApplication();
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View actionbarView = LayoutInflater.from(this).inflate(R.layout.actionbar_layout, null);
        this.actionBar = getSupportActionBar();
        // Without an action bar the method returns here, and textTitle and both buttons stay
        // unset.
        if (this.actionBar == null)
            return;
        this.actionBar.setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        this.actionBar.setDisplayShowCustomEnabled(true);
        this.actionBar.setDisplayShowHomeEnabled(false);
        this.actionBar.setDisplayShowTitleEnabled(false);
        this.actionBar.setCustomView(actionbarView, layoutParams);
        this.textTitle = (TextView) actionbarView.findViewById(R.id.bar_title);

        this.buttonBack = (ImageButton) actionbarView.findViewById(R.id.left_btn);
        this.buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myReturn();
            }
        });

        // buttonRight is looked up only when requested; after myInit() it stays null.
        if (boolWithRight) {
            this.buttonRight= (ImageButton) actionbarView.findViewById(R.id.right_btn);
            this.buttonRight.setVisibility(View.VISIBLE);
            this.buttonRight.setBackgroundResource(R.drawable.go_save_32dp);
            this.buttonRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myRightButtonClick();
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ToastUtil.reset();
    }

    protected void myReturn(){
    }

    protected void myRightButtonClick(){
    }

    public String getMsg() {
        return this.msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Both variants need setMsg called first, because the dialog text is getMsg(). This variant
     * builds the dialog on the given context but still starts the login screen from this activity.
     */
    public void myRelogin(Context mycontext){
        //重新登录
        CustomProgressDialog.dismissprogress();

        AlertDialog.Builder dialog = new AlertDialog.Builder(mycontext);
        dialog.setIcon(R.drawable.dialog_error);
        dialog.setTitle("提示信息");
        dialog.setMessage(getMsg());
        dialog.setPositiveButton("确定",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent mainIntent = new Intent(BaseActivity.this, AppLoginActivity.class);
                // NEW_TASK together with CLEAR_TASK clears the existing task, so the current
                // screens leave the back stack and the login screen becomes the only one.
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                BaseActivity.this.startActivity(mainIntent);
            }
        });
        dialog.show();
    }

    public void myRelogin(){
        //重新登录
        CustomProgressDialog.dismissprogress();

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setIcon(R.drawable.dialog_error);
        dialog.setTitle("提示信息");
        dialog.setMessage(getMsg());
        dialog.setPositiveButton("确定",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent mainIntent = new Intent(BaseActivity.this, AppLoginActivity.class);
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                BaseActivity.this.startActivity(mainIntent);
            }
        });
        dialog.show();
    }

    /**
     * Returns false and records the time when more than DELAY ms have passed since the last
     * accepted click; otherwise it returns true without updating the time. For example, taps at
     * 1000, 1300 and 1600 ms give false, true, false, since 1600 − 1000 = 600 > 500.
     */
    public static boolean isFastClick() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - BaseActivity.lastClickTime > BaseActivity.DELAY) {
            BaseActivity.lastClickTime = currentTime;
            return false;
        }
        return true;
    }
}
