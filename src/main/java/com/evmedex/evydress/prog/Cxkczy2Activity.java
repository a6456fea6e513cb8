/*
 * Shows one ware's stock as a grid, with colors as rows, sizes as columns, a subtotal column on
 * the right and a totals row in the footer. onCreate reads the intent extras and calls myLoaddata,
 * which builds a signed JSON request and runs it on a new thread with a Handler for the reply. A
 * successful reply goes to myLoadWare, which builds the header through getHeaderView, fills
 * datasetList and sumAmounts, builds the footer and wires one ScrollerCompat into the header, the
 * footer and every adapter row. Order matters: getHeaderView sets iSizeCount, SizeidofCol,
 * gridheader and the width fields, and everything after it relies on those values.
 */
package com.evmedex.evydress.prog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.ScrollerCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evmedex.evydress.AppmainActivity;
import com.evmedex.evydress.R;
import com.evmedex.evydress.model.AmountOfColorSize;
import com.evmedex.hslistview.HSListView;
import com.evmedex.hslistview.HScrollLayout;
import com.evmedex.tools.AccessNetwork;
import com.evmedex.tools.CustomProgressDialog;
import com.evmedex.tools.HttpUtil;
import com.evmedex.tools.ToastUtil;
import com.evmedex.tools.ToolUtil;
import com.evmedex.tools.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Cxkczy2Activity extends AppCompatActivity {
    /**
     * One entry per color, in colorlist order, so a row index here equals the same index in
     * ColoridofRow; each entry's amounts array has iSizeCount+1 slots and the last slot is the row
     * subtotal.
     */
    public ArrayList<AmountOfColorSize> datasetList = new ArrayList<>();
    public UserInfo userInfo;
    /**
     * daystr and houseids stay empty when the extra is absent, and empty values are left out of
     * the request body.
     */
    private String daystr = "";//日期
    private String title = "";
    private String houseids = "";
    /**
     * Sent to the server only when greater than zero, so the default 0 means no single-house
     * filter.
     */
    private Long houseid = 0l;
    private Long wareid = 0l;
    /**
     * Replaced by the length of the size list in getHeaderView; arrays sized from it must only be
     * created after that call.
     */
    private Integer iSizeCount = 5;

    //表格样式变量
    private Integer iColWidth1 = ToolUtil.dip2px(50);
    /**
     * Width of every size column and of the subtotal column; iColWidth1 is the fixed first (color)
     * column.
     */
    private Integer iColWidth = ToolUtil.dip2px(40);
    private Integer iRowHeight = ToolUtil.dip2px(44);
    /**
     * Set in getHeaderView as first column plus all scrolling columns, e.g. 4 sizes gives 50dp +
     * 40dp*5 = 250dp in pixels.
     */
    private Integer iGridWidth;//grid总宽度
    /**
     * The scrolling part alone, e.g. 4 sizes gives 40dp*5 = 200dp; footer and rows use this width.
     */
    private Integer iScrollWidth;//grid 需要滚动的总宽度


    //控件相关
    private TextView textWarename;
    private ImageButton buttonCLose;
    //禁止 activity未开始的时候跳转动画
    @Override
    public void finish() {
        super.finish();
        // Passing 0,0 removes the exit animation when the screen closes.
        overridePendingTransition(0,0);
    }

    // 滚动条	
    private HScrollLayout gridheader;// 水平滚动条
    private HScrollLayout gridfooter;// 水平滚动条
    private HSListView lv;
    private MyAdapter myAdapter;
    /**
     * Largest allowed scrollX for all grid parts, computed in getHeaderView and never below 0.
     */
    private int hScrollMaxWidth;// 水平滚动条的最大移动值
    private ScrollerCompat scrollerCompat;
    /**
     * Current shared horizontal offset, clamped to [0, hScrollMaxWidth] by the touch callbacks and
     * copied into the adapter.
     */
    private int scrollXPos;

    private RelativeLayout rl_title;
    private RelativeLayout rl_footer;
    private View mHeadView;
    private View mFooterView;
    /**
     * Footer totals: one slot per size column plus a last slot that sums every stock amount.
     */
    private Float[] sumAmounts;

    /**
     * Has iSizeCount+1 entries because a placeholder is appended for the subtotal column, keeping
     * it aligned with the amounts arrays.
     */
    public List<String> SizeidofCol = new ArrayList<>();// 每一列对应的尺码id
    /**
     * Row index to color id text; used to place each stock record in its row.
     */
    public List<String> ColoridofRow= new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cxkczy2);
        //隐藏标题栏
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // The application object is cast to UserInfo; it supplies the API base URL and the values
        // used to sign the request.
        userInfo = (UserInfo)((Cxkczy2Activity)this).getApplication(); //获取用户登录信息
        //得到传入的值
        Bundle extras = getIntent().getExtras();
        // wareid is read without a containsKey check, while the other extras keep their defaults
        // when missing.
        wareid = extras.getLong("wareid");
        if(extras.containsKey("houseid")){
            houseid = extras.getLong("houseid");
        }
        if(extras.containsKey("daystr")){
            daystr = extras.getString("daystr");
        }
        if(extras.containsKey("title")){
            title = extras.getString("title");
        }
        if(extras.containsKey("houseids")){
            houseids = extras.getString("houseids");
        }

        //查找控件
        textWarename = (TextView) findViewById(R.id.text_warename);
        buttonCLose = (ImageButton) findViewById(R.id.button_close);
        buttonCLose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        lv = (HSListView) findViewById(R.id.lv);
        myAdapter = new MyAdapter(this);


        rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        rl_footer = (RelativeLayout) findViewById(R.id.rl_footer);

        lv.setAdapter(myAdapter);

        // The grid stays empty until the server reply is handled.
        myLoaddata();

    }

    /**
     * 加载商品数据
     */
    private void myLoaddata(){
        //显示进度条
        CustomProgressDialog.showprogress(this, "", false);
        //访问服务端
        String myUrl =  userInfo.getApiurl() + "waresum/getWareAmountAndTitle";
        // Only filters that were actually supplied are added, so the server sees the absent ones
        // as not set.
        JSONObject jsonbody = new JSONObject();
        try {
            jsonbody.put("wareid",wareid);
            if(!daystr.equals("")){
                jsonbody.put("daystr",daystr);
            }
            if(!houseids.equals("")){
                jsonbody.put("houseids",houseids);
            }
            if(houseid>0){
                jsonbody.put("houseid",houseid);
            }
        } catch (JSONException e) {
            ToastUtil.makeText(this,"系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return ;
        }
        // The body is assembled as text: a sign value followed by the data object, whose toString
        // gives its JSON form.
        String postdata = "{\"sign\":" + HttpUtil.getSign(userInfo.getAccid(),userInfo.getUserid(),userInfo.getAccesskey(),"查询库存颜色尺码")+
                ",\"data\":"+jsonbody+"}";

        Handler handler = new Handler(){
            public void handleMessage(Message msg) {
                // Only messages with what equal to 291 are handled; any other message is ignored.
                if(msg.what==291){
                    //服务端返回结果初始化
                    String retData = msg.obj.toString();

                    JSONObject jsonall = null;
                    try {
                        //服务端返回结果初始化
                        jsonall = new JSONObject(retData);
                        int iCode = jsonall.getInt("code");
                        String sMsg = jsonall.getString("msg");
                        // A code of 0 shows the server's msg, a negative code starts a new login,
                        // and any positive code means data is present.
                        if(iCode==0){
                            //提示错误信息
                            CustomProgressDialog.dismissprogress();
                            ToastUtil.makeText(Cxkczy2Activity.this,sMsg, Toast.LENGTH_SHORT).show();
                        } else if (iCode<0) {
                            //需要重新登录了
                            AppmainActivity.instance.myRelogin();
                        }else{
                            // The grid is built before the progress dialog is closed, so the
                            // dialog covers the build time.
                            myLoadWare(jsonall.getString("data"));
                            //隐藏进度条
                            CustomProgressDialog.dismissprogress();
                        }
                    } catch (JSONException e) {
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(Cxkczy2Activity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                        return ;
                    }
                }
            };
        };
        // AccessNetwork runs on its own thread and the reply comes back through the handler
        // created above.
        Thread thread = new Thread(new AccessNetwork("POST",myUrl, postdata, handler));
        thread.start();//线程启动
    }


    /**
     * Builds the whole grid from the reply's data text; the three lists are cleared first so the
     * row and column indexes start from 0.
     */
    private void myLoadWare(String retData){
        datasetList.clear();//先清除旧数据
        ColoridofRow.clear();
        SizeidofCol.clear();
        try {
            JSONObject jsonall = new JSONObject(retData);
            //显示到页面
            textWarename.setText(title+jsonall.getString("wareno")+" "+jsonall.getString("warename"));
            //headview
            mHeadView = getHeaderView(new JSONArray(jsonall.getString("sizelist")));
            rl_title.addView(mHeadView);
            rl_title.setBackgroundResource(R.drawable.et_underline_selector);
            //footerview 需要记录各尺码总数量
            sumAmounts = new Float[iSizeCount+1];
            for (int iptr = 0 ;iptr <= iSizeCount;iptr++){
                sumAmounts[iptr] = 0f;
            }

            //加载颜色列表
            JSONArray arrcolor = new JSONArray(jsonall.getString("colorlist"));
            int iLen = arrcolor.length();
            for(int iPtr=0;iPtr<iLen;iPtr++){
                JSONObject jsonItem = arrcolor.getJSONObject(iPtr);
                AmountOfColorSize amountOfColorSize = new AmountOfColorSize();
                amountOfColorSize.setColorid(jsonItem.getLong("colorid"));
                amountOfColorSize.setColorname(jsonItem.getString("colorname"));
                // Each color row starts with every cell and its subtotal at 0, so sizes with no
                // stock record show 0.
                Float[] amountstemp = new Float[iSizeCount+1];
                for (int iptr = 0 ;iptr <= iSizeCount;iptr++){
                    amountstemp[iptr] = 0f;
                }
                amountOfColorSize.setAmounts(amountstemp);
                // Stored at the same index as the row added just after it, which is what the
                // lookup below depends on.
                ColoridofRow.add(amountOfColorSize.getColorid().toString());
                datasetList.add(amountOfColorSize);//加入数据源吧
            }

            //加载库存 需要先有颜色和尺码数据
            JSONArray arrkc = new JSONArray(jsonall.getString("kclist"));
            int iLeni = arrkc.length();
            for (int iPtr = 0; iPtr < iLeni;iPtr++){
                JSONObject jsonItem = arrkc.getJSONObject(iPtr);
                Long colorid = jsonItem.getLong("colorid");
                Long sizeid = jsonItem.getLong("sizeid");
                Float amount = Float.parseFloat(jsonItem.getString("amount"));
                //找到颜色在datasetList中的行 SizeidofCol,ColoridofRow
                int iColoridx = ColoridofRow.indexOf(colorid.toString());
                int iSizeidx = SizeidofCol.indexOf(sizeid.toString());
                Log.d(">>>>"," amount="+amount);

                if(iColoridx >= 0 && iSizeidx >= 0){
                    //修改该单元格的数量
                    AmountOfColorSize rowdata = datasetList.get(iColoridx);
                    Float[] amountstemp = rowdata.getAmounts();
                    // The cell is assigned, not added, so a second record for the same color and
                    // size replaces the cell while the subtotal and footer count both amounts.
                    amountstemp[iSizeidx] = amount;//定位到单元格啦
                    amountstemp[iSizeCount] += amount;//最后一格是小计

                    rowdata.setAmounts(amountstemp);
                    sumAmounts[iSizeidx] += amount;
                    sumAmounts[iSizeCount] += amount;//最后一格是小计(各尺码累加起来的小计)

                    datasetList.set(iColoridx,rowdata);//修改这一行数据
                }
            }

            //footview刷新
            mFooterView = getFooterView();
            rl_footer.addView(mFooterView);

            //通知listview重新加载啦
            myAdapter.notifyDataSetChanged();

            //创建共用的滚动模型
            scrollerCompat = ScrollerCompat.create(this);
            // 将scrollerCompat实例传到gridHScrollView
            gridheader.setScroller(scrollerCompat);
            gridfooter.setScroller(scrollerCompat);

            // 将scrollerCompat实例传到adapter
            myAdapter.setScroller(scrollerCompat);
            // 用于监测HorizontalScrollView滑动的监听器
            lv.setOnListener(new HSListView.HScrollListViewListener() {

                @Override
                public void onTouchDown(float x, float y) {
                    // 停止滑动
                    scrollXPos = scrollerCompat.isFinished() ? gridheader.getScrollX() : scrollerCompat.getCurrX();
                    scrollerCompat.abortAnimation();
                    // 同步所有HorizontalScrollView组件的位置
                    if (scrollXPos < 0) {
                        scrollXPos = 0;
                    } else if (scrollXPos >= hScrollMaxWidth - ToolUtil.dp2px(getApplicationContext(), 3)) {// 当绑定值大于滚动条宽度-隔离条宽度，就直接设置为最大滚动条宽度值
                        scrollXPos = hScrollMaxWidth;
                    }
                    setViewPosition(scrollXPos);
                }

                @Override
                public void onSliding(int dx) {
                    // dx is added to the running offset and the result is clamped to [0,
                    // hScrollMaxWidth].
                    scrollXPos += dx;
                    // 同步所有HorizontalScrollView组件的位置
                    if (scrollXPos < 0) {
                        scrollXPos = 0;
                    } else if (scrollXPos > hScrollMaxWidth) {// 当绑定值大于滚动条宽度，就直接设置为最大滚动条宽度值
                        scrollXPos = hScrollMaxWidth;
                    }
                    setViewPosition(scrollXPos);
                }

                public void onFling(int startX, int startY, int velocityX,
                                    int velocityY, int minX, int maxX, int minY, int maxY,
                                    int overX, int overY) {
                    // 这里利用ScrollerCompat中的方法，来实现惯性滑动的效果

                    if (gridheader.getScrollX() <= 0 && velocityX <= 0) {
                        // 左侧临界点
                        scrollerCompat.fling(0, startY, 0, velocityY, minX,
                                hScrollMaxWidth, minY, maxY, overX, overY);
                    } else if (gridheader.getScrollX() >= hScrollMaxWidth
                            && velocityX >= 0) {
                        // 右侧临界点
                        scrollerCompat.fling(hScrollMaxWidth, startY, 0,
                                velocityY, minX, hScrollMaxWidth, minY, maxY, overX,
                                overY);

                    } else {
                        scrollerCompat.fling(gridheader.getScrollX(), startY,
                                velocityX, velocityY, minX, hScrollMaxWidth, minY,
                                maxY, overX, overY);
                    }
                    gridheader.postInvalidate();
                    gridfooter.postInvalidate();

                    for (int iptr = 0; iptr < lv.getChildCount(); iptr ++) {
                        if (lv.getChildAt(iptr).findViewById(R.id.hsl) != null)
                        {
                            lv.getChildAt(iptr).findViewById(R.id.hsl)
                                    .postInvalidate();
                        }
                    }
                    // The fling's end position is stored so that rows the adapter creates later
                    // start where the fling stops.
                    scrollXPos = scrollerCompat.getFinalX();
                    if (null != myAdapter) {
                        myAdapter.setScrollXPos(scrollXPos);
                    }
                }

                @Override
                public void onTouchUp(float x, float y) {
                    // 同步所有HorizontalScrollView组件的位置
                    scrollXPos = gridheader.getScrollX();
                    if (scrollXPos < 0) {
                        scrollXPos = 0;
                    } else if (scrollXPos > hScrollMaxWidth) {// 当绑定值大于滚动条宽度，就直接设置为最大滚动条宽度值
                        scrollXPos = hScrollMaxWidth;
                    }
                    setViewPosition(scrollXPos);
                }

                // Only rows currently attached to the list are moved here; rows created later get
                // the offset from the adapter's scrollXPos.
                private void setViewPosition(int scrollX) {
                    gridheader.scrollTo(scrollX, 0);
                    gridfooter.scrollTo(scrollX, 0);
                    for (int i = 0; i < lv.getChildCount(); i++) {
                        if (lv.getChildAt(i).findViewById(R.id.hsl) != null) {
                            lv.getChildAt(i).findViewById(R.id.hsl).scrollTo(scrollX, 0);
                        }
                    }
                    if (null != myAdapter) {
                        myAdapter.setScrollXPos(scrollX);
                    }
                }
            });

            Log.d(">>>>>","myLoadWare end");
        } catch (JSONException e) {
            // A JSON error stops the build wherever it happened and shows the message in a toast.
            Log.d(">>>err",e.getMessage());
            ToastUtil.makeText(this, "数据异常2:"+e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    //加载表头数据，注意会导致 iSizeCount的变动(需要动态加尺码列)
    private View getHeaderView(JSONArray sizelist){
        View view = View.inflate(this,R.layout.item_cxkczy2, null);
        ((TextView)view.findViewById(R.id.tv_title1)).setText("颜色");
        ((TextView)view.findViewById(R.id.tv_title1)).setTextColor(getResources().getColor(R.color.colorAccent));
        //单独处理有滚动条的layout
        gridheader = (HScrollLayout) view.findViewById(R.id.hsl);
        // Changes the column count for the rest of the screen, including the amounts arrays and
        // the adapter loops.
        iSizeCount = sizelist.length();//动态加尺吗列数
        try {
            for(int iPtr=0;iPtr<iSizeCount;iPtr++){
                JSONObject jsonItem = sizelist.getJSONObject(iPtr); //取出这一行 sizeid，sizename
                Long sizeid = jsonItem.getLong("sizeid");

                //动态生成 一列
                TextView txt = new TextView(this);
                txt.setText(jsonItem.getString("sizename"));
                txt.setWidth(iColWidth);
                txt.setHeight(iRowHeight);
                txt.setGravity(Gravity.CENTER);
                txt.setTextColor(getResources().getColor(R.color.colorAccent));
                gridheader.addView(txt);//加到scrollview里面去
                SizeidofCol.add(sizeid.toString());
            }
            TextView txt = new TextView(this);
            txt.setText("小计");
            txt.setWidth(iColWidth);
            txt.setHeight(iRowHeight);
            txt.setGravity(Gravity.CENTER);
            txt.setTextColor(getResources().getColor(R.color.colorAccent));
            gridheader.addView(txt);//最后一列是小计
            // The placeholder keeps the list length at iSizeCount+1 so column indexes line up with
            // the amounts arrays.
            SizeidofCol.add("-999");//占位
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //调整列宽
        iGridWidth = iColWidth1+iColWidth*(iSizeCount+1);
        iScrollWidth = iColWidth*(iSizeCount+1);
        // The cast requires the scroll layout's parent in item_cxkczy2 to be a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) gridheader.getLayoutParams();
        layoutParams.width = iGridWidth;
        gridheader.setLayoutParams(layoutParams);


        // 获取滑动条最大移动距离，就是获取滑动最外层容器的，宽减去屏幕的宽
        int includeWidth = ToolUtil.getScreenWidth(Cxkczy2Activity.this)
                - iColWidth1 - ToolUtil.dp2px(this, 30.0F);
        // E.g. on a 1080px screen at density 3 the visible width is 1080-150-90 = 840; with 10
        // sizes the content is 120*11 = 1320, so the maximum is 480, while 4 sizes give 600-840
        // and are clamped to 0.
        hScrollMaxWidth = iColWidth*(iSizeCount+1) - includeWidth;

        if (hScrollMaxWidth < 0) {
            hScrollMaxWidth = 0;
        }
        return view;
    }

    //加载表尾数据
    private View getFooterView(){
        // Builds the totals row from sumAmounts, with one cell per size plus the overall total in
        // the last cell.
        View view = View.inflate(this,R.layout.item_cxkczy2, null);
        ((TextView)view.findViewById(R.id.tv_title1)).setText("小计");
        //单独处理有滚动条的layout
        gridfooter = (HScrollLayout) view.findViewById(R.id.hsl);

        //从sumAmounts取到数量
        for(int iPtr=0;iPtr<=iSizeCount;iPtr++){//最后一列(iPtr=iSizeCount,刚好是小计)
            Float iNum = sumAmounts[iPtr];
            TextView txt = new TextView(this);
            txt.setText(ToolUtil.formatNumstr(""+iNum));
            txt.setWidth(iColWidth);
            txt.setHeight(iRowHeight);
            //0的格式
            if(iNum==0){
                txt.setTextColor(getResources().getColor(R.color.textColorHint));
            }
            txt.setGravity(Gravity.CENTER);
            gridfooter.addView(txt);//最后一列是小计
        }

        //调整列宽
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) gridheader.getLayoutParams();
        layoutParams.width = iScrollWidth;
        gridfooter.setLayoutParams(layoutParams);

        return view;
    }

    /**
     * 自定义适配器
     *
     */
    public class MyAdapter extends BaseAdapter {
        private Context mContext;
        private ScrollerCompat mScrollerCompat;
        /**
         * Last shared offset pushed in by the scroll callbacks, used to place newly built or
         * recycled rows.
         */
        private int scrollXPos;
        /**
         * Kept in a field and replaced on every getView call; it only ever refers to the row
         * currently being bound.
         */
        private ViewHolder mHolder;
        public MyAdapter(Context context) {
            mContext = context;
        }

        public void setScroller(ScrollerCompat scrollerCompat) {
            mScrollerCompat = scrollerCompat;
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
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.item_cxkczy2, null);
                mHolder = new ViewHolder();
                //将第一列的颜色控件赋值
                mHolder.tv_title1 = (TextView) view
                        .findViewById(R.id.tv_title1);
                // 将需要滚动的layout赋值
                mHolder.hScrollLayout = (HScrollLayout) view
                        .findViewById(R.id.hsl);

                view.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) view.getTag();
                // A recycled row still holds its old cells, which are removed so the loop below
                // does not add a second set.
                mHolder.hScrollLayout.removeAllViews();
            }

            AmountOfColorSize amountOfColorSize = datasetList.get(position);
            //压入颜色
            mHolder.tv_title1.setText(amountOfColorSize.getColorname());
            // Makes iSizeCount+1 cells, and the last one is the row subtotal.
            for(int iPtr=0;iPtr<=iSizeCount;iPtr++){
                TextView txt = new TextView(Cxkczy2Activity.this);
                Float iNum = amountOfColorSize.getAmounts()[iPtr];

                txt.setText(ToolUtil.formatNumstr(""+iNum));
                //0的格式
                if(iNum==0){
                    txt.setTextColor(getResources().getColor(R.color.textColorHint));
                }
                txt.setWidth(iColWidth);
                txt.setHeight(iRowHeight);
                txt.setGravity(Gravity.CENTER);
                mHolder.hScrollLayout.addView(txt);//最后一列是小计
            }

            //调整列宽
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) gridheader.getLayoutParams();
            layoutParams.width = iScrollWidth;
            mHolder.hScrollLayout.setLayoutParams(layoutParams);

            // 使滚动条的位置定位到上一次滑动的位置
            if (null != mHolder.hScrollLayout) {
                // 设置滚动模型lv
                if (mScrollerCompat != null) {
                    // Shares the activity's scroller so this row follows flings together with the
                    // header and the footer.
                    mHolder.hScrollLayout.setScroller(mScrollerCompat);
                }
                // A stored position of 0 while the shared scroller is still running falls back
                // to the scroller's current X.
                if (scrollXPos != 0 || mScrollerCompat == null || mScrollerCompat.isFinished()) {
                    mHolder.hScrollLayout.scrollTo(scrollXPos, 0);
                } else if (mScrollerCompat != null) {
                    mHolder.hScrollLayout.scrollTo(mScrollerCompat.getCurrX(), 0);
                }
            }

            return view;
        }

        class ViewHolder {
            TextView tv_title1;// 第一列文本框
            HScrollLayout hScrollLayout;//搞一个滚动布局
        }
    }
}
