/*
 * Shows one cash book's detail entries in a pull-to-load list, fetched page by page from the
 * server's bookdetail/list.do endpoint between sMindate and sMaxdate. onCreate reads the book from
 * the intent extras, sets the default date window from the saved day span, and calls myFind.
 * myFind resets paging and calls myLoaddata, whose response handler passes the data to myLoadView,
 * which appends unseen rows and refreshes the totals. onLoad asks for further pages while fewer
 * rows are shown than the server total. The filter screen uses the static instance to write the
 * date window and call myFind, while myAdd and myDelete patch the list and totals locally without
 * a reload.
 */
package com.evmedex.evydress.prog;

import android.content.Intent;
import android.content.SharedPreferences;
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
import com.evmedex.evydress.model.Bookdetail;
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

public class Xjrjz_mxActivity extends BaseActivity implements PullListView.LoadListener{

    /**
     * Set in onCreate; the filter screen reaches this activity's date fields and myFind through
     * it.
     */
    public static Xjrjz_mxActivity instance;
    public MyAdapter myAdapter = new MyAdapter();
    public PullListView listView;
    /**
     * Rows backing the adapter, in server order; kept in step with keys, whose entries are the row
     * ids as strings.
     */
    public ArrayList<Bookdetail> datasetList = new ArrayList<>();
    public TextView textFooter;
    public TextView textFirstcurr;
    public TextView textIncurr;
    public TextView textOutcurr;
    public TextView textBalcurr;

    public TopRightMenu mTopRightMenu;
    /**
     * Position of the last tapped row.
     */
    public int viewIndex;

    // Here are the parameters received from the previous interface
    public String bookname;
    public Long iBookid = 0L;
    public String sCreatedate;
    public Double firstcurr;

    public Integer noused = 0;              //Jump to bill interface, no use

    // for query interface, sent to server
    public Integer page  = 1;
    /**
     * Overwritten in onCreate with the user's page size.
     */
    public Integer pagesize  = 10;

    // Get from the service and notify the UI changes in time
    public Integer totalrecord;
    /**
     * Totals for the current window as last reported by the server, then adjusted locally by myAdd
     * and myDelete.
     */
    public Double totalincurr;
    public Double totaloutcurr;
    public Double balcurr;

    // for record total, it's changed when delete or new add;
    public Integer showrecord;

    // for query conditions
    public String sMaxdate;
    /**
     * Both dates use the DateUtil.dateToStr format and are sent as mindate and maxdate.
     */
    public String sMindate;

    // end for query conditions

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xjrjz_mx);
        myInit(true);

        instance = this;

        pagesize = userInfo.getPageSize();

        textFooter = findViewById(R.id.text_footer);
        textFirstcurr = findViewById(R.id.text_firstcurr);
        textIncurr = findViewById(R.id.text_incurr);
        textOutcurr = findViewById(R.id.text_outcurr);
        textBalcurr = findViewById(R.id.text_balcurr);

        // basic data
        Bundle bundle = getIntent().getExtras();
        // getExtras is dereferenced directly, so the caller must supply extras; bookid falls back
        // to 0 when absent.
        iBookid = bundle.getLong("bookid",0);
        sCreatedate = bundle.getString("createdate");
        firstcurr = bundle.getDouble("firstcurr");
        bookname = bundle.getString("bookname");
        textTitle.setText("『" + bookname + "』");

        buttonRight.setBackgroundResource(R.drawable.go_more_32dp);

        listView = findViewById(R.id.listView);
        //Set the interface callback
        listView.setInteface(Xjrjz_mxActivity.this);
        //Set the Item split line height
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.account_line2)));
        listView.setDividerHeight(2);

        listView.setAdapter(myAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long arg3) {
                // The tapped position indexes datasetList directly, because the adapter's
                // positions match the list indexes.
                viewIndex = position;
                Intent intent = new Intent();
                intent.setClass(Xjrjz_mxActivity.this, Xjrjz_jzActivity.class);
                intent.putExtra("id", datasetList.get(viewIndex).getId());
                String sNote = datasetList.get(viewIndex).getNotedate();
                // The first four characters of notedate are passed as tableyear, so notedate must
                // start with a four-digit year.
                String sYear = sNote.substring(0,4);
                intent.putExtra("tableyear",sYear);
                startActivity(intent);
            }
        });

        // Conditional initialization
        sMaxdate = DateUtil.dateToStr(new Date());

        // days is the span saved by the filter screen, or 0 when none was saved; the window ends
        // today and starts from getDataAdd with the negated count.
        SharedPreferences prefs = getSharedPreferences("xjrjz", MODE_PRIVATE);
        int days = prefs.getInt("days", 0);
        sMindate = DateUtil.dateToStr(DateUtil.getDataAdd(sMaxdate,-days));

        myFind();
    }

    /**
     * Removes the row at position and reverses its amounts in the totals. For a row with in 50 and
     * out 20, totals of in 300, out 100 and balance 200 become 250, 80 and 200 - 50 + 20 = 170.
     * The id leaves keys, showrecord follows keys.size(), and totalrecord drops by one.
     */
    public void myDelete(int position, Long id){
        Double mincurr = datasetList.get(position).getIncurr();
        Double moutcurr = datasetList.get(position).getOutcurr();
        datasetList.remove(position);
        myAdapter.notifyDataSetChanged();

        int index1 = keys.indexOf(id.toString());
        if (index1 >= 0){
            keys.remove(index1);
        }

        showrecord = keys.size();
        totalrecord = totalrecord - 1;

        totalincurr = totalincurr - mincurr;
        totaloutcurr = totaloutcurr - moutcurr;
        balcurr = balcurr - mincurr + moutcurr;

        textIncurr.setText("收:" + ToolUtil.formatNumber(totalincurr,2));
        textOutcurr.setText("支:" + ToolUtil.formatNumber(totaloutcurr,2));
        textBalcurr.setText("余:" + ToolUtil.formatNumber(balcurr,2));

        textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");
    }

    /**
     * Appends detail at the end and adds its amounts to the totals. The new balance, e.g. 200 +
     * (30 - 10) = 220, is also stored on the detail so its row shows the running balance. Its id
     * goes into keys, so myLoadView skips it if a later page returns the same id.
     */
    public void myAdd(Bookdetail detail){
        int position = datasetList.size();

        Double mincurr = detail.getIncurr();
        Double moutcurr = detail.getOutcurr();

        totalincurr = totalincurr + mincurr;
        totaloutcurr = totaloutcurr + moutcurr;
        balcurr = balcurr + (mincurr - moutcurr);

        textIncurr.setText("收:" + ToolUtil.formatNumber(totalincurr,2));
        textOutcurr.setText("支:" + ToolUtil.formatNumber(totaloutcurr,2));
        textBalcurr.setText("余:" + ToolUtil.formatNumber(balcurr,2));

        detail.setBalcurr(balcurr);

        datasetList.add(position, detail);
        myAdapter.notifyDataSetChanged();

        keys.add(detail.getId().toString());

        showrecord = keys.size();
        totalrecord = totalrecord + 1;

        textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");
    }

    @Override
    protected void myReturn(){
        finish();
    }

    @Override
    protected void myRightButtonClick(){

        // A new menu is built on every tap of the right button.
        mTopRightMenu = new TopRightMenu(this);

        List<MenuItem> menuItems = new ArrayList<>();
        menuItems.add(new MenuItem(R.drawable.menu_jz_24dp, "记账"));
        menuItems.add(new MenuItem(R.drawable.menu_zz_24dp, "转账"));
        menuItems.add(new MenuItem(R.drawable.menu_filter_24dp, "过滤"));

        // Menu width is 40% of the display width, e.g. 432 pixels on a 1080-pixel display.
        int w = getWindowManager().getDefaultDisplay().getWidth();
        double dw = w * 0.4;

        mTopRightMenu
                .setWidth((int)dw)
                .showIcon(true)
                .dimBackground(true)
                .needAnimationStyle(true)
                .setAnimationStyle(R.style.TRM_ANIM_STYLE)  //Define the animation style of displaying menu
                .addMenuList(menuItems)
                .setOnMenuItemClickListener(new TopRightMenu.OnMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position) {
                        Intent intent ;
                        // Actions are chosen by the item's label text, so the labels added above
                        // must match the ones compared here.
                        String text = mTopRightMenu.getMenuItemList().get(position).getText();
                        if (text.equals("过滤")){
                            intent = new Intent();
                            intent.setClass(Xjrjz_mxActivity.this, Xjrjz_mx_filterActivity.class);
                            startActivity(intent);
                        }else if(text.equals("记账")){
                            intent = new Intent();
                            intent.setClass(Xjrjz_mxActivity.this, Xjrjz_jzActivity.class);
                            // Passes id 0, where a row tap passes the row's record id.
                            intent.putExtra("id",0);
                            startActivity(intent);
                        }else if(text.equals("转账")){
                            intent = new Intent();
                            intent.setClass(Xjrjz_mxActivity.this, Xjrjz_zzActivity.class);
                            startActivity(intent);
                        }
                    }
                }).showAsDropDown(buttonRight);
    }

    /**
     * Starts a fresh query. totalrecord becomes -1, so onLoad's check showrecord < totalrecord (0
     * < -1) fails until the first response arrives. The list and keys are emptied so that no old
     * ids suppress new rows.
     */
    public void myFind(){

        page = 1;
        totalrecord = -1;
        showrecord = 0;

        datasetList.clear();
        myAdapter.notifyDataSetChanged();
        keys.clear();

        myLoaddata();
    }

    private void myLoaddata() {

        // data
        JSONObject data = new JSONObject();

        try {
            data.put("page", page);
            data.put("pagesize", pagesize);
            data.put("orderlist","notedate,id");    //id is main key, must.
            data.put("bookid",iBookid);
            data.put("mindate",sMindate);
            data.put("maxdate",sMaxdate);
            data.put("createdate",sCreatedate);
        }catch(JSONException e){
            ToastUtil.makeText(this,"系统错误，请重试!",Toast.LENGTH_SHORT).show();
            return;
        }

        // sign
        String s = HttpUtil.getSign(userInfo.getAccid(),userInfo.getUserid(),
                userInfo.getAccesskey(),XjrjzActivity.instance.progtitle);

        // get post parameters
        String param = "{\"sign\":" + s + ",\"data\":" + data +  "}";

        // get url
        String classname = "bookdetail";
        // The body splices the sign in as-is next to the data object, so the sign must already be
        // a JSON value; the url is the user's API base followed by bookdetail/list.do.
        String methodname = "list.do";
        String urlPath = userInfo.getApiurl() + classname + "/" + methodname;

        // Handler is used to implement the processing result of UI update operation.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The handler is created on the UI thread, so this runs there and may update
                // views; only messages whose what is 291 are handled.
                if (msg.what == 291) {
                    String result = msg.obj.toString();
                    try {
                        JSONObject obj = new JSONObject(result);
                        // Return the result code of the interface, which is required to be exchanged with the server.
                        //     code < 0 error message needs to be returned
                        //     code = 0 Information Prompt
                        //     code > 0 There is data returned, the return operation is successful

                        int code = obj.getInt("code");

                        if (code == 0) {
                            // normal information
                            ToastUtil.makeText(Xjrjz_mxActivity.this,obj.getString("msg"),Toast.LENGTH_SHORT).show();
                            // Undoes onLoad's increment so the next pull retries the same page;
                            // page never drops below 1.
                            if (page > 1) {
                                page--;
                            }
                            CustomProgressDialog.dismissprogress();
                        } else if (code < 0) {
                            // False        data empty,but code < 0, it is error.
                            setMsg(obj.getString("msg"));
                            myRelogin(Xjrjz_mxActivity.this);

                        } else {
                            // True : judge different function, and deal with different processing
                            myLoadView(obj.getString("data"));
                            CustomProgressDialog.dismissprogress();
                        }
                    } catch (JSONException e) {
                        // An unparseable response is treated like a failed page: the page counter
                        // rolls back and the dialog closes.
                        if (page > 1) {
                            page--;
                        }
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(Xjrjz_mxActivity.this,"网络连接异常，请检查！",Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                }
            }
        };

        // Post the request on a background thread
        CustomProgressDialog.showprogress(this, "", false);
        // The progress dialog is shown before the thread starts and is closed by the handler.
        new Thread(new AccessNetwork("POST", urlPath, param, handler)).start();

    }

    /**
     * Reads the total, the first-page opening balance, the window totals and the row list. Rows
     * whose id is already in keys are skipped, so overlapping pages or locally added rows appear
     * once. On any parse error, rows added so far stay, the adapter refreshes and the message is
     * shown.
     */
    private void myLoadView(String result) {
        try {

            JSONObject obj = new JSONObject(result);

            // get main object

            totalrecord = obj.getInt("total");

            // The opening balance label is set only from the first page; later pages leave it
            // unchanged.
            if (page == 1) {
                // if it's first page, must make first money
                Double dMoney = Double.parseDouble(obj.getString("firstcurr"));
                textFirstcurr.setText("余:" + ToolUtil.formatNumber(dMoney,2));
            }
            // Amounts arrive as strings and are parsed with Double.parseDouble; each page's
            // response replaces the totals.
            totalincurr = Double.parseDouble(obj.getString("totalincurr"));
            totaloutcurr = Double.parseDouble(obj.getString("totaloutcurr"));
            balcurr = Double.parseDouble(obj.getString("balcurr"));

            textIncurr.setText("收:" + ToolUtil.formatNumber(totalincurr,2));
            textOutcurr.setText("支:" + ToolUtil.formatNumber(totaloutcurr,2));
            textBalcurr.setText("余:" + ToolUtil.formatNumber(balcurr,2));

            JSONArray arr = new JSONArray(obj.getString("list"));

            int len = arr.length();
            for (int i = 0; i < len; i++) {

                JSONObject jsonObject = arr.getJSONObject(i);
                Long id = jsonObject.getLong("id");
                if (keys.indexOf(id.toString())< 0){
                    Bookdetail ud = new Bookdetail();
                    ud.setId(id);
                    ud.setSubname(jsonObject.getString("subname"));
                    ud.setNotedate(jsonObject.getString("notedate"));
                    ud.setRemark(jsonObject.getString("remark"));
                    ud.setIncurr(Double.parseDouble(jsonObject.getString("incurr")));
                    ud.setOutcurr(Double.parseDouble(jsonObject.getString("outcurr")));
                    ud.setBalcurr(Double.parseDouble(jsonObject.getString("balcurr")));
                    ud.setLastop(jsonObject.getString("lastop"));
                    ud.setCheckman(jsonObject.getString("checkman"));

                    datasetList.add(ud);
                    showrecord += 1;
                    keys.add(id.toString());
                }
            }
            myAdapter.notifyDataSetChanged();

            // showrecord is reset to keys.size(), which also counts ids added by myAdd.
            showrecord = keys.size();
            textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");

        } catch (Exception e) {
            myAdapter.notifyDataSetChanged();
            ToastUtil.makeText(this,"数据异常:" + e.getMessage(),Toast.LENGTH_SHORT).show();
            return;
        }
    }

    /**
     * Called by PullListView when more rows are wanted. With total 25, page size 10 and 10 shown,
     * 10 < 25, so page becomes 2 and loads after one second; at 25 shown it only ends the loading
     * state. loadComplete runs right after the request starts, not when its response arrives.
     */
    @Override
    public void onLoad() {

        if (showrecord < totalrecord) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    page += 1;
                    // load the next page
                    myLoaddata();

                    // refresh completed
                    listView.loadComplete();
                }
            }, 1000);
        }else{
            // for stop auto refresh
            listView.loadComplete();
        }
    }

    /**
     * Binds datasetList rows to item_xjrjz_mx views, reusing recycled views through a ViewHolder
     * kept in each view's tag.
     */
    public class MyAdapter extends BaseAdapter {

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
            // Ids are list positions, not record ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_xjrjz_mx, null);
                mHolder = new ViewHolder();
                mHolder.textNotedate = (TextView) convertView.findViewById(R.id.text_notedate);
                mHolder.textSubname = (TextView) convertView.findViewById(R.id.text_subname);
                mHolder.textCurr = (TextView) convertView.findViewById(R.id.text_curr);
                mHolder.textBalcurr = (TextView) convertView.findViewById(R.id.text_balcurr);
                mHolder.textRemark = (TextView) convertView.findViewById(R.id.text_remark);
                mHolder.textLastop = (TextView) convertView.findViewById(R.id.text_lastop);
                mHolder.textCheckman = (TextView) convertView.findViewById(R.id.text_checkman);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }

            Bookdetail bean = datasetList.get(position);

            mHolder.textSubname.setText(bean.getSubname());
            // Shows the first 16 characters of notedate, so notedate must be at least that long.
            mHolder.textNotedate.setText(bean.getNotedate().substring(0,16));
            mHolder.textRemark.setText(bean.getRemark());
            mHolder.textLastop.setText(bean.getLastop());

            // The amount column is in minus out, e.g. in 0 and out 25.5 gives -25.5.
            Double d = bean.getIncurr() - bean.getOutcurr();
            mHolder.textCurr.setText(ToolUtil.formatNumber(d,2));
            mHolder.textBalcurr.setText("余:" + ToolUtil.formatNumber(bean.getBalcurr(),2));

            return convertView;
        }

        class ViewHolder {
            TextView textNotedate;
            TextView textSubname;
            TextView textCurr;
            TextView textBalcurr;
            TextView textRemark;
            TextView textLastop;
            TextView textCheckman;
        }
    }

    /**
     * Update a single record
     */
    public void updateSingleRow(ListView listView, int position) {

        // Rebinds one row in place without notifyDataSetChanged; a row outside the visible range
        // is left for getView on scroll. The child index is relative to the first visible row,
        // e.g. position 12 with row 9 first visible is child 3.
        int firstVisPos = listView.getFirstVisiblePosition();
        int lastVisPos = listView.getLastVisiblePosition();
        if (position < firstVisPos || position > lastVisPos) {
            return;
        }
        // This part is consistent with adapter's getview method.
        View convertView = listView.getChildAt(position - firstVisPos);
        myAdapter.getView(position, convertView, listView);

    }

}
