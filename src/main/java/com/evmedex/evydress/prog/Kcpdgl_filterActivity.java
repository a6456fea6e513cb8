/*
 * Edits the search conditions of the stock-count list screen and hands them back to it. Every
 * field is first filled from the public fields of KcpdglActivity.instance. The user changes them
 * through text boxes, a status radio group, two date pickers, and the house and ware lookup
 * screens. Nothing is written back until the right title button is pressed. That press copies the
 * values into KcpdglActivity.instance, calls its myFind() and closes this screen.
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

public class Kcpdgl_filterActivity extends BaseActivity {
    /**
     * These views only display values. For the dates and the house name, their current text is
     * what myRightButtonClick copies back to the parent.
     */
    private TextView textMindate,textMaxdate,textHousename;
    private RadioButton radioStatetag0,radioStatetag1,radioStatetag2;
    private RadioGroup radiogroup;
    private EditText editWareno,editNoteno,editHandno,editRemark;
    private LSettingItem itemMindate,itemMaxdate,itemHousename,itemWareno;
    //自定义日期时间控件
    private CustomDatePicker datePickerMindate,datePickerMaxdate;
    //临时变量
    private Long houseid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firsthouse_filter);

        myInit(true);
        textTitle.setText(getResources().getString(R.string.filter_title));
        buttonRight.setBackgroundResource(R.drawable.go_find_32dp);
        initView();
	}
	@Override
    protected void myReturn() {
		// Only finishes the screen. The parent's filter fields are written only in
		// myRightButtonClick, so any edits made here are dropped.
		this.finish();
	}
    private void initView(){
        ScrollView sc_view = (ScrollView) findViewById(R.id.sc_view);
        sc_view.setVerticalScrollBarEnabled(false);
        sc_view.setHorizontalScrollBarEnabled(false);
        //自定义输入控件
        textMindate = (TextView) findViewById(R.id.text_mindate);
        textMaxdate = (TextView) findViewById(R.id.text_maxdate);
        textHousename = (TextView) findViewById(R.id.text_housename);
        editWareno = (EditText) findViewById(R.id.edit_wareno);
        editWareno.addTextChangedListener(new EditChangedListener(editWareno));
        editNoteno = (EditText) findViewById(R.id.edit_noteno);
        editNoteno.addTextChangedListener(new EditChangedListener(editNoteno));
        editHandno = (EditText) findViewById(R.id.edit_handno);
        editHandno.addTextChangedListener(new EditChangedListener(editHandno));
        editRemark = (EditText) findViewById(R.id.edit_remark);
        //单选按钮组
        radiogroup = (RadioGroup) findViewById(R.id.radiogrp_statetag);
        radioStatetag0 = (RadioButton) findViewById(R.id.radio_statetag0);
        radioStatetag1 = (RadioButton) findViewById(R.id.radio_statetag1);
        radioStatetag2 = (RadioButton) findViewById(R.id.radio_statetag2);
        // Maps the parent's stored status 0, 1 or 2 onto the three buttons. Any other value
        // matches no case and leaves the group as the layout defines it. The reverse mapping in
        // myRightButtonClick goes by button caption, not by id.
        switch (KcpdglActivity.instance.iStatetag){
            case 2:
                radioStatetag0.setChecked(false);
                radioStatetag1.setChecked(false);
                radioStatetag2.setChecked(true);
                break;
            case 1:
                radioStatetag0.setChecked(false);
                radioStatetag1.setChecked(true);
                radioStatetag2.setChecked(false);
                break;
            case 0:
                radioStatetag0.setChecked(true);
                radioStatetag1.setChecked(false);
                radioStatetag2.setChecked(false);
                break;
        }
        //列表选择条
        itemMindate =  (LSettingItem) findViewById(R.id.item_mindate);
        // The picker opens on the date currently shown, so reopening it starts from the last pick.
        itemMindate.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean check) {
                datePickerMindate.show(textMindate.getText().toString());
            }
        });
        itemMaxdate =  (LSettingItem) findViewById(R.id.item_maxdate);
        itemMaxdate.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean check) {
                datePickerMaxdate.show(textMaxdate.getText().toString());
            }
        });

        // Must run inside initView, before the user can tap anything, because both date rows'
        // click listeners dereference the pickers created here.
        initDatePicker();
        //显示其他字段
        houseid = KcpdglActivity.instance.lHouseid;
        textHousename.setText(KcpdglActivity.instance.sHousename);
        textMindate.setText(KcpdglActivity.instance.sMindate);
        textMaxdate.setText(KcpdglActivity.instance.sMaxdate);
        editWareno.setText(KcpdglActivity.instance.sWareno);
        editNoteno.setText(KcpdglActivity.instance.sNoteno);
        editHandno.setText(KcpdglActivity.instance.sHandno);
        editRemark.setText(KcpdglActivity.instance.sRemark);

        itemHousename =  (LSettingItem) findViewById(R.id.item_housename);
        itemHousename.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean check) {
                Intent bi = new Intent();
                bi.setClass(Kcpdgl_filterActivity.this, HouseHelpActivity.class);
                // Request code 102 is what onActivityResult matches to read housename and houseid
                // back.
                startActivityForResult(bi, 102);
            }
        });
        itemWareno =  (LSettingItem) findViewById(R.id.item_wareno);
        itemWareno.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean check) {
                Intent bi = new Intent();
                bi.setClass(Kcpdgl_filterActivity.this, WareHelpActivity.class);
                // Clears the static sFindbox shared with WareHelpActivity before launching, so a
                // value left in it by an earlier use is not carried into this lookup.
                WareHelpActivity.sFindbox = "";
                startActivityForResult(bi, 110);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //空返回或异常返回，将导致闪退的问题
        if (resultCode <= 0) {
            return;
        }
        switch (requestCode) {
            case 102://仓库档案
                textHousename.setText(data.getStringExtra("housename"));
                // A missing extra yields 0 here rather than null.
                houseid = data.getLongExtra("houseid", 0);
                break;
            case 110://商品档案
                // Only the code text is filled in and no ware id is kept, so this criterion is the
                // code string, whether typed or chosen.
                editWareno.setText(data.getStringExtra("wareno"));
                break;
        }
    }

	@Override
    protected void myRightButtonClick() {
        //获取选定的业务的状态，0-未提交；1-已提交
        RadioButton rb = (RadioButton)findViewById(radiogroup.getCheckedRadioButtonId());
        String radioButton = rb.getText().toString();
        if (radioButton.equals("未提交"))  KcpdglActivity.instance.iStatetag =0;
        else if (radioButton.equals("已提交"))  KcpdglActivity.instance.iStatetag =1;
        else    KcpdglActivity.instance.iStatetag =2;

        // Typed and picked values are trimmed before storing, so ' A01 ' is saved as 'A01'. The
        // house name at the end is copied as displayed.
        KcpdglActivity.instance.sMindate = textMindate.getText().toString().trim();
        KcpdglActivity.instance.sMaxdate = textMaxdate.getText().toString().trim();
        KcpdglActivity.instance.sHandno = editHandno.getText().toString().trim();
        KcpdglActivity.instance.sWareno = editWareno.getText().toString().trim();
        KcpdglActivity.instance.sNoteno = editNoteno.getText().toString().trim();
        KcpdglActivity.instance.sRemark = editRemark.getText().toString().trim();
        KcpdglActivity.instance.lHouseid = houseid;
        KcpdglActivity.instance.sHousename = textHousename.getText().toString();

        // All fields are assigned before this call so that the parent's search sees the complete
        // new filter. Only then does this screen close.
        KcpdglActivity.instance.myFind();
        myReturn();
    }

    private void initDatePicker() {

        // Both pickers share the range 1900-01-01 to 2099-12-31, computed once here.
        long beginTimestamp = DateUtil.str2Long("1900-01-01", false);
        long endTimestamp = DateUtil.str2Long("2099-12-31", false);

        datePickerMindate = new CustomDatePicker(this, new CustomDatePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
                // The pick is shown as a date-only string. That text is what myRightButtonClick
                // later stores as sMindate.
                textMindate.setText(DateUtil.long2Str(timestamp, false));
            }
        }, beginTimestamp, endTimestamp);
// 不允许点击屏幕或物理返回键关闭
        datePickerMindate.setCancelable(false);
// 不显示时和分
        datePickerMindate.setCanShowPreciseTime(false);
// 不允许循环滚动
        datePickerMindate.setScrollLoop(false);
// 不允许滚动动画
        datePickerMindate.setCanShowAnim(false);

        datePickerMaxdate = new CustomDatePicker(this, new CustomDatePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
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
