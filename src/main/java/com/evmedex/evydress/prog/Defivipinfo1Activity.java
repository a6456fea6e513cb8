/*
 * Shows one member record as a form, either blank for adding (a guestid extra of 0) or filled from
 * the server for editing, and sends adds, updates and deletes back to the server. initView wires
 * each setting row to a picker: single-choice dialogs for sex and stature, a multi-choice dialog
 * for hobbies, two date pickers, and helper screens whose results come back through
 * onActivityResult to set houseid and vtid. Every request is built the same way: a JSON data
 * object plus a signature from the user's credentials, posted by AccessNetwork on a new thread,
 * with a Handler that reads code 0 as failure, a negative code as a lost login and a positive code
 * as success. The list screen's static DefivipinfoActivity.instance is shared state: its progtitle
 * signs each request, and its rows are added, updated or removed after a successful call.
 */
package com.evmedex.evydress.prog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.evmedex.datepicker.CustomDatePicker;
import com.evmedex.evydress.AppmainActivity;
import com.evmedex.evydress.BaseActivity;
import com.evmedex.evydress.R;
import com.evmedex.evydress.help.GuesttypeHelpActivity;
import com.evmedex.evydress.help.HouseHelpActivity;
import com.evmedex.evydress.model.Constant;
import com.evmedex.evydress.model.Guestvip;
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

public class Defivipinfo1Activity extends BaseActivity {

    /**
     * These hold values set through dialogs, date pickers or helper screens rather than typing;
     * mySave sends their text as it stands, except textBalcent and textBalcurr, which are only
     * displayed.
     */
    private TextView					textBirthday,textSex, textValiddate, textBalcurr, textLikesome,textStature,
                                        textHousename,textVtname, textBalcent;
    /**
     * Typed fields; mySave upper-cases the text of editVipno and editIdcard before sending, so an
     * ID number typed ending in x goes out ending in X.
     */
    private EditText                    editGuestname,editMobile, editVipno,editIdcard, editFitsize, editRemark;

    private Button						buttoncall;
    private LSettingItem                itemBirthday, itemStature, itemValiddate, itemLikesome,itemHousename,itemVtname,itemSex;

    /**
     * Created in initDatePicker, which initView calls before it registers the click handlers that
     * call show() on them.
     */
    private CustomDatePicker            datePickerBirthday, datePickerValiddate;
    private TopRightMenu mTopRightMenu;

    /**
     * Positions of the current sex and stature text in Constant.arraySex and
     * Constant.arrayStature, used to preselect the choice when a dialog opens; they are recomputed
     * whenever that text is set from a loaded record or from the add-mode defaults.
     */
    private int						    indexStature,indexSex;

    /**
     * guestid 0 selects add mode; any other value is the record being edited. mySave refuses to
     * send unless houseid and vtid are both above 0, so in add mode a member type must be picked,
     * since vtid starts at 0.
     */
    private Long						guestid=0L,houseid=0L,vtid=0L;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every request signs with the list screen's progtitle and the results update that
        // screen's rows, so without its instance this screen cannot work and closes before
        // inflating its layout.
        if (DefivipinfoActivity.instance == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_defivipinfo1);
        myInit(true);

        // The edit title is set first and replaced just below when the screen opens in add mode.
        textTitle.setText("修改会员");
        // getExtras() must not be null here; a missing guestid key reads as 0 and so opens the
        // screen in add mode.
        guestid=getIntent().getExtras().getLong("guestid");

        // In add mode the right button saves directly; in edit mode it opens a menu with save and
        // delete, and myRightButtonClick branches on the same test.
        if(guestid==0){
            textTitle.setText("增加会员");
            buttonRight.setBackgroundResource(R.drawable.go_save_32dp);
        }
        else buttonRight.setBackgroundResource(R.drawable.go_more_32dp);

        // The default shop is the logged-in user's; loading a record or picking a shop replaces
        // it.
        houseid=AppmainActivity.instance.userInfo.getHouseid();
        initView();
    }

    // 返回处理
    protected void myReturn() {
        finish();
    }

    private void initView() {

        ScrollView scView=(ScrollView)findViewById(R.id.sc_view);
        scView.setVerticalScrollBarEnabled(false);
        scView.setHorizontalScrollBarEnabled(false);

        editGuestname=(EditText)findViewById(R.id.edit_guestname);
        textSex=(TextView)findViewById(R.id.text_sex);

        editMobile = (EditText) findViewById(R.id.edit_mobile);

        editVipno = (EditText) this.findViewById(R.id.edit_vipno);EditText editText=editVipno;editVipno.addTextChangedListener(new EditChangedListener(editText));

        editFitsize = (EditText) findViewById(R.id.edit_fitsize);

        textLikesome = (TextView) findViewById(R.id.text_likesome);
        // setRawInputType only changes the keyboard that is shown, not what may be entered, so
        // letters can still be typed into the ID field.
        editIdcard = (EditText) findViewById(R.id.edit_idcard); editIdcard.setRawInputType(InputType.TYPE_CLASS_NUMBER);

        textHousename = (TextView) findViewById(R.id.text_housename);
        textVtname = (TextView) findViewById(R.id.text_vtname);
        textBalcent = (TextView) findViewById(R.id.text_balcent);
        textBalcurr = (TextView) findViewById(R.id.text_balcurr);
        textBirthday = (TextView) findViewById(R.id.text_birthday);
        textValiddate = (TextView) findViewById(R.id.text_validdate);
        textStature = (TextView) findViewById(R.id.text_stature);

        editRemark = (EditText) findViewById(R.id.edit_remark);

        itemBirthday = (LSettingItem) findViewById(R.id.item_birthday);

        itemLikesome=(LSettingItem)findViewById(R.id.item_likesome);
        itemLikesome.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                mySelectLikesome();
            }
        });

        itemStature= (LSettingItem) findViewById(R.id.item_stature);
        itemStature.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                mySelectStature();
            }
        });

        // Request codes 102 and 104 must match the branches in onActivityResult, which copy the
        // chosen name and id back into the form.
        itemHousename = (LSettingItem) findViewById(R.id.item_housename);itemVtname = (LSettingItem) findViewById(R.id.item_vtname);itemHousename.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                Intent intent = new Intent();
                intent.setClass(Defivipinfo1Activity.this, HouseHelpActivity.class);
                startActivityForResult(intent, 102);
            }
        });
        itemVtname.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                Intent intent = new Intent();
                intent.setClass(Defivipinfo1Activity.this, GuesttypeHelpActivity.class);
                startActivityForResult(intent, 104);
            }
        });

        itemSex = (LSettingItem) findViewById(R.id.item_sex);itemSex.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                mySelectSex();
            }
        });

        initDatePicker();

        // Each picker opens with the field's current text, so reopening starts from the date
        // already shown.
        itemBirthday.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                datePickerBirthday.show(textBirthday.getText().toString());
            }
        });

        itemValiddate = (LSettingItem) findViewById(R.id.item_validdate);
        itemValiddate.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                datePickerValiddate.show(textValiddate.getText().toString());
            }
        });

        buttoncall = (Button) findViewById(R.id.button_call);
        buttoncall.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // ACTION_DIAL opens the dialer with the number filled in rather than placing the
                // call; an empty mobile field does nothing.
                String telNo= editMobile.getText().toString();
                if(!telNo.equals("")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + telNo));
                    startActivity(intent);
                }
            }
        });

        // Add mode fills defaults locally and returns before any request: zero balances shown as 0
        // and 0.00, a valid date from DateUtil.getDataAdd with today and 365, and the user's own
        // shop.
        if(guestid==0){
            editGuestname.setText("");
            editVipno.setText("");
            editMobile.setText("");
            editRemark.setText("");
            editIdcard.setText("");
            editFitsize.setText("");
            textLikesome.setText("");
            textSex.setText("");
            textStature.setText("");

            textBalcent.setText("0");
            textBalcurr.setText("0.00");
            textValiddate.setText(DateUtil.dateToStr(DateUtil.getDataAdd(new Date(), 365)));
            textBirthday.setText("");

            houseid=AppmainActivity.instance.userInfo.getHouseid();
            textHousename.setText(AppmainActivity.instance.userInfo.getHousename());
            textVtname.setText("");

            // The indexes are derived from the blank text through ToolUtil.valueOfArray, the same
            // way myLoad derives them from loaded text, so both modes set them by one rule.
            indexStature = ToolUtil.valueOfArray(Constant.arrayStature, textStature.getText().toString());
            indexSex = ToolUtil.valueOfArray(Constant.arraySex, textSex.getText().toString());
            return;
        }

        // Edit mode fetches the record by guestid, asking for all fields with "*", and fills the
        // form in myLoad.
        String apiurl=userInfo.getApiurl()+"guestvip/get.do";
        JSONObject myDataJson=new JSONObject();
        try {
            myDataJson.put("guestid", guestid );
            myDataJson.put("fieldlist", "*");
        } catch (JSONException e) {
            ToastUtil.makeText(Defivipinfo1Activity.this,"系统错误，请重试!",Toast.LENGTH_SHORT).show();
            return;
        }
        String mySign = HttpUtil.getSign(userInfo.getAccid(),userInfo.getUserid(),userInfo.getAccesskey(), DefivipinfoActivity.instance.progtitle);
        // mySign is spliced in without quotes, so getSign must return valid JSON text for the body
        // to parse; the data part is the JSONObject's own serialised text.
        String apidata = "{\"sign\":" + mySign + ",\"data\":" + myDataJson + "}";

        // Only messages whose what is 291 are handled, with msg.obj as the response text; setMsg
        // runs before the branch so the code-0 toast shows the server's message. A reply that is
        // not JSON, or lacks code or msg, ends in the network toast instead.
        final Handler  myHandler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 291) {
                    CustomProgressDialog.dismissprogress();
                    String strResult = msg.obj.toString();
                    try {
                        JSONObject myJsonObject= new JSONObject(strResult);
                        int myCode = myJsonObject.getInt("code");setMsg(myJsonObject.getString("msg"));
                        if( myCode  == 0) {  //有错误
                            ToastUtil.makeText(Defivipinfo1Activity.this, getMsg(), Toast.LENGTH_SHORT).show();   //失败提示
                        }  else if(myCode <0) {  //无效登录
                            myRelogin(Defivipinfo1Activity.this);
                        }  else {
                            myLoad(myJsonObject.getString("data"));
                        }
                    } catch ( JSONException e ) {
                        ToastUtil.makeText(Defivipinfo1Activity.this,"网络连接异常，请检查！",Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        // The progress dialog is dismissed only inside the handler's 291 branch.
        CustomProgressDialog.showprogress(this, "", false);
        new Thread(new AccessNetwork("POST",apiurl,apidata,myHandler)).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only positive result codes are used; the platform's RESULT_OK (-1) and RESULT_CANCELED
        // (0) both return here, so the helper screens must finish with a positive code for a pick
        // to take effect.
        if (resultCode <= 0) return;

        if (requestCode == 104) {
            textVtname.setText(data.getStringExtra("vtname")); vtid = data.getLongExtra("vtid",0);
        } else if (requestCode == 102) { //店铺
            textHousename.setText(data.getStringExtra("housename"));houseid = data.getLongExtra("houseid",0);
        }
    }

    /**
     * Expects data to hold a list array and reads only its first element; an empty list or any
     * missing key throws JSONException, which shows a toast and leaves the fields already set in
     * place.
     */
    private void myLoad(String strResult){
        try {
            JSONObject jsonObject=new JSONObject(strResult);
            JSONArray jsonArray = new JSONArray(jsonObject.getString("list"));
            JSONObject obj = jsonArray.getJSONObject(0); //只有一个记录
            editGuestname.setText(obj.getString("guestname"));
            editVipno.setText(obj.getString("vipno"));
            editMobile.setText(obj.getString("mobile"));
            editRemark.setText(obj.getString("remark"));
            editIdcard.setText(obj.getString("idcard"));
            editFitsize.setText(obj.getString("fitsize"));
            textLikesome.setText(obj.getString("likesome"));
            textSex.setText(obj.getString("sex"));
            textStature.setText(obj.getString("stature"));
            // The balances use 0 and 2 as the decimal argument, matching the add-mode defaults 0
            // and 0.00.
            textBalcent.setText(ToolUtil.formatDecimal(obj.getDouble("balcent"),0));
            textBalcurr.setText(ToolUtil.formatDecimal(obj.getDouble("balcurr"),2));
            textValiddate.setText(ToolUtil.subString(obj.getString("validdate"),1,10));
            textBirthday.setText(obj.getString("birthday"));
            // houseid and vtid come from the record, so an edit can be saved without opening
            // either helper screen.
            houseid=obj.getLong("houseid"); textHousename.setText(obj.getString("housename"));
            vtid=obj.getLong("vtid"); textVtname.setText(obj.getString("vtname"));
            // Recomputed only after the text is set, so the dialogs preselect the loaded sex and
            // stature.
            indexStature = ToolUtil.valueOfArray(Constant.arrayStature, textStature.getText().toString());
            indexSex = ToolUtil.valueOfArray(Constant.arraySex, textSex.getText().toString());
        } catch (JSONException e) {
            ToastUtil.makeText(Defivipinfo1Activity.this,"数据异常2:"+e.getMessage(),Toast.LENGTH_SHORT).show();
        }

    }



    //选择
    private int itemindex;
    /**
     * itemindex is shared by the sex and stature dialogs as a staged choice: it starts from the
     * committed index, radio taps change only it, and only OK copies it into indexSex and the
     * text. For example, with indexSex at 1, tapping item 0 and then Cancel leaves indexSex at 1.
     */
    private void mySelectSex(){
        itemindex=indexSex;
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.dialog_information)
                .setTitle("请选择性别")
                .setSingleChoiceItems(Constant.arraySex, itemindex, new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which) {
                        itemindex = which;
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        indexSex=itemindex;
                        textSex.setText(Constant.arraySex[indexSex]);
                    }
                })
                .create()
                .show();
    }


    /**
     * Both pickers share the range 1900-01-01 to 2099-12-31, turned into timestamps by
     * DateUtil.str2Long.
     */
    private void initDatePicker() {
        String beginTime = "1900-01-01";
        String endTime = "2099-12-31";

        long beginTimestamp = DateUtil.str2Long(beginTime, false);
        long endTimestamp = DateUtil.str2Long(endTime, false);

        datePickerBirthday = new CustomDatePicker(this, new CustomDatePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
                // Only the birthday picker offers a clear option; a timestamp of 0 or less blanks
                // the field instead of formatting it.
                if(timestamp<=0) textBirthday.setText("");
                else textBirthday.setText(DateUtil.long2Str(timestamp, false));
            }
        }, beginTimestamp, endTimestamp);
        datePickerBirthday.setCanShowClear(true);
        datePickerBirthday.setCancelable(false);
        datePickerBirthday.setCanShowPreciseTime(false);
        datePickerBirthday.setScrollLoop(false);
        datePickerBirthday.setCanShowAnim(false);

        // This callback formats every timestamp it receives, so the valid date cannot be blanked
        // from here.
        datePickerValiddate = new CustomDatePicker(this, new CustomDatePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
                    textValiddate.setText(DateUtil.long2Str(timestamp, false));
            }
        }, beginTimestamp, endTimestamp);
        datePickerValiddate.setCancelable(false);
        datePickerValiddate.setCanShowPreciseTime(false);
        datePickerValiddate.setScrollLoop(false);
        datePickerValiddate.setCanShowAnim(false);
    }

    //选择对话框
    private void mySelectLikesome(){
        // There are sixteen flags, one per hobby; the loop indexes Constant.arrayLikesome by this
        // length, so that array needs at least sixteen entries.
        final boolean[] myIndexs={false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false};
        // Wrapping the stored list in commas makes each test match whole entries: with the text
        // "A,BC", indexStr is ",A,BC,", so an entry "B" looks for ",B," and stays unchecked, while
        // "BC" is checked.
        String indexStr="," + textLikesome.getText().toString() + ",";
        for (int i=0;i<myIndexs.length;i++){
            myIndexs[i]=	indexStr.contains("," + Constant.arrayLikesome[i] +",");
        }
        AlertDialog mAlertDialog;
        mAlertDialog=new AlertDialog.Builder(this)
                .setIcon(R.drawable.dialog_information)
                .setTitle("请选择爱好")
                .setMultiChoiceItems(Constant.arrayLikesome,myIndexs,new DialogInterface.OnMultiChoiceClickListener() {
                    // Toggles write straight into myIndexs; Cancel discards them only because the
                    // array is rebuilt from the text on the next open.
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {myIndexs[which]=isChecked;}
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Joins the checked entries in array order with commas and no trailing
                        // separator, so checking items 0 and 3 gives "item0,item3"; with none
                        // checked the text becomes empty.
                        String myindex="";String mySep="";
                        for (int i=0;i<myIndexs.length;i++){
                            if (myIndexs[i]) {myindex+=mySep+Constant.arrayLikesome[i]; mySep=",";}
                        }
                        textLikesome.setText(myindex);
                        dialog.dismiss();
                    }
                })
                .create();
        mAlertDialog.show();
        // The dialog is resized after show() to 70% of the display height and 90% of its width,
        // for example 1344 by 972 pixels on a 1080 by 1920 portrait screen.
        Display display = this.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = mAlertDialog.getWindow().getAttributes();
        lp.height = (int) (display.getHeight()* 0.7);
        lp.width = (int) (display.getWidth() * 0.9);
        mAlertDialog.getWindow().setAttributes(lp);
    }

    private void mySelectStature(){
        // Uses the same staged itemindex as mySelectSex; only OK commits it to indexStature and
        // the text.
        itemindex=indexStature;
        AlertDialog mAlertDialog;
        mAlertDialog=new AlertDialog.Builder(this)
                .setIcon(R.drawable.dialog_information)
                .setTitle("请选择身高")
                .setSingleChoiceItems(Constant.arrayStature, itemindex, new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which) {
                        itemindex = which;
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        indexStature=itemindex;
                        textStature.setText(Constant.arrayStature[indexStature]);
                    }
                })
                .create();
        mAlertDialog.show();
        // Same 70% by 90% sizing as the hobby dialog.
        Display display = this.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = mAlertDialog.getWindow().getAttributes();
        lp.height = (int) (display.getHeight()* 0.7);
        lp.width = (int) (display.getWidth() * 0.9);
        mAlertDialog.getWindow().setAttributes(lp);
    }

    //右上角按钮
    @Override
    protected void myRightButtonClick() {
        // A new record has nothing to delete, so add mode saves at once instead of opening the
        // menu.
        if(guestid==0){mySave(); return;}

        mTopRightMenu = new TopRightMenu(this);
        List<MenuItem> menuItems = new ArrayList<>();
        menuItems.add(new MenuItem(R.drawable.menu_save_24dp, "保存"));menuItems.add(new MenuItem(R.drawable.menu_delete_24dp, "删除"));
        // The menu is 40% of the screen width, for example 432 pixels on a screen 1080 pixels
        // wide, and drops down under the right button.
        int screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
        mTopRightMenu
                .setWidth((int) (screenWidth * 0.4)).showIcon(true)
                .dimBackground(true).needAnimationStyle(true).setAnimationStyle(R.style.TRM_ANIM_STYLE)
                .addMenuList(menuItems)
                .setOnMenuItemClickListener(new TopRightMenu.OnMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position) {
                        // Positions follow the order of menuItems: 0 saves, 1 asks for
                        // confirmation before deleting, and No just closes that dialog.
                        switch (position) {
                            case 0:
                                mySave();break;
                            case 1:
                                AlertDialog.Builder builder = new AlertDialog.Builder(Defivipinfo1Activity.this);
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
                                break;
                        }
                    }
                })
                .showAsDropDown(buttonRight);
    }

    //删除
    private void myDelete(){

        // Deletes by guestid alone, signed like the other requests.
        JSONObject myDataJson=new JSONObject();
        String apiurl=userInfo.getApiurl()+"guestvip/delete.do";
        try {
            myDataJson.put("guestid", guestid );
        } catch (JSONException e) {
            ToastUtil.makeText(Defivipinfo1Activity.this,"系统错误，请重试!",Toast.LENGTH_SHORT).show();
            return;
        }
        String mySign = HttpUtil.getSign(userInfo.getAccid(),userInfo.getUserid(),userInfo.getAccesskey(), DefivipinfoActivity.instance.progtitle);
        String apidata = "{\"sign\":" + mySign + ",\"data\":" + myDataJson + "}";

        final Handler      myHandler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 291) {
                    CustomProgressDialog.dismissprogress();
                    String strResult = msg.obj.toString();
                    try {
                        JSONObject myJsonObject= new JSONObject(strResult);
                        int myCode = myJsonObject.getInt("code");setMsg(myJsonObject.getString("msg"));
                        if( myCode  == 0) {  //有错误
                            ToastUtil.makeText(Defivipinfo1Activity.this, getMsg(), Toast.LENGTH_SHORT).show();
                        }  else if(myCode <0) {  //无效登录
                            myRelogin();
                        }  else {
                            //删除listView
                            DefivipinfoActivity.instance.myDelete(DefivipinfoActivity.instance.viewIndex,guestid);
                            // On success the list screen drops the row at its viewIndex for this
                            // guestid before this screen closes.
                            finish();
                        }
                    } catch ( JSONException e ) {
                        ToastUtil.makeText(Defivipinfo1Activity.this,"网络连接异常，请检查！",Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        CustomProgressDialog.showprogress(this, "", false);
        new Thread(new AccessNetwork("POST",apiurl,apidata,myHandler)).start();
    }

    /**
     * Checks run in the order name, member type, shop, stopping at the first failure; only the
     * empty-name case moves focus.
     */
    private void mySave() {
        System.out.println(">>>>>>>mySave 111");
        if(editGuestname.getText().toString().equals("")){
            ToastUtil.makeText(Defivipinfo1Activity.this,"请输入会员姓名!",Toast.LENGTH_SHORT).show();editGuestname.requestFocus(); return;
        }
        if(vtid<=0){
            ToastUtil.makeText(Defivipinfo1Activity.this,"请选择会员类型!",Toast.LENGTH_SHORT).show(); return;
        }
        if(houseid<=0){
            ToastUtil.makeText(Defivipinfo1Activity.this,"请选择发卡店铺!",Toast.LENGTH_SHORT).show(); return;
        }
        System.out.println(">>>>>>>mySave 222");

        JSONObject myDataJson=new JSONObject(); String apiurl="";
        try {
            // A guestid above 0 selects update.do and sends the id; otherwise add.do is used
            // without it.
            if(guestid>0){
                apiurl=userInfo.getApiurl()+"guestvip/update.do";
                myDataJson.put("guestid", guestid );
            }
            else apiurl=userInfo.getApiurl()+"guestvip/add.do";

            myDataJson.put("guestname", editGuestname.getText().toString());
            myDataJson.put("vipno", editVipno.getText().toString().toUpperCase());
            myDataJson.put("mobile", editMobile.getText().toString());
            myDataJson.put("idcard", editIdcard.getText().toString().toUpperCase());
            myDataJson.put("fitsize", editFitsize.getText().toString());
            myDataJson.put("likesome", textLikesome.getText().toString());
            myDataJson.put("remark", editRemark.getText().toString());
            myDataJson.put("stature", textStature.getText().toString());
            myDataJson.put("birthday", textBirthday.getText().toString());
            // The dates go as the display strings set by the pickers or the loaded record; an
            // empty birthday is sent as an empty string.
            myDataJson.put("validdate", textValiddate.getText().toString());
            myDataJson.put("houseid", houseid);
            myDataJson.put("vtid", vtid);
            myDataJson.put("sex", textSex.getText().toString());
        } catch (JSONException e) {
            ToastUtil.makeText(Defivipinfo1Activity.this,"系统错误，请重试!",Toast.LENGTH_SHORT).show();
            return;
        }
        String mySign = HttpUtil.getSign(userInfo.getAccid(),userInfo.getUserid(),userInfo.getAccesskey(), DefivipinfoActivity.instance.progtitle);
        String apidata = "{\"sign\":" + mySign + ",\"data\":" + myDataJson + "}";

        final Handler      myHandler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 291) {
                    CustomProgressDialog.dismissprogress();
                    String strResult = msg.obj.toString();
                    try {
                        JSONObject myJsonObject= new JSONObject(strResult);
                        int myCode = myJsonObject.getInt("code");setMsg(myJsonObject.getString("msg"));
                        if( myCode  == 0) {  //有错误
                            ToastUtil.makeText(Defivipinfo1Activity.this, getMsg(), Toast.LENGTH_SHORT).show();
                        }  else if(myCode <0) {  //无效登录
                            myRelogin(Defivipinfo1Activity.this);
                        }  else {
                            // guestid stays 0 after an add, so the form remains in add mode and
                            // each further save adds another record.
                            if(guestid==0) {
                                JSONObject myjsonObj= new JSONObject(myJsonObject.getString("data"));
                                //增加成功, 修改listView,
                                Guestvip mGuestvip=new Guestvip();
                                // The new id comes from the response data; the list row gets only
                                // the name, mobile, member type name and card number.
                                mGuestvip.setGuestid(myjsonObj.getLong("guestid"));
                                mGuestvip.setGuestname(editGuestname.getText().toString());
                                mGuestvip.setMobile(editMobile.getText().toString());
                                mGuestvip.setVtname(textVtname.getText().toString());
                                mGuestvip.setVipno(editVipno.getText().toString());
                                DefivipinfoActivity.instance.myAdd(mGuestvip);

                                ToastUtil.makeText(Defivipinfo1Activity.this, "增加成功，请继续增加下一个...", Toast.LENGTH_SHORT).show();

                                // Only the per-person fields are cleared; sex, hobbies, fit size,
                                // remark, valid date, shop and member type stay for the next
                                // entry.
                                editGuestname.setText("");
                                editVipno.setText("");
                                editMobile.setText("");
                                editIdcard.setText("");
                                textBirthday.setText("");
                                textStature.setText("");

                                editGuestname.requestFocus();
                            } else {
                                //修改listView
                                int myIndex=DefivipinfoActivity.instance.viewIndex;
                                DefivipinfoActivity.instance.datasetList.get(myIndex).setMobile(editMobile.getText().toString());
                                DefivipinfoActivity.instance.datasetList.get(myIndex).setVipno(editVipno.getText().toString());
                                DefivipinfoActivity.instance.datasetList.get(myIndex).setGuestname(editGuestname.getText().toString());
                                DefivipinfoActivity.instance.datasetList.get(myIndex).setVtname(textVtname.getText().toString());
                                DefivipinfoActivity.instance.updateSingleRow(DefivipinfoActivity.instance.listView,myIndex);
                                finish();
                            }
                        }
                    } catch ( JSONException e ) {
                        ToastUtil.makeText(Defivipinfo1Activity.this,"网络连接异常，请检查！",Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        CustomProgressDialog.showprogress(this, "", false);
        new Thread(new AccessNetwork("POST",apiurl,apidata,myHandler)).start();
    }
}
