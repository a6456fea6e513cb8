/*
 * Shows a paged, pull-to-load list of cost notes from the server's paycost/list.do endpoint, with
 * the server's total amount above it. myFind resets the paging and the list, then myLoaddata posts
 * the filter fields as JSON on a background thread. A Handler reads the reply, and myLoadView
 * appends rows, skipping any note number already held in keys. The filter screen writes the public
 * filter fields through the static instance and then calls myFind. Other screens can patch the
 * list in place with myAdd and myDelete. Tapping a row, or choosing the add menu item, opens the
 * note screen, with curr0 holding that row's amount or zero.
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
import com.evmedex.evydress.model.Paycost;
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

//采购费用管理
public class CgfyglActivity extends BaseProgActivity implements PullListView.LoadListener {

    /**
     * Set in onCreate so other activities can reach this screen's filter fields and list methods;
     * it is null until then.
     */
    public static CgfyglActivity instance=null;
    public TopRightMenu mTopRightMenu;
    public TextView textSumcurr;

    public  MyAdapter myAdapter;
    public  ArrayList<Paycost> datasetList;

    /**
     * totalcurr is the server's sum for the whole query, not just the loaded pages; curr0 holds
     * the amount of the note being opened, or 0.00 for a new one.
     */
    public  Double totalcurr,curr0;
    public  String sMindate, sMaxdate, sRemark, sNoteno,sHandno,sHousename,sCgname,sProvname;
    /**
     * An iStatetag of 0 or 1 is sent as a state filter; 2, the default, leaves statetag out of the
     * request.
     */
    public  Integer iOrderid,iStatetag;
    /**
     * An id of 0 means no filter, because only positive ids are added to the request.
     */
    public  Long lHouseid,lCgid,lProvid;

    /**
     * These defaults give an unfiltered query except for the dates, which onCreate sets to today.
     */
    public CgfyglActivity() {
        myAdapter = new CgfyglActivity.MyAdapter();
        datasetList = new ArrayList<Paycost>();
        sMindate="";
        sRemark= "";
        sNoteno= "";
        sHandno="";
        sHousename="";
        sCgname="";
        sProvname="";
        iOrderid= 0;
        iStatetag=2;
        lHouseid = 0l;
        lCgid= 0l;
        lProvid= 0l;

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_comm_note);
        instance=this;

        myInit(true);

        buttonRight.setBackgroundResource(R.drawable.go_more_32dp);

        // The sum-amount label is hidden, leaving only the currency total, which is right-aligned.
        findViewById(R.id.text_sumamt).setVisibility(View.INVISIBLE);
        textSumcurr = (TextView) findViewById(R.id.text_sumcurr);
        textSumcurr.setGravity(Gravity.RIGHT);

        editFindbox.setHint("请输入单据号、供应商、店铺、费用名称查询");

        listView = (PullListView) findViewById(R.id.listView);
        listView.setInteface(this);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.account_line2)));
        listView.setDividerHeight(2);

        listView.setAdapter(myAdapter);
        listView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Rapid repeat taps are ignored so the note screen is not opened twice.
                        if(BaseActivity.isFastClick()) return;

                        // The row's amount goes into curr0 before the note screen starts; the note
                        // number is read from the row's own view.
                        viewIndex=position;
                        curr0=datasetList.get(viewIndex).getCurr();

                        TextView noteno=view.findViewById(R.id.text_noteno);

                        Intent intent = new Intent();
                        intent.setClass(CgfyglActivity.this, Cgfygl_noteActivity.class);
                        intent.putExtra("noteno", noteno.getText().toString());
                        startActivity(intent);
                    }
                }
        );

        // Both date bounds start as today's date string, so the first load covers a single day.
        sMindate= DateUtil.dateToStr(new Date());
        sMaxdate=sMindate;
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

        // The menu is 40% of the screen width, e.g. 288 px on a 720 px wide display.
        int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        mTopRightMenu

                .setWidth((int)(screenWidth * 0.4))
                .showIcon(true)
                .dimBackground(true)
                .needAnimationStyle(true)
                .setAnimationStyle(R.style.TRM_ANIM_STYLE)
                .addMenuList(menuItems)
                .setOnMenuItemClickListener(new TopRightMenu.OnMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position) {
                        switch (position) {
                            // An empty note number opens the note screen for a new note, and curr0
                            // is reset so no earlier amount carries over.
                            case 0:
                                //添加
                                curr0=0.00;

                                Intent intent = new Intent();
                                intent.setClass(CgfyglActivity.this, Cgfygl_noteActivity.class);
                                intent.putExtra("noteno", "");
                                startActivity(intent);
                                break;
                            case 1:
                                //过滤
                                Intent intent1 = new Intent();
                                intent1.setClass(CgfyglActivity.this, Cgfygl_filterActivity.class);
                                startActivity(intent1);
                                break;
                            default:
                                break;
                        }
                    }
                })
                .showAsDropDown(buttonRight);
    }

    /**
     * Inserts a note at the top without reloading. Its number goes into keys so a later page
     * cannot add it again, and both footer counts grow by one.
     */
    public void myAdd(Paycost paycost){
        datasetList.add(0,paycost);
        myAdapter.notifyDataSetChanged();

        keys.add(paycost.getNoteno());

        showrecord = keys.size();
        totalrecord++;

        textFooter.setText("已显示" + showrecord +  "条记录(共" + totalrecord + "条)");
    }

    /**
     * iPos must be the row's index in datasetList, while the key is removed by note number and
     * skipped if absent. page is recomputed from the rows left: with pagesize 20, 39 rows gives
     * page 1, so the next onLoad asks for page 2 again, and keys filters out any repeats.
     */
    public void myDelete(int iPos,String sNoteno){
        datasetList.remove(iPos);
        myAdapter.notifyDataSetChanged();

        int iKeypos= keys.indexOf(sNoteno);
        if(iKeypos>=0){ keys.remove(iKeypos);  }

        showrecord = keys.size();
        page = showrecord / pagesize;
        totalrecord--;
        textFooter.setText("已显示" + showrecord +  "条记录(共" + totalrecord + "条)");
    }

    @Override
    protected void myFind(){
        // Until a reply sets the real total, totalrecord is -1, so onLoad's check showrecord >=
        // totalrecord (0 >= -1) holds and no further page is requested.
        page = 1; totalrecord= -1; showrecord=0;
        datasetList.clear();

        keys.clear();

        // The adapter is told at once, so the cleared list is shown while the request runs.
        myAdapter.notifyDataSetChanged();

        myLoaddata();
    }

    @Override
    protected void myLoaddata(){
        JSONObject jsonReq=new JSONObject();
        try {
            jsonReq.put("findbox", editFindbox.getText());
            jsonReq.put("page", page);
            jsonReq.put("pagesize", pagesize);
            // Rows come newest first; myLoadView reads noteno, notedate, housename, cgname,
            // provname, statetag, curr and operant from each one.
            jsonReq.put("fieldlist", "a.id,a.noteno,a.notedate,a.curr,a.remark,a.provid,a.houseid,a.cgid,a.handno,a.operant,a.checkman,b.provname,c.housename,d.cgname,a.statetag");
            jsonReq.put("orderlist", "notedate desc ");
            jsonReq.put("mindate", sMindate);
            jsonReq.put("maxdate", sMaxdate);
            jsonReq.put("remark", sRemark);
            jsonReq.put("noteno", sNoteno);
            jsonReq.put("handno", sHandno);

            // State 2 means any state, so the key is left out.
            if(iStatetag.intValue()<2) jsonReq.put("statetag", iStatetag);

            if(lHouseid>0)jsonReq.put("houseid", lHouseid);
            if(lCgid>0)jsonReq.put("cgid", lCgid);
            if(lProvid>0)jsonReq.put("provid", lProvid);
        } catch (JSONException j) {
            ToastUtil.makeText(instance, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }

        // The signature comes from the account, user, access key and screen title; the body wraps
        // it beside the request under sign and data.
        String sign= HttpUtil.getSign(userInfo.getAccid(),userInfo.getUserid(),userInfo.getAccesskey(),progtitle);
        String sSend="{\"sign\":"+ sign +",\"data\":"+jsonReq+"}";
        String url= userInfo.getApiurl()+"paycost/list.do";

        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only messages whose what is 291 are processed; any other message is ignored.
                if (msg.what == 291) {
                    String response = msg.obj.toString();
                    try {
                        JSONObject jsonResp = new JSONObject(response);
                        int iResult=jsonResp.getInt("code");
                        // Code 0 is a refusal from the server: its message is shown, and page
                        // steps back so the next onLoad asks for the same page again.
                        if(iResult==0){
                            ToastUtil.makeText(CgfyglActivity.this, jsonResp.getString("msg"), Toast.LENGTH_SHORT).show();
                            if (page > 1) {
                                page--;
                            }
                            CustomProgressDialog.dismissprogress();
                        }else if(iResult<0){
                            setMsg(jsonResp.getString("msg"));
                            myRelogin(CgfyglActivity.this);
                        }else{
                            CgfyglActivity.this.myLoadView(jsonResp.getString("data"));
                            CustomProgressDialog.dismissprogress();
                        }
                    } catch (JSONException j) {
                        // A reply that is not valid JSON is reported as a network problem, and
                        // page is rolled back the same way as for code 0.
                        if (page > 1) {
                            page--;
                        }
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(CgfyglActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        j.printStackTrace();
                    }
                }
            }
        };

        CustomProgressDialog.showprogress(this, "", false);
        // AccessNetwork runs the POST off the main thread and reports to handler. handler was
        // created here on the main thread, so handleMessage can touch the views.
        new Thread(new AccessNetwork("POST", url, sSend, handler)).start();
    }

    /**
     * Reads total, totalcurr and list from the data payload; list is fetched as a string and then
     * parsed into an array.
     */
    private void myLoadView(String sResp){
        try {
            JSONObject jsonResp = new JSONObject(sResp);
            totalrecord= jsonResp.getInt("total");
            totalcurr=Double.parseDouble(jsonResp.getString("totalcurr"));
            textSumcurr.setText(ToolUtil.formatNumber(totalcurr,2));

            JSONArray jsonArray = new JSONArray(jsonResp.getString("list"));

            String noteno="";
            JSONObject item;
            int itemcount=jsonArray.length();

            for (int i = 0; i < itemcount; i++) {
                item = jsonArray.getJSONObject(i);
                noteno=item.getString("noteno");
                // Rows already shown are skipped, so overlapping pages, e.g. after myAdd pushes
                // rows down a page, add nothing twice.
                if(keys.indexOf(noteno)>=0)continue;

                Paycost paycost=new Paycost();
                paycost.setNoteno(noteno);
                // Only the first 16 characters of the date are kept, so yyyy-MM-dd HH:mm:ss
                // becomes yyyy-MM-dd HH:mm. A shorter string throws and ends in the catch below.
                paycost.setNotedate(item.getString("notedate").substring(0,16));
                paycost.setHousename(item.getString("housename"));
                paycost.setCgname(item.getString("cgname"));
                paycost.setProvname(item.getString("provname"));
                paycost.setStatetag(item.getInt("statetag"));
                paycost.setCurr(Double.parseDouble(item.getString("curr")));
                paycost.setOperant(item.getString("operant"));

                datasetList.add(paycost);
                showrecord++;
                keys.add(noteno);
            }

            myAdapter.notifyDataSetChanged();
            // showrecord is reset from keys so the footer matches the distinct notes held,
            // whatever the loop counted.
            showrecord = keys.size();
            textFooter.setText("已显示" + showrecord +  "条记录(共" + totalrecord + "条)");
        }  catch (Exception e){
            myAdapter.notifyDataSetChanged();
            ToastUtil.makeText(this, "数据异常:"+e.getMessage(),Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onLoad() {
        // Once every record the server counted is shown, the footer spinner stops without a
        // request.
        if(showrecord >= totalrecord){
            listView.loadComplete();
            return;
        }

        // The next page is requested after one second. loadComplete is called as soon as the
        // request starts, not when its reply arrives.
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
     * Caches a row's text views on its tag so getView looks them up only once per inflated row.
     */
    class ViewHolder{
        TextView textNoteno;
        TextView textNotedate;
        TextView textHousename;
        TextView textOperant;
        TextView textProvname;
        TextView textRemark;
        TextView textCurr;
    }

    public class MyAdapter extends BaseAdapter {
        /**
         * Shared between calls; each getView points it at the holder of the row being bound.
         */
        private ViewHolder mHolder;

        public MyAdapter() {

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
            // The position doubles as the id, so ids shift when rows are added or removed.
            return position;
        }


        /**
         * Like myAdd it inserts at the top, but keys and the footer counts are left untouched; it
         * returns the new row count.
         */
        public int addItem(Paycost data) {
            datasetList.add(0,data);
            notifyDataSetChanged();
            return getCount();
        }
        public int deleteItem(int position) {
            datasetList.remove(position);
            notifyDataSetChanged();
            return getCount();

        }

        public int updateItem(int position,Paycost data) {
            datasetList.set(position,data);
            notifyDataSetChanged();
            return getCount();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // New rows are inflated and their views cached in a ViewHolder; recycled rows reuse
            // the holder from their tag.
            if (convertView == null) {

                convertView = getLayoutInflater().inflate(R.layout.item_cgfygl, null);

                mHolder = new ViewHolder();
                mHolder.textNoteno = (TextView) convertView.findViewById(R.id.text_noteno);
                mHolder.textNotedate = (TextView) convertView.findViewById(R.id.text_notedate);
                mHolder.textHousename = (TextView) convertView.findViewById(R.id.text_housename);
                mHolder.textOperant = (TextView) convertView.findViewById(R.id.text_operant);
                mHolder.textProvname = (TextView) convertView.findViewById(R.id.text_provname);
                mHolder.textCurr = (TextView) convertView.findViewById(R.id.text_curr);

                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }

            Paycost paycost=datasetList.get(position);
            mHolder.textNoteno.setText(paycost.getNoteno());
            mHolder.textNotedate.setText(paycost.getNotedate());
            mHolder.textOperant.setText(paycost.getOperant());
            // The house name and cost name are joined with a dot in one field.
            mHolder.textHousename.setText(paycost.getHousename()+ "." +paycost.getCgname());
            mHolder.textProvname.setText(paycost.getProvname());
            mHolder.textCurr.setText(ToolUtil.formatDecimal(paycost.getCurr(), 2));

            // A statetag of 1 colours the note number with colorAccent; every other state uses
            // colorAccent2.
            if(paycost.getStatetag()==1){
                mHolder.textNoteno.setTextColor(getResources().getColor(R.color.colorAccent));
            }else{
                mHolder.textNoteno.setTextColor(getResources().getColor(R.color.colorAccent2));
            }
            return convertView;
        }
    }

    // 刷新单行内容
    public void updateSingleRow(ListView listView, int position){
        // Re-binds one row in place only while it is on screen. The child index is the position
        // minus the first visible one, e.g. position 12 with 10 first visible is child 2.
        int start = listView.getFirstVisiblePosition();
        int end = listView.getLastVisiblePosition();
        if(position >= start && position <= end){
            View currentView = listView.getChildAt(position - start);
            myAdapter.getView(position, currentView, listView);
        }
    }

}
