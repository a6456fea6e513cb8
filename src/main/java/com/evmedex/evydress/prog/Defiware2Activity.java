/*
 * Filter screen for the ware list kept in DefiwareActivity.instance. It fills its fields from that
 * activity's public filter values and lets the user edit the text fields, pick brand, prov and
 * type through help screens started for a result, and choose a season from a dialog. The right
 * button writes every value back, calls myFind on that activity and closes this screen. If no
 * instance exists it finishes at once, since every step reads or writes through it.
 */
package com.evmedex.evydress.prog;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.evmedex.evydress.help.BrandHelpActivity;
import com.evmedex.evydress.help.ProvHelpActivity;
import com.evmedex.evydress.help.WaretypeHelpActivity;
import com.evmedex.evydress.model.Constant;
import com.evmedex.tools.EditChangedListener;
import com.leon.lib.settingview.LSettingItem;

public class Defiware2Activity extends BaseActivity {
	private RadioButton radioAsc;
	private RadioButton radioDesc;

	private EditText editWarename;
	private EditText editWareno;
	private EditText editProdyear;
	private EditText editSeasonname;
	private EditText editProdno;
	private EditText editBarcode;

	private LSettingItem itemSeasonname;

	/**
	 * Ids from the help screens; they start from DefiwareActivity's values and are replaced by
	 * results in onActivityResult.
	 */
	private Long brandid, provid;
	private TextView textBrandname;
	private TextView textProvname;
	private LSettingItem itemBrandname;	
	private LSettingItem itemProvname;

	private Long typeid;
	private TextView textTypename;
	private LSettingItem itemTypename;

	private RadioGroup rgNoused;

	private CustomDatePicker datePickerCxdate;

	/**
	 * Chosen season index; it starts at 0 each time the screen is created and is not derived from
	 * the restored season text, so the dialog first preselects entry 0.
	 */
	private int indexSeasonname;
	/**
	 * Working choice while the dialog is open; it becomes indexSeasonname only when the user
	 * confirms.
	 */
	private int itemindex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every field is restored from and saved to this instance, so nothing can work without it.
		if (DefiwareActivity.instance == null) {
			finish();
			return;
		}
		setContentView(R.layout.activity_defiware2);

		myInit(true);

		textTitle.setText(this.getResources().getString(R.string.filter_title));

		buttonRight.setBackgroundResource(R.drawable.go_find_32dp);
		
		init();
	}

	@Override
	protected void myReturn() {
		this.finish();
	}
	//数据初始化
	private void init() {
		//隐藏滚动条
        ScrollView sc = (ScrollView) findViewById(R.id.sc_view);
        sc.setVerticalScrollBarEnabled(false);
        sc.setHorizontalScrollBarEnabled(false);
        
        textProvname = (TextView) findViewById(R.id.text_provname);
        textTypename = (TextView) findViewById(R.id.text_typename);
        textBrandname = (TextView) findViewById(R.id.text_brandname);
        
		editWareno = (EditText) findViewById(R.id.edit_wareno);
		editWareno.addTextChangedListener(new EditChangedListener(editWareno));

		editWarename = (EditText) findViewById(R.id.edit_warename);
		editProdyear = (EditText) findViewById(R.id.edit_prodyear);

		editSeasonname = (EditText) findViewById(R.id.edit_seasonname);
		
		editProdno = (EditText) findViewById(R.id.edit_prodno);
		editProdno.addTextChangedListener(new EditChangedListener(editProdno));

		editBarcode = (EditText) findViewById(R.id.edit_barcode);
		editBarcode.addTextChangedListener(new EditChangedListener(editBarcode));

		editSeasonname = (EditText) findViewById(R.id.edit_seasonname);

		//恢复现场
		editWarename.setText(DefiwareActivity.instance.sWarename);
		editWareno.setText(DefiwareActivity.instance.sWareno);
		editProdyear.setText(DefiwareActivity.instance.sProdyear);
		editSeasonname.setText(DefiwareActivity.instance.sSeasonname);
		editProdno.setText(DefiwareActivity.instance.sProdno);
		editBarcode.setText(DefiwareActivity.instance.sBarcode);

		brandid = DefiwareActivity.instance.lBrandid;
		textBrandname.setText(DefiwareActivity.instance.sBrandname);

		provid = DefiwareActivity.instance.lProvid;
		textProvname.setText(DefiwareActivity.instance.sProvname);

		typeid = DefiwareActivity.instance.lTypeid;
		textTypename.setText(DefiwareActivity.instance.sTypename);

		itemSeasonname = (LSettingItem) findViewById(R.id.item_seasonname);
		itemSeasonname.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
			@Override
			public void click(boolean isChecked) {
				mySelectSeasonname();
			}
		});		

		itemProvname = (LSettingItem) findViewById(R.id.item_provname);
		itemProvname.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {

			@Override
			public void click(boolean isChecked) {
				Intent intent = new Intent();
				intent.setClass(Defiware2Activity.this, ProvHelpActivity.class);		
				startActivityForResult(intent, 106);
			}
		});
		
		itemBrandname = (LSettingItem) findViewById(R.id.item_brandname);
		itemBrandname.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
			@Override
			public void click(boolean isChecked) {
				Intent intent = new Intent();
				intent.setClass(Defiware2Activity.this, BrandHelpActivity.class);		
				startActivityForResult(intent, 103);
			}
		});

		itemTypename = (LSettingItem) findViewById(R.id.item_typename);
		itemTypename.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
			@Override
			public void click(boolean isChecked) {
				Intent intent = new Intent();
				intent.setClass(Defiware2Activity.this, WaretypeHelpActivity.class);
				// The type help screen is started with opfs 0, and its result is handled under
				// request code 116.
				intent.putExtra("opfs",0);
				startActivityForResult(intent, 116);
			}
		});

		rgNoused=(RadioGroup)findViewById(R.id.rg_noused);
		RadioButton radionoused0 = (RadioButton)findViewById(R.id.radio_noused0);
		RadioButton radionoused1 = (RadioButton)findViewById(R.id.radio_noused1);
		RadioButton radionoused2 = (RadioButton)findViewById(R.id.radio_noused2);
		// noused 1 and 2 check the second and third buttons; any other value, 0 included, checks
		// the first, so exactly one is checked, which myRightButtonClick relies on.
		switch (DefiwareActivity.instance.noused) 	{
			case 1: {
				radionoused0.setChecked(false);
				radionoused1.setChecked(true);
				radionoused2.setChecked(false);
			}
			break;

			case 2: {
				radionoused0.setChecked(false);
				radionoused1.setChecked(false);
				radionoused2.setChecked(true);
			}
			break;

			default: {
				radionoused0.setChecked(true);
				radionoused1.setChecked(false);
				radionoused2.setChecked(false);
			}
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only positive result codes are applied; Activity.RESULT_OK (-1) and RESULT_CANCELED (0)
		// both return here, so a help screen must return a positive code for its choice to be
		// used.
		if (resultCode <=0) return;
		switch (requestCode) {
			case 103:		{
				textBrandname.setText(data.getStringExtra("brandname"));
				// getLongExtra falls back to 0 when the help screen sends no id.
				brandid=data.getLongExtra("brandid", 0);
			}
			break;

			case 106:		{
				textProvname.setText(data.getStringExtra("provname"));
				provid = data.getLongExtra("provid", 0);
			}
			break;
			
			case 116:		{
				textTypename.setText(data.getStringExtra("fullname"));
				typeid = data.getLongExtra("typeid", 0);
			}
			break;
		}
	}
		
	@Override
	protected void myRightButtonClick() {
		// Text fields are trimmed before being written back; names are taken from the views as
		// shown.
		DefiwareActivity.instance.sWarename = editWarename.getText().toString().trim();
		DefiwareActivity.instance.sWareno = editWareno.getText().toString().trim();
		DefiwareActivity.instance.sProdyear = editProdyear.getText().toString().trim();
		DefiwareActivity.instance.sSeasonname = editSeasonname.getText().toString().trim();
		
		DefiwareActivity.instance.sProdno = editProdno.getText().toString().trim();
		DefiwareActivity.instance.sBarcode = editBarcode.getText().toString().trim();
		
		DefiwareActivity.instance.lBrandid = brandid;
		DefiwareActivity.instance.sBrandname = textBrandname.getText().toString();
		
		DefiwareActivity.instance.lProvid = provid;
		DefiwareActivity.instance.sProvname = textProvname.getText().toString();

		DefiwareActivity.instance.lTypeid = typeid;
		DefiwareActivity.instance.sTypename = textTypename.getText().toString();

		// Relies on init having checked one button; the value then comes from that button's label.
		RadioButton selectedradio=findViewById(rgNoused.getCheckedRadioButtonId());
		String s=selectedradio.getText().toString();
		// Mapping is by label text, so any label other than the two matched ones becomes 2.
		if (s.equals("在用")) DefiwareActivity.instance.noused = 0;
		else if (s.equals("禁用")) DefiwareActivity.instance.noused = 1;
		else DefiwareActivity.instance.noused = 2;

		// The list activity reloads with the new filter before this screen finishes.
		DefiwareActivity.instance.myFind();

		myReturn();
	}

	//选择季节
	private void mySelectSeasonname() {
		// Copies the committed index so that cancelling leaves indexSeasonname unchanged.
		itemindex = indexSeasonname;	
		new AlertDialog.Builder(this).setIcon(R.drawable.dialog_information)
		.setTitle("请选择季节")
		.setSingleChoiceItems(Constant.arraySeasonname, itemindex, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				itemindex = which;		
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Committed only here on confirm, and the season text field is overwritten with
				// the chosen entry.
				indexSeasonname = itemindex;			
				editSeasonname.setText(Constant.arraySeasonname[indexSeasonname]);
			}
		}).create().show();
	}

}
