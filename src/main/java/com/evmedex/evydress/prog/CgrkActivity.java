/*
 * Shows a paged, pull-to-load list of notes fetched from the server's wareinh/list.do endpoint,
 * with totals and a footer count. onCreate sets the date range to today and calls myFind, which
 * resets paging and calls myLoaddata. myLoaddata posts a signed JSON request on a background
 * thread, and a UI-thread Handler passes the reply to myLoadView, which appends only notes whose
 * numbers are not already in keys. onLoad fetches the next page until showrecord reaches
 * totalrecord. myAdd and myDelete change datasetList while keeping keys, showrecord and
 * totalrecord in step.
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

import com.evmedex.evydress.BaseActivity;
import com.evmedex.evydress.BaseProgActivity;
import com.evmedex.evydress.R;
import com.evmedex.evydress.model.Wareinh;
import com.evmedex.pullview.PullListView;
import com.evmedex.tools.AccessNetwork;
import com.evmedex.tools.CustomProgressDialog;
import com.evmedex.tools.DateUtil;
import com.evmedex.tools.HttpUtil;
import com.evmedex.tools.ToastUtil;
import com.evmedex.tools.ToolUtil;
import com.evmedex.toprightmenu.MenuItem;
import com.evmedex.toprightmenu.TopRightMenu;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CgrkActivity extends BaseProgActivity implements PullListView.LoadListener {

	/**
	 * Set in onCreate; myLoaddata uses it as the Context for the toast shown when building the
	 * request JSON fails.
	 */
	public static CgrkActivity instance;
	public MyAdapter myAdapter = new MyAdapter();
	/**
	 * Rows in display order; the inherited keys list holds the note numbers of the same rows and
	 * is used to skip duplicates across pages.
	 */
	public ArrayList<Wareinh> datasetList = new ArrayList<Wareinh>();
	private TextView textSumamt, textSumcurr;
	/**
	 * Filter values sent with every list request; sMindate and sMaxdate both start as today's date
	 * in onCreate.
	 */
	public String sMindate = "", sMaxdate, sWareno = "", sRemark = "", sNoteno = "", sHandno = "", sProvname = "",
			sHousename = "", sWarename = "", sProdyear = "", sSeasonname = "";
	/**
	 * iStatetag 2 means no state filter, because only values below 2 are sent; likewise lHouseid
	 * and lProvid of 0 are not sent.
	 */
	public Integer iOrderid = 0, iStatetag = 2;
	public Long lHouseid = 0L, lProvid = 0L;
	public TopRightMenu mTopRightMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comm_note);
		instance = this;
		myInit(true);
		buttonRight.setBackgroundResource(R.drawable.go_more_32dp);
		textSumamt = (TextView) findViewById(R.id.text_sumamt);
		textSumcurr = (TextView) findViewById(R.id.text_sumcurr);
		editFindbox.setHint("请输入单据号、供应商名称及简称查询");
		listView = (PullListView) findViewById(R.id.listView);
		listView.setInteface(this);
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.account_line2)));
		listView.setDividerHeight(2);
		listView.setAdapter(myAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (BaseActivity.isFastClick()) {
					return;
				}
				// Stores the tapped position in the inherited viewIndex field before opening the
				// note screen.
				viewIndex = position;
				// The note number is read from the row's text view, not from datasetList.
				TextView textNoteno = (TextView) view.findViewById(R.id.text_noteno);
				Intent intent = new Intent();
				intent.setClass(CgrkActivity.this, Cgrk_noteActivity.class);
				intent.putExtra("noteno", textNoteno.getText().toString());
				startActivity(intent);
			}
		});
		sMindate = DateUtil.dateToStr(new Date());
		sMaxdate = sMindate;
		myFind();
	}

	@Override
	protected void myReturn() {
		finish();
	}

	@Override
	protected void myRightButtonClick() {
		mTopRightMenu = new TopRightMenu(this);
		List<MenuItem> menuItems = new ArrayList<>();
		menuItems.add(new MenuItem(R.drawable.menu_add_24dp, "增加"));
		menuItems.add(new MenuItem(R.drawable.menu_filter_24dp, "过滤"));
		// The menu is 40% of the display width, e.g. 1080 px gives 432 px.
		int w = getWindowManager().getDefaultDisplay().getWidth();
		mTopRightMenu.setWidth((int) (w * 0.4))
				.showIcon(true)
				.dimBackground(true)
				.needAnimationStyle(true)
				.setAnimationStyle(R.style.TRM_ANIM_STYLE)
				.addMenuList(menuItems)
				.setOnMenuItemClickListener(new TopRightMenu.OnMenuItemClickListener() {
					@Override
					public void onMenuItemClick(int position) {
						// Position 0 opens the note screen with an empty noteno; position 1 opens
						// the filter screen.
						switch (position) {
							case 0:
								Intent intent = new Intent();
								intent.setClass(CgrkActivity.this, Cgrk_noteActivity.class);
								intent.putExtra("noteno", "");
								startActivity(intent);
								break;
							case 1:
								intent = new Intent();
								intent.setClass(CgrkActivity.this, Cgrk_filterActivity.class);
								startActivity(intent);
								break;
						}
					}
				}).showAsDropDown(buttonRight);
	}

	/**
	 * Adapter over datasetList; the add, delete and update helpers each return the new row count.
	 */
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

		public int addItem(Wareinh config) {
			// Inserts at the top but, unlike myAdd, leaves keys, showrecord and totalrecord
			// unchanged.
			datasetList.add(0, config);
			notifyDataSetChanged();
			return getCount();
		}

		public int deleteItem(int position) {
			datasetList.remove(position);
			notifyDataSetChanged();
			return getCount();
		}

		public int updateItem(int position, Wareinh item) {
			datasetList.set(position, item);
			notifyDataSetChanged();
			return getCount();
		}

		private ViewHolder mHolder;

		class ViewHolder {
			TextView textNotedate, textNoteno, textProvname, textTotalcurr, textTotalamt, textOperant;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Rows are recycled: a new row is inflated and its ViewHolder stored as the tag only
			// when no convertView is passed in.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_cgrk, null);
				mHolder = new ViewHolder();
				mHolder.textNoteno = (TextView) convertView.findViewById(R.id.text_noteno);
				mHolder.textNotedate = (TextView) convertView.findViewById(R.id.text_notedate);
				mHolder.textProvname = (TextView) convertView.findViewById(R.id.text_provname);
				mHolder.textOperant = (TextView) convertView.findViewById(R.id.text_operant);
				mHolder.textTotalamt = (TextView) convertView.findViewById(R.id.text_totalamt);
				mHolder.textTotalcurr = (TextView) convertView.findViewById(R.id.text_totalcurr);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}

			Wareinh wareinh = datasetList.get(position);

			mHolder.textNoteno.setText(wareinh.getNoteno());
			mHolder.textNotedate.setText(wareinh.getNotedate());
			mHolder.textOperant.setText(wareinh.getOperant());
			mHolder.textProvname.setText(wareinh.getProvname());

			mHolder.textTotalamt.setText("数量:" + ToolUtil.formatNumstr(wareinh.getTotalamt().toString()));
			// The amount is shown only when Showentersale is 1, as totalcurr plus totalcost
			// formatted to 2 decimals; otherwise it is masked.
			if (userInfo.getShowentersale() == 1) {
				mHolder.textTotalcurr.setText("金额:" + ToolUtil.formatDecimal(wareinh.getTotalcurr() + wareinh.getTotalcost(), 2));
			} else {
				mHolder.textTotalcurr.setText("金额:***");
			}
			// A statetag of 1 colours the note number with colorAccent; every other value uses
			// colorAccent2.
			if (wareinh.getStatetag() == 1) {
				mHolder.textNoteno.setTextColor(getResources().getColor(R.color.colorAccent));
			} else {
				mHolder.textNoteno.setTextColor(getResources().getColor(R.color.colorAccent2));
			}

			return convertView;
		}
	}

	/**
	 * Puts a new note at the top and counts it in keys, showrecord and totalrecord so the footer
	 * stays consistent.
	 */
	public void myAdd(Wareinh config) {
		datasetList.add(0, config);
		myAdapter.notifyDataSetChanged();
		keys.add(config.getNoteno());
		showrecord = keys.size();
		totalrecord++;
		textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");
	}

	public void myDelete(int index, String key) {
		datasetList.remove(index);
		myAdapter.notifyDataSetChanged();
		int position = keys.indexOf(key);
		if (position >= 0) {
			keys.remove(position);
		}
		showrecord = keys.size();
		// Page is recomputed by integer division, e.g. 39 remaining rows with pagesize 20 gives
		// page 1, so the next onLoad asks for page 2 again and rows already shown are skipped
		// through keys.
		page = showrecord / pagesize;
		totalrecord--;
		textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");
	}

	@Override
	protected void myFind() {
		page = 1;
		// A totalrecord of -1 makes onLoad's check 0 >= -1 true, so pull-loading does nothing
		// until the first reply sets the real total.
		totalrecord = -1;
		showrecord = 0;
		datasetList.clear();
		myAdapter.notifyDataSetChanged();
		keys.clear();
		myLoaddata();
	}

	@Override
	protected void myLoaddata() {
		JSONObject jsonData = new JSONObject();
		try {
			jsonData.put("findbox", editFindbox.getText());
			jsonData.put("page", page);
			jsonData.put("pagesize", pagesize);
			// Asks the server for these columns with the newest notes first.
			jsonData.put("fieldlist", "a.id,a.noteno,a.notedate,a.operant,a.totalamt,a.totalcurr,a.totalcost,b.housename,c.provname,a.statetag");
			jsonData.put("orderlist", "notedate desc ");
			jsonData.put("ntid", "0");
			jsonData.put("mindate", sMindate);
			jsonData.put("maxdate", sMaxdate);
			jsonData.put("remark", sRemark);
			jsonData.put("noteno", sNoteno);
			jsonData.put("handno", sHandno);
			jsonData.put("wareno", sWareno);
			// Optional filters are added only when active.
			if (iStatetag < 2) {
				jsonData.put("statetag", iStatetag);
			}
			if (lHouseid > 0) {
				jsonData.put("houseid", lHouseid);
			}
			if (lProvid > 0) {
				jsonData.put("provid", lProvid);
			}
		} catch (JSONException e) {
			ToastUtil.makeText(instance, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
			return;
		}
		// The signature is built from the account id, user id, access key and progtitle.
		String sign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), progtitle);

		// sign is inserted as raw JSON text without added quotes.
		String data = "{\"sign\":" + sign + ",\"data\":" + jsonData + "}";
		String apiurl = userInfo.getApiurl() + "wareinh/list.do";

		// Created on the UI thread, so the reply is handled there and may touch views.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 291 marks a completed request from AccessNetwork
				if (msg.what == 291) {
					String msgStr = msg.obj.toString();
					try {
						JSONObject jsonRes = new JSONObject(msgStr);
						int iCode = jsonRes.getInt("code");
						// Code 0 is a server-side error: its message is shown and page is stepped
						// back so the next load retries the same page.
						if (iCode == 0) {
							ToastUtil.makeText(CgrkActivity.this, jsonRes.getString("msg"), Toast.LENGTH_SHORT).show();
							if (page > 1) {
								page--;
							}
							CustomProgressDialog.dismissprogress();
							return;
						}
						// A negative code is handled by passing the message to setMsg and calling
						// myRelogin.
						if (iCode < 0) {
							setMsg(jsonRes.getString("msg"));
							myRelogin(CgrkActivity.this);
							return;
						}
						myLoadView(jsonRes.getString("data"));
						CustomProgressDialog.dismissprogress();
					} catch (JSONException e1) {
						if (page > 1) {
							page--;
						}
						CustomProgressDialog.dismissprogress();
						ToastUtil.makeText(CgrkActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
						e1.printStackTrace();
					}
				}
			}
		};
		// The progress dialog is shown before the request thread starts and is dismissed in the
		// reply handler.
		CustomProgressDialog.showprogress(this, "", false);
		Thread thread = new Thread(new AccessNetwork("POST", apiurl, data, handler));
		thread.start();
	}

	private void myLoadView(String jsondata) {
		try {
			JSONObject jsonObj = new JSONObject(jsondata);
			// The server's total drives onLoad's end-of-data check.
			totalrecord = jsonObj.getInt("total");
			Float fSum = Float.parseFloat(jsonObj.getString("totalamt"));
			textSumamt.setText("总数量:" + ToolUtil.formatNumstr(fSum.toString()));
			fSum = Float.parseFloat(jsonObj.getString("totalcurr"));
			if (userInfo.getShowentersale() == 1) {
				textSumcurr.setText("总金额:" + ToolUtil.formatNumber(fSum, 2));
			} else {
				textSumcurr.setText("总金额:***");
			}

			JSONArray jsonList = new JSONArray(jsonObj.getString("list"));
			int iLen = jsonList.length();

			for (int i = 0; i < iLen; i++) {
				JSONObject json = (JSONObject) jsonList.getJSONObject(i);
				String key = json.getString("noteno");
				// Notes already listed are skipped, e.g. after myDelete lowers page and an
				// overlapping page is fetched again.
				if (keys.indexOf(key) >= 0) {
					continue;
				}

				Wareinh wareinh = new Wareinh();
				wareinh.setNoteno(key);
				// Keeps only the first 16 characters of the date; a shorter string throws and is
				// caught below.
				wareinh.setNotedate(json.getString("notedate").substring(0, 16));
				wareinh.setProvname(json.getString("provname"));
				wareinh.setStatetag(json.getInt("statetag"));
				wareinh.setTotalamt(Float.parseFloat(json.getString("totalamt")));
				wareinh.setTotalcurr(Double.parseDouble(json.getString("totalcurr")));
				wareinh.setTotalcost(Double.parseDouble(json.getString("totalcost")));
				wareinh.setOperant(json.getString("operant"));
				datasetList.add(wareinh);
				showrecord++;
				keys.add(key);
			}

			myAdapter.notifyDataSetChanged();

			// showrecord is reset from keys so the footer matches the rows actually held.
			showrecord = keys.size();
			textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");
		} catch (Exception e) {
			myAdapter.notifyDataSetChanged();
			ToastUtil.makeText(this, "数据异常:" + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onLoad() {
		// Stops loading once every record the server reported is shown.
		if (showrecord >= totalrecord) {
			listView.loadComplete();
			return;
		}
		// 延时操作
		Handler handler = new Handler();
		// After a one second delay, advances page and requests it; loadComplete runs right after
		// the request starts, not after the reply.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				page++;
				myLoaddata();
				listView.loadComplete();
			}
		}, 1000);
	}

	/**
	 * Rebinds one row in place, only if it is on screen, e.g. first visible 10 and position 12
	 * uses child 2.
	 */
	public void updateSingleRow(ListView list, int position) {
		int start = list.getFirstVisiblePosition();
		int end = list.getLastVisiblePosition();
		if (position < start || position > end) {
			return;
		}
		View view = list.getChildAt(position - start);
		myAdapter.getView(position, view, list);
	}

}
