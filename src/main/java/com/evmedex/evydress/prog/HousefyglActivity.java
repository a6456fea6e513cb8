/*
 * Shows a paged, searchable list of cost notes fetched from the server's housecost/list.do
 * endpoint, with the server-reported amount total above the list and a record-count footer below
 * it. onCreate sets the date range to today and calls myFind, which resets paging and calls
 * myLoaddata. myLoaddata posts a JSON request on a background thread, and its Handler passes the
 * reply to myLoadView, which appends rows whose note numbers are not yet in keys. onLoad requests
 * the next page while fewer rows are shown than the server total. myAdd and myDelete keep
 * datasetList, keys, showrecord and totalrecord in step, and the public fields hold the filter
 * values that myLoaddata sends.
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
import com.evmedex.evydress.model.Housecost;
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

public class HousefyglActivity extends BaseProgActivity implements PullListView.LoadListener  {
    /**
     * Set to the running activity in onCreate; myLoaddata uses it as the context for its
     * JSON-error toast.
     */
    public static HousefyglActivity instance = null;
    public TopRightMenu mTopRightMenu;
    public TextView textSumcurr;
    public MyAdapter myAdapter = new MyAdapter();
    public ArrayList<Housecost> datasetList = new ArrayList<>();
    /**
     * Parsed from the reply's "totalcurr" string and written to textSumcurr with two decimals.
     */
    public Double totalcurr;
    /**
     * onCreate sets both dates to today's date string, and myLoaddata sends them unchanged as
     * mindate and maxdate.
     */
    public String sMindate = "";
    public String sMaxdate;
    public String sRemark = "";
    public String sNoteno = "";
    public String sHandno = "";
    public String sHousename = "";
    public String sCgname = "";
    public String sPayname = "";
    public String sSeasonname = "";
    public Integer iOrderid = 0;
    /**
     * Sent as "statetag" only when below 2, so the default 2 leaves the state filter out of the
     * request.
     */
    public Integer iStatetag = 2;
    /**
     * Only 0 or 1 reach the request as "fs"; 2 omits the key entirely.
     */
    public Integer iFs = 2; //全部
    /**
     * These three ids are sent only when positive, so 0 means no filter on house, cost category or
     * payment.
     */
    public Long lHouseid = 0L;
    public Long lCgid = 0L;
    public Long lPayid = 0L;
    /**
     * Signed amount of the row last tapped: a row with fs 0 and curr 50 gives -50, fs 1 gives 50;
     * the add menu resets it to 0.0.
     */
    public Double curr0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comm_note);
        instance =this;

        myInit(true);

        buttonRight.setBackgroundResource(R.drawable.go_more_32dp);
        findViewById(R.id.text_sumamt).setVisibility(View.INVISIBLE);

        textSumcurr = findViewById(R.id.text_sumcurr);
        textSumcurr.setGravity(Gravity.RIGHT);
        editFindbox.setHint("请输入单据号、店铺名称及费用名称查询");

        listView  =  findViewById(R.id.listView);
        // Registers this activity as the list's LoadListener, so onLoad runs when the user pulls
        // for more rows.
        listView.setInteface(this);
        listView.setDivider(new ColorDrawable(getResources().getColor( R.color.account_line2)));// 设置分割线颜色
        listView.setDividerHeight(2); // 设置分割线高度
        listView.setAdapter(myAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Drops taps that isFastClick reports as too close together, so one tap opens a
                // single detail screen.
                if(BaseActivity.isFastClick()) return;

                viewIndex = position;

                if(datasetList.get(viewIndex).getFs()==0){
                    curr0 = -datasetList.get(viewIndex).getCurr();
                }else{
                    curr0 = datasetList.get(viewIndex).getCurr();
                }
                // The note number is read from the row's text view, which getView filled from the
                // same record's getNoteno.
                TextView textNoteno = view.findViewById(R.id.text_noteno);

                Intent intent = new Intent();
                intent.setClass(HousefyglActivity.this, Housefygl_noteActivity.class);
                intent.putExtra("noteno", textNoteno.getText().toString());
                startActivity(intent);
            }
        });

        // With both dates set to today, the first load returns only today's notes until the filter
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
    protected void myRightButtonClick(){
        // A new menu is built on every press; its width is 40% of the display, e.g. 432 px on a
        // 1080 px screen.
        mTopRightMenu = new TopRightMenu(this);
        List<MenuItem> menuItems = new ArrayList<>();
        menuItems.add(new MenuItem(R.drawable.menu_add_24dp, "增加"));
        menuItems.add(new MenuItem(R.drawable.menu_filter_24dp, "过滤"));

        mTopRightMenu.setWidth((int)(getWindowManager().getDefaultDisplay().getWidth() * 0.4))
                .showIcon(true)
                .dimBackground(true)
                .needAnimationStyle(true)
                .setAnimationStyle(R.style.TRM_ANIM_STYLE)
                .addMenuList(menuItems)
                .setOnMenuItemClickListener(new TopRightMenu.OnMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position) {
                        switch (position) {
                            case 0: //新增
                                curr0 = 0.0;
                                Intent intent = new Intent();
                                intent.setClass(HousefyglActivity.this, Housefygl_noteActivity.class);
                                // An empty noteno opens the detail screen for a new note rather
                                // than an existing one.
                                intent.putExtra("noteno", "");
                                startActivity(intent);
                                break;
                            case 1: //过滤
                                intent = new Intent();
                                intent.setClass(HousefyglActivity.this, Housefygl_filterActivity.class);
                                startActivity(intent);
                                break;
                            default:
                                break;
                        }
                    }
                })
                .showAsDropDown(buttonRight);
    }

    /**
     * Inserts at the top and records the note number in keys, so a later page that contains it is
     * skipped by myLoadView.
     */
    public void myAdd(Housecost pDataset) {
        datasetList.add(0, pDataset);
        myAdapter.notifyDataSetChanged();
        keys.add(pDataset.getNoteno());

        // Footer example: 20 shown of 45 becomes 21 shown of 46.
        showrecord = keys.size();
        totalrecord++;
        textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");
    }

    /**
     * pIndex picks the list row, while noteno locates the key; a noteno not in keys leaves keys
     * unchanged but still lowers totalrecord.
     */
    public void myDelete(int pIndex,String noteno) {
        datasetList.remove(pIndex);
        myAdapter.notifyDataSetChanged();
        int i = keys.indexOf(noteno);
        if(i>=0){
            keys.remove(i);
        }

        showrecord = keys.size();
        totalrecord--;
        textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");
    }

    @Override
    protected void myFind() {
        page = 1;
        // With totalrecord at -1, onLoad's check 0 >= -1 holds, so no further page is requested
        // until a reply sets the real total.
        totalrecord = -1;
        showrecord = 0;

        datasetList.clear();
        myAdapter.notifyDataSetChanged();
        // keys must be cleared with the rows, or myLoadView would skip every note seen in the
        // previous search.
        keys.clear();

        myLoaddata();
    }

    @Override
    protected void myLoaddata() {
        JSONObject data = new JSONObject();
        try {
            data.put("findbox", editFindbox.getText());
            data.put("page", page);
            data.put("pagesize",  pagesize);
            // Column list with table-alias prefixes; orderlist asks for newest notes first.
            data.put("fieldlist", "a.id,a.noteno,a.notedate,a.fs,a.curr,a.remark,a.cgid,a.houseid,a.handno,a.operant,a.checkman," +
                    "b.cgname,c.housename,a.statetag,a.payid,d.payname");
            data.put("orderlist", "notedate desc ");

            data.put("ntid", "0");
            data.put("mindate", sMindate);
            data.put("maxdate", sMaxdate);
            data.put("remark", sRemark);
            data.put("noteno",sNoteno);
            data.put("handno",sHandno);
            // Optional filters are added only when set, so the server applies no condition for
            // keys it does not receive.
            if (iStatetag<2) {
                data.put("statetag", iStatetag);
            }
            if (iFs<2) {
                data.put("fs", iFs);
            }
            if (lHouseid>0) {
                data.put("houseid", lHouseid);
            }
            if (lCgid>0) {
                data.put("cgid", lCgid);
            }
            if (lPayid>0) {
                data.put("payid", lPayid);
            }
        }catch (JSONException e) {
            ToastUtil.makeText(instance, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }

        // The signature is built from the account id, user id, access key and progtitle, and is
        // sent beside the data object.
        String sign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), progtitle);

        String message="{\"sign\":"+ sign +",\"data\":" +data  + "}";
        String url = userInfo.getApiurl() + "housecost/list.do";
        // Created on the UI thread, so handleMessage runs there; only messages with what 291 are
        // handled, all others are ignored.
        Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg){
                switch(msg.what){
                    case 291:
                        String sresult = msg.obj.toString();
                        JSONObject obj = null;
                        try{
                            obj = new JSONObject(sresult);
                            int code = obj.getInt("code");
                            // A code of 0 means the server refused the request: the page counter
                            // is stepped back so the next pull asks for the same page again.
                            if (code == 0 ){
                                ToastUtil.makeText(HousefyglActivity.this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
                                if (page > 1) {
                                    page--;
                                }
                                CustomProgressDialog.dismissprogress();
                            }
                            else if (code < 0){
                                setMsg(obj.getString("msg"));
                                myRelogin(HousefyglActivity.this);
                            }
                            else {
                                myLoadView(obj.getString("data"));
                                CustomProgressDialog.dismissprogress();
                            }
                        }catch(JSONException e){
                            // A reply that is not valid JSON also rolls page back, so the page is
                            // retried on the next pull.
                            if (page > 1) {
                                page--;
                            }
                            CustomProgressDialog.dismissprogress();
                            ToastUtil.makeText(HousefyglActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                        break;
                }
            }
        };

        // The progress dialog is shown before the request starts and is dismissed in the Handler
        // branches above.
        CustomProgressDialog.showprogress(this, "", false);
        new Thread((new AccessNetwork("POST", url, message, handler))).start();
    }

    private void myLoadView(String pData){
        try {
            JSONObject obj = new JSONObject(pData);
            // totalrecord drives both the footer text and onLoad's stop condition.
            totalrecord = obj.getInt("total");
            totalcurr = Double.parseDouble(obj.getString("totalcurr"));

            //刷新合计数
            textSumcurr.setText(ToolUtil.formatNumber(totalcurr, 2));

            JSONArray array = new JSONArray(obj.getString("list"));
            int iSize = array.length();
            for (int i = 0; i < iSize; i++) {
                JSONObject obj1 = array.getJSONObject(i);
                String sNoteno = obj1.getString("noteno");

                // Skips notes already listed, for example one added by myAdd that reappears on a
                // later page.
                if (keys.indexOf(sNoteno) >= 0) {
                    continue; //已存在
                }

                Housecost housecost = new Housecost();
                housecost.setNoteno(sNoteno);
                // Keeps the first 16 characters, e.g. "2020-01-02 10:30:45" becomes "2020-01-02
                // 10:30"; a shorter string throws and is reported by the catch below.
                housecost.setNotedate(obj1.getString("notedate").substring(0, 16));
                housecost.setHousename(obj1.getString("housename"));
                housecost.setCgname(obj1.getString("cgname"));
                housecost.setFsname(obj1.getString("fsname"));
                housecost.setPayname(obj1.getString("payname"));
                housecost.setFs(obj1.getInt("fs"));
                housecost.setStatetag(obj1.getInt("statetag"));
                // Amounts arrive as strings and are parsed to Double; fs and statetag are read as
                // ints for the row colour and the tap sign.
                housecost.setCurr(Double.parseDouble(obj1.getString("curr")));
                housecost.setOperant(obj1.getString("operant"));
                datasetList.add(housecost);

                showrecord++;
                keys.add(sNoteno);
            }

            myAdapter.notifyDataSetChanged();

            // Recomputed from keys, so showrecord matches the number of distinct note numbers
            // rather than the loop's increments.
            showrecord = keys.size();
            textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");
        } catch (Exception ex) {
            myAdapter.notifyDataSetChanged();
            ToastUtil.makeText(this, "数据异常:" + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onLoad() {
        // Once every server record is shown, the pull indicator is closed without a request.
        if(showrecord>=totalrecord) {
            listView.loadComplete();
            return;
        }

        // 加载更多数据
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // After a one-second delay, the page counter is raised and the next page
                // requested; loadComplete runs right after the request starts, not after the
                // reply.
                page = page + 1;

                myLoaddata();

                listView.loadComplete(); //通知load更新完毕
            }
        }, 1000);
    }

    /**
     * Adapter over the outer datasetList; addItem, deleteItem and updateItem change only the rows,
     * not keys or the record counters that myAdd and myDelete maintain.
     */
    public class MyAdapter extends BaseAdapter {
        private ViewHolder mHolder;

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
            // The id is the position, so it changes when rows are inserted at the top.
            return i;
        }

        public int addItem(Housecost pDataset) {
            datasetList.add(0, pDataset);
            notifyDataSetChanged();

            return getCount();
        }

        public int deleteItem(int pIndex) {
            datasetList.remove(pIndex);
            notifyDataSetChanged();

            return getCount();
        }

        public int updateItem(int pIndex, Housecost pDataset) {
            datasetList.set(pIndex, pDataset);
            notifyDataSetChanged();

            return getCount();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewgroup) {
            if (convertView == null) {
                // Rows are inflated once and their text views cached in a ViewHolder stored as the
                // view's tag, so recycled rows skip the lookups.
                convertView = getLayoutInflater().inflate(R.layout.item_housefygl, null);
                mHolder = new ViewHolder();

                mHolder.textNoteno = convertView.findViewById(R.id.text_noteno);
                mHolder.textNotedate = convertView.findViewById(R.id.text_notedate);
                mHolder.textHousename = convertView.findViewById(R.id.text_housename);
                mHolder.textOperant = convertView.findViewById(R.id.text_operant);
                mHolder.textRemark = convertView.findViewById(R.id.text_remark);
                mHolder.textCurr = convertView.findViewById(R.id.text_curr);

                convertView.setTag(mHolder);
            } else {
                mHolder =(ViewHolder) convertView.getTag();
            }

            Housecost d = datasetList.get(position);
            mHolder.textNoteno.setText(d.getNoteno());
            mHolder.textNotedate.setText(d.getNotedate());
            mHolder.textOperant.setText(d.getOperant());

            mHolder.textHousename.setText(d.getHousename());
            // This line shows the category, type and payment names joined by dots, not the note's
            // remark.
            mHolder.textRemark.setText(d.getCgname()+ "." + d.getFsname() + "." + d.getPayname());

            mHolder.textCurr.setText(ToolUtil.formatDecimal(d.getCurr(),2));

            // Note numbers in state 1 use colorAccent; every other state uses colorAccent2.
            if (d.getStatetag() == 1) {
                mHolder.textNoteno.setTextColor(getResources().getColor(R.color.colorAccent));
            } else {
                mHolder.textNoteno.setTextColor(getResources().getColor(R.color.colorAccent2));
            }

            return convertView;
        }

        class ViewHolder {
            TextView textNoteno;
            TextView textNotedate;
            TextView textHousename;
            TextView textCurr;
            TextView textOperant;
            TextView textRemark;
        }
    }

    /**
     * Rebinds one row in place instead of refreshing the whole list.
     */
    public void updateSingleRow(ListView listView, int cuPos) {
        int firstVisiblePos = listView.getFirstVisiblePosition();
        int lastVisiblePos = listView.getLastVisiblePosition();
        // 只有当要更新的view在可见区域的时候才更新，不可见时跳过不更新
        if (cuPos >= firstVisiblePos && cuPos <= lastVisiblePos) {
            // Child views are indexed from the first visible row: with first visible 10 and cuPos
            // 12, child 2 is reused.
            View view = listView.getChildAt(cuPos - firstVisiblePos);
            myAdapter.getView(cuPos, view, listView);
        }
    }

}
