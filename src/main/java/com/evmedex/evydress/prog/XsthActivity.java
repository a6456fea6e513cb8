/*
 * Shows a searchable, page-by-page list of notes fetched from the "wareouth/list.do" endpoint,
 * with a filter form and a detail screen reached from a top-right menu. myFind resets the paging
 * state and calls myLoaddata, which builds a signed JSON request and posts it on a background
 * thread through AccessNetwork. A Handler on the main thread receives the reply, and myLoadView
 * appends only records whose note number is not yet in keys, then updates the totals and the
 * footer. onLoad asks for the next page when the list is scrolled to the bottom. myAdd and
 * myDelete keep datasetList, keys and the counters in step when a single note changes.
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
import com.evmedex.evydress.model.Wareouth;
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

public class XsthActivity extends BaseProgActivity implements PullListView.LoadListener{
    /**
     * Created at field initialisation so it exists before onCreate attaches it; it reads
     * datasetList directly for its count and rows.
     */
    public MyAdapter myAdapter=new MyAdapter();
    private TextView textSumamt,textSumcurr;
    /**
     * Static reference to the most recently created instance, assigned in onCreate.
     */
    public static XsthActivity instance;

    public String sMindate="";		//最小单据日期
    /**
     * Stays null until onCreate sets it to the same value as sMindate.
     */
    public String sMaxdate;		//最大单据日期
    public String sWareno="";		//货号
    public String sRemark="";		//备注
    public String sNoteno="";		//单据编号
    public String sHandno="";
    public String sCustname="";		//客户名称
    public String sHousename="";	//仓库
    public String sWarename="";

    public String sProdyear="";		//年份
    public String sSeasonname="";	//季节
    public Integer iOrderid=0;		//订单ID
    /**
     * Only values below 2 are sent with the request, so 2 means no state filter.
     */
    public Integer iStatetag=2;		//状态标志：0-未审核 1-已审核 2-全部

    /**
     * Sent only when greater than 0, so the default 0 means no house filter; lCustid below works
     * the same way.
     */
    public Long lHouseid=0L;		//仓库ID
    public Long lCustid=0L;			//客户ID

    /**
     * Backing list for the adapter; its row order is the display order, while keys holds the note
     * numbers used to spot duplicates.
     */
    public ArrayList<Wareouth> datasetList = new ArrayList<Wareouth>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comm_note);
        instance=this;
        myInit(true);
        buttonRight.setBackgroundResource(R.drawable.go_more_32dp);

        textSumamt = (TextView) findViewById(R.id.text_sumamt);
        textSumcurr = (TextView) findViewById(R.id.text_sumcurr);
        editFindbox.setHint("请输入单据号、客户名称及简称查询");
        listView = (PullListView) findViewById(R.id.listView);
        listView.setInteface(this);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.account_line2)));
        listView.setDividerHeight(2);
        listView.setAdapter(myAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                // Ignores rapid repeat taps so one tap cannot open the detail screen twice.
                if (isFastClick()) return;
                viewIndex=position;
                // The note number is taken from the row's own text view, not from datasetList.
                TextView textNoteno=(TextView)view.findViewById(R.id.text_noteno);
                Intent intent = new Intent();
                intent.setClass(XsthActivity.this, Xsth_noteActivity.class);
                intent.putExtra("noteno", textNoteno.getText().toString());
                startActivity(intent);
            }
        });

        // The default date range is today only, since both bounds start equal.
        sMindate= DateUtil.dateToStr(new Date());
        sMaxdate=sMindate;
        myFind();
    }

    @Override
    protected void myReturn(){
        finish();
    }

    public TopRightMenu mTopRightMenu;
    @Override
    protected void myRightButtonClick() {

        // A fresh menu is built on every tap of the right button.
        mTopRightMenu = new TopRightMenu(this);

        List<MenuItem> menuItems = new ArrayList<>();
        menuItems.add(new MenuItem(R.drawable.menu_add_24dp,"增加"));
        menuItems.add(new MenuItem(R.drawable.menu_filter_24dp,"过滤"));

        int screenWidth=getWindowManager().getDefaultDisplay().getWidth();

        // Example: on a 1080-pixel-wide screen the menu is 432 pixels wide.
        mTopRightMenu
                .setWidth((int)(screenWidth*0.4))				//宽度为屏幕的40%
                .showIcon(true)					//显示菜单图标
                .dimBackground(true)			 //背景变暗
                .needAnimationStyle(true)		 //显示动画
                .setAnimationStyle(R.style.TRM_ANIM_STYLE)  //动画样式
                .addMenuList(menuItems)
                .setOnMenuItemClickListener(new TopRightMenu.OnMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position) {
                        // Positions follow the order in which menuItems were added.
                        switch (position){
                            case 0:		//增加
                                Intent intent = new Intent();
                                intent.setClass(XsthActivity.this, Xsth_noteActivity.class);
                                // The add entry opens the same detail screen as a row tap, but
                                // with an empty note number.
                                intent.putExtra("noteno", "");
                                startActivity(intent);
                                break;
                            case 1: 	// 过滤
                                Intent intent2 = new Intent();
                                intent2.setClass(XsthActivity.this, Xsth_filterActivity.class);
                                startActivity(intent2);
                                break;
                            default:
                                break;
                        }
                    }
                }).showAsDropDown(buttonRight);
    }

    // 增加
    public void myAdd(Wareouth record){
        // Inserted at the top, matching the newest-first "notedate desc" ordering of the server
        // list.
        datasetList.add(0,record);
        myAdapter.notifyDataSetChanged();

        // Registering the number stops a later page that contains this note from adding it a
        // second time.
        keys.add(record.getNoteno());
        showrecord=keys.size();
        // The server total does not yet include this note, so it is raised locally.
        totalrecord++;
        textFooter.setText("已显示"+showrecord+"条记录(共"+totalrecord+"条)");
    }

    // 删除
    public void myDelete(int position,String noteno){
        // position must be a valid index in datasetList; the key is removed separately by value.
        datasetList.remove(position);
        myAdapter.notifyDataSetChanged();

        int index=keys.indexOf(noteno);
        if (index>=0) keys.remove(index);
        showrecord=keys.size();
        // Integer division sets page to the last fully loaded page. For example, 39 rows with a
        // pagesize of 20 give page 1, so the next onLoad fetches page 2 again, and the duplicate
        // check drops the rows already shown.
        page=showrecord/pagesize;
        totalrecord--;
        textFooter.setText("已显示"+showrecord+"条记录(共"+totalrecord+"条)");
    }

    @Override
    protected void myFind(){
        page=1;
        // With -1, onLoad's check "showrecord >= totalrecord" (0 >= -1) blocks further paging
        // until the first reply sets the real total.
        totalrecord=-1;
        showrecord=0;
        datasetList.clear();
        myAdapter.notifyDataSetChanged();
        keys.clear();	// 清除所有键值
        myLoaddata();
    }

    @Override
    protected void myLoaddata(){
        JSONObject data=new JSONObject();
        try {
            data.put("findbox",editFindbox.getText());
            data.put("page",page);
            data.put("pagesize",pagesize);
            // Columns requested from the server; myLoadView reads only some of them.
            data.put("fieldlist","a.id,a.noteno,a.notedate,a.operant,a.totalamt,a.totalcurr,a.totalcost,b.housename,a.custid,c.custname,a.statetag");
            data.put("orderlist","notedate desc ");
            data.put("ntid","2");
            data.put("mindate",sMindate);
            data.put("maxdate",sMaxdate);
            data.put("remark", sRemark);		//备注
            data.put("noteno", sNoteno);		//单据编号
            data.put("handno", sHandno);
            data.put("wareno",sWareno);			//货号
            // The optional filters are added only when set; otherwise the key is left out of the
            // request.
            if (iStatetag<2) data.put("statetag", iStatetag);
            if (lHouseid > 0) data.put("houseid", lHouseid);
            if (lCustid > 0) data.put("custid", lCustid);
        } catch (JSONException e) {
            ToastUtil.makeText(instance,"系统错误，请重试!",Toast.LENGTH_SHORT).show();
            return;
        }
        String mySign= HttpUtil.getSign(userInfo.getAccid(),userInfo.getUserid(),userInfo.getAccesskey(),progtitle);
        // The sign is inserted without quotes, so getSign's result must already be a valid JSON
        // value.
        String params = "{\"sign\":"+ mySign +",\"data\":" +data+ "}";
        String myUrl = userInfo.getApiurl() + "wareouth/list.do";

        // Created on the main thread, so handleMessage runs there and may touch views; only
        // message 291 is handled and other codes are ignored.
        Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 291: 	// 查询单据列表
                        String result = msg.obj.toString();
                        JSONObject json;
                        try {
                            json = new JSONObject(result);
                            int iCode = json.getInt("code");
                            if (iCode == 0) {    // 获取数据失败
                                ToastUtil.makeText(XsthActivity.this,json.getString("msg"),Toast.LENGTH_SHORT).show();
                                // Rolls back the page that onLoad advanced, so the next scroll
                                // retries the same page.
                                if (page > 1) {
                                    page--;
                                }
                                CustomProgressDialog.dismissprogress();
                            } else if (iCode < 0) { // 会话过期，重新登录
                                setMsg(json.getString("msg"));
                                myRelogin(XsthActivity.this);
                            } else {		// 获取数据成功
                                // The "data" string carries total, totalamt, totalcurr and list.
                                myLoadView(json.getString("data"));
                                CustomProgressDialog.dismissprogress();
                            }
                        } catch (JSONException e) {
                            if (page > 1) {
                                page--;
                            }
                            CustomProgressDialog.dismissprogress();
                            ToastUtil.makeText(XsthActivity.this,"网络连接异常，请检查！",Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                        break;
                }
            }
        };
        CustomProgressDialog.showprogress(this,"",false);    // 显示进度条
        new Thread(new AccessNetwork("POST", myUrl, params, handler)).start();
    }

    // 处理数据
    private void myLoadView(String result){
        try {
            JSONObject jsonobj = new JSONObject(result);
            // Server total of matching notes; onLoad stops paging once showrecord reaches it.
            totalrecord=jsonobj.getInt("total");
            Float fvalue=Float.parseFloat(jsonobj.getString("totalamt"));
            textSumamt.setText("总数量:"+ ToolUtil.formatNumstr(fvalue.toString()));
            fvalue=Float.parseFloat(jsonobj.getString("totalcurr"));
            // Header amount uses totalcurr only, while each row adds totalcost as well.
            textSumcurr.setText("总金额:"+ToolUtil.formatNumber(fvalue,2));

            // "list" is read as a string and parsed again as an array.
            JSONArray jsonlist = new JSONArray(jsonobj.getString("list"));
            int len=jsonlist.length();

            for(int i=0;i<len;i++) {
                jsonobj = jsonlist.getJSONObject(i);
                String noteno=jsonobj.getString("noteno");

                // Page boundaries can shift after local adds or deletes, so a note already shown
                // may come back; it is skipped.
                int index=keys.indexOf(noteno);		// 根据键值检索该记录是否已存在
                if(index < 0) {
                    Wareouth record = new Wareouth();
                    record.setNoteno(noteno);
                    // Keeps the first 16 characters. A shorter value throws, and the catch below
                    // then abandons the rest of this page, keeping the rows added so far.
                    record.setNotedate(jsonobj.getString("notedate").substring(0,16));
                    record.setCustname(jsonobj.getString("custname"));
                    record.setCustid(jsonobj.getLong("custid"));
                    record.setStatetag(jsonobj.getInt("statetag"));
                    record.setTotalamt(Float.parseFloat(jsonobj.getString("totalamt")));
                    record.setTotalcurr(Double.parseDouble(jsonobj.getString("totalcurr")));
                    record.setTotalcost(Double.parseDouble(jsonobj.getString("totalcost")));
                    record.setOperant(jsonobj.getString("operant"));

                    datasetList.add(record);
                    showrecord++;
                    keys.add(noteno);
                }
            }
            myAdapter.notifyDataSetChanged();

            // Recomputed from keys so the count matches what is actually held.
            showrecord=keys.size();
            textFooter.setText("已显示"+showrecord+"条记录(共"+totalrecord+"条)");
        } catch (Exception e) {
            myAdapter.notifyDataSetChanged();
            ToastUtil.makeText(this,"数据异常:"+e.getMessage(),Toast.LENGTH_SHORT).show();
        }
    }

    //滚动到底部时，根据第X页加载
    public void onLoad() {
        // Nothing more is loaded once every record is shown, or while the first reply is still
        // pending.
        if (showrecord >= totalrecord) {
            listView.loadComplete();
            return;
        }
        // After a 1-second delay the page is advanced and a request is started. loadComplete runs
        // straight after the request starts, not when the reply arrives.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                page++;
                myLoaddata();
                listView.loadComplete();
            }
        }, 1000);
    }

    // 更新指定行的记录
    public void updateSingleRow(ListView listView, int position) {
        int first = listView.getFirstVisiblePosition();
        int last = listView.getLastVisiblePosition();
        if (position < first || position > last) return;
        // Child views are indexed from the first visible row. For example, if the first visible
        // row is 5, position 7 is child 2.
        View view = listView.getChildAt(position - first);
        // Rebinds the existing row view in place instead of refreshing the whole list.
        myAdapter.getView(position,view,listView);
    }

    // 自定义适配器
    public class MyAdapter extends BaseAdapter {
        /**
         * Shared scratch field reused by each getView call; each row keeps its own holder in the
         * view tag.
         */
        private ViewHolder mHolder;
        public int getCount() {
            return datasetList.size();
        }
        public Object getItem(int position) {
            return datasetList.get(position);
        }
        // 增加项
        public int addItem(Wareouth item){
            datasetList.add(0,item);
            notifyDataSetChanged();	// 刷新
            return getCount();
        }
        // 删除项
        public int deleteItem(int position){
            datasetList.remove(position);
            notifyDataSetChanged();
            return getCount();
        }
        // 更新项
        public int updateItem(int position,Wareouth item){
            datasetList.set(position,item);
            notifyDataSetChanged();
            return getCount();
        }
        public long getItemId(int id) {
            // The row position itself serves as the item id.
            return id;
        }
        class ViewHolder {
            TextView textNoteno;	//单据编号
            TextView textNotedate;	//	单据日期
            TextView textCustname;	//	客户名称
            TextView textOperant;	//操作人
            TextView textTotalamt;	// 总数
            TextView textTotalcurr;	// 总金额
        }

        public View getView(int position, View convertView,ViewGroup parent) {
            if (convertView == null) {	// 获取子项视图
                // Views are inflated only when the list has none to recycle; recycled views reuse
                // their tagged holder.
                convertView = getLayoutInflater().inflate(R.layout.item_xsck, null);
                mHolder = new ViewHolder();
                //初始化数据项
                mHolder.textNoteno=(TextView)convertView.findViewById(R.id.text_noteno);
                mHolder.textNotedate=(TextView)convertView.findViewById(R.id.text_notedate);
                mHolder.textCustname=(TextView)convertView.findViewById(R.id.text_custname);
                mHolder.textOperant=(TextView)convertView.findViewById(R.id.text_operant);
                mHolder.textTotalamt=(TextView)convertView.findViewById(R.id.text_totalamt);
                mHolder.textTotalcurr=(TextView)convertView.findViewById(R.id.text_totalcurr);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }
            // 设置数据项的值
            Wareouth data = datasetList.get(position);
            mHolder.textNoteno.setText(data.getNoteno());
            mHolder.textNotedate.setText(data.getNotedate());
            mHolder.textOperant.setText(data.getOperant());
            // A customer id of 0 shows an empty customer name.
            if(data.getCustid()==0)
                mHolder.textCustname.setText("");
            else
                mHolder.textCustname.setText(data.getCustname());

            String sValue="数量:"+ToolUtil.formatNumstr(data.getTotalamt().toString());
            mHolder.textTotalamt.setText(sValue);

            // The row amount is totalcurr plus totalcost; for example, 100.5 and 20 give 120.5
            // before formatting to two decimals.
            double fvalue=data.getTotalcurr()+data.getTotalcost();
            String sTotalcurr=ToolUtil.formatDecimal(fvalue,2);
            mHolder.textTotalcurr.setText("金额:"+sTotalcurr);

            // Status 1 colours the note number with colorAccent, and any other status uses
            // colorAccent2.
            if(data.getStatetag()==1)
                mHolder.textNoteno.setTextColor(getResources().getColor(R.color.colorAccent));
            else
                mHolder.textNoteno.setTextColor(getResources().getColor(R.color.colorAccent2));

            return convertView;
        }
    }
}
