/*
 * Shows a paged, pull-to-load list of notes from the server endpoint "wareinh/list.do" (ntid 1),
 * filtered by a date range and the public filter fields, with whole-query quantity and amount
 * totals. onCreate sets both dates to today and calls myFind, which resets paging and the key
 * list, then myLoaddata. myLoaddata posts a signed JSON request on a worker thread, and a Handler
 * on the UI thread passes a successful reply to myLoadView, which appends notes whose noteno is
 * not yet in keys. onLoad fetches the next page while records remain, and myAdd and myDelete keep
 * datasetList, keys and the counters in step. Tapping a row, or the add menu item, opens
 * Cgth_noteActivity with a noteno extra that is empty for a new note.
 */
package com.evmedex.evydress.prog;

import android.annotation.SuppressLint;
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
import com.evmedex.evydress.model.Wareinh;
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

public class CgthActivity extends BaseProgActivity implements PullListView.LoadListener{
    public TopRightMenu mTopRightMenu;
    public MyAdapter myAdapter = new MyAdapter();
    /**
     * Set in onCreate to the most recently created instance; myLoaddata also uses it as the toast
     * context when building the request fails.
     */
    public static CgthActivity instance = null;
    /**
     * Backs MyAdapter directly: server rows are appended in reply order, while myAdd inserts at
     * index 0.
     */
    public ArrayList<Wareinh> datasetList= new ArrayList<>();
    public String sMindate = "";
    /**
     * Starts equal to sMindate; both are sent as maxdate and mindate on every request.
     */
    public String sMaxdate;
    public String sWareno = "";
    public String sRemark = "";
    public String sNoteno = "";
    public String sHandno = "";
    public String sProvname = "";
    public String sHousename = "";
    public String sWarename = "";
    public String sProdyear = "";
    public String sSeasonname = "";
    public Integer iOrderid = 0;                //排序方式
    public Integer iStatetag = 2;               //0、1按状态过滤；2全部
    public Long lHouseid = 0L;                  //0全部；>0某个仓库
    public Long lProvid = 0L;                   //0全部；>0某个供应商

    /**
     * These show the totals returned for the whole query, not just the rows loaded so far.
     */
    private TextView textSumamt,textSumcurr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comm_note);

        instance = this;
        myInit(true);

        buttonRight.setBackgroundResource(R.drawable.go_more_32dp);

        textSumamt=(TextView)findViewById(R.id.text_sumamt);
        textSumcurr=(TextView)findViewById(R.id.text_sumcurr);

        editFindbox.setHint("请输入单据号、供应商名称及简称查询");

        listView=(PullListView)findViewById(R.id.listView);
        listView.setInteface(this);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.account_line2)));
        listView.setDividerHeight(2);
        listView.setAdapter(myAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap that isFastClick reports as too quick is dropped, so a double tap does not
                // open the note screen twice.
                if (BaseActivity.isFastClick() == true){return;}
                viewIndex = position;

                // The noteno is read from the row's own text view rather than from datasetList.
                TextView textNoteno=(TextView)view.findViewById(R.id.text_noteno);
                Intent intent = new Intent();
                intent.setClass(CgthActivity.this,Cgth_noteActivity.class);
                intent.putExtra("noteno", textNoteno.getText().toString());
                startActivity(intent);
            }
        });

        // Both bounds start at today's date string, so the first query covers a single day until
        // the filter fields change.
        sMindate = DateUtil.dateToStr(new Date());
        sMaxdate= sMindate;
        myFind();
    }

    @Override
    protected void myReturn() {
        finish();
    }

    @Override
    protected void myRightButtonClick() {
        // A new menu is built on every tap of the right button.
        mTopRightMenu = new TopRightMenu(this);
        List<MenuItem> menuItems = new ArrayList<>();
        menuItems.add(new MenuItem(R.drawable.menu_add_24dp,"增加"));
        menuItems.add(new MenuItem(R.drawable.menu_filter_24dp,"过滤"));

        // The menu takes 40% of the screen width; a 1080-pixel display gives 432.
        int screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
        mTopRightMenu.setWidth((int)( screenWidth* 0.4))
                .showIcon(true)
                .dimBackground(true)
                .needAnimationStyle(true)
                .setAnimationStyle(R.style.TRM_ANIM_STYLE)
                .addMenuList(menuItems)
                .setOnMenuItemClickListener(new TopRightMenu.OnMenuItemClickListener() {
                    public void onMenuItemClick(int position) {
                        Intent intent;
                        // Positions follow the order of menuItems: 0 is add, 1 is filter.
                        switch (position){
                            case 0:
                                intent = new Intent();
                                intent.setClass(CgthActivity.this, Cgth_noteActivity.class);
                                // An empty noteno tells Cgth_noteActivity to open a new note
                                // rather than an existing one.
                                intent.putExtra("noteno","");
                                startActivity(intent);
                                break;
                            case 1:
                                intent = new Intent();
                                intent.setClass(CgthActivity.this,Cgth_filterActivity.class);
                                startActivity(intent);
                                break;
                        }
                    }
                }).showAsDropDown(buttonRight);
    }

    /**
     * Inserts the note at the top and records its noteno in keys, so a later page containing it is
     * skipped as a duplicate; totalrecord is raised by one because the last server total did not
     * include it.
     */
    public void myAdd(Wareinh wareinhmodel) {
        datasetList.add(0,wareinhmodel);
        myAdapter.notifyDataSetChanged();

        keys.add(wareinhmodel.getNoteno());
        showrecord = keys.size();
        totalrecord++;
        textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");
    }

    /**
     * index is a datasetList position, while noteno locates the key separately; if noteno is not
     * in keys only the row goes, but totalrecord still drops by one.
     */
    public void myDelete(int index, String noteno) {
        datasetList.remove(index);
        myAdapter.notifyDataSetChanged();

        int i = keys.indexOf(noteno);
        if (i >= 0) {
            keys.remove(i);
        }
        showrecord = keys.size();
        totalrecord--;
        textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");
    }

    @Override
    protected void myFind(){
        page = 1;
        // With totalrecord at -1, an onLoad before the first reply sees 0 >= -1 and loads nothing
        // until a reply sets the real total.
        totalrecord = -1;
        showrecord = 0;
        datasetList.clear();
        myAdapter.notifyDataSetChanged();

        keys.clear();
        myLoaddata();
    }

    @Override
    protected void myLoaddata() {
        JSONObject jsonobject = new JSONObject();
        try{
            jsonobject.put("findbox",editFindbox.getText());
            jsonobject.put("page",page);
            jsonobject.put("pagesize",pagesize);
            jsonobject.put("fieldlist","a.id,a.noteno,a.notedate,a.operant,a.totalamt,a.totalcurr,a.totalcost,b.housename,c.provname,a.statetag");
            jsonobject.put("orderlist","notedate desc ");
            jsonobject.put("ntid","1");
            jsonobject.put("mindate",sMindate);
            jsonobject.put("maxdate",sMaxdate);
            jsonobject.put("remark",sRemark);
            jsonobject.put("noteno",sNoteno);
            jsonobject.put("handno",sHandno);
            jsonobject.put("wareno",sWareno);
            // A statetag of 2 means no state filter, so the field is only sent for 0 or 1.
            if(iStatetag<2){
                jsonobject.put("statetag",iStatetag);
            }
            // houseid and provid are sent only when positive; 0 leaves that filter off.
            if(lHouseid>0){
                jsonobject.put("houseid",lHouseid);
            }
            if(lProvid>0){
                jsonobject.put("provid",lProvid);
            }
        } catch (JSONException e) {
            ToastUtil.makeText(instance, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }

        String sign = HttpUtil.getSign(userInfo.getAccid(),userInfo.getUserid(),userInfo.getAccesskey(),progtitle);
        // The sign is spliced in unquoted, so getSign must return text that is already a valid
        // JSON value.
        String content = "{\"sign\":" + sign + ",\"data\":" + jsonobject + "}";
        String url=userInfo.getApiurl()+"wareinh/list.do";
        // The Handler is created on the calling UI thread, so handleMessage runs there even though
        // AccessNetwork runs on the new thread.
        @SuppressLint("HandlerLeak") Handler handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                // Only messages with what 291 are handled; any other message is ignored.
                if (msg.what == 291)
                {
                    String sMessage = msg.obj.toString();
                    try {
                        JSONObject jsonobject = new JSONObject(sMessage);
                        // A code of 0 is a server error message, a negative code forces a login
                        // again, and any positive code carries the page data.
                        int errorcode = jsonobject.getInt("code");
                        if (errorcode == 0) {
                            ToastUtil.makeText(CgthActivity.this, jsonobject.getString("msg"), Toast.LENGTH_SHORT).show();
                            // Stepping page back lets the next onLoad ask for the same page again;
                            // the guard keeps page at 1 or more.
                            if (page > 1) {
                                page--;
                            }
                            CustomProgressDialog.dismissprogress();
                        } else if (errorcode < 0) {
                            setMsg(jsonobject.getString("msg"));
                            myRelogin(CgthActivity.this);
                        } else {
                            myLoadView(jsonobject.getString("data"));
                            CustomProgressDialog.dismissprogress();
                        }
                    } catch (JSONException e) {
                        if (page > 1) {
                            page--;
                        }
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(CgthActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        // The dialog is shown before the thread starts; every branch except the login one
        // dismisses it.
        CustomProgressDialog.showprogress(CgthActivity.this, "", false);
        AccessNetwork abc = new AccessNetwork("POST", url, content, handler);
        new Thread(abc).start();
    }

    /**
     * Parses the data object: total, totalamt and totalcurr for the footer and sums, then list for
     * the rows, skipping any noteno already in keys.
     */
    private void myLoadView(String sdata) {
        try {
            JSONObject jsonobject = new JSONObject(sdata);
            // totalrecord comes from the server here, replacing -1 or any count adjusted by myAdd
            // and myDelete.
            totalrecord =jsonobject.getInt("total");

            Float ftotalamt =Float.parseFloat(jsonobject.getString("totalamt"));
            textSumamt.setText("总数量:"+ToolUtil.formatNumstr(ftotalamt.toString()));

            Float ftotalcurr =Float.parseFloat(jsonobject.getString("totalcurr"));
            // Amounts are only shown when getShowentersale returns 1; otherwise they are masked
            // with asterisks.
            if(userInfo.getShowentersale()==1) {
                textSumcurr.setText("总金额:" + ToolUtil.formatNumber(ftotalcurr, 2));
            }else {
                textSumcurr.setText("总金额:***");
            }

            JSONArray sjsonarray = new JSONArray(jsonobject.getString("list"));
            int scount = sjsonarray.length();

            for (int i = 0; i < scount; i++) {
                JSONObject sjsonobject = sjsonarray.getJSONObject(i);
                String snoid = sjsonobject.getString("noteno");
                // This skip stops a note from appearing twice, for example one inserted by myAdd
                // that also arrives on a later page.
                int id = keys.indexOf(snoid);
                if (id < 0) {
                    Wareinh wareinhmodel = new Wareinh();
                    wareinhmodel.setNoteno(snoid);
                    // Only the first 16 characters of the date are kept; a shorter string throws
                    // and ends the loop in the catch.
                    wareinhmodel.setNotedate(sjsonobject.getString("notedate").substring(0,16));
                    wareinhmodel.setProvname(sjsonobject.getString("provname"));
                    wareinhmodel.setStatetag(sjsonobject.getInt("statetag"));
                    wareinhmodel.setTotalamt(Float.parseFloat(sjsonobject.getString("totalamt")));
                    wareinhmodel.setTotalcurr(Double.parseDouble(sjsonobject.getString("totalcurr")));
                    wareinhmodel.setTotalcost(Double.parseDouble(sjsonobject.getString("totalcost")));
                    wareinhmodel.setOperant(sjsonobject.getString("operant"));
                    datasetList.add(wareinhmodel);

                    showrecord ++;
                    keys.add(snoid);
                }
            }
            myAdapter.notifyDataSetChanged();

            // showrecord is recomputed from keys, so it matches the keys count whatever the
            // increments above added.
            showrecord = keys.size();
            textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");
        }catch (Exception e){
            myAdapter.notifyDataSetChanged();
            ToastUtil.makeText(this,"数据异常:"+e.getMessage(),Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onLoad() {
        // For example, with 45 records in total and 20 shown, page 2 is requested after a
        // one-second delay; once all are shown the spinner just closes.
        if (showrecord >= totalrecord){
            listView.loadComplete();
            return;
        } else {
            new Handler().postDelayed(new Runnable() {
                public void run()
                {
                    page+=1;
                    myLoaddata();
                    // loadComplete runs right after the request starts, not when its reply
                    // arrives.
                    listView.loadComplete();
                }
            }, 1000);
        }
    }

    /**
     * Rebinds one row in place without a full refresh, and only when it is on screen: with the
     * first visible position at 10, index 12 maps to child view 2.
     */
    public void updateSingleRow(ListView listView, int index) {
        int firstItemPosition = listView.getFirstVisiblePosition();
        int lastItemPosition = listView.getLastVisiblePosition();
        if (index < firstItemPosition || index > lastItemPosition) {
            return;
        }
        View convertView = listView.getChildAt(index - firstItemPosition);
        myAdapter.getView(index, convertView, listView);
    }

    /**
     * addItem, deleteItem and updateItem change datasetList without touching keys, showrecord or
     * totalrecord, unlike myAdd and myDelete.
     */
    public class MyAdapter extends BaseAdapter
    {
        /**
         * One field is shared by every getView call; the holder for each row lives in that row's
         * view tag.
         */
        private ViewHolder mHolder;

        @Override
        public int getCount()
        {
            return datasetList.size();
        }

        @Override
        public Object getItem(int position)
        {
            return datasetList.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // The id is just the position, so it shifts when rows are inserted or removed.
            return position;
        }

        public int addItem(Wareinh wareinhmodel){
            datasetList.add(0,wareinhmodel);
            notifyDataSetChanged();
            return getCount();
        }

        public int deleteItem(int position){
            datasetList.remove(position);
            notifyDataSetChanged();
            return getCount();
        }

        public int updateItem(int selectItem,Wareinh wareinhmodel){
            datasetList.set(selectItem,wareinhmodel);
            notifyDataSetChanged();
            return getCount();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A recycled row already carries its holder in its tag, so findViewById only runs for
            // newly inflated rows.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_cgrk, null);
                mHolder = new ViewHolder();
                mHolder.textNoteno = (TextView)convertView.findViewById(R.id.text_noteno);
                mHolder.textNotedate= (TextView)convertView.findViewById(R.id.text_notedate);
                mHolder.textProvname= (TextView)convertView.findViewById(R.id.text_provname);
                mHolder.textOperant = (TextView)convertView.findViewById(R.id.text_operant);
                mHolder.textTotalamt = (TextView)convertView.findViewById(R.id.text_totalamt);
                mHolder.textTotalcurr= (TextView)convertView.findViewById(R.id.text_totalcurr);
                convertView.setTag(mHolder);
            }else {mHolder = (ViewHolder)convertView.getTag();}

            Wareinh wareinhmodel = datasetList.get(position);
            mHolder.textNoteno.setText(wareinhmodel.getNoteno());
            mHolder.textNotedate.setText(wareinhmodel.getNotedate());
            mHolder.textOperant.setText(wareinhmodel.getOperant());
            mHolder.textProvname.setText(wareinhmodel.getProvname());
            mHolder.textTotalamt.setText("数量:"+ToolUtil.formatNumstr(wareinhmodel.getTotalamt().toString()));
            if(userInfo.getShowentersale()==1) {
                // The amount shown is totalcurr plus totalcost, formatted to 2 decimals.
                mHolder.textTotalcurr.setText("金额:" + ToolUtil.formatDecimal(wareinhmodel.getTotalcurr() + wareinhmodel.getTotalcost(), 2));
            }else{
                mHolder.textTotalcurr.setText("金额:***");
            }
            // A statetag of 1 colours the note number with colorAccent; every other value uses
            // colorAccent2.
            if(wareinhmodel.getStatetag()==1){
                mHolder.textNoteno.setTextColor(CgthActivity.this.getResources().getColor(R.color.colorAccent));
            }else {
                mHolder.textNoteno.setTextColor(CgthActivity.this.getResources().getColor(R.color.colorAccent2));
            }
            return convertView;
        }

        class ViewHolder
        {
            TextView textNoteno;
            TextView textNotedate;
            TextView textOperant;
            TextView textProvname;
            TextView textTotalamt;
            TextView textTotalcurr;
        }
    }

}
