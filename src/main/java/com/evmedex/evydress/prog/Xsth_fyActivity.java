/*
 * Shows the cost items of the note whose number comes from Xsth_noteActivity.instance, lets the
 * user edit their amounts and saves them. myLoaddata posts to wareoutcost/list.do on a background
 * AccessNetwork thread, and a Handler on the UI thread passes the reply to myLoadView, which fills
 * datasetList and the sum. When editing is allowed, focus changes on each row's EditText write
 * amounts into datasetList. The right button posts the nonzero items to wareoutcost/save.do. On
 * success the total is pushed into Xsth_noteActivity and into the current row of XsthActivity, so
 * both static instances must exist while this screen runs.
 */
package com.evmedex.evydress.prog;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evmedex.evydress.BaseActivity;
import com.evmedex.evydress.R;
import com.evmedex.evydress.model.Wareoutcost;
import com.evmedex.pullview.PullListView;
import com.evmedex.tools.AccessNetwork;
import com.evmedex.tools.CustomProgressDialog;
import com.evmedex.tools.HttpUtil;
import com.evmedex.tools.ToastUtil;
import com.evmedex.tools.ToolUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 销售退货费用
 */
public class Xsth_fyActivity extends BaseActivity implements PullListView.LoadListener {

    /**
     * Pull list whose load callback onLoad only ends the loading state; all rows arrive in one
     * request.
     */
    public PullListView listView;

    /**
     * The adapter reads datasetList directly, so every change to the list must be followed by
     * notifyDataSetChanged on the UI thread.
     */
    public MyAdapter myAdapter = new MyAdapter();

    /**
     * Rows in server order; a row's position is also the tag of its amount field.
     */
    public ArrayList<Wareoutcost> datasetList = new ArrayList<>();

    /**
     * Sum of the nonzero amounts sent by the last save; the save handler reads it later, once the
     * reply arrives.
     */
    private Double totalcost;

    /**
     * Position of the last clicked row; only the item click listener sets it.
     */
    public int viewIndex;
    /**
     * Decides the save icon, the "all" flag of the load request and whether amount fields are
     * editable.
     */
    private Boolean modifyEnabled;

    private TextView textSumcurr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cgrk_fy);

        // Reads the note screen's static instance, so that screen must already be created; editing
        // needs state tag 0 and a note owned by the user.
        modifyEnabled = (Xsth_noteActivity.instance.noteStatetag == 0 && Xsth_noteActivity.instance.noteIsown);

        myInit(modifyEnabled);
        textTitle.setText("销售费用");

        // The save icon appears only in edit mode; otherwise the right button keeps its default
        // look.
        if(modifyEnabled)
            buttonRight.setBackgroundResource(R.drawable.go_save_32dp);

        textSumcurr = (TextView)findViewById(R.id.text_sumcurr);

        listView = (PullListView) findViewById(R.id.listView);
        // Registers this activity as the pull list's load listener.
        listView.setInteface(this);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.account_line2)));
        listView.setDividerHeight(2);
        listView.setAdapter(myAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                viewIndex = position;
            }
        });
        myFind();
    }

    /**
     * 初始化列表视图
     */
    private void myFind() {
        // myLoadView appends rows, so clearing first keeps a reload from duplicating them.
        datasetList.clear();
        myAdapter.notifyDataSetChanged();

        myLoaddata();
    }

    private void myLoaddata() {
        Handler handler;
        String methodname;

        // Endpoint path, appended to the user's API base URL.
        methodname = "wareoutcost/list.do";

        JSONObject data = new JSONObject();

        try {
            data.put("noteno", Xsth_noteActivity.instance.getNoteno());
            data.put("fieldlist", "*");
            // Only edit mode sends all=1; read-only requests leave the key out.
            if (modifyEnabled)
                data.put("all", 1);
        } catch (JSONException e) {
            // If building the request fails, it stops before the progress dialog is shown.
            ToastUtil.makeText(XsthActivity.instance, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }

        // The body is a JSON object holding a sign built from account, user, access key and
        // XsthActivity's program title, plus the request data.
        String sign = "{\"sign\":" + HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), XsthActivity.instance.progtitle) + ",\"data\":" + data + "}";
        String url = userInfo.getApiurl() + methodname;

        // The Handler is created on the UI thread, so handleMessage runs there and may touch views
        // and datasetList.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                // Only messages with what 291 are handled; any other message leaves the progress
                // dialog open.
                if (msg.what == 291) {
                    String content = msg.obj.toString();
                    try {
                        JSONObject json = new JSONObject(content);

                        // Code 0 shows the server message, a negative code stores it and calls
                        // myRelogin, and a positive code carries the data.
                        int code = json.getInt("code");
                        if (code == 0) {
                            ToastUtil.makeText(Xsth_fyActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
                            CustomProgressDialog.dismissprogress();
                        } else if (code < 0) {
                            setMsg(json.getString("msg"));
                            myRelogin(Xsth_fyActivity.this);
                        } else {
                            // The data field is itself a JSON string whose "list" member holds the
                            // rows.
                            String data = json.getString("data");
                            myLoadView(data);
                            CustomProgressDialog.dismissprogress();
                        }
                    } catch (JSONException e) {
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(Xsth_fyActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };

        CustomProgressDialog.showprogress(this, "", false);
        // The network call runs off the UI thread and reports back through the handler.
        Thread thread = new Thread(new AccessNetwork("POST", url, sign, handler));
        thread.start();
    }

    /**
     * 加载界面
     */
    private void myLoadView(String str) {
        try {
            JSONObject jsonObj = new JSONObject(str);
            JSONArray jsonArray = new JSONArray(jsonObj.getString("list"));
            JSONObject dataObj;
            // An empty list only shows a toast; the sum text and rows stay as they were.
            if (jsonArray.length() > 0) {
                int i;
                Double sumcurr = 0.0;

                for (i = 0; i < jsonArray.length(); i++) {
                    dataObj = jsonArray.getJSONObject(i);
                    Wareoutcost woc = new Wareoutcost();
                    woc.setCgid(dataObj.getLong("cgid"));
                    woc.setCgname(dataObj.getString("cgname"));
                    // The amount arrives as a string; for "12.5" and "7.25" sumcurr becomes 19.75
                    // before formatting. A bad value throws into the catch below.
                    Double curr = Double.parseDouble(dataObj.getString("curr"));
                    woc.setCurr(curr);
                    sumcurr += curr;
                    datasetList.add(woc);
                }
                textSumcurr.setText(ToolUtil.formatNumber(sumcurr, 2));
                myAdapter.notifyDataSetChanged();
            }
            else
            {
                ToastUtil.makeText(this, "本单据没有任何费用项目！", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // Rows added before a failure are still shown.
            myAdapter.notifyDataSetChanged();
            ToastUtil.makeText(this, "数据异常:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void myReturn() {
        finish();
    }

    @Override
    protected void myRightButtonClick() {
        // Moving focus to the title makes a focused amount field lose focus, so its listener
        // writes the pending edit into datasetList before the loop reads it.
        textTitle.setFocusable(true);
        textTitle.setFocusableInTouchMode(true);
        textTitle.requestFocus();

        JSONArray jsonArray = new JSONArray();

        totalcost = 0.0;

        for (int i = 0; i < datasetList.size(); i++) {
            // Zero amounts are not sent. For amounts 10, 0 and 5.5 the list gets two entries and
            // totalcost becomes 15.5.
            if (datasetList.get(i).getCurr() != 0) {
                JSONObject childJson = new JSONObject();

                try {
                    childJson.put("cgid", datasetList.get(i).getCgid().toString());
                    childJson.put("curr", datasetList.get(i).getCurr().toString());

                    jsonArray.put(childJson);
                    // The total grows only after the entry has been added, so a skipped item does
                    // not count.
                    totalcost += datasetList.get(i).getCurr();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        JSONObject data = new JSONObject();

        String methodname = "wareoutcost/save.do";
        String url = userInfo.getApiurl() + methodname;

        try {
            data.put("noteno", Xsth_noteActivity.instance.getNoteno());
            data.put("list", jsonArray);
        } catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }

        String sign = "{\"sign\":" + HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), XsthActivity.instance.progtitle) + ",\"data\":" + data + "}";

        Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 291) {
                    // Every handled reply closes the dialog first, whatever its code.
                    CustomProgressDialog.dismissprogress();
                    String content = msg.obj.toString();
                    JSONObject json;
                    try {
                        json = new JSONObject(content);

                        int code = json.getInt("code");
                        setMsg(json.getString("msg"));
                        if (code == 0) {
                            ToastUtil.makeText(Xsth_fyActivity.this, getMsg(), Toast.LENGTH_SHORT).show();
                        } else if (code < 0) {
                            myRelogin(Xsth_fyActivity.this);
                        } else {
                            // A positive code copies the total to the note screen and to the
                            // XsthActivity row at its viewIndex, then closes this screen.
                            Xsth_noteActivity.instance.getTextTotalcost().setText(ToolUtil.formatNumber(totalcost, 2));
                            Integer index = XsthActivity.instance.viewIndex;
                            XsthActivity.instance.datasetList.get(index).setTotalcost(totalcost);
                            XsthActivity.instance.updateSingleRow(XsthActivity.instance.listView, index);
                            finish();
                        }
                    } catch (JSONException e) {
                        ToastUtil.makeText(Xsth_fyActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        CustomProgressDialog.showprogress(this, "", false);
        Thread thread = new Thread(new AccessNetwork("POST", url, sign, handler));
        thread.start();
    }

    /**
     * Binds one row per cost item and reuses convertView when it is given.
     */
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

            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_cgrk_fy, null);
            }

            Wareoutcost my = datasetList.get(position);

            TextView cgname = (TextView) convertView.findViewById(R.id.text_cgname);

            EditText curr = (EditText) convertView.findViewById(R.id.edit_curr);
            TextView cgid = (TextView) convertView.findViewById(R.id.text_cgid);

            cgname.setText(my.getCgname());

            // A zero amount shows as an empty field, and the focus listener reads an empty field
            // as zero.
            if (my.getCurr() != 0)
                curr.setText(ToolUtil.formatNumber(my.getCurr(), 2));
            else
                curr.setText("");

            // The tag is set again on every bind, so a recycled view carries its current position
            // to the listeners.
            curr.setTag(position);

            // In read-only mode the field is disabled and gets no listener.
            if (!modifyEnabled) {
                curr.setEnabled(false);
                return convertView;
            }

            curr.setOnFocusChangeListener(onMyFocusChangeListener);

            return convertView;
        }
    }

    /**
     * Amount in the field when it gained focus, compared when focus is lost.
     */
    private Double curr0;

    View.OnFocusChangeListener onMyFocusChangeListener = new View.OnFocusChangeListener() {
        public void onFocusChange(View v, boolean hasFocus) {
            // On gaining focus the old value is stored; empty or unparsable text counts as 0.
            if (hasFocus) {
                EditText EditCurr = (EditText) v.findViewById(R.id.edit_curr);
                if (EditCurr.getText().toString().equals("")) {
                    curr0 = 0.0;
                } else {
                    try {
                        curr0 = Double.parseDouble(EditCurr.getText().toString());
                    } catch (NumberFormatException e) {
                        curr0 = 0.0;
                    }
                }
            } else {
                // On losing focus the text is parsed and rounded with formatDouble to 2 places,
                // then rewritten; "abc" becomes 0 and clears the field.
                Double currn;
                EditText EditCurr = (EditText) v.findViewById(R.id.edit_curr);
                if (EditCurr.getText().toString().equals("")) {
                    currn = 0.0;
                } else {
                    try {
                        currn = Double.parseDouble(EditCurr.getText().toString());
                    } catch (NumberFormatException e) {
                        currn = 0.0;
                    }

                    currn = ToolUtil.formatDouble(currn, 2);
                }
                if (currn != 0)
                    EditCurr.setText(ToolUtil.formatNumber(currn, 2));
                else
                    EditCurr.setText("");

                // Only a changed value updates the row and the sum.
                if (currn != curr0) {
                    Integer index = (Integer) EditCurr.getTag();
                    datasetList.get(index).setCurr(currn);
                    textSumcurr.setText(ToolUtil.formatNumber(mySumcurr(), 2));
                }
            }
        }

    };

    /**
     * On Enter release it parses, rounds and stores the amount like the focus listener. It returns
     * true for both down and up of Enter, so the key is consumed.
     */
    View.OnKeyListener onKey = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    EditText EditCurr = (EditText) v.findViewById(R.id.edit_curr);
                    Double currn = Double.parseDouble(EditCurr.getText().toString());

                    currn = ToolUtil.formatDouble(currn, 2);

                    EditCurr.setText(ToolUtil.formatNumber(currn, 2));

                    Integer index = (Integer) EditCurr.getTag();
                    datasetList.get(index).setCurr(currn);
                    textSumcurr.setText(ToolUtil.formatNumber(mySumcurr(), 2));
                }
                return true;
            }
            return false;
        }
    };

    @Override
    public void onLoad() {
        // Ends the pull-load state at once; no further page is requested.
        listView.loadComplete();
    }

    /**
     * Recomputes the sum over all rows; zero rows add nothing.
     */
    private Double mySumcurr() {
        Double result = 0.0;
        for (int i = 0; i < datasetList.size(); i++) {
            result += datasetList.get(i).getCurr();
        }
        return result;
    }
}
