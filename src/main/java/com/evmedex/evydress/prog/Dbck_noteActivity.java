/*
 * Edits one stock-transfer note: a header (outgoing house, incoming house, date, hand number,
 * remark, totals, state, checker) plus a paged list of ware/colour detail rows. onCreate either
 * creates a blank note through add.do or fetches an existing header through get.do, and a fetched
 * header then calls myFind, which pages the detail rows in through listWarecolor.do. Every server
 * call builds a signed JSON body, runs AccessNetwork on a new thread and handles the reply in a
 * Handler: code 0 shows the message, a negative code forces a relogin and a positive code applies
 * the result. Header edits, state changes and deletions write back into the parent row at
 * DbckActivity.instance.viewIndex, so that screen must stay live while this one runs. The fields
 * noteStatetag, noteIsown and checkbj drive mySetStatus and the top-right menu, and the keys list
 * mirrors datasetList so each ware/colour pair appears only once.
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
import com.evmedex.evydress.model.Allotouth;
import com.evmedex.evydress.model.Allotoutm;
import com.evmedex.evydress.model.Constant;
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

//--调拨单据
public class Dbck_noteActivity extends BaseNoteActivity {

    /**
     * Set to the running screen in onCreate and overwritten whenever a new instance is created.
     */
    public static Dbck_noteActivity instance; // 本对象的静态对象

    public TextView textCheckman; //--审核人
    public TextView textTohousename; //--调入店铺名称
    public TextView textHousename; //--调出店铺名称

    /**
     * Zero until a house is known; the bottom entry buttons and myCommitNote treat any value of 0
     * or below as not chosen.
     */
    public Long houseid = 0L;//--调出店铺编号
    public Long tohouseid = 0L;//--调入店铺编号

    /**
     * Note totals as last returned by listWarecolor.do or allotoutm/delete.do; refushItem copies
     * them into the parent row when the screen closes.
     */
    public Double totalcurr = 0.00; //--总金额
    public Float totalamt = 0.0f; //--总数量

    /**
     * Becomes true after the first successful allotouth/update.do; only then does refushItem push
     * header changes back into the parent list.
     */
    public Boolean haveRefushItem = false;

    private EditText editHandno;//--输货码
    private EditText editRemark;//--备注

    private LSettingItem itemHousename;//--调出店铺名称
    private LSettingItem itemTohousename;//--调入店铺名称

    /**
     * Detail rows shown by myAdapter, kept in the same order as the inherited keys list, whose
     * entries have the form ^wareid^colorid^.
     */
    public ArrayList<Allotoutm> datasetList = new ArrayList<Allotoutm>();

    public MyAdapter myAdapter = new MyAdapter();

    /**
     * Tells onActivityResult which house a picker result fills: 0 for the outgoing house, 1 for
     * the incoming one. It is set just before the picker opens.
     */
    private Integer housebj = 0;

    /**
     * True when the note has a checker; in the menu it swaps check and withdraw for uncheck.
     */
    private Boolean checkbj = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dbck_note);

        instance = this;

        myInit(true);

        buttonRight.setBackgroundResource(R.drawable.go_more_32dp);

        // An empty noteno extra means a new note (noteFs 0); any other value opens that existing
        // note (noteFs 1). equals is called on the extra directly, so the extra must be present.
        Bundle extras = getIntent().getExtras();
        noteno = extras.getString("noteno");
        if (noteno.equals("")) {
            noteFs = 0;
        } else {
            noteFs = 1;
        }

        this.initView();
    }

    //-----初始化界面控件
    private void initView() {
        textCheckman = findViewById(R.id.text_checkman);
        textTohousename = findViewById(R.id.text_tohousename);
        textHousename = findViewById(R.id.text_housename);

        editHandno = findViewById(R.id.edit_handno);
        editHandno.addTextChangedListener(new EditChangedListener(editHandno));

        editRemark = findViewById(R.id.edit_remark);

        // Both fields share one focus listener, which saves the header only when the text differs
        // from what the field held when it gained focus.
        editHandno.setOnFocusChangeListener(onMyFocusChangeListener);
        editRemark.setOnFocusChangeListener(onMyFocusChangeListener);

        this.itemHousename = findViewById(R.id.item_housename);
        this.itemTohousename = findViewById(R.id.item_tohousename);

        this.initDatePicker();//--产生日期

        // The remark and hand-number rows hide their right arrow because they are typed into in
        // place rather than opened.
        View vTotal = this.findViewById(R.id.item_remark); //--备注
        View vIv_righticon = vTotal.findViewById(R.id.iv_righticon);
        vIv_righticon.setVisibility(View.INVISIBLE);

        vTotal = this.findViewById(R.id.item_handno); //--输货码
        vIv_righticon = vTotal.findViewById(R.id.iv_righticon);
        vIv_righticon.setVisibility(View.INVISIBLE);

        this.listView = findViewById(R.id.listViewMx);
        this.listView.setInteface(this);
        this.listView.setDivider(new ColorDrawable(getResources().getColor(R.color.account_line2)));
        this.listView.setDividerHeight(2);
        this.listView.setAdapter(myAdapter);

        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int i, long l) {
                if (BaseActivity.isFastClick()) {
                    return;
                }
                // viewIndex records the tapped row so the detail screen can be matched to the row
                // it was opened from.
                viewIndex = i;
                Intent intent = new Intent();
                intent.setClass(Dbck_noteActivity.this, com.evmedex.evydress.prog.Dbck_srActivity.class);
                intent.putExtra("noteno", textNoteno.getText().toString());
                intent.putExtra("wareid", datasetList.get(viewIndex).getWareid());
                // The detail screen opens editable (onlybrowse 0) only while the note is
                // unsubmitted (noteStatetag other than 1) and owned by the current user; in every
                // other case it opens read-only.
                if (noteStatetag != 1 && noteIsown) {
                    intent.putExtra("onlybrowse", 0);
                } else {
                    intent.putExtra("onlybrowse", 1);
                }
                startActivity(intent);
            }
        });

        //底部选择按钮
        this.buttonBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (BaseActivity.isFastClick()) {
                    return;
                }
                // Barcode, manual and pick entry all refuse to start until an outgoing house is
                // set. houseid stays 0 until a new note takes the user's house or a loaded header
                // supplies one.
                if (houseid <= 0) {
                    ToastUtil.makeText(Dbck_noteActivity.this, "请选择店铺!", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(Dbck_noteActivity.this, com.evmedex.evydress.prog.Dbck_barActivity.class);
                startActivity(intent);
            }
        });

        //--底部手输按钮
        this.buttonSr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (BaseActivity.isFastClick()) {
                    return;
                }
                if (houseid <= 0) {
                    ToastUtil.makeText(Dbck_noteActivity.this, "请选择店铺!", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(Dbck_noteActivity.this, com.evmedex.evydress.prog.Dbck_srActivity.class);
                intent.putExtra("noteno", textNoteno.getText().toString());
                // wareid 0 with onlybrowse 0 opens the manual entry screen for a new line in
                // editable mode.
                intent.putExtra("wareid", 0);
                intent.putExtra("onlybrowse", 0);
                startActivity(intent);
            }
        });

        //--底部选取按钮
        this.buttonSel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (BaseActivity.isFastClick()) {
                    return;
                }
                if (houseid <= 0) {
                    ToastUtil.makeText(Dbck_noteActivity.this, "请选择店铺!", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(Dbck_noteActivity.this, com.evmedex.evydress.prog.Dbck_handActivity.class);
                startActivity(intent);
            }
        });

        // A new note starts with the user's own house as its outgoing house, shown before add.do
        // creates the record.
        if (noteFs == 0) { //--新增状态
            //--获取本店门店名称
            houseid = userInfo.getHouseid();
            textHousename.setText(userInfo.getHousename());
            this.myNewNote();
        } else {
            // An existing note is fetched by its noteno; the reply goes to myLoadNoteHead, which
            // also starts the detail load.
            String url = userInfo.getApiurl() + "allotouth/get.do";
            JSONObject sv = new JSONObject();
            try {
                sv.put("noteno", noteno);
                // fieldlist names the header columns to return, with both house names fetched
                // under the aliases b and c.
                sv.put("fieldlist", "a.noteno,a.notedate,a.houseid,a.tohouseid,a.handno,a.statetag,a.operant,a.checkman,a.remark,b.housename,a.totalamt,a.totalcurr,c.housename as tohousename");
            } catch (JSONException e) {
                ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
                return;
            }
            // The signature uses the parent screen's progtitle, so DbckActivity.instance must be
            // set. Every request in this screen is signed the same way.
            String sign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), DbckActivity.instance.progtitle);

            // sign is spliced in unquoted, so it must already be a valid JSON value for the body
            // to parse on the server.
            String requestData = "{\"sign\":" + sign + ",\"data\":" + sv + "}";

            Handler handler = new Handler() {
                public void handleMessage(Message msg) {
                    // Only messages whose what equals 291 are handled; any other message is
                    // ignored and leaves the progress dialog open.
                    if (msg.what == 291) {
                        CustomProgressDialog.dismissprogress();
                        String body = msg.obj.toString();
                        try {
                            JSONObject jsonObj = new JSONObject(body);
                            Integer iresult = jsonObj.getInt("code");
                            setMsg(jsonObj.getString("msg"));
                            // Code 0 shows the server message, a negative code sends the user to
                            // log in again, and a positive code loads the returned header.
                            if (iresult == 0) {//--返回错误
                                ToastUtil.makeText(Dbck_noteActivity.this, getMsg(), Toast.LENGTH_SHORT).show();
                            } else if (iresult < 0) { //--返回超时
                                myRelogin(Dbck_noteActivity.this);
                            } else {
                                myLoadNoteHead(jsonObj.getString("data")); //------装入表头数据
                            }
                        } catch (JSONException e) {
                            ToastUtil.makeText(Dbck_noteActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                }

            };

            // The progress dialog opens before the thread starts and is closed from the handler.
            CustomProgressDialog.showprogress(Dbck_noteActivity.this, "", false);

            // AccessNetwork runs the POST off the main thread and posts the reply to handler, so
            // every UI change happens in handleMessage.
            new Thread(new AccessNetwork("POST", url, requestData, handler)).start();
        }

    }

    //-----右上菜单点击事件
    @Override
    protected void myRightButtonClick() {
        // A new menu is built on every tap, so its entries always match the current state flags.
        mTopRightMenu = new TopRightMenu(this);
        List<MenuItem> menuItems = new ArrayList<>();
        // A submitted note always offers print. Its owner gets uncheck when it is already checked,
        // and withdraw plus check otherwise; other users get check only while it is unchecked. An
        // unsubmitted note offers submit and delete to its owner and nothing to anyone else.
        if (noteStatetag == 1) { //已提交
            menuItems.add(new MenuItem(R.drawable.menu_print_24dp, "打印"));
            if (noteIsown) { //自己的单子
                if (checkbj) {
                    menuItems.add(new MenuItem(R.drawable.menu_check_24dp, "返审"));
                } else {
                    menuItems.add(new MenuItem(R.drawable.menu_cancel_24dp, "撤单"));
                    menuItems.add(new MenuItem(R.drawable.menu_check_24dp, "审核"));
                }
            } else {
                if (!checkbj) {
                    menuItems.add(new MenuItem(R.drawable.menu_check_24dp, "审核"));
                }
            }
        } else { //未提交
            if (noteIsown) { //自己的单子
                menuItems.add(new MenuItem(R.drawable.menu_commit_24dp, "提交"));
                menuItems.add(new MenuItem(R.drawable.menu_delete_24dp, "删除"));
            }
        }
        // The menu width is 40% of the display width, e.g. 432 px on a 1080 px screen.
        int xOffset = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.4);
        mTopRightMenu
                .setWidth(xOffset)//菜单宽度为屏幕宽度的40%
                .showIcon(true)//显示菜单图标
                .dimBackground(true)//背景变暗
                .needAnimationStyle(true)//显示动画
                .setAnimationStyle(R.style.TRM_ANIM_STYLE)
                .addMenuList(menuItems)
                .setOnMenuItemClickListener(new TopRightMenu.OnMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position) {
                        // Entries are matched by their visible title, so these strings must stay
                        // identical to the ones added above.
                        String title = mTopRightMenu.getMenuItemList().get(position).getText();
                        if (title.equals("删除")) {
                            AlertDialog.Builder dialog = new AlertDialog.Builder(Dbck_noteActivity.this);
                            dialog.setIcon(R.drawable.dialog_question);
                            dialog.setTitle("提示信息");
                            dialog.setMessage("您是否要删除当前记录?");
                            dialog.setPositiveButton("是", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Runs only after the user confirms; on success the note is
                                    // removed from the parent and this screen closes.
                                    myDeleteNote();
                                }
                            });
                            dialog.setNegativeButton("否", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            dialog.show();
                        } else if (title.equals("提交")) {
                            AlertDialog.Builder dialog = new AlertDialog.Builder(Dbck_noteActivity.this);
                            dialog.setIcon(R.drawable.dialog_question);
                            dialog.setTitle("提示信息");
                            dialog.setMessage("提交后不允许修改，您是否要确认要提交?");
                            dialog.setPositiveButton("是", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // statetag 1 submits the note after the checks in myCommitNote
                                    // pass.
                                    myCommitNote(1);
                                }
                            });
                            dialog.setNegativeButton("否", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            dialog.show();
                        } else if (title.equals("撤单")) {
                            AlertDialog.Builder dialog = new AlertDialog.Builder(Dbck_noteActivity.this);
                            dialog.setIcon(R.drawable.dialog_question);
                            dialog.setTitle("提示信息");
                            dialog.setMessage("您是否要确认要撤单?");
                            dialog.setPositiveButton("是", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // statetag 0 withdraws the submission and skips the checks.
                                    myCommitNote(0);
                                }
                            });
                            dialog.setNegativeButton("否", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            dialog.show();
                        } else if (title.equals("审核")) {
                            AlertDialog.Builder dialog = new AlertDialog.Builder(Dbck_noteActivity.this);
                            dialog.setIcon(R.drawable.dialog_question);
                            dialog.setTitle("提示信息");
                            dialog.setMessage("您是否要确认要审核?");
                            dialog.setPositiveButton("是", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // 1 records the current user as checker.
                                    myCheckNote(1);
                                }
                            });
                            dialog.setNegativeButton("否", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            dialog.show();
                        } else if (title.equals("返审")) {
                            AlertDialog.Builder dialog = new AlertDialog.Builder(Dbck_noteActivity.this);
                            dialog.setIcon(R.drawable.dialog_question);
                            dialog.setTitle("提示信息");
                            dialog.setMessage("您是否要确认要返审?");
                            dialog.setPositiveButton("是", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // 0 sends an empty checker, which clears the check.
                                    myCheckNote(0);
                                }
                            });
                            dialog.setNegativeButton("否", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            dialog.show();
                        } else if (title.equals("打印")) {
                            Intent intent = new Intent();
                            intent.setClass(Dbck_noteActivity.this, PrintActivity.class);
                            // The print screen receives the note number from the header label
                            // together with the fixed progid.
                            intent.putExtra("noteno", textNoteno.getText().toString());
                            intent.putExtra("progid", 5001);
                            startActivity(intent);
                        }
                    }
                }).showAsDropDown(buttonRight);
    }

    //------输入框焦点改变事件
    View.OnFocusChangeListener onMyFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // On gaining focus the field's current text is stored in the inherited sText field for
            // comparison later.
            if (hasFocus) {
                int vid = v.getId();
                switch (vid) {
                    case R.id.edit_handno:
                        sText = editHandno.getText().toString();
                        break;
                    case R.id.edit_remark:
                        sText = editRemark.getText().toString();
                        break;
                    default:
                        break;
                }
            } else {
                // On losing focus only the field that changed is set on h, so myUpdateNotehead
                // sends just that column. If the text still equals sText, no request is made.
                Allotouth h = new Allotouth();
                int vid = v.getId();
                switch (vid) {
                    case R.id.edit_handno:
                        h.setHandno(editHandno.getText().toString());
                        if (!h.getHandno().equals(sText)) {
                            myUpdateNotehead(h);
                        }
                        break;
                    case R.id.edit_remark:
                        h.setRemark(editRemark.getText().toString());
                        if (!h.getRemark().equals(sText)) {
                            myUpdateNotehead(h);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    //------软键盘回车事件
    View.OnKeyListener onKey = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Enter is consumed on both key-down and key-up, but only key-up saves. The field
            // involved is flagged on allotouth so only its column is sent.
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    Allotouth allotouth = new Allotouth();
                    int vid = v.getId();
                    switch (vid) {
                        case R.id.edit_handno:
                            allotouth.setHandno(editHandno.getText().toString());
                            break;
                        case R.id.edit_remark:
                            allotouth.setRemark(editRemark.getText().toString());
                            break;
                        default:
                            break;
                    }
                    myUpdateNotehead(allotouth); //-保存输货码
                }
                return true;
            }
            return false;
        }
    };


    //------更新行的数据
    private void refushItem() {
        // Returns without changes when no header update has succeeded, leaving the parent row as
        // it was.
        if (!haveRefushItem)
            return;
        // Copies the visible house names, the date and the current totals into the parent's row at
        // its viewIndex, then redraws only that row.
        Integer vIndex = DbckActivity.instance.viewIndex;
        DbckActivity.instance.datasetList.get(vIndex).setHousename(textHousename.getText().toString());
        DbckActivity.instance.datasetList.get(vIndex).setTohousename(textTohousename.getText().toString());
        DbckActivity.instance.datasetList.get(vIndex).setNotedate(textNotedate.getText().toString());
        DbckActivity.instance.datasetList.get(vIndex).setTotalamt(totalamt);
        DbckActivity.instance.datasetList.get(vIndex).setTotalcurr(totalcurr);
        DbckActivity.instance.updateSingleRow(DbckActivity.instance.listView, vIndex);
    }

    //---点击了返回按钮
    @Override
    public void onBackPressed() {
        // The system back key takes the same path as the screen's own return, so the parent row is
        // refreshed either way.
        this.myReturn();
    }

    //---返回父窗口
    @Override
    protected void myReturn() {
        // refushItem must run before finish so the parent row is updated while this screen's
        // labels still hold the values.
        refushItem();
        this.finish(); //返回主菜单
    }

    //-----初始化日期/时间选择对话框
    private void initDatePicker() {
        // The callback writes the chosen time into textNotedate through DateUtil.long2Str with its
        // flag set to true.
        datePickerNotedate = new CustomDatePicker(this, new CustomDatePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
                textNotedate.setText(DateUtil.long2Str(timestamp, true));
            }
        }, "1900-01-01 18:00", "2099-12-31 23:59");
        // The confirm button is rebound. The picker's own click handling runs first, and the
        // header date is then saved from whatever textNotedate shows.
        datePickerNotedate.getmPickerDialog().findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                datePickerNotedate.onClick(view);
                Allotouth h = new Allotouth();
                h.setNotedate(textNotedate.getText().toString());
                myUpdateNotehead(h);
            }
        });
        // The dialog cannot be dismissed by touching outside it; it shows hours and minutes,
        // without looping or scroll animation.
        datePickerNotedate.setCancelable(false);// 不允许点击空白区域关闭对话框
        datePickerNotedate.setCanShowPreciseTime(true);// 显示时分
        datePickerNotedate.setScrollLoop(false);// 不允许循环滚动
        datePickerNotedate.setCanShowAnim(false);// 不显示滚动动画
    }

    //-----增加新的表头单据
    private void myNewNote() {

        //--系统传入参数
        JSONObject sv = new JSONObject();
        try {
            // add.do receives only the user's house, and the server returns the new note number
            // and date.
            sv.put("houseid", userInfo.getHouseid());
        } catch (JSONException e) {
            ToastUtil.makeText(DbckActivity.instance, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        String sign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), DbckActivity.instance.progtitle);

        String requestData = "{\"sign\":" + sign + ",\"data\":" + sv + "}";

        String url = userInfo.getApiurl() + "allotouth/add.do";

        Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 291) {
                    String body = msg.obj.toString();
                    try {
                        JSONObject jsonObj = new JSONObject(body);
                        Integer iresult = jsonObj.getInt("code");
                        // On code 0 the progress dialog closes after the toast; the relogin branch
                        // leaves the dialog to myRelogin.
                        if (iresult == 0) {//--返回错误
                            ToastUtil.makeText(Dbck_noteActivity.this, jsonObj.getString("msg"), Toast.LENGTH_SHORT).show();
                            CustomProgressDialog.dismissprogress();
                        } else if (iresult < 0) { //--返回超时
                            setMsg(jsonObj.getString("msg"));
                            myRelogin(Dbck_noteActivity.this); //-----重新登录
                        } else {
                            CustomProgressDialog.dismissprogress();
                            // The new header is mirrored into the parent list with zero totals, an
                            // empty incoming house and state 0. The parent's viewIndex is set to 0
                            // so later write-backs target that entry.
                            JSONObject h = new JSONObject(jsonObj.getString("data"));
                            noteno = h.getString("noteno");
                            Allotouth allotouth = new Allotouth();
                            allotouth.setNoteno(noteno);
                            // Keeps the first 16 characters of the returned date, the same length
                            // a loaded header shows. myUpdateNotehead appends ':00' when it sends
                            // the date back.
                            allotouth.setNotedate(h.getString("notedate").substring(0, 16));
                            allotouth.setTotalamt(0.0f);
                            allotouth.setTotalcurr(0.00);
                            allotouth.setHousename(userInfo.getHousename());
                            allotouth.setTohousename("");
                            allotouth.setOperant(userInfo.getUsername());
                            allotouth.setStatetag(0);
                            DbckActivity.instance.myAdd(allotouth); //--同步父窗体的单据
                            DbckActivity.instance.viewIndex = 0;
                            textNoteno.setText(allotouth.getNoteno());
                            textNotedate.setText(allotouth.getNotedate());
                            // The creator owns the note and it starts unsubmitted, so mySetStatus
                            // opens every field for editing.
                            noteIsown = true;
                            noteStatetag = 0;
                            mySetStatus();
                        }
                    } catch (JSONException e) {
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(Dbck_noteActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }

        };

        CustomProgressDialog.showprogress(Dbck_noteActivity.this, "", false);

        new Thread(new AccessNetwork("POST", url, requestData, handler)).start();

    }

    //------装入表头数据
    private void myLoadNoteHead(String json) {
        try {
            JSONObject Jobject = new JSONObject(json);
            // Only the first element of the returned list is read; an empty list throws, and the
            // catch shows the toast.
            JSONArray jArray = new JSONArray(Jobject.getString("list"));
            JSONObject jo = jArray.getJSONObject(0);

            textNoteno.setText(noteno);
            textNotedate.setText(jo.getString("notedate").substring(0, 16));
            textHousename.setText(jo.getString("housename"));
            // The ids are kept alongside the names because the entry buttons and myCommitNote
            // check the ids, not the labels.
            houseid = jo.getLong("houseid");
            textTohousename.setText(jo.getString("tohousename"));
            tohouseid = jo.getLong("tohouseid");
            editRemark.setText(jo.getString("remark"));
            editHandno.setText(jo.getString("handno"));

            totalcurr = Double.parseDouble(jo.getString("totalcurr"));

            // A non-empty checker is shown inside 『』 and sets checkbj; an empty one leaves the
            // label blank and checkbj false.
            String s = jo.getString("checkman");
            if (!s.equals("")) {
                s = "『" + s + "』"; //--添加括号
            }
            textCheckman.setText(s);
            checkbj = !s.equals("");

            // The state read here decides, together with ownership, whether mySetStatus locks the
            // screen.
            noteStatetag = jo.getInt("statetag");

            s = jo.getString("operant");
            // Ownership is decided by comparing the operator name with the logged-in user's name.
            noteIsown = s.equals(userInfo.getUsername());

            //--设置不同状态的界面效果
            mySetStatus();

        } catch (JSONException e) {
            // Whether or not parsing succeeds, myFind runs afterwards and loads the detail rows.
            ToastUtil.makeText(this, "数据异常2:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        //--加载商品信息
        this.myFind();
    }

    //---设置不同状态的界面效果
    private void mySetStatus() {
        // The screen is read-only when the note is submitted (statetag 1) or belongs to someone
        // else. In that case the arrows are hidden, the fields disabled, the row click handlers
        // removed, the entry buttons hidden and row sliding turned off.
        String title = DbckActivity.instance.progtitle;
        if (noteStatetag == 1 || !noteIsown) { //--已经提交状态
            textTitle.setText("浏览" + title);
            //--取消右箭头
            View vIv_righticon = itemHousename.findViewById(R.id.iv_righticon);
            vIv_righticon.setVisibility(View.INVISIBLE);

            vIv_righticon = itemTohousename.findViewById(R.id.iv_righticon);
            vIv_righticon.setVisibility(View.INVISIBLE);

            vIv_righticon = itemNotedate.findViewById(R.id.iv_righticon);
            vIv_righticon.setVisibility(View.INVISIBLE);

            editRemark.setEnabled(false);

            editHandno.setEnabled(false);

            this.itemHousename.setmOnLSettingItemClick(null);
            this.itemTohousename.setmOnLSettingItemClick(null);

            itemNotedate.setmOnLSettingItemClick(null); //--取消绑定事件

            this.buttonBar.setVisibility(View.INVISIBLE); //--隐藏按钮
            this.buttonSel.setVisibility(View.INVISIBLE);
            this.buttonSr.setVisibility(View.INVISIBLE);

            listView.setSlideEnabled(false); //--禁止滑动菜单

        } else { //----未提交状态
            // An editable note is titled by noteFs: modify for an opened note, add for a newly
            // created one.
            if (noteFs == 1) {
                textTitle.setText("修改" + title);
            } else {
                textTitle.setText("增加" + title);
            }
            View vIv_righticon = itemTohousename.findViewById(R.id.iv_righticon);
            vIv_righticon.setVisibility(View.VISIBLE);

            vIv_righticon = itemHousename.findViewById(R.id.iv_righticon);
            vIv_righticon.setVisibility(View.VISIBLE);

            vIv_righticon = itemNotedate.findViewById(R.id.iv_righticon);
            vIv_righticon.setVisibility(View.VISIBLE);

            editRemark.setEnabled(true);
            editHandno.setEnabled(true);

            //----设置点击事件
            this.itemHousename.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
                @Override
                public void click(boolean isChecked) {
                    // Both house rows open the same picker with request code 102; housebj tells
                    // onActivityResult which house the result belongs to.
                    housebj = 0; //--调出店铺
                    Intent intent = new Intent();
                    intent.setClass(Dbck_noteActivity.this, HouseHelpActivity.class);
                    startActivityForResult(intent, 102);
                }
            });
            this.itemTohousename.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
                @Override
                public void click(boolean isChecked) {
                    housebj = 1; //--调入店铺
                    Intent intent = new Intent();
                    intent.setClass(Dbck_noteActivity.this, HouseHelpActivity.class);
                    startActivityForResult(intent, 102);
                }
            });
            this.itemNotedate.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
                @Override
                public void click(boolean isChecked) {
                    // Saves the current date text so a failed update can put it back.
                    notedatebak = textNotedate.getText().toString();
                    datePickerNotedate.show(notedatebak);
                }
            });

            // The entry buttons and row sliding come back only in this editable branch.
            this.buttonBar.setVisibility(View.VISIBLE); //--显示按钮
            this.buttonSel.setVisibility(View.VISIBLE);
            this.buttonSr.setVisibility(View.VISIBLE);

            listView.setSlideEnabled(true);  //--允许滑动菜单

        }
    }

    //------接收回调参数
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both platform codes RESULT_CANCELED (0) and RESULT_OK (-1) stop here, so only a positive
        // result code from the picker is applied.
        if (resultCode <= 0) {
            return;
        }
        if (requestCode == 102) { //--帮助窗口
            // Only the chosen house's id is set on h, so the update sends that one column. The id
            // falls back to 0 when the extra is missing.
            Allotouth h = new Allotouth();
            if (housebj == 0) { //--调出店铺
                textHousename.setText(data.getStringExtra("housename")); //--店铺名称
                houseid = data.getLongExtra("houseid", 0); //--店铺编号
                h.setHouseid(houseid);
            } else {
                textTohousename.setText(data.getStringExtra("housename")); //--店铺名称
                tohouseid = data.getLongExtra("houseid", 0); //--店铺编号
                h.setTohouseid(tohouseid);
            }
            myUpdateNotehead(h); //--保存数据
        }
    }

    public void myFind() {
        // Restarts paging: page 1, total unknown (-1), nothing shown, rows and keys emptied and
        // the list redrawn before the first page is requested.
        page = 1;
        totalrecord = -1;  //-- 初始化总记录
        showrecord = 0;
        //---设置初始化数据
        datasetList.clear();
        myAdapter.notifyDataSetChanged();//--清空显示行
        keys.clear();

        myLoaddata();
    }

    //----增加一行记录
    public void myAdd(Allotoutm allotoutm) {
        // New rows go to the top of both datasetList and keys so the two lists stay aligned.
        datasetList.add(0, allotoutm);
        myAdapter.notifyDataSetChanged();
        keys.add(0, "^" + allotoutm.getWareid().toString() + "^" + allotoutm.getColorid() + "^");
        showrecord = keys.size();
        // Counts the added row in the total, e.g. a footer reading 5 of 5 becomes 6 of 6.
        totalrecord = totalrecord + 1;
        textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");

        //--设置动态listview的高度
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // The list is sized for every shown row plus one extra row height, e.g. 6 rows at 120 px
        // give 840 px.
        params.height = (showrecord + 1) * iItemHeight;
        listView.setLayoutParams(params);
    }

    //---加载商品列表
    @Override
    protected void myLoaddata() {
        //--系统传入参数
        JSONObject sv = new JSONObject();
        try {
            // Requests the current page of ware/colour rows for this note, using the page size
            // inherited from the base screen.
            sv.put("page", page);
            sv.put("pagesize", pagesize);
            sv.put("fieldlist", "*");
            sv.put("noteno", noteno); //--单据编号
        } catch (JSONException e) {
            ToastUtil.makeText(DbckActivity.instance, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        String sign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), DbckActivity.instance.progtitle);

        String requestData = "{\"sign\":" + sign + ",\"data\":" + sv + "}";

        String url = userInfo.getApiurl() + "allotoutm/listWarecolor.do";

        Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 291) {
                    String body = msg.obj.toString();
                    try {
                        JSONObject jsonObj = new JSONObject(body);
                        Integer iresult = jsonObj.getInt("code");
                        if (iresult == 0) {//--返回错误
                            ToastUtil.makeText(Dbck_noteActivity.this, jsonObj.getString("msg"), Toast.LENGTH_SHORT).show();
                            // On an error reply, page steps back by one but never below 1, so the
                            // same page is requested again next time.
                            if (page > 1) {
                                page--;
                            }
                            CustomProgressDialog.dismissprogress();
                        } else if (iresult < 0) { //--返回超时
                            setMsg(jsonObj.getString("msg"));
                            myRelogin(Dbck_noteActivity.this); //-----重新登录
                        } else {
                            // The rows are loaded before the dialog closes.
                            myLoadView(jsonObj.getString("data"));  //----装入数据内容
                            CustomProgressDialog.dismissprogress();
                        }
                    } catch (JSONException e) {
                        // A reply that fails to parse steps page back in the same way as an error
                        // reply.
                        if (page > 1) {
                            page--;
                        }
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(Dbck_noteActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }

        };

        CustomProgressDialog.showprogress(Dbck_noteActivity.this, "", false);

        new Thread(new AccessNetwork("POST", url, requestData, handler)).start();
    }

    //----装入数据内容
    private void myLoadView(String json) {
        try {
            JSONObject Jobject = new JSONObject(json);
            // The totals come from the response rather than from summing rows, so they also cover
            // pages not yet loaded.
            totalrecord = Jobject.getInt("total");
            totalamt = Float.parseFloat(Jobject.getString("totalamt"));
            totalcurr = Double.parseDouble(Jobject.getString("totalcurr"));
            textSumamt.setText("总数量:" + ToolUtil.formatNumstr(totalamt.toString()));
            textSumcurr.setText("总金额:" + ToolUtil.formatNumber(totalcurr, 2));
            JSONArray jArray = new JSONArray(Jobject.getString("list"));
            int c = jArray.length();
            for (int i = 0; i < c; i++) {
                JSONObject jo = jArray.getJSONObject(i);
                Long wareid = jo.getLong("wareid");
                Long colorid = jo.getLong("colorid");
                // Rows are keyed by ware and colour, e.g. wareid 12 and colorid 3 give ^12^3^. A
                // key already present, such as a row added through myAdd, is skipped so no pair is
                // listed twice.
                String key = "^" + wareid.toString() + "^" + colorid.toString() + "^";
                int vIndex = keys.indexOf(key);
                if (vIndex < 0) { //--找不到
                    Allotoutm datadal = new Allotoutm();
                    datadal.setWareid(wareid);
                    datadal.setColorid(colorid);
                    datadal.setWareno(jo.getString("wareno"));
                    datadal.setWarename(jo.getString("warename"));
                    datadal.setColorname(jo.getString("colorname"));
                    datadal.setUnits(jo.getString("units"));
                    datadal.setImagename(jo.getString("imagename"));
                    datadal.setAmount(Float.parseFloat(jo.getString("amount")));
                    datadal.setCurr(Double.parseDouble(jo.getString("curr")));
                    datadal.setPrice(Float.parseFloat(jo.getString("price")));
                    datasetList.add(datadal);
                    showrecord = showrecord + 1;
                    keys.add(key);
                }
            }

            myAdapter.notifyDataSetChanged();
            // showrecord is reset to the key count, replacing the running increment made in the
            // loop.
            showrecord = keys.size();
            textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");
            //--设置动态listview的高度
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // The height is exactly the shown rows times iItemHeight, e.g. 4 rows at 120 px give
            // 480 px.
            params.height = showrecord * iItemHeight;
            listView.setLayoutParams(params);

        } catch (Exception e) {
            // Any failure, including a malformed number string, still refreshes the adapter and
            // footer with the rows added before it.
            myAdapter.notifyDataSetChanged();
            showrecord = keys.size();
            textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");
            ToastUtil.makeText(this, "数据异常:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    //--显示商品大图片
    private void myShowWareImage(Allotoutm datadal) {
        String imagename = datadal.getImagename();
        // No dialog opens when the ware has no image name.
        if (ToolUtil.isNull(imagename)) {//--空图片
            return;
        }
        final Dialog dialog = new Dialog(Dbck_noteActivity.this, R.style.edit_AlertDialog_style);
        dialog.setContentView(R.layout.image_view); // 设置内容
        TextView textView = dialog.findViewById(R.id.text_ware);
        textView.setText(datadal.getWareno() + " " + datadal.getWarename());
        ImageView imageView = dialog.findViewById(R.id.image);
        ImageButton buttonCancel = dialog.findViewById(R.id.button_close);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The full-size image is loaded from the file host, with the large default drawable as
        // placeholder, fallback and error image.
        String url = Constant.ALIOSS_FILE_HOST + imagename;
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.pict_defa_ware_big)
                .fallback(R.drawable.pict_defa_ware_big)
                .error(R.drawable.pict_defa_ware_big);

        Glide.with(Dbck_noteActivity.this)
                .load(url)
                .apply(options)
                .into(imageView);
        // Tapping outside, tapping the image or pressing the close button all dismiss the dialog.
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM); // 设置靠底部显示
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        //------设定对话框的大小
        Display d = this.getWindowManager().getDefaultDisplay(); //为获取屏幕宽、高
        // The dialog sits at the bottom and spans 95% of the display width, e.g. 1026 px of a 1080
        // px screen.
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); //获取对话框当前的参数值
        p.width = (int) (d.getWidth() * 0.95); //宽度为屏幕宽度的95%
        dialog.getWindow().setAttributes(p); //设置生效
        dialog.show();
    }

    //---审核单据
    private void myCheckNote(Integer statetag) {
        // statetag 1 sends the current user as checker; any other value sends an empty checker,
        // which clears the check.
        String checkman = "";
        if (statetag == 1) { //--自己审核
            checkman = userInfo.getUsername();
        }
        //--系统传入参数
        JSONObject sv = new JSONObject();
        try {
            sv.put("noteno", noteno);
            sv.put("checkman", checkman);
        } catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        String sign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), DbckActivity.instance.progtitle);

        String requestData = "{\"sign\":" + sign + ",\"data\":" + sv + "}";

        String url = userInfo.getApiurl() + "allotouth/check.do";

        // The checker is copied into a final local so the handler can apply exactly the value that
        // was sent.
        String finalCheckman = checkman;
        Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 291) {
                    String body = msg.obj.toString();
                    try {
                        JSONObject jsonObj = new JSONObject(body);
                        Integer iresult = jsonObj.getInt("code");
                        if (iresult == 0) {//--返回错误
                            ToastUtil.makeText(Dbck_noteActivity.this, jsonObj.getString("msg"), Toast.LENGTH_SHORT).show();
                            CustomProgressDialog.dismissprogress();
                        } else if (iresult < 0) { //--返回超时
                            setMsg(jsonObj.getString("msg"));
                            myRelogin(Dbck_noteActivity.this);
                        } else {
                            ToastUtil.makeText(Dbck_noteActivity.this, jsonObj.getString("msg"), Toast.LENGTH_SHORT).show();
                            CustomProgressDialog.dismissprogress();
                            // On success the parent row, checkbj and the bracketed checker label
                            // follow the checker that was sent, and mySetStatus rebuilds the
                            // screen.
                            Integer vIndex = DbckActivity.instance.viewIndex;
                            DbckActivity.instance.datasetList.get(vIndex).setCheckman(finalCheckman);
                            checkbj = !finalCheckman.equals("");
                            if (finalCheckman.equals("")) {
                                textCheckman.setText("");
                            } else {
                                textCheckman.setText("『" + finalCheckman + "』");
                            }
                            mySetStatus();
                        }
                    } catch (JSONException e) {
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(Dbck_noteActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }

        };

        CustomProgressDialog.showprogress(Dbck_noteActivity.this, "", false);

        new Thread(new AccessNetwork("POST", url, requestData, handler)).start();

    }

    //---提交单据
    private void myCommitNote(Integer statetag) {
        // Only submission is checked, in this order: outgoing house set, incoming house set,
        // houses different, at least one detail row loaded.
        if (statetag == 1) {//--可以提交
            //--判断单据合法性
            if (houseid <= 0L) {
                ToastUtil.makeText(this, "请选择调出店铺!", Toast.LENGTH_SHORT).show();
                return;
            }
            if (tohouseid <= 0L) {
                ToastUtil.makeText(this, "请选择调入店铺!", Toast.LENGTH_SHORT).show();
                return;
            }
            // Long.equals compares values, so the same id in both boxes is rejected.
            if (tohouseid.equals(houseid)) {
                ToastUtil.makeText(this, "调入店铺不能与调出店铺相同!", Toast.LENGTH_SHORT).show();
                return;
            }
            if (datasetList.size() <= 0) {
                ToastUtil.makeText(this, "请输入商品明细记录!", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        //--系统传入参数
        JSONObject sv = new JSONObject();
        try {
            sv.put("noteno", noteno);
            sv.put("statetag", statetag);
            if (statetag == 1) { //--提交时才向服务器传入产生日期
                sv.put("notedate", textNotedate.getText().toString());
            }
        } catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        String sign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), DbckActivity.instance.progtitle);

        String requestData = "{\"sign\":" + sign + ",\"data\":" + sv + "}";

        String url = userInfo.getApiurl() + "allotouth/commit.do";

        Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 291) {
                    String body = msg.obj.toString();
                    try {
                        JSONObject jsonObj = new JSONObject(body);
                        Integer iresult = jsonObj.getInt("code");
                        if (iresult == 0) {//--返回错误
                            ToastUtil.makeText(Dbck_noteActivity.this, jsonObj.getString("msg"), Toast.LENGTH_SHORT).show();
                            CustomProgressDialog.dismissprogress();
                        } else if (iresult < 0) { //--返回超时
                            setMsg(jsonObj.getString("msg"));
                            myRelogin(Dbck_noteActivity.this);
                        } else {
                            ToastUtil.makeText(Dbck_noteActivity.this, jsonObj.getString("msg"), Toast.LENGTH_SHORT).show();
                            CustomProgressDialog.dismissprogress();
                            //---设置当前状态标识
                            noteStatetag = statetag;
                            // On success noteStatetag takes the sent value, the parent row's state
                            // is updated and redrawn, and then mySetStatus locks or unlocks the
                            // screen.
                            Integer vIndex = DbckActivity.instance.viewIndex;
                            DbckActivity.instance.datasetList.get(vIndex).setStatetag(noteStatetag);
                            DbckActivity.instance.updateSingleRow(DbckActivity.instance.listView, vIndex);
                            //---修改不同状态的界面效果
                            mySetStatus();
                        }
                    } catch (JSONException e) {
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(Dbck_noteActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }

        };

        CustomProgressDialog.showprogress(Dbck_noteActivity.this, "", false);

        new Thread(new AccessNetwork("POST", url, requestData, handler)).start();
    }

    //---删除单据
    private void myDeleteNote() {
        JSONObject sv = new JSONObject(); //--系统传入参数
        try {
            sv.put("noteno", noteno);
        } catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        String sign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), DbckActivity.instance.progtitle);

        String requestData = "{\"sign\":" + sign + ",\"data\":" + sv + "}";

        String url = userInfo.getApiurl() + "allotouth/delete.do";

        Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 291) {
                    String body = msg.obj.toString();
                    try {
                        JSONObject jsonObj = new JSONObject(body);
                        Integer iresult = jsonObj.getInt("code");
                        if (iresult == 0) {//--返回错误
                            ToastUtil.makeText(Dbck_noteActivity.this, jsonObj.getString("msg"), Toast.LENGTH_SHORT).show();
                            CustomProgressDialog.dismissprogress();
                        } else if (iresult < 0) { //--返回超时
                            setMsg(jsonObj.getString("msg"));
                            myRelogin(Dbck_noteActivity.this);
                        } else {
                            CustomProgressDialog.dismissprogress();
                            // The parent drops its entry at viewIndex and the screen closes
                            // directly, bypassing myReturn so refushItem never writes to the
                            // removed row.
                            DbckActivity.instance.myDelete(DbckActivity.instance.viewIndex, noteno); //--刷新窗体的单据
                            finish();
                        }
                    } catch (JSONException e) {
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(Dbck_noteActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }

        };

        CustomProgressDialog.showprogress(Dbck_noteActivity.this, "", false);

        new Thread(new AccessNetwork("POST", url, requestData, handler)).start();

    }

    //---删除商品
    private void myDeleteWare(Allotoutm dal, Integer index) {
        //--系统传入参数
        JSONObject sv = new JSONObject();
        try {
            // The server deletes one ware/colour pair from this note.
            sv.put("noteno", noteno);
            sv.put("wareid", dal.getWareid());
            sv.put("colorid", dal.getColorid());
        } catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        String sign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), DbckActivity.instance.progtitle);

        String requestData = "{\"sign\":" + sign + ",\"data\":" + sv + "}";

        String url = userInfo.getApiurl() + "allotoutm/delete.do";

        // The ware id, colour id and row index are captured here for the handler, which removes
        // that row once the server confirms.
        Long wareid = dal.getWareid();
        Long colorid = dal.getColorid();
        int finalIndex = index;
        Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 291) {
                    String body = msg.obj.toString();
                    try {
                        JSONObject jsonObj = new JSONObject(body);
                        Integer iresult = jsonObj.getInt("code");
                        if (iresult == 0) {//--返回错误
                            ToastUtil.makeText(Dbck_noteActivity.this, jsonObj.getString("msg"), Toast.LENGTH_SHORT).show();
                            CustomProgressDialog.dismissprogress();
                        } else if (iresult < 0) { //--返回超时
                            setMsg(jsonObj.getString("msg"));
                            myRelogin(Dbck_noteActivity.this);
                        } else {
                            CustomProgressDialog.dismissprogress();
                            // The reply's data carries the note's new totals, which myDeleteItem
                            // applies.
                            myDeleteItem(finalIndex, wareid, colorid, jsonObj.getString("data"));
                        }
                    } catch (JSONException e) {
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(Dbck_noteActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }

        };

        CustomProgressDialog.showprogress(Dbck_noteActivity.this, "", false);

        new Thread(new AccessNetwork("POST", url, requestData, handler)).start();
    }

    //----删除行
    public void myDeleteItem(int index, Long wareid, Long colorid, String json) {
        // Removes the row by position and its key by value, then takes one off the total, e.g. 6
        // of 6 becomes 5 of 5.
        datasetList.remove(index);
        myAdapter.notifyDataSetChanged();
        int vIndex = keys.indexOf("^" + wareid.toString() + "^" + colorid.toString() + "^");
        if (vIndex >= 0)
            keys.remove(vIndex);
        showrecord = keys.size();
        totalrecord = totalrecord - 1;
        textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");
        try {
            JSONObject jo = new JSONObject(json);
            // The fields, the parent row and the two summary labels receive the totals the server
            // returns.
            totalamt = Float.parseFloat(jo.getString("totalamt"));
            totalcurr = Double.parseDouble(jo.getString("totalcurr"));
            Integer vIndex1 = DbckActivity.instance.viewIndex;
            DbckActivity.instance.datasetList.get(vIndex1).setTotalcurr(totalcurr);
            DbckActivity.instance.datasetList.get(vIndex1).setTotalamt(totalamt);
            DbckActivity.instance.updateSingleRow(DbckActivity.instance.listView, vIndex1);
            textSumamt.setText(ToolUtil.formatNumstr(totalamt.toString()));
            textSumcurr.setText(ToolUtil.formatNumber(totalcurr, 2));
        } catch (JSONException e) {
            ToastUtil.makeText(this, "数据异常2:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    //---保存单据表头
    private void myUpdateNotehead(Allotouth h) {
        // bnd is false when h carries a date; only then does a failed update restore notedatebak
        // into textNotedate.
        boolean bnd = ToolUtil.isNull(h.getNotedate());
        //--系统传入参数
        JSONObject sv = new JSONObject();
        try {
            // h works as a mask. Each non-null field adds its key, but the value sent is read from
            // the screen fields and widgets, not from h. For example, an h with only handno set
            // sends just noteno and handno.
            sv.put("noteno", noteno);
            if (h.getHouseid() != null) { //--调出店铺
                sv.put("houseid", houseid);
            }
            if (h.getTohouseid() != null) { //--调入店铺
                sv.put("tohouseid", tohouseid);
            }
            if (h.getRemark() != null) { //--备注
                sv.put("remark", editRemark.getText().toString());
            }
            if (h.getHandno() != null) { //--输货码
                sv.put("handno", editHandno.getText().toString());
            }
            if (h.getNotedate() != null) { //--产生日期
                // The date text holds minutes only, so ':00' supplies the seconds.
                sv.put("notedate", textNotedate.getText().toString() + ":00");
            }
        } catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        String sign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), DbckActivity.instance.progtitle);

        String requestData = "{\"sign\":" + sign + ",\"data\":" + sv + "}";

        String url = userInfo.getApiurl() + "allotouth/update.do";

        Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 291) {
                    String body = msg.obj.toString();
                    try {
                        JSONObject jsonObj = new JSONObject(body);
                        Integer iresult = jsonObj.getInt("code");
                        if (iresult == 0) {//--返回错误
                            ToastUtil.makeText(Dbck_noteActivity.this, jsonObj.getString("msg"), Toast.LENGTH_SHORT).show();
                            CustomProgressDialog.dismissprogress();
                            if (!bnd) { //--日期修改失败时恢复原日期
                                textNotedate.setText(notedatebak);
                            }
                        } else if (iresult < 0) { //--返回超时
                            setMsg(jsonObj.getString("msg"));
                            myRelogin(Dbck_noteActivity.this);
                        } else {
                            // A successful save sets haveRefushItem so that leaving the screen
                            // refreshes the parent row.
                            if (!haveRefushItem) {
                                haveRefushItem = true; //--允许刷新返回
                            }
                            CustomProgressDialog.dismissprogress();
                        }
                    } catch (JSONException e) {
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(Dbck_noteActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }

        };

        CustomProgressDialog.showprogress(Dbck_noteActivity.this, "", false);

        new Thread(new AccessNetwork("POST", url, requestData, handler)).start();

    }

    //---获取单据编号
    public String getNoteno() {
        return noteno;
    }

    //----局部刷新listView数据
    public void updateSingleRow(ListView listView, int index) {
        // Redraws one row without notifying the whole adapter, and only when that row is on
        // screen. For example, with rows 3 to 8 visible, index 5 maps to child 2, and getView
        // rebinds that child view in place.
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int lastVisiblePosition = listView.getLastVisiblePosition();

        if (index >= firstVisiblePosition && index <= lastVisiblePosition) {
            View view = listView.getChildAt(index - firstVisiblePosition);
            myAdapter.getView(index, view, listView);
        }
    }

    // 创建Adapter
    public class MyAdapter extends BaseAdapter {
        /**
         * Caches a row's child views in the view's tag so a recycled row skips the findViewById
         * lookups.
         */
        class ViewHolder {
            TextView textWareno;//--商品编号
            TextView textWarename;//--商品名称
            TextView textUnits;//--单位
            TextView textColorname;//--颜色名称
            TextView textAmount;//--数量
            TextView textCurr;//--金额
            TextView textPrice;//--单价
            ImageView imageWare;//--商品图片
            Button buttonDelete;//--删除按钮
        }

        /**
         * Holds the row bound most recently; it is reassigned on every getView call.
         */
        private ViewHolder mHolder;

        public MyAdapter() {
            super();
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
            // The row id is simply the position.
            return position;
        }

        /**
         * addItem, deleteItem and updateItem change datasetList only and leave keys and the footer
         * counters untouched; each returns the new row count.
         */
        public int addItem(Allotoutm dal) {
            datasetList.add(0, dal);
            notifyDataSetChanged();
            return getCount();
        }

        public int deleteItem(int position) {
            datasetList.remove(position);
            notifyDataSetChanged();
            return getCount();
        }

        public int updateItem(int position, Allotoutm dal) {
            datasetList.set(position, dal);
            notifyDataSetChanged();
            return getCount();
        }

        @Override
        public View getView(final int index, View view, ViewGroup parent) {
            // A fresh row is inflated and its holder stored as the tag; a recycled row reuses the
            // holder from its tag.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.item_firsthouse_note, null);
                mHolder = new ViewHolder();
                mHolder.textWareno = view.findViewById(R.id.text_wareno);
                mHolder.textWarename = view.findViewById(R.id.text_warename);
                mHolder.textUnits = view.findViewById(R.id.text_units);
                mHolder.textColorname = view.findViewById(R.id.text_colorname);
                mHolder.textAmount = view.findViewById(R.id.text_amount);
                mHolder.textCurr = view.findViewById(R.id.text_curr);
                mHolder.textPrice = view.findViewById(R.id.text_price);
                mHolder.imageWare = view.findViewById(R.id.image_ware);
                mHolder.buttonDelete = view.findViewById(R.id.button_del);
                view.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) view.getTag();
            }

            final Allotoutm dal = datasetList.get(index);

            //--设定相关控件数据
            mHolder.textWareno.setText(dal.getWareno());
            mHolder.textWarename.setText(dal.getWarename());
            mHolder.textUnits.setText(dal.getUnits());
            mHolder.textColorname.setText(dal.getColorname());
            mHolder.textAmount.setText(ToolUtil.formatNumstr(dal.getAmount().toString()));
            mHolder.textCurr.setText(ToolUtil.formatDecimal(dal.getCurr(), 2));
            mHolder.textPrice.setText(ToolUtil.formatDecimal(dal.getPrice(), 2));
            String vImagename = dal.getImagename();
            if (!ToolUtil.isNull(vImagename)) {
                // Thumbnails ask the image host for a 100×100 fill-resize through the query
                // string.
                String url = Constant.ALIOSS_FILE_HOST + vImagename + "?x-oss-process=image/resize,m_fill,h_100,w_100";
                RequestOptions options = new RequestOptions()
                        .placeholder(R.drawable.pict_defa_ware)
                        .fallback(R.drawable.pict_defa_ware)
                        .error(R.drawable.pict_defa_ware);

                Glide.with(Dbck_noteActivity.this)
                        .load(url)
                        .apply(options)
                        .into(mHolder.imageWare);
            } else {
                // With no image, any pending load into the recycled view is cleared before the
                // default picture is set, so an image from another ware cannot show in this row.
                Glide.with(Dbck_noteActivity.this).clear(mHolder.imageWare);
                mHolder.imageWare.setImageResource(R.drawable.pict_defa_ware);
            }

            //--点击显示大商品图片
            mHolder.imageWare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    myShowWareImage(dal);
                }
            });

            //--点击了删除按钮
            mHolder.buttonDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Delete asks for confirmation first. Either answer closes the row's slide
                    // menu, and yes passes this row's item and position to myDeleteWare.
                    AlertDialog.Builder dialog = new AlertDialog.Builder(Dbck_noteActivity.this);
                    dialog.setIcon(R.drawable.dialog_question);
                    dialog.setTitle("提示信息");
                    dialog.setMessage("您是否要删除当前商品记录?");
                    dialog.setPositiveButton("是", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            listView.slideBack(); //--关闭菜单
                            myDeleteWare(dal, index);
                        }
                    });
                    dialog.setNegativeButton("否", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            listView.slideBack(); //--关闭菜单
                        }
                    });
                    dialog.show();
                }
            });

            return view;

        }

    }

}
