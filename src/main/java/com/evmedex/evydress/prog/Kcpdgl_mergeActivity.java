/*
 * Lists temporary count notes from tempcheckh/list.do, lets the user tick several, and posts their
 * note numbers to warecheckh/merge.do to merge them into the note open in Kcpdgl_noteActivity.
 * onCreate sets a default 30-day range and takes the house from Kcpdgl_noteActivity.instance, then
 * calls myFind. myFind resets paging and selection and calls myLoaddata, which sends a signed JSON
 * request on a worker thread; the reply reaches a UI-thread Handler, and myLoadView appends unseen
 * rows to datasetList and keys. Taps toggle note numbers in notenos, which both the adapter and
 * myGo read. Kcpdgl_noteActivity.instance and KcpdglActivity.instance must be set before this
 * screen opens.
 */
package com.evmedex.evydress.prog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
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

import com.evmedex.evydress.BaseActivity;
import com.evmedex.evydress.BaseProgActivity;
import com.evmedex.evydress.R;
import com.evmedex.evydress.model.Tempcheckh;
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

/**
 * 合并盘点
 */

public class Kcpdgl_mergeActivity extends BaseProgActivity implements PullListView.LoadListener{
    /**
     * The adapter reads datasetList and notenos directly, so it always shows the current rows and
     * selection.
     */
    public MyAdapter myAdapter=new MyAdapter();
    /**
     * Rows loaded so far across all pages; myFind clears it and myLoadView appends to it.
     */
    public ArrayList<Tempcheckh> datasetList=new ArrayList<Tempcheckh>();
    /**
     * Set in onCreate, so it holds the most recently created instance of this screen.
     */
    public static Kcpdgl_mergeActivity instance=null;
    public TopRightMenu mTopRightMenu;
    private TextView textSumamt;
    private TextView textSumcurr;
    /**
     * Note numbers of the ticked rows, in tap order; myGo sends them, and getView uses them to
     * restore checkbox state on recycled views.
     */
    public List<String> notenos=new ArrayList<String>();
    /**
     * Sent as maxdate and mindate; onCreate sets them to today and 30 days before.
     */
    public String sMaxdate;
    public String sMindate="";
    /**
     * Sent as wareno, remark, noteno and handno in every list request; empty strings are sent as
     * they are.
     */
    public String sWareno="";
    public String sRemark="";
    public String sNoteno="";
    public String sHandno="";
    public String sHousename="";
    public String sWarename="";
    public String sProdyear="";
    public String sSeasonname="";
    public Integer iOrderid=0;
    public Integer iStatetag=2;
    /**
     * Sent as houseid only when greater than 0, so 0 means no house filter.
     */
    public Long lHouseid=0l;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comm_note);
        instance=this;
        myInit(true);

        textTitle.setText("选择临盘单");
        buttonRight.setBackgroundResource(R.drawable.go_more_32dp);

        textSumamt=(TextView)findViewById(R.id.text_sumamt);
        textSumcurr=(TextView)findViewById(R.id.text_sumcurr);

        editFindbox.setHint("请输入单据号、店铺名称及简称查询");

        listView=(PullListView)findViewById(R.id.listView);
        // Registers this activity so a pull-to-load on the list calls onLoad.
        listView.setInteface(this);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.account_line2)));
        listView.setDividerHeight(2);
        listView.setAdapter(myAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores rapid repeated taps so one tap cannot toggle a row twice.
                if(BaseActivity.isFastClick()) return;
                CheckBox tempBox=(CheckBox)view.findViewById(R.id.checkbox_selbj);
                // The checkbox is flipped first and notenos then follows its new state; the index
                // is looked up before any add.
                tempBox.setChecked(!tempBox.isChecked());
                String tempNoteno= datasetList.get(position).getNoteno();
                int row=notenos.indexOf(tempNoteno);
                if(tempBox.isChecked()){
                    notenos.add(tempNoteno);
                }else{
                    // Removes by index; the row >= 0 guard skips removal when the number was never
                    // in the list.
                    if(row>=0) notenos.remove(row);
                }
                System.out.println(">>>>>>>  "+notenos.toString());

            }
        });

        //加载默认日期范围30天
        sMaxdate= DateUtil.dateToStr(new Date());
        // The window ends today and starts 30 days earlier, both as date strings from DateUtil.
        sMindate=DateUtil.dateToStr(DateUtil.getDataAdd(sMaxdate,-30));

        //设置默认店铺
        lHouseid= Kcpdgl_noteActivity.instance.houseid;
        sHousename= Kcpdgl_noteActivity.instance.textHousename.getText().toString();

        myFind();

    }

    @Override
    protected void myReturn() {
        finish();

    }

    @Override
    protected void myRightButtonClick() {
        // The menu is rebuilt on every tap. Its width is 40% of the screen width, so a 1080-pixel
        // display gives 432.
        mTopRightMenu = new TopRightMenu(this);
        List<MenuItem> menuItems = new ArrayList<>();
        menuItems.add(new MenuItem(R.drawable.menu_go_24dp, "确认合并"));
        menuItems.add(new MenuItem(R.drawable.menu_filter_24dp, "过滤"));
        mTopRightMenu
                .setWidth(((int) (getWindowManager().getDefaultDisplay().getWidth()*0.4)))               //宽度
                .showIcon(true)                         //显示菜单图标
                .dimBackground(true)                    //背景变暗
                .needAnimationStyle(true)               //显示动画
                .setAnimationStyle(R.style.TRM_ANIM_STYLE)
                .addMenuList(menuItems)
                .setOnMenuItemClickListener(new TopRightMenu.OnMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position) {
                        switch (position) {
                            case 0:
                                // With nothing ticked, only a toast is shown and no dialog opens.
                                if(notenos.size()<=0){
                                    ToastUtil.makeText(Kcpdgl_mergeActivity.this,"请选择要合并的临时盘点单!", Toast.LENGTH_SHORT).show();
                                }else{
                                    AlertDialog.Builder builder=new AlertDialog.Builder(Kcpdgl_mergeActivity.this);
                                    builder.setIcon(R.drawable.dialog_question);
                                    builder.setTitle("提示信息");
                                    builder.setMessage("您是否要合并选中的临时盘点单?");
                                    builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The merge request is sent only after the user
                                            // confirms; the negative button just closes the
                                            // dialog.
                                            myGo();
                                        }
                                    });
                                    builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                                    builder.show();
                                }
                                break;
                            case 1:
                                // Opens the filter screen; this method does not reload the list
                                // itself.
                                Intent intent=new Intent();
                                intent.setClass(Kcpdgl_mergeActivity.this,Kcpdgl_merge_filterActivity.class);
                                startActivity(intent);
                                break;
                            default:
                                break;
                        }
                    }
                })
                .showAsDropDown(buttonRight);
    }

    private void myGo(){
        int iCount=notenos.size();
        String sRtn="";
        // Builds a comma-separated list of single-quoted numbers, so notenos [A1, B2] becomes
        // 'A1','B2', and one item gives 'A1' with no comma.
        for(int i=0;i<iCount;i++){
            if(i>0) sRtn +=",";
            sRtn +="'"+notenos.get(i)+"'";
        }

        JSONObject data = new JSONObject();
        try {
            // The target note number comes from the note screen's instance.
            data.put("noteno", Kcpdgl_noteActivity.instance.noteno);
            data.put("notenos", sRtn);
        } catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }

        // The signature here uses KcpdglActivity.instance.progtitle, while myLoaddata uses this
        // screen's progtitle.
        String sign= HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(),KcpdglActivity.instance.progtitle);
        // The body is built by string concatenation, and sign is inserted without quotes, so
        // getSign's result must already be a valid JSON value.
        String strUrl="{\"sign\":"+sign+",\"data\":"+data+"}";
        String posturl= userInfo.getApiurl()+"warecheckh/merge.do";

        // The Handler is created on the UI thread, so the reply is handled there. Only messages
        // whose what is 291 are processed; all others are ignored.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if(msg.what==291){
                    String rtnmsg=msg.obj.toString();
                    try {
                        JSONObject jsonobj = new JSONObject(rtnmsg);
                        int rtncode = jsonobj.getInt("code");
                        // A code of 0 means the server refused: its message is shown and the
                        // screen stays open. A negative code calls myRelogin, and a positive code
                        // refreshes the note screen's list and closes this one.
                        if (rtncode == 0) {
                            ToastUtil.makeText(Kcpdgl_mergeActivity.this, jsonobj.getString("msg"), Toast.LENGTH_SHORT).show();
                            CustomProgressDialog.dismissprogress();
                        }else if(rtncode<0){
                            setMsg(jsonobj.getString("msg"));
                            myRelogin(Kcpdgl_mergeActivity.this);
                        }else{
                            CustomProgressDialog.dismissprogress();
                            Kcpdgl_noteActivity.instance.myFind();
                            myReturn();
                        }
                    } catch (JSONException e) {
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(Kcpdgl_mergeActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        // Shown as non-cancelable before the thread starts; each reply branch except the relogin
        // one dismisses it.
        CustomProgressDialog.showprogress(this,"",false);
        Thread t=new Thread(new AccessNetwork("POST",posturl,strUrl,handler));
        t.start();

    }

    @Override
    protected void myFind() {
        // totalrecord = -1 makes onLoad's check 0 >= -1 true, so a pull does nothing until the
        // first reply sets the real total.
        page=1;
        totalrecord=-1;
        this.showrecord=0;
        datasetList.clear();
        keys.clear();
        // The selection is cleared too, because the ticked rows may not be in the new result.
        notenos.clear();
        myLoaddata();
    }

    @Override
    protected void myLoaddata(){
        JSONObject data=new JSONObject();
        try {
            // The search text is put as the field's editable text object.
            data.put("findbox",editFindbox.getText());
            data.put("page",page);
            data.put("pagesize",pagesize);
            // Column and sort lists are passed to the server, so results come newest note date
            // first.
            data.put("fieldlist","a.id,a.noteno,a.notedate,a.operant,a.totalamt,a.totalcurr,b.housename,a.statetag");
            data.put("orderlist","notedate desc ");

            // ntid and statetag are fixed values in every list request.
            data.put("ntid","0");
            data.put("mindate",sMindate);
            data.put("maxdate",sMaxdate);
            data.put("remark",sRemark);
            data.put("noteno",sNoteno); //临时盘点单单据号
            data.put("handno",sHandno);
            data.put("wareno",sWareno);
            data.put("statetag",1);
            if(lHouseid>0) data.put("houseid",lHouseid);

        } catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }

        String sign= HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(),progtitle);
        String strUrl="{\"sign\":"+sign+",\"data\":"+data+"}";
        String posturl=userInfo.getApiurl()+"tempcheckh/list.do";

        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if(msg.what==291){
                    String rtnmsg=msg.obj.toString();
                    try {
                        JSONObject jsonobj = new JSONObject(rtnmsg);
                        int rtncode = jsonobj.getInt("code");
                        if (rtncode == 0) {
                            ToastUtil.makeText(Kcpdgl_mergeActivity.this, jsonobj.getString("msg"), Toast.LENGTH_SHORT).show();
                            // On a refusal or a parse failure, page steps back so the next onLoad
                            // asks for the same page again. For example, a failed page 3 leaves
                            // page at 2, and the next pull requests 3. Page never drops below 1.
                            if (page > 1) {
                                page--;
                            }
                            CustomProgressDialog.dismissprogress();
                        }else if(rtncode<0){
                            setMsg(jsonobj.getString("msg"));
                            myRelogin(Kcpdgl_mergeActivity.this);
                        }else{
                            // The reply's data field is passed on as text and parsed again in
                            // myLoadView.
                            myLoadView(jsonobj.getString("data"));
                            CustomProgressDialog.dismissprogress();
                        }
                    } catch (JSONException e) {
                        if (page > 1) {
                            page--;
                        }
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(Kcpdgl_mergeActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        CustomProgressDialog.showprogress(this,"",false);
        Thread t=new Thread(new AccessNetwork("POST",posturl,strUrl,handler));
        t.start();

    }

    private void myLoadView(String rtnmsg){
        try {
            JSONObject jsonobj = new JSONObject(rtnmsg);
            // The server's total drives onLoad's end-of-list check.
            totalrecord=jsonobj.getInt("total");

            // The footer totals come from the response, not from summing the loaded rows.
            Float temp=Float.parseFloat(jsonobj.getString("totalamt"));
            textSumamt.setText("总数量:"+ToolUtil.formatNumstr(temp.toString()));
            temp=Float.parseFloat(jsonobj.getString("totalcurr"));
            textSumcurr.setText("总金额:"+ToolUtil.formatNumber(temp,2));

            JSONArray mArr=new JSONArray(jsonobj.getString("list"));
            int num=mArr.length();

            for(int i=0;i<num;i++) {
                JSONObject obj = mArr.getJSONObject(i);

                String key=obj.getString("noteno");
                // Rows whose note number is already in keys are skipped, so overlapping pages do
                // not add duplicates.
                if(keys.indexOf(key)>=0) continue;

                Tempcheckh tempcheckh=new Tempcheckh();
                tempcheckh.setNoteno(key);
                // Keeps the first 16 characters, so a yyyy-MM-dd HH:mm:ss value shows as
                // yyyy-MM-dd HH:mm. A shorter string throws and is handled by the catch below.
                tempcheckh.setNotedate(obj.getString("notedate").substring(0,16));
                tempcheckh.setHousename(obj.getString("housename"));
                tempcheckh.setStatetag(obj.getInt("statetag"));
                tempcheckh.setTotalamt(Float.parseFloat(obj.getString("totalamt")));
                tempcheckh.setTotalcurr(Double.parseDouble(obj.getString("totalcurr")));
                tempcheckh.setOperant(obj.getString("operant"));

                datasetList.add(tempcheckh);
                showrecord +=1;
                keys.add(key);
            }
            myAdapter.notifyDataSetChanged();
            //按已加载的单据数重新计算显示记录数
            showrecord=keys.size();
            textFooter.setText("已显示"+showrecord+"条记录(共"+totalrecord+"条)");

        }catch (Exception e){
            // Rows added before the failure stay in the list; the view and the counter are
            // refreshed from keys all the same.
            myAdapter.notifyDataSetChanged();
            showrecord=keys.size();
            textFooter.setText("已显示"+showrecord+"条记录(共"+totalrecord+"条)");
            ToastUtil.makeText(Kcpdgl_mergeActivity.this, "数据异常:"+e.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onLoad() {
        // Once every server row is shown, the pull indicator is closed and no request is made.
        if(showrecord>=totalrecord){
            listView.loadComplete();
            return;
        }
        // The next page is requested after a one-second delay. loadComplete runs right after the
        // request starts, not when the reply arrives.
        new Handler().postDelayed(new Runnable(){
            public void run(){
                page += 1;
                myLoaddata();
                listView.loadComplete();
            }
        },1000);
    }

    public class MyAdapter extends BaseAdapter {
        //重写各方法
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
            // The position doubles as the id, so ids are not stable across inserts or removals.
            return position;
        }
        /**
         * Inserts at the top, refreshes the list and returns the new row count; deleteItem and
         * updateItem below follow the same pattern.
         */
        public int addItem(Tempcheckh item) {
            datasetList.add(0,item);
            notifyDataSetChanged();
            return getCount();
        }

        public int deleteItem(int position) {
            datasetList.remove(position);
            notifyDataSetChanged();
            return getCount();
        }

        public int updateItem(int position,Tempcheckh item){
            datasetList.set(position,item);
            notifyDataSetChanged();
            return getCount();
        }

        /**
         * One holder field is reused across calls and reassigned on every getView.
         */
        private ViewHolder mHolder;
        @Override
        public View getView(int position, View convert, ViewGroup parent) {
            if (convert == null) {
                // Inflated without a parent, so layout parameters from the row's root element are
                // not applied.
                convert = getLayoutInflater().inflate(R.layout.item_temppdgl, null);
                mHolder = new ViewHolder();
                mHolder.textNoteno=(TextView)convert.findViewById(R.id.text_noteno);
                mHolder.textNotedate=(TextView)convert.findViewById(R.id.text_notedate);
                mHolder.textHousename=(TextView)convert.findViewById(R.id.text_housename);
                mHolder.textOperant=(TextView)convert.findViewById(R.id.text_operant);
                mHolder.textTotalamt=(TextView)convert.findViewById(R.id.text_totalamt);
                mHolder.textTotalcurr=(TextView)convert.findViewById(R.id.text_totalcurr);
                mHolder.checkSelbj=(CheckBox)convert.findViewById(R.id.checkbox_selbj);
                // The checkbox is made visible here because merging needs row selection.
                mHolder.checkSelbj.setVisibility(View.VISIBLE);  //用于合并盘点，重新显示

                convert.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convert.getTag();
            }

            Tempcheckh temp=datasetList.get(position);
            // The checked state is rebuilt from notenos on every bind, so a recycled view never
            // shows another row's tick.
            mHolder.checkSelbj.setChecked(notenos.indexOf(temp.getNoteno())>=0);
            mHolder.textNoteno.setText(temp.getNoteno());
            mHolder.textNotedate.setText(temp.getNotedate());
            mHolder.textOperant.setText(temp.getOperant());
            mHolder.textHousename.setText(temp.getHousename());
            mHolder.textTotalamt.setText("数量:"+ToolUtil.formatNumstr(temp.getTotalamt().toString()));
            mHolder.textTotalcurr.setText("金额:"+ToolUtil.formatDecimal(temp.getTotalcurr(),2));

            // Rows with statetag 1 show the note number in colorAccent; every other value uses
            // colorAccent2.
            if(temp.getStatetag()==1){
                mHolder.textNoteno.setTextColor(getResources().getColor(R.color.colorAccent));
            }else{
                mHolder.textNoteno.setTextColor(getResources().getColor(R.color.colorAccent2));
            }

            return convert;
        }

        class ViewHolder {
            TextView textNoteno;
            TextView textNotedate;
            TextView textHousename;
            TextView textTotalamt;
            TextView textTotalcurr;
            TextView textOperant;
            CheckBox checkSelbj;

        }

    }

    //刷新adapter中特定的单条记录
    public void updateSingleRow(ListView listView, int pos) {
        int first = listView.getFirstVisiblePosition();
        int last = listView.getLastVisiblePosition();
        // Only visible rows are rebound; a row off screen gets fresh data when it scrolls into
        // view.
        if (pos < first || pos > last) {
            return;
        }
        // The ListView's children cover only the visible rows, so with first = 10 and pos = 12 the
        // child index is 2.
        final View target = listView.getChildAt(pos - first);
        // The existing row view is passed as the recycled view, so getView rebinds it in place
        // without inflating a new one.
        myAdapter.getView(pos, target, listView);
    }

}
