/*
 * Filter form for the first-stock note list, reading and writing its state through the public
 * fields of FirsthouseActivity.instance. On open it copies that screen's current filter into the
 * inputs: date range, house, goods number, note number, hand number, remark and submit state.
 * Dates come from two pickers, and the house and goods number can be chosen from help screens.
 * Pressing the right button writes every field back, runs that screen's myFind, and closes the
 * form.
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
 * Needs FirsthouseActivity.instance to be set, because it reads and writes that screen's filter
 * fields directly.
 */
public class Firsthouse_filterActivity extends BaseActivity {
    private TextView textMindate;
    private TextView textMaxdate;
    private TextView textHousename;
    private EditText editWareno;
    private EditText editNoteno;
    private EditText editHandno;
    private EditText editRemark;
    private RadioGroup radiogroup;
    private RadioButton radioStatetag0;
    private RadioButton radioStatetag1;
    private RadioButton radioStatetag2;

    private LSettingItem itemMindate;
    private LSettingItem itemMaxdate;
    private LSettingItem itemHousename;

    /**
     * Holds the selected house ID between the help screen's reply and the write-back, since the
     * screen shows only the name.
     */
    private  Long houseid;
    private int itemindex;
    private LSettingItem itemWareno;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firsthouse_filter);
        myInit(true);
        textTitle.setText(getResources().getString(R.string.filter_title));
        buttonRight.setBackgroundResource(R.drawable.go_find_32dp); //查询键
        initView();
    }

    @Override
    protected void myReturn() {
        finish();
    }

    private void initView() {
        ScrollView m_mainscrollview=(ScrollView) findViewById(R.id.sc_view);
        m_mainscrollview.setVerticalScrollBarEnabled(false);
        m_mainscrollview.setHorizontalScrollBarEnabled(false);

        textMindate = (TextView)findViewById(R.id.text_mindate);
        textMaxdate = (TextView)findViewById(R.id.text_maxdate);
        textHousename = (TextView) findViewById(R.id.text_housename);
        editWareno = (EditText) findViewById(R.id.edit_wareno);
        // The same listener type is attached to the goods, note and hand number fields but not to
        // the remark.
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

        // Values outside 0 to 2 leave the radio buttons as the layout sets them.
        switch(FirsthouseActivity.instance.iStatetag) {
            case 0: radioStatetag0.setChecked(true);
                radioStatetag1.setChecked(false);
                radioStatetag2.setChecked(false);
                break;
            case 1: radioStatetag0.setChecked(false);
                radioStatetag1.setChecked(true);
                radioStatetag2.setChecked(false);
                break;
            case 2: radioStatetag0.setChecked(false);
                radioStatetag1.setChecked(false);
                radioStatetag2.setChecked(true);
                break;
        }

        itemMindate = (LSettingItem) findViewById(R.id.item_mindate);
        // The listener is set before initDatePicker runs, but it reads the picker only when
        // clicked, and by then the picker exists.
        itemMindate.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                // The field's current text is passed to the picker as the date to open on.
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

        // The house ID and name are taken together, so the ID stays in step with the name shown.
        houseid=FirsthouseActivity.instance.lHouseid;
        textHousename.setText(FirsthouseActivity.instance.sHousename);

        textMindate.setText(FirsthouseActivity.instance.sMindate);
        textMaxdate.setText(FirsthouseActivity.instance.sMaxdate);

        editWareno.setText(FirsthouseActivity.instance.sWareno);
        editNoteno.setText(FirsthouseActivity.instance.sNoteno);
        editHandno.setText(FirsthouseActivity.instance.sHandno);
        editRemark.setText(FirsthouseActivity.instance.sRemark);

        //帮助选择仓库
        itemHousename = (LSettingItem) findViewById(R.id.item_housename);
        itemHousename.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                Intent intent = new Intent();
                intent.setClass(Firsthouse_filterActivity.this, HouseHelpActivity.class);
                startActivityForResult(intent,102);
            }
        });

        itemWareno = (LSettingItem) findViewById(R.id.item_wareno);
        itemWareno.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                Intent intent = new Intent();
                intent.setClass(Firsthouse_filterActivity.this, WareHelpActivity.class);
                // The goods help's shared search text is cleared first, so it opens unfiltered.
                WareHelpActivity.sFindbox = "";
                startActivityForResult(intent,110);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only positive result codes are accepted: both Activity.RESULT_CANCELED (0) and RESULT_OK
        // (-1) are ignored, so the help screens must reply with a positive code for their choice
        // to apply.
        if (resultCode <=0 ) return;
        switch(requestCode)
        {
            case 102: //仓库帮助返回
                textHousename.setText(data.getStringExtra("housename"));
                // A reply without a houseid extra stores 0.
                houseid=data.getLongExtra("houseid", 0);
                break;
            case 110: //商品帮助返回
                editWareno.setText(data.getStringExtra("wareno"));
                break;
        }

    }

    @Override
    protected void myRightButtonClick() {

        // The submit state is taken from the checked button's label: "未提交" gives 0, "已提交" gives 1,
        // and any other label gives 2.
        RadioButton table = (RadioButton) findViewById(radiogroup.getCheckedRadioButtonId());
        String sValue=table.getText().toString();
        if(sValue.equals("未提交")) {
            FirsthouseActivity.instance.iStatetag = 0;
        }else if(sValue.equals("已提交")) {
            FirsthouseActivity.instance.iStatetag = 1;
        }else{
            FirsthouseActivity.instance.iStatetag = 2;
        }
        // Text fields are trimmed before they are stored; the house name is copied as shown.
        FirsthouseActivity.instance.sMindate = textMindate.getText().toString().trim();
        FirsthouseActivity.instance.sMaxdate = textMaxdate.getText().toString().trim();

        FirsthouseActivity.instance.sHandno = editHandno.getText().toString().trim();
        FirsthouseActivity.instance.sWareno = editWareno.getText().toString().trim();
        FirsthouseActivity.instance.sNoteno = editNoteno.getText().toString().trim();
        FirsthouseActivity.instance.sRemark=editRemark.getText().toString().trim();
        FirsthouseActivity.instance.lHouseid = houseid;
        FirsthouseActivity.instance.sHousename = textHousename.getText().toString();
        // The list reloads with the new filter before this screen closes.
        FirsthouseActivity.instance.myFind();

        myReturn();
    }
    private CustomDatePicker datePickerMindate;
    private CustomDatePicker datePickerMaxdate;
    private void initDatePicker() {
        // Both pickers cover 1900-01-01 to 2099-12-31 and pick dates only, without time. They
        // cannot be dismissed by tapping outside, and they neither wrap around nor animate.
        long beginTimestamp = DateUtil.str2Long("1900-01-01", false);
        long endTimestamp = DateUtil.str2Long("2099-12-31", false);
        datePickerMindate = new CustomDatePicker(this, new CustomDatePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
                // Uses the same date-only format as the range bounds, and the result is written
                // straight into the field that myRightButtonClick later reads.
                textMindate.setText(DateUtil.long2Str(timestamp, false));
            }
        }, beginTimestamp, endTimestamp);
        datePickerMindate.setCancelable(false);
        datePickerMindate.setCanShowPreciseTime(false);
        datePickerMindate.setScrollLoop(false);
        datePickerMindate.setCanShowAnim(false);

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
