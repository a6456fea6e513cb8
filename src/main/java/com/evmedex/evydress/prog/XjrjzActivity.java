/*
 * Shows the user's account books in a three-column grid, loaded page by page from the server's
 * accbook/list.do endpoint and filtered by the name typed in the find box. myFind resets the
 * paging state and the lists, then myLoaddata posts a signed JSON request on a background thread;
 * a Handler hands the reply to myLoadView, which appends the books not already listed. A tap opens
 * one of two screens depending on the book's statetag, and a long press can offer enable or
 * disable and authorization actions, whose result updates one cell in place. myAdd and myDelete
 * keep datasetList, keys, totalrecord and the footer in step.
 */
package com.evmedex.evydress.prog;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evmedex.bottompopfragmentmenu.BottomMenuFragment;
import com.evmedex.bottompopfragmentmenu.MenuItem;
import com.evmedex.bottompopfragmentmenu.MenuItemOnClickListener;
import com.evmedex.evydress.BaseProgActivity;
import com.evmedex.evydress.R;
import com.evmedex.evydress.model.Accbook;
import com.evmedex.evydress.model.Constant;
import com.evmedex.gridview.MyGridView;
import com.evmedex.tools.AccessNetwork;
import com.evmedex.tools.CustomProgressDialog;
import com.evmedex.tools.HttpUtil;
import com.evmedex.tools.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XjrjzActivity extends BaseProgActivity {
    /**
     * Set in onCreate to the latest created screen; myStartWork signs its request with progtitle
     * read through this field.
     */
    public static XjrjzActivity instance;
    /**
     * The adapter reads datasetList directly, so each change to that list here is followed by
     * notifyDataSetChanged.
     */
    public MyAdapter myAdapter = new MyAdapter();
    /**
     * Books in grid order; the positions the click listeners receive index straight into this
     * list.
     */
    public ArrayList<Accbook> datasetList = new ArrayList<>();
    /**
     * The click handler returns early while this is true; the long-press handler sets it to true
     * and resets it to false before it returns.
     */
    private boolean isLongClick = false;    //是否是长按事件
    public MyGridView myGridView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xjrjz);
        instance=this;
        myInit(true);
        buttonRight.setBackgroundResource(R.drawable.go_add_32dp);
        // The add button stays visible only for glevelid 0, 5 or 3; the same three values decide
        // whether a long press builds a menu.
        if ((userInfo.getGlevelid() != 0) && (userInfo.getGlevelid() != 5) && (userInfo.getGlevelid() != 3))
            buttonRight.setVisibility(View.GONE);
        editFindbox.setHint("请输入账本名称查询");

        myGridView = (MyGridView)findViewById(R.id.gridView);
        myGridView.setNumColumns(3);
        myGridView.setAdapter(myAdapter);
        myGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                isLongClick = true;             //注意：长按和单击的顺序，先触发长按，后触发单击，所以在这里就说可确定isLongClick
                // Final so the menu callbacks below capture the pressed book.
                final Accbook dal = datasetList.get(position);
                // The pressed position is kept in viewIndex; myStartWork's reply handler later
                // updates the book at that index rather than looking it up by bookid.
                viewIndex = position;

                BottomMenuFragment bottomMenuFragment = new BottomMenuFragment();
                List<MenuItem> menuItems = new ArrayList<>();
                //弹出菜单列表
                if ((userInfo.getGlevelid() == 0) || (userInfo.getGlevelid() == 5) || (userInfo.getGlevelid() == 3)) {
                    // A statetag of 0 offers enabling (sends 1); any other value offers disabling
                    // (sends 0).
                    if (dal.getStatetag()==0) {
                        MenuItem item = new MenuItem();
                        item.setText("启用");
                        item.setStyle(MenuItem.MenuItemStyle.COMMON);
                        item.setMenuItemOnClickListener(new MenuItemOnClickListener(bottomMenuFragment, item) {
                            @Override
                            public void onClickMenuItem(View v, MenuItem menuItem) {
                                myStartWork(dal.getBookid(), 1);
                            }
                        });
                        menuItems.add(item);
                    } else {
                        MenuItem item = new MenuItem();
                        item.setText("停用");
                        item.setStyle(MenuItem.MenuItemStyle.COMMON);
                        item.setMenuItemOnClickListener(new MenuItemOnClickListener(bottomMenuFragment, item) {
                            @Override
                            public void onClickMenuItem(View v, MenuItem menuItem) {
                                myStartWork(dal.getBookid(), 0);
                            }
                        });
                        menuItems.add(item);
                    }
                    MenuItem item = new MenuItem();
                    item.setText("授权");
                    item.setStyle(MenuItem.MenuItemStyle.COMMON);
                    item.setMenuItemOnClickListener(new MenuItemOnClickListener(bottomMenuFragment, item) {
                        @Override
                        public void onClickMenuItem(View v, MenuItem menuItem) {
                            // The authorization screen receives both the id and the name of the
                            // book.
                            Intent intent = new Intent();
                            intent.setClass(XjrjzActivity.this, Xjrjz2Activity.class);
                            intent.putExtra("bookid", dal.getBookid());
                            intent.putExtra("bookname", dal.getBookname());
                            startActivity(intent);
                        }
                    });
                    menuItems.add(item);
                    bottomMenuFragment.setMenuItems(menuItems);
                    bottomMenuFragment.show(getSupportFragmentManager(), "BottomMenuFragment");
                }
                isLongClick = false;
                return true;
            }
        });
        myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //由于长按事件后，触发单击，所以需增加isLongClick标识，如果发现是长按事件，则不执行单击事件
                if (isLongClick) return;
                isLongClick = false;
                viewIndex = position;
                Accbook dal = datasetList.get(position);
                // A book with statetag 0 opens Xjrjz1Activity with only its id; any other book
                // opens the detail screen with its name, date and opening amount.
                if (dal.getStatetag() == 0) {
                    Intent intent = new Intent();
                    intent.setClass(XjrjzActivity.this, Xjrjz1Activity.class);
                    intent.putExtra("bookid", dal.getBookid());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(XjrjzActivity.this, Xjrjz_mxActivity.class);
                    intent.putExtra("bookid", dal.getBookid());
                    intent.putExtra("bookname", dal.getBookname());
                    intent.putExtra("createdate", dal.getCreatedate());
                    intent.putExtra("firstcurr", dal.getFirstcurr());
                    startActivity(intent);
                }
            }
        });
        // Set before the first myFind so the first request already asks for 15 rows.
        pagesize=15;
        myFind();
    }

    @Override
    protected void myFind() {
        page= 1;
        // -1 stands for a total not yet received; myLoadView overwrites it with the server's
        // count.
        totalrecord= -1;
        showrecord=0;
        // The grid is emptied before the request, so old rows disappear while the new search is
        // running.
        datasetList.clear();
        myAdapter.notifyDataSetChanged();
        // Keys must be cleared too, otherwise myLoadView would treat every re-fetched book as
        // already shown and skip it.
        keys.clear();
        myLoaddata();
    }

    @Override
    protected void myRightButtonClick() {
        Intent intent= new Intent();
        intent.setClass(this, Xjrjz1Activity.class);
        // Passes bookid 0 instead of an existing id, on the same screen a tap opens for a book
        // with statetag 0.
        intent.putExtra("bookid", 0);
        startActivity(intent);
    }

    @Override
    protected void myReturn() {
        finish();
    }

    @Override
    protected void myLoaddata() {
        String url;
        JSONObject jsonObject= new JSONObject();
        try {
            jsonObject.put("page", page);
            jsonObject.put("pagesize", pagesize);
            // The filter text is read at request time, so each page uses whatever is in the box
            // then.
            jsonObject.put("bookname", editFindbox.getText().toString());
            jsonObject.put("fieldlist", "a.bookid,a.bookname,a.createdate,a.statetag,a.firstcurr,a.balcurr,a.remark,a.isused");
            // Books are sorted by statetag descending, then by name, so books with a higher
            // statetag come first.
            jsonObject.put("orderlist", "statetag desc,bookname");
        } catch (JSONException e) {
            ToastUtil.makeText(this,"系统错误，请重试!",Toast.LENGTH_SHORT).show();
            return;
        }
        // The body is built by string concatenation, so the sign value is inserted as the raw text
        // getSign returns and the data object as its JSON text.
        String senddata="{\"sign\":" + HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), progtitle)
                + ",\"data\":" + jsonObject + "}";
        url= userInfo.getApiurl()+"accbook/list.do";
        // The Handler is created on the thread calling myLoaddata, so the reply is processed
        // there; only messages with what 291 are handled, others are ignored.
        Handler myHandler=new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 291:
                        String res=msg.obj.toString();
                        JSONObject jb;
                        try {
                            jb = new JSONObject(res);
                            int scode=jb.getInt("code");
                            // A negative code stores the message and starts a new login; zero
                            // shows the message as a toast; only a positive code reaches
                            // myLoadView.
                            if (scode< 0) {
                                CustomProgressDialog.dismissprogress();
                                setMsg(jb.getString("msg"));
                                myRelogin(XjrjzActivity.this);
                                return;
                            } else if(scode==0) {
                                ToastUtil.makeText(XjrjzActivity.this, jb.getString("msg"), Toast.LENGTH_SHORT).show();
                                CustomProgressDialog.dismissprogress();
                                return;
                            }
                            CustomProgressDialog.dismissprogress();
                            myLoadView(jb.getString("data"));
                        } catch (JSONException e) {
                            CustomProgressDialog.dismissprogress();
                            ToastUtil.makeText(XjrjzActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                        break;
                }
            }
        };
        // The dialog is shown before the thread starts, and each branch of the 291 case dismisses
        // it.
        CustomProgressDialog.showprogress(this, "", false);
        AccessNetwork accessNetwork=new AccessNetwork("POST", url, senddata, myHandler);
        new Thread(accessNetwork).start();
    }

    /******
     * 返回数据,加载到GRID中
     * ***********/
    private void myLoadView(String data) {
        JSONObject jb;
        JSONObject js;    //每条记录
        try {
            jb= new JSONObject(data);
            // The server's total is used only for the footer text, not to stop loading.
            totalrecord = jb.getInt("total");                  //总记录数
            JSONArray jsonarray= new JSONArray(jb.getString("list"));
            Long bookid;
            for (int i = 0; i< jsonarray.length(); i++) {
                js = jsonarray.getJSONObject(i);
                bookid= js.getLong("bookid");
                // keys holds bookids as strings; if page 1 already loaded bookid 42 and page 2
                // returns 42 again, the second copy is skipped.
                if (keys.indexOf(bookid.toString())<0) {             //排除已经加载的bookid
                    Accbook dal = new Accbook();
                    dal.setBookid(bookid);
                    dal.setBookname(js.getString("bookname"));
                    dal.setStatetag(js.getInt("statetag"));
                    // A createdate shorter than 10 characters throws
                    // StringIndexOutOfBoundsException, which the catch below handles.
                    dal.setCreatedate(js.getString("createdate").substring(0, 10));       //只显示年月日
                    // firstcurr arrives as text and is parsed; a non-numeric value throws
                    // NumberFormatException and ends the loop at that row.
                    dal.setFirstcurr(Double.parseDouble(js.getString("firstcurr")));
                    datasetList.add(dal);                           //加入数组，增加数据
                    showrecord=showrecord+ 1;                                //已显示条数
                    keys.add(bookid.toString());
                }
            }
            myAdapter.notifyDataSetChanged();
            // The counter is reset from keys, which holds exactly the ids now listed.
            showrecord = keys.size();        //已显示条数
            textFooter.setText("共"+totalrecord+"个账本");
        } catch (Exception e) {
            myAdapter.notifyDataSetChanged();
            showrecord = keys.size();        //已显示条数
            textFooter.setText("共"+totalrecord+"个账本");
            ToastUtil.makeText(this,"数据异常:"+e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /* *
     * 只更新gridview中指定位置的单项行
     * 0 1 2
     * 3 4 5
     *
    */
    public void updateSingleRow(MyGridView myGridView, int position) {
        // Only visible rows have child views, and getChildAt counts from the first visible one:
        // with firstVisible 3, position 5 is child 2.
        int firstVisible = myGridView.getFirstVisiblePosition();
        int lastVisible = myGridView.getLastVisiblePosition();
        if ((position >= firstVisible) && (position <= lastVisible)) {
            View convertView = myGridView.getChildAt(position - firstVisible);
            // Passing the existing child makes getView rebind it in place without a full
            // notifyDataSetChanged; off-screen rows pick up the new data when scrolled in, since
            // getView reads datasetList.
            myAdapter.getView(position, convertView, myGridView);
        }
    }

    /*****
     * ind是要删除的列表位置下标
     * ***/
    public void myDelete(int ind, Long bookid) {
        // The row is removed by index and its key by value, so ind and bookid must refer to the
        // same book.
        datasetList.remove(ind);
        myAdapter.notifyDataSetChanged();
        int j = keys.indexOf(bookid.toString());
        // The index check avoids calling remove with -1 when the id was never recorded.
        if (j >= 0) keys.remove(j);
        showrecord = keys.size();
        totalrecord=totalrecord-1;                      //减去1条
        textFooter.setText("共"+totalrecord+"个账本");
    }

    public void myAdd(Accbook dal) {
        // Inserting at the front shifts every existing row down by one position; adding the key
        // stops a later page from listing the same book again.
        datasetList.add(0, dal);    //从头插入数据
        myAdapter.notifyDataSetChanged();
        keys.add(dal.getBookid().toString());
        showrecord = keys.size();
        totalrecord=totalrecord+1;                      //总条数加1
        textFooter.setText("共"+totalrecord+"个账本");
    }

    /**
     * The statetag sent is also the value written to the book at viewIndex once the server accepts
     * it.
     */
    private void myStartWork(final Long bookid,int statetag) {     //启用，停用账本
        JSONObject jsonObject= new JSONObject();
        String url=userInfo.getApiurl()+"accbook/setstate.do";
        try {
            jsonObject.put("bookid", bookid);
            jsonObject.put("statetag",statetag);
        } catch (JSONException e) {
            ToastUtil.makeText(this,"系统错误，请重试!",Toast.LENGTH_SHORT).show();
            return;
        }
        String senddata="{\"sign\":" + HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(),
                instance.progtitle)
                + ",\"data\":" + jsonObject + "}";
        Handler myHandler=new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 291:
                        // Dismissed before parsing, so the dialog closes on every reply, including
                        // ones that fail to parse.
                        CustomProgressDialog.dismissprogress();
                        String res=msg.obj.toString();
                        JSONObject jb;
                        try {
                            jb = new JSONObject(res);
                            int scode=jb.getInt("code");
                            // The message is stored before the branches, so a toast or the new
                            // login can use it.
                            setMsg(jb.getString("msg"));
                            if (scode==0) {
                                ToastUtil.makeText(XjrjzActivity.this, getMsg(), Toast.LENGTH_SHORT).show();
                                return;
                            } else if(scode < 0) {
                                myRelogin();
                                return;
                            }
                            // Local state changes only after a positive code, and only the one
                            // affected cell is redrawn.
                            datasetList.get(viewIndex).setStatetag(statetag);
                            updateSingleRow(myGridView, viewIndex);
                        } catch (JSONException e) {
                            ToastUtil.makeText(XjrjzActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                        break;
                }
            }
        };
        CustomProgressDialog.showprogress(this, "", false);
        AccessNetwork accessNetwork=new AccessNetwork("POST", url, senddata, myHandler);
        new Thread(accessNetwork).start();
    }

    public class MyAdapter extends BaseAdapter {
        /**
         * One holder field reused across calls; it refers to the holder of the view being bound
         * right now.
         */
        private ViewHolder mHolder;
        @Override
        public int getCount() {
            // The count follows datasetList, so the grid shows exactly the books loaded or added
            // so far.
            return datasetList.size();
        }
        @Override
        public long getItemId(int position) {
            // The position doubles as the id; listeners here read positions, not ids.
            return position;
        }
        @Override
        public Object getItem(int position) {
            return datasetList.get(position);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView==null) {
                convertView= getLayoutInflater().inflate(R.layout.item_xjrjz, null);
                mHolder=new ViewHolder();
                mHolder.imageBookid= (ImageView) convertView.findViewById(R.id.image_bookid);
                mHolder.textBookname= (TextView) convertView.findViewById(R.id.text_bookname);
                // The holder is stored as the view's tag so recycled views skip the findViewById
                // lookups.
                convertView.setTag(mHolder);
            } else {
                mHolder=(ViewHolder)convertView.getTag();
            }
            Accbook dal = datasetList.get(position);
            mHolder.textBookname.setText(dal.getBookname());
            // The image URL is ALIOSS_FILE_HOST plus a fixed path picked by statetag: 0 gives
            // accbooka0 with textColor1, any other value accbooka1 with colorAccent.
            String url= Constant.ALIOSS_FILE_HOST;
            if (dal.getStatetag()==0) {
                url=url+"imgbtn/accbooka0.png";
                mHolder.textBookname.setTextColor(getResources().getColor(R.color.textColor1));
            } else {
                url=url+"imgbtn/accbooka1.png";
                mHolder.textBookname.setTextColor(getResources().getColor(R.color.colorAccent));
            }
            // One default drawable serves as placeholder while loading, fallback for a null URL
            // and image on load error.
            RequestOptions requestOptions= new RequestOptions()
                    .placeholder(R.drawable.pict_defa_prog)
                    .fallback(R.drawable.pict_defa_prog)
                    .error(R.drawable.pict_defa_prog);
            // Glide is bound to this activity, so the load is tied to the activity's lifecycle.
            Glide.with(XjrjzActivity.this).load(url).apply(requestOptions).into(mHolder.imageBookid);
            return convertView;
        }
        class ViewHolder {
            ImageView imageBookid;              //显示图片
            TextView textBookname;              //显示名称
        }
    }
}
