/*
 * Shows a paged, pull-to-load list of Guestvip member records fetched from a server, filtered by a
 * search box and by the filter fields on this activity. myFind resets the paging state and keys,
 * then calls myLoaddata. myLoaddata builds a JSON request, posts it on a background thread through
 * AccessNetwork, and handles the reply in a Handler that passes the data to myLoadView. myLoadView
 * appends only records whose guestid is not yet in keys, so later pages never duplicate rows.
 * onLoad fetches the next page while records remain, and myAdd and myDelete change the list, keys
 * and footer counts in place without a server call.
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evmedex.evydress.BaseActivity;
import com.evmedex.evydress.BaseProgActivity;
import com.evmedex.evydress.R;
import com.evmedex.evydress.model.Guestvip;
import com.evmedex.pullview.PullXListView;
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

public class DefivipinfoActivity extends BaseProgActivity implements PullXListView.LoadListener {

    /**
     * Set to the latest activity in onCreate; myDelete reaches keys through it.
     */
    public static DefivipinfoActivity instance;
    public PullXListView listView; // 自定义可刷新下拉，上拉的 ListView
    public MyAdapter myAdapter = new MyAdapter(); // ListView 适配器
    /**
     * Holds the same guestids as keys, but not always in the same order: myAdd inserts the row at
     * the top while appending its key at the end, so removal from keys looks up the id rather than
     * reusing the row position.
     */
    public ArrayList<Guestvip> datasetList = new ArrayList<>();
    public TopRightMenu mTopRightMenu; // 右上角弹出菜单

    // 查询条件
    public String guestname = "";
    /**
     * For the string, date and id fields below, an empty string or a value of 0 means myLoaddata
     * leaves that condition out of the request.
     */
    public String mobile = "";
    public String vipno = "";
    public String createdate1 = "";
    public String createdate2 = "";
    public String housename = "";
    public String vtname = "";
    public Integer birthdays = 0;
    public Integer validdays = 0;
    public Long houseid = 0L;
    public Long vtid = 0L;

    // 条件查询
    public Integer balcent1 = null;
    /**
     * Each of these bounds is sent only when it is non-null, so null means no condition on that
     * value.
     */
    public Integer balcent2 = null;
    public Integer balcurr1 = null;
    public Integer balcurr2 = null;

    public Integer xfcurr1 = null;
    public Integer xfcurr2 = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // myInit runs before the base-class views buttonRight and editFindbox are used, and the
        // first query runs last, once the adapter and listeners are attached.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comm_listviewx);
        instance = this;
        // 初始化数据
        myInit(true);

        // 设置右上角图标
        buttonRight.setBackgroundResource(R.drawable.go_more_32dp);

        //获取组件
        listView = (PullXListView) findViewById(R.id.listView);

        //设置加载的监听器
        listView.setInteface(this);

        //设置颜色与高度
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.account_line2)));
        listView.setDividerHeight(2);

        // 输入查询框
        editFindbox.setHint("请输入姓名、卡号、手机查询");

        listView.setAdapter(myAdapter);
        // 点击listView头像跳转详查界面
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 如果操作过快，则取消
                if (BaseActivity.isFastClick()) {
                    return;
                }

                // 保存刷新前位置ID
                viewIndex = position;
                // The guestid is read back from the row's text view, which getView fills with
                // guestvip.getGuestid().toString(), so parseLong gets the same number back.
                TextView textViewGuestid = (TextView) view.findViewById(R.id.text_guestid);

                // 打开详查页面
                Intent intent = new Intent();
                intent.setClass(DefivipinfoActivity.this, Defivipinfo1Activity.class);
                intent.putExtra("guestid", Long.parseLong(textViewGuestid.getText().toString()));
                startActivity(intent);
            }
        });

        // 初始查询
        myFind();
    }

    // 删除记录时
    public void myDelete(int position, Long guestid) {
        // position must be a valid index into datasetList, or remove throws. The page is then
        // derived from the remaining keys with integer division: with 19 keys left and pagesize
        // 20, page becomes 0, so the next onLoad increment requests page 1 again.
        datasetList.remove(position);
        myAdapter.notifyDataSetChanged();
        // keys stores ids as strings, so the Long is converted before the lookup; a missing id
        // leaves keys unchanged.
        int n = keys.indexOf(guestid.toString());
        if (n >= 0) {
            instance.keys.remove(n);
        }
        showrecord = keys.size();
        page = showrecord / pagesize;
        totalrecord--;
        textFooter.setText("已显示" + showrecord + "条记录" + "(共" + totalrecord + "条)");
    }

    // 新增加记录时
    public void myAdd(Guestvip guestvip) {
        // The new record goes to the top of the list. Its key is appended, and totalrecord grows
        // by one, while page is left as it is.
        datasetList.add(0, guestvip);
        myAdapter.notifyDataSetChanged();
        keys.add(guestvip.getGuestid().toString());
        showrecord = keys.size();
        totalrecord++;
        textFooter.setText("已显示" + showrecord + "条记录" + "(共" + totalrecord + "条)");
    }

    // 返回
    @Override
    protected void myReturn() {
        finish();
    }

    // 右上角新增，过滤
    @Override
    protected void myRightButtonClick() {
        // A new menu is built on every click of the top-right button.
        mTopRightMenu = new TopRightMenu(this);

        List<MenuItem> menuItems = new ArrayList<>();
        menuItems.add(new MenuItem(R.drawable.menu_add_24dp, "增加"));
        menuItems.add(new MenuItem(R.drawable.menu_filter_24dp, "过滤"));

        // 弹框宽度
        int windowX = getWindowManager().getDefaultDisplay().getWidth();
        // The popup is 40% of the display width, e.g. 1080 px gives 432 px.
        double dX = windowX * 0.4;
        mTopRightMenu.setWidth((int) dX)
                .showIcon(true)
                .dimBackground(true)
                .needAnimationStyle(true)
                .setAnimationStyle(R.style.TRM_ANIM_STYLE)
                .addMenuList(menuItems)
                .setOnMenuItemClickListener(new TopRightMenu.OnMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position) {
                        Intent intent = null;
                        // Positions follow the order of menuItems: 0 is the add entry and 1 is the
                        // filter entry.
                        switch (position) {
                            case 0:
                                // 跳出详查界面
                                intent = new Intent();
                                intent.setClass(DefivipinfoActivity.this, Defivipinfo1Activity.class);
                                // A guestid of 0 tells the detail screen to create a new record.
                                intent.putExtra("guestid", 0); // 为0标示新增
                                startActivity(intent);
                                break;
                            case 1:
                                // 进入过滤设置界面
                                intent = new Intent();
                                intent.setClass(DefivipinfoActivity.this, Defivipinfo2Activity.class);
                                startActivity(intent);
                                break;
                            default:
                                break;
                        }
                    }
                })
                .showAsDropDown(buttonRight);
    }

    // 多条件查询
    @Override
    protected void myFind() {
        page = 1;
        // totalrecord of -1 means no reply has arrived yet. An onLoad in that state sees
        // showrecord 0 >= -1 and stops without requesting a page.
        totalrecord = -1;
        showrecord = 0;
        datasetList.clear();
        myAdapter.notifyDataSetChanged();
        // 从多条件查询传过来还要清空数组
        keys.clear();
        // 查询
        myLoaddata();
    }

    // 从服务器读取数据
    @Override
    protected void myLoaddata() {
        JSONObject object = new JSONObject();
        try {
            object.put("findbox", editFindbox.getText());
            object.put("page", page);
            object.put("pagesize", pagesize);
            // The field list and sort order are passed as plain strings for the server to use.
            object.put("fieldlist", "a.guestid,a.guestname,a.vipno,a.sex,a.mobile,b.vtname,a.balcent,a.balcurr,a.xfcurr");
            object.put("orderlist", "guestname,guestid");
            if (!guestname.equals("")) {
                object.put("guestname", guestname);
            }
            if (!mobile.equals("")) {
                object.put("mobile", mobile);
            }
            if (!vipno.equals("")) {
                object.put("vipno", vipno);
            }
            if (!createdate1.equals("")) {
                object.put("mindate", createdate1);
            }
            if (!createdate2.equals("")) {
                object.put("maxdate", createdate2);
            }
            if (houseid > 0) {
                object.put("houseid", houseid);
            }
            if (vtid > 0) {
                object.put("vtid", vtid);
            }
            // Some filters go out under other key names: birthdays as srdays, and
            // createdate1/createdate2 as mindate/maxdate.
            if (birthdays > 0) {
                object.put("srdays", birthdays);
            }
            if (validdays > 0) {
                object.put("validdays", validdays);
            }
            if (balcent1 != null) {
                object.put("balcent1", balcent1);
            }
            if (balcent2 != null) {
                object.put("balcent2", balcent2);
            }
            if (balcurr1 != null) {
                object.put("balcurr1", balcurr1);
            }
            if (balcurr2 != null) {
                object.put("balcurr2", balcurr2);
            }
            if (xfcurr1 != null) {
                object.put("xfcurr1", xfcurr1);
            }
            if (xfcurr2 != null) {
                object.put("xfcurr2", xfcurr2);
            }
        } catch (JSONException ex) {
            // A failure here returns before the progress dialog is shown, so nothing needs
            // dismissing.
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }

        String sign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), progtitle);
        // sign is inserted without quotes, so getSign's result must already be a valid JSON value
        // for the request body to parse.
        String stringRequest = "{\"sign\":" + sign + ",\"data\":" + object.toString() + "}";
        String url = userInfo.getApiurl() + "guestvip/list.do";
        // 读取服务信息
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // 291：网络请求成功
                if (msg.what == 291) {
                    String strResponse = msg.obj.toString();
                    try {
                        JSONObject jsonObject = new JSONObject(strResponse);
                        int errcode = jsonObject.getInt("code");
                        // A code of 0 means failure, a negative code forces a re-login, and a
                        // positive code means success. On failure page is stepped back so that the
                        // next onLoad asks for the same page again. It never drops below 1.
                        if (errcode == 0) {   // 出错
                            ToastUtil.makeText(DefivipinfoActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            if (page > 1) {
                                page--;
                            }
                            CustomProgressDialog.dismissprogress();
                        } else if (errcode < 0) {
                            setMsg(jsonObject.getString("msg"));
                            myRelogin(DefivipinfoActivity.this);
                        } else {
                            // 正确
                            myLoadView(jsonObject.getString("data"));
                            CustomProgressDialog.dismissprogress();
                        }
                    } catch (JSONException e) {
                        // A reply that is not valid JSON, or has no code field, is treated like a
                        // failed page in the same way.
                        if (page > 1) {
                            page--;
                        }
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(DefivipinfoActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };

        // 开启提示框
        CustomProgressDialog.showprogress(this, "", false);
        // 开启线程
        new Thread(new AccessNetwork("POST", url, stringRequest, handler)).start();
    }

    /**
     * 将查询数据显示
     *
     * @param msg 数据集
     */
    private void myLoadView(String msg) {
        try {
            JSONObject jsonObject = new JSONObject(msg);
            // total is the server's full match count, which onLoad compares with the rows shown to
            // decide whether more pages exist.
            totalrecord = jsonObject.getInt("total");

            JSONArray jsonArray = new JSONArray(jsonObject.getString("list"));
            int num = jsonArray.length();
            for (int i = 0; i < num; i++) {
                JSONObject findObject = jsonArray.getJSONObject(i);
                Long xguestid = findObject.getLong("guestid");
                // guestid在数组中不存在，则增加
                if (keys.indexOf(xguestid.toString()) < 0) {
                    Guestvip guestvip = new Guestvip();
                    guestvip.setGuestid(xguestid);
                    guestvip.setGuestname(findObject.getString("guestname"));
                    guestvip.setMobile(findObject.getString("mobile"));
                    guestvip.setVtname(findObject.getString("vtname"));
                    guestvip.setVipno(findObject.getString("vipno"));
                    // The amounts are read as strings and parsed: balcent as a float, balcurr and
                    // xfcurr as doubles. A non-numeric value throws, and the exception is caught
                    // below.
                    guestvip.setBalcent(Float.parseFloat(findObject.getString("balcent")));
                    guestvip.setBalcurr(Double.parseDouble(findObject.getString("balcurr")));
                    guestvip.setXfcurr(Double.parseDouble(findObject.getString("xfcurr")));

                    // 将当前的数据封装在集合中
                    datasetList.add(guestvip);
                    showrecord++;

                    // 将读取到的键放入数组
                    keys.add(xguestid.toString());
                }
            }
            // 只要操作了myAdapter的数据。都要调用notifyDataSetChanged实现界面刷新
            myAdapter.notifyDataSetChanged();
            // showrecord is finally taken from keys.size(), which also counts rows added by myAdd,
            // so the per-row increments are overwritten.
            showrecord = keys.size();
            textFooter.setText("已显示" + showrecord + "条记录" + "(共" + totalrecord + "条)");
        } catch (Exception ex) {
            // If parsing fails partway, rows added before the failure stay in the list, and the
            // adapter is still notified so the screen matches datasetList.
            myAdapter.notifyDataSetChanged();
            ToastUtil.makeText(this, "数据异常:" + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    // 点击货币和点数跳转出相应的界面
    private void myButtonSwitch(View v, Guestvip dataElement) {
        // Any row that was swiped open is slid back before leaving. A view id other than the two
        // buttons does nothing.
        listView.slideBack();
        switch (v.getId()) {
            case R.id.button_curr:
                Intent intent = new Intent();
                intent.setClass(DefivipinfoActivity.this, Defivipinfo_currActivity.class);
                // 货币
                intent.putExtra("guestid", dataElement.getGuestid());
                intent.putExtra("guestname", dataElement.getGuestname());
                intent.putExtra("vipno", dataElement.getVipno());
                // The money screen gets balcurr, while the points screen below gets balcent
                // together with xfcurr.
                intent.putExtra("balcurr", dataElement.getBalcurr());
                startActivity(intent);
                break;
            case R.id.button_cent:
                Intent intent1 = new Intent();
                // 点数
                intent1.setClass(DefivipinfoActivity.this, Defivipinfo_centActivity.class);
                intent1.putExtra("guestid", dataElement.getGuestid());
                intent1.putExtra("guestname", dataElement.getGuestname());
                intent1.putExtra("vipno", dataElement.getVipno());
                intent1.putExtra("balcent", dataElement.getBalcent());
                intent1.putExtra("xfcurr", dataElement.getXfcurr());
                startActivity(intent1);
                break;
        }
    }

    public String getGuestname() {
        return guestname;
    }

    public void setGuestname(String guestname) {
        this.guestname = guestname;
    }

    // 滑动到底端自动加载
    @Override
    public void onLoad() {
        // Loading stops once every matching record is shown; e.g. with 45 in total, 40 shown
        // triggers another page and 45 does not.
        if (showrecord >= totalrecord) {
            listView.loadComplete();
            return;
        }

        // 加载更多数据
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // page is advanced only after the one-second delay. loadComplete is called right
                // after the request thread starts, not when the reply arrives.
                page++;
                myLoaddata();

                listView.loadComplete();
            }

        }, 1000);
    }

    // 局部刷新
    public void updateSingleRow(ListView listView, int posision) {
        // Only a visible row is rebound. Its child index is relative to the first visible row,
        // e.g. with rows 10 to 15 on screen, position 12 is child 2.
        int firstPosition = listView.getFirstVisiblePosition();
        int lastPosition = listView.getLastVisiblePosition();

        if (posision < firstPosition || posision > lastPosition) {
            return;
        }

        View view = listView.getChildAt(posision - firstPosition);
        // Passing the existing child as convertView makes getView rewrite that view in place
        // instead of inflating a new one.
        myAdapter.getView(posision, view, listView);
    }

    // 自定义适配器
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
            // The id is just the position, so it changes when rows are added or removed.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row view is inflated only when the ListView has none to recycle. Its
            // ViewHolder is stored in the view's tag so that later binds skip the findViewById
            // lookups.
            if (convertView == null) {
                // 加载视图
                convertView = getLayoutInflater().inflate(R.layout.item_defivipinfo, null);

                mHolder = new ViewHolder();
                mHolder.textGuestid = (TextView) convertView.findViewById(R.id.text_guestid);
                mHolder.textGuestname = (TextView) convertView.findViewById(R.id.text_guestname);
                mHolder.textVtname = (TextView) convertView.findViewById(R.id.text_vtname);
                mHolder.textVipno = (TextView) convertView.findViewById(R.id.text_vipno);
                mHolder.textMobile = (TextView) convertView.findViewById(R.id.text_mobile);
                mHolder.buttonCurr = (Button) convertView.findViewById(R.id.button_curr);
                mHolder.buttonCent = (Button) convertView.findViewById(R.id.button_cent);
                convertView.setTag(mHolder);  // 调用view的setTag方法，将ViewHolder对象封装在convertView中
            } else {
                mHolder = (ViewHolder) convertView.getTag();  //通过view的getTag方法，得到ViewHolder
            }

            final Guestvip guestvip = datasetList.get(position);
            mHolder.textGuestid.setText(guestvip.getGuestid().toString());
            mHolder.textGuestname.setText(guestvip.getGuestname());
            mHolder.textMobile.setText(guestvip.getMobile());
            mHolder.textVipno.setText(guestvip.getVipno());
            mHolder.textVtname.setText(guestvip.getVtname());

            // The listeners are set again on every bind, so a recycled view always acts on its
            // current position and record.
            mHolder.buttonCurr.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // viewIndex records the tapped row before leaving, the same way a row click
                    // does.
                    viewIndex = position;
                    myButtonSwitch(v, guestvip);
                }
            });

            mHolder.buttonCent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewIndex = position;
                    myButtonSwitch(v, guestvip);
                }
            });

            return convertView;
        }

        class ViewHolder {
            TextView textGuestid;
            TextView textGuestname;
            TextView textVipno;
            TextView textVtname;
            TextView textMobile;
            Button buttonCent;
            Button buttonCurr;
        }

        /**
         * This single holder field is overwritten on every getView call and is only used within
         * that call.
         */
        private ViewHolder mHolder;
    }

}
