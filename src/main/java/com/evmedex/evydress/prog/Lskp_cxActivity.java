/*
 * Shows a paged list of retail sales notes that match a set of query fields, and hands a tapped
 * note's number back to LskpActivity, which loads that note. onCreate sets the date range to today
 * and calls myFind; myFind clears all state and calls myLoaddata. myLoaddata posts the query on a
 * worker thread, and its Handler passes the result to myLoadView, which appends rows that are not
 * yet listed. A pull-up calls onLoad, which asks for the next page until every record is shown.
 * Lskp_filterActivity edits the query fields through the static instance and then calls myFind
 * again.
 */
package com.evmedex.evydress.prog;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evmedex.evydress.BaseActivity;
import com.evmedex.evydress.R;
import com.evmedex.evydress.model.Waresaleh;
import com.evmedex.pullview.PullListView;
import com.evmedex.tools.AccessNetwork;
import com.evmedex.tools.CustomProgressDialog;
import com.evmedex.tools.DateUtil;
import com.evmedex.tools.HttpUtil;
import com.evmedex.tools.ToastUtil;
import com.evmedex.tools.ToolUtil;
import com.evmedex.toprightmenu.TopRightMenu;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 零售开票－查询
 */
public class Lskp_cxActivity extends BaseActivity implements PullListView.LoadListener {

    public TopRightMenu mTopRightMenu;

    //控件
    public PullListView listView;
    public TextView textFooter;
    private TextView textSumamt,textSumcurr;

    /**
     * Position of the row last tapped; it is used to pick the note whose number is sent to
     * LskpActivity.
     */
    public int viewIndex; 						//当前浏览记录
    /**
     * Static handle to the live screen, so the filter screen can read and write the query fields
     * and call myFind.
     */
    public static Lskp_cxActivity instance;

    //定义变量
    public Integer page = 1;				// 当前页数
    /**
     * The default of 10 is replaced in myInit by the user's own page size.
     */
    public Integer pagesize = 10;			// 每页记录数
    /**
     * Rows shown so far and the server's total; onLoad compares the two to decide whether another
     * page exists.
     */
    public Integer showrecord;
    public Integer totalrecord;
    public MyAdapter myAdapter = new MyAdapter();

    /**
     * Backing list for MyAdapter, with one entry per note number.
     */
    public ArrayList<Waresaleh> datasetList = new ArrayList<Waresaleh>();

    //查询条件变量
    public String 	sMindate="";
    public String 	sMaxdate;
    public String	sWareno="";
    public String	sVipfindbox="";
    public String	sRemark="";
    public String	sNoteno="";
    public String	sHandno="";
    public String	sGuestname="";
    public String	sHousename="";
    public String	sWarename="";
    public String   sProdyear="";
    public String   sSeasonname="";
    public Integer  iOrderid=0;
    public Integer  iStatetag=2;		// 单据状态 - 0未提交，1已提交,2全部
    /**
     * 0 means no store filter, because myLoaddata sends houseid only when this is above 0.
     */
    public Long 	lHouseid=0L;

    /**
     * 生命周期
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lskp_cx);

        // Set before the first query, so the filter screen can reach this screen as soon as it
        // opens.
        instance = this;
        myInit(true);

        textSumamt = (TextView) findViewById(R.id.text_sumamt);
        textSumcurr = (TextView) findViewById(R.id.text_sumcurr);

        textTitle.setText("查询");
        buttonRight.setBackgroundResource(R.drawable.go_filter_32dp);

        //listview初始化
        listView = (PullListView) findViewById(R.id.listView);
        // Registers this screen as the pull-up listener, so onLoad runs when the list asks for
        // more.
        listView.setInteface(this);

        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.account_line2)));  //设置分割线
        listView.setDividerHeight(2);   //分割线高度
        listView.setAdapter(myAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (isFastClick()) return;  //防止快速点击

                viewIndex = i;
                // Needs a live LskpActivity.instance: the tapped note's number is stored there and
                // loaded there, then this screen closes.
                LskpActivity.instance.noteno=datasetList.get(viewIndex).getNoteno();
                LskpActivity.instance.myLoadNote(LskpActivity.instance.noteno);
                myReturn();
            }
        });

        //初始化查询条件
        sMindate = DateUtil.dateToStr(new Date());
        // The range starts and ends on the same day, so the first query lists only today's notes.
        sMaxdate = sMindate;
        myFind();
    }

    /**
     * Takes the page size from the user's settings, so each request asks for that many rows.
     */
    @Override
    protected void myInit(Boolean hiddenTitleBar){
        super.myInit(hiddenTitleBar);

        //初始化基类变量
        pagesize=userInfo.getPageSize();

        //列表底部
        textFooter = (TextView) findViewById(R.id.text_footer);
    }

    @Override
    public void onBackPressed() {
        // Back only closes this screen; no note is sent to LskpActivity.
        myReturn();
    }

    @Override
    protected void myReturn() {
        finish();
    }

    @Override
    protected void myRightButtonClick() {
        // Opens the filter screen, which writes the new fields into instance and calls myFind.
        Intent intent = new Intent();
        intent.setClass(this, Lskp_filterActivity.class);
        startActivity(intent);
    }

    /**
     * Starts a fresh query: page 1, no rows and no known keys, so rows from the last query can't
     * mix into the new one.
     */
    public void myFind(){
        page=1;
        // With -1 the first onLoad check, 0 >= -1, stops any page fetch until a real total has
        // arrived.
        totalrecord=-1;
        showrecord=0;
        datasetList.clear();
        myAdapter.notifyDataSetChanged();
        keys.clear();
        myLoaddata();
    }

    //数据加载
    private void myLoaddata() {
        // Builds the query body: page and page size, the fields and order to return, and the query
        // fields; an optional filter is added only when it is set.
        JSONObject json = new JSONObject();
        try{
            json.put("page", page);
            json.put("pagesize", pagesize);
            // Every key read by myLoadView must be among these fields, or getString throws and the
            // whole page is dropped.
            String fieldstr="a.id,a.noteno,a.notedate,a.operant,a.totalamt,a.totalcurr,b.housename,a.guestid,c.guestname,c.vipno,a.statetag";
            String orderstr="notedate desc ";
            json.put("fieldlist", fieldstr);
            json.put("orderlist", orderstr);
            json.put("ntid","0");
            //查询字段
            json.put("mindate",sMindate);   //开始日期
            json.put("maxdate",sMaxdate);
            json.put("remark",sRemark);          //备注
            json.put("noteno",sNoteno);          //单据编号
            json.put("handno",sHandno);          //手写单号
            json.put("wareno",sWareno);  //货号
            json.put("vipfindbox",sVipfindbox);  //会员查找框
            // The operator is taken from LskpActivity's user, so only notes by the user signed in
            // there are listed.
            json.put("operant",LskpActivity.instance.userInfo.getUsername());

            // 2 means all states, so the statetag key is left out and the server gets no state
            // filter.
            if (iStatetag<2) json.put("statetag",iStatetag); //单据状态
            //其他查询条件
            if (lHouseid>0) json.put("houseid",lHouseid);
        } catch (JSONException e) {
            // If building the JSON fails, no request is sent and no progress dialog is shown.
            ToastUtil.makeText(Lskp_cxActivity.this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        //定义服务参数
        String s = "{\"sign\":" + HttpUtil.getSign(userInfo.getAccid(),userInfo.getUserid(),
                userInfo.getAccesskey(),LskpActivity.instance.progtitle) + ",\"data\":" + json + "}";
        // The body built above is posted here; the value from getSign goes into the text as it is,
        // so it must already be valid JSON.
        String url = userInfo.getApiurl()+"waresaleh/listlsgd.do";
        // Created on the UI thread, so handleMessage runs there and may touch views, even though
        // the network call runs on another thread.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Messages with any other what value are ignored, and the progress dialog stays
                // open.
                if (msg.what == 291) {
                    String sValue = msg.obj.toString();   //返回结果
                    try {
                        JSONObject object = new JSONObject(sValue);
                        int code = object.getInt("code");
                        // A code of 0 carries an error text; a code below 0 asks for a new
                        // sign-in; any other code carries the data.
                        if (code == 0) {  //错误信息
                            ToastUtil.makeText(Lskp_cxActivity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                            // Undoes the page++ from onLoad, so the next pull-up asks for the same
                            // page again.
                            if (page > 1) {
                                page--;
                            }
                            CustomProgressDialog.dismissprogress();
                        } else if (code < 0) {  //更新token信息
                            // Here the dialog is not dismissed; myRelogin takes over.
                            setMsg(object.getString("msg"));
                            myRelogin(Lskp_cxActivity.this);
                        } else {  //返回信息
                            myLoadView(object.getString("data"));
                            CustomProgressDialog.dismissprogress();
                        }
                    } catch (JSONException e) {
                        if (page > 1) {
                            page--;
                        }
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(Lskp_cxActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                };
            }
        };

        CustomProgressDialog.showprogress(this, "", false);
        // AccessNetwork does the POST off the UI thread and passes the reply to the handler above.
        new Thread(new AccessNetwork("POST", url, s, handler)).start();
    }

    /**
     * Parses the data object: the totals go to the summary fields, and each list item is turned
     * into a Waresaleh and appended.
     */
    private void myLoadView(String object){
        try {
            JSONObject json = new JSONObject(object);
            // The total is read first, so it is set even if a later field fails.
            totalrecord=json.getInt("total");		//总记录数
            Float fSumamt = Float.parseFloat(json.getString("totalamt"));
            textSumamt.setText("总数量:"+ ToolUtil.formatNumstr(fSumamt.toString()));
            Float fSumcurr = Float.parseFloat(json.getString("totalcurr"));
            textSumcurr.setText("总金额:"+ ToolUtil.formatNumber(fSumcurr,2));

            JSONArray array = new JSONArray(json.getString("list"));//list
            int count = array.length();
            for(int i=0; i<count; i++){
                JSONObject jsonObject = array.getJSONObject(i);
                String sKey=jsonObject.getString("noteno");
                // A note number already in keys is skipped, so a page fetched twice adds no
                // duplicate rows.
                if (keys.indexOf(sKey)<0){
                    Waresaleh data = new Waresaleh();
                    data.setNoteno(sKey);   //单据编号
                    // Keeps the first 16 characters of the date; a shorter value throws, and the
                    // catch below drops the rest of the page.
                    data.setNotedate(jsonObject.getString("notedate").substring(0,16));  //单据日期
                    data.setGuestname(jsonObject.getString("guestname"));   //会员
                    data.setVipno(jsonObject.getString("vipno"));		    //卡号
                    data.setHousename(jsonObject.getString("housename")); //仓库名称
                    data.setStatetag(jsonObject.getInt("statetag"));  //状态标志
                    data.setTotalamt(Float.parseFloat(jsonObject.getString("totalamt")));        //合计数量
                    data.setTotalcurr(Double.parseDouble(jsonObject.getString("totalcurr")));    //合计金额
                    data.setOperant(jsonObject.getString("operant"));   //操作员
                    datasetList.add(data);
                    showrecord=showrecord+1;
                    keys.add(sKey);
                }
            }
            myAdapter.notifyDataSetChanged();
            // Taken from keys, which holds every note number loaded since myFind, so it counts all
            // pages; for example, 3 pages of 10 with 25 in total gives 25.
            showrecord=keys.size();
            // With the numbers above, the footer reads 已显示25条记录(共25条).
            textFooter.setText("已显示" + showrecord + "条记录(共"+totalrecord+"条)");
        } catch (Exception e) {
            // The list is still refreshed, so rows added before the failing item are shown.
            myAdapter.notifyDataSetChanged();
            ToastUtil.makeText(Lskp_cxActivity.this, "数据异常:"+e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    //上拉加载
    @Override
    public void onLoad() {
        // Once every record is shown, for example 25 >= 25, the pull-up only ends its spinner.
        if (showrecord>=totalrecord){
            listView.loadComplete();
            return;
        }

        // After 1000 ms the next page is fetched; loadComplete is called at once, before the reply
        // arrives.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                page++;
                myLoaddata();
                listView.loadComplete();
            }
        }, 1000);
    }

    /**
     * 数据绑定
     */
    public class MyAdapter extends BaseAdapter {

        /**
         * Puts the note at the top of the list, not at the end, and returns the new row count.
         */
        public int addItem(final Waresaleh obj) {
            datasetList.add(0,obj);
            notifyDataSetChanged();
            return getCount();
        }

        public int deleteItem(int position) {
            datasetList.remove(position);
            notifyDataSetChanged();
            return getCount();
        }

        public int updateItem(int position,final Waresaleh obj) {
            datasetList.set(position,obj);
            notifyDataSetChanged();
            return getCount();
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
            // The position is used as the id, so ids change when rows are added or removed.
            return i;
        }

        /**
         * One holder field shared by all getView calls; it is set again on each call before use.
         */
        private ViewHolder mHolder;

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            // Rows are inflated only when no view can be reused; the holder in the tag saves later
            // findViewById lookups.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_lskp_cx,null);
                mHolder = new ViewHolder();
                mHolder.textNoteno = (TextView) convertView.findViewById(R.id.text_noteno);
                mHolder.textNotedate = (TextView) convertView.findViewById(R.id.text_notedate);
                mHolder.textHousename = (TextView) convertView.findViewById(R.id.text_housename);
                mHolder.textGuestname = (TextView) convertView.findViewById(R.id.text_guestname);
                mHolder.textOperant = (TextView) convertView.findViewById(R.id.text_operant);
                mHolder.textTotalamt = (TextView) convertView.findViewById(R.id.text_totalamt);
                mHolder.textTotalcurr = (TextView) convertView.findViewById(R.id.text_totalcurr);

                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }

            Waresaleh item = datasetList.get(position);
            mHolder.textNoteno.setText(item.getNoteno());
            mHolder.textNotedate.setText(item.getNotedate());
            mHolder.textOperant.setText(item.getOperant());
            mHolder.textHousename.setText(item.getHousename());
            mHolder.textGuestname.setText(item.getGuestname()+" "+item.getVipno());
            mHolder.textTotalamt.setText("数量:"+ ToolUtil.formatNumstr(item.getTotalamt().toString()));
            mHolder.textTotalcurr.setText("金额:"+ ToolUtil.formatDecimal(item.getTotalcurr(),2));

            // Only state 1 gets colorAccent; every other state gets colorAccent2.
            if (item.getStatetag()==1){
                mHolder.textNoteno.setTextColor(getResources().getColor(R.color.colorAccent));
            }else {
                mHolder.textNoteno.setTextColor(getResources().getColor(R.color.colorAccent2));
            }

            return convertView;
        }

        // 相当于我们自己定义的view
        class ViewHolder {
            TextView textNoteno,textNotedate,textOperant,textHousename,textGuestname,textTotalamt,textTotalcurr;
        }
    }

    //刷新单行数据-局部更新
    public void updateSingleRow(ListView listView, int position) {
        // Redraws one row by passing its visible child to getView, which rebinds that view in
        // place.
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int lastVisiblePosition = listView.getLastVisiblePosition();
        //在看见范围内才更新，不可见的滑动后自动会调用getView方法更新
        if (position >= firstVisiblePosition && position <= lastVisiblePosition) {
            // Child views are indexed from the first visible row, so position 12 with row 10 at
            // the top is child 2.
            View view = listView.getChildAt(position - firstVisiblePosition);
            myAdapter.getView(position, view, listView);
        }
    }
}
