/*
 * Screen for adding goods lines to the sales note owned by LskpActivity.instance, which supplies
 * the note number, warehouse, VIP discount, signing title and a parent refresh. A code typed in
 * editWareno is looked up by myGetWareByNo. One hit goes to myLoadware, several open
 * WareHelpActivity with request 110, and its result also reaches myLoadware. myLoadware fetches
 * the ware, and myShowware fills prices and the color/size grids. Price, discount and total are
 * kept in step by the focus listener and myCalculator, and myRightButtonClick posts one entry per
 * selected color × size pair. Stock arrives through myLoadKc and is drawn by myLoadWareKc as a
 * color-by-size table whose header, footer and rows share one ScrollerCompat so they scroll
 * sideways together.
 */
package com.evmedex.evydress.prog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.ScrollerCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evmedex.evydress.BaseNoteHandActivity;
import com.evmedex.evydress.R;
import com.evmedex.evydress.adapter.ColorGridViewAdapter;
import com.evmedex.evydress.adapter.SizeGridViewAdapter;
import com.evmedex.evydress.help.WareHelpActivity;
import com.evmedex.evydress.model.AmountOfColorSize;
import com.evmedex.evydress.model.Colorcode;
import com.evmedex.evydress.model.Constant;
import com.evmedex.evydress.model.Sizecode;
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
 * Every widget and state field used here but not declared (editWareno, npCount, colorAdapter,
 * price0, wareid, iSizeCount and the rest) is inherited from BaseNoteHandActivity or its
 * ancestors. This class adds the ware lookup, pricing, saving and stock table on top of them.
 */
public class Lskp_handActivity extends BaseNoteHandActivity {

    /**
     * Adapter for the stock list lv, created in initView. It gets the shared scroller in
     * myLoadWareKc, and the horizontal listener keeps its scroll offset current.
     */
    private MyAdapter myAdapter;

    /**
     * Recomputes the linked price fields when the discount or price field loses focus, deriving
     * the other field from the one just edited. Nothing happens while no ware is loaded (wareid <=
     * 0). Example: price0 100, discount 0.85 and totalamt 3 give price 85.00 and totalcurr 255.00.
     */
    View.OnFocusChangeListener onMyFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            if (wareid <= 0) return;
            switch (view.getId()) {
                case R.id.edit_discount :  //修改折扣
                    // An empty or unparseable discount becomes 0, so price and total also drop to
                    // 0.
                    if (!b) {
                        //获取折扣
                        if (editDiscount.getText().toString().equals(""))
                            discount = 0F;
                        else
                            try {
                                // The typed value is rounded to two places through
                                // ToolUtil.formatFloat before it is used.
                                discount = ToolUtil.formatFloat(Float.parseFloat(editDiscount.getText().toString()),2);
                            } catch (NumberFormatException e) {
                                discount = 0F;
                            }
                        //求当前价格
                        price = price0 * discount;
                        price = ToolUtil.formatFloat(price,2);
                        //计算金额
                        totalcurr = ToolUtil.formatDouble(price*totalamt,2);
                        //显示
                        editDiscount.setText(ToolUtil.formatNumber(discount,2));
                        editPrice.setText(ToolUtil.formatNumber(price,2));
                        editCurr.setText(ToolUtil.formatNumber(totalcurr,2));
                    }
                    break;
                case R.id.edit_price :   //修改售价
                    // An empty or unparseable price becomes 0, which then gives a discount of 0
                    // whenever price0 is nonzero.
                    if (!b) {
                        //获取售价
                        if (editPrice.getText().toString().equals(""))
                            price = 0F;
                        else
                            try {
                                price  = ToolUtil.formatFloat(Float.parseFloat(editPrice.getText().toString()),2);
                            } catch (NumberFormatException e) {
                                price = 0F;
                            }
                        //求折扣
                        if (price0 == 0)
                            discount =1F;
                        else {
                            discount = price / price0;
                            discount = ToolUtil.formatFloat(discount, 2);
                        }
                        //计算金额
                        totalcurr = ToolUtil.formatDouble(price*totalamt,2);
                        //显示
                        editDiscount.setText(ToolUtil.formatNumber(discount,2));
                        editPrice.setText(ToolUtil.formatNumber(price,2));
                        editCurr.setText(ToolUtil.formatNumber(totalcurr,2));
                    }
                    break;
            }
        }
    };


    /**
     * ADJUST_PAN pans the window so the focused field stays visible above the soft keyboard.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_lskp_hand);
        myInit(true);
        // The quantity picker allows values down to -10, and minus input is enabled, so negative
        // counts can be entered and saved.
        npCount.setMin(-10);
        npCount.setEnableInputMinus(true);
        //设置标题
        textTitle.setText("增加商品");

        // Reads straight from the static LskpActivity.instance, so this screen only works while
        // that activity has set it. A null instance makes these lines throw.
        noteno = LskpActivity.instance.getNoteno();
        houseid = LskpActivity.instance.houseid;
        initView();
    }


    /**
     * Wires the list adapter, the starting discount, the linked price listeners, the code field's
     * uppercase watcher and search action, the helper shortcut and the quantity listener.
     */
    private void initView() {
        //listview adapter
        myAdapter = new MyAdapter(this);
        lv.setAdapter(myAdapter);
        //折扣
        System.out.println(">>>>  Lskp_handActivity  "+ LskpActivity.instance.vipdiscount);
        // The discount field starts at the parent's VIP discount. Once a ware arrives, myShowware
        // resets the discount variable to the same value.
        editDiscount.setText(LskpActivity.instance.vipdiscount.toString());

        editDiscount.setOnFocusChangeListener(onMyFocusChangeListener);
        editPrice.setOnFocusChangeListener(onMyFocusChangeListener);

        //输入的条形码字符转成大写  并增加事件处理
        TextWatcher myTextWatcher = new TextWatcher() {
            public void beforeTextChanged(CharSequence cs, int start, int count, int after) { }

            // The watcher removes itself before setText because setText fires onTextChanged again
            // and would recurse. The cursor is then moved back to the end of the uppercased text.
            public void onTextChanged(CharSequence cs, int start, int before, int count) {
                editWareno.removeTextChangedListener(this);
                editWareno.setText(cs.toString().toUpperCase());
                editWareno.setSelection(cs.toString().length());
                editWareno.addTextChangedListener(this);
                // Any edit to the code while a ware is loaded drops that ware and clears the
                // screen, so its prices and grids can't be saved under a different code.
                if (wareid>0){
                    wareid =0L;
                    myClearScr();      //清空界面
                }
            }
            public void afterTextChanged(Editable editable) { }
        };
        editWareno.addTextChangedListener(myTextWatcher);

        //输入条码后的搜索键
        editWareno.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the keyboard's search action starts a lookup. Returning false leaves the
                // event unconsumed, so default editor handling still runs.
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    myGetWareByNo(editWareno.getText().toString().toUpperCase());
                }
                return false;
            }
        });

        //显示助手选择界面
        itemWareno = (LSettingItem) findViewById(R.id.item_wareno);
        itemWareno.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                // Moving focus to the code field also takes it from a price or discount field,
                // which fires that field's recalculation before the helper opens.
                if (!editWareno.isFocused()) {
                    editWareno.requestFocus();
                }
                Intent intent = new Intent();
                intent.setClass(Lskp_handActivity.this, WareHelpActivity.class);
                // The helper's static search text is emptied so it opens unfiltered. Request code
                // 110 is the one handled in onActivityResult.
                WareHelpActivity.sFindbox = "";
                startActivityForResult(intent, 110);
            }
        });

        // The activity registers itself as the quantity listener, and that listener reaches into
        // the inherited recalculation.
        npCount.setModifyListener(this);  //注册数量变化事件
    }

    /**
     * Total quantity is the per-cell count times the number of colors times the number of sizes,
     * taken from the two adapters' getData() lists. Example: count 2, 3 colors and 4 sizes give
     * 24, and at price 50 the amount field shows 1200.00. Both adapters must exist, so this needs
     * a ware already shown.
     */
    @Override
    protected void myCalculator() {
        //自动计算
        Integer x1 = (colorAdapter.getData().size() * sizeAdapter.getData().size());
        totalamt = Integer.parseInt(npCount.getNumber()) * x1.floatValue();
        editAmount.setText(ToolUtil.formatNumstr("" + totalamt));
        //金额
        Double x2 = totalamt.doubleValue() * price.doubleValue();
        editCurr.setText(ToolUtil.formatNumber(x2, 2));
    }


    //保存数据
    @Override
    public void myRightButtonClick() {
        // Shifting focus to the ware name makes any price or discount field being edited lose
        // focus, so its listener commits and rounds the values before they are read below.
        textWarename.setFocusable(true);
        textWarename.setFocusableInTouchMode(true);
        textWarename.requestFocus();
        // Checks run in order (ware loaded, at least one color, at least one size, nonzero
        // quantity), and each failure shows a toast and sends nothing.
        if (wareid <=0){
            ToastUtil.makeText(Lskp_handActivity.this, "请先选择商品，输入数据后才能保存!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (colorAdapter.getSelectColor().size() == 0) {
            ToastUtil.makeText(Lskp_handActivity.this, "请选择商品颜色!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (sizeAdapter.getSelectSize().size() == 0) {
            ToastUtil.makeText(Lskp_handActivity.this, "请选择商品尺码!", Toast.LENGTH_SHORT).show();
            return;
        }
        // The same count is used for every color/size cell, and a negative count passes the zero
        // check.
        Integer amount =Integer.parseInt(npCount.getNumber());
        if (amount == 0) {
            ToastUtil.makeText(Lskp_handActivity.this, "请选择数量!", Toast.LENGTH_SHORT).show();
            return;
        }
        //保存数据
        //拼数据
        JSONObject dataJson = new JSONObject();
        try {
            dataJson.put("noteno", noteno);
            dataJson.put("wareid", wareid);
            dataJson.put("saleid", 0);
            JSONArray jsonArray = new JSONArray();
            int selectColornumber = colorAdapter.getSelectColor().size();
            //遍历 颜色
            for (int i = 0; i < selectColornumber; i++) {
                Long colorid = colorAdapter.getSelectColor().get(i).getColorid();
                int selectSizenumber = sizeAdapter.getSelectSize().size();
                //遍历 尺码
                for (int k = 0; k < selectSizenumber; k++) {
                    Long sizeid = sizeAdapter.getSelectSize().get(k).getSizeid();
                    JSONObject jsonObject1 = new JSONObject();
                    jsonObject1.put("colorid", colorid);
                    jsonObject1.put("sizeid", sizeid);
                    jsonObject1.put("amount", amount);
                    jsonObject1.put("price0", price0);
                    jsonObject1.put("price", price);
                    jsonObject1.put("discount", discount);
                    Float curr = amount.floatValue() * price;
                    jsonObject1.put("curr",  ToolUtil.formatDouble(curr, 2));
                    jsonArray.put(jsonObject1);
                }
            }
            dataJson.put("amountlist", jsonArray);
        }
        catch (JSONException ex) {
            ToastUtil.makeText(Lskp_handActivity.this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        // Every request here uses the same envelope: a sign built by HttpUtil.getSign from
        // account, user, access key and the parent's progtitle, plus the data object. The two are
        // joined as raw JSON text.
        String sdata = "{\"sign\":" + HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(),userInfo.getAccesskey(), LskpActivity.instance.progtitle) + ",\"data\":" + dataJson + "}";
        String url = userInfo.getApiurl() + "wareoutm/writeware.do";
        // The Handler is created on the UI thread, and AccessNetwork runs on a new background
        // thread and reports back through it. Only messages with what 291 are acted on.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message varMsg) {
                if (varMsg.what == 291) {
                    String sJson = varMsg.obj.toString();
                    try {
                        JSONObject jsonObject = new JSONObject(sJson);
                        int sCode = jsonObject.getInt("code");
                        // Response codes follow one convention across this class. Code 0 shows the
                        // server message as a refusal, a negative code stores the message and goes
                        // to relogin, and a positive code is success.
                        if (sCode == 0) {
                            ToastUtil.makeText(Lskp_handActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            CustomProgressDialog.dismissprogress();
                        } else {
                            if (sCode < 0) {
                                setMsg(jsonObject.getString("msg"));
                                myRelogin(Lskp_handActivity.this);
                            } else {
                                // On success the ware and code field are cleared and focus goes
                                // back to the code for the next entry. haveChange is set so that
                                // leaving this screen refreshes the parent's list.
                                CustomProgressDialog.dismissprogress();
                                //清空当前商品
                                wareid = 0L;
                                editWareno.setText("");
                                editWareno.requestFocus();
                                myClearScr();
                                ToastUtil.makeText(Lskp_handActivity.this, "增加成功，请继续增加下一个...", Toast.LENGTH_SHORT).show();
                                //滚动至顶
                                myGotoTop();
                                if (haveChange == false)
                                    haveChange =true;
                            }
                        }
                    }
                    catch (JSONException e) {
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(Lskp_handActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        CustomProgressDialog.showprogress(Lskp_handActivity.this, "", false);
        new Thread(new AccessNetwork("POST", url, sdata, handler)).start();
    }

    //助手返回
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK is -1 and RESULT_CANCELED is 0, so only positive result codes get past this
        // check. The helper has to finish with a positive code for its pick to be used.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode <= 0) return;
        if (requestCode == 110) {
            textWarename.setText(data.getStringExtra("warename"));
            // Setting the code text fires the watcher, which may zero wareid and clear the screen.
            // The new wareid is therefore assigned only afterwards, so that reset can't wipe it.
            editWareno.setText(data.getStringExtra("wareno"));
            wareid = data.getLongExtra("wareid", 0L);
            myLoadware(wareid);
        }
    }

    /**
     * Back goes through myReturn instead of the default finish, so the parent refresh still
     * happens.
     */
    @Override
    public void onBackPressed() {
        myReturn();
    }

    @Override
    protected void myReturn(){
        // After at least one successful save, the parent is flagged to refresh its item list and
        // myFind reloads it before this screen closes.
        if (haveChange) {
            if (LskpActivity.instance.haveRefushItem == false)
                LskpActivity.instance.haveRefushItem=true;
            LskpActivity.instance.myFind();     //重新查找数据
        }
        finish();
    }


    //通过输入商品编码 查询数据
    private void myGetWareByNo(String sFindbox) {
        // An empty code does nothing. Otherwise the text is kept in the inherited sFindbox field.
        if (sFindbox.equals("")) return;
        this.sFindbox = sFindbox;
        JSONObject dataJson = new JSONObject();
        try {
            // Only the wareid column is requested, and at most two rows. The branch is chosen by
            // the total count, and a row is read only when total is 1.
            dataJson.put("fieldlist", "a.wareid");
            dataJson.put("page", 1);
            dataJson.put("pagesize", 2);
            dataJson.put("wareno", sFindbox);
        }
        catch (JSONException ex) {
            ToastUtil.makeText(Lskp_handActivity.this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        String sdata = "{\"sign\":" + HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(),userInfo.getAccesskey(), LskpActivity.instance.progtitle) + ",\"data\":" + dataJson + "}";
        String url = userInfo.getApiurl() + "warecode/list.do";
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message varMsg) {
                if (varMsg.what == 291) {
                    String sJson = varMsg.obj.toString();
                    try {
                        JSONObject jsonObject = new JSONObject(sJson);
                        int sCode = jsonObject.getInt("code");
                        if (sCode == 0) {
                            ToastUtil.makeText(Lskp_handActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            CustomProgressDialog.dismissprogress();
                        } else {
                            if (sCode < 0) {
                                setMsg(jsonObject.getString("msg"));
                                myRelogin(Lskp_handActivity.this);
                            } else {
                                // data is read with getString and parsed again, which works
                                // whether the server sends it as a nested object or as a JSON
                                // string.
                                JSONObject jsonData = new JSONObject(jsonObject.getString("data"));
                                Integer total = jsonData.getInt("total");
                                //未找到商品
                                if (total == 0) {
                                    ToastUtil.makeText(Lskp_handActivity.this, "未找到商品:" + editWareno.getText().toString(), Toast.LENGTH_SHORT).show();
                                    CustomProgressDialog.dismissprogress();
                                    editWareno.setText("");
                                    editWareno.requestFocus();
                                    return;
                                } else {
                                    // A single match loads at once. With two or more matches the
                                    // helper opens with the typed code as its filter, and its pick
                                    // comes back through onActivityResult.
                                    if (total == 1) {    //找到一个商品，则显示数据
                                        JSONObject json = new JSONArray(jsonData.getString("list")).getJSONObject(0);
                                        wareid = json.getLong("wareid");
                                        myLoadware(wareid);
                                    } else {                    //显示助手
                                        Intent intent = new Intent();
                                        intent.setClass(Lskp_handActivity.this, WareHelpActivity.class);
                                        WareHelpActivity.sFindbox = sFindbox;
                                        startActivityForResult(intent, 110);
                                    }
                                    CustomProgressDialog.dismissprogress();
                                }
                            }
                        }
                    }
                    catch (JSONException e) {
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(Lskp_handActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        CustomProgressDialog.showprogress(Lskp_handActivity.this, "", false);
        new Thread(new AccessNetwork("POST", url, sdata, handler)).start();
    }

    /**
     * Clears the previous ware, then asks getware0.do for this ware in the context of the current
     * note and the parent's warehouse, with cxzt fixed at 0. A positive response goes on to
     * myShowware.
     */
    private void myLoadware(Long wareid) {
        myClearScr();
        JSONObject dataJson = new JSONObject();
        try {
            dataJson.put("wareid", wareid);
            dataJson.put("noteno", noteno);
            dataJson.put("houseid", LskpActivity.instance.houseid);
            dataJson.put("cxzt", 0);
        } catch (JSONException ex) {
            ToastUtil.makeText(Lskp_handActivity.this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        String sdata = "{\"sign\":" + HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(),userInfo.getAccesskey(), LskpActivity.instance.progtitle) + ",\"data\":" + dataJson + "}";
        String url = userInfo.getApiurl() + "wareoutm/getware0.do";
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message varMsg) {
                if (varMsg.what == 291) {
                    String sJson = varMsg.obj.toString();
                    try {
                        JSONObject jsonObject = new JSONObject(sJson);
                        int sCode = jsonObject.getInt("code");
                        if (sCode == 0) {
                            ToastUtil.makeText(Lskp_handActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            CustomProgressDialog.dismissprogress();
                        } else {
                            if (sCode < 0) {
                                setMsg(jsonObject.getString("msg"));
                                myRelogin(Lskp_handActivity.this);
                            } else {
                                myShowware(jsonObject.getString("data"));
                                CustomProgressDialog.dismissprogress();
                            }
                        }
                    }
                    catch (JSONException e) {
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(Lskp_handActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        //加载商品信息
        CustomProgressDialog.showprogress(Lskp_handActivity.this, "", false);
        new Thread(new AccessNetwork("POST", url, sdata, handler)).start();
    }

    //加载商品信息
    private void myShowware(String sJson) {
        // Expects data.list to be a single object holding price0, imagename, warename, units,
        // sizelist and colorlist.
        llColorAndSizeGrid.setVisibility(View.VISIBLE);
        try {
            JSONObject jsonObject = new JSONObject(sJson);
            JSONObject jsonData = new JSONObject(jsonObject.getString("list"));
            // The discount always restarts from the parent's VIP discount here, dropping any
            // manual edit. Example: price0 199 with discount 0.9 gives price 179.10.
            price0 = Float.parseFloat(jsonData.getString("price0"));
            discount = LskpActivity.instance.vipdiscount;
            price = ToolUtil.formatFloat(price0 * discount, 2);
            //显示
            editPrice0.setText(ToolUtil.formatNumber(price0, 2));
            editDiscount.setText(ToolUtil.formatNumber(discount, 2));
            editPrice.setText(ToolUtil.formatNumber(price, 2));
            sImagename = jsonData.getString("imagename");
            textWarename.setText(jsonData.getString("warename"));
            textUnits.setText(jsonData.getString("units"));
            //显示商品图片

            if (!ToolUtil.isNull(sImagename)) {
                String imageUrl = Constant.ALIOSS_FILE_HOST + sImagename + "?x-oss-process=image/resize,m_fill,h_100,w_100";
                RequestOptions options = new RequestOptions().placeholder(R.drawable.pict_defa_ware)
                        .fallback(R.drawable.pict_defa_ware)
                        .error(R.drawable.pict_defa_ware);
                Glide.with(Lskp_handActivity.this)
                        .load(imageUrl)
                        .apply(options)
                        .into(imageWare);
            } else {
                imageWare.setImageResource(R.drawable.pict_defa_ware);
            }

            //显示尺码
            listColor.clear();
            listSize.clear();
            JSONArray jsonArray = new JSONArray(jsonData.getString("sizelist"));
            iSizeCount = jsonArray.length();
            for (int i = 0; i < iSizeCount; i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                Sizecode size = new Sizecode();
                size.setSizeid(obj.getLong("sizeid"));
                size.setSizename(obj.getString("sizename"));
                size.setSelbj(0);
                listSize.add(size);
            }
            //显示颜色
            JSONArray jsonArray1 = new JSONArray(jsonData.getString("colorlist"));
            iColorCount = jsonArray1.length();
            for (int i = 0; i < iColorCount; i++) {
                JSONObject obj = jsonArray1.getJSONObject(i);
                Colorcode color = new Colorcode();
                color.setColorid(obj.getLong("colorid"));
                color.setColorname(obj.getString("colorname"));
                color.setSelbj(0);
                listColor.add(color);
            }
            // The adapters are created on the first load and refreshed with onDataChange on later
            // ones. Their check listeners point back at this activity each time.
            if (null == colorAdapter) {
                colorAdapter = new ColorGridViewAdapter(Lskp_handActivity.this, listColor);
                gvColor.setAdapter(colorAdapter);
            } else {
                colorAdapter.onDataChange(listColor);
            }
            //尺码事件
            if (null == sizeAdapter) {
                sizeAdapter = new SizeGridViewAdapter(Lskp_handActivity.this, listSize);
                gvSize.setAdapter(sizeAdapter);
            } else {
                sizeAdapter.onDataChange(listSize);
            }

            sizeAdapter.setOnCheckedStateListener(this);
            colorAdapter.setOnCheckedStateListener(this);
            llShowkc.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            ToastUtil.makeText(Lskp_handActivity.this, "数据异常:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    //读取库存
    @Override
    protected void myLoadKc(Long wareid, Long houseid, String daystr) {
        // Uses the parent's userInfo for the URL and the sign. Unlike the other endpoints this
        // path has no ".do" suffix.
        CustomProgressDialog.showprogress(Lskp_handActivity.this, "", false);
        String url = LskpActivity.instance.getUserInfo().getApiurl() + "waresum/getWareAmountAndTitle";
        JSONObject dataJson = new JSONObject();
        try {
            dataJson.put("wareid", wareid);
            dataJson.put("daystr", daystr);
            dataJson.put("houseid", houseid);
        } catch (JSONException ex) {
            ToastUtil.makeText(Lskp_handActivity.this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        String sdata = "{\"sign\":" + HttpUtil.getSign(LskpActivity.instance.getUserInfo().getAccid(), LskpActivity.instance.getUserInfo().getUserid(),LskpActivity.instance.getUserInfo().getAccesskey(), LskpActivity.instance.progtitle) + ",\"data\":" + dataJson + "}";
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message varMsg) {
                if (varMsg.what == 291) {
                    String sJson = varMsg.obj.toString();
                    try {
                        JSONObject jsonObject = new JSONObject(sJson);
                        int sCode = jsonObject.getInt("code");
                        // The server message is passed to the parent's setMsg before the code is
                        // checked, so it is stored on failure as well as success.
                        String msg = jsonObject.getString("msg");  //系统操作日志
                        LskpActivity.instance.setMsg(msg);    //系统日志
                        if (sCode == 0) {
                            CustomProgressDialog.dismissprogress();
                            ToastUtil.makeText(Lskp_handActivity.this, msg, Toast.LENGTH_SHORT).show();
                        } else {
                            if (sCode < 0) {
                                LskpActivity.instance.myRelogin();
                            } else {
                                // kcisload is set only after the table has been built from the
                                // data.
                                myLoadWareKc(jsonObject.getString("data"));
                                kcisload = true;
                                CustomProgressDialog.dismissprogress();
                            }
                        }
                    }
                    catch (JSONException e) {
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(Lskp_handActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        new Thread(new AccessNetwork("POST", url, sdata, handler)).start();
    }

    /**
     * Builds the stock table with one row per color and one column per size, plus a final subtotal
     * column, and a footer of column totals. ColoridofRow and SizeidofCol map color and size ids
     * (as strings) to row and column indexes, and datasetList holds each row's amounts.
     */
    private void myLoadWareKc(String sJson) {
        Log.d(">>>>>", "myLoadWareKc begin");
        ColoridofRow.clear();
        SizeidofCol.clear();
        datasetList.clear();
        //显示
        try {
            JSONObject jsonObject = new JSONObject(sJson);
            //表头显示尺码
            JSONArray jsonArray = new JSONArray(jsonObject.getString("sizelist"));
            // getHeaderView has to run before the arrays are sized, because it resets iSizeCount
            // from this response's sizelist and rebuilds SizeidofCol in the same column order.
            mHeadView = getHeaderView(jsonArray);
            rl_title.addView(mHeadView);
            rl_title.setBackgroundResource(R.drawable.et_underline_selector);
            //初始化小计，如果有小计则显示小计
            sumAmounts = new Float[iSizeCount + 1];
            for (int i = 0; i <= iSizeCount; i++) {
                sumAmounts[i] = 0F;
            }
            //显示颜色
            jsonArray = new JSONArray(jsonObject.getString("colorlist"));
            int xCount = jsonArray.length();
            for (int i = 0; i < xCount; i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                AmountOfColorSize item = new AmountOfColorSize();
                item.setColorid(json.getLong("colorid"));
                item.setColorname(json.getString("colorname"));
                Float[] amounts = new Float[iSizeCount + 1];
                for (int k = 0; k <= iSizeCount; k++) {
                    amounts[k] = 0F;
                }
                item.setAmounts(amounts);
                ColoridofRow.add(item.getColorid().toString());
                datasetList.add(item);
            }
            //显示库存
            jsonArray = new JSONArray(jsonObject.getString("kclist"));
            int yCount = jsonArray.length();
            for (int i = 0; i < yCount; i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                Long colorid = json.getLong("colorid");
                Long sizeid = json.getLong("sizeid");
                Float amount = Float.parseFloat(json.getString("amount"));
                if (amount != 0) {
                    int rowid = ColoridofRow.indexOf(colorid.toString());
                    int colid = SizeidofCol.indexOf(sizeid.toString());
                    Log.d(">>>>", " amount="+amount +"  rowid="+rowid+"  colid="+colid);
                    if ((rowid>=0)&&(colid>=0)){
                        //显示到grid中
                        Float[] amounts = datasetList.get(rowid).getAmounts();
                        amounts[colid] = amount;
                        amounts[iSizeCount] += amount;        //横向小计
                        datasetList.get(rowid).setAmounts(amounts);
                        sumAmounts[colid] += amount; //累计纵向小计
                        sumAmounts[iSizeCount] += amount; //累计小计
                    }
                }
            }

            //显示后面的footer合计
            mFooterView = getFooterView();
            rl_footer.addView(mFooterView);

            // A single ScrollerCompat is shared by the header, the footer and every row, so a
            // fling moves all columns together.
            scrollerCompat = ScrollerCompat.create(Lskp_handActivity.this);
            gridheader.setScroller(scrollerCompat);
            gridfooter.setScroller(scrollerCompat);
            myAdapter.setScroller(scrollerCompat);

            lv.setOnListener(new HSListView.HScrollListViewListener() {
                @Override
                public void onSliding(int scrollX) {
                    // Each slide step adds to the running position, which is clamped to the range
                    // 0 to hScrollMaxWidth.
                    scrollXPos += scrollX;
                    if (scrollXPos < 0) {
                        scrollXPos = 0;
                    } else if (scrollXPos > hScrollMaxWidth) scrollXPos = hScrollMaxWidth;
                    setViewPosition(scrollXPos);
                }

                @Override
                public void onTouchDown(float x, float y) {
                    // If a fling is still running, its current x is taken before it is stopped, so
                    // the content doesn't jump. A position within 3dp of the end snaps to the end.
                    scrollXPos = scrollerCompat.isFinished() ? gridheader.getScrollX() : scrollerCompat.getCurrX();
                    scrollerCompat.abortAnimation();
                    if (scrollXPos < 0) {
                        scrollXPos = 0;
                    } else if (scrollXPos >= hScrollMaxWidth - ToolUtil.dp2px(getApplicationContext(), 3)) {
                        scrollXPos = hScrollMaxWidth ;
                    }
                    setViewPosition(scrollXPos);
                }

                @Override
                public void onTouchUp(float x, float y) {
                    // When the finger lifts, the header's actual scroll offset becomes the
                    // reference for all views.
                    scrollXPos = gridheader.getScrollX();
                    if (scrollXPos < 0) {
                        scrollXPos = 0;
                    } else if (scrollXPos > hScrollMaxWidth) scrollXPos = hScrollMaxWidth ;
                    setViewPosition(scrollXPos);
                }

                //velocityX 速度
                @Override
                public void onFling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY, int fromX, int fromY) {
                    // At the left edge a fling with non-positive velocityX starts from 0 with no
                    // horizontal speed, and the right edge is handled the same way in the other
                    // direction. Otherwise the fling starts from the header's offset, with its
                    // right bound capped at hScrollMaxWidth.
                    if ((gridheader.getScrollX() <= 0) && (velocityX <= 0)) {
                        scrollerCompat.fling(0, startY, 0, velocityY, minX, hScrollMaxWidth ,minY, maxY, fromX, fromY);
                    } else  if ((gridheader.getScrollX() >= hScrollMaxWidth) && (velocityX >= 0)) {
                        scrollerCompat.fling(hScrollMaxWidth,startY,0,velocityY,minX,hScrollMaxWidth ,minY,maxY,fromX,fromY);
                    } else {
                        scrollerCompat.fling(gridheader.getScrollX(), startY, velocityX, velocityY, minX, hScrollMaxWidth,minY, maxY, fromX, fromY);
                    }
                    // The header, footer and visible rows are invalidated so they redraw while the
                    // shared scroller runs.
                    gridheader.postInvalidate();
                    gridfooter.postInvalidate();
                    for (int i = 0; i < lv.getChildCount(); i++) {
                        if (lv.getChildAt(i).findViewById(R.id.hsl) != null) {
                            lv.getChildAt(i).findViewById(R.id.hsl).postInvalidate();
                        }
                    }
                    // The fling's end position is stored here and in the adapter, so rows built
                    // later line up with where the fling stops.
                    scrollXPos =scrollerCompat.getFinalX();
                    if (myAdapter != null) {
                        myAdapter.setScrollXPos(scrollXPos);
                    }
                }

                // Applies one offset to the header, the footer and each visible row. Storing it in
                // the adapter lets rows created during later scrolling start at the same offset.
                private void setViewPosition(int scrollXPos) {
                    gridheader.scrollTo(scrollXPos, 0);
                    gridfooter.scrollTo(scrollXPos, 0);
                    for (int i = 0; i < lv.getChildCount(); i++) {
                        if (lv.getChildAt(i).findViewById(R.id.hsl) != null) {
                            lv.getChildAt(i).findViewById(R.id.hsl).scrollTo(scrollXPos, 0);
                        }
                    }
                    if (myAdapter != null) {
                        myAdapter.setScrollXPos(scrollXPos);
                    }
                }
            });

            ViewGroup.LayoutParams linearParams = lv.getLayoutParams(); //取列表当前的布局参数
            // The list is made tall enough for every row. Example: 3 colors with iItemHeight 40
            // give a height of 130.
            linearParams.height = datasetList.size() * iItemHeight + 10;// 按行数设置列表高度
            lv.setLayoutParams(linearParams);
            myAdapter.notifyDataSetChanged();
            Log.d(">>>>>", "myLoadWare end");
        }
        catch (JSONException e) {
            Log.d(">>>err",e.getMessage());
            ToastUtil.makeText(Lskp_handActivity.this, "数据异常2:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    //表头显示尺码
    private View getHeaderView(JSONArray jsonArray) {
        // Reuses the row layout as the header: the first cell is the label column, then one cell
        // per size and a "小计" cell. SizeidofCol gets "-999" for that last cell so that its indexes
        // match the columns. Along the way it sets gridheader, iSizeCount, iGridWidth,
        // iScrollWidth and hScrollMaxWidth.
        View headerView = View.inflate(this, R.layout.item_cxkczy2, null);
        TextView title1 = (TextView) headerView.findViewById(R.id.tv_title1);
        title1.setText("颜色");
        title1.setTextColor(getResources().getColor(R.color.colorAccent));
        gridheader = (HScrollLayout) headerView.findViewById(R.id.hsl);
        iSizeCount = jsonArray.length();
        SizeidofCol.clear();
        try{
            for (int i = 0; i < iSizeCount; i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                Long sizeid = obj.getLong("sizeid");
                TextView et = new TextView(this);
                et.setText(obj.getString("sizename"));
                et.setWidth(iColWidth);
                et.setHeight(iRowHeight);
                et.setGravity(Gravity.CENTER);
                et.setTextColor(getResources().getColor(R.color.colorAccent));
                gridheader.addView(et);    //横向 尺码
                SizeidofCol.add(sizeid.toString());
            }

            //小计
            TextView etXj = new TextView(this);
            etXj.setText("小计");
            etXj.setWidth(iColWidth);
            etXj.setHeight(iRowHeight);
            etXj.setGravity(Gravity.CENTER);
            etXj.setTextColor(getResources().getColor(R.color.colorAccent));
            gridheader.addView(etXj);    //横向 小计
            SizeidofCol.add("-999");
        }catch(JSONException e){
            e.printStackTrace();
        }
        // iGridWidth includes the fixed first column, and iScrollWidth covers only the scrolling
        // size and subtotal cells.
        iGridWidth = iColWidth1  + iColWidth * (iSizeCount+1);
        iScrollWidth = iColWidth * (iSizeCount+1);
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) gridheader.getLayoutParams(); //取表头当前的布局参数
        linearParams.width = iGridWidth ;
        gridheader.setLayoutParams(linearParams); //使设置好的布局参数应用到控件
        // The scroll limit is the content width minus the visible width, which is the screen less
        // the first column and 30dp. Example: a 1080px screen, iColWidth1 200 and 30dp = 90px
        // leave 790 visible. Nine columns of 120 give 1080, so the limit is 290, and content that
        // fits clamps to 0.
        hScrollMaxWidth =    ToolUtil.getScreenWidth(this)-iColWidth1 - ToolUtil.dp2px(this, 30);
        hScrollMaxWidth = (iSizeCount+1) * iColWidth -hScrollMaxWidth;
        if (hScrollMaxWidth < 0 ) hScrollMaxWidth = 0;
        return headerView;
    }

    /**
     * Shows one column total per size plus the grand total from sumAmounts, in header order. Zero
     * totals are greyed.
     */
    private View getFooterView() {
        View footerView = View.inflate(this, R.layout.item_cxkczy2, null);
        TextView title1 = (TextView) footerView.findViewById(R.id.tv_title1);
        title1.setText("小计");
        gridfooter = (HScrollLayout) footerView.findViewById(R.id.hsl);
        for (int i = 0; i <= iSizeCount; i++) {
            Float amount = sumAmounts[i];
            TextView et = new TextView(this);
            Float xInt = amount;
            et.setText(ToolUtil.formatNumstr("" + xInt));
            et.setWidth(iColWidth);
            et.setHeight(iRowHeight);
            if (xInt == 0) {
                et.setTextColor(getResources().getColor(R.color.textColorHint));  //灰色，减少干扰
            }
            et.setGravity(Gravity.CENTER);
            gridfooter.addView(et);
        }
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) gridheader.getLayoutParams();
        linearParams.width = iScrollWidth;
        gridfooter.setLayoutParams(linearParams);
        return footerView;
    }


    /**
     * Supplies one row per datasetList entry. Each row gets iSizeCount + 1 cells in header order
     * and follows the shared horizontal offset.
     */
    public class MyAdapter extends BaseAdapter {
        private Context mContext;
        /**
         * Copy of the horizontal offset, pushed in by the scroll listener and applied to every row
         * built in getView.
         */
        private int scrollXPos;
        private ViewHolder mHolder;
        private ScrollerCompat mScrollerCompat;

        public MyAdapter(Context context) {
            mContext = context;
        }

        /**
         * Called once the scroller exists, in myLoadWareKc. Until then rows are built without one.
         */
        public void setScroller(ScrollerCompat scroller) {
            mScrollerCompat = scroller;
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
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // On reuse the old cells are removed first, otherwise the new cells would be added
            // after them.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_cxkczy2, null);
                mHolder = new ViewHolder();
                mHolder.tv_title1 = (TextView) convertView.findViewById(R.id.tv_title1);
                mHolder.hScrollLayout = (HScrollLayout) convertView.findViewById(R.id.hsl);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
                mHolder.hScrollLayout.removeAllViews();
            }

            AmountOfColorSize item = datasetList.get(position);
            mHolder.tv_title1.setText(item.getColorname());
            //各尺码库存及横向小计
            for (int i = 0; i <= iSizeCount; i++) {
                TextView et = new TextView(Lskp_handActivity.this);
                Float amount = item .getAmounts()[i];
                et.setText(ToolUtil.formatNumstr("" + amount));
                if (amount == 0) {
                    et.setTextColor(getResources().getColor(R.color.textColorHint));  //灰色，减少干扰
                }
                et.setWidth(iColWidth);
                et.setHeight(iRowHeight);
                et.setGravity(Gravity.CENTER);
                mHolder.hScrollLayout.addView(et);
            }
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) gridheader.getLayoutParams();
            linearParams.width =  iScrollWidth;
            mHolder.hScrollLayout.setLayoutParams(linearParams);

            // The shared scroller is attached to each row as it is bound.
            if (mHolder.hScrollLayout != null && mScrollerCompat != null) {
                mHolder.hScrollLayout.setScroller(mScrollerCompat);
            }
            // A new row normally takes the stored offset. Only when that offset is 0 and a fling
            // is running does it follow the scroller's current x, so rows appearing mid-fling stay
            // lined up.
            if (scrollXPos != 0 || mScrollerCompat == null || mScrollerCompat.isFinished()) {
                mHolder.hScrollLayout.scrollTo(scrollXPos, 0);
            } else if (mScrollerCompat != null) {
                mHolder.hScrollLayout.scrollTo(mScrollerCompat.getCurrX(), 0);
            }
            return convertView;
        }

        /**
         * Set by the scroll listener after every slide, touch or fling, and read by getView for
         * rows bound later.
         */
        public void setScrollXPos(int x) {
            scrollXPos = x;
        }


        /**
         * Caches the label view and the scrolling cell container on each row view through setTag,
         * so reused rows skip findViewById.
         */
        class ViewHolder {
            public TextView tv_title1;
            public HScrollLayout hScrollLayout;
        }
    }

}
