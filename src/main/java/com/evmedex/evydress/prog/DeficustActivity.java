/*
 * Shows a paged customer list fetched from the server's `customer/list.do` and loads more rows as
 * the list is pulled. The static `instance` lets other screens read and change the filter fields
 * and call `myFind`, `myAdd` or `myDelete`. `myFind` resets paging and calls `myLoaddata`, which
 * builds the JSON request and posts it on a background thread. The reply comes back through a
 * Handler, and `myLoadView` appends its rows, skipping any custid already recorded in the
 * inherited `keys`. `onLoad` advances `page` for the next batch, and `datasetList`, `keys`,
 * `showrecord` and `totalrecord` must stay in step across all these paths.
 */
package com.evmedex.evydress.prog;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evmedex.evydress.BaseProgActivity;
import com.evmedex.evydress.R;
import com.evmedex.evydress.model.Customer;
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

public class DeficustActivity extends BaseProgActivity implements PullListView.LoadListener {

    /**
     * Set in `onCreate` to the most recently created list screen. Deficust2Activity finishes at
     * once while it is null.
     */
    public static DeficustActivity instance;
    public TopRightMenu mTopRightMenu;
    public MyAdapter myAdapter = new MyAdapter();
    /**
     * Rows in display order. The inherited `keys` holds the same custids as strings and is used to
     * skip duplicates.
     */
    public ArrayList<Customer> datasetList = new ArrayList<>();

    /**
     * An empty string means no filter, because `myLoaddata` sends each of these only when it is
     * non-empty.
     */
    public String custname = "",
                  mobile = "",
                  linkman = "",
                  handmanname = "",
                  ctypename = "";

    /**
     * 0 and 1 are sent as a filter; 2 sends nothing, so both kinds are listed. handmanid and ctypeid
     * are sent only when above 0.
     */
    public Integer noused = 0;
    public Long handmanid = 0L, ctypeid = 0L;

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

        editFindbox.setHint("请输入单位名称、拼音码查询");

        listView.setAdapter(myAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                viewIndex = position;

                TextView textCustid = view.findViewById(R.id.text_custid);

                final Intent intent = new Intent();
                intent.setClass(DeficustActivity.this,Deficust1Activity.class);
                // The custid comes from the row's hidden text view because `getItemId` returns
                // only the position. It parses cleanly only because `getView` wrote
                // `getCustid().toString()` there.
                intent.putExtra("custid",Long.parseLong(textCustid.getText().toString()));
                startActivity(intent);
            }
        });

        // The first load runs with every filter at its default, so only `noused` = 0 is sent.
        myFind();
    }

    public class MyAdapter extends BaseAdapter {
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
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_deficust, null);
                mHolder = new ViewHolder();

                mHolder.textCustid = convertView.findViewById(R.id.text_custid);
                mHolder.textCustname = convertView.findViewById(R.id.text_custname);
                mHolder.textLinkman = convertView.findViewById(R.id.text_linkman);
                mHolder.textMobile = convertView.findViewById(R.id.text_mobile);

                convertView.setTag(mHolder);
            } else {
                mHolder = (DeficustActivity.MyAdapter.ViewHolder) convertView.getTag();
            }

            Customer customer = datasetList.get(position);
            mHolder.textCustid.setText(customer.getCustid().toString());
            mHolder.textCustname.setText(customer.getCustname());
            mHolder.textMobile.setText(customer.getMobile());
            mHolder.textLinkman.setText(customer.getLinkman());
            return convertView;
        }

        class ViewHolder {
            TextView textCustid;
            TextView textCustname;
            TextView textLinkman;
            TextView textMobile;
        }
    }

    /**
     * `index` points into `datasetList`, while `itemId` locates the entry in `keys`. The page is
     * recomputed from the remaining count. For example, with a pagesize of 20, removing one of 40
     * shown rows leaves 39 and gives page 1. The next `onLoad` then refetches page 2, and
     * `myLoadView` skips the rows already shown.
     */
    public void myDelete(int index, Long itemId) {
        datasetList.remove(index);
        myAdapter.notifyDataSetChanged();

        int dIndex = keys.indexOf(itemId.toString());
        if (dIndex >= 0) {
            instance.keys.remove(dIndex);
        }

        showrecord = keys.size();
        page = showrecord / pagesize;
        totalrecord--;
        textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");
    }

    /**
     * The new row is placed at the top, but its key is appended, and `page` is left unchanged. If
     * the same customer arrives on a later page, `myLoadView` skips it because of that key.
     */
    public void myAdd(Customer customer) {
        datasetList.add(0, customer);
        myAdapter.notifyDataSetChanged();

        keys.add(customer.getCustid().toString());

        showrecord = keys.size();
        totalrecord++;
        textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");
    }

    protected void myReturn() {
        finish();
    }

    protected void myRightButtonClick() {
        // A new menu is built on every click, with item 0 for adding and item 1 for filtering.
        mTopRightMenu = new TopRightMenu(this);

        final List<MenuItem> menuItems = new ArrayList<>();
        menuItems.add(new MenuItem(R.drawable.menu_add_24dp, "增加"));
        menuItems.add(new MenuItem(R.drawable.menu_filter_24dp, "过滤"));

        Display display = this.getWindowManager().getDefaultDisplay();
        // The menu is 40% of the display width, for example 432 px on a 1080 px screen.
        int width = display.getWidth();

        mTopRightMenu.setWidth((int) (width * 0.4))
                .showIcon(true)
                .dimBackground(true)
                .needAnimationStyle(true)
                .setAnimationStyle(R.style.TRM_ANIM_STYLE)
                .addMenuList(menuItems)
                .setOnMenuItemClickListener(new TopRightMenu.OnMenuItemClickListener() {
                    public void onMenuItemClick(int position) {
                        switch (position) {
                            case 0:
                                Intent intent = new Intent();
                                intent.setClass(DeficustActivity.this, Deficust1Activity.class);
                                // Item 0 opens the detail screen with custid 0 instead of an
                                // existing id.
                                intent.putExtra("custid", 0);
                                startActivity(intent);
                                break;
                            case 1:
                                Intent intent2 = new Intent();
                                intent2.setClass(DeficustActivity.this, Deficust2Activity.class);
                                startActivity(intent2);
                                break;
                        }
                    }
                }).showAsDropDown(buttonRight);
    }

    /**
     * A total of -1 makes `onLoad`'s check (0 >= -1) true, so no extra page is requested until a
     * reply sets the real total.
     */
    protected void myFind() {
        page = 1;
        totalrecord = -1;
        showrecord = 0;
        datasetList.clear();
        myAdapter.notifyDataSetChanged();
        keys.clear();
        myLoaddata();
    }

    protected void myLoaddata() {
        JSONObject json = new JSONObject();
        try {
            json.put("findbox", editFindbox.getText());
            json.put("page", page);
            json.put("pagesize", pagesize);
            json.put("fieldlist", "a.custid,a.custname,a.address,a.tel,a.linkman,a.mobile,a.noused");
            json.put("orderlist", "custname,custid");
            if (noused < 2) {
                json.put("noused",noused);
            }
            if (!custname.equals("")) {
                json.put("custname",custname);
            }
            if (!linkman.equals("")) {
                json.put("linkman",linkman);
            }
            if (!mobile.equals("")) {
                json.put("mobile",mobile);
            }
            if (handmanid > 0) {
                json.put("handmanid",handmanid);
            }
            if (ctypeid > 0) {
                json.put("ctypeid",ctypeid);
            }
        } catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }

        // The sign is spliced into the body as raw text, so `getSign`'s result must already be a
        // valid JSON value.
        String pv = "{\"sign\":" + HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), progtitle) + ",\"data\":" + json + "}";
        String theUrl = userInfo.getApiurl() + "customer/list.do";

        // A Handler built with no arguments is bound to the calling thread's Looper. The reply is
        // therefore handled on the UI thread, and only messages whose `what` is 291 are processed.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 291) {
                    String value = msg.obj.toString();

                    JSONObject json = null;

                    try {
                        json = new JSONObject(value);
                        int code = json.getInt("code");

                        // Code 0 carries an error message. Rolling `page` back lets the next pull
                        // retry the same page.
                        if (code == 0) {
                            ToastUtil.makeText(DeficustActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
                            if (page > 1) {
                                page--;
                            }
                            CustomProgressDialog.dismissprogress();
                        } else {
                            // A negative code is treated as a session problem and leads to
                            // `myRelogin`. A positive code carries the data.
                            if (code < 0) {
                                setMsg(json.getString("msg"));

                                myRelogin(DeficustActivity.this);
                            } else {
                                myLoadView(json.getString("data"));
                                CustomProgressDialog.dismissprogress();
                            }
                        }
                    } catch (JSONException e) {
                        // A reply that is not valid JSON, or lacks code or msg, also rolls back
                        // the page.
                        if (page > 1) {
                            page--;
                        }
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(DeficustActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        CustomProgressDialog.showprogress(this, "", false);
        AccessNetwork accessNetwork = new AccessNetwork("POST", theUrl, pv, handler);
        new Thread(accessNetwork).start();
    }

    /**
     * `data` is a JSON string holding `total` and a `list` of rows, and `list` is read as a string
     * and parsed again. Rows whose custid is already in `keys` are skipped, for example a customer
     * already placed at the top by `myAdd`.
     */
    private void myLoadView(String data) {
        try {
            JSONObject jobj = new JSONObject(data);
            totalrecord = jobj.getInt("total");

            final JSONArray jsonArray = new JSONArray(jobj.getString("list"));

            int rowCount = jsonArray.length();
            for (int i = 0; i < rowCount; i++) {
                JSONObject rowData = (JSONObject) jsonArray.getJSONObject(i);
                Long id = rowData.getLong("custid");

                if (keys.indexOf(id.toString()) >= 0) {
                    continue;
                }

                Customer customer = new Customer();
                customer.setCustid(id);
                customer.setCustname(rowData.getString("custname"));
                customer.setMobile(rowData.getString("mobile"));
                customer.setLinkman(rowData.getString("linkman"));
                customer.setNoused(rowData.getInt("noused"));

                datasetList.add(customer);
                showrecord++;
                keys.add(id.toString());
            }

            myAdapter.notifyDataSetChanged();
            // Counting from `keys` replaces the per-row increments, so the figure also covers rows
            // added by `myAdd`.
            showrecord = keys.size();
            textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");
        } catch (Exception e) {
            myAdapter.notifyDataSetChanged();
            ToastUtil.makeText(this, "数据异常:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onLoad() {
        // When every record is shown the pull just ends. Otherwise the next page is fetched after
        // one second, and `loadComplete` runs right after the request starts, not when the reply
        // arrives.
        if (showrecord >= totalrecord) {
            listView.loadComplete();
        } else {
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
     * 根据数值改变单个条目的内容，position 为 dataset 的索引值，而不是 ListView 组件的 Item 索引值
     */
    public void updateSingleRow(ListView listView, int position) {
        // Only visible rows are redrawn. The child index is relative to the first visible
        // position, so with rows 5 to 12 visible, position 7 maps to child 2.
        int start = listView.getFirstVisiblePosition();
        int end = listView.getLastVisiblePosition();
        if (position >= start && position <= end) {
            View view = listView.getChildAt(position - start);

            //调用 Adapter 的 getView() 来更新
            myAdapter.getView(position, view, listView);
        }
    }
}
