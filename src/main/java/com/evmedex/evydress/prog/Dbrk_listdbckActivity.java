/*
 * Shows a paged, pull-to-load list of allot-out notes that the server's allotouth/list1.do
 * endpoint returns. By default it covers the last 90 days, with the user's own house as the
 * receiving house. myFind resets paging and the duplicate-key list, then calls myLoaddata, which
 * posts a signed JSON query on a background thread and handles the reply in a Handler; a good
 * reply goes to myLoadView, which appends rows to datasetList. PullListView calls onLoad to fetch
 * further pages until the shown count reaches the server total. Tapping a row hands its note
 * number to DbrkActivity.instance, which must already exist because request signing also reads its
 * progtitle.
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
import com.evmedex.evydress.R;
import com.evmedex.evydress.model.Allotouth;
import com.evmedex.pullview.PullListView;
import com.evmedex.tools.AccessNetwork;
import com.evmedex.tools.CustomProgressDialog;
import com.evmedex.tools.DateUtil;
import com.evmedex.tools.HttpUtil;
import com.evmedex.tools.ToastUtil;
import com.evmedex.tools.ToolUtil;
import com.evmedex.toprightmenu.TopRightMenu;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 调拨出库单
public class Dbrk_listdbckActivity extends BaseActivity implements PullListView.LoadListener{

    /**
     * Set in onCreate, so it always holds the most recently created instance of this screen.
     */
    public static Dbrk_listdbckActivity instance;

    /**
     * page is 1-based; totalrecord is -1 until the first reply arrives; myInit replaces the
     * default pagesize of 10 with the user's setting.
     */
    public Integer page = 1,pagesize=10,totalrecord,showrecord;
    public PullListView listView;
    public TextView textFooter;
    public MyAdapter myAdapter = new MyAdapter();
    public ArrayList<Allotouth> datasetList =  new ArrayList<Allotouth>();

    public int viewIndex;

    public TopRightMenu mTopRightMenu;

    /**
     * Query filters sent with every request; onCreate sets sMindate and sMaxdate to 90 days ago
     * and today.
     */
    public String sMindate = "",sMaxdate,sWareno="",sRemark="",sNoteno="",sHandno="",sTohousename="",sHousename="",
            sWarename="",sProdyear="",sSeasonname="";
    // iStatetag 小于 2 时才按状态筛选
    public Integer iOrderid=0, iStatetag=2;
    /**
     * A house id is only sent when it is above 0, so 0 means no house filter.
     */
    public Long lHouseid=0L,lTohouseid=0L;

    private TextView textSumamt, textSumcurr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comm_note);

        instance = this;
        myInit(true);

        textTitle.setText("选择调拨出库单");

        buttonRight.setBackgroundResource(R.drawable.go_filter_32dp);

        listView = (PullListView) findViewById(R.id.listView);
        listView.setInteface(this);

        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.account_line2)));
        listView.setDividerHeight(2);

        listView.setAdapter(myAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                // Returns early when isFastClick reports true, so a quick second tap cannot hand
                // over a note twice.
                if( isFastClick() )return;
                viewIndex = index;
                // The note number goes to DbrkActivity, which builds a new note from it before
                // this screen closes.
                DbrkActivity.instance.myNewNoteFromAllotout(datasetList.get(viewIndex).getNoteno());
                Dbrk_listdbckActivity.this.finish();
            }
        });

        sMaxdate = DateUtil.dateToStr(new Date());
        sMindate = DateUtil.dateToStr(DateUtil.getDataAdd(new Date(),-90));

        // The receiving house defaults to the user's own house, so the first list shows notes sent
        // to it.
        lTohouseid = userInfo.getHouseid();
        sTohousename = userInfo.getHousename();
        myFind();

    }

    /**
     * 返回事件
     */
    @Override
    public void onBackPressed() {
        myReturn();
    }

    @Override
    protected void myReturn() {
        finish();
    }

    @Override
    protected void myInit(Boolean isNew) {

        super.myInit(isNew);

        // Runs after setContentView, so text_footer can be found; pagesize is taken from the user
        // settings.
        pagesize = userInfo.getPageSize();

        textFooter = (TextView) findViewById(R.id.text_footer);

    }


    @Override
    protected void myRightButtonClick() {

        Intent intent = new Intent();
        // Opens Dbrk_listdbck1Activity; this screen stays open underneath it.
        intent.setClass(this, Dbrk_listdbck1Activity.class);
        startActivity(intent);
    }



    /**
     * Resets paging and clears keys, the list of note numbers already shown, so that a new query
     * starts from an empty list.
     */
    public void myFind() {

        page = 1;
        totalrecord = -1;
        showrecord = 0;

        datasetList.clear();
        myAdapter.notifyDataSetChanged();
        keys.clear();

        myLoaddata();
    }


    private void myLoaddata() {

        //3，请求对body序列化
        JSONObject jo = new JSONObject();

        try {

            jo.put("page",page);
            jo.put("pagesize",pagesize);
            jo.put("fieldlist","a.id,a.noteno,a.notedate,a.houseid," +
                    "a.tohouseid,a.handno,a.noteno1,a.orderno,a.statetag,a.operant," +
                    "a.checkman,a.remark,b.housename,c.housename as tohousename,a.totalamt,a.totalcurr");
            jo.put("orderlist","notedate desc ");

            jo.put("mindate",sMindate);
            jo.put("maxdate",sMaxdate);
            jo.put("remark",sRemark);
            jo.put("noteno",sNoteno);
            jo.put("handno",sHandno);
            jo.put("wareno",sWareno);

            // Status is filtered only for values below 2. For example, iStatetag 1 sends statetag
            // 1, while the default of 2 sends no statetag, so notes of every status are listed.
            if (iStatetag<2)jo.put("statetag",iStatetag);

            if (lHouseid > (long)0)jo.put("houseid",lHouseid);
            if (lTohouseid > (long)0)jo.put("tohouseid",lTohouseid);


        } catch (JSONException e) {
            ToastUtil.makeText(Dbrk_listdbckActivity.this,"系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }

        //1,构造一个body
        String body = "{\"sign\":"+ HttpUtil.getSign(userInfo.getAccid(),userInfo.getUserid(),userInfo.getAccesskey(),DbrkActivity.instance.progtitle)+",\"data\":"+ jo +"}";

        //2,构造请求地址
        String url = userInfo.getApiurl()+"allotouth/list1.do";

        Handler mHandler = new Handler(){

            @Override
            public void handleMessage(Message msg) {

                // Only messages whose what is 291 are handled; any other message is ignored.
                if ( 291 == msg.what ) {

                    String json = msg.obj.toString();

                    try {

                        JSONObject jo = new JSONObject(json);

                        int code = jo.getInt("code");

                        // Code 0 is a server refusal. The page is rolled back so the next onLoad
                        // asks for the same page again: a failed page 3 sets page to 2, and the
                        // next onLoad raises it back to 3.
                        if ( 0 == code ) {
                            ToastUtil.makeText(Dbrk_listdbckActivity.this,jo.getString("msg"), Toast.LENGTH_SHORT).show();
                            if (page > 1) {
                                page--;
                            }
                            CustomProgressDialog.dismissprogress();
                        }
                        else if ( code < 0 ) {
                            setMsg(jo.getString("msg"));
                            myRelogin(Dbrk_listdbckActivity.this);
                        }
                        else {
                            myLoadView(jo.getString("data"));
                            CustomProgressDialog.dismissprogress();
                        }

                    }  catch (JSONException e) {
                        // An unreadable reply rolls the page back in the same way as a refusal.
                        if (page > 1) {
                            page--;
                        }
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(Dbrk_listdbckActivity.this,"网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                }

            }

        };

        // The progress dialog is shown before the thread starts. The Handler was created on this
        // thread, so the reply is handled here.
        CustomProgressDialog.showprogress(this, "", false);
        new Thread( new AccessNetwork("POST",url,body,mHandler)).start();

    }

    private void myLoadView(String data) {

        System.out.println(">>>>> myLoadview " + data);

        try {

            JSONObject jo = new JSONObject(data);
            // The server's full match count, which onLoad compares with showrecord to decide when
            // to stop paging.
            totalrecord = jo.getInt("total");

            JSONArray js = new JSONArray(jo.getString("list"));
            int len = js.length();

            for (int i = 0; i < len; i++) {
                jo = js.getJSONObject(i);

                String sNoteno = jo.getString("noteno");

                // Skips notes already listed; this can happen when new notes shift rows from one
                // page onto the next.
                if ( keys.indexOf(sNoteno) >= 0 ) continue;

                Allotouth oAllotouth = new Allotouth();

                oAllotouth.setNoteno(sNoteno);

                // Keeps the first 16 characters, so "yyyy-MM-dd HH:mm:ss" becomes "yyyy-MM-dd
                // HH:mm". A shorter value throws, and the catch below handles it.
                oAllotouth.setNotedate(jo.getString("notedate").substring(0,16));
                oAllotouth.setHousename(jo.getString("housename"));
                oAllotouth.setTohousename(jo.getString("tohousename"));
                oAllotouth.setStatetag(jo.getInt("statetag"));
                // A number that fails to parse ends the loop at that row; rows added before it
                // stay in the list.
                oAllotouth.setTotalamt(Float.parseFloat(jo.getString("totalamt")));
                oAllotouth.setTotalcurr(Double.parseDouble(jo.getString("totalcurr")));
                oAllotouth.setOperant(jo.getString("operant"));

                datasetList.add(oAllotouth);
                showrecord = showrecord+1;

                keys.add(sNoteno);

            }

            myAdapter.notifyDataSetChanged();

            // Recomputed from keys, which grows together with datasetList, so the footer matches
            // the rows actually held.
            showrecord = (int) keys.size();
            textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");

        } catch (Exception e) {
            // Shows any rows added before the error, then reports the exception message.
            myAdapter.notifyDataSetChanged();
            ToastUtil.makeText(this, "数据异常:"+e.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }


    @Override
    public void onLoad() {

        // Stops when every record is shown. For example, with a total of 25 and a pagesize of 10,
        // pages 1 to 3 give 25 rows, and the next pull stops. Before the first reply, 0 >= -1 also
        // stops.
        if (showrecord >= totalrecord) {
            listView.loadComplete();
            return;
        }

        // After one second it raises the page and starts the request. loadComplete runs as soon as
        // the request has started, not when the reply arrives.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                page++;
                myLoaddata();
                listView.loadComplete();
            }
        }, 1000);

    }


    /**
     * Adapter that reads datasetList directly; each change method calls notifyDataSetChanged and
     * returns the new row count.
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

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inserts at the top rather than the end, and does not add the note number to keys.
         */
        public int addItem(Allotouth oAllotouth) {
            datasetList.add(0,oAllotouth);
            this.notifyDataSetChanged();
            return getCount();
        }


        public int deleteItem(int position) {
            datasetList.remove(position);
            this.notifyDataSetChanged();
            return getCount();
        }


        public int updateItem(int viewIndex, Allotouth oAllotouth) {
            datasetList.set(viewIndex,oAllotouth);
            this.notifyDataSetChanged();
            return getCount();
        }

        /**
         * A single holder field, reassigned on each getView call; it is only valid during that
         * call.
         */
        private Dbrk_listdbckActivity.MyAdapter.ViewHolder mHolder;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new row is inflated and its views are cached in the tag; a recycled row reuses the
            // cached holder.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_firsthouse, null);

                mHolder = new Dbrk_listdbckActivity.MyAdapter.ViewHolder();
                mHolder.textNoteno = (TextView) convertView.findViewById(R.id.text_noteno);
                mHolder.textNotedate = (TextView) convertView.findViewById(R.id.text_notedate);
                mHolder.textHousename = (TextView) convertView.findViewById(R.id.text_housename);;
                mHolder.textOperant = (TextView) convertView.findViewById(R.id.text_operant);
                mHolder.textTotalamt = (TextView) convertView.findViewById(R.id.text_totalamt);
                mHolder.textTotalcurr = (TextView) convertView.findViewById(R.id.text_totalcurr);

                convertView.setTag(mHolder);

            } else {

                mHolder = (Dbrk_listdbckActivity.MyAdapter.ViewHolder) convertView.getTag();

            }


            final Allotouth oAllotouth = datasetList.get(position);

            mHolder.textNoteno.setText(oAllotouth.getNoteno());
            mHolder.textNotedate.setText(oAllotouth.getNotedate());
            mHolder.textOperant.setText(oAllotouth.getOperant());
            // Shown as sending house -> receiving house.
            mHolder.textHousename.setText(oAllotouth.getHousename()+"->"+oAllotouth.getTohousename());

            mHolder.textTotalamt.setText("数量:"+ ToolUtil.formatNumstr(oAllotouth.getTotalamt().toString()));
            mHolder.textTotalcurr.setText("金额:"+ ToolUtil.formatDecimal(oAllotouth.getTotalcurr(),2));

            // Status 1 colors the note number with colorAccent; every other status uses
            // colorAccent2.
            if (oAllotouth.getStatetag() == 1) {
                mHolder.textNoteno.setTextColor(getResources().getColor(R.color.colorAccent));
            } else {
                mHolder.textNoteno.setTextColor(getResources().getColor(R.color.colorAccent2));
            }

            return convertView;
        }

        class ViewHolder {
            TextView
                    textNoteno,
                    textNotedate,
                    textHousename ,         // 调出店 -> 调入店
                    textOperant,            // 业务员
                    textTotalamt,           // 数量
                    textTotalcurr;          // 金额
        }

    }


    /**
     * Redraws one row in place, and only when it is visible. The adapter position is turned into a
     * child index by subtracting the first visible position: with start 5 and viewIndex 7, child 2
     * is rebound by getView.
     */
    public void updateSingleRow(ListView listView, int viewIndex) {

        int start = listView.getFirstVisiblePosition();
        int end = listView.getLastVisiblePosition();

        if (viewIndex < start || viewIndex > end) {
            return;
        }

        View view = listView.getChildAt(viewIndex - start);
        myAdapter.getView(viewIndex, view, listView);

    }

}
