/*
 * Shows a paged, pull-to-load list of documents from the server's firsthouseh/list.do endpoint,
 * with quantity and amount totals above it. onCreate sets the date range to today and calls
 * myFind, which resets the paging state and calls myLoaddata. myLoaddata posts a signed JSON
 * request built from the filter fields on a background thread, and its Handler passes a successful
 * reply to myLoadView, which appends only rows whose note number is not yet in keys. onLoad asks
 * for the next page while records remain, and myAdd and myDelete change the list, keys and
 * counters in place.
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
import com.evmedex.evydress.BaseProgActivity;
import com.evmedex.evydress.R;
import com.evmedex.evydress.model.Firsthouseh;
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

public class FirsthouseActivity extends BaseProgActivity implements PullListView.LoadListener {

    /**
     * Set in onCreate; myLoaddata uses it as the context for its JSON error toast.
     */
    public static FirsthouseActivity instance = null;
    public TopRightMenu mTopRightMenu;
    public MyAdapter myAdapter = new MyAdapter();
    public ArrayList<Firsthouseh> datasetList = new ArrayList<>();
    private TextView textSumamt,textSumcurr;

    /**
     * Empty until onCreate sets it to today's date string; sent as mindate on every load.
     */
    public String sMindate = "";
    public String sMaxdate;
    public String sWareno = "";
    public String sRemark = "";
    public String sNoteno = "";
    public String sHandno = "";
    public String sHousename = "";
    public String sWarename = "";
    public String sProdyear = "";
    public String sSeasonname = "";
    public Integer iOrderid = 0;
    /**
     * The value 2 means no state filter: myLoaddata sends statetag only when this is below 2.
     */
    public Integer iStatetag = 2;
    /**
     * Sent as houseid only when greater than 0, so 0 leaves the house unfiltered.
     */
    public Long lHouseid = 0L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comm_note);
        instance = this;
        myInit(true);

        buttonRight.setBackgroundResource(R.drawable.go_more_32dp);

        textSumamt = (TextView) findViewById(R.id.text_sumamt);
        textSumcurr = (TextView) findViewById(R.id.text_sumcurr);

        editFindbox.setHint("请输入单据号、店铺名称及简称查询");
        listView = (PullListView) findViewById(R.id.listView);
        listView.setInteface(this);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.account_line2)));
        listView.setDividerHeight(2);
        listView.setAdapter(myAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            //当点击Item时所做的操作
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
                if (BaseActivity.isFastClick()) {
                    return;
                }
                // Stores the tapped position in the inherited viewIndex before opening the detail
                // screen.
                viewIndex = position;
                // The note number is read from the row's text view, not from datasetList, so it is
                // whatever getView last bound to that row.
                TextView textview = (TextView) view.findViewById(R.id.text_noteno);
                Intent i = new Intent();
                i.setClass(FirsthouseActivity.this, Firsthouse_noteActivity.class);
                i.putExtra("noteno", textview.getText().toString());
                startActivity(i);
            }
        });

        // Both bounds are today's date, so the first query covers a single day.
        sMindate = DateUtil.dateToStr(new Date());
        sMaxdate = sMindate;

        myFind();
    }

    @Override
    protected void myReturn() {
        finish();
    }

    @Override
    protected void myRightButtonClick(){
        // A new menu is built on every click of the right button, so no menu state carries over
        // between clicks.
        mTopRightMenu = new TopRightMenu(this);
        List<MenuItem> menuItems = new ArrayList<>();
        menuItems.add(new MenuItem(R.drawable.menu_add_24dp, "增加"));//添加一个菜单
        menuItems.add(new MenuItem(R.drawable.menu_filter_24dp, "过滤"));
        // The menu is 40 percent of the display width; for example, a 1080-pixel display gives
        // (int)(1080 * 0.4) = 432.
        int width = getWindowManager().getDefaultDisplay().getWidth();
        mTopRightMenu
                .setWidth((int) (width * 0.4))
                .showIcon(true)//显示菜单图标
                .dimBackground(true)//背景变暗
                .needAnimationStyle(true)//显示动画
                .setAnimationStyle(R.style.TRM_ANIM_STYLE)//设置动画
                .addMenuList(menuItems)
                .setOnMenuItemClickListener(new TopRightMenu.OnMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position) {
                        switch (position) {
                            case 0://添加
                                Intent i = new Intent();
                                i.setClass(FirsthouseActivity.this, Firsthouse_noteActivity.class);
                                // An empty note number opens the detail screen for a new document
                                // rather than an existing one.
                                i.putExtra("noteno", "");
                                startActivity(i);
                                break;
                            case 1://过滤
                                Intent i1 = new Intent();
                                i1.setClass(FirsthouseActivity.this, Firsthouse_filterActivity.class);
                                startActivity(i1);
                                break;
                        }
                    }
                })
                .showAsDropDown(buttonRight);
    }

    /**
     * Inserts the document at the top and records its note number in keys, so a later page load
     * that returns the same document skips it. For example, a footer of 20 shown of 35 becomes 21
     * of 36.
     */
    public void myAdd(Firsthouseh firsthouseh) {
        datasetList.add(0, firsthouseh);
        myAdapter.notifyDataSetChanged();
        keys.add(firsthouseh.getNoteno());
        showrecord = keys.size();
        totalrecord += 1;
        textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");
    }

    /**
     * index addresses datasetList and ids addresses keys, and the two are removed separately. If
     * ids is not in keys, keys stays as it is, but totalrecord is still decremented.
     */
    public void myDelete(int index, String ids) {
        datasetList.remove(index);
        myAdapter.notifyDataSetChanged();
        int i = keys.indexOf(ids);
        if (i >= 0) keys.remove(i);
        showrecord = keys.size();
        totalrecord -= 1;
        textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");
    }

    @Override
    protected void myFind() {
        // totalrecord is set to -1, so until a reply arrives onLoad sees showrecord (0) >=
        // totalrecord (-1) and loads nothing more.
        page = 1;
        totalrecord = -1;
        showrecord = 0;
        datasetList.clear();
        myAdapter.notifyDataSetChanged();
        keys.clear();

        myLoaddata();
    }

    @Override
    protected void myLoaddata() {
        JSONObject data = new JSONObject();
        try {
            // getText() returns an Editable, so the search text is put as that object rather than
            // as a String.
            data.put("findbox",editFindbox.getText());
            data.put("page",page);
            data.put("pagesize",pagesize);
            data.put("fieldlist","a.id,a.noteno,a.notedate,a.operant,a.totalamt,a.totalcurr,b.housename,a.statetag");
            data.put("orderlist","notedate desc ");

            data.put("ntid","0");
            data.put("mindate",sMindate);
            data.put("maxdate",sMaxdate);
            data.put("remark",sRemark);
            data.put("noteno",sNoteno);
            data.put("handno",sHandno);
            data.put("wareno",sWareno);
            // Only values below 2 are sent; with the default of 2 the server gets no statetag key.
            if (iStatetag < 2) {
                data.put("statetag", iStatetag);
            }
            if (lHouseid > 0) {
                data.put("houseid", lHouseid);
            }
        }
        catch (JSONException e) {
            ToastUtil.makeText(instance, "系统错误，请重试!",Toast.LENGTH_SHORT).show();
            return;
        }

        // The signature is built from the account, user, access key and screen title.
        String sign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), progtitle);
        // The envelope is built by string concatenation: sign is inserted without quotes, and data
        // goes in through JSONObject.toString().
        String params = "{" + "\"sign\":" + sign + ",\"data\":" + data + "}";
        String posturl = userInfo.getApiurl() + "firsthouseh/list.do";
        // A Handler made with no Looper argument binds to the creating thread's looper, here the
        // main thread, so handleMessage can update views.
        android.os.Handler handler = new android.os.Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only messages whose what is 291 are handled; any other message is ignored and
                // leaves the progress dialog shown.
                if (msg.what == 291) {
                    String errMsg = msg.obj.toString();
                    try {
                        JSONObject jsonob = new JSONObject(errMsg);
                        int iReccode = jsonob.getInt("code");
                        // Code 0 shows the server's message and rolls page back one step, so the
                        // next onLoad asks again for the page that failed.
                        if (iReccode == 0) {
                            ToastUtil.makeText(FirsthouseActivity.this, jsonob.getString("msg"), Toast.LENGTH_SHORT).show();
                            if (page > 1) {
                                page--;
                            }
                            CustomProgressDialog.dismissprogress();
                        } else if (iReccode < 0) {
                            setMsg(jsonob.getString("msg"));
                            myRelogin(FirsthouseActivity.this);
                        } else {
                            myLoadView(jsonob.getString("data"));
                            CustomProgressDialog.dismissprogress();
                        }
                    } catch (JSONException e) {
                        if (page > 1) {
                            page--;
                        }
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(FirsthouseActivity.this, "网络连接异常，请检查！",Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };

        CustomProgressDialog.showprogress(FirsthouseActivity.this, "", false);
        new Thread(new AccessNetwork("POST", posturl, params, handler)).start();
    }

    private void myLoadView(String sResult) {
        try {
            JSONObject jsonob = new JSONObject(sResult);

            // totalrecord comes from the server's total, and onLoad compares the number of rows
            // shown against it.
            totalrecord = jsonob.getInt("total");

            // totalamt and totalcurr arrive as strings and are parsed with Float.parseFloat; a
            // non-numeric value throws and falls into the catch below.
            Float ftotalamt = Float.parseFloat(jsonob.getString("totalamt"));
            textSumamt.setText("总数量:"+ToolUtil.formatNumstr(ftotalamt.toString()));
            Float ftotalcurr = Float.parseFloat(jsonob.getString("totalcurr"));
            textSumcurr.setText("总金额:"+ToolUtil.formatNumber(ftotalcurr,2));

            JSONArray array = new JSONArray(jsonob.getString("list"));
            int length = array.length();
            for (int i = 0; i < length; i++) {
                JSONObject jsonob1 = array.getJSONObject(i);
                String key = jsonob1.getString("noteno");
                // Rows whose note number is already in keys are skipped. This removes duplicates
                // when paging overlaps or when myAdd has already inserted the row.
                int k = keys.indexOf(key);
                if (k < 0) {
                    Firsthouseh firsthouseh = new Firsthouseh();
                    firsthouseh.setNoteno(key);
                    // Keeps the first 16 characters of notedate; a shorter string throws and lands
                    // in the catch.
                    firsthouseh.setNotedate(jsonob1.getString("notedate").substring(0,16));
                    firsthouseh.setHousename(jsonob1.getString("housename"));
                    firsthouseh.setStatetag(jsonob1.getInt("statetag"));
                    firsthouseh.setTotalamt(Float.parseFloat(jsonob1.getString("totalamt")));
                    firsthouseh.setTotalcurr(Double.parseDouble(jsonob1.getString("totalcurr")));
                    firsthouseh.setOperant(jsonob1.getString("operant"));
                    datasetList.add(firsthouseh);
                    showrecord += 1;
                    keys.add(key);
                }
            }
            myAdapter.notifyDataSetChanged();

            // showrecord is reset from keys.size() after the loop, so it also counts rows added by
            // myAdd and replaces the per-row increments.
            showrecord = keys.size();
            textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");
        }
        catch (Exception e) {
            // Rows parsed before the failure stay in the list, so the adapter is still refreshed
            // before the error toast.
            myAdapter.notifyDataSetChanged();
            ToastUtil.makeText(this, "数据异常:"+e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onLoad() {
        // When every record is already shown, the pull indicator is cleared and no request is
        // sent.
        if (showrecord>=totalrecord){
            listView.loadComplete();
            return;
        }
        // The next page is requested after a one-second delay. page is incremented before the
        // request, and loadComplete runs as soon as the request starts, not when the reply
        // arrives.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                page +=1;
                myLoaddata();
                listView.loadComplete();
            }
        }, 1000);
    }

    public class MyAdapter extends BaseAdapter {
        /**
         * Unlike myAdd and myDelete, these helpers change only datasetList and leave keys,
         * showrecord, totalrecord and the footer as they are.
         */
        public int addItem(final Firsthouseh item) {
            datasetList.add(0, item);
            notifyDataSetChanged();
            return getCount();
        }

        public int deleteItem(int index) {
            datasetList.remove(index);
            notifyDataSetChanged();
            return getCount();
        }

        public int updateItem(int index, Firsthouseh item) {
            datasetList.set(index,item);
            notifyDataSetChanged();
            return getCount();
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
            // The row position doubles as the item id, so ids do not stay with an item when rows
            // are inserted or removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {

            // Recycled rows keep their ViewHolder in the view tag, so findViewById runs only when
            // a row is first inflated.
            if (null == convertView) {
                convertView = getLayoutInflater().inflate(R.layout.item_firsthouse, null);
                mHolder = new ViewHolder();
                mHolder.textNoteno = (TextView) convertView.findViewById(R.id.text_noteno);
                mHolder.textNotedate = (TextView) convertView.findViewById(R.id.text_notedate);
                mHolder.textHousename = (TextView) convertView.findViewById(R.id.text_housename);
                mHolder.textOperant = (TextView) convertView.findViewById(R.id.text_operant);
                mHolder.textTotalamt = (TextView) convertView.findViewById(R.id.text_totalamt);
                mHolder.textTotalcurr = (TextView) convertView.findViewById(R.id.text_totalcurr);

                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }
            Firsthouseh firsthouseh = datasetList.get(position);
            mHolder.textNoteno.setText(firsthouseh.getNoteno());
            mHolder.textNotedate.setText(firsthouseh.getNotedate());
            mHolder.textOperant.setText(firsthouseh.getOperant());
            mHolder.textHousename.setText(firsthouseh.getHousename());
            mHolder.textTotalamt.setText("数量:"+ToolUtil.formatNumstr(firsthouseh.getTotalamt().toString()));
            mHolder.textTotalcurr.setText("金额:"+ToolUtil.formatDecimal(firsthouseh.getTotalcurr(),2));
            // A statetag of 1 colours the note number with colorAccent; every other value uses
            // colorAccent2.
            if (firsthouseh.getStatetag() == 1){
                mHolder.textNoteno.setTextColor(getResources().getColor(R.color.colorAccent));
            } else {
                mHolder.textNoteno.setTextColor(getResources().getColor(R.color.colorAccent2));
            }
            return convertView;
        }

        /**
         * A single holder field shared by all getView calls; it is reassigned on each call before
         * use.
         */
        private ViewHolder mHolder;

        class ViewHolder {
            TextView textNoteno;
            TextView textNotedate;
            TextView textHousename;
            TextView textOperant;
            TextView textTotalamt;
            TextView textTotalcurr;
        }
    }

    /**
     * Rebinds one visible row in place by passing its existing child view back into getView. The
     * child index is pos minus the first visible position, for example 5 with pos 12 and first 7.
     */
    public  void updateSingleRow(ListView listView, int pos) {
        int first = listView.getFirstVisiblePosition();
        int last = listView.getLastVisiblePosition();
        // Rows outside the visible range have no child view, so nothing is redrawn; they are bound
        // normally when scrolled into view.
        if ((pos < first) || (pos > last)) {
            //如果当前要绘制的item不在显示范围内，则不进行执行操作
        } else {
            View view = listView.getChildAt(pos - first);
            myAdapter.getView(pos, view, listView);
        }
    }

}
