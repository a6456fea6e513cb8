/*
 * Shows a searchable, paged list of colors from the server and returns the chosen color's id and
 * name to the calling activity. myFind clears paging state and loaded IDs, then myLoaddata sends a
 * signed JSON request on a worker thread. The reply comes back through a Handler and is passed to
 * myLoadView, which adds new records to datasetList and refreshes MyAdapter. onLoad fetches
 * further pages until the shown count reaches the total, and both a pick and the clear button
 * return result code 112.
 */
package com.evmedex.evydress.help;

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

import com.evmedex.evydress.BaseActivity;
import com.evmedex.evydress.BaseProg1Activity;
import com.evmedex.evydress.R;
import com.evmedex.evydress.model.Colorcode;
import com.evmedex.pullview.PullListView;
import com.evmedex.tools.AccessNetwork;
import com.evmedex.tools.CustomProgressDialog;
import com.evmedex.tools.HttpUtil;
import com.evmedex.tools.ToastUtil;
import com.evmedex.toprightmenu.TopRightMenu;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 颜色帮助
 */
public class ColorHelpActivity extends BaseProg1Activity implements PullListView.LoadListener {

	public TopRightMenu mTopRightMenu;
	/**
	 * MyAdapter reads datasetList directly, so the list must only change with a
	 * notifyDataSetChanged after it.
	 */
	public MyAdapter myAdapter=new MyAdapter();
	public ArrayList<Colorcode> datasetList=new ArrayList<>();//数据列表变量
	public Integer noused=0;//是否包含停用

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comm_listview);//定义SETCONTENTVIEW
		myInit(true);
		buttonRight.setBackgroundResource(R.drawable.go_erase_32dp);
		//===========初始化控件===========
		textTitle.setText("颜色帮助");
		listView=(PullListView)findViewById(R.id.listView);//绑定变量到控件
		listView.setInteface(this);//不需回调时可不要此行
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.account_line2)));//定义下拉列表行分隔线颜色
		listView.setDividerHeight(2);//定义下拉列表行分隔线宽度
		editFindbox.setHint("请输入颜色名称、拼音码、色号查询");
		listView.setAdapter(myAdapter);//绑定数据到列表
		//=================事件  单击列表，选中
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Repeat taps caught by isFastClick are ignored, so the result is set once.
				if (BaseActivity.isFastClick()){
					return;
				}
				TextView tvColorid=(TextView)view.findViewById(R.id.text_colorid);
				TextView tvColorname=(TextView)view.findViewById(R.id.text_colorname);
				// The id comes from the row's TextView text that getView filled from getColorid,
				// e.g. "45" becomes 45L.
				Long colorid=Long.parseLong(tvColorid.getText().toString());
				Intent intent=new Intent();
				intent.putExtra("colorname", tvColorname.getText().toString());
				intent.putExtra("colorid", colorid);
				// Code 112 carries the picked color's name and id back to the caller.
				setResult(112,intent);
				myReturn();
			}
		});
		myFind();//自动加载 onCreate显示时加载
	};//====fEND oncreate============

	@Override
	protected void myRightButtonClick() {//清除
		// Returns an empty name and id 0 with the same code 112, which the caller receives as a
		// cleared color.
		Intent intent=new Intent();
		intent.putExtra("colorname", "");
		intent.putExtra("colorid", 0);
		setResult(112,intent);
		myReturn();
	}

	@Override
	protected void myReturn() {
		finish();
	}

	@Override
	protected void myFind() {//根据关键字查找
		// Page 1 with totalrecord -1 starts a fresh search with no known total; clearing keys lets
		// earlier IDs be loaded again.
		page=1;//初始化查询
		totalrecord=-1;
		showrecord=0;
		// Emptying the list and notifying before the request keeps old colors off screen during
		// the new search.
		datasetList.clear();
		myAdapter.notifyDataSetChanged();
		keys.clear();//清除已加载的记录ID
		myLoaddata();
	}

	@Override
	protected void myLoaddata() {//生成下拉列表
		JSONObject jsonData=new JSONObject();
		try{
			// Sends the search text, paging, the columns to return (including color number and
			// brand name) and the sort by name then id; noused 0 asks only for colors in use.
			jsonData.put("findbox",editFindbox.getText());
			jsonData.put("page", page);
			jsonData.put("pagesize",pagesize);
			jsonData.put("fieldlist","a.colorid,a.colorname,a.colorno,a.noused,b.brandname");
			jsonData.put("orderlist", "colorname,colorid");//排序
			jsonData.put("noused", 0);//不含停用的
		}catch(JSONException e){
			ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
			return;
		}
		// The sign uses the title text shown on screen, so changing that title changes what is
		// signed.
		String sign=HttpUtil.getSign(userInfo.getAccid(),userInfo.getUserid(),userInfo.getAccesskey(),textTitle.getText().toString());//生成SIGN
		String content="{\"sign\":"+sign+",\"data\":"+jsonData+"}";
		String url=userInfo.getApiurl()+"colorcode/list.do";
		// Only messages with what 291 are handled, and msg.obj is taken as the reply text.
		Handler handleProg=new Handler(){
			public void  handleMessage(Message msg) {
				if(msg.what==291){
					String message=msg.obj.toString();
					JSONObject jsonBack;
					try {
						jsonBack = new JSONObject(message);
						int status=jsonBack.getInt("code");
						// Code 0 means the server refused: its message is shown and page goes back
						// one, e.g. from 4 to 3, so the next onLoad asks for page 4 again.
						// Negative codes trigger relogin; positive codes carry data.
						if(status==0){
							ToastUtil.makeText(ColorHelpActivity.this, jsonBack.getString("msg"), Toast.LENGTH_SHORT).show();
							if (page > 1) {
								page--;
							}
							CustomProgressDialog.dismissprogress();
						}else{
							if(status<0){
								setMsg(jsonBack.getString("msg"));
								myRelogin(ColorHelpActivity.this);
							}else{
								myLoadView(jsonBack.getString("data"));//加载页面并关闭进度条
								CustomProgressDialog.dismissprogress();
							}
						}
					} catch (JSONException e) {
						// Unparsable replies roll the page back and close the dialog, as a failed
						// request does.
						if (page > 1) {
							page--;
						}
						CustomProgressDialog.dismissprogress();
						ToastUtil.makeText(ColorHelpActivity.this, "网络连接异常，请检查！",Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}
			};
		};//===END handleprog
		CustomProgressDialog.showprogress(this, "", false);
		Thread thread=new Thread(new AccessNetwork("POST",url,content,handleProg));
		thread.start();
	}//===fEnD
	
	private void myLoadView(String object){
		try{
			JSONObject jData=new JSONObject(object);
			// total is the server-wide count; onLoad stops asking for pages once showrecord
			// reaches it.
			totalrecord=jData.getInt("total");//取得总笔数
			JSONArray jsonArray=new JSONArray(jData.getString("list"));
			int size=jsonArray.length();
			for(int i=0;i<size;i++){
				JSONObject jo=jsonArray.getJSONObject(i);
				Long nkey=jo.getLong("colorid");
				// keys stores IDs as strings; any color whose ID is already there is skipped, so
				// overlapping pages never add duplicates.
				if(keys.indexOf(nkey.toString())<0){//数据未加载
					Colorcode rg=new Colorcode();
					rg.setColorid(nkey);
					rg.setColorname(jo.getString("colorname"));
					rg.setColorno(jo.getString("colorno"));
					// brandname is read with getString, so a record without that field throws and
					// ends the loop through the catch below.
					rg.setBrandname(jo.getString("brandname"));
					datasetList.add(rg);
					showrecord=showrecord+1;
					keys.add(nkey.toString());//加入到已加载的记录ID keys中
				}
			}//===FOR
			myAdapter.notifyDataSetChanged();//对datasetList中的数据绑定
			// showrecord is set to the count of distinct IDs, e.g. 60 keys with total 75 shows
			// "已显示60条记录(共75条)".
			showrecord=keys.size();//显示笔数
			textFooter.setText("已显示"+showrecord+"条记录(共"+totalrecord+"条)");
		}catch(Exception e){
			// On any error the adapter is still notified so the rows added before the failure
			// appear.
			myAdapter.notifyDataSetChanged();
			ToastUtil.makeText(this, "数据异常:"+e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}//===fEnD
	//=======加载下拉===========================================
	@Override
	public void onLoad() {	//刷页
		// While totalrecord is -1 paging always stops; with 60 of 75 shown, page is raised and
		// loaded after 1000 ms.
		if(showrecord>=totalrecord){
			listView.loadComplete();
		}else{
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					page=page+1;
					myLoaddata();
					listView.loadComplete();
				}
			}, 1000);
		}
	}//========END onLoad
	
	/**
	 * Rebinds a single row only if it is on screen; hidden rows get fresh data when scrolled into
	 * view.
	 */
	public void updateSingleRow(ListView listView,int itemIndex){//刷新指定数据
		int fpos=listView.getFirstVisiblePosition();//显示的第一行
		int lpos=listView.getLastVisiblePosition();//显示的最后一行
		if(itemIndex<fpos||itemIndex>lpos)//传入的行不在显示的前后行之内直接返回
			return;
		// getChildAt counts only visible children, so item 15 with first visible 12 is child 3.
		int vpos=itemIndex-fpos;//指定行在列表中的索引位置
		View vitem=listView.getChildAt(vpos);//取得该行的控件
		myAdapter.getView(itemIndex, vitem, listView);//刷新自定义显示UI控件
	}//==========fEnd======

	//=========自定义的ADAPTER内容==============================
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
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Only new rows are inflated; recycled ones are reused as they are.
			if(convertView==null){
				convertView=getLayoutInflater().inflate(R.layout.item_deficolor, null);
			}
			Colorcode ce=datasetList.get(position);
			// The four TextViews are looked up on every call because no holder is kept in the
			// row's tag.
			TextView textColorid=(TextView)convertView.findViewById(R.id.text_colorid);
			TextView textColorname=(TextView)convertView.findViewById(R.id.text_colorname);
			TextView textColorno=(TextView)convertView.findViewById(R.id.text_colorno);
			TextView textBrandname=(TextView)convertView.findViewById(R.id.text_brandname);
			textColorid.setText(ce.getColorid().toString());
			textColorname.setText(ce.getColorname());
			textColorno.setText(ce.getColorno());
			textBrandname.setText(ce.getBrandname());
			return convertView;
		}//=========fEND getView=====================
	 }//========MyAdapter	

	}
