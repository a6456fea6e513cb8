/*
 * Android screen for one housecost note that can be opened blank, loaded, edited, submitted,
 * cancelled or deleted against a JSON web API. onCreate reads the "noteno" extra: an empty value
 * starts a blank form, otherwise initView posts to housecost/get.do and myLoad fills the fields.
 * mySetStatus switches the form between read-only and editable from noteStatetag and noteIsown,
 * and it is called again whenever either changes. Picker screens return the house, payment and
 * cost-category choices through onActivityResult. Each request runs on a new thread, and its
 * Handler updates HousefyglActivity.instance's list rows and running total.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.evmedex.datepicker.CustomDatePicker;
import com.evmedex.evydress.AppmainActivity;
import com.evmedex.evydress.BaseActivity;
import com.evmedex.evydress.R;
import com.evmedex.evydress.help.ChargesHelpActivity;
import com.evmedex.evydress.help.HouseHelpActivity;
import com.evmedex.evydress.help.PayHelpActivity;
import com.evmedex.evydress.model.Housecost;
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
 * Holds the form state for a single note; HousefyglActivity.instance must already exist, because
 * its title, viewIndex, datasetList and totalcurr are read and written here.
 */
public class Housefygl_noteActivity extends BaseActivity {
    private EditText editCurr, editHandno, editRemark;
    private TextView textNoteno, textNotedate, textHousename, textPayname, textCgname;
    private RadioGroup radiogroupFs;
    private RadioButton radioFs0, radioFs1;
    /**
     * 1 makes the form read-only and limits the menu to cancelling; any other value keeps it
     * editable. It is taken from the loaded record, reset to 0 after a cancel and set to 1 after
     * an update.
     */
    public Integer noteStatetag = 0;
    /**
     * Ids chosen in the pickers or loaded with the record. payid starts at -1 because mySave
     * rejects only payid < 0, so 0 counts as a valid choice, while houseid and cgid must be above
     * 0.
     */
    private Long houseid = 0L, payid = -1L, cgid = 0L;
    /**
     * True when the loaded record's operant equals the current username; a new note keeps the
     * default true, so it is editable.
     */
    public Boolean noteIsown = true;
    private TopRightMenu mTopRightMenu;
    /**
     * An empty noteno means a new note. It selects the add or update URL, the title prefix and
     * what the right button does.
     */
    private String sTitle, noteno = "";
    private LSettingItem itemHousename, itemNotedate, itemPayname, itemCgname;
    private CustomDatePicker datePickerNotedate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_housefygl_noteno);
        myInit(true);

        sTitle = HousefyglActivity.instance.progtitle;
        // The starting intent must carry extras with a "noteno" entry; an empty string opens a
        // blank form.
        noteno = getIntent().getExtras().getString("noteno");

        // Runs after noteno is read, because initView branches on it.
        initView();
    }

    /**
     * Closes the screen without sending anything to the server.
     */
    protected void myReturn() {
        finish();
    }

    /**
     * Binds the views, then either fills defaults for a new note and returns, or starts an
     * asynchronous load of the existing note.
     */
    private void initView() {
        ScrollView scrollView = findViewById(R.id.sc_view);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setHorizontalScrollBarEnabled(false);

        editCurr = findViewById(R.id.edit_curr);
        editHandno = findViewById(R.id.edit_handno);
        editHandno.addTextChangedListener(new EditChangedListener(editHandno));

        textNoteno = findViewById(R.id.text_noteno);
        textNotedate = findViewById(R.id.text_notedate);

        editRemark = findViewById(R.id.edit_remark);

        textHousename = findViewById(R.id.text_housename);

        textPayname = findViewById(R.id.text_payname);

        textCgname = findViewById(R.id.text_cgname);

        radiogroupFs = findViewById(R.id.radiogrp_fs);
        radioFs0 = findViewById(R.id.radio_fs0);
        radioFs1 = findViewById(R.id.radio_fs1);

        itemHousename = findViewById(R.id.item_housename);
        itemPayname = findViewById(R.id.item_payname);
        itemCgname = findViewById(R.id.item_cgname);
        // The picker is built before mySetStatus runs, because the note-date click handler calls
        // datePickerNotedate.show.
        initDatePicker();
        itemNotedate = findViewById(R.id.item_notedate);

        // New-note branch. The house comes from the user's profile and the time is the current
        // minute. payid stays -1 and cgid stays 0, so mySave forces both to be picked before
        // saving.
        if ("".equals(noteno)) {
            houseid = AppmainActivity.instance.userInfo.getHouseid();
            textHousename.setText(AppmainActivity.instance.userInfo.getHousename());

            // Save icon: for an empty noteno, myRightButtonClick saves straight away instead of
            // opening the menu.
            buttonRight.setBackgroundResource(R.drawable.go_save_32dp);
            houseid = AppmainActivity.instance.userInfo.getHouseid();
            textHousename.setText(AppmainActivity.instance.userInfo.getHousename());
            // The "yyyy-MM-dd HH:mm" format has 16 characters, the same length myLoad cuts server
            // dates to; mySave and myCancelNote append ":00" for seconds.
            textNotedate.setText(DateUtil.dateToStr(new Date(), "yyyy-MM-dd HH:mm"));
            radioFs0.setChecked(false);
            // The second radio is checked by default, so fs becomes 1 unless that radio's label is
            // "收入".
            radioFs1.setChecked(true);
            mySetStatus();
            return;
        }
        // An existing note shows the menu icon; the fields stay empty until the get response
        // arrives.
        buttonRight.setBackgroundResource(R.drawable.go_more_32dp);

        // 加载基本数据
        String surl = userInfo.getApiurl() + "housecost/get.do";
        String params = "";
        // The request data carries the note number and fieldlist "*".
        JSONObject paramsBean = new JSONObject();
        try {
            paramsBean.put("noteno", noteno);
            paramsBean.put("fieldlist", "*");

        } catch (JSONException e) {
            ToastUtil.makeText(Housefygl_noteActivity.this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        // The signature is built from account id, user id, access key and the list screen's title.
        // It is concatenated into the envelope without quotes, so its text goes into the JSON body
        // as-is.
        String sign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), HousefyglActivity.instance.progtitle);
        params = "{" + "\"sign\":" + sign + ",\"data\":" + paramsBean + "}";

        // The Handler is created on the main thread, so handleMessage runs there and may touch
        // views. Response protocol: code 0 means the server's msg is only shown, a negative code
        // triggers re-login, and a positive code carries "data".
        Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                // Only messages with what 291 are handled; any other message leaves the progress
                // dialog open.
                if (msg.what == 291) {
                    CustomProgressDialog.dismissprogress();
                    String result = msg.obj.toString();
                    try {
                        JSONObject jsonObj = new JSONObject(result);
                        int rc = jsonObj.getInt("code");
                        setMsg(jsonObj.getString("msg"));
                        if (rc == 0) {
                            ToastUtil.makeText(Housefygl_noteActivity.this, getMsg(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (rc < 0) {
                            myRelogin(Housefygl_noteActivity.this);
                            return;
                        }

                        myLoad(jsonObj.getString("data"));

                    } catch (JSONException e) {
                        ToastUtil.makeText(Housefygl_noteActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                }
            }
        };
        // The progress dialog is non-cancelable and is closed only inside the handler.
        CustomProgressDialog.showprogress(this, "", false);
        AccessNetwork acc = new AccessNetwork("POST", surl, params, handler);
        // The POST runs on its own thread so the UI thread is not blocked while waiting.
        new Thread(acc).start();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only positive result codes are accepted. RESULT_CANCELED (0) and RESULT_OK (-1) are both
        // ignored, so the picker screens must finish with a positive code.
        if (resultCode <= 0) {
            return;
        }

        switch (requestCode) {
            case 115:// 费用类别
                textCgname.setText(data.getStringExtra("cgname"));
                // A missing id extra reads as 0. mySave then rejects it for the cost category and
                // house, but accepts it for the payment method.
                cgid = data.getLongExtra("cgid", 0);
                break;
            case 114:// 收支方式
                textPayname.setText(data.getStringExtra("payname"));
                payid = data.getLongExtra("payid", 0);
                break;
            case 102:// 所属店铺
                textHousename.setText(data.getStringExtra("housename"));
                houseid = data.getLongExtra("houseid", 0);
                break;
        }
    }

    /**
     * Expects "data" to be an object whose "list" is an array, and uses only element 0. An empty
     * list or any missing key throws JSONException, which ends in the "数据异常2" toast and leaves the
     * remaining fields unfilled.
     */
    private void myLoad(String slist) {
        try {
            JSONObject jsonlist = new JSONObject(slist);
            // 转换list
            JSONArray json = new JSONArray(jsonlist.getString("list"));
            JSONObject jo = json.getJSONObject(0);

            Double dcurr = jo.getDouble("curr");
            // The amount is shown with two decimals through ToolUtil.formatNumber.
            editCurr.setText(ToolUtil.formatNumber(dcurr, 2));

            // Keeps the first 16 characters, which drops the seconds so the text matches the form
            // used when creating and saving.
            textNotedate.setText(jo.getString("notedate").substring(0, 16));

            textNoteno.setText(jo.getString("noteno"));
            editHandno.setText(jo.getString("handno"));

            editRemark.setText(jo.getString("remark"));

            textHousename.setText(jo.getString("housename"));
            houseid = jo.getLong("houseid");

            textPayname.setText(jo.getString("payname"));
            payid = jo.getLong("payid");

            textCgname.setText(jo.getString("cgname"));
            cgid = jo.getLong("cgid");

            // Any fs value other than 0 or 1 leaves both radios as they were.
            switch (jo.getInt("fs")) {
                case 0:
                    radioFs0.setChecked(true);
                    radioFs1.setChecked(false);
                    break;
                case 1:
                    radioFs0.setChecked(false);
                    radioFs1.setChecked(true);
                    break;
            }

            noteStatetag = jo.getInt("statetag");
            // Ownership is decided by comparing the operant name with the logged-in username, not
            // by an id.
            noteIsown = jo.getString("operant").equals(userInfo.getUsername());
            // Applied last, after all fields are filled, so the title and editability reflect the
            // loaded state.
            mySetStatus();

        } catch (JSONException ex) {
            ToastUtil.makeText(Housefygl_noteActivity.this, "数据异常2:" + ex.getMessage(), Toast.LENGTH_SHORT).show();

        }

    }

    /**
     * Read-only when the note is submitted (statetag 1) or belongs to someone else. That mode
     * hides the arrow icons, disables the inputs and removes the click handlers. The right button
     * is hidden only for non-owners, so an owner of a submitted note can still reach the cancel
     * item. Otherwise the title becomes "增加" or "修改" by noteno, and the handlers are attached
     * again, which is what reopens editing after a cancel.
     */
    private void mySetStatus() {// 设置单据状态
        if (noteStatetag == 1 || !noteIsown) {
            textTitle.setText("浏览" + sTitle);
            itemPayname.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
            itemCgname.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
            itemHousename.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
            itemNotedate.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
            editRemark.setEnabled(false);
            editHandno.setEnabled(false);
            editCurr.setEnabled(false);
            // Passing null detaches the picker launches, so tapping a read-only row does nothing.
            itemPayname.setmOnLSettingItemClick(null);
            itemCgname.setmOnLSettingItemClick(null);
            itemHousename.setmOnLSettingItemClick(null);
            itemNotedate.setmOnLSettingItemClick(null);
            radioFs0.setEnabled(false);
            radioFs1.setEnabled(false);
            if (!noteIsown) {
                buttonRight.setVisibility(View.GONE);
            }
        } else {
            if (noteno.equals("")) {
                textTitle.setText("增加" + sTitle);
            } else {
                textTitle.setText("修改" + sTitle);
            }


            itemPayname.findViewById(R.id.iv_righticon).setVisibility(View.VISIBLE);
            itemCgname.findViewById(R.id.iv_righticon).setVisibility(View.VISIBLE);
            itemHousename.findViewById(R.id.iv_righticon).setVisibility(View.VISIBLE);
            itemNotedate.findViewById(R.id.iv_righticon).setVisibility(View.VISIBLE);
            editRemark.setEnabled(true);
            editHandno.setEnabled(true);
            editCurr.setEnabled(true);
            radioFs0.setEnabled(true);
            radioFs1.setEnabled(true);

            // Each picker is started with the request code that onActivityResult maps back to the
            // matching field and id.
            itemPayname.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
                @Override
                public void click(boolean isChecked) {
                    Intent ite = new Intent();
                    ite.setClass(Housefygl_noteActivity.this, PayHelpActivity.class);
                    startActivityForResult(ite, 114);
                }
            });

            itemCgname.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
                @Override
                public void click(boolean isChecked) {
                    Intent ite = new Intent();
                    ite.setClass(Housefygl_noteActivity.this, ChargesHelpActivity.class);
                    startActivityForResult(ite, 115);
                }
            });

            itemHousename.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
                @Override
                public void click(boolean isChecked) {
                    Intent ite = new Intent();
                    ite.setClass(Housefygl_noteActivity.this, HouseHelpActivity.class);
                    startActivityForResult(ite, 102);
                }
            });

            itemNotedate.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
                @Override
                public void click(boolean isChecked) {
                    // Opens the picker at the currently shown time rather than at a fixed default.
                    datePickerNotedate.show(textNotedate.getText().toString());
                }
            });

        }

    }

    /**
     * Builds the date-time picker once. The callback writes the chosen timestamp through
     * DateUtil.long2Str back into textNotedate, which mySave and myCancelNote later read. The
     * selectable range is given as two text bounds.
     */
    private void initDatePicker() {

        datePickerNotedate = new CustomDatePicker(Housefygl_noteActivity.this, new CustomDatePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
                textNotedate.setText(DateUtil.long2Str(timestamp, true));
            }
        }, "1900-01-01 18:00", "2099-12-31 23:59"); // 日期范围1900-01-01 到 2099-12-31
        //初始化dialog样式
        datePickerNotedate.setCancelable(false);// 不允许点击空白区域取消
        datePickerNotedate.setCanShowPreciseTime(true);// 显示时分
        datePickerNotedate.setScrollLoop(false); // 不允许循环滚动
        datePickerNotedate.setCanShowAnim(false); // 不允许滚动动画
    }

    protected void myRightButtonClick() {
        // A new note is saved immediately with statetag 1, with no menu.
        if (noteno.equals("")) {
            mySave(1);
            return;
        }

        //初始化TopRightMenu
        mTopRightMenu = new TopRightMenu(this);

        //添加菜单项
        List<MenuItem> menuItems = new ArrayList<>();

        // Menu items depend on state. A submitted note owned by the user gets only "撤单"; an
        // unsubmitted owned note gets "提交" and "删除"; a non-owner gets an empty list.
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

        // The menu width is 40% of the display width, e.g. 1080 px gives 432 px.
        mTopRightMenu
                .setWidth((int) (getWindowManager().getDefaultDisplay().getWidth() * 0.4))
                .showIcon(true)     //显示菜单图标
                .dimBackground(true)           //背景变暗
                .needAnimationStyle(true)   //显示动画
                .setAnimationStyle(R.style.TRM_ANIM_STYLE)
                .addMenuList(menuItems)
                .setOnMenuItemClickListener(new TopRightMenu.OnMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position) {
                        // Dispatches on the item's text rather than its position, because the item
                        // list changes with the state. These strings must stay identical to those
                        // added above.
                        String sname = mTopRightMenu.getMenuItemList().get(position).getText();
                        if (sname.equals("删除")) {
                            // Deletion asks for confirmation; choosing "否" just closes the dialog.
                            AlertDialog.Builder bd = new AlertDialog.Builder(Housefygl_noteActivity.this);
                            bd.setIcon(R.drawable.dialog_question);
                            bd.setTitle("提示信息");
                            bd.setMessage("您是否要删除当前记录?");
                            bd.setPositiveButton("是", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    myDelete();
                                }
                            });
                            bd.setNegativeButton("否", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            bd.show();

                        } else if (sname.equals("提交")) {
                            // Submitting is a save with statetag 1, sent to update.do with the
                            // current field values.
                            mySave(1);

                        } else if (sname.equals("撤单")) {
                            // Cancelling a submission also asks for confirmation before calling
                            // myCancelNote.
                            AlertDialog.Builder bd = new AlertDialog.Builder(Housefygl_noteActivity.this);
                            bd.setIcon(R.drawable.dialog_question);
                            bd.setTitle("提示信息");
                            bd.setMessage("您是否要确认要撤单?");
                            bd.setPositiveButton("是", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    myCancelNote();
                                }
                            });
                            bd.setNegativeButton("否", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            bd.show();

                        }
                    }
                })
                .showAsDropDown(buttonRight);

    }

    /**
     * Posts only the note number to housecost/delete.do. On a positive code it removes the row
     * through HousefyglActivity.instance.myDelete with viewIndex and closes this screen, so
     * viewIndex must still point at the row that was opened.
     */
    private void myDelete() {
        JSONObject paramsBean = new JSONObject();
        String params = "", surl = userInfo.getApiurl() + "housecost/delete.do";
        try {
            paramsBean.put("noteno", noteno);
        } catch (JSONException e) {
            ToastUtil.makeText(Housefygl_noteActivity.this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        String sign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), HousefyglActivity.instance.progtitle);
        params = "{" + "\"sign\":" + sign + ",\"data\":" + paramsBean + "}";

        Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 291) {
                    CustomProgressDialog.dismissprogress();
                    String result = msg.obj.toString();
                    try {
                        JSONObject jsonObj = new JSONObject(result);
                        int rc = jsonObj.getInt("code");

                        setMsg(jsonObj.getString("msg"));
                        // Code 0 keeps the screen open and only shows the server message.
                        if (rc == 0) {
                            ToastUtil.makeText(Housefygl_noteActivity.this, getMsg(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (rc < 0) {
                            myRelogin();
                            return;
                        }

                        HousefyglActivity.instance.myDelete(HousefyglActivity.instance.viewIndex, noteno);
                        finish();

                    } catch (JSONException e) {
                        ToastUtil.makeText(Housefygl_noteActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                }
            }
        };
        CustomProgressDialog.showprogress(this, "", false);
        AccessNetwork acc = new AccessNetwork("POST", surl, params, handler);
        new Thread(acc).start();

    }

    /**
     * Returns a submitted note to statetag 0 through housecost/commit.do. On success it updates
     * the list row's state in place and reruns mySetStatus, so the form becomes editable without
     * leaving the screen.
     */
    private void myCancelNote() {
        JSONObject paramsBean = new JSONObject();
        String params = "";

        try {
            paramsBean.put("noteno", noteno);
            paramsBean.put("statetag", 0);
            // The shown time has minute precision, so ":00" supplies the seconds the server format
            // expects.
            paramsBean.put("notedate", textNotedate.getText().toString() + ":00");

        } catch (JSONException e) {
            ToastUtil.makeText(Housefygl_noteActivity.this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        String sign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), HousefyglActivity.instance.progtitle);
        params = "{" + "\"sign\":" + sign + ",\"data\":" + paramsBean + "}";
        String surl = userInfo.getApiurl() + "housecost/commit.do";

        Handler handler = new Handler() {
            public void handleMessage(Message msg) {

                if (msg.what == 291) {
                    String result = msg.obj.toString();
                    try {
                        JSONObject jsonObj = new JSONObject(result);
                        int rc = jsonObj.getInt("code");
                        // Unlike the other handlers, this one dismisses the progress dialog
                        // separately in each branch.
                        if (rc == 0) {
                            ToastUtil.makeText(Housefygl_noteActivity.this, jsonObj.getString("msg"), Toast.LENGTH_SHORT).show();
                            CustomProgressDialog.dismissprogress();
                            return;
                        }
                        if (rc < 0) {
                            setMsg(jsonObj.getString("msg"));
                            myRelogin(Housefygl_noteActivity.this);
                            return;
                        }

                        CustomProgressDialog.dismissprogress();
                        // The local copy and the list row are both set to 0 before updateSingleRow
                        // redraws that row alone.
                        noteStatetag = 0;
                        Integer rowIndex = HousefyglActivity.instance.viewIndex;
                        //刷新本地数据
                        HousefyglActivity.instance.datasetList.get(rowIndex).setStatetag(noteStatetag);
                        HousefyglActivity.instance.updateSingleRow(HousefyglActivity.instance.listView, rowIndex);

                        mySetStatus();
                    } catch (JSONException e) {
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(Housefygl_noteActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                }
            }
        };
        CustomProgressDialog.showprogress(this, "", false);
        AccessNetwork acc = new AccessNetwork("POST", surl, params, handler);
        new Thread(acc).start();

    }

    /**
     * Validation runs in the order house, cost category, payment method, then amount, and each
     * failure shows a toast and stops. On success it posts either add.do or update.do, with
     * statetag as given.
     */
    private void mySave(final int statetag) {
        if (houseid <= 0) {
            ToastUtil.makeText(Housefygl_noteActivity.this, "请选择店铺!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (cgid <= 0) {
            ToastUtil.makeText(Housefygl_noteActivity.this, "请选择费用项目!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (payid < 0) {
            ToastUtil.makeText(Housefygl_noteActivity.this, "请选择收支方式!", Toast.LENGTH_SHORT).show();
            return;
        }

        // fs is 0 only when the checked radio's label is exactly "收入"; any other checked radio
        // gives 1.
        final int fs = !((RadioButton) findViewById(radiogroupFs.getCheckedRadioButtonId())).getText().toString().equals("收入") ? 1 : 0;

        JSONObject paramsBean = new JSONObject();
        String surl = userInfo.getApiurl(), params = "";
        Double dcurr = 0.00d;
        // A blank amount stays 0.00, and text that does not parse as a double is caught and also
        // becomes 0.00. Both are then rejected by the zero check below; negative amounts pass.
        if (!ToolUtil.isNull(editCurr.getText().toString().trim()))
            try {
                // The parsed value is passed through ToolUtil.formatDouble with 2, twice, before
                // being sent.
                dcurr = ToolUtil.formatDouble(ToolUtil.formatDouble(Double.parseDouble(editCurr.getText().toString()), 2), 2);
            } catch (NumberFormatException e) {
                dcurr = 0.00d;
            }
        if (dcurr == 0) {
            ToastUtil.makeText(Housefygl_noteActivity.this, "请输入金额!", Toast.LENGTH_SHORT).show();
            editCurr.requestFocus();
            return;
        }
        // Writes the normalized amount back so the field shows what was actually sent, e.g. "12.5"
        // is shown as formatNumber(12.5, 2).
        editCurr.setText(ToolUtil.formatNumber(dcurr, 2));

        try {
            // An existing note sends its noteno to update.do; a new note goes to add.do without
            // one, and the server returns the new number.
            if (!"".equals(noteno)) {
                surl += "housecost/update.do";
                paramsBean.put("noteno", noteno);

            } else {
                surl += "housecost/add.do";
            }

            paramsBean.put("handno", editHandno.getText().toString());
            paramsBean.put("remark", editRemark.getText().toString());
            paramsBean.put("notedate", textNotedate.getText().toString() + ":00");
            paramsBean.put("houseid", houseid);
            paramsBean.put("payid", payid);
            paramsBean.put("cgid", cgid);
            paramsBean.put("fs", fs);
            paramsBean.put("curr", dcurr);
            paramsBean.put("statetag", statetag);

        } catch (JSONException e) {
            ToastUtil.makeText(Housefygl_noteActivity.this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        String sign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), HousefyglActivity.instance.progtitle);
        params = "{" + "\"sign\":" + sign + ",\"data\":" + paramsBean + "}";
        // A final copy of the amount so the anonymous Handler can capture it.
        final Double finalDcurr = dcurr;

        Handler handler = new Handler() {
            public void handleMessage(Message msg) {

                if (msg.what == 291) {
                    CustomProgressDialog.dismissprogress();
                    String result = msg.obj.toString();
                    try {
                        JSONObject jsonObj = new JSONObject(result);
                        int rc = jsonObj.getInt("code");

                        setMsg(jsonObj.getString("msg"));
                        if (rc == 0) {
                            ToastUtil.makeText(Housefygl_noteActivity.this, getMsg(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (rc < 0) {
                            myRelogin(Housefygl_noteActivity.this);
                            return;
                        }

                        // New-note success: a Housecost row is built from the screen plus the
                        // returned noteno and added to the list. Only the amount and remark are
                        // cleared, so house, date, category and payment carry over to the next
                        // entry.
                        if ("".equals(noteno)) {

                            // 新增时本地数据新增
                            JSONObject jo = new JSONObject(jsonObj.getString("data"));

                            Housecost itemBean = new Housecost();
                            itemBean.setNoteno(jo.getString("noteno"));
                            itemBean.setNotedate(textNotedate.getText().toString() + ":00");
                            itemBean.setPayname(textPayname.getText().toString());
                            itemBean.setCgname(textCgname.getText().toString());
                            itemBean.setCurr(finalDcurr);
                            itemBean.setStatetag(statetag);
                            itemBean.setFs(fs);
                            itemBean.setRemark(editRemark.getText().toString());
                            itemBean.setOperant(userInfo.getUsername());
                            itemBean.setHousename(textHousename.getText().toString());

                            HousefyglActivity.instance.myAdd(itemBean);
                            ToastUtil.makeText(Housefygl_noteActivity.this, "增加成功，请继续增加下一个...", Toast.LENGTH_SHORT).show();
                            editCurr.setText("");
                            editRemark.setText("");
                            // fs 0 subtracts from the running total and fs 1 adds, e.g. a total of
                            // 100 with an amount of 20 becomes 80 for fs 0 or 120 for fs 1.
                            if (fs == 0) {
                                HousefyglActivity.instance.totalcurr = HousefyglActivity.instance.totalcurr - finalDcurr;
                            } else {
                                HousefyglActivity.instance.totalcurr = HousefyglActivity.instance.totalcurr + finalDcurr;
                            }
                            HousefyglActivity.instance.textSumcurr.setText(ToolUtil.formatNumber(HousefyglActivity.instance.totalcurr, 2));

                        } else {

                            // 修改本地数据
                            noteStatetag = 1;
                            Integer rowIndex = HousefyglActivity.instance.viewIndex;
                            HousefyglActivity.instance.datasetList.get(rowIndex).setCgname(textCgname.getText().toString());
                            HousefyglActivity.instance.datasetList.get(rowIndex).setPayname(textPayname.getText().toString());
                            HousefyglActivity.instance.datasetList.get(rowIndex).setHousename(textHousename.getText().toString());
                            HousefyglActivity.instance.datasetList.get(rowIndex).setCurr(finalDcurr);
                            HousefyglActivity.instance.datasetList.get(rowIndex).setFs(fs);
                            HousefyglActivity.instance.datasetList.get(rowIndex).setStatetag(noteStatetag);
                            HousefyglActivity.instance.datasetList.get(rowIndex).setNotedate(textNotedate.getText().toString() + ":00");

                            HousefyglActivity.instance.updateSingleRow(HousefyglActivity.instance.listView, rowIndex);

                            // The total first removes the list screen's curr0 and then applies the
                            // new amount with fs's sign, e.g. total 100, curr0 30 and amount 50
                            // give 20 for fs 0 or 120 for fs 1.
                            if (fs == 0) {
                                HousefyglActivity.instance.totalcurr = HousefyglActivity.instance.totalcurr - HousefyglActivity.instance.curr0 - finalDcurr;
                            } else {
                                HousefyglActivity.instance.totalcurr = HousefyglActivity.instance.totalcurr - HousefyglActivity.instance.curr0 + finalDcurr;
                            }
                            HousefyglActivity.instance.textSumcurr.setText(ToolUtil.formatNumber(HousefyglActivity.instance.totalcurr, 2));

                            // Unlike an add, an update closes the screen once the list and total
                            // are refreshed.
                            finish();

                        }

                    } catch (JSONException e) {
                        ToastUtil.makeText(Housefygl_noteActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                }
            }
        };
        // The progress dialog is dismissed on every handled response, success or failure.
        CustomProgressDialog.showprogress(this, "", false);
        AccessNetwork acc = new AccessNetwork("POST", surl, params, handler);
        new Thread(acc).start();

    }

}
