/*
 * Filter screen that loads the current filter from the shared XsskzrActivity.instance, lets the
 * user edit it, and writes it back before running a new search. initView copies the shared values
 * into the widgets and wires the date pickers and lookup screens. onActivityResult swaps in an id
 * and name when a lookup screen returns a pick. myRightButtonClick writes every value back, calls
 * myFind on the same instance and closes. XsskzrActivity.instance must already exist when this
 * screen opens, because initView reads it with no check.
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
import com.evmedex.evydress.help.EmplHelpActivity;
import com.evmedex.evydress.help.HouseHelpActivity;
import com.evmedex.evydress.help.PayHelpActivity;
import com.evmedex.tools.DateUtil;
import com.evmedex.tools.EditChangedListener;
import com.leon.lib.settingview.LSettingItem;

public class Xsskzr_filterActivity extends BaseActivity {
    private TextView textMindate, textMaxdate;
    private EditText editNoteno, editHandno, editRemark;
    private TextView textCustname, textHousename, textPayname, textHandmanname;
    /**
     * Selected ids for the four lookups. They are copied from the shared instance in initView,
     * replaced in onActivityResult, and written back only in myRightButtonClick.
     */
    private Long houseid, payid, custid, handmanid;

    private RadioGroup radiogroup;
    private RadioButton radioStatetag0, radioStatetag1, radioStatetag2;

    /**
     * Built in initDatePicker and opened from the date item clicks. Each one writes its pick into
     * its own text view.
     */
    private CustomDatePicker datePickerMindate, datePickerMaxdate;

    private LSettingItem itemMindate, itemMaxdate;
    private LSettingItem itemHousename, itemPayname, itemCustname, itemHandmanname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xsskzr_filter);
        myInit(true);

        textTitle.setText(getResources().getString(R.string.filter_title));
        buttonRight.setBackgroundResource(R.drawable.go_find_32dp);
        // initView runs after setContentView, because its findViewById calls need the layout to be
        // inflated first.
        initView();
    }

    /**
     * Only closes the screen. The shared instance is not touched here, so edits take effect only
     * when myRightButtonClick copies them back first.
     */
    @Override
    protected void myReturn() {
        finish();
    }

    private void initView() {
        ScrollView scrollView = (ScrollView) findViewById(R.id.sc_view);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setHorizontalScrollBarEnabled(false);

        textMindate = (TextView) findViewById(R.id.text_mindate);
        textMaxdate = (TextView) findViewById(R.id.text_maxdate);

        textCustname = (TextView) findViewById(R.id.text_custname);
        textHousename = (TextView) findViewById(R.id.text_housename);
        textPayname = (TextView) findViewById(R.id.text_payname);
        textHandmanname = (TextView) findViewById(R.id.text_handmanname);

        editNoteno = (EditText) findViewById(R.id.edit_noteno);
        // The change listener is added to the note and hand number fields only, not to the remark
        // field.
        editNoteno.addTextChangedListener(new EditChangedListener(editNoteno));
        editHandno = (EditText) findViewById(R.id.edit_handno);
        editHandno.addTextChangedListener(new EditChangedListener(editHandno));
        editRemark = (EditText) findViewById(R.id.edit_remark);

        radiogroup = (RadioGroup) findViewById(R.id.radiogrp_statetag);
        radioStatetag0 = (RadioButton) findViewById(R.id.radio_statetag0);
        radioStatetag1 = (RadioButton) findViewById(R.id.radio_statetag1);
        radioStatetag2 = (RadioButton) findViewById(R.id.radio_statetag2);
        // Restores the saved state choice. Any value other than 0, 1 or 2 leaves the buttons as
        // the layout sets them.
        switch (XsskzrActivity.instance.iStatetag) {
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
                // Opens the picker at the date shown now. The pickers are created later in this
                // method by initDatePicker, which is before any click can happen.
                datePickerMindate.show((String) textMindate.getText().toString());
            }
        });
        itemMaxdate = (LSettingItem) findViewById(R.id.item_maxdate);
        itemMaxdate.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                datePickerMaxdate.show((String) textMaxdate.getText().toString());
            }
        });
        initDatePicker();

        // Fills ids, names, dates and text fields from the shared filter, so the screen opens with
        // the last filter applied.
        houseid = XsskzrActivity.instance.lHouseid;
        textHousename.setText(XsskzrActivity.instance.sHousename);
        payid = XsskzrActivity.instance.lPayid;
        textPayname.setText(XsskzrActivity.instance.sPayname);
        custid = XsskzrActivity.instance.lCustid;
        textCustname.setText(XsskzrActivity.instance.sCustname);
        handmanid = XsskzrActivity.instance.lHandmanid;
        textHandmanname.setText(XsskzrActivity.instance.sHandmanname);
        textMindate.setText(XsskzrActivity.instance.sMindate);
        textMaxdate.setText(XsskzrActivity.instance.sMaxdate);
        editNoteno.setText(XsskzrActivity.instance.sNoteno);
        editHandno.setText(XsskzrActivity.instance.sHandno);
        editRemark.setText(XsskzrActivity.instance.sRemark);

        itemHousename = (LSettingItem) findViewById(R.id.item_housename);
        itemHousename.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                Intent intent = new Intent();
                intent.setClass(Xsskzr_filterActivity.this, HouseHelpActivity.class);
                // Request codes 102, 107, 114 and 108 must match the cases in onActivityResult, or
                // the returned pick is ignored.
                startActivityForResult(intent, 102);
            }
        });
        itemCustname = (LSettingItem) findViewById(R.id.item_custname);
        itemCustname.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                Intent intent = new Intent();
                intent.setClass(Xsskzr_filterActivity.this, CustHelpActivity.class);
                startActivityForResult(intent, 107);
            }
        });
        itemPayname = (LSettingItem) findViewById(R.id.item_payname);
        itemPayname.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                Intent intent = new Intent();
                intent.setClass(Xsskzr_filterActivity.this, PayHelpActivity.class);
                // Only the pay lookup gets the "kzcs" extra, with the value "001".
                intent.putExtra("kzcs", "001");
                startActivityForResult(intent, 114);
            }
        });
        itemHandmanname = (LSettingItem) findViewById(R.id.item_handmanname);
        itemHandmanname.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                Intent intent = new Intent();
                intent.setClass(Xsskzr_filterActivity.this, EmplHelpActivity.class);
                startActivityForResult(intent, 108);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only positive result codes go on. Both RESULT_CANCELED (0) and RESULT_OK (-1) return
        // here, so a lookup screen must finish with a positive code for its pick to apply.
        if (resultCode <= 0) return;
        switch (requestCode) {
            case 102:
                textHousename.setText(data.getStringExtra("housename"));
                // If the extra is missing, getLongExtra returns 0, so the id becomes 0 while the
                // name shows whatever string came back.
                houseid = data.getLongExtra("houseid", 0);
                break;
            case 107:
                textCustname.setText(data.getStringExtra("custname"));
                custid = data.getLongExtra("custid", 0);
                break;
            case 114:
                textPayname.setText(data.getStringExtra("payname"));
                payid = data.getLongExtra("payid", 0);
                break;
            case 108:
                // The employee lookup returns its values under "epname" and "epid", not handman
                // keys.
                textHandmanname.setText(data.getStringExtra("epname"));
                handmanid = data.getLongExtra("epid", 0);
                break;
        }
    }

    @Override
    protected void myRightButtonClick() {
        // Reads the state choice from the checked button's label text, not from its id. Changing a
        // label string changes the stored state.
        RadioButton radioButton = (RadioButton) findViewById(radiogroup.getCheckedRadioButtonId());
        String sRadioButtonText = (String) radioButton.getText().toString();
        // The first label maps to 0 and the second to 1. Any other label, including the third
        // button, falls through to 2, the same values the switch in initView reads back.
        if (sRadioButtonText.equals("未提交"))
            XsskzrActivity.instance.iStatetag = 0;
        else if (sRadioButtonText.equals("已提交"))
            XsskzrActivity.instance.iStatetag = 1;
        else
            XsskzrActivity.instance.iStatetag = 2;
        // Dates and typed fields are trimmed before they are stored. The lookup names below are
        // copied as shown, without trimming.
        XsskzrActivity.instance.sMindate = textMindate.getText().toString().trim();
        XsskzrActivity.instance.sMaxdate = textMaxdate.getText().toString().trim();
        XsskzrActivity.instance.sHandno = editHandno.getText().toString().trim();
        XsskzrActivity.instance.sNoteno = editNoteno.getText().toString().trim();
        XsskzrActivity.instance.sRemark = editRemark.getText().toString().trim();
        XsskzrActivity.instance.lHouseid = houseid;
        XsskzrActivity.instance.sHousename = textHousename.getText().toString();
        XsskzrActivity.instance.lCustid = custid;
        XsskzrActivity.instance.sCustname = textCustname.getText().toString();
        XsskzrActivity.instance.lPayid = payid;
        XsskzrActivity.instance.sPayname = textPayname.getText().toString();
        XsskzrActivity.instance.lHandmanid = handmanid;
        XsskzrActivity.instance.sHandmanname = textHandmanname.getText().toString();
        // myFind runs after every field has been written, so the search uses the new filter. Only
        // then does the screen close.
        XsskzrActivity.instance.myFind();
        myReturn();
    }

    private void initDatePicker() {
        // Both pickers share this range. Their results are formatted back with long2Str using the
        // same false flag used here for parsing.
        long beginTimestamp = DateUtil.str2Long("1900-01-01", false);
        long endTimestamp = DateUtil.str2Long("2099-12-31", false);
        datePickerMindate = new CustomDatePicker(Xsskzr_filterActivity.this, new CustomDatePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
                // Stores the chosen day as text. That text is what myRightButtonClick later trims
                // and copies to sMindate.
                textMindate.setText(DateUtil.long2Str(timestamp, false));
            }
        }, beginTimestamp, endTimestamp);
        datePickerMindate.setCancelable(false);
        datePickerMindate.setCanShowPreciseTime(false);
        datePickerMindate.setScrollLoop(false);
        datePickerMaxdate = new CustomDatePicker(Xsskzr_filterActivity.this, new CustomDatePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
                textMaxdate.setText(DateUtil.long2Str(timestamp, false));
            }
        }, beginTimestamp, endTimestamp);
        datePickerMaxdate.setCancelable(false);
        datePickerMaxdate.setCanShowPreciseTime(false);
        datePickerMaxdate.setScrollLoop(false);
        // Animation is turned off for the max date picker only. The min picker keeps the library
        // default.
        datePickerMaxdate.setCanShowAnim(false);
    }
}
