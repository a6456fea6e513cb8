/*
 * Shows a scrollable list of notes that move stock from one house to another, loading them page by
 * page from the server's allotouth/list.do endpoint with date, state, house and text filters.
 * onCreate sets both date bounds to today and calls myFind, which resets paging and calls
 * myLoaddata; that posts the request on a background thread and handles the reply through a
 * Handler, which passes the data to myLoadView to append rows not yet listed. The rows, the
 * inherited keys list of note numbers and the page, showrecord and totalrecord counters are shared
 * by the loading code, onLoad, myAdd and myDelete, so all of these must change them together. The
 * filter fields are public, and instance holds the most recently created activity.
 */
package com.evmedex.evydress.prog;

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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evmedex.evydress.BaseActivity;
import com.evmedex.evydress.BaseProgActivity;
import com.evmedex.evydress.R;
import com.evmedex.evydress.model.Allotouth;
import com.evmedex.pullview.PullListView;
import com.evmedex.tools.AccessNetwork;
import com.evmedex.tools.CustomProgressDialog;
import com.evmedex.tools.DateUtil;
import com.evmedex.tools.HttpUtil;
import com.evmedex.tools.ToastUtil;
import com.evmedex.tools.ToolUtil;
import com.evmedex.toprightmenu.MenuItem;
import com.evmedex.toprightmenu.TopRightMenu;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DbckActivity extends BaseProgActivity implements PullListView.LoadListener {

    /**
     * Reads and draws datasetList directly, so every change to that list must be followed by
     * notifyDataSetChanged.
     */
    public DbckActivity.MyAdapter myAdapter = new DbckActivity.MyAdapter();
    public ArrayList<Allotouth> datasetList = new ArrayList<>();
    public TopRightMenu mTopRightMenu;
    /**
     * Set in onCreate; the JSON error toast in myLoaddata uses it as its context.
     */
    public static DbckActivity instance;
    /**
     * Both date bounds are sent on every request; onCreate starts them at the same day.
     */
    public String sMindate = "";
    public String sMaxdate;
    /**
     * Text filters are always sent, even when empty.
     */
    public String sWareno = "";
    public String sRemark = "";
    public String sNoteno = "";
    public String sHandno = "";
    public String sHousename = "";
    public String sTohousename = "";
    public String sWarename = "";
    public String sProdyear = "";
    public String sSeasonname = "";
    public Integer iOrderid = 0;
    /**
     * The value 2 means no state filter, because only values below 2 are sent as statetag.
     */
    public Integer iStatetag = 2;
    /**
     * Zero means no house filter; only positive ids are added to the request.
     */
    public Long   lHouseid = 0L;
    public Long   lTohouseid = 0L;
    /**
     * Filled by myLoadView with the totals of the whole query, not only the rows shown.
     */
    private TextView textSumamt;
    private TextView textSumcurr;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comm_note);
        instance = this;
        this.myInit(true);
        buttonRight.setBackgroundResource(R.drawable.go_more_32dp);

        textSumamt = (TextView) findViewById(R.id.text_sumamt);
        textSumcurr = (TextView) findViewById(R.id.text_sumcurr);

        //设置查找内容提示信息
        editFindbox.setHint("请输入单据号、店铺名称及简称查询");
        //填充显示数据到列表中
        listView = (PullListView) findViewById(R.id.listView);
        //设置加载监听
        listView.setInteface(this);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.account_line2)));
        listView.setDividerHeight(2);
        listView.setAdapter(myAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 提交多次验证
                if (BaseActivity.isFastClick()) return;
                viewIndex = position;
                // The note number is read from the row's text, so it depends on getView having
                // filled text_noteno for this row.
                TextView textNoteno = (TextView) view.findViewById(R.id.text_noteno);
                //跳转页面
                Intent intent = new Intent();
                intent.setClass(DbckActivity.this, Dbck_noteActivity.class);
                intent.putExtra("noteno", textNoteno.getText().toString());
                startActivity(intent);
            }
        });
        // Minimum and maximum are the same day, so the first query covers only the current date.
        sMindate = DateUtil.dateToStr(new Date());
        sMaxdate = sMindate;
        myFind();
    }

    //点击左按钮，返回按钮
    @Override
    protected void myReturn() {
        finish();
    }


    //点击右按钮，弹出菜单
    @Override
    protected void myRightButtonClick() {
        // A new menu is built on every tap of the right button.
        mTopRightMenu = new TopRightMenu(DbckActivity.this);
        List<MenuItem> menuItems = new ArrayList<>();
        menuItems.add(new MenuItem(R.drawable.menu_add_24dp, "增加"));
        menuItems.add(new MenuItem(R.drawable.menu_filter_24dp, "过滤"));

        Display display = getWindowManager().getDefaultDisplay();

        mTopRightMenu
                .setWidth((int) (display.getWidth() * 0.4))  //宽
                .showIcon(true)     //显示菜单图标
                .dimBackground(true)     //背景变暗
                .needAnimationStyle(true)   //显示动画
                .setAnimationStyle(R.style.TRM_ANIM_STYLE)  //动画效果
                .addMenuList(menuItems)
                .setOnMenuItemClickListener(new TopRightMenu.OnMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position) {
                        // Positions follow the order items were added: 0 is the add entry, 1 the
                        // filter entry.
                        switch (position) {
                            case 0:
                                //跳转页面
                                Intent intent = new Intent();
                                intent.setClass(DbckActivity.this, Dbck_noteActivity.class);
                                // An empty note number opens the note screen for a new note
                                // instead of an existing one.
                                intent.putExtra("noteno", "");
                                startActivity(intent);
                                break;
                            case 1:
                                //跳转页面
                                Intent intent1 = new Intent();
                                intent1.setClass(DbckActivity.this, Dbck_filterActivity.class);
                                startActivity(intent1);
                                break;
                        }
                    }
                })
                .showAsDropDown(buttonRight);
    }

    //添加指定NO到列表中(新增单据时)
    public void myAdd(Allotouth allotouth) {
        //倒序：list将最新的数据置顶
        datasetList.add(0, allotouth);
        // The new note goes to the top; adding its number to keys makes myLoadView skip it if a
        // later page returns it. Example: 20 shown of 35 becomes 21 of 36.
        myAdapter.notifyDataSetChanged();
        //去重判断
        keys.add(allotouth.getNoteno());
        //显示记录(取不重复记录)
        showrecord= keys.size();
        totalrecord  += 1;
        textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");
    }



    //删除指定序号(position)
    public void myDelete(int position,String noteno) {
        // position must be a valid index into datasetList, otherwise remove throws.
        datasetList.remove(position);
        myAdapter.notifyDataSetChanged();
        //去重判断
        int i = keys.indexOf(noteno);
        if (i >=0) keys.remove(i);
        //显示记录(取不重复记录)
        showrecord= keys.size();
        // page is recomputed from the remaining count by integer division, so the next onLoad may
        // request a page already partly shown. Example: with pagesize 20 and 39 notes left, page
        // becomes 1 and the next load asks for page 2 again; rows already in keys are skipped.
        page=showrecord/pagesize;
        totalrecord  -= 1;
        textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");
    }


    //重写查询模块
    @Override
    protected void myFind() {
        page = 1;
        // A total of -1 makes onLoad treat the list as complete (0 >= -1) until the first reply
        // sets the real total.
        totalrecord = -1;
        showrecord = 0;
        //清空原来采集的数据
        datasetList.clear();
        myAdapter.notifyDataSetChanged();
        keys.clear();
        myLoaddata();
    }

    //加载数据(明细)
    @Override
    protected void myLoaddata() {
        JSONObject submitData = new JSONObject();
        try {
            submitData.put("findbox", editFindbox.getText());
            submitData.put("page", page);
            submitData.put("pagesize", pagesize);
            submitData.put("fieldlist", "a.id,a.noteno,a.notedate,a.operant,a.totalamt,a.totalcurr,b.housename,a.statetag,c.housename as tohousename");
            submitData.put("orderlist", "notedate desc ");
            submitData.put("ntid", "0");
            submitData.put("mindate", sMindate);
            submitData.put("maxdate", sMaxdate);
            submitData.put("remark", sRemark);
            submitData.put("noteno", sNoteno);
            submitData.put("handno", sHandno);
            submitData.put("wareno", sWareno);
            // The optional filters are added only when set, so the server applies no limit for
            // them otherwise.
            if (iStatetag < 2) submitData.put("statetag", iStatetag);
            if (lHouseid > 0) submitData.put("houseid", lHouseid);
            if (lTohouseid > 0) submitData.put("tohouseid", lTohouseid);

        } catch (JSONException e) {
            ToastUtil.makeText(DbckActivity.instance, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        String signParam = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), progtitle);
        // The sign is inserted without quotes, so getSign has to return JSON text itself for
        // postData to parse as one object.
        String postData = "{\"sign\":" + signParam + ",\"data\":" + submitData + "}";
        String url = userInfo.getApiurl() + "allotouth/list.do";
        // Created on the UI thread, so handleMessage runs there and may update views; only
        // messages with what 291 are handled.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 291) {
                    String result = msg.obj.toString();
                    try {
                        JSONObject json = new JSONObject(result);
                        Integer code = json.getInt("code");
                        // Code 0 is a failure with a message; page is rolled back so the next pull
                        // asks for the same page again.
                        if (code == 0) {
                            ToastUtil.makeText(DbckActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
                            if (page > 1) {
                                page--;
                            }
                            CustomProgressDialog.dismissprogress();
                        } else if (code < 0) {
                            setMsg(json.getString("msg"));
                            myRelogin(DbckActivity.this);
                        } else {
                            myLoadView(json.getString("data"));
                            CustomProgressDialog.dismissprogress();
                        }
                    } catch (JSONException e) {
                        // A reply that is not valid JSON also rolls page back and ends the
                        // progress dialog.
                        if (page > 1) {
                            page--;
                        }
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(DbckActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }

            }
        };
        // The dialog is shown before the thread starts so the user cannot act until a reply is
        // handled.
        CustomProgressDialog.showprogress(this, "", false);
        new Thread(new AccessNetwork("POST", url, postData, handler)).start();
    }


    //加载明细记录
    private void myLoadView(String result) {
        try {
            JSONObject json = new JSONObject(result);
            // Total count and both sums describe the whole filtered query and are replaced on
            // every page.
            totalrecord = json.getInt("total");     //总记录数
            //总金额与总数量
            Float  ftmp = Float.parseFloat(json.getString("totalamt"));
            textSumamt.setText("总数量:" + ToolUtil.formatNumstr(ftmp.toString()));
            ftmp = Float.parseFloat(json.getString("totalcurr"));
            textSumcurr.setText("总金额:" + ToolUtil.formatNumber(ftmp,2));
            JSONArray Jarry = new JSONArray(json.getString("list"));
            int arrylen = Jarry.length();
            for (int i = 0; i < arrylen; i++) {
                JSONObject row = Jarry.getJSONObject(i);
                String noteno = row.getString("noteno");
                //判断主键是否已存在？
                if (keys.indexOf(noteno) < 0) {
                    Allotouth allotouth = new Allotouth();
                    allotouth.setNoteno(noteno);
                    // Keeps the first 16 characters of notedate; a shorter value throws and is
                    // reported by the catch below.
                    allotouth.setNotedate(row.getString("notedate").substring(0,16));
                    allotouth.setHousename(row.getString("housename"));
                    allotouth.setTohousename(row.getString("tohousename"));
                    allotouth.setStatetag(row.getInt("statetag"));
                    allotouth.setTotalamt(Float.parseFloat(row.getString("totalamt")));
                    allotouth.setTotalcurr(Double.parseDouble(row.getString("totalcurr")));
                    allotouth.setOperant(row.getString("operant"));
                    datasetList.add(allotouth);
                    showrecord += 1;
                    keys.add(noteno);
                }
            }
            //刷新列表
            myAdapter.notifyDataSetChanged();
            //显示记录(取不重复记录)
            showrecord= keys.size();
            textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");
        } catch (Exception e) {
            // Rows added before the failing row stay in the list, so the adapter is refreshed
            // before the error toast.
            myAdapter.notifyDataSetChanged();
            ToastUtil.makeText(DbckActivity.this, "数据异常:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    //Pullist控件，翻页模拟
    public void onLoad() {
        // When every record is shown the footer stops loading; otherwise the next page is
        // requested after a one second delay.
        if(showrecord >= totalrecord){
            listView.loadComplete();
        } else {
            //延迟1秒加载下一页
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    page++;
                    myLoaddata();
                    //加载完成
                    listView.loadComplete();
                }
            }, 1000);
        }
    }



    /**
     * Redraws one row in place without rebuilding the list; rows off screen are ignored because
     * they are bound again when scrolled into view.
     */
    public void updateSingleRow(ListView listView, int position) {
        int start = listView.getFirstVisiblePosition();
        int end = listView.getLastVisiblePosition();
        if (position < start || position > end) {
            return;
        }

        // Child views are indexed from the first visible row. Example: first visible 10 and
        // position 12 gives child 2.
        View itemView = listView.getChildAt(position - start);
        myAdapter.getView(position, itemView, listView);
    }

    public class MyAdapter extends BaseAdapter {
        /**
         * One holder field is reused by every getView call and is reassigned before use each time.
         */
        private DbckActivity.MyAdapter.ViewHolder mHolder;

        @Override
        public int getCount() {
            return datasetList.size();
        }

        @Override
        public Object getItem(int position) {
            return datasetList.get(position);
        }

        @Override
        public long getItemId(int id) {
            // The row position is used as its id.
            return id;
        }

        /**
         * Insertion at the top matches myAdd; each of these helpers returns the new row count.
         */
        public int addItem(Allotouth allotouth) {
            datasetList.add(0, allotouth);
            notifyDataSetChanged();
            return getCount();
        }

        public int deleteItem(int viewIndex) {
            datasetList.remove(viewIndex);
            notifyDataSetChanged();
            return getCount();
        }

        public int updateItem(int viewIndex, Allotouth allotouth) {
            datasetList.set(viewIndex, allotouth);
            notifyDataSetChanged();
            return getCount();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only new row views are inflated and looked up; recycled ones reuse the holder stored
            // in their tag.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_firsthouse, null);
                mHolder = new DbckActivity.MyAdapter.ViewHolder();
                mHolder.textNoteno = (TextView) convertView.findViewById(R.id.text_noteno);
                mHolder.textNotedate = (TextView) convertView.findViewById(R.id.text_notedate);
                mHolder.textHousename = (TextView) convertView.findViewById(R.id.text_housename);
                mHolder.textOperant = (TextView) convertView.findViewById(R.id.text_operant);
                mHolder.textTotalamt = (TextView) convertView.findViewById(R.id.text_totalamt);
                mHolder.textTotalcurr = (TextView) convertView.findViewById(R.id.text_totalcurr);
                convertView.setTag(mHolder);
            } else {
                mHolder = (DbckActivity.MyAdapter.ViewHolder) convertView.getTag();
            }
            Allotouth allotouth = datasetList.get(position);

            mHolder.textNoteno.setText(allotouth.getNoteno());
            mHolder.textNotedate.setText(allotouth.getNotedate());
            mHolder.textOperant.setText(allotouth.getOperant());
            // Shows the source and destination house names joined by an arrow.
            mHolder.textHousename.setText(allotouth.getHousename()+"->"+allotouth.getTohousename());
            mHolder.textTotalamt.setText("数量:"+ ToolUtil.formatNumstr(allotouth.getTotalamt().toString()));
            mHolder.textTotalcurr.setText("金额:"+ToolUtil.formatDecimal(allotouth.getTotalcurr(), 2));
            //动态改变前景色
            if (allotouth.getStatetag()==1) mHolder.textNoteno.setTextColor(getResources().getColor(R.color.colorAccent));
            else  mHolder.textNoteno.setTextColor(getResources().getColor(R.color.colorAccent2));

            return convertView;
        }

        /**
         * Caches the row's text views so findViewById runs once per inflated view.
         */
        class ViewHolder {
            TextView textNoteno;
            TextView textNotedate;
            TextView textHousename;
            TextView textTotalamt;
            TextView textTotalcurr;
            TextView textOperant;
        }

    }

}
