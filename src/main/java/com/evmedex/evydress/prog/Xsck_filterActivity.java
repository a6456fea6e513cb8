/*
 * A filter form for the outbound note list. Its fields are prefilled from the criteria held on
 * XsckActivity.instance. Customer, warehouse and goods are chosen through help screens opened with
 * startActivityForResult, and dates through two CustomDatePicker dialogs. The right title-bar
 * button writes every field back to XsckActivity.instance, calls its myFind and closes the form,
 * while the plain return closes without saving. Both the prefill and the save need
 * XsckActivity.instance to be alive.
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
import com.evmedex.evydress.help.WareHelpActivity;
import com.evmedex.tools.DateUtil;
import com.evmedex.tools.EditChangedListener;
import com.leon.lib.settingview.LSettingItem;

public class Xsck_filterActivity extends BaseActivity {

    private LSettingItem itemMindate;
    private LSettingItem itemMaxdate;
    //日期控件
    private CustomDatePicker datePickerMindate;
    private CustomDatePicker datePickerMaxdate;
    private TextView textMindate;
    private TextView textMaxdate;
    private TextView textCustname;
    private TextView textHousename;
    private EditText editWareno;
    private EditText editNoteno;
    private EditText editHandno;
    private EditText editRemark;
    private LSettingItem itemCustname;
    private LSettingItem itemHousename;
    private LSettingItem itemWareno;
    private RadioGroup radiogroup;
    private RadioButton radioStatetag0;
    private RadioButton radioStatetag1;
    private RadioButton radioStatetag2;
    /**
     * houseid and custid are the ids behind the shown names; they start from the list screen's
     * values and change only when a help screen returns.
     */
    private Long houseid;//仓库
    private Long custid;//客户


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xsck_filter);
        myInit(true);
        textTitle.setText(getResources().getString(R.string.filter_title));
        // The right button gets a search icon; pressing it runs myRightButtonClick.
        buttonRight.setBackgroundResource(R.drawable.go_find_32dp);
        initView();
    }

    //初始化控件
    private void initView() {
        ScrollView scrollView = (ScrollView) findViewById(R.id.sc_view);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setHorizontalScrollBarEnabled(false);
        textMindate = (TextView) findViewById(R.id.text_mindate);
        textMaxdate = (TextView) findViewById(R.id.text_maxdate);
        textCustname = (TextView) findViewById(R.id.text_custname);

        textHousename = (TextView) findViewById(R.id.text_housename);
        editWareno = findViewById(R.id.edit_wareno);//商品
        editWareno.addTextChangedListener(new EditChangedListener(editWareno));//使清除按钮生效
        editNoteno = findViewById(R.id.edit_noteno);//单号
        editNoteno.addTextChangedListener(new EditChangedListener(editNoteno));//使清除按钮生效
        editHandno = findViewById(R.id.edit_handno);
        editHandno.addTextChangedListener(new EditChangedListener(editHandno));//使清除按钮生效

        editRemark = findViewById(R.id.edit_remark);//备注
        radiogroup = (RadioGroup) findViewById(R.id.radiogrp_statetag);
        radioStatetag0 = (RadioButton) findViewById(R.id.radio_statetag0);
        radioStatetag1 = (RadioButton) findViewById(R.id.radio_statetag1);
        radioStatetag2 = (RadioButton) findViewById(R.id.radio_statetag2);

        // The checked radio mirrors iStatetag; any value other than 0, 1 or 2 leaves the buttons
        // as the layout set them.
        switch (XsckActivity.instance.iStatetag) {//单据状态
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
                // Each picker opens at the date currently shown in its text field.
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

        //初始化日期控件
        initDatePicker();
        //初始化查询页面信息
        houseid = XsckActivity.instance.lHouseid;
        textHousename.setText(XsckActivity.instance.sHousename);
        custid = XsckActivity.instance.lCustid;
        textCustname.setText(XsckActivity.instance.sCustname);
        textHousename.setText(XsckActivity.instance.sHousename);
        textMindate.setText(XsckActivity.instance.sMindate);
        textMaxdate.setText(XsckActivity.instance.sMaxdate);
        editWareno.setText(XsckActivity.instance.sWareno);
        editNoteno.setText(XsckActivity.instance.sNoteno);
        editHandno.setText(XsckActivity.instance.sHandno);
        editRemark.setText(XsckActivity.instance.sRemark);

        itemCustname = (LSettingItem) findViewById(R.id.item_custname);
        itemCustname.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                // 跳转到客户帮助窗口
                Intent intent = new Intent();
                // Request code 107 is what onActivityResult uses to read the chosen customer's
                // name and id.
                intent.setClass(Xsck_filterActivity.this, CustHelpActivity.class);
                startActivityForResult(intent, 107);
            }
        });

        itemHousename = (LSettingItem) findViewById(R.id.item_housename);
        itemHousename.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                // 跳转到仓库帮助窗口
                Intent intent = new Intent();
                intent.setClass(Xsck_filterActivity.this, HouseHelpActivity.class);
                // Request code 102 routes the warehouse name and id back to onActivityResult.
                startActivityForResult(intent, 102);
            }
        });

        itemWareno = (LSettingItem) findViewById(R.id.item_wareno);
        itemWareno.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                //跳到商品查询界面
                Intent intent = new Intent();
                intent.setClass(Xsck_filterActivity.this, WareHelpActivity.class);
                // sFindbox is cleared before opening, so the goods help screen starts with an
                // empty search.
                WareHelpActivity.sFindbox = "";
                startActivityForResult(intent, 110);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //使用中断处理，当用户点击返回按钮时直接退出
        if (resultCode <= 0) {//大于0说明是帮助窗口传回的数据

            return;
        }

        switch (requestCode) {
            case 102://仓库
                //返回仓库名称
                textHousename.setText(data.getStringExtra("housename"));
                //返回仓库id
                houseid = data.getLongExtra("houseid", 0);
                break;
            case 107://客户
                //返回客户名称
                textCustname.setText(data.getStringExtra("custname"));
                //返回客户id
                custid = data.getLongExtra("custid", 0);
                break;
            case 110://商品查询
                // A goods pick only fills the code text; no goods id is kept, so the filter
                // searches by that text.
                editWareno.setText(data.getStringExtra("wareno"));
                break;
        }
    }

    //返回首页
    protected void myReturn() {
        // Closing without writing anything back leaves the list screen's criteria unchanged.
        finish();
    }

    //右边按钮检索
    protected void myRightButtonClick() {

        //获取单据状态
        RadioButton rb = findViewById(radiogroup.getCheckedRadioButtonId());
        String strRestatetag = rb.getText().toString();
        // Status is chosen by the radio label: "未提交" gives 0, "已提交" gives 1 and any other label
        // gives 2, so the labels must match these strings exactly.
        if (strRestatetag.equals("未提交")) {
            XsckActivity.instance.iStatetag = 0;
        } else {
            if (strRestatetag.equals("已提交")) {
                XsckActivity.instance.iStatetag = 1;
            } else {
                XsckActivity.instance.iStatetag = 2;
            }
        }
        //把查询条件保存在首页
        XsckActivity.instance.sMindate = textMindate.getText().toString().trim();
        XsckActivity.instance.sMaxdate = textMaxdate.getText().toString().trim();
        XsckActivity.instance.sHandno = editHandno.getText().toString().trim();
        XsckActivity.instance.sWareno = editWareno.getText().toString().trim();
        XsckActivity.instance.sNoteno = editNoteno.getText().toString().trim();
        XsckActivity.instance.sRemark = editRemark.getText().toString().trim();
        XsckActivity.instance.lHouseid = houseid;
        XsckActivity.instance.sHousename = textHousename.getText().toString();
        XsckActivity.instance.lCustid = custid;
        XsckActivity.instance.sCustname = textCustname.getText().toString();
        //执行查询
        XsckActivity.instance.myFind();
        //回到首页
        myReturn();

    }

    //初始化日期控件
    private void initDatePicker() {
        // Both pickers allow dates from 1900-01-01 to 2099-12-31.
        long beginTimestamp = DateUtil.str2Long("1900-01-01", false);
        long endTimestamp = DateUtil.str2Long("2099-12-31", false);
        //日期起
        datePickerMindate = new CustomDatePicker(this, new CustomDatePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
                // The chosen timestamp is formatted with the same false flag used to parse the
                // range bounds, so the text round-trips through DateUtil consistently.
                textMindate.setText(DateUtil.long2Str(timestamp, false));
            }
        }, beginTimestamp, endTimestamp);
        // 不允许点击屏幕或物理返回键关闭
        datePickerMindate.setCancelable(false);
        // 不显示时和分
        datePickerMindate.setCanShowPreciseTime(false);
        // 不允许循环滚动
        datePickerMindate.setScrollLoop(false);
        // 不允许滚动动画
        datePickerMindate.setCanShowAnim(false);
        //日期止
        datePickerMaxdate = new CustomDatePicker(this, new CustomDatePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
                // Only the to-date text changes; the two dates are not checked against each other,
                // so a from-date later than the to-date is passed on as entered.
                textMaxdate.setText(DateUtil.long2Str(timestamp, false));
            }
        }, beginTimestamp, endTimestamp);
        // 不允许点击屏幕或物理返回键关闭
        datePickerMaxdate.setCancelable(false);
        // 不显示时和分
        datePickerMaxdate.setCanShowPreciseTime(false);
        // 不允许循环滚动
        datePickerMaxdate.setScrollLoop(false);
        // 不允许滚动动画
        datePickerMaxdate.setCanShowAnim(false);

    }

}
