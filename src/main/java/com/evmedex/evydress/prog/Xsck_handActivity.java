/*
 * Screen for adding one ware to an open sales note. The user enters or picks a ware number, and
 * the chain runs myGetWareByNo, then the ware-help picker if several wares match, then myGetSale,
 * myLoadware and finally myShowware, which fills the price fields and the color and size grids.
 * The note number and house come from Xsck_noteActivity.instance, and the request sign comes from
 * XsckActivity.instance, so both screens must already exist. The right button posts one quantity
 * line for each selected color and size pair to the backend. myLoadKc and myLoadWareKc build a
 * color-by-size stock table whose header, footer and rows scroll sideways together. Every request
 * runs on a new thread through AccessNetwork, and its reply is handled in a Handler on the UI
 * thread.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evmedex.evydress.BaseNoteHandActivity;
import com.evmedex.evydress.R;
import com.evmedex.evydress.adapter.ColorGridViewAdapter;
import com.evmedex.evydress.adapter.SizeGridViewAdapter;
import com.evmedex.evydress.help.SaleHelpActivity;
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
 * Many fields used here, such as wareid, price0, price, discount, totalamt, the edit boxes, the
 * adapters and the table metrics, belong to BaseNoteHandActivity and are shared across the whole
 * lookup, edit and save cycle.
 */
public class Xsck_handActivity extends BaseNoteHandActivity {
    /**
     * Clickable row that opens the sale-type picker. It is made visible in initView and answered
     * in onActivityResult under request code 119.
     */
    private LSettingItem itemSalename;
    private LinearLayout llSalename;
    // 表格控件
    private MyAdapter myAdapter;
    /**
     * Shows the chosen sale type's name. It is set from the getsale.do reply or from the picker's
     * result, and blanked by myClearScr and after a successful save.
     */
    private TextView textSalename;
    /**
     * Chosen sale type id. A value of 0 means none is chosen, and myRightButtonClick refuses to
     * save until it is positive.
     */
    private Long saleid = 0L;

    // 折扣、售价编辑框失去焦点时重新计算价格和金额
    View.OnFocusChangeListener onMyFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Nothing to recalculate until a ware is loaded, because price0 only has meaning after
            // myShowware.
            if (wareid <= 0L)
                return;
            // Only the moment focus leaves a field triggers work, so typing is never reformatted
            // while the user is still in the box.
            if (hasFocus)
                return;

            // Only the discount and price boxes lead to a recalculation. Any other view that
            // shares this listener exits at the final else.
            int id = v.getId();
            if (id == R.id.edit_discount) {
                // 按折扣计算售价
                if (editDiscount.getText().toString().equals(""))
                    discount = 0f;
                else
                    try {
                        discount = ToolUtil.formatFloat(Float.parseFloat(editDiscount.getText().toString()), 2);
                    } catch (NumberFormatException e) {
                        discount = 0f;
                    }
                // Price is the base price times the discount, rounded to 2 places. For example,
                // price0 200 with discount 0.8 gives price 160. A blank or unparsable discount
                // becomes 0, so the price becomes 0.
                price = ToolUtil.formatFloat(price0 * discount, 2);
            } else if (id == R.id.edit_price) {
                // 按售价反算折扣
                if (editPrice.getText().toString().equals(""))
                    price = 0f;
                else
                    try {
                        price = ToolUtil.formatFloat(Float.parseFloat(editPrice.getText().toString()), 2);
                    } catch (NumberFormatException e) {
                        price = 0f;
                    }
                // A base price of 0 cannot be divided by, so the discount falls back to 1.
                // Otherwise the discount is derived from the price: price 150 over price0 200
                // gives 0.75.
                if (price0 == 0f)
                    discount = 1f;
                else
                    discount = ToolUtil.formatFloat(price / price0, 2);
            } else {
                return;
            }

            // Both branches end here. The amount is price times totalamt, so price 160 with
            // totalamt 3 gives 480.00. All three boxes are then rewritten in 2-decimal form, which
            // also normalizes whatever the user typed.
            totalcurr = ToolUtil.formatDouble(price * totalamt, 2);
            editDiscount.setText(ToolUtil.formatNumber(discount, 2));
            editPrice.setText(ToolUtil.formatNumber(price, 2));
            editCurr.setText(ToolUtil.formatNumber(totalcurr, 2));
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Resize mode keeps the edit boxes visible above the soft keyboard.
        super.onCreate(savedInstanceState);
        // 软键盘弹出时调整布局大小
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_xsck_hand);
        // myInit comes from the base activity and must run before the base views such as
        // textTitle, lv and the edit boxes are used below.
        myInit(true);

        textTitle.setText("增加商品");
        // 取销售管理的内部状态
        noteno = Xsck_noteActivity.instance.getNoteno();
        // Reads the note number and warehouse from the sales-note screen's static instance. That
        // instance must already be created, or these lines throw.
        houseid = Xsck_noteActivity.instance.houseid;
        // 初始化界面控件
        initView();
    }

    // 初始化界面控件
    private void initView() {
        itemSalename = (LSettingItem) findViewById(R.id.item_salename);
        textSalename = (TextView) findViewById(R.id.text_salename);
        // The sale-type row is shown, while the line showing the sale name stays hidden until
        // myShowware makes it visible for a loaded ware.
        itemSalename.setVisibility(View.VISIBLE);
        llSalename = (LinearLayout) findViewById(R.id.ll_salename);
        llSalename.setVisibility(View.INVISIBLE);

        // The amount box is looked up here because this screen shows it together with the price,
        // discount and base-price boxes, which the base class sets up.
        editCurr = (EditText) findViewById(R.id.edit_curr);
        editPrice0.setVisibility(View.VISIBLE);
        editPrice.setVisibility(View.VISIBLE);
        editDiscount.setVisibility(View.VISIBLE);
        editCurr.setVisibility(View.VISIBLE);

        // 表格控件初始化
        myAdapter = new MyAdapter(this);
        // The adapter reads datasetList, so the stock table rows appear only after myLoadWareKc
        // fills that list and calls notifyDataSetChanged.
        lv.setAdapter(myAdapter);

        // ======为编辑控件加监听器  折扣 售价
        editDiscount.setOnFocusChangeListener(onMyFocusChangeListener);
        editPrice.setOnFocusChangeListener(onMyFocusChangeListener);
        // ======为编辑控件加监听器 商品编号
        TextWatcher tw=new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The watcher detaches itself before rewriting the text in upper case, because
                // setText would otherwise call onTextChanged again without end. The cursor is then
                // moved back to the end of the new text.
                editWareno.removeTextChangedListener(this);
                editWareno.setText(s.toString().toUpperCase());
                editWareno.setSelection(s.toString().length());
                editWareno.addTextChangedListener(this);

                // Any edit to the ware number drops the loaded ware, so stale prices and grids
                // never stay paired with a different number.
                if (wareid > 0){
                    wareid = 0L;
                    myClearScr();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        editWareno.addTextChangedListener(tw);
        // 商品编号编辑框回车事件
        editWareno.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a lookup. The method returns false in
                // both cases, so the editor's default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH){
                    // 确保索引是大写的
                    myGetWareByNo(editWareno.getText().toString().toUpperCase());
                    return false;
                }
                return false;
            }
        });
        // 商品编号 查询按钮
        itemWareno = (LSettingItem) findViewById(R.id.item_wareno);
        itemWareno.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                // Focus moves to the ware-number box first, so that a pending discount or price
                // edit loses focus and gets recalculated.
                if (!editWareno.isFocused()) {
                    editWareno.requestFocus();
                }

                Intent intent = new Intent();
                intent.setClass(Xsck_handActivity.this, WareHelpActivity.class);
                // An empty search text makes the picker open with no prefilled filter. The result
                // comes back to onActivityResult under request code 110.
                WareHelpActivity.sFindbox = "";
                startActivityForResult(intent, 110);
            }
        });

        itemSalename.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                Intent intent = new Intent();
                intent.setClass(Xsck_handActivity.this, SaleHelpActivity.class);
                WareHelpActivity.sFindbox = "";
                // The picker's result arrives as request code 119 and sets saleid and
                // textSalename. Note that the shared WareHelpActivity.sFindbox is what gets
                // cleared here.
                startActivityForResult(intent, 119);
            }
        });

        // 设置数量改变是监听器
        npCount.setModifyListener(this);
    }

    // 清空界面数据
    @Override
    public void myClearScr(){
        // Besides the base class's clearing, this hides the sale-name line and forgets the chosen
        // sale type, which forces a new myGetSale or a new pick.
        super.myClearScr();
        llSalename.setVisibility(View.GONE);
        textSalename.setText("");
        saleid = 0L;
    }

    // 重写 计算总额
    @Override
    protected void myCalculator() {
        // Total quantity is the number of colors times the number of sizes in the adapters' data
        // times the per-cell count. For example, 2 colors, 3 sizes and a count of 4 give 24.
        Integer cc = colorAdapter.getData().size() *  sizeAdapter.getData().size();
        totalamt = (float)cc * Integer.parseInt(npCount.getNumber());
        editAmount.setText(ToolUtil.formatNumstr("" + totalamt));

        // The amount is the total quantity times the current price. For example, 24 times 160
        // gives 3840.00 in the amount box.
        Double curr = totalamt.doubleValue() * price.doubleValue();
        System.out.println(">>>>> 11111 price="+price+"  curr="+curr);
        editCurr.setText(ToolUtil.formatNumber(curr, 2));
    }

    // 重写 右侧按钮 实现增加并写入后台
    @Override
    public void myRightButtonClick(){

        // 确保手工输入的结束事件动作已触发
        textWarename.setFocusable(true);
        // Pulling focus onto the ware name removes it from the discount and price boxes. That
        // fires onMyFocusChangeListener, so price and discount hold the last typed values before
        // they are read below.
        textWarename.setFocusableInTouchMode(true);
        textWarename.requestFocus();

        // 校验数据有效性
        if (wareid <= 0L) {
            ToastUtil.makeText(this, "请先选择商品，输入数据后才能保存!", Toast.LENGTH_SHORT).show();
            return;
        }

        // Checks run in this order: ware, sale type, at least one color, at least one size, then a
        // non-zero count. The first one that fails shows a toast and stops the save.
        if (saleid <= 0L) {
            ToastUtil.makeText(this, "请选择销售类型! salied="+saleid, Toast.LENGTH_SHORT).show();
            return;
        }

        if (colorAdapter.getSelectColor().size() == 0) {
            ToastUtil.makeText(this, "请选择商品颜色!", Toast.LENGTH_SHORT).show();
            return;
        }

        if (sizeAdapter.getSelectSize().size() == 0) {
            ToastUtil.makeText(this, "请选择商品尺码!", Toast.LENGTH_SHORT).show();
            return;
        }

        // npCount holds the per-cell quantity as text. Every selected color and size pair gets
        // this same amount.
        Integer cc = Integer.parseInt(npCount.getNumber());
        if (cc == 0) {
            ToastUtil.makeText(this, "请选择数量!", Toast.LENGTH_SHORT).show();
            return;
        }

        // The payload carries the note, ware and sale type at the top and one amountlist entry per
        // color and size pair. For example, 2 colors and 3 sizes give 6 entries.
        JSONObject parm = new JSONObject();
        try {
            parm.put("noteno", noteno);
            parm.put("wareid", wareid);
            parm.put("saleid", saleid);
            JSONArray amtList = new JSONArray();
            int colorcount = colorAdapter.getSelectColor().size();
            // The outer loop runs over the selected colors and the inner loop over the selected
            // sizes, so entries are grouped by color, in the order the adapters return their
            // selections.
            for (int j = 0; j < colorcount; j++) {
                Colorcode color = colorAdapter.getSelectColor().get(j);
                Long colorid = color.getColorid();
                int scount = sizeAdapter.getSelectSize().size();
                for (int i = 0; i < scount; i++) {
                    Sizecode size = sizeAdapter.getSelectSize().get(i);
                    Long sizeid = size.getSizeid();
                    JSONObject jo1 = new JSONObject();
                    jo1.put("colorid", colorid);
                    jo1.put("sizeid", sizeid);
                    jo1.put("amount" , cc);
                    jo1.put("price0" , price0);
                    jo1.put("price"  , price);
                    jo1.put("discount" , discount);
                    // Each line's amount is the count times the price, rounded to 2 places. For
                    // example, 4 at 160 gives 640.00. price0 and discount are sent alongside for
                    // the backend.
                    Double curr = ToolUtil.formatDouble(cc*price, 2);
                    jo1.put("curr"  , curr);

                    amtList.put(jo1);
                }
            }

            parm.put("amountlist", amtList);
        } catch (JSONException e){
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }

        // 拼出后台的数据格式
        String sjson = "{" + "\"sign\":" + HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(),
                userInfo.getAccesskey(), XsckActivity.instance.progtitle) + "," + "\"data\":" + parm + "}";

        // The body is built by text concatenation as {"sign":...,"data":...}, with the getSign
        // result inserted as-is. The same envelope is used by every request in this screen.
        final String url = userInfo.getApiurl() + "wareoutm/writeware.do";

        // 事件监听处理类
        Handler muiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The handler only acts on messages whose what is 291, and it reads msg.obj as the
                // raw reply text.
                if (msg.what == 291)
                {
                    String retval = msg.obj.toString();
                    // 解析网络返回的json数据
                    try {
                        JSONObject jsonObject = new JSONObject(retval);

                        // A code of 0 means the backend refused, and its msg is shown. A negative
                        // code means the session must be renewed through myRelogin. Any other code
                        // counts as success.
                        int retcode = jsonObject.getInt("code");
                        if (retcode == 0) {
                            ToastUtil.makeText(Xsck_handActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            CustomProgressDialog.dismissprogress();
                            return;
                        }
                        if (retcode < 0){
                            setMsg(jsonObject.getString("msg"));
                            myRelogin(Xsck_handActivity.this);
                            return;
                        }
                        // wareid is zeroed before the ware-number box is blanked, so the text
                        // watcher does not call myClearScr again. The explicit myClearScr below
                        // then resets everything once.
                        CustomProgressDialog.dismissprogress();
                        // 清空商品编号
                        wareid = 0L;
                        editWareno.setText("");
                        editWareno.requestFocus();
                        //清空销售类型
                        saleid = 0L;
                        textSalename.setText("");
                        // 清空界面和价格面板
                        myClearScr();
                        ToastUtil.makeText(Xsck_handActivity.this, "增加成功，请继续增加下一个...", Toast.LENGTH_SHORT).show();
                        // 回到顶部
                        myGotoTop();
                        // haveChange tells myReturn to make the sales-note screen reload its item
                        // list when this screen closes.
                        if (!haveChange) {
                            haveChange = true;
                        }


                    } catch (JSONException e) {
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(Xsck_handActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };


        // The progress dialog is not cancelable. Each branch of the handler that ends the request
        // must dismiss it.
        CustomProgressDialog.showprogress(this, "", false);
        // 通过网络接口访问后台
        new Thread(new AccessNetwork("POST", url, sjson, muiHandler)).start();

    }

    // 取销售类型
    private void myGetSale(){

        // The sale type depends on both the ware and the note, so both ids are sent.
        JSONObject parm = new JSONObject();
        try {
            parm.put("wareid", wareid);
            parm.put("noteno", noteno);
        } catch (JSONException e){
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }

        // 拼出后台的数据格式
        String sjson = "{" + "\"sign\":" + HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(),
                userInfo.getAccesskey(), XsckActivity.instance.progtitle) + "," + "\"data\":" + parm + "}";

        // Called after a ware is resolved. It must finish before myLoadware, which sends saleid
        // along with the ware.
        final String url = userInfo.getApiurl() + "wareoutm/getsale.do";

        // 事件监听处理类
        Handler muiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 291)
                {
                    String retval = msg.obj.toString();
                    // 解析网络返回的json数据
                    try {
                        JSONObject jsonObject = new JSONObject(retval);

                        int retcode = jsonObject.getInt("code");
                        if (retcode == 0)
                        {
                            ToastUtil.makeText(Xsck_handActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            CustomProgressDialog.dismissprogress();
                            return;
                        }
                        if (retcode < 0){
                            setMsg(jsonObject.getString("msg"));
                            myRelogin(Xsck_handActivity.this);
                            return;
                        }

                        // The reply's data is itself a JSON string containing a list. Only the
                        // first entry is used. An empty list throws JSONException, which lands in
                        // the network-error toast.
                        JSONObject jo = new JSONObject(jsonObject.getString("data"));
                        JSONArray ja  = new JSONArray(jo.getString("list"));
                        JSONObject jo2 = ja.getJSONObject(0);

                        // 先清空数据
                        myClearScr();
                        // myClearScr has just zeroed saleid, so it must run before the new sale
                        // type is stored here and not after.
                        saleid = jo2.getLong("saleid");
                        textSalename.setText(jo2.getString("salename"));

                        // 继续下面的逻辑  取商品信息
                        myLoadware(wareid);
                        // myLoadware shows its own non-cancelable progress dialog before this
                        // dismiss runs, and the dismiss is a static call on CustomProgressDialog.
                        CustomProgressDialog.dismissprogress();

                    } catch (JSONException e) {
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(Xsck_handActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };


        CustomProgressDialog.showprogress(this, "", false);
        // 通过网络接口访问后台
        new Thread(new AccessNetwork("POST", url, sjson, muiHandler)).start();

    }


    // 接收选择商品和销售类型 返回的结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent){
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled or empty pick returns a resultCode of 0 or less and changes nothing.
        if (resultCode <= 0)
            return;
        switch (requestCode) {
            case 110:
                textWarename.setText(intent.getStringExtra("warename"));
                // The ware number is set while the old wareid is still in place, so the text
                // watcher clears the screen for any previously loaded ware. Only then is the new
                // wareid stored.
                editWareno.setText(intent.getStringExtra("wareno"));
                // After the pick, loading continues through myGetSale, myLoadware and myShowware,
                // just as with a single match from a typed number.
                wareid = intent.getLongExtra("wareid", 0L);
                // 选择完商品后  继续下面的逻辑  取销售类型
                myGetSale();
            case 119:
                textSalename.setText(intent.getStringExtra("salename"));
                saleid = intent.getLongExtra("saleid", 0L);
                break;
        }
    }

    // 按返回键
    @Override
    public void onBackPressed() {
        // The back key goes through myReturn, so the sales-note screen is told to refresh exactly
        // as it is when the screen's own return is used.
        myReturn();
    }
    // 返回
    @Override
    protected void myReturn(){
        // The note screen is refreshed only after at least one successful save here. Otherwise the
        // screen just closes.
        if (haveChange) {
            // 通知销售主表 要刷新商品列表
            if (!Xsck_noteActivity.instance.haveRefushItem) {
                Xsck_noteActivity.instance.haveRefushItem = true;
            }

            // 销售主表 重新查询
            Xsck_noteActivity.instance.myFind();
        }
        finish();
    }

    // 通过商品编号取商品
    private void myGetWareByNo(String  ftext){
        // A blank number makes no request.
        if (ftext.equals(""))
            return;

        // The typed text is kept in sFindbox, so that with several matches the picker can open
        // already filtered by it.
        sFindbox = ftext;
        JSONObject parms = new JSONObject();
        // 记录请求参数
        try{
            // Only the wareid field is requested, with a page size of 2. Two rows are enough to
            // tell no match, one match and several matches apart.
            parms.put("fieldlist", "a.wareid");
            parms.put("page", 1);
            parms.put("pagesize", 2);
            parms.put("wareno", sFindbox);
        } catch (JSONException e){
            ToastUtil.makeText(Xsck_handActivity.this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }

        // 拼出后台的数据格式
        String sjson = "{" + "\"sign\":" + HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(),
                userInfo.getAccesskey(), XsckActivity.instance.progtitle) + "," + "\"data\":" + parms + "}";

        // Lookup by ware number against the ware list endpoint.
        final String url = userInfo.getApiurl() + "warecode/list.do";

        // 事件监听处理类
        Handler muiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 291)
                {
                    String retval = msg.obj.toString();

                    try {
                        JSONObject jsonObject = new JSONObject(retval);

                        int retcode = jsonObject.getInt("code");
                        if (retcode == 0)
                        {
                            ToastUtil.makeText(Xsck_handActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            CustomProgressDialog.dismissprogress();
                            return;
                        }
                        if (retcode < 0){
                            setMsg(jsonObject.getString("msg"));
                            myRelogin(Xsck_handActivity.this);
                            return;
                        }
                        JSONObject jo = new JSONObject(jsonObject.getString("data"));
                        Integer total = jo.getInt("total");
                        // No match shows the number that was not found, then blanks the box and
                        // refocuses it for another try.
                        if (total == 0) {
                            ToastUtil.makeText(Xsck_handActivity.this, "未找到商品:" + editWareno.getText().toString(), Toast.LENGTH_SHORT).show();
                            CustomProgressDialog.dismissprogress();
                            editWareno.setText("");
                            editWareno.requestFocus();
                            return;
                        }
                        // Exactly one match skips the picker and continues straight to the
                        // sale-type lookup with its id.
                        if (total == 1) {
                            // 直接打开商品
                            JSONArray ja = new JSONArray(jo.getString("list"));
                            JSONObject jo2 = ja.getJSONObject(0);
                            wareid = jo2.getLong("wareid");
                            myGetSale();
                        }
                        else
                        {
                            // 调起商品选择窗口
                            Intent intent = new Intent();
                            intent.setClass(Xsck_handActivity.this, WareHelpActivity.class);
                            // With more than one match, the picker opens already filtered by the
                            // typed text. Its choice comes back through onActivityResult under
                            // request code 110.
                            WareHelpActivity.sFindbox = sFindbox;
                            startActivityForResult(intent, 110);
                        }
                        CustomProgressDialog.dismissprogress();

                    } catch (JSONException e) {
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(Xsck_handActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };

        CustomProgressDialog.showprogress(this, "", false);
        // 通过网络接口访问后台
        new Thread(new AccessNetwork("POST", url, sjson, muiHandler)).start();
    }

    // 读取商品信息
    private void myLoadware(Long wid){

        // saleid is sent along, which is why myGetSale must have stored it before calling this
        // method.
        JSONObject parm = new JSONObject();
        try {
            parm.put("wareid", wid);
            parm.put("noteno", noteno);
            parm.put("saleid", saleid);
        } catch (JSONException e){
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }

        // 拼出后台的数据格式
        String sjson = "{" + "\"sign\":" + HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(),
                userInfo.getAccesskey(), XsckActivity.instance.progtitle) + "," + "\"data\":" + parm + "}";

        // Endpoint that returns the ware's price, name, image and its size and color lists for
        // this note.
        final String url = userInfo.getApiurl() + "wareoutm/getware.do";

        // 事件监听处理类
        Handler muiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 291)
                {
                    String retval = msg.obj.toString();
                    // 解析网络返回的json数据
                    try {
                        JSONObject jsonObject = new JSONObject(retval);

                        int retcode = jsonObject.getInt("code");
                        if (retcode == 0)
                        {
                            ToastUtil.makeText(Xsck_handActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            CustomProgressDialog.dismissprogress();
                            return;
                        }
                        if (retcode < 0){
                            setMsg(jsonObject.getString("msg"));
                            myRelogin(Xsck_handActivity.this);
                            return;
                        }
                        // data holds the ware record as a JSON string, which myShowware parses.
                        myShowware(jsonObject.getString("data"));
                        CustomProgressDialog.dismissprogress();

                    } catch (JSONException e) {
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(Xsck_handActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };


        CustomProgressDialog.showprogress(this, "", false);
        // 通过网络接口访问后台
        new Thread(new AccessNetwork("POST", url, sjson, muiHandler)).start();

    }
    /**
     * Makes the sale-name line and the color and size grids visible even if parsing below fails
     * part way.
     */
    private void myShowware(String jsonStr){
        llSalename.setVisibility(View.VISIBLE);
        llColorAndSizeGrid.setVisibility(View.VISIBLE);
        try {
            JSONObject jo = new JSONObject(jsonStr);
            JSONArray ja  = new JSONArray(jo.getString("list"));
            JSONObject jo2 = ja.getJSONObject(0);
            // Prices arrive as strings and are parsed with Float.parseFloat. A bad value throws
            // NumberFormatException, which the catch-all at the end turns into a toast.
            retailsale = Float.parseFloat(jo2.getString("retailsale"));
            price0 = Float.parseFloat(jo2.getString("price0"));
            // A freshly loaded ware starts at full price: discount 1 and price equal to price0.
            // onMyFocusChangeListener then keeps the two consistent.
            discount = 1.0f;
            price = price0;

            editRetailsale.setText(ToolUtil.formatNumber(retailsale, 2));
            editPrice0.setText(ToolUtil.formatNumber(price0, 2));
            editDiscount.setText(ToolUtil.formatNumber(discount, 2));
            editPrice.setText(ToolUtil.formatNumber(price, 2));

            // 商品图片
            sImagename = jo2.getString("imagename");

            textWarename.setText(jo2.getString("warename"));
            textUnits.setText(jo2.getString("units"));

            String wareimageUrl = "";
            if (!ToolUtil.isNull(sImagename)) {
                // The query string asks the image host for a 100 by 100 fill-resized image. The
                // default ware picture is used while it loads and if loading fails.
                wareimageUrl = Constant.ALIOSS_FILE_HOST + sImagename + "?x-oss-process=image/resize,m_fill,h_100,w_100";
                RequestOptions options = new RequestOptions()
                        .placeholder(R.drawable.pict_defa_ware).fallback(R.drawable.pict_defa_ware).error(R.drawable.pict_defa_ware);
                Glide.with(this).load(wareimageUrl).apply(options).into(imageWare);
            }
            else {
                imageWare.setImageResource(R.drawable.pict_defa_ware);
            }

            // Both lists are reused and cleared before refilling, so the adapters updated through
            // onDataChange never show the previous ware's entries.
            listColor.clear();
            listSize.clear();

            // 商品的尺码序列
            JSONArray jas = new JSONArray(jo2.getString("sizelist"));
            // Every size and every color starts unselected, with selbj set to 0.
            iSizeCount = jas.length();
            for (int i=0; i<iSizeCount; i++){
                JSONObject jos = jas.getJSONObject(i);
                Sizecode si = new Sizecode();
                si.setSizeid(jos.getLong("sizeid"));
                si.setSizename(jos.getString("sizename"));
                si.setSelbj(0);
                listSize.add(si);
            }

            // 商品的颜色序列
            JSONArray jac = new JSONArray(jo2.getString("colorlist"));
            iColorCount = jac.length();
            for (int i=0; i<iColorCount; i++){
                JSONObject joc = jac.getJSONObject(i);
                Colorcode ci = new Colorcode();
                ci.setColorid(joc.getLong("colorid"));
                ci.setColorname(joc.getString("colorname"));
                ci.setSelbj(0);
                listColor.add(ci);
            }

            // The adapters are created on the first load and only updated on later loads.
            if (colorAdapter == null){
                colorAdapter = new ColorGridViewAdapter(this, listColor);
                gvColor.setAdapter(colorAdapter);
            } else {
                colorAdapter.onDataChange(listColor);
            }

            if (sizeAdapter == null) {
                sizeAdapter = new SizeGridViewAdapter(this, listSize);
                gvSize.setAdapter(sizeAdapter);
            } else {
                sizeAdapter.onDataChange(listSize);
            }

            // The listeners are set again each time so that this activity receives the selection
            // changes. The base class's callbacks presumably recompute the totals.
            sizeAdapter.setOnCheckedStateListener(this);
            colorAdapter.setOnCheckedStateListener(this);

            // 显示库存
            llShowkc.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            ToastUtil.makeText(this, "数据异常:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    protected void myLoadKc(Long wareId, Long hid, String dataStr) {
        // The progress dialog is shown before the parameters are built, so the JSON error branch
        // below returns while the dialog is still showing.
        CustomProgressDialog.showprogress(this, "", false);

        // This request takes its API address and credentials from
        // XsckActivity.instance.getUserInfo(), not from this activity's userInfo.
        final String url = XsckActivity.instance.getUserInfo().getApiurl() + "waresum/getWareAmountAndTitle";

        JSONObject parms = new JSONObject();
        // 记录请求参数
        try{
            parms.put("wareid", wareId);
            parms.put("daystr", dataStr);
            parms.put("houseid", hid);
        } catch (JSONException e){
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }

        // 拼出后台的数据格式
        String sjson = "{" + "\"sign\":" + HttpUtil.getSign(XsckActivity.instance.getUserInfo().getAccid(),
                XsckActivity.instance.getUserInfo().getUserid(), XsckActivity.instance.getUserInfo().getAccesskey(),
                XsckActivity.instance.progtitle) + "," + "\"data\":" + parms + "}";

        // 事件监听处理类
        Handler muiHandler = new Handler(){
            @Override
            public void handleMessage(Message msg){
                if (msg.what == 291)
                {
                    String retval = msg.obj.toString();
                    // 解析网络返回的json数据
                    try {
                        JSONObject jsonObject = new JSONObject(retval);

                        int retcode = jsonObject.getInt("code");
                        String text = jsonObject.getString("msg");
                        // The reply's msg is stored on the sales screen before the code is
                        // checked, whatever the outcome.
                        XsckActivity.instance.setMsg(text);

                        if (retcode == 0)
                        {
                            CustomProgressDialog.dismissprogress();
                            ToastUtil.makeText(Xsck_handActivity.this, text, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        else if (retcode < 0){
                            // A negative code renews the session through the sales screen's own
                            // myRelogin.
                            XsckActivity.instance.myRelogin();
                            return;
                        }

                        // 显示库存数据
                        myLoadWareKc(jsonObject.getString("data"));
                        // kcisload records that stock data has been shown, and it is set only
                        // after the table has been built.
                        kcisload = true;
                        CustomProgressDialog.dismissprogress();

                    } catch (JSONException e) {
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(Xsck_handActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        new Thread(new AccessNetwork("POST", url, sjson, muiHandler)).start();
    }

    /**
     * Builds the color-by-size stock matrix. Each row is one color, with one column per size plus
     * a final subtotal column, and the footer holds the column sums.
     */
    private void myLoadWareKc(String json) {
        // The row and column lookup lists and the row data are emptied, so a reload does not mix
        // in the previous ware's stock.
        ColoridofRow.clear();
        SizeidofCol.clear();

        datasetList.clear();

        try {
            JSONObject jo = new JSONObject(json);
            JSONArray ja = new JSONArray(jo.getString("sizelist"));
            // getHeaderView中按库存的尺码序列重新计算iSizeCount
            mHeadView = getHeaderView(ja);
            rl_title.addView(mHeadView);
            rl_title.setBackgroundResource(R.drawable.et_underline_selector);

            // 横向合计
            sumAmounts = new Float[iSizeCount+1];
            // sumAmounts has iSizeCount+1 slots, where the last one is the grand total.
            // getHeaderView has just reset iSizeCount to the size count in the stock reply, so the
            // sizes from myShowware do not set the width here.
            for (int i = 0; i <= iSizeCount; i++) {
                sumAmounts[i] = 0f;
            }

            // 商品的颜色序列，初始化表格显示需要的数据
            JSONArray jac = new JSONArray(jo.getString("colorlist"));
            int jacSize = jac.length();
            for (int i = 0; i < jacSize; i++) {
                JSONObject joc = jac.getJSONObject(i);
                AmountOfColorSize ci = new AmountOfColorSize();
                ci.setColorid(joc.getLong("colorid"));
                ci.setColorname(joc.getString("colorname"));
                // Each color row gets a zero-filled array of iSizeCount+1 cells, and the last cell
                // is the row subtotal. For example, 3 sizes give 4 cells.
                Float[] aa = new Float[iSizeCount+1];
                for (int j = 0; j <= iSizeCount; j++) {
                    aa[j] = 0f;
                }
                ci.setAmounts(aa);

                // ColoridofRow keeps colorids as strings in the row order of datasetList, so a
                // stock entry's colorid maps to its row index.
                ColoridofRow.add(ci.getColorid().toString());

                datasetList.add(ci);    // 初始化矩阵 最后一列为合计
            }

            // 库存数据
            JSONArray jas = new JSONArray(jo.getString("kclist"));
            int jasSize = jas.length();
            for (int i = 0; i < jasSize; i++) {
                JSONObject jos = jas.getJSONObject(i);
                Long colorid = jos.getLong("colorid");
                Long sizeid = jos.getLong("sizeid");
                Float amount = Float.parseFloat(jos.getString("amount"));
                // 记录库存数据
                if (amount == 0)
                    continue;

                // Stock entries are placed by matching their colorid and sizeid against the row
                // and column lookup lists. Entries whose color or size is not listed get index -1
                // and are skipped.
                int rowid = ColoridofRow.indexOf(colorid.toString());
                int colid = SizeidofCol.indexOf(sizeid.toString());
                Log.d(">>>>", " amount=" + amount + "  rowid=" + rowid +"  colid=" + colid);
                if (rowid < 0 || colid < 0)
                    continue;

                // For example, colorid in row 1, sizeid in column 2 and amount 5 set cell 2 to 5,
                // add 5 to the row subtotal in cell 3, and add 5 to both footer slot 2 and the
                // grand total in footer slot 3.
                Float[] iKc = datasetList.get(rowid).getAmounts();
                iKc[colid] = amount;
                iKc[iSizeCount] += amount;  // 横向累加
                datasetList.get(rowid).setAmounts(iKc);
                sumAmounts[colid] += amount;    // 竖向累加
                sumAmounts[iSizeCount] += amount;   //横向竖向都是合计
            }

            // The footer is built only now, because it reads the finished sumAmounts and the
            // header's layout params set by getHeaderView.
            mFooterView = getFooterView();
            rl_footer.addView(mFooterView);

            // One scroller is shared by the header, the footer and every row, so a fling moves
            // them all together.
            scrollerCompat = ScrollerCompat.create(this);
            gridheader.setScroller(scrollerCompat);
            gridfooter.setScroller(scrollerCompat);
            myAdapter.setScroller(scrollerCompat);

            // 水平滚动控制器初始化
            lv.setOnListener(new HSListView.HScrollListViewListener() {
                @Override
                public void onTouchDown(float x, float y) {
                    // On touch, the scroll is taken from the header if no fling is running, or
                    // from the fling's current position otherwise. The fling is then stopped. A
                    // position within 3dp of the right limit snaps to the limit.
                    scrollXPos = scrollerCompat.isFinished() ? gridheader.getScrollX() : scrollerCompat.getCurrX();
                    scrollerCompat.abortAnimation();
                    if (scrollXPos < 0) {
                        scrollXPos = 0;
                    }else if (scrollXPos >= hScrollMaxWidth - ToolUtil.dp2px(getApplicationContext(), 3.0f))
                        scrollXPos = hScrollMaxWidth;
                    setViewPosition(scrollXPos);
                }

                @Override
                public void onSliding(int scrollX) {
                    // A slide adds the finger's delta to the current scroll and clamps it to the
                    // range from 0 to hScrollMaxWidth.
                    scrollXPos += scrollX;
                    if (scrollXPos < 0)
                        scrollXPos = 0;
                    else if (scrollXPos > hScrollMaxWidth) {
                        scrollXPos = hScrollMaxWidth;
                    }
                    setViewPosition(scrollXPos);
                }

                @Override
                public void onFling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY, int untouchedScrollX, int untouchedScrollY) {
                    // At the left edge a leftward fling, or at the right edge a rightward one,
                    // starts from that edge with zero horizontal velocity, so the table cannot be
                    // thrown past its limits.
                    if (gridheader.getScrollX() <= 0 && velocityX <= 0) {
                        scrollerCompat.fling(0, startY, 0, velocityY, minX, hScrollMaxWidth, minY, maxY, untouchedScrollX, untouchedScrollY);
                    } else if (gridheader.getScrollX() >= hScrollMaxWidth && velocityX >= 0) {
                        scrollerCompat.fling(hScrollMaxWidth, startY, 0, velocityY, minX, hScrollMaxWidth, minY, maxY, untouchedScrollX, untouchedScrollY);
                    } else {
                        scrollerCompat.fling(gridheader.getScrollX(), startY, velocityX, velocityY, minX, hScrollMaxWidth, minY, maxY, untouchedScrollX, untouchedScrollY);
                    }
                    gridheader.postInvalidate();
                    gridfooter.postInvalidate();
                    for (int i = 0; i < lv.getChildCount(); i++) {
                        if (lv.getChildAt(i).findViewById(R.id.hsl) != null) {
                            lv.getChildAt(i).findViewById(R.id.hsl).postInvalidate();
                        }
                    }
                    // The adapter gets the fling's final position, so rows bound later during the
                    // fling land where the fling will end.
                    scrollXPos = scrollerCompat.getFinalX();
                    if (myAdapter != null) {
                        myAdapter.setScrollXPos(scrollXPos);
                    }

                }

                @Override
                public void onTouchUp(float x, float y) {
                    // When the touch ends, the header's actual scroll is clamped to the range from
                    // 0 to hScrollMaxWidth, and all parts are aligned to it.
                    scrollXPos = gridheader.getScrollX();
                    if (scrollXPos < 0) {
                        scrollXPos = 0;
                    } else if (scrollXPos > hScrollMaxWidth) {
                        scrollXPos = hScrollMaxWidth;
                    }
                    setViewPosition(scrollXPos);
                }

                // Scrolls the header, the footer and each visible row's scroll strip to the same x
                // position. The adapter stores the position too, so rows bound later match.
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
            // The list is sized to show every color row at once: rows times iItemHeight plus 10.
            // For example, 4 rows at 60 give 250.
            ViewGroup.LayoutParams params = lv.getLayoutParams();
            params.height = datasetList.size() * iItemHeight + 10;
            lv.setLayoutParams(params);

            // Binds the rows after the header, footer, widths and iSizeCount are all set, because
            // getView reads all of them.
            myAdapter.notifyDataSetChanged();

        } catch (JSONException e) {
            Log.d(">>>err", e.getMessage());
            ToastUtil.makeText(this, "数据异常2:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    // 表头 尺码标题
    private View getHeaderView(final JSONArray ja) {
        // The header reuses the table's row layout. Its first cell is the color column title and
        // its scroll strip holds the size titles.
        View mHeadView = View.inflate(this, R.layout.item_cxkczy2, null);

        TextView tv_title1 = (TextView) mHeadView.findViewById(R.id.tv_title1);
        tv_title1.setText("颜色");
        tv_title1.setTextColor(getResources().getColor(R.color.colorAccent));

        // gridheader is the reference strip: rows and the footer copy its layout params, and touch
        // handling reads its scroll position.
        gridheader = (HScrollLayout) mHeadView.findViewById(R.id.hsl);

        // iSizeCount is reset here from the stock reply's size list, and later code sizes every
        // cell array by it. SizeidofCol gets one sizeid string per column in this order.
        iSizeCount = ja.length();
        SizeidofCol.clear();
        try {
            for (int i = 0; i < iSizeCount; i++) {
                JSONObject jos = ja.getJSONObject(i);
                Long sizeid = jos.getLong("sizeid");
                // 加源数据
                TextView tv = new TextView(this);
                tv.setText(jos.getString("sizename"));
                tv.setWidth(iColWidth);
                tv.setHeight(iRowHeight);
                tv.setGravity(Gravity.CENTER);
                tv.setTextColor(getResources().getColor(R.color.colorAccent));

                // 加入到ScrollView中
                gridheader.addView(tv);
                // 记录尺码的ID，以与表格的每一列对应
                SizeidofCol.add(sizeid.toString());
            }
            // 加小计一列
            TextView tv1 = new TextView(this);
            // A subtotal column closes the header, and SizeidofCol gets -999 for it so that its
            // length matches the iSizeCount+1 cells of each row.
            tv1.setText("小计");
            tv1.setWidth(iColWidth);
            tv1.setHeight(iRowHeight);
            tv1.setGravity(Gravity.CENTER);
            tv1.setTextColor(getResources().getColor(R.color.colorAccent));

            // 加入到ScrollView中
            gridheader.addView(tv1);
            // 记录尺码的ID，以与表格的每一列对应
            SizeidofCol.add("-999");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 按尺码数量计算网格的最大宽度
        iGridWidth = iColWidth1 + iColWidth * (iSizeCount+1);
        // The scrollable width is one column per size plus the subtotal column. For example, 5
        // sizes at 80 give 480. The header strip's own width also includes the fixed first column.
        iScrollWidth = iColWidth * (iSizeCount+1);
        android.widget.LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) gridheader.getLayoutParams();
        lp.width = iGridWidth;
        gridheader.setLayoutParams(lp);
        // 再计算水平滚动条的最大坐标  真实总宽度 - 显示区域宽度-最前一列宽度
        int maxwidth = ToolUtil.getScreenWidth(this) - iColWidth1 - ToolUtil.dp2px(this, 30.0f); // 减去30dp的左右边距
        // The scroll limit is the scrollable width minus the visible part, which is the screen
        // minus the first column minus 30dp. For example, 1040 minus 790 gives 250. A negative
        // result becomes 0, so narrow tables do not scroll.
        hScrollMaxWidth = iScrollWidth - maxwidth;
        if (hScrollMaxWidth < 0)
            hScrollMaxWidth = 0;

        return mHeadView;
    }

    // 底部合计视图
    private View getFooterView() {
        // The footer reuses the row layout. Its first cell reads subtotal and each following cell
        // shows one column sum.
        View mHeadView = View.inflate(this, R.layout.item_cxkczy2, null);

        TextView tv_title1 = (TextView) mHeadView.findViewById(R.id.tv_title1);
        tv_title1.setText("小计");

        // gridfooter is taken from this layout, and setViewPosition scrolls it together with the
        // header.
        gridfooter = (HScrollLayout) mHeadView.findViewById(R.id.hsl);

        Float sa;
        // The footer has iSizeCount+1 cells, the last being the grand total. Zero sums are shown
        // in the hint color.
        for (int i = 0; i <= iSizeCount; i++) {
            sa = sumAmounts[i];
            // 加 源数据
            TextView tv = new TextView(this);
            tv.setText(ToolUtil.formatNumstr("" + sa));
            tv.setWidth(iColWidth);
            tv.setHeight(iRowHeight);
            if (sa == 0)
                tv.setTextColor(getResources().getColor(R.color.textColorHint));
            tv.setGravity(Gravity.CENTER);

            // 加入到ScrollView中
            gridfooter.addView(tv);
        }
        // 按尺码数量计算网格的最大宽度
        android.widget.LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) gridheader.getLayoutParams();
        // The footer takes the header's layout params object but with the scrollable width only,
        // without the first column.
        lp.width = iScrollWidth;
        gridfooter.setLayoutParams(lp);

        return mHeadView;
    }


    /**
     * Row adapter over datasetList. Each row shows the color name and then a scroll strip of stock
     * cells kept in line with the header.
     */
    public class MyAdapter extends BaseAdapter {
        private Context mContext;
        private ScrollerCompat mScrollerCompat;
        /**
         * Last scroll position pushed in by setViewPosition or onFling, so newly bound rows open
         * already scrolled to match the header.
         */
        private int scrollXPos;
        /**
         * A single holder field is reused for each row as it is bound, and it is only valid for
         * the row currently in getView.
         */
        private ViewHolder mHolder;

        public MyAdapter(Context context) {
            mContext = context;
        }

        public void setScroller(ScrollerCompat mSc) {
            mScrollerCompat = mSc;
        }

        @Override
        public int getCount() {
            // The row count follows datasetList, which is only filled by myLoadWareKc.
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // New row views are inflated and tagged with a holder. Recycled ones have their old
            // cells removed, because all cells are rebuilt below.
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
            AmountOfColorSize aa = datasetList.get(position);
            mHolder.tv_title1.setText(aa.getColorname());

            Float na;
            // 最后一列为小计，因此循环到iSizeCount
            for (int i = 0; i <= iSizeCount; i++) {
                // 加 源数据  aa.getamounts的长度为iSizeCount+1，最后一个是小计
                TextView tv = new TextView(Xsck_handActivity.this);
                // Reads cell i of the row's iSizeCount+1 amounts. The last cell is the row
                // subtotal. Zero amounts are shown in the hint color.
                na = aa.getAmounts()[i];
                tv.setText(ToolUtil.formatNumstr("" + na));
                if (na == 0)
                    tv.setTextColor(getResources().getColor(R.color.textColorHint));
                tv.setWidth(iColWidth);
                tv.setHeight(iRowHeight);
                tv.setGravity(Gravity.CENTER);

                // 加入到ScrollView中
                mHolder.hScrollLayout.addView(tv);
            }

            // 重新设置表格宽度
            android.widget.LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) gridheader.getLayoutParams();
            // The strip is given the header's layout params object with the scrollable width, so
            // row columns line up with the size titles.
            lp.width = iScrollWidth;
            mHolder.hScrollLayout.setLayoutParams(lp);

            // With a shared scroller, the row's strip follows flings started on the list.
            if (mHolder.hScrollLayout != null && mScrollerCompat != null) {
                mHolder.hScrollLayout.setScroller(mScrollerCompat);
            }

            // A row uses the stored position, except when a fling is running and the stored
            // position is 0. In that case it starts from the scroller's current x, so rows bound
            // during a fling match the header.
            if (scrollXPos != 0 || mScrollerCompat == null || mScrollerCompat.isFinished()) {
                mHolder.hScrollLayout.scrollTo(scrollXPos, 0);
            } else if (mScrollerCompat != null) {
                mHolder.hScrollLayout.scrollTo(mScrollerCompat.getCurrX(), 0);
            }
            return convertView;
        }

        /**
         * Called from onFling and setViewPosition. The value only affects rows bound after it is
         * set.
         */
        public void setScrollXPos(int scrollXPos) {
            this.scrollXPos = scrollXPos;
        }

        class ViewHolder {
            TextView tv_title1;
            HScrollLayout hScrollLayout;
        }
    }


}
