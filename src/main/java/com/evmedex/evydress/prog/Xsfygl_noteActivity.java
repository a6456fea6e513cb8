/*
 * Shows one income or cost note for viewing, adding or editing, and sends every change to the
 * server's incomecost endpoints. An empty noteno from the launching intent means a new note, whose
 * default house comes from the logged-in user; any other value makes initView fetch the note,
 * after which myLoad fills the form and mySetStatus decides whether it is editable. The right-hand
 * button either saves at once or opens a menu that leads to mySave, myCancelNote or myDelete. Each
 * of these signs a JSON request, posts it on a background thread and handles the reply in a
 * Handler. The activity relies on the static XsfyglActivity.instance for the program title and for
 * the list, selected row index and running total that it updates after each successful call.
 */
package com.evmedex.evydress.prog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.evmedex.datepicker.CustomDatePicker;
import com.evmedex.evydress.AppmainActivity;
import com.evmedex.evydress.BaseActivity;
import com.evmedex.evydress.R;
import com.evmedex.evydress.help.ChargesHelpActivity;
import com.evmedex.evydress.help.CustHelpActivity;
import com.evmedex.evydress.help.HouseHelpActivity;
import com.evmedex.evydress.model.Incomecost;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the note's ids and state in fields, so that picker results, loaded data and the menu all
 * read and write the same values before mySave sends them.
 */
public class Xsfygl_noteActivity extends BaseActivity {

    /**
     * Amount field; mySave reads it, rejects zero and rewrites it with two decimals.
     */
    private EditText editCurr;
    private EditText editRemark;
    private EditText editHandno;

    /**
     * Shows the note number from the server; it stays blank while adding, because a successful add
     * never fills it in.
     */
    private TextView textNoteno;
    private TextView textNotedate;
    private TextView textHousename;
    private TextView textCustname;
    private TextView textCgname;
    /**
     * Copied from XsfyglActivity.instance.progtitle in onCreate; mySetStatus puts a browse, add or
     * edit word in front of it.
     */
    private String sTitle; //标题

    /**
     * Created once in initDatePicker; its callback writes the chosen time into textNotedate.
     */
    private CustomDatePicker datePickerNotedate;

    /**
     * Clickable rows for house, customer, cost item and date; mySetStatus attaches or clears their
     * click handlers and shows or hides their right-hand icons.
     */
    private LSettingItem itemHousename;
    private LSettingItem itemCustname;
    private LSettingItem itemCgname;
    private LSettingItem itemNotedate;

    /**
     * Rebuilt on each right-button click for an existing note; the menu callback reads the item
     * texts back from it.
     */
    private TopRightMenu mTopRightMenu;

    /**
     * An empty string marks a new note; it is never assigned after onCreate, so after a successful
     * add the screen stays in add mode for the next entry.
     */
    private String noteno = "";
    /**
     * Must be positive before saving; it is set from the user's default house for a new note, from
     * the loaded note, or from the house picker.
     */
    private Long houseid = 0L;
    /**
     * Starts at -1 so that mySave can tell "no customer chosen" apart from an id of 0, which
     * passes its check.
     */
    private Long custid = -1L;
    /**
     * Starts at 0, which mySave rejects, so a new note cannot be saved until a cost item is
     * picked.
     */
    private Long cgid = 0L;

    public Integer noteStatetag = 0;      //记录状态标志,0.草稿;1.已提交
    public Boolean noteIsown = true;      //判断单据是否属于当前登录人

    /**
     * Reads noteno from the intent extras, so the launching screen must always supply that extra;
     * sTitle must be set before initView, because for a new note initView calls mySetStatus, which
     * puts sTitle into the title.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xsfygl_noteno);

        myInit(true);
        sTitle = XsfyglActivity.instance.progtitle;
        noteno = getIntent().getExtras().getString("noteno");

        initView();
    }

    /**
     * The back control just closes the screen, and edits that were not saved are dropped without a
     * prompt.
     */
    @Override
    protected void myReturn() {
        finish();
    }

    /**
     * Binds the views and then branches on noteno. A new note gets defaults and is made editable
     * at once, while an existing one is made editable or read-only later, when the server reply
     * reaches myLoad.
     */
    private void initView() {
        ScrollView scrollView = (ScrollView) findViewById(R.id.sc_view);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setHorizontalScrollBarEnabled(false);

        editCurr = (EditText) findViewById(R.id.edit_curr);

        editHandno = (EditText) findViewById(R.id.edit_handno);
        editHandno.addTextChangedListener(new EditChangedListener(editHandno));
        textNoteno = (TextView) findViewById(R.id.text_noteno);
        textNotedate = (TextView) findViewById(R.id.text_notedate);
        editRemark = (EditText) findViewById(R.id.edit_remark);
        textHousename = (TextView) findViewById(R.id.text_housename);
        textCustname = (TextView) findViewById(R.id.text_custname);
        textCgname = (TextView) findViewById(R.id.text_cgname);
        itemHousename = (LSettingItem) findViewById(R.id.item_housename);
        itemCustname = (LSettingItem) findViewById(R.id.item_custname);
        itemCgname = (LSettingItem) findViewById(R.id.item_cgname);
        // The picker must exist before the date row can be clicked, because the click handler that
        // mySetStatus attaches calls show on it.
        initDatePicker();
        itemNotedate = (LSettingItem) findViewById(R.id.item_notedate);

        if ("".equals(noteno)) {
            // 新增
            houseid = AppmainActivity.instance.userInfo.getHouseid();
            textHousename.setText(AppmainActivity.instance.userInfo.getHousename());
            // For a new note the right button shows a save icon, and myRightButtonClick then saves
            // directly instead of opening the menu.
            buttonRight.setBackgroundResource(R.drawable.go_save_32dp);

            houseid = AppmainActivity.instance.userInfo.getHouseid();
            textHousename.setText(AppmainActivity.instance.userInfo.getHousename());
            // The default business time is now, in the same yyyy-MM-dd HH:mm form that mySave
            // extends with ":00" before sending.
            textNotedate.setText(DateUtil.dateToStr(new Date(), "yyyy-MM-dd HH:mm"));

            mySetStatus();
        } else {
            // Existing notes get the more icon, which opens the action menu in myRightButtonClick.
            buttonRight.setBackgroundResource(R.drawable.go_more_32dp);

            // 修改
            String requestUrl = userInfo.getApiurl() + "incomecost/get.do";
            JSONObject jData = new JSONObject();
            try {
                jData.put("noteno", noteno);
                // The "*" field list goes to get.do with the note number; the reply must carry a
                // data object whose list holds the note as its first element, as myLoad expects.
                jData.put("fieldlist", "*");
            } catch (JSONException e) {
                ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
                return;
            }

            // The signature is built from the account, user, access key and program title; every
            // request in this class uses the same four inputs.
            String jSign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), XsfyglActivity.instance.progtitle);
            // The body is joined as text with jSign put in unquoted, so getSign has to return a
            // ready JSON value for the body to parse.
            String requestJson = "{\"sign\":" + jSign + ",\"data\":" + jData + "}";

            // Created on the UI thread without a Looper argument, so handleMessage runs on that
            // thread and may touch views; only messages whose what is 291 are handled, and others
            // are ignored.
            Handler mHandler = new Handler() {
                public void handleMessage(Message msg) {
                    if (msg.what == 291) {
                        CustomProgressDialog.dismissprogress();
                        String strResult = msg.obj.toString();
                        try {
                            JSONObject jObj = new JSONObject(strResult);
                            // Reply codes: 0 means the server refused and its msg is shown, a
                            // negative code leads to re-login, and any positive code counts as
                            // success.
                            int iAppCode = jObj.getInt("code");
                            setMsg(jObj.getString("msg"));

                            if (iAppCode == 0) { //接口返回错误
                                ToastUtil.makeText(Xsfygl_noteActivity.this, getMsg(), Toast.LENGTH_SHORT).show();
                            } else if (iAppCode < 0) {
                                myRelogin(Xsfygl_noteActivity.this);
                            } else {
                                // The data member is passed on as a string and parsed again in
                                // myLoad.
                                myLoad(jObj.getString("data"));
                            }
                        } catch (JSONException ex) {
                            ToastUtil.makeText(Xsfygl_noteActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                            ex.printStackTrace();
                        }
                    }
                }
            };
            // The progress dialog is shown before the thread starts and is dismissed first thing
            // in the handler, so it stays up until a 291 message arrives.
            CustomProgressDialog.showprogress(this, "", false);

            //开启线程
            new Thread(new AccessNetwork("POST", requestUrl, requestJson, mHandler)).start();

        }


    }

    /**
     * Takes the picker results for the request codes that mySetStatus sends: 102 for house, 107
     * for customer and 115 for cost item.
     */
    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        // 如果 resultCode 小于等于 0 则直接返回
        if (resultCode <= 0) {
            // Android's RESULT_OK is -1 and RESULT_CANCELED is 0, so both end here; a picker has
            // to return a positive result code for its choice to be used.
            return;
        }

        switch (reqCode) {
            case 102:
                textHousename.setText(data.getStringExtra("housename"));
                // A missing houseid extra gives 0, which mySave then rejects as no house chosen.
                houseid = data.getLongExtra("houseid", 0L);

                break;

            case 107:  //选择供应商
                textCustname.setText(data.getStringExtra("custname"));
                // A missing custid extra gives 0, which, unlike the initial -1, passes mySave's
                // customer check.
                custid = data.getLongExtra("custid", 0L);

                break;

            case 115:
                //选择日常费用项目
                textCgname.setText(data.getStringExtra("cgname"));
                // A missing cgid extra gives 0, which mySave rejects.
                cgid = data.getLongExtra("cgid", 0L);

                break;
            default:
                break;
        }
    }

    /**
     * Fills the form from the get.do reply and then applies the loaded state and ownership through
     * mySetStatus. An empty list makes getJSONObject(0) throw, and this, like any missing key,
     * ends in the error toast; fields already set before the failing key keep their new values.
     */
    private void myLoad(String entityJson) {
        try {
            JSONObject jObj = new JSONObject(entityJson);
            // The list is read as a string and parsed a second time, so the server may send it
            // either as a JSON array or as that array's text.
            JSONArray jsonArray = new JSONArray(jObj.getString("list"));
            JSONObject fObj = jsonArray.getJSONObject(0);

            Double curr = fObj.getDouble("curr");
            editCurr.setText(ToolUtil.formatNumber(curr, 2));
            // The server time is cut to its first 16 characters, so yyyy-MM-dd HH:mm:ss becomes
            // yyyy-MM-dd HH:mm, the form that the date picker and mySave use.
            textNotedate.setText(fObj.getString("notedate").substring(0, 16));
            textNoteno.setText(fObj.getString("noteno"));
            editHandno.setText(fObj.getString("handno"));
            editRemark.setText(fObj.getString("remark"));
            textHousename.setText(fObj.getString("housename"));
            houseid = fObj.getLong("houseid");
            textCustname.setText(fObj.getString("custname"));
            custid = fObj.getLong("custid");
            textCgname.setText(fObj.getString("cgname"));
            cgid = fObj.getLong("cgid");

            noteStatetag = fObj.getInt("statetag");
            // Ownership is an exact match of the note's operant against the logged-in user name; a
            // note by anyone else opens read-only and without the right button.
            noteIsown = fObj.getString("operant").equals(userInfo.getUsername());

            mySetStatus();
        } catch (JSONException e) {
            ToastUtil.makeText(this, "数据异常2:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Switches the form between read-only and editable. It is called again after every state
     * change, so each branch sets every control explicitly instead of relying on the previous
     * mode.
     */
    private void mySetStatus() {
        if (noteStatetag == 1 || !noteIsown) { //已提交或非本人单据，只能浏览
            textTitle.setText("浏览" + sTitle);
            // The arrow icons are hidden with INVISIBLE, not GONE, so the rows keep their layout.
            itemCustname.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
            itemCgname.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
            itemHousename.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
            itemNotedate.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);

            editRemark.setEnabled(false);
            editHandno.setEnabled(false);
            editCurr.setEnabled(false);

            // Clearing the click handlers is what blocks the pickers; hiding the icons only
            // changes how the rows look.
            itemCustname.setmOnLSettingItemClick(null);
            itemCgname.setmOnLSettingItemClick(null);
            itemHousename.setmOnLSettingItemClick(null);
            itemNotedate.setmOnLSettingItemClick(null);

            // The owner of a submitted note keeps the right button, because the menu then offers
            // the withdraw action.
            if (!noteIsown) {
                buttonRight.setVisibility(View.GONE);
            }
        } else {
            // The title word depends only on noteno, so after a successful add the screen still
            // reads as adding.
            if (noteno.equals("")) {
                textTitle.setText("增加" + sTitle);
            } else {
                textTitle.setText("修改" + sTitle);
            }
            itemCustname.findViewById(R.id.iv_righticon).setVisibility(View.VISIBLE);
            itemCgname.findViewById(R.id.iv_righticon).setVisibility(View.VISIBLE);
            itemHousename.findViewById(R.id.iv_righticon).setVisibility(View.VISIBLE);
            itemNotedate.findViewById(R.id.iv_righticon).setVisibility(View.VISIBLE);

            editRemark.setEnabled(true);
            editHandno.setEnabled(true);
            editCurr.setEnabled(true);

            //选择供应商
            itemCustname.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
                @Override
                public void click(boolean isChecked) {
                    // Each picker is opened with its own request code, and onActivityResult uses
                    // that code to decide which field the result fills.
                    Intent intent = new Intent();
                    intent.setClass(Xsfygl_noteActivity.this, CustHelpActivity.class);
                    startActivityForResult(intent, 107);
                }
            });

            //选择日常费用项目
            itemCgname.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
                @Override
                public void click(boolean isChecked) {
                    Intent intent = new Intent();
                    intent.setClass(Xsfygl_noteActivity.this, ChargesHelpActivity.class);
                    startActivityForResult(intent, 115);
                }
            });

            // 选择店铺
            itemHousename.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
                @Override
                public void click(boolean isChecked) {
                    Intent intent = new Intent();
                    intent.setClass(Xsfygl_noteActivity.this, HouseHelpActivity.class);
                    startActivityForResult(intent, 102);
                }
            });

            //选择业务日期
            itemNotedate.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
                @Override
                public void click(boolean isChecked) {
                    // The picker opens at the text currently shown, so textNotedate must always
                    // hold a time the picker can parse.
                    datePickerNotedate.show(textNotedate.getText().toString());
                }
            });
        }
    }

    /**
     * Builds the business-time picker once, with selection down to the minute and a range that
     * ends at the last minute of its end year.
     */
    private void initDatePicker() {
        // The callback formats the chosen timestamp with DateUtil.long2Str and writes it to
        // textNotedate; nothing else changes until the note is saved.
        datePickerNotedate = new CustomDatePicker(this, new CustomDatePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
                textNotedate.setText(DateUtil.long2Str(timestamp, true));
            }
        }, "1900-01-01 18:00", "2099-12-31 23:59");
        // 不允许点击屏幕或物理返回键关闭
        datePickerNotedate.setCancelable(false);
        // 显示时和分
        datePickerNotedate.setCanShowPreciseTime(true);
        // 不允许循环滚动
        datePickerNotedate.setScrollLoop(false);
        // 不显示滚动动画
        datePickerNotedate.setCanShowAnim(false);
    }

    /**
     * A new note is saved at once, while an existing note opens a drop-down menu whose items
     * depend on its state and ownership.
     */
    @Override
    protected void myRightButtonClick() {
        // 按钮的点击
        if (noteno.equals("")) {
            // A new note is saved straight into state 1, the submitted state per noteStatetag, so
            // adding does not pass through a draft.
            mySave(1);
        } else {
            mTopRightMenu = new TopRightMenu(this);

            List<MenuItem> menuItems = new ArrayList<>();

            // Submitted and owned gives only withdraw; draft and owned gives submit and delete; a
            // note not owned gets an empty list.
            if (noteStatetag == 1) {  //提交状态
                if (noteIsown) menuItems.add(new MenuItem(R.drawable.menu_cancel_24dp, "撤单"));
            } else {
                if (noteIsown) {
                    menuItems.add(new MenuItem(R.drawable.menu_commit_24dp, "提交"));
                    menuItems.add(new MenuItem(R.drawable.menu_delete_24dp, "删除"));
                }
            }

            // The menu width is 40 percent of the screen width; for example, 1080 pixels gives
            // 432.
            int windowWidht = getWindowManager().getDefaultDisplay().getWidth();
            mTopRightMenu
                    .setWidth((int) (windowWidht * 0.4))
                    .showIcon(true) //显示菜单图标
                    .dimBackground(true) //背景变暗
                    .needAnimationStyle(true) //显示动画
                    .setAnimationStyle(R.style.TRM_ANIM_STYLE)
                    .addMenuList(menuItems)
                    .setOnMenuItemClickListener(new TopRightMenu.OnMenuItemClickListener() {
                        @Override
                        public void onMenuItemClick(int position) {
                            // The chosen item is recognized by its text, so these strings must
                            // match the labels added above exactly.
                            String menuname = ((MenuItem) mTopRightMenu.getMenuItemList().get(position)).getText();

                            if (menuname.equals("删除")) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(Xsfygl_noteActivity.this);
                                builder.setIcon(R.drawable.dialog_question);
                                builder.setTitle("提示信息");
                                builder.setMessage("您是否要删除当前记录?");
                                builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Deletion runs only after the user confirms; choosing no
                                        // closes the dialog without sending a request.
                                        myDelete();
                                    }
                                });
                                builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        return;
                                    }
                                });
                                builder.show();
                            } else if (menuname.equals("提交")) {
                                // Submitting an existing note is an update.do request with state
                                // 1; on success mySave locks the form.
                                mySave(1);
                            } else if (menuname.equals("撤单")) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(Xsfygl_noteActivity.this);
                                builder.setIcon(R.drawable.dialog_question);
                                builder.setTitle("提示信息");
                                builder.setMessage("您是否要确认要撤单?");
                                builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Withdrawal also waits for confirmation and then sends
                                        // state 0 through myCancelNote.
                                        myCancelNote();
                                    }
                                });
                                builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        return;
                                    }
                                });
                                builder.show();
                            }

                        }
                    }).showAsDropDown(buttonRight);
        }
    }

    /**
     * Asks the server to delete the note, then removes it from the list screen at the selected row
     * and closes this screen. Nothing local changes unless the reply code is positive.
     */
    private void myDelete() {
        JSONObject jData = new JSONObject();
        String requestUrl = userInfo.getApiurl() + "incomecost/delete.do";

        try {
            jData.put("noteno", noteno);
        } catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }

        String jSign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), XsfyglActivity.instance.progtitle);
        String requestJson = "{\"sign\":" + jSign + ",\"data\":" + jData + "}";

        Handler mHandler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 291) {
                    CustomProgressDialog.dismissprogress();
                    String strResult = msg.obj.toString();
                    try {
                        JSONObject jObj = new JSONObject(strResult);
                        int iAppCode = jObj.getInt("code");
                        setMsg(jObj.getString("msg"));

                        if (iAppCode == 0) { //接口返回错误
                            ToastUtil.makeText(Xsfygl_noteActivity.this, getMsg(), Toast.LENGTH_SHORT).show();
                        } else if (iAppCode < 0) {
                            myRelogin();
                        } else {
                            // The list row at XsfyglActivity.instance.viewIndex is taken to be
                            // this note, and the note number is passed along with it.
                            XsfyglActivity.instance.myDelete(XsfyglActivity.instance.viewIndex, noteno);
                            finish();
                        }
                    } catch (JSONException ex) {
                        ToastUtil.makeText(Xsfygl_noteActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        ex.printStackTrace();
                    }
                }
            }
        };

        CustomProgressDialog.showprogress(this, "", false);

        //开启线程
        new Thread(new AccessNetwork("POST", requestUrl, requestJson, mHandler)).start();
    }

    /**
     * Withdraws a submitted note by posting state 0 to commit.do, along with the current business
     * time. On success it sets the row's state in the list screen, redraws that row and re-enables
     * editing here.
     */
    private void myCancelNote() {
        JSONObject jData = new JSONObject();
        try {
            jData.put("noteno", noteno);
            jData.put("statetag", 0);
            // The shown time gets ":00" appended, so a 16-character yyyy-MM-dd HH:mm value is sent
            // with seconds.
            jData.put("notedate", textNotedate.getText().toString() + ":00");
        } catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }

        String jSign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), XsfyglActivity.instance.progtitle);
        String requestJson = "{\"sign\":" + jSign + ",\"data\":" + jData + "}";

        String requestUrl = userInfo.getApiurl() + "incomecost/commit.do";

        Handler mHandler = new Handler() {

            public void handleMessage(Message msg) {
                if (msg.what == 291) {
                    String strResult = msg.obj.toString();
                    try {
                        JSONObject jObj = new JSONObject(strResult);
                        int iAppCode = jObj.getInt("code");

                        if (iAppCode == 0) { //接口返回错误
                            ToastUtil.makeText(Xsfygl_noteActivity.this, jObj.getString("msg"), Toast.LENGTH_SHORT).show();
                            CustomProgressDialog.dismissprogress();
                        } else if (iAppCode < 0) {
                            setMsg(jObj.getString("msg"));
                            myRelogin(Xsfygl_noteActivity.this);
                        } else {
                            CustomProgressDialog.dismissprogress();
                            // The local state changes only after the server accepts, so a refused
                            // request leaves the form locked.
                            noteStatetag = 0;

                            int viewIndex = XsfyglActivity.instance.viewIndex;
                            XsfyglActivity.instance.datasetList.get(viewIndex).setStatetag(noteStatetag);

                            XsfyglActivity.instance.updateSingleRow(XsfyglActivity.instance.listView, viewIndex); //刷新单条记录
                            // With noteStatetag back at 0 and noteIsown still true, mySetStatus
                            // takes the editable branch.
                            mySetStatus();
                        }
                    } catch (JSONException ex) {
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(Xsfygl_noteActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        ex.printStackTrace();
                    }
                }
            }
        };

        CustomProgressDialog.showprogress(this, "", false);

        //开启线程
        new Thread(new AccessNetwork("POST", requestUrl, requestJson, mHandler)).start();
    }

    /**
     * Validates the picked ids and the amount, then sends either add.do for a new note or
     * update.do for an existing one, with the given state. The reply then updates the list screen:
     * an add appends a row and grows the total, and an update rewrites the selected row and
     * adjusts the total by the change in amount.
     */
    private void mySave(int statetag) {
        // Checks run in order (customer, house, cost item, amount) and stop at the first failure.
        if (custid < 0) {
            ToastUtil.makeText(this, "请选择客户!", Toast.LENGTH_SHORT).show();
            return;
        }

        // A new note already has the user's house by default, so this check fails only if that id
        // is not positive.
        if (houseid <= 0) {
            ToastUtil.makeText(this, "请选择店铺!", Toast.LENGTH_SHORT).show();
            return;
        }

        if (cgid <= 0) {
            ToastUtil.makeText(this, "请选择费用项目!", Toast.LENGTH_SHORT).show();
            return;
        }

        JSONObject jData = new JSONObject();
        // The endpoint name is appended below, after the amount has passed its check.
        String requestUrl = userInfo.getApiurl();

        // 对输入金额进行校检
        Double curr0 = 0.0;
        // Blank input, or input that does not parse as a double, leaves curr0 at 0, which is
        // rejected below.
        if (!ToolUtil.isNull(editCurr.getText().toString().trim())) {
            try {
                curr0 = ToolUtil.formatDouble(ToolUtil.formatDouble(Double.parseDouble(editCurr.getText().toString()), 2), 2);
            } catch (NumberFormatException e) {
                curr0 = 0.0;
            }
        }
        // Only zero is rejected here, so a negative amount is not stopped by this check.
        if (curr0 == 0) {
            ToastUtil.makeText(this, "请输入金额!", Toast.LENGTH_SHORT).show();
            editCurr.requestFocus();
            return;
        }
        // The field is rewritten with the two-decimal value that is about to be sent, so the user
        // sees exactly what goes to the server.
        editCurr.setText(ToolUtil.formatNumber(curr0, 2));

        try {
            // An existing note number goes into the body and selects update.do; without it the
            // server assigns a number, which the add branch of the handler reads from data.
            if (!"".equals(noteno)) {
                requestUrl += "incomecost/update.do";
                jData.put("noteno", noteno);
            } else {
                requestUrl += "incomecost/add.do";
            }

            jData.put("handno", editHandno.getText().toString());
            jData.put("remark", editRemark.getText().toString());
            // notedate gets ":00", so a yyyy-MM-dd HH:mm value reaches the server with seconds.
            jData.put("notedate", textNotedate.getText().toString() + ":00");
            jData.put("houseid", houseid);
            jData.put("custid", custid);
            jData.put("cgid", cgid);
            jData.put("curr", curr0);
            jData.put("statetag", statetag);

        } catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }

        String jSign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), XsfyglActivity.instance.progtitle);
        String requestJson = "{\"sign\":" + jSign + ",\"data\":" + jData + "}";

        // The amount is copied to a final local because the anonymous Handler can only capture
        // effectively final variables, and curr0 is reassigned above.
        double finalcurr0 = curr0;

        Handler mHandler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 291) {
                    CustomProgressDialog.dismissprogress();
                    String strResult = msg.obj.toString();
                    try {
                        JSONObject jObj = new JSONObject(strResult);
                        int iAppCode = jObj.getInt("code");
                        setMsg(jObj.getString("msg"));
                        if (iAppCode == 0) { //接口返回错误
                            ToastUtil.makeText(Xsfygl_noteActivity.this, getMsg(), Toast.LENGTH_SHORT).show();
                        } else if (iAppCode < 0) {
                            myRelogin(Xsfygl_noteActivity.this);
                        } else {
                            // noteno is still empty after an add, so this branch runs for every
                            // note added from this screen.
                            if ("".equals(noteno)) { //返回单据号
                                JSONObject fObj = new JSONObject(jObj.getString("data"));
                                Incomecost finfo = new Incomecost();
                                finfo.setNoteno(fObj.getString("noteno"));
                                finfo.setNotedate(textNotedate.getText().toString() + ":00");
                                finfo.setCustname(textCustname.getText().toString());
                                finfo.setCgname(textCgname.getText().toString());
                                finfo.setCurr(finalcurr0);
                                finfo.setStatetag(statetag);
                                finfo.setOperant(userInfo.getUsername());
                                finfo.setHousename(textHousename.getText().toString());

                                // The new row is built from the labels on screen plus the number
                                // returned by the server, and is handed to the list screen.
                                XsfyglActivity.instance.myAdd(finfo);

                                // 清空部分信息，以方便继续增加
                                ToastUtil.makeText(Xsfygl_noteActivity.this, "增加成功，请继续增加下一个...", Toast.LENGTH_SHORT).show();
                                // Amount and remark are cleared, but house, customer, cost item,
                                // date and hand number are kept, so the next note can reuse them.
                                editCurr.setText("");
                                editRemark.setText("");

                                // 更新总计金额
                                XsfyglActivity.instance.totalcurr += finalcurr0;
                                // The list total grows by the saved amount; for example, a total
                                // of 100.00 plus 25.50 shows 125.50.
                                XsfyglActivity.instance.textSumcurr.setText(ToolUtil.formatNumber(XsfyglActivity.instance.totalcurr, 2));
                            } else {
                                // This sets state 1 whatever statetag was, and callers in this
                                // class always pass 1, so the note is now submitted.
                                noteStatetag = 1;

                                // 更新记录表信息
                                int viewIndex = XsfyglActivity.instance.viewIndex;
                                // The selected row in the list screen is updated field by field
                                // from the form instead of being reloaded.
                                XsfyglActivity.instance.datasetList.get(viewIndex).setCgname(textCgname.getText().toString());
                                XsfyglActivity.instance.datasetList.get(viewIndex).setCustname(textCustname.getText().toString());
                                XsfyglActivity.instance.datasetList.get(viewIndex).setHousename(textHousename.getText().toString());
                                XsfyglActivity.instance.datasetList.get(viewIndex).setCurr(finalcurr0);
                                XsfyglActivity.instance.datasetList.get(viewIndex).setStatetag(noteStatetag);
                                XsfyglActivity.instance.datasetList.get(viewIndex).setNotedate(textNotedate.getText().toString() + ":00");

                                XsfyglActivity.instance.updateSingleRow(XsfyglActivity.instance.listView, viewIndex); //刷新单条记录

                                // 更新总计金额
                                XsfyglActivity.instance.totalcurr = XsfyglActivity.instance.totalcurr - XsfyglActivity.instance.curr0 + finalcurr0;
                                // XsfyglActivity.instance.curr0 holds the amount counted in the
                                // total for this row. With a total of 100, an old amount of 30 and
                                // a new one of 45, the total becomes 115 and curr0 becomes 45, so
                                // a second save subtracts 45, not 30.
                                XsfyglActivity.instance.curr0 = finalcurr0;
                                XsfyglActivity.instance.textSumcurr.setText(ToolUtil.formatNumber(XsfyglActivity.instance.totalcurr, 2));
                                // The note is now submitted, so this call switches the form to
                                // read-only.
                                mySetStatus();
                            }
                        }
                    } catch (JSONException ex) {
                        ToastUtil.makeText(Xsfygl_noteActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        ex.printStackTrace();
                    }
                }
            }
        };
        CustomProgressDialog.showprogress(this, "", false);

        //开启线程
        new Thread(new AccessNetwork("POST", requestUrl, requestJson, mHandler)).start();
    }
}
