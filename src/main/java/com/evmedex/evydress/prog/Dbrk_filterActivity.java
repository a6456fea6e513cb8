/*
 * Lets the user edit the search filter held by DbrkActivity and hands it back to that screen. On
 * creation every field and the state choice are loaded from the static DbrkActivity.instance, so
 * that screen must already exist. Warehouse and goods values can come from help screens, whose
 * answers arrive through onActivityResult, and the two dates come from pop-up pickers. The housebj
 * field records which warehouse row opened the shared warehouse help, so the single request code
 * 102 can fill the right field. Confirming copies every field back into DbrkActivity.instance,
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
import com.evmedex.evydress.help.HouseHelpActivity;
import com.evmedex.evydress.help.WareHelpActivity;
import com.evmedex.tools.DateUtil;
import com.evmedex.tools.EditChangedListener;
import com.leon.lib.settingview.LSettingItem;

public class Dbrk_filterActivity extends BaseActivity {
    private LSettingItem itemMindate, itemMaxdate,itemHousename,itemFromhousename,itemWareno;
    private RadioGroup radiogroup;
    private RadioButton radioStatetag0, radioStatetag1, radioStatetag2;
    /**
     * The text of these labels, not a separate value, is what myRightButtonClick saves for the
     * dates and warehouse names.
     */
    private TextView textMindate, textMaxdate, textHousename,textFromhousename;
    private EditText editWareno,editNoteno,editHandno,editRemark;

    private CustomDatePicker datePickerMindate, datePickerMaxdate;

    /**
     * Ids of the chosen warehouse and source warehouse. They start from DbrkActivity, are replaced
     * by warehouse-help results and are written back on confirm.
     */
    private Long houseid,fromhouseid;
    /**
     * Set by a warehouse row's click just before launching the help screen, and read when the
     * code-102 result returns.
     */
    private Integer housebj=0;//0 库  1:来源库

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dbrk_filter);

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
        ScrollView scview = findViewById(R.id.sc_view);
        scview.setVerticalScrollBarEnabled(false);
        scview.setHorizontalScrollBarEnabled(false);

        textMindate = findViewById(R.id.text_mindate);
        textMaxdate = findViewById(R.id.text_maxdate);
        textFromhousename = findViewById(R.id.text_fromhousename);
        textHousename = findViewById(R.id.text_housename);
        editWareno = findViewById(R.id.edit_wareno);
        // The three code fields each get an EditChangedListener; the remark field gets none.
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
        // Checks the button matching the stored state 0, 1 or 2. Any other value leaves the
        // layout's own checks in place.
        switch (DbrkActivity.instance.iStatetag) {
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

        itemMindate=findViewById(R.id.item_mindate);
        itemMindate.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                // The current label text is passed in, so the picker opens on the date already
                // shown.
                datePickerMindate.show(textMindate.getText().toString());
            }
        });

        itemMaxdate=findViewById(R.id.item_maxdate);
        itemMaxdate.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                datePickerMaxdate.show(textMaxdate.getText().toString());
            }
        });

        // Builds both pickers that the two date rows' click handlers use.
        initDatePicker();

        // Restores the filter currently held by DbrkActivity.instance, so reopening shows the last
        // applied values.
        houseid=DbrkActivity.instance.lHouseid;
        textHousename.setText(DbrkActivity.instance.sHousename);
        fromhouseid=DbrkActivity.instance.lFromhouseid;
        textFromhousename.setText(DbrkActivity.instance.sFromhousename);
        textMindate.setText(DbrkActivity.instance.sMindate);
        textMaxdate.setText(DbrkActivity.instance.sMaxdate);
        editWareno.setText(DbrkActivity.instance.sWareno);
        editNoteno.setText(DbrkActivity.instance.sNoteno);
        editHandno.setText(DbrkActivity.instance.sHandno);
        editRemark.setText(DbrkActivity.instance.sRemark);

        itemHousename=findViewById(R.id.item_housename);
        itemHousename.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                // Targets the main warehouse. Both warehouse rows share request code 102, so this
                // flag is the only thing telling their results apart.
                housebj=0;
                Intent intent=new Intent();
                intent.setClass(Dbrk_filterActivity.this,HouseHelpActivity.class);
                startActivityForResult(intent,102);
            }
        });
        itemFromhousename=findViewById(R.id.item_fromhousename);
        itemFromhousename.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                housebj=1;
                Intent intent=new Intent();
                intent.setClass(Dbrk_filterActivity.this,HouseHelpActivity.class);
                startActivityForResult(intent,102);
            }
        });

        itemWareno=findViewById(R.id.item_wareno);
        itemWareno.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                Intent intent=new Intent();
                intent.setClass(Dbrk_filterActivity.this, WareHelpActivity.class);
                // Clears the goods help screen's static search text, so it opens without a
                // leftover query.
                WareHelpActivity.sFindbox="";
                startActivityForResult(intent,110);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a positive result code goes on. The platform's RESULT_CANCELED is 0 and RESULT_OK
        // is -1, so both return here, and the help screens must answer with a positive code for
        // any value to be taken.
        if (resultCode<=0){
            return;
        }
        // housebj decides whether the returned name and id fill the main or the source warehouse.
        // A missing houseid extra becomes 0.
        if (requestCode==102) {
            //仓库帮助返回
            if (housebj==0) {
                textHousename.setText(data.getStringExtra("housename"));
                houseid = data.getLongExtra("houseid", 0);
            }else{
                textFromhousename.setText(data.getStringExtra("housename"));
                fromhouseid = data.getLongExtra("houseid", 0);
            }
        }
        // A goods-help result only replaces the goods code text; the ids are left alone.
        if (requestCode==110){
            //商品帮助返回
            editWareno.setText(data.getStringExtra("wareno"));
        }
    }

    @Override
    protected void myRightButtonClick() {
        // The state is worked out from the checked button's label text, not its id. The first
        // literal gives 0, the second gives 1, and any other label, including the third button's,
        // gives 2. Editing a label in the layout or a translation therefore changes what is
        // stored.
        String rtn = ((RadioButton) findViewById(radiogroup.getCheckedRadioButtonId())).getText().toString();
        if (rtn.equals("未提交")) {
            DbrkActivity.instance.iStatetag = 0;
        } else if (rtn.equals("已提交")) {
            DbrkActivity.instance.iStatetag = 1;
        } else {
            DbrkActivity.instance.iStatetag = 2;
        }
        // Dates and typed codes are trimmed before storing; the two warehouse names are copied
        // exactly as shown.
        DbrkActivity.instance.sMindate = textMindate.getText().toString().trim();
        DbrkActivity.instance.sMaxdate = textMaxdate.getText().toString().trim();
        DbrkActivity.instance.sHandno = editHandno.getText().toString().trim();
        DbrkActivity.instance.sWareno = editWareno.getText().toString().trim();
        DbrkActivity.instance.sNoteno = editNoteno.getText().toString().trim();
        DbrkActivity.instance.sRemark = editRemark.getText().toString().trim();
        DbrkActivity.instance.lHouseid=houseid;
        DbrkActivity.instance.sHousename=textHousename.getText().toString();
        DbrkActivity.instance.lFromhouseid=fromhouseid;
        DbrkActivity.instance.sFromhousename=textFromhousename.getText().toString();
        // myFind is called only after every field is written, so the search sees the complete
        // filter; then this screen closes.
        DbrkActivity.instance.myFind();
        myReturn();
    }

    private void initDatePicker() {
        // Both pickers share one range, from 1900-01-01 through 2099-12-31, converted once here.
        long beginTimestamp = DateUtil.str2Long("1900-01-01", false);
        long endTimestamp = DateUtil.str2Long("2099-12-31", false);
        // A picked timestamp is turned back into text with the same false flag used for the
        // bounds. Only this label text reaches DbrkActivity.
        datePickerMindate=new CustomDatePicker(this, new CustomDatePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
                textMindate.setText(DateUtil.long2Str(timestamp, false));
            }
        }, beginTimestamp, endTimestamp);
        // Set non-cancelable, without precise time, scroll looping or animation. The max-date
        // picker below gets the same settings.
        datePickerMindate.setCancelable(false);
        datePickerMindate.setCanShowPreciseTime(false);
        datePickerMindate.setScrollLoop(false);
        datePickerMindate.setCanShowAnim(false);
        datePickerMaxdate=new CustomDatePicker(this, new CustomDatePicker.Callback() {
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
