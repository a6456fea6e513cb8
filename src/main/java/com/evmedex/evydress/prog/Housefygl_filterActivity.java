/*
 * Filter screen for the list in HousefyglActivity. It copies that activity's static instance
 * fields into its own views: date range, house, payment, charge item, note and hand numbers,
 * remark and two three-way radio choices. The user changes them through date pickers and help
 * screens, and nothing is written back until the right-hand button is pressed. Picks from help
 * screens are staged in the houseid, payid and cgid fields and their labels, so leaving with back
 * discards every change. After writing back it calls myFind() on that instance and closes, so
 * HousefyglActivity.instance must already be set when this screen opens.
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
import com.evmedex.evydress.help.PayHelpActivity;
import com.evmedex.tools.DateUtil;
import com.evmedex.tools.EditChangedListener;
import com.leon.lib.settingview.LSettingItem;

public class Housefygl_filterActivity extends BaseActivity {

    private TextView textMindate;
    private TextView textMaxdate;
    private TextView textPayname;
    private TextView textHousename;
    private TextView textCgname;

    private EditText editNoteno;
    private EditText editHandno;
    private EditText editRemark;

    private RadioGroup radiogroupFs;
    private RadioButton radioFs0;
    private RadioButton radioFs1;
    private RadioButton radioFs2;

    private RadioGroup radiogroupStatetag;
    private RadioButton radioStatetag0;
    private RadioButton radioStatetag1;
    private RadioButton radioStatetag2;

    private LSettingItem itemMindate;
    private LSettingItem itemMaxdate;
    private LSettingItem itemPayname;
    private LSettingItem itemHousename;
    private LSettingItem itemCgname;

    /**
     * Both pickers are built by initDatePicker() during initView(), before the screen is shown, so
     * the item click listeners find them ready.
     */
    private CustomDatePicker datePickerMindate;
    private CustomDatePicker datePickerMaxdate;
    /**
     * Ids picked in the help screens are held here until confirmation rather than written straight
     * to HousefyglActivity, so pressing back keeps the old filter.
     */
    private Long houseid;
    private Long cgid;
    private Long payid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // textTitle and buttonRight come from BaseActivity and are used only after myInit(true);
        // initView() runs last so every view it looks up is already inflated by setContentView.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_housefygl_filter);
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
        ScrollView v_sc = (ScrollView) findViewById(R.id.sc_view);
        v_sc.setVerticalScrollBarEnabled(false);
        v_sc.setHorizontalScrollBarEnabled(false);

        textMindate = (TextView) findViewById(R.id.text_mindate);
        textMaxdate = (TextView) findViewById(R.id.text_maxdate);
        textPayname = (TextView) findViewById(R.id.text_payname);
        textHousename = (TextView) findViewById(R.id.text_housename);
        textCgname = (TextView) findViewById(R.id.text_cgname);

        editNoteno = (EditText) findViewById(R.id.edit_noteno);
        // Text fields start from the filter last applied, so reopening the screen shows the
        // current criteria.
        editNoteno.setText(HousefyglActivity.instance.sNoteno);
        editNoteno.addTextChangedListener(new EditChangedListener(editNoteno));

        editHandno = (EditText) findViewById(R.id.edit_handno);
        editHandno.setText(HousefyglActivity.instance.sHandno);
        editHandno.addTextChangedListener(new EditChangedListener(editHandno));

        editRemark = (EditText) findViewById(R.id.edit_remark);
        editRemark.setText(HousefyglActivity.instance.sRemark);

        radiogroupFs = (RadioGroup) findViewById(R.id.radiogrp_fs);
        radioFs0 = (RadioButton) findViewById(R.id.radio_fs0);
        radioFs1 = (RadioButton) findViewById(R.id.radio_fs1);
        radioFs2 = (RadioButton) findViewById(R.id.radio_fs2);
        // Restores the direction choice: iFs 0, 1 and 2 check the first, second and third button.
        // Any other value matches no case and leaves the layout's default check. This mapping must
        // stay in step with the label test in myRightButtonClick.
        switch(HousefyglActivity.instance.iFs){
            case 0:
                radioFs0.setChecked(true);
                radioFs1.setChecked(false);
                radioFs2.setChecked(false);
                break;
            case 1:
                radioFs0.setChecked(false);
                radioFs1.setChecked(true);
                radioFs2.setChecked(false);
                break;
            case 2:
                radioFs0.setChecked(false);
                radioFs1.setChecked(false);
                radioFs2.setChecked(true);
                break;
        }

        radiogroupStatetag = (RadioGroup) findViewById(R.id.radiogrp_statetag);
        radioStatetag0 = (RadioButton) findViewById(R.id.radio_statetag0);
        radioStatetag1 = (RadioButton) findViewById(R.id.radio_statetag1);
        radioStatetag2 = (RadioButton) findViewById(R.id.radio_statetag2);
        // Same restore for the state tag: iStatetag 0, 1 and 2 check the first, second and third
        // button, and other values leave the layout default.
        switch(HousefyglActivity.instance.iStatetag){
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
            public void click(boolean isChecked) {
                // The picker opens on the date currently shown, so reopening it starts from the
                // last pick.
                datePickerMindate.show(textMindate.getText().toString());
            }
        });

        itemMaxdate = (LSettingItem) findViewById(R.id.item_maxdate);
        itemMaxdate.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            public void click(boolean isChecked) {
                datePickerMaxdate.show(textMaxdate.getText().toString());
            }
        });
        initDatePicker();

        // The applied ids are copied into the staging fields. They are written back in
        // myRightButtonClick even when the user never touches them.
        houseid = HousefyglActivity.instance.lHouseid;
        textHousename.setText(HousefyglActivity.instance.sHousename);

        cgid = HousefyglActivity.instance.lCgid;
        textCgname.setText(HousefyglActivity.instance.sCgname);

        payid = HousefyglActivity.instance.lPayid;
        textPayname.setText(HousefyglActivity.instance.sPayname);

        textMindate.setText(HousefyglActivity.instance.sMindate);
        textMaxdate.setText(HousefyglActivity.instance.sMaxdate);

        itemHousename = (LSettingItem) findViewById(R.id.item_housename);
        itemHousename.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            public void click(boolean isChecked) {
                Intent intent = new Intent();
                intent.setClass(Housefygl_filterActivity.this, HouseHelpActivity.class);
                // Request code 102 is what onActivityResult matches to update the house label and
                // id; codes 114 and 115 below do the same for payment and charge item.
                startActivityForResult(intent, 102);
            }
        });

        itemPayname = (LSettingItem) findViewById(R.id.item_payname);
        itemPayname.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            public void click(boolean isChecked) {
                Intent intent = new Intent();
                intent.setClass(Housefygl_filterActivity.this, PayHelpActivity.class);
                startActivityForResult(intent, 114);
            }
        });

        itemCgname = (LSettingItem) findViewById(R.id.item_cgname);
        itemCgname.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            public void click(boolean isChecked) {
                Intent intent = new Intent();
                intent.setClass(Housefygl_filterActivity.this, ChargesHelpActivity.class);
                startActivityForResult(intent, 115);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only positive result codes are handled. A cancelled help screen (0) and
        // Activity.RESULT_OK (-1) both return here, so a help screen must finish with a positive
        // code for its pick to be taken.
        if (resultCode <= 0) return;
        switch (requestCode) {
            case 102:
                textHousename.setText(data.getStringExtra("housename"));
                // getLongExtra yields 0 when the help screen sent no id extra.
                houseid = data.getLongExtra("houseid", 0);
                break;
            case 114:
                textPayname.setText(data.getStringExtra("payname"));
                payid = data.getLongExtra("payid", 0);
                break;
            case 115:
                textCgname.setText(data.getStringExtra("cgname"));
                cgid = data.getLongExtra("cgid", 0);
                break;
        }
    }

    @Override
    protected void myRightButtonClick() {
        // The state tag is decided by the checked button's visible label, not its id: "未提交" gives
        // 0, "已提交" gives 1 and any other label gives 2. Changing the label text in the layout
        // changes the value stored.
        RadioButton rb = (RadioButton) findViewById(radiogroupStatetag.getCheckedRadioButtonId());
        String sTmp=rb.getText().toString();
        if(sTmp.equals("未提交")) {
            HousefyglActivity.instance.iStatetag=0;
        }else if(sTmp.equals("已提交")){
            HousefyglActivity.instance.iStatetag=1;
        }else{
            HousefyglActivity.instance.iStatetag=2;
        }

        // The same label test applies to the direction group: "收入" gives 0, "支出" gives 1 and
        // anything else gives 2.
        rb = (RadioButton) findViewById(radiogroupFs.getCheckedRadioButtonId());
        sTmp=rb.getText().toString();
        if(sTmp.equals("收入")) {
            HousefyglActivity.instance.iFs=0;
        }else if(sTmp.equals("支出")){
            HousefyglActivity.instance.iFs=1;
        }else{
            HousefyglActivity.instance.iFs=2;
        }

        // Dates and typed text are trimmed before saving, so "  A12 " is stored as "A12". The
        // house, payment and charge names below are stored exactly as shown.
        HousefyglActivity.instance.sMindate = textMindate.getText().toString().trim();
        HousefyglActivity.instance.sMaxdate = textMaxdate.getText().toString().trim();
        HousefyglActivity.instance.sHandno=editHandno.getText().toString().trim();
        HousefyglActivity.instance.sNoteno=editNoteno.getText().toString().trim();
        HousefyglActivity.instance.sRemark=editRemark.getText().toString().trim();

        HousefyglActivity.instance.lHouseid = houseid;
        HousefyglActivity.instance.sHousename =textHousename.getText().toString();
        HousefyglActivity.instance.lPayid = payid;
        HousefyglActivity.instance.sPayname =textPayname.getText().toString();
        HousefyglActivity.instance.lCgid = cgid;
        HousefyglActivity.instance.sCgname ="" + textCgname.getText().toString();

        // Every filter field is written before myFind() so the search in HousefyglActivity reads
        // the new values; only then does this screen close.
        HousefyglActivity.instance.myFind();
        myReturn();
    }

    private void initDatePicker() {
        // Both pickers share the range 1900-01-01 to 2099-12-31. Their callbacks write the
        // formatted date into the label, and that label text is what myRightButtonClick saves.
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
        datePickerMaxdate.setCanShowAnim(false);
    }


}
