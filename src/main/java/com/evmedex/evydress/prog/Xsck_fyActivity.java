/*
 * Shows and edits the expense lines of the sales note currently open in Xsck_noteActivity, reading
 * the note number and edit rights from its static instance. onCreate loads the lines with a POST
 * to wareoutcost/list.do, fills datasetList, and lists it through MyAdapter. A focus listener on
 * each amount field writes edits back into datasetList and refreshes the total. The right button
 * posts the non-zero lines to wareoutcost/save.do. On success it pushes the new total into
 * Xsck_noteActivity and into the matching row of XsckActivity, then closes.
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
import com.evmedex.evydress.model.Wareoutcost;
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

public class Xsck_fyActivity extends BaseActivity implements
		 PullListView.LoadListener {
	public int viewIndex;
	private TextView textSumcurr;
	public  MyAdapter myAdapter = new MyAdapter();
	public PullListView listView;
	/**
	 * Amount the field held when it gained focus; the focus-loss branch compares the new amount
	 * against it to decide whether to store and re-total.
	 */
	private Double curr0;//存放焦点改变前的数值
	private Boolean modifyEnabled;
	public  ArrayList<Wareoutcost> datasetList = new ArrayList<Wareoutcost>();
	private Double totalcost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_cgrk_fy);
		// Editing is allowed only when the note's state tag is 0 and the note belongs to the user;
		// it controls the save button, the request flag and whether amount fields are enabled.
		modifyEnabled=Xsck_noteActivity.instance.noteStatetag==0 && Xsck_noteActivity.instance.noteIsown;
		myInit(modifyEnabled);
		textTitle.setText("销售费用");
		if (modifyEnabled) {
			buttonRight.setBackgroundResource(R.drawable.go_save_32dp);
		}

		textSumcurr = (TextView) findViewById(R.id.text_sumcurr);
		// 实例化自定义的listview
		listView = (PullListView) findViewById(R.id.listView);
		// 设置监听器
		listView.setInteface(this);
		listView.setDivider(new ColorDrawable(getResources().getColor(
				R.color.account_line2)));
		listView.setDividerHeight(2);
		// 为listView添加数据
		listView.setAdapter(myAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				viewIndex = position;
			}
		});

		//加载费用项目
		myFind();
	}

	//读取费用明细
	private void  myFind(){
		// The list is emptied and the adapter told before the request, so a failed or empty load
		// leaves an empty list rather than stale rows.
		datasetList.clear();
		myAdapter.notifyDataSetChanged();
		myLoaddata();
	}

	private  void myLoaddata(){
		// 加载单据费用明细
		JSONObject jsparam = new JSONObject();
		try {
			jsparam.put("noteno", Xsck_noteActivity.instance.getNoteno());
			jsparam.put("fieldlist", "*");
			if (modifyEnabled){
				// The "all" flag is sent only when the note is editable.
				jsparam.put("all", 1);
			}

		} catch (JSONException e1) {
			ToastUtil.makeText(  XsckActivity.instance, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
			return;
		}
		String sign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(),
				userInfo.getAccesskey(), XsckActivity.instance.progtitle);
		// The sign is spliced in unquoted, so whatever HttpUtil.getSign returns is embedded into
		// the JSON text exactly as produced.
		String jsonstr =  "{\"sign\":" + sign + ",\"data\":" + jsparam
				+ "}";
		String url = userInfo.getApiurl() + "wareoutcost/list.do";

		final Handler myHandler = new Handler() {
			public void handleMessage(Message msg) {
				// AccessNetwork delivers its reply on this handler; only messages with what 291
				// are handled. Code 0 shows the server message, a negative code starts re-login,
				// and any positive code carries the data.
				if (msg.what == 291) {
					String result = msg.obj.toString();
					try {
						JSONObject jsobj = new JSONObject(result);
						int code = jsobj.getInt("code");
						if (code == 0) {
							ToastUtil.makeText(Xsck_fyActivity.this,
									jsobj.getString("msg"), Toast.LENGTH_SHORT).show();
							CustomProgressDialog.dismissprogress();
						}
						else if (code < 0) {
							setMsg(jsobj.getString("msg"));
							myRelogin(Xsck_fyActivity.this);
						}
						else {
							myLoadView(jsobj.getString("data"));
							CustomProgressDialog.dismissprogress();
						}
					} catch (JSONException e) {
						CustomProgressDialog.dismissprogress();
						ToastUtil.makeText(Xsck_fyActivity.this,
								"网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}
			}

		};

		// 显示进度
		CustomProgressDialog.showprogress(Xsck_fyActivity.this, "", false);
		AccessNetwork network = new AccessNetwork("POST", url, jsonstr,
				myHandler);
		new Thread(network).start();
	}

	private void myLoadView(String data) {
		try {
			JSONObject jsobj = new JSONObject(data);
			JSONArray jsarray = new JSONArray(jsobj.getString("list"));

			// An empty list shows a notice and returns without another adapter refresh, since
			// myFind already cleared and refreshed the list.
			if (jsarray.length() > 0) {
				Long l;
				String s;
				Double d;
				Double sumcurr=0.0;
				JSONObject tmpobj;
				Wareoutcost item;
				int len = jsarray.length();
				for (int i = 0; i < len; i++) {
					tmpobj = jsarray.getJSONObject(i);
					item = new Wareoutcost();
					l = tmpobj.getLong("cgid");
					item.setCgid(l);
					s = tmpobj.getString("cgname");
					item.setCgname(s);

					// curr arrives as a string and is parsed; the running sum is shown below the
					// list, e.g. "12.5" and "7.5" give a sum of 20.0.
					d = Double.parseDouble(tmpobj.getString("curr"));
					item.setCurr(d);
					sumcurr =sumcurr +d;

					datasetList.add(item);
				}
				textSumcurr.setText(ToolUtil.formatNumber(sumcurr,2));
			} else {

				ToastUtil.makeText(this, "本单据没有任何费用项目！",
						Toast.LENGTH_SHORT).show();
				return;
			}
			myAdapter.notifyDataSetChanged();

		} catch (Exception e) {
			myAdapter.notifyDataSetChanged();
			ToastUtil.makeText(this, "数据异常:" + e.getMessage(),
					Toast.LENGTH_SHORT).show();
		}
	}

	// 返回处理
	@Override
	protected void myReturn() {
		finish();
	}

	// 保存
	@Override
	protected void myRightButtonClick() {
		//使用 setFocusable()
		textTitle.setFocusable(true);
		textTitle.setFocusableInTouchMode(true);
		//获得焦点
		textTitle.requestFocus();


		JSONArray jsarray = new JSONArray();
		totalcost=0.0;
		int size = datasetList.size();
		for (int i = 0; i < size; i++) {
			// Zero amounts are left out of the request and the total; for amounts 0, 15 and 5, two
			// entries are sent and totalcost is 20.0.
			if (datasetList.get(i).getCurr()==0) continue;
			JSONObject jsobj = new JSONObject();
			try {
				jsobj.put("cgid", datasetList.get(i).getCgid().toString());
				jsobj.put("curr", datasetList.get(i).getCurr().toString());
				jsarray.put(jsobj);
				totalcost =totalcost + datasetList.get(i).getCurr();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		JSONObject jsparam = new JSONObject();
		//保存单据费用明细
		final String url = userInfo.getApiurl() + "wareoutcost/save.do";
		try {
			jsparam.put("noteno", Xsck_noteActivity.instance.getNoteno());
			jsparam.put("list", jsarray);
		} catch (JSONException e1) {
			ToastUtil.makeText( this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
			return;
		}
		String sign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(),
				userInfo.getAccesskey(), XsckActivity.instance.progtitle);
		String jsonstr =  "{\"sign\":" + sign + ",\"data\":" + jsparam
				+ "}";

		 Handler	myHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 291) {
					// The progress dialog is dismissed for every reply, before the code is
					// examined.
					CustomProgressDialog.dismissprogress();
					String result = msg.obj.toString();
					try {
						JSONObject jsobj = new JSONObject(result);
						int code = jsobj.getInt("code");
						setMsg(jsobj.getString("msg"));
						if (code == 0) {
							ToastUtil.makeText( Xsck_fyActivity.this, getMsg(), Toast.LENGTH_SHORT).show();
						} else if (code < 0) {
							myRelogin(Xsck_fyActivity.this);
						} else {
							//显示费用
							TextView textTotalcost=Xsck_noteActivity.instance.getTextTotalcost();
							textTotalcost.setText(ToolUtil.formatNumber(totalcost,2));
							//更新主界面的数据
							Integer index = XsckActivity.instance.viewIndex;
							XsckActivity.instance.datasetList.get(index).setTotalcost(totalcost);
							XsckActivity.instance.	updateSingleRow(XsckActivity.instance.listView, index);
							finish();
						}
					} catch (JSONException e) {
						ToastUtil.makeText(Xsck_fyActivity.this,
								"网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}
			}

		};

		// 显示进度
		CustomProgressDialog.showprogress(Xsck_fyActivity.this, "", false);
		AccessNetwork network = new AccessNetwork("POST", url, jsonstr,
				myHandler);
		new Thread(network).start();

	}

	@Override
	public void onLoad() {
		// All rows come from one request, so a pull-to-load is completed immediately.
		listView.loadComplete();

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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, so every field is re-set below for the current position.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.item_cgrk_fy, null);
			}

			Wareoutcost item = datasetList.get(position);
			TextView textCgname = (TextView) convertView.findViewById(R.id.text_cgname);
			EditText editCurr = (EditText) convertView.findViewById(R.id.edit_curr);
			TextView textCgid = (TextView) convertView.findViewById(R.id.text_cgid);

			textCgname.setText(item.getCgname());
			if (item.getCurr() !=0)
			  editCurr.setText(ToolUtil.formatNumber(item.getCurr(),2));
			else
				editCurr.setText("");

			// The position tag is how the focus and key listeners find which datasetList item to
			// update.
			editCurr.setTag( position);
			if (!modifyEnabled) {
				editCurr.setEnabled(false);
			} else
				editCurr.setOnFocusChangeListener(onMyFocusChangeListener);

			return convertView;
		}
	}

	/**
	 * Adds up every line's amount, including zeros, for the total label after an edit.
	 */
	private Double mySumcurr() {
		Double sumval = 0.0;
		int len = datasetList.size();
		for (int i = 0; i < len; i++) {
			sumval += datasetList.get(i).getCurr();
		}

		return sumval;

	}

	View.OnFocusChangeListener onMyFocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// On gaining focus the current text is remembered; an empty field counts as 0.0.
			if (hasFocus) {
				EditText editCurr =((EditText) v.findViewById(R.id.edit_curr));
				if  (editCurr.getText().toString().equals("")) curr0=0.0;
				else
				  curr0=Double.parseDouble(editCurr.getText().toString());
			} else {

				EditText editCurr =((EditText) v.findViewById(R.id.edit_curr));
				Double curr=0.0;
				// Empty or unparsable text becomes 0.0; a valid number is passed through
				// ToolUtil.formatDouble with 2 digits before display and storage.
				if (!editCurr.getText().toString().equals(""))
					try {
						curr=ToolUtil.formatDouble(Double.parseDouble(editCurr.getText().toString()),2);
					} catch (NumberFormatException e) {
						curr=0.0;
					}

				// Zero is shown as an empty field, matching how getView draws zero amounts.
				if (curr ==0.0) editCurr.setText("");
				else
					editCurr.setText(ToolUtil.formatNumber(curr,2));

				if (curr !=curr0) {
					Integer index = (Integer) editCurr.getTag();
					datasetList.get(index).setCurr(curr);
					textSumcurr.setText(ToolUtil.formatNumber(mySumcurr(), 2));
				}
			}
		}
	};

	View.OnKeyListener onKey = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Other keys return false so the field still handles them; Enter is consumed for both
			// down and up, but acted on only at ACTION_UP.
			if (keyCode != KeyEvent.KEYCODE_ENTER)
				return false;
			if (event.getAction() == KeyEvent.ACTION_UP) {
				EditText editCurr = ((EditText) v.findViewById(R.id.edit_curr));
				Double curr = Double.parseDouble(editCurr.getText().toString());

				curr = ToolUtil.formatDouble(curr, 2);
				editCurr.setText(ToolUtil.formatNumber(curr, 2));

				Integer index = (Integer) editCurr.getTag();
				datasetList.get(index).setCurr(curr);
				textSumcurr.setText(ToolUtil.formatNumber(mySumcurr(), 2));
			}
			return true;
		}
	};

}
