/*
 * Lets the user search a paged server list of suppliers and returns the chosen one to the caller
 * as result code 106. onCreate sets up the list and calls myFind, which resets paging and calls
 * myLoaddata. The reply comes back through a Handler on the UI thread. myLoadView appends rows
 * whose provid is not yet in keys and updates the footer count. onLoad requests the next page
 * while fewer rows are shown than the server total. The paging fields, search box, footer,
 * listView and keys come from BaseProg1Activity, whose myFind and myLoaddata are overridden here.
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

import com.evmedex.evydress.BaseProg1Activity;
import com.evmedex.evydress.R;
import com.evmedex.evydress.model.Provide;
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

public class ProvHelpActivity extends BaseProg1Activity implements PullListView.LoadListener{
    public MyAdapter myAdapter = new MyAdapter();
    public TopRightMenu mTopRightMenu;
    public ArrayList<Provide> datasetList = new ArrayList<Provide>();
    
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_comm_listview);

	    myInit(true);
		buttonRight.setBackgroundResource(R.drawable.go_erase_32dp);
	    textTitle.setText("供应商帮助");
	    listView = (PullListView) findViewById(R.id.listView);
        listView.setInteface(this);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.account_line2)));
        listView.setDividerHeight(2);
        // The box's current text is sent as findbox with every page request.
        editFindbox.setHint("请输入单位名称、拼音码查询");
	    listView.setAdapter(myAdapter);
       //设置单条记录点击事件
	    listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
	    	@Override
	    	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (isFastClick()) return;
	    		TextView textProvid = (TextView)view.findViewById(R.id.text_provid); 
	    		TextView textProvname = (TextView)view.findViewById(R.id.text_provname);
	    		// The id comes back from the row text that getView filled with the provid.
	    		Long provid=Long.parseLong(textProvid.getText().toString());	       		
	    		Intent intent = new Intent();
	    		intent.putExtra("provname", textProvname.getText().toString());
	    		intent.putExtra("provid", provid);
	    		// The caller gets code 106 with provname and provid when myReturn finishes the
	    		// activity.
	    		setResult(106, intent);
	    		myReturn();
	    	}
	    });
	    myFind();
    }
	
    @Override
	protected void myRightButtonClick() {
		// Returns an empty name and id 0 under code 106 in place of a chosen supplier.
		Intent intent = new Intent();
		intent.putExtra("provname", "");
		intent.putExtra("provid", 0);
		setResult(106, intent);
		myReturn();
	}
    
	@Override
	protected void myReturn() {
		finish();
	}

	@Override
	protected void myFind() {
		page=1;
		// A total of -1 makes onLoad's test showrecord < totalrecord false (0 < -1) until the
		// first reply sets the real total. Without it, a scroll before that reply could request
		// page 2 early.
		totalrecord=-1;
		showrecord = 0;
		datasetList.clear();
		// keys must be cleared too, or rows from the previous search would be skipped as
		// duplicates.
		keys.clear();
		myAdapter.notifyDataSetChanged();
		myLoaddata();		//读取分页明细数据
	}

	@Override
	protected void myLoaddata() {
		JSONObject pp = new JSONObject();
		try {
			pp.put("findbox", editFindbox.getText());
			pp.put("page", page);
			// Page size comes from the inherited pagesize field. Only suppliers with noused 0 are
			// requested.
			pp.put("pagesize", pagesize);
			pp.put("fieldlist", "a.provid,a.provname,a.address,a.tel,a.linkman,a.mobile,a.noused");
			pp.put("orderlist", "provname,provid");
			pp.put("noused", 0);
		} catch (JSONException e) {
			ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
			return;
		}
		// The signature uses a fixed string equal to the title set in onCreate, not the title
		// view.
		String data = "{\"sign\":"+HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(),"供应商帮助")+",\"data\":"+ pp +"}";
		String Url=userInfo.getApiurl()+"provide/list.do";
		Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 291) {
					String back = msg.obj.toString();
					try {
						JSONObject jsObjResult = new JSONObject(back);
						int code = jsObjResult.getInt("code");
						// Code 0: show the server message and step page back so the same page is
						// retried. Negative code: log in again. Positive code: the reply carries
						// data for myLoadView.
						if (code == 0) {
							ToastUtil.makeText(ProvHelpActivity.this, jsObjResult.getString("msg"), Toast.LENGTH_SHORT).show();
							if (page > 1) {
								page--;
							}
							CustomProgressDialog.dismissprogress();
						} else if (code <0) {
				        	setMsg(jsObjResult.getString("msg"));
							myRelogin(ProvHelpActivity.this);
						} else {
							myLoadView(jsObjResult.getString("data"));
							CustomProgressDialog.dismissprogress();
						}
					} catch (JSONException e) {
						if (page > 1) {
							page--;
						}
						CustomProgressDialog.dismissprogress();
						ToastUtil.makeText(ProvHelpActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}
			}
		};
		CustomProgressDialog.showprogress(this, "", false);
		new Thread(new AccessNetwork("POST",Url,data,mHandler)).start();
	}

	private void myLoadView(String string) {
		try {
			JSONObject jsObjData = new JSONObject(string);
			// The server total drives both the footer text and onLoad's stop test.
			totalrecord=jsObjData.getInt("total");
			JSONArray jsAryData = new JSONArray(jsObjData.getString("list"));
			Integer listnum = jsAryData.length();
			for (int i = 0; i < listnum; i++) {
				JSONObject js = jsAryData.getJSONObject(i);
				Long provid=js.getLong("provid");
				// A provid already in keys, for example one returned again on a later page, is
				// skipped.
				if (keys.indexOf(provid.toString())<0) {		//去掉重复的数据
					Provide provide = new Provide();
		    		provide.setProvid(provid);
		    		provide.setProvname(js.getString("provname"));
		    		// mobile, linkman and noused must all be present. getString and getInt throw
		    		// on a missing key, and the catch below keeps the rows added earlier from this
		    		// page.
		    		provide.setMobile(js.getString("mobile"));
		    		provide.setLinkman(js.getString("linkman"));
		    		provide.setNoused(js.getInt("noused"));
					datasetList.add(provide);
					showrecord = showrecord+1;
					keys.add(provid.toString());
				}
			}
			myAdapter.notifyDataSetChanged();
			// The count is reset to the number of distinct ids held in keys.
			showrecord = keys.size();
			// Example: 10 of 23 rows loaded gives a footer of 10 shown out of 23.
			textFooter.setText("已显示"+showrecord + "条记录(共"+totalrecord+"条)");
		} catch (Exception e) {
			myAdapter.notifyDataSetChanged();
			ToastUtil.makeText(this, "数据异常:"+e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onLoad() {		//滑动到底部加载时的操作
		//获取下一页数据
		if (showrecord<totalrecord) {
			// The next page is requested after one second. loadComplete runs as soon as the
			// request starts, before the reply arrives.
			new Handler().postDelayed(new Runnable()
			{
				public void run()
				{
					page=page+1;
					myLoaddata();
					listView.loadComplete();
				}
			}, 1000);
		} else {listView.loadComplete();}
	}

 
    /**
     * Binds id, name, mobile and linkman from datasetList to item_defiprov rows. Item ids are
     * simply positions.
     */
    public class MyAdapter extends BaseAdapter {
        class ViewHolder {
        	TextView textProvid;
        	TextView textProvname;
        	TextView textLinkman;
        	TextView textMobile;
        }

        private ViewHolder mHolder;
        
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
            // Only a new row inflates and caches its views; a recycled row reuses the holder
            // stored in its tag.
            if (convertView == null) {
            	convertView = getLayoutInflater().inflate(R.layout.item_defiprov, null);
            	mHolder = new ViewHolder();
            	mHolder.textProvid = (TextView)convertView.findViewById(R.id.text_provid);
            	mHolder.textProvname = (TextView)convertView.findViewById(R.id.text_provname);
            	mHolder.textLinkman = (TextView)convertView.findViewById(R.id.text_linkman);
            	mHolder.textMobile = (TextView)convertView.findViewById(R.id.text_mobile);
                convertView.setTag(mHolder);
            } else {
            	mHolder = (ViewHolder)convertView.getTag();
            }
            Provide provide = datasetList.get(position);
            mHolder.textProvid.setText(provide.getProvid().toString());
            mHolder.textProvname.setText(provide.getProvname());
            mHolder.textMobile.setText(provide.getMobile());
            mHolder.textLinkman.setText(provide.getLinkman());
            return convertView;
        }
    }
	/**
	 * 根据位置刷新相应行的信息
	 */
	public void updateSingleRow(ListView listView, int position){
		// Rebinds one row only if it is visible. Children are counted from the first visible row:
		// with rows 3 to 9 on screen, position 4 is child 1.
		int start = listView.getFirstVisiblePosition();  
        int end = listView.getLastVisiblePosition();  
        if (position >= start && position <= end) {  
        	View convertView = listView.getChildAt(position-start);
        	myAdapter.getView(position, convertView, listView);
        }  
    }
}
