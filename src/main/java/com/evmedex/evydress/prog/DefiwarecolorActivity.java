/*
 * Shows a paged, searchable list of colors for the ware whose id is held in
 * Defiware1Activity.instance, lets the user tick colors, and on the right action-bar button writes
 * the ticked names and ids back into that instance and closes. onCreate builds the bar and search
 * box through myInit, binds the list to MyAdapter and calls myFind, which resets paging and calls
 * myLoaddata. Each load posts a signed JSON request on a background thread, and a Handler on the
 * UI thread passes the reply to myLoadView, which appends rows to datasetList while skipping ids
 * already in keys. Pull-to-load through onLoad fetches further pages until showrecord reaches
 * totalrecord, and unticking a row first asks the server through myColorIsUsed.
 */
package com.evmedex.evydress.prog;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evmedex.evydress.AppmainActivity;
import com.evmedex.evydress.BaseProgActivity;
import com.evmedex.evydress.R;
import com.evmedex.evydress.model.Colorcode;
import com.evmedex.pullview.PullListView;
import com.evmedex.tools.AccessNetwork;
import com.evmedex.tools.CustomProgressDialog;
import com.evmedex.tools.HttpUtil;
import com.evmedex.tools.ToastUtil;
import com.evmedex.tools.UserInfo;
import com.evmedex.toprightmenu.TopRightMenu;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "DefaultLocale", "HandlerLeak" })
public class DefiwarecolorActivity extends BaseProgActivity implements PullListView.LoadListener {

	// Checkbox of the most recently tapped row, kept with viewIndex so the asynchronous isused
	// reply flips that row.
	private CheckBox checkSelbj;
	private Boolean colorisused;
	public TopRightMenu mTopRightMenu;
	public MyAdapter myAdapter;
	public ArrayList<Colorcode> datasetList;

	// datasetList and myAdapter are created here so they exist before onCreate sets the adapter.
	public DefiwarecolorActivity(){
		myAdapter = new MyAdapter();
		datasetList = new ArrayList<Colorcode>();
	}

	@Override
	protected void myInit(Boolean isadds){
		CustomProgressDialog.dismissprogress();
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){   
			getSupportActionBar().setElevation(0);
		}

		userInfo=(UserInfo)getApplication();
		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		actionBar = getSupportActionBar();
		View viewActionbar = LayoutInflater.from(this).inflate(R.layout.actionbar_layout, null);
		// With no action bar this returns before the title, buttons and search widgets are
		// assigned, so onCreate's later use of textTitle and editFindbox depends on an action bar
		// being present.
		if (actionBar==null) return;
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setCustomView(viewActionbar, layout);
		textTitle = (TextView) viewActionbar.findViewById(R.id.bar_title);
		buttonBack = (ImageButton) viewActionbar.findViewById(R.id.left_btn);
		buttonBack.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				myReturn();
			}
		});
		buttonRight = (ImageButton) viewActionbar.findViewById(R.id.right_btn);
		buttonRight.setVisibility(View.VISIBLE);
		buttonRight.setBackgroundResource(R.drawable.go_ok_32dp);
		buttonRight.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				myRightButtonClick();
			}
		});

		// pagesize comes from the application-wide UserInfo and is sent with every page request.
		pagesize = userInfo.getPageSize();

		textFooter = (TextView) findViewById(R.id.text_footer);
		imageSearch = (ImageView) findViewById(R.id.image_search);
		editFindbox = (EditText) findViewById(R.id.edit_findbox);
		imageSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//按查询按钮时，按查询框内容重新查询
				myFind();
			}
		});

		buttonClear =(Button) findViewById(R.id.button_clear);
		buttonClear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Emptying the box and calling myFind reloads from page 1 with no filter.
				editFindbox.setText("");
				myFind();
			}
		});

		editFindbox.addTextChangedListener(new TextWatcher() {  
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}  
			@Override  
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}  
			@Override  
			public void afterTextChanged(Editable s) {  
				// The clear button shows only while the box has text; typing "r" shows it,
				// deleting the "r" hides it again.
				if (editFindbox.getText().toString() == null || editFindbox.getText().toString().equals("")){
					buttonClear.setVisibility(View.INVISIBLE);
				}else{
					buttonClear.setVisibility(View.VISIBLE);
				}
			}  
		});  
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comm_listview);
		myInit(true);
		textTitle.setText("选择颜色");
		listView = (PullListView) findViewById(R.id.listView);
		// Registers this activity's onLoad as the list's pull-to-load callback.
		listView.setInteface(this);
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.account_line2)));
		listView.setDividerHeight(2);
		editFindbox.setHint("请输入颜色名称、拼音码、色号查询");

		listView.setAdapter(myAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position and checkbox are stored in fields because myColorIsUsed's reply handler
				// reads them later.
				viewIndex = position;
				checkSelbj=(CheckBox) view.findViewById(R.id.checkbox_selbj);
				// getView disables the checkbox of rows with isused 1, so taps on those rows do
				// nothing.
				if (checkSelbj.isEnabled() == false) return;
				// Ticking an unticked row is local only: selbj becomes 1 and the list redraws;
				// unticking a ticked row instead goes through the server check in myColorIsUsed.
				if (checkSelbj.isChecked()==false){
					checkSelbj.setChecked(!checkSelbj.isChecked());
					if (checkSelbj.isChecked()){
						datasetList.get(viewIndex).setSelbj(1);
					}else{
						datasetList.get(viewIndex).setSelbj(0);
					}
					myAdapter.notifyDataSetChanged();
				}else{
					myColorIsUsed(datasetList.get(viewIndex).getColorid());
				}
			}
		});

		System.out.println(">>>>> onCreate 2222");
		myFind();
	}

	private void myColorIsUsed(Long colorid) {
		System.out.println(">>>>  myColorIsUsed begin");
		JSONObject rs_data=new JSONObject();
		try {
			// The request carries colorid as a string plus the wareid from
			// Defiware1Activity.instance.
			rs_data.put("colorid", colorid.toString());
			rs_data.put("wareid",Defiware1Activity.instance.wareid);
		} catch (JSONException e) {
			ToastUtil.makeText(AppmainActivity.instance, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
			return;
		}
		String sign = HttpUtil.getSign(userInfo.getAccid(),userInfo.getUserid() ,userInfo.getAccesskey(),progtitle);
		// The body is built by string concatenation as {"sign":...,"data":...}, with the sign text
		// inserted raw as whatever JSON text getSign returns.
		String jsonData="{\"sign\":"+sign+",\"data\":"+rs_data+"}";
		String url=userInfo.getApiurl() + "warecolor/isused.do";
		// Created on the UI thread, so handleMessage runs there while AccessNetwork runs on the
		// new thread; only messages whose what is 291 are handled.
		Handler hander = new Handler() {
			public void handleMessage(android.os.Message msg) {
				if (msg.what==291){
					String val=msg.obj.toString();
					System.out.println(">>>>" + val);
					JSONObject jsonObjRet;
					try {
						jsonObjRet = new JSONObject(val);
						int intCode=jsonObjRet.getInt("code");
						// Codes 0 and 1 show the server message and leave the row ticked, negative
						// codes re-login, and any other code, e.g. 2, flips the checkbox and the
						// row's selbj from 1 to 0.
						if (intCode==0){
							ToastUtil.makeText(DefiwarecolorActivity.this, jsonObjRet.getString("msg"), Toast.LENGTH_SHORT).show();
							CustomProgressDialog.dismissprogress();
						}else if (intCode<0){
							setMsg(jsonObjRet.getString("msg"));
							myRelogin(DefiwarecolorActivity.this);
						}else if(intCode==1){
							ToastUtil.makeText(DefiwarecolorActivity.this, jsonObjRet.getString("msg"), Toast.LENGTH_SHORT).show();
							CustomProgressDialog.dismissprogress();
						}else{
							checkSelbj.setChecked(checkSelbj.isChecked()==false);
							if (checkSelbj.isChecked()){
								datasetList.get(viewIndex).setSelbj(1);
							}else{
								datasetList.get(viewIndex).setSelbj(0);
							}
							myAdapter.notifyDataSetChanged();
							CustomProgressDialog.dismissprogress();
						}
					} catch (JSONException e) {
						CustomProgressDialog.dismissprogress();
						ToastUtil.makeText(DefiwarecolorActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}
			}
		};
		CustomProgressDialog.showprogress(DefiwarecolorActivity.this,"", false);
		Thread thread = new Thread(new AccessNetwork("POST",url,jsonData,hander ));
		thread.start();
	}

	@Override
	protected void myReturn(){
		finish();
	}

	@Override
	protected void myRightButtonClick() {
		// Joins ticked rows in list order; split stays empty until the first match, so ticked
		// (Red, 5) and (Blue, 9) give "Red,Blue" and "5,9". Only rows already loaded into
		// datasetList are included.
		String colornames="",colorids="",split="";
		int len = datasetList.size();
		for (int iIndex = 0; iIndex < len; iIndex++) {
			if (datasetList.get(iIndex).getSelbj()==1){
				colornames +=split + datasetList.get(iIndex).getColorname();
				colorids +=split + datasetList.get(iIndex).getColorid().toString();
				split=",";
			}
		}
		// At least one ticked color is required; otherwise the screen stays open with a toast.
		if (colorids.length()<=0){
			ToastUtil.makeText(DefiwarecolorActivity.this, "每个商品至少选择一种颜色！", Toast.LENGTH_SHORT).show();
			return;
		}
		// Results go straight into the fields of Defiware1Activity.instance before this screen
		// finishes.
		Defiware1Activity.instance.textColorname.setText(colornames);
		Defiware1Activity.instance.colorids = colorids;
		Defiware1Activity.instance.colornames = colornames;
		finish();
	}

	@Override
	protected void myFind() {
		// Resets paging and clears datasetList and keys, so rows from the new query are not
		// skipped as duplicates of the old ones.
		page = 1 ;totalrecord = -1;showrecord = 0;
		datasetList.clear();
		myAdapter.notifyDataSetChanged();
		keys.clear();
		myLoaddata();
	}

	@Override
	protected void myLoaddata() {
		JSONObject rs_data=new JSONObject();
		try {
			// Filters by the current search text and asks for one page of pagesize rows ordered by
			// colorname, then colorid.
			rs_data.put("findbox", editFindbox.getText());
			rs_data.put("wareid",Defiware1Activity.instance.wareid);
			rs_data.put("page", page);
			rs_data.put("pagesize", pagesize);
			rs_data.put("orderlist", "colorname,colorid");
		} catch (JSONException e) {
			ToastUtil.makeText(AppmainActivity.instance, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
			return;
		}
		String sign = HttpUtil.getSign(userInfo.getAccid(),userInfo.getUserid() ,userInfo.getAccesskey(),progtitle);
		String jsonData="{\"sign\":"+sign+",\"data\":"+rs_data+"}";
		String url=userInfo.getApiurl() + "warecolor/listall.do";
		Handler hander = new Handler() {
			public void handleMessage(android.os.Message msg) {
				if (msg.what==291){
					String val=msg.obj.toString();
					JSONObject jsonObjRet;
					try {
						jsonObjRet = new JSONObject(val);
						int intCode=jsonObjRet.getInt("code");
						if (intCode==0){
							ToastUtil.makeText(DefiwarecolorActivity.this, jsonObjRet.getString("msg"), Toast.LENGTH_SHORT).show();
							// On code 0 the page number is stepped back so the next onLoad asks
							// for the same page again; page 1 is never decremented.
							if (page > 1) {
								page--;
							}
							CustomProgressDialog.dismissprogress();
						}else if (intCode<0){
							setMsg(jsonObjRet.getString("msg"));
							myRelogin(DefiwarecolorActivity.this);
						}else{
							// Any positive code passes the "data" string to myLoadView.
							myLoadView(jsonObjRet.getString("data"));
							CustomProgressDialog.dismissprogress();
						}
					} catch (JSONException e) {
						// A reply that fails to parse also steps the page back, as for code 0.
						if (page > 1) {
							page--;
						}
						CustomProgressDialog.dismissprogress();
						ToastUtil.makeText(DefiwarecolorActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}
			}
		};
		CustomProgressDialog.showprogress(DefiwarecolorActivity.this,"", false);
		Thread thread = new Thread(new AccessNetwork("POST", url, jsonData, hander));
		thread.start();
	}

	private void myLoadView(String responseBody) {
		try {
			JSONObject obj = new JSONObject(responseBody);
			// total is the server's full count; onLoad compares it with showrecord to stop paging.
			totalrecord = obj.getInt("total");
			JSONArray listarr = new JSONArray(obj.getString("list"));
			int length = listarr.length();
			for (int i = 0; i < length; i++) {
				JSONObject row = listarr.getJSONObject(i);
				Long colorid =row.getLong("colorid");
				// A colorid already in keys is skipped, so overlapping pages do not add duplicate
				// rows.
				if (keys.indexOf(colorid.toString())>=0) continue;
				Colorcode codemodel = new Colorcode();
				codemodel.setColorid(colorid);
				codemodel.setColorname(row.getString("colorname"));
				codemodel.setColorno(row.getString("colorno"));
				codemodel.setSelbj(row.getInt("selbj"));
				codemodel.setBrandname(row.getString("brandname"));
				codemodel.setIsused(row.getInt("isused"));
				datasetList.add(codemodel);
				showrecord+=1;
				keys.add(colorid.toString());
			}
			myAdapter.notifyDataSetChanged();
			// showrecord is recounted from keys, the number of distinct rows shown; with total 45
			// and pagesize 20, after two pages the footer reads 40 of 45 and onLoad still fetches
			// page 3.
			showrecord = keys.size();
			textFooter.setText("已显示" + showrecord + "条记录" + "(共" + totalrecord + "条)");
		} catch (Exception e) {
			// On any exception, including a missing field in one row, rows added before it stay,
			// the list refreshes and the message is shown.
			myAdapter.notifyDataSetChanged();
			ToastUtil.makeText(DefiwarecolorActivity.this, "数据异常:"+e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onLoad() {
		// When everything is shown the load indicator just stops; otherwise page is incremented
		// and loaded after a one-second delay.
		if (showrecord>=totalrecord){
			listView.loadComplete();
		}else{
			new Handler().postDelayed(new Runnable() {
				public void run() {
					page+=1;myLoaddata();
					// loadComplete runs right after the request starts, not when its reply
					// arrives.
					listView.loadComplete();
				}
			}, 1000);
		}
	}

	@SuppressLint("ViewHolder")
	public class MyAdapter extends BaseAdapter {

		public MyAdapter() {}

		public int getCount() {
			return datasetList.size();
		}

		public Object getItem(int position) {
			return datasetList.get(position);
		}

		public long getItemId(int position) {
			// The item id is simply the position.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			final Colorcode model;
			// Row views are reused when convertView is supplied; every text, check and enabled
			// state is reset below, so nothing stale from the previous row remains.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_deficolor, null);
			}
			model = datasetList.get(position);
			TextView textColorid = (TextView) convertView.findViewById(R.id.text_colorid);
			TextView textColorname = (TextView) convertView.findViewById(R.id.text_colorname);
			TextView textColorno = (TextView) convertView.findViewById(R.id.text_colorno);
			TextView textBrandname = (TextView) convertView.findViewById(R.id.text_brandname);
			CheckBox checkSelbj=(CheckBox) convertView.findViewById(R.id.checkbox_selbj);

			textColorid.setText(model.getColorid().toString());
			textColorname.setText(model.getColorname());
			textColorno.setText(model.getColorno());
			textBrandname.setText(model.getBrandname());
			checkSelbj.setVisibility(View.VISIBLE);
			if (model.getSelbj() == 1){
				checkSelbj.setChecked(true);
			}else{
				checkSelbj.setChecked(false);
			}
			// isused 1 disables the checkbox, which the item click listener checks before doing
			// anything.
			if (model.getIsused() == 1){
				checkSelbj.setEnabled(false);
			}else{
				checkSelbj.setEnabled(true);
			}
			return convertView;
		}
	}

	// Rebinds one row in place: an index outside the visible range returns at once; otherwise the
	// child index is the position minus the first visible one, e.g. first visible 10 and index 12
	// give child 2, which getView refills.
	public void updateSingleRow(ListView listView, int index) {
		int firstVisibleItemPosition = listView.getFirstVisiblePosition();
		int lastVisibleItemPosition = listView.getLastVisiblePosition();
		if (index < firstVisibleItemPosition || index > lastVisibleItemPosition) {
			return;
		}
		View convertView = listView.getChildAt(index - firstVisibleItemPosition);
		myAdapter.getView(index, convertView, listView);
	}


}
