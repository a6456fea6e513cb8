/*
 * Shows a paged, pull-to-load list of Paycurr notes read from the server's paycurr/list.do
 * endpoint, with the server's amount total in textSumcurr. onCreate sets today as both date bounds
 * and calls myFind, which resets the paging counters and keys and calls myLoaddata. myLoaddata
 * builds the filter JSON and posts it on a worker thread; its Handler hands the data payload to
 * myLoadView, which appends only rows whose noteno is not yet in keys. onLoad asks for the next
 * page while fewer rows are shown than the server total. Rows and the top-right menu open
 * Cgfkzr_noteActivity or Cgfkzr_filterActivity, and the public filter fields, myAdd and myDelete
 * let code holding the static instance change the query or the list in place.
 */
package com.evmedex.evydress.prog;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evmedex.evydress.BaseActivity;
import com.evmedex.evydress.BaseProgActivity;
import com.evmedex.evydress.R;
import com.evmedex.evydress.model.Paycurr;
import com.evmedex.pullview.PullListView;
import com.evmedex.tools.AccessNetwork;
import com.evmedex.tools.CustomProgressDialog;
import com.evmedex.tools.DateUtil;
import com.evmedex.tools.HttpUtil;
import com.evmedex.tools.ToastUtil;
import com.evmedex.tools.ToolUtil;
import com.evmedex.toprightmenu.MenuItem;
import com.evmedex.toprightmenu.TopRightMenu;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
   采购付款
 */
public class CgfkzrActivity extends BaseProgActivity implements
        PullListView.LoadListener {

    /**
     * Set in onCreate to the most recently created screen, so code outside the class can reach its
     * public fields and methods through this static reference.
     */
    public static CgfkzrActivity instance = null;

    public TextView textSumcurr;

    public MyAdapter myAdapter = new MyAdapter();    // 自定义Adapter
    /**
     * Backing rows for myAdapter; keys holds the same notenos, and myLoadView checks it so a
     * noteno already listed is not added a second time.
     */
    public ArrayList<Paycurr> datasetList = new ArrayList<>();
    //选择条件参数值
    public String sMindate = "", sMaxdate;    //日期范围
    /**
     * These three strings are sent on every load, even when empty, unlike the id filters below,
     * which are sent only when set.
     */
    public String sRemark = "", sNoteno = "", sHandno = "";
    public String sHousename = "", sPayname = "", sHandmanname = "", sProvname = "";
    //选择条件--ID值
    public Long lHouseid = 0L, lHandmanid = 0L, lProvid = 0L, lPayid = -2L;
    /**
     * iStatetag 2 is the "no state filter" value: myLoaddata sends statetag only when it is below
     * 2.
     */
    public Integer iOrderid = 0, iStatetag = 2;
    /**
     * Holds the tapped row's amount, or 0.0 when a new note is started from the menu, just before
     * Cgfkzr_noteActivity is opened.
     */
    public Double curr0;  //临时参数值
    /**
     * Replaced from the response's totalcurr string on each successful page, then shown with two
     * decimals in textSumcurr.
     */
    public Double totalcurr;  //合计金额
    public TopRightMenu mTopRightMenu;    //右上方弹出菜单

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comm_note);

        // Assigned before myFind runs, so the static reference is in place when the first load's
        // error toast uses it.
        instance = this;
        myInit(true);

        buttonRight.setBackgroundResource(R.drawable.go_more_32dp);
        findViewById(R.id.text_sumamt).setVisibility(View.INVISIBLE);
        textSumcurr = (TextView) findViewById(R.id.text_sumcurr);
        textSumcurr.setGravity(Gravity.RIGHT);
        editFindbox.setHint("请输入单据号、供应商、店铺、费用名称查询");

        listView = (PullListView) findViewById(R.id.listView);
        // Registers this screen as the pull-up listener, so reaching the list end calls onLoad.
        listView.setInteface(this);
        //listView分割线
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.account_line2)));
        listView.setDividerHeight(2);

        listView.setAdapter(myAdapter);
        // item点击处理事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A tap that BaseActivity.isFastClick rejects is dropped before viewIndex or curr0
                // change.
                if (BaseActivity.isFastClick()) return;

                viewIndex = i;
                curr0 = datasetList.get(viewIndex).getCurr();
                // The noteno passed on is read from the row's text_noteno view, which getView
                // fills from the same row's Paycurr.
                TextView textNoteno = (TextView) view.findViewById(R.id.text_noteno);
                Intent intent = new Intent();
                intent.setClass(CgfkzrActivity.this, Cgfkzr_noteActivity.class);
                intent.putExtra("noteno", textNoteno.getText().toString());
                startActivity(intent);
            }
        });

        // Both bounds start as today, so the first query covers a single day until the filter
        // screen changes them.
        sMindate = DateUtil.dateToStr(new Date());
        sMaxdate = sMindate;
        myFind();
    }


    @Override
    protected void myReturn() {
        finish();
    }


    @Override
    protected void myRightButtonClick() {
        mTopRightMenu = new TopRightMenu(this);
        List<MenuItem> menuItems = new ArrayList<>();
        menuItems.add(new MenuItem(R.drawable.menu_add_24dp, "增加"));
        menuItems.add(new MenuItem(R.drawable.menu_filter_24dp, "过滤"));
        //菜单宽度为屏幕宽度的40%
        double width = getWindowManager().getDefaultDisplay().getWidth() * 0.4;
        int iWidth = (int) width;
        mTopRightMenu
                .setWidth(iWidth)
                .showIcon(true)     //显示菜单图标
                .dimBackground(true)    //背景变暗
                .needAnimationStyle(true)   //显示动画
                .setAnimationStyle(R.style.TRM_ANIM_STYLE)  //设置动画
                .addMenuList(menuItems)
                .setOnMenuItemClickListener(new TopRightMenu.OnMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position) {
                        // Positions follow the order of menuItems: 0 starts a new note with an
                        // empty noteno and curr0 of 0.0, 1 opens the filter screen.
                        switch (position) {
                            case 0: //增加
                                curr0 = 0.0;
                                Intent intent2 = new Intent();
                                intent2.setClass(CgfkzrActivity.this, Cgfkzr_noteActivity.class);
                                intent2.putExtra("noteno", "");
                                startActivity(intent2);
                                break;
                            case 1: //过滤
                                Intent intent = new Intent();
                                intent.setClass(CgfkzrActivity.this, Cgfkzr_filterActivity.class);
                                startActivity(intent);
                                break;
                        }
                    }
                })
                .showAsDropDown(buttonRight);
    }

    /*
     增加一条记录
   */
    public void myAdd(Paycurr paycurr) {
        // Inserts the row at the top, records its noteno in keys, and sets showrecord to the keys
        // size and totalrecord one higher so the footer count stays consistent.
        datasetList.add(0, paycurr);
        myAdapter.notifyDataSetChanged();
        keys.add(paycurr.getNoteno());
        showrecord = keys.size();
        totalrecord++;
        textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");
    }


    /*
      删除指定行的记录
    */
    public void myDelete(int index, String noteno) {
        // Removes the row by position but the key by noteno; if the noteno is not in keys the key
        // list is unchanged while totalrecord still drops by one.
        datasetList.remove(index);    //删除指定行
        myAdapter.notifyDataSetChanged();
        int ikey = keys.indexOf(noteno);
        if (ikey >= 0) {
            keys.remove(ikey);
        }
        showrecord = keys.size();
        // Integer division: 25 rows shown with pagesize 20 gives page 1.
        page = showrecord / pagesize;
        totalrecord--;
        textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");
    }


    /*
       条件查询
     */
    @Override
    protected void myFind() {
        page = 1;
        // With totalrecord at -1, onLoad's test 0 >= -1 is true, so no pull-up load starts until a
        // response sets the real total.
        totalrecord = -1;
        showrecord = 0;
        datasetList.clear();
        keys.clear();
        myAdapter.notifyDataSetChanged();
        myLoaddata();
    }


    @Override
    protected void myLoaddata() {
        JSONObject data = new JSONObject();
        try {
            // Search text, page, pagesize, the column list and the date-descending order are sent
            // with every request.
            data.put("findbox", editFindbox.getText());
            data.put("page", page);
            data.put("pagesize", pagesize);
            data.put("fieldlist",
                    "a.id,a.noteno,a.notedate,a.curr,a.remark,a.provid,a.houseid,a.payid,a.handmanid," +
                            "a.handno,a.operant,a.checkman,b.provname,c.housename,d.epname as handmanname,e.payname,a.statetag");
            data.put("orderlist", "notedate desc ");
            data.put("mindate", sMindate);
            data.put("maxdate", sMaxdate);
            data.put("remark", sRemark);
            data.put("noteno", sNoteno);
            data.put("handno", sHandno);
            // lPayid uses -2 as "no filter": the default -2 is left out, while -1 or higher is
            // sent; house, handman and provider ids are sent only when above 0.
            if (iStatetag < 2) {
                data.put("statetag", iStatetag);
            }
            if (lHouseid > 0) {
                data.put("houseid", lHouseid);
            }
            if (lPayid >= -1) {
                data.put("payid", lPayid);
            }
            if (lHandmanid > 0) {
                data.put("handmanid", lHandmanid);
            }
            if (lProvid > 0) {
                data.put("provid", lProvid);
            }
        } catch (JSONException e) {
            ToastUtil.makeText(instance, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        String sign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), progtitle);
        // sign is spliced in without quotes, so the body is valid JSON only when getSign returns
        // JSON text.
        String postContent = "{\"sign\":" + sign + ",\"data\":" + data + "}";
        String url = userInfo.getApiurl() + "paycurr/list.do";
        // The no-argument Handler binds to the calling thread's Looper, so results are handled on
        // the UI thread that called myLoaddata.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only messages whose what is 291 are processed; any other message is ignored.
                if (msg.what == 291) {  //来自工作线程的消息
                    String result = msg.obj.toString();
                    try {
                        JSONObject jsStr = new JSONObject(result);
                        int iResultCode = jsStr.getInt("code");
                        // Code 0 shows the server message and steps page back, so the next pull-up
                        // asks for the same page again instead of skipping it.
                        if (iResultCode == 0) {   //返回错误
                            ToastUtil.makeText(CgfkzrActivity.this, jsStr.getString("msg"), Toast.LENGTH_SHORT).show();
                            if (page > 1) {
                                page--;
                            }
                            CustomProgressDialog.dismissprogress();
                        } else if (iResultCode < 0) {  //身份验证错误,需要重新登陆
                            setMsg(jsStr.getString("msg"));
                            myRelogin(CgfkzrActivity.this);
                        } else {
                            String sArray = jsStr.getString("data");
                            myLoadView(sArray);
                            CustomProgressDialog.dismissprogress();
                        }
                    } catch (JSONException e) {
                        // A response that is not the expected JSON also reverts page, keeping
                        // pull-up retries on the failed page.
                        if (page > 1) {
                            page--;
                        }
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(CgfkzrActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        // The progress dialog is shown before the worker thread starts, so it is up before any
        // response can arrive.
        CustomProgressDialog.showprogress(this, "", false);
        new Thread(new AccessNetwork("POST", url, postContent, handler)).start();
    }


    private void myLoadView(String result) {
        try {
            JSONObject jsStr = new JSONObject(result);
            // Expects an object with an integer total, totalcurr as a numeric string, and list as
            // JSON array text.
            totalrecord = jsStr.getInt("total");
            totalcurr = Double.parseDouble(jsStr.getString("totalcurr"));
            textSumcurr.setText(ToolUtil.formatNumber(totalcurr, 2));
            JSONArray array = new JSONArray(jsStr.getString("list"));
            int length = array.length();
            for (int i = 0; i < length; i++) {
                JSONObject jo = array.getJSONObject(i);
                String sNoteno = jo.getString("noteno");
                // Rows whose noteno is already in keys are skipped, so overlapping pages or rows
                // added through myAdd are not listed twice.
                if (keys.indexOf(sNoteno) < 0) {
                    Paycurr paycurr = new Paycurr();
                    paycurr.setNoteno(sNoteno);
                    // Keeps the first 16 characters of notedate; a shorter string throws and is
                    // handled by the catch below.
                    paycurr.setNotedate(jo.getString("notedate").substring(0, 16));
                    paycurr.setHousename(jo.getString("housename"));
                    paycurr.setHandmanname(jo.getString("handmanname"));
                    paycurr.setProvname(jo.getString("provname"));
                    paycurr.setPayname(jo.getString("payname"));
                    paycurr.setStatetag(jo.getInt("statetag"));
                    paycurr.setCurr(Double.parseDouble(jo.getString("curr")));
                    paycurr.setOperant(jo.getString("operant"));
                    datasetList.add(paycurr);
                    showrecord++;
                    keys.add(sNoteno);
                }
            }
            myAdapter.notifyDataSetChanged();
            // Recomputed from keys so the count matches the rows actually held, whatever was
            // skipped as duplicate.
            showrecord = keys.size();
            textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");
        } catch (Exception e) {
            myAdapter.notifyDataSetChanged();
            showrecord = keys.size();
            textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");
            ToastUtil.makeText(CgfkzrActivity.this, "数据异常:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /*
    上拉加载
   */
    @Override
    public void onLoad() {
        // Stops once every row the server reported is shown, e.g. 40 shown of 40 total.
        if (showrecord >= totalrecord) {
            listView.loadComplete(); //刷新数据完成
            return;
        }
        //实现上拉刷新自己的数据功能
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                page++;
                myLoaddata();
                listView.loadComplete(); //刷新数据完成
            }
        }, 1000);
    }


    /*
       刷新单行
    */
    public void updateSingleRow(ListView listView, int indx) {
        // If rows 10 to 15 are visible and indx is 12, child 2 is rebound in place; rows off
        // screen are left for normal recycling.
        int visibleFirstPosi = listView.getFirstVisiblePosition();
        int visibleLastPosi = listView.getLastVisiblePosition();
        if (indx >= visibleFirstPosi && indx <= visibleLastPosi) {
            View view = listView.getChildAt(indx - visibleFirstPosi);
            myAdapter.getView(indx, view, listView);
        }
    }


    /*
     自定义Adapter
    */
    public class MyAdapter extends BaseAdapter {

        /**
         * One holder field shared by all calls; each getView rebinds it to the holder of the view
         * being filled.
         */
        private ViewHolder mHolder;       // 自定义控件集合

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
            // The item id is just the position, so it changes when rows are inserted at the top or
            // removed.
            return i;
        }

        /**
         * Unlike myAdd, this inserts the row without touching keys, showrecord, totalrecord or the
         * footer.
         */
        public int addItem(Paycurr item) {
            datasetList.add(0, item);
            notifyDataSetChanged();
            return getCount();
        }

        public int deleteItem(int index) {
            datasetList.remove(index);
            notifyDataSetChanged();
            return getCount();
        }


        public int updateItem(int index, Paycurr paycurr) {
            datasetList.set(index, paycurr);
            notifyDataSetChanged();
            return getCount();
        }


        /**
         * 自定义控件集合
         */
        class ViewHolder {
            /*
             自定义控件
            */
            TextView textNoteno, textNotedate, textOperant, textHousename, textProvname, textCurr;
        }


        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new row view finds its TextViews once and stores them in its tag; a recycled view
            // reads them back from the tag.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.item_cgfkzr, null);
                mHolder = new ViewHolder();
                mHolder.textNoteno = (TextView) view.findViewById(R.id.text_noteno);
                mHolder.textNotedate = (TextView) view.findViewById(R.id.text_notedate);
                mHolder.textHousename = (TextView) view.findViewById(R.id.text_housename);
                mHolder.textOperant = (TextView) view.findViewById(R.id.text_operant);
                mHolder.textProvname = (TextView) view.findViewById(R.id.text_provname);
                mHolder.textCurr = (TextView) view.findViewById(R.id.text_curr);
                view.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) view.getTag();
            }
            //设置数据
            Paycurr paycurr = datasetList.get(i);
            mHolder.textNoteno.setText(paycurr.getNoteno());
            mHolder.textNotedate.setText(paycurr.getNotedate());
            mHolder.textOperant.setText(paycurr.getOperant());
            // House and payment names are shown together, joined by a dot.
            mHolder.textHousename.setText(paycurr.getHousename() + "." + paycurr.getPayname());
            mHolder.textProvname.setText(paycurr.getProvname());
            mHolder.textCurr.setText(ToolUtil.formatDecimal(paycurr.getCurr(), 2));
            // Rows with statetag 1 get colorAccent on the note number; every other state gets
            // colorAccent2.
            if (paycurr.getStatetag() == 1) {//已审核
                mHolder.textNoteno.setTextColor(getResources().getColor(R.color.colorAccent));
            } else {
                mHolder.textNoteno.setTextColor(getResources().getColor(R.color.colorAccent2));
            }
            return view;
        }

    }
}
