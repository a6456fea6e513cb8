/*
 * Shows and edits the purchase cost items of the note open in Cgth_noteActivity. onCreate decides
 * whether editing is allowed from that note's state and ownership. myFind clears the list, and
 * myLoaddata posts a signed request on a worker thread. The Handler parses the reply into
 * Wareincost rows that MyAdapter displays. Focus changes on each amount field write edits back
 * into datasetList and refresh the total. The right button posts the nonzero rows; on success it
 * updates the note screen and the selected row of CgthActivity, then closes.
 * Cgth_noteActivity.instance and CgthActivity.instance must be set before this screen opens.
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

public class Cgth_fyActivity extends BaseActivity implements PullListView.LoadListener {
	public PullListView listView;
	public int viewIndex;
	private TextView textSumcurr;
	public MyAdapter myAdapter = new MyAdapter();
	/**
	 * Backing list for MyAdapter; each row's index equals its list position and the Integer stored
	 * in that row's EditText tag.
	 */
	public ArrayList<Wareincost> datasetList = new ArrayList<Wareincost>();
	/**
	 * True only when the note's state tag is 0 and the note is the user's own. It controls the
	 * save icon, the "all" request flag and whether amount fields can be edited.
	 */
	private Boolean modifyEnabled;
	/**
	 * Filled by myRightButtonClick and read later in the save Handler, once the reply arrives;
	 * myLoadView uses its own local variable instead.
	 */
	private Double totalcost;
	/**
	 * Amount a field held when it gained focus, with blank counted as 0; on focus loss it decides
	 * whether anything changed.
	 */
	private Double curr0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cgrk_fy);
		modifyEnabled = Cgth_noteActivity.instance.noteStatetag == 0
				&& Cgth_noteActivity.instance.noteIsown;
		myInit(modifyEnabled);
		textTitle.setText("采购费用");
		if (modifyEnabled) {
			buttonRight.setBackgroundResource(R.drawable.go_save_32dp);
		}
		textSumcurr = (TextView) findViewById(R.id.text_sumcurr);
		listView = (PullListView) findViewById(R.id.listView);
		// Registers this activity as the pull list's LoadListener; onLoad just ends the load.
		listView.setInteface(this);
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.account_line2)));
		listView.setDividerHeight(2);
		listView.setAdapter(myAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				viewIndex = position;
			}
		});
		myFind();
	}

	private void myFind() {
		// myLoadView appends rows, so the list is cleared first to avoid duplicates on reload.
		this.datasetList.clear();
		myAdapter.notifyDataSetChanged();
		myLoaddata();
	}

	private void myLoaddata() {
		JSONObject jsonObjectkey = new JSONObject();
		try {
			jsonObjectkey.put("noteno", Cgth_noteActivity.instance.getNoteno());
			jsonObjectkey.put("fieldlist", "*");
			if (modifyEnabled)
				jsonObjectkey.put("all", 1);
		} catch (JSONException e) {
			ToastUtil.makeText(CgthActivity.instance, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
			return;
		}
		String sign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(),
				userInfo.getAccesskey(), CgthActivity.instance.progtitle);
		// Builds {"sign":…,"data":…} by string concatenation; the sign text is inserted as is,
		// without added quotes.
		String data = "{\"sign\":" + sign + ",\"data\":" + jsonObjectkey + "}";
		final String url = userInfo.getApiurl() + "wareincost/list.do";

		// Created with no looper argument while on the UI thread, so replies from the worker
		// thread are handled on the UI thread.
		final Handler myHandler = new Handler() {
			public void handleMessage(Message msg) {
				// Only messages whose what is 291 are handled; any other message is ignored.
				if (msg.what == 291) {
					String jsonvalue = msg.obj.toString();
					try {
						JSONObject jsonObject = new JSONObject(jsonvalue);
						int status = jsonObject.getInt("code");
						// Code 0 shows the server message, negative codes trigger a re-login, and
						// positive codes carry the data to display.
						if (status == 0) {
							ToastUtil.makeText(Cgth_fyActivity.this, jsonObject.getString("msg"),
									Toast.LENGTH_SHORT).show();
							CustomProgressDialog.dismissprogress();
							return;
						}
						if (status < 0) {
							setMsg(jsonObject.getString("msg"));
							myRelogin(Cgth_fyActivity.this);
						} else {
							myLoadView(jsonObject.getString("data"));
							CustomProgressDialog.dismissprogress();
						}
					} catch (JSONException e) {
						CustomProgressDialog.dismissprogress();
						ToastUtil.makeText(Cgth_fyActivity.this, "网络连接异常，请检查！",
								Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}
			}
		};
		final String senddata = data;
		CustomProgressDialog.showprogress(this, "", false);
		// AccessNetwork performs the POST off the UI thread and reports back through myHandler.
		Thread thread = new Thread(new AccessNetwork("POST", url, senddata, myHandler));
		thread.start();
	}

	private void myLoadView(String dataJson) {
		System.out.println(">>>>>>   myLoadView  begin ....");
		try {
			JSONObject jsonValue = new JSONObject(dataJson);
			JSONArray jsonObjectList = new JSONArray(jsonValue.getString("list"));
			// With an empty list it only shows a toast: the total label and adapter are left as
			// they were.
			if (jsonObjectList.length() <= 0) {
				ToastUtil.makeText(this, "本单据没有任何费用项目！", Toast.LENGTH_SHORT).show();
				return;
			}
			Double totalcost = 0.0;
			for (int i = 0, len = jsonObjectList.length(); i < len; i++) {
				JSONObject jsonData = jsonObjectList.getJSONObject(i);
				Wareincost wareincost = new Wareincost();
				wareincost.setCgid(jsonData.getLong("cgid"));
				wareincost.setCgname(jsonData.getString("cgname"));
				// curr arrives as a string; "12.5" becomes 12.5. A malformed value throws into the
				// catch below, and rows parsed before it stay in the list.
				Double curr = Double.parseDouble(jsonData.getString("curr"));
				wareincost.setCurr(curr);
				totalcost += curr;
				this.datasetList.add(wareincost);
			}
			textSumcurr.setText(ToolUtil.formatNumber(totalcost, 2));
			myAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			// Refreshes the adapter even on failure so rows added before the exception are shown.
			myAdapter.notifyDataSetChanged();
			ToastUtil.makeText(this, "数据异常:" + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void myReturn() {
		this.finish();
	}

	@Override
	protected void myRightButtonClick() {
		// 将最后一个焦点弹出
		textTitle.setFocusable(true);
		textTitle.setFocusableInTouchMode(true);
		textTitle.requestFocus();

		JSONArray jsonObjectList = new JSONArray();
		totalcost = 0.0; // 汇总费用
		for (int i = 0, len = datasetList.size(); i < len; i++) {
			// Zero rows are not sent. For example, rows of 10.00, 0 and 5.50 send two items, and
			// totalcost becomes 15.5.
			if (datasetList.get(i).getCurr() != 0) {
				JSONObject jsonObject = new JSONObject();
				try {
					// Ids and amounts are sent as strings.
					jsonObject.put("cgid", datasetList.get(i).getCgid().toString());
					jsonObject.put("curr", datasetList.get(i).getCurr().toString());
					jsonObjectList.put(jsonObject);
					totalcost += datasetList.get(i).getCurr();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		JSONObject jsonObjectkey = new JSONObject();
		final String url = userInfo.getApiurl() + "wareincost/save.do";
		try {
			jsonObjectkey.put("noteno", Cgth_noteActivity.instance.getNoteno());
			jsonObjectkey.put("list", jsonObjectList);
		} catch (JSONException e) {
			ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
			return;
		}
		String sign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(),
				userInfo.getAccesskey(), CgthActivity.instance.progtitle);
		String data = "{\"sign\":" + sign + ",\"data\":" + jsonObjectkey + "}";
		final String send = data;
		final Handler myHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 291) {
					CustomProgressDialog.dismissprogress();
					String jsonvalue = msg.obj.toString();
					try {
						JSONObject jsonObject = new JSONObject(jsonvalue);
						int status = jsonObject.getInt("code");
						// The server message is stored for every code, and the code-0 branch shows
						// it.
						setMsg(jsonObject.getString("msg"));
						if (status == 0) {
							ToastUtil.makeText(Cgth_fyActivity.this, getMsg(), Toast.LENGTH_SHORT)
									.show();
							return;
						}
						if (status < 0) {
							myRelogin(Cgth_fyActivity.this);
						} else {
							// On success the note screen's total label takes the saved sum.
							Cgth_noteActivity.instance.getTextTotalcost().setText(
									ToolUtil.formatNumber(totalcost, 2));
							// 更新父窗口的数据状态
							int selectIndex = CgthActivity.instance.viewIndex;
							// CgthActivity.viewIndex identifies the list row for this note; its
							// total is updated and only that row is redrawn.
							CgthActivity.instance.datasetList.get(selectIndex).setTotalcost(
									totalcost);
							CgthActivity.instance.updateSingleRow(
									CgthActivity.instance.listView, selectIndex);
							Cgth_fyActivity.this.finish();
						}
					} catch (JSONException e) {
						ToastUtil.makeText(Cgth_fyActivity.this, "网络连接异常，请检查！",
								Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}
			}
		};
		CustomProgressDialog.showprogress(this, "", false);
		Thread thread = new Thread(new AccessNetwork("POST", url, send, myHandler));
		thread.start();
	} // end save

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
			// Rows have no stable ids, so the position serves as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Views are recycled, so text, tag and listener are set again on every bind.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_cgrk_fy, null);
			}
			Wareincost wareincost = datasetList.get(position);
			TextView textCgname = (TextView) convertView.findViewById(R.id.text_cgname);
			EditText editCurr = (EditText) convertView.findViewById(R.id.edit_curr);
			TextView textCgid = (TextView) convertView.findViewById(R.id.text_cgid);

			textCgname.setText(wareincost.getCgname()); // 费用
			// Zero is shown as a blank field, matching the focus listener, which reads a blank
			// field as 0.
			if (wareincost.getCurr() != 0)
				editCurr.setText(ToolUtil.formatNumber(wareincost.getCurr(), 2));
			else
				editCurr.setText("");
			// The row position is stored in the tag so the listeners can find the matching
			// Wareincost.
			editCurr.setTag(position);
			// Read-only mode disables the field; editable mode attaches the shared focus listener.
			if (modifyEnabled == false) {
				editCurr.setEnabled(false);
			} else {
				editCurr.setOnFocusChangeListener(onMyFocusChangeListener);
			}
			return convertView;
		}
	} // end MyAdapter

	@Override
	public void onLoad() {
		// Completes the load at once; rows come only from myLoaddata.
		listView.loadComplete();
	}

	View.OnFocusChangeListener onMyFocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// On gaining focus, the current value is saved in curr0 for comparison when focus is
			// lost.
			if (hasFocus) { // 获得焦点
				EditText et = (EditText) v.findViewById(R.id.edit_curr);
				if (et.getText().toString().equals(""))
					curr0 = 0.0;
				else
					curr0 = Double.parseDouble(et.getText().toString());
			} else { // 丢失焦点
				EditText et = (EditText) v.findViewById(R.id.edit_curr);
				Double curr = (double) 0;
				if (!et.getText().toString().equals(""))
					try {
						// Rounds to two places through ToolUtil.formatDouble; unparsable text
						// becomes 0, and the field is then cleared.
						curr = ToolUtil.formatDouble(Double.parseDouble(et.getText().toString()), 2);
					} catch (NumberFormatException e) {
						curr = (double) 0;
					}
				if (curr == 0)
					et.setText("");
				else
					et.setText(ToolUtil.formatNumber(curr, 2));
				// The row and total are updated only when the value differs from curr0.
				if (curr != curr0) {
					Integer selectIndex = (Integer) et.getTag();
					datasetList.get(selectIndex).setCurr(curr);
					textSumcurr.setText(ToolUtil.formatNumber(mySumcurr(), 2));
				}
			}
		}
	};

	View.OnKeyListener onKey = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Enter events are consumed on both key down and key up; only key up commits the
			// value, rounding it to two places and storing it in the row at the tag's index.
			if (keyCode == KeyEvent.KEYCODE_ENTER) { // 回车键盘事件
				int action = event.getAction();
				if (action == KeyEvent.ACTION_UP) { // 弹起
					EditText et = (EditText) v.findViewById(R.id.edit_curr);
					Double curr = ToolUtil.formatDouble(
							Double.parseDouble(et.getText().toString()), 2);
					et.setText(ToolUtil.formatNumber(curr, 2));
					Integer selectIndex = (Integer) et.getTag();
					datasetList.get(selectIndex).setCurr(curr);
					textSumcurr.setText(ToolUtil.formatNumber(mySumcurr(), 2));
				}
				return true;
			}
			return false;
		}
	};

	/**
	 * Recomputes the total over every row, zero rows included, for the sum label.
	 */
	private Double mySumcurr() {
		Double sumcurr = (double) 0;
		for (int i = 0, len = datasetList.size(); i < len; i++) {
			sumcurr += datasetList.get(i).getCurr();
		}
		return sumcurr;
	}
}
