/*
 * Shows a paged, searchable list of color codes fetched from a remote API, and opens detail or
 * filter screens from it. myFind resets the paging state and the shared keys list, then calls
 * myLoaddata. myLoaddata posts a signed JSON request on a background thread, and its Handler
 * passes the reply to myLoadView, which appends rows and updates the footer. onLoad fetches
 * further pages on pull-to-load while fewer rows are shown than the server total. datasetList
 * backs the adapter and keys holds the same rows' ids as strings; myAdd and myDelete keep both
 * lists and the record counts in step.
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
import com.evmedex.evydress.BaseProgActivity;
import com.evmedex.evydress.R;
import com.evmedex.evydress.model.Colorcode;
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

public class DeficolorActivity extends BaseProgActivity implements PullListView.LoadListener {

    /**
     * The adapter reads datasetList directly, so every change to that list must be followed by
     * notifyDataSetChanged, as is done throughout.
     */
    public MyAdapter myAdapter = new MyAdapter();
    public ArrayList<Colorcode> datasetList = new ArrayList<>();

    /**
     * These are the filter values sent by myLoaddata. A brandid of 0 or an empty name or number
     * leaves that filter out of the request, while noused is always sent.
     */
    public Long brandid=0L;
    public String brandname="";
    public String colorname="";
    public String colorno="";
    public Integer noused=0;

    public TopRightMenu mTopRightMenu;  // 下拉菜单

    /**
     * Set in onCreate to the most recently created instance; myDelete uses it to reach keys.
     */
    public static DeficolorActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comm_listview);

        instance = this;
        myInit(true);
        // 设置选择按钮背景图片
        buttonRight.setBackgroundResource(R.drawable.go_more_32dp);

        listView = (PullListView) this.findViewById(R.id.listView);
        listView.setInteface(this);
        // 设置分隔线
        listView.setDivider(new ColorDrawable(this.getResources().getColor(R.color.account_line2)));
        listView.setDividerHeight(2);
        // 设置搜索框提示
        editFindbox.setHint("请输入颜色名称、拼音码、色号查询");
        // 设置数据集适配器
        listView.setAdapter(myAdapter);
        // 添加数据单击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stores the tapped row's position in viewIndex before opening the detail screen.
                viewIndex = position;
                TextView tvColorid = (TextView) view.findViewById(R.id.text_colorid);
                Intent intent = new Intent();
                intent.setClass(DeficolorActivity.this, Deficolor1Activity.class);
                // The id is read back from the row's text view, which getView filled from
                // getColorid, so parseLong receives the decimal form of that Long.
                intent.putExtra("colorid", Long.parseLong(tvColorid.getText().toString()));
                startActivity(intent);
            }
        });
        // 加载初始数据
        myFind();
    }

    // 删除记录
    public void myDelete(int index, Long keyID) {
        // Here index addresses datasetList. It is then reused for the id's position in keys,
        // because the two lists need not share an order: myAdd puts rows at the top but appends
        // ids at the end.
        datasetList.remove(index);
        myAdapter.notifyDataSetChanged();
        index = keys.indexOf(keyID.toString());
        if (index >= 0) {
            instance.keys.remove(index);
        }
        showrecord = keys.size();
        // Page is recomputed by integer division from the rows still shown; with 25 keys and a
        // pagesize of 10 it becomes 2.
        page = showrecord / pagesize;
        totalrecord = totalrecord - 1;
        textFooter.setText("已显示" + String.valueOf(keys.size()) + "条记录" + "(共" + String.valueOf(totalrecord) + "条)");
    }

    // 添加记录
    public void myAdd(Colorcode colorcode) {
        // A new record goes to the top of the visible list. The shown and total counts each grow
        // by one so that onLoad's comparison stays consistent.
        datasetList.add(0, colorcode);
        myAdapter.notifyDataSetChanged();
        keys.add(colorcode.getColorid().toString());
        showrecord = keys.size();
        totalrecord = totalrecord + 1;
        textFooter.setText("已显示" + String.valueOf(keys.size()) + "条记录" + "(共" + String.valueOf(totalrecord) + "条)");
    }

    // 退出当前窗体
    protected void myReturn(){
        finish();
    }

    // 选择操作按钮
    protected void myRightButtonClick() {
        /* 获取 TopRightMenu 实例 */
        mTopRightMenu = new TopRightMenu(this);

        List<MenuItem> menuItems = new ArrayList<>();
        menuItems.add(new MenuItem(R.drawable.menu_add_24dp, "增加"));
        menuItems.add(new MenuItem(R.drawable.menu_filter_24dp, "过滤"));

        // The menu is 40 percent of the display width, so a 1080 px display gives 432.
        int x = getWindowManager().getDefaultDisplay().getWidth();

        mTopRightMenu
                .setWidth((int)(x*0.4))  /* 屏幕宽度的40% */
                .showIcon(true)     /* 显示菜单图标 */
                .dimBackground(true)  /* 背景变暗 */
                .needAnimationStyle(true) /* 显示动画 */
                .setAnimationStyle(R.style.TRM_ANIM_STYLE) /* 设置动画 */
                .addMenuList(menuItems) /* 添加菜单项 */
                .setOnMenuItemClickListener(new TopRightMenu.OnMenuItemClickListener() {  /* 点击事件 */
                    /**
                     * 0 增加
                     * 1 过滤
                     */
                    @Override
                    public void onMenuItemClick(int position) {
                        // Positions follow the order in which menuItems was filled: 0 is add and 1
                        // is filter.
                        switch (position) {
                            case 0:
                                Intent intent = new Intent();
                                intent.setClass(DeficolorActivity.this, Deficolor1Activity.class);
                                // A colorid of 0 opens the detail screen without an existing
                                // record, unlike the item click, which passes a real id.
                                intent.putExtra("colorid", 0);
                                startActivity(intent);
                                break;
                            case 1:
                                startActivity(new Intent(DeficolorActivity.this, Deficolor2Activity.class));
                                break;
                        }
                    }
                    })
                .showAsDropDown(buttonRight);
    }

    // 重载查询函数
    protected void myFind() {
        page = 1;
        // A totalrecord of -1 makes onLoad treat the list as complete until the first reply sets
        // the real total, since a showrecord of 0 is already at least -1.
        totalrecord = -1;
        showrecord = 0;
        datasetList.clear();
        myAdapter.notifyDataSetChanged();
        keys.clear();
        myLoaddata();
    }

    // 从远端加载数据函数
    protected void myLoaddata() {
        JSONObject dataObject = new JSONObject();
        try {
            // page and pagesize tell the server which slice to return; fieldlist and orderlist are
            // passed through as plain text.
            dataObject.put("findbox",editFindbox.getText());
            dataObject.put("page", page);
            dataObject.put("pagesize", pagesize);
            dataObject.put("fieldlist", "a.colorid,a.colorname,a.colorno,a.brandid,b.brandname,a.noused");
            dataObject.put("orderlist","colorname,colorid");

            dataObject.put("noused",noused);
            // Each optional filter is added only when set, so unset values put no constraint on
            // the query.
            if (brandid>0) {
                dataObject.put("brandid", brandid);
            }
            if (!colorname.equals("")) {
                dataObject.put("colorname",colorname);
            }
            if (!colorno.equals("")) {
                dataObject.put("colorno",colorno);
            }
        } catch (JSONException ex) {
            ToastUtil.makeText(AppmainActivity.instance, "系统错误，请重试!",Toast.LENGTH_SHORT).show();
            return;
        }
        // 提交用户请求
        String jsonStr = "{\"sign\":" + HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(),progtitle) + ",\"data\":" + dataObject + "}";
        String URL = userInfo.getApiurl() + "colorcode/list.do";
        // A Handler built with no arguments binds to the calling thread's looper. myLoaddata runs
        // on the main thread, so handleMessage can update views.
        Handler myhandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // 291: 请求成功
                if (msg.what == 291) {
                    // 获取HTTP服务端返回数据
                    String respData = msg.obj.toString();
                    try {
                        // 将返回数据转换成 JSON 对象
                        JSONObject jsonObject = new JSONObject(respData);
                        int retcode = jsonObject.getInt("code");
                        // Code 0 carries an error message. The page counter is stepped back so
                        // that the next onLoad asks for the same page again.
                        if (retcode == 0) {
                            ToastUtil.makeText(DeficolorActivity.this, jsonObject.getString("msg"),Toast.LENGTH_SHORT).show();
                            if (page > 1) {
                                page--;
                            }
                            CustomProgressDialog.dismissprogress();
                        } else if (retcode < 0) {
                            setMsg(jsonObject.getString("msg"));
                            myRelogin(DeficolorActivity.this);
                        } else {
                            myLoadView(jsonObject.getString("data"));
                            CustomProgressDialog.dismissprogress();
                        }
                    } catch (JSONException e) {
                        // A reply that cannot be parsed also rolls the page back, the same as code
                        // 0.
                        if (page > 1) {
                            page--;
                        }
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(DeficolorActivity.this,"网络连接异常，请检查！",Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        // 显示进度条
        CustomProgressDialog.showprogress(this,"",false);
        // The network call runs on its own thread, and AccessNetwork reports back through
        // myhandler.
        Thread sendWeatherRequest = new Thread(new AccessNetwork("POST",URL,jsonStr,myhandler));
        sendWeatherRequest.start();
    }

    private void myLoadView(String jsonStr) {
        try {
            //构造JSONObject对象
            JSONObject object = new JSONObject(jsonStr);
            // total is the server-side count that onLoad uses to decide whether more pages exist.
            totalrecord = object.getInt("total");

            JSONArray jsonArray = new JSONArray(object.getString("list"));
            Integer len=jsonArray.length();
            for (int i = 0; i < len; i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                Long myid=item.getLong("colorid");
                // Ids already in keys are skipped, so a record added locally by myAdd, or returned
                // again by an overlapping page, appears only once.
                int index = keys.indexOf(myid.toString());
                if (index < 0) {
                    Colorcode colorcode = new Colorcode();
                    colorcode.setColorid(myid);
                    colorcode.setColorname(item.getString("colorname"));
                    colorcode.setBrandname(item.getString("brandname"));
                    colorcode.setColorno(item.getString("colorno"));
                    colorcode.setNoused(item.getInt("noused"));
                    datasetList.add(colorcode);
                    showrecord = showrecord + 1;
                    keys.add(myid.toString());
                }
            }
            myAdapter.notifyDataSetChanged();
            // After the loop, showrecord equals the number of ids held in keys.
            showrecord = keys.size();
            textFooter.setText("已显示" + String.valueOf(keys.size()) + "条记录" + "(共" + String.valueOf(totalrecord) + "条)");
        } catch (Exception e) {
            // On any parse failure the adapter is still refreshed, so rows added before the
            // failure are displayed.
            myAdapter.notifyDataSetChanged();
            ToastUtil.makeText(this, "数据异常:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onLoad() {
        // For example, with a total of 35 and 20 rows shown, the next page is loaded; once 35 are
        // shown, loading stops.
        if (showrecord >= totalrecord) {
            listView.loadComplete();
        } else {
            // The next page is requested after a one-second delay. loadComplete is called as soon
            // as the request starts, not when its reply arrives.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    page = page + 1;
                    myLoaddata();
                    listView.loadComplete();
                }
            }, 1000L);
        }
    }

    /**
     * @param listView  必须是当前窗体的ListView
     * @param curPostion 需要刷新的行位置
     */
    public void updateSingleRow(ListView listView, int curPostion) {
        // Only visible rows are redrawn. The child index is the position minus the first visible
        // position, so with row 10 first visible, position 13 uses child 3.
        int start = listView.getFirstVisiblePosition();
        int end = listView.getLastVisiblePosition();

        if (curPostion < start || curPostion > end) {
            return;
        }

        View view = listView.getChildAt(curPostion - start);
        // getView rebinds the existing child view in place, without calling notifyDataSetChanged.
        myAdapter.getView(curPostion, view, listView);
    }

    // 自定义数据适配器,用于显示颜色列表
    public class MyAdapter extends BaseAdapter {
        public int getCount(){
            return datasetList.size();
        }

        public Object getItem(int position) {
            return datasetList.get(position);
        }

        public long getItemId(int position) {
            // Ids are positions, so the id passed to the item click listener is the row index, not
            // the color id.
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            Colorcode colorcode;
            if (convertView==null) {
                // Row views are inflated once and then reused. Every field is set below so that a
                // recycled view shows no stale values.
                convertView = getLayoutInflater().inflate(R.layout.item_deficolor, null);
            }
            colorcode = datasetList.get(position);
            TextView text_colorid   = (TextView) convertView.findViewById(R.id.text_colorid);
            TextView text_colorname = (TextView) convertView.findViewById(R.id.text_colorname);
            TextView text_colorno   = (TextView) convertView.findViewById(R.id.text_colorno);
            TextView text_brandname = (TextView) convertView.findViewById(R.id.text_brandname);
            text_colorid.setText(colorcode.getColorid().toString());
            text_colorname.setText(colorcode.getColorname());
            text_colorno.setText(colorcode.getColorno());
            text_brandname.setText(colorcode.getBrandname());
            // A noused value of 1 colors the name with textColor1 and any other value uses
            // colorAccent. Both branches set a color, so a recycled row never keeps the wrong one.
            if (colorcode.getNoused()==1) {
                text_colorname.setTextColor(getResources().getColor(R.color.textColor1));
            }else{
                text_colorname.setTextColor(getResources().getColor(R.color.colorAccent));
            }

            return convertView;
        }
    }

}
