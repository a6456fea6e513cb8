/*
 * Shows a paged, server-side profit report as a list whose numeric columns scroll sideways in step
 * with a column header and a totals footer. onCreate reads the launching intent and the saved
 * query mode, builds the header and footer, shares one ScrollerCompat between header, footer and
 * adapter, then calls myFind. myFind resets paging, results and column widths and calls
 * myLoaddata, which posts a signed JSON request on a worker thread; its Handler hands successful
 * data to myLoadView, which fills the totals and appends rows whose xmid is not yet in keys.
 * onLoad asks for the next page while fewer rows are shown than the server total. The query fields
 * and the static instance are public, so they can be changed from outside before myFind runs
 * again.
 */
package com.evmedex.evydress.prog;

import android.content.Intent;
import android.content.SharedPreferences;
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
import com.evmedex.evydress.BaseProg0Activity;
import com.evmedex.evydress.R;
import com.evmedex.evydress.model.Xslrfx;
import com.evmedex.hslistview.HScrollLayout;
import com.evmedex.hslistview.PullHSListView;
import com.evmedex.tools.AccessNetwork;
import com.evmedex.tools.CustomProgressDialog;
import com.evmedex.tools.DateUtil;
import com.evmedex.tools.HttpUtil;
import com.evmedex.tools.ToastUtil;
import com.evmedex.tools.ToolUtil;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 零售利润分析
 */
@SuppressWarnings("deprecation")
public class XslrfxActivity extends BaseProg0Activity implements PullHSListView.LoadListener{
	/**
	 * Set in onCreate; myLoaddata uses it as the context for its JSON error toast.
	 */
	public static XslrfxActivity instance = null;
	//选择查询方式
	public static String[] arrayCxfs = {"商品","类别","品牌","客户","店铺"};
	/**
	 * Display labels, parallel by index with arrayOrderby1 (10 entries each), so both arrays must
	 * keep the same length and order.
	 */
	public static String[] arrayOrderby = {"项目","数量","SKC","零售额","销售额","优惠额","实际销售","成本额","毛利额","毛利率"};
	/**
	 * Indexed by iOrderid in myLoaddata to build the server sort clause.
	 */
	public static String[] arrayOrderby1 = {"xmname","amount","skc","retailcurr","curr","curr1","curr2","fixedcurr","mlcurr","rate"};

	//基础参数
	public Integer progid = 0;
	public String progno = "";
	public String progtitle = "";
	private PullHSListView listView;
	public MyAdapter myAdapter = new MyAdapter();
	//主数据源
	public ArrayList<Xslrfx> datasetList = new ArrayList<Xslrfx> ();

	//查询栏位
	public String sMindate="",sMaxdate="";
	/**
	 * An id of 0 means no filter: myLoaddata only sends ids greater than 0.
	 */
	public Long lSalemanid=0L,lHouseid=0L,lBrandid=0L,lTypeid=0L;
	/**
	 * sOrder follows the sort column after a space, e.g. iOrderid 3 with sOrder "desc" sends
	 * "retailcurr desc"; an empty sOrder sends "xmname " for iOrderid 0.
	 */
	public String sHousename="",sSalemanname="",sBrandname="",sTypename="",sOrder="";
	/**
	 * cxfs indexes arrayCxfs (0 to 4) and is sent to the server; modes 0 and 3 widen the first
	 * column. xsfs is sent unchanged.
	 */
	public Integer iOrderid=0,cxfs=0,xsfs=2;

	//视图
	private View mHeadView,mFooterView;
	private RelativeLayout rl_title,rl_footer;
	private TextView tvTitle,tvFooter;
	private TextView textSumamount,textSumcurr,textSumcurr1,textSumcurr2,textSumretailcurr,textSumfixedcurr,textSummlcurr,textSumrate;
	private HScrollLayout gridheader ,gridfooter;
	/**
	 * Width of the fixed first column; myFind resets it for each query mode and getView applies it
	 * to every row.
	 */
	private Integer iColWidth1=ToolUtil.dip2px(60.0f);
	/**
	 * Width of the scrollable block of numeric columns in the header, the footer and each row.
	 */
	private Integer iScrollWidth=ToolUtil.dip2px(575.0f);
	/**
	 * Largest allowed scrollX, derived from screen width, first-column width and iScrollWidth;
	 * never negative.
	 */
	private int hScrollMaxWidth;

	//联动
	private ScrollerCompat scrollerCompat;//用于记录滑动的距离
	/**
	 * Shared across the touch callbacks so a slide adds to where the last gesture or fling ended.
	 */
	private int scrollXPos;//默认滑动的距离
	//=======================================================================
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comm_nofind);
		instance = this;    //把本窗口实例化为静态变量
		myInit(true);
		//接收传入的参数
		Intent intent = this.getIntent();
		// Both string extras must be present, since toString on a missing one throws.
		progtitle=intent.getStringExtra("progtitle").toString();
		progno = intent.getStringExtra("progno").toString();
		progid = intent.getIntExtra("progid", 0);

		//赋值抬头、页数
		textTitle.setText(this.progtitle);
		// Page size comes from the user's settings and is sent with every request.
		pagesize=userInfo.getPageSize();

		//初始化栏位
		textFooter = (TextView)findViewById(R.id.text_footer);

		//右上角按钮
		buttonRight.setBackgroundResource(R.drawable.go_filter_32dp);
		rl_title = (RelativeLayout)findViewById(R.id.rl_title);
		rl_title.setBackgroundResource(R.drawable.et_underline_selector);
		rl_footer = (RelativeLayout)findViewById(R.id.rl_footer);
		rl_footer.setBackgroundResource(R.drawable.et_topline_selector);

		//ListView
		listView = (PullHSListView) findViewById(R.id.listView);
		// Registers this activity as the LoadListener, so pulling past the end calls onLoad.
		listView.setInteface(this);
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.account_line2)));
		listView.setDividerHeight(2);
		listView.setAdapter(myAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// A fast repeated click is ignored, leaving viewIndex unchanged.
				if (BaseActivity.isFastClick()) {return;}
				//记录ListView选中的行
				viewIndex = position;
			}
		});
		// The query mode persists under the "xslrfx" preferences, default 0; it must be read
		// before myFind, which uses cxfs for the title and column width.
		SharedPreferences settings = getSharedPreferences("xslrfx", 0);
		cxfs = settings.getInt("cxfs", 0); //读取

		//默认查询栏位带入
		sMaxdate= DateUtil.dateToStr(new Date());
		sMindate=DateUtil.dateToStr(DateUtil.getFirstDayOfMonth(new Date()));
		// The header must be built before the footer, because getFooterView reads gridheader's
		// layout params.
		mHeadView =  getHeaderView();
		rl_title.addView(mHeadView);
		mFooterView =  getFooterView();
		rl_footer.addView(mFooterView);
		textSumamount = (TextView)findViewById(R.id.text_sumamount);
		textSumcurr = (TextView)findViewById(R.id.text_sumcurr);
		textSumcurr1 = (TextView)findViewById(R.id.text_sumcurr1);
		textSumcurr2 = (TextView)findViewById(R.id.text_sumcurr2);
		textSumretailcurr = (TextView)findViewById(R.id.text_sumretailcurr);
		textSumfixedcurr = (TextView)findViewById(R.id.text_sumfixedcurr);
		textSummlcurr = (TextView)findViewById(R.id.text_summlcurr);
		textSumrate = (TextView)findViewById(R.id.text_sumrate);

		//-------------------------------------------------------------------
		//联动
		scrollerCompat = ScrollerCompat.create(this);
		gridheader.setScroller(scrollerCompat);
		gridfooter.setScroller(scrollerCompat);
		myAdapter.setScroller(scrollerCompat);

		listView.setOnListener(new PullHSListView.HScrollListViewListener() {
			@Override
			public void onTouchDown(float x, float y) {
				// While a fling is still running, its current X is more up to date than the
				// header's scroll position, so it is taken before the fling is stopped.
				scrollXPos=scrollerCompat.isFinished() ? gridheader.getScrollX() : scrollerCompat.getCurrX();
				scrollerCompat.abortAnimation();//Flinger动画停止

				if (scrollXPos<0){scrollXPos=0;}
				else if(scrollXPos>=hScrollMaxWidth-ToolUtil.dp2px(getApplicationContext(), 3)){scrollXPos=hScrollMaxWidth;}//完全滑动
				setViewPosition(scrollXPos);
			}

			@Override
			public void onSliding(int scrollX) {
				//重新计算一次距离
				scrollXPos=scrollXPos  + scrollX;
				if (scrollXPos<0){scrollXPos=0;}
				else if(scrollXPos>hScrollMaxWidth){scrollXPos=hScrollMaxWidth;}
				setViewPosition(scrollXPos);
			}

			@Override
			public void onFling(int start,int end,int velocityX, int velocityY,int minX, int maxX, int minY, int maxY, int overX, int overY) {
				// At the left edge with non-positive velocity the fling starts at 0 with no X
				// velocity, and likewise at the right edge, so no fling starts beyond the edges;
				// otherwise it starts from the header's X with the gesture's velocity, capped at
				// hScrollMaxWidth.
				if(gridheader.getScrollX() <= 0 && velocityX<=0){//终点在0以下
					scrollerCompat.fling(0, end, 0, velocityY, minX, hScrollMaxWidth,minY, maxY, overX, overY);
				}else{
					if(gridheader.getScrollX() >= hScrollMaxWidth && velocityX>=0){
						scrollerCompat.fling(hScrollMaxWidth, end, 0, velocityY, minX, hScrollMaxWidth,minY, maxY, overX, overY);
					}else{
						scrollerCompat.fling(gridheader.getScrollX(), end, velocityX, velocityY, minX, hScrollMaxWidth,minY, maxY, overX, overY);
					}
				}

				//需要采取相应的操作，重画界面
				gridheader.postInvalidate();
				gridfooter.postInvalidate();
				for(int i=0;i<listView.getChildCount();i++){
					if(listView.getChildAt(i).findViewById(R.id.hsl)!=null){
						listView.getChildAt(i).findViewById(R.id.hsl).postInvalidate();
					}
				}
				//得到当前最终的距离
				scrollXPos=scrollerCompat.getFinalX();
				if(myAdapter!=null){
					myAdapter.setScrollXPos(scrollXPos);
				}
			}

			@Override
			public void onTouchUp(float x, float y) {
				// On release the header's scroll position is taken as the position of record.
				scrollXPos=gridheader.getScrollX();
				if (scrollXPos<0){scrollXPos=0;}
				else if(scrollXPos>hScrollMaxWidth){scrollXPos=hScrollMaxWidth;}//完全滑动
				setViewPosition(scrollXPos);
			}

			// Only rows currently on screen are moved here; rows bound later get the position from
			// the adapter in getView.
			private void setViewPosition(int scrollXPos) {
				//滑动同步
				gridheader.scrollTo(scrollXPos, 0);
				gridfooter.scrollTo(scrollXPos, 0);
				for(int i=0;i<listView.getChildCount();i++){
					if(listView.getChildAt(i).findViewById(R.id.hsl)!=null){
						listView.getChildAt(i).findViewById(R.id.hsl).scrollTo(scrollXPos, 0);
					}
				}
				if(myAdapter!=null){
					myAdapter.setScrollXPos(scrollXPos);
				}
			}
		});
		//-------------------------------------------------------------------

		//自动执行查询
		myFind();
	}
	//=======================================================================

	//列标题
	private View getHeaderView() {
		// Besides inflating the header, this computes hScrollMaxWidth: e.g. a 1080px screen at 3x
		// density with a 60dp (180px) first column and 20dp (60px) margin leaves 840px visible, so
		// 575dp (1725px) gives a maximum of 885px.
		View headerView = View.inflate(this, R.layout.item_xslrfx_title, null);
		gridheader = (HScrollLayout)headerView.findViewById(R.id.hsl);
		tvTitle = (TextView) headerView.findViewById(R.id.tv_title1);
		LinearLayout.LayoutParams para = (LinearLayout.LayoutParams)gridheader.getLayoutParams();
		para.width=iScrollWidth;
		gridheader.setLayoutParams(para);

		int fixedwidth=ToolUtil.getScreenWidth(this) - iColWidth1 - ToolUtil.dp2px(this, 20);
		hScrollMaxWidth=iScrollWidth-fixedwidth ;
		if (hScrollMaxWidth<0){hScrollMaxWidth=0;}
		return headerView;
	}

	//列合计
	private View getFooterView() {
		View headerView = View.inflate(this, R.layout.item_xslrfx_footer, null);
		tvFooter = (TextView) headerView.findViewById(R.id.tv_title1);
		gridfooter = (HScrollLayout)headerView.findViewById(R.id.hsl);
		// The footer's block is given the header's own LayoutParams object, so both share one
		// params instance.
		LinearLayout.LayoutParams para = (LinearLayout.LayoutParams)gridheader.getLayoutParams();
		para.width=iScrollWidth;
		gridfooter.setLayoutParams(para);
		return headerView;
	}
	//=======================================================================
	//父类暴露的几个需要重新绑定的方法
	@Override
	protected void myReturn(){
		finish();
	}
	@Override
	protected void myRightButtonClick(){
		Intent intent = new Intent();
		intent.setClass(this, Xslrfx_filterActivity.class);
		startActivity(intent);
	}
	//依据条件查询进行加载
	@Override
	protected void myFind() {
		// myLoaddata shows the dialog again; it is dismissed once a response is handled.
		CustomProgressDialog.showprogress(this,"",false);

		page = 1;
		// totalrecord of -1 makes onLoad's check (0 >= -1) stop paging until the first response
		// sets the real total.
		totalrecord=-1;
		showrecord=0;
		datasetList.clear();
		// Clearing keys restarts duplicate detection for the new query.
		keys.clear();
		tvTitle.setText(arrayCxfs[cxfs]);
		myAdapter.notifyDataSetChanged();
		textSumamount.setText("");
		textSumcurr.setText("");
		textSumcurr1.setText("");
		textSumcurr2.setText("");
		textSumretailcurr.setText("");
		textSumfixedcurr.setText("");
		textSummlcurr.setText("");
		textSumrate.setText("");


		// Modes 0 and 3 use an 80dp first column; mode 0 shows the name and wareno on two lines
		// (see myLoadView).
		if(cxfs==0){//0-商品
			iColWidth1=ToolUtil.dip2px(80.0f);
		}else if(cxfs==3){
			iColWidth1=ToolUtil.dip2px(80.0f);
		}else{
			iColWidth1=ToolUtil.dip2px(60.0f);
		}

		// Max scroll is recomputed because the first-column width may have changed with the mode.
		int fixedwidth=ToolUtil.getScreenWidth(this) - iColWidth1 - ToolUtil.dp2px(this, 20);
		hScrollMaxWidth=iScrollWidth-fixedwidth ;
		if (hScrollMaxWidth<0){hScrollMaxWidth=0;}

		LinearLayout.LayoutParams para = (LinearLayout.LayoutParams)tvTitle.getLayoutParams();
		para.width=iColWidth1;
		tvTitle.setLayoutParams(para);
		LinearLayout.LayoutParams para1 = (LinearLayout.LayoutParams)tvFooter.getLayoutParams();
		para1.width=iColWidth1;
		tvFooter.setLayoutParams(para1);

		this.myLoaddata();
	}

	//加载数据
	@Override
	protected void myLoaddata() {
		JSONObject rootjson = new JSONObject();
		try {
			rootjson.put("page", page); //加入页
			rootjson.put("pagesize", pagesize); //加入页大小
			rootjson.put("mindate", sMindate);
			rootjson.put("maxdate", sMaxdate);
			// Ids of 0 or less are left out of the request entirely.
			if (lHouseid>0){rootjson.put("houseid", lHouseid);}
			if (lBrandid>0){rootjson.put("brandid", lBrandid);}
			if (lTypeid>0){rootjson.put("typeid", lTypeid);}
			if (lSalemanid>0){rootjson.put("salemanid", lSalemanid);}
			rootjson.put("xsfs", xsfs);
			rootjson.put("cxfs", cxfs);
			rootjson.put("orderlist", arrayOrderby1[iOrderid] + " " + sOrder);
		} catch (JSONException e) {
			ToastUtil.makeText(XslrfxActivity.instance,"系统错误，请重试!",Toast.LENGTH_SHORT).show();
			return;
		}
		// The sign is inserted raw, without added quotes, so whatever getSign returns is embedded
		// as-is in the outer JSON.
		String sSign = HttpUtil.getSign(userInfo.getAccid(),userInfo.getUserid(),userInfo.getAccesskey(),this.progtitle);
		String json="{\"sign\":"+ sSign+",\"data\":"+ rootjson.toString() +"}";
		String url=userInfo.getApiurl()+"xslrfx/list.do";
		// Only messages with what 291 are handled; others are ignored.
		Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if (msg.what==291){
					String result = msg.obj.toString();
					try {
						//转化为JSONOBJECT对象
						JSONObject obj = new JSONObject(result);
						int code = obj.getInt("code");
						// On an error code the page number is stepped back, so the next onLoad
						// asks for the same page again.
						if (code==0) {//异常
							ToastUtil.makeText(XslrfxActivity.this, obj.getString("msg"),
									Toast.LENGTH_SHORT).show();
							if (page > 1) {
								page--;
							}
							CustomProgressDialog.dismissprogress();
						} else if (code<0) { //登录超时
							// A negative code hands over to the base class relogin flow; the
							// dialog is not dismissed in this branch.
							XslrfxActivity.this.setMsg(obj.getString("msg"));
							XslrfxActivity.this.myRelogin(XslrfxActivity.this);
						}else{ //返回值大于0，说明加载成功
							String records=obj.getString("data");
							myLoadView(records);
							CustomProgressDialog.dismissprogress();
						}
					} catch (JSONException e) {
						// An unparsable response also steps the page back, like an error code.
						if (page > 1) {
							page--;
						}
						CustomProgressDialog.dismissprogress();
						ToastUtil.makeText(XslrfxActivity.this, "网络连接异常，请检查！",Toast.LENGTH_SHORT).show();
						e.printStackTrace(); //输出到控制台
					}
				}
			}
		};
		CustomProgressDialog.showprogress(this,"",false);
		// The request runs off the UI thread; the result returns through the Handler above.
		Thread td = new Thread(new AccessNetwork("POST",url,json,handler));
		td.start();
	}

	//装载数据部分，返回由实体组成的LIST
	private void myLoadView(String result) {
		JSONObject obj;
		try {
			obj = new JSONObject(result);
			// The server total drives onLoad's stop condition and the footer text.
			totalrecord=obj.getInt("total");
			//解析合计
			Float totalamount = Float.parseFloat(obj.getString("totalamount"));
			textSumamount.setText(ToolUtil.formatNumstr(totalamount.toString()));
			Double totalcurr = Double.parseDouble(obj.getString("totalcurr"));
			textSumcurr.setText(ToolUtil.formatNumber(totalcurr,2));
			Double totalcurr1 = Double.parseDouble(obj.getString("totalcurr1"));
			textSumcurr1.setText(ToolUtil.formatNumber(totalcurr1,2));
			Double totalcurr2 = Double.parseDouble(obj.getString("totalcurr2"));
			textSumcurr2.setText(ToolUtil.formatNumber(totalcurr2,2));
			Double totalretailcurr = Double.parseDouble(obj.getString("totalretailcurr"));
			textSumretailcurr.setText(ToolUtil.formatNumber(totalretailcurr,2));
			Double totalfixedcurr = Double.parseDouble(obj.getString("totalfixedcurr"));
			textSumfixedcurr.setText(ToolUtil.formatNumber(totalfixedcurr,2));
			Double totalmlcurr = Double.parseDouble(obj.getString("totalmlcurr"));
			textSummlcurr.setText(ToolUtil.formatNumber(totalmlcurr,2));
			// Rates arrive as fractions and are shown as percentages, e.g. 0.3512 becomes 35.12%.
			Float trate = Float.parseFloat(obj.getString("rate")) * 100;
			textSumrate.setText(ToolUtil.formatNumber(trate,2)+"%");

			JSONArray jsonArray = new JSONArray(obj.getString("list"));
			int icount=jsonArray.length();
			for (int i = 0; i < icount; i++) {
				JSONObject jsonObject=jsonArray.getJSONObject(i);
				Long id = jsonObject.getLong("xmid");
				//判断key是否有重复主键，如果有就取消装载
				if(keys.indexOf(id.toString())<0){
					Xslrfx customer = new Xslrfx();
					customer.setXmid(id);
					// In mode 0 the item code goes on a second line under the name.
					if(cxfs==0){
						customer.setXmname(jsonObject.getString("xmname")+"\n"+jsonObject.getString("wareno"));
					}else{
						customer.setXmname(jsonObject.getString("xmname"));
					}
					customer.setCurr(Double.parseDouble(jsonObject.getString("curr")));
					customer.setCurr1(Double.parseDouble(jsonObject.getString("curr1")));
					customer.setCurr2(Double.parseDouble(jsonObject.getString("curr2")));
					customer.setFixedcurr(Double.parseDouble(jsonObject.getString("fixedcurr")));
					customer.setRetailcurr(Double.parseDouble(jsonObject.getString("retailcurr")));
					customer.setMlcurr(Double.parseDouble(jsonObject.getString("mlcurr")));
					customer.setRate(Float.parseFloat(jsonObject.getString("rate")));
					customer.setAmount(Float.parseFloat(jsonObject.getString("amount")));
					customer.setSkc(jsonObject.getInt("skc"));
					datasetList.add(customer);

					showrecord= showrecord + 1; //赋值已显示条数
					keys.add(id.toString()); //不重复主键集合
				}
			} //通告数据已发生变化
			myAdapter.notifyDataSetChanged();

			// Re-synced to keys so the count matches the rows actually kept.
			showrecord=keys.size();
			textFooter.setText("已显示" + showrecord.toString() + "条记录(共" + totalrecord.toString() + "条)");

		} catch (Exception e) {
			// Rows added before the failing field stay in the list and are shown.
			myAdapter.notifyDataSetChanged();
			ToastUtil.makeText(this,"数据异常:"+e.getMessage(),Toast.LENGTH_SHORT).show();
		}
	}

	//上拉加载
	@Override
	public void onLoad() {
		// Once shown rows reach the total, no further page is requested, e.g. total 45 with page
		// size 20 stops after page 3.
		if (showrecord>=totalrecord){
			listView.loadComplete();
			return;
		}
		// The next page is fetched after one second; loadComplete is called once myLoaddata has
		// started the request, before its response arrives.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				XslrfxActivity.this.page=XslrfxActivity.this.page+1;
				XslrfxActivity.this.myLoaddata();
				listView.loadComplete();
			}
		}, 1000);
	}

	//=======================================================================
	//自定义BaseAdapter
	public class MyAdapter extends BaseAdapter {
		/**
		 * Reused across getView calls; always refreshed from the row's tag before use.
		 */
		private ViewHolder mHolder;
		private ScrollerCompat mScrollerCompat;
		private  int scrollXPos;

		public void setScroller(ScrollerCompat scroller){
			this.mScrollerCompat=scroller;
		}
		/**
		 * Updated by the activity's scroll listener so rows bound later start at the current
		 * offset.
		 */
		public void setScrollXPos(int scrollXPos){
			this.scrollXPos=scrollXPos;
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
			// The id is just the position, not the record's xmid.
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// Only a new row is inflated and its views looked up once; recycled rows reuse the
			// ViewHolder kept in the tag.
			if (view == null) {
				view=getLayoutInflater().inflate(R.layout.item_xslrfx, null);
				mHolder = new ViewHolder();
				mHolder.hScrollLayout = (HScrollLayout) view.findViewById(R.id.hsl);
				mHolder.textXmname = (TextView) view.findViewById(R.id.text_xmname);
				mHolder.textAmount = (TextView) view.findViewById(R.id.text_amount);
				mHolder.textSkc = (TextView) view.findViewById(R.id.text_skc);
				mHolder.textCurr = (TextView) view.findViewById(R.id.text_curr);
				mHolder.textCurr1 = (TextView) view.findViewById(R.id.text_curr1);
				mHolder.textCurr2 = (TextView) view.findViewById(R.id.text_curr2);
				mHolder.textRetailcurr = (TextView) view.findViewById(R.id.text_retailcurr);
				mHolder.textFixedcurr = (TextView) view.findViewById(R.id.text_fixedcurr);
				mHolder.textMlcurr = (TextView) view.findViewById(R.id.text_mlcurr);
				mHolder.textRate = (TextView) view.findViewById(R.id.text_rate);
				view.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) view.getTag();
			}
			//重新调整栏位大小
			LinearLayout.LayoutParams para = (LinearLayout.LayoutParams)mHolder.textXmname.getLayoutParams();
			para.width=iColWidth1;
			mHolder.textXmname.setLayoutParams(para);
			//得到数据
			Xslrfx xslrfx = datasetList.get(position);
			//赋值
			mHolder.textXmname.setText(xslrfx.getXmname());
			mHolder.textAmount.setText(ToolUtil.formatNumstr(xslrfx.getAmount().toString()));
			mHolder.textSkc.setText("" + xslrfx.getSkc());
			// Zero money values are shown blank; amount, skc and rate are always shown.
			if(xslrfx.getCurr() == 0){
				mHolder.textCurr.setText("");
			}else mHolder.textCurr.setText(ToolUtil.formatNumber(xslrfx.getCurr(),2));
			if(xslrfx.getCurr1() == 0){
				mHolder.textCurr1.setText("");
			}else mHolder.textCurr1.setText(ToolUtil.formatNumber(xslrfx.getCurr1(),2));
			if(xslrfx.getCurr2() == 0){
				mHolder.textCurr2.setText("");
			}else mHolder.textCurr2.setText(ToolUtil.formatNumber(xslrfx.getCurr2(),2));
			if(xslrfx.getRetailcurr() == 0){
				mHolder.textRetailcurr.setText("");
			}else mHolder.textRetailcurr.setText(ToolUtil.formatNumber(xslrfx.getRetailcurr(),2));
			if(xslrfx.getFixedcurr() == 0){
				mHolder.textFixedcurr.setText("");
			}else mHolder.textFixedcurr.setText(ToolUtil.formatNumber(xslrfx.getFixedcurr(),2));
			if(xslrfx.getMlcurr() == 0){
				mHolder.textMlcurr.setText("");
			}else mHolder.textMlcurr.setText(ToolUtil.formatNumber(xslrfx.getMlcurr(),2));
			// Same fraction-to-percent conversion as the footer total, two decimals.
			mHolder.textRate.setText(ToolUtil.formatNumber(Float.valueOf(xslrfx.getRate() * 100), 2) + "%");
			//调整HScrollLayout的大小
			LinearLayout.LayoutParams para1 = (LinearLayout.LayoutParams)gridheader.getLayoutParams();
			para1.width=iScrollWidth;
			mHolder.hScrollLayout.setLayoutParams(para1);

			// Each row gets the shared scroller so flings move it with the header.
			if (mHolder.hScrollLayout != null && mScrollerCompat != null) {
				mHolder.hScrollLayout.setScroller(mScrollerCompat);
			}
			// A stored position of 0 falls back to the scroller's current X while it runs, so a
			// recycled row follows a scroll that is still running.
			if(scrollXPos != 0 || mScrollerCompat == null || mScrollerCompat.isFinished()){
				mHolder.hScrollLayout.scrollTo(scrollXPos, 0);
			}else{
				if(mScrollerCompat != null){
					mHolder.hScrollLayout.scrollTo(mScrollerCompat.getCurrX(), 0);
				}
			}
			return view;
		}

		//行视图缓存
		class ViewHolder {
			/**
			 * Holds one row's views so rebinding avoids repeated findViewById calls.
			 */
			public HScrollLayout hScrollLayout;
			public TextView textXmname,textSkc,textAmount,textCurr,textCurr1,textCurr2,textRetailcurr,textFixedcurr,textMlcurr,textRate;
		}
	}
	//=======================================================================
}
