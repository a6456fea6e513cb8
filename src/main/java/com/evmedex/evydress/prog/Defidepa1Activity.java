/*
 * Edits one department record. A dptid of 0 from the intent means the screen adds new departments;
 * any other value means it loads that record from the server, then lets the user save or delete
 * it. Each server call posts a JSON body of a sign object from HttpUtil.getSign and a data object,
 * on a new thread through AccessNetwork, and a Handler reads the reply: code 0 shows the server
 * message, a negative code triggers re-login, and a positive code applies the result. Successful
 * results are written back into the list screen held in DefidepaActivity.instance, so that
 * activity must still be alive while this one runs.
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
import com.evmedex.evydress.model.Department;
import com.evmedex.tools.AccessNetwork;
import com.evmedex.tools.CustomProgressDialog;
import com.evmedex.tools.HttpUtil;
import com.evmedex.tools.ToastUtil;
import com.evmedex.toprightmenu.MenuItem;
import com.evmedex.toprightmenu.TopRightMenu;
import com.leon.lib.settingview.LSettingItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Defidepa1Activity extends BaseActivity {

	private	LSettingItem itemBarfs;		//扫码枪

	private EditText editDptname;		//部门名称
	private CheckBox checkboxNoused;	//是否禁用

	/**
	 * 0 selects add mode and a positive value selects edit mode; set once in onCreate, it decides
	 * the endpoints, the right-button behaviour and which fields are sent.
	 */
	private	Long dptid=0l;				//部门ID

	private TopRightMenu mTopRightMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Every request reads DefidepaActivity.instance.progtitle and every success updates that
		// activity's list, so without it the screen closes at once.
		if (DefidepaActivity.instance == null) {
			finish();
			return;
		}
		setContentView(R.layout.activity_defidepa1);
		super.myInit(true);

		textTitle.setText("修改部门");

		// Bundle.getLong returns 0 when the key is absent, so a missing extra also opens the
		// screen in add mode.
		dptid = getIntent().getExtras().getLong("dptid");
		// In add mode the right button saves directly; in edit mode it opens the save/delete menu.
		if(dptid==0){
			textTitle.setText("增加部门");
			buttonRight.setBackgroundResource(R.drawable.go_save_32dp);
		}else{
			buttonRight.setBackgroundResource(R.drawable.go_more_32dp);
		}

		init();
	}

	protected void myReturn(){
		this.finish();
	}

	private void init(){

		editDptname= (EditText) findViewById(R.id.edit_dptname);
		// Only edit mode shows the disable checkbox and fetches the record; in add mode
		// checkboxNoused stays null, so each later use of it sits behind a dptid > 0 check.
		if(dptid>0){
			LinearLayout llNoused=(LinearLayout) findViewById(R.id.ll_noused);
			llNoused.setVisibility(View.VISIBLE);
			checkboxNoused =(CheckBox) findViewById(R.id.checkbox_noused);
			String	url=	userInfo.getApiurl()+"department/get.do";
			//创建对象，封装参数data
			JSONObject	json =new	JSONObject();
			try {
				json.put("dptid",dptid);
				// Asks only for these columns; myLoad then reads dptname and noused from the first
				// element of data.list.
				json.put("fieldlist","a.dptid,a.dptname,a.noused");
			} catch (JSONException e) {
				ToastUtil.makeText(Defidepa1Activity.this,"系统错误，请重试!", Toast.LENGTH_SHORT).show();
				return;
			}
			//sign序列化
			String signJson=HttpUtil.getSign(userInfo.getAccid(),userInfo.getUserid(),userInfo.getAccesskey(), DefidepaActivity.instance.progtitle);
			//发送POST请求
			String	body="{\"sign\":"+signJson+",\"data\":"+json+	"}";
			// Created in init, which runs from onCreate on the main thread, so the handler runs
			// there and may touch views after the background request finishes.
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
						// Only messages with what 291 are handled, and the progress dialog is
						// dismissed only in this branch.
						case	291:
							//提取消息体中HTTP请求响应数据
							CustomProgressDialog.dismissprogress();
							String resultString=msg.obj.toString();
							//解析URL响应数据
							JSONObject jo= null;
							try {
								jo = new JSONObject(resultString);
								// The code decides the outcome: 0 shows msg only, below 0 asks for
								// re-login, above 0 carries the record in data.
								int	recode =	jo.getInt("code");
								setMsg(jo.getString("msg"));
								if (recode==0) {
									//显示处理的提示信息
									ToastUtil.makeText(Defidepa1Activity.this, getMsg(), Toast.LENGTH_SHORT).show();
								}else if(recode<0){
									myRelogin(Defidepa1Activity.this);
								}else{	//code>0
									myLoad(jo.getString("data"));
								}
							} catch (JSONException e) {
								ToastUtil.makeText(Defidepa1Activity.this,"网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
								e.printStackTrace();
							}
							break;
					}
				}
			};
			CustomProgressDialog.showprogress(this, "", false);
			new Thread(new AccessNetwork("POST",url,body,handler)).start();
		}else{
			editDptname.setText("");
		}
	}		//end of init

	/**
	 * Parses data as an object and takes element 0 of its list array; an empty list or a missing
	 * field throws JSONException and only shows a toast. Example:
	 * {"list":[{"dptname":"Sales","noused":1}]} fills the name with Sales and checks the box.
	 */
	private void myLoad(String resultString){
		try {
			JSONObject dataJson =new JSONObject(resultString);
			JSONArray jArray = new JSONArray(dataJson.getString("list"));
			JSONObject jo = jArray.getJSONObject(0);
			editDptname.setText(jo.getString("dptname"));
			// Only a value of 1 checks the box; any other number leaves it unchecked.
			checkboxNoused.setChecked(jo.getInt("noused")==1);
		}
		catch (JSONException e) {
			ToastUtil.makeText(Defidepa1Activity.this,"数据异常2:"+e.getMessage(), Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Add mode skips the menu. In edit mode a dropdown at 40% of the display width offers save at
	 * position 0 and delete at position 1, e.g. 1080 px wide gives 432 px.
	 */
	protected void myRightButtonClick(){
		if(dptid==0){
			mySave();
			return;
		}
		mTopRightMenu = new TopRightMenu(this);
		List<MenuItem> menuItems = new ArrayList<>();
		menuItems.add(new MenuItem(R.drawable.menu_save_24dp, "保存"));
		menuItems.add(new MenuItem(R.drawable.menu_delete_24dp, "删除"));
		mTopRightMenu
				.setWidth((int) (getWindowManager().getDefaultDisplay().getWidth() * 0.4))
				.showIcon(true)
				.dimBackground(true)
				.needAnimationStyle(true)
				.setAnimationStyle(R.style.TRM_ANIM_STYLE)
				.addMenuList(menuItems)
				.setOnMenuItemClickListener(new TopRightMenu.OnMenuItemClickListener() {
					public void onMenuItemClick(int position) {
						switch (position) {
							case 0:
								mySave();
								break;
							case 1:
								// Delete asks for confirmation first; only the yes button reaches
								// myDelete, and no just closes the dialog.
								AlertDialog.Builder builder = new AlertDialog.Builder(Defidepa1Activity.this);
								builder.setIcon(R.drawable.dialog_question);
								builder.setTitle("提示信息");
								builder.setMessage("您是否要删除当前记录?");
								builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										myDelete();
									}
								});
								builder.setNegativeButton("否", new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int which)
									{
									}
								});
								builder.show();
								break;
						}
					}
				})
				.showAsDropDown(buttonRight);
	}

	private void mySave(){
		//验证输入内容的合法性
		if(editDptname.getText().toString().equals("")){
			ToastUtil.makeText(Defidepa1Activity.this,"请输入部门名称!", Toast.LENGTH_SHORT).show();
			editDptname.requestFocus();
			return;
		}
		//创建对象，封装参数data
		JSONObject	json =new	JSONObject();
		String	url	=	userInfo.getApiurl();
		try {
			// Update sends dptid, noused as 0 or 1 from the checkbox and dptname; add sends only
			// dptname.
			if(dptid>0){
				url=url+"department/update.do";
				json.put("dptid", dptid);
				if(checkboxNoused.isChecked()) {
					json.put("noused",1);
				}else{
					json.put("noused",0);
				}
			}else{
				url=url+"department/add.do";
			}
			json.put("dptname", editDptname.getText().toString());
		} catch (JSONException e) {
			ToastUtil.makeText(Defidepa1Activity.this,"系统错误，请重试!", Toast.LENGTH_SHORT).show();
			return;
		}
		//sign序列化
		String signJson= HttpUtil.getSign(userInfo.getAccid(),userInfo.getUserid(),userInfo.getAccesskey(), DefidepaActivity.instance.progtitle);
		//发送POST请求
		String	body="{\"sign\":"+signJson+",\"data\":"+json+	"}";
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case	291:
						//提取消息体中HTTP请求响应数据
						CustomProgressDialog.dismissprogress();
						String resultString=msg.obj.toString();
						//解析URL响应数据
						JSONObject jo= null;
						try {
							jo = new JSONObject(resultString);
							int	recode =	jo.getInt("code");
							setMsg(jo.getString("msg"));
							if (recode==0) {
								//显示处理的提示信息
								ToastUtil.makeText(Defidepa1Activity.this, getMsg(), Toast.LENGTH_SHORT).show();
							}else if(recode<0){
								myRelogin(Defidepa1Activity.this);
							}else{	//recode>0
								// In add mode the server returns the new dptid in data; a
								// Department with that id, the typed name and noused 0 is appended
								// to the list screen, and the field is cleared so the user can
								// enter another without leaving.
								if(dptid==0){
									JSONObject	jd=new	JSONObject(jo.getString("data"));
									Department	dataset=new	Department();
									dataset.setDptid(jd.getLong("dptid"));
									dataset.setDptname(editDptname.getText().toString());
									dataset.setNoused(0);	//是否禁用
									DefidepaActivity.instance.myAdd(dataset);
									ToastUtil.makeText(Defidepa1Activity.this,"增加成功，请继续增加下一个...",Toast.LENGTH_SHORT).show();
									editDptname.setText("");
								}else{
									// In edit mode the cached row at viewIndex is changed in place
									// and only that row is redrawn before closing, so viewIndex
									// must still point at the record this screen opened.
									Integer	vi=DefidepaActivity.instance.viewIndex;
									DefidepaActivity.instance.datasetList.get(vi).setDptname(editDptname.getText().toString());
									if(checkboxNoused.isChecked()){
										DefidepaActivity.instance.datasetList.get(vi).setNoused(1);
									}else{
										DefidepaActivity.instance.datasetList.get(vi).setNoused(0);
									}
									DefidepaActivity.instance.updateSingleRow(DefidepaActivity.instance.listView,vi);
									finish();
								}
							}
						} catch (JSONException e) {
							ToastUtil.makeText(Defidepa1Activity.this,"网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}
						break;
				}
			}
		};
		CustomProgressDialog.showprogress(this, "", false);
		new Thread(new AccessNetwork("POST",url,body,handler)).start();
	}		//end of mySave

	/**
	 * Sends only dptid; on a positive code the row at viewIndex is removed from the list screen
	 * together with the id, and this screen closes.
	 */
	private void myDelete(){
		//创建对象，封装参数data
		JSONObject	json =new	JSONObject();
		String	url	=	userInfo.getApiurl()+"department/delete.do";
		try {
			json.put("dptid", dptid);
		} catch (JSONException e) {
			ToastUtil.makeText(Defidepa1Activity.this,"系统错误，请重试!", Toast.LENGTH_SHORT).show();
			return;
		}
		//sign序列化
		String signJson=HttpUtil.getSign(userInfo.getAccid(),userInfo.getUserid(),userInfo.getAccesskey(), DefidepaActivity.instance.progtitle);
		//发送POST请求
		String	body="{\"sign\":"+signJson+",\"data\":"+json+	"}";
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case	291:
						//提取消息体中HTTP请求响应数据
						CustomProgressDialog.dismissprogress();
						String resultString=msg.obj.toString();
						//解析URL响应数据
						JSONObject jo= null;
						try {
							jo = new JSONObject(resultString);
							int	recode =	jo.getInt("code");
							setMsg(jo.getString("msg"));
							if (recode==0) {
								//显示处理的提示信息
								ToastUtil.makeText(Defidepa1Activity.this, getMsg(), Toast.LENGTH_SHORT).show();
							}else if(recode<0){
								myRelogin();
							}else{	//recode>0
								DefidepaActivity.instance.myDelete(DefidepaActivity.instance.viewIndex,dptid);
								finish();
							}
						} catch (JSONException e) {
							ToastUtil.makeText(Defidepa1Activity.this,"网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}
						break;
				}
			}
		};
		CustomProgressDialog.showprogress(this, "", false);
		new Thread(new AccessNetwork("POST",url,body,handler)).start();
	}		//end of myDelete


}
