/*
 * Shows one first-payment note (amount, hand number, remark, shop, supplier and date) for adding,
 * editing or viewing. An empty "noteno" extra opens a blank note filled with the user's shop and
 * the current time; any other value fetches the record from "firstpaycurr/get.do" and loads it
 * with myLoad. mySetStatus switches the form between editable and read-only from the note's state
 * tag and owner. Every server call posts {"sign":…,"data":…} on a new thread through
 * AccessNetwork, and a Handler reads the reply's "code": 0 shows the server message, a negative
 * code forces relogin, and a positive code applies the result. Successful saves, commits, cancels
 * and deletes write straight into FirstpaycurrActivity.instance, so that list screen must still be
 * alive.
 */
package com.evmedex.evydress.prog;

import android.annotation.SuppressLint;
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
import com.evmedex.evydress.help.HouseHelpActivity;
import com.evmedex.evydress.help.ProvHelpActivity;
import com.evmedex.evydress.model.Firstpaycurr;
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

public class Firstpaycurr_noteActivity extends BaseActivity {
	private LSettingItem itemHousename,itemProvname,itemNotedate;
	private CustomDatePicker datePickerNotedate;
	/**
	 * Empty string means a new, unsaved note; it decides between add.do and update.do, the
	 * add/modify title, and whether the right button saves at once or opens a menu.
	 */
	private String noteno ="";
	private TextView textNoteno,textHousename,textProvname,textNotedate;
	private EditText editHandno,editRemark,editCurr;
	/**
	 * 0 and -1 are the "nothing chosen" values; mySave rejects provid below 0 and houseid of 0 or
	 * less, so a supplier id of 0 is accepted while a shop id of 0 is not.
	 */
	private Long houseid=0L,provid=-1L;
    private String sTitle;
    /**
     * 1 means submitted and 0 means draft; myLoad, the update branch of mySave and myCancelNote
     * each set it, and mySetStatus reads it.
     */
    public Integer noteStatetag=0;
    /**
     * Stays true for a new note; myLoad sets it by comparing the record's operant with the current
     * user name.
     */
    public Boolean noteIsown=true;
    private TopRightMenu mTopRightMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firstpaycurr_noteno);
        this.myInit(true);
        // The title comes from the list activity's static instance, so that activity must have
        // been created before this screen is opened.
        sTitle=FirstpaycurrActivity.instance.progtitle;
        // The extras must be present; the "noteno" value must be set before initView because that
        // method branches on it.
        noteno=getIntent().getExtras().getString("noteno");
        initView();
    }
    @Override
	protected void myReturn() {
        finish();
    }


	private void initView() {
		//设置滚动条：不显示水平、垂直方向上的滚动条
		ScrollView sc = (ScrollView) findViewById(R.id.sc_view);
		sc.setVerticalScrollBarEnabled(false);
		sc.setHorizontalScrollBarEnabled(false);
		
        editCurr = (EditText) findViewById(R.id.edit_curr);
        editHandno = (EditText) findViewById(R.id.edit_handno);
        // The hand-number field gets its own text listener; the other inputs have none.
        editHandno.addTextChangedListener(new EditChangedListener(editHandno));
        textNoteno =(TextView) findViewById(R.id.text_noteno);
        textNotedate =(TextView) findViewById(R.id.text_notedate);
        editRemark =(EditText) findViewById(R.id.edit_remark);
        textHousename = (TextView) findViewById(R.id.text_housename);
        textProvname = (TextView) findViewById(R.id.text_provname);
		itemHousename = (LSettingItem) findViewById(R.id.item_housename);
		itemProvname = (LSettingItem) findViewById(R.id.item_provname);
		// The picker is built before mySetStatus can run, because the date item's click handler
		// shows datePickerNotedate.
		initDatePicker();
		itemNotedate=(LSettingItem) findViewById(R.id.item_notedate);

       // New note: the save icon, the logged-in user's shop and the current time in yyyy-MM-dd
       // HH:mm, the same 16-character form that mySave later extends with ":00".
       if ("".equals(noteno)) {
    	   buttonRight.setBackgroundResource(R.drawable.go_save_32dp);
            houseid=AppmainActivity.instance.userInfo.getHouseid();
            textHousename.setText(AppmainActivity.instance.userInfo.getHousename());
            textNotedate.setText(DateUtil.dateToStr(new Date(), "yyyy-MM-dd HH:mm"));
            mySetStatus();
        } else {
        	buttonRight.setBackgroundResource(R.drawable.go_more_32dp);
            // Existing note: the "more" icon is shown and the full record is requested, with "*"
            // as the field list.
            String progUrl = userInfo.getApiurl() + "firstpaycurr/get.do";
            JSONObject jobjparam = new JSONObject();
            try {
                jobjparam.put("noteno", noteno);
                jobjparam.put("fieldlist","*");
            } catch (JSONException e) {
                ToastUtil.makeText(this,"系统错误，请重试!",Toast.LENGTH_SHORT).show();
                return;
            }
            // The sign is pasted into the JSON text as it is, next to the data object, so whatever
            // HttpUtil.getSign returns must already be valid JSON.
            String postString = "{" +
                    "\"sign\":" + HttpUtil.getSign(this.userInfo.getAccid(), this.userInfo.getUserid(), this.userInfo.getAccesskey(),FirstpaycurrActivity.instance.progtitle) + "," +
                    "\"data\":" + jobjparam + "}";
            //建立接收信息的Handler
            Handler taskHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 291) {
                        // The progress dialog opened before the thread starts is closed here,
                        // before the reply is parsed.
                        CustomProgressDialog.dismissprogress();
                        String strRet = msg.obj.toString();
                        JSONObject jobj;
                        try {
                            jobj = new JSONObject(strRet);
                            int nCode = jobj.getInt("code");

                            // The message is stored first so that the code-0 toast can read it
                            // back through getMsg.
                            setMsg(jobj.getString("msg"));
                            if (nCode == 0) {
                                ToastUtil.makeText(Firstpaycurr_noteActivity. this, getMsg(), Toast.LENGTH_SHORT).show();
                            } else if (nCode < 0) {
                                myRelogin(Firstpaycurr_noteActivity. this);
                                return;
                            } else {
                                  // A positive code means success; the "data" string holds the
                                  // record list passed to myLoad.
                                  myLoad(jobj.getString("data"));
                            }
                        } catch (JSONException e) {
                       	 ToastUtil.makeText(Firstpaycurr_noteActivity. this,"网络连接异常，请检查！",Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                }
            };

            //发送网络连接信息
            CustomProgressDialog.showprogress(this,"",false);
            // The request runs off the UI thread, and its result comes back to taskHandler.
            Thread thread = new Thread(new AccessNetwork("POST",progUrl,postString,taskHandler));
          thread.start();
        }

	}


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a positive resultCode counts as a selection; Android's standard RESULT_OK is -1, so
        // the picker screens must return a positive code for their choice to be used.
        if ( resultCode<= 0) { //注意只有resultCode>0时候才成功，这个要切记
            return;
        }
        switch (requestCode) {
            // 102 is the request code that the shop item uses to start HouseHelpActivity; a
            // missing "houseid" extra gives 0, which mySave then rejects.
            case 102://基础店铺返回
                textHousename.setText(data.getStringExtra("housename"));
                houseid=data.getLongExtra("houseid",0);
                break;
            // 106 comes from ProvHelpActivity; a missing "provid" extra gives 0, which passes
            // mySave's provid<0 check.
            case 106://供应商返回
                textProvname.setText(data.getStringExtra("provname"));
               provid=data.getLongExtra("provid", 0);
                break;
            default:
                break;
        }
    }
    private void myLoad(String strRet) {
        JSONObject jobj;
        try {
            jobj = new JSONObject(strRet);
            // Only the first element of the "list" array is used; an empty array throws
            // JSONException, and the catch below shows the "数据异常2" toast.
            JSONObject obj = new JSONArray(jobj.getString("list")).getJSONObject(0);
            Double curr=obj.getDouble("curr");
             // The amount is shown with two decimals, the same form mySave writes back after
             // checking the input.
             editCurr.setText(ToolUtil.formatNumber(curr, 2));
            // The first 16 characters keep yyyy-MM-dd HH:mm and drop the seconds; the server
            // string must be at least that long.
            textNotedate.setText(obj.getString("notedate").substring(0,16));
            textNoteno.setText(obj.getString("noteno"));
            editHandno.setText(obj.getString("handno"));
            editRemark.setText(obj.getString("remark"));
            textHousename.setText(obj.getString("housename"));
            houseid=obj.getLong( "houseid");
            textProvname.setText(obj.getString("provname"));
            provid=obj.getLong("provid");
            noteStatetag=obj.getInt("statetag");
            // Ownership is an exact string match of operant against the logged-in user name; a
            // note owned by someone else becomes read-only.
            noteIsown=obj.getString("operant").equals(userInfo.getUsername());
            // Runs only after every field is filled, because the title and lock state depend on
            // noteStatetag and noteIsown.
            mySetStatus();
        } catch (JSONException e) {
        	 ToastUtil.makeText(Firstpaycurr_noteActivity. this,"数据异常2:"+e.getMessage(),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 设置按钮和标题状态，未提交才可编辑
     */
    private void mySetStatus(){
        // A submitted note, or any note owned by someone else, is read-only; the right button is
        // hidden only for other users' notes, so the owner of a submitted note still reaches the
        // cancel item.
        if (noteStatetag==1||!noteIsown){//非草稿
            textTitle.setText("浏览"+sTitle);
            itemProvname.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
            itemHousename.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
            itemNotedate.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
            editRemark.setEnabled(false);
            editHandno.setEnabled(false);
            editCurr.setEnabled(false);
            // Removing the click listeners stops the shop, supplier and date pickers from opening
            // while the form is read-only.
            itemProvname.setmOnLSettingItemClick(null);
            itemHousename.setmOnLSettingItemClick(null);
            itemNotedate.setmOnLSettingItemClick(null);
            if (!noteIsown)
            	buttonRight.setVisibility(View.GONE);

        } else{
            // The add or modify title depends only on whether a note number exists.
            if (noteno.equals(""))
                textTitle.setText("增加"+sTitle);
            else
                textTitle.setText("修改"+sTitle);
            itemProvname.findViewById(R.id.iv_righticon).setVisibility(View.VISIBLE);
            itemHousename.findViewById(R.id.iv_righticon).setVisibility(View.VISIBLE);
            itemNotedate.findViewById(R.id.iv_righticon).setVisibility(View.VISIBLE);

            editRemark.setEnabled(true);
            editHandno.setEnabled(true);
            editCurr.setEnabled(true);

            itemProvname.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
                @Override
                public void click(boolean isChecked) {
                    Intent it = new Intent();
                    it.setClass(Firstpaycurr_noteActivity.this, ProvHelpActivity.class);
                    // The request codes 106 and 102 must match the cases in onActivityResult, or
                    // the selection is dropped.
                    startActivityForResult(it, 106);   //106表示供应商选择
                }
            });
            itemHousename.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {

                @Override
                public void click(boolean isChecked) {
                    Intent it = new Intent();
                    it.setClass(Firstpaycurr_noteActivity.this, HouseHelpActivity.class);
                    startActivityForResult(it, 102);
                }
            });
            itemNotedate.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
                @Override
                public void click(boolean isChecked) {
                    // The picker opens at the date text currently shown, in yyyy-MM-dd HH:mm form.
                    datePickerNotedate.show(textNotedate.getText().toString());
                }
            });
        }
    }
	private void initDatePicker() {
		datePickerNotedate = new CustomDatePicker(this, new CustomDatePicker.Callback() {
			@Override
			public void onTimeSelected(long timestamp) {
				 // The chosen time goes back into the date text, which mySave and myCancelNote
				 // later extend with ":00".
				 textNotedate.setText(DateUtil.long2Str(timestamp, true));
			}
		}, "1900-01-01 18:00", "2099-12-31 23:59"); 
		datePickerNotedate.setCancelable(false);// 不允许点击屏幕或物理返回键关闭
		datePickerNotedate.setCanShowPreciseTime(true);// 显示时和分
		datePickerNotedate.setScrollLoop(false);// 不允许循环滚动
		datePickerNotedate.setCanShowAnim(false);// 不允许动画
	}

    /*
          新单直接保存，否则弹出操作菜单
         */
    @Override
    protected void myRightButtonClick() {
        // A new note is saved straight away with statetag 1, which is the same value the commit
        // menu item sends.
        if (noteno.equals("")){
        	mySave(1);
        }
        else{
            mTopRightMenu = new TopRightMenu(this);
            //添加菜单项

            List<MenuItem> menuItems = new ArrayList<>();
            // Menu contents: the owner of a submitted note gets cancel only, the owner of a draft
            // gets commit and delete, and other users get an empty list.
            if (noteStatetag == 1)//已提交
            {
                if (noteIsown){
                    menuItems.add(new MenuItem(R.drawable.menu_cancel_24dp, "撤单"));
                }
            }else {
                 if (noteIsown){
                    menuItems.add(new MenuItem(R.drawable.menu_commit_24dp, "提交"));
                    menuItems.add(new MenuItem(R.drawable.menu_delete_24dp, "删除"));
                }
            }
            //设置菜单项点击事件并显示
            mTopRightMenu
                    .setWidth((int) (getWindowManager().getDefaultDisplay().getWidth() * 0.4))
                    .showIcon(true)     //显示菜单图标
                    .dimBackground(true)    //背景变暗
                    .needAnimationStyle(true)   //显示动画
                    .setAnimationStyle(R.style.TRM_ANIM_STYLE)  //设置动画
                    .addMenuList(menuItems)
                    .setOnMenuItemClickListener(new TopRightMenu.OnMenuItemClickListener() {
                        @Override
                        public void onMenuItemClick(int position) {
                            // The action is chosen by matching the item's label, so these strings
                            // must match the labels added above exactly.
                            final String text = mTopRightMenu.getMenuItemList().get(position).getText();
                            if (text.equals("删除")) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(Firstpaycurr_noteActivity.this);
                                builder.setIcon(R.drawable.dialog_question);
                                builder.setTitle("提示信息");
                                builder.setMessage("您是否要删除当前记录?");
                                builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // Deletion runs only after the user confirms in the
                                        // dialog; "否" just closes it.
                                        myDelete();
                                    }
                                });
                                builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        return;
                                    }
                                });
                                builder.show();
                            } else if (text.equals("提交")) {
                                // Commit reuses mySave(1), which goes to update.do because noteno
                                // is not empty.
                                mySave(1);
                            } else if (text.equals("撤单")) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(Firstpaycurr_noteActivity.this);
                                builder.setIcon(R.drawable.dialog_question);
                                builder.setTitle("提示信息");
                                builder.setMessage("您是否要确认要撤单?");
                                builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        myCancelNote();
                                    }
                                });
                                builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        return;
                                    }
                                });
                                builder.show();
                            }
                        }
                    })
                    .showAsDropDown(buttonRight);
        }
    }
    /**
     * Posts the note number to delete.do; on success it removes the row at the list's viewIndex
     * and closes this screen, so viewIndex must still point to this note's row.
     */
    private void myDelete() {

        JSONObject jobjparam = new JSONObject();
        String progUrl = userInfo.getApiurl() + "firstpaycurr/delete.do";
        try {
            jobjparam.put("noteno", noteno);
        } catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        String postString = "{" +
                "\"sign\":" + HttpUtil.getSign(this.userInfo.getAccid(), this.userInfo.getUserid(), this.userInfo.getAccesskey(),FirstpaycurrActivity.instance.progtitle) + "," +
                "\"data\":" + jobjparam + "}";
        //建立接收信息的Handler
        Handler taskHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 291) {
                    CustomProgressDialog.dismissprogress();
                    final String strRet = msg.obj.toString();
                    JSONObject jobj;
                    try {
                        jobj = new JSONObject(strRet);
                        int nCode = jobj.getInt("code");

                        setMsg(jobj.getString("msg"));
                        if (nCode == 0) {
                            ToastUtil.makeText(Firstpaycurr_noteActivity.this, getMsg(), Toast.LENGTH_SHORT).show();
                        } else if (nCode < 0) {
                            myRelogin();
                        } else {
     						   /*调用列表删除*/
                            FirstpaycurrActivity.instance.myDelete(FirstpaycurrActivity.instance.viewIndex, noteno);
                            finish();
                        }
                    } catch (JSONException e) {
                        ToastUtil.makeText(Firstpaycurr_noteActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();

                    }
                }

            }
        };
        //发送网络连接信息
        CustomProgressDialog.showprogress(this,"",false);
        Thread thread = new Thread(new AccessNetwork("POST", progUrl, postString, taskHandler));
        thread.start();
    }



    // 撤单
    private void  myCancelNote() {
        // Cancel posts to the same commit endpoint but with statetag 0, returning the note to
        // draft; the date gets ":00" added to match the server's seconds format.
        JSONObject jobjparam = new JSONObject();
        try {
            jobjparam.put("noteno", noteno);
            jobjparam.put("statetag", 0);
            jobjparam.put("notedate", textNotedate.getText().toString() +":00");
        } catch (JSONException e) {
            ToastUtil.makeText(this,"系统错误，请重试!",Toast.LENGTH_SHORT).show();
            return;
        }
        String postString = "{" +
                "\"sign\":" + HttpUtil.getSign(this.userInfo.getAccid(), this.userInfo.getUserid(), this.userInfo.getAccesskey(),FirstpaycurrActivity.instance.progtitle) + "," +
                "\"data\":" + jobjparam+ "}";

        String progurl=userInfo.getApiurl()+"firstpaycurr/commit.do";
        Handler taskHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Here the progress dialog is dismissed inside the branches rather than first,
                // unlike the other handlers.
                if (msg.what == 291) {
                    String strRet = msg.obj.toString();
                    JSONObject jobj;
                    try {
                        jobj = new JSONObject(strRet);
                        int nCode = jobj.getInt("code");
                         if (nCode == 0) {
                            ToastUtil.makeText(Firstpaycurr_noteActivity. this, jobj.getString("msg"), Toast.LENGTH_SHORT).show();
                              CustomProgressDialog.dismissprogress();
                        } else if (nCode < 0) {
                         	setMsg(jobj.getString("msg"));
                        	myRelogin(Firstpaycurr_noteActivity. this);
                             return;
                        } else {
                        	  CustomProgressDialog.dismissprogress();
                            // On success the local state, the list row at viewIndex and the form
                            // lock are all brought back to draft, and the form becomes editable
                            // again.
                            noteStatetag=0;
                            Integer i=FirstpaycurrActivity.instance.viewIndex;
                            FirstpaycurrActivity.instance.datasetList.get(i).setStatetag(noteStatetag);
                            FirstpaycurrActivity.instance.updateSingleRow(FirstpaycurrActivity.instance.listView,i);
                            mySetStatus();
                        }
                    } catch (JSONException e) {
                   	 CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(Firstpaycurr_noteActivity. this,"网络连接异常，请检查！",Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }

        };
        //发送网络连接信息
        CustomProgressDialog.showprogress(this,"",false);
        Thread thread = new Thread(new AccessNetwork("POST",progurl,postString, taskHandler));
        thread.start();

    }



    /**
     * Checks run in order: supplier, then shop, then amount; the first failure shows a toast and
     * returns without sending anything.
     */
    private void mySave(int statetag) {
        if (provid<0){
            ToastUtil.makeText(this,"请选择供应商!",Toast.LENGTH_SHORT).show();
            return;
        }
        if (houseid<=0){
            ToastUtil.makeText(this,"请选择店铺!",Toast.LENGTH_SHORT).show();
            return;
        }
        String updateUrl;
        JSONObject jobjparam = new JSONObject();
        updateUrl = userInfo.getApiurl();
        Double curr=Double.valueOf(0);
        // Blank text leaves the amount at 0; unparsable text such as "abc" throws
        // NumberFormatException and also gives 0, and both hit the "请输入金额!" check below.
        if (!ToolUtil.isNull(editCurr.getText().toString().trim())) {
            try {
             // The parsed value goes through ToolUtil.formatDouble with 2 places, twice.
             curr= ToolUtil.formatDouble(ToolUtil.formatDouble(Double.parseDouble(editCurr.getText().toString()), 2), 2);
            } catch (NumberFormatException e) {
                curr=Double.valueOf(0);
            }
        }
        // Only exactly zero is rejected; a negative amount passes. A valid amount is written back
        // in two-decimal form.
        if (curr==0){
            ToastUtil.makeText(this,"请输入金额!",Toast.LENGTH_SHORT).show();
            editCurr.requestFocus();
            return;
        }else editCurr.setText(ToolUtil.formatNumber(curr,2));

        try {
            // A non-empty note number selects update.do and is sent; otherwise add.do is used and
            // the server assigns the number.
            if (!"".equals(noteno)) {
                updateUrl = updateUrl + "firstpaycurr/update.do";
                jobjparam.put("noteno", noteno);
             } else {
                updateUrl = updateUrl + "firstpaycurr/add.do";
             }
            jobjparam.put("handno",editHandno.getText().toString());
            jobjparam.put("remark", editRemark.getText().toString());
            // The screen keeps yyyy-MM-dd HH:mm, so ":00" is added to send seconds.
            jobjparam.put("notedate",textNotedate.getText().toString()+":00");
            jobjparam.put("houseid",houseid);
            jobjparam.put("provid",provid);
            jobjparam.put("curr",curr);
            jobjparam.put("statetag",statetag);

        } catch (JSONException e) {
            ToastUtil.makeText(this,"系统错误，请重试!",Toast.LENGTH_SHORT).show();
            return;
        }
        String postString = "{" +
                "\"sign\":" + HttpUtil.getSign(this.userInfo.getAccid(), this.userInfo.getUserid(), this.userInfo.getAccesskey(),  FirstpaycurrActivity.instance.progtitle) + "," +
                "\"data\":" + jobjparam + "}";
        // A final primitive copy of the amount is made so the anonymous Handler can capture it.
        final double curr0=curr.doubleValue();
        @SuppressLint("HandlerLeak") Handler taskHandler = new Handler() {
              @Override
              public void handleMessage(Message msg) {
                  if (msg.what == 291) {
                      CustomProgressDialog.dismissprogress();
                      String strRet = msg.obj.toString();
                      JSONObject jobj;
                      try {
                          jobj = new JSONObject(strRet);
                          int nCode = jobj.getInt("code");

                          setMsg(jobj.getString("msg"));
                          if (nCode == 0) {
                              ToastUtil.makeText(Firstpaycurr_noteActivity. this, getMsg(), Toast.LENGTH_SHORT).show();
                          } else if (nCode < 0) {
                              myRelogin(Firstpaycurr_noteActivity. this);
                              return;
                          } else {
                                 // Add success: a list entry is built from the server's new note
                                 // number and the screen values. Amount and remark are cleared,
                                 // but shop, supplier, date and hand number stay, and noteno stays
                                 // empty, so the next save adds another note.
                                 if ("".equals(noteno)) {
                                	 JSONObject jAdd=new JSONObject(jobj.getString("data"));
                                	 Firstpaycurr firstpaycurr = new Firstpaycurr();
                                	 firstpaycurr.setNoteno(jAdd.getString("noteno"));
                                	 firstpaycurr.setNotedate(textNotedate.getText().toString()+":00");
                                	 firstpaycurr.setProvname(textProvname.getText().toString());
                                	 firstpaycurr.setCurr(curr0);
                                	 firstpaycurr.setStatetag(statetag);
                                	 firstpaycurr.setOperant(userInfo.getUsername());
                                	 firstpaycurr.setHousename(textHousename.getText().toString());
                                     FirstpaycurrActivity.instance. myAdd (firstpaycurr);
                                     ToastUtil.makeText(Firstpaycurr_noteActivity. this, "增加成功，请继续增加下一个...", Toast.LENGTH_SHORT).show();
                                     editCurr.setText("");
                                     editRemark.setText("");
                                     // The list total only grows on add; for example, 500 plus 120
                                     // gives 620.
                                     FirstpaycurrActivity.instance.totalcurr+=curr0;
                                     FirstpaycurrActivity.instance.textSumcurr.setText(ToolUtil.formatNumber(FirstpaycurrActivity.instance.totalcurr,2));
                                 } else {
                                	 // Update or commit success marks the note submitted and
                                	 // copies the screen values into the list row at viewIndex.
                                	 noteStatetag=1;
           						   /*调用列表更新*/
                                     Integer i=FirstpaycurrActivity.instance.viewIndex;
                                     FirstpaycurrActivity.instance.datasetList.get(i).setProvname(textProvname.getText().toString());
                                     FirstpaycurrActivity.instance.datasetList.get(i).setHousename(textHousename.getText().toString());
                                     FirstpaycurrActivity.instance.datasetList.get(i).setCurr(curr0);
                                     FirstpaycurrActivity.instance.datasetList.get(i).setStatetag(noteStatetag);
                                     FirstpaycurrActivity.instance.datasetList.get(i).setNotedate(textNotedate.getText().toString()+":00");
                                     FirstpaycurrActivity.instance.updateSingleRow(FirstpaycurrActivity.instance.listView,i);
                                     // The total swaps the old amount for the new one; for
                                     // example, total 500, stored curr0 100 and new 150 give 550.
                                     // curr0 then becomes 150, so a later save subtracts the right
                                     // amount.
                                     FirstpaycurrActivity.instance.totalcurr=FirstpaycurrActivity.instance.totalcurr-FirstpaycurrActivity.instance.curr0+curr0;
                                     FirstpaycurrActivity.instance.curr0=curr0;
                                     FirstpaycurrActivity.instance.textSumcurr.setText(ToolUtil.formatNumber(FirstpaycurrActivity.instance.totalcurr,2));
                                     // With statetag now 1, this locks the form and sets the
                                     // browse title.
                                     mySetStatus();
                                 }
                          }
                      } catch (JSONException e) {
                     	 ToastUtil.makeText(Firstpaycurr_noteActivity. this,"网络连接异常，请检查！",Toast.LENGTH_SHORT).show();
                          e.printStackTrace();

                      }
                  }

              }
          };

          //发送网络连接信息
        CustomProgressDialog.showprogress(this,"",false);
          Thread thread = new Thread(new AccessNetwork("POST",updateUrl,postString, taskHandler));
          thread.start();
    }
}
