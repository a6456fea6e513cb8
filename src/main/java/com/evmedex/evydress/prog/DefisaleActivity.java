/*
 * Paged list of sale types loaded from the server's salecode/list endpoint, with search-box and
 * filter support. myFind resets the paging state and calls myLoaddata. That call posts the query
 * on a worker thread, and its handler passes the returned data to myLoadView, which appends only
 * ids not yet in keys. onLoad asks for the next page when the user pulls for more. The static
 * instance lets the filter and edit screens change salename and noused, then call myFind or the
 * myAdd and myDelete helpers to keep the list and footer counts in step.
 */
package com.evmedex.evydress.prog;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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
import com.evmedex.evydress.model.Salecode;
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

public class DefisaleActivity extends BaseProgActivity implements PullListView.LoadListener {

    public MyAdapter myAdapter = new MyAdapter();
    public ArrayList<Salecode> datasetList = new ArrayList<>();
    /**
     * Set in onCreate and read by Defisale2Activity, which closes itself if this is still null.
     */
    public static DefisaleActivity instance;
    public TopRightMenu mTopRightMenu;

    public String salename = "";
    /**
     * Status filter sent with every list request. The filter screen sets it to 0, 1 or 2.
     */
    public Integer noused = 0;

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
        editFindbox.setHint("请输入类型名称或拼音码查询");
        listView.setAdapter(myAdapter);
        Log.d(">>>>", "onCreate  222");

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Drops taps that come too quickly after the previous one, so one double tap
                // cannot open the edit screen twice.
                if (BaseActivity.isFastClick()) return;
                viewIndex = position;
                Long saleid = datasetList.get(position).getSaleid();
                // Ids below 100 cannot be edited. getView draws these rows in their own color.
                if (saleid < 100) {
                    ToastUtil.makeText(DefisaleActivity.this, "系统约定方式，不允许修改!", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(DefisaleActivity.this, Defisale1Activity.class);
                intent.putExtra("saleid", saleid);
                startActivity(intent);
            }
        });

        myFind();

    }

    /**
     * Removes the row at position, drops its id from keys so a later page may add it again, and
     * lowers the total by one.
     */
    public void myDelete(int position, Long saleid) {
        showrecord = myAdapter.deleteItem(position);
        int findx = keys.indexOf(saleid.toString());
        if (findx >= 0) keys.remove(findx);
        // Integer division: with 25 rows shown and a page size of 10, page becomes 2.
        page = showrecord / pagesize;
        totalrecord--;
        textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");
    }

    /**
     * addItem puts the new row at the top, and its id goes into keys so a later page load will not
     * add it a second time.
     */
    public void myAdd(Salecode salecode) {
        showrecord = myAdapter.addItem(salecode);
        keys.add(salecode.getSaleid().toString());
        totalrecord++;
        textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");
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

        // The drop-down menu is 40% of the screen width, for example 432 pixels on a
        // 1080-pixel-wide display.
        Double tempw = getWindowManager().getDefaultDisplay().getWidth()*0.4;
        mTopRightMenu
                .setWidth(tempw.intValue())
                .showIcon(true)
                .dimBackground(true)
                .needAnimationStyle(true)
                .setAnimationStyle(R.style.TRM_ANIM_STYLE)
                .addMenuList(menuItems)
                .setOnMenuItemClickListener(new TopRightMenu.OnMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position) {
                        switch (position){
                            case 0:
                            {
                                // Opens the edit screen with saleid 0 to add a new record.
                                Intent intent = new Intent();
                                intent.setClass(DefisaleActivity.this, Defisale1Activity.class);
                                intent.putExtra("saleid", 0);
                                startActivity(intent);
                            }
                            break;
                            case 1:
                            {
                                // Opens the filter screen, which reads and writes this activity's
                                // salename and noused.
                                Intent intent = new Intent();
                                intent.setClass(DefisaleActivity.this, Defisale2Activity.class);
                                startActivity(intent);
                            }
                            break;
                        }
                    }
                })
                .showAsDropDown(buttonRight);
    }

    @Override
    protected void myFind() {
        // Setting totalrecord to -1 makes showrecord (0) at least totalrecord, so onLoad loads
        // nothing more until a response sets the real total.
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

        JSONObject jsonObject = new JSONObject();
        try {
            // The request carries the search-box text, the current page and page size, a fixed
            // field list and sort order, and the status filter.
            jsonObject.put("findbox", editFindbox.getText());
            jsonObject.put("page", page);
            jsonObject.put("pagesize", pagesize);
            jsonObject.put("fieldlist", "a.saleid,a.salename,a.noused");
            jsonObject.put("orderlist", "saleid");
            jsonObject.put("hidels", 1);
            jsonObject.put("noused", noused);
            // A non-empty name filter is sent as both salename and shortname.
            if (!salename.equals("")) {
                jsonObject.put("salename", salename);
                jsonObject.put("shortname", salename);
            }

        } catch (JSONException e) {
            ToastUtil.makeText(DefisaleActivity.this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }

        // The request is signed with the logged-in user's account id, user id, access key and the
        // screen title, then sent in a JSON envelope next to the query data.
        String Signdata = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), progtitle);

        String sendto = "{\"sign\":" + Signdata + ",\"data\":" + jsonObject + "}";
        String Url = userInfo.getApiurl() + "salecode/list.do";

        @SuppressLint("HandlerLeak")
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message paramAnonymousMessage) {
                // Only messages whose what equals 291 are handled here.
                if (paramAnonymousMessage.what == 291) {
                    String result = paramAnonymousMessage.obj.toString();
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        // Code 0 shows the server message. The page number is stepped back so the
                        // next pull asks for the same page again.
                        if (code == 0) {
                            ToastUtil.makeText(DefisaleActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            if (page > 1) {
                                page--;
                            }
                            CustomProgressDialog.dismissprogress();
                        } else if (code < 0) {
                            setMsg(jsonObject.getString("msg"));
                            myRelogin(DefisaleActivity.this);
                        } else {
                            String rs = jsonObject.getString("data");
                            myLoadView(rs);
                            CustomProgressDialog.dismissprogress();
                        }

                    } catch (JSONException e) {
                        // If the reply cannot be parsed, the page is stepped back the same way and
                        // a network error toast is shown.
                        if (page > 1) {
                            page--;
                        }
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(DefisaleActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };

        CustomProgressDialog.showprogress(this, "", false);
        // The request runs on a new thread. The handler, created on the calling thread, gets the
        // reply back on that thread.
        new Thread(new AccessNetwork("POST", Url, sendto, handler)).start();

    }

    private void myLoadView(String sJson) {
        try {
            JSONObject SJSON = new JSONObject(sJson);
            // Stores the server's total before adding rows, so onLoad can tell whether more pages
            // remain.
            totalrecord = SJSON.getInt("total");
            JSONArray iJSON = new JSONArray(SJSON.getString("list"));
            int ilen = iJSON.length();
            for (int i = 0; i < ilen; i++) {
                JSONObject jso = iJSON.getJSONObject(i);
                Long saleid = jso.getLong("saleid");
                int findx = keys.indexOf(saleid.toString());
                // Ids already in keys are skipped, so rows that reappear on a later page, or rows
                // added locally by myAdd, are not shown twice.
                if (findx < 0) {
                    Salecode salecode = new Salecode();

                    salecode.setSaleid(saleid);
                    salecode.setSalename(jso.getString("salename"));
                    salecode.setNoused(jso.getInt("noused"));

                    datasetList.add(salecode);
                    showrecord++;
                    keys.add(saleid.toString());
                }

            }
            myAdapter.notifyDataSetChanged();
            // Resets showrecord to the number of distinct ids, replacing the count kept in the
            // loop.
            showrecord = keys.size();
            textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");
        } catch (Exception e) {
            myAdapter.notifyDataSetChanged();
            ToastUtil.makeText(DefisaleActivity.this, "数据异常:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onLoad() {
        //当前已经加载的记录条数已大于记录总数
        if (showrecord >= totalrecord) {
            listView.loadComplete();
        } else {
            // Waits one second before asking for the next page. It then ends the pull animation
            // without waiting for the reply.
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

    /**
     * Redraws one row without refreshing the whole list, but only when that row is on screen. The
     * child index is relative to the first visible position, so with rows 5 to 12 visible, item 7
     * is child 2.
     */
    public void updateSingleRow(ListView listView, int currentItem) {
        int first = listView.getFirstVisiblePosition();
        int last = listView.getLastVisiblePosition();
        if (currentItem >= first && currentItem <= last) {
            View view = listView.getChildAt(currentItem - first);
            myAdapter.getView(currentItem, view, listView);
        }
    }

    /**
     * 列表定义
     */
    public class MyAdapter extends BaseAdapter {
        /**
         * Holder of the row drawn most recently. It is reassigned on every getView call.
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
            // Row ids are just positions, so an id changes when rows are added at the top or
            // removed.
            return position;
        }

        public int addItem(Salecode salecode) {
            // New rows go in at the top. The returned count becomes the caller's shown-row total.
            datasetList.add(0, salecode);
            notifyDataSetChanged();
            return getCount();
        }

        public int deleteItem(int position) {
            datasetList.remove(position);
            notifyDataSetChanged();
            return getCount();
        }

        public int updateItem(int position, Salecode salecode) {
            datasetList.set(position, salecode);
            notifyDataSetChanged();
            return getCount();
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            // A new row view is inflated only when there is none to reuse, and its holder is kept
            // in the view tag for later reuse.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.item_defisale, null);
                mHolder = new ViewHolder();
                mHolder.textSaleid = view.findViewById(R.id.text_saleid);
                mHolder.textSalename = view.findViewById(R.id.text_salename);
                view.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) view.getTag();
            }

            Salecode salecode = datasetList.get(position);

            mHolder.textSaleid.setText(salecode.getSaleid().toString());
            mHolder.textSalename.setText(salecode.getSalename());
            // System-reserved ids below 100 take one color, disabled rows (noused 1) another, and
            // all other rows the default accent color.
            if (salecode.getSaleid() < 100) {
                mHolder.textSalename.setTextColor(getResources().getColor(R.color.colorAccent1));
            } else if (salecode.getNoused() == 1) {
                mHolder.textSalename.setTextColor(getResources().getColor(R.color.textColor1));
            } else {
                mHolder.textSalename.setTextColor(getResources().getColor(R.color.colorAccent));
            }

            return view;
        }

        class ViewHolder {
            TextView textSaleid;
            TextView textSalename;
        }
    }


}
