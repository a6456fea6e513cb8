/*
 * Shows one note from the DbrkActivity list. It either asks the server to create a note, seeded
 * with any dcnoteno from the intent, or loads an existing one by noteno, then fills the header and
 * pages in its ware-and-color rows. Each server call builds a JSON data object, signs it with
 * HttpUtil.getSign, POSTs it on a new thread through AccessNetwork and handles the reply on a
 * Handler: code 0 shows the message, a negative code calls myRelogin and a positive code applies
 * the result. Edits, submit, check, delete and row deletions write back to the
 * DbrkActivity.instance row at its viewIndex.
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
import com.evmedex.evydress.help.PrintActivity;
import com.evmedex.evydress.model.Allotinh;
import com.evmedex.evydress.model.Allotinm;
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

/**
 * Loading must run in order: myNewNote or myGetNoteno, then myLoadNoteHead, then myFind. This way
 * noteno, noteStatetag and noteIsown are set before mySetStatus and myLoaddata use them.
 * DbrkActivity.instance is read throughout for progtitle and for the parent row, so that screen
 * must exist while this one is open.
 */
public class Dbrk_noteActivity extends BaseNoteActivity {

    /**
     * Points at the most recently created screen; onCreate assigns it before any view setup.
     */
    public static Dbrk_noteActivity instance = null;

    public TextView textFromhousename;                     // 来源店铺（用于返回父窗口刷新）
    public TextView textHousename;                     // 当前店铺（用于返回父窗口刷新）
    /**
     * Shows the checker wrapped in 『』, or nothing; checkbj mirrors whether this text is non-empty.
     */
    public TextView textCheckman;                     // 审核人（用于判断按钮状态）

    private EditText editHandno;                      //单号
    private EditText editRemark;                      //摘要

    /**
     * 0 means no shop chosen. myCommitNote refuses to submit while either id is 0 or below, or
     * while the two are equal.
     */
    public Long houseid = 0L;                      //店铺
    public Long fromhouseid = 0L;                      //移入方店铺

    /**
     * Both totals are replaced from server replies in myNewNote, myLoadView, myLoadNoteHead and
     * myDeleteItem rather than summed locally. refushItem copies them to the parent row.
     */
    public Double totalcurr = 0.0;                      //总金额
    public Float totalamt = 0F;                      //总数量

    /**
     * Becomes true after the first successful header update. Until then refushItem leaves the
     * parent row alone when this screen closes.
     */
    public Boolean haveRefushItem = false;

    /**
     * Item rows in display order, kept aligned with keys, which holds one "^wareid^colorid^"
     * string per row. myAdd, myLoadView and myDeleteItem change both together, and keys is what
     * filters duplicate rows across pages.
     */
    public ArrayList<Allotinm> datasetList = new ArrayList<>();
    public MyAdapter myAdapter = new MyAdapter();

    private Integer housebj = 0;			//0设置houseid，1设置fromhouseid
    /**
     * Stays empty unless a new note is opened with a dcnoteno extra; myNewNote sends it to the
     * server as noteno1.
     */
    private String dcnoteno = "";                //对仓调拔单

    /**
     * True while the note carries a checker name. Together with noteStatetag and noteIsown it
     * chooses the menu entries in myRightButtonClick.
     */
    private Boolean checkbj = false;                      //审核标记

    /**
     * The noteno extra picks the mode: an empty string sets noteFs 0 (create a new note) and
     * anything else sets noteFs 1 (load that note). initView comes last because it starts the load
     * that depends on noteFs and dcnoteno.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dbrk_note);
        instance = this;

        myInit(true);

        buttonRight.setBackgroundResource(R.drawable.go_more_32dp);

        //取传递过来的参数值
        Bundle extras = getIntent().getExtras();
        // Bundle.getString returns null for a missing key, so callers must always pass noteno,
        // even as an empty string, before the equals test below.
        noteno = extras.getString("noteno");                                  //单号，如果单号不为空，根据单号读取数据
        if (noteno.equals("")) {
            noteFs = 0;

            dcnoteno = extras.getString("dcnoteno");						  //对仓调拔单
        } else {
            noteFs = 1;
        }

        initView();
    }


    /**
     * Binds the header and list views and hides the right-hand icons on four display-only items.
     * It then starts either creation or loading, so every view the replies touch must be bound
     * before the branch at the end.
     */
    private void initView() {
        textCheckman = findViewById(R.id.text_checkman);
        textFromhousename = findViewById(R.id.text_fromhousename);
        textHousename = findViewById(R.id.text_housename);

        editHandno = findViewById(R.id.edit_handno);
        editHandno.addTextChangedListener(new EditChangedListener(editHandno));
        editRemark = findViewById(R.id.edit_remark);

        //添加焦点监听
        editHandno.setOnFocusChangeListener(onMyFocusChangeListener);
        editRemark.setOnFocusChangeListener(onMyFocusChangeListener);

        initDatePicker();                                //初始化时间选择控件

        findViewById(R.id.item_remark).findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
        findViewById(R.id.item_handno).findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
        findViewById(R.id.item_fromhousename).findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
        findViewById(R.id.item_housename).findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);

        listView = findViewById(R.id.listViewMx);
        listView.setInteface(this);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.account_line2)));
        listView.setDividerHeight(2);
        listView.setAdapter(myAdapter);
        // Tapping a row opens Dbrk_srActivity for that row's ware on this note. The screen's own
        // viewIndex records the tapped row. isFastClick drops repeated quick taps so the screen is
        // not opened twice.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (BaseActivity.isFastClick()) return;

                viewIndex = position;

                Intent intent = new Intent();
                intent.setClass(Dbrk_noteActivity.this, Dbrk_srActivity.class);
                intent.putExtra("noteno", textNoteno.getText().toString());
                intent.putExtra("wareid", datasetList.get(viewIndex).getWareid());
                startActivity(intent);
            }
        });

        // The bar, sr and sel buttons are hidden on this screen in both modes.
        buttonBar.setVisibility(View.GONE);
        buttonSr.setVisibility(View.GONE);
        buttonSel.setVisibility(View.GONE);

        //加载资料
        if (noteFs == 0) {
            houseid = userInfo.getHouseid();
            textHousename.setText(userInfo.getHousename());
            myNewNote();
        } else {
            myGetNoteno();
        }
    }

    /**
     * Fetches the header row for noteno. fieldlist names the columns wanted, including both shop
     * names through the b and c aliases. On success the data string goes to myLoadNoteHead, which
     * in turn loads the item rows.
     */
    private void myGetNoteno() {
        String strUrl = userInfo.getApiurl() + "allotinh/get.do";

        JSONObject jfield = new JSONObject();
        try {
            jfield.put("noteno", noteno);
            jfield.put("fieldlist", "a.noteno,a.notedate,a.houseid,a.fromhouseid,a.handno,a.statetag,a.operant,a.checkman," +
                    "a.remark,b.housename,a.totalamt,a.totalcurr,c.housename as fromhousename");
        } catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }

        // The request body is assembled by hand: the text from getSign is placed as is after
        // "sign":, and jfield's toString supplies the data object.
        String sign = "{\"sign\":" + HttpUtil.getSign(this.userInfo.getAccid(),
                this.userInfo.getUserid(), this.userInfo.getAccesskey(),
                DbrkActivity.instance.progtitle) + ",\"data\":" + jfield + "}";

        // The no-argument Handler binds to the looper of the thread that creates it, here the UI
        // thread, so the reply can update views. Only messages whose what is 291 are acted on; any
        // other message is ignored.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 291) {
                    CustomProgressDialog.dismissprogress();

                    String resultmsg = msg.obj.toString();
                    try {
                        JSONObject jsonObject = new JSONObject(resultmsg);
                        int code = jsonObject.getInt("code");
                        setMsg(jsonObject.getString("msg"));
                        if (code == 0) {
                            ToastUtil.makeText(Dbrk_noteActivity.this, getMsg(), Toast.LENGTH_SHORT).show();
                        } else if (code < 0) {
                            myRelogin(Dbrk_noteActivity.this);
                        } else {
                            //取单据凭证值
                            myLoadNoteHead(jsonObject.getString("data"));
                        }
                    } catch (JSONException e) {
                        ToastUtil.makeText(Dbrk_noteActivity.this,
                                "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                }
            }
        };
        //启动线程
        CustomProgressDialog.showprogress(this, "", false);
        new Thread(new AccessNetwork("POST", strUrl, sign, handler)).start();
    }


    /**
     * Builds the drop-down from the note state. Submitted own note that is checked: 打印 and 返审.
     * Submitted own note that is unchecked: 打印, 撤单 and 审核. Submitted note of another user: 打印,
     * plus 审核 if unchecked. Unsubmitted own note: 提交 and 删除. Unsubmitted note of another user: an
     * empty menu.
     */
    @Override
    protected void myRightButtonClick() {
        mTopRightMenu = new TopRightMenu(this);
        List<MenuItem> menuItems = new ArrayList<>();
        if (noteStatetag == 1) {        //已确认
            menuItems.add(new MenuItem(R.drawable.menu_print_24dp, "打印"));
            if (noteIsown) {
                if (checkbj == true) {
                    menuItems.add(new MenuItem(R.drawable.menu_check_24dp, "返审"));
                } else {
                    menuItems.add(new MenuItem(R.drawable.menu_cancel_24dp, "撤单"));
                    menuItems.add(new MenuItem(R.drawable.menu_check_24dp, "审核"));
                }
            } else {
                if (checkbj == false) {
                    menuItems.add(new MenuItem(R.drawable.menu_check_24dp, "审核"));
                }
            }
        } else {    //未确认
            if (noteIsown) {
                menuItems.add(new MenuItem(R.drawable.menu_commit_24dp, "提交"));
                menuItems.add(new MenuItem(R.drawable.menu_delete_24dp, "删除"));
            }
        }

        // The menu is 40% of the display width, e.g. a 1080-pixel-wide display gives 432.
        Display display = this.getWindowManager().getDefaultDisplay();
        double w = display.getWidth();
        mTopRightMenu
                .setWidth((int) (w * 0.4))
                .showIcon(true)
                .dimBackground(true)
                .needAnimationStyle(true)
                .setAnimationStyle(R.style.TRM_ANIM_STYLE)
                .addMenuList(menuItems)
                .setOnMenuItemClickListener(new TopRightMenu.OnMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position) {
                        // Dispatch goes by the item's label text, so each label here must match
                        // the text given to its MenuItem above exactly.
                        String mItem = mTopRightMenu.getMenuItemList().get(position).getText();
                        if (mItem.equals("删除")) {
                            //弹出消息对话框
                            AlertDialog.Builder builder = new AlertDialog.Builder(Dbrk_noteActivity.this);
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
                        } else if (mItem.equals("提交")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(Dbrk_noteActivity.this);
                            builder.setIcon(R.drawable.dialog_question);
                            builder.setTitle("提示信息");
                            builder.setMessage("提交后不允许修改，您是否要确认要提交?");
                            builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    myCommitNote(1);
                                }
                            });
                            builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            builder.show();
                        } else if (mItem.equals("撤单")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(Dbrk_noteActivity.this);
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
                        } else if (mItem.equals("审核")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(Dbrk_noteActivity.this);
                            builder.setIcon(R.drawable.dialog_question);
                            builder.setTitle("提示信息");
                            builder.setMessage("您是否要确认要审核?");
                            builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    myCheckNote(1);
                                }
                            });
                            builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            builder.show();
                        } else if (mItem.equals("返审")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(Dbrk_noteActivity.this);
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
                        } else if (mItem.equals("打印")) {
                            Intent intent = new Intent();
                            intent.setClass(Dbrk_noteActivity.this, PrintActivity.class);
                            intent.putExtra("noteno", textNoteno.getText().toString());
                            intent.putExtra("progid", 5002);
                            startActivity(intent);
                        }
                    }
                })
                .showAsDropDown(buttonRight);
    }

    //刷新列表项
    private void refushItem() {
        // Copies shop names, date and totals to the parent row and redraws only that row. Nothing
        // is copied until a header update has succeeded. Row state and checker are written back
        // separately, by myCommitNote and myCheckNote.
        if (haveRefushItem == false) return;

        // This is the parent's index, not this screen's row index. For a new note, myNewNote set
        // it to 0 after inserting the note at the top of the parent list.
        Integer viewIndex = DbrkActivity.instance.viewIndex;

        //使用父类对象
        DbrkActivity.instance.datasetList.get(viewIndex).setHousename(textHousename.getText().toString());
        DbrkActivity.instance.datasetList.get(viewIndex).setFromhousename(textFromhousename.getText().toString());
        DbrkActivity.instance.datasetList.get(viewIndex).setNotedate(textNotedate.getText().toString());
        DbrkActivity.instance.datasetList.get(viewIndex).setTotalamt(totalamt);
        DbrkActivity.instance.datasetList.get(viewIndex).setTotalcurr(totalcurr);
        DbrkActivity.instance.updateSingleRow(DbrkActivity.instance.listView, viewIndex);
    }

    /**
     * Back goes through myReturn, so the parent row is refreshed before the screen finishes.
     */
    public void onBackPressed() {
        myReturn();
    }

    @Override
    protected void myReturn() {
        refushItem();

        finish();
    }

    //=================================================================================
    //初始化日期选择控件
    private void initDatePicker() {
        //时间选择完成执行方法
        datePickerNotedate = new CustomDatePicker(this, new CustomDatePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
                textNotedate.setText(DateUtil.long2Str(timestamp, true));
            }
        }, "1900-01-01 18:00", "2099-12-31 23:59"); // 选择范围

        //点击确定后的回调
        Dialog mPickerView = datePickerNotedate.getmPickerDialog();
        // Replaces the picker's confirm handler: it first calls the picker's own onClick, then
        // passes an Allotinh with only notedate set to myUpdateNotehead. The value actually sent
        // is re-read from textNotedate, not taken from that object.
        View diaView = mPickerView.findViewById(R.id.tv_confirm);
        diaView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePickerNotedate.onClick(v);

                Allotinh orderobj = new Allotinh();
                orderobj.setNotedate(textNotedate.getText().toString());
                myUpdateNotehead(orderobj);
            }
        });
        datePickerNotedate.setCancelable(false);                                        // 不允许点击屏幕或物理返回键关闭
        datePickerNotedate.setCanShowPreciseTime(true);                                 // 显示时和分
        datePickerNotedate.setScrollLoop(false);                                        // 不允许循环滚动
        datePickerNotedate.setCanShowAnim(false);                                       // 不允许滚动动画
    }

    //创建空白单
    private void myNewNote() {
        // Asks loaddbck.do to create a note for the user's shop, passing dcnoteno as noteno1. On
        // success it builds a summary row, inserts it into the parent via myAdd, points the
        // parent's viewIndex at row 0 and calls myGetNoteno, so the header fields come from the
        // stored note rather than from this reply.
        JSONObject jfield = new JSONObject();
        try {
            jfield.put("houseid", userInfo.getHouseid());
            jfield.put("noteno1", dcnoteno);
        } catch (JSONException e) {
            ToastUtil.makeText(DbrkActivity.instance, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }

        String sign = "{\"sign\":" + HttpUtil.getSign(this.userInfo.getAccid(),
                this.userInfo.getUserid(), this.userInfo.getAccesskey(),
                DbrkActivity.instance.progtitle) + ",\"data\":" + jfield + "}";

        String strUrl = userInfo.getApiurl() + "allotinh/loaddbck.do";
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 291) {
                    String resultmsg = msg.obj.toString();
                    try {
                        JSONObject jsonObject = new JSONObject(resultmsg);
                        int code = jsonObject.getInt("code");
                        if (code == 0) {
                            ToastUtil.makeText(Dbrk_noteActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            CustomProgressDialog.dismissprogress();
                            return;
                        } else if (code < 0) {
                            setMsg(jsonObject.getString("msg"));
                            myRelogin(Dbrk_noteActivity.this);
                        } else {
                            CustomProgressDialog.dismissprogress();
                            JSONObject jsonobj = new JSONObject(jsonObject.getString("data"));

                            //显示新建单主表信息
                            noteno = jsonobj.getString("noteno");
                            Allotinh orderobj = new Allotinh();
                            orderobj.setNoteno(noteno);
                            // Keeps the first 16 characters, i.e. yyyy-MM-dd HH:mm when the server
                            // sends yyyy-MM-dd HH:mm:ss. myUpdateNotehead appends ":00" when
                            // sending the date back.
                            orderobj.setNotedate(jsonobj.getString("notedate").substring(0, 16));
                            orderobj.setTotalamt(0F);
                            orderobj.setTotalcurr(0D);
                            orderobj.setHousename(jsonobj.getString("housename"));
                            orderobj.setFromhousename(jsonobj.getString("fromhousename"));
                            orderobj.setOperant(userInfo.getUsername());
                            // The zero totals set a few lines up are replaced by the reply's
                            // totalamt and totalcurr, which arrive as strings and are parsed here.
                            totalamt = Float.parseFloat(jsonobj.getString("totalamt"));
                            totalcurr = Double.parseDouble(jsonobj.getString("totalcurr"));
                            orderobj.setTotalamt(totalamt);
                            orderobj.setTotalcurr(totalcurr);
                            orderobj.setStatetag(0);
                            DbrkActivity.instance.myAdd(orderobj);

                            //新单位于父窗口列表首行
                            DbrkActivity.instance.viewIndex = 0;

                            //加载单据
                            myGetNoteno();
                        }
                    } catch (JSONException e) {
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(Dbrk_noteActivity.this,
                                "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };

        //启动线程
        CustomProgressDialog.showprogress(this, "", false);
        new Thread(new AccessNetwork("POST", strUrl, sign, handler)).start();
    }

    //显示单据主表信息
    private void myLoadNoteHead(String strobj) {
        try {
            JSONObject jresult = new JSONObject(strobj);
            JSONArray jsonlist = new JSONArray(jresult.getString("list"));
            JSONObject jsonobj = jsonlist.getJSONObject(0);

            textNoteno.setText(noteno);
            textNotedate.setText(jsonobj.getString("notedate").substring(0, 16));
            textHousename.setText(jsonobj.getString("housename"));
            houseid = jsonobj.getLong("houseid");
            textFromhousename.setText(jsonobj.getString("fromhousename"));
            fromhouseid = jsonobj.getLong("fromhouseid");
            // Setting the edit texts here sends nothing to the server; a save happens only when a
            // field loses focus with text different from sText.
            editRemark.setText(jsonobj.getString("remark"));
            editHandno.setText(jsonobj.getString("handno"));
            totalcurr = Double.parseDouble(jsonobj.getString("totalcurr"));

            //审核人不为空显示，否则不显示
            String checkman = jsonobj.getString("checkman");
            // A non-empty checker is shown as 『name』. checkbj is then tested on this decorated
            // string, which is non-empty exactly when the name was.
            if (checkman.equals("") == false) {
                checkman = "『" + checkman + "』";
            }

            textCheckman.setText(checkman);
            checkbj = checkman.equals("") ? false : true;
            noteStatetag = jsonobj.getInt("statetag");
            // True only when the operant equals the current username exactly. It and noteStatetag
            // drive both mySetStatus and the menu.
            noteIsown = jsonobj.getString("operant").equals(userInfo.getUsername()) ? true : false;

            //设置单据状态
            mySetStatus();
        } catch (JSONException e) {
            ToastUtil.makeText(Dbrk_noteActivity.this, "数据异常2:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        //加载明细数据
        myFind();
    }

    //单据编辑状态
    private void mySetStatus() {
        // A note is read-only when it is submitted (statetag 1) or belongs to another user. The
        // title is then prefixed 浏览, the date icon is hidden, the edits are disabled, the date
        // click is removed and row sliding is turned off. Otherwise the title prefix is 修改 and all
        // of these are enabled. checkbj does not affect this.
        String progTitle = DbrkActivity.instance.progtitle;

        //只有未提交且本人创建的单据才允许编辑
        if (noteStatetag == 1 || !noteIsown) {
            textTitle.setText("浏览" + progTitle);
            itemNotedate.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);

            editRemark.setEnabled(false);
            editHandno.setEnabled(false);
            itemNotedate.setmOnLSettingItemClick(null);

            listView.setSlideEnabled(false);
        } else {
            textTitle.setText("修改" + progTitle);
            itemNotedate.findViewById(R.id.iv_righticon).setVisibility(View.VISIBLE);

            editRemark.setEnabled(true);
            editHandno.setEnabled(true);
            itemNotedate.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
                @Override
                public void click(boolean isChecked) {
                    // notedatebak keeps the date shown before picking, so myUpdateNotehead can put
                    // it back if the server rejects the change.
                    notedatebak = textNotedate.getText().toString();

                    datePickerNotedate.show(notedatebak);
                }
            });

            listView.setSlideEnabled(true);
        }
    }

    //选择查询后回调处理方法
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only positive result codes are processed. Activity.RESULT_OK (-1) and RESULT_CANCELED
        // (0) both return here, so the called screen must set a positive code. For request 102,
        // housebj decides which shop the returned housename and houseid fill.
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode <= 0)	return;

        if (requestCode == 102) {
            //处理选择店铺后返回值
            Allotinh allotinh = new Allotinh();
            if (housebj == 0) {
                textHousename.setText(data.getStringExtra("housename"));
                // getLongExtra falls back to 0 when houseid is absent, and myCommitNote treats 0
                // as no shop chosen.
                houseid = data.getLongExtra("houseid", 0);
                allotinh.setHouseid(houseid);
            } else {
                textFromhousename.setText(data.getStringExtra("housename"));
                fromhouseid = data.getLongExtra("houseid", 0);
                allotinh.setFromhouseid(fromhouseid);
            }

            myUpdateNotehead(allotinh);
        }
    }

    // 加载明细记录
    public void myFind() {
        //存储参数
        page = 1;                               //当前页
        // Resets paging: page 1, totalrecord -1 until the server reports a total, no rows shown,
        // and list and keys emptied. The next myLoaddata result is therefore not filtered against
        // old keys.
        totalrecord = -1;                        //总记录数
        showrecord = 0;                          //显示记录
        datasetList.clear();
        myAdapter.notifyDataSetChanged();
        keys.clear();

        myLoaddata();
    }

    //在列表首行添加明细记录
    public void myAdd(Allotinm openSaleNotem) {
        // Inserts at index 0 of both datasetList and keys so positions stay aligned, then adds one
        // to totalrecord. The list is sized one row beyond the shown count, e.g. 4 rows with
        // iItemHeight 120 gives height (4 + 1) × 120 = 600.
        datasetList.add(0, openSaleNotem);
        myAdapter.notifyDataSetChanged();
        keys.add(0, "^" +  openSaleNotem.getWareid().toString() + "^" + openSaleNotem.getColorid() + "^");
        showrecord = keys.size();

        //更新记录数
        totalrecord += 1;
        textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");

        ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
        layoutParams.height = (showrecord + 1) * iItemHeight;
        listView.setLayoutParams(layoutParams);
    }

    //加载明细记录数据
    @Override
    protected void myLoaddata() {
        // Requests one page (page, pagesize) of rows for noteno from allotinm/listWarecolor.do. On
        // code 0 or an unparsable reply, page is stepped back when above 1, so the next load asks
        // for the same page again.
        JSONObject jfield = new JSONObject();
        try {
            jfield.put("page", page);
            jfield.put("pagesize", pagesize);
            jfield.put("fieldlist", "*");
            jfield.put("noteno", noteno);
        } catch (JSONException e) {
            ToastUtil.makeText(DbrkActivity.instance, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }

        String sign = "{\"sign\":" + HttpUtil.getSign(this.userInfo.getAccid(),
                this.userInfo.getUserid(), this.userInfo.getAccesskey(), DbrkActivity.instance.progtitle)
                + ",\"data\":" + jfield + "}";

        String strUrl = userInfo.getApiurl() + "allotinm/listWarecolor.do";
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 291) {
                    String resultmsg = msg.obj.toString();
                    try {
                        JSONObject jsonObject = new JSONObject(resultmsg);
                        int code = jsonObject.getInt("code");
                        if (code == 0) {
                            ToastUtil.makeText(Dbrk_noteActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            if (page > 1) {
                                page--;
                            }
                            CustomProgressDialog.dismissprogress();
                            return;
                        } else if (code < 0) {
                            setMsg(jsonObject.getString("msg"));
                            myRelogin(Dbrk_noteActivity.this);
                        } else {
                            myLoadView(jsonObject.getString("data"));
                            CustomProgressDialog.dismissprogress();
                        }
                    } catch (JSONException e) {
                        if (page > 1) {
                            page--;
                        }
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(Dbrk_noteActivity.this,
                                "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };

        //启动线程
        CustomProgressDialog.showprogress(this, "", false);
        new Thread(new AccessNetwork("POST", strUrl, sign, handler)).start();
    }

    //显示明细记录界面
    private void myLoadView(String strobj) {
        // Replaces totalrecord and both totals with the server's values, then appends each row
        // whose key is not yet in keys. Example: keys holds ^7^3^ and the page returns wareid 7
        // colorid 3 and wareid 8 colorid 1. Only the second row is added, keys grows to two
        // entries, and the footer shows 2 of the reported total.
        try {
            JSONObject jresult = new JSONObject(strobj);
            totalrecord = jresult.getInt("total");
            totalamt = Float.parseFloat(jresult.getString("totalamt"));
            totalcurr = Double.parseDouble(jresult.getString("totalcurr"));
            textSumamt.setText("总数量:" + ToolUtil.formatNumstr(totalamt.toString()));
            textSumcurr.setText(("总金额:" + ToolUtil.formatNumber(totalcurr, 2)));

            JSONArray jsonlist = new JSONArray(jresult.getString("list"));
            int listsize = jsonlist.length();
            for (int i = 0; i < listsize; i++) {
                JSONObject jsonobj = jsonlist.getJSONObject(i);

                Long wareid = jsonobj.getLong("wareid");
                Long colorid = jsonobj.getLong("colorid");
                String key = "^" + wareid.toString() + "^" + colorid.toString() + "^";

                if (keys.indexOf(key) < 0) {
                    Allotinm allotinm = new Allotinm();

                    //设置值
                    allotinm.setWareid(wareid);
                    allotinm.setColorid(colorid);
                    allotinm.setWareno(jsonobj.getString("wareno"));
                    allotinm.setWarename(jsonobj.getString("warename"));
                    allotinm.setColorname(jsonobj.getString("colorname"));
                    allotinm.setUnits(jsonobj.getString("units"));
                    allotinm.setImagename(jsonobj.getString("imagename"));
                    allotinm.setAmount(Float.parseFloat(jsonobj.getString("amount")));
                    allotinm.setCurr(Double.parseDouble(jsonobj.getString("curr")));
                    allotinm.setPrice(Float.parseFloat(jsonobj.getString("price")));

                    //添加到列表
                    datasetList.add(allotinm);
                    // This running count is discarded; showrecord is reset to keys.size() after
                    // the loop, and that is the value shown.
                    showrecord += 1;

                    //将主键保存到key数组中，防止重复加载相同记录
                    keys.add(key);
                }
            }

            myAdapter.notifyDataSetChanged();

            showrecord = keys.size();
            textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");

            ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
            // Sized to exactly the shown rows, e.g. 12 rows × iItemHeight 120 = 1440, unlike
            // myAdd, which adds one row of space.
            layoutParams.height = (showrecord) * iItemHeight;
            listView.setLayoutParams(layoutParams);
        } catch (Exception e) {
            myAdapter.notifyDataSetChanged();
            showrecord = keys.size();
            textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");
            ToastUtil.makeText(Dbrk_noteActivity.this, "数据异常:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    //显示商品大图
    private void myShowWareImage(Allotinm allotinm) {
        // Shows nothing for an item without an image name. The full-size picture loads from
        // Constant.ALIOSS_FILE_HOST plus the name, with no resize query unlike the list
        // thumbnails. The dialog sits at the bottom and closes on the close button, a tap on the
        // image, or a touch outside.
        String strimage = allotinm.getImagename();
        if (ToolUtil.isNull(strimage)) return;

        final Dialog dialog = new Dialog(this, R.style.edit_AlertDialog_style);
        dialog.setContentView(R.layout.image_view);

        TextView textWare = (TextView) dialog.findViewById(R.id.text_ware);
        textWare.setText(allotinm.getWareno() + " " + allotinm.getWarename());

        ImageView image = (ImageView) dialog.findViewById(R.id.image);
        ImageButton buttonClose = (ImageButton) dialog.findViewById(R.id.button_close);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });

        String strUrl = Constant.ALIOSS_FILE_HOST + strimage;

        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.pict_defa_ware_big)         // 设置加载中显示的图片
                .fallback(R.drawable.pict_defa_ware_big)            // 设置url为null显示的图片
                .error(R.drawable.pict_defa_ware_big);              // 设置加载失败显示的图片

        Glide.with(this)
                .load(strUrl)
                .apply(options)
                .into(image);

        dialog.setCanceledOnTouchOutside(true);                     // 外部点击取消
        Window w = dialog.getWindow();
        w.setGravity(Gravity.BOTTOM);                               // 从底部弹出
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });

        //获取屏幕信息
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        double pianyilv = 0.95;
        // The dialog is 95% of the display width, e.g. 1080 × 0.95 = 1026 after truncation to int.
        lp.width = (int) (display.getWidth() * pianyilv);  								// 设置宽度
        dialog.getWindow().setAttributes(lp);

        dialog.show();
    }

    //审核或返审
    private void myCheckNote(Integer type) {
        // type 1 checks the note with the current username; any other value clears the checker by
        // sending an empty checkman. mycheckman is a final copy for the handler. On success the
        // handler writes it to the parent row, recomputes checkbj and the 『』 label, and reruns
        // mySetStatus; the menu reads checkbj the next time it opens.
        String checkman = "";
        if (type == 1) {
            checkman = userInfo.getUsername();
        }

        JSONObject jfield = new JSONObject();
        try {
            jfield.put("noteno", noteno);
            jfield.put("checkman", checkman);
        } catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }

        String sign = "{\"sign\":" + HttpUtil.getSign(this.userInfo.getAccid(),
                this.userInfo.getUserid(), this.userInfo.getAccesskey(),
                DbrkActivity.instance.progtitle) + ",\"data\":" + jfield + "}";

        String strUrl = userInfo.getApiurl() + "allotinh/check.do";

        final String mycheckman = checkman;
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 291) {
                    String resultmsg = msg.obj.toString();
                    try {
                        JSONObject jsonObject = new JSONObject(resultmsg);
                        int code = jsonObject.getInt("code");
                        if (code == 0) {
                            ToastUtil.makeText(Dbrk_noteActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            CustomProgressDialog.dismissprogress();
                            return;
                        } else if (code < 0) {
                            setMsg(jsonObject.getString("msg"));
                            myRelogin(Dbrk_noteActivity.this);
                        } else {
                            ToastUtil.makeText(Dbrk_noteActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            CustomProgressDialog.dismissprogress();

                            //更新显示
                            Integer viewIndex = DbrkActivity.instance.viewIndex;
                            DbrkActivity.instance.datasetList.get(viewIndex).setCheckman(mycheckman);

                            checkbj = mycheckman.equals("") ? false : true;

                            if (mycheckman.equals("")) {
                                textCheckman.setText("");
                            } else {
                                textCheckman.setText("『" + mycheckman + "』");
                            }

                            mySetStatus();
                        }
                    } catch (JSONException e) {
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(Dbrk_noteActivity.this,
                                "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        //启动线程
        CustomProgressDialog.showprogress(this, "", false);
        new Thread(new AccessNetwork("POST", strUrl, sign, handler)).start();
    }

    //提交或撤单 1提交，0撤单
    private void myCommitNote(Integer statetag) {
        // A submission (1) is validated locally first. Both shops must be above 0 and differ from
        // each other; Long.equals compares values, where == would compare boxed objects. At least
        // one row must also be listed. A withdrawal (0) skips every check and sends no notedate.
        if (statetag == 1) {
            if (houseid <= 0L) {
                ToastUtil.makeText(this, "请选择调出店铺!", Toast.LENGTH_SHORT).show();
                return;
            }

            if (fromhouseid <= 0L) {
                ToastUtil.makeText(this, "请选择调入店铺!", Toast.LENGTH_SHORT).show();
                return;
            }

            if(fromhouseid.equals(houseid)) {
                ToastUtil.makeText(this, "调入店铺不能与调出店铺相同!", Toast.LENGTH_SHORT).show();
                return;
            }

            if(datasetList.size() <= 0) {
                ToastUtil.makeText(this, "请输入商品明细记录!", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        JSONObject jfield = new JSONObject();
        try {
            jfield.put("noteno", noteno);
            jfield.put("statetag", statetag);
            if (statetag == 1) {
                // Only a submission sends the date, taken as shown in textNotedate without the
                // ":00" that myUpdateNotehead adds.
                jfield.put("notedate", textNotedate.getText().toString());
            }
        } catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }

        String sign = "{\"sign\":" + HttpUtil.getSign(this.userInfo.getAccid(),
                this.userInfo.getUserid(), this.userInfo.getAccesskey(),
                DbrkActivity.instance.progtitle) + ",\"data\":" + jfield + "}";

        String strUrl = userInfo.getApiurl() + "allotinh/commit.do";
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 291) {
                    String resultmsg = msg.obj.toString();
                    try {
                        JSONObject jsonObject = new JSONObject(resultmsg);
                        int code = jsonObject.getInt("code");
                        if (code == 0) {
                            ToastUtil.makeText(Dbrk_noteActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            CustomProgressDialog.dismissprogress();
                            return;
                        } else if (code < 0) {
                            setMsg(jsonObject.getString("msg"));
                            myRelogin(Dbrk_noteActivity.this);
                        } else {
                            ToastUtil.makeText(Dbrk_noteActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            CustomProgressDialog.dismissprogress();

                            //更新显示
                            noteStatetag = statetag;

                            Integer viewIndex = DbrkActivity.instance.viewIndex;
                            DbrkActivity.instance.datasetList.get(viewIndex).setStatetag(noteStatetag);
                            DbrkActivity.instance.updateSingleRow(DbrkActivity.instance.listView, viewIndex);
                            mySetStatus();
                        }
                    } catch (JSONException e) {
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(Dbrk_noteActivity.this,
                                "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };

        //启动线程
        CustomProgressDialog.showprogress(this, "", false);
        new Thread(new AccessNetwork("POST", strUrl, sign, handler)).start();
    }

    //删除单据
    private void myDeleteNote() {
        // Deletes the whole note. On success the parent removes its row at viewIndex through
        // myDelete, and the screen finishes directly rather than through myReturn, so refushItem
        // never writes into a removed row.
        JSONObject jfield = new JSONObject();
        try {
            jfield.put("noteno", noteno);
        } catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }

        String sign = "{\"sign\":" + HttpUtil.getSign(this.userInfo.getAccid(),
                this.userInfo.getUserid(), this.userInfo.getAccesskey(),
                DbrkActivity.instance.progtitle) + ",\"data\":" + jfield + "}";

        String strUrl = userInfo.getApiurl() + "allotinh/delete.do";
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 291) {
                    String resultmsg = msg.obj.toString();
                    try {
                        JSONObject jsonObject = new JSONObject(resultmsg);
                        int code = jsonObject.getInt("code");
                        if (code == 0) {
                            ToastUtil.makeText(Dbrk_noteActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            CustomProgressDialog.dismissprogress();
                            return;
                        } else if (code < 0) {
                            setMsg(jsonObject.getString("msg"));
                            myRelogin(Dbrk_noteActivity.this);
                        } else {
                            CustomProgressDialog.dismissprogress();

                            //更新显示
                            DbrkActivity.instance.myDelete(DbrkActivity.instance.viewIndex, noteno);

                            finish();
                        }
                    } catch (JSONException e) {
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(Dbrk_noteActivity.this,
                                "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };

        //启动线程
        CustomProgressDialog.showprogress(this, "", false);
        new Thread(new AccessNetwork("POST", strUrl, sign, handler)).start();
    }

    //删除明细记录项
    private void myDeleteWare(Allotinm allotinm, final Integer index) {
        // Deletes one ware/color pair from the note on the server. index, wareid and colorid are
        // captured as finals, so the handler can pass the same row to myDeleteItem along with the
        // totals returned in data.
        JSONObject jfield = new JSONObject();
        try {
            jfield.put("noteno", noteno);
            jfield.put("wareid", allotinm.getWareid());
            jfield.put("colorid", allotinm.getColorid());
        } catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }

        String sign = "{\"sign\":" + HttpUtil.getSign(this.userInfo.getAccid(),
                this.userInfo.getUserid(), this.userInfo.getAccesskey(),
                DbrkActivity.instance.progtitle) + ",\"data\":" + jfield + "}";

        String strUrl = userInfo.getApiurl() + "allotinm/delete.do";

        final Long wareid = allotinm.getWareid();
        final Long colorid = allotinm.getColorid();

        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 291) {
                    String resultmsg = msg.obj.toString();
                    try {
                        JSONObject jsonObject = new JSONObject(resultmsg);
                        int code = jsonObject.getInt("code");
                        if (code == 0) {
                            ToastUtil.makeText(Dbrk_noteActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            CustomProgressDialog.dismissprogress();
                            return;
                        } else if (code < 0) {
                            setMsg(jsonObject.getString("msg"));
                            myRelogin(Dbrk_noteActivity.this);
                        } else {
                            CustomProgressDialog.dismissprogress();
                            myDeleteItem(index, wareid, colorid, jsonObject.getString("data"));
                        }
                    } catch (JSONException e) {
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(Dbrk_noteActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };

        //启动线程
        CustomProgressDialog.showprogress(this, "", false);
        new Thread(new AccessNetwork("POST", strUrl, sign, handler)).start();
    }

    public void myDeleteItem(int index, Long wareid, Long colorid, String strobj) {
        // Removes the row at index from datasetList and its key by value from keys, skipping the
        // key removal if it is absent. totalrecord drops by one, e.g. 10 shown of 10 becomes 9
        // shown of 9 in the footer.
        datasetList.remove(index);
        myAdapter.notifyDataSetChanged();
        int keyindex = keys.indexOf("^" + wareid.toString() + "^" + colorid.toString() + "^");
        if (keyindex >= 0) {
            keys.remove(keyindex);
        }
        showrecord = keys.size();
        //更新记录数
        totalrecord -= 1;
        textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");

        try {
            JSONObject jresult = new JSONObject(strobj);
            Float totalrows = Float.parseFloat(jresult.getString("totalamt"));
            // The fields, the parent row and the footer labels all get the new totals here.
            totalamt = totalrows;
            totalcurr = Double.parseDouble(jresult.getString("totalcurr"));

            //更新父窗口列表项的合计
            Integer viewIndex = DbrkActivity.instance.viewIndex;
            DbrkActivity.instance.datasetList.get(viewIndex).setTotalcurr(totalcurr);
            DbrkActivity.instance.datasetList.get(viewIndex).setTotalamt(totalrows);
            DbrkActivity.instance.updateSingleRow(DbrkActivity.instance.listView, viewIndex);

            textSumamt.setText("总数量:" + ToolUtil.formatNumstr(totalrows.toString()));
            textSumcurr.setText("总金额:" + ToolUtil.formatNumber(totalcurr, 2));
        } catch (JSONException e) {
            ToastUtil.makeText(this, "数据异常2:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    //修改单据主表信息
    private void myUpdateNotehead(Allotinh allotinh) {
        // Sends only the fields set on the passed Allotinh, but reads their values from the views
        // rather than the object. remark and handno come from the edit texts; notedate comes from
        // textNotedate with ":00" appended, e.g. HH:mm becomes HH:mm:00. notedateisnull stores
        // ToolUtil.isNull of the date, so on code 0 only a date change restores textNotedate from
        // notedatebak. Success only sets haveRefushItem.
        final boolean notedateisnull = ToolUtil.isNull(allotinh.getNotedate());

        JSONObject jfield = new JSONObject();
        try {
            jfield.put("noteno", noteno);
            if (allotinh.getRemark() != null) jfield.put("remark", editRemark.getText().toString());
            if (allotinh.getHandno() != null) jfield.put("handno", editHandno.getText().toString());
            if (allotinh.getNotedate() != null) jfield.put("notedate", textNotedate.getText().toString() + ":00");
        } catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }

        String sign = "{\"sign\":" + HttpUtil.getSign(this.userInfo.getAccid(),
                this.userInfo.getUserid(), this.userInfo.getAccesskey(),
                DbrkActivity.instance.progtitle) + ",\"data\":" + jfield + "}";

        String strUrl = userInfo.getApiurl() + "allotinh/update.do";

        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 291) {
                    String resultmsg = msg.obj.toString();
                    try {
                        JSONObject jsonObject = new JSONObject(resultmsg);
                        int code = jsonObject.getInt("code");
                        if (code == 0) {
                            ToastUtil.makeText(Dbrk_noteActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            CustomProgressDialog.dismissprogress();

                            if (!notedateisnull) textNotedate.setText(notedatebak);

                            return;
                        } else if (code < 0) {
                            setMsg(jsonObject.getString("msg"));
                            myRelogin(Dbrk_noteActivity.this);
                        } else {
                            if (haveRefushItem == false) haveRefushItem = true;

                            CustomProgressDialog.dismissprogress();
                        }
                    } catch (JSONException e) {
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(Dbrk_noteActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };

        //启动线程
        CustomProgressDialog.showprogress(this, "", false);
        new Thread(new AccessNetwork("POST", strUrl, sign, handler)).start();
    }

    /**
     * Returns noteno, which is empty for a new note until myNewNote's reply fills it.
     */
    public String getNoteno(){
        return  noteno;
    }


    /**
     * When Enter is released in handno or remark, sends that field as a header update. Enter is
     * consumed on both press and release, and every other key is passed on by returning false.
     */
    View.OnKeyListener onKey = new View.OnKeyListener() {
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    Allotinh noteobj = new Allotinh();
                    switch (v.getId()) {
                        case R.id.edit_handno:
                            noteobj.setHandno(editHandno.getText().toString());
                            break;
                        case R.id.edit_remark:
                            noteobj.setRemark(editRemark.getText().toString());
                            break;
                    }

                    myUpdateNotehead(noteobj);
                }

                return true;
            }

            return false;
        }
    };

    /**
     * sText is shared by both fields and is overwritten whenever either one gains focus. On focus
     * loss the field is saved only if it changed: remark "A" edited to "AB" sends an update, while
     * "A" left as "A" sends nothing.
     */
    View.OnFocusChangeListener onMyFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus == true) {
                switch (view.getId()) {
                    case R.id.edit_handno:
                        sText = editHandno.getText().toString();
                        break;
                    case R.id.edit_remark:
                        sText = editRemark.getText().toString();
                        break;
                }
            } else {
                Allotinh noteobj = new Allotinh();
                switch (view.getId()) {
                    case R.id.edit_handno:
                        noteobj.setHandno(editHandno.getText().toString());
                        if (!noteobj.getHandno().equals(sText)) {
                            myUpdateNotehead(noteobj);
                        }
                        break;
                    case R.id.edit_remark:
                        noteobj.setRemark(editRemark.getText().toString());
                        if (!noteobj.getRemark().equals(sText)) {
                            myUpdateNotehead(noteobj);
                        }
                        break;
                }
            }
        }
    };

    /**
     * Redraws one row in place only if it is on screen, using position minus the first visible
     * position as the child index. For example, position 7 with rows 5–9 visible uses child 2.
     * Rows off screen are rebuilt by the adapter when they scroll into view.
     */
    public void updateSingleRow(ListView listView, int position) {
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int lastVisiblePosition = listView.getLastVisiblePosition();

        //这里position是需要更新的Item的索引
        if (position >= firstVisiblePosition && position <= lastVisiblePosition) {
            //获得需要更新的Item
            View view = listView.getChildAt(position - firstVisiblePosition);

            //调用Adapter的getView()方法更新该Item
            myAdapter.getView(position, view, listView);
        }
    }

    //=======================================================================================================
    public class MyAdapter extends BaseAdapter {
        /**
         * A single holder field reused by every getView call; it refers to the current row only
         * while that call runs.
         */
        private ViewHolder mHolder;

        @Override
        public int getCount() {
            return datasetList.size();
        }

        @Override
        public Object getItem(int arg0) {
            return datasetList.get(arg0);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * addItem, deleteItem and updateItem change only datasetList. Unlike myAdd and
         * myDeleteItem, they leave keys, showrecord and totalrecord unchanged.
         */
        public int addItem(Allotinm m){
            datasetList.add(0, m);
            this.notifyDataSetChanged();
            return this.getCount();
        }

        public int deleteItem(int i){
            datasetList.remove(i);
            this.notifyDataSetChanged();
            return this.getCount();
        }

        public int updateItem(int i,Allotinm m){
            datasetList.set(i, m);
            this.notifyDataSetChanged();
            return this.getCount();
        }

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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row layout is inflated only when no recycled view is offered, and its
            // ViewHolder is stored as the tag. Recycled rows fetch their holder from that tag
            // instead of looking the views up again.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_firsthouse_note, null);
                mHolder = new ViewHolder();
                mHolder.textWareno = (TextView) convertView.findViewById(R.id.text_wareno);
                mHolder.textWarename = (TextView) convertView.findViewById(R.id.text_warename);
                mHolder.textUnits = (TextView) convertView.findViewById(R.id.text_units);
                mHolder.textColorname = (TextView) convertView.findViewById(R.id.text_colorname);
                mHolder.textAmount = (TextView)convertView.findViewById(R.id.text_amount);
                mHolder.textCurr = (TextView)convertView.findViewById(R.id.text_curr);
                mHolder.textPrice = (TextView)convertView.findViewById(R.id.text_price);
                mHolder.imageWare = (ImageView) convertView.findViewById(R.id.image_ware);
                mHolder.buttonDelete = (Button) convertView.findViewById(R.id.button_del);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }

            //获取当前对象
            final Allotinm dal = datasetList.get(position);
            mHolder.textWareno.setText(dal.getWareno());
            mHolder.textWarename.setText(dal.getWarename());
            mHolder.textUnits.setText(dal.getUnits());
            mHolder.textColorname.setText(dal.getColorname());
            // The amount goes through formatNumstr on the float's text; money and price are
            // formatted to two decimals.
            mHolder.textAmount.setText(ToolUtil.formatNumstr(dal.getAmount().toString()));
            mHolder.textCurr.setText(ToolUtil.formatDecimal(dal.getCurr(), 2));
            mHolder.textPrice.setText(ToolUtil.formatDecimal(dal.getPrice(), 2));

            String strimage = dal.getImagename();
            // Thumbnails add a resize query asking for a 100×100 fill. A row without an image
            // first clears any Glide load on the view, so a recycled view does not keep showing
            // another row's picture.
            if (!ToolUtil.isNull(strimage)) {
                strimage = Constant.ALIOSS_FILE_HOST + strimage + "?x-oss-process=image/resize,m_fill,h_100,w_100";

                RequestOptions options = new RequestOptions()
                        .placeholder(R.drawable.pict_defa_ware)         // 设置加载中显示的图片
                        .fallback(R.drawable.pict_defa_ware)            // 设置url为null显示的图片
                        .error(R.drawable.pict_defa_ware);              // 设置加载失败显示的图片

                Glide.with(Dbrk_noteActivity.this)
                        .load(strimage)
                        .apply(options)
                        .into(mHolder.imageWare);
            } else {
                Glide.with(Dbrk_noteActivity.this).clear(mHolder.imageWare);
                mHolder.imageWare.setImageResource(R.drawable.pict_defa_ware);
            }

            mHolder.imageWare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    myShowWareImage(dal);
                }
            });

            // index is the position at render time. The delete dialog passes it with the row
            // object to myDeleteWare, which later removes that position locally.
            final int index = position;
            mHolder.buttonDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Dbrk_noteActivity.this);
                    builder.setIcon(R.drawable.dialog_question);
                    builder.setTitle("提示信息");
                    builder.setMessage("您是否要删除当前商品记录?");
                    builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Both answers slide the row back closed; only "是" goes on to the
                            // server deletion.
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
    }
}
