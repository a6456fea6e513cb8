/*
 * Shows a guest's stored-value ledger: the header shows the name, member number and balance passed
 * in the launching intent, and the list below holds the guest's ledger rows. myLoaddata posts a
 * signed, paged request on a background thread, and its Handler passes successful replies to
 * myLoadView, which appends rows to datasetList and records their ids in keys. myFind resets the
 * paging state and reloads. myAdd puts one new row at the top without a server round trip. The
 * list's height is set by hand from the number of shown rows.
 */
package com.evmedex.evydress.prog;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evmedex.evydress.BaseNoteActivity;
import com.evmedex.evydress.R;
import com.evmedex.evydress.model.Guestcurr;
import com.evmedex.pullview.PullXListView;
import com.evmedex.tools.AccessNetwork;
import com.evmedex.tools.CustomProgressDialog;
import com.evmedex.tools.HttpUtil;
import com.evmedex.tools.ToastUtil;
import com.evmedex.tools.ToolUtil;
import com.evmedex.toprightmenu.MenuItem;
import com.evmedex.toprightmenu.TopRightMenu;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Defivipinfo_currActivity extends BaseNoteActivity {
	/**
	 * Static handle to the live screen, assigned in onCreate after the layout is set, so other
	 * screens can reach this instance.
	 */
	public static Defivipinfo_currActivity instance;
	
	public TextView textGuestname;
	public TextView textVipno;
	public TextView textBalcurr;

	/**
	 * Taken from the intent extras in initView; it is sent in every list request and passed to the
	 * entry screen.
	 */
	public Long guestid=0L;
	public MyAdapter myAdapter = new MyAdapter();
	public ArrayList<Guestcurr> datasetList = new ArrayList<Guestcurr>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The request signature uses DefivipinfoActivity.instance.progtitle, so without that
		// parent screen this one closes before building any views.
		if (DefivipinfoActivity.instance == null) {
			finish();
			return;
		}
		
		setContentView(R.layout.activity_defivipinfo_curr);

		instance=this;

		// Fixed row height in pixels; myAdd and myLoadView multiply it by the row count to size
		// the list.
		iItemHeight = ToolUtil.dip2px(80f);
		myInit(true);

		findViewById(R.id.item_vipno).findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
		findViewById(R.id.item_balcurr).findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
		((TextView)findViewById(R.id.text_caption)).setText("储值明细");
		((LinearLayout)findViewById(R.id.ll_sum)).setVisibility(View.GONE);

		buttonRight.setBackgroundResource(R.drawable.go_more_32dp);
		
		initView();
		
		textTitle.setText("储值管理");
		
		myLoaddata();
    }
	
	/**
	 * Must run before myLoaddata, because it sets guestid and attaches the adapter that the load
	 * fills.
	 */
	private void initView(){
		textGuestname=(TextView)findViewById(R.id.text_guestname);
		textVipno=(TextView)findViewById(R.id.text_vipno);
		textBalcurr=(TextView)findViewById(R.id.text_balcurr);

		Bundle bundle = this.getIntent().getExtras();
		guestid  = bundle.getLong("guestid"); 
		
		textGuestname.setText(bundle.getString("guestname"));
		textVipno.setText(bundle.getString("vipno"));
		// A missing balcurr extra falls back to 0, so the header shows a zero balance formatted to
		// two decimals.
		Double balcurr = bundle.getDouble("balcurr",0);
		textBalcurr.setText(ToolUtil.formatDecimal(balcurr,2));

		listView=(PullXListView)this.findViewById(R.id.listViewMx);
		// Pull handling is wired back to this activity through setInteface, and sliding is turned
		// off for the rows.
		listView.setSlideEnabled(false);
		listView.setInteface(this);
		listView.setDivider(new ColorDrawable(this.getResources().getColor(R.color.account_line2)));
		listView.setDividerHeight(2);
		listView.setAdapter(myAdapter);
	}
	
	@Override
	protected void myRightButtonClick() {
		mTopRightMenu = new TopRightMenu(this);
		List<MenuItem> menuItems = new ArrayList<>();
		menuItems.add(new MenuItem(R.drawable.menu_add_24dp,"储值"));
		menuItems.add(new MenuItem(R.drawable.menu_dec_24dp, "消费"));

		// The menu width is 40% of the screen, so a 1080-pixel-wide display gives a 432-pixel
		// menu.
		int iScreenWidth = getWindowManager().getDefaultDisplay().getWidth();					
		mTopRightMenu
				.setWidth((int)(iScreenWidth * 0.40))	//宽度
				.showIcon(true)		//显示菜单图标
				.dimBackground(true)		//背景变暗
				.needAnimationStyle(true)	//显示动画
				.setAnimationStyle(R.style.TRM_ANIM_STYLE)	//动画样式
				.addMenuList(menuItems)
				.setOnMenuItemClickListener(new TopRightMenu.OnMenuItemClickListener() {
					@Override
					public void onMenuItemClick(int position) {
						MenuItem menuItem=mTopRightMenu.getMenuItemList().get(position);
						// The item is identified by its label text, so renaming a label in
						// menuItems also requires changing the comparisons below.
						String key=menuItem.getText();						
						
						if(key.equals("储值")){
							Intent intent = new Intent();
							intent.setClass(Defivipinfo_currActivity.this,Defivipinfo_curr1Activity.class);
							intent.putExtra("fs",0);
							intent.putExtra("guestid",guestid);
							startActivity(intent);
						}else if(key.equals("消费")){
							Intent intent = new Intent();
							intent.setClass(Defivipinfo_currActivity.this,Defivipinfo_curr1Activity.class);
							intent.putExtra("fs",1);
							intent.putExtra("guestid",guestid);
							startActivity(intent);
						}
					}
				}).showAsDropDown(buttonRight);
	}
	
	@Override
	public void onBackPressed() {
		myReturn();
	}

	@Override
	protected void myReturn() {
		finish();
	}

	/**
	 * Resets the paging state and empties both the row list and the id list before reloading. If
	 * keys were left filled, myLoadView would skip every returned row as a duplicate.
	 */
	public void myFind(){
		page=1;
		totalrecord=-1;
		showrecord=0;

		datasetList.clear();
		myAdapter.notifyDataSetChanged();
		keys.clear();
		myLoaddata();
	}
	
	/**
	 * Inserts the row at index 0 of both datasetList and keys, so the two stay in step and the
	 * newest row appears first. It also raises totalrecord by one so the footer count agrees
	 * without a reload.
	 */
	public void myAdd(Guestcurr guestcurr) {
		myAdapter.addItem(guestcurr);
		keys.add(0,guestcurr.getId().toString());

		showrecord = keys.size();
		totalrecord = totalrecord+1;
		textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");

		ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
		// Same sizing rule as myLoadView. For example, 3 rows of 160 px give 3 × 160 + 20 = 500
		// px.
		layoutParams.height = showrecord * iItemHeight + 20;
		listView.setLayoutParams(layoutParams);
	}
	
	@Override
	protected void myLoaddata() {
		JSONObject jsonMap=new JSONObject();
		try {
			jsonMap.put("page",page);
			jsonMap.put("pagesize",pagesize);
			jsonMap.put("fieldlist","a.id,a.notedate,a.fs,a.remark,b.housename,a.curr,a.paycurr,c.payname");
			jsonMap.put("guestid",guestid);
			jsonMap.put("orderlist","notedate desc,id desc");
		} catch (JSONException e) {
			ToastUtil.makeText(this,"系统错误，请重试!",Toast.LENGTH_SHORT).show();
			return;
		}

		String signin = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(),DefivipinfoActivity.instance.progtitle);
		// The signature string is spliced in without quotes, next to the JSON text of the request
		// body.
		String myMap="{\"sign\":"+signin+",\"data\":"+jsonMap+"}";

		String apiurl = userInfo.getApiurl()+"guestcurr/list.do";

		@SuppressLint("HandlerLeak")
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 291: request completed
				if (msg.what == 291) {
					String strRet=msg.obj.toString();
					JSONObject jsonRoot;
					try {
						jsonRoot=new JSONObject(strRet);
						int ncode=jsonRoot.getInt("code");
						// A zero code is a server-side refusal: its message is shown and page is
						// stepped back, so the next load asks for the same page again.
						if (ncode==0){
							ToastUtil.makeText(Defivipinfo_currActivity.this,jsonRoot.getString("msg"), Toast.LENGTH_SHORT).show();
							if (page > 1) {
								page--;
							}
							CustomProgressDialog.dismissprogress();
						}else if (ncode<0){
							setMsg(jsonRoot.getString("msg"));
							myRelogin(Defivipinfo_currActivity.this);
						}else{
							myLoadView(jsonRoot.getString("data"));

							CustomProgressDialog.dismissprogress();
						}
					} catch (JSONException e) {
						// A reply that cannot be parsed is treated like a refusal: page is stepped
						// back if it was past the first page.
						if (page > 1) {
							page--;
						}
						CustomProgressDialog.dismissprogress();
						ToastUtil.makeText(Defivipinfo_currActivity.this, "网络连接异常，请检查！",Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}
			}
		};

		CustomProgressDialog.showprogress(this,"",false);

		new Thread(new AccessNetwork("POST",apiurl,myMap,handler)).start();

	}

	/**
	 * Appends only the rows whose id is not already in keys, so a page fetched twice adds nothing
	 * new. totalrecord is taken from the server's total, and showrecord from the number of ids
	 * held.
	 */
	private void myLoadView(String strData) {
		try {
			JSONObject jsonData=new JSONObject(strData);

			totalrecord = jsonData.getInt("total");				
			JSONArray jsonArray=new JSONArray(jsonData.getString("list"));
			int len=jsonArray.length();
			for(int i=0;i<len;i++){
				JSONObject jsonRowOrder = jsonArray.getJSONObject(i);

				Long id=jsonRowOrder.getLong("id");
				String skey=id.toString();
				int iIndex=keys.indexOf(skey);
				if (iIndex>=0){
					continue;
				}
	
				Guestcurr guestcurr = new Guestcurr();
				guestcurr.setId(id);
				// Amounts arrive as strings and are parsed to doubles; a bad value jumps to the
				// catch below, which still refreshes the rows added before it.
				guestcurr.setCurr(Double.parseDouble(jsonRowOrder.getString("curr")));
				guestcurr.setPaycurr(Double.parseDouble(jsonRowOrder.getString("paycurr")));
				guestcurr.setRemark(jsonRowOrder.getString("remark"));
				guestcurr.setNotedate(jsonRowOrder.getString("notedate"));
				guestcurr.setHousename(jsonRowOrder.getString("housename"));
				guestcurr.setPayname(jsonRowOrder.getString("payname"));
				guestcurr.setFs(jsonRowOrder.getInt("fs"));
				
				datasetList.add(guestcurr);

				keys.add(skey);
			}
			myAdapter.notifyDataSetChanged();
			
			showrecord = keys.size();
			textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");
			
			ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
			// The list is sized to show every loaded row at once, plus 20 px of margin.
			layoutParams.height = showrecord*iItemHeight+20;
			listView.setLayoutParams(layoutParams);

		}catch (Exception e){
			myAdapter.notifyDataSetChanged();
			ToastUtil.makeText(Defivipinfo_currActivity.this,"数据异常2:"+e.getMessage(),Toast.LENGTH_SHORT).show();
		}
	}

	public String getNoteno(){
		return noteno;
	}

	/**
	 * Redraws one row in place, and only if its position is on screen. getChildAt takes an index
	 * among the visible children, hence id - start. For example, with rows 5 to 12 visible,
	 * position 7 is child 2.
	 */
	public void updateSingleRow(ListView listView, int id) {
		int start = listView.getFirstVisiblePosition();
		int end = listView.getLastVisiblePosition();
		if (id >= start && id <= end) {
			View view = listView.getChildAt(id - start);
			myAdapter.getView(id,view,listView);
		}
	}

	public class MyAdapter extends BaseAdapter {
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
			// The position doubles as the id, so ids shift when myAdd inserts at the top.
			return position;
		}
		
		public int addItem(Guestcurr mData) {
			// Adds to the front of the shared datasetList only; the caller (myAdd) is responsible
			// for adding the matching key.
			datasetList.add(0,mData);
			notifyDataSetChanged();

			return getCount();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_defivipinfo_curr, null);
				mHolder = new ViewHolder();

				mHolder.textNotedate = (TextView) convertView.findViewById(R.id.text_notedate);
				mHolder.textRemark = (TextView) convertView.findViewById(R.id.text_remark);
				mHolder.textPayname = (TextView) convertView.findViewById(R.id.text_payname);
				mHolder.textPaycurr = (TextView) convertView.findViewById(R.id.text_paycurr);
				mHolder.textCurr = (TextView) convertView.findViewById(R.id.text_curr);
				mHolder.textHousename = (TextView) convertView.findViewById(R.id.text_housename);
				mHolder.textFs = (TextView) convertView.findViewById(R.id.text_fs);
				
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}

			Guestcurr guestcurr =datasetList.get(position);

			mHolder.textNotedate.setText(guestcurr.getNotedate());
			mHolder.textRemark.setText(guestcurr.getRemark());
			mHolder.textHousename.setText(guestcurr.getHousename());

			mHolder.textCurr.setText(ToolUtil.formatDecimal(guestcurr.getCurr(),2));
			// A row with fs 0 shows its payment method and paid amount. Any other fs hides both
			// with INVISIBLE rather than GONE, so every row keeps the same layout height that the
			// list sizing depends on.
			if (guestcurr.getFs()==0){
				mHolder.textFs.setText("增加储值");
				mHolder.textPayname.setVisibility(View.VISIBLE);
				mHolder.textPaycurr.setVisibility(View.VISIBLE);
				mHolder.textPayname.setText(guestcurr.getPayname());
				mHolder.textPaycurr.setText(ToolUtil.formatDecimal(guestcurr.getPaycurr(),2));
			}else{
				mHolder.textFs.setText("储值消费");
				mHolder.textPayname.setVisibility(View.INVISIBLE);
				mHolder.textPaycurr.setVisibility(View.INVISIBLE);
			}
			
			return convertView;
		}

		/**
		 * Caches the row's views on the reused convertView, so a recycled row skips the
		 * findViewById lookups.
		 */
		class ViewHolder {
			TextView textNotedate;
			TextView textRemark;
			TextView textPayname;
			TextView textPaycurr;
			TextView textCurr;
			TextView textHousename;
			TextView textFs;
		}

	}	

}
