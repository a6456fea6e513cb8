/*
 * Shows a list of Provcheck rows, one per provid. Each row has a column of width iColWidth1 next
 * to a block of width iScrollWidth that the user scrolls sideways, and a header row and a footer
 * of totals move with that block. myFind clears the list and posts the search text, date range and
 * optional house and provider ids to provcheck/total.do, then fills the footer totals. Only on
 * success does it chain into myLoaddata, which fetches provcheck/listhz.do one page at a time.
 * myLoadView parses each page into datasetList and skips any provid already in keys, and onLoad
 * asks for the next page while fewer rows are shown than the server total. The touch listener and
 * MyAdapter keep one horizontal offset in step across header, footer and rows, and tapping a row
 * opens Cgdzfx_mxActivity with that row's values.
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
import com.evmedex.evydress.model.Provcheck;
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
 * onLoad is the PullHSListView.LoadListener callback, and onCreate registers this activity with
 * the list through setInteface.
 */
public class CgdzfxActivity extends BaseProgActivity implements PullHSListView.LoadListener {
    private RelativeLayout rl_title, rl_footer;
    /**
     * Current horizontal offset in pixels, shared by the touch callbacks. It is kept between 0 and
     * hScrollMaxWidth and copied into MyAdapter so rows bound later start at the same offset.
     */
    private int scrollXPos;
    private HScrollLayout gridheader;
    private HScrollLayout gridfooter;
    /**
     * Largest allowed horizontal offset, set once in getHeaderView from the screen width. A value
     * of 0 means the whole block fits and nothing scrolls.
     */
    private int hScrollMaxWidth;
    private PullHSListView listView;
    private ScrollerCompat scrollerCompat;
    /**
     * Static reference to the most recently created activity, set in onCreate and used as the
     * context for the JSON error toasts in myFind and myLoaddata.
     */
    public static CgdzfxActivity instance;
    public MyAdapter myAdapter = new MyAdapter();
    public ArrayList<Provcheck> datasetList = new ArrayList<Provcheck>();
    /**
     * Date bounds sent by myFind; onCreate sets both to today's date string.
     */
    public String sMindate = "", sMaxdate = "", sProvname = "", sHousename = "";
    public Integer iOrderid = 0;
    /**
     * Optional filters for myFind. Only positive ids are added to the request, so the default of 0
     * leaves the field out.
     */
    public Long lProvid = 0l, lHouseid = 0l;
    /**
     * Width of the column outside the scrolling block; getHeaderView subtracts it from the screen
     * width to work out hScrollMaxWidth.
     */
    private Integer iColWidth1 = ToolUtil.dip2px(120);
    /**
     * iScrollWidth is the width given to the header's, footer's and every row's scrolling layout.
     */
    private Integer iGridWidth, iScrollWidth = ToolUtil.dip2px(720);
    private View mHeadView, mFooterView;
    private TextView textSumamountcg, textSumamountct, textSumcurrcg,
            textSumcurrct, textSumcurrfy, textSumcurrzk, textSumcurr0,
            textSumcurr1, textSumcurr2, textSumcurr3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comm_note1);
        instance = this;
        this.myInit(true);
        buttonRight.setBackgroundResource(R.drawable.go_filter_32dp);
        rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        rl_title.setBackgroundResource(R.drawable.et_underline_selector);
        rl_footer = (RelativeLayout) findViewById(R.id.rl_footer);
        rl_footer.setBackgroundResource(R.drawable.et_topline_selector);
        listView = (PullHSListView) findViewById(R.id.listView);
        listView.setInteface(this);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.account_line2)));
        listView.setDividerHeight(2);
        editFindbox.setHint("请输入客户名称及简称查询");
        listView.setAdapter(myAdapter);
        // Both bounds start as today, so the first query, sent by the myFind call at the end of
        // onCreate, has equal min and max dates.
        sMindate = DateUtil.dateToStr(new Date());
        sMaxdate = sMindate;
        // getHeaderView must run before getFooterView. It assigns gridheader and hScrollMaxWidth,
        // and getFooterView reads gridheader's layout params.
        mHeadView = getHeaderView();
        rl_title.addView(mHeadView);
        mFooterView = getFooterView();
        rl_footer.addView(mFooterView);
        textSumamountcg = (TextView) findViewById(R.id.text_sumamountcg);
        textSumamountct = (TextView) findViewById(R.id.text_sumamountct);
        textSumcurrcg = (TextView) findViewById(R.id.text_sumcurrcg);
        textSumcurrct = (TextView) findViewById(R.id.text_sumcurrct);
        textSumcurrfy = (TextView) findViewById(R.id.text_sumcurrfy);
        textSumcurrzk = (TextView) findViewById(R.id.text_sumcurrzk);
        textSumcurr0 = (TextView) findViewById(R.id.text_sumcurr0);
        textSumcurr1 = (TextView) findViewById(R.id.text_sumcurr1);
        textSumcurr2 = (TextView) findViewById(R.id.text_sumcurr2);
        textSumcurr3 = (TextView) findViewById(R.id.text_sumcurr3);
        // header, footer and rows share one scroller so they scroll horizontally together
        scrollerCompat = ScrollerCompat.create(this);
        // This must come after getHeaderView and getFooterView, which assign gridheader and
        // gridfooter. The adapter keeps the same scroller and hands it to each row it binds.
        gridheader.setScroller(scrollerCompat);
        gridfooter.setScroller(scrollerCompat);
        myAdapter.setScroller(scrollerCompat);
        // All horizontal movement is driven from these list touch callbacks. Each one updates
        // scrollXPos and moves header, footer and visible rows together.
        listView.setOnListener(new PullHSListView.HScrollListViewListener() {
            @Override
            public void onTouchDown(float x, float y) {
                // If a fling is still running, its current x is the real position, so it is read
                // before the animation is stopped. Otherwise the header's scroll offset is used.
                scrollXPos = scrollerCompat.isFinished() ? gridheader.getScrollX() : scrollerCompat.getCurrX();
                scrollerCompat.abortAnimation();
                // Clamps to the range 0 to hScrollMaxWidth and snaps to the end when within
                // ToolUtil.dp2px(..., 3) pixels of it. For example, with a maximum of 300 and a 9
                // px margin, 295 becomes 300.
                if (scrollXPos < 0) {
                    scrollXPos = 0;
                } else if (scrollXPos >= hScrollMaxWidth - ToolUtil.dp2px(getApplicationContext(), 3)) {
                    scrollXPos = hScrollMaxWidth;
                }
                setViewPosition(scrollXPos);
            }

            @Override
            public void onTouchUp(float x, float y) {
                // After a drag the header's offset is the reference. It is clamped and pushed to
                // the footer and rows again so all of them agree.
                scrollXPos = gridheader.getScrollX();
                if (scrollXPos < 0) {
                    scrollXPos = 0;
                } else if (scrollXPos > hScrollMaxWidth) {
                    scrollXPos = hScrollMaxWidth;
                }
                setViewPosition(scrollXPos);
            }

            @Override
            public void onFling(int x, int startY, int velocityX,
                                int velocityY, int minX, int maxX,
                                int minY, int maxY, int overX,
                                int overY) {
                // At the left edge with velocityX at or below 0, or at the right edge with
                // velocityX at or above 0, the fling starts at that edge with zero horizontal
                // velocity. Otherwise it starts from the header's offset with the given velocity.
                // In every case it is bounded by minX and hScrollMaxWidth.
                if (gridheader.getScrollX() <= 0 && velocityX <= 0) {
                    scrollerCompat.fling(0, startY, 0,
                            velocityY, minX, hScrollMaxWidth,
                            minY, maxY, overX, overY);
                } else if (gridheader.getScrollX() >= hScrollMaxWidth && velocityX >= 0) {
                    scrollerCompat.fling(hScrollMaxWidth, startY, 0,
                            velocityY, minX, hScrollMaxWidth,
                            minY, maxY, overX, overY);
                } else {
                    scrollerCompat.fling(gridheader.getScrollX(), startY, velocityX,
                            velocityY, minX, hScrollMaxWidth,
                            minY, maxY, overX, overY);
                }
                // Requests a redraw of the header, the footer and every visible child that has an
                // hsl layout; children without one are skipped.
                gridheader.postInvalidate();
                gridfooter.postInvalidate();
                for (int i = 0; i < listView.getChildCount(); i++) {
                    if (listView.getChildAt(i).findViewById(R.id.hsl) != null) {
                        listView.getChildAt(i).findViewById(R.id.hsl).postInvalidate();
                    }
                }
                // The fling's end point becomes the stored offset at once, so rows that MyAdapter
                // binds during the fling use the place where it will stop.
                scrollXPos = scrollerCompat.getFinalX();
                if (myAdapter != null) {
                    myAdapter.setScrollXPos(scrollXPos);
                }
            }

            @Override
            public void onSliding(int dx) {
                // Drag deltas add onto scrollXPos and are clamped. For example, at 280 with dx 40
                // and a maximum of 300 the result is 300, and at 10 with dx -25 it is 0.
                scrollXPos = scrollXPos + dx;
                if (scrollXPos < 0) {
                    scrollXPos = 0;
                } else if (scrollXPos > hScrollMaxWidth) {
                    scrollXPos = hScrollMaxWidth;
                }
                setViewPosition(scrollXPos);
            }

            // Moves the header, the footer and only the rows now on screen. Rows created later
            // read the offset from the adapter instead, which is why it is stored there as well.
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
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // When isFastClick returns true the tap is ignored.
                if (BaseActivity.isFastClick()) {
                    return;
                }
                viewIndex = position;
                // The tapped row's values are passed as extras named provid, provname and
                // total..., for the detail activity to read.
                Intent intent = new Intent();
                intent.setClass(CgdzfxActivity.this, Cgdzfx_mxActivity.class);
                intent.putExtra("provid", datasetList.get(viewIndex).getProvid());
                intent.putExtra("provname", datasetList.get(viewIndex).getProvname());
                intent.putExtra("totalamountcg", datasetList.get(viewIndex).getAmountcg());
                intent.putExtra("totalcurrcg", datasetList.get(viewIndex).getCurrcg());
                intent.putExtra("totalcurrct", datasetList.get(viewIndex).getCurrct());
                intent.putExtra("totalamountct", datasetList.get(viewIndex).getAmountct());
                intent.putExtra("totalcurrfy", datasetList.get(viewIndex).getCurrfy());
                intent.putExtra("totalcurr1", datasetList.get(viewIndex).getCurr1());
                intent.putExtra("totalcurr2", datasetList.get(viewIndex).getCurr2());
                intent.putExtra("totalcurr3", datasetList.get(viewIndex).getCurr3());
                startActivity(intent);
            }
        });
        this.myFind();
    }

    private View getHeaderView() {
        View headView = View.inflate(this, R.layout.item_cgdzfx_title, null);
        gridheader = (HScrollLayout) headView.findViewById(R.id.hsl);
        iGridWidth = iColWidth1 + iScrollWidth;
        // The LayoutParams object inflated with the header is changed in place. It is later reused
        // by the footer and by every row in MyAdapter.getView, so all of them share one width.
        LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams) gridheader.getLayoutParams();
        layout.width = iScrollWidth;
        gridheader.setLayoutParams(layout);
        // the part of the scrollable area that does not fit on screen
        int screenWidth = ToolUtil.getScreenWidth(this);
        // Worked example: a 1080 px screen, iColWidth1 of 360 px and a 60 px margin leave 660 px
        // visible. With iScrollWidth of 2160 px, hScrollMaxWidth is 2160 - 660 = 1500.
        int gridWidth = screenWidth - iColWidth1 - ToolUtil.dp2px(this, 20);
        hScrollMaxWidth = iScrollWidth - gridWidth;
        // A screen wide enough to show the whole block gives a negative result, which is clamped
        // so the offset stays pinned at 0.
        if (hScrollMaxWidth < 0) {
            hScrollMaxWidth = 0;
        }
        return headView;
    }

    private View getFooterView() {
        View headView = View.inflate(this, R.layout.item_cgdzfx_footer, null);
        gridfooter = (HScrollLayout) headView.findViewById(R.id.hsl);
        // This reads gridheader's params, so it throws if getHeaderView has not run first. The
        // footer ends up sharing that same params object.
        LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams) gridheader.getLayoutParams();
        layout.width = iScrollWidth;
        gridfooter.setLayoutParams(layout);
        return headView;
    }

    @Override
    protected void myReturn() {
        // The back action only closes this activity.
        this.finish();
    }

    @Override
    protected void myRightButtonClick() {
        Intent intent = new Intent();
        // The filter screen is started without a request code, so no result is delivered back to
        // this activity.
        intent.setClass(this, Cgdzfx_filterActivity.class);
        startActivity(intent);
    }

    @Override
    protected void myFind() {
        // Paging is reset and the rows, keys and footer totals are cleared before the request. A
        // failed request therefore leaves an empty list rather than stale rows.
        CustomProgressDialog.showprogress(this, "", false);
        page = 1;
        // A totalrecord of -1 makes onLoad's check showrecord >= totalrecord true (0 >= -1), so no
        // next page is requested until a total has arrived.
        totalrecord = -1;
        showrecord = 0;
        datasetList.clear();
        keys.clear();
        myAdapter.notifyDataSetChanged();
        textSumamountcg.setText("");
        textSumamountct.setText("");
        textSumcurrcg.setText("");
        textSumcurrct.setText("");
        textSumcurrfy.setText("");
        textSumcurrzk.setText("");
        textSumcurr0.setText("");
        textSumcurr1.setText("");
        textSumcurr2.setText("");
        textSumcurr3.setText("");
        JSONObject jsonobj = new JSONObject();
        try {
            jsonobj.put("findbox", editFindbox.getText());
            jsonobj.put("mindate", sMindate);
            jsonobj.put("maxdate", sMaxdate);
            if (lHouseid > 0l) {
                jsonobj.put("houseid", lHouseid);
            }
            if (lProvid > 0l) {
                jsonobj.put("provid", lProvid);
            }
        } catch (JSONException e) {
            ToastUtil.makeText(instance, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        // The sign is spliced in without quotes, so its text must already be a valid JSON value
        // for the body to parse. data is the serialized jsonobj.
        String requeststr = "{\"sign\":" + HttpUtil.getSign(this.userInfo.getAccid(), this.userInfo.getUserid(), this.userInfo.getAccesskey(), this.progtitle) + ",\"data\":" + jsonobj + "}";
        String url = this.userInfo.getApiurl() + "provcheck/total.do";
        // The Handler is created on the calling thread, so handleMessage runs there and not on the
        // thread started below. Only messages whose what is 291 are handled.
        Handler handler = new Handler() {
            public void handleMessage(Message paramAnonymousMessage) {
                if (paramAnonymousMessage.what == 291) {
                    String result = paramAnonymousMessage.obj.toString();
                    try {
                        JSONObject jsonobj = new JSONObject(result);
                        // A code of 0 shows msg, a negative code goes to myRelogin, and any
                        // positive code carries the totals in data.
                        int status = jsonobj.getInt("code");
                        if (status == 0) {
                            ToastUtil.makeText(CgdzfxActivity.this, jsonobj.getString("msg"), Toast.LENGTH_SHORT).show();
                            CustomProgressDialog.dismissprogress();
                        } else if (status < 0) {
                            CgdzfxActivity.this.setMsg(jsonobj.getString("msg"));
                            CgdzfxActivity.this.myRelogin(CgdzfxActivity.this);
                        } else {
                            // data arrives as a string field that holds JSON, so it is parsed a
                            // second time.
                            JSONObject data = new JSONObject(jsonobj.getString("data"));
                            // The two amount totals are parsed as Float and shown through
                            // formatNumstr of their text. The curr totals are Double values shown
                            // with two decimals through formatNumber. Any total equal to zero is
                            // shown as an empty cell.
                            Float totalamountcg = Float.parseFloat(data.getString("totalamountcg"));
                            Float totalamountct = Float.parseFloat(data.getString("totalamountct"));
                            Double totalcurrcg = Double.parseDouble(data.getString("totalcurrcg"));
                            Double totalcurrct = Double.parseDouble(data.getString("totalcurrct"));
                            Double totalcurrfy = Double.parseDouble(data.getString("totalcurrfy"));
                            Double totalcurrzk = Double.parseDouble(data.getString("totalcurrzk"));
                            Double totalcurr0 = Double.parseDouble(data.getString("totalcurr0"));
                            Double totalcurr1 = Double.parseDouble(data.getString("totalcurr1"));
                            Double totalcurr2 = Double.parseDouble(data.getString("totalcurr2"));
                            Double totalcurr3 = Double.parseDouble(data.getString("totalcurr3"));
                            if (totalamountcg != 0) {
                                textSumamountcg.setText(ToolUtil.formatNumstr(totalamountcg.toString()));
                            } else {
                                textSumamountcg.setText("");
                            }
                            if (totalamountct != 0) {
                                textSumamountct.setText(ToolUtil.formatNumstr(totalamountct.toString()));
                            } else {
                                textSumamountct.setText("");
                            }
                            if (totalcurrcg != 0.0) {
                                textSumcurrcg.setText(ToolUtil.formatNumber(totalcurrcg, 2));
                            } else {
                                textSumcurrcg.setText("");
                            }
                            if (totalcurrct != 0.0) {
                                textSumcurrct.setText(ToolUtil.formatNumber(totalcurrct, 2));
                            } else {
                                textSumcurrct.setText("");
                            }
                            if (totalcurrfy != 0.0) {
                                textSumcurrfy.setText(ToolUtil.formatNumber(totalcurrfy, 2));
                            } else {
                                textSumcurrfy.setText("");
                            }
                            if (totalcurrzk != 0.0) {
                                textSumcurrzk.setText(ToolUtil.formatNumber(totalcurrzk, 2));
                            } else {
                                textSumcurrzk.setText("");
                            }
                            if (totalcurr0 != 0.0) {
                                textSumcurr0.setText(ToolUtil.formatNumber(totalcurr0, 2));
                            } else {
                                textSumcurr0.setText("");
                            }
                            if (totalcurr1 != 0.0) {
                                textSumcurr1.setText(ToolUtil.formatNumber(totalcurr1, 2));
                            } else {
                                textSumcurr1.setText("");
                            }
                            if (totalcurr2 != 0.0) {
                                textSumcurr2.setText(ToolUtil.formatNumber(totalcurr2, 2));
                            } else {
                                textSumcurr2.setText("");
                            }
                            if (totalcurr3 != 0.0) {
                                textSumcurr3.setText(ToolUtil.formatNumber(totalcurr3, 2));
                            } else {
                                textSumcurr3.setText("");
                            }
                            // The row list is fetched only after the totals succeed, so a failed
                            // totals call leaves the list empty.
                            myLoaddata();
                            CustomProgressDialog.dismissprogress();
                        }
                    } catch (JSONException e) {
                        // Reached when the reply is not valid JSON or lacks a field read above;
                        // the dialog is closed and a network toast shown.
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(CgdzfxActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        // The POST runs on its own thread so the calling thread is not blocked, and the reply
        // comes back through handler.
        Runnable myrun = new AccessNetwork("POST", url, requeststr, handler);
        new Thread(myrun).start();
    }

    @Override
    protected void myLoaddata() {
        // This body carries the search text, page, pagesize and fieldlist "*". page and pagesize
        // are fields the activity inherits.
        JSONObject jsonobj = new JSONObject();
        try {
            jsonobj.put("findbox", editFindbox.getText());
            jsonobj.put("page", page);
            jsonobj.put("pagesize", pagesize);
            jsonobj.put("fieldlist", "*");
        } catch (JSONException e) {
            ToastUtil.makeText(instance, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        String requeststr = "{\"sign\":" + HttpUtil.getSign(this.userInfo.getAccid(), this.userInfo.getUserid(), this.userInfo.getAccesskey(), this.progtitle) + ",\"data\":" + jsonobj + "}";
        String url = this.userInfo.getApiurl() + "provcheck/listhz.do";
        Handler handler = new Handler() {
            public void handleMessage(Message paramAnonymousMessage) {
                if (paramAnonymousMessage.what == 291) {
                    String result = paramAnonymousMessage.obj.toString();
                    try {
                        JSONObject jsonobj = new JSONObject(result);
                        int status = jsonobj.getInt("code");
                        if (status == 0) {
                            ToastUtil.makeText(CgdzfxActivity.this, jsonobj.getString("msg"), Toast.LENGTH_SHORT).show();
                            // On a refused or malformed page, page is stepped back (never below 1)
                            // so the next onLoad asks for the same page again. For example, page 3
                            // fails, drops to 2, and the next onLoad raises it to 3 again.
                            if (page > 1) {
                                page--;
                            }
                            CustomProgressDialog.dismissprogress();
                        } else if (status < 0) {
                            CgdzfxActivity.this.setMsg(jsonobj.getString("msg"));
                            CgdzfxActivity.this.myRelogin(CgdzfxActivity.this);
                        } else {
                            CgdzfxActivity.this.myLoadView(jsonobj.getString("data"));
                            CustomProgressDialog.dismissprogress();
                        }
                    } catch (JSONException e) {
                        if (page > 1) {
                            page--;
                        }
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(CgdzfxActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        // The progress dialog is shown just before the request thread starts.
        CustomProgressDialog.showprogress(this, "", false);
        Runnable myrun = new AccessNetwork("POST", url, requeststr, handler);
        new Thread(myrun).start();
    }

    private void myLoadView(String strjson) {
        try {
            JSONObject json0 = new JSONObject(strjson);
            // total is the server's full row count. onLoad uses it to decide whether another page
            // exists, and the footer shows it.
            totalrecord = json0.getInt("total");
            JSONArray json1 = new JSONArray(json0.getString("list"));
            int len = json1.length();
            for (int i = 0; i < len; i++) {
                JSONObject jtmp = json1.getJSONObject(i);
                Long lProvid = jtmp.getLong("provid");
                // keys holds each provid as a string. A provid that comes back again on a later
                // page is skipped so no row appears twice. indexOf scans the whole list, so each
                // check is linear in the number of rows loaded.
                if (keys.indexOf(lProvid.toString()) < 0) {
                    Provcheck model = new Provcheck();
                    model.setProvid(lProvid);
                    model.setProvname(jtmp.getString("provname"));
                    model.setAmountcg(Float.parseFloat(jtmp.getString("amountcg")));
                    model.setCurrcg(Double.parseDouble(jtmp.getString("currcg")));
                    model.setAmountct(Float.parseFloat(jtmp.getString("amountct")));
                    model.setCurrct(Double.parseDouble(jtmp.getString("currct")));
                    model.setCurr0(Double.parseDouble(jtmp.getString("curr0")));
                    model.setCurr1(Double.parseDouble(jtmp.getString("curr1")));
                    model.setCurr2(Double.parseDouble(jtmp.getString("curr2")));
                    model.setCurr3(Double.parseDouble(jtmp.getString("curr3")));
                    model.setCurrfy(Double.parseDouble(jtmp.getString("currfy")));
                    model.setCurrzk(Double.parseDouble(jtmp.getString("currzk")));
                    datasetList.add(model);
                    showrecord++;
                    keys.add(lProvid.toString());
                }
            }
            myAdapter.notifyDataSetChanged();
            // showrecord is reset to the number of distinct keys, so skipped duplicates are not
            // counted, and the footer shows it against totalrecord.
            showrecord = keys.size();
            textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");
        } catch (Exception e) {
            myAdapter.notifyDataSetChanged();
            showrecord = keys.size();
            textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");
            ToastUtil.makeText(this, "数据异常:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onLoad() {
        // There is nothing more to fetch once the distinct rows shown reach the server total, so
        // it returns right after loadComplete.
        if (showrecord >= totalrecord) {
            listView.loadComplete();
            return;
        }
        Handler handler = new Handler();
        // After a 1000 ms delay, page is advanced and myLoaddata sends its request. loadComplete
        // is called right after the request starts, before the reply arrives.
        handler.postDelayed(new Runnable() {
            public void run() {
                page++;
                myLoaddata();
                listView.loadComplete();
            }
        }, 1000);
    }

    /**
     * Binds datasetList rows to item_cgdzfx views. Each row's HScrollLayout gets the shared
     * scroller and the current offset, so new and recycled rows line up with the header.
     */
    public class MyAdapter extends BaseAdapter {
        /**
         * Holder of the row being bound. It is reassigned on every getView call and only used
         * within that call.
         */
        private ViewHolder mHolder;
        private Context mContext;
        private ScrollerCompat mScrollerCompat;
        /**
         * Offset copied in by the activity's touch callbacks; rows are scrolled to it when bound.
         */
        private int scrollXPos;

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
        public Object getItem(int position) {
            return datasetList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated and its views are looked up once, then the holder is stored as
            // the view's tag. A recycled row reads the holder back from its tag.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_cgdzfx, null);
                mHolder = new ViewHolder();
                mHolder.hScrollLayout = (HScrollLayout) convertView.findViewById(R.id.hsl);
                mHolder.textProvid = (TextView) convertView.findViewById(R.id.text_provid);
                mHolder.textProvname = (TextView) convertView.findViewById(R.id.text_provname);
                mHolder.textAmountcg = (TextView) convertView.findViewById(R.id.text_amountcg);
                mHolder.textCurrcg = (TextView) convertView.findViewById(R.id.text_currcg);
                mHolder.textAmountct = (TextView) convertView.findViewById(R.id.text_amountct);
                mHolder.textCurrct = (TextView) convertView.findViewById(R.id.text_currct);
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
            Provcheck model = datasetList.get(position);
            mHolder.textProvid.setText(model.getProvid().toString());
            mHolder.textProvname.setText(model.getProvname());
            // Zero values leave the cell empty. Every cell is set on each bind, so a recycled
            // row's old text is always overwritten.
            if (model.getAmountcg() != 0) {
                mHolder.textAmountcg.setText(ToolUtil.formatNumstr(model.getAmountcg().toString()));
            } else {
                mHolder.textAmountcg.setText("");
            }
            if (model.getCurrcg() != 0.0) {
                mHolder.textCurrcg.setText(ToolUtil.formatNumber(model.getCurrcg(), 2));
            } else {
                mHolder.textCurrcg.setText("");
            }
            if (model.getAmountct() != 0) {
                mHolder.textAmountct.setText(ToolUtil.formatNumstr(model.getAmountct().toString()));
            } else {
                mHolder.textAmountct.setText("");
            }
            if (model.getCurrct() != 0.0) {
                mHolder.textCurrct.setText(ToolUtil.formatNumber(model.getCurrct(), 2));
            } else {
                mHolder.textCurrct.setText("");
            }
            if (model.getCurr0() != 0.0) {
                mHolder.textCurr0.setText(ToolUtil.formatNumber(model.getCurr0(), 2));
            } else {
                mHolder.textCurr0.setText("");
            }
            if (model.getCurr1() != 0.0) {
                mHolder.textCurr1.setText(ToolUtil.formatNumber(model.getCurr1(), 2));
            } else {
                mHolder.textCurr1.setText("");
            }
            if (model.getCurr2() != 0.0) {
                mHolder.textCurr2.setText(ToolUtil.formatNumber(model.getCurr2(), 2));
            } else {
                mHolder.textCurr2.setText("");
            }
            if (model.getCurr3() != 0.0) {
                mHolder.textCurr3.setText(ToolUtil.formatNumber(model.getCurr3(), 2));
            } else {
                mHolder.textCurr3.setText("");
            }
            if (model.getCurrfy() != 0.0) {
                mHolder.textCurrfy.setText(ToolUtil.formatNumber(model.getCurrfy(), 2));
            } else {
                mHolder.textCurrfy.setText("");
            }
            if (model.getCurrzk() != 0.0) {
                mHolder.textCurrzk.setText(ToolUtil.formatNumber(model.getCurrzk(), 2));
            } else {
                mHolder.textCurrzk.setText("");
            }
            // Uses gridheader's shared params object, so every row's scrolling block has width
            // iScrollWidth, like the header and footer.
            LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams) gridheader.getLayoutParams();
            layout.width = iScrollWidth;
            mHolder.hScrollLayout.setLayoutParams(layout);
            if (mHolder.hScrollLayout != null && mScrollerCompat != null) {
                mHolder.hScrollLayout.setScroller(mScrollerCompat);
            }
            // A stored offset of 0 while the scroller is still running, such as during a fling
            // heading back to 0, is replaced by the scroller's current x so the row matches the
            // header mid-animation. For example, a fling ending at 0 that is now at 120 places the
            // row at 120. In every other case the stored offset is applied.
            if (scrollXPos != 0 || mScrollerCompat == null || mScrollerCompat.isFinished()) {
                mHolder.hScrollLayout.scrollTo(scrollXPos, 0);
            } else {
                if (mScrollerCompat != null) {
                    mHolder.hScrollLayout.scrollTo(mScrollerCompat.getCurrX(), 0);
                }
            }
            return convertView;
        }

        /**
         * Views of one row, kept as its tag so findViewById runs only when the row is first
         * inflated.
         */
        class ViewHolder {
            TextView tv_title1;
            HScrollLayout hScrollLayout;
            TextView textProvid;
            TextView textProvname;
            TextView textAmountcg;
            TextView textCurrcg;
            TextView textAmountct;
            TextView textCurrct;
            TextView textCurr0;
            TextView textCurr1;
            TextView textCurr2;
            TextView textCurr3;
            TextView textCurrfy;
            TextView textCurrzk;
        }
    }
}
