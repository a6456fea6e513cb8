/*
 * Lets the user add goods to the note held by Cgth_noteActivity and shows the chosen item's stock
 * in a color-by-size grid. A ware number is searched on warecode/list.do, or picked in
 * WareHelpActivity. A single match is loaded from wareinm/getware.do, which fills the price fields
 * and the color and size grids. On save, one amountlist entry for every selected color and size
 * pair is posted to wareinm/writeware.do. Each request is signed JSON sent by AccessNetwork on a
 * new thread, and a Handler reads the reply's code: 0 shows the server message, negative triggers
 * re-login, positive means success. The state these steps share, such as wareid, price0, discount
 * and price, lives in inherited fields.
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
 * Most fields and views used here (editWareno, wareid, price, colorAdapter, lv, iSizeCount and
 * others) are not declared in this class, so they come from BaseNoteHandActivity.
 */
public class Cgth_handActivity extends BaseNoteHandActivity {
    /**
     * Row adapter for the stock grid list lv; initView creates it, so it exists before
     * myLoadWareKc assigns its scroller.
     */
    private MyAdapter myAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Pan mode shifts the window so the focused input stays visible, instead of resizing the
        // layout when the keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        setContentView(R.layout.activity_cgrk_hand);
        myInit(true);
        textTitle.setText("增加商品");
        // Reads Cgth_noteActivity.instance through a static field, so that activity must already
        // exist; noteno and houseid are later sent with the load and write requests.
        noteno = Cgth_noteActivity.instance.getNoteno();
        houseid = Cgth_noteActivity.instance.houseid;
        initView();
    }

    private void initView() {
        myAdapter = new MyAdapter(this);
        lv.setAdapter(myAdapter);

        // Both fields share one listener, which tells them apart by view id and recomputes the
        // linked value when either loses focus.
        editDiscount.setOnFocusChangeListener(onMyFocusChangeListener);
        editPrice.setOnFocusChangeListener(onMyFocusChangeListener);

        // When getShowentersale() is 0 the editable price, discount and amount inputs are hidden
        // and the read-only text views with matching ids are shown instead.
        if (userInfo.getShowentersale() == 0) {
            editPrice0.setVisibility(View.GONE);
            editPrice.setVisibility(View.GONE);
            editDiscount.setVisibility(View.GONE);
            editCurr.setVisibility(View.GONE);
            findViewById(R.id.text_price0).setVisibility(View.VISIBLE);
            findViewById(R.id.text_price).setVisibility(View.VISIBLE);
            findViewById(R.id.text_discount).setVisibility(View.VISIBLE);
            findViewById(R.id.text_curr).setVisibility(View.VISIBLE);
        }

        TextWatcher myTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Force upper case without re-triggering this watcher
                editWareno.removeTextChangedListener(this);
                // setText would put the cursor at the start, so setSelection moves it back to the
                // end of the upper-cased text; the listener was removed first because setText
                // fires onTextChanged again.
                editWareno.setText(s.toString().toUpperCase());
                editWareno.setSelection(s.toString().length());
                editWareno.addTextChangedListener(this);

                // Any edit after a ware has been loaded drops it: wareid goes back to 0 and the
                // screen is cleared, so saving is refused until a ware is loaded again.
                if (wareid > 0) {
                    wareid = 0L;
                    myClearScr();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        editWareno.addTextChangedListener(myTextWatcher);
        editWareno.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // The search key runs the lookup with the upper-cased number; returning false in
                // both branches leaves the event unconsumed, so the keyboard's default handling
                // still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    myGetWareByNo(editWareno.getText().toString().toUpperCase());
                    return false;
                }

                return false;
            }
        });

        itemWareno = findViewById(R.id.item_wareno);
        itemWareno.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            public void click(boolean checkState) {
                if (!editWareno.isFocused()) {
                    editWareno.requestFocus();
                }
                Intent intent = new Intent();
                intent.setClass(Cgth_handActivity.this, WareHelpActivity.class);
                // The shared search string is emptied here, whereas myGetWareByNo passes the typed
                // number; the pick returns under request code 110 to onActivityResult.
                WareHelpActivity.sFindbox = "";
                startActivityForResult(intent, 110);
            }
        });

        npCount.setModifyListener(this);
    }

    /**
     * Total quantity is the count times the number of color entries times the number of size
     * entries in the adapters' getData lists. For example, count 2 with 3 colors and 4 sizes gives
     * 24, and at price 10.5 editCurr shows 252.00.
     */
    @Override
    protected void myCalculator() {
        Integer i;

        i = colorAdapter.getData().size() * sizeAdapter.getData().size();
        totalamt = (float) Integer.parseInt(npCount.getNumber()) * i;
        editAmount.setText(ToolUtil.formatNumstr("" + totalamt));
        Double curr = (double) totalamt * price;
        editCurr.setText(ToolUtil.formatNumber(curr, 2));

    }

    @Override
    public void myRightButtonClick() {
        // Moving focus to the name view makes a focused discount or price field lose focus, which
        // runs onMyFocusChangeListener and brings price and discount up to date before they are
        // read below.
        textWarename.setFocusable(true);
        textWarename.setFocusableInTouchMode(true);
        textWarename.requestFocus();

        // Checks run in order (ware loaded, at least one color, at least one size, count not
        // zero), and each failure shows a toast and stops before any request is built.
        if (wareid <= 0L) {
            ToastUtil.makeText(Cgth_handActivity.this, "请先选择商品，输入数据后才能保存!", Toast.LENGTH_SHORT).show();
            return;
        }

        if (colorAdapter.getSelectColor().size() == 0) {
            ToastUtil.makeText(Cgth_handActivity.this, "请选择商品颜色!", Toast.LENGTH_SHORT).show();
            return;
        }

        if (sizeAdapter.getSelectSize().size() == 0) {
            ToastUtil.makeText(Cgth_handActivity.this, "请选择商品尺码!", Toast.LENGTH_SHORT).show();
            return;
        }

        Integer amount = Integer.parseInt(npCount.getNumber());
        if (amount == 0) {
            ToastUtil.makeText(Cgth_handActivity.this, "请选择数量!", Toast.LENGTH_SHORT).show();
            return;
        }

        String urlpath;
        String sign;
        JSONObject jsonobj = new JSONObject();
        try {
            jsonobj.put("noteno", noteno);
            jsonobj.put("wareid", wareid);
            JSONArray array = new JSONArray();
            JSONObject cJsonobj;
            Long colorid;
            Long sizeid;
            // One entry for every selected color/size combination
            int colorSize = colorAdapter.getSelectColor().size();
            // One entry is built for each color and size pair, each with the same amount and
            // prices. For example, 2 colors and 3 sizes give 6 entries, and with amount 5 and
            // price 12.34 each entry's curr is 61.7, the line value rather than the grand total.
            for (int c = 0; c < colorSize; c++) {
                colorid = colorAdapter.getSelectColor().get(c).getColorid();
                int sizeSize = sizeAdapter.getSelectSize().size();
                for (int s = 0; s < sizeSize; s++) {
                    sizeid = sizeAdapter.getSelectSize().get(s).getSizeid();
                    cJsonobj = new JSONObject();
                    cJsonobj.put("colorid", colorid);
                    cJsonobj.put("sizeid", sizeid);
                    cJsonobj.put("amount", amount);
                    cJsonobj.put("price0", price0);
                    cJsonobj.put("price", price);
                    cJsonobj.put("discount", discount);
                    cJsonobj.put("curr", ToolUtil.formatDouble((float) (amount * price), 2));
                    array.put(cJsonobj);
                }
            }
            jsonobj.put("amountlist", array);
        } catch (JSONException e) {
            ToastUtil.makeText(Cgth_handActivity.this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        // The body is built as text, {"sign":<getSign result>,"data":<payload>}; the signature is
        // inserted without quotes, so getSign's result must itself be a JSON value.
        sign = "{\"sign\":" + HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), CgthActivity.instance.progtitle) + ",\"data\":" + jsonobj + "}";

        urlpath = userInfo.getApiurl() + "wareinm/writeware.do";

        // The Handler is created on the UI thread, so handleMessage runs there once the network
        // thread posts its reply; only messages whose what is 291 are acted on and any other is
        // ignored.
        Handler myhandler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 291) {
                    String result = msg.obj.toString();
                    JSONObject jsonObject1;
                    int code;
                    try {
                        jsonObject1 = new JSONObject(result);
                        code = jsonObject1.getInt("code");
                        if (code == 0) {
                            String msg1 = jsonObject1.getString("msg");
                            ToastUtil.makeText(Cgth_handActivity.this, msg1, Toast.LENGTH_SHORT).show();
                            CustomProgressDialog.dismissprogress();
                        } else if (code < 0) {
                            setMsg(jsonObject1.getString("msg"));
                            myRelogin(Cgth_handActivity.this);
                        } else {
                            CustomProgressDialog.dismissprogress();

                            // wareid is reset before the input is emptied, so the text watcher
                            // sees 0 and skips its own clear; myClearScr is then called once
                            // explicitly.
                            wareid = 0L;
                            editWareno.setText("");
                            editWareno.requestFocus();

                            System.out.println(">>>>>abc  1111");
                            myClearScr();
                            System.out.println(">>>>>abc  2222");
                            ToastUtil.makeText(Cgth_handActivity.this, "增加成功，请继续增加下一个...", Toast.LENGTH_SHORT).show();
                            System.out.println(">>>>>abc  3333");
                            myGotoTop();
                            System.out.println(">>>>>abc  4444");

                            // haveChange is what myReturn checks to decide whether the note's item
                            // list must be reloaded.
                            if (haveChange != true) {
                                haveChange = true;
                            }
                        }
                    } catch (JSONException e) {
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(Cgth_handActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };

        // The progress dialog is not cancelable; the handler branches above dismiss it once a
        // reply arrives.
        CustomProgressDialog.showprogress(this, "", false);
        AccessNetwork net = new AccessNetwork("POST", urlpath, sign, myhandler);
        // Each request runs on its own new thread; nothing keeps or cancels the thread once
        // started.
        new Thread(net).start();
    }


    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only positive result codes go on. Activity.RESULT_OK is -1 and RESULT_CANCELED is 0, so
        // both return here, and a pick takes effect only when WareHelpActivity answers with a
        // positive code.
        if (resultCode <= 0) {
            return;
        }
        if (requestCode == 110) {
            textWarename.setText(data.getStringExtra("warename"));
            // This setText fires the text watcher while wareid still holds the previous ware, so
            // that ware is cleared first; the new wareid is then stored and loaded.
            editWareno.setText(data.getStringExtra("wareno"));
            wareid = data.getLongExtra("wareid", 0L);
            myLoadware(wareid);
        }
    }

    public void onBackPressed() {
        myReturn();
    }

    /**
     * When something was saved, the note activity is flagged and told to run myFind so its list
     * shows the new lines; the screen is then closed either way.
     */
    protected void myReturn() {
        if (haveChange) {
            if (!Cgth_noteActivity.instance.haveRefushItem) {
                Cgth_noteActivity.instance.haveRefushItem = true;
            }
            Cgth_noteActivity.instance.myFind();
        }
        finish();
    }

    /**
     * Looks a ware number up on the server. An empty number does nothing; otherwise the reply's
     * total chooses between no match, exactly one, or a pick list.
     */
    private void myGetWareByNo(String findbox) {
        if (findbox.equals("")) {
            return;
        }

        sFindbox = findbox;

        String urlpath, sign;
        JSONObject jsonobj = new JSONObject();
        try {
            jsonobj.put("fieldlist", "a.wareid");

            jsonobj.put("page", 1);
            // Only wareid is requested and at most 2 rows, because the handler needs just the
            // total and, when it is 1, the single wareid.
            jsonobj.put("pagesize", 2);

            jsonobj.put("wareno", findbox);
        } catch (JSONException e) {
            ToastUtil.makeText(Cgth_handActivity.this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        sign = "{\"sign\":" + HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), CgthActivity.instance.progtitle) + ",\"data\":" + jsonobj + "}";

        urlpath = userInfo.getApiurl() + "warecode/list.do";

        Handler myhandler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 291) {
                    String result = msg.obj.toString();
                    JSONObject jsonObject1;
                    int code;
                    try {
                        jsonObject1 = new JSONObject(result);
                        code = jsonObject1.getInt("code");
                        if (code == 0) {
                            String msg1 = jsonObject1.getString("msg");
                            ToastUtil.makeText(Cgth_handActivity.this, msg1, Toast.LENGTH_SHORT).show();
                            CustomProgressDialog.dismissprogress();
                        } else if (code < 0) {
                            setMsg(jsonObject1.getString("msg"));
                            myRelogin(Cgth_handActivity.this);
                        } else {
                            JSONObject jsonObject;
                            JSONArray jsonlist;

                            jsonObject = new JSONObject(jsonObject1.getString("data"));
                            Integer total = jsonObject.getInt("total");
                            // No match: the input is emptied and focused again. Emptying it also
                            // clears a loaded ware through the text watcher when wareid is above
                            // 0.
                            if (total == 0) {
                                ToastUtil.makeText(Cgth_handActivity.this, "未找到商品:" + editWareno.getText().toString(), Toast.LENGTH_SHORT).show();
                                CustomProgressDialog.dismissprogress();
                                editWareno.setText("");
                                editWareno.requestFocus();
                                return;
                            } else if (total == 1) {
                                JSONObject j;
                                jsonlist = new JSONArray(jsonObject.getString("list"));
                                j = jsonlist.getJSONObject(0);
                                wareid = j.getLong("wareid");
                                myLoadware(wareid);
                            } else {
                                // Several matches: let the user pick one
                                Intent intent = new Intent();
                                intent.setClass(Cgth_handActivity.this, WareHelpActivity.class);
                                WareHelpActivity.sFindbox = sFindbox;
                                startActivityForResult(intent, 110);
                            }
                            CustomProgressDialog.dismissprogress();
                        }
                    } catch (JSONException e) {
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(Cgth_handActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };

        CustomProgressDialog.showprogress(this, "", false);
        AccessNetwork net = new AccessNetwork("POST", urlpath, sign, myhandler);
        new Thread(net).start();
    }

    /**
     * Clears the screen, then asks wareinm/getware.do for the ware's details in the context of
     * this note and house; a success reply's data is handed to myShowware.
     */
    private void myLoadware(Long wareid) {
        myClearScr();

        String urlpath, sign;
        JSONObject jsonobj = new JSONObject();
        try {
            jsonobj.put("wareid", wareid);
            jsonobj.put("noteno", noteno);
            jsonobj.put("houseid", houseid);
        } catch (JSONException e) {
            ToastUtil.makeText(Cgth_handActivity.this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }

        sign = "{\"sign\":" + HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), CgthActivity.instance.progtitle) + ",\"data\":" + jsonobj + "}";
        urlpath = userInfo.getApiurl() + "wareinm/getware.do";

        Handler myhandler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 291) {
                    String result = msg.obj.toString();
                    JSONObject jsonObject1;
                    int code;
                    try {
                        jsonObject1 = new JSONObject(result);
                        code = jsonObject1.getInt("code");
                        if (code == 0) {
                            String msg1 = jsonObject1.getString("msg");
                            ToastUtil.makeText(Cgth_handActivity.this, msg1, Toast.LENGTH_SHORT).show();
                            CustomProgressDialog.dismissprogress();
                        } else if (code < 0) {
                            setMsg(jsonObject1.getString("msg"));
                            myRelogin(Cgth_handActivity.this);
                        } else {
                            myShowware(jsonObject1.getString("data"));
                            CustomProgressDialog.dismissprogress();
                        }
                    } catch (JSONException e) {
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(Cgth_handActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };

        CustomProgressDialog.showprogress(this, "", false);
        AccessNetwork net = new AccessNetwork("POST", urlpath, sign, myhandler);
        new Thread(net).start();
    }

    /**
     * Fills the form from the first row of the reply's list. Numeric fields arrive as strings and
     * are parsed with Float.parseFloat; any failure, JSON or number, ends in one toast carrying
     * the exception message.
     */
    private void myShowware(String data) {
        llColorAndSizeGrid.setVisibility(View.VISIBLE);

        try {
            JSONObject jsonObject = new JSONObject(data);
            JSONArray jsonlist = new JSONArray(jsonObject.getString("list"));
            JSONObject j = jsonlist.getJSONObject(0);

            retailsale = Float.parseFloat(j.getString("retailsale"));

            price0 = Float.parseFloat(j.getString("price0"));
            discount = Float.parseFloat(j.getString("discount"));
            // Price is derived rather than read: price0 times discount, rounded to 2 places. For
            // example, 199.00 × 0.85 gives 169.15.
            price = ToolUtil.formatFloat((float) (price0 * discount), 2);
            editRetailsale.setText(ToolUtil.formatNumber(retailsale, 2));
            editPrice0.setText(ToolUtil.formatNumber(price0, 2));
            editDiscount.setText(ToolUtil.formatNumber(discount, 2));
            editPrice.setText(ToolUtil.formatNumber(price, 2));
            sImagename = j.getString("imagename");
            textWarename.setText(j.getString("warename"));
            textUnits.setText(j.getString("units"));

            if (!ToolUtil.isNull(sImagename)) {
                // The resize parameter asks the image host for a 100×100 filled thumbnail; on a
                // load error, or when there is no image name, the default ware picture is shown.
                String strUri = Constant.ALIOSS_FILE_HOST + sImagename + "?x-oss-process=image/resize,m_fill,h_100,w_100";
                RequestOptions options = new RequestOptions()
                        .error(R.drawable.pict_defa_ware);
                Glide.with(this)
                        .load(strUri)
                        .apply(options)
                        .into(imageWare);
            } else {
                imageWare.setImageResource(R.drawable.pict_defa_ware);
            }

            // Both lists are rebuilt from the reply and every code starts unselected (selbj 0).
            // iSizeCount and iColorCount are set from these lists here, and getHeaderView later
            // sets iSizeCount again from the stock reply.
            listColor.clear();
            listSize.clear();

            JSONArray jsonArray = new JSONArray(j.getString("sizelist"));
            JSONObject jsoncodes;
            Sizecode sizecode;
            iSizeCount = jsonArray.length();
            for (int c = 0; c < iSizeCount; c++) {
                jsoncodes = jsonArray.getJSONObject(c);
                sizecode = new Sizecode();
                sizecode.setSizeid(jsoncodes.getLong("sizeid"));
                sizecode.setSizename(jsoncodes.getString("sizename"));
                sizecode.setSelbj(0);
                listSize.add(sizecode);
            }

            jsonArray = new JSONArray(j.getString("colorlist"));
            Colorcode colorcode;
            iColorCount = jsonArray.length();
            for (int c = 0; c < iColorCount; c++) {
                jsoncodes = jsonArray.getJSONObject(c);
                colorcode = new Colorcode();
                colorcode.setColorid(jsoncodes.getLong("colorid"));
                colorcode.setColorname(jsoncodes.getString("colorname"));
                colorcode.setSelbj(0);
                listColor.add(colorcode);
            }

            // The adapters are created on the first load and updated through onDataChange after
            // that; the checked-state listeners are attached again on every load.
            if (colorAdapter == null) {
                colorAdapter = new ColorGridViewAdapter(Cgth_handActivity.this, listColor);
                gvColor.setAdapter(colorAdapter);
            } else {
                colorAdapter.onDataChange(listColor);
            }

            if (sizeAdapter == null) {
                sizeAdapter = new SizeGridViewAdapter(Cgth_handActivity.this, listSize);
                gvSize.setAdapter(sizeAdapter);
            } else {
                sizeAdapter.onDataChange(listSize);
            }
            sizeAdapter.setOnCheckedStateListener(this);
            colorAdapter.setOnCheckedStateListener(this);
            llShowkc.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            ToastUtil.makeText(Cgth_handActivity.this, "数据异常:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    View.OnFocusChangeListener onMyFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Nothing is recomputed until a ware is loaded, and only on focus loss, so typing in a
            // field doesn't rewrite it mid-edit.
            if (wareid <= 0) {
                return;
            }
            // Recalculate price, discount and total once an edited field loses focus
            if (hasFocus == false) {
                switch (v.getId()) {
                    case R.id.edit_discount:
                        // A blank or unparseable discount counts as 0. Price follows as price0 ×
                        // discount, and totalcurr as price × totalamt. For example, price0 200 and
                        // discount 0.9 give price 180, and totalamt 6 then gives 1080.00; totalamt
                        // holds whatever myCalculator last computed.
                        if (editDiscount.getText().toString().equals("")) {
                            discount = 0f;
                        } else {
                            try {
                                discount = ToolUtil.formatFloat(Float.parseFloat(editDiscount.getText().toString()), 2);
                            } catch (NumberFormatException e) {
                                discount = 0f;
                            }
                        }
                        price = ToolUtil.formatFloat((float) (price0 * discount), 2);
                        totalcurr = ToolUtil.formatDouble(price * totalamt, 2);
                        editDiscount.setText(ToolUtil.formatNumber(discount, 2));
                        editPrice.setText(ToolUtil.formatNumber(price, 2));
                        editCurr.setText(ToolUtil.formatNumber(totalcurr, 2));
                        break;

                    case R.id.edit_price:
                        // A blank or unparseable price counts as 0, and discount is derived back
                        // as price / price0, so 150 over 200 gives 0.75. When price0 is 0 the
                        // discount is set to 1, which avoids dividing by zero.
                        if (editPrice.getText().toString().equals("")) {
                            price = 0f;
                        } else {
                            try {
                                price = ToolUtil.formatFloat(Float.parseFloat(editPrice.getText().toString()), 2);
                            } catch (NumberFormatException e) {
                                price = 0f;
                            }
                        }
                        if (price0 == 0) {
                            discount = 1f;
                        } else {
                            discount = ToolUtil.formatFloat(price / price0, 2);
                        }
                        totalcurr = ToolUtil.formatDouble((float) (price * totalamt), 2);
                        editDiscount.setText(ToolUtil.formatNumber(discount, 2));
                        editPrice.setText(ToolUtil.formatNumber(price, 2));
                        editCurr.setText(ToolUtil.formatNumber(totalcurr, 2));
                        break;

                    default:
                        break;
                }
            }
        }
    };

    @Override
    protected void myLoadKc(Long wareid, Long writebcid, String daystr) {
        CustomProgressDialog.showprogress(this, "", false);

        String urlpath = CgthActivity.instance.getUserInfo().getApiurl() + "waresum/getWareAmountAndTitle";
        JSONObject jsonobj = new JSONObject();
        try {
            jsonobj.put("wareid", wareid);
            jsonobj.put("daystr", daystr);
            jsonobj.put("houseid", writebcid);
        } catch (JSONException e) {
            ToastUtil.makeText(Cgth_handActivity.this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }

        String sign = "{\"sign\":" + HttpUtil.getSign(CgthActivity.instance.getUserInfo().getAccid(), CgthActivity.instance.getUserInfo().getUserid(), CgthActivity.instance.getUserInfo().getAccesskey(), CgthActivity.instance.progtitle) + ",\"data\":" + jsonobj + "}";

        Handler mhandler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 291) {
                    String result = msg.obj.toString();
                    JSONObject jsonObject1;
                    int code;
                    try {
                        jsonObject1 = new JSONObject(result);
                        code = jsonObject1.getInt("code");
                        String msg1 = jsonObject1.getString("msg");
                        CgthActivity.instance.setMsg(msg1);
                        if (code == 0) {
                            CustomProgressDialog.dismissprogress();
                            ToastUtil.makeText(Cgth_handActivity.this, msg1, Toast.LENGTH_SHORT).show();
                        } else if (code < 0) {
                            CgthActivity.instance.myRelogin();
                        } else {
                            myLoadWareKc(jsonObject1.getString("data"));
                            kcisload = true;
                            CustomProgressDialog.dismissprogress();
                        }
                    } catch (JSONException e) {
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(Cgth_handActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();

                        e.printStackTrace();
                    }
                }
            }
        };

        AccessNetwork net = new AccessNetwork("POST", urlpath, sign, mhandler);
        new Thread(net).start();
    }

    /**
     * Builds the stock grid. The header sets iSizeCount and the column lookup SizeidofCol, with a
     * trailing total column. Each color gets a zeroed row, and each nonzero stock entry is put
     * into its row and column and added to the row total and the footer sums. Entries whose color
     * or size is not found by indexOf (result -1) are skipped.
     */
    private void myLoadWareKc(String data) {
        ColoridofRow.clear();
        SizeidofCol.clear();
        datasetList.clear();

        try {
            JSONObject jsonObject = new JSONObject(data);

            mHeadView = getHeaderView(new JSONArray(jsonObject.getString("sizelist")));
            rl_title.addView(mHeadView);
            rl_title.setBackgroundResource(R.drawable.et_underline_selector);

            // Last slot (index iSizeCount) holds the total
            sumAmounts = new Float[iSizeCount + 1];
            for (int c = 0; c <= iSizeCount; c++) {
                sumAmounts[c] = 0f;
            }

            JSONArray jsonArraycolor = new JSONArray(jsonObject.getString("colorlist"));
            JSONObject jsoncolor;
            int iColorCount = jsonArraycolor.length();

            for (int i = 0; i < iColorCount; i++) {
                jsoncolor = jsonArraycolor.getJSONObject(i);
                AmountOfColorSize firmamt = new AmountOfColorSize();
                firmamt.setColorid(jsoncolor.getLong("colorid"));
                firmamt.setColorname(jsoncolor.getString("colorname"));
                Float[] amounts = new Float[iSizeCount + 1];
                for (int c = 0; c <= iSizeCount; c++) {
                    amounts[c] = 0f;
                }
                firmamt.setAmounts(amounts);
                ColoridofRow.add(firmamt.getColorid().toString());
                datasetList.add(firmamt);
            }

            JSONArray jsonArray = new JSONArray(jsonObject.getString("kclist"));
            JSONObject j;
            int totalcount = jsonArray.length();
            for (int i = 0; i < totalcount; i++) {
                j = jsonArray.getJSONObject(i);
                Long colorid = j.getLong("colorid");
                Long sizeid = j.getLong("sizeid");
                Float amt = Float.parseFloat(j.getString("amount"));
                if (amt != 0) {
                    // Ids are compared as strings, because ColoridofRow and SizeidofCol store
                    // toString() values.
                    int rowid = ColoridofRow.indexOf(colorid.toString());
                    int colid = SizeidofCol.indexOf(sizeid.toString());
                    Log.d(">>>>", " amount=" + amt + "  rowid=" + rowid + "  colid=" + colid);
                    if (rowid >= 0 && colid >= 0) {
                        Float[] amounts = datasetList.get(rowid).getAmounts();
                        amounts[colid] = amt;

                        amounts[iSizeCount] += amt;
                        datasetList.get(rowid).setAmounts(amounts);

                        sumAmounts[colid] += amt;
                        sumAmounts[iSizeCount] += amt;
                    }
                }
            }

            // The footer must be built after the loop, because it reads the finished sumAmounts.
            mFooterView = getFooterView();
            rl_footer.addView(mFooterView);

            // Header, footer and all rows share one scroller so they scroll together
            scrollerCompat = ScrollerCompat.create(this);
            gridheader.setScroller(scrollerCompat);
            gridfooter.setScroller(scrollerCompat);
            myAdapter.setScroller(scrollerCompat);
            lv.setOnListener(new HSListView.HScrollListViewListener() {

                @Override
                public void onTouchDown(float x, float y) {
                    // Starts from the header's scroll when no fling is running, or from the
                    // fling's current x when one is, so the fling can be stopped without a jump.
                    // The position is clamped to 0, and within 3dp of the right end it snaps to
                    // hScrollMaxWidth.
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
                    // Drag deltas add to the stored position, which is clamped to the range 0 to
                    // hScrollMaxWidth before every view is moved.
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
                    // At the left edge with velocityX at or below 0, or at the right edge with
                    // velocityX at or above 0, the fling starts at that edge with zero horizontal
                    // velocity. Any other case flings from the header's current position, limited
                    // to hScrollMaxWidth.
                    if (gridheader.getScrollX() <= 0 && velocityX <= 0) {
                        scrollerCompat.fling(0, startY, 0, velocityY, minX, hScrollMaxWidth, minY, maxY, overX, overY);
                    } else if (gridheader.getScrollX() >= hScrollMaxWidth && velocityX >= 0) {
                        scrollerCompat.fling(hScrollMaxWidth, startY, 0, velocityY, minX, hScrollMaxWidth, minY, maxY, overX, overY);
                    } else {
                        scrollerCompat.fling(gridheader.getScrollX(), startY, velocityX, velocityY, minX, hScrollMaxWidth, minY, maxY, overX, overY);
                    }
                    // Header, footer and every visible row layout are invalidated to redraw while
                    // the shared scroller runs. The adapter gets the fling's final x, so rows
                    // bound later start where the fling will end.
                    gridheader.postInvalidate();
                    gridfooter.postInvalidate();
                    for (int i = 0; i < lv.getChildCount(); i++) {
                        if (lv.getChildAt(i).findViewById(R.id.hsl) != null) {
                            lv.getChildAt(i).findViewById(R.id.hsl).postInvalidate();
                        }
                    }
                    scrollXPos = scrollerCompat.getFinalX();
                    if (myAdapter != null) {
                        myAdapter.setScrollXPos(scrollXPos);
                    }
                }

                @Override
                public void onTouchUp(float x, float y) {
                    // On release the header's actual scroll is taken as the truth, clamped, and
                    // applied to every view, so the views end up aligned with each other.
                    scrollXPos = gridheader.getScrollX();
                    if (scrollXPos < 0) {
                        scrollXPos = 0;
                    } else if (scrollXPos > hScrollMaxWidth) {
                        scrollXPos = hScrollMaxWidth;
                    }
                    setViewPosition(scrollXPos);
                }

                // Applies one x to the header, the footer and each visible row that has an hsl
                // view. The adapter keeps x too, because rows created later only get the position
                // from setScrollXPos.
                private void setViewPosition(int x) {
                    gridheader.scrollTo(x, 0);
                    gridfooter.scrollTo(x, 0);
                    for (int i = 0; i < lv.getChildCount(); i++) {
                        if (lv.getChildAt(i).findViewById(R.id.hsl) != null) {
                            lv.getChildAt(i).findViewById(R.id.hsl).scrollTo(x, 0);
                        }
                    }
                    if (myAdapter != null) {
                        myAdapter.setScrollXPos(x);
                    }
                }
            });

            // The list is given a fixed height for every row plus 10, so all colors show without
            // lv scrolling; for example, 4 rows with an item height of 40 give 170.
            ViewGroup.LayoutParams layoutParams = lv.getLayoutParams();
            layoutParams.height = datasetList.size() * iItemHeight + 10;
            lv.setLayoutParams(layoutParams);

            myAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            Log.d(">>>err", e.getMessage());
            ToastUtil.makeText(Cgth_handActivity.this, "数据异常2:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Adapter for the stock rows, one per datasetList entry. Each row reuses the header's layout,
     * a color name followed by iSizeCount+1 cells in an HScrollLayout, and keeps its own
     * scrollXPos so new rows line up with the header.
     */
    public class MyAdapter extends BaseAdapter {

        private int scrollXPos;

        private Context mContext;
        /**
         * Holder of the row being bound; it is reassigned on every getView call and carries no
         * state between calls.
         */
        private ViewHolder mHolder;
        private ScrollerCompat mScrollerCompat;

        public MyAdapter(Context context) {
            super();
            this.mContext = context;
        }

        public void setScroller(ScrollerCompat scroller) {
            this.mScrollerCompat = scroller;
        }

        public int getCount() {
            return datasetList.size();
        }

        public Object getItem(int position) {
            return datasetList.get(position);
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_cxkczy2, null);
                mHolder = new ViewHolder();
                mHolder.tv_title1 = convertView.findViewById(R.id.tv_title1);
                mHolder.hScrollLayout = convertView.findViewById(R.id.hsl);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
                // A recycled row still holds the cells of its previous position, so they are
                // removed before new ones are added.
                mHolder.hScrollLayout.removeAllViews();
            }

            AmountOfColorSize firmamt = datasetList.get(position);
            TextView tx;

            mHolder.tv_title1.setText(firmamt.getColorname());

            // Cells run through index iSizeCount inclusive, the last one being the row total; zero
            // amounts use the hint color.
            for (int i = 0; i <= iSizeCount; i++) {
                tx = new TextView(Cgth_handActivity.this);
                Float amt = firmamt.getAmounts()[i];
                tx.setText(ToolUtil.formatNumstr("" + amt));
                if (amt == 0) {
                    tx.setTextColor(getResources().getColor(R.color.textColorHint));
                }
                tx.setWidth(iColWidth);
                tx.setHeight(iRowHeight);
                tx.setGravity(Gravity.CENTER);
                mHolder.hScrollLayout.addView(tx);
            }


            // The row's scroll area gets iScrollWidth, the width of every size column plus the
            // total, through the LayoutParams object taken from gridheader.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) gridheader.getLayoutParams();
            layoutParams.width = iScrollWidth;
            mHolder.hScrollLayout.setLayoutParams(layoutParams);
            if (mHolder.hScrollLayout != null && mScrollerCompat != null) {
                mHolder.hScrollLayout.setScroller(mScrollerCompat);
            }
            // The stored position is used when it is nonzero, when there is no scroller, or when
            // the scroller has finished. Only a row bound at position 0 during a running fling
            // takes the scroller's current x instead.
            if (scrollXPos != 0 || mScrollerCompat == null || mScrollerCompat.isFinished()) {
                mHolder.hScrollLayout.scrollTo(scrollXPos, 0);
            } else {
                if (mScrollerCompat != null) {
                    mHolder.hScrollLayout.scrollTo(mScrollerCompat.getCurrX(), 0);
                }
            }
            return convertView;
        }

        class ViewHolder {
            TextView tv_title1;
            HScrollLayout hScrollLayout;
        }

        public void setScrollXPos(int x) {
            this.scrollXPos = x;
        }
    }

    /**
     * Builds the header row: the label cell, one cell per size and a subtotal cell. SizeidofCol is
     * rebuilt in the same order, with "-999" as the total's placeholder, so column indexes match
     * the rows' amount arrays.
     */
    private View getHeaderView(JSONArray jsonlist) {
        View titleView = View.inflate(Cgth_handActivity.this, R.layout.item_cxkczy2, null);

        TextView tx = titleView.findViewById(R.id.tv_title1);
        tx.setText("颜色");
        tx.setTextColor(getResources().getColor(R.color.colorAccent));
        gridheader = titleView.findViewById(R.id.hsl);

        // iSizeCount is set again here from the stock reply's size list, and all later array sizes
        // and loops in the grid use this value.
        iSizeCount = jsonlist.length();
        JSONObject j;
        SizeidofCol.clear();
        try {
            for (int i = 0; i < iSizeCount; i++) {
                j = jsonlist.getJSONObject(i);
                Long sizeid = j.getLong("sizeid");
                tx = new TextView(Cgth_handActivity.this);
                tx.setText(j.getString("sizename"));
                tx.setWidth(iColWidth);
                tx.setHeight(iRowHeight);
                tx.setGravity(Gravity.CENTER);
                tx.setTextColor(getResources().getColor(R.color.colorAccent));
                gridheader.addView(tx);
                SizeidofCol.add(sizeid.toString());
            }
            tx = new TextView(Cgth_handActivity.this);
            tx.setText("小计");
            tx.setWidth(iColWidth);
            tx.setHeight(iRowHeight);
            tx.setGravity(Gravity.CENTER);
            tx.setTextColor(getResources().getColor(R.color.colorAccent));
            gridheader.addView(tx);
            SizeidofCol.add("-999");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // iGridWidth adds the label column iColWidth1 to the cell columns, while iScrollWidth
        // covers only the iSizeCount+1 cell columns.
        iGridWidth = iColWidth1 + iColWidth * (iSizeCount + 1);
        iScrollWidth = iColWidth * (iSizeCount + 1);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) gridheader.getLayoutParams();
        layoutParams.width = iGridWidth;
        gridheader.setLayoutParams(layoutParams);

        // The visible cell area is the screen width minus the label column and 30dp. For example,
        // a 1080px screen, iColWidth1 of 200 and 30dp at 90px give 790; 6 sizes at 150px each make
        // 7 columns or 1050, so the maximum scroll is 260. With 4 sizes (750) the result is
        // negative, is floored to 0, and the grid does not scroll.
        int lWidth = ToolUtil.getScreenWidth(Cgth_handActivity.this) - iColWidth1 - ToolUtil.dp2px(Cgth_handActivity.this, 30);
        hScrollMaxWidth = (iSizeCount + 1) * iColWidth - lWidth;
        if (hScrollMaxWidth < 0) {
            hScrollMaxWidth = 0;
        }

        return titleView;
    }

    /**
     * Builds the totals row from sumAmounts, with zeros greyed; myLoadWareKc must already have
     * filled sumAmounts and built the header, because the width comes from gridheader's
     * LayoutParams.
     */
    private View getFooterView() {
        View titleView = View.inflate(Cgth_handActivity.this, R.layout.item_cxkczy2, null);
        TextView tx = titleView.findViewById(R.id.tv_title1);

        tx.setText("小计");
        gridfooter = titleView.findViewById(R.id.hsl);
        // The loop runs through index iSizeCount inclusive, so the last cell shows the grand total
        // across all colors and sizes.
        for (int i = 0; i <= iSizeCount; i++) {
            Float sumAmount = sumAmounts[i];

            tx = new TextView(Cgth_handActivity.this);

            tx.setText(ToolUtil.formatNumstr("" + sumAmount));
            tx.setWidth(iColWidth);
            tx.setHeight(iRowHeight);
            if (sumAmount == 0) {
                tx.setTextColor(getResources().getColor(R.color.textColorHint));
            }
            tx.setGravity(Gravity.CENTER);

            gridfooter.addView(tx);
        }

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) gridheader.getLayoutParams();
        layoutParams.width = iScrollWidth;
        gridfooter.setLayoutParams(layoutParams);

        return titleView;
    }
}
