/*
 * Shows a searchable, paged list of warehouse records (stores) from the server and returns the
 * chosen one with result code 102. onCreate sets up the list and its click handler and calls
 * myFind, which resets the paging state inherited from the base activity. myFind then calls
 * myLoaddata to post a signed JSON request on a worker thread. The reply reaches the Handler, and
 * myLoadView appends records whose houseid is not yet in keys to datasetList, which MyAdapter
 * renders. onLoad fetches the next page on a pull, and the right button returns an empty
 * selection.
 */
package com.evmedex.evydress.help;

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
import com.evmedex.evydress.BaseProg1Activity;
import com.evmedex.evydress.R;
import com.evmedex.evydress.model.Warehouse;
import com.evmedex.pullview.PullListView;
import com.evmedex.tools.AccessNetwork;
import com.evmedex.tools.CustomProgressDialog;
import com.evmedex.tools.HttpUtil;
import com.evmedex.tools.ToastUtil;
import com.evmedex.toprightmenu.TopRightMenu;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HouseHelpActivity extends BaseProg1Activity implements PullListView.LoadListener {
    public TopRightMenu mTopRightMenu;
    public MyAdapter myAdapter = new MyAdapter();
    /**
     * Rows backing MyAdapter, in display order, so a list position indexes straight into this
     * list.
     */
    public ArrayList<Warehouse> datasetList = new ArrayList<Warehouse>();
    public String housename = "";
    public Integer noused = 0;  //是否已停用

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comm_listview);

        myInit(true);
        buttonRight.setBackgroundResource(R.drawable.go_erase_32dp);
        textTitle.setText("店铺帮助");

        listView = (PullListView) findViewById(R.id.listView);
        listView.setInteface(this);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.account_line2)));
        listView.setDividerHeight(2);
        editFindbox.setHint("请输入店铺名称、拼音码查询");
        listView.setAdapter(myAdapter);
        //点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (BaseActivity.isFastClick()) return;  //防止多次点击
                TextView vhouseid = (TextView) view.findViewById(R.id.text_houseid);
                TextView vhousename = (TextView) view.findViewById(R.id.text_housename);

                // getView wrote the Long id into text_houseid as text, so parseLong reads it back.
                Long houseid = Long.parseLong(vhouseid.getText().toString());

                Intent intent = new Intent();
                intent.putExtra("housename", vhousename.getText().toString());  //返回店铺名称
                intent.putExtra("houseid", houseid);  //返回店铺ID
                // pricetype is read from datasetList at the clicked position, so the row view and
                // datasetList must stay in the same order.
                intent.putExtra("pricetype", datasetList.get(position).getPricetype());  //返回店铺价格体系
                setResult(102, intent);
                myReturn();
            }
        });

        myFind();   //加载默认显示数据
    }

    //右上角按钮：清除选择
    @Override
    protected void myRightButtonClick() {
        // Clearing returns an empty name and houseid 0 under result code 102, and adds no
        // pricetype extra.
        Intent intent = new Intent();
        intent.putExtra("housename", "");  //返回店铺名称
        intent.putExtra("houseid", 0);  //返回店铺ID
        setResult(102, intent);
        myReturn();
    }

    @Override
    protected void myReturn() {
        finish();
    }

    @Override
    protected void myFind() {
        // Fresh search: totalrecord -1 makes onLoad treat the list as complete until the first
        // reply arrives (0 >= -1). Rows and keys are cleared so old results are not taken as
        // duplicates.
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
        //组成JSON串
        JSONObject jsonObject = new JSONObject();
        try {
            // The search text, page and page size go in the data object, and noused is sent as the
            // literal 0.
            jsonObject.put("findbox", editFindbox.getText());
            jsonObject.put("page", page);
            jsonObject.put("pagesize", pagesize);
            jsonObject.put("fieldlist", "a.houseid,a.housename,a.tel,a.address,a.noused,a.pricetype"); //查询字段
            jsonObject.put("orderlist", "housename,houseid"); //排序字段
            jsonObject.put("noused", 0);
        } catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        // The signature's caption is the title text set in onCreate. The signature is spliced in
        // without quotes, so it must already be JSON text.
        String jsonsign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), textTitle.getText().toString());
        String postData = "{\"sign\":" + jsonsign + ",\"data\":" + jsonObject + "}";
        String uri = userInfo.getApiurl() + "warehouse/list.do";
        AccessNetwork accessNetwork = null;

        // Only messages whose what is 291 are handled, and others are ignored.
        @SuppressLint("HandlerLeak") Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 291) {
                    String strResult = msg.obj.toString();
                    try {
                        JSONObject jsonobject = new JSONObject(strResult);
                        int rescode = jsonobject.getInt("code");
                        // Code 0 shows the server's msg and rolls the page back, so a failed page
                        // 3 sets page to 2 and the next onLoad asks for page 3 again.
                        if (rescode == 0) {
                            ToastUtil.makeText(HouseHelpActivity.this, jsonobject.getString("msg"), Toast.LENGTH_SHORT).show();
                            if (page > 1) {
                                page--;
                            }
                            CustomProgressDialog.dismissprogress();
                        } else if (rescode < 0) {
                            // A negative code stores the message and hands control to myRelogin
                            // without rolling the page back.
                            setMsg(jsonobject.getString("msg"));
                            myRelogin(HouseHelpActivity.this);
                        } else {
                            // Any positive code is success, and its data field holds a JSON string
                            // with total and list.
                            myLoadView(jsonobject.getString("data"));
                            CustomProgressDialog.dismissprogress();
                        }
                    } catch (JSONException e) {
                        // A reply that cannot be parsed rolls back the page the same way as code
                        // 0.
                        if (page > 1) {
                            page--;
                        }
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(HouseHelpActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        //进度提示
        CustomProgressDialog.showprogress(this, "", false);
        // The request runs on a separate thread, and the handler's branches dismiss the progress
        // dialog shown just above.
        accessNetwork = new AccessNetwork("POST", uri, postData, handler);
        new Thread(accessNetwork).start();
    }

    private void myLoadView(String strJson) {
        try {
            JSONObject jsonobject = new JSONObject(strJson);
            // total counts the whole query, and onLoad compares it with showrecord.
            totalrecord = jsonobject.getInt("total");
            //显示数据
            JSONArray array = new JSONArray(jsonobject.getString("list"));
            int cnt = array.length();
            for (int i = 0; i < cnt; i++) {
                JSONObject subobject = array.getJSONObject(i);
                Long houseid = subobject.getLong("houseid");

                //先判断有没有
                if (keys.indexOf(houseid.toString()) < 0) {
                    Warehouse warehouse = new Warehouse();
                    warehouse.setHouseid(houseid);
                    warehouse.setHousename(subobject.getString("housename"));
                    warehouse.setTel(subobject.getString("tel"));
                    warehouse.setAddress(subobject.getString("address"));
                    // getInt throws on a missing or non-numeric field. The catch below then shows
                    // the error, and rows added before it remain and are refreshed there.
                    warehouse.setNoused(subobject.getInt("noused"));
                    warehouse.setPricetype(subobject.getInt("pricetype"));

                    datasetList.add(warehouse);

                    showrecord++;
                    keys.add(houseid.toString());    //加载过的代号，防止重复加载
                }
            }
            myAdapter.notifyDataSetChanged();
            //去掉重复后最终记录
            showrecord = keys.size();
            //底部提示
            textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");

        } catch (Exception e) {
            // showrecord and the footer are not updated here, so showrecord keeps its earlier
            // value while keys may already hold rows added before the error.
            myAdapter.notifyDataSetChanged();
            ToastUtil.makeText(this, "数据异常:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    //加载更多
    @Override
    public void onLoad() {
        // Stops once every counted row is shown. Before the first reply totalrecord is -1, so a
        // pull ends at once.
        if (showrecord >= totalrecord) {
            //加载完毕
            listView.loadComplete();
            return;
        }
        // After a one-second delay the page is advanced and loaded. A failed load rolls it back in
        // the handler.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                page = page + 1;
                myLoaddata();
                // loadComplete runs as soon as the request starts, not when its reply arrives.
                listView.loadComplete();
            }
        }, 1000);
    }

    //当某一行的控件就行刷新时，调用此方法 list要刷新的listview，posesition 当前刷新的位置
    public void updateSingleRow(ListView list, int posesition) {
        // 首先取到第一个可见item的位置
        int visiblePosition = list.getFirstVisiblePosition();
        // 要刷新的位置在可见范围内时才刷新
        if (posesition - visiblePosition >= 0 && posesition <= list.getLastVisiblePosition()) {
            // 找到要更新的位置的view，手动调用adapter的getView更新
            View view = list.getChildAt(posesition - visiblePosition);
            // The child index is position minus the first visible position, so position 7 with
            // first visible 5 rebinds child 2.
            myAdapter.getView(posesition, view, list);
        }
    }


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
            // Item ids are list positions, not house ids.
            return position;
        }

        /**
         * Shared across calls, and reassigned at the start of every getView before it is used.
         */
        private ViewHolder mHolder;
        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                // New rows inflate item_defihouse and cache their TextViews in a ViewHolder tag,
                // and recycled views reuse that tag.
                view = getLayoutInflater().inflate(R.layout.item_defihouse, null);
                mHolder = new ViewHolder();
                mHolder.textHouseid = (TextView) view.findViewById(R.id.text_houseid);
                mHolder.textHousename = (TextView) view.findViewById(R.id.text_housename);
                mHolder.textTel = (TextView) view.findViewById(R.id.text_tel);
                mHolder.textAddress = (TextView) view.findViewById(R.id.text_address);
                view.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) view.getTag();
            }
            Warehouse bean = datasetList.get(position);
            // The click handler parses this text back into the houseid it returns.
            mHolder.textHouseid.setText(bean.getHouseid().toString());
            mHolder.textHousename.setText(bean.getHousename());
            mHolder.textTel.setText(bean.getTel());
            mHolder.textAddress.setText(bean.getAddress());
            return view;
        }

        class ViewHolder {
            TextView textHouseid;
            TextView textHousename;
            TextView textTel;
            TextView textAddress;
        }

    }


}
