/*
 * Shows a paged, horizontally scrollable list of detail entries for one subject: the subject id
 * comes from the launching intent, and the date range, remark and book filters come from
 * CxjzhzActivity.instance. myFind resets paging state, myLoaddata posts the request on a worker
 * thread, and the handler passes the reply's data to myLoadView, which appends entries not yet
 * seen and fills in the two totals. onLoad asks for the next page until the shown count reaches
 * the server total. The title row, the totals row and every list row each hold an HScrollLayout
 * driven by one shared ScrollerCompat, and the touch callbacks keep all of them at the same X
 * offset, clamped to 0..hScrollMaxWidth.
 */
package com.evmedex.evydress.prog;

import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.ScrollerCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evmedex.evydress.BaseActivity;
import com.evmedex.evydress.R;
import com.evmedex.evydress.model.Bookdetail;
import com.evmedex.hslistview.HScrollLayout;
import com.evmedex.hslistview.PullHSListView;
import com.evmedex.tools.AccessNetwork;
import com.evmedex.tools.CustomProgressDialog;
import com.evmedex.tools.HttpUtil;
import com.evmedex.tools.ToastUtil;
import com.evmedex.tools.ToolUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Cxjzhz_mxActivity extends BaseActivity implements PullHSListView.LoadListener {
	private HScrollLayout gridfooter, gridheader;	//合计行滚动区和标题滚动区
	//滚动控制类，标题、合计行和列表共用
	private ScrollerCompat scrollerCompat;
	/**
	 * Page number sent to the server, starting at 1; incremented by onLoad and stepped back when a
	 * page request fails.
	 */
	public Integer page = 1;
	public Integer pagesize = 10;
	public MyAdapter myAdapter = new MyAdapter();
	public ArrayList<Bookdetail> datasetList = new ArrayList<Bookdetail>();
	/**
	 * Position of the last tapped row; it is set in the item click handler.
	 */
	public int viewIndex;
	private RelativeLayout rl_title, rl_footer;
	private PullHSListView listView;
	private View mHeadView, mFooterView; //标题，合计
	public Long lSubid;
	private TextView textSumincurr, textSumoutcurr;
	public TextView  textFooter;
	/**
	 * hScrollMaxWidth is how far the scroll areas may move, derived in getHeaderView from the
	 * screen width; scrollXPos is the offset every scroll area is moved to.
	 */
	private int scrollXPos, hScrollMaxWidth;  //滚动区滚动的偏移距离、最大偏移距离
	/**
	 * totalrecord is the server's total (-1 until the first reply after myFind); showrecord is the
	 * number of distinct entries loaded so far.
	 */
	public Integer totalrecord, showrecord;
	/**
	 * Column widths in px: iColWidth1 is the fixed first column and iScrollWidth is the full width
	 * of the horizontally scrolling part.
	 */
	private Integer iGridWidth, iColWidth1 = ToolUtil.dip2px(70), iScrollWidth = ToolUtil.dip2px(490);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comm_nofind);
		myInit(false);
		// myInit runs first because textTitle and userInfo are used right after it.
		textTitle.setText(CxjzhzActivity.instance.subname);
		textFooter=(TextView)findViewById(R.id.text_footer);
		pagesize= userInfo.getPageSize();
		rl_title = (RelativeLayout) findViewById(R.id.rl_title);
		rl_title.setBackgroundResource(R.drawable.et_underline_selector);
		rl_footer = (RelativeLayout) findViewById(R.id.rl_footer);
		rl_footer.setBackgroundResource(R.drawable.et_topline_selector);
		listView = (PullHSListView) findViewById(R.id.listView);
		//分页加载
		listView.setInteface(this);
		//分割线
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.account_line2)));
		listView.setDividerHeight(2);
		listView.setAdapter(myAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Returns early when isFastClick() reports true, so quick repeated taps open only
				// one dialog.
				if (isFastClick()) {
					return;
				}
				viewIndex = position;
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(Cxjzhz_mxActivity.this);
				alertDialog.setIcon(R.drawable.dialog_information);
				alertDialog.setTitle("摘要");
				alertDialog.setMessage(datasetList.get(position).getRemark());
				alertDialog.setPositiveButton("关闭", null);
				alertDialog.show();
			}
		});
		mHeadView = getHeaderView();//获取标题布局
		rl_title.addView(mHeadView);
		mFooterView = getFooterView();//获取合计行布局
		rl_footer.addView(mFooterView);
			// These lookups must come after the footer view has been added to rl_footer, because
			// they search the activity's own view tree.
			textSumincurr = (TextView) findViewById(R.id.text_sumincurr);
			textSumoutcurr = (TextView) findViewById(R.id.text_sumoutcurr);
		// A single scroller is shared by the title row, the totals row and the adapter's rows, so
		// one fling moves them all.
		scrollerCompat = ScrollerCompat.create(this);

		gridheader.setScroller(scrollerCompat);	 //对滚动设定关联滚动类一样
		gridfooter.setScroller(scrollerCompat);
		myAdapter.setScroller(scrollerCompat);
		listView.setOnListener(new PullHSListView.HScrollListViewListener() {
			@Override
			public void onTouchDown(float x, float y) {
				// If a fling is still running, the current animated X is used so that touching
				// stops the scroll where it is rather than jumping back.
				scrollXPos = scrollerCompat.isFinished() ? gridheader.getScrollX() : scrollerCompat.getCurrX();
				scrollerCompat.abortAnimation();
				if(scrollXPos<0){
					scrollXPos=0;
				}else if (scrollXPos >= hScrollMaxWidth - ToolUtil.dp2px(getApplicationContext(), 3)) {
					scrollXPos = hScrollMaxWidth;
				}
				setViewPosition(scrollXPos);
			}

			@Override
			public void onSliding(int x) {
				scrollXPos+=x;  //累加滑动偏移
				if(scrollXPos<0){
					scrollXPos=0;
				}else if (scrollXPos > hScrollMaxWidth) {
					scrollXPos = hScrollMaxWidth;
				}
				setViewPosition(scrollXPos);
			}

			@Override
			public void onFling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY, int overX, int overY) {
				// When the content is already at the left edge and the fling goes further left, it
				// starts at 0 with zero horizontal velocity; the next branch handles the right
				// edge in the same way, so a fling cannot push past either bound.
				if(gridheader.getScrollX()<=0 && velocityX<=0){
						scrollerCompat.fling(0, startY, 0, velocityY, minX, hScrollMaxWidth,	minY, maxY, overX, overY);
				} else if(gridheader.getScrollX()>=hScrollMaxWidth && velocityX>=0){
						scrollerCompat.fling(hScrollMaxWidth, startY, 0, velocityY, minX, hScrollMaxWidth,	minY, maxY, overX, overY);
				} else
							scrollerCompat.fling(gridheader.getScrollX(), startY, velocityX, velocityY, minX, hScrollMaxWidth,	minY, maxY, overX, overY);
				gridheader.postInvalidate();
				gridfooter.postInvalidate();
				for (int i = 0; i < listView.getChildCount(); i++) {
					if(listView.getChildAt(i).findViewById(R.id.hsl)!=null)
						listView.getChildAt(i).findViewById(R.id.hsl).postInvalidate();
				}
				// The offset is set to where the fling will stop and handed to the adapter, so
				// rows bound later line up with the title row.
				scrollXPos = scrollerCompat.getFinalX();
				if (myAdapter != null) {
					myAdapter.setScrollXPos(scrollXPos);
				}
			}
			@Override
			public void onTouchUp(float x, float y) {
				scrollXPos = gridheader.getScrollX();
				if(scrollXPos<0){
					scrollXPos=0;
				}else if (scrollXPos > hScrollMaxWidth) {
					scrollXPos = hScrollMaxWidth;
				}
				setViewPosition(scrollXPos);
			}
			// Moves the title row, the totals row and every visible row's scroll area to x; rows
			// that are off screen get x from the adapter when they are bound.
			private void setViewPosition(int x) {
				gridheader.scrollTo(x, 0);
				gridfooter.scrollTo(x, 0);
				for (int i = 0; i < listView.getChildCount(); i++) {
					if(listView.getChildAt(i).findViewById(R.id.hsl)!=null)
						listView.getChildAt(i).findViewById(R.id.hsl).scrollTo(x, 0);
				}
				if (myAdapter != null) {
					myAdapter.setScrollXPos(x);
				}
			}
		});
		// Read before myFind because myLoaddata sends lSubid as the subject filter.
		lSubid = getIntent().getExtras().getLong("subid", 0L);
		myFind();
	}

	private View getHeaderView() {
		View view = View.inflate(this, R.layout.item_cxjzhz_mx_title, null);
		gridheader = (HScrollLayout) view.findViewById(R.id.hsl);
		iGridWidth = iColWidth1 + iScrollWidth;  //总宽度
		LinearLayout.LayoutParams lpCh = (LinearLayout.LayoutParams) gridheader.getLayoutParams();
		lpCh.width = iScrollWidth;
		gridheader.setLayoutParams(lpCh);
		int iShowCol = ToolUtil.getScreenWidth(this) - iColWidth1 - ToolUtil.dp2px(this, 10);
		// Example: if iScrollWidth were 1470 px, the screen 1080 px, iColWidth1 210 px and 10dp 30
		// px, then iShowCol = 840 and the maximum scroll is 630 px; a screen wide enough to show
		// everything gives 0.
		hScrollMaxWidth = iScrollWidth-iShowCol;
		if(hScrollMaxWidth<0)
			hScrollMaxWidth=0;
		return view;
	}

	private View getFooterView() {
		View view = View.inflate(this, R.layout.item_cxjzhz_mx_footer, null);
		gridfooter = (HScrollLayout) view.findViewById(R.id.hsl);
		// Reuses gridheader's layout params, so getHeaderView must have run first.
		LinearLayout.LayoutParams lpCh = (LinearLayout.LayoutParams) gridheader.getLayoutParams();
		lpCh.width = iScrollWidth;
		gridfooter.setLayoutParams(lpCh);
		return view;
	}

	@Override
	protected void myReturn() {
		finish();
	}

	/**
	 * Starts a fresh query: it goes back to page 1, empties the list and the inherited keys list,
	 * and marks the total as unknown before the first page is requested.
	 */
	private void myFind() {
		CustomProgressDialog.showprogress(this, "", false);
		page = 1;
		totalrecord = -1;
		showrecord = 0;
		datasetList.clear();
		myAdapter.notifyDataSetChanged();
		keys.clear();
		myLoaddata();
	}

	private void myLoaddata() {
		JSONObject bizParams = new JSONObject();
		try {
			bizParams.put("page", page);
			bizParams.put("pagesize", pagesize);
			bizParams.put("fieldlist", "*");
			bizParams.put("mindate", CxjzhzActivity.instance.sMindate);  //日期范围
			bizParams.put("maxdate", CxjzhzActivity.instance.sMaxdate);
			bizParams.put("subid", lSubid);  //科目
			// Optional filters are sent only when they are not empty strings.
			if (!CxjzhzActivity.instance.sRemark.equals(""))
				bizParams.put("remark", CxjzhzActivity.instance.sRemark);  //摘要
			if (!CxjzhzActivity.instance.bookids.equals(""))
				bizParams.put("bookids", CxjzhzActivity.instance.bookids);  //账簿
		} catch (JSONException e) {
			ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
			return;
		}
		String inputparas = "{\"sign\":" + HttpUtil.getSign(userInfo.getAccid(),
				userInfo.getUserid(), userInfo.getAccesskey(), CxjzhzActivity.instance.progtitle) +
				",\"data\":" + bizParams + "}";
		String urlPath = userInfo.getApiurl() + "booktotal/listmx.do";
		Handler subHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 291:
						String str = msg.obj.toString();
						try {
							JSONObject jsonObject = null;
							jsonObject = new JSONObject(str);
							int nretCode = jsonObject.getInt("code");
							// Code 0 carries a message only; the page number is stepped back so
							// the next onLoad asks for the same page again.
							if (nretCode == 0) {      //返回的消息
								ToastUtil.makeText(Cxjzhz_mxActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
								if (page > 1) {
									page--;
								}
								CustomProgressDialog.dismissprogress();
							} else if (nretCode < 0) { //后台出错
								setMsg(jsonObject.getString("msg"));
								myRelogin(Cxjzhz_mxActivity.this);  //校验重新登录
							} else {
								// Any positive code is treated as success, and its data string is
								// parsed by myLoadView.
								myLoadView(jsonObject.getString("data"));
								CustomProgressDialog.dismissprogress();
							}
						} catch (JSONException e) {
							// A reply that cannot be parsed also steps the page back, so no page
							// is skipped.
							if (page > 1) {
								page--;
							}
							CustomProgressDialog.dismissprogress();
							ToastUtil.makeText(Cxjzhz_mxActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}
						break;
				}
			}
		};
		CustomProgressDialog.showprogress(this, "", false);
		// AccessNetwork runs off the UI thread and reports back through subHandler.
		new Thread(new AccessNetwork("POST", urlPath, inputparas, subHandler)).start();
	}

	//加载记录
	private void myLoadView(String jstr) {
		try {
			JSONObject jsonObject = new JSONObject(jstr);
			totalrecord=jsonObject.getInt("total");
			Double dsum =Double.parseDouble( jsonObject.getString("totalincurr"));
			textSumincurr.setText(ToolUtil.formatNumber(dsum,2));
			dsum =Double.parseDouble( jsonObject.getString("totaloutcurr"));
			textSumoutcurr.setText(ToolUtil.formatNumber(dsum,2));

			JSONArray jsonArray = new JSONArray(jsonObject.getString("list"));
			int l = jsonArray.length();
			for (int i = 0; i < l; ++i) {
				JSONObject jsonObject1 = jsonArray.getJSONObject(i);
				Long lid=jsonObject1.getLong("id");
				// Entries whose id is already in keys are skipped, so overlapping pages never show
				// the same entry twice.
				if (keys.indexOf(lid.toString()) < 0) {
					Bookdetail bb1 = new Bookdetail();
					bb1.setBookname(jsonObject1.getString("bookname"));
					bb1.setNotedate(jsonObject1.getString("notedate"));
					bb1.setRemark(jsonObject1.getString("remark"));
					bb1.setYwnoteno(jsonObject1.getString("ywnoteno"));
					bb1.setLastop(jsonObject1.getString("lastop"));
					bb1.setCheckman(jsonObject1.getString("checkman"));
					bb1.setIncurr(Double.parseDouble(jsonObject1.getString("incurr")));
					bb1.setOutcurr(Double.parseDouble(jsonObject1.getString("outcurr")));
					datasetList.add(bb1);
					showrecord++;
					keys.add(lid.toString());
				}
			}
			// The shown count is taken from the keys size, so it matches the distinct ids.
			// Example: with 25 in total and a page size of 10, it reaches 25 after page 3, and
			// onLoad then stops.
			showrecord=keys.size();
			textFooter.setText("已显示"+showrecord+"条记录(共"+totalrecord+"条)");
			myAdapter.notifyDataSetChanged();
		} catch (Exception ex) {
			// Entries appended before a parsing error stay in the list and are still shown.
			myAdapter.notifyDataSetChanged();
			ToastUtil.makeText(this, "数据异常:" + ex.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onLoad() {
		if(showrecord>=totalrecord){ //读取所有数据，不需再取
			listView.loadComplete();
			return;
		}
		// 获取更多数据
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				page++;
				myLoaddata();
				listView.loadComplete();
			}
		}, 1000);
	}
	public class MyAdapter extends BaseAdapter {
		/**
		 * One holder field is reused by every getView call; it always points at the row currently
		 * being bound.
		 */
		private ViewHolder mHolder;
		private ScrollerCompat mScrollerCompat;
		private int scrollXPos;

		public void setScroller(ScrollerCompat scroller) {
			this.mScrollerCompat = scroller;
		}

		public void setScrollXPos(int x) {
			this.scrollXPos = x;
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
			// The id is the position, not the entry's server id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_cxjzhz_mx, null);
				mHolder = new ViewHolder();
				mHolder.hScrollLayout = (HScrollLayout) convertView.findViewById(R.id.hsl);
				mHolder.textBookname = (TextView) convertView.findViewById(R.id.text_bookname);
				mHolder.textNotedate = (TextView) convertView.findViewById(R.id.text_notedate);
				mHolder.textLastop = (TextView) convertView.findViewById(R.id.text_lastop);
				mHolder.textCheckman = (TextView) convertView.findViewById(R.id.text_checkman);
				mHolder.textRemark = (TextView) convertView.findViewById(R.id.text_remark);
				mHolder.textIncurr = (TextView) convertView.findViewById(R.id.text_incurr);
				mHolder.textOutcurr = (TextView) convertView.findViewById(R.id.text_outcurr);
				mHolder.textYwnoteno = (TextView) convertView.findViewById(R.id.text_ywnoteno);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}
			Bookdetail bb = datasetList.get(position);
			mHolder.textNotedate.setText(bb.getNotedate());
			mHolder.textRemark.setText(bb.getRemark());
			mHolder.textYwnoteno.setText(bb.getYwnoteno());
			mHolder.textLastop.setText(bb.getLastop());
			mHolder.textCheckman.setText(bb.getCheckman());
			mHolder.textBookname.setText(bb.getBookname());
			//金额为0时不显示
			if (bb.getIncurr() == 0.0) {
				mHolder.textIncurr.setText("");
			} else {
				mHolder.textIncurr.setText(ToolUtil.formatNumber(bb.getIncurr(), 2));
			}
			if (bb.getOutcurr() == 0.0) {
				mHolder.textOutcurr.setText("");
			} else {
				mHolder.textOutcurr.setText(ToolUtil.formatNumber(bb.getOutcurr(), 2));
			}

			// Each row's scroll area is given the same width as the title row's, so the columns
			// line up.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) gridheader.getLayoutParams();
			lp.width = iScrollWidth;
			mHolder.hScrollLayout.setLayoutParams(lp);
			if (mHolder.hScrollLayout != null && mScrollerCompat != null) {
				mHolder.hScrollLayout.setScroller(mScrollerCompat);
			}
			// An offset of 0 falls back to the scroller's current X while it runs, so a row bound
			// mid-fling still matches the header.
			if (scrollXPos != 0 || mScrollerCompat == null || mScrollerCompat.isFinished()) {
				mHolder.hScrollLayout.scrollTo(scrollXPos, 0);
			} else {
				if (mScrollerCompat != null) {
					mHolder.hScrollLayout.scrollTo(mScrollerCompat.getCurrX(), 0);
				}
			}
			return convertView;
		}

		class ViewHolder {
			HScrollLayout hScrollLayout;
			TextView textNotedate, textRemark, textBookname;
			TextView textLastop, textCheckman, textIncurr, textOutcurr, textYwnoteno;
		}
	}
}
