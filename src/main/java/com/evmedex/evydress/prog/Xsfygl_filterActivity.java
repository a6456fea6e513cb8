/*
 * Edits the filter of the expense list screen, starting from the values currently held in
 * XsfyglActivity.instance, so that screen must exist while this one is open. Dates are picked with
 * two date pickers; house, customer and cost type are chosen in help screens whose results come
 * back through onActivityResult under their request codes. The right button copies every value
 * back into the list screen's fields, calls its myFind to reload from page 1, and closes this
 * screen.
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
import com.evmedex.evydress.help.ChargesHelpActivity;
import com.evmedex.evydress.help.CustHelpActivity;
import com.evmedex.evydress.help.HouseHelpActivity;
import com.evmedex.tools.DateUtil;
import com.evmedex.tools.EditChangedListener;
import com.leon.lib.settingview.LSettingItem;

public class Xsfygl_filterActivity extends BaseActivity {

    private TextView textMindate;     //最小日期搜索条件
    private TextView textMaxdate;     //最大日期搜索条件
    private EditText editRemark;      //备注搜索条件
    private EditText editNoteno;      //单据号搜索条件
    private EditText editHandno;      //货号搜索条件
    private TextView textHousename;   //店铺名称搜索条件
    private TextView textCgname;      //费用类别名称搜索条件
    private TextView textCustname;    //供应商名称搜索条件
    /**
     * Hold the ids picked in the help screens until the right button applies them; they start as
     * the list screen's current ids.
     */
    private Long houseid;   //门店ID搜索条件
    private Long cgid;        //费用类别ID搜索条件
    private Long custid;      //供应商ID搜索条件
    private LSettingItem itemMindate;
    private LSettingItem itemMaxdate;
    private LSettingItem itemHousename;
    private LSettingItem itemCustname;
    private LSettingItem itemCgname;
    private CustomDatePicker datePickerMindate;
    private CustomDatePicker datePickerMaxdate;
    private RadioGroup radiogroup;
    private RadioButton radioStatetag0;
    private RadioButton radioStatetag1;
    private RadioButton radioStatetag2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xsfygl_filter);
        myInit(true);  //含按钮
        textTitle.setText(getResources().getString(R.string.filter_title));
        buttonRight.setBackgroundResource(R.drawable.go_find_32dp);
        initView();
    }

    @Override
    protected void myReturn() {
        this.finish();
    }


    private void initView() {
        ScrollView mScrollView = findViewById(R.id.sc_view) ;
        mScrollView.setVerticalScrollBarEnabled(false);
        mScrollView.setHorizontalScrollBarEnabled(false);
        textMindate = (TextView) findViewById(R.id.text_mindate);
        textMaxdate = (TextView) findViewById(R.id.text_maxdate);
        textCustname = (TextView) findViewById(R.id.text_custname);
        textHousename = (TextView) findViewById(R.id.text_housename);
        textCgname = (TextView) findViewById(R.id.text_cgname);
        editNoteno = (EditText) findViewById(R.id.edit_noteno);
        editNoteno.addTextChangedListener(new EditChangedListener(editNoteno));
        editHandno = (EditText) findViewById(R.id.edit_handno);
        editHandno.addTextChangedListener(new EditChangedListener(editHandno));
        editRemark = (EditText) findViewById(R.id.edit_remark);
        //单据状态：0初始 1已提交
        radiogroup = (RadioGroup) findViewById(R.id.radiogrp_statetag);
        radioStatetag0 = (RadioButton) findViewById(R.id.radio_statetag0);
        radioStatetag1 = (RadioButton) findViewById(R.id.radio_statetag1);
        radioStatetag2 = (RadioButton) findViewById(R.id.radio_statetag2);
        // Checks the button matching the current state filter; a value outside 0 to 2 leaves the
        // buttons as the layout sets them.
        switch (XsfyglActivity.instance.iStatetag) {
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
        itemMindate = (LSettingItem) findViewById(R.id.item_mindate);
        itemMindate.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                // The picker is created later in initView, but clicks can only happen after
                // initDatePicker has run; the current text is passed as the starting date.
                datePickerMindate.show(textMindate.getText().toString());
            }
        });
        itemMaxdate = (LSettingItem) findViewById(R.id.item_maxdate);
        itemMaxdate.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                datePickerMaxdate.show(textMaxdate.getText().toString());
            }
        });
        initDatePicker();
        // Copies the list screen's current filter into the views, so reopening the filter shows
        // what is in force.
        houseid = XsfyglActivity.instance.lHouseid;
        textHousename.setText(XsfyglActivity.instance.sHousename);
        cgid = XsfyglActivity.instance.lCgid;
        textCgname.setText(XsfyglActivity.instance.sCgname);
        custid = XsfyglActivity.instance.lCustid;
        textCustname.setText(XsfyglActivity.instance.sCustname);
        textMindate.setText(XsfyglActivity.instance.sMindate);
        textMaxdate.setText(XsfyglActivity.instance.sMaxdate);
        editNoteno.setText(XsfyglActivity.instance.sNoteno);
        editHandno.setText(XsfyglActivity.instance.sHandno);
        editRemark.setText(XsfyglActivity.instance.sRemark);
        itemHousename = (LSettingItem) findViewById(R.id.item_housename);
        itemHousename.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                Intent it = new Intent();
                it.setClass(Xsfygl_filterActivity.this, HouseHelpActivity.class);
                // Request codes 102, 107 and 115 pick the matching branch in onActivityResult.
                startActivityForResult(it,102);
            }
        });
        itemCustname = (LSettingItem) findViewById(R.id.item_custname);
        itemCustname.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                Intent it = new Intent();
                it.setClass(Xsfygl_filterActivity.this, CustHelpActivity.class);
                startActivityForResult(it,107);
            }
        });
        itemCgname = (LSettingItem) findViewById(R.id.item_cgname);
        itemCgname.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                Intent it = new Intent();
                it.setClass(Xsfygl_filterActivity.this, ChargesHelpActivity.class);
                startActivityForResult(it,115);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of 0 or below are ignored, which covers both Activity.RESULT_CANCELED (0) and
        // Activity.RESULT_OK (-1); help screens must finish with a positive code for a choice to
        // be taken.
        if (resultCode <= 0) {  //返回键
            return ;
        }
        switch (requestCode) {
            case 102:  //门店编辑
                textHousename.setText(data.getStringExtra("housename"));
                // A missing id extra gives 0, which the list screen treats as no house filter.
                houseid = data.getLongExtra("houseid",0);
                break;
            case 107:  //客户编辑
                textCustname.setText(data.getStringExtra("custname"));
                custid = data.getLongExtra("custid",0);
                break;
            case 115:  //费用类编辑
                textCgname.setText(data.getStringExtra("cgname"));
                cgid = data.getLongExtra("cgid", 0);
                break;
        }
    }

    @Override
    protected void myRightButtonClick() {
        // One button must be checked, since a group with no checked button returns the id -1.
        RadioButton rb= findViewById(radiogroup.getCheckedRadioButtonId());
        // The state is chosen by the button's label text: "未提交" gives 0, "已提交" gives 1, any other
        // label gives 2, meaning no filter.
        String rbtext = rb.getText().toString();
        if (rbtext.equals("未提交"))
            XsfyglActivity.instance.iStatetag = 0;
        else if (rbtext.equals("已提交"))
            XsfyglActivity.instance.iStatetag = 1;
        else
            XsfyglActivity.instance.iStatetag = 2;
        // Typed values are trimmed before use; the names from the help screens are copied as
        // shown.
        XsfyglActivity.instance.sMindate = textMindate.getText().toString().trim();
        XsfyglActivity.instance.sMaxdate = textMaxdate.getText().toString().trim();
        XsfyglActivity.instance.sHandno = editHandno.getText().toString().trim();
        XsfyglActivity.instance.sNoteno = editNoteno.getText().toString().trim();
        XsfyglActivity.instance.sRemark = editRemark.getText().toString().trim();
        XsfyglActivity.instance.lHouseid = houseid;
        XsfyglActivity.instance.sHousename = textHousename.getText().toString();
        XsfyglActivity.instance.lCustid = custid;
        XsfyglActivity.instance.sCustname = textCustname.getText().toString();
        XsfyglActivity.instance.lCgid = cgid;
        XsfyglActivity.instance.sCgname = textCgname.getText().toString();
        // Reloads the list with the new filter before this screen closes.
        XsfyglActivity.instance.myFind();
        myReturn();
    }

    private void initDatePicker() {
        // Both pickers allow dates from 1900-01-01 to 2099-12-31.
        long beginTimestamp = DateUtil.str2Long("1900-01-01", false);
        long endTimestamp = DateUtil.str2Long("2099-12-31", false);
        // 通过时间戳初始化日期，毫秒级别
        datePickerMindate = new CustomDatePicker(this, new CustomDatePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
                // The false argument writes the date without a time of day, matching the date-only
                // picker.
                textMindate.setText(DateUtil.long2Str(timestamp, false));
            }
        }, beginTimestamp, endTimestamp);
        // 不允许点击屏幕或物理返回键关闭
        datePickerMindate.setCancelable(false);
        // Only the date is picked, and the wheels stop at their ends instead of wrapping around.
        datePickerMindate.setCanShowPreciseTime(false);
        datePickerMindate.setScrollLoop(false);
        datePickerMaxdate = new CustomDatePicker(this, new CustomDatePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
                textMaxdate.setText(DateUtil.long2Str(timestamp, false));
            }
        }, beginTimestamp, endTimestamp);
        // 不允许点击屏幕或物理返回键关闭
        datePickerMaxdate.setCancelable(false);
        datePickerMaxdate.setCanShowPreciseTime(false);
        datePickerMaxdate.setScrollLoop(false);
        // Only the max-date picker turns its animation off.
        datePickerMaxdate.setCanShowAnim(false);

    }

}
