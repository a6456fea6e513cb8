/*
 * Edits the search criteria that live as fields on CgfkzrActivity.instance, then reruns that
 * screen's search. initView copies the current criteria into the widgets: two dates, four id/name
 * pairs, note and hand numbers, a remark and a state tag. Picker rows open lookup activities whose
 * picks return through onActivityResult, keyed by request code, while the date rows open
 * CustomDatePicker dialogs. The right button writes every value back to the instance, calls myFind
 * and closes this screen. CgfkzrActivity.instance is dereferenced throughout, so it must be
 * non-null while this screen runs.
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
import com.evmedex.evydress.help.EmplHelpActivity;
import com.evmedex.evydress.help.HouseHelpActivity;
import com.evmedex.evydress.help.PayHelpActivity;
import com.evmedex.evydress.help.ProvHelpActivity;
import com.evmedex.tools.DateUtil;
import com.evmedex.tools.EditChangedListener;
import com.leon.lib.settingview.LSettingItem;

public class Cgfkzr_filterActivity extends BaseActivity {
    private ScrollView scView;

    private LSettingItem itemMindate,itemMaxdate,itemHousename,itemProvname,itemPayname,itemHandmanname;
    private TextView textMindate,textMaxdate,textHousename,textProvname,textPayname,textHandmanname;
    private EditText editNoteno,editHandno,editRemark;

    private RadioGroup radiogroup;
    private RadioButton radioStatetag0,radioStatetag1,radioStatetag2;

    //日期控件
    private CustomDatePicker datePickerMindate;
    private CustomDatePicker datePickerMaxdate;

    /**
     * Working copies of the chosen ids. Lookup results change these, not the instance, so nothing
     * reaches CgfkzrActivity until the right button is pressed.
     */
    private Long houseid,provid,payid,handmanid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cgfkzr_filter);
        myInit(true);
        textTitle.setText(getResources().getString(R.string.filter_title));
        buttonRight.setBackgroundResource(R.drawable.go_find_32dp);
        scView = (ScrollView) findViewById(R.id.sc_view);
        scView.setVerticalScrollBarEnabled(false);
        scView.setHorizontalScrollBarEnabled(false);

        // All widget lookup, listener wiring and loading of the current criteria happen here,
        // after the layout is set.
        initView();

    }

    @Override
    protected void myReturn() {
        // Closes without copying anything back, so leaving this way discards every edit. The
        // confirm path also ends here after it has saved.
        finish();
    }

    private void initView(){
        textMindate = (TextView) findViewById(R.id.text_mindate);
        textMaxdate = (TextView) findViewById(R.id.text_maxdate);
        textProvname = (TextView)findViewById(R.id.text_provname);
        textHousename = (TextView) findViewById(R.id.text_housename);
        textPayname = (TextView) findViewById(R.id.text_payname);
        textHandmanname = (TextView) findViewById(R.id.text_handmanname);
        editNoteno = (EditText)findViewById(R.id.edit_noteno);
        editNoteno.addTextChangedListener(new EditChangedListener(editNoteno));
        editHandno = (EditText)findViewById(R.id.edit_handno);
        editHandno.addTextChangedListener(new EditChangedListener(editHandno));
        editRemark = (EditText)findViewById(R.id.edit_remark);
        radiogroup = (RadioGroup)findViewById(R.id.radiogrp_statetag);
        radioStatetag0 = (RadioButton)findViewById(R.id.radio_statetag0);
        radioStatetag1 = (RadioButton)findViewById(R.id.radio_statetag1);
        radioStatetag2 = (RadioButton)findViewById(R.id.radio_statetag2);
        // Maps the stored tag to one of three radio buttons: 0, 1 and 2 check the first, second
        // and third. Any other value changes no button, so the checks stay as the layout defines
        // them.
        switch (CgfkzrActivity.instance.iStatetag){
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
                // Passes the date currently shown, so the dialog opens on it rather than on a
                // fixed default.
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
        // Both pickers are built here, during onCreate, so they exist before either date row can
        // be tapped and call show.
        initDatePicker();

        // Seeds the local ids and the visible names from the instance. A filter reopened later
        // therefore shows the criteria last confirmed.
        houseid = CgfkzrActivity.instance.lHouseid;
        textHousename.setText(CgfkzrActivity.instance.sHousename);
        payid = CgfkzrActivity.instance.lPayid;
        textPayname.setText(CgfkzrActivity.instance.sPayname);
        provid = CgfkzrActivity.instance.lProvid;
        textProvname.setText(CgfkzrActivity.instance.sProvname);
        handmanid = CgfkzrActivity.instance.lHandmanid;
        textHandmanname.setText(CgfkzrActivity.instance.sHandmanname);
        textMindate.setText(CgfkzrActivity.instance.sMindate);
        textMaxdate.setText(CgfkzrActivity.instance.sMaxdate);
        editNoteno.setText(CgfkzrActivity.instance.sNoteno);
        editHandno.setText(CgfkzrActivity.instance.sHandno);
        editRemark.setText(CgfkzrActivity.instance.sRemark);

        itemHousename = (LSettingItem)findViewById(R.id.item_housename);
        itemHousename.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                Intent intent = new Intent();
                intent.setClass(Cgfkzr_filterActivity.this, HouseHelpActivity.class);
                // Each lookup uses its own request code: 102 house, 106 provider, 114 payment, 108
                // handler. onActivityResult relies on these same numbers to know which field to
                // fill.
                Cgfkzr_filterActivity.this.startActivityForResult(intent, 102);
            }
        });

        itemProvname = (LSettingItem)findViewById(R.id.item_provname);
        itemProvname.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                Intent intent = new Intent();
                intent.setClass(Cgfkzr_filterActivity.this, ProvHelpActivity.class);
                Cgfkzr_filterActivity.this.startActivityForResult(intent, 106);
            }
        });

        itemPayname = (LSettingItem)findViewById(R.id.item_payname);
        itemPayname.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                Intent intent = new Intent();
                intent.setClass(Cgfkzr_filterActivity.this, PayHelpActivity.class);
                // The payment lookup is the only one started with an extra, kzcs set to "001".
                intent.putExtra("kzcs","001");
                Cgfkzr_filterActivity.this.startActivityForResult(intent, 114);
            }
        });

        itemHandmanname = (LSettingItem)findViewById(R.id.item_handmanname);
        itemHandmanname.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                Intent intent = new Intent();
                intent.setClass(Cgfkzr_filterActivity.this, EmplHelpActivity.class);
                Cgfkzr_filterActivity.this.startActivityForResult(intent, 108);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only positive result codes are handled. Activity.RESULT_OK is -1 and RESULT_CANCELED is
        // 0, so both return early here, and a lookup must finish with a positive code for its pick
        // to apply.
        if (resultCode <= 0) {
            return;
        }
        switch (requestCode){
            case 102:
                textHousename.setText(intent.getStringExtra("housename"));
                // A result missing the id extra sets the id to 0 while still showing the returned
                // name.
                houseid = intent.getLongExtra("houseid",0L);
                break;
            case 106:
                textProvname.setText(intent.getStringExtra("provname"));
                provid = intent.getLongExtra("provid",0L);
                break;
            case 108:
                // The employee lookup returns its values under "epname" and "epid" rather than
                // names built from the field.
                textHandmanname.setText(intent.getStringExtra("epname"));
                handmanid = intent.getLongExtra("epid",0L);
                break;
            case 114:
                textPayname.setText(intent.getStringExtra("payname"));
                payid = intent.getLongExtra("payid",0L);
                break;
        }

    }

    @Override
    protected void myRightButtonClick() {
        // The state tag is taken from the label of the checked button, not from its id. For
        // example, label "已提交" stores 1, "未提交" stores 0, and any other label stores 2. Changing a
        // label in the layout changes this mapping.
        RadioButton tmpradio = (RadioButton)findViewById(radiogroup.getCheckedRadioButtonId());
        String tmstr = tmpradio.getText().toString();
        if(tmstr.equals("未提交")){
            CgfkzrActivity.instance.iStatetag = 0;
        }else if(tmstr.equals("已提交")){
            CgfkzrActivity.instance.iStatetag = 1;
        }else{
            CgfkzrActivity.instance.iStatetag = 2;
        }
        // Dates and typed fields are trimmed before saving, so a note number of "  A12 " is stored
        // as "A12". Names from lookups are stored as displayed.
        CgfkzrActivity.instance.sMindate = textMindate.getText().toString().trim();
        CgfkzrActivity.instance.sMaxdate  = textMaxdate.getText().toString().trim();
        CgfkzrActivity.instance.sHandno= editHandno.getText().toString().trim();
        CgfkzrActivity.instance.sNoteno = editNoteno.getText().toString().trim();
        CgfkzrActivity.instance.sRemark = editRemark.getText().toString().trim();

        // Ids and their display names are written together so the instance keeps each pair
        // consistent for the next time this filter opens.
        CgfkzrActivity.instance.lHouseid = houseid;
        CgfkzrActivity.instance.sHousename = textHousename.getText().toString();
        CgfkzrActivity.instance.lProvid = provid;
        CgfkzrActivity.instance.sProvname = textProvname.getText().toString();
        CgfkzrActivity.instance.lPayid = payid;
        CgfkzrActivity.instance.sPayname = textPayname.getText().toString();
        CgfkzrActivity.instance.lHandmanid = handmanid;
        CgfkzrActivity.instance.sHandmanname = textHandmanname.getText().toString();

        // Runs only after every criterion has been written, so the search sees the new values.
        // Finishing afterwards returns to that screen.
        CgfkzrActivity.instance.myFind();
        myReturn();
    }

    private void initDatePicker() {
        // Both pickers share this range of 1900-01-01 through 2099-12-31, in millisecond
        // timestamps.
        long beginTimestamp = DateUtil.str2Long("1900-01-01", false);
        long endTimestamp = DateUtil.str2Long("2099-12-31", false);

        // 通过时间戳初始化日期，毫秒级别
        datePickerMindate = new CustomDatePicker(this, new CustomDatePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
                // The picked timestamp is shown as a date string. Nothing here compares it with
                // the max date, so a start after the end is saved as entered.
                textMindate.setText(DateUtil.long2Str(timestamp, false));
            }
        }, beginTimestamp, endTimestamp);
        // 不允许点击屏幕或物理返回键关闭
        datePickerMindate.setCancelable(false);
        // 不显示时和分
        datePickerMindate.setCanShowPreciseTime(false);
        // 不允许循环滚动
        datePickerMindate.setScrollLoop(false);

        // 通过时间戳初始化日期，毫秒级别
        datePickerMaxdate = new CustomDatePicker(this, new CustomDatePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
                // Same conversion as the min date, written to the max-date field.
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
