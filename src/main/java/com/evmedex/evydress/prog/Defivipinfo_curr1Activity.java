/*
 * Records one stored-value entry for a member: either an addition with a payment method and paid
 * amount, or a spend against the balance, chosen by the fs extra. onCreate needs
 * DefivipinfoActivity.instance to exist and fills the shop, date and default payment from it. The
 * shop and payment pickers return their choices through onActivityResult. mySave checks the form,
 * posts it to guestcurr/add.do on a worker thread and handles the reply on a Handler. On success
 * it adds the entry to the list in Defivipinfo_currActivity.instance and writes the new balance
 * back to both screens.
 */
package com.evmedex.evydress.prog;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.evmedex.datepicker.CustomDatePicker;
import com.evmedex.evydress.BaseActivity;
import com.evmedex.evydress.R;
import com.evmedex.evydress.help.HouseHelpActivity;
import com.evmedex.evydress.help.PayHelpActivity;
import com.evmedex.evydress.model.Guestcurr;
import com.evmedex.tools.AccessNetwork;
import com.evmedex.tools.CustomProgressDialog;
import com.evmedex.tools.DateUtil;
import com.evmedex.tools.HttpUtil;
import com.evmedex.tools.ToastUtil;
import com.evmedex.tools.ToolUtil;
import com.evmedex.toprightmenu.TopRightMenu;
import com.leon.lib.settingview.LSettingItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 增值/消费
 */
public class Defivipinfo_curr1Activity extends BaseActivity {
    private CustomDatePicker datePickerNotedate;
    /**
     * Read from the "guestid" extra in onCreate and sent unchanged in every save.
     */
    private Long guestid = 0L;//会员id
    private Long houseid = 0L;//店铺id
    /**
     * -1 means no payment method chosen; mySave rejects a save while fs is 0 and this is still
     * negative.
     */
    private Long payid = -1L;//支付方式
    /**
     * Decides which rows are shown, which checks mySave runs and how the saved entry is filled in;
     * read once from the "fs" extra.
     */
    private Integer fs = 0;//0-增值,1-消费

    private TopRightMenu mTopRightMenu;

    private EditText editPaycurr;//付款
    private EditText editCurr;//储值金额
    private EditText editRemark;//备注
    private EditText editXsnoteno;//销售单号

    //店铺名称
    private LSettingItem itemHousename;
    private TextView textHousename;
    //付款方式
    private LSettingItem itemPayname;
    private TextView textPayname;
    //消费时间
    private LSettingItem itemNotedate;
    private TextView textNotedate;
    /**
     * Holds the date text as it was when the picker was opened, which becomes the picker's
     * starting value.
     */
    private String notedatebak;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Everything below reads DefivipinfoActivity.instance, so without it the screen closes
        // before any layout is set.
        if (DefivipinfoActivity.instance == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_defivipinfo_curr1);
        myInit(true);

        Bundle bundle = getIntent().getExtras();
        // getExtras() is used without a null check, so the caller must always pass the guestid and
        // fs extras.
        guestid = bundle.getLong("guestid");
        fs = bundle.getInt("fs");// 0-增值,1-消费

        buttonRight.setBackgroundResource(R.drawable.go_save_32dp);

        initView();

        //显示数据
        houseid =  DefivipinfoActivity.instance.userInfo.getHouseid();
        textHousename.setText(DefivipinfoActivity.instance.userInfo.getHousename());
        // Keeps the first 16 characters of the server time, down to minutes; mySave adds ":00"
        // back for the seconds.
        textNotedate.setText(DateUtil.getServerDatetime().substring(0,16));
        if (fs==0){
            textTitle.setText("增加储值");
            // An addition starts with payment id 0 shown as cash, so it passes the payment check
            // without opening the picker.
            payid = 0L;
            textPayname.setText("现金");
        }else {
            textTitle.setText("储值消费");
            // A spend has no payment row, so this fixed id is what gets sent as payid.
            payid = 9L;
        }
    }

    @Override
    protected void myReturn(){
        finish();
    }

    private void initView(){
        final ScrollView vi_sc = findViewById(R.id.sc_view);
        vi_sc.setVerticalScrollBarEnabled(false);//垂直方向阻隐藏滚动条
        vi_sc.setHorizontalScrollBarEnabled(false);//水平方向隐藏滚动条

        editPaycurr = findViewById(R.id.edit_paycurr);//付款金额
        editCurr = findViewById(R.id.edit_curr);//储值金额
        editRemark = findViewById(R.id.edit_remark);//备注
        editXsnoteno = findViewById(R.id.edit_xsnoteno);//销售单号

        //店铺名称
        textHousename = findViewById(R.id.text_housename);
        itemHousename = findViewById(R.id.item_housename);
        itemHousename.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                Intent intent = new Intent();
                intent.setClass(Defivipinfo_curr1Activity.this, HouseHelpActivity.class);
                startActivityForResult(intent, 102);
            }
        });

        itemPayname = findViewById(R.id.item_payname);
        // textPayname is only looked up for an addition; for a spend it stays null, and no other
        // code reads it when fs is 1.
        if (fs==1){
            itemPayname.setVisibility(View.GONE);
            findViewById(R.id.item_paycurr).setVisibility(View.GONE);
        }else {
            //付款方式
            textPayname = findViewById(R.id.text_payname);
            itemPayname.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
                @Override
                public void click(boolean isChecked) {
                    Intent intent = new Intent();
                    intent.setClass(Defivipinfo_curr1Activity.this, PayHelpActivity.class);
                    startActivityForResult(intent, 114);
                }
            });
        }

        initDatePicker();

        //消耗时间
        itemNotedate = findViewById(R.id.item_notedate);
        textNotedate = findViewById(R.id.text_notedate);
        itemNotedate.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                // Saves the current text so the picker opens at the date already shown rather than
                // at its default.
                notedatebak = textNotedate.getText().toString();
                datePickerNotedate.show(notedatebak);
            }
        });
    }


    private void initDatePicker() {
        // The callback writes the chosen timestamp back as text; the two strings bound the range
        // the picker allows.
        datePickerNotedate = new CustomDatePicker(this, new CustomDatePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
                textNotedate.setText(DateUtil.long2Str(timestamp,true));
            }

        }, "1900-01-01 18:00", "2099-12-31 23:59");

        //注册事件
        datePickerNotedate.getmPickerDialog().findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                datePickerNotedate.onClick(view);
            }
        });

        // The confirm button in the picker dialog is wired straight to the picker's own onClick,
        // so confirming still goes through the normal selection callback.
        datePickerNotedate.setCancelable(false);    //不允许按下其他地方关闭对话框.
        datePickerNotedate.setCanShowPreciseTime(true);  //显示时分
        datePickerNotedate.setScrollLoop(false);
        datePickerNotedate.setCanShowAnim(false);   // 不显示动画
    }

    //返回接收参数
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only positive result codes carry a choice; anything else leaves the current shop and
        // payment untouched.
        if (resultCode <= 0) return; //0-返回
        switch (requestCode) {
            case 102:
                //店铺
                textHousename.setText(data.getStringExtra("housename"));
                // A reply without a "houseid" extra gives 0, which mySave then treats as no shop
                // chosen.
                houseid = data.getLongExtra("houseid", 0);
                break;
            case 114:
                //付款方式
                textPayname.setText(data.getStringExtra("payname"));
                payid = data.getLongExtra("payid", 0);
                break;
        }
    }

    @Override
    protected void myRightButtonClick(){
        mySave();
    }

    private void mySave(){
        //判断必填选项是否已录入
        if (houseid<=0l){
            ToastUtil.makeText(this,"请选择店铺!", Toast.LENGTH_SHORT).show();
            return;
        }
        // Stays 0.0 for a spend and for an empty paid field, so the request always carries a
        // number.
        Double paycurr=0.0;
        if (fs==0){
            if (payid<0l){
                ToastUtil.makeText(this,"请选择付款方式!", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!editPaycurr.getText().toString().equals("")){
                if (!ToolUtil.isNumeric(editPaycurr.getText().toString())){
                    ToastUtil.makeText(this,"付款金额无效，请重新输入!", Toast.LENGTH_SHORT).show();
                    editPaycurr.requestFocus();
                    return;
                }else {
                    paycurr=Double.parseDouble(editPaycurr.getText().toString());
                }
            }
            // Writes the parsed value back with 2 decimals, because the success handler parses
            // this field again; an empty field becomes 0.00 here and parses cleanly later.
            editPaycurr.setText(ToolUtil.formatNumber(paycurr,2));
        }

        Double curr=0.0;
        if (!editCurr.getText().toString().equals("")){
            if (!ToolUtil.isNumeric(editCurr.getText().toString())){
                ToastUtil.makeText(this,"储值金额无效，请重新输入!", Toast.LENGTH_SHORT).show();
                editCurr.requestFocus();
                return;
            }else {
                // The amount is rounded to 2 decimals before the zero check, so an input such as
                // 0.004 rounds to 0 and is refused as missing.
                curr=ToolUtil.formatDouble(Double.parseDouble(editCurr.getText().toString()),2);
            }

        }
        if (curr==0){
            ToastUtil.makeText(this,"请输入储值金额!", Toast.LENGTH_SHORT).show();
            editCurr.requestFocus();
            return;
        }else {
            // Like the paid amount, the field is rewritten in formatted form because the reply
            // handler reads the amount from it again.
            editCurr.setText(ToolUtil.formatNumber(curr,2));
        }

        if (editRemark.getText().toString().equals("")){
            ToastUtil.makeText(this,"请输入备注!", Toast.LENGTH_SHORT).show();
            editRemark.requestFocus();
            return;
        }


        // Each field is sent as entered or chosen; ly is always sent as 0.
        JSONObject data = new JSONObject();
        String api = "guestcurr/add.do";
        String url = userInfo.getApiurl() + api;
        try {
            data.put("guestid", guestid);
            data.put("houseid", houseid);
            data.put("payid", payid);
            data.put("paycurr", paycurr);
            data.put("curr", curr);
            data.put("remark", editRemark.getText().toString());
            data.put("xsnoteno", editXsnoteno.getText().toString());
            // The date text stops at minutes, so the seconds are appended to make a full datetime.
            data.put("notedate", textNotedate.getText().toString()+":00");
            data.put("ly", 0);
            data.put("fs", fs);
        } catch (JSONException e) {
            ToastUtil.makeText(this,"系统错误，请重试!",Toast.LENGTH_SHORT).show();
            return;
        }
        // The signature is built from the account, user and access key together with the title of
        // the main screen.
        String sign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), DefivipinfoActivity.instance.progtitle);
        // The sign is put into the body without quotes and the data as its JSON text, giving
        // {"sign":<sign>,"data":{...}}.
        String token = "{\"sign\":" + sign + ",\"data\":" + data + "}";

        // Created on the UI thread, so the reply from AccessNetwork is handled where views can be
        // changed; only message code 291 is acted on.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 291:
                        CustomProgressDialog.dismissprogress();
                        String result = msg.obj.toString();
                        JSONObject jsonData;
                        try {
                            jsonData = new JSONObject(result);
                            int resultcode = jsonData.getInt("code");
                            setMsg(jsonData.getString("msg"));
                            // Code 0 only shows the server message and keeps the screen open;
                            // negative codes start a new login, and positive codes carry the saved
                            // record.
                            if (resultcode == 0) {
                                {
                                    ToastUtil.makeText(Defivipinfo_curr1Activity.this, getMsg(), Toast.LENGTH_SHORT).show();
                                }
                            } else if (resultcode < 0) {
                                myRelogin(Defivipinfo_curr1Activity.this);
                            } else {
                                // The data member arrives as a JSON string and is parsed again to
                                // read the id, notedate and totalcurr.
                                JSONObject jsonData1 = new JSONObject(jsonData.getString("data"));
                                //新增加实体
                                Guestcurr guestcurr = new Guestcurr(); //新增档案
                                guestcurr.setId(jsonData1.getLong("id"));
                                guestcurr.setNotedate(jsonData1.getString("notedate"));
                                guestcurr.setHousename(textHousename.getText().toString());
                                // The payment name and paid amount apply only to additions; a
                                // spend is stored with an empty name and 0.0 paid.
                                if (fs==0){
                                    guestcurr.setPayname(textPayname.getText().toString());
                                    guestcurr.setPaycurr(Double.parseDouble(editPaycurr.getText().toString()));
                                }else {
                                    guestcurr.setPaycurr(0.0);
                                    guestcurr.setPayname("");
                                }
                                guestcurr.setCurr(Double.parseDouble(editCurr.getText().toString()));
                                guestcurr.setRemark(editRemark.getText().toString());
                                guestcurr.setFs(fs);

                                // totalcurr is the member's balance after this entry as given by
                                // the server, not worked out on the device.
                                Double totalcurr = Double.parseDouble(jsonData1.getString("totalcurr"));

                                // Needs Defivipinfo_currActivity.instance to exist, along with the
                                // main screen row at its viewIndex, to update both lists.
                                Defivipinfo_currActivity.instance.myAdd(guestcurr); //列表增加参数项
                                //同步主界面数据
                                DefivipinfoActivity.instance.datasetList.get(DefivipinfoActivity.instance.viewIndex).setBalcurr(totalcurr);
                                Defivipinfo_currActivity.instance.textBalcurr.setText(ToolUtil.formatDecimal(totalcurr,2));

                                // The screen closes only after a positive code; a JSON failure
                                // shows a network error toast and keeps the form for another try.
                                finish();//结束当前activity
                            }
                        } catch (JSONException e) {
                            ToastUtil.makeText(Defivipinfo_curr1Activity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                        break;
                }
            }
        };

        // The dialog is not cancelable and is dismissed only when message 291 arrives.
        CustomProgressDialog.showprogress(Defivipinfo_curr1Activity.this, "", false);
        // The request runs on a new thread, and AccessNetwork reports back through the handler
        // above.
        new Thread(new AccessNetwork("POST", url, token, handler)).start();
    }

}
