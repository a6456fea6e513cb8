/*
 * Lets the user browse a tree of bookkeeping subjects loaded page by page from the server,
 * drilling into categories and optionally returning a chosen subject to the caller. The launch
 * extras opfs and psubid pick the mode and the starting parent. myFind resets the paging state and
 * calls myLoaddata, which posts a signed JSON request on a worker thread; the reply arrives on a
 * Handler that passes it to myLoadView, which appends rows not seen before to datasetList and
 * keys. Drilling down pushes the current parent onto psubid_stack and myReturn pops it, so psubid,
 * the title and the stack must change together before each myFind. In mode 1, long-press and the
 * right button open menus that start Sub1HelpActivity or Sub2HelpActivity instead of returning a
 * result.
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
import com.evmedex.evydress.model.Booksubject;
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

/**
 * @Description: 记账项目帮助界面
 */

public class SubHelpActivity extends BaseProg1Activity implements PullListView.LoadListener {
    /**
     * Set in onCreate to the activity being created, giving static access to this screen's public
     * members such as myAdd and myDelete.
     */
    public static SubHelpActivity instance = null;
    private TopRightMenu mTopRightMenu;
    /**
     * The adapter reads datasetList directly, so every change to that list must be followed by
     * notifyDataSetChanged.
     */
    public MyAdapter myAdapter = new MyAdapter();       //适配器
    /**
     * Rows in display order, kept in step with keys, which holds each row's subid as a string for
     * duplicate checks.
     */
    public ArrayList<Booksubject> datasetList = new ArrayList<>();

    /**
     * Sent as the noused filter in every request; the code here never changes it from 0.
     */
    public Integer noused = 0;
    /**
     * Parent subject whose children are listed; replaced when drilling down and restored from
     * psubid_stack when going back.
     */
    public Long psubid = 0L;        // 上级项目编号
    /**
     * Passed to Sub1HelpActivity when adding; only myReturn assigns it, from the popped node.
     */
    public String psubname = "";
    /**
     * Added to the request only when non-empty; it stays empty in the code shown.
     */
    public String subname = "";
    /**
     * 0 means every tapped row is returned to the caller; 1 enables drilling, editing and the
     * add/filter menu.
     */
    private Integer opfs = 0;           // 操作方式,1-编辑
    /**
     * Navigation history, one node per level entered; its size is the current depth.
     */
    public List<SubidNode> psubid_stack = new ArrayList<SubidNode>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_defisub);
        instance = this;
        myInit(true);

        // The launching intent must carry extras, because getExtras returns null when there are
        // none and containsKey would then throw.
        Bundle extras = getIntent().getExtras();
        if (extras.containsKey("opfs")) {
            opfs = extras.getInt("opfs", 0);
        }
        if (extras.containsKey("psubid")) {
            psubid = extras.getLong("psubid", 0L);
        }

        // The icon matches what myRightButtonClick does in each mode: a menu in mode 1, clearing
        // the selection otherwise.
        if (opfs == 1) {
            buttonRight.setBackgroundResource(R.drawable.go_more_32dp);
        } else {
            buttonRight.setBackgroundResource(R.drawable.go_erase_32dp);
        }

        textTitle.setText("记账项目帮助");
        listView = (PullListView) findViewById(R.id.listView);
        listView.setInteface(this);                 //分页
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.account_line2)));
        listView.setDividerHeight(2);
        editFindbox.setHint("请输入项目名称、拼音码查询");
        listView.setAdapter(myAdapter);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
                if (BaseActivity.isFastClick()) return;
                // A row is returned in mode 0, or in mode 1 only when it is a leaf with lastnode 1
                // and fs 1. For example, in mode 1 a row with lastnode 1 and fs 0 is opened as a
                // new parent instead of being returned.
                if ((opfs == 0) || (opfs == 1 && (datasetList.get(i).getLastnode() == 1 && datasetList.get(i).getFs() == 1))) {
                    Intent intent = new Intent();
                    intent.putExtra("subname", datasetList.get(i).getSubname());
                    intent.putExtra("fullname", datasetList.get(i).getFullname());
                    intent.putExtra("subid", datasetList.get(i).getSubid());
                    intent.putExtra("lx", datasetList.get(i).getLx());
                    // Result code 116 carries subname, fullname, subid and lx; the clear action in
                    // myRightButtonClick sends the same code with empty values.
                    setResult(116, intent);
                    finish();
                } else {
                    // The current parent and title are pushed before psubid changes so that
                    // myReturn can restore them; the tapped row's fullname is kept as the node's
                    // subname.
                    SubidNode subid = new SubidNode();
                    subid.subid = psubid;
                    subid.title = textTitle.getText().toString();
                    subid.subname = datasetList.get(i).getFullname();
                    psubid_stack.add(subid);
                    psubid = datasetList.get(i).getSubid();
                    textTitle.setText(datasetList.get(i).getSubname());
                    myFind();
                }
            }
        });

        // Long-press editing is registered only in mode 1.
        if (opfs == 1) {
            this.listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
                    myPopuEditMenu(position);
                    return true;
                }
            });
        }
        // The first page is loaded with the psubid taken from the extras, or 0.
        myFind();
    }

    private void myPopuEditMenu(int position) {
        // The position is stored in viewIndex because the menu listener reads
        // datasetList.get(viewIndex) later, when the item is tapped.
        this.viewIndex = position;
        Booksubject dal = this.datasetList.get(this.viewIndex);

        BottomMenuFragment bottomMenuFragment = new BottomMenuFragment();
        List<MenuItem> menuItemList = new ArrayList<>();
        final MenuItem menuItem1 = new MenuItem();
        menuItem1.setText("修改");
        menuItem1.setStyle(MenuItem.MenuItemStyle.COMMON);
        // The single modify item opens Sub1HelpActivity for the pressed row, passing its subid,
        // its parent id, and its fullname as psubname.
        menuItem1.setMenuItemOnClickListener(new MenuItemOnClickListener(bottomMenuFragment, menuItem1) {
            @Override
            public void onClickMenuItem(View v, MenuItem menuItem) {
                Intent intent = new Intent();
                intent.setClass(SubHelpActivity.this, Sub1HelpActivity.class);
                intent.putExtra("subid", datasetList.get(viewIndex).getSubid());
                intent.putExtra("psubid", datasetList.get(viewIndex).getPsubid());
                intent.putExtra("psubname", datasetList.get(viewIndex).getFullname());
                startActivity(intent);
            }
        });
        menuItemList.add(menuItem1);
        bottomMenuFragment.setMenuItems(menuItemList);
        bottomMenuFragment.show(getSupportFragmentManager(), "BottomMenuFragment");
    }


    @Override
    protected void myRightButtonClick() {
        // In mode 1 a drop-down menu is shown; in any other mode the screen finishes with an empty
        // selection whose subid is 0.
        if (opfs == 1) {
            mTopRightMenu = new TopRightMenu(this);
            List<com.evmedex.toprightmenu.MenuItem> menuItems = new ArrayList<>();
            menuItems.add(new com.evmedex.toprightmenu.MenuItem(R.drawable.menu_add_24dp, "增加类别"));
            menuItems.add(new com.evmedex.toprightmenu.MenuItem(R.drawable.menu_add_24dp, "增加项目"));
            menuItems.add(new com.evmedex.toprightmenu.MenuItem(R.drawable.menu_filter_24dp, "过滤"));
            // The menu takes 40% of the display width, for example (int)(1080 * 0.4) = 432 pixels.
            int width = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.4);
            mTopRightMenu
                    .setWidth(width)                          //默认宽度wrap_content
                    .showIcon(true)                        //显示菜单图标，默认为true
                    .dimBackground(true)                   //背景变暗，默认为true
                    .needAnimationStyle(true)              //显示动画，默认为true
                    .setAnimationStyle(R.style.TRM_ANIM_STYLE)  //默认为R.style.TRM_ANIM_STYLE
                    .addMenuList(menuItems)
                    .setOnMenuItemClickListener(new TopRightMenu.OnMenuItemClickListener() {
                        @Override
                        public void onMenuItemClick(int position) {
                            // Actions are chosen by comparing item text, so the labels added above
                            // and the strings compared here must stay identical.
                            String str = mTopRightMenu.getMenuItemList().get(position).getText();
                            if (str.equals("过滤")) {
                                Intent intent = new Intent();
                                intent.setClass(SubHelpActivity.this, Sub2HelpActivity.class);
                                startActivity(intent);
                            } else if (str.equals("增加项目")) {
                                // Adding an item and adding a category send the same extras except
                                // fs, which is 1 for an item and 0 for a category. Both use subid
                                // 0 and the level currently shown as the parent.
                                Intent intent = new Intent();
                                intent.setClass(SubHelpActivity.this, Sub1HelpActivity.class);
                                intent.putExtra("subid", 0);
                                intent.putExtra("psubid", psubid);
                                intent.putExtra("psubname", psubname);
                                intent.putExtra("addbj", 0);
                                intent.putExtra("fs", 1);
                                startActivity(intent);
                            } else if (str.equals("增加类别")) {
                                Intent intent = new Intent();
                                intent.setClass(SubHelpActivity.this, Sub1HelpActivity.class);
                                intent.putExtra("subid", 0);
                                intent.putExtra("psubid", psubid);
                                intent.putExtra("psubname", psubname);
                                intent.putExtra("addbj", 0);
                                intent.putExtra("fs", 0);
                                startActivity(intent);
                            }
                        }
                    })
                    .showAsDropDown(buttonRight);
        } else {
            Intent intent = new Intent();
            intent.putExtra("fullname", "");
            intent.putExtra("subname", "");
            intent.putExtra("subid", 0);
            setResult(116, intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The back key goes through myReturn, so it climbs one level and closes the screen only at
        // the top.
        myReturn();
    }

    @Override
    protected void myReturn() {
        // Pops the newest node, restores its parent id, name and title, and reloads. With an empty
        // stack the screen finishes without setting a result.
        int i = psubid_stack.size();
        if (i > 0) {
            SubidNode subid = psubid_stack.get(i - 1);
            psubid_stack.remove(i - 1);
            psubid = subid.subid;
            psubname = subid.subname;
            textTitle.setText(subid.title);
            myFind();
        } else {
            finish();
        }
    }

    public void myAdd(Booksubject dal) {
        // The new row goes first in the list, and its key is recorded so a later page that
        // contains it will not add it twice.
        this.datasetList.add(0, dal);           //只 加在第一条
        this.myAdapter.notifyDataSetChanged();
        this.keys.add(dal.getSubid().toString());      //keys中添加key
        showrecord = keys.size();
        totalrecord += 1;
        textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");
    }

    public void myDelete(int index, Long id) {
        this.datasetList.remove(index);
        this.myAdapter.notifyDataSetChanged();
        // index must point at the row whose subid is id, because the list entry and the key are
        // removed separately.
        int n = keys.indexOf(id.toString());       // keys中删除key
        if (n >= 0) keys.remove(n);
        showrecord = keys.size();
        // The page is recomputed from the rows still shown. For example, 25 rows with pagesize 10
        // give page 2, so the next onLoad asks for page 3; 9 rows give page 0, so it asks for page
        // 1 again and the key check drops rows already shown.
        page = showrecord / pagesize;
        totalrecord -= 1;
        textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");
    }

    // 数据加载程序入口点(刷新) 准备条件（翻页索引、全部记录数、本页记录数、数据加载程序）
    @Override
    protected void myFind() {
        this.page = 1;
        // -1 makes onLoad's test showrecord >= totalrecord true (0 >= -1), so automatic paging
        // waits until a reply sets the real total.
        this.totalrecord = -1;
        this.showrecord = 0;
        datasetList.clear();
        keys.clear();
        // Notifying before the request clears the old rows at once instead of leaving them visible
        // while the new level loads.
        myAdapter.notifyDataSetChanged();
        myLoaddata();
    }

    // 数据加载程序实现
    @Override
    protected void myLoaddata() {
        //构建data数据基本字段: findbox,page,pagesize,fieldlist,orderlist
        JSONObject jsonData = new JSONObject();
        try {
            // The search box text, the paging position and the server column and order lists form
            // the query; psubid limits it to one level.
            jsonData.put("findbox", this.editFindbox.getText());
            jsonData.put("page", this.page);
            jsonData.put("pagesize", this.pagesize);
            jsonData.put("fieldlist", "a.subid,a.subname,a.fullname,a.psubid,a.noused,a.lastnode,a.fs,a.lx");
            jsonData.put("orderlist", "ordid,subid");
            jsonData.put("psubid", psubid);
            jsonData.put("noused", noused);
            if (!this.subname.equals("")) jsonData.put("subname", this.subname);
        } catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        // The signature covers the current title text, so the drill and back handlers set the
        // title before calling myFind.
        String ak = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), textTitle.getText().toString());
        // ak is inserted without quotes, so getSign must return text that is itself a valid JSON
        // value.
        String data = "{" + "\"sign\":" + ak + ",\"data\":" + jsonData + "}";
        String url = userInfo.getApiurl() + "booksubject/lista.do";
        //发送到服务端
        Handler taskHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Messages with any other what value are ignored.
                if (msg.what == 291) {
                    String str = msg.obj.toString();
                    try {
                        JSONObject fromObject = new JSONObject(str);    //得到返回对象(data结构)
                        int code = fromObject.getInt("code");
                        // Code 0 shows the server message and steps page back, so the next onLoad
                        // asks for the same page again. A negative code starts re-login, and a
                        // positive code passes the data field to myLoadView.
                        if (code == 0) {
                            ToastUtil.makeText(SubHelpActivity.this, fromObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            if (page > 1) {
                                page--;
                            }
                            CustomProgressDialog.dismissprogress();
                        } else if (code < 0) {
                            setMsg(fromObject.getString("msg"));
                            myRelogin(SubHelpActivity.this);
                        } else {
                            myLoadView(fromObject.getString("data"));
                            CustomProgressDialog.dismissprogress();
                        }
                    } catch (JSONException e) {
                        // A reply that cannot be parsed rolls page back in the same way as code 0.
                        if (page > 1) {
                            page--;
                        }
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(SubHelpActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        CustomProgressDialog.showprogress(this, "", false);
        new Thread(new AccessNetwork("POST", url, data, taskHandler)).start();
    }

    // 数据显示程序
    private void myLoadView(String sfc) {
        System.out.println(">>>>> myLoadView  " + sfc);
        try {
            JSONObject fromObject = new JSONObject(sfc);
            // The total sent by the server is what onLoad compares against to stop paging.
            totalrecord = fromObject.getInt("total");               //总记录数
            JSONArray jsons = new JSONArray(fromObject.getString("list"));
            int n = jsons.length();
            for (int i = 0; i < n; i++) {
                JSONObject jo = jsons.getJSONObject(i);
                Long subid = jo.getLong("subid");              //项目编号
                // Rows whose subid is already in keys are skipped, covering overlap between pages
                // and rows inserted by myAdd.
                int k = keys.indexOf(subid.toString());
                if (k < 0) {                                        //key在keys中不存在，可以添加到datasetList中，否则舍弃
                    Booksubject dal = new Booksubject();
                    dal.setSubid(subid);
                    dal.setSubname(jo.getString("subname"));
                    dal.setFullname(jo.getString("fullname"));
                    dal.setPsubid(jo.getLong("psubid"));
                    dal.setLastnode(jo.getInt("lastnode"));
                    dal.setNoused(jo.getInt("noused"));
                    dal.setFs(jo.getInt("fs"));
                    dal.setLx(jo.getInt("lx"));
                    datasetList.add(dal);
                    showrecord++;
                    keys.add(subid.toString());
                }
            }
            myAdapter.notifyDataSetChanged();                   //刷新页面
            // The count is taken from keys so it also includes rows added earlier by myAdd.
            showrecord = keys.size();
            String text2 = "已显示" + showrecord + "条记录(共" + totalrecord + "条)";
            textFooter.setText(text2);
        } catch (Exception e) {
            myAdapter.notifyDataSetChanged();
            ToastUtil.makeText(this, "数据异常:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    //分页下载接口的实现（自动）
    @Override
    public void onLoad() {
        // With a total of 23, 20 rows shown requests page + 1 after one second, while 23 rows
        // shown stops paging.
        if (showrecord >= totalrecord) {                    //已经显示的记录数 >= 记录总数，停止翻页
            listView.loadComplete();
        } else {
            // 延迟一秒加载数据
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    page += 1;
                    myLoaddata();                           //加载数据
                    // loadComplete runs as soon as the request starts, not when its reply arrives.
                    listView.loadComplete();
                }
            }, 1000);
        }
    }

    /**
     * 适配器：分页浏览适配
     */
    public class MyAdapter extends BaseAdapter {
        /**
         * The holder is shared across calls and is valid only during the current getView.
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
            // Ids are list positions, so the id passed to the click listeners equals the row
            // index.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated only when no recycled view is offered; recycled views
            // reuse the holder stored in their tag.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_subhelp, null);
                mHolder = new ViewHolder();
                mHolder.textSubid = (TextView) convertView.findViewById(R.id.text_subid);
                mHolder.textSubname = (TextView) convertView.findViewById(R.id.text_subname);
                mHolder.buttonLastnode = (ImageButton) convertView.findViewById(R.id.button_lastnode);
                mHolder.textLx = (TextView) convertView.findViewById(R.id.text_lx);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }

            final Booksubject dal = datasetList.get(position);
            mHolder.textSubid.setText(dal.getSubid().toString());
            mHolder.textSubname.setText(dal.getSubname());
            // Rows with noused 1 use textColor1 and all others use colorAccent; both branches set
            // a color because views are recycled.
            if (dal.getNoused() == 1) {
                mHolder.textSubname.setTextColor(getResources().getColor(R.color.textColor1));
            } else {
                mHolder.textSubname.setTextColor(getResources().getColor(R.color.colorAccent));
            }
            // The drill button is hidden for the same leaf test the row tap uses, lastnode 1 and
            // fs 1.
            if (dal.getLastnode() == 1 && dal.getFs() == 1) {
                mHolder.buttonLastnode.setVisibility(View.GONE);
            } else {
                mHolder.buttonLastnode.setVisibility(View.VISIBLE);
                // The listener is set on every bind so it captures this row's dal. Unlike the row
                // tap it leaves the node's subname null, so going back from a level entered this
                // way sets psubname to null.
                mHolder.buttonLastnode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SubidNode subid = new SubidNode();
                        subid.subid = psubid;
                        subid.title = textTitle.getText().toString();
                        psubid_stack.add(subid);
                        psubid = dal.getSubid();
                        textTitle.setText(dal.getSubname());
                        myFind();
                    }
                });
            }
            // The type label shows only when fs is not 0: lx 0 means both income and expense, 1
            // income, 2 expense. Other lx values keep whatever text the recycled view held.
            if (dal.getFs() == 0) {
                mHolder.textLx.setVisibility(View.GONE);
            } else {
                mHolder.textLx.setVisibility(View.VISIBLE);
                switch (dal.getLx()) {
                    case 0:
                        mHolder.textLx.setText("收/支");
                        break;
                    case 1:
                        mHolder.textLx.setText("收");
                        break;
                    case 2:
                        mHolder.textLx.setText("支");
                        break;
                    default:
                        break;
                }
            }
            return convertView;
        }

        class ViewHolder {
            TextView textSubid;
            TextView textSubname;
            TextView textPsubid;
            ImageButton buttonLastnode;
            TextView textLx;
        }
    }

    /**
     * One level of navigation history: the parent id, the title and the name to restore when the
     * user goes back.
     */
    class SubidNode {
        Long subid;
        String title;
        String subname;
    }

    /**
     * 更新显示单行
     */
    public void updateSingleRow(ListView listView, int pos) {
        // A row is rebound only while it is on screen, and child views are indexed from the first
        // visible row; for example, with the first visible row at 5, position 7 is child 2.
        int frist = listView.getFirstVisiblePosition();
        int last = listView.getLastVisiblePosition();
        if (pos >= frist && pos <= last) {
            View convertView = listView.getChildAt(pos - frist);
            myAdapter.getView(pos, convertView, listView);
        }
    }
}
