/*
 * Lets the user add, change or only view one ware's lines on a sales-out note: pick a ware by code
 * or from a help screen, pick a sale type, adjust discount or price, and type quantities into a
 * color-by-size grid. A typed code goes through myGetWareByNo, then myGetSale, then myLoadware,
 * and myShowware builds the grid from the server reply. While the user edits,
 * onMyFocusChangeListener keeps the inherited price, discount, amount and total fields in step.
 * Saving posts every non-zero cell to wareoutm/writeware.do, and myRefush then pushes the changed
 * rows and the new totals into Xsck_noteActivity.instance. Each request runs on a background
 * thread through AccessNetwork and is answered through a Handler created on the UI thread, so the
 * replies update views on the main thread.
 */
package com.evmedex.evydress.prog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.ScrollerCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evmedex.evydress.BaseNoteSrActivity;
import com.evmedex.evydress.R;
import com.evmedex.evydress.help.SaleHelpActivity;
import com.evmedex.evydress.help.WareHelpActivity;
import com.evmedex.evydress.model.AmountOfColorSize;
import com.evmedex.evydress.model.Gridcell;
import com.evmedex.evydress.model.Wareoutm;
import com.evmedex.hslistview.HSListView;
import com.evmedex.hslistview.HScrollLayout;
import com.evmedex.tools.AccessNetwork;
import com.evmedex.tools.CustomProgressDialog;
import com.evmedex.tools.HttpUtil;
import com.evmedex.tools.ToastUtil;
import com.evmedex.tools.ToolUtil;
import com.leon.lib.settingview.LSettingItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *信息录入：选择或输入商品编码、销售类型、折扣，输入尺码数量。
 */

public class Xsck_srActivity extends BaseNoteSrActivity {

    /**
     * Sale type name passed in by the caller; it is shown only when the screen opens on an
     * existing ware.
     */
    private String salename="";
    private TextView textSalename=null;

    /**
     * Feeds one grid row per color from the inherited datasetList; it is created in initView
     * before any ware is loaded.
     */
    private MyAdapter myAdapter;

    /**
     * Reads the note number, ware id, sale id, sale name and browse flag from the intent extras,
     * then picks the mode: wareid 0 means adding (opfs 0) and any other value means editing (opfs
     * 1). onlybrowse 1 overrides the title and hides the save button. initView runs last because
     * it branches on all of these values.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Pan mode shifts the window so that a focused grid cell stays above the soft keyboard
        // instead of resizing the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_cgrk_sr);
        // Called before buttonRight, textTitle and the other inherited views are used below.
        myInit(true);
        buttonRight.setBackgroundResource(R.drawable.go_save_32dp);

        // getLong and getInt return 0 for a missing key, so a caller that sends no wareid opens
        // the screen in add mode.
        Bundle extras = getIntent().getExtras();
        noteno = extras.getString("noteno");
        wareid = extras.getLong("wareid");
        saleid = extras.getLong("saleid");
        salename = extras.getString("salename");
        onlybrowse = extras.getInt("onlybrowse");
        System.out.println(">>>>>  saleid="+saleid);

        String title="";
        if (wareid == 0) {
            opfs = 0;
            title= "增加商品";
        }else{
            opfs = 1;
            title = "修改商品";
        }

        if (onlybrowse==1) {
            title = "浏览商品";
            buttonRight.setVisibility(View.INVISIBLE);
        }
        textTitle.setText(title);

        initView();
    }

    /**
     * Wires the views for one of three modes (browse, add, edit) and loads the grid at once when
     * the screen was opened on an existing ware.
     */
    private void initView() {
        itemSalename = (LSettingItem) findViewById(R.id.item_salename);
        textSalename = (TextView) findViewById(R.id.text_salename);
        itemSalename.setVisibility(View.VISIBLE);

        myAdapter = new MyAdapter(this);
        lv.setAdapter(myAdapter);

        // In browse mode the code, discount and price fields are disabled and the arrow icons are
        // hidden, so nothing on the form can be changed or picked.
        if (onlybrowse == 1) { //仅浏览
            findViewById(R.id.item_wareno).findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
            itemSalename.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
            editWareno.setEnabled(false);
            editDiscount.setEnabled(false);
            editPrice.setEnabled(false);
        }else{
            // The discount and price recalculation runs only when the form is editable, and it
            // runs when a field loses focus, not on each key press.
            editDiscount.setOnFocusChangeListener(onMyFocusChangeListener);
            editPrice.setOnFocusChangeListener(onMyFocusChangeListener);
            if (opfs == 0) { //增加商品
               // The watcher must detach itself before setText, because setText fires
               // onTextChanged again and would otherwise recurse. The cursor is then moved to the
               // end of the uppercased text. Any edit to the code after a ware has been loaded
               // drops that ware: wareid, saleid and the sale name are reset and the grid is
               // cleared, so that quantities cannot be saved under the old ware.
               TextWatcher waretw = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        editWareno.removeTextChangedListener(this);
                        editWareno.setText(s.toString().toUpperCase());  //改为自动大写
                        editWareno.setSelection(s.toString().length());
                        editWareno.addTextChangedListener(this);
                        if (wareid>0) {
                            wareid=(long)0;
                            saleid=(long)0;
                            textSalename.setText("");
                            myClearScr();
                            myAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                };
                editWareno.addTextChangedListener(waretw);

                // The keyboard's search action looks the typed code up on the server. Returning
                // false leaves the event unconsumed, so the editor's default handling still runs.
                editWareno.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            myGetWareByNo(editWareno.getText().toString().toUpperCase());
                            return false;
                        }
                        return false;
                    }
                });

                // Opens the ware help screen with request code 110, which onActivityResult
                // matches. The static search text is cleared first so that the help screen opens
                // without a filter.
                itemWareno = (LSettingItem) findViewById(R.id.item_wareno);
                itemWareno.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
                    @Override
                    public void click(boolean b) {
                        if (!editWareno.isFocused()) editWareno.requestFocus();
                        Intent intent = new Intent();
                        intent.setClass(Xsck_srActivity.this, WareHelpActivity.class);
                        WareHelpActivity.sFindbox = "";
                        startActivityForResult(intent, 110);
                    }
                });

                // Opens the sale type help screen with request code 119. It clears
                // WareHelpActivity.sFindbox in the same way as the ware picker.
                itemSalename.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
                    @Override
                    public void click(boolean b) {
                        Intent intent = new Intent();
                        intent.setClass(Xsck_srActivity.this, SaleHelpActivity.class);
                        WareHelpActivity.sFindbox = "";
                        startActivityForResult(intent, 119);
                    }
                });

            }else{  //修改商品
                // In edit mode the ware and the sale type are fixed: the code field is disabled
                // and both picker arrows are hidden, while quantities, discount and price stay
                // editable.
                editWareno.setEnabled(false);
                findViewById(R.id.item_wareno).findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
                findViewById(R.id.item_salename).findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
            }
        }

        // This condition holds only in edit or browse mode, because add mode starts with wareid 0.
        // The sale name comes from the intent, and myLoadware fetches prices, sizes, colors and
        // existing quantities.
        if (wareid>0) {
            textSalename.setText(salename);
            myLoadware(wareid);
        }

    }

    /**
     * Builds the whole ware entry as JSON and posts it. A ware and a sale type must be chosen
     * before anything is sent.
     */
    @Override
    protected void myRightButtonClick() {

        // Moving focus away from whichever editor the user is typing in fires
        // onMyFocusChangeListener for it, so that the last typed cell, discount or price is
        // written into the fields before the JSON below is built.
        textWarename.setFocusable(true);
        textWarename.setFocusableInTouchMode(true);
        textWarename.requestFocus();   //触发一下金额计算

        if (wareid<=0) {
            ToastUtil.makeText(Xsck_srActivity.this, "请先选择商品，输入数据后才能保存!", Toast.LENGTH_SHORT).show();
            return;
        }

        if (saleid<=0) {
            ToastUtil.makeText(Xsck_srActivity.this, "请选择销售类型!", Toast.LENGTH_SHORT).show();
            return;
        }

        JSONObject data0 = new JSONObject();
        JSONObject datai = null;
        try {
            data0.put("noteno", noteno);
            data0.put("wareid", wareid);
            data0.put("saleid", saleid);

            // Walks every color row and every real size column. The loop stops before index
            // iSizeCount, which holds the row total, so totals are never sent. Only non-zero cells
            // produce an entry. The size id comes from SizeidofCol at the same column, and curr is
            // amount × price rounded to 2 places; for example, 3 pieces at 45.5 give 136.5. Every
            // entry repeats the same price0, price and discount.
            JSONArray amountlist = new JSONArray();
            for (int r=0;r<iColorCount;r++) {
                Long colorid = datasetList.get(r).getColorid();
                Float[] amounts = datasetList.get(r).getAmounts();
                for (int c=0;c<iSizeCount;c++) {
                    if (amounts[c]!=0) {
                        Long sizeid = Long.parseLong(SizeidofCol.get(c));
                        datai = new JSONObject();
                        Double curr = ToolUtil.formatDouble(amounts[c] * price, 2);
                        datai.put("colorid",colorid);
                        datai.put("sizeid",sizeid);
                        datai.put("amount",amounts[c]);
                        datai.put("price0",price0);
                        datai.put("price",price);
                        datai.put("discount",discount);
                        datai.put("curr",curr);
                        datai.put("remark0","");
                        amountlist.put(datai);
                    }
                }
            }
            data0.put("amountlist",amountlist);

        } catch (JSONException e) {
            ToastUtil.makeText(Xsck_srActivity.this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        // The sign is built from the user's account id, user id and access key together with the
        // title of XsckActivity.instance. It is placed into the body without quotes, so the server
        // receives exactly the text that getSign returns.
        String appkey = XsckActivity.instance.progtitle;
        String ts =HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(),appkey);
        String body = "{\"sign\":"+ts+",\"data\":"+data0+"}";
        String url = userInfo.getApiurl() + "wareoutm/writeware.do";  //服务器处理

        // Only messages whose what equals 291 are handled. For code 0 the server's message is
        // shown. For a negative code the message is stored and the user is sent to log in again.
        // For a positive code the note screen is updated from the reply. Edit mode then closes
        // this screen, while add mode clears the form for the next ware and stays open.
        Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 291) {
                    String val = msg.obj.toString();
                    try {
                        JSONObject rjson = new JSONObject(val);
                        int code = rjson.getInt("code");
                        if (code == 0) { //系统错误
                            ToastUtil.makeText(Xsck_srActivity.this, rjson.getString("msg"), Toast.LENGTH_SHORT).show();
                            CustomProgressDialog.dismissprogress();
                        } else if (code < 0) { //服务器要求重新登录
                            setMsg(rjson.getString("msg"));
                            myRelogin(Xsck_srActivity.this);
                        } else {//正常
                            CustomProgressDialog.dismissprogress();
                            myRefush(rjson.getString("data"));
                            if (opfs==1) {
                                myReturn();
                            }else{
                                // wareid is reset before the code field is cleared. The text
                                // watcher therefore finds wareid already 0 and skips its own
                                // reset, and the grid is cleared explicitly on the next lines.
                                wareid=(long)0;
                                editWareno.setText("");
                                editWareno.requestFocus();
                                myClearScr();
                                myAdapter.notifyDataSetChanged();
                                ToastUtil.makeText(Xsck_srActivity.this, "增加成功，请继续增加下一个...", Toast.LENGTH_SHORT).show();
                                myGotoTop();

                            }
                        }
                    } catch (JSONException e) {
                        // A reply that is not the expected JSON lands here, and the dialog is
                        // closed so that the screen does not stay blocked.
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(Xsck_srActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        // The progress dialog cannot be cancelled and stays up until the handler dismisses it. The
        // relogin branch above does not dismiss it.
        CustomProgressDialog.showprogress(Xsck_srActivity.this,"",false);
        Thread nt = new Thread(new AccessNetwork("POST",url,body,mHandler));
        nt.start();
    }

    /**
     * Mirrors the saved ware into the open note screen. Each color row whose getBj() is 1 is
     * matched by the key "^wareid^colorid^" in Xsck_noteActivity.instance.keys; for example, ware
     * 12 with color 5 gives "^12^5^". A match is updated in place and redrawn. A miss becomes a
     * new Wareoutm added through myAdd. The row's quantity is the total column
     * amounts[iSizeCount], and its amount is that quantity × price.
     */
    private void myRefush(String rjson) {

        //向视图列Xsck_noteActivity里更新一条或多条记录
        for (int r=0;r<iColorCount;r++) {
            if (datasetList.get(r).getBj()!=1) continue;
            Long colorid=datasetList.get(r).getColorid();
            String sflag="^"+wareid.toString()+"^"+colorid.toString()+"^";
            Integer irow=Xsck_noteActivity.instance.keys.indexOf(sflag);
            Float iamount=datasetList.get(r).getAmounts()[iSizeCount];
            if(irow>=0) {
                Xsck_noteActivity.instance.datasetList.get(irow).setAmount(iamount);
                Xsck_noteActivity.instance.datasetList.get(irow).setCurr(ToolUtil.formatDouble(iamount * price, 2));
                Xsck_noteActivity.instance.datasetList.get(irow).setPrice(price);
                Xsck_noteActivity.instance.datasetList.get(irow).setPrice0(price0);
                Xsck_noteActivity.instance.datasetList.get(irow).setDiscount(discount);
                Xsck_noteActivity.instance.updateSingleRow(Xsck_noteActivity.instance.listView,irow);
            }else{
                Wareoutm item=new Wareoutm();
                item.setWareid(wareid);
                item.setColorid(colorid);
                item.setWareno(editWareno.getText().toString());
                item.setWarename(textWarename.getText().toString());
                item.setUnits(textUnits.getText().toString());
                item.setColorname(datasetList.get(r).getColorname());
                item.setSalename(textSalename.getText().toString());
                item.setAmount(iamount);
                item.setImagename(sImagename);
                item.setCurr(ToolUtil.formatDouble(iamount * price, 2));
                item.setPrice(price);
                item.setPrice0(price0);
                item.setDiscount(discount);
                Xsck_noteActivity.instance.myAdd(item);
            }
        }

        // The note-wide totals come from the server reply as strings, not from local sums. They
        // replace both the labels and the numeric totals on Xsck_noteActivity.instance, and
        // haveRefushItem is set.
        try {
            JSONObject item = new JSONObject(rjson);
            Float totalamt = Float.parseFloat(item.getString("totalamt"));
            Double totalcurr = Double.parseDouble(item.getString("totalcurr"));
            if (!Xsck_noteActivity.instance.haveRefushItem) Xsck_noteActivity.instance.haveRefushItem=true;
            Xsck_noteActivity.instance.textSumamt.setText(ToolUtil.formatNumstr(totalamt.toString()));
            Xsck_noteActivity.instance.textSumcurr.setText(ToolUtil.formatNumber(totalcurr,2));
            Xsck_noteActivity.instance.totalcurr=totalcurr;
            Xsck_noteActivity.instance.totalamt=totalamt;
        } catch (JSONException e) {
            // A bad totals reply is reported, but the rows already pushed above stay updated.
            ToastUtil.makeText(Xsck_srActivity.this, "数据异常2:"+e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Shared by the discount field, the price field and every editable grid cell. It does nothing
     * until a ware is loaded (wareid > 0), and it acts only when a view loses focus. The view id
     * decides which value to recompute.
     */
    View.OnFocusChangeListener onMyFocusChangeListener =new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            System.out.println(">>>>>>> onMyFocusChangeListener wareid="+wareid);
            if (wareid<=0) return;

            if (!hasFocus) {  //失去焦点时

                int id = v.getId();
                switch (id) {
                    case R.id.edit_discount:  //与折扣相关的3个数据项
                        // An empty or unparsable discount counts as 0. Price is then price0 ×
                        // discount, rounded to 2 places; for example, price0 100 and discount 0.85
                        // give price 85.00, and with totalamt 4 the total is 340.00. All three
                        // fields are rewritten in 2-decimal form.
                        if (editDiscount.getText().toString().equals("")) discount=(float)0;
                        else{
                            try {
                                discount = ToolUtil.formatFloat(Float.parseFloat(editDiscount.getText().toString()), 2);
                            } catch (NumberFormatException e) {
                                discount=(float)0;
                            }
                        }
                        price=ToolUtil.formatFloat(price0*discount,2);
                        totalcurr =ToolUtil.formatDouble(price*totalamt,2);
                        editDiscount.setText(ToolUtil.formatNumber(discount,2));
                        editPrice.setText(ToolUtil.formatNumber(price,2));
                        editCurr.setText(ToolUtil.formatNumber(totalcurr,2));
                        break;
                    case R.id.edit_price:
                        // An empty or unparsable price counts as 0, and the discount is derived
                        // from it. When price0 is 0 the discount is set to 1 so that there is no
                        // division by zero. Otherwise, for example, price 72 with price0 90 gives
                        // discount 0.80.
                        if (editPrice.getText().toString().equals("")) price=(float)0;
                        else{
                            try {
                                price = ToolUtil.formatFloat(Float.parseFloat(editPrice.getText().toString()), 2);
                            } catch (NumberFormatException e) {
                                price=(float)0;
                            }
                        }
                        if (price0 == 0) discount = 1f;
                        else {
                            discount = ToolUtil.formatFloat(price / price0, 2);
                        }
                        // This total uses the inherited totalamt as it stands; the price change
                        // does not recompute the quantity sum.
                        totalcurr =ToolUtil.formatDouble(price*totalamt,2);
                        editDiscount.setText(ToolUtil.formatNumber(discount,2));
                        editPrice.setText(ToolUtil.formatNumber(price,2));
                        editCurr.setText(ToolUtil.formatNumber(totalcurr,2));
                        break;
                    default:
                        // Any other view is a grid cell, and its Gridcell tag gives the row and
                        // column to update. An empty cell stores 0. The new value is written into
                        // that color's amounts array, and mySumColumn is then run over the updated
                        // data.
                        EditText textAmount=(EditText) v;
                        Gridcell selectcell=(Gridcell) textAmount.getTag();
                        Integer icol = selectcell.getCol();
                        Integer irow = selectcell.getRow();
                        Float amount=0f;
                        if (!textAmount.getText().toString().equals("")) {
                            amount = Float.parseFloat(textAmount.getText().toString());
                        }
                        Float[] iAmounts = datasetList.get(irow).getAmounts();
                        iAmounts[icol] = amount;
                        datasetList.get(irow).setAmounts(iAmounts);
                        mySumColumn();
                }
            }
        }
    };

    /**
     * Applies the result of a help screen. Only positive result codes are handled, so both
     * RESULT_CANCELED (0) and RESULT_OK (-1) are ignored here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode <= 0) return;
        switch(requestCode)
        {
            // A picked ware fills the code and name fields and sets wareid. myGetSale then fetches
            // the sale type and loads the grid, in the same way as an exact code match.
            case 110:
                editWareno.setText(data.getStringExtra("wareno"));
                textWarename.setText(data.getStringExtra("warename"));
                wareid = (data.getLongExtra("wareid", 0));
                myGetSale();
            case 119:
                textSalename.setText(data.getStringExtra("salename"));
                saleid = (data.getLongExtra("saleid", 0));
                break;
        }
    }

    /**
     * Leaves the screen without touching the note screen; changes reach it only through myRefush
     * after a successful save.
     */
    @Override
    protected void myReturn() {

        finish();

    }

    /**
     * Looks up a typed code and resolves it to a ware. An empty code does nothing. The code is
     * kept in sFindbox so that the help screen can be opened with the same search. A page size of
     * 2 is enough to tell no match, exactly one match and several matches apart.
     */
    private void myGetWareByNo(String sfindbox) {

        if (sfindbox.equals("")) return;
        sFindbox=sfindbox;

        JSONObject item = new JSONObject();
        try {
            item.put("fieldlist", "a.wareid");
            item.put("page", 1);
            item.put("pagesize", 2);
            item.put("wareno",sfindbox);

        } catch (JSONException e) {
            ToastUtil.makeText(Xsck_srActivity.this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        String appkey = XsckActivity.instance.progtitle;
        String ts =HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(),appkey);
        String body = "{\"sign\":"+ts+",\"data\":"+item+"}";
        String url = userInfo.getApiurl() + "warecode/list.do";

        Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 291) {
                     String val = msg.obj.toString();
                    try {
                        JSONObject rjson = new JSONObject(val);
                        int code = rjson.getInt("code");
                        if (code == 0) { //系统错误
                            ToastUtil.makeText(Xsck_srActivity.this, rjson.getString("msg"), Toast.LENGTH_SHORT).show();
                            CustomProgressDialog.dismissprogress();
                        } else if (code < 0) { //服务器要求重新登录
                            setMsg(rjson.getString("msg"));
                            myRelogin(Xsck_srActivity.this);
                        } else {//正常
                            JSONObject dataobj = new JSONObject(rjson.getString("data"));
                            int total = dataobj.getInt("total");
                            // No match: the user is told, and the code field is cleared and
                            // focused for a new entry.
                            if (total == 0) {
                                ToastUtil.makeText(Xsck_srActivity.this, "未找到商品:"+editWareno.getText().toString(), Toast.LENGTH_SHORT).show();
                                CustomProgressDialog.dismissprogress();
                                editWareno.setText("");
                                editWareno.requestFocus();
                                return;
                            }else if (total == 1) {
                                JSONArray dataitem = new JSONArray(dataobj.getString("list"));
                                JSONObject ware = dataitem.getJSONObject(0);  //得到第一条记录
                                wareid=ware.getLong("wareid");
                                myGetSale();
                            } else {
                                // Several matches: the help screen opens pre-filtered with the
                                // typed code, and its result comes back through onActivityResult
                                // under request code 110.
                                Intent intent = new Intent();
                                intent.setClass(Xsck_srActivity.this, WareHelpActivity.class);
                                WareHelpActivity.sFindbox = sFindbox;
                                startActivityForResult(intent, 110);
                            }
                            CustomProgressDialog.dismissprogress();
                        }
                    } catch (JSONException e) {
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(Xsck_srActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        CustomProgressDialog.showprogress(Xsck_srActivity.this,"",false);
        Thread nt = new Thread(new AccessNetwork("POST",url,body,mHandler));
        nt.start();
    }

    /**
     * Asks the server for the sale type of the current ware on this note. The first returned entry
     * sets saleid and the shown sale name, and the grid is then loaded with that sale type. If the
     * list is empty, getJSONObject(0) throws JSONException, and the catch below reports it.
     */
    private void myGetSale() {
        //请求服务器
        JSONObject item = new JSONObject();
        try {
            item.put("wareid", wareid);
            item.put("noteno", noteno);
        } catch (JSONException e) {
            ToastUtil.makeText(Xsck_srActivity.this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        String appkey = XsckActivity.instance.progtitle;
        String ts =HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(),appkey);
        String body = "{\"sign\":"+ts+",\"data\":"+item+"}";
        String url = userInfo.getApiurl() + "wareoutm/getsale.do";

        Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 291) {
                    String val = msg.obj.toString();
                    try {
                        JSONObject rjson = new JSONObject(val);
                        int code = rjson.getInt("code");
                        if (code == 0) {  //系统错误
                            ToastUtil.makeText(Xsck_srActivity.this, rjson.getString("msg"), Toast.LENGTH_SHORT).show();
                            CustomProgressDialog.dismissprogress();
                        } else if (code < 0) { //服务器要求重新登录
                            setMsg(rjson.getString("msg"));
                            myRelogin(Xsck_srActivity.this);
                        } else {//正常
                            JSONObject dataobj = new JSONObject(rjson.getString("data"));
                            JSONArray dataitem = new JSONArray(dataobj.getString("list"));
                            JSONObject ware = dataitem.getJSONObject(0);  //得到第一条销售记录
                            saleid = ware.getLong("saleid");
                            textSalename.setText(ware.getString("salename"));
                            myLoadware(wareid);
                            CustomProgressDialog.dismissprogress();
                        }
                    } catch (JSONException e) {
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(Xsck_srActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        CustomProgressDialog.showprogress(Xsck_srActivity.this,"",false);
        Thread nt = new Thread(new AccessNetwork("POST",url,body,mHandler));
        nt.start();

    }


    /**
     * The parameter has the same name as the wareid field, so the request uses the value passed
     * in. The grid is emptied and redrawn before the request so that rows of an earlier ware do
     * not stay visible while the data arrives. The request also sends noteno and saleid, and on
     * success the reply's data goes to myShowware.
     */
    private void myLoadware(Long wareid) {

        System.out.println(">>>>>> myLoadware begin wareid="+wareid+"  saleid="+saleid);
        myClearScr();
        myAdapter.notifyDataSetChanged();  //清空行内容

        JSONObject item = new JSONObject();
        try {
            item.put("wareid", wareid);
            item.put("noteno", noteno);
            item.put("saleid",saleid);
        } catch (JSONException e) {
            ToastUtil.makeText(Xsck_srActivity.this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        String appkey = XsckActivity.instance.progtitle;
        String ts =HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(),appkey);
        String body = "{\"sign\":"+ts+",\"data\":"+item+"}";
        String url = userInfo.getApiurl() + "wareoutm/getware.do";

        Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 291) {
                    String val = msg.obj.toString();
                    try {
                        JSONObject rjson = new JSONObject(val);
                        int code = rjson.getInt("code");
                        if (code == 0) { //系统错误
                            ToastUtil.makeText(Xsck_srActivity.this, rjson.getString("msg"), Toast.LENGTH_SHORT).show();
                            CustomProgressDialog.dismissprogress();
                        } else if (code < 0) { //服务器要求重新登录
                            setMsg(rjson.getString("msg"));
                            myRelogin(Xsck_srActivity.this);
                        } else {//正常
                            myShowware(rjson.getString("data"));
                            CustomProgressDialog.dismissprogress();
                        }
                    } catch (JSONException e) {
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(Xsck_srActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        CustomProgressDialog.showprogress(Xsck_srActivity.this,"",false);
        Thread nt = new Thread(new AccessNetwork("POST",url,body,mHandler));
        nt.start();
    }

    /**
     * Builds the entire grid from the ware reply: prices, size header, one row per color, stock
     * hints and quantities already on the note. It then sets up shared horizontal scrolling and
     * schedules a total recalculation. Any exception along the way, including an unknown color or
     * size id, is caught at the end and shown as a data error.
     */
    private void myShowware(String rjson) {

        try {
            JSONObject item = new JSONObject(rjson);
            JSONArray dataitem = new JSONArray(item.getString("list"));
            JSONObject ware = dataitem.getJSONObject(0);  //得到第一条记录

            price0 = Float.parseFloat(ware.getString("price0"));
            discount = Float.parseFloat(ware.getString("discount"));
            price = Float.parseFloat(ware.getString("price"));
            sImagename=ware.getString("imagename");

            // In add mode the code field is left alone. Setting it would fire the text watcher
            // while wareid is already above 0, and that would wipe the ware just loaded.
            if(opfs==1) editWareno.setText(ware.getString("wareno"));
            textWarename.setText(ware.getString("warename"));
            textUnits.setText(ware.getString("units"));

            // The header view is built from the size list. SizeidofCol is searched further down,
            // so it must hold the size ids in column order by the time the stock and quantity
            // lists are read.
            JSONArray sizelist = new JSONArray(ware.getString("sizelist"));
            iSizeCount = sizelist.length();
            mHeadView = getHeaderView(sizelist);
            rl_title.addView(mHeadView);
            rl_title.setBackgroundResource(R.drawable.et_underline_selected);

            // Each total array has one slot per size plus one for the grand total; with 3 sizes
            // there are slots 0–2 for the sizes and slot 3 for the total.
            sumAmounts = new Float[iSizeCount+1];
            for (int i=0;i<=iSizeCount;i++) {
                sumAmounts[i]=(float)0;
            }

            textSizexj =  new TextView[iSizeCount+1];

            JSONArray colorlist =new JSONArray(ware.getString("colorlist"));
            iColorCount = colorlist.length();
            editColorxj = new EditText[iColorCount];

            // Each color becomes one row with zeroed quantity and stock arrays of the same
            // iSizeCount+1 length. ColoridofRow records the row's color id as a string, so that
            // indexOf can later map a color id to its row.
            for (int i=0;i<iColorCount;i++) {
                JSONObject colorjson=colorlist.getJSONObject(i);
                AmountOfColorSize item0=new AmountOfColorSize();
                item0.setColorid(colorjson.getLong("colorid"));
                item0.setColorname(colorjson.getString("colorname"));

                Float[] amounts = new Float[iSizeCount+1];
                Float[] amountkcs = new Float[iSizeCount+1];
                for (int j=0;j<=iSizeCount;j++) {
                    amounts[j]=(float)0;
                    amountkcs[j]=(float)0;
                }
                //建立行i的键值对
                ColoridofRow.add("" + item0.getColorid());
                item0.setAmounts(amounts);
                item0.setAmountkcs(amountkcs);

                datasetList.add(item0);
            }

   //设置库存量
            JSONArray kclist =new JSONArray(ware.getString("kclist"));
            int kcn=kclist.length();
            // Stock amounts are placed by color and size position and later appear as cell hints.
            // An id that is missing from ColoridofRow or SizeidofCol gives indexOf -1, and the
            // following list or array access throws into the outer catch.
            for (int i = 0; i < kcn; i++) {
                JSONObject item2 = kclist.getJSONObject(i);
                Long colorid=item2.getLong("colorid");
                Long sizeid=item2.getLong("sizeid");
                Float amount=Float.parseFloat(item2.getString("amount"));
                int icolorid=ColoridofRow.indexOf("" + colorid);
                int isizeid=SizeidofCol.indexOf("" + sizeid);
                Float[] iAmountkcs = datasetList.get(icolorid).getAmountkcs();
                iAmountkcs[isizeid] =amount;
                datasetList.get(icolorid).setAmountkcs(iAmountkcs);
            }

   //设置预设值datasetList等
            JSONArray items =new JSONArray(ware.getString("amountlist"));
            int amountn=items.length();
            // Quantities already saved on the note pre-fill the cells at their color and size
            // positions. The prices are read again from the same ware object on each pass, so they
            // keep the values set earlier.
            for (int j=0;j<amountn;j++) {
                JSONObject item0=items.getJSONObject(j);
                Long colorid=item0.getLong("colorid");
                Long sizeid=item0.getLong("sizeid");
                Float amount=Float.parseFloat(item0.getString("amount"));
                int icolorid=ColoridofRow.indexOf("" + colorid);
                int isizeid=SizeidofCol.indexOf("" + sizeid);
                Float[] iAmounts = datasetList.get(icolorid).getAmounts();
                iAmounts[isizeid] =amount;
                datasetList.get(icolorid).setAmounts(iAmounts);

                price0 = Float.parseFloat(ware.getString("price0"));
                discount = Float.parseFloat(ware.getString("discount"));
                price = Float.parseFloat(ware.getString("price"));
            }

            editPrice0.setText(ToolUtil.formatNumber(price0,2));
            editDiscount.setText(ToolUtil.formatNumber(discount,2));
            editPrice.setText(ToolUtil.formatNumber(price,2));

            // The list is made tall enough to show every color row without scrolling itself, plus
            // 10 pixels; 4 colors at a row height of 40 give 170.
            ViewGroup.LayoutParams layoutParams = lv.getLayoutParams();
            layoutParams.height=iColorCount*iRowHeight+10;
            lv.setLayoutParams(layoutParams);
            mFooterView = getFooterView();
            rl_footer.addView(mFooterView);
            myAdapter.notifyDataSetChanged();

            // One ScrollerCompat is shared by the size header, the total footer and every row's
            // horizontal layout, so that a fling moves all of them together.
            scrollerCompat = ScrollerCompat.create(this);
            gridheader.setScroller(scrollerCompat);
            gridfooter.setScroller(scrollerCompat);
            myAdapter.setScroller(scrollerCompat);

       //设置listview滚动事件
            lv.setOnListener(new HSListView.HScrollListViewListener() {

                /**
                 * 滚动事件中 - 触摸事件
                 */
                @Override
                public void onTouchDown(float x, float y) {  //手指按下屏幕时相应
                    // A touch picks up the current offset: the header's scroll position when idle,
                    // or the running fling's position, which is then stopped. The offset is held
                    // between 0 and hScrollMaxWidth, and a value within 3dp of the right edge
                    // snaps to the edge.
                    scrollXPos = scrollerCompat.isFinished() ? gridheader.getScrollX() : scrollerCompat.getCurrX();
                    scrollerCompat.abortAnimation();
                    if (scrollXPos < 0) {
                        scrollXPos = 0;
                    } else if ((scrollXPos >= hScrollMaxWidth - ToolUtil.dp2px(getApplicationContext(), 3))) {
                        scrollXPos = hScrollMaxWidth;
                    }
                    setViewPosition(scrollXPos);
                }

                /**
                 * 滚动事件中 - 移动事件
                 */
                @Override
                public void onSliding(int distance) { //螢幕漂移滑動時相應
                    // Each drag step shifts the shared offset and clamps it to the range
                    // 0…hScrollMaxWidth before every part is moved.
                    scrollXPos += distance;
                    if (scrollXPos < 0) {
                        scrollXPos = 0;
                    } else if (scrollXPos > hScrollMaxWidth) {
                        scrollXPos = hScrollMaxWidth;
                    }
                    setViewPosition(scrollXPos);
                }

                /**
                 * 滚动事件中 - 手指离开事件
                 */
                @Override
                public void onFling(int startX, int startY, int velocityX,
                                    int velocityY, int minX, int maxX, int minY, int maxY,
                                    int fuzzyX, int fuzzyY) {
                    //边界，当超出水平滑动条范围的时候，不滚动。
                    if (gridheader.getScrollX() <= 0 && velocityX <= 0) {
                        // A fling that pushes past the left or right edge starts at that edge with
                        // no horizontal speed, so it cannot run beyond the range. Any other fling
                        // starts from the header's position with the user's velocity. The header,
                        // the footer and each visible row are then redrawn.
                        scrollerCompat.fling(0, startY, 0, velocityY, minX,
                                hScrollMaxWidth, minY, maxY, fuzzyX, fuzzyY);
                    } else if (gridheader.getScrollX() >= hScrollMaxWidth && velocityX >= 0) {
                        scrollerCompat.fling(hScrollMaxWidth, startY, 0, velocityY, minX,
                                hScrollMaxWidth, minY, maxY, fuzzyX, fuzzyY);
                    } else {
                        scrollerCompat.fling((int) (gridheader.getScrollX()), startY,
                                velocityX, velocityY, minX, hScrollMaxWidth, minY, maxY,
                                fuzzyX, fuzzyY);
                    }
                    gridheader.postInvalidate();
                    gridfooter.postInvalidate();
                    for (int i = 0; i < lv.getChildCount(); i++) {
                        if (lv.getChildAt(i).findViewById(R.id.hsl) != null) {
                            lv.getChildAt(i).findViewById(R.id.hsl).postInvalidate();
                        }
                    }
                    // The fling's end point is stored and handed to the adapter, so that rows
                    // built later start at the position where the fling stops.
                    scrollXPos = scrollerCompat.getFinalX();

                    if (myAdapter != null) {
                        myAdapter.setScrollXPos(scrollXPos);
                    }

                }

                /**
                 * 滚动事件中 - 触摸抬起事件
                 */
                @Override
                public void onTouchUp(float x, float y) {
                    // On release the header's actual position becomes the shared offset, clamped,
                    // and every part is aligned to it.
                    scrollXPos = gridheader.getScrollX();
                    if (scrollXPos < 0) {
                        scrollXPos = 0;
                    } else if (scrollXPos > hScrollMaxWidth) {
                        scrollXPos = hScrollMaxWidth;
                    }
                    setViewPosition(scrollXPos);
                }

                /**
                 * 设置列表view 滚动到指定位置
                 */
                private void setViewPosition(int x) {
                    // Moves the header, the footer and each visible row's horizontal layout to the
                    // same x. Storing x in the adapter lets recycled or rebuilt rows open at this
                    // offset instead of jumping back to the left.
                    gridheader.scrollTo(x, 0);
                    gridfooter.scrollTo(x, 0);
                    for (int i = 0; i < lv.getChildCount(); i++) {
                        if (lv.getChildAt(i).findViewById(R.id.hsl) != null) {
                            lv.getChildAt(i).findViewById(R.id.hsl).scrollTo(x, 0);
                        }
                    }
                    //此处赋值，方法刷新重置后再滚动不左移
                    if (myAdapter != null) {
                        myAdapter.setScrollXPos(x);
                    }
                }
            });

            // The 500 ms delay lets the list build its rows, and getView fills editColorxj, before
            // mySumColumn runs.
            new Handler().postDelayed(new Runnable() { //延迟0.5秒
                @Override
                public void run() {
                    mySumColumn();
                }
            }, 500);

        } catch (Exception e) {
            ToastUtil.makeText(Xsck_srActivity.this, "数据异常:"+e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds one grid row per color: a title with the color name followed by iSizeCount+1 number
     * cells. The last cell is the row's total, which is disabled and kept in editColorxj by row.
     * Each editable cell carries a Gridcell with its row and column, so that the shared focus
     * listener knows where to store the value.
     */
    public class MyAdapter extends BaseAdapter {
        /**
         * A single holder field is reassigned on each getView call; it refers only to the row
         * currently being built.
         */
        private ViewHolder mHolder;
        private Context mContext;
        private ScrollerCompat mScrollerCompat;
        /**
         * The horizontal offset given to newly built rows. It is set from the scroll callbacks
         * through setScrollXPos.
         */
        private int scrollXPos;

        public MyAdapter(Context ctx) {
            this.mContext = ctx;
        }

        public void setScroller(ScrollerCompat scrollerCompat) {
            mScrollerCompat = scrollerCompat;
        }

        @Override
        public int getCount() {
            return datasetList.size();
        }

        @Override
        public Object getItem(int position) {
            return datasetList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * A recycled row has all of its cells removed and built again from datasetList, so the
         * cells always match the current sizes and amounts.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_colorandsize, null);
                mHolder = new ViewHolder();
                mHolder.tv_title1 = (TextView) convertView.findViewById(R.id.tv_title1);
                mHolder.tv_title1.setHeight(iRowHeight);
                mHolder.hScrollLayout = (HScrollLayout) convertView.findViewById(R.id.hsl);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
                mHolder.hScrollLayout.removeAllViews();
            }

            AmountOfColorSize item = datasetList.get(position);

            mHolder.tv_title1.setText(item.getColorname());

            for (int j=0;j<=iSizeCount;j++) {
                Gridcell selectcell=new Gridcell();
                selectcell.setCol(j);
                selectcell.setRow(position);

                EditText textCell=new EditText(Xsck_srActivity.this);
                textCell.setTag(selectcell);
                // A cell accepts at most 4 characters, for example 9999, and its input type is
                // numeric.
                InputFilter[] Filters = {new InputFilter.LengthFilter(4)}; //最多4位
                textCell.setFilters(Filters);
                textCell.setTextColor(getResources().getColor(R.color.textColor));
                textCell.setHintTextColor(getResources().getColor(R.color.textColorHint));
                // The hint shows the stock amount for that color and size, so an empty cell still
                // shows what is available.
                String sHint = ToolUtil.formatNumstr("" + item.getAmountkcs()[j]);
                textCell.setHint(sHint);

                //设置行-列 预设值
                Float amount=item.getAmounts()[j];
                // A zero quantity leaves the cell empty, so that the stock hint shows through.
                if (amount!=0) {
                    String sAmount = ToolUtil.formatNumstr("" + amount);
                    textCell.setText(sAmount);
                }

                textCell.setWidth(iColWidth);
                textCell.setHeight(iRowHeight);
                textCell.setGravity(Gravity.CENTER);  //水平垂直居中
                LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParam.gravity = Gravity.CENTER_VERTICAL;
                textCell.setLayoutParams(layoutParam);

                textCell.setTextSize(14);
                textCell.setBackgroundDrawable(null);
                textCell.setSingleLine(true);
                textCell.setInputType(InputType.TYPE_CLASS_NUMBER);
                textCell.setImeOptions(EditorInfo.IME_ACTION_NEXT);

                // The last column is the row total. It is never editable and is recorded so that
                // it can be written to when the row is summed.
                if (j==iSizeCount) {  //colorxj合计栏
                    textCell.setEnabled(false);
                    editColorxj[position]=textCell;
                }else{
                    // Size cells are disabled in browse mode. Otherwise they get the shared
                    // listener, which writes the typed value back when the cell loses focus.
                    if (onlybrowse == 1) { //仅浏览
                        textCell.setEnabled(false);
                    }else{
                        textCell.setOnFocusChangeListener(onMyFocusChangeListener);  //设置行内失去焦点时的响应
                    }
                }

                mHolder.hScrollLayout.addView(textCell);
            }

            // The header's own LayoutParams object is taken and its width is set to iScrollWidth.
            // That same object is then given to the row, so the header and the row share one
            // LayoutParams instance.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)gridheader.getLayoutParams();
            layoutParams.width = iScrollWidth;
            mHolder.hScrollLayout.setLayoutParams(layoutParams);
            if (mHolder.hScrollLayout != null && mScrollerCompat != null) {
                mHolder.hScrollLayout.setScroller(mScrollerCompat);
            }

            // The stored offset is used when it is non-zero, when no scroller is set yet, or when
            // the scroller is idle. Otherwise a fling is running while the stored offset is 0, and
            // the row follows the fling's current x.
            if (scrollXPos != 0 || mScrollerCompat == null || mScrollerCompat.isFinished()) {
                mHolder.hScrollLayout.scrollTo(scrollXPos, 0);
            } else {
                if (mScrollerCompat != null) {
                    mHolder.hScrollLayout.scrollTo(mScrollerCompat.getCurrX(), 0);
                }
            }
            return convertView;
        }

        /**
         * 设置滚动位置
         */
        public void setScrollXPos(int xPos) {
            // Called from the list's scroll callbacks; the value takes effect the next time
            // getView builds a row.
            scrollXPos = xPos;
        }

        /**
         * Caches a row's color title and its horizontal layout in the row view's tag, so that
         * recycled rows skip the findViewById lookups.
         */
        class ViewHolder {
            TextView tv_title1;
            HScrollLayout hScrollLayout;

        }
    }

}
