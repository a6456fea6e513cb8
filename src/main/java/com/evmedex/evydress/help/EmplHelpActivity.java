/*
 * Shows a searchable, page-by-page list of employees with their names and the two extra columns,
 * and returns the picked employee to the caller with result code 108. An optional findbox extra
 * pre-fills the search before the first myFind. myFind resets paging and the keys list, and
 * myLoaddata posts a signed request on a worker thread. The main-thread Handler hands a successful
 * reply to myLoadView, which appends employees whose epid is not yet shown. PullListView calls
 * onLoad at the list end, which fetches further pages until every matching record is shown.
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evmedex.evydress.BaseActivity;
import com.evmedex.evydress.BaseProg1Activity;
import com.evmedex.evydress.R;
import com.evmedex.evydress.model.Employe;
import com.evmedex.pullview.PullListView;
import com.evmedex.tools.AccessNetwork;
import com.evmedex.tools.CustomProgressDialog;
import com.evmedex.tools.HttpUtil;
import com.evmedex.tools.ToastUtil;
import com.evmedex.toprightmenu.TopRightMenu;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmplHelpActivity extends BaseProg1Activity implements PullListView.LoadListener{
    public TopRightMenu mTopRightMenu;
    /**
     * Used by the ListView and updateSingleRow. It reads rows from datasetList, so each change to
     * that list is followed by notifyDataSetChanged.
     */
    public MyAdapter myAdapter = new MyAdapter();
    /**
     * Employees in reply order, one per distinct epid. Only myFind clears it and only myLoadView
     * appends to it.
     */
    public ArrayList<Employe> datasetList = new ArrayList<>();

    //----------------------------------------------------  onCreate 方法 ----------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comm_listview);

        myInit(true);
        buttonRight.setBackgroundResource(R.drawable.go_erase_32dp);
        textTitle.setText("职员帮助");

        //ListView初始化
        listView =findViewById(R.id.listView);
        // Makes this activity the PullListView load listener, so scrolling to the end calls
        // onLoad.
        listView.setInteface(this);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.account_line2)));//设置空隙颜色和间距
        listView.setDividerHeight(2);
        editFindbox.setHint("请输入职员姓名、拼音码、账号查询");
        listView.setAdapter(myAdapter);

        //ListView事件初始化
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
                if (BaseActivity.isFastClick()) return;

                TextView textEpid = view.findViewById(R.id.text_epid);
                TextView textEpname = view.findViewById(R.id.text_epname);
                // The epid is parsed from the text bound into the tapped row rather than taken
                // from datasetList. Non-numeric text would throw NumberFormatException.
                Long obdeptid = Long.parseLong(textEpid.getText().toString());
                Intent intent = new Intent();
                intent.putExtra("epname",textEpname.getText().toString());
                intent.putExtra("epid",obdeptid);
                // The caller receives result code 108 with epname as a String and epid as a Long.
                setResult(108,intent);
                myReturn();
            }
        });

        // 显示按照父窗体传来的条件查询出的数据
        Bundle bundle = getIntent().getExtras();//得到Bundle对象包装的数据
        // The search box is filled before myFind runs, so the very first query already uses the
        // caller's filter.
        if(bundle!=null&&bundle.containsKey("findbox")) {
            editFindbox.setText(bundle.getString("findbox"));
        }
        myFind();
    }

    //右上角按钮单击事件，点击后返回空的选择
    @Override
    protected void myRightButtonClick() {
        Intent intent = new Intent();
        intent.putExtra("epname","");
        // Returns an empty choice with id 0. Here epid is stored as an int extra, while a row
        // click stores a Long.
        intent.putExtra("epid",0);
        setResult(108,intent);
        myReturn();
    }
    //返回
    @Override
    protected void myReturn() {
        finish();
    }

    // ------------------------------------ adapter类 ----------------------------------
    public class MyAdapter extends BaseAdapter {
        /**
         * A single holder field is overwritten on every getView call and is only meaningful within
         * it.
         */
        private ViewHolder mHolder;

        class ViewHolder {
            TextView textEpid;
            TextView textEpname;
            TextView textHousename;
            TextView textLevelname;
            RelativeLayout rl;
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
            // Ids are positions and change whenever myFind rebuilds the list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated only when none is recycled, and its views are cached in the
            // tag. rl_head is hidden once at inflation, and recycled rows keep it hidden.
            if (null == convertView) {
                convertView = getLayoutInflater().inflate(R.layout.item_defiempl, null);
                mHolder = new ViewHolder();
                mHolder.textEpid = convertView.findViewById(R.id.text_epid);
                mHolder.textEpname = convertView.findViewById(R.id.text_epname);
                mHolder.textHousename = convertView.findViewById(R.id.text_housename);
                mHolder.textLevelname = convertView.findViewById(R.id.text_levelname);
                mHolder.rl = convertView.findViewById(R.id.rl_head);
                mHolder.rl.setVisibility(View.GONE);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }

            Employe model = datasetList.get(position);
            mHolder.textEpid.setText(model.getEpid().toString());
            mHolder.textEpname.setText(model.getEpname());
            mHolder.textHousename.setText(model.getHousename());
            mHolder.textLevelname.setText(model.getLevelname());

            return convertView;
        }
    }

    //------------------ 从网络查询数据，并显示 ---------------------------------
    @Override
    protected void myFind() {
        //清空数据
        page = 1;
        // With total -1 and 0 shown, onLoad's test (0 >= -1) holds back paging until the first
        // reply.
        totalrecord = -1;
        showrecord = 0;
        datasetList.clear();
        myAdapter.notifyDataSetChanged();
        // Clearing the shown-id list lets a new search list employees that also appeared in the
        // previous result.
        keys.clear();
        myLoaddata();
    }

    @Override
    protected void myLoaddata() {
        //准备请求数据
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("findbox", editFindbox.getText());
            jsonObject.put("page", page); //当前第几页
            jsonObject.put("pagesize", pagesize); //每页多少行
            // Only the fixed field list, order and noused 0 filter are sent besides the search
            // text and page.
            jsonObject.put("fieldlist", "a.epid,a.epname,a.epno,b.housename,c.levelname,a.noused,a.imagename");
            jsonObject.put("orderlist", "epname,epid"); //可选
            jsonObject.put("noused", 0);
        } catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }

        // The service name used in the signature is the title text set in onCreate. Changing that
        // title changes the signed servicetype.
        String servicetype = textTitle.getText().toString();
        String sign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), servicetype);
        // The body has the form {"sign":…,"data":…}, with the signature inserted as returned by
        // getSign.
        String requestdata = "{\"sign\":" + sign + ",\"data\":" + jsonObject + "}";
        final String RequestURL = userInfo.getApiurl() + "employe/list.do";

        //异步请求
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Only what 291 is handled. Other messages leave the progress dialog showing.
                    case 291:
                        String rejsontext = msg.obj.toString();
                        JSONObject rejsonObject;
                        try {
                            rejsonObject = new JSONObject(rejsontext);
                            // Code 0 means the query was refused: msg is shown and page steps back
                            // so the next onLoad retries it. For example, a failed page 2 resets
                            // page to 1, and the next page++ requests 2 again.
                            if (rejsonObject.getInt("code")==0) {
                                ToastUtil.makeText(EmplHelpActivity.this, rejsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                                if (page > 1) {
                                    page--;
                                }
                                CustomProgressDialog.dismissprogress();
                            }else if(rejsonObject.getInt("code")<0) {
                                setMsg(rejsonObject.getString("msg"));
                                myRelogin(EmplHelpActivity.this);
                            }else{
                                // Every positive code is treated as success, and the data string
                                // is parsed by myLoadView.
                                myLoadView(rejsonObject.getString("data"));
                                CustomProgressDialog.dismissprogress();
                            }
                        } catch (JSONException e) {
                            // A reply that is not valid JSON rolls page back like code 0 and
                            // reports a connection problem.
                            if (page > 1) {
                                page--;
                            }
                            CustomProgressDialog.dismissprogress();
                            ToastUtil.makeText(EmplHelpActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                        break;
                }
            }
        };

        //异步请求执行
        CustomProgressDialog.showprogress(this, "", false);
        // The dialog shown just before starting the thread is dismissed by the handler's success,
        // refusal and parse-error paths.
        new Thread(new AccessNetwork("POST", RequestURL, requestdata, handler)).start();
    }

    //循环加载数据进listview
    private void myLoadView(String rejsontext) {
        JSONObject rejsonObject;
        try {
            rejsonObject = new JSONObject(rejsontext);
            // The full match count on the server, which onLoad compares with showrecord.
            totalrecord = rejsonObject.getInt("total");//总记录数
            JSONArray jsonarrylist = new JSONArray(rejsonObject.getString("list"));

            int nu = jsonarrylist.length();
            for (int i = 0; i < nu; i++) {
                JSONObject tempObject = jsonarrylist.getJSONObject(i);
                Long epid = tempObject.getLong("epid");

                // An epid already in keys is skipped, so an employee repeated on a later page
                // appears once. indexOf is a linear scan of keys.
                if (keys.indexOf(epid.toString()) < 0) {//不存在该id的话
                    Employe employe = new Employe();

                    employe.setEpid(epid);
                    employe.setEpname(tempObject.getString("epname"));
                    // getString throws if levelname or housename is absent. The catch below then
                    // keeps the rows added so far and shows the error text.
                    employe.setLevelname(tempObject.getString("levelname"));
                    employe.setHousename(tempObject.getString("housename"));

                    datasetList.add(employe);

                    showrecord += 1;
                    keys.add(epid.toString());
                }
            }
            myAdapter.notifyDataSetChanged();
            // Overrides the running count with the distinct-id count. For example, two pages of 20
            // sharing one epid give 39.
            showrecord = keys.size();
            textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");
        } catch (Exception e) {
            myAdapter.notifyDataSetChanged();
            ToastUtil.makeText(this, "数据异常:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    //------------------------------------ onLoad加载数据 -----------------------------
    //接口中onLoad方法
    @Override
    public void onLoad() {
        // No more pages once shown rows reach the total, for example 45 of 45. Before the first
        // reply the test passes trivially against -1.
        if (showrecord >= totalrecord) {
            //没有更多数据，加载完毕
            listView.loadComplete();
            return;
        }
        //延迟一秒加载下一页数据
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // page is bumped first. The handler undoes this if the reply fails.
                page++;
                myLoaddata();
                // Runs right after the request is started, before its reply arrives.
                listView.loadComplete();
            }
        },1000);
    }
    //单行更新数据的方法
    public void updateSingleRow(ListView listView, int key) {
        // Rebinding is only possible for visible rows. The child index is key minus the first
        // visible position, for example key 7 with rows 5–12 visible is child 2.
        int start = listView.getFirstVisiblePosition();
        int end = listView.getLastVisiblePosition();
        if (key >= start && key <= end) {
            View convertView = listView.getChildAt(key - start);
            // Rebinds the existing child view in place from datasetList. The returned view is the
            // same one and is not used.
            myAdapter.getView(key, convertView, listView);
        }
    }
}
