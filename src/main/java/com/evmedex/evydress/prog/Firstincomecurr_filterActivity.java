/*
 * Edits the list screen's filter and runs a new query. On open it copies the current values from
 * FirstincomecurrActivity.instance into its inputs, so that screen must already exist. Dates come
 * from two pickers, and house and customer come from help screens started with request codes 102
 * and 107 and handled in onActivityResult. The right button writes every value back to instance,
 * calls its myFind and closes this screen.
 */
package com.evmedex.evydress.prog;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evmedex.datepicker.CustomDatePicker;
import com.evmedex.evydress.BaseActivity;
import com.evmedex.evydress.R;
import com.evmedex.evydress.help.CustHelpActivity;
import com.evmedex.evydress.help.HouseHelpActivity;
import com.evmedex.tools.DateUtil;
import com.evmedex.tools.EditChangedListener;
import com.leon.lib.settingview.LSettingItem;

public class Firstincomecurr_filterActivity extends BaseActivity {

    //定义输入框对象
    private CustomDatePicker datePickerMindate;
    private CustomDatePicker datePickerMaxdate;
    private TextView textMindate;
    private TextView textMaxdate;
    private TextView textCustname;
    private TextView textHousename;
    private EditText editNoteno;
    private EditText editHandno;
    private EditText editRemark;
    private LSettingItem itemMindate;
    private LSettingItem itemMaxdate;
    private LSettingItem itemHousename;
    private LSettingItem itemCustname;
    private RadioGroup radiogroup;
    private RadioButton radioStatetag0;
    private RadioButton radioStatetag1;
    private RadioButton radioStatetag2;
    /**
     * houseid and custid hold the picked ids; 0 means no filter, as on the list screen.
     */
    private Long houseid; //外键
    private Long custid; //外键

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firstincomecurr_filter);

        myInit(true);

        textTitle.setText(getResources().getString(R.string.filter_title));
        buttonRight.setBackgroundResource(R.drawable.go_find_32dp);

        initView();

    }

    @Override
    protected void myReturn() {
        this.finish();
    }

    //根据页面初始化输入框内容
    private void initView() {
        ScrollView scrollView=(ScrollView) findViewById(R.id.sc_view);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setHorizontalScrollBarEnabled(false);

        textMindate=(TextView) findViewById(R.id.text_mindate);
        textMaxdate=(TextView) findViewById(R.id.text_maxdate);

        textCustname=(TextView) findViewById(R.id.text_custname);
        textHousename=(TextView) findViewById(R.id.text_housename);

        editNoteno=(EditText) findViewById(R.id.edit_noteno);
        // Note number and hand number get an EditChangedListener; the remark field does not.
        editNoteno.addTextChangedListener(new EditChangedListener(editNoteno));

        editHandno=(EditText) findViewById(R.id.edit_handno);
        editHandno.addTextChangedListener(new EditChangedListener(editHandno));

        editRemark=(EditText) findViewById(R.id.edit_remark);

        radiogroup=(RadioGroup) findViewById(R.id.radiogrp_statetag);
        radioStatetag0=(RadioButton) findViewById(R.id.radio_statetag0);
        radioStatetag1=(RadioButton) findViewById(R.id.radio_statetag1);
        radioStatetag2=(RadioButton) findViewById(R.id.radio_statetag2);

        // 0 checks not submitted, 1 checks submitted and 2 checks all. Any other value leaves the
        // radio states as the layout set them.
        switch (FirstincomecurrActivity.instance.iStatetag) {
            case 0: //未提交
                radioStatetag0.setChecked(true);
                radioStatetag1.setChecked(false);
                radioStatetag2.setChecked(false);
                break;
            case 1:  //已提交
                radioStatetag0.setChecked(false);
                radioStatetag1.setChecked(true);
                radioStatetag2.setChecked(false);
                break;
            case 2: //全部
                radioStatetag0.setChecked(false);
                radioStatetag1.setChecked(false);
                radioStatetag2.setChecked(true);
                break;
       }

        itemMindate= (LSettingItem) findViewById(R.id.item_mindate);
        itemMindate.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                // Opens with the current text as the start value. The picker is built by
                // initDatePicker later in initView, before any tap can happen.
                datePickerMindate.show(textMindate.getText().toString());
            }
        });

        itemMaxdate= (LSettingItem) findViewById(R.id.item_maxdate);
        itemMaxdate.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                datePickerMaxdate.show(textMaxdate.getText().toString());
            }
        });

        //初始化输入日期选取框
        initDatePicker();

        //显示上一次过滤条件
        houseid=FirstincomecurrActivity.instance.lHouseid;
        textHousename.setText(FirstincomecurrActivity.instance.sHousename);
        custid=FirstincomecurrActivity.instance.lCustid;
        textCustname.setText(FirstincomecurrActivity.instance.sCustname);
        textMindate.setText(FirstincomecurrActivity.instance.sMindate);
        textMaxdate.setText(FirstincomecurrActivity.instance.sMaxdate);
        editNoteno.setText(FirstincomecurrActivity.instance.sNoteno);
        editHandno.setText(FirstincomecurrActivity.instance.sHandno);
        editRemark.setText(FirstincomecurrActivity.instance.sRemark);

        itemHousename= (LSettingItem) findViewById(R.id.item_housename);
        itemHousename.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                Intent intent = new Intent();
                intent.setClass(Firstincomecurr_filterActivity.this, HouseHelpActivity.class);
                // 102 is matched in onActivityResult to fill the house name and id.
                startActivityForResult(intent,102);
            }
        });

        itemCustname= (LSettingItem) findViewById(R.id.item_custname);
        itemCustname.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                Intent intent = new Intent();
                intent.setClass(Firstincomecurr_filterActivity.this, CustHelpActivity.class);
                // 107 is matched in onActivityResult to fill the customer name and id.
                startActivityForResult(intent,107);
            }
        });

    }

    //调用另外的Activity并返回数据
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Activity.RESULT_OK is -1 and RESULT_CANCELED is 0, so only a positive result code from a
        // help screen gets past this check.
        if (resultCode<=0) return;

        switch (requestCode){
            case 107:  //调用供应商检索窗口
                textCustname.setText(data.getStringExtra("custname"));
                // getLongExtra returns 0 when custid is absent, which the list screen treats as no
                // filter.
                custid=data.getLongExtra("custid",0);
                break;
            case 102:  //调用店铺检索窗口
                textHousename.setText(data.getStringExtra("housename"));
                houseid=data.getLongExtra("houseid",0);
                break;
        }

    }

    //返回参数到调用页面，返回后将自动查询
    @Override
    protected void myRightButtonClick() {

        //更新公共变量
        //RadioGroup和RadioButton是组合使用，RadioGroup是RadioButton的父布局
        RadioButton radiotagxx = (RadioButton)findViewById(radiogroup.getCheckedRadioButtonId());
        // The state is chosen by the checked button's label: "未提交" gives 0, "已提交" gives 1, and
        // anything else gives 2.
        String strStatetag=radiotagxx.getText().toString();
        if (strStatetag.equals("未提交")){
            FirstincomecurrActivity.instance.iStatetag=0;
        }else if (strStatetag.equals("已提交")){
            FirstincomecurrActivity.instance.iStatetag=1;
        }else{
            FirstincomecurrActivity.instance.iStatetag=2;
        }

        // Text fields are trimmed before being stored; the house and customer names are copied as
        // shown.
        FirstincomecurrActivity.instance.sMindate=textMindate.getText().toString().trim();
        FirstincomecurrActivity.instance.sMaxdate=textMaxdate.getText().toString().trim();
        FirstincomecurrActivity.instance.sHandno=editHandno.getText().toString().trim();
        FirstincomecurrActivity.instance.sNoteno=editNoteno.getText().toString().trim();
        FirstincomecurrActivity.instance.sRemark=editRemark.getText().toString().trim();

        FirstincomecurrActivity.instance.lHouseid=houseid; //外键
        FirstincomecurrActivity.instance.sHousename=textHousename.getText().toString();
        FirstincomecurrActivity.instance.lCustid=custid; //外键
        FirstincomecurrActivity.instance.sCustname=textCustname.getText().toString();

        // The list reloads from page 1 with the new filter before this screen closes.
        FirstincomecurrActivity.instance.myFind();
        myReturn();
    }

    //设置日期选取框，利用customDatePicker
    private void initDatePicker() {
        // Both pickers share a fixed range set by these two literal strings.
        long beginTimestamp = DateUtil.str2Long("1900-01-01",false);
        long endTimestamp = DateUtil.str2Long("2099-12-31",false);

        datePickerMindate = new CustomDatePicker(this, new CustomDatePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
                // The chosen timestamp is written back as text in long2Str's format, and that text
                // is what myRightButtonClick passes on.
                String now = DateUtil.long2Str(timestamp,false);
                textMindate.setText(now);
            }
        }, beginTimestamp, endTimestamp);
        datePickerMindate.setCancelable(false); //不允许点击对话框外取消
        datePickerMindate.setCanShowPreciseTime(false); //不显示时分秒
        datePickerMindate.setScrollLoop(false);//不允许循环滚动

        datePickerMaxdate = new CustomDatePicker(this, new CustomDatePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
                String now = DateUtil.long2Str(timestamp,false);
                textMaxdate.setText(now);
            }
        }, beginTimestamp, endTimestamp);
        datePickerMaxdate.setCancelable(false); //不允许点击对话框外取消
        datePickerMaxdate.setCanShowPreciseTime(false); //不显示时分秒
        datePickerMaxdate.setScrollLoop(false);//不允许循环滚动
        // Only the max-date picker turns off its animation.
        datePickerMaxdate.setCanShowAnim(false);//取消动画
    }
}
