/*
 * Shows one income note for viewing, adding, editing, committing, cancelling or deleting. With an
 * empty note number it opens a blank editable form; otherwise it fetches the note from the server,
 * fills the fields and locks them when the note has state 1 or belongs to another user. Each
 * server call wraps a JSON body with a signature, posts it on a background thread and handles the
 * reply on the UI thread through a Handler. After a successful call it updates the list screen's
 * rows and running total through FirstincomecurrActivity.instance.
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
import com.evmedex.evydress.help.CustHelpActivity;
import com.evmedex.evydress.help.HouseHelpActivity;
import com.evmedex.evydress.model.Firstincomecurr;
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
 * Needs FirstincomecurrActivity.instance to be alive. It reads progtitle for the title and the
 * request signature, and viewIndex for the row being edited. After a server call succeeds it
 * writes to datasetList, totalcurr, curr0 and textSumcurr.
 */
public class Firstincomecurr_noteActivity extends BaseActivity {

    private EditText editHandno;
    private EditText editRemark;
    private EditText editCurr;
    private TextView textNoteno;
    private TextView textNotedate;
    private TextView textCustname;
    private TextView textHousename;
    private LSettingItem itemCustname;
    private LSettingItem itemHousename;
    private LSettingItem itemNotedate;

    private CustomDatePicker datePickerNotedate;

    private  TopRightMenu mTopRightMenu ;

    /**
     * An empty string means a new, unsaved note. It is set once from the intent in onCreate and
     * selects the add or update endpoint, the title and what the right button does.
     */
    private  String noteno = "";
    private  String sTitle;
    /**
     * 0 means no shop is chosen yet, and mySave rejects any value up to 0.
     */
    private  Long houseid = 0L;
    /**
     * -1 means no customer is chosen yet. A picker result or a loaded note replaces it.
     */
    private  Long custid = -1L;

    /**
     * State 1 locks the form and offers only cancel in the menu. Any other value keeps the form
     * editable and offers commit and delete.
     */
    public  Integer noteStatetag = 0;
    /**
     * Stays true for a new note. After a load it is true only when the note's operant equals the
     * logged-in user name.
     */
    public  Boolean noteIsown = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firstincomecurr_noteno);
        myInit(true);

        // Read before initView, because mySetStatus builds the title from sTitle.
        sTitle = FirstincomecurrActivity.instance.progtitle;
        // The caller must supply this extra. An empty string opens a blank note.
        noteno = getIntent().getExtras().getString("noteno");

        initView();

    }

    @Override
    protected void myReturn() {
        finish();
    }

    private void initView() {

        ScrollView sc_view =(ScrollView)findViewById(R.id.sc_view);
        sc_view.setVerticalScrollBarEnabled(false);
        sc_view.setHorizontalScrollBarEnabled(false);

        editCurr = (EditText)findViewById(R.id.edit_curr);

        editHandno = (EditText)findViewById(R.id.edit_handno);
        editHandno.addTextChangedListener(new EditChangedListener(editHandno));

        textNoteno = (TextView) findViewById(R.id.text_noteno);
        textNotedate = (TextView) findViewById(R.id.text_notedate);

        editRemark = (EditText)findViewById(R.id.edit_remark);

        textHousename = (TextView) findViewById(R.id.text_housename);
        textCustname = (TextView) findViewById(R.id.text_custname);

        itemHousename = (LSettingItem) findViewById(R.id.item_housename);
        itemCustname = (LSettingItem) findViewById(R.id.item_custname);

        // The date picker must exist before mySetStatus wires the date item's click, which calls
        // show on it.
        initDatePicker();
        itemNotedate = (LSettingItem) findViewById(R.id.item_notedate);


        // New note: the shop defaults to the user's own shop and the date defaults to now. No
        // server call is made.
        if ("".equals(noteno))
        {
            houseid = AppmainActivity.instance.userInfo.getHouseid();
            textHousename.setText(AppmainActivity.instance.userInfo.getHousename());
            buttonRight.setBackgroundResource(R.drawable.go_save_32dp);

            houseid = AppmainActivity.instance.userInfo.getHouseid();
            textHousename.setText(AppmainActivity.instance.userInfo.getHousename());
            // The pattern gives 16 characters, which is the same length myLoad cuts from the
            // server date. Later sends append ":00" to add seconds.
            textNotedate.setText(DateUtil.dateToStr(new Date(),"yyyy-MM-dd HH:mm"));
            // With the default state 0 and ownership true, this takes the editable branch and
            // titles the screen as an add.
            mySetStatus();
        }
        else
        {
            // Existing note: the right button opens the action menu, and the fields are filled
            // when the get reply arrives.
            buttonRight.setBackgroundResource(R.drawable.go_more_32dp);

            String strUrl = userInfo.getApiurl() + "firstincomecurr/get.do";
            JSONObject jsbody = new JSONObject();
            try {
                jsbody.put("noteno", noteno);
                // "*" is sent as the field list; the reply is read by myLoad.
                jsbody.put("fieldlist", "*");
            } catch (JSONException ex) {
                ToastUtil.makeText(Firstincomecurr_noteActivity.this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
                return;
            }
            // The signature is spliced in unquoted, so getSign's result must already be valid JSON
            // text. The body then becomes the "data" member.
            String string = "{\"sign\":" + HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), FirstincomecurrActivity.instance.progtitle) +
                    ",\"data\":" + jsbody + "}";

            // The Handler is created on the UI thread, so handleMessage runs there and may touch
            // views after the network thread posts the reply.
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Only messages whose what equals 291 are handled; any other message is
                    // ignored and the progress dialog stays up.
                    if (msg.what == 291) {
                        // The dialog is dismissed before parsing, so a malformed reply also clears
                        // it.
                        CustomProgressDialog.dismissprogress();
                        String jsRet = msg.obj.toString();
                        JSONObject jsobj;
                        try {

                            jsobj = new JSONObject(jsRet);
                            // Code 0 only shows the server's message, a negative code sends the
                            // user to log in again, and any positive code is taken as success.
                            int code = jsobj.getInt("code");
                            setMsg( jsobj.getString("msg"));
                            if (code == 0) {
                                ToastUtil.makeText(Firstincomecurr_noteActivity.this, getMsg(), Toast.LENGTH_SHORT).show();
                            } else if (code < 0) {
                                myRelogin(Firstincomecurr_noteActivity.this);
                            } else {
                                myLoad(jsobj.getString("data"));
                            }
                        } catch (JSONException ex) {
                            ToastUtil.makeText(Firstincomecurr_noteActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                            ex.printStackTrace();
                        }
                    }
                }
            };
            CustomProgressDialog.showprogress(this, "", false);
            // AccessNetwork posts to the Handler from this thread. The UI thread never blocks on
            // the request.
            new Thread(new AccessNetwork("POST", strUrl, string, handler)).start();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only positive result codes are handled. A result of 0 or below, which includes a
        // cancelled picker, leaves the fields as they were.
        if(resultCode <= 0) return;
        switch(requestCode) {
            case 102://选择店铺
                textHousename.setText(data.getStringExtra("housename"));
                // A missing extra yields 0, which mySave later rejects as no shop.
                houseid = data.getLongExtra("houseid", 0);
                break;
            case 107://选择供应商
                textCustname.setText(data.getStringExtra("custname"));
                // A missing extra yields 0, which passes mySave's customer check because that
                // check only rejects negatives.
                custid = data.getLongExtra("custid", 0);
                break;
        }
    }

    private void myLoad(String jsRet) {
        JSONObject jsonObject;
        JSONArray jsonArray;
        try {
            jsonObject = new JSONObject(jsRet);
            // "list" holds a JSON array as text, and only its first element is read. An empty list
            // throws and ends in the data-error toast.
            jsonArray = new JSONArray(jsonObject.getString("list"));
            JSONObject obj = jsonArray.getJSONObject(0);

            Double curr = obj.getDouble("curr");

            editCurr.setText(ToolUtil.formatNumber(curr, 2));

            // Keeps the first 16 characters, the "yyyy-MM-dd HH:mm" part, so seconds are dropped
            // to match the picker's format. A shorter string throws
            // StringIndexOutOfBoundsException, which this catch does not handle.
            textNotedate.setText(obj.getString("notedate").substring(0,16));
            textNoteno.setText(obj.getString("noteno"));
            editHandno.setText(obj.getString("handno"));
            editRemark.setText(obj.getString("remark"));

            textHousename.setText(obj.getString("housename"));
            houseid = obj.getLong("houseid");

            textCustname.setText(obj.getString("custname"));
            custid = obj.getLong("custid");

            // The loaded state and ownership decide below whether the form is locked.
            noteStatetag = obj.getInt("statetag");
            noteIsown = obj.getString("operant").equals(userInfo.getUsername());

            mySetStatus();

        } catch (JSONException e) {
            ToastUtil.makeText(this, "数据异常2:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void mySetStatus() {

        // A note is locked when it is committed (state 1) or when another user made it.
        if (noteStatetag == 1 || !noteIsown) {

            textTitle.setText("浏览" + sTitle);
            itemCustname.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
            itemHousename.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
            itemNotedate.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
            editRemark.setEnabled(false);
            editHandno.setEnabled(false);
            editCurr.setEnabled(false);
            itemCustname.setmOnLSettingItemClick(null);
            itemHousename.setmOnLSettingItemClick(null);
            itemNotedate.setmOnLSettingItemClick(null);
            // A committed note the user owns keeps its button, so the menu can still offer cancel.
            if (!noteIsown) {
                buttonRight.setVisibility(View.GONE);
            }

        } else {

            // In the editable branch the title tells an add from an edit by whether a note number
            // exists.
            if(noteno.equals("")) {
                textTitle.setText("增加" + sTitle);
            }
            else {
                textTitle.setText("修改" + sTitle);
            }

            itemCustname.findViewById(R.id.iv_righticon).setVisibility(View.VISIBLE);
            itemHousename.findViewById(R.id.iv_righticon).setVisibility(View.VISIBLE);
            itemNotedate.findViewById(R.id.iv_righticon).setVisibility(View.VISIBLE);

            editRemark.setEnabled(true);
            editHandno.setEnabled(true);
            editCurr.setEnabled(true);

            // Request code 107 matches the customer case in onActivityResult.
            itemCustname.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
                @Override
                public void click(boolean isChecked) {
                    Intent intent = new Intent();
                    intent.setClass(Firstincomecurr_noteActivity.this, CustHelpActivity.class);
                    startActivityForResult(intent,107);
                }
            });

            // Request code 102 matches the shop case in onActivityResult.
            itemHousename.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
                @Override
                public void click(boolean isChecked) {
                    Intent intent = new Intent();
                    intent.setClass(Firstincomecurr_noteActivity.this, HouseHelpActivity.class);
                    startActivityForResult(intent, 102);
                }
            });

            itemNotedate.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
                @Override
                public void click(boolean isChecked) {
                    // Opens the picker at the date currently shown, which must be in the same
                    // "yyyy-MM-dd HH:mm" form.
                    datePickerNotedate.show(textNotedate.getText().toString());
                }
            });
        }
    }

    /**
     * Builds the note-date picker once. Its callback writes the chosen timestamp back into
     * textNotedate, which mySave reads when sending.
     */
    private void initDatePicker() {
        datePickerNotedate = new CustomDatePicker(this, new CustomDatePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp)
            {
                textNotedate.setText(DateUtil.long2Str(timestamp,true));
            }
        }, "1900-01-01 18:00", "2099-12-31 23:59");
        datePickerNotedate.setCancelable(false);
        datePickerNotedate.setCanShowPreciseTime(true);
        datePickerNotedate.setScrollLoop(false);
        datePickerNotedate.setCanShowAnim(false);
    }

    @Override
    protected void myRightButtonClick() {
        // A new note has no menu: the button saves it straight away with state 1.
        if (noteno.equals("")) {
            mySave(1);
            return;
        }
        mTopRightMenu = new TopRightMenu(this);
        List<MenuItem> menuItems = new ArrayList<>();

        // The menu depends on state and ownership. An owned committed note gets cancel, an owned
        // uncommitted note gets commit and delete, and a note owned by someone else gets no items.
        if (noteStatetag == 1) {
            if (noteIsown) {
                menuItems.add(new MenuItem(R.drawable.menu_cancel_24dp, "撤单"));
            }
        } else {
            if (noteIsown) {
                menuItems.add(new MenuItem(R.drawable.menu_commit_24dp, "提交"));
                menuItems.add(new MenuItem(R.drawable.menu_delete_24dp, "删除"));
            }
        }

        // The menu is 40% of the screen width, truncated. A 1080-pixel screen gives 432.0, so the
        // width is 432.
        int screen = getWindowManager().getDefaultDisplay().getWidth();
        double aa = screen * 0.4;
        int menuWidth = (int) aa;
        mTopRightMenu
                .setWidth(menuWidth)
                .showIcon(true)
                .dimBackground(true)
                .needAnimationStyle(true)
                .setAnimationStyle(R.style.TRM_ANIM_STYLE)
                .addMenuList(menuItems)
                .setOnMenuItemClickListener(new TopRightMenu.OnMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position) {
                        // The action is chosen by the item's label, so these strings must match
                        // the labels added above.
                        MenuItem m = mTopRightMenu.getMenuItemList().get(position);
                        String menuStr = m.getText();
                        if (menuStr.equals("删除")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(Firstincomecurr_noteActivity.this);
                            builder.setIcon(R.drawable.dialog_question);
                            builder.setTitle("提示信息");
                            builder.setMessage("您是否要删除当前记录?");

                            builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    myDelete();
                                }
                            });

                            builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            builder.show();

                        } else if (menuStr.equals("提交")) {
                            // Commit goes through mySave, which posts to the update endpoint
                            // because noteno is set.
                            mySave(1);
                        }
                        else if (menuStr.equals("撤单")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(Firstincomecurr_noteActivity.this);
                            builder.setIcon(R.drawable.dialog_question);
                            builder.setTitle("提示信息");
                            builder.setMessage("您是否要确认要撤单?");

                            builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    myCancelNote();
                                }
                            });

                            builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            builder.show();

                        }
                    }
                })
                .showAsDropDown(buttonRight);

    }

    private void myDelete() {
        // Deletes the note on the server. On success it removes the list row at viewIndex and
        // closes the screen.
        JSONObject jsbody = new JSONObject();
        String strUrl = userInfo.getApiurl() + "firstincomecurr/delete.do";
        try {
            jsbody.put("noteno", noteno);
        } catch (JSONException ex) {
            ToastUtil.makeText(Firstincomecurr_noteActivity.this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        // This uses the same signature-and-data wrapper as the other requests.
        String string = "{\"sign\":" + HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), FirstincomecurrActivity.instance.progtitle) +
                ",\"data\":" + jsbody + "}";

        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 291) {
                    CustomProgressDialog.dismissprogress();
                    String jsRet = msg.obj.toString();
                    JSONObject jsobj;
                    try {

                        jsobj = new JSONObject(jsRet);
                        int code = jsobj.getInt("code");
                        setMsg(jsobj.getString("msg"));
                        if (code == 0) {
                            ToastUtil.makeText(Firstincomecurr_noteActivity.this, getMsg(), Toast.LENGTH_SHORT).show();
                        } else if (code < 0) {
                            myRelogin();
                        } else {
                            // The list row is removed before finish, so the list is already
                            // current when the user returns to it.
                            FirstincomecurrActivity.instance.myDelete(FirstincomecurrActivity.instance.viewIndex,noteno);
                            finish();
                        }
                    } catch (JSONException ex) {
                        ToastUtil.makeText(Firstincomecurr_noteActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        ex.printStackTrace();
                    }
                }
            }
        };
        CustomProgressDialog.showprogress(this, "", false);
        new Thread(new AccessNetwork("POST", strUrl, string, handler)).start();
    }

    /**
     * Cancels a committed note by posting it to the commit endpoint with state 0. On success it
     * unlocks the form and updates the list row.
     */
    private void myCancelNote() {

        String strUrl;

        JSONObject jsbody = new JSONObject();

        try {
            jsbody.put("noteno", noteno);
            jsbody.put("statetag", 0);
            // The date is sent back with ":00" added, the same form that mySave sends.
            jsbody.put("notedate", textNotedate.getText().toString() + ":00");
        } catch (JSONException ex) {
            ToastUtil.makeText(Firstincomecurr_noteActivity.this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }

        String string = "{\"sign\":" + HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), FirstincomecurrActivity.instance.progtitle) +
                ",\"data\":" + jsbody + "}";
        strUrl = userInfo.getApiurl() + "firstincomecurr/commit.do";

        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Unlike the other handlers, this one dismisses the progress dialog inside each
                // branch rather than before parsing.
                if (msg.what == 291) {
                    String jsRet = msg.obj.toString();
                    JSONObject jsobj;
                    try {
                        jsobj = new JSONObject(jsRet);
                        int code = jsobj.getInt("code");
                        if (code == 0) {
                            ToastUtil.makeText(Firstincomecurr_noteActivity.this, jsobj.getString("msg"), Toast.LENGTH_SHORT).show();
                            CustomProgressDialog.dismissprogress();
                        } else if (code < 0) {
                            setMsg( jsobj.getString("msg"));
                            myRelogin(Firstincomecurr_noteActivity.this);
                        } else {
                            CustomProgressDialog.dismissprogress();

                            // State 0 makes the mySetStatus call below take the editable branch
                            // again.
                            noteStatetag = 0;

                            Integer idx = FirstincomecurrActivity.instance.viewIndex;

                            // Only the state changes in the list row. The amount and total are
                            // left as they are.
                            FirstincomecurrActivity.instance.datasetList.get(idx).setStatetag(noteStatetag);

                            FirstincomecurrActivity.instance.updateSingleRow(FirstincomecurrActivity.instance.listView,
                                    idx);

                            mySetStatus();

                        }
                    } catch (JSONException ex) {
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(Firstincomecurr_noteActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        ex.printStackTrace();
                    }
                }
            }
        };
        CustomProgressDialog.showprogress(this, "", false);
        new Thread(new AccessNetwork("POST", strUrl, string, handler)).start();

    }

    /**
     * Checks the form, posts it to add.do or update.do with the given state, and mirrors the
     * result into the list screen. Every caller here passes 1.
     */
    private  void mySave(final  int statetag) {

        // custid starts at -1 and only becomes non-negative after a customer is picked or a note
        // is loaded.
        if (custid < 0) {
            ToastUtil.makeText(this, "请选择客户!", Toast.LENGTH_SHORT).show();
            return;
        }
        // houseid starts at 0 and becomes valid through the user's shop, a picker result or a
        // loaded note.
        if (houseid <= 0) {
            ToastUtil.makeText(this, "请选择店铺!", Toast.LENGTH_SHORT).show();
            return;
        }

        JSONObject jsbody = new JSONObject();
        String strUrl = userInfo.getApiurl();
        String string;

        // Empty text or text that fails to parse leaves the amount at 0. For example "abc" throws
        // NumberFormatException, becomes 0 and triggers the prompt below.
        Double d = 0.0;
        if (!ToolUtil.isNull(editCurr.getText().toString().trim())) {
            try {
                d = Double.parseDouble(editCurr.getText().toString());
            } catch (NumberFormatException ex) {
                d = 0.0;
            }
            d = ToolUtil.formatDouble(d, 2);
            d = ToolUtil.formatDouble(d, 2);
        }

        // An entered value of 0 is rejected as well as an empty one.
        if (d == 0) {
            ToastUtil.makeText(Firstincomecurr_noteActivity.this, "请输入金额!", Toast.LENGTH_SHORT).show();
            editCurr.requestFocus();
            return;
        }

        // The amount is copied into a final local so the reply handler can use it after this
        // method returns.
        final Double curr = d;
        // The field is rewritten with two decimals, so the screen shows the value that is sent.
        editCurr.setText(ToolUtil.formatNumber(d, 2));

        try {

            // With a note number this is an update and the number goes in the body. Without one it
            // is an add and the server assigns the number.
            if (!("".equals(noteno))) {
                strUrl += "firstincomecurr/update.do";
                jsbody.put("noteno", noteno);
            } else {
                strUrl += "firstincomecurr/add.do";
            }

            jsbody.put("handno", editHandno.getText().toString());
            jsbody.put("remark", editRemark.getText().toString());
            // Adds seconds to the shown "yyyy-MM-dd HH:mm" text.
            jsbody.put("notedate", textNotedate.getText().toString() + ":00");
            jsbody.put("houseid", houseid);
            jsbody.put("custid", custid);
            jsbody.put("curr", curr);
            jsbody.put("statetag", statetag);

        } catch (JSONException ex) {
            ToastUtil.makeText(Firstincomecurr_noteActivity.this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }

        string = "{\"sign\":" + HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), FirstincomecurrActivity.instance.progtitle) +
                ",\"data\":" + jsbody + "}";

        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 291) {
                    CustomProgressDialog.dismissprogress();
                    String jsRet = msg.obj.toString();
                    JSONObject jsobj;
                    try {

                        jsobj = new JSONObject(jsRet);
                        int code = jsobj.getInt("code");
                        setMsg(jsobj.getString("msg"));
                        if (code == 0) {
                            ToastUtil.makeText(Firstincomecurr_noteActivity.this, getMsg(), Toast.LENGTH_SHORT).show();
                        } else if (code < 0) {
                            myRelogin(Firstincomecurr_noteActivity.this);
                        } else {
                            // Add path: the new list row is built from the screen's text, and only
                            // the note number is taken from the reply.
                            if("".equals(noteno)) {
                                JSONObject obj= new JSONObject(jsobj.getString("data"));
                                Firstincomecurr currnote1 = new Firstincomecurr();
                                currnote1.setNoteno(obj.getString("noteno"));
                                currnote1.setNotedate(textNotedate.getText().toString() + ":00");
                                currnote1.setCustname(textCustname.getText().toString());
                                currnote1.setCurr(curr);
                                currnote1.setStatetag(statetag);
                                currnote1.setOperant(userInfo.getUsername());
                                currnote1.setHousename(textHousename.getText().toString());

                                FirstincomecurrActivity.instance.myAdd(currnote1);

                                ToastUtil.makeText(Firstincomecurr_noteActivity.this, "增加成功，请继续增加下一个...", Toast.LENGTH_SHORT).show();
                                // Only the amount and remark are cleared, while customer, shop and
                                // date stay for the next entry. noteno stays empty, so the next
                                // save also adds.
                                editCurr.setText("");
                                editRemark.setText("");
                                // A new note adds its full amount to the list total.
                                FirstincomecurrActivity.instance.totalcurr += curr;
                                FirstincomecurrActivity.instance.textSumcurr.setText(ToolUtil.formatNumber(FirstincomecurrActivity.instance.totalcurr, 2));
                            }
                            else
                            {
                                // A successful update is saved with state 1, so the note becomes
                                // committed and mySetStatus below locks the form.
                                noteStatetag = 1;

                                // viewIndex must still point at the row that opened this note;
                                // every field shown in the list is copied into that row.
                                Integer idx = FirstincomecurrActivity.instance.viewIndex;

                                FirstincomecurrActivity.instance.datasetList.get(idx).setCustname(textCustname.getText().toString());
                                FirstincomecurrActivity.instance.datasetList.get(idx).setHousename(textHousename.getText().toString());
                                FirstincomecurrActivity.instance.datasetList.get(idx).setCurr(curr);
                                FirstincomecurrActivity.instance.datasetList.get(idx).setStatetag(noteStatetag);
                                FirstincomecurrActivity.instance.datasetList.get(idx).setNotedate(textNotedate.getText().toString() + ":00");
                                FirstincomecurrActivity.instance.updateSingleRow(FirstincomecurrActivity.instance.listView,
                                        idx);

                                // The running total swaps this row's old amount for the new one.
                                // For example, a total of 500.00 with curr0 200.00, saved as
                                // 250.00, gives 550.00. curr0 must still hold the amount the row
                                // had before this save.
                                FirstincomecurrActivity.instance.totalcurr = FirstincomecurrActivity.instance.totalcurr - FirstincomecurrActivity.instance.curr0 + curr;
                                // Recording the new amount as curr0 lets a later save on this
                                // screen subtract the right old value.
                                FirstincomecurrActivity.instance.curr0 = curr;
                                FirstincomecurrActivity.instance.textSumcurr.setText(ToolUtil.formatNumber(FirstincomecurrActivity.instance.totalcurr, 2));

                                mySetStatus();
                            }
                        }
                    } catch (JSONException ex) {
                        ToastUtil.makeText(Firstincomecurr_noteActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        ex.printStackTrace();
                    }
                }
            }
        };
        CustomProgressDialog.showprogress(this, "", false);
        new Thread(new AccessNetwork("POST", strUrl, string, handler)).start();
    }
}
