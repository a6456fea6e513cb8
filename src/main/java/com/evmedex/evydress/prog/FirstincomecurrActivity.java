/*
 * Lists first-income notes page by page from the server's firstincomecurr/list.do endpoint and
 * shows them in a pull-to-load list. onCreate sets both date bounds to today and calls myFind.
 * myFind resets the paging counters and calls myLoaddata, which posts the filter as JSON on a
 * background thread. The Handler parses the reply on the UI thread and passes the data to
 * myLoadView, which appends rows whose note number is not yet in keys. The static instance lets
 * other screens set the filter fields and call myFind, myAdd or myDelete to change this list in
 * place.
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
import com.evmedex.evydress.model.Firstincomecurr;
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

public class FirstincomecurrActivity extends BaseProgActivity  implements PullListView.LoadListener {
    /**
     * Set in onCreate to the last created list screen; the filter screen reads and writes the
     * s/l/i filter fields below through it.
     */
    public static FirstincomecurrActivity instance = null;

    public TextView textSumcurr;
    public TopRightMenu mTopRightMenu;
    /**
     * Reads datasetList directly, so every change to that list must be followed by
     * notifyDataSetChanged.
     */
    public MyAdapter myAdapter = new MyAdapter();   //创建适配器实例

    /**
     * Row order matches adapter positions; keys holds the same note numbers and is used to skip
     * duplicates.
     */
    public ArrayList<Firstincomecurr> datasetList = new ArrayList<Firstincomecurr>();

    /**
     * Filter values sent by myLoaddata; sMaxdate stays null until onCreate sets it.
     */
    public String sMindate = "";
    public String sMaxdate;
    public String sRemark = "";
    public String sNoteno = "";
    public String sHandno = "";
    public String sHousename = "";
    public String sCustname = "";
    public Integer iOrderid = 0;
    /**
     * 2 means no state filter, because statetag is only sent when the value is below 2.
     */
    public Integer iStatetag = 2;
    /**
     * 0 means no house or customer filter, because these ids are only sent when greater than 0.
     */
    public Long lHouseid = 0l;
    public Long lCustid = 0l;

    public Double totalcurr;
    /**
     * Set to the tapped row's amount before its note opens, or to 0 when a new note is added.
     */
    public Double curr0;  //原记录的应收金额

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comm_note);

        instance = this;

        myInit(true);

        buttonRight.setBackgroundResource(R.drawable.go_more_32dp);
        // Only the currency total is shown; myLoadView fills it from the response's totalcurr.
        findViewById(R.id.text_sumamt).setVisibility(View.INVISIBLE);
        textSumcurr = (TextView) findViewById(R.id.text_sumcurr);
        textSumcurr.setGravity(Gravity.RIGHT);
        editFindbox.setHint("请输入单据号、供应商、店铺名称查询");

        listView = (PullListView) findViewById(R.id.listView);
        listView.setInteface(this);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.account_line2)));
        listView.setDividerHeight(2);
        listView.setAdapter(myAdapter);  //设置适配器

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores a rapid second tap so two note screens are not opened.
                if (BaseActivity.isFastClick()) return;

                viewIndex=position;

                curr0 = datasetList.get(viewIndex).getCurr();

                // The note number comes from the row's own TextView, not from datasetList.
                TextView textNoteno = (TextView) view.findViewById(R.id.text_noteno);

                Intent intent = new Intent();
                intent.setClass(FirstincomecurrActivity.this, Firstincomecurr_noteActivity.class);
                intent.putExtra("noteno", textNoteno.getText().toString());
                startActivity(intent);
            }

        });

        // Both bounds are set to today, so the first query covers a single day.
        sMindate = DateUtil.dateToStr(new Date());
        sMaxdate = sMindate;
        myFind();
    }

    @Override
    protected void myReturn() {
        this.finish();
    }

    @Override
    protected void myRightButtonClick() {
        // The menu is rebuilt on every click and is 40% of the display width, e.g. 1080 px gives
        // 432 px.
        mTopRightMenu = new TopRightMenu(this);
        List<MenuItem> menuItems = new ArrayList<>();
        menuItems.add(new MenuItem(R.drawable.menu_add_24dp, "增加"));
        menuItems.add(new MenuItem(R.drawable.menu_filter_24dp, "过滤"));
        mTopRightMenu
                .setWidth((int)(getWindowManager().getDefaultDisplay().getWidth() * 0.4))
                .showIcon(true)
                .dimBackground(true)
                .needAnimationStyle(true)
                .setAnimationStyle(R.style.TRM_ANIM_STYLE)
                .addMenuList(menuItems)
                .setOnMenuItemClickListener(new TopRightMenu.OnMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position) {
                        switch (position) {
                            case 0: //增加
                                // An empty noteno opens the note screen for a new note, so there
                                // is no previous amount.
                                curr0 = (double) 0;
                                Intent intent = new Intent();
                                intent.setClass(FirstincomecurrActivity.this, Firstincomecurr_noteActivity.class);
                                intent.putExtra("noteno", "");
                                startActivity(intent);
                                break;
                            case 1: //过滤
                                // The filter screen writes its values back through instance and
                                // calls myFind itself.
                                intent = new Intent();
                                intent.setClass(FirstincomecurrActivity.this, Firstincomecurr_filterActivity.class);
                                startActivity(intent);
                                break;
                        }
                    }
                })
                .showAsDropDown(buttonRight);
    }

    //往列表增加一个对象
    public void myAdd(Firstincomecurr obj){
        // Inserts at the top and records the key, so if a later page returns the same note number
        // it is skipped. totalrecord grows by one to keep the footer consistent.
        datasetList.add(0,obj);
        myAdapter.notifyDataSetChanged();

        keys.add(obj.getNoteno());
        showrecord = keys.size();
        totalrecord++;
        textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");
    }

    //从列表中删除一个对象
    public void myDelete(int viewindex,String strkey){
        // viewindex addresses datasetList and strkey addresses keys; the two are removed
        // separately.
        datasetList.remove(viewindex);
        myAdapter.notifyDataSetChanged();

        int rowindex = keys.indexOf(strkey);
        if (rowindex >= 0) keys.remove(rowindex);
        showrecord = keys.size();
        // Recomputed from the rows still shown with integer division. For example, 41 rows with a
        // pagesize of 20 gives page 2.
        page = showrecord / pagesize;
        totalrecord--;
        textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");
    }

    //查询
    @Override
    protected void myFind(){
        // totalrecord -1 makes onLoad's check (0 >= -1) finish at once until a response sets the
        // real total.
        page=1;
        totalrecord=-1;
        showrecord=0;

        //清除listView
        datasetList.clear();
        myAdapter.notifyDataSetChanged();
        // Clearing keys restarts duplicate detection for the new query.
        keys.clear();

        myLoaddata();
    }

    //访问网络数据
    @Override
    protected void myLoaddata() {
        JSONObject data = new JSONObject();    //业务数据data
        try {
            data.put("findbox",editFindbox.getText());  //输入的检索条件
            data.put("page",page);        //当前页号
            data.put("pagesize",pagesize);      //页面大小
            // The server returns these columns, newest notes first.
            data.put("fieldlist","a.id,a.noteno,a.notedate,a.curr,a.remark,a.custid,a.houseid,a.handno,a.operant,a.checkman,b.custname,c.housename,a.statetag");
            data.put("orderlist","notedate desc ");  //自定义排序条件
            data.put("mindate",sMindate);
            data.put("maxdate",sMaxdate);
            data.put("remark",sRemark);
            data.put("noteno",sNoteno);
            data.put("handno",sHandno);
            // Optional filters are sent only when set: statetag only as 0 or 1, and ids only when
            // positive.
            if (iStatetag < 2) data.put("statetag",iStatetag);
            if (lHouseid>0) data.put("houseid",lHouseid);
            if (lCustid>0) data.put("custid",lCustid);
        } catch (JSONException e) {
            ToastUtil.makeText(instance,"系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }

        //post请求的参数结构
        String sign = HttpUtil.getSign(userInfo.getAccid(),userInfo.getUserid(),userInfo.getAccesskey(),progtitle);
        // The body is built by string concatenation. sign goes in unquoted, exactly as getSign
        // returns it, and data is written through its toString.
        String postdata="{\"sign\":"+sign+",\"data\":"+data+"}";

        //请求地址
        String url=userInfo.getApiurl()+ "firstincomecurr/list.do";

        // Created here on the UI thread, so handleMessage and the view updates it triggers run
        // there. Only messages whose what is 291 are handled.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 291) {    //接收到响应数据
                    String data = msg.obj.toString(); //响应的JSON数据结果
                    try {
                        JSONObject jsonobj = new JSONObject(data);

                        int iStatus = jsonobj.getInt("code");
                        // Code 0 is a server error. page-- undoes onLoad's increment, so the next
                        // load asks for the same page again.
                        if (iStatus==0){   //后台发生错误
                            String iMessage = jsonobj.getString("msg");

                            ToastUtil.makeText(FirstincomecurrActivity.this, iMessage, Toast.LENGTH_SHORT).show();

                            if (page > 1) {
                                page--;
                            }
                            CustomProgressDialog.dismissprogress();
                        }else if (iStatus<0){  //没有权限
                            String iMessage = jsonobj.getString("msg");
                            setMsg(iMessage);
                            myRelogin(FirstincomecurrActivity.this);
                        }else{ //接收数据
                            String datalist = jsonobj.getString("data");
                            myLoadView(datalist);
                            CustomProgressDialog.dismissprogress();
                        }

                    } catch (JSONException e) {
                        // Unparseable replies are handled like a network error: page is rolled
                        // back and a toast is shown.
                        if (page > 1) {
                            page--;
                        }
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(FirstincomecurrActivity.this,"网络连接异常，请检查！",Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };

        //初始化进度条
        CustomProgressDialog.showprogress(this,"",false);

        //创建访问网络线程
        AccessNetwork myAccessNetwork = new AccessNetwork("POST",url,postdata,handler);
        // The request runs off the UI thread; its result comes back only through handler.
        Thread thread = new Thread(myAccessNetwork);
        thread.start();
    }

    //接收数据，并处理
    private void myLoadView(String data) {
        try {
            JSONObject obj = new JSONObject(data);
            // total is the server-side count and sets when onLoad stops asking for more pages.
            totalrecord = obj.getInt("total");
            // totalcurr arrives as a string. A value that does not parse throws
            // NumberFormatException, which the catch(Exception) below handles.
            totalcurr = Double.parseDouble(obj.getString("totalcurr"));
            textSumcurr.setText(ToolUtil.formatNumber(totalcurr,2));

            JSONArray jsonarray = new JSONArray(obj.getString("list")); //接收后台List集合

            int l = jsonarray.length();
            for (int i = 0; i < l; i++) {
                JSONObject obj2 = jsonarray.getJSONObject(i);
                String strkey=obj2.getString("noteno");

                // Linear search in keys; a note already shown, for example one inserted by myAdd,
                // is not added twice.
                int rowindex = keys.indexOf(strkey);
                if (rowindex<0) {
                    Firstincomecurr obj3 = new Firstincomecurr();

                    //本条记录未重复出现
                    obj3.setNoteno(strkey);
                    // Keeps the first 16 characters of notedate. A shorter value throws
                    // StringIndexOutOfBoundsException, which is caught below.
                    obj3.setNotedate(obj2.getString("notedate").substring(0, 16));
                    obj3.setHousename(obj2.getString("housename"));
                    obj3.setCustname(obj2.getString("custname"));
                    obj3.setStatetag(obj2.getInt("statetag"));
                    obj3.setCurr(Double.parseDouble(obj2.getString("curr")));
                    obj3.setOperant(obj2.getString("operant"));

                    //将数据加入到arraylist，增加后，才能在界面上显示
                    datasetList.add(obj3);
                    showrecord++;
                    keys.add(strkey);
                }
            }
            //通知listView，数据已更新
            myAdapter.notifyDataSetChanged();

            // Recounted from keys, which also includes rows added through myAdd, rather than kept
            // from the increments above.
            showrecord = keys.size();
            textFooter.setText("已显示"+showrecord+"条记录(共"+totalrecord+"条)");
        } catch (Exception e) {
            // Rows parsed before the failure stay in datasetList and are still shown.
            myAdapter.notifyDataSetChanged();
            ToastUtil.makeText(this,"数据异常:"+e.getMessage(),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 刷新加载数据
     */
    @Override
    public void onLoad() {
        // Stops loading once the shown rows reach the server total, e.g. 20 of 20.
        if (showrecord.intValue() >= totalrecord.intValue()) {
            listView.loadComplete();
        } else {
            // Waits 1000 ms, then requests the next page. loadComplete runs as soon as the request
            // starts, not when the reply arrives.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    page++;
                    // 分页查询表格
                    myLoaddata();
                    // 通知listview 加载完毕
                    listView.loadComplete();
                }
            }, 1000);
        }
    }


    /**
     * addItem, deleteItem and updateItem change only datasetList. Unlike myAdd and myDelete, they
     * do not touch keys or the record counters.
     */
    public class MyAdapter extends BaseAdapter {
        private ViewHolder mHolder;
        class ViewHolder{
            TextView textNoteno;
            TextView textNotedate;
            TextView textHousename;
            TextView textRemark;
            TextView textOperant;
            TextView textCustname;
            TextView textCurr;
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
            // The id is the position itself.
            return position;
        }
        //增加一条记录
        public int addItem(Firstincomecurr item) {
            datasetList.add(0, item);
            notifyDataSetChanged();//数据集变化后,通知adapter
            return getCount();
        }
        //删除一条记录
        public int deleteItem(int position) {
            datasetList.remove(position);
            notifyDataSetChanged();//数据集变化后,通知adapter
            return getCount();
        }
        //修改某一行的记录
        public int updateItem(int position, Firstincomecurr item) {
            datasetList.set(position, item);
            notifyDataSetChanged();//数据集变化后,通知adapter
            return getCount();
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated only when none is recycled. Its ViewHolder is stored in
            // the tag and read back on reuse.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_firstincomecurr, null);
                mHolder = new ViewHolder();
                /**得到各个控件的对象*/
                mHolder.textNoteno=(TextView) convertView.findViewById(R.id.text_noteno);
                mHolder.textNotedate=(TextView) convertView.findViewById(R.id.text_notedate);
                mHolder.textHousename=(TextView) convertView.findViewById(R.id.text_housename);
                mHolder.textOperant=(TextView) convertView.findViewById(R.id.text_operant);
                mHolder.textCustname=(TextView) convertView.findViewById(R.id.text_custname);
                mHolder.textCurr=(TextView) convertView.findViewById(R.id.text_curr);
                convertView.setTag(mHolder);  //绑定ViewHolder对象
            }else{
                mHolder = (ViewHolder) convertView.getTag();
            }
            Firstincomecurr item=datasetList.get(position);

            mHolder.textNoteno.setText(item.getNoteno());
            mHolder.textNotedate.setText(item.getNotedate());
            mHolder.textOperant.setText(item.getOperant());
            mHolder.textHousename.setText(item.getHousename());
            mHolder.textCustname.setText(item.getCustname());
            mHolder.textCurr.setText(ToolUtil.formatDecimal(item.getCurr(),2));

            // Statetag 1 colours the note number with colorAccent; every other value uses
            // colorAccent2.
            if (item.getStatetag()==1) {
                mHolder.textNoteno.setTextColor(getResources().getColor(R.color.colorAccent));
            }else{
                mHolder.textNoteno.setTextColor(getResources().getColor(R.color.colorAccent2));
            }

            return convertView;
        }
    }

    //根据原index位置更新listView项目的内容
    public void updateSingleRow(ListView listView1, int viewindex) {
        // Only rows on screen are redrawn. Child index = viewindex - first visible, e.g. 7 - 5 =
        // 2.
        int start = listView1.getFirstVisiblePosition();
        int end = listView1.getLastVisiblePosition();
        if (viewindex < start || viewindex > end) return;

        View view = listView1.getChildAt(viewindex - start);
        // Passing the existing child as convertView makes getView rebind that view in place
        // instead of inflating a new one.
        myAdapter.getView(viewindex, view ,listView1);
    }

}
