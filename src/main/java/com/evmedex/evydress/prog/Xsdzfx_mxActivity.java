/*
 * Shows one customer's detail records for the date range held by XsdzfxActivity.instance, as a
 * paged list whose wide column area scrolls sideways in step with a header row and a footer row.
 * onCreate reads the customer and the precomputed totals from the launching intent, builds the
 * header and footer, and wires one ScrollerCompat into them and the adapter. It then calls myFind
 * for page one. myLoaddata posts the query on a background thread, its Handler passes the reply to
 * myLoadView, which appends new rows to datasetList, and onLoad asks for the next page when the
 * list is pulled. Tapping an "XS" or "XT" row opens the matching note screen for that row's note
 * number.
 */
package com.evmedex.evydress.prog;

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
import com.evmedex.evydress.R;
import com.evmedex.evydress.help.XsckNoteActivity;
import com.evmedex.evydress.help.XsthNoteActivity;
import com.evmedex.evydress.model.V_custcheck_data;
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

/**
 * Implements PullHSListView.LoadListener so the list calls onLoad when more rows are wanted; page,
 * showrecord, totalrecord and keys together decide whether another page is fetched.
 */
public class Xsdzfx_mxActivity extends BaseActivity implements
		PullHSListView.LoadListener {

	private PullHSListView listView;
	public TextView textFooter;
	private ScrollerCompat scrollerCompat;
	private HScrollLayout gridheader,gridfooter;
	private View mHeadView,mFooterView;
	private RelativeLayout rl_title,rl_footer;
    /**
     * Whole-range quantity totals passed in by the launcher; a value of 0 is shown as an empty
     * cell rather than as 0.
     */
    private float totalamountxs,totalamountxt;
	private TextView textTotalamtxs;
	private TextView textTotalamtxt;
	/**
	 * Position in datasetList of the last tapped row, set before the note screen is opened.
	 */
	public int viewIndex; 
	/**
	 * hScrollMaxWidth is the farthest the column area may scroll right and is fixed in
	 * getHeaderView; scrollXPos is the shared offset that the touch callbacks keep within
	 * 0..hScrollMaxWidth and push to every row.
	 */
	private int hScrollMaxWidth,scrollXPos;
	public Long sCustid;
  
	private Integer iGridWidth;
	public Integer page = 1; // 当前页
	public Integer pagesize = 15; // 每页记录数
	/**
	 * totalrecord is the server's total row count and showrecord the number of distinct rows
	 * loaded; onLoad stops paging once showrecord reaches totalrecord.
	 */
	public Integer totalrecord;
	public Integer showrecord;
	public MyAdapter myAdapter = new MyAdapter();
	public ArrayList<V_custcheck_data> datasetList = new ArrayList<V_custcheck_data>();

	/**
	 * Widths in pixels of the fixed first column and of the scrollable column strip; both feed the
	 * maximum scroll computed in getHeaderView.
	 */
	private Integer iColWidth1 = ToolUtil.dip2px(75);
	private Integer iScrollWidth = ToolUtil.dip2px(800);
	
	private TextView textTotalcurrxs,textTotalcurrxt,textTotalcurr1,textTotalcurr2,textTotalcurr3;
	private Double totalcurrxs,totalcurrxt,totalcurrfy,totalcurr1,totalcurr2,totalcurr3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comm_nofind);
		myInit(false);
		
		// The launcher must supply these extras; absent numeric keys read as 0, so their total
		// cells stay blank.
		Bundle bundle = getIntent().getExtras();
		sCustid = bundle.getLong("custid");
		textTitle.setText(bundle.getString("custname"));
		totalamountxs = bundle.getFloat("totalamountxs");
		totalamountxt = bundle.getFloat("totalamountxt");
		totalcurrxs = bundle.getDouble("totalcurrxs");
		totalcurrxt = bundle.getDouble("totalcurrxt");
		totalcurrfy = bundle.getDouble("totalcurrfy");
		totalcurr1 = bundle.getDouble("totalcurr1");
		totalcurr2 = bundle.getDouble("totalcurr2");
		totalcurr3= bundle.getDouble("totalcurr3");
		
		textFooter = (TextView) this.findViewById(R.id.text_footer);
        pagesize = 15;
		rl_title = (RelativeLayout) this.findViewById(R.id.rl_title);
		rl_title.setBackgroundResource(R.drawable.et_underline_selector);
		rl_footer = (RelativeLayout) this.findViewById(R.id.rl_footer);
		rl_footer.setBackgroundResource(R.drawable.et_topline_selector);
		
		listView = (PullHSListView) this.findViewById(R.id.listView);
		// Registers this activity as the load listener, so pulling past the end of the list calls
		// onLoad.
		listView.setInteface(this);
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.account_line2)));
		listView.setDividerHeight(2);
		listView.setAdapter(myAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
        		// Ignores rapid repeat taps so that one tap does not open the note screen twice.
        		if(isFastClick()){
        			return;
        		}
        		//保存当前记录索引号
        		viewIndex = position;
				String notetype = datasetList.get(viewIndex).getNotetype();
				String noteno=  datasetList.get(viewIndex).getNoteno();
    			// Only the types "XS" and "XT" open a screen; any other type does nothing.
    			switch (notetype) {
    			  case "XS":
	    				Intent i0=new Intent();
						i0.setClass(Xsdzfx_mxActivity.this,XsckNoteActivity.class);
						i0.putExtra("noteno", noteno);
						startActivity(i0);
    			     break;
    			  case "XT":
	    				Intent i1=new Intent();
						i1.setClass(Xsdzfx_mxActivity.this,XsthNoteActivity.class);
						i1.putExtra("noteno", noteno);
						startActivity(i1);
    			    break;
    			  default:
    			    break;
    			}
            }});
          
		
		// getHeaderView must run before getFooterView, because the footer reuses gridheader's
		// layout params and hScrollMaxWidth is set in the header step.
		mHeadView = getHeaderView();
		rl_title.addView(mHeadView);
		mFooterView = getFooterView();
		rl_footer.addView(mFooterView);
		
		textTotalamtxs = (TextView) findViewById(R.id.text_totalamtxs);
		textTotalamtxt = (TextView) findViewById(R.id.text_totalamtxt);
		textTotalcurrxs = (TextView) findViewById(R.id.text_totalcurrxs);
		textTotalcurrxt = (TextView) findViewById(R.id.text_totalcurrxt);
		textTotalcurr1 = (TextView) findViewById(R.id.text_totalcurr1);
		textTotalcurr2 = (TextView) findViewById(R.id.text_totalcurr2);
		textTotalcurr3 = (TextView) findViewById(R.id.text_totalcurr3);
		// Each total follows the same rule as the row cells: zero is blanked, quantities go
		// through formatNumstr, and money goes through formatNumber with two decimals.
		if(totalamountxs == 0){
			textTotalamtxs.setText("");
		}else textTotalamtxs.setText(ToolUtil.formatNumstr(String.valueOf(totalamountxs)));
		if(totalamountxt == 0){
			textTotalamtxt.setText("");
		}else textTotalamtxt.setText(ToolUtil.formatNumstr(String.valueOf(totalamountxt)));
		if(totalcurrxs == 0){
			textTotalcurrxs.setText("");
		}else textTotalcurrxs.setText(ToolUtil.formatNumber(totalcurrxs,2));
		if(totalcurrxt == 0){
			textTotalcurrxt.setText("");
		}else textTotalcurrxt.setText(ToolUtil.formatNumber(totalcurrxt,2));
		if(totalcurr1 == 0){
			textTotalcurr1.setText("");
		}else textTotalcurr1.setText(ToolUtil.formatNumber(totalcurr1,2));
		if(totalcurr2 == 0){
			textTotalcurr2.setText("");
		}else textTotalcurr2.setText(ToolUtil.formatNumber(totalcurr2,2));
		if(totalcurr3 == 0){
			textTotalcurr3.setText("");
		}else textTotalcurr3.setText(ToolUtil.formatNumber(totalcurr3,2));
		
        /**
         * 新建一个共用的滚动控制类
         */
        scrollerCompat = ScrollerCompat.create(this);

        // Header, footer and every row share this one scroller, so a fling started on the list
        // moves all of them to the same offset.
        gridheader.setScroller(scrollerCompat);
        gridfooter.setScroller(scrollerCompat);
        myAdapter.setScroller(scrollerCompat);
        listView.setOnListener(new PullHSListView.HScrollListViewListener() {

            @Override
            public void onTouchDown(float x, float y) {
                // Starts from where a running fling currently is, or from the header's resting
                // offset when no fling is active, then stops the fling so the drag begins from
                // there.
                scrollXPos = scrollerCompat.isFinished() ? gridheader.getScrollX() : scrollerCompat.getCurrX();
                // 强制滚动停止
                scrollerCompat.abortAnimation();
                
                if (scrollXPos < 0) {
                    scrollXPos = 0;
                } else if (scrollXPos >= hScrollMaxWidth - ToolUtil.dp2px(getApplicationContext(), 3)) {
                    scrollXPos = hScrollMaxWidth;
                }
                
                setViewPosition(scrollXPos);
            }

            @Override
            public void onSliding(int deltalX) {
                // deltalX is added to the offset, which is then clamped to 0..hScrollMaxWidth, so
                // dragging past either edge stops the columns at that edge.
                scrollXPos = scrollXPos + deltalX;

                if (scrollXPos < 0) {
                    scrollXPos = 0;
                } else if (scrollXPos > hScrollMaxWidth) {
                    scrollXPos = hScrollMaxWidth;
                }
                setViewPosition(scrollXPos);

            }

            // 当用户抬起手时回调该方法
            @Override
            public void onFling(int left, int top, int vX, int vY,
                                int minX, int maxX, int minY, int maxY,
                                int fX, int fY) {
                // At an edge, with velocity pointing further out, the fling starts at that edge
                // with zero horizontal speed, so only the vertical part moves. Otherwise it starts
                // at the header's offset with the user's speed. In all three branches the right
                // bound is hScrollMaxWidth, not the maxX passed in.
                if (gridheader.getScrollX() <= 0 && vX <= 0) {
                    scrollerCompat.fling(0, top, 0, vY, minX, hScrollMaxWidth, minY,
                            maxY, fX, fY);
                } else if (gridheader.getScrollX() >= hScrollMaxWidth
                        && vX >= 0) {
                    scrollerCompat.fling(hScrollMaxWidth, top, 0, vY,
                            minX, hScrollMaxWidth, minY, maxY, fX, fY);
                } else {
                    scrollerCompat.fling(gridheader.getScrollX(), top, vX,
                    										vY, minX, hScrollMaxWidth, minY, maxY,
                            fX, fY);
                }

                // Requests a redraw of the header, the footer and each visible row that has a
                // scroll strip, so they pick up the scroller's motion.
                gridheader.postInvalidate();
                gridfooter.postInvalidate();

                for (int i = 0; i < listView.getChildCount(); i++) {
                	if(listView.getChildAt(i).findViewById(R.id.hsl)!=null){
                		listView.getChildAt(i).findViewById(R.id.hsl)
                        .postInvalidate();
                	}
                }

                // Stores the fling's end position in the adapter, so rows bound during or after
                // the fling open at the same offset.
                scrollXPos = scrollerCompat.getFinalX();
                if(myAdapter != null)
        		{
                	myAdapter.setScrollXPos(scrollXPos);
        		}
            }

            // 当用户抬起手时回调该方法

            @Override
            public void onTouchUp(float x, float y) {
                // After a drag, the header's offset is taken as the reference; it is clamped and
                // copied to the footer and the rows so that all end aligned.
                scrollXPos = gridheader.getScrollX();
                if (scrollXPos < 0) {
                	scrollXPos = 0;
                } else if (scrollXPos > hScrollMaxWidth) {
                	scrollXPos = hScrollMaxWidth;
                }
                setViewPosition(scrollXPos);
            }
          
            // Only rows currently attached to the list are scrolled here; recycled or new rows get
            // the position from the adapter in getView.
            private void setViewPosition(int position) {
            	gridheader.scrollTo(position, 0);
            	gridfooter.scrollTo(position, 0);

                for (int i = 0; i < listView.getChildCount(); i++) {
                	if(listView.getChildAt(i).findViewById(R.id.hsl)!=null){
                		listView.getChildAt(i)
                            .findViewById(R.id.hsl).scrollTo(position, 0);
                	}
                }

                if(myAdapter != null)
        		{
                	myAdapter.setScrollXPos(position);
        		}
            }
        });
		
		//首次进入界面前先查询原始数据
		myFind();
	}

	private View getHeaderView()
	{
		View headerView = View.inflate(this, R.layout.item_xsdzfx_mx_title, null);
		gridheader = (HScrollLayout)headerView.findViewById(R.id.hsl);
        
        iGridWidth = iColWidth1 + iScrollWidth;
       
        // Fixes the header strip to iScrollWidth so its columns line up with the rows, which get
        // the same width in getView.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)gridheader.getLayoutParams();
        layoutParams.width = iScrollWidth;
        gridheader.setLayoutParams(layoutParams);
		
        // 计算出滚动最大宽度
        int max = iScrollWidth - (ToolUtil.getScreenWidth(this) - iColWidth1 - ToolUtil.dp2px(this, 10));
        hScrollMaxWidth = max;

        if (hScrollMaxWidth < 0) {
        	hScrollMaxWidth = 0;
        }
		return headerView;
	}
	
	private View getFooterView()
	{
		View footerView = View.inflate(this, R.layout.item_xsdzfx_mx_footer, null);
		gridfooter = (HScrollLayout)footerView.findViewById(R.id.hsl);
        
		// Takes gridheader's layout params object, so getHeaderView must have run first; header
		// and footer then hold the same params instance.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)gridheader.getLayoutParams();
        layoutParams.width = iScrollWidth;
        gridfooter.setLayoutParams(layoutParams);
		
		return footerView;
	}
	
	protected void myReturn() {
		finish();		
	}

	//根据过滤条件重新查询
	private void myFind(){
		CustomProgressDialog.showprogress(this,"",false);
        page =1;
        // With totalrecord at -1, onLoad sees showrecord >= totalrecord and requests no further
        // page until the first reply sets the real total.
        totalrecord = -1;
      	showrecord = 0;
      	///清空内存
		datasetList.clear();
		// Notifies the adapter right after clearing so the list does not try to draw rows from the
		// emptied list.
		myAdapter.notifyDataSetChanged();
		
		keys.clear();
		//查询指定页面且检索条件归零
		myLoaddata();
	}

	/**
	 * Binds datasetList rows and keeps each row's scroll strip at the offset last set by the
	 * scroll callbacks.
	 */
	public class MyAdapter extends BaseAdapter
    {
        private ViewHolder mHolder;

        private ScrollerCompat mScrollerCompat;

        /**
         * Last offset reported by setViewPosition or onFling; it is used when binding a row so
         * that new or recycled rows match the header.
         */
        private int scrollXPos;

        public void setScroller(ScrollerCompat scrollerCompat)
        {
            mScrollerCompat = scrollerCompat;
        }

        public void setScrollXPos(int scrollXPos)
        {
            this.scrollXPos = scrollXPos;
        }

        @Override
        public int getCount()
        {
            return datasetList.size();
        }

        @Override
        public Object getItem(int position)
        {
            return datasetList.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Inflates only when no recycled view is given and caches the row's child views in a
            // ViewHolder stored as the tag; later binds reuse it.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_xsdzfx_mx, null);
                mHolder = new ViewHolder();
                
                mHolder.hScrollLayout = (HScrollLayout)convertView.findViewById(R.id.hsl);
                mHolder.textNotedate = (TextView)convertView
                        .findViewById(R.id.text_notedate);
                mHolder.textRemark0 = (TextView)convertView
                        .findViewById(R.id.text_remark0);
                mHolder.textRemark = (TextView)convertView
                        .findViewById(R.id.text_remark);
                mHolder.textNoteno = (TextView)convertView
                        .findViewById(R.id.text_noteno);
                mHolder.textCurr1 = (TextView)convertView
                        .findViewById(R.id.text_curr1);
                mHolder.textCurr2 = (TextView)convertView
                        .findViewById(R.id.text_curr2);
                mHolder.textCurr3 = (TextView)convertView
                        .findViewById(R.id.text_curr3);
                mHolder.textCurrfy = (TextView)convertView
                        .findViewById(R.id.text_currfy);
                mHolder.textCurrxs = (TextView)convertView
                        .findViewById(R.id.text_currxs);
                mHolder.textCurrxt = (TextView)convertView
                        .findViewById(R.id.text_currxt);
                mHolder.textAmountxs = (TextView)convertView
                        .findViewById(R.id.text_amountxs);
                mHolder.textAmountxt = (TextView)convertView
                        .findViewById(R.id.text_amountxt);
                
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder)convertView.getTag();
            }

        	V_custcheck_data vo = (V_custcheck_data)datasetList.get(position);
        	
			mHolder.textNotedate.setText(vo.getNotedate());
			mHolder.textRemark0.setText(vo.getRemark0());
			mHolder.textRemark.setText(vo.getRemark());
			mHolder.textNoteno.setText(vo.getNoteno());
			// Zero amounts leave the cell blank; other quantities are formatted as strings, and
			// money is shown with two decimals.
			if(vo.getAmountxs() == 0){
			mHolder.textAmountxs.setText("");
			}else mHolder.textAmountxs.setText(ToolUtil.formatNumstr(String.valueOf(vo.getAmountxs())));
			if(vo.getAmountxt() == 0){
			mHolder.textAmountxt.setText("");
			}else mHolder.textAmountxt.setText(ToolUtil.formatNumstr(String.valueOf(vo.getAmountxt())));
			if(vo.getCurrxs() == 0){
			mHolder.textCurrxs.setText("");
			}else mHolder.textCurrxs.setText(ToolUtil.formatNumber(vo.getCurrxs(),2));
			if(vo.getCurrxt() == 0){
			mHolder.textCurrxt.setText("");
			}else mHolder.textCurrxt.setText(ToolUtil.formatNumber(vo.getCurrxt(),2));
			if(vo.getCurr1() == 0){
			mHolder.textCurr1.setText("");
			}else mHolder.textCurr1.setText(ToolUtil.formatNumber(vo.getCurr1(),2));
			if(vo.getCurr2() == 0){
			mHolder.textCurr2.setText("");
			}else mHolder.textCurr2.setText(ToolUtil.formatNumber(vo.getCurr2(),2));
			if(vo.getCurr3() == 0){
			mHolder.textCurr3.setText("");
			}else mHolder.textCurr3.setText(ToolUtil.formatNumber(vo.getCurr3(),2));
			if(vo.getCurrfy() == 0){
			mHolder.textCurrfy.setText("");
			}else mHolder.textCurrfy.setText(ToolUtil.formatNumber(vo.getCurrfy(),2));
         	
        	//设置滚动列表区域宽度
            android.widget.LinearLayout.LayoutParams layoutParams = (android.widget.LinearLayout.LayoutParams)gridheader.getLayoutParams();
            layoutParams.width = iScrollWidth;
            mHolder.hScrollLayout.setLayoutParams(layoutParams);

            if (mHolder.hScrollLayout != null) {
            	if(mScrollerCompat != null)
            	{
            		mHolder.hScrollLayout.setScroller(mScrollerCompat);
            	}
            }

            // A stored nonzero position wins. At 0, the scroller's current x is used while it is
            // still moving during a fling.
            if (scrollXPos != 0 || mScrollerCompat == null || mScrollerCompat.isFinished())
            {
            	mHolder.hScrollLayout.scrollTo(scrollXPos, 0);
            }else if(mScrollerCompat != null)
            {
            	mHolder.hScrollLayout.scrollTo(mScrollerCompat.getCurrX(), 0);
            }

            return convertView;
        }

        class ViewHolder
        {
        	HScrollLayout hScrollLayout;
           	TextView textNotedate;
           	TextView textRemark0;
           	TextView textRemark;
           	TextView textNoteno;
        	TextView textCurr1;
        	TextView textCurr2;
        	TextView textCurr3;
        	TextView textCurrfy;
        	TextView textCurrxs;
        	TextView textCurrxt;
        	TextView textAmountxs;
        	TextView textAmountxt;
         }
       
    }
	
	 //获取数据
	 private void myLoaddata() {
		JSONObject data = new JSONObject();
		try {
			// In the request body, page and pagesize select the slice, the date range comes from
			// the open XsdzfxActivity instance, and custid limits rows to this customer.
			data.put("page", page);
			data.put("pagesize", pagesize);
			data.put("fieldlist", "*");
			data.put("mindate", XsdzfxActivity.instance.sMindate);
			data.put("maxdate", XsdzfxActivity.instance.sMaxdate);
			data.put("custid", sCustid);
		} catch (JSONException e) {
			ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
			return;
		}
		// The signature is built from account, user, access key and program title. It is inserted
		// into postdata without quotes, so getSign's text must already be a JSON value.
		String sign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), XsdzfxActivity.instance.progtitle);
		String postdata = "{\"sign\":" + sign + ",\"data\":" + data + "}";
		String url = userInfo.getApiurl() + "custcheck/listmx.do";
        // The Handler is created on the calling thread, which is the UI thread here, so
        // handleMessage runs there and may touch views; only messages whose what is 0x123 are
        // handled.
        Handler resultHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 0x123:
    					String content=msg.obj.toString();
    					try {
    						JSONObject j0 = new JSONObject(content);
    						int iRetCode = j0.getInt("code");
    						// Code 0 is a server-side failure: its message is shown, and page is
    						// stepped back so the next onLoad asks for the same page again.
    						if (iRetCode == 0) {
    							String info = j0.getString("msg");
    							ToastUtil.makeText(Xsdzfx_mxActivity.this, info, Toast.LENGTH_SHORT).show();
    							if (page > 1) {
    								page--;
    							}
    							CustomProgressDialog.dismissprogress();
    						} else if (iRetCode<0) {//授权无效需要重新登录
    							String info= j0.getString("msg");
    							setMsg(info);
    							myRelogin(Xsdzfx_mxActivity.this);
    						} else {
    		    				// Any positive code is success; the data field holds the page as a
    		    				// JSON string for myLoadView.
    		    				JSONObject j = new JSONObject(content);
    							String jsonstr = j.getString("data");
    							myLoadView(jsonstr);
    							CustomProgressDialog.dismissprogress();
    						}
    					} catch (JSONException e) {
    						// An unparsable reply is handled like a failed page: page is rolled
    						// back, the progress dialog is closed and a network error is shown.
    						if (page > 1) {
    							page--;
    						}
    						CustomProgressDialog.dismissprogress();
    						ToastUtil.makeText(Xsdzfx_mxActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
    						e.printStackTrace();
    					}
    					break;
				}
			}
		};   
		CustomProgressDialog.showprogress(this,"",false);
		// The request runs on a new thread, and AccessNetwork delivers the reply to resultHandler.
		new Thread(new AccessNetwork("POST", url, postdata, resultHandler)).start();
	}
	 
 	//将通信获取到的结果显示到界面上 
	private void myLoadView(String jsonstr){
    	//解析获取的数据并插入列表
		try {
			JSONObject j2 = new JSONObject(jsonstr);
			// total is the full row count on the server, while list holds only this page.
			totalrecord = j2.getInt("total");
			JSONArray array = new JSONArray(j2.getString("list"));
			int len = array.length();
			for (int i = 0; i < len; i++) {
				JSONObject json = array.getJSONObject(i);
				Long id = json.getLong("id");
				//检查是否已存在
				if (keys.indexOf(id.toString())>=0){
					continue;
				}
				V_custcheck_data vo = new V_custcheck_data();
				vo.setNotedate(json.getString("notedate"));
				vo.setRemark(json.getString("remark"));
				vo.setNoteno(json.getString("noteno"));
				vo.setRemark0(json.getString("remark0"));
				vo.setNotetype(json.getString("notetype"));
				// Numeric fields arrive as strings and are parsed here. A malformed number throws
				// and lands in the catch below, and the rows added before it are kept.
				vo.setAmountxs(Float.parseFloat(json.getString("amountxs")));
				vo.setAmountxt(Float.parseFloat(json.getString("amountxt")));
				vo.setCurrxs(Double.parseDouble(json.getString("currxs")));
				vo.setCurrxt(Double.parseDouble(json.getString("currxt")));
				vo.setCurrfy(Double.parseDouble(json.getString("currfy")));
				vo.setCurr1(Double.parseDouble(json.getString("curr1")));
				vo.setCurr2(Double.parseDouble(json.getString("curr2")));
				vo.setCurr3(Double.parseDouble(json.getString("curr3")));
				datasetList.add(vo);
				//更新已查询数据
				showrecord = showrecord + 1;
				keys.add(id.toString());
			}
			//更新列表记录统计
  		    showrecord = keys.size();
  		    // For example, after two pages of 15 out of 32 rows the footer reads "已显示30条记录(共32条)".
  		    textFooter.setText("已显示" + showrecord + "条记录" + "(共" + totalrecord + "条)");
    		    
			//更新列表
			myAdapter.notifyDataSetChanged();

		} catch (Exception e) {
			// On bad data the error is shown, but the rows parsed before the failure stay in the
			// list and the counts are still refreshed.
			ToastUtil.makeText(this, "数据异常:"+e.getMessage(), Toast.LENGTH_SHORT).show();
			textFooter.setText("已显示" + showrecord + "条记录" + "(共" + totalrecord + "条)");
			myAdapter.notifyDataSetChanged();
		}

	}
    
	@Override
	public void onLoad() {
		
		// Paging ends once every row is loaded. With pagesize 15 and a total of 32, showrecord
		// grows to 15, 30 and 32 over pages 1 to 3, and the pull after page 3 just ends loading.
		if (showrecord>=totalrecord){
			listView.loadComplete();
		}else {
			//传递翻页查询	
            new Handler().postDelayed(new Runnable() {
        		
				@Override
                public void run() {
        			page =page+1;
                    //取翻页数据后加入到后面
        			myLoaddata();
                    //通知listView加载完毕
                    listView.loadComplete();
				}
			}, 1000);
		}	
	}

}
