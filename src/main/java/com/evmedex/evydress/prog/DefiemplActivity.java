/*
 * Shows a paged, searchable list of employees loaded from the server's employe/list.do endpoint,
 * with row buttons that open the brand, customer, supplier and warehouse screens for one employee.
 * myFind resets paging and the inherited keys list, then myLoaddata posts a signed JSON request on
 * a background thread. The Handler parses the reply, and myLoadView appends only employees whose
 * epid is not yet in keys, which MyAdapter then renders. onLoad fetches the next page while
 * showrecord is below totalrecord. myAdd, myDelete and the filter fields are public and reachable
 * through the static instance, so the list and footer counts can change without a reload.
 */
package com.evmedex.evydress.prog;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evmedex.evydress.BaseActivity;
import com.evmedex.evydress.BaseProgActivity;
import com.evmedex.evydress.R;
import com.evmedex.evydress.model.Employe;
import com.evmedex.pullview.PullXListView;
import com.evmedex.tools.AccessNetwork;
import com.evmedex.tools.CustomProgressDialog;
import com.evmedex.tools.DateUtil;
import com.evmedex.tools.HttpUtil;
import com.evmedex.tools.ToastUtil;
import com.evmedex.tools.ToolUtil;
import com.evmedex.tools.UserInfo;
import com.evmedex.toprightmenu.MenuItem;
import com.evmedex.toprightmenu.TopRightMenu;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DefiemplActivity extends BaseProgActivity implements PullXListView.LoadListener {

    /**
     * Reads datasetList directly, so every change to that list must be followed by
     * notifyDataSetChanged on the UI thread.
     */
    public MyAdapter myAdapter = new MyAdapter();
    /**
     * Rows in display order; each epid here also appears as a string in keys, which is what
     * duplicate checks use.
     */
    public ArrayList<Employe> datasetList = new ArrayList<>();
    public PullXListView listView;
    /**
     * Set in onCreate to the most recently created instance of this screen.
     */
    public  static  DefiemplActivity instance=null;
    public TopRightMenu mTopRightMenu;


    //过滤参数
    public String epname="";
    /**
     * Filters are sent only when set: strings only when non-empty, houseid only above 0, levelid
     * only at 0 or more (so -1 means no level filter), and noused only below 2 (so 2 or more sends
     * no noused filter).
     */
    public String mobile="";
    public String epno="";
    public String housename="";
    public String levelname="";
    public Long  houseid=0L;
    public Long  levelid=-1L;
    public Integer noused=0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comm_listviewx);
        instance=this;
        myInit(true);

        buttonRight.setBackgroundResource(R.drawable.go_more_32dp);
        listView = (PullXListView) findViewById(R.id.listView);
        // Registers this activity's onLoad as the list's load-more callback.
        listView.setInteface(this);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.account_line2)));
        listView.setDividerHeight(2);

        //查询
        editFindbox.setHint("请输入姓名、拼音码、账号查询");


        //绑定数据适配器
        listView.setAdapter(myAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Ignores rapid repeat taps so the detail screen is not opened twice.
                if(BaseActivity.isFastClick()) return;
                viewIndex=i;
                // The epid is read back from the row's text_epid view, which getView always fills
                // with the epid's own text, so parseLong gets a number.
                TextView textEpid=((TextView)view.findViewById(R.id.text_epid));
                Intent intent = new Intent();
                intent.setClass(DefiemplActivity.this, Defiempl1Activity.class);
                intent.putExtra("epid", Long.parseLong(textEpid.getText().toString()));
                startActivity(intent);

            }
        });
        //非管理员禁止向左划
        if(userInfo.getGlevelid()!=0 && userInfo.getGlevelid()!=5){
            // Sliding is enabled only when glevelid is 0 or 5; any other level cannot slide rows.
            listView.setSlideEnabled(false);
        }

        // First load uses the default filters: noused 0, no warehouse and no level.
        myFind();
    }


    /**
     * Precondition: position must be a valid index in datasetList. keys holds strings, so the
     * lookup uses epid.toString().
     */
    public void myDelete(int position,Long epid){
        datasetList.remove(position);
        myAdapter.notifyDataSetChanged();

        int i=keys.indexOf(epid.toString());
        if(i>=0){
            keys.remove(i);
        }
        // Counts come from keys rather than a decrement. Example: pagesize 20 with 40 shown gives
        // 39 after a delete, and page becomes 39/20 = 1, so the next onLoad asks for page 2 again;
        // rows already in keys are skipped there.
        showrecord=keys.size(); //已显示记录
        page=showrecord/pagesize;
        totalrecord--; //总记录
        textFooter.setText("已显示"+showrecord +"条记录(共"+totalrecord+"条)");
    }

    /**
     * Inserts at the top and records the epid in keys, so a later page that returns this employee
     * will not add it twice. page is left unchanged.
     */
    public void myAdd(Employe employe){
        datasetList.add(0,employe);
        myAdapter.notifyDataSetChanged();
        keys.add(employe.getEpid().toString());
        showrecord=keys.size(); //已显示记录
        totalrecord++; //总记录
        textFooter.setText("已显示"+showrecord +"条记录(共"+totalrecord+"条)");
    }


    @Override
    protected void myReturn() {
        finish();
    }

    @Override
    protected void myRightButtonClick() {
        // A new menu is built on every click. Its item positions are what the switch below keys
        // on: 0 is add, 1 is filter.
        mTopRightMenu=new TopRightMenu(this);
        List<MenuItem> menuItems=new ArrayList<>() ;
        menuItems.add(new MenuItem(R.drawable.menu_add_24dp,"增加"));
        menuItems.add(new MenuItem(R.drawable.menu_filter_24dp,"过滤"));

        // Menu width is 40% of the screen; on a 1080 px wide display that is 432 px.
        int width = this.getWindowManager().getDefaultDisplay().getWidth();
        mTopRightMenu
                .setWidth((int) (width * 0.4))
                .showIcon(true)
                .dimBackground(true)
                .needAnimationStyle(true)
                .setAnimationStyle(R.style.TRM_ANIM_STYLE)
                .addMenuList(menuItems)
                .setOnMenuItemClickListener(new TopRightMenu.OnMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position) {
                        switch (position){
                            case 0:
                                Intent intent = new Intent();
                                intent.setClass(DefiemplActivity.this, Defiempl1Activity.class);
                                intent.putExtra("epid", 0);
                                startActivity(intent);
                                break;
                            case 1: //过滤
                                //跳转
                                Intent intent2 = new Intent();
                                intent2.setClass(DefiemplActivity.this,Defiempl2Activity.class);
                                startActivity(intent2);
                                break;
                        }
                    }
                })
                .showAsDropDown(buttonRight);
    }


    @Override
    protected void myFind() {
        // totalrecord starts at -1, so onLoad's check 0 >= -1 stops paging until the first reply
        // sets the real total.
        page = 1;
        totalrecord = -1;
        showrecord = 0;
        datasetList.clear();
        myAdapter.notifyDataSetChanged();
        // keys must be cleared with the rows; otherwise re-fetched employees would be treated as
        // duplicates and dropped.
        keys.clear();
        myLoaddata();
    }


    @Override
    protected void myLoaddata() {
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("findbox", editFindbox.getText());
            jsonData.put("page", page);
            jsonData.put("pagesize", pagesize);
            // These columns are the fields myLoadView reads from each list item.
            jsonData.put("fieldlist", "a.epid,a.epname,a.epno,b.housename,c.levelname,a.noused,a.imagename");
            // Sorting by name with epid as a tiebreak keeps the row order fixed between page
            // requests.
            jsonData.put("orderlist", "epname,epid");
            if(noused<2) jsonData.put("noused",noused);
            if(!epname.equals(""))  jsonData.put("epname",epname);
            if(!epno.equals(""))  jsonData.put("epno",epno);
            if(!mobile.equals(""))  jsonData.put("mobile",mobile);
            if(houseid>0) jsonData.put("houseid",houseid);
            if(levelid>=0) jsonData.put("levelid",levelid);
        } catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }

        // Built by string concatenation, so getSign's result is inserted as-is and must itself be
        // valid JSON.
        String params = "{\"sign\":" + HttpUtil.getSign(userInfo.getAccid(),userInfo.getUserid(),userInfo.getAccesskey(), progtitle) +
                        ",\"data\":" + jsonData + "}";
        String url=userInfo.getApiurl() + "employe/list.do";

        // Created on the UI thread, so handleMessage runs there, and adapter and list changes in
        // it happen on the main thread.
        Handler handler = new Handler()  {

            @Override
            public void handleMessage(Message msg) {
                // Messages with any other what value are ignored.
                if (msg.what == 291) {
                    String result = msg.obj.toString();
                    try {
                        JSONObject json = new JSONObject(result);
                        int rc=json.getInt("code");

                        // Code 0 is a server-reported failure: its message is shown and page steps
                        // back, so the next load asks for the same page again. A negative code
                        // triggers re-login, and a positive code carries data.
                        if (rc == 0) {
                            ToastUtil.makeText(DefiemplActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
                            if (page > 1) {
                                page--;
                            }
                            CustomProgressDialog.dismissprogress();
                        } else if (rc < 0) {
                            setMsg(json.getString("msg"));
                            myRelogin(DefiemplActivity.this);
                        } else {
                            String data=json.getString("data");
                            myLoadView(data);
                            CustomProgressDialog.dismissprogress();

                        }
                    } catch (JSONException e) {
                        // A reply that cannot be parsed is reported as a connection problem, and
                        // page is restored as in the failure case.
                        if (page > 1) {
                            page--;
                        }
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(DefiemplActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                }
            }
        };

        //显示进度
        CustomProgressDialog.showprogress(this,"",false);

        // AccessNetwork performs the POST off the UI thread and delivers the reply through the
        // handler.
        new Thread(new AccessNetwork("POST", url, params, handler)).start();

    }


    /**
     * Expects data as an object with total and list, where list is read as a string and parsed
     * again as an array.
     */
    private void myLoadView(String data) {
        try {
            JSONObject json = new JSONObject(data);

            totalrecord = json.getInt("total");
            JSONArray jsonList = new JSONArray(json.getString("list"));
            int rc= jsonList.length();
            for(int i = 0; i < rc; i++){
                JSONObject item = jsonList.getJSONObject(i);
                Long epid =item.getLong("epid") ;
                // Skips employees already shown. Example: page 2 returns 20 rows, one of them
                // added earlier by myAdd, so 19 rows are appended.
                int f=keys.indexOf(epid.toString());
                if(f<0){
                    Employe employe=new Employe();
                    employe.setEpid(epid);
                    employe.setEpname(item.getString("epname"));
                    employe.setEpno(item.getString("epno"));
                    employe.setHousename(item.getString("housename"));
                    employe.setLevelname(item.getString("levelname"));
                    employe.setImagename(item.getString("imagename"));
                    employe.setNoused(item.getInt("noused"));
                    datasetList.add(employe);
                    showrecord++; //本页数据
                    keys.add(epid.toString());
                }
            }

            myAdapter.notifyDataSetChanged();
            // Overwrites the per-row count above with the size of keys, which also includes rows
            // added by myAdd.
            showrecord=keys.size();  //真实数据
            textFooter.setText("已显示"+showrecord+"条记录(共"+ totalrecord +"条)");

        }catch(Exception e){
            myAdapter.notifyDataSetChanged();
            ToastUtil.makeText(this, "数据异常:"+e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }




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
            // Ids are plain positions, so they change whenever rows are inserted or removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mHolder = null;

            // A new row view is inflated only when none is recycled. Its child views are cached in
            // a ViewHolder stored as the tag, so reused views skip findViewById.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_defiempl, null);
                mHolder = new ViewHolder();

                mHolder.textEpid = (TextView) convertView.findViewById(R.id.text_epid);
                mHolder.textEpname = (TextView) convertView.findViewById(R.id.text_epname);
                mHolder.textEpno = (TextView) convertView.findViewById(R.id.text_epno);
                mHolder.textHousename = (TextView) convertView.findViewById(R.id.text_housename);
                mHolder.textLevelname = (TextView) convertView.findViewById(R.id.text_levelname);
                mHolder.imageHead = (CircleImageView)convertView.findViewById(R.id.image_head);
                mHolder.buttonCust = (Button) convertView.findViewById(R.id.button_cust);
                mHolder.buttonBrand = (Button) convertView.findViewById(R.id.button_brand);
                mHolder.buttonProv = (Button) convertView.findViewById(R.id.button_prov);
                mHolder.buttonHouse = (Button) convertView.findViewById(R.id.button_house);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }
            Employe employe = datasetList.get(position);
            mHolder.textEpid.setText(employe.getEpid().toString());
            mHolder.textEpname.setText(employe.getEpname());
            mHolder.textEpno.setText(employe.getEpno());
            mHolder.textHousename.setText(employe.getHousename());
            mHolder.textLevelname.setText(employe.getLevelname());
           // Inactive employees (noused 1) are drawn in textColor1; any other value uses
           // colorAccent.
           if(employe.getNoused()==1){
               mHolder.textEpname.setTextColor(getResources().getColor(R.color.textColor1));
           }else{
               mHolder.textEpname.setTextColor(getResources().getColor(R.color.colorAccent));
           }

            // 显示员工头像
            String hostfile=UserInfo.ALOSS_FILE_HOST+"imghead/head_"+employe.getEpid()+".jpg";
            if(ToolUtil.isNull(employe.getImagename())){
                DateUtil.dateToStr(new Date(),"yyyy-MM-dd");
            }
            //默认头像
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.defahead)
                    .fallback (R.drawable.defahead)
                    .error(R.drawable.defahead);
            Glide.with(DefiemplActivity.this)
                    .load(hostfile)
                    .apply(options)
                    .into(mHolder.imageHead);


            // Final copies let the listeners capture this row's values. Listeners are reattached
            // on every bind, so a recycled view never opens a previous row's employee.
            final Long epid =employe.getEpid();
            final String epname =employe.getEpname();
            mHolder.buttonHouse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                  myButtonSwitch(view,epid,epname);
                }
            });
            mHolder.buttonBrand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    myButtonSwitch(view,epid,epname);
                }
            });
            mHolder.buttonCust.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    myButtonSwitch(view,epid,epname);
                }
            });
            mHolder.buttonProv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    myButtonSwitch(view,epid,epname);
                }
            });

            return convertView;
        }

        //自定义控件集合
        class ViewHolder {
            TextView textEpid;
            TextView textEpname;
            TextView textEpno;
            TextView textHousename;
            TextView textLevelname;
            CircleImageView imageHead;
            Button buttonCust;
            Button buttonBrand;
            Button buttonProv;
            Button buttonHouse;

        }
    }


    //员工权限按钮
    private void myButtonSwitch(View view,final Long epid ,final String epname){
        // Closes any row left slid open before leaving this screen.
        listView.slideBack();  //重置

        // The clicked view's id selects the target screen, and each target gets the employee's
        // name and Long id. Ids not listed here do nothing.
        Intent intent =null;
        switch(view.getId()){
            case R.id.button_brand: //品牌
                intent =new Intent();
                intent.setClass(DefiemplActivity.this,Defiempl_brandActivity.class);
                intent.putExtra("epname",epname);
                intent.putExtra("epid",epid);
                startActivity(intent);
                break;
            case R.id.button_cust: //客户
                intent =new Intent();
                intent.setClass(DefiemplActivity.this,Defiempl_custActivity.class);
                intent.putExtra("epname",epname);
                intent.putExtra("epid",epid);
                startActivity(intent);
                break;
            case R.id.button_prov: //供应商
                intent =new Intent();
                intent.setClass(DefiemplActivity.this,Defiempl_provActivity.class);
                intent.putExtra("epname",epname);
                intent.putExtra("epid",epid);
                startActivity(intent);
                break;
            case R.id.button_house: //仓库
                intent =new Intent();
                intent.setClass(DefiemplActivity.this, Defiempl_houseActivity.class);
                intent.putExtra("epname",epname);
                intent.putExtra("epid",epid);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onLoad() {

        // Stops when every record is shown. Example: total 45 with 40 shown sends the next page
        // after one second; with 45 shown, nothing is sent.
        if(showrecord >= totalrecord){
            listView.loadComplete();  //全部加载完毕，停止加载
        }else{
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // page is advanced before the request, and a code 0 or parse failure in the
                    // handler steps it back.
                    page++;
                    myLoaddata();
                    // The loading indicator stops as soon as the request starts, not when its
                    // reply arrives.
                    listView.loadComplete();  //停止加载
                }}, 1000
            );

        }
    }

    /**
     * 刷新指定行
     * @param listView
     * @param pos
     */
    public void updateSingleRow(ListView listView, int pos) {
        // Only rows on screen are redrawn. The child index is pos minus the first visible
        // position: with the first visible row 10 and pos 12, child 2 is rebound through getView
        // using its existing view.
        int start = listView.getFirstVisiblePosition();  //可视行
        int end = listView.getLastVisiblePosition();
        if (pos >= start && pos <= end) {
            View view = listView.getChildAt(pos - start);
            myAdapter.getView(pos, view, listView);
        }
    }
}
