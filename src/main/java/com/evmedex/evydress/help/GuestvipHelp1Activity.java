/*
 * Adds a new member from a form: text fields and pickers fill the views, and two child screens
 * return the store (request 102) and member type (request 104) into houseid, vtid and discount
 * through onActivityResult. The right title button calls mySave, which checks name, type and
 * store, builds a JSON body, signs it and posts it on a background thread. A Handler on the UI
 * thread reads the reply: code 0 shows the server message, a negative code asks for a new login,
 * and a positive code builds a Guestvip, passes it to GuestvipHelpActivity.instance.myAdd and
 * closes the screen.
 */
package com.evmedex.evydress.help;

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
import com.evmedex.evydress.model.Constant;
import com.evmedex.evydress.model.Guestvip;
import com.evmedex.tools.AccessNetwork;
import com.evmedex.tools.CustomProgressDialog;
import com.evmedex.tools.DateUtil;
import com.evmedex.tools.EditChangedListener;
import com.evmedex.tools.HttpUtil;
import com.evmedex.tools.ToastUtil;
import com.evmedex.tools.ToolUtil;
import com.evmedex.toprightmenu.TopRightMenu;
import com.leon.lib.settingview.LSettingItem;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：快速注册会员
 */
public class GuestvipHelp1Activity extends BaseActivity {
    private EditText editGuestname,editVipno,editMobile,editRemark,editIdcard,editFitsize;
    private TextView textSex, textHousename, textLikesome,textBirthday, textVtname,textValiddate,textBalcent,
            textBalcurr,
            textStature;
    private Button buttoncall;
    /**
     * Set from the guestid in the server reply after a successful save.
     */
    private Long guestid = 0L;
    /**
     * Stays 1 until a member type is picked through request 104.
     */
    private Float discount = 1f;
    /**
     * A value of 0 means nothing is picked, and mySave rejects any value of 0 or less; houseid
     * starts as the logged-in user's store and request 102 replaces it, while vtid stays 0 until
     * request 104 returns.
     */
    private Long houseid = 0l, vtid = 0l;
    /**
     * Positions of the confirmed choice in Constant.arraySex and Constant.arrayStature, used as
     * the preselected row when the single-choice dialogs open; they change only on confirm.
     */
    private int indexSex, indexStature;
    private LSettingItem itemBirthday,itemValiddate, itemLikesome, itemHousename, itemVtname, itemStature, itemSex;
    /**
     * Scratch index shared by the sex and stature dialogs: it holds the tapped row until confirm,
     * so cancelling leaves indexSex and indexStature unchanged.
     */
    private int itemindex;
    private CustomDatePicker datePickerBirthday,datePickerValiddate;
    private TopRightMenu mTopRightMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_defivipinfo1);
        myInit(true);
        textTitle.setText("增加会员");
        buttonRight.setBackgroundResource(R.drawable.go_save_32dp);
        houseid = AppmainActivity.instance.userInfo.getHouseid();
        initView();
    }

    @Override
    protected void myReturn() {
        finish();
    }

    private void myLoad(String str){}
    private void myDelete() {
    }
    private void initView() {
        ScrollView sView = (ScrollView) findViewById(R.id.sc_view);
        sView.setVerticalScrollBarEnabled(false);
        sView.setHorizontalScrollBarEnabled(false);
        editGuestname = (EditText) findViewById(R.id.edit_guestname);
        textSex = (TextView) findViewById(R.id.text_sex);
        editMobile = (EditText) findViewById(R.id.edit_mobile);
        editVipno = (EditText) findViewById(R.id.edit_vipno);
        editVipno.addTextChangedListener(new EditChangedListener(editVipno));
        editFitsize= (EditText) findViewById(R.id.edit_fitsize);

        textLikesome = (TextView) findViewById(R.id.text_likesome);
        editIdcard = (EditText) findViewById(R.id.edit_idcard);
        // Asks for a numeric keyboard without replacing the key listener, so letters can still be
        // entered; mySave uppercases this value before sending.
        editIdcard.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        textHousename = (TextView) findViewById(R.id.text_housename);
        textVtname = (TextView) findViewById(R.id.text_vtname);
        textBalcent = (TextView) findViewById(R.id.text_balcent);
        textBalcurr= (TextView) findViewById(R.id.text_balcurr);
        textBirthday = (TextView) findViewById(R.id.text_birthday);
        textValiddate = (TextView) findViewById(R.id.text_validdate);
        textStature = (TextView) findViewById(R.id.text_stature);
        editRemark = (EditText) findViewById(R.id.edit_remark);
        itemBirthday = (LSettingItem) findViewById(R.id.item_birthday);
        itemLikesome = (LSettingItem) findViewById(R.id.item_likesome);
        itemLikesome.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean switchIsChecked) {
                mySelectLikesome();
            }
        });
        itemStature = (LSettingItem) findViewById(R.id.item_stature);
        itemStature.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean switchIsChecked) {
               mySelectStature();
            }
        });
        itemHousename = (LSettingItem) findViewById(R.id.item_housename);
        itemVtname = (LSettingItem) findViewById(R.id.item_vtname);
        itemHousename.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean switchIsChecked) {
                Intent intent = new Intent();
                intent.setClass(GuestvipHelp1Activity.this, HouseHelpActivity.class);
                // Request code 102 is matched in onActivityResult, which copies housename and
                // houseid from the reply.
                startActivityForResult(intent, 102);
            }
        });
        itemVtname.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean switchIsChecked) {
                Intent intent = new Intent();
                intent.setClass(GuestvipHelp1Activity.this, GuesttypeHelpActivity.class);
                // Request code 104 is matched in onActivityResult, which sets the type name, vtid
                // and discount.
                startActivityForResult(intent, 104);
            }
        });
        itemSex = (LSettingItem) findViewById(R.id.item_sex);
        itemSex.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean switchIsChecked) {
                mySelectSex();
            }
        });
        // Must run before the birthday and valid-date clicks, since their listeners call show on
        // these pickers.
        initDatePicker();
        itemBirthday.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean switchIsChecked) {
                // Passes the current text so the picker opens on the date already shown.
                datePickerBirthday.show(textBirthday.getText().toString());
            }
        });
        itemValiddate = (LSettingItem) findViewById(R.id.item_validdate);
        itemValiddate.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean switchIsChecked) {
                datePickerValiddate.show(textValiddate.getText().toString());
            }
        });
        buttoncall = (Button) findViewById(R.id.button_call);
        buttoncall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tel = editMobile.getText().toString();
                // An empty number is ignored; ACTION_DIAL only opens the dialer with the number
                // filled in and places no call.
                if (!tel.equals("")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
                    startActivity(intent);
                }
            }
        });
        // Resets every field to its default for a new member: empty texts, zero balances, and the
        // user's own store.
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
        // The valid date defaults to today plus 365 days, formatted by DateUtil.dateToStr.
        textValiddate.setText(DateUtil.dateToStr(DateUtil.getDataAdd(new Date(),365)));
        textBirthday.setText("");
        houseid= AppmainActivity.instance.userInfo.getHouseid();
        textHousename.setText(AppmainActivity.instance.userInfo.getHousename());
        textVtname.setText("");
        // Indexes are looked up from the texts just set, so each dialog preselects the row
        // matching what the view shows.
        indexStature = ToolUtil.valueOfArray(Constant.arrayStature, textStature.getText().toString());
        indexSex = ToolUtil.valueOfArray(Constant.arraySex, textSex.getText().toString());
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A pick is read only when the child screen reports a positive result code;
        // RESULT_CANCELED (0) and RESULT_OK (-1) both return here without changes.
        if (resultCode <= 0) return;
        if (requestCode == 104) {
            textVtname.setText(data.getStringExtra("vtname"));
            // The type screen returns its discount as text, e.g. "0.90". A missing vtid falls back
            // to 0, which still fails the check in mySave.
            vtid = data.getLongExtra("vtid", 0);
            discount=Float.parseFloat(data.getStringExtra("discount"));
        }
        if (requestCode == 102) {
            textHousename.setText(data.getStringExtra("housename"));
            // A missing houseid falls back to 0, which makes mySave refuse to save.
            houseid = data.getLongExtra("houseid", 0);
        }
    }


    private void mySelectSex() {
        // Works on a copy so that closing with cancel keeps the old selection.
        itemindex = indexSex;
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.dialog_information)
                .setTitle("请选择性别")
                .setSingleChoiceItems(Constant.arraySex, itemindex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        itemindex = which;
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Only confirm commits the tapped row and writes its label into the view.
                        indexSex = itemindex;
                        textSex.setText(Constant.arraySex[indexSex]);
                    }
                })
                .create()
                .show();
    }

    private void initDatePicker() {
        // Both pickers share the range 1900-01-01 to 2099-12-31, given as millisecond timestamps.
        long beginTimestamp = DateUtil.str2Long("1900-01-01", false);
        long endTimestamp = DateUtil.str2Long("2099-12-31", false);
        // 通过时间戳初始化日期，毫秒级别
        datePickerBirthday = new CustomDatePicker(this, new CustomDatePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
                // A timestamp of zero or less leaves the birthday blank; any other value is
                // formatted as a date without time.
                if (timestamp <= 0){
                    textBirthday.setText("");
                }else {
                    textBirthday.setText(DateUtil.long2Str(timestamp, false));
                }
            }
        }, beginTimestamp, endTimestamp);
        // Only the birthday picker offers clearing; the valid date picker has no clear option, so
        // its callback always formats the timestamp.
        datePickerBirthday.setCanShowClear(true);
        //不允许点击屏幕或物理返回键关闭
        datePickerBirthday.setCancelable(false);
        //不显示时和分
        datePickerBirthday.setCanShowPreciseTime(false);
        //不允许循环滚动
        datePickerBirthday.setScrollLoop(false);
        //不显示滚动动画
        datePickerBirthday.setCanShowAnim(false);

        datePickerValiddate=new CustomDatePicker(this, new CustomDatePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
                textValiddate.setText(DateUtil.long2Str(timestamp, false));
            }
        }, beginTimestamp, endTimestamp);
        //不允许点击屏幕或物理返回键关闭
        datePickerValiddate.setCancelable(false);
        //不显示时和分
        datePickerValiddate.setCanShowPreciseTime(false);
        //不允许循环滚动
        datePickerValiddate.setScrollLoop(false);
        //不显示滚动动画
        datePickerValiddate.setCanShowAnim(false);
    }

    private void mySelectLikesome() {
        // Sixteen flags, one per hobby; the loop below indexes Constant.arrayLikesome by this
        // length, so that array needs at least sixteen entries.
        final boolean[] itemChecked = {false, false, false, false, false, false, false, false, false, false,
                false, false, false, false, false, false};
        //选项是否被勾选过，默认都为false
        //判断数组里面的内容是否在字符串中
        String txtLikesome = "," + textLikesome.getText().toString() + ",";
        for (int i = 0; i < itemChecked.length; i++) {
            itemChecked[i] = txtLikesome.contains("," + Constant.arrayLikesome[i] + ",");
        }
        AlertDialog alertDialog = new AlertDialog.Builder(GuestvipHelp1Activity.this)
                .setIcon(R.drawable.dialog_information)
                .setTitle("请选择爱好")        //对话框标题
                .setMultiChoiceItems(Constant.arrayLikesome, itemChecked, new DialogInterface.OnMultiChoiceClickListener() {
                    //设置选项内容
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // This is the same array the dialog was built with, so ticks are held here
                        // until confirm; cancel discards them because the flags are rebuilt from
                        // the text on each open.
                        itemChecked[which] = isChecked;
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //遍历数组中值为true的，循环取出
                        String string = "";
                        String flag = "";
                        // Joins the checked items in array order with commas and no leading
                        // separator, e.g. items 0 and 2 checked give "first,third".
                        for (int i = 0; i < itemChecked.length; i++) {
                            if (itemChecked[i]) {
                                string += flag + Constant.arrayLikesome[i];
                                flag = ",";
                            }
                        }
                        textLikesome.setText(string);
                        dialog.dismiss();
                    }
                })
                .create();
        // Window attributes are changed after show so they apply to the created dialog window.
        alertDialog.show();
        Display d = getWindowManager().getDefaultDisplay();  // 获取屏幕宽、高用
        WindowManager.LayoutParams p = alertDialog.getWindow().getAttributes();  // 获取对话框当前的参数值
        // Sizes the dialog to 70% of display height and 90% of width, e.g. a 1920x1080 display
        // gives 1344 by 972 pixels.
        p.height = (int) (d.getHeight() * 0.7);
        p.width = (int) (d.getWidth() * 0.9);
        alertDialog.getWindow().setAttributes(p);
    }


    private void mySelectStature() {
        // Same preselect, cancel and confirm flow as mySelectSex, over Constant.arrayStature.
        itemindex = indexStature;
        AlertDialog alertDialog = new AlertDialog.Builder(GuestvipHelp1Activity.this)
                .setIcon(R.drawable.dialog_information)
                .setTitle("请选择身高")        //对话框标题
                .setSingleChoiceItems(Constant.arrayStature, itemindex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        itemindex = which;
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        indexStature = itemindex;
                        textStature.setText(Constant.arrayStature[indexStature]);
                    }
                })
                .create();
        alertDialog.show();
        Display d = getWindowManager().getDefaultDisplay();  // 获取屏幕宽、高用
        WindowManager.LayoutParams p = alertDialog.getWindow().getAttributes();  // 获取对话框当前的参数值
        p.height = (int) (d.getHeight() * 0.7);
        p.width = (int) (d.getWidth() * 0.9);
        alertDialog.getWindow().setAttributes(p);
    }


    @Override
    protected void myRightButtonClick() {
        // The screen closes once the server has added the member; a failed check or save keeps it.
        mySave();
    }

    /**
     * Checks run in order name, type, store; the first failure shows a toast and stops, and only
     * the name check moves focus back to its field.
     */
    private void mySave() {
        //验证数据
        if (editGuestname.getText().toString().equals("")) {
            ToastUtil.makeText(this, "请输入会员姓名!", Toast.LENGTH_SHORT).show();
            editGuestname.requestFocus();
            return;
        }
        if (vtid <= 0) {
            ToastUtil.makeText(this, "请选择会员类型!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (houseid <= 0) {
            ToastUtil.makeText(this, "请选择发卡店铺!", Toast.LENGTH_SHORT).show();
            return;
        }

        //数据保存
        JSONObject pJson = new JSONObject();
        String api_url = userInfo.getApiurl();
        api_url+= "guestvip/add.do";
        try {
            pJson.put("guestname", editGuestname.getText().toString());
            // The member number and ID card are uppercased; the other texts are sent as typed,
            // including empty strings.
            pJson.put("vipno", editVipno.getText().toString().toUpperCase());
            pJson.put("mobile", editMobile.getText().toString());
            pJson.put("idcard", editIdcard.getText().toString().toUpperCase());
            pJson.put("fitsize", editFitsize.getText().toString());
            pJson.put("likesome", textLikesome.getText().toString());
            pJson.put("remark", editRemark.getText().toString());
            pJson.put("stature", textStature.getText().toString());
            pJson.put("birthday", textBirthday.getText().toString());
            pJson.put("validdate", textValiddate.getText().toString());
            // Store and type ids go as numbers; sex, stature, hobbies and both dates go as the
            // text shown on screen.
            pJson.put("houseid", houseid);
            pJson.put("vtid", vtid);
            pJson.put("sex", textSex.getText().toString());
        } catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        // The sign is computed from account id, user id, access key and the screen title text, so
        // changing the title changes the signature input.
        String md5str = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), textTitle.getText().toString());
        // The sign is inserted without quotes and pJson by its toString, so the body is plain
        // concatenation of two JSON values.
        String postdata = "{\"sign\":" + md5str + "," +
                "\"data\":" + pJson + "}";
        // Created while mySave runs on the UI thread, so handleMessage runs there too and can
        // update views after AccessNetwork posts the reply.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only messages with what 291 are handled; the progress dialog is dismissed only
                // in this branch.
                if (msg.what == 291) {
                    CustomProgressDialog.dismissprogress();
                    String strReturn = msg.obj.toString();
                    try {
                        JSONObject json = new JSONObject(strReturn);
                        // code 0 is a refused save shown as a toast, a negative code sends the
                        // user to log in again, and a positive code is success.
                        int count = json.getInt("code");
                        setMsg(json.getString("msg"));
                        if (count == 0) {
                            ToastUtil.makeText(GuestvipHelp1Activity.this, getMsg(), Toast.LENGTH_SHORT).show();
                        } else {
                            if (count < 0) {
                                myRelogin(GuestvipHelp1Activity.this);
                            } else {
                                // The data field is itself parsed as JSON text to read the new
                                // guestid.
                                JSONObject data = new JSONObject(json.getString("data"));
                                guestid = data.getLong("guestid");
                                Guestvip guestvip=new Guestvip();
                                guestvip.setGuestid(data.getLong("guestid"));
                                guestvip.setGuestname(editGuestname.getText().toString());
                                guestvip.setMobile(editMobile.getText().toString());
                                guestvip.setVtname(textVtname.getText().toString());
                                guestvip.setVipno(editVipno.getText().toString());
                                // The discount is 1 unless a member type was returned through
                                // request 104.
                                guestvip.setDiscount(discount);
                                // Hands the new member to the list screen through its static
                                // instance before closing this one.
                                GuestvipHelpActivity.instance.myAdd(guestvip);
                                myReturn();
                            }
                        }
                    } catch (JSONException e) {
                        // Any reply that cannot be parsed shows a network error and keeps the form
                        // open for another try.
                        ToastUtil.makeText(GuestvipHelp1Activity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };

        // The progress dialog is shown before the thread starts, with false passed as its last
        // argument, and stays up until the handler dismisses it.
        CustomProgressDialog.showprogress(this, "", false);
        new Thread(new AccessNetwork("POST", api_url, postdata, handler)).start();
    }

}
