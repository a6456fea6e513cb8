/*
 * Edits the search filter of the purchase-return list held in CgthActivity.instance. initView
 * copies the current filter fields into the form: state radio, date range, supplier, warehouse,
 * ware, hand, note and remark numbers. Supplier, warehouse and ware are chosen through help
 * screens started for results with request codes 106, 102 and 110, and onActivityResult writes the
 * picks back into the form. Dates come from two date pickers. The right title button copies every
 * field back into CgthActivity.instance, calls its myFind to rerun the search, and closes.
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
import com.evmedex.evydress.help.WareHelpActivity;
import com.evmedex.tools.DateUtil;
import com.evmedex.tools.EditChangedListener;
import com.leon.lib.settingview.LSettingItem;

public class Cgth_filterActivity  extends BaseActivity {

    private CustomDatePicker datePickerMindate;
    private CustomDatePicker datePickerMaxdate;

    private RadioGroup radiogroup;
    private RadioButton radioStatetag0;
    private RadioButton radioStatetag1;
    private RadioButton radioStatetag2;

    private LSettingItem itemMindate;
    private LSettingItem itemMaxdate;
    private LSettingItem itemProvname;
    private LSettingItem itemHousename;
    private LSettingItem itemWareno;

    private TextView textMindate;
    private TextView textMaxdate;
    private TextView  textOrderid;
    private TextView  textProvname;
    private TextView  textHousename;
    private EditText  editHandno;
    private EditText  editWareno;
    private EditText  editNoteno;
    private EditText  editRemark;

    /**
     * Held here rather than read from a view, because the screen shows only names. They are filled
     * from CgthActivity.instance and replaced by help-screen picks.
     */
    private Long provid;//供应商
    private Long houseid;//仓库

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cgrk_filter);
        // Passing true makes the base activity set up the right title button that
        // myRightButtonClick answers.
        myInit(true);
        textTitle.setText(getResources().getString(R.string.filter_title));//设置标题栏
        buttonRight.setBackgroundResource(R.drawable.go_find_32dp);
        initView();//初始化布局
    }

    @Override//返回按钮被点击
    protected void myReturn() {
        finish();
    }

    private void initView() {
        ScrollView scrollView=(ScrollView)findViewById(R.id.sc_view);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setHorizontalScrollBarEnabled(false);

        textMindate = (TextView)findViewById(R.id.text_mindate);
        textMaxdate = (TextView)findViewById(R.id.text_maxdate);
        textProvname = (TextView)findViewById(R.id.text_provname);
        textHousename = (TextView)findViewById(R.id.text_housename);

        editWareno=(EditText)findViewById(R.id.edit_wareno);
        // The ware, note and hand number fields share the project's EditChangedListener.
        editWareno.addTextChangedListener(new EditChangedListener(editWareno));//文本改变监听类
        editNoteno=(EditText)findViewById(R.id.edit_noteno);
        editNoteno.addTextChangedListener(new EditChangedListener(editNoteno));//文本改变监听类

        editHandno=(EditText)findViewById(R.id.edit_handno);
        editHandno.addTextChangedListener(new EditChangedListener(editHandno));//文本改变监听类

        editRemark=(EditText)findViewById(R.id.edit_remark);

        radiogroup=(RadioGroup)findViewById(R.id.radiogrp_statetag);
        radioStatetag0=(RadioButton)findViewById(R.id.radio_statetag0);
        radioStatetag1=(RadioButton)findViewById(R.id.radio_statetag1);
        radioStatetag2=(RadioButton)findViewById(R.id.radio_statetag2);

        // Shows the stored state tag. Only 0, 1 and 2 are mapped; any other value leaves the
        // radios as the layout set them.
        switch (CgthActivity.instance.iStatetag){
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

        itemMindate=(LSettingItem)findViewById(R.id.item_mindate);
        itemMindate.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                // Opens the picker at the date already shown, so the current filter is the
                // starting point.
                datePickerMindate.show(textMindate.getText().toString());
            }
        });
        itemMaxdate=(LSettingItem)findViewById(R.id.item_maxdate);
        itemMaxdate.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                datePickerMaxdate.show(textMaxdate.getText().toString());
            }
        });

        // Must run before any date item is tapped, since the click handlers use the two pickers it
        // creates.
        initDatePicker();

        // Seeds the form from the list screen's current filter, so reopening the screen shows the
        // last search.
        houseid = CgthActivity.instance.lHouseid;
        textHousename.setText(CgthActivity.instance.sHousename);
        provid = CgthActivity.instance.lProvid;
        textProvname.setText(CgthActivity.instance.sProvname);
        textHousename.setText(CgthActivity.instance.sHousename);

        textMindate.setText(CgthActivity.instance.sMindate);
        textMaxdate.setText(CgthActivity.instance.sMaxdate);

        editWareno.setText(CgthActivity.instance.sWareno);
        editHandno.setText(CgthActivity.instance.sHandno);
        editNoteno.setText(CgthActivity.instance.sNoteno);
        editRemark.setText(CgthActivity.instance.sRemark);

        //供应商选择
        itemProvname=(LSettingItem)findViewById(R.id.item_provname);
        itemProvname.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                Intent intent = new Intent();
                intent.setClass(Cgth_filterActivity.this, ProvHelpActivity.class);
                startActivityForResult(intent, 106);//ProvHelpActivity
            }
        });

        //仓库选择
        itemHousename=(LSettingItem)findViewById(R.id.item_housename);
        itemHousename.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                Intent intent = new Intent();
                intent.setClass(Cgth_filterActivity.this, HouseHelpActivity.class);
                startActivityForResult(intent, 102);//HouseHelpActivity
            }
        });

        //商品编号选择
        itemWareno=(LSettingItem)findViewById(R.id.item_wareno);
        itemWareno.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                Intent intent = new Intent();
                intent.setClass(Cgth_filterActivity.this, WareHelpActivity.class);
                // Clears the help screen's shared static search text first, so it opens without a
                // leftover filter.
                WareHelpActivity.sFindbox="";
                startActivityForResult(intent, 110);//WareHelpActivity
            }
        });


    }

    @Override//(startActivityForResult)HouseHelpActivity  ProvHelpActivity  WareHelpActivity返回
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only positive result codes are processed. Cancel (0) and Activity.RESULT_OK (-1) both
        // return here, so the help screens must reply with a positive code for a pick to apply.
        if (resultCode<=0){
            return;//返回
        }

        switch (requestCode) {
            case 110://WareHelpActivity
                editWareno.setText( intent.getStringExtra("wareno"));
                break;
            case 102://HouseHelpActivity
                textHousename.setText(intent.getStringExtra("housename"));
                // A missing houseid extra becomes 0. The same applies to provid below.
                houseid =intent.getLongExtra("houseid",0);
                break;
            case 106://ProvHelpActivity
                textProvname.setText(intent.getStringExtra("provname"));
                provid =intent.getLongExtra("provid",0);
                break;
        }
    }

    //点击确定button相当于点击了确定事件
    @Override
    protected void myRightButtonClick(){
        // The state tag is decided by the checked radio's visible label: "未提交" gives 0, "已提交"
        // gives 1, and any other label gives 2. Changing the label text in the layout changes the
        // mapping.
        RadioButton radiobutton=(RadioButton) findViewById(radiogroup.getCheckedRadioButtonId());
        String  strRad=radiobutton.getText().toString();
        if (strRad.equals("未提交")){
            CgthActivity.instance.iStatetag=0;
        }else{
            if (strRad.equals("已提交")){
                CgthActivity.instance.iStatetag=1;
            }else{
                CgthActivity.instance.iStatetag=2;
            }
        }

        // Text fields are trimmed before being stored. The supplier and warehouse names are copied
        // as shown.
        CgthActivity.instance.sMindate=textMindate.getText().toString().trim();
        CgthActivity.instance.sMaxdate=textMaxdate.getText().toString().trim();
        CgthActivity.instance.sHandno=editHandno.getText().toString().trim();
        CgthActivity.instance.sWareno=editWareno.getText().toString().trim();
        CgthActivity.instance.sNoteno=editNoteno.getText().toString().trim();
        CgthActivity.instance.sRemark=editRemark.getText().toString().trim();
        CgthActivity.instance.lHouseid = houseid;
        CgthActivity.instance.sHousename=textHousename.getText().toString();
        CgthActivity.instance.lProvid = provid;
        CgthActivity.instance.sProvname=textProvname.getText().toString();

        // Runs the search with the new filter before this screen closes.
        CgthActivity.instance.myFind();
        myReturn();
    }

    /***
     * 定义起始、截止日期选择器
     */
    private void initDatePicker(){
        // Both pickers allow only dates between these two bounds.
        long beginTimestamp = DateUtil.str2Long("1900-01-01", false);
        long endTimestamp = DateUtil.str2Long("2099-12-31", false);
        datePickerMindate=new CustomDatePicker(this, new CustomDatePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
                textMindate.setText(DateUtil.long2Str(timestamp, false));
            }
        }, beginTimestamp, endTimestamp);
        // Not cancelable, so a touch outside the picker does not dismiss it. Only an explicit
        // choice or close does.
        datePickerMindate.setCancelable(false);
        datePickerMindate.setCanShowPreciseTime(false);
        datePickerMindate.setScrollLoop(false);
        datePickerMindate.setCanShowAnim(false);
        // Same settings as the start picker, except the chosen date goes to the end date text.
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
