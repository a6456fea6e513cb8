/*
 * Edits the filter for the transfer-out list kept in DbckActivity.instance. initView copies that
 * activity's current filter values into the form, including state tag, houses, dates, ware number,
 * note number, hand number and remark. The house and ware help screens fill fields through
 * onActivityResult. The right-hand button writes every field back, calls
 * DbckActivity.instance.myFind() and closes the screen. myReturn only finishes, so leaving any
 * other way writes nothing back.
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

/**********************
 * 调拨出库筛选
 **********************/
public class Dbck_filterActivity extends BaseActivity{

    /**
     * One picker for each date bound; both are created in initDatePicker.
     */
    private CustomDatePicker datePickerMindate,datePickerMaxdate;
    private RadioGroup radiogroup;
    private RadioButton radioStatetag0,radioStatetag1,radioStatetag2;
    private LSettingItem itemMindate,itemMaxdate,itemWareno,itemHousename,itemTohousename;
    private TextView textMindate,textMaxdate,textTohousename,textHousename;
    private EditText editWareno,editNoteno,editHandno,editRemark;
    /**
     * Ids of the source and destination houses; they start from DbckActivity's values and change
     * only through the house help screen.
     */
    private Long houseid,tohouseid;
    /**
     * 0 while picking the source house and 1 for the destination. Both pickers share request code
     * 102, so this value tells onActivityResult which field to fill.
     */
    private Integer housebj=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_dbck_filter);
        this.myInit(true);
        textTitle.setText(this.getResources().getString(R.string.filter_title));
        super.buttonRight.setBackgroundResource(R.drawable.go_find_32dp);
        initView();
    }

    @Override
    protected void myReturn() {
        finish();
    }

    private void initView() {
        ScrollView sc = (ScrollView)findViewById(R.id.sc_view);
        sc.setVerticalScrollBarEnabled(false);
        sc.setHorizontalScrollBarEnabled(false);
        textMindate = (TextView)findViewById(R.id.text_mindate);
        textMaxdate = (TextView)findViewById(R.id.text_maxdate);
        textTohousename = (TextView)findViewById(R.id.text_tohousename);
        textHousename = (TextView)findViewById(R.id.text_housename);
        editWareno = (EditText) findViewById(R.id.edit_wareno);
        editWareno.addTextChangedListener(new EditChangedListener(editWareno));
        editNoteno = (EditText) findViewById(R.id.edit_noteno);
        editNoteno.addTextChangedListener(new EditChangedListener(editNoteno));
        editHandno = (EditText) findViewById(R.id.edit_handno);
        editHandno.addTextChangedListener(new EditChangedListener(editHandno));
        editRemark = (EditText) findViewById(R.id.edit_remark);
        radiogroup = (RadioGroup) findViewById(R.id.radiogrp_statetag);
        radioStatetag0 = (RadioButton)findViewById(R.id.radio_statetag0);
        radioStatetag1 = (RadioButton)findViewById(R.id.radio_statetag1);
        radioStatetag2 = (RadioButton)findViewById(R.id.radio_statetag2);
        // Mirrors the list's state tag onto the radio buttons: 0, 1 or 2 checks the matching
        // button, and any other value leaves the layout's default.
        switch (DbckActivity.instance.iStatetag){
            case 0: radioStatetag0.setChecked(true);radioStatetag1.setChecked(false);radioStatetag2.setChecked(false);break;
            case 1: radioStatetag0.setChecked(false);radioStatetag1.setChecked(true);radioStatetag2.setChecked(false);break;
            case 2: radioStatetag0.setChecked(false);radioStatetag1.setChecked(false);radioStatetag2.setChecked(true);break;
        }

        itemMindate = (LSettingItem)findViewById(R.id.item_mindate);
        itemMindate.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean checkState) {
                // Opens the picker at the date already shown.
                datePickerMindate.show(textMindate.getText().toString());
            }
        });
        itemMaxdate = (LSettingItem)findViewById(R.id.item_maxdate);
        itemMaxdate.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean checkState) {
                datePickerMaxdate.show(textMaxdate.getText().toString());
            }
        });
        // Builds the two pickers that the click handlers above open.
        initDatePicker();
        houseid=DbckActivity.instance.lHouseid;
        textHousename.setText(DbckActivity.instance.sHousename);
        tohouseid=DbckActivity.instance.lTohouseid;
        textTohousename.setText(DbckActivity.instance.sTohousename);
        textMindate.setText(DbckActivity.instance.sMindate);
        textMaxdate.setText(DbckActivity.instance.sMaxdate);
        editWareno.setText(DbckActivity.instance.sWareno);
        editNoteno.setText(DbckActivity.instance.sNoteno);
        editHandno.setText(DbckActivity.instance.sHandno);
        editRemark.setText(DbckActivity.instance.sRemark);
        itemHousename = (LSettingItem)findViewById(R.id.item_housename);
        itemHousename.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean checkState) {
                housebj=0;
                Intent intent = new Intent();
                intent.setClass(Dbck_filterActivity.this, HouseHelpActivity.class);
                startActivityForResult(intent,102);
            }
        });
        itemTohousename = (LSettingItem)findViewById(R.id.item_tohousename);
        itemTohousename.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean checkState) {
                housebj=1;
                Intent intent = new Intent();
                intent.setClass(Dbck_filterActivity.this, HouseHelpActivity.class);
                startActivityForResult(intent,102);
            }
        });
        itemWareno = (LSettingItem)findViewById(R.id.item_wareno);
        itemWareno.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean checkState) {
                Intent intent = new Intent();
                intent.setClass(Dbck_filterActivity.this, WareHelpActivity.class);
                // Clears the help screen's static search text before it opens.
                WareHelpActivity.sFindbox="";
                startActivityForResult(intent,110);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //返回选定值
        if (resultCode <= 0)  return;
        switch (requestCode){
            case 102:
                if (housebj==0){
                    textHousename.setText(data.getStringExtra("housename"));
                    // A missing houseid extra becomes 0.
                    houseid=data.getLongExtra("houseid",0L);
                }else{
                    textTohousename.setText(data.getStringExtra("housename"));
                    tohouseid=data.getLongExtra("houseid",0L);
                }
                break;
            case 110:
                editWareno.setText(data.getStringExtra("wareno"));
                break;
        }
    }

    @Override
    protected void myRightButtonClick() {
        // Derives the state from the checked button's label: 未提交 gives 0, 已提交 gives 1, and any
        // other label gives 2.
        RadioButton rb = (RadioButton)findViewById(radiogroup.getCheckedRadioButtonId());
        String txt = rb.getText().toString();
        if (txt.equals("未提交")) {
            DbckActivity.instance.iStatetag=0;
        }else if (txt.equals("已提交")) {
            DbckActivity.instance.iStatetag=1;
        }else{
            DbckActivity.instance.iStatetag=2;
        }
        // Dates and text fields are trimmed; house names are copied as shown.
        DbckActivity.instance.sMindate=textMindate.getText().toString().trim();
        DbckActivity.instance.sMaxdate=textMaxdate.getText().toString().trim();
        DbckActivity.instance.sHandno=editHandno.getText().toString().trim();
        DbckActivity.instance.sWareno=editWareno.getText().toString().trim();
        DbckActivity.instance.sNoteno=editNoteno.getText().toString().trim();
        DbckActivity.instance.sRemark=editRemark.getText().toString().trim();
        DbckActivity.instance.lHouseid=houseid;
        DbckActivity.instance.sHousename=textHousename.getText().toString();
        DbckActivity.instance.lTohouseid=tohouseid;
        DbckActivity.instance.sTohousename=textTohousename.getText().toString();
        // Reloads the list with the new filter before this screen finishes.
        DbckActivity.instance.myFind();
        myReturn();
    }

    private void initDatePicker() {
        // Both pickers allow 1900-01-01 through 2099-12-31; the chosen millisecond timestamp is
        // turned back into text with long2Str, using the same false flag that parses these bounds.
        long beginTimestamp = DateUtil.str2Long("1900-01-01", false);
        long endTimestamp = DateUtil.str2Long("2099-12-31", false);
        // 通过时间戳初始化日期，毫秒级别
        datePickerMindate = new CustomDatePicker(this, new CustomDatePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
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

        datePickerMaxdate = new CustomDatePicker(this, new CustomDatePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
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
