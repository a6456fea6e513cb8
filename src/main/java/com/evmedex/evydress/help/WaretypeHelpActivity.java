/*
 * Shows a paged list of ware types fetched from the server, lets the user move down and back up
 * the type tree, and in selection mode hands the chosen type back to the caller with result code
 * 116. onCreate reads the mode and the start parent from the extras, wires the list and calls
 * myFind, which resets paging and calls myLoaddata. myLoaddata posts the query on a background
 * thread, and a main-thread Handler passes the reply to myLoadView, which appends rows not already
 * listed in keys. Moving into a type pushes a TypeidNode onto ptypeid_stack before reloading, and
 * myReturn pops it to restore the level above. onLoad fetches further pages while fewer rows are
 * shown than the server's total, and myAdd and myDelete adjust the list and counters in place
 * without reloading.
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
import com.evmedex.evydress.model.Waretype;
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

public class WaretypeHelpActivity extends BaseProg1Activity implements PullListView.LoadListener {

    /**
     * Set to the live activity in onCreate, so other code can reach it statically.
     */
    public static WaretypeHelpActivity instance = null;
    public MyAdapter myAdapter = new MyAdapter();

    public ArrayList<Waretype> datasetList = new ArrayList<Waretype>();

    private TopRightMenu mTopRightMenu;

    /**
     * Sent as the noused filter in every list request; nothing in this class changes it.
     */
    public Integer noused = 0;
    /**
     * Parent whose children are listed; every request sends it, and moving down or back replaces
     * it before the reload.
     */
    public Long ptypeid = 0L;
    /**
     * Passed as the parent name when adding at the current level; only myReturn assigns it, from
     * the popped node.
     */
    public String ptypename = "";
    /**
     * Added to the request only when non-empty.
     */
    public String typename = "";
    /**
     * Mode from the extras: 0 makes every tap return the tapped type, 1 returns only leaves and
     * enables the edit menus, and any other value makes every tap move down a level.
     */
    private Integer opfs = 0;

    /**
     * One node per level moved down, holding what myReturn needs to restore the level above.
     */
    public List<TypeidNode> ptypeid_stack = new ArrayList<TypeidNode>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_waretypehelp);
        instance = this;
        myInit(true);
        Bundle bundle = this.getIntent().getExtras();
        // Missing keys keep the defaults, so with no extras the list starts at parent 0 in mode 0.
        if (bundle.containsKey("opfs")) opfs = bundle.getInt("opfs", 0);
        if (bundle.containsKey("ptypeid")) ptypeid = bundle.getLong("ptypeid", 0L);
        // The icon matches what myRightButtonClick does: in mode 1 it opens a menu, otherwise it
        // returns an empty selection.
        if (opfs == 1) {
            buttonRight.setBackgroundResource(R.drawable.go_more_32dp);
        } else {
            buttonRight.setBackgroundResource(R.drawable.go_erase_32dp);
        }
        textTitle.setText("商品类型帮助");

        listView = findViewById(R.id.listView);
        listView.setInteface(this);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.account_line2)));
        listView.setDividerHeight(2);
        editFindbox.setHint("请输入类型名称、拼音码查询");
        listView.setAdapter(myAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (BaseActivity.isFastClick()) return;
                System.out.println(">>>>>>>   setOnItemClickListener  opfs=" + opfs.toString());
                //只选中层明细节点(opfs=1)
                if (opfs != 0 && (opfs != 1 || datasetList.get(position).getLastnode() != 1)) {
                    // The current level is pushed before ptypeid and the title change, so myReturn
                    // can bring it back.
                    TypeidNode mTypeidNode = new TypeidNode();
                    mTypeidNode.typeid = ptypeid;
                    mTypeidNode.title = textTitle.getText().toString();
                    mTypeidNode.typename=datasetList.get(position).getFullname();
                    ptypeid_stack.add(mTypeidNode);

                    ptypeid = datasetList.get(position).getTypeid();
                    textTitle.setText(datasetList.get(position).getTypename());
                    myFind();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("typename", datasetList.get(position).getTypename());
                    intent.putExtra("fullname", datasetList.get(position).getFullname());
                    intent.putExtra("typeid", datasetList.get(position).getTypeid());
                    // The caller receives typename, fullname and typeid under result code 116.
                    setResult(116, intent);
                    finish();
                }
            }
        });
        // The long-press edit menu exists only in mode 1.
        if (opfs == 1) {
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    myPopuEditMenu(position);
                    return true;
                }
            });
        }
        // First load of the children of the starting ptypeid.
        myFind();
    }

    //长按菜单
    private void myPopuEditMenu(int position) {
        // Stored in a field because the menu listeners run later and read the row through it.
        viewIndex = position;
        Waretype ware= datasetList.get(viewIndex);
        final BottomMenuFragment bottomMenuFragment = new BottomMenuFragment();

        List<MenuItem> menuItemList = new ArrayList<>();
        MenuItem menuItem = new MenuItem();
        menuItem.setText("修改");
        menuItem.setStyle(MenuItem.MenuItemStyle.COMMON);
        menuItem.setMenuItemOnClickListener(new MenuItemOnClickListener(bottomMenuFragment, menuItem) {
            @Override
            public void onClickMenuItem(View v, MenuItem menuItem) {
                Intent intent = new Intent();
                intent.setClass(WaretypeHelpActivity.this, Waretype1HelpActivity.class);
                intent.putExtra("typeid", datasetList.get(viewIndex).getTypeid());
                intent.putExtra("ptypeid", datasetList.get(viewIndex).getPtypeid());
                intent.putExtra("ptypename", datasetList.get(viewIndex).getFullname());
                startActivity(intent);
            }
        });
        menuItemList.add(menuItem);
        // Adding a child is offered only for rows whose lastnode is 1; the new type gets this row
        // as parent and addbj 1.
        if (ware.getLastnode()==1){
            menuItem = new MenuItem();
            menuItem.setText("增加下级");
            menuItem.setStyle(MenuItem.MenuItemStyle.COMMON);
            menuItem.setMenuItemOnClickListener(new MenuItemOnClickListener(bottomMenuFragment, menuItem) {
                @Override
                public void onClickMenuItem(View v, MenuItem menuItem) {
                    Intent intent = new Intent();
                    intent.setClass(WaretypeHelpActivity.this, Waretype1HelpActivity.class);
                    intent.putExtra("typeid",0);
                    intent.putExtra("ptypeid", datasetList.get(viewIndex).getTypeid());
                    intent.putExtra("ptypename", datasetList.get(viewIndex).getFullname());
                    intent.putExtra("addbj",1);
                    startActivity(intent);
                }
            });
            menuItemList.add(menuItem);
        }

        bottomMenuFragment.setMenuItems(menuItemList);
        bottomMenuFragment.show(getSupportFragmentManager(), "BottomMenuFragment");
    }

    //右上角弹出式菜单
    @Override
    protected void myRightButtonClick(){
        // Mode 1 opens the add/filter drop-down; any other mode returns an empty selection, with
        // blank names and typeid 0 under code 116.
        if (opfs== 1) {
            mTopRightMenu = new TopRightMenu (this);
            List<com.evmedex.toprightmenu.MenuItem> menuItems = new ArrayList<>();
            menuItems.add(new com.evmedex.toprightmenu.MenuItem(R.drawable.menu_add_24dp,  "增加"));
            menuItems.add(new com.evmedex.toprightmenu.MenuItem(R.drawable.menu_filter_24dp, "过滤"));

            // Menu width is 40% of the display width, e.g. 1080 px gives 432 px.
            mTopRightMenu
                    .setWidth((int) ((double) getWindowManager().getDefaultDisplay().getWidth() * 0.4))
                    .showIcon(true)
                    .dimBackground(true)
                    .needAnimationStyle(true)
                    .setAnimationStyle(R.style.TRM_ANIM_STYLE)
                    .addMenuList(menuItems)
                    .setOnMenuItemClickListener(new TopRightMenu .OnMenuItemClickListener() {
                        @Override
                        public void onMenuItemClick(int position) {
                            switch (position){
                                case 0:
                                    // Adds at the current level: the parent is ptypeid, and addbj
                                    // is 0.
                                    Intent intent = new Intent();
                                    intent.setClass(WaretypeHelpActivity.this, Waretype1HelpActivity.class);
                                    intent.putExtra("typeid",0);
                                    intent.putExtra("ptypeid",ptypeid);
                                    intent.putExtra("ptypename",ptypename);
                                    intent.putExtra("addbj",0);
                                    startActivity(intent);
                                    break;
                                case 1:
                                    Intent intent2 = new Intent();
                                    intent2.setClass(WaretypeHelpActivity.this, Waretype2HelpActivity.class);
                                    startActivity(intent2);
                                    break;
                            }
                        }
                    }).showAsDropDown(buttonRight);

        }else{
            Intent intent = new Intent();
            intent.putExtra("fullname", "");
            intent.putExtra("typename", "");
            intent.putExtra("typeid", 0);
            setResult(116, intent);
            finish();
        }
    }

    //手机的回退键
    @Override
    public void onBackPressed() {
        myReturn();
    }

    //程序的回退键
    @Override
    protected void myReturn() {
        // Pops the top level and reloads it; with an empty stack the activity closes, so the back
        // key climbs one level per press before leaving.
        int stackSize = ptypeid_stack.size();
        if (stackSize > 0) {
            TypeidNode mTypeidNode = ptypeid_stack.get(stackSize-1);
            ptypeid_stack.remove(stackSize-1);
            ptypeid = mTypeidNode.typeid;
            // Nodes pushed by a row's drill button carry no typename, so popping one of them sets
            // ptypename to null.
            ptypename = mTypeidNode.typename;
            textTitle.setText(mTypeidNode.title);
            myFind();
        } else {
            finish();
        }
    }

    public void myAdd(Waretype ware){
        // Inserted at the top and registered in keys, so a later page containing the same id skips
        // it; e.g. 20 of 35 shown becomes 21 of 36.
        datasetList.add(0,ware);
        myAdapter.notifyDataSetChanged();
        keys.add(ware.getTypeid().toString());
        showrecord=keys.size();
        totalrecord= totalrecord+1;
        textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");
    }

    /**
     * index is the list position and delete_id the typeid; the key is removed only if it is
     * present.
     */
    public void myDelete(int index, Long delete_id){
        datasetList.remove(index);
        myAdapter.notifyDataSetChanged();
        int hindex= keys.indexOf(delete_id.toString());
        if (hindex>=0) keys.remove(hindex);
        showrecord=keys.size();
        // Integer division, so the page falls back to the last full page; e.g. with pagesize 20,
        // 19 rows give page 0 and 40 rows give page 2.
        page=showrecord/pagesize;
        totalrecord= totalrecord-1;
        textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");
    }

    //1.重新查找
    @Override
    protected void myFind(){
        // totalrecord of -1 makes showrecord >= totalrecord true in onLoad, so no further page is
        // requested until a reply sets the real total.
        page=1;
        totalrecord=-1;
        showrecord=0;
        datasetList.clear();
        keys.clear();
        myAdapter.notifyDataSetChanged();
        myLoaddata();
    }

    //2.数据加载
    @Override
    protected void myLoaddata(){
        // Request body: search text, paging, field and order lists, parent id and the noused
        // filter.
        JSONObject data = new JSONObject();
        try {
            data.put("findbox", editFindbox.getText());
            data.put("page", page);
            data.put("pagesize", pagesize);
            data.put("fieldlist", "a.typeid,a.typename,a.ptypeid,a.noused,a.lastnode,a.fullname");
            data.put("orderlist", "typename,typeid");
            data.put("ptypeid", ptypeid);
            data.put("noused", noused);
            if (!typename.equals("")) data.put("typename", typename);
        } catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        // The request is signed with the account, user and access key, plus the current title
        // text.
        String sign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), textTitle.getText().toString());
        String content = "{\"sign\":" + sign + ",\"data\":" + data + "}";
        String url = userInfo.getApiurl() + "waretype/list.do";
        // Created on the UI thread, so replies are handled there and may touch the views.
        final Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // 291 is the reply message; all other messages are ignored.
                    case 291:
                        String res = msg.obj.toString();
                        try {
                            JSONObject retobj = new JSONObject(res);
                            int rettype = retobj.getInt("code");
                            // Code 0 is a server-side failure: its message is shown, and the page
                            // is rolled back so the next onLoad asks for the same page again.
                            if (rettype == 0) {
                                ToastUtil.makeText(WaretypeHelpActivity.this, retobj.getString("msg"), Toast.LENGTH_SHORT).show();
                                if (page > 1) {
                                    page--;
                                }
                                CustomProgressDialog.dismissprogress();
                            } else if (rettype <0) {
                                setMsg(retobj.getString("msg"));
                                myRelogin(WaretypeHelpActivity.this);
                            } else {
                                myLoadView(retobj.getString("data"));
                                CustomProgressDialog.dismissprogress();
                            }
                        } catch (JSONException e) {
                            // An unparseable reply is treated like a failed request: the page is
                            // rolled back and the dialog closed.
                            if (page > 1) {
                                page--;
                            }
                            CustomProgressDialog.dismissprogress();
                            ToastUtil.makeText(WaretypeHelpActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                        break;
                    default:
                }
            }
        };
        CustomProgressDialog.showprogress(this, "", false);
        // The network call runs off the UI thread, and AccessNetwork delivers the result through
        // mHandler.
        Thread reThread = new Thread(new AccessNetwork("POST", url, content, mHandler));
        reThread.start();
    }

    //3.加载ListView
    private void myLoadView(String retdata) {
        try {
            JSONObject object = new JSONObject(retdata);
            // The server's total drives onLoad's decision to page further.
            totalrecord=object.getInt("total");
            JSONArray jsonArray  = new JSONArray(object.getString("list"));
            int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                JSONObject o = jsonArray.getJSONObject(i);
                Long typeid = o.getLong("typeid");
                // Ids already in keys are skipped, so rows added by myAdd or repeated after a
                // deletion shifts pages are not listed twice.
                int p = keys.indexOf(typeid.toString());
                if (p < 0) {
                    Waretype temp = new Waretype();
                    temp.setTypeid(typeid);
                    temp.setTypename(o.getString("typename"));
                    temp.setFullname(o.getString("fullname"));
                    temp.setPtypeid(o.getLong("ptypeid"));
                    temp.setLastnode(o.getInt("lastnode"));
                    temp.setNoused(o.getInt("noused"));

                    datasetList.add(temp);
                    showrecord++;
                    keys.add(typeid.toString());
                }
            }
            myAdapter.notifyDataSetChanged();
            // Re-synced with keys, which stays one entry per listed row.
            showrecord = keys.size();
            textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");
        } catch (Exception e) {
            myAdapter.notifyDataSetChanged();
            ToastUtil.makeText(this, "数据异常:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    //4.翻页刷新
    @Override
    public void onLoad() {
        // E.g. 20 of 35 shown asks for page 2 after a one-second delay; 35 of 35 only ends the
        // loading indicator.
        if (showrecord>= totalrecord){
            listView.loadComplete();
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    page=page+1;
                    myLoaddata();
                    // Runs right after the request starts, not when the reply arrives.
                    listView.loadComplete();
                }
            }, 1000);
        }
    }

    //5.刷新单个ListView items
    public void updateSingleRow(ListView listView, int resultNum) {
        // Only a visible row is rebound; e.g. first visible 5 and row 8 use child 3.
        int start = listView.getFirstVisiblePosition();
        int end = listView.getLastVisiblePosition();
        if (resultNum >= start && resultNum <= end) {
            View mView = listView.getChildAt(resultNum - start);
            myAdapter.getView(resultNum, mView, listView);
        }
    }

    //6.适配器
    public class MyAdapter extends BaseAdapter {
        /**
         * One holder field shared by all rows and reassigned on every getView call.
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
            // The id is the position, not the typeid.
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows reuse their holder from the tag; a new row is inflated and tagged
            // once.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_waretypehelp, null);
                mHolder = new ViewHolder();
                mHolder.textTypeid = convertView.findViewById(R.id.text_typeid);
                mHolder.textTypename = convertView.findViewById(R.id.text_typename);
                mHolder.buttonLastnode = convertView.findViewById(R.id.button_lastnode);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }
            final Waretype waretype = datasetList.get(position);
            mHolder.textTypeid.setText(waretype.getTypeid().toString());
            mHolder.textTypename.setText(waretype.getTypename());
            // noused 1 draws the name in textColor1, anything else in colorAccent.
            if (waretype.getNoused()==1) {
                mHolder.textTypename.setTextColor(getResources().getColor(R.color.textColor1));
            } else {
                mHolder.textTypename.setTextColor(getResources().getColor(R.color.colorAccent));
            }
            // INVISIBLE keeps the button's space, so row layout stays the same for leaves.
            if (waretype.getLastnode()==1) {
                mHolder.buttonLastnode.setVisibility(View.INVISIBLE);
            } else {
                mHolder.buttonLastnode.setVisibility(View.VISIBLE);
                // Re-attached on every bind because recycled rows may show a different type; it
                // moves down like a tap, but its node leaves typename unset.
                mHolder.buttonLastnode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TypeidNode mTypeidNode = new TypeidNode();
                        mTypeidNode.typeid = ptypeid;
                        mTypeidNode.title = textTitle.getText().toString();
                        ptypeid_stack.add(mTypeidNode);

                        ptypeid = waretype.getTypeid();
                        textTitle.setText(waretype.getTypename());
                        myFind();
                    }
                });
            }
            return convertView;
        }
        class ViewHolder {
            private TextView textTypeid,textTypename,textPtypeid;
            private ImageButton buttonLastnode;
        }
    }
    /**
     * One saved level: parent id, title text and the tapped type's fullname when pushed by a tap.
     */
    class TypeidNode {
        Long typeid;
        String title;
        String typename;
    }
}
