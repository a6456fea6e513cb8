/*
 * Shows a stock-by-warehouse grid: one row per product, one column per warehouse returned by the
 * server, a subtotal column, and a footer row of column totals. myFind posts the filters to
 * cxkczy/total.do. Its reply supplies the warehouse columns, their totals and the houseids string,
 * from which getHeaderView and getFooterView rebuild the header and footer; myLoaddata then pages
 * product rows from cxkczy/listfb.do, and myLoadView turns them into Housewhere objects for
 * MyAdapter. HouseidofCol, HousenameofCol, iColumnCount and sumAmounts are shared by all of these
 * and are filled by the header step before any row is parsed or bound. Horizontal gestures on the
 * list keep the header, footer and every visible row's HScrollLayout at one offset, which the
 * adapter also applies to rows it binds later.
 */
package com.evmedex.evydress.prog;

import android.app.Dialog;
import android.content.Context;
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
import com.evmedex.evydress.BaseActivity;
import com.evmedex.evydress.BaseProgActivity;
import com.evmedex.evydress.R;
import com.evmedex.evydress.model.Constant;
import com.evmedex.evydress.model.Housewhere;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paging state (page, pagesize, totalrecord, showrecord, keys), the search box and the footer text
 * are inherited rather than declared here. Implementing LoadListener lets the list call onLoad
 * when the user reaches its end.
 */
public class HousewhereActivity extends BaseProgActivity implements PullHSListView.LoadListener {
    /**
     * Set to the current activity in onCreate; myFind and myLoaddata use it as the context for
     * their request-building error toasts.
     */
    public static HousewhereActivity instance;
    /**
     * Binds rows from datasetList; the gesture listener pushes the current scroll offset into it
     * so freshly bound rows line up with the header.
     */
    public MyAdapter myAdapter = new MyAdapter();//声明myAdapter实例
    /**
     * One Housewhere per distinct product, appended page by page and cleared by myFind.
     */
    public ArrayList<Housewhere> datasetList = new ArrayList<>();//记录数据集合
    /**
     * Set to today's date in onCreate, sent as cxdate with the totals query and passed on as
     * daystr to the detail screen.
     */
    public String sCxdate = "";  //查询日期
    public String sOrder = "";
    /**
     * For the filters myFind sends, string values are included only when non-empty and id values
     * only when above zero, so an empty string or 0 means no filter.
     */
    public String sWareno = "";
    public String sBrandname = "";
    public String sProvname = "";
    public String sTypename = "";
    public String sWarename = "";
    public String sProdyear = "";
    public String sSeasonname = "";
    public String sHousename = "";
    public Integer iOrderid = 0;
    public Long lHouseid = 0L;
    public Long lTypeid = 0L;
    public Long lBrandid = 0L;
    public Long lProvid = 0L;
    private PullHSListView listView;
    private RelativeLayout rl_title;
    private RelativeLayout rl_footer;
    private View mHeadView;
    private View mFooterView;
    private HScrollLayout gridheader;
    private HScrollLayout gridfooter;
    /**
     * Number of warehouse columns, not counting the subtotal column; getHeaderView replaces it
     * with the server's column count, so the initial 5 only holds before the first reply.
     */
    private Integer iColumnCount = 5;
    /**
     * Width of the fixed name column; it is subtracted from the screen width when computing how
     * far the cell strip can scroll.
     */
    private Integer iColWidth1 = ToolUtil.dip2px(100);
    /**
     * Width of every warehouse and subtotal cell in the header, footer and rows.
     */
    private Integer iColWidth = ToolUtil.dip2px(50);
    private Integer iRowHeight = ToolUtil.dip2px(44);
    /**
     * Recomputed in getHeaderView as the name column plus all cells, e.g. 100 + 50 × (4 + 1) = 350
     * in dip for four warehouses.
     */
    private Integer iGridWidth = ToolUtil.dip2px(535);
    private Integer iLineWidth = ToolUtil.dip2px(1);
    /**
     * Taken verbatim from the total.do reply, then sent with each page request and handed to the
     * detail screen for subtotal cells.
     */
    private String houseids;        //查询的仓库ID

    /**
     * Column ids in header order, ending with the "-999" marker for the subtotal column; index i
     * here matches index i of HousenameofCol and of each row's amounts array.
     */
    public List<String> HouseidofCol = new ArrayList<>();          //仓库ID
    public List<String> HousenameofCol = new ArrayList<>();        //仓库名称
    public List<String> WareidofRow = new ArrayList<>();         //商品ID
    /**
     * Current horizontal offset in pixels shared by the header, footer and rows; the listener
     * keeps it within 0..hScrollMaxWidth.
     */
    private int scrollXPos;   //设置listView的HorizontalScrollView的scrollTo
    /**
     * One scroller instance is given to the header, footer, adapter and every row layout, so a
     * fling drives all of them from the same state.
     */
    private ScrollerCompat scrollerCompat;
    /**
     * Largest allowed offset, computed in getHeaderView; 0 when all cells already fit on screen.
     */
    private int hScrollMaxWidth;// 设置listView的HorizontalScrollView的最大移动距离；
    /**
     * Width of the scrolling cell strip only, without the name column.
     */
    private Integer iScrollWidth;// 设置listView的HorizontalScrollView的宽度；
    /**
     * Per-column totals from the server, with the extra last slot holding their sum as the
     * subtotal; its length is iColumnCount + 1.
     */
    private Float[] sumAmounts;     //各仓合计

    /**
     * Wires the list, its divider, adapter and horizontal gesture listener, sets the query date to
     * today, then runs the first query. The scroller is created and given to the adapter before
     * myFind, so the header and rows built from the reply can share it.
     */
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
        listView = findViewById(R.id.listView);
        // Registers this activity's onLoad as the list's load-more callback.
        listView.setInteface(this);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.account_line2)));
        listView.setDividerHeight(2);
        editFindbox.setHint("请输入货号、商品名称及简称查询");
        listView.setAdapter(myAdapter);

        // A tap only records the position in viewIndex, and a fast repeat tap is ignored; cells
        // and thumbnails have their own click handlers.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int viewIndex, long id) {
                if (BaseActivity.isFastClick()) return;
                HousewhereActivity.this.viewIndex = viewIndex;
            }
        });

        sCxdate = DateUtil.dateToStr(new Date());
        scrollerCompat = ScrollerCompat.create(this);
        myAdapter.setScroller(scrollerCompat);
        /**
         * Listview的滚动事件
         */
        listView.setOnListener(new PullHSListView.HScrollListViewListener() {
            // Takes the starting offset from the header when no fling is running, otherwise from
            // the fling's current x, then stops the fling so the finger takes over at that spot.
            // An offset within 3dp of the end snaps to hScrollMaxWidth; e.g. with a maximum of 200
            // px and 3dp equal to 9 px, 192 becomes 200.
            @Override
            public void onTouchDown(float x, float y) {
//1.Touch Down事件
//1.1获取当前scrollX，给scrollerCompat设置为最终
                scrollXPos = scrollerCompat.isFinished() && gridheader != null ? gridheader.getScrollX() : scrollerCompat.getCurrX();
                scrollerCompat.abortAnimation();
//1.2判断当前scrollX是否超界
                if (scrollXPos < 0) {
//1.2.1如果超界则scrollXPos为0。
                    scrollXPos = 0;
                } else if (scrollXPos >= hScrollMaxWidth - ToolUtil.dp2px(getApplicationContext(), 3)) {
//1.2.2如果超界则scrollXPos为hScrollMaxWidth。
                    scrollXPos = hScrollMaxWidth;
                }
//1.3设置所有通用View的scrollerCompat滚动事件的位置；
                setViewPosition(scrollXPos);
            }

            // Adds each drag delta to the running offset and clamps it; e.g. 190 + 25 with a
            // maximum of 200 gives 200, and 10 − 30 gives 0.
            @Override
            public void onSliding(int dx) {
//2.SliDing事件
//2.1累加滑动距离
                scrollXPos = scrollXPos + dx;
//2.2判断当前scrollX是否超界
                if (scrollXPos < 0) {
//2.2.1如果超界则scrollXPos为0。
                    scrollXPos = 0;
                } else if (scrollXPos > hScrollMaxWidth) {
//2.2.2如果超界则scrollXPos为hScrollMaxWidth。
                    scrollXPos = hScrollMaxWidth;
                }
//2.3设置所有通用View的scrollerCompat滚动事件的位置；
                setViewPosition(scrollXPos);
            }

            // Starts the shared scroller from the header's offset with the maximum x forced to
            // hScrollMaxWidth, whatever maxX the list reports. At the left edge with velocity ≤ 0,
            // or at the right edge with velocity ≥ 0, the horizontal velocity is zeroed, so the
            // fling cannot push past that bound.
            @Override
            public void onFling(int startX, int startY, int velocityX, int velocityY, int minX,int maxX, int minY, int maxY, int overX, int overY) {
                if (gridheader == null) return;

                if ((gridheader.getScrollX() <= 0) && (velocityX <= 0)) {
                    scrollerCompat.fling(0, startY, 0, velocityY, minX, hScrollMaxWidth, minY, maxY, overX, overY);
                } else if (gridheader.getScrollX() >= hScrollMaxWidth && velocityX >= 0) {
                    scrollerCompat.fling(hScrollMaxWidth, startY, 0, velocityY, minX, hScrollMaxWidth, minY, maxY, overX, overY);
                } else {
                    scrollerCompat.fling(gridheader.getScrollX(), startY, velocityX, velocityY, minX, hScrollMaxWidth,minY, maxY, overX, overY);
                }
                // Asks every view holding the shared scroller (header, footer and each visible row
                // strip) to redraw.
                gridheader.postInvalidate();
                gridfooter.postInvalidate();
                for (int i = 0; i < listView.getChildCount(); i++) {
                    if (listView.getChildAt(i).findViewById(R.id.hsl) != null) {
                        listView.getChildAt(i).findViewById(R.id.hsl).postInvalidate();
                    }
                }
                // Stores the fling's end position, so rows the adapter binds afterwards are placed
                // at the final offset.
                scrollXPos = scrollerCompat.getFinalX();
                if (myAdapter != null) {
                    myAdapter.setScrollXPos(scrollXPos);
                }
            }

            // Reads the header's current offset, clamps it to 0..hScrollMaxWidth and reapplies it
            // to all views, so they agree after the finger lifts.
            @Override
            public void onTouchUp(float x, float y) {
//4.Touch Up事件
//4.1直接获取当前scrollX
                if (gridheader == null) return;
                scrollXPos = gridheader.getScrollX();
//4.2判断当前scrollX是否超界
                if (scrollXPos < 0) {
                    scrollXPos = 0;
                } else if (scrollXPos > hScrollMaxWidth) {
                    scrollXPos = hScrollMaxWidth;
                }
//4.3设置所有通用View的scrollerCompat滚动事件的位置；
                setViewPosition(scrollXPos);
            }

            /**
             * 设置所有通用View的scrollerCompat滚动事件的位置；
             * @param scrollXPos
             */
            private void setViewPosition(int scrollXPos) {
                // Before the first total.do reply there is no header, so nothing is aligned. Only
                // visible list children are moved here; rows bound later take the offset from the
                // adapter.
                if (gridheader == null) return;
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
     * Builds the column header from the cols array of the total.do reply: one centred title per
     * warehouse, each followed by a separator, then the subtotal title. Along the way it fills
     * HouseidofCol and HousenameofCol in column order and loads sumAmounts. It also sets the
     * widths and scroll limit that the footer, rows and gestures rely on, so it must run before
     * getFooterView and myLoaddata.
     */
    private View getHeaderView(JSONArray jsonArray) {
        //自动生成列标题
        View view = View.inflate(this, R.layout.item_housewhere_title, null);
        TextView tvTitle1 = (TextView) view.findViewById(R.id.tv_title1);
        tvTitle1.setText("商品名称及货号");
        tvTitle1.setTextColor(getResources().getColor(R.color.colorAccent));

        // gridheader stays tied to the first inflated view. Later calls empty and refill it, while
        // the newly inflated view is attached only when mHeadView is still null.
        if (gridheader == null) {
            gridheader = view.findViewById(R.id.hsl);
        } else {
            gridheader.removeAllViews();
        }
        gridheader.setScroller(scrollerCompat);

        // 设置合计初始值
        iColumnCount = jsonArray.length();
        // Every slot starts at 0, and slot iColumnCount accumulates the others; e.g. two columns
        // with amounts 3 and 5 give sumAmounts [3, 5, 8].
        sumAmounts = new Float[iColumnCount + 1];
        for (int l = 0; l <= iColumnCount; l++) {
            sumAmounts[l] = 0F;
        }

        try {
            //生成仓库列
            for (int i = 0; i < iColumnCount; i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Long colid = jsonObject.getLong("colid");
                String title = jsonObject.getString("coltitle");
                TextView coltitle = new TextView(this);
                coltitle.setText(title);
                coltitle.setWidth(iColWidth);
                coltitle.setGravity(Gravity.CENTER);
                coltitle.setTextSize(13);
                coltitle.setMaxLines(3);
                coltitle.setTextColor(getResources().getColor(R.color.colorAccent));
                sumAmounts[i] = Float.parseFloat(jsonObject.getString("amount"));
                gridheader.addView(coltitle);
                ViewGroup.LayoutParams lpss = coltitle.getLayoutParams();
                lpss.height = ViewGroup.LayoutParams.MATCH_PARENT;
                coltitle.setLayoutParams(lpss);
                final View v = new View(this);
                v.setBackgroundResource(R.color.account_line);
                // The separator width is set inside post() because v has LayoutParams only after
                // gridheader.addView(v) below; the posted runnable runs after that call.
                coltitle.post(new Runnable() {
                    public void run() {
                        ViewGroup.LayoutParams lp = v.getLayoutParams();
                        lp.width = 2;
                        v.setLayoutParams(lp);
                    }
                });
                gridheader.addView(v);
                HousenameofCol.add(title);
                HouseidofCol.add(colid.toString());
                // Running grand total, kept in the extra last slot.
                sumAmounts[iColumnCount] = sumAmounts[iColumnCount] + sumAmounts[i];
            }

            //生成合计列
            TextView coltitle = new TextView(this);
            coltitle.setText("小计");
            coltitle.setWidth(iColWidth);
            coltitle.setHeight(iRowHeight);
            coltitle.setTextSize(13);
            coltitle.setGravity(Gravity.CENTER);
            coltitle.setTextColor(getResources().getColor(R.color.colorAccent));
            gridheader.addView(coltitle);
            // The "-999" id marks the subtotal column. myLoadView reads the plain amount field for
            // it, and its negative value makes myCxkc pass the whole houseids string.
            HouseidofCol.add("-999");
            HousenameofCol.add("小计");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // With four warehouses this gives 100 + 50 × 5 dip for the whole grid and 50 × 5 dip for
        // the scrolling strip.
        iGridWidth = iColWidth1 + iColWidth * (iColumnCount + 1);
        iScrollWidth = iColWidth * (iColumnCount + 1);
        //设置宽度
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) gridheader.getLayoutParams();
        layoutParams.width = iGridWidth;
        gridheader.setLayoutParams(layoutParams);
        // 计算出最大移动距离；
        int mScreenWidth = ToolUtil.getScreenWidth(this) - iColWidth1 - ToolUtil.dp2px(this,30);
        // E.g. 5 cells of 150 px on a 1080 px screen with a 300 px name column and a 90 px margin
        // give 750 − 690 = 60 px of scroll; with 4 cells, 600 − 690 is negative and is clamped to
        // 0.
        hScrollMaxWidth = ((iColumnCount + 1) * iColWidth - mScreenWidth);
        if (hScrollMaxWidth < 0) {
            hScrollMaxWidth = 0;
        }
        return view;
    }

    /**
     * Builds the totals row from the sumAmounts that getHeaderView filled, so it must run after it
     * with iColumnCount already updated. It lays out iColumnCount + 1 cells, with separators
     * between them but not after the last.
     */
    private View getFooterView(JSONArray jsonArray) {
        //自动生成合计行
        View footerView = View.inflate(this, R.layout.item_housewhere_title, null);
        TextView tvTitle1 = (TextView) footerView.findViewById(R.id.tv_title1);
        tvTitle1.setText("小计");

        if (gridfooter == null) {
            gridfooter = footerView.findViewById(R.id.hsl);
        } else {
            gridfooter.removeAllViews();
        }
        gridfooter.setScroller(scrollerCompat);

        //生成仓库列
        for (int i = 0; i <= iColumnCount; i++) {
            Float total = sumAmounts[i];
            TextView coltitle = new TextView(this);
            coltitle.setText(ToolUtil.formatNumstr("" + total));
            coltitle.setWidth(iColWidth);
            coltitle.setHeight(iRowHeight);
            coltitle.setMaxLines(1);
            // Zero totals stay visible but are shown in the hint colour, while zero cells in the
            // rows are left blank.
            if (total == 0F) {
                coltitle.setTextColor(getResources().getColor(R.color.textColorHint));
            }
            coltitle.setGravity(Gravity.CENTER);
            gridfooter.addView(coltitle);
            // No separator follows the last (subtotal) cell.
            if (i < iColumnCount) {
                final View v = new View(this);
                v.setBackgroundResource(R.color.account_line);
                coltitle.post(new Runnable() {
                    public void run() {
                        ViewGroup.LayoutParams lp = v.getLayoutParams();
                        lp.width = 2;
                        v.setLayoutParams(lp);
                    }
                });
                gridfooter.addView(v);
            }
        }

        //设置宽度
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) gridheader.getLayoutParams();
        layoutParams.width = iScrollWidth;
        gridfooter.setLayoutParams(layoutParams);

        return footerView;
    }

    @Override
    protected void myReturn() {
        finish();
    }

    /**
     * Opens Housewhere_filterActivity; this method does not rerun the query itself.
     */
    @Override
    protected void myRightButtonClick() {
        Intent intent = new Intent();
        intent.setClass(this, Housewhere_filterActivity.class);
        startActivity(intent);
    }

    /**
     * 查询刷新
     */
    @Override
    protected void myFind() {
        // Resets paging and all column and row state before the request. getHeaderView appends to
        // HouseidofCol and HousenameofCol, and keys drives de-duplication, so skipping this would
        // duplicate columns and hide rows. A totalrecord of −1 with showrecord 0 also makes onLoad
        // stop paging until a reply arrives, since 0 ≥ −1.
        CustomProgressDialog.showprogress(this, "", false);
        page = 1;
        totalrecord = -1;
        showrecord = 0;
        datasetList.clear();
        WareidofRow.clear();
        HouseidofCol.clear();
        HousenameofCol.clear();
        keys.clear();
        myAdapter.notifyDataSetChanged();
        JSONObject data = new JSONObject();
        try {
            // The search text and date are always sent; the other filters only when set.
            data.put("findbox", editFindbox.getText());
            data.put("cxdate", sCxdate);
            if (!sWareno.equals("")) data.put("wareno", sWareno);
            if (!sWarename.equals("")) data.put("warename", sWarename);
            if (!sProdyear.equals("")) data.put("prodyear", sProdyear);
            if (!sSeasonname.equals("")) data.put("seasonname", sSeasonname);
            if (lHouseid > 0) data.put("houseid", lHouseid);
            if (lProvid > 0) data.put("provid", lProvid);
            if (lTypeid > 0) data.put("typeid", lTypeid);
            if (lBrandid > 0) data.put("brandid", lBrandid);
        } catch (JSONException e) {
            ToastUtil.makeText(instance, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }

        // The request signature is built from the user's account id, user id, access key and the
        // program title.
        String sign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), progtitle);
        String querystr = "{\"sign\":" + sign + ",\"data\":" + data + "}";
        String url = userInfo.getApiurl() + "cxkczy/total.do";

        // The Handler is created on the main thread here, so the view work in handleMessage is
        // allowed; only messages whose what is 291 are handled.
        Handler myHandler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 291) {
                    String sReturn = msg.obj.toString();
                    try {
                        JSONObject obj = new JSONObject(sReturn);
                        int code = obj.getInt("code");
                        // Code 0 shows the server message, a code below 0 triggers re-login, and
                        // any positive code carries the column definitions.
                        if (code == 0) {
                            ToastUtil.makeText(HousewhereActivity.this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
                            CustomProgressDialog.dismissprogress();
                        } else if (code < 0) {
                            setMsg(obj.getString("msg"));
                            myRelogin(HousewhereActivity.this);
                        } else {
                            JSONObject data = new JSONObject(obj.getString("data"));
                            // houseids must be stored before myLoaddata runs, because every page
                            // request sends it.
                            houseids = data.getString("houseids");
                            JSONArray jsonArray = new JSONArray(data.getString("cols"));
                            View headView = getHeaderView(jsonArray);
                            // Header and footer containers are attached once; later queries refill
                            // their existing grids in place.
                            if (mHeadView == null) {
                                mHeadView = headView;
                                rl_title.addView(mHeadView);
                            }
                            rl_title.setBackgroundResource(R.drawable.et_underline_selector);
                            View footerView = getFooterView(jsonArray);
                            if (mFooterView == null) {
                                mFooterView = footerView;
                                rl_footer.addView(mFooterView);
                            }
                            // Rows are requested only after the columns exist, because myLoadView
                            // sizes and fills each amounts array from HouseidofCol.
                            myLoaddata();
                            CustomProgressDialog.dismissprogress();
                        }
                    } catch (JSONException e) {
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(HousewhereActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        new Thread(new AccessNetwork("POST", url, querystr, myHandler)).start();
    }

    /**
     * 动态加载数据
     */
    @Override
    protected void myLoaddata() {
        // Requests page number page, of pagesize products, limited to the stored houseids.
        // fieldlist names the product fields wanted, and myLoadView reads the per-house amounts as
        // amount_<id> fields.
        JSONObject params = new JSONObject();
        try {
            params.put("findbox", editFindbox.getText());
            params.put("page", page);
            params.put("pagesize", pagesize);
            params.put("fieldlist", "a.wareid,b.warename,b.wareno,b.units,b.retailsale,b.imagename");
            params.put("houseids", houseids);
        } catch (JSONException e) {
            ToastUtil.makeText(instance, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }

        String sign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), progtitle);
        String querystr = "{\"sign\":" + sign + ",\"data\":" + params + "}";
        String url = userInfo.getApiurl() + "cxkczy/listfb.do";

        Handler myHandler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 291) {
                    String sReturn = msg.obj.toString();
                    try {
                        JSONObject obj = new JSONObject(sReturn);
                        int code = obj.getInt("code");
                        // On an error reply or bad JSON, a page above 1 is stepped back so the
                        // next onLoad retries the same page; page 1 stays 1.
                        if (code == 0) {
                            ToastUtil.makeText(HousewhereActivity.this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
                            if (page > 1) {
                                page--;
                            }
                            CustomProgressDialog.dismissprogress();
                        } else if (code < 0) {
                            setMsg(obj.getString("msg"));
                            myRelogin(HousewhereActivity.this);
                        } else {
                            myLoadView(obj.getString("data"));
                            CustomProgressDialog.dismissprogress();
                        }
                    } catch (JSONException e) {
                        if (page > 1) {
                            page--;
                        }
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(HousewhereActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        // The progress dialog is shown here too, because onLoad calls this method directly without
        // going through myFind.
        CustomProgressDialog.showprogress(this, "", false);
        new Thread(new AccessNetwork("POST", url, querystr, myHandler)).start();
    }

    /***
     * 解析数据，并加载到listview中
     * @param sData
     */
    private void myLoadView(String sData) {
        // Parses total and list from the reply, appends one Housewhere for each product id not yet
        // in keys, then refreshes the list and the footer count.
        System.out.println("  >>>>>> myLoadView  begin ");
        try {
            JSONObject json = new JSONObject(sData);
            totalrecord = json.getInt("total");
            JSONArray jsonArray = new JSONArray(json.getString("list"));
            System.out.println("  >>>>>> myLoadView  111 ");

            Housewhere housewhere;
            int iSize = jsonArray.length();
            //遍历商品记录
            for (int i = 0; i < iSize; i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Long wareid = jsonObject.getLong("wareid");
                // keys holds wareid strings, so a product already shown, for example one repeated
                // on a later page, is not added twice.
                if (keys.indexOf(wareid.toString()) < 0) {
                    housewhere = new Housewhere();
                    housewhere.setWareid(wareid);
                    housewhere.setWarename(jsonObject.getString("warename"));
                    housewhere.setWareno(jsonObject.getString("wareno"));
                    housewhere.setWareid(jsonObject.getLong("wareid"));
                    housewhere.setImagename(jsonObject.getString("imagename"));
                    housewhere.setUnits(jsonObject.getString("units"));
                    housewhere.setRetailsale(Float.parseFloat(jsonObject.getString("retailsale")));
                    // One slot per column in header order; all start at 0, so a slot with no
                    // matching id in HouseidofCol stays 0.
                    Float[] amounts = new Float[iColumnCount + 1];
                    //取各仓数量
                    for (int j = 0; j <= iColumnCount; j++) {
                        amounts[j] = 0F;
                    }
                    // Column j reads amount_<id> for a warehouse or the plain amount for the
                    // subtotal marker; e.g. ids [12, 15, -999] read amount_12, amount_15 and
                    // amount into slots 0, 1 and 2.
                    for (int j = 0; j < HouseidofCol.size(); j++) {
                        if (HouseidofCol.get(j).equals("-999")) {
                            amounts[j] = Float.parseFloat(jsonObject.getString("amount"));
                        } else {
                            amounts[j] = Float.parseFloat(jsonObject.getString("amount_" + HouseidofCol.get(j)));
                        }
                    }
                    housewhere.setAmounts(amounts);
                    datasetList.add(housewhere);
                    showrecord++;
                    keys.add(wareid.toString());
                }
            }
            myAdapter.notifyDataSetChanged();
            // showrecord is recounted from keys, so skipped duplicates are not counted.
            showrecord = keys.size();
            textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");
            System.out.println("  >>>>>> myLoadView  end ");
        } catch (Exception e) {
            myAdapter.notifyDataSetChanged();
            showrecord = keys.size();
            textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");
            ToastUtil.makeText(this, "数据异常:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 动态加载加监听
     */
    @Override
    public void onLoad() {
        // Stops once every record is shown; e.g. 40 shown of 40 ends loading, while 20 of 40
        // schedules the next page after a one-second delay.
        if (showrecord >= totalrecord) {
            listView.loadComplete();
            return;
        }

        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                page++;
                myLoaddata();
                // Runs right after the request starts, not when its reply arrives.
                listView.loadComplete();
            }
        }, 1000);
    }

    //库存数列点击
    private void myCxkc(Housewhere dal, Long houseid, String housename) {
        // A negative id, such as the subtotal marker, becomes 0, which sends the whole houseids
        // string instead of a single houseid.
        if (houseid < 0) {
            houseid = 0L;
            housename = "小计";
        }
        Intent intent = new Intent();
        intent.setClass(HousewhereActivity.this, Cxkczy2Activity.class);
        intent.putExtra("wareid", dal.getWareid());
        if (houseid == 0) {
            intent.putExtra("houseids", houseids);
        } else {
            intent.putExtra("houseid", houseid);
        }
        // The detail screen receives the query date and the column name in brackets as its title.
        intent.putExtra("daystr", sCxdate);
        intent.putExtra("title", "【" + housename + "】");
        startActivity(intent);
        // Zero animation resources open the detail screen without a transition.
        overridePendingTransition(0, 0);
    }

    //图片点击
    private void myShowWareImage(Housewhere housewhere) {
        // No dialog is shown when ToolUtil.isNull reports that the product has no image name.
        String imagename = housewhere.getImagename();
        if (ToolUtil.isNull(imagename)) return;
        final Dialog dialog = new Dialog(HousewhereActivity.this, R.style.edit_AlertDialog_style);
        dialog.setContentView(R.layout.image_view);
        TextView textWareNo = (TextView) dialog.findViewById(R.id.text_ware);
        textWareNo.setText(housewhere.getWareno() + " " + housewhere.getWarename());
        ImageView imageView = (ImageView) dialog.findViewById(R.id.image);
        ImageButton button_close = (ImageButton) dialog.findViewById(R.id.button_close);
        button_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Loads the full-size image from the file host; one default picture covers loading, a null
        // URL and a failed load.
        String sImageUrl = Constant.ALIOSS_FILE_HOST + imagename;
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.pict_defa_ware_big)
                .fallback(R.drawable.pict_defa_ware_big)
                .error(R.drawable.pict_defa_ware_big);
        Glide.with(HousewhereActivity.this).load(sImageUrl).apply(options).into(imageView);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        //获取屏幕宽高
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        //设置宽度
        layoutParams.width = (int) (display.getWidth() * 0.95);
        dialog.getWindow().setAttributes(layoutParams);

        dialog.show();
    }

    /**
     * Adapter
     */
    public class MyAdapter extends BaseAdapter {
        private Context mContext;
        /**
         * Holds the views of the row bound most recently; getView reassigns it on every call.
         */
        private ViewHolder mHolder;
        /**
         * Offset pushed in by the gesture listener and applied to each row as it is bound.
         */
        private int scrollXPos; // 设置listView的HorizontalScrollView的scrollTo
        private ScrollerCompat mScrollerCompat;

        public void setScroller(ScrollerCompat scrollerCompat) {
            mScrollerCompat = scrollerCompat;
        }

        // 初始化scrollXPos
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

        /**
         * Rebuilds a row's cells on every bind: iColumnCount + 1 cells with 2 px separators
         * between them, after clearing a recycled row. Zero amounts show blank and get no click
         * handler; other cells open myCxkc with that column's id and name. The strip is then
         * placed at the shared offset so it lines up with the header.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = getLayoutInflater().inflate(
                        R.layout.item_housewhere, null);
                mHolder = new ViewHolder();
                mHolder.hScrollLayout = convertView
                        .findViewById(R.id.hsl);
                mHolder.textWareno = (TextView) convertView.findViewById(R.id.text_wareno);
                mHolder.textWarename = (TextView) convertView.findViewById(R.id.text_warename);
                mHolder.imageWare = (ImageView) convertView.findViewById(R.id.image_ware);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
                // A recycled row still holds the previous product's cells, so they are removed
                // before rebuilding.
                mHolder.hScrollLayout.removeAllViews();
            }

            final Housewhere dal = datasetList.get(position);
            mHolder.textWareno.setText(dal.getWareno());
            mHolder.textWarename.setText(dal.getWarename());
            String sImageUrl;
            final String imagename = dal.getImagename();
            if (!ToolUtil.isNull(imagename)) {
                // The thumbnail URL adds an OSS processing query that asks for an 80 × 80 fill
                // resize.
                sImageUrl = Constant.ALIOSS_FILE_HOST + imagename + "?x-oss-process=image/resize,m_fill,h_80,w_80";
                RequestOptions options = new RequestOptions()
                        .placeholder(R.drawable.pict_defa_ware)
                        .fallback(R.drawable.pict_defa_ware)
                        .error(R.drawable.pict_defa_ware);
                Glide.with(HousewhereActivity.this).load(sImageUrl).apply(options).into(mHolder.imageWare);
            } else {
                // Without an image, any pending load into this recycled view is cleared before the
                // default picture is set, so an earlier product's picture cannot appear in it.
                Glide.with(HousewhereActivity.this).clear(mHolder.imageWare);
                mHolder.imageWare.setImageResource(R.drawable.pict_defa_ware);
            }
            ////////////////////点击事件：显示大图////////////////
            mHolder.imageWare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myShowWareImage(dal);
                }
            });
            //设置明细
            for (int i = 0; i <= iColumnCount; i++) {
                TextView coltotal = new TextView(HousewhereActivity.this);

                Float total = dal.getAmounts()[i];
                if (total == 0F) {
                    coltotal.setText("");
                } else {
                    coltotal.setText(ToolUtil.formatNumstr("" + total));
                }
                coltotal.setWidth(iColWidth);
                coltotal.setHeight(iRowHeight);
                coltotal.setGravity(Gravity.CENTER);
                coltotal.setMaxLines(1);
                coltotal.setTextSize(13);
                if (total != 0F) {
                    // The subtotal column's "-999" id parses to −999, which myCxkc turns into a
                    // query over all houseids.
                    final Long houseid = Long.parseLong(HouseidofCol.get(i));
                    final String housename = HousenameofCol.get(i);
                    coltotal.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            myCxkc(dal, houseid, housename);
                        }
                    });
                }
                mHolder.hScrollLayout.addView(coltotal);

                if (i < iColumnCount) {
                    final View v = new View(HousewhereActivity.this);
                    v.setBackgroundResource(R.color.account_line);
                    coltotal.post(new Runnable() {
                        public void run() {
                            ViewGroup.LayoutParams lp = v.getLayoutParams();
                            lp.width = 2;
                            v.setLayoutParams(lp);
                        }
                    });
                    mHolder.hScrollLayout.addView(v);
                }
            }
            //设置宽度
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) gridheader.getLayoutParams();
            layoutParams.width = iScrollWidth;
            mHolder.hScrollLayout.setLayoutParams(layoutParams);

            if (mHolder.hScrollLayout != null && mScrollerCompat != null) {
                mHolder.hScrollLayout.setScroller(mScrollerCompat);
            }
//设置listView加载的util的位移事件
            if (scrollXPos != 0 || mScrollerCompat == null || mScrollerCompat.isFinished()) {
                mHolder.hScrollLayout.scrollTo(scrollXPos, 0);
            } else {
                if (mScrollerCompat != null) {
                    mHolder.hScrollLayout
                            .scrollTo(mScrollerCompat.getCurrX(), 0);
                }
            }
            return convertView;
        }

        /**
         * Caches a row's views in the row's tag, so recycled rows skip findViewById.
         */
        class ViewHolder {
            TextView tv_title1;
            TextView textWareno;
            TextView textWarename;
            ImageView imageWare;
            TextView textRetailsale;
            HScrollLayout hScrollLayout;
        }

    }

}
