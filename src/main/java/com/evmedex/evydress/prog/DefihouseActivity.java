/*
 * Shows a paged, searchable list of warehouse records loaded from the server's warehouse/list.do
 * endpoint, and keeps a static reference to itself so that screens it opens can change the list
 * directly. myFind resets the paging state and calls myLoaddata, which posts a signed JSON request
 * on a new thread. The Handler built there passes the reply to myLoadView, which appends only the
 * rows whose house id is not already in the inherited keys list. When the PullListView reaches its
 * end it calls onLoad, which raises page and loads the next batch until showrecord reaches
 * totalrecord. myAdd, myDelete and updateSingleRow let other code change single rows while keeping
 * keys, showrecord, totalrecord and the footer text in step.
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
import com.evmedex.evydress.model.Warehouse;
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

//仓库设置
public class DefihouseActivity extends BaseProgActivity implements PullListView.LoadListener {
    /**
     * A new menu is built on every right-button tap, so this holds only the most recent one.
     */
    public TopRightMenu mTopRightMenu;

    //全局单实例
    public static DefihouseActivity instance = null;
    /**
     * The adapter reads datasetList directly, so each change to datasetList has to be followed by
     * notifyDataSetChanged on this adapter before the list redraws.
     */
    public MyAdapter myAdapter = new MyAdapter();
    /**
     * List positions match indexes here, which is why viewIndex from a row tap can be used as an
     * index into this list.
     */
    public ArrayList<Warehouse> datasetList = new ArrayList<Warehouse>();

    /**
     * An empty value sends no name filter. A non-empty value is sent as both housename and
     * shortname.
     */
    public String housename = "";
    /**
     * This is always sent with the request. It keeps its default of 0 unless other code sets it.
     */
    public Integer noused = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comm_listview);

        // Set before the first request, so screens opened from this list can reach it.
        instance = this;

        myInit(true);

        buttonRight.setBackgroundResource(R.drawable.go_more_32dp);
        listView = (PullListView) findViewById(R.id.listView);
        // Registers this activity as the PullListView's load listener, which is how onLoad gets
        // called at the end of the list.
        listView.setInteface(this);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.account_line2)));
        listView.setDividerHeight(2);
        editFindbox.setHint("请输入店铺名称、拼音码查询");

        listView.setAdapter(myAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (isFastClick()) return; //快速双击

                // Records the tapped row so that the detail screen can find it in datasetList
                // later.
                viewIndex = position;
                TextView textHouseid = (TextView) v.findViewById(R.id.text_houseid);


                Intent intent = new Intent();
                intent.setClass(DefihouseActivity.this, Defihouse1Activity.class);
                // The id is parsed back from the row's text_houseid view, which getView fills with
                // getHouseid().toString(). Long.parseLong throws if that text is not a number.
                intent.putExtra("houseid", Long.parseLong(textHouseid.getText().toString()));
                startActivity(intent);
            }
        });

        // Runs the first load, with an empty search box and the default filters.
        myFind();
    }

    /**
     * Removes one row and its id, then recounts. For example, with 25 keys and a pagesize of 20,
     * one delete gives showrecord 24 and page 24/20 = 1 by integer division, and totalrecord drops
     * by one.
     */
    public void myDelete(int viewindex, Long houseid) {
        //删除当前行，然后重新计算页面和记录数量
        datasetList.remove(viewindex);
        myAdapter.notifyDataSetChanged();
        // keys holds ids as strings, so the lookup uses toString. An id that is not present leaves
        // keys unchanged.
        int index = keys.indexOf(houseid.toString());
        if (index >= 0) {
            keys.remove(index);
        }
        showrecord = keys.size();
        page = showrecord / pagesize;
        totalrecord --;

        String value = "已显示"+ showrecord + "条记录(共"+ totalrecord +"条)";
        textFooter.setText(value);
    }

    /**
     * Puts the new row at the top of the list but appends its key to the end of keys. page is left
     * unchanged.
     */
    public void myAdd(Warehouse warehouse) {
        datasetList.add(0, warehouse);
        myAdapter.notifyDataSetChanged();
        keys.add(warehouse.getHouseid().toString());
        showrecord = keys.size();
        totalrecord ++;

        String value = "已显示"+ showrecord + "条记录(共"+ totalrecord +"条)";
        textFooter.setText(value);
    }

    protected void myReturn() {
        finish();
    }

    /**
     * Menu position 0 opens Defihouse1Activity with a "guestid" extra of 0, and position 1 opens
     * Defihouse2Activity.
     */
    protected void myRightButtonClick() {
        mTopRightMenu = new TopRightMenu(this);
        List<MenuItem> menuItems = new ArrayList<>();
        menuItems.add(new MenuItem(R.drawable.menu_add_24dp, "增加"));
        menuItems.add(new MenuItem(R.drawable.menu_filter_24dp, "过滤"));

        // The menu is 40% of the display width, so a 1080 px wide screen gives a 432 px menu.
        int wid = getWindowManager().getDefaultDisplay().getWidth();
        mTopRightMenu
                .setWidth((int) (wid * 0.40))        //宽
                .showIcon(true)                                //显示菜单图标
                .dimBackground(true)                           //背景变暗
                .needAnimationStyle(true)                      //显示动画
                .setAnimationStyle(R.style.TRM_ANIM_STYLE)     //动画效果
                .addMenuList(menuItems)
                .setOnMenuItemClickListener(new TopRightMenu.OnMenuItemClickListener() {
                    public void onMenuItemClick(int position) {
                        switch (position) {
                            case 0:
                                Intent intent1 = new Intent();
                                intent1.setClass(DefihouseActivity.this, Defihouse1Activity.class);
                                intent1.putExtra("guestid", 0);
                                startActivity(intent1);
                                break;
                            case 1:
                                Intent intent2 = new Intent();
                                intent2.setClass(DefihouseActivity.this, Defihouse2Activity.class);
                                startActivity(intent2);
                                break;
                        }

                    }
                })
                .showAsDropDown(buttonRight);
    }

    protected void myFind() {
        page = 1;
        // A total of -1 makes onLoad's check showrecord >= totalrecord true (0 >= -1) until the
        // first reply sets the real total, so no extra page loads start in between.
        totalrecord = -1;
        showrecord = 0;

        datasetList.clear();
        myAdapter.notifyDataSetChanged();
        // keys is cleared together with the rows, otherwise myLoadView would skip the reloaded ids
        // as duplicates.
        keys.clear();

        myLoaddata();
    }


    protected void myLoaddata() {
        //构建参数
        JSONObject _data = new JSONObject();
        try {
            _data.put("findbox", editFindbox.getText());
            _data.put("page", page);
            _data.put("pagesize", pagesize);

            // These field names match the keys that myLoadView reads from each list entry.
            _data.put("fieldlist", "a.houseid,a.housename,a.tel,a.address,a.noused");
            _data.put("orderlist", "housename,houseid");

            _data.put("noused", noused);
            if (!housename.equals("")) {
                _data.put("housename", housename);
                _data.put("shortname", housename);
            }
        } catch (JSONException e) {
            ToastUtil.makeText(AppmainActivity.instance, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }

        // The value from getSign is inserted into the text as it is, followed by the data object
        // converted with its toString.
        String signstr = "{\"sign\":" + HttpUtil.getSign(userInfo.getAccid(),userInfo.getUserid(),userInfo.getAccesskey(), progtitle) + ",\"data\":" + _data + "}";

        String url = userInfo.getApiurl()+"warehouse/list.do";
        // The Handler is created here on the UI thread, so the reply is handled on that thread.
        // Only messages whose what is 291 are acted on.
        Handler myHandle = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 291) {
                    String data = msg.obj.toString();
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        Integer rescode = jsonObject.getInt("code");
                        //获取失败
                        if (rescode == 0) {
                            ToastUtil.makeText(DefihouseActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            // On failure, page is turned back so that the next onLoad asks for the
                            // same page again. It never drops below 1.
                            if (page > 1) {
                                page--;
                            }
                            CustomProgressDialog.dismissprogress();
                        } else if (rescode < 0) {
                            // A negative code stores the server message and calls myRelogin
                            // instead of showing the rows.
                            setMsg(jsonObject.getString("msg"));
                            myRelogin(DefihouseActivity.this);
                        } else {
                            String _data = jsonObject.getString("data");
                            myLoadView(_data);

                            CustomProgressDialog.dismissprogress();
                        }
                    } catch (JSONException e) {
                        // A reply that is not valid JSON also turns page back before the toast
                        // appears.
                        if (page > 1) {
                            page--;
                        }
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(DefihouseActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };

        // The progress dialog opens before the thread starts and is closed in the reply branches
        // above.
        CustomProgressDialog.showprogress(this, "", false);
        new Thread(new AccessNetwork("POST", url, signstr, myHandle)).start();
    }

    /**
     * Takes the total from every reply. Rows whose houseid is already in keys are skipped, so
     * overlapping pages add nothing twice. For example, if keys holds "5" and the batch has ids 5
     * and 6, only 6 is added.
     */
    private void myLoadView(String _data) {
        try {
            //加载数据
            JSONObject jsonObject = new JSONObject(_data);
            totalrecord = jsonObject.getInt("total");

            JSONArray jsonArray = new JSONArray(jsonObject.getString("list"));
            int lenth = jsonArray.length();
            for (int i = 0; i < lenth; i++) {
                JSONObject jsObj = jsonArray.getJSONObject(i);
                Long houseid = jsObj.getLong("houseid");

                int p = keys.indexOf(houseid.toString());
                if (p < 0) {
                    Warehouse w = new Warehouse();
                    w.setHouseid(houseid);
                    w.setHousename(jsObj.getString("housename"));
                    w.setTel(jsObj.getString("tel"));
                    w.setAddress(jsObj.getString("address"));
                    w.setNoused(jsObj.getInt("noused"));

                    datasetList.add(w);
                    showrecord++;
                    keys.add(houseid.toString());
                }
            }

            myAdapter.notifyDataSetChanged();

            // The count is taken again from keys.size(), the same measure that myAdd and myDelete
            // use.
            showrecord = keys.size();
            String value = "已显示"+ showrecord + "条记录(共"+ totalrecord +"条)";
            textFooter.setText(value);
        } catch (Exception e) {
            myAdapter.notifyDataSetChanged();
            ToastUtil.makeText(this,"数据异常:"+e.getMessage(),Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onLoad() {
        //已全部显示则结束加载
        if (showrecord >= totalrecord) {
            listView.loadComplete();
            return;
        }

        // 加载数据
        Handler handler = new Handler();
        // After a 1000 ms delay, page goes up and the request starts. loadComplete runs straight
        // after the request starts, not when the reply arrives.
        handler.postDelayed(new Runnable() {
            public void run() {
                page++;
                myLoaddata();
                listView.loadComplete();
            }
        }, 1000);
    }

    /**
     * Only a row that is currently on screen is rebound. For example, if the first visible
     * position is 10, pos 12 maps to child 2, and getView refills that existing view in place.
     */
    public void updateSingleRow(final ListView listView, final int pos) {
        final int firstVisPos = listView.getFirstVisiblePosition();
        final int lastVisPos = listView.getLastVisiblePosition();
        if (pos < firstVisPos || pos > lastVisPos) {
            return;
        }
        final View view = listView.getChildAt(pos - firstVisPos);
        myAdapter.getView(pos, view, listView);
    }

    public class MyAdapter extends BaseAdapter {
        /**
         * A single holder field shared by all rows, replaced on each getView call.
         */
        private ViewHolder mHolder;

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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The row layout is inflated only when there is no view to reuse. The holder is stored
            // in the view's tag so recycled views skip the findViewById calls.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_defihouse, null);
                mHolder = new ViewHolder();

                mHolder.textHouseid = (TextView) convertView.findViewById(R.id.text_houseid);
                mHolder.textHousename = (TextView) convertView.findViewById(R.id.text_housename);
                mHolder.textTel = (TextView) convertView.findViewById(R.id.text_tel);
                mHolder.textAddress = (TextView) convertView.findViewById(R.id.text_address);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }

            Warehouse entity = datasetList.get(position);
            mHolder.textHouseid.setText(entity.getHouseid().toString());
            mHolder.textHousename.setText(entity.getHousename());
            mHolder.textTel.setText(entity.getTel());
            mHolder.textAddress.setText(entity.getAddress());

            //店铺状态
            if (entity.getNoused() == 1) {
                mHolder.textHousename.setTextColor(getResources().getColor(R.color.textColor1));
            } else {
                mHolder.textHousename.setTextColor(getResources().getColor(R.color.colorAccent));
            }

            return convertView;
        }

        class ViewHolder {
            TextView textHouseid;
            TextView textHousename;
            TextView textTel;
            TextView textAddress;
        }

    }
}
