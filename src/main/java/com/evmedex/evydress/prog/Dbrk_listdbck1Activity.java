/*
 * Lets the user edit the search filter held by Dbrk_listdbckActivity and hands it back to that
 * screen. It has a target warehouse in place of a source warehouse, and it keeps no state choice.
 * Every field starts from the static Dbrk_listdbckActivity.instance, so that screen must exist
 * first. Warehouse and goods help screens answer through onActivityResult, with housebj telling
 * request 102 which warehouse field to fill, and the date rows open pickers with a shared range.
 * Confirming copies every field back, calls myFind on that screen and finishes.
 */
package com.evmedex.evydress.prog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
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

public class Dbrk_listdbck1Activity extends BaseActivity {

    private LSettingItem itemMindate, itemMaxdate,itemTohousename,itemHousename,itemWareno;
    private TextView textMindate, textMaxdate, textHousename,textTohousename;
    private EditText editWareno,editNoteno,editHandno,editRemark;

    private CustomDatePicker datePickerMindate, datePickerMaxdate;

    /**
     * Ids of the chosen warehouse and target warehouse. They start from Dbrk_listdbckActivity and
     * are replaced by warehouse-help results.
     */
    private Long houseid,tohouseid;
    private Integer housebj=0;//0 库  1:目标库

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the dbck filter layout, whose state section is hidden in initView.
        setContentView(R.layout.activity_dbck_filter);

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
        textTohousename = findViewById(R.id.text_tohousename);
        textHousename = findViewById(R.id.text_housename);
        editWareno = findViewById(R.id.edit_wareno);
        editWareno.addTextChangedListener(new EditChangedListener(editWareno));
        editNoteno = (EditText) findViewById(R.id.edit_noteno);
        editNoteno.addTextChangedListener(new EditChangedListener(editNoteno));
        editHandno = (EditText) findViewById(R.id.edit_handno);
        editHandno.addTextChangedListener(new EditChangedListener(editHandno));
        editRemark = (EditText) findViewById(R.id.edit_remark);
        // The layout's state section is hidden because this filter stores no state value.
        findViewById(R.id.ll_statetag).setVisibility(View.GONE);

        itemMindate=findViewById(R.id.item_mindate);
        itemMindate.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                // Opens the picker on the date currently shown in the label.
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

        initDatePicker();

        // Restores the filter currently held by Dbrk_listdbckActivity.instance, so reopening shows
        // the last applied values.
        houseid=Dbrk_listdbckActivity.instance.lHouseid;
        textHousename.setText(Dbrk_listdbckActivity.instance.sHousename);
        tohouseid=Dbrk_listdbckActivity.instance.lTohouseid;
        textTohousename.setText(Dbrk_listdbckActivity.instance.sTohousename);
        textMindate.setText(Dbrk_listdbckActivity.instance.sMindate);
        textMaxdate.setText(Dbrk_listdbckActivity.instance.sMaxdate);
        editWareno.setText(Dbrk_listdbckActivity.instance.sWareno);
        editNoteno.setText(Dbrk_listdbckActivity.instance.sNoteno);
        editHandno.setText(Dbrk_listdbckActivity.instance.sHandno);
        editRemark.setText(Dbrk_listdbckActivity.instance.sRemark);

        itemWareno=findViewById(R.id.item_wareno);
        itemWareno.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
            }
        });

        itemHousename=findViewById(R.id.item_housename);
        itemHousename.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                // Targets the main warehouse for the next code-102 result.
                housebj=0;
                Intent intent=new Intent();
                intent.setClass(Dbrk_listdbck1Activity.this,HouseHelpActivity.class);
                startActivityForResult(intent,102);
            }
        });
        itemTohousename=findViewById(R.id.item_tohousename);
        itemTohousename.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                // Targets the destination warehouse for the next code-102 result.
                housebj=1;
                Intent intent=new Intent();
                intent.setClass(Dbrk_listdbck1Activity.this,HouseHelpActivity.class);
                startActivityForResult(intent,102);
            }
        });

        // The goods row is looked up again here and given the listener that opens the goods help
        // screen with request code 110.
        itemWareno=findViewById(R.id.item_wareno);
        itemWareno.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                Intent intent=new Intent();
                intent.setClass(Dbrk_listdbck1Activity.this, WareHelpActivity.class);
                // Empties the goods help screen's static search text before it opens.
                WareHelpActivity.sFindbox="";
                startActivityForResult(intent,110);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only positive result codes go on. RESULT_CANCELED (0) and RESULT_OK (-1) both end here,
        // so the help screens must reply with a positive code.
        if (resultCode<=0){
            return;
        }
        // housebj routes the returned name and id to the main or target warehouse. An absent
        // houseid extra becomes 0.
        if (requestCode==102) {
            //仓库帮助返回
            if (housebj==0) {
                textHousename.setText(data.getStringExtra("housename"));
                houseid = data.getLongExtra("houseid", 0);
            }else{
                textTohousename.setText(data.getStringExtra("housename"));
                tohouseid = data.getLongExtra("houseid", 0);
            }
        }
        // Goods help only fills the goods code text.
        if (requestCode==110){
            //商品帮助返回
            editWareno.setText(data.getStringExtra("wareno"));
        }
    }

    @Override
    protected void myRightButtonClick() {
        // Dates and codes are trimmed, while warehouse names and ids are copied as they stand. No
        // state field is written, unlike the DbrkActivity filter.
        Dbrk_listdbckActivity.instance.sMindate = textMindate.getText().toString().trim();
        Dbrk_listdbckActivity.instance.sMaxdate = textMaxdate.getText().toString().trim();
        Dbrk_listdbckActivity.instance.sHandno = editHandno.getText().toString().trim();
        Dbrk_listdbckActivity.instance.sWareno = editWareno.getText().toString().trim();
        Dbrk_listdbckActivity.instance.sNoteno = editNoteno.getText().toString().trim();
        Dbrk_listdbckActivity.instance.sRemark = editRemark.getText().toString().trim();
        Dbrk_listdbckActivity.instance.lHouseid=houseid;
        Dbrk_listdbckActivity.instance.sHousename=textHousename.getText().toString();
        Dbrk_listdbckActivity.instance.lTohouseid=tohouseid;
        Dbrk_listdbckActivity.instance.sTohousename=textTohousename.getText().toString();
        // myFind runs only after every field is stored; then this screen closes.
        Dbrk_listdbckActivity.instance.myFind();
        myReturn();
    }

    private void initDatePicker() {
        // Both pickers share the bounds 1900-01-01 to 2099-12-31.
        long beginTimestamp = DateUtil.str2Long("1900-01-01", false);
        long endTimestamp = DateUtil.str2Long("2099-12-31", false);
        // A selected timestamp is turned back into text with the same false flag as the bounds.
        // The label text, not the timestamp, is what gets stored on confirm.
        datePickerMindate=new CustomDatePicker(this, new CustomDatePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
                textMindate.setText(DateUtil.long2Str(timestamp, false));
            }
        }, beginTimestamp, endTimestamp);
        // Non-cancelable, without precise time, looping or animation; the max-date picker is set
        // the same way.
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
