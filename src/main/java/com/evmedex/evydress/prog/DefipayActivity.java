/*
 * Paged, searchable list of Payway records fetched from the payway/list.do endpoint, with a
 * drop-down menu to add an entry or open the filter screen. myFind resets paging state and calls
 * myLoaddata, which posts the search box, page, pagesize and the payname/noused filters on a
 * background thread. A Handler on the UI thread then reads the reply, and myLoadView appends the
 * rows. The static instance lets Defipay2Activity change the filters and rerun myFind, while myAdd
 * and myDelete patch the list and footer counts in place. keys holds the payid strings already
 * shown and is kept in step with datasetList to skip duplicates.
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
import com.evmedex.evydress.model.Payway;
import com.evmedex.pullview.PullListView;
import com.evmedex.tools.AccessNetwork;
import com.evmedex.tools.CustomProgressDialog;
import com.evmedex.tools.HttpUtil;
import com.evmedex.tools.ToastUtil;
import com.evmedex.toprightmenu.MenuItem;
import com.evmedex.toprightmenu.TopRightMenu;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DefipayActivity extends BaseProgActivity implements PullListView.LoadListener{
    public MyAdapter myAdapter = new MyAdapter();
    public ArrayList<Payway> datasetList = new ArrayList<>();
    public TopRightMenu mTopRightMenu;
    public String payname = "";
    /**
     * 0 and 1 are sent to the server as the noused filter; 2 or more leaves the filter out.
     */
    public Integer noused = 0;

    /**
     * Set in onCreate and read by Defipay2Activity; nothing here resets it, so it keeps pointing
     * at the last created instance.
     */
    public static DefipayActivity instance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comm_listview);
        instance = this;
        myInit(true);
        buttonRight.setBackgroundResource(R.drawable.go_more_32dp);
        listView = findViewById(R.id.listView);
        listView.setInteface(this);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.account_line2)));
        listView.setDividerHeight(2);
        editFindbox.setHint("请输入名称查询");
        listView.setAdapter(myAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
                if (BaseActivity.isFastClick())
                    return;
                viewIndex = i;
                TextView textPayid = view.findViewById(R.id.text_payid);
                // The payid is read back from the row's text view, so it relies on getView having
                // written the numeric id there. Rows below 100 only show a toast; any other row
                // opens Defipay1Activity with that payid.
                Long payid = Long.parseLong(textPayid.getText().toString());
                if (payid < 100) {
                    ToastUtil.makeText(DefipayActivity.this, "系统约定方式，不允许修改!", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(DefipayActivity.this, Defipay1Activity.class);
                    intent.putExtra("payid", payid);
                    startActivity(intent);
                }

            }
        });
        myFind();
    }


    /**
     * Removes the row and its payid from keys, then recomputes the counts. For example, with 45
     * keys left and a pagesize of 20, page becomes 2 by integer division, and totalrecord drops by
     * one.
     */
    public void myDelete(int position, Long payid) {
        datasetList.remove(position);
        myAdapter.notifyDataSetChanged();

        int lp = keys.indexOf(payid.toString());
        if (lp >= 0)
            keys.remove(lp);
        showrecord = keys.size();
        page = showrecord / pagesize;
        totalrecord = totalrecord - 1;
        textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");
    }

    /**
     * Inserts the new record at the top of the list and counts it in both showrecord and
     * totalrecord; page is left unchanged.
     */
    public void myAdd(Payway payway){
        datasetList.add(0,payway);
        myAdapter.notifyDataSetChanged();
        keys.add(payway.getPayid().toString());
        showrecord = keys.size();
        totalrecord = totalrecord+1;
        textFooter.setText("已显示"+showrecord+"条记录(共"+totalrecord+"条)");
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

        // The menu is sized to 40% of the display width.
        int windowWidth = getWindowManager().getDefaultDisplay().getWidth();

        mTopRightMenu.setWidth((int) (windowWidth * 0.4)).showIcon(true).dimBackground(true).needAnimationStyle(true)
                .setAnimationStyle(R.style.TRM_ANIM_STYLE).addMenuList(menuItems).setOnMenuItemClickListener(new TopRightMenu.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position) {
                // Position 0 opens Defipay1Activity with payid 0 for a new record; position 1
                // opens the filter screen.
                switch(position) {
                    case 0:
                        Intent intent = new Intent();
                        intent.setClass(DefipayActivity.this, Defipay1Activity.class);
                        intent.putExtra("payid", 0);
                        startActivity(intent);
                        break;
                    case 1:
                        Intent intent2 = new Intent();
                        intent2.setClass(DefipayActivity.this, Defipay2Activity.class);
                        startActivity(intent2);
                        break;
                }
            }
        }).showAsDropDown(buttonRight);
    }

    @Override
    protected void myFind() {
        // A totalrecord of -1 marks the total as not yet known. keys is cleared so that the next
        // load does not skip every payid as already shown.
        page = 1;
        totalrecord = -1;
        showrecord = 0;

        datasetList.clear();
        myAdapter.notifyDataSetChanged();
        keys.clear();

        myLoaddata();
    }

    @Override
    protected void myLoaddata(){
        final JSONObject object = new JSONObject();
        try{
            object.put("findbox",editFindbox.getText());
            object.put("page",page);
            object.put("pagesize",pagesize);
            object.put("fieldlist","a.payid,a.payname,a.noused");
            object.put("orderlist","payid");
            object.put("showpayv",0);
            // A noused of 2 means no filter, so the key is left out; an empty payname is likewise
            // left out.
            if (noused <2)
                object.put("noused",noused);
            if(!payname.equals(""))
                object.put("payname",payname);
        }catch (JSONException e){
            ToastUtil.makeText(this,"系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }

        // The body is JSON text holding the value from HttpUtil.getSign and the data object. The
        // sign is inserted without added quotes, so its form is exactly what getSign returns.
        String params = "{\"sign\":"+HttpUtil.getSign(userInfo.getAccid(),userInfo.getUserid(),userInfo.getAccesskey(),progtitle)+",\"data\":"+object+"}";
        String url = userInfo.getApiurl() + "payway/list.do";

        @SuppressLint("HandlerLeak") Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg){
                // Only replies posted with what equal to 291 are processed.
                if(msg.what == 291){
                    String response = msg.obj.toString();
                    try {
                        JSONObject object = new JSONObject(response);
                        int code =object.getInt("code");
                        // Code 0 is a server-side failure: its msg is shown and page is stepped
                        // back so the next scroll asks for the same page again. A negative code
                        // triggers re-login, and any positive code carries the data to render.
                        if(code==0){
                            ToastUtil.makeText(DefipayActivity.this,object.getString("msg"), Toast.LENGTH_SHORT).show();
                            if (page > 1) {
                                page--;
                            }
                            CustomProgressDialog.dismissprogress();
                        }else if(code<0){
                            setMsg(object.getString("msg"));
                            myRelogin(DefipayActivity.this);
                        }else {
                            myLoadView(object.getString("data"));
                            CustomProgressDialog.dismissprogress();
                        }
                    }catch (JSONException e){
                        // A reply that cannot be parsed is treated like a failure: page is rolled
                        // back, but never below 1.
                        if (page > 1) {
                            page--;
                        }
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(DefipayActivity.this,"网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        CustomProgressDialog.showprogress(this,"",false);
        new Thread(new AccessNetwork("POST",url,params,handler)).start();
    }

    /**
     * Reads total into totalrecord and appends each list item whose payid is not already in keys,
     * so overlapping pages do not duplicate rows. showrecord is reset from keys.size() after the
     * loop, so the increment inside it only matters until then.
     */
    private void myLoadView(String response){
        try {
            JSONObject object = new JSONObject(response);
            totalrecord = object.getInt("total");
            JSONArray mArray = new JSONArray(object.getString("list"));
            int len = mArray.length();
            for (int n=0;n<len;n++){
                JSONObject item= mArray.getJSONObject(n);
                Long payid = item.getLong("payid");
                if (keys.indexOf(payid.toString())>=0)
                    continue;
                Payway aItem = new Payway();
                aItem.setPayid(payid);
                aItem.setPayname(item.getString("payname"));
                aItem.setNoused(item.getInt("noused"));
                datasetList.add(aItem);
                showrecord++;
                keys.add(payid.toString());
            }
            myAdapter.notifyDataSetChanged();
            showrecord = keys.size();
            textFooter.setText("已显示"+showrecord+"条记录(共"+totalrecord+"条)");
        }catch (Exception e){
            myAdapter.notifyDataSetChanged();
            ToastUtil.makeText(this,"数据异常:"+e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onLoad(){
        // Called by PullListView when more rows are wanted; once showrecord reaches totalrecord,
        // no request is made. Otherwise the next page is requested after a one-second delay, for
        // example page 2 becomes 3.
        if (showrecord >= totalrecord) {
            listView.loadComplete();
        }else {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    page = page + 1;
                    myLoaddata();
                    listView.loadComplete();
                }
            }, 1000);
        }
    }

    /**
     * Redraws one row in place only when it is on screen. With the first visible position at 10
     * and viewIndex 13, child 3 is passed to getView, which refills that existing view.
     */
    public void updateSingleRow(ListView listView, int viewIndex) {
        int start = listView.getFirstVisiblePosition();
        int end = listView.getLastVisiblePosition();
        if (viewIndex >= start && viewIndex <= end) {
            View view = listView.getChildAt(viewIndex - start);
            myAdapter.getView(viewIndex, view, listView);
        }

    }

    public class MyAdapter extends BaseAdapter {
        public MyAdapter(){ }
        @Override
        public int getCount() {
            return datasetList.size();
        }
        @Override
        public Object getItem(int i) {
            return datasetList.get(i);
        }
        @Override
        public long getItemId(int i) {
            // The id is just the position, not the payid.
            return i;
        }
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Inflates a new row only when ListView supplies no recycled view.
            if (view == null)
                view = getLayoutInflater().inflate(R.layout.item_defipay,null);
            Payway payway = datasetList.get(i);

            TextView textPayid = view.findViewById(R.id.text_payid);
            TextView textPayname = view.findViewById(R.id.text_payname);

            textPayid.setText(payway.getPayid().toString());
            textPayname.setText(payway.getPayname());
            // Rows with payid below 100 get colorAccent1; others get textColor1 when noused is 1,
            // else colorAccent. Every branch sets a color, so a recycled view never keeps a stale
            // one.
            if (payway.getPayid()<100)
                textPayname.setTextColor(DefipayActivity.this.getResources().getColor(R.color.colorAccent1));
            else {
                if (payway.getNoused() ==1)
                    textPayname.setTextColor(DefipayActivity.this.getResources().getColor(R.color.textColor1));
                else
                    textPayname.setTextColor(DefipayActivity.this.getResources().getColor(R.color.colorAccent));
            }

            return view;
        }



    }
}
