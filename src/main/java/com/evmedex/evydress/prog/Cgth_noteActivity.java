/*
 * Shows and edits one purchase return note: a header (supplier, store, date, hand number, remark,
 * totals, checker) above a list of ware-and-color lines. An empty note number makes the server
 * create a note. Otherwise the header is fetched, then the lines are paged in. Each edit, submit,
 * withdraw, approve, delete and line delete is a signed JSON POST run on a worker thread, and its
 * reply returns to a main-thread Handler: code 0 shows the message, a negative code asks for a new
 * login, and a positive code applies the change. mySetStatus switches between editable and
 * read-only, and changes are copied into the parent list row at CgthActivity.instance.viewIndex.
 */
package com.evmedex.evydress.prog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evmedex.datepicker.CustomDatePicker;
import com.evmedex.evydress.BaseActivity;
import com.evmedex.evydress.BaseNoteActivity;
import com.evmedex.evydress.R;
import com.evmedex.evydress.help.HouseHelpActivity;
import com.evmedex.evydress.help.PrintActivity;
import com.evmedex.evydress.help.ProvHelpActivity;
import com.evmedex.evydress.model.Constant;
import com.evmedex.evydress.model.Wareinh;
import com.evmedex.evydress.model.Wareinm;
import com.evmedex.pullview.PullXListView;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses inherited note state that is not declared in this class, such as noteno, noteFs,
 * noteStatetag, noteIsown, keys, page, showrecord and totalrecord, plus shared header widgets like
 * textNoteno, textNotedate and buttonRight.
 */
public class Cgth_noteActivity extends BaseNoteActivity {
    /**
     * Public static handle to the screen, assigned in onCreate, so other classes can reach the
     * current instance; it keeps pointing at the most recently created screen.
     */
    public static Cgth_noteActivity instance;
    public TextView textHousename, textProvname;
    public TextView textTotalcost;
    /**
     * Header total read in myLoadNoteHead and shown in textTotalcost with two decimals.
     */
    public Double totalcost;
    /**
     * Quantity total taken from the line-list reply or the line-delete reply; refushItem copies it
     * into the parent row.
     */
    public Float totalamt;
    /**
     * Money total, first read from the header and then replaced by the line-list and line-delete
     * replies; refushItem copies it into the parent row.
     */
    public Double totalcurr;
    /**
     * A value of 0 means nothing has been chosen yet; the three entry buttons and submit refuse to
     * go on while either id is 0 or less.
     */
    public Long houseid=0L,provid=0L;
    private LSettingItem itemTotalcost, itemProvname, itemHousename;
    /**
     * Becomes true after the first successful header update; myReturn only copies header values
     * back to the parent row when it is set.
     */
    public Boolean haveRefushItem = false;//是否有更新项目
    /**
     * The loaded lines in display order; it is kept parallel to the inherited keys list, where
     * each line is keyed as "^wareid^colorid^" so repeats can be found.
     */
    public ArrayList<Wareinm> datasetList = new ArrayList<Wareinm>();
    public MyAdapter myAdapter = new MyAdapter();
    private EditText editRemark,editHandno;
    public TextView textCheckman;
    /**
     * Derived from whether the checker text is non-empty; only myRightButtonClick reads it, to
     * choose between offering approve and unapprove.
     */
    private Boolean checkbj = false;//是否已审核

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cgrk_note);
        instance = this;
        myInit(true);
        buttonRight.setBackgroundResource(R.drawable.go_more_32dp);//更多
        // The launching intent must carry a non-null noteno extra; an empty string asks for a new
        // note rather than an existing one.
        noteno = getIntent().getExtras().getString("noteno");
        // noteFs 0 marks a new note and 1 an existing one; initView uses it to choose between
        // creating and fetching, and mySetStatus uses it to pick the editable title.
        if(noteno.equals("")){
            noteFs=0;
        }else{
            noteFs=1;
        }
        initView();
    }

    private void initView() {
        textCheckman = (TextView) findViewById(R.id.text_checkman);
        textTotalcost = (TextView) findViewById(R.id.text_totalcost);

        textProvname = (TextView) findViewById(R.id.text_provname);
        textHousename = (TextView) findViewById(R.id.text_housename);
        editHandno = (EditText) findViewById(R.id.edit_handno);
        editHandno.addTextChangedListener(new EditChangedListener(editHandno));
        editRemark = (EditText) findViewById(R.id.edit_remark);
        // Both edit fields share one focus listener that takes a snapshot of the text when the
        // field gains focus and saves it to the server only if it changed when focus leaves.
        editHandno.setOnFocusChangeListener(onMyFocusChangeListener);
        editRemark.setOnFocusChangeListener(onMyFocusChangeListener);
        itemTotalcost = (LSettingItem) findViewById(R.id.item_totalcost);
        itemProvname = (LSettingItem) findViewById(R.id.item_provname);
        itemHousename = (LSettingItem) findViewById(R.id.item_housename);
        // The picker has to exist before mySetStatus runs, because the date row's click handler
        // calls datePickerNotedate.show directly.
        initDatePicker();//初始化datepicker
        //隐藏右边的查看图标
        View remarkView = findViewById(R.id.item_remark); //备注
        View ivRemark = remarkView.findViewById(R.id.iv_righticon);
        ivRemark.setVisibility(View.INVISIBLE);
        View handnoView = findViewById(R.id.item_handno); //手工单号
        View ivHandno = handnoView.findViewById(R.id.iv_righticon);
        ivHandno.setVisibility(View.INVISIBLE);
        //隐藏区结束
        //listview
        listView = (PullXListView) findViewById(R.id.listViewMx);
        listView.setInteface(this);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.account_line2)));
        listView.setDividerHeight(2);
        // The adapter reads datasetList directly, so every change to that list must be followed by
        // notifyDataSetChanged for the rows to match.
        listView.setAdapter(myAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (BaseActivity.isFastClick()) {
                    return;
                }
                // The tapped position is used as the datasetList index, so list positions and data
                // indexes have to line up.
                viewIndex = i;
                Intent intent = new Intent();
                intent.setClass(Cgth_noteActivity.this, Cgth_srActivity.class);//	录入商品,界面
                intent.putExtra("noteno", textNoteno.getText().toString());//单据号
                //明细参数
                intent.putExtra("wareid", datasetList.get(viewIndex).getWareid());
                // Same rule as mySetStatus: a submitted note, or a note made by another user,
                // opens the line screen in browse-only mode.
                if (noteStatetag == 1 || !noteIsown) {
                    intent.putExtra("onlybrowse", 1);//浏览
                } else {
                    intent.putExtra("onlybrowse", 0);//编辑
                }
                startActivity(intent);
            }
        });
        //费用金额
        itemTotalcost.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean iconTag) {
                Intent intent = new Intent();
                intent.setClass(Cgth_noteActivity.this, Cgth_fyActivity.class);//	其它费用
                startActivity(intent);
            }
        });
        //底部条码
        buttonBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (BaseActivity.isFastClick()) {
                    return;
                }
                // A new note starts with provid 0, so the user has to pick a supplier before any
                // line entry screen opens; the store already has a default.
                if (provid <= 0l) {
                    ToastUtil.makeText(Cgth_noteActivity.this, "请选择供应商!", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (houseid <= 0l) {
                    ToastUtil.makeText(Cgth_noteActivity.this, "请选择店铺!", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(Cgth_noteActivity.this, Cgth_barActivity.class);//	扫条码录入,界面
                startActivity(intent);
            }
        });
        //底部手工
        buttonSr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (BaseActivity.isFastClick()) {
                    return;
                }
                if (provid <= 0l) {
                    ToastUtil.makeText(Cgth_noteActivity.this, "请选择供应商!", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (houseid <= 0l) {
                    ToastUtil.makeText(Cgth_noteActivity.this, "请选择店铺!", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(Cgth_noteActivity.this, Cgth_srActivity.class);//	录入商品,界面
                intent.putExtra("noteno", textNoteno.getText().toString());//单据号
                //明细参数
                intent.putExtra("wareid", 0); //录入新商品
                intent.putExtra("onlybrowse", 0);//编辑
                startActivity(intent);
            }
        });
        //底部选择
        buttonSel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (BaseActivity.isFastClick()) {
                    return;
                }
                if (provid <= 0l) {
                    ToastUtil.makeText(Cgth_noteActivity.this, "请选择供应商!", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (houseid <= 0l) {
                    ToastUtil.makeText(Cgth_noteActivity.this, "请选择店铺!", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(Cgth_noteActivity.this, Cgth_handActivity.class);//	货号汇总表选择
                startActivity(intent);
            }
        });
        // New note: the store comes from the login info and the supplier is cleared, then the
        // server is asked to create the note number.
        if (noteFs==0) {//新建
            provid = 0L;
            houseid = userInfo.getHouseid();//系统默认
            textHousename.setText(userInfo.getHousename());
            myNewNote();
        } else {
            //获取单据信息
            String UrlAdress = userInfo.getApiurl() + "wareinh/get.do";
            JSONObject obj = new JSONObject();
            try {
                obj.put("noteno", noteno);
                // Only these header columns are requested; myLoadNoteHead reads them by the same
                // names from the first returned row.
                obj.put("fieldlist", "a.noteno,a.notedate,a.houseid,a.provid,a.handno,a.statetag,a.operant,a.checkman,a.remark,b.housename,c.provname,a.totalamt,a.totalcurr,a.totalcost");
            } catch (JSONException e) {
                ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
                return;
            }
            //请求Json字符串
            String sToken = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), CgthActivity.instance.progtitle);
            // The signature is joined without quotes, so the value from getSign must already be
            // valid JSON for the body to parse.
            String AuthDate = "{\"sign\":" + sToken + ",\"data\":" + obj + "}";
            Handler myhandler = new Handler() {
                public void handleMessage(Message msg) {
                    // Only messages with this what value are handled; any other message reaching
                    // this handler is ignored.
                    if (msg.what == 291) {
                        // The dialog is closed before myLoadNoteHead runs, because that method
                        // goes on to myFind, which opens its own dialog.
                        CustomProgressDialog.dismissprogress();
                        String date = msg.obj.toString();
                        try {
                            JSONObject json = new JSONObject(date);
                            int icode = json.getInt("code");
                            // The message is stored first so that both the failure toast and
                            // myRelogin can read it through getMsg.
                            setMsg(json.getString("msg"));
                            if (icode == 0) { //获取失败
                                ToastUtil.makeText(Cgth_noteActivity.this, getMsg(), Toast.LENGTH_SHORT).show();
                            } else {
                                if (icode < 0) { //需要登录
                                    myRelogin(Cgth_noteActivity.this);
                                } else {
                                    myLoadNoteHead(json.getString("data")); //加载单据头
                                }
                            }
                        } catch (JSONException ex) {
                            ToastUtil.makeText(Cgth_noteActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                            ex.printStackTrace();
                        }
                    }
                }
            };
            //联网
            CustomProgressDialog.showprogress(this, "", false);
            // The no-argument Handler is bound to the looper of the thread that builds it, here
            // the main thread, so replies from the worker thread update views safely on the UI
            // thread.
            Thread getThread = new Thread(new AccessNetwork("POST", UrlAdress, AuthDate, myhandler));
            getThread.start();
        }
    }

    //头部右边按钮
    protected void myRightButtonClick() {
        // The menu is rebuilt on every tap, so it always shows the current noteStatetag, noteIsown
        // and checkbj.
        mTopRightMenu = new TopRightMenu(this);
        List<MenuItem> menuItems = new ArrayList<>();
        // Menu contents by case: submitted, own and checked gives print and unapprove; submitted,
        // own and unchecked gives print, withdraw and approve; submitted by another user gives
        // print plus approve if unchecked; unsubmitted and own gives submit and delete;
        // unsubmitted by another user gives an empty menu.
        if(noteStatetag==1){ //已提交
            menuItems.add(new MenuItem(R.drawable.menu_print_24dp, "打印"));
            if(noteIsown){ //自己的单据
                if(checkbj){
                    menuItems.add(new MenuItem(R.drawable.menu_check_24dp, "返审"));
                }else{
                    menuItems.add(new MenuItem(R.drawable.menu_cancel_24dp, "撤单"));
                    menuItems.add(new MenuItem(R.drawable.menu_check_24dp, "审核"));
                }
            }else{
                if(!checkbj){
                    menuItems.add(new MenuItem(R.drawable.menu_check_24dp, "审核"));
                }
            }
        }else{
            if(noteIsown){ //自己的单据
                menuItems.add(new MenuItem(R.drawable.menu_commit_24dp, "提交"));
                menuItems.add(new MenuItem(R.drawable.menu_delete_24dp, "删除"));
            }
        }
        Display dp = getWindowManager().getDefaultDisplay();
        // The menu is 40% of the screen width, so a 1080-pixel-wide display gives a 432-pixel
        // menu.
        double dWidth = dp.getWidth()*0.4;
        mTopRightMenu.setWidth((int) (dWidth))
                .showIcon(true)
                .dimBackground(true)
                .needAnimationStyle(true)
                .setAnimationStyle(R.style.TRM_ANIM_STYLE)
                .addMenuList(menuItems)
                .setOnMenuItemClickListener(new TopRightMenu.OnMenuItemClickListener() {
                    public void onMenuItemClick(int position) {
                        // The action is chosen by the label text, so the labels added above and
                        // the equals checks below must match exactly, or the tap does nothing.
                        String menuItem = mTopRightMenu.getMenuItemList().get(position).getText();
                        if (menuItem.equals("删除")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(Cgth_noteActivity.this);
                            builder.setIcon(R.drawable.dialog_question);
                            builder.setTitle("提示信息");
                            builder.setMessage("您是否要删除当前记录?");
                            builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Only the positive button runs the action; the negative
                                    // button just closes the dialog.
                                    myDeleteNote();
                                }
                            });
                            builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            builder.show();
                        } else if (menuItem.equals("提交")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(Cgth_noteActivity.this);
                            builder.setIcon(R.drawable.dialog_question);
                            builder.setTitle("提示信息");
                            builder.setMessage("提交后不允许修改，您是否要确认要提交?");
                            builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Argument 1 submits the note and makes it read-only after the
                                    // server accepts it.
                                    myCommitNote(1);
                                }
                            });
                            builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            builder.show();
                        } else if (menuItem.equals("撤单")){
                            AlertDialog.Builder builder = new AlertDialog.Builder(Cgth_noteActivity.this);
                            builder.setIcon(R.drawable.dialog_question);
                            builder.setTitle("提示信息");
                            builder.setMessage("您是否要确认要撤单?");
                            builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Argument 0 withdraws the submission and skips the checks on
                                    // supplier, store and lines.
                                    myCommitNote(0);
                                }
                            });
                            builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            builder.show();
                        } else if (menuItem.equals("审核")){
                            AlertDialog.Builder builder = new AlertDialog.Builder(Cgth_noteActivity.this);
                            builder.setIcon(R.drawable.dialog_question);
                            builder.setTitle("提示信息");
                            builder.setMessage("您是否要确认要审核?");
                            builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Argument 1 records the current user as checker.
                                    myCheckNote(1);
                                }
                            });
                            builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            builder.show();
                        } else if (menuItem.equals("返审")){
                            AlertDialog.Builder builder = new AlertDialog.Builder(Cgth_noteActivity.this);
                            builder.setIcon(R.drawable.dialog_question);
                            builder.setTitle("提示信息");
                            builder.setMessage("您是否要确认要返审?");
                            builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Argument 0 sends an empty checker, which clears the
                                    // approval.
                                    myCheckNote(0);
                                }
                            });
                            builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            builder.show();
                        }else if (menuItem.equals("打印")){
                            Intent intent = new Intent();
                            intent.setClass(Cgth_noteActivity.this, PrintActivity.class);//	打印界面
                            intent.putExtra("noteno", textNoteno.getText().toString());//单据号
                            // The print screen gets the note number as shown in textNoteno and
                            // this fixed program id, passed on as is.
                            intent.putExtra("progid", 3002);//程序ID
                            startActivity(intent);
                        }
                    }
                }).showAsDropDown(buttonRight);
    }

    /**
     * Copies the header values back into the parent list's row for this note, but only if a header
     * update has succeeded since the screen opened.
     */
    private void refushItem() {
        if(!haveRefushItem){return;}
        // The parent's viewIndex has to still point at this note's row; myNewNote sets it to 0
        // right after adding the new header to the parent.
        Integer index = CgthActivity.instance.viewIndex;
        CgthActivity.instance.datasetList.get(index).setProvname(textProvname.getText().toString());
        CgthActivity.instance.datasetList.get(index).setNotedate(textNotedate.getText().toString());
        CgthActivity.instance.datasetList.get(index).setTotalamt(totalamt);
        CgthActivity.instance.datasetList.get(index).setTotalcurr(totalcurr);
        // Redraws only that one parent row instead of rebuilding the whole parent list.
        CgthActivity.instance.updateSingleRow(CgthActivity.instance.listView, index);
    }
    //返回前按钮(虚拟)
    public void onBackPressed() {
        // The back key goes through myReturn, so the parent row is synced before the screen
        // closes.
        myReturn();
    }

    protected void myReturn() {
        // The sync has to run before finish, while this screen's text views still hold the edited
        // values.
        refushItem();
        finish();
    }

    private void initDatePicker() {
        datePickerNotedate = new CustomDatePicker(this, new CustomDatePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
                // The picked time is written straight into textNotedate; the server update happens
                // in the confirm handler below.
                textNotedate.setText(DateUtil.long2Str(timestamp, true));
            }
        }, "1900-01-01 18:00", "2099-12-31 23:59"); // 初始化日期格式请用：yyyy-MM-dd HH:mm，否则不能正常运行
        // Replaces the picker's confirm handler: it runs the picker's own click handling first,
        // then reads textNotedate and sends it as a header update.
        datePickerNotedate.getmPickerDialog().findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePickerNotedate.onClick(v);
                //修改后调用
                Wareinh updNotehead = new Wareinh();
                updNotehead.setNotedate(textNotedate.getText().toString());
                myUpdateNotehead(updNotehead);
            }
        });
        datePickerNotedate.setCancelable(false);// 不允许点击屏幕或物理返回键关闭
        datePickerNotedate.setCanShowPreciseTime(true);// 显示时和分
        datePickerNotedate.setScrollLoop(false);// 不允许循环滚动
        datePickerNotedate.setCanShowAnim(false);// 不允许有动画
    }
    //新建单据
    private void myNewNote() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("ntid", 1);
            // The store sent is the user's default store, the same value initView puts into
            // houseid and textHousename.
            obj.put("houseid", userInfo.getHouseid());
        } catch (JSONException e) {
            ToastUtil.makeText(CgthActivity.instance, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        //请求Json字符串
        String sToken = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), CgthActivity.instance.progtitle);
        String AuthDate = "{\"sign\":" + sToken + ",\"data\":" + obj + "}";
        String UrlAdress = userInfo.getApiurl() + "wareinh/add.do";
        Handler myhandler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 291) {
                    String date = msg.obj.toString();
                    try {
                        JSONObject json = new JSONObject(date);
                        int icode = json.getInt("code");
                        if (icode == 0) { //获取失败
                            ToastUtil.makeText(Cgth_noteActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
                            CustomProgressDialog.dismissprogress();
                        } else {
                            if (icode < 0) { //需要登录
                                setMsg(json.getString("msg"));
                                myRelogin(Cgth_noteActivity.this);
                            } else {
                                // On success a header object is built with zero totals, an empty
                                // supplier, the current user as operator and state 0, so the
                                // parent list can show the new note right away.
                                CustomProgressDialog.dismissprogress();
                                JSONObject objdata = new JSONObject(json.getString("data"));
                                noteno = objdata.getString("noteno");
                                Wareinh wareinhead = new Wareinh();
                                wareinhead.setNoteno(noteno);
                                // Keeps the first 16 characters, the minute-precision form used by
                                // the picker and by myUpdateNotehead; the server date has to be at
                                // least that long.
                                wareinhead.setNotedate(objdata.getString("notedate").substring(0, 16));
                                wareinhead.setTotalamt(0f);
                                wareinhead.setTotalcurr(0d);
                                wareinhead.setTotalcost(0d);
                                wareinhead.setProvid(0l);
                                wareinhead.setProvname("");
                                wareinhead.setOperant(userInfo.getUsername());
                                wareinhead.setStatetag(0);
                                // The new note is added to the parent list and viewIndex is set to
                                // 0, so later refresh, commit, check and delete calls update that
                                // row.
                                CgthActivity.instance.myAdd(wareinhead);
                                CgthActivity.instance.viewIndex = 0;
                                textNoteno.setText(wareinhead.getNoteno());
                                textNotedate.setText(wareinhead.getNotedate());
                                // The creator owns the new note and it is unsubmitted, so
                                // mySetStatus makes it editable and, because noteFs is 0, uses the
                                // "add" title.
                                noteIsown = true;
                                noteStatetag = 0;//新建
                                mySetStatus();
                            }
                        }
                    } catch (JSONException ex) {
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(Cgth_noteActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        ex.printStackTrace();
                    }
                    return;
                }
            }
        };
        CustomProgressDialog.showprogress(this, "", false);
        Thread getThread = new Thread(new AccessNetwork("POST", UrlAdress, AuthDate, myhandler));
        getThread.start();
    }
    //加载单据头
    private void myLoadNoteHead(String sData) {
        try {
            JSONObject objData = new JSONObject(sData);
            // The reply's data holds a list as a JSON string, and only its first row is used; an
            // empty list throws JSONException, which shows the error toast.
            JSONArray objRows = new JSONArray(objData.getString("list"));
            JSONObject jsonData = objRows.getJSONObject(0);
            textNoteno.setText(noteno);
            textNotedate.setText(jsonData.getString("notedate").substring(0, 16));
            textProvname.setText(jsonData.getString("provname"));
            provid = jsonData.getLong("provid");
            textHousename.setText(jsonData.getString("housename"));
            houseid =jsonData.getLong("houseid");
            editRemark.setText(jsonData.getString("remark"));
            editHandno.setText(jsonData.getString("handno"));
            // The server returns the totals as strings, so they are parsed here instead of being
            // read as numbers.
            totalcurr = Double.parseDouble(jsonData.getString("totalcurr"));
            totalcost = Double.parseDouble(jsonData.getString("totalcost"));
            textTotalcost.setText(ToolUtil.formatNumber(totalcost,2));
            noteStatetag = jsonData.getInt("statetag"); //状态
            // Ownership is an exact, case-sensitive match between the note's operator and the
            // logged-in user name.
            noteIsown = jsonData.getString("operant").equals(userInfo.getUsername());//是否自己的单据
            String sCheckman = jsonData.getString("checkman");
            // A non-empty checker is shown inside 『』 brackets; the empty case stays empty, so
            // checkbj below gives the same result as testing the raw value.
            if(!sCheckman.equals("")) sCheckman="『"+sCheckman+"』";
            textCheckman.setText(sCheckman);
            checkbj =!sCheckman.equals("");
            mySetStatus();
        } catch (JSONException ex) {
            ToastUtil.makeText(Cgth_noteActivity.this, "数据异常2:" + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
        //继续获取单据明细
        myFind();
    }
    //设置单据状态
    private void mySetStatus() {
        // Read-only applies when the note is submitted or belongs to another user: row icons are
        // hidden, edits are disabled, row click handlers are removed and the entry buttons are
        // hidden.
        if (noteStatetag==1 || !noteIsown) { //已提交或非自己的单据
            textTitle.setText("浏览采购退货单");
            //隐藏空心点
            itemProvname.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
            itemHousename.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
            itemNotedate.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
            editRemark.setEnabled(false);
            editHandno.setEnabled(false);
            //按钮
            itemProvname.setmOnLSettingItemClick(null);
            itemHousename.setmOnLSettingItemClick(null);
            itemNotedate.setmOnLSettingItemClick(null);
            buttonBar.setVisibility(View.INVISIBLE);
            buttonSel.setVisibility(View.INVISIBLE);
            buttonSr.setVisibility(View.INVISIBLE);
            //listview
            listView.setSlideEnabled(false);//是否允许滑动
        }else{ //可编辑
            // Editable mode picks the title from noteFs: 1 means editing an existing note and 0 a
            // new one.
            if(noteFs==1){//修改
                textTitle.setText("修改采购退货单");
            }else{ //新建
                textTitle.setText("增加采购退货单");
            }
            itemProvname.findViewById(R.id.iv_righticon).setVisibility(View.VISIBLE);
            itemHousename.findViewById(R.id.iv_righticon).setVisibility(View.VISIBLE);
            itemNotedate.findViewById(R.id.iv_righticon).setVisibility(View.VISIBLE);
            editRemark.setEnabled(true);
            editHandno.setEnabled(true);
            //按钮
            itemProvname.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
                @Override
                public void click(boolean iconTag) {
                    Intent intent = new Intent();
                    intent.setClass(Cgth_noteActivity.this, ProvHelpActivity.class);//供应商帮助
                    // Request code 106 sends the supplier pick back to onActivityResult; the store
                    // pick below uses 102.
                    startActivityForResult(intent, 106);
                }
            });
            itemHousename.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
                @Override
                public void click(boolean iconTag) {
                    Intent intent = new Intent();
                    intent.setClass(Cgth_noteActivity.this, HouseHelpActivity.class);
                    startActivityForResult(intent, 102);
                }
            });
            itemNotedate.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
                @Override
                public void click(boolean iconTag) {
                    // The current date is saved before the picker opens, so myUpdateNotehead can
                    // put it back if the server rejects the new date.
                    notedatebak = textNotedate.getText().toString();
                    datePickerNotedate.show(notedatebak);
                }
            });
            buttonBar.setVisibility(View.VISIBLE);
            buttonSel.setVisibility(View.VISIBLE);
            buttonSr.setVisibility(View.VISIBLE);
            //listview
            listView.setSlideEnabled(true);//是否允许滑动
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Activity.RESULT_OK is -1 and RESULT_CANCELED is 0, so both are dropped here; only a
        // positive result code from the help screens gets through, and its intent must be
        // non-null.
        if (resultCode <= 0) return;
        switch (requestCode){
            case 106 : //供应商
                textProvname.setText(intent.getStringExtra("provname"));
                provid = intent.getLongExtra("provid", 0L);
                // Only provid is set on this object, so myUpdateNotehead sends just the note
                // number and the supplier id.
                Wareinh provNotehead = new Wareinh();
                provNotehead.setProvid(provid);
                myUpdateNotehead(provNotehead);
                break;
            case 102 : //店铺
                textHousename.setText(intent.getStringExtra("housename"));
                houseid = intent.getLongExtra("houseid", 0L);
                // Only houseid is set, so the update sends just the note number and the new store
                // id.
                Wareinh updNotehead = new Wareinh();
                updNotehead.setHouseid(houseid);
                myUpdateNotehead(updNotehead);
                break;
        }
    }

    public void myFind() {
        // Starts again from page 1; totalrecord stays at -1 until the server reports the real
        // count.
        page = 1;
        totalrecord = -1;//总记录数(返回时重新获取)
        showrecord = 0;//记录起
        // Clearing datasetList and keys together keeps them parallel, so the duplicate check in
        // myLoadView starts empty.
        datasetList.clear();
        myAdapter.notifyDataSetChanged();
        keys.clear(); //关键字列表
        myLoaddata();
    }

    public void myAdd(Wareinm wareinm) {
        // New lines go to the top of the list, and their key goes to the top of keys, so both
        // lists stay in the same order.
        datasetList.add(0, wareinm);
        myAdapter.notifyDataSetChanged();
        //刷新keys
        keys.add(0, "^" + wareinm.getWareid().toString() + "^" + wareinm.getColorid() + "^");
        showrecord = keys.size();//已显示记录数
        // The total is counted up locally instead of being fetched again; from -1 before any load
        // it would become 0.
        totalrecord++;//总记录数
        textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // The height allows one row more than is shown; 3 rows at an item height of 120 give 480.
        params.height = (showrecord + 1) * iItemHeight; //item高度
        listView.setLayoutParams(params);
    }

    protected void myLoaddata() {
        JSONObject objdata = new JSONObject();
        try {
            objdata.put("page", page);
            objdata.put("pagesize", pagesize);
            // Asks for the given page of lines for this note with every column; page and pagesize
            // are inherited.
            objdata.put("fieldlist", "*");//获取全部字段
            objdata.put("noteno", noteno);
        } catch (JSONException e) {
            ToastUtil.makeText(CgthActivity.instance, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        //请求Json字符串
        String sToken = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), CgthActivity.instance.progtitle);
        String AuthDate = "{\"sign\":" + sToken + ",\"data\":" + objdata + "}";
        String UrlAdress = userInfo.getApiurl() + "wareinm/listWarecolor.do";

        //读取数据
        Handler myhandler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 291) {
                    String date = msg.obj.toString();
                    try {
                        JSONObject json = new JSONObject(date);
                        int icode = json.getInt("code");
                        if (icode == 0) { //获取失败
                            ToastUtil.makeText(Cgth_noteActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
                            // A failed page is stepped back so the next load asks for it again;
                            // page 1 never drops below 1, while for example a failed page 3 goes
                            // back to 2.
                            if (page > 1) {
                                page--;
                            }
                            CustomProgressDialog.dismissprogress();
                        } else {
                            if (icode < 0) { //需要登录
                                setMsg(json.getString("msg"));
                                myRelogin(Cgth_noteActivity.this);
                            } else {
                                // The rows are filled in before the dialog closes.
                                myLoadView(json.getString("data"));
                                CustomProgressDialog.dismissprogress();
                            }
                        }
                    } catch (JSONException ex) {
                        if (page > 1) {
                            page--;
                        }
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(Cgth_noteActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        ex.printStackTrace();
                    }
                }
            }
        };
        //连接
        CustomProgressDialog.showprogress(this, "", false);
        Thread getThread = new Thread(new AccessNetwork("POST", UrlAdress, AuthDate, myhandler));
        getThread.start();
    }

    private void myLoadView(String sData) {
        try {
            JSONObject objData = new JSONObject(sData);
            // The server's total row count drives the footer, while showrecord counts only the
            // rows held locally.
            totalrecord = objData.getInt("total"); //总记录数
            totalamt = Float.parseFloat(objData.getString("totalamt"));
            totalcurr = Double.parseDouble(objData.getString("totalcurr"));
            textSumamt.setText("总数量:" + ToolUtil.formatNumstr(totalamt.toString()));
            // Money totals appear only when showentersale is 1; any other value masks them as
            // "***", and the adapter masks row prices the same way.
            if(userInfo.getShowentersale()==1){
                textSumcurr.setText("总金额:" + ToolUtil.formatNumber(totalcurr,2));
            }else{
                textSumcurr.setText("总金额:" + "***");
            }
            //显示记录
            JSONArray objRows = new JSONArray(objData.getString("list"));
            int len = objRows.length();
            for (int i = 0; i < len; i++) {
                JSONObject jsonData = objRows.getJSONObject(i);
                Long wareid = jsonData.getLong("wareid");
                Long colorid = jsonData.getLong("colorid");
                String key = "^"+wareid.toString()+"^"+colorid.toString()+"^";
                // A line whose ware-and-color key is already in keys is skipped, for example one
                // added through myAdd that comes back on a later page.
                int index = keys.indexOf(key);
                if (index < 0) {//不重复,不考虑重复数据
                    Wareinm dal = new Wareinm();
                    dal.setWareid(wareid);
                    dal.setColorid(colorid);
                    dal.setWareno(jsonData.getString("wareno"));//商品编号
                    dal.setWarename(jsonData.getString("warename"));//商品名称
                    dal.setColorname(jsonData.getString("colorname"));//颜色名称
                    dal.setUnits(jsonData.getString("units"));//单位
                    dal.setImagename(jsonData.getString("imagename"));//图片
                    dal.setAmount(Float.parseFloat(jsonData.getString("amount")));//数量
                    dal.setCurr(Double.parseDouble(jsonData.getString("curr")));
                    dal.setPrice(Float.parseFloat(jsonData.getString("price")));
                    dal.setPrice0(Float.parseFloat(jsonData.getString("price0")));
                    dal.setDiscount(Float.parseFloat(jsonData.getString("discount")));
                    datasetList.add(dal);
                    showrecord ++;
                    //刷新keys
                    keys.add(key);
                }
            }
            myAdapter.notifyDataSetChanged();
            // The count kept inside the loop is overwritten here by keys.size(), so the footer
            // shows the number of distinct lines held.
            showrecord = keys.size();//已显示记录数
            textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // The list is given its full content height; 5 rows at an item height of 120 give 600.
            params.height = showrecord * iItemHeight; //item高度
            listView.setLayoutParams(params);
        } catch (Exception ex) {
            myAdapter.notifyDataSetChanged();
            showrecord = keys.size();//已显示记录数
            textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");
            ToastUtil.makeText(Cgth_noteActivity.this, "数据异常:" + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    //显示图片
    private void myShowWareImage(Wareinm dal) {
        String imagename = dal.getImagename();
        // Lines without an image name open no dialog.
        if(ToolUtil.isNull(imagename)){return;}
        final Dialog dialog = new Dialog(this, R.style.edit_AlertDialog_style);
        dialog.setContentView(R.layout.image_view);
        TextView textWare = (TextView) dialog.findViewById(R.id.text_ware);
        textWare.setText(dal.getWareno()+" "+dal.getWarename());
        ImageView Image = (ImageView) dialog.findViewById(R.id.image);
        ImageButton btClose = (ImageButton) dialog.findViewById(R.id.button_close);
        btClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss(); //关闭图片窗口
            }
        });
        //设置图片
        String imageURL = Constant.ALIOSS_FILE_HOST+imagename;
        // The same default picture stands in while loading, for a null source and on error.
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.pict_defa_ware_big)
                .fallback(R.drawable.pict_defa_ware_big)
                .error(R.drawable.pict_defa_ware_big);
        Glide.with(this).load(imageURL).apply(options).into(Image);

        // The dialog can be closed by tapping outside it, tapping the image or pressing the close
        // button.
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);

        Image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        // The dialog is 95% of the screen width, so a 1080-pixel-wide display gives 1026 pixels.
        p.width = (int) (d.getWidth() * 0.95); // 宽度设置为屏幕的0.95
        dialog.getWindow().setAttributes(p); // 设置生效
        dialog.show();
    }

    //审核/返审
    private void myCheckNote(Integer checktag) {
        String checkman = "";
        // Argument 1 sends the current user as checker; any other value sends an empty string,
        // which clears the approval.
        if (checktag == 1) {
            checkman = userInfo.getUsername();
        }
        JSONObject obj = new JSONObject();
        try {
            obj.put("noteno", noteno);
            obj.put("checkman", checkman);
        } catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        String sToken = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), CgthActivity.instance.progtitle);
        String AuthDate = "{\"sign\":" + sToken + ",\"data\":" + obj + "}";
        String UrlAdress = userInfo.getApiurl() + "wareinh/check.do";
        // A local copy, so the reply handler can use the checker value that was sent.
        String sCheckman = checkman;
        Handler myhandler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 291) {
                    String date = msg.obj.toString();
                    try {
                        JSONObject json = new JSONObject(date);
                        int icode = json.getInt("code");
                        if (icode == 0) { //获取失败
                            ToastUtil.makeText(Cgth_noteActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
                            CustomProgressDialog.dismissprogress();
                        } else {
                            if (icode < 0) { //需要登录
                                setMsg(json.getString("msg"));
                                myRelogin(Cgth_noteActivity.this);
                            } else {
                                ToastUtil.makeText(Cgth_noteActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
                                CustomProgressDialog.dismissprogress();
                                Integer index = CgthActivity.instance.viewIndex;
                                // Stores the checker in the parent's data for this note's row;
                                // that row is not redrawn here.
                                CgthActivity.instance.datasetList.get(index).setCheckman(sCheckman);
                                // mySetStatus does not read checkbj, so the approve or unapprove
                                // choice takes effect the next time the menu is built.
                                checkbj = !sCheckman.equals("");
                                if(sCheckman.equals("")){
                                    textCheckman.setText("");
                                }else{
                                    textCheckman.setText("『"+sCheckman+"』");
                                }
                                mySetStatus(); // 强制刷新
                            }
                        }
                    } catch (JSONException ex) {
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(Cgth_noteActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        ex.printStackTrace();
                    }
                    return;
                }
            }
        };
        CustomProgressDialog.showprogress(this, "", false);
        Thread getThread = new Thread(new AccessNetwork("POST", UrlAdress, AuthDate, myhandler));
        getThread.start();
    }

    //提交/撤单(要判断记录是否足够)
    private void myCommitNote(Integer iStatetag) {
        // Only a submit is checked for supplier, store and at least one loaded line; a withdraw
        // goes straight to the request.
        if (iStatetag == 1) {
            //是否输入了必要的字段
            if (provid <= 0L) {
                ToastUtil.makeText(this, "请选择供应商!", Toast.LENGTH_SHORT).show();
                return;
            }
            if (houseid <= 0L) {
                ToastUtil.makeText(this, "请选择店铺!", Toast.LENGTH_SHORT).show();
                return;
            }
            if (datasetList.size() <= 0) {
                ToastUtil.makeText(this, "请输入商品明细记录!", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        //检查完成
        JSONObject obj = new JSONObject();
        try {
            obj.put("noteno", noteno);
            obj.put("statetag", iStatetag);
            // The date goes with a submit only, taken as shown in textNotedate, without the ":00"
            // that myUpdateNotehead adds.
            if(iStatetag==1){
                obj.put("notedate",textNotedate.getText().toString());
            }
        } catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        String sToken = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), CgthActivity.instance.progtitle);
        String AuthDate = "{\"sign\":" + sToken + ",\"data\":" + obj + "}";
        String UrlAdress = userInfo.getApiurl() + "wareinh/commit.do";
        Handler myhandler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 291) {
                    String date = msg.obj.toString();
                    try {
                        JSONObject json = new JSONObject(date);
                        int icode = json.getInt("code");
                        if (icode == 0) { //获取失败
                            ToastUtil.makeText(Cgth_noteActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
                            CustomProgressDialog.dismissprogress();
                        } else {
                            if (icode < 0) { //需要登录
                                setMsg(json.getString("msg"));
                                myRelogin(Cgth_noteActivity.this);
                            } else {
                                ToastUtil.makeText(Cgth_noteActivity.this,json.getString("msg"), Toast.LENGTH_SHORT).show();
                                CustomProgressDialog.dismissprogress();
                                // On success the new state is stored, copied to the parent row and
                                // redrawn there; mySetStatus then makes the screen read-only after
                                // a submit, or editable again for the owner after a withdraw.
                                noteStatetag = iStatetag;
                                Integer index = CgthActivity.instance.viewIndex;
                                CgthActivity.instance.datasetList.get(index).setStatetag(noteStatetag);
                                CgthActivity.instance.updateSingleRow(CgthActivity.instance.listView, index);
                                mySetStatus();
                            }
                        }
                    } catch (JSONException ex) {
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(Cgth_noteActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        ex.printStackTrace();
                    }
                }
            }
        };
        CustomProgressDialog.showprogress(this, "", false);
        Thread getThread = new Thread(new AccessNetwork("POST", UrlAdress, AuthDate, myhandler));
        getThread.start();
    }

    //删除单据
    private void myDeleteNote() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("noteno", noteno);
        } catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        //Token
        String sToken = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), CgthActivity.instance.progtitle);
        String AuthDate = "{\"sign\":" + sToken + ",\"data\":" + obj + "}";
        String UrlAdress = userInfo.getApiurl() + "wareinh/delete.do";
        Handler myhandler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 291) {
                    String date = msg.obj.toString();
                    try {
                        JSONObject json = new JSONObject(date);
                        int icode = json.getInt("code");
                        if (icode == 0) { //获取失败
                            ToastUtil.makeText(Cgth_noteActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
                            CustomProgressDialog.dismissprogress();
                        } else {
                            if (icode < 0) { //需要登录
                                setMsg(json.getString("msg"));
                                myRelogin(Cgth_noteActivity.this);
                            } else {
                                CustomProgressDialog.dismissprogress();
                                // Removes the parent row for this note by viewIndex and note
                                // number, then closes without refushItem, since that row no longer
                                // exists.
                                CgthActivity.instance.myDelete(CgthActivity.instance.viewIndex, noteno);//删除list
                                finish();
                            }
                        }
                    } catch (JSONException ex) {
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(Cgth_noteActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        ex.printStackTrace();
                    }
                }
                return;
            }
        };
        CustomProgressDialog.showprogress(this, "", false);
        Thread getThread = new Thread(new AccessNetwork("POST", UrlAdress, AuthDate, myhandler));
        getThread.start();
    }

    //删除商品明细
    private void myDeleteWare(Wareinm dal, Integer index) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("noteno", noteno);
            obj.put("wareid", dal.getWareid());
            obj.put("colorid", dal.getColorid());
        } catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        //Token
        String sToken = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), CgthActivity.instance.progtitle);
        String AuthDate = "{\"sign\":" + sToken + ",\"data\":" + obj + "}";
        String UrlAdress = userInfo.getApiurl() + "wareinm/delete.do";
        //请求
        Long delwareid=dal.getWareid();
        Long delcolorid=dal.getColorid();
        int delindex =index;
        Handler myhandler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 291) {
                    String date = msg.obj.toString();
                    try {
                        JSONObject json = new JSONObject(date);
                        int icode = json.getInt("code");
                        if (icode == 0) { //获取失败
                            ToastUtil.makeText(Cgth_noteActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
                            CustomProgressDialog.dismissprogress();
                        } else {
                            if (icode < 0) { //需要登录
                                setMsg(json.getString("msg"));
                                myRelogin(Cgth_noteActivity.this);
                            } else {
                                CustomProgressDialog.dismissprogress();
                                // The reply data carries the note's new totals after the delete,
                                // and myDeleteItem parses them.
                                myDeleteItem(delindex,delwareid, delcolorid, json.getString("data")); //删除list
                            }
                        }
                    } catch (JSONException ex) {
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(Cgth_noteActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        ex.printStackTrace();
                    }
                    return;
                }
            }
        };
        CustomProgressDialog.showprogress(this, "", false);
        Thread getThread = new Thread(new AccessNetwork("POST", UrlAdress, AuthDate, myhandler));
        getThread.start();
    }

    //删除明细
    public void myDeleteItem(int delindex,Long wareid, Long colorid,String sTotal) {
        //刷新listView
        datasetList.remove(delindex);
        myAdapter.notifyDataSetChanged();
        // Finds the key with the same "^wareid^colorid^" format and removes it only if it is
        // present, keeping keys in step with datasetList.
        int index = keys.indexOf("^" + wareid.toString() + "^" + colorid.toString() + "^");
        if (index >= 0) {
            keys.remove(index);
        }
        showrecord = keys.size();//已显示记录数
        // The server total is counted down locally, for example from 8 to 7, instead of being
        // fetched again.
        totalrecord--;//总记录数
        textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");
        try {
            // sTotal is a JSON object whose totalamt and totalcurr come as strings, which matches
            // how myLoadView parses them.
            JSONObject objtotal = new JSONObject(sTotal);
            totalamt = Float.parseFloat(objtotal.getString("totalamt"));
            totalcurr = Double.parseDouble(objtotal.getString("totalcurr"));
            //刷新父类列表
            index = CgthActivity.instance.viewIndex;
            CgthActivity.instance.datasetList.get(index).setTotalcurr(totalcurr);
            CgthActivity.instance.datasetList.get(index).setTotalamt(totalamt);
            CgthActivity.instance.updateSingleRow(CgthActivity.instance.listView, index);
            //刷新明细总金额
            textSumamt.setText("总数量:" + ToolUtil.formatNumstr(totalamt.toString()));
            if(userInfo.getShowentersale()==1){
                textSumcurr.setText("总金额:" + ToolUtil.formatNumber(totalcurr,2));
            }else{
                textSumcurr.setText("总金额:" + "***");
            }
        } catch (JSONException ex) {
            ToastUtil.makeText(Cgth_noteActivity.this, "数据异常2:" + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 修改单据头信息
     */
    private void myUpdateNotehead(Wareinh updNotehead) {
        // Recorded before the request, so the failure branch knows whether this update carried a
        // date to put back.
        boolean notedateisnull = ToolUtil.isNull(updNotehead.getNotedate());
        JSONObject objdata = new JSONObject();
        try {
            objdata.put("noteno", noteno);
            // Each non-null field on updNotehead only decides which keys are sent; the values come
            // from this screen's fields and widgets when the call is made. For example, setting
            // only remark sends noteno plus the current text of editRemark.
            if(updNotehead.getProvid()!=null){
                objdata.put("provid", provid);
            }
            if(updNotehead.getHouseid()!=null){
                objdata.put("houseid", houseid);
            }
            if(updNotehead.getRemark()!=null){
                objdata.put("remark", editRemark.getText().toString());
            }
            if(updNotehead.getHandno()!=null){
                objdata.put("handno",editHandno.getText().toString());
            }
            if(updNotehead.getNotedate()!=null){
                // The picker text has minute precision, so ":00" is added to send a full seconds
                // field.
                objdata.put("notedate",textNotedate.getText().toString()+":00");
            }
        } catch (JSONException ex) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        //完整结构
        String sToken = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), CgthActivity.instance.progtitle);
        String AuthDate = "{\"sign\":" + sToken + ",\"data\":" + objdata + "}";
        String UrlAdress = userInfo.getApiurl() + "wareinh/update.do";
        Handler myhandler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 291) { //返回信息
                    String date = msg.obj.toString();
                    try {
                        JSONObject json = new JSONObject(date);
                        int icode = json.getInt("code");
                        if (icode == 0) { //获取失败
                            ToastUtil.makeText(Cgth_noteActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
                            CustomProgressDialog.dismissprogress();
                            // Only a rejected date change restores the text saved before the
                            // picker opened; other failed fields keep what the user typed.
                            if(!notedateisnull){
                                textNotedate.setText(notedatebak);
                            }
                        } else {
                            if (icode < 0) { //需要登录
                                setMsg(json.getString("msg"));
                                myRelogin(Cgth_noteActivity.this);
                            } else {
                                // Marks that the header changed, so myReturn copies the new values
                                // into the parent row.
                                if(!haveRefushItem){
                                    haveRefushItem = true;
                                }
                                CustomProgressDialog.dismissprogress();
                            }
                        }
                    } catch (JSONException ex) {
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(Cgth_noteActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        ex.printStackTrace();
                    }
                }
            }
        };
        //联网
        CustomProgressDialog.showprogress(this, "", false);
        Thread getThread = new Thread(new AccessNetwork("POST", UrlAdress, AuthDate, myhandler));
        getThread.start();
    }

    public String getNoteno(){
        return noteno;
    }

    public TextView getTextTotalcost(){
        return textTotalcost;
    }

    /**
     * ListView刷新指定的View
     * @param myListView
     * @param position
     */
    public  void updateSingleRow(ListView myListView, int position) {
        // 获取处于加载显示的子view，如果不在显示范围内，则无法获取view， 更新数据时不显示
        int visiblePosition = myListView.getFirstVisiblePosition();
        int lastVisiblePosition = myListView.getLastVisiblePosition();
        if (position >= visiblePosition && position <= lastVisiblePosition) {
            View view = myListView.getChildAt(position - visiblePosition);
            //刷新适配器，静默刷新
            myAdapter.getView(position, view, myListView);
        }
    }

    View.OnKeyListener onKey =new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int i, KeyEvent keyEvent) {
            // For the ENTER key, the update is sent on key-up only, but true is returned for both
            // down and up so the key is consumed; any other key returns false.
            if(i==KeyEvent.KEYCODE_ENTER){ // 回车键
                if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    Wareinh updNotehead = new Wareinh();
                    switch (view.getId()) {
                        case R.id.edit_remark:
                            updNotehead.setRemark(editRemark.getText().toString());
                            break;
                        case R.id.edit_handno:
                            updNotehead.setHandno(editHandno.getText().toString());
                            break;
                    }
                    myUpdateNotehead(updNotehead);
                }
                return true;
            }
            return false;
        }
    };
    View.OnFocusChangeListener onMyFocusChangeListener = new View.OnFocusChangeListener() {
        public void onFocusChange(View v, boolean hasFocus) {
            // On focus gain the text is saved in the inherited sText; on focus loss it is compared
            // with that snapshot, so an unchanged field sends no request.
            if (hasFocus) {  //获取焦点
                switch (v.getId()) {
                    case R.id.edit_remark:
                        sText = editRemark.getText().toString();
                        break;
                    case R.id.edit_handno:
                        sText = editHandno.getText().toString();
                        break;
                }
            } else { //失去焦点
                Wareinh updNotehead = new Wareinh();
                switch (v.getId()) {
                    case R.id.edit_remark:
                        updNotehead.setRemark(editRemark.getText().toString());
                        if (!updNotehead.getRemark().equals(sText)) {
                            myUpdateNotehead(updNotehead);
                        }
                        break;
                    case R.id.edit_handno:
                        updNotehead.setHandno(editHandno.getText().toString());
                        if (!updNotehead.getHandno().equals(sText)) {
                            myUpdateNotehead(updNotehead);
                        }
                        break;
                }
            }
        }
    };
    //子类Adapter
    public class MyAdapter extends BaseAdapter {
        /**
         * One holder field is reassigned on every getView call, so its value is only valid within
         * that call.
         */
        private ViewHolder mHolder;

        public MyAdapter() {
        }

        public int getCount() {
            return datasetList.size();//设置listView的条目数
        }

        public Object getItem(int position) {
            return datasetList.get(position);//返回listView选中项数据
        }

        public long getItemId(int position) {
            return position;//返回选中项的 ID
        }

        //追加数据
        public int addItem(Wareinm dal) {
            // Inserts at the top and returns the new row count, as deleteItem and updateItem also
            // do after their changes.
            datasetList.add(0, dal);
            notifyDataSetChanged();
            return getCount();
        }

        //删除数据
        public int deleteItem(int index) {
            datasetList.remove(index);
            notifyDataSetChanged();
            return getCount();
        }


        //刷新数据
        public int updateItem(int index, Wareinm dal) {
            datasetList.set(index, dal);
            notifyDataSetChanged();
            return getCount();
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            // A recycled row view keeps its holder in the view tag, so child lookups run only when
            // a new row is inflated.
            if (convertView == null) {
                mHolder = new ViewHolder();
                //加载页面
                convertView = getLayoutInflater().inflate(R.layout.item_cgrk_note, null);
                mHolder.textWareno = (TextView) convertView.findViewById(R.id.text_wareno);
                mHolder.textWarename = (TextView) convertView.findViewById(R.id.text_warename);
                mHolder.textUnits = (TextView) convertView.findViewById(R.id.text_units);
                mHolder.textColorname = (TextView) convertView.findViewById(R.id.text_colorname);
                mHolder.textAmount = (TextView) convertView.findViewById(R.id.text_amount);
                mHolder.textCurr = (TextView) convertView.findViewById(R.id.text_curr);
                mHolder.textPrice = (TextView) convertView.findViewById(R.id.text_price);
                mHolder.textPrice0 = (TextView) convertView.findViewById(R.id.text_price0);
                mHolder.textDiscount = (TextView) convertView.findViewById(R.id.text_discount);
                mHolder.imageWare = (ImageView) convertView.findViewById(R.id.image_ware);
                mHolder.front = (View) convertView.findViewById(R.id.ll_front);
                mHolder.buttonDelete = (Button) convertView.findViewById(R.id.button_del);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }
            //利用holder绑定
            final Wareinm dal = datasetList.get(position);
            mHolder.textWareno.setText(dal.getWareno());
            mHolder.textWarename.setText(dal.getWarename());
            mHolder.textUnits.setText(dal.getUnits());
            mHolder.textColorname.setText(dal.getColorname());
            mHolder.textAmount.setText(ToolUtil.formatNumstr(dal.getAmount().toString()));
            // Price, amount, original price and discount are shown only when showentersale is 1;
            // otherwise each is masked as "***".
            if(userInfo.getShowentersale()==1){
                mHolder.textCurr.setText(ToolUtil.formatDecimal(dal.getCurr(), 2));
                mHolder.textPrice.setText(ToolUtil.formatDecimal(dal.getPrice(), 2));
                mHolder.textPrice0.setText(ToolUtil.formatDecimal(dal.getPrice0(), 2));
                mHolder.textDiscount.setText(ToolUtil.formatDecimal(dal.getDiscount(), 2));
            }else{
                mHolder.textCurr.setText("***");
                mHolder.textPrice.setText("***");
                mHolder.textPrice0.setText("***");
                mHolder.textDiscount.setText("***");
            }
            //设置图片
            String imagename = dal.getImagename();
            if(!ToolUtil.isNull(imagename)){
                // The query parameters ask the image host for a 100x100 filled thumbnail instead
                // of the full image.
                String imageURL = Constant.ALIOSS_FILE_HOST+imagename+"?x-oss-process=image/resize,m_fill,h_100,w_100";
                RequestOptions options = new RequestOptions()
                        .placeholder(R.drawable.pict_defa_ware)
                        .fallback(R.drawable.pict_defa_ware)
                        .error(R.drawable.pict_defa_ware);
                Glide.with(Cgth_noteActivity.this).load(imageURL).apply(options).into(mHolder.imageWare);
            }else{
                // A pending load is cleared before the default picture is set, so a recycled row
                // does not end up showing the previous row's image.
                Glide.with(Cgth_noteActivity.this).clear(mHolder.imageWare);
                mHolder.imageWare.setImageResource(R.drawable.pict_defa_ware);
            }

            // The listeners are set again on every bind, so they use this row's data and position
            // and not those of the row the view last showed.
            mHolder.imageWare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    myShowWareImage(dal);
                }
            });

            mHolder.buttonDelete.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Cgth_noteActivity.this);
                    builder.setIcon(R.drawable.dialog_question);
                    builder.setTitle("提示信息");
                    builder.setMessage("您是否要删除当前商品记录?");
                    builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The swiped row is slid closed on either answer before the delete
                            // request goes out.
                            listView.slideBack();
                            myDeleteWare(dal,position);
                        }
                    });
                    builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            listView.slideBack();
                        }
                    });
                    builder.show();
                }
            });
            return convertView;
        }

        /**
         * Caches one row's child views so getView can rebind without looking them up again.
         */
        class ViewHolder {
            TextView textWareno, textWarename, textUnits; //第1行
            TextView textColorname, textAmount, textCurr; //第2行
            TextView textPrice, textPrice0, textDiscount;
            ImageView imageWare;
            View front;//元素
            Button buttonDelete;
        }
    }

}
