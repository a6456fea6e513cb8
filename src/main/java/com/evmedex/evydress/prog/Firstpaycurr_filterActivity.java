/*
 * Edits the list screen's query through FirstpaycurrActivity.instance, so that screen must exist
 * before this one opens. initView copies its current filter values into the widgets, and the date
 * pickers and the house and provider pickers change only local copies. The right button writes
 * every value back, calls myFind to reload the list, and closes; the back button closes without
 * writing anything.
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
import com.evmedex.evydress.help.ProvHelpActivity;
import com.evmedex.tools.DateUtil;
import com.evmedex.tools.EditChangedListener;
import com.leon.lib.settingview.LSettingItem;

public class Firstpaycurr_filterActivity extends BaseActivity {
    private CustomDatePicker datePickerMindate,datePickerMaxdate;

    private TextView textMindate,textMaxdate,textProvname,textHousename;
    private EditText editNoteno,editHandno,editRemark;
    private RadioGroup radiogroup;
    private RadioButton radioStatetag0,radioStatetag1,radioStatetag2;

    private LSettingItem itemMindate,itemMaxdate,itemProvname,itemHousename;

    /**
     * Local copies of the chosen ids; they reach the list screen only when the right button is
     * pressed.
     */
    private Long houseid,provid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firstpaycurr_filter);
        myInit(true);

        textTitle.setText(getResources().getString(R.string.filter_title));
        buttonRight.setBackgroundResource(R.drawable.go_find_32dp);

        initView();
    }

    @Override
    protected void myReturn() {
        finish();
    }

    private void initView() {
        ScrollView sc_view = (ScrollView) findViewById(R.id.sc_view);
        sc_view.setVerticalScrollBarEnabled(false);
        sc_view.setHorizontalScrollBarEnabled(false);

        textMindate = (TextView) findViewById(R.id.text_mindate);
        textMaxdate = (TextView) findViewById(R.id.text_maxdate);
        textProvname = (TextView) findViewById(R.id.text_provname);
        textHousename = (TextView) findViewById(R.id.text_housename);
        editNoteno = (EditText) findViewById(R.id.edit_noteno);
        editNoteno.addTextChangedListener(new EditChangedListener(editNoteno));
        editHandno = (EditText) findViewById(R.id.edit_handno);
        editHandno.addTextChangedListener(new EditChangedListener(editHandno));
        editRemark = (EditText) findViewById(R.id.edit_remark);
        radiogroup = (RadioGroup) findViewById(R.id.radiogrp_statetag);
        radioStatetag0 = (RadioButton)findViewById(R.id.radio_statetag0);
        radioStatetag1 = (RadioButton)findViewById(R.id.radio_statetag1);
        radioStatetag2 = (RadioButton)findViewById(R.id.radio_statetag2);
        // Checks the radio button matching the current state filter; values outside 0 to 2 leave
        // the buttons as the layout set them.
        switch (FirstpaycurrActivity.instance.iStatetag) {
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

        itemMindate = findViewById(R.id.item_mindate);
        itemMindate.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                // The picker opens at the date currently shown.
                datePickerMindate.show(textMindate.getText().toString());
            }
        });

        itemMaxdate = findViewById(R.id.item_maxdate);
        itemMaxdate.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                datePickerMaxdate.show(textMaxdate.getText().toString());
            }
        });

        // Builds both pickers during onCreate, before any item click can call show on them.
        initDatePicker();

        houseid = FirstpaycurrActivity.instance.lHouseid;
        textHousename.setText(FirstpaycurrActivity.instance.sHousename);
        provid = FirstpaycurrActivity.instance.lProvid;
        textProvname.setText(FirstpaycurrActivity.instance.sProvname);
        textMindate.setText(FirstpaycurrActivity.instance.sMindate);
        textMaxdate.setText(FirstpaycurrActivity.instance.sMaxdate);
        editHandno.setText(FirstpaycurrActivity.instance.sHandno);
        editNoteno.setText(FirstpaycurrActivity.instance.sNoteno);
        editRemark.setText(FirstpaycurrActivity.instance.sRemark);

        itemHousename = findViewById(R.id.item_housename);
        itemHousename.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                Intent intent = new Intent();
                intent.setClass(Firstpaycurr_filterActivity.this, HouseHelpActivity.class);
                // Request codes 102 (house) and 106 (provider) are matched in onActivityResult.
                startActivityForResult(intent, 102);
            }
        });

        itemProvname = findViewById(R.id.item_provname);
        itemProvname.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                Intent intent = new Intent();
                intent.setClass(Firstpaycurr_filterActivity.this, ProvHelpActivity.class);
                startActivityForResult(intent, 106);
            }
        });
   }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // RESULT_CANCELED (0) and RESULT_OK (-1) both return here, so only a positive result code
        // delivers a choice.
        if (resultCode <= 0) { return; }

        switch (requestCode) {
            case 102:
                textHousename.setText(intent.getStringExtra("housename"));
                // A missing extra gives 0, which the list screen treats as no house filter.
                houseid = intent.getLongExtra("houseid", 0L);
                break;
            case 106:
                textProvname.setText(intent.getStringExtra("provname"));
                provid = intent.getLongExtra("provid", 0L);
                break;
        }
    }

    @Override
    protected void myRightButtonClick() {
        // Maps the checked button's label to the state code; any label other than the two tested
        // gives 2, meaning all states.
        String sTmp=((RadioButton) findViewById(radiogroup.getCheckedRadioButtonId())).getText().toString();
        if (sTmp.equals("未提交")) {
            FirstpaycurrActivity.instance.iStatetag=0;
        }
        else if (sTmp.equals("已提交")) {
            FirstpaycurrActivity.instance.iStatetag=1;
        }
        else {
            FirstpaycurrActivity.instance.iStatetag=2;
        }
        FirstpaycurrActivity.instance.sMindate=textMindate.getText().toString().trim();
        FirstpaycurrActivity.instance.sMaxdate=textMaxdate.getText().toString().trim();
        FirstpaycurrActivity.instance.sHandno=editHandno.getText().toString().trim();
        FirstpaycurrActivity.instance.sNoteno=editNoteno.getText().toString().trim();
        FirstpaycurrActivity.instance.sRemark=editRemark.getText().toString().trim();

        FirstpaycurrActivity.instance.lHouseid=houseid;
        FirstpaycurrActivity.instance.sHousename=textHousename.getText().toString();
        FirstpaycurrActivity.instance.lProvid=provid;
        FirstpaycurrActivity.instance.sProvname=textProvname.getText().toString();

        // Reloads the list with the new filters before this screen closes.
        FirstpaycurrActivity.instance.myFind();
        myReturn();
    }

    private void initDatePicker() {
        // Bounds of the selectable range for both pickers.
        long beginTimestamp = DateUtil.str2Long("1900-01-01", false);
        long endTimestamp = DateUtil.str2Long("2099-12-31", false);

        datePickerMindate = new CustomDatePicker(this, new CustomDatePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
                textMindate.setText(DateUtil.long2Str(timestamp, false));
            }
        }, beginTimestamp, endTimestamp);
        datePickerMindate.setCancelable(false);
        // Date only, no time part; the wheels stop at the ends instead of wrapping.
        datePickerMindate.setCanShowPreciseTime(false);
        datePickerMindate.setScrollLoop(false);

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
