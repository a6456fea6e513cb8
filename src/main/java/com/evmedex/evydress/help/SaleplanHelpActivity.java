/*
 * Lets the user pick a sales promotion plan for a given bill and returns its noteno and displayed
 * name to the calling screen as an activity result. The caller supplies noteno, notedate and
 * houseid as extras; onCreate reads them before the first myFind, and myLoaddata sends them with
 * every page request. Each request runs on a new thread and returns through a Handler created on
 * the calling thread to myLoadView. myLoadView appends plans not yet seen, deduplicated by noteno
 * through keys, and refreshes MyAdapter. onLoad fetches further pages while fewer rows than the
 * server total are shown.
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
import com.evmedex.evydress.BaseProgActivity;
import com.evmedex.evydress.R;
import com.evmedex.evydress.model.Salepromplan;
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

//促销方案帮助
public class SaleplanHelpActivity extends BaseProgActivity implements PullListView.LoadListener {
    public MyAdapter myAdapter = new MyAdapter();
    public ArrayList<Salepromplan> datasetList = new ArrayList<Salepromplan>();
    public Integer noused =0;

    /**
     * Bill context taken from the launching intent and sent unchanged with every page request.
     */
    private String noteno ;
    private  String notedate;  //开单日期
    /**
     * Overwritten in onCreate; Bundle.getLong yields 0 when the houseid extra is absent.
     */
    private Long   houseid = 0L;

    public TopRightMenu mTopRightMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comm_listview);
        myInit( true );

        buttonRight.setBackgroundResource(R.drawable.go_erase_32dp);  //设置右侧按钮为“排除”icon
        textTitle.setText("选择促销方案");
        listView=(PullListView)findViewById(R.id.listView);
        listView.setInteface(this);//实现了下拉加载及加载更多的监听接口
        //设置listview的分割线
        listView.setDivider(new ColorDrawable(this.getResources().getColor(R.color.account_line2)));
        listView.setDividerHeight(2);

        //设置查询输入框内容
        editFindbox.setHint("请输入促销方案名称查询");
        listView.setAdapter( myAdapter);
        //listview item被点击时，返回选择的内容，关闭本页面
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Returns early when BaseActivity.isFastClick reports a rapid repeat tap, so a
                // double tap cannot set the result and finish twice.
                if ( BaseActivity.isFastClick() ) return;
                TextView textActionno = (TextView) view.findViewById(R.id.text_actionno);
                TextView textActionname = (TextView) view.findViewById(R.id.text_actionname);

                // actionno is the plan's noteno, read back from the row text that getView set from
                // getNoteno.
                String actionno = textActionno.getText().toString();
                String actionname =  textActionname.getText().toString();

                Intent intent = new Intent();
                intent.putExtra("actionname",actionname);
                intent.putExtra("actionno", actionno);
                // Result code 120 is also used by myRightButtonClick, so the caller can tell a
                // cleared choice from a real one only by the returned values.
                setResult(120, intent);
                myReturn();
            }
        });
        // 获取bundle对象
        Bundle bundle = this.getIntent().getExtras();
        // getString returns null for a missing extra, and JSONObject.put with a null value removes
        // the key, so that field is then left out of the request.
        noteno            = bundle.getString("noteno");
        notedate        = bundle.getString("notedate");
        houseid          = bundle.getLong("houseid");

        myFind(); //从第一页开始加载记录
    }

    @Override
    protected void myRightButtonClick() {
        // Clears the choice: an empty name and the fixed actionno string below, under the same
        // result code 120 as a selection.
        Intent intent = new Intent();
        intent.putExtra("actionname","");
        intent.putExtra("actionno", "******");
        setResult(120, intent);
        myReturn();
    }

    @Override
    protected void myReturn() {
        finish();
    }

    @Override
    protected void myFind() {
        page = 1;
        // The -1 keeps onLoad from fetching, since 0 >= -1, until the first response sets the real
        // total.
        totalrecord=-1;
        showrecord =0; //返回当前显示记录数量
        datasetList.clear();
        myAdapter.notifyDataSetChanged();

        // Emptied together with datasetList so that noteno values from an earlier search do not
        // suppress the new results.
        keys.clear();
        myLoaddata();
    }

    @Override
    protected void myLoaddata() {
        JSONObject paramp = new JSONObject();
        try {
            // The name filter, the page and the bill's noteno, date and house are sent to listok.do.
            paramp.put("actionname", editFindbox.getText());
            paramp.put("page", page);
            paramp.put("pagesize", pagesize);
            paramp.put("noteno", noteno);
            paramp.put("notedate",   notedate);
            paramp.put("houseid", houseid);
        }catch(JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        // The title set in onCreate is the signing label, so editing that text changes the
        // signature input.
        String methodlabel = textTitle.getText().toString();
        // The body is built by string concatenation: paramp serialises itself through toString and
        // getSign's result is inserted verbatim, so that result must already be valid JSON.
        String  jsonsign = "{\"sign\":" + HttpUtil.getSign(userInfo.getAccid(),userInfo.getUserid(),userInfo.getAccesskey(),methodlabel) + ",\"data\":" + paramp + "}";
        String api = userInfo.getApiurl() + "salepromplan/listok.do";
        // Only messages whose what is 291 are acted on; any other message is ignored.
        Handler mhandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 291) {
                    String  jsonRet = msg.obj.toString();
                    JSONObject jsonObject ;
                    try {
                        jsonObject = new JSONObject(jsonRet);
                        int code = jsonObject.getInt("code");
                        // A code of 0 shows the server message and rolls back the page increment
                        // from onLoad, so the next scroll asks for the same page again.
                        if ( code == 0 ) {
                            ToastUtil.makeText(SaleplanHelpActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            if (page > 1) {
                                page--;
                            }
                            CustomProgressDialog.dismissprogress();
                        } else if ( code < 0 ) {
                            setMsg( jsonObject.getString("msg") );
                            myRelogin( SaleplanHelpActivity.this);
                        } else {
                            // Positive codes carry the page in data as JSON text with total and
                            // list.
                            myLoadView(jsonObject.getString("data"));
                            CustomProgressDialog.dismissprogress();
                        }

                    } catch (JSONException e) {
                        // A response that is not valid JSON is treated like code 0 for paging,
                        // then reported as a network error.
                        if (page > 1) {
                            page--;
                        }
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(SaleplanHelpActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        // The dialog opened here is closed by mhandler for a code of 0, for a positive code and
        // after a parse error.
        CustomProgressDialog.showprogress(this, "", false);
        AccessNetwork accessNetwork = new AccessNetwork("POST", api, jsonsign, mhandler);
        // The request runs on a new thread for each call, so myLoaddata returns before any data
        // arrives.
        new Thread(accessNetwork).start();
    }

    /**
     * Reads total into totalrecord and turns each list entry into a Salepromplan; getString throws
     * if noteno, actionname, actionname0 or remark is missing, which drops into the catch with the
     * rows added so far kept.
     */
    private void myLoadView(String jsonRet) {
        try {
            JSONObject jsonObject = new JSONObject(jsonRet);
            totalrecord = jsonObject.getInt("total");
            JSONArray jsonArray = new JSONArray(jsonObject.getString("list"));
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject jsonObj = (JSONObject) jsonArray.getJSONObject(i);
                // noteno is the dedupe key: an entry whose noteno is already in keys, for example
                // one repeated on the next page, is skipped.
                String pkey =  jsonObj.getString("noteno");
                //去除已存在的，翻页时防止重复数据
                if ( keys.indexOf(pkey)<0) {
                    //本行字段
                    Salepromplan data = new Salepromplan();
                    data.setNoteno( pkey );
                    data.setActionname( jsonObj.getString("actionname"));
                    data.setActionname0(jsonObj.getString("actionname0"));
                    data.setRemark(jsonObj.getString("remark"));
                    //向arraylist添加值,
                    datasetList.add(data);
                    showrecord = showrecord+1;
                    //判断唯一性
                    keys.add(pkey);
                }
            }
            myAdapter.notifyDataSetChanged();
            // The count comes from keys, which grows with datasetList, so it equals the rows
            // listed; with a total of 25 and a page size of 20 the footer reads 20 of 25 after
            // page 1 and 25 of 25 after page 2.
            showrecord = keys.size();//实际显示记录数
            textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");

        }catch (Exception e) {
            // A failure part way through keeps and shows the rows already appended, but the footer
            // is not updated.
            myAdapter.notifyDataSetChanged();
            ToastUtil.makeText(SaleplanHelpActivity.this, "数据异常:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public void onLoad() {
        // No request is made once showrecord reaches totalrecord.
        if (showrecord>=totalrecord) {
            listView.loadComplete();
            return;
        }
        // The next page is requested after a one-second delay, and loadComplete runs as soon as
        // that request starts.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // page is raised before the request, and the handler lowers it again if that page
                // fails.
                page++;
                myLoaddata(); //加载下一页数据
                listView.loadComplete();
            }}, 1000 );
    }

    /**
     * Redraws one visible row in place through getView; position 12 with first visible position 10
     * maps to child 2, and rows off screen are skipped.
     */
    public void updateSingleRow(ListView listView, int position ) {
        //获取当前可视的item首位置
        int firstVisiblePos = listView.getFirstVisiblePosition();
        //最后一个可见条目的位置
        int lastVisiblePosition = listView.getLastVisiblePosition();
        //在看见范围内才更新，不可见的滑动后自动会调用getView方法更新
        if (position >= firstVisiblePos && position <= lastVisiblePosition) {
            //获取指定位置view对象
            View view = listView.getChildAt(position - firstVisiblePos);
            //重新调用adapter的getView()方法,参数为要更新的位置
            myAdapter.getView(position, view, listView);
        }
    }

    /**
     * Binds each Salepromplan to an item_saleplanhelp row; remark is kept on the model but not
     * displayed, and getItemId returns the position.
     */
    public class MyAdapter extends BaseAdapter {
        class ViewHolder {   //自定义内部视图类
            TextView textActionno;
            TextView textActionname;
        }
        /**
         * Holder of the row being bound, shared across getView calls and valid only during the
         * current call.
         */
        private ViewHolder mHolder;
        @Override public int getCount () {
            return datasetList.size();
        }
        //获取当前position对应的条目（JavaBean）
        @Override
        public Object getItem(int position) {
            return datasetList.get(position);
        }
        @Override public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.item_saleplanhelp, null);
                mHolder = new ViewHolder();
                mHolder.textActionno = (TextView) view.findViewById(R.id.text_actionno);
                mHolder.textActionname = (TextView) view.findViewById(R.id.text_actionname);
                view.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) view.getTag();
            }
            //获取当前条目对应数据
            Salepromplan data = datasetList.get(position);
            //开始为视图设置数据
            mHolder.textActionname.setText(data.getActionname().toString()+"("+data.getActionname0()+")");
            mHolder.textActionno.setText(data.getNoteno());
            return view;
        }
    }



}
