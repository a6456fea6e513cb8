/*
 * Runs one screen for a single sales-return note, keyed by noteno: it either asks the server to
 * create an empty note or loads an existing header, then pages in the detail lines. Header fields
 * are edited through picker screens, the date picker and two text fields, and each change is
 * posted on its own to wareouth/update.do. A top-right menu drives submit, withdraw, check,
 * uncheck, delete and print. Every request follows the same pattern: a signed JSON envelope, a
 * background AccessNetwork thread, and a main-thread Handler that branches on the returned code.
 * The screen shares state with XsthActivity through its static instance and viewIndex, writing
 * totals, status and checker back into the parent's selected row, so that parent must exist before
 * this screen opens.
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
import com.evmedex.evydress.BaseNoteActivity;
import com.evmedex.evydress.R;
import com.evmedex.evydress.help.CustHelpActivity;
import com.evmedex.evydress.help.DepartmentHelpActivity;
import com.evmedex.evydress.help.EmplHelpActivity;
import com.evmedex.evydress.help.HouseHelpActivity;
import com.evmedex.evydress.help.PrintActivity;
import com.evmedex.evydress.model.Constant;
import com.evmedex.evydress.model.Wareouth;
import com.evmedex.evydress.model.Wareoutm;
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

//销售退货单
public class Xsth_noteActivity extends BaseNoteActivity {
    /**
     * Assigned in onCreate, so it refers to the most recently created note screen; other screens
     * can reach this one through it.
     */
    public static Xsth_noteActivity instance = null;

    //控件对象
    public TextView textCheckman,
            textTotalcost,
            textCustname,
            textHousename,
            textDptname,
            textSalemanname;
    /**
     * Both fields save their text when they gain focus and post it to the server when they lose
     * focus, but only if it changed.
     */
    private EditText editHandno, editRemark;
    /**
     * mySetStatus gives the customer, house, department and saleman rows their click handlers in
     * edit mode and clears them in read-only mode; the cost row keeps its handler either way.
     */
    private LSettingItem itemTotalcost, itemCustname, itemHousename, itemSalemanname, itemDptname;
    //用到的对象
    public Long houseid = 0L, custid = 0L, dptid = 0L, salemanid = 0L;
    private String housename = "", dptname = "", salemanname = "";
    /**
     * Becomes true after the first header update succeeds; refushItem copies values into the
     * parent row only when it is set, so a note left unchanged leaves the parent row untouched.
     */
    public Boolean haveRefushItem = false;
    /**
     * Set from the detail query and again after each detail deletion, then written into the parent
     * row's total quantity.
     */
    public Float totalamt;//总数量
    /**
     * Loaded from the header, then overwritten by the detail query and by each detail deletion;
     * this is the value that reaches the parent row.
     */
    public Double totalcurr;//总主金额
    /**
     * Loaded only from the header and shown with two decimals in the cost row.
     */
    public Double totalcost;//费用合计
    /**
     * One entry per ware and color pair, kept in the same order as the inherited keys list, whose
     * strings are used to drop duplicates.
     */
    public ArrayList<Wareoutm> datasetList = new ArrayList<Wareoutm>();
    /**
     * Reads datasetList directly, so it must be notified after every change to that list.
     */
    public MyAdapter myAdapter = new MyAdapter();
    //审核标记
    private Boolean checkbj = false;

    /**
     * The note number must be read and noteFs set before initView runs, because initView decides
     * between creating and loading a note from noteFs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xsck_note);
        instance = Xsth_noteActivity.this;
        myInit(true);
        buttonRight.setBackgroundResource(R.drawable.go_more_32dp);
        //接收外部参数
        noteno = getIntent().getExtras().getString("noteno");
        //若单据号为空则为增加，否则为修改
        if (noteno.equals("")) {
            // An empty noteno gives mode 0, where a new note is created on the server; any other
            // value gives mode 1, where the existing header is loaded. The starting intent must
            // carry a noteno extra, even if it is empty.
            noteFs = 0;
        } else {
            noteFs = 1;
        }
        // Wires every view and then starts the create or load request, so all view fields are set
        // before any network callback can touch them.
        initView();
    }

    /**
     * Finds the views, installs list and button listeners and the date picker, and then starts
     * exactly one request: myNewNote in mode 0, or the header query in mode 1.
     */
    private void initView() {
        //初始化元素
        textCheckman = (TextView) findViewById(R.id.text_checkman);
        textTotalcost = (TextView) findViewById(R.id.text_totalcost);
        textCustname = (TextView) findViewById(R.id.text_custname);
        textHousename = (TextView) findViewById(R.id.text_housename);
        editHandno = (EditText) findViewById(R.id.edit_handno);
        editHandno.addTextChangedListener(new EditChangedListener(editHandno));
        editRemark = (EditText) findViewById(R.id.edit_remark);
        // The same listener serves both fields and tells them apart by view id.
        editHandno.setOnFocusChangeListener(onMyFocusChangeListener);
        editRemark.setOnFocusChangeListener(onMyFocusChangeListener);
        itemTotalcost = (LSettingItem) findViewById(R.id.item_totalcost);
        itemCustname = (LSettingItem) findViewById(R.id.item_custname);
        itemHousename = (LSettingItem) findViewById(R.id.item_housename);
        textDptname = (TextView) findViewById(R.id.text_dptname);
        textSalemanname = (TextView) findViewById(R.id.text_salemanname);
        itemSalemanname = (LSettingItem) findViewById(R.id.item_salemanname);
        itemDptname = (LSettingItem) findViewById(R.id.item_dptname);
        //日期时间选择器
        initDatePicker();
        //设置不能编辑
        findViewById(R.id.item_remark).findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
        // The hand-number and remark rows are edited in place rather than through a picker, so
        // their right-arrow icons are hidden.
        findViewById(R.id.item_handno).findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
        //初始化listView
        listView = (PullXListView) findViewById(R.id.listViewMx);
        // Registers this activity as the list's callback object.
        listView.setInteface(this);
        //设置listView的分隔线
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.account_line2)));
        listView.setDividerHeight(2);
        listView.setAdapter(myAdapter);
        // Tapping a detail row opens the line editor for that ware and sale, passing the current
        // note number shown on screen.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores rapid repeat taps so the editor is not opened twice.
                if (isFastClick()) return;
                // Stores the tapped row index in the inherited viewIndex so it can be used after
                // the editor returns.
                viewIndex = position;
                Intent intent = new Intent();
                intent.setClass(Xsth_noteActivity.this, Xsth_srActivity.class);
                intent.putExtra("noteno", textNoteno.getText().toString());
                intent.putExtra("wareid", datasetList.get(viewIndex).getWareid());
                intent.putExtra("saleid", datasetList.get(viewIndex).getSaleid());
                intent.putExtra("salename", datasetList.get(viewIndex).getSalename());
                // Lines can be edited only while the note is unsubmitted (statetag not 1) and
                // belongs to the current user; in every other case the editor opens with
                // onlybrowse 1.
                if (noteStatetag != 1 && noteIsown) {
                    //可以录入
                    intent.putExtra("onlybrowse", 0);
                } else {
                    //浏览
                    intent.putExtra("onlybrowse", 1);
                }
                startActivity(intent);
            }
        });
        // The cost row opens the cost screen with no extras and is never disabled by mySetStatus.
        itemTotalcost.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isCheck) {
                Intent intent = new Intent();
                intent.setClass(Xsth_noteActivity.this, Xsth_fyActivity.class);
                startActivity(intent);
            }
        });
        //扫一扫
        buttonBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isFastClick()) return;
                // A customer id of 0 or less means none has been chosen, which is the default for
                // a new note, so scanning is refused until a customer is picked.
                if (custid <= 0) {
                    ToastUtil.makeText(Xsth_noteActivity.this, "请选择客户!", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The house must also be chosen; new notes start with the user's own house, so
                // normally only the customer check fires.
                if (houseid <= 0) {
                    ToastUtil.makeText(Xsth_noteActivity.this, "请选择店铺!", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The scan screen gets no extras; it has to find the note through another route,
                // such as the static instance or getNoteno.
                Intent intent = new Intent();
                intent.setClass(Xsth_noteActivity.this, Xsth_barActivity.class);
                startActivity(intent);
            }
        });
        //手工录入销售退货
        buttonSr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Manual entry needs the same customer and house checks as scanning.
                if (isFastClick()) return;
                if (custid <= 0) {
                    ToastUtil.makeText(Xsth_noteActivity.this, "请选择客户!", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (houseid <= 0) {
                    ToastUtil.makeText(Xsth_noteActivity.this, "请选择店铺!", Toast.LENGTH_SHORT).show();
                    return;
                }
                // wareid 0 and saleid 0 with onlybrowse 0 open the line editor for a new line
                // rather than an existing one.
                Intent intent = new Intent();
                intent.setClass(Xsth_noteActivity.this, Xsth_srActivity.class);
                intent.putExtra("noteno", textNoteno.getText().toString());
                intent.putExtra("wareid", 0);
                intent.putExtra("saleid", 0);
                intent.putExtra("onlybrowse", 0);
                startActivity(intent);
            }
        });
        // The selection button also requires a customer and a house before it opens the hand-entry
        // screen, which gets no extras.
        buttonSel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isFastClick()) return;
                if (custid <= 0) {
                    ToastUtil.makeText(Xsth_noteActivity.this, "请选择客户!", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (houseid <= 0) {
                    ToastUtil.makeText(Xsth_noteActivity.this, "请选择店铺!", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent aintent = new Intent();
                aintent.setClass(Xsth_noteActivity.this, Xsth_handActivity.class);
                startActivity(aintent);
            }
        });
        // Mode 0 creates the note at once, so a noteno exists before the user edits anything.
        if (noteFs == 0) {
            //自动新增
            custid = 0L;
            // A new note starts with no customer and the user's own house; the department and
            // saleman labels stay empty.
            houseid = userInfo.getHouseid();
            textHousename.setText(userInfo.getHousename());
            // This request is asynchronous, so the screen stays without a note number until its
            // handler runs.
            myNewNote();
        } else {
            //查询
            String url = userInfo.getApiurl() + "wareouth/get.do";
            // The query asks for header columns by name; myLoadNoteHead reads each of them back by
            // key, so a column removed here causes a JSONException there.
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("noteno", noteno);
                //头部所有字段
                jsonObj.put("fieldlist",
                        "a.noteno,a.notedate,a.houseid,a.custid,a.handno,a.statetag,a.operant,a.checkman,"
                                + "a.remark,b.housename,c.custname,a.totalamt,a.totalcurr,a.totalcost,a.dptid,a.salemanid,d.dptname,e.epname as salemanname");
            } catch (JSONException e) {
                ToastUtil.makeText(Xsth_noteActivity.this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
                return;
            }
            // The signature uses the parent's progtitle, so XsthActivity.instance must be set; the
            // same precondition applies to every request in this class.
            String strSign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(),
                    XsthActivity.instance.progtitle);
            // strSign goes in without added quotes, so getSign has to return text that is already
            // valid JSON. The data part is the JSONObject's toString output.
            String strData = "{\"sign\":" + strSign + ",\"data\":" + jsonObj + "}";
            // Created on the main thread, so handleMessage runs there and can touch views; the
            // network work runs on the thread started below.
            Handler rehandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Messages with any other what value are ignored, and the progress dialog
                    // stays up in that case.
                    if (msg.what != 291) return;
                    CustomProgressDialog.dismissprogress();
                    String rtnstr = msg.obj.toString();
                    try {
                        JSONObject jsonObj = new JSONObject(rtnstr);
                        // The response code is read the same way in every handler here: 0 means a
                        // server-side error whose msg is shown, a negative value means the session
                        // has ended and the user is sent to log in, and a positive value means
                        // success.
                        int rtncode = jsonObj.getInt("code");
                        // The message is stored before branching so that myRelogin and getMsg can
                        // read it.
                        setMsg(jsonObj.getString("msg"));
                        if (rtncode == 0) {
                            //错误
                            ToastUtil.makeText(Xsth_noteActivity.this, getMsg(), Toast.LENGTH_SHORT).show();
                        } else if (rtncode < 0) {
                            //超时，跳转到登录页面
                            myRelogin(Xsth_noteActivity.this);
                        } else {
                            //返回成功
                            myLoadNoteHead(jsonObj.getString("data"));
                        }
                    } catch (JSONException e) {
                        //网络连接异常
                        ToastUtil.makeText(Xsth_noteActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        // A malformed response is reported as a network error.
                        e.printStackTrace();
                    }
                }
            };
            // The dialog is not cancelable; in this handler it is dismissed first thing, whatever
            // the response code.
            CustomProgressDialog.showprogress(Xsth_noteActivity.this, "", false);
            final AccessNetwork net = new AccessNetwork("POST", url, strData, rehandler);
            // The network call runs on a new plain thread and reports back only through rehandler.
            new Thread(net).start();
        }
    }

    @Override
    protected void myRightButtonClick() {
        // The menu is rebuilt on every tap, so it always reflects the current statetag, ownership
        // and check flag.
        mTopRightMenu = new TopRightMenu(this);
        List<MenuItem> menuItems = new ArrayList<>();
        // A submitted note offers Print plus: for the owner, Uncheck if it has been checked,
        // otherwise Withdraw and Check; for anyone else, Check only while it is unchecked. An
        // unsubmitted note offers Submit and Delete to its owner and an empty menu to others.
        if (noteStatetag == 1) {
            //已提交的单据只能打印和审核、返审
            menuItems.add(new MenuItem(R.drawable.menu_print_24dp, "打印"));
            if (noteIsown) {
                //本人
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
        } else {
            if (noteIsown) {
                //可以提交和删除
                menuItems.add(new MenuItem(R.drawable.menu_commit_24dp, "提交"));
                menuItems.add(new MenuItem(R.drawable.menu_delete_24dp, "删除"));
            }
        }
        // The menu is 40 percent of the display width; on a 1080-pixel-wide screen that is 432
        // pixels after the int cast.
        double wsw = getWindowManager().getDefaultDisplay().getWidth();
        mTopRightMenu.setWidth((int) (wsw * 0.40))
                .showIcon(true)
                .dimBackground(true)
                .needAnimationStyle(true)
                .setAnimationStyle(R.style.TRM_ANIM_STYLE)
                .addMenuList(menuItems)
                .setOnMenuItemClickListener(new TopRightMenu.OnMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position) {
                        // Actions are chosen by caption text, so each string compared below must
                        // match the captions added above character for character.
                        String strcap = mTopRightMenu.getMenuItemList().get(position).getText();
                        // Deleting removes the whole note; the dialog only calls myDeleteNote on
                        // Yes, and No does nothing.
                        if (strcap.equals("删除")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(Xsth_noteActivity.this);
                            builder.setIcon(R.drawable.dialog_question);
                            builder.setTitle("提示信息");
                            builder.setMessage("您是否要删除当前记录?");
                            builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    myDeleteNote();    //删除单据
                                }
                            });
                            builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            builder.show();
                        } else if (strcap.equals("提交")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(Xsth_noteActivity.this);
                            builder.setIcon(R.drawable.dialog_question);
                            builder.setTitle("提示信息");
                            builder.setMessage("提交后不允许修改，您是否要确认要提交?");
                            builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    myCommitNote(1);
                                }
                            });
                            builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            builder.show();
                        } else if (strcap.equals("撤单")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(Xsth_noteActivity.this);
                            builder.setIcon(R.drawable.dialog_question);
                            builder.setTitle("提示信息");
                            builder.setMessage("您是否要确认要撤单?");
                            builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Withdraw uses myCommitNote(0), which skips those checks and
                                    // sends no date.
                                    myCommitNote(0);
                                }
                            });
                            builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            builder.show();
                        } else if (strcap.equals("审核")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(Xsth_noteActivity.this);
                            builder.setIcon(R.drawable.dialog_question);
                            builder.setTitle("提示信息");
                            builder.setMessage("您是否要确认要审核?");
                            builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Check stamps the current user as checker.
                                    myCheckNote(1);
                                }
                            });
                            builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            builder.show();
                        } else if (strcap.equals("返审")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(Xsth_noteActivity.this);
                            builder.setIcon(R.drawable.dialog_question);
                            builder.setTitle("提示信息");
                            builder.setMessage("您是否要确认要返审?");
                            builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Uncheck sends an empty checker, which clears the check flag
                                    // when the request succeeds.
                                    myCheckNote(0);
                                }
                            });
                            builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            builder.show();
                        } else if (strcap.equals("打印")) {
                            // The print screen receives the displayed note number and a fixed
                            // program id.
                            Intent intent = new Intent();
                            intent.setClass(Xsth_noteActivity.this, PrintActivity.class);
                            intent.putExtra("noteno", textNoteno.getText().toString());
                            intent.putExtra("progid", 4003);
                            startActivity(intent);
                        }
                    }
                }).showAsDropDown(buttonRight);
    }

    //更新上级单据的客户、日期、总数量、总金额
    private void refushItem() {
        // Does nothing unless a header update has succeeded during this visit. Note creation and
        // detail deletion update the parent row themselves.
        if (!haveRefushItem) return;
        //合计总金额的返回
        Integer viewIndex = XsthActivity.instance.viewIndex;
        // Writes the shown customer name, date and totals into the parent row chosen by the
        // parent's viewIndex, then redraws only that row.
        XsthActivity.instance.datasetList.get(viewIndex).setCustname(textCustname.getText().toString());
        XsthActivity.instance.datasetList.get(viewIndex).setNotedate(textNotedate.getText().toString());
        XsthActivity.instance.datasetList.get(viewIndex).setTotalamt(totalamt);
        XsthActivity.instance.datasetList.get(viewIndex).setTotalcurr(totalcurr);
        XsthActivity.instance.updateSingleRow(XsthActivity.instance.listView, viewIndex);
    }

    @Override
    public void onBackPressed() {
        // Sends the system back key through myReturn so the parent row is refreshed before this
        // screen closes.
        myReturn();
    }

    @Override
    protected void myReturn() {
        // The refresh must run before finish, while the text views still hold the edited values.
        refushItem(); //更新上级单据
        finish();
    }

    //新增单据
    private void myNewNote() {
        //发送\查询网络数据
        JSONObject jsonObj = new JSONObject();
        // The request carries a fixed ntid along with the user's house and user id; the user
        // becomes the default saleman.
        try {
            jsonObj.put("ntid", 2);
            jsonObj.put("houseid", userInfo.getHouseid());
            jsonObj.put("salemanid", userInfo.getUserid());//默认当前登录用户
        } catch (JSONException e) {
            // Errors raised before the request is sent are shown using the parent activity as the
            // toast context.
            ToastUtil.makeText(XsthActivity.instance, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        String strSign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(),
                XsthActivity.instance.progtitle);
        String strData = "{\"sign\":" + strSign + ",\"data\":" + jsonObj + "}";
        // On success the server returns the new note number and note date.
        String url = userInfo.getApiurl() + "wareouth/add.do";
        Handler rehandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only messages with what 291 are handled; the dialog stays up for any other
                // value.
                if (msg.what != 291) return;
                String rtnstr = msg.obj.toString();
                try {
                    JSONObject jsonObj = new JSONObject(rtnstr);
                    int rtncode = jsonObj.getInt("code");
                    if (rtncode == 0) {
                        ToastUtil.makeText(Xsth_noteActivity.this, jsonObj.getString("msg"), Toast.LENGTH_SHORT).show();
                        CustomProgressDialog.dismissprogress();
                    } else if (rtncode < 0) {
                        //超时，跳转到登录页面
                        setMsg(jsonObj.getString("msg"));
                        myRelogin(Xsth_noteActivity.this);
                    } else {
                        CustomProgressDialog.dismissprogress();
                        //新增记录
                        JSONObject obj = new JSONObject(jsonObj.getString("data"));
                        // Every later request in this class sends this server-assigned number, so
                        // it must be stored before the user can act.
                        noteno = obj.getString("noteno");
                        Wareouth wareouth = new Wareouth();
                        wareouth.setNoteno(noteno);
                        // Only the first 16 characters are kept, the same minute-precision length
                        // as the date picker's bound strings; the seconds are added back as ":00"
                        // when the date is posted.
                        wareouth.setNotedate(obj.getString("notedate").substring(0, 16));
                        // The parent row starts with zero totals, no customer, the current user as
                        // operator and statetag 0, which marks the note unsubmitted.
                        wareouth.setTotalamt(0F);
                        wareouth.setTotalcurr(0D);
                        wareouth.setTotalcost(0D);
                        wareouth.setCustid(0L);
                        wareouth.setCustname("");
                        wareouth.setOperant(userInfo.getUsername());
                        wareouth.setStatetag(0);
                        //update parent
                        XsthActivity.instance.myAdd(wareouth);
                        //update current windows
                        XsthActivity.instance.viewIndex = 0;
                        // The parent's viewIndex was just set to 0, so later writes to the parent
                        // row (submit, check, delete, refresh) go to row 0.
                        textNoteno.setText(wareouth.getNoteno());
                        textNotedate.setText(wareouth.getNotedate());
                        // A newly created note always belongs to the user and is unsubmitted, so
                        // mySetStatus puts the screen in edit mode.
                        noteIsown = true;
                        noteStatetag = 0;
                        mySetStatus();
                    }
                } catch (JSONException e) {
                    CustomProgressDialog.dismissprogress();
                    //网络连接异常
                    ToastUtil.makeText(Xsth_noteActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        };
        CustomProgressDialog.showprogress(Xsth_noteActivity.this, "", false);
        final AccessNetwork net = new AccessNetwork("POST", url, strData, rehandler);
        new Thread(net).start();
    }

    //===begin 单据头
    private void myLoadNoteHead(String rtndata) {
        // The header comes back as data.list, and only the first element is used; an empty list
        // throws and ends up in the catch below.
        try {
            JSONObject obj = new JSONObject(rtndata);
            JSONArray array = new JSONArray(obj.getString("list"));
            JSONObject jsonObj = (JSONObject) array.getJSONObject(0);
            //显示单据头
            textNoteno.setText(noteno);
            // The date is cut to 16 characters, as in myNewNote.
            textNotedate.setText(jsonObj.getString("notedate").substring(0, 16));
            custid = jsonObj.getLong("custid");
            // A customer id of 0 shows an empty name, whatever custname the server returned.
            if (custid == 0) {
                textCustname.setText("");
            } else {
                textCustname.setText(jsonObj.getString("custname"));
            }
            textHousename.setText(jsonObj.getString("housename"));
            houseid = jsonObj.getLong("houseid");
            textDptname.setText(jsonObj.getString("dptname"));
            dptid = jsonObj.getLong("dptid");
            textSalemanname.setText(jsonObj.getString("salemanname"));
            salemanid = jsonObj.getLong("salemanid");
            editRemark.setText(jsonObj.getString("remark"));
            editHandno.setText(jsonObj.getString("handno"));
            // Totals arrive as strings and are parsed; an unparseable value throws
            // NumberFormatException, which this catch does not handle.
            totalcurr = Double.parseDouble(jsonObj.getString("totalcurr"));
            totalcost = Double.parseDouble(jsonObj.getString("totalcost"));
            textTotalcost.setText(ToolUtil.formatNumber(totalcost, 2));
            // A non-empty checker name is shown inside corner brackets; an empty name stays empty.
            String checkname = jsonObj.getString("checkman");
            if (!checkname.equals("")) {
                checkname = "『" + checkname + "』";
            }
            textCheckman.setText(checkname);
            //判断该单据是否已经审核
            checkbj = !jsonObj.getString("checkman").equals("");
            noteStatetag = jsonObj.getInt("statetag");
            //判断是否为本人的单据
            noteIsown = jsonObj.getString("operant").equals(userInfo.getUsername());
            // mySetStatus needs statetag and ownership set first, so it runs only after both are
            // parsed.
            mySetStatus();
        } catch (JSONException e) {
            // A JSON parse failure shows a toast and then falls through to myFind, so the detail
            // list is queried even when the header failed.
            ToastUtil.makeText(this, "数据异常2:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        //自动查询明细
        myFind();
    }

    //根据权限控制按钮的状态
    private void mySetStatus() {
        // The screen is read-only when the note is submitted (statetag 1) or belongs to someone
        // else.
        if (noteStatetag == 1 || !noteIsown) {
            //只读
            textTitle.setText("浏览销售退货单");
            itemCustname.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
            itemHousename.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
            itemNotedate.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
            itemDptname.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
            itemSalemanname.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
            editRemark.setEnabled(false);
            editHandno.setEnabled(false);
            // Clearing the handlers makes the picker rows inert, and hiding the arrow icons shows
            // that they are inert.
            itemCustname.setmOnLSettingItemClick(null);
            itemHousename.setmOnLSettingItemClick(null);
            itemNotedate.setmOnLSettingItemClick(null);
            itemDptname.setmOnLSettingItemClick(null);
            itemSalemanname.setmOnLSettingItemClick(null);
            // The scan, selection and manual-entry buttons are hidden while read-only, so no new
            // lines can be added.
            buttonBar.setVisibility(View.INVISIBLE);
            buttonSel.setVisibility(View.INVISIBLE);
            buttonSr.setVisibility(View.INVISIBLE);
            // Row sliding is turned off in read-only mode and turned back on in edit mode.
            listView.setSlideEnabled(false);
        } else {
            // The title shows the modify wording for a loaded note and the add wording for a newly
            // created one.
            if (noteFs == 1)
                textTitle.setText("修改销售退货单");
            else
                textTitle.setText("增加销售退货单");
            itemCustname.findViewById(R.id.iv_righticon).setVisibility(View.VISIBLE);
            itemHousename.findViewById(R.id.iv_righticon).setVisibility(View.VISIBLE);
            itemNotedate.findViewById(R.id.iv_righticon).setVisibility(View.VISIBLE);
            itemDptname.findViewById(R.id.iv_righticon).setVisibility(View.VISIBLE);
            itemSalemanname.findViewById(R.id.iv_righticon).setVisibility(View.VISIBLE);
            editRemark.setEnabled(true);
            editHandno.setEnabled(true);
            // Each picker uses its own request code: 107 customer, 102 house, 109 department, 108
            // saleman. onActivityResult switches on these same numbers.
            itemCustname.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
                @Override
                public void click(boolean isCheck) {
                    Intent intent = new Intent();
                    intent.setClass(Xsth_noteActivity.this, CustHelpActivity.class);
                    startActivityForResult(intent, 107);
                }
            });
            itemHousename.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
                @Override
                public void click(boolean isCheck) {
                    Intent intent = new Intent();
                    intent.setClass(Xsth_noteActivity.this, HouseHelpActivity.class);
                    startActivityForResult(intent, 102);
                }
            });
            itemNotedate.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
                @Override
                public void click(boolean isCheck) {
                    // The current date is saved before the picker opens so that myUpdateNotehead
                    // can restore it if the server rejects the change.
                    notedatebak = textNotedate.getText().toString();
                    datePickerNotedate.show(notedatebak);
                }
            });
            itemDptname.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
                @Override
                public void click(boolean isCheck) {
                    Intent intent = new Intent();
                    intent.setClass(Xsth_noteActivity.this, DepartmentHelpActivity.class);
                    startActivityForResult(intent, 109);
                }
            });
            itemSalemanname.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
                @Override
                public void click(boolean isCheck) {
                    Intent intent = new Intent();
                    intent.setClass(Xsth_noteActivity.this, EmplHelpActivity.class);
                    startActivityForResult(intent, 108);
                }
            });
            // Edit mode shows the three line-entry buttons again, because an earlier read-only
            // pass may have hidden them.
            buttonBar.setVisibility(View.VISIBLE);
            buttonSel.setVisibility(View.VISIBLE);
            buttonSr.setVisibility(View.VISIBLE);
            listView.setSlideEnabled(true);
        }
    }

    //===end 单据头

    //===begin 点帮助后返回数据
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Handles the value returned by a picker screen started from mySetStatus.
        super.onActivityResult(requestCode, resultCode, intent);
        // Only result codes greater than 0 are handled. Activity.RESULT_OK is -1 and
        // RESULT_CANCELED is 0, so the picker screens must finish with a positive custom code for
        // their data to be used.
        if (resultCode <= 0) return;
        switch (requestCode) {
            // Each case updates the local id and label, then sends a Wareouth with only that one
            // field set, so myUpdateNotehead posts only that key.
            case 102:
                //门店
                textHousename.setText(intent.getStringExtra("housename"));
                houseid = intent.getLongExtra("houseid", 0);
                // The probe object marks which field changed; myUpdateNotehead reads the actual
                // value from houseid, not from the probe.
                Wareouth wareouth = new Wareouth();
                wareouth.setHouseid(houseid);
                myUpdateNotehead(wareouth);
                break;
            case 107:
                //客户
                textCustname.setText(intent.getStringExtra("custname"));
                // The default id of 0 applies if the picker leaves out custid; that id counts as
                // no customer in the submit check.
                custid = intent.getLongExtra("custid", 0);
                wareouth = new Wareouth();
                wareouth.setCustid(custid);
                myUpdateNotehead(wareouth);
                break;
            case 108:
                //业务员
                salemanid = intent.getLongExtra("epid", 0);
                salemanname = intent.getStringExtra("epname");
                textSalemanname.setText(salemanname);
                wareouth = new Wareouth();
                wareouth.setSalemanid(salemanid);
                myUpdateNotehead(wareouth);
                break;
            case 109:
                //部门
                dptid = intent.getLongExtra("dptid", 0);
                dptname = intent.getStringExtra("dptname");
                textDptname.setText(dptname);
                wareouth = new Wareouth();
                wareouth.setDptid(dptid);
                myUpdateNotehead(wareouth);
                break;
        }
    }

    //===end 点帮助后返回数据

    //===begin datepick
    private void initDatePicker() {
        //日期选择初始化
        datePickerNotedate = new CustomDatePicker(this, new CustomDatePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
                // The callback only writes the formatted time into the date label; saving is done
                // by the confirm handler below.
                textNotedate.setText(DateUtil.long2Str(timestamp, true));
            }
        }, "1900-01-01 18:00", "2099-12-31 23:59");
        // The confirm button's listener is replaced. It first calls the picker's own onClick,
        // which fires the callback above and updates the label, and only then reads the label to
        // post the new date. Reversing these steps would send the old date.
        datePickerNotedate.getmPickerDialog().findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePickerNotedate.onClick(v);//使用的时候依然需要使用日期模块的onclick方法
                Wareouth wareouth = new Wareouth();
                wareouth.setNotedate(textNotedate.getText().toString());
                myUpdateNotehead(wareouth);
            }
        });
        //日期选择初始化完成
        datePickerNotedate.setCancelable(false);
        // Precise time mode lets the user pick hours and minutes as well as the day, which matches
        // the 16-character date label.
        datePickerNotedate.setCanShowPreciseTime(true);
        datePickerNotedate.setScrollLoop(false);
        datePickerNotedate.setCanShowAnim(false);
    }

    //===end datepick

    //监视键盘响应(点击回车后更新单据头)
    View.OnKeyListener onKey = new View.OnKeyListener() {
        // On Enter key-up, posts whichever of the two text fields sent the key; the probe marks
        // the field, and its value is read again from the EditText.
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    //触发Enter键盘
                    Wareouth wareouth = new Wareouth();
                    switch (v.getId()) {
                        case R.id.edit_handno:
                            wareouth.setHandno(editHandno.getText().toString());
                            break;
                        case R.id.edit_remark:
                            wareouth.setRemark(editRemark.getText().toString());
                            break;
                    }
                    myUpdateNotehead(wareouth);
                }
                // Both key-down and key-up of Enter are consumed, so the Enter key has no other
                // effect in these fields.
                return true;
            }
            return false;
        }
    };
    //统一设置焦点改变监视器
    View.OnFocusChangeListener onMyFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // On gaining focus the current text goes into the inherited sText; on losing focus it
            // is compared with the new text.
            if (hasFocus) {
                //得到焦点，保存原始数据
                switch (v.getId()) {
                    case R.id.edit_handno:
                        sText = editHandno.getText().toString();
                        break;
                    case R.id.edit_remark:
                        sText = editRemark.getText().toString();
                        break;
                }
            } else {
                //失去焦点，更新数据
                Wareouth wareouth = new Wareouth();
                switch (v.getId()) {
                    case R.id.edit_handno:
                        wareouth.setHandno(editHandno.getText().toString());
                        // An unchanged hand number sends no request; for example, focusing the
                        // field and leaving without typing posts nothing.
                        if (!wareouth.getHandno().equals(sText)) myUpdateNotehead(wareouth);
                        break;
                    case R.id.edit_remark:
                        wareouth.setRemark(editRemark.getText().toString());
                        if (!wareouth.getRemark().equals(sText)) myUpdateNotehead(wareouth);
                        break;
                }
            }
        }
    };
    //===begin 单据明细

    //从第一页开始重新查询明细
    public void myFind() {
        // Resets paging for a fresh load: page 1, total -1 until the server reports one, nothing
        // shown, and the list and duplicate keys cleared before the first page is requested.
        page = 1;
        totalrecord = -1;
        showrecord = 0;
        datasetList.clear();
        myAdapter.notifyDataSetChanged();
        keys.clear();
        myLoaddata();
    }

    //在列表顶部添加一条明细
    public void myAdd(Wareoutm wareoutm) {
        // Inserts at index 0 in both datasetList and keys so that positions in the two lists stay
        // aligned.
        datasetList.add(0, wareoutm);
        myAdapter.notifyDataSetChanged();
        // The key has the form ^wareid^colorid^; for ware 12 and color 3 it is ^12^3^. myLoadView
        // and myDeleteItem build the same form.
        keys.add(0, "^" + wareoutm.getWareid().toString() + "^" + wareoutm.getColorid() + "^");
        showrecord = keys.size();
        // The server total is raised by one, so the footer stays consistent without a new query.
        totalrecord = totalrecord + 1;
        textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");
        ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
        // The list height is set to fit every row plus one spare; with 4 rows and an item height
        // of 120 it becomes 600.
        layoutParams.height = (showrecord + 1) * iItemHeight;
        listView.setLayoutParams(layoutParams);
    }

    //查询明细数据
    @Override
    protected void myLoaddata() {
        // Requests one page of ware and color lines for this note with all columns; page and
        // pagesize come from the base class.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("page", page);
            jsonObj.put("pagesize", pagesize);
            jsonObj.put("fieldlist", "*");
            jsonObj.put("noteno", noteno);
        } catch (JSONException e) {
            ToastUtil.makeText(XsthActivity.instance, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        String strSign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), XsthActivity.instance.progtitle);
        String strData = "{\"sign\":" + strSign + ",\"data\":" + jsonObj + "}";
        String url = userInfo.getApiurl() + "wareoutm/listWarecolor.do";
        Handler rehandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what != 291) return;
                String rtnstr = msg.obj.toString();
                try {
                    JSONObject jsonObj = new JSONObject(rtnstr);
                    int rtncode = jsonObj.getInt("code");
                    if (rtncode == 0) {
                        ToastUtil.makeText(Xsth_noteActivity.this, jsonObj.getString("msg"), Toast.LENGTH_SHORT).show();
                        // On a server error the page counter steps back so that the next load asks
                        // for the same page again; for example, a failed page 3 returns page to 2.
                        // Page 1 is never decremented.
                        if (page > 1) {
                            page--;
                        }
                        CustomProgressDialog.dismissprogress();
                    } else if (rtncode < 0) {
                        setMsg(jsonObj.getString("msg"));
                        myRelogin(Xsth_noteActivity.this);
                    } else {
                        // The view is filled before the dialog is dismissed.
                        myLoadView(jsonObj.getString("data"));
                        CustomProgressDialog.dismissprogress();
                    }
                } catch (JSONException e) {
                    // A malformed response also rolls the page counter back.
                    if (page > 1) {
                        page--;
                    }
                    CustomProgressDialog.dismissprogress();
                    //网络连接异常
                    ToastUtil.makeText(Xsth_noteActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        };
        CustomProgressDialog.showprogress(this, "", false);
        final AccessNetwork net = new AccessNetwork("POST", url, strData, rehandler);
        new Thread(net).start();
    }

    //显示明细数据，已显示的商品颜色不重复添加
    private void myLoadView(String rtndata) {
        // Reads the totals and the total row count, then adds only the ware and color pairs not
        // already in keys, so a line added with myAdd that appears again in a later page is not
        // shown twice.
        try {
            JSONObject obj = new JSONObject(rtndata);
            totalrecord = obj.getInt("total");
            // The quantity and amount labels show the note-wide totals from the server, not a sum
            // of the loaded rows.
            totalamt = Float.parseFloat(obj.getString("totalamt"));
            totalcurr = Double.parseDouble(obj.getString("totalcurr"));
            textSumamt.setText("总数量:" + ToolUtil.formatNumstr(totalamt.toString()));
            textSumcurr.setText("总金额:" + ToolUtil.formatNumber(totalcurr, 2));
            JSONArray array = new JSONArray(obj.getString("list"));
            int length = array.length();
            for (int i = 0; i < length; i++) {
                JSONObject jsonObj = array.getJSONObject(i);
                Long wareid = jsonObj.getLong("wareid");
                Long colorid = jsonObj.getLong("colorid");
                String key = "^" + wareid.toString() + "^" + colorid.toString() + "^";
                // indexOf on the key list is a linear search, done for each incoming row.
                if (keys.indexOf(key) < 0) {
                    Wareoutm wareoutm = new Wareoutm();
                    wareoutm.setWareid(wareid);
                    wareoutm.setColorid(colorid);
                    wareoutm.setWareno(jsonObj.getString("wareno"));
                    wareoutm.setWarename(jsonObj.getString("warename"));
                    wareoutm.setColorname(jsonObj.getString("colorname"));
                    // saleid arrives as a string and is parsed to Long; a non-numeric value throws
                    // and ends up in the broad catch below.
                    wareoutm.setSaleid(Long.parseLong(jsonObj.getString("saleid")));
                    wareoutm.setSalename(jsonObj.getString("salename"));
                    wareoutm.setUnits(jsonObj.getString("units"));
                    wareoutm.setImagename(jsonObj.getString("imagename"));
                    wareoutm.setAmount(Float.parseFloat(jsonObj.getString("amount")));
                    wareoutm.setCurr(Double.parseDouble(jsonObj.getString("curr")));
                    wareoutm.setPrice(Float.parseFloat(jsonObj.getString("price")));
                    wareoutm.setPrice0(Float.parseFloat(jsonObj.getString("price0")));
                    wareoutm.setDiscount(Float.parseFloat(jsonObj.getString("discount")));
                    datasetList.add(wareoutm);
                    showrecord = showrecord + 1;
                    keys.add(key);
                }
            }
            myAdapter.notifyDataSetChanged();
            // showrecord is recomputed from keys after the loop, so the count always matches the
            // stored keys, whatever the increments inside the loop added.
            showrecord = keys.size();
            textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");
            ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
            // The list grows to hold every loaded row exactly; 7 rows at an item height of 150
            // give 1050.
            layoutParams.height = showrecord * iItemHeight;
            listView.setLayoutParams(layoutParams);
        } catch (Exception e) {
            myAdapter.notifyDataSetChanged();
            showrecord = keys.size();
            textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");
            ToastUtil.makeText(this, "数据异常:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    //===begin 明细滑动自动查询
    public class MyAdapter extends BaseAdapter {
        /**
         * A single holder field is reassigned on every getView call and is valid only during that
         * call.
         */
        private ViewHolder mHolder;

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
            // The item id is just the position, so ids shift when rows are inserted or removed.
            return position;
        }

        /**
         * Only datasetList changes; keys and the footer counters are left as they are.
         */
        public int addItem(Wareoutm wareoutm) {
            datasetList.add(0, wareoutm);
            notifyDataSetChanged();
            return getCount();
        }

        /**
         * Removes by position from datasetList only, leaving the keys list unchanged.
         */
        public int deleteItem(int position) {
            datasetList.remove(position);
            notifyDataSetChanged();
            return getCount();
        }

        /**
         * Replaces the row at the given position; the returned count stays the same.
         */
        public int updateItem(int position, Wareoutm wareoutm) {
            //更新商品信息
            datasetList.set(position, wareoutm);
            notifyDataSetChanged();
            return getCount();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            View view = convertView;
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.item_xsck_note, null);
                mHolder = new ViewHolder();
                mHolder.textWareno = (TextView) view.findViewById(R.id.text_wareno);
                mHolder.textWarename = (TextView) view.findViewById(R.id.text_warename);
                mHolder.textUnits = (TextView) view.findViewById(R.id.text_units);
                mHolder.textColorname = (TextView) view.findViewById(R.id.text_colorname);
                mHolder.textAmount = (TextView) view.findViewById(R.id.text_amount);
                mHolder.textCurr = (TextView) view.findViewById(R.id.text_curr);
                mHolder.textPrice = (TextView) view.findViewById(R.id.text_price);
                mHolder.textPrice0 = (TextView) view.findViewById(R.id.text_price0);
                mHolder.textDiscount = (TextView) view.findViewById(R.id.text_discount);
                mHolder.textSalename = (TextView) view.findViewById(R.id.text_salename);
                mHolder.imageWare = (ImageView) view.findViewById(R.id.image_ware);
                mHolder.buttonDelete = (Button) view.findViewById(R.id.button_del);
                view.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) view.getTag();
            }
            // The row object is final so that the click listeners below capture the row bound at
            // this moment.
            final Wareoutm wareoutm = datasetList.get(position);
            mHolder.textWareno.setText(wareoutm.getWareno());
            mHolder.textWarename.setText(wareoutm.getWarename());
            mHolder.textUnits.setText(wareoutm.getUnits());
            mHolder.textColorname.setText(wareoutm.getColorname());
            mHolder.textSalename.setText(wareoutm.getSalename());
            // Amount is formatted from its string form, while money, prices and discount are shown
            // with two decimals.
            mHolder.textAmount.setText(ToolUtil.formatNumstr(wareoutm.getAmount().toString()));
            mHolder.textCurr.setText(ToolUtil.formatDecimal(wareoutm.getCurr(), 2));
            mHolder.textPrice.setText(ToolUtil.formatDecimal(wareoutm.getPrice(), 2));
            mHolder.textPrice0.setText(ToolUtil.formatDecimal(wareoutm.getPrice0(), 2));
            mHolder.textDiscount.setText(ToolUtil.formatDecimal(wareoutm.getDiscount(), 2));
            String strImageLabel = wareoutm.getImagename();
            // Clearing any pending load on the reused ImageView first prevents an earlier row's
            // image from finishing later and replacing the default picture.
            if (ToolUtil.isNull(strImageLabel)) {
                //显示缺省图片
                Glide.with(Xsth_noteActivity.this).clear(mHolder.imageWare);
                mHolder.imageWare.setImageResource(R.drawable.pict_defa_ware);
            } else {
                //加载图片
                String url = Constant.ALIOSS_FILE_HOST + strImageLabel + "?x-oss-process=image/resize,m_fill,h_100,w_100";
                //通过RequestOptions扩展功能
                RequestOptions options = new RequestOptions()
                        .placeholder(R.drawable.pict_defa_ware)
                        .fallback(R.drawable.pict_defa_ware)
                        .error(R.drawable.pict_defa_ware);
                // The image name plus a resize query asks for a 100 by 100 filled thumbnail; the
                // placeholder, fallback and error states all show the default ware picture.
                Glide.with(Xsth_noteActivity.this).load(url).apply(options).into(mHolder.imageWare);
            }
            // Listeners are reattached on every bind, because recycled views would otherwise keep
            // the handlers of the row they showed before.
            mHolder.imageWare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    myShowWareImage(wareoutm);
                }
            });
            // Both dialog buttons slide the row back; on Yes the delete request is sent with the
            // position captured at bind time.
            mHolder.buttonDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Xsth_noteActivity.this);
                    builder.setIcon(R.drawable.dialog_question);
                    builder.setTitle("提示信息");
                    builder.setMessage("您是否要删除当前商品记录?");
                    builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            listView.slideBack();
                            //删除数据
                            myDeleteWare(wareoutm, position);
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
            return view;
        }

        /**
         * Caches the row's child views so that rebinding skips findViewById.
         */
        class ViewHolder {
            TextView textWareno, textWarename, textUnits, textColorname, textAmount, textCurr, textPrice, textPrice0, textDiscount, textSalename;
            ImageView imageWare;
            Button buttonDelete;
        }
    }

    //显示大图
    private void myShowWareImage(final Wareoutm wareoutm) {
        // Rows without an image name open no dialog, since only the default picture would be
        // shown.
        String strImagename = wareoutm.getImagename();
        if (ToolUtil.isNull(strImagename)) return;
        //自定义非全屏对话框
        final Dialog dialog = new Dialog(this, R.style.edit_AlertDialog_style);
        // The dialog shows the ware number and name above the full image.
        dialog.setContentView(R.layout.image_view);
        ((TextView) dialog.findViewById(R.id.text_ware)).setText(wareoutm.getWareno() + " " + wareoutm.getWarename());
        final ImageView imageView = dialog.findViewById(R.id.image);
        ImageButton btnClose = dialog.findViewById(R.id.button_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // Unlike the row thumbnail, the URL has no resize query, so the image is loaded at full
        // size.
        String url = Constant.ALIOSS_FILE_HOST + strImagename;
        //通过RequestOptions扩展功能
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.pict_defa_ware_big)
                .fallback(R.drawable.pict_defa_ware_big)
                .error(R.drawable.pict_defa_ware_big);
        Glide.with(this).load(url).apply(options).into(imageView);
        // The dialog can be closed by an outside tap, the close button or a tap on the image.
        dialog.setCanceledOnTouchOutside(true);
        // The dialog sits at the bottom of the screen.
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        //设置点击大图，自动关闭
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        //填充屏幕
        Display d = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        // The width is 95 percent of the display; a 1080-pixel-wide display gives 1026.
        p.width = (int) (d.getWidth() * 0.95);
        dialog.getWindow().setAttributes(p);
        dialog.show();
    }
    //===end 明细滑动自动查询

    //===begin 删除单据
    private void myDeleteNote() {
        // Deletes the whole note on the server, identified only by noteno.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("noteno", noteno);
        } catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        String strSign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), XsthActivity.instance.progtitle);
        String strData = "{\"sign\":" + strSign + ",\"data\":" + jsonObj + "}";
        String url = userInfo.getApiurl() + "wareouth/delete.do";
        Handler rehandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what != 291) return;
                String rtnstr = msg.obj.toString();
                try {
                    JSONObject jsonObj = new JSONObject(rtnstr);
                    int rtncode = jsonObj.getInt("code");
                    //返回成功,重新登陆,返回错误
                    if (rtncode == 0) {
                        ToastUtil.makeText(Xsth_noteActivity.this, jsonObj.getString("msg"), Toast.LENGTH_SHORT).show();
                        CustomProgressDialog.dismissprogress();
                    } else if (rtncode < 0) {
                        setMsg(jsonObj.getString("msg"));
                        myRelogin(Xsth_noteActivity.this);
                    } else {
                        // On success the parent removes its row at viewIndex, and the screen then
                        // finishes directly, skipping myReturn, since the row it would refresh is
                        // gone.
                        CustomProgressDialog.dismissprogress();
                        //删除成功，从上级列表中也删除单据
                        XsthActivity.instance.myDelete(XsthActivity.instance.viewIndex, noteno);
                        finish();
                    }
                } catch (JSONException e) {
                    CustomProgressDialog.dismissprogress();
                    //网络连接异常
                    ToastUtil.makeText(Xsth_noteActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        };
        CustomProgressDialog.showprogress(this, "", false);
        final AccessNetwork net = new AccessNetwork("POST", url, strData, rehandler);
        new Thread(net).start();
    }
    //===end 删除单据

    //===begin 提交单据
    private void myCommitNote(final Integer iStatetag) {
        //提交前先检查客户、店铺和明细记录
        if (iStatetag == 1) {
            //提交
            if (custid <= 0) {
                // The checks apply only to submit: a customer and a house must be set, and at
                // least one detail line must be loaded in datasetList. Withdraw skips all three.
                ToastUtil.makeText(this, "请选择客户!", Toast.LENGTH_SHORT).show();
                return;
            }
            if (houseid <= 0) {
                ToastUtil.makeText(this, "请选择店铺!", Toast.LENGTH_SHORT).show();
                return;
            }
            if (datasetList.size() <= 0) {
                ToastUtil.makeText(this, "请输入商品明细记录!", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("noteno", noteno);
            // statetag 1 submits and 0 withdraws; the shown date is sent only on submit and has no
            // ":00" added here.
            jsonObj.put("statetag", iStatetag);
            //提交时同时提交单据日期
            if (iStatetag == 1) {
                jsonObj.put("notedate", textNotedate.getText().toString());
            }
        } catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        String strSign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), XsthActivity.instance.progtitle);
        String strData = "{\"sign\":" + strSign + ",\"data\":" + jsonObj + "}";
        String url = userInfo.getApiurl() + "wareouth/commit.do";
        Handler rehandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what != 291) return;
                String rtnstr = msg.obj.toString();
                try {
                    JSONObject jsonObj = new JSONObject(rtnstr);
                    int rtncode = jsonObj.getInt("code");
                    if (rtncode == 0) {
                        ToastUtil.makeText(Xsth_noteActivity.this, jsonObj.getString("msg"), Toast.LENGTH_SHORT).show();
                        CustomProgressDialog.dismissprogress();
                    } else if (rtncode < 0) {
                        setMsg(jsonObj.getString("msg"));
                        myRelogin(Xsth_noteActivity.this);
                    } else {
                        // On success the new status is stored, written to the parent row and
                        // redrawn there, and mySetStatus switches the screen to read-only after a
                        // submit or back to editable after a withdraw.
                        ToastUtil.makeText(Xsth_noteActivity.this, jsonObj.getString("msg"), Toast.LENGTH_SHORT).show();
                        CustomProgressDialog.dismissprogress();
                        //全局变量置位提交
                        noteStatetag = iStatetag;
                        //更新上部对应行信息
                        Integer viewIndex = XsthActivity.instance.viewIndex;
                        XsthActivity.instance.datasetList.get(viewIndex).setStatetag(noteStatetag);
                        XsthActivity.instance.updateSingleRow(XsthActivity.instance.listView, viewIndex);
                        mySetStatus();
                    }
                } catch (JSONException e) {
                    CustomProgressDialog.dismissprogress();
                    //网络连接异常
                    ToastUtil.makeText(Xsth_noteActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        };
        CustomProgressDialog.showprogress(this, "", false);
        final AccessNetwork net = new AccessNetwork("POST", url, strData, rehandler);
        new Thread(net).start();
    }
    //===end 提交单据

    //===begin 审核单据
    private void myCheckNote(Integer checkflag) {
        // Check sends the current username as checker and uncheck sends an empty string; the same
        // value decides the local flag and label after success.
        final String checkman = checkflag == 1 ? userInfo.getUsername() : "";
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("noteno", noteno);
            jsonObj.put("checkman", checkman);
        } catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        String strSign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), XsthActivity.instance.progtitle);
        String strData = "{\"sign\":" + strSign + ",\"data\":" + jsonObj + "}";
        String url = userInfo.getApiurl() + "wareouth/check.do";
        Handler rehandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what != 291) return;
                String rtnstr = msg.obj.toString();
                try {
                    JSONObject jsonObj = new JSONObject(rtnstr);
                    int rtncode = jsonObj.getInt("code");
                    if (rtncode == 0) {
                        ToastUtil.makeText(Xsth_noteActivity.this, jsonObj.getString("msg"), Toast.LENGTH_SHORT).show();
                        CustomProgressDialog.dismissprogress();
                    } else if (rtncode < 0) {
                        setMsg(jsonObj.getString("msg"));
                        myRelogin(Xsth_noteActivity.this);
                    } else {
                        ToastUtil.makeText(Xsth_noteActivity.this, jsonObj.getString("msg"), Toast.LENGTH_SHORT).show();
                        CustomProgressDialog.dismissprogress();
                        //审核成功，更新上级单据
                        Integer viewIndex = XsthActivity.instance.viewIndex;
                        // The parent row's checker is updated in its data only.
                        XsthActivity.instance.datasetList.get(viewIndex).setCheckman(checkman);
                        // checkbj decides the check entries on the next menu build in
                        // myRightButtonClick.
                        checkbj = !checkman.equals("");
                        if (checkman.equals("")) {
                            textCheckman.setText("");
                        } else {
                            textCheckman.setText("『" + checkman + "』");
                        }
                        mySetStatus();
                    }
                } catch (JSONException e) {
                    CustomProgressDialog.dismissprogress();
                    //网络连接异常
                    ToastUtil.makeText(Xsth_noteActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        };
        CustomProgressDialog.showprogress(this, "", false);
        final AccessNetwork net = new AccessNetwork("POST", url, strData, rehandler);
        new Thread(net).start();
    }
    //===end 审核单据

    //===begin 单据明细
    //删除单据某个商品的某个颜色记录
    private void myDeleteWare(final Wareoutm wareoutm, final int position) {
        // A detail line is identified by note, ware id and color id, matching the dedupe key used
        // in the list.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("noteno", noteno);
            jsonObj.put("wareid", wareoutm.getWareid());
            jsonObj.put("colorid", wareoutm.getColorid());
        } catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        String strSign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), XsthActivity.instance.progtitle);
        String strData = "{\"sign\":" + strSign + ",\"data\":" + jsonObj + "}";
        String url = userInfo.getApiurl() + "wareoutm/delete.do";
        // The ids are copied into finals so the handler can rebuild the key for removing it from
        // keys.
        final Long wareid = wareoutm.getWareid();
        final Long colorid = wareoutm.getColorid();
        Handler rehandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what != 291) return;
                String rtnstr = msg.obj.toString();
                try {
                    JSONObject jsonObj = new JSONObject(rtnstr);
                    int rtncode = jsonObj.getInt("code");
                    if (rtncode == 0) {
                        ToastUtil.makeText(Xsth_noteActivity.this, jsonObj.getString("msg"), Toast.LENGTH_SHORT).show();
                        CustomProgressDialog.dismissprogress();
                    } else if (rtncode < 0) {
                        setMsg(jsonObj.getString("msg"));
                        myRelogin(Xsth_noteActivity.this);
                    } else {
                        // The success data carries the note's new totals, which myDeleteItem
                        // applies.
                        CustomProgressDialog.dismissprogress();
                        //将删除的数据从界面清除
                        myDeleteItem(position, wareid, colorid, jsonObj.getString("data"));
                    }
                } catch (JSONException e) {
                    CustomProgressDialog.dismissprogress();
                    //网络连接异常
                    ToastUtil.makeText(Xsth_noteActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        };
        CustomProgressDialog.showprogress(this, "", false);
        final AccessNetwork net = new AccessNetwork("POST", url, strData, rehandler);
        new Thread(net).start();
    }

    //从列表删除数据
    public void myDeleteItem(int position, Long wareid, Long colorid, String rtndata) {
        // Removes the row by the position captured when the delete button was bound, then removes
        // the matching key if it is present and lowers the total by one; showing 5 of 8 becomes 4
        // of 7.
        datasetList.remove(position);
        myAdapter.notifyDataSetChanged();
        int index = keys.indexOf("^" + wareid.toString() + "^" + colorid.toString() + "^");
        if (index >= 0) keys.remove(index);
        showrecord = keys.size();
        totalrecord--;
        textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");
        try {
            // Parses the new totals, writes them into the parent row and redraws it, then
            // refreshes the sum labels. A parse failure leaves the row already removed but the
            // totals unchanged.
            JSONObject jsonObj = new JSONObject(rtndata);
            totalamt = Float.parseFloat(jsonObj.getString("totalamt"));
            totalcurr = Double.parseDouble(jsonObj.getString("totalcurr"));
            //更新上级单据
            Integer viewIndex = XsthActivity.instance.viewIndex;
            XsthActivity.instance.datasetList.get(viewIndex).setTotalcurr(totalcurr);
            XsthActivity.instance.datasetList.get(viewIndex).setTotalamt(totalamt);
            XsthActivity.instance.updateSingleRow(XsthActivity.instance.listView, viewIndex);
            //显示合计数据
            textSumamt.setText("总数量:" + ToolUtil.formatNumstr(totalamt.toString()));
            textSumcurr.setText("总金额:" + ToolUtil.formatNumber(totalcurr, 2));
        } catch (JSONException e) {
            ToastUtil.makeText(this, "数据异常2:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
    //===end 单据明细

    //==begin 修改单据头的资料

    private void myUpdateNotehead(final Wareouth wareouth) {
        // Records whether this call is a date change; only then does a server error restore the
        // date label from notedatebak.
        final boolean notedateisnull = ToolUtil.isNull(wareouth.getNotedate());
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("noteno", noteno);
            //根据更新的项目判断取值
            if (wareouth.getCustid() != null) jsonObj.put("custid", custid);
            if (wareouth.getSalemanid() != null) jsonObj.put("salemanid", salemanid);
            if (wareouth.getDptid() != null) jsonObj.put("dptid", dptid);
            if (wareouth.getHouseid() != null) jsonObj.put("houseid", houseid);
            if (wareouth.getRemark() != null) jsonObj.put("remark", editRemark.getText().toString());
            if (wareouth.getHandno() != null) jsonObj.put("handno", editHandno.getText().toString());
            // The label holds minutes only, so seconds are added; for example, a label ending in
            // 09:30 is sent as 09:30:00.
            if (wareouth.getNotedate() != null)
                jsonObj.put("notedate", textNotedate.getText().toString() + ":00");
        } catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        String strSign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), XsthActivity.instance.progtitle);
        String strData = "{\"sign\":" + strSign + ",\"data\":" + jsonObj + "}";
        String url = userInfo.getApiurl() + "wareouth/update.do";
        Handler rehandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what != 291) return;
                String rtnstr = msg.obj.toString();
                try {
                    JSONObject jsonObj = new JSONObject(rtnstr);
                    int rtncode = jsonObj.getInt("code");
                    if (rtncode == 0) {
                        ToastUtil.makeText(Xsth_noteActivity.this, jsonObj.getString("msg"), Toast.LENGTH_SHORT).show();
                        CustomProgressDialog.dismissprogress();
                        if (!notedateisnull)
                            textNotedate.setText(Xsth_noteActivity.this.notedatebak);
                    } else if (rtncode < 0) {
                        setMsg(jsonObj.getString("msg"));
                        myRelogin(Xsth_noteActivity.this);
                    } else {
                        // A successful update arms haveRefushItem so that leaving the screen
                        // copies the header into the parent row.
                        if (!haveRefushItem) haveRefushItem = true;
                        CustomProgressDialog.dismissprogress();
                    }
                } catch (JSONException e) {
                    CustomProgressDialog.dismissprogress();
                    //网络连接异常
                    ToastUtil.makeText(Xsth_noteActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        };
        CustomProgressDialog.showprogress(this, "", false);
        final AccessNetwork net = new AccessNetwork("POST", url, strData, rehandler);
        new Thread(net).start();
    }
    //==end 修改单据

    public String getNoteno() {
        // Returns the note number in use, which is the server-assigned one for a newly created
        // note.
        return noteno;
    }

    public TextView getTextTotalcost() {
        // Exposes the cost label to callers outside this class.
        return textTotalcost;
    }

    /**
     * Redraws one row in place by calling getView with that row's current child view; rows off
     * screen are skipped because they are rebound when they scroll into view. The child index is
     * relative to the first visible row: with first visible 10 and viewIndex 12, child 2 is used.
     */
    public void updateSingleRow(ListView listView, int viewIndex) {
        //得到第一个和最后一个可显示控件的位置
        int visiblePosition = listView.getFirstVisiblePosition();
        int lastVisiblePosition = listView.getLastVisiblePosition();
        //只有当要更新的view在可见的位置时才更新，不可见时，跳过不更新
        if (viewIndex >= visiblePosition && viewIndex <= lastVisiblePosition) {
            //得到要更新的item的view
            View view = listView.getChildAt(viewIndex - visiblePosition);
            //调用adapter更新界面
            myAdapter.getView(viewIndex, view, listView);
        }
    }
    //end 更新上级单据
}
