/*
 * Shows the payment records of the note open in Cgrk_noteActivity as a pull-to-load list, with
 * header labels for the total, paid and remaining amounts. onCreate takes the total from
 * Cgrk_noteActivity.instance and calls myFind, which resets paging and calls myLoaddata.
 * myLoaddata posts a signed JSON request on a worker thread, and its Handler hands the reply to
 * myLoadView, which appends unseen rows and recomputes the sums. onLoad fetches further pages, and
 * the public myAdd inserts one record at the top and adjusts the same counters and sums.
 * Cgrk_noteActivity.instance and CgrkActivity.instance must be set before this screen opens,
 * because both are dereferenced without a null check.
 */
package com.evmedex.evydress.prog;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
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
import com.evmedex.tools.HttpUtil;
import com.evmedex.tools.ToastUtil;
import com.evmedex.tools.ToolUtil;
import com.evmedex.tools.UserInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Cgrk_payActivity extends BaseProgActivity implements PullListView.LoadListener {
    /**
     * Set in onCreate so that code outside this class can reach the live screen, for example to
     * call myAdd.
     */
    public static Cgrk_payActivity instance = null;
    private TextView textTotalcurr;
    private TextView textGdcurr;
    private TextView textBalcurr;

    private MyAdapter myAdapter = new MyAdapter();
    private ArrayList<Paycurr> datasetList = new ArrayList<Paycurr>();

    private Double totalcurr;        //单据货款合计
    /**
     * gdcurr and balcurr stay null until myLoadView parses a reply. myRightButtonClick tests
     * balcurr for that, and myAdd unboxes gdcurr, so it needs a load to have succeeded first.
     */
    private Double gdcurr;           //已付货款
    private Double balcurr;          //余额

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cgrk_pay);
        instance = this;
        // myInit is what finds textTitle and buttonRight, so it must run before these lines.
        // Passing true shows the right button, and onCreate then swaps its filter icon for the add
        // icon.
        this.myInit(true);
        textTitle.setText("付款记录");
        buttonRight.setBackgroundResource(R.drawable.go_add_32dp);
        textTotalcurr = (TextView) findViewById(R.id.text_totalcurr);
        textGdcurr = (TextView) findViewById(R.id.text_gdcurr);
        textBalcurr = (TextView) findViewById(R.id.text_balcurr);
        // The amount owed is the sum of two fields of the note screen; for example 100 + 15 gives
        // 115.
        totalcurr = Cgrk_noteActivity.instance.totalcurr + Cgrk_noteActivity.instance.totalcost;
        listView = (PullListView) findViewById(R.id.listView);
        listView.setInteface(this);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.account_line2)));
        listView.setDividerHeight(2);
        listView.setAdapter(myAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (BaseActivity.isFastClick()) return;

                // Opens the record in Cgrk_pay1Activity with that row's noteno and curr 0, unlike
                // the add button, which sends an empty noteno and the balance.
                viewIndex = position;
                //查看明细
                Intent intent = new Intent();
                intent.setClass(Cgrk_payActivity.this, Cgrk_pay1Activity.class);
                intent.putExtra("noteno", datasetList.get(viewIndex).getNoteno());
                intent.putExtra("curr", 0);
                Cgrk_payActivity.this.startActivity(intent);
            }
        });

        myFind();
    }

    @Override
    protected void myInit(Boolean bl) {
        // Closes any progress dialog still showing before the screen is set up.
        CustomProgressDialog.dismissprogress();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSupportActionBar().setElevation(0);
        }

        userInfo = (UserInfo) getApplication();

        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT,Gravity.CENTER);
        View titleView = LayoutInflater.from(this).inflate(R.layout.actionbar_layout, null);
        actionBar = this.getSupportActionBar();

        // Without a support action bar the rest is skipped, including the assignments of pagesize
        // and textFooter.
        if (actionBar == null) return;

        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);//自定义标题有效
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setCustomView(titleView, lp);

        textTitle = (TextView) titleView.findViewById(R.id.bar_title);
        buttonBack = (ImageButton) titleView.findViewById(R.id.left_btn);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myReturn();
            }
        });

        // bl decides whether the right title button is shown and wired to myRightButtonClick.
        if (bl) {
            buttonRight = (ImageButton) titleView.findViewById(R.id.right_btn);
            buttonRight.setVisibility(View.VISIBLE);
            buttonRight.setBackgroundResource(R.drawable.go_filter_32dp);
            buttonRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myRightButtonClick();
                }
            });
        }

        // Page size from the application-level UserInfo, sent with every page request.
        pagesize = userInfo.getPageSize();
        textFooter = (TextView) findViewById(R.id.text_footer);
    }

    @Override
    protected void myReturn() {
        finish();
    }

    /**
     * Inserts a new record at the top. Its noteno goes into keys so that myLoadView skips it if a
     * later page also contains it. Example: gdcurr 60 plus a payment of 20 gives 80, so balcurr is
     * 115 − 80 = 35.
     */
    public void myAdd(Paycurr pay){
        datasetList.add(0, pay);
        myAdapter.notifyDataSetChanged();

        keys.add(pay.getNoteno());
        showrecord = keys.size();
        totalrecord = totalrecord + 1;

        textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");

        gdcurr = gdcurr + pay.getCurr();
        balcurr = totalcurr - gdcurr;

        textTotalcurr.setText(ToolUtil.formatNumber(totalcurr, 2));
        textGdcurr.setText(ToolUtil.formatNumber(gdcurr, 2));
        textBalcurr.setText(ToolUtil.formatNumber(balcurr, 2));
    }

    @Override
    protected void myRightButtonClick() {
        // Ignored before the first load. The zero test is exact, so only a balance of exactly 0.0
        // blocks opening another payment.
        if (balcurr == null) return;
        if (balcurr == 0) {
            ToastUtil.makeText(this, "当前单据货款已付清！!", Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent();
        intent.setClass(this, Cgrk_pay1Activity.class);
        // An empty noteno plus the remaining balance as curr, where a row click sends the row's
        // noteno and 0.
        intent.putExtra("noteno", "");
        intent.putExtra("curr", balcurr);

        this.startActivity(intent);
    }

    @Override
    protected void myFind() {
        // totalrecord −1 makes onLoad's test 0 >= −1 true, so pull-up loading does nothing until a
        // reply sets the real total.
        page = 1;
        totalrecord = -1;
        showrecord = 0;

        datasetList.clear();
        myAdapter.notifyDataSetChanged();
        keys.clear();

        this.myLoaddata();
    }

    @Override
    protected void myLoaddata() {
        JSONObject item = new JSONObject();
        try {
            item.put("page", page);
            item.put("pagesize", pagesize);
            // Newest records first, limited to the note currently open in Cgrk_noteActivity.
            item.put("orderlist","notedate desc ");
            item.put("noteno", Cgrk_noteActivity.instance.getNoteno());
        } catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }

        // The data object is concatenated as raw JSON through its toString, next to a sign built
        // from the user's credentials and CgrkActivity's progtitle.
        String jsonParam = "{\"sign\":"+ HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), CgrkActivity.instance.progtitle) + ","
                + "\"data\":" + item + "}";

        String url = userInfo.getApiurl() + "wareinh/listgd.do";
        //POST方式访问服务端
        @SuppressLint("HandlerLeak") Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 291) {
                    String data = msg.obj.toString();
                    try {
                        JSONObject jresult = new JSONObject(data);
                        int i = jresult.getInt("code");
                        // Code 0 shows the server message and steps page back, so the next pull-up
                        // retries the same page.
                        if(i==0){
                            ToastUtil.makeText(Cgrk_payActivity.this, jresult.getString("msg"), Toast.LENGTH_SHORT).show();
                            if (page > 1) {
                                page--;
                            }
                            CustomProgressDialog.dismissprogress();
                        }else if (i < 0) {
                            setMsg(jresult.getString("msg"));
                            myRelogin(Cgrk_payActivity.this);
                        } else {
                            //加载数据
                            myLoadView(jresult.getString("data"));

                            CustomProgressDialog.dismissprogress();
                        }
                    } catch (JSONException e) {
                        // An unparsable reply also steps page back, like a code 0 reply.
                        if (page > 1) {
                            page--;
                        }
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(Cgrk_payActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };

        //开启线程访问网络，获取数据
        CustomProgressDialog.showprogress(this, "", false);
        // The Handler was created on the UI thread, so handleMessage runs there even though the
        // request runs on this new thread.
        new Thread(new AccessNetwork("POST", url, jsonParam, handler)).start();
    }

    private void myLoadView(String data) {
        try {
            JSONObject jresult1 = new JSONObject(data);
            // totalgdcurr is a server total, so gdcurr is replaced on each page, not accumulated.
            // Example: totalcurr 115 and totalgdcurr 80 give a balance of 35.
            totalrecord = jresult1.getInt("total");
            gdcurr = Double.parseDouble(jresult1.getString("totalgdcurr"));
            balcurr = totalcurr - gdcurr;

            JSONArray rows = new JSONArray(jresult1.getString("list"));
            int length = rows.length();
            String noteno;
            for (int i = 0; i < length; i++) {
                JSONObject jresult2 = rows.getJSONObject(i);
                noteno = jresult2.getString("noteno");
                // Rows whose noteno is already in keys are skipped, whether they came from an
                // earlier page or from myAdd.
                if (keys.indexOf(noteno) < 0) {//遍历取出不重复noteno
                    Paycurr item = new Paycurr();
                    item.setNoteno(noteno);
                    // Keeps the first 16 characters of the date. A shorter string throws, and the
                    // catch below handles it.
                    item.setNotedate(jresult2.getString("notedate").substring(0,16));
                    item.setHousename(jresult2.getString("housename"));
                    item.setHandmanname(jresult2.getString("handmanname"));
                    item.setRemark(jresult2.getString("remark"));
                    item.setHandno(jresult2.getString("handno"));
                    item.setPayname(jresult2.getString("payname"));
                    item.setCurr(Double.parseDouble(jresult2.getString("curr")));
                    item.setOperant(jresult2.getString("operant"));

                    datasetList.add(item);

                    showrecord = showrecord + 1;

                    keys.add(noteno);
                }
            }

            myAdapter.notifyDataSetChanged();

            // Overwrites the per-row increments with the key count, which also includes records
            // added by myAdd.
            showrecord = keys.size();
            textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");

            textTotalcurr.setText(ToolUtil.formatNumber(totalcurr, 2));
            textGdcurr.setText(ToolUtil.formatNumber(gdcurr, 2));
            textBalcurr.setText(ToolUtil.formatNumber(balcurr, 2));
        } catch (Exception e) {
            myAdapter.notifyDataSetChanged();
            showrecord = keys.size();
            textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");
            ToastUtil.makeText(Cgrk_payActivity.this, "数据异常:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 上拉加载
     */
    @Override
    public void onLoad() {
        // All records are shown once showrecord reaches the server total.
        if (showrecord >= totalrecord) {
            listView.loadComplete();
            return;
        }
        // 使用延迟加载
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                page = page + 1;
                myLoaddata();

                listView.loadComplete();
            }
        }, 1000);
    }

    /**
     * 刷新listview中的指定行item.
     *
     * @param listView
     * @param id
     */
    public void updateSingleRow(ListView listView, int id) {
        int start = listView.getFirstVisiblePosition();
        int end = listView.getLastVisiblePosition();

        // Only visible rows have child views. The adapter position maps to a child index by
        // subtracting the first visible position; for example, a first visible position of 5 and
        // an id of 7 give child 2.
        if (id >= start && id <= end) {
            View view = listView.getChildAt(id - start);
            myAdapter.getView(id, view, listView); //刷新指定行
        }
    }

    /**
     * Reads datasetList directly, so every change to that list must be followed by
     * notifyDataSetChanged.
     */
    public class MyAdapter extends BaseAdapter {
        /**
         * Shared across calls and reassigned on every getView, so it only ever holds the holder of
         * the row being bound.
         */
        private ViewHolder mHolder;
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            // New views get their child lookups cached in a tag, and recycled views reuse that tag
            // instead of calling findViewById again.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_cgrk_pay, null);
                mHolder = new ViewHolder();
                mHolder.textNoteno = (TextView) convertView.findViewById(R.id.text_noteno);
                mHolder.textNotedate = (TextView) convertView.findViewById(R.id.text_notedate);
                mHolder.textHousename = (TextView) convertView.findViewById(R.id.text_housename);
                mHolder.textHandmanname = (TextView) convertView.findViewById(R.id.text_handmanname);
                mHolder.textPayname = (TextView) convertView.findViewById(R.id.text_payname);
                mHolder.textCurr = (TextView) convertView.findViewById(R.id.text_curr);

                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }

            Paycurr item  = datasetList.get(position);

            mHolder.textNoteno.setText(item.getNoteno());
            mHolder.textNotedate.setText(item.getNotedate());
            mHolder.textHousename.setText(item.getHousename());
            mHolder.textHandmanname.setText(item.getHandmanname());
            mHolder.textPayname.setText(item.getPayname());
            // The row amount is shown with two decimals through formatDecimal, while the header
            // uses formatNumber.
            mHolder.textCurr.setText(ToolUtil.formatDecimal(item.getCurr(),2));

            return convertView;

        }

        class ViewHolder {
            TextView textNoteno;
            TextView textNotedate;
            TextView textHousename;
            TextView textHandmanname;
            TextView textRemark;
            TextView textHandno;
            TextView textPayname;
            TextView textCurr;
            TextView textOperant;
        }
    }
}
