/*
 * Shows a paged, horizontally scrollable stock list for one query date, loaded from the server's
 * cxkczy/list.do endpoint and filtered by the public criteria fields. onCreate builds a fixed
 * header and a totals footer, then hands one ScrollerCompat to the header, the footer and the
 * adapter, so drags and flings move the header, the footer and every visible row's HScrollLayout
 * to the same offset. myFind resets paging and calls myLoaddata, which posts a signed JSON request
 * on a background thread. The Handler passes the response to myLoadView, which appends rows not
 * yet seen (keyed by wareid) and updates the totals. onLoad fetches the next page at the end of
 * the list; tapping a row opens the detail activity and tapping a thumbnail opens a large-image
 * dialog.
 */
package com.evmedex.evydress.prog;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.ScrollerCompat;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evmedex.evydress.BaseProgActivity;
import com.evmedex.evydress.R;
import com.evmedex.evydress.model.Constant;
import com.evmedex.evydress.model.Cxkczy;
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
 * The query criteria and the static instance are public mutable state; myLoaddata reads the
 * criteria afresh every time it builds a request, so changing them only takes effect at the next
 * myFind or page load.
 */
public class CxkczyActivity extends BaseProgActivity implements PullHSListView.LoadListener {
	/** 当前activity实例 */
	public static CxkczyActivity instance = null;
	/** 列表Adapter */
	public MyAdapter myAdapter = new MyAdapter();
	/** 查询结果列表  */
	public ArrayList<Cxkczy> datasetList = new ArrayList<>();
	/** 排序方向 */
	public String sOrder = "";
	/** 查询日期 */
	public String sCxdate = "";
	/** 高级查询参数 */
	public String sWareno = "", sBrandname = "", sProvname = "", sTypename = "", sWarename = "", sProdyear = "", sSeasonname = "", sHousename = "";
	/** 排序方式 */
	public Integer iOrderid = 0;
	/** 门店id */
	public Long lHouseid = 0L;
	/** 高级查询参数 */
	public Long lTypeid = 0L, lBrandid = 0L, lProvid = 0L;
	/** 左列栏目宽度 */
	private Integer iColWidth1 = ToolUtil.dip2px(100f);
	/** 右边滚动区域宽度 */
	private Integer iScrollWidth = ToolUtil.dip2px(540);
	/** 总宽度 */
	private Integer iGridWidth;
	/** 标题行、合计行 */
	private View mHeadView, mFooterView;
	/** 数据列表 */
	private PullHSListView listView;
	/** 标题栏、合计栏容器 */
	private RelativeLayout rl_footer, rl_title;
	/** 滚动栏目 */
	private HScrollLayout gridheader, gridfooter;
	/** 滚动控制 */
	private ScrollerCompat scroller;
	/**
	 * Horizontal offset shared by the header, the footer and the rows; the touch handlers keep it
	 * within 0..hScrollMaxWidth.
	 */
	private int scrollXPos;       //当前的滚动位置
	/** 最大水平滚动距离 */
	private int hScrollMaxWidth;
	/** 汇总合计栏位 **/
	private TextView textSumamount, textSumcurr, textSumretailcurr;

	/**
	 * 载入create
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comm_note1);
		instance = this;

		//初始化界面控件
		myInit(true);

		//设置界面显示
		buttonRight.setBackgroundResource(R.drawable.go_filter_32dp);
		rl_title = (RelativeLayout) findViewById(R.id.rl_title);
		rl_title.setBackgroundResource(R.drawable.et_underline_selector);
		rl_footer = (RelativeLayout) findViewById(R.id.rl_footer);
		rl_footer.setBackgroundResource(R.drawable.et_topline_selector);
		listView = (PullHSListView) findViewById(R.id.listView);
		// Registers this activity's onLoad as the callback the list fires when it needs the next
		// page.
		listView.setInteface(this);
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.account_line2)));
		listView.setDividerHeight(2); //设置分割线高度
		editFindbox.setHint("请输入货号、商品名称及简称查询");
		listView.setAdapter(myAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id)
			{
				// Ignores rapid repeated taps so the detail screen is not started twice.
				if (isFastClick()) return;
				viewIndex = position;

				// The ware id is read back from the row's text_wareid view, which getView fills
				// with the Cxkczy's wareid; parseLong needs that text to be numeric.
				TextView textWareid = (TextView) view.findViewById(R.id.text_wareid);
				//打开呈现库存
				CustomProgressDialog.showprogress(CxkczyActivity.this, "", false);
				Intent intent = new Intent();
				intent.setClass(CxkczyActivity.this, Cxkczy2Activity.class);
				// The detail screen receives the ware, the house filter and the query date, so it
				// shows the same scope as this list.
				intent.putExtra("wareid", Long.parseLong(textWareid.getText().toString())); //商品ID
				intent.putExtra("houseid", lHouseid);
				intent.putExtra("daystr", sCxdate);
				startActivity(intent);
				overridePendingTransition(0, 0);
			}
		});

		// Default query date is today, formatted by DateUtil.
		sCxdate = DateUtil.dateToStr(new Date());
		if (userInfo.getGlevelid() != 0 && userInfo.getGlevelid() != 5) {
			// This must run before getHeaderView below, because hScrollMaxWidth is computed there
			// from iScrollWidth.
			iScrollWidth = ToolUtil.dip2px(398f);
		}
		//角色为1、2时，默认只查询所属门店
		if (userInfo.getGlevelid() == 1 || userInfo.getGlevelid() == 2) {
			// For glevelid 1 or 2 the house filter is fixed to the user's own house before the
			// first query.
			lHouseid = userInfo.getHouseid();
			sHousename = userInfo.getHousename();
		}

		//初始化标题栏
		mHeadView = getHeaderView();
		// The header must be built before the footer, because getFooterView reads gridheader's
		// LayoutParams.
		rl_title.addView(mHeadView);
		mFooterView = getFooterView();
		rl_footer.addView(mFooterView);

		//总汇信息 设置
		textSumamount = (TextView) findViewById(R.id.text_sumamount);
		textSumcurr = (TextView) findViewById(R.id.text_sumcurr);
		textSumretailcurr = (TextView) findViewById(R.id.text_sumretailcurr);
		//角色不为0、5时，去除成本价、成本额信息
		if (userInfo.getGlevelid() != 0 && userInfo.getGlevelid() != 5) {
			// Hides the cost price and cost amount columns and their dividers in the header and
			// footer; getView hides the same columns in each row.
			findViewById(R.id.text_titleprice).setVisibility(View.GONE);
			findViewById(R.id.text_titlecurr).setVisibility(View.GONE);
			findViewById(R.id.view_titleprice).setVisibility(View.GONE);
			findViewById(R.id.view_titlecurr).setVisibility(View.GONE);
			findViewById(R.id.view_sumprice).setVisibility(View.GONE);
			findViewById(R.id.view_sumcurr).setVisibility(View.GONE);
			findViewById(R.id.text_sumprice).setVisibility(View.GONE);
			findViewById(R.id.text_sumcurr).setVisibility(View.GONE);

			iScrollWidth = ToolUtil.dip2px(398f);
		}

		// One scroller instance is given to the header, the footer and the adapter; onFling drives
		// it and reads its final X back into scrollXPos.
		scroller = ScrollerCompat.create(this);
		gridheader.setScroller(scroller);
		gridfooter.setScroller(scroller);
		myAdapter.setScroller(scroller);
		listView.setOnListener(new PullHSListView.HScrollListViewListener() {
			@Override
			public void onTouchDown(float x, float y) {
				// If a fling is still running, its current X is the true position; abortAnimation
				// then stops it so the finger takes over. Within 3dp of the right edge the
				// position snaps to the edge: with hScrollMaxWidth 870px at density 3 (9px), an
				// offset of 862 becomes 870.
				scrollXPos = scroller.isFinished() ? gridheader.getScrollX() : scroller.getCurrX();
				scroller.abortAnimation();
				// 判断边界情况
				if (scrollXPos < 0) {
					scrollXPos = 0;
				} else if (scrollXPos >= hScrollMaxWidth - ToolUtil.dp2px(getApplicationContext(), 3)) {
					scrollXPos = hScrollMaxWidth;
				}
				setViewPosition(scrollXPos);
			}

			@Override
			public void onSliding(int scrollX) {
				// scrollX is the drag delta since the last event, added to the running offset and
				// clamped; for example 860 + 20 with a maximum of 870 gives 870.
				scrollXPos += scrollX;
				// 判断边界情况
				if (scrollXPos < 0) {
					scrollXPos = 0;
				} else if (scrollXPos > hScrollMaxWidth) {
					scrollXPos = hScrollMaxWidth;
				}
				setViewPosition(scrollXPos);
			}

			@Override
			public void onFling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY, int overX, int overY) {
				// 已在边界且继续向外滑动时，不带水平速度
				if ((gridheader.getScrollX() <= 0) && (velocityX <= 0) || (gridheader.getScrollX() >= hScrollMaxWidth) && (velocityX >= 0)) {
					if (gridheader.getScrollX() >= hScrollMaxWidth) {
						scroller.fling(hScrollMaxWidth, startY, 0, velocityY, minX, hScrollMaxWidth, minY, maxY, overX, overY);
					} else {
						scroller.fling(0, startY, 0, velocityY, minX, hScrollMaxWidth, minY, maxY, overX, overY);
					}
				} else {
					// Otherwise the fling starts from the header's current offset, with the
					// horizontal range capped at hScrollMaxWidth.
					scroller.fling(gridheader.getScrollX(), startY, velocityX, velocityY, minX, hScrollMaxWidth, minY, maxY, overX, overY);
				}
				// Invalidates the header, the footer and each visible row container so they redraw
				// while the fling runs.
				gridheader.postInvalidate();
				gridfooter.postInvalidate();
				//调用数据子项所有Scroll的postInvalidate
				for (int i = 0; i < listView.getChildCount(); i++) {
					if (listView.getChildAt(i).findViewById(R.id.hsl) != null) {
						listView.getChildAt(i).findViewById(R.id.hsl).postInvalidate();
					}
				}
				// Taking the fling's final X lets the next onSliding delta start from where the
				// fling will stop.
				scrollXPos = scroller.getFinalX();
				if (myAdapter != null) {
					myAdapter.setScrollXPos(scrollXPos);
				}
			}

			@Override
			public void onTouchUp(float x, float y) {
				// On release the header's actual offset is taken as the position, clamped, and
				// applied to all parts so any drift between them is corrected.
				scrollXPos = gridheader.getScrollX();

				// 判断边界情况
				if (scrollXPos < 0) {
					scrollXPos = 0;
				} else if (scrollXPos > hScrollMaxWidth) {
					scrollXPos = hScrollMaxWidth;
				}
				setViewPosition(scrollXPos);
			}

			// Scrolls the header, the footer and every currently attached row that has an hsl view
			// to the same X, and records it in the adapter.
			private void setViewPosition(int scrollXPos) {
				gridheader.scrollTo(scrollXPos, 0);
				gridfooter.scrollTo(scrollXPos, 0);

				for (int i = 0; i < listView.getChildCount(); i++) {
					if (listView.getChildAt(i).findViewById(R.id.hsl) != null) {
						listView.getChildAt(i).findViewById(R.id.hsl).scrollTo(scrollXPos, 0);
					}
				}

				if (myAdapter != null) {
					myAdapter.setScrollXPos(scrollXPos);
				}
			}
		});

		//开始执行查询
		myFind();
	}

	/** 标题部分 */
	private View getHeaderView() {
		View vItem = View.inflate(this, R.layout.item_cxkczy1_title, null);
		gridheader = (HScrollLayout) vItem.findViewById(R.id.hsl);
		// Sum of the fixed left column and the scrollable part.
		iGridWidth = iColWidth1 + iScrollWidth;
		// 设置scrolllayout里面内容的宽度
		LinearLayout.LayoutParams layoutParams5 = (LinearLayout.LayoutParams) gridheader.getLayoutParams();
		layoutParams5.width = iScrollWidth;
		gridheader.setLayoutParams(layoutParams5);
		//最大水平滚动距离
		int g = ToolUtil.getScreenWidth(this) - iColWidth1 - ToolUtil.dp2px(CxkczyActivity.this, 10f);
		hScrollMaxWidth = iScrollWidth - g;
		// If the columns fit on screen the difference is negative; clamping to 0 disables
		// horizontal scrolling.
		if (hScrollMaxWidth < 0) hScrollMaxWidth = 0;

		return vItem;
	}

	/** 汇总合计部分 */
	private View getFooterView() {
		View vItem = View.inflate(this, R.layout.item_cxkczy1_footer, null);
		gridfooter = (HScrollLayout) vItem.findViewById(R.id.hsl);
		// 设置scrolllayout里面内容的宽度
		LinearLayout.LayoutParams layoutParams5 = (LinearLayout.LayoutParams) gridheader.getLayoutParams();
		layoutParams5.width = iScrollWidth;
		gridfooter.setLayoutParams(layoutParams5);

		return vItem;
	}

	/** 返回 */
	@Override
	protected void myReturn() {
		// Closes the screen with no confirmation.
		finish();
	}

	/** 高级过滤 */
	@Override
	protected void myRightButtonClick() {
		// Opens the advanced filter screen.
		Intent intent = new Intent();
		intent.setClass(this, Cxkczy1Activity.class);
		startActivity(intent);
	}

	/**
	 * 显示记录
	 */
	@Override
	protected void myFind() {
		//查询条件
		page = 1;
		// Stays -1 until a response supplies the real total.
		totalrecord = -1;  //默认为-1，等待获取的实际总数
		showrecord = 0;
		// The list and the keys are cleared together so duplicate filtering starts afresh for the
		// new query.
		datasetList.clear();
		// Notifying right after the clear empties the visible list before the new request returns.
		myAdapter.notifyDataSetChanged();
		keys.clear();

		myLoaddata();
	}

	/**
	 * 后台读取数据,输入条件+已经加载数据+每页记录数
	 */
	@Override
	protected void myLoaddata() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("findbox", editFindbox.getText());
			obj.put("page", page);
			obj.put("pagesize", pagesize);  //每页记录数
			obj.put("fieldlist", "*");      //需要返回的字段
			// Any iOrderid other than 1, 2 or 3 falls to the default wareno ordering.
			switch (iOrderid) {
				case 1:
					obj.put("orderlist", "warename " + sOrder); //字段排序，按商品名称排序
					break;
				case 2:
					obj.put("orderlist", "amount " + sOrder); //字段排序，按存量排序
					break;
				case 3:
					obj.put("orderlist", "retailcurr " + sOrder); //字段排序，按吊牌额排序
					break;
				default:
					obj.put("orderlist", "wareno " + sOrder); //字段排序，货号大小排序
			}
			obj.put("cxdate", sCxdate);
			// Only non-empty text filters and positive ids are sent, so "" and 0 both mean no
			// filter. sBrandname, sProvname, sTypename and sHousename are never sent; the matching
			// ids filter instead.
			if (!sWareno.equals("")) obj.put("wareno", sWareno);
			if (!sWarename.equals("")) obj.put("warename", sWarename);
			if (!sProdyear.equals("")) obj.put("prodyear", sProdyear);
			if (!sSeasonname.equals("")) obj.put("seasonname", sSeasonname);
			if (lHouseid > 0) obj.put("houseid", lHouseid);
			if (lProvid > 0) obj.put("provid", lProvid);
			if (lTypeid > 0) obj.put("typeid", lTypeid);
			if (lBrandid > 0) obj.put("brandid", lBrandid);
		} catch (JSONException e) {
			ToastUtil.makeText(instance, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
			return;
		}

		// The request body is built by string concatenation, so the value returned by getSign is
		// inserted as-is and must already be valid JSON.
		String sData = "{\"sign\":" + HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), progtitle) + ",\"data\":" + obj + "}";
		System.out.println(">>>>> " + obj);
		//发送请求
		String sUrl = userInfo.getApiurl() + "cxkczy/list.do";
		// The Handler is created on the UI thread and given to AccessNetwork on the worker thread;
		// only messages whose what equals 291 are processed.
		Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 291) {
					//处理要返回的JSON格式数据
					String sResult = msg.obj.toString();
					try {
						JSONObject rootObj = new JSONObject(sResult);
						int code = rootObj.getInt("code");
						// On a business failure the page counter is rolled back, so the next
						// onLoad asks for the same page again.
						if (code == 0) { //业务处理失败
							ToastUtil.makeText(CxkczyActivity.this, rootObj.getString("msg"), Toast.LENGTH_SHORT).show();
							if (page > 1) {
								page--;
							}
							CustomProgressDialog.dismissprogress();
						} else if (code < 0) {
							setMsg(rootObj.getString("msg"));
							myRelogin(CxkczyActivity.this);
						} else {
							//正常处理
							myLoadView(rootObj.getString("data"));
							CustomProgressDialog.dismissprogress();
						}
					} catch (JSONException e) {
						// A response that is not valid JSON is handled like a failure: the page is
						// rolled back, the progress dialog is closed and a network error is shown.
						if (page > 1) {
							page--;
						}
						CustomProgressDialog.dismissprogress();
						ToastUtil.makeText(CxkczyActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}
			}
		};
		// The progress dialog is shown before the worker thread starts, and the handler dismisses
		// it on the success, failure and JSON-error paths.
		CustomProgressDialog.showprogress(this, "", false);
		new Thread(new AccessNetwork("POST", sUrl, sData, mHandler)).start();
	}

	/** 显示记录 */
	private void myLoadView(String data) {
		try {
			JSONObject jso = new JSONObject(data);
			// Totals come as strings and are parsed; a non-numeric value throws and falls into the
			// catch below.
			totalrecord = jso.getInt("total");
			Float totalamount = Float.parseFloat(jso.getString("totalamount"));
			textSumamount.setText(ToolUtil.formatNumstr(totalamount.toString()));
			Double totalcurr = Double.parseDouble(jso.getString("totalcurr"));
			textSumcurr.setText(ToolUtil.formatNumber(totalcurr, 2));
			Double totalretailcurr = Double.parseDouble(jso.getString("totalretailcurr"));
			textSumretailcurr.setText(ToolUtil.formatNumber(totalretailcurr, 2));

			//当前页记录
			JSONArray dataArray = new JSONArray(jso.getString("list"));
			int arraysize = dataArray.length();
			for (int i = 0; i < arraysize; i++) {
				JSONObject iobj = dataArray.getJSONObject(i);
				Long wareid = iobj.getLong("wareid");  //以wareid作为关键字

				// keys.indexOf is a linear search over the wareids loaded so far; a ware already
				// present from an earlier page is skipped, which keeps rows unique when pages
				// overlap.
				if (keys.indexOf(wareid.toString()) < 0) {  //新的记录，id键值不存在时才添加
					Cxkczy mal = new Cxkczy();
					mal.setWareid(wareid);  //商品
					mal.setWarename(iobj.getString("warename"));
					mal.setUnits(iobj.getString("units"));
					mal.setWareno(iobj.getString("wareno"));  //货号
					mal.setAmount(Float.parseFloat(iobj.getString("amount")));  //存量
					mal.setRetailsale(Float.parseFloat(iobj.getString("retailsale")));
					mal.setRetailcurr(Double.parseDouble(iobj.getString("retailcurr")));  //吊牌额
					mal.setPrice(Float.parseFloat(iobj.getString("price")));
					mal.setCurr(Double.parseDouble(iobj.getString("curr")));  //成本额
					mal.setTypename(iobj.getString("typename")); //品类名称
					mal.setBrandname(iobj.getString("brandname")); //品牌
					mal.setProdyear(iobj.getString("prodyear"));
					mal.setImagename(iobj.getString("imagename")); //url图片名称
					datasetList.add(mal);
					showrecord += 1;

					keys.add(wareid.toString());  //添加id键值，在下拉读取新页面，过滤新增重复记录用
				}
			}
			// One notification after the loop redraws all rows appended from this page.
			myAdapter.notifyDataSetChanged();

			// showrecord is set to keys.size(), the number of distinct wares loaded since myFind,
			// which overrides the per-row increments.
			showrecord = keys.size();
			textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");

		} catch (Exception e) {
			// Rows parsed before the exception stay in the list, and the footer still reports the
			// count reached.
			myAdapter.notifyDataSetChanged();
			showrecord = keys.size();
			textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");
			ToastUtil.makeText(this, "数据异常:" + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/** 加载下一页数据 */
	@Override
	public void onLoad() {
		// Once the distinct rows loaded reach the server's total, the load indicator is stopped
		// and no request is made.
		if (showrecord >= totalrecord) {  //已经到了最后一条记录
			listView.loadComplete();
			return;
		}

		final Handler handler = new Handler();
		// After a one-second delay the next page is requested; loadComplete runs as soon as the
		// request is sent, without waiting for the response.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				page += 1;          //下一页
				myLoaddata();       //装载数据
				listView.loadComplete();
			}
		}, 1000);
	}


	/** 展示图片 */
	private void myShowWareImage(final Cxkczy curcxkcgl) {
		// Wares with no image name open no dialog.
		String imagename = curcxkcgl.getImagename();
		if (ToolUtil.isNull(imagename)) {
			return;
		}
		final Dialog dialog = new Dialog(this, R.style.edit_AlertDialog_style);
		dialog.setContentView(R.layout.image_view);
		TextView textWarename = (TextView) dialog.findViewById(R.id.text_ware);
		textWarename.setText(curcxkcgl.getWareno() + " " + curcxkcgl.getWarename());
		ImageView img = (ImageView) dialog.findViewById(R.id.image);
		ImageButton btn_close = (ImageButton) dialog.findViewById(R.id.button_close);
		btn_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});

		//显示图片
		String downloadurl = Constant.ALIOSS_FILE_HOST + imagename;
		// The dialog loads the full image with no resize parameter; the big default picture is
		// shown while it loads, when the URL is null and when loading fails.
		RequestOptions options = new RequestOptions()
				.placeholder(R.drawable.pict_defa_ware_big)            //图片默认
				.fallback(R.drawable.pict_defa_ware_big)               //url为空的时候
				.error(R.drawable.pict_defa_ware_big);                 //图片加载出错的时候
		Glide.with(this)
				.load(downloadurl)
				.apply(options)
				.into(img);

		dialog.setCanceledOnTouchOutside(true);
		Window w = dialog.getWindow();
		w.setGravity( Gravity.BOTTOM );
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		//设置宽度撑满窗口
		Display mDisplay = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams mParams = dialog.getWindow()
				.getAttributes();
		// Sets the dialog to 95% of the display width; with Gravity.BOTTOM it sits at the bottom
		// of the screen.
		mParams.width = (int) (mDisplay.getWidth() * 0.95);
		dialog.getWindow().setAttributes(mParams);
		dialog.show();
	}

	/** 库存查询适配器 */
	public class MyAdapter extends BaseAdapter {
			/**
			 * Holds the offset and scroller that the activity passes in through the two setters.
			 */
			private int scrollXPos;
		private ScrollerCompat scroller;
		private ViewHolder holder;

		public void setScroller(ScrollerCompat scroller) {
			this.scroller = scroller;
		}

		public void setScrollXPos(int scrollXPos) {
			this.scrollXPos = scrollXPos;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated and its holder created only when there is no recycled
			// view; a recycled view supplies its holder through the tag.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_cxkczy1, null);
				holder = new ViewHolder();
				holder.textWareid = (TextView) convertView.findViewById(R.id.text_wareid);
				holder.textWareno = (TextView) convertView.findViewById(R.id.text_wareno);
				holder.textWarename = (TextView) convertView.findViewById(R.id.text_warename);
				holder.textUnits = (TextView) convertView.findViewById(R.id.text_units);
				holder.textTypename = (TextView) convertView.findViewById(R.id.text_typename);
				holder.textBrandname = (TextView) convertView.findViewById(R.id.text_brandname);
				holder.textProdyear = (TextView) convertView.findViewById(R.id.text_prodyear);
				holder.textRetailsale = (TextView) convertView.findViewById(R.id.text_retailsale);
				holder.textRetailcurr = (TextView) convertView.findViewById(R.id.text_retailcurr);
				holder.textPrice = (TextView) convertView.findViewById(R.id.text_price);
				holder.textCurr = (TextView) convertView.findViewById(R.id.text_curr);
				holder.textAmount = (TextView) convertView.findViewById(R.id.text_amount);
				holder.imageWare = (ImageView) convertView.findViewById(R.id.image_ware);

				//角色不为0、5时，隐藏敏感的成本价、成本额信息
				if (userInfo.getGlevelid() != 0 && userInfo.getGlevelid() != 5) {
					holder.textPrice.setVisibility(View.GONE);
					holder.textCurr.setVisibility(View.GONE);
					convertView.findViewById(R.id.view_price).setVisibility(View.GONE);
					convertView.findViewById(R.id.view_curr).setVisibility(View.GONE);
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final Cxkczy dal = datasetList.get(position);

			holder.textWareid.setText(dal.getWareid().toString());
			holder.textWarename.setText(dal.getWarename());
			holder.textUnits.setText(dal.getUnits());      //单位
			holder.textWareno.setText(dal.getWareno());    //货号
			holder.textAmount.setText(ToolUtil.formatNumstr(dal.getAmount().toString()));  //存量
			holder.textTypename.setText(dal.getTypename());//品类
			holder.textBrandname.setText(dal.getBrandname());  //品牌
			holder.textProdyear.setText(dal.getProdyear());     //年份
			holder.textRetailsale.setText(ToolUtil.formatDecimal(dal.getRetailsale(), 2));  //吊牌价
			holder.textRetailcurr.setText(ToolUtil.formatDecimal(dal.getRetailcurr(), 2));  //吊牌额
			holder.textPrice.setText(ToolUtil.formatDecimal(dal.getPrice(), 2));  //成本价
			holder.textCurr.setText(ToolUtil.formatDecimal(dal.getCurr(), 2));  //成本额

			final String imagename = dal.getImagename(); //url图片名称
			// Thumbnails use the image host's resize parameter to request a 100×100 fill instead
			// of the full image.
			if (!ToolUtil.isNull(imagename)) {
				//从OSS服务器获取图片
				String downloadurl = Constant.ALIOSS_FILE_HOST + imagename + "?x-oss-process=image/resize,m_fill,h_100,w_100";

				RequestOptions options = new RequestOptions()
						.placeholder(R.drawable.pict_defa_ware)           //图片默认
						.fallback(R.drawable.pict_defa_ware)              //url为空的时候
						.error(R.drawable.pict_defa_ware);                //图片加载出错的时候
				Glide.with(CxkczyActivity.this)
						.load(downloadurl)
						.apply(options)
						.into(holder.imageWare);
			} else {  //无图片时显示默认图
				// Clearing the pending Glide request stops a recycled row from later showing the
				// previous ware's image.
				Glide.with(CxkczyActivity.this).clear(holder.imageWare);
				holder.imageWare.setImageResource(R.drawable.pict_defa_ware);
			}
			// A new listener is set on every bind so a tap shows the ware currently bound at this
			// position.
			holder.imageWare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					myShowWareImage(dal);
				}
			});

			return convertView;
		}

		class ViewHolder{
			HScrollLayout hScrollLayout;
			TextView textWareid;
			TextView textWareno;
			TextView textWarename;
			TextView textUnits;
			TextView textTypename;
			TextView textBrandname;
			TextView textProdyear;
			TextView textRetailsale;
			TextView textRetailcurr;
			TextView textPrice;
			TextView textCurr;
			TextView textAmount;
			ImageView imageWare;
		}
	}

}
