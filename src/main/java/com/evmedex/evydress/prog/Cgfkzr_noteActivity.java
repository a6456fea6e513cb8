/*
 * Shows one paycurr note so that it can be created, viewed, edited, submitted, withdrawn or
 * deleted through the server API. An empty noteno starts a new note, pre-filled with the logged-in
 * user's shop, salesperson and the current time. Otherwise get.do fetches the note and myLoad
 * fills the fields. mySetStatus then makes the form read-only or editable from noteStatetag and
 * noteIsown. Each server action sends a signed JSON body on a background AccessNetwork thread and
 * handles the reply in a main-thread Handler on message 291. On success it updates the list screen
 * through CgfkzrActivity.instance (datasetList, viewIndex, totalcurr, curr0), so that activity
 * must exist before this one starts.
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
import com.evmedex.evydress.help.EmplHelpActivity;
import com.evmedex.evydress.help.HouseHelpActivity;
import com.evmedex.evydress.help.PayHelpActivity;
import com.evmedex.evydress.help.ProvHelpActivity;
import com.evmedex.evydress.model.Paycurr;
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

public class Cgfkzr_noteActivity extends BaseActivity {
	/**
	 * An empty string marks a new, unsaved note. onCreate replaces it with the "noteno" extra, and
	 * mySave, mySetStatus and myRightButtonClick all branch on whether it is empty.
	 */
	private String noteno ="";
	/**
	 * Shop, supplier and salesperson ids use 0 for "not chosen", and mySave rejects any of them
	 * that is still 0 or less.
	 */
	private Long houseid=Long.valueOf(0);
	private Long provid=Long.valueOf(0);
	/**
	 * Starts at -2 so that mySave's "payid < -1" check rejects an unchosen settlement method. -1
	 * is accepted and makes mySetStatus lock the settlement item.
	 */
	private Long payid=Long.valueOf(-2);
	private Long handmanid=Long.valueOf(0);
	private LSettingItem itemHousename;
	private LSettingItem itemProvname;
	private LSettingItem itemPayname;
	private LSettingItem itemHandmanname;
	private EditText editCurr;
	private EditText editHandno;
	private EditText editRemark;
	private TextView textNoteno;
	private TextView textNotedate;
	private TextView textHousename;
	private TextView textProvname;
	private TextView textPayname;
	private TextView textHandmanname;
	private CustomDatePicker datePickerNotedate;
	private LSettingItem itemNotedate;
	/**
	 * A value of 1 means the note is submitted and the form is read-only. myLoad sets it from the
	 * server, a successful update sets it to 1, and a successful withdrawal sets it to 0.
	 */
	public Integer noteStatetag=0;
	/**
	 * True when the note's operant equals the current username. It defaults to true so that a new
	 * note is editable. When false, the form is read-only and the right button is hidden.
	 */
	public Boolean noteIsown=true;
	private TopRightMenu mTopRightMenu;
	/**
	 * The program title, which mySetStatus prefixes with a browse, add or edit word to build the
	 * screen title.
	 */
	private String sTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_cgfkzr_noteno);
		myInit(true);
		// Reads the title from the list activity's static instance, so that screen must already be
		// created.
		sTitle=CgfkzrActivity.instance.progtitle;
		Intent in = getIntent();
		Bundle bd = in.getExtras();
		// The caller passes an empty "noteno" for a new note, or the number of an existing note to
		// open.
		noteno = bd.getString("noteno");
		initView();
	}
	
	@Override
	protected void myReturn() {
		finish();		
	}
	
	private void initView() {
		ScrollView v = (ScrollView) findViewById(R.id.sc_view);
		v.setVerticalScrollBarEnabled(false);
        v.setHorizontalScrollBarEnabled(false);
		
		editCurr = (EditText) findViewById(R.id.edit_curr);
		editHandno = (EditText) findViewById(R.id.edit_handno);
		editHandno.addTextChangedListener(new EditChangedListener(editHandno));
		textNoteno = (TextView) findViewById(R.id.text_noteno);
		textNotedate = (TextView) findViewById(R.id.text_notedate);
		editRemark = (EditText) findViewById(R.id.edit_remark);		
		textHousename = (TextView) findViewById(R.id.text_housename);
		textProvname = (TextView) findViewById(R.id.text_provname);
		textPayname = (TextView) findViewById(R.id.text_payname);
		textHandmanname = (TextView) findViewById(R.id.text_handmanname);
		itemHousename = (LSettingItem) findViewById(R.id.item_housename);
        itemProvname = (LSettingItem) findViewById(R.id.item_provname);
        itemPayname = (LSettingItem) findViewById(R.id.item_payname);        
        itemHandmanname = (LSettingItem) findViewById(R.id.item_handmanname);
        // The picker is built before any mySetStatus call, so the date item's click listener never
        // finds datePickerNotedate null.
        initDatePicker();
        itemNotedate = (LSettingItem) findViewById(R.id.item_notedate);
        
		// New-note branch. It fills defaults and returns without a server call. The date is
		// written as "yyyy-MM-dd HH:mm" (16 characters), the same shape myLoad trims to and mySave
		// extends with ":00". provid and payid stay at 0 and -2, so a save fails until both are
		// chosen.
		if ("".equals(noteno)) {
			houseid = AppmainActivity.instance.userInfo.getHouseid();
			textHousename.setText(AppmainActivity.instance.userInfo.getHousename());
			// For a new note the right button saves directly; see myRightButtonClick.
			buttonRight.setBackgroundResource(R.drawable.go_save_32dp);
			houseid = AppmainActivity.instance.userInfo.getHouseid();
	        textHousename.setText(AppmainActivity.instance.userInfo.getHousename());
			handmanid = AppmainActivity.instance.userInfo.getUserid();
	        textHandmanname.setText(AppmainActivity.instance.userInfo.getUsername());	
	        textNotedate.setText(DateUtil.dateToStr(new Date(), "yyyy-MM-dd HH:mm"));
	        // noteStatetag is 0 and noteIsown is true at this point, so the form opens editable
	        // with the "增加" title.
	        mySetStatus();
			return;
		}
		
		// An existing note gets the "more" icon, which opens the action menu instead of saving.
		buttonRight.setBackgroundResource(R.drawable.go_more_32dp);
		String path = userInfo.getApiurl() + "paycurr/get.do";
  		JSONObject data = new JSONObject();
  		try {
  			data.put("noteno", noteno);
  			data.put("fieldlist", "*");
  		} catch (JSONException e) {
  			ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
  			return;
  		}
  		// The body is built by string concatenation: a "sign" value from HttpUtil.getSign followed
  		// by the data object. Every request in this class uses the same shape.
  		String jsonString = "{\"sign\":"+HttpUtil.getSign(userInfo.getAccid(),userInfo.getUserid(),userInfo.getAccesskey(), CgfkzrActivity.instance.progtitle)+",\"data\":"+data+"}";
   		// The Handler is created on the UI thread, so handleMessage runs there and may touch views
   		// even though AccessNetwork runs on a worker thread.
   		Handler handler = new Handler() {
   			@Override
   			public void handleMessage(Message msg) {
   				if (msg.what == 291) {
   					//关闭进度框		
    				CustomProgressDialog.dismissprogress();
   					String result= msg.obj.toString();
   				    	try {
   				    		JSONObject resultJson=new JSONObject(result);
   				    		int code = resultJson.getInt("code");
   				    		setMsg(resultJson.getString("msg"));
 				    		// Reply codes: 0 shows the server message as a failure toast, a
 				    		// negative code forces a re-login, and a positive code carries the
 				    		// note in "data" for myLoad.
 				    		if (code==0) {
 								ToastUtil.makeText(Cgfkzr_noteActivity.this, getMsg(), Toast.LENGTH_SHORT).show();
 				    		} else if (code<0) {
 				    			myRelogin(Cgfkzr_noteActivity.this);
 				    		} else {
 			    				String s=resultJson.getString("data");
 			    				myLoad(s);
 				    		}
						} catch (JSONException e) {
							ToastUtil.makeText(Cgfkzr_noteActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}
   						
					}
   				};
   			};
   			//开启进度框
    		CustomProgressDialog.showprogress(this,"",false);
   		new Thread(new AccessNetwork("POST", path, jsonString, handler)).start();
	}
  	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Helper screens must return a positive result code. Activity.RESULT_OK (-1) and
        // RESULT_CANCELED (0) both fall into this early return and leave the fields unchanged.
        if(resultCode<=0){
            return;
        }
        // The request codes match the ones the mySetStatus listeners use: 102 shop, 106 supplier,
        // 108 salesperson, 114 settlement. A missing id extra becomes 0. mySave rejects that for
        // shop, supplier and salesperson, but accepts it for payid.
        switch (requestCode) {
            //店铺           
            case 102:
                textHousename.setText(data.getStringExtra("housename"));
                houseid = data.getLongExtra("houseid", 0);
                break;
            //供应商
            case 106:
                textProvname.setText(data.getStringExtra("provname"));
                provid = data.getLongExtra("provid", 0);
                break;
            //业务员
            case 108:
            	textHandmanname.setText(data.getStringExtra("epname"));
                handmanid = data.getLongExtra("epid", 0);
                break;
            //结算方式
            case 114:
            	textPayname.setText(data.getStringExtra("payname"));
                payid = data.getLongExtra("payid", 0);
                break;
        }
	}	
  	private void myLoad(String s) {
		try {
			JSONObject resultJson=new JSONObject(s);
			// The "data" object holds its rows as a JSON string under "list", and only the first
			// row is used. An empty array throws JSONException and ends in the "数据异常2" toast, with
			// the form left as initView set it.
			JSONArray fjson=new JSONArray(resultJson.getString("list"));
			JSONObject od=fjson.getJSONObject(0);
			Double curr=od.getDouble("curr");
			editCurr.setText(ToolUtil.formatNumber(curr,2));
			// The server date is cut to its first 16 characters, giving "yyyy-MM-dd HH:mm" so the
			// picker and mySave see the same format as a new note.
			textNotedate.setText(od.getString("notedate").substring(0, 16));
			textNoteno.setText(od.getString("noteno"));
			editHandno.setText(od.getString("handno"));
			editRemark.setText(od.getString("remark"));
			textHousename.setText(od.getString("housename"));
			houseid=od.getLong("houseid");
			textHandmanname.setText(od.getString("handmanname"));
			handmanid=od.getLong("handmanid");
			textProvname.setText(od.getString("provname"));
			provid=od.getLong("provid");
			textPayname.setText(od.getString("payname"));
			payid=od.getLong("payid");
			noteStatetag=od.getInt("statetag");
			// Ownership is decided by comparing the note's operant with the logged-in username.
			noteIsown=od.getString("operant").equals(userInfo.getUsername());
			// Must run after the state fields above are filled, because it reads noteStatetag,
			// noteIsown and payid.
			mySetStatus();			
		} catch (JSONException e) {
			ToastUtil.makeText(this, "数据异常2:"+e.getMessage(), Toast.LENGTH_SHORT).show();
		}
		
	}
  	
   	private void mySetStatus() {
		// The form is read-only when the note is submitted or belongs to another user. Each picker
		// loses its arrow and its click listener, and the text fields are disabled.
		if (noteStatetag==1 || !noteIsown) {
			textTitle.setText("浏览"+sTitle);
			itemProvname.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
			itemPayname.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
			itemHousename.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
			itemHandmanname.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
			itemNotedate.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
			editRemark.setEnabled(false);			
			editHandno.setEnabled(false);
			editCurr.setEnabled(false);
			//将监听事件设置为空
            itemProvname.setmOnLSettingItemClick(null);  
            itemPayname.setmOnLSettingItemClick(null);  
            itemHousename.setmOnLSettingItemClick(null);  
            itemHandmanname.setmOnLSettingItemClick(null);
            itemNotedate.setmOnLSettingItemClick(null);
            // The owner of a submitted note keeps the right button so the withdraw ("撤单") menu
            // item stays reachable. Other users lose the button entirely.
            if (!noteIsown) {
            	buttonRight.setVisibility(View.GONE);
			}
		} else {
			if (noteno.equals("")) {
				textTitle.setText("增加"+sTitle);
			} else {
				textTitle.setText("修改"+sTitle);
			}
			// Arrows, enabled fields and listeners are restored explicitly because mySetStatus
			// runs again after a withdrawal turns a read-only note back into an editable one.
			itemProvname.findViewById(R.id.iv_righticon).setVisibility(View.VISIBLE);
			itemPayname.findViewById(R.id.iv_righticon).setVisibility(View.VISIBLE);
			itemHousename.findViewById(R.id.iv_righticon).setVisibility(View.VISIBLE);
			itemNotedate.findViewById(R.id.iv_righticon).setVisibility(View.VISIBLE);
			itemHandmanname.findViewById(R.id.iv_righticon).setVisibility(View.VISIBLE);
			editRemark.setEnabled(true);			
			editHandno.setEnabled(true);
			editCurr.setEnabled(true);
			//供应商
			itemProvname.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
	            @Override
	            public void click(boolean isChecked) {
	                Intent i = new Intent();
	                i.setClass(Cgfkzr_noteActivity.this, ProvHelpActivity.class);
	                startActivityForResult(i, 106);
	            }
	        });
			//业务员
			itemHandmanname.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
	            @Override
	            public void click(boolean isChecked) {
	                Intent i = new Intent();
	                i.setClass(Cgfkzr_noteActivity.this, EmplHelpActivity.class);
	                startActivityForResult(i, 108);
	            }
	        });
			
			//支出单中结算方式特殊处理
			if (payid==-1) {
				//待要去掉右侧箭头，并同时去掉点击事件
				itemPayname.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
				itemPayname.setmOnLSettingItemClick(null);
			} else {
				// Any payid other than -1, including the initial -2, opens PayHelpActivity. It
				// passes kzcs "001" for a new note and "000" for an existing one, and the result
				// comes back under request code 114.
				itemPayname.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
		            @Override
		            public void click(boolean isChecked) {
		                Intent i = new Intent();
		                i.setClass(Cgfkzr_noteActivity.this, PayHelpActivity.class);
		                if (noteno.equals("")) {
		                	i.putExtra("kzcs", "001");
						} else {
							i.putExtra("kzcs", "000");
						}
		                startActivityForResult(i, 114);
		            }
		        });				
			}
			
			//店铺
			itemHousename.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
	            @Override
	            public void click(boolean isChecked) {
	                Intent i = new Intent();
	                i.setClass(Cgfkzr_noteActivity.this, HouseHelpActivity.class);
	                startActivityForResult(i, 102);
	            }
	        });
			//开单日期
			itemNotedate.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
	            @Override
	            public void click(boolean isChecked) {               
               // The picker opens at the date currently shown, so the text must stay in the
               // picker's format.
               datePickerNotedate.show(textNotedate.getText().toString());
	            }
	        });			
		}
	} 
  	
    private void initDatePicker() {
    	// The chosen timestamp is written back as text through DateUtil.long2Str, within the 1900
    	// to 2099 range given below.
    	datePickerNotedate = new CustomDatePicker(this, new CustomDatePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
            	textNotedate.setText(DateUtil.long2Str(timestamp,true));
            }
        }, "1900-01-01 18:00", "2099-12-31 23:59");
    	datePickerNotedate.setCancelable(false);
    	// Precise time lets the user pick hours and minutes, matching the 16-character date text.
    	datePickerNotedate.setCanShowPreciseTime(true);
    	datePickerNotedate.setScrollLoop(false);
    	datePickerNotedate.setCanShowAnim(false);
    } 

	@Override
	protected void myRightButtonClick() {
		// A new note has no menu: the button saves at once with statetag 1.
		if (noteno.equals("")) {
			 mySave(1);
			 return;
		}
		//创建添加右上角弹出菜单
        mTopRightMenu = new TopRightMenu(this);
        List<MenuItem> menuItems = new ArrayList<>();
        // Menu contents depend on state. An owner of a submitted note gets only withdraw, and an
        // owner of an unsubmitted note gets submit and delete. A non-owner gets an empty list, but
        // mySetStatus has already hidden the button for that case.
        if (noteStatetag==1) {
        	//单据已经提交并且由本人提交的
        	if (noteIsown) {
                menuItems.add(new MenuItem(R.drawable.menu_cancel_24dp, "撤单"));
        	}
		} else {
        	//单据未提交，并由本人录入的
        	if (noteIsown) {
	            menuItems.add(new MenuItem(R.drawable.menu_commit_24dp, "提交"));
	            menuItems.add(new MenuItem(R.drawable.menu_delete_24dp, "删除"));
        	}
		}		

        //获取屏幕宽度(PX)
        int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        // The menu is 40% of the screen width; for example, 1080 px gives 432 px.
        mTopRightMenu.setWidth((int)(screenWidth*0.4))
                .showIcon(true)//显示菜单图标
                .dimBackground(true)//背景变暗
                .needAnimationStyle(true)//显示动画
                .setAnimationStyle(R.style.TRM_ANIM_STYLE)//设置动画
                .addMenuList(menuItems)
                .setOnMenuItemClickListener(new TopRightMenu.OnMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position) {
               		 // The chosen item is identified by its text rather than its position, because
               		 // the list holds one item or two depending on state.
               		 String mt=((MenuItem) mTopRightMenu.getMenuItemList().get(position)).getText();               		  
               		 if (mt.equals("删除")) {
               			AlertDialog.Builder builder = new AlertDialog.Builder(Cgfkzr_noteActivity.this);
               			builder.setIcon(R.drawable.dialog_question);
               		    builder.setTitle("提示信息");
               		    builder.setMessage("您是否要删除当前记录?");	
               		    builder.setPositiveButton("是", new DialogInterface.OnClickListener(){
                          @Override
                          public void onClick(DialogInterface dialog, int which) {
                       	   myDelete();                        	   
                           }
               		    });
               		    builder.setNegativeButton("否", new DialogInterface.OnClickListener(){
                               @Override
                               public void onClick(DialogInterface dialog, int which) {
                            	   
                                }
                                	});
                		    	builder.show();
               		} else if (mt.equals("提交")) {
               			// Submitting reuses mySave(1). With a non-empty noteno that posts
               			// update.do with statetag 1.
               			mySave(1);
            		} else if (mt.equals("撤单")) {
            			AlertDialog.Builder builder = new AlertDialog.Builder(Cgfkzr_noteActivity.this);
             			builder.setIcon(R.drawable.dialog_question);
             		    builder.setTitle("提示信息");
             		    builder.setMessage("您是否要确认要撤单?");	
             		    builder.setPositiveButton("是", new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                     	   myCancelNote();                        	   
                         }
             		    });
             		    builder.setNegativeButton("否", new DialogInterface.OnClickListener(){
                             @Override
                             public void onClick(DialogInterface dialog, int which) {                          	   
                              }
                              	});
              		    	builder.show();
            		}
                    }
                }).showAsDropDown(buttonRight);
	}

	private void myDelete() {		
		JSONObject data = new JSONObject();
		// Deletion sends only the note number.
		String path = userInfo.getApiurl() + "paycurr/delete.do";
		try {			
			data.put("noteno", noteno);			
		} catch (JSONException e) {
			ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
			return;
		}
		String jsonString = "{\"sign\":"+HttpUtil.getSign(userInfo.getAccid(),userInfo.getUserid(),userInfo.getAccesskey(), CgfkzrActivity.instance.progtitle)+",\"data\":"+data+"}";
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 291) {
					//关闭进度框		
    				CustomProgressDialog.dismissprogress();
					String result= msg.obj.toString();
				    	try {
				    		JSONObject resultJson=new JSONObject(result);
				    		int code = resultJson.getInt("code");
				    		setMsg(resultJson.getString("msg"));
				    		if (code==0) {
								ToastUtil.makeText(Cgfkzr_noteActivity.this, getMsg(), Toast.LENGTH_SHORT).show();
				    		} else if (code<0) {
				    			myRelogin();
				    		} else {
				    			
				    			// A positive code removes the row at viewIndex from the list
				    			// screen and closes this screen.
				    			CgfkzrActivity.instance.myDelete(CgfkzrActivity.instance.viewIndex,noteno);
				    			Cgfkzr_noteActivity.this.finish();
				    		}
				    		
						} catch (JSONException e) {
							ToastUtil.makeText(Cgfkzr_noteActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}
						
					}
				};
			};
			//开启进度框
    		CustomProgressDialog.showprogress(this,"",false);
		new Thread(new AccessNetwork("POST", path, jsonString, handler)).start();
	}

	private void myCancelNote() {
		JSONObject data = new JSONObject();
		try {			
			data.put("noteno", noteno);
			// Sending statetag 0 to commit.do withdraws the note. The date gets ":00" appended to
			// form "yyyy-MM-dd HH:mm:ss".
			data.put("statetag", 0);
			data.put("notedate", textNotedate.getText().toString()+":00");
		} catch (JSONException e) {
			ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
			return;
		}
		String jsonString = "{\"sign\":"+HttpUtil.getSign(userInfo.getAccid(),userInfo.getUserid(),userInfo.getAccesskey(), CgfkzrActivity.instance.progtitle)+",\"data\":"+data+"}";
		String path = userInfo.getApiurl() + "paycurr/commit.do";
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Unlike the other handlers, this one closes the progress dialog inside each
				// branch instead of before parsing the reply.
				if (msg.what == 291) {
					String result= msg.obj.toString();
				    	try {
				    		JSONObject resultJson=new JSONObject(result);
				    		int code = resultJson.getInt("code");
				    		if (code==0) {
								ToastUtil.makeText(Cgfkzr_noteActivity.this, resultJson.getString("msg"), Toast.LENGTH_SHORT).show();
				    			//关闭进度框		
				    			CustomProgressDialog.dismissprogress();			    			
				    		} else if (code<0) {
				    			setMsg(resultJson.getString("msg"));
				    			myRelogin(Cgfkzr_noteActivity.this);
				    		} else {				    				
				    			//关闭进度框		
				    			CustomProgressDialog.dismissprogress();
				    			// On success the note returns to state 0. The list row at
				    			// viewIndex is updated and redrawn, and mySetStatus makes the form
				    			// editable again.
				    			noteStatetag=0;
				    			Integer index=CgfkzrActivity.instance.viewIndex;
				    			CgfkzrActivity.instance.datasetList.get(index).setStatetag(noteStatetag);
				    			CgfkzrActivity.instance.updateSingleRow(CgfkzrActivity.instance.listView, index);
				    			mySetStatus();
				    		}
				    		
						} catch (JSONException e) {
							//关闭进度框		
		    				CustomProgressDialog.dismissprogress();
							ToastUtil.makeText(Cgfkzr_noteActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}
						
					}
				};
			};
			//开启进度框
    		CustomProgressDialog.showprogress(this,"",false);
		new Thread(new AccessNetwork("POST", path, jsonString, handler)).start();
	}

	private void mySave(int statetag) {
		// Checks run in order (supplier, shop, salesperson, settlement). The first failure shows a
		// toast and stops the save. For payid, only values below -1 fail, so -1 and 0 or above
		// pass.
		if (provid <= 0) {
			ToastUtil.makeText(this, "请选择供应商!", Toast.LENGTH_SHORT).show();
			return;
		}
		if (houseid <= 0) {
			ToastUtil.makeText(this, "请选择店铺!", Toast.LENGTH_SHORT).show();
			return;
		}
		if (handmanid <= 0) {
			ToastUtil.makeText(this, "请选择业务员!", Toast.LENGTH_SHORT).show();
			return;
		}
		if (payid < -1) {
			ToastUtil.makeText(this, "请选择结算方式!", Toast.LENGTH_SHORT).show();
			return;
		}
		JSONObject data = new JSONObject();
		String path;

		// Defaults to add.do. The path switches to update.do further down when noteno is set.
		path = userInfo.getApiurl() + "paycurr/add.do";
		
		Double curr = 0D;
		// A blank or unparsable amount becomes 0 and is rejected. For example, "abc" throws
		// NumberFormatException, curr stays 0, and the "请输入金额" toast appears. Only exactly zero is
		// refused, so a negative amount passes.
		if (!ToolUtil.isNull(editCurr.getText().toString().trim())) {
			try {
				curr = ToolUtil.formatDouble(ToolUtil
						.formatDouble(Double.parseDouble(editCurr.getText().toString()), 2), 2);
			} catch (NumberFormatException e) {
				curr = 0D;
			}
		}
		if (curr==0D) {
			ToastUtil.makeText(this, "请输入金额!", Toast.LENGTH_SHORT).show();
			editCurr.requestFocus();
			return;
		}
		// Writes the rounded amount back so the field shows the value actually sent.
		editCurr.setText(ToolUtil.formatNumber(curr, 2));
		
		
		try {
			if (!"".equals(noteno)) {
				path = userInfo.getApiurl() + "paycurr/update.do";
				data.put("noteno", noteno);
			}
			data.put("handno", editHandno.getText().toString());
			data.put("remark", editRemark.getText().toString());
			// The picker text has minutes only, so ":00" adds the seconds the server format
			// expects.
			data.put("notedate", textNotedate.getText().toString()+":00");
			data.put("houseid", houseid);
			data.put("provid", provid);
			data.put("payid", payid);
			data.put("handmanid", handmanid);
			data.put("curr", curr);
			data.put("statetag", statetag);
		} catch (JSONException e) {
			ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
			return;
		}
		String jsonString = "{\"sign\":"+HttpUtil.getSign(userInfo.getAccid(),userInfo.getUserid(),userInfo.getAccesskey(), CgfkzrActivity.instance.progtitle)+",\"data\":"+data+"}";
		// A final copy is needed because the anonymous Handler reads the amount after this method
		// returns.
		final Double curr0=curr;
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 291) {					
					//关闭进度框
    				CustomProgressDialog.dismissprogress();
					String result= msg.obj.toString();
				    	try {
				    		JSONObject resultJson=new JSONObject(result);
				    		int code = resultJson.getInt("code");
				    		setMsg(resultJson.getString("msg"));
				    		if (code==0) {
								ToastUtil.makeText(Cgfkzr_noteActivity.this, getMsg(), Toast.LENGTH_SHORT).show();
				    		} else if (code<0) {
				    			myRelogin(Cgfkzr_noteActivity.this);
				    		} else {
				    			// New note: a Paycurr row is built from the returned noteno and
				    			// the on-screen values and appended through myAdd. Only amount and
				    			// remark are cleared, so the next entry reuses supplier, shop and
				    			// settlement. noteno stays empty, so the next save is another add.
				    			// The list total grows by the amount; for example, 100.00 plus
				    			// 25.50 gives 125.50.
				    			if ("".equals(noteno)) {
				    				JSONObject js=new JSONObject(resultJson.getString("data"));
				    				Paycurr sbu = new Paycurr();
				    				sbu.setNoteno(js.getString("noteno"));
				    				sbu.setNotedate(textNotedate.getText().toString()+":00");				    				  
				    				sbu.setProvname(textProvname.getText().toString());
				    				sbu.setPayname(textPayname.getText().toString());
				    				sbu.setCurr(curr0);
				    				sbu.setStatetag(statetag);
				    				sbu.setOperant(userInfo.getUsername());
				    				sbu.setHousename(textHousename.getText().toString());
				    				CgfkzrActivity.instance.myAdd(sbu);
				    				
				    				ToastUtil.makeText(Cgfkzr_noteActivity.this, "增加成功，请继续增加下一个...", Toast.LENGTH_SHORT).show();
				    				
				    				editCurr.setText("");
				    				editRemark.setText("");
				    				CgfkzrActivity.instance.totalcurr=CgfkzrActivity.instance.totalcurr+curr0;
				    				CgfkzrActivity.instance.textSumcurr.setText(ToolUtil.formatNumber(CgfkzrActivity.instance.totalcurr,2));
				    			} else {
				    				// Updated note: every caller passes statetag 1, so the note is
				    				// now shown as submitted. The list row at viewIndex takes the
				    				// new values and is redrawn.
				    				noteStatetag=1;
				    				Integer index=CgfkzrActivity.instance.viewIndex;				    				
				    				CgfkzrActivity.instance.datasetList.get(index).setPayname(textPayname.getText().toString());
				    				CgfkzrActivity.instance.datasetList.get(index).setProvname(textProvname.getText().toString());
				    				CgfkzrActivity.instance.datasetList.get(index).setHousename(textHousename.getText().toString());
				    				CgfkzrActivity.instance.datasetList.get(index).setCurr(curr0);
				    				CgfkzrActivity.instance.datasetList.get(index).setStatetag(noteStatetag);
				    				CgfkzrActivity.instance.datasetList.get(index).setNotedate(textNotedate.getText().toString()+":00");
				    				CgfkzrActivity.instance.updateSingleRow(CgfkzrActivity.instance.listView, index);
				    				// The old amount is replaced in the total: with total 125.50,
				    				// old curr0 25.50 and new amount 30.00, the total becomes
				    				// 130.00. curr0 is then set to 30.00 so a later update
				    				// subtracts the right value.
				    				CgfkzrActivity.instance.totalcurr=CgfkzrActivity.instance.totalcurr -CgfkzrActivity.instance.curr0+curr0;
				    				CgfkzrActivity.instance.curr0=curr0;
				    				CgfkzrActivity.instance.textSumcurr.setText(ToolUtil.formatNumber(CgfkzrActivity.instance.totalcurr,2));
				    				// Runs after noteStatetag is set to 1, so the form turns
				    				// read-only.
				    				mySetStatus();
								}			    			
				    		}
				    		
						} catch (JSONException e) {
							ToastUtil.makeText(Cgfkzr_noteActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}
						
					}
				};
			};
			//开启进度框
    		CustomProgressDialog.showprogress(this,"",false);
		new Thread(new AccessNetwork("POST", path, jsonString, handler)).start();
	}

}
