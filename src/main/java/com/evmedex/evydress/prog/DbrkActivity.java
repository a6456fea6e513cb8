/*
 * Shows a paged list of Allotinh notes and loads them from the server as the user pulls for more.
 * myFind resets the paging state and calls myLoaddata. myLoaddata builds a JSON query from the
 * public filter fields and posts it to the "allotinh/list.do" endpoint on a worker thread. The
 * reply comes back through a Handler to myLoadView, which appends only note numbers not already in
 * keys and refreshes the totals and the footer. The static instance lets other code call myAdd,
 * myDelete and myNewNoteFromAllotout, which keep datasetList, keys and the record counts
 * consistent.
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

import com.evmedex.evydress.BaseActivity;
import com.evmedex.evydress.BaseProgActivity;
import com.evmedex.evydress.R;
import com.evmedex.evydress.model.Allotinh;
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

public class DbrkActivity extends BaseProgActivity implements PullListView.LoadListener{
    private TextView textSumamt, textSumcurr;
    public MyAdapter myAdapter = new MyAdapter();
    public ArrayList<Allotinh> datasetList = new ArrayList<Allotinh>();
    /**
     * Set to the live activity in onCreate; myLoaddata also uses it as the context for its JSON
     * error toast.
     */
    public static DbrkActivity instance = null;
    public TopRightMenu mTopRightMenu;

    /**
     * onCreate sets both sMindate and sMaxdate to today's date string, so the first query covers
     * today only.
     */
    public String sMindate="";      //定义过滤条件变量
    public String sMaxdate;      //定义过滤条件变量
    public String sWareno="";      //定义过滤条件变量
    public String sRemark="";      //定义过滤条件变量
    public String sNoteno="";      //定义过滤条件变量
    public String sHandno="";      //定义过滤条件变量
    public String sHousename="";      //定义过滤条件变量
    public String sFromhousename="";      //定义过滤条件变量
    public String sWarename="";      //定义过滤条件变量
    public String sProdyear="";      //定义过滤条件变量
    public String sSeasonname="";      //定义过滤条件变量
    public Integer iOrderid=0;     //定义过滤条件变量
    /**
     * The default of 2 means no state filter, because myLoaddata sends statetag only when the
     * value is below 2.
     */
    public Integer iStatetag=2;     //定义过滤条件变量
    /**
     * The ids are sent only when they are positive, so 0 leaves the house filters off.
     */
    public Long lHouseid=0L;     //定义过滤条件变量
    public Long lFromhouseid=0L;     //定义过滤条件变量

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comm_note);
        DbrkActivity.instance = this;

        myInit(true);  //初始化
        buttonRight.setBackgroundResource(R.drawable.go_more_32dp);
        //设置数量和金额总计
        textSumamt = (TextView) findViewById(R.id.text_sumamt);
        textSumcurr = (TextView) findViewById(R.id.text_sumcurr);
        editFindbox.setHint("请输入单据号、店铺名称及简称查询");
        listView = findViewById(R.id.listView);
        listView.setInteface(this);
        //设置分割线的颜色
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.account_line2)));
        //设置分割线的高度 单位为像素
        listView.setDividerHeight(2);

        listView.setAdapter(myAdapter);
        //单击进入编辑页面
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
           public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
                // Ignores a repeated tap so that a double tap does not open the editor twice.
                if (isFastClick()) { return; }
                // 记录当前点击的位置
                viewIndex = position;
                // The note number is read from the row's TextView, so it matches whatever getView
                // last bound to that row.
                TextView textNoteno = (TextView) view.findViewById(R.id.text_noteno);
                Intent intent = new Intent();
                intent.setClass(DbrkActivity.this, Dbrk_noteActivity.class);
                intent.putExtra("noteno",textNoteno.getText().toString());
                startActivity(intent);
            }
        });

        //初始化日期条件
        sMindate = DateUtil.dateToStr(new Date());
        sMaxdate = sMindate;
        // The first load runs after the dates are set, so the initial request already carries
        // today's date range.
        myFind();  //初始化读取数据
    }

    @Override
    protected void myReturn() {
        this.finish();
    }

    @Override
    protected void myRightButtonClick() {
        //构造弹出菜单
        mTopRightMenu = new TopRightMenu(this);
        List<MenuItem> menuItems = new ArrayList<>();
        menuItems.add(new MenuItem(R.drawable.menu_add_24dp,"增加"));
        menuItems.add(new MenuItem(R.drawable.menu_filter_24dp, "过滤"));
        //在代码里设置自己的宽高
        double width = 0.4 * getWindowManager().getDefaultDisplay().getWidth();
        mTopRightMenu
                .setWidth((int) width)      //宽度
                .showIcon(true)     //显示菜单图标
                .dimBackground(true)        //背景变暗
                .needAnimationStyle(true)   //显示动画
                .setAnimationStyle(R.style.TRM_ANIM_STYLE)
                .addMenuList(menuItems)
                .setOnMenuItemClickListener(new TopRightMenu.OnMenuItemClickListener(){
                    @Override
                    public void onMenuItemClick(int position) {
                        // Positions follow the order of menuItems: 0 is the add item and 1 is the
                        // filter item.
                        switch (position) {
                            case 0:
                                // 增加单据
                                Intent intent = new Intent();
                                intent.setClass(DbrkActivity.this, Dbrk_listdbckActivity.class);
                                // An empty noteno is passed to the next screen when a new note is
                                // being added.
                                intent.putExtra("noteno", "");
                                startActivity(intent);
                                break;
                            case 1: //过滤
                                Intent intent2 = new Intent();
                                intent2.setClass(DbrkActivity.this, Dbrk_filterActivity.class);
                                startActivity(intent2);
                                break;
                        }
                    }
                })
                .showAsDropDown(buttonRight);      //必须放到最后执行
    }

    //从调出界面单据传递新增单据并跳转到录入界面
    public void myNewNoteFromAllotout(String dcnoteno) {
        Intent intent = new Intent();
        intent.setClass(this, Dbrk_noteActivity.class);
        intent.putExtra("dcnoteno", dcnoteno);
        intent.putExtra("noteno", "");
        startActivity(intent);
    }

    //新增单据自动处理
    public void myAdd(Allotinh allotinh){
        datasetList.add(0,allotinh);
        myAdapter.notifyDataSetChanged();
        keys.add(allotinh.getNoteno());
        showrecord = keys.size();
        totalrecord=totalrecord+1;
        textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");
    }

    //删除单据自动处理
    public void myDelete(int position,String noteno) {
        datasetList.remove(position);
        myAdapter.notifyDataSetChanged();
        int index = keys.indexOf(noteno);
        if(index>=0){
            keys.remove(index);
        }
        showrecord = keys.size();
        totalrecord=totalrecord-1;
        textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");
    }

    @Override
    protected void myFind() {
        page=1;
        // A total of -1 makes onLoad's check 0 >= -1 true, so pulling does not fetch another page
        // until the first reply sets the real total.
        totalrecord = -1;
        showrecord = 0;
        datasetList.clear();
        myAdapter.notifyDataSetChanged();
        keys.clear();
        myLoaddata();
     }

    @Override
    protected void myLoaddata(){

        JSONObject jsonObject = new JSONObject();
        try{
            jsonObject.put("findbox", editFindbox.getText());
            jsonObject.put("page",page);
            jsonObject.put("pagesize",pagesize);
            // The server receives the column list and sort order, newest notedate first, as plain
            // strings.
            jsonObject.put("fieldlist", "a.id,a.noteno,a.notedate,a.operant,a.totalamt,a.totalcurr,b.housename,a.statetag,c.housename as fromhousename");
            jsonObject.put("orderlist","notedate desc ");
            jsonObject.put("mindate", sMindate);
            jsonObject.put("maxdate", sMaxdate);
            jsonObject.put("remark", sRemark);
            jsonObject.put("noteno", sNoteno);
            jsonObject.put("handno", sHandno);
            jsonObject.put("wareno", sWareno);
            // Each optional filter is added only when it is active, so its key is absent from the
            // request otherwise.
            if(iStatetag<2){jsonObject.put("statetag", iStatetag);}
            if(lHouseid>0){jsonObject.put("houseid", lHouseid);}
            if(lFromhouseid>0){jsonObject.put("fromhouseid", lFromhouseid);}

        }catch (JSONException e) {
            ToastUtil.makeText(instance,"系统错误，请重试!",Toast.LENGTH_SHORT).show();
            return;
        }

        String token =  HttpUtil.getSign(userInfo.getAccid(),userInfo.getUserid(),userInfo.getAccesskey(),progtitle);
        //创建body
        String body = "{\"sign\":"+token+",\"data\":" + jsonObject + "}";
        String url = userInfo.getApiurl() + "allotinh/list.do";

        // The Handler is created on the thread that calls myLoaddata, and the worker started below
        // delivers its reply to it.
        @SuppressLint("HandlerLeak")
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only messages whose what is 291 carry a response to parse; any other message is
                // ignored.
                if (msg.what == 291) {   //处理返回数据
                    String result = msg.obj.toString();
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        // When the request fails, page is rolled back so the next onLoad asks for
                        // the same page again; for example, if page 3 fails, page returns to 2 and
                        // the next pull requests 3.
                        if (code == 0) {
                            String message = jsonObject.getString("msg");
                            ToastUtil.makeText(DbrkActivity.this, message, Toast.LENGTH_SHORT).show();
                            if (page > 1) {
                                page--;
                            }
                            CustomProgressDialog.dismissprogress();
                        }else if(code<0){
                            setMsg(jsonObject.getString("msg"));
                            myRelogin(DbrkActivity.this);
                        }else{
                            myLoadView(jsonObject.getString("data"));
                            CustomProgressDialog.dismissprogress();
                        }
                    } catch (JSONException e) {
                        if (page > 1) {
                            page--;
                        }
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(DbrkActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };

        // The dialog is shown before the thread starts and is not cancelable; each branch of the
        // handler except re-login dismisses it.
        CustomProgressDialog.showprogress(this, "", false);
        new Thread(new AccessNetwork("POST", url, body, handler)).start();
    }

    //载入数据
    private void myLoadView(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            totalrecord = jsonObject.getInt("total"); //取数据总记录
            Float fSumamt = Float.parseFloat(jsonObject.getString("totalamt"));
            textSumamt.setText("总数量:" + ToolUtil.formatNumstr(fSumamt.toString()));
            Float fSumcurr = Float.parseFloat(jsonObject.getString("totalcurr"));
            textSumcurr.setText("总金额:" + ToolUtil.formatNumber(fSumcurr,2));

            JSONArray jsonArray = new JSONArray(jsonObject.getString("list"));
            int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                jsonObject = jsonArray.getJSONObject(i);
                String sNoteno = jsonObject.getString("noteno");
                int index = keys.indexOf(sNoteno);
                if (index < 0) {
                    Allotinh allotinh = new Allotinh();
                    allotinh.setNoteno(sNoteno);
                    // Keeps the first 16 characters of notedate. A shorter string throws, and the
                    // catch below reports it.
                    allotinh.setNotedate(jsonObject.getString("notedate").substring(0,16));
                    allotinh.setHousename(jsonObject.getString("housename"));
                    allotinh.setFromhousename(jsonObject.getString("fromhousename"));
                    allotinh.setStatetag(jsonObject.getInt("statetag"));
                    allotinh.setTotalamt(Float.parseFloat(jsonObject.getString("totalamt")));
                    allotinh.setTotalcurr(Double.parseDouble(jsonObject.getString("totalcurr")));
                    allotinh.setOperant(jsonObject.getString("operant"));
                    datasetList.add(allotinh);
                    showrecord++;
                    keys.add(sNoteno);
                }
            }
            myAdapter.notifyDataSetChanged();
            // showrecord is recomputed from keys, which replaces the per-row increments and also
            // counts rows added by myAdd.
            showrecord = keys.size();
            textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");
        } catch (Exception e) {
            myAdapter.notifyDataSetChanged();
            ToastUtil.makeText(this, "数据异常:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onLoad() {
        if (showrecord >= totalrecord) {
            listView.loadComplete();
        } else {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    page ++;
                    myLoaddata();
                    listView.loadComplete();
                }
            }, 1000);
        }

    }

    /**
     * The adapter reads datasetList directly. Its add, delete and update helpers change the list,
     * notify, and return the new count. Item ids are simply positions.
     */
    public class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return datasetList.size();
        }

        @Override
        public Object getItem(int i) {
            return datasetList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        // 添加一个元素
        public int addItem(Allotinh data) {
            datasetList.add(0, data);
            notifyDataSetChanged();
            return getCount();
        }

        // 删除一个元素
        public int deleteItem(int position) {
            datasetList.remove(position);
            notifyDataSetChanged();
            return getCount();
        }

        // 替换一个元素
        public int updateItem(int position, Allotinh data) {
            datasetList.set(position, data);
            notifyDataSetChanged();
            return getCount();
        }

        /**
         * A single holder field is reassigned on every getView call, so it is valid only within
         * that call.
         */
        private DbrkActivity.MyAdapter.ViewHolder mHolder;  //声明内部类
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new row is inflated only when no recycled view is passed in; a recycled row reuses
            // the holder stored in its tag.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.item_firsthouse, null);
                mHolder = new DbrkActivity.MyAdapter.ViewHolder();
                mHolder.textNoteno = (TextView) view.findViewById(R.id.text_noteno);
                mHolder.textNotedate = (TextView) view.findViewById(R.id.text_notedate);
                mHolder.textHousename = (TextView) view.findViewById(R.id.text_housename);
                mHolder.textOperant = (TextView) view.findViewById(R.id.text_operant);
                mHolder.textTotalamt = (TextView) view.findViewById(R.id.text_totalamt);
                mHolder.textTotalcurr = (TextView) view.findViewById(R.id.text_totalcurr);
                view.setTag(mHolder);
            } else {
                mHolder = (DbrkActivity.MyAdapter.ViewHolder) view.getTag();
            }

            Allotinh allotinh = datasetList.get(i);
            mHolder.textNoteno.setText(allotinh.getNoteno());
            mHolder.textNotedate.setText(allotinh.getNotedate());
            mHolder.textOperant.setText(allotinh.getOperant());
            // Shows the route as the source house name, then "->", then the destination house
            // name.
            mHolder.textHousename.setText(allotinh.getFromhousename() +"->" + allotinh.getHousename());
            mHolder.textTotalamt.setText("数量:" + ToolUtil.formatNumstr(allotinh.getTotalamt().toString()));
            mHolder.textTotalcurr.setText("金额:" + ToolUtil.formatDecimal(allotinh.getTotalcurr(),2));
            // A statetag of 1 colours the note number with colorAccent; every other value uses
            // colorAccent2.
            if (allotinh.getStatetag() == 1) {
                mHolder.textNoteno.setTextColor(getResources().getColor(R.color.colorAccent));
            }else {
                mHolder.textNoteno.setTextColor(getResources().getColor(R.color.colorAccent2));
            }

            return view;
        }

        class ViewHolder {
            TextView textNoteno;
            TextView textNotedate;
            TextView textHousename;
            TextView textOperant;
            TextView textTotalamt;
            TextView textTotalcurr;
        }
    }

    /**
     * Rebinds a single row in place, and only when that row is on screen. Child views are counted
     * from the first visible position; with rows 10 to 15 visible, index 12 is child 2.
     */
    public void updateSingleRow(ListView listView, int index) {
        int start = listView.getFirstVisiblePosition();
        int end = listView.getLastVisiblePosition();
        if (index >= start && index <= end) {
            View view = listView.getChildAt(index - start);
            myAdapter.getView(index, view, listView);
        }
    }


}
