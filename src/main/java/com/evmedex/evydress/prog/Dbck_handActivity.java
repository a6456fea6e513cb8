/*
 * Adds one ware to a note. The user types or scans a ware number, or picks one in
 * WareHelpActivity, and the ware's price, image, colors and sizes are fetched and shown. The
 * chosen colors × sizes with one quantity are then posted to the note. Each server call builds a
 * JSON data object, wraps it with a signature, posts it on a new thread through AccessNetwork, and
 * handles the reply in a Handler that branches on the reply's code: 0 shows the message, negative
 * re-logs in, positive succeeds. noteno and houseid come from Dbck_noteActivity.instance and
 * signing info from DbckActivity.instance, so both must already exist. A stock grid (colors as
 * rows, sizes plus a subtotal as columns) is built from a further call, and its header, footer and
 * rows share one horizontal scroller.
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
 * 内部接口：
 * 1、根据商品ID获取商品详情：allotoutm/getware.do POST
 * 2、商品写入单据：allotoutm/writeware.do POST
 */
public class Dbck_handActivity extends BaseNoteHandActivity{
    /**
     * When the price box loses focus, re-reads the typed price rounded to 2 decimals, recomputes
     * totalcurr as price × totalamt and writes both back as normalized text. For example, a price
     * of 12.5 with totalamt 4 gives 50.00.
     */
    View.OnFocusChangeListener onMyFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // With no ware loaded, price edits are not parsed at all.
            if (wareid<=0) return;
            if (!hasFocus && view.getId() == R.id.edit_price) {
                // An empty box or text that is not a number both become a price of 0 rather than
                // an error.
                if (editPrice.getText().toString().equals("")) {
                    price = 0f;
                } else {
                    try {
                        price = ToolUtil.formatFloat(Float.parseFloat(editPrice.getText().toString()), 2);
                    } catch (NumberFormatException e) {
                        price = 0f;
                    }
                }
                totalcurr=ToolUtil.formatDouble(price * totalamt, 2);
                editPrice.setText(ToolUtil.formatNumber(price, 2));
                editCurr.setText(ToolUtil.formatNumber(totalcurr, 2));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // The layout holds discount and price0 fields that initView hides.
        setContentView(R.layout.activity_cgrk_hand);

        // myInit runs before the title is set and before the note data are read, so that it cannot
        // overwrite them.
        myInit(true);
        textTitle.setText("增加商品");
        // The note number and warehouse are taken from the note screen's static instance. Every
        // request below sends this noteno, and myLoadware also sends this houseid.
        noteno=Dbck_noteActivity.instance.getNoteno();
        houseid=Dbck_noteActivity.instance.houseid;
        initView();
    }

    /**
     * 控件初始化
     */
    private MyAdapter myAdapter;
    /**
     * Hides the discount and price0 rows, binds the stock grid adapter, and wires the ware-number
     * box, the help item and the quantity picker.
     */
    private void initView(){
        findViewById(R.id.ll_discount).setVisibility(View.INVISIBLE);
        findViewById(R.id.ll_price0).setVisibility(View.INVISIBLE);
        findViewById(R.id.ll_edit_discount).setVisibility(View.INVISIBLE);
        findViewById(R.id.ll_edit_price0).setVisibility(View.INVISIBLE);
        myAdapter = new MyAdapter(this);
        lv.setAdapter(myAdapter);

        // Price is only recalculated on focus loss, not on every keystroke.
        editPrice.setOnFocusChangeListener(onMyFocusChangeListener);

        TextWatcher watcher=new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The listener is detached before setText because setText would otherwise fire
                // onTextChanged again and recurse without end. It is re-attached right after, with
                // the cursor moved to the end of the upper-cased text.
                editWareno.removeTextChangedListener(this);
                editWareno.setText(charSequence.toString().toUpperCase());
                editWareno.setSelection(charSequence.toString().length());
                editWareno.addTextChangedListener(this);
                // Any edit to the ware number after a ware was loaded drops that ware and clears
                // the screen, so a save can never pair a new number with old details.
                if (wareid>0) {
                    wareid=0L;
                    myClearScr();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
        editWareno.addTextChangedListener(watcher);
        editWareno.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only editor action id 3 starts a lookup by the typed number. Both branches
                // return false, so default handling of the action still runs.
                if (i==3) {
                    myGetWareByNo(editWareno.getText().toString().toUpperCase());
                    return false;
                } else {
                    return false;
                }
            }
        });
        itemWareno=(LSettingItem) findViewById(R.id.item_wareno);
        itemWareno.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                // Picking a ware by help clears sFindbox first, so the help screen opens with no
                // preset filter. The multi-match path in myGetWareByNo presets it instead. Request
                // code 110 is the one onActivityResult checks.
                if (!editWareno.isFocused()) editWareno.requestFocus();
                Intent intent = new Intent();
                intent.setClass(Dbck_handActivity.this, WareHelpActivity.class);
                WareHelpActivity.sFindbox="";
                startActivityForResult(intent, 110);
            }
        });

        // The activity itself receives quantity changes from npCount.
        npCount.setModifyListener(this);
    }

    /**
     * Total quantity is the picker count times colors × sizes, using the sizes of
     * colorAdapter.getData() and sizeAdapter.getData(). For example, count 2 with 3 colors and 4
     * sizes gives 24; at price 10 the amount shown is 240.00. Both adapters must exist, which only
     * happens after myShowware.
     */
    @Override
    protected void myCalculator() {
        Integer ii=colorAdapter.getData().size() * sizeAdapter.getData().size();
        totalamt=(float)Integer.parseInt(npCount.getNumber()) * ii;
        editAmount.setText(ToolUtil.formatNumstr(""+totalamt));

        double d1 = totalamt.floatValue();
        double d2 = price.floatValue();
        Double dd = d1 * d2;
        editCurr.setText(ToolUtil.formatNumber(dd, 2));
    }
    /**
     * 保存当前商品到单据
     */
    @Override
    public void myRightButtonClick(){
        // Moving focus to textWarename makes editPrice lose focus if it had it. That runs
        // onMyFocusChangeListener, so price holds the typed value before the payload below is
        // built.
        textWarename.setFocusable(true);
        textWarename.setFocusableInTouchMode(true);
        textWarename.requestFocus();
        // Saving needs, in order: a loaded ware, at least one color, at least one size, and a
        // non-zero count. The first missing one shows a toast and stops.
        if (wareid<=0) {
            ToastUtil.makeText(this, "请先选择商品，输入数据后才能保存!", Toast.LENGTH_SHORT).show();
            return;
        }

        if (colorAdapter.getSelectColor().size()==0) {
            ToastUtil.makeText(this, "请选择商品颜色!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (sizeAdapter.getSelectSize().size()==0) {
            ToastUtil.makeText(this, "请选择商品尺码!", Toast.LENGTH_SHORT).show();
            return;
        }
        Integer iAmount=Integer.parseInt(npCount.getNumber());
        if (iAmount==0) {
            ToastUtil.makeText(this, "请选择数量!", Toast.LENGTH_SHORT).show();
            return;
        }

        // The payload sends one amountlist entry for every selected color × size pair, each with
        // the same amount. For example, 2 colors and 3 sizes give 6 entries.
        JSONObject jsonObject1 = new JSONObject();
        try {
            jsonObject1.put("noteno", noteno);
            jsonObject1.put("wareid", wareid);

            JSONArray jsonArray=new JSONArray();
            int ci=colorAdapter.getSelectColor().size();
            for (int i = 0; i < ci; i++) {
                Long colorid=colorAdapter.getSelectColor().get(i).getColorid();
                int si=sizeAdapter.getSelectSize().size();
                for (int j = 0; j < si; j++) {
                    Long sizeid=sizeAdapter.getSelectSize().get(j).getSizeid();
                    JSONObject jsonObject2 = new JSONObject();
                    jsonObject2.put("colorid", colorid);
                    jsonObject2.put("sizeid", sizeid);
                    jsonObject2.put("amount", iAmount);
                    jsonObject2.put("price0", price0);
                    jsonObject2.put("price", price);
                    jsonObject2.put("discount", discount);
                    // Each entry's curr is amount × price × discount rounded to 2 decimals. For
                    // example, amount 5, price 12.5 and discount 1 give 62.5.
                    jsonObject2.put("curr", ToolUtil.formatDouble(iAmount * price*discount, 2));
                    jsonArray.put(jsonObject2);
                }
            }
            jsonObject1.put("amountlist", jsonArray);

        } catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }

        // The sign is pasted into the envelope without quotes, so getSign's output must already be
        // a valid JSON value.
        String sSign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), DbckActivity.instance.progtitle);
        String sendstring = "{\"sign\":" + sSign + ",\"data\":" + jsonObject1 + "}";
        String url = userInfo.getApiurl() + "allotoutm/writeware.do";

        // The Handler runs replies on the thread that created it, here the UI thread, so it can
        // touch views after the network thread finishes.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Messages with any other what value are ignored.
                if (msg.what != 291) return;
                String val = msg.obj.toString();
                try {
                    JSONObject j1 = new JSONObject(val);
                    int code = j1.getInt("code");
                    if (code == 0) {
                        ToastUtil.makeText(Dbck_handActivity.this, j1.getString("msg"), Toast.LENGTH_SHORT).show();
                        CustomProgressDialog.dismissprogress();;
                    } else if (code<0) {
                        Dbck_handActivity.this.setMsg(j1.getString("msg"));
                        myRelogin(Dbck_handActivity.this);
                    } else {

                        // On success the ware is cleared so the next one can be entered right
                        // away. Clearing the number box fires the watcher, but wareid is already
                        // 0, so that does not clear the screen a second time. haveChange makes
                        // myReturn refresh the note's item list.
                        CustomProgressDialog.dismissprogress();
                        wareid=0L;
                        editWareno.setText("");
                        editWareno.requestFocus();
                        System.out.println(">>>>>abc  1111");
                        myClearScr();
                        System.out.println(">>>>>abc  2222");

                        ToastUtil.makeText(Dbck_handActivity.this, "增加成功，请继续增加下一个...", Toast.LENGTH_SHORT).show();

                        System.out.println(">>>>>abc  3333");

                        myGotoTop();
                        System.out.println(">>>>>abc  4444");
                        if (haveChange==false)
                            haveChange=true;
                    }
                } catch (JSONException ex) {
                    CustomProgressDialog.dismissprogress();
                    ToastUtil.makeText(Dbck_handActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                    ex.printStackTrace();
                }
            }
        };

        // The progress dialog opens before the request thread starts. The code-0, success and
        // parse-error branches dismiss it.
        CustomProgressDialog.showprogress(this, "", false);
        new Thread(new AccessNetwork("POST", url, sendstring, handler)).start();
    }

    /**
     * 显示从HELP中返回的信息
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a positive resultCode is handled. Activity.RESULT_OK (-1) and RESULT_CANCELED (0)
        // both return here, so the help screen must finish with a positive code.
        if (resultCode <= 0) return;
        if (requestCode == 110) {
            textWarename.setText(data.getStringExtra("warename"));
            // setText fires the watcher, which resets wareid to 0 and clears the screen if a ware
            // was loaded. wareid must therefore be assigned after this line, not before it.
            editWareno.setText(data.getStringExtra("wareno"));
            wareid=data.getLongExtra("wareid", 0);
            myLoadware(wareid);
        }
    }

    @Override
    public void onBackPressed() {
        // Back press goes through myReturn so that a changed note is refreshed before closing.
        myReturn();
    }

    @Override
    protected void myReturn() {
        // The note screen is told to refresh and re-query only if at least one ware was saved
        // here.
        if (haveChange) {
            if (Dbck_noteActivity.instance.haveRefushItem==false)
                Dbck_noteActivity.instance.haveRefushItem=true;
            Dbck_noteActivity.instance.myFind();
        }
        finish();
    }

    /**
     * 根据扫描条码，搜索对于的商品
     */
    private void myGetWareByNo(String sFindbox) {
        // An empty number is ignored. The number is kept on the instance so that a multi-match
        // reply can pass it to the help screen.
        if (sFindbox.equals("")) return;
        this.sFindbox = sFindbox;
        JSONObject jsonObject1 = new JSONObject();
        try {
            // Only wareid is requested, and a page size of 2 is enough to tell one match from
            // several.
            jsonObject1.put("fieldlist", "a.wareid");
            jsonObject1.put("page", 1);
            jsonObject1.put("pagesize", 2);
            jsonObject1.put("wareno", sFindbox);
        } catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }

        String sSign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), DbckActivity.instance.progtitle);
        String sendstring = "{\"sign\":" + sSign + ",\"data\":" + jsonObject1 + "}";
        String url = userInfo.getApiurl() + "warecode/list.do";

        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what != 291) return;
                String val = msg.obj.toString();
                try {
                    JSONObject j1 = new JSONObject(val);
                    int code = j1.getInt("code");
                    if (code == 0) {
                        ToastUtil.makeText(Dbck_handActivity.this, j1.getString("msg"), Toast.LENGTH_SHORT).show();
                        CustomProgressDialog.dismissprogress();
                    } else if (code<0) {
                        Dbck_handActivity.this.setMsg(j1.getString("msg"));
                        myRelogin(Dbck_handActivity.this);
                    } else {
                        JSONObject j2 = new JSONObject(j1.getString("data"));
                        Integer iCount = j2.getInt("total");
                        // The reply's total picks the path. With 0 matches the box is cleared.
                        // With exactly 1, that ware's details load directly. With more, for
                        // example 5, the help screen opens pre-filtered with the typed number so
                        // the user can choose.
                        if (iCount==0) {
                            ToastUtil.makeText(Dbck_handActivity.this, "未找到商品:"+editWareno.getText().toString(), Toast.LENGTH_SHORT).show();
                            CustomProgressDialog.dismissprogress();;
                            editWareno.setText("");
                            editWareno.requestFocus();
                            return;
                        }
                        else if (iCount==1) {
                            JSONArray jsonArray=new JSONArray(j2.getString("list"));
                            JSONObject j3 = jsonArray.getJSONObject(0);
                            wareid=j3.getLong("wareid");
                            myLoadware(wareid);
                        }
                        else {
                            Intent intent = new Intent();
                            intent.setClass(Dbck_handActivity.this, WareHelpActivity.class);
                            WareHelpActivity.sFindbox = Dbck_handActivity.this.sFindbox;
                            startActivityForResult(intent, 110);
                        }
                        CustomProgressDialog.dismissprogress();;
                    }
                } catch (JSONException ex) {
                    CustomProgressDialog.dismissprogress();
                    ToastUtil.makeText(Dbck_handActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                    ex.printStackTrace();
                }
            }
        };

        CustomProgressDialog.showprogress(this, "", false);
        new Thread(new AccessNetwork("POST", url, sendstring, handler)).start();
    }

    /**
     * 获取商品详情
     */
    private void myLoadware(Long wareId) {
        // The screen is cleared before the request, so old ware data never shows while the new
        // ware loads.
        myClearScr();

        JSONObject jsonObject1 = new JSONObject();
        try {
            // The request carries the note and warehouse together with the ware. The reply's data
            // string is passed whole to myShowware.
            jsonObject1.put("wareid", wareId);
            jsonObject1.put("noteno", noteno);
            jsonObject1.put("houseid", houseid);
        } catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }

        String sSign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), DbckActivity.instance.progtitle);
        String sendstring = "{\"sign\":" + sSign + ",\"data\":" + jsonObject1 + "}";
        String url = userInfo.getApiurl() + "allotoutm/getware.do";

        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what != 291) return;
                String val = msg.obj.toString();
                try {
                    JSONObject j1 = new JSONObject(val);
                    int code = j1.getInt("code");
                    if (code == 0) {
                        ToastUtil.makeText(Dbck_handActivity.this, j1.getString("msg"), Toast.LENGTH_SHORT).show();
                        CustomProgressDialog.dismissprogress();;
                    } else if (code<0) {
                        Dbck_handActivity.this.setMsg(j1.getString("msg"));
                        myRelogin(Dbck_handActivity.this);
                    } else {
                        myShowware(j1.getString("data"));
                        CustomProgressDialog.dismissprogress();;
                    }
                } catch (JSONException ex) {
                    CustomProgressDialog.dismissprogress();
                    ToastUtil.makeText(Dbck_handActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                    ex.printStackTrace();
                }
            }
        };

        CustomProgressDialog.showprogress(this, "", false);
        new Thread(new AccessNetwork("POST", url, sendstring, handler)).start();
    }

    /**
     * 显示商品详情信息
     * @param s
     */
    private void myShowware(String s) {
        // Only the first element of the reply's list is used. retailsale and price arrive as
        // strings and are parsed to floats.
        llColorAndSizeGrid.setVisibility(View.VISIBLE);
        try {
            JSONObject json = new JSONObject(s);
            JSONArray jsonArray=new JSONArray(json.getString("list"));
            JSONObject j1=jsonArray.getJSONObject(0);
            retailsale=Float.parseFloat(j1.getString("retailsale"));
            price=Float.parseFloat(j1.getString("price"));
            editRetailsale.setText(ToolUtil.formatNumber(retailsale, 2));
            editPrice.setText(ToolUtil.formatNumber(price, 2));
            sImagename = j1.getString("imagename");
            textWarename.setText(j1.getString("warename"));
            textUnits.setText(j1.getString("units"));
            if (! ToolUtil.isNull(sImagename)) {
                // The image is asked for as a 100×100 fill-resized copy through the query string.
                // The default ware picture is shown while loading, on failure, and when there is
                // no image name.
                String sUrl = Constant.ALIOSS_FILE_HOST +sImagename + "?x-oss-process=image/resize,m_fill,h_100,w_100";
                RequestOptions options = new RequestOptions()
                        .placeholder(R.drawable.pict_defa_ware)
                        .fallback(R.drawable.pict_defa_ware)
                        .error(R.drawable.pict_defa_ware);
                Glide.with(this).load(sUrl).apply(options).into(imageWare);
            } else {
                imageWare.setImageResource(R.drawable.pict_defa_ware);
            }
            // Both lists are rebuilt from the reply with selbj 0, so a newly loaded ware starts
            // with no color or size selected.
            listColor.clear();
            listSize.clear();

            JSONArray jsonSize=new JSONArray(j1.getString("sizelist"));
            // iSizeCount is set here from the ware's size list. getHeaderView overwrites it later
            // from the stock reply's size list.
            iSizeCount=jsonSize.length();
            for (int i=0; i<iSizeCount; i++) {
                JSONObject jsonObject = jsonSize.getJSONObject(i);
                Sizecode oSize = new Sizecode();
                oSize.setSizeid(jsonObject.getLong("sizeid"));
                oSize.setSizename(jsonObject.getString("sizename"));
                oSize.setSelbj(0);
                listSize.add(oSize);
            }

            JSONArray jsonColor=new JSONArray(j1.getString("colorlist"));
            iColorCount=jsonColor.length();
            for (int i=0; i<iColorCount; i++) {
                JSONObject jsonObject = jsonColor.getJSONObject(i);
                Colorcode oColor = new Colorcode();
                oColor.setColorid(jsonObject.getLong("colorid"));
                oColor.setColorname(jsonObject.getString("colorname"));
                oColor.setSelbj(0);
                listColor.add(oColor);
            }

            // The adapters are created on the first load and then fed new data. The check
            // listeners are re-attached after either path.
            if (colorAdapter==null) {
                colorAdapter = new ColorGridViewAdapter(this, listColor);
                gvColor.setAdapter(colorAdapter);
            } else {
                colorAdapter.onDataChange(listColor);
            }
            if (sizeAdapter==null) {
                sizeAdapter = new SizeGridViewAdapter(this, listSize);
                gvSize.setAdapter(sizeAdapter);
            } else {
                sizeAdapter.onDataChange(listSize);
            }
            sizeAdapter.setOnCheckedStateListener(this);
            colorAdapter.setOnCheckedStateListener(this);
            llShowkc.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            ToastUtil.makeText(this, "数据异常:"+e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 读取商品库存及尺码、颜色标题
     */
    @Override
    protected void myLoadKc(final Long wareId, final Long houseId, final String day) {
        // Uses DbckActivity.instance's user info and relogin rather than this activity's. The
        // reply's msg is stored on DbckActivity for every code.
        CustomProgressDialog.showprogress(this, "", false);

        String url = DbckActivity.instance.getUserInfo().getApiurl() + "waresum/getWareAmountAndTitle";
        JSONObject j1 = new JSONObject();
        try {
            // The day string is sent as daystr alongside the ware and warehouse.
            j1.put("wareid", wareId);
            j1.put("daystr", day);
            j1.put("houseid", houseId);
        } catch (JSONException ex) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        String d = "{\"sign\":" + HttpUtil.getSign(DbckActivity.instance.getUserInfo().getAccid(), DbckActivity.instance.getUserInfo().getUserid(), DbckActivity.instance.getUserInfo().getAccesskey(), DbckActivity.instance.progtitle) + ",\"data\":" + j1 + "}";

        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what != 291) return;
                String val = msg.obj.toString();
                try {
                    JSONObject json = new JSONObject(val);
                    int code = json.getInt("code");
                    String sMsg = json.getString("msg");
                    DbckActivity.instance.setMsg(sMsg);
                    if (code == 0) {
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(Dbck_handActivity.this, sMsg, Toast.LENGTH_SHORT).show();
                    } else if (code<0) {
                        DbckActivity.instance.myRelogin();
                    } else {
                        // kcisload is set only after the stock grid has been built from a positive
                        // reply.
                        myLoadWareKc(json.getString("data"));
                        kcisload = true;
                        CustomProgressDialog.dismissprogress();
                    }
                } catch (JSONException ex) {
                    CustomProgressDialog.dismissprogress();
                    ToastUtil.makeText(Dbck_handActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                    ex.printStackTrace();
                }
            }
        };

        new Thread(new AccessNetwork("POST", url, d, handler)).start();
    }

    /**
     * 读取并显示商品库存
     */
    private void myLoadWareKc(String s) {
        // The id-to-index lists and row data are cleared first, because every lookup below maps an
        // id to a position in them.
        ColoridofRow.clear();
        SizeidofCol.clear();
        datasetList.clear();

        try {
            JSONObject j1 = new JSONObject(s);
            // The header must be built before any amounts. It sets iSizeCount and fills
            // SizeidofCol, which size the arrays and resolve columns below.
            mHeadView = getHeaderView(new JSONArray(j1.getString("sizelist")));
            rl_title.addView(mHeadView);
            rl_title.setBackgroundResource(R.drawable.et_underline_selector);

            // Every amount array has iSizeCount + 1 slots, and the last one holds the subtotal.
            // sumAmounts is the footer's total row in the same shape.
            sumAmounts = new Float[iSizeCount+1];
            for (int i=0; i<=iSizeCount; i++) sumAmounts[i]=0f;

            JSONArray colorList = new JSONArray(j1.getString("colorlist"));
            Integer ii = colorList.length();
            for (int i = 0; i < ii; i++) {
                JSONObject j2 = colorList.getJSONObject(i);
                AmountOfColorSize item = new AmountOfColorSize();
                item.setColorid(j2.getLong("colorid"));
                item.setColorname(j2.getString("colorname"));
                Float[] m1 = new Float[iSizeCount+1];
                for (int i1=0; i1<=iSizeCount; i1++) m1[i1]=0f;
                item.setAmounts(m1);

                // ColoridofRow keeps color ids as strings in row order, so indexOf on a color id
                // gives that color's row.
                ColoridofRow.add(item.getColorid().toString());
                datasetList.add(item);
            }

            JSONArray kcList = new JSONArray(j1.getString("kclist"));
            ii = kcList.length();
            for (int i = 0; i < ii; i++) {
                JSONObject j2 = kcList.getJSONObject(i);
                Long lColorid = j2.getLong("colorid");
                Long lSizeid = j2.getLong("sizeid");
                Float fAmount = Float.parseFloat(j2.getString("amount"));
                // Zero amounts are skipped. Entries whose color or size is not in the title lists
                // are dropped. For example, with sizes S and M and red lines of S 3 and M 2, red's
                // row becomes [3, 2, 5] and the footer becomes [3, 2, 5].
                if (fAmount != 0) {
                    int iRowid = ColoridofRow.indexOf(lColorid.toString());
                    int iColid = SizeidofCol.indexOf(lSizeid.toString());
                    Log.d(">>>>", " amount=" + fAmount + "  rowid=" + iRowid + "  colid=" + iColid);
                    if (iRowid >= 0 && iColid >= 0) {
                        Float[] pa=datasetList.get(iRowid).getAmounts();
                        pa[iColid]=fAmount;
                        pa[iSizeCount]=pa[iSizeCount]+fAmount;
                        datasetList.get(iRowid).setAmounts(pa);
                        // 合计行
                        sumAmounts[iColid] = sumAmounts[iColid] + fAmount;
                        sumAmounts[iSizeCount] = sumAmounts[iSizeCount] + fAmount;
                    }
                }
            }

            mFooterView=getFooterView();
            rl_footer.addView(mFooterView);

            // One ScrollerCompat drives the header, the footer and every row, so all of them
            // scroll in step.
            scrollerCompat = ScrollerCompat.create(this);
            gridheader.setScroller(scrollerCompat);
            gridfooter.setScroller(scrollerCompat);
            myAdapter.setScroller(scrollerCompat);

            lv.setOnListener(new HSListView.HScrollListViewListener() {

                @Override
                public void onTouchDown(float x, float y) {
                    // A touch stops any fling where it currently is. A position within 3dp of the
                    // right edge snaps to the edge.
                    scrollXPos = scrollerCompat.isFinished() ? gridheader.getScrollX() : scrollerCompat.getCurrX();
                    scrollerCompat.abortAnimation();
                    if (scrollXPos < 0) {
                        scrollXPos = 0;
                    } else if (scrollXPos >= hScrollMaxWidth - ToolUtil.dp2px(getApplicationContext(), 3)) {
                        scrollXPos = hScrollMaxWidth;
                    }
                    setViewPosition(scrollXPos);
                }

                @Override
                public void onSliding(int dx) {
                    // Dragging moves by dx, kept within 0..hScrollMaxWidth.
                    scrollXPos += dx;
                    if (scrollXPos < 0) {
                        scrollXPos = 0;
                    } else if (scrollXPos > hScrollMaxWidth) {
                        scrollXPos = hScrollMaxWidth;
                    }
                    setViewPosition(scrollXPos);
                }

                @Override
                public void onFling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY, int overX, int overY) {
                    // A fling that starts at an edge and pushes outward gets zero horizontal
                    // velocity, so it does not move past that edge. Otherwise it starts from the
                    // header's current offset.
                    if (gridheader.getScrollX() <= 0 && velocityX <= 0) {
                        scrollerCompat.fling(0, startY, 0, velocityY, minX, hScrollMaxWidth, minY, maxY, overX, overY);
                    } else if (gridheader.getScrollX() >= hScrollMaxWidth && velocityX >= 0) {
                        scrollerCompat.fling(hScrollMaxWidth, startY, 0, velocityY, minX, hScrollMaxWidth, minY, maxY, overX, overY);
                    } else {
                        scrollerCompat.fling(gridheader.getScrollX(), startY, velocityX, velocityY, minX, hScrollMaxWidth, minY, maxY, overX, overY);
                    }

                    gridheader.postInvalidate();
                    gridfooter.postInvalidate();
                    for (int i = 0; i < lv.getChildCount(); i++) {
                        if (lv.getChildAt(i).findViewById(R.id.hsl) != null) {
                            lv.getChildAt(i).findViewById(R.id.hsl).postInvalidate();
                        }
                    }

                    // The fling's end position is stored up front, so rows bound later scroll to
                    // where the fling will stop.
                    scrollXPos = scrollerCompat.getFinalX();
                    if (myAdapter != null) {
                        myAdapter.setScrollXPos(scrollXPos);
                    }
                }

                @Override
                public void onTouchUp(float x, float y) {
                    scrollXPos = gridheader.getScrollX();
                    if (scrollXPos < 0) {
                        scrollXPos = 0;
                    } else if (scrollXPos > hScrollMaxWidth) {
                        scrollXPos = hScrollMaxWidth;
                    }
                    setViewPosition(scrollXPos);
                }

                // Scrolls the header, the footer and each visible row's hsl to the same x, and
                // tells the adapter that x for rows bound later.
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

            ViewGroup.LayoutParams layoutParams = lv.getLayoutParams();
            // The height is set to fit every color row plus 10 pixels.
            layoutParams.height = datasetList.size() * iItemHeight + 10;
            lv.setLayoutParams(layoutParams);

            myAdapter.notifyDataSetChanged();
        } catch (JSONException ex) {
            Log.d(">>>err",ex.getMessage());
            ToastUtil.makeText(this, "数据异常2:"+ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the header with one cell per size plus a trailing subtotal cell. SizeidofCol is
     * filled in the same order, and "-999" takes the subtotal slot, so column indexes match the
     * amount arrays.
     */
    private View getHeaderView(JSONArray jaSize) {
        View mHeaderView = View.inflate(this, R.layout.item_cxkczy2, null);
        TextView tv_title1 = (TextView) mHeaderView.findViewById(R.id.tv_title1);
        tv_title1.setText("颜色");
        tv_title1.setTextColor(getResources().getColor(R.color.colorAccent));

        gridheader = (HScrollLayout)mHeaderView.findViewById(R.id.hsl);
        iSizeCount = jaSize.length();
        // 存放所有尺码id值
        SizeidofCol.clear();
        try {
            for (int i = 0; i < iSizeCount; i++) {
                JSONObject j1 = jaSize.getJSONObject(i);
                Long lSizeid = j1.getLong("sizeid");
                TextView textView = new TextView(this);
                textView.setText(j1.getString("sizename"));
                textView.setWidth(iColWidth);
                textView.setHeight(iRowHeight);
                textView.setGravity(Gravity.CENTER);
                textView.setTextColor(getResources().getColor(R.color.colorAccent));
                gridheader.addView(textView);
                SizeidofCol.add(lSizeid.toString());
            }
            TextView textView = new TextView(this);
            textView.setText("小计");
            textView.setWidth(iColWidth);
            textView.setHeight(iRowHeight);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(getResources().getColor(R.color.colorAccent));
            gridheader.addView(textView);
            SizeidofCol.add("-999");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //必须重新设定 长度大于layout的长度
        iGridWidth = iColWidth1 + iColWidth * (iSizeCount + 1);
        iScrollWidth = iColWidth * (iSizeCount + 1);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) gridheader.getLayoutParams();
        layoutParams.width = iGridWidth;
        gridheader.setLayoutParams(layoutParams);
        int currentWidth = ToolUtil.getScreenWidth(this) - iColWidth1 - ToolUtil.dp2px(this, 30);
        hScrollMaxWidth = iColWidth*(iSizeCount+1) - currentWidth;  // 尺码小计列
        if (hScrollMaxWidth<0) hScrollMaxWidth=0;

        return mHeaderView;
    }

    /**
     * Builds the total row from sumAmounts, so it must run after the amounts are summed. It reads
     * gridheader's layout params, so the header must be built first.
     */
    private View getFooterView() {
        View mFooterView=View.inflate(this, R.layout.item_cxkczy2, null);
        TextView tv_title1 = (TextView) mFooterView.findViewById(R.id.tv_title1);
        tv_title1.setText("小计");

        gridfooter = (HScrollLayout)mFooterView.findViewById(R.id.hsl);
        for (int j = 0; j <= iSizeCount; j++){
            Float fAmt=sumAmounts[j];
            TextView textView = new TextView(this);
            textView.setText(ToolUtil.formatNumstr(""+fAmt));
            textView.setWidth(iColWidth);
            textView.setHeight(iRowHeight);
            // Zero totals, like zero cells in the rows, use the hint text color.
            if ( fAmt==0) textView.setTextColor(getResources().getColor(R.color.textColorHint));
            textView.setGravity(Gravity.CENTER);
            gridfooter.addView(textView);
        }

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) gridheader.getLayoutParams();
        layoutParams.width = iScrollWidth;
        gridfooter.setLayoutParams(layoutParams);

        return mFooterView;
    }

    /**
     * Binds datasetList to rows. Each row shows the color name and a horizontally scrolled strip
     * of iSizeCount + 1 amount cells.
     */
    public class MyAdapter extends BaseAdapter {
        private Context mContext;
        private int scrollXPos;
        private ViewHolder mHolder;
        private ScrollerCompat mScrollerCompat;

        public MyAdapter(Context context) {
            mContext = context;
        }

        /**
         * The shared scroller is attached to each row's strip as the row is bound.
         */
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = Dbck_handActivity.this.getLayoutInflater().inflate(R.layout.item_cxkczy2, null);
                mHolder = new ViewHolder();
                mHolder.tv_title1 = (TextView) convertView.findViewById(R.id.tv_title1);
                mHolder.hScrollLayout = (HScrollLayout) convertView.findViewById(R.id.hsl);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
                // A reused row still holds the old cells, so they are removed before new ones are
                // added.
                mHolder.hScrollLayout.removeAllViews();
            }

            AmountOfColorSize item = datasetList.get(position);
            mHolder.tv_title1.setText(item.getColorname());

            // The loop runs through index iSizeCount, so the subtotal slot is shown as the last
            // cell.
            for (int i = 0; i <= iSizeCount; i++) {
                TextView textView = new TextView(Dbck_handActivity.this);
                Float fAmt=item.getAmounts()[i];
                textView.setText(ToolUtil.formatNumstr("" + fAmt));
                // 无库存数据色彩处理
                if (fAmt == 0) textView.setTextColor(getResources().getColor(R.color.textColorHint));
                textView.setWidth(iColWidth);
                textView.setHeight(iRowHeight);
                textView.setGravity(Gravity.CENTER);
                mHolder.hScrollLayout.addView(textView);
            }

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) gridheader.getLayoutParams();
            layoutParams.width = iScrollWidth;
            mHolder.hScrollLayout.setLayoutParams(layoutParams);

            if (mHolder.hScrollLayout != null && mScrollerCompat != null) {
                mHolder.hScrollLayout.setScroller(mScrollerCompat);
            }

            // A newly bound row takes the stored position, unless that position is 0 while a fling
            // is still running. In that case it takes the scroller's current x so it lines up with
            // rows already moving.
            if (scrollXPos != 0 || mScrollerCompat == null || mScrollerCompat.isFinished()) {
                mHolder.hScrollLayout.scrollTo(scrollXPos, 0);
            } else if (mScrollerCompat != null) {
                mHolder.hScrollLayout.scrollTo(mScrollerCompat.getCurrX(), 0);
            }

            return convertView;
        }

        /**
         * Updated by the scroll listener so that rows bound later start at the shared offset.
         */
        public void setScrollXPos(int xPos) {
            scrollXPos = xPos;
        }

        class ViewHolder {
            TextView tv_title1;
            HScrollLayout hScrollLayout;
        }
    }
}
