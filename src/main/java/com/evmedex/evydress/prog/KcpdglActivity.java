/*
 * Lists stock-check note headers (Warecheckh) fetched page by page from the server's
 * warecheckh/list.do endpoint, in a pull-to-load list. onCreate sets both date bounds to today and
 * calls myFind, which resets the paging counters and calls myLoaddata. myLoaddata posts a signed
 * JSON request on a background thread, and its Handler passes the reply's data to myLoadView on
 * the main thread, which appends rows not yet in keys. onLoad asks for the next page until
 * showrecord reaches totalrecord. The public filter fields, datasetList and the static instance
 * expose this screen's list state outside the class, and myAdd and myDelete keep datasetList, keys
 * and the footer counts in step.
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
import com.evmedex.evydress.model.Warecheckh;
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

public class KcpdglActivity extends BaseProgActivity implements PullListView.LoadListener {
    /**
     * Holds the most recently created screen; myLoaddata uses it as the toast context when
     * building the request fails.
     */
    public static KcpdglActivity instance = null;
    private TextView textSumamt,textSumcurr;
    public MyAdapter myAdapter = new MyAdapter();
    public TopRightMenu mTopRightMenu;
    public ArrayList<Warecheckh> datasetList=new ArrayList<>();
    /**
     * sMindate and sMaxdate are the date bounds sent with every request; sMaxdate stays null until
     * onCreate sets it.
     */
    public String sMindate="",sMaxdate,sWareno="",sRemark="",sNoteno="",sHandno="";
    public String sHousename="",sWarename="",sProdyear="",sSeasonname="";
    /**
     * iStatetag 2 means no state filter, because myLoaddata sends statetag only when the value is
     * below 2.
     */
    public Integer iOrderid=0,iStatetag=2;
    /**
     * Zero means no house filter; myLoaddata sends houseid only when this is positive.
     */
    public Long lHouseid=0L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comm_note);
        // Assigned before myFind runs, so the error toast in myLoaddata already has a context.
        instance=this;
        myInit(true);
        buttonRight.setBackgroundResource(R.drawable.go_more_32dp);
        textSumamt=(TextView) findViewById(R.id.text_sumamt);
        textSumcurr=(TextView) findViewById(R.id.text_sumcurr);
        editFindbox.setHint("请输入单据号、店铺名称及简称查询");
        listView = (PullListView) findViewById(R.id.listView);
        listView.setInteface(this);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.account_line2)));
        listView.setDividerHeight(2);
        listView.setAdapter(myAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isFastClick()) {
                    return;
                }
                // Records the tapped position in the inherited viewIndex.
                viewIndex=position;
                // The note number is read from the row's own view, not from datasetList.
                TextView textNoteno=(TextView)view.findViewById(R.id.text_noteno);
                Intent intent = new Intent();
                intent.setClass(KcpdglActivity.this, Kcpdgl_noteActivity.class);
                intent.putExtra("noteno",textNoteno.getText().toString());
                startActivity(intent);
            }
        });
        //加载数据
        sMindate=DateUtil.dateToStr(new Date());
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
        //添加菜单项
        List<MenuItem> menuItems = new ArrayList<>();
        menuItems.add(new MenuItem(R.drawable.menu_add_24dp, "增加"));
        menuItems.add(new MenuItem(R.drawable.menu_filter_24dp, "过滤"));

        // The menu is 40% of the screen width, for example 432 px on a 1080 px display.
        int widthPixels=getWindowManager().getDefaultDisplay().getWidth();
        mTopRightMenu
                .setWidth((int)(0.4*widthPixels))
                .showIcon(true)     //显示菜单图标
                .dimBackground(true) //背景变暗
                .needAnimationStyle(true)   //显示动画
                .setAnimationStyle(R.style.TRM_ANIM_STYLE)  //设置动画
                .addMenuList(menuItems)   // 添加操作项；
                .setOnMenuItemClickListener(new TopRightMenu.OnMenuItemClickListener() {  //菜单项被点击的事件
                    @Override
                    public void onMenuItemClick(int position) {
                        // Positions follow the order of menuItems: 0 is add, 1 is filter.
                        switch(position){
                            case 0:
                                Intent intent = new Intent();
                                intent.setClass(KcpdglActivity.this, Kcpdgl_noteActivity.class);
                                // Passes an empty note number, where a row click passes an
                                // existing one.
                                intent.putExtra("noteno","");
                                startActivity(intent);
                                break;
                            case 1:
                                Intent xday = new Intent();
                                xday.setClass(KcpdglActivity.this, Kcpdgl_filterActivity.class);
                                startActivity(xday);
                                break;
                        }
                    }
                }).showAsDropDown(buttonRight);

    }

    /**
     * Puts a note at the top and adds its number to keys, so a later page does not show it twice.
     * It also raises both counts, so 20 shown of 57 becomes 21 of 58.
     */
    public void myAdd(Warecheckh warecheckh){

        datasetList.add(0,warecheckh);
        myAdapter.notifyDataSetChanged();

        keys.add(warecheckh.getNoteno());
        showrecord=keys.size();
        totalrecord=totalrecord+1;
        textFooter.setText("已显示"+showrecord+"条记录(共"+totalrecord+"条)");
    }

    /**
     * iPosition must be the note's index in datasetList. skey is removed from keys separately and
     * only if present. page is recomputed by integer division, so 39 remaining rows with a
     * pagesize of 20 gives page 1.
     */
    public void myDelete(int iPosition,String skey){

        datasetList.remove(iPosition);
        myAdapter.notifyDataSetChanged();

        int iIndex=keys.indexOf(skey);
        if(iIndex>=0){
            keys.remove(iIndex);
        }
        showrecord=keys.size();
        page=showrecord/pagesize;
        totalrecord=totalrecord-1;
        textFooter.setText("已显示"+showrecord+"条记录(共"+totalrecord+"条)");
    }


    /**
     * Reads the activity's datasetList directly, so any change to that list appears after
     * notifyDataSetChanged.
     */
    public class MyAdapter extends BaseAdapter {
        /**
         * One holder field is reassigned on every getView call, not kept per row.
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

        /**
         * Prepends a row but leaves keys and the counters alone, unlike myAdd; returns the new row
         * count.
         */
        public int addItem(Warecheckh warecheckh){

            datasetList.add(0,warecheckh);
            notifyDataSetChanged();
            return getCount();
        }
        public int deleteItem(int position){
            datasetList.remove(position);
            notifyDataSetChanged();
            return getCount();
        }

        public int updateItem(int position,Warecheckh warecheckh){
            datasetList.set(position,warecheckh);
            notifyDataSetChanged();
            return getCount();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row view is inflated only when no recycled view is given; its holder is cached in
            // the view's tag and reused later.
            if(convertView==null){
                convertView=getLayoutInflater().inflate(R.layout.item_firsthouse, null);
                mHolder=new ViewHolder();
                mHolder.textNoteno=(TextView)convertView.findViewById(R.id.text_noteno);
                mHolder.textNotedate=(TextView)convertView.findViewById(R.id.text_notedate);
                mHolder.textHousename=(TextView)convertView.findViewById(R.id.text_housename);
                mHolder.textOperant=(TextView)convertView.findViewById(R.id.text_operant);
                mHolder.textTotalamt=(TextView)convertView.findViewById(R.id.text_totalamt);
                mHolder.textTotalcurr=(TextView)convertView.findViewById(R.id.text_totalcurr);
                convertView.setTag(mHolder);
            }else{
                mHolder=(ViewHolder)convertView.getTag();
            }
            Warecheckh warecheckh=datasetList.get(position);
            mHolder.textNoteno.setText(warecheckh.getNoteno());
            mHolder.textNotedate.setText(warecheckh.getNotedate());
            mHolder.textOperant.setText(warecheckh.getOperant());
            mHolder.textHousename.setText(warecheckh.getHousename());
            mHolder.textTotalamt.setText("数量:"+ ToolUtil.formatNumstr(warecheckh.getTotalamt().toString()));
            mHolder.textTotalcurr.setText("金额:"+ToolUtil.formatDecimal(warecheckh.getTotalcurr(),2));
            // State 1 colours the note number with colorAccent; any other state uses colorAccent2.
            if(warecheckh.getStatetag()==1){
                mHolder.textNoteno.setTextColor(getResources().getColor(R.color.colorAccent));
            }else{
                mHolder.textNoteno.setTextColor(getResources().getColor(R.color.colorAccent2));
            }
            return convertView;
        }

        class ViewHolder {
            TextView textNoteno,textNotedate,textHousename,textOperant,textTotalamt,textTotalcurr;
        }
    }

    /**
     * totalrecord starts at -1, so onLoad's check (0 >= -1) ends a pull until a reply sets the
     * real total.
     */
    @Override
    protected void myFind(){
        page=1;
        totalrecord=-1;
        showrecord=0;
        datasetList.clear();
        myAdapter.notifyDataSetChanged();
        keys.clear();
        //调用接口加载数据
        myLoaddata();
    }

    @Override
    protected void myLoaddata(){
        JSONObject para = new JSONObject();
        try {
            // The search box text goes into the query with the paging values and every filter
            // field.
            para.put("findbox", editFindbox.getText());
            para.put("page", page);
            para.put("pagesize", pagesize);
            para.put("fieldlist", "a.id,a.noteno,a.notedate,a.operant,a.totalamt,a.totalcurr,b.housename,a.statetag");
            para.put("orderlist", "notedate desc ");
            para.put("ntid","0");
            para.put("mindate", sMindate);
            para.put("maxdate", sMaxdate);
            para.put("remark", sRemark);
            para.put("noteno", sNoteno);
            para.put("handno", sHandno);
            para.put("wareno", sWareno);
            // The state and house filters are sent only when set; the other filters are always
            // sent, even when empty.
            if(iStatetag<2){
                para.put("statetag",iStatetag);
            }
            if(lHouseid>0){
                para.put("houseid",lHouseid);
            }
        }catch (JSONException e) {
            ToastUtil.makeText(instance,"系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        // The sign value is inserted without quotes, so getSign must return text that is already
        // valid JSON.
        String data="{\"sign\":"+HttpUtil.getSign(userInfo.getAccid(),userInfo.getUserid(),userInfo.getAccesskey(),progtitle)+",\"data\":"+para+"}";
        String url=userInfo.getApiurl()+"warecheckh/list.do";

        //http的消息处理
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Messages with any other what code are ignored here.
                if (msg.what == 291) {
                    String responseDetail = msg.obj.toString();
                    try {
                        JSONObject json=new JSONObject(responseDetail);
                        int iCode=json.getInt("code");
                        // Code 0 is a failure the server reports. Rolling page back undoes
                        // onLoad's increment, so the next pull asks for the same page again.
                        if (iCode==0) {
                            ToastUtil.makeText(KcpdglActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
                            if (page > 1) {
                                page--;
                            }
                            CustomProgressDialog.dismissprogress();
                        } else if (iCode<0) {
                            setMsg(json.getString("msg"));
                            myRelogin(KcpdglActivity.this);
                        } else {
                            String sData=json.getString("data");
                            myLoadView(sData);
                            CustomProgressDialog.dismissprogress();
                        }
                    } catch (JSONException e) {
                        if (page > 1) {
                            page--;
                        }
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(KcpdglActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        //异步线程访问网络
        CustomProgressDialog.showprogress(this,"",false);
        new Thread(new AccessNetwork("POST", url, data, handler)).start();
    }

    /**
     * Sets the total and the two summary figures, then appends list items whose note number is not
     * yet in keys. This stops a page that overlaps rows added by myAdd from duplicating them.
     */
    private void myLoadView(String sData) {
        try {
            JSONObject json=new JSONObject(sData);
            totalrecord=json.getInt("total");
            Float sumamt=Float.parseFloat(json.getString("totalamt"));
            textSumamt.setText("总数量:"+ ToolUtil.formatNumstr(sumamt.toString()));
            Double sumcurr=Double.parseDouble(json.getString("totalcurr"));
            textSumcurr.setText("总金额:"+ToolUtil.formatNumber(sumcurr,2));
            JSONArray jsonArray=new JSONArray(json.getString("list"));
            int iCount=jsonArray.length();
            for(int i=0;i<iCount;i++){
                JSONObject jsonItem = jsonArray.getJSONObject(i);
                String sNoteno=jsonItem.getString("noteno");
                if(keys.indexOf(sNoteno)<0){
                    Warecheckh warecheckh = new Warecheckh();
                    warecheckh.setNoteno(sNoteno);
                    // Keeps only the first 16 characters of notedate; a shorter value throws, and
                    // the catch below handles it.
                    warecheckh.setNotedate(jsonItem.getString("notedate").substring(0,16));
                    warecheckh.setHousename(jsonItem.getString("housename"));
                    warecheckh.setStatetag(jsonItem.getInt("statetag"));
                    warecheckh.setTotalamt(Float.parseFloat(jsonItem.getString("totalamt")));
                    warecheckh.setTotalcurr(Double.parseDouble(jsonItem.getString("totalcurr")));
                    warecheckh.setOperant(jsonItem.getString("operant"));
                    datasetList.add(warecheckh);
                    showrecord++;
                    keys.add(sNoteno);
                }
            }
            myAdapter.notifyDataSetChanged();
            // Overwrites the running count with the size of keys, which skipped duplicates do not
            // increase.
            showrecord=keys.size();
            textFooter.setText("已显示"+showrecord+"条记录(共"+totalrecord+"条)");

        }catch(Exception e){
            myAdapter.notifyDataSetChanged();
            showrecord=keys.size();
            textFooter.setText("已显示"+showrecord+"条记录(共"+totalrecord+"条)");
            ToastUtil.makeText(this, "数据异常:"+e.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onLoad() {
        // Nothing more to fetch once every counted record is shown, or while totalrecord is still
        // -1.
        if(showrecord>=totalrecord){
            listView.loadComplete();
            return;
        }
        // Waits one second, then asks for the next page. loadComplete runs right after the request
        // starts, not after the reply arrives.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                page++;
                myLoaddata();
                listView.loadComplete();
            }
        }, 1000);
    }

    /**
     * Rebinds a single visible row in place, without refreshing the whole list.
     */
    public void updateSingleRow(ListView listView, int position) {
        int first = listView.getFirstVisiblePosition();
        int last = listView.getLastVisiblePosition();
        // 防止越界异常
        if (position < first || position > last) {
            return;
        }
        // Child index is relative to the first visible row, so position 12 with first 10 gives
        // child 2.
        View itemView = listView.getChildAt(position - first);
        myAdapter.getView(position, itemView, listView);
    }

}
