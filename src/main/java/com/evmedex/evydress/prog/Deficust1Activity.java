/*
 * Edits one customer record, either blank for adding or loaded from the server for changing. The
 * "custid" extra decides the mode: 0 gives an empty form whose handler is the logged-in user, and
 * any other value fetches the record from customer/get.do and fills the form. The handler and
 * category pickers return through onActivityResult under request codes 108 and 117, and the price
 * type is chosen in a dialog. Every request carries a sign built from
 * DeficustActivity.instance.progtitle, runs on a new thread and is answered on a main-thread
 * Handler; results are written back into the list held by DeficustActivity.instance, so that
 * instance must exist throughout.
 */
package com.evmedex.evydress.prog;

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
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.evmedex.evydress.BaseActivity;
import com.evmedex.evydress.R;
import com.evmedex.evydress.help.CusttypeHelpActivity;
import com.evmedex.evydress.help.EmplHelpActivity;
import com.evmedex.evydress.model.Constant;
import com.evmedex.evydress.model.Customer;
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

public class Deficust1Activity extends BaseActivity {

    /**
     * 0 means add mode and any other value means edit mode; initView, myRightButtonClick and
     * mySave all branch on it, and it keeps its value after a successful add.
     */
    private Long custid = 0L;
    /**
     * Set to the current user in add mode, to the loaded record's value in edit mode, or to the
     * picker's "epid"; mySave refuses to send while it is 0 or less.
     */
    private Long handmanid = 0L;
    /**
     * Starts at 0, so a new customer cannot be saved until a category is picked; in edit mode
     * myLoad fills it from the record.
     */
    private Long ctypeid = 0L;
    /**
     * Written only by mySave just before sending; myLoad declares its own local of the same name
     * and leaves this field untouched.
     */
    private Float discount;
    /**
     * Index into Constant.arrayPricetype; it drives the label in textPricetype and is sent as
     * "pricetype".
     */
    private int indexPricetype = 0;


    private EditText editCustname, editLinkman, editMobile, editTaxno, editTel,
            editAddress, editBankname, editAccountno, editRemark, editPostcode;
    private EditText editDiscount, editCreditcurr;
    private LSettingItem itemHandmanname, itemCtypename, itemPricetype;
    /**
     * checkboxNoused is bound only in edit mode, after the add-mode early return in initView, so
     * it stays null for new customers; the code reads it only on paths where custid is nonzero.
     */
    private CheckBox checkboxNoused, checkboxNearsaleok, checkboxCreditok;
    private Button buttoncall, buttoncalltel;
    private TextView textCtypename, textHandmanname, textPricetype;


    private TopRightMenu mTopRightMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The sign title, the row index and the list to update all come from
        // DeficustActivity.instance, so with no such instance the screen closes at once instead of
        // failing later.
        if (DeficustActivity.instance == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_deficust1);
        myInit(true);
        textTitle.setText("修改客户");
        //如果是新增
        custid = getIntent().getExtras().getLong("custid");
        if (custid == 0l) {
            textTitle.setText("增加客户");
            // In add mode the right button saves directly, so it shows the save icon; in edit mode
            // it opens the save/delete menu and shows the "more" icon.
            buttonRight.setBackgroundResource(R.drawable.go_save_32dp);
        } else {
            buttonRight.setBackgroundResource(R.drawable.go_more_32dp);
        }
        // initView must run after custid is read, because it chooses between clearing the form and
        // loading the record.
        initView();

    }

    @Override
    protected void myReturn() {
        finish();
    }

    /**
     * Binds the views and wires the pickers and dial buttons, then prepares the form in one of two
     * ways. In add mode it clears the form and returns; in edit mode it posts custid to
     * customer/get.do and hands the response's data to myLoad.
     */
    private void initView() {
        ScrollView scrollView = (ScrollView) findViewById(R.id.sc_view);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setHorizontalScrollBarEnabled(false);
        editCustname = (EditText) findViewById(R.id.edit_custname);

        textPricetype = (TextView) findViewById(R.id.text_pricetype);

        editMobile = (EditText) findViewById(R.id.edit_mobile);
        editLinkman = (EditText) findViewById(R.id.edit_linkman);
        editAccountno = (EditText) findViewById(R.id.edit_accountno);
        editBankname = (EditText) findViewById(R.id.edit_bankname);
        editAddress = (EditText) findViewById(R.id.edit_address);
        editPostcode = (EditText) findViewById(R.id.edit_postcode);
        editTel = (EditText) findViewById(R.id.edit_tel);
        editDiscount = (EditText) findViewById(R.id.edit_discount);
        editTaxno = (EditText) findViewById(R.id.edit_taxno);
        editRemark = (EditText) findViewById(R.id.edit_remark);
        editCreditcurr = (EditText) findViewById(R.id.edit_creditcurr);

        textHandmanname = (TextView) findViewById(R.id.text_handmanname);
        itemHandmanname = (LSettingItem) findViewById(R.id.item_handmanname);
        // Opens the staff picker under request code 108; the chosen name and id come back in
        // onActivityResult.
        itemHandmanname.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean checked) {
                Intent intent = new Intent();
                intent.setClass(Deficust1Activity.this, EmplHelpActivity.class);
                startActivityForResult(intent, 108);
            }
        });

        checkboxNearsaleok = (CheckBox) findViewById(R.id.checkbox_nearsaleok);
        checkboxCreditok = (CheckBox) findViewById(R.id.checkbox_creditok);
        itemPricetype = (LSettingItem) findViewById(R.id.item_pricetype);
        itemPricetype.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean checked) {
                mySelectPricetype();
            }
        });
        buttoncall = (Button) findViewById(R.id.button_call);
        buttoncall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty number does nothing; otherwise ACTION_DIAL only opens the dialer with
                // the number filled in and places no call.
                String telno = editMobile.getText().toString();
                if (!telno.equals("")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + telno));
                    startActivity(intent);
                }
            }
        });
        buttoncalltel = (Button) findViewById(R.id.button_calltel);
        buttoncalltel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String telno = editTel.getText().toString();
                if (!telno.equals("")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + telno));
                    startActivity(intent);
                }
            }
        });

        textCtypename = (TextView) findViewById(R.id.text_ctypename);
        itemCtypename = (LSettingItem) findViewById(R.id.item_ctypename);
        // Opens the customer-category picker with opfs set to 1 under request code 117; the result
        // is handled in onActivityResult.
        itemCtypename.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean checked) {
                Intent intent = new Intent();
                intent.setClass(Deficust1Activity.this, CusttypeHelpActivity.class);
                intent.putExtra("opfs", 1);
                startActivityForResult(intent, 117);
            }
        });

        // Add mode sets price type index 0 and makes the logged-in user the handler. It returns
        // before checkboxNoused is bound and before any network request, so no load happens for a
        // new customer.
        if (custid == 0l) {
            editCustname.setText("");
            editAccountno.setText("");
            editMobile.setText("");
            editRemark.setText("");
            editTaxno.setText("");
            indexPricetype = 0;
            textPricetype.setText(Constant.arrayPricetype[indexPricetype]);
            handmanid = userInfo.getUserid();
            textHandmanname.setText(userInfo.getUsername());

            return;

        }
        //修改该客户
        checkboxNoused = (CheckBox) findViewById(R.id.checkbox_noused);
        // The "not used" flag appears only when editing an existing customer.
        checkboxNoused.setVisibility(View.VISIBLE);
        //在这里加载数据
        String url = userInfo.getApiurl() + "customer/get.do";
        JSONObject jsnobj = new JSONObject();
        try {
            jsnobj.put("custid", custid);
            jsnobj.put("fieldlist", "*");
        } catch (JSONException e) {
            ToastUtil.makeText(Deficust1Activity.this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }

        // The body is joined as text: the sign is inserted unquoted and the data part is
        // jsnobj.toString(), giving for custid 5 the shape
        // {"sign":<sign>,"data":{"custid":5,"fieldlist":"*"}}.
        String strData = "{\"sign\":" + HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), DeficustActivity.instance.progtitle) + ",\"data\":" + jsnobj + "}";
        // The Handler is created on the main thread, so handleMessage can update views. Only
        // message code 0x123 is acted on, and the progress dialog is dismissed only in that case.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0x123:
                        CustomProgressDialog.dismissprogress();
                        String strret = msg.obj.toString();
                        try {
                            JSONObject jsonRoot = new JSONObject(strret);
                            // Reply convention shared by all three requests: code 0 shows the
                            // server's msg as a toast, a negative code triggers re-login, and a
                            // positive code means "data" holds the payload. A missing "code" or
                            // "msg" lands in the JSONException branch.
                            int jsoncode = jsonRoot.getInt("code");
                            setMsg(jsonRoot.getString("msg"));
                            if (jsoncode == 0) { //系统业务错误，终端提示
                                ToastUtil.makeText(Deficust1Activity.this, getMsg(), Toast.LENGTH_SHORT).show();

                            } else if (jsoncode < 0) {
                                myRelogin(Deficust1Activity.this);
                            } else {
                                String json = jsonRoot.getString("data");
                                myLoad(json);
                            }
                        } catch (JSONException e) {
                            ToastUtil.makeText(Deficust1Activity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                        break;
                }
            }
        };
        // The progress dialog is shown before the thread starts and is dismissed in the Handler
        // when the reply arrives.
        CustomProgressDialog.showprogress(this, "", false);
        // The request runs on its own thread because Android forbids network access on the main
        // thread; AccessNetwork posts the reply to the handler.
        new Thread(new AccessNetwork("POST", url, strData, handler)).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only positive result codes are accepted; Activity.RESULT_OK is -1 and RESULT_CANCELED is
        // 0, so a picker must finish with a positive code for its choice to be taken.
        if (resultCode <= 0) {
            return;
        }
        switch (requestCode) {
            case 108://人员
                // A result without "epid" gives 0, which mySave then rejects as no handler chosen.
                textHandmanname.setText(data.getStringExtra("epname"));
                handmanid = data.getLongExtra("epid", 0);
                break;
            case 117://客户类别
                textCtypename.setText(data.getStringExtra("ctypename"));
                ctypeid = data.getLongExtra("ctypeid", 0);
                break;
        }
    }

    /**
     * Expects "data" to contain a "list" entry holding one customer object. Fields are copied in
     * order, and any missing key throws, so fields set before it stay filled, the rest keep their
     * previous text, and a "数据异常2" toast shows the JSON error.
     */
    private void myLoad(String json) {
        try {
            JSONObject jsonRoot = new JSONObject(json);
            JSONObject jsonData = new JSONObject(jsonRoot.getString("list"));
            editCustname.setText(jsonData.getString("custname"));

            editAccountno.setText(jsonData.getString("accountno"));
            editLinkman.setText(jsonData.getString("linkman"));
            editMobile.setText(jsonData.getString("mobile"));
            editRemark.setText(jsonData.getString("remark"));
            editTaxno.setText(jsonData.getString("taxno"));
            editTel.setText(jsonData.getString("tel"));
            editAddress.setText(jsonData.getString("address"));
            editBankname.setText(jsonData.getString("bankname"));

            // handmanid and ctypeid are taken from the record so that saving without reopening the
            // pickers keeps the existing handler and category.
            handmanid = jsonData.getLong("handmanid");
            textHandmanname.setText(jsonData.getString("handmanname"));
            ctypeid = jsonData.getLong("ctypeid");
            textCtypename.setText(jsonData.getString("ctypename"));
            // The server sends discount and credit as strings; they are parsed as floats and shown
            // through ToolUtil.formatNumber with 2 decimals.
            Float discount = Float.parseFloat(jsonData.getString("discount"));
            editDiscount.setText(ToolUtil.formatNumber(discount, 2));
            Float creditcurr = Float.parseFloat(jsonData.getString("creditcurr"));
            editCreditcurr.setText(ToolUtil.formatNumber(creditcurr, 2));
            // The stored price type is used directly as an array index, so the server value must
            // lie within Constant.arrayPricetype.
            indexPricetype = jsonData.getInt("pricetype");
            textPricetype.setText(Constant.arrayPricetype[indexPricetype]);
            editPostcode.setText(jsonData.getString("postcode"));

            // A flag equal to 1 checks the box and any other value clears it, matching the 1/0
            // values mySave sends.
            checkboxNoused.setChecked(jsonData.getInt("noused") == 1 ? Boolean.TRUE : Boolean.FALSE);
            checkboxNearsaleok.setChecked(jsonData.getInt("nearsaleok") == 1 ? Boolean.TRUE : Boolean.FALSE);
            checkboxCreditok.setChecked(jsonData.getInt("creditok") == 1 ? Boolean.TRUE : Boolean.FALSE);


        } catch (JSONException e) {
            ToastUtil.makeText(this, "数据异常2:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Holds the choice while the price-type dialog is open; it is copied to indexPricetype only on
     * OK, so Cancel leaves the previous type in place.
     */
    private int itemindex;

    private void mySelectPricetype() {

        // The dialog opens with the current type preselected, and radio taps only move itemindex.
        itemindex = indexPricetype;
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.dialog_information)
                .setTitle("请选择价格方式")
                .setSingleChoiceItems(Constant.arrayPricetype, itemindex, new DialogInterface.OnClickListener() {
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
                        indexPricetype = itemindex;
                        textPricetype.setText(Constant.arrayPricetype[indexPricetype]);
                    }
                })
                .create()
                .show();
    }


    @Override
    protected void myRightButtonClick() {
        //新增时直接保存,修改时弹出菜单

        if (custid == 0l) {
            mySave();
        } else {
            mTopRightMenu = new TopRightMenu(this);
            List<MenuItem> menuItems = new ArrayList<>();
            menuItems.add(new MenuItem(R.drawable.menu_save_24dp, "保存"));
            menuItems.add(new MenuItem(R.drawable.menu_delete_24dp, "删除"));


            mTopRightMenu
                    .setWidth((int) (getWindowManager().getDefaultDisplay().getWidth() * 0.4)) //屏幕宽度的40%
                    .showIcon(true)     //显示菜单图标
                    .dimBackground(true)        //背景变暗
                    .needAnimationStyle(true)   //显示动画
                    .setAnimationStyle(R.style.TRM_ANIM_STYLE)
                    .addMenuList(menuItems)
                    .setOnMenuItemClickListener(new TopRightMenu.OnMenuItemClickListener() {
                        @Override
                        public void onMenuItemClick(int position) {
                            switch (position) {
                                case 0:
                                    mySave();//保存数据
                                    break;
                                case 1:
                                    //删除前提示

                                    AlertDialog.Builder dialog = new AlertDialog.Builder(Deficust1Activity.this);
                                    dialog.setIcon(R.drawable.dialog_question);
                                    dialog.setTitle("提示信息");
                                    dialog.setMessage("您是否要删除当前记录?");
                                    dialog.setPositiveButton("是", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // myDelete runs only after "是" is pressed; the "否"
                                            // listener does nothing, so the dialog just closes.
                                            myDelete();
                                        }
                                    });
                                    dialog.setNegativeButton("否", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    });
                                    dialog.show();
                                    break;

                            }
                        }
                    })
                    .showAsDropDown(buttonRight);

        }

    }

    /**
     * Posts only custid to customer/delete.do. On a positive reply it removes the row at
     * DeficustActivity.instance.viewIndex from the list screen and closes this screen; code 0 or a
     * negative code leaves the screen open.
     */
    private void myDelete() {
        JSONObject jsnobj = new JSONObject();

        String url = userInfo.getApiurl() + "customer/delete.do";
        try {
            //主信息
            jsnobj.put("custid", custid);

        } catch (JSONException e) {
            ToastUtil.makeText(Deficust1Activity.this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }

        String strData = "{\"sign\":" + HttpUtil.getSign(userInfo.getAccid(),
                userInfo.getUserid(), userInfo.getAccesskey(), DeficustActivity.instance.progtitle)
                + ",\"data\":" + jsnobj + "}";
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0x123:
                        CustomProgressDialog.dismissprogress();
                        String strret = msg.obj.toString();
                        try {
                            JSONObject jsonRoot = new JSONObject(strret);
                            int jsoncode = jsonRoot.getInt("code");
                            setMsg(jsonRoot.getString("msg"));
                            if (jsoncode == 0) { //系统业务错误，终端提示
                                ToastUtil.makeText(Deficust1Activity.this,
                                        getMsg(), Toast.LENGTH_SHORT).show();

                            } else if (jsoncode < 0) {
                                myRelogin();
                            } else {
                                //从列表中移除该客户
                                DeficustActivity.instance.myDelete(DeficustActivity.instance.viewIndex, custid);
                                finish();
                            }
                        } catch (JSONException e) {
                            ToastUtil.makeText(Deficust1Activity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                        break;
                }
            }
        };
        CustomProgressDialog.showprogress(this, "", false);
        new Thread(new AccessNetwork("POST", url, strData, handler)).start();

    }

    /**
     * Checks run in a fixed order (name, handler, category, discount), and the first failure shows
     * a toast and returns with nothing sent. It then builds the JSON and posts to customer/add.do
     * or customer/update.do depending on custid.
     */
    private void mySave() {
        //保存代码
        //名称不能空
        if (editCustname.getText().toString().equals("")) {
            ToastUtil.makeText(this, "请输入客户名称!", Toast.LENGTH_SHORT).show();
            editCustname.requestFocus();
            return;
        }
        //业务主管
        if (handmanid <= 0) {
            ToastUtil.makeText(this, "请选择业务主管!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (ctypeid <= 0) {
            ToastUtil.makeText(this, "请选择类别!", Toast.LENGTH_SHORT).show();
            return;
        }
        // An empty discount becomes 0 and unparsable text becomes 1; parsed input goes through
        // ToolUtil.formatFloat with 2 decimals. Any value above 1 is rejected, so "1.5" is refused
        // while "abc" is accepted as 1.
        if (editDiscount.getText().toString().equals("")) {
            discount = Float.valueOf(0);
        } else {
            try {
                discount = Float.parseFloat(editDiscount.getText().toString());
                discount = ToolUtil.formatFloat(discount, 2);
            } catch (Exception e) {
                discount = Float.valueOf(1);
            }
        }
        if (discount > 1) {
            ToastUtil.makeText(this, "折扣不允许大于1!", Toast.LENGTH_SHORT).show();
            editDiscount.requestFocus();
            return;
        }
        // Unlike the discount, an empty credit field reaches Float.parseFloat(""), which throws,
        // so an empty field is sent as 1; "500" is sent as 500.0.
        Float creditcurr = Float.valueOf(0);
        try {
            creditcurr = Float.parseFloat(editCreditcurr.getText().toString());
        } catch (Exception e) {
            creditcurr = Float.valueOf(1);
        }
        JSONObject jsnobj = new JSONObject();

        String url = "";
        String apiurl = userInfo.getApiurl();
        try {
            // Only an update sends custid and the "noused" flag, which is also the only place
            // where checkboxNoused is read when building the request.
            if (custid > 0) {
                url = apiurl + "customer/update.do";
                //主信息
                jsnobj.put("custid", custid);
                if (checkboxNoused.isChecked()) {
                    jsnobj.put("noused", 1);
                } else {
                    jsnobj.put("noused", 0);
                }

            } else {
                url = apiurl + "customer/add.do";
            }
            jsnobj.put("custname", editCustname.getText().toString());
            jsnobj.put("linkman", editLinkman.getText().toString());
            jsnobj.put("mobile", editMobile.getText().toString());
            // The tax number and bank account are upper-cased before sending; the other text
            // fields go as typed.
            jsnobj.put("taxno", editTaxno.getText().toString().toUpperCase());
            jsnobj.put("tel", editTel.getText().toString());
            jsnobj.put("address", editAddress.getText().toString());
            jsnobj.put("bankname", editBankname.getText().toString());
            jsnobj.put("accountno", editAccountno.getText().toString().toUpperCase());

            jsnobj.put("remark", editRemark.getText().toString());
            jsnobj.put("postcode", editPostcode.getText().toString());
            // The price type is sent as its array index, the same form myLoad reads back.
            jsnobj.put("pricetype", indexPricetype);
            jsnobj.put("discount", discount);
            jsnobj.put("handmanid", handmanid);
            jsnobj.put("ctypeid", ctypeid);
            jsnobj.put("creditcurr", creditcurr);
            if (checkboxNearsaleok.isChecked()) {
                jsnobj.put("nearsaleok", 1);
            } else {
                jsnobj.put("nearsaleok", 0);
            }
            if (checkboxCreditok.isChecked()) {
                jsnobj.put("creditok", 1);
            } else {
                jsnobj.put("creditok", 0);
            }

        } catch (JSONException e) {
            ToastUtil.makeText(Deficust1Activity.this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }

        String strData = "{\"sign\":" + HttpUtil.getSign(userInfo.getAccid(),
                userInfo.getUserid(), userInfo.getAccesskey(), DeficustActivity.instance.progtitle)
                + ",\"data\":" + jsnobj + "}";
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0x123:
                        CustomProgressDialog.dismissprogress();
                        String strret = msg.obj.toString();
                        try {
                            JSONObject jsonRoot = new JSONObject(strret);
                            int jsoncode = jsonRoot.getInt("code");
                            setMsg(jsonRoot.getString("msg"));
                            if (jsoncode == 0) { //系统业务错误，终端提示
                                ToastUtil.makeText(Deficust1Activity.this,
                                        getMsg(), Toast.LENGTH_SHORT).show();

                            } else if (jsoncode < 0) {
                                myRelogin(Deficust1Activity.this);
                            } else {
                                // After an add, the reply's data must contain the new custid. A
                                // Customer built from it and the form goes to the list through
                                // myAdd, and the screen stays open. Only some text fields are
                                // cleared, so the handler, category, price type, discount, credit,
                                // remark, postcode and checkboxes carry over to the next customer.
                                // custid stays 0, so the next save is another add.
                                if (custid == 0l) {//增加后清空输入,取回客户编码

                                    JSONObject resultRoot = new JSONObject(jsonRoot.getString("data"));
                                    //刷新UI
                                    Customer cust = new Customer();
                                    cust.setCustid(resultRoot.getLong("custid"));
                                    cust.setCustname(editCustname.getText().toString());
                                    cust.setMobile(editMobile.getText().toString());
                                    cust.setLinkman(editLinkman.getText().toString());
                                    cust.setNoused(0);
                                    DeficustActivity.instance.myAdd(cust);

                                    ToastUtil.makeText(Deficust1Activity.this, "增加成功，请继续增加下一个...", Toast.LENGTH_SHORT).show();
                                    editCustname.setText("");
                                    editAccountno.setText("");
                                    editMobile.setText("");
                                    editTaxno.setText("");
                                    editAddress.setText("");
                                    editTel.setText("");
                                    editLinkman.setText("");
                                    editBankname.setText("");
                                    editAccountno.setText("");
                                    editCustname.requestFocus();
                                } else {
                                    //更新列表中对应的客户行
                                    Integer updateindex = DeficustActivity.instance.viewIndex;
                                    DeficustActivity.instance.datasetList.get(updateindex).setLinkman(editLinkman.getText().toString());
                                    DeficustActivity.instance.datasetList.get(updateindex).setMobile(editMobile.getText().toString());
                                    DeficustActivity.instance.datasetList.get(updateindex).setCustname(editCustname.getText().toString());
                                    if (checkboxNoused.isChecked()) {
                                        DeficustActivity.instance.datasetList.get(updateindex).setNoused(1);
                                    } else {
                                        DeficustActivity.instance.datasetList.get(updateindex).setNoused(0);
                                    }
                                    DeficustActivity.instance.updateSingleRow(DeficustActivity.instance.listView, updateindex);
                                    finish();
                                }

                            }

                        } catch (JSONException e) {
                            ToastUtil.makeText(Deficust1Activity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                        break;
                }
            }
        };
        // As with the load and delete requests, the dialog is shown here and dismissed by the
        // Handler once the 0x123 reply arrives.
        CustomProgressDialog.showprogress(this, "", false);
        new Thread(new AccessNetwork("POST", url, strData, handler)).start();

    }

}
