/*
 * Edits the query settings kept on the shared XslrfxActivity.instance. On creation it copies that
 * instance's dates, ids, names, sort and mode indexes into its own views and fields. The user
 * changes them through date pickers, single-choice dialogs, radio groups and lookup screens
 * started for a result. Pressing the right button writes every value back and calls myFind on the
 * instance. Values chosen here stay in this activity's fields until then, so leaving through
 * myReturn leaves the shared instance unchanged.
 */
package com.evmedex.evydress.prog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evmedex.datepicker.CustomDatePicker;
import com.evmedex.evydress.BaseActivity;
import com.evmedex.evydress.R;
import com.evmedex.evydress.help.BrandHelpActivity;
import com.evmedex.evydress.help.EmplHelpActivity;
import com.evmedex.evydress.help.HouseHelpActivity;
import com.evmedex.evydress.help.WaretypeHelpActivity;
import com.evmedex.tools.DateUtil;
import com.evmedex.tools.ToolUtil;
import com.leon.lib.settingview.LSettingItem;

public class Xslrfx_filterActivity extends BaseActivity {

	private RadioButton radioAsc,radioDesc;
	private RadioGroup radiogroup,radiogrpSortid,radiogrpXsfs;
	/**
	 * indexOrderid and indexCxfs are committed positions in arrayOrderby and arrayCxfs. itemindex
	 * holds the pending choice while a dialog is open, and each dialog resets it from its
	 * committed index before showing.
	 */
	private int indexOrderid,indexCxfs,itemindex;
	/**
	 * Boxed ids are copied from the instance, replaced by onActivityResult, and written back
	 * unchanged by myRightButtonClick.
	 */
	private Long houseid,brandid,typeid,salemanid;
	private TextView textHousename,textBrandname,textTypename,textMindate,textMaxdate,textSalemanname,
			textOrderid,textCxfs;
	private CustomDatePicker datePickerMindate,datePickerMaxdate;
	private LSettingItem itemSalemanname,itemHousename,itemTypename,itemBrandname,itemMindate,
            itemMaxdate,itemOrderid,itemCxfs;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xslrfx_filter);
		myInit(true);
		textTitle.setText(getResources().getString(R.string.filter_title));
		buttonRight.setBackgroundResource(R.drawable.go_find_32dp);
		// initView must follow setContentView, because every findViewById it makes looks into
		// activity_xslrfx_filter.
		initView();
	}
	
	@Override
	protected void myReturn() {
		finish();	
	}
	
	private void initView(){
		textMindate=(TextView)findViewById(R.id.text_mindate);
		textMaxdate=(TextView)findViewById(R.id.text_maxdate);
		textHousename=(TextView)findViewById(R.id.text_provname);
		textTypename=(TextView)findViewById(R.id.text_typename);
		textBrandname=(TextView)findViewById(R.id.text_brandname);
		textHousename=(TextView)findViewById(R.id.text_housename);
		textSalemanname=(TextView)findViewById(R.id.text_salemanname);
		textCxfs=(TextView)findViewById(R.id.text_cxfs);

		textOrderid=(TextView)findViewById(R.id.text_orderid);
		itemOrderid=(LSettingItem) findViewById(R.id.item_orderid);
		radiogrpSortid=(RadioGroup)findViewById(R.id.radiogrp_sortid);

		itemMindate=(LSettingItem) findViewById(R.id.item_mindate);
		itemMindate.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {			
			@Override
			public void click(boolean isChecked) {
				// Passing the shown text makes the picker open on the date already chosen. The
				// picker field is read only at click time, so creating it later in initDatePicker
				// is enough.
				datePickerMindate.show(textMindate.getText().toString());			
			}
		});
		itemMaxdate=(LSettingItem) findViewById(R.id.item_maxdate);
		itemMaxdate.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
			@Override
			public void click(boolean isChecked) {
				datePickerMaxdate.show(textMaxdate.getText().toString());				
			}
		});
		// This runs before the view can receive clicks, so both pickers exist before either date
		// item can be tapped.
		initDatePicker();

		// The stored indexes are used directly as array positions, so a value outside arrayCxfs or
		// arrayOrderby would throw ArrayIndexOutOfBoundsException here.
		indexCxfs=XslrfxActivity.instance.cxfs;
		textCxfs.setText(XslrfxActivity.arrayCxfs[indexCxfs]);
		indexOrderid=XslrfxActivity.instance.iOrderid;
		textOrderid.setText(XslrfxActivity.arrayOrderby[indexOrderid]);
		radioAsc=(RadioButton)findViewById(R.id.radio_asc);
		radioDesc=(RadioButton)findViewById(R.id.radio_desc);
		// Only the exact string desc checks the descending button; any other value keeps the
		// layout's initial selection.
		if (XslrfxActivity.instance.sOrder.equals("desc")){
			radioDesc.setChecked(true);
			radioAsc.setChecked(false);
		}
		textMindate.setText(XslrfxActivity.instance.sMindate);
		textMaxdate.setText(XslrfxActivity.instance.sMaxdate);
		houseid=XslrfxActivity.instance.lHouseid;
		textHousename.setText(XslrfxActivity.instance.sHousename);
		brandid=XslrfxActivity.instance.lBrandid;
		textBrandname.setText(XslrfxActivity.instance.sBrandname);
		typeid=XslrfxActivity.instance.lTypeid;
		textTypename.setText(XslrfxActivity.instance.sTypename);
		salemanid=XslrfxActivity.instance.lSalemanid; 
		textSalemanname.setText(XslrfxActivity.instance.sSalemanname);
		
		itemOrderid.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
			@Override
			public void click(boolean isChecked) {
				mySelectOrderid();				
			}
		});

		itemCxfs=(LSettingItem) findViewById(R.id.item_cxfs);
		itemCxfs.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
			@Override
			public void click(boolean isChecked) {
				mySelectCxfs();
			}
		});

		itemHousename=(LSettingItem) findViewById(R.id.item_housename);
		itemHousename.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
			@Override
			public void click(boolean isChecked) {
				Intent intent = new Intent();
				intent.setClass(Xslrfx_filterActivity.this, HouseHelpActivity.class);
				// Each lookup screen gets its own request code (102 house, 108 employee, 103
				// brand, 116 type), which onActivityResult uses to pick the field to fill.
				Xslrfx_filterActivity.this.startActivityForResult(intent, 102);			
			}
		});
		itemSalemanname=(LSettingItem) findViewById(R.id.item_salemanname);
		itemSalemanname.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
			@Override
			public void click(boolean isChecked) {
				Intent intent = new Intent();
				intent.setClass(Xslrfx_filterActivity.this, EmplHelpActivity.class);
				Xslrfx_filterActivity.this.startActivityForResult(intent, 108);			
			}
		});
		itemBrandname=(LSettingItem) findViewById(R.id.item_brandname);
		itemBrandname.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
			@Override
			public void click(boolean isChecked) {
				Intent intent = new Intent();
				intent.setClass(Xslrfx_filterActivity.this, BrandHelpActivity.class);
				Xslrfx_filterActivity.this.startActivityForResult(intent, 103);			
			}
		});
		itemTypename=(LSettingItem) findViewById(R.id.item_typename);
		itemTypename.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
			@Override
			public void click(boolean isChecked) {
				Intent intent = new Intent();
				intent.setClass(Xslrfx_filterActivity.this, WaretypeHelpActivity.class);	
				// The type lookup is told opfs 0; the other lookups get no extras.
				intent.putExtra("opfs",0);
				Xslrfx_filterActivity.this.startActivityForResult(intent, 116);			
			}
		});
		radiogrpXsfs=(RadioGroup)findViewById(R.id.rg_xsfs);
		RadioButton radioXsfs0=(RadioButton) findViewById(R.id.radio_xsfs0);
		RadioButton radioXsfs1=(RadioButton) findViewById(R.id.radio_xsfs1);
		RadioButton radioXsfs2=(RadioButton) findViewById(R.id.radio_xsfs2);
		// default comes first but still catches every value other than 1 or 2, so for example 0 or
		// 5 checks the first button.
		switch(XslrfxActivity.instance.xsfs){
			default:
				radioXsfs0.setChecked(true);
				radioXsfs1.setChecked(false);
				radioXsfs2.setChecked(false);
				break; 
			case 1:
				radioXsfs0.setChecked(false);
				radioXsfs1.setChecked(true);
				radioXsfs2.setChecked(false);
				break;
			case 2:
				radioXsfs0.setChecked(false);
				radioXsfs1.setChecked(false);
				radioXsfs2.setChecked(true);
				break;
		}
	}
	
    @Override
	protected void onActivityResult(int requestCode,
			int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Only positive result codes are applied. Activity.RESULT_CANCELED (0) and RESULT_OK (-1)
    	// both return here, so a lookup's choice shows only if it finishes with a positive code.
    	if (resultCode<=0) return;
    	switch(requestCode){
		case 102:
			textHousename.setText(data.getStringExtra("housename"));
			// getLongExtra falls back to 0 when the extra is absent, so the id becomes 0 rather
			// than keeping its old value.
			houseid=data.getLongExtra("houseid",0);
			break;
		case 103:
			textBrandname.setText(data.getStringExtra("brandname"));
			brandid=data.getLongExtra("brandid",0);
			break;
		case 108:
			textSalemanname.setText(data.getStringExtra("epname"));
			salemanid=data.getLongExtra("epid",0);
			break;
		case 116:
			textTypename.setText(data.getStringExtra("fullname"));
			typeid=data.getLongExtra("typeid",0);
			break;    		
    	}	
	}

	@Override
    protected void myRightButtonClick() {
		// Dates are trimmed before storing, but the name texts are stored as shown.
		XslrfxActivity.instance.sMindate=textMindate.getText().toString().trim();
		XslrfxActivity.instance.sMaxdate=textMaxdate.getText().toString().trim();
		XslrfxActivity.instance.lHouseid=houseid;
		XslrfxActivity.instance.sHousename=textHousename.getText().toString();
		XslrfxActivity.instance.lBrandid=brandid;
		XslrfxActivity.instance.sBrandname=textBrandname.getText().toString();;
		XslrfxActivity.instance.lTypeid=typeid;
		XslrfxActivity.instance.sTypename=textTypename.getText().toString();
		XslrfxActivity.instance.lSalemanid=salemanid;
		XslrfxActivity.instance.sSalemanname=textSalemanname.getText().toString();
		// The sale mode is found from the checked button's label, not its id. For example, a label
		// of 批发 stores 1, and any label other than 零售 or 批发 stores 2.
		RadioButton radioXsfs=(RadioButton)findViewById(radiogrpXsfs.getCheckedRadioButtonId());
		String sXsfs=radioXsfs.getText().toString();
		if (sXsfs.equals("零售"))
			XslrfxActivity.instance.xsfs=0;
		else if (sXsfs.equals("批发"))
			XslrfxActivity.instance.xsfs=1;
		else
			XslrfxActivity.instance.xsfs=2;
		
		XslrfxActivity.instance.cxfs=indexCxfs;		
		RadioButton radio1=(RadioButton)findViewById(radiogrpSortid.getCheckedRadioButtonId());
		String sOrder=radio1.getText().toString();
		// A label of 降序 stores desc and anything else stores an empty string, which is the value
		// initView tests against.
		if (sOrder.equals("降序")) XslrfxActivity.instance.sOrder="desc"; 
		else XslrfxActivity.instance.sOrder="";
		// The index is recovered by finding the shown text in arrayOrderby. That text is only ever
		// set from arrayOrderby[indexOrderid], so this yields the same position.
		XslrfxActivity.instance.iOrderid=ToolUtil.valueOfArray(XslrfxActivity.arrayOrderby, textOrderid.getText().toString());
		// myFind runs before this screen finishes, so the listing is queried again with the
		// settings just written.
		XslrfxActivity.instance.myFind();
		myReturn();
	}
	
	private void initDatePicker(){
		// Both pickers share one range between these two parsed dates.
		long beginTime = DateUtil.str2Long("1900-01-01", false); 
		long endTime = DateUtil.str2Long("2099-12-31", false);

		datePickerMindate =new CustomDatePicker(this, new CustomDatePicker.Callback() {
			@Override
			public void onTimeSelected(long timestamp) {
				// The formatted date goes back into the text view, which is read on the next show
				// and on commit.
				textMindate.setText(DateUtil.long2Str(timestamp, false));
			}
		}, beginTime, endTime); 
		datePickerMindate.setCancelable(false);// 不允许点击屏幕或物理返回键关闭
		datePickerMindate.setCanShowPreciseTime(false);// 不显示时和分
		datePickerMindate.setScrollLoop(false);// 不允许循环滚动
		datePickerMindate.setCanShowAnim(false);// 不允许滚动动画

		datePickerMaxdate =new CustomDatePicker(this, new CustomDatePicker.Callback() {
			@Override
			public void onTimeSelected(long timestamp) {
				textMaxdate.setText(DateUtil.long2Str(timestamp, false));
			}
		}, beginTime, endTime); 
		datePickerMaxdate.setCancelable(false);// 不允许点击屏幕或物理返回键关闭
		datePickerMaxdate.setCanShowPreciseTime(false);// 不显示时和分
		datePickerMaxdate.setScrollLoop(false);// 不允许循环滚动
		datePickerMaxdate.setCanShowAnim(false);// 不允许滚动动画
	}
	
	private void mySelectOrderid() {
		// Clicks in the list only move itemindex. Only the positive button copies it into
		// indexOrderid, so pressing Cancel keeps the previous choice.
		itemindex=indexOrderid;
		AlertDialog dialog = new AlertDialog.Builder(Xslrfx_filterActivity.this)
				.setIcon(R.drawable.dialog_information)
				.setTitle("请选择排序项目")
				.setSingleChoiceItems(XslrfxActivity.arrayOrderby, itemindex,new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								itemindex=i;
							}
						})
				.setNegativeButton("取消",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								dialogInterface.dismiss();
							}
						})
				.setPositiveButton("确定",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								dialogInterface.dismiss();
								indexOrderid=itemindex;
								textOrderid.setText(XslrfxActivity.arrayOrderby[indexOrderid]);
							}
						}).create();// 创建
		dialog.show();// 一定要show();
		// 获取dialog的window窗体对象
		Window mWindow = dialog.getWindow();
		// The size is set after show() from the default display. For example, a 1080 by 1920
		// display gives a dialog of 972 by 1344 pixels, because the int casts truncate the
		// fractions.
		Display disp = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams params2 = mWindow.getAttributes();
		// 设置dialog宽度为屏幕的0.9，高度为屏幕的0.7
		params2.width = (int) (disp.getWidth() * 0.9);
		params2.height = (int) (disp.getHeight() * 0.7);
		dialog.getWindow().setAttributes(params2);
	}

	private void mySelectCxfs() {
		// Uses the same pending-then-commit pattern as mySelectOrderid, but the dialog keeps its
		// default size.
		itemindex=indexCxfs;
		AlertDialog dialog = new AlertDialog.Builder(Xslrfx_filterActivity.this)
				.setIcon(R.drawable.dialog_information)
				.setTitle("请选择查询方式")
				.setSingleChoiceItems(XslrfxActivity.arrayCxfs, itemindex,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						itemindex=i;
					}
				})
				.setNegativeButton("取消",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
					}
				})
				.setPositiveButton("确定",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
						indexCxfs=itemindex;
						textCxfs.setText(XslrfxActivity.arrayCxfs[indexCxfs]);
					}
				}).create();// 创建
		dialog.show();// 一定要show();
	}

}
