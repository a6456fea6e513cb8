/*
 * Edits the filter for the list kept in JbglActivity: it copies the current criteria from
 * JbglActivity.instance fields (state tag, date range, house, cashier, last operator) into the
 * widgets. The user changes them through radio buttons, two date-only pickers, HouseHelpActivity
 * (request 102) and EmplHelpActivity (request 108). That request is shared by the cashier and
 * last-operator rows and told apart by selbj. Pressing the right title-bar button writes every
 * value back to JbglActivity.instance, calls myFind and closes the screen. textTitle, buttonRight
 * and the myReturn and myRightButtonClick hooks come from BaseActivity.
 */
package com.evmedex.evydress.prog;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evmedex.datepicker.CustomDatePicker;
import com.evmedex.evydress.BaseActivity;
import com.evmedex.evydress.R;
import com.evmedex.evydress.help.EmplHelpActivity;
import com.evmedex.evydress.help.HouseHelpActivity;
import com.evmedex.tools.DateUtil;
import com.leon.lib.settingview.LSettingItem;

public class Jbgl_filterActivity extends BaseActivity {
    private RadioGroup radiogroup;
    private RadioButton radioStatetag0, radioStatetag1,
            radioStatetag2;
    private TextView textMindate, textMaxdate, textHousename, textCashiername;
    private com.leon.lib.settingview.LSettingItem itemMindate, itemMaxdate, itemHousename, itemCashiername, itemLastop;
    private TextView textLastop;
    /**
     * Ids matching the displayed house and cashier names; the last operator has only its displayed
     * name and no id.
     */
    private Long houseid = 0L;
    private Long cashierid = 0L;
    /**
     * Set to 0 before a cashier pick and 1 before a last-operator pick, because both launch
     * EmplHelpActivity with the same request code 108.
     */
    private int selbj;

    private CustomDatePicker datePickerMindate, datePickerMaxdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jbgl_filter);
        myInit(true);

        // textTitle and buttonRight are inherited from BaseActivity and are used only after
        // myInit(true).
        textTitle.setText(getResources().getString(R.string.filter_title));
        buttonRight.setBackgroundResource(R.drawable.go_find_32dp);

        initView();
    }

    @Override
    protected void myReturn() {
        // Just closes; unlike the open-shift screen, no JbglActivity callback runs.
        finish();
    }

    private void initView() {
        ScrollView scview = (ScrollView) findViewById(R.id.sc_view);
        scview.setVerticalScrollBarEnabled(false);
        scview.setHorizontalScrollBarEnabled(false);

        textMindate = (TextView) findViewById(R.id.text_mindate);
        textMaxdate = (TextView) findViewById(R.id.text_maxdate);
        textCashiername = (TextView) findViewById(R.id.text_cashiername);
        textHousename = (TextView) findViewById(R.id.text_housename);
        textLastop = (TextView) findViewById(R.id.edit_lastop);

        radiogroup = (RadioGroup) findViewById(R.id.radiogrp_statetag);
        radioStatetag0 = (RadioButton) findViewById(R.id.radio_statetag0);
        radioStatetag1 = (RadioButton) findViewById(R.id.radio_statetag1);
        radioStatetag2 = (RadioButton) findViewById(R.id.radio_statetag2);
        // Mirrors the stored state tag onto the radios; a value other than 0, 1 or 2 leaves them
        // as the layout defines them.
        switch (JbglActivity.instance.iStatetag) {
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
        itemMindate = (com.leon.lib.settingview.LSettingItem) findViewById(R.id.item_mindate);
        itemMindate.setmOnLSettingItemClick(new com.leon.lib.settingview.LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                datePickerMindate.show(textMindate.getText().toString());
            }
        });
        itemMaxdate = (com.leon.lib.settingview.LSettingItem) findViewById(R.id.item_maxdate);
        itemMaxdate.setmOnLSettingItemClick(new com.leon.lib.settingview.LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                datePickerMaxdate.show(textMaxdate.getText().toString());
            }
        });
        // The pickers are built after their row listeners are attached; the listeners only
        // dereference them on click.
        initDatePicker();

        // Restores the previous filter so reopening the screen shows the criteria last applied.
        houseid = JbglActivity.instance.lHouseid;
        textHousename.setText(JbglActivity.instance.sHousename);
        cashierid = JbglActivity.instance.lCashierid;
        textCashiername.setText(JbglActivity.instance.sCashiername);
        textMindate.setText(JbglActivity.instance.sMindate);
        textMaxdate.setText(JbglActivity.instance.sMaxdate);
        textLastop.setText(JbglActivity.instance.sLastop);

        itemHousename = (com.leon.lib.settingview.LSettingItem) findViewById(R.id.item_housename);
        itemHousename.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                Intent intent = new Intent();
                intent.setClass(Jbgl_filterActivity.this,
                        HouseHelpActivity.class);
                startActivityForResult(intent, 102);
            }
        });

        itemCashiername = (com.leon.lib.settingview.LSettingItem) findViewById(R.id.item_cashiername);
        itemCashiername.setmOnLSettingItemClick(new com.leon.lib.settingview.LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                selbj = 0;
                Intent intent = new Intent();
                intent.setClass(Jbgl_filterActivity.this, EmplHelpActivity.class);
                startActivityForResult(intent, 108);
            }
        });

        itemLastop = (com.leon.lib.settingview.LSettingItem) findViewById(R.id.item_lastop);
        itemLastop.setmOnLSettingItemClick(new com.leon.lib.settingview.LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                selbj = 1;
                Intent intent = new Intent();
                intent.setClass(Jbgl_filterActivity.this,
                        EmplHelpActivity.class);
                startActivityForResult(intent, 108);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only positive result codes are used; a zero or negative code keeps the current values.
        if (resultCode <= 0) {
            return;
        }

        switch (requestCode) {
            case 102:
                textHousename.setText(data.getStringExtra("housename"));
                houseid = data.getLongExtra("houseid", 0);
                break;
            case 108:
                // selbj decides which row receives the pick: 0 fills cashier name and id, anything
                // else fills only the last-operator name.
                if (selbj == 0) {
                    textCashiername.setText(data.getStringExtra("epname"));
                    cashierid = data.getLongExtra("epid", 0);
                } else {
                    textLastop.setText(data.getStringExtra("epname"));
                }
                break;
        }
    }

    @Override
    protected void myRightButtonClick() {
        // The state tag is chosen by the checked radio's label text: "未提交" gives 0, "已提交" gives 1,
        // and any other label gives 2. Renaming a label in the layout changes this mapping.
        RadioButton radio = (RadioButton) findViewById(radiogroup.getCheckedRadioButtonId());
        String radiostr = radio.getText().toString();
        if (radiostr.equals("未提交")) {
            JbglActivity.instance.iStatetag = 0;
        } else if (radiostr.equals("已提交")) {
            JbglActivity.instance.iStatetag = 1;
        } else {
            JbglActivity.instance.iStatetag = 2;
        }
        // Dates are trimmed before storing, while the last-operator text is stored as shown.
        JbglActivity.instance.sMindate = textMindate.getText().toString().trim();
        JbglActivity.instance.sMaxdate = textMaxdate.getText().toString().trim();
        JbglActivity.instance.sLastop = textLastop.getText().toString();
        JbglActivity.instance.lHouseid = houseid;
        JbglActivity.instance.sHousename = textHousename.getText().toString();
        JbglActivity.instance.lCashierid = cashierid;
        JbglActivity.instance.sCashiername = textCashiername.getText().toString();
        // myFind runs only after every criterion is written, so the new query uses the complete
        // new filter; the screen then closes.
        JbglActivity.instance.myFind();
        myReturn();
    }

    private void initDatePicker() {
        // Both pickers share these date-only bounds, parsed with str2Long(..., false), and their
        // callbacks format results with long2Str(..., false), so the fields hold dates without
        // times.
        long beginTimestamp = DateUtil.str2Long("1900-01-01", false);
        long endTimestamp1 = DateUtil.str2Long("2099-12-31", false);
        datePickerMindate = new CustomDatePicker(this, new CustomDatePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
                String str = DateUtil.long2Str(timestamp, false);
                textMindate.setText(str);
            }
        }, beginTimestamp, endTimestamp1);
        datePickerMindate.setCancelable(false);
        // Time columns are hidden, so the pickers select whole days only.
        datePickerMindate.setCanShowPreciseTime(false);
        datePickerMindate.setScrollLoop(false);
        datePickerMindate.setCanShowAnim(false);
        datePickerMaxdate = new CustomDatePicker(this, new CustomDatePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
                String str = DateUtil.long2Str(timestamp, false);
                textMaxdate.setText(str);
            }
        }, beginTimestamp, endTimestamp1);
        datePickerMaxdate.setCancelable(false);
        datePickerMaxdate.setCanShowPreciseTime(false);
        datePickerMaxdate.setScrollLoop(false);
        datePickerMaxdate.setCanShowAnim(false);
    }
}
