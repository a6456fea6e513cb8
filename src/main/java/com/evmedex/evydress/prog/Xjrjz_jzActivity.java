/*
 * Edits a single ledger entry: a subject, an amount booked as income or expense, a note time, a
 * reference number and a remark. An id extra of 0 opens an empty add form. Any other id is fetched
 * from the server, and myLoad fills the form from the reply. mySetStatus then makes the form
 * editable only when the entry's last operator is the logged-in user. Get, save and delete
 * requests each post a JSON body holding a sign and data on a background AccessNetwork thread, and
 * a main-thread Handler acts on the reply code. A successful change is written straight into the
 * row list and totals held by the static Xjrjz_mxActivity.instance, so that screen must exist
 * while this one is open.
 */
package com.evmedex.evydress.prog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.evmedex.datepicker.CustomDatePicker;
import com.evmedex.evydress.BaseActivity;
import com.evmedex.evydress.R;
import com.evmedex.evydress.help.SubHelpActivity;
import com.evmedex.evydress.model.Bookdetail;
import com.evmedex.tools.AccessNetwork;
import com.evmedex.tools.CustomProgressDialog;
import com.evmedex.tools.DateUtil;
import com.evmedex.tools.EditChangedListener;
import com.evmedex.tools.HttpUtil;
import com.evmedex.tools.ToastUtil;
import com.evmedex.tools.ToolUtil;
import com.evmedex.toprightmenu.MenuItem;
import com.evmedex.toprightmenu.TopRightMenu;
import com.leon.lib.settingview.LSettingItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Xjrjz_jzActivity extends BaseActivity {
    private TopRightMenu mTopRightMenu;
    private TextView textNotedate;
    private TextView textSubname;
    private RadioButton radioFs0;
    private RadioButton radioFs1;
    private LSettingItem itemSubname;
    private LSettingItem itemNotedate;
    private EditText editCurr;
    private EditText editYwnoteno;
    private EditText editRemark;
    private CustomDatePicker datePickerNotedate;
    /**
     * Entry id; 0 means a new entry. It picks add.do or update.do, the Save-only or Save/Delete
     * right button, and the add or modify title.
     */
    private Long id = 0L;
    /**
     * Chosen subject id. It stays 0 until a subject is loaded or picked, and mySave refuses to
     * send while it is 0 or less.
     */
    private Long subid = 0L;
    /**
     * Amounts built by mySave from the direction radios. The reply handler reads them later, after
     * the request thread returns.
     */
    private Double incurr;
    /**
     * Amounts as loaded from the server. The update handler subtracts them from the list totals
     * before adding the new amounts.
     */
    private Double incurr0;
    private Double outcurr;
    private Double outcurr0;
    /**
     * Direction: 0 for income (radioFs0), 1 for expense (radioFs1).
     */
    private Integer fx;
    /**
     * Subject nature: 0 lets the user pick either direction, 1 forces income, and any other value
     * forces expense.
     */
    private Integer lx;
    /**
     * True by default, so a new entry is editable. myLoad resets it from the entry's lastop.
     */
    public Boolean noteIsown = true;
    /**
     * Year partition, passed to the get and delete requests. It stays empty when the extra is
     * absent.
     */
    private String tableyear = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xjrjz_jz);
        myInit(true);
        Bundle bd = this.getIntent().getExtras();
        // Bundle.getLong returns 0 for an absent key, so an intent without "id" opens the add
        // form.
        id = bd.getLong("id");
        if (bd.containsKey("tableyear")) tableyear = bd.getString("tableyear");
        initView();
    }

    @Override
    protected void myReturn()
    {
        this.finish();
    }

    private void initView()
    {
        ScrollView sv = (ScrollView) findViewById(R.id.sc_view);  //垂直水平滚动条都不显示
        sv.setVerticalScrollBarEnabled(false);
        sv.setHorizontalScrollBarEnabled(false);
        editCurr = (EditText) findViewById(R.id.edit_curr);
        editYwnoteno = (EditText) findViewById(R.id.edit_ywnoteno);
        textNotedate = (TextView) findViewById(R.id.text_notedate);
        editYwnoteno.addTextChangedListener(new EditChangedListener(editYwnoteno));
        editRemark = (EditText) findViewById(R.id.edit_remark);
        textSubname = (TextView) findViewById(R.id.text_subname);
        radioFs0 = (RadioButton) findViewById(R.id.radio_fs0);
        radioFs1 = (RadioButton) findViewById(R.id.radio_fs1);
        itemSubname = (LSettingItem)findViewById(R.id.item_subname);
        // Both directions start unchecked, so the user must choose one. mySave rejects a form with
        // neither checked.
        radioFs0.setChecked(false);
        radioFs1.setChecked(false);
        // The picker must exist before mySetStatus installs the date-row click that calls show on
        // it.
        initDatePicker();
        itemNotedate = (LSettingItem)findViewById(R.id.item_notedate);
        if (id == 0) { //创建
            buttonRight.setBackgroundResource(R.drawable.go_save_32dp);
            // A new entry defaults to the current time, in the same "yyyy-MM-dd HH:mm" form the
            // picker and mySave use.
            textNotedate.setText(DateUtil.dateToStr(new Date(), "yyyy-MM-dd HH:mm"));
            mySetStatus();
        } else { //编辑
            buttonRight.setBackgroundResource(R.drawable.go_more_32dp);
            // mySetStatus is not called here. myLoad calls it once the reply has told whether the
            // user owns the entry.
            myGetJsonString();
        }
    }
    
    /**
     * Asks the server for the entry with this id in the open book and year. The fieldlist names
     * columns under aliases a and b; subname and lx come from b, and myLoad needs both. A positive
     * reply code hands the "data" text to myLoad.
     */
    private void myGetJsonString()
    {
        String apiurl = userInfo.getApiurl() + "bookdetail/get.do";
        JSONObject data = new JSONObject();
        try
        {
            data.put("id", id);
            data.put("bookid", Xjrjz_mxActivity.instance.iBookid);
            data.put("tableyear", tableyear);
            String fl = "a.id";
            fl += ",a.notedate,a.subid,b.fullname as subname,b.lx";
            fl += ",a.incurr,a.outcurr,a.balcurr";
            fl += ",a.lastop,a.checkman,a.ywnoteno,a.remark";
            data.put("fieldlist", fl);
        } catch (JSONException e)
        {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        // The sign combines the account, user, access key and the program title taken from
        // XjrjzActivity.instance.
        String sign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), XjrjzActivity.instance.progtitle);
        // Sign and data are spliced in as raw text without quotes. JSONObject.toString already
        // renders data as a JSON object.
        final String jsonstring = "{\"sign\":" + sign+ ",\"data\":" + data + "}";
        // A Handler built with no Looper argument binds to the creating thread, here the UI
        // thread, so handleMessage can update views.
        @SuppressLint("HandlerLeak") Handler mHandler = new Handler() {
            public void handleMessage(Message msg) {
                // Only message code 291 is acted on. In the reply, code 0 shows the server
                // message, a negative code starts relogin, and a positive code loads the data.
                if (msg.what == 291) { //请求成功
                    CustomProgressDialog.dismissprogress();
                    String strResult = msg.obj.toString();
                    try {
                        JSONObject jsonObj = new JSONObject(strResult);
                        int ret = jsonObj.getInt("code");
                        setMsg(jsonObj.getString("msg"));
                        if (ret == 0) {  //操作失败
                            ToastUtil.makeText(Xjrjz_jzActivity.this, getMsg(), Toast.LENGTH_SHORT).show();
                        } else if (ret < 0 ) {
                            myRelogin(Xjrjz_jzActivity.this);
                        } else {
                            myLoad(jsonObj.getString("data"));
                        }
                    } catch (JSONException e) {
                        ToastUtil.makeText(Xjrjz_jzActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        // The progress dialog is shown before the thread starts, and the 291 branch dismisses it.
        CustomProgressDialog.showprogress(this, "", false);
        AccessNetwork MyConn = new AccessNetwork("POST", apiurl, jsonstring, mHandler);
        Thread MyThread = new Thread(MyConn);
        MyThread.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only positive result codes go on, so a canceled pick (0) leaves the subject unchanged.
        if (resultCode <= 0) return;
        // Code 122 is the request sent by the subject row's click in mySetStatus.
        if (requestCode == 122) { //公共帮助返回科目
            textSubname.setText(data.getStringExtra("fullname"));
            subid = data.getLongExtra("subid", 0);
            lx = data.getIntExtra("lx", 0);
            // Example: a subject returned with lx 1 checks income and disables both radios. lx 0
            // clears and enables both, so the user must choose again.
            if (lx == 0) { //根据收支方向可任意
                radioFs0.setEnabled(true);
                radioFs1.setEnabled(true);
                radioFs0.setChecked(false);
                radioFs1.setChecked(false);
            } else { //根据科目选择的性质指定收为0，支为1
                if (lx == 1) {
                    radioFs0.setChecked(true); //收
                    radioFs1.setChecked(false);
                } else {
                    radioFs0.setChecked(false);
                    radioFs1.setChecked(true); //支
                }
                radioFs0.setEnabled(false);
                radioFs1.setEnabled(false);
            }
        }
    }

    /**
     * Fills the form from the get reply, whose "data" object holds the entry under "list". It also
     * keeps the loaded amounts in incurr0 and outcurr0 for the later totals adjustment.
     */
    private void myLoad(String jsondata)
    {
        try
        {
            JSONObject jsonObj = new JSONObject(jsondata);
            JSONObject detailmodel = new JSONObject(jsonObj.getString("list"));
            // The shown amount and direction come from lx first. For lx 0, the first nonzero of
            // income or expense wins. Example: lx 0, incurr 0, outcurr 35.5 gives 35.50 and
            // expense. If both are 0, the amount is 0 and the direction is income.
            fx = 0;
            incurr0 = Double.parseDouble(detailmodel.getString("incurr"));
            outcurr0 = Double.parseDouble(detailmodel.getString("outcurr"));
            Double curr = 0.0;
            lx = detailmodel.getInt("lx");
            if (lx == 1) {
                curr = incurr0;
                fx = 0;
            } else if (lx == 2) {
                curr = outcurr0;
                fx = 1;
            } else {
                if (incurr0 != 0) {
                    curr = incurr0; fx = 0;
                } else if (outcurr0 != 0) {
                    curr = outcurr0; fx = 1;
                }
            }
            editCurr.setText(ToolUtil.formatNumber(curr, 2));
            // Keeps the first 16 characters, the "yyyy-MM-dd HH:mm" form. mySave appends ":00" to
            // it again.
            textNotedate.setText(detailmodel.getString("notedate").substring(0, 16));
            editYwnoteno.setText(detailmodel.getString("ywnoteno"));
            editRemark.setText(detailmodel.getString("remark"));
            subid = detailmodel.getLong("subid");
            textSubname.setText(detailmodel.getString("subname"));
            // The radios stay editable only for a subject whose nature leaves the direction free.
            radioFs0.setEnabled(lx == 0);
            radioFs1.setEnabled(lx == 0);
            if (fx == 0) {
                radioFs0.setChecked(true);
                radioFs1.setChecked(false);
            } else {
                radioFs0.setChecked(false);
                radioFs1.setChecked(true);
            }
            // The entry stays editable only when its last operator's name equals the logged-in
            // user's name.
            noteIsown = detailmodel.getString("lastop").equals(userInfo.getUsername());
            mySetStatus();
        } catch (JSONException e2)
        {
            ToastUtil.makeText(this, "数据异常2:" + e2.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Switches the form between read-only and editable. The editable branch does not enable the
     * radios; myLoad and onActivityResult set them from lx.
     */
    private void mySetStatus()
    {
        if (!noteIsown) {
            textTitle.setText("浏览记账");
            itemSubname.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE); //收起右侧小箭头
            itemNotedate.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE); //收起右侧小箭头
            editRemark.setEnabled(false);
            editYwnoteno.setEnabled(false);
            editCurr.setEnabled(false);
            // A null listener removes the row clicks, so the subject and date cannot be changed in
            // read-only mode.
            itemSubname.setmOnLSettingItemClick(null);
            itemNotedate.setmOnLSettingItemClick(null);
            radioFs1.setEnabled(false);
            radioFs0.setEnabled(false);
            buttonRight.setVisibility(View.GONE);
        } else {
            if (id == 0) textTitle.setText("增加记账");
            else textTitle.setText("修改记账");
            itemSubname.findViewById(R.id.iv_righticon).setVisibility(View.VISIBLE); //显示右侧小箭头
            itemNotedate.findViewById(R.id.iv_righticon).setVisibility(View.VISIBLE); //显示右侧小箭头
            editRemark.setEnabled(true);
            editYwnoteno.setEnabled(true);
            editCurr.setEnabled(true);
            itemSubname.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
                @Override
                public void click(boolean isChecked) {
                    Intent mIntent = new Intent();
                    mIntent.setClass(Xjrjz_jzActivity.this, SubHelpActivity.class);
                    mIntent.putExtra("opfs", 1);
                    // onActivityResult matches code 122 and reads fullname, subid and lx from the
                    // result.
                    startActivityForResult(mIntent, 122);
                }
            });
            itemNotedate.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
                @Override
                public void click(boolean isChecked) {
                    // The picker opens at the time currently shown in the form.
                    datePickerNotedate.show(textNotedate.getText().toString());
                }
            });
            buttonRight.setVisibility(View.VISIBLE);
        }
    }

    private void initDatePicker()
    {
        // Allows note times from 1900 to 2099. The callback writes the picked time back into
        // textNotedate, which mySave reads.
        datePickerNotedate = new CustomDatePicker(this, new CustomDatePicker.Callback()
        {
            @Override
            public void onTimeSelected(long timestamp)
            {
                // 用户选择日期后回调函数
                textNotedate.setText(DateUtil.long2Str(timestamp, true));
            }
        }, "1900-01-01 18:00", "2099-12-31 23:59"); // 日期格式：yyyy-MM-dd HH:mm
        datePickerNotedate.setCancelable(false);//不允许点击屏幕或物理返回键关闭
        datePickerNotedate.setCanShowPreciseTime(true);// 显示时和分
        datePickerNotedate.setScrollLoop(false);// 不允许循环滚动
        datePickerNotedate.setCanShowAnim(false);// 不允许滚动动画
    }

    @Override
    protected void myRightButtonClick()
    {
        // A new entry saves at once. An existing entry opens a Save/Delete menu instead.
        if (id == 0) {
            mySave();
            return;
        }
        mTopRightMenu = new TopRightMenu(this);
        List<MenuItem> menuItems = new ArrayList<>();
        menuItems.add(new MenuItem(R.drawable.menu_save_24dp,"保存"));
        menuItems.add(new MenuItem(R.drawable.menu_delete_24dp, "删除"));
        // The menu is 40% of the display width.
        double width = this.getWindowManager().getDefaultDisplay().getWidth() * 0.4;
        mTopRightMenu
                .setWidth((int)width)
                .showIcon(true)        //显示菜单图标
                .dimBackground(true)   //背景变暗
                .needAnimationStyle(true) //显示动画
                .setAnimationStyle(R.style.TRM_ANIM_STYLE)
                .addMenuList(menuItems)
                .setOnMenuItemClickListener(new TopRightMenu.OnMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position) {
                        // The action is chosen by comparing item text, so these strings must match
                        // the labels added above.
                        String strText = mTopRightMenu.getMenuItemList().get(position).getText();
                        if (strText.equals("删除")) {
                            AlertDialog.Builder alterDialog = new AlertDialog.Builder(Xjrjz_jzActivity.this);
                            alterDialog.setIcon(R.drawable.dialog_question);
                            alterDialog.setTitle("提示信息");
                            alterDialog.setMessage("您是否要删除当前记录?");
                            alterDialog.setPositiveButton("是", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    // Delete runs only after the user confirms in this dialog.
                                    myDelete();
                                }
                            });
                            alterDialog.setNegativeButton("否", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                }
                            });
                            alterDialog.show();
                        } else if (strText.equals("保存")) {
                            mySave();
                        }
                    }
                })
                .showAsDropDown(buttonRight);
    }

    /**
     * Posts bookid, tableyear and id to delete.do. On a positive reply code, the list screen
     * removes the row at its viewIndex, and this screen closes.
     */
    private void myDelete()
    {
        JSONObject data = new JSONObject();
        String apiurl = userInfo.getApiurl() +  "bookdetail/delete.do";
        try {
            data.put("bookid", Xjrjz_mxActivity.instance.iBookid);
            data.put("tableyear", tableyear);
            data.put("id", id);
        } catch (JSONException e)
        {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        String sign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), XjrjzActivity.instance.progtitle);
        final String jsonstring = "{\"sign\":" + sign + ",\"data\":" + data + "}";
        @SuppressLint("HandlerLeak") Handler mHandler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 291) { //请求成功
                    CustomProgressDialog.dismissprogress();
                    String strResult = msg.obj.toString();
                    try {
                        JSONObject jsonObj = new JSONObject(strResult);
                        int ret = jsonObj.getInt("code");
                        setMsg(jsonObj.getString("msg"));
                        if (ret == 0) {  //操作失败
                            ToastUtil.makeText(Xjrjz_jzActivity.this, getMsg(), Toast.LENGTH_SHORT).show();
                        } else if (ret < 0) {
                            myRelogin();
                        } else {
                            Xjrjz_mxActivity.instance.myDelete(Xjrjz_mxActivity.instance.viewIndex, id);
                            finish(); //删除成功后关闭当前页面
                        }
                    } catch (JSONException e) {
                        ToastUtil.makeText(Xjrjz_jzActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        CustomProgressDialog.showprogress(this, "", false);
        AccessNetwork MyConn = new AccessNetwork("POST", apiurl, jsonstring, mHandler);
        Thread MyThread = new Thread(MyConn);
        MyThread.start();
    }

    /**
     * Checks run in order: subject, direction, amount, remark. Each failure shows a toast and
     * stops before any request. An amount of 0 passes.
     */
    private void mySave()
    {
        if (subid <= 0) {
            ToastUtil.makeText(this, "请选择记账项目!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!(radioFs0.isChecked() || radioFs1.isChecked())) {
            ToastUtil.makeText(this, "请选择收支方向!", Toast.LENGTH_SHORT).show();
            return;
        }
        JSONObject data = new JSONObject();
        String apiurl = userInfo.getApiurl() +  "bookdetail/add.do";
        Double curr = 0.0;
        if (!ToolUtil.isNull(editCurr.getText().toString().trim())) {
            // The typed amount is rounded to 2 decimals, and an empty field saves as 0. Text that
            // is not a number, such as a lone "." or "-", also saves as 0.
            try {
                curr = ToolUtil.formatDouble(Double.parseDouble(editCurr.getText().toString()), 2);
            } catch (NumberFormatException e) {
                curr = 0.0;
            }
            curr = ToolUtil.formatDouble(curr, 2);
        }
        // The normalized amount is written back into the field even when the remark check below
        // stops the save.
        editCurr.setText(ToolUtil.formatNumber(curr, 2));

        // Only an exactly empty remark is rejected; a remark of spaces passes.
        if (editRemark.getText().toString().equals("")) {
            ToastUtil.makeText(this, "请输入备注!", Toast.LENGTH_SHORT).show();
            editRemark.requestFocus();
            return;
        }
        try {
            // Only an update sends the id. An add lets the server assign one, which comes back in
            // the reply data.
            if (id > 0) { //修改
                apiurl = userInfo.getApiurl() +  "bookdetail/update.do";
                data.put("id", id);
            }
            data.put("bookid", Xjrjz_mxActivity.instance.iBookid);
            data.put("ywnoteno", editYwnoteno.getText().toString());
            data.put("remark", editRemark.getText().toString());
            // ":00" adds seconds to the minute-precision text sent as notedate.
            data.put("notedate", textNotedate.getText().toString() + ":00");
            data.put("subid", subid);
            // The one amount goes to the checked side and the other side is 0. Example: 20 with
            // expense checked sends incurr 0 and outcurr 20.
            if (radioFs0.isChecked()) {
                incurr = curr;
                outcurr = 0.0;
                fx = 0;
            } else {
                incurr = 0.0;
                outcurr = curr;
                fx = 1;
            }
            data.put("incurr", incurr);
            data.put("outcurr", outcurr);
        } catch (JSONException e)
        {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        String sign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), XjrjzActivity.instance.progtitle);
        final String jsonstring = "{\"sign\":" + sign + ",\"data\":" + data + "}";
        @SuppressLint("HandlerLeak") Handler mHandler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 291) { //请求成功
                    CustomProgressDialog.dismissprogress();
                    String strResult = msg.obj.toString();
                    try {
                        JSONObject jsonObj = new JSONObject(strResult);
                        int ret = jsonObj.getInt("code");
                        setMsg(jsonObj.getString("msg"));
                        if (ret == 0) {  //操作失败
                            ToastUtil.makeText(Xjrjz_jzActivity.this, getMsg(), Toast.LENGTH_SHORT).show();
                        } else if (ret < 0) {
                            myRelogin(Xjrjz_jzActivity.this);
                        } else {
                            // After an add, a Bookdetail is built from the returned id plus the
                            // form values and handed to the list screen. The form stays open.
                            if (id == 0) { //增加返回主表
                                JSONObject listmodel = new JSONObject(jsonObj.getString("data"));
                                Bookdetail detailmodel = new Bookdetail();
                                detailmodel.setId(listmodel.getLong("id"));
                                detailmodel.setNotedate(textNotedate.getText().toString() + ":00");
                                detailmodel.setSubname(textSubname.getText().toString());
                                detailmodel.setIncurr(incurr);
                                detailmodel.setOutcurr(outcurr);
                                detailmodel.setLastop(userInfo.getUsername());
                                detailmodel.setRemark(editRemark.getText().toString());
                                detailmodel.setCheckman("");
                                Xjrjz_mxActivity.instance.myAdd(detailmodel);
                                ToastUtil.makeText(Xjrjz_jzActivity.this, "增加成功，请继续增加下一个...", Toast.LENGTH_SHORT).show();
                                // Only amount and remark are cleared. Subject, time, direction and
                                // reference stay for the next entry.
                                editCurr.setText("");
                                editRemark.setText("");
                            } else {
                                // After an update, the list row at viewIndex is overwritten with
                                // the new values and redrawn.
                                Integer datasetIndex = Xjrjz_mxActivity.instance.viewIndex;
                                Xjrjz_mxActivity.instance.datasetList.get(datasetIndex).setSubname(textSubname.getText().toString());
                                Xjrjz_mxActivity.instance.datasetList.get(datasetIndex).setNotedate(textNotedate.getText().toString() + ":00");
                                Xjrjz_mxActivity.instance.datasetList.get(datasetIndex).setIncurr(incurr);
                                Xjrjz_mxActivity.instance.datasetList.get(datasetIndex).setOutcurr(outcurr);
                                Xjrjz_mxActivity.instance.datasetList.get(datasetIndex).setRemark(editRemark.getText().toString());
                                Xjrjz_mxActivity.instance.updateSingleRow(Xjrjz_mxActivity.instance.listView, datasetIndex);

                                // Totals move by the difference between the old and new amounts.
                                // Example: old income 50 resaved as expense 30 gives income total
                                // -50, expense total +30, and balance -(50-0)+(0-30) = -80.
                                Xjrjz_mxActivity.instance.totalincurr = Xjrjz_mxActivity.instance.totalincurr - incurr0 + incurr;
                                Xjrjz_mxActivity.instance.totaloutcurr = Xjrjz_mxActivity.instance.totaloutcurr - outcurr0 + outcurr;
                                Xjrjz_mxActivity.instance.balcurr = Xjrjz_mxActivity.instance.balcurr - (incurr0 - outcurr0) + (incurr - outcurr);
                                Xjrjz_mxActivity.instance.textIncurr.setText("收:" + ToolUtil.formatNumber(Xjrjz_mxActivity.instance.totalincurr, 2));
                                Xjrjz_mxActivity.instance.textOutcurr.setText("支:" + ToolUtil.formatNumber(Xjrjz_mxActivity.instance.totaloutcurr, 2));
                                Xjrjz_mxActivity.instance.textBalcurr.setText("余:" + ToolUtil.formatNumber(Xjrjz_mxActivity.instance.balcurr, 2));
                                // The edit screen closes once the list, the row and the totals are
                                // updated.
                                finish(); //操作完成，关闭当前页面
                            }
                        }
                    } catch (JSONException e) {
                        ToastUtil.makeText(Xjrjz_jzActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        CustomProgressDialog.showprogress(this, "", false);
        AccessNetwork MyConn = new AccessNetwork("POST", apiurl, jsonstring, mHandler);
        Thread MyThread = new Thread(MyConn);
        MyThread.start();
    }

}
