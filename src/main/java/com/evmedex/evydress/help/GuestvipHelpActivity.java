/*
 * Shows a searchable, paged list of members fetched from the server and returns the chosen one to
 * the calling screen with result code 105. onCreate sets up the list and its click handler, then
 * calls myFind. myFind resets the paging state inherited from the base activity and calls
 * myLoaddata, which posts a signed JSON request on a worker thread. The Handler takes the reply,
 * and myLoadView appends rows whose id is not yet in keys to datasetList, which MyAdapter renders.
 * onLoad requests the next page when the list is pulled, and myAdd inserts a given member at the
 * top.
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
import com.evmedex.evydress.model.Guestvip;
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
 * The paging fields page, pagesize, totalrecord and showrecord and the keys list come from
 * BaseProg1Activity, and every loading method here reads and writes them.
 */
public class GuestvipHelpActivity extends BaseProg1Activity implements PullListView.LoadListener {
    /**
     * Static reference to the most recently created instance, assigned in onCreate.
     */
    public static GuestvipHelpActivity instance;
    public TopRightMenu mTopRightMenu;
    public MyAdapter myAdapter = new MyAdapter();
    /**
     * Rows backing MyAdapter, in display order, so a list position indexes straight into this
     * list.
     */
    public ArrayList<Guestvip> datasetList = new ArrayList<Guestvip>();
    public Integer noused = 0;  //是否已停用

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comm_listview);
        instance = this;

        myInit(true);
        buttonRight.setBackgroundResource(R.drawable.go_more_32dp);
        textTitle.setText("会员帮助");

        listView = (PullListView) findViewById(R.id.listView);
        listView.setInteface(this);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.account_line2)));
        listView.setDividerHeight(2);
        editFindbox.setHint("请输入会员姓名、电话查询");
        listView.setAdapter(myAdapter);
        //点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (BaseActivity.isFastClick()) return;  //防止多次点击
                TextView vguestid = (TextView) view.findViewById(R.id.text_guestid);
                TextView vguestname = (TextView) view.findViewById(R.id.text_guestname);

                // getView wrote the Long id into text_guestid as text, so parseLong reads the same
                // value back.
                Long guestid = Long.parseLong(vguestid.getText().toString());

                Intent intent = new Intent();
                intent.putExtra("guestname", vguestname.getText().toString());  //返回会员名称
                intent.putExtra("guestid", guestid);  //返回会员ID
                // Discount and centrate come from datasetList at the clicked position, so the row
                // view and datasetList must stay in the same order.
                intent.putExtra("discount", datasetList.get(position).getDiscount());  //返回会员折扣率
                intent.putExtra("centrate", datasetList.get(position).getCentrate());
                // Result code 105 and these extras are what the calling screen receives once
                // myReturn finishes this activity.
                setResult(105, intent);
                myReturn();
            }
        });

        myFind();   //加载默认显示数据
    }

    //右上角菜单
    @Override
    protected void myRightButtonClick() {
        //会员菜单
        mTopRightMenu = new TopRightMenu(this);
        // The order of these two entries fixes the positions in the switch below: 0 opens the add
        // screen and 1 clears the selection.
        List<MenuItem> menuItems = new ArrayList<>();

        menuItems.add(new MenuItem(R.drawable.menu_add_24dp, "增加"));
        menuItems.add(new MenuItem(R.drawable.menu_erase_24dp, "清除"));

        mTopRightMenu
                .setWidth((int) (getWindowManager().getDefaultDisplay().getWidth() * 0.4))      //宽
                .showIcon(true)                 //显示菜单图标
                .dimBackground(true)            //背景变暗
                .needAnimationStyle(true)      //显示动画
                .setAnimationStyle(R.style.TRM_ANIM_STYLE)  //设置动画
                .addMenuList(menuItems)         //菜单内容
                .setOnMenuItemClickListener(new TopRightMenu.OnMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position) {
                        switch (position) {
                            case 0://增加
                                Intent intent = new Intent();
                                intent.setClass(GuestvipHelpActivity.this, GuestvipHelp1Activity.class);
                                // The add screen is opened with guestid 0.
                                intent.putExtra("guestid", 0);
                                startActivity(intent);
                                break;
                            case 1://清除
                                intent = new Intent();
                                // Clearing returns the same extras under result code 105 as a row
                                // click, with an empty name, id 0, discount 1 and centrate 0.
                                intent.putExtra("guestname", "");  //返回会员名称
                                intent.putExtra("guestid", 0);  //返回会员ID
                                intent.putExtra("discount", 1f);  //返回会员折扣率
                                intent.putExtra("centrate", 0f);
                                setResult(105, intent);
                                myReturn();
                                break;
                        }

                    }
                })
                .showAsDropDown(buttonRight);
    }

    //增加后刷新显示的数据
    public void myAdd(Guestvip vipinfo) {
        datasetList.add(0, vipinfo);    //新增的排在最前
        myAdapter.notifyDataSetChanged();

        keys.add(vipinfo.getGuestid().toString());    //加载过的代号，防止重复加载
        // showrecord is recomputed from keys and totalrecord grows by one, so after showing 20 of
        // 35 records the footer reads 21 of 36.
        showrecord = keys.size();
        totalrecord++;
        textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");
    }

    @Override
    protected void myReturn() {
        finish();
    }

    @Override
    protected void myFind() {
        // Starts a fresh search. totalrecord -1 makes onLoad treat the list as complete until the
        // first reply sets the real total (0 >= -1). Rows and keys are cleared so old results do
        // not count as duplicates.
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
            // The search box text, page number and page size go in the data object, and noused is
            // sent as the literal 0.
            jsonObject.put("findbox", editFindbox.getText());
            jsonObject.put("page", page);
            jsonObject.put("pagesize", pagesize);
            jsonObject.put("fieldlist", "a.guestid,a.guestname,a.vipno,a.sex,a.mobile,b.vtname,b.discount,b.centrate"); //查询字段
            jsonObject.put("orderlist", "guestname,guestid"); //排序字段
            jsonObject.put("noused", 0);
        } catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        // The signature combines the user's account id, user id and access key with a caption. It
        // is spliced in without quotes, so it must already be JSON text.
        String jsonsign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), "会员帮助");
        String postData = "{\"sign\":" + jsonsign + ",\"data\":" + jsonObject + "}";
        String uri = userInfo.getApiurl() + "guestvip/list.do";
        AccessNetwork accessNetwork = null;

        // Only messages whose what is 291 are processed. Any other message is ignored.
        @SuppressLint("HandlerLeak") Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 291) {
                    String strResult = msg.obj.toString();
                    try {
                        JSONObject jsonobject = new JSONObject(strResult);
                        int rescode = jsonobject.getInt("code");
                        // Code 0 shows the server's msg and rolls the page back, so the next
                        // onLoad asks for the same page again: a failed page 3 sets page to 2.
                        if (rescode == 0) {
                            ToastUtil.makeText(GuestvipHelpActivity.this, jsonobject.getString("msg"), Toast.LENGTH_SHORT).show();
                            if (page > 1) {
                                page--;
                            }
                            CustomProgressDialog.dismissprogress();
                        } else if (rescode < 0) {
                            // A negative code stores the message and hands control to myRelogin.
                            // The page is not rolled back in this branch.
                            setMsg(jsonobject.getString("msg"));
                            myRelogin(GuestvipHelpActivity.this);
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
                        ToastUtil.makeText(GuestvipHelpActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        //进度提示
        CustomProgressDialog.showprogress(this, "", false);
        // The request runs on its own thread and reports back through handler, whose branches
        // dismiss the progress dialog shown above.
        accessNetwork = new AccessNetwork("POST", uri, postData, handler);
        new Thread(accessNetwork).start();
    }

    private void myLoadView(String strJson) {
        try {
            JSONObject jsonobject = new JSONObject(strJson);
            // total is the server's count for the whole query, and onLoad compares it with
            // showrecord to decide whether more pages exist.
            totalrecord = jsonobject.getInt("total");
            //显示数据
            JSONArray array = new JSONArray(jsonobject.getString("list"));
            int cnt = array.length();
            for (int i = 0; i < cnt; i++) {
                JSONObject subobject = array.getJSONObject(i);
                Long guestid = subobject.getLong("guestid");

                //先判断有没有
                if (keys.indexOf(guestid.toString()) < 0) {
                    Guestvip guestvip = new Guestvip();
                    guestvip.setGuestid(guestid);
                    guestvip.setGuestname(subobject.getString("guestname"));
                    guestvip.setMobile(subobject.getString("mobile"));
                    guestvip.setVtname(subobject.getString("vtname"));
                    guestvip.setVipno(subobject.getString("vipno"));
                    // Discount and point rate are read as strings and parsed. A bad value jumps to
                    // the catch below; rows added before it stay in datasetList and the list is
                    // refreshed there.
                    guestvip.setDiscount(Float.parseFloat(subobject.getString("discount")));
                    guestvip.setCentrate(Float.parseFloat(subobject.getString("centrate")));

                    datasetList.add(guestvip);

                    showrecord++;
                    keys.add(guestid.toString());    //加载过的代号，防止重复加载
                }
            }
            myAdapter.notifyDataSetChanged();
            //去掉重复后最终记录
            showrecord = keys.size();

            //底部提示
            textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");

        } catch (Exception e) {
            myAdapter.notifyDataSetChanged();
            // showrecord and the footer also follow keys here, so they match the rows kept before
            // the error.
            showrecord = keys.size();
            textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");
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
        // After a one-second delay the page is advanced before loading. A failed load rolls it
        // back in the handler.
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
            // first visible 5 rebinds child 2 in place.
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
            // Item ids are list positions, not guest ids.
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
                // New rows inflate item_defivipinfo and cache their TextViews in a ViewHolder tag,
                // and recycled views reuse that tag.
                view = getLayoutInflater().inflate(R.layout.item_defivipinfo, null);
                mHolder = new ViewHolder();
                mHolder.textGuestid = (TextView) view.findViewById(R.id.text_guestid);
                mHolder.textGuestname = (TextView) view.findViewById(R.id.text_guestname);
                mHolder.textVtname = (TextView) view.findViewById(R.id.text_vtname);
                mHolder.textVipno = (TextView) view.findViewById(R.id.text_vipno);
                mHolder.textMobile = (TextView) view.findViewById(R.id.text_mobile);
                view.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) view.getTag();
            }
            Guestvip bean = datasetList.get(position);
            // The click handler parses this text back into the guest id it returns.
            mHolder.textGuestid.setText(bean.getGuestid().toString());
            mHolder.textGuestname.setText(bean.getGuestname());
            mHolder.textMobile.setText(bean.getMobile());
            mHolder.textVipno.setText(bean.getVipno());
            mHolder.textVtname.setText(bean.getVtname());
            return view;
        }

        class ViewHolder {
            TextView textGuestid;
            TextView textGuestname;
            TextView textVipno;
            TextView textVtname;
            TextView textMobile;
        }

    }


}
