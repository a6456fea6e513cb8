/*
 * Edits or views one purchase receipt document, a head plus ware/colour lines, through a JSON web
 * API, and keeps the matching row of CgrkActivity's list in step. onCreate reads noteno: an empty
 * value creates a new head through myNewNote; otherwise initView fetches the head, myLoadNoteHead
 * fills the fields and calls myFind, which pages the lines in through myLoaddata and myLoadView.
 * Each server call builds a signed body, runs AccessNetwork on a new thread and handles the reply
 * in a Handler, where code 0 shows the message, a negative code starts re-login and a positive
 * code applies the change. noteStatetag, noteIsown and checkbj drive both mySetStatus, which
 * switches the screen between editable and read-only, and the top-right action menu. Head edits go
 * through myUpdateNotehead and reach the parent row on exit through refushItem, while create,
 * commit, check and line deletes write into the parent row's data directly.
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
import com.evmedex.evydress.BaseActivity;
import com.evmedex.evydress.BaseNoteActivity;
import com.evmedex.evydress.R;
import com.evmedex.evydress.help.HouseHelpActivity;
import com.evmedex.evydress.help.PrintActivity;
import com.evmedex.evydress.help.ProvHelpActivity;
import com.evmedex.evydress.model.Constant;
import com.evmedex.evydress.model.Wareinh;
import com.evmedex.evydress.model.Wareinm;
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

public class Cgrk_noteActivity extends BaseNoteActivity {

    /**
     * Static handle to the live screen, assigned in onCreate; other code reaches this activity's
     * public fields and methods through it, and nothing in this class clears it again.
     */
    public static Cgrk_noteActivity instance = null;
    /**
     * Public labels reachable through instance; textCheckman holds the checker's name in 『』 or
     * nothing, and textTotalcost the cost total with two decimals.
     */
    public TextView textCheckman;
    public TextView textTotalcost;
    public TextView textProvname;
    public TextView textHousename;
    private LSettingItem itemTotalcost;
    private LSettingItem itemProvname;
    private LSettingItem itemHousename;
    private EditText editHandno;
    private EditText editRemark;

    /**
     * Chosen house and supplier ids, where 0 means none chosen; the three entry buttons and a
     * commit refuse to go on while either is <= 0. For a new document houseid starts as the user's
     * own house.
     */
    public Long houseid = 0L;
    public Long provid = 0L;
    /**
     * Cost total of the loaded head, shown in textTotalcost; in this class it is only set by
     * myLoadNoteHead.
     */
    public Double totalcost = 0.00;
    public Double totalcurr = 0.00; //金额合计
    public Float totalamt = 0.00F;  //数量合计
    /**
     * Set after the first successful head update and read by refushItem on the way out, so the
     * parent row is only rewritten when something in the head changed.
     */
    public Boolean haveRefushItem = false; //是否需要刷新列表项

    /**
     * Line rows bound by myAdapter; myAdd inserts at the front and myLoadView appends, while the
     * inherited keys list holds one "^wareid^colorid^" string per row for duplicate checks.
     */
    public ArrayList<Wareinm> datasetList = new ArrayList<>();
    public MyAdapter myAdapter = new MyAdapter();

    /**
     * True when the head carries a checker name; together with noteStatetag it decides whether the
     * menu offers unapprove or withdraw and approve.
     */
    private Boolean checkbj = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cgrk_note);
        instance = this;
        myInit(true);
        // buttonRight is the anchor of the drop-down menu built in myRightButtonClick.
        buttonRight.setBackgroundResource(R.drawable.go_more_32dp);
        // getExtras() must be non-null and carry noteno: an empty string opens a new document, any
        // other value loads that document, and a missing key yields null, so equals would throw.
        noteno = getIntent().getExtras().getString("noteno");
        if (noteno.equals("")) {
            noteFs = 0; //新增
        } else {
            noteFs = 1; //修改
        }
        initView();
    }

    //////结束oncreate///////////////////////////////////////////////////////////////////////////////

    private void initView() {
        textCheckman = findViewById(R.id.text_checkman);
        textTotalcost = findViewById(R.id.text_totalcost);
        textProvname = findViewById(R.id.text_provname);
        textHousename = findViewById(R.id.text_housename);
        editHandno = findViewById(R.id.edit_handno);
        editHandno.addTextChangedListener(new EditChangedListener(editHandno));
        editRemark = findViewById(R.id.edit_remark);

        // Both edit boxes save on focus loss through onMyFocusChangeListener, and only when their
        // text really changed.
        editHandno.setOnFocusChangeListener(onMyFocusChangeListener);
        editRemark.setOnFocusChangeListener(onMyFocusChangeListener);

        itemTotalcost = findViewById(R.id.item_totalcost);
        itemProvname = findViewById(R.id.item_provname);
        itemHousename = findViewById(R.id.item_housename);
        // The picker has to exist before mySetStatus attaches it to itemNotedate's click, which
        // happens later, when the create or load reply arrives.
        initDatePicker();  //执行datePicker
        View itemRemark = findViewById(R.id.item_remark);
        // Remark and hand number are typed in place, so their right arrow icons stay hidden in
        // both modes.
        itemRemark.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
        View itemHandno = findViewById(R.id.item_handno);
        itemHandno.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
        // listView, the footer and sum labels and the paging counters used below are inherited
        // fields.
        listView = findViewById(R.id.listViewMx);
        listView.setInteface(this);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.account_line2)));
        listView.setDividerHeight(2);//设置分隔线高度
        listView.setAdapter(myAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (BaseActivity.isFastClick()) {
                    return;
                }
                // viewIndex records the tapped row before Cgrk_srActivity opens. onlybrowse is 0
                // exactly when mySetStatus leaves the screen editable (not submitted and created
                // by this user) and 1 otherwise.
                viewIndex = position;
                Intent intent = new Intent();
                intent.setClass(Cgrk_noteActivity.this, Cgrk_srActivity.class);
                intent.putExtra("noteno", textNoteno.getText().toString());
                intent.putExtra("wareid", datasetList.get(viewIndex).getWareid());
                if (noteStatetag != 1 && noteIsown) {
                    intent.putExtra("onlybrowse", 0);
                } else {
                    intent.putExtra("onlybrowse", 1);
                }
                startActivity(intent);
            }
        });
        // The cost row stays clickable in both modes; mySetStatus never detaches this handler,
        // unlike the supplier, house and date rows.
        itemTotalcost.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean checked) {
                Intent intent = new Intent();
                intent.setClass(Cgrk_noteActivity.this, Cgrk_fyActivity.class);
                startActivity(intent);
            }
        });
        buttonBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BaseActivity.isFastClick()) {
                    return;
                }
                // The three entry buttons share one guard: a supplier and a house must both be
                // chosen, ids above 0, before lines can be added. mySetStatus also hides these
                // buttons in read-only mode.
                if (provid <= 0) {
                    ToastUtil.makeText(Cgrk_noteActivity.this, "请选择供应商!", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (houseid <= 0) {
                    ToastUtil.makeText(Cgrk_noteActivity.this, "请选择店铺!", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(Cgrk_noteActivity.this, Cgrk_barActivity.class);
                startActivity(intent);
            }
        });
        buttonSr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BaseActivity.isFastClick()) {
                    return;
                }
                if (provid <= 0) {
                    ToastUtil.makeText(Cgrk_noteActivity.this, "请选择供应商!", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (houseid <= 0) {
                    ToastUtil.makeText(Cgrk_noteActivity.this, "请选择店铺!", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(Cgrk_noteActivity.this, Cgrk_srActivity.class);
                intent.putExtra("noteno", textNoteno.getText().toString());
                // wareid 0 sets this entry apart from a row tap, which passes the row's real
                // wareid.
                intent.putExtra("wareid", 0);
                intent.putExtra("onlybrowse", 0);
                startActivity(intent);
            }
        });
        buttonSel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BaseActivity.isFastClick()) {
                    return;
                }
                if (provid <= 0) {
                    ToastUtil.makeText(Cgrk_noteActivity.this, "请选择供应商!", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (houseid <= 0) {
                    ToastUtil.makeText(Cgrk_noteActivity.this, "请选择店铺!", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(Cgrk_noteActivity.this, Cgrk_handActivity.class);
                startActivity(intent);
            }
        });
        // A new document starts with no supplier and the user's default house, then asks the
        // server to create the head; the edit path instead fetches the existing head by noteno.
        if (noteFs == 0) {
            provid = 0L;
            houseid = userInfo.getHouseid();
            textHousename.setText(userInfo.getHousename());
            myNewNote();
        } else {//修改
            String apiUrl = userInfo.getApiurl() + "wareinh/get.do";
            JSONObject dataObject = new JSONObject();
            try {
                dataObject.put("noteno", noteno);
                // fieldlist names the columns the server returns. myLoadNoteHead reads notedate,
                // houseid, provid, handno, statetag, operant, checkman, remark, housename,
                // provname, totalcurr and totalcost from the reply, so dropping one of them here
                // makes that parse fail.
                dataObject.put("fieldlist", "a.noteno,a.notedate,a.houseid,a.provid,a.handno,a.statetag,a.operant,a.checkman,a.remark,b.housename,c.provname,a.totalamt,a.totalcurr,a.totalcost");
            } catch (JSONException e) {
                ToastUtil.makeText(Cgrk_noteActivity.this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
                return;
            }
            // The body is joined as text, so getSign's result is pasted in raw and must itself be
            // valid JSON. The signature uses the title of CgrkActivity, so that list activity's
            // instance has to be non-null while this screen runs.
            String jsonData = "{\"sign\":" + HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), CgrkActivity.instance.progtitle) + ",\"data\":" + dataObject + "}";
            // The Handler is created on the UI thread, so handleMessage runs there and may touch
            // views, while the request itself runs on the worker thread started below.
            Handler mHandler = new Handler() {
                public void handleMessage(Message msg) {
                    // Messages with any other what value are ignored.
                    if (msg.what == 291) {
                        CustomProgressDialog.dismissprogress();
                        String returnStr = msg.obj.toString();
                        try {
                            JSONObject jsonObject = new JSONObject(returnStr);
                            int code = jsonObject.getInt("code");
                            // msg is stored through setMsg before the code is read, so getMsg()
                            // holds it for the refusal toast and for the re-login path.
                            setMsg(jsonObject.getString("msg"));
                            // Reply codes: 0 is a refusal whose msg is shown, a negative code
                            // sends the user to log in again, and a positive code is success and
                            // fills the head.
                            if (code == 0) {
                                ToastUtil.makeText(Cgrk_noteActivity.this, getMsg(), Toast.LENGTH_SHORT).show();
                                return;
                            } else if (code < 0) {
                                myRelogin(Cgrk_noteActivity.this);
                                return;
                            }
                            myLoadNoteHead(jsonObject.getString("data"));
                        } catch (JSONException e) {
                            ToastUtil.makeText(Cgrk_noteActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                }
            };
            CustomProgressDialog.showprogress(Cgrk_noteActivity.this, "", false);
            new Thread(new AccessNetwork("POST", apiUrl, jsonData, mHandler)).start();
        }
    }

    /**
     * Builds the menu from the document state each time it opens. A submitted document offers
     * print; for its creator unapprove when checked, or withdraw plus approve when not; for other
     * users approve only while unchecked; plus pay for user levels 0, 5 or 3. An unsubmitted
     * document offers commit and delete to its creator and an empty menu to anyone else.
     */
    @Override
    protected void myRightButtonClick() {
        mTopRightMenu = new TopRightMenu(Cgrk_noteActivity.this);
        List<MenuItem> menuItems = new ArrayList<>();
        if (noteStatetag == 1) { //表示已提交
            menuItems.add(new MenuItem(R.drawable.menu_print_24dp, "打印"));
            if (noteIsown) {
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
            if ((userInfo.getGlevelid() == 0) || (userInfo.getGlevelid() == 5) || (userInfo.getGlevelid() == 3)) {
                menuItems.add(new MenuItem(R.drawable.menu_paycurr_24dp, "付款"));
            }
        } else {
            if (noteIsown) {
                menuItems.add(new MenuItem(R.drawable.menu_commit_24dp, "提交"));
                menuItems.add(new MenuItem(R.drawable.menu_delete_24dp, "删除"));
            }
        }
        // The menu is 40% of the display width, e.g. a 1080 px display gives 432 px.
        double maxWidth = getWindowManager().getDefaultDisplay().getWidth() * 0.4;
        mTopRightMenu.setWidth((int) maxWidth)
                .showIcon(true)
                .dimBackground(true)
                .needAnimationStyle(true)
                .setAnimationStyle(R.style.TRM_ANIM_STYLE)
                .addMenuList(menuItems)
                .setOnMenuItemClickListener(new TopRightMenu.OnMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position) {
                        // Actions are matched on the label text, so a renamed MenuItem label has
                        // to be renamed here too. Delete, commit, withdraw, approve and unapprove
                        // ask for confirmation first, while print and pay open their screens at
                        // once.
                        String menuText = mTopRightMenu.getMenuItemList().get(position).getText();
                        if (menuText.equals("删除")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(Cgrk_noteActivity.this);
                            builder.setIcon(R.drawable.dialog_question);
                            builder.setTitle("提示信息");
                            builder.setMessage("您是否要删除当前记录?");
                            builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    myDeleteNote();
                                }
                            });
                            builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            builder.show();
                        } else if (menuText.equals("提交")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(Cgrk_noteActivity.this);
                            builder.setIcon(R.drawable.dialog_question);
                            builder.setTitle("提示信息");
                            builder.setMessage("提交后不允许修改，您是否要确认要提交?");
                            builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // myCommitNote(1) submits; the withdraw branch below calls it
                                    // with 0.
                                    myCommitNote(1);
                                }
                            });
                            builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            builder.show();
                        } else if (menuText.equals("撤单")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(Cgrk_noteActivity.this);
                            builder.setIcon(R.drawable.dialog_question);
                            builder.setTitle("提示信息");
                            builder.setMessage("您是否要确认要撤单?");
                            builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    myCommitNote(0);
                                }
                            });
                            builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            builder.show();
                        } else if (menuText.equals("审核")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(Cgrk_noteActivity.this);
                            builder.setIcon(R.drawable.dialog_question);
                            builder.setTitle("提示信息");
                            builder.setMessage("您是否要确认要审核?");
                            builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // myCheckNote(1) stores the current user as checker; the
                                    // unapprove branch calls it with 0, which clears the checker.
                                    myCheckNote(1);
                                }
                            });
                            builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            builder.show();
                        } else if (menuText.equals("返审")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(Cgrk_noteActivity.this);
                            builder.setIcon(R.drawable.dialog_question);
                            builder.setTitle("提示信息");
                            builder.setMessage("您是否要确认要返审?");
                            builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    myCheckNote(0);
                                }
                            });
                            builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            builder.show();
                        } else if (menuText.equals("打印")) {
                            Intent intent = new Intent();
                            intent.setClass(Cgrk_noteActivity.this, PrintActivity.class);
                            intent.putExtra("noteno", textNoteno.getText().toString());
                            intent.putExtra("progid", 3001);
                            startActivity(intent);
                        } else if (menuText.equals("付款")) {
                            Intent intent = new Intent();
                            intent.setClass(Cgrk_noteActivity.this, Cgrk_payActivity.class);
                            startActivity(intent);
                        }
                    }
                })
                .showAsDropDown(buttonRight);
    }

    //刷新列表项
    private void refushItem() {
        // Nothing is copied unless a head update succeeded. Otherwise the supplier name, note date
        // and the line totals held here overwrite the parent row at CgrkActivity's viewIndex, and
        // only that row is drawn again instead of reloading the list.
        if (haveRefushItem == false) {
            return;
        }
        Integer iView = CgrkActivity.instance.viewIndex;
        CgrkActivity.instance.datasetList.get(iView).setProvname(textProvname.getText().toString());
        CgrkActivity.instance.datasetList.get(iView).setNotedate(textNotedate.getText().toString());
        CgrkActivity.instance.datasetList.get(iView).setTotalamt(totalamt);
        CgrkActivity.instance.datasetList.get(iView).setTotalcurr(totalcurr);
        CgrkActivity.instance.updateSingleRow(((CgrkActivity) (CgrkActivity.instance)).listView, iView);
    }

    //重写onBackPressed方法，对返回键进行处理
    public void onBackPressed() {
        // Back goes through myReturn so the parent row is refreshed before the screen closes.
        myReturn();
    }

    @Override
    protected void myReturn() {
        refushItem();
        finish();
    }

    //采用自定义的日期控件
    private void initDatePicker() {
        // Picker bounds; with setCanShowPreciseTime the picker also offers hours and minutes,
        // matching the 16-character date text used across this class.
        String beginTime = "1900-01-01 00:00";
        String endTime = "2099-12-31 23:59";
        datePickerNotedate = new CustomDatePicker(this, new CustomDatePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
                textNotedate.setText(DateUtil.long2Str(timestamp, true));
            }
        }, beginTime, endTime);
        // The confirm button's listener is replaced: it first hands the click to the picker's own
        // onClick, then sends only the note date, read from textNotedate after the picker has
        // handled the click.
        View okView = datePickerNotedate.getmPickerDialog().findViewById(R.id.tv_confirm);
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePickerNotedate.onClick(v);
                Wareinh dal = new Wareinh();
                dal.setNotedate(textNotedate.getText().toString());
                myUpdateNotehead(dal);
            }
        });
        datePickerNotedate.setCancelable(false);
        datePickerNotedate.setCanShowPreciseTime(true);
        datePickerNotedate.setScrollLoop(false);
        datePickerNotedate.setCanShowAnim(false);

    }

    /**
     * Creates a new head on the server for the user's house, then adds a matching row to
     * CgrkActivity's list and makes this screen editable. noteno stays empty until this reply
     * arrives, and every later request here sends noteno.
     */
    private void myNewNote() {
        JSONObject dataObject = new JSONObject();
        try {
            dataObject.put("houseid", userInfo.getHouseid());
        } catch (JSONException e) {
            ToastUtil.makeText(CgrkActivity.instance, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        String jsonData = "{\"sign\":" + HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), CgrkActivity.instance.progtitle) + ",\"data\":" + dataObject + "}";
        String apiUrl = userInfo.getApiurl() + "wareinh/add.do";//1.获取NoteNo、NoteHead数据
        Handler mHandler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 291) {
                    String returnStr = msg.obj.toString();
                    try {
                        JSONObject jsonObject = new JSONObject(returnStr);
                        int code = jsonObject.getInt("code");
                        if (code == 0) {
                            ToastUtil.makeText(Cgrk_noteActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            CustomProgressDialog.dismissprogress();
                            return;
                        } else if (code < 0) {
                            setMsg(jsonObject.getString("msg"));
                            myRelogin(Cgrk_noteActivity.this);
                            return;
                        }
                        CustomProgressDialog.dismissprogress(); //查询成功，关闭等待框
                        JSONObject jsonDataObject = new JSONObject(jsonObject.getString("data"));
                        // The number the server assigned replaces the empty noteno.
                        noteno = jsonDataObject.getString("noteno");
                        Wareinh dal = new Wareinh();
                        dal.setNoteno(noteno);
                        // Only the first 16 characters of the server date are kept, the date with
                        // hours and minutes; myUpdateNotehead adds ":00" back when it sends the
                        // date.
                        dal.setNotedate(jsonDataObject.getString("notedate").substring(0, 16));
                        // A new head starts with zero totals, no supplier and no checker, the
                        // current user as operant and statetag 0, not submitted.
                        dal.setTotalamt((float)0);
                        dal.setTotalcurr(0.00);
                        dal.setTotalcost(0.00);
                        dal.setProvname("");
                        dal.setHousename(userInfo.getHousename());
                        dal.setCheckman("");
                        dal.setOperant(userInfo.getUsername());
                        dal.setStatetag(0);
                        // viewIndex is set to 0, so later row updates through it (refushItem,
                        // myCommitNote, myCheckNote, myDeleteItem, myDeleteNote) go to row 0 of
                        // the parent list.
                        CgrkActivity.instance.myAdd(dal);
                        ((CgrkActivity) (CgrkActivity.instance)).viewIndex = 0;
                        textNoteno.setText(dal.getNoteno());
                        textNotedate.setText(dal.getNotedate());
                        // The creator of an unsubmitted head, so mySetStatus takes the editable
                        // branch.
                        noteIsown = true;
                        noteStatetag = 0;
                        mySetStatus();
                    } catch (JSONException e) {
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(Cgrk_noteActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        CustomProgressDialog.showprogress(this, "", false);
        new Thread(new AccessNetwork("POST", apiUrl, jsonData, mHandler)).start();
    }

    //加载记录头
    private void myLoadNoteHead(String response) {
        // Reads the first entry of data.list; an empty list throws JSONException and ends in the
        // toast. In both cases myFind runs afterwards and loads the lines.
        try {
            JSONObject jsonObject1 = new JSONObject(response);
            JSONArray jsonArray = new JSONArray(jsonObject1.getString("list"));
            JSONObject j = jsonArray.getJSONObject(0);
            textNoteno.setText(noteno);
            // Date plus hours and minutes, the form the picker works with.
            textNotedate.setText(j.getString("notedate").substring(0, 16));
            textProvname.setText(j.getString("provname"));
            provid = j.getLong("provid");
            textHousename.setText(j.getString("housename"));
            houseid = j.getLong("houseid");
            editRemark.setText(j.getString("remark"));
            editHandno.setText(j.getString("handno"));
            totalcurr = Double.parseDouble(j.getString("totalcurr"));
            totalcost = Double.parseDouble(j.getString("totalcost"));
            textTotalcost.setText(ToolUtil.formatNumber(totalcost, 2));
            // Wrapping the name in 『』 before computing checkbj does no harm: a non-empty name
            // stays non-empty and an empty one stays empty.
            String checkman = j.getString("checkman");
            if (!checkman.equals("")) {
                checkman = ("『" + checkman + "』");
            }
            textCheckman.setText(checkman);
            checkbj = !checkman.equals("");
            noteStatetag = j.getInt("statetag");
            // Ownership is a plain text match between the head's operant and the logged-in user
            // name.
            noteIsown = j.getString("operant").equals(userInfo.getUsername());
            mySetStatus();
        } catch (JSONException e) {
            ToastUtil.makeText(this, "数据异常2:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        myFind();
    }

    /**
     * Switches the screen between read-only, for a submitted document or one created by another
     * user, and editable. Read-only hides the right icons of supplier, house and date, disables
     * both edit boxes, detaches those three row handlers, hides the three entry buttons and turns
     * off row sliding. The editable branch reverses each step and attaches the pickers again, so
     * the method can run after every state change.
     */
    private void mySetStatus() {
        if (noteStatetag == 1 || !noteIsown) {
            textTitle.setText("浏览采购入库单");
            View item01 = itemProvname.findViewById(R.id.iv_righticon);
            item01.setVisibility(View.INVISIBLE);
            View item02 = itemHousename.findViewById(R.id.iv_righticon);
            item02.setVisibility(View.INVISIBLE);
            View item03 = itemNotedate.findViewById(R.id.iv_righticon);
            item03.setVisibility(View.INVISIBLE);
            editRemark.setEnabled(false);
            editHandno.setEnabled(false);
            itemProvname.setmOnLSettingItemClick(null);
            itemHousename.setmOnLSettingItemClick(null);
            itemNotedate.setmOnLSettingItemClick(null);
            buttonBar.setVisibility(View.INVISIBLE);
            buttonSel.setVisibility(View.INVISIBLE);
            buttonSr.setVisibility(View.INVISIBLE);
            listView.setSlideEnabled(false);
        } else { //未提交且是自己创建
            if (noteFs == 1)
                textTitle.setText("修改采购入库单");
            else
                textTitle.setText("增加采购入库单");
            View item01 = itemProvname.findViewById(R.id.iv_righticon);
            item01.setVisibility(View.VISIBLE);
            View item02 = itemHousename.findViewById(R.id.iv_righticon);
            item02.setVisibility(View.VISIBLE);
            View item03 = itemNotedate.findViewById(R.id.iv_righticon);
            item03.setVisibility(View.VISIBLE);
            editRemark.setEnabled(true);
            editHandno.setEnabled(true);
            itemProvname.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
                @Override
                public void click(boolean checked) {
                    Intent intent = new Intent();
                    intent.setClass(Cgrk_noteActivity.this, ProvHelpActivity.class);
                    // Request codes 106 and 102 are matched in onActivityResult to apply the
                    // chosen supplier or house.
                    startActivityForResult(intent, 106);
                }
            });
            itemHousename.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
                @Override
                public void click(boolean checked) {
                    Intent intent = new Intent();
                    intent.setClass(Cgrk_noteActivity.this, HouseHelpActivity.class);
                    startActivityForResult(intent, 102);
                }
            });
            itemNotedate.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
                @Override
                public void click(boolean checked) {
                    // The current date text is saved in notedatebak before the picker opens, so a
                    // refused date update in myUpdateNotehead can put it back.
                    notedatebak = textNotedate.getText().toString();
                    datePickerNotedate.show(notedatebak);
                }
            });
            buttonBar.setVisibility(View.VISIBLE);
            buttonSel.setVisibility(View.VISIBLE);
            buttonSr.setVisibility(View.VISIBLE);
            listView.setSlideEnabled(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Activity.RESULT_OK is -1 and RESULT_CANCELED is 0, so only positive result codes get
        // past this check; the help screens must finish with such a code for a choice to apply.
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode <= 0) {
            return;
        }
        switch (requestCode) {
            case 106:
                // The label and provid take the chosen values right away, and myUpdateNotehead
                // then reads provid from this field.
                textProvname.setText(intent.getStringExtra("provname"));
                provid = intent.getLongExtra("provid", 0L);
                Wareinh dal = new Wareinh();
                // Only provid is set on the Wareinh, so the update sends just noteno and provid.
                dal.setProvid(provid);
                myUpdateNotehead(dal);
                break;
            case 102:
                textHousename.setText(intent.getStringExtra("housename"));
                houseid = intent.getLongExtra("houseid", 0L);
                Wareinh dal2 = new Wareinh();
                dal2.setHouseid(houseid);
                myUpdateNotehead(dal2);
                break;
        }//switch
    }

    /**
     * Restarts the line list at page 1 with totalrecord -1 and showrecord 0, then loads through
     * myLoaddata. keys must be cleared too, because myLoadView skips any ware/colour key already
     * present.
     */
    public void myFind() {
        page = 1;
        totalrecord = -1;
        showrecord = 0;
        datasetList.clear();
        // The adapter is told about the emptied list right away, so the ListView does not bind
        // rows that are gone while the request is pending.
        myAdapter.notifyDataSetChanged();
        keys.clear();
        myLoaddata();
    }

    //增加一条dal记录
    public void myAdd(Wareinm dal) {
        // Puts a line at the front of both datasetList and keys. A key looks like "^12^3^" for
        // ware 12 and colour 3; the carets keep ware 1 with colour 23 ("^1^23^") apart from it.
        // The list is sized one row taller than the row count, e.g. 3 rows give 4 × iItemHeight.
        datasetList.add(0, dal);
        myAdapter.notifyDataSetChanged();
        keys.add(0, "^" + dal.getWareid().toString() + "^" + dal.getColorid() + "^");
        showrecord = keys.size();
        // After this, totalrecord is the server total plus the rows added here since the last
        // load.
        totalrecord += 1;
        textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = (showrecord + 1) * iItemHeight;
        listView.setLayoutParams(params);
    }

    /**
     * Requests one page of lines for noteno with all columns, using the inherited page and
     * pagesize, and passes the reply to myLoadView.
     */
    protected void myLoaddata() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("page", page);
            jsonObject.put("pagesize", pagesize);
            jsonObject.put("fieldlist", "*");
            jsonObject.put("noteno", noteno);
        } catch (JSONException e) {
            ToastUtil.makeText(CgrkActivity.instance, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        String jsonData = "{\"sign\":" + HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), CgrkActivity.instance.progtitle) + ",\"data\":" + jsonObject + "}";
        String Url = userInfo.getApiurl() + "wareinm/listWarecolor.do";
        Handler mHandler = new Handler() {
            public void handleMessage(Message msg) {
                String returnStr;
                if (msg.what == 291) {
                    returnStr = msg.obj.toString();
                    try {
                        JSONObject jsonObject = new JSONObject(returnStr);
                        int code = jsonObject.getInt("code");
                        if (code == 0) {
                            ToastUtil.makeText(Cgrk_noteActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            // A refused or unparseable reply moves page back by one, but never
                            // below 1, so the next load asks for the same page again.
                            if (page > 1) {
                                page--;
                            }
                            CustomProgressDialog.dismissprogress();
                            return;
                        } else if (code < 0) {
                            setMsg(jsonObject.getString("msg"));
                            myRelogin(Cgrk_noteActivity.this);
                            return;
                        }
                        myLoadView(jsonObject.getString("data"));
                        CustomProgressDialog.dismissprogress(); //查询成功，关闭等待框
                    } catch (JSONException e) {
                        if (page > 1) {
                            page--;
                        }
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(Cgrk_noteActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        CustomProgressDialog.showprogress(this, "", false);
        new Thread(new AccessNetwork("POST", Url, jsonData, mHandler)).start();
    }

    /**
     * Takes the record count and note totals from the reply and shows the amount. The money total
     * is shown only for users with showentersale 1 and as "***" otherwise. Each ware/colour line
     * is then appended unless its key is already in keys, so a repeated or overlapping page does
     * not double any rows.
     */
    private void myLoadView(String response) {
        try {
            JSONObject jsonObject1 = new JSONObject(response);
            totalrecord = jsonObject1.getInt("total");
            // Totals arrive as text and are parsed; a non-numeric value throws
            // NumberFormatException, which the catch-all below handles.
            totalamt = Float.parseFloat(jsonObject1.getString("totalamt"));
            totalcurr = Double.parseDouble(jsonObject1.getString("totalcurr"));
            textSumamt.setText("总数量:" + ToolUtil.formatNumstr(totalamt.toString()));
            if (userInfo.getShowentersale() == 1) {
                textSumcurr.setText("总金额:" + ToolUtil.formatNumber(totalcurr, 2));
            } else {
                textSumcurr.setText("总金额:***");
            }
            JSONArray jsonArray = new JSONArray(jsonObject1.getString("list"));
            int j = jsonArray.length();
            JSONObject jsonObject;
            for (int i = 0; i < j; i++) {
                jsonObject = jsonArray.getJSONObject(i);
                Long wareid = jsonObject.getLong("wareid");
                Long colorid = jsonObject.getLong("colorid");
                String skeys = "^" + wareid.toString() + "^" + colorid.toString() + "^";
                if (keys.indexOf(skeys) < 0) {
                    Wareinm dal = new Wareinm();
                    dal.setWareid(wareid);
                    dal.setColorid(colorid);
                    dal.setWareno(jsonObject.getString("wareno"));
                    dal.setWarename(jsonObject.getString("warename"));
                    dal.setColorname(jsonObject.getString("colorname"));
                    dal.setUnits(jsonObject.getString("units"));
                    dal.setImagename(jsonObject.getString("imagename"));
                    dal.setAmount(Float.parseFloat(jsonObject.getString("amount")));
                    dal.setCurr(Double.parseDouble(jsonObject.getString("curr")));
                    dal.setPrice(Float.parseFloat(jsonObject.getString("price")));
                    dal.setPrice0(Float.parseFloat(jsonObject.getString("price0")));
                    dal.setDiscount(Float.parseFloat(jsonObject.getString("discount")));
                    datasetList.add(dal);
                    showrecord += 1;
                    keys.add(skeys);
                }
            }
            myAdapter.notifyDataSetChanged();
            // showrecord is reset from keys, which also counts rows added through myAdd.
            showrecord = keys.size();
            textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // The list height follows the row count, e.g. 5 rows at an iItemHeight of 120 px give
            // 600 px.
            params.height = showrecord * iItemHeight;
            listView.setLayoutParams(params);
        } catch (Exception e) {
            // On any failure the rows appended so far stay, and the footer is still updated with
            // the current counts.
            myAdapter.notifyDataSetChanged();
            showrecord = keys.size();
            textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");
            ToastUtil.makeText(this, "数据异常:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows a line's full-size picture in a dialog at the bottom of the screen; a line without an
     * image name shows nothing. The dialog closes through its close button, a tap on the image or
     * a tap outside.
     */
    private void myShowWareImage(Wareinm dal) {
        String imagename = dal.getImagename();
        if (ToolUtil.isNull(imagename)) {
            return;
        }
        final Dialog dialog = new Dialog(this, R.style.edit_AlertDialog_style);
        dialog.setContentView(R.layout.image_view);
        TextView textWare = dialog.findViewById(R.id.text_ware);
        textWare.setText(dal.getWareno() + " " + dal.getWarename());
        ImageView imageWare = dialog.findViewById(R.id.image);
        ImageButton buttonClose = dialog.findViewById(R.id.button_close);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Full image address without the resize suffix that getView adds for thumbnails; the same
        // default picture stands in while loading, for a null address and on error.
        String url = Constant.ALIOSS_FILE_HOST + imagename;
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.pict_defa_ware_big)
                .fallback(R.drawable.pict_defa_ware_big)
                .error(R.drawable.pict_defa_ware_big);
        Glide.with(this).load(url).apply(options).into(imageWare);
        dialog.setCanceledOnTouchOutside(true);//true点击外部关闭dialog,false无效
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        imageWare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // 获取屏幕尺寸
        Display display = getWindowManager().getDefaultDisplay();  //为获取屏幕宽、高
        WindowManager.LayoutParams Params = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
        // E.g. a 1080 px wide display gives a 1026 px wide dialog.
        Params.width = (int) (display.getWidth() * 0.95);  //宽度为屏幕宽度的95%
        dialog.getWindow().setAttributes(Params);
        dialog.show();
    }

    //提交或撤单
    private void myCommitNote(Integer iStatetag) {
        // iStatetag 1 submits and is checked first: a supplier, a house and at least one line are
        // required. iStatetag 0 withdraws without these checks, and only a submit sends the note
        // date, read from the label.
        if (iStatetag == 1) {
            if (provid <= 0) {
                ToastUtil.makeText(this, "请选择供应商!", Toast.LENGTH_SHORT).show();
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
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("noteno", noteno);
            jsonObject.put("statetag", iStatetag);
            if (iStatetag.equals(1)) { //如果是提交
                jsonObject.put("notedate", textNotedate.getText().toString());
            }
        } catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        String jsonData = "{\"sign\":" + HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), CgrkActivity.instance.progtitle) + ",\"data\":" + jsonObject + "}";
        String Url = userInfo.getApiurl() + "wareinh/commit.do";
        Handler mHandler = new Handler() {
            public void handleMessage(Message msg) {
                String jsonString;
                if (msg.what == 291) {
                    jsonString = msg.obj.toString();
                    try {
                        JSONObject jsonObject = new JSONObject(jsonString);
                        int code = jsonObject.getInt("code");
                        if (code == 0) {
                            ToastUtil.makeText(Cgrk_noteActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            CustomProgressDialog.dismissprogress();
                            return;
                        } else if (code < 0) {
                            setMsg(jsonObject.getString("msg"));
                            myRelogin(Cgrk_noteActivity.this);
                            return;
                        }
                        ToastUtil.makeText(Cgrk_noteActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        CustomProgressDialog.dismissprogress(); //查询成功，关闭等待框
                        // On success the new state is written into the parent row, which is drawn
                        // again at once, and mySetStatus sets the mode: read-only after a submit,
                        // editable again after a withdraw, which only the creator is offered.
                        noteStatetag = iStatetag;
                        Integer iView = CgrkActivity.instance.viewIndex;
                        CgrkActivity.instance.datasetList.get(iView).setStatetag(noteStatetag);
                        CgrkActivity.instance.updateSingleRow(CgrkActivity.instance.listView, iView);
                        mySetStatus();
                    } catch (JSONException e) {
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(Cgrk_noteActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        CustomProgressDialog.showprogress(this, "", false);
        new Thread(new AccessNetwork("POST", Url, jsonData, mHandler)).start();
    }

    //审核或返审
    private void myCheckNote(Integer iStatetag) {
        // Approve sends the current user name as checker and unapprove sends an empty name, both
        // to the same endpoint.
        String checkman = "";
        if (iStatetag == 1) {
            checkman = userInfo.getUsername();
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("noteno", noteno);
            jsonObject.put("checkman", checkman);
        } catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        String jsonData = "{\"sign\":" + HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), CgrkActivity.instance.progtitle) + ",\"data\":" + jsonObject + "}";
        String Url = userInfo.getApiurl() + "wareinh/check.do";
        // checkman is reassigned above, so it is not effectively final and cannot be captured by
        // the Handler subclass; checkman0 is the copy it reads.
        String checkman0 = checkman;
        Handler mHandler = new Handler() {
            public void handleMessage(Message msg) {
                String jsonString;
                if (msg.what == 291) {
                    jsonString = msg.obj.toString();
                    try {
                        JSONObject jsonObject = new JSONObject(jsonString);
                        int code = jsonObject.getInt("code");
                        if (code == 0) {
                            ToastUtil.makeText(Cgrk_noteActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            CustomProgressDialog.dismissprogress();
                            return;
                        } else if (code < 0) {
                            setMsg(jsonObject.getString("msg"));
                            myRelogin(Cgrk_noteActivity.this);
                            return;
                        }
                        ToastUtil.makeText(Cgrk_noteActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        CustomProgressDialog.dismissprogress(); //查询成功，关闭等待框
                        // The parent row's data gets the new checker, while only this screen's
                        // label, checkbj and mode are refreshed here.
                        Integer iView = CgrkActivity.instance.viewIndex;
                        CgrkActivity.instance.datasetList.get(iView).setCheckman(checkman0);
                        checkbj = !checkman0.equals("");
                        if (checkman0.equals("")) {
                            textCheckman.setText("");
                        } else {
                            textCheckman.setText("『" + checkman0 + "』");
                        }

                        mySetStatus();
                    } catch (JSONException e) {
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(Cgrk_noteActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        CustomProgressDialog.showprogress(this, "", false);
        new Thread(new AccessNetwork("POST", Url, jsonData, mHandler)).start();
    }

    //删除单据
    private void myDeleteNote() {
        // Deletes the whole document by noteno. On success the parent list removes its row at
        // viewIndex and this screen closes directly, skipping refushItem because that row no
        // longer exists.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("noteno", noteno);
        } catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        String jsonData = "{\"sign\":" + HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), CgrkActivity.instance.progtitle) + ",\"data\":" + jsonObject + "}";
        String Url = userInfo.getApiurl() + "wareinh/delete.do";
        Handler mHandler = new Handler() {
            public void handleMessage(Message msg) {
                String jsonString;
                if (msg.what == 291) {
                    jsonString = msg.obj.toString();
                    try {
                        JSONObject jsonObject = new JSONObject(jsonString);
                        int code = jsonObject.getInt("code");
                        if (code == 0) {
                            ToastUtil.makeText(Cgrk_noteActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            CustomProgressDialog.dismissprogress();
                            return;
                        } else if (code < 0) {
                            setMsg(jsonObject.getString("msg"));
                            myRelogin(Cgrk_noteActivity.this);
                            return;
                        }
                        CustomProgressDialog.dismissprogress(); //查询成功，关闭等待框
                        CgrkActivity.instance.myDelete(CgrkActivity.instance.viewIndex, noteno);
                        finish();
                    } catch (JSONException e) {
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(Cgrk_noteActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        CustomProgressDialog.showprogress(this, "", false);
        new Thread(new AccessNetwork("POST", Url, jsonData, mHandler)).start();
    }

    /**
     * Deletes one ware/colour line on the server. wareid, colorid and the row index are copied
     * into locals for the Handler, and the reply's data carries the new note totals that
     * myDeleteItem applies.
     */
    private void myDeleteWare(final Wareinm dal, final Integer index) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("noteno", noteno);
            jsonObject.put("wareid", dal.getWareid());
            jsonObject.put("colorid", dal.getColorid());
        } catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        String jsonData = "{\"sign\":" + HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), CgrkActivity.instance.progtitle) + ",\"data\":" + jsonObject + "}";
        String Url = userInfo.getApiurl() + "wareinm/delete.do";
        Long wareid = dal.getWareid();
        Long colorid = dal.getColorid();
        int idel = index;
        Handler mHandler = new Handler() {
            public void handleMessage(Message msg) {
                String jsonString;
                if (msg.what == 291) {
                    jsonString = msg.obj.toString();
                    try {
                        JSONObject jsonObject = new JSONObject(jsonString);
                        int code = jsonObject.getInt("code");
                        if (code == 0) {
                            ToastUtil.makeText(Cgrk_noteActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            CustomProgressDialog.dismissprogress();
                            return;
                        } else if (code < 0) {
                            setMsg(jsonObject.getString("msg"));
                            myRelogin(Cgrk_noteActivity.this);
                            return;
                        }
                        CustomProgressDialog.dismissprogress(); //查询成功，关闭等待框
                        myDeleteItem(idel, wareid, colorid, jsonObject.getString("data"));
                    } catch (JSONException e) {
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(Cgrk_noteActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        CustomProgressDialog.showprogress(this, "", false);
        new Thread(new AccessNetwork("POST", Url, jsonData, mHandler)).start();
    }

    //删除一条dal记录
    public void myDeleteItem(int index, Long wareid, Long colorid, String data) {
        // Removes the row by position but its key by value, so keys stays right even when its
        // order differs from datasetList; a key that is not found is left alone.
        datasetList.remove(index);
        myAdapter.notifyDataSetChanged();
        int idel = keys.indexOf("^" + wareid.toString() + "^" + colorid.toString() + "^");
        if (idel >= 0) {
            keys.remove(idel);
        }
        showrecord = keys.size();
        // totalrecord drops by one, matching the server's count after the delete.
        totalrecord -= 1;
        textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");
        //===========================刷新合计==============
        try {
            JSONObject jsonObject = new JSONObject(data);
            // The new server totals go into the activity's totalamt and totalcurr fields, the
            // parent row and the labels.
            totalamt = Float.parseFloat(jsonObject.getString("totalamt"));
            totalcurr = Double.parseDouble(jsonObject.getString("totalcurr"));
            Integer iView = CgrkActivity.instance.viewIndex;
            CgrkActivity.instance.datasetList.get(iView).setTotalcurr(totalcurr);
            CgrkActivity.instance.datasetList.get(iView).setTotalamt(totalamt);
            CgrkActivity.instance.updateSingleRow(((CgrkActivity) (CgrkActivity.instance)).listView, iView);
            // These labels get bare numbers without the captions myLoadView adds; money still
            // shows as "***" unless showentersale is 1.
            textSumamt.setText(ToolUtil.formatNumstr(totalamt.toString()));
            if (userInfo.getShowentersale() == 1) {
                textSumcurr.setText(ToolUtil.formatNumber(totalcurr, 2));
            } else {
                textSumcurr.setText("***");
            }
        } catch (JSONException e) {
            ToastUtil.makeText(this, "数据异常2:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    //编辑单据头
    private void myUpdateNotehead(final Wareinh dal) {
        // Sends a partial head update: a non-null field on dal only marks a column to send, and
        // its value comes from this screen (provid, houseid, the edit boxes or the date label).
        // For example, a dal with only notedate set sends noteno and the label text plus ":00".
        // notedateisnull records whether the date took part, for the refusal path below.
        final boolean notedateisnull = ToolUtil.isNull(dal.getNotedate());
        JSONObject dataObject = new JSONObject();
        try {
            dataObject.put("noteno", noteno);
            if (dal.getProvid() != null) {
                dataObject.put("provid", provid);
            }
            if (dal.getHouseid() != null) {
                dataObject.put("houseid", houseid);
            }
            if (dal.getRemark() != null) {
                dataObject.put("remark", editRemark.getText().toString());
            }
            if (dal.getHandno() != null) {
                dataObject.put("handno", editHandno.getText().toString());
            }
            if (dal.getNotedate() != null) {
                // The label holds minutes only, so the seconds are sent as ":00".
                dataObject.put("notedate", textNotedate.getText().toString() + ":00");
            }
        } catch (JSONException e) {
            ToastUtil.makeText(Cgrk_noteActivity.this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        String jsonData = "{\"sign\":" + HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), CgrkActivity.instance.progtitle) + ",\"data\":" + dataObject + "}";
        String apiUrl = userInfo.getApiurl() + "wareinh/update.do";
        Handler mHandler = new Handler() {
            public void handleMessage(Message msg) {
                String response;
                if (msg.what == 291) {
                    response = msg.obj.toString();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int code = jsonObject.getInt("code");
                        if (code == 0) {
                            ToastUtil.makeText(Cgrk_noteActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            CustomProgressDialog.dismissprogress();
                            // A refused date change puts back the date saved just before the
                            // picker opened.
                            if (!notedateisnull) {
                                textNotedate.setText(notedatebak);
                            }
                            return;
                        } else if (code < 0) {
                            setMsg(jsonObject.getString("msg"));
                            myRelogin(Cgrk_noteActivity.this);
                            return;
                        }

                        // Success marks the head as changed, so myReturn copies it into the parent
                        // row.
                        if (!haveRefushItem) {
                            haveRefushItem = true;
                        }
                        CustomProgressDialog.dismissprogress(); //查询成功，关闭等待框
                    } catch (JSONException e) {
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(Cgrk_noteActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        CustomProgressDialog.showprogress(Cgrk_noteActivity.this, "", false);
        new Thread(new AccessNetwork("POST", apiUrl, jsonData, mHandler)).start();
    }

    View.OnKeyListener onKey = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    Wareinh dal = new Wareinh();
                    switch (v.getId()) {
                        case R.id.edit_handno:
                            dal.setHandno(editHandno.getText().toString());
                            break;
                        case R.id.edit_remark:
                            dal.setRemark(editRemark.getText().toString());
                            break;
                    }
                    myUpdateNotehead(dal);
                }
                return true;
            }
            return false;
        }
    };

    //输入结束更新或记录文本框值
    View.OnFocusChangeListener onMyFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // On focus gain the box's text is kept in sText; on focus loss the new text is
            // compared with it and only a real change is sent, e.g. a remark "abc" left as "abc"
            // sends nothing while "abcd" sends the remark. The two boxes share one sText.
            if (hasFocus) {
                switch (v.getId()) {
                    case R.id.edit_handno:
                        sText = editHandno.getText().toString();
                        break;
                    case R.id.edit_remark:
                        sText = editRemark.getText().toString();
                        break;
                }
            } else {
                Wareinh dal = new Wareinh();
                switch (v.getId()) {
                    case R.id.edit_handno:
                        dal.setHandno(editHandno.getText().toString());
                        if (!dal.getHandno().equals(sText)) {
                            myUpdateNotehead(dal);
                        }
                        break;
                    case R.id.edit_remark:
                        dal.setRemark(editRemark.getText().toString());
                        if (!dal.getRemark().equals(sText)) {
                            myUpdateNotehead(dal);
                        }
                        break;
                }
            }
        }
    };

    public String getNoteno() {
        return noteno;
    }

    public TextView getTextTotalcost() {
        return textTotalcost;
    }

    // 只刷新单行方法
    public void updateSingleRow(ListView mListView, int index) {
        //获取当前可视的Item
        int firstVisibleItemPosition = mListView.getFirstVisiblePosition();
        // E.g. with rows 10 to 17 on screen, index 12 maps to child 2 and is bound again in place
        // through getView; index 20 is skipped and gets bound normally when it scrolls into view.
        int lastVisibleItemPosition = mListView.getLastVisiblePosition();
        //判断需要更新的Item是否是当前页面需是可见的，在不可见的范围中就不要进行该操作
        if (index >= firstVisibleItemPosition && index <= lastVisibleItemPosition) {
            // 按照需要更新的Item的位置，通过getChildAt获得对应位置的View
            View updateView = mListView.getChildAt(index - firstVisibleItemPosition);
            // 调用adapter更新界面
            myAdapter.getView(index, updateView, mListView);
        }
    }

    /**
     * Binds datasetList to listView rows, reusing row views through a ViewHolder kept as each
     * view's tag.
     */
    public class MyAdapter extends BaseAdapter {
        private ViewHolder mHolder;

        @Override
        public int getCount() {
            return datasetList.size();
        }

        @Override
        public Object getItem(int position) {
            return datasetList.get(position);
        }

        /**
         * These helpers edit datasetList directly; unlike myAdd and myDeleteItem they leave keys
         * and the footer counts untouched. Each returns the new row count.
         */
        public int addItem(Wareinm dal) {
            datasetList.add(0, dal);
            notifyDataSetChanged();
            return this.getCount();
        }

        public int deleteItem(int index) {
            datasetList.remove(index);
            notifyDataSetChanged();
            return this.getCount();
        }

        public int updateItem(int index, Wareinm dal) {
            datasetList.set(index, dal);
            notifyDataSetChanged();
            return this.getCount();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int index, View convertView, final ViewGroup parent) {
            // A new row inflates item_cgrk_note and keeps its child views in a ViewHolder; a
            // recycled row gets its holder back from the tag, so findViewById runs only once per
            // view.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_cgrk_note, null);
                mHolder = new ViewHolder();
                mHolder.textWareno = convertView.findViewById(R.id.text_wareno);
                mHolder.textWarename = convertView.findViewById(R.id.text_warename);
                mHolder.textUnits = convertView.findViewById(R.id.text_units);
                mHolder.textColorname = convertView.findViewById(R.id.text_colorname);
                mHolder.textAmount = convertView.findViewById(R.id.text_amount);
                mHolder.textCurr = convertView.findViewById(R.id.text_curr);
                mHolder.textPrice = convertView.findViewById(R.id.text_price);
                mHolder.textPrice0 = convertView.findViewById(R.id.text_price0);
                mHolder.textDiscount = convertView.findViewById(R.id.text_discount);
                mHolder.imageWare = convertView.findViewById(R.id.image_ware);
                mHolder.front = convertView.findViewById(R.id.ll_front);
                mHolder.buttonDelete = convertView.findViewById(R.id.button_del);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }
            final Wareinm dal = datasetList.get(index);
            mHolder.textWareno.setText(dal.getWareno());
            mHolder.textWarename.setText(dal.getWarename());
            mHolder.textUnits.setText(dal.getUnits());
            mHolder.textColorname.setText(dal.getColorname());
            mHolder.textAmount.setText(ToolUtil.formatNumstr(dal.getAmount().toString()));
            // curr, price, price0 and discount are masked with "***" unless showentersale is 1,
            // the same rule as the money total in the footer.
            if (userInfo.getShowentersale() == 1) {
                mHolder.textCurr.setText(ToolUtil.formatDecimal(dal.getCurr(), 2));
                mHolder.textPrice.setText(ToolUtil.formatDecimal(dal.getPrice(), 2));
                mHolder.textPrice0.setText(ToolUtil.formatDecimal(dal.getPrice0(), 2));
                mHolder.textDiscount.setText(ToolUtil.formatDecimal(dal.getDiscount(), 2));
            } else {
                mHolder.textCurr.setText("***");
                mHolder.textPrice.setText("***");
                mHolder.textPrice0.setText("***");
                mHolder.textDiscount.setText("***");
            }
            //显示图片----------------------------------------------------------------------------------
            String imagename = dal.getImagename();
            if (!ToolUtil.isNull(imagename)) {
                // Thumbnails ask the image host for a 100 by 100 filled resize through the query
                // string, which keeps list downloads small.
                String url = Constant.ALIOSS_FILE_HOST + imagename + "?x-oss-process=image/resize,m_fill,h_100,w_100";
                RequestOptions options = new RequestOptions()
                        .placeholder(R.drawable.pict_defa_ware)
                        .fallback(R.drawable.pict_defa_ware)
                        .error(R.drawable.pict_defa_ware);
                Glide.with(Cgrk_noteActivity.this).load(url).apply(options).into(mHolder.imageWare);
            } else {
                // Clearing Glide matters for recycled rows: a load started for the row this view
                // showed before could otherwise still land in this ImageView.
                Glide.with(Cgrk_noteActivity.this).clear(mHolder.imageWare);
                mHolder.imageWare.setImageResource(R.drawable.pict_defa_ware);
            }
            // Listeners are set again on every bind, so they use this row's dal and index and not
            // those of the row the view was recycled from.
            mHolder.imageWare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myShowWareImage(dal);
                }
            });
            mHolder.buttonDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Cgrk_noteActivity.this);
                    builder.setIcon(R.drawable.dialog_question);
                    builder.setTitle("提示信息");
                    builder.setMessage("您是否要删除当前商品记录?");
                    builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Both answers slide the row back first; only the positive one then
                            // deletes the line on the server.
                            listView.slideBack();
                            myDeleteWare(dal, index);
                        }
                    });
                    builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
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
         * Child views of one row layout, looked up once and reused on every later bind of the same
         * view.
         */
        class ViewHolder {
            TextView textWareno;
            TextView textWarename;
            TextView textUnits;
            TextView textColorname;
            TextView textAmount;
            TextView textCurr;
            TextView textPrice;
            TextView textPrice0;
            TextView textDiscount;
            ImageView imageWare;
            Button buttonDelete;
            View front;
        }
    }

}
