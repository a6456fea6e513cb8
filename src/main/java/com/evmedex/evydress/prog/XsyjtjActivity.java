/*
 * Shows a paged sales-performance table fetched from the xsyjtj/list.do endpoint, with rows
 * totalled by salemanid, by houseid or by both together. onCreate reads the launch extras and the
 * saved grouping, sets the current month as the date range, builds a header and a footer beside
 * the list and calls myFind. myFind resets paging and column visibility, then myLoaddata posts one
 * page on a worker thread. Its Handler passes a successful reply to myLoadView, which fills the
 * totals and appends the new rows, and onLoad asks for the next page when the list is pulled. The
 * header, the footer and every row share one ScrollerCompat and one scroll offset, so their
 * right-hand columns move together.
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
import com.evmedex.evydress.model.Xsyjtj;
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

public class XsyjtjActivity extends BaseProg0Activity implements PullHSListView.LoadListener {
    /**
     * Program id, number and title come from the launching Intent, and progtitle is also passed
     * into the request signature.
     */
    public Integer progid = 0;
    public String progno = "";
    public String progtitle = "";

    /**
     * datasetList backs myAdapter; rows are appended only in myLoadView and cleared only in
     * myFind, and the adapter is notified after each change.
     */
    public MyAdapter myAdapter = new MyAdapter();
    public ArrayList<Xsyjtj> datasetList = new ArrayList<Xsyjtj>();

    /**
     * Set in onCreate to the running activity; myLoaddata uses it as the context for its JSON
     * error toast.
     */
    public static XsyjtjActivity instance = null;
    /**
     * Date bounds sent as mindate and maxdate; onCreate sets them to the first day of the current
     * month and today.
     */
    public String sMindate = "";
    public String sMaxdate = "";
    /**
     * A filter id is added to the request only when it is greater than zero, so 0 means no filter;
     * onCreate sets lHouseid to the user's own shop for glevelid 1 or 2.
     */
    public Long lSalemanid = Long.valueOf(0), lHouseid = Long.valueOf(0);
    public Long lBrandid = Long.valueOf(0), lTypeid = Long.valueOf(0);
    public String sHousename = "", sSalemanname = "";
    public String sBrandname = "", sTypename = "";
    /**
     * iOrderid indexes arrayOrderby1 and sOrder is appended after a space, so the defaults give an
     * orderlist of "amount ". iOrderid must stay within 0..8.
     */
    public String sOrder = "";
    public Integer iOrderid = 2;
    /**
     * hzfs chooses the grouping (0 by salemanid, 1 by houseid, anything else by both) and drives
     * both the visible columns and the de-duplication key; cxfs is sent as is.
     */
    public Integer hzfs = 0, cxfs = 2;


    /**
     * Width of the fixed left column; myFind sets it to 121 dip when both name columns show and to
     * 61 dip otherwise.
     */
    private Integer iColWidth0 = ToolUtil.dip2px(121); //店铺/销售人员
    /**
     * Width given to every horizontally scrolling area. hScrollMaxWidth is this width minus the
     * visible space to the right of the fixed column, floored at 0.
     */
    private Integer iScrollWidth = ToolUtil.dip2px(550);
    private int hScrollMaxWidth;//水平滚动距离
    /**
     * Offset shared by the touch callbacks; each handler clamps it to 0..hScrollMaxWidth before
     * applying it.
     */
    private int scrollXPos;//滾動位置

    private HScrollLayout gridheader;//表头
    private HScrollLayout gridfooter;//表尾
    private TextView tvTitleHousename, tvTitleSalemanname;
    private TextView tvFooterHousename, tvFooterSalemanname;
    private View tvTitleLine, tvFooterLine;

    private View mHeadView, mFooterView;//表头 表尾
    private RelativeLayout rl_title, rl_footer;

    private TextView textSumamount, textSumcurr, textSumcurr1, textSumcurr2;
    private PullHSListView listView;

    private ScrollerCompat scrollerCompat;

    /**
     * arrayOrderby labels and arrayOrderby1 column names are parallel by index, so index 2 is the
     * label 数量 and the column amount.
     */
    public static String[] arrayHzfs = {"销售", "店铺", "销售+店铺"};
    public static String[] arrayOrderby = {"销售人", "店铺", "数量", "SKC", "销售额", "优惠额", "实际销售", "销售次数", "连带率"};
    public static String[] arrayOrderby1 = {"salemanname", "housename", "amount", "skc", "curr", "curr1", "curr2", "xsnum", "rateld"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comm_nofind);
        instance = XsyjtjActivity.this;

        myInit(true);

        // getStringExtra returns null for a missing extra, so both progtitle and progno must be
        // supplied by the launcher or the toString calls below throw.
        Intent intent = getIntent();
        //加载程序信息
        progtitle = intent.getStringExtra("progtitle").toString();
        progno = intent.getStringExtra("progno").toString();
        progid = intent.getIntExtra("progid", 0);

        textTitle.setText(progtitle);

        // The page size comes from the user settings and is sent unchanged with every request.
        pagesize = userInfo.getPageSize();

        textFooter = (TextView) findViewById(R.id.text_footer);

        buttonRight.setBackgroundResource(R.drawable.go_filter_32dp);

        // rl_title and rl_footer receive the inflated header and footer rows further down.
        rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        rl_title.setBackgroundResource(R.drawable.et_underline_selector);
        rl_footer = (RelativeLayout) findViewById(R.id.rl_footer);
        rl_footer.setBackgroundResource(R.drawable.et_topline_selector);

        // 1.加载列表
        listView = (PullHSListView) findViewById(R.id.listView);
        // 1.1 设置监听
        listView.setInteface(this);
        listView.setDivider(new ColorDrawable(this.getResources().getColor(R.color.account_line2)));
        listView.setDividerHeight(2);
        // 1.2 定义Adapter
        listView.setAdapter(myAdapter);

        //指定事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Rapid repeat taps are dropped; otherwise only the tapped position is stored in
                // viewIndex.
                if (BaseActivity.isFastClick()) {
                    return;
                }
                viewIndex = i;
            }
        });

        // Only hzfs is restored from the xsyjtj preferences, with 0 as the default; the dates
        // always restart at the current month.
        SharedPreferences preferences = getSharedPreferences(
                "xsyjtj", MODE_PRIVATE);
        hzfs = preferences.getInt("hzfs", 0);
        sMaxdate = DateUtil.dateToStr(new Date());
        sMindate = DateUtil.dateToStr(DateUtil.getFirstDayOfMonth(new Date()));

        // Users with glevelid 1 or 2 get their own shop as the house filter, so every request they
        // make carries that houseid.
        if (userInfo.getGlevelid() == 1 || userInfo.getGlevelid() == 2) {
            lHouseid = userInfo.getHouseid();
            sHousename = userInfo.getHousename();
        }

        // getHeaderView must run before getFooterView. The footer, and every row in getView, reuse
        // the LayoutParams of the header's HScrollLayout, and the header also computes the first
        // hScrollMaxWidth.
        mHeadView = getHeaderView();
        rl_title.addView(mHeadView);
        mFooterView = getFooterView();
        rl_footer.addView(mFooterView);

        textSumamount = (TextView) findViewById(R.id.text_sumamount);
        textSumcurr = (TextView) findViewById(R.id.text_sumcurr);
        textSumcurr1 = (TextView) findViewById(R.id.text_sumcurr1);
        textSumcurr2 = (TextView) findViewById(R.id.text_sumcurr2);

        // One ScrollerCompat is handed to the header, the footer and the adapter, so a single
        // fling computation drives every horizontal area.
        scrollerCompat = ScrollerCompat.create(this);
        gridheader.setScroller(scrollerCompat);
        gridfooter.setScroller(scrollerCompat);
        myAdapter.setScroller(scrollerCompat);
        listView.setOnListener(new PullHSListView.HScrollListViewListener() {
            @Override
            public void onTouchDown(float x, float y) {
                // If a fling is still running, its current X is taken as the start point, so a
                // touch stops the table where it is instead of jumping back to the header's last
                // settled offset.
                scrollXPos = scrollerCompat.isFinished() ? gridheader.getScrollX() : scrollerCompat.getCurrX();
                scrollerCompat.abortAnimation();//立即终止scrollerCompat滚动
                if (scrollXPos < 0) {
                    scrollXPos = 0;
                } else if (scrollXPos >= hScrollMaxWidth - ToolUtil.dp2px(getApplicationContext(), 3)) {
                    // Offsets within 3 dp of the right end snap fully to hScrollMaxWidth.
                    scrollXPos = hScrollMaxWidth;
                }
                setViewPosition(scrollXPos);
            }

            @Override
            public void onSliding(int offsetX) {
                // offsetX is the movement since the previous callback; it is added to scrollXPos
                // and the sum is clamped, so 320 + 40 with a maximum of 331 gives 331.
                scrollXPos += offsetX;
                if (scrollXPos < 0) {
                    scrollXPos = 0;
                } else if (scrollXPos > hScrollMaxWidth) {
                    scrollXPos = hScrollMaxWidth;
                }
                setViewPosition(scrollXPos);
            }

            @Override
            public void onFling(int left, int top, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY, int overX, int overY) {
                // At an edge with the velocity pointing further out, the fling starts at that edge
                // with zero horizontal velocity, so only vertical motion runs. Otherwise it starts
                // from the header's offset with the real velocity. In every case maxX is replaced
                // by hScrollMaxWidth.
                if (gridheader.getScrollX() <= 0 && velocityX <= 0) {//开始位置并且快速滑动求速度为负
                    scrollerCompat.fling(0, top, 0, velocityY, minX, hScrollMaxWidth, minY, maxY, overX, overY);
                } else if (gridheader.getScrollX() >= hScrollMaxWidth && velocityX >= 0) {
                    scrollerCompat.fling(hScrollMaxWidth, top, 0, velocityY, minX, hScrollMaxWidth, minY, maxY, overX, overY);
                } else {
                    scrollerCompat.fling(gridheader.getScrollX(), top, velocityX, velocityY, minX, hScrollMaxWidth, minY, maxY, overX, overY);
                }
                //重绘
                gridheader.postInvalidate();
                gridfooter.postInvalidate();
                for (int i = 0; i < listView.getChildCount(); i++) {
                    if (listView.getChildAt(i).findViewById(R.id.hsl) != null) {
                        listView.getChildAt(i).findViewById(R.id.hsl).postInvalidate();
                    }
                }
                // scrollXPos jumps straight to the fling's end X, and the adapter gets that value,
                // so rows bound during the fling use the destination offset.
                scrollXPos = scrollerCompat.getFinalX();
                if (myAdapter != null) {
                    myAdapter.setScrollXPos(scrollXPos);
                }
            }

            @Override
            public void onTouchUp(float x, float y) {
                // On release, the header's current offset is taken as the true position and
                // reapplied, clamped, to the header, the footer and every visible row.
                scrollXPos = gridheader.getScrollX();
                if (scrollXPos < 0) {
                    scrollXPos = 0;
                } else if (scrollXPos > hScrollMaxWidth) {
                    scrollXPos = hScrollMaxWidth;
                }
                setViewPosition(scrollXPos);
            }

            // Only rows currently attached to the list are scrolled here; rows created later
            // receive the offset through myAdapter.setScrollXPos when getView binds them.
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

        myFind();
    }

    /**
     * 表头
     */
    private View getHeaderView() {
        View view = View.inflate(this, R.layout.item_xsyjtj_title, null);
        gridheader = (HScrollLayout) view.findViewById(R.id.hsl);
        tvTitleHousename = (TextView) view.findViewById(R.id.tv_titleHousename);
        tvTitleSalemanname = (TextView) view.findViewById(R.id.tv_titleSalemanname);
        tvTitleLine = view.findViewById(R.id.tv_titleLine);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) gridheader.getLayoutParams();
        params.width = iScrollWidth;
        gridheader.setLayoutParams(params);

        // The visible scroll area is the screen width minus the fixed column and 20 dp. With
        // widths 550, 121 + 20 and a screen of 360 in the same units, hScrollMaxWidth is 550 -
        // (360 - 141) = 331. A screen wide enough to show everything gives 0.
        int fixWidth = iColWidth0 + ToolUtil.dp2px(this, 20);
        int scrollViewWidth = ToolUtil.getScreenWidth(this) - fixWidth;
        hScrollMaxWidth = iScrollWidth - scrollViewWidth;
        if (hScrollMaxWidth < 0) hScrollMaxWidth = 0;
        return view;
    }


    /**
     * 表尾
     */
    private View getFooterView() {
        View view = View.inflate(this, R.layout.item_xsyjtj_footer, null);
        tvFooterHousename = (TextView) view.findViewById(R.id.tv_footerHousename);
        tvFooterSalemanname = (TextView) view.findViewById(R.id.tv_footerSalemanname);
        tvFooterLine = view.findViewById(R.id.tv_footerLine);
        gridfooter = (HScrollLayout) view.findViewById(R.id.hsl);

        // Needs gridheader to be set already by getHeaderView, because the footer takes the
        // header's LayoutParams object with its width set to iScrollWidth.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) gridheader.getLayoutParams();
        params.width = iScrollWidth;
        gridfooter.setLayoutParams(params);

        return view;
    }

    @Override
    protected void myReturn() {
        finish();
    }

    @Override
    protected void myRightButtonClick() {
        Intent intent = new Intent();
        // Opens the filter screen; no result is read back here.
        intent.setClass(this, Xsyjtj_filterActivity.class);
        startActivity(intent);
    }

    /**
     * Resets paging and the layout that depends on hzfs, then requests page 1; onCreate calls it
     * as its last step.
     */
    @Override
    protected void myFind() {
        //加载动画
        CustomProgressDialog.showprogress(this, "", false);
        //重置查询
        page = 1;
        // A totalrecord of -1 makes onLoad see 0 >= -1 as complete, so no extra page is requested
        // before the first reply sets the real total.
        totalrecord = -1;
        showrecord = 0;
        datasetList.clear();
        // keys holds the de-duplication key of every row already shown; clearing it together with
        // datasetList keeps the two in step.
        keys.clear();
        /**
         合计方式 Hzfs:  0:销售人 1:店铺 2:销售+店铺 默认0
         **/

        if (hzfs == 0) {
            tvTitleSalemanname.setVisibility(View.VISIBLE);
            tvFooterSalemanname.setVisibility(View.VISIBLE);
            tvFooterSalemanname.setText("合计");
            tvTitleHousename.setVisibility(View.GONE);
            tvFooterHousename.setVisibility(View.GONE);
            tvTitleLine.setVisibility(View.GONE);
            tvFooterLine.setVisibility(View.GONE);

        } else if (hzfs == 1) {
            tvTitleHousename.setVisibility(View.VISIBLE);
            tvFooterHousename.setVisibility(View.VISIBLE);
            tvFooterHousename.setText("合计");
            tvTitleSalemanname.setVisibility(View.GONE);
            tvFooterSalemanname.setVisibility(View.GONE);
            tvTitleLine.setVisibility(View.GONE);
            tvFooterLine.setVisibility(View.GONE);
        } else {
            // Any hzfs other than 0 or 1 lands here: both name columns and the divider show, and
            // the 合计 label sits under the shop column.
            tvTitleHousename.setVisibility(View.VISIBLE);
            tvFooterHousename.setVisibility(View.VISIBLE);
            tvTitleSalemanname.setVisibility(View.VISIBLE);
            tvFooterSalemanname.setVisibility(View.VISIBLE);
            tvFooterHousename.setText("合计");
            tvFooterSalemanname.setText("");
            tvTitleLine.setVisibility(View.VISIBLE);
            tvFooterLine.setVisibility(View.VISIBLE);
        }
        // Notifying right after the clear empties the list on screen before the new request
        // returns, and the footer totals are blanked as well.
        myAdapter.notifyDataSetChanged();
        textSumamount.setText("");
        textSumcurr.setText("");
        textSumcurr1.setText("");
        textSumcurr2.setText("");

        // The fixed column is wider only when it holds both names, and hScrollMaxWidth is
        // recomputed from it, so changing hzfs changes how far the table can scroll.
        if (hzfs == 2) {
            iColWidth0 = ToolUtil.dip2px(121);
        } else {
            iColWidth0 = ToolUtil.dip2px(61);
        }

        int fixWidth = iColWidth0 + ToolUtil.dp2px(this, 20);
        int scrollViewWidth = ToolUtil.getScreenWidth(this) - fixWidth;
        hScrollMaxWidth = iScrollWidth - scrollViewWidth;
        if (hScrollMaxWidth < 0) hScrollMaxWidth = 0;
        myLoaddata();
    }

    @Override
    protected void myLoaddata() {
        JSONObject data = new JSONObject();
        try {
            // page is 1-based; myFind resets it to 1 and onLoad increments it before calling here.
            data.put("page", page);
            data.put("pagesize", pagesize);
            data.put("mindate", sMindate);
            data.put("maxdate", sMaxdate);
            if (lHouseid > 0) data.put("houseid", lHouseid);
            if (lBrandid > 0) data.put("brandid", lBrandid);
            if (lTypeid > 0) data.put("typeid", lTypeid);
            if (lSalemanid > 0) data.put("salemanid", lSalemanid);
            data.put("hzfs", hzfs);
            data.put("cxfs", cxfs);
            data.put("orderlist", arrayOrderby1[iOrderid] + " " + sOrder);

        } catch (JSONException e) {
            ToastUtil.makeText(instance, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        // The signature is built from the account id, the user id, the access key and progtitle.
        String sign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(),
                userInfo.getAccesskey(), progtitle);

        // The body is assembled as text: the sign value, followed by the data object serialized as
        // JSON.
        String requestServer = "{\"sign\":" + sign + ",\"data\":" + data + "}";
        String url = userInfo.getApiurl() + "xsyjtj/list.do";

        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                int responseCode = msg.what;

                // Only messages whose what equals 291 are parsed; any other message is ignored.
                if (responseCode == 291) {
                    String response = msg.obj.toString();

                    try {
                        JSONObject obj = new JSONObject(response);
                        int rcode = obj.getInt("code");
                        // A code of 0 shows the server's msg and steps page back, so the next
                        // onLoad asks for the same page again.
                        if (rcode == 0) {
                            ToastUtil.makeText(XsyjtjActivity.this,
                                    obj.getString("msg"), Toast.LENGTH_SHORT).show();
                            if (page > 1) {
                                page--;
                            }
                            CustomProgressDialog.dismissprogress();
                        } else if (rcode < 0) {
                            setMsg(obj.getString("msg"));
                            myRelogin(XsyjtjActivity.this);
                        } else {
                            // Any positive code counts as success, and the data field is handed to
                            // myLoadView as a string.
                            myLoadView(obj.getString("data"));
                            CustomProgressDialog.dismissprogress();
                        }
                    } catch (JSONException e) {
                        // A reply that is not the expected JSON is handled like a failure: page
                        // steps back and a network toast is shown.
                        if (page > 1) {
                            page--;
                        }
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(XsyjtjActivity.this,
                                "网络连接异常，请检查！", 0)
                                .show();
                        e.printStackTrace();
                    }
                }
            }
        };
        AccessNetwork anetwork;
        CustomProgressDialog.showprogress(this, "", false);
        // A Handler created with no arguments is bound to the calling thread's Looper, so the
        // reply from this worker thread is handled back on the thread that called myLoaddata.
        anetwork = new AccessNetwork("POST", url, requestServer, handler);

        new Thread(anetwork).start();
    }

    /**
     * 加載列表數據
     *
     * @param dataList
     */
    private void myLoadView(String dataList) {
        try {
            JSONObject obj = new JSONObject(dataList);
            // total is the server's full row count, which onLoad compares with showrecord to
            // decide whether more pages exist.
            totalrecord = obj.getInt("total");

            // Totals are read as strings and then parsed, so a missing or non-numeric field jumps
            // to the catch below before any row of this reply is added.
            Float sumamount = Float.parseFloat(obj.getString("totalamount"));
            textSumamount.setText(ToolUtil.formatNumstr(sumamount.toString()));
            Double sumcurr = Double.parseDouble(obj.getString("totalcurr"));
            textSumcurr.setText(ToolUtil.formatNumber(sumcurr, 2));
            Double sumcurr1 = Double.parseDouble(obj.getString("totalcurr1"));
            textSumcurr1.setText(ToolUtil.formatNumber(sumcurr1, 2));
            Double sumcurr2 = Double.parseDouble(obj.getString("totalcurr2"));
            textSumcurr2.setText(ToolUtil.formatNumber(sumcurr2, 2));

            JSONArray mylist = new JSONArray(obj.getString("list"));
            int num = mylist.length();
            for (int i = 0; i < num; i++) {
                JSONObject jsonObj = mylist.getJSONObject(i);

                // The key follows hzfs: salemanid, houseid, or both joined by ^ (houseid 5 with
                // salemanid 7 gives 5^7). A key already in keys is skipped, so a row repeated
                // across pages appears once.
                String key = "";
                if (hzfs == 0) {
                    key = jsonObj.getString("salemanid");
                } else if (hzfs == 1) {
                    key = jsonObj.getString("houseid");
                } else {
                    key = jsonObj.getString("houseid") + "^" + jsonObj.getString("salemanid");
                }
                if (keys.indexOf(key) < 0) {
                    Xsyjtj obj1 = new Xsyjtj();
                    // A name is copied only when its id is present, so a row grouped by one side
                    // leaves the other side's name unset.
                    if (jsonObj.has("salemanid")) {
                        obj1.setSalemanid(jsonObj.getLong("salemanid"));
                        obj1.setSalemanname(jsonObj.getString("salemanname"));
                    }
                    if (jsonObj.has("houseid")) {
                        obj1.setHouseid(jsonObj.getLong("houseid"));
                        obj1.setHousename(jsonObj.getString("housename"));
                    }
                    obj1.setCurr(Double.parseDouble(jsonObj.getString("curr")));
                    obj1.setCurr1(Double.parseDouble(jsonObj.getString("curr1")));
                    obj1.setCurr2(Double.parseDouble(jsonObj.getString("curr2")));
                    obj1.setRatecurr(Float.parseFloat(jsonObj.getString("ratecurr")));
                    obj1.setRateamt(Float.parseFloat(jsonObj.getString("rateamt")));
                    obj1.setRateld(Float.parseFloat(jsonObj.getString("rateld")));
                    obj1.setAmount(Float.parseFloat(jsonObj.getString("amount")));
                    obj1.setSkc(jsonObj.getInt("skc"));

                    obj1.setXsnum(Integer.parseInt(jsonObj.getString("xsnum")));

                    datasetList.add(obj1);

                    showrecord = showrecord + 1;

                    keys.add(key);
                }
            }
            myAdapter.notifyDataSetChanged();
            // showrecord ends equal to the number of distinct keys, which is the number of rows in
            // datasetList.
            showrecord = keys.size();
            textFooter.setText("已显示" + showrecord + "条记录(共"
                    + totalrecord + "条)");
        } catch (Exception e) {
            // On a parsing error, rows added before the failure stay. The list and the footer
            // count are refreshed, and the exception message is shown.
            myAdapter.notifyDataSetChanged();
            showrecord = keys.size();
            textFooter.setText("已显示" + showrecord + "条记录(共"
                    + totalrecord + "条)");
            ToastUtil.makeText(XsyjtjActivity.this, "数据异常:" + e.getMessage(),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns at once, after ending the pull state, when the shown rows reach the total.
     * Otherwise, after a one-second delay, it advances page and requests the next page.
     * loadComplete runs right after the request starts, not when its reply arrives.
     */
    @Override
    public void onLoad() {
        // 加载更多
        if (showrecord >= totalrecord) {
            // 自动操作
            listView.loadComplete();
            return;
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                page++;
                //重新加载数据
                myLoaddata();
                listView.loadComplete();
            }
        }, 1000);
    }

    public class MyAdapter extends BaseAdapter {
        /**
         * Shared scroller and last offset received from the activity, used to place each row's
         * scroll area when that row is bound.
         */
        private ScrollerCompat mScrollerCompat;
        private int scrollXPos;//滚动位置
        /**
         * A single holder field is reused across calls; it always points at the holder of the row
         * currently being bound.
         */
        private ViewHolder mHolder;

        public void setScroller(ScrollerCompat scroller) {
            mScrollerCompat = scroller;
        }

        public void setScrollXPos(int scrollXPos) {
            this.scrollXPos = scrollXPos;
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
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated with its child views cached in a ViewHolder tag, and
            // recycled views reuse that tag.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(
                        R.layout.item_xsyjtj, null);
                mHolder = new ViewHolder();
                mHolder.hScrollLayout = (HScrollLayout) convertView.findViewById(R.id.hsl);
                mHolder.textHousename = (TextView) convertView.
                        findViewById(R.id.text_housename);
                mHolder.textSalemanname = (TextView) convertView.
                        findViewById(R.id.text_salemanname);
                mHolder.viewLine = (View) convertView.
                        findViewById(R.id.view_line);
                mHolder.textAmount = (TextView) convertView.
                        findViewById(R.id.text_amount);
                mHolder.textSkc = (TextView) convertView.
                        findViewById(R.id.text_skc);
                mHolder.textXsnum = (TextView) convertView.
                        findViewById(R.id.text_xsnum);
                mHolder.textCurr = (TextView) convertView.
                        findViewById(R.id.text_curr);
                mHolder.textCurr1 = (TextView) convertView.
                        findViewById(R.id.text_curr1);
                mHolder.textCurr2 = (TextView) convertView.
                        findViewById(R.id.text_curr2);
                mHolder.textRatecurr = (TextView) convertView.
                        findViewById(R.id.text_ratecurr);
                mHolder.textRateamt = (TextView) convertView.
                        findViewById(R.id.text_rateamt);
                mHolder.textXsnum = (TextView) convertView.
                        findViewById(R.id.text_xsnum);
                mHolder.textRateld = (TextView) convertView.
                        findViewById(R.id.text_rateld);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }
            Xsyjtj obj = datasetList.get(position);

            // The name columns follow the header for the same hzfs. Visibility is set on every
            // bind because a recycled row may come from an earlier layout.
            if (hzfs == 0) {
                mHolder.textSalemanname.setVisibility(View.VISIBLE);
                mHolder.textHousename.setVisibility(View.GONE);
                mHolder.textSalemanname.setText(obj.getSalemanname());
                mHolder.viewLine.setVisibility(View.GONE);
            } else if (hzfs == 1) {
                mHolder.textSalemanname.setVisibility(View.GONE);
                mHolder.textHousename.setVisibility(View.VISIBLE);
                mHolder.textHousename.setText(obj.getHousename());
                mHolder.viewLine.setVisibility(View.GONE);
            } else {
                mHolder.textSalemanname.setVisibility(View.VISIBLE);
                mHolder.textHousename.setVisibility(View.VISIBLE);
                mHolder.textSalemanname.setText(obj.getSalemanname());
                mHolder.textHousename.setText(obj.getHousename());
                mHolder.viewLine.setVisibility(View.VISIBLE);
            }
            mHolder.textAmount.setText(ToolUtil.formatNumstr(obj.getAmount().toString()));
            mHolder.textSkc.setText(obj.getSkc() + "");
            mHolder.textXsnum.setText(obj.getXsnum() + "");

            // Zero amounts show as an empty cell rather than a formatted zero.
            if (obj.getCurr().doubleValue() == 0) {
                mHolder.textCurr.setText("");
            } else {
                mHolder.textCurr.setText(ToolUtil.formatNumber(obj.getCurr(), 2));
            }

            if (obj.getCurr1().doubleValue() == 0) {
                mHolder.textCurr1.setText("");
            } else {
                mHolder.textCurr1.setText(ToolUtil.formatNumber(obj.getCurr1(), 2));
            }

            if (obj.getCurr2().doubleValue() == 0) {
                mHolder.textCurr2.setText("");
            } else {
                mHolder.textCurr2.setText(ToolUtil.formatNumber(obj.getCurr2(), 2));
            }

            mHolder.textRateld.setText(obj.getRateld() + "");
            // Ratios are multiplied by 100 before formatting and then get a % sign, so 0.125
            // becomes 12.5 first; rateld is shown as its raw float text.
            mHolder.textRateamt.setText(ToolUtil.formatNumber(Float.valueOf(obj.getRateamt() * 100), 2) + "%");
            mHolder.textRatecurr.setText(ToolUtil.formatNumber(Float.valueOf(obj.getRatecurr() * 100), 2) + "%");

            // Each row's scroll area gets width iScrollWidth through the header's LayoutParams
            // object, matching the header and the footer.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) gridheader.getLayoutParams();
            params.width = iScrollWidth;
            mHolder.hScrollLayout.setLayoutParams(params);

            // 与表头表尾共用同一个滚动器
            if (mHolder.hScrollLayout != null && mScrollerCompat != null) {
                mHolder.hScrollLayout.setScroller(mScrollerCompat);
            }

            // A scrollXPos of 0 while the shared scroller is still running falls back to the
            // scroller's current X. Rows bound during a fling therefore start where the header is.
            if (scrollXPos != 0 || mScrollerCompat == null || mScrollerCompat.isFinished()) {
                mHolder.hScrollLayout.scrollTo(scrollXPos, 0);
            } else {
                mHolder.hScrollLayout.scrollTo(mScrollerCompat.getCurrX(), 0);
            }

            return convertView;
        }

        /**
         * Caches the views of one row so getView does not look them up again on each bind.
         */
        class ViewHolder {
            HScrollLayout hScrollLayout;
            TextView textHousename;
            TextView textSalemanname;
            View viewLine;
            TextView textAmount;
            TextView textSkc;
            TextView textXsnum;
            TextView textCurr;
            TextView textCurr1;
            TextView textCurr2;
            TextView textRatecurr;//销售额占比
            TextView textRateamt;//数量占比
            TextView textRateld;//连带率
        }
    }
}
