/*
 * Shows a paged, pull-to-load list of cashier payment records and keeps it in step with the note
 * and filter pages it opens. `myFind` resets paging and clears the list, then calls `myLoaddata`.
 * `myLoaddata` posts the query and filter fields to the `incomecurr/list.do` endpoint on a worker
 * thread and hands the reply to a UI-thread handler. That handler passes successful data to
 * `myLoadView`, which appends only note numbers not already in `keys`. `datasetList`, `keys`,
 * `showrecord` and `totalrecord` must move together, so `myAdd` and `myDelete` update all four in
 * place without reloading.
 */
package com.evmedex.evydress.prog;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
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
import com.evmedex.evydress.model.Incomecurr;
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

//收银缴款页面(继承自BaseProgActivity)
//功能说明:点击右上角"..."，有两个子功能：
//一个是收银，进入收银单页面；
//一个是过滤，可定义查询条件。
public class XsskzrActivity extends BaseProgActivity implements PullListView.LoadListener {
    /**
     * Adapter that reads `datasetList` directly, so any change to that list must be followed by
     * `notifyDataSetChanged`.
     */
    public MyAdapter myAdapter = new MyAdapter();
    public TopRightMenu mTopRightMenu;				//drop menu

    /**
     * Set to the tapped record's amount before its note page opens, and to 0.0 before a new note
     * is started.
     */
    public Double curr0;                           //当前单据金额
    public ArrayList<Incomecurr> datasetList = new ArrayList<Incomecurr>();

    // 查询条件
    public String sMindate = "";                    //开始日期
    /**
     * Left null until `onCreate` sets it to the same day as `sMindate`.
     */
    public String sMaxdate;                         //结束日期
    public String sRemark = "";                     //摘要
    public String sNoteno = "";                     //单据号码
    public String sHandno = "";                     //手工单号
    public String sHousename = "";                  //店铺名称
    public String sPayname = "";                    //类别名称
    public String sHandmanname = "";                //经手人名称
    public String sCustname = "";                   //客户名称
    public Integer iOrderid = 0;                    //排序列
    /**
     * Sent to the server only when below 2, so the default 2 adds no status condition.
     */
    public Integer iStatetag = 2;                   //状态标志(小于2时按状态筛选,2:全部)
    public Long lHouseid = 0L;                      //店铺id
    public Long lHandmanid = 0L;                    //经手人id
    public Long lCustid = 0L;                       //客户id
    /**
     * Sent only when at least -1, so the default -2 adds no category condition while -1 is still
     * sent as a real value.
     */
    public Long lPayid = -2L;                       //收付类别id

    public TextView textSumcurr;
    public Double totalcurr;

    /**
     * Set in `onCreate` to the latest created instance, and used as the toast context in
     * `myLoaddata`.
     */
    public static XsskzrActivity instance;

    //新增记录
    public void myAdd(Incomecurr sd){
        //放在首位
        datasetList.add(0,sd);
        // Inserts the new record at the top, then registers its note number so a later page that
        // returns it is skipped as a duplicate. `showrecord` is taken from `keys.size()` rather
        // than incremented, and `totalrecord` grows by one so the footer matches.
        myAdapter.notifyDataSetChanged();
        //添加进入已有单据编号
        keys.add(sd.getNoteno());
        showrecord = keys.size();
        //总记录数加1
        totalrecord+=1;
        //更新刷新界面上已显示记录条数
        textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");
    }

    //删除记录
    public void myDelete(int id, String sNo){
        //先删除显示界面上对应的记录
        datasetList.remove(id);
        // `id` is a list position, while `sNo` is used to find the key. If the note number is not
        // in `keys`, `keys` is left unchanged but `totalrecord` still drops by one.
        myAdapter.notifyDataSetChanged();
        //将相应keys记录也删除
        int index = keys.indexOf(sNo);
        if ( index >= 0 ) { keys.remove(index); }
        //刷新界面上已显示记录条数
        showrecord = keys.size();
        totalrecord-=1;
        textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord+"条)");
    }

    //刷新单行显示
    public void updateSingleRow(ListView listView, int iViewIndex) {
        // Rebinds one row in place without refreshing the whole list. Rows outside the visible
        // range are skipped because they will be bound when scrolled into view.
        int start = listView.getFirstVisiblePosition();
        int end = listView.getLastVisiblePosition();
        if (iViewIndex >= start && iViewIndex <= end) {
            // 获取指定位置view对象
            View view = listView.getChildAt(iViewIndex - start);
            // The existing row view is passed as `convertView`, so `getView` refills that same
            // view from `datasetList`.
            myAdapter.getView(iViewIndex,view,listView);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comm_note);

        instance = this;

        // Runs before any of the inherited fields (`buttonRight`, `editFindbox`, `listView` setup)
        // are touched below.
        this.myInit(true);

        //初始化s_buttonRight(只在prog页面显示)
        buttonRight.setBackgroundResource(R.drawable.go_more_32dp);

        // Hidden with INVISIBLE rather than GONE, so it keeps its space in the layout.
        findViewById(R.id.text_sumamt).setVisibility(View.INVISIBLE);   //部分单据金额字段没有

        textSumcurr = (TextView) findViewById(R.id.text_sumcurr);
        textSumcurr.setGravity(Gravity.RIGHT);

        editFindbox.setHint("请输入单据号、客户、店铺、费用名称查询");         //编辑框提示信息

        // listview列表初始化
        listView = (PullListView) findViewById(R.id.listView);
        // Registers this activity so the pull list calls `onLoad` when the user pulls for more.
        listView.setInteface(this);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.account_line2)));
        listView.setDividerHeight(2);
        listView.setAdapter(myAdapter);

        // 列表行点击事件:显示单据子页面
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores rapid repeat taps so the note page is not opened twice.
                if (BaseActivity.isFastClick()) return;

                viewIndex=position;

                // `position` comes from the list and indexes `datasetList` directly.
                curr0 = datasetList.get(viewIndex).getCurr();    //当前记录单据金额
                TextView textNoteno = (TextView) view.findViewById(R.id.text_noteno);

                Intent intent = new Intent();
                intent.setClass(XsskzrActivity.this, Xsskzr_noteActivity.class);
                // The note number is read from the row's text view, which `getView` filled from
                // the same record.
                intent.putExtra("noteno", textNoteno.getText().toString());
                startActivity(intent);
            }
        });

        //开始日期初始化
        sMindate= DateUtil.dateToStr(new Date());
        //结束日期初始化
        sMaxdate=sMindate;

        //调用查找(关键)
        myFind();
    }

    //返回(直接结束当前页面)
    @Override
    protected void myReturn() {
        this.finish();
    }

    //弹出右边上角菜单
    @Override
    protected void myRightButtonClick() {
        // Builds a new menu on every tap. Item order decides the index passed to
        // `onMenuItemClick`: 0 is add, 1 is filter.
        mTopRightMenu = new TopRightMenu(this);
        List<MenuItem> menuItems = new ArrayList<>();
        menuItems.add(new MenuItem(R.drawable.menu_add_24dp, "增加"));
        menuItems.add(new MenuItem(R.drawable.menu_filter_24dp, "过滤"));

        mTopRightMenu
                .setWidth((int) (getWindowManager().getDefaultDisplay().getWidth() * 0.4))        //宽度
                .showIcon(true)
                .dimBackground(true)
                .needAnimationStyle(true)
                .setAnimationStyle(R.style.TRM_ANIM_STYLE)
                .addMenuList(menuItems)
                .setOnMenuItemClickListener(new TopRightMenu.OnMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int i) {
                        switch(i){
                            case 0:
                                //单据增加
                                curr0=0.0;
                                Intent intent = new Intent();
                                intent.setClass(XsskzrActivity.this, Xsskzr_noteActivity.class);
                                intent.putExtra("noteno","");  //增加新单据
                                startActivity(intent);
                                break;
                            case 1:
                                //过滤条件
                                Intent intent2 = new Intent();
                                intent2.setClass(XsskzrActivity.this, Xsskzr_filterActivity.class);
                                startActivity(intent2);
                                break;
                            default:
                                break;
                        }
                    }
                })
                .showAsDropDown(buttonRight);
    }

    //查找
    @Override
    protected void myFind(){
        // `totalrecord` -1 marks that no server total has arrived yet. In `onLoad`, 0 >= -1 then
        // ends loading until a reply sets the real total.
        page=1;
        totalrecord=-1;     //总记录数(-1时表示是首次)
        showrecord=0;       //已显示记录数

        datasetList.clear();    //列表清空
        myAdapter.notifyDataSetChanged();
        // Both lists are cleared together, so the duplicate check in `myLoadView` starts empty for
        // the new query.
        keys.clear();           //keys清空
        myLoaddata();           //列表记录加载
    }

    // 数据加载
    @Override
    protected void myLoaddata() {
        //准备post的数据内容
        JSONObject object = new JSONObject();
        try {
            // The search box text goes into every request, including later pages, so editing it
            // without calling `myFind` changes what the next page matches.
            object.put("findbox", editFindbox.getText());
            object.put("page", page);
            object.put("pagesize", pagesize);
            object.put("fieldlist", "a.id,a.noteno,a.notedate,a.curr,a.remark,a.custid,a.houseid,a.payid,a.handmanid,a.handno,a.operant,a.checkman,b.custname,c.housename,d.epname as handmanname,e.payname,a.statetag");
            object.put("orderlist", "notedate desc ");
            object.put("mindate", sMindate);
            object.put("maxdate", sMaxdate);
            object.put("remark", sRemark);
            object.put("noteno", sNoteno);
            object.put("handno", sHandno);
            if (iStatetag<2){ object.put("statetag", iStatetag); }      //状态筛选

            if (lHouseid>0){ object.put("houseid", lHouseid); }         //店铺id

            // -1 passes this check, unlike the other ids, which need to be above 0.
            if (lPayid>=-1){ object.put("payid", lPayid); }             //收付类别[注意:这里是-1]
            if (lHandmanid>0){ object.put("handmanid", lHandmanid); }   //经手人id
            if (lCustid>0){ object.put("custid", lCustid); }            //客户id
        } catch (JSONException e) {
            ToastUtil.makeText(instance, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }

        //签名信息
        String sign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), progtitle);
        //测试示例: {"sign":"loaddata|1000|1000|1000|收银缴款","data":{"page":1,"pagesize":30}}
        String json ="{\"sign\":" + sign + ",\"data\":" + object + "}";
        String url = userInfo.getApiurl() + "incomecurr/list.do";

        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only messages with this `what` value are handled; any other message is ignored.
                if (msg.what == 291) {
                    String strResult = msg.obj.toString();
                    try {
                        JSONObject jsonObject = new JSONObject(strResult);
                        int code = jsonObject.getInt("code");
                        if (code == 0) {                                            //错误情况
                            ToastUtil.makeText(XsskzrActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            // On failure the page counter is stepped back, so the next pull asks
                            // for the same page again; page 1 is never lowered.
                            if (page > 1) {
                                page--;
                            }
                            CustomProgressDialog.dismissprogress();
                        }else if (code<0){                                          //需要重新登录
                            //错误提示
                            setMsg(jsonObject.getString("msg"));
                            //重新登录
                            myRelogin(XsskzrActivity.this);
                        }else{                                                      //成功情况
                            // 加载数据
                            myLoadView(jsonObject.getString("data"));
                            CustomProgressDialog.dismissprogress();
                        }
                    } catch (JSONException e) {
                        if (page > 1) {
                            page--;
                        }
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(XsskzrActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        // The progress dialog is shown before the thread starts and is dismissed in the error and
        // success branches above.
        CustomProgressDialog.showprogress(this, "", false);

        //开启线程去访问网络
        new Thread(new AccessNetwork("POST", url, json, handler)).start();
    }

    //信息显示
    private void myLoadView(String data) {
        try {
            JSONObject json1 = new JSONObject(data);
            //json1包含total、totalcurr和list数组
            totalrecord = json1.getInt("total");

            //更新总金额，格式化成两位小数
            totalcurr=Double.parseDouble(json1.getString("totalcurr"));
            // The sum shown is the server's total for the whole query, not the sum of the rows
            // loaded so far.
            textSumcurr.setText(ToolUtil.formatNumber(totalcurr, 2));

            //取出对象list数组
            JSONArray jsonArray = new JSONArray(json1.getString("list"));
            int iLen=jsonArray.length();        //记录条数
            for (int i = 0; i < iLen; i++) {
                JSONObject json2 = jsonArray.getJSONObject(i);
                // The note number is the key that decides whether a row is new.
                String noteno=json2.getString("noteno");            //自动单据号码
                //检查是否存在, 如果不存在就加入清单
                int iIndex=keys.indexOf(noteno);
                // Rows already in `keys`, for example ones added by `myAdd` or shifted onto a
                // later page, are skipped, so a record never appears twice.
                if (iIndex<0) {
                    //增加到记录列表中
                    Incomecurr sd = new Incomecurr();
                    sd.setNoteno(noteno);                                               //单据号码
                    // Keeps the first 16 characters, so "2017-04-17 11:30:00" becomes "2017-04-17
                    // 11:30". A shorter value throws and ends up in the catch below.
                    sd.setNotedate(json2.getString("notedate").substring(0,16));        //单据日期
                    sd.setHousename(json2.getString("housename"));                      //店铺名称
                    sd.setHandmanname(json2.getString("handmanname"));                  //经手人名称
                    sd.setCustname(json2.getString("custname"));                        //客户名称
                    sd.setPayname(json2.getString("payname"));                          //费用名称
                    sd.setStatetag(json2.getInt("statetag"));                           //状态
                    sd.setCurr(Double.parseDouble(json2.getString("curr")));            //总金额
                    sd.setOperant(json2.getString("operant"));                          //操作员
                    //放入datasetList中
                    datasetList.add(sd);

                    showrecord +=1;
                    keys.add(noteno);
                }
            }
            //更新列表
            myAdapter.notifyDataSetChanged();

            //刷新界面上已显示记录条数
            showrecord = keys.size();
            textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord+"条)");
        }catch(Exception e){
            // Rows added before a parse error stay in the list and are shown.
            myAdapter.notifyDataSetChanged();
            ToastUtil.makeText(this, "数据异常:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    //上拉加载下一页
    @Override
    public void onLoad() {
        // Stops when every server record is shown. For example, with 30 shown of 45, loading goes
        // on; with 45 of 45, it stops.
        if (showrecord >= totalrecord){
            listView.loadComplete();
            return;
        }
        Handler handler=new Handler();
        Runnable runnable=new Runnable() {
            @Override
            public void run() {
                page+=1;
                myLoaddata();
                listView.loadComplete();
            }
        };
        // Loading waits one second, then moves to the next page and calls `myLoaddata`.
        handler.postDelayed(runnable, 1000);
    }

    //列表适配器
    public class MyAdapter extends BaseAdapter {

        // 添加Item
        public int addItem(Incomecurr obj) {
            // Changes only `datasetList`; `keys` and the record counters are left as they are,
            // unlike `myAdd` and `myDelete`.
            datasetList.add(0, obj);
            notifyDataSetChanged();
            return getCount();
        }

        // 删除Item
        public int deleteItem(int iID) {
            datasetList.remove(iID);
            notifyDataSetChanged();
            return getCount();
        }

        // 更新Item
        public int updateItem(int iID, Incomecurr obj) {
            // Replaces the record at that position and returns the unchanged count.
            datasetList.set(iID, obj);
            notifyDataSetChanged();
            return getCount();
        }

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
            // The id is just the position, so it changes when rows are inserted above.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row view is inflated only when none is recycled. Its `ViewHolder` is stored as
            // the tag, so reused views skip the `findViewById` calls.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_xsskzr, null);
                mHolder = new ViewHolder();
                mHolder.textNoteno = (TextView) convertView.findViewById(R.id.text_noteno);
                mHolder.textNotedate = (TextView) convertView.findViewById(R.id.text_notedate);
                mHolder.textHousename = (TextView) convertView.findViewById(R.id.text_housename);
                mHolder.textOperant = (TextView) convertView.findViewById(R.id.text_operant);
                mHolder.textCustname = (TextView) convertView.findViewById(R.id.text_custname);
                mHolder.textCurr = (TextView) convertView.findViewById(R.id.text_curr);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }

            Incomecurr amount=datasetList.get(position);
            mHolder.textNoteno.setText(amount.getNoteno());//单据号码,唯一字段
            mHolder.textNotedate.setText(amount.getNotedate());  //例如: 2017-04-17 11:30
            mHolder.textOperant.setText(amount.getOperant());            //操作员
            // Shows the shop name and the payment name joined by a dot.
            mHolder.textHousename.setText(amount.getHousename()+"."+amount.getPayname());      //店铺名称.费用名称
            mHolder.textCustname.setText(amount.getCustname());          //客户名称
            mHolder.textCurr.setText(ToolUtil.formatDecimal(amount.getCurr(),2));//单据总金额,保留两位小数
            //状态为1显示为colorAccent
            //其他显示为colorAccent2
            if (amount.getStatetag()==1){
                mHolder.textNoteno.setTextColor(getResources().getColor(R.color.colorAccent));
            }else{
                mHolder.textNoteno.setTextColor(getResources().getColor(R.color.colorAccent2));
            }

            return convertView;
        }

        class ViewHolder {
            TextView textNoteno;
            TextView textNotedate;
            TextView textHousename;
            TextView textOperant;
            TextView textCustname;
            TextView textCurr;
        }

        /**
         * Shared scratch holder, overwritten on each `getView` call and only valid inside it.
         */
        private ViewHolder mHolder;
    }

}
