/*
 * Shows a paged, horizontally scrollable detail list for the provid passed in the launch extras,
 * with totals from the same extras in a fixed footer row. onCreate wires the list, header and
 * footer, then myFind resets paging and myLoaddata posts one page request on a new thread. The
 * handler passes a good reply to myLoadView, which appends rows with unseen ids and refreshes the
 * adapter, and onLoad asks for the next page until showrecord reaches totalrecord. The header, the
 * footer and every row share one ScrollerCompat and are moved together to one offset, scrollXPos,
 * which is kept between 0 and hScrollMaxWidth. Tapping a row opens a note screen chosen by the
 * row's note type.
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
import com.evmedex.evydress.help.CgrkNoteActivity;
import com.evmedex.evydress.help.CgthNoteActivity;
import com.evmedex.evydress.model.V_provcheck_data;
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
 * @description: 明细
 **/
public class Cgdzfx_mxActivity extends BaseActivity implements PullHSListView.LoadListener {

    /**
     * The activity registers itself with this list as its LoadListener, and its onLoad asks for
     * the next page.
     */
    private PullHSListView listView;
    /**
     * These are the scrolling parts of the header and footer. Both are moved to the same offset as
     * every row, and when a touch starts or ends the header's scrollX is read back as the current
     * offset.
     */
    private HScrollLayout gridheader;
    private HScrollLayout gridfooter;
    private RelativeLayout rl_title;
    private RelativeLayout rl_footer;
    private View mHeadView;
    private View mFooterView;

    private TextView textTotalamtcg;
    private TextView textTotalamtct;
    private TextView textTotalcurrcg;
    private TextView textTotalcurrct;
    private TextView textTotalcurr1;
    private TextView textTotalcurr2;
    private TextView textTotalcurr3;

    /**
     * Read from the provid extra and sent with every page request.
     */
    public Long sProvid;
    /**
     * Totals from the launch extras. Each is shown once in the footer, and a value of 0 leaves its
     * cell blank; Bundle also returns 0 for a missing numeric key.
     */
    private Float totalamountcg;
    private Float totalamountct;
    private Double totalcurrcg;
    private Double totalcurrct;
    private Double totalcurrfy;
    private Double totalcurr1;
    private Double totalcurr2;
    private Double totalcurr3;

    //分页变量
    public Integer page = 1;//第几页
    public Integer pagesize = 15;//每页多少条
    /**
     * This is -1 until the first reply arrives. onLoad's check, showrecord >= totalrecord, is then
     * 0 >= -1 and true, so no extra page is requested before the first one.
     */
    public Integer totalrecord;//总记录数
    /**
     * After each page this is set to the size of keys, so it counts distinct ids rather than rows
     * received.
     */
    public Integer showrecord;//显示在屏幕中的记录
    /**
     * The click position is used directly as an index into datasetList.
     */
    public int viewIndex;//当前点击的行索引
    public TextView textFooter;//底部记录数文本

    /**
     * One scroller is shared by the header, the footer and the adapter's rows, so a fling moves
     * them in step.
     */
    private ScrollerCompat scrollerCompat;
    /**
     * Shared horizontal offset in pixels. The touch listeners below keep it between 0 and
     * hScrollMaxWidth.
     */
    private int scrollXPos = 0;
    public MyAdapter myAdapter = new MyAdapter();//Listview的适配器
    /**
     * Rows in display order. Each page is appended, and only myFind clears the list.
     */
    public ArrayList<V_provcheck_data> datasetList = new ArrayList<V_provcheck_data>();

    //列宽
    private Integer iGridWidth;
    private Integer iColWidth1 = ToolUtil.dip2px(75f);
    /**
     * Pixel width given to the scrolling part of the header, the footer and every row.
     */
    private Integer iScrollWidth = ToolUtil.dip2px(800f);
    //整个表格向左滑动的最大宽度
    private int hScrollMaxWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comm_nofind);

        myInit(false);
        // The activity must be started with an extras bundle. Numeric keys that are missing read
        // as 0.
        Bundle bundle = this.getIntent().getExtras();
        sProvid = bundle.getLong("provid");
        textTitle.setText(bundle.getString("provname"));
        totalamountcg = bundle.getFloat("totalamountcg");
        totalamountct = bundle.getFloat("totalamountct");
        totalcurrcg = bundle.getDouble("totalcurrcg");
        totalcurrct = bundle.getDouble("totalcurrct");
        totalcurrfy = bundle.getDouble("totalcurrfy");
        totalcurr1 = bundle.getDouble("totalcurr1");
        totalcurr2 = bundle.getDouble("totalcurr2");
        totalcurr3 = bundle.getDouble("totalcurr3");

        textFooter = (TextView) findViewById(R.id.text_footer);
        pagesize = 15;//每页条数
        rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        rl_title.setBackgroundResource(R.drawable.et_underline_selector);
        rl_footer = (RelativeLayout) findViewById(R.id.rl_footer);
        rl_footer.setBackgroundResource(R.drawable.et_topline_selector);

        listView = (PullHSListView) findViewById(R.id.listView);
        listView.setInteface(this);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.account_line2)));
        listView.setDividerHeight(2);
        listView.setAdapter(myAdapter);
        //监听点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (BaseActivity.isFastClick()) {
                    return;
                }
                viewIndex = i;
                Intent intent = new Intent();
                String sNotetype = datasetList.get(viewIndex).getNotetype();
                String sNoteno = datasetList.get(viewIndex).getNoteno();
                switch (sNotetype) {
                    case "CG":
                        intent.setClass(Cgdzfx_mxActivity.this, CgrkNoteActivity.class);
                        intent.putExtra("noteno", sNoteno);
                        startActivity(intent);
                        break;
                    case "CT":
                        intent.setClass(Cgdzfx_mxActivity.this, CgthNoteActivity.class);
                        intent.putExtra("noteno", sNoteno);
                        startActivity(intent);
                        break;
                }
            }
        });
        // The header must be built before the footer and the rows. getHeaderView sets gridheader,
        // whose layout params the others reuse, and it also computes hScrollMaxWidth.
        mHeadView = getHeaderView();
        rl_title.addView(mHeadView);
        mFooterView = getFooterView();
        rl_footer.addView(mFooterView);

        textTotalamtcg = (TextView) findViewById(R.id.text_totalamtcg);
        textTotalamtct = (TextView) findViewById(R.id.text_totalamtct);
        textTotalcurrcg = (TextView) findViewById(R.id.text_totalcurrcg);
        textTotalcurrct = (TextView) findViewById(R.id.text_totalcurrct);
        textTotalcurr1 = (TextView) findViewById(R.id.text_totalcurr1);
        textTotalcurr2 = (TextView) findViewById(R.id.text_totalcurr2);
        textTotalcurr3 = (TextView) findViewById(R.id.text_totalcurr3);

        // A total of zero shows as an empty cell. Amounts go through formatNumstr on their string
        // form, and money values go through formatNumber with 2 decimals; each comparison unboxes
        // the field.
        if (totalamountcg == 0) {
            textTotalamtcg.setText("");
        } else {
            textTotalamtcg.setText(ToolUtil.formatNumstr(totalamountcg.toString()));
        }
        if (totalamountct == 0) {
            textTotalamtct.setText("");
        } else {
            textTotalamtct.setText(ToolUtil.formatNumstr(totalamountct.toString()));
        }
        if (totalcurrcg == 0) {
            textTotalcurrcg.setText("");
        } else {
            textTotalcurrcg.setText(ToolUtil.formatNumber(totalcurrcg, 2));
        }

        if (totalcurrct == 0) {
            textTotalcurrct.setText("");
        } else {
            textTotalcurrct.setText(ToolUtil.formatNumber(totalcurrct, 2));
        }
        if (totalcurr1 == 0) {
            textTotalcurr1.setText("");
        } else {
            textTotalcurr1.setText(ToolUtil.formatNumber(totalcurr1, 2));
        }
        if (totalcurr2 == 0) {
            textTotalcurr2.setText("");
        } else {
            textTotalcurr2.setText(ToolUtil.formatNumber(totalcurr2, 2));
        }
        if (totalcurr3 == 0) {
            textTotalcurr3.setText("");
        } else {
            textTotalcurr3.setText(ToolUtil.formatNumber(totalcurr3, 2));
        }

        // This must run after getHeaderView and getFooterView, because those methods are what set
        // gridheader and gridfooter.
        scrollerCompat = ScrollerCompat.create(this);
        gridheader.setScroller(scrollerCompat);
        gridfooter.setScroller(scrollerCompat);
        myAdapter.setScroller(scrollerCompat);
        listView.setOnListener(new PullHSListView.HScrollListViewListener() {
            @Override
            public void onTouchDown(float dx, float dy) {
                // If a fling is still running, its current X is taken instead of the header's
                // scrollX, and aborting the fling then freezes the grid at that point under the
                // finger.
                scrollXPos = scrollerCompat.isFinished() ? gridheader.getScrollX() : scrollerCompat.getCurrX();
                scrollerCompat.abortAnimation();
                if (scrollXPos < 0) {
                    scrollXPos = 0;
                } else if (scrollXPos >= hScrollMaxWidth - ToolUtil.dp2px(getApplicationContext(), 3)) {
                    scrollXPos = hScrollMaxWidth;
                }

                setViewPosition(scrollXPos);
            }

            @Override
            public void onSliding(int dx) {
                //水平方向
                scrollXPos = scrollXPos + dx;
                // Example: an offset of 100 plus dx of -130 gives -30, which clamps to 0; with
                // hScrollMaxWidth 1575, a sum of 1600 clamps to 1575.
                if (scrollXPos < 0) {
                    scrollXPos = 0;
                } else if (scrollXPos > hScrollMaxWidth) {
                    scrollXPos = hScrollMaxWidth;
                }

                setViewPosition(scrollXPos);
            }

            @Override
            public void onFling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY, int OverX, int overY) {

                // At the left edge with an x velocity of zero or below, or at the right edge with
                // zero or above, the fling starts at that edge with no x velocity, so only the y
                // motion is flung. Otherwise it starts at the header's offset with the given
                // velocity. In every case x is bounded by minX and hScrollMaxWidth.
                if (gridheader.getScrollX() <= 0 && velocityX <= 0) {
                    scrollerCompat.fling(0, startY, 0, velocityY, minX, hScrollMaxWidth, minY, maxY, OverX, overY);
                } else {
                    if (gridheader.getScrollX() >= hScrollMaxWidth && velocityX >= 0) {
                        scrollerCompat.fling(hScrollMaxWidth, startY, 0, velocityY, minX, hScrollMaxWidth, minY, maxY, OverX, overY);
                    } else {
                        scrollerCompat.fling(gridheader.getScrollX(), startY, velocityX, velocityY, minX, hScrollMaxWidth, minY, maxY, OverX, overY);
                    }
                }


                // The header, the footer and each visible row all hold the same scroller, so each
                // is asked to redraw while the fling runs.
                gridheader.postInvalidate();
                gridfooter.postInvalidate();
                for (int index = 0; index < listView.getChildCount(); index++) {
                    if (listView.getChildAt(index).findViewById(R.id.hsl) != null) {
                        listView.getChildAt(index).findViewById(R.id.hsl).postInvalidate();
                    }
                }
                // The fling's end X is stored as the offset at once. Rows the adapter binds during
                // or after the fling then take that end position.
                scrollXPos = scrollerCompat.getFinalX();
                if (myAdapter != null) {
                    myAdapter.setScrollXPos(scrollXPos);
                }

            }

            @Override
            public void onTouchUp(float dx, float dy) {
                //自动调整
                scrollXPos = gridheader.getScrollX();
                // Once the finger lifts, the header's actual scrollX is clamped and pushed to the
                // footer and the rows, so they cannot drift apart.
                if (scrollXPos < 0) {
                    scrollXPos = 0;
                } else if (scrollXPos > hScrollMaxWidth) {
                    scrollXPos = hScrollMaxWidth;
                }
                setViewPosition(scrollXPos);
            }

            // Moves the header, the footer and each row now on screen to one offset, and stores it
            // in the adapter so rows bound later match. Rows off screen are only moved when
            // getView binds them.
            private void setViewPosition(int scrollXPos) {
                gridheader.scrollTo(scrollXPos, 0);
                gridfooter.scrollTo(scrollXPos, 0);
                for (int index = 0; index < listView.getChildCount(); index++) {
                    if (listView.getChildAt(index).findViewById(R.id.hsl) != null) {
                        listView.getChildAt(index).findViewById(R.id.hsl).scrollTo(scrollXPos, 0);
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
     * Inflates the header, sets its scrolling part to iScrollWidth, and sets hScrollMaxWidth to
     * the scroll width minus the screen width left after the fixed column and a 10 dp margin,
     * floored at 0. Example in pixels: a 1080 screen minus a 225 column and a 30 margin leaves 825
     * visible, so a scroll width of 2400 gives 1575. When the visible width is the larger, the
     * grid does not scroll.
     */
    private View getHeaderView() {
        View headerView = View.inflate(this, R.layout.item_cgdzfx_mx_title, null);
        gridheader = (HScrollLayout) headerView.findViewById(R.id.hsl);
        iGridWidth = iColWidth1 + iScrollWidth;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) gridheader.getLayoutParams();
        params.width = iScrollWidth;
        gridheader.setLayoutParams(params);
        int iWidth = ToolUtil.getScreenWidth(this) - iColWidth1 - ToolUtil.dp2px(this, 10);
        hScrollMaxWidth = iScrollWidth - iWidth;
        if (hScrollMaxWidth < 0) {
            hScrollMaxWidth = 0;
        }

        return headerView;
    }

    /**
     * Takes the header's layout params object rather than the footer's own, so gridheader must
     * already be set. The width is set to iScrollWidth once more.
     */
    private View getFooterView() {
        View footerView = View.inflate(this, R.layout.item_cgdzfx_mx_footer, null);
        gridfooter = (HScrollLayout) footerView.findViewById(R.id.hsl);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) gridheader.getLayoutParams();
        params.width = iScrollWidth;
        gridfooter.setLayoutParams(params);
        return footerView;
    }

    @Override
    protected void myReturn() {
        // Closes this screen and returns to the one that opened it.
        this.finish();
    }

    //查询方法
    private void myFind() {
        // Starts a fresh query. It sets page to 1, totalrecord to -1 and showrecord to 0, empties
        // the list and keys, and tells the adapter, all before page 1 is requested, so no stale
        // rows remain.
        CustomProgressDialog.showprogress(this, "", false);
        page = 1;
        totalrecord = -1;
        showrecord = 0;
        datasetList.clear();
        myAdapter.notifyDataSetChanged();
        keys.clear();
        myLoaddata();
    }

    //加载后台方法
    private void myLoaddata() {

        // The handler is built on the calling thread's looper, so handleMessage runs there. Only
        // messages whose what is 291 are read, and msg.obj is taken as the reply text.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 291) {
                    String sReturninfo = msg.obj.toString();
                    try {
                        JSONObject jsonObject = new JSONObject(sReturninfo);
                        int resultCode = jsonObject.getInt("code");
                        // Code 0 is a server-side failure. Its msg is shown and the page counter
                        // steps back, so the next onLoad requests the same page again. Example: if
                        // page 3 fails, page returns to 2, and the next onLoad makes it 3 again.
                        if (resultCode == 0) {
                            //服务器返回的报错信息
                            ToastUtil.makeText(Cgdzfx_mxActivity.this,
                                    jsonObject.getString("msg"),
                                    Toast.LENGTH_SHORT).show();
                            if (page > 1) {
                                page--;
                            }
                            CustomProgressDialog.dismissprogress();
                        } else if (resultCode < 0) {
                            //重新登陆
                            setMsg(jsonObject.getString("msg"));
                            // A negative code stores the server's msg and hands control to
                            // myRelogin.
                            myRelogin(Cgdzfx_mxActivity.this);
                        } else {
                            //刷新datagrid
                            myLoadView(jsonObject.getString("data"));
                            CustomProgressDialog.dismissprogress();
                        }
                    } catch (JSONException e) {
                        // A reply that is not valid JSON steps the page counter back, just as code
                        // 0 does.
                        if (page > 1) {
                            page--;
                        }
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(Cgdzfx_mxActivity.this,
                                "网络连接异常，请检查！",
                                Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        //1，拼接传递的json数据
        JSONObject Paramsdata = new JSONObject();
        try {
            // page and pagesize select the slice to fetch. The date range comes from
            // CgdzfxActivity.instance, so that instance must be set whenever a page is requested.
            Paramsdata.put("page", page);
            Paramsdata.put("pagesize", pagesize);
            Paramsdata.put("fieldlist", "*");
            Paramsdata.put("mindate", CgdzfxActivity.instance.sMindate);
            Paramsdata.put("maxdate", CgdzfxActivity.instance.sMaxdate);
            Paramsdata.put("provid", sProvid);
        } catch (JSONException e) {
            // If the parameters cannot be built, no request is sent and page keeps its current
            // value.
            ToastUtil.makeText(Cgdzfx_mxActivity.this,
                    "系统错误，请重试!",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        //2,访问参数拼接
        String sPara = "{\"sign\":" +
                HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), CgdzfxActivity.instance.progtitle)
                + ",\"data\":" + Paramsdata + "}";


        //3,访问服务器地址拼接
        String urlPath = userInfo.getApiurl() + "provcheck/listmx.do";
        // The dialog is shown here as well because onLoad calls this method without going through
        // myFind. The request runs on a new thread, and AccessNetwork is given the handler for its
        // reply.
        CustomProgressDialog.showprogress(this, "", false);
        new Thread(new AccessNetwork("POST", urlPath, sPara, handler)).start();
    }

    //加载listview的方法
    private void myLoadView(String result) {
        // The data string must hold total and list. list is read as a string and then parsed again
        // as an array.
        try {
            JSONObject jsonObject = new JSONObject(result);
            //获取总记录数
            totalrecord = jsonObject.getInt("total");
            JSONArray jsonarray = new JSONArray(jsonObject.getString("list"));

            //显示数据
            int iCounts = jsonarray.length();
            for (int iloop = 0; iloop < iCounts; iloop++) {

                JSONObject jsonobj = jsonarray.getJSONObject(iloop);
                Long myId = jsonobj.getLong("id");
                // A row whose id is already in keys is skipped, so a page fetched twice after a
                // rollback adds nothing twice. Only myFind empties keys.
                if (keys.indexOf(myId.toString()) >= 0) {
                    continue;
                }
                V_provcheck_data provcheckData = new V_provcheck_data();
                provcheckData.setNotedate(jsonobj.getString("notedate"));
                provcheckData.setRemark(jsonobj.getString("remark"));
                provcheckData.setNoteno(jsonobj.getString("noteno"));
                provcheckData.setRemark0(jsonobj.getString("remark0"));
                provcheckData.setNotetype(jsonobj.getString("notetype"));

                // Numbers are parsed from their string form. A missing or non-numeric value
                // throws, and the catch below shows a toast. Rows added before the bad one stay in
                // the list and the adapter is refreshed, but the footer text is not.
                provcheckData.setAmountcg(Float.parseFloat(jsonobj.getString("amountcg")));
                provcheckData.setAmountct(Float.parseFloat(jsonobj.getString("amountct")));
                provcheckData.setCurrcg(Double.parseDouble(jsonobj.getString("currcg")));
                provcheckData.setCurrct(Double.parseDouble(jsonobj.getString("currct")));
                provcheckData.setCurrfy(Double.parseDouble(jsonobj.getString("currfy")));
                provcheckData.setCurr1(Double.parseDouble(jsonobj.getString("curr1")));
                provcheckData.setCurr2(Double.parseDouble(jsonobj.getString("curr2")));
                provcheckData.setCurr3(Double.parseDouble(jsonobj.getString("curr3")));

                datasetList.add(provcheckData);
                showrecord++;
                keys.add(myId.toString());
            }
            //刷新listview
            showrecord = keys.size();
            // showrecord now equals the number of distinct ids. Example: 15 rows, then 15 more of
            // which 2 repeat, gives 28, and the footer reports 28 of totalrecord.
            textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");
            myAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            myAdapter.notifyDataSetChanged();
            ToastUtil.makeText(Cgdzfx_mxActivity.this,
                    "数据异常:" + e.getMessage(),
                    Toast.LENGTH_SHORT).show();
        }
    }

    //重新实现加载接口
    @Override
    public void onLoad() {
        //如果显示记录数大于等于总记录数
        if (showrecord >= totalrecord) {
            //加载完成触发方法
            listView.loadComplete();
            return;
        }

        // Otherwise the next page is fetched after 1000 ms. loadComplete is called as soon as the
        // request starts, not when the reply arrives. Example: with pagesize 15 and a total of 40,
        // pages 1, 2 and 3 show 15, 30 and 40 rows, and then 40 >= 40 ends loading.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                //加1，去服务器取新的一页
                page++;
                myLoaddata();
                //加载完成触发方法
                listView.loadComplete();
            }
        }, 1000);
    }

    //监听滚动条的适配器
    public class MyAdapter extends BaseAdapter {

        /**
         * The shared scroller, set once from onCreate.
         */
        private ScrollerCompat mScrollerCompat;
        /**
         * Holder of the row being bound; it is replaced on every getView call.
         */
        private ViewHolder mHolder;
        /**
         * Offset set by setViewPosition and onFling, and applied to each row as it is bound.
         */
        private int scrollXPos;

        public void setScroller(ScrollerCompat scroller) {
            this.mScrollerCompat = scroller;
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
            // The position doubles as the row id.
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            // Each row is inflated once and reused afterwards. The holder kept in its tag saves
            // repeating the child lookups.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_cgdzfx_mx, null);
                mHolder = new ViewHolder();
                mHolder.hScrollLayout = (HScrollLayout) convertView.findViewById(R.id.hsl);
                mHolder.textNotedate = (TextView) convertView.findViewById(R.id.text_notedate);
                mHolder.textRemark0 = (TextView) convertView.findViewById(R.id.text_remark0);
                mHolder.textRemark = (TextView) convertView.findViewById(R.id.text_remark);
                mHolder.textNoteno = (TextView) convertView.findViewById(R.id.text_noteno);
                mHolder.textCurr1 = (TextView) convertView.findViewById(R.id.text_curr1);
                mHolder.textCurr2 = (TextView) convertView.findViewById(R.id.text_curr2);
                mHolder.textCurr3 = (TextView) convertView.findViewById(R.id.text_curr3);
                mHolder.textCurrfy = (TextView) convertView.findViewById(R.id.text_currfy);
                mHolder.textCurrcg = (TextView) convertView.findViewById(R.id.text_currcg);
                mHolder.textCurrct = (TextView) convertView.findViewById(R.id.text_currct);
                mHolder.textAmountcg = (TextView) convertView.findViewById(R.id.text_amountcg);
                mHolder.textAmountct = (TextView) convertView.findViewById(R.id.text_amountct);

                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }
            V_provcheck_data provcheckData = datasetList.get(i);
            mHolder.textNotedate.setText(provcheckData.getNotedate());
            mHolder.textRemark0.setText(provcheckData.getRemark0());
            mHolder.textRemark.setText(provcheckData.getRemark());
            mHolder.textNoteno.setText(provcheckData.getNoteno());
            // Zero values show as blank cells, the same as the footer totals.
            if (provcheckData.getAmountcg() == 0) {
                mHolder.textAmountcg.setText("");
            } else {
                mHolder.textAmountcg.setText(ToolUtil.formatNumstr(provcheckData.getAmountcg().toString()));
            }
            if (provcheckData.getAmountct() == 0) {
                mHolder.textAmountct.setText("");
            } else {
                mHolder.textAmountct.setText(ToolUtil.formatNumstr(provcheckData.getAmountct().toString()));
            }

            if (provcheckData.getCurrcg() == 0) {
                mHolder.textCurrcg.setText("");
            } else {
                mHolder.textCurrcg.setText(ToolUtil.formatNumber(provcheckData.getCurrcg(), 2));
            }

            if (provcheckData.getCurrct() == 0) {
                mHolder.textCurrct.setText("");
            } else {
                mHolder.textCurrct.setText(ToolUtil.formatNumber(provcheckData.getCurrct(), 2));
            }
            if (provcheckData.getCurr1() == 0) {
                mHolder.textCurr1.setText("");
            } else {
                mHolder.textCurr1.setText(ToolUtil.formatNumber(provcheckData.getCurr1(), 2));
            }
            if (provcheckData.getCurr2() == 0) {
                mHolder.textCurr2.setText("");
            } else {
                mHolder.textCurr2.setText(ToolUtil.formatNumber(provcheckData.getCurr2(), 2));
            }
            if (provcheckData.getCurr3() == 0) {
                mHolder.textCurr3.setText("");
            } else {
                mHolder.textCurr3.setText(ToolUtil.formatNumber(provcheckData.getCurr3(), 2));
            }
            if (provcheckData.getCurrfy() == 0) {
                mHolder.textCurrfy.setText("");
            } else {
                mHolder.textCurrfy.setText(ToolUtil.formatNumber(provcheckData.getCurrfy(), 2));
            }

            // Every row reuses the header's layout params object with the scroll width, so a row's
            // scrolling part lines up with the header's columns.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) gridheader.getLayoutParams();

            params.width = iScrollWidth;
            mHolder.hScrollLayout.setLayoutParams(params);
            if (mHolder.hScrollLayout != null && mScrollerCompat != null) {
                mHolder.hScrollLayout.setScroller(mScrollerCompat);
            }
            // A new or recycled row is moved to the shared offset. When the stored offset is 0
            // while the scroller is still running, its current X is used instead, so a row bound
            // mid-fling follows the other rows.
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
         * Caches one row's child views. Each inflated row gets one holder, stored in its tag.
         */
        class ViewHolder {
            HScrollLayout hScrollLayout;
            TextView textNotedate;
            TextView textRemark0;
            TextView textRemark;
            TextView textNoteno;
            TextView textCurr1;
            TextView textCurr2;
            TextView textCurr3;
            TextView textCurrfy;
            TextView textCurrcg;
            TextView textCurrct;
            TextView textAmountcg;
            TextView textAmountct;
        }
    }
}
