/*
 * Shows a paged, horizontally scrollable list of stock detail records for a date range and
 * optional filters, with grand totals in a fixed footer. myFind resets the paging state and posts
 * the filters to cxkcmx/total.do. When that succeeds it fills the footer totals and calls
 * myLoaddata, which fetches one page from cxkcmx/list.do for myLoadView to append. onLoad requests
 * further pages while fewer records are shown than the server reported. One ScrollerCompat and the
 * scrollXPos offset are shared by the header grid, the footer grid and every row, so touch and
 * fling gestures move all three together.
 */
package com.evmedex.evydress.prog;

import android.content.Context;
import android.content.Intent;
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
import com.evmedex.evydress.BaseProgActivity;
import com.evmedex.evydress.R;
import com.evmedex.evydress.help.CgrkNoteActivity;
import com.evmedex.evydress.help.CgthNoteActivity;
import com.evmedex.evydress.help.DbckNoteActivity;
import com.evmedex.evydress.help.DbrkNoteActivity;
import com.evmedex.evydress.help.KcpdNoteActivity;
import com.evmedex.evydress.help.LskpNoteActivity;
import com.evmedex.evydress.help.XsckNoteActivity;
import com.evmedex.evydress.help.XsthNoteActivity;
import com.evmedex.evydress.model.Cxkcmx;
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

public class CxkcmxActivity extends BaseProgActivity implements PullHSListView.LoadListener {
	
	/**
	 * Set to the running activity in onCreate so other code can reach its fields and the error
	 * toasts in the request builders have a context.
	 */
	public static CxkcmxActivity instance;
	private ScrollerCompat scrollerCompat;
	/**
	 * Horizontal offset shared by the touch callbacks and pushed to the adapter; always clamped to
	 * 0..hScrollMaxWidth before use.
	 */
	private int scrollXPos;//x轴坐标

	/***
	 * 自定义adapter
	 */
	public MyAdapter myAdapter = new MyAdapter();

	/***
	 * 单据列表
	 */
	public ArrayList<Cxkcmx> datasetList = new ArrayList<Cxkcmx>();
	
	/**
	 * Query filters read by myFind; a string filter is sent only when non-empty and an id only
	 * when greater than 0. onCreate sets both dates to today's date.
	 */
	public String sMindate="";
	public String sMaxdate="";
	public String sWareno="";
	public String sBrandname="";
	public String sProvname="";
	public String sTypename="";
	public String sWarename="";
	public String sProdyear="";
	public String sSeasonname="";
	public String sHousename="";
	public Integer iOrderid=0;
	public Long lHouseid=0L;
	public Long lTypeid=0L;
	public Long lBrandid=0L;
	public Long lProvid=0L;
	
	private TextView textSumamount0, textSumcurr0;
	private TextView textSumamount1, textSumcurr1;
	private TextView textSumamount2, textSumcurr2;
	private Integer iGridWidth;
	private Integer iColWidth1=ToolUtil.dip2px(70);//显示日期.单据编号 
	private Integer iScrollWidth=ToolUtil.dip2px(535);//横向滚动界面布局宽度
	/**
	 * Furthest the grids may scroll right, set in getHeaderView from the screen width; 0 when the
	 * whole grid already fits.
	 */
	private int hScrollMaxWidth;//私有变量:最大的x轴滑动位置

	private PullHSListView listView;
	private HScrollLayout gridheader;
	private RelativeLayout rl_title;
	private HScrollLayout gridfooter;
	private RelativeLayout rl_footer;
	private View mHeadView;
	private View mFooterView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_comm_note1);
		instance = this;

		myInit(true);
		buttonRight.setBackgroundResource(R.drawable.go_filter_32dp);
		
		rl_title = (RelativeLayout) findViewById(R.id.rl_title);
		rl_title.setBackgroundResource(R.drawable.et_underline_selector);
		rl_footer = (RelativeLayout) findViewById(R.id.rl_footer);
		rl_footer.setBackgroundResource(R.drawable.et_topline_selector);
		listView = (PullHSListView) findViewById(R.id.listView);
		// Registers this activity as the list's load listener, so reaching the end of the list
		// calls onLoad.
		listView.setInteface(this);
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.account_line2)));
		listView.setDividerHeight(2);
		editFindbox.setHint("请输入货号、商品名称及简称查询");
		
		listView.setAdapter(myAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Drops repeated taps that come too quickly, so one row cannot open its note
				// screen twice.
				if (BaseActivity.isFastClick()) {
					return;
				}
				viewIndex = position;

				String snotetype = datasetList.get(viewIndex).getNotetype();//datasetList中的当前List的位置
				String snoteno = datasetList.get(viewIndex).getNoteno();
				
				// Picks the note screen from the record type and passes its note number. PK and PY
				// both open KcpdNoteActivity, and any other type does nothing.
				switch (snotetype) {
				case "XS":
					Intent iXsck = new Intent();
					iXsck.setClass(CxkcmxActivity.this, XsckNoteActivity.class);
					iXsck.putExtra("noteno", snoteno);
					startActivity(iXsck);
					break;
				case "XT":
					Intent iXsth = new Intent();
					iXsth.setClass(CxkcmxActivity.this, XsthNoteActivity.class);
					iXsth.putExtra("noteno", snoteno);
					startActivity(iXsth);
					break;
				case "CG":
					Intent iCgrk = new Intent();
					iCgrk.setClass(CxkcmxActivity.this, CgrkNoteActivity.class);
					iCgrk.putExtra("noteno", snoteno);
					startActivity(iCgrk);
					break;
				case "CT":
					Intent iCgth = new Intent();
					iCgth.setClass(CxkcmxActivity.this, CgthNoteActivity.class);
					iCgth.putExtra("noteno", snoteno);
					startActivity(iCgth);
					break;                
				case "DR":
					Intent iDbrk = new Intent();
					iDbrk.setClass(CxkcmxActivity.this, DbrkNoteActivity.class);
					iDbrk.putExtra("noteno", snoteno);
					startActivity(iDbrk);
					break;
				case "DC":
					Intent iDbck = new Intent();
					iDbck.setClass(CxkcmxActivity.this, DbckNoteActivity.class);
					iDbck.putExtra("noteno", snoteno);
					startActivity(iDbck);
					break;
				case "XL":
					Intent iLskp = new Intent();
					iLskp.setClass(CxkcmxActivity.this, LskpNoteActivity.class);
					iLskp.putExtra("noteno", snoteno);
					startActivity(iLskp);
					break;
				case "PK":
					Intent iKcpd = new Intent();
					iKcpd.setClass(CxkcmxActivity.this, KcpdNoteActivity.class);
					iKcpd.putExtra("noteno", snoteno);
					startActivity(iKcpd);
					break;
				case "PY":
					Intent iKcpy = new Intent();
					iKcpy.setClass(CxkcmxActivity.this, KcpdNoteActivity.class);
					iKcpy.putExtra("noteno", snoteno);
					startActivity(iKcpy);
					break;
				}
			}
		});

		sMindate = DateUtil.dateToStr(new Date());
		sMaxdate = sMindate;

		// The header must be built first: getHeaderView sets gridheader and hScrollMaxWidth, and
		// the footer and every row later borrow gridheader's layout params.
		mHeadView = getHeaderView();
		rl_title.addView(mHeadView);

		mFooterView = getFooterView();
		rl_footer.addView(mFooterView);

		textSumamount0 = (TextView) findViewById(R.id.text_sumamount0);
		textSumamount1 = (TextView) findViewById(R.id.text_sumamount1);
		textSumamount2 = (TextView) findViewById(R.id.text_sumamount2);
		textSumcurr0 = (TextView) findViewById(R.id.text_sumcurr0);
		textSumcurr1 = (TextView) findViewById(R.id.text_sumcurr1);
		textSumcurr2 = (TextView) findViewById(R.id.text_sumcurr2);

		// One scroller drives the header, the footer and all rows, so a fling animates every grid
		// to the same X.
		scrollerCompat = ScrollerCompat.create(this);
		gridheader.setScroller(scrollerCompat);// 把滚动对象传入至gridheader
		gridfooter.setScroller(scrollerCompat);// 把滚动对象传入至gridfooter
		myAdapter.setScroller(scrollerCompat);// 把滚动对象传入至myAdapter    

		listView.setOnListener(new PullHSListView.HScrollListViewListener() {
			@Override
			public void onTouchDown(float x, float y) {
				// Takes the live X from the scroller if a fling is still running, otherwise from
				// the header, then stops the fling so the grids freeze where the finger landed.
				scrollXPos = scrollerCompat.isFinished() ? gridheader.getScrollX() : scrollerCompat.getCurrX();
				scrollerCompat.abortAnimation();//停止动画
				if (scrollXPos<0) scrollXPos =0;
				else if (scrollXPos>= hScrollMaxWidth - ToolUtil.dp2px(getApplicationContext(), 3)) scrollXPos = hScrollMaxWidth;
				setViewPosition(scrollXPos);
			}

			@Override
			public void onSliding(int lod) {
				// lod is the drag step in pixels; adding it and clamping keeps every grid inside
				// 0..hScrollMaxWidth while the finger moves.
				scrollXPos+=lod;
				if (scrollXPos<0) scrollXPos =0;
				else if (scrollXPos>hScrollMaxWidth) scrollXPos = hScrollMaxWidth;
					setViewPosition(scrollXPos);
			}

			@Override
			public void onFling(int beginX, int beginY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY, int overX, int overY) {  
				// 已在边界处且继续向外滑动时，不再产生横向速度
				if(gridheader.getScrollX() <= 0 && velocityX <= 0) {
					// Starting at 0 with 0 x velocity means a fling pushing past the left edge
					// only carries on vertically; the next branch does the same at the right edge.
					scrollerCompat.fling(0, beginY, 0, velocityY, minX, hScrollMaxWidth, minY, maxY, overX, overY);
				} else if(gridheader.getScrollX() >= hScrollMaxWidth && velocityX >= 0) {
					scrollerCompat.fling(hScrollMaxWidth, beginY, 0, velocityY, minX, hScrollMaxWidth, minY, maxY, overX, overY);
				} else {
					scrollerCompat.fling(gridheader.getScrollX(), beginY, velocityX, velocityY, minX, hScrollMaxWidth, minY, maxY, overX, overY);
				}

				// Redraws are requested on the header, the footer and each visible row so that all
				// of them follow the scroller's animation.
				gridheader.postInvalidate();//触发gridheader的重绘
				gridfooter.postInvalidate();//触发gridfooter的重绘
				for (int i=0;i<listView.getChildCount();i++) {
					if (listView.getChildAt(i).findViewById(R.id.hsl) !=null){
						listView.getChildAt(i).findViewById(R.id.hsl).postInvalidate();
					}
				}
				// The fling's end point is stored now and given to the adapter, so rows created
				// during or after the fling open at that end position.
				scrollXPos = scrollerCompat.getFinalX();
				if (myAdapter!=null) {
					myAdapter.setScrollXPos(scrollXPos);
				}

			}

			@Override
			public void onTouchUp(float x, float y) {//如果突然停在某个位置，则按滑动实际位置进行显示
				// The header's real scroll position becomes the shared offset when the finger
				// lifts, and every grid is aligned to it.
				scrollXPos = gridheader.getScrollX();
				if (scrollXPos<0) scrollXPos =0;
				else if (scrollXPos> hScrollMaxWidth) scrollXPos = hScrollMaxWidth;
					setViewPosition(scrollXPos);
			}

			// Only rows currently attached to the list can be scrolled directly; the adapter
			// receives the offset so recycled or new rows open at the same X.
			private void setViewPosition(int x){
				gridheader.scrollTo(x, 0);//改变gridheader的位置
				gridfooter.scrollTo(x, 0);//改变gridfooter的位置
				// 改变listView各条项的位置
				for (int i=0;i<listView.getChildCount();i++) {//设置listView各行的值
					if (listView.getChildAt(i).findViewById(R.id.hsl) !=null){
						listView.getChildAt(i).findViewById(R.id.hsl).scrollTo(x,0);
					}
				}
				if (myAdapter!=null) {
					myAdapter.setScrollXPos(x);
				}
			}
		});

		myFind();
	}
	
	private View getHeaderView() {
		View headView = View.inflate(this, R.layout.item_cxkcmx_title, null);
		gridheader = (HScrollLayout) headView.findViewById(R.id.hsl);
		// Total width is the fixed first column plus the scrolling part; only the scrolling part
		// is given to the header grid.
		iGridWidth = iColWidth1 + iScrollWidth;//表格总宽度
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) gridheader.getLayoutParams();
		params.width = iScrollWidth;//手机屏幕大小发生改变时，也要重新进行适配			
		gridheader.setLayoutParams(params);
		// Visible width for the scrolling part is the screen minus the fixed column and a 20 dp
		// margin. At 3 px per dp on a 1080 px screen, that is 1080-210-60=810, so hScrollMaxWidth
		// is 1605-810=795.
		int iTempWidth=ToolUtil.getScreenWidth(this)-iColWidth1-ToolUtil.dp2px(this,20);
		hScrollMaxWidth=iScrollWidth -iTempWidth;
		if (hScrollMaxWidth<0) hScrollMaxWidth=0;
		return headView;
	}

	private View getFooterView() {
		View footerView = View.inflate(this, R.layout.item_cxkcmx_footer, null);
		gridfooter = (HScrollLayout) footerView.findViewById(R.id.hsl);
		// Reads gridheader's params, so this must run after getHeaderView; the footer grid is
		// given that same params object, with the width set to iScrollWidth.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) gridheader.getLayoutParams();
		params.width = iScrollWidth;//手机屏幕大小发生改变时，也要重新进行适配            
		gridfooter.setLayoutParams(params);
		return  footerView;
	}

	/**
	 * @des 返回按钮点击事件
	 */
	@Override
	protected void myReturn() {
		finish();
	}

	/**
	 * @des 右侧按钮点击事件
	 */
	@Override
	protected void myRightButtonClick() {
		// Opens the filter screen; myFind later reads the filter fields of this activity.
		Intent intent;
		intent = new Intent();
		intent.setClass(CxkcmxActivity.this, Cxkcmx_filterActivity.class);
		startActivity(intent);
	}

	/**
	 * @des 按关键字查询
	 */
	@Override
	protected void myFind() {
		// Starts a fresh query: page goes back to 1, and the list, the seen-id keys and the footer
		// totals are emptied before the totals request goes out.
		CustomProgressDialog.showprogress(this, "", false);
		page = 1;
		// With totalrecord at -1, onLoad sees showrecord 0 >= -1 and loads nothing until the total
		// request has finished.
		totalrecord = -1;
		showrecord = 0;
		datasetList.clear();
		keys.clear();
		myAdapter.notifyDataSetChanged();
		textSumamount0.setText("");textSumcurr0.setText("");
		textSumamount1.setText("");textSumcurr1.setText("");
		textSumamount2.setText("");textSumcurr2.setText("");

		// 加入查询条件
		JSONObject j = new JSONObject();
		try {
			j.put("findbox", editFindbox.getText());// 第一条件框
			j.put("mindate", sMindate);
			j.put("maxdate", sMaxdate);
			// Optional filters are omitted rather than sent empty, so empty strings and ids of 0
			// or less do not narrow the query.
			if (!sWareno.equals(""))
				j.put("wareno", sWareno);
			if (!sWarename.equals(""))
				j.put("warename", sWarename);
			if (!sProdyear.equals(""))
				j.put("prodyear", sProdyear);
			if (!sSeasonname.equals(""))
				j.put("seasonname", sSeasonname);
			if (lHouseid > 0L)
				j.put("houseid", lHouseid);
			if (lProvid > 0L)
				j.put("provid", lProvid);
			if (lTypeid > 0L)
				j.put("typeid", lTypeid);
			if (lBrandid > 0L)
				j.put("brandid", lBrandid);
		} catch (JSONException e) {
			ToastUtil.makeText(instance, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
			return;
		}
		// The request body wraps the signature from HttpUtil.getSign and the query object as
		// {"sign":...,"data":...}.
		String s = "{\"sign\":" + HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), progtitle) + ",\"data\":" + j + "}";
		String url = userInfo.getApiurl() + "cxkcmx/total.do";
		// Created on the UI thread, so handleMessage runs on that thread and may touch views;
		// AccessNetwork posts the response to it.
		Handler h = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Only messages whose what is 0x123 are handled; any other message is ignored and
				// leaves the progress dialog as it was.
				if (msg.what == 0x123) {
					String strResult = msg.obj.toString(); // 取回网页返回结果
					try {
						JSONObject jo1 = new JSONObject(strResult); //转换成json对象
						int icode = jo1.getInt("code"); // 返回代码
						// code 0 shows the server message, a negative code sends the user to log
						// in again, and a positive code carries the totals in data.
						if (icode == 0) {
							ToastUtil.makeText(CxkcmxActivity.this, jo1.getString("msg"), Toast.LENGTH_SHORT).show();
							CustomProgressDialog.dismissprogress();
						} else if (icode < 0) {
							setMsg(jo1.getString("msg"));
							myRelogin(CxkcmxActivity.this);
						} else {
							//返回的字符串json对象
							JSONObject jDataObj = new JSONObject(jo1.getString("data"));
							Float totalamount0 = Float.parseFloat(jDataObj.getString("totalamount0"));
							Float totalamount1 = Float.parseFloat(jDataObj.getString("totalamount1"));
							Float balamount = Float.parseFloat(jDataObj.getString("balamount"));
							Double totalcurr0 = Double.parseDouble(jDataObj.getString("totalcurr0"));
							Double totalcurr1 = Double.parseDouble(jDataObj.getString("totalcurr1"));
							Double balcurr = Double.parseDouble(jDataObj.getString("balcurr"));

							textSumamount0.setText(ToolUtil.formatNumstr(totalamount0.toString()));
							textSumamount1.setText(ToolUtil.formatNumstr(totalamount1.toString()));
							textSumamount2.setText(ToolUtil.formatNumstr(balamount.toString()));
							// With getShowentersale not equal to 1, the curr0 and balance money
							// totals show as *** while the curr1 total stays visible.
							if (userInfo.getShowentersale()==1) {
								textSumcurr0.setText(ToolUtil.formatNumber(totalcurr0, 2));
								textSumcurr2.setText(ToolUtil.formatNumber(balcurr, 2));

							} else {
								textSumcurr0.setText("***");
								textSumcurr2.setText("***");
							}
							textSumcurr1.setText(ToolUtil.formatNumber(totalcurr1, 2));
							// Chains to the first page load only after the totals succeed; a
							// failed totals request leaves the list empty.
							myLoaddata();
							CustomProgressDialog.dismissprogress();
						}
					} catch (JSONException e) {
						CustomProgressDialog.dismissprogress();
						ToastUtil.makeText(CxkcmxActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}
			}
		};
		// The network call runs on a new thread; its result returns through the handler h.
		new Thread(new AccessNetwork("POST", url, s, h)).start();
	}

	/**
	 * @des 查询记录
	 */
	@Override
	protected void myLoaddata() {// 获取下一页记录
		// 加入查询条件
		JSONObject j = new JSONObject();
		try {
			j.put("findbox", editFindbox.getText());// 第一条件框
			// The page request carries only the search box text, the page number, pagesize and the
			// field list, alongside the same signed envelope.
			j.put("page", page);
			j.put("pagesize", pagesize);
			j.put("fieldlist", "*");
		} catch (JSONException e) {
			ToastUtil.makeText(instance, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
			return;
		}
		String s = "{\"sign\":" + HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), progtitle) + ",\"data\":" + j + "}";
		String url = userInfo.getApiurl() + "cxkcmx/list.do";
		Handler h = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0x123) {
					String strResult = msg.obj.toString(); // 取回网页返回结果

					try {
						JSONObject jo1 = new JSONObject(strResult); //转换成json对象
						int icode = jo1.getInt("code"); // 返回代码
						if (icode == 0) {
							ToastUtil.makeText(CxkcmxActivity.this, jo1.getString("msg"), Toast.LENGTH_SHORT).show();
							// On failure the page number is moved back so the next onLoad, which
							// adds 1, asks for the same page again; for example, page 3 fails,
							// page becomes 2, and onLoad requests 3.
							if (page > 1) {
								page--;
							}
							CustomProgressDialog.dismissprogress();
						} else if (icode < 0) {
							setMsg(jo1.getString("msg"));
							myRelogin(CxkcmxActivity.this);
						} else {
							myLoadView(jo1.getString("data"));
							CustomProgressDialog.dismissprogress();
						}
					} catch (JSONException e) {
						if (page > 1) {
							page--;
						}
						CustomProgressDialog.dismissprogress();
						ToastUtil.makeText(CxkcmxActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}
			}
		};
		//显示进度条		
		CustomProgressDialog.showprogress(this, "", false);
		new Thread(new AccessNetwork("POST", url, s, h)).start();
	}
	/**
	 * @des 记录加载
	 * @param sdata 单据列表
	 */
	private void myLoadView(String sdata) {
		try {
			// 先转化为json对象
			JSONObject jDataObj = new JSONObject(sdata);
			// The server's total count is what onLoad compares showrecord against to decide
			// whether more pages remain.
			totalrecord = jDataObj.getInt("total");// 共有记录数
			JSONArray jDataArr = new JSONArray(jDataObj.getString("list"));
			int len = jDataArr.length();
			for (int i = 0; i < len; i++) {
				JSONObject item = jDataArr.getJSONObject(i); // 转换为json对象
				Long sid = item.getLong("id");
				// Records whose id is already in keys are skipped, so overlapping pages never add
				// duplicate rows.
				if (keys.indexOf(sid.toString()) < 0) {
					// 显示相关信息
					Cxkcmx sbean = new Cxkcmx();
					sbean.setNotedate(item.getString("notedate"));
					sbean.setNoteno(item.getString("noteno"));
					sbean.setNotetype(item.getString("notetype"));
					sbean.setRemark(item.getString("remark"));
					sbean.setWlremark(item.getString("wlremark"));
					sbean.setPrice0(Float.parseFloat(item.getString("price0")));
					sbean.setAmount0(Float.parseFloat(item.getString("amount0")));
					sbean.setAmount1(Float.parseFloat(item.getString("amount1")));
					sbean.setAmount2(Float.parseFloat(item.getString("amount2")));
					sbean.setCurr0(Double.parseDouble(item.getString("curr0")));
					sbean.setCurr1(Double.parseDouble(item.getString("curr1")));
					sbean.setCurr2(Double.parseDouble(item.getString("curr2")));
					datasetList.add(sbean);
					showrecord += 1;
					keys.add(sid.toString());
				}
			}
			myAdapter.notifyDataSetChanged();
			// showrecord is reset to the number of distinct ids, overriding the per-row increments
			// above.
			showrecord = keys.size();
			textFooter.setText("已显示" + showrecord.toString() + "条记录(共" + totalrecord.toString() + "条)");
		} catch (Exception ex) {
			myAdapter.notifyDataSetChanged();
			ToastUtil.makeText(this, "数据异常:" + ex.getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
	}

	@Override
	public void onLoad() {
		// Once every reported record is shown, the loading footer is closed and no request is
		// made.
		if (showrecord >= totalrecord) {
			listView.loadComplete();
			return;
		}
		// After a 1 second delay the page number is advanced and the next page is requested;
		// loadComplete is called right after the request starts, not when it returns.
		new Handler().postDelayed(new Runnable(){
			public void run() {
				//执行的逻辑（刷新数据等操作）
				page += 1;
				myLoaddata();
				listView.loadComplete();
			}
		}, 1000);

	}

	/**
	 * @说明 自定义适配器MyAdapter计算记录总数
	 */
	public class MyAdapter extends BaseAdapter {
		/**
		 * The adapter keeps its own copies of the shared scroller and offset, set by the activity
		 * through setScroller and setScrollXPos.
		 */
		private Context mContext;
		private ScrollerCompat mScrollerCompat;
		private int scrollXPos;
		/**
		 * A single holder field reused by each getView call; it only refers to the row currently
		 * being bound.
		 */
		private ViewHolder mHolder;

		public void setScroller(ScrollerCompat mScrollerCompat) {
			this.mScrollerCompat = mScrollerCompat;
		}

		public void setScrollXPos(int pos) {
			this.scrollXPos = pos;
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
			return position;
		}

		@Override
		public View
		getView(final int position, View convertView, ViewGroup parent) {
			// A new row view is inflated only when no recycled view is offered; recycled views
			// bring back their holder through the tag.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_cxkcmx, null);
				mHolder = new ViewHolder();
				mHolder.hScrollLayout = (HScrollLayout) convertView.findViewById(R.id.hsl);
				mHolder.textNotedate = (TextView) convertView.findViewById(R.id.text_notedate);
				mHolder.textWlremark = (TextView) convertView.findViewById(R.id.text_wlremark);
				mHolder.textNoteno = (TextView) convertView.findViewById(R.id.text_noteno);
				mHolder.textRemark = (TextView) convertView.findViewById(R.id.text_remark);
				mHolder.textAmount0 = (TextView) convertView.findViewById(R.id.text_amount0);
				mHolder.textAmount1 = (TextView) convertView.findViewById(R.id.text_amount1);
				mHolder.textAmount2 = (TextView) convertView.findViewById(R.id.text_amount2);
				mHolder.textCurr0 = (TextView) convertView.findViewById(R.id.text_curr0);
				mHolder.textCurr1 = (TextView) convertView.findViewById(R.id.text_curr1);
				mHolder.textCurr2 = (TextView) convertView.findViewById(R.id.text_curr2);

				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}
			//当前表所在行记录
			Cxkcmx sbean = datasetList.get(position);
			// The note date and the note number are each split across two lines with
			// ToolUtil.subString so they fit the narrow fixed column.
			mHolder.textNotedate.setText(ToolUtil.subString(sbean.getNotedate(), 1, 10)+"\n"+ToolUtil.subString(sbean.getNotedate(), 12, 10));
			mHolder.textNoteno.setText(ToolUtil.subString(sbean.getNoteno(), 1, 8)+"\n"+ToolUtil.subString(sbean.getNoteno(), 9, 8));
			mHolder.textWlremark.setText(sbean.getWlremark());
			mHolder.textRemark.setText(sbean.getRemark());
			// A zero quantity blanks both its quantity cell and its money cell, so the row shows
			// only the columns that moved; a recycled view never keeps the old text.
			if (sbean.getAmount0() == 0)
			{
				mHolder.textAmount0.setText("");
				mHolder.textCurr0.setText("");
			} else {
				mHolder.textAmount0.setText(ToolUtil.formatNumstr(sbean.getAmount0().toString()));
				// Column 0 and column 2 money values are masked with *** when getShowentersale is
				// not 1, matching the footer totals; column 1 is always shown.
				if (userInfo.getShowentersale() == 1) {
					mHolder.textCurr0.setText(ToolUtil.formatNumber(sbean.getCurr0(), 2));
				} else {
					mHolder.textCurr0.setText("***");
				}
			}
			if (sbean.getAmount1() == 0)
			{
				mHolder.textAmount1.setText("");
				mHolder.textCurr1.setText("");
			} else {
				mHolder.textAmount1.setText(ToolUtil.formatNumstr(sbean.getAmount1().toString()));
				mHolder.textCurr1.setText(ToolUtil.formatNumber(sbean.getCurr1(), 2));
			}
			if (sbean.getAmount2() == 0)
			{
				mHolder.textAmount2.setText("");
				mHolder.textCurr2.setText("");
			} else {
				mHolder.textAmount2.setText(ToolUtil.formatNumstr(sbean.getAmount2().toString()));
				if (userInfo.getShowentersale() == 1) {
					mHolder.textCurr2.setText(ToolUtil.formatNumber(sbean.getCurr2(), 2));
				} else {
					mHolder.textCurr2.setText("***");
				}
			}
			// Each row is given the header's layout params with width iScrollWidth, so the
			// scrolling parts of the rows line up with the header columns.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) gridheader.getLayoutParams();
			params.width = iScrollWidth;//手机屏幕大小发生改变时，也要重新进行适配			
			mHolder.hScrollLayout.setLayoutParams(params);

			// Every row needs the shared scroller, otherwise the row cannot follow a fling started
			// on another row or on the header.
			if (mHolder.hScrollLayout != null && mScrollerCompat != null){//一定要设置值，否则其他行无法滚动
				mHolder.hScrollLayout.setScroller(mScrollerCompat);
			}
			// A stored offset of 0 is not used as-is while the scroller runs: the row falls back to
			// the scroller's current X, which may be mid-animation.
			if (scrollXPos != 0 || mScrollerCompat == null || mScrollerCompat.isFinished()) {
				mHolder.hScrollLayout.scrollTo(scrollXPos, 0);
			} else if (mScrollerCompat != null){
				mHolder.hScrollLayout.scrollTo(mScrollerCompat.getCurrX(), 0);
			}
			return convertView;
		}
		class ViewHolder {
			HScrollLayout hScrollLayout;
			TextView tv_title1, textNotedate, textNoteno, textNotetype, textWlremark;
			TextView textRemark, textAmount0, textAmount1, textAmount2;
			TextView textPrice0, textPrice1, textPrice2, textCurr0, textCurr1, textCurr2;
		}
		
	}

}
