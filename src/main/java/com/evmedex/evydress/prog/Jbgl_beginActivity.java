/*
 * Lets the user pick a start date and time and a cashier and enter an opening balance, then, after
 * a confirmation dialog, posts them to the server's daycheck/openclass.do endpoint. The defaults
 * are read from JbglActivity.instance.userInfo: the house name, the current user as cashier, and
 * the current time as the start. The cashier can be replaced through EmplHelpActivity with request
 * code 108. mySave validates the input, builds a body holding a sign and the data, shows a
 * progress dialog and runs AccessNetwork on a new thread, whose reply comes back to a Handler. On
 * success the returned record becomes a Daycheck, is passed to JbglActivity.instance.myAdd, and
 * the screen closes.
 */
package com.evmedex.evydress.prog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.evmedex.datepicker.CustomDatePicker;
import com.evmedex.evydress.R;
import com.evmedex.evydress.help.EmplHelpActivity;
import com.evmedex.evydress.model.Daycheck;
import com.evmedex.tools.AccessNetwork;
import com.evmedex.tools.CustomProgressDialog;
import com.evmedex.tools.DateUtil;
import com.evmedex.tools.HttpUtil;
import com.evmedex.tools.ToastUtil;
import com.evmedex.tools.ToolUtil;
import com.leon.lib.settingview.LSettingItem;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Jbgl_beginActivity extends AppCompatActivity {
    private TextView textHousename, textBegindate, textCashiername;
    private com.leon.lib.settingview.LSettingItem itemBegindate, itemCashiername;
    private EditText editCurrqc;
    private ImageButton buttonOk;
    /**
     * Zero means no cashier is chosen, and mySave refuses to send in that case. initView sets it
     * to the logged-in user's id, and a pick from EmplHelpActivity replaces it.
     */
    private Long cashierid = 0L;
    /**
     * Built by initDatePicker at the end of initView; the begin-date click listener only
     * dereferences it when the row is tapped, so the order inside initView is safe.
     */
    public CustomDatePicker datePickerBegindate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jbgl_begin);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        initView();
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations removes the closing transition, so finish returns to the
        // previous screen without animating.
        this.overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back handling rather than calling super: the screen closes and
        // JbglActivity.instance.myReturn() runs, which the success path in mySave does not do.
        finish();
        JbglActivity.instance.myReturn();
    }

    private void initView() {
        // These two rows are not pickers, so their right arrow icon is hidden; the begin-date row
        // shows its arrow explicitly.
        findViewById(R.id.item_currqc).findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
        findViewById(R.id.item_housename).findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);

        itemCashiername = (com.leon.lib.settingview.LSettingItem) findViewById(R.id.item_cashiername);
        textCashiername = (TextView) findViewById(R.id.text_cashiername);

        itemBegindate = (com.leon.lib.settingview.LSettingItem) findViewById(R.id.item_begindate);
        itemBegindate.findViewById(R.id.iv_righticon).setVisibility(View.VISIBLE);
        itemBegindate.setmOnLSettingItemClick(new com.leon.lib.settingview.LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                // Passes the currently displayed text to the picker as its starting value.
                datePickerBegindate.show(textBegindate.getText().toString());
            }
        });
        textHousename = (TextView) findViewById(R.id.text_housename);
        textBegindate = (TextView) findViewById(R.id.text_begindate);
        editCurrqc = (EditText) findViewById(R.id.edit_currqc);
        buttonOk = (ImageButton) findViewById(R.id.button_ok);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // mySave runs only from the positive button; the negative button just dismisses
                // the dialog.
                new AlertDialog.Builder(Jbgl_beginActivity.this)
                        .setIcon(R.drawable.dialog_question)
                        .setTitle("提示信息").setMessage("您是否确认开班?")
                        .setPositiveButton("是", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                mySave();
                            }
                        })
                        .setNegativeButton("否", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
            }
        });

        itemCashiername.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                Intent intent = new Intent();
                intent.setClass(Jbgl_beginActivity.this,
                        EmplHelpActivity.class);
                startActivityForResult(intent, 108);
            }
        });

        textHousename.setText(JbglActivity.instance.userInfo.getHousename());
        // The minute-precision format matches what the date picker writes back; mySave appends
        // ":00" to add seconds before sending.
        textBegindate.setText(DateUtil.dateToStr(new Date(), "yyyy-MM-dd HH:mm"));
        initDatePicker();
        cashierid = JbglActivity.instance.userInfo.getUserid();
        textCashiername.setText(JbglActivity.instance.userInfo.getUsername());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only positive result codes are accepted; a zero or negative code leaves the current
        // cashier and name unchanged.
        if (resultCode <= 0) {
            return;
        }
        if (requestCode == 108) {
            textCashiername.setText(data.getStringExtra("epname"));
            // If the epid extra is absent this becomes 0, which mySave then rejects as no cashier
            // chosen.
            cashierid = data.getLongExtra("epid", 0);
        }
    }

    private void initDatePicker() {
        // Bounds are given as minute-precision strings, and the callback formats the chosen
        // timestamp with long2Str(..., true), so the field keeps its date and time form.
        datePickerBegindate = new CustomDatePicker(this, new CustomDatePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
                String str = DateUtil.long2Str(timestamp, true);
                textBegindate.setText(str);
            }
        }, "1900-01-01 18:00", "2099-12-31 23:59");
        // The picker dialog's confirm button is routed to the picker's own onClick handler.
        datePickerBegindate.getmPickerDialog().findViewById(com.evmedex.datepicker.R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePickerBegindate.onClick(v);
            }
        });
        // Not cancelable, time columns shown, no wrap-around scrolling and no animation.
        datePickerBegindate.setCancelable(false);
        datePickerBegindate.setCanShowPreciseTime(true);
        datePickerBegindate.setScrollLoop(false);
        datePickerBegindate.setCanShowAnim(false);
    }

    private void mySave() {
        if (cashierid == 0) {
            ToastUtil.makeText(Jbgl_beginActivity.this,
                    "请选择收银员!", Toast.LENGTH_SHORT).show();
            return;
        }

        // An empty balance field counts as 0. Non-numeric text aborts the save and focuses the
        // field; for example "12.5" parses to 12.5 and is sent as that number.
        Double currqc = 0D;
        if (!editCurrqc.getText().toString().equals("")) {
            if (!ToolUtil.isNumeric(editCurrqc.getText().toString())) {
                ToastUtil.makeText(Jbgl_beginActivity.this,
                        "上班结存金额无效，请重新输入!", Toast.LENGTH_SHORT).show();
                editCurrqc.requestFocus();
                return;
            } else {
                currqc = Double.parseDouble(editCurrqc.getText().toString());
            }
        }
        // The field is rewritten with two-decimal formatting before sending, so it shows the value
        // that goes to the server.
        editCurrqc.setText(ToolUtil.formatNumber(currqc, 2));

        JSONObject info = new JSONObject();
        String courl = JbglActivity.instance.userInfo.getApiurl()
                + "daycheck/openclass.do";
        try {
            // The field holds date and minutes; appending ":00" gives a full seconds-precision
            // timestamp string.
            info.put("begindate", textBegindate.getText().toString() + ":00");
            info.put("cashierid", cashierid);
            info.put("currqc", currqc);
        } catch (JSONException e) {
            ToastUtil.makeText(Jbgl_beginActivity.this,
                    "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        //需要传入的JSon数据 begin
        String json = "{\"sign\":" + HttpUtil.getSign(JbglActivity.instance.userInfo.getAccid(), JbglActivity.instance.userInfo.getUserid(),
                JbglActivity.instance.userInfo.getAccesskey(), JbglActivity.instance.progtitle) + ",\"data\":" + info + "}";
        //需要传入的JSon数据 end

        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only messages whose what is 291 are processed, and only this branch dismisses
                // the progress dialog.
                if (msg.what == 291) {
                    CustomProgressDialog.dismissprogress();
                    String result = msg.obj.toString();
                    try {
                        JSONObject resultObj = new JSONObject(result);
                        // A code of 0 shows the server's msg and keeps the screen open. A negative
                        // code triggers a relogin. Any positive code is treated as success.
                        int rc = resultObj.getInt("code");
                        if (rc == 0) {
                            String msgStr = resultObj.getString("msg");
                            ToastUtil.makeText(Jbgl_beginActivity.this,
                                    msgStr, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (rc < 0) {
                            JbglActivity.instance.myRelogin(Jbgl_beginActivity.this);
                        } else {
                            // 正常返回
                            System.out.println(">>>>>>>>>444444:" + result);
                            // The data object and its list object are read as strings and parsed
                            // again. Each money field is likewise read as a string and converted
                            // with parseDouble.
                            JSONObject data = new JSONObject(resultObj.getString("data"));
                            JSONObject Josnobject = new JSONObject(data.getString("list"));

                            Daycheck daycheck = new Daycheck();
                            daycheck.setClassid(Josnobject.getLong("classid"));
                            daycheck.setHousename(Josnobject.getString("housename"));
                            daycheck.setBegindate(Josnobject.getString("begindate"));
                            daycheck.setEnddate(Josnobject.getString("enddate"));
                            daycheck.setLastop(Josnobject.getString("lastop"));
                            daycheck.setCashiername(Josnobject.getString("cashiername"));
                            daycheck.setCurrqc(Double.parseDouble(Josnobject.getString("currqc")));
                            daycheck.setCurrxs(Double.parseDouble(Josnobject.getString("currxs")));
                            daycheck.setCurryh(Double.parseDouble(Josnobject.getString("curryh")));
                            daycheck.setCurryk(Double.parseDouble(Josnobject.getString("curryk")));
                            daycheck.setCurrye(Double.parseDouble(Josnobject.getString("currye")));
                            daycheck.setCurrjc(Double.parseDouble(Josnobject.getString("currjc")));
                            daycheck.setCurrxj(Double.parseDouble(Josnobject.getString("currxj")));
                            daycheck.setCurrfy(Double.parseDouble(Josnobject.getString("currfy")));
                            // New records start at state 0, the same value the filter screen
                            // stores for its 未提交 choice.
                            daycheck.setStatetag(0);
                            // The record is added to JbglActivity before this screen closes.
                            JbglActivity.instance.myAdd(daycheck);
                            finish();
                        }
                    } catch (JSONException e) {
                        // Any JSON problem in the reply, such as a missing key, is reported as a
                        // network error toast.
                        ToastUtil.makeText(Jbgl_beginActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        // The progress dialog is shown before the request thread starts and is dismissed in the
        // 291 branch of the handler.
        CustomProgressDialog.showprogress(Jbgl_beginActivity.this, "", false);
        new Thread(new AccessNetwork("POST", courl, json, handler)).start();
    }
}
