/*
 * Shows a paged, pull-to-load list of notes fetched by POST from the server's firstpaycurr/list.do
 * endpoint, with the server's curr total shown above the list. myFind resets paging and clears the
 * list, then myLoaddata builds the JSON query from the search box and the filter fields. The
 * Handler passes a successful reply to myLoadView, which appends rows whose noteno is not yet in
 * keys. onLoad requests the next page after a one-second delay until showrecord reaches
 * totalrecord. The static instance and the public filter fields are shared with the filter screen,
 * which writes them and calls myFind, while myAdd and myDelete let other screens change the list
 * in place.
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
import com.evmedex.evydress.model.Firstpaycurr;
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

public class FirstpaycurrActivity extends BaseProgActivity implements PullListView.LoadListener {
    /**
     * Set in onCreate to the latest created screen; the filter screen reads and writes this
     * activity's fields through it, so it must be set before that screen opens.
     */
    public static FirstpaycurrActivity instance=null;
    public MyAdapter myAdapter=new MyAdapter();
    public TopRightMenu mTopRightMenu;
    public TextView textSumcurr;
    /**
     * totalcurr comes from the list reply; curr0 holds the tapped row's curr before the note
     * screen opens, or 0.0 when a new note is started.
     */
    public Double totalcurr,curr0;

    public ArrayList<Firstpaycurr> datasetList=new ArrayList<Firstpaycurr>();

    /**
     * Only sMindate gets the empty string here; onCreate sets both dates to today before the first
     * query.
     */
    public String sMaxdate,sMindate="";
    public String sRemark="";
    public String sNoteno="";
    public String sHandno="";
    public String sHousename="";
    public String sProvname="";
    public Integer iOrderid=0;
    /**
     * 2 means no state filter: myLoaddata sends statetag only when the value is below 2, and the
     * filter screen maps its three radio buttons to 0, 1 and 2.
     */
    public Integer iStatetag=2;
    /**
     * 0 means no filter for house and provider; each id is sent only when greater than 0.
     */
    public Long lHouseid=0L;
    public Long lProvid=0L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comm_note);

        instance=this;
        myInit(true);
        buttonRight.setBackgroundResource(R.drawable.go_more_32dp);
        findViewById(R.id.text_sumamt).setVisibility(View.INVISIBLE);
        textSumcurr = (TextView)findViewById(R.id.text_sumcurr);
        textSumcurr.setGravity(Gravity.RIGHT);

        editFindbox.setHint("请输入单据号、供应商、店铺名称查询");

        listView = (PullListView)findViewById(R.id.listView);
        listView.setInteface(this);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.account_line2)));
        listView.setDividerHeight(2);
        listView.setAdapter(myAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Ignores rapid repeated taps so the note screen is not opened twice.
                if (BaseActivity.isFastClick()) {
                    return;
                }
                // Stores the tapped position and its curr on this activity, then opens the note
                // screen with the note number read from the row's own text view.
                viewIndex = i;
                curr0 = datasetList.get(viewIndex).getCurr();
                TextView textNoteno = (TextView) view.findViewById(R.id.text_noteno);
                Intent intent = new Intent();
                intent.setClass(FirstpaycurrActivity.this, Firstpaycurr_noteActivity.class);
                intent.putExtra("noteno", textNoteno.getText().toString());
                startActivity(intent);
            }
        });

        // Both bounds default to today, so the first query covers only today's notes.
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
        // The menu is rebuilt on every click; its width is 40% of the display, e.g. 1080 px gives
        // 432 px.
        mTopRightMenu = new TopRightMenu(this);
        List<MenuItem> menuItems = new ArrayList<>();
        menuItems.add(new MenuItem(R.drawable.menu_add_24dp, "增加"));
        menuItems.add(new MenuItem(R.drawable.menu_filter_24dp, "过滤"));

        mTopRightMenu
                .setWidth((int) (getWindowManager().getDefaultDisplay().getWidth() * 0.4))
                .showIcon(true)
                .dimBackground(true)
                .needAnimationStyle(true)
                .setAnimationStyle(R.style.TRM_ANIM_STYLE)
                .addMenuList(menuItems)
                .setOnMenuItemClickListener(new TopRightMenu.OnMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position) {
                        switch (position) {
                            case 0:
                                // A new note starts with curr0 at 0.0 and an empty noteno.
                                curr0 = 0.0;
                                Intent intent = new Intent();
                                intent.setClass(FirstpaycurrActivity.this, Firstpaycurr_noteActivity.class);
                                intent.putExtra("noteno", "");
                                startActivity(intent);
                                break;
                            case 1:
                                intent = new Intent();
                                intent.setClass(FirstpaycurrActivity.this, Firstpaycurr_filterActivity.class);
                                FirstpaycurrActivity.this.startActivity(intent);
                                break;
                        }
                    }
                })
                .showAsDropDown(buttonRight);
    }

    /**
     * Prepends the row and counts it on both sides, e.g. "20 of 35" becomes "21 of 36"; keys grows
     * by one, so a later page holding this note skips it.
     */
    public void myAdd(Firstpaycurr dataset) {
        datasetList.add(0,dataset);
        myAdapter.notifyDataSetChanged();

        keys.add(dataset.getNoteno());
        showrecord=keys.size();
        totalrecord=totalrecord+1;
        textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");
    }

    /**
     * Removes the row by position and its key by value, then derives page from the rows left, e.g.
     * 40 rows with pagesize 20 leave 39, so page = 39/20 = 1 and the next onLoad asks for page 2,
     * whose already shown rows keys filters out.
     */
    public void myDelete(int viewIndex,String key) {
        datasetList.remove(viewIndex);
        myAdapter.notifyDataSetChanged();

        int index=keys.indexOf(key);
        if (index>=0) {
            keys.remove(index);
        }
        showrecord=keys.size();
        page=showrecord/pagesize;
        totalrecord=totalrecord-1;
        textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");
    }


    @Override
    protected void myFind() {
        // totalrecord -1 makes onLoad's check (0 >= -1) stop extra loads until the first reply
        // sets the real total.
        page=1;
        totalrecord=-1;
        showrecord=0;
        datasetList.clear();
        myAdapter.notifyDataSetChanged();
        keys.clear();
        myLoaddata();
    }

    @Override
    protected void myLoaddata() {
        JSONObject json = new JSONObject();
        try {
            json.put("findbox", editFindbox.getText());
            json.put("page", page);
            json.put("pagesize", pagesize);
            // Server column list and newest-first ordering; the reply fields read in myLoadView
            // must be among these columns.
            json.put("fieldlist", "a.id,a.noteno,a.notedate,a.curr,a.remark,a.provid,a.houseid,a.handno,a.operant,a.checkman,b.provname,c.housename,a.statetag");
            json.put("orderlist", "notedate desc ");

            json.put("mindate",sMindate);
            json.put("maxdate",sMaxdate);
            json.put("remark", sRemark);
            json.put("noteno", sNoteno);
            json.put("handno", sHandno);
            // Optional filters are added only when set, so the server sees no key for "all".
            if (iStatetag<2) { json.put("statetag", iStatetag); }
            if (lHouseid>0) { json.put("houseid", lHouseid); }
            if (lProvid>0) { json.put("provid", lProvid); }
        } catch (JSONException e) {
            ToastUtil.makeText(FirstpaycurrActivity.instance, "系统错误，请重试!",Toast.LENGTH_SHORT).show();
            return;
        }
        // The sign is spliced into the envelope as is, and data is the query object's JSON text.
        String sign= HttpUtil.getSign(userInfo.getAccid(),userInfo.getUserid(),userInfo.getAccesskey(),progtitle);
        String postdata = "{\"sign\":"+sign+",\"data\":" + json + "}";
        String apiurl = userInfo.getApiurl() + "firstpaycurr/list.do";
        // Created on the UI thread so the reply from the background AccessNetwork thread is
        // handled here; only what 291 is handled, and any other message leaves the progress dialog
        // open.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 291) {
                    String result = msg.obj.toString();
                    try {
                        JSONObject json = new JSONObject(result);
                        int code = json.getInt("code");
                        // Code 0 carries a server message; page is rolled back so the next onLoad
                        // retries the same page, e.g. a failed page 3 becomes 2 and onLoad raises
                        // it to 3 again.
                        if (code == 0) {
                            ToastUtil.makeText(FirstpaycurrActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
                            if (page > 1) {
                                page--;
                            }
                            CustomProgressDialog.dismissprogress();
                        } else if (code < 0) {
                            setMsg(json.getString("msg"));
                            myRelogin(FirstpaycurrActivity.this);
                        } else {
                            myLoadView(json.getString("data"));
                            CustomProgressDialog.dismissprogress();
                        }
                    } catch (JSONException e) {
                        // An unparsable reply rolls back page the same way as code 0.
                        if (page > 1) {
                            page--;
                        }
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(FirstpaycurrActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        // Shown before the request thread starts and dismissed in the handler branches above.
        CustomProgressDialog.showprogress(FirstpaycurrActivity.this, "", false);
        new Thread(new AccessNetwork("POST", apiurl, postdata, handler)).start();
    }

    /**
     * Reads total and totalcurr, then appends only rows whose noteno is not yet in keys, so
     * overlapping pages add no duplicates.
     */
    private void myLoadView(String result) {
        try {
            JSONObject json = new JSONObject(result);
            totalrecord = json.getInt("total");
            totalcurr = Double.parseDouble(json.getString("totalcurr"));
            textSumcurr.setText(ToolUtil.formatNumber(totalcurr,2));

            JSONArray jsonarray = new JSONArray(json.getString("list"));
            int num = jsonarray.length();
            for (int index = 0; index < num; index++) {
                JSONObject jsonobj = jsonarray.getJSONObject(index);
                String key = jsonobj.getString("noteno");
                if (keys.indexOf(key)>=0) { continue; }
                Firstpaycurr dataset = new Firstpaycurr();
                dataset.setNoteno(key);
                // Keeps the first 16 characters; a shorter notedate throws, ending the loop with
                // the rows added so far kept in datasetList and keys.
                dataset.setNotedate(jsonobj.getString("notedate").substring(0,16));
                dataset.setHousename(jsonobj.getString("housename"));
                dataset.setProvname(jsonobj.getString("provname"));
                dataset.setStatetag(jsonobj.getInt("statetag"));
                dataset.setCurr(Double.parseDouble(jsonobj.getString("curr")));
                dataset.setOperant(jsonobj.getString("operant"));
                datasetList.add(dataset);
                showrecord++;

                keys.add(key);
            }
            myAdapter.notifyDataSetChanged();

            // Recomputed from keys, overriding the per-row increments above.
            showrecord=keys.size();
            textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");
        } catch (Exception e) {
            myAdapter.notifyDataSetChanged();
            ToastUtil.makeText(this, "数据异常:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onLoad() {
        // Also true before the first reply, while totalrecord is still -1.
        if ((showrecord) >= totalrecord) {
            listView.loadComplete();
            return;
        }
        // After a one-second delay the next page is requested; loadComplete runs as soon as the
        // request starts, not when the reply arrives.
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
     * Rebinds one row in place without a full notify; e.g. first visible 10 and position 12 gives
     * child index 2. Rows off screen are skipped and rebind when scrolled in.
     */
    public void updateSingleRow(ListView listView, int position) {
        int start = listView.getFirstVisiblePosition();
        int end = listView.getLastVisiblePosition();

        if (position >= start && position <= end) {
            View view = listView.getChildAt(position - start);
            myAdapter.getView(position, view, listView);
        }
    }

    /**
     * Reads datasetList directly; addItem, deleteItem and updateItem change the list but not keys
     * or the record counters, unlike myAdd and myDelete.
     */
    public class  MyAdapter extends BaseAdapter{
        private MyAdapter.ViewHolder myHolder;

        @Override
        public int getCount() {
            return datasetList.size();
        }

        @Override
        public Object getItem(int position) {
            return datasetList.get(position);
        }

        public int addItem(Firstpaycurr vmdata) {
            datasetList.add(0,vmdata);
            notifyDataSetChanged();
            return getCount();
        }

        public int deleteItem(int position) {
            datasetList.remove(position);
            notifyDataSetChanged();
            return getCount();
        }

        public int updateItem(int position,Firstpaycurr vmdata) {
            datasetList.set(position,vmdata);
            notifyDataSetChanged();
            return getCount();
        }

        @Override
        public long getItemId(int position) {
            // The id is the position, so it changes when rows are added or removed above.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view reuses the holder stored in its tag, so findViewById runs once per
            // inflated row.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_firstpaycurr, null);
                myHolder = new MyAdapter.ViewHolder();
                myHolder.textNoteno=(TextView) convertView.findViewById(R.id.text_noteno);
                myHolder.textNotedate=(TextView) convertView.findViewById(R.id.text_notedate);
                myHolder.textHousename=(TextView) convertView.findViewById(R.id.text_housename);
                myHolder.textOperant=(TextView) convertView.findViewById(R.id.text_operant);
                myHolder.textProvname=(TextView) convertView.findViewById(R.id.text_provname);
                myHolder.textCurr=(TextView) convertView.findViewById(R.id.text_curr);

                convertView.setTag(myHolder);
            }
            else{ myHolder = (MyAdapter.ViewHolder)convertView.getTag(); }

            Firstpaycurr vmdata = datasetList.get(position);
            myHolder.textNoteno.setText(vmdata.getNoteno());
            myHolder.textNotedate.setText(vmdata.getNotedate());
            myHolder.textOperant.setText(vmdata.getOperant());
            myHolder.textHousename.setText(vmdata.getHousename());
            myHolder.textProvname.setText(vmdata.getProvname());
            myHolder.textCurr.setText(ToolUtil.formatDecimal(vmdata.getCurr(),2));
            // Notes with statetag 1 get colorAccent; every other state gets colorAccent2.
            if (vmdata.getStatetag()==1) {
                myHolder.textNoteno.setTextColor(getResources().getColor(R.color.colorAccent));
            }
            else {
                myHolder.textNoteno.setTextColor(getResources().getColor(R.color.colorAccent2));
            }

            return convertView;
        }

        class ViewHolder {
            TextView textNoteno;
            TextView textNotedate;
            TextView textHousename;
            TextView textProvname;
            TextView textOperant;
            TextView textRemark;
            TextView textCurr;
        }
    }

}
