/*
 * Shows a per-customer summary grid with a fixed first column, a horizontally scrollable block of
 * amount columns, a header row, a totals footer and a paged list. myFind resets the paging state
 * and posts the filter to the total endpoint on a background thread. It fills the footer totals
 * from the reply and then calls myLoaddata, which fetches a page from the listhz endpoint;
 * myLoadView parses that page into datasetList and skips customer ids already in keys. One
 * ScrollerCompat and the shared scrollXPos keep the header, the footer and every visible row at
 * the same horizontal offset, and the adapter reapplies that offset to recycled rows. Tapping a
 * row opens a detail screen with that row's figures, and the right button opens a filter screen.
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
import com.evmedex.evydress.model.Custcheck;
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

public class XsdzfxActivity extends BaseProgActivity implements PullHSListView.LoadListener{

	/**
	 * Static handle to the live screen, assigned in onCreate. getHeaderView measures the screen
	 * through it, so it must be set before the header is built.
	 */
	public static XsdzfxActivity instance = null;
	private HScrollLayout gridheader,gridfooter;
	private RelativeLayout rl_title,rl_footer;
	private View mHeadView,mFooterView;
	private PullHSListView listView;
	/**
	 * Reads datasetList, gridheader and iScrollWidth from the enclosing activity, so it only works
	 * while those are set up.
	 */
	public MyAdapter myAdapter = new MyAdapter();
	/**
	 * Rows in the order they were loaded. A row's index here is the list position the adapter and
	 * the click handler use.
	 */
	public ArrayList<Custcheck> datasetList = new ArrayList<Custcheck>();
	/**
	 * Both ends of the date range are sent only with the totals request in myFind.
	 */
	public String sMindate = "";
	public String sMaxdate = "";
	public String sCustname = "";
	public String sHousename = "";
	public Integer iOrderid = 0;
	//筛选或穿透带入开始==================
	public Long lCustid = 0l;
	/**
	 * Customer and house filters. Each is added to the totals request only when it is above zero,
	 * so the default 0 means no filter.
	 */
	public Long lHouseid = 0l;
	//筛选或穿透带入结束==================
	private int scrollXPos,hScrollMaxWidth; //滚动条
	/**
	 * Shared by the header, the footer and every row layout, so that one fling moves them all
	 * together.
	 */
	private ScrollerCompat scrollerCompat;
	private TextView textSumamountxs,textSumamountxt,textSumcurrxs,textSumcurrxt,textSumcurrfy,textSumcurrzk,textSumcurr0,textSumcurr1,textSumcurr2,textSumcurr3;
	/**
	 * Width in pixels of the fixed first column; the scrollable block sits to its right.
	 */
	private Integer iColWidth1 = ToolUtil.dip2px(120); //第一列宽度(客户列)
	/**
	 * iGridWidth is set in getHeaderView. iScrollWidth is the full pixel width of the scrollable
	 * column block and is applied to the header, the footer and every row.
	 */
	private Integer iGridWidth,iScrollWidth = ToolUtil.dip2px(720); //右侧其他列总宽度
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comm_note1);
		// Must run before getHeaderView below, which reads the screen width through instance.
		instance = this;
		myInit(true);
		buttonRight.setBackgroundResource(R.drawable.go_filter_32dp); //右按钮设置筛选图标
		
		//初始化变量===================================
		rl_title = (RelativeLayout) findViewById(R.id.rl_title);
		rl_title.setBackgroundResource(R.drawable.et_underline_selector);
		rl_footer = (RelativeLayout) findViewById(R.id.rl_footer);
		rl_footer.setBackgroundResource(R.drawable.et_topline_selector);
		listView = (PullHSListView) findViewById(R.id.listView);
		// Registers this activity's onLoad as the callback the list uses to ask for the next page.
		listView.setInteface(this);//设置加接口载数据   
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.account_line2)));
		listView.setDividerHeight(2);//分隔符加粗
		editFindbox.setHint("请输入客户名称及简称查询");//查询框提示文字
		listView.setAdapter(myAdapter);
		// Both ends start as today's date, so the first query covers a single day.
		sMindate = DateUtil.dateToStr(new Date()); //默认日期为当天
		sMaxdate = sMindate; //默认日期为当天
        
		//初始化表头===================================
		mHeadView = getHeaderView();
        rl_title.addView(mHeadView);
        
		//初始化表尾===================================
		mFooterView = getFooterView();
        rl_footer.addView(mFooterView);
        
        //获取项目对象==================================
        textSumamountxs = (TextView) findViewById(R.id.text_sumamountxs);
        textSumamountxt = (TextView) findViewById(R.id.text_sumamountxt);
        textSumcurrxs = (TextView) findViewById(R.id.text_sumcurrxs);
        textSumcurrxt = (TextView) findViewById(R.id.text_sumcurrxt);
        textSumcurrfy = (TextView) findViewById(R.id.text_sumcurrfy);
        textSumcurrzk = (TextView) findViewById(R.id.text_sumcurrzk);
        textSumcurr0 = (TextView) findViewById(R.id.text_sumcurr0);
        textSumcurr1 = (TextView) findViewById(R.id.text_sumcurr1);
        textSumcurr2 = (TextView) findViewById(R.id.text_sumcurr2);
        textSumcurr3 = (TextView) findViewById(R.id.text_sumcurr3);
        
		//滚动条===================================
		//实例化Scroller对象
        scrollerCompat = ScrollerCompat.create(this);
        gridheader.setScroller(scrollerCompat);
        gridfooter.setScroller(scrollerCompat);
        myAdapter.setScroller(scrollerCompat);
        
        //监听listview==================================
        listView.setOnListener(new PullHSListView.HScrollListViewListener() {
			@Override
			public void onTouchDown(float x, float y) {
				//获取垂直横向滚动条最后x轴坐标
				scrollXPos = scrollerCompat.isFinished() ? gridheader.getScrollX() : scrollerCompat.getCurrX();  
				//放弃由于fling导致的动画效果。设置动画结束
				scrollerCompat.abortAnimation();
				//修正滚动条的位置
				if(scrollXPos<0) scrollXPos=0;
				else if(scrollXPos >= hScrollMaxWidth-ToolUtil.dp2px(getApplicationContext(), 3)) scrollXPos = hScrollMaxWidth;
				
				//设置滚动条到指定位置
				setViewPosition(scrollXPos);
			}

			@Override
			public void onSliding(int position) {
				// position is the drag delta and accumulates into scrollXPos before clamping. For
				// example, 1450 plus 100 gives 1550, which is clamped to a maximum of 1500.
				scrollXPos += position;
				if(scrollXPos<0) scrollXPos=0;
				if(scrollXPos>hScrollMaxWidth) scrollXPos=hScrollMaxWidth;
				
				setViewPosition(scrollXPos);
			}

			@Override
			public void onFling(int startX, int startY, int velocityX,int velocityY, int minX, int maxX, int minY, int maxY, int initialX, int initialY) {
				// There are three cases. At the left edge moving left or standing still, the fling
				// starts at 0 with no horizontal velocity so it cannot go below 0. At the right
				// edge moving right, it starts at hScrollMaxWidth with no velocity. Otherwise it
				// flings from the header's offset, bounded by hScrollMaxWidth.
				if(gridheader.getScrollX()<=0 && velocityX<=0){
					scrollerCompat.fling(0, startY, 0, velocityY, minX, hScrollMaxWidth, minY, maxY, initialX, initialY);  
				}else if(gridheader.getScrollX()>=hScrollMaxWidth && velocityX >=0){
					scrollerCompat.fling(hScrollMaxWidth, startY, 0, velocityY, minX,hScrollMaxWidth, minY, maxY, initialX, initialY);
				}else{
					scrollerCompat.fling(gridheader.getScrollX(), startY, velocityX, velocityY,minX, hScrollMaxWidth, minY, maxY, initialX, initialY);
				}
				
				// Asks the header, the footer and each visible row's scroll layout to redraw so
				// the fling is drawn on all of them.
				gridheader.postInvalidate();
				gridfooter.postInvalidate();
				for (int i = 0; i < listView.getChildCount(); i++) {
					if( listView.getChildAt(i).findViewById(R.id.hsl) != null) {
						listView.getChildAt(i).findViewById(R.id.hsl).postInvalidate();
					}
				}
				
				// Stores the fling's end x rather than its current x, so rows the adapter binds
				// during the fling are placed at the final offset.
				scrollXPos = scrollerCompat.getFinalX();
				if (myAdapter!=null)
					myAdapter.setScrollXPos(scrollXPos);
			}
			
			@Override
			public void onTouchUp(float x, float y) {
				
				// On release, everything settles at the header's offset, clamped to
				// 0..hScrollMaxWidth.
				scrollXPos =  gridheader.getScrollX();
				if(scrollXPos<0) scrollXPos = 0;
				if(scrollXPos>hScrollMaxWidth) scrollXPos = hScrollMaxWidth;
				setViewPosition(scrollXPos);
				
			}

			// Moves only the rows currently attached to the list that contain an hsl layout. Rows
			// bound later pick up the offset through the adapter's stored scrollXPos.
			private void setViewPosition(int position) {
				gridheader.scrollTo(position, 0);
				gridfooter.scrollTo(position, 0);
				for (int i = 0; i < listView.getChildCount(); i++) {
					if( listView.getChildAt(i).findViewById(R.id.hsl) != null) {
						listView.getChildAt(i).findViewById(R.id.hsl).scrollTo(position, 0);
					}
				}
				
				if (myAdapter!=null)
					myAdapter.setScrollXPos(position);
			}

		});
		
        //listview点击事件==============================
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int viewindex, long arg3) {
		    	//防止多次点击=============================
		    	if (BaseActivity.isFastClick()) return;				
		    	//进入列表=================================
				viewIndex = viewindex; //取得当前行索引
				Intent intent = new Intent();
			    intent.setClass(XsdzfxActivity.this, Xsdzfx_mxActivity.class);
			    // The detail screen receives the tapped row's id, name and figures, with the
			    // figures under total* keys.
			    intent.putExtra("custid", datasetList.get(viewIndex).getCustid());
			    intent.putExtra("custname", datasetList.get(viewIndex).getCustname());
			    intent.putExtra("totalamountxs", datasetList.get(viewIndex).getAmountxs());
			    intent.putExtra("totalcurrxs", datasetList.get(viewIndex).getCurrxs());
			    intent.putExtra("totalcurrxt", datasetList.get(viewIndex).getCurrxt());
			    intent.putExtra("totalamountxt", datasetList.get(viewIndex).getAmountxt());
			    intent.putExtra("totalcurrfy", datasetList.get(viewIndex).getCurrfy());
			    intent.putExtra("totalcurr1", datasetList.get(viewIndex).getCurr1());
			    intent.putExtra("totalcurr2", datasetList.get(viewIndex).getCurr2());
			    intent.putExtra("totalcurr3", datasetList.get(viewIndex).getCurr3());
			    startActivity(intent);
		    	}
			});
        
        //查询数据==================================
        this.myFind();
	}
	
	//重写表头View
	private View getHeaderView() {
		View headView = View.inflate(this, R.layout.item_xsdzfx_title, null);
		
		//获取Scroller
        gridheader = (HScrollLayout) headView.findViewById(R.id.hsl);
        // Total row width: the fixed column plus the scrollable block.
        iGridWidth = iColWidth1 + iScrollWidth; 
        //根据屏显设置item每列的宽度
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) gridheader.getLayoutParams();
		layoutParams.width = iScrollWidth;
		gridheader.setLayoutParams(layoutParams);
		//设置滚动条偏移量
		hScrollMaxWidth = ToolUtil.getScreenWidth(instance) - iColWidth1 - ToolUtil.dp2px(instance, 20);
		// The scroll range is whatever the block does not fit. With the numbers above, 2160 - 660
		// = 1500px; if the block fits on screen, the range is clamped to 0 and no scrolling
		// occurs.
		hScrollMaxWidth = iScrollWidth - hScrollMaxWidth;  //如果屏幕尺寸小于grid width
		if(hScrollMaxWidth<0) hScrollMaxWidth=0;
		
		return headView;
	}
	
	//重写表尾View
	private View getFooterView() {
		View footerView = View.inflate(this, R.layout.item_xsdzfx_footer, null);
        gridfooter = (HScrollLayout) footerView.findViewById(R.id.hsl);
        //根据屏显设置item每列的宽度
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) gridheader.getLayoutParams();
		layoutParams.width = iScrollWidth;
		gridfooter.setLayoutParams(layoutParams);	        
		
		return footerView;
	}
	
	//实现父类中的返回按钮
	@Override
    protected void myReturn() {
		finish();
    }
	
	//实现父类中的右按钮
	@Override
    protected void myRightButtonClick() {
		//打开筛选页面
		Intent intent = new Intent();
		// The filter screen is started without a result request; nothing here reads a result back.
		intent.setClass(XsdzfxActivity.this, Xsdzfx_filterActivity.class);
	    startActivity(intent);
    }	

	//实现父类中find
	@Override
	protected void myFind() {
		CustomProgressDialog.showprogress(this, "", false);
		// Resets paging to page 1 with totalrecord -1, so onLoad's showrecord < totalrecord check
		// fails until a list reply sets the real total.
		page = 1;
		totalrecord= -1;
		showrecord = 0;
		datasetList.clear();
		// Clearing keys is needed so that customer ids from the previous search are not skipped as
		// duplicates.
		keys.clear();
		myAdapter.notifyDataSetChanged();
		textSumamountxs.setText("");
		textSumamountxt.setText("");
		textSumcurrxs.setText("");
		textSumcurrxt.setText("");
        textSumcurrfy.setText("");
        textSumcurrzk.setText("");
        textSumcurr0.setText("");
		textSumcurr1.setText("");
        textSumcurr2.setText("");
        textSumcurr3.setText("");
		//准备传递参数======================
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("findbox", editFindbox.getText());
			jsonObject.put("mindate", sMindate);
			jsonObject.put("maxdate", sMaxdate);
			if (lHouseid>0) jsonObject.put("houseid", lHouseid);
			if (lCustid>0) jsonObject.put("custid", lCustid);			
		} catch (JSONException e) {
			ToastUtil.makeText(instance, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
			return;			
		}
		//上传接口获取数据===================
	    String signStr = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), progtitle);
		String dataStr = "{\"sign\":"+ signStr +",\"data\":"+ jsonObject + "}";
	    String url = userInfo.getApiurl() + "custcheck/total.do";	//生成url调用接口等待服务端请求
	    
		// Created on the UI thread, so handleMessage runs there and can update views directly.
		// AccessNetwork runs on its own thread and posts its reply back through this handler.
		Handler threadHandler = new Handler(){
			public void handleMessage(Message msg) {
				// Only messages whose what equals 291 are handled; any other message is ignored.
				if(msg.what == 291){
					final String resultData = msg.obj.toString(); //获取请求数据
					try {
						//(1)读取并解析服务端返回主体数据=======================
						JSONObject resultObj = new JSONObject(resultData);
						// A code of 0 shows the server message, a negative code triggers a
						// re-login, and a positive code means success.
						int resultCode = resultObj.getInt("code"); //0其他错误 >0正确 <0登录超时
						if(resultCode == 0){ ////错误情况下
							ToastUtil.makeText(XsdzfxActivity.this, resultObj.getString("msg"), Toast.LENGTH_SHORT).show();
							CustomProgressDialog.dismissprogress();
						}else if(resultCode <0){ //登入超时的处理
							setMsg(resultObj.getString("msg"));
			            	myRelogin(XsdzfxActivity.this);
						}else{ //正常情况下
							//(2)读取并解析返回body的data段=======================					 
							JSONObject dataObj = new JSONObject(resultObj.getString("data")); //获取data段 
							 // Each total arrives as a string and is parsed. A missing key throws
							 // JSONException, which the catch below turns into a toast.
							 Float amountxs = Float.parseFloat(dataObj.getString("totalamountxs"));
							 Float amountxt = Float.parseFloat(dataObj.getString("totalamountxt"));
							 Double currxs = Double.parseDouble(dataObj.getString("totalcurrxs"));
							 Double currxt = Double.parseDouble(dataObj.getString("totalcurrxt"));
							 Double currfy = Double.parseDouble(dataObj.getString("totalcurrfy"));
							 Double currzk = Double.parseDouble(dataObj.getString("totalcurrzk"));
							 Double curr0 = Double.parseDouble(dataObj.getString("totalcurr0"));
							 Double curr1 = Double.parseDouble(dataObj.getString("totalcurr1"));
							 Double curr2 = Double.parseDouble(dataObj.getString("totalcurr2"));
							 Double curr3 = Double.parseDouble(dataObj.getString("totalcurr3"));
							 // A zero total is shown as a blank cell rather than as 0.
							 if (amountxs!=0) {
								 textSumamountxs.setText(ToolUtil.formatNumstr(amountxs.toString()));
							 }else{
								 textSumamountxs.setText("");
							 }
							 if (amountxt!=0) {
								 textSumamountxt.setText(ToolUtil.formatNumstr(amountxt.toString()));
							 }else{
								 textSumamountxt.setText("");
							 }
							 if (currxs!=0) {
								 textSumcurrxs.setText(ToolUtil.formatNumber(currxs,2));
							 }else{
								 textSumcurrxs.setText("");
							 }
							 if (currxt!=0) {
								 textSumcurrxt.setText(ToolUtil.formatNumber(currxt,2));
							 }else{
								 textSumcurrxt.setText("");
							 }
							 if (currfy!=0) {
								 textSumcurrfy.setText(ToolUtil.formatNumber(currfy,2));
							 }else{
								 textSumcurrfy.setText("");
							 }
							 if (currzk!=0) {
								 textSumcurrzk.setText(ToolUtil.formatNumber(currzk,2));
							 }else{
								 textSumcurrzk.setText("");
							 }
							 if (curr0!=0) {
								 textSumcurr0.setText(ToolUtil.formatNumber(curr0,2));
							 }else{
								 textSumcurr0.setText("");
							 }
							 if (curr1!=0) {
								 textSumcurr1.setText(ToolUtil.formatNumber(curr1,2));
							 }else{
								 textSumcurr1.setText("");
							 }
							 if (curr2!=0) {
								 textSumcurr2.setText(ToolUtil.formatNumber(curr2,2));
							 }else{
								 textSumcurr2.setText("");
							 }
							 if (curr3!=0) {
								 textSumcurr3.setText(ToolUtil.formatNumber(curr3,2));
							 }else{
								 textSumcurr3.setText("");
							 }
							// The first list page is requested only after the totals succeed, so a
							// failed totals call leaves the list empty.
							myLoaddata();
							CustomProgressDialog.dismissprogress();
						}
					} catch (JSONException e) {
						CustomProgressDialog.dismissprogress();
						ToastUtil.makeText(XsdzfxActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}
			}
		};
		Thread thread = new Thread(new AccessNetwork("POST", url, dataStr, threadHandler));
		thread.start();
	}

	//实现父类中的myLoaddata
	@Override
	protected void myLoaddata() {
		//准备传递参数======================
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("findbox", editFindbox.getText());
			// Asks for page number page with pagesize rows. The date range and id filters are not
			// part of this request.
			jsonObject.put("page", page);
			jsonObject.put("pagesize", pagesize);
			jsonObject.put("fieldlist", "*");	
		} catch (JSONException e) {
			ToastUtil.makeText(instance, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
			return;			
		}
		//上传接口获取数据===================
	    String signStr = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), progtitle);
		String dataStr = "{\"sign\":"+ signStr +",\"data\":"+ jsonObject + "}";
	    String url = userInfo.getApiurl() + "custcheck/listhz.do";	//生成url调用接口等待服务端请求
	    
		Handler threadHandler = new Handler(){
			public void handleMessage(Message msg) {
				if(msg.what == 291){
					final String resultData = msg.obj.toString(); //获取请求数据
					try {
						//(1)读取并解析服务端返回主体数据=======================
						JSONObject resultObj = new JSONObject(resultData);
						int resultCode = resultObj.getInt("code"); //0其他错误 >0正确 <0登录超时
						if(resultCode == 0){ ////错误情况下
							ToastUtil.makeText(XsdzfxActivity.this, resultObj.getString("msg"), Toast.LENGTH_SHORT).show();
							// On error the page counter steps back, so the next onLoad asks for
							// the same page again. Page 1 is never decremented.
							if (page > 1) {
								page--;
							}
							CustomProgressDialog.dismissprogress();
						}else if(resultCode <0){ //登入超时的处理
							setMsg(resultObj.getString("msg"));
			            	myRelogin(XsdzfxActivity.this);
						}else{ //正常情况下
							//(2)读取并解析返回body的data段=======================
							myLoadView(resultObj.getString("data"));
							CustomProgressDialog.dismissprogress();
						}
						
					} catch (JSONException e) {
						if (page > 1) {
							page--;
						}
						CustomProgressDialog.dismissprogress();
						ToastUtil.makeText(XsdzfxActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}
			}
		};
		
		// The progress dialog is dismissed in the handler on the error, success and parse-failure
		// paths.
		CustomProgressDialog.showprogress(this, "", false);
		Thread thread = new Thread(new AccessNetwork("POST", url, dataStr, threadHandler));
		thread.start();
	}
	
	//加载listdata
	private void myLoadView(String data){
		Custcheck ckdata;
		Long custid;
		
    	//解析返回的列表数据======================
    	JSONObject dataObj;
		try {
			dataObj = new JSONObject(data);
			// The server's total row count drives onLoad's decision to ask for further pages.
			totalrecord = dataObj.getInt("total");
			JSONArray dataList = new JSONArray(dataObj.getString("list")); //放入数组中
        	int mCount = dataList.length();
	        for (int i = 0; i < mCount; i++){
	        	dataObj = dataList.getJSONObject(i);
	        	//如果keys中已经存在，跳过
	        	custid = dataObj.getLong("custid");
	        	// Skips any customer id already loaded, so a row returned on two pages appears
	        	// only once.
	        	if (keys.indexOf(custid.toString())<0){
	        		ckdata = new Custcheck();
	        		ckdata.setCustid(custid);
	        		ckdata.setCustname(dataObj.getString("custname"));
	        		ckdata.setAmountxs(Float.parseFloat(dataObj.getString("amountxs")));
	        		ckdata.setCurrxs(Double.parseDouble(dataObj.getString("currxs")));
	        		ckdata.setAmountxt(Float.parseFloat(dataObj.getString("amountxt")));
	        		ckdata.setCurrxt(Double.parseDouble(dataObj.getString("currxt")));
	        		ckdata.setCurr0(Double.parseDouble(dataObj.getString("curr0")));
	        		ckdata.setCurr1(Double.parseDouble(dataObj.getString("curr1")));
	        		ckdata.setCurr2(Double.parseDouble(dataObj.getString("curr2")));
	        		ckdata.setCurr3(Double.parseDouble(dataObj.getString("curr3")));
	        		ckdata.setCurrfy(Double.parseDouble(dataObj.getString("currfy")));
	        		ckdata.setCurrzk(Double.parseDouble(dataObj.getString("currzk")));
		            datasetList.add(ckdata);
		            showrecord++;
		            keys.add(custid.toString());
	        	}
	        }
	        
	        myAdapter.notifyDataSetChanged();
			// showrecord is reset to keys.size(), the number of distinct customers added since the
			// last myFind.
			showrecord = keys.size();
	        textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");
		} catch (Exception e) {
			myAdapter.notifyDataSetChanged();
			showrecord = keys.size();
			textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");
			ToastUtil.makeText(XsdzfxActivity.this, "数据异常:" + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

    //LoadListener接口的onLoad
	@Override
	public void onLoad() {
		// Pages further only while fewer rows are shown than the total. For example, with a total
		// of 45 and a page size of 20, pages 2 and 3 load and then loading stops at 45.
		if (showrecord < totalrecord){
	        //当翻页时，page自动增加
	        new Handler().postDelayed(new Runnable() {
	            public void run() {
	            	page++;
	            	myLoaddata();
		            listView.loadComplete();
	            }
	        }, 1000);
		}else{
	        listView.loadComplete();
		}
	}

    public class MyAdapter extends BaseAdapter {
        private Context mContext;
        private ViewHolder mHolder;
        private ScrollerCompat mScrollerCompat;
        /**
         * The last offset set by the activity, which is applied to each row as it is bound.
         */
        private int scrollXPos;
        
		public void setScroller(ScrollerCompat scrollerCompat) {
            this.mScrollerCompat = scrollerCompat;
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
            if (convertView == null) {
            	// Inflates a row once and caches its views in a ViewHolder on the tag. Recycled
            	// rows reuse those views, so every field is rewritten below, including blanks for
            	// zeros.
            	convertView = getLayoutInflater().inflate(R.layout.item_xsdzfx, null);
                mHolder = new ViewHolder();
                mHolder.hScrollLayout = (HScrollLayout) convertView.findViewById(R.id.hsl);
                mHolder.textCustid = (TextView) convertView.findViewById(R.id.text_custid);
                mHolder.textCustname = (TextView) convertView.findViewById(R.id.text_custname);
                mHolder.textAmountxs = (TextView) convertView.findViewById(R.id.text_amountxs);
                mHolder.textCurrxs = (TextView) convertView.findViewById(R.id.text_currxs);
                mHolder.textAmountxt = (TextView) convertView.findViewById(R.id.text_amountxt);
                mHolder.textCurrxt = (TextView) convertView.findViewById(R.id.text_currxt);
                mHolder.textCurr0 = (TextView) convertView.findViewById(R.id.text_curr0);
                mHolder.textCurr1 = (TextView) convertView.findViewById(R.id.text_curr1);
                mHolder.textCurr2 = (TextView) convertView.findViewById(R.id.text_curr2);
                mHolder.textCurr3 = (TextView) convertView.findViewById(R.id.text_curr3);
                mHolder.textCurrfy = (TextView) convertView.findViewById(R.id.text_currfy);
                mHolder.textCurrzk = (TextView) convertView.findViewById(R.id.text_currzk);
                convertView.setTag(mHolder);
            } else {
            	mHolder = (ViewHolder) convertView.getTag();
            }
            
            Custcheck ckdata = datasetList.get(position);
            mHolder.textCustid.setText(ckdata.getCustid().toString());
            mHolder.textCustname.setText(ckdata.getCustname());
            if (ckdata.getAmountxs()!=0){
            	mHolder.textAmountxs.setText(ToolUtil.formatNumstr(ckdata.getAmountxs().toString()));
            }else{
            	mHolder.textAmountxs.setText("");
            }
            if (ckdata.getCurrxs()!=0){
            	mHolder.textCurrxs.setText(ToolUtil.formatNumber(ckdata.getCurrxs(),2));
            }else{
            	mHolder.textCurrxs.setText("");
            }
            if (ckdata.getAmountxt()!=0){
            	mHolder.textAmountxt.setText(ToolUtil.formatNumstr(ckdata.getAmountxt().toString()));
            }else{
            	mHolder.textAmountxt.setText("");
            }
            if (ckdata.getCurrxt()!=0){
            	mHolder.textCurrxt.setText(ToolUtil.formatNumber(ckdata.getCurrxt(),2));
            }else{
            	mHolder.textCurrxt.setText("");
            }
            if (ckdata.getCurr0()!=0){
            	mHolder.textCurr0.setText(ToolUtil.formatNumber(ckdata.getCurr0(),2));
            }else{
            	mHolder.textCurr0.setText("");
            }
            if (ckdata.getCurr1()!=0){
            	mHolder.textCurr1.setText(ToolUtil.formatNumber(ckdata.getCurr1(),2));
            }else{
            	mHolder.textCurr1.setText("");
            }
            if (ckdata.getCurr2()!=0){
            	mHolder.textCurr2.setText(ToolUtil.formatNumber(ckdata.getCurr2(),2));
            }else{
            	mHolder.textCurr2.setText("");
            }
            if (ckdata.getCurr3()!=0){
            	mHolder.textCurr3.setText(ToolUtil.formatNumber(ckdata.getCurr3(),2));
            }else{
            	mHolder.textCurr3.setText("");
            }
            if (ckdata.getCurrfy()!=0){
            	mHolder.textCurrfy.setText(ToolUtil.formatNumber(ckdata.getCurrfy(),2));
            }else{
            	mHolder.textCurrfy.setText("");
            }
            if (ckdata.getCurrzk()!=0){
            	mHolder.textCurrzk.setText(ToolUtil.formatNumber(ckdata.getCurrzk(),2));
            }else{
            	mHolder.textCurrzk.setText("");
            }
            
            //根据屏显更新
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) gridheader.getLayoutParams();
    		layoutParams.width = iScrollWidth;
    		mHolder.hScrollLayout.setLayoutParams(layoutParams);
    		
            // 判断ScrollerCompat对象是否存在
            if (mHolder.hScrollLayout != null && mScrollerCompat != null)  {
                // 设置ScrollerCompat到mScroller
                mHolder.hScrollLayout.setScroller(mScrollerCompat);
            }
            // A nonzero stored offset is applied directly. When the stored offset is zero and a
            // fling is running, the fling's current x is used so that rows appearing mid-fling
            // match the others; with no fling, the row is placed at 0.
            if (this.scrollXPos!=0) {
            	mHolder.hScrollLayout.scrollTo(scrollXPos, 0);
            }else{
            	//获取当前的滚动条位置
            	int scrollXPos;
            	if (mScrollerCompat != null) {
            		scrollXPos = mScrollerCompat.isFinished() ? this.scrollXPos : mScrollerCompat.getCurrX();
            		//设置滚动条到指定位置
            		mHolder.hScrollLayout.scrollTo(scrollXPos, 0);
            	}
            }
            
            return convertView;
        }

        class ViewHolder {
        	HScrollLayout hScrollLayout;
        	TextView tv_title1;
            TextView textCustid;
            TextView textCustname;
            TextView textAmountxs;
            TextView textCurrxs;
            TextView textAmountxt;
            TextView textCurrxt;
        	TextView textCurr0;
            TextView textCurr1;
            TextView textCurr2;
            TextView textCurr3;
            TextView textCurrfy;
            TextView textCurrzk;
        }          
    }

}
