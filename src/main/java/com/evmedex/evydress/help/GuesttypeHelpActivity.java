/*
 * Shows a paged, searchable list of Guesttype records from the server and hands the tapped one
 * back to the calling activity with result code 104. myFind resets the paging state and calls
 * myLoaddata. myLoaddata posts a signed JSON request on a background thread, and its Handler
 * passes the reply's data to myLoadView, which adds rows to datasetList and skips ids already in
 * keys. When the pull list asks for more, onLoad moves to the next page while fewer rows are shown
 * than the server total. The right button returns an empty selection.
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
import com.evmedex.evydress.model.Guesttype;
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

public class GuesttypeHelpActivity extends BaseProg1Activity implements PullListView.LoadListener {

	public TopRightMenu mTopRightMenu;
	
	public MyAdapter myAdapter = new MyAdapter();

	/**
	 * Backing list for MyAdapter. Only myFind clears it and myLoadView adds to it, so it holds
	 * every page loaded since the last search.
	 */
	public ArrayList<Guesttype> datasetList = new ArrayList<Guesttype>();

	public Integer noused = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comm_listview);

		myInit(true);
		buttonRight.setBackgroundResource(R.drawable.go_erase_32dp);
		textTitle.setText("会员类别帮助");

		listView = (PullListView) this.findViewById(R.id.listView);
		listView.setInteface(this);
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.account_line2)));
		listView.setDividerHeight(2);

		editFindbox.setHint("请输入类别名称查询");

		listView.setAdapter(myAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// When BaseActivity.isFastClick reports a rapid repeat tap, the tap is dropped, so
				// the result is not set and finish called twice.
				if(BaseActivity.isFastClick()){
					return;
				}
				
            	TextView textVtid;
            	TextView textVtname;
            	TextView textDiscount;
            	
            	textVtid = (TextView)view.findViewById(R.id.text_vtid);
        		textVtname = (TextView)view.findViewById(R.id.text_vtname);
        		textDiscount = (TextView)view.findViewById(R.id.text_discount);

        		// The id is read back from the row's text, which getView filled with
        		// obj.getVtid().toString(), so it parses to the same number.
        		Long vtid = Long.parseLong(textVtid.getText().toString());

                Intent intent = new Intent();
                intent.putExtra("vtname", textVtname.getText().toString());
                // The discount goes back as the text shown in the row, already formatted to two
                // decimals, not as a float.
                intent.putExtra("discount", textDiscount.getText().toString());
                intent.putExtra("vtid", vtid);
                setResult(104,intent);   //返回调用Activity
				myReturn();
            }
		});
		
		myFind();
	}
	
	@Override
	protected void myRightButtonClick(){
		
		Intent intent = new Intent();
        intent.putExtra("vtname", "");
        intent.putExtra("vtid",0);
        // Clearing sends an empty name and a zero discount formatted to two decimals like the
        // rows, so the caller receives the same text shape.
        intent.putExtra("discount", ToolUtil.formatNumber(0f, 2));
        setResult(104,intent);   //返回调用Activity
		myReturn();
	}

	@Override
	protected void myReturn(){
		finish();
	}

	@Override
	protected void myFind(){
		
		// totalrecord stays -1 until a reply sets it. keys is cleared too, so the duplicate check
		// in myLoadView starts fresh for the new search.
		page = 1;
		totalrecord = -1;
		showrecord = 0;
		
		datasetList.clear();
        myAdapter.notifyDataSetChanged();
        
		keys.clear();
		
		myLoaddata();
	}
	
	@Override
	protected void myLoaddata() {

		JSONObject data = new JSONObject();
		try {
			data.put("findbox", editFindbox.getText());
			data.put("page", page);
			data.put("pagesize", pagesize);
			data.put("fieldlist", "a.vtid,a.vtname,a.discount,a.noused");
			data.put("orderlist", "vtname,vtid");
			data.put("noused", 0 );
		} catch (JSONException e) {
			ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
			return;
		}

		// The data object's toString gives its JSON text, which is placed as the data field next
		// to the signature.
		String msg = "{\"sign\":" + HttpUtil.getSign(userInfo.getAccid(),userInfo.getUserid(), userInfo.getAccesskey(),"会员类别帮助") + ","
				+ "\"data\":" + data + "}";
		String url = userInfo.getApiurl() + "guesttype/list.do";

		// The Handler is created on the thread that calls myLoaddata, so the reply is parsed and
		// the views are changed on that thread, not on the network thread.
		Handler myHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				if (msg.what == 0x123) {

					String result = msg.obj.toString();
					JSONObject json = null;
					try {
						json = new JSONObject(result);
						int code = json.getInt("code");
						if (code == 0) {
							ToastUtil
									.makeText(GuesttypeHelpActivity.this,
											json.getString("msg"),
											Toast.LENGTH_SHORT).show();
							// Rolling page back means the next onLoad requests the same page
							// again. For example, a failed page 3 sets page to 2, and onLoad
							// raises it back to 3.
							if (page > 1) {
								page--;
							}
							CustomProgressDialog.dismissprogress();
						} else if (code < 0) {
							setMsg(json.getString("msg"));
							myRelogin(GuesttypeHelpActivity.this);
						} else {
							myLoadView(json.getString("data"));
							CustomProgressDialog.dismissprogress();
						}
					} catch (JSONException e) {
						// A reply that is not valid JSON is treated like a server failure, with
						// the same page rollback.
						if (page > 1) {
							page--;
						}
						CustomProgressDialog.dismissprogress();
						ToastUtil.makeText(GuesttypeHelpActivity.this,
								"网络连接异常，请检查！",
								Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}
			}

		};

		CustomProgressDialog.showprogress(GuesttypeHelpActivity.this, "", false);
		// AccessNetwork runs the POST on a new thread and sends the reply to myHandler.
		new Thread(new AccessNetwork("POST", url, msg, myHandler)).start();
	}

	private void myLoadView(final String data) {
		try {
			JSONObject json = new JSONObject(data);
			totalrecord = json.getInt("total");
			JSONArray jsonArray = new JSONArray(json.getString("list"));
			int length = jsonArray.length();

			for (int i = 0; i < length; i++) {
				json = jsonArray.getJSONObject(i);

				Long vtid = json.getLong("vtid");
				// keys holds vtid strings for every row shown. If a row appears on two pages
				// because server data shifted, it is shown only once.
				if (keys.indexOf(vtid.toString()) < 0) {

					Guesttype obj = new Guesttype();

					obj.setVtid(vtid);
					obj.setVtname(json.getString("vtname"));
					// If any row fails to parse, the loop stops. Rows added before it stay in
					// datasetList, and the list and footer are refreshed in the catch below.
					obj.setDiscount(Float.parseFloat(json.getString("discount")));
					datasetList.add(obj);
					showrecord++;
					keys.add(vtid.toString());
				}
			}

			myAdapter.notifyDataSetChanged();

			// This overwrites the count kept in the loop, so showrecord always equals the number
			// of distinct ids shown.
			showrecord = keys.size();
			textFooter.setText("已显示" + showrecord + "条记录" + "(共" + totalrecord
					+ "条)");
		} catch (Exception e) {
			myAdapter.notifyDataSetChanged();
			showrecord = keys.size();
			textFooter.setText("已显示" + showrecord + "条记录" + "(共" + totalrecord
					+ "条)");
			ToastUtil.makeText(GuesttypeHelpActivity.this,
					"数据异常:" + e.getMessage(),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
    public void onLoad() {
        // With 45 records and pagesize 20, pages 1 and 2 show 40 rows, so page 3 loads. After that
        // 45 >= 45 stops loading. Before any reply, 0 >= -1 also stops loading.
        if(showrecord >= totalrecord) {
            listView.loadComplete();
            return;
        }
        // After a one-second delay the next page is requested. loadComplete runs as soon as the
        // request starts, not when its reply arrives.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                page++;
                myLoaddata();
                listView.loadComplete();
            }
        }, 1000);
    }
	
	public void updateSingleRow(ListView listView, int position) {
		
	       // 第一个可见的位置  
	       int firstVisiblePosition = listView.getFirstVisiblePosition();  
	       // 最后一个可见的位置  
	       int lastVisiblePosition = listView.getLastVisiblePosition();  
	   
	       // 在看见范围内才更新，不可见的滑动后自动会调用getView方法更新  
	       if (position >= firstVisiblePosition && position <= lastVisiblePosition) {  
	           // 获取指定位置view对象  
	           View view = listView.getChildAt(position - firstVisiblePosition);  
	           // The visible view is passed as convertView, so getView rebinds it in place through
	           // its tagged holder instead of inflating a new one.
	           myAdapter.getView(position, view, listView);  
	       }  
	   }

	public class MyAdapter extends BaseAdapter {

		class ViewHolder {

			TextView textVtid;
			TextView textVtname;
			TextView textDiscount;
		}

		/**
		 * A single holder field is shared across calls and overwritten on each getView. It only
		 * ever refers to the row being bound right now.
		 */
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
			// Row ids are list positions, not vtid values. The click listener reads vtid from the
			// row's text instead.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_defiviptype, null);
				mHolder = new ViewHolder();

				mHolder.textVtid = (TextView) convertView
						.findViewById(R.id.text_vtid);
				mHolder.textVtname = (TextView) convertView
						.findViewById(R.id.text_vtname);
				mHolder.textDiscount = (TextView) convertView
						.findViewById(R.id.text_discount);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}

			Guesttype obj = datasetList.get(position);

			// The click listener parses this text back into a Long, so it must stay a plain
			// number.
			mHolder.textVtid.setText(obj.getVtid().toString());
			mHolder.textVtname.setText(obj.getVtname());
			mHolder.textDiscount.setText(ToolUtil.formatNumber(obj.getDiscount(), 2));

			return convertView;
		}

	}

}
