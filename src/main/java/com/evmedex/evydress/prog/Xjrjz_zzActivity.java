/*
 * Records a transfer from the current account book to another book, with amount, note, voucher
 * number and date. The source book and its opening balance and creation date come from the live
 * Xjrjz_mxActivity.instance, while the target book and both subjects are picked in helper screens
 * whose results arrive in onActivityResult. Each picked subject's lx value decides whether the
 * user may choose its debit/credit direction or whether it is fixed. Saving checks every field in
 * turn, then posts JSON on a worker thread. A success reply adds the new row to the list screen
 * and closes this one.
 */
package com.evmedex.evydress.prog;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.evmedex.datepicker.CustomDatePicker;
import com.evmedex.evydress.BaseActivity;
import com.evmedex.evydress.R;
import com.evmedex.evydress.help.AccbookHelpActivity;
import com.evmedex.evydress.help.SubHelpActivity;
import com.evmedex.evydress.model.Bookdetail;
import com.evmedex.tools.AccessNetwork;
import com.evmedex.tools.CustomProgressDialog;
import com.evmedex.tools.DateUtil;
import com.evmedex.tools.EditChangedListener;
import com.evmedex.tools.HttpUtil;
import com.evmedex.tools.ToastUtil;
import com.evmedex.tools.ToolUtil;
import com.leon.lib.settingview.LSettingItem;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Transfer entry screen; it expects Xjrjz_mxActivity.instance and XjrjzActivity.instance to be set
 * before it is opened.
 */
public class Xjrjz_zzActivity extends BaseActivity {

    private TextView textNotedate; //记账日期
    private EditText editRemark; //备注
    private TextView textSubname; //转出科目
    private TextView textBookname1; //转入账本
    private TextView textSubname1; //转入科目
    private EditText editCurr; //转账金额
    private RadioGroup radiogrpFs;
    private RadioButton radioFs0; //借方
    private RadioButton radioFs1; //贷方
    private RadioGroup radiogrpFs1;
    private RadioButton radio1Fs0; //借方
    private RadioButton radio1Fs1; //贷方
    private EditText editYwnoteno; //凭证号
    private LSettingItem itemSubname;
    private LSettingItem itemSubname1;
    private LSettingItem itemBookname1;
    /**
     * A value of 0 means no target book is picked yet, and mySave rejects any value of 0 or less.
     */
    private Long bookid1=0L;
    /**
     * Source and target subject ids start at 0, and mySave rejects either one while it is still 0
     * or less.
     */
    private Long subid=0L;
    private Long subid1=0L;
    /**
     * Holds -1 until a direction is set, 0 for debit and 1 for credit, as written by the radio
     * listener and by onActivityResult.
     */
    private Integer fx=-1; //方向
    private Integer fx1=-1; //方向
    /**
     * Set just before SubHelpActivity is launched, because both subject pickers share request code
     * 122 and the result needs this flag to know which side it belongs to.
     */
    private Integer selbj; //0 转出科目 1 转入科目
    /**
     * The lx value returned by SubHelpActivity for each subject; 0 leaves the direction radios
     * open, and any other value locks them.
     */
    private Integer lx;
    private Integer lx1;

    private CustomDatePicker datePickerNotedate;

    private LSettingItem itemNotedate;
    /**
     * Written by mySave and read again in the response handler, so the saved row shows the same
     * split that was sent.
     */
    private Double incurr;
    private Double outcurr;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xjrjz_zz);
        //设置标题
        myInit(true);
        textTitle.setText("转账");
        // Finds all views before any listener can fire, since the listeners and onActivityResult
        // write straight into these fields.
        initView();
    }

    //返回按钮处理
    @Override
    protected void myReturn(){
        finish();
    }

    private void initView(){
        ScrollView mScrollView = (ScrollView)findViewById(R.id.sc_view);
        mScrollView.setVerticalScrollBarEnabled(false);
        mScrollView.setHorizontalScrollBarEnabled(false);

        editCurr = (EditText) findViewById(R.id.edit_curr);
        editYwnoteno = (EditText) findViewById(R.id.edit_ywnoteno);
        textNotedate = (TextView) findViewById(R.id.text_notedate);
        editYwnoteno.addTextChangedListener(new EditChangedListener(editYwnoteno));
        editRemark = (EditText) findViewById(R.id.edit_remark);
        textSubname = (TextView) findViewById(R.id.text_subname);
        textSubname1 = (TextView) findViewById(R.id.text_subname1);
        textBookname1 = (TextView) findViewById(R.id.text_bookname1);

        radioFs0 = (RadioButton) findViewById(R.id.radio_fs0);
        radioFs1 = (RadioButton) findViewById(R.id.radio_fs1);
        itemSubname = (LSettingItem) findViewById(R.id.item_subname);
        radio1Fs0 = (RadioButton) findViewById(R.id.radio1_fs0);
        radio1Fs1 = (RadioButton) findViewById(R.id.radio1_fs1);
        itemSubname1 = (LSettingItem) findViewById(R.id.item_subname1);
        itemBookname1 = (LSettingItem) findViewById(R.id.item_bookname1);
        // All four radios start unchecked, to match fx and fx1 starting at -1.
        radioFs0.setChecked(false);
        radioFs1.setChecked(false);
        radio1Fs0.setChecked(false);
        radio1Fs1.setChecked(false);

        radiogrpFs = (RadioGroup) findViewById(R.id.radiogrp_fs);
        // Keeps fx in step with a manual choice; a checked id outside the two buttons leaves fx
        // unchanged.
        radiogrpFs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup arg0, int arg1) {
                switch(arg1)
                {
                    case R.id.radio_fs0:  fx=0;break;
                    case R.id.radio_fs1: fx=1;break;
                }
            }
        });
        radiogrpFs1 = (RadioGroup) findViewById(R.id.radiogrp1_fs);
        radiogrpFs1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup arg0, int arg1) {
                switch(arg1)
                {
                    case R.id.radio1_fs0:  fx1=0;break;
                    case R.id.radio1_fs1: fx1=1;break;
                }
            }
        });

        // The picker must exist before the date item's click handler can call show on it.
        initDatePicker();
        itemNotedate = (LSettingItem) findViewById(R.id.item_notedate);

        //保存按钮
        buttonRight.setBackgroundResource(R.drawable.go_save_32dp);
        //默认值
        textNotedate.setText(DateUtil.dateToStr(new Date(),"yyyy-MM-dd HH:mm"));

        itemBookname1.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean switchState) {
                Intent intent = new Intent();
                intent.setClass(Xjrjz_zzActivity.this, AccbookHelpActivity.class);
                // Passes the current book id as "nobookid" so the helper can leave the source book
                // out; this reads a field from the list screen's static instance.
                Xjrjz_mxActivity xjrjz_mxActivity = (Xjrjz_mxActivity) Xjrjz_mxActivity.instance;
                intent.putExtra("nobookid",xjrjz_mxActivity.iBookid);
                startActivityForResult(intent, 123);
            }
        });

        itemSubname.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean switchState) {
                Intent intent = new Intent();
                // Marks the result as the source subject before SubHelpActivity returns.
                selbj=0;
                intent.setClass(Xjrjz_zzActivity.this, SubHelpActivity.class);
                intent.putExtra("opfs",1);
                startActivityForResult(intent, 122);
            }
        });

        itemSubname1.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean switchState) {
                Intent intent = new Intent();
                // Marks the result as the target subject; it uses the same request code 122 as the
                // source picker.
                selbj=1;
                intent.setClass(Xjrjz_zzActivity.this, SubHelpActivity.class);
                intent.putExtra("opfs",1);
                startActivityForResult(intent, 122);
            }
        });

        itemNotedate.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean switchState) {
                // Opens the picker at the date already shown, so the user edits from that value.
                datePickerNotedate.show(textNotedate.getText().toString());
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only positive result codes are handled, so the platform's RESULT_CANCELED (0) and
        // RESULT_OK (-1) are both ignored; helper screens must finish with a positive code.
        if (resultCode <= 0) {
            return;
        }
        switch (requestCode) {
            case 122:
                if (selbj ==0) { //选择转出科目
                    textSubname.setText(data.getStringExtra("fullname"));
                    subid = data.getLongExtra("subid",0L);
                    lx = data.getIntExtra("lx",0);
                    // For a source subject with lx 0, the source defaults to credit (fx=1) and the
                    // same subject is copied to the target side as debit (fx1=0), which satisfies
                    // the check in mySave that the directions differ.
                    if (lx == 0) {
                        radioFs0.setEnabled(true);
                        radioFs1.setEnabled(true);
                        radioFs0.setChecked(false);
                        radioFs1.setChecked(true);
                        fx = 1;
                        subid1 = subid;
                        textSubname1.setText(textSubname.getText().toString());
                        radio1Fs0.setEnabled(true);
                        radio1Fs1.setEnabled(true);
                        radio1Fs0.setChecked(true);
                        radio1Fs1.setChecked(false);
                        fx1 = 0;
                    } else  {
                        if (lx == 1) {
                            radioFs0.setChecked(true);
                            radioFs1.setChecked(false);
                            fx = 0;
                        } else {
                            radioFs0.setChecked(false);
                            radioFs1.setChecked(true);
                            fx = 1;
                        }
                        radioFs0.setEnabled(false);
                        radioFs1.setEnabled(false);

                    }
                } else {
                    textSubname1.setText(data.getStringExtra("fullname"));
                    subid1 = data.getLongExtra("subid",0L);
                    lx1 = data.getIntExtra("lx",0);
                    // For a target subject with lx 0, the target radios are cleared and fx1 is
                    // reset to -1, so mySave blocks the save until a target direction is chosen.
                    if (lx1 == 0) {
                        radio1Fs0.setEnabled(true);
                        radio1Fs1.setEnabled(true);
                        radio1Fs0.setChecked(false);
                        radio1Fs1.setChecked(false);
                        fx1 = -1;
                    } else  {
                        // Mirrors the source logic: lx1 1 gives debit and any other non-zero value
                        // gives credit, with the radios locked.
                        if (lx1 == 1) {
                            radio1Fs0.setChecked(true);
                            radio1Fs1.setChecked(false);
                            fx1 = 0;
                        } else {
                            radio1Fs0.setChecked(false);
                            radio1Fs1.setChecked(true);
                            fx1 = 1;
                        }
                        radio1Fs0.setEnabled(false);
                        radio1Fs1.setEnabled(false);

                    }
                }
                break;
            case 123:
                // The book name is kept in the view because mySave builds remark1 from this text.
                textBookname1.setText(data.getStringExtra("bookname"));
                bookid1 = data.getLongExtra("bookid",0L);
                break;

            default:
                break;
        }

    }

    private void initDatePicker () {
        // The selected time is written back as text through DateUtil.long2Str with the flag set to
        // true; the picker allows times from "1900-01-01 18:00" to "2099-12-31 23:59".
        datePickerNotedate = new CustomDatePicker(this, new CustomDatePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
                textNotedate.setText(DateUtil.long2Str(timestamp,true));
            }
        }, "1900-01-01 18:00", "2099-12-31 23:59");
        // 不允许点击屏幕或物理返回键关闭
        datePickerNotedate.setCancelable(false);
        // 显示时和分
        datePickerNotedate.setCanShowPreciseTime(true);
        // 不允许循环滚动
        datePickerNotedate.setScrollLoop(false);
        // 不显示动画
        datePickerNotedate.setCanShowAnim(false);
    }

    //保存按钮
    @Override
    protected void myRightButtonClick() {
        mySave();
    }

    //保存记录
    private void mySave(){

        // Checks run in a fixed order and stop at the first failure, each with its own toast:
        // source subject, source direction, amount, remark, target book, target subject, target
        // direction, and then different directions.
        if ( subid <=0) {
            ToastUtil.makeText(this, "请选择记账项目!", Toast.LENGTH_SHORT).show();
            return;
        }

        if (  fx <0) {
            ToastUtil.makeText(this, "请选择收支方向!", Toast.LENGTH_SHORT).show();
            return;
        }

        JSONObject obj = new JSONObject();
        String url ;
        String body;
        Double mcurr;
        String apiurl = userInfo.getApiurl();

        // An empty field, a value such as "0", or text that cannot be parsed such as "abc" all
        // leave mcurr at 0.00, which then triggers the amount prompt.
        mcurr =0.00;
        if (!ToolUtil.isNull(editCurr.getText().toString().trim())) {
            try {
                mcurr =Double.parseDouble(editCurr.getText().toString());
            } catch (NumberFormatException e) {
                mcurr = 0.00;
            }
            mcurr = ToolUtil .formatDouble(mcurr, 2); //舍入处理
            mcurr = ToolUtil .formatDouble(mcurr, 2); //显示处理
        }
        if (mcurr == 0.00){
            ToastUtil.makeText(this, "请输入金额!", Toast.LENGTH_SHORT).show();
            editCurr.requestFocus();
            return;
        } else {
            // Writes the rounded amount back into the field, so the user sees the two-decimal
            // value that is sent.
            editCurr.setText(ToolUtil .formatNumber(mcurr, 2)); //显示处理
        }
        // Only an exactly empty remark is refused; a remark made only of spaces passes.
        if (editRemark.getText().toString().equals("")){
            ToastUtil.makeText(this, "请输入备注!", Toast.LENGTH_SHORT).show();
            editRemark.requestFocus();
            return;
        }
        if ( bookid1 <=0) {
            ToastUtil.makeText(this, "请选择转入账本!", Toast.LENGTH_SHORT).show();
            return;
        }
        if ( subid1 <=0) {
            ToastUtil.makeText(this, "请选择转入记账项目!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (  fx1 <0) {
            ToastUtil.makeText(this, "请选择收支方向!", Toast.LENGTH_SHORT).show();
            return;
        }
        // The two sides must take opposite directions; for example fx=1 and fx1=0 passes, while 0
        // and 0 is refused.
        if (  fx == fx1) {
            ToastUtil.makeText(this, "收支方向不允许相同!", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            url = apiurl+"bookdetail/addzz.do";
            // The source book id, opening balance and creation date all come from the list
            // screen's static instance rather than from this form.
            obj.put("bookid",Xjrjz_mxActivity.instance.iBookid);
            obj.put("ywnoteno",editYwnoteno.getText().toString());
            obj.put("remark",editRemark.getText().toString());
            // Turns the "yyyy-MM-dd HH:mm" text into "yyyy-MM-dd HH:mm:ss" by adding zero seconds.
            obj.put("notedate",textNotedate.getText().toString()+":00");
            obj.put("subid",subid);
            obj.put("bookid1",bookid1);
            obj.put("subid1",subid1);
            // The target side's remark is the user's remark followed by 『source book name->target
            // book name』.
            obj.put("remark1",editRemark.getText().toString()+"『"+Xjrjz_mxActivity.instance.bookname+"->"+textBookname1.getText().toString()+"』");
            obj.put("balcurr",Xjrjz_mxActivity.instance.firstcurr); //期初余额
            obj.put("createdate",Xjrjz_mxActivity.instance.sCreatedate); //账户创建日期
            //收支金额
            if (radioFs0.isChecked()) {
                incurr=mcurr;
                outcurr=0.00;
                fx = 0;
            } else {
                incurr=0.00;
                outcurr=mcurr;
                fx = 1;
            }

            obj.put("incurr",incurr);
            obj.put("outcurr",outcurr);

        } catch (JSONException e) {
            // A JSON build error stops the save before any request is made or the progress dialog
            // is shown.
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }

        //sign
        String sign = HttpUtil.getSign(userInfo.getAccid(),userInfo.getUserid(),userInfo.getAccesskey(), XjrjzActivity.instance.progtitle);
        // The sign is inserted without quotes, so the text returned by HttpUtil.getSign must
        // itself be a valid JSON value.
        body = "{\"sign\":"+sign+",\"data\":"+obj+"}";

        // Created with no Looper argument on the main thread, because mySave runs from a button
        // click, so handleMessage can update views directly.
        Handler handler = new Handler() {
            @Override
            public void  handleMessage(Message msg)
            {
                // 网络传输监听
                if (msg.what == 291) {
                    // Only a message with what equal to 291 closes the progress dialog; any other
                    // message leaves it showing.
                    CustomProgressDialog.dismissprogress();
                    String data=msg.obj.toString();
                    JSONObject jsonobj;
                    int code;
                    String obj;
                    try {
                        jsonobj = new JSONObject(data);
                        code = jsonobj.getInt("code");
                        setMsg(jsonobj.getString("msg"));

                        // Code 0 shows the server's message and keeps the form open for another
                        // try, and a negative code sends the user to log in again.
                        if (code == 0) {
                            ToastUtil.makeText(Xjrjz_zzActivity.this, getMsg(), Toast.LENGTH_SHORT).show();
                        } else if (code <0) {
                            myRelogin(Xjrjz_zzActivity.this);
                        } else {
                            // A positive code carries the new record id in the "data" object; the
                            // other fields of the row are taken from this form, not from the
                            // reply.
                            obj = jsonobj.getString("data");
                            JSONObject jsonobj1 = new JSONObject(obj);
                            Bookdetail bookdetail = new Bookdetail();
                            bookdetail.setId(jsonobj1.getLong("id"));
                            bookdetail.setNotedate(textNotedate.getText().toString()+":00");
                            bookdetail.setSubname(textSubname.getText().toString());
                            bookdetail.setIncurr(incurr);
                            bookdetail.setOutcurr(outcurr);

                            bookdetail.setLastop(userInfo.getUsername());
                            bookdetail.setRemark(editRemark.getText().toString());
                            bookdetail.setCheckman("");

                            // Adds the new row to the list screen so it shows without a reload,
                            // and only then closes this screen.
                            Xjrjz_mxActivity xjrjz_mxActivity = (Xjrjz_mxActivity) Xjrjz_mxActivity.instance;
                            xjrjz_mxActivity.myAdd(bookdetail);

                            ToastUtil.makeText(Xjrjz_zzActivity.this, "增加成功!", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    } catch (JSONException e) {
                        // A malformed reply shows a network error and leaves the form open, and
                        // the dialog has already been closed above.
                        ToastUtil.makeText(Xjrjz_zzActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };

        // Not cancelable, so the user cannot interact until the handler receives the reply message
        // and closes it.
        CustomProgressDialog.showprogress(Xjrjz_zzActivity.this, "", false);
        // AccessNetwork runs the POST off the main thread and reports back through the handler.
        Thread thread = new Thread(new AccessNetwork("POST", url, body, handler));
        thread.start();
    }


}
