/*
 * Lists stock-check notes, called Tempcheckh, in a paged list that loads more rows on pull, and
 * lets the user open, add or filter them. onCreate sets today as both date bounds and calls
 * myFind, which resets the paging state and calls myLoaddata. myLoaddata builds a signed JSON
 * request from the filter fields and posts it on a new thread through AccessNetwork. The reply
 * comes back to a Handler, which passes the data to myLoadView. myLoadView appends rows whose note
 * number is not yet in keys, so the keys list and datasetList stay in step. myAdd and myDelete
 * change the same list and counters for single rows, and can be reached through the static
 * instance field.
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
import com.evmedex.evydress.model.Tempcheckh;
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

public class TemppdglActivity extends BaseProgActivity implements PullListView.LoadListener {
    /**
     * Set in onCreate to the latest created screen, so code holding it can call myAdd or myDelete
     * on the live list.
     */
    public static TemppdglActivity instance;
    public TopRightMenu mTopRightMenu;
    /**
     * The adapter reads datasetList directly, so every change to the list must be followed by
     * notifyDataSetChanged.
     */
    public MyAdapter myAdapter = new MyAdapter();
    public ArrayList<Tempcheckh> datasetList = new ArrayList<Tempcheckh>();

    /**
     * Filter values copied into each request by myLoaddata; they take effect on the next myFind.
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
     * Only values below 2 are sent to the server, so 2 leaves the state filter out of the request.
     */
    public Integer iStatetag = 2;    //状态标志[2:全部]
    /**
     * Sent as houseid only when it is above zero, so 0 means no warehouse filter.
     */
    public Long lHouseid = 0L;

    private TextView textSumamt;        //底统计
    private TextView textSumcurr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comm_note);
        instance = this;
        myInit(true);
        buttonRight.setBackgroundResource(R.drawable.go_more_32dp);

        textSumamt = findViewById(R.id.text_sumamt);
        textSumcurr = findViewById(R.id.text_sumcurr);
        editFindbox.setHint("请输入单据号、店铺名称及简称查询");

        listView = (PullListView) findViewById(R.id.listView);
        listView.setInteface(this);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.account_line2)));
        listView.setDividerHeight(2);
        listView.setAdapter(myAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Returns early on a fast repeated click, so a double tap opens the detail screen
                // only once.
                if (BaseActivity.isFastClick()) return;
                viewIndex = position;
                // The note number is read from the row's text view, not from datasetList.
                TextView textNoteno = view.findViewById(R.id.text_noteno);
                Intent it = new Intent();
                it.setClass(TemppdglActivity.this, Temppdgl_noteActivity.class);
                it.putExtra("noteno", textNoteno.getText().toString());
                startActivity(it);

            }
        });

        // Both bounds are today's date, so the first query shows only today's notes.
        sMindate = DateUtil.dateToStr(new Date());
        sMaxdate = sMindate;
        myFind();
    }

    @Override
    protected void myReturn() {
        finish();
    }

    @Override
    protected void myRightButtonClick() {        //右上按钮点击,弹出菜单

        // A new menu is built on each click; the width is 40% of the display width, so a 1080 px
        // screen gives 432 px.
        mTopRightMenu = new TopRightMenu(TemppdglActivity.this);

        // 添加菜单项
        List<MenuItem> menuItems = new ArrayList<>();
        menuItems.add(new MenuItem(R.drawable.menu_add_24dp, "增加"));
        menuItems.add(new MenuItem(R.drawable.menu_filter_24dp, "过滤"));

        mTopRightMenu
                //设置宽高 单位：px
                .setWidth((int) ((getWindowManager().getDefaultDisplay().getWidth() * 0.4)))
                .showIcon(true)            //显示图标
                .dimBackground(true)
                .needAnimationStyle(true)        //显示动画
                .setAnimationStyle(R.style.TRM_ANIM_STYLE)        //设置动画
                .addMenuList(menuItems)
                .setOnMenuItemClickListener(new TopRightMenu.OnMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position) {
                        // Position 0 opens the note screen with an empty note number, which is how
                        // a new note is started. Position 1 opens the filter screen.
                        switch (position) {
                            case 0:
                                Intent aaa = new Intent();
                                aaa.setClass(TemppdglActivity.this, Temppdgl_noteActivity.class);
                                aaa.putExtra("noteno", "");
                                startActivity(aaa);
                                break;
                            case 1:
                                aaa = new Intent();
                                aaa.setClass(TemppdglActivity.this, Temppdgl_filterActivity.class);
                                startActivity(aaa);
                                break;
                        }
                    }
                })
                .showAsDropDown(buttonRight);            // 弹出到指定控件位置
    }

    /**
     * Puts the new note at the top and records its key, so a later page that returns the same note
     * number is skipped by myLoadView. Both the shown and total counts rise by one.
     */
    public void myAdd(Tempcheckh aItem) {//插入一条新的记录
        datasetList.add(0, aItem);
        myAdapter.notifyDataSetChanged();
        keys.add(aItem.getNoteno());
        showrecord = keys.size();
        totalrecord = totalrecord + 1;
        textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");
    }

    public void myDelete(int viewIndex, String key) {
        // viewIndex picks the adapter row and key picks the keys entry; the two are removed
        // separately, and a key that is not found leaves keys unchanged.
        datasetList.remove(viewIndex);
        myAdapter.notifyDataSetChanged();
        int index = keys.indexOf(key);        //从列表中删除
        if (index >= 0) {
            keys.remove(index);
        }
        showrecord = keys.size();
        // Integer division sets the page back to the last full page, so with 25 rows shown and
        // pagesize 10 page becomes 2. The next onLoad asks for page 3.
        page = showrecord / pagesize;
        totalrecord = totalrecord - 1;
        textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");
    }

    @Override
    protected void myFind() {        //执行查询
        this.page = 1;
        // A total of -1 marks it as not yet known. Until a reply sets it, onLoad sees 0 >= -1 and
        // reports loading complete.
        totalrecord = -1;
        showrecord = 0;
        datasetList.clear();
        myAdapter.notifyDataSetChanged();
        keys.clear();
        myLoaddata();
    }

    @Override
    protected void myLoaddata() {//在查询或下拉加载时，加载数据
        JSONObject mObjectdata = new JSONObject();
        try {
            // The current search box text is sent with the fixed column list and the newest-first
            // order.
            mObjectdata.put("findbox", editFindbox.getText());
            mObjectdata.put("page", this.page);
            mObjectdata.put("pagesize", this.pagesize);
            mObjectdata.put("fieldlist", "a.id,a.noteno,a.notedate,a.operant,a.totalamt,a.totalcurr,b.housename,a.statetag");
            mObjectdata.put("orderlist", "notedate desc ");
            mObjectdata.put("ntid", "0");
            mObjectdata.put("mindate", sMindate);
            mObjectdata.put("maxdate", sMaxdate);
            mObjectdata.put("remark", sRemark);
            mObjectdata.put("noteno", sNoteno);
            mObjectdata.put("handno", sHandno);
            mObjectdata.put("wareno", sWareno);
            // Only states 0 and 1 are sent; 2 means all states.
            if (iStatetag < 2) {          //根据状态信息过滤参数
                mObjectdata.put("statetag", iStatetag);
            }
            if (lHouseid > 0) {         //根据仓库id过滤数据
                mObjectdata.put("houseid", lHouseid);
            }
        } catch (JSONException e) {
            ToastUtil.makeText(instance, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        String sign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), progtitle);
        // The JSON is joined by hand, and sign is inserted without quotes, so its text becomes a
        // raw JSON value.
        String mData = "{\"sign\":" + sign + ",\"data\":" + mObjectdata + "}";
        String mUrl = userInfo.getApiurl() + "tempcheckh/list.do";

        //定义一个UI更新的handler
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only messages with what equal to 291 are handled; any other message is ignored.
                if (msg.what == 291) {        //访问成功
                    String obj = msg.obj.toString();
                    try {
                        final JSONObject jsonObject = new JSONObject(obj);
                        int mCode = jsonObject.getInt("code");
                        // On a code 0 reply, the page number is stepped back, so the next onLoad
                        // asks for the same page again.
                        if (mCode == 0) {    //请求失败
                            ToastUtil.makeText(TemppdglActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            if (page > 1) {
                                page--;
                            }
                            CustomProgressDialog.dismissprogress();
                        } else if (mCode < 0) {    //登录超时
                            setMsg(jsonObject.getString("msg"));
                            myRelogin(TemppdglActivity.this);
                        } else {                    //加载数据并显示
                            myLoadView(jsonObject.getString("data"));
                            CustomProgressDialog.dismissprogress();
                        }
                    } catch (JSONException e1) {
                        // A reply that is not valid JSON is treated like a failed request: the
                        // page number is stepped back and the dialog is closed.
                        if (page > 1) {
                            page--;
                        }
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(TemppdglActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e1.printStackTrace();
                    }
                }
            }
        };
        //访问网络，在子线程中执行，加载数据
        CustomProgressDialog.showprogress(this, "", false);
        new Thread(new AccessNetwork("POST", mUrl, mData, handler)).start();
    }

    private void myLoadView(String aData) {            //更新列表画面
        try {
            final JSONObject jsonObject = new JSONObject(aData);
            // The server total feeds the footer and is the limit onLoad compares against.
            totalrecord = jsonObject.getInt("total");    //共有数据行数
            // totalamt arrives as a string and is parsed to Float before it is formatted for the
            // sum label.
            Float sumamt = Float.parseFloat(jsonObject.getString("totalamt"));   //数量小计
            textSumamt.setText("总数量:" + ToolUtil.formatNumstr(sumamt.toString()));

            final JSONArray jsonArray = new JSONArray(jsonObject.getString("list"));//表中数据
            int j = jsonArray.length();
            Tempcheckh Item;
            for (int i = 0; i < j; i++) {
                JSONObject record = jsonArray.getJSONObject(i);
                String noteno = record.getString("noteno");
                // The indexOf check on keys drops duplicates, such as a note that myAdd already
                // inserted and that shows up again in a later page.
                if (keys.indexOf(noteno) < 0) {     //判断此记录是否已存在(避免重复下载数据)
                    Item = new Tempcheckh();
                    Item.setNoteno(noteno);
                    // Keeps the first 16 characters, so a value like 2000-01-01 12:30:45 shows as
                    // 2000-01-01 12:30. A shorter string throws, and the catch below then keeps
                    // only the rows added before it.
                    Item.setNotedate(record.getString("notedate").substring(0, 16));
                    Item.setHousename(record.getString("housename"));

                    Item.setStatetag(record.getInt("statetag"));
                    Item.setTotalamt(Float.parseFloat(record.getString("totalamt")));
                    Item.setOperant(record.getString("operant"));

                    datasetList.add(Item);
                    showrecord = showrecord + 1;
                    keys.add(noteno);
                }
            }
            myAdapter.notifyDataSetChanged();
            // showrecord is reset from keys.size(), so it matches the number of rows actually
            // added, whatever the loop counted.
            showrecord = keys.size();
            textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");
        } catch (Exception ex) {
            // On any parse error, the list keeps the rows added so far, the footer shows the
            // count, and a toast shows the exception message.
            myAdapter.notifyDataSetChanged();
            showrecord = keys.size();
            textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");
            ToastUtil.makeText(this, "数据异常:" + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onLoad() {        //静默加载(下拉滚动后)
        // Stops loading once the shown rows reach the server total, so no request is made past the
        // last page.
        if (showrecord >= totalrecord) {        //全部加载完毕
            listView.loadComplete();
        } else {
            Handler handler = new Handler();
            // Waits 1 s, then asks for the next page. The pull view is released as soon as the
            // request starts, not when the reply arrives.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    page++;
                    myLoaddata();
                    listView.loadComplete();
                }
            }, 1000);
        }
    }

    /**
     * Redraws one row in place, and only if it is on screen. getChildAt takes the offset from the
     * first visible row, so with the first visible row at 5, position 7 uses child 2.
     */
    public void updateSingleRow(ListView listView, int position) {
        int firstVisiblePostion = listView.getFirstVisiblePosition();
        int lastVisiblePostion = listView.getLastVisiblePosition();
        if (position >= firstVisiblePostion && position <= lastVisiblePostion) {
            View convertView = listView.getChildAt(position - firstVisiblePostion);
            myAdapter.getView(position, convertView, listView);
        }
    }

    /**
     * Shares datasetList with the activity. addItem, deleteItem and updateItem change only the
     * list, not keys or the record counters, unlike myAdd and myDelete.
     */
    public class MyAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return datasetList.size();
        }

        @Override
        public Object getItem(int position) {
            return datasetList.get(position);
        }

        public int addItem(Tempcheckh newItem) { //插入一行数据
            datasetList.add(0, newItem);
            notifyDataSetChanged();
            return getCount();
        }

        public int deleteItem(int index) { //删除一行数据
            datasetList.remove(index);
            notifyDataSetChanged();
            return getCount();
        }

        public int updateItem(int index, Tempcheckh newItem) { //修改一行数据
            datasetList.set(index, newItem);
            notifyDataSetChanged();
            return getCount();
        }

        @Override
        public long getItemId(int i) {
            // The row position is used as the id, so ids change when rows are inserted or removed.
            return i;
        }

        class ViewHolder {
            TextView textNoteno;
            TextView textNotedate;
            TextView textHousename;
            TextView textOperant;
            TextView textTotalamt;
            TextView textTotalcurr;
        }

        /**
         * These fields are reused by every getView call and hold only the row currently being
         * bound.
         */
        private Tempcheckh Item;
        private ViewHolder mHolder;

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {

            // A new row view is inflated only when there is none to reuse; a reused view brings
            // back its holder from the tag, so findViewById runs once per view.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.item_temppdgl, null);
                mHolder = new ViewHolder();
                mHolder.textNoteno = view.findViewById(R.id.text_noteno);
                mHolder.textNotedate = view.findViewById(R.id.text_notedate);
                mHolder.textHousename = view.findViewById(R.id.text_housename);
                mHolder.textOperant = view.findViewById(R.id.text_operant);
                mHolder.textTotalamt = view.findViewById(R.id.text_totalamt);
                view.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) view.getTag();
            }
            Item = datasetList.get(position);

            mHolder.textNoteno.setText(Item.getNoteno());
            mHolder.textNotedate.setText(Item.getNotedate());
            mHolder.textOperant.setText(Item.getOperant());
            mHolder.textHousename.setText(Item.getHousename());
            mHolder.textTotalamt.setText("数量:"+ToolUtil.formatNumstr(Item.getTotalamt().toString()));
            // State 1 colors the note number with colorAccent, and every other state uses
            // colorAccent2. The color is set on every bind, so a reused view never keeps the color
            // of its previous row.
            if (Item.getStatetag() == 1) {
                mHolder.textNoteno.setTextColor(getResources().getColor(R.color.colorAccent));
            } else {
                mHolder.textNoteno.setTextColor(getResources().getColor(R.color.colorAccent2));
            }
            return view;
        }
    }
}
