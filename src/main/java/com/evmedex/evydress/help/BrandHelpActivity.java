/*
 * Presents a searchable, paged brand list from the server and hands the chosen brand back to the
 * caller. onCreate sets up the list and calls myFind to reset paging. myLoaddata sends a signed
 * request from a worker thread, and a main-thread Handler passes the reply's data to myLoadView,
 * which appends rows whose brand ids are not yet shown. Pulling the list triggers onLoad, which
 * fetches further pages while fewer rows are shown than the server's total. The page, total and
 * shown counters and the `keys` id list tie these calls together.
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
import com.evmedex.evydress.model.Brand;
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

public class BrandHelpActivity extends BaseProg1Activity implements PullListView.LoadListener {
    // 菜单浮窗
    public TopRightMenu mTopRightMenu;

    public MyAdapter myAdapter = new MyAdapter();
    /**
     * The adapter draws from this list, and myLoadView appends to it in server order.
     */
    public ArrayList<Brand> datasetList = new ArrayList<Brand>();
    public Integer noused = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comm_listview);
        myInit(true);

        buttonRight.setBackgroundResource(R.drawable.go_erase_32dp);
        textTitle.setText("品牌帮助");

        listView = (PullListView) findViewById(R.id.listView);
        listView.setInteface(this);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.account_line2)));
        listView.setDividerHeight(2);

        editFindbox.setHint("请输入品牌名称、拼音码查询");

        listView.setAdapter(myAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (BaseActivity.isFastClick())
                    return;
                // The selection is read from the tapped row's own text views, not from
                // datasetList. The id comes from parsing the id text the adapter wrote there.
                TextView textBrandid = (TextView) view.findViewById(R.id.text_brandid);
                TextView textBrandname = (TextView) view.findViewById(R.id.text_brandname);
                Long brandid = Long.parseLong(textBrandid.getText().toString());

                Intent intent = new Intent();
                intent.putExtra("brandname", textBrandname.getText().toString());
                intent.putExtra("brandid", brandid);
                // Result code 103 returns the brand name and numeric id, then the activity
                // finishes.
                setResult(103, intent);
                myReturn();
            }
        });

        myFind();
    }

    @Override
    protected void myRightButtonClick() {
        Intent intent = new Intent();
        intent.putExtra("brandname", "");
        // The right button sends an empty name and id 0 under code 103, so the caller receives an
        // empty selection.
        intent.putExtra("brandid", 0);
        setResult(103, intent);
        myReturn();
    }

    protected void myReturn() {
        this.finish();
    }

    protected void myFind() {
        page = 1;
        // With total at -1, onLoad sees 0 >= -1 and fetches nothing until the first page has
        // replied.
        totalrecord = -1;
        showrecord = 0;
        datasetList.clear();
        myAdapter.notifyDataSetChanged();
        // Resetting the seen ids lets a new search list brands that an earlier search already
        // showed.
        keys.clear();
        myLoaddata();
    }

    // 通过handler向主线程传递数据
    @SuppressLint("HandlerLeak")
    protected void myLoaddata() {
        JSONObject dataobject = new JSONObject();
        try {
            dataobject.put("findbox", editFindbox.getText());
            dataobject.put("page", page);
            dataobject.put("pagesize", pagesize);
            dataobject.put("fieldlist", "a.brandid,a.brandname,a.noused");
            dataobject.put("orderlist", "brandname,brandid");
            // The request always sends noused 0 together with the search text, page and page size.
            dataobject.put("noused", 0);
        } catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        // Unlike a fixed label, the screen title text is part of the sign, so changing the title
        // changes the sign.
        String signStr = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(),
                userInfo.getAccesskey(), textTitle.getText().toString());

        // 提交主框架数据
        String postData = "{\"sign\":" + signStr + ",\"data\":" + dataobject + "}";
        String posturl = userInfo.getApiurl() + "brand/list.do";

        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The handler reacts only to messages whose what is 0x123.
                if (msg.what == 0x123) {
                    String strFindResult = msg.obj.toString();
                    try {
                        JSONObject object = new JSONObject(strFindResult);
                        int code = object.getInt("code");
                        // Code 0 means the server refused. Its message is shown and the page goes
                        // back one step, so the next pull retries it. For example, a failed page 2
                        // becomes page 1 and is requested as 2 again.
                        if (code == 0) {
                            ToastUtil.makeText(BrandHelpActivity.this, object.getString("msg"),
                                    Toast.LENGTH_SHORT).show();
                            if (page > 1) {
                                page--;
                            }
                            CustomProgressDialog.dismissprogress();
                            return;
                        }
                        // Negative codes store the message and start the re-login flow.
                        if (code < 0) {
                            setMsg(object.getString("msg"));
                            myRelogin(BrandHelpActivity.this);
                            return;
                        }
                        myLoadView(object.getString("data"));
                        CustomProgressDialog.dismissprogress();
                    } catch (JSONException e) {
                        // A reply that cannot be parsed rolls back the page like code 0 and closes
                        // the dialog.
                        if (page > 1) {
                            page--;
                        }
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(BrandHelpActivity.this, "网络连接异常，请检查！",
                                Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                        return;
                    }
                }
            }
        };

        // Opened before the network thread starts and closed by each handler path that ends the
        // request.
        CustomProgressDialog.showprogress(this, "", false);

        Thread postThread = new Thread(new AccessNetwork("POST", posturl, postData, handler));
        postThread.start();
    }

    private void myLoadView(final String data) {
        try {
            JSONObject obj = new JSONObject(data);
            totalrecord = obj.getInt("total");
            JSONArray dataArray = new JSONArray(obj.getString("list"));
            int lens = dataArray.length();
            for (int i = 0; i < lens; i++) {
                JSONObject jsonObject = dataArray.getJSONObject(i);
                Long brandid = jsonObject.getLong("brandid");
                // Brand ids already seen are skipped, so repeated or overlapping pages add no
                // duplicate rows.
                if (keys.indexOf(brandid.toString()) < 0) {
                    Brand brand = new Brand();
                    brand.setBrandid(brandid);
                    brand.setBrandname(jsonObject.getString("brandname"));
                    datasetList.add(brand);
                    showrecord++;
                    keys.add(brandid.toString());
                }
            }
            myAdapter.notifyDataSetChanged();
            // showrecord is replaced with the count of distinct ids, which is the value onLoad
            // compares with totalrecord.
            showrecord = keys.size();
            textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");
        } catch (Exception e) {
            // Rows added before the failure are still drawn. showrecord and the footer stay as
            // they were before this reply.
            myAdapter.notifyDataSetChanged();
            ToastUtil.makeText(this, "数据异常:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onLoad() {
        // Once shown reaches total, for example 30 of 30, the pull ends with no request.
        if (showrecord >= totalrecord) {
            listView.loadComplete();
        } else {
            // Waits one second, moves to the next page and starts the request. The pull indicator
            // is released as soon as the request is sent.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    page += 1;
                    myLoaddata();
                    listView.loadComplete();
                }
            }, 1000);
        }
    }

    public void updateSingleRow(ListView listView, int pos) {
        int first = listView.getFirstVisiblePosition();
        int last = listView.getLastVisiblePosition();
        // Positions outside the visible range have no attached child, so nothing is redrawn.
        if (pos < first || pos > last) return;

        View view = listView.getChildAt(pos - first);
        // Binding into the existing child view refreshes that one row without a full
        // notifyDataSetChanged.
        myAdapter.getView(pos, view, listView);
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
            // Item ids are positions, not brand ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_defibrand, null);

                mHolder = new ViewHolder();
                mHolder.textBrandid = (TextView) convertView.findViewById(R.id.text_brandid);
                mHolder.textBrandname = (TextView) convertView.findViewById(R.id.text_brandname);
                // The third text view is looked up only so it can be hidden below.
                mHolder.textBarfsname = (TextView) convertView.findViewById(R.id.text_barfsname);

                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }

            Brand brand = datasetList.get(position);

            mHolder.textBrandid.setText(brand.getBrandid().toString());
            mHolder.textBrandname.setText(brand.getBrandname());
            // INVISIBLE hides the text but keeps its space, so the row layout does not shift.
            mHolder.textBarfsname.setVisibility(View.INVISIBLE);
            return convertView;
        }

        class ViewHolder {
            TextView textBrandid;
            TextView textBrandname;
            TextView textBarfsname;
        }
    }
}
