/*
 * Edits one sales type. A saleid extra of 0 means add mode: only the name field is shown and the
 * right button saves directly. Any other id loads the record from salecode/get.do, shows the
 * noused checkbox and offers save or delete from a menu. A successful save or delete updates
 * DefisaleActivity.instance's list, through myAdd, the adapter's updateItem or myDelete at its
 * viewIndex, so that screen must already exist when these replies arrive.
 */
package com.evmedex.evydress.prog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evmedex.evydress.BaseActivity;
import com.evmedex.evydress.R;
import com.evmedex.evydress.model.Salecode;
import com.evmedex.tools.AccessNetwork;
import com.evmedex.tools.CustomProgressDialog;
import com.evmedex.tools.HttpUtil;
import com.evmedex.tools.ToastUtil;
import com.evmedex.toprightmenu.MenuItem;
import com.evmedex.toprightmenu.TopRightMenu;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 	类型的增加、修改与删除
 */

public class Defisale1Activity extends BaseActivity {
	private EditText editSalename;
	/**
	 * 0 selects add mode; onCreate replaces this value with the saleid extra.
	 */
	private Long saleid=Long.valueOf(0);
	/**
	 * Bound only in edit mode; mySave and its reply read it only when saleid is greater than 0.
	 */
	private CheckBox checkboxNoused;
	private TopRightMenu mTopRightMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_defisale1);

		myInit(true);
		textTitle.setText("修改类型");
		
		Bundle bundle=getIntent().getExtras();
		// Bundle.getLong yields 0 when the key is absent, which selects add mode.
		saleid=bundle.getLong("saleid");
		if (saleid==0){
			textTitle.setText("增加类型");
			buttonRight.setBackgroundResource(R.drawable.go_save_32dp);
		}else{
			buttonRight.setBackgroundResource(R.drawable.go_more_32dp);
		}
		init();
	}
	
	@Override
	protected void myReturn(){
		finish();
	}

	//方法
	private void init() {	
		editSalename = (EditText)findViewById(R.id.edit_salename);
		// Edit mode: shows the noused row and fetches the current record before the user can
		// change it.
		if (saleid>0){
			((LinearLayout)findViewById(R.id.ll_noused)).setVisibility(View.VISIBLE);//显示			
			checkboxNoused =(CheckBox)findViewById(R.id.checkbox_noused);
			//加载当前记录数据
			final String url = userInfo.getApiurl()+"salecode/get.do";
			JSONObject jObj = new JSONObject();//请求参数
			try {
				jObj.put("saleid", saleid);				
				jObj.put("fieldlist", "a.saleid,a.salename,a.noused");
			} catch (JSONException e) {
				ToastUtil.makeText(this,"系统错误，请重试!",Toast.LENGTH_SHORT).show();
				return;
			}
			//请求体：签名加数据
			String sign="{\"sign\":"+HttpUtil.getSign(userInfo.getAccid(),userInfo.getUserid(),userInfo.getAccesskey(),"") +",\"data\":" +jObj+ "}";

			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message message) {
					if (message.what==291){
						// The dialog is dismissed before parsing, so it closes on every reply
						// path, including errors and re-login.
						CustomProgressDialog.dismissprogress();
						String ret=message.obj.toString();
						JSONObject jsonObj;
						try {
							jsonObj = new JSONObject(ret);
							int code=jsonObj.getInt("code");
							setMsg(jsonObj.getString("msg"));
							
							//服务端返回错误信息
							if (code==0){
								ToastUtil.makeText(Defisale1Activity.this,getMsg(),Toast.LENGTH_SHORT).show();
								return;
							}
							//如果token过期,重新登录
							if (code<0) {
								myRelogin(Defisale1Activity.this);
								return;
							}
							//如果成功，解析数据
							myLoad(jsonObj.getString("data"));
						}catch (JSONException e) {
							ToastUtil.makeText(Defisale1Activity.this,"网络连接异常，请检查！",Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}
					}
				}
			};
			CustomProgressDialog.showprogress(this, "",false);
			new Thread(new AccessNetwork("POST", url,sign, handler)).start();  		
		}else{
			editSalename.setText("");			
		}
	}
	
	
	private void myLoad(String data){
		try {
			JSONObject jsonObject = new JSONObject(data);
			// Takes the first element of data.list; an empty list raises JSONException, which only
			// shows the error toast.
			jsonObject = new JSONArray(jsonObject.getString("list")).getJSONObject(0);
			editSalename.setText(jsonObject.getString("salename"));
			// Only a noused value of 1 checks the box; any other value leaves it unchecked.
			checkboxNoused.setChecked(jsonObject.getInt("noused")==1?true:false);
		} catch (JSONException e) {
			ToastUtil.makeText(this,"数据异常2:"+e.getMessage(),Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected void myRightButtonClick(){	
		// In add mode there is nothing to delete, so the button saves without a menu.
		if (saleid==0){
			mySave();
		}else{
			//使用TopRightMenu
			mTopRightMenu = new TopRightMenu(this);
			List<MenuItem> menuItems = new ArrayList<>();
			menuItems.add(new MenuItem(R.drawable.menu_save_24dp, "保存"));
			menuItems.add(new MenuItem(R.drawable.menu_delete_24dp, "删除"));
			mTopRightMenu
					.setWidth((int)(getWindowManager().getDefaultDisplay().getWidth()*0.4))      //宽度为屏幕的40%
					.showIcon(true)     //显示菜单图标
					.dimBackground(true)           //背景变暗
					.needAnimationStyle(true)   //显示动画
					.setAnimationStyle(R.style.TRM_ANIM_STYLE)  //设置动画
					.addMenuList(menuItems)
					.setOnMenuItemClickListener(new TopRightMenu.OnMenuItemClickListener() {
						@Override
						public void onMenuItemClick(int position) {
							// Delete asks for confirmation first; only the positive button calls
							// myDelete, and the negative button does nothing.
							switch (position){
								case 0:
									mySave();
									break;
								case 1:
									AlertDialog.Builder builder = new AlertDialog.Builder(Defisale1Activity.this);
									builder.setIcon(R.drawable.dialog_question);
									builder.setTitle("提示信息");
									builder.setMessage("您是否要删除当前记录?");
									builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											myDelete();													
										}
									});
									builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
										}
									});
									builder.show();
									break;
								default:
									break;
							}
						}
					}).showAsDropDown(buttonRight);
		}
	}
	
	private void mySave() {
		// An empty name is rejected locally and focus returns to the field, so no request is sent.
		if (editSalename.getText().toString().equals("")){
			ToastUtil.makeText(this,"请输入销售类型名称!",Toast.LENGTH_SHORT).show();
			editSalename.requestFocus();
			return;
		}
		JSONObject jObj = new JSONObject();//请求参数
		String url=userInfo.getApiurl();
		try {
			// Edit mode posts to update.do with the id and noused as 1 or 0; add mode posts to
			// add.do with only the name.
			if (saleid>0){
				url+="salecode/update.do";
				jObj.put("saleid", saleid);
				if (checkboxNoused.isChecked()){
					jObj.put("noused", 1);
				}else{
					jObj.put("noused", 0);
				}
			}else{
				url+="salecode/add.do";
			}
			jObj.put("salename", editSalename.getText().toString());
		} catch (JSONException e) {
			ToastUtil.makeText(this,"系统错误，请重试!",Toast.LENGTH_SHORT).show();
			return;
		}
		//请求体：签名加数据
		String sign="{\"sign\":"+HttpUtil.getSign(userInfo.getAccid(),userInfo.getUserid(),userInfo.getAccesskey(),DefisaleActivity.instance.progtitle) +",\"data\":" +jObj+ "}";

		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				if (message.what==291){
					CustomProgressDialog.dismissprogress();
					String ret=message.obj.toString();
					JSONObject jsonObj;
					try {
						jsonObj = new JSONObject(ret);
						int code=jsonObj.getInt("code");
						setMsg(jsonObj.getString("msg"));
						
						//服务端返回错误信息
						if (code==0){
							ToastUtil.makeText(Defisale1Activity.this,getMsg(),Toast.LENGTH_SHORT).show();
							return;
						}
						//如果token过期,重新登录
						if (code<0) {
							myRelogin(Defisale1Activity.this);
							return;
						}
						//如果成功，解析数据
						Salecode salecode = new Salecode();
						salecode.setSalename(editSalename.getText().toString());					
						// After an add, the new row goes to the parent list, the field is cleared
						// and the screen stays open for the next entry.
						if (saleid==0){
							JSONObject dataObj = new JSONObject(jsonObj.getString("data"));
							salecode.setSaleid(dataObj.getLong("saleid"));
							salecode.setNoused(0);
							//加入上级列表
							DefisaleActivity.instance.myAdd(salecode);
							//提示信息，意图增加下一个记录
							ToastUtil.makeText(Defisale1Activity.this,"增加成功，请继续增加下一个...",Toast.LENGTH_SHORT).show();
							editSalename.setText("");
						}else{
							if (checkboxNoused.isChecked()){
								salecode.setNoused(1);
							}else{
								salecode.setNoused(0);
							}
							salecode.setSaleid(saleid);
							// After an edit, the parent's row at its viewIndex is replaced in
							// place and this screen closes.
							Integer index=DefisaleActivity.instance.viewIndex;
							DefisaleActivity.instance.myAdapter.updateItem(index,salecode);
							//返回上级activity
							finish();
						}
					}catch (JSONException e) {
						ToastUtil.makeText(Defisale1Activity.this,"网络连接异常，请检查！",Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}
			}
		};
		CustomProgressDialog.showprogress(this, "",false);
		new Thread(new AccessNetwork("POST", url,sign, handler)).start();  		
	}	
	
	/**
	 * Posts the id to salecode/delete.do; only a successful reply removes the row at the parent's
	 * viewIndex and closes this screen.
	 */
	private void myDelete(){
		JSONObject jObj = new JSONObject();//请求参数
		String url=userInfo.getApiurl()+"salecode/delete.do";
		try {
			jObj.put("saleid", saleid);
		} catch (JSONException e) {
			ToastUtil.makeText(this,"系统错误，请重试!",Toast.LENGTH_SHORT).show();
			return;
		}
		//请求体：签名加数据
		String sign="{\"sign\":"+HttpUtil.getSign(userInfo.getAccid(),userInfo.getUserid(),userInfo.getAccesskey(),DefisaleActivity.instance.progtitle) +",\"data\":" +jObj+ "}";

		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				if (message.what==291){
					CustomProgressDialog.dismissprogress();
					String ret=message.obj.toString();
					JSONObject jsonObj;
					try {
						jsonObj = new JSONObject(ret);
						int code=jsonObj.getInt("code");
						setMsg(jsonObj.getString("msg"));
						//服务端返回错误信息
						if (code==0){
							ToastUtil.makeText(Defisale1Activity.this,getMsg(),Toast.LENGTH_SHORT).show();
							return;
						}
						//如果token过期,重新登录
						if (code<0) {
							// Re-login here uses the overload with no activity argument, unlike
							// the other handlers in this class.
							myRelogin();
							return;
						}
						//如果成功，从上级列表中移除
						DefisaleActivity.instance.myDelete(DefisaleActivity.instance.viewIndex,saleid);
						//返回上级activity
						finish();
					}catch (JSONException e) {
						ToastUtil.makeText(Defisale1Activity.this,"网络连接异常，请检查！",Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}
			}
		};
		CustomProgressDialog.showprogress(this, "",false);
		new Thread(new AccessNetwork("POST", url,sign, handler)).start();  		
	}	

}
