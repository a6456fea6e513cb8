/*
 * Shows a paged, pull-to-load list of size groups fetched from the server's sizegroup/list1.do,
 * opening Defisize1Activity to add or edit a group and Defisize2Activity for filtering. myFind
 * resets paging and the inherited keys list, then myLoaddata posts a signed JSON request on a
 * worker thread. A Handler parses the reply on the main thread, and myLoadView appends only the
 * rows whose id is not yet in keys. onLoad moves to the next page while fewer rows are shown than
 * the server total. The static instance lets other screens call myAdd, myDelete and
 * updateSingleRow to change the list locally without reloading it.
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

import com.evmedex.evydress.AppmainActivity;
import com.evmedex.evydress.BaseActivity;
import com.evmedex.evydress.BaseProgActivity;
import com.evmedex.evydress.R;
import com.evmedex.evydress.model.Sizegroup;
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

/**
 * 尺码组定义
 */
public class DefisizeActivity extends BaseProgActivity implements PullListView.LoadListener {

    /**
     * Set in onCreate and not cleared anywhere here, so it holds the most recently created
     * instance.
     */
    public static DefisizeActivity instance = null;

    /**
     * MyAdapter reads datasetList directly, so each change to the list is followed by
     * notifyDataSetChanged.
     */
    public DefisizeActivity.MyAdapter myAdapter = new DefisizeActivity.MyAdapter(); // 数据适配器
    public ArrayList<Sizegroup> datasetList = new ArrayList<Sizegroup>();
    public TopRightMenu mTopRightMenu;

    /**
     * sizegrpname is added to the request only when non-empty, and then as both sizegrpname and
     * shortname; noused is sent with every request.
     */
    public String sizegrpname = ""; // 尺码组名称过滤条件
    public Integer noused = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_comm_listview);
        instance = this;

        myInit(true);

        buttonRight.setBackgroundResource(R.drawable.go_more_32dp);

        listView = (PullListView)findViewById(R.id.listView);
        listView.setInteface(this);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.account_line2)));
        listView.setDividerHeight(2);
        editFindbox.setHint("请输入尺码组名查询");
        listView.setAdapter(myAdapter);

        // 单击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View v, final int index, long id) {
                // When BaseActivity.isFastClick reports true, the tap is ignored.
                if (BaseActivity.isFastClick() == true) {
                    return;
                }
                viewIndex = index;
                // The group id is read back from the row's text_sizegrpid view, which getView
                // fills with getSizegrpid().toString(), so parseLong sees a plain decimal number.
                TextView textSizegrpid = (TextView) v.findViewById(R.id.text_sizegrpid);

                Intent intent = new Intent();
                intent.setClass(DefisizeActivity.this, Defisize1Activity.class);
                intent.putExtra("sizegrpid",Long.parseLong(textSizegrpid.getText().toString()));
                startActivity(intent);
            }
        });

        myFind(); // 查询表数据
    }

    // 删除数据
    public void myDelete(int myindex,Long sizegrpid)
    {
        datasetList.remove(myindex);
        myAdapter.notifyDataSetChanged();

        int index = keys.indexOf(sizegrpid.toString());
        if(index >= 0) {
            instance.keys.remove(index);
        }
        showrecord = keys.size();
        page = showrecord / pagesize;
        totalrecord = totalrecord - 1;
        textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");
    }

    // 增加数据
    public void myAdd(Sizegroup dataset)
    {
        datasetList.add(0, dataset);
        myAdapter.notifyDataSetChanged();

        keys.add(dataset.getSizegrpid().toString());
        showrecord = keys.size();
        totalrecord = totalrecord + 1;
        textFooter.setText("已显示"+showrecord+"条记录(共"+totalrecord+"条)");
    }

    @Override
    protected void myReturn() {
        finish();
    }

    @Override
    protected void myRightButtonClick() {
        // 增加弹出菜单
        mTopRightMenu = new TopRightMenu(DefisizeActivity.this);

        List<MenuItem> menuItems = new ArrayList<>();
        menuItems.add(new MenuItem(R.drawable.menu_add_24dp,"增加"));
        menuItems.add(new MenuItem(R.drawable.menu_filter_24dp,"过滤"));

        // The menu is 40% of the screen width, e.g. 1080 px gives 432 px.
        double d =  (double)getWindowManager().getDefaultDisplay().getWidth() * 0.40;
        mTopRightMenu
                .setWidth((int)d)
                .showIcon(true)
                .dimBackground(true)
                .needAnimationStyle(true)
                .setAnimationStyle(R.style.TRM_ANIM_STYLE)
                .addMenuList(menuItems)
                .setOnMenuItemClickListener(new TopRightMenu.OnMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position) {
                        // Positions follow the order of menuItems: 0 is add and 1 is filter. Add
                        // passes sizegrpid 0 as an int extra, whereas a row tap passes a long.
                        switch (position)
                        {
                            case 0: //增加
                                Intent intent0 = new Intent();
                                intent0.setClass(DefisizeActivity.this, Defisize1Activity.class);
                                intent0.putExtra("sizegrpid",0);
                                startActivity(intent0);
                                break;
                            case 1: // 过滤
                                Intent intent1 = new Intent();
                                intent1.setClass(DefisizeActivity.this, Defisize2Activity.class);
                                startActivity(intent1);
                                break;

                        }
                    }
                }).showAsDropDown(buttonRight);
    }

    @Override
    protected  void myFind() {
        // totalrecord -1 means no total is known yet; until a reply sets it, onLoad sees 0 >= -1
        // and does not request further pages.
        page = 1;
        totalrecord = -1;
        showrecord = 0;
        datasetList.clear();
        myAdapter.notifyDataSetChanged();
        keys.clear();
        myLoaddata();
    }

    @Override
    protected void myLoaddata() {

        // 生成Json串
        JSONObject jsonObject = new JSONObject();
        try {
            // Each request carries the search box text, the current page and page size, the field
            // and sort lists, and the noused filter.
            jsonObject.put("findbox",editFindbox.getText());
            jsonObject.put("page",page);
            jsonObject.put("pagesize",pagesize);
            jsonObject.put("fieldlist","a.sizegrpid,a.sizegrpname,a.noused");
            jsonObject.put("orderlist","sizegrpname,sizegrpid");
            jsonObject.put("noused",noused);
            if(sizegrpname.equals("") == false) {
                jsonObject.put("sizegrpname", sizegrpname);
                jsonObject.put("shortname", sizegrpname);
            }

        } catch (JSONException e) {
            ToastUtil.makeText(AppmainActivity.instance, "系统错误，请重试!",Toast.LENGTH_SHORT).show();
            return;
        }
        // The body is built by concatenation: the value from HttpUtil.getSign is inserted as raw
        // JSON, and the JSONObject is written through its toString.
        final String jsonData = "{\"sign\":" + HttpUtil.getSign(userInfo.getAccid(),userInfo.getUserid(),userInfo.getAccesskey(),progtitle) + ",\"data\":" + jsonObject + "}";
        final String url = userInfo.getApiurl() + "sizegroup/list1.do";

        // 创建Handler对象,用于接收子线程返回的数据显示UI
        Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 291: // 请求成功
                        String text = msg.obj.toString();
                        try {
                            JSONObject json = new JSONObject(text);
                            int flag = json.getInt("code");

                            if (flag == 0) {
                                ToastUtil.makeText(DefisizeActivity.this, json.getString("msg"),Toast.LENGTH_SHORT).show();
                                if (page > 1) {
                                    page--;
                                }
                                CustomProgressDialog.dismissprogress();
                            } else if(flag <0 ) { // 需要重新登录
                                setMsg(json.getString("msg"));
                                myRelogin(DefisizeActivity.this);
                            } else { // 有数据
                                myLoadView(json.getString("data")); //显示查询数据
                                CustomProgressDialog.dismissprogress();
                            }
                        } catch (JSONException e) {
                            // An unparsable reply also steps page back, so the failed page can be
                            // requested again.
                            if (page > 1) {
                                page--;
                            }
                            CustomProgressDialog.dismissprogress();
                            ToastUtil.makeText(DefisizeActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                }
            }
        };
        // The progress dialog is shown before the worker thread starts, so it is up for the whole
        // request.
        CustomProgressDialog.showprogress(DefisizeActivity.this,"", false);
        // 创建并且启动线程
        new Thread(new AccessNetwork("POST", url, jsonData, handler)).start();
    }

    /**
     * Expects "data" to hold a numeric "total" and a "list" array. Rows whose id is already in
     * keys are skipped, which removes duplicates across pages and rows added locally by myAdd.
     * showrecord is then reset to keys.size(). Any exception, such as a missing field, ends the
     * loop early: rows parsed before it stay in the list and an error toast is shown.
     */
    private void myLoadView(String jsonStr) {
        try {
            JSONObject json = new JSONObject(jsonStr);
            totalrecord = json.getInt("total");

            JSONArray jsonArray = new JSONArray(json.getString("list"));
            int iLen = jsonArray.length();
            for (int i = 0; i < iLen; i++) {
                json = jsonArray.getJSONObject(i);

                Long sizegrpid = json.getLong("sizegrpid");
                int index = keys.indexOf(sizegrpid.toString());
                if (index < 0) {
                    Sizegroup item = new Sizegroup();
                    item.setSizegrpid(sizegrpid);
                    item.setSizegrpname(json.getString("sizegrpname"));
                    item.setSizenames(json.getString("sizenames"));
                    item.setNoused(json.getInt("noused"));
                    datasetList.add(item);
                    showrecord += 1;
                    keys.add(sizegrpid.toString());
                }
            }
            myAdapter.notifyDataSetChanged();
            showrecord = keys.size();
            textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");

        } catch (Exception e) {
            myAdapter.notifyDataSetChanged();
            ToastUtil.makeText(this,"数据异常:"+e.getMessage(),Toast.LENGTH_SHORT).show();
        }
    }

    //上拉刷新接口实现
    @Override
    public void onLoad() {
        // Loading stops once the rows shown reach the server total, e.g. 40 of 40. Otherwise,
        // after a 1 s delay, page is advanced and a request started; loadComplete is called right
        // after the request starts, without waiting for the reply.
        if (showrecord >= totalrecord) {
            listView.loadComplete();
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    page++;
                    myLoaddata();
                    listView.loadComplete();
                }
            }, 1000);
        }
    }

    public class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return datasetList.size();
        }

        @Override
        public Object getItem(int index) {
            return datasetList.get(index);
        }

        @Override
        public long getItemId(int index) {
            // The row id is just the position, so ids change whenever rows are inserted or
            // removed.
            return index;
        }

        @Override
        public View getView(int index, View convertView, ViewGroup parent) {
            // 把每一行的xml布局找出来
            if (convertView == null) {
                // Recycled row views are reused, so every field and the name colour are set again
                // on each call to avoid showing stale values.
                convertView = getLayoutInflater().inflate(R.layout.item_defisize, null);
            }
            Sizegroup item = datasetList.get(index);
            TextView textSizegrpid = (TextView) convertView.findViewById(R.id.text_sizegrpid);
            TextView textSizegrpname = (TextView) convertView.findViewById(R.id.text_sizegrpname);
            TextView textSizenames = (TextView) convertView.findViewById(R.id.text_sizenames);

            textSizegrpid.setText(item.getSizegrpid().toString());
            textSizegrpname.setText(item.getSizegrpname());
            textSizenames.setText(item.getSizenames());

            // 根据noused值改变记录颜色
            if (item.getNoused().intValue() == 1) {
                textSizegrpname.setTextColor(getResources().getColor(R.color.textColor1));
            } else {
                textSizegrpname.setTextColor(getResources().getColor(R.color.colorAccent));
            }
            return convertView;
        }
    }

    /**
     * Redraws one row in place by passing its existing child view to getView, which reuses and
     * rebinds a non-null view. Positions off screen are skipped and are bound normally when
     * scrolled into view. The child index is relative to the first visible position: myindex 12
     * with first visible 10 gives child 2.
     */
    public void updateSingleRow(ListView listView, int myindex) {
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int lastVisiblePosition = listView.getLastVisiblePosition();

        if( myindex < firstVisiblePosition || myindex > lastVisiblePosition){
            return ;
        }

        View view = listView.getChildAt(myindex - firstVisiblePosition);
        myAdapter.getView(myindex,view,listView);
    }
}
