/*
 * Shows a paged list of records per subject, each with in, out and balance amounts for a date
 * range, fetched from a server. The amount columns scroll sideways together with a fixed header
 * row and a fixed footer row. onCreate reads saved filter values, sets the range from the first
 * day of the current month through today, builds the header and footer, wires touch handling, then
 * calls myFind. myFind resets paging and calls myLoaddata, which posts a signed JSON request on a
 * background thread. A main-thread Handler passes the reply to myLoadView, which appends unseen
 * rows and fills the totals. One ScrollerCompat and one offset, scrollXPos, are shared by header,
 * footer and every row so they stay aligned.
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
import com.evmedex.evydress.model.Bookdetail;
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

public class CxjzhzActivity extends BaseProg0Activity implements PullHSListView.LoadListener {

    /**
     * Set in onCreate; used as the Toast context when building the request JSON fails.
     */
    static public CxjzhzActivity instance;
    public Integer progid = 0;
    public String progno = "", progtitle = "";

    private TextView textSumincurr, textSumoutcurr, textSumbalcurr;
    private PullHSListView listView;
    private View mHeadView, mFooterView;
    private RelativeLayout rl_title, rl_footer;
    /**
     * Created at field initialisation so it already exists when onCreate attaches it to the list
     * and hands it the scroller.
     */
    public MyAdapter myAdapter = new MyAdapter();
    private ScrollerCompat scrollerCompat;
    private HScrollLayout gridheader, gridfooter;
    /**
     * scrollXPos is the shared horizontal offset in pixels; hScrollMaxWidth is the upper bound
     * every clamp and fling uses, assigned in getHeaderView.
     */
    private int scrollXPos,hScrollMaxWidth;
    public ArrayList<Bookdetail> datasetList = new ArrayList<Bookdetail>();

    /**
     * sMindate and sMaxdate bound the query; sRemark and bookids are sent only when non-empty.
     */
    public String sMindate = "", sMaxdate = "", sSubname= "", sRemark = "", sBooknames = "";
    public String subname,bookids="";
    /**
     * Sent as subid only when greater than 0.
     */
    public Long lSubid = 0L;
    /**
     * iColWidth1 is the fixed first column and is recomputed from the screen width in
     * getHeaderView; iColWidth is the width of each of the three scrolling columns.
     */
    private Integer iColWidth1 = ToolUtil.dip2px(140F), iColWidth = ToolUtil.dip2px(76F);
    private Integer iGridWidth, iScrollWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comm_nofind);
        instance = this;
        Intent intent = getIntent();
        myInit(true);

        // getStringExtra returns null when the extra is absent, so the caller must supply
        // progtitle and progno or these calls throw.
        progtitle = intent.getStringExtra("progtitle").toString();
        progno = intent.getStringExtra("progno").toString();
        progid = intent.getIntExtra("progid", 0);
        textTitle.setText(progtitle);

        pagesize = userInfo.getPageSize();
        textFooter = (TextView) findViewById(R.id.text_footer);
        buttonRight.setBackgroundResource(R.drawable.go_filter_32dp);

        rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        rl_title.setBackgroundResource(R.drawable.et_underline_selector);
        rl_footer = (RelativeLayout) findViewById(R.id.rl_footer);
        rl_footer.setBackgroundResource(R.drawable.et_topline_selector);

        listView = (PullHSListView) findViewById(R.id.listView);
        listView.setInteface(this);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.account_line2)));
        listView.setDividerHeight(2);
        listView.setAdapter(myAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Returns early when BaseActivity.isFastClick() reports true, so that tap opens
            // nothing.
            if (BaseActivity.isFastClick()) return;

            // Only the tapped row's subid goes to the detail screen; subname is just kept in the
            // field.
            viewIndex = position;
            subname= datasetList.get(viewIndex).getSubname();
            Intent intent = new Intent();
            intent.setClass(CxjzhzActivity.this, Cxjzhz_mxActivity.class);
            intent.putExtra("subid", datasetList.get(viewIndex).getSubid());
            startActivity(intent);
        }
    });
        //读取查询筛选条件数据
        SharedPreferences sharedPreferences = getSharedPreferences("cxjzhz", 0);
        // The book filter comes from the "cxjzhz" preferences file and defaults to empty, which
        // sends no bookids; the dates are not read from it and always start as this month's first
        // day through today.
        bookids = sharedPreferences.getString("bookids","");
        sBooknames= sharedPreferences.getString("booknames","");
        sMaxdate = DateUtil.dateToStr(new Date());
        sMindate = DateUtil.dateToStr(DateUtil.getFirstDayOfMonth(new Date()));

        // getHeaderView must run before getFooterView because it sets iColWidth1, iScrollWidth and
        // gridheader, which getFooterView reads.
        mHeadView = getHeaderView();
        rl_title.addView(mHeadView);
        mFooterView = getFooterView();
        rl_footer.addView(mFooterView);

        // Looking these up after both addView calls lets findViewById also reach views inside the
        // inflated header and footer.
        textSumincurr = (TextView) findViewById(R.id.text_sumincurr);
        textSumoutcurr = (TextView) findViewById(R.id.text_sumoutcurr);
        textSumbalcurr = (TextView) findViewById(R.id.text_sumbalcurr);

        // One scroller shared by header, footer and adapter rows, so a single fling drives all of
        // them.
        scrollerCompat = ScrollerCompat.create(this);
        gridheader.setScroller(scrollerCompat);
        gridfooter.setScroller(scrollerCompat);
        myAdapter.setScroller(scrollerCompat);

        listView.setOnListener(new PullHSListView.HScrollListViewListener() {
            @Override
            public void onTouchDown(float x, float y) {
                // While a fling is still running, its current X is used instead of the header's
                // offset, so the touch stops the content where it is; abortAnimation then halts
                // the fling.
                scrollXPos = scrollerCompat.isFinished() ? gridheader.getScrollX() : scrollerCompat.getCurrX();
                scrollerCompat.abortAnimation();
                if (scrollXPos < 0) {
                    scrollXPos = 0;
                } else if (scrollXPos >= hScrollMaxWidth - ToolUtil.dp2px(getApplicationContext(), 3f)) {
                    scrollXPos = hScrollMaxWidth;
                }
                setViewPosition(scrollXPos);
            }
            @Override
            public void onSliding(int dx) {
                // dx accumulates onto the stored offset, which is then clamped to
                // 0..hScrollMaxWidth. Example: at 10 with dx of -15 the sum is -5, clamped to 0.
                scrollXPos += dx;
                if (scrollXPos < 0) {
                    scrollXPos = 0;
                } else if (scrollXPos > hScrollMaxWidth) {
                    scrollXPos = hScrollMaxWidth;
                }
                setViewPosition(scrollXPos);
            }
            @Override
            public void onFling(int startX, int startY, int velocityX,int velocityY, int minX, int maxX, int minY, int maxY, int overX, int overY) {
                // At the left edge with non-positive velocityX, or at the right edge with
                // non-negative velocityX, the fling starts at that edge with zero horizontal
                // velocity so it cannot move past it; otherwise it starts from the header's offset
                // with the given velocity.
                if (gridheader.getScrollX() <= 0 && velocityX <= 0) {
                    scrollerCompat.fling(0, startY, 0, velocityY, minX, hScrollMaxWidth, minY, maxY, overX, overY);
                } else if (gridheader.getScrollX() >= hScrollMaxWidth && velocityX >= 0) {
                    scrollerCompat.fling(hScrollMaxWidth, startY, 0, velocityY, minX, hScrollMaxWidth, minY, maxY, overX, overY);
                } else {
                    scrollerCompat.fling(gridheader.getScrollX(), startY, velocityX, velocityY, minX, hScrollMaxWidth, minY, maxY, overX, overY);
                }
                // Invalidating header, footer and each visible row's hsl lets them redraw as the
                // shared scroller advances.
                gridheader.postInvalidate();//头视图重绘制
                gridfooter.postInvalidate();//尾视图重绘制
                for (int i = 0; i < listView.getChildCount(); i++) {
                    if (listView.getChildAt(i).findViewById(R.id.hsl) != null) {
                        listView.getChildAt(i).findViewById(R.id.hsl).postInvalidate();
                    }
                }
                // The adapter gets the fling's final X so rows bound later use the resting
                // position.
                scrollXPos = scrollerCompat.getFinalX();
                if (myAdapter != null) {
                    myAdapter.setScrollXPos(scrollXPos);//设置滑动偏移量
                }
            }

            @Override
            public void onTouchUp(float x, float y) {
                // On release the header's offset is taken as the reference, clamped, and pushed to
                // every other view.
                scrollXPos = gridheader.getScrollX();
                if (scrollXPos < 0) {
                    scrollXPos = 0;
                } else if (scrollXPos > hScrollMaxWidth) {
                    scrollXPos = hScrollMaxWidth;
                }
                setViewPosition(scrollXPos);
            }

            /**
             * 移动头视图和尾视图和item视图到相关位置
             *
             * @param pos
             */
            private void setViewPosition(int pos) {
                // Only children currently attached to the list are moved; rows bound later take
                // the offset from the adapter through setScrollXPos.
                gridheader.scrollTo(pos, 0);
                gridfooter.scrollTo(pos, 0);
                for (int i = 0; i < listView.getChildCount(); i++) {
                    if (listView.getChildAt(i).findViewById(R.id.hsl) != null) {
                        listView.getChildAt(i).findViewById(R.id.hsl).scrollTo(pos, 0);
                    }
                }
                if (myAdapter != null) {
                    myAdapter.setScrollXPos(pos);//设置滑动偏移量
                }
            }
        });

        myFind();
    }
    /**
     * 初始化标题，头视图
     * @return View
     */
    private View getHeaderView() {
        View headerView = View.inflate(this, R.layout.item_cxjzhz_title, null);
        gridheader = (HScrollLayout) headerView.findViewById(R.id.hsl);//找到标题滑动视图
        //获取总宽度
        iScrollWidth=iColWidth*3;
        iColWidth1= ToolUtil.getScreenWidth(this) - iScrollWidth - ToolUtil.dp2px(this, 15F);
        TextView tv_title1 = (TextView) headerView.findViewById(R.id.tv_title1);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tv_title1.getLayoutParams();
        layoutParams.width = iColWidth1;
        tv_title1.setLayoutParams(layoutParams);
        //可横向滑动组件的表格宽度=列数*列宽+固定列宽
        iGridWidth=iColWidth1+iColWidth*3;
        //指定标题滑动视图的宽度
        LinearLayout.LayoutParams gridParams = (LinearLayout.LayoutParams) gridheader.getLayoutParams();
        gridParams.width = iScrollWidth;
        gridheader.setLayoutParams(gridParams);
        //横向滚动的最大值
        hScrollMaxWidth = 0;
        return headerView;
    }

    /**
     * 初始化标题，尾视图
     * @return View
     */
    private View getFooterView() {
        View footerView = View.inflate(this, R.layout.item_cxjzhz_footer, null);
        TextView tv_title1 = (TextView) footerView.findViewById(R.id.tv_title1);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tv_title1.getLayoutParams();
        layoutParams.width = iColWidth1;
        tv_title1.setLayoutParams(layoutParams);
        gridfooter = (HScrollLayout) footerView.findViewById(R.id.hsl);//找到尾视图滑动视图
        LinearLayout.LayoutParams gridParams = (LinearLayout.LayoutParams) gridheader.getLayoutParams();
        gridParams.width = iScrollWidth;
        gridfooter.setLayoutParams(gridParams);
        return footerView;
    }

/**
* 点击返回，关闭当前窗口
*/
@Override
protected void myReturn() {
    finish();
}

/**
* 点击filter，打开筛选条件窗口
*/
@Override
protected void myRightButtonClick() {
    Intent intent = new Intent();
    intent.setClass(this, Cxjzhz_filterActivity.class);
    startActivity(intent);
}

/**
* 执行查询
*/
@Override
protected void myFind() {
    // totalrecord -1 with showrecord 0 makes onLoad's showrecord >= totalrecord check true until a
    // reply sets the real total, so no further page is requested meanwhile.
    CustomProgressDialog.showprogress(this, "", false);
    page = 1;
    totalrecord = -1;
    showrecord = 0;
    datasetList.clear();
    myAdapter.notifyDataSetChanged();
    // keys holds subids already shown; clearing it lets a new query list every row again.
    keys.clear();
    myLoaddata();
}

/**
* 读取后台服务器数据
*/
@Override
protected void myLoaddata() {
    JSONObject jsonFind = new JSONObject();
    try {
        // Example body: page 2, pagesize from userInfo, all fields, the two dates, plus subid,
        // remark and bookids only when set.
        jsonFind.put("page", page);
        jsonFind.put("pagesize", pagesize);
        jsonFind.put("fieldlist", "*");
        jsonFind.put("mindate", sMindate);
        jsonFind.put("maxdate", sMaxdate);
        if (lSubid>0){
            jsonFind.put("subid", lSubid);
        }
        if (!sRemark.equals("")){
            jsonFind.put("remark", sRemark);
        }
        if (!bookids.equals("")){
            jsonFind.put("bookids", bookids);
        }
    } catch (JSONException e) {
        ToastUtil.makeText(instance, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
        return;
    }

    //获取账户信息
    String sJsonSign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), progtitle);
    String sJson = "{\"sign\":" + sJsonSign + ",\"data\":" + jsonFind +"}";

    String sUrl = userInfo.getApiurl() + "booktotal/listhz.do";

    // Created on the main thread, so handleMessage runs there and may update views; AccessNetwork
    // receives it to deliver the reply.
    final Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only messages whose what is 291 are handled; any other message is ignored.
            if (msg.what == 291) {
                String sResult = msg.obj.toString();
                try {
                    JSONObject jsonResult = new JSONObject(sResult);
                    int iCode = jsonResult.getInt("code");
                    // A code of 0 shows the server's msg and steps page back so the next onLoad
                    // asks for the same page again; a negative code goes to myRelogin; any
                    // positive code carries data.
                    if (iCode == 0) {
                        ToastUtil.makeText(CxjzhzActivity.this, jsonResult.getString("msg"), Toast.LENGTH_SHORT).show();
                        if (page > 1) {
                            page--;
                        }
                        CustomProgressDialog.dismissprogress();
                    } else if (iCode < 0) {
                        setMsg(jsonResult.getString("msg"));
                        myRelogin(CxjzhzActivity.this);
                    } else {
                        String sData = jsonResult.getString("data");
                        myLoadView(sData);
                        CustomProgressDialog.dismissprogress();
                    }
                } catch (JSONException e) {
                    // An unparseable reply gets the same page rollback as a code of 0.
                    if (page > 1) {
                        page--;
                    }
                    CustomProgressDialog.dismissprogress();
                    ToastUtil.makeText(CxjzhzActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

            }
        }
    };

    // This also covers paging from onLoad, which calls myLoaddata without going through myFind.
    CustomProgressDialog.showprogress(this, "", false);
    new Thread(new AccessNetwork("POST", sUrl, sJson, myHandler)).start();
}

/**
* 填充数据
* @param sData
*/
private void myLoadView(String sData) {
    try {
        JSONObject jsonObject = new JSONObject(sData);
        // total drives onLoad's stop check and the footer text.
        totalrecord = jsonObject.getInt("total");

        // Totals arrive as strings, are parsed to Double and shown with 2 decimals; a non-numeric
        // value throws and lands in the catch below.
        String sIncurr= jsonObject.getString("totalincurr");
        Double dIncurr = Double.parseDouble(sIncurr);
        textSumincurr.setText(ToolUtil.formatNumber(dIncurr,2));
        String sOutcurr= jsonObject.getString("totaloutcurr");
        Double dOutcurr = Double.parseDouble(sOutcurr);
        textSumoutcurr.setText(ToolUtil.formatNumber(dOutcurr,2));
        String sBalcurr= jsonObject.getString("totalbalcurr");
        Double dBalcurr = Double.parseDouble(sBalcurr);
        textSumbalcurr.setText(ToolUtil.formatNumber(dBalcurr,2));

        JSONArray jsonArray = new JSONArray(jsonObject.getString("list"));

        int ilength = jsonArray.length();
        for (int i = 0; i < ilength; i++) {
            jsonObject = jsonArray.getJSONObject(i);
            Long newid = jsonObject.getLong("subid");
            // Rows whose subid is already in keys are skipped, so a page that overlaps earlier
            // ones adds no duplicates. Example: if page 2 repeats subid 15 from page 1, only its
            // other subids are appended.
            if (keys.indexOf(newid.toString())<0) {
                Bookdetail bookdetail = new Bookdetail();
                bookdetail.setSubid(newid);
                bookdetail.setSubname(jsonObject.getString("subname"));
                bookdetail.setIncurr(Double.parseDouble(jsonObject.getString("incurr")));
                bookdetail.setOutcurr(Double.parseDouble(jsonObject.getString("outcurr")));
                bookdetail.setBalcurr(Double.parseDouble(jsonObject.getString("balcurr")));
                datasetList.add(bookdetail);
                showrecord++;
                keys.add(newid.toString());
            }
        }

        myAdapter.notifyDataSetChanged();
        // Reset to keys.size(), the count of distinct rows across all loaded pages, e.g. 20 shown
        // of a total of 35.
        showrecord = keys.size();
        textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");

    } catch (Exception e1) {
        // Any failure, such as a missing key or bad number, keeps rows already appended and
        // refreshes the list before showing the exception message.
        myAdapter.notifyDataSetChanged();
        ToastUtil.makeText(this, "数据异常:" + e1.getMessage(), Toast.LENGTH_SHORT).show();
    }

}

public class MyAdapter extends BaseAdapter {
    /**
     * Scratch reference reassigned on every getView call.
     */
    private ViewHolder mHolder;
    private ScrollerCompat mScrollerCompat;
    /**
     * Last offset pushed by setViewPosition or onFling, applied to each row as it is bound.
     */
    private int scrollXPos;

    public void setScroller(ScrollerCompat scrollerCompat) {
        mScrollerCompat = scrollerCompat;
    }
    public void setScrollXPos(int scrollXPos) {
        this.scrollXPos = scrollXPos;
    }

    class ViewHolder {
        HScrollLayout hScrollLayout;
        TextView textSubname, textIncurr, textOutcurr, textBalcurr;
    }

    @Override
    public int getCount() {
        return datasetList.size();
    }

    @Override
    public Object getItem(int i) {
        return datasetList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position, not the record's subid.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        if (view == null) {
            // Only newly inflated rows set the first column to iColWidth1; recycled rows keep the
            // width set at creation.
            view = getLayoutInflater().inflate(R.layout.item_cxjzhz, null);
            mHolder = new ViewHolder();
            mHolder.hScrollLayout = (HScrollLayout) view.findViewById(R.id.hsl);
            mHolder.textSubname = (TextView) view.findViewById(R.id.text_subname);
            mHolder.textIncurr = (TextView) view.findViewById(R.id.text_incurr);
            mHolder.textOutcurr = (TextView) view.findViewById(R.id.text_outcurr);
            mHolder.textBalcurr = (TextView) view.findViewById(R.id.text_balcurr);

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mHolder.textSubname.getLayoutParams();
            layoutParams.width=iColWidth1;
            mHolder.textSubname.setLayoutParams(layoutParams);
            view.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) view.getTag();
        }

        Bookdetail record = datasetList.get(i);
        mHolder.textSubname.setText(record.getSubname());
        // A zero amount shows blank rather than 0.00; the comparison is exact, so any nonzero
        // value is still formatted.
        if (record.getIncurr()==0){
            mHolder.textIncurr.setText("");
        } else {
            mHolder.textIncurr.setText(ToolUtil.formatNumber(record.getIncurr(),2));
        }

        if (record.getOutcurr()==0){
            mHolder.textOutcurr.setText("");
        } else {
            mHolder.textOutcurr.setText(ToolUtil.formatNumber(record.getOutcurr(),2));
        }

        if (record.getBalcurr()==0){
            mHolder.textBalcurr.setText("");
        } else {
            mHolder.textBalcurr.setText(ToolUtil.formatNumber(record.getBalcurr(),2));
        }

        // Each bind resets the row's scroll area to iScrollWidth and attaches the shared scroller
        // so flings reach recycled rows too.
        LinearLayout.LayoutParams gridParams = (LinearLayout.LayoutParams) gridheader.getLayoutParams();
        gridParams.width=iScrollWidth;
        mHolder.hScrollLayout.setLayoutParams(gridParams);
        if (mHolder.hScrollLayout != null && mScrollerCompat != null) {
            mHolder.hScrollLayout.setScroller(mScrollerCompat);
        }

        // A position of 0 falls back to the scroller's current X while it runs. This lets a row
        // recycled mid-fling line up with the header.
        if (scrollXPos != 0 || mScrollerCompat == null || mScrollerCompat.isFinished()) {
            mHolder.hScrollLayout.scrollTo(scrollXPos, 0);
        } else if (mScrollerCompat != null) {
            mHolder.hScrollLayout.scrollTo(mScrollerCompat.getCurrX(), 0);
        }

        return view;
    }
}

/**
* 加载下一页
*/
@Override
public void onLoad() {

// Stops once every record is shown. Example: totalrecord 35 and showrecord 35 calls loadComplete
// and sends nothing; before the first reply, 0 >= -1 also stops here.
if (showrecord >= totalrecord) {
listView.loadComplete();
return;
}

// After a one-second delay the page is advanced and requested; loadComplete runs right after the
// request starts, not when its reply arrives.
new Handler().postDelayed(new Runnable() {
@Override
public void run() {
        page++;
        myLoaddata();
        listView.loadComplete();
        }
        }, 1000);
        }

        }
