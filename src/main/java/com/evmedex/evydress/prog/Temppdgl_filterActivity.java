/*
 * Filter screen for the temporary stocktake list, covering date range, warehouse, item number,
 * note number, hand number, remark and submission state. Fields are prefilled from the public
 * filter fields of TemppdglActivity.instance, and edits stay local until the top-right button is
 * pressed. That button writes every value back, calls TemppdglActivity.instance.myFind and closes
 * the screen. Leaving any other way closes the screen without changing the list's filters.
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

public class Temppdgl_filterActivity extends BaseActivity {
	private TextView textMindate;
	private TextView textMaxdate;
	private TextView textHousename;

	private EditText editWareno;
	private EditText editNoteno;
	private EditText editHandno;
	private EditText editRemark;
	private RadioGroup radiogroup;
	private RadioButton radioStatetag0;
	private RadioButton radioStatetag1;
	private RadioButton radioStatetag2;

	private LSettingItem itemMindate;
	private LSettingItem itemMaxdate;
	private LSettingItem itemHousename;
	private LSettingItem itemWareno;

	private CustomDatePicker datePickerMindate;
	private CustomDatePicker datePickerMaxdate;

	/**
	 * Warehouse id chosen on this screen. It starts from the list's current value and is replaced
	 * by the warehouse help result.
	 */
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
		finish();
	}

	//初始化控件
	private void initView() {
		ScrollView lay_scroll = findViewById(R.id.sc_view);
		lay_scroll.setVerticalScrollBarEnabled(false);
		lay_scroll.setHorizontalScrollBarEnabled(false);
		textMindate = findViewById(R.id.text_mindate);
		textMaxdate = findViewById(R.id.text_maxdate);
		textHousename = findViewById(R.id.text_housename);

		editWareno =  findViewById(R.id.edit_wareno);
		editWareno.addTextChangedListener(new EditChangedListener(editWareno));
		editNoteno =  findViewById(R.id.edit_noteno);
		editNoteno.addTextChangedListener(new EditChangedListener(editNoteno));
		editHandno =  findViewById(R.id.edit_handno);
		editHandno.addTextChangedListener(new EditChangedListener(editHandno));
		editRemark =  findViewById(R.id.edit_remark);
		radiogroup = findViewById(R.id.radiogrp_statetag);
		radioStatetag0 = findViewById(R.id.radio_statetag0);
		radioStatetag1 = findViewById(R.id.radio_statetag1);
		radioStatetag2 = findViewById(R.id.radio_statetag2);
		// States 0, 1 and 2 select the matching radio button. Any other value leaves the layout's
		// default selection.
		switch (TemppdglActivity.instance.iStatetag){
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
				// Each picker opens at the date currently shown in its text field.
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
		initDatePicker();
		houseid = TemppdglActivity.instance.lHouseid;
		textHousename.setText(TemppdglActivity.instance.sHousename);
		textMindate.setText(TemppdglActivity.instance.sMindate);
		textMaxdate.setText(TemppdglActivity.instance.sMaxdate);
		editWareno.setText(TemppdglActivity.instance.sWareno);
		editHandno.setText(TemppdglActivity.instance.sHandno);
		editNoteno.setText(TemppdglActivity.instance.sNoteno);
		editRemark.setText(TemppdglActivity.instance.sRemark);

		//选择仓库事件
		itemHousename = findViewById(R.id.item_housename);
		itemHousename.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
			@Override
			public void click(boolean isChecked) {
				Intent intent = new Intent();
				intent.setClass(Temppdgl_filterActivity.this, HouseHelpActivity.class);
				Temppdgl_filterActivity.this.startActivityForResult(intent, 102);
			}
		});
		//选择货号事件
		itemWareno = findViewById(R.id.item_wareno);
		itemWareno.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
			@Override
			public void click(boolean isChecked) {
				Intent intent = new Intent();
				intent.setClass(Temppdgl_filterActivity.this, WareHelpActivity.class);
				// Clears the help screen's static search text so the item search starts empty.
				WareHelpActivity.sFindbox ="";
				Temppdgl_filterActivity.this.startActivityForResult(intent, 110);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only positive result codes are handled; RESULT_OK (-1) and RESULT_CANCELED (0) both
		// return here, so a help screen has to finish with a positive code for its choice to
		// apply.
		if (resultCode<=0){
			return;
		}
		switch (requestCode) {
			case 102:
				textHousename.setText(data.getStringExtra("housename"));
				// Falls back to 0 if the help screen returns no "houseid" extra.
				houseid = data.getLongExtra("houseid", 0);
				break;
			case 110:
				editWareno.setText(data.getStringExtra("wareno"));
				break;
			default:
				break;
		}
	}
	//重写右上角按钮事件
	@Override
	protected void myRightButtonClick() {
		// The state is taken from the label of the checked button: "未提交" gives 0, "已提交" gives 1
		// and any other label gives 2.
		RadioButton radio1 =  this.findViewById(radiogroup.getCheckedRadioButtonId());
		String sStatetag = radio1.getText().toString();
		if (sStatetag.equals("未提交")){
			TemppdglActivity.instance.iStatetag = 0;
		}else if (sStatetag.equals("已提交")){
			TemppdglActivity.instance.iStatetag = 1;
		}else{
			TemppdglActivity.instance.iStatetag = 2;
		}
		// Text fields are trimmed before being stored, while the warehouse name is copied exactly
		// as displayed.
		TemppdglActivity.instance.sMindate =textMindate.getText().toString().trim();
		TemppdglActivity.instance.sMaxdate =textMaxdate.getText().toString().trim();
		TemppdglActivity.instance.sHandno = editHandno.getText().toString().trim();
		TemppdglActivity.instance.sWareno = editWareno.getText().toString().trim();
		TemppdglActivity.instance.sNoteno = editNoteno.getText().toString().trim();
		TemppdglActivity.instance.sRemark = editRemark.getText().toString().trim();
		TemppdglActivity.instance.lHouseid = houseid;
		TemppdglActivity.instance.sHousename = textHousename.getText().toString();
		// Re-runs the list query with the new filters before this screen closes.
		TemppdglActivity.instance.myFind();
		// 关闭筛选界面
		myReturn();
	}

	private void initDatePicker() {
		// Both pickers share the range from 1900-01-01 to 2099-12-31.
		long beginTimestamp = DateUtil.str2Long("1900-01-01", false);
		long endTimestamp = DateUtil.str2Long("2099-12-31", false);

		// The callback writes the formatted date into the text field, which is read back when the
		// filter is confirmed. The picker can't be cancelled, shows dates without times, and
		// doesn't loop or animate.
		datePickerMindate = new CustomDatePicker(this, new CustomDatePicker.Callback() {
			@Override
			public void onTimeSelected(long timestamp) {
				textMindate.setText(DateUtil.long2Str(timestamp, false));
			}
		}, beginTimestamp, endTimestamp);
		datePickerMindate.setCancelable(false);
		datePickerMindate.setCanShowPreciseTime(false);
		datePickerMindate.setScrollLoop(false);
		datePickerMindate.setCanShowAnim(false);

		datePickerMaxdate = new CustomDatePicker(this, new CustomDatePicker.Callback() {
			@Override
			public void onTimeSelected(long timestamp) {
				textMaxdate .setText(DateUtil.long2Str(timestamp, false));
			}
		}, beginTimestamp, endTimestamp);
		datePickerMaxdate.setCancelable(false);
		datePickerMaxdate.setCanShowPreciseTime(false);
		datePickerMaxdate.setScrollLoop(false);
		datePickerMaxdate.setCanShowAnim(false);
	}
}
