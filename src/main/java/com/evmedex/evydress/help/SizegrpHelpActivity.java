/*
 * Shows a paged, searchable list of size groups fetched from the server and returns the tapped
 * group to the caller. onCreate wires the list and calls myFind, which resets paging and calls
 * myLoaddata. The worker thread's reply is handled on the UI thread and passed to myLoadView,
 * which appends new rows to datasetList. Tapping a row returns its name and id under result code
 * 111, and the right button returns an empty name and id 0 under the same code. Scrolling to the
 * end calls onLoad for the next page.
 */
package com.evmedex.evydress.help;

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
import com.evmedex.evydress.model.Sizegroup;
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

public class SizegrpHelpActivity extends BaseProg1Activity implements PullListView.LoadListener{
    public MyAdapter myAdapter = new MyAdapter();
    /**
     * Rows from all loaded pages in arrival order; keys holds their ids so that repeated rows are
     * skipped.
     */
    public ArrayList<Sizegroup> datasetList = new ArrayList<>();
    public TopRightMenu mTopRightMenu;
    public Integer noused = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comm_listview);
        myInit(true);

        // Here the right button clears the selection instead of opening a menu.
        buttonRight.setBackgroundResource(R.drawable.go_erase_32dp);

        // 设置状态条
        textTitle.setText("尺码组帮助");

        listView = (PullListView) findViewById(R.id.listView);
        listView.setInteface(this);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.account_line2)));
        listView.setDividerHeight(2);

        editFindbox.setHint("请输入尺码组名查询");

        listView.setAdapter(myAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 防连续点击
                if (BaseActivity.isFastClick()) {
                    return;
                }
                // 获取存储的数据
                TextView textSizegrpid = (TextView) view.findViewById(R.id.text_sizegrpid);
                TextView textSizegrpname = (TextView) view.findViewById(R.id.text_sizegrpname);
                Long sizegrpid = Long.parseLong(textSizegrpid.getText().toString());

                Intent intent = new Intent();
                intent.putExtra("sizegrpname", textSizegrpname.getText().toString());
                intent.putExtra("sizegrpid", sizegrpid);
                setResult(111, intent);

                myReturn();
            }
        });
        myFind();
    }

    @Override
    protected void myRightButtonClick() {
        // Returns "" and 0 as the cleared selection; this 0 is put as an int extra, while a tapped
        // row puts sizegrpid as a long.
        Intent intent = new Intent();
        intent.putExtra("sizegrpname", "");
        intent.putExtra("sizegrpid", 0);
        setResult(111, intent);

        myReturn();
    }

    @Override
    protected void myReturn() {
        finish();
    }

    @Override
    protected void myFind() {
        // Resets paging and clears keys and the rows, so a new search starts again from page 1.
        page = 1;
        totalrecord = -1;
        showrecord = 0;
        datasetList.clear();
        keys.clear();
        myAdapter.notifyDataSetChanged();
        myLoaddata();
    }


    @Override
    protected void myLoaddata() {
        // 组织数据
        JSONObject jsonObj = new JSONObject();
        try {
            // Asks for the listed fields, sorted by name and then id, filtered on noused 0; the
            // sign uses the title text as its last argument.
            jsonObj.put("findbox", editFindbox.getText());
            jsonObj.put("page", page);
            jsonObj.put("pagesize", pagesize);
            jsonObj.put("fieldlist", "a.sizegrpid,a.sizegrpname,a.noused");
            jsonObj.put("orderlist", "sizegrpname,sizegrpid");
            jsonObj.put("noused", 0);

        } catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        String sign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), textTitle.getText().toString());
        String strJson = "{\"sign\":" + sign + ",\"data\":" + jsonObj + "}";
        String url = userInfo.getApiurl() + "sizegroup/list1.do";

        // Runs on the UI thread. Only messages with what 291 are handled: code 0 shows the server
        // message, a negative code sends the user to log in again, and a positive code loads the
        // data.
        Handler httpHander = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 291) {
                    String result = msg.obj.toString();
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        if (code == 0) {
                            ToastUtil.makeText(SizegrpHelpActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT)
                                    .show();
                            // A failed request for a later page rolls page back, so the next
                            // scroll asks for that same page again.
                            if (page > 1) {
                                page--;
                            }
                            CustomProgressDialog.dismissprogress();
                        } else {
                            if (code < 0) {
                                setMsg(jsonObject.getString("msg"));
                                myRelogin(SizegrpHelpActivity.this);
                            } else {
                                myLoadView(jsonObject.getString("data"));
                                CustomProgressDialog.dismissprogress();
                            }
                        }
                    } catch (JSONException e) {
                        // A reply that is not valid JSON is treated like a network failure, with
                        // the same rollback.
                        if (page > 1) {
                            page--;
                        }
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(SizegrpHelpActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };

        CustomProgressDialog.showprogress(this, "", false);
        new Thread(new AccessNetwork("POST", url, strJson, httpHander)).start();

    }

    /**
     * Each entry must have sizegrpid, sizegrpname and sizenames. A missing key throws inside the
     * loop and stops at that entry, and the catch still refreshes the list and the footer with the
     * rows added before it.
     */
    private void myLoadView(String strJson) {
        try {
            JSONObject jsonData = new JSONObject(strJson);
            totalrecord = jsonData.getInt("total");

            JSONArray jsonArray = new JSONArray(jsonData.getString("list"));
            int listsize = jsonArray.length();

            for (int i = 0; i < listsize; i++) {
                JSONObject jb = jsonArray.getJSONObject(i);

                Long sizegrpid = jb.getLong("sizegrpid");
                // Skips ids that are already loaded, so overlapping pages do not repeat rows.
                if (keys.indexOf(sizegrpid.toString()) < 0) {
                    Sizegroup sizegroup = new Sizegroup();
                    sizegroup.setSizegrpid(sizegrpid);
                    sizegroup.setSizegrpname(jb.getString("sizegrpname"));
                    sizegroup.setSizenames(jb.getString("sizenames"));

                    datasetList.add(sizegroup);
                    showrecord++;
                    keys.add(sizegrpid.toString());
                }
            }

            myAdapter.notifyDataSetChanged();
            // The count is taken from keys, e.g. 20 plus 15 new rows shows "已显示35条记录".
            showrecord = keys.size();
            textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");


        } catch (Exception ex) {
            myAdapter.notifyDataSetChanged();
            showrecord = keys.size();
            textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");
            ToastUtil.makeText(this, "数据异常:" + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onLoad() {
        // Returns at once when all records are loaded; before the first reply, totalrecord is -1,
        // so 0 >= -1 also returns.
        if (showrecord >= totalrecord) {
            listView.loadComplete();
            return;
        }
        Handler handler = new Handler();
        // After one second the page is advanced and requested; loadComplete runs as soon as the
        // request starts.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                page++;
                myLoaddata();
                listView.loadComplete();
            }
        }, 1000);
    }


    /**
     * 更新某一行。需要传递ListView和要修改的行
     *
     * @param listView 要修改的ListView
     * @param position 要修改的行
     */
    public void updateSingleRow(ListView listView, int position) {
        // Redraws a row only if it is on screen; the child index is position minus the first
        // visible position, e.g. position 12 with first visible 10 gives child 2.
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int lastVisiblePosition = listView.getLastVisiblePosition();
        if (position >= firstVisiblePosition && position <= lastVisiblePosition) {
            View view = listView.getChildAt(position - firstVisiblePosition);
            myAdapter.getView(position, view, listView);
        }
    }

    /**
     * Binds datasetList rows to item_defisize views; the item id is the position.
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

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // There is no view holder, so the three children are looked up on every call. The
            // layout must contain text_sizegrpid and text_sizegrpname, because the click listener
            // reads them back.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_defisize, null);
            }
            Sizegroup sizegroup = datasetList.get(position);

            TextView textSizegrpid = (TextView) convertView.findViewById(R.id.text_sizegrpid);
            TextView textSizegrpname = (TextView) convertView.findViewById(R.id.text_sizegrpname);
            TextView textSizenames = (TextView) convertView.findViewById(R.id.text_sizenames);

            // The click listener parses this text with Long.parseLong, so it must stay plain
            // decimal digits.
            textSizegrpid.setText(sizegroup.getSizegrpid().toString());
            textSizegrpname.setText(sizegroup.getSizegrpname());
            textSizenames.setText(sizegroup.getSizenames());

            return convertView;
        }

    }

}
