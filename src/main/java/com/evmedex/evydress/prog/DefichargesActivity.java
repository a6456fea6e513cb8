/*
 * Shows a paged, searchable list of charge codes fetched from a server, and lets the user open
 * one, add a new one or open a filter screen. myFind resets the paging counters and the keys list,
 * then calls myLoaddata, which posts a signed JSON request on a background thread and handles the
 * reply on a Handler. Successful replies go to myLoadView, which appends only rows whose cgid is
 * not yet in keys. When the user pulls to load more, onLoad moves to the next page after a
 * one-second delay, but only while fewer rows are shown than the server total. The static instance
 * and the public myAdd and myDelete methods let the list and footer counts change without a
 * reload.
 */
package com.evmedex.evydress.prog;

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

import com.evmedex.evydress.AppmainActivity;
import com.evmedex.evydress.BaseActivity;
import com.evmedex.evydress.BaseProgActivity;
import com.evmedex.evydress.R;
import com.evmedex.evydress.model.Chargescode;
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

public class DefichargesActivity extends BaseProgActivity implements PullListView.LoadListener
{
    /**
     * Holds the most recently created instance of this screen; it is set in onCreate.
     */
    public static DefichargesActivity instance;
    public MyAdapter myAdapter = new MyAdapter();
    public ArrayList<Chargescode> datasetList = new ArrayList<Chargescode>();
    public TopRightMenu mTopRightMenu;
    /**
     * When non-empty, this value is sent as both the cgname and shortname filters; an empty string
     * sends no name filter.
     */
    public String cgname = "";
    /**
     * Sent as the noused parameter on every list request; it starts at 0.
     */
    public Integer noused = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deficharges);

        instance = this;
        myInit(true);

        buttonRight.setBackgroundResource(R.drawable.go_more_32dp);
        listView = findViewById(R.id.listView);
        listView.setInteface(this);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.account_line2)));
        listView.setDividerHeight(2);
        editFindbox.setHint("请输入费用名称、拼音码查询");
        listView.setAdapter(myAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // viewIndex is recorded before the fast-click check, so a tap that is ignored
                // still updates it.
                viewIndex = position;

                if (BaseActivity.isFastClick()) {
                    return;
                }

                TextView textCgid = (TextView)view.findViewById(R.id.text_cgid);
                Intent intent = new Intent();
                intent.setClass(DefichargesActivity.this, Deficharges1Activity.class);
                // The id is parsed back from the text that getView wrote into text_cgid; text that
                // is not a number would throw NumberFormatException here.
                intent.putExtra("cgid", Long.parseLong(textCgid.getText().toString()));
                startActivity(intent);
            }
        });
        myFind();
    }

    public class MyAdapter extends BaseAdapter
    {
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
            // Returns the position, not the cgid, so the id argument of onItemClick is a position
            // as well.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views are reused, so every field is set on each call; text_bj is cleared
            // explicitly, otherwise a reused row would keep the label of another row.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_defichargescode,null);
            }
            Chargescode chargescode = datasetList.get(position);
            TextView textCgid = (TextView)convertView.findViewById(R.id.text_cgid);
            TextView textCgname = (TextView)convertView.findViewById(R.id.text_cgname);
            TextView textBj = (TextView)convertView.findViewById(R.id.text_bj);
            textCgid.setText(chargescode.getCgid().toString());
            textCgname.setText(chargescode.getCgname());
            // A bj value of 1 labels the row as a document charge; any other value leaves the
            // label empty.
            if (chargescode.getBj().intValue() == 1) {
                textBj.setText("单据费用");
            } else {
                textBj.setText("");
            }
            // A noused value of 1 draws the name in textColor1; any other value draws it in
            // colorAccent.
            if (chargescode.getNoused() == 1) {
                textCgname.setTextColor(getResources().getColor(R.color.textColor1));
            } else {
                textCgname.setTextColor(getResources().getColor(R.color.colorAccent));
            }
            return convertView;
        }
    }

    /**
     * index is the row's position in datasetList and key is its cgid, and both are removed. page
     * is then recomputed by integer division: 39 rows shown with pagesize 20 gives page 1, while
     * 40 rows give page 2.
     */
    public void myDelete(int index, Long key)
    {
        datasetList.remove(index);
        myAdapter.notifyDataSetChanged();

        int idx = keys.indexOf(key.toString());
        if (idx >= 0) {
            keys.remove(idx);
        }
        showrecord = keys.size();
        page = showrecord / pagesize;
        totalrecord -= 1;
        textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord +"条)");
    }

    /**
     * Inserts the item at the top of the list but appends its key at the end of keys. Only
     * membership in keys is ever checked, through indexOf, so the two orders need not match. page
     * is left unchanged.
     */
    public void myAdd(Chargescode item)
    {
        //数据列表 datasetList
        //显示记录数 showrecord + 1
        //总记录数 totalrecord + 1
        //列表key记录 keys
        datasetList.add(0, item);
        myAdapter.notifyDataSetChanged();

        keys.add(item.getCgid().toString());
        showrecord = keys.size();
        totalrecord += 1;
        textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord +"条)");
    }

    @Override
    protected void myReturn() {
        finish();
    }

    @Override
    protected void myRightButtonClick() {
        // A new menu is built on every click of the right button.
        mTopRightMenu = new TopRightMenu(this);
        List<MenuItem> menuItems = new ArrayList<MenuItem>();
        menuItems.add(new MenuItem(R.drawable.menu_add_24dp, "增加"));
        menuItems.add(new MenuItem(R.drawable.menu_filter_24dp, "过滤"));
        // The menu is 40% of the display width; on a 1080-pixel-wide display that is 432 pixels.
        int w = (int)(getWindowManager().getDefaultDisplay().getWidth() * 0.4);
        mTopRightMenu.setWidth(w)
                .showIcon(true)
                .dimBackground(true)
                .needAnimationStyle(true)
                .setAnimationStyle(R.style.TRM_ANIM_STYLE)
                .addMenuList(menuItems)
                .setOnMenuItemClickListener(new TopRightMenu.OnMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position) {
                        Intent intent;
                        switch (position) {
                            // Adding passes cgid 0, where a row click passes the row's parsed id.
                            case 0:
                                intent = new Intent();
                                intent.setClass(DefichargesActivity.this, Deficharges1Activity.class);
                                intent.putExtra("cgid", 0);
                                startActivity(intent);
                                break;
                            case 1:
                                intent = new Intent();
                                intent.setClass(DefichargesActivity.this, Deficharges2Activity.class);
                                startActivity(intent);
                                break;
                        }
                    }
                }).showAsDropDown(buttonRight);
    }

    @Override
    protected void myFind() {
        this.page = 1;
        // Setting totalrecord to -1 makes onLoad's check 0 >= -1 true, so a pull to load more does
        // nothing until the first reply sets the real total.
        this.totalrecord = -1;
        this.showrecord = 0;
        // The list and keys are cleared together so that the duplicate check in myLoadView starts
        // empty for the new query.
        datasetList.clear();
        myAdapter.notifyDataSetChanged();
        keys.clear();
        myLoaddata();
    }

    @Override
    protected void myLoaddata() {
        JSONObject paramobj = new JSONObject();
        try
        {
            paramobj.put("findbox", editFindbox.getText());
            paramobj.put("page", page);
            paramobj.put("pagesize", pagesize);
            // Asks only for the four columns that myLoadView reads; rows are ordered by name, then
            // by id.
            paramobj.put("fieldlist", "a.cgid,a.cgname,a.noused,a.bj");
            paramobj.put("orderlist", "cgname,cgid");
            paramobj.put("noused", noused);
            if (!cgname.equals("")) {
                paramobj.put("cgname", cgname);
                paramobj.put("shortname", cgname);
            }
        } catch (JSONException e)
        {
            ToastUtil.makeText(AppmainActivity.instance
                    , "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        // The body is built by string concatenation, so the value from getSign is inserted into
        // the JSON as it is, without quoting.
        String postContent = "{\"sign\":" + HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid()
                                                    , userInfo.getAccesskey(), progtitle) + ",\"data\":" + paramobj + "}";
        String apiurl = userInfo.getApiurl() + "chargescode/list.do";
        // The Handler is created on the UI thread, so handleMessage can update views and dialogs.
        @SuppressLint("HandlerLeak") Handler handler = new Handler()
        {
            public void handleMessage(Message msg) {
                // Only messages with what equal to 291 are handled; any other message is ignored.
                if (msg.what == 291) {
                    String ret = msg.obj.toString();
                    try {
                        JSONObject jsonObject = new JSONObject(ret);
                        int code = jsonObject.getInt("code");
                        // A code of 0 is a failure reported by the server. page is stepped back so
                        // that the next onLoad requests the same page again: a failed page 3
                        // becomes 2, and onLoad raises it back to 3.
                        if (code == 0) {
                            ToastUtil.makeText(
                                    DefichargesActivity.this,
                                    jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            if (page > 1) {
                                page--;
                            }
                            CustomProgressDialog.dismissprogress();
                        } else if (code < 0) {
                            setMsg(jsonObject.getString("msg"));
                            myRelogin(DefichargesActivity.this);
                        } else {
                            myLoadView(jsonObject.getString("data"));
                            CustomProgressDialog.dismissprogress();
                        }
                    } catch (JSONException e) {
                        // A reply that cannot be parsed rolls page back in the same way as a code
                        // of 0.
                        if (page > 1) {
                            page--;
                        }
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(
                                DefichargesActivity.this,
                                "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        CustomProgressDialog.showprogress(this, "", false);
        AccessNetwork request = new AccessNetwork("POST", apiurl, postContent, handler);
        // The request runs on its own thread, and its result comes back through the handler above.
        new Thread(request).start();
    }

    private void myLoadView(String ret)
    {
        try {
            JSONObject paramobj = new JSONObject(ret);
            // The server's total replaces totalrecord on every page, so changes on the server are
            // reflected in the footer.
            totalrecord = paramobj.getInt("total");
            JSONArray jsa = new JSONArray(paramobj.getString("list"));
            int jsalen = jsa.length();
            for (int i = 0; i < jsalen; i++) {
                paramobj = jsa.getJSONObject(i);
                Long cgid = paramobj.getLong("cgid");
                int idx = keys.indexOf(cgid.toString());
                // Rows whose cgid is already in keys are skipped, so a page that overlaps rows
                // already shown does not duplicate them. For example, after myAdd a row that
                // appears again on a later page is not shown twice.
                if (idx < 0) {
                    Chargescode chargescode = new Chargescode();
                    chargescode.setCgid(cgid);
                    chargescode.setCgname(paramobj.getString("cgname"));
                    chargescode.setBj(paramobj.getInt("bj"));
                    chargescode.setNoused(paramobj.getInt("noused"));
                    datasetList.add(chargescode);
                    showrecord += 1;
                    keys.add(cgid.toString());
                }
            }
            myAdapter.notifyDataSetChanged();
            // showrecord is recomputed from keys.size(), which replaces the per-row increments
            // above.
            showrecord = keys.size();
            textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord +"条)");
        } catch (Exception e) {
            myAdapter.notifyDataSetChanged();
            ToastUtil.makeText(this, "数据异常:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onLoad() {
        // When every row is shown, loading stops at once; otherwise the next page is requested
        // after 1000 ms.
        if (showrecord >= totalrecord) {
            listView.loadComplete();
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    page += 1;
                    myLoaddata();
                    // loadComplete is called as soon as the request starts, not when the reply
                    // arrives.
                    listView.loadComplete();
                }
            }, 1000);
        }
    }

    /**
     * Redraws a single row only if it is visible. The child index is relative to the first visible
     * row: if the first visible row is 10 and pos is 12, child 2 is rebound in place through
     * getView.
     */
    public void updateSingleRow(ListView listView, int pos) {
        int first = listView.getFirstVisiblePosition();
        int last = listView.getLastVisiblePosition();

        if (pos < first || pos > last) {
            return;
        }
        View view = listView.getChildAt(pos - first);
        this.myAdapter.getView(pos, view, listView);
    }

}
