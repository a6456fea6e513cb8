/*
 * Shows the employees that can be granted access to one book, with a checkbox per row marking who
 * is granted, and lets the user toggle one row or set every row at once from a top-right menu.
 * Each server call posts a JSON body holding a signature and a data object. The post runs on a
 * background thread through AccessNetwork, and the reply comes back to a main-thread Handler: code
 * 0 shows the server message, a negative code triggers relogin, and a positive code is success.
 * Paging state (page, totalrecord, showrecord, keys) is inherited from the base activity, reset by
 * myFind and advanced by onLoad when the list is pulled. A bulk write reloads the whole list,
 * while a single write only flips the tapped row in place.
 */
package com.evmedex.evydress.prog;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.evmedex.evydress.model.Bookemploye;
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

public class Xjrjz2Activity  extends BaseProg1Activity implements PullListView.LoadListener{

    /**
     * The adapter reads datasetList directly, so every change to that list must be followed by
     * notifyDataSetChanged.
     */
    public Xjrjz2Activity.MyAdapter myAdapter = new Xjrjz2Activity.MyAdapter();
    public TopRightMenu mTopRightMenu;
    /**
     * Rows in arrival order; keys holds their epid strings so a row already shown is not added
     * again from a later page.
     */
    public ArrayList<Bookemploye> datasetList=new ArrayList<Bookemploye>();
    /**
     * Book whose grants are listed; it is 0 when the launching intent has no bookid extra.
     */
    private Long bookid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comm_listview);
        myInit(true);

        Bundle extras = getIntent().getExtras();
        // getExtras is dereferenced directly, so the launching intent must carry extras.
        bookid = extras.getLong("bookid",0);
        String bookname = extras.getString("bookname");
        textTitle.setText("『" + bookname + "』授权");

        buttonRight.setBackgroundResource(R.drawable.go_more_32dp);
        listView = (PullListView) findViewById(R.id.listView);
        // Makes this activity receive onLoad when the list is pulled for more rows.
        listView.setInteface(this);
        Drawable drawable = new ColorDrawable(getResources().getColor(R.color.account_line2));
        listView.setDivider(drawable);
        listView.setDividerHeight(2);
        editFindbox.setHint("请输入职员姓名、拼音码查询");

        listView.setAdapter(myAdapter);
        // The tapped position is stored in viewIndex before myWriteValue runs, because that method
        // uses it to pick the employee and again in its reply handler to update the row.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                viewIndex=i;
                myWriteValue(view);
            }
        });

        // Loads page one for this book with the current search text.
        myFind();

    }

    /**
     * Sends one value for all employees of the book: 1 from the select-all item, 0 from the clear
     * item. On success it calls myFind, whose reload shows the progress dialog again and dismisses
     * it when the first page arrives.
     */
    private void myWriteAll(int value){

        JSONObject mydata=new JSONObject();
        try {
            mydata.put("bookid", bookid);
            mydata.put("value", value);
        } catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        // The body is built by string concatenation, with mydata inserted as its JSON text; the
        // signature reads progtitle from XjrjzActivity.instance, so that instance must already be
        // set.
        String params = "{\"sign\":"+HttpUtil.getSign(userInfo.getAccid(),
                userInfo.getUserid(),userInfo.getAccesskey(), XjrjzActivity.instance.progtitle) + ",\"data\":"+ mydata + "}";
        String url = userInfo.getApiurl() + "bookemploye/writeall.do";
        // The Handler is created on the main thread, so handleMessage can touch views; only
        // messages with what 291 are processed.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what ==291) {
                    String val = msg.obj.toString();
                    try {
                        JSONObject jo = new JSONObject(val);
                        int code = jo.getInt("code");
                        if (code==0){//错误提示
                            ToastUtil.makeText(Xjrjz2Activity.this, jo.getString("msg"), Toast.LENGTH_SHORT).show();
                            CustomProgressDialog.dismissprogress();
                        } else if (code<0){//登录重登录
                            // The server message is stored with setMsg before myRelogin takes
                            // over.
                            setMsg(jo.getString("msg"));
                            myRelogin(Xjrjz2Activity.this);
                        } else {//成功
                            myFind();
                        }
                    } catch (JSONException e) {
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(Xjrjz2Activity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        CustomProgressDialog.showprogress(this, "", false);
        new Thread(new AccessNetwork("POST", url, params, handler)).start();
    }


    /**
     * Sends the opposite of the row's current checkbox state and flips the box only after the
     * server confirms. Example: a checked box sends value 0, and on success the box becomes
     * unchecked and the row's selbj is set to 0.
     */
    private void myWriteValue(final View aview){
        // The checkbox comes from the tapped row view and is captured as final so the reply
        // handler can flip that same box.
        final CheckBox checkSelbj=(CheckBox) aview.findViewById(R.id.checkbox_selbj);

        final int value;
        if (checkSelbj.isChecked()) {
            value = 0;
        }else{
            value = 1;
        }

        JSONObject mydata=new JSONObject();
        try {
            mydata.put("bookid", bookid);
            mydata.put("value", value);
            // The employee id is taken from datasetList at the tapped position.
            mydata.put("epid", datasetList.get(viewIndex).getEpid());
        } catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }

        String params = "{\"sign\":"+HttpUtil.getSign(userInfo.getAccid(),
                userInfo.getUserid(),userInfo.getAccesskey(), XjrjzActivity.instance.progtitle) + ",\"data\":"+ mydata + "}";
        String url = userInfo.getApiurl() + "bookemploye/write.do";

        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what ==291) {
                    String val = msg.obj.toString();
                    try {
                        JSONObject jo = new JSONObject(val);
                        int code = jo.getInt("code");

                        if (code==0){//错误提示
                            ToastUtil.makeText(Xjrjz2Activity.this, jo.getString("msg"), Toast.LENGTH_SHORT).show();
                            CustomProgressDialog.dismissprogress();
                        } else if (code<0){//登录重登录
                            setMsg(jo.getString("msg"));
                            myRelogin(Xjrjz2Activity.this);
                        } else {//成功
                            // viewIndex is read again when the reply arrives, so it must still
                            // point at the tapped row for the model update to match the flipped
                            // box.
                            checkSelbj.setChecked(!checkSelbj.isChecked());
                            if (checkSelbj.isChecked()) {
                                datasetList.get(viewIndex).setSelbj(1);
                            }else{
                                datasetList.get(viewIndex).setSelbj(0);
                            }
                            // Keeps the adapter in step with selbj, because recycled row views are
                            // rebound from the model.
                            myAdapter.notifyDataSetChanged();
                            CustomProgressDialog.dismissprogress();
                        }
                    } catch (JSONException e) {
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(Xjrjz2Activity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        CustomProgressDialog.showprogress(this, "", false);
        new Thread(new AccessNetwork("POST", url, params, handler)).start();
    }


    @Override
    protected void myReturn() {
        finish();
    }

    @Override
    protected void myRightButtonClick() {
        // A new menu is built on each right-button click.
        mTopRightMenu = new TopRightMenu(this);
        List<MenuItem> menuItems = new ArrayList<MenuItem>();
        menuItems.add(new MenuItem(R.drawable.menu_selectall_24dp, "全选"));
        menuItems.add(new MenuItem(R.drawable.menu_clearall_24dp, "清除"));

        // The menu is 40% of the screen width, for example 432 px on a 1080 px wide display.
        int scrWidth = getWindowManager().getDefaultDisplay().getWidth();

        mTopRightMenu
                .setWidth((int) (scrWidth * 0.4))
                .showIcon(true)
                .dimBackground(true)
                .needAnimationStyle(true)
                .setAnimationStyle(R.style.TRM_ANIM_STYLE)
                .addMenuList(menuItems)
                .setOnMenuItemClickListener(new TopRightMenu.OnMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position) {

                        // Position 0 is select all and sends 1; position 1 is clear and sends 0.
                        switch (position){
                            case 0:
                                myWriteAll(1);
                                break;
                            case 1:
                                myWriteAll(0);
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
        page=1;
        // With totalrecord at -1 and showrecord at 0, the check in onLoad is already met (0 >=
        // -1), so no extra page is requested until a reply sets the real total.
        totalrecord=-1;
        showrecord=0;
        datasetList.clear();
        myAdapter.notifyDataSetChanged();
        // keys is cleared together with the rows so the reloaded employees are not filtered out as
        // duplicates.
        keys.clear();
        myLoaddata();
    }

    @Override
    protected void myLoaddata() {
        JSONObject mydata=new JSONObject();
        try {
            // The search text filters by employee name or pinyin code; page and pagesize select
            // the slice to return.
            mydata.put("findbox", editFindbox.getText());
            mydata.put("page", page);
            mydata.put("pagesize", pagesize);
            mydata.put("bookid", bookid);
        } catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }

        String params = "{\"sign\":"+HttpUtil.getSign(userInfo.getAccid(),
                userInfo.getUserid(),userInfo.getAccesskey(),XjrjzActivity.instance.progtitle)  + ",\"data\":"+ mydata + "}";
        String url = userInfo.getApiurl() + "bookemploye/list.do";

        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what ==291) {
                    String val = msg.obj.toString();
                    try {
                        JSONObject jo = new JSONObject(val);
                        int code = jo.getInt("code");

                        if (code==0){//错误提示
                            ToastUtil.makeText(Xjrjz2Activity.this, jo.getString("msg"), Toast.LENGTH_SHORT).show();
                            // On an error the page number is rolled back so the next pull retries
                            // the same page; page 1 is never decremented.
                            if (page > 1) {
                                page--;
                            }
                            CustomProgressDialog.dismissprogress();
                        } else if (code<0){//登录重登录
                            setMsg(jo.getString("msg"));
                            myRelogin(Xjrjz2Activity.this);
                        } else {//成功
                            // The data field is itself JSON text holding total and list.
                            myLoadView(jo.getString("data"));
                            CustomProgressDialog.dismissprogress();
                        }
                    } catch (JSONException e) {
                        if (page > 1) {
                            page--;
                        }
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(Xjrjz2Activity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        CustomProgressDialog.showprogress(this, "", false);
        new Thread(new AccessNetwork("POST", url, params, handler)).start();
    }

    /**
     * Appends the returned rows whose epid is not yet in keys, then refreshes the footer count.
     * Example: with total 45 and pagesize 20, after pages 1 and 2 the footer shows 40 of 45, and
     * onLoad will ask for page 3.
     */
    private void myLoadView(String data){
        try {
            JSONObject jo = new JSONObject(data);

            totalrecord=jo.getInt("total");

            JSONArray ja = new JSONArray(jo.getString("list"));
            int jalen=ja.length();
            for (int i = 0; i < jalen; i++) {
                JSONObject jo1 = ja.getJSONObject(i);
                Long epid=jo1.getLong("epid");
                // keys holds strings, so the id is compared in text form; indexOf scans the list
                // linearly.
                if (keys.indexOf(epid.toString())<0) {
                    Bookemploye appendrow=new Bookemploye();
                    appendrow.setEpid(epid);
                    appendrow.setEpname(jo1.getString("epname"));
                    appendrow.setSelbj(jo1.getInt("selbj"));

                    datasetList.add(appendrow);
                    showrecord=showrecord+1;
                    keys.add(epid.toString());
                }
            }
            myAdapter.notifyDataSetChanged();
            // showrecord is set to the number of distinct ids loaded since the last myFind, which
            // is the same count the loop has built up.
            showrecord=keys.size();
            textFooter.setText("已显示"+showrecord+"条记录(共"+totalrecord+"条)");
        } catch (Exception e) {
            myAdapter.notifyDataSetChanged();
            ToastUtil.makeText(this, "数据异常:"+e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }



    @Override
    public void onLoad() {
        // When every record is shown, the pull is simply closed; otherwise the next page is
        // requested after a one-second delay.
        if (showrecord.intValue() >= totalrecord.intValue()) {
            //全部加载完毕
            listView.loadComplete();
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // loadComplete runs right after the request starts, before its reply arrives;
                    // the rows are appended later by myLoadView.
                    page=page+1;
                    myLoaddata();
                    //更新listview
                    listView.loadComplete();
                }
            }, 1000);
        }
    }

    /**
     * Rebinds one row in place if it is on screen, without refreshing the whole list. The child
     * index is the position minus the first visible position: for example, with row 10 first on
     * screen, position 12 is child 2.
     */
    public void updateSingleRow(ListView aListView, int position) {
        int start = aListView.getFirstVisiblePosition();
        int end = aListView.getLastVisiblePosition();
        if (position >= start && position <= end) {
            View view = aListView.getChildAt(position - start);
            myAdapter.getView(position, view, aListView);
        }
    }

    /**
     * Binds Bookemploye rows using the view-holder pattern; mHolder is a field that is overwritten
     * on each getView call.
     */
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
            // Row ids are just positions, so they change when the list is cleared and reloaded.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A new row is inflated only when there is no recycled view; its holder is stored
                // as the tag so later calls skip the findViewById lookups.
                convertView = getLayoutInflater().inflate(R.layout.item_xjrjz2, null);
                mHolder = new ViewHolder();
                mHolder.textEpid = (TextView) convertView.findViewById(R.id.text_epid);
                mHolder.textEpname = (TextView) convertView.findViewById(R.id.text_epname);
                mHolder.textEpno = (TextView) convertView.findViewById(R.id.text_epno);
                mHolder.textLevelname = (TextView) convertView.findViewById(R.id.text_levelname);
                mHolder.textHousename = (TextView) convertView.findViewById(R.id.text_housename);
                mHolder.checkSelbj = (CheckBox) convertView.findViewById(R.id.checkbox_selbj);

                // The checkbox is made visible when the row is inflated, and recycled rows keep
                // that visibility.
                mHolder.checkSelbj.setVisibility(View.VISIBLE);

                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }
            Bookemploye row = datasetList.get(position);

            mHolder.textEpid.setText(row.getEpid().toString());
            mHolder.textEpname.setText(row.getEpname());
            mHolder.textEpno.setText(row.getEpno());
            mHolder.textLevelname.setText(row.getLevelname());
            mHolder.textHousename.setText(row.getHousename());
            // selbj 1 checks the box and any other value clears it; the value must not be null,
            // because intValue is called on it.
            if (row.getSelbj().intValue() == 1) {
                mHolder.checkSelbj.setChecked(true);
            } else {
                mHolder.checkSelbj.setChecked(false);
            }
            return convertView;
        }

        /**
         * Caches the row's views so they are looked up once per inflated row.
         */
        class ViewHolder {
            TextView textEpid;
            TextView textEpname;
            TextView textEpno;
            TextView textLevelname;
            TextView textHousename;
            CheckBox checkSelbj;
        }
    }
}
