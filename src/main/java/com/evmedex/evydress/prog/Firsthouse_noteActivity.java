/*
 * Runs the screen that creates, shows, edits and moves through the states of one opening-stock
 * inbound note: a header (house, date, hand number, remark, approver) plus paged detail rows, one
 * per ware and colour. onCreate treats an empty noteno as a new note, which myNewNote creates on
 * the server; otherwise initView fetches the header, and myLoadNoteHead then calls myFind to page
 * in the rows. Each server call posts a {"sign":…,"data":…} body on a background AccessNetwork
 * thread, and a main-thread Handler reads the reply: code 0 shows the server message, a negative
 * code goes to myRelogin, and a positive code applies the change. Header edits, submit and
 * withdraw, approve and unapprove, and delete all write their results back into
 * FirsthouseActivity.instance's list row at its viewIndex. Because of that, the list screen's
 * static instance must be alive while this screen runs.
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
import com.evmedex.evydress.model.Constant;
import com.evmedex.evydress.model.Firsthouseh;
import com.evmedex.evydress.model.Firsthousem;
import com.evmedex.evydress.model.Wareinh;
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
 * Editor for one note; it relies on paging, widget and state fields (noteno, noteFs, noteStatetag,
 * noteIsown, keys, page, showrecord, totalrecord) inherited from BaseNoteActivity.
 */
public class Firsthouse_noteActivity extends BaseNoteActivity {
    /**
     * Set in onCreate so other screens can reach the open editor, for example to call myAdd,
     * myFind or getNoteno.
     */
    public static Firsthouse_noteActivity instance;
    public TextView textHousename;
    public TextView textCheckman;
    /**
     * Zero or below means no house is chosen; the bar-code, entry and selection buttons, and
     * submit, all refuse to run in that state.
     */
    public Long houseid = 0l;
    /**
     * Money and quantity sums are taken from server replies (myLoadView, myDeleteItem), not added
     * up on the device; refushItem copies them into the list row.
     */
    public Double totalcurr = 0.d;
    public Float totalamt = 0.0f;
    /**
     * Set only after a header update succeeds; refushItem does nothing until then, so leaving an
     * unchanged note does not touch the list row.
     */
    public Boolean haveRefushItem = false;
    /**
     * Detail rows in display order, shared with MyAdapter; its entries stay in step with the
     * inherited keys list, which holds one "^wareid^colorid^" string per row.
     */
    public ArrayList<Firsthousem> datasetList = new ArrayList<Firsthousem>();
    public MyAdapter myAdapter = new MyAdapter();
    private LSettingItem itemHousename;
    private EditText editHandno;
    private EditText editRemark;
    /**
     * True when the note has a non-empty checkman; myRightButtonClick uses it to choose between
     * the approve and unapprove menu items.
     */
    private Boolean checkbj = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Calling super before setContentView lets the base class prepare its state first;
        // myInit(true) and the widget fields it sets are then used by initView.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firsthouse_note);
        instance = this;
        myInit(true);
        buttonRight.setBackgroundResource(R.drawable.go_more_32dp);
        // The caller must pass a "noteno" extra; an empty string means a new note is wanted rather
        // than an existing one.
        noteno = getIntent().getExtras().getString("noteno");
        // noteFs 0 marks a new note and 1 an existing one; mySetStatus uses it to pick the "add"
        // or "modify" title.
        if (noteno.equals("")) {
            noteFs = 0;
        } else {
            noteFs = 1;
        }
        // initView needs noteFs and noteno set first, since it branches on them to create or load
        // the header.
        initView();

    }

    private void initView() {

        textCheckman = (TextView) findViewById(R.id.text_checkman);
        textHousename = (TextView) findViewById(R.id.text_housename);
        editHandno = (EditText) findViewById(R.id.edit_handno);
        // EditChangedListener is attached to the hand-number field only; the remark field gets
        // just the focus listener.
        editHandno.addTextChangedListener(new EditChangedListener(editHandno));
        editRemark = (EditText) findViewById(R.id.edit_remark);

        // Header fields are saved when they lose focus, not on each keystroke; see
        // onMyFocusChangeListener.
        editHandno.setOnFocusChangeListener(onMyFocusChangeListener);
        editRemark.setOnFocusChangeListener(onMyFocusChangeListener);

        itemHousename = (LSettingItem) findViewById(R.id.item_housename);

        // datepicker
        initDatePicker();
        // The remark and hand-number rows are typed in place, so their right-hand arrow icons are
        // hidden.
        findViewById(R.id.item_remark).findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
        findViewById(R.id.item_handno).findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);


        //商品
        listView = findViewById(R.id.listViewMx);
        // The list reports back to this activity through the interface it is given here, so paging
        // loads can reach myLoaddata.
        listView.setInteface(this);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.account_line2)));
        listView.setDividerHeight(2);
        listView.setAdapter(myAdapter);
        // Tapping a row opens the entry screen for that ware in the current note; the screen is
        // editable only while the note is unsubmitted and owned by this user.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A rapid repeat tap, as judged by isFastClick, is ignored so only one screen
                // opens.
                if (isFastClick()) {
                    return;
                }
                // Records the tapped position in viewIndex before the next screen opens.
                viewIndex = position;
                Intent intent = new Intent();
                intent.setClass(Firsthouse_noteActivity.this, Firsthouse_srActivity.class);
                intent.putExtra("noteno", textNoteno.getText().toString());
                intent.putExtra("wareid", datasetList.get(viewIndex).getWareid());
                // onlybrowse 0 allows editing and 1 means read only; the test matches the editable
                // branch of mySetStatus.
                if (noteStatetag != 1 && noteIsown) {
                    intent.putExtra("onlybrowse", 0);
                } else {
                    intent.putExtra("onlybrowse", 1);
                }
                startActivity(intent);
            }
        });

        // The bar-code, entry and selection buttons each need a chosen house first and otherwise
        // show a "please choose a house" toast.
        buttonBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFastClick()) {
                    return;
                }
                if (houseid <= 0) {
                    ToastUtil.makeText(Firsthouse_noteActivity.this, "请选择店铺!", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(Firsthouse_noteActivity.this, Firsthouse_barActivity.class);
                startActivity(intent);
            }
        });
        // Opens the entry screen in add mode: wareid 0 and onlybrowse 0, with the current note
        // number.
        buttonSr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFastClick()) {
                    return;
                }
                if (houseid <= 0) {
                    ToastUtil.makeText(Firsthouse_noteActivity.this, "请选择店铺!", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(Firsthouse_noteActivity.this, Firsthouse_srActivity.class);
                intent.putExtra("noteno", textNoteno.getText().toString());
                // A wareid of 0 tells the entry screen that no existing row was picked.
                intent.putExtra("wareid", 0);
                intent.putExtra("onlybrowse", 0);
                startActivity(intent);
            }
        });
        // Opens the hand-selection screen; like the bar-code button, it passes no extras and
        // depends on the house check above.
        buttonSel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFastClick()) {
                    return;
                }
                if (houseid <= 0) {
                    ToastUtil.makeText(Firsthouse_noteActivity.this, "请选择店铺!", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(Firsthouse_noteActivity.this, Firsthouse_handActivity.class);
                startActivity(intent);
            }
        });


        // 表头
        if (noteFs == 0) {
            houseid = userInfo.getHouseid();
            textHousename.setText(userInfo.getHousename());
            myNewNote();
        } else {
            // Requests only the header columns listed below; b.housename comes from a joined
            // table.
            String url = userInfo.getApiurl() + "firsthouseh/get.do";
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("noteno", noteno);
                // The returned keys must include notedate, housename, houseid, remark, handno,
                // totalcurr, checkman, statetag and operant, because myLoadNoteHead reads each one
                // with getString, getLong or getInt and fails on a missing key.
                jsonObject.put("fieldlist", "a.noteno,a.notedate,a.houseid,a.handno,a.statetag,a.operant,a.checkman,a.remark,b.housename,a.totalamt,a.totalcurr");
            } catch (JSONException e) {
                ToastUtil.makeText(Firsthouse_noteActivity.this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
                return;
            }
            // Every request in this file signs with FirsthouseActivity.instance.progtitle, so this
            // screen needs the list screen's instance to be set.
            String sign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), FirsthouseActivity.instance.progtitle);
            // The sign is inserted unquoted, so getSign must return text that is already valid
            // JSON, such as a quoted string or an object.
            String postdata = "{\"sign\":" + sign + ",\"data\":" + jsonObject + "}";
            //访问网络
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Only messages whose what is 291 are handled; any other message is ignored
                    // and leaves the progress dialog showing.
                    if (msg.what == 291) {
                        CustomProgressDialog.dismissprogress();
                        String jsonstr = msg.obj.toString();
                        try {
                            JSONObject json = new JSONObject(jsonstr);
                            int code = json.getInt("code");
                            setMsg(json.getString("msg"));
                            // Reply codes are read the same way in every handler here: 0 shows the
                            // server message, a negative code goes to myRelogin, and a positive
                            // code means the data can be used.
                            if (code == 0) {
                                ToastUtil.makeText(Firsthouse_noteActivity.this, getMsg(), Toast.LENGTH_SHORT).show();
                            } else if (code < 0) {
                                myRelogin(Firsthouse_noteActivity.this);
                            } else {
                                myLoadNoteHead(json.getString("data"));
                            }
                        } catch (JSONException e) {
                            ToastUtil.makeText(Firsthouse_noteActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                }
            };
            // Not cancelable (false), so the user cannot leave the screen while the request runs.
            CustomProgressDialog.showprogress(this, "", false);
            // The request runs on a plain new thread; the handler above receives the outcome.
            new Thread(new AccessNetwork("POST", url, postdata, handler)).start();
        }
    }

    @Override
    protected void myRightButtonClick() {
        // The menu is rebuilt on every tap, so it always matches the current statetag, ownership
        // and checkbj.
        mTopRightMenu = new TopRightMenu(this);
        List<MenuItem> menuItems = new ArrayList<>();
        // Submitted note (statetag 1): print is always offered. The owner gets unapprove if the
        // note is approved, or withdraw plus approve if it is not. Someone else gets approve only
        // while it is unapproved, and print alone once it is approved.
        if (noteStatetag == 1) {
            menuItems.add(new MenuItem(R.drawable.menu_print_24dp, "打印"));
            if (noteIsown) {
                if (checkbj) {
                    menuItems.add(new MenuItem(R.drawable.menu_check_24dp, "返审"));
                } else {
                    menuItems.add(new MenuItem(R.drawable.menu_cancel_24dp, "撤单"));
                    menuItems.add(new MenuItem(R.drawable.menu_check_24dp, "审核"));
                }
            } else if (!checkbj) {
                menuItems.add(new MenuItem(R.drawable.menu_check_24dp, "审核"));
            }
        } else if (noteIsown) {
            menuItems.add(new MenuItem(R.drawable.menu_commit_24dp, "提交"));
            menuItems.add(new MenuItem(R.drawable.menu_delete_24dp, "删除"));
        }

        // The width is 40 percent of the display width; for example, a 1080-pixel-wide display
        // gives a 432-pixel menu.
        mTopRightMenu
                .setWidth((int) (getWindowManager().getDefaultDisplay().getWidth() * 0.4))
                .showIcon(true)//显示菜单图标
                .dimBackground(true)//背景变暗
                .needAnimationStyle(true)//显示动画
                .setAnimationStyle(R.style.TRM_ANIM_STYLE)
                .addMenuList(menuItems)
                .setOnMenuItemClickListener(new TopRightMenu.OnMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position) {
                        // Actions are chosen by comparing the caption text, so these strings must
                        // match the captions added above exactly.
                        String strcaption = mTopRightMenu.getMenuItemList().get(position).getText();
                        // Each state-changing action first asks a yes/no question; "no" does
                        // nothing, and "yes" calls the server method.
                        if (strcaption.equals("删除")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(Firsthouse_noteActivity.this);
                            builder.setIcon(R.drawable.dialog_question);
                            builder.setTitle("提示信息");
                            builder.setMessage("您是否要删除当前记录?");
                            builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    myDeleteNote();
                                }
                            });
                            builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                            builder.show();
                        } else if (strcaption.equals("提交")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(Firsthouse_noteActivity.this);
                            builder.setIcon(R.drawable.dialog_question);
                            builder.setTitle("提示信息");
                            builder.setMessage("提交后不允许修改，您是否要确认要提交?");
                            builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // myCommitNote(1) submits the note; the confirmation warns
                                    // that it cannot be edited afterwards.
                                    myCommitNote(1);
                                }
                            });
                            builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                            builder.show();
                        } else if (strcaption.equals("撤单")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(Firsthouse_noteActivity.this);
                            builder.setIcon(R.drawable.dialog_question);
                            builder.setTitle("提示信息");
                            builder.setMessage("您是否要确认要撤单?");
                            builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Withdraw reuses the commit call with statetag 0, which
                                    // returns the note to an unsubmitted state.
                                    myCommitNote(0);
                                }
                            });
                            builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                            builder.show();
                        } else if (strcaption.equals("审核")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(Firsthouse_noteActivity.this);
                            builder.setIcon(R.drawable.dialog_question);
                            builder.setTitle("提示信息");
                            builder.setMessage("您是否要确认要审核?");
                            builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // myCheckNote(1) approves the note with the current username;
                                    // myCheckNote(0) below clears the approver.
                                    myCheckNote(1);
                                }
                            });
                            builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                            builder.show();
                        } else if (strcaption.equals("返审")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(Firsthouse_noteActivity.this);
                            builder.setIcon(R.drawable.dialog_question);
                            builder.setTitle("提示信息");
                            builder.setMessage("您是否要确认要返审?");
                            builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    myCheckNote(0);
                                }
                            });
                            builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                            builder.show();
                        }  else if (strcaption.equals("打印")) {
                            Intent intent = new Intent();
                            intent.setClass(Firsthouse_noteActivity.this, PrintActivity.class);
                            intent.putExtra("noteno", textNoteno.getText().toString());
                            intent.putExtra("progid",1100);
                            startActivity(intent);
                        }
                    }
                })
                .showAsDropDown(buttonRight);

    }


    private void refushItem() {
        // Runs only after a header update has succeeded; otherwise the list row is left as it was.
        if (!haveRefushItem) {
            return;
        }
        // viewIndex on the list activity names the row this editor was opened for, or the new row
        // in the case of a note created by myNewNote.
        Integer nIndex;
        nIndex = ((FirsthouseActivity) (FirsthouseActivity.instance)).viewIndex;
        // Copies the house, date and both totals from this screen into that row, then redraws only
        // that row.
        FirsthouseActivity.instance.datasetList.get(nIndex).setHousename(textHousename.getText().toString());
        FirsthouseActivity.instance.datasetList.get(nIndex).setNotedate(textNotedate.getText().toString());
        FirsthouseActivity.instance.datasetList.get(nIndex).setTotalamt(totalamt);
        FirsthouseActivity.instance.datasetList.get(nIndex).setTotalcurr(totalcurr);
        FirsthouseActivity.instance.updateSingleRow(((FirsthouseActivity) (FirsthouseActivity.instance)).listView, nIndex);

    }

    @Override
    public void onBackPressed() {
        // Back is sent through myReturn so the list row is refreshed before the screen closes.
        myReturn();
    }

    @Override
    protected void myReturn() {
        // refushItem must run before finish, while the text views still hold the edited header
        // values.
        refushItem();
        finish();
    }

    /**
     * Saves the hand number or remark when its field loses focus. The text captured when focus was
     * gained, in sText, decides whether anything changed.
     */
    View.OnFocusChangeListener onMyFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // On gaining focus, the current text is stored so the later comparison can skip an
            // unchanged field.
            if (hasFocus == true) {
                //获得焦点
                switch (v.getId()) {
                    case R.id.edit_handno:
                        sText = editHandno.getText().toString();
                        break;
                    case R.id.edit_remark:
                        sText = editRemark.getText().toString();
                        break;
                }
            } else {
                //失去焦点
                Wareinh wareinh = new Wareinh();
                switch (v.getId()) {
                    case R.id.edit_handno:
                        wareinh.setHandno(editHandno.getText().toString());
                        // An unchanged value sends nothing, so moving focus in and out of a field
                        // does not trigger a request.
                        if (!wareinh.getHandno().equals(sText)) {
                            myUpdateNotehead(wareinh);
                        }
                        break;
                    case R.id.edit_remark:
                        wareinh.setRemark(editRemark.getText().toString());
                        if (!wareinh.getRemark().equals(sText)) {
                            myUpdateNotehead(wareinh);
                        }
                        break;
                }
            }
        }
    };

    View.OnKeyListener onKey = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    Wareinh wareinh = new Wareinh();
                    switch (v.getId()) {
                        case R.id.edit_handno:
                            wareinh.setHandno(editHandno.getText().toString());
                            break;
                        case R.id.edit_remark:
                            wareinh.setRemark(editRemark.getText().toString());
                            break;
                    }
                    myUpdateNotehead(wareinh);
                }
                return true;
            }
            return false;
        }
    };

    /**
     * Builds the note-date picker once; mySetStatus opens it with the current text, and the bounds
     * below set the range of dates that can be picked.
     */
    private void initDatePicker() {
        // The callback writes the picked time as text; DateUtil.long2Str is called with true, and
        // mySetStatus passes the same text form back to show.
        datePickerNotedate = new CustomDatePicker(this, new CustomDatePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
                textNotedate.setText(DateUtil.long2Str(timestamp, true));
            }
        }, "1900-01-01 18:00", "2099-12-31 23:59"); // 允许选择的范围
        // The confirm button's listener is replaced so that, after the picker handles the click,
        // the new date is also saved to the server.
        datePickerNotedate.getmPickerDialog().findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker's own click handling runs first, then the text view's current value
                // is sent.
                datePickerNotedate.onClick(v);
                Wareinh wareinh = new Wareinh();
                // Only notedate is set, so myUpdateNotehead sends just the date, and restores
                // notedatebak if the server refuses it.
                wareinh.setNotedate(textNotedate.getText().toString());
                myUpdateNotehead(wareinh);
            }
        });
        // The picker cannot be dismissed by tapping outside it; it shows hours and minutes, does
        // not wrap when scrolled and is not animated.
        datePickerNotedate.setCancelable(false);//是否可以关闭
        datePickerNotedate.setCanShowPreciseTime(true);// 显示时和分
        datePickerNotedate.setScrollLoop(false); // 不允许循环滚动
        datePickerNotedate.setCanShowAnim(false); // 不显示动画
    }


    private void myNewNote() {
        // Only the house id is sent; the server assigns the note number and date.
        JSONObject jsonObject = new JSONObject();
        try {
            // Uses the user's default house, the same value initView copied into houseid.
            jsonObject.put("houseid", userInfo.getHouseid());
        } catch (JSONException e) {
            ToastUtil.makeText(FirsthouseActivity.instance, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        String sign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), FirsthouseActivity.instance.progtitle);
        String postdata = "{\"sign\":" + sign + ",\"data\":" + jsonObject + "}";
        String url = userInfo.getApiurl() + "firsthouseh/add.do";
        //访问网络
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // In this handler the progress dialog is dismissed inside each branch rather than
                // once at the top.
                if (msg.what == 291) {
                    String jsonstr = msg.obj.toString();
                    try {
                        JSONObject json = new JSONObject(jsonstr);
                        int code = json.getInt("code");
                        if (code == 0) {
                            ToastUtil.makeText(Firsthouse_noteActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
                            CustomProgressDialog.dismissprogress();
                        } else if (code < 0) {
                            setMsg(json.getString("msg"));
                            myRelogin(Firsthouse_noteActivity.this);
                        } else {
                            CustomProgressDialog.dismissprogress();
                            // On success, data must hold noteno and notedate; the new number
                            // becomes this screen's noteno for every later call.
                            JSONObject data = new JSONObject(json.getString("data"));
                            noteno = data.getString("noteno");

                            Firsthouseh firsthouseh = new Firsthouseh();
                            firsthouseh.setNoteno(noteno);
                            // Keeps the first 16 characters of the date, a yyyy-MM-dd HH:mm form;
                            // the text is shorter than 16 characters, substring throws an
                            // exception that this catch does not handle.
                            firsthouseh.setNotedate(data.getString("notedate").substring(0, 16));
                            firsthouseh.setTotalamt(0.0f);
                            firsthouseh.setTotalcurr(0.d);
                            firsthouseh.setHousename(userInfo.getHousename());
                            firsthouseh.setOperant(userInfo.getUsername());
                            firsthouseh.setStatetag(0);
                            // Adds a new zero-total, unsubmitted header row to the list screen so
                            // it appears there before this screen closes.
                            FirsthouseActivity.instance.myAdd(firsthouseh);

                            ((FirsthouseActivity) (FirsthouseActivity.instance)).viewIndex = 0;
                            textNoteno.setText(firsthouseh.getNoteno());
                            textNotedate.setText(firsthouseh.getNotedate());
                            // The creator owns the new note and it starts unsubmitted, so
                            // mySetStatus opens it for editing with the "add" title.
                            noteIsown = true;
                            noteStatetag = 0;
                            mySetStatus();
                        }
                    } catch (JSONException e) {
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(Firsthouse_noteActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        CustomProgressDialog.showprogress(this, "", false);
        new Thread(new AccessNetwork("POST", url, postdata, handler)).start();
    }


    /**
     * Fills the header widgets from the first element of data.list and sets ownership, state and
     * approval flags. It then always starts the detail load, even if parsing failed.
     */
    private void myLoadNoteHead(String jsonstr) {
        try {
            System.out.println(">>>>>  myLoadNoteHead   " + jsonstr);
            JSONObject json = new JSONObject(jsonstr);
            // Only element 0 is read; an empty list throws JSONException, which is shown as a
            // toast.
            JSONArray arry = new JSONArray(json.getString("list"));
            JSONObject lvitem = arry.getJSONObject(0);
            textNoteno.setText(noteno);
            // Keeps the first 16 characters of notedate, the same year-to-minute form that
            // myNewNote uses.
            textNotedate.setText(lvitem.getString("notedate").substring(0, 16));
            textHousename.setText(lvitem.getString("housename"));
            houseid = lvitem.getLong("houseid");
            editRemark.setText(lvitem.getString("remark"));
            editHandno.setText(lvitem.getString("handno"));
            // Only the money total is loaded here; myLoadView then sets both totals from the
            // detail reply.
            totalcurr = Double.parseDouble(lvitem.getString("totalcurr"));
            String checkman = lvitem.getString("checkman");
            // A non-empty approver name is shown inside 『 』 marks; an empty one leaves the label
            // blank.
            if (!checkman.equals("")) {
                checkman = "『" + checkman + "』";
            }
            textCheckman.setText(checkman);
            noteStatetag = lvitem.getInt("statetag");
            // The note is editable only by the user whose username matches operant.
            noteIsown = lvitem.getString("operant").equals(userInfo.getUsername());
            // checkman has been wrapped above only when non-empty, so this test still means "has
            // an approver".
            checkbj = !checkman.equals("");
            mySetStatus();
        } catch (JSONException e) {
            ToastUtil.makeText(this, "数据异常2:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        // Placed after the catch, so detail rows load even when the header fails to parse.
        myFind();
    }

    /**
     * Switches the header and row controls between read-only and editable; it must run again after
     * any change to noteStatetag or noteIsown.
     */
    private void mySetStatus() {
        // A submitted note (statetag 1), or one owned by someone else, is read-only.
        if (noteStatetag == 1 || !noteIsown) {
            //已提交或非本人单据
            textTitle.setText("浏览期初入库单");
            itemHousename.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
            itemNotedate.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
            editRemark.setEnabled(false);
            editHandno.setEnabled(false);
            // Removing the click handlers, not just hiding the icons, stops the house and date
            // rows from reacting.
            itemHousename.setmOnLSettingItemClick(null);
            itemNotedate.setmOnLSettingItemClick(null);
            buttonBar.setVisibility(View.INVISIBLE);
            buttonSel.setVisibility(View.INVISIBLE);
            buttonSr.setVisibility(View.INVISIBLE);
            // Turns off the slide gesture that reveals each row's delete button.
            listView.setSlideEnabled(false);

        } else {
            //未提交且为本人单据
            if (noteFs == 1) {
                textTitle.setText("修改期初入库单");
            } else {
                textTitle.setText("增加期初入库单");
            }
            itemHousename.findViewById(R.id.iv_righticon).setVisibility(View.VISIBLE);
            itemNotedate.findViewById(R.id.iv_righticon).setVisibility(View.VISIBLE);
            editRemark.setEnabled(true);
            editHandno.setEnabled(true);
            // Opens the house picker with request code 102, which onActivityResult handles.
            itemHousename.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
                @Override
                public void click(boolean isChecked) {
                    Intent intent = new Intent();
                    intent.setClass(Firsthouse_noteActivity.this, HouseHelpActivity.class);
                    startActivityForResult(intent, 102);
                }
            });
            itemNotedate.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
                @Override
                public void click(boolean isChecked) {
                    // Stores the date shown before editing, so myUpdateNotehead can restore it if
                    // the server rejects the new date.
                    notedatebak = textNotedate.getText().toString();
                    datePickerNotedate.show(notedatebak);
                }
            });
            // Editable notes show the bar-code, selection and entry buttons again and turn row
            // sliding back on.
            buttonBar.setVisibility(View.VISIBLE);
            buttonSel.setVisibility(View.VISIBLE);
            buttonSr.setVisibility(View.VISIBLE);
            listView.setSlideEnabled(true);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK is -1 and RESULT_CANCELED is 0, so only a positive result code set by the
        // called screen gets past this check.
        if (resultCode <= 0) {
            return;
        }
        // For the house picker, the name and id are shown and the new house id is sent as a header
        // update.
        if (requestCode == 102) {
            textHousename.setText(data.getStringExtra("housename"));
            // If the houseid extra is missing, 0 is used, which the later house checks treat as no
            // house chosen.
            houseid = data.getLongExtra("houseid", 0);
            Wareinh wareinh = new Wareinh();
            wareinh.setHouseid(houseid);
            // The Wareinh has only houseid set, so only that column is sent; the value comes from
            // the houseid field assigned just above.
            myUpdateNotehead(wareinh);
        }
    }

    /**
     * Restarts the detail list from page 1. Clearing keys along with datasetList keeps the
     * duplicate check in myLoadView from skipping rows that are being reloaded.
     */
    public void myFind() {
        page = 1;
        // A totalrecord of -1 means the total is not known until the first reply.
        totalrecord = -1;
        showrecord = 0;
        datasetList.clear();
        myAdapter.notifyDataSetChanged();
        keys.clear();
        myLoaddata();
    }

    /**
     * Puts a row made elsewhere at the top of the list and updates keys, the counters, the footer
     * and the list height to match.
     */
    public void myAdd(Firsthousem fm) {
        datasetList.add(0, fm);
        myAdapter.notifyDataSetChanged();
        // The key has the same "^wareid^colorid^" form myLoadView uses, such as "^12^3^" for ware
        // 12 in colour 3, so a later page load skips this row.
        keys.add(0, "^" + fm.getWareid().toString() + "^" + fm.getColorid() + "^");
        showrecord = keys.size();
        totalrecord++;
        // For example, with 3 rows shown out of 3, adding one gives showrecord 4 and totalrecord
        // 4, and the height below becomes 5 × iItemHeight.
        textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");
        // The list height is set by hand from the row count times iItemHeight.
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        //重置listview的高度
        params.height = (showrecord + 1) * iItemHeight;
        listView.setLayoutParams(params);
    }

    @Override
    protected void myLoaddata() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("page", page);
            jsonObject.put("pagesize", pagesize);
            jsonObject.put("fieldlist", "*");
            // noteno must already be set, which is why myFind runs only after the header is
            // created or loaded.
            jsonObject.put("noteno", noteno);
        } catch (JSONException e) {
            ToastUtil.makeText(FirsthouseActivity.instance, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        String sign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), FirsthouseActivity.instance.progtitle);
        String postdata = "{\"sign\":" + sign + ",\"data\":" + jsonObject + "}";
        // Loading page 2 with pagesize 20, for example, asks the server for rows 21 to 40.
        String url = userInfo.getApiurl() + "firsthousem/listWarecolor.do";
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 291) {
                    String jsonstr = msg.obj.toString();
                    try {
                        JSONObject json = new JSONObject(jsonstr);
                        int code = json.getInt("code");
                        if (code == 0) {
                            ToastUtil.makeText(Firsthouse_noteActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
                            // On failure the page number is moved back, so a later load asks for
                            // the same page again; page 1 is never lowered.
                            if (page > 1) {
                                page--;
                            }
                            CustomProgressDialog.dismissprogress();
                        } else if (code < 0) {
                            setMsg(json.getString("msg"));
                            myRelogin(Firsthouse_noteActivity.this);
                        } else {
                            // The view is filled before the progress dialog closes, so the list is
                            // already updated when the dialog goes away.
                            myLoadView(json.getString("data"));
                            CustomProgressDialog.dismissprogress();
                        }
                    } catch (JSONException e) {
                        if (page > 1) {
                            page--;
                        }
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(Firsthouse_noteActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        CustomProgressDialog.showprogress(this, "", false);
        new Thread(new AccessNetwork("POST", url, postdata, handler)).start();
    }

    /**
     * Merges one page of detail rows into datasetList, skipping any ware and colour pair already
     * present, and refreshes the totals, footer and list height.
     */
    private void myLoadView(String jsonstr) {
        try {
            JSONObject json = new JSONObject(jsonstr);
            // total, totalamt, totalcurr and list are required keys; the sums are overwritten from
            // each page reply.
            totalrecord = json.getInt("total");
            totalamt = Float.parseFloat(json.getString("totalamt"));
            totalcurr = Double.parseDouble(json.getString("totalcurr"));
            textSumamt.setText("总数量:" + ToolUtil.formatNumstr(totalamt.toString()));
            textSumcurr.setText("总金额:" + ToolUtil.formatNumber(totalcurr, 2));
            JSONArray arry = new JSONArray(json.getString("list"));
            int len = arry.length();
            // Rows already in keys are skipped, such as rows added by myAdd since the last load,
            // so the server's paging does not duplicate them.
            for (int ii = 0; ii < len; ii++) {
                JSONObject lvitem = arry.getJSONObject(ii);
                Long wareid = lvitem.getLong("wareid");
                Long colorid = lvitem.getLong("colorid");
                // Example: wareid 12 and colorid 3 give the key "^12^3^".
                String keycur = "^" + wareid.toString() + "^" + colorid.toString() + "^";
                if (keys.indexOf(keycur) >= 0) {
                    continue;
                }
                Firsthousem fm = new Firsthousem();
                fm.setWareid(wareid);
                fm.setColorid(colorid);
                fm.setWareno(lvitem.getString("wareno"));
                fm.setWarename(lvitem.getString("warename"));
                fm.setColorname(lvitem.getString("colorname"));
                fm.setUnits(lvitem.getString("units"));
                fm.setImagename(lvitem.getString("imagename"));
                fm.setAmount(Float.parseFloat(lvitem.getString("amount")));
                fm.setCurr(Double.parseDouble(lvitem.getString("curr")));
                fm.setPrice(Float.parseFloat(lvitem.getString("price")));
                datasetList.add(fm);
                // This running count is replaced below by keys.size(), which also counts rows
                // added by myAdd.
                showrecord++;
                keys.add(keycur);
            }
            myAdapter.notifyDataSetChanged();
            showrecord = keys.size();
            textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");

            ViewGroup.LayoutParams params = listView.getLayoutParams();
            //重置listview的高度
            params.height = showrecord * iItemHeight;
            listView.setLayoutParams(params);

        } catch (Exception e) {
            myAdapter.notifyDataSetChanged();
            showrecord = keys.size();
            textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");
            ToastUtil.makeText(this, "数据异常:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the ware's full-size image in a bottom dialog; wares with no image name open nothing.
     */
    private void myShowWareImage(final Firsthousem fm) {
        String sFilePath = fm.getImagename();
        if (ToolUtil.isNull(sFilePath)) {
            return;
        }
        final Dialog dialog = new Dialog(this, R.style.edit_AlertDialog_style);
        dialog.setContentView(R.layout.image_view);

        TextView textware = (TextView) dialog.findViewById(R.id.text_ware);
        textware.setText(fm.getWareno() + " " + fm.getWarename());
        ImageView imageView = (ImageView) dialog.findViewById(R.id.image);
        ImageButton buttonm = (ImageButton) dialog.findViewById(R.id.button_close);
        buttonm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // Uses the bare file path with no resize query, unlike the list thumbnail.
        String url = Constant.ALIOSS_FILE_HOST + sFilePath;
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.pict_defa_ware_big)
                .fallback(R.drawable.pict_defa_ware_big)
                .error(R.drawable.pict_defa_ware_big);
        // The same default ware picture is used while loading, when the URL is null and when the
        // load fails.
        Glide.with(this).load(url).apply(options).into(imageView);
        dialog.setCanceledOnTouchOutside(true);
        // The dialog is pinned to the bottom and made 95 percent of the display width; for
        // example, a 1080-pixel-wide display gives 1026 pixels.
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = (int) (display.getWidth() * 0.95); //设置宽度
        dialog.getWindow().setAttributes(lp);
        dialog.show();
    }

    /**
     * Approves (nType 1, with the current username as checkman) or unapproves (nType 0, with an
     * empty checkman) the note on the server.
     */
    private void myCheckNote(Integer nType) {
        String checkman = "";
        if (nType == 1) {
            checkman = userInfo.getUsername();
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("noteno", noteno);
            jsonObject.put("checkman", checkman);
        } catch (JSONException e) {
            ToastUtil.makeText(Firsthouse_noteActivity.this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        String sign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), FirsthouseActivity.instance.progtitle);
        String postdata = "{\"sign\":" + sign + ",\"data\":" + jsonObject + "}";
        String url = userInfo.getApiurl() + "firsthouseh/check.do";
        // A final copy of checkman, so the anonymous handler can read it after the method returns.
        final String checkmanFinal = checkman;
        //访问网络
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 291) {
                    String jsonstr = msg.obj.toString();
                    try {
                        JSONObject json = new JSONObject(jsonstr);
                        int code = json.getInt("code");
                        if (code == 0) {
                            ToastUtil.makeText(Firsthouse_noteActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
                            CustomProgressDialog.dismissprogress();
                        } else if (code < 0) {
                            setMsg(json.getString("msg"));
                            myRelogin(Firsthouse_noteActivity.this);
                        } else {
                            ToastUtil.makeText(Firsthouse_noteActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
                            CustomProgressDialog.dismissprogress();

                            Integer nIndex;
                            nIndex = ((FirsthouseActivity) (FirsthouseActivity.instance)).viewIndex;
                            // The list row's checkman is updated in place; unlike myCommitNote,
                            // this path does not call updateSingleRow.
                            FirsthouseActivity.instance.datasetList.get(nIndex).setCheckman(checkmanFinal);
                            // An empty checkman means unapproved; the menu uses this the next time
                            // it is built.
                            checkbj = (!checkmanFinal.equals(""));
                            if (checkmanFinal.equals("")) {
                                textCheckman.setText("");
                            } else {
                                textCheckman.setText("『" + checkmanFinal + "』");
                            }
                            // Approval alone does not change editability, since mySetStatus reads
                            // only statetag and ownership.
                            mySetStatus();
                        }
                    } catch (JSONException e) {
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(Firsthouse_noteActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        CustomProgressDialog.showprogress(this, "", false);
        new Thread(new AccessNetwork("POST", url, postdata, handler)).start();
    }

    /**
     * Submits the note (nType 1) or withdraws it (nType 0) by sending the new statetag.
     */
    private void myCommitNote(final Integer nType) {
        // Submitting needs a chosen house and at least one detail row; withdrawing skips both
        // checks.
        if (nType == 1) {
            if (houseid <= 0) {
                ToastUtil.makeText(Firsthouse_noteActivity.this, "请选择店铺!", Toast.LENGTH_SHORT).show();
                return;
            }
            if (datasetList.size() <= 0) {
                ToastUtil.makeText(Firsthouse_noteActivity.this, "请输入商品明细记录!", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("noteno", noteno);
            jsonObject.put("statetag", nType);
            // The date is sent only when submitting, as the yyyy-MM-dd HH:mm text shown;
            // myUpdateNotehead, by contrast, appends ":00".
            if (nType == 1) {
                jsonObject.put("notedate", textNotedate.getText().toString());
            }
        } catch (JSONException e) {
            ToastUtil.makeText(Firsthouse_noteActivity.this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        String sign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), FirsthouseActivity.instance.progtitle);
        String postdata = "{\"sign\":" + sign + ",\"data\":" + jsonObject + "}";
        String url = userInfo.getApiurl() + "firsthouseh/commit.do";
        //访问网络
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 291) {
                    String jsonstr = msg.obj.toString();
                    try {
                        JSONObject json = new JSONObject(jsonstr);
                        int code = json.getInt("code");
                        if (code == 0) {
                            ToastUtil.makeText(Firsthouse_noteActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
                            CustomProgressDialog.dismissprogress();
                        } else if (code < 0) {
                            setMsg(json.getString("msg"));
                            myRelogin(Firsthouse_noteActivity.this);
                        } else {
                            ToastUtil.makeText(Firsthouse_noteActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
                            CustomProgressDialog.dismissprogress();
                            // The local state changes only after the server accepts the request,
                            // so a refused request leaves the screen unchanged.
                            noteStatetag = nType;
                            Integer nIndex;
                            nIndex = ((FirsthouseActivity) (FirsthouseActivity.instance)).viewIndex;
                            // The list row's statetag is updated and redrawn, then mySetStatus
                            // locks or unlocks the editor.
                            FirsthouseActivity.instance.datasetList.get(nIndex).setStatetag(noteStatetag);
                            FirsthouseActivity.instance.updateSingleRow(((FirsthouseActivity) (FirsthouseActivity.instance)).listView, nIndex);
                            mySetStatus();
                        }
                    } catch (JSONException e) {
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(Firsthouse_noteActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        CustomProgressDialog.showprogress(this, "", false);
        new Thread(new AccessNetwork("POST", url, postdata, handler)).start();
    }

    /**
     * Deletes the whole note on the server, then removes it from the list screen and closes this
     * editor.
     */
    private void myDeleteNote() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("noteno", noteno);
        } catch (JSONException e) {
            ToastUtil.makeText(Firsthouse_noteActivity.this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        String sign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), FirsthouseActivity.instance.progtitle);
        String postdata = "{\"sign\":" + sign + ",\"data\":" + jsonObject + "}";
        String url = userInfo.getApiurl() + "firsthouseh/delete.do";
        //访问网络
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 291) {
                    String jsonstr = msg.obj.toString();
                    try {
                        JSONObject json = new JSONObject(jsonstr);
                        int code = json.getInt("code");
                        if (code == 0) {
                            ToastUtil.makeText(Firsthouse_noteActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
                            CustomProgressDialog.dismissprogress();
                        } else if (code < 0) {
                            setMsg(json.getString("msg"));
                            myRelogin(Firsthouse_noteActivity.this);
                        } else {
                            CustomProgressDialog.dismissprogress();
                            // Passing both viewIndex and noteno lets the list screen find the row
                            // to remove.
                            FirsthouseActivity.instance.myDelete(((FirsthouseActivity) (FirsthouseActivity.instance)).viewIndex, noteno);
                            // Closes with finish rather than myReturn, so refushItem does not
                            // write into a row that has just been removed.
                            finish();
                        }
                    } catch (JSONException e) {
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(Firsthouse_noteActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        CustomProgressDialog.showprogress(this, "", false);
        new Thread(new AccessNetwork("POST", url, postdata, handler)).start();
    }

    /**
     * Deletes one ware and colour row from the note on the server; on success, myDeleteItem
     * removes it locally and applies the new totals from the reply.
     */
    private void myDeleteWare(final Firsthousem fm, final Integer nIndex) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("noteno", noteno);
            jsonObject.put("wareid", fm.getWareid());
            jsonObject.put("colorid", fm.getColorid());
        } catch (JSONException e) {
            ToastUtil.makeText(Firsthouse_noteActivity.this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        String sign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), FirsthouseActivity.instance.progtitle);
        String postdata = "{\"sign\":" + sign + ",\"data\":" + jsonObject + "}";
        String url = userInfo.getApiurl() + "firsthousem/delete.do";
        // The ids are copied before the request so the handler can rebuild this row's key.
        Long wareid = fm.getWareid();
        Long colorid = fm.getColorid();
        //访问网络
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 291) {
                    String jsonstr = msg.obj.toString();
                    try {
                        JSONObject json = new JSONObject(jsonstr);
                        int code = json.getInt("code");
                        if (code == 0) {
                            ToastUtil.makeText(Firsthouse_noteActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
                            CustomProgressDialog.dismissprogress();
                        } else if (code < 0) {
                            setMsg(json.getString("msg"));
                            myRelogin(Firsthouse_noteActivity.this);
                        } else {
                            CustomProgressDialog.dismissprogress();
                            // nIndex is the position captured when the row was bound in getView.
                            myDeleteItem(nIndex, wareid, colorid, json.getString("data"));
                        }
                    } catch (JSONException e) {
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(Firsthouse_noteActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        CustomProgressDialog.showprogress(this, "", false);
        new Thread(new AccessNetwork("POST", url, postdata, handler)).start();
    }

    /**
     * Removes the row at nIndex and its key, updates the counters and footer, then applies the
     * note totals from the server reply to this screen and to the list row.
     */
    public void myDeleteItem(final int nIndex, Long wareid, Long colorid, String jsonstr) {
        // The row is removed by position, not looked up by key; keys is searched by value below,
        // so both lists lose the same pair.
        datasetList.remove(nIndex);
        myAdapter.notifyDataSetChanged();
        // indexOf returns -1 if the key is missing, and then keys is left unchanged.
        int nI = keys.indexOf("^" + wareid.toString() + "^" + colorid.toString() + "^");
        if (nI >= 0) {
            keys.remove(nI);
        }
        showrecord = keys.size();
        // For example, a footer of 5 shown out of 5 becomes 4 shown out of 4.
        totalrecord--;
        textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");

        try {
            // The reply data must hold totalamt and totalcurr; these become the new note totals.
            JSONObject json = new JSONObject(jsonstr);
            Float famount = Float.parseFloat(json.getString("totalamt"));
            Double dam = Double.parseDouble(json.getString("totalcurr"));
            totalamt = famount;
            totalcurr = dam;
            // The same totals are pushed into the list screen's row at its viewIndex and that row
            // is redrawn.
            Integer nnIndex = ((FirsthouseActivity) (FirsthouseActivity.instance)).viewIndex;
            FirsthouseActivity.instance.datasetList.get(nnIndex).setTotalcurr(dam);
            FirsthouseActivity.instance.datasetList.get(nnIndex).setTotalamt(famount);
            FirsthouseActivity.instance.updateSingleRow(((FirsthouseActivity) (FirsthouseActivity.instance)).listView, nnIndex);

            textSumamt.setText("总数量:" + ToolUtil.formatNumstr(famount.toString()));
            textSumcurr.setText("总金额:" + ToolUtil.formatNumber(dam, 2));

        } catch (JSONException e) {
            ToastUtil.makeText(Firsthouse_noteActivity.this, "数据异常2:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Sends one header column to the server. The non-null field of ware picks the column, and the
     * value is read from the matching widget or field.
     */
    private void myUpdateNotehead(final Wareinh ware) {
        // Records whether this call is a date change, so a refused date can be put back.
        Boolean notedateisnull = ToolUtil.isNull(ware.getNotedate());
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("noteno", noteno);
            // Each check adds one key; callers set exactly one field, so one column is sent per
            // call.
            if (ware.getHouseid() != null) {
                jsonObject.put("houseid", houseid);
            }
            if (ware.getRemark() != null) {
                jsonObject.put("remark", editRemark.getText().toString());
            }
            if (ware.getHandno() != null) {
                jsonObject.put("handno", editHandno.getText().toString());
            }
            if (ware.getNotedate() != null) {
                // Adds ":00" seconds to the yyyy-MM-dd HH:mm text shown.
                jsonObject.put("notedate", textNotedate.getText().toString() + ":00");
            }
        } catch (JSONException e) {
            ToastUtil.makeText(Firsthouse_noteActivity.this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        String sign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), FirsthouseActivity.instance.progtitle);
        String postdata = "{\"sign\":" + sign + ",\"data\":" + jsonObject + "}";
        String url = userInfo.getApiurl() + "firsthouseh/update.do";
        //访问网络
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 291) {
                    String jsonstr = msg.obj.toString();
                    try {
                        JSONObject json = new JSONObject(jsonstr);
                        int code = json.getInt("code");
                        if (code == 0) {
                            ToastUtil.makeText(Firsthouse_noteActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
                            CustomProgressDialog.dismissprogress();
                            // When a date change is refused, the label goes back to notedatebak,
                            // the value saved when the picker opened; refused hand-number or
                            // remark changes are not reverted.
                            if (!notedateisnull) {
                                textNotedate.setText(notedatebak);
                            }
                        } else if (code < 0) {
                            setMsg(json.getString("msg"));
                            myRelogin(Firsthouse_noteActivity.this);
                        } else {
                            // Any successful header change marks the list row for refreshing when
                            // the screen is left.
                            if (!haveRefushItem) {
                                haveRefushItem = true;
                            }
                            CustomProgressDialog.dismissprogress();
                        }
                    } catch (JSONException e) {
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(Firsthouse_noteActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        CustomProgressDialog.showprogress(this, "", false);
        new Thread(new AccessNetwork("POST", url, postdata, handler)).start();
    }


    /**
     * Lets other screens read the current note number.
     */
    public String getNoteno() {
        return noteno;
    }

    /**
     * Redraws one row in place if it is on screen, without rebuilding the whole list.
     */
    public void updateSingleRow(ListView listView, int index) {
        int start = listView.getFirstVisiblePosition();
        int end = listView.getLastVisiblePosition();
        if (index >= start && index <= end) {
            // Child views are numbered from the first visible row; for example, with rows 5 to 9
            // showing, index 7 is child 2.
            View convertView = listView.getChildAt(index - start);
            myAdapter.getView(index, convertView, listView);
        }
    }


    /**
     * Adapter over datasetList; each row shows ware, colour and unit, the amount, money and price,
     * a thumbnail, and a delete button shown by sliding.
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
            // The position doubles as the row id; the ids are not stable across inserts or
            // removals.
            return position;
        }

        public int addItem(Firsthousem lv) {
            datasetList.add(0, lv);
            notifyDataSetChanged();
            return getCount();
        }

        public int deleteItem(int position) {
            datasetList.remove(position);
            notifyDataSetChanged();
            return getCount();
        }

        public int updateItem(int position, Firsthousem lv) {
            datasetList.set(position, lv);
            notifyDataSetChanged();
            return getCount();
        }

        /**
         * The holder for the row being bound is kept in this field and reassigned on each getView.
         */
        private ViewHolder mHolder;

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            // A new row view is inflated only when none is recycled; its holder is stored as the
            // view's tag for reuse.
            if (convertView == null) {
                //获取LayoutInflater实例
                convertView = getLayoutInflater().inflate(R.layout.item_firsthouse_note, null);
                mHolder = new ViewHolder();
                mHolder.textWareno = (TextView) convertView.findViewById(R.id.text_wareno);
                mHolder.textWarename = (TextView) convertView.findViewById(R.id.text_warename);
                mHolder.textUnits = (TextView) convertView.findViewById(R.id.text_units);
                mHolder.textColorname = (TextView) convertView.findViewById(R.id.text_colorname);
                mHolder.textAmount = (TextView) convertView.findViewById(R.id.text_amount);
                mHolder.textCurr = (TextView) convertView.findViewById(R.id.text_curr);
                mHolder.textPrice = (TextView) convertView.findViewById(R.id.text_price);
                mHolder.imageWare = (ImageView) convertView.findViewById(R.id.image_ware);
                mHolder.buttonDelete = (Button) convertView.findViewById(R.id.button_del);

                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }

            // Every row is rebound fully, including the listeners below, because recycled views
            // keep the previous row's state.
            final Firsthousem fm = datasetList.get(position);
            mHolder.textWareno.setText(fm.getWareno());
            mHolder.textWarename.setText(fm.getWarename());
            mHolder.textUnits.setText(fm.getUnits());
            mHolder.textColorname.setText(fm.getColorname());
            mHolder.textAmount.setText(ToolUtil.formatNumstr(fm.getAmount().toString()));
            mHolder.textCurr.setText(ToolUtil.formatDecimal(fm.getCurr(), 2));
            mHolder.textPrice.setText(ToolUtil.formatDecimal(fm.getPrice(), 2));
            String sFilePath = fm.getImagename();
            // Rows with an image load a thumbnail; rows without one clear any pending Glide load
            // first, so a recycled view does not show another ware's picture.
            if (!ToolUtil.isNull(sFilePath)) {
                // Appends a resize query asking for a 100 by 100 fill resize of the file.
                String url = Constant.ALIOSS_FILE_HOST + sFilePath + "?x-oss-process=image/resize,m_fill,h_100,w_100";
                RequestOptions options = new RequestOptions()
                        .placeholder(R.drawable.pict_defa_ware)
                        .fallback(R.drawable.pict_defa_ware)
                        .error(R.drawable.pict_defa_ware);
                Glide.with(Firsthouse_noteActivity.this).load(url).apply(options).into(mHolder.imageWare);
            } else {
                Glide.with(Firsthouse_noteActivity.this).clear(mHolder.imageWare);
                mHolder.imageWare.setImageResource(R.drawable.pict_defa_ware);
            }
            // Tapping the thumbnail opens the larger image for this row's ware.
            mHolder.imageWare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myShowWareImage(fm);
                }
            });
            // Delete asks first; both answers slide the row closed, and "yes" then calls
            // myDeleteWare with the position captured at bind time.
            mHolder.buttonDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Firsthouse_noteActivity.this);
                    builder.setIcon(R.drawable.dialog_question);
                    builder.setTitle("提示信息");
                    builder.setMessage("您是否要删除当前商品记录?");
                    builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            listView.slideBack();
                            myDeleteWare(fm, position);
                        }
                    });
                    builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            listView.slideBack();
                        }
                    });
                    builder.show();
                }
            });

            return convertView;
        }

        /**
         * Caches one row's child views so findViewById runs only when a view is inflated.
         */
        class ViewHolder {
            TextView textWareno;
            TextView textWarename;
            TextView textUnits;
            TextView textColorname;
            TextView textAmount;
            TextView textCurr;
            TextView textPrice;
            ImageView imageWare;
            Button buttonDelete;
        }

    }

}
