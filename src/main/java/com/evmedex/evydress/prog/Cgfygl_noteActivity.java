/*
 * Shows one cost note, either blank for a new entry or loaded by its number, and lets its owner
 * add, edit, submit, cancel or delete it. An empty "noteno" extra means a new note; otherwise
 * paycost/get.do is fetched on a background thread and myLoad fills the fields. mySetStatus then
 * makes the form read-only or editable from noteStatetag and noteIsown, and wires the picker
 * screens whose picks return through onActivityResult. Every server call posts a signed JSON body
 * through AccessNetwork, and a main-thread Handler acts on message 291. Successful changes are
 * copied into the shared CgfyglActivity.instance list and its running total, so that activity must
 * be alive and its viewIndex must point at this note's row.
 */
package com.evmedex.evydress.prog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.evmedex.datepicker.CustomDatePicker;
import com.evmedex.evydress.AppmainActivity;
import com.evmedex.evydress.BaseActivity;
import com.evmedex.evydress.R;
import com.evmedex.evydress.help.ChargesHelpActivity;
import com.evmedex.evydress.help.HouseHelpActivity;
import com.evmedex.evydress.help.ProvHelpActivity;
import com.evmedex.evydress.model.Paycost;
import com.evmedex.tools.AccessNetwork;
import com.evmedex.tools.CustomProgressDialog;
import com.evmedex.tools.DateUtil;
import com.evmedex.tools.EditChangedListener;
import com.evmedex.tools.HttpUtil;
import com.evmedex.tools.ToastUtil;
import com.evmedex.tools.ToolUtil;
import com.evmedex.toprightmenu.MenuItem;
import com.evmedex.toprightmenu.TopRightMenu;
import com.leon.lib.settingview.LSettingItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Cgfygl_noteActivity extends BaseActivity{
	
	private LSettingItem itemHousename, itemProvname, itemCgname,itemNotedate;
	private TextView textNoteno, textNotedate, textHousename, textProvname, textCgname;
	private EditText editCurr, editHandno, editRemark;
	private String noteno = "";
	/**
	 * A provid of -1 means no supplier is chosen; mySave rejects only negative provid, so 0 is
	 * accepted there. A houseid or cgid of 0 means none is chosen, and mySave rejects both.
	 */
	private Long houseid = 0L, provid = -1L, cgid = 0L;
	private CustomDatePicker datePickerNotedate;
	/**
	 * A value of 1 means the note is submitted, which makes mySave's success path and mySetStatus
	 * treat it as read-only; 0 means editable.
	 */
	public Integer noteStatetag = 0;
	/**
	 * False when the note's operant differs from the logged-in username; such notes are shown
	 * read-only and the right button is hidden.
	 */
	public Boolean noteIsown = true;
	private TopRightMenu mTopRightMenu;
	private String sTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cgfygl_noteno);
		myInit(true);
		// Read before initView because mySetStatus builds the title from it; a null
		// CgfyglActivity.instance fails here.
		sTitle = CgfyglActivity.instance.progtitle;
		// An empty string selects new-note mode for the whole screen; a missing extras bundle
		// would fail here.
		noteno = getIntent().getExtras().getString("noteno");
		initView();
	}
	@Override
	protected void myReturn() {
		finish();
	}
	private void initView(){
		ScrollView scrollView=(ScrollView) this.findViewById(R.id.sc_view);//隐藏scrollView滚动条
		scrollView.setVerticalScrollBarEnabled(false);
		scrollView.setHorizontalScrollBarEnabled(false);
		editCurr = (EditText) this.findViewById(R.id.edit_curr);
		editHandno = (EditText) this.findViewById(R.id.edit_handno);
		editHandno.addTextChangedListener(new EditChangedListener(editHandno));
		textNoteno = (TextView) this.findViewById(R.id.text_noteno);
		textNotedate = (TextView) this.findViewById(R.id.text_notedate);
		editRemark = (EditText) this.findViewById(R.id.edit_remark);
		textHousename = (TextView) this.findViewById(R.id.text_housename);
		textProvname = (TextView) this.findViewById(R.id.text_provname);
		textCgname = (TextView) this.findViewById(R.id.text_cgname);
		itemHousename = (LSettingItem) this.findViewById(R.id.item_housename);
		itemProvname = (LSettingItem) this.findViewById(R.id.item_provname);
		itemCgname = (LSettingItem) this.findViewById(R.id.item_cgname);
		// Built before mySetStatus can run so the note-date click handler always has a picker to
		// show.
		initDatePicker();
		itemNotedate = (LSettingItem) this.findViewById(R.id.item_notedate);
		// New note: defaults the house to the user's own, shows the save icon and sets the date to
		// now at minute precision, which later gets ":00" appended before sending.
		if ("".equals(noteno)){
			houseid = AppmainActivity.instance.userInfo.getHouseid();
			textHousename.setText(AppmainActivity.instance.userInfo.getHousename());
			buttonRight.setBackgroundResource(R.drawable.go_save_32dp);
			houseid = AppmainActivity.instance.userInfo.getHouseid();
			textHousename.setText(AppmainActivity.instance.userInfo.getHousename());
			textNotedate.setText(DateUtil.dateToStr(new Date(), "yyyy-MM-dd HH:mm"));
			mySetStatus();
		}else{
			// Existing note: the right button opens the action menu instead of saving.
			buttonRight.setBackgroundResource(R.drawable.go_more_32dp);
			String sURL = userInfo.getApiurl() + "paycost/get.do";
			JSONObject rootJson = new JSONObject();
			try{
				rootJson.put("noteno", noteno);
				rootJson.put("fieldlist", "*");
			}catch(JSONException e){
				ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
				return;
			}	
			// The sign value is concatenated as raw text, so getSign's output must already be a
			// valid JSON value for the body to parse on the server.
			String sBODY = "{\"sign\":" + HttpUtil.getSign(userInfo.getAccid(), 
					userInfo.getUserid(), userInfo.getAccesskey(), CgfyglActivity.instance.progtitle) +
					",\"data\":" + rootJson + "}";
			// Created on the main thread, so handleMessage runs there and can touch views after
			// AccessNetwork finishes on its worker thread.
			Handler handler = new Handler() {// 创建Handler对象
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 291){
						CustomProgressDialog.dismissprogress();
						String sResult = msg.obj.toString();
						JSONObject jsonObject = null;
						try {
							jsonObject = new JSONObject(sResult);
							int nCode = jsonObject.getInt("code");
							setMsg(jsonObject.getString("msg"));
							// The server codes are read as follows: 0 only shows the server
							// message, a negative code sends the user to log in again, and a
							// positive code carries data.
							if (nCode == 0) {
								ToastUtil.makeText(Cgfygl_noteActivity.this, getMsg(), Toast.LENGTH_SHORT).show();
							}else{
								if(nCode < 0){
									myRelogin(Cgfygl_noteActivity.this);
								}else{
									// The "data" field is itself a JSON string, which myLoad
									// parses again.
									myLoad(jsonObject.getString("data"));
								}
							}
						} catch (JSONException e) {
							ToastUtil.makeText(Cgfygl_noteActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}
					}
				}
			};
			// The progress dialog shown here is dismissed in the handler once the 291 message
			// arrives.
			CustomProgressDialog.showprogress(this, "", false);
			new Thread(new AccessNetwork("POST", sURL, sBODY, handler)).start();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only positive result codes are processed; the platform's RESULT_OK is -1 and
		// RESULT_CANCELED is 0, so a picker screen must return a positive code for its choice to
		// land here.
		if(resultCode <= 0){
			return;
		}
		// These request codes match the ones started from mySetStatus: 106 supplier, 115 cost
		// item, 102 house.
		switch (requestCode) {
		case 106:
			textProvname.setText(data.getStringExtra("provname"));
			// A missing extra gives 0, which for a supplier still passes mySave's check, while 0
			// for cgid or houseid is rejected.
			provid = data.getLongExtra("provid", 0);
			break;
		case 115:
			textCgname.setText(data.getStringExtra("cgname"));
			cgid = data.getLongExtra("cgid", 0);
			break;
		case 102:
			textHousename.setText(data.getStringExtra("housename"));
			houseid = data.getLongExtra("houseid", 0);
			break;
		}
	}

	/**
	 * Expects a JSON object whose "list" holds the note as its first element, and fills every
	 * field and the ids and state from it.
	 */
	private void myLoad(String rows){
		try {
			JSONObject rootJson =new JSONObject(rows);
			JSONArray dataArray = new JSONArray(rootJson.getString("list"));
			JSONObject jsonObject = dataArray.getJSONObject(0);
			Double dCurr = jsonObject.getDouble("curr");
			editCurr.setText(ToolUtil.formatNumber(dCurr, 2));
			// Keeps the first 16 characters, so "yyyy-MM-dd HH:mm:ss" becomes "yyyy-MM-dd HH:mm",
			// the same format the picker and save path use; a shorter string throws.
			textNotedate.setText(jsonObject.getString("notedate").substring(0,16));
			textNoteno.setText(jsonObject.getString("noteno"));
			editHandno.setText(jsonObject.getString("handno"));
			editRemark.setText(jsonObject.getString("remark"));
			textHousename.setText(jsonObject.getString("housename"));
			houseid = jsonObject.getLong("houseid");
			textProvname.setText(jsonObject.getString("provname"));
			provid = jsonObject.getLong("provid");
			textCgname.setText(jsonObject.getString("cgname"));
			cgid = jsonObject.getLong("cgid");
			noteStatetag = jsonObject.getInt("statetag");
			noteIsown = (jsonObject.getString("operant").equals(userInfo.getUsername()));
			// Runs only after the state and owner fields are set, since it decides the mode from
			// them.
			mySetStatus();
		}catch (JSONException e) {
			ToastUtil.makeText(this, "数据异常2:" + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	
	}
	
	private void mySetStatus(){
		// Read-only mode hides each row's arrow, disables the text fields and removes the click
		// handlers so no picker can open.
		if(noteStatetag == 1 || !noteIsown){ //已提交或不是自己开的单，相关字段不可修改
			textTitle.setText("浏览"+sTitle);
			itemProvname.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
			itemCgname.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
			itemHousename.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
			itemNotedate.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
			editRemark.setEnabled(false);
			editHandno.setEnabled(false);
			editCurr.setEnabled(false);
			itemProvname.setmOnLSettingItemClick(null);
			itemCgname.setmOnLSettingItemClick(null);
			itemHousename.setmOnLSettingItemClick(null);
			itemNotedate.setmOnLSettingItemClick(null);
			// An owner of a submitted note keeps the button so the menu can offer cancelling; a
			// non-owner gets no button at all.
			if(!noteIsown){
				buttonRight.setVisibility(View.GONE);
			}
		} else{
			// The title prefix follows the mode: add for a new note, modify for an existing one.
			if(noteno.equals("")){
				textTitle.setText("增加"+sTitle);
			}else{
				textTitle.setText("修改"+sTitle);
			}
			itemProvname.findViewById(R.id.iv_righticon).setVisibility(View.VISIBLE);
			itemCgname.findViewById(R.id.iv_righticon).setVisibility(View.VISIBLE);
			itemHousename.findViewById(R.id.iv_righticon).setVisibility(View.VISIBLE);
			itemNotedate.findViewById(R.id.iv_righticon).setVisibility(View.VISIBLE);
			editRemark.setEnabled(true);
			editHandno.setEnabled(true);
			editCurr.setEnabled(true);
			// Each picker is started for a result with the request code onActivityResult expects.
			itemProvname.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {			
				@Override
				public void click(boolean checkState) {
					Intent intent = new Intent();
					intent.setClass(Cgfygl_noteActivity.this, ProvHelpActivity.class);
					startActivityForResult(intent, 106);
				}
			});
			itemCgname.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {			
				@Override
				public void click(boolean checkState) {
					Intent intent = new Intent();
					intent.setClass(Cgfygl_noteActivity.this, ChargesHelpActivity.class);
					startActivityForResult(intent, 115);
				}
			});
			itemHousename.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {			
				@Override
				public void click(boolean checkState) {
					Intent intent = new Intent();
					intent.setClass(Cgfygl_noteActivity.this, HouseHelpActivity.class);
					startActivityForResult(intent, 102);
				}
			});
			itemNotedate.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {			
				@Override
				public void click(boolean checkState) {
					// Opens the picker at the date currently shown.
					datePickerNotedate.show(textNotedate.getText().toString());
				}
			});
		}
	}

	private void initDatePicker() {
		// Dates are limited to the range given below; the chosen timestamp replaces the shown
		// text, which mySave and myCancelNote send with ":00" appended.
		datePickerNotedate = new CustomDatePicker(this, new CustomDatePicker.Callback() {
			@Override
			public void onTimeSelected(long timestamp) {
				textNotedate.setText(DateUtil.long2Str(timestamp, true));
			}
		}, "1900-01-01 18:00", "2099-12-31 23:59");
		datePickerNotedate.setCancelable(false);
		datePickerNotedate.setCanShowPreciseTime(true);
		datePickerNotedate.setScrollLoop(false);
		datePickerNotedate.setCanShowAnim(false);		
	}
	@Override
	protected void myRightButtonClick() {
		// A new note is saved with state 1, so this screen creates notes already submitted.
		if(noteno.equals("")){ //不存在单号，则直接保存
			mySave(1);
		}else{ //已有单号，弹出操作菜单
			mTopRightMenu = new TopRightMenu(this);
	        List<MenuItem> menuItems = new ArrayList<>();
	        // Submitted notes offer only cancelling; unsubmitted ones offer submit and delete;
	        // both need ownership, so a non-owner gets an empty list.
	        if(noteStatetag == 1){
	        	if(noteIsown) menuItems.add(new MenuItem(R.drawable.menu_cancel_24dp, "撤单"));
	        } else{
	        	if(noteIsown){
	        		menuItems.add(new MenuItem(R.drawable.menu_commit_24dp, "提交"));
	        		menuItems.add(new MenuItem(R.drawable.menu_delete_24dp, "删除"));
	        	}
	        }
	        // The menu takes 40% of the screen width, e.g. 1080 px gives 432 px.
	        double dWidth = getWindowManager().getDefaultDisplay().getWidth();
	        mTopRightMenu
	                .setWidth((int)(dWidth * 0.4))
	                .showIcon(true)//显示菜单图标
	                .dimBackground(true)//背景变暗
	                .needAnimationStyle(true)//显示动画
	                .setAnimationStyle(R.style.TRM_ANIM_STYLE)//设置动画
	                .addMenuList(menuItems)
	                .setOnMenuItemClickListener(new TopRightMenu.OnMenuItemClickListener() {
	                    @Override
	                    public void onMenuItemClick(int position) {
	                    	// Dispatch is by the item's label, so these case strings must stay
	                    	// identical to the labels added above.
	                    	String sText =mTopRightMenu.getMenuItemList().get(position).getText();
	                    	switch (sText){
	                    	case "删除":
	                    		AlertDialog.Builder builder = new AlertDialog.Builder(Cgfygl_noteActivity.this);
	                    		builder.setIcon(R.drawable.dialog_question);
	                    		builder.setTitle("提示信息");
	                    		builder.setMessage("您是否要删除当前记录?");
	                    		builder.setPositiveButton("是",
	                                    new DialogInterface.OnClickListener() {
	                                        @Override
	                                        public void onClick(DialogInterface dialog,
	                                                            int which) {
	                                        	myDelete();
	                                        }
	                                    });
	                    		builder.setNegativeButton("否",
	                                    new DialogInterface.OnClickListener() {
	                                        @Override
	                                        public void onClick(DialogInterface dialog,
	                                                            int which) {
	                                        	/*空，什么都不做*/
	                                        }
	                                    });
	                    		builder.show();
	                    		break;
	                    	case "提交":
	                    		// Submitting reuses the save path with state 1, sending the
	                    		// current field values to update.do.
	                    		mySave(1);
	                    		break;
	                    	case "撤单":
	                    		AlertDialog.Builder build = new AlertDialog.Builder(Cgfygl_noteActivity.this);
	                    		build.setIcon(R.drawable.dialog_question);
	                    		build.setTitle("提示信息");
	                    		build.setMessage("您是否要确认要撤单?");
	                    		build.setPositiveButton("是",
	                                    new DialogInterface.OnClickListener() {
	                                        @Override
	                                        public void onClick(DialogInterface dialog,
	                                                            int which) {
	                                        	myCancelNote();
	                                        }
	                                    });
	                    		build.setNegativeButton("否",
	                                    new DialogInterface.OnClickListener() {
	                                        @Override
	                                        public void onClick(DialogInterface dialog,
	                                                            int which) {
	                                        	/*空，什么都不做*/
	                                        }
	                                    });
	                    		build.show();
	                    		break;
	                    	}
	                    }
	                })
	                .showAsDropDown(buttonRight);
		}
	}

	/**
	 * On a positive code, removes the row at viewIndex from the list screen and closes this
	 * screen.
	 */
	private void myDelete(){//删除该单
		JSONObject rootJson = new JSONObject();
		String sURL = userInfo.getApiurl() + "paycost/delete.do";
		try{
			rootJson.put("noteno", noteno);
		}catch(JSONException e){
			ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
			return;
		}	
		String sBODY = "{\"sign\":" + HttpUtil.getSign(userInfo.getAccid(), 
				userInfo.getUserid(), userInfo.getAccesskey(), CgfyglActivity.instance.progtitle) +
				",\"data\":" + rootJson + "}";
		Handler handler = new Handler() {// 创建Handler对象
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 291){
					CustomProgressDialog.dismissprogress();
					String sResult = msg.obj.toString();
					JSONObject jsonObject = null;
					try {
						jsonObject = new JSONObject(sResult);
						int nCode = jsonObject.getInt("code");
						setMsg(jsonObject.getString("msg"));
						if (nCode == 0) {
							ToastUtil.makeText(Cgfygl_noteActivity.this, getMsg(), Toast.LENGTH_SHORT).show();
						}else{
							if(nCode < 0){
								myRelogin();
							}else{
								CgfyglActivity.instance.myDelete(CgfyglActivity.instance.viewIndex, noteno);
								finish();
							}
						}
					} catch (JSONException e) {
						ToastUtil.makeText(Cgfygl_noteActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}
			}
		};
		CustomProgressDialog.showprogress(this, "", false);
		new Thread(new AccessNetwork("POST", sURL, sBODY, handler)).start();
	}

	/**
	 * Reverts a submitted note to state 0 through commit.do, resending the shown date with seconds
	 * added, e.g. "… 09:30" becomes "… 09:30:00".
	 */
	private void myCancelNote(){//撤单
		JSONObject rootJson = new JSONObject();
		try{
			rootJson.put("noteno", noteno);
			rootJson.put("statetag", 0);
			rootJson.put("notedate", textNotedate.getText().toString()+":00");
		}catch(JSONException e){
			ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
			return;
		}
		String sBODY = "{\"sign\":" + HttpUtil.getSign(userInfo.getAccid(), 
				userInfo.getUserid(), userInfo.getAccesskey(), CgfyglActivity.instance.progtitle) +
				",\"data\":" + rootJson + "}";
		String sURL = userInfo.getApiurl() + "paycost/commit.do";
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// In this handler the progress dialog is dismissed in each branch separately
				// rather than once at the top.
				if (msg.what == 291){
					String sResult = msg.obj.toString();
					JSONObject jsonObject = null;
					try {
						jsonObject = new JSONObject(sResult);
						int nCode = jsonObject.getInt("code");
						if (nCode == 0) {
							ToastUtil.makeText(Cgfygl_noteActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
							CustomProgressDialog.dismissprogress();
						}else{
							if(nCode < 0){
								setMsg(jsonObject.getString("msg"));
								myRelogin(Cgfygl_noteActivity.this);
							}else{
								CustomProgressDialog.dismissprogress();
								// After success the local state, the list row at viewIndex and the
								// form all return to editable.
								noteStatetag = 0;
								Integer index = CgfyglActivity.instance.viewIndex;
								CgfyglActivity.instance.datasetList.get(index).setStatetag(noteStatetag);
								CgfyglActivity.instance.updateSingleRow(CgfyglActivity.instance.listView, index);
								mySetStatus();
							}
						}
					} catch (JSONException e) {
						CustomProgressDialog.dismissprogress();
						ToastUtil.makeText(Cgfygl_noteActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}
			}
		};
		CustomProgressDialog.showprogress(this, "", false);
		new Thread(new AccessNetwork("POST", sURL, sBODY, handler)).start();
	}
	/**
	 * Checks supplier, house and cost item in that order and stops at the first missing one,
	 * before reading the amount.
	 */
	private void mySave(int nState){ //保存单据
		if(provid < 0){
			ToastUtil.makeText(this, "请选择供应商!", Toast.LENGTH_SHORT).show();
			return;
		}
		if(houseid <= 0){
			ToastUtil.makeText(this, "请选择店铺!", Toast.LENGTH_SHORT).show();
			return;
		}
		if(cgid <= 0){
			ToastUtil.makeText(this, "请选择费用项目!", Toast.LENGTH_SHORT).show();
			return;
		}
		JSONObject rootJson = new JSONObject();
		String sURL = userInfo.getApiurl();
		Double dCurr = 0.0;
		// A blank or unparsable amount becomes 0 and is then rejected; a valid value is rounded to
		// two decimals.
		if(!ToolUtil.isNull(editCurr.getText().toString().trim())){
			try{
				dCurr = ToolUtil.formatDouble(ToolUtil.formatDouble(Double.parseDouble(editCurr.getText().toString()), 2), 2);
			}catch(NumberFormatException e){
				dCurr = 0.0;
			}
		}
		// Only zero is rejected; a negative amount passes.
		if(dCurr == 0){
			ToastUtil.makeText(this, "请输入金额!", Toast.LENGTH_SHORT).show();
			editCurr.requestFocus();
			return;
		}
		// Writes the rounded value back, so the field shows exactly what is sent.
		editCurr.setText(ToolUtil.formatNumber(dCurr, 2));
		// Final copies are needed so the anonymous Handler below can use the amount and state.
		final Double curr0 = dCurr;
		try{
			// An existing note number selects update.do and is sent along; otherwise add.do is
			// used without one.
			if(!"".equals(noteno)){
				sURL += "paycost/update.do";
				rootJson.put("noteno", noteno);
			}else{
				sURL += "paycost/add.do";
			}
			rootJson.put("handno", editHandno.getText().toString());
			rootJson.put("remark", editRemark.getText().toString());
			rootJson.put("notedate", textNotedate.getText().toString()+":00");
			rootJson.put("houseid", houseid);
			rootJson.put("provid", provid);
			rootJson.put("cgid", cgid);
			rootJson.put("curr", dCurr);
			rootJson.put("statetag", nState);
		}catch(JSONException e){
			ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
			return;
		}	
		final int statetag = nState;
		String sBODY = "{\"sign\":" + HttpUtil.getSign(userInfo.getAccid(), 
				userInfo.getUserid(), userInfo.getAccesskey(), CgfyglActivity.instance.progtitle) +
				",\"data\":" + rootJson + "}";
		Handler handler = new Handler() {// 创建Handler对象
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 291){
					CustomProgressDialog.dismissprogress();
					String sResult = msg.obj.toString();
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(sResult);
						int nCode = jsonObject.getInt("code");
						setMsg(jsonObject.getString("msg"));
						if (nCode == 0) {
							ToastUtil.makeText(Cgfygl_noteActivity.this, getMsg(), Toast.LENGTH_SHORT).show();
						}else{
							if(nCode < 0){
								myRelogin(Cgfygl_noteActivity.this);
							}else{
								// Builds the list row from the server's new note number and the
								// current fields, then clears only amount and remark so supplier,
								// item, house and date carry over to the next entry. noteno stays
								// empty, so the screen stays in add mode.
								if("".equals(noteno)){ //新增
									jsonObject = new JSONObject(jsonObject.getString("data"));
									Paycost paycost = new Paycost();
									paycost.setNoteno(jsonObject.getString("noteno"));
									paycost.setNotedate(textNotedate.getText().toString()+":00");
									paycost.setProvname(textProvname.getText().toString());
									paycost.setCgname(textCgname.getText().toString());
									paycost.setCurr(curr0);
									paycost.setStatetag(statetag);
									paycost.setOperant(userInfo.getUsername());
									paycost.setHousename(textHousename.getText().toString());
									CgfyglActivity.instance.myAdd(paycost);
									ToastUtil.makeText(Cgfygl_noteActivity.this, "增加成功，请继续增加下一个...", Toast.LENGTH_SHORT).show();
									editCurr.setText("");
									editRemark.setText("");
									CgfyglActivity.instance.totalcurr += curr0;
									CgfyglActivity.instance.textSumcurr.setText(ToolUtil.formatNumber(CgfyglActivity.instance.totalcurr, 2));
								}else{
									// Marks the note submitted and refreshes its row at viewIndex.
									noteStatetag = 1;
									Integer index = CgfyglActivity.instance.viewIndex;
									CgfyglActivity.instance.datasetList.get(index).setCgname(textCgname.getText().toString());
									CgfyglActivity.instance.datasetList.get(index).setProvname(textProvname.getText().toString());
									CgfyglActivity.instance.datasetList.get(index).setHousename(textHousename.getText().toString());
									CgfyglActivity.instance.datasetList.get(index).setCurr(curr0);
									CgfyglActivity.instance.datasetList.get(index).setStatetag(noteStatetag);
									CgfyglActivity.instance.datasetList.get(index).setNotedate(textNotedate.getText().toString()+":00");
									CgfyglActivity.instance.updateSingleRow(CgfyglActivity.instance.listView, index);
									// Swaps the old amount for the new one in the total, e.g.
									// total 500, old 120, new 150 gives 530. Storing the new
									// amount in curr0 makes a second save subtract the right
									// value.
									CgfyglActivity.instance.totalcurr = CgfyglActivity.instance.totalcurr - CgfyglActivity.instance.curr0 + curr0;									
									CgfyglActivity.instance.curr0 = curr0;
									CgfyglActivity.instance.textSumcurr.setText(ToolUtil.formatNumber(CgfyglActivity.instance.totalcurr, 2));
									// Reapplies the mode, which now locks the form since the state
									// is 1.
									mySetStatus();
								}
							}
						}
					} catch (JSONException e) {
						ToastUtil.makeText(Cgfygl_noteActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}
			}
		};
		CustomProgressDialog.showprogress(this, "", false);
		new Thread(new AccessNetwork("POST", sURL, sBODY, handler)).start();
	}

}
