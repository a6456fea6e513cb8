/*
 * Shows a paged, searchable list of settlement methods fetched from the server and hands the
 * tapped one back to the calling screen. myFind resets paging and the list, optionally seeds the
 * discount row, then calls myLoaddata. myLoaddata posts the query on a background thread, and its
 * Handler passes good replies to myLoadView, which appends only rows whose payid is not yet in
 * keys. onLoad asks for the next page while showrecord is below totalrecord. A row tap or the
 * right-hand button sets result code 114 with payname and payid extras and then finishes.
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
import com.evmedex.evydress.model.Payway;
import com.evmedex.pullview.PullListView;
import com.evmedex.tools.AccessNetwork;
import com.evmedex.tools.CustomProgressDialog;
import com.evmedex.tools.HttpUtil;
import com.evmedex.tools.ToastUtil;
import com.evmedex.tools.ToolUtil;
import com.evmedex.toprightmenu.TopRightMenu;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayHelpActivity extends BaseProg1Activity implements PullListView.LoadListener {
	/**
	 * Reads datasetList directly, so list changes appear only after notifyDataSetChanged is
	 * called.
	 */
	public MyAdapter myAdapter = new MyAdapter();
	public ArrayList<Payway> datasetList = new ArrayList<Payway>();
	public Integer noused = 0;
	public TopRightMenu mTopRightMenu;

	/**
	 * Flag string whose characters are read with ToolUtil.subString; one decides the discount row
	 * and another decides showpayv. The default is used when the caller passes no kzcs extra.
	 */
	private String kzcs = "00000";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.activity_comm_listview);
		myInit(true);
				
		Bundle bundle = getIntent().getExtras();
		// The containsKey check keeps the default when the extras exist but carry no kzcs.
		if (bundle != null && bundle.containsKey("kzcs")) {
			kzcs = bundle.getString("kzcs", "00000");
		}	
		buttonRight.setBackgroundResource(R.drawable.go_erase_32dp);
		textTitle.setText("结算方式帮助");
						
		listView = (PullListView) findViewById(R.id.listView);
        listView.setInteface(this);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.account_line2)));
        listView.setDividerHeight(2);
        
        editFindbox.setHint("请输入结算方式名称查询");
        listView.setAdapter(myAdapter);
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// Taps that BaseActivity.isFastClick reports as too quick are ignored.
            	if (BaseActivity.isFastClick()) {
	                return;
	            }
            	TextView textPayid = (TextView) view.findViewById(R.id.text_payid);
            	TextView textPayname = (TextView) view.findViewById(R.id.text_payname);
            	// The id is parsed back from the row's text, which getView fills from
            	// payid.toString(), so it is always numeric; the discount row gives -1.
            	Long payid = Long.parseLong(textPayid.getText().toString());
    			Intent intent = new Intent();
    			intent.putExtra("payname", textPayname.getText().toString());
    			intent.putExtra("payid", payid);
    			// The caller tells choices apart by payid: -1 for the discount row, -2 from the
    			// right button, server ids otherwise.
    			setResult(114, intent);
    			myReturn();
            }
        }); 
        
        myFind();
	}
	
	@Override
    protected void myRightButtonClick() {
		Intent intent = new Intent();
		intent.putExtra("payname","");
		// Returns an empty name with payid -2 under the same result code, so the caller can tell
		// this apart from a picked row.
		intent.putExtra("payid",-2);
		setResult(114, intent);
		myReturn();
    }
	
	@Override
    protected void myReturn() {
        finish();
	}
	
	@Override
    protected void myFind() {        
        page = 1;     
        // With totalrecord at -1, showrecord 0 >= -1 holds, so onLoad will not ask for page 2
        // before the first reply sets the real total.
        totalrecord = -1;
        showrecord = 0;
    	datasetList.clear();
    	// keys is cleared together with datasetList so duplicate checks start fresh for the new
    	// search.
    	keys.clear();
    	if (ToolUtil.subString(kzcs,3,1).equals("1")){
    		// The discount row is added before any server data, so it stays at the top. It counts
    		// in showrecord only until the first page is loaded.
    		Payway payway = new Payway();
    		payway.setPayid(-1L);
    		payway.setPayname("<折让>");
    		datasetList.add(payway);
    		showrecord = showrecord + 1;
    		keys.add("-1");
    	}
    	// Refreshes before the request so the cleared list, or only the discount row, shows while
    	// loading.
    	myAdapter.notifyDataSetChanged();
    	myLoaddata();    
    }
	
	@Override
    protected void myLoaddata() {
		JSONObject params = new JSONObject();
		try {
			params.put("findbox", editFindbox.getText());  //查询字符串 
			params.put("page", page);
			params.put("pagesize", pagesize);
			params.put("fieldlist", "a.payid,a.payname,a.noused");
			params.put("orderlist", "payid");
			// A second kzcs flag picks showpayv 1 or 0 for the server query.
			if (ToolUtil.subString(kzcs,2,1).equals("1")) {
				params.put("showpayv", 1);
			} else {
				params.put("showpayv", 0);
			}
			params.put("noused", 0);
		} catch (JSONException e) {
			ToastUtil.makeText(PayHelpActivity.this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
			return;
		}
		
    	// The signature is computed by HttpUtil.getSign from the user's account id, user id,
    	// access key and the title text; the data object is appended as JSON.
    	String msg = "{\"sign\":" + HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), textTitle.getText().toString()) + ",\"data\":" + String.valueOf(params) + "}";
    	String url = userInfo.getApiurl() + "payway/list.do"; 
    	// A Handler created here binds to the UI thread's looper, so handleMessage can touch views
    	// and the list.
    	Handler myHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what==291){ 
                	String jstring = msg.obj.toString();
                	JSONObject jsonObject;
        			try {
        				jsonObject = new JSONObject(jstring);
        				int code = jsonObject.getInt("code");
        				// Code 0 is a refusal with a message; negative codes trigger a relogin;
        				// any other code carries data.
        				if (code == 0) {
	    					ToastUtil.makeText(PayHelpActivity.this, jsonObject.getString("msg"),Toast.LENGTH_SHORT).show();
	    					// Undoes the page++ made by onLoad so the same page is asked for
	    					// again; the guard keeps page at least 1.
	    					if (page > 1) {
	    						page--;
	    					}
	    					CustomProgressDialog.dismissprogress(); 
        				} else if (code < 0){
        					setMsg(jsonObject.getString("msg")); 
        					myRelogin(PayHelpActivity.this);        					
	    				}else{
	    					myLoadView(jsonObject.getString("data"));
	    					CustomProgressDialog.dismissprogress(); 
	    				}
        			} catch (JSONException e) {
        				// The same page rollback as for code 0, applied when the reply is not
        				// valid JSON.
        				if (page > 1) {
        					page--;
        				}
        				CustomProgressDialog.dismissprogress(); 
        				ToastUtil.makeText(PayHelpActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
        				e.printStackTrace();
        			}	
        		}
            }
        };
        CustomProgressDialog.showprogress(this,"",false);
        // The request runs on its own thread so the UI thread is not blocked while waiting.
        Thread m_Thread = new Thread(new AccessNetwork("POST", url,msg, myHandler));
        m_Thread.start();
    }
	
	private void myLoadView(String ms) {
        try { 
        	JSONObject DataJson = new JSONObject(ms);
        	// The reply data must hold total and a list array; a missing field throws and falls to
        	// the catch below.
        	totalrecord = DataJson.getInt("total");
        	JSONArray personsArray = new JSONArray(DataJson.getString("list"));                    
            int length = personsArray.length();
            for(int i=0;i<length;i++){              
            	JSONObject jb = personsArray.getJSONObject(i);
            	Long payid = jb.getLong("payid");
            	// Duplicate check by payid text: a row sent on two pages is shown once. When the
            	// discount row is on, "-1" is already in keys, so a server row with payid -1 is
            	// skipped.
            	if (keys.indexOf(payid.toString()) < 0) {
            		Payway payway = new Payway();
            		payway.setPayid(payid);
            		payway.setPayname(jb.getString("payname"));
            		datasetList.add(payway);
            		showrecord = showrecord + 1;
                	keys.add(payid.toString());
            	}
            }
            myAdapter.notifyDataSetChanged();   
            // Recounted from keys, less the discount row, so it matches the server rows added so far.
            // Example footer: "已显示20条记录(共57条)".
            showrecord = keys.size();
            if (ToolUtil.subString(kzcs,3,1).equals("1")) {
            	showrecord = showrecord - 1;
            }
            textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");
        }catch(Exception e){ 
            // On a parse error the rows added before the failure stay, and the footer is still
            // refreshed from keys.
            myAdapter.notifyDataSetChanged();
            showrecord = keys.size();
            if (ToolUtil.subString(kzcs,3,1).equals("1")) {
            	showrecord = showrecord - 1;
            }
            textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");
        	ToastUtil.makeText(PayHelpActivity.this, "数据异常:" + e.getMessage(), Toast.LENGTH_SHORT).show(); 
        }
    }
	
	@Override
    public void onLoad() {
		// Example: with 20 shown of 57, a pull loads page 2; at 57 of 57 it only ends the pull.
		if (showrecord >= totalrecord) {
        	listView.loadComplete();
        } else {
            final Handler handler = new Handler();
            Runnable r = new Runnable() {
                @Override
                public void run() {
                	// page is raised before the request; the Handler lowers it again if the server
                	// refuses or the reply is not valid JSON.
                	page++;
                    myLoaddata();
                    //通知listview加载完毕  
                    listView.loadComplete();
                }
            };
            // The next page is requested one second after the pull.
            handler.postDelayed(r, 1000);
        }	
	}

	/**
	 * Binds datasetList to item_defipay rows; getItemId returns the position, not payid.
	 */
	public class MyAdapter extends BaseAdapter{ 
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
		public View getView(final int position, View convertView, ViewGroup parent) { 
			// Reuses the recycled row and its ViewHolder tag, so findViewById runs only when a row
			// is first inflated.
			if(convertView == null){	
				convertView = getLayoutInflater().inflate(R.layout.item_defipay, null);
				mHolder = new ViewHolder();
				mHolder.textPayid = (TextView) convertView.findViewById(R.id.text_payid);
				mHolder.textPayname = (TextView) convertView.findViewById(R.id.text_payname);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
		    }
			Payway payway = datasetList.get(position);
			// payid is written as text because the row-click handler parses it back from this
			// view.
			mHolder.textPayid.setText(payway.getPayid().toString());
			mHolder.textPayname.setText(payway.getPayname());
            return convertView;
		}
		
		class ViewHolder{
			TextView textPayid;
			TextView textPayname;
		}
	}
	
	/** 
	 * 更新单行的数据 
	 * @param mListView listview 
	 * @param position 需要刷新的item的索引
	 */  
	public void updateSingleRow(ListView mListView, int position) {  
	    // Rebinds one row in place through the adapter. The child index is relative to the first
	    // visible row, so positions outside the visible range are skipped.
	    int firstVisiblePosition = mListView.getFirstVisiblePosition();  
	    int lastVisiblePosition = mListView.getLastVisiblePosition();  
	    if (position >= firstVisiblePosition&&position <= lastVisiblePosition) {  
	    	View view = mListView.getChildAt(position - firstVisiblePosition);  
	        myAdapter.getView(position, view, mListView);  
	    }  
	}
}
