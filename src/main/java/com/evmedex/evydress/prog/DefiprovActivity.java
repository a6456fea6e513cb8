/*
 * Shows a paged, searchable list of providers. onCreate wires the PullListView to MyAdapter and
 * calls myFind. myFind resets the paging counters and calls myLoaddata, which posts a signed JSON
 * request on a background thread; its Handler passes the reply to myLoadView, which appends rows
 * not already in keys. Pulling for more calls onLoad, which advances page and loads again until
 * showrecord reaches totalrecord. myAdd and myDelete keep datasetList, keys and the footer counts
 * in step when a single row changes.
 */
package com.evmedex.evydress.prog;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evmedex.evydress.BaseProgActivity;
import com.evmedex.evydress.R;
import com.evmedex.evydress.model.Provide;
import com.evmedex.pullview.PullListView;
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

public class DefiprovActivity extends BaseProgActivity implements PullListView.LoadListener{
	/**
	 * Static reference to the most recently created instance, assigned in onCreate so code holding
	 * only the class can reach this screen's list and methods.
	 */
	public static DefiprovActivity instance ;
	public MyAdapter myAdapter = new MyAdapter();
	/**
	 * Rows shown by MyAdapter; kept parallel to the inherited keys list, which holds each row's
	 * provid as a string and is used to skip duplicates.
	 */
	public ArrayList<Provide> datasetList = new ArrayList<Provide>();
	public TopRightMenu mTopRightMenu;
	/**
	 * Optional filters for myLoaddata; each is sent only when it is not the empty string.
	 */
	public String provname="",mobile="",linkman="";
	/**
	 * Sent as the noused filter only when below 2, so a value of 2 or more requests rows
	 * regardless of noused.
	 */
	public Integer noused=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comm_listview); // 设置页面
		instance = this;
		myInit(true);
		buttonRight.setBackgroundResource(R.drawable.go_more_32dp);
		
		listView = (PullListView)findViewById(R.id.listView);
		listView.setInteface(this);
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.account_line2)));
		listView.setDividerHeight(2);

		editFindbox.setHint("请输入单位名称、拼音码查询");
		listView.setAdapter(myAdapter); 
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Records the tapped position in the inherited viewIndex field.
				viewIndex=position;
				TextView textProvid = (TextView)view.findViewById(R.id.text_provid);
				
				Intent intent = new Intent();
				intent.setClass(DefiprovActivity.this, Defiprov1Activity.class);// 设置要打开的activity
				// The id is parsed from the row's provid TextView, which getView filled from the
				// Provide object, rather than read from datasetList.
				intent.putExtra("provid",Long.parseLong(textProvid.getText().toString()));
				startActivity(intent);
			}});
		
		//加载数据动作
		myFind();	
	}
	
	/**
	 * Removes one row and its key, then rederives the counters; page uses integer division, so 45
	 * remaining keys with pagesize 20 gives page 2, and the next onLoad requests page 3.
	 */
	public void myDelete(int index,Long provid){
		datasetList.remove(index);
		myAdapter.notifyDataSetChanged();
		int i = keys.indexOf(provid.toString());
		if (i>=0){ 
			keys.remove(i);
		}
		showrecord = keys.size();
		page = showrecord / pagesize;
		totalrecord--;
		textFooter.setText("已显示"+showrecord+"条记录(共"+totalrecord+"条)");
	}
	
	/**
	 * Inserts the row at the top of the list but appends its key at the end of keys; page is left
	 * unchanged, and only the displayed and total counts increase by one.
	 */
	public void myAdd(Provide provider){
		datasetList.add(0,provider);
		myAdapter.notifyDataSetChanged();
		keys.add(provider.getProvid().toString());
		showrecord = keys.size();
		totalrecord++;
		textFooter.setText("已显示"+showrecord+"条记录(共"+totalrecord+"条)");
	}
	
	public class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return datasetList.size();
		}

		@Override
		public Object getItem(int position) {
			return datasetList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Uses the position as the id, so ids change whenever rows are inserted or removed.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {


			ViewHolder mHolder;
			// Inflates and caches the four TextViews only for a new view; recycled views reuse the
			// ViewHolder stored in the tag.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_defiprov, null);
				mHolder = new ViewHolder();
				mHolder.textProvid = (TextView) convertView.findViewById(R.id.text_provid);
				mHolder.textProvname = (TextView) convertView.findViewById(R.id.text_provname);
				mHolder.textLinkman = (TextView) convertView.findViewById(R.id.text_linkman);
				mHolder.textMobile = (TextView) convertView.findViewById(R.id.text_mobile);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}
			 
			Provide e = datasetList.get(position);
			mHolder.textProvid.setText(e.getProvid().toString());
			mHolder.textProvname.setText(e.getProvname());
			mHolder.textMobile.setText(e.getMobile());
			mHolder.textLinkman.setText(e.getLinkman());
			return convertView;
		}
		class ViewHolder{
			TextView textProvid;
			TextView textProvname;
			TextView textLinkman;
			TextView textMobile;
		}
	}


	@Override
	protected void myReturn(){
		finish();
	}
	
	
	@Override
	protected void myRightButtonClick(){
		//使用TopRightMenu
		mTopRightMenu = new TopRightMenu(this);
		final List<MenuItem> menuItems = new ArrayList<>();
		menuItems.add(new MenuItem(R.drawable.menu_add_24dp, "增加"));
		menuItems.add(new MenuItem(R.drawable.menu_filter_24dp, "过滤"));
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
				switch (position) {
				// Add entry: opens the detail screen with provid 0 instead of a row's id.
				case 0:
					Intent intent = new Intent();
					intent.setClass(DefiprovActivity.this, Defiprov1Activity.class);// 设置要打开的activity
					intent.putExtra("provid",0);
					startActivity(intent);
					break;
				case 1:
					Intent intent2 = new Intent();
					intent2.setClass(DefiprovActivity.this, Defiprov2Activity.class);// 设置要打开的activity
					startActivity(intent2);
					break;
				default:
					break;
				}
			}
		})
		.showAsDropDown(buttonRight);
	}	
	
	@Override
	protected void myFind(){
		//初始化
		page = 1;
		totalrecord = -1;
		showrecord = 0;
		//清空listView
		datasetList.clear();
		myAdapter.notifyDataSetChanged();
		keys.clear();
		myLoaddata();		
	}


	/**
	 * Builds the query from the search box, paging values and the filter fields, wraps it in a
	 * signed body and posts it on a new thread; the Handler is created on the calling thread, so
	 * the reply is handled there.
	 */
	@Override
	protected void myLoaddata() {
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("findbox", editFindbox.getText());
			jObj.put("page", page);
			jObj.put("pagesize", pagesize);
			jObj.put("fieldlist", "a.provid,a.provname,a.address,a.tel,a.linkman,a.mobile,a.noused");
			jObj.put("orderlist", "provname,provid");
			// Filters are optional: noused is added only below 2, and each text filter only when
			// non-empty.
			if (noused<2){
				jObj.put("noused", noused);
			}
			if (!provname.equals("")){
				jObj.put("provname", provname);
			}
			if (!linkman.equals("")){
				jObj.put("linkman", linkman);
			}
			if (!mobile.equals("")){
				jObj.put("mobile", mobile);
			}
		} catch (JSONException e) {
			ToastUtil.makeText(this,"系统错误，请重试!",Toast.LENGTH_SHORT).show();
			return;
		}
		//请求体：签名加数据
		String sign="{\"sign\":"+HttpUtil.getSign(userInfo.getAccid(),userInfo.getUserid(),userInfo.getAccesskey(),progtitle) +",\"data\":" +jObj+ "}";
		final String url = userInfo.getApiurl()+"provide/list.do";
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				// Only messages whose what field is 291 are handled; others are ignored.
				if (message.what==291){
					String ret=message.obj.toString();
					JSONObject jsonObj;
					try {
						jsonObj = new JSONObject(ret);
						int code=jsonObj.getInt("code");
						//服务端返回错误信息
						if (code==0) {
							ToastUtil.makeText(DefiprovActivity.this,jsonObj.getString("msg"),Toast.LENGTH_SHORT).show();
							if (page > 1) {
								page--;
							}
							CustomProgressDialog.dismissprogress();
							return;
						}
						//如果token过期,重新登录
						if (code<0) {
							setMsg(jsonObj.getString("msg"));
							myRelogin(DefiprovActivity.this);
							return;
						}
						
						//如果成功，解析数据
						myLoadView(jsonObj.getString("data"));
						CustomProgressDialog.dismissprogress();
					}catch (JSONException e) {
						if (page > 1) {
							page--;
						}
						CustomProgressDialog.dismissprogress();
						ToastUtil.makeText(DefiprovActivity.this,"网络连接异常，请检查！",Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}
			}
		};
		CustomProgressDialog.showprogress(this, "",false);
		new Thread(new AccessNetwork("POST", url,sign, handler)).start();  		
	}
	
    /**
     * Merges one page into the list, skipping ids already in keys. Example: keys {5,7} and a page
     * with 7,9 adds only 9, giving showrecord 3. Any exception, such as a missing field, shows a
     * toast and keeps the rows added before it, notifying the adapter of them.
     */
    private void myLoadView(String data){
		try {
			JSONObject jsonObject = new JSONObject(data);
			totalrecord=jsonObject.getInt("total");
			JSONArray array = new JSONArray(jsonObject.getString("list"));
			int len = array.length();
			for (int i = 0; i < len; ++i) {
				jsonObject = array.getJSONObject(i);  
				Long id=jsonObject.getLong("provid"); 

				//跳过已加载的记录
				if (keys.indexOf(id.toString())<0){
					Provide obj = new Provide();
					obj.setProvid(id);
					obj.setProvname(jsonObject.getString("provname"));
					obj.setMobile(jsonObject.getString("mobile"));
					obj.setLinkman(jsonObject.getString("linkman"));
					obj.setNoused(jsonObject.getInt("noused"));
					datasetList.add(obj);
					showrecord++;
					keys.add(id.toString());
				}


			}

			// 通知Listview适配器更新数据
			myAdapter.notifyDataSetChanged();
			// Recomputed from keys, so the footer reflects unique ids even when some rows of the
			// page were skipped as duplicates.
			showrecord = keys.size();
			textFooter.setText("已显示"+showrecord+"条记录(共"+totalrecord+"条)");

		} catch (Exception e) {
			myAdapter.notifyDataSetChanged();
			showrecord = keys.size();
			textFooter.setText("已显示"+showrecord+"条记录(共"+totalrecord+"条)");
			ToastUtil.makeText(this,"数据异常:"+e.getMessage(),Toast.LENGTH_SHORT).show();
		}
	}	
    
	// 重载方法,实现继承的抽象方法
	@Override
	public void onLoad() {
		// Stops once every reported record is shown; for example, 40 shown of 40 ends loading
		// without a request.
		if (showrecord>=totalrecord){
			listView.loadComplete();
			return;
		}		
		// After a one-second delay, advances page and starts the request; loadComplete runs as
		// soon as the request starts, before the reply arrives.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				page++;
				myLoaddata();
				listView.loadComplete();
			}
		}, 1000);
	}
	
	
	 /**
	  * Rebinds one row in place only if it is visible: the child index is position minus the first
	  * visible position, so position 12 with first visible 10 uses child 2.
	  */
	 public void updateSingleRow(ListView listView, int position) {
	        int start = listView.getFirstVisiblePosition();  
	        int end = listView.getLastVisiblePosition();  
	        // Rows scrolled out of view are skipped; getView binds them from datasetList when they
	        // reappear.
	        if (position >= start && position <= end) {
	            View convertView = listView.getChildAt(position - start);
	           
	            myAdapter.getView(position, convertView, listView);
	        }
	    }	
	
}
