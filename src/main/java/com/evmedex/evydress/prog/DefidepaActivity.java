/*
 * Shows a paged, pull-to-load list of departments fetched by POST from the server's
 * department/list.do endpoint, filtered by the search box plus the noused and dptname fields.
 * myFind resets the paging counters and calls myLoaddata, which sends the request on a background
 * thread; the Handler parses the reply on the UI thread and passes its data payload to myLoadView.
 * myLoadView appends rows not yet seen to datasetList and their ids to keys. onLoad moves to the
 * next page when the list reaches its end, and myAdd and myDelete adjust the list and counters in
 * place.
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
import com.evmedex.evydress.model.Department;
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

public class DefidepaActivity extends BaseProgActivity implements PullListView.LoadListener {
    /**
     * Static reference assigned in onCreate and never cleared in this class; through it the public
     * methods such as myFind, myAdd and myDelete can reach the live list.
     */
    public static DefidepaActivity instance = null;//当前Activity的实例

    public TopRightMenu mTopRightMenu;
    public MyAdapter myAdapter = new MyAdapter(); //主表适配对象
    public ArrayList<Department> datasetList = new ArrayList<>(); //主表集合
    public String dptname = "";//部门名称
    /**
     * With noused at 0 or 1 the value is sent to the server; 2 leaves the field out of the
     * request, so rows of every state are returned. dptname is sent only when it is non-empty.
     */
    public Integer noused=0;//0在用，1禁用,2全部

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comm_listview);
        instance = this;
        myInit(true);
        buttonRight.setBackgroundResource(R.drawable.go_more_32dp);

        listView = (PullListView) findViewById(R.id.listView);
        // Registers this activity as the load listener, so onLoad runs when the user pulls past
        // the end of the list.
        listView.setInteface(this);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.account_line2)));
        listView.setDividerHeight(2);//分隔线当量值

        editFindbox.setHint("请输入部门名称、拼音码查询");

        listView.setAdapter(myAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!BaseActivity.isFastClick()) {
                    viewIndex = position;
                    //取得选中行的部门id
                    Long dptid=Long.parseLong(((TextView)view.findViewById(R.id.text_dptid)).getText().toString());
                    Intent intent = new Intent();
                    intent.setClass(DefidepaActivity.this, Defidepa1Activity.class);
                    intent.putExtra("dptid", dptid);
                    startActivity(intent);
                }
            }
        });
        myFind();
    }

    /**
     * The adapter reads datasetList directly, so each change to that list is followed by
     * notifyDataSetChanged, as in myAdd, myDelete, myFind and myLoadView.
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
            // Returns the position rather than dptid, which is why the click handler takes the id
            // from the row's view instead.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mHolder = null;
            // A new row view is inflated only when no recycled one is given; otherwise the
            // ViewHolder stored in its tag avoids repeated findViewById calls.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(
                        R.layout.item_defidepa, null);
                mHolder = new ViewHolder();
                mHolder.textDptid = (TextView) convertView.findViewById(R.id.text_dptid);
                mHolder.textDptname = (TextView) convertView.findViewById(R.id.text_dptname);

                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }

            Department item = (Department) datasetList.get(position);
            mHolder.textDptid.setText(item.getDptid().toString());
            mHolder.textDptname.setText(item.getDptname());

            // noused 1 marks a disabled department and gets textColor1; any other value gets
            // colorAccent.
            if (item.getNoused() == 1) {
                mHolder.textDptname.setTextColor(getResources().getColor(R.color.textColor1));
            } else {
                mHolder.textDptname.setTextColor(getResources().getColor(R.color.colorAccent));
            }

            return convertView;
        }

        class ViewHolder {
            TextView textDptid;
            TextView textDptname;
        }
    }

    /**
     * 删除行数据后
     */
    public void myDelete(int viewIndex, Long dptid) {
        // viewIndex must be a valid position in datasetList. The page is rederived from the
        // remaining keys by integer division: with pagesize 10, 21 keys drop to 20 and page
        // becomes 2, so the next onLoad requests page 3.
        datasetList.remove(viewIndex);
        myAdapter.notifyDataSetChanged();
        int index = keys.indexOf(dptid.toString());
        if (index >= 0) keys.remove(index);

        showrecord = keys.size();
        page = showrecord / pagesize;
        totalrecord--;
        textFooter.setText("已显示" + showrecord + "条记录" + "(共" + totalrecord + "条)");
    }

    /**
     * 增加行数据后
     */
    public void myAdd(Department o) {
        // The new row goes to the top of the list while page stays unchanged; if the server later
        // returns the same id, myLoadView skips it because it is already in keys.
        datasetList.add(0, o);
        myAdapter.notifyDataSetChanged();

        keys.add(o.getDptid().toString());
        showrecord = keys.size();
        totalrecord++;
        textFooter.setText("已显示" + showrecord + "条记录" + "(共" + totalrecord + "条)");
    }

    //返回事件
    @Override
    protected void myReturn() {
        finish();
    }


    /**
     * 控件按钮点击事件
     */
    @Override
    protected void myRightButtonClick() {
        mTopRightMenu = new TopRightMenu(this);
        List<MenuItem> menuItems = new ArrayList<>();
        menuItems.add(new MenuItem(R.drawable.menu_add_24dp, "增加"));
        menuItems.add(new MenuItem(R.drawable.menu_filter_24dp, "过滤"));

        // The menu is 40% of the display width, e.g. 432 px on a 1080 px wide screen.
        double tmpwidth = getWindowManager().getDefaultDisplay().getWidth() * 0.4;
        mTopRightMenu
                .setWidth((int) tmpwidth)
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
                                // The add entry opens the same editor used for row clicks, but
                                // with dptid 0 instead of a row's id.
                                Intent intent1 = new Intent();
                                intent1.setClass(DefidepaActivity.this, Defidepa1Activity.class);
                                intent1.putExtra("dptid", 0);
                                startActivity(intent1);
                                break;
                            case 1:
                                // The filter screen is started without extras.
                                Intent intent2 = new Intent();
                                intent2.setClass(DefidepaActivity.this, Defidepa2Activity.class);
                                startActivity(intent2);
                                break;
                        }
                    }
                }).showAsDropDown(buttonRight);
    }


    @Override
    protected void myFind() {
        page = 1;
        // With totalrecord at -1, onLoad sees showrecord 0 >= -1 and does not page until the first
        // reply sets the real total.
        totalrecord = -1;//动态从服务器获取
        showrecord = 0;
        datasetList.clear();
        myAdapter.notifyDataSetChanged();
        keys.clear();
        myLoaddata();
    }

    /**
     * 加载数据
     */
    @Override
    protected void myLoaddata() {

        JSONObject param = new JSONObject();//post参数，转为json格式
        try {
            param.put("findbox", editFindbox.getText());
            param.put("page", page);//第几页
            param.put("pagesize", pagesize);
            param.put("fieldlist", "a.dptid,a.dptname,a.noused");
            param.put("orderlist", "dptid");
            // Values below 2 send the state filter; 2 means all states and omits it.
            if(noused<2) {
                param.put("noused", noused);
            }
            if(!dptname.equals("")){
                param.put("dptname",dptname);
            }
        } catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }

        // The sign is built from the user's account id, user id, access key and progtitle. It is
        // inserted into the envelope unquoted, so getSign's result must itself be a JSON value for
        // the body to parse.
        String token = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), progtitle);
        String data = "{\"sign\":" + token + ",\"data\":" + param + "}";
        String url = userInfo.getApiurl() + "department/list.do";

        // Created on the UI thread so the AccessNetwork thread's reply is handled there; only
        // messages whose what is 291 are acted on.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 291:
                        String resultJson = msg.obj.toString();
                        try {
                            JSONObject object = new JSONObject(resultJson);
                            int code = object.getInt("code");
                            // On a business error or an unparsable reply, page is stepped back so
                            // the next onLoad requests the same page again, e.g. a failed page 3
                            // leaves page at 2.
                            if (code == 0) {//业务逻辑错误
                                ToastUtil.makeText(DefidepaActivity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                                if (page > 1) {
                                    page--;
                                }
                                CustomProgressDialog.dismissprogress();
                            } else if (code < 0) {//需重新登录
                                setMsg(object.getString("msg"));
                                myRelogin(DefidepaActivity.this);
                            } else {
                                // A positive code carries the payload in data, which myLoadView
                                // expects to hold total and list.
                                myLoadView(object.getString("data"));
                                CustomProgressDialog.dismissprogress();
                            }
                        } catch (JSONException e) {
                            if (page > 1) {
                                page--;
                            }
                            CustomProgressDialog.dismissprogress();
                            ToastUtil.makeText(DefidepaActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                        break;
                }
            }
        };

        // The progress dialog is shown before the thread starts and is dismissed in the Handler
        // branches.
        CustomProgressDialog.showprogress(this, "", false);
        new Thread(new AccessNetwork("POST", url, data, handler)).start();
    }


    private void myLoadView(String resultJson) {
        try {
            JSONObject object = new JSONObject(resultJson);//JSONObject可以把字符串转为json
            // total comes from the server and is the bound onLoad compares against.
            totalrecord = object.getInt("total");
            JSONArray jsonArray = new JSONArray(object.getString("list"));
            int len = jsonArray.length();

            for (int i = 0; i < len; i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                Long dptid = item.getLong("dptid");
                //检查在列表中是否存在，不存在再添加
                int index = keys.indexOf(dptid.toString());
                if (index < 0) {
                    Department obj = new Department();
                    obj.setDptid(dptid);
                    obj.setDptname(item.getString("dptname"));
                    obj.setNoused(item.getInt("noused"));

                    datasetList.add(obj);

                    showrecord++;
                    keys.add(dptid.toString());
                }
            }
            myAdapter.notifyDataSetChanged();
            // Resetting from keys.size() keeps the footer count equal to the number of distinct
            // ids held.
            showrecord = keys.size();
            textFooter.setText("已显示" + showrecord + "条记录" + "(共" + totalrecord + "条)");
        } catch (Exception ex) {
            myAdapter.notifyDataSetChanged();
            ToastUtil.makeText(this, "数据异常:" + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 获取服务器端更多数据
     */
    @Override
    public void onLoad() {
        // Example: with 20 of 35 shown, page is incremented after a one-second delay and the next
        // page is requested. loadComplete is called right after the request is started, not when
        // the reply arrives.
        if (showrecord >= totalrecord) {
            listView.loadComplete();
        } else {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    page++;
                    myLoaddata();//加载数据
                    listView.loadComplete();
                }
            }, 1000);
        }
    }


    /**
     * 局部刷新listview中的单行
     * position:要刷新的行
     */
    public void updateSingleRow(ListView listView, int position) {

//第一个可见的位置
        int firstVisiblePosition = listView.getFirstVisiblePosition();
//最后一个可见的位置
        int lastVisiblePosition = listView.getLastVisiblePosition();
        // Only visible rows are rebound, since off-screen rows get fresh data from getView when
        // scrolled in. Example: with first visible 5, position 7 maps to child 2.
        if (position < firstVisiblePosition || position > lastVisiblePosition) {
            return;
        }
        //得到要更新的item的view
        View itemview = listView.getChildAt(position - firstVisiblePosition);
        //调用adapter更新界面
        myAdapter.getView(position, itemview, listView);
    }

}
