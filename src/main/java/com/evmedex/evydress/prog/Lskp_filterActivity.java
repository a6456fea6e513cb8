/*
 * A filter form for the sales-note query screen. It is filled from the fields of
 * Lskp_cxActivity.instance, lets the user change dates, store, item number, note numbers, remark,
 * member text and note state, and writes the results back into that instance. The right button
 * stores the values, runs myFind there, and closes this form. Store and item number can be picked
 * from help screens, whose results come back through onActivityResult; the dates come from two
 * date pickers.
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
import com.evmedex.evydress.help.HouseHelpActivity;
import com.evmedex.evydress.help.WareHelpActivity;
import com.evmedex.tools.DateUtil;
import com.evmedex.tools.EditChangedListener;
import com.leon.lib.settingview.LSettingItem;

/**
 * 零售开票-过滤
 */
public class Lskp_filterActivity extends BaseActivity {

    private TextView textMindate,textMaxdate,textHousename;
    private CustomDatePicker datePickerMindate,datePickerMaxdate;
    private EditText editWareno,editNoteno,editRemark,editHandno,editVipfindbox;

    private RadioButton radioStatetag0,radioStatetag1,radioStatetag2;
    private RadioGroup radiogroup;
    private LSettingItem itemMindate,itemMaxdate,itemHousename,itemWareno;

    /**
     * Store id chosen for the query; it starts from the query screen's value and is changed by the
     * store help screen.
     */
    private Long houseid,guestid;
    private int itemindex;

    /**
     * 生命周期
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lskp_filter);

        // Base setup runs before the title and right button are set.
        myInit(true);
        textTitle.setText(getResources().getString(R.string.filter_title));
        buttonRight.setBackgroundResource(R.drawable.go_find_32dp);

        //初始化
        initView();
    }

    @Override
    protected void myReturn() {
        finish();
    }


    //初始化控件
    private void initView() {
        ScrollView sc_view = (ScrollView) findViewById(R.id.sc_view);
        sc_view.setVerticalScrollBarEnabled(false);
        sc_view.setHorizontalScrollBarEnabled(false);

        //其它控件初始化
        textMindate = (TextView) findViewById(R.id.text_mindate);
        textMaxdate = (TextView) findViewById(R.id.text_maxdate);
        editVipfindbox = (EditText) findViewById(R.id.edit_vipfindbox);
        textHousename = (TextView) findViewById(R.id.text_housename);
        editWareno = (EditText) findViewById(R.id.edit_wareno);
        editWareno.addTextChangedListener(new EditChangedListener(editWareno));
        editNoteno = (EditText) findViewById(R.id.edit_noteno);
        editNoteno.addTextChangedListener(new EditChangedListener(editNoteno));
        editHandno = (EditText) findViewById(R.id.edit_handno);
        editHandno.addTextChangedListener(new EditChangedListener(editHandno));
        editRemark = (EditText) findViewById(R.id.edit_remark);

        //单据状态
        radiogroup = (RadioGroup) findViewById(R.id.radiogrp_statetag);
        radioStatetag0 = (RadioButton) findViewById(R.id.radio_statetag0);
        radioStatetag1 = (RadioButton) findViewById(R.id.radio_statetag1);
        radioStatetag2 = (RadioButton) findViewById(R.id.radio_statetag2);
        // Checks the radio button that matches the current state; a value other than 0, 1 or 2
        // leaves the layout's default checks.
        switch (Lskp_cxActivity.instance.iStatetag){
            case 0:
                radioStatetag0.setChecked(true);
                radioStatetag1.setChecked(false);
                radioStatetag2.setChecked(false);
                break;
            case 1:
                radioStatetag0.setChecked(false);
                radioStatetag1.setChecked(true);
                radioStatetag2.setChecked(false);
                break;
            case 2:
                radioStatetag0.setChecked(false);
                radioStatetag1.setChecked(false);
                radioStatetag2.setChecked(true);
                break;
        }

        //开始-结束日期
        itemMindate=(LSettingItem) findViewById(R.id.item_mindate);
        itemMindate.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                // The picker opens at the date shown in the text field.
                datePickerMindate.show(textMindate.getText().toString());
            }
        });

        itemMaxdate=(LSettingItem) findViewById(R.id.item_maxdate);
        itemMaxdate.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                datePickerMaxdate.show(textMaxdate.getText().toString());
            }
        });
        // The pickers are built before any click can happen, since the click handlers above use
        // them.
        initDatePicker();

        //初始化查询面板数据
        houseid=Lskp_cxActivity.instance.lHouseid;
        textHousename.setText(Lskp_cxActivity.instance.sHousename);
        editVipfindbox.setText(Lskp_cxActivity.instance.sVipfindbox);
        textHousename.setText(Lskp_cxActivity.instance.sHousename);
        textMindate.setText(Lskp_cxActivity.instance.sMindate);
        textMaxdate.setText(Lskp_cxActivity.instance.sMaxdate);
        editWareno.setText(Lskp_cxActivity.instance.sWareno);
        editHandno.setText(Lskp_cxActivity.instance.sHandno);
        editNoteno.setText(Lskp_cxActivity.instance.sNoteno);
        editRemark.setText(Lskp_cxActivity.instance.sRemark);

        //仓库
        itemHousename=(LSettingItem) findViewById(R.id.item_housename);
        itemHousename.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            public void click(boolean isChecked) {
                Intent intent = new Intent();
                intent.setClass(Lskp_filterActivity.this, HouseHelpActivity.class);
                // Request code 102 marks this as a store pick in onActivityResult.
                startActivityForResult(intent, 102);
            }
        });

        //货品资料
        itemWareno=(LSettingItem) findViewById(R.id.item_wareno);
        itemWareno.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            public void click(boolean isChecked) {
                Intent intent = new Intent();
                intent.setClass(Lskp_filterActivity.this, WareHelpActivity.class);
                // Clears the help screen's search text before it opens, so an old search is not
                // applied.
                WareHelpActivity.sFindbox="";  //初始化查找框
                startActivityForResult(intent, 110);
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Android's RESULT_OK is -1 and RESULT_CANCELED is 0, so both are ignored here; only a
        // positive result code applies the returned data.
        if (resultCode <= 0) return;
        switch (requestCode){
            case  102:  //仓库资料
                // Shows the store name and keeps its id; a missing id becomes 0, which means no
                // store filter.
                textHousename.setText(data.getStringExtra("housename"));
                houseid = data.getLongExtra("houseid",0);
                break;
            case 110:   //货号资料
                editWareno.setText(data.getStringExtra("wareno"));
                break;
        }
    }

    @Override
    protected void myRightButtonClick() {
        //单据状态
        RadioButton rb= (RadioButton) findViewById(radiogroup.getCheckedRadioButtonId());
        String orderidvalue=rb.getText().toString();  //单据状态
        // Maps the label to the query screen's codes: 未提交 to 0, 已提交 to 1, and any other label to
        // 2, which means all.
        if (orderidvalue.equals("未提交")) Lskp_cxActivity.instance.iStatetag = 0;
        else if (orderidvalue.equals("已提交")) Lskp_cxActivity.instance.iStatetag = 1;
        else Lskp_cxActivity.instance.iStatetag = 2;

        //赋值
        Lskp_cxActivity.instance.sMindate=textMindate.getText().toString().trim();
        Lskp_cxActivity.instance.sMaxdate=textMaxdate.getText().toString().trim();
        Lskp_cxActivity.instance.sHandno=editHandno.getText().toString().trim();
        Lskp_cxActivity.instance.sWareno=editWareno.getText().toString().trim();
        Lskp_cxActivity.instance.sNoteno=editNoteno.getText().toString().trim();
        Lskp_cxActivity.instance.sRemark=editRemark.getText().toString().trim();
        Lskp_cxActivity.instance.lHouseid=houseid;
        Lskp_cxActivity.instance.sHousename=textHousename.getText().toString();
        Lskp_cxActivity.instance.sVipfindbox=editVipfindbox.getText().toString();

        // Runs the new query on the query screen, then closes this form so that screen shows the
        // results.
        Lskp_cxActivity.instance.myFind();  //重新加载数据
        myReturn();
    }

    //开始-结束-初始化时间组件
    private void initDatePicker() {
        // Both pickers allow dates only between these two fixed bounds.
        long beginTimestamp = DateUtil.str2Long("1900-01-01", false);
        long endTimestamp = DateUtil.str2Long("2099-12-31",false);
        //开始日期
        datePickerMindate = new CustomDatePicker(this, new CustomDatePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
                // With false the picker result is written as a date only, with no time, matching
                // the query's date fields.
                textMindate.setText(DateUtil.long2Str(timestamp, false));
            }
        }, beginTimestamp, endTimestamp);
        // Dialog can't be dismissed by tapping outside; the picker shows dates only, with no time,
        // no looping wheels and no animation.
        datePickerMindate.setCancelable(false);
        datePickerMindate.setCanShowPreciseTime(false);
        datePickerMindate.setScrollLoop(false);
        datePickerMindate.setCanShowAnim(false);

        //结束日期
        datePickerMaxdate = new CustomDatePicker(this, new CustomDatePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
                textMaxdate.setText(DateUtil.long2Str(timestamp, false));
            }
        }, beginTimestamp, endTimestamp);
        datePickerMaxdate.setCancelable(false);
        datePickerMaxdate.setCanShowPreciseTime(false);
        datePickerMaxdate.setScrollLoop(false);
        datePickerMaxdate.setCanShowAnim(false);
    }

}
