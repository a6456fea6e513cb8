/*
 * Shows a paged list of sales outbound notes from the server, with total quantity and amount shown
 * above it. onCreate sets today as both date bounds and calls myFind, which resets paging and
 * calls myLoaddata. myLoaddata posts the filters on a new thread, and its Handler passes the
 * response data to myLoadView, which appends notes not already shown. onLoad raises page and
 * repeats the load while fewer notes are shown than the server total. datasetList holds the rows,
 * and the inherited keys list holds their note numbers; showrecord is taken from keys, and keys
 * also blocks duplicate notes, so both lists must change together.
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

/**
 * 销售出库列表
 */
public class XsckActivity extends BaseProgActivity implements PullListView.LoadListener {

    /**
     * Set to this activity in onCreate; used as the Toast context when building the request fails.
     */
    public static XsckActivity instance;
    public MyAdapter myAdapter = new MyAdapter();
    /**
     * Rows bound by myAdapter. Loaded pages are appended, while myAdd inserts at the front.
     */
    public ArrayList<Wareouth> datasetList = new ArrayList();
    public TopRightMenu mTopRightMenu;
    /**
     * Filters sent by myLoaddata; they are public so code outside this class can set them before
     * calling myFind. onCreate sets both dates to today.
     */
    public String sMindate="",sMaxdate,sWareno="",sRemark="",sNoteno="",sHandno="",sCustname="",sHousename="",sWarename="";
    public String sProdyear="",sSeasonname="";
    /**
     * iStatetag 2 means all states, so statetag goes into the request only when the value is below
     * 2.
     */
    public Integer iOrderid=0,iStatetag=2;//2-全部
    /**
     * Zero means no filter: houseid and custid are sent only when greater than zero.
     */
    public Long lHouseid=0l,lCustid=0l;

    /**
     * Summary labels filled from the totalamt and totalcurr fields of each response.
     */
    private TextView textSumamt,textSumcurr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comm_note);
        instance=this;
        myInit(true);

        buttonRight.setBackgroundResource(R.drawable.go_more_32dp);

        textSumamt=findViewById(R.id.text_sumamt);
        textSumcurr=findViewById(R.id.text_sumcurr);

        editFindbox.setHint("请输入单据号、客户名称及简称查询");

        listView=findViewById(R.id.listView);
        // Registers this activity as the PullListView.LoadListener, so load-more requests reach
        // onLoad.
        listView.setInteface(this);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.account_line2)));
        listView.setDividerHeight(2);
        listView.setAdapter(myAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Returns early when isFastClick returns true, so a quick second tap does not open
                // the note screen twice.
                if (BaseActivity.isFastClick()) {
                    return;
                }
                // Stores the tapped position in the inherited viewIndex before the note screen
                // opens.
                viewIndex = position;
                // The note number is read from the row's text view, which getView fills from that
                // row's Wareouth.
                TextView textnoteno = arg1.findViewById(R.id.text_noteno);
                Intent intent = new Intent();
                intent.setClass(XsckActivity.this, Xsck_noteActivity.class);
                intent.putExtra("noteno", textnoteno.getText().toString());
                startActivity(intent);
            }
        });

        // Both bounds are today's date as formatted by DateUtil, so the first query covers a
        // single day.
        sMindate=DateUtil.dateToStr(new Date());
        sMaxdate=sMindate;
        myFind();
    }


    @Override
    protected void myReturn() {
        finish();
    }

    @Override
    protected void myRightButtonClick() {
        // A new menu is built on every click, so item positions always match the list below.
        mTopRightMenu = new TopRightMenu(XsckActivity.this);

        List<MenuItem> menuItems = new ArrayList<>();
        menuItems.add(new MenuItem(R.drawable.menu_add_24dp, "增加"));
        menuItems.add(new MenuItem(R.drawable.menu_filter_24dp, "过滤"));
        // The menu is 40% of the display width; for example, a 1080-pixel display gives 432.
        double dWidth=getWindowManager().getDefaultDisplay().getWidth();

        mTopRightMenu.setWidth((int) (dWidth*0.4)).showIcon(true).dimBackground(true).needAnimationStyle(true)
                .setAnimationStyle(R.style.TRM_ANIM_STYLE)
                .addMenuList(menuItems)
                .setOnMenuItemClickListener(new TopRightMenu.OnMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position) {
                        // Position 0 opens the note screen with an empty noteno, unlike a row tap,
                        // which passes the row's number. Position 1 opens the filter screen.
                        switch (position) {
                            case 0:
                                Intent intent = new Intent();
                                intent.setClass(XsckActivity.this, Xsck_noteActivity.class);
                                intent.putExtra("noteno", "");
                                startActivity(intent);

                                break;
                            case 1:
                                Intent intent1 = new Intent();
                                intent1.setClass(XsckActivity.this, Xsck_filterActivity.class);
                                startActivity(intent1);

                                break;
                            default:
                                break;
                        }
                    }
                }).showAsDropDown(buttonRight);

    }
    /**
     * Inserts a note at the top and counts it in both the shown and total counts. showrecord is
     * taken from keys.size() so it matches onLoad's check.
     */
    public void myAdd(Wareouth wareouth) {
        datasetList.add(0, wareouth);
        myAdapter.notifyDataSetChanged();
        keys.add(wareouth.getNoteno());
        showrecord = keys.size();
        totalrecord=totalrecord+1;
        textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord+ "条)");
    }
    /**
     * pos indexes datasetList and skey is the note number; the key is removed only if present.
     * page is recomputed from the rows left: 25 rows with a pagesize of 10 gives page 2, so the
     * next onLoad asks for page 3.
     */
    public void myDelete(int pos,String skey) {
        datasetList.remove(pos);
        myAdapter.notifyDataSetChanged();
        int idx=keys.indexOf(skey);
        if (idx>=0) keys.remove(idx);
        showrecord = keys.size();
        page = showrecord / pagesize;
        totalrecord=totalrecord-1;
        textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord+ "条)");
    }

    @Override
    protected void myFind() {
        // A totalrecord of -1 and showrecord of 0 make onLoad's test 0 >= -1 true, so load-more is
        // refused until a response sets the real total.
        page=1;totalrecord=-1;showrecord=0;
        datasetList.clear();myAdapter.notifyDataSetChanged();
        // keys is cleared too, or notes from the previous search would be skipped as duplicates.
        keys.clear();

        myLoaddata();
    }

    @Override
    protected void myLoaddata() {
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("findbox",editFindbox.getText());
            jsonObject.put("page", page);
            jsonObject.put("pagesize", pagesize);

            // Columns the server should return; the rows come back newest note date first.
            String fieldlist="a.id,a.noteno,a.notedate,a.operant,a.totalamt,a.totalcurr,a.totalcost,b.housename,a.custid,c.custname,a.statetag";
            jsonObject.put("fieldlist", fieldlist);
            jsonObject.put("orderlist", "notedate desc ");
            jsonObject.put("ntid", "1");

            jsonObject.put("mindate",sMindate);
            jsonObject.put("maxdate", sMaxdate);
            jsonObject.put("remark", sRemark);
            jsonObject.put("noteno",sNoteno);
            jsonObject.put("handno",sHandno);
            jsonObject.put("wareno", sWareno);

            if (iStatetag<2)  jsonObject.put("statetag",iStatetag);
            if (lHouseid>0)  jsonObject.put("houseid",lHouseid);
            if (lCustid>0)  jsonObject.put("custid",lCustid);
        } catch (JSONException e) {
            // The error is shown and no request is sent.
            ToastUtil.makeText(instance, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        String sign = HttpUtil.getSign(userInfo.getAccid(),userInfo.getUserid(), userInfo.getAccesskey(), progtitle);
        // The body is built by string concatenation, so sign is placed unquoted and must already
        // be valid JSON text.
        String senddata="{\"sign\":"+sign+",\"data\":"+jsonObject+"}";
        String strURL = userInfo.getApiurl()+"wareouth/list.do";

        // The no-argument Handler binds to the looper of the thread creating it, here the UI
        // thread, so handleMessage may update views.
        Handler handler = new Handler() {//主线程
            @Override
            public void handleMessage(Message msg) {
                String strResult="",strErr="";
                // Only messages whose what field is 291 are handled; any other message is ignored.
                if (msg.what == 291) {
                    strResult = msg.obj.toString();

                    try
                    {
                        JSONObject jsonObject = new JSONObject(strResult);
                        //返回代码 0-出错 <0-未登录或登录超时 其他-正常
                        int errno = jsonObject.getInt("code");
                        if (errno == 0) {
                            strErr = jsonObject.getString("msg");
                            ToastUtil.makeText(XsckActivity.this,strErr,Toast.LENGTH_SHORT).show();
                            // Undoes onLoad's page++ so the failed page is requested again on the
                            // next load.
                            if (page > 1) {
                                page--;
                            }
                            CustomProgressDialog.dismissprogress();
                            return;
                        }
                        if (errno < 0) {
                            // The server message is stored through setMsg before myRelogin; the
                            // list is left unchanged.
                            setMsg(jsonObject.getString("msg"));
                            myRelogin(XsckActivity.this);
                            return;
                        }
                        // Only the data member is passed on; myLoadView parses it as a second JSON
                        // object.
                        strResult = jsonObject.getString("data");

                        myLoadView(strResult);
                        CustomProgressDialog.dismissprogress();
                    }
                    catch (JSONException e)
                    {
                        // A response that cannot be parsed also rolls back page, as in the error
                        // branch.
                        if (page > 1) {
                            page--;
                        }
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(XsckActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };

        CustomProgressDialog.showprogress(this,"",false);
        // AccessNetwork runs on its own thread and reports its result through handler.
        Thread myThread = new Thread(new AccessNetwork("POST", strURL, senddata, handler));
        myThread.start();
    }

    private void myLoadView(String strResult) {
        System.out.println(">>>>>> myLoadView " + strResult);
        try
        {
            //jsondata={"total":,"totalcurr":,"totalamt":,"list":[{..},{..}]}
            JSONObject jsonObject = new JSONObject(strResult);
            // The server total drives onLoad's stop test and the footer count.
            totalrecord =jsonObject.getInt("total");
            // Totals arrive as strings and are parsed as Float. A missing or non-numeric value
            // throws and goes to the catch below.
            Float  fTotalamt = Float.parseFloat(jsonObject.getString("totalamt"));
            textSumamt.setText("总数量:"+ToolUtil.formatNumstr(fTotalamt.toString()));
            Float  fTotalcurr = Float.parseFloat(jsonObject.getString("totalcurr"));
            textSumcurr.setText("总金额:"+ToolUtil.formatNumber(fTotalcurr,2));

            // The list is read through its string form and parsed again as a JSONArray.
            JSONArray list = new JSONArray(jsonObject.getString("list"));
            int i, icount = list.length();
            for (i = 0; i < icount; i++) {
                jsonObject = list.getJSONObject(i);
                String sKey=jsonObject.getString("noteno");
                // Notes whose number is already in keys are skipped, so a note returned again by a
                // later page is shown once.
                if (keys.indexOf(sKey)<0) {
                    Wareouth wareouth = new Wareouth();
                    wareouth.setNoteno(sKey);
                    // Keeps the first 16 characters, which drops the seconds from a value like
                    // yyyy-MM-dd HH:mm:ss. A shorter string throws and ends the loop.
                    wareouth.setNotedate(jsonObject.getString("notedate").substring(0, 16));
                    wareouth.setCustname(jsonObject.getString("custname"));
                    wareouth.setCustid(jsonObject.getLong("custid"));
                    wareouth.setStatetag(jsonObject.getInt("statetag"));
                    wareouth.setTotalamt(Float.parseFloat(jsonObject.getString("totalamt")));
                    wareouth.setTotalcurr(Double.parseDouble(jsonObject.getString("totalcurr")));
                    wareouth.setTotalcost(Double.parseDouble(jsonObject.getString("totalcost")));
                    wareouth.setOperant(jsonObject.getString("operant"));
                    datasetList.add(wareouth);
                    showrecord++;
                    keys.add(sKey);
                }
            }
            myAdapter.notifyDataSetChanged();
            // Taken again from keys.size(), replacing the running count from the loop.
            showrecord=keys.size();
            textFooter.setText("已显示" + showrecord + "条记录(共"+totalrecord+"条)");
        }
        catch (Exception e)
        {
            // Rows added before the failure stay in the list, and the footer still shows the
            // current counts.
            myAdapter.notifyDataSetChanged();
            showrecord=keys.size();
            textFooter.setText("已显示" + showrecord + "条记录(共"+totalrecord+"条)");
            ToastUtil.makeText(this,"数据异常:"+e.getMessage(),Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onLoad() {
        // Once every note is shown, the loading indicator stops and no request is made.
        if (showrecord >= totalrecord) {
            listView.loadComplete();
            return;
        }
        // After one second, page is raised and the next page is requested. loadComplete runs right
        // after the request starts, not when the response arrives.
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
     * 只更新某一个Item
     */
    public void updateSingleRow(ListView listView,int position){
        // Re-binds one row only while it is on screen. The child index is position minus the first
        // visible position: position 12 with row 9 first visible is child 3.
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int lastVisiblePosition = listView.getLastVisiblePosition();
        if(position<firstVisiblePosition || position>lastVisiblePosition)
            return;
        View view=listView.getChildAt(position - firstVisiblePosition);
        // getView is given the existing row view, so it fills the row in place without a full
        // notifyDataSetChanged.
        myAdapter.getView(position,view,listView);
    }

    public class MyAdapter extends BaseAdapter {
        /**
         * A single holder field is overwritten on every getView call and refers only to the row
         * being bound.
         */
        private MyAdapter.ViewHolder mHolder;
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
         * addItem, deleteItem and updateItem change only datasetList. Unlike myAdd and myDelete,
         * they leave keys and the counts unchanged, and each returns the new row count.
         */
        public int addItem(Wareouth item) {
            datasetList.add(0,item);
            notifyDataSetChanged();
            return getCount();
        }

        public int deleteItem(int position) {
            datasetList.remove(position);
            notifyDataSetChanged();
            return getCount();
        }

        public int updateItem(int position,Wareouth wareouth) {
            datasetList.set(position, wareouth);
            notifyDataSetChanged();
            return getCount();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_xsck, null);
                mHolder = new MyAdapter.ViewHolder();
                mHolder.textNoteno = convertView.findViewById(R.id.text_noteno);
                mHolder.textNotedate = convertView.findViewById(R.id.text_notedate);
                mHolder.textCustname = convertView.findViewById(R.id.text_custname);
                mHolder.textOperant = convertView.findViewById(R.id.text_operant);
                mHolder.textTotalamt = convertView.findViewById(R.id.text_totalamt);
                mHolder.textTotalcurr = convertView.findViewById(R.id.text_totalcurr);
                convertView.setTag(mHolder);
            } else {
                mHolder = (MyAdapter.ViewHolder) convertView.getTag();
            }
            Wareouth wareouth = datasetList.get(position);
            mHolder.textNoteno.setText(wareouth.getNoteno());
            mHolder.textNotedate.setText(wareouth.getNotedate());
            mHolder.textOperant.setText(wareouth.getOperant());
            // A custid of 0 shows a blank customer name, whatever custname holds.
            if (wareouth.getCustid()==0) mHolder.textCustname.setText("");
            else mHolder.textCustname.setText(wareouth.getCustname());
            mHolder.textTotalamt.setText("数量:"+ToolUtil.formatNumstr(wareouth.getTotalamt().toString()));

            // The amount shown is totalcurr plus totalcost, with 2 passed as the decimals
            // argument; for example, 100.5 and 20 pass 120.5.
            mHolder.textTotalcurr.setText("金额:"+ ToolUtil.formatDecimal(wareouth.getTotalcurr()+wareouth.getTotalcost(),2));

            // The color is set on both branches because a recycled row view keeps the color from
            // its previous row.
            if (wareouth.getStatetag()==1) mHolder.textNoteno.setTextColor(getResources().getColor(R.color.colorAccent));
            else mHolder.textNoteno.setTextColor(getResources().getColor(R.color.colorAccent2));

            return convertView;
        }

        class ViewHolder {
            TextView textNoteno;
            TextView textNotedate;
            TextView textCustname;
            TextView textOperant;
            TextView textTotalamt;
            TextView textTotalcurr;
        }
    }
}
