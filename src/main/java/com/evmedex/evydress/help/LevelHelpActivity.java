/*
 * Lets the user search server-side user roles in a paged list and pick one to send back to the
 * calling screen. onCreate wires up the list and calls myFind, which resets paging and calls
 * myLoaddata. myLoaddata POSTs a signed JSON request on a worker thread, and a Handler passes the
 * reply to myLoadView, which appends roles not already shown. Pulling for more calls onLoad, which
 * requests the next page. Tapping a row, or the right button to clear the choice, sets result code
 * 101 with "levelname" and "levelid" extras and finishes.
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

import com.evmedex.evydress.BaseProg1Activity;
import com.evmedex.evydress.R;
import com.evmedex.evydress.model.Userrole;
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

public class LevelHelpActivity extends BaseProg1Activity implements PullListView.LoadListener{
    public MyAdapter myAdapter = new MyAdapter();
    public ArrayList<Userrole> datasetList = new ArrayList<>();
    public TopRightMenu mTopRightMenu;
    /**
     * Sent to the server as "hideadmin" on every request; onCreate replaces it with the caller's
     * extra.
     */
    private Integer hideadmin = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comm_listview);
        myInit(true);
        buttonRight.setBackgroundResource(R.drawable.go_erase_32dp);
        Bundle bundle = getIntent().getExtras();
        // If the extra is absent, getInt returns 0, which overwrites the default of 1.
        hideadmin = bundle.getInt("hideadmin");
        textTitle.setText("角色帮助");
        listView = findViewById(R.id.listView);
        listView.setInteface(this);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.account_line2)));
        listView.setDividerHeight(2);
        editFindbox.setHint("请输入角色查询");
        listView.setAdapter(myAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                TextView text_levelid = view.findViewById(R.id.text_levelid);
                TextView text_levelname = view.findViewById(R.id.text_levelname);
                // The id is read back from the row's text, which getView fills from
                // Userrole.getLevelid; for example, "105" becomes 105L.
                Long levelId = Long.parseLong(text_levelid.getText().toString());
                Intent data = new Intent();
                data.putExtra("levelname", text_levelname.getText().toString());
                data.putExtra("levelid", levelId);
                setResult(101,data);
                myReturn();
            }
        });
        myFind();
    }

    @Override
    protected  void myRightButtonClick(){
        Intent data = new Intent();
        data.putExtra("levelname", "");
        // -1L with an empty name tells the caller the selection was cleared, using the same result
        // code as a real pick.
        data.putExtra("levelid", -1L);
        setResult(101,data);
        myReturn();
    }

    @Override
    protected void myReturn() {
        finish();
    }

    @Override
    protected void myFind() {
        page = 1;
        totalrecord = -1;
        showrecord = 0;
        datasetList.clear();
        myAdapter.notifyDataSetChanged();
        // keys holds the level ids already shown, so clearing it lets myLoadView accept every row
        // of the new search again.
        keys.clear();
        myLoaddata();
    }

    @Override
    protected void myLoaddata() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("findbox",editFindbox.getText());
            jo.put("page", page);
            jo.put("pagesize", pagesize);
            jo.put("fieldlist", "a.levelid,a.levelname");
            jo.put("orderlist", "levelid");
            jo.put("hideadmin", hideadmin);
        } catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        // The request wraps a signature built from the account id, user id, access key and the
        // fixed label, next to the query object under "data".
        String senddata = "{\"sign\":" + HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(),
                "角色帮助") + ",\"data\":" + jo + "}";
        String url = userInfo.getApiurl() + "userrole/list.do";
        // The Handler is created on the thread that calls myLoaddata, so handleMessage runs there;
        // messages whose what is not 291 are ignored.
        Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 291) {
                    String retdata = msg.obj.toString();
                    try {
                        JSONObject json = new JSONObject(retdata);
                        int retcode = json.getInt("code");
                        // Code 0 means the server refused; the page counter goes back one so the
                        // next onLoad asks for the same page again.
                        if (retcode == 0) {
                            ToastUtil.makeText(LevelHelpActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
                            if (page > 1) {
                                page--;
                            }
                            CustomProgressDialog.dismissprogress();
                        } else {
                            // A negative code starts a re-login instead; a positive code means the
                            // "data" field holds the page.
                            if (retcode < 0) {
                                setMsg(json.getString("msg"));
                                myRelogin(LevelHelpActivity.this);
                            } else {
                                myLoadView(json.getString("data"));
                                CustomProgressDialog.dismissprogress();
                            }
                        }
                    } catch (JSONException e) {
                        // A reply that is not valid JSON rolls the page back in the same way as
                        // code 0.
                        if (page > 1) {
                            page--;
                        }
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(LevelHelpActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        // The dialog is shown before the thread starts and is closed in the Handler branches
        // above.
        CustomProgressDialog.showprogress(this, "", false);
        AccessNetwork myThread = new AccessNetwork("POST", url, senddata, mHandler);
        new Thread(myThread).start();
    }

    private void myLoadView(String retdata) {
        try {
            JSONObject json = new JSONObject(retdata);
            totalrecord = json.getInt("total");
            // "list" is read as a string and then parsed, so the server may send the array either
            // inline or as an encoded string.
            JSONArray array = new JSONArray(json.getString("list"));
            int ii = array.length();
            for (int i = 0; i < ii; i++) {
                JSONObject jo = array.getJSONObject(i);
                Long levelid = jo.getLong("levelid");
                // Rows whose levelid is already in keys are skipped, so overlapping pages never
                // show a role twice. For example, with 2 of 20 ids already present, 18 rows are
                // added.
                if (keys.indexOf(levelid.toString()) < 0) {
                    Userrole ur = new Userrole();
                    ur.setLevelid(levelid);
                    ur.setLevelname(jo.getString("levelname"));
                    ur.setGlevelname(jo.getString("glevelname"));
                    datasetList.add(ur);
                    showrecord = showrecord + 1;
                    keys.add(levelid.toString());
                }
            }
            myAdapter.notifyDataSetChanged();
            // keys.size() counts every role shown since the last myFind; with 38 shown of 50 the
            // footer reads "已显示38条记录(共50条)".
            showrecord = keys.size();
            textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");
        } catch (Exception e) {
            myAdapter.notifyDataSetChanged();
            ToastUtil.makeText(this, "数据异常:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onLoad() {
        // totalrecord starts at -1, so 0 >= -1 holds and pulls before the first reply do nothing.
        // Afterward, loading stops once every server row has been shown.
        if (showrecord >= totalrecord) {
            listView.loadComplete();
            return;
        }
        Handler handler = new Handler();
        // After a one-second delay the next page is requested. The pull indicator is closed
        // straight away, not when the reply arrives.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                page = page + 1;
                myLoaddata();
                listView.loadComplete();
            }
        }, 1000);
    }

    /**
     * Binds each Userrole in datasetList to a row showing its id, name and glevelname.
     */
    public class MyAdapter extends BaseAdapter {
        class ViewHolder {
            TextView textLevelid;
            TextView textLevelname;
            TextView textGlevelname;
        }

        /**
         * Shared across getView calls, so it is only meaningful within one call.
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
            if (convertView == null) {
                // New rows keep their holder as the view tag, so a recycled convertView skips the
                // findViewById lookups.
                convertView = getLayoutInflater().inflate(R.layout.item_defiuserrole, null);
                mHolder = new ViewHolder();
                mHolder.textLevelid = convertView.findViewById(R.id.text_levelid);
                mHolder.textLevelname = convertView.findViewById(R.id.text_levelname);
                mHolder.textGlevelname = convertView.findViewById(R.id.text_glevelname);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }
            Userrole ur = datasetList.get(position);
            mHolder.textLevelid.setText(ur.getLevelid().toString());
            mHolder.textLevelname.setText(ur.getLevelname());
            mHolder.textGlevelname.setText(ur.getGlevelname());
            // Ids below 100 get colorAccent1 for the name, so id 5 is drawn differently from id
            // 120.
            if (ur.getLevelid() < 100) {
                mHolder.textLevelname.setTextColor(getResources().getColor(R.color.colorAccent1));
            } else {
                mHolder.textLevelname.setTextColor(getResources().getColor(R.color.colorAccent));
            }
            return convertView;
        }
    }

    public void updateSingleRow(ListView listView, int index) { // 传入对应的ListView和标记的位置
        int visibleFirstPosi = listView.getFirstVisiblePosition(); // 第一个可见的位置
        int visibleLastPosi = listView.getLastVisiblePosition(); // 最后一个可见的位置
        // With rows 10 to 17 visible, index 12 maps to child 2. An index off screen is skipped,
        // since getView binds it when it scrolls into view.
        if (index >= visibleFirstPosi && index <= visibleLastPosi) {
            // 可见的按条目位置更新View的内容
            View view = listView.getChildAt(index - visibleFirstPosi);
            myAdapter.getView(index, view, listView); // 再次调用BaseAdapter的getView重新更新View
        }
    }
}
