/*
 * Loads, shows and saves one account's parameter settings. On open it posts to accreg/getx.do on a
 * worker thread. The reply arrives on a main-thread Handler, and myLoad fills the checkboxes,
 * numeric fields and picker labels from a 30-character positional string plus the color,
 * size-group and noused fields. Administrators (level 0) can edit everything and save with the
 * right title-bar button, which writes the controls back into that string and posts to
 * accreg/update.do; other users get disabled controls and no save button. The picker dialogs share
 * one scratch index, and the page-size pick is stored on the device at once rather than by save.
 */
package com.evmedex.evydress;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.evmedex.evydress.help.ColorHelpActivity;
import com.evmedex.evydress.help.SizegrpHelpActivity;
import com.evmedex.evydress.model.Constant;
import com.evmedex.tools.AccessNetwork;
import com.evmedex.tools.CustomProgressDialog;
import com.evmedex.tools.HttpUtil;
import com.evmedex.tools.ToastUtil;
import com.evmedex.tools.ToolUtil;
import com.leon.lib.settingview.LSettingItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state lives in the fields below; uqxcs, colorid and sizegrpid stay null until a
 * successful load, and the save path checks for that.
 */
public class AppcsszActivity extends BaseActivity
{
    private TextView textPriceprec;
    private TextView textJbfs;
    private TextView textErasetype;
    private TextView textColorname;
    private TextView textSizegrpname;
    private LSettingItem itemQxbj;
    private AppCompatCheckBox checkQxbj;
    private LSettingItem itemFsout;
    private AppCompatCheckBox checkFsout;
    private LSettingItem itemLsfsout;
    private AppCompatCheckBox checkLsfsout;
    private LSettingItem itemVipsms;
    private AppCompatCheckBox checkVipsms;
    private LSettingItem itemYskfs;
    private AppCompatCheckBox checkYskfs;
    private LSettingItem itemNoused;
    private AppCompatCheckBox checkNoused;

    private LSettingItem itemPriceprec;
    private LSettingItem itemJbfs;
    private LSettingItem itemErasetype;
    private LSettingItem itemColorname;
    private LSettingItem itemSizegrpname;

    /**
     * Positional settings string, fixed at 30 characters after load. Each setting sits at a
     * position read in myLoad and written at the same position in myRightButtonClick, so the two
     * methods must stay in step.
     */
    private String uqxcs;
    /**
     * Scratch selection shared by all picker dialogs; each picker presets it to its own current
     * index and copies it back only on OK.
     */
    private int itemindex;
    /**
     * Index into Constant.arrayPriceprec; it is stored as one character at position 12 of uqxcs.
     */
    private int indexPriceprec;
    private int indexJbfs;
    private int indexErasetype;
    /**
     * Boxed so that null can mean "not loaded yet"; set from the server reply or from a help
     * screen's result.
     */
    private Long colorid;
    private Long sizegrpid;

    private EditText editJfdkrate;
    private EditText editdelayDay;

    private int indexPagesize;
    private LSettingItem itemPagesize;
    private TextView textPagesize;

    /**
     * myInit must run after setContentView so that the base class can find its title and button
     * views before this screen uses textTitle and buttonRight.
     */
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appcssz);  // 输入窗口
        this.myInit(true);

        // 加载标题
        this.textTitle.setText(this.getResources().getString(R.string.appcssz_title));
        this.buttonRight.setBackgroundResource(R.drawable.go_save_32dp);

        init();
    }
    /**
     * Leaves without saving, so unsaved edits are dropped; a page-size change has already been
     * stored by its own dialog.
     */
    protected void myReturn()
    {
        this.finish();
    }

    /**
     * Binds views, picks the admin or read-only setup from the user level, then starts the load
     * request whose reply fills the controls.
     */
    private void init()
    {
        // 滚动视图
        ScrollView scrollView = (ScrollView)findViewById(R.id.sc_view);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setHorizontalScrollBarEnabled(false);

        // Every setting row holds a checkbox with the same id rightcheck, so each lookup is scoped
        // to its row rather than to the whole window.
        itemQxbj = (LSettingItem)findViewById(R.id.item_qxbj);
        checkQxbj = (AppCompatCheckBox) itemQxbj.findViewById(R.id.rightcheck);
        itemFsout = (LSettingItem)findViewById(R.id.item_fsout);
        checkFsout = (AppCompatCheckBox) itemFsout.findViewById(R.id.rightcheck);
        itemLsfsout = (LSettingItem)findViewById(R.id.item_lsfsout);
        checkLsfsout = (AppCompatCheckBox) itemLsfsout.findViewById(R.id.rightcheck);
        itemVipsms = (LSettingItem)findViewById(R.id.item_vipsms);
        checkVipsms = (AppCompatCheckBox) itemVipsms.findViewById(R.id.rightcheck);
        itemYskfs = (LSettingItem)findViewById(R.id.item_yskfs);
        checkYskfs = (AppCompatCheckBox) itemYskfs.findViewById(R.id.rightcheck);
        itemNoused = (LSettingItem)findViewById(R.id.item_noused);
        checkNoused = (AppCompatCheckBox) itemNoused.findViewById(R.id.rightcheck);

        editJfdkrate = (EditText)findViewById(R.id.edit_jfdkrate);
        editdelayDay = (EditText)findViewById(R.id.edit_delayDay);

        textPagesize = (TextView) findViewById(R.id.text_pagesize);
        itemPagesize = (LSettingItem) findViewById(R.id.item_pagesize);
        // Registered before the level check, so every user, admin or not, can change the page
        // size.
        itemPagesize.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                mySelectPagesize();
            }
        });

        textPriceprec = (TextView)findViewById(R.id.text_priceprec);
        itemPriceprec = (LSettingItem) findViewById(R.id.item_priceprec);
        textJbfs = (TextView)findViewById(R.id.text_jbfs);
        itemJbfs = (LSettingItem) findViewById(R.id.item_jbfs);
        textErasetype = (TextView)findViewById(R.id.text_erasetype);
        itemErasetype = (LSettingItem) findViewById(R.id.item_erasetype);
        textColorname = (TextView)findViewById(R.id.text_colorname);
        itemColorname = (LSettingItem) findViewById(R.id.item_colorname);
        textSizegrpname = (TextView)findViewById(R.id.text_sizegrpname);
        itemSizegrpname = (LSettingItem) findViewById(R.id.item_sizegrpname);

        // Only level 0 gets click listeners on the picker rows; for other users those rows do
        // nothing when tapped.
        if(userInfo.getLevelid() == 0) { // 0：管理员
            // Priceprec
            itemPriceprec.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
                public void click(boolean isChecked) { mySelectPriceprec(); }
            });
            // Jbfs
            itemJbfs.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
                public void click(boolean isChecked) { mySelectJbfs(); }
            });
            // Erasetype
            itemErasetype.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
                public void click(boolean isChecked) { mySelectErasetype(); }
            });
            // Colorname
            itemColorname.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
                public void click(boolean isChecked) {
                    Intent intent = new Intent();
                    intent.setClass(AppcsszActivity.this, ColorHelpActivity.class);
                    // Request code 112 is matched in onActivityResult to take the chosen color;
                    // 111 below does the same for the size group.
                    AppcsszActivity.this.startActivityForResult(intent, 112);
                }
            });
            // Sizegrpname
            itemSizegrpname.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
                public void click(boolean isChecked) {
                    Intent intent = new Intent();
                    intent.setClass(AppcsszActivity.this, SizegrpHelpActivity.class);
                    AppcsszActivity.this.startActivityForResult(intent, 111);
                }
            });
        }
        else { // 非管理员
            // Non-admin path: disables the rows and checkboxes, hides the arrow icons and hides
            // the save button, so myRightButtonClick cannot be reached from the title bar.
            itemFsout.setEnabled(false);itemFsout.setSelected(false);
            itemQxbj.setEnabled(false);itemQxbj.setSelected(false);itemQxbj.setHovered(false);
            ((ImageView)itemPriceprec.findViewById(R.id.iv_righticon)).setVisibility(View.INVISIBLE);
            ((ImageView)itemJbfs.findViewById(R.id.iv_righticon)).setVisibility(View.INVISIBLE);
            ((ImageView)itemErasetype.findViewById(R.id.iv_righticon)).setVisibility(View.INVISIBLE);
            ((ImageView)itemColorname.findViewById(R.id.iv_righticon)).setVisibility(View.INVISIBLE);
            ((ImageView)itemSizegrpname.findViewById(R.id.iv_righticon)).setVisibility(View.INVISIBLE);
            editJfdkrate.setEnabled(false);
            editdelayDay.setEnabled(false);

            checkQxbj.setEnabled(false);
            checkVipsms.setEnabled(false);
            checkYskfs.setEnabled(false);
            checkNoused.setEnabled(false);
            checkFsout.setEnabled(false);
            checkLsfsout.setEnabled(false);
            // The noused row is hidden outright for non-admins instead of only being disabled.
            itemNoused.setVisibility(View.GONE);
            buttonRight.setVisibility(View.INVISIBLE);
        }

        // 子线程网络访问
        String url = userInfo.getApiurl()+"accreg/getx.do";
        // Asks only for a field list; myLoad still reads colorid, colorname, sizegrpid and
        // sizegrpname, so it relies on the server also sending those.
        JSONObject obj = new JSONObject();
        try {
            obj.put("accid", userInfo.getAccid());
            obj.put("fieldlist", "a.accid,a.noused,a.uqxcs");
        } catch (JSONException e){
            ToastUtil.makeText(this,"系统错误，请重试!",Toast.LENGTH_SHORT).show();
            return;
        }
        // The load signs with an empty fourth argument, while save passes a label; both use the
        // account id, user id and access key from userInfo.
        String sign = HttpUtil.getSign(userInfo.getAccid(),userInfo.getUserid(),userInfo.getAccesskey(),"");
        // The sign value is joined into the JSON text as it is returned, while the data part is
        // the serialized JSONObject.
        String body = "{\"sign\":"+sign+",\"data\":"+obj+"}";
        // Created on the UI thread inside init, so handleMessage runs on the main thread and can
        // touch views; AccessNetwork posts its result here.
        Handler myHandler = new Handler(){public void handleMessage(Message msg){
            // Only messages with what 291 are handled; any other message is ignored and the
            // progress dialog stays open.
            if (msg.what == 291){
                // 关闭等待框
                String resultStr = msg.obj.toString();
                CustomProgressDialog.dismissprogress();
                try {
                    JSONObject jsonObject = new JSONObject(resultStr);
                    int code = jsonObject.getInt("code");
                    setMsg(jsonObject.getString("msg"));
                    // Reply codes: 0 shows the server message, a negative code calls myRelogin,
                    // and a positive code passes the data string to myLoad. A reply that is not
                    // JSON shows the network toast.
                    if (code==0) {  // 异常
                        ToastUtil.makeText(AppcsszActivity.this,getMsg(), Toast.LENGTH_SHORT).show();
                    } else {
                        if (code<0) {
                            setMsg(jsonObject.getString("msg"));
                            myRelogin();}
                        else { myLoad(jsonObject.getString("data")); }
                    }

                } catch (JSONException e) {
                    ToastUtil.makeText(AppcsszActivity.this,"网络连接异常，请检查！",Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

            }
        }};
        // 显示等待框
        CustomProgressDialog.showprogress(this,"",false);
        // The progress dialog is shown before the thread starts and is closed only in the handler
        // above, so the UI is blocked until the reply arrives.
        AccessNetwork accessNetwork = new AccessNetwork("POST",url,body, myHandler);
        new Thread(accessNetwork).start();

    }

    /**
     * Takes the chosen color or size group from the help screens; only the label and the id change
     * here, and nothing is sent until save.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only positive result codes go on; a zero or negative code leaves the current choice as
        // it is.
        if (resultCode <= 0)
            return;
        switch(requestCode)
        {
            case 112:
                textColorname.setText(data.getStringExtra("colorname"));
                // If the extra is missing the id becomes 0, not null, so the save guard would
                // still pass.
                colorid = data.getLongExtra("colorid",0);
                break;
            case 111:
                textSizegrpname.setText(data.getStringExtra("sizegrpname"));
                sizegrpid = data.getLongExtra("sizegrpid",0);
                break;
        }
    }
    /**
     * fieldData is the reply's data string; its list member is itself a JSON string holding one
     * account object, so it is parsed a second time.
     */
    private void myLoad(String fieldData) {
        try {
            JSONObject jsonObject = new JSONObject(fieldData);
            String listValue = jsonObject.getString("list");
            JSONObject obj = new JSONObject(listValue);
            // 获取字段值
            uqxcs = obj.getString("uqxcs")+ToolUtil.repeatChar("0",30);
            // Padding then cutting gives exactly 30 characters: a stored "110" becomes "110"
            // followed by 30 zeros, and the cut keeps "110" plus 27 zeros, so missing trailing
            // positions read as 0.
            uqxcs = ToolUtil.subString(uqxcs, 1, 30);
            // Single-character flags: "1" ticks the box and any other character clears it.
            // Positions 1, 2, 3, 13 and 17 are the same ones save writes.
            checkQxbj.setChecked(ToolUtil.subString(uqxcs, 1, 1).equals("1"));// 1位:1权限弹框
            checkFsout.setChecked(ToolUtil.subString(uqxcs, 2, 1).equals("1"));// 2位:1开单后打印
            checkLsfsout.setChecked(ToolUtil.subString(uqxcs, 17, 1).equals("1"));// 17位:1会员销售离店后发vip短信
            checkYskfs.setChecked(ToolUtil.subString(uqxcs, 3, 1).equals("1"));// 3位:1预收开单后发短信
            checkVipsms.setChecked(ToolUtil.subString(uqxcs, 13, 1).equals("1"));// 13位:1发VIP短信开关
            // getLong throws JSONException if the field is absent; the catch at the end then skips
            // everything below, including the page size and the numeric fields.
            colorid = obj.getLong("colorid");
            textColorname.setText(obj.getString("colorname"));
            sizegrpid = obj.getLong("sizegrpid");
            textSizegrpname.setText(obj.getString("sizegrpname"));
            checkNoused.setChecked(obj.getInt("noused")==1);

            // 每页记录数
            try {
                // Finds the saved page size in Constant.arrayPagesize; if no match is found or
                // anything throws, the first entry is shown instead.
                String strPagesize = userInfo.getPageSize().toString();
                indexPagesize = ToolUtil.valueOfArray(Constant.arrayPagesize, strPagesize);
                textPagesize.setText(Constant.arrayPagesize[indexPagesize]);
            } catch (Exception e) {
                indexPagesize = 0;
                textPagesize.setText(Constant.arrayPagesize[indexPagesize]);
            }
            int value;
            // 积分抵扣比例
            try{value = Integer.parseInt(ToolUtil.subString(uqxcs,5,4).trim());  }
            catch (Exception e){value = 0;}
            // Four characters from position 5; for "0050" the trimmed parse gives 50, and anything
            // that does not parse shows 0.
            editJfdkrate.setText(""+value);
            // 返货延期天数
            try{value = Integer.parseInt(ToolUtil.subString(uqxcs,9,2).trim());  }
            catch (Exception e){value = 0;}
            // Two characters from position 9; "07" shows as 7.
            editdelayDay.setText(""+value);

            // 交班方式
            try{indexJbfs = Integer.parseInt(ToolUtil.subString(uqxcs,15,1).trim());  }
            catch (Exception e){indexJbfs = 0;}
            // One digit at position 15 used as an array index; a digit that does not parse falls
            // back to entry 0.
            textJbfs.setText(Constant.arrayJbfs[indexJbfs]);

            // 抹零方式
            try{indexErasetype = Integer.parseInt(ToolUtil.subString(uqxcs,11,1).trim());  }
            catch (Exception e){indexErasetype = 0;}
            // Position 11 holds the index of the chosen erase mode.
            textErasetype.setText(Constant.arrayErasetype[indexErasetype]);

            // 价格精度
            try{indexPriceprec = Integer.parseInt(ToolUtil.subString(uqxcs,12,1).trim());  }
            catch (Exception e){indexPriceprec = 0;}
            textPriceprec.setText(Constant.arrayPriceprec[indexPriceprec]);

            // 交班方式
            try{indexJbfs = Integer.parseInt(ToolUtil.subString(uqxcs,15,1).trim());  }
            catch (Exception e){indexJbfs = 0;}
            textJbfs.setText(Constant.arrayJbfs[indexJbfs]);
        } catch (JSONException e) {
            ToastUtil.makeText(AppcsszActivity.this,"数据异常2:"+e.getMessage(),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Save button (admins only): rewrites each position of uqxcs from the controls, then posts the
     * whole string with noused, color and size group to accreg/update.do.
     */
    protected void myRightButtonClick()
    {
        // Refuses to save before a load has succeeded, because the positional edits below need the
        // loaded 30-character string as their base.
        if (uqxcs == null || colorid == null || sizegrpid == null) {
            ToastUtil.makeText(this,"系统错误，请重试!",Toast.LENGTH_SHORT).show();
            return;
        }
        // 权限弹框标记
        uqxcs = ToolUtil.strReplace(uqxcs, ToolUtil.iif(checkQxbj.isChecked(), "1", "0"), 1);
        // 开单后打印
        uqxcs = ToolUtil.strReplace(uqxcs, ToolUtil.iif(checkFsout.isChecked(), "1", "0"), 2);
        // 预收开单后发短信
        uqxcs = ToolUtil.strReplace(uqxcs, ToolUtil.iif(checkYskfs.isChecked(), "1", "0"), 3);
        // 发VIP短信开关
        uqxcs = ToolUtil.strReplace(uqxcs, ToolUtil.iif(checkVipsms.isChecked(), "1", "0"), 13);
        // 离店结算发送VIP短信
        uqxcs = ToolUtil.strReplace(uqxcs, ToolUtil.iif(checkLsfsout.isChecked(), "1", "0"), 17);
        // 积分抵现比例
        String fzh = (editJfdkrate.getText().equals(""))?"0000":ToolUtil.strRight("0000"+editJfdkrate.getText(),4);
        // The field text is prefixed with four zeros and its right four characters are kept, so 50
        // is written as 0050 at positions 5–8, matching the four-character read in myLoad.
        uqxcs = ToolUtil.strReplace(uqxcs,fzh,5);
        // 返货延期天数
        fzh = (editdelayDay.getText().equals(""))?"00":ToolUtil.strRight("00"+editdelayDay.getText(),2);
        // Same scheme at width two for positions 9–10: 7 is written as 07.
        uqxcs = ToolUtil.strReplace(uqxcs,fzh,9);
        // 抹零方式
        fzh = ""+indexErasetype;
        // Each picker index is written as a single character, matching the single-character reads
        // in myLoad; an index of 10 or more would not fit its position.
        uqxcs = ToolUtil.strReplace(uqxcs,fzh,11);
        // 单价精度
        fzh = ""+indexPriceprec;
        uqxcs = ToolUtil.strReplace(uqxcs,fzh,12);
        // 交班方式
        fzh = ""+indexJbfs;
        uqxcs = ToolUtil.strReplace(uqxcs,fzh,15);

        // Besides uqxcs, the update carries noused as "1" or "0" and the ids as strings alongside
        // their shown names.
        String url = userInfo.getApiurl()+"accreg/update.do";
        JSONObject obj = new JSONObject();
        try {
            obj.put("accid", userInfo.getAccid());
            obj.put("uqxcs", uqxcs);
            if (this.checkNoused.isChecked()) {obj.put("noused", "1");}
            else { obj.put("noused", "0");}
            obj.put("colorid",colorid.toString());
            obj.put("colorname",textColorname.getText().toString());
            obj.put("sizegrpid",sizegrpid.toString());
            obj.put("sizegrpname",textSizegrpname.getText().toString());
        } catch (JSONException e){
            ToastUtil.makeText(this,"系统错误，请重试!",Toast.LENGTH_SHORT).show();
            return;
        }
        // This signature passes the label "参数设置" where the load passed an empty string.
        String sign = HttpUtil.getSign(userInfo.getAccid(),userInfo.getUserid(),userInfo.getAccesskey(),"参数设置");
        String body = "{\"sign\":"+sign+",\"data\":"+obj+"}";

        // A positive code closes the screen after a successful save, a negative code calls
        // myRelogin, and a code of 0 shows the server message and keeps the screen open for
        // another try.
        Handler mHandler = new Handler(){public void handleMessage(Message msg){
            if (msg.what == 291){
                // 关闭等待框
                CustomProgressDialog.dismissprogress();
                String resultStr = msg.obj.toString();
                try {
                    JSONObject jsonObject = new JSONObject(resultStr);
                    int code = jsonObject.getInt("code");
                    setMsg(jsonObject.getString("msg"));
                    if (code==0) {  // 异常
                        ToastUtil.makeText(AppcsszActivity.this,getMsg(), Toast.LENGTH_SHORT).show();
                    } else {
                        if (code<0) {myRelogin();}
                        else { finish(); }
                    }
                } catch (JSONException e) {
                    ToastUtil.makeText(AppcsszActivity.this,"网络连接异常，请检查！",Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }};
        // 显示等待框
        CustomProgressDialog.showprogress(this,"",false);
        AccessNetwork accessNetwork = new AccessNetwork("POST",url,body, mHandler);
        new Thread(accessNetwork).start();
    }

    /**
     * Same pattern as the other pickers: tapping a choice only moves itemindex, Cancel discards
     * it, and OK commits it to indexErasetype and the label; nothing is saved until the save
     * button.
     */
    private void mySelectErasetype(){
        // itemindex must be reset here, because another picker may have left a different value in
        // it.
        itemindex = indexErasetype;
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.dialog_information)
                .setTitle("请选择抹零方式")
                .setSingleChoiceItems(Constant.arrayErasetype, itemindex, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        itemindex = which;
                    }}
                )
                .setNegativeButton("取消",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {dialog.dismiss();
                    }
                }
                )
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {dialog.dismiss();
                        // The committed index is what myRightButtonClick later writes at position
                        // 11.
                        indexErasetype = itemindex;
                        textErasetype.setText(Constant.arrayErasetype[indexErasetype]);
                    }}
                )
                .create().show();
    }

    /**
     * Picks the index later written at position 15 of uqxcs; Cancel leaves indexJbfs unchanged.
     */
    private void mySelectJbfs(){
        itemindex = indexJbfs;
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.dialog_information)
                .setTitle("请选择交班方式")
                .setSingleChoiceItems(Constant.arrayJbfs, itemindex, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                itemindex = which;
                            }}
                )
                .setNegativeButton("取消",new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {dialog.dismiss();
                                    }
                                }
                )
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {dialog.dismiss();
                                indexJbfs = itemindex;
                                textJbfs.setText(Constant.arrayJbfs[indexJbfs]);
                            }}
                )
                .create().show();
    }

    /**
     * Unlike the other pickers, OK here saves straight away: the page size goes to userInfo and to
     * the UserInfo preferences, and is not sent to the server.
     */
    private void mySelectPagesize(){
        itemindex = indexPagesize;
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.dialog_information)
                .setTitle("请选择每页记录数")
                .setSingleChoiceItems(Constant.arrayPagesize, itemindex, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) { itemindex = which; }}
                )
                .setNegativeButton("取消",new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {dialog.dismiss();
                                    }
                                }
                )
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {dialog.dismiss();
                                indexPagesize = itemindex;
                                textPagesize.setText(Constant.arrayPagesize[indexPagesize]);
                                // 10 is used when the chosen entry's text is not a whole number.
                                int value = 10;
                                try{value = Integer.parseInt(textPagesize.getText().toString()); }
                                catch (Exception e) {}
                                userInfo.setPageSize(value);
                                // commit writes the preferences synchronously before the dialog
                                // code goes on, under the key "pagesize".
                                SharedPreferences sp = getSharedPreferences("UserInfo",MODE_PRIVATE);
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putInt("pagesize",value);
                                editor.commit();
                            }}
                )
                .create().show();
    }

    /**
     * Picks the index later written at position 12 of uqxcs; it shows until save posts it.
     */
    private void mySelectPriceprec(){
        itemindex = indexPriceprec;
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.dialog_information)
                .setTitle("请选择价格精度")
                .setSingleChoiceItems(Constant.arrayPriceprec, itemindex, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) { itemindex = which; }}
                )
                .setNegativeButton("取消",new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {dialog.dismiss();
                                    }
                                }
                )
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {dialog.dismiss();
                                indexPriceprec = itemindex;
                                textPriceprec.setText(Constant.arrayPriceprec[indexPriceprec]);
                            }}
                )
                .create().show();
    }
}
