/*
 * Lets the user add wares to a note by hand and shows the ware's current stock. The ware is found
 * by typed number or through a picker, then loaded from the server, which fills the color and size
 * grids and the price. Saving posts one amount row for each selected color and size pair with the
 * same count. myLoadKc fetches stock and builds a color-by-size table whose header, footer and
 * rows scroll sideways together through one shared ScrollerCompat and one scroll position. Most
 * state is kept in base-class fields, and noteno, houseid, the signing title and some user info
 * are read from the static instances of Firsthouse_noteActivity and FirsthouseActivity.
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
 * Apart from the row adapter, the fields used here (wareid, price, the grid views and the size and
 * color lists) are inherited. Network responses write them from the handlers, so the last response
 * to arrive sets the screen.
 */
public class Firsthouse_handActivity extends BaseNoteHandActivity {
    /**
     * Created once in initView and reused for every ware. It reads datasetList each time it binds,
     * so refreshing it only needs notifyDataSetChanged.
     */
    private MyAdapter myAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ADJUST_PAN shifts the window instead of resizing it when the keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_cgrk_hand);

        // Base-class setup runs before textTitle and the other inherited views are used below.
        myInit(true);
        textTitle.setText("增加商品");
        // Both values come from Firsthouse_noteActivity.instance, so that static instance must be
        // set before this screen is created.
        noteno = Firsthouse_noteActivity.instance.getNoteno();
        houseid = Firsthouse_noteActivity.instance.houseid;

        initView();
    }

    private void initView(){
        // INVISIBLE rather than GONE hides the discount and original-price rows but keeps their
        // space, so the rows below do not move.
        findViewById(R.id.ll_discount).setVisibility(View.INVISIBLE);
        findViewById(R.id.ll_price0).setVisibility(View.INVISIBLE);
        findViewById(R.id.ll_edit_discount).setVisibility(View.INVISIBLE);
        findViewById(R.id.ll_edit_price0).setVisibility(View.INVISIBLE);

        myAdapter = new MyAdapter(this);
        lv.setAdapter(myAdapter);
        // The price is only committed when this field loses focus. See onMyFocusChangeListener.
        editPrice.setOnFocusChangeListener(onMyFocusChangeListener);

        TextWatcher watcher1=new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The watcher is detached while the text is rewritten in upper case, because
                // setText would otherwise call onTextChanged again without end. The cursor is then
                // moved back to the end, since setText resets the selection.
                editWareno.removeTextChangedListener(this);
                editWareno.setText(s.toString().toUpperCase());
                editWareno.setSelection(s.toString().length());
                editWareno.addTextChangedListener(this);
                // Any edit to the number after a ware was loaded drops that ware: wareid returns
                // to 0 and the screen is cleared, so saving is blocked until a ware is loaded
                // again.
                if (wareid > 0) {
                    wareid = 0L;
                    myClearScr();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        editWareno.addTextChangedListener(watcher1);

        editWareno.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a lookup. Both branches return false,
                // so the default editor-action handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH){
                    myGetWareByNo(editWareno.getText().toString().toUpperCase());
                    return false;
                } else {
                    return false;
                }
            }
        });


        itemWareno = (LSettingItem) findViewById(R.id.item_wareno);
        // Tapping the ware item opens the picker. Request code 110 is matched again in
        // onActivityResult.
        itemWareno.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean ischeck) {
                if (!editWareno.isFocused()) editWareno.requestFocus();
                //选择商品
                Intent intent=new Intent();
                intent.setClass(Firsthouse_handActivity.this, WareHelpActivity.class );
                // The static search text is cleared so the picker opens unfiltered. myGetWareByNo
                // fills it instead when a search finds several wares.
                WareHelpActivity.sFindbox = "";
                startActivityForResult(intent,110);
            }
        });

        // This activity is registered as the count picker's modify listener.
        npCount.setModifyListener(this);
    }

    /**
     * Total quantity is the per-cell count times the number of selected colors times the number of
     * selected sizes. For example, 2 colors, 3 sizes and a count of 4 give 24.
     */
    @Override
    protected void myCalculator() {
        // t is the product of the entry counts returned by each adapter's getData(). For example,
        // 3 color entries and 4 size entries give 12. Both adapters must already exist, which
        // myShowware guarantees.
        Integer t = colorAdapter.getData().size() * sizeAdapter.getData().size();
        // parseInt throws if the count text is not a plain integer. totalamt is kept as a float.
        totalamt = Integer.parseInt(npCount.getNumber()) * t.floatValue();
        editAmount.setText(ToolUtil.formatNumstr("" + totalamt) );

        // The money total is quantity times unit price: 24 units at 12.5 give 300, shown with two
        // decimals.
        Double curr1 = totalamt * price.doubleValue();
        editCurr.setText(ToolUtil.formatNumber(curr1, 2));
    }

    View.OnFocusChangeListener onMyFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Nothing happens until a ware is loaded. Gaining focus is ignored, so the text is
            // reformatted only when the user leaves the field.
            if (wareid <= 0) return;
            if (hasFocus) {
                return;
            }
            switch (v.getId()) {
                case R.id.edit_price: {
                    // Empty or unparsable text counts as a price of 0. Otherwise the value is
                    // rounded to two places by formatFloat.
                    if ( editPrice.getText().toString().equals("") )
                        price = 0F;
                    else
                        try {
                            price = ToolUtil.formatFloat(Float.parseFloat(editPrice.getText().toString() ), 2);
                        } catch (NumberFormatException e) {
                            price = 0F;
                        }
                    // totalcurr is recomputed from the committed price, for example 12.5 × 24 =
                    // 300.00. The field is then rewritten with the normalized two-place value.
                    totalcurr = ToolUtil.formatDouble( (price * totalamt), 2 );
                    editPrice.setText(ToolUtil.formatNumber(price, 2));
                    editCurr.setText(ToolUtil.formatNumber(totalcurr, 2));
                    break;
                }
            }
        }
    };



    @Override
    public void myRightButtonClick() {
        //数据保存
        textWarename.setFocusable(true);
        textWarename.setFocusableInTouchMode(true);
        textWarename.requestFocus();   //本行用来使焦点离开前一行的编辑区域
        // Checks run in this order: ware loaded, at least one color, at least one size, nonzero
        // count. The first failure shows a toast and stops.
        if (wareid <= 0){
            ToastUtil.makeText(this, "请先选择商品，输入数据后才能保存!",Toast.LENGTH_SHORT).show();
            return;
        }
        if (colorAdapter.getSelectColor().size() == 0) {
            ToastUtil.makeText(this, "请选择商品颜色!",Toast.LENGTH_SHORT).show();
            return;
        }
        if (sizeAdapter.getSelectSize().size() == 0) {
            ToastUtil.makeText(this, "请选择商品尺码!",Toast.LENGTH_SHORT).show();
            return;
        }
        // The count must be integer text, or parseInt throws here.
        Integer nVal = Integer.parseInt(npCount.getNumber());
        if (nVal == 0){
            ToastUtil.makeText(this, "请选择数量!",Toast.LENGTH_SHORT).show();
            return;
        }
        // Payload: noteno, wareid and amountlist, which holds one entry for each selected color
        // crossed with each selected size. For example, 2 colors and 3 sizes give 6 entries, each
        // with the same count nVal.
        final JSONObject data = new JSONObject();
        try {
            data.put("noteno", noteno );
            data.put("wareid", wareid );

            Long colorid; Long sizeid;
            JSONArray shu = new JSONArray();
            JSONObject shu1;
            for (int n1=0; n1<colorAdapter.getSelectColor().size(); n1++) {
                colorid = colorAdapter.getSelectColor().get(n1).getColorid();
                for (int n2=0; n2<sizeAdapter.getSelectSize().size(); n2++) {
                    sizeid = sizeAdapter.getSelectSize().get(n2).getSizeid();
                    shu1 = new JSONObject();
                    shu1.put("colorid", colorid );
                    shu1.put("sizeid", sizeid );
                    shu1.put("amount", nVal );
                    shu1.put("price0", price0 );
                    shu1.put("price", price );
                    shu1.put("discount", discount );
                    // The line amount is count × price × discount, rounded to two places. For
                    // example, 4 × 10 × 0.9 gives 36.00.
                    Float cc0 = nVal*price*discount;
                    shu1.put("curr", ToolUtil.formatDouble(cc0, 2) );
                    shu.put(shu1);
                }
            }
            data.put("amountlist",shu);
        } catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!",Toast.LENGTH_SHORT).show();
            return;
        }
        //发送修改  更新或增加
        String temp = "{\"sign\":" + HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(),
                FirsthouseActivity.instance.progtitle) + ",\"data\":" + data + "}";
        String url = userInfo.getApiurl() + "firsthousem/writeware.do";
        // The handler is created on the UI thread, so handleMessage may update views. It is passed
        // to AccessNetwork, which runs on a new thread. Only messages with what 291 are handled.
        Handler handler =  new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case 291:
                        String mresult=msg.obj.toString();
                        JSONObject jObject;
                        try {
                            jObject = new JSONObject(mresult);
                            int code = jObject.getInt("code");
                            // A code of 0 shows the server's message. A negative code stores the
                            // message and re-logs in. A positive code means the ware was added:
                            // the screen resets for the next ware and haveChange is set, so
                            // myReturn refreshes the note.
                            if (code == 0){
                                ToastUtil.makeText(Firsthouse_handActivity.this, jObject.getString("msg"),Toast.LENGTH_SHORT).show();
                                CustomProgressDialog.dismissprogress();
                            } else if (code < 0) {
                                setMsg( jObject.getString("msg"));
                                myRelogin( Firsthouse_handActivity.this );
                            } else {
                                CustomProgressDialog.dismissprogress();
                                wareid = 0L;
                                editWareno.setText("");
                                editWareno.requestFocus();
                                myClearScr();
                                ToastUtil.makeText(Firsthouse_handActivity.this, "增加成功，请继续增加下一个..." , Toast.LENGTH_SHORT).show();
                                myGotoTop();
                                if (!haveChange) haveChange=true;
                            }
                            // If the response text is not valid JSON, the catch below dismisses
                            // the progress dialog and shows a network-error toast.
                            break;
                        } catch (JSONException e) {
                            CustomProgressDialog.dismissprogress();
                            ToastUtil.makeText(Firsthouse_handActivity.this, "网络连接异常，请检查！",Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                }
            }
        };
        CustomProgressDialog.showprogress(this,"",false );
        Thread thread = new Thread(new AccessNetwork("POST", url, temp, handler));
        thread.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only positive result codes get through. RESULT_CANCELED (0) and RESULT_OK (-1) both
        // return here, so the picker has to reply with a code of 1 or higher.
        if (resultCode <= 0) return;
        if ( requestCode == 110) { //return from selgoods
            textWarename.setText(data.getStringExtra("warename") );
            // Setting the number fires watcher1, which may zero wareid and clear the screen.
            // wareid is assigned after that, so the picked ware survives, and myLoadware then
            // reloads it.
            editWareno.setText(data.getStringExtra("wareno") );
            wareid = data.getLongExtra("wareid",0);
            myLoadware(wareid);
        }
    }

    @Override
    public void onBackPressed() { myReturn(); }

    @Override
    protected void myReturn() {
        // After at least one successful save, the note activity is flagged and re-queried before
        // this screen closes.
        if (haveChange){
            if (!Firsthouse_noteActivity.instance.haveRefushItem)
                Firsthouse_noteActivity.instance.haveRefushItem = true;
            Firsthouse_noteActivity.instance.myFind();
        }
        finish();
    }


    //根据关键字获取  商品信息
    private void myGetWareByNo(String ss){
        // Empty input does nothing. The text is kept in sFindbox so the picker can open
        // pre-filtered if several wares match.
        if ( ss.equals("") ) return;
        sFindbox = ss;
        final JSONObject data = new JSONObject();
        try {
            // Only wareid is requested, and at most two rows. The handler below decides between
            // none, one and several matches from the total field.
            data.put("fieldlist", "a.wareid");
            data.put("page", 1);
            data.put("pagesize", 2);
            data.put("wareno", ss);
        } catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!",Toast.LENGTH_SHORT).show();
            return;
        }
        String temp = "{\"sign\":" + HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(),
                FirsthouseActivity.instance.progtitle) + ",\"data\":" + data + "}";
        String url = userInfo.getApiurl() + "warecode/list.do";
        Handler handler =  new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case 291:
                        String mresult=msg.obj.toString();
                        JSONObject jObject;
                        try {
                            jObject = new JSONObject(mresult);
                            int code = jObject.getInt("code");
                            if (code==0){
                                ToastUtil.makeText(Firsthouse_handActivity.this, jObject.getString("msg"),Toast.LENGTH_SHORT).show();
                                CustomProgressDialog.dismissprogress();
                            } else if (code < 0) {
                                setMsg( jObject.getString("msg"));
                                myRelogin( Firsthouse_handActivity.this );
                            } else {
                                JSONObject rs = new JSONObject(jObject.getString("data"));
                                Integer total = rs.getInt("total");
                                // The handler branches on total. With none, it clears the field
                                // and refocuses it; the dialog is dismissed first because return
                                // skips the dismiss at the end. With exactly one, it loads that
                                // ware directly. With more, it opens the picker filtered by the
                                // typed number.
                                if (total == 0) {
                                    ToastUtil.makeText(Firsthouse_handActivity.this,
                                            "未找到商品:"+editWareno.getText().toString(), Toast.LENGTH_SHORT).show();
                                    CustomProgressDialog.dismissprogress();
                                    editWareno.setText("");
                                    editWareno.requestFocus();
                                    return;
                                } else if (total == 1) {
                                    JSONArray rs2 = new JSONArray(rs.getString("list"));
                                    JSONObject res = rs2.getJSONObject(0);
                                    wareid = res.getLong("wareid");
                                    myLoadware(wareid);
                                } else {
                                    Intent intent=new Intent();
                                    intent.setClass( Firsthouse_handActivity.this, WareHelpActivity.class );
                                    // The picker's choice comes back through onActivityResult with
                                    // request code 110.
                                    WareHelpActivity.sFindbox = sFindbox;
                                    startActivityForResult(intent,110);
                                }
                                CustomProgressDialog.dismissprogress();
                            }
                            break;
                        } catch (JSONException e) {
                            CustomProgressDialog.dismissprogress();
                            ToastUtil.makeText(Firsthouse_handActivity.this, "网络连接异常，请检查！",Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                }
            }
        };
        CustomProgressDialog.showprogress(this,"",false );
        Thread thread = new Thread(new AccessNetwork("POST", url, temp, handler));
        thread.start();
    }

    private void myLoadware(Long wid){
        // The previous ware's data is cleared before the request, so stale colors and sizes are
        // not shown while loading.
        myClearScr();

        final JSONObject data = new JSONObject();
        try {
            // The request sends the ware together with the current note and warehouse.
            data.put("wareid",wid );
            data.put("noteno",noteno );
            data.put("houseid",houseid );
        } catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!",Toast.LENGTH_SHORT).show();
            return;
        }
        String temp = "{\"sign\":" + HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(),
                FirsthouseActivity.instance.progtitle) + ",\"data\":" + data + "}";
        String url = userInfo.getApiurl() + "firsthousem/getware.do";
        Handler handler =  new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case 291:
                        String mresult=msg.obj.toString();
                        JSONObject jObject;
                        try {
                            jObject = new JSONObject(mresult);
                            int code = jObject.getInt("code");
                            if (code==0){
                                ToastUtil.makeText(Firsthouse_handActivity.this, jObject.getString("msg"),Toast.LENGTH_SHORT).show();
                                CustomProgressDialog.dismissprogress();
                            } else if (code < 0) {
                                setMsg( jObject.getString("msg"));
                                myRelogin( Firsthouse_handActivity.this );
                            } else {
                                // The data text of the response is handed to myShowware, which
                                // fills the screen.
                                myShowware( jObject.getString("data") );
                                CustomProgressDialog.dismissprogress();
                            }
                            break;
                        } catch (JSONException e) {
                            CustomProgressDialog.dismissprogress();
                            ToastUtil.makeText(Firsthouse_handActivity.this, "网络连接异常，请检查！",Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                }
            }
        };
        CustomProgressDialog.showprogress(this,"",false );
        Thread thread = new Thread(new AccessNetwork("POST", url, temp, handler));
        thread.start();
    }

    private void myShowware(String str){
        // Only the first element of list is read. Number format and JSON errors are both caught by
        // the general catch at the end, which shows the message in a toast.
        llColorAndSizeGrid.setVisibility(View.VISIBLE);
        try {
            JSONObject dd=new JSONObject(str);
            JSONArray list1=new JSONArray(dd.getString("list"));
            JSONObject a=list1.getJSONObject(0);
            retailsale = Float.parseFloat(a.getString("retailsale"));
            price = Float.parseFloat( a.getString("price") );
            editRetailsale.setText(ToolUtil.formatNumber(retailsale, 2));
            editPrice.setText( ToolUtil.formatNumber(price, 2) );
            sImagename = a.getString("imagename");
            String iFile = "";  //商品图片
            textWarename.setText(a.getString("warename"));
            textUnits.setText(a.getString("units"));
            if ( !ToolUtil.isNull(sImagename) ) {
                // The image address is the host constant, then the image name, then a processing
                // query asking for a 100×100 filled thumbnail.
                iFile = Constant.ALIOSS_FILE_HOST + sImagename+ "?x-oss-process=image/resize,m_fill,h_100,w_100";
                RequestOptions options = new RequestOptions()
                        .placeholder(R.drawable.pict_defa_ware)   //加载成功之前占位图
                        .fallback(R.drawable.pict_defa_ware)      //url为空的时候,显示的图片
                        .error(R.drawable.pict_defa_ware);        //加载错误之后的错误图
                // Glide loads the image without blocking and shows the default ware picture before
                // loading ends and on error.
                Glide.with(this)
                        .load(iFile)
                        .apply(options)
                        .into(imageWare);
            }
            else {
                imageWare.setImageResource(R.drawable.pict_defa_ware);
            }

            //颜色
            listColor.clear();
            listSize.clear();
            JSONArray list3 = new JSONArray(a.getString("sizelist"));
            // iSizeCount is set here from the ware's size list. getHeaderView later sets it again
            // from the stock response, and the stock grid loops use that later value.
            iSizeCount = list3.length();
            for (int i=0; i<iSizeCount; i++ ){
                JSONObject b = list3.getJSONObject(i);
                Sizecode it = new Sizecode();
                it.setSizeid(b.getLong("sizeid"));
                it.setSizename(b.getString("sizename"));
                it.setSelbj(0);
                listSize.add(it);
            }
            JSONArray list2 = new JSONArray(a.getString("colorlist"));
            iColorCount = list2.length();
            for (int i=0; i<iColorCount; i++ ) {
                JSONObject b = list2.getJSONObject(i);
                Colorcode it = new Colorcode();
                it.setColorid(b.getLong("colorid"));
                it.setColorname(b.getString("colorname"));
                it.setSelbj(0);
                listColor.add(it);
            }
            // The adapters are created on the first load and refreshed after that. Their
            // checked-state listeners are registered again each time.
            if (colorAdapter == null){
                colorAdapter = new ColorGridViewAdapter(this, listColor);
                gvColor.setAdapter(colorAdapter);
            }
            else {
                colorAdapter.onDataChange(listColor);
            }

            if (sizeAdapter == null){
                sizeAdapter = new SizeGridViewAdapter(this, listSize);
                gvSize.setAdapter(sizeAdapter);
            }
            else {
                sizeAdapter.onDataChange(listSize);
            }
            sizeAdapter.setOnCheckedStateListener(this);
            colorAdapter.setOnCheckedStateListener(this);
        } catch (Exception e) {
            ToastUtil.makeText(this, "数据异常:"+ e.getMessage(),Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * 加载 商品库存
     */
    @Override
    protected void myLoadKc(Long wareid, Long houseid, final String daystr){
        // Progress is shown before the request is built. The success, code 0 and parse failure
        // branches dismiss it.
        CustomProgressDialog.showprogress(this,"",false );
        // User info, address and sign all come from FirsthouseActivity.instance rather than the
        // inherited userInfo. daystr is passed through unchanged.
        String url=FirsthouseActivity.instance.getUserInfo().getApiurl() + "waresum/getWareAmountAndTitle";
        JSONObject data=new JSONObject();
        try {
            data.put("wareid",wareid );
            data.put("daystr", daystr);
            data.put("houseid",houseid);
        } catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!",Toast.LENGTH_SHORT).show();
            return;
        }
        String temp = "{\"sign\":" + HttpUtil.getSign(FirsthouseActivity.instance.getUserInfo().getAccid(), FirsthouseActivity.instance.getUserInfo().getUserid(), FirsthouseActivity.instance.getUserInfo().getAccesskey(),
                FirsthouseActivity.instance.progtitle) + ",\"data\":" + data + "}";
        Handler handler =  new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case 291:
                        String mresult=msg.obj.toString();
                        JSONObject jObject;
                        try {
                            jObject = new JSONObject(mresult);
                            int code = jObject.getInt("code");
                            // The message is stored on FirsthouseActivity before the code is
                            // checked, and a negative code re-logs in through that activity.
                            String msgg = jObject.getString("msg");
                            FirsthouseActivity.instance.setMsg(msgg);

                            if (code == 0) {
                                CustomProgressDialog.dismissprogress();
                                ToastUtil.makeText(Firsthouse_handActivity.this, msgg, Toast.LENGTH_SHORT).show();
                            } else if (code < 0) {
                                FirsthouseActivity.instance.myRelogin();

                            } else {
                                // kcisload is set only after the grid has been built from the
                                // data.
                                myLoadWareKc(jObject.getString("data"));
                                kcisload = true;
                                CustomProgressDialog.dismissprogress();
                            }

                        } catch (JSONException e) {
                            CustomProgressDialog.dismissprogress();
                            ToastUtil.makeText(Firsthouse_handActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                }
            }
        };
        Thread thread = new Thread(new AccessNetwork("POST", url, temp, handler));
        thread.start();
    }

    /**
     * Table model: each row is one color whose amounts array has iSizeCount + 1 slots, the last
     * being the row subtotal. sumAmounts has the same shape and feeds the footer.
     */
    private void myLoadWareKc(String str){
        ColoridofRow.clear();
        SizeidofCol.clear();
        datasetList.clear();
        try {
            JSONObject json = new JSONObject(str);
            JSONArray list;

            list = new JSONArray(json.getString("sizelist"));
            // getHeaderView must run first, because it sets iSizeCount and fills SizeidofCol, and
            // the arrays and lookups below depend on both.
            mHeadView = getHeaderView(list);
            rl_title.addView(mHeadView);
            rl_title.setBackgroundResource(R.drawable.et_underline_selector);
            // With 3 sizes this gives slots 0 to 2 for the sizes and slot 3 for the subtotal, all
            // starting at 0.
            sumAmounts = new Float[iSizeCount + 1];
            for (int i=0; i<=iSizeCount; i++)
                sumAmounts[i] = 0f;

            list = new JSONArray(json.getString("colorlist"));
            Integer icount = list.length();    //颜色数量
            for (int i=0; i<icount; i++) {
                JSONObject a = list.getJSONObject(i);
                AmountOfColorSize bean = new AmountOfColorSize();
                bean.setColorid(a.getLong("colorid"));
                bean.setColorname(a.getString("colorname"));
                //给amounts赋初值为0
                Float[] amounts1 = new Float[iSizeCount+1];
                for (int j=0; j<=iSizeCount; j++)
                    amounts1[j] = 0f;
                bean.setAmounts(amounts1);

                // ColoridofRow runs parallel to datasetList: index k in one is row k in the other.
                // IDs are compared as strings.
                ColoridofRow.add( bean.getColorid().toString() );
                datasetList.add(bean);
            }

            JSONObject a;
            Long colorid; Long sizeid;
            Float amt;
            list = new JSONArray(json.getString("kclist"));
            icount = list.length();
            for (int i=0; i<icount; i++) {
                a = list.getJSONObject(i);
                colorid = a.getLong("colorid");
                sizeid = a.getLong("sizeid");
                amt = Float.parseFloat( a.getString("amount") );
                // Zero amounts are skipped, and so are colors or sizes that are not in the row or
                // column lists (index -1).
                if ( amt == 0) continue;
                int k1 = ColoridofRow.indexOf(colorid.toString());
                int k2 = SizeidofCol.indexOf(sizeid.toString());
                Log.d(">>>>"," amount="+amt+"  rowid="+k1+"  colid="+k2);
                if (k1<0 || k2<0) continue;
                //显示该记录
                Float[] tempAmounts = datasetList.get(k1).getAmounts(); //取出   对应行的    数据行
                // Example: row 1, column 0, amount 5, with 3 sizes. Then amounts[0] = 5,
                // amounts[3] grows by 5, and sumAmounts[0] and sumAmounts[3] each grow by 5, so
                // the footer's last cell ends up holding the grand total.
                tempAmounts[k2] = amt;
                tempAmounts[iSizeCount] += amt;
                datasetList.get(k1).setAmounts(tempAmounts);
                sumAmounts[k2] += amt;
                sumAmounts[iSizeCount] += amt;
            }

            // The footer is built only after the loop, because getFooterView reads the finished
            // sumAmounts.
            mFooterView = getFooterView();
            rl_footer.addView(mFooterView);

            // One ScrollerCompat is shared by header, footer and rows, so a single fling drives
            // all of them.
            scrollerCompat = ScrollerCompat.create(this);
            gridheader.setScroller(scrollerCompat);
            gridfooter.setScroller(scrollerCompat);
            myAdapter.setScroller(scrollerCompat);


            lv.setOnListener(new HSListView.HScrollListViewListener() {
                @Override
                public void onTouchDown(float x, float y) {
                    // On touch, the start position is the header's offset, or the fling's current
                    // x if a fling is still running. The fling is then stopped and the position
                    // clamped; anything within 3 dp of the maximum snaps to the maximum.
                    scrollXPos = scrollerCompat.isFinished() ? gridheader.getScrollX() : scrollerCompat.getCurrX();
                    //停止滚动
                    scrollerCompat.abortAnimation();
                    if (scrollXPos < 0) {
                        scrollXPos = 0;
                    } else if (scrollXPos >= hScrollMaxWidth - ToolUtil.dp2px(getApplicationContext(), 3 )) {
                        scrollXPos = hScrollMaxWidth;
                    }
                    setViewPosition(scrollXPos);
                }

                @Override
                public void onSliding(int deltaXPos) {
                    // A drag adds its delta and is clamped to 0..hScrollMaxWidth. For example, a
                    // maximum of 200, a position of 190 and a delta of 30 give 200.
                    scrollXPos += deltaXPos;
                    if (scrollXPos < 0) {
                        scrollXPos = 0;
                    } else if (scrollXPos > hScrollMaxWidth) {
                        scrollXPos = hScrollMaxWidth;
                    }
                    setViewPosition(scrollXPos);
                }

                @Override
                public void onFling(int startX, int startY, int velocityX, int velocityY,
                                    int minX, int maxX, int minY, int maxY, int overX, int overY) {
                    // At the left edge flinging left, or at the right edge flinging right, the
                    // fling starts at that edge with zero x velocity. Otherwise it starts from the
                    // header's offset. The maximum x is always hScrollMaxWidth.
                    if (gridheader.getScrollX() <= 0 && velocityX <= 0 ) {
                        scrollerCompat.fling(0, startY, 0, velocityY, minX, hScrollMaxWidth, minY, maxY, overX, overY);
                    } else if (gridheader.getScrollX() >= hScrollMaxWidth && velocityX >= 0 ) {
                        scrollerCompat.fling(hScrollMaxWidth, startY, 0, velocityY, minX, hScrollMaxWidth, minY, maxY, overX, overY);
                    } else {
                        scrollerCompat.fling(gridheader.getScrollX(), startY, velocityX, velocityY, minX, hScrollMaxWidth, minY, maxY, overX, overY);
                    }
                    gridheader.postInvalidate();
                    gridfooter.postInvalidate();
                    // Visible rows are invalidated so they redraw while the fling runs.
                    for (int i = 0; i < lv.getChildCount(); i ++) {
                        if (lv.getChildAt(i).findViewById(R.id.hsl) != null) {
                            lv.getChildAt(i).findViewById(R.id.hsl).postInvalidate();
                        }
                    }
                    //滚动 记录 scrollXPos
                    scrollXPos = scrollerCompat.getFinalX();
                    if (myAdapter != null) {
                        myAdapter.setScrollXPos(scrollXPos);
                    }
                }

                @Override
                public void onTouchUp(float x, float y) {
                    // On release, the header's offset is taken as the truth and clamped again.
                    scrollXPos = gridheader.getScrollX();
                    if (scrollXPos < 0) {
                        scrollXPos = 0;
                    } else if (scrollXPos > hScrollMaxWidth) {
                        scrollXPos = hScrollMaxWidth;
                    }
                    setViewPosition(scrollXPos);
                }

                // Scrolls header, footer and every visible row that has an hsl to the same x. The
                // adapter keeps x for rows that are bound later.
                private void setViewPosition(int scrollXPos) {
                    gridheader.scrollTo(scrollXPos, 0);
                    gridfooter.scrollTo(scrollXPos, 0);
                    for (int i = 0; i < lv.getChildCount(); i ++) {
                        if (lv.getChildAt(i).findViewById(R.id.hsl) != null) {
                            lv.getChildAt(i).findViewById(R.id.hsl).scrollTo(scrollXPos, 0);
                        }
                    }
                    if (myAdapter != null)
                        myAdapter.setScrollXPos(scrollXPos);
                }
            });

            ViewGroup.LayoutParams params;
            params = lv.getLayoutParams();
            // The list is given the full height of its rows plus 10 px. For example, 4 rows of 40
            // px give 170.
            params.height = datasetList.size() * iItemHeight +10;
            lv.setLayoutParams(params);
            myAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            Log.d(">>>err",e.getMessage() );
            ToastUtil.makeText(this, "数据异常2:"+ e.getMessage(),Toast.LENGTH_SHORT).show();
        }
    }



    private View getHeaderView(JSONArray jarr){
        // The header reuses the row layout, and its first cell is the color column title.
        View header = View.inflate(this, R.layout.item_cxkczy2, null);
        ((TextView) header.findViewById(R.id.tv_title1)).setText("颜色");
        ((TextView) header.findViewById(R.id.tv_title1)).setTextColor(getResources().getColor(R.color.colorAccent));
        gridheader = (HScrollLayout) header.findViewById(R.id.hsl);
        // iSizeCount is set again from the stock response's size list.
        iSizeCount = jarr.length();
        SizeidofCol.clear();
        try {
            JSONObject a;
            for ( int i=0; i<iSizeCount; i++ ){
                a = jarr.getJSONObject(i);
                Long sizeid = a.getLong("sizeid");   //尺码ID
                //为gridheader添加列标题
                TextView tv_header = new TextView(this);
                tv_header.setText(a.getString("sizename"));
                tv_header.setWidth(iColWidth);
                tv_header.setHeight(iRowHeight);
                tv_header.setGravity(Gravity.CENTER);
                tv_header.setTextColor(getResources().getColor(R.color.colorAccent));
                gridheader.addView(tv_header);
                //记录列ID值
                SizeidofCol.add( sizeid.toString() );
            }
            //最后一列   小计
            TextView tv_header = new TextView(this);
            tv_header.setText("小计");
            tv_header.setWidth(iColWidth);
            tv_header.setHeight(iRowHeight);
            tv_header.setGravity(Gravity.CENTER);
            tv_header.setTextColor(getResources().getColor(R.color.colorAccent));
            gridheader.addView(tv_header);
            //记录列ID值
            SizeidofCol.add("-999");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Example: iColWidth1 100, iColWidth 80 and 3 sizes give a grid width of 100 + 80 × 4 =
        // 420 and a scroll width of 320.
        iGridWidth = iColWidth1 + iColWidth * ( iSizeCount + 1 );
        iScrollWidth = iColWidth * ( iSizeCount + 1 );

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) gridheader.getLayoutParams();
        lp.width = iGridWidth;
        gridheader.setLayoutParams(lp);
        //横向滚动最大值
        int temp = ToolUtil.getScreenWidth(this) - iColWidth1 - ToolUtil.dp2px(this,30);   // -限宽;
        // The maximum offset is the scrollable content width minus the width visible beside the
        // first column (screen minus first column minus 30 dp). A negative result becomes 0, which
        // means no sideways scrolling. For example, content of 320 against 530 visible gives 0.
        hScrollMaxWidth = iColWidth*(iSizeCount+1) - temp;
        if (hScrollMaxWidth<0) hScrollMaxWidth=0;
        return header;
    }

    private View getFooterView(){
        View footer = View.inflate(this, R.layout.item_cxkczy2, null);
        ((TextView) footer.findViewById(R.id.tv_title1)).setText("小计");
        gridfooter = (HScrollLayout) footer.findViewById(R.id.hsl);
        // One cell for each size plus the subtotal. Zero cells use the hint color.
        for (int i = 0; i <= iSizeCount; i ++ ){    //同行
            Float amt = sumAmounts[i];
            TextView tv_header = new TextView(this);
            tv_header.setText(ToolUtil.formatNumstr("" + amt) );
            tv_header.setWidth(iColWidth);
            tv_header.setHeight(iRowHeight);
            if (amt == 0)
                tv_header.setTextColor(getResources().getColor(R.color.textColorHint));
            tv_header.setGravity(Gravity.CENTER);
            gridfooter.addView(tv_header);
        }

        LinearLayout.LayoutParams lp;
        lp = (LinearLayout.LayoutParams) gridheader.getLayoutParams();   //与gridheader保持同宽
        // The width is the size columns plus subtotal, without the fixed first column, the same as
        // each row.
        lp.width = iScrollWidth;
        gridfooter.setLayoutParams(lp);
        return footer;
    }


    /**
     * Binds each datasetList row as its color name plus a sideways-scrolling strip of amount
     * cells. It remembers the last scroll offset, so new and recycled rows line up with the
     * header.
     */
    public class MyAdapter extends BaseAdapter {
        private Context mContext;
        private ScrollerCompat mScrollerCompat;
        private int scrollXPos = 0;
        private MyAdapter.ViewHolder mHolder;
        public MyAdapter(Context context) {
            mContext = context;
        }
        public void setScroller(ScrollerCompat scrollerCompat) {
            mScrollerCompat = scrollerCompat;
        }
        @Override
        public int getCount() {
            return datasetList.size();
        }
        @Override
        public Object getItem(int i) {
            return datasetList.get(i);
        }
        @Override
        public long getItemId(int i) {
            // Every row reports id 0.
            return 0;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            // New rows get a holder. A recycled row has its old cells removed, and the cells are
            // rebuilt for the new position.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_cxkczy2, null);
                mHolder = new MyAdapter.ViewHolder();
                mHolder.tv_title1 = (TextView) convertView.findViewById(R.id.tv_title1);
                mHolder.hScrollLayout = (HScrollLayout) convertView.findViewById(R.id.hsl);
                convertView.setTag(mHolder);
            } else {
                mHolder = (MyAdapter.ViewHolder) convertView.getTag();
                mHolder.hScrollLayout.removeAllViews();
            }
            //为当前行   添加各列内容
            AmountOfColorSize bean = datasetList.get(position);
            mHolder.tv_title1.setText( bean.getColorname() );
            // iSizeCount + 1 cells, the last one being the row subtotal. Zero amounts use the hint
            // color.
            for (int i = 0; i <= iSizeCount; i++) {    //同行
                TextView textView = new TextView(Firsthouse_handActivity.this);
                Float amt = bean.getAmounts()[i];
                textView.setText( ToolUtil.formatNumstr("" + amt) );
                if (amt == 0)
                    textView.setTextColor(getResources().getColor(R.color.textColorHint));
                textView.setWidth(iColWidth);
                textView.setHeight(iRowHeight);
                textView.setGravity(Gravity.CENTER);
                mHolder.hScrollLayout.addView(textView);
            }
            LinearLayout.LayoutParams lp;
            lp = (LinearLayout.LayoutParams) gridheader.getLayoutParams();   //与gridheader保持同宽
            lp.width = iScrollWidth;
            mHolder.hScrollLayout.setLayoutParams(lp);

            if (mHolder.hScrollLayout != null && mScrollerCompat != null) {
                mHolder.hScrollLayout.setScroller(mScrollerCompat);
            }
            //滚动到 此前 记录的滚动pos
            if (scrollXPos != 0 || mScrollerCompat == null || mScrollerCompat.isFinished()) {
                mHolder.hScrollLayout.scrollTo(scrollXPos, 0);
            } else if (mScrollerCompat != null) {
                mHolder.hScrollLayout.scrollTo(mScrollerCompat.getCurrX(), 0);
            }

            return convertView;
        }

        //记录滚动pos
        public void setScrollXPos(int scrollXPos) {
            this.scrollXPos = scrollXPos;
        }

        class ViewHolder {
            TextView tv_title1;
            HScrollLayout hScrollLayout;    //横向滚动视图
        }

    }

}
