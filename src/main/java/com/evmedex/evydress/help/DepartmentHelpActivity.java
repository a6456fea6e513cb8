/*
 * Shows a searchable, page-by-page list of departments from the server and returns the one the
 * user picks to the calling screen with result code 103. myFind resets paging and the keys list,
 * then myLoaddata posts a signed request on a background thread. The main-thread Handler passes a
 * successful reply to myLoadView, which appends rows whose ids are not yet shown. PullListView
 * calls onLoad at the end of the list, which asks for the next page until showrecord reaches
 * totalrecord. A row click or the top-right button sets the result and finishes.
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
import android.widget.TextView;
import android.widget.Toast;

import com.evmedex.evydress.BaseActivity;
import com.evmedex.evydress.BaseProg1Activity;
import com.evmedex.evydress.R;
import com.evmedex.evydress.model.Department;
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

public class DepartmentHelpActivity extends BaseProg1Activity implements PullListView.LoadListener{
    public TopRightMenu mTopRightMenu;

    /**
     * Used by the ListView and by updateSingleRow. It reads rows straight from datasetList, so
     * each change to that list is followed by notifyDataSetChanged.
     */
    public MyAdapter myAdapter = new MyAdapter();
    /**
     * Rows in reply order, one per distinct dptid. Only myFind clears it and only myLoadView
     * appends to it.
     */
    public ArrayList<Department> datasetList = new ArrayList<Department>();
    public Integer noused=0;
    //-------------------------------------------------------- onCreate 方法 ----------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comm_listview);

        myInit(true);
        buttonRight.setBackgroundResource(R.drawable.go_erase_32dp);
        textTitle.setText("部门帮助");

        //ListView初始化
        listView =findViewById(R.id.listView);
        // Registers this activity as the PullListView load listener, so reaching the end of the
        // list calls onLoad.
        listView.setInteface(this);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.account_line2)));//设置空隙颜色和间距
        listView.setDividerHeight(2);
        editFindbox.setHint("请输入部门名称、拼音码查询");
        listView.setAdapter(myAdapter);

        //ListView事件初始化
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
                if (BaseActivity.isFastClick()) return;

                TextView textDptid = view.findViewById(R.id.text_dptid);
                TextView textDptname = view.findViewById(R.id.text_dptname);
                // The id is parsed from the text the adapter bound into the tapped row, not looked
                // up in datasetList. Non-numeric text would throw NumberFormatException.
                Long obdeptid = Long.parseLong(textDptid.getText().toString());
                Intent intent = new Intent();
                intent.putExtra("dptname",textDptname.getText().toString());
                intent.putExtra("dptid",obdeptid);
                // The caller receives result code 103 with dptname as a String and dptid as a
                // Long. myReturn then finishes the activity.
                setResult(103,intent);
                myReturn();
            }
        });

        myFind();
    }

    //右上角按钮单击事件，点击后返回空的选择
    @Override
    protected void myRightButtonClick() {
        Intent intent = new Intent();
        intent.putExtra("dptname","");
        // Clears the selection with an empty name and id 0. Here dptid is stored as an int extra,
        // whereas a row click stores a Long, so the extra's type depends on the path taken.
        intent.putExtra("dptid",0);
        setResult(103,intent);
        myReturn();
    }
    //返回
    @Override
    protected void myReturn() {
        finish();
    }


    // ----------------------- adapter类 -----------------------
    public class MyAdapter extends BaseAdapter {
        /**
         * A single holder field is overwritten on every getView call, so it is only meaningful
         * within that call.
         */
        private MyAdapter.ViewHolder mHolder;

        class ViewHolder {
            TextView textDptid;
            TextView textDptname;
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
            // Ids are list positions, so they change when myFind rebuilds the list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // With no recycled row, a new one is inflated and its TextViews are cached in the tag.
            // A recycled row reuses its cached holder and only gets new text.
            if (null == convertView) {
                convertView = getLayoutInflater().inflate(R.layout.item_defidepa, null);
                mHolder = new MyAdapter.ViewHolder();
                mHolder.textDptid = convertView.findViewById(R.id.text_dptid);
                mHolder.textDptname = convertView.findViewById(R.id.text_dptname);
                convertView.setTag(mHolder);
            } else {
                mHolder = (MyAdapter.ViewHolder) convertView.getTag();
            }

            Department model = datasetList.get(position);
            mHolder.textDptid.setText(model.getDptid().toString());
            mHolder.textDptname.setText(model.getDptname());

            return convertView;
        }
    }

    //------------------ 从网络查询数据，并显示 ---------------------------------
    @Override
    protected void myFind() {
        //清空数据
        page = 1;
        // With total -1 and 0 shown, onLoad's check (0 >= -1) blocks paging until the first reply
        // sets the real total.
        totalrecord = -1;
        showrecord = 0;
        datasetList.clear();
        myAdapter.notifyDataSetChanged();
        // keys holds the ids already shown. Clearing it lets a new search show ids that appeared
        // in the previous one.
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
            jsonObject.put("fieldlist", "a.dptid,a.dptname,a.noused");
            jsonObject.put("orderlist","dptname,dptid"); //可选
            // The field list, order and noused 0 are fixed. Only findbox and page vary between
            // requests.
            jsonObject.put("noused", 0);
        } catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }

        String servicetype = "部门帮助";
        String sign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), servicetype);
        // The body has the form {"sign":…,"data":…}, with sign inserted exactly as getSign
        // returned it.
        String requestdata = "{\"sign\":" + sign + ",\"data\":" + jsonObject + "}";
        final String RequestURL = userInfo.getApiurl() + "department/list.do";

        //异步请求
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Only what 291 is handled. Any other message falls through without dismissing
                    // the progress dialog.
                    case 291:
                        String rejsontext = msg.obj.toString();
                        JSONObject rejsonObject;
                        try {
                            rejsonObject = new JSONObject(rejsontext);
                            // Code 0 is a refusal: its msg is shown and page steps back so the
                            // next onLoad repeats that page. For example, a failed page 3 leaves
                            // page at 2, and onLoad's page++ asks for 3 again.
                            if (rejsonObject.getInt("code")==0) {
                                ToastUtil.makeText(DepartmentHelpActivity.this, rejsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                                if (page > 1) {
                                    page--;
                                }
                                CustomProgressDialog.dismissprogress();
                            }else if(rejsonObject.getInt("code")<0) {
                                setMsg(rejsonObject.getString("msg"));
                                myRelogin(DepartmentHelpActivity.this);
                            }else{
                                // Any positive code counts as success, and the data string is
                                // parsed by myLoadView.
                                myLoadView(rejsonObject.getString("data"));
                                CustomProgressDialog.dismissprogress();
                            }
                        } catch (JSONException e) {
                            // An unparsable reply gets the same page rollback as code 0, plus a
                            // connection-error toast.
                            if (page > 1) {
                                page--;
                            }
                            CustomProgressDialog.dismissprogress();
                            ToastUtil.makeText(DepartmentHelpActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }

                        break;
                }
            }
        };

        //异步请求执行
        CustomProgressDialog.showprogress(this, "", false);
        // The progress dialog is shown before the thread starts. Every handled reply except a
        // negative code dismisses it.
        new Thread(new AccessNetwork("POST", RequestURL, requestdata, handler)).start();
    }

    //循环加载数据进listview
    private void myLoadView(String rejsontext) {
        JSONObject rejsonObject;
        try {
            rejsonObject = new JSONObject(rejsontext);
            // The server's total match count, which onLoad compares with showrecord to decide
            // whether more pages exist.
            totalrecord = rejsonObject.getInt("total");//总记录数
            JSONArray jsonarrylist = new JSONArray(rejsonObject.getString("list"));

            int nu = jsonarrylist.length();
            for (int i = 0; i < nu; i++) {
                JSONObject tempObject = jsonarrylist.getJSONObject(i);
                Long dptid = tempObject.getLong("dptid");
                // Ids already in keys are skipped, so a row that reappears on a later page is
                // shown once. indexOf scans the whole list each time.
                if (keys.indexOf(dptid.toString()) < 0) {//不存在该id的话
                    Department department = new Department();
                    department.setDptid(dptid);
                    department.setDptname(tempObject.getString("dptname"));

                    datasetList.add(department);
                    showrecord += 1;
                    keys.add(dptid.toString());
                }
            }
            myAdapter.notifyDataSetChanged();
            // Recomputed from keys.size(), replacing the running count. For example, if page 1
            // brings 20 new ids and page 2 brings 20 with one repeat, the result is 39.
            showrecord = keys.size();
            textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");
        } catch (Exception e) {
            // If the data block is malformed partway, rows added before the failure stay in the
            // list.
            myAdapter.notifyDataSetChanged();
            ToastUtil.makeText(this, "数据异常:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

//------------------------------------ onLoad加载数据 -----------------------------
    //接口中onLoad方法
    @Override
    public void onLoad() {
        // Paging stops once shown rows reach the total, for example 45 of 45. It also stops before
        // the first reply, because totalrecord is still -1.
        if (showrecord >= totalrecord) {
            //没有更多数据，加载完毕
            listView.loadComplete();
            return;
        }
        //延迟一秒加载下一页数据
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // page advances before the request. A failed reply steps it back in the handler.
                page++;
                myLoaddata();
                // Runs as soon as the request is started, not when its reply arrives.
                listView.loadComplete();
            }
        },1000);
    }

    //单行更新数据的方法
    public void updateSingleRow(ListView listView, int key) {
        // Only an on-screen row has a child view to rebind, at index key minus the first visible
        // position. For example, key 12 with rows 10–18 visible is child 2.
        int start = listView.getFirstVisiblePosition();
        int end = listView.getLastVisiblePosition();
        if (key >= start && key <= end) {
            View convertView = listView.getChildAt(key - start);
            // getView rebinds that existing child in place from datasetList, so its return value
            // is not needed.
            myAdapter.getView(key, convertView, listView);
        }
    }
}
