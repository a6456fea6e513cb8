/*
 * An Android screen for one stock-check note: a header (house, date, hand number, remark, checker,
 * state) plus a paged list of ware and colour lines with book, counted and difference totals. An
 * empty incoming noteno makes myNewNote create a header on the server; any other value loads the
 * header with myLoadNoteHead and then the lines with myFind. Every server call follows the same
 * path: build a JSONObject, wrap it with HttpUtil.getSign into a string body, POST it on a new
 * thread through AccessNetwork, and read the reply in a main-thread Handler. In that reply, code 0
 * shows the server message, a negative code calls myRelogin, and a positive code is success. The
 * shared fields noteStatetag, noteIsown and checkbj decide, through mySetStatus and
 * myRightButtonClick, what the user may edit and which actions the menu offers. Successful changes
 * are copied into the row at KcpdglActivity.instance.viewIndex, so that activity must already
 * exist.
 */
package com.evmedex.evydress.prog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evmedex.datepicker.CustomDatePicker;
import com.evmedex.evydress.BaseActivity;
import com.evmedex.evydress.BaseNoteActivity;
import com.evmedex.evydress.R;
import com.evmedex.evydress.help.HouseHelpActivity;
import com.evmedex.evydress.help.PrintActivity;
import com.evmedex.evydress.model.Constant;
import com.evmedex.evydress.model.Warecheckh;
import com.evmedex.evydress.model.Warecheckm;
import com.evmedex.evydress.model.Wareinh;
import com.evmedex.pullview.PullXListView;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Kcpdgl_noteActivity extends BaseNoteActivity {

	// 上下文
	public static Kcpdgl_noteActivity instance = null;

	// Activity
	public TextView textCheckman, textSumbookamt, textSumcheckamt, textHousename; // 标签
	/**
	 * Both fields save to the server on their own, through onMyFocusChangeListener when they lose
	 * focus with changed text.
	 */
	private EditText editHandno, editRemark;                                      // 文本框
	private LSettingItem itemHousename;												// 设置条

	// 全局数据
	public Long houseid = 0L;                    // 店铺号
	/**
	 * The four totals are overwritten with server values by myLoadView and myDeleteItem; totalcurr
	 * is also set by myLoadNoteHead. They are never summed locally from datasetList.
	 */
	public Double totalcurr = 0.00D;			 // 金额
	public Float totalamt = 0.00f;		 		 // 盈亏
	public Float totalbookamt = 0.00f;		 	 // 账面
	public Float totalcheckamt = 0.00f;		 	 // 实盘
	/**
	 * Set to true only after a successful myUpdateNotehead. refushItem checks it so the parent row
	 * is rewritten only when the header really changed.
	 */
	public Boolean haveRefushItem = false;		 // 是否需要刷新Item(在myUpdateNotehead用到)

    /**
     * True when the header has a non-empty checkman. It is set by myLoadNoteHead and myCheckNote
     * and read by myRightButtonClick to choose between the un-check item and the withdraw and
     * check items.
     */
    private Boolean checkbj = false;            // 审核标记
	
	// 用于存放记录的变量
	public ArrayList<Warecheckm> datasetList = new ArrayList<Warecheckm>();
	/**
	 * The adapter reads datasetList directly, so every change to the list must be followed by
	 * notifyDataSetChanged, as myFind, myAdd, myLoadView and myDeleteItem do.
	 */
	public MyAdapter myAdapter = new MyAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_kcpdgl_note);
		// instance is set before any network call, so the other Kcpdgl screens started from here
		// can reach this activity through the static field.
		instance = this;

		myInit(true);

		buttonRight.setBackgroundResource(R.drawable.go_more_32dp);  // 按钮图标

		// getExtras is used without a null check, so the caller must always supply a "noteno"
		// extra. An empty string means create a new note (noteFs 0); anything else means open an
		// existing one (noteFs 1).
		noteno = getIntent().getExtras().getString("noteno");
		if(noteno.equals("")) noteFs = 0;
		else noteFs = 1;

		// initView also starts the first server request, so every view lookup and the date picker
		// must be set up before that request's reply can arrive.
		initView();
	}

	// ===============================================================
	// 功 能：初始化
	// ===============================================================
	private void initView() {

		textCheckman     = (TextView)findViewById(R.id.text_checkman);
		textSumbookamt   = (TextView)findViewById(R.id.text_sumbookamt);
		textSumcheckamt  = (TextView)findViewById(R.id.text_sumcheckamt);
		textHousename     = (TextView)findViewById(R.id.text_housename);
		editHandno       = (EditText)findViewById(R.id.edit_handno);
		editHandno.addTextChangedListener(new EditChangedListener(editHandno));
		editRemark       = (EditText)findViewById(R.id.edit_remark);

		// One shared listener takes a snapshot of the text on focus gain and saves the field on
		// focus loss when the text has changed.
		editHandno.setOnFocusChangeListener(onMyFocusChangeListener);
		editRemark.setOnFocusChangeListener(onMyFocusChangeListener);

		itemHousename    = (LSettingItem)findViewById(R.id.item_housename);

        // 初始化日期选择弹窗
		initDatePicker();

        // 设置Item右箭头状态
        findViewById(R.id.item_remark).findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
        findViewById(R.id.item_handno).findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);

        // 列表
		listView = (PullXListView)findViewById(R.id.listViewMx);
		listView.setInteface(this);
		// getColor(int) on Resources is the older overload without a theme argument; with
		// setDividerHeight(2) this draws a 2 px line in the account_line2 colour.
		listView.setDivider(new ColorDrawable(this.getResources().getColor(R.color.account_line2)));
		listView.setDividerHeight(2);
		listView.setAdapter(myAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
		        // isFastClick drops repeated taps so that one tap starts only one child activity.
		        if (isFastClick()) return;

				// viewIndex holds the tapped row, so the child screen and later callbacks can tell
				// which line was opened.
				viewIndex = position;

				// 启动编辑Activity
				Intent intent = new Intent();
				intent.setClass(Kcpdgl_noteActivity.this, Kcpdgl_srActivity.class);
				intent.putExtra("noteno", textNoteno.getText().toString());
                intent.putExtra("wareid",datasetList.get(viewIndex).getWareid());
                // The line opens for editing (onlybrowse 0) only when the note is not in state 1
                // and belongs to the current user. This is the same rule mySetStatus uses to
                // enable header editing.
                if(noteStatetag != 1 && noteIsown){
                    intent.putExtra("onlybrowse", 0);
                }else{
                    intent.putExtra("onlybrowse", 1);
                }
				startActivity(intent);
			}
		});

		// 扫描按钮事件
	    buttonBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
		        if (isFastClick()) return;
		        
		        // No line can be added until a house is set. houseid starts at 0 and gets its
		        // value from userInfo for a new note, from the loaded header, or from the house
		        // picker.
		        if (houseid <=0) {
			        ToastUtil.makeText(Kcpdgl_noteActivity.this, "请选择店铺!", Toast.LENGTH_SHORT).show();
		        	return;
		        } 			
		        
				Intent intent = new Intent();
				intent.setClass(Kcpdgl_noteActivity.this, Kcpdgl_barActivity.class);
				startActivity(intent);
			}
	    });
	    
	    // 手录按钮事件
	    buttonSr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
		        if (isFastClick()) return;
		        
		        if (houseid <=0) {
		        	ToastUtil.makeText(Kcpdgl_noteActivity.this, "请选择店铺!", Toast.LENGTH_SHORT).show();
		        	return;
		        }
		        
				Intent intent = new Intent();
				intent.setClass(Kcpdgl_noteActivity.this, Kcpdgl_srActivity.class);
				intent.putExtra("noteno", textNoteno.getText().toString());
				// wareid 0 opens the entry screen with no ware chosen yet, unlike a list tap,
				// which passes the tapped row's wareid.
				intent.putExtra("wareid", 0);
                intent.putExtra("onlybrowse", 0);
				startActivity(intent);
			}
	    });
	    
	    // 选款按钮事件
	    buttonSel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
		        if (isFastClick()) return;
		        
		        if (houseid <=0) {
			        ToastUtil.makeText(Kcpdgl_noteActivity.this, "请选择店铺!", Toast.LENGTH_SHORT).show();
		        	return;
		        } 				
				
				Intent intent = new Intent();
				intent.setClass(Kcpdgl_noteActivity.this, Kcpdgl_handActivity.class);
				startActivity(intent);
			}
	    });
	       
		// For a new note, the house comes from the logged-in user and the header is created on the
		// server at once. For an existing note, the header is fetched with an explicit fieldlist,
		// and its reply feeds myLoadNoteHead.
		if(noteFs == 0){
			houseid = userInfo.getHouseid();
            textHousename.setText(userInfo.getHousename());
            myNewNote();
		}else{
			String url = userInfo.getApiurl()+"warecheckh/get.do";
			JSONObject obj = new JSONObject();
			try {
				obj.put("noteno", noteno);
				obj.put("ntid", 0);
				obj.put("fieldlist", "a.noteno,a.notedate,a.houseid,a.handno,a.statetag,a."
						                	 +"operant,a.checkman,a.remark,b.housename,a.totalamt,a.totalcurr");
			} catch (JSONException e1) {
				ToastUtil.makeText(Kcpdgl_noteActivity.this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
				return;
			}
			// The body is built by string concatenation: the value returned by getSign is put in
			// as it stands under "sign", and obj is written by its toString under "data".
			String data = "{\"sign\":"+HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), 
												         userInfo.getAccesskey(), KcpdglActivity.instance.progtitle)+",\"data\":"+obj+"}"; 
			// A Handler made with no arguments binds to the looper of the thread that creates it.
			// Here that is the UI thread, so handleMessage can touch views even though
			// AccessNetwork runs on a worker thread.
			@SuppressLint("HandlerLeak") Handler handler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					// Only messages whose what equals 291 are handled; any other message is
					// ignored.
					if(msg.what == 291){
		            // do-while(false) runs the body exactly once and lets a break leave it early;
		            // this handler has no break.
		            do{                       
		            	// The progress dialog is closed before parsing, so it closes even when the
		            	// reply turns out to be bad JSON.
		            	CustomProgressDialog.dismissprogress();
						String result = msg.obj.toString();
						JSONObject jsonobj;
						try{
							jsonobj = new JSONObject(result);
							int code = jsonobj.getInt("code");
							setMsg(jsonobj.getString("msg"));
							// Reply codes: 0 is a server-side refusal whose msg is shown as a
							// toast, a negative code asks the user to sign in again, and a
							// positive code carries the header JSON in "data".
							if(code==0){
								ToastUtil.makeText(Kcpdgl_noteActivity.this, getMsg(), Toast.LENGTH_SHORT).show();
							}else{
								if(code<0){
							      myRelogin(Kcpdgl_noteActivity.this);
								}else{
							      myLoadNoteHead(jsonobj.getString("data"));
								}
							}
				        }catch(JSONException e) {
				    	 ToastUtil.makeText(Kcpdgl_noteActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
					     e.printStackTrace();
				        }
					}while(false);
				  }
				}
			};
			// The dialog is shown before the thread starts and is not cancelable, which blocks the
			// UI until a handler dismisses it.
			CustomProgressDialog.showprogress(this, "", false);
			new Thread(new AccessNetwork("POST",url,data,handler)).start();			
		}
	}
	
	// =========================================================
	// 功    能：右侧按钮
	// =========================================================
    protected void myRightButtonClick() {

	    // The menu is rebuilt on every click from the current noteStatetag, checkbj and noteIsown,
	    // so changes made by myCommitNote or myCheckNote show up the next time it opens.
	    mTopRightMenu = new TopRightMenu(this);
	    List<MenuItem> menuItems = new ArrayList<>();
		// In state 1 the menu holds print plus either un-check (when checked) or withdraw and
		// check. In any other state, only the owner sees submit, delete, compute book quantities,
		// merge and load stock; anyone else gets an empty menu.
		if(noteStatetag == 1){
			menuItems.add(new MenuItem(R.drawable.menu_print_24dp,"打印"));
			if(checkbj){
				menuItems.add(new MenuItem(R.drawable.menu_check_24dp, "返审"));
			}else{
				menuItems.add(new MenuItem(R.drawable.menu_cancel_24dp, "撤单"));
				menuItems.add(new MenuItem(R.drawable.menu_check_24dp, "审核"));
			}
        }else{
            if(noteIsown) {
			    menuItems.add(new MenuItem(R.drawable.menu_commit_24dp, "提交"));
			    menuItems.add(new MenuItem(R.drawable.menu_delete_24dp, "删除"));
			    menuItems.add(new MenuItem(R.drawable.menu_calc_24dp, "计算账面数"));
			    menuItems.add(new MenuItem(R.drawable.menu_merge_24dp, "合并临盘单"));
			    menuItems.add(new MenuItem(R.drawable.menu_load_24dp, "载入库存"));
		    }
        }
	    // The menu width is 42% of the display width, truncated by the int cast: for example, 1080
	    // px becomes 453 px.
	    int width = (int) (getWindowManager().getDefaultDisplay().getWidth()*0.42);
        mTopRightMenu.setWidth(width)
                .showIcon(true)
                .dimBackground(true)
                .needAnimationStyle(true)
                .setAnimationStyle(R.style.TRM_ANIM_STYLE)
                .addMenuList(menuItems)
                .setOnMenuItemClickListener(new TopRightMenu.OnMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position) {
                    	// Actions are chosen by comparing the tapped item's label text. Each
                    	// string below must match the label added above exactly, or that item does
                    	// nothing.
                    	String but = mTopRightMenu.getMenuItemList().get(position).getText();

             	        // 删除按钮事件
             	        if(but.equals("删除")) {
    		                AlertDialog.Builder builder = new AlertDialog.Builder(Kcpdgl_noteActivity.this);
     		                builder.setIcon(R.drawable.dialog_question);
     		                builder.setTitle("提示信息");
     		                builder.setMessage("您是否要删除当前记录?");
     		                builder.setPositiveButton("是",new DialogInterface.OnClickListener() {
     			                public void onClick(DialogInterface dialog, int whichButton) {
        			              // Deleting goes to the server first; the screen closes only
        			              // after myDeleteNote gets a positive reply.
        			              myDeleteNote();
     			                }
     		                });
     		                builder.setNegativeButton("否",new DialogInterface.OnClickListener() {
     			                public void onClick(DialogInterface dialog, int whichButton) {
        			              return;
     			                }
     		                });
     		                builder.show();
             	        	
                         }else{
   	 	                   if(but.equals("提交")){
		   			             AlertDialog.Builder builder = new AlertDialog.Builder(Kcpdgl_noteActivity.this);
		   			             builder.setIcon(R.drawable.dialog_question);
		   			             builder.setTitle("提示信息");
			   			         builder.setMessage("提交后不允许修改，您是否要确认要提交?");
			   			         builder.setPositiveButton("是",new DialogInterface.OnClickListener() {
			   				     public void onClick(DialogInterface dialog, int whichButton) {
			   					       // Submit passes 1. myCommitNote checks the house and line
			   					       // count before sending and sends the note date with the
			   					       // request.
			   					       myCommitNote(1);
								     }
			   			         });
			   			         builder.setNegativeButton("否",new DialogInterface.OnClickListener() {
			   				         public void onClick(DialogInterface dialog, int whichButton) {
			   					       return;
								     }
			   			         });
			   			         builder.show();
   	 	                   }else{
	   		                  if(but.equals("撤单")){
			      	            AlertDialog.Builder builder = new AlertDialog.Builder(Kcpdgl_noteActivity.this);
			      	            builder.setIcon(R.drawable.dialog_question);
			      	            builder.setTitle("提示信息");
				   	            builder.setMessage("您是否要确认要撤单?");
				   	            builder.setPositiveButton("是",new DialogInterface.OnClickListener() {
				   		          public void onClick(DialogInterface dialog, int whichButton) {
				   					       // Withdraw passes 0, which skips the submit checks and
				   					       // moves the note back to the editable state on success.
				   					       myCommitNote(0);
								      }
				   	            });
				   	            builder.setNegativeButton("否",new DialogInterface.OnClickListener() {
				   		          public void onClick(DialogInterface dialog, int whichButton) {
				   					      return;
								      }
				   	            });
				   	            builder.show();
	   		                  }else{
				   	            if(but.equals("审核")){
				                  AlertDialog.Builder builder = new AlertDialog.Builder(Kcpdgl_noteActivity.this);
					              builder.setIcon(R.drawable.dialog_question);
					              builder.setTitle("提示信息");
					              builder.setMessage("您是否要确认要审核?");
					              builder.setPositiveButton("是",new DialogInterface.OnClickListener() {
						            public void onClick(DialogInterface dialog, int whichButton) {
						            	// 1 sends the current user name as checkman;
						            	// myCheckNote(0) below sends an empty checkman to clear
						            	// it.
						            	myCheckNote(1);
			        	            }
					               });
					              builder.setNegativeButton("否",new DialogInterface.OnClickListener() {
						             public void onClick(DialogInterface dialog, int whichButton) {
						               return;
			        	             }
					              });
					              builder.show();
				   	            }else{
				   	              if(but.equals("返审")){
   				                    AlertDialog.Builder builder = new AlertDialog.Builder(Kcpdgl_noteActivity.this);
 					                builder.setIcon(R.drawable.dialog_question);
 					                builder.setTitle("提示信息");
 					                builder.setMessage("您是否要确认要返审?");
 					                builder.setPositiveButton("是",new DialogInterface.OnClickListener() {
 						              public void onClick(DialogInterface dialog, int whichButton) {
 						            	  myCheckNote(0);
  			        	              }
 					                });
 					                builder.setNegativeButton("否",new DialogInterface.OnClickListener() {
 						              public void onClick(DialogInterface dialog, int whichButton) {
 						                return;
  			        	              }
 					                });
 					                builder.show();
				   	              }else{
				   	                if(but.equals("打印")) {
					   				  Intent intent = new Intent();
					   				  intent.setClass(Kcpdgl_noteActivity.this, PrintActivity.class);
					   				  intent.putExtra("noteno",textNoteno.getText().toString());
					   				  // The print screen gets the displayed note number and a
					   				  // fixed progid.
					   				  intent.putExtra("progid",5004);
					   				  startActivity(intent);
				   	                }else{
                                   // The load-stock, merge and compute screens are started without
                                   // extras; any note data they need must come from this
                                   // activity's public members.
                                   if(but.equals("载入库存")) {
					   				  Intent intent = new Intent();
					   				  intent.setClass(Kcpdgl_noteActivity.this, Kcpdgl_loadkcActivity.class);
					   				  startActivity(intent);
				   	                }else{
                                   if(but.equals("合并临盘单")){
					   				  Intent intent = new Intent();
					   				  intent.setClass(Kcpdgl_noteActivity.this, Kcpdgl_mergeActivity.class);
					   				  startActivity(intent);
				   	                }else{
                                     if(but.equals("计算账面数")){
					   				  Intent intent = new Intent();
					   				  intent.setClass(Kcpdgl_noteActivity.this, Kcpdgl_calcActivity.class);
					   				  startActivity(intent);
				   	                }
				   	               }
				   	              }
				   	             }
				   	            }
	   		                  }
		   	               }
                   	 }
                    }
                    }
                }).showAsDropDown(buttonRight);
    }

	
	// =========================================================
	// 功    能：刷新父Activity中的Item
	// =========================================================
	private void refushItem(){
		// Nothing is copied back unless a header update has succeeded since the screen opened.
		if(!haveRefushItem) return;
		
		// 刷新父Activity中的Item
		Integer rowIndex = KcpdglActivity.instance.viewIndex;
		// These writes use the parent's viewIndex, which for a new note myNewNote sets to 0. The
		// parent row gets the displayed house name and date and the latest totals; updateSingleRow
		// then redraws it only if it is visible.
		KcpdglActivity.instance.datasetList.get(rowIndex).setHousename(textHousename.getText().toString());
		KcpdglActivity.instance.datasetList.get(rowIndex).setNotedate(textNotedate.getText().toString());
		KcpdglActivity.instance.datasetList.get(rowIndex).setTotalamt(totalamt);
		KcpdglActivity.instance.datasetList.get(rowIndex).setTotalcurr(totalcurr);	
		KcpdglActivity.instance.updateSingleRow(KcpdglActivity.instance.listView, rowIndex);
	}
	
	// =========================================================
	// 功    能：退出onBackPressed
	// =========================================================
	public void onBackPressed() {
       // The back key goes through myReturn so that pending header changes reach the parent list
       // before the screen closes.
       myReturn();
	}
	
	
	// =========================================================
	// 功能：退出当前页面返回上级页面
	// =========================================================
	protected void myReturn() {
		// refushItem must run before finish, while this activity's views still hold the latest
		// values.
		refushItem();
	    finish();
	}

	// =========================================================
	// 功  能：初始化日期选择弹窗
	// =========================================================
	private void initDatePicker() {

		// The callback writes the chosen time into textNotedate through
		// DateUtil.long2Str(timestamp, true). The two strings after it set the earliest and latest
		// times the picker allows.
		datePickerNotedate = new CustomDatePicker(this, new CustomDatePicker.Callback() {

			@Override
			public void onTimeSelected(long timestamp) {

				textNotedate.setText(DateUtil.long2Str(timestamp, true));
			}
		}, "1900-01-01 18:00", "2099-12-31 23:59");

		// 为日期选择框的确定按钮添加事件
		datePickerNotedate.getmPickerDialog().findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The picker's own confirm handling runs first. myUpdateNotehead reads the date
				// from textNotedate, not from the Wareinh object, so the chosen time has to be in
				// the label before the update is built.
				datePickerNotedate.onClick(v);

				// 更新单据日期
				Wareinh wareinh = new Wareinh();
				// Here Wareinh acts only as a mask: a non-null notedate tells myUpdateNotehead to
				// include the date field.
				wareinh.setNotedate(textNotedate.getText().toString());
				myUpdateNotehead(wareinh);
			}
		});

		// The dialog can't be dismissed from outside, and it shows time as well as date, with no
		// wrap-around scrolling and no animation.
		datePickerNotedate.setCancelable(false);
		datePickerNotedate.setCanShowPreciseTime(true);
		datePickerNotedate.setScrollLoop(false);
		datePickerNotedate.setCanShowAnim(false);
	}

	// =========================================================
	// 功能：新增表头
	// =========================================================
	private void myNewNote(){
		JSONObject obj = new JSONObject();
		try {
			// A new header always starts with the logged-in user's house, the same value put into
			// houseid in initView.
			obj.put("houseid", userInfo.getHouseid());
		} catch (JSONException e1) {
			ToastUtil.makeText(KcpdglActivity.instance, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
			return;
		}	
        String data = "{\"sign\":"+HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(),
        		 									userInfo.getAccesskey(), KcpdglActivity.instance.progtitle)+",\"data\":"+obj+"}";
        String url = userInfo.getApiurl()+"warecheckh/add.do";
		@SuppressLint("HandlerLeak") Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 291) {
		        do{
					String result = msg.obj.toString();
					JSONObject jsonobj;
					try {
						jsonobj = new JSONObject(result);
						int code = jsonobj.getInt("code");
						// On code 0 the note is not created; noteno stays empty and the screen
						// stays as it is.
						if(code== 0){
			   				ToastUtil.makeText(Kcpdgl_noteActivity.this,jsonobj.getString("msg"),Toast.LENGTH_SHORT).show();
				     	    CustomProgressDialog.dismissprogress();
						} else if(code< 0) {
				     		// This relogin branch leaves the progress dialog open, unlike the
				     		// other branches of this handler.
				     		setMsg(jsonobj.getString("msg"));
				    	    myRelogin(Kcpdgl_noteActivity.this);
					    }else{
				     	    CustomProgressDialog.dismissprogress();
				     	    
					     	// "data" holds the server-assigned noteno and notedate; the row for
					     	// the parent list is built locally with zero totals and state 0.
					     	JSONObject jsondata = new JSONObject(jsonobj.getString("data"));
							noteno = jsondata.getString("noteno");
				            Warecheckh wareckeckh = new Warecheckh();
				            wareckeckh.setNoteno(noteno);
				            // substring(0, 16) keeps only the first 16 characters, the same
				            // minute-level form that myLoadNoteHead shows and that
				            // myUpdateNotehead extends with ":00".
				            wareckeckh.setNotedate(jsondata.getString("notedate").substring(0, 16));
							wareckeckh.setTotalamt(0.00F);
							wareckeckh.setTotalcurr(0.00D);
							wareckeckh.setHousename(userInfo.getHousename());
							wareckeckh.setOperant(userInfo.getUsername());
							wareckeckh.setStatetag(0);
							// The new header goes into the parent list. Setting viewIndex to 0
							// makes every later parent-row update in this screen target row 0.
							KcpdglActivity.instance.myAdd(wareckeckh);
							KcpdglActivity.instance.viewIndex = 0;	
							textNoteno.setText(wareckeckh.getNoteno());
							textNotedate.setText(wareckeckh.getNotedate());
							// The creator owns a new note and its state is 0, so mySetStatus makes
							// everything editable and the title reads as an add.
							noteIsown = true;
							noteStatetag = 0;
							mySetStatus();
					    }
				    } catch (JSONException e) {
				    	CustomProgressDialog.dismissprogress();
				    	ToastUtil.makeText(Kcpdgl_noteActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
					    e.printStackTrace();
				    }
				break;
				}while(false);
				}
			}
		};
		CustomProgressDialog.showprogress(this, "", false);
		new Thread(new AccessNetwork("POST",url, data, handler)).start(); // 启动新线程连接网络 		
	}
	
	// =========================================================
	// 功   能：表头显示
	// =========================================================
	private void myLoadNoteHead(String data){	
	
		try {
			JSONObject jsondata = new JSONObject(data);
			JSONArray jsonary = new JSONArray(jsondata.getString("list"));
			// Only the first element of "list" is read; an empty list throws JSONException, which
			// the catch below turns into a toast.
			JSONObject jsonobj = jsonary.getJSONObject(0);			
					
			textNoteno.setText(noteno);					
			textNotedate.setText(jsonobj.getString("notedate").substring(0, 16));
			textHousename.setText(jsonobj.getString("housename"));
			// houseid is taken from the server so that the add-line buttons and the submit check
			// see the stored house.
			houseid=jsonobj.getLong("houseid");
			editRemark.setText(jsonobj.getString("remark"));
			editHandno.setText(jsonobj.getString("handno"));
			// totalcurr is set here as a string parsed with Double.parseDouble; a non-numeric
			// value throws NumberFormatException, which this JSONException catch does not handle.
			totalcurr = Double.parseDouble(jsonobj.getString("totalcurr"));
			String checkman = jsonobj.getString("checkman");
			// A non-empty checker name is shown wrapped in 『』 brackets; an empty one leaves the
			// label blank.
			if(!checkman.equals("")) {
                checkman = "『" + checkman + "』";
            }
			textCheckman.setText(checkman);
			// checkbj is read from the original empty-or-not test, because the bracketed text is
			// never empty once a name is present.
			checkbj = !checkman.equals("");
			noteStatetag = jsonobj.getInt("statetag");
			// Ownership is an exact string match between the header's operant and the current user
			// name, and it controls edit rights in mySetStatus and the menu.
			noteIsown = jsonobj.getString("operant").equals(userInfo.getUsername());
			mySetStatus();
		} catch (JSONException e) {
		    ToastUtil.makeText(this,"数据异常2:"+e.getMessage(),Toast.LENGTH_SHORT).show();
		}
				
		// The lines are loaded even when header parsing failed, because myFind is called after the
		// try block.
		myFind();
	}
	
	// =========================================================
	// 功  能：设置页面可编辑状态
	// =========================================================
	private void mySetStatus(){

		// KcpdglActivity.instance must still exist here, because its progtitle is used in the
		// title.
		final String progtitle = KcpdglActivity.instance.progtitle;
		// State 1 and a note owned by someone else give the same read-only screen. Only an
		// unsubmitted note owned by the current user shows the pickers, editable text fields,
		// add-line buttons and swipe actions.
		if(noteStatetag==1){
			textTitle.setText("浏览"+progtitle);
			itemHousename.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
			itemNotedate.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
			editRemark.setEnabled(false);
			editHandno.setEnabled(false);
			itemHousename.setmOnLSettingItemClick(null);
			itemNotedate.setmOnLSettingItemClick(null);
			buttonBar.setVisibility(View.INVISIBLE);
			buttonSel.setVisibility(View.INVISIBLE);
		    buttonSr.setVisibility(View.INVISIBLE);
			listView.setSlideEnabled(false);
		}else{
          if(noteIsown){
			// noteFs 1 (opened from an existing noteno) gives the edit title; noteFs 0 gives the
			// add title.
			if(noteFs ==1) textTitle.setText("修改"+progtitle);
			else textTitle.setText("增加"+progtitle);
			itemHousename.findViewById(R.id.iv_righticon).setVisibility(View.VISIBLE);
			itemNotedate.findViewById(R.id.iv_righticon).setVisibility(View.VISIBLE);
			editRemark.setEnabled(true);
			editHandno.setEnabled(true);
			itemHousename.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
                @Override
                public void click(boolean isChecked) {

                    Intent intent = new Intent();
                    intent.setClass(Kcpdgl_noteActivity.this, HouseHelpActivity.class);
                    // Request code 102 is the one onActivityResult handles to update the house.
                    startActivityForResult(intent, 102);
                }
            });
			itemNotedate.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
				@Override
				public void click(boolean isChecked) {

					// The current date is saved before the picker opens, so myUpdateNotehead can
					// put it back if the server refuses the change.
					notedatebak = textNotedate.getText().toString();
					datePickerNotedate.show(notedatebak);
				}
			});
			buttonBar.setVisibility(View.VISIBLE);
			buttonSel.setVisibility(View.VISIBLE);
		    buttonSr.setVisibility(View.VISIBLE);
			listView.setSlideEnabled(true);
          }else{
			textTitle.setText("浏览"+progtitle);
			itemHousename.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
			itemNotedate.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
			editRemark.setEnabled(false);
			editHandno.setEnabled(false);
			itemHousename.setmOnLSettingItemClick(null);
			itemNotedate.setmOnLSettingItemClick(null);
			buttonBar.setVisibility(View.INVISIBLE);
			buttonSel.setVisibility(View.INVISIBLE);
		    buttonSr.setVisibility(View.INVISIBLE);
			listView.setSlideEnabled(false);
          }
		}
	}
	
	// =========================================================
	// 功   能：处理选择页面返回结果
	// =========================================================
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only a positive result code is handled. Activity.RESULT_OK (-1) and RESULT_CANCELED (0)
		// both return here, so the house picker must reply with a code above zero.
		if (resultCode <= 0) return;	
		
		switch (requestCode) {
		case 102:
			// The new house is shown and stored before the server confirms it; a Wareinh with only
			// houseid set makes the update send just that field.
			textHousename.setText(data.getStringExtra("housename"));
			houseid  = data.getLongExtra("houseid",0L);
			Wareinh wareinh = new Wareinh();
			wareinh.setHouseid(houseid);
			myUpdateNotehead(wareinh);
		break;
	   }
	}

	// =========================================================
	// 功    能：查询
	// =========================================================
	public void myFind(){
          	
		// totalrecord -1 marks the total as unknown until myLoadView reads "total"; page 1
		// restarts paging from the beginning.
		page = 1;
		totalrecord = -1;
		showrecord  = 0;
		datasetList.clear();		// 清空
		myAdapter.notifyDataSetChanged();
		// keys must be cleared together with datasetList, because myLoadView skips any row whose
		// key is already present.
		keys.clear();
		myLoaddata();
	}
	
	// =========================================================
	// 功    能：增加
	// =========================================================
	public void myAdd(Warecheckm wareckeckm){            
		
		// New lines go to the top, and the matching key goes to index 0 of keys, so the two lists
		// stay in the same order.
		datasetList.add(0,wareckeckm);
		myAdapter.notifyDataSetChanged();
		// The key joins wareid and colorid between carets: for example wareid 12 and colorid 3
		// give "^12^3^". This is the same form that myLoadView and myDeleteItem build.
		keys.add(0,"^"+wareckeckm.getWareid().toString()+"^"+wareckeckm.getColorid()+"^");
		showrecord = keys.size();
		// totalrecord grows by one here, so after myFind has reset it to -1 and before any page
		// has loaded, one add shows 0.
		totalrecord = totalrecord + 1;
		textFooter.setText("已显示"+showrecord+"条记录(共"+totalrecord+"条)");
		
		// 重新设定列表的高度，如果不设定，默认只有一条记录高
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Height is one row more than the shown count: for example, an iItemHeight of 120 and 4
		// rows give 600.
		params.height = iItemHeight*(showrecord+1);  
		listView.setLayoutParams(params);
	}
	
	// ===============================================================
	// 功 能：加载当前数据
	// ===============================================================
	protected void myLoaddata() {
		
		JSONObject obj = new JSONObject();
		try {
			// page and pagesize are inherited paging state; myFind resets page to 1, and later
			// loads use whatever page holds at the time.
			obj.put("page", page);
			obj.put("pagesize", pagesize);
			obj.put("fieldlist", "*");
			obj.put("noteno", noteno);	
		} catch (JSONException e1) {
			ToastUtil.makeText(KcpdglActivity.instance, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
			return;
		}		

		String data = "{\"sign\":"+HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), 
				               userInfo.getAccesskey(), KcpdglActivity.instance.progtitle)+",\"data\":"+obj+"}"; 
		String url = userInfo.getApiurl()+"warecheckm/listWarecolor.do";
		@SuppressLint("HandlerLeak") Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 291){
			do{                       
				String result = msg.obj.toString();
				JSONObject jsonobj;
				try{
					jsonobj = new JSONObject(result);
					int code = jsonobj.getInt("code");
					if(code==0){
						ToastUtil.makeText(Kcpdgl_noteActivity.this,jsonobj.getString("msg"),Toast.LENGTH_SHORT).show();
						// On refusal or bad JSON the page number is stepped back (never below 1),
						// so the failed page is asked for again next time.
						if (page > 1) {
							page--;
						}
						CustomProgressDialog.dismissprogress();
					} else if(code<0) {
						setMsg(jsonobj.getString("msg"));
						myRelogin(Kcpdgl_noteActivity.this);
					} else {
					    // The list is filled before the dialog closes; if myLoadView throws, it
					    // catches the error itself, so the dismiss still runs.
					    myLoadView(jsonobj.getString("data"));
						CustomProgressDialog.dismissprogress();
					}
			    } catch(JSONException e) {
				       if (page > 1) {
				           page--;
				       }
				       CustomProgressDialog.dismissprogress();
    				   ToastUtil.makeText(Kcpdgl_noteActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
				       e.printStackTrace();
			     }
			         break;
			}while(false);
		  }
		}
	    };
		CustomProgressDialog.showprogress(this, "", false);
		new Thread(new AccessNetwork("POST",url,data,handler)).start();
	}
	
	// =========================================================
	// 功   能：查看
	// =========================================================
	private void myLoadView(String strdata){	
	
		try {
			JSONObject jsonobj = new JSONObject(strdata);
			// The footer total and all four summary amounts come from the server reply for the
			// whole note, not from the rows on this page.
			totalrecord = jsonobj.getInt("total");
			totalamt = Float.parseFloat(jsonobj.getString("totalamt"));
			totalcurr = Double.parseDouble(jsonobj.getString("totalcurr"));
			totalbookamt = Float.parseFloat(jsonobj.getString("totalbookamt"));
			totalcheckamt = Float.parseFloat(jsonobj.getString("totalcheckamt"));
			textSumbookamt.setText("账面:"+ ToolUtil.formatNumstr(totalbookamt.toString()));
			textSumcheckamt.setText("实盘:"+ ToolUtil.formatNumstr(totalcheckamt.toString()));
			textSumamt.setText("盈亏:"+ToolUtil.formatNumstr(totalamt.toString()));
			textSumcurr.setText("金额:"+ToolUtil.formatNumber(totalcurr,2));
			JSONArray jsonarray = new JSONArray(jsonobj.getString("list"));
			int len = jsonarray.length();
			for(int i = 0; i < len; i++){
				 JSONObject jsonobjs = jsonarray.getJSONObject(i);
				 Long wareid = jsonobjs.getLong("wareid");
				 Long colorid = jsonobjs.getLong("colorid");
					 
				 // Rows are identified by ware and colour together, so the same ware in two
				 // colours gives two rows.
				 String keyid = "^" + wareid.toString() + "^" + colorid.toString() + "^";
				
				 // 判断是不是重复记录
				 if (keys.indexOf(keyid) < 0) {
					Warecheckm warecheckm = new Warecheckm();
					warecheckm.setWareid(wareid);
					warecheckm.setColorid(colorid);
					warecheckm.setWareno(jsonobjs.getString("wareno"));
					warecheckm.setWarename(jsonobjs.getString("warename"));
					warecheckm.setColorname(jsonobjs.getString("colorname"));
					warecheckm.setUnits(jsonobjs.getString("units"));
					warecheckm.setImagename(jsonobjs.getString("imagename"));
					warecheckm.setAmount(Float.parseFloat(jsonobjs.getString("amount"))); 
					warecheckm.setBookamt(Float.parseFloat(jsonobjs.getString("bookamt"))); 
					warecheckm.setCheckamt(Float.parseFloat(jsonobjs.getString("checkamt"))); 
					warecheckm.setCurr(Double.parseDouble(jsonobjs.getString("curr")));
					warecheckm.setPrice(Float.parseFloat(jsonobjs.getString("price")));
					datasetList.add(warecheckm);
					showrecord = showrecord + 1;
					keys.add(keyid);						 
				}
			  }
			myAdapter.notifyDataSetChanged();
			// showrecord is reset from keys.size(), which replaces the running count above and
			// keeps the footer consistent with the key list.
			showrecord = keys.size();
			textFooter.setText("已显示"+showrecord+"条记录(共"+totalrecord+"条)");
			// 重新设定列表的高度，如果不设定，默认只有一条记录高
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			// Unlike myAdd, the height here has no extra row: for example, 10 rows of 120 px give
			// 1200.
			params.height = iItemHeight*showrecord;  
			listView.setLayoutParams(params);			
		} catch (Exception e) {
			// Any failure, including a NumberFormatException from a bad amount, still refreshes
			// the list and footer with the rows added before the error.
			myAdapter.notifyDataSetChanged();
			showrecord = keys.size();
			textFooter.setText("已显示"+showrecord+"条记录(共"+totalrecord+"条)");
			ToastUtil.makeText(this, "数据异常:"+e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	} 
	
	// =========================================================
	// 功   能：显示商品图片
	// =========================================================
    private void myShowWareImage(Warecheckm warecheckm) {
    	
    	String fileName = warecheckm.getImagename();
    	// No dialog opens when the line has no image name.
    	if(ToolUtil.isNull(fileName)) return;
    	
		final Dialog dialog = new Dialog(this, R.style.edit_AlertDialog_style);
		dialog.setContentView(R.layout.image_view);		   
		((TextView)dialog.findViewById(R.id.text_ware)).setText(warecheckm.getWareno()+" " + warecheckm.getWarename());
		ImageView img = (ImageView)dialog.findViewById(R.id.image);
		ImageButton button_close = (ImageButton)dialog.findViewById(R.id.button_close);
		button_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();		
			}
		});
        // The full-size image is loaded from the file host without the thumbnail resize query that
        // getView adds.
        String fileUrl = Constant.ALIOSS_FILE_HOST + fileName;
		// Glide 加载图片简单用法
        RequestOptions options = new RequestOptions()
				 .placeholder(R.drawable.pict_defa_ware_big)
				 .fallback(R.drawable.pict_defa_ware_big)
				 .error(R.drawable.pict_defa_ware_big);
        Glide.with(this).load(fileUrl).apply(options).into(img);
    	dialog.setCanceledOnTouchOutside(true);
        // The dialog sits at the bottom of the screen and closes on an outside tap, on the close
        // button, or on a tap on the image.
        dialog.getWindow().setGravity(Gravity.BOTTOM);
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
        //获得窗口对象
        Display d = this.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        // The width is 95% of the display width, truncated: for example, 1080 px gives 1026.
        p.width = (int)(d.getWidth()*0.95);
        dialog.getWindow().setAttributes(p);
		dialog.show();
    }
    
	// =========================================================
	// 功能：审核
	// =========================================================
    private void myCheckNote(final Integer checkFlag){
  	        
  	    String checkman = "";
  	    // checkFlag 1 checks the note under the current user; any other value sends an empty
  	    // checkman.
  	    if(checkFlag == 1) checkman = userInfo.getUsername();
		JSONObject obj = new JSONObject();
		try {
			obj.put("noteno", noteno);
			obj.put("checkman", checkman);
		} catch (JSONException e1) {
			ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
			return;
		}	
        String data = "{\"sign\":"+HttpUtil.getSign(userInfo.getAccid(),userInfo.getUserid(), 
		    										userInfo.getAccesskey(), KcpdglActivity.instance.progtitle)+",\"data\":"+obj+"}";
        String url = userInfo.getApiurl()+"warecheckh/check.do";
        
        // checkman is reassigned above, so it is not effectively final; this final copy is what
        // the anonymous Handler captures.
        final String checkmanCopy = checkman;
        Handler handler = new Handler(){
         @Override
         public void handleMessage(Message msg){
          if (msg.what == 291) {
         do{
           String result = msg.obj.toString();
           JSONObject jsonobj;
           try {
        	    jsonobj = new JSONObject(result);
   		        int code = jsonobj.getInt("code");
			    if(code==0){
	  				ToastUtil.makeText(Kcpdgl_noteActivity.this,jsonobj.getString("msg"),Toast.LENGTH_SHORT).show();
	  				CustomProgressDialog.dismissprogress();
			    } else {
			     	if(code<0){
			     		setMsg(jsonobj.getString("msg"));
			     		myRelogin(Kcpdgl_noteActivity.this);
				    	// break leaves the do-while early after a relogin, without dismissing the
				    	// progress dialog.
				    	break;
			     	} else {
				      ToastUtil.makeText(Kcpdgl_noteActivity.this,jsonobj.getString("msg"),Toast.LENGTH_SHORT).show();
					  CustomProgressDialog.dismissprogress();
					  // The parent row gets the new checkman but is not redrawn here.
					  Integer rowIndex = KcpdglActivity.instance.viewIndex;
				      KcpdglActivity.instance.datasetList.get(rowIndex).setCheckman(checkmanCopy);
					  // checkbj follows the reply, so the next menu shows un-check after a check
					  // and withdraw plus check after an un-check.
					  checkbj = !checkmanCopy.equals("");

					  if(checkmanCopy.equals(""))
						  textCheckman.setText("");
					  else
					      textCheckman.setText("『"+checkmanCopy+"』");

			          // mySetStatus depends only on state and ownership, so a check does not
			          // change editability by itself.
			          mySetStatus();
			        }
			     }
		     } catch (JSONException e) {
				 CustomProgressDialog.dismissprogress();
			     ToastUtil.makeText(Kcpdgl_noteActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
			     e.printStackTrace();
		     }
	         break;
        }while(false);
       }
      }
     };
	 CustomProgressDialog.showprogress(this, "", false);
	 new Thread(new AccessNetwork("POST",url, data, handler)).start(); // 启动新线程连接网络 	
    }
    
	// =========================================================
	// 功   能：提交 撤单
	// =========================================================
    private void myCommitNote(final Integer iStatetag) {
  
        // Only submit (1) needs a house and at least one loaded line; withdraw (0) is sent without
        // either check.
        if (iStatetag == 1) {
    		if (houseid <= 0) {
    		    ToastUtil.makeText(this, "请选择店铺!", Toast.LENGTH_SHORT).show();
    		    return;
            }
            if(datasetList.size() <= 0){
    		    ToastUtil.makeText(this, "请输入商品明细记录!", Toast.LENGTH_SHORT).show();
    		    return;
            }
        }

		JSONObject obj = new JSONObject();
		try {
			obj.put("noteno", noteno);
			obj.put("statetag", iStatetag);
            // The displayed date is sent with a submit only; it is the 16-character form with no
            // seconds.
            if (iStatetag == 1) {
                obj.put("notedate", textNotedate.getText().toString());
            }
		} catch (JSONException e1) {
			ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
			return;
		}	
		String data = "{\"sign\":" + HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), 
												      userInfo.getAccesskey(), KcpdglActivity.instance.progtitle) + ",\"data\":" + obj + "}";
		String url = userInfo.getApiurl() + "warecheckh/commit.do";
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 291) {
	            do{
					String result = msg.obj.toString();
					JSONObject jsonobj;
					try {
						jsonobj = new JSONObject(result);
						int code = jsonobj.getInt("code");
						if(code==0){
						   ToastUtil.makeText(Kcpdgl_noteActivity.this,jsonobj.getString("msg"),Toast.LENGTH_SHORT).show();
						   CustomProgressDialog.dismissprogress();
						} else {
					     if(code<0){
				     		setMsg(jsonobj.getString("msg"));
				     		myRelogin(Kcpdgl_noteActivity.this);
						   break;
					     } else {
					      ToastUtil.makeText(Kcpdgl_noteActivity.this,jsonobj.getString("msg"),Toast.LENGTH_SHORT).show();
						  CustomProgressDialog.dismissprogress();
						  // The local state is changed only after the server accepts, then copied
						  // to the parent row and redrawn before mySetStatus locks or unlocks the
						  // screen.
						  noteStatetag = iStatetag;
					      Integer rowIndex = KcpdglActivity.instance.viewIndex;
					      KcpdglActivity.instance.datasetList.get(rowIndex).setStatetag(noteStatetag);
						  KcpdglActivity.instance.updateSingleRow(KcpdglActivity.instance.listView, rowIndex);
				          mySetStatus();
					     }
					 }
					} catch (JSONException e) {
						CustomProgressDialog.dismissprogress();
						ToastUtil.makeText(Kcpdgl_noteActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
		          break;
		        }while(false);
				}
			}
		};
		CustomProgressDialog.showprogress(this, "", false);
		new Thread(new AccessNetwork("POST",url, data, handler)).start(); // 启动新线程连接网络 	
    }
    
	// =========================================================
	// 功    能：删除表头
	// =========================================================
    private void myDeleteNote(){
    	
		JSONObject obj = new JSONObject();
		try {
			obj.put("noteno", noteno);
		} catch (JSONException e1) {
			ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
			return;
		}	
        String data = "{\"sign\":"+HttpUtil.getSign(userInfo.getAccid(),userInfo.getUserid(),
        		                                  userInfo.getAccesskey(), KcpdglActivity.instance.progtitle)+",\"data\":"+obj+"}";
        String url = userInfo.getApiurl()+"warecheckh/delete.do";
        Handler handler = new Handler(){
         @Override
         public void handleMessage(Message msg) {
          if (msg.what == 291) {
         do{
           String result = msg.obj.toString();
           JSONObject jsonobj;
           try {
     	      jsonobj = new JSONObject(result);
             int code = jsonobj.getInt("code");
             if(code==0){
  				ToastUtil.makeText(Kcpdgl_noteActivity.this,jsonobj.getString("msg"),Toast.LENGTH_SHORT).show();
		     	CustomProgressDialog.dismissprogress();
			 } else {
			     if(code<0){
			     	setMsg(jsonobj.getString("msg"));
			        myRelogin(Kcpdgl_noteActivity.this);
			        break;
			     } else {
			    	CustomProgressDialog.dismissprogress();
			    	// The parent drops the row at viewIndex and this screen closes; refushItem is
			    	// not called on this path.
			    	KcpdglActivity.instance.myDelete(KcpdglActivity.instance.viewIndex, noteno);
				    finish();
			     }
		     }
	       } catch (JSONException e) {
		     CustomProgressDialog.dismissprogress();
		     ToastUtil.makeText(Kcpdgl_noteActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
		     e.printStackTrace();
	       }     
	         break;
            }while(false);
           }
          }
         };
	     CustomProgressDialog.showprogress(this, "", false);
	     new Thread(new AccessNetwork("POST",url, data, handler)).start(); // 启动新线程连接网络 	
		
    }
	// =========================================================
	// 功    能：删除当前商品
	// =========================================================
    private void myDeleteWare(Warecheckm warecheckm, final Integer position){
    	
		JSONObject obj = new JSONObject();
		try {
			obj.put("noteno", noteno);
			obj.put("wareid", warecheckm.getWareid());
			obj.put("colorid", warecheckm.getColorid());
		} catch (JSONException e1) {
			ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
			return;
		}	
        String data = "{\"sign\":"+HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), 
		                                            userInfo.getAccesskey(), KcpdglActivity.instance.progtitle)+",\"data\":"+obj+"}";
        String url = userInfo.getApiurl()+"warecheckm/delete.do";
        // These values are copied into final locals because the anonymous Handler can only capture
        // effectively final variables.
        final Long wareid = warecheckm.getWareid();
        final Long colorid = warecheckm.getColorid();
        final int index = position;
        Handler handler = new Handler(){
         @Override
         public void handleMessage(Message msg){
          if (msg.what == 291) {
         	do{
		        String result = msg.obj.toString();
		        JSONObject jsonobj;
	     	   try {
			    jsonobj = new JSONObject(result);
		        int code = jsonobj.getInt("code");
		        if(code==0){
		  		  ToastUtil.makeText(Kcpdgl_noteActivity.this,jsonobj.getString("msg"),Toast.LENGTH_SHORT).show();
				  CustomProgressDialog.dismissprogress();
				} else {
				  if(code<0){
				    setMsg(jsonobj.getString("msg"));
					myRelogin(Kcpdgl_noteActivity.this);
					break;
				   } else {
				     CustomProgressDialog.dismissprogress();
				     // "data" in the reply carries the note's new totals, which myDeleteItem shows
				     // after removing the row.
				     myDeleteItem(index, wareid, colorid, jsonobj.getString("data"));
				   }
			    }
		      } catch (JSONException e) {
				  CustomProgressDialog.dismissprogress();
				  ToastUtil.makeText(Kcpdgl_noteActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
				  e.printStackTrace();
		    }
		      break;
	        } while(false);
          }
        }
       };
	   CustomProgressDialog.showprogress(this, "", false);
	   new Thread(new AccessNetwork("POST",url, data, handler)).start(); // 启动新线程连接网络 	
      }
	
    // =========================================================
	// 功    能：删除Item
	// =========================================================
    public void myDeleteItem(int position, Long wareid , Long colorid, String data){
		
		// The row is removed by its adapter position, and its key is removed separately by value,
		// so a stale position would remove a different row than the one the key names.
		datasetList.remove(position);
		myAdapter.notifyDataSetChanged();
		
		// The key is built the same way as in myAdd and myLoadView; if it isn't found, keys is
		// left as it is.
		int iIndex = keys.indexOf("^"+wareid.toString()+"^"+colorid.toString()+"^");
		if(iIndex >= 0) keys.remove(iIndex);
		
		showrecord = keys.size();
		// totalrecord drops by one with no server recount, matching the increment in myAdd.
		totalrecord = totalrecord - 1;
		textFooter.setText("已显示"+showrecord+"条记录(共"+totalrecord+"条)");
		
		try {
			JSONObject jsonobj = new JSONObject(data);
			// The totals come from the delete reply, not from a recount of datasetList, so they
			// cover lines on pages not yet loaded.
			totalamt = Float.parseFloat(jsonobj.getString("totalamt"));			
			totalcheckamt = Float.parseFloat(jsonobj.getString("totalcheckamt"));
			totalbookamt = Float.parseFloat(jsonobj.getString("totalbookamt"));
			totalcurr = Double.parseDouble(jsonobj.getString("totalcurr"));
			
		    // 刷新合计数
		    Integer rowIndex = KcpdglActivity.instance.viewIndex;
			// Only curr and amount totals go to the parent row, and it is redrawn at once, unlike
			// refushItem, which waits for back.
			KcpdglActivity.instance.datasetList.get(rowIndex).setTotalcurr(totalcurr);
			KcpdglActivity.instance.datasetList.get(rowIndex).setTotalamt(totalamt);
			KcpdglActivity.instance.updateSingleRow(KcpdglActivity.instance.listView, rowIndex);
			textSumbookamt.setText("账面:"+ToolUtil.formatNumstr(totalbookamt.toString()));
			textSumcheckamt.setText("实盘:"+ToolUtil.formatNumstr(totalcheckamt.toString()));
			textSumamt.setText("盈亏:"+ToolUtil.formatNumstr(totalamt.toString()));
			textSumcurr.setText("金额:"+ToolUtil.formatNumber(totalcurr,2));
			
		} catch (JSONException e) {
			ToastUtil.makeText(this, "数据异常2:"+e.getMessage(),Toast.LENGTH_SHORT).show();
		}
	}
	
	// =========================================================
	// 功    能：修改单据抬头
	// =========================================================
    private void myUpdateNotehead(Wareinh wareinh){
  
    	// Checked before any request: it marks whether this update carries a date, which decides
    	// below whether a refusal puts the old date back.
    	boolean notedateisnull = ToolUtil.isNull(wareinh.getNotedate());

		JSONObject obj = new JSONObject();
		try { 
			obj.put("noteno", noteno);
			// Wareinh only selects the fields: each non-null getter adds that field, but the value
			// sent is read from this activity's fields and views. An empty Wareinh sends only
			// noteno.
			if(wareinh.getHouseid()!=null) obj.put("houseid", houseid);
			if(wareinh.getRemark()!=null)  obj.put("remark", editRemark.getText().toString());
			if(wareinh.getHandno()!=null)  obj.put("handno", editHandno.getText().toString());
			// ":00" adds seconds to the minute-level text, so a 16-character date becomes 19
			// characters.
			if(wareinh.getNotedate()!=null)  obj.put("notedate", textNotedate.getText().toString()+":00");
		} catch (JSONException e1) {
			ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
			return;
		}	
        String data = "{\"sign\":"+HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(),
        		 								    userInfo.getAccesskey(), KcpdglActivity.instance.progtitle)+",\"data\":"+obj+"}";
        String url = userInfo.getApiurl()+"warecheckh/update.do";
        Handler handler = new Handler(){
         @Override
         public void handleMessage(Message msg) {
          if (msg.what == 291) {
           do{
			String result = msg.obj.toString();
			JSONObject jsonobj;
			try {
 	           jsonobj = new JSONObject(result);
	           int code = jsonobj.getInt("code");
	           if(code==0){
					ToastUtil.makeText(Kcpdgl_noteActivity.this,jsonobj.getString("msg"), Toast.LENGTH_SHORT).show();
					CustomProgressDialog.dismissprogress();
					// On refusal, a date change is undone by restoring notedatebak, the value
					// saved when the picker opened.
					if(!notedateisnull)textNotedate.setText(notedatebak);
			   } else {
				 if(code<0){
				   setMsg(jsonobj.getString("msg"));
				   myRelogin(Kcpdgl_noteActivity.this);
				   break;
				 } else {
				  // Success only sets the flag; the parent row is updated later, by refushItem,
				  // when the user leaves.
				  if(!haveRefushItem) haveRefushItem = true;
				  CustomProgressDialog.dismissprogress();
			  }
	        }
          } catch (JSONException e) {
			 CustomProgressDialog.dismissprogress();
		   	 ToastUtil.makeText(Kcpdgl_noteActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
		   	 e.printStackTrace();
		  }
		     break;
          }while(false);
        }
       }
      };
	   CustomProgressDialog.showprogress(this, "", false);
	   new Thread(new AccessNetwork("POST",url, data, handler)).start(); // 启动新线程连接网络
    }	
	
	/**
	 * Text is saved on blur, and only when it differs from sText, the value taken when focus came
	 * in, so moving through the fields without typing sends no request.
	 */
	View.OnFocusChangeListener onMyFocusChangeListener = new View.OnFocusChangeListener() { 
		@Override
	    public void onFocusChange(View v, boolean hasFocus){
        if (hasFocus) {
    	  //在获得焦点的时候使用
    	  switch(v.getId()){
          	case R.id.edit_handno:
          	  // sText is shared by both fields; this works because only one view holds focus at a
          	  // time, and each gain overwrites the snapshot.
          	  sText = editHandno.getText().toString();//获得焦点时的文本值
          	break;
          	case R.id.edit_remark:
          	  sText = editRemark.getText().toString();//获得焦点时的文本值
         	break;
           }
        } else {
          Wareinh wareinh = new Wareinh();
          //在失去焦点的时候使用   
          switch(v.getId()){
          case R.id.edit_handno:
              wareinh.setHandno(editHandno.getText().toString());
              // An unchanged value (for example "A1" before and after) skips the request.
              if(!wareinh.getHandno().equals(sText)) {
                  myUpdateNotehead(wareinh);
              }
          break;
          case R.id.edit_remark:
              wareinh.setRemark(editRemark.getText().toString());
              if(!wareinh.getRemark().equals(sText)) {
                  myUpdateNotehead(wareinh);
              }
  		  break;
          }
	    }
	  }
	};	

	/**
	 * Enter is consumed on both press and release, but only the release sends an update, so one
	 * key press sends one request.
	 */
	View.OnKeyListener onKey = new View.OnKeyListener(){
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			//如果触发的是回车事件
			if(keyCode == KeyEvent.KEYCODE_ENTER){
				//如果是按键被释放
				if(event.getAction()==KeyEvent.ACTION_UP) {
				   Wareinh wareinh = new Wareinh();
				   switch(v.getId()){
				   case R.id.edit_handno:
				 	   wareinh.setHandno(editHandno.getText().toString());
 			   	       break;
				   case R.id.edit_remark:
				 	   wareinh.setRemark(editRemark.getText().toString());
			          break;
				   }
			   // For a view that is neither text field, the Wareinh stays empty and the update
			   // sends only noteno.
			   myUpdateNotehead(wareinh);
				}
				return true;
			}
			return false;
		}
	};
	
    /**
     * The adapter draws datasetList rows for the line list; its delete button and image tap call
     * back into this activity's myDeleteWare and myShowWareImage.
     */
    public class MyAdapter extends BaseAdapter{
    	
		/**
		 * A single holder field is reused for each getView call; it only points at the current
		 * row's views while that call runs.
		 */
		private ViewHolder mHolder;
		class ViewHolder{
			TextView textWareno;    
			TextView textWarename;   
			TextView textUnits;   
			TextView textColorname;    
			TextView textAmount;   
			TextView textBookamt;   
			TextView textCheckamt;   
			TextView textCurr;   
			TextView textPrice;   
			ImageView imageWare;
			Button buttonDelete;
		}
		
		public int getCount() {
			
			return datasetList.size();
		}

		public Object getItem(int position) {
			
			return datasetList.get(position);
		}
		
		public long getItemId(int position) {
			
			// The id is just the position, so ids change whenever rows are inserted or removed.
			return position;
		}
		
		/**
		 * addItem, deleteItem and updateItem change datasetList directly and return the new row
		 * count. They don't touch keys or the footer, unlike myAdd and myDeleteItem.
		 */
		public int addItem(Warecheckm warecheckm) {
            
			datasetList.add(0,warecheckm);  
			notifyDataSetChanged();
			return getCount();
		}
		
		public int deleteItem(int index) {
            
			datasetList.remove(index);  
			notifyDataSetChanged();
			return getCount();
		}
		
		public int updateItem(int index, Warecheckm warecheckm) {
		            
			datasetList.set(index, warecheckm);
			notifyDataSetChanged();
			return getCount();
		}

		public View getView(final  int position, View convertView, ViewGroup parent) {

			// A new row view is inflated only when there is no recycled one; otherwise the holder
			// stored in its tag is reused.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_kcpdgl_note, null);
				mHolder = new ViewHolder();
				mHolder.textWareno      = (TextView)convertView.findViewById(R.id.text_wareno);
				mHolder.textWarename    = (TextView)convertView.findViewById(R.id.text_warename);
				mHolder.textUnits       = (TextView)convertView.findViewById(R.id.text_units);
				mHolder.textColorname   = (TextView)convertView.findViewById(R.id.text_colorname);
				mHolder.textAmount      = (TextView)convertView.findViewById(R.id.text_amount);
				mHolder.textBookamt     = (TextView)convertView.findViewById(R.id.text_bookamt);
				mHolder.textCheckamt    = (TextView)convertView.findViewById(R.id.text_checkamt);
		   	    mHolder.textCurr        = (TextView)convertView.findViewById(R.id.text_curr);
		   	    mHolder.textPrice       = (TextView)convertView.findViewById(R.id.text_price);
   	            mHolder.imageWare       = (ImageView)convertView.findViewById(R.id.image_ware);
		   	    mHolder.buttonDelete    = (Button)convertView.findViewById(R.id.button_del);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}
			
			// dal and position are final so the click listeners below act on the row that was
			// bound at the time.
			final Warecheckm dal = datasetList.get(position);
			mHolder.textWareno.setText(dal.getWareno());
			mHolder.textWarename.setText(dal.getWarename());
			mHolder.textUnits.setText(dal.getUnits());
			mHolder.textColorname.setText(dal.getColorname());
			mHolder.textAmount.setText(ToolUtil.formatNumstr(dal.getAmount().toString()));
			mHolder.textBookamt.setText(ToolUtil.formatNumstr(dal.getBookamt().toString()));
			mHolder.textCheckamt.setText(ToolUtil.formatNumstr(dal.getCheckamt().toString()));
			mHolder.textCurr.setText(ToolUtil.formatDecimal(dal.getCurr(), 2));
			mHolder.textPrice.setText(ToolUtil.formatDecimal(dal.getPrice(), 2));
			String wareimage = dal.getImagename();
			if(!ToolUtil.isNull(wareimage)){  
				// The image name is added to the file host, with a resize query asking for a 100
				// by 100 filled thumbnail.
				String fileUrl = Constant.ALIOSS_FILE_HOST + wareimage+"?x-oss-process=image/resize,m_fill,h_100,w_100";
		        // Glide 加载图片简单用法
                RequestOptions options = new RequestOptions()
                                            .placeholder(R.drawable.pict_defa_ware)
                                            .fallback(R.drawable.pict_defa_ware)
                                            .error(R.drawable.pict_defa_ware);
                Glide.with(Kcpdgl_noteActivity.this).load(fileUrl).apply(options).into(mHolder.imageWare);
			} else {
				// clear cancels any load still bound to a recycled view before the default picture
				// is set, so a late image from another row can't replace it.
				Glide.with(Kcpdgl_noteActivity.this).clear(mHolder.imageWare);
				mHolder.imageWare.setImageResource(R.drawable.pict_defa_ware); // 使用默认图片
			}
			mHolder.imageWare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//显示大图
					myShowWareImage(dal);
					}
			});		  
			// 删除按钮事件
		    mHolder.buttonDelete.setOnClickListener(new View.OnClickListener() {
			  @Override
			  public void onClick(View view) {
			  
			    AlertDialog.Builder builder = new AlertDialog.Builder(Kcpdgl_noteActivity.this);
			    builder.setIcon(R.drawable.dialog_question);
		 		builder.setTitle("提示信息");
				builder.setMessage("您是否要删除当前商品记录?");
				builder.setPositiveButton("是",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
        					// The swiped row is slid back before the delete request, whichever
        					// button is chosen.
        					listView.slideBack();
        					myDeleteWare(dal, position);
 			    }
			});
			builder.setNegativeButton("否",new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int whichButton) {
        				listView.slideBack();
        				return;
 			    }
			 });
			 builder.show();
		   }
		});
		return convertView;
	  }
    } 

    /**
     * 更新单行的listview
     */
    public void updateSingleRow(ListView listView, int position) {
		// Only rows now on screen are rebound. For example, with the first visible row at 5,
		// position 7 is child 2, and position 12 is skipped if the last visible row is 10.
		int start = listView.getFirstVisiblePosition();
		int end = listView.getLastVisiblePosition();
		if (position >= start && position <= end) {
			View view = listView.getChildAt(position - start);
			// getView is called with the existing child as convertView, so it rebinds that view in
			// place.
			myAdapter.getView(position, view, listView);
		}
	}

	/**
	 * Returns the current note number, which for a new note is the one the server assigned in
	 * myNewNote.
	 */
	public String getNoteno() {
		return noteno;
	}
}
