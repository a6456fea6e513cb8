/*
 * Shows a paged, searchable list of notices fetched by POST from sysnotice/listgg.do and lets the
 * user mark one as read through sysnotice/write.do. myFind resets the paging state and the list,
 * then myLoaddata builds a signed JSON request and runs AccessNetwork on a new thread. Its
 * Handler, created on the main thread, handles the reply and passes the data to myLoadView, which
 * appends rows whose ggid is not yet in keys. PullListView calls onLoad to fetch the next page
 * while showrecord is below totalrecord. A row tap stores viewIndex, which myReadOk's handler
 * later reads to redraw that row and lower the unread badge on AppmainActivity.instance.
 */
package com.evmedex.evydress.prog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evmedex.evydress.AppmainActivity;
import com.evmedex.evydress.BaseActivity;
import com.evmedex.evydress.BaseProgActivity;
import com.evmedex.evydress.R;
import com.evmedex.evydress.model.Sysnotice;
import com.evmedex.pullview.PullListView;
import com.evmedex.tools.AccessNetwork;
import com.evmedex.tools.CustomProgressDialog;
import com.evmedex.tools.HttpUtil;
import com.evmedex.tools.ToastUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用通知
 */
public class AppnoticeActivity extends BaseProgActivity implements PullListView.LoadListener {

    /**
     * The adapter reads noticelist directly, so each change to the list must be followed by
     * notifyDataSetChanged or updateSingleRow before the ListView shows it.
     */
    private MyAdapter myAdapter = new MyAdapter();
    /**
     * Set in onCreate so other screens can reach the open notice screen through this static field.
     */
    public static AppnoticeActivity instance = null;
    public PullListView listView;
    /**
     * Position of the last tapped row; the click listener writes it, and myReadOk and its reply
     * handler read it later.
     */
    public int viewIndex;

    public ArrayList<Sysnotice> noticelist = new ArrayList<Sysnotice>();

    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return noticelist.size();
        }

        @Override
        public Object getItem(int position) {
            return noticelist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Views are recycled, so every text field and the read marker's visibility are set
            // again on each call instead of only when the view is inflated.
            if (convertView==null) {
                convertView = getLayoutInflater().inflate(R.layout.item_appnotice, null);
            }

            Sysnotice item = noticelist.get(position);

            TextView textGgid = convertView.findViewById(R.id.text_ggid);
            TextView textTopical = convertView.findViewById(R.id.text_topical);
            TextView textNotedate = convertView.findViewById(R.id.text_notedate);
            TextView textContent = convertView.findViewById(R.id.text_content);
            TextView textReadbj = convertView.findViewById(R.id.text_readbj);
            ImageView imageBj = convertView.findViewById(R.id.image_bj);

            textGgid.setText(item.getGgid().toString());
            textTopical.setText(item.getTopical());
            textNotedate.setText(item.getNotedate());
            textContent.setText(item.getContent());
            // readbj 1 marks a notice as read (myReadOk sets it to 1), so the unread marker is
            // hidden; any other value shows it.
            if (item.getReadbj().intValue()==1) {
                textReadbj.setVisibility(View.GONE);
            }else {
                textReadbj.setVisibility(View.VISIBLE);
            }

//            1=管理公告
//            101=档备出库
//            102=供应商发货
//            103=客户采购退货
            if (item.getLytag().intValue() ==1) {
                imageBj.setImageDrawable(getResources().getDrawable(R.drawable.notice_gs));
            }else if (item.getLytag().intValue() ==101) {
                imageBj.setImageDrawable(getResources().getDrawable(R.drawable.notice_dbck));
            }else if (item.getLytag().intValue() ==103) {
                imageBj.setImageDrawable(getResources().getDrawable(R.drawable.notice_khcgth));
            }else if (item.getLytag().intValue() ==102) {
                imageBj.setImageDrawable(getResources().getDrawable(R.drawable.notice_gysfh));
            }

            return convertView;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_appnotice);

        Log.d("onCreate>>>>>","1111");
        instance = this;
        myInit(false);

        Log.d("onCreate>>>>>","2222");
        listView = (PullListView) findViewById(R.id.listView);
        listView.setInteface(this);

        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.account_line2)));
        listView.setDividerHeight(2);

        editFindbox.setHint("请输入公告主题查询");

        Log.d("onCreate>>>>>","3333");
        listView.setAdapter(myAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                // Drops a second tap that arrives too soon after the first, so one tap does not
                // open two dialogs.
                if (BaseActivity.isFastClick()) return;
                viewIndex =position;
                AlertDialog.Builder builder = new AlertDialog.Builder(AppnoticeActivity.this);
                builder.setIcon(R.drawable.dialog_information);
                builder.setTitle(noticelist.get(position).getTopical());
                builder.setMessage(noticelist.get(position).getContent());
                // Read notices get only a close button; unread ones get a button that posts the
                // read flag through myReadOk.
                if (noticelist.get(position).getReadbj().intValue()==1) {
                    builder.setPositiveButton("关闭", null);
                }else {
                    builder.setPositiveButton("已阅", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            myReadOk();
                        }
                    });
                }
                builder.show();

            }
        });

        Log.d("onCreate>>>>>","3333");
        myFind();
    }

    /**
     * Posts value 1 for the notice at viewIndex and, on success, updates the local row and the
     * main screen's unread count without reloading the list.
     */
    private void myReadOk() {

        //设置已阅
        Long ggid =Long.parseLong(noticelist.get(viewIndex).getGgid().toString());
        JSONObject data = new JSONObject();
        String apiurl = userInfo.getApiurl();
        String sign ="";
        String url = "";
        String str ="";

        try{

            url=apiurl+"sysnotice/write.do";
            data.put("ggid", ggid.toString());
            data.put("value", 1);

        }catch (JSONException  e) {
            ToastUtil.makeText(AppnoticeActivity.this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return ;
        }

        // The signature is built from the account id, user id, access key and progtitle, the same
        // way as for the list request.
        sign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(),progtitle);

        // The sign is inserted without quotes, so the body is valid JSON only if getSign returns a
        // JSON value; e.g. ggid 5 gives {"sign":<sign>,"data":{"ggid":"5","value":1}}.
        str = "{\"sign\":"+sign+",\"data\":"+data+"}";

        // Built on the main thread, so handleMessage runs there and may touch views; only replies
        // with what 0x123 are processed.
        Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                if(msg.what == 0x123) {
                    CustomProgressDialog.dismissprogress();
                    String jsonstr = msg.obj.toString();
                    try {
                        JSONObject json = new JSONObject(jsonstr);
                        // The reply code decides the branch: 0 is an error whose msg is shown,
                        // below 0 means the session must log in again, above 0 is success.
                        int code = json.getInt("code");
                        setMsg(json.getString("msg"));
                        if (code ==0) {  //返回错误
                            ToastUtil.makeText(AppnoticeActivity.this, getMsg(), Toast.LENGTH_SHORT).show();
                        } else if (code <0) {    //未登录-重新登录
                            myRelogin(AppnoticeActivity.this);
                        } else {        //返回正确
                            //更新列表
                            noticelist.get(viewIndex).setReadbj(1);
                            updateSingleRow(listView,viewIndex);
                            //主菜单同步数值
                            if (AppmainActivity.instance.megcount > 0) {
                                AppmainActivity.instance.megcount =AppmainActivity.instance.megcount -1;
                                AppmainActivity.instance.textMegcount.setText(AppmainActivity.instance.megcount.toString());
                                AppmainActivity.instance.textMegcount1.setText(AppmainActivity.instance.megcount.toString());
                                if (AppmainActivity.instance.megcount <=0) {
                                    AppmainActivity.instance.textMegcount.setVisibility(View.GONE);
                                    AppmainActivity.instance.textMegcount1.setVisibility(View.GONE);
                                }
                            }
                        }
                    } catch (JSONException  e) {
                        ToastUtil.makeText(AppnoticeActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };

        // The progress dialog is shown before the thread starts and is dismissed in the reply
        // handler.
        CustomProgressDialog.showprogress(this, "", false);
        new Thread(new AccessNetwork("POST",url,str,handler)).start();

    }

    protected void myReturn(){
        finish();
    }

    /**
     * A new search: totalrecord -1 makes myLoadView take the total from the next reply, and
     * clearing keys lets the same ids be added again.
     */
    protected void myFind(){
        page =1;
        totalrecord = -1;
        showrecord = 0;
        noticelist.clear();
        keys.clear();
        // Refreshing before the request empties the visible list at once rather than after the
        // reply.
        myAdapter.notifyDataSetChanged();
        myLoaddata();
    }

    protected void myLoaddata(){

        //检索公告信息
        JSONObject data = new JSONObject();
        String apiurl = "";
        String sign ="";
        String url = "";
        String str ="";

        try{
            // The find box text is sent as the topic filter; page and pagesize select which slice
            // the server returns.
            data.put("topical", editFindbox.getText());

            data.put("page", page);
            data.put("pagesize", pagesize);
            data.put("fieldlist", "*");

        }catch (JSONException  e) {
            ToastUtil.makeText(AppmainActivity.instance, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return ;
        }

        sign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(),progtitle);
        str = "{\"sign\":"+sign+",\"data\":"+data+"}";

//      建立异步联网
        apiurl = userInfo.getApiurl();
        url = apiurl+"sysnotice/listgg.do";
        Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                if(msg.what == 0x123) {
                    String jsonstr = msg.obj.toString();
                    try {
                        JSONObject json = new JSONObject(jsonstr);
                        int code = json.getInt("code");
                        if (code ==0) {
                            ToastUtil.makeText(AppnoticeActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
                            // A failed page is stepped back so the next onLoad asks for it again:
                            // e.g. loading page 3 fails, page becomes 2, and the next onLoad
                            // raises it to 3.
                            if (page > 1) {
                                page--;
                            }
                            CustomProgressDialog.dismissprogress();
                        } else if (code <0) {   //重新登录
                            setMsg(json.getString("msg"));
                            myRelogin(AppnoticeActivity.this);
                        } else {        //返回正确，显示数据
                            CustomProgressDialog.dismissprogress();
                            myLoadView(json.getString("data"));
                        }
                    } catch (JSONException  e) {
                        if (page > 1) {
                            page--;
                        }
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(AppnoticeActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };

        CustomProgressDialog.showprogress(this, "", false);
        new Thread(new AccessNetwork("POST",url,str,handler)).start();
    }

    /**
     * Parses the reply's total and list, appends new notices and refreshes the footer text and the
     * adapter.
     */
    private void myLoadView(String data){

        try {

            JSONObject jsonData = new JSONObject(data);
            // 获取记录总条数
            if (totalrecord<0) {
                totalrecord = jsonData.getInt("total");
            }

            JSONArray jsonArray=new JSONArray(jsonData.getString("list"));
            int len=jsonArray.length();
            Log.d("myLoadView>>>>","len="+len);

            for(int j=0;j<len;j++)
            {
                JSONObject jsonRow=jsonArray.getJSONObject(j);

                Long ggid = jsonRow.getLong("ggid");
                // Skips ids already loaded, so overlapping pages do not add a row twice.
                if (keys.indexOf(ggid.toString()) >=0) continue;

                Sysnotice tmpinfo = new Sysnotice();
                tmpinfo.setGgid(ggid);
                tmpinfo.setNotedate(jsonRow.getString("notedate"));
                tmpinfo.setTopical(jsonRow.getString("topical"));
                tmpinfo.setContent(jsonRow.getString("content"));
                tmpinfo.setLytag(jsonRow.getInt("lytag"));
                tmpinfo.setReadbj(jsonRow.getInt("readbj"));

                noticelist.add(tmpinfo);
                showrecord = showrecord + 1;
                keys.add(ggid.toString());

            }
            // keys and noticelist grow together, so keys.size() is the number of distinct rows
            // shown; onLoad compares it to totalrecord.
            showrecord = keys.size();
            textFooter.setText("已显示"+showrecord + "条记录(共"+totalrecord+"条)");

            myAdapter.notifyDataSetChanged();

        } catch (Exception var) {
            myAdapter.notifyDataSetChanged();
            showrecord = keys.size();
            textFooter.setText("已显示"+showrecord + "条记录(共"+totalrecord+"条)");

        }
    }


    //加载下一页
    @Override
    public void onLoad() {
        // Stops paging once all rows are loaded, e.g. 25 shown of 25; before the first reply
        // totalrecord is -1, so 0 >= -1 and no page is requested.
        if(showrecord >= totalrecord){
            listView.loadComplete();
            return ;
        }
        // Waits one second, then requests the next page; loadComplete runs right after the request
        // starts, not when its reply arrives.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                page = page + 1;
                myLoaddata();
                listView.loadComplete();
            }
        }, 1000);
    }

    // 更新ListView中的单行
    public void updateSingleRow(ListView listView, int position) {
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int lastVisiblePosition = listView.getLastVisiblePosition();

        if (position >= firstVisiblePosition && position <= lastVisiblePosition) {
            View view = listView.getChildAt(position - firstVisiblePosition);
            myAdapter.getView(position, view, listView);
        }
    }

}
