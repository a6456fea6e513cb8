/*
 * Shows one employee's stores, each with a checkbox marking whether the employee is authorized
 * there, and sends authorization changes to a server. The employee id and name arrive as intent
 * extras, and three filter tabs set fs, which goes with every list and write request. myFind
 * resets paging and calls myLoaddata, which posts a signed JSON request on a background thread; a
 * main-thread Handler takes the reply, and myLoadView appends unique rows to datasetList for
 * MyAdapter. Tapping a row calls myWriteValue to flip one store, while the top-right menu calls
 * myWriteAll with one value and no houseid, then reloads the list. The paging fields page,
 * totalrecord, showrecord and keys are shared by myFind, myLoaddata, myLoadView and onLoad.
 */
package com.evmedex.evydress.prog;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.evmedex.evydress.model.Employehouse;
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

/*
  员工授权的门店
 */
public class Defiempl_houseActivity extends BaseProg1Activity implements PullListView.LoadListener {
    /**
     * Sent as "epid" in every request; it is 0 when the extra is missing.
     */
    private Long epid; //员工id
    public MyAdapter myAdapter = new MyAdapter();
    /**
     * The adapter's only data source; rows are added only in myLoadView and cleared only in
     * myFind.
     */
    public ArrayList<Employehouse> datasetList = new ArrayList<>();
    public TopRightMenu mTopRightMenu;

    private TextView textFs0, textFs1, textFs2; //用于过滤的字段
    /**
     * Starts at 0 to match textFs0 being preselected in onCreate.
     */
    private Integer fs = 0; //查询的条件,取自所点字段的tag
    /**
     * Holds the highlighted tab so the next tap can restore its background.
     */
    private View oldv = null; //过滤点中后,为了将其他字段的颜色还原

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_defiempl_house);
        //初始化
        myInit(true);

        //传递的参数
        Bundle extras = getIntent().getExtras();
        epid = extras.getLong("epid", 0);
        String epname = extras.getString("epname");
        textTitle.setText("【" + epname + "】店铺授权");                           //title标题
        buttonRight.setBackgroundResource(R.drawable.go_more_32dp);
        //按字段过滤
        textFs0 = (TextView) findViewById(R.id.text_fs_0);
        textFs1 = (TextView) findViewById(R.id.text_fs_1);
        textFs2 = (TextView) findViewById(R.id.text_fs_2);
        // The first tab starts out selected, and oldv is set to it so that tapping another tab
        // clears this highlight.
        fs = 0;
        textFs0.setBackgroundResource(R.drawable.dateid_underline_selected);
        oldv = textFs0;
        textFs0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myFsClick(view);
            }
        });
        textFs1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myFsClick(view);
            }
        });
        textFs2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myFsClick(view);
            }
        });

        //ListView/PullListView
        listView = (PullListView) findViewById(R.id.listView);
        // Registers this activity as the pull-to-load listener, so reaching the list end calls
        // onLoad.
        listView.setInteface(this);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.account_line2)));
        listView.setDividerHeight(2); //Listview线条的高度
        editFindbox.setHint("请输入店铺名称、拼音码查询");

        listView.setAdapter(myAdapter);
        //点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // viewIndex must be set before myWriteValue, which reads datasetList at this
                // position both to build the request and to update the model after the reply.
                viewIndex = i;
                myWriteValue(view);
            }
        });

        //直接查询
        myFind();
    }

    //过滤条件的点击
    public void myFsClick(View v) {
        // Tapping the already selected tab returns here, so no reload happens.
        if (v == oldv) return;
        if (oldv != null) {
            oldv.setBackgroundResource(R.drawable.dateid_underline_unselected);
        }
        // The tag must hold an integer string or parseInt throws; for example a tag of "2" gives
        // fs 2, and myFind then reloads from page 1 under that filter.
        fs = Integer.parseInt(v.getTag().toString());
        v.setBackgroundResource(R.drawable.dateid_underline_selected);
        oldv = v;
        //重新查询
        myFind();
    }

    //写入Value的值,value 1已授权 0未授权
    private void myWriteAll(int value) {
        // The bulk write carries only epid, value and fs, with no houseid.
        JSONObject mreq = new JSONObject();
        try {
            mreq.put("epid", epid);
            mreq.put("value", value);
            mreq.put("fs", fs);
        } catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        // The body is built by string concatenation as {"sign":signature,"data":request}, and the
        // signature reads progtitle from DefiemplActivity.instance, so that instance must be set
        // when this runs.
        String mdata = "{\"sign\":" + HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(),DefiemplActivity.instance.progtitle) +
                ",\"data\":" + mreq + "}";
        String url = userInfo.getApiurl() + "employehouse/writeall.do";
        //接收子线程数据
        Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Messages with any other what value are ignored.
                if (msg.what != 291) return;
                String mstr = msg.obj.toString();
                try {
                    JSONObject json = new JSONObject(mstr);
                    int code = json.getInt("code");
                    // Code 0 shows the server's message and leaves the list alone; a negative code
                    // stores the message and starts re-login; any positive code reloads the whole
                    // list through myFind so every checkbox is redrawn from server data.
                    if (code == 0) {
                        ToastUtil.makeText(Defiempl_houseActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
                        CustomProgressDialog.dismissprogress();
                    } else if (code < 0) {
                        setMsg(json.getString("msg"));
                        myRelogin(Defiempl_houseActivity.this);
                    } else {
                        myFind();
                    }
                } catch (JSONException e) {
                    CustomProgressDialog.dismissprogress();
                    ToastUtil.makeText(Defiempl_houseActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        };
        //正式开始执行
        CustomProgressDialog.showprogress(Defiempl_houseActivity.this, "", false);
        // The network call runs on a new thread; mHandler was created here on the main thread, so
        // handleMessage and its view updates run there.
        new Thread(new AccessNetwork("POST", url, mdata, mHandler)).start();
    }

    //写入Value的值,value 1已授权 0未授权
    private void myWriteValue(View view) {
        final CheckBox checkSelbj = (CheckBox) view.findViewById(R.id.checkbox_selbj);
        int value = 1;
        //value 1已授权 0未授权
        if (checkSelbj.isChecked()) value = 0;
        else value = 1;

        JSONObject mreq = new JSONObject();
        try {
            mreq.put("epid", epid);
            mreq.put("value", value);
            mreq.put("fs", fs);
            // houseid limits this write to the tapped row.
            mreq.put("houseid", datasetList.get(viewIndex).getHouseid());
        } catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        String mdata = "{\"sign\":" + HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(),DefiemplActivity.instance.progtitle) +
                ",\"data\":" + mreq + "}";
        String url = userInfo.getApiurl() + "employehouse/write.do";
        //接收子线程数据
        Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what != 291) return;
                String mstr = msg.obj.toString();
                try {
                    JSONObject json = new JSONObject(mstr);
                    int code = json.getInt("code");
                    if (code == 0) {
                        ToastUtil.makeText(Defiempl_houseActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
                        CustomProgressDialog.dismissprogress();
                    } else if (code < 0) {
                        setMsg(json.getString("msg"));
                        myRelogin(Defiempl_houseActivity.this);
                    } else {
                        // On a positive code the checkbox is flipped to match the value sent and
                        // selbj is updated to match, so getView shows the same state when the row
                        // is rebound; for example a checked row sends 0, becomes unchecked and
                        // gets selbj 0.
                        checkSelbj.setChecked(!checkSelbj.isChecked());
                        if (checkSelbj.isChecked()) {
                            datasetList.get(viewIndex).setSelbj(1);
                        } else {
                            datasetList.get(viewIndex).setSelbj(0);
                        }
                        myAdapter.notifyDataSetChanged();
                        CustomProgressDialog.dismissprogress();
                    }
                } catch (JSONException e) {
                    CustomProgressDialog.dismissprogress();
                    ToastUtil.makeText(Defiempl_houseActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        };
        //正式开始执行
        CustomProgressDialog.showprogress(Defiempl_houseActivity.this, "", false);
        new Thread(new AccessNetwork("POST", url, mdata, mHandler)).start();
    }

    //----------------------系统默认控件
    //返回
    @Override
    protected void myReturn() {
        finish();
    }

    @Override
    protected void myRightButtonClick() {
        // A new menu object is built on every tap of the right button.
        mTopRightMenu = new TopRightMenu(this);
        List<MenuItem> menuItems = new ArrayList<>();
        menuItems.add(new MenuItem(R.drawable.menu_selectall_24dp, "全选"));
        menuItems.add(new MenuItem(R.drawable.menu_clearall_24dp, "清除"));
        // Menu width is 40% of the display width, for example 432 px on a 1080 px wide screen.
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
                        // Position 0 sends value 1 to every row, position 1 sends 0; other
                        // positions do nothing.
                        switch (position) {
                            case 0: //全选
                                myWriteAll(1);
                                break;
                            case 1: //清除
                                myWriteAll(0);
                                break;

                        }
                    }
                }).showAsDropDown(buttonRight);
    }

    //查询:重新下载数据
    @Override
    protected void myFind() {
        //删除所有数据
        page = 1;
        // -1 marks that no reply has arrived yet; onLoad then sees showrecord 0 >= -1 and ends the
        // load instead of asking for page 2.
        totalrecord = -1;
        showrecord = 0;
        datasetList.clear();
        myAdapter.notifyDataSetChanged();
        // keys is cleared with the list, so rows from the previous filter or search no longer
        // block the same houseid from being added again.
        keys.clear();
        //下载数据
        myLoaddata();
    }

    //系统默认从服务器下载数据
    @Override
    protected void myLoaddata() {
        JSONObject mreq = new JSONObject();
        try {
            mreq.put("findbox", editFindbox.getText());
            mreq.put("page", page);
            mreq.put("pagesize", pagesize);
            //独有的字段
            mreq.put("epid", epid);
            // fs and epid are sent with the search text and paging values so the server can filter
            // this employee's stores.
            mreq.put("fs", fs);
        } catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        String mdata = "{\"sign\":" + HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), "") +
                ",\"data\":" + mreq + "}";
        String url = userInfo.getApiurl() + "employehouse/list.do";
        //接收子线程数据
        Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what != 291) return;
                String mstr = msg.obj.toString();
                try {
                    JSONObject json = new JSONObject(mstr);
                    int code = json.getInt("code");
                    if (code == 0) {
                        ToastUtil.makeText(Defiempl_houseActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
                        // After a code 0 reply or unparsable JSON the page counter is rolled back,
                        // so the next onLoad asks for the same page again; page 1 is never
                        // decremented.
                        if (page > 1) {
                            page--;
                        }
                        CustomProgressDialog.dismissprogress();
                    } else if (code < 0) {
                        setMsg(json.getString("msg"));
                        myRelogin(Defiempl_houseActivity.this);
                    } else {
                        // The "data" member is passed on as a string and parsed again by
                        // myLoadView.
                        myLoadView(json.getString("data"));
                        CustomProgressDialog.dismissprogress();
                    }
                } catch (JSONException e) {
                    if (page > 1) {
                        page--;
                    }
                    CustomProgressDialog.dismissprogress();
                    ToastUtil.makeText(Defiempl_houseActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        };
        //正式开始执行
        CustomProgressDialog.showprogress(Defiempl_houseActivity.this, "", false);
        new Thread(new AccessNetwork("POST", url, mdata, mHandler)).start();
    }

    private void myLoadView(String mdata) {
        try {
            JSONObject json = new JSONObject(mdata);
            // total drives both the footer text and the stop test in onLoad.
            totalrecord = json.getInt("total");
            JSONArray list = new JSONArray(json.getString("list"));
            int mlen = list.length();
            for (int i = 0; i < mlen; i++) {
                JSONObject item = list.getJSONObject(i);
                //判断不能重复
                Long key = item.getLong("houseid");
                // Rows whose houseid is already in keys are skipped, so overlapping pages add no
                // duplicates; if page 2 returns 20 rows and one id was on page 1, only 19 are
                // added.
                if (keys.indexOf(key.toString()) < 0) {
                    Employehouse d = new Employehouse();
                    d.setHouseid(key);
                    d.setHousename(item.getString("housename"));      //店铺的全名
                    d.setAddress(item.getString("address"));
                    d.setTel(item.getString("tel"));
                    d.setSelbj(item.getInt("selbj"));

                    datasetList.add(d);
                    showrecord++;
                    keys.add(key.toString());

                }
            }
            //通知控件更新
            myAdapter.notifyDataSetChanged();
            // showrecord is reset to the key count, which equals the unique rows in datasetList.
            showrecord = keys.size();
            textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");
        } catch (Exception e) {
            myAdapter.notifyDataSetChanged();
            showrecord = keys.size();
            textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");
            ToastUtil.makeText(this, "数据异常:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onLoad() {
        // Loading stops once the rows shown reach the total, for example 40 of 40.
        if (showrecord >= totalrecord) {
            listView.loadComplete();
        } else {
            // Otherwise the next page is requested after one second; loadComplete is called as
            // soon as the request starts, not when its reply arrives.
            Handler mhandler = new Handler();
            mhandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    page += 1;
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
        public Object getItem(int i) {
            return datasetList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The item id is just the position, not the houseid.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            //没有可复用的View时从资源文件中创建
            final ViewHolder mHolder;
            // Views are inflated only when no recycled view is passed in; a recycled view brings
            // its ViewHolder back through its tag, skipping the findViewById lookups.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.item_defihouse, null);
                mHolder = new ViewHolder();
                mHolder.textHouseid = (TextView) view.findViewById(R.id.text_houseid);
                mHolder.textHousename = (TextView) view.findViewById(R.id.text_housename);
                mHolder.textTel = (TextView) view.findViewById(R.id.text_tel);
                mHolder.textAddress = (TextView) view.findViewById(R.id.text_address);
                mHolder.checkSelbj = (CheckBox) view.findViewById(R.id.checkbox_selbj);
                // The checkbox is made visible here because this row layout is shared.
                mHolder.checkSelbj.setVisibility(View.VISIBLE);
                view.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) view.getTag();
            }

            Employehouse d = datasetList.get(i);
            mHolder.textHouseid.setText(d.getHouseid().toString());
            mHolder.textHousename.setText(d.getHousename());
            mHolder.textTel.setText(d.getTel());
            mHolder.textAddress.setText(d.getAddress());
            // The checkbox is set on every bind, so a recycled view never keeps another row's
            // state.
            mHolder.checkSelbj.setChecked(d.getSelbj() == 1);

            return view;
        }

        class ViewHolder {
            TextView textHouseid, textHousename, textTel, textAddress;
            CheckBox checkSelbj;
        }
    }

    /**
     * Redraws one row in place by passing its on-screen child to getView, which rebinds it from
     * datasetList; rows outside the visible range are skipped and get bound when scrolled into
     * view.
     */
    public void updateSingleRow(ListView mListView, int pos) {
        int firstVisiblePosition = mListView.getFirstVisiblePosition();
        int lastVisiblePosition = mListView.getLastVisiblePosition();
        // 检查指定项在当前可见项的范围内，如果不再，则不作处理
        if (pos >= firstVisiblePosition && pos <= lastVisiblePosition) {
            // get指定项的视图
            View view = mListView.getChildAt(pos - firstVisiblePosition);
            //更新某一个项
            myAdapter.getView(pos, view, mListView);
        }
    }
}
