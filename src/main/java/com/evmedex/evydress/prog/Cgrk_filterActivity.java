/*
 * Edits the query criteria of the purchase receipt list held in CgrkActivity.instance. initView
 * copies the current status, dates, warehouse, supplier and text fields into the views. Dates come
 * from two CustomDatePicker dialogs, and warehouse, supplier and ware number come from help
 * screens through onActivityResult. Nothing reaches the list until the right button is pressed:
 * myRightButtonClick writes every field back, calls myFind on the list, then closes this screen.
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

public class Cgrk_filterActivity extends BaseActivity {
	private TextView textOrderid;
	private TextView textMindate;
	private TextView textMaxdate;
	private TextView textProvname;
	private TextView textHousename;

	private LSettingItem itemMindate;
	private LSettingItem itemMaxdate;
	private LSettingItem itemProvname;
	private LSettingItem itemHousename;
	private LSettingItem itemWareno;
	private RadioGroup radiogroup;
	private RadioButton radioStatetag0;
	private RadioButton radioStatetag1;
	private RadioButton radioStatetag2;

	private CustomDatePicker datePickerMindate;
	private CustomDatePicker datePickerMaxdate;

	private EditText editWareno;
	private EditText editNoteno;
	private EditText editHandno;
	private EditText editRemark;
	
	/**
	 * Selected ids, first copied from the list screen and then replaced by help-screen results;
	 * they are written back only on confirm.
	 */
	private Long provid;
	private Long houseid;
	private int itemindex;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cgrk_filter);
		
		// 调用父类的初始化函数
		this.myInit(true);
		textTitle.setText(getResources().getString(R.string.filter_title));
		// The right button shows a find icon, and its click runs myRightButtonClick.
		buttonRight.setBackgroundResource(R.drawable.go_find_32dp);
        initView();
	}
	  
    // 返回父界面
    @Override
    protected void myReturn(){
      	// Closes without writing anything back, so edits made here are discarded.
      	finish();  
    }

	private void initView() {
		ScrollView scrollView = (ScrollView)this.findViewById(R.id.sc_view);
		scrollView.setVerticalScrollBarEnabled(false);
		scrollView.setHorizontalScrollBarEnabled(false);
		
		textMindate = (TextView)this.findViewById(R.id.text_mindate);
		textMaxdate = (TextView)this.findViewById(R.id.text_maxdate); 
		textProvname = (TextView)this.findViewById(R.id.text_provname);
		textHousename = (TextView)this.findViewById(R.id.text_housename);
		
		editWareno = (EditText)this.findViewById(R.id.edit_wareno);
		// Ware number, note number and hand number get an EditChangedListener; the remark field
		// does not.
		editWareno.addTextChangedListener( new EditChangedListener(editWareno));
		editNoteno = (EditText)this.findViewById(R.id.edit_noteno);
		editNoteno.addTextChangedListener( new EditChangedListener(editNoteno));
		editHandno = (EditText)this.findViewById(R.id.edit_handno);
		editHandno.addTextChangedListener( new EditChangedListener(editHandno));
		editRemark = (EditText)this.findViewById(R.id.edit_remark);
		
		radiogroup = (RadioGroup)this.findViewById(R.id.radiogrp_statetag);
        radioStatetag0=(RadioButton) this.findViewById(R.id.radio_statetag0);
        radioStatetag1=(RadioButton) this.findViewById(R.id.radio_statetag1);
        radioStatetag2=(RadioButton) this.findViewById(R.id.radio_statetag2);

        // Reflects the stored status 0, 1 or 2; any other value leaves the radio buttons as the
        // layout sets them.
        switch(CgrkActivity.instance.iStatetag){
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

		// 时间筛选
		itemMindate = (LSettingItem) this.findViewById(R.id.item_mindate);
	    itemMindate.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
			public void click(boolean bChecked) {
				// Each picker opens at the date currently shown in its text view.
				datePickerMindate.show(textMindate.getText().toString());
			}
		});
	    
	    itemMaxdate = (LSettingItem) this.findViewById(R.id.item_maxdate);
	    itemMaxdate.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
			public void click(boolean bChecked) {
				datePickerMaxdate.show(textMaxdate.getText().toString());
			}
		});
		// Runs inside initView, so both pickers exist before any date item can be tapped.
		initDatePicker();

		// 仓库、供应商筛选
		houseid = CgrkActivity.instance.lHouseid;
		textHousename.setText(CgrkActivity.instance.sHousename);
		provid = CgrkActivity.instance.lProvid;
		textProvname.setText(CgrkActivity.instance.sProvname);
		
		// 仓库名称
		textHousename.setText(CgrkActivity.instance.sHousename);

		// 查询条件
		textMindate.setText(CgrkActivity.instance.sMindate);
		textMaxdate.setText(CgrkActivity.instance.sMaxdate);
		editWareno.setText(CgrkActivity.instance.sWareno);
		editNoteno.setText(CgrkActivity.instance.sNoteno);
		editHandno.setText(CgrkActivity.instance.sHandno);
		editRemark.setText(CgrkActivity.instance.sRemark);
		
		itemProvname = (LSettingItem) this.findViewById(R.id.item_provname);
	    itemProvname.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
			public void click(boolean bChecked) {
				Intent intent = new Intent();
				intent.setClass(Cgrk_filterActivity.this, ProvHelpActivity.class);  
				startActivityForResult(intent, 106);
			}
		});
		
		itemHousename = (LSettingItem) this.findViewById(R.id.item_housename);
	    itemHousename.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
			public void click(boolean bChecked) {
				Intent intent = new Intent();
				intent.setClass(Cgrk_filterActivity.this, HouseHelpActivity.class);  
			    startActivityForResult(intent, 102);
			}
		});
		
	    itemWareno = (LSettingItem) this.findViewById(R.id.item_wareno);
	    itemWareno.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
			public void click(boolean bChecked) {
				Intent intent = new Intent();
  			    intent.setClass(Cgrk_filterActivity.this, WareHelpActivity.class);
  			    // Clears the help screen's static search text before opening, so it starts with an
  			    // empty search.
  			    WareHelpActivity.sFindbox = "";
  			    startActivityForResult(intent, 110);
			}
		});

   }
	
   // 取选中的仓库、供应商、商品货号	
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
		// Only positive result codes continue; RESULT_CANCELED (0) and RESULT_OK (-1) both return
		// here, so the help screens must reply with a positive code.
		if(resultCode<=0) return;

	    switch(requestCode){
	    case 102: // 所选仓库
	    	textHousename.setText(data.getStringExtra("housename"));
			// A reply without the extra stores id 0.
			houseid = data.getLongExtra("houseid", 0);
	    	break;
	    case 106: // 所选供应商
	    	textProvname.setText(data.getStringExtra("provname"));
		    provid = data.getLongExtra("provid", 0);
	    	break;
	    case 110:
	    	// Only the text field is filled; it is read as sWareno on confirm.
	    	editWareno.setText(data.getStringExtra("wareno"));
	    	break;
	    }
	}
	  
    // 保存筛选条件并重新查询
	@Override
	protected void myRightButtonClick() {
		// The status is matched by label text: "未提交" gives 0, "已提交" gives 1 and any other label
		// gives 2, so renaming a layout label changes the mapping.
		RadioButton rb = (RadioButton)findViewById(radiogroup.getCheckedRadioButtonId());  
	    String str=rb.getText().toString();
	    if(str.equals("未提交")){
	        CgrkActivity.instance.iStatetag = 0;
	    } else  if(str.equals("已提交")){
	    	CgrkActivity.instance.iStatetag = 1;
	    } else{
	    	CgrkActivity.instance.iStatetag = 2;
		} 
	      
	    // Dates and typed fields are trimmed before saving; the warehouse and supplier names are
	    // stored as shown.
	    CgrkActivity.instance.sMindate = textMindate.getText().toString().trim();
	    CgrkActivity.instance.sMaxdate = textMaxdate.getText().toString().trim();
		CgrkActivity.instance.sHandno = editHandno.getText().toString().trim();
		CgrkActivity.instance.sWareno = editWareno.getText().toString().trim();
		CgrkActivity.instance.sNoteno = editNoteno.getText().toString().trim();
		CgrkActivity.instance.sRemark = editRemark.getText().toString().trim();
		CgrkActivity.instance.lHouseid = houseid;
		CgrkActivity.instance.sHousename = textHousename.getText().toString();
		CgrkActivity.instance.lProvid = provid;
		CgrkActivity.instance.sProvname = textProvname.getText().toString();
		// Re-queries the list with the new criteria first, then closes this screen.
		CgrkActivity.instance.myFind();
		myReturn();
	}
	
    // 日期选择控件，用于开始日期、结束日期的选择
    private void initDatePicker() {
        // Both pickers are limited to 1900-01-01 .. 2099-12-31, converted to millisecond
        // timestamps.
        long beginTimestamp = DateUtil.str2Long("1900-01-01", false);
        long endTimestamp = DateUtil.str2Long("2099-12-31", false);
        
        // 通过时间戳初始化日期，毫秒级别
        datePickerMindate = new CustomDatePicker(this, new CustomDatePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
            	// Formats the chosen timestamp as a date-only string; this text is what
            	// myRightButtonClick saves.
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
            	textMaxdate.setText(DateUtil.long2Str(timestamp, false));
            }
        }, beginTimestamp, endTimestamp);
        
        datePickerMaxdate.setCancelable(false);
        datePickerMaxdate.setCanShowPreciseTime(false);
        datePickerMaxdate.setScrollLoop(false);
        datePickerMaxdate.setCanShowAnim(false);
    }
	
}
