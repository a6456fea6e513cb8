/*
 * Edits the search criteria kept on XsthActivity.instance. It copies that activity's current
 * filter fields into the form, and lets the user change the state, dates, customer, house and ware
 * number through date pickers and help screens. The right button writes every field back and calls
 * XsthActivity.instance.myFind before closing. Help screens report back through onActivityResult
 * by request code: 107 for customer, 102 for house, 110 for ware. XsthActivity.instance must exist
 * before this screen opens, because initView reads it at once.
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

public class Xsth_filterActivity extends BaseActivity {

    private LSettingItem itemCustname;

    //菜单类
    private LSettingItem itemWareno;

    private RadioGroup radiogroup;
    private RadioButton radioStatetag0;
    private RadioButton radioStatetag1;
    private RadioButton radioStatetag2;
    private EditText editWareno;
    private EditText editNoteno;
    private EditText editRemark;
    private EditText editHandno;
    private TextView textMindate;
    private TextView textMaxdate;
    private CustomDatePicker datePickerMindate;
    private CustomDatePicker datePickerMaxdate;
    private LSettingItem itemMindate;
    private LSettingItem itemMaxdate;
    private TextView textCustname;
    /**
     * Customer id, starting from XsthActivity's lCustid and replaced by the customer help result.
     * It is written back only when the filter is applied.
     */
    private Long custid;
    private TextView textHousename;
    private LSettingItem itemHousename;
    /**
     * House id, seeded from lHouseid and replaced by the house help result. Like custid, it is
     * stored only by myRightButtonClick.
     */
    private Long houseid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xsck_filter);
        myInit(true);
        textTitle.setText(getResources().getString(R.string.filter_title));
        // The right button gets a find icon; tapping it runs myRightButtonClick, which applies the
        // filter.
        buttonRight.setBackgroundResource(R.drawable.go_find_32dp);
        initView();
    }

    @Override
    protected void myReturn() {
        // Closing this way writes nothing back, so edits made here are dropped unless the right
        // button was used.
        finish();
    }

    private void initView() {

        ScrollView view = (ScrollView) findViewById(R.id.sc_view);
        view.setVerticalScrollBarEnabled(false);
        view.setHorizontalScrollBarEnabled(false);

        textMindate = (TextView) findViewById(R.id.text_mindate);
        textMaxdate = (TextView) findViewById(R.id.text_maxdate);
        textCustname = (TextView) findViewById(R.id.text_custname);
        textHousename = (TextView) findViewById(R.id.text_housename);

        editWareno = (EditText) findViewById(R.id.edit_wareno);
        editWareno.addTextChangedListener(new EditChangedListener(editWareno));
        editNoteno = (EditText) findViewById(R.id.edit_noteno);
        editNoteno.addTextChangedListener(new EditChangedListener(editNoteno));
        editHandno = (EditText) findViewById(R.id.edit_handno);
        editHandno.addTextChangedListener(new EditChangedListener(editHandno));
        editRemark = (EditText) findViewById(R.id.edit_remark);

        radiogroup = (RadioGroup) findViewById(R.id.radiogrp_statetag);
        radioStatetag0 = (RadioButton) findViewById(R.id.radio_statetag0);
        radioStatetag1 = (RadioButton) findViewById(R.id.radio_statetag1);
        radioStatetag2 = (RadioButton) findViewById(R.id.radio_statetag2);

        // Restores the state radio from iStatetag 0, 1 or 2; any other value leaves the layout's
        // own default check.
        switch (XsthActivity.instance.iStatetag) {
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
            default:
                break;
        }

        /**
         * 开始日期选择
         */
        itemMindate = (LSettingItem) findViewById(R.id.item_mindate);
        itemMindate.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean checkState) {
                // The picker receives the date text currently shown, and its callback in
                // initDatePicker writes the choice back to the same TextView.
                datePickerMindate.show(textMindate.getText().toString());
            }
        });
        /**
         * 结束日期选择
         */
        itemMaxdate = (LSettingItem) findViewById(R.id.item_maxdate);
        itemMaxdate.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean checkState) {
                datePickerMaxdate.show(textMaxdate.getText().toString());
            }
        });

        // The pickers are built here, after the click listeners are attached but before the screen
        // can take a tap, so the listeners never see them unset.
        initDatePicker();
        houseid = XsthActivity.instance.lHouseid;
        textHousename.setText(XsthActivity.instance.sHousename);
        custid = XsthActivity.instance.lCustid;
        textCustname.setText(XsthActivity.instance.sCustname);

        textHousename.setText(XsthActivity.instance.sHousename);
        textMindate.setText(XsthActivity.instance.sMindate);
        textMaxdate.setText(XsthActivity.instance.sMaxdate);
        editWareno.setText(XsthActivity.instance.sWareno);
        editNoteno.setText(XsthActivity.instance.sNoteno);
        editHandno.setText(XsthActivity.instance.sHandno);
        editRemark.setText(XsthActivity.instance.sRemark);

        //选择往来客户
        itemCustname = (LSettingItem) findViewById(R.id.item_custname);
        itemCustname.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean checkState) {
                Intent intent = new Intent();
                intent.setClass(Xsth_filterActivity.this, CustHelpActivity.class);
                startActivityForResult(intent, 107);
            }
        });
        //选择管辖公司
        itemHousename = (LSettingItem) findViewById(R.id.item_housename);
        itemHousename.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean checkState) {
                Intent intent = new Intent();
                intent.setClass(Xsth_filterActivity.this, HouseHelpActivity.class);
                startActivityForResult(intent, 102);
            }
        });
        //货号帮助
        itemWareno = (LSettingItem) findViewById(R.id.item_wareno);
        itemWareno.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean checkState) {
                Intent intent = new Intent();
                intent.setClass(Xsth_filterActivity.this, WareHelpActivity.class);
                // The ware help's static search box is reset before it opens.
                WareHelpActivity.sFindbox = "";
                startActivityForResult(intent, 110);
            }
        });
    }

    /**
     * 返回帮助选择结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_CANCELED is 0 and RESULT_OK is -1, so this check lets through only positive
        // result codes sent by the help screens.
        if (resultCode <= 0)
            return;
        //根据请求码不同进行不同操作（即请求码确定是由哪个Activity返回)
        switch (requestCode) {
            //查询条件中的买主
            case 107:
                textCustname.setText(data.getStringExtra("custname"));
                // A missing custid extra yields 0, which then replaces the earlier id.
                custid = data.getLongExtra("custid", 0);
                break;
            //查询条件中的管辖公司
            case 102:
                textHousename.setText(data.getStringExtra("housename"));
                houseid = data.getLongExtra("houseid", 0);
                break;
            //查询条件中的货号
            case 110:
                // The ware help fills only the text field; the user can still edit it before
                // applying.
                editWareno.setText(data.getStringExtra("wareno"));
                break;
        }
    }

    @Override
    protected void myRightButtonClick() {
        String sState = "";
        // The state comes from the checked button's label. 未提交 gives 0, 已提交 gives 1, and any other
        // label gives 2, matching the switch in initView.
        int checkedRadioButtonId = radiogroup.getCheckedRadioButtonId();//得到RadioGroup的ID
        //通过RadioGroup的ID，得到被选中的RadioButton:
        RadioButton selectedRadioButton = (RadioButton) findViewById(checkedRadioButtonId);
        //获取RadioButton上显示的文字:
        sState = selectedRadioButton.getText().toString();
        if (sState.equals("未提交")) {
            XsthActivity.instance.iStatetag = 0;
        } else if (sState.equals("已提交")) {
            XsthActivity.instance.iStatetag = 1;
        } else {
            XsthActivity.instance.iStatetag = 2;
        }
        // Text fields are trimmed before they are stored. The house and customer names are copied
        // untrimmed next to their ids.
        XsthActivity.instance.sMindate = textMindate.getText().toString().trim();
        XsthActivity.instance.sMaxdate = textMaxdate.getText().toString().trim();
        XsthActivity.instance.sHandno = editHandno.getText().toString().trim();
        XsthActivity.instance.sWareno = editWareno.getText().toString().trim();
        XsthActivity.instance.sNoteno = editNoteno.getText().toString().trim();
        XsthActivity.instance.sRemark = editRemark.getText().toString().trim();
        XsthActivity.instance.lHouseid = houseid;
        XsthActivity.instance.sHousename = textHousename.getText().toString();
        XsthActivity.instance.lCustid = custid;
        XsthActivity.instance.sCustname = textCustname.getText().toString();
        // myFind runs on XsthActivity with the new fields in place, and then this screen closes.
        XsthActivity.instance.myFind();
        myReturn();
    }


    /**
     * 日期液晶选择器初始化
     */
    private void initDatePicker() {
        // Both pickers share one fixed range, converted once by DateUtil from the two literal
        // bounds. The same false flag is passed when formatting in the callbacks.
        long beginTimestamp = DateUtil.str2Long("1900-01-01", false);
        long endTimestamp = DateUtil.str2Long("2099-12-31", false);

        // 通过时间戳初始化日期，毫秒级别
        datePickerMindate = new CustomDatePicker(this, new CustomDatePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
                // The chosen timestamp is formatted back into text. The TextView is the only place
                // the selected start date is kept, and myRightButtonClick reads it from there.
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

        // 通过时间戳初始化日期，毫秒级别
        datePickerMaxdate = new CustomDatePicker(this, new CustomDatePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
                // The end date is kept in the same way as the start date. The two dates are picked
                // independently, with no ordering enforced between them.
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
