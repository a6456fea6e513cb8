/*
 * Edits the cost note list's filter and applies it. On opening, it copies the current filter from
 * CgfyglActivity.instance into text fields, radio buttons and local ids, so instance must already
 * be set. House, prov and cg picks come back from help screens through onActivityResult, and dates
 * come from two date pickers. The right button writes every field back into instance, calls its
 * myFind to reload from page 1, and then closes.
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
import com.evmedex.evydress.help.HouseHelpActivity;
import com.evmedex.evydress.help.ProvHelpActivity;
import com.evmedex.tools.DateUtil;
import com.evmedex.tools.EditChangedListener;
import com.leon.lib.settingview.LSettingItem;

public class Cgfygl_filterActivity extends BaseActivity {
    private TextView textMindate,textMaxdate,textProvname,textHousename,textCgname;
    private EditText editNoteno,editHandno,editRemark;
    private RadioGroup radiogroup;
    private RadioButton radioStatetag0,radioStatetag1,radioStatetag2;
    private LSettingItem itemMindate,itemMaxdate,itemProvname,itemHousename,itemCgname;

    private CustomDatePicker datePickerMindate,datePickerMaxdate;

    /**
     * The chosen ids, where 0 means no filter; an untouched pick is written back to instance as it
     * came.
     */
    private Long houseid,provid,cgid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cgfygl_filter);
        myInit(true);
        textTitle.setText(getResources().getString(R.string.filter_title));

        buttonRight.setBackgroundResource(R.drawable.go_find_32dp);

        initView();
    }

    @Override
    protected void myReturn() {
        finish();
    }

    private void initView(){
        ScrollView svView = (ScrollView) findViewById(R.id.sc_view);
        svView.setVerticalScrollBarEnabled(false);
        svView.setHorizontalScrollBarEnabled(false);

        textMindate = findViewById(R.id.text_mindate);
        textMaxdate = findViewById(R.id.text_maxdate);
        textProvname = findViewById(R.id.text_provname);
        textHousename = findViewById(R.id.text_housename);
        textCgname = findViewById(R.id.text_cgname);

        editNoteno = findViewById(R.id.edit_noteno);
        // Each typed field starts from the value last applied on the list screen.
        editNoteno.setText(CgfyglActivity.instance.sNoteno);
        editNoteno.addTextChangedListener(new EditChangedListener(editNoteno));
        editHandno = findViewById(R.id.edit_handno);
        editHandno.setText(CgfyglActivity.instance.sHandno);
        editHandno.addTextChangedListener(new EditChangedListener(editHandno));
        editRemark = findViewById(R.id.edit_remark);
        editRemark.setText(CgfyglActivity.instance.sRemark);

        radiogroup =findViewById(R.id.radiogrp_statetag);

        radioStatetag0 = findViewById(R.id.radio_statetag0);
        radioStatetag1 = findViewById(R.id.radio_statetag1);
        radioStatetag2 = findViewById(R.id.radio_statetag2);

        // The stored state checks the matching button for 0, 1 or 2; any other value leaves the
        // group as laid out.
        switch(CgfyglActivity.instance.iStatetag){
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

        itemMindate =(LSettingItem)findViewById(R.id.item_mindate);
        itemMindate.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                // The picker is handed the date currently shown in the row.
                datePickerMindate.show(textMindate.getText().toString());
            }
        });

        itemMaxdate =(LSettingItem)findViewById(R.id.item_maxdate);
        itemMaxdate.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                datePickerMaxdate.show(textMaxdate.getText().toString());
            }
        });

        // The date rows' click handlers above use the pickers, which are built here, before any
        // click can arrive.
        initDatePicker();

        // Each id is loaded with its name so the two stay in step unless a help screen returns a
        // new pair.
        houseid = CgfyglActivity.instance.lHouseid;
        textHousename.setText(CgfyglActivity.instance.sHousename);
        cgid = CgfyglActivity.instance.lCgid;
        textCgname.setText(CgfyglActivity.instance.sCgname);
        provid = CgfyglActivity.instance.lProvid;
        textProvname.setText(CgfyglActivity.instance.sProvname);

        textMindate.setText(CgfyglActivity.instance.sMindate);
        textMaxdate.setText(CgfyglActivity.instance.sMaxdate);

        itemHousename =(LSettingItem)findViewById(R.id.item_housename);
        itemHousename.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                Intent intent = new Intent();
                intent.setClass(Cgfygl_filterActivity.this, HouseHelpActivity.class);
                // Request code 102 routes the picked house back in onActivityResult; 106 and 115
                // below do the same for prov and cg.
                startActivityForResult(intent, 102);
            }
        });

        itemProvname =(LSettingItem)findViewById(R.id.item_provname);
        itemProvname.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                Intent intent = new Intent();
                intent.setClass(Cgfygl_filterActivity.this, ProvHelpActivity.class);
                startActivityForResult(intent, 106);
            }
        });

        itemCgname =(LSettingItem)findViewById(R.id.item_cgname);
        itemCgname.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                Intent intent = new Intent();
                intent.setClass(Cgfygl_filterActivity.this, ChargesHelpActivity.class);
                startActivityForResult(intent, 115);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only positive result codes are used. RESULT_OK (-1) and RESULT_CANCELED (0) both return
        // here, so the help screens must reply with a positive code.
        if(resultCode<=0) return;

        switch(requestCode){
            case 102:
                textHousename.setText(data.getStringExtra("housename"));
                // If the extra is missing, the id falls back to 0, which the list screen treats as
                // no filter.
                houseid = data.getLongExtra("houseid",0);
                break;
            case 106:
                textProvname.setText(data.getStringExtra("provname"));
                provid = data.getLongExtra("provid",0);
                break;
            case 115:
                textCgname.setText(data.getStringExtra("cgname"));
                cgid = data.getLongExtra("cgid",0);
                break;
            default:
        }
    }

    @Override
    protected void myRightButtonClick() {
        // The state comes from the checked button's label: 未提交 (not submitted) gives 0, 已提交
        // (submitted) gives 1, and any other label gives 2, which means no state filter.
        RadioButton rb = (RadioButton) findViewById(radiogroup.getCheckedRadioButtonId());
        String sValue =  rb.getText().toString();
        if(sValue.equals("未提交"))
        {
            CgfyglActivity.instance.iStatetag = 0;
        }else if(sValue.equals("已提交")){
            CgfyglActivity.instance.iStatetag = 1;
        }else{
            CgfyglActivity.instance.iStatetag = 2;
        }

        // Dates and typed fields are trimmed before they become request filters; the picked names
        // are stored as shown.
        CgfyglActivity.instance.sMindate = textMindate.getText().toString().trim();
        CgfyglActivity.instance.sMaxdate = textMaxdate.getText().toString().trim();
        CgfyglActivity.instance.sHandno= editHandno.getText().toString().trim();
        CgfyglActivity.instance.sNoteno= editNoteno.getText().toString().trim();
        CgfyglActivity.instance.sRemark= editRemark.getText().toString().trim();

        CgfyglActivity.instance.lHouseid = houseid;
        CgfyglActivity.instance.sHousename = textHousename.getText().toString();
        CgfyglActivity.instance.lProvid = provid;
        CgfyglActivity.instance.sProvname = textProvname.getText().toString();
        CgfyglActivity.instance.lCgid = cgid;
        CgfyglActivity.instance.sCgname = textCgname.getText().toString();

        // The list reloads from page 1 with the new filter before this screen closes.
        CgfyglActivity.instance.myFind();
        myReturn();
    }

    private void initDatePicker(){
        // Both pickers span the fixed range set here, pick a day without a time, and cannot be
        // dismissed by cancelling.
        long beginTimestamp = DateUtil.str2Long("1900-01-01", false);
        long endTimestamp = DateUtil.str2Long("2099-12-31", false);

        datePickerMindate = new CustomDatePicker(this, new CustomDatePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
                textMindate.setText(DateUtil.long2Str(timestamp, false));
            }
        }, beginTimestamp, endTimestamp);
        datePickerMindate.setCancelable(false);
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
        // Only the max-date picker has its opening animation turned off.
        datePickerMaxdate.setCanShowAnim(false);
    }

}
