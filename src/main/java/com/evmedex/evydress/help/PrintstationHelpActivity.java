/*
 * Lets the user pick a print station from a server list and returns it to the calling screen as
 * result code 118. onCreate wires the pull-to-load list and calls myFind, which resets paging and
 * calls myLoaddata. myLoaddata posts a signed request on a background thread, and a Handler on the
 * UI thread passes the reply to myLoadView, which appends unseen rows to datasetList and refreshes
 * MyAdapter. onLoad asks for the next page while fewer rows are shown than the server total. The
 * inherited keys list holds the prtid strings already shown.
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
import com.evmedex.evydress.R;
import com.evmedex.evydress.model.Printstation;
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

public class PrintstationHelpActivity extends BaseActivity implements PullListView.LoadListener{

	public int viewIndex;
    public PullListView listView;
    public MyAdapter myAdapter = new MyAdapter();
    public TopRightMenu mTopRightMenu;
    public ArrayList<Printstation> datasetList = new ArrayList<Printstation>();
	public Integer noused = 0;
	public Integer page=1;
	public Integer pagesize=10;
	/**
	 * Null until myFind sets it to 0; after each page it equals keys.size().
	 */
	public Integer showrecord;	//当前显示记录数
	/**
	 * Stays null until the first successful reply, so onLoad checks it for null before comparing.
	 */
	public Integer totalrecord;	//本次查询的总记录行

	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_printstationhelp);

	    myInit(true);
		buttonRight.setBackgroundResource(R.drawable.go_erase_32dp);
	    // The title text is also signed in myLoaddata, so it must be set before myFind runs.
	    textTitle.setText("选择打印端口");

	    listView = (PullListView) findViewById(R.id.listView);
        listView.setInteface(this);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.account_line2)));
        listView.setDividerHeight(2);
	    listView.setAdapter(myAdapter);
       //设置单条记录点击事件
  	 	listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
  	 		@Override
  	 		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				if (isFastClick()) return;
   				TextView textPrtid = (TextView)view.findViewById(R.id.text_prtid);
   	       		TextView textPrtname = (TextView)view.findViewById(R.id.text_prtname);
   	       		// getView writes the prtid into this text view as a decimal string, so parsing it
   	       		// back yields the stored id.
   	       		Long prtid=Long.parseLong(textPrtid.getText().toString());	       		
   	       		Intent intent = new Intent();
				intent.putExtra("prtname", textPrtname.getText().toString());
				intent.putExtra("prtid", prtid);
				// The caller receives code 118 with both extras once myReturn finishes the
				// activity.
				setResult(118, intent);
				myReturn();
   	   	    }
  	  	    });
  	    myFind();
	}
	
    @Override
	protected void myRightButtonClick() {
		// Returns an empty name and id 0 under the same code 118 instead of a chosen row.
		Intent intent = new Intent();
		intent.putExtra("prtname", "");
		intent.putExtra("prtid", 0);
		setResult(118, intent);
		myReturn();
	}
    
	@Override
	protected void myReturn() {
		finish();
	}

    /***
     * 查询输入条件的调度过程
	 */
	protected void myFind() {
		// Clearing keys along with datasetList lets earlier rows load again instead of being
		// skipped as duplicates. Notifying the adapter empties the screen before the reply
		// arrives.
		page=1;
		showrecord = 0;
		datasetList.clear();
		keys.clear();
		myAdapter.notifyDataSetChanged();
		myLoaddata();	//读取分页明细数据
	}
	/**
	 * 从远程取分页明细数据
	 */
	protected void myLoaddata() {
		JSONObject pp = new JSONObject();
		try {
			pp.put("page", page);
			// Asks for up to 100 rows per page, and only stations with noused 0.
			pp.put("pagesize", 100);
			pp.put("fieldlist", "a.prtid,a.prtname,a.noused");
			pp.put("orderlist", "prtname,prtid");
			pp.put("noused", 0);
		} catch (JSONException e) {
			ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
			return;
		}
		String data = "{\"sign\":"+HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(),textTitle.getText().toString())+",\"data\":"+ pp +"}";
		String Url=userInfo.getApiurl()+"printstation/list.do";
		Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Only messages whose what is 291 are processed.
				if (msg.what == 291) {
					String back = msg.obj.toString();
					try {
						JSONObject jsObjResult = new JSONObject(back);
						int code = jsObjResult.getInt("code");
						// Code 0 is a server-side failure: its message is shown, and page steps
						// back so the next onLoad requests the same page. A negative code triggers
						// a new login, and a positive code carries the data.
						if (code == 0) {
							ToastUtil.makeText(PrintstationHelpActivity.this, jsObjResult.getString("msg"), Toast.LENGTH_SHORT).show();
							if (page > 1) {
								page--;
							}
							CustomProgressDialog.dismissprogress();
						} else if (code <0)
						{
				        	setMsg(jsObjResult.getString("msg"));
							myRelogin(PrintstationHelpActivity.this);
						} else {
							myLoadView(jsObjResult.getString("data"));
							CustomProgressDialog.dismissprogress();
						}
					} catch (JSONException e) {
						if (page > 1) {
							page--;
						}
						CustomProgressDialog.dismissprogress();
						ToastUtil.makeText(PrintstationHelpActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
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
			// Example: total 150 with 100 new rows leaves showrecord 100 < 150, so onLoad fetches
			// page 2.
			totalrecord=jsObjData.getInt("total");
			JSONArray jsAryData = new JSONArray(jsObjData.getString("list"));
			Integer listnum = jsAryData.length();
			for (int i = 0; i < listnum; i++) {
				JSONObject js = jsAryData.getJSONObject(i);
				Long prtid=js.getLong("prtid");
				// Rows whose prtid already appeared on an earlier page are skipped.
				if (keys.indexOf(prtid.toString())<0) {		//去掉重复的数据
					Printstation printstation = new Printstation();
					printstation.setPrtid(prtid);
					printstation.setPrtname(js.getString("prtname"));
					datasetList.add(printstation);
					showrecord = showrecord+1;
					keys.add(prtid.toString());
				}
			}
			myAdapter.notifyDataSetChanged();
			showrecord = keys.size();
		} catch (Exception e) {
			// Rows added before a parse failure stay in the list and are still shown.
			myAdapter.notifyDataSetChanged();
			ToastUtil.makeText(this, "数据异常:"+e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onLoad() {		//滑动到底部加载时的操作
		//获取下一页数据
		if (totalrecord != null && showrecord<totalrecord)
		{
			// The next page is requested after one second. loadComplete runs as soon as the
			// request starts, not when its reply arrives.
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

    public class MyAdapter extends BaseAdapter {
        private ViewHolder mHolder;
        class ViewHolder {
     		TextView textPrtid;
     		TextView textPrtname;
          }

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
            // Only a new row inflates and caches its views; a recycled row reuses the holder in
            // its tag.
            if (convertView == null) {
            	convertView = getLayoutInflater().inflate(R.layout.item_printstationhelp, null);
                mHolder = new ViewHolder();
                mHolder.textPrtid = (TextView)convertView.findViewById(R.id.text_prtid);
                mHolder.textPrtname = (TextView)convertView.findViewById(R.id.text_prtname);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }
            Printstation printstation = datasetList.get(position);
            mHolder.textPrtid.setText(printstation.getPrtid().toString());
            mHolder.textPrtname.setText(printstation.getPrtname());
            return convertView;
        }
    }

 
	/**
	 * 根据位置刷新相应行的信息
	 */
	public void updateSingleRow(ListView listView, int position){
		// Rebinds a row only when it is on screen. Children are indexed from the first visible
		// row, so with rows 5 to 12 visible, position 7 is child 2.
		int start = listView.getFirstVisiblePosition();  
        int end = listView.getLastVisiblePosition();  
        if (position >= start && position <= end) {  
        	View convertView = listView.getChildAt(position-start);
        	myAdapter.getView(position, convertView, listView);
        }  
    }
	
}
