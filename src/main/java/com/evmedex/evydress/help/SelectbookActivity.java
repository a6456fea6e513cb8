/*
 * Lets the user tick any number of account books from a paged, searchable server list, then
 * returns the chosen ids and names to the caller. onCreate reads previously chosen ids from the
 * "bookids" extra into bookidlist, wires the list, and calls myFind, which resets paging and calls
 * myLoaddata. A worker thread posts the reply to a Handler, and myLoadView turns it into rows,
 * pre-ticking any row whose id is in bookidlist. Tapping a row flips its selbj flag and redraws
 * only that row, and the top-right menu ticks all, clears all, or returns the ticked rows under
 * result code 124. Scrolling to the end calls onLoad, which fetches the next page.
 */
package com.evmedex.evydress.help;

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
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evmedex.evydress.BaseProg1Activity;
import com.evmedex.evydress.R;
import com.evmedex.evydress.model.Accbook;
import com.evmedex.pullview.PullListView;
import com.evmedex.tools.AccessNetwork;
import com.evmedex.tools.CustomProgressDialog;
import com.evmedex.tools.HttpUtil;
import com.evmedex.tools.ToastUtil;
import com.evmedex.tools.ToolUtil;
import com.evmedex.toprightmenu.MenuItem;
import com.evmedex.toprightmenu.TopRightMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectbookActivity extends BaseProg1Activity implements PullListView.LoadListener {
    /**
     * The adapter reads datasetList directly, so every change to that list must be followed by
     * notifyDataSetChanged or a single-row redraw.
     */
    private MyAdapter myAdapter = new MyAdapter();
    /**
     * Rows loaded so far across all pages; each Accbook's selbj is 1 when ticked and 0 otherwise.
     */
    private ArrayList<Accbook> datasetList = new ArrayList<>();
    private TopRightMenu mTopRightMenu;
    /**
     * Ids that were selected when the screen opened, used only to pre-tick rows as pages arrive;
     * stays empty when no ids were passed.
     */
    private List<String> bookidlist = new ArrayList<>();
    private String bookids = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comm_listview);
        myInit(true);

        // 获取调用活动传入的值
        Bundle extras = getIntent().getExtras();
        // The ids arrive as one comma-separated string, e.g. "3,7" becomes ["3","7"]; a null or
        // empty value leaves bookidlist empty, so nothing is pre-ticked.
        if (extras.containsKey("bookids")) {
            this.bookids = extras.getString("bookids");
            if (! ToolUtil.isNull(bookids)){
                // Arrays.asList gives a fixed-size list, which is enough because it is only
                // searched with indexOf afterwards.
                bookidlist = Arrays.asList(bookids.split(","));
            }
        }

        // 设置状态条
        textTitle.setText("选择账本");

        buttonRight.setBackgroundResource(R.drawable.go_more_32dp);

        listView = (PullListView) findViewById(R.id.listView);
        // Registers this activity as the load listener, so reaching the bottom of the list calls
        // onLoad.
        listView.setInteface(this);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.account_line2)));
        listView.setDividerHeight(2);

        editFindbox.setHint("请输入账本名称查询");

        listView.setAdapter(myAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the model flag is flipped and only the tapped row is redrawn, so the rest
                // of the list is not rebuilt; viewIndex records the tapped position.
                viewIndex = position;
                if (datasetList.get(position).getSelbj() == 0) {
                    datasetList.get(position).setSelbj(1);
                } else {
                    datasetList.get(position).setSelbj(0);
                }
                updateSingleRow(listView, position);
            }
        });

        myFind();
    }

    /**
     * @功能描述 设置全部账本的选择状态
     **/
    private void myWriteAll(int selbj) {
        int listsize = datasetList.size();
        for (int i = 0; i < listsize; i++) {
            datasetList.get(i).setSelbj(selbj);
        }
        myAdapter.notifyDataSetChanged();
    }

    @Override
    protected void myReturn() {
        finish();
    }


    @Override
    protected void myRightButtonClick() {
        // A new menu is built on each click, and the listener reads each item's text back, so the
        // labels compared below must match the labels added here.
        mTopRightMenu = new TopRightMenu(this);

        List<MenuItem> menuItems = new ArrayList<>();
        menuItems.add(new MenuItem(R.drawable.menu_commit_24dp, "确定"));
        menuItems.add(new MenuItem(R.drawable.menu_selectall_24dp, "全选"));
        menuItems.add(new MenuItem(R.drawable.menu_clearall_24dp, "清除"));

        Display display = getWindowManager().getDefaultDisplay();
        mTopRightMenu
                .setWidth((int) (display.getWidth() * .40))
                .showIcon(true)
                .dimBackground(true)
                .needAnimationStyle(true)
                .setAnimationStyle(R.style.TRM_ANIM_STYLE)
                .addMenuList(menuItems)
                .setOnMenuItemClickListener(new TopRightMenu.OnMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position) {
                        String menuName = mTopRightMenu.getMenuItemList().get(position).getText();
                        if (menuName.equals("全选")) {
                            myWriteAll(1);
                        } else if (menuName.equals("清除")) {
                            myWriteAll(0);
                        } else if (menuName.equals("确定")) {
                            // Builds two parallel comma-separated strings in list order; rowbrk
                            // stays empty until the first ticked row, so there is no leading
                            // comma. Ticked books 3 "A" and 7 "B" give "A,B" and "3,7", and with
                            // nothing ticked both strings are empty.
                            String booknames = "";
                            String bookids = "";
                            String rowbrk = "";
                            int listSize = datasetList.size();
                            for (int i = 0; i < listSize; i++) {
                                if (datasetList.get(i).getSelbj() == 1) {
                                    booknames = booknames + rowbrk + datasetList.get(i).getBookname();
                                    bookids = bookids + rowbrk + datasetList.get(i).getBookid();
                                    rowbrk = ",";
                                }
                            }
                            Intent intent = new Intent();
                            intent.putExtra("booknames", booknames);
                            intent.putExtra("bookids", bookids);
                            // Returns both strings as extras under result code 124, then closes
                            // the screen.
                            setResult(124, intent);
                            myReturn();
                        }

                    }
                })
                .showAsDropDown(buttonRight);

    }


    @Override
    protected void myFind() {
        // Resets page to 1 and totalrecord to -1 and clears keys, the duplicate guard used by
        // myLoadView, so that a new search starts from scratch.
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
            // The request carries the search text, the current page and page size, and statetag 1;
            // the body is then wrapped with a sign built from the user's account id, user id and
            // access key.
            jsonObj.put("findbox", editFindbox.getText());
            jsonObj.put("page", page);
            jsonObj.put("pagesize", pagesize);
            jsonObj.put("statetag",1);
        } catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        String sign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), "选择账本");
        String strJson = "{\"sign\":" + sign + ",\"data\":" + jsonObj + "}";
        String url = userInfo.getApiurl() + "accbook/list.do";

        // The Handler is created on the UI thread, so handleMessage runs there and can update
        // views. Only messages with what 291 are handled; any other message is ignored and the
        // progress dialog stays open.
        Handler httpHander = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 291) {
                    String result = msg.obj.toString();
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        // Code 0 carries a server message and no data. If the failed request was
                        // for a later page, page is rolled back so the next scroll retries that
                        // same page.
                        if (code == 0) {
                            ToastUtil.makeText(SelectbookActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT)
                                    .show();
                            if (page > 1) {
                                page--;
                            }
                            CustomProgressDialog.dismissprogress();
                        } else {
                            if (code < 0) {
                                // A negative code sends the user to log in again, and the progress
                                // dialog is not dismissed in this branch.
                                setMsg(jsonObject.getString("msg"));
                                myRelogin(SelectbookActivity.this);
                            } else {
                                myLoadView(jsonObject.getString("data"));
                                CustomProgressDialog.dismissprogress();
                            }
                        }
                    } catch (JSONException e) {
                        // A reply that is not valid JSON is treated like a network failure, with
                        // the same page rollback.
                        if (page > 1) {
                            page--;
                        }
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(SelectbookActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };

        // A progress dialog that cannot be cancelled is shown before the worker thread starts; the
        // handler branches above dismiss it once the load ends.
        CustomProgressDialog.showprogress(this, "", false);
        new Thread(new AccessNetwork("POST", url, strJson, httpHander)).start();

    }

    /**
     * Appends one page. "total" feeds the footer, and each entry of "list" becomes an Accbook
     * unless its id is already in keys, so overlapping pages add no duplicates.
     */
    private void myLoadView(String strJson) {
        try {
            JSONObject jsonData = new JSONObject(strJson);

            totalrecord = jsonData.getInt("total");

            JSONArray jsonArray = new JSONArray(jsonData.getString("list"));
            int listsize = jsonArray.length();

            for (int i = 0; i < listsize; i++) {
                JSONObject jb = jsonArray.getJSONObject(i);

                Long bookid = jb.getLong("bookid");
                if (keys.indexOf(bookid.toString()) < 0) {
                    Accbook accbook = new Accbook();
                    accbook.setBookid(bookid);
                    accbook.setBookname(jb.getString("bookname"));
                    // Pre-ticks the row when its id string appears in the caller's list; ids are
                    // compared as strings, the same way the caller's string was split.
                    if (bookidlist.indexOf(bookid.toString()) >=0) {
                        accbook.setSelbj(1);
                    }else{
                        accbook.setSelbj(0);
                    }
                    datasetList.add(accbook);
                    showrecord++;
                    keys.add(bookid.toString());
                }

            } // for

            myAdapter.notifyDataSetChanged();
            // showrecord is recomputed from keys after the loop. For example, 20 rows from page 1
            // plus 20 new rows from page 2 make the footer show 40.
            showrecord = keys.size();
            textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");


        } catch (Exception ex) {
            // On any parse error, the rows added before the failure stay in the list and are
            // shown.
            myAdapter.notifyDataSetChanged();
            ToastUtil.makeText(this, "数据异常:" + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onLoad() {
        // Stops at once when every record is loaded. Before the first reply, showrecord is 0 and
        // totalrecord is -1, so 0 >= -1 and nothing is fetched.
        if (showrecord >= totalrecord) {
            listView.loadComplete();
            return;
        }

        Handler handler = new Handler();
        // After one second the page is advanced and requested; loadComplete runs right after the
        // request starts, not when the reply arrives.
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
        // 获取到第一个可见的view的位置
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        // 最后一个可见的view的位置
        int lastVisiblePosition = listView.getLastVisiblePosition();

        // 如果我们传进来的position在firstVisiblePosition和lastVisiblePosition之间，说明是可见的，这样我们就修改他。
        if (position >= firstVisiblePosition && position <= lastVisiblePosition) {
            // position - firstVisiblePosition = 可见view数组的位置
            View view = listView.getChildAt(position - firstVisiblePosition);
            // 调用adapter更新界面
            myAdapter.getView(position, view, listView);
        }
    }


    /**
     * Binds datasetList rows to item_accbook views; the item id is simply the position.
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
            // The holder caches the three child views on the row's tag, so findViewById runs only
            // when a row is first inflated; the checkbox is made visible then and stays visible
            // when the view is reused.
            ViewHolder mHolder = null;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_accbook, null);
                mHolder = new ViewHolder();
                mHolder.textBookid = (TextView) convertView.findViewById(R.id.text_bookid);
                mHolder.textBookname = (TextView) convertView.findViewById(R.id.text_bookname);
                mHolder.checkSelbj = (CheckBox) convertView.findViewById(R.id.checkbox_selbj);
                mHolder.checkSelbj.setVisibility(View.VISIBLE);

                convertView.setTag(mHolder);

            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }

            Accbook accbook = datasetList.get(position);

            mHolder.textBookid.setText(accbook.getBookid().toString());
            mHolder.textBookname.setText(accbook.getBookname());
            // The checked state is set in both directions because a recycled view may still show
            // the previous row's state.
            if (accbook.getSelbj() == 1) {
                mHolder.checkSelbj.setChecked(true);
            } else {
                mHolder.checkSelbj.setChecked(false);
            }

            return convertView;
        }


        class ViewHolder {

            TextView textBookid;
            TextView textBookname;
            CheckBox checkSelbj;

        }
    }   // MyAdapter

}
