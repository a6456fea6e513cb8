/*
 * Shows a searchable, paged list of suppliers for one employee, whose epid comes from the intent
 * extras. Tapping a row grants or revokes that supplier, and the top-right menu sets every
 * supplier at once. Each request posts a body of the form {"sign":...,"data":...} on a new thread
 * through AccessNetwork, and a Handler reads the reply when msg.what is 291. In the reply, code 0
 * shows the server message, a negative code forces a re-login and a positive code counts as
 * success. datasetList and keys, together with the inherited page, totalrecord and showrecord
 * counters, form the shared state: myFind resets them, myLoaddata fetches a page and myLoadView
 * appends the rows it has not seen before.
 */
package com.evmedex.evydress.prog;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evmedex.evydress.BaseProg1Activity;
import com.evmedex.evydress.R;
import com.evmedex.evydress.model.Employeprov;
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

public class Defiempl_provActivity extends BaseProg1Activity implements PullListView.LoadListener{
	/**
	 * Read from the intent extras in onCreate, defaulting to 0 when the extra is absent, and sent
	 * in every request body.
	 */
	private Long epid;
	/**
	 * The adapter reads datasetList directly, so every change to that list must be followed by
	 * notifyDataSetChanged.
	 */
	public Defiempl_provActivity.MyAdapter myAdapter = new MyAdapter();
	/**
	 * Rows in display order; viewIndex is an index into this list.
	 */
	public ArrayList<Employeprov> datasetList = new ArrayList<Employeprov>();
	/**
	 * Rebuilt from scratch on every right-button click.
	 */
	public TopRightMenu mTopRightMenu;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comm_listview);

		myInit(true);
		Bundle extras = getIntent().getExtras();
		epid = extras.getLong("epid", 0L);
		String epname = extras.getString("epname");

		textTitle.setText("【"+epname+"】供应商授权");
		buttonRight.setBackgroundResource(R.drawable.go_more_32dp);

		listView = (PullListView) findViewById(R.id.listView);
		listView.setInteface(this);
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.account_line2)));
		listView.setDividerHeight(2);
		editFindbox.setHint("请输入供应商名称、拼音码查询");
		listView.setAdapter(myAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,int arg2, long arg3) {
				// Stored in a field so the write handler can update the same model entry when the
				// reply arrives.
				viewIndex = arg2;
				myWriteValue(view);
			}
		});
		// Loads the first page with an empty search box.
		myFind();
	}
	/**
	 * Sets value for all suppliers of this employee: 1 from the select-all item, 0 from the clear
	 * item. On success it reloads the whole list so the checkboxes show the server's state.
	 */
	private void myWriteAll(int value){
		JSONObject data = new JSONObject();
		try {
			data.put("epid",epid);
			data.put("value",value);
		}catch (JSONException ex) {
			ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
			return;
		}
		// Requires DefiemplActivity.instance to be set, because its progtitle is part of the
		// signature; if it is null this line throws NullPointerException.
		String sign = HttpUtil.getSign(userInfo.getAccid(),userInfo.getUserid(),userInfo.getAccesskey(), DefiemplActivity.instance.progtitle);
		// The sign is inserted without quoting, so getSign must return text that is already valid
		// JSON.
		String param = "{\"sign\":"+sign+",\"data\":"+data+"}";
		String url = userInfo.getApiurl()+"employeprov/writeall.do";
		Handler resultHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 291) {
					String result = msg.obj.toString();
					try {
						JSONObject dataItems = new JSONObject(result);
						int code = dataItems.getInt("code");
						if(code==0){
							ToastUtil.makeText(Defiempl_provActivity.this, dataItems.getString("msg"), Toast.LENGTH_SHORT).show();
							CustomProgressDialog.dismissprogress();
						}else if(code<0){
							setMsg(dataItems.getString("msg"));
							myRelogin(Defiempl_provActivity.this);
						}else{
							// Success reloads through myFind; the progress dialog stays up until
							// the list request's handler dismisses it.
							myFind();
						}
					}catch (JSONException ex) {
						CustomProgressDialog.dismissprogress();
						ToastUtil.makeText(Defiempl_provActivity.this, "网络连接异常，请检查！",Toast.LENGTH_SHORT).show();
						ex.printStackTrace();
					}
				}
			}
		};
		CustomProgressDialog.showprogress(this, "", false);
		new Thread(new AccessNetwork("POST", url, param, resultHandler)).start();
	}

	// Sends the inverted checkbox state of the clicked supplier
	private void myWriteValue(View view){
		// Declared final so the reply handler can flip this same row's checkbox.
		final CheckBox checkSelbj = (CheckBox)view.findViewById(R.id.checkbox_selbj);
		// The value sent is the opposite of the current state: an unchecked box sends 1, a checked
		// one sends 0.
		int selbj = 0;
		if (!checkSelbj.isChecked()) {
			selbj = 1;
		}

		JSONObject data = new JSONObject();
		try {
			data.put("epid",epid);
			data.put("value",selbj);
			// viewIndex is read again when the reply arrives, so the reply updates whichever row
			// was tapped most recently.
			data.put("provid", datasetList.get(viewIndex).getProvid());
		}catch (JSONException ex) {
			ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
			return;
		}
		String sign = HttpUtil.getSign(userInfo.getAccid(),userInfo.getUserid(),userInfo.getAccesskey(), DefiemplActivity.instance.progtitle);
		String param = "{\"sign\":"+sign+",\"data\":"+data+"}";
		String url = userInfo.getApiurl()+"employeprov/write.do";
		Handler resultHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 291) {
					String result = msg.obj.toString();
					try {
						JSONObject dataItems = new JSONObject(result);
						int code = dataItems.getInt("code");
						if(code==0){
							ToastUtil.makeText(Defiempl_provActivity.this, dataItems.getString("msg"), Toast.LENGTH_SHORT).show();
							CustomProgressDialog.dismissprogress();
						}else if(code<0){
							setMsg(dataItems.getString("msg"));
							myRelogin(Defiempl_provActivity.this);
						}else{
							// The checkbox changes only after the server confirms. The model's
							// selbj is set to match, so recycled or rebound rows show the same
							// state; for example, unchecked becomes checked and selbj becomes 1.
							checkSelbj.setChecked(!checkSelbj.isChecked());
							if (checkSelbj.isChecked()) {
								datasetList.get(viewIndex).setSelbj(1);
							} else {
								datasetList.get(viewIndex).setSelbj(0);
							}

							myAdapter.notifyDataSetChanged();
							CustomProgressDialog.dismissprogress();
						}
					}catch (JSONException ex) {
						CustomProgressDialog.dismissprogress();
						ToastUtil.makeText(Defiempl_provActivity.this, "网络连接异常，请检查！",Toast.LENGTH_SHORT).show();
						ex.printStackTrace();
					}
				}
			}
		};
		CustomProgressDialog.showprogress(this, "", false);
		new Thread(new AccessNetwork("POST", url, param, resultHandler)).start();
	}
	@Override
	protected void myReturn() {
		finish();
	}
	@Override
	protected void myRightButtonClick(){
		mTopRightMenu = new TopRightMenu(this);
		List<MenuItem> menuItems = new ArrayList<>();
		menuItems.add(new MenuItem(R.drawable.menu_selectall_24dp,"全选"));
		menuItems.add(new MenuItem(R.drawable.menu_clearall_24dp,"清除"));

		// Menu width is 40% of the screen width, e.g. 1080 px gives 432.
		double screenwidth = this.getWindowManager().getDefaultDisplay().getWidth();
		mTopRightMenu.setWidth((int)(screenwidth*0.4))
				.showIcon(true)
				.dimBackground(true)
				.needAnimationStyle(true)
				.setAnimationStyle(R.style.TRM_ANIM_STYLE)
				.addMenuList(menuItems)
				.setOnMenuItemClickListener(new TopRightMenu.OnMenuItemClickListener() {
					@Override
					public void onMenuItemClick(int position) {
						// Positions follow the order the items were added: 0 is select all, 1 is
						// clear.
						switch (position){
							case 0:
								myWriteAll(1);
								break;
							case 1:
								myWriteAll(0);
								break;
						}
					}
				})
				.showAsDropDown(buttonRight);
	}
	@Override
	protected void myFind() {
		// totalrecord -1 makes onLoad's showrecord >= totalrecord test true (0 >= -1), so no
		// further page is requested before the first reply sets the total.
		page = 1;totalrecord = -1; showrecord = 0;
		datasetList.clear();
		myAdapter.notifyDataSetChanged();
		// Cleared so rows from a previous search are not skipped as duplicates.
		keys.clear();
		myLoaddata();
	}

	@Override
	protected void myLoaddata(){
		JSONObject data = new JSONObject();
		try {
			data.put("findbox", editFindbox.getText());
			data.put("page", page);
			data.put("pagesize", pagesize);
			data.put("epid",epid);
		}catch (JSONException ex) {
			ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
			return;
		}
		// This signature uses an empty string where the write requests use progtitle.
		String sign = HttpUtil.getSign(userInfo.getAccid(),userInfo.getUserid(),userInfo.getAccesskey(),"");
		String param = "{\"sign\":"+sign+",\"data\":"+data+"}";
		String url = userInfo.getApiurl()+"employeprov/list.do";
		Handler resultHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 291) {
					String result = msg.obj.toString();
					try {
						JSONObject dataItems = new JSONObject(result);
						int code = dataItems.getInt("code");
						if(code==0){
							ToastUtil.makeText(Defiempl_provActivity.this, dataItems.getString("msg"), Toast.LENGTH_SHORT).show();
							// Rolls the page back so the next onLoad retries it: a failed page 3
							// becomes 2, and the next onLoad asks for 3 again.
							if (page > 1) {
								page--;
							}
							CustomProgressDialog.dismissprogress();
						}else if(code<0){
							setMsg(dataItems.getString("msg"));
							myRelogin(Defiempl_provActivity.this);
						}else {
							myLoadView(dataItems.getString("data"));
							CustomProgressDialog.dismissprogress();
						}
					}catch (JSONException ex) {
						// The same rollback applies when the reply is not valid JSON.
						if (page > 1) {
							page--;
						}
						CustomProgressDialog.dismissprogress();
						ToastUtil.makeText(Defiempl_provActivity.this, "网络连接异常，请检查！",Toast.LENGTH_SHORT).show();
						ex.printStackTrace();
					}
				}
			}
		};
		CustomProgressDialog.showprogress(this, "", false);
		new Thread(new AccessNetwork("POST", url, param, resultHandler)).start();
	}

	/**
	 * Expects data shaped as {"total":n,"list":[...]}. Rows whose provid string is already in keys
	 * are skipped, which guards against overlap between pages; each lookup scans keys linearly.
	 */
	private void myLoadView(String data){
		try {
			JSONObject data2 = new JSONObject(data);
			totalrecord = data2.getInt("total");
			JSONArray jsonarray = new JSONArray(data2.getString("list"));
			int count = jsonarray.length();
			for (int i = 0; i < count; i++) {
				JSONObject item = jsonarray.getJSONObject(i);
				Long provid = Long.valueOf(item.getLong("provid"));
				int tag = keys.indexOf(provid.toString());
				if (tag < 0){
					Employeprov dataModel = new Employeprov();
					dataModel.setProvid(provid);
					dataModel.setProvname(item.getString("provname"));
					dataModel.setMobile(item.getString("mobile"));
					dataModel.setLinkman(item.getString("linkman"));
					dataModel.setSelbj(item.getInt("selbj"));
					datasetList.add(dataModel);
					showrecord = showrecord + 1;
					keys.add(provid.toString());
				}
			}
			myAdapter.notifyDataSetChanged();
			// Overwrites the count built up in the loop, so showrecord always equals the number of
			// distinct ids loaded.
			showrecord = keys.size();
			textFooter.setText("已显示"+showrecord+"条记录(共"+totalrecord+"条)");
		} catch (Exception ex) {
			// Any exception, including a missing field, leaves the rows added before the failure
			// in place and still refreshes the list.
			myAdapter.notifyDataSetChanged();
			ToastUtil.makeText(this, "数据异常:"+ex.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	public void onLoad() {
		// Stops when every record is shown, e.g. 45 of 45, or before the first reply; with 40 of
		// 45 shown it fetches the next page.
		if (showrecord >= totalrecord) {
			listView.loadComplete();
			return;
		}

		// Waits one second before asking for the next page. loadComplete runs as soon as the
		// request starts, not when its reply comes back.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				page = page+1;
				myLoaddata();
				listView.loadComplete();
			}
		}, 1000);
	}

	/**
	 * Rebinds one row in place, but only if it is on screen; for example, with the first visible
	 * row at 10, position 12 maps to child 2. Rows off screen are bound when they scroll into
	 * view.
	 */
	public void updateSingleRow(ListView listView, int position) {
		int firstListItemPosition = listView.getFirstVisiblePosition();
		int lastListItemPosition = listView.getLastVisiblePosition();
		if (position < firstListItemPosition || position > lastListItemPosition) {
			return ;
		} else {
			int itemIndex = position - firstListItemPosition;
			View itemView = listView.getChildAt(itemIndex);
			myAdapter.getView(position, itemView, listView);
		}
	}

	/**
	 * Item ids are simply positions, so they change whenever rows are inserted or removed.
	 */
	public class MyAdapter extends BaseAdapter {
		/**
		 * A single holder field that every getView call reassigns before using it.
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_defiprov, null);
				mHolder = new ViewHolder();
				mHolder.textProvid = (TextView) convertView.findViewById(R.id.text_provid);
				mHolder.textProvname = (TextView) convertView.findViewById(R.id.text_provname);
				mHolder.textLinkman = (TextView) convertView.findViewById(R.id.text_linkman);
				mHolder.textMobile = (TextView) convertView.findViewById(R.id.text_mobile);
				mHolder.checkSelbj = (CheckBox) convertView.findViewById(R.id.checkbox_selbj);
				// The item layout's checkbox is forced visible here.
				mHolder.checkSelbj.setVisibility(View.VISIBLE);

				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}

			Employeprov dataModel = datasetList.get(position);
			mHolder.textProvid.setText(dataModel.getProvid().toString());
			mHolder.textProvname.setText(dataModel.getProvname());
			// selbj 1 checks the box and any other value unchecks it. Both branches are needed
			// because a recycled view keeps the previous row's state.
			if (dataModel.getSelbj() == 1) {
				mHolder.checkSelbj.setChecked(true);
			} else {
				mHolder.checkSelbj.setChecked(false);
			}

			return convertView;
		}

		class ViewHolder {
			TextView textProvid;
			TextView textProvname;
			TextView textLinkman;
			TextView textMobile;
			CheckBox checkSelbj;
		}
	}
}
