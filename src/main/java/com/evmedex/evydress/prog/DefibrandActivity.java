/*
 * Shows a paged, searchable list of brands fetched from the server and opens an editor or a filter
 * screen from it. onCreate wires the list and calls myFind, which resets the paging state and
 * calls myLoaddata; that posts a JSON request on a worker thread, and a main-thread Handler passes
 * the response to myLoadView, which appends rows not yet shown. The inherited fields page,
 * pagesize, totalrecord, showrecord and keys are shared by all of these: keys holds the id of
 * every listed brand and is used to skip duplicates. onLoad fetches the next page, and myAdd and
 * myDelete keep keys and the footer counts in step with the adapter.
 */
package com.evmedex.evydress.prog;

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
import com.evmedex.evydress.model.Brand;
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

public class DefibrandActivity extends BaseProgActivity implements PullListView.LoadListener {

    /**
     * Set in onCreate to the most recently created instance of this screen.
     */
    public static DefibrandActivity instance = null;
    public MyAdapter myAdapter = new MyAdapter();
    /**
     * Backing list for myAdapter: myLoadView appends fetched rows, and addItem inserts new ones at
     * the front.
     */
    public ArrayList<Brand> datasetList = new ArrayList<>();
    public TopRightMenu mTopRightMenu;
    /**
     * When non-empty, this is sent both as the brandname and as the shortname filter.
     */
    public String brandname = "";
    /**
     * Sent as the noused parameter on every list request.
     */
    public Integer noused = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comm_listview);
        instance = this;
        myInit(true);

        //set toolbar
        buttonRight.setBackgroundResource(R.drawable.go_more_32dp);
        //set list
        listView = (PullListView) findViewById(R.id.listView);
        // Registers this activity as the pull list's load listener, so onLoad handles paging.
        listView.setInteface(this);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.account_line2)));
        listView.setDividerHeight(2);
        editFindbox.setHint("请输入品牌名称或拼音码查询");
        listView.setAdapter(myAdapter);
        Log.d(">>>>", "onCreate  222");
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                // Ignores rapid repeat taps so that one tap does not open several editors.
                if (isFastClick()){
                    return;
                }

                viewIndex = position;
                TextView ezbrandid = (TextView) v.findViewById(R.id.text_brandid);
                Intent i = new Intent();
                i.setClass(DefibrandActivity.this, Defibrand1Activity.class);
                // Reads the id back from the row's text_brandid view, which getView fills with the
                // brand id.
                i.putExtra("brandid", Long.parseLong(ezbrandid.getText().toString()));
                startActivity(i);
            }
        });
        // Makes the first load with an empty search box.
        myFind();
    }

    /**
     * Removes the row and its key and recomputes page by integer division, e.g. with 25 rows left
     * and pagesize 10, page becomes 2.
     */
    public void myDelete(int pos, Long brandid) {
        showrecord = myAdapter.deleteItem(pos);
        int i = keys.indexOf(brandid.toString());
        if (i >= 0)
            keys.remove(i);
        page = showrecord / pagesize;

        totalrecord--;
        textFooter.setText("已显示" + showrecord + "条记录" + "(共" + totalrecord + "条)");
    }
    /**
     * Prepends the brand and records its key so that a later page load containing it skips the
     * duplicate.
     */
    public void myAdd(Brand bf) {
        showrecord = myAdapter.addItem(bf);
        keys.add(bf.getBrandid().toString());
        totalrecord++;
        textFooter.setText("已显示" + showrecord + "条记录" + "(共" + totalrecord + "条)");
    }
    @Override
    protected void myReturn() {
        finish();
    }

    @Override
    protected void myRightButtonClick() {
        // The menu is rebuilt on every click of the right button.
        mTopRightMenu = new TopRightMenu(this);
        List<MenuItem> menuItems = new ArrayList<>();
        menuItems.add(new MenuItem(R.drawable.menu_add_24dp, "增加"));
        menuItems.add(new MenuItem(R.drawable.menu_filter_24dp, "过滤"));
        // The menu is 40% of the display width, e.g. 432 px on a 1080 px display.
        int width = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.4);
        mTopRightMenu
                .setWidth(width)
                .showIcon(true)             //显示菜单图标
                .dimBackground(true)           //背景变暗
                .needAnimationStyle(true)      //显示动画
                .setAnimationStyle(R.style.TRM_ANIM_STYLE)
                .addMenuList(menuItems)
                .setOnMenuItemClickListener(new TopRightMenu.OnMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position) {
                        switch (position) {
                            // "Add" opens the same editor as a row tap but passes brandid 0
                            // instead of a row id.
                            case 0:
                                Intent intent = new Intent();
                                intent.setClass(DefibrandActivity.this, Defibrand1Activity.class);
                                intent.putExtra("brandid", 0);
                                startActivity(intent);
                                break;
                            // "Filter" opens Defibrand2Activity.
                            case 1:
                                Intent i = new Intent();
                                i.setClass(DefibrandActivity.this, Defibrand2Activity.class);
                                startActivity(i);
                                break;
                            default:
                                break;
                        }
                    }
                })
                .showAsDropDown(buttonRight);
    }

    @Override
    protected void myFind() {
        page = 1;
        // A total of -1 makes onLoad's check (0 >= -1) stop paging until the first response sets
        // the real total.
        totalrecord = -1;
        showrecord = 0;
        datasetList.clear();
        myAdapter.notifyDataSetChanged();
        // keys is cleared together with the list so the fresh query's rows are not treated as
        // duplicates.
        keys.clear();
        myLoaddata();
    }

    @Override
    protected void myLoaddata() {
        JSONObject jsonvalues = new JSONObject();
        try {
            jsonvalues.put("findbox", editFindbox.getText());
            jsonvalues.put("page", page);
            jsonvalues.put("pagesize", pagesize);
            jsonvalues.put("fieldlist", "a.brandid,a.brandname,a.barfs,a.noused");
            jsonvalues.put("orderlist", "brandname,brandid");
            jsonvalues.put("noused", noused);
            if (!brandname.equals("")) {
                jsonvalues.put("brandname", brandname);
                jsonvalues.put("shortname", brandname);
            }
        } catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        // The request body is the sign value followed by the filter object as the "data" field,
        // joined by string concatenation.
        String querystr = "{\"sign\":" + HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), progtitle) + ",\"data\":" + jsonvalues + "}";
        String url = userInfo.getApiurl() + "brand/list.do";
        // A Handler created with no arguments binds to this thread's looper, so handleMessage runs
        // on the UI thread and may touch views while the worker thread posts the result.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // 291: network request result
                if (msg.what == 291) {
                    String strResult = "";
                    JSONObject json = null;
                    strResult = msg.obj.toString();
                    try {
                        json = new JSONObject(strResult);
                        int iCode = json.getInt("code");
                        // Code 0 is a server-side failure: its message is shown and page is
                        // stepped back so the next scroll asks for the same page again.
                        if (iCode == 0) {
                            ToastUtil.makeText(DefibrandActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
                            if (page > 1) {
                                page--;
                            }
                            CustomProgressDialog.dismissprogress();
                        } else if (iCode < 0) {
                            setMsg(json.getString("msg"));
                            myRelogin(DefibrandActivity.this);
                        } else {
                            // Any positive code carries the page payload in "data".
                            myLoadView(json.getString("data"));
                            CustomProgressDialog.dismissprogress();
                        }
                    } catch (JSONException e1) {
                        // A response that cannot be parsed is treated like a network failure: the
                        // page is rolled back (never below 1) and a connection error is shown.
                        if (page > 1) {
                            page--;
                        }
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(DefibrandActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e1.printStackTrace();
                    }
                }
            }
        };
        // The progress dialog is shown before the request starts, and the handler dismisses it.
        CustomProgressDialog.showprogress(this, "", false);
        AccessNetwork accessNetwork = new AccessNetwork("POST", url, querystr, handler);
        new Thread(accessNetwork).start();
    }

    private void myLoadView(String strdata) {
        try {
            JSONObject jobj = new JSONObject(strdata);
            // The server's total is what onLoad compares against to decide whether more pages
            // exist.
            totalrecord = jobj.getInt("total");
            JSONArray jarr = new JSONArray(jobj.getString("list"));
            int reccount = jarr.length();
            for (int i = 0; i < reccount; i++) {
                JSONObject rec = jarr.getJSONObject(i);
                Long brandid = rec.getLong("brandid");
                // Rows whose id is already in keys are skipped, e.g. a brand added locally by
                // myAdd or a row repeated after a deletion shifts the page boundaries.
                if (keys.indexOf(brandid.toString()) < 0) {
                    Brand bf = new Brand();
                    bf.setBrandid(brandid);
                    bf.setBrandname(rec.getString("brandname"));
                    bf.setBarfsname(rec.getString("barfsname"));
                    bf.setNoused(rec.getInt("noused"));
                    datasetList.add(bf);
                    showrecord++;
                    keys.add(brandid.toString());
                }
            }
            myAdapter.notifyDataSetChanged();
            // Recounts from keys, so the count also includes rows prepended by myAdd.
            showrecord = keys.size();
            textFooter.setText("已显示" + showrecord + "条记录" + "(共" + totalrecord + "条)");
        } catch (Exception e) {
            myAdapter.notifyDataSetChanged();
            ToastUtil.makeText(DefibrandActivity.this, "数据异常:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onLoad() {
        // Stops once every record is shown, e.g. 20 shown of 20 total.
        if (showrecord >= totalrecord) {
            listView.loadComplete();
            return;
        }
        // After a one-second delay the next page is requested; loadComplete is called as soon as
        // the request starts, not when its response arrives.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                page++;
                myLoaddata();
                listView.loadComplete();
            }
        }, 1000);
    }

    /**
     * Rebinds one row in place, and only if it is currently on screen.
     */
    public void updateSingleRow(ListView listView, int posit) {
        int vFirst = listView.getFirstVisiblePosition();
        int vLast = listView.getLastVisiblePosition();
        if (posit < vFirst || posit > vLast) {
            return;
        }
        // The child index is relative to the first visible row, e.g. position 12 with first
        // visible 10 gives child 2.
        View view = listView.getChildAt(posit - vFirst);
        myAdapter.getView(posit, view, listView);
    }

    /**
     * The mutators return the new row count, which myAdd and myDelete store in showrecord.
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

        public int addItem(Brand it) {
            // Index 0 puts a newly added brand at the top of the list.
            datasetList.add(0, it);
            notifyDataSetChanged();
            return getCount();
        }

        public int deleteItem(int position) {
            datasetList.remove(position);
            notifyDataSetChanged();
            return getCount();
        }

        public int updateItem(int position, Brand it) {
            datasetList.set(position, it);
            notifyDataSetChanged();
            return getCount();
        }

        @Override
        public long getItemId(int position) {
            // The position is used as the id, so ids change when rows are inserted or removed.
            return position;
        }

        class ViewHolder {
            TextView textBrandid, textBrandname, textBarfsname;
        }

        /**
         * Holds the holder of the row currently being bound; it is reassigned on every getView
         * call.
         */
        private ViewHolder mHolder;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A new row is inflated only when there is no recycled view; its view lookups are
                // cached in the tag for reuse.
                convertView = getLayoutInflater().inflate(R.layout.item_defibrand, null);
                mHolder = new ViewHolder();
                mHolder.textBrandid = (TextView) convertView.findViewById(R.id.text_brandid);
                mHolder.textBrandname = (TextView) convertView.findViewById(R.id.text_brandname);
                mHolder.textBarfsname = (TextView) convertView.findViewById(R.id.text_barfsname);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }
            Brand item = datasetList.get(position);
            // The brand id written here is what the item click listener parses.
            mHolder.textBrandid.setText(item.getBrandid().toString());
            mHolder.textBrandname.setText(item.getBrandname());
            mHolder.textBarfsname.setText(item.getBarfsname());
            // A noused value of 1 colours the name with textColor1; any other value uses
            // colorAccent.
            if (item.getNoused() == 1) {
                mHolder.textBrandname.setTextColor(getResources().getColor(R.color.textColor1));
            } else {
                mHolder.textBrandname.setTextColor(getResources().getColor(R.color.colorAccent));
            }
            return convertView;
        }
    }
}
