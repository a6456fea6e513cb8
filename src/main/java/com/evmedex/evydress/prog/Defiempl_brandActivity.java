/*
 * Shows the brands one employee can be granted, page by page from the server, and lets the user
 * switch each brand's permission on or off or set every brand at once. onCreate reads the employee
 * id from the Intent, wires the list, adapter and click handling, then calls myFind. myFind resets
 * the paging state and calls myLoaddata, whose reply is parsed by myLoadView into datasetList and
 * keys. onLoad asks for the next page while fewer rows are shown than the server total. Each
 * request runs AccessNetwork on its own Thread and gets its reply back through a Handler on the UI
 * thread.
 */
package com.evmedex.evydress.prog;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evmedex.evydress.BaseProg1Activity;
import com.evmedex.evydress.R;
import com.evmedex.evydress.model.Employebrand;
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
 * 设置员工品牌权限
 */
public class Defiempl_brandActivity extends BaseProg1Activity implements PullListView.LoadListener {

    /**
     * Reads datasetList directly, so every change to that list has to be followed by
     * notifyDataSetChanged before the list view uses it again.
     */
    public MyAdapter myAdapter = new MyAdapter();
    /**
     * Rows in the order they arrived, appended page by page by myLoadView and emptied only by
     * myFind.
     */
    public ArrayList<Employebrand> datasetList = new ArrayList<>();
    /**
     * Employee id taken from the Intent extras and sent with every list and write request; it is 0
     * if the "epid" extra is absent.
     */
    private Long epid;

    //右上角下拉菜单
    public TopRightMenu mTopRightMenu;

    //Activity启动的最初入口，需要动态加载布局layout
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //加载布局
        setContentView(R.layout.activity_comm_listview);
        // Runs after setContentView, because it sets up the shared title, buttons, search box and
        // footer views that are used below.
        myInit(true);

        //-----------------初始化各布局、对象、变量---------------------------
        //取出要设置权限的员工
        Bundle bundle = this.getIntent().getExtras();
        // getExtras() must not return null, so the caller has to start this screen with extras.
        epid = bundle.getLong("epid", 0);
        String epname = bundle.getString("epname");
        //标题
        textTitle.setText("【" + epname + "】品牌授权");
        //右上角菜单
        buttonRight.setBackgroundResource(R.drawable.go_more_32dp);

        //取到PullListView
        listView = (PullListView) findViewById(R.id.listView);
        //设置listView的加载回调
        listView.setInteface(this);
        //设置分割线的颜色属性
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.account_line2)));
        //设置分割线的高度，单位px
        listView.setDividerHeight(2);
        //设置搜索说明
        editFindbox.setHint("请输入品牌名称、拼音码查询");
        //设置适配器
        listView.setAdapter(myAdapter);

        //点击行，切换该品牌的权限
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // myWriteValue and its reply handler look up the row by viewIndex, so it has to be
                // set before the write is sent.
                viewIndex = position;
                //权限改为立刻写到服务器
                myWriteValue(view);
            }
        });

        //加载品牌数据
        myFind();
    }

    /////////////////////////////////////////////////////////////////
    //全选或清除，所有品牌权限写入服务器
    private void myWriteAll(int value) {
        // The server request carries only the employee and the value, so it applies to all of that
        // employee's brands. Value 1 comes from the "全选" menu item and 0 from "清除".
        JSONObject data = new JSONObject();
        try {
            data.put("epid", epid);
            data.put("value", value);
        } catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        // Reads the static DefiemplActivity.instance, so that instance must be non-null whenever
        // this screen writes.
        String sign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), DefiemplActivity.instance.progtitle);
        // The sign is inserted without quotes, so getSign has to return text that is already a
        // valid JSON value.
        String param = "{\"sign\":" + sign + ",\"data\":" + data + "}";
        String url = userInfo.getApiurl() + "employebrand/writeall.do";
        //回调处理UI界面
        Handler handler = new Handler() {
            @SuppressLint("HandlerLeak")
            public void handleMessage(Message msg) {
                // Messages whose what differs from 291 are ignored, and the progress dialog then
                // stays open.
                if (msg.what == 291) {
                    String response = msg.obj.toString();
                    try {
                        JSONObject obj = new JSONObject(response);
                        int c = obj.getInt("code");
                        // A code of 0 only shows the server's message; a negative code hands off
                        // to relogin; a positive code reloads from page 1, so every checkbox shows
                        // the new server state.
                        if (c == 0) {
                            ToastUtil.makeText(Defiempl_brandActivity.this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
                            CustomProgressDialog.dismissprogress();
                        } else {
                            if (c < 0) {
                                setMsg(obj.getString("msg"));
                                myRelogin(Defiempl_brandActivity.this);
                            } else {
                                myFind();
                            }
                        }
                    } catch (JSONException e) {
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(Defiempl_brandActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        //后台写服务器
        CustomProgressDialog.showprogress(this, "", false);
        // The request runs off the UI thread; the Handler created above runs its reply on the
        // thread that built it.
        AccessNetwork accNetwork = new AccessNetwork("POST", url, param, handler);
        Thread myThread = new Thread(accNetwork);
        myThread.start();
    }

    /////////////////////////////////////////////////////////////////
    //list写服务器
    private void myWriteValue(View view) {
        final CheckBox checkBox = view.findViewById(R.id.checkbox_selbj);
        // Sends the opposite of the checkbox's current state. A checked row sends 0 and an
        // unchecked row sends 1, and the checkbox is not changed until the server replies with a
        // positive code.
        int value = checkBox.isChecked() ? 0 : 1;
        //发送数据
        JSONObject data = new JSONObject();
        try {
            data.put("epid", epid);
            data.put("value", value);
            // Takes the brand by viewIndex, which must still point at the row that was tapped.
            data.put("brandid", datasetList.get(viewIndex).getBrandid());
        } catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        String sign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), DefiemplActivity.instance.progtitle);
        String param = "{\"sign\":" + sign + ",\"data\":" + data + "}";
        String url = userInfo.getApiurl() + "employebrand/write.do";
        //回调处理UI界面
        Handler handler = new Handler() {
            @SuppressLint("HandlerLeak")
            public void handleMessage(Message msg) {
                if (msg.what == 291) {
                    String response = msg.obj.toString();
                    try {
                        JSONObject obj = new JSONObject(response);
                        int c = obj.getInt("code");
                        if (c == 0) {
                            ToastUtil.makeText(Defiempl_brandActivity.this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
                            CustomProgressDialog.dismissprogress();
                        } else {
                            if (c < 0) {
                                setMsg(obj.getString("msg"));
                                myRelogin(Defiempl_brandActivity.this);
                            } else {
                                // Flips the checkbox, then copies its new state into selbj so the
                                // next getView call shows the same state. Checked becomes 1 and
                                // unchecked becomes 0.
                                checkBox.setChecked(!checkBox.isChecked());
                                //变更datasetList
                                if (checkBox.isChecked()) {
                                    datasetList.get(viewIndex).setSelbj(1);
                                } else {
                                    datasetList.get(viewIndex).setSelbj(0);
                                }
                                myAdapter.notifyDataSetChanged();
                                CustomProgressDialog.dismissprogress();
                            }
                        }
                    } catch (JSONException e) {
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(Defiempl_brandActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        //后台写服务器
        CustomProgressDialog.showprogress(this, "", false);
        AccessNetwork accNetwork = new AccessNetwork("POST", url, param, handler);
        Thread myThread = new Thread(accNetwork);
        myThread.start();
    }

    /**
     * 返回按钮：关闭页面
     */
    @Override
    protected void myReturn() {
        finish();
    }

    /**
     * 右上角按钮：弹出全选/清除菜单
     */
    @Override
    protected void myRightButtonClick() {
        // A new menu is built on each press, so the field holds only the most recent one.
        mTopRightMenu = new TopRightMenu(Defiempl_brandActivity.this);
        List<MenuItem> menuItems = new ArrayList<>();
        menuItems.add(new MenuItem(R.drawable.menu_selectall_24dp, "全选"));
        menuItems.add(new MenuItem(R.drawable.menu_clearall_24dp, "清除"));
        Display display = this.getWindowManager().getDefaultDisplay();
        // The menu is 40% of the screen width. On a 1080px-wide display that is (int)(0.4*1080) =
        // 432px.
        int width = (int) (0.4 * display.getWidth());
        mTopRightMenu.setWidth(width).showIcon(true).dimBackground(true).needAnimationStyle(true).setAnimationStyle(R.style.TRM_ANIM_STYLE).addMenuList(menuItems).setOnMenuItemClickListener(new TopRightMenu.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position) {
                // Menu positions follow the order of menuItems. Position 0 ("全选") writes 1 and
                // position 1 ("清除") writes 0.
                switch (position) {
                    case 0:
                        myWriteAll(1);
                        break;
                    case 1:
                        myWriteAll(0);
                        break;
                }
            }
        }).showAsDropDown(buttonRight);
    }

    //搜索查询，重新设置page=1,重新计算totalrecord
    @Override
    protected void myFind() {
        //取数据上服务器获取更新数据
        page = 1;
        // With totalrecord at -1, onLoad sees showrecord 0 >= -1 and loads nothing more until the
        // first reply sets the real total.
        totalrecord = -1;
        showrecord = 0;
        //清空列表
        datasetList.clear();
        myAdapter.notifyDataSetChanged();
        keys.clear();
        myLoaddata();
    }

    /**
     * 重载myLoaddata()，从服务器取数据，下载到本地(异步)
     */
    @Override
    protected void myLoaddata() {
        //发送数据
        JSONObject data = new JSONObject();
        try {
            // The current search text filters the server list; myFind is what applies a new search
            // from page 1.
            data.put("findbox", editFindbox.getText());
            data.put("page", page);
            data.put("pagesize", pagesize);
            data.put("epid", epid);
        } catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        // This request signs with an empty fourth argument, while both write calls pass
        // DefiemplActivity's progtitle.
        String sign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), "");
        String param = "{\"sign\":" + sign + ",\"data\":" + data + "}";
        String url = userInfo.getApiurl() + "employebrand/list.do";
        //回调处理UI界面
        Handler handler = new Handler() {
            @SuppressLint("HandlerLeak")
            public void handleMessage(Message msg) {
                if (msg.what == 291) {
                    String response = msg.obj.toString();
                    try {
                        JSONObject obj = new JSONObject(response);
                        int c = obj.getInt("code");
                        if (c == 0) {
                            ToastUtil.makeText(Defiempl_brandActivity.this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
                            // Steps page back so that the next scroll asks for the same page
                            // again. Page 1 is never decremented.
                            if (page > 1) {
                                page--;
                            }
                            CustomProgressDialog.dismissprogress();
                        } else {
                            if (c < 0) {
                                setMsg(obj.getString("msg"));
                                myRelogin(Defiempl_brandActivity.this);
                            } else {
                                myLoadView(obj.getString("data"));
                                CustomProgressDialog.dismissprogress();
                            }
                        }
                    } catch (JSONException e) {
                        // A reply that cannot be parsed rolls back page in the same way as a code
                        // of 0.
                        if (page > 1) {
                            page--;
                        }
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(Defiempl_brandActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        //后台访问服务器
        CustomProgressDialog.showprogress(this, "", false);
        AccessNetwork accNetwork = new AccessNetwork("POST", url, param, handler);
        Thread myThread = new Thread(accNetwork);
        myThread.start();
    }

    /**
     * 将从网络获取到的数据显示在界面上
     */
    private void myLoadView(String data) {
        try {
            //获取数据的集合list
            JSONObject json = new JSONObject(data);
            // The server total drives onLoad. With a total of 25 and 20 distinct rows loaded, the
            // next scroll asks for another page; at 25 it stops.
            totalrecord = json.getInt("total");
            JSONArray jsonArray = new JSONArray(json.getString("list"));
            int pagerecord = jsonArray.length();
            for (int i = 0; i < pagerecord; i++) {
                JSONObject jo = jsonArray.getJSONObject(i);
                Long brandid = jo.getLong("brandid");
                // keys holds brand ids as strings, so a brand that shows up again on a later page
                // is skipped instead of added twice.
                if (keys.indexOf(brandid.toString()) < 0) {
                    Employebrand emp = new Employebrand();
                    emp.setBrandid(brandid);
                    emp.setBrandname(jo.getString("brandname"));
                    emp.setSelbj(jo.getInt("selbj"));
                    datasetList.add(emp);
                    //每次加载刷新显示记录数
                    showrecord = showrecord + 1;
                    keys.add(brandid.toString());
                }
            }
            myAdapter.notifyDataSetChanged();
            //keys的count就是实际加载的数据
            showrecord = keys.size();
            textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");
        } catch (Exception e) {
            // Rows added before the failing element stay in the list, and the toast shows the
            // exception message.
            myAdapter.notifyDataSetChanged();
            ToastUtil.makeText(this, "数据异常:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    //listView下拉时触发加载数据
    @Override
    public void onLoad() {
        // Also true while totalrecord is -1 after myFind, so a scroll before the first reply loads
        // nothing.
        if (showrecord >= totalrecord) {
            listView.loadComplete();
        } else {
            // Waits 1000 ms, then asks for the next page.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    page = page + 1;
                    myLoaddata();
                    // Called right after the request starts, without waiting for its reply. If the
                    // request fails, myLoaddata rolls page back.
                    listView.loadComplete();
                }
            }, 1000);
        }
    }

    /**
     * 品牌权限列表的适配器
     */
    public class MyAdapter extends BaseAdapter {

        private ViewHolder mHolder;

        @Override
        public int getCount() {
            // Counts the rows already loaded, not the server total.
            return datasetList.size();
        }

        @Override
        public Object getItem(int position) {
            return datasetList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position is used as the id; brand ids are not used here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Views are inflated only when there is none to recycle. The holder is stored as the
            // view's tag so that later calls skip the findViewById lookups.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_defibrand, null);
                mHolder = new ViewHolder();
                mHolder.textBrandid = convertView.findViewById(R.id.text_brandid);
                mHolder.textBrandname = convertView.findViewById(R.id.text_brandname);
                mHolder.checkSelbj = convertView.findViewById(R.id.checkbox_selbj);
                mHolder.checkSelbj.setVisibility(View.VISIBLE);
                convertView.setTag(mHolder);

            } else {
                // A recycled view still shows an earlier row's state, so every field below is set
                // again on each call.
                mHolder = (ViewHolder) convertView.getTag();
            }
            Employebrand role = datasetList.get(position);
            mHolder.textBrandid.setText(role.getBrandid().toString());
            mHolder.textBrandname.setText(role.getBrandname());
            // Only selbj 1 shows as checked; every other value shows as unchecked.
            if (role.getSelbj() == 1) {
                mHolder.checkSelbj.setChecked(true);
            } else {
                mHolder.checkSelbj.setChecked(false);
            }
            return convertView;
        }

        class ViewHolder {
            TextView textBrandid, textBrandname;
            CheckBox checkSelbj;
        }
    }

    /**
     * 更新单个可视View的显示文字(如果使用adapter.notifyDataSetChanged()所有可视item项均刷新，效率低)
     *
     * @param listView -要操作的ListView
     * @param position -要更新的item项
     */
    public void updateSingleRow(ListView listView, int position) {
        // Positions are absolute in the adapter, while getChildAt counts only the visible
        // children.
        int start = listView.getFirstVisiblePosition();
        int end = listView.getLastVisiblePosition();
        if (position >= start && position <= end) {
            // Subtracting the first visible position turns the adapter position into a child
            // index. For example, position 12 with the first visible row at 10 becomes child 2;
            // getView then refreshes that view without redrawing the other rows.
            View view = listView.getChildAt(position - start);
            myAdapter.getView(position, view, listView);
        }
    }
}
