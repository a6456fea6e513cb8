/*
 * Shows and manages one shift record picked by the "classid" intent extra. myFind posts to
 * daycheck/totalclass.do, and its Handler passes the response to myLoadView. myLoadView fills the
 * amount fields, rebuilds the three backing lists shown by XsAdapter, FyAdapter and SzAdapter,
 * then copies the totals into the row of JbglActivity.instance.datasetList at viewIndex.
 * mySetStatus uses statetag and noteIsown to decide whether the end date, coin, actual-balance and
 * remark fields can be edited. The top-right menu triggers a refresh, a close (closeclass.do) or a
 * cancel (delete.do). Each request is signed with JbglActivity.instance.progtitle, so that
 * activity's instance must exist while this screen is used.
 */
package com.evmedex.evydress.prog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.evmedex.datepicker.CustomDatePicker;
import com.evmedex.evydress.BaseActivity;
import com.evmedex.evydress.R;
import com.evmedex.evydress.model.Chargesitem;
import com.evmedex.evydress.model.Payitem;
import com.evmedex.evydress.model.Wareoutm;
import com.evmedex.tools.AccessNetwork;
import com.evmedex.tools.CustomProgressDialog;
import com.evmedex.tools.DateUtil;
import com.evmedex.tools.HttpUtil;
import com.evmedex.tools.ToastUtil;
import com.evmedex.tools.ToolUtil;
import com.evmedex.toprightmenu.MenuItem;
import com.evmedex.toprightmenu.TopRightMenu;
import com.leon.lib.settingview.LSettingItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Jbgl_noteActivity extends BaseActivity {

    private TextView textHousename;
    private TextView textBegindate;
    private TextView textEnddate;
    private TextView textSumamountxs;
    private TextView textSumcurrxs;
    private TextView textSumcurr0;
    private TextView textSumcurr1;
    private TextView textSumcurr2;
    private TextView textSumcurrfy0;//费用
    private TextView textSumcurrfy1;
    private TextView textSumcurrfy2;
    private EditText editCurrqc;
    private EditText editCurrye;
    private EditText editCurryk;
    private EditText editCurrjc;
    private EditText editCurryh;
    private EditText editCurrsjye;
    private EditText editRemark;
    private LSettingItem itemEnddate;
    /**
     * Shift amounts parsed from the server in myLoadView; curryh, currsjye, currjc and curryk are
     * also rewritten by the focus listeners in mySetStatus, and most are copied back to the parent
     * row.
     */
    private Double currqc;
    private Double currye;
    private Double currsjye;
    private Double curryk;
    private Double currjc;
    private Double curryh;
    private Double currxs;
    private Double currfy;
    private Double currxj;
    /**
     * Set from the response's statetag and forced to 1 after a successful myCommit; both
     * mySetStatus and the menu branch on it.
     */
    private Integer statetag=0;//0未交班，1已交班
    /**
     * True only when the response's lastop equals the logged-in username; only the owner of a
     * still-open shift gets editable fields and the three action menu items.
     */
    public Boolean noteIsown=true;//是否本人交班的
    public Long classid=0L;
    /**
     * Snapshots taken when the coin and actual-balance fields gain focus; on focus loss they are
     * compared with the new value to decide whether the differences are recomputed.
     */
    private Double curryh0;
    private Double currsjye0;
    /**
     * Each list view is given a height of row count times this value, e.g. 4 rows give 4 ×
     * dip2px(31) pixels, so every row of the list is laid out inside the page's ScrollView.
     */
    public Integer iItemHeight=ToolUtil.dip2px(31);
    public XsAdapter xsAdapter =new XsAdapter();
    public SzAdapter szAdapter=new SzAdapter();
    public FyAdapter fyAdapter=new FyAdapter();
    public ListView listViewXs;
    public ListView listViewSz;
    public ListView listViewFy;
    /**
     * Backing lists read directly by the three adapters; myLoadView clears and refills each one
     * before calling notifyDataSetChanged.
     */
    public ArrayList<Wareoutm> datasetListxs=new ArrayList<Wareoutm>();
    public ArrayList<Payitem> datasetListsz=new ArrayList<Payitem>();
    public ArrayList<Chargesitem> datasetListfy=new ArrayList<Chargesitem>();
    /**
     * Stays empty until the refresh menu item copies the end date text into it; while it is empty,
     * myFind sends only classid.
     */
    private String enddate="";
    private CustomDatePicker datePickerEnddate;

    /**
     * initView must run before myFind, because the response handler writes into the views it
     * binds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jbgl_note);
        myInit(true);
        buttonRight.setBackgroundResource(R.drawable.go_more_32dp);

        // Defaults to 0 when the extra is missing; the value is sent as-is in every request.
        classid = this.getIntent().getLongExtra("classid", 0);
        textTitle.setText("交班明细");

        //初始化界面
        initView();

        //数据查询 显示表格 交班状态等
        myFind();
    }

    /**
     * Builds the body {"sign":…,"data":{classid[,enddate]}} and posts it on a worker thread. On
     * the UI thread the result is routed by code: 0 shows the server msg, a negative code triggers
     * myRelogin, and a positive code passes the data string to myLoadView.
     */
    public void myFind() {
        String url = userInfo.getApiurl() + "daycheck/totalclass.do";
        org.json.JSONObject jsonData = new org.json.JSONObject();
        try {
            jsonData.put("classid", classid);//班次主键
            // Once enddate is non-empty, it is re-read from textEnddate on every call, so an end
            // time chosen in the picker is included. The text has minute precision, so adding
            // ":59" makes the bound cover the whole last minute.
            if (!"".equals(enddate)) {
                enddate=textEnddate.getText().toString();
                jsonData.put("enddate", enddate + ":59");//结束日期加59秒
            }
        } catch (JSONException e) {
            ToastUtil.makeText(Jbgl_noteActivity.this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        //组验证信息
        String sign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(),
                JbglActivity.instance.progtitle);
        //组请求信息
        String data = "{\"sign\":" + sign + ",\"data\":" + jsonData + "}";
        System.out.println(">>>>>>>>>  myFind:" + data);
        //创建handler
        final Handler myHandle = new Handler() {
            public void handleMessage(Message msg) {
                // Only messages with what equal to 291 are handled; the progress dialog is
                // dismissed inside this branch.
                if (msg.what == 291) {//post异步请求
                    CustomProgressDialog.dismissprogress();//关闭提示框
                    String myResult = msg.obj.toString();
                    try {
                        JSONObject jsonObj = new JSONObject(myResult);
                        int code = jsonObj.getInt("code");
                        if (code == 0) {
                            ToastUtil.makeText(Jbgl_noteActivity.this, jsonObj.getString("msg"), Toast.LENGTH_SHORT).show();
                        } else if (code < 0) {
                            myRelogin(Jbgl_noteActivity.this);
                        } else {
                            String data = jsonObj.getString("data");
                            myLoadView(data);
                        }
                    } catch (JSONException e) {
                        ToastUtil.makeText(Jbgl_noteActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        CustomProgressDialog.showprogress(this, "",false);//显示提示框
        //线程访问网络
        Thread thread = new Thread(new AccessNetwork("POST", url, data, myHandle));
        thread.start();
    }

    @Override
    protected void myReturn() {
        finish();//结束当前活动
    }

    /**
     * Binds every view used by myLoadView and mySetStatus, attaches the three adapters to their
     * lists, and finally builds the end date picker that mySetStatus shows.
     */
    private void initView() {
        ScrollView scView = (ScrollView) this.findViewById(R.id.sc_view);
        scView.setVerticalScrollBarEnabled(false);
        scView.setHorizontalScrollBarEnabled(false);

        textSumamountxs = (TextView) findViewById(R.id.text_sumamountxs);
        textSumcurrxs = (TextView) findViewById(R.id.text_sumcurrxs);
        textHousename = (TextView) findViewById(R.id.text_housename);
        textSumcurr0 = (TextView) findViewById(R.id.text_sumcurr0);
        textSumcurr1 = (TextView) findViewById(R.id.text_sumcurr1);
        textSumcurr2 = (TextView) findViewById(R.id.text_sumcurr2);
        textSumcurrfy0 = (TextView) findViewById(R.id.text_sumcurrfy0);
        textSumcurrfy1 = (TextView) findViewById(R.id.text_sumcurrfy1);
        textSumcurrfy2 = (TextView) findViewById(R.id.text_sumcurrfy2);

        editCurrqc = (EditText) findViewById(R.id.edit_currqc);
        editCurrye = (EditText) findViewById(R.id.edit_currye);
        editCurryk = (EditText) findViewById(R.id.edit_curryk);
        editCurryh = (EditText) findViewById(R.id.edit_curryh);
        editCurrsjye = (EditText) findViewById(R.id.edit_currsjye);
        editCurrjc = (EditText) findViewById(R.id.edit_currjc);
        editRemark = (EditText) findViewById(R.id.edit_remark);

        textBegindate = (TextView) findViewById(R.id.text_begindate);
        textEnddate = (TextView) findViewById(R.id.text_enddate);
        itemEnddate = (LSettingItem) findViewById(R.id.item_enddate);
        //销售出库明细
        listViewXs = (ListView) findViewById(R.id.listView_xs);
        // All three lists share the same divider color and a 2 px divider.
        listViewXs.setDivider(new ColorDrawable(getResources().getColor(R.color.account_line2)));//设置分割线颜色
        listViewXs.setDividerHeight(2);//设置分割线高度
        listViewXs.setAdapter(xsAdapter);
        listViewSz=(ListView) findViewById(R.id.listView_sz);
        listViewSz.setDivider(new ColorDrawable(getResources().getColor(R.color.account_line2)));//设置分割线颜色
        listViewSz.setDividerHeight(2);//设置分割线高度
        listViewSz.setAdapter(szAdapter);
        listViewFy=(ListView) findViewById(R.id.listView_fy);
        listViewFy.setDivider(new ColorDrawable(getResources().getColor(R.color.account_line2)));//设置分割线颜色
        listViewFy.setDividerHeight(2);//设置分割线高度
        listViewFy.setAdapter(fyAdapter);
        initDatePicker();
    }

    /**
     * Switches the page between editable and read-only. It is called after every load and after a
     * successful close, so it both attaches and removes listeners to match the current statetag
     * and noteIsown.
     */
    private void mySetStatus() {
        if (statetag==0&&noteIsown) {//未交班并且是当前用户交班的：界面可修改并显示右键图标
            itemEnddate.findViewById(R.id.iv_righticon).setVisibility(View.VISIBLE);
            itemEnddate.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
                @Override
                public void click(boolean isChecked) {
                    // The picker opens at the currently shown end time; its callback writes only
                    // to textEnddate.
                    datePickerEnddate.show(textEnddate.getText().toString());
                }
            });

            editCurryh.setEnabled(true);
            editCurrsjye.setEnabled(true);
            editRemark.setEnabled(true);

            // On focus loss, text that fails to parse counts as 0. The value is rounded to 2
            // decimals, and 0 is shown as a blank field. If it changed, the difference is redone:
            // actual balance 500.00 with coin 12.50 gives currjc 487.50.
            editCurryh.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus){//得到焦点 记录编辑前值
                        if (editCurryh.getText().toString().equals("")) {
                            curryh=0.0;
                        } else {
                            curryh0 = Double.parseDouble(editCurryh.getText().toString());
                        }
                    }else{//失去焦点 格式化2位小数点
                        curryh = 0.0;
                        if (!editCurryh.getText().toString().equals("")) {
                            try {
                                curryh = Double.parseDouble(editCurryh.getText().toString());
                            } catch (NumberFormatException e) {
                                curryh = 0.0;
                            }
                            curryh = ToolUtil.formatDouble(curryh, 2);//保留2位小数
                        }
                        if (curryh == 0.0) {
                            editCurryh.setText("");
                        } else {
                            editCurryh.setText(ToolUtil.formatNumber(curryh, 2));
                        }
                        if (curryh != curryh0) {//输入值变化 重计算差额 显示
                            currjc = currsjye - curryh;//currjc=实际余额-硬币
                            editCurrjc.setText(ToolUtil.formatNumber(currjc, 2));
                        }
                    }
                }
            });

            // On focus loss, the actual balance is parsed, rounded and shown like the coin field.
            // If it changed, both differences are redone: currye 520.00 and currsjye 500.00 give
            // curryk 20.00, and with coin 12.50, currjc becomes 487.50.
            editCurrsjye.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus){//得到焦点 记录编辑前值
                        if (editCurrsjye.getText().toString().equals("")) {
                            currsjye0=0.0;
                        } else {
                            currsjye0 = Double.parseDouble(editCurrsjye.getText().toString());
                        }
                    }else{//失去焦点 格式化2位小数点
                        currsjye=0.0;
                        if (!editCurrsjye.getText().toString().equals("")) {
                            try {
                                currsjye = Double.parseDouble(editCurrsjye.getText().toString());
                            } catch (NumberFormatException e) {
                                currsjye = 0.0;
                            }
                            currsjye = ToolUtil.formatDouble(currsjye, 2);//保留2位小数
                        }
                        if (currsjye == 0.0) {
                            editCurrsjye.setText("");
                        } else {
                            editCurrsjye.setText(ToolUtil.formatNumber(currsjye, 2));
                        }
                        if (currsjye != currsjye0) {//输入值变化 重计算差额 显示
                            currjc = currsjye - curryh;//currjc=实际余额-硬币
                            curryk = currye - currsjye;//curryk=余额-实际余额
                            editCurryk.setText(ToolUtil.formatNumber(curryk, 2));
                            editCurrjc.setText(ToolUtil.formatNumber(currjc, 2));
                        }
                    }
                }
            });
        }else{//已交班或非本人的 界面不可编辑 不显示右键图标
            // Read-only branch: the date row loses its click handler and icon, and the editable
            // fields are disabled.
            itemEnddate.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
            itemEnddate.setmOnLSettingItemClick(null);
            // A non-owner loses the right button, so the menu cannot be opened; the owner of a
            // closed shift keeps it for the print item.
            if (!noteIsown){
                buttonRight.setVisibility(View.GONE);//隐藏右键按钮
            }
            editCurryh.setEnabled(false);
            editCurrsjye.setEnabled(false);
            editRemark.setEnabled(false);
            // Removing the listeners matters after a close: the fields were editable with
            // listeners attached, and no recomputation should happen once statetag is 1.
            editCurryh.setOnFocusChangeListener(null);//单独的取消监听
            editCurrsjye.setOnFocusChangeListener(null);
        }
    }

    /**
     * Expects data to be a JSON object string holding the header values plus the xslist, fylist
     * and paylist arrays. Any missing key throws JSONException, which stops loading at that point
     * and shows a toast.
     */
    private void myLoadView(String data) {
        int length;
        JSONArray jsonArray;

        Float sumamount=0f;
        Double sumcost=0.0;
        try {
            JSONObject jsonObj = new JSONObject(data);
            // statetag and noteIsown are set before mySetStatus runs below, so the editable state
            // matches this response.
            statetag =jsonObj.getInt("statetag");
            noteIsown=jsonObj.getString("lastop").equals(userInfo.getUsername());
            textHousename.setText(jsonObj.getString("housename"));//仓库名称
            editRemark.setText(jsonObj.getString("remark"));//备注
            //去掉秒
            textBegindate.setText(jsonObj.getString("begindate").substring(0,16));
            textEnddate.setText(jsonObj.getString("enddate").substring(0,16));
            // Amounts arrive as strings and are parsed with Double.parseDouble; they must be
            // numeric text, because a NumberFormatException is not caught by the JSONException
            // handler.
            currqc=Double.parseDouble(jsonObj.getString("currqc"));
            currye = Double.parseDouble(jsonObj.getString("currye"));
            curryk =Double.parseDouble(jsonObj.getString("curryk"));
            currjc =Double.parseDouble(jsonObj.getString("currjc"));
            curryh =Double.parseDouble(jsonObj.getString("curryh"));
            currsjye =Double.parseDouble(jsonObj.getString("currsjye"));
            currxj=Double.parseDouble(jsonObj.getString("currxj"));
            editCurrqc.setText(ToolUtil.formatNumber(currqc, 2));
            editCurrye.setText(ToolUtil.formatNumber(currye, 2));
            editCurryk.setText(ToolUtil.formatNumber(curryk, 2));
            editCurrsjye.setText(ToolUtil.formatNumber(currsjye, 2));
            editCurryh.setText(ToolUtil.formatNumber(curryh, 2));
            editCurrjc.setText(ToolUtil.formatNumber(currjc, 2));
            // Called after the fields are filled, so the values the focus listeners snapshot are
            // the loaded ones.
            mySetStatus();
            datasetListxs.clear();
            jsonArray = new JSONArray(jsonObj.getString("xslist"));
            length=jsonArray.length();
            // Sums quantity and money per sales line: two lines of 30.00 and 45.50 give currxs
            // 75.50, shown beside the summed quantity.
            for (int i = 0; i < length; i++) {//遍历转换销售明细
                JSONObject item = jsonArray.getJSONObject(i);
                Wareoutm mm = new Wareoutm();
                mm.setWarename(item.getString("warename"));
                mm.setWareno(item.getString("wareno"));
                mm.setUnits(item.getString("units"));
                mm.setCurr(Double.parseDouble(item.getString("curr")));
                mm.setAmount(Float.parseFloat(item.getString("amount")));
                datasetListxs.add(mm);

                sumamount=sumamount+mm.getAmount();
                sumcost=sumcost+mm.getCurr();
            }
            currxs=sumcost;
            textSumamountxs.setText(ToolUtil.formatNumstr(sumamount.toString()));
            textSumcurrxs.setText(ToolUtil.formatNumber(currxs, 2));
            xsAdapter.notifyDataSetChanged();
            //动态变更listview高度
            ViewGroup.LayoutParams layoutParams = listViewXs.getLayoutParams();
            // An empty array sets the list height to 0.
            layoutParams.height=length*iItemHeight;
            listViewXs.setLayoutParams(layoutParams);

            datasetListfy.clear();
            jsonArray = new JSONArray(jsonObj.getString("fylist"));
            length=jsonArray.length();
            sumcost = 0.0;Double sumcost1 = 0.0;Double sumcost2 = 0.0;
            // The item's curr2 is taken from the "curr" key, not "curr2". Only the sum of curr2 is
            // kept as currfy for the parent row; the other two sums are only displayed.
            for (int i = 0; i < length; i++) {//遍历转换费用明细
                JSONObject item = jsonArray.getJSONObject(i);
                Chargesitem mm = new Chargesitem();
                mm.setCgname(item.getString("cgname"));
                mm.setCurr0(Double.parseDouble(item.getString("curr0")));
                mm.setCurr1(Double.parseDouble(item.getString("curr1")));
                // Key "curr" feeds curr2 for charge lines, while payment lines below read "curr2".
                mm.setCurr2(Double.parseDouble(item.getString("curr")));
                datasetListfy.add(mm);

                sumcost=sumcost+mm.getCurr0();
                sumcost1=sumcost1+mm.getCurr1();
                sumcost2=sumcost2+mm.getCurr2();
            }
            currfy=sumcost2;
            textSumcurrfy0.setText(ToolUtil.formatNumber(sumcost, 2));
            textSumcurrfy1.setText(ToolUtil.formatNumber(sumcost1, 2));
            textSumcurrfy2.setText(ToolUtil.formatNumber(sumcost2, 2));
            fyAdapter.notifyDataSetChanged();
            //动态变更listview高度
            layoutParams = listViewFy.getLayoutParams();
            layoutParams.height=length*iItemHeight;
            listViewFy.setLayoutParams(layoutParams);


            datasetListsz.clear();
            jsonArray = new JSONArray(jsonObj.getString("paylist"));
            length=jsonArray.length();
            sumcost = 0.0;sumcost1 = 0.0;sumcost2 = 0.0;
            // Payment line totals are only displayed; none of them is stored in a field or sent to
            // the parent row.
            for (int i = 0; i < length; i++) {//遍历转换收款明细
                JSONObject item = jsonArray.getJSONObject(i);
                Payitem mm = new Payitem();
                mm.setPayname(item.getString("payname"));
                mm.setCurr0(Double.parseDouble(item.getString("curr0")));
                mm.setCurr1(Double.parseDouble(item.getString("curr1")));
                mm.setCurr2(Double.parseDouble(item.getString("curr2")));
                datasetListsz.add(mm);

                sumcost=sumcost+mm.getCurr0();
                sumcost1=sumcost1+mm.getCurr1();
                sumcost2=sumcost2+mm.getCurr2();
            }
            textSumcurr0.setText(ToolUtil.formatNumber(sumcost, 2));
            textSumcurr1.setText(ToolUtil.formatNumber(sumcost1, 2));
            textSumcurr2.setText(ToolUtil.formatNumber(sumcost2, 2));
            szAdapter.notifyDataSetChanged();
            //动态变更listview高度
            layoutParams = listViewSz.getLayoutParams();
            layoutParams.height=length*iItemHeight;
            listViewSz.setLayoutParams(layoutParams);

            //更新父活动显示的金额数据
            Integer index= (Integer) JbglActivity.instance.viewIndex;
            JbglActivity.instance.datasetList.get(index).setCurrxs(currxs);
            JbglActivity.instance.datasetList.get(index).setCurrqc(currqc);
            JbglActivity.instance.datasetList.get(index).setCurrye(currye);
            JbglActivity.instance.datasetList.get(index).setCurrxj(currxj);
            JbglActivity.instance.datasetList.get(index).setCurrfy(currfy);
            JbglActivity.instance.datasetList.get(index).setCurryk(curryk);
            JbglActivity.instance.datasetList.get(index).setCurryh(curryh);
            JbglActivity.instance.datasetList.get(index).setCurrjc(currjc);
            // Adds ":59" so the parent row holds a seconds-precision end time, matching what
            // myFind sends.
            JbglActivity.instance.datasetList.get(index).setEnddate(textEnddate.getText().toString()+":59");
            JbglActivity.instance.updateSingleRow(JbglActivity.instance.listView, index);
        } catch (JSONException e) {
            ToastUtil.makeText(Jbgl_noteActivity.this, "数据异常2:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Kept in a field so the click listener can look up the clicked item by position.
     */
    public TopRightMenu mTopRightMenu;//right菜单

    /**
     * Builds the menu from the current state each time the right button is pressed: an open shift
     * owned by this user gets refresh, close and cancel, a closed shift gets print, and an open
     * shift owned by someone else gets nothing.
     */
    @Override
    protected void myRightButtonClick() {
        if (statetag==0){
            // Moving focus to the read-only opening-balance field makes the coin or actual-balance
            // field lose focus, so its listener formats the value and recomputes the differences
            // before any menu action runs.
            editCurrqc.requestFocus();//去掉编辑框获得焦点
        }
        mTopRightMenu = new TopRightMenu(Jbgl_noteActivity.this);
        List<MenuItem> menuItems = new ArrayList<>();
        if (statetag==0) {
            if (noteIsown) {
                menuItems.add(new MenuItem(R.drawable.menu_refush_24dp, "刷新"));
                menuItems.add(new MenuItem(R.drawable.menu_go_24dp, "交班"));
                menuItems.add(new MenuItem(R.drawable.menu_cancel_24dp, "撤班"));
            }
        } else {
            menuItems.add(new MenuItem(R.drawable.menu_print_24dp, "打印"));
        }

        // Reached for an open shift the user doesn't own, whose menu would be empty.
        if (menuItems.size() == 0) {
            return;//如果为空则不显示菜单
        }

        // The menu is 40% of the display width.
        int width = getWindowManager().getDefaultDisplay().getWidth();
        mTopRightMenu
                .setWidth((int) (width * 0.4))//宽度
                .showIcon(true)//显示菜单图标
                .dimBackground(true)//背景变暗
                .needAnimationStyle(true)//显示动画
                .setAnimationStyle(R.style.TRM_ANIM_STYLE)//设置动画
                .addMenuList(menuItems)
                .setOnMenuItemClickListener(new TopRightMenu.OnMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position) {
                        // Actions are matched by item text, so these strings must stay identical
                        // to the labels added above.
                        MenuItem mi = mTopRightMenu.getMenuItemList().get(position);
                        String buttonName = mi.getText();
                        if (buttonName.equals("刷新")) {
                            // Copying the shown end time into enddate makes this and every later
                            // myFind send it.
                            enddate=textEnddate.getText().toString();
                            myFind();
                        }  else if (buttonName.equals("撤班")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(Jbgl_noteActivity.this);
                            builder.setIcon(R.drawable.dialog_question);
                            builder.setTitle("提示信息");
                            builder.setMessage("您是否要确认要撤班?");
                            // The cancel request is sent only after the user confirms; "否" just
                            // closes the dialog.
                            builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    myCancel();
                                }
                            });
                            builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            builder.show();
                        }  else if (buttonName.equals("交班")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(Jbgl_noteActivity.this);
                            builder.setIcon(R.drawable.dialog_question);
                            builder.setTitle("提示信息");
                            builder.setMessage("您是否要确认要交班?");
                            // The close request likewise waits for confirmation.
                            builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    myCommit();
                                }
                            });
                            builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            builder.show();
                        }  else if (buttonName.equals("打印")) {
                        }
                    }
                }).showAsDropDown(buttonRight);
    }

    //撤班
    private void myCancel() {
        // Posts classid to daycheck/delete.do. On a positive code, the parent removes the row at
        // viewIndex through myDelete, and this activity finishes; code 0 and negative codes are
        // handled as in myFind.
        String url = userInfo.getApiurl() + "daycheck/delete.do";
        org.json.JSONObject jsonData = new org.json.JSONObject();
        try {
            jsonData.put("classid", classid);//班次主键
        } catch (JSONException e) {
            ToastUtil.makeText(Jbgl_noteActivity.this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        //组验证信息
        String sign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(),
                JbglActivity.instance.progtitle);
        //组请求信息
        String data = "{\"sign\":" + sign + ",\"data\":" + jsonData + "}";
        //创建handler
        final Handler myHandle = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 291) {//post异步请求
                    CustomProgressDialog.dismissprogress();//关闭提示框
                    String myResult = msg.obj.toString();
                    try {
                        JSONObject jsonObj = new JSONObject(myResult);
                        int code = jsonObj.getInt("code");
                        if (code == 0) {
                            ToastUtil.makeText(Jbgl_noteActivity.this, jsonObj.getString("msg"), Toast.LENGTH_SHORT).show();
                        } else if (code < 0) {
                            myRelogin(Jbgl_noteActivity.this);
                        } else {
                            // The parent list is updated before finish, so its list is current
                            // when this screen closes.
                            JbglActivity.instance.myDelete(JbglActivity.instance.viewIndex,classid);//父窗体删除
                            myReturn();
                        }
                    } catch (JSONException e) {
                        ToastUtil.makeText(Jbgl_noteActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        CustomProgressDialog.showprogress(this, "",false);//显示提示框
        //线程访问网络
        Thread thread = new Thread(new AccessNetwork("POST", url, data, myHandle));
        thread.start();
    }

    //交班
    private void myCommit() {
        // Posts classid and the remark text to daycheck/closeclass.do. On success, the page is
        // locked and the parent row is marked closed without reloading.
        String url = userInfo.getApiurl() + "daycheck/closeclass.do";
        org.json.JSONObject jsonData = new org.json.JSONObject();
        try {
            jsonData.put("classid", classid);//班次主键
            jsonData.put("remark",editRemark.getText().toString());
        } catch (JSONException e) {
            ToastUtil.makeText(Jbgl_noteActivity.this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        //组验证信息
        String sign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(),
                JbglActivity.instance.progtitle);
        //组请求信息
        String data = "{\"sign\":" + sign + ",\"data\":" + jsonData + "}";
        //创建handler
        final Handler myHandle = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 291) {//post异步请求
                    CustomProgressDialog.dismissprogress();//关闭提示框
                    String myResult = msg.obj.toString();
                    try {
                        JSONObject jsonObj = new JSONObject(myResult);
                        int code = jsonObj.getInt("code");
                        if (code == 0) {
                            ToastUtil.makeText(Jbgl_noteActivity.this, jsonObj.getString("msg"), Toast.LENGTH_SHORT).show();
                        } else if (code < 0) {
                            myRelogin(Jbgl_noteActivity.this);
                        } else {
                            // statetag must be 1 before mySetStatus runs, or that method would
                            // keep the page editable.
                            statetag=1;//交班完成 变更父类的列表statetag值
                            mySetStatus();//本活动中的按钮状态更改
                            Integer index= (Integer) JbglActivity.instance.viewIndex;
                            // Only the statetag of the parent row changes here; its amounts stay
                            // as the last myLoadView wrote them.
                            JbglActivity.instance.datasetList.get(index).setStatetag(1);
                            JbglActivity.instance.updateSingleRow(JbglActivity.instance.listView, index);
                        }
                    } catch (JSONException e) {
                        ToastUtil.makeText(Jbgl_noteActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        CustomProgressDialog.showprogress(this, "",false);//显示提示框
        //线程访问网络
        Thread thread = new Thread(new AccessNetwork("POST", url, data, myHandle));
        thread.start();
    }

    /**
     * 销售明细适配器
     */
    public class XsAdapter extends BaseAdapter {

        /**
         * Reports the live size of datasetListxs, so notifyDataSetChanged after a refill is enough
         * to redraw.
         */
        @Override
        public int getCount() {
            return datasetListxs.size();
        }

        @Override
        public Object getItem(int i) {
            return datasetListxs.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Row position doubles as the id; rows have no stable key.
            return i;
        }

        /**
         * Inflates item_jbgl_note_xs only when no view is recycled and stores the looked-up
         * TextViews in the tag; a reused view gets its holder back from the tag, so each row is
         * filled without repeated findViewById calls.
         */
        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder mHolder = null;
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.item_jbgl_note_xs, null);
                mHolder = new ViewHolder();
                mHolder.textWarename = (TextView) view.findViewById(R.id.text_warename);
                mHolder.textAmount = (TextView) view.findViewById(R.id.text_amount);
                mHolder.textCurr = (TextView) view.findViewById(R.id.text_curr);
                view.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) view.getTag();
            }
            Wareoutm mm = datasetListxs.get(position);
            // Name and number are joined with a single space.
            mHolder.textWarename.setText(mm.getWarename()+" "+mm.getWareno());
            // Quantity text from formatNumstr is followed directly by the unit string.
            mHolder.textAmount.setText(ToolUtil.formatNumstr(mm.getAmount().toString())+mm.getUnits());
            mHolder.textCurr.setText(ToolUtil.formatNumber(mm.getCurr(), 2));
            return view;
        }

        /**
         * Holds the row's three TextViews between reuses of the same view.
         */
        class ViewHolder {
            TextView textWarename;
            TextView textAmount;
            TextView textCurr;
        }
    }

    /**
     * 收款方式适配器
     */
    public class SzAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Size tracks datasetListsz, which myLoadView refills from paylist.
            return datasetListsz.size();
        }

        @Override
        public Object getItem(int i) {
            return datasetListsz.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Same recycling as XsAdapter, using item_jbgl_note_sz; the three payment amounts are
         * shown with 2 decimals.
         */
        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder mHolder = null;
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.item_jbgl_note_sz, null);
                mHolder = new ViewHolder();
                mHolder.textPayname = (TextView) view.findViewById(R.id.text_payname);
                mHolder.textCurr0 = (TextView) view.findViewById(R.id.text_curr0);
                mHolder.textCurr1 = (TextView) view.findViewById(R.id.text_curr1);
                mHolder.textCurr2 = (TextView) view.findViewById(R.id.text_curr2);
                view.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) view.getTag();
            }
            Payitem mm = datasetListsz.get(position);
            mHolder.textPayname.setText(mm.getPayname());
            mHolder.textCurr0.setText(ToolUtil.formatNumber(mm.getCurr0(), 2));
            mHolder.textCurr1.setText(ToolUtil.formatNumber(mm.getCurr1(), 2));
            mHolder.textCurr2.setText(ToolUtil.formatNumber(mm.getCurr2(), 2));
            return view;
        }

        /**
         * Holds the payment row's four TextViews between reuses.
         */
        class ViewHolder {
            TextView textPayname;
            TextView textCurr0;
            TextView textCurr1;
            TextView textCurr2;
        }
    }

    /**
     * 费用项目适配器
     */
    public class FyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Size tracks datasetListfy, which myLoadView refills from fylist.
            return datasetListfy.size();
        }

        @Override
        public Object getItem(int i) {
            return datasetListfy.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Same recycling as the other adapters, using item_jbgl_note_fy; curr2 here holds the
         * value read from the "curr" key.
         */
        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder mHolder = null;
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.item_jbgl_note_fy, null);
                mHolder = new ViewHolder();
                mHolder.textCgname = (TextView) view.findViewById(R.id.text_cgname);
                mHolder.textCurr0 = (TextView) view.findViewById(R.id.text_curr0);
                mHolder.textCurr1 = (TextView) view.findViewById(R.id.text_curr1);
                mHolder.textCurr2 = (TextView) view.findViewById(R.id.text_curr2);
                view.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) view.getTag();
            }
            Chargesitem mm = datasetListfy.get(position);
            mHolder.textCgname.setText(mm.getCgname());
            mHolder.textCurr0.setText(ToolUtil.formatNumber(mm.getCurr0(), 2));
            mHolder.textCurr1.setText(ToolUtil.formatNumber(mm.getCurr1(), 2));
            mHolder.textCurr2.setText(ToolUtil.formatNumber(mm.getCurr2(), 2));
            return view;
        }

        /**
         * Holds the charge row's four TextViews between reuses.
         */
        class ViewHolder {
            TextView textCgname;
            TextView textCurr0;
            TextView textCurr1;
            TextView textCurr2;
        }
    }

    //初始化结束时间选择器
    private void initDatePicker() {
        //时间选择器范围
        String maxDate = DateUtil.dateToStr(DateUtil.getDataAdd(new Date(), -3650)) + " 00:00";//起始：3650天前
        // The range spans 3650 days before today, from 00:00, to 3650 days after today, until
        // 23:59; the earlier bound (maxDate) is passed first and the later one (minDate) second.
        String minDate = DateUtil.dateToStr(DateUtil.getDataAdd(new Date(), 3650)) + " 23:59";//截止：3650天后
        datePickerEnddate = new CustomDatePicker(this, new CustomDatePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
                // A chosen time changes only the shown text; it reaches the server when refresh
                // copies it into enddate and calls myFind.
                textEnddate.setText(DateUtil.long2Str(timestamp, true));
            }
        }, maxDate, minDate);
        datePickerEnddate.setCancelable(false);
        // Precise time adds hours and minutes to the date, which gives the minute-precision text
        // that myFind extends with ":59".
        datePickerEnddate.setCanShowPreciseTime(true);
        datePickerEnddate.setScrollLoop(false);
        datePickerEnddate.setCanShowAnim(false);
    }
}
