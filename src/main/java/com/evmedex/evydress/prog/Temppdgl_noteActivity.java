/*
 * Shows one note, either created on the spot through tempcheckh/add.do or loaded by number through
 * tempcheckh/get.do, with its header fields and a paged list of ware-and-colour detail rows from
 * tempcheckm/listWarecolor.do. Each server call builds a JSON data object, wraps it with a sign
 * from HttpUtil, POSTs it on a worker thread through AccessNetwork, and handles the reply in a
 * Handler: code 0 shows the server message, a negative code forces a new login, and a positive
 * code applies the change. mySetStatus switches the screen between editing and browsing from
 * noteStatetag and noteIsown, and results are written back into the row at viewIndex of
 * TemppdglActivity.instance, which must exist while this screen is open.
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
import com.evmedex.evydress.model.Tempcheckh;
import com.evmedex.evydress.model.Tempcheckm;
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
 * Holds the state of the open note. houseid, the totals and checkbj are set from server replies.
 * datasetList and the inherited keys list hold the loaded detail rows, one entry each, and every
 * add or delete here changes both.
 */
public class Temppdgl_noteActivity extends BaseNoteActivity
{
    /**
     * Static handle assigned in onCreate so other screens can reach the open note and call its
     * public methods such as myAdd, myFind or getNoteno.
     */
    public static Temppdgl_noteActivity instance = null;
    public TextView textCheckman,textHousename;
    private LSettingItem itemHousename;
    private EditText editRemark,editHandno;
    /**
     * Zero means no house is chosen. The bar, manual-entry and hand-pick buttons, and submitting,
     * all refuse to go on while houseid is 0 or less.
     */
    public Long houseid = 0L;
    /**
     * Note totals as last reported by the server, set in myLoadView or after a detail delete in
     * myDeleteItem. refushItem copies them into the list row when the screen closes.
     */
    public Double totalcurr = 0d;
    public Float  totalamt = 0f;

    /**
     * Set after the first header update the server accepts. Only then does refushItem write header
     * values back into the list screen's row on leaving.
     */
    public Boolean haveRefushItem = false;
    public ArrayList<Tempcheckm> datasetList = new ArrayList<Tempcheckm>();
    public MyAdapter myAdapter = new MyAdapter();
    /**
     * True when the note carries a non-empty checkman, meaning it has been approved. It decides
     * whether the menu offers Unapprove or Withdraw plus Approve.
     */
    private Boolean checkbj = false;

    /**
     * The noteno extra must be present. An empty string opens a fresh note (noteFs 0) and any
     * other value loads that note (noteFs 1). myInit runs before buttonRight and the other
     * inherited views are used.
     */
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firsthouse_note);
        instance = this;

        this.myInit(true);

        buttonRight.setBackgroundResource(R.drawable.go_more_32dp);

        Bundle extras = getIntent().getExtras();
        noteno = extras.getString("noteno");
        // For example, an empty noteno gives noteFs 0, so initView later takes the user's house
        // and calls myNewNote instead of fetching a header.
        noteFs = noteno.equals("") ? 0 : 1;

        initView();
    }

    private void initView()
    {
        textCheckman = (TextView) findViewById(R.id.text_checkman);

        textHousename = (TextView)findViewById(R.id.text_housename);
        editHandno = (EditText)findViewById(R.id.edit_handno);
        editHandno.addTextChangedListener(new EditChangedListener(editHandno));
        editRemark = (EditText)findViewById(R.id.edit_remark);

        // Both text fields save to the server when they lose focus, through
        // onMyFocusChangeListener, and only when their text differs from the value seen on gaining
        // focus.
        editHandno.setOnFocusChangeListener(onMyFocusChangeListener);
        editRemark.setOnFocusChangeListener(onMyFocusChangeListener);
        itemHousename = (LSettingItem)findViewById(R.id.item_housename);

        initDatePicker();
        // The remark and hand number rows are plain text inputs, so the right-hand arrow icon
        // inside each included item layout is hidden.
        View view = findViewById(R.id.item_remark);
        view.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
        view = findViewById(R.id.item_handno);
        view.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);

        //组件初始化-------------------------------------------begin
        listView = (PullXListView)findViewById(R.id.listViewMx);
        listView.setInteface(this);
        //设置分割线
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.account_line2)));
        listView.setDividerHeight(2);
        listView.setAdapter(myAdapter);
        // A tap opens the detail entry screen for the tapped ware. It passes onlybrowse 1 when the
        // note is submitted or belongs to another operator, and 0 otherwise.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int viewIndex, long id)
            {
                // When BaseActivity.isFastClick reports true, the tap is ignored. The same guard
                // sits at the top of every button handler in this screen.
                if (BaseActivity.isFastClick()) return;

                // The tapped position goes into this activity's inherited viewIndex. It is
                // separate from TemppdglActivity.instance.viewIndex, which tracks the note's own
                // row in the list screen.
                Temppdgl_noteActivity.this.viewIndex = viewIndex;
                Intent intent = new Intent();
                intent.setClass(Temppdgl_noteActivity.this, Temppdgl_srActivity.class);
                intent.putExtra("noteno", Temppdgl_noteActivity.this.textNoteno.getText().toString());
                intent.putExtra("wareid", datasetList.get(Temppdgl_noteActivity.this.viewIndex).getWareid());
                if(noteStatetag == 1 || !noteIsown)
                    intent.putExtra("onlybrowse",1);
                else
                    intent.putExtra("onlybrowse",0);
                startActivity(intent);
            }
        });
        //组件初始化-------------------------------------------end

        //按钮条、录入、选取功能按钮
        buttonBar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (BaseActivity.isFastClick()) return;
                //先判断是否选择了店铺
                if(houseid <= 0L)
                {
                    // A houseid of 0 or less means no house is chosen, so the toast asks the user
                    // to select a shop and nothing opens.
                    ToastUtil.makeText(Temppdgl_noteActivity.this, "请选择店铺!", Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent intent = new Intent();
                intent.setClass(Temppdgl_noteActivity.this, Temppdgl_barActivity.class);
                startActivity(intent);
            }
        });
        buttonSr.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (BaseActivity.isFastClick()) return;
                //先判断是否选择了店铺
                if(houseid <= 0L)
                {
                    ToastUtil.makeText(Temppdgl_noteActivity.this, "请选择店铺!", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Manual entry passes wareid 0 and onlybrowse 0. A list tap instead passes the
                // tapped row's wareid and may pass onlybrowse 1.
                Intent intent = new Intent();
                intent.setClass(Temppdgl_noteActivity.this, Temppdgl_srActivity.class);
                intent.putExtra("noteno", Temppdgl_noteActivity.this.textNoteno.getText().toString());
                intent.putExtra("wareid", 0);
                intent.putExtra("onlybrowse",0);
                startActivity(intent);
            }
        });

        buttonSel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (BaseActivity.isFastClick()) return;
                //先判断是否选择了店铺
                if(houseid <= 0L)
                {
                    ToastUtil.makeText(Temppdgl_noteActivity.this, "请选择店铺!", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The hand-pick screen gets no extras. Like the other two entry buttons, it is
                // only reached once a house is set.
                Intent intent = new Intent();
                intent.setClass(Temppdgl_noteActivity.this, Temppdgl_handActivity.class);
                startActivity(intent);
            }
        });

        // A new note takes the user's own house as the default and is created on the server. An
        // existing note has its header fetched with an explicit field list, and myLoadNoteHead
        // then loads the details.
        if (noteFs == 0)
        {
            houseid = userInfo.getHouseid();
            textHousename.setText(userInfo.getHousename());
            myNewNote();
        }
        else
        {
            String url = userInfo.getApiurl() + "tempcheckh/get.do";
            JSONObject dataJson = new JSONObject();
            try
            {
                dataJson.put("noteno", noteno);
                dataJson.put("ntid", 0);
                dataJson.put("fieldlist","a.noteno,a.notedate,a.houseid,a.handno,a.statetag,"+
                                                "a.operant,a.checkman,a.remark,b.housename,a.totalamt,a.totalcurr");
            }
            catch (JSONException e)
            {
                ToastUtil.makeText(Temppdgl_noteActivity.this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
                return;
            }
            // The sign uses the account, user, access key and the list screen's progtitle, so
            // TemppdglActivity.instance must be non-null here. The same holds in every request
            // method below.
            String sign = HttpUtil.getSign(userInfo.getAccid(),userInfo.getUserid(),userInfo.getAccesskey(),
                    TemppdglActivity.instance.progtitle);
            // The body is built as text: the sign is inserted as returned, without added quotes,
            // and dataJson through its toString. The result has the form {"sign":…,"data":{…}}.
            String json = "{\"sign\":"+sign+",\"data\":"+dataJson+"}";

            // The handler is created on the UI thread and passed to AccessNetwork, so
            // handleMessage runs on the UI thread and may touch views. Only messages whose what is
            // 291 are acted on.
            Handler myHandler = new Handler()
            {
                public void handleMessage(Message msg)
                {
                    if (msg.what == 291)
                    {
                        // Here the progress dialog is dismissed before parsing, so it closes on
                        // every branch of this reply, including the relogin and error paths.
                        CustomProgressDialog.dismissprogress();
                        //获取服务器返回的信息
                        String result = msg.obj.toString();
                        try
                        {
                            JSONObject jsonObj = new JSONObject(result);
                            // A code of 0 shows the server message, a negative code stores it with
                            // setMsg and calls myRelogin, and a positive code means data holds the
                            // header list.
                            int code = jsonObj.getInt("code");
                            setMsg(jsonObj.getString("msg"));
                            if (code == 0)
                                ToastUtil.makeText(Temppdgl_noteActivity.this, getMsg(), Toast.LENGTH_SHORT).show();
                            else if(code < 0)
                                myRelogin(Temppdgl_noteActivity.this);
                            else//显示单据-------------------------------
                                myLoadNoteHead(jsonObj.getString("data"));
                        }
                        catch (JSONException e)
                        {
                            // A reply that is not the expected JSON shows a network error toast;
                            // the header then stays empty and no details are loaded.
                            ToastUtil.makeText(Temppdgl_noteActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                }
            };
            // The modal progress dialog is shown before the worker thread starts, so the user
            // cannot act until a reply arrives.
            CustomProgressDialog.showprogress(Temppdgl_noteActivity.this, "", false);
            new Thread(new AccessNetwork("POST", url, json, myHandler)).start();
        }
    }

    //右边按钮菜单
    protected void myRightButtonClick()
    {
        // The menu is rebuilt on every press, so it always reflects the current noteStatetag,
        // noteIsown and checkbj.
        mTopRightMenu = new TopRightMenu(this);
        List<MenuItem> menuItems = new ArrayList<>();

        // A submitted note (noteStatetag 1) always offers Print. Its owner also gets Unapprove
        // when it is already approved, otherwise Withdraw and Approve. Other users get Approve
        // only while it is unapproved. An unsubmitted note offers Submit and Delete to its owner
        // and an empty menu to anyone else.
        if(noteStatetag == 1)
        {
            menuItems.add(new MenuItem(R.drawable.menu_print_24dp, "打印"));
            if(noteIsown)
            {
                if(checkbj)
                    menuItems.add(new MenuItem(R.drawable.menu_check_24dp, "返审"));
                else{
                    menuItems.add(new MenuItem(R.drawable.menu_cancel_24dp, "撤单"));
                    menuItems.add(new MenuItem(R.drawable.menu_check_24dp, "审核"));
                }
            }
            else
                if(!checkbj)
                    menuItems.add(new MenuItem(R.drawable.menu_check_24dp, "审核"));
        }
        else
        {
            if(noteIsown)
            {
                menuItems.add(new MenuItem(R.drawable.menu_commit_24dp, "提交"));
                menuItems.add(new MenuItem(R.drawable.menu_delete_24dp, "删除"));

            }
        }

        WindowManager wm = this.getWindowManager();
        // The menu width is 40% of the display width; for example, a 1080 px screen gives 432 px.
        int screenWidth = wm.getDefaultDisplay().getWidth();
        mTopRightMenu
                .setWidth((int)((double)screenWidth*0.4d))
                .showIcon(true)
                .dimBackground(true)
                .needAnimationStyle(true)
                .setAnimationStyle(R.style.TRM_ANIM_STYLE)
                .addMenuList(menuItems)
                .setOnMenuItemClickListener(new TopRightMenu.OnMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position) {

                        // The choice is matched by its label text, so the labels compared below
                        // must stay identical to the ones added above, or the entry does nothing.
                        String selectstr = mTopRightMenu.getMenuItemList().get(position).getText();
                        // Delete asks for confirmation first. Only Yes calls myDeleteNote; No just
                        // closes the dialog.
                        if(selectstr.equals("删除"))
                        {
                            AlertDialog.Builder builder = new AlertDialog.Builder(Temppdgl_noteActivity.this);
                            builder.setIcon(R.drawable.dialog_question );
                            builder.setTitle("提示信息");
                            builder.setMessage("您是否要删除当前记录?");
                            builder.setPositiveButton("是", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    myDeleteNote();
                                }
                            });
                            builder.setNegativeButton("否", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                }
                            });
                            builder.show();
                        }
                        else
                        if(selectstr.equals("提交"))
                        {
                            AlertDialog.Builder builder = new AlertDialog.Builder(Temppdgl_noteActivity.this);
                            builder.setIcon(R.drawable.dialog_question );
                            builder.setTitle("提示信息");
                            builder.setMessage("提交后不允许修改，您是否要确认要提交?");
                            builder.setPositiveButton("是", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    myCommitNote(1);
                                }
                            });
                            builder.setNegativeButton("否", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                }
                            });
                            builder.show();
                        }
                        else
                        if(selectstr.equals("撤单"))
                        {
                            AlertDialog.Builder builder = new AlertDialog.Builder(Temppdgl_noteActivity.this);
                            builder.setIcon(R.drawable.dialog_question );
                            builder.setTitle("提示信息");
                            builder.setMessage("您是否要确认要撤单?");
                            builder.setPositiveButton("是", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    myCommitNote(0);
                                }
                            });
                            builder.setNegativeButton("否", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                }
                            });
                            builder.show();
                        }
                        else
                        if(selectstr.equals("审核"))
                        {
                            AlertDialog.Builder builder = new AlertDialog.Builder(Temppdgl_noteActivity.this);
                            builder.setIcon(R.drawable.dialog_question );
                            builder.setTitle("提示信息");
                            builder.setMessage("您是否要确认要审核?");
                            builder.setPositiveButton("是", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    myCheckNote(1);
                                }
                            });
                            builder.setNegativeButton("否", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                }
                            });
                            builder.show();
                        }
                        else
                        if(selectstr.equals("返审"))
                        {
                            AlertDialog.Builder builder = new AlertDialog.Builder(Temppdgl_noteActivity.this);
                            builder.setIcon(R.drawable.dialog_question );
                            builder.setTitle("提示信息");
                            builder.setMessage("您是否要确认要返审?");
                            builder.setPositiveButton("是", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    myCheckNote(0);
                                }
                            });
                            builder.setNegativeButton("否", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                }
                            });
                            builder.show();
                        }
                        else
                        if(selectstr.equals("打印"))
                        {
                            Intent intent = new Intent();
                            intent.setClass(Temppdgl_noteActivity.this, PrintActivity.class);
                            intent.putExtra("noteno", Temppdgl_noteActivity.this.textNoteno.getText().toString());
                            intent.putExtra("progid", 5005);
                            startActivity(intent);
                        }
                    }
                })
                .showAsDropDown(buttonRight);
    }

    /**
     * Copies house name, date and totals into the list screen's row and redraws it. This runs only
     * after a header update has succeeded, so browsing a note never touches the row.
     */
    private void refushItem()
    {
        if(!haveRefushItem)
            return;
        // The list screen's viewIndex must still point at this note's row. It is set by the list
        // screen when opening an existing note, or to 0 by myNewNote.
        Integer i = TemppdglActivity.instance.viewIndex;
        TemppdglActivity.instance.datasetList.get(i).setHousename(textHousename.getText().toString());
        TemppdglActivity.instance.datasetList.get(i).setNotedate(textNotedate.getText().toString());
        TemppdglActivity.instance.datasetList.get(i).setTotalamt(totalamt);
        TemppdglActivity.instance.datasetList.get(i).setTotalcurr(totalcurr);
        TemppdglActivity.instance.updateSingleRow(TemppdglActivity.instance.listView, i);//更新
    }

    /**
     * The back key goes through myReturn, so the list row is refreshed before the screen finishes.
     */
    @Override
    public void onBackPressed()
    {
        this.myReturn();
    }

    protected void myReturn()
    {
        refushItem();
        finish();
    }

    private void initDatePicker()
    {
        datePickerNotedate = new CustomDatePicker(this, new CustomDatePicker.Callback()
        {
            @Override
            public void onTimeSelected(long timestamp) {
                textNotedate.setText(DateUtil.long2Str(timestamp, true));
            }
        }, "1900-01-01 18:00", "2099-12-31 23:59");

        // The confirm button's listener is replaced. It first lets the picker handle the click,
        // whose callback writes the chosen time into textNotedate, and only then reads that text
        // to send a date-only header update. Swapping the two calls would send the old date.
        datePickerNotedate.getmPickerDialog().findViewById(R.id.tv_confirm)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        datePickerNotedate.onClick(v);
                        Wareinh na = new Wareinh();
                        na.setNotedate(textNotedate.getText().toString());
                        myUpdateNotehead(na);
                    }
                });
        // The picker stays open on outside touches, shows hours and minutes, does not wrap around
        // when scrolled and opens without animation.
        datePickerNotedate.setCancelable(false);//点击屏幕不消失
        datePickerNotedate.setCanShowPreciseTime(true);//显示时分秒
        datePickerNotedate.setScrollLoop(false);//不允许循环滚动
        datePickerNotedate.setCanShowAnim(false);//不显示动画
    }

    /**
     * Creates an empty note for the user's house on the server. On success it inserts a matching
     * header row at the top of the list screen and fills this screen's number and date.
     */
    private void myNewNote()
    {
        JSONObject jsonObject = new JSONObject();
        try
        {
            // The default house from userInfo is sent; initView has already copied it into houseid
            // and the house label.
            jsonObject.put("houseid", userInfo.getHouseid());
        }
        catch (JSONException e)
        {
            ToastUtil.makeText(TemppdglActivity.instance,"系统错误，请重试!",Toast.LENGTH_SHORT).show();
            return;
        }
        String sign = HttpUtil.getSign(userInfo.getAccid(),userInfo.getUserid(),userInfo.getAccesskey(),
                TemppdglActivity.instance.progtitle);
        String json = "{\"sign\":"+sign+",\"data\":"+jsonObject+"}";

        String url = userInfo.getApiurl() + "tempcheckh/add.do";
        Handler myHandler = new Handler()
        {
            public void handleMessage(Message msg)
            {
                if (msg.what == 291)
                {
                    //获取服务器返回的信息
                    String result = msg.obj.toString();
                    try
                    {
                        JSONObject jsonObj = new JSONObject(result);
                        int code = jsonObj.getInt("code");
                        if (code == 0)
                        {
                            ToastUtil.makeText(Temppdgl_noteActivity.this, jsonObj.getString("msg"), Toast.LENGTH_SHORT).show();
                            CustomProgressDialog.dismissprogress();
                        }
                        else if(code < 0)
                        {
                            setMsg(jsonObj.getString("msg"));
                            myRelogin(Temppdgl_noteActivity.this);
                        }
                        else
                        {
                            CustomProgressDialog.dismissprogress();
                            JSONObject jo_object = new JSONObject(jsonObj.getString("data"));
                            noteno = jo_object.getString("noteno");
                            Tempcheckh handState = new Tempcheckh();
                            handState.setNoteno(noteno);
                            // Only the first 16 characters of the server date are kept, which
                            // drops the seconds. myUpdateNotehead appends ":00" again when the
                            // date is sent back.
                            handState.setNotedate(jo_object.getString("notedate").substring(0, 16));
                            handState.setTotalamt(0f);
                            handState.setTotalcurr(0d);
                            handState.setHousename(userInfo.getHousename());
                            handState.setOperant(userInfo.getUsername());
                            handState.setStatetag(0);
                            // The header row starts with zero totals and statetag 0 and carries
                            // the user's house and name, matching what this screen shows.
                            TemppdglActivity.instance.myAdd(handState);

                            // Setting the list screen's viewIndex to 0 ties later write-backs
                            // (refushItem, submit, approve, delete) to the row just added.
                            TemppdglActivity.instance.viewIndex = 0;
                            textNoteno.setText(handState.getNoteno());
                            textNotedate.setText(handState.getNotedate());
                            // A fresh note belongs to the current user and is unsubmitted, so
                            // mySetStatus makes every field and entry button available.
                            noteIsown = true;//当前单据的验证
                            noteStatetag = 0;
                            mySetStatus();
                        }
                    }
                    catch (JSONException e)
                    {
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(Temppdgl_noteActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        CustomProgressDialog.showprogress(Temppdgl_noteActivity.this, "", false);
        new Thread(new AccessNetwork("POST", url, json, myHandler)).start();
    }

    /**
     * Fills the header from the first entry of data.list. It then always calls myFind, even if
     * parsing failed, so the detail list loads in either case.
     */
    private void myLoadNoteHead(String json)
    {
        try {
            JSONObject jsonObj = new JSONObject(json);
            JSONArray jsonArr = new JSONArray(jsonObj.getString("list"));
            JSONObject jo_object = jsonArr.getJSONObject(0);

            textNoteno.setText(Temppdgl_noteActivity.this.noteno);
            textNotedate.setText(jo_object.getString("notedate").substring(0, 16));
            textHousename.setText(jo_object.getString("housename"));
            // houseid comes from the server, so the entry buttons work at once for a loaded note.
            houseid = jo_object.getLong("houseid");
            editRemark.setText(jo_object.getString("remark"));
            editHandno.setText(jo_object.getString("handno"));
            totalcurr = Double.parseDouble(jo_object.getString("totalcurr"));

            String checkman = jo_object.getString("checkman");
            // A non-empty checkman is shown in 『』 brackets and sets checkbj; for example, a
            // checker X shows as 『X』. An empty one leaves the label blank and checkbj false.
            if(!checkman.equals(""))
                checkman = "『"+checkman+"』";
            textCheckman.setText(checkman);
            checkbj = !checkman.equals("");

            noteStatetag = jo_object.getInt("statetag");
            // Ownership is decided by comparing the stored operant with the logged-in username;
            // any other user gets browse mode.
            noteIsown = jo_object.getString("operant").equals(userInfo.getUsername());
            mySetStatus();
        }
        catch (JSONException err)
        {
            ToastUtil.makeText(this,"数据异常2:"+err.getMessage(),Toast.LENGTH_SHORT).show();
        }

        myFind();
    }

    /**
     * Browse mode applies when the note is submitted or owned by someone else. It hides the
     * arrows, disables the text fields, removes the click handlers, hides the entry buttons and
     * turns off row sliding. Edit mode restores all of these and titles the screen as modify for a
     * loaded note or add for a new one.
     */
    private void mySetStatus()
    {
        String tempProgtitle = TemppdglActivity.instance.progtitle;
        if (noteStatetag == 1 || !noteIsown)
        {
            textTitle.setText("浏览"+tempProgtitle);

            itemHousename.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
            itemNotedate.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
            editRemark.setEnabled(false);
            editHandno.setEnabled(false);

            itemHousename.setmOnLSettingItemClick(null);
            itemNotedate.setmOnLSettingItemClick(null);

            buttonBar.setVisibility(View.INVISIBLE);
            buttonSel.setVisibility(View.INVISIBLE);
            buttonSr.setVisibility(View.INVISIBLE);
            listView.setSlideEnabled(false);
        }
        else
        {
            if(noteFs == 1)
                textTitle.setText("修改"+tempProgtitle);
            else
                textTitle.setText("增加"+tempProgtitle);
            itemHousename.findViewById(R.id.iv_righticon).setVisibility(View.VISIBLE);
            itemNotedate.findViewById(R.id.iv_righticon).setVisibility(View.VISIBLE);
            editRemark.setEnabled(true);
            editHandno.setEnabled(true);

            itemHousename.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
                @Override
                public void click(boolean isChecked) {
                    Intent intent = new Intent();
                    intent.setClass(Temppdgl_noteActivity.this, HouseHelpActivity.class);
                    // Request code 102 is the one onActivityResult handles for the house choice.
                    startActivityForResult(intent, 102);
                }
            });
            itemNotedate.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
                @Override
                public void click(boolean isChecked) {
                    // The current date is saved in notedatebak before the picker opens, so a
                    // refused date update can put it back.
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

    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity.RESULT_OK is -1 and RESULT_CANCELED is 0, so both stop here; only positive
        // result codes reach the switch.
        if(resultCode <= 0)
            return;
        switch (requestCode)
        {
            case 102://店铺帮助-----------------------------------------
                textHousename.setText(data.getStringExtra("housename"));
                // houseid is stored first because myUpdateNotehead sends the activity's houseid,
                // not the value inside cho. cho only marks which field to send.
                houseid = data.getLongExtra("houseid",0L);
                //更新单据头
                Wareinh cho = new Wareinh();
                cho.setHouseid(houseid);
                myUpdateNotehead(cho);
                break;
        }
    }

    /**
     * Restarts detail loading from page 1. The list, its keys and the counters are cleared before
     * myLoaddata asks for the first page, and totalrecord stays -1 until myLoadView sets it from
     * the reply.
     */
    public void myFind()
    {
        page = 1;
        totalrecord = -1;
        showrecord = 0;

        datasetList.clear();
        myAdapter.notifyDataSetChanged();

        keys.clear();
        myLoaddata();
    }
    //列表中添加一条商品记录
    public void myAdd(Tempcheckm row)
    {
        // Public entry for other screens to put a new detail row at the top. Its key goes to the
        // top of keys as well, so duplicates arriving later from a page load are skipped.
        datasetList.add(0,row);
        myAdapter.notifyDataSetChanged();

        keys.add(0, "^" + row.getWareid().toString() + "^" + row.getColorid() + "^");
        showrecord = keys.size();
        // totalrecord grows by one without asking the server, so the footer count stays in step
        // until the next full reload.
        totalrecord += 1;
        textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");

        ViewGroup.LayoutParams para = listView.getLayoutParams();
        // One extra row of height is added; for example, 3 rows with an iItemHeight of 120 give
        // 480.
        para.height = (showrecord+1) * iItemHeight;
        listView.setLayoutParams(para);
    }

    protected void myLoaddata()
    {
        // Asks for one page, page and pagesize, of detail rows of noteno with all fields.
        JSONObject dataJson = new JSONObject();
        try
        {
            dataJson.put("page", page);
            dataJson.put("pagesize", pagesize);
            dataJson.put("fieldlist","*");
            dataJson.put("noteno",noteno);
        }
        catch (JSONException e)
        {
            ToastUtil.makeText(TemppdglActivity.instance,"系统错误，请重试!",Toast.LENGTH_SHORT).show();
            return;
        }

        String sign = HttpUtil.getSign(userInfo.getAccid(),userInfo.getUserid(),userInfo.getAccesskey(),
                TemppdglActivity.instance.progtitle);
        String json = "{\"sign\":"+sign+",\"data\":"+dataJson+"}";
        String url = userInfo.getApiurl() + "tempcheckm/listWarecolor.do";
        Handler myHandler = new Handler()
        {
            public void handleMessage(Message msg)
            {
                if (msg.what == 291)
                {
                    //获取服务器返回的信息
                    String result = msg.obj.toString();
                    try {
                        JSONObject jsonObj = new JSONObject(result);
                        int code = jsonObj.getInt("code");
                        if (code == 0)
                        {
                            ToastUtil.makeText(Temppdgl_noteActivity.this, jsonObj.getString("msg"), Toast.LENGTH_SHORT).show();
                            // When the server refuses, the page counter steps back by one, so a
                            // failed page 3 leaves page at 2. Page 1 stays at 1.
                            if (page > 1) {
                                page--;
                            }
                            CustomProgressDialog.dismissprogress();
                        }
                        else if(code < 0)
                        {
                            setMsg(jsonObj.getString("msg"));
                            myRelogin(Temppdgl_noteActivity.this);
                        }
                        else{
                            myLoadView(jsonObj.getString("data"));
                            CustomProgressDialog.dismissprogress();
                        }
                    } catch (JSONException e) {
                        // A malformed reply steps the page back the same way before the error
                        // toast.
                        if (page > 1) {
                            page--;
                        }
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(Temppdgl_noteActivity.this,"网络连接异常，请检查！",Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        CustomProgressDialog.showprogress(Temppdgl_noteActivity.this,"",false);
        new Thread(new AccessNetwork("POST",url,json,myHandler)).start();
    }

    /**
     * Appends one page of detail rows and replaces the note totals and record total with the
     * values in the reply.
     */
    private void myLoadView(String json)
    {
        try {
            JSONObject jsonObj = new JSONObject(json);

            totalrecord = jsonObj.getInt("total");
            // The totals arrive as strings and are parsed; a non-numeric value throws and lands in
            // the catch below.
            totalamt = Float.parseFloat(jsonObj.getString("totalamt"));
            totalcurr = Double.parseDouble(jsonObj.getString("totalcurr"));
            textSumamt.setText("总数量:"+ToolUtil.formatNumstr(totalamt.toString()));
            textSumcurr.setText("总金额:"+ToolUtil.formatNumber(totalcurr,2));

            JSONArray jsonArr = new JSONArray(jsonObj.getString("list"));
            int len = jsonArr.length();

            for (int k = 0; k < len; k++)
            {
                JSONObject jo_object = jsonArr.getJSONObject(k);
                Long wareid = jo_object.getLong("wareid");
                Long colorid = jo_object.getLong("colorid");

                // Rows are keyed by wareid and colorid in the form ^wareid^colorid^, so ware 12
                // with colour 3 gives ^12^3^. A key already in keys is skipped, so a row added by
                // myAdd is not shown twice when a later page contains it.
                String key = "^" + wareid.toString() + "^" + colorid.toString() + "^";
                if (keys.indexOf(key) < 0)
                {
                    Tempcheckm row = new Tempcheckm();
                    row.setWareid(wareid);
                    row.setColorid(colorid);
                    row.setWareno(jo_object.getString("wareno"));
                    row.setWarename(jo_object.getString("warename"));
                    row.setColorname(jo_object.getString("colorname"));
                    row.setUnits(jo_object.getString("units"));
                    row.setImagename(jo_object.getString("imagename"));
                    row.setAmount(Float.parseFloat(jo_object.getString("amount")));
                    row.setCurr(Double.parseDouble(jo_object.getString("curr")));
                    row.setPrice(Float.parseFloat(jo_object.getString("price")));

                    datasetList.add(row);
                    showrecord += 1;
                    keys.add(key);
                }
            }

            myAdapter.notifyDataSetChanged();

            // The footer count is the size of keys, which includes rows added earlier through
            // myAdd.
            showrecord = keys.size();
            textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");

            ViewGroup.LayoutParams para = listView.getLayoutParams();
            // The list is sized to the rows loaded so far; for example, 4 rows with an iItemHeight
            // of 120 give 480.
            para.height = showrecord * iItemHeight;
            listView.setLayoutParams(para);
        }
        catch (Exception err)
        {
            myAdapter.notifyDataSetChanged();
            showrecord = keys.size();
            textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");
            ToastUtil.makeText(this,"数据异常:"+err.getMessage(),Toast.LENGTH_SHORT).show();
        }
    }

    private void myShowWareImage(Tempcheckm row)
    {
        // Nothing opens when the row has no image name as judged by ToolUtil.isNull.
        final String imagename = row.getImagename();
        if(ToolUtil.isNull(imagename))
            return;

        Dialog mCameraDialog = new Dialog(this, R.style.edit_AlertDialog_style);
        mCameraDialog.setContentView(R.layout.image_view);
        TextView textWare = (TextView)mCameraDialog.findViewById(R.id.text_ware);
        textWare.setText(row.getWareno()+" "+row.getWarename());

        ImageView imageView = (ImageView)mCameraDialog.findViewById(R.id.image);
        ImageButton iconClose = (ImageButton)mCameraDialog.findViewById(R.id.button_close);
        iconClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close button, the image itself and a touch outside all dismiss the dialog.
                mCameraDialog.dismiss();
            }
        });

        // The full image URL is the file host constant plus the stored name, without the resize
        // query used for thumbnails in the list.
        String imageUrl = Constant.ALIOSS_FILE_HOST + imagename;
        RequestOptions options1 = new RequestOptions()
                .placeholder(R.drawable.pict_defa_ware_big)//加载成功之前占位图
                .fallback(R.drawable.pict_defa_ware_big)//设置请求的url为空时的显示图片
                .error(R.drawable.pict_defa_ware_big);//加载错误之后的错误图
        Glide.with(this)
                .load(imageUrl)
                .apply(options1)
                .into(imageView);

        mCameraDialog.setCanceledOnTouchOutside(true);
        // The dialog sits at the bottom of the screen.
        mCameraDialog.getWindow().setGravity(Gravity.BOTTOM);

        imageView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                mCameraDialog.dismiss();
            }
        });

        WindowManager wm = this.getWindowManager();
        int widths = wm.getDefaultDisplay().getWidth();
        WindowManager.LayoutParams lp = mCameraDialog.getWindow().getAttributes();
        // The dialog takes 95% of the display width; for example, 1080 px gives 1026.
        lp.width = (int)((double)widths * 0.95d); // 宽度
        mCameraDialog.getWindow().setAttributes(lp);
        mCameraDialog.show();
    }

    private void myCheckNote(final Integer isput)
    {
        // An isput of 1 sends the current username as checkman. Any other value sends an empty
        // string.
        String checkman = "";
        if(isput == 1)
            checkman = userInfo.getUsername();

        JSONObject dataJson = new JSONObject();
        try
        {
            dataJson.put("noteno", noteno);
            dataJson.put("checkman", checkman);
        }
        catch (JSONException e)
        {
            ToastUtil.makeText(this,"系统错误，请重试!",Toast.LENGTH_SHORT).show();
            return;
        }
        String sign = HttpUtil.getSign(userInfo.getAccid(),userInfo.getUserid(),userInfo.getAccesskey(),
                TemppdglActivity.instance.progtitle);
        String json = "{\"sign\":"+sign+",\"data\":"+dataJson+"}";

        String url = userInfo.getApiurl() + "tempcheckh/check.do";
        // fcheckman is a final copy of checkman so the anonymous handler can read it after this
        // method returns.
        final String fcheckman = checkman;
        Handler myHandler = new Handler()
        {
            public void handleMessage(Message msg)
            {
                if (msg.what == 291)
                {
                    //获取服务器返回的信息
                    String result = msg.obj.toString();
                    try
                    {
                        JSONObject jsonObj = new JSONObject(result);
                        int code = jsonObj.getInt("code");
                        if (code == 0)
                        {
                            ToastUtil.makeText(Temppdgl_noteActivity.this, jsonObj.getString("msg"), Toast.LENGTH_SHORT).show();
                            CustomProgressDialog.dismissprogress();
                        }
                        else if (code < 0) {
                            setMsg(jsonObj.getString("msg"));
                            myRelogin(Temppdgl_noteActivity.this);
                        }
                        else
                        {
                            ToastUtil.makeText(Temppdgl_noteActivity.this, jsonObj.getString("msg"), Toast.LENGTH_SHORT).show();
                            CustomProgressDialog.dismissprogress();
                            // On success, the list screen's row gets the new checkman, and checkbj
                            // and the bracketed label follow it. mySetStatus then runs again, but
                            // the Approve and Unapprove entries only change when the menu is next
                            // opened.
                            Integer i = TemppdglActivity.instance.viewIndex;
                            TemppdglActivity.instance.datasetList.get(i).setCheckman(fcheckman);
                            checkbj = !fcheckman.equals("");
                            if(fcheckman.equals(""))
                                textCheckman.setText("");
                            else
                                textCheckman.setText("『"+fcheckman+"』");
                            mySetStatus();
                        }
                    }
                    catch (JSONException e)
                    {
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(Temppdgl_noteActivity.this,"网络连接异常，请检查！",Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        CustomProgressDialog.showprogress(this, "", false);
        new Thread(new AccessNetwork("POST", url, json, myHandler)).start();
    }

    private void myCommitNote(final Integer statetag)
    {
        // Submitting (statetag 1) requires a chosen house and at least one loaded detail row.
        // Withdrawing (0) goes straight to the request.
        if(statetag == 1)
        {
            if(houseid <= 0L) {
                ToastUtil.makeText(this, "请选择店铺!", Toast.LENGTH_SHORT).show();
                return;
            }
            if(datasetList.size() <= 0) {
                ToastUtil.makeText(this, "请输入商品明细记录!", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        JSONObject dataJson = new JSONObject();
        try
        {
            dataJson.put("noteno", noteno);
            dataJson.put("statetag", statetag);
            // The date shown on screen is sent only on submit, so the server stores the final
            // header date together with the state change.
            if(statetag == 1)
                dataJson.put("notedate", textNotedate.getText().toString());//提交时传单据日期
        }
        catch (JSONException e)
        {
            ToastUtil.makeText(this,"系统错误，请重试!",Toast.LENGTH_SHORT).show();
            return;
        }
        String sign = HttpUtil.getSign(userInfo.getAccid(),userInfo.getUserid(),userInfo.getAccesskey(),
                TemppdglActivity.instance.progtitle);
        String json = "{\"sign\":"+sign+",\"data\":"+dataJson+"}";

        String url = userInfo.getApiurl() + "tempcheckh/commit.do";
        Handler myHandler = new Handler()
        {
            public void handleMessage(Message msg)
            {
                if (msg.what == 291)
                {
                    //获取服务器返回的信息
                    String result = msg.obj.toString();
                    try
                    {
                        JSONObject jsonObj = new JSONObject(result);
                        int code = jsonObj.getInt("code");
                        if (code == 0)
                        {
                            ToastUtil.makeText(Temppdgl_noteActivity.this, jsonObj.getString("msg"), Toast.LENGTH_SHORT).show();
                            CustomProgressDialog.dismissprogress();
                        }
                        else if(code < 0)
                        {
                            setMsg(jsonObj.getString("msg"));
                            myRelogin(Temppdgl_noteActivity.this);
                        }
                        else
                        {
                            ToastUtil.makeText(Temppdgl_noteActivity.this, jsonObj.getString("msg"), Toast.LENGTH_SHORT).show();
                            CustomProgressDialog.dismissprogress();
                            // On success, the new state goes into noteStatetag and the list
                            // screen's row, which is redrawn. mySetStatus then switches to browse
                            // mode after a submit, or back to edit mode after a withdraw.
                            noteStatetag = statetag;
                            Integer i = TemppdglActivity.instance.viewIndex;
                            TemppdglActivity.instance.datasetList.get(i).setStatetag(noteStatetag);
                            TemppdglActivity.instance.updateSingleRow(TemppdglActivity.instance.listView, i);
                            mySetStatus();
                        }
                    }
                    catch (JSONException e)
                    {
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(Temppdgl_noteActivity.this,"网络连接异常，请检查！",Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        CustomProgressDialog.showprogress(this, "", false);
        new Thread(new AccessNetwork("POST", url, json, myHandler)).start();
    }

    /**
     * Deletes the whole note on the server. On success it removes the row from the list screen and
     * closes without calling refushItem.
     */
    private void myDeleteNote()
    {
        JSONObject dataJson = new JSONObject();
        try
        {
            dataJson.put("noteno", noteno);
        }
        catch (JSONException e)
        {
            ToastUtil.makeText(this,"系统错误，请重试!",Toast.LENGTH_SHORT).show();
            return;
        }
        String sign = HttpUtil.getSign(userInfo.getAccid(),userInfo.getUserid(),userInfo.getAccesskey(),
                TemppdglActivity.instance.progtitle);
        String json = "{\"sign\":"+sign+",\"data\":"+dataJson+"}";

        String url = userInfo.getApiurl() + "tempcheckh/delete.do";
        Handler myHandler = new Handler()
        {
            public void handleMessage(Message msg)
            {
                if (msg.what == 291)
                {
                    String result = msg.obj.toString();
                    try
                    {
                        JSONObject jsonObj = new JSONObject(result);
                        int code = jsonObj.getInt("code");
                        if (code == 0)
                        {
                            ToastUtil.makeText(Temppdgl_noteActivity.this, jsonObj.getString("msg"), Toast.LENGTH_SHORT).show();
                            CustomProgressDialog.dismissprogress();
                        }
                        else if(code < 0)
                        {
                            setMsg(jsonObj.getString("msg"));
                            myRelogin(Temppdgl_noteActivity.this);
                        }
                        else
                        {
                            CustomProgressDialog.dismissprogress();
                            // myDelete gets both the row position and the note number.
                            TemppdglActivity.instance.myDelete(TemppdglActivity.instance.viewIndex, noteno);
                            finish();
                        }
                    }
                    catch (JSONException e)
                    {
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(Temppdgl_noteActivity.this,"网络连接异常，请检查！",Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        CustomProgressDialog.showprogress(this, "", false);
        new Thread(new AccessNetwork("POST", url, json, myHandler)).start();
    }

    /**
     * Deletes one ware-and-colour detail row on the server, identified by noteno, wareid and
     * colorid.
     */
    private void myDeleteWare(final Tempcheckm ware,final Integer position)
    {
        JSONObject dataJson = new JSONObject();
        try
        {
            dataJson.put("noteno", noteno);
            dataJson.put("wareid", ware.getWareid());
            dataJson.put("colorid",ware.getColorid());
        }
        catch (JSONException e)
        {
            ToastUtil.makeText(this,"系统错误，请重试!",Toast.LENGTH_SHORT).show();
            return;
        }
        String sign = HttpUtil.getSign(userInfo.getAccid(),userInfo.getUserid(),userInfo.getAccesskey(),
                                            TemppdglActivity.instance.progtitle);
        String json = "{\"sign\":"+sign+",\"data\":"+dataJson+"}";

        String url = userInfo.getApiurl() + "tempcheckm/delete.do";
        // The ids and the row position are copied into finals so the handler uses the values from
        // the time of the request.
        final Long wareid = ware.getWareid();
        final Long colorid = ware.getColorid();
        final int i = position;

        Handler myHandler = new Handler()
        {
            public void handleMessage(Message msg)
            {
                if (msg.what == 291)
                {
                    String result = msg.obj.toString();
                    try
                    {
                        JSONObject jsonObj = new JSONObject(result);
                        int code = jsonObj.getInt("code");
                        if (code == 0)
                        {
                            ToastUtil.makeText(Temppdgl_noteActivity.this, jsonObj.getString("msg"), Toast.LENGTH_SHORT).show();
                            CustomProgressDialog.dismissprogress();
                        }
                        else if(code < 0)
                        {
                            setMsg(jsonObj.getString("msg"));
                            myRelogin(Temppdgl_noteActivity.this);
                        }
                        else
                        {
                            CustomProgressDialog.dismissprogress();
                            // The reply's data carries the note's new totals, which myDeleteItem
                            // applies after removing the row.
                            myDeleteItem(i, wareid, colorid, jsonObj.getString("data"));
                        }
                    }
                    catch (JSONException e)
                    {
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(Temppdgl_noteActivity.this,"网络连接异常，请检查！",Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        CustomProgressDialog.showprogress(this, "", false);
        new Thread(new AccessNetwork("POST", url, json, myHandler)).start();
    }

    //列表中删除一个
    public void myDeleteItem(int i,Long wareid,Long colorid,String json)
    {
        // Removes the row at position i from datasetList. The key is removed separately by value,
        // so the two lists stay consistent even if their orders differ.
        datasetList.remove(i);
        myAdapter.notifyDataSetChanged();

        int k = keys.indexOf("^" + wareid.toString() + "^" + colorid.toString() + "^");
        // A key that is not found (k is -1) is simply skipped.
        if(k >= 0) keys.remove(k);
        showrecord = keys.size();
        // totalrecord drops by one locally instead of being reloaded from the server.
        totalrecord -= 1;
        textFooter.setText("已显示"+showrecord+"条记录(共"+totalrecord+"条)");

        try
        {
            JSONObject jsonObj = new JSONObject(json);
            // New totals come from the delete reply and are pushed both to this screen's summary
            // labels and to the list screen's row, which is redrawn.
            totalamt = Float.parseFloat(jsonObj.getString("totalamt"));
            totalcurr = Double.parseDouble(jsonObj.getString("totalcurr"));
            Integer i1 =  TemppdglActivity.instance.viewIndex;
            TemppdglActivity.instance.datasetList.get(i1).setTotalcurr(totalcurr);
            TemppdglActivity.instance.datasetList.get(i1).setTotalamt(totalamt);
            TemppdglActivity.instance.updateSingleRow(TemppdglActivity.instance.listView, i1);
            textSumamt.setText("总数量:"+ToolUtil.formatNumstr(totalamt.toString()));
            textSumcurr.setText("总金额:"+ToolUtil.formatNumber(totalcurr,2));
        }
        catch (JSONException err)
        {
            ToastUtil.makeText(this,"数据异常2:"+err.getMessage(),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The Wareinh argument only marks which header fields to send. Each non-null field adds its
     * key, but the value comes from this activity: houseid, editRemark, editHandno or
     * textNotedate. noteno is always sent.
     */
    private void myUpdateNotehead(Wareinh field)
    {
        // Taken before sending so the handler knows whether this request changed the date.
        final boolean notedateisnull = ToolUtil.isNull(field.getNotedate());

        JSONObject dataJson = new JSONObject();
        try
        {
            dataJson.put("noteno", noteno);
            if(field.getHouseid() != null) dataJson.put("houseid", houseid);
            if(field.getRemark() != null) dataJson.put("remark", editRemark.getText().toString());
            if(field.getHandno() != null) dataJson.put("handno", editHandno.getText().toString());
            // The displayed date has no seconds, so ":00" is appended; a value of hours and
            // minutes is sent with zero seconds.
            if(field.getNotedate() != null) dataJson.put("notedate", textNotedate.getText().toString()+":00");
        }
        catch (JSONException e)
        {
            ToastUtil.makeText(this,"系统错误，请重试!",Toast.LENGTH_SHORT).show();
            return;
        }
        String sign = HttpUtil.getSign(userInfo.getAccid(),userInfo.getUserid(),userInfo.getAccesskey(),
                TemppdglActivity.instance.progtitle);
        String json = "{\"sign\":"+sign+",\"data\":"+dataJson+"}";

        String url = userInfo.getApiurl() + "tempcheckh/update.do";
        Handler myHandler = new Handler()
        {
            public void handleMessage(Message msg)
            {
                if (msg.what == 291)
                {
                    String result = msg.obj.toString();
                    try
                    {
                        JSONObject jsonObj = new JSONObject(result);
                        int code = jsonObj.getInt("code");
                        if (code == 0)
                        {
                            ToastUtil.makeText(Temppdgl_noteActivity.this, jsonObj.getString("msg"), Toast.LENGTH_SHORT).show();
                            CustomProgressDialog.dismissprogress();
                            // When the server refuses a date change, the label is reset to
                            // notedatebak, the value saved when the picker opened.
                            if(!notedateisnull)
                                textNotedate.setText(notedatebak);//更新失败时恢复原日期
                        }
                        else if(code < 0)
                        {
                            setMsg(jsonObj.getString("msg"));
                            myRelogin(Temppdgl_noteActivity.this);
                        }
                        else
                        {
                            // Any accepted header change marks the list row for refreshing when
                            // this screen closes.
                            if(!haveRefushItem)
                                haveRefushItem = true;
                            CustomProgressDialog.dismissprogress();
                        }
                    }
                    catch (JSONException e)
                    {
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(Temppdgl_noteActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        CustomProgressDialog.showprogress(this, "", false);
        new Thread(new AccessNetwork("POST", url, json, myHandler)).start();
    }

    /**
     * On Enter in the hand number or remark field, the listener sends that field. Both press and
     * release of Enter are consumed, but only the release triggers a save. For any other view, no
     * field is marked and the update carries only noteno.
     */
    View.OnKeyListener onKey = new View.OnKeyListener()
    {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event)
        {
            if(keyCode == KeyEvent.KEYCODE_ENTER)
            {
                if(event.getAction()==KeyEvent.ACTION_UP)
                {
                    Wareinh field = new Wareinh();
                    switch(v.getId()) {
                        case R.id.edit_handno:
                            field.setHandno(editHandno.getText().toString());
                            break;
                        case R.id.edit_remark:
                            field.setRemark(editRemark.getText().toString());
                            break;
                    }
                    myUpdateNotehead(field);
                }
                return true;
            }
            return false;
        }
    };

    /**
     * The inherited sText keeps the text seen when a field gained focus, and the update is sent
     * only if the text differs on losing focus. For example, a remark that was abc and is still
     * abc sends nothing, while abcd sends the remark.
     */
    View.OnFocusChangeListener onMyFocusChangeListener= new View.OnFocusChangeListener()
    {
        @Override
        public void onFocusChange(View v, boolean hasFocus)
        {
            //获得焦点时记下原值,失去焦点时有改动才更新
            if (hasFocus)
            {
                switch(v.getId()) {
                    case R.id.edit_handno:
                        sText = editHandno.getText().toString();
                        break;
                    case R.id.edit_remark:
                        sText = editRemark.getText().toString();
                        break;
                }
            }
            else
            {
                Wareinh field = new Wareinh();
                switch(v.getId()) {
                    case R.id.edit_handno:
                        field.setHandno(editHandno.getText().toString());
                        if(!field.getHandno().equals(sText))
                            myUpdateNotehead(field);
                        break;
                    case R.id.edit_remark:
                        field.setRemark(editRemark.getText().toString());
                        if(!field.getRemark().equals(sText))
                            myUpdateNotehead(field);
                        break;
                }
            }
        }
    };

    //明细列表适配器
    public class MyAdapter extends BaseAdapter
    {
        /**
         * The adapter reads datasetList directly, so every change to that list must be followed by
         * notifyDataSetChanged. Item ids are simply positions.
         */
        public int getCount()
        {
            return datasetList.size();
        }

        public Object getItem(int position)
        {
            return datasetList.get(position);
        }

        public long getItemId(int position)
        {
            return position;
        }

        /**
         * Inserts at the top and returns the new count. Unlike myAdd, it leaves keys, the counters
         * and the list height unchanged.
         */
        public int addItem(Tempcheckm item)
        {
            datasetList.add(0, item);
            notifyDataSetChanged();
            return getCount();
        }

        /**
         * Removes by position and returns the new count, without touching keys or totalrecord.
         */
        public int deleteItem(int position)
        {
            datasetList.remove(position);
            notifyDataSetChanged();
            return getCount();
        }

        /**
         * Replaces the row at position and returns the unchanged count.
         */
        public int updateItem(int position, Tempcheckm item)
        {
            datasetList.set(position, item);
            notifyDataSetChanged();
            return getCount();
        }

        /**
         * mHolder is a scratch reference reassigned on every getView call; the holder that belongs
         * to a row lives in that row view's tag.
         */
        private ViewHolder mHolder;
        class ViewHolder
        {
            TextView  textWareno,textWarename,textUnits,textColorname;
            TextView  textAmount,textCurr,textPrice;
            ImageView imageWare;
            Button buttonDelete;
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A new row view is inflated and its children are looked up once. A recycled row
            // reuses the holder stored in its tag.
            if (convertView == null)
            {
                convertView = getLayoutInflater().inflate(R.layout.item_firsthouse_note, null);
                mHolder = new ViewHolder();
                mHolder.textWareno = (TextView) convertView.findViewById(R.id.text_wareno);
                mHolder.textWarename = (TextView) convertView.findViewById(R.id.text_warename);
                mHolder.textUnits = (TextView) convertView.findViewById(R.id.text_units);
                mHolder.textColorname = (TextView) convertView.findViewById(R.id.text_colorname);
                mHolder.textAmount = (TextView) convertView.findViewById(R.id.text_amount);
                mHolder.textCurr = (TextView) convertView.findViewById(R.id.text_curr);
                mHolder.textPrice = (TextView)convertView.findViewById(R.id.text_price);
                mHolder.imageWare = (ImageView)convertView.findViewById(R.id.image_ware);
                mHolder.buttonDelete = (Button) convertView.findViewById(R.id.button_del);
                convertView.setTag(mHolder);
            }
            else
                mHolder = (ViewHolder) convertView.getTag();
            final Tempcheckm item = datasetList.get(position);

            mHolder.textWareno.setText(item.getWareno());
            mHolder.textWarename.setText(item.getWarename());
            mHolder.textUnits.setText(item.getUnits());
            mHolder.textColorname.setText(item.getColorname());
            mHolder.textAmount.setText(ToolUtil.formatNumstr(item.getAmount().toString()));
            mHolder.textCurr.setText(ToolUtil.formatDecimal(item.getCurr(),2));
            mHolder.textPrice.setText(ToolUtil.formatDecimal(item.getPrice(),2));
            //显示商品照片
            String imagename = item.getImagename();
            if(!ToolUtil.isNull(imagename))
            {
                // The thumbnail URL adds an image-processing query asking for a 100 by 100 fill
                // resize, so the list does not download full-size pictures.
                String imageUrl = Constant.ALIOSS_FILE_HOST + imagename + "?x-oss-process=image/resize,m_fill,h_100,w_100";
                RequestOptions options1 = new RequestOptions()
                        .placeholder(R.drawable.pict_defa_ware) //加载成功之前占位图
                        .fallback(R.drawable.pict_defa_ware)    //设置请求的url为空时的显示图片
                        .error(R.drawable.pict_defa_ware);      //加载错误之后的错误图
                Glide.with(Temppdgl_noteActivity.this)
                        .load(imageUrl)
                        .apply(options1)
                        .into(mHolder.imageWare);
            }
            else
            {
                // Glide's pending request is cleared before the default picture is set, so a
                // recycled row cannot later receive the previous item's image.
                Glide.with(Temppdgl_noteActivity.this).clear(mHolder.imageWare);
                mHolder.imageWare.setImageResource(R.drawable.pict_defa_ware);
            }
            // A tap on the thumbnail opens the large picture dialog for this row's item, captured
            // as a final when the row was bound.
            mHolder.imageWare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myShowWareImage(item);
                }
            });

            // Delete asks for confirmation. Both answers slide the row back, and only Yes sends
            // the delete with the item and position captured when the row was bound.
            mHolder.buttonDelete.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Temppdgl_noteActivity.this);
                    builder.setIcon(R.drawable.dialog_question );
                    builder.setTitle("提示信息");
                    builder.setMessage("您是否要删除当前商品记录?");
                    builder.setPositiveButton("是", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            listView.slideBack();
                            myDeleteWare(item,position);
                        }
                    });
                    builder.setNegativeButton("否", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            listView.slideBack();
                        }
                    });
                    builder.show();
                }
            });
            return convertView;
        }
    }

    /**
     * Public accessor for the current note number: the extra from onCreate, the number created by
     * myNewNote, or an empty string before that reply arrives.
     */
    public String getNoteno()
    {
        return this.noteno;
    }

    /**
     * Rebinds a single row in place when it is on screen, and does nothing when it is scrolled
     * away. The child index is the position minus the first visible position, so with position 7
     * and first visible 5 the third child is rebound.
     */
    public void updateSingleRow(ListView listView, int position)
    {
        int firstPosition = listView.getFirstVisiblePosition();
        int lastPosition = listView.getLastVisiblePosition();
        if (position >= firstPosition && position <= lastPosition)
        {
            View view = listView.getChildAt(position - firstPosition);
            myAdapter.getView(position, view, listView);
        }
    }
}
