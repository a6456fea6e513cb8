/*
 * Runs an Android screen that adds a new account book or edits, saves and deletes an existing one,
 * chosen by the "bookid" extra (zero means add). Each server call builds a JSON body in the form
 * {"sign":…,"data":…} and posts it with AccessNetwork on a new thread. A Handler then reads the
 * reply code on the UI thread. The screen reads and changes state on the list screen through the
 * static XjrjzActivity.instance: progtitle for signing, viewIndex for the edited row, and its list
 * and grid for refreshes. That screen must stay alive while this one is open.
 */
package com.evmedex.evydress.prog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evmedex.datepicker.CustomDatePicker;
import com.evmedex.evydress.BaseActivity;
import com.evmedex.evydress.R;
import com.evmedex.evydress.model.Accbook;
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

import org.json.JSONException;
import org.json.JSONObject;

public class Xjrjz1Activity extends BaseActivity {

    /**
     * Zero marks add mode, and the onCreate, init, mySave and myRightButtonClick branches all test
     * it; it never changes after onCreate, so after a successful add the next save adds again.
     */
    private Long bookid = 0L;
    /**
     * Kept as a field rather than a local so the save reply handler can copy the exact value that
     * was sent into the new Accbook.
     */
    private Double firstcurr = 0.0;

    private TextView textCreatedate;
    private EditText editFirstcurr;
    private EditText editBookname;
    private CheckBox checkboxNoused;

    private LSettingItem itemCreatedate;

    private CustomDatePicker datePickerCreatedate;

    private TopRightMenu mTopRightMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // myInit runs before the title and right button are touched below, since they are used
        // straight after it.
        setContentView(R.layout.activity_xjrjz1);

        myInit(true);

        Bundle params = getIntent().getExtras();
        // Bundle.getLong returns 0 when the key is absent, so a missing extra falls into add mode.
        bookid = params.getLong("bookid");
        if (bookid == 0) {
            textTitle.setText("增加账本");
            buttonRight.setBackgroundResource(R.drawable.go_save_32dp);
        } else {
            buttonRight.setBackgroundResource(R.drawable.go_more_32dp);
            textTitle.setText("修改账本");
        }

        init();

    }

    /**
     * Back navigation simply closes the screen without saving.
     */
    @Override
    protected void myReturn() {
        finish();
    }

    /**
     * 初始化功能函数
     */
    private void init() {
        textCreatedate = (TextView) findViewById(R.id.text_createdate);
        editFirstcurr = (EditText) findViewById(R.id.edit_firstcurr);
        editBookname = (EditText) findViewById(R.id.edit_bookname);
        itemCreatedate = (LSettingItem) findViewById(R.id.item_createdate);
        // Opens the picker preselected on the current date text, so that text must already hold a
        // date the picker can read; init sets today's date in add mode, and myLoad fills it in
        // edit mode.
        itemCreatedate.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean checkState) {
                datePickerCreatedate.show(textCreatedate.getText().toString());
            }
        });

        initDatePicker();

        // In edit mode the form starts empty and is filled only when the "get" reply reaches
        // myLoad.
        if (bookid > 0) {
            String url = userInfo.getApiurl()+"accbook/get.do";
            JSONObject j = new JSONObject();
            try {
                j.put("bookid", bookid);
                // The fieldlist asks the server for the columns that myLoad reads back, so adding
                // a field to the form means adding it here too.
                j.put("fieldlist", "a.bookid,a.bookname,a.createdate,a.statetag,a.firstcurr");
            } catch (JSONException e) {
                ToastUtil.makeText(Xjrjz1Activity.this, "系统错误，请重试!",
                        Toast.LENGTH_SHORT).show();
                return;
            }
            // The signature is put into the JSON text without quotes, so getSign must return text
            // that is already a valid JSON value or the body will not parse.
            String params = "{\"sign\":"+ HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), XjrjzActivity.instance.progtitle)+",\"data\":"+j+"}";

            // A Handler built with no arguments is bound to the looper of the thread that creates
            // it, here the UI thread, so handleMessage may touch views. Only messages whose what
            // is 291 are handled.
            Handler myHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // 更新UI的代码
                    if (msg.what == 291) {
                        // The progress dialog is dismissed only inside this branch, so a message
                        // with any other what leaves it showing.
                        CustomProgressDialog.dismissprogress();
                        String aString = msg.obj.toString();
                        JSONObject obj;
                        try {
                            obj = new JSONObject(aString);
                            int ret = obj.getInt("code");
                            setMsg(obj.getString("msg"));
                            // Reply codes: 0 shows the server message as a failure toast, a
                            // negative code forces a new login, and any positive code counts as
                            // success and carries the payload in "data".
                            if (ret == 0) {
                                ToastUtil.makeText(Xjrjz1Activity.this,
                                        getMsg(), Toast.LENGTH_SHORT).show();
                            } else if (ret < 0) {
                                myRelogin(Xjrjz1Activity.this);
                            } else {
                                myLoad(obj.getString("data"));
                            }
                        } catch (JSONException e) {
                            ToastUtil.makeText(Xjrjz1Activity.this,
                                    "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                }
            };
            CustomProgressDialog.showprogress(Xjrjz1Activity.this, "", false);
            AccessNetwork network = new AccessNetwork("POST", url, params, myHandler);
            new Thread(network).start();
        } else {
            editBookname.setText("");
            textCreatedate.setText(DateUtil.dateToStr(new Date()));
        }
    }

    /**
     * Unwraps the payload twice, because "list" is read as a string and parsed again into the book
     * record, then fills the form.
     */
    private void myLoad(String data) {
        System.out.println(">>>>>> "+data);
        try {
            JSONObject obj = new JSONObject(data);
            obj = new JSONObject(obj.getString("list"));

            editBookname.setText(obj.getString("bookname"));
            // Only the first ten characters of the server date are kept, which is the length the
            // date text holds in the rest of the screen.
            textCreatedate.setText(obj.getString("createdate").substring(0,10));
            Double aDouble = Double.parseDouble(obj.getString("firstcurr"));
            editFirstcurr.setText(ToolUtil.formatNumber(aDouble, 2));
        } catch (JSONException e) {
            ToastUtil.makeText(Xjrjz1Activity.this, "数据异常2:"+e.getMessage(),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void myRightButtonClick() {
        // A new book has nothing to delete, so the right button saves at once; an existing book
        // gets a save/delete menu instead.
        if (bookid == 0){
            mySave();
        } else {
            mTopRightMenu = new TopRightMenu(this);

            // The order of this list sets the positions used in the switch below: 0 saves and 1
            // deletes.
            List<MenuItem> menuItems = new ArrayList<>();
            menuItems.add(new MenuItem(R.drawable.menu_save_24dp, "保存"));
            menuItems.add(new MenuItem(R.drawable.menu_delete_24dp, "删除"));

            // For example, a display 1080 px wide gives a menu 432 px wide.
            int menuwidth = (int) (getWindowManager().getDefaultDisplay()
                    .getWidth() * 0.4);

            mTopRightMenu.setWidth(menuwidth) // 屏幕宽度的40%
                    .showIcon(true) // 显示菜单图标
                    .dimBackground(true) // 背景变暗
                    .needAnimationStyle(true) // 显示动画
                    .setAnimationStyle(R.style.TRM_ANIM_STYLE) // 指定动画
                    .addMenuList(menuItems) // 添加菜单项
                    .setOnMenuItemClickListener(
                            new TopRightMenu.OnMenuItemClickListener() {
                                @Override
                                public void onMenuItemClick(int position) {
                                    switch (position) {
                                        case 0:
                                            mySave();
                                            break;
                                        case 1:
                                            AlertDialog.Builder builder = new AlertDialog.Builder(Xjrjz1Activity.this);
                                            builder.setIcon(R.drawable.dialog_question);
                                            builder.setTitle("提示信息");
                                            builder.setMessage("您是否要删除当前账本?");
                                            builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {//添加"是"按钮
                                                    myDelete();
                                                }
                                            });

                                            // Pressing "否" does nothing; the dialog closes and the
                                            // book is kept.
                                            builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {//添加取消
                                                }
                                            });

                                            builder.show();//显示此对话框
                                            break;
                                    }
                                }
                            }).showAsDropDown(buttonRight);
        }
    }

    /**
     * 保存账本（新增或修改）
     */
    private void mySave() {
        // An empty name stops the save before any request; a name of only spaces passes this
        // check.
        if (editBookname.getText().toString().equals("")) {
            ToastUtil.makeText(Xjrjz1Activity.this, "请输入账本名称!",
                    Toast.LENGTH_SHORT).show();
            editBookname.requestFocus();
            return;
        }

        // A blank amount gives 0.0, and any text that does not parse, such as "12a", also gives
        // 0.0 without a warning; "12.5" gives 12.5.
        firstcurr = 0.0;
        if (!editFirstcurr.getText().toString().equals("")) {
            try {
                firstcurr = Double.parseDouble(editFirstcurr.getText()
                        .toString());
            } catch (Exception e) {
                firstcurr = 0.0;
            }
        }

        JSONObject j = new JSONObject();
        String url = userInfo.getApiurl();
        try {
            // Update sends bookid to name the record, while add sends statetag 0 and takes the new
            // id from the reply; both send name, amount and date.
            if (bookid > 0) {
                url += "accbook/update.do";
                j.put("bookid", bookid);
            } else {
                url += "accbook/add.do";
                j.put("statetag", 0);
            }
            j.put("bookname", editBookname.getText().toString());
            j.put("firstcurr", firstcurr);
            j.put("createdate", textCreatedate.getText().toString());

        } catch (JSONException e) {
            ToastUtil.makeText(Xjrjz1Activity.this, "系统错误，请重试!",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        String params = "{\"sign\":"+ HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), XjrjzActivity.instance.progtitle)+",\"data\":"+j+"}";

        Handler myHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // 更新UI的代码
                if (msg.what == 291) {
                    CustomProgressDialog.dismissprogress();
                    String aString = msg.obj.toString();

                    JSONObject obj;
                    try {
                        obj = new JSONObject(aString);
                        int ret = obj.getInt("code");
                        setMsg(obj.getString("msg"));
                        if (ret == 0) {
                            ToastUtil.makeText(Xjrjz1Activity.this,
                                    getMsg(), Toast.LENGTH_SHORT).show();
                        } else {
                            if (ret < 0) {
                                myRelogin(Xjrjz1Activity.this);
                            } else {
                                // After an add, the new row goes into the list screen and the name
                                // and amount are cleared but the date is kept, so several books
                                // can be entered in a row.
                                if (bookid == 0) {
                                    JSONObject o = new JSONObject(obj.getString("data"));

                                    Accbook accbook = new Accbook();
                                    // The server's new bookid is the one value that comes from the
                                    // reply; everything else is copied from the form and from
                                    // firstcurr.
                                    accbook.setBookid(o.getLong("bookid"));
                                    accbook.setBookname(editBookname.getText().toString());
                                    accbook.setFirstcurr(firstcurr);
                                    accbook.setCreatedate(textCreatedate.getText().toString());
                                    accbook.setStatetag(0);
                                    XjrjzActivity.instance.myAdd(accbook);
                                    ToastUtil.makeText(Xjrjz1Activity.this, "增加成功，请继续增加下一个...",
                                            Toast.LENGTH_SHORT).show();
                                    editBookname.setText("");
                                    editFirstcurr.setText("");
                                } else {
                                    // Only the book name is copied into the edited row at
                                    // viewIndex, so the list shows the new amount or date only
                                    // after it is reloaded. viewIndex must still point at the row
                                    // this screen opened.
                                    Integer viewIndex = XjrjzActivity.instance.viewIndex;
                                    XjrjzActivity.instance.datasetList.get(viewIndex).setBookname(editBookname.getText().toString());
                                    XjrjzActivity.instance
                                            .updateSingleRow(XjrjzActivity.instance.myGridView, viewIndex);
                                    finish();
                                }
                            }
                        }
                    } catch (JSONException e) {
                        ToastUtil.makeText(Xjrjz1Activity.this,
                                "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        CustomProgressDialog.showprogress(Xjrjz1Activity.this, "", false);
        AccessNetwork network = new AccessNetwork("POST", url, params, myHandler);
        new Thread(network).start();
    }

    /**
     * Asks the server to delete the current book; it runs only after the user confirms in the menu
     * dialog.
     */
    private void myDelete() {
        JSONObject j = new JSONObject();
        String url = userInfo.getApiurl();
        url += "accbook/delete.do";

        try {
            j.put("bookid", bookid);
        } catch (JSONException e) {
            ToastUtil.makeText(Xjrjz1Activity.this, "系统错误，请重试!",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        String params = "{\"sign\":"+ HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), XjrjzActivity.instance.progtitle)+",\"data\":"+j+"}";

        Handler myHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // 更新UI的代码
                if (msg.what == 291) {
                    CustomProgressDialog.dismissprogress();
                    String aString = msg.obj.toString();

                    JSONObject obj;
                    try {
                        obj = new JSONObject(aString);
                        int ret = obj.getInt("code");
                        setMsg(obj.getString("msg"));
                        if (ret == 0) {
                            ToastUtil.makeText(Xjrjz1Activity.this,
                                    getMsg(), Toast.LENGTH_SHORT).show();
                        } else {
                            if (ret < 0) {
                                // This branch calls myRelogin with no arguments, whereas the other
                                // handlers pass the activity.
                                myRelogin();
                            } else {
                                Integer viewIndex = XjrjzActivity.instance.viewIndex;
                                // The list screen removes the row at viewIndex and gets bookid
                                // with it; this screen then closes, since its book no longer
                                // exists.
                                XjrjzActivity.instance.myDelete(viewIndex, bookid);
                                finish();
                            }
                        }
                    } catch (JSONException e) {
                        ToastUtil.makeText(Xjrjz1Activity.this,
                                "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        CustomProgressDialog.showprogress(Xjrjz1Activity.this, "", false);
        AccessNetwork network = new AccessNetwork("POST", url, params, myHandler);
        new Thread(network).start();
    }



    //初始化日期选择器
    private void initDatePicker() {
        // The picker range is bounded by these two fixed day strings, converted with the time part
        // turned off.
        long beginTimestamp = DateUtil.str2Long("1900-01-01", false);
        long endTimestamp = DateUtil.str2Long("2099-12-31", false);

        datePickerCreatedate = new CustomDatePicker(this, new CustomDatePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
                // The chosen timestamp is turned back into day text, which mySave later sends as
                // createdate.
                textCreatedate.setText(DateUtil.long2Str(timestamp, false));
            }
        }, beginTimestamp, endTimestamp);
        // The picker cannot be dismissed by touching outside it or pressing back, so it closes
        // only through its own buttons.
        datePickerCreatedate.setCancelable(false);// 不允许点击屏幕或物理返回键关闭
        datePickerCreatedate.setCanShowPreciseTime(false);// 不显示时和分
        datePickerCreatedate.setScrollLoop(false);// 不允许循环滚动
        datePickerCreatedate.setCanShowAnim(false);// 不显示动画
    }
}
