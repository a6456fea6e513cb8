/*
 * Lets the user create, view, edit, submit, withdraw or delete a single money note, and keeps the
 * list screen in step with each change through the shared XsskzrActivity.instance (its rows,
 * selected index, running total and total label). onCreate reads the note number: an empty one
 * opens a blank note filled with the current user's defaults, and any other value fetches the note
 * from incomecurr/get.do and fills the form in myLoad. mySetStatus then makes the form editable or
 * read-only from noteStatetag and noteIsown. Every server call builds a signed JSON body, shows a
 * progress dialog and posts it on a worker thread through AccessNetwork; a main-thread Handler
 * parses the reply and handles code 0 as a shown message, a negative code as re-login and a
 * positive code as success.
 */
package com.evmedex.evydress.prog;

import android.annotation.SuppressLint;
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
import com.evmedex.evydress.help.EmplHelpActivity;
import com.evmedex.evydress.help.HouseHelpActivity;
import com.evmedex.evydress.help.PayHelpActivity;
import com.evmedex.evydress.model.Incomecurr;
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

public class Xsskzr_noteActivity extends BaseActivity {

    private String   sTitle;            // 标题
    private EditText editCurr;         //金额
    private EditText editHandno;         //内部单号
    private EditText editRemark;         //备注
    private TextView textNoteno;         //单号
    private TextView textNotedate;         //日期

    private com.leon.lib.settingview.LSettingItem itemHousename;
    private com.leon.lib.settingview.LSettingItem itemCustname;
    private com.leon.lib.settingview.LSettingItem itemPayname;
    private com.leon.lib.settingview.LSettingItem itemHandmanname;
    private com.leon.lib.settingview.LSettingItem itemNotedate;

    private TextView textHousename;         //店铺
    private TextView textCustname;         //客户名称
    private TextView textPayname;         //付款方式
    private TextView textHandmanname;    //经手人

    /**
     * Empty means a note not yet stored on the server; it is never reassigned after onCreate, so
     * successive saves from a new-note screen all go to add.do.
     */
    private String  noteno = "";
    /**
     * Zero means nothing chosen; mySave rejects any house, customer or handler id that is not
     * above zero.
     */
    private Long    houseid = 0L;
    private Long    custid = 0L;
    /**
     * -2 marks "no payment method chosen" and is the only kind of value (below -1) that mySave
     * rejects; -1 passes validation but locks the payment picker in mySetStatus.
     */
    private Long    payid = -2L;
    private Long    handmanid = 0L;
    /**
     * 1 means the note is submitted and shown read-only; 0 means editable. New notes start
     * editable.
     */
    public Integer noteStatetag = 0;
    /**
     * False when the note's operant differs from the logged-in user name; such notes are read-only
     * and the right button is removed.
     */
    public Boolean noteIsown = true;

    private TopRightMenu mTopRightMenu;

    private CustomDatePicker datePickerNotedate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xsskzr_noteno);
        //加载用户信息
        myInit(true);
        // Reads the title from the list screen's static instance, so that screen must still exist
        // when this one opens; the same instance is used later to sign every request.
        sTitle = XsskzrActivity.instance.progtitle;

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The caller must put a "noteno" string extra; an empty string selects the new-note path
        // in initView.
        noteno = bundle.getString("noteno");

        initView();
    }

    @Override
    protected void myReturn() {
        finish();
    }

    private void initView() {
        //滚动条
        ScrollView mScrollView = (ScrollView)findViewById(R.id.sc_view);
        //隐藏滚动条
        mScrollView.setVerticalScrollBarEnabled(false);
        mScrollView.setHorizontalScrollBarEnabled(false);

        editCurr      = (EditText)findViewById(R.id.edit_curr);
        editHandno    = (EditText)findViewById(R.id.edit_handno);
        editHandno.addTextChangedListener(new EditChangedListener(editHandno));
        textNoteno    = (TextView)findViewById(R.id.text_noteno);
        textNotedate  = (TextView)findViewById(R.id.text_notedate);
        editRemark    = (EditText)findViewById(R.id.edit_remark);

        textHousename = (TextView)findViewById(R.id.text_housename);
        textCustname  = (TextView)findViewById(R.id.text_custname);
        textPayname   = (TextView)findViewById(R.id.text_payname);
        textHandmanname= (TextView)findViewById(R.id.text_handmanname);

        itemHousename = (com.leon.lib.settingview.LSettingItem)findViewById(R.id.item_housename);
        itemCustname  = (com.leon.lib.settingview.LSettingItem)findViewById(R.id.item_custname);
        itemPayname   = (com.leon.lib.settingview.LSettingItem)findViewById(R.id.item_payname);
        itemHandmanname= (com.leon.lib.settingview.LSettingItem)findViewById(R.id.item_handmanname);

        //单据日期初始化
        initDatePicker();
        itemNotedate  = (com.leon.lib.settingview.LSettingItem)findViewById(R.id.item_notedate);

        //初始化
        if ("".equals(noteno))
        {
            //默认参数
            houseid = AppmainActivity.instance.userInfo.getHouseid();
            textHousename.setText(AppmainActivity.instance.userInfo.getHousename());

            //新单
            buttonRight.setBackgroundResource(R.drawable.go_save_32dp);
            //默认参数
            houseid = AppmainActivity.instance.userInfo.getHouseid();
            textHousename.setText(AppmainActivity.instance.userInfo.getHousename());
            // New note: the house and handler default to the logged-in user, and the date to now
            // in "yyyy-MM-dd HH:mm", the same 16-character form myLoad cuts to and mySave extends
            // with ":00".
            handmanid = AppmainActivity.instance.userInfo.getUserid();
            textHandmanname.setText(AppmainActivity.instance.userInfo.getUsername());
            textNotedate.setText(DateUtil.dateToStr(new Date(), "yyyy-MM-dd HH:mm"));
            //设置控件可编辑状态
            mySetStatus();
        }
        else
        {
            // Existing note: the right button shows a "more" icon that opens the action menu, and
            // the form stays empty until the get.do reply arrives and myLoad fills it.
            buttonRight.setBackgroundResource(R.drawable.go_more_32dp);
            //稍等一会，请求返回数据
            String url = userInfo.getApiurl() + "incomecurr/get.do";

            JSONObject js = new JSONObject();
            try {
                js.put("noteno", noteno);
                // "*" is sent as the field list, so the reply is expected to carry every column
                // myLoad reads.
                js.put("fieldlist", "*");

            }
            catch (JSONException e)
            {
                ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
                return;
            }

            String strSign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(),
                    XsskzrActivity.instance.progtitle);
            // The signature is spliced in without quotes, so getSign's result must already be
            // valid JSON text (for example an object) for the body to parse on the server.
            String para = "{\"sign\":" + strSign + ",\"data\":" + js + "}";

            //主要是用于UI线程
            Handler mHandler = new Handler()
            {
                @Override
                public void handleMessage(Message msg)
                {
                    // The Handler is created on the main thread, so this runs on the UI thread;
                    // only what == 291 is acted on, and the progress dialog is dismissed only
                    // inside this branch.
                    if(msg.what==291)
                    {
                        CustomProgressDialog.dismissprogress();
                        String strContent = msg.obj.toString();//转换为String
                        try {
                            JSONObject j = new JSONObject(strContent);
                            int result = j.getInt("code");
                            setMsg(j.getString("msg"));
                            if (result == 0) {
                                ToastUtil.makeText(Xsskzr_noteActivity.this, getMsg(), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // A negative code sends the user back to log in; any positive code
                            // counts as success and hands the "data" string to myLoad.
                            if (result < 0) {
                                //重新登陆
                                myRelogin(Xsskzr_noteActivity.this);
                                return;
                            }
                            else
                            {
                                String data = j.getString("data");
                                myLoad(data);
                            }

                        } catch (JSONException e) {
                            ToastUtil.makeText(Xsskzr_noteActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                }
            };

            // The dialog is shown before the thread starts so the user cannot act on the blank
            // form while the request is in flight.
            CustomProgressDialog.showprogress(this,"", false);
            //连接服务器，传输数据
            Thread proThread=new Thread(new AccessNetwork("POST",url,para,mHandler));
            proThread.start();
        }
    }

    /***
     * 选择返回结果
     * @param requestCode
     * @param resultCode
     * @param intent
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only positive result codes are handled, so Activity.RESULT_OK (-1) and RESULT_CANCELED
        // (0) are both ignored; the picker screens must finish with a positive code for a
        // selection to be taken.
        if (resultCode <= 0) return;

        // Request codes pair with the pickers started in mySetStatus: 102 house, 107 customer, 108
        // handler (returned as epname/epid), 114 payment method.
        switch (requestCode) {
            case 102:
                textHousename.setText(intent.getStringExtra("housename"));
                houseid = intent.getLongExtra("houseid",0);
                break;
            case 107:
                textCustname.setText(intent.getStringExtra("custname"));
                custid = intent.getLongExtra("custid",0);
                break;
            case 108:
                textHandmanname.setText(intent.getStringExtra("epname"));
                handmanid = intent.getLongExtra("epid",0);
                break;
            case 114:
                textPayname.setText(intent.getStringExtra("payname"));
                // A missing payid extra gives 0, which passes the payid < -1 check in mySave.
                payid = intent.getLongExtra("payid",0);
                break;
            default:
                break;
        }
    }

    //加载数据
    private void myLoad(String sContent) {
        try {
            JSONObject j = new JSONObject(sContent);

            // The reply's data holds a "list" string that is itself a JSON array; only its first
            // element is used.
            String sList = j.getString("list");
            JSONArray array = new JSONArray(sList);

            // An empty list throws JSONException here, which lands in the catch below and shows
            // "数据异常2" instead of filling the form.
            JSONObject jobj1 = array.getJSONObject(0);

            Double curr1 = jobj1.getDouble("curr");
            editCurr.setText(ToolUtil.formatNumber(curr1,2));
            // Keeps the first 16 characters, e.g. "yyyy-MM-dd HH:mm:ss" becomes "yyyy-MM-dd
            // HH:mm"; the value must be at least 16 characters long.
            textNotedate.setText(jobj1.getString("notedate").substring(0,16));
            textNoteno.setText(jobj1.getString("noteno"));
            editHandno.setText(jobj1.getString("handno"));
            editRemark.setText(jobj1.getString("remark"));

            textHousename.setText(jobj1.getString("housename"));
            houseid = jobj1.getLong("houseid");
            textHandmanname.setText(jobj1.getString("handmanname"));
            handmanid = jobj1.getLong("handmanid");
            textCustname.setText(jobj1.getString("custname"));
            custid = jobj1.getLong("custid");
            textPayname.setText(jobj1.getString("payname"));
            payid = jobj1.getLong("payid");

            noteStatetag = jobj1.getInt("statetag");
            // Ownership is decided by comparing the note's operant with the current user name as
            // exact strings.
            noteIsown = jobj1.getString("operant").equals(userInfo.getUsername());

            // Called only after every field and id is set, so the read-only or editable state
            // matches the loaded note.
            mySetStatus();

        }
        catch (JSONException e) {
            ToastUtil.makeText(this, "数据异常2:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    //根据状态，设置控件
    private void mySetStatus() {
        // Read-only when the note is submitted or belongs to someone else: picker arrows are
        // hidden, text fields disabled and every item click cleared.
        if ((noteStatetag == 1) || (!noteIsown)) {
            //浏览状态
            textTitle.setText("浏览" + sTitle);
            itemCustname.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
            itemPayname.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
            itemHousename.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
            itemHandmanname.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
            itemNotedate.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);

            editRemark.setEnabled(false);
            editHandno.setEnabled(false);
            editCurr.setEnabled(false);

            itemCustname.setmOnLSettingItemClick(null);
            itemPayname.setmOnLSettingItemClick(null);
            itemHousename.setmOnLSettingItemClick(null);
            itemHandmanname.setmOnLSettingItemClick(null);
            itemNotedate.setmOnLSettingItemClick(null);

            // A submitted note of one's own keeps the right button so its menu can offer
            // withdrawal; another user's note gets no menu at all.
            if (!noteIsown) {
                buttonRight.setVisibility(View.GONE);
            }
        } else {
            // The title says add for a new note and modify for a stored one; in both cases all
            // pickers and text fields are re-enabled, undoing any earlier read-only state.
            if (noteno.equals(""))
            {
                //可以修改状态（保存时，是新单，还是修改的单据）
                textTitle.setText("增加" + sTitle);
            }
            else
            {
                //可以修改状态（保存时，是新单，还是修改的单据）
                textTitle.setText("修改" + sTitle);
            }
            itemCustname.findViewById(R.id.iv_righticon).setVisibility(View.VISIBLE);
            itemPayname.findViewById(R.id.iv_righticon).setVisibility(View.VISIBLE);
            itemHousename.findViewById(R.id.iv_righticon).setVisibility(View.VISIBLE);
            itemNotedate.findViewById(R.id.iv_righticon).setVisibility(View.VISIBLE);
            itemHandmanname.findViewById(R.id.iv_righticon).setVisibility(View.VISIBLE);

            editRemark.setEnabled(true);
            editHandno.setEnabled(true);
            editCurr.setEnabled(true);

            itemCustname.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
                @Override
                public void click(boolean isChecked) {
                    //选择数据
                    Intent intent=new Intent();
                    intent.setClass(Xsskzr_noteActivity.this, CustHelpActivity.class);
                    startActivityForResult(intent, 107);
                }
            });

            itemHandmanname.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
                @Override
                public void click(boolean isChecked) {
                    //选择数据
                    Intent intent=new Intent();
                    intent.setClass(Xsskzr_noteActivity.this, EmplHelpActivity.class);
                    startActivityForResult(intent, 108);
                }
            });

            // With payid -1 the payment method cannot be changed; the arrow is hidden and no
            // picker opens.
            if (payid == -1)
            {
                itemPayname.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
                itemPayname.setmOnLSettingItemClick(null);
            }
            else
            {
                itemPayname.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
                    @Override
                    public void click(boolean isChecked) {
                        //选择数据
                        Intent intent=new Intent();
                        intent.setClass(Xsskzr_noteActivity.this, PayHelpActivity.class);
                        // The extra differs between a new note ("001") and a stored one ("000");
                        // the picker reads it as kzcs.
                        if (noteno.equals(""))
                            intent.putExtra("kzcs","001");
                        else
                            intent.putExtra("kzcs","000");
                        startActivityForResult(intent, 114);
                    }
                });
            }

            itemHousename.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
                @Override
                public void click(boolean isChecked) {
                    //选择数据
                    Intent intent=new Intent();
                    intent.setClass(Xsskzr_noteActivity.this, HouseHelpActivity.class);
                    startActivityForResult(intent, 102);
                }
            });

            //日期
            itemNotedate.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
                @Override
                public void click(boolean isChecked) {
                    // The picker opens on the date currently shown, so the text must stay in the
                    // "yyyy-MM-dd HH:mm" form the picker and save code use.
                    datePickerNotedate.show(textNotedate.getText().toString());
                }
            });
        }
    }

    private void initDatePicker() {

        // Selectable range runs from "1900-01-01 18:00" to "2099-12-31 23:59"; the callback writes
        // the choice back as date and time text, which mySave later sends with ":00" appended.
        datePickerNotedate = new CustomDatePicker(this, new CustomDatePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
                textNotedate.setText(DateUtil.long2Str(timestamp, true));//日期和时间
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

    //菜单点击按钮
    @Override
    protected void myRightButtonClick() {
        // A new note has no menu: the right button saves it straight away with statetag 1, i.e. as
        // submitted.
        if (noteno.equals("")) {
            mySave(1);
            return;
        }

        mTopRightMenu = new TopRightMenu(this);
        List<MenuItem> menuItems = new ArrayList<>();

            // Menu items follow state and ownership: a submitted own note offers withdrawal only,
            // an unsubmitted own note offers submit and delete, and another user's note gets an
            // empty list.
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

        // The menu is 40% of the screen width, e.g. a 1080-pixel-wide display gives (int)(1080 *
        // 0.4) = 432.
        int menuWidth = (int)(getWindowManager().getDefaultDisplay().getWidth() * 0.4);
        mTopRightMenu
                .setWidth(menuWidth)                                          //宽度为屏幕的40%
                .showIcon(true)                                  //显示菜单图标
                .dimBackground(true)                             //背景变暗
                .needAnimationStyle(true)                        //显示动画
                .setAnimationStyle(R.style.TRM_ANIM_STYLE)       //指定动画
                .addMenuList(menuItems)
                .setOnMenuItemClickListener(new TopRightMenu.OnMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position) {
                        // Actions are chosen by the item's text, so these labels must match the
                        // ones added above exactly.
                        String sText = mTopRightMenu.getMenuItemList().get(position).getText();
                        if (sText.equals("删除")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(Xsskzr_noteActivity.this);
                            builder.setIcon(R.drawable.dialog_question);
                            builder.setTitle("提示信息");
                            builder.setMessage("您是否要删除当前记录?");
                            builder.setPositiveButton("是",new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int button) {
                                    myDelete();
                                }
                            });
                            builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int button) {
                                }
                            });
                            builder.show();
                        } else if (sText.equals("提交")) {
                            mySave(1);
                        } else if (sText.equals("撤单")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(Xsskzr_noteActivity.this);
                            builder.setIcon(R.drawable.dialog_question);
                            builder.setTitle("提示信息");
                            builder.setMessage("您是否要确认要撤单?");
                            builder.setPositiveButton("是",new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int button) {
                                    myCancelNote();
                                }
                            });
                            builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int button) {
                                }
                            });
                            builder.show();
                    }
                }
            })
            .showAsDropDown(buttonRight);
    }

    /**
     * Deletes the stored note on the server; on success the list screen drops the row at its
     * viewIndex and this screen closes.
     */
    private void myDelete() {
        JSONObject js = new JSONObject();

        //提交的URL
        String url = userInfo.getApiurl() + "incomecurr/delete.do";

        try {
            js.put("noteno", noteno);
        } catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }

        String strSign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(),
                XsskzrActivity.instance.progtitle);
        String para = "{\"sign\":" + strSign + ",\"data\":" + js + "}";

        //主要是用于UI线程
        Handler mHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                if(msg.what==291)
                {
                    CustomProgressDialog.dismissprogress();
                    String strContent = msg.obj.toString();//转换为String
                    try {
                        JSONObject j = new JSONObject(strContent);
                        int result = j.getInt("code");
                        setMsg(j.getString("msg"));
                        if (result == 0) {
                            ToastUtil.makeText(Xsskzr_noteActivity.this, getMsg(), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        if (result < 0) {
                            myRelogin();
                            return;
                        }
                        else
                        {
                            //如果成功，就从xsskzractivity中删除当前项目
                            XsskzrActivity ac=(XsskzrActivity) XsskzrActivity.instance;
                            // The list screen's viewIndex must still point at this note's row,
                            // since the row is removed by that index together with the note
                            // number.
                            XsskzrActivity.instance.myDelete(ac.viewIndex,noteno);
                            finish();
                        }

                    } catch (JSONException e) {
                        ToastUtil.makeText(Xsskzr_noteActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };

        CustomProgressDialog.showprogress(this,"", false);
        //连接服务器，传输数据
        Thread proThread=new Thread(new AccessNetwork("POST",url,para,mHandler));
        proThread.start();
    }

    /**
     * Withdraws a submitted note by sending statetag 0 with its number and date to commit.do; on
     * success the note becomes editable again here and in the list.
     */
    private void myCancelNote() {
        JSONObject js = new JSONObject();

        try {
            js.put("noteno", noteno);
            js.put("statetag", 0);
            // The shown date lacks seconds, so ":00" is appended to match the full timestamp
            // format the server receives on save.
            js.put("notedate", textNotedate.getText().toString()+":00");
        }
        catch (JSONException e)
        {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }

        String strSign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(),
                XsskzrActivity.instance.progtitle);
        String para="{\"sign\":"+strSign+",\"data\":"+ js +"}";
        //提交的URL
        String url = userInfo.getApiurl() + "incomecurr/commit.do";

        //主要是用于UI线程
        @SuppressLint("HandlerLeak") Handler mHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                if(msg.what==291)
                {
                    // Unlike the other handlers, the progress dialog is dismissed separately in
                    // each branch here rather than once at the start.
                    String strContent=msg.obj.toString();//转换为String
                    try {
                        JSONObject j = new JSONObject(strContent);
                        int result = j.getInt("code");
                        if (result == 0) {
                            ToastUtil.makeText(Xsskzr_noteActivity.this, j.getString("msg"), Toast.LENGTH_SHORT).show();
                            CustomProgressDialog.dismissprogress();
                            return;
                        }

                        if (result<0) {
                            setMsg(j.getString("msg"));
                            myRelogin(Xsskzr_noteActivity.this);
                            return;
                        }

                        CustomProgressDialog.dismissprogress();

                        //成功后，更新状态，并且更新原来的全局参数
                        noteStatetag=0;
                        Integer nRow = XsskzrActivity.instance.viewIndex;
                        XsskzrActivity.instance.datasetList.get(nRow).setStatetag(noteStatetag);
                        XsskzrActivity.instance.updateSingleRow(XsskzrActivity.instance.listView,nRow);

                        //重新设置一下可操作按钮
                        mySetStatus();
                    } catch (JSONException e) {
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(Xsskzr_noteActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };

        CustomProgressDialog.showprogress(this,"", false);
        //连接服务器，传输数据
        Thread proThread=new Thread(new AccessNetwork("POST",url,para,mHandler));
        proThread.start();
    }

    /**
     * Validates the form, then adds (empty noteno) or updates the note with statetag nTag; both
     * shown callers pass 1, so every save also submits.
     */
    private void mySave(int nTag) {
        //客户不能为空
        if (custid <= 0) {
            ToastUtil.makeText(this, "请选择客户!", Toast.LENGTH_SHORT).show();
            return;
        }
        //店铺不能为空
        if (houseid <= 0) {
            ToastUtil.makeText(this, "请选择店铺!", Toast.LENGTH_SHORT).show();
            return;
        }
        //经手人不能为空
        if (handmanid <= 0) {
            ToastUtil.makeText(this, "请选择业务员!", Toast.LENGTH_SHORT).show();
            return;
        }

        //付款方式不能为空
        if (payid < -1) {
            ToastUtil.makeText(this, "请选择结算方式!", Toast.LENGTH_SHORT).show();
            return;
        }

        JSONObject js = new JSONObject();

        //提交的URL
        String url;
        String apiurl = userInfo.getApiurl();
        Double curr=0.0;

        //金额 不能为空
        if (!ToolUtil.isNull(editCurr.getText().toString().trim()))
        {
            try {
                // An unparsable amount becomes 0.0, which the zero check below then rejects; a
                // valid entry is reduced to two decimals by ToolUtil.formatDouble.
                curr = ToolUtil.formatDouble(ToolUtil.formatDouble(Double.parseDouble(editCurr.getText().toString()),2),2);//保留2位小数
            } catch (NumberFormatException e) {
                curr = 0.0;
            }
        }
        // Only zero is refused, so a negative amount is still sent.
        if (curr == 0) {
            //对不起，没有录入金额!
            ToastUtil.makeText(this, "请输入金额!", Toast.LENGTH_SHORT).show();
            editCurr.requestFocus();
            return;
        }

        // Rewrites the field with the two-decimal value so the screen shows what is actually sent.
        editCurr.setText(ToolUtil.formatNumber(curr,2));

        try {
            // A stored note goes to update.do with its number; a new one goes to add.do and gets
            // its number from the reply.
            if (!"".equals(noteno)) {
                //更新数据
                url = apiurl + "incomecurr/update.do";
                js.put("noteno", noteno);
            }
             else {
                //增加数据
                url = apiurl + "incomecurr/add.do";
            }
            js.put("handno", editHandno.getText().toString());
            js.put("remark", editRemark.getText().toString());
            // The date is sent with ":00" seconds added to the "yyyy-MM-dd HH:mm" text.
            js.put("notedate", textNotedate.getText().toString() + ":00");
            js.put("houseid", houseid);
            js.put("custid", custid);
            js.put("payid", payid);
            js.put("handmanid", handmanid);
            js.put("curr", curr);
            js.put("statetag", nTag);
        }
        catch (JSONException e)
        {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }

        //签名
        String strSign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(),
                XsskzrActivity.instance.progtitle);
        String para="{\"sign\":"+strSign+",\"data\":"+ js +"}";
        // curr is reassigned above, so it cannot be read from the anonymous Handler; this
        // unchanging copy carries the saved amount into the reply handling.
        double curr0 = curr;

        //主要是用于UI线程
        Handler mHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                if(msg.what==291)
                {
                    CustomProgressDialog.dismissprogress();
                    String strContent = msg.obj.toString();//转换为String
                    try {
                        JSONObject j = new JSONObject(strContent);
                        int result = j.getInt("code");
                        setMsg(j.getString("msg"));
                        if (result == 0) {
                            ToastUtil.makeText(Xsskzr_noteActivity.this, getMsg(), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        if (result < 0) {
                            //重新登陆
                            myRelogin(Xsskzr_noteActivity.this);
                            return;
                        }
                        else
                        {
                            //更新成功
                            if ("".equals(noteno))
                            {
                                //增加成功
                                String data = j.getString("data");
                                // After an add, the reply's data holds the note number the server
                                // assigned.
                                JSONObject jobj = new JSONObject(data);

                                // The new list row is built from the screen's labels and the saved
                                // amount rather than from the server reply, apart from the note
                                // number.
                                Incomecurr row=new Incomecurr();
                                row.setNoteno(jobj.getString("noteno"));
                                row.setNotedate(textNotedate.getText().toString()+":00");
                                row.setCustname(textCustname.getText().toString());
                                row.setPayname(textPayname.getText().toString());
                                row.setCurr(curr0);
                                row.setStatetag(nTag);
                                row.setOperant(userInfo.getUsername());
                                row.setHousename(textHousename.getText().toString());
                                XsskzrActivity.instance.myAdd(row);

                                //不退出
                                ToastUtil.makeText(Xsskzr_noteActivity.this, "增加成功，请继续增加下一个...", Toast.LENGTH_SHORT).show();
                                //清空数据
                                editCurr.setText("");
                                // Amount and remark are cleared while customer, house, handler,
                                // payment and date are kept, so the next note can be entered at
                                // once; noteno stays empty, so the next save is again an add.
                                editRemark.setText("");

                                //增加后，并且重新计算当前剩余金额
                                XsskzrActivity.instance.totalcurr = XsskzrActivity.instance.totalcurr+curr0;
                                // The running total grows by the amount just added, e.g. 500.00 +
                                // 120.00 shows 620.00.
                                XsskzrActivity.instance.textSumcurr.setText(ToolUtil.formatNumber(XsskzrActivity.instance.totalcurr,2));

                            }
                            else
                            {
                                //重新修改状态，然后更新全局参数
                                noteStatetag=1;

                                // Updates the list row at viewIndex in place from the screen's
                                // current values, then redraws only that row.
                                Integer nRow = XsskzrActivity.instance.viewIndex;
                                XsskzrActivity.instance.datasetList.get(nRow).setPayname(textPayname.getText().toString());
                                XsskzrActivity.instance.datasetList.get(nRow).setCustname(textCustname.getText().toString());
                                XsskzrActivity.instance.datasetList.get(nRow).setHousename(textHousename.getText().toString());
                                XsskzrActivity.instance.datasetList.get(nRow).setCurr(curr0);
                                XsskzrActivity.instance.datasetList.get(nRow).setStatetag(noteStatetag);
                                XsskzrActivity.instance.datasetList.get(nRow).setNotedate(textNotedate.getText().toString()+":00");
                                XsskzrActivity.instance.updateSingleRow(XsskzrActivity.instance.listView,nRow);

                                //重新计算剩余金额
                                XsskzrActivity.instance.totalcurr = XsskzrActivity.instance.totalcurr-XsskzrActivity.instance.curr0+curr0;
                                // The total was just recomputed as old total minus this row's
                                // previous amount plus the new one, e.g. 500 - 100 + 150 = 550;
                                // storing the new amount as the row's previous amount makes a
                                // later save of the same note subtract 150, not 100.
                                XsskzrActivity.instance.curr0 = curr0;
                                XsskzrActivity.instance.textSumcurr.setText(ToolUtil.formatNumber(XsskzrActivity.instance.totalcurr,2));

                                // noteStatetag is now 1, so this turns the form read-only after a
                                // successful update.
                                mySetStatus();

                            }
                        }

                    } catch (JSONException e) {
                        ToastUtil.makeText(Xsskzr_noteActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };

        // The same show-dialog, worker-thread pattern as the other requests; the Handler above
        // reacts to the reply.
        CustomProgressDialog.showprogress(this,"", false);
        //连接服务器，传输数据
        Thread proThread=new Thread(new AccessNetwork("POST",url,para,mHandler));
        proThread.start();
    }
}
