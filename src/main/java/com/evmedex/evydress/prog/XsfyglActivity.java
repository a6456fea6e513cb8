/*
 * Shows a paged, pull-to-load list of expense notes fetched from the incomecost/list.do service,
 * with a running total amount shown at the bottom. myFind resets paging and the loaded rows, then
 * calls myLoaddata. myLoaddata builds a JSON query from the public filter fields and posts it on a
 * worker thread; the handler's reply is parsed on the main thread by myLoadView, which appends
 * only notes whose number is not already in keys. The static instance lets other screens read and
 * write the filter fields and call myFind, myAdd or myDelete, so datasetList, keys, showrecord and
 * totalrecord must be changed together.
 */
package com.evmedex.evydress.prog;

import android.annotation.SuppressLint;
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
import com.evmedex.evydress.model.Incomecost;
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

public class XsfyglActivity extends BaseProgActivity implements PullListView.LoadListener{
    /**
     * Set in onCreate; the filter screen reads the current filter values through it and writes new
     * ones back before calling myFind.
     */
    public static XsfyglActivity instance = null;
    public MyAdapter myAdapter = new MyAdapter();
    public TextView textSumcurr;
   /**
    * Backs MyAdapter row for row; each entry's note number is also held in keys, which is what
    * myLoadView checks to skip duplicates.
    */
   public ArrayList<Incomecost> datasetList = new ArrayList<Incomecost>();

    public TopRightMenu mTopRightMenu;
    /**
     * Amount of the row last opened, or 0.0 when a new note is started from the menu.
     */
    public Double curr0 ;
    public String   sMindate=""   //最小日期搜索条件
            ,sMaxdate      //最大日期搜索条件
            ,sRemark=""      //备注搜索条件
            ,sNoteno=""      //单据编号搜索条件
            ,sHandno=""      //货号搜索条件
            ,sHousename=""   //门店名称搜索条件
            ,sCgname=""      //费用类别名称搜索条件
            ,sCustname=""    //供应商名称搜索条件
            ,sSeasonname=""  //季节名称搜索条件
            ;
    public Integer iOrderid=0;     //排序条件
    /**
     * The value 2 means no state filter, because myLoaddata sends statetag only when it is below
     * 2.
     */
    public Integer iStatetag=2;     //状态：0未提交 1已提交
    /**
     * Zero means no filter; myLoaddata sends each of these ids only when it is greater than 0.
     */
    public Long lHouseid=0l   //门店ID搜索条件
            ,lCgid=0l        //费用类别ID搜索条件
            ,lCustid=0l      //供应商ID搜索条件
            ;

    /**
     * Total over the whole query as reported by the server, not only over the pages loaded so far.
     */
    public Double totalcurr;  //总金额

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comm_note);
        instance = this;
        myInit(true);
        buttonRight.setBackgroundResource(R.drawable.go_more_32dp);
        findViewById(R.id.text_sumamt).setVisibility(View.INVISIBLE);
        textSumcurr = (TextView) findViewById(R.id.text_sumcurr);
        textSumcurr.setGravity(Gravity.RIGHT);
        editFindbox.setHint("请输入单据号、供应商、店铺、费用名称查询");
        listView = (PullListView) findViewById(R.id.listView);
        listView.setInteface(this);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.account_line2)));
        listView.setDividerHeight(2);
        listView.setAdapter(myAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 多次点击
                if (BaseActivity.isFastClick()) {
                    return;
                }
                // The note number comes from the tapped row's text view, while the amount is taken
                // from datasetList at the same position.
                viewIndex = position;
                curr0 = datasetList.get(viewIndex).getCurr();
                TextView textNoteno = (TextView) view.findViewById(R.id.text_noteno);
                Intent it = new Intent();
                it.setClass(XsfyglActivity.this, Xsfygl_noteActivity.class);
                it.putExtra("noteno",textNoteno.getText().toString());
                startActivity(it);
            }
        });
        // The default range runs from today to today, so the first load asks only for today's
        // notes.
        sMindate= DateUtil.dateToStr(new Date());
        sMaxdate= sMindate;
        myFind();
    }

    @Override
    protected void myReturn() {
        this.finish();
    }

    @Override
    protected void myRightButtonClick() {
        // The menu is rebuilt on every tap; its width is 40% of the display width, e.g. a
        // 1080-pixel screen gives 432.
        mTopRightMenu = new TopRightMenu(this);
        List<MenuItem> menuItems = new ArrayList<>();
        menuItems.add(new MenuItem(R.drawable.menu_add_24dp,"增加"));
        menuItems.add(new MenuItem(R.drawable.menu_filter_24dp,"过滤"));
        mTopRightMenu
          .setWidth(((int)(getWindowManager().getDefaultDisplay().getWidth() * 0.4)))
          .showIcon(true)
          .dimBackground(true)
          .needAnimationStyle(true)
          .setAnimationStyle(R.style.TRM_ANIM_STYLE)
          .addMenuList(menuItems)
          .setOnMenuItemClickListener(new TopRightMenu.OnMenuItemClickListener() {
              @Override
              public void onMenuItemClick(int position) {
                  switch (position){
                      case 0:
                          curr0 = 0.0;
                          Intent it = new Intent();
                          it.setClass(XsfyglActivity.this, Xsfygl_noteActivity.class);
                          // An empty note number opens the note screen for a new note.
                          it.putExtra("noteno","");
                          startActivity(it);
                          break;
                      case 1:
                          Intent it1 = new Intent();
                          it1.setClass(XsfyglActivity.this, Xsfygl_filterActivity.class);
                          startActivity(it1);
                          break;
                  }
              }}).showAsDropDown(buttonRight);
    }


    /**
     * Inserts at the top and counts one more record on both counters, e.g. 20 shown of 35 becomes
     * 21 of 36, without asking the server again.
     */
    public void myAdd(Incomecost r) {
        datasetList.add(0,r);
        myAdapter.notifyDataSetChanged();
        keys.add(r.getNoteno());
        showrecord = keys.size();
        totalrecord = totalrecord + 1;
        textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");
    }

    /**
     * Removes by list index and by note number separately; if the number is not in keys, only the
     * list shrinks, yet the total is still reduced by one.
     */
    public void myDelete(int index,String noteno) {
        datasetList.remove(index);
        myAdapter.notifyDataSetChanged();
        int i = keys.indexOf(noteno);
        if (i>=0) {
            keys.remove(i);
        }
        showrecord = keys.size();
        totalrecord = totalrecord - 1;
        textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");
    }

    @Override
    protected void myFind() {
        page=1;
        // Until the first reply sets the real total, onLoad sees 0 >= -1 and ends the load-more
        // gesture without fetching.
        totalrecord=-1;
        showrecord=0;
        //清除以往的显示数据
        datasetList.clear();
        myAdapter.notifyDataSetChanged();
        //已装载的资料数据
        keys.clear();
        myLoaddata();
    }

    @Override
    protected void myLoaddata() {
        JSONObject json = new JSONObject();
        try {
            // The field and order lists are passed as text; rows come back newest first by note
            // date.
            json.put("findbox", editFindbox.getText());
            json.put("page", page);
            json.put("pagesize", pagesize);
            json.put("fieldlist", "a.id,a.noteno,a.notedate,a.curr,a.remark,a.custid,a.houseid,a.cgid,a.handno,a.operant,a.checkman,b.custname,c.housename,d.cgname,a.statetag");
            json.put("orderlist", "notedate desc ");
            json.put("mindate", sMindate);
            json.put("maxdate", sMaxdate);
            json.put("remark", sRemark);
            json.put("noteno", sNoteno);
            json.put("handno", sHandno);
            // Optional conditions are left out of the JSON entirely when they hold their "no
            // filter" value.
            if (iStatetag<2)
                json.put("statetag", iStatetag);
            if (lHouseid>0)
                json.put("houseid", lHouseid);
            if (lCgid>0)
                json.put("cgid", lCgid);
            if (lCustid>0)
                json.put("custid", lCustid);
        }catch (JSONException e) {
            ToastUtil.makeText(instance, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        // The sign is spliced into the body as-is, so its text must already be a valid JSON value.
        String sign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), progtitle);
        String body = "{\"sign\":" + sign + ",\"data\":" + json + "}";
        String src = userInfo.getApiurl() + "incomecost/list.do";
        // Created on the main thread, so handleMessage runs there and may touch views; only
        // messages with what 291 are handled.
        @SuppressLint("HandlerLeak") Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 291) {
                    String json = msg.obj.toString();
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        int code = jsonObject.getInt("code");
                        // Code 0 carries an error message; the page number is rolled back so the
                        // next load-more asks for the same page again.
                        if (code == 0) {
                            ToastUtil.makeText(XsfyglActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            if (page > 1) {
                                page--;
                            }
                            CustomProgressDialog.dismissprogress();
                        } else if (code < 0) {
                            setMsg(jsonObject.getString("msg"));
                            myRelogin(XsfyglActivity.this);
                        } else {
                            myLoadView(jsonObject.getString("data"));
                            CustomProgressDialog.dismissprogress();
                        }
                    } catch (JSONException e) {
                        // A reply that cannot be parsed is treated like a failed page and the page
                        // number is rolled back as well.
                        if (page > 1) {
                            page--;
                        }
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(XsfyglActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        //显示正在获取数据对话框
        CustomProgressDialog.showprogress(this, "", false);
        // AccessNetwork performs the POST off the main thread and delivers the reply through the
        // handler.
        new Thread(new AccessNetwork("POST", src, body, handler)).start();
    }

    /**
     * Reads the query total and total amount, then appends each listed note not yet in keys; a
     * note date is cut to its first 16 characters (the yyyy-MM-dd HH:mm part). Any exception, such
     * as a date shorter than 16 characters, stops the loop, keeps the rows already added and shows
     * the message in a toast.
     */
    private void myLoadView(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            totalrecord = jsonObject.getInt("total");
            totalcurr = Double.parseDouble(jsonObject.getString("totalcurr"));
            textSumcurr.setText(ToolUtil.formatNumber(totalcurr,2));
            JSONArray jsonArray = new JSONArray(jsonObject.getString("list"));
            int len = jsonArray.length();
            for(int i=0;i<len;i++) {
                JSONObject r = jsonArray.getJSONObject(i);
                String noteno = r.getString("noteno");
                int j = keys.indexOf(noteno);
                if(j<0) {
                    Incomecost x = new Incomecost();
                    x.setNoteno(noteno);
                    x.setNotedate(r.getString("notedate").substring(0,16));
                    x.setHousename(r.getString("housename"));
                    x.setCgname(r.getString("cgname"));
                    x.setCustname(r.getString("custname"));
                    x.setStatetag(r.getInt("statetag"));
                    x.setCurr(Double.parseDouble(r.getString("curr")));
                    x.setOperant(r.getString("operant"));
                    datasetList.add(x);
                    showrecord = showrecord + 1;
                    keys.add(noteno);
                }
            }
            myAdapter.notifyDataSetChanged();
            // Recounted from keys so the footer matches the rows actually held, whatever the loop
            // added.
            showrecord = keys.size();
            textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");
        }catch (Exception e){
            myAdapter.notifyDataSetChanged();
            ToastUtil.makeText(XsfyglActivity.this,"数据异常:"+e.getMessage(),Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onLoad() {
        // 最多记录
        if(showrecord>=totalrecord){
            listView.loadComplete();
        }else{
            // 加载更多
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    //当前页数加1
                    page=page+1;
                    //重新装载数据
                    myLoaddata();
                    //监听加载完毕
                    listView.loadComplete();
                }
            }, 1000);
        }
    }

    /**
     * 局部刷新某一行item
     *
     * @param listView
     * @param position
     */
    public void updateSingleRow(ListView listView, int position) {
        // Only visible rows have a child view; the child index is position minus the first visible
        // position, e.g. first visible 10 and position 12 give child 2, and getView rebinds that
        // view in place.
        int start = listView.getFirstVisiblePosition();
        int end = listView.getLastVisiblePosition();
        if (position >= start && position <= end) {
            View view = listView.getChildAt(position - start);
            myAdapter.getView(position, view, listView);
        }
    }



    public class MyAdapter extends BaseAdapter {

        /**
         * Shared across calls and reassigned on each getView, so it is valid only during that
         * call.
         */
        private ViewHolder mHolder;

        public MyAdapter() {
            super();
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
        public long getItemId(int arg0) {
            return arg0;
        }

        /**
         * Unlike myAdd, this and the two methods below change only the list, leaving keys and the
         * record counters as they were; each returns the new row count.
         */
        public int addItem(Incomecost r) {
            datasetList.add(0,r);
            notifyDataSetChanged();
            return getCount();
        }

        public int deleteItem(int index) {
            datasetList.remove(index);
            notifyDataSetChanged();
            return getCount();
        }

        public int updateItem(int index, Incomecost r) {
            datasetList.set(index,r);
            notifyDataSetChanged();
            return getCount();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated only when there is none to reuse; its holder is stored as
            // the tag so recycled views skip the lookups.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_xsfygl, null);
                mHolder = new ViewHolder();
                mHolder.textNoteno = (TextView) convertView.findViewById(R.id.text_noteno);
                mHolder.textNotedate = (TextView) convertView.findViewById(R.id.text_notedate);
                mHolder.textHousename = (TextView) convertView.findViewById(R.id.text_housename);
                mHolder.textOperant = (TextView) convertView.findViewById(R.id.text_operant);
                mHolder.textCustname = (TextView) convertView.findViewById(R.id.text_custname);
                mHolder.textCurr = (TextView) convertView.findViewById(R.id.text_curr);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }

            Incomecost r = datasetList.get(position);
            mHolder.textNoteno.setText(r.getNoteno());
            mHolder.textNotedate.setText(r.getNotedate());
            mHolder.textOperant.setText(r.getOperant());
            // House name and cost type are shown joined by a dot.
            mHolder.textHousename.setText(r.getHousename()+"."+r.getCgname());
            mHolder.textCustname.setText(r.getCustname());
            mHolder.textCurr.setText(ToolUtil.formatDecimal(r.getCurr(), 2));
            // Notes with state 1 get one accent color for their number, every other state gets the
            // second.
            if (r.getStatetag()==1) {
                mHolder.textNoteno.setTextColor(getResources().getColor(R.color.colorAccent));
            } else {
                mHolder.textNoteno.setTextColor(getResources().getColor(R.color.colorAccent2));
            }
            return convertView;
        }

        class ViewHolder {
            TextView textNoteno ;
            TextView textNotedate ;
            TextView textHousename ;
            TextView textOperant ;
            TextView textCustname;
            TextView textCurr;
            TextView textRemark;
        }
    }

}
