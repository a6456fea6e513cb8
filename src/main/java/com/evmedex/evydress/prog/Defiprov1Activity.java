/*
 * Edits one supplier record from the list screen held in DefiprovActivity.instance, or creates a
 * new one when the incoming provid extra is 0. In edit mode init posts a get request and myLoad
 * fills the form from the reply. The right button then opens a save/delete menu; in add mode it
 * saves directly. mySave and myDelete each build a signed JSON body and post it on a background
 * thread through AccessNetwork. A main-thread Handler receives the reply, dismisses the progress
 * dialog, branches on the reply code and, on success, writes the change back into the list
 * screen's data and row view.
 */
package com.evmedex.evydress.prog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.evmedex.evydress.BaseActivity;
import com.evmedex.evydress.R;
import com.evmedex.evydress.model.Constant;
import com.evmedex.evydress.model.Provide;
import com.evmedex.tools.AccessNetwork;
import com.evmedex.tools.CustomProgressDialog;
import com.evmedex.tools.HttpUtil;
import com.evmedex.tools.ToastUtil;
import com.evmedex.tools.ToolUtil;
import com.evmedex.toprightmenu.MenuItem;
import com.evmedex.toprightmenu.TopRightMenu;
import com.leon.lib.settingview.LSettingItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both modes share one layout, and provid drives every branch between them. The list screen
 * instance must stay alive while this screen is open, because the request signature and every
 * success path read from it.
 */
public class Defiprov1Activity extends BaseActivity {
    private EditText editProvname;
    private EditText editLinkman;
    private EditText editMobile;
    private EditText editTaxno;
    private EditText editAddress;
    private EditText editBankname;
    private EditText editAccountno;
    private EditText editPostcode;
    private EditText editTel;
    private EditText editRemark;
    private EditText editDiscount;
    private TextView textPricetype;
    private LSettingItem itemPricetype;
    private Button buttoncall;
    private Button buttoncalltel;
    private CheckBox checkboxNoused;
    private TopRightMenu mTopRightMenu;
    /**
     * 0 means a new supplier; any other value is the id being edited. It is set once in onCreate
     * and not changed afterwards.
     */
    private Long provid = Long.valueOf(0);
    /**
     * Discount sent on save; in edit mode it is first taken from the loaded record.
     */
    private Float discount;
    /**
     * Position of the chosen price type in Constant.arrayPricetypegys. It stays at the int default
     * 0 in add mode until the user picks one.
     */
    private int indexPricetype;
    /**
     * Pending choice while the price-type dialog is open, so Cancel leaves indexPricetype
     * untouched.
     */
    private int itemindex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This screen reads and writes fields of the list screen, so without a live list instance
        // it closes at once.
        if (DefiprovActivity.instance == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_defiprov1);
        myInit(true);

        textTitle.setText("修改供应商");
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Bundle.getLong returns 0 when the key is absent, which selects add mode.
        provid = bundle.getLong("provid");
        if (provid == 0)
        {
            textTitle.setText("增加供应商");
            // In add mode the right button shows a save icon; in edit mode it shows a more icon
            // that opens the save/delete menu.
            buttonRight.setBackgroundResource(R.drawable.go_save_32dp);
        }
        else
            buttonRight.setBackgroundResource(R.drawable.go_more_32dp);

        // init must run after provid is set, because it branches on it.
        init();
    }

    @Override
    protected void myReturn() {
        finish();
    }

    private void init()
    {
        ScrollView sc_view = findViewById(R.id.sc_view);
        sc_view.setVerticalScrollBarEnabled(false);
        sc_view.setHorizontalScrollBarEnabled(false);

        editProvname = findViewById(R.id.edit_provname);
        textPricetype = findViewById(R.id.text_pricetype);
        editMobile = findViewById(R.id.edit_mobile);
        editLinkman = findViewById(R.id.edit_linkman);
        editAccountno = findViewById(R.id.edit_accountno);
        editBankname = findViewById(R.id.edit_bankname);
        editAddress = findViewById(R.id.edit_address);
        editPostcode = findViewById(R.id.edit_postcode);
        editTel = findViewById(R.id.edit_tel);
        editDiscount = findViewById(R.id.edit_discount);
        editTaxno = findViewById(R.id.edit_taxno);
        editRemark = findViewById(R.id.edit_remark);

        itemPricetype = findViewById(R.id.item_pricetype);
        // Tapping the price-type row opens the single-choice dialog.
        itemPricetype.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                mySelectPricetype();
            }
        });

        buttoncall = findViewById(R.id.button_call);
        buttoncall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneNumber = editMobile.getText().toString();
                // An empty field does nothing. ACTION_DIAL only opens the dialer with the number
                // filled in and places no call.
                if (!phoneNumber.equals("")) {
                    Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
                    startActivity(dialIntent);
                }
            }
        });

        buttoncalltel = findViewById(R.id.button_calltel);
        buttoncalltel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneNumber = editTel.getText().toString();
                // Same as the mobile button, but it uses the landline field.
                if (!phoneNumber.equals("")) {
                    Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
                    startActivity(dialIntent);
                }
            }
        });

        // Add mode stops here: the disabled row is not made visible, checkboxNoused stays null,
        // and no load request is sent.
        if (provid == 0)
        {
            editProvname.setText("");
            editAccountno.setText("");
            editMobile.setText("");
            editRemark.setText("");
            editTaxno.setText("");
            return;
        }

        final LinearLayout ll_noused = findViewById(R.id.ll_noused);
        checkboxNoused = findViewById(R.id.checkbox_noused);
        ll_noused.setVisibility(View.VISIBLE);

        //从网络提取对应项的数据显示到窗体上
        String apiurl=userInfo.getApiurl()+"provide/get.do";
        // myLoad reads every field below from the reply's list object, so the request asks for the
        // full field list of this supplier.
        JSONObject JsonStr=new JSONObject();
        try {
            JsonStr.put("provid", provid);
            JsonStr.put("fieldlist", "*");
        } catch (JSONException e) {
            ToastUtil.makeText(this,"系统错误，请重试!",Toast.LENGTH_SHORT).show();
            return;
        }
        // The body is assembled by string concatenation as {"sign":<sign>,"data":<json>}, so the
        // value from HttpUtil.getSign is inserted as-is. The list screen's progtitle is one of the
        // signature inputs.
        String data="{\"sign\":"+ HttpUtil.getSign(userInfo.getAccid(),userInfo.getUserid(),userInfo.getAccesskey(), DefiprovActivity.instance.progtitle)+",\"data\":"+JsonStr+"}";
        @SuppressLint("HandlerLeak")
        Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                // Messages with any other what value are ignored, and the progress dialog is
                // dismissed only for this one.
                if (msg.what == 291) {
                    CustomProgressDialog.dismissprogress();
                    String result;
                    result = msg.obj.toString();
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code=jsonObject.getInt("code");
                        Defiprov1Activity.this.setMsg(jsonObject.getString("msg"));
                        // Reply code 0 shows the server message as a toast, a negative code starts
                        // re-login, and any positive code is success.
                        if (code==0)
                            ToastUtil.makeText(Defiprov1Activity.this,Defiprov1Activity.this.getMsg(),Toast.LENGTH_SHORT).show();
                        else if (code<0) {
                            myRelogin(Defiprov1Activity.this);
                        }
                        else {
                            myLoad(jsonObject.getString("data"));
                        }
                    }
                    catch (JSONException e) {
                        // Reached when the reply is not JSON or lacks code or msg; the form is
                        // left as it was.
                        ToastUtil.makeText(Defiprov1Activity.this,"网络连接异常，请检查！",Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        // The progress dialog is shown before the thread starts and is dismissed in the handler.
        CustomProgressDialog.showprogress(this,"",false);
        // A new thread is started per request; results come back only through the handler.
        Thread accessNetwork=new Thread(new AccessNetwork("POST", apiurl, data, handler));
        accessNetwork.start();
    }

    /**
     * Expects the data string to hold a list object with one supplier. Any missing field throws
     * JSONException, which stops the fill partway: fields set so far keep their new values and
     * later ones stay unchanged.
     */
    private void myLoad(String jsonStr)
    {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            JSONObject data = new JSONObject(jsonObject.getString("list"));

            editProvname.setText(data.getString("provname"));
            editAccountno.setText(data.getString("accountno"));
            editLinkman.setText(data.getString("linkman"));
            editMobile.setText(data.getString("mobile"));
            editRemark.setText(data.getString("remark"));
            editTaxno.setText(data.getString("taxno"));
            editTel.setText(data.getString("tel"));
            editAddress.setText(data.getString("address"));
            editBankname.setText(data.getString("bankname"));

            // The discount arrives as a string. For example "0.9" becomes 0.9 and is shown through
            // ToolUtil.formatNumber with 2 decimals.
            discount = Float.parseFloat(data.getString("discount"));
            editDiscount.setText(ToolUtil.formatNumber(discount,2));
            // pricetype is used directly as an array index, so it must lie within the bounds of
            // Constant.arrayPricetypegys.
            indexPricetype = data.getInt("pricetype");
            textPricetype.setText(Constant.arrayPricetypegys[indexPricetype]);
            editPostcode.setText(data.getString("postcode"));
            // Only the value 1 ticks the disabled box; any other number leaves it clear.
            checkboxNoused.setChecked(data.getInt("noused") == 1);

            System.out.println(">>>>>myload  555");

        } catch (JSONException e) {
            ToastUtil.makeText(Defiprov1Activity.this,"数据异常2:"+e.getMessage(),Toast.LENGTH_SHORT).show();
        }
    }

    //选择价格方式
    private void mySelectPricetype() {
        // Seeding with the current index makes the dialog open with that entry checked.
        itemindex = indexPricetype;
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.dialog_information)
                .setTitle("请选择价格方式")
                .setSingleChoiceItems(Constant.arrayPricetypegys, itemindex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Tapping an entry only records the pending choice; nothing is shown until
                        // OK.
                        itemindex=which;
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }})
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // OK commits the pending choice and shows its label.
                        indexPricetype=itemindex;
                        textPricetype.setText(Constant.arrayPricetypegys[indexPricetype]);
                    }})
                .create()
                .show();
    }

    //处理右按钮事件
    @Override
    protected void myRightButtonClick() {
        // Add mode has nothing to delete, so the button saves without a menu.
        if (provid == 0){
            mySave();
            return;
        }

        mTopRightMenu = new TopRightMenu(this);
        List<MenuItem> menuItems = new ArrayList<>();
        menuItems.add(new MenuItem(R.drawable.menu_save_24dp, "保存"));
        menuItems.add(new MenuItem(R.drawable.menu_delete_24dp,"删除"));

        // The menu is 40% of the display width; for example, 1080 pixels gives 432.
        int width=(int)(getWindowManager().getDefaultDisplay().getWidth()*0.4);
        mTopRightMenu
                .setWidth(width)
                .showIcon(true)                                //显示菜单图标
                .dimBackground(true)                        //背景变暗
                .needAnimationStyle(true)                    //显示动画
                .setAnimationStyle(R.style.TRM_ANIM_STYLE)
                .addMenuList(menuItems)
                .setOnMenuItemClickListener(new TopRightMenu.OnMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position) {
                        switch (position){
                            // Positions follow the order of menuItems above: 0 is save, 1 is
                            // delete.
                            case 0:     //保存修改
                                mySave();
                                break;
                            case 1:		//删除并返回上一层
                                // Delete asks for confirmation first; choosing No closes the
                                // dialog and does nothing.
                                AlertDialog.Builder builder = new AlertDialog.Builder(Defiprov1Activity.this);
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
                                    public void onClick(DialogInterface dialog, int which) { }
                                });
                                builder.show();
                                break;
                        }
                    }
                })
                .showAsDropDown(buttonRight);
    }

    //删除数据并返回上一层
    private void myDelete()
    {
        // Reached only from the edit-mode menu, so provid holds an existing id here.
        JSONObject JsonStr=new JSONObject();
        String apiurl=userInfo.getApiurl()+"provide/delete.do";
        try {
            JsonStr.put("provid", provid);
        } catch (JSONException e) {
            ToastUtil.makeText(this,"系统错误，请重试!",Toast.LENGTH_SHORT).show();
            return;
        }
        String data="{\"sign\":"+ HttpUtil.getSign(userInfo.getAccid(),userInfo.getUserid(),userInfo.getAccesskey(), DefiprovActivity.instance.progtitle)+",\"data\":"+JsonStr+"}";
        @SuppressLint("HandlerLeak")
        Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 291) {
                    CustomProgressDialog.dismissprogress();
                    String result;
                    result = msg.obj.toString();
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code=jsonObject.getInt("code");
                        Defiprov1Activity.this.setMsg(jsonObject.getString("msg"));
                        if (code==0)
                            ToastUtil.makeText(Defiprov1Activity.this,Defiprov1Activity.this.getMsg(),Toast.LENGTH_SHORT).show();
                        else if (code<0) {
                            myRelogin();
                        }
                        else {
                            // On success, passes the list's viewIndex and this id to the list
                            // screen's myDelete, then closes this screen.
                            DefiprovActivity.instance.myDelete(DefiprovActivity.instance.viewIndex, provid);
                            finish();
                        }
                    }
                    catch (JSONException e) {
                        ToastUtil.makeText(Defiprov1Activity.this,"网络连接异常，请检查！",Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        CustomProgressDialog.showprogress(this,"",false);
        Thread accessNetwork=new Thread(new AccessNetwork("POST", apiurl, data, handler));
        accessNetwork.start();
    }

    //保存数据或增加
    private void mySave() {
        // Validates the form, then posts to add or update depending on provid, using the same
        // reply handling as the load request.
        String apiurl;

        // Only an exactly empty string fails; a name of spaces is accepted.
        if (editProvname.getText().toString().equals(""))  //判断供应商是否为空
        {
            ToastUtil.makeText(this,"请输入供应商名称!", Toast.LENGTH_SHORT).show();
            editProvname.requestFocus();
            return;
        }
        // Examples: an empty field gives 0, "0.85" gives 0.85 after ToolUtil.formatFloat with 2
        // decimals, and "abc" fails to parse and falls back to 1.
        if (editDiscount.getText().toString().equals(""))
            discount = 0F;
        else {
            try {
                discount = ToolUtil.formatFloat(Float.parseFloat(editDiscount.getText().toString()),2);
            } catch (Exception e) {
                discount = 1F;
            }
        }
        // Only values above 1 are refused, for example 1.2. The fallback 1 and the empty-field 0
        // both pass.
        if (discount > 1) {
            ToastUtil.makeText(this,"折扣不允许大于1!", Toast.LENGTH_SHORT).show();
            editDiscount.requestFocus();
            return;
        }

        JSONObject JsonStr=new JSONObject();
        String url=userInfo.getApiurl();
        try {
            // Only update sends the id and the noused flag. checkboxNoused exists only in edit
            // mode, so the add branch must not read it.
            if (provid > 0){
                apiurl=url+"provide/update.do";
                JsonStr.put("provid", provid);
                if (checkboxNoused.isChecked())
                    JsonStr.put("noused", 1);
                else
                    JsonStr.put("noused", 0);
            } else {
                apiurl=url+"provide/add.do";
            }
            JsonStr.put("provname", editProvname.getText().toString());
            JsonStr.put("linkman", editLinkman.getText().toString());
            JsonStr.put("mobile", editMobile.getText().toString());
            // Tax number and account number are sent uppercased; the other text fields are sent as
            // typed.
            JsonStr.put("taxno", editTaxno.getText().toString().toUpperCase());
            JsonStr.put("tel", editTel.getText().toString());
            JsonStr.put("address", editAddress.getText().toString());
            JsonStr.put("bankname", editBankname.getText().toString());
            JsonStr.put("accountno", editAccountno.getText().toString().toUpperCase());
            JsonStr.put("remark", editRemark.getText().toString());
            JsonStr.put("postcode", editPostcode.getText().toString());
            // Price type is sent as its array index, and discount as the value checked above, in
            // both modes.
            JsonStr.put("pricetype", indexPricetype);
            JsonStr.put("discount", discount);
        } catch (JSONException e) {
            ToastUtil.makeText(this,"系统错误，请重试!",Toast.LENGTH_SHORT).show();
            return;
        }

        String data="{\"sign\":"+ HttpUtil.getSign(userInfo.getAccid(),userInfo.getUserid(),userInfo.getAccesskey(), DefiprovActivity.instance.progtitle)+",\"data\":"+JsonStr+"}";
        @SuppressLint("HandlerLeak")
        Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 291) {
                    CustomProgressDialog.dismissprogress();
                    String result;
                    result = msg.obj.toString();
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code=jsonObject.getInt("code");
                        Defiprov1Activity.this.setMsg(jsonObject.getString("msg"));
                        if (code==0)
                            ToastUtil.makeText(Defiprov1Activity.this,Defiprov1Activity.this.getMsg(),Toast.LENGTH_SHORT).show();
                        else if (code<0) {
                            myRelogin(Defiprov1Activity.this);
                        }
                        else {
                            // provid is never changed after onCreate, so it still tells which
                            // request this reply answers.
                            if (provid == 0) {
                                // Only the new id comes from the reply; name, mobile and linkman
                                // are read from the form as it is when the reply arrives.
                                JSONObject data = new JSONObject(jsonObject.getString("data"));
                                Provide item = new Provide();
                                item.setProvid(data.getLong("provid"));
                                item.setProvname(editProvname.getText().toString());
                                item.setMobile(editMobile.getText().toString());
                                item.setLinkman(editLinkman.getText().toString());
                                DefiprovActivity.instance.myAdd(item);
                                ToastUtil.makeText(Defiprov1Activity.this,"增加成功，请继续增加下一个...",Toast.LENGTH_SHORT).show();
                                // The screen stays open for the next entry. These text fields are
                                // cleared, while remark, postcode, discount and price type keep
                                // their values.
                                editProvname.setText("");
                                editAccountno.setText("");
                                editMobile.setText("");
                                editTaxno.setText("");
                                editAddress.setText("");
                                editTel.setText("");
                                editLinkman.setText("");
                                editBankname.setText("");
                                editAccountno.setText("");
                                editProvname.requestFocus();
                            } else {
                                // Edit writes the form's name, linkman, mobile and disabled flag
                                // into the list's cached entry at viewIndex and redraws only that
                                // row, rather than reloading the list.
                                int row = DefiprovActivity.instance.viewIndex;
                                DefiprovActivity.instance.datasetList.get(row).setLinkman(editLinkman.getText().toString());
                                DefiprovActivity.instance.datasetList.get(row).setMobile(editMobile.getText().toString());
                                DefiprovActivity.instance.datasetList.get(row).setProvname(editProvname.getText().toString());
                                if (checkboxNoused.isChecked())
                                    DefiprovActivity.instance.datasetList.get(row).setNoused(1);
                                else
                                    DefiprovActivity.instance.datasetList.get(row).setNoused(0);
                                DefiprovActivity.instance.updateSingleRow(DefiprovActivity.instance.listView, row);
                                finish();
                            }
                        }
                    }
                    catch (JSONException e) {
                        ToastUtil.makeText(Defiprov1Activity.this,"网络连接异常，请检查！",Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        CustomProgressDialog.showprogress(this,"",false);
        Thread accessNetwork=new Thread(new AccessNetwork("POST", apiurl, data, handler));
        accessNetwork.start();
    }
}
