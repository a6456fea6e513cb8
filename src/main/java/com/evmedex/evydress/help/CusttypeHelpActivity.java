/*
 * Shows a paged list of customer types from the server and lets the user step into child types,
 * keeping the levels they passed through on a stack so Back can return up one level. The opfs
 * extra sets the mode. With 0, a tapped row is returned to the caller with result code 117. With
 * 1, only rows whose lastnode is 1 are returned, and add, edit and filter menus are enabled.
 * myFind resets paging, myLoaddata posts the request on a background thread, and a main-thread
 * Handler passes the reply to myLoadView, which appends rows not yet in keys. Other screens change
 * the filters and call methods through the static instance.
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
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evmedex.bottompopfragmentmenu.BottomMenuFragment;
import com.evmedex.bottompopfragmentmenu.MenuItem;
import com.evmedex.bottompopfragmentmenu.MenuItemOnClickListener;
import com.evmedex.evydress.BaseActivity;
import com.evmedex.evydress.BaseProg1Activity;
import com.evmedex.evydress.R;
import com.evmedex.evydress.model.Custtype;
import com.evmedex.pullview.PullListView;
import com.evmedex.tools.AccessNetwork;
import com.evmedex.tools.CustomProgressDialog;
import com.evmedex.tools.HttpUtil;
import com.evmedex.tools.ToastUtil;
import com.evmedex.toprightmenu.TopRightMenu;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CusttypeHelpActivity extends BaseProg1Activity implements PullListView.LoadListener
{
    /**
     * Set in onCreate; Custtype2HelpActivity reads and writes the filter fields through it and
     * then calls myFind.
     */
    public static CusttypeHelpActivity instance = null;
    private TopRightMenu mTopRightMenu;

    public MyAdapter myAdapter = new MyAdapter();
    public ArrayList<Custtype> datasetList = new ArrayList<>();
    public Integer noused = 0;      //在用
    public Long pctypeid = 0l;      //上级id
    public String pctypename = "";  //上级名称
    public String ctypename = "";   //类型名称
    private Integer opfs = 0;       //0:返回;1:更多(过滤、增加)
    /**
     * One entry per level entered: each drill-down pushes the current parent id and title, and
     * myReturn pops the last one to go back up.
     */
    public List<TypeidNode> pctypeid_stack = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custtypehelp);

        instance = this;
        myInit(true);
        Bundle bundle = getIntent().getExtras();
        // opfs stays 0 and pctypeid stays at the root id 0 unless the caller passes these extras.
        if (bundle.containsKey("opfs")) {
            opfs = bundle.getInt("opfs",0);
        }
        if (bundle.containsKey("pctypeid")) {
            pctypeid = bundle.getLong("pctypeid",0l);
        }
        if (opfs == 1) {
            buttonRight.setBackgroundResource(R.drawable.go_more_32dp);
        }
        else {
            buttonRight.setBackgroundResource(R.drawable.go_erase_32dp);
        }
        textTitle.setText("客户类型帮助");
        //------------------Pull下拉，长按ListView--------------------
        listView = (PullListView) findViewById(R.id.listView);
        listView.setInteface(this);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.account_line2)));
        listView.setDividerHeight(2);
        //------------------------------------------------------------
        editFindbox.setHint("请输入类型名称、拼音码查询");
        listView.setAdapter(myAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                if (BaseActivity.isFastClick()) {
                    return;
                }

                System.out.println(">>>>>>>   setOnItemClickListener  opfs="+String.valueOf(opfs));

                // In mode 0 every row is returned. In mode 1 a row with lastnode 1 is returned,
                // and any other row opens its children instead.
                if (opfs == 0 || (opfs == 1 && datasetList.get(position).getLastnode() == 1)) {
                    Intent intent = new Intent();
                    intent.putExtra("ctypename", datasetList.get(position).getCtypename());
                    intent.putExtra("fullname", datasetList.get(position).getFullname());
                    intent.putExtra("ctypeid", datasetList.get(position).getCtypeid());
                    // Three extras go back under code 117: name, full name and id. The erase
                    // button sends the same code with empty values.
                    CusttypeHelpActivity.this.setResult(117, intent);
                    finish();
                }
                else {
                    // Saves the current level before moving down. The node's ctypename holds the
                    // tapped row's full name, and myReturn copies it into pctypename when this
                    // level is popped.
                    TypeidNode tidnode = new TypeidNode();
                    tidnode.ctypeid = pctypeid;
                    tidnode.title = textTitle.getText().toString();
                    tidnode.ctypename = datasetList.get(position).getFullname();
                    pctypeid_stack.add(tidnode);
                    pctypeid = datasetList.get(position).getCtypeid();
                    textTitle.setText(datasetList.get(position).getCtypename());
                    myFind();
                }
            }
        });

        // Long-press editing exists only in mode 1.
        if (opfs == 1) {
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                    myPopuEditMenu(i);
                    return true;
                }
            });
        }

        myFind();
    }
    //弹出功能菜单
    private void myPopuEditMenu(int viewIndex2)
    {
        // Kept in the viewIndex field so the menu listeners read the row that was pressed when
        // they fire later.
        viewIndex = viewIndex2;

        Custtype item = datasetList.get(viewIndex);
        BottomMenuFragment bottomMenuFragment = new BottomMenuFragment();
        List<MenuItem> mList = new ArrayList<MenuItem>();
        MenuItem mMenuItem = new MenuItem();
        mMenuItem.setText("修改");
        mMenuItem.setStyle(MenuItem.MenuItemStyle.COMMON);
        mMenuItem.setMenuItemOnClickListener(new MenuItemOnClickListener(bottomMenuFragment, mMenuItem) {
            @Override
            public void onClickMenuItem(View v, MenuItem menuItem) {
                Intent intent = new Intent();
                intent.setClass(CusttypeHelpActivity.this, Custtype1HelpActivity.class);
                intent.putExtra("ctypeid", datasetList.get(viewIndex).getCtypeid());
                intent.putExtra("pctypeid", datasetList.get(viewIndex).getPctypeid());
                intent.putExtra("pctypename", datasetList.get(viewIndex).getFullname());
                startActivity(intent);
            }
        });
        mList.add(mMenuItem);

        // The second menu item appears only for rows with lastnode 1. It opens the editor with
        // ctypeid 0 and addbj 1, using the pressed row as the parent.
        if (item.getLastnode() == 1) {
            mMenuItem = new MenuItem();
            mMenuItem.setText("增加下级");
            mMenuItem.setStyle(MenuItem.MenuItemStyle.COMMON);
            mMenuItem.setMenuItemOnClickListener(new MenuItemOnClickListener(bottomMenuFragment, mMenuItem) {
                @Override
                public void onClickMenuItem(View v, MenuItem menuItem) {
                    Intent intent = new Intent();
                    intent.setClass(CusttypeHelpActivity.this, Custtype1HelpActivity.class);
                    intent.putExtra("ctypeid", 0);
                    intent.putExtra("pctypeid", datasetList.get(viewIndex).getCtypeid());
                    intent.putExtra("pctypename", datasetList.get(viewIndex).getFullname());
                    intent.putExtra("addbj", 1);
                    startActivity(intent);
                }
            });
            mList.add(mMenuItem);
        }

        bottomMenuFragment.setMenuItems(mList);
        bottomMenuFragment.show(getSupportFragmentManager(), "BottomMenuFragment");
    }
    @Override
    protected void myRightButtonClick() {
        if (opfs == 1) {
            mTopRightMenu = new TopRightMenu(this);
            List<com.evmedex.toprightmenu.MenuItem> menuItems = new ArrayList<>();
            menuItems.add(new com.evmedex.toprightmenu.MenuItem(R.drawable.menu_add_24dp, "增加"));
            menuItems.add(new com.evmedex.toprightmenu.MenuItem(R.drawable.menu_filter_24dp, "过滤"));
            // The menu width is 40% of the display width; for example, 1080 px gives (int)(1080 *
            // 0.4) = 432 px.
            int width = (int)(getWindowManager().getDefaultDisplay().getWidth() * 0.4);
            mTopRightMenu
                    .setWidth(width)
                    .showIcon(true)
                    .dimBackground(true)
                    .needAnimationStyle(true)
                    .setAnimationStyle(R.style.TRM_ANIM_STYLE)
                    .addMenuList(menuItems)
                    .setOnMenuItemClickListener(new TopRightMenu.OnMenuItemClickListener() {
                        @Override
                        public void onMenuItemClick(int position) {
                            // Position 0 adds a type at the current level, passing pctypeid,
                            // pctypename and addbj 0. Position 1 opens the filter screen.
                            switch (position) {
                                case 0: {
                                    Intent intent = new Intent();
                                    intent.setClass(CusttypeHelpActivity.this, Custtype1HelpActivity.class);
                                    intent.putExtra("ctypeid", 0);
                                    intent.putExtra("pctypeid", pctypeid);
                                    intent.putExtra("pctypename", pctypename);
                                    intent.putExtra("addbj", 0);
                                    startActivity(intent);
                                    break;
                                }
                                case 1: {
                                    Intent intent = new Intent();
                                    intent.setClass(CusttypeHelpActivity.this, Custtype2HelpActivity.class);
                                    startActivity(intent);
                                    break;
                                }
                            }
                        }
                    }).showAsDropDown(buttonRight);
        }
        else {
            // Outside mode 1 the right button clears the selection: it returns code 117 with empty
            // names and id 0.
            Intent intent = new Intent();
            intent.putExtra("fullname", "");
            intent.putExtra("ctypename", "");
            intent.putExtra("ctypeid", 0);
            setResult(117, intent);
            finish();
        }
    }
    //-------------------------------------------------------------
    @Override
    public void onBackPressed() {
        // Back goes through myReturn, so it first climbs one level and only closes at the root.
        myReturn();
    }
    @Override
    protected void myReturn()
    {
        // Pops the top level and restores its parent id, name and title, then reloads. With an
        // empty stack the activity finishes.
        int select_i = pctypeid_stack.size();
        if (select_i > 0) {
            TypeidNode tidnode = pctypeid_stack.get(select_i - 1);
            pctypeid_stack.remove(select_i - 1);
            pctypeid = tidnode.ctypeid;
            pctypename = tidnode.ctypename;
            textTitle.setText(tidnode.title);
            myFind();
        }
        else {
            finish();
        }
    }
    public void myAdd(Custtype item)  //增加记录
    {
        // New records go at the top of the list. Their key is recorded so that a later page
        // holding the same id is skipped by myLoadView.
        datasetList.add(0, item);  //插入到第一条记录
        myAdapter.notifyDataSetChanged();
        keys.add(item.getCtypeid().toString());
        showrecord = keys.size();
        totalrecord = totalrecord + 1;
        textFooter.setText("已显示"+showrecord+"条记录(共"+totalrecord+"条)");
    }
    /**
     * i is the row position and ctypeid_d is its key. The key is removed only if it is present,
     * but totalrecord is always reduced by one.
     */
    public void myDelete(int i, Long ctypeid_d)  //删除记录
    {
        datasetList.remove(i);
        myAdapter.notifyDataSetChanged();
        int k = keys.indexOf(ctypeid_d.toString());
        if (k >= 0) {
            keys.remove(k);
        }
        showrecord = keys.size();
        totalrecord = totalrecord - 1;
        textFooter.setText("已显示"+showrecord+"条记录(共"+totalrecord+"条)");
    }
    @Override
    protected void myFind()
    {
        page = 1;
        // A total of -1 keeps onLoad from paging before the first reply arrives: showrecord 0 >=
        // -1, so onLoad only calls loadComplete. keys is cleared so the new level or filter does
        // not skip rows.
        totalrecord = -1;
        showrecord = 0;
        datasetList.clear();
        myAdapter.notifyDataSetChanged();
        keys.clear();
        myLoaddata();
    }
    //服务器取数
    @Override
    protected void myLoaddata()
    {
        JSONObject data = new JSONObject();
        try
        {
            // The request always carries the search box text, the page, parent id and usage
            // filter; ctypename is sent only when it is non-empty.
            data.put("findbox", editFindbox.getText());
            data.put("page", page);
            data.put("pagesize", pagesize);
            data.put("fieldlist", "a.ctypeid,a.ctypename,a.pctypeid,a.noused,a.lastnode,a.fullname");
            data.put("orderlist", "ctypename,ctypeid");
            data.put("pctypeid", pctypeid);
            data.put("noused", noused);
            if (!ctypename.equals("")) {
                data.put("ctypename", ctypename);
            }
        }
        catch (JSONException e)
        {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        // The body is assembled as JSON text in the form {"sign":...,"data":...}. The getSign
        // result is appended as it is, after "sign":.
        StringBuffer param = new StringBuffer();
        param.append("{");
        param.append("\"sign\":").append(HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), "客户类型帮助"));
        param.append(",");
        param.append("\"data\":").append(data);
        param.append("}");
        String url = userInfo.getApiurl() + "custtype/list.do";
        // The Handler is created on the main thread, so handleMessage can update views. Only
        // messages with what equal to 291 are acted on.
        @SuppressLint("HandlerLeak")
        Handler handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                //网络请求完成
                if (msg.what == 291)
                {
                    String str = msg.obj.toString();
                    try
                    {
                        final JSONObject json = new JSONObject(str);
                        int status = json.getInt("code");
                        // A code of 0 shows the server message and steps page back, so the next
                        // onLoad asks for the same page again. A negative code starts a re-login.
                        // Any positive code loads the data.
                        if (status == 0)
                        {
                            ToastUtil.makeText(CusttypeHelpActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
                            if (page > 1)
                            {
                                page--;
                            }
                            CustomProgressDialog.dismissprogress();
                        }
                        else if (status < 0)
                        {
                            setMsg(json.getString("msg"));
                            myRelogin(CusttypeHelpActivity.this);
                        }
                        else
                        {
                            myLoadView(json.getString("data"));
                            CustomProgressDialog.dismissprogress();
                        }
                    }
                    catch (JSONException e)
                    {
                        // A reply that is not valid JSON also steps page back and hides the
                        // progress dialog.
                        if (page > 1)
                        {
                            page--;
                        }
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(CusttypeHelpActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        // The progress dialog is shown before the thread starts; the handler branches for code 0,
        // positive codes and parse errors hide it again.
        CustomProgressDialog.showprogress(this, "", false);
        Thread loginthread = new Thread(new AccessNetwork("POST", url, param.toString(), handler));
        loginthread.start();
    }

    private void myLoadView(String s)
    {
        try
        {
            // The data holds total and list. Rows whose ctypeid is already in keys are skipped, so
            // overlapping pages or rows inserted by myAdd do not appear twice.
            JSONObject json = new JSONObject(s);
            totalrecord = json.getInt("total");
            JSONArray dataJsonArr = new JSONArray(json.getString("list"));
            int size = dataJsonArr.length();
            for (int i = 0; i < size; i++)
            {
                JSONObject data = dataJsonArr.getJSONObject(i);
                Long ctypeid = data.getLong("ctypeid");
                if (keys.indexOf(ctypeid.toString()) >= 0) {
                    continue;
                }
                Custtype item = new Custtype();
                item.setCtypeid(ctypeid);
                item.setCtypename(data.getString("ctypename"));
                item.setFullname(data.getString("fullname"));
                item.setPctypeid(data.getLong("pctypeid"));
                item.setLastnode(data.getInt("lastnode"));
                item.setNoused(data.getInt("noused"));
                datasetList.add(item);
                showrecord = showrecord + 1;
                keys.add(ctypeid.toString());
            }
            myAdapter.notifyDataSetChanged();
            // showrecord is set again from keys.size(), so it also counts rows added through
            // myAdd.
            showrecord = keys.size();
            textFooter.setText("已显示"+showrecord+"条记录(共"+totalrecord+"条)");
        }
        catch (Exception e)
        {
            // If parsing fails partway, the rows already appended stay and are shown, and the
            // footer keeps its old text.
            myAdapter.notifyDataSetChanged();
            ToastUtil.makeText(this, "数据异常:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
    //-------------------Pull下拉，长按ListView--------------------------------
    @Override
    public void onLoad() {
        // Paging stops once the shown count reaches the total. For example, with a total of 45 and
        // 40 rows shown, 40 < 45, so page is raised by one and the next page is requested.
        if (showrecord >= totalrecord) {
            listView.loadComplete();
        } else {
            //    加载更多数据，这里预留了1s给对方加载数据的时间
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    page = page + 1;
                    myLoaddata();
                    listView.loadComplete();
                }
            }, 1000);
        }
    }

    public void updateSingleRow(ListView listView, int chagedItemIndex)
    {
        // Only a visible row is rebound. Its child index is offset by the first visible position:
        // with first visible 10, item 12 is child 2.
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int lastVisiblePosition = listView.getLastVisiblePosition();
        if (chagedItemIndex >= firstVisiblePosition && chagedItemIndex <= lastVisiblePosition)
        {
            View view = listView.getChildAt(chagedItemIndex - firstVisiblePosition);
            myAdapter.getView(chagedItemIndex, view, listView);
        }
    }

    //------------------ListView Adapter--------------------------------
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
            // The item id is simply the position, not ctypeid.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Inflated rows are reused through the ViewHolder in their tag, so every branch below
            // must set both colour and visibility again.
            if (convertView == null)
            {
                convertView = getLayoutInflater().inflate(R.layout.item_custtypehelp, null);
                mHolder = new ViewHolder();
                mHolder.textTypeid = (TextView) convertView.findViewById(R.id.text_ctypeid);
                mHolder.textTypename = (TextView) convertView.findViewById(R.id.text_ctypename);
                mHolder.buttonLastnode = (ImageButton) convertView.findViewById(R.id.button_lastnode);

                convertView.setTag(mHolder);
            }
            else
            {
                mHolder = (ViewHolder) convertView.getTag();
            }
            final Custtype dal = datasetList.get(position);
            mHolder.textTypeid.setText(dal.getCtypeid().toString());
            mHolder.textTypename.setText(dal.getCtypename());
            // Rows with noused 1 get textColor1; every other value gets colorAccent.
            if (dal.getNoused() == 1) {
                mHolder.textTypename.setTextColor(CusttypeHelpActivity.this.getResources().getColor(R.color.textColor1));
            }
            else {
                mHolder.textTypename.setTextColor(CusttypeHelpActivity.this.getResources().getColor(R.color.colorAccent));
            }

            // Rows with lastnode 1 have no drill-down button. For other rows the button pushes the
            // level like a row tap, but it leaves the node's ctypename unset.
            if (dal.getLastnode() == 1) {
                mHolder.buttonLastnode.setVisibility(View.INVISIBLE);
            }
            else {
                mHolder.buttonLastnode.setVisibility(View.VISIBLE);
                mHolder.buttonLastnode.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        TypeidNode tidnode = new TypeidNode();
                        tidnode.ctypeid = pctypeid;
                        tidnode.title = textTitle.getText().toString();
                        pctypeid_stack.add(tidnode);
                        pctypeid = dal.getCtypeid();
                        textTitle.setText(dal.getCtypename());
                        myFind();
                    }
                });
            }

            return convertView;
        }
        /**
         * One holder field is shared by all getView calls and reassigned on each call.
         */
        private ViewHolder mHolder;

        class ViewHolder
        {
            TextView textTypeid;
            TextView textTypename;
            TextView textPctypeid;
            private ImageButton buttonLastnode;

        }
    }
    /**
     * One saved level: the parent id, the name myReturn restores into pctypename, and the title to
     * show again.
     */
    class TypeidNode
    {
        Long ctypeid;
        String ctypename;
        String title;
    }
}
