/*
 * Shows a paged list of bookkeeping detail rows from the server's booktotal/listmx.do endpoint,
 * with income and outgoing totals, in a grid whose first column stays fixed while the other
 * columns scroll sideways. onCreate sets the default date range and the saved book filter, builds
 * the header and footer, and hands one ScrollerCompat to the header, footer and adapter before
 * calling myFind. myFind clears all state and calls myLoaddata, whose Handler passes a successful
 * reply to myLoadView; onLoad asks for the next page while rows remain. The touch callbacks keep
 * scrollXPos, the header, the footer and every row at one horizontal offset.
 */
package com.evmedex.evydress.prog;

import android.app.AlertDialog;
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
import com.evmedex.evydress.BaseProgActivity;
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

public class CxjzmxActivity extends BaseProgActivity implements PullHSListView.LoadListener {
    /**
     * Static handle on the most recently created instance, set in onCreate; nothing here clears it
     * when the activity finishes.
     */
    public static CxjzmxActivity instance = null;

    private PullHSListView listView;
    /**
     * Created when the field is initialised, so it already exists when onCreate calls setScroller
     * on it.
     */
    public MyAdapter myAdapter = new MyAdapter();

    private RelativeLayout rl_title;
    private RelativeLayout rl_footer;
    private View mHeadView;
    private View mFooterView;

    private HScrollLayout gridheader;
    private HScrollLayout gridfooter;
    private TextView textSumincurr;
    private TextView textSumoutcurr;

    public ArrayList<Bookdetail> datasetList = new ArrayList<Bookdetail>();

    /**
     * Request filters. Each string filter is sent only when it is not empty, so the empty default
     * means no filter; onCreate overwrites the two dates.
     */
    public String sMindate = "", sMaxdate = "";
    public String sSubname = "";
    public String sRemark = "";
    public String sYwnoteno = "";
    public String sBooknames = "";
    public String bookids = "";
    public String sLastop = "";
    public String sCheckman = "";
    /**
     * Always sent as subid, with 0 by default.
     */
    public Long lSubid = 0L;
    public Integer iOrderid = 0;
    public String subname;
    /**
     * iGridWidth is set in getHeaderView to the fixed column plus the scrollable area;
     * iScrollWidth is the full width of the scrollable columns.
     */
    private Integer iGridWidth, iColWidth1 = ToolUtil.dip2px(70f), iScrollWidth = ToolUtil.dip2px(560f);

    /**
     * Shared horizontal offset, kept within 0..hScrollMaxWidth by the touch callbacks.
     */
    private int scrollXPos;
    private ScrollerCompat scrollerCompat;
    /**
     * How far the scrollable columns can move: their width minus the room left for them on screen,
     * computed in getHeaderView.
     */
    private int hScrollMaxWidth;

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
        listView.setInteface(this);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.account_line2)));
        listView.setDividerHeight(2);
        editFindbox.setHint("请输入记账项目、摘要及业务单号查询");

        listView.setAdapter(myAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                if (BaseActivity.isFastClick())
                    return;
                viewIndex = arg2;
                AlertDialog.Builder normalDialog = new AlertDialog.Builder(CxjzmxActivity.this);
                normalDialog.setIcon(R.drawable.dialog_information);
                normalDialog.setTitle("摘要");
                // The dialog shows the remark of the row at the clicked position in datasetList.
                normalDialog.setMessage(datasetList.get(arg2).getRemark());
                normalDialog.setPositiveButton("关闭", null);
                normalDialog.show();
            }
        });
        // Default range runs from the first day of the current month through today.
        sMaxdate = DateUtil.dateToStr(new Date());
        Date dt = DateUtil.getFirstDayOfMonth(new Date());
        sMindate = DateUtil.dateToStr(dt);
        // Mode 0 is private mode; the book filter starts from the saved values, or empty strings
        // if none were saved.
        SharedPreferences settings = getSharedPreferences("cxjzmx", 0);
        bookids = settings.getString("bookids", "");
        sBooknames = settings.getString("booknames", "");

        // The header must be built before the footer, because getFooterView reads gridheader's
        // layout params and getHeaderView sets hScrollMaxWidth, which the touch callbacks use.
        mHeadView = getHeaderView();
        rl_title.addView(mHeadView);
        mFooterView = getFooterView();
        rl_footer.addView(mFooterView);
        textSumincurr = (TextView) findViewById(R.id.text_sumincurr);
        textSumoutcurr = (TextView) findViewById(R.id.text_sumoutcurr);

        // The same scroller instance goes to the header, footer and adapter, so one fling drives
        // all of them.
        scrollerCompat = ScrollerCompat.create(this);
        gridheader.setScroller(scrollerCompat);
        gridfooter.setScroller(scrollerCompat);
        myAdapter.setScroller(scrollerCompat);

        listView.setOnListener(new PullHSListView.HScrollListViewListener() {

            public void onTouchDown(float x, float y) {

                // If a fling is still running, start from its current X rather than the header's
                // offset, then stop it so the touch takes over.
                scrollXPos = scrollerCompat.isFinished() ? gridheader.getScrollX() : scrollerCompat.getCurrX();
                scrollerCompat.abortAnimation();
                // Offsets within 3dp of the end snap to the end; with hScrollMaxWidth 280 and 3dp
                // equal to 3px, a position of 278 becomes 280.
                if (scrollXPos < 0)
                    scrollXPos = 0;
                else if (scrollXPos >= hScrollMaxWidth - ToolUtil.dp2px(getApplicationContext(),3f))
                    scrollXPos = hScrollMaxWidth;
                setViewPosition(scrollXPos);
            }

            @Override
            public void onSliding(int distance) {
                // Dragging adds the distance to the offset, clamped to 0..hScrollMaxWidth.
                scrollXPos += distance;
                if (scrollXPos < 0)
                    scrollXPos = 0;
                else if (scrollXPos > hScrollMaxWidth)
                    scrollXPos = hScrollMaxWidth;

                setViewPosition(scrollXPos);
            }

            @Override
            public void onFling(int scrollX, int scrollY, int velocityX,
                                int velocityY, int minX, int maxX, int minY, int maxY,
                                int overX, int overY) {
                // At the left edge with zero or negative velocity, or at the right edge with zero
                // or positive velocity, the horizontal velocity is set to 0. The fling then keeps
                // only vertical motion and the offset stays at that edge.
                if ((gridheader.getScrollX() <= 0) && (velocityX <= 0)) {
                    scrollerCompat.fling(0, scrollY, 0, velocityY, minX,
                            hScrollMaxWidth, minY, maxY, overX, overY);
                } else if ((gridheader.getScrollX() >= hScrollMaxWidth)
                        && (velocityX >= 0)) {
                    scrollerCompat.fling(hScrollMaxWidth, scrollY, 0, velocityY, minX,
                            hScrollMaxWidth, minY, maxY, overX, overY);
                } else
                    scrollerCompat.fling(gridheader.getScrollX(), scrollY, velocityX,
                            velocityY, minX, hScrollMaxWidth, minY, maxY, overX,
                            overY);
                // Invalidation makes the header, footer and each attached row redraw while the
                // scroller runs.
                gridheader.postInvalidate();
                gridfooter.postInvalidate();
                for (int i = 0; i < listView.getChildCount(); i++) {
                    if (listView.getChildAt(i).findViewById(R.id.hsl) != null)
                        listView.getChildAt(i).findViewById(R.id.hsl).postInvalidate();
                }
                // scrollXPos takes the fling's end position, not its current one, and the adapter
                // gets it so rows bound later use that offset.
                scrollXPos = scrollerCompat.getFinalX();
                if (myAdapter != null) {
                    myAdapter.setScrollXPos(scrollXPos);
                }
            }

            @Override
            public void onTouchUp(float x, float y) {

                // On release, the header's actual offset becomes the shared position for every
                // view.
                scrollXPos = gridheader.getScrollX();
                if (scrollXPos < 0)
                    scrollXPos = 0;
                else if (scrollXPos > hScrollMaxWidth)
                    scrollXPos = hScrollMaxWidth;
                setViewPosition(scrollXPos);
            }

            // Only rows attached to the list are moved here; rows bound later get the offset
            // through setScrollXPos in getView.
            private void setViewPosition(int xpos) {
                gridheader.scrollTo(xpos, 0);
                gridfooter.scrollTo(xpos, 0);
                for (int i = 0; i < listView.getChildCount(); i++) {
                    if (listView.getChildAt(i).findViewById(R.id.hsl) != null)
                        listView.getChildAt(i).findViewById(R.id.hsl).scrollTo(xpos, 0);
                }
                if (myAdapter != null) {
                    myAdapter.setScrollXPos(xpos);
                }
            }

        });

        myFind();
    }

    private View getHeaderView() {
        View v = View.inflate(this, R.layout.item_cxjzmx_title, null);
        gridheader = (HScrollLayout) v.findViewById(R.id.hsl);
        iGridWidth = iColWidth1 + iScrollWidth;
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) gridheader.getLayoutParams();
        layoutParams.width = iScrollWidth;
        gridheader.setLayoutParams(layoutParams);
        // If dip2px and dp2px both map 1dp to 1px on a 360px screen, the visible room is 360-70-10
        // = 280, so the limit is 560-280 = 280. A screen wide enough to show all 560 gets 0 and
        // nothing scrolls.
        int iMsgWidth = ToolUtil.getScreenWidth(this) - iColWidth1 - ToolUtil.dp2px(this,10.0f);
        hScrollMaxWidth = iScrollWidth - iMsgWidth;
        if (hScrollMaxWidth < 0)
            hScrollMaxWidth = 0;
        return v;
    }

    private View getFooterView() {
        View v = View.inflate(this, R.layout.item_cxjzmx_footer, null);
        gridfooter = (HScrollLayout) v.findViewById(R.id.hsl);
        // Reuses the header's LayoutParams object, so the header must exist first; both layouts
        // then share that one params instance.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) gridheader.getLayoutParams();
        layoutParams.width = iScrollWidth;
        gridfooter.setLayoutParams(layoutParams);
        return v;
    }

    @Override
    protected void myReturn() {
        this.finish();
    }

    @Override
    protected void myRightButtonClick() {
        Intent intent = new Intent();
        intent.setClass(this, Cxjzmx_filterActivity.class);
        startActivity(intent);
    }

    @Override
    protected void myFind() {
        CustomProgressDialog.showprogress(this, "", false);
        this.page = 1;
        // A total of -1 makes onLoad request nothing until a reply sets the real total; keys holds
        // the ids already shown and is used for de-duplication.
        this.totalrecord = -1;
        this.showrecord = 0;
        datasetList.clear();
        keys.clear();
        // Notifying now empties the visible list while the first page loads.
        myAdapter.notifyDataSetChanged();
        this.textSumincurr.setText("");
        this.textSumoutcurr.setText("");
        myLoaddata();
    }

    @Override
    protected void myLoaddata() {
        JSONObject data = new JSONObject();
        try {
            // Pages are 1-based; myFind resets page to 1 and onLoad increments it.
            data.put("page", page);
            data.put("pagesize", this.pagesize);
            data.put("fieldlist", "*");
            data.put("mindate", sMindate);
            data.put("maxdate", sMaxdate);
            data.put("subid", lSubid);
            data.put("findbox", this.editFindbox.getText());
            if (!sRemark.equals("")) {
                data.put("remark", sRemark);
            }
            if (!bookids.equals("")) {
                data.put("bookids", bookids);
            }
            if (!sLastop.equals("")) {
                data.put("lastop", sLastop);
            }
            if (!sCheckman.equals("")) {
                data.put("chekcman", sCheckman);
            }
            if (!sYwnoteno.equals("")) {
                data.put("ywnoteno", sYwnoteno);
            }
        } catch (JSONException e) {
            ToastUtil
                    .makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }

        // The sign is built from the account id, user id, access key and progtitle.
        String sign = HttpUtil.getSign(userInfo.getAccid(),userInfo.getUserid(),
                userInfo.getAccesskey(),progtitle);
        // The body is built by string concatenation: the sign text is inserted as-is, without
        // quotes, next to the JSON text of data.
        String urlString = "{\"sign\":" + sign + ",\"data\":" + data + "}";
        String url = userInfo.getApiurl() + "booktotal/listmx.do";
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only messages whose what is 291 are handled; any other value is ignored and the
                // progress dialog stays up.
                if (msg.what == 291) {

                    String resultData = msg.obj.toString();
                    try {
                        JSONObject result = new JSONObject(resultData);
                        int code = result.getInt("code");
                        // Code 0 is a server-reported failure; page is stepped back so the next
                        // onLoad asks for the same page again.
                        if (code == 0) {
                            ToastUtil.makeText(
                                    CxjzmxActivity.this,
                                    result.getString("msg"),
                                    Toast.LENGTH_SHORT).show();
                            if (page > 1) {
                                page--;
                            }
                            CustomProgressDialog.dismissprogress();
                        } else if (code < 0) {
                            setMsg(result.getString("msg"));
                            myRelogin(CxjzmxActivity.this);
                        } else {
                            // Any positive code counts as success and the data string goes to
                            // myLoadView.
                            myLoadView(result.getString("data"));
                            CustomProgressDialog.dismissprogress();
                        }
                    } catch (JSONException e) {
                        // A reply that is not valid JSON rolls back the page the same way as code
                        // 0.
                        if (page > 1) {
                            page--;
                        }
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(CxjzmxActivity.this,
                                "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };

        // The request runs on a new thread; the Handler was created on the calling thread, so the
        // reply is handled there.
        CustomProgressDialog.showprogress(CxjzmxActivity.this, "", false);
        new Thread(new AccessNetwork("POST", url, urlString, handler)).start();
    }

    private void myLoadView(String s) {
        try {
            JSONObject jsStr = new JSONObject(s);
            // total drives onLoad's paging; both totals arrive as strings and are shown with 2
            // decimals.
            this.totalrecord = jsStr.getInt("total");
            Double dTemp = Double.parseDouble(jsStr.getString("totalincurr"));
            this.textSumincurr.setText(ToolUtil.formatNumber(dTemp, 2));
            dTemp = Double.parseDouble(jsStr.getString("totaloutcurr"));
            this.textSumoutcurr.setText(ToolUtil.formatNumber(dTemp, 2));

            JSONArray array = new JSONArray(jsStr.getString("list"));
            int size = array.length();
            for (int i = 0; i < size; i++) {
                JSONObject jo = array.getJSONObject(i);
                Long id = jo.getLong("id");
                // Rows whose id is already in keys are skipped, so overlapping pages or a repeated
                // reply never add duplicates.
                if (keys.indexOf(id.toString()) < 0) {
                    Bookdetail bd = new Bookdetail();
                    bd.setBookname(jo.getString("bookname"));
                    bd.setNotedate(jo.getString("notedate"));
                    bd.setRemark(jo.getString("remark"));
                    bd.setYwnoteno(jo.getString("ywnoteno"));
                    bd.setLastop(jo.getString("lastop"));
                    bd.setCheckman(jo.getString("checkman"));
                    bd.setSubname(jo.getString("subname"));
                    // A non-numeric amount throws NumberFormatException, which the catch below
                    // handles like any other error.
                    bd.setIncurr(Double.parseDouble(jo.getString("incurr")));
                    bd.setOutcurr(Double.parseDouble(jo.getString("outcurr")));
                    datasetList.add(bd);
                    showrecord += 1;
                    keys.add(id.toString());
                }
            }
            myAdapter.notifyDataSetChanged();
            // showrecord is reset to the number of distinct ids, whatever the increments above
            // added.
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
        // With a total of 45 and 20 rows shown, page 2 is requested after 1 second. Before the
        // first reply the total is -1, so 0 < -1 is false and nothing is requested.
        if (showrecord < totalrecord) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    page = page + 1;
                    myLoaddata();
                    // loadComplete runs as soon as the request is sent, not when its reply
                    // arrives.
                    listView.loadComplete();
                }
            }, 1000);
        } else {
            listView.loadComplete();
        }
    }

    public class MyAdapter extends BaseAdapter {
        /**
         * The adapter's own copy of the shared scroller and offset, used when rows are bound.
         */
        private ScrollerCompat mScrollerCompat;
        private int scrollXPos;

        public void setScroller(ScrollerCompat sc) {
            mScrollerCompat = sc;
        }

        public void setScrollXPos(int x) {
            scrollXPos = x;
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
            // The position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder myHolder = null;
            // New rows get a ViewHolder stored in the tag; recycled rows reuse theirs, so
            // findViewById runs only once per row view.
            if ((convertView == null)) {
                convertView = getLayoutInflater().inflate(
                        R.layout.item_cxjzmx, null);
                myHolder = new ViewHolder();
                myHolder.hScrollLayout = (HScrollLayout) convertView.findViewById(R.id.hsl);
                myHolder.textBookname = (TextView) convertView.findViewById(R.id.text_bookname);
                myHolder.textNotedate = (TextView) convertView.findViewById(R.id.text_notedate);
                myHolder.textLastop = (TextView) convertView.findViewById(R.id.text_lastop);
                myHolder.textCheckman = (TextView) convertView.findViewById(R.id.text_checkman);
                myHolder.textRemark = (TextView) convertView.findViewById(R.id.text_remark);
                myHolder.textSubname = (TextView) convertView.findViewById(R.id.text_subname);
                myHolder.textIncurr = (TextView) convertView.findViewById(R.id.text_incurr);
                myHolder.textOutcurr = (TextView) convertView.findViewById(R.id.text_outcurr);
                myHolder.textYwnoteno = (TextView) convertView.findViewById(R.id.text_ywnoteno);
                convertView.setTag(myHolder);
            } else {
                myHolder = (ViewHolder) convertView.getTag();
            }
            Bookdetail bd = datasetList.get(position);
            myHolder.textNotedate.setText(bd.getNotedate());
            myHolder.textRemark.setText(bd.getRemark());
            myHolder.textYwnoteno.setText(bd.getYwnoteno());
            myHolder.textLastop.setText(bd.getLastop());
            myHolder.textCheckman.setText(bd.getCheckman());
            myHolder.textBookname.setText(bd.getBookname());
            myHolder.textSubname.setText(bd.getSubname());
            // An amount of exactly 0 is shown blank rather than as 0.00.
            if (bd.getIncurr() == 0)
                myHolder.textIncurr.setText("");
            else
                myHolder.textIncurr.setText(ToolUtil.formatNumber(bd.getIncurr(), 2));
            if (bd.getOutcurr() == 0)
                myHolder.textOutcurr.setText("");
            else
                myHolder.textOutcurr.setText(ToolUtil.formatNumber(bd.getOutcurr(), 2));
            // Every row gets the header's LayoutParams object, with its width set to iScrollWidth,
            // so the columns line up with the header.
            android.widget.LinearLayout.LayoutParams layoutParamsContent = (android.widget.LinearLayout.LayoutParams) gridheader.getLayoutParams();
            layoutParamsContent.width = iScrollWidth;
            myHolder.hScrollLayout.setLayoutParams(layoutParamsContent);
            if (myHolder.hScrollLayout != null && mScrollerCompat != null) {
                myHolder.hScrollLayout.setScroller(mScrollerCompat);
            }
            // A row takes the stored offset when it is nonzero or no fling is running; only during
            // a fling with a stored offset of 0 does it follow the scroller's current X.
            if (scrollXPos != 0 || mScrollerCompat == null || mScrollerCompat.isFinished()) {
                myHolder.hScrollLayout.scrollTo(scrollXPos, 0);
            } else if (mScrollerCompat != null) {
                myHolder.hScrollLayout.scrollTo(mScrollerCompat.getCurrX(), 0);
            }
            return convertView;
        }

        class ViewHolder {
            HScrollLayout hScrollLayout;
            TextView textBookname;
            TextView textNotedate;
            TextView textLastop;
            TextView textCheckman;
            TextView textRemark;
            TextView textSubname;
            TextView textIncurr;
            TextView textOutcurr;
            TextView textYwnoteno;
        }
    }

}
