/*
 * Shows a paged, searchable list of customers loaded from the server and returns the tapped
 * customer's id and name to the caller with result code 107. onCreate wires the pull list and
 * adapter, then calls myFind, which resets the paging counters and keys before myLoaddata posts a
 * signed request on a worker thread. The reply comes back through a Handler on the main thread and
 * goes to myLoadView, which appends only customers whose id is not yet in keys. onLoad, fired by
 * the pull list, moves to the next page until showrecord reaches totalrecord; the right button
 * returns an empty name with id 0.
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

import com.evmedex.evydress.BaseProg1Activity;
import com.evmedex.evydress.R;
import com.evmedex.evydress.model.Customer;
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

/*
 * 功能：名称选择
 */
public class CustHelpActivity extends BaseProg1Activity implements PullListView.LoadListener {
    /**
     * The adapter reads datasetList directly, so every change to the list must be followed by
     * notifyDataSetChanged on the main thread.
     */
    public MyAdapter myAdapter = new MyAdapter();
    /**
     * Rows in display order, kept in step with keys, which holds each shown custid as a string so
     * that a customer repeated across pages is added once.
     */
    public ArrayList<Customer> datasetList = new ArrayList<>();
    public TopRightMenu mTopRightMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comm_listview);
        myInit(true);

        buttonRight.setBackgroundResource(R.drawable.go_erase_32dp);
        textTitle.setText("客户帮助");

        listView = (PullListView) findViewById(R.id.listView);
        listView.setInteface(this);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.account_line2)));// 设置分隔线颜色
        listView.setDividerHeight(2);// 设置分隔线高度
        editFindbox.setHint("请输入单位名称、拼音码查询");

        listView.setAdapter(myAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Returns early when isFastClick is true, so one quick double tap cannot set the
                // result twice.
                if (isFastClick()) {
                    return;
                }
                // The id and name are read back from the row's text views rather than from
                // datasetList; parseLong works because getView writes custid as a decimal string.
                TextView id_text = (TextView) view.findViewById(R.id.text_custid);
                TextView mycustname_text = (TextView) view.findViewById(R.id.text_custname);
                Long ncustid=Long.parseLong(id_text.getText().toString());
                Intent intent = new Intent();
                intent.putExtra("custname",mycustname_text.getText().toString());
                intent.putExtra("custid",ncustid);
                // The caller must check for result code 107 to read the custname and custid
                // extras.
                setResult(107,intent);
                myReturn();
            }
        });
        myFind();
    }

    @Override
    protected void myRightButtonClick(){
        // Clears the choice: the caller gets an empty name and id 0 under the same result code 107
        // as a row tap.
        Intent intent = new Intent();
        intent.putExtra("custname","");
        intent.putExtra("custid",0);
        setResult(107,intent);
        myReturn();
    }

    @Override
    protected void myReturn() {
        finish();
    }

    @Override
    protected void myFind() {
        // totalrecord -1 marks the total as unknown, so an onLoad before the first reply sees 0 >=
        // -1 and stops instead of asking for page 2.
        page = 1;
        totalrecord = -1;
        showrecord = 0;
        datasetList.clear();
        myAdapter.notifyDataSetChanged();
        // Clearing keys restarts the duplicate filter in myLoadView for the new search text.
        keys.clear();
        myLoaddata();
    }

    @Override
    protected void myLoaddata() {
        JSONObject params = new JSONObject();
        try {
            params.put("findbox", editFindbox.getText());
            params.put("page", page);
            params.put("pagesize", pagesize);
            // The server returns these columns; myLoadView reads custid, custname, mobile, linkman
            // and noused from each row.
            params.put("fieldlist", "a.custid,a.custname,a.address,a.tel,a.linkman,a.mobile,a.noused");
            params.put("orderlist", "custname,custid");
            params.put("noused", 0);
        } catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        String sign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), "客户帮助");
        // The body is joined as text with sign inserted unquoted, so the string from getSign must
        // already be valid JSON for the request to parse.
        String parm = "{\"sign\":" + sign + ",\"data\":" + params + "}";
        String iurl = userInfo.getApiurl() + "customer/list.do";

        @SuppressLint("HandlerLeak")
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Messages with any other what value are ignored.
                if (msg.what == 291) {
                    String resultStr = msg.obj.toString();
                    try {
                        JSONObject jsonobj = new JSONObject(resultStr);
                        int code = jsonobj.getInt("code");

                        // Code 0 is a server-side failure, a negative code asks for a new login,
                        // and any positive code carries the page in data.
                        if (code == 0) {
                            ToastUtil.makeText(CustHelpActivity.this, jsonobj.getString("msg"), Toast.LENGTH_SHORT).show();
                            // Steps the page back so the next onLoad asks again for the page that
                            // failed; for example, if page 3 fails, page becomes 2 and onLoad
                            // raises it back to 3.
                            if (page > 1) {
                                page--;
                            }
                            CustomProgressDialog.dismissprogress();
                        } else if (code < 0) {
                            setMsg(jsonobj.getString("msg"));
                            myRelogin(CustHelpActivity.this);
                        } else {
                            myLoadView(jsonobj.getString("data"));
                            CustomProgressDialog.dismissprogress();
                        }
                    } catch (JSONException e) {
                        // A reply that is not valid JSON is handled like a server failure: the
                        // page is stepped back and the dialog is closed.
                        if (page > 1) {
                            page--;
                        }
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(CustHelpActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        CustomProgressDialog.showprogress(this, "", false);
        Thread accessthread = new Thread(new AccessNetwork("POST", iurl, parm, handler));
        accessthread.start();
    }
    private void myLoadView(String sjson){
        try {
            JSONObject result = new JSONObject(sjson);
            // total is the server's count for the whole search and replaces the previous value on
            // every page.
            totalrecord = result.getInt("total");
            JSONArray list = new JSONArray(result.getString("list"));
            int length = list.length(); // 获取JSONArray数组的条数

            for (int i = 0; i < length; i++) {

                JSONObject obj = list.getJSONObject(i);// 获取指定索引的一条记录
                Long key = obj.getLong("custid");
                // Linear search over the string ids; a customer already shown, for example after
                // rows shift between page requests, is skipped.
                int a = keys.indexOf(key.toString());
                if (a < 0) {
                    Customer mycust = new Customer();
                    mycust.setCustid(key);
                    mycust.setCustname(obj.getString("custname"));
                    mycust.setMobile(obj.getString("mobile"));
                    mycust.setLinkman(obj.getString("linkman"));
                    mycust.setNoused(obj.getInt("noused"));
                    datasetList.add(mycust);
                    showrecord++;
                    keys.add(key.toString());
                }
            }
            myAdapter.notifyDataSetChanged();
            // The footer count is taken from keys, so it equals the number of distinct customers
            // shown.
            showrecord = keys.size();
            textFooter.setText("已显示" + showrecord.toString() + "条记录(共" + totalrecord.toString() + "条)");
        } catch (Exception e) {
            myAdapter.notifyDataSetChanged();
            showrecord = keys.size();
            textFooter.setText("已显示" + showrecord.toString() + "条记录(共" + totalrecord.toString() + "条)");
            ToastUtil.makeText(CustHelpActivity.this, "数据异常:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onLoad() {
        // For example, with a total of 45 and a pagesize of 20, onLoad fetches pages 2 and 3,
        // after which 45 >= 45 ends loading.
        if (showrecord >= totalrecord) {
            listView.loadComplete();
        } else {
            // Waits one second before fetching. loadComplete runs as soon as the request starts,
            // not when the reply arrives.
            new Handler().postDelayed(new Runnable() {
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
        /**
         * Shared by all getView calls and only meaningful inside the call that last set it.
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
            // The list position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated only when there is no recycled view; its text views are cached
            // in a ViewHolder on the view's tag so reused rows skip findViewById.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_deficust, null);
                mHolder = new ViewHolder();
                mHolder.textCustid = (TextView) convertView.findViewById(R.id.text_custid);
                mHolder.textCustname = (TextView) convertView.findViewById(R.id.text_custname);
                mHolder.textLinkman = (TextView) convertView.findViewById(R.id.text_linkman);
                mHolder.textMobile = (TextView) convertView.findViewById(R.id.text_mobile);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }
            Customer cu = datasetList.get(position);
            mHolder.textCustid.setText(cu.getCustid().toString());
            mHolder.textCustname.setText(cu.getCustname());
            mHolder.textMobile.setText(cu.getMobile());
            mHolder.textLinkman.setText(cu.getLinkman());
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
     * Redraws one row in place without notifying the whole adapter. The child index counts from
     * the first visible row, so with rows 10 to 15 visible, index 12 maps to child 2. Rows off
     * screen are left alone and are bound again when they scroll in.
     */
    public void updateSingleRow(ListView listView, int index) {
        int start = listView.getFirstVisiblePosition();
        int end = listView.getLastVisiblePosition();
        if (index >= start && index <= end) {
            View view = listView.getChildAt(index - start);
            myAdapter.getView(index, view, listView);
        }
    }
}
