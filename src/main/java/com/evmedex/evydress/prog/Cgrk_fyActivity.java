/*
 * Loads the expense rows of the note currently open in Cgrk_noteActivity.instance from the server,
 * shows them in a pull list with editable amounts and a running total, and posts the nonzero
 * amounts back when the right button is clicked. onCreate decides whether editing is allowed, then
 * myFind clears datasetList and myLoaddata sends a signed request on a background thread. That
 * request's Handler passes the returned data to myLoadView, which fills datasetList and the total.
 * Amount edits are written back to the row through the field's tag, and the total is recomputed by
 * mySumcurr. After a successful save, the new total is pushed into Cgrk_noteActivity.instance and
 * into the selected row of CgrkActivity.instance, so both must exist before this screen starts.
 */
package com.evmedex.evydress.prog;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evmedex.evydress.BaseActivity;
import com.evmedex.evydress.R;
import com.evmedex.evydress.model.Wareincost;
import com.evmedex.pullview.PullListView;
import com.evmedex.tools.AccessNetwork;
import com.evmedex.tools.CustomProgressDialog;
import com.evmedex.tools.HttpUtil;
import com.evmedex.tools.ToastUtil;
import com.evmedex.tools.ToolUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Cgrk_fyActivity extends BaseActivity implements PullListView.LoadListener {
	public PullListView  listView;	
    private TextView textSumcurr; 
    /**
     * True only when the note's state tag is 0 and noteIsown is set; it decides the all=1 load
     * flag, the save button image and whether amount fields accept input.
     */
    private Boolean  modifyEnabled;
    /**
     * totalcost is rebuilt by each save and read again by the save Handler; curr0 holds the amount
     * a field showed when it gained focus.
     */
    private Double totalcost,curr0;
    public int viewIndex;  // 单据listView 当前选中的单据行号
    public MyAdapter myAdapter= new  MyAdapter(); 
	public ArrayList<Wareincost> datasetList = new ArrayList<Wareincost>(); // 定义数据源类型
	@Override
	protected void  onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cgrk_fy);
		// Read once here, so a later change to the note's state has no effect until this screen is
		// opened again.
		modifyEnabled=(Cgrk_noteActivity.instance.noteStatetag == 0) && Cgrk_noteActivity.instance.noteIsown ;
        myInit(modifyEnabled);
        textTitle.setText("采购费用");
        if (modifyEnabled) {  // 制单可写
        	buttonRight.setBackgroundResource(R.drawable.go_save_32dp);  // 右侧按钮
			}
		textSumcurr = (TextView) findViewById(R.id.text_sumcurr); // 费用合计
		listView = (PullListView) findViewById(R.id.listView); // listView
		// Registers this activity so the list calls onLoad on a pull gesture.
		listView.setInteface(this);
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.account_line2)));//设置分割线
        listView.setDividerHeight(2);//设置分割线的高度
		listView.setAdapter(myAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				viewIndex= position;
			}
		});
		myFind();
	}
	
	private void myFind() { // 查找并加载数据列表
		// myLoadView only appends, so clearing first keeps a repeated load from duplicating rows.
		datasetList.clear();
		myLoaddata(); // 调用加载数据方法
	}	

    private void myLoaddata() { // 装载指定单据的费用数据
		// 构建获取费用列表的上传数据
		JSONObject jsonData = new JSONObject();
		String url;
		try {
			jsonData.put("noteno", Cgrk_noteActivity.instance.getNoteno());
			jsonData.put("fieldlist", "*");
			if(modifyEnabled) {jsonData.put("all", 1);}  // 制单可写时传 all=1
		} catch (JSONException e) {
			ToastUtil.makeText(CgrkActivity.instance, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
			return;
		} 

		url = userInfo.getApiurl() + "wareincost/list.do"; // 拼接完整的api网址
		String mysign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(),
				CgrkActivity.instance.progtitle); // 构建访问服务器验证信息，访问服务器参数
		// mysign is inserted without added quotes, so the server receives getSign's text verbatim
		// as the sign value.
		String params = "{\"sign\":" + mysign + ",\"data\":" + jsonData + "}"; // mysign,与数据data用大括弧包含并加上所必须的引号
		// 定义获取费用数据的handler，用来处理从服务器返回的数据
		Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only messages with what 291 are handled, and only those branches dismiss the
			// progress dialog.
			if (msg.what == 291) {
				String resultStr = (msg.obj).toString();
				JSONObject recbuf;
				try {
					recbuf = new JSONObject(resultStr);  // 处理从服务器返回的数据集字符串
					int code = recbuf.getInt("code");
					// Code 0 shows the server message, a negative code starts a re-login without
					// dismissing the dialog here, and a positive code loads the data.
					if (code == 0) { // 服务器返回失败，提示信息
			    		ToastUtil.makeText(Cgrk_fyActivity.this, recbuf.getString("msg"), Toast.LENGTH_SHORT).show();
			    		CustomProgressDialog.dismissprogress();
					} else if(code < 0) {
						setMsg(recbuf.getString("msg")); // 记录错误信息
						myRelogin(Cgrk_fyActivity.this);  // /sessionid 过期等状况，重新登录
					} else { // 成功且有返回数据
						myLoadView(recbuf.getString("data")); // 显示数据到操作界面
						CustomProgressDialog.dismissprogress();
					}
				} catch (JSONException e) {
		    		CustomProgressDialog.dismissprogress();
		    		ToastUtil.makeText(Cgrk_fyActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}	
			}
		}
	};
	CustomProgressDialog.showprogress(this, "", false);
	// The Handler was created on the UI thread, so the reply from AccessNetwork's thread is
	// handled back on that thread.
	new Thread(new AccessNetwork("POST", url, params, handler)).start();
    } 	
	private void myLoadView(String dataJson) {
		System.out.println(">>>>>>   myLoadView  begin ....");
	  	try {  // 从数据集字符串读取数据
	  	    JSONObject recbuf = new JSONObject(dataJson);
	  		// Reading "list" as a string and re-parsing it accepts either a JSON array or a string
	  		// holding one.
	  		JSONArray listData = new JSONArray(recbuf.getString("list")); // 费用数据集列表
			// An empty list shows a toast and leaves both the total text and the adapter
			// untouched.
			if(listData.length() <= 0) {
				ToastUtil.makeText(this, "本单据没有任何费用项目！", Toast.LENGTH_SHORT).show();
				return;
			} else {
				Double sumcurr= 0.0;
				Long cgid;
				int listlen= listData.length();
				for (int i = 0; i < listlen; i++) { // 把每条记录存入datasetList数组
					JSONObject convert = listData.getJSONObject(i);
					Wareincost item= new Wareincost();
					cgid= convert.getLong("cgid");
					item.setCgid(cgid);   // 费用编码
					item.setCgname(convert.getString("cgname")); // 费用名 
					// The amount arrives as text, so "12.5" becomes 12.5 and is added to sumcurr;
					// a non-numeric value throws, keeping rows already added but skipping the
					// total.
					Double curr = Double.parseDouble(convert.getString("curr"));
					item.setCurr(curr);
					sumcurr += curr;
					datasetList.add(item);
				}
				textSumcurr.setText(ToolUtil.formatNumber(sumcurr, 2));
				myAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
	  		// Refreshes the list so any rows added before the failure still appear.
	  		myAdapter.notifyDataSetChanged();
	  		ToastUtil.makeText(this, "数据异常:"+e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	  }	
	public class MyAdapter extends 	BaseAdapter {
		@Override
		public Object getItem(int position) {
			return datasetList.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public int getCount() {
			return datasetList.size();
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated only when no recycled view is offered, and every field is then set
			// again for the current item.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.item_cgrk_fy, null);
			}
			Wareincost item = datasetList.get(position); 
			TextView textCgname = (TextView) convertView.findViewById(R.id.text_cgname);
			EditText editCurr =  (EditText) convertView.findViewById(R.id.edit_curr);
			TextView textCgid = (TextView) convertView.findViewById(R.id.text_cgid);
			textCgname.setText(item.getCgname());
			// A zero amount is shown as an empty field rather than 0.00.
			if (item.getCurr() != 0) {
				editCurr.setText(ToolUtil.formatNumber(item.getCurr(), 2));
			} else {
				editCurr.setText("");
			}
			// The tag carries the row position, which the listeners use to find the matching
			// Wareincost in datasetList.
			editCurr.setTag(position);
			// Read-only notes disable the field; editable notes attach the focus listener that
			// writes edits back.
			if (!modifyEnabled) {
				editCurr.setEnabled(false);
			} else {
				editCurr.setOnFocusChangeListener(onMyFocusChangeListener);
			}
			return convertView;
		}
	}	
	View.OnFocusChangeListener onMyFocusChangeListener = new View.OnFocusChangeListener() {  // 费用输入框焦点变化监听
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			Integer rowpos;	
			// On gaining focus, the current text is remembered in curr0, with an empty field
			// counting as 0.0.
			if (hasFocus) {
				EditText editCurr = (EditText) v
						.findViewById(R.id.edit_curr);
				if (editCurr.getText().toString().equals("")) {
					curr0=0.0;
				} else {
					curr0 = Double.parseDouble(editCurr.getText()
							.toString());
				}
			} else {
				EditText editCurr = (EditText) v
						.findViewById(R.id.edit_curr);
				Double noteamt = 0.0;
				// On losing focus, the text is parsed and passed through formatDouble with 2
				// places; empty or non-numeric input becomes 0.
				if (!editCurr.getText().toString().equals("")) {
					try {
						noteamt =ToolUtil.formatDouble(Double
								.parseDouble(editCurr.getText()
										.toString()),2);
					} catch (NumberFormatException e) {
						noteamt = 0.0;
					}
				}
				// A zero result is redisplayed as blank, any other value in two-decimal form.
				if (noteamt == 0) {
					editCurr.setText("");
				} else {
					editCurr.setText(ToolUtil.formatNumber(noteamt, 2));
				}
				if (noteamt != curr0) {  // 变化了需要修改
					// The row is found through the tag, updated, and the footer total is
					// recomputed from every row.
					rowpos= (Integer) editCurr.getTag();
					datasetList.get(rowpos).setCurr(noteamt);
					textSumcurr.setText(ToolUtil.formatNumber(mySumcurr(), 2));
				}
			}
		}
	};	
	View.OnKeyListener onKey = new View.OnKeyListener() {  // 回车确认费用输入
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Enter is consumed on both key down and key up, but the value is committed only on
			// key up.
			if (keyCode == KeyEvent.KEYCODE_ENTER) {
				if (event.getAction() == KeyEvent.ACTION_UP) {
					EditText editCurr = (EditText) v
							.findViewById(R.id.edit_curr);
					Double noteamt = ToolUtil.formatDouble(Double
							.parseDouble(editCurr.getText()
									.toString()),2);
					editCurr.setText(ToolUtil.formatNumber(noteamt, 2));
					Integer rowpos = (Integer) editCurr.getTag();
					datasetList.get(rowpos).setCurr(noteamt);
					textSumcurr.setText(ToolUtil.formatNumber(mySumcurr(), 2));
				}
				return true;
			}
			return false;
		}
	};
	/**
	 * Adds up the amounts of all rows; an empty list gives 0.0.
	 */
	private Double mySumcurr() { // 合计费用发生总额
		int recCount = datasetList.size();
		Double totalcurr=0.0;
		for (int i = 0; i < recCount; i++) {
				totalcurr += datasetList.get(i).getCurr();
			}
		return totalcurr;
	}	
	
	@Override
	protected void myReturn() {  // 返回按钮
		finish();
	}
	
	@Override
	protected void myRightButtonClick() { // 右侧按钮点击
		// Moving focus to the title makes any focused amount field lose focus, so its listener
		// commits the pending value before the rows are read.
		textTitle.setFocusable(true);
		textTitle.setFocusableInTouchMode(true);
		textTitle.requestFocus();

		JSONArray list = new JSONArray(); // 表体修改值新的json数据集
		totalcost=0.0;
		int recnum = datasetList.size();
		for (int i = 0; i < recnum; i++) {
			// Zero rows are left out of both the payload and totalcost; for example, amounts 10, 0
			// and 5.5 send two entries and give a totalcost of 15.5.
			if (datasetList.get(i).getCurr() != 0) {
				JSONObject jsonData = new JSONObject();
				try {
					// Both cgid and curr are sent as strings.
					jsonData.put("cgid", datasetList.get(i).getCgid().toString());
					jsonData.put("curr", 
							datasetList.get(i).getCurr().toString());
					list.put(jsonData);
					totalcost +=  datasetList.get(i).getCurr();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}	
		// 构建上传的数据集
		JSONObject jsonData = new JSONObject();
		String url = userInfo.getApiurl() + "wareincost/save.do"; // 拼接完整的api网址 
		try {
			jsonData.put("noteno", Cgrk_noteActivity.instance.getNoteno());
			jsonData.put("list", list);
		} catch (JSONException e) {
    		ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
			return;
		} 
		String mysign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(),
				CgrkActivity.instance.progtitle); // 构建访问服务器验证信息，访问服务器参数
		String params = "{\"sign\":" + mysign + ",\"data\":" + jsonData + "}"; 
		Handler handler = new Handler() { // 处理服务器返回的保存结果
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 291) {
				// The dialog is dismissed before the reply is parsed, so every reply with what 291
				// closes it.
				CustomProgressDialog.dismissprogress();
				String resultStr = (msg.obj).toString(); // 把从服务器获取的值转为字符串JSON类型
				JSONObject recbuf;
				try {
					recbuf = new JSONObject(resultStr);
					int code = recbuf.getInt("code");
					setMsg(recbuf.getString("msg"));
					if (code == 0) { // 费用保存失败
						ToastUtil.makeText(Cgrk_fyActivity.this, getMsg(),Toast.LENGTH_SHORT).show();
					} else if(code < 0) {
						myRelogin(Cgrk_fyActivity.this);
					} else {
						// On success, the total is shown on the note screen and stored there,
						// written into the CgrkActivity row at its viewIndex, and that row is
						// redrawn before this screen closes.
						Cgrk_noteActivity.instance.getTextTotalcost().setText(ToolUtil.formatNumber(totalcost,2));
						Cgrk_noteActivity.instance.totalcost = totalcost;
						Integer currentpos = ((CgrkActivity) (CgrkActivity.instance)).viewIndex;
						CgrkActivity.instance.datasetList.get(currentpos).setTotalcost(totalcost);
						CgrkActivity.instance.updateSingleRow(((CgrkActivity) (CgrkActivity.instance)).listView, currentpos);
						finish();
					}
				} catch (JSONException e) {
					ToastUtil.makeText(Cgrk_fyActivity.this, "网络连接异常，请检查！",Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}	
			}
		}
	};
	CustomProgressDialog.showprogress(this, "", false);
	new Thread(new AccessNetwork("POST", url, params, handler)).start();
	}

	@Override
	public void onLoad() {  // 回拉刷新动作
		// A pull only ends the loading indicator; no new data is fetched.
		listView.loadComplete();		
	}	
	
}
