/*
 * Shows a paged list of Daycheck records loaded from the server's daycheck/list.do endpoint, with
 * summed totals in a header and a "shown of total" footer. onCreate sets the date range to today
 * and calls myFind, which resets the inherited paging state and calls myLoaddata. myLoaddata
 * builds a JSON query from the search box and the public filter fields and posts it on a
 * background thread; the reply comes back through a Handler to myLoadView, which fills the header
 * and appends rows whose classid is not yet in keys. onLoad requests the next page while fewer
 * rows are shown than the server total, and the public myAdd and myDelete keep datasetList, keys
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
import com.evmedex.evydress.model.Daycheck;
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
 * 接班管理
 */
public class JbglActivity extends BaseProgActivity implements
        PullListView.LoadListener  {


    /**
     * Set to the running activity in onCreate; myLoaddata uses it as the context for its
     * JSON-error toast.
     */
    public static JbglActivity instance = null;
    public TopRightMenu mTopRightMenu;
    /**
     * The adapter reads datasetList directly, so every change to that list must be followed by
     * notifyDataSetChanged before the ListView next lays out.
     */
    public MyAdapter myAdapter = new MyAdapter();

    /**
     * Rows in display order; the inherited keys list holds the same rows' classid values as
     * strings and is what duplicate checks and showrecord are based on.
     */
    public ArrayList<Daycheck> datasetList = new ArrayList<Daycheck>();


    /**
     * Sent as mindate and maxdate on every list request; onCreate sets both to today's date
     * string, so the first load covers a single day.
     */
    public String sMindate = "";
    public String sMaxdate;

    public String sCashiername = "";
    public String sHousename = "";
    /**
     * Sent as the lastop filter on every request, even when empty.
     */
    public String sLastop = "";
    private TextView textSumamountxs;
    private TextView textSumcurrxs;
    private TextView textSumcurryh;
    private TextView textSumcurryk;
    private TextView textSumnumyh;
    private TextView textSumnumyk;
    public Integer iOrderid = 0;
    /**
     * myLoaddata sends statetag only when this is below 2, so the default 2 sends no state filter
     * at all.
     */
    public Integer iStatetag = 2;  //  0 未结  1  已结  2 全部
    /**
     * Both ids are sent only when positive, so 0 means no house or cashier filter.
     */
    public Long lHouseid = 0L;
    public Long lCashierid = 0L;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jbgl);
        instance = this;

        myInit(true);
        buttonRight.setBackgroundResource(R.drawable.go_more_32dp);

        textSumamountxs = (TextView) findViewById(R.id.text_sumamountxs);
        textSumcurrxs = (TextView) findViewById(R.id.text_sumcurrxs);
        textSumcurryh = (TextView) findViewById(R.id.text_sumcurryh);
        textSumcurryk = (TextView) findViewById(R.id.text_sumcurryk);
        textSumnumyh = (TextView) findViewById(R.id.text_sumnumyh);
        textSumnumyk = (TextView) findViewById(R.id.text_sumnumyk);

        // The summary fields stay blank until myLoadView receives the first successful reply.
        textSumamountxs.setText("");
        textSumcurrxs.setText("");
        textSumcurryh.setText("");
        textSumcurryk.setText("");
        textSumnumyk.setText("");
        textSumnumyh.setText("");

        editFindbox.setHint("请输入店铺、收银员名称查询");

        listView = (PullListView) findViewById(R.id.listView);
        // Registers this activity as the LoadListener, so reaching the list bottom calls onLoad.
        listView.setInteface(this);

        // Draws a 2 px divider in the account_line2 color between rows.
        listView.setDivider(new ColorDrawable(this.getResources().getColor(R.color.account_line2)));
        listView.setDividerHeight(2);

        listView.setAdapter(myAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {

                // Taps that isFastClick reports as too quick are dropped, so a double tap opens
                // only one note screen.
                if (BaseActivity.isFastClick()) {
                    return;
                }
                // The row position is used directly as the index into datasetList and is also kept
                // in the inherited viewIndex.
                viewIndex = position;

                Intent intent1 = new Intent();

                intent1.setClass(JbglActivity.this, Jbgl_noteActivity.class);
                // Only the tapped row's classid is passed to the note screen.
                intent1.putExtra("classid",  datasetList.get(viewIndex).getClassid());
                startActivity(intent1);
            }
        });

        // DateUtil.dateToStr formats the current date; copying it into sMaxdate makes the range
        // start and end on the same day.
        sMindate= DateUtil.dateToStr(new Date());
        sMaxdate = sMindate;
        this.myFind();
    }


    @Override
    protected void myReturn() {
        finish();
    }

    @Override
    protected void myRightButtonClick() {
        // A new menu is built on each click, so the listener below always belongs to the menu
        // being shown.
        mTopRightMenu = new TopRightMenu(this);
        //添加菜单项
        List<MenuItem> menuItems = new ArrayList<>();
        menuItems.add(new MenuItem(R.drawable.menu_add_24dp, "开班"));
        menuItems.add(new MenuItem(R.drawable.menu_filter_24dp, "过滤"));
        //设置宽度
        double displayWidth = getWindowManager().getDefaultDisplay().getWidth();
        mTopRightMenu
                .setWidth((int)(0.4 * displayWidth))
                .showIcon(true)             //显示菜单图标
                .dimBackground(true)        //背景变暗
                .needAnimationStyle(true)   //显示动画
                .setAnimationStyle(R.style.TRM_ANIM_STYLE) //设置动画
                .addMenuList(menuItems)
                .setOnMenuItemClickListener(new TopRightMenu.OnMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position) {
                        Intent intent ;
                        // Position 0 is the first item added ("开班") and runs the existence check;
                        // position 1 opens the filter screen. Other positions do nothing.
                        switch (position) {
                            case 0:
                                myBeginClass();
                                break;
                            case 1:
                                intent = new Intent();
                                intent.setClass(JbglActivity.this, Jbgl_filterActivity.class);
                                startActivity(intent);
                                break;
                        }
                    }
                }).showAsDropDown(buttonRight);
    }


    /**
     * Posts an empty data object to daycheck/existsclass.do. A positive code opens
     * Jbgl_beginActivity, code 0 shows the server message, and a negative code sets the message
     * and calls myRelogin.
     */
    private void myBeginClass() {
        String strData="{}";
        String sSign = HttpUtil.getSign(userInfo.getAccid(),userInfo.getUserid(),userInfo.getAccesskey(), progtitle );
        // The envelope is joined as text, so getSign's result goes in unquoted and must already be
        // a valid JSON value.
        String sRetdata="{\"sign\":"+sSign+",\"data\":"+strData+"}";


        System.out.println(">>>>>>  myBeginJb:" + strData);
        String url = userInfo.getApiurl() + "daycheck/existsclass.do";

        // A Handler built with no arguments binds to the calling thread's looper, here the UI
        // thread. handleMessage therefore runs on the UI thread even though AccessNetwork runs on
        // a new Thread, and only messages whose what is 291 are handled.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // 291: 请求成功
                if (msg.what == 291) {
                    String strResult = msg.obj.toString();    // 获得服务器响应的内容
                    try {
                        JSONObject jsonroot = new JSONObject(strResult);
                        int iCode = jsonroot.getInt("code");
                        if (iCode == 0) {
                            ToastUtil.makeText(JbglActivity.this, jsonroot.getString("msg"), Toast.LENGTH_SHORT).show();
                            CustomProgressDialog.dismissprogress();
                        } else if (iCode < 0) {
                            setMsg(jsonroot.getString("msg"));
                            myRelogin(JbglActivity.this);
                        } else {
                            CustomProgressDialog.dismissprogress();
                            Intent intent = new Intent();
                            intent.setClass(JbglActivity.this, Jbgl_beginActivity.class);
                            startActivity(intent);
                        }
                    } catch (JSONException e) {
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(JbglActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        // The progress dialog is shown before the request thread starts. It is dismissed in the
        // zero and positive branches and on a parse error.
        CustomProgressDialog.showprogress(this, "", false);
        new Thread(new AccessNetwork("POST", url, sRetdata, handler)).start();
    }

    /**
     * Inserts a record at the top, matching the newest-first order, and records its key so a later
     * page that returns it again is skipped. For example, a footer showing 20 of 35 becomes 21 of
     * 36.
     */
    public void myAdd(Daycheck daycheck) {
        datasetList.add(0, daycheck);
        myAdapter.notifyDataSetChanged();

        keys.add("" + daycheck.getClassid());
        showrecord = keys.size();
        totalrecord = totalrecord + 1;

        textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");
    }

    /**
     * Removes the row by position but removes the key by id, so callers must pass a position and
     * id for the same record. If the id is not in keys, keys is left as it was. For example, 21 of
     * 36 becomes 20 of 35.
     */
    public void myDelete(int position, Long id) {

        datasetList.remove(position);
        myAdapter.notifyDataSetChanged();

        int index = keys.indexOf("" + id);
        if (index >= 0)
            keys.remove(index);
        showrecord = keys.size();
        totalrecord = totalrecord - 1;

        textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");
    }

    @Override
    protected void myFind() {
        // Setting totalrecord to -1 makes onLoad's showrecord >= totalrecord test (0 >= -1) true,
        // so no extra page is requested until the first reply sets the real total.
        page = 1;
        totalrecord = -1;
        showrecord = 0;
        datasetList.clear();
        myAdapter.notifyDataSetChanged();

        // keys is cleared along with the rows; otherwise myLoadView would skip every record it had
        // already seen.
        keys.clear();
        myLoaddata();

    }

    @Override
    protected void myLoaddata() {
        JSONObject jsonobj;
        String strData;

        jsonobj = new JSONObject();
        try {
            jsonobj.put("findbox", editFindbox.getText());
            jsonobj.put("page", page);
            jsonobj.put("pagesize", pagesize);


            // Column list for the server; c.epname is aliased to cashiername, which is the key
            // myLoadView reads for each row.
            jsonobj.put("fieldlist",
                    "a.classid,a.houseid,a.epid,a.begindate,a.enddate,a.currxs,a.amountxs,a.currfy,a.currqc,a.currxj,a.currye,a.curryk,a.currsjye,a.curryh,a.currjc,a.remark,a.statetag,a.lastop,b.housename,a.cashierid,c.epname as cashiername");
            // Rows come newest first by begindate, the same order myAdd keeps by inserting at
            // index 0.
            jsonobj.put("orderlist", "begindate desc ");
            jsonobj.put("mindate", sMindate );
            jsonobj.put("maxdate", sMaxdate );
            jsonobj.put("lastop", sLastop  );

            // Optional filters are added only when set, so the server sees no key at all for a
            // filter left at its default.
            if( iStatetag<2  )    jsonobj.put("statetag", iStatetag);

            if( lHouseid >0  )    jsonobj.put("houseid", lHouseid);
            if( lCashierid >0  )    jsonobj.put("cashierid", lCashierid);

        } catch (JSONException e) {
            ToastUtil.makeText(instance, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        strData = jsonobj.toString();

        String sSign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), progtitle);
        // Same sign/data envelope as myBeginClass, with the query object as data.
        String sRetdata = "{\"sign\":" + sSign + ",\"data\":" + strData
                + "}";

        String url = userInfo.getApiurl() + "daycheck/list.do";

        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // 291: 请求成功
                if (msg.what == 291) {
                    String strResult = msg.obj.toString(); // 获得服务器响应的内容
                    try {
                        JSONObject jsonroot = new JSONObject(strResult);
                        int iCode = jsonroot.getInt("code");

                        // On code 0 the page counter is stepped back so the next onLoad asks for
                        // the same page again. For example, if page 3 fails, page returns to 2 and
                        // the next onLoad moves it to 3 again.
                        if (iCode == 0) {
                            ToastUtil.makeText(JbglActivity.this, jsonroot.getString("msg"), Toast.LENGTH_SHORT).show();
                            if (page > 1) {
                                page--;
                            }
                            CustomProgressDialog.dismissprogress();
                        } else if (iCode < 0) {
                            setMsg(jsonroot.getString("msg"));
                            myRelogin(JbglActivity.this);
                        } else {
                            myLoadView(jsonroot.getString("data"));
                            CustomProgressDialog.dismissprogress();
                        }
                    } catch (JSONException e) {
                        // A reply that is not valid JSON, or lacks an int code, rolls the page
                        // back in the same way as code 0.
                        if (page > 1) {
                            page--;
                        }
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(JbglActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        CustomProgressDialog.showprogress(this, "", false);
        new Thread(new AccessNetwork("POST", url, sRetdata, handler)).start();
    }


    /**
     * Parses the reply's data object: total, the summed totals, the numyh and numyk counts, and a
     * list of rows. Money values are read with getString and then parsed, so they may arrive as
     * JSON numbers or as numeric strings. A missing key or an unparsable value throws into the
     * catch below.
     */
    private void myLoadView(String data) {
        System.out.println(">>>> myLoadView: " + data);
        try {
            JSONObject jsonres = new JSONObject(data);

            // The server total is what onLoad compares showrecord against to decide whether more
            // pages remain.
            totalrecord = jsonres.getInt("total");

            Float totalamountxs= Float.parseFloat(  jsonres.getString("totalamountxs"));

            Double totalcurrxs= Double.parseDouble( jsonres.getString("totalcurrxs"));
            Double totalcurryk= Double.parseDouble( jsonres.getString("totalcurryk"));
            Double totalcurryh= Double.parseDouble( jsonres.getString("totalcurryh"));

            Integer iNumyh= jsonres.getInt("numyh");
            Integer iNumyk= jsonres.getInt("numyk");


            // Item count gets the "(件)" suffix, money values are shown with 2 decimals, and the
            // two counts get "(笔)".
            textSumamountxs.setText(ToolUtil.formatNumstr(totalamountxs.toString()) +"(件)");
            textSumcurrxs.setText(ToolUtil.formatNumber(totalcurrxs,2  ));
            textSumcurryh.setText(ToolUtil.formatNumber(totalcurryh,2  ));
            textSumnumyh.setText(iNumyh.toString() +"(笔)");
            textSumcurryk.setText(ToolUtil.formatNumber(totalcurryk,2  ));
            textSumnumyk.setText(iNumyk.toString()+"(笔)");


            System.out.println(">>>> myLoadView: 1111");
            // Reading list with getString and reparsing it accepts either an embedded array or an
            // array sent as a string.
            JSONArray jsondata = new JSONArray(jsonres.getString("list"));
            System.out.println(">>>> myLoadView: 2222");
            JSONObject jsonrow;

            int size = jsondata.length();
            for (int i = 0; i < size; i++) {
                jsonrow = jsondata.getJSONObject(i);
                Long key = jsonrow.getLong("classid");
                // Skips any classid already in keys. A record added through myAdd, or one repeated
                // when page boundaries shift, is therefore not listed twice.
                int index = keys.indexOf("" + key);
                if (index < 0) {
                    Daycheck daycheck = new Daycheck();
                    daycheck.setClassid(key);
                    daycheck.setBegindate(  jsonrow.getString("begindate") );
                    daycheck.setEnddate(  jsonrow.getString("enddate") );
                    daycheck.setCashiername(  jsonrow.getString("cashiername") );
                    daycheck.setHousename(  jsonrow.getString("housename") );
                    daycheck.setStatetag( jsonrow.getInt("statetag") );
                    daycheck.setCurrfy(  Double.parseDouble( jsonrow.getString("currfy") ) );

                    daycheck.setCurrjc(  Double.parseDouble( jsonrow.getString("currjc") ) );
                    daycheck.setCurrqc( Double.parseDouble( jsonrow.getString("currqc") ) );
                    daycheck.setCurrsjye(  Double.parseDouble( jsonrow.getString("currsjye") ) );
                    daycheck.setCurrxj(  Double.parseDouble( jsonrow.getString("currxj") ) );
                    daycheck.setCurrxs(  Double.parseDouble( jsonrow.getString("currxs") ) );
                    daycheck.setCurrye(  Double.parseDouble( jsonrow.getString("currye") ) );
                    daycheck.setCurryh(  Double.parseDouble( jsonrow.getString("curryh") ) );
                    daycheck.setCurryk(  Double.parseDouble( jsonrow.getString("curryk") ) );

                    daycheck.setLastop(  jsonrow.getString("lastop") );
                     datasetList.add(daycheck);
                    // This running count is replaced below by keys.size(), which is the value the
                    // footer shows.
                    showrecord=showrecord+1;
                    keys.add("" + key);
                }
            }
            System.out.println(">>>> myLoadView: 9999");
            myAdapter.notifyDataSetChanged();

            // Recomputed from keys so the count matches exactly the rows held, including those
            // added through myAdd.
            showrecord = keys.size();

            textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord
                    + "条)");

        } catch (Exception e) {
            // Any rows appended before the failing one stay in datasetList and keys; this refresh
            // makes them visible despite the error.
            myAdapter.notifyDataSetChanged();
            ToastUtil.makeText(this, "数据异常:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onLoad() {
        // Stops once every server row is shown. Otherwise, after 1000 ms, it moves to the next
        // page and requests it. For example, 20 shown of 45 loads page 2. loadComplete is called
        // as soon as the request starts, not when the reply arrives.
        if (showrecord >= totalrecord) {
            listView.loadComplete();
            return;
        } else {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    page = page + 1;
                    myLoaddata();

                    // 结束刷新
                    listView.loadComplete();
                }
            }, 1000);
        }

    }


    /**
     * Exposes datasetList to the ListView; getItemId returns the position, not the record's
     * classid.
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
         * addItem, deleteItem and updateItem change only datasetList and return the new count.
         * Unlike myAdd and myDelete, they leave keys and the footer counts unchanged.
         */
        public int addItem(Daycheck daycheck) {
            datasetList.add(0, daycheck);
            this.notifyDataSetChanged();
            return this.getCount();
        }

        public int deleteItem(int position) {
            datasetList.remove(position);
            this.notifyDataSetChanged();
            return this.getCount();
        }

        public int updateItem(int position, Daycheck daycheck) {
            datasetList.set(position, daycheck);
            this.notifyDataSetChanged();
            return this.getCount();
        }

        /**
         * A single holder field is reassigned on every getView call, either to a new holder or to
         * the one stored in the recycled view's tag.
         */
        private ViewHolder holder;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only a newly inflated row looks up its TextViews; a recycled row reuses the holder
            // stored in its tag.
            if (convertView == null) {
                // Inflated with a null parent, so the root layout parameters from item_jbgl are
                // not applied from a parent.
                convertView = getLayoutInflater().inflate(R.layout.item_jbgl, null);

                holder = new ViewHolder();
                holder.textBegindate = (TextView) convertView.findViewById(R.id.text_begindate);
                holder.textLastop = (TextView) convertView.findViewById(R.id.text_lastop);

                holder.textHousename = (TextView) convertView.findViewById(R.id.text_housename);
                holder.textCashiername = (TextView) convertView.findViewById(R.id.text_cashiername);
                holder.textCurrqc = (TextView) convertView.findViewById(R.id.text_currqc);
                holder.textCurrfy = (TextView) convertView.findViewById(R.id.text_currfy);
                holder.textCurrxs = (TextView) convertView.findViewById(R.id.text_currxs);

                holder.textCurrxj = (TextView) convertView.findViewById(R.id.text_currxj);
                holder.textCurrye = (TextView) convertView.findViewById(R.id.text_currye);
                holder.textCurryh = (TextView) convertView.findViewById(R.id.text_curryh);
                holder.textCurryk = (TextView) convertView.findViewById(R.id.text_curryk);
                holder.textCurrjc = (TextView) convertView.findViewById(R.id.text_currjc);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Daycheck daycheck =datasetList.get(position);

            // Needs at least 16 characters in the begin date; a shorter end date shows as blank.
            // For example, begin "yyyy-MM-dd 08:30:00"
            // and end "yyyy-MM-dd 17:45:00" display as "yyyy-MM-dd 08:30-17:45".
            String sEnddate = daycheck.getEnddate();
            holder.textBegindate.setText(daycheck.getBegindate().substring(0,10)+" "+daycheck.getBegindate().substring(11,16)+"-"+(sEnddate != null && sEnddate.length() >= 16 ? sEnddate.substring(11,16) : "") );
            holder.textHousename.setText(daycheck.getHousename());
            holder.textCashiername.setText(daycheck.getCashiername());
            holder.textLastop.setText(daycheck.getLastop());

            holder.textCurrqc.setText(ToolUtil.formatNumber(daycheck.getCurrqc(),2  ));

            holder.textCurrxj.setText(ToolUtil.formatNumber(daycheck.getCurrxj(),2  ));
            holder.textCurrxs.setText(ToolUtil.formatNumber(daycheck.getCurrxs(),2  ));
            holder.textCurrfy.setText(ToolUtil.formatNumber(daycheck.getCurrfy(),2  ));
            holder.textCurryh.setText(ToolUtil.formatNumber(daycheck.getCurryh(),2  ));
            holder.textCurrye.setText(ToolUtil.formatNumber(daycheck.getCurrye(),2  ));
            holder.textCurryk.setText(ToolUtil.formatNumber(daycheck.getCurryk(),2  ));
            holder.textCurrjc.setText(ToolUtil.formatNumber(daycheck.getCurrjc(),2  ));

            // Rows with statetag 1 show the house name in colorAccent; every other state uses
            // colorAccent2.
            if (daycheck.getStatetag() == 1) {
                holder.textHousename.setTextColor(JbglActivity.this.getResources().getColor(R.color.colorAccent));
            } else {
                holder.textHousename.setTextColor(JbglActivity.this.getResources().getColor(R.color.colorAccent2));
            }

            return convertView;
        }


        /**
         * Caches the row's TextViews so findViewById runs only once per inflated row.
         */
        class ViewHolder {

            TextView textBegindate;
            TextView textHousename;
            TextView textCashiername;
            TextView textCurrqc;
            TextView textCurrxs;
            TextView textCurrfy;
            TextView textCurryh;
            TextView textCurryk;
            TextView textCurrjc;
            TextView textCurrxj;
            TextView textCurrye;
            TextView textLastop;
        }
    }

    /***
     * 更新列表中的单个项
     *
     * @param listView
     * @param position
     */
    public void updateSingleRow(ListView listView, int position) {


        // 第一个可见位置
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        // 最后一个可见位置
        int lastVisiblePosition = listView.getLastVisiblePosition();

        // Only on-screen rows are rebound; a position outside the visible range is left for
        // getView to bind when it scrolls into view.
        if (position >= firstVisiblePosition
                && position <= lastVisiblePosition) {/*判断指定项是否在可见区域*/
            // Child views are indexed from the first visible row. For example, with
            // firstVisiblePosition 5, position 8 is child 3. Passing that child as convertView
            // makes getView rebind it in place, so its return value is not needed.
            View view = listView.getChildAt(position - firstVisiblePosition);
            myAdapter.getView(position, view, listView);// 用getView方法更新单个项
        }
    }


    }
