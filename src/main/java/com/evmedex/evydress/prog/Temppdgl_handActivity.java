/*
 * Lets the user add goods lines to a stock-check note: a ware is found by code (typed, uppercased,
 * searched) or picked from a help screen, its prices, image, colors and sizes are loaded, and each
 * chosen color and size pair is posted with the chosen count. Each server call builds a signed
 * JSON body, runs AccessNetwork on a new thread and handles the reply in a Handler that acts only
 * on message 291: code 0 shows the server message, a negative code starts a relogin, and a
 * positive code is success. The note number, warehouse and signing data come from the static
 * instances of Temppdgl_noteActivity and TemppdglActivity, so both must exist before this screen
 * opens. A separate stock query fills a color by size grid whose header, footer and rows share one
 * scroller and one horizontal offset. Closing the screen after a successful save makes the note
 * screen reload.
 */
package com.evmedex.evydress.prog;

import android.annotation.SuppressLint;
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
 * Screen state such as wareid, price, totalamt, the color and size adapters and the grid lists
 * lives in BaseNoteHandActivity; throughout this class a wareid greater than zero is what marks a
 * ware as loaded.
 */
public class Temppdgl_handActivity extends BaseNoteHandActivity {

    /**
     * Row adapter for the stock grid; it is created once in initView and reused, so later stock
     * loads only refresh the data behind it.
     */
    private MyAdapter myAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pan mode shifts the window so the focused field stays above the soft keyboard instead of
        // resizing the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_cgrk_hand);
        myInit(true);
        textTitle.setText("增加商品");
        // Note number and warehouse are read from the open note screen's static instance; a null
        // instance would throw here.
        noteno = Temppdgl_noteActivity.instance.getNoteno();
        houseid = Temppdgl_noteActivity.instance.houseid;
        initView();
    }

    private void initView() {
        // Discount and original-price rows are hidden but keep their space; the save still sends
        // the inherited discount and price0 values.
        findViewById(R.id.ll_discount).setVisibility(View.INVISIBLE);
        findViewById(R.id.ll_price0).setVisibility(View.INVISIBLE);
        findViewById(R.id.ll_edit_discount).setVisibility(View.INVISIBLE);
        findViewById(R.id.ll_edit_price0).setVisibility(View.INVISIBLE);
        //初始化表格行
        myAdapter = new MyAdapter(this);
        lv.setAdapter(myAdapter);
        // A typed price is applied only when the field loses focus, in onMyFocusChangeListener.
        editPrice.setOnFocusChangeListener(onMyFocusChangeListener);
        TextWatcher tcw = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The watcher detaches itself while rewriting the text so its own setText does not
                // call it again, then puts the cursor at the end; typing "ab12" shows "AB12".
                editWareno.removeTextChangedListener(this);
                editWareno.setText(s.toString().toUpperCase());
                editWareno.setSelection(s.toString().length());
                editWareno.addTextChangedListener(this);
                // Any edit to the code after a ware is loaded drops that ware and clears the form,
                // so a save cannot pair the old wareid with a different code.
                if (wareid > 0L) {
                    wareid = 0L;
                    myClearScr();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        editWareno.addTextChangedListener(tcw);
        editWareno.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    // Only the keyboard search action starts a lookup; returning false in every
                    // case leaves the default editor-action handling in place.
                    case EditorInfo.IME_ACTION_SEARCH: {
                        // 点击搜索
                        myGetWareByNo(editWareno.getText().toString().toUpperCase());
                        return false;
                    }
                    default:
                        return false;
                }
            }
        });
        itemWareno = (LSettingItem) findViewById(R.id.item_wareno);
        itemWareno.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                if (!editWareno.isFocused()) {
                    editWareno.requestFocus();
                }
                Intent intent = new Intent();
                intent.setClass(Temppdgl_handActivity.this, WareHelpActivity.class);
                // The picker's shared search box is emptied so it opens without a filter from an
                // earlier code search; request code 110 is the one onActivityResult handles.
                WareHelpActivity.sFindbox = "";
                startActivityForResult(intent, 110);
            }
        });
        npCount.setModifyListener(this);
    }

    /**
     * Totals the quantity over every color and size loaded in the two adapters, not only the
     * selected ones, times the stepper count, then multiplies by price. Example: 3 colors, 4 sizes
     * and a count of 2 give 24; at price 10 the money field shows 240.00.
     */
    @Override
    protected void myCalculator() {

        Integer tempcount;
        tempcount = colorAdapter.getData().size() * sizeAdapter.getData().size();

        totalamt = (float) Integer.parseInt(npCount.getNumber()) * tempcount;
        editAmount.setText(ToolUtil.formatNumstr("" + totalamt));

        double totalcurr = Double.valueOf(totalamt).doubleValue() * Double.valueOf(price).doubleValue();

        editCurr.setText(ToolUtil.formatNumber(totalcurr, 2));
    }

    /**
     * Saves the current ware after checking that a ware, at least one color, at least one size and
     * a nonzero count are chosen, then posts one amount entry per selected color and size pair to
     * tempcheckm/writeware.do.
     */
    @Override
    public void myRightButtonClick() {
        // Moving focus to the name label makes the price field lose focus first, so its listener
        // commits a typed price before the values below are read.
        textWarename.setFocusable(true);
        textWarename.setFocusableInTouchMode(true);
        textWarename.requestFocus();
        JSONObject jObj;
        JSONArray jArr;
        if (wareid <= 0L) {
            ToastUtil.makeText(this, "请先选择商品，输入数据后才能保存!", Toast.LENGTH_SHORT).show();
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
        // The same count is applied to every pair, so a count of 0 is rejected.
        Integer iTempAmount = Integer.parseInt(npCount.getNumber());
        if (iTempAmount == 0) {
            ToastUtil.makeText(this, "请选择数量!", Toast.LENGTH_SHORT).show();
            return;
        }
        jObj = new JSONObject();
        try {
            jObj.put("noteno", noteno);
            jObj.put("wareid", wareid);
            jArr = new JSONArray();
            // 将所选颜色与尺码的每个组合暂存到jArr
            int iColorCount = colorAdapter.getSelectColor().size();
            // The nested loops form the cross product: 2 selected colors and 3 selected sizes give
            // 6 entries, each with the same count, prices and discount.
            for (int c = 0; c < iColorCount; c++) {
                Long colorid = colorAdapter.getSelectColor().get(c).getColorid();
                int iSizeCount = sizeAdapter.getSelectSize().size();
                for (int s = 0; s < iSizeCount; s++) {
                    Long sizeid = sizeAdapter.getSelectSize().get(s).getSizeid();
                    JSONObject jpay = new JSONObject();
                    jpay.put("colorid", colorid);
                    jpay.put("sizeid", sizeid);
                    jpay.put("amount", iTempAmount);
                    jpay.put("price0", price0);
                    jpay.put("price", price);
                    jpay.put("discount", discount);
                    // Line money is count times price times discount at two decimals; count 2,
                    // price 10 and discount 0.9 give 18.00.
                    Float dpr = iTempAmount * price * discount;
                    jpay.put("curr", ToolUtil.formatDouble(dpr, 2));
                    jArr.put(jpay);
                }
            }
            jObj.put("amountlist", jArr);
        } catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        // The signature combines account id, user id, access key and the program title from
        // TemppdglActivity; the body is assembled by string concatenation, so sSign is inserted as
        // a raw JSON value next to the data object.
        String sSign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), TemppdglActivity.instance.progtitle);
        String sData = "{\"sign\":" + sSign + ",\"data\":" + jObj + "}";
        String url = userInfo.getApiurl() + "tempcheckm/writeware.do";

        @SuppressLint("HandlerLeak")
        Handler myHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only message 291 carries a reply; any other message is ignored.
                if (msg.what != 291) {
                    return;
                }
                JSONObject jObj;
                String returnStr = msg.obj.toString();
                try {
                    jObj = new JSONObject(returnStr);
                    Integer code = jObj.getInt("code");
                    // Code 0 means the server refused with a message; the form is kept so the user
                    // can correct it and save again.
                    if (code == 0) {
                        String smsg = jObj.getString("msg");
                        ToastUtil.makeText(Temppdgl_handActivity.this, smsg, Toast.LENGTH_SHORT).show();
                        CustomProgressDialog.dismissprogress();
                    } else if (code < 0) {
                        // 重新登录
                        String smsg = jObj.getString("msg");
                        setMsg(smsg);
                        myRelogin(Temppdgl_handActivity.this);
                    } else {
                        // 成功
                        CustomProgressDialog.dismissprogress();
                        // wareid is reset before the code text is cleared, so the text watcher
                        // does not clear the form a second time; the form is then readied for the
                        // next ware and the note is marked changed for myReturn.
                        wareid = 0L;
                        editWareno.setText("");
                        editWareno.requestFocus();
                        myClearScr();
                        ToastUtil.makeText(Temppdgl_handActivity.this, "增加成功，请继续增加下一个...", Toast.LENGTH_SHORT).show();
                        myGotoTop();
                        if (!haveChange) {
                            haveChange = true;
                        }
                    }
                } catch (JSONException e) {
                    CustomProgressDialog.dismissprogress();
                    ToastUtil.makeText(Temppdgl_handActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        };
        CustomProgressDialog.showprogress(this, "", false);
        // The request runs on its own thread; myHandler was created on the UI thread, so the reply
        // handling above runs there.
        new Thread(new AccessNetwork("POST", url, sData, myHandler)).start();
        return;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only positive result codes are handled; any other result leaves the form unchanged.
        if (resultCode <= 0) {
            return;
        }
        // Request 110 comes from the ware picker, opened from the code item or from a search with
        // several matches.
        if (requestCode == 110) {
            // 选择商品之后。
            textWarename.setText(data.getStringExtra("warename"));
            // Setting the code text fires the watcher, which zeroes wareid and clears the form if
            // a ware was already loaded; wareid is therefore assigned only after this line, and
            // then the ware details are fetched.
            editWareno.setText(data.getStringExtra("wareno"));
            wareid = data.getLongExtra("wareid", 0L);
            myLoadware(wareid);
            return;
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through myReturn so the note screen refresh is not skipped.
        myReturn();
    }

    @Override
    protected void myReturn() {
        // After at least one successful save the note screen is flagged for an item refresh and
        // its list reloaded before this screen closes.
        if (haveChange) {
            if (!Temppdgl_noteActivity.instance.haveRefushItem) {
                Temppdgl_noteActivity.instance.haveRefushItem = true;
            }
            Temppdgl_noteActivity.instance.myFind();
        }
        finish();
    }

    /**
     * Looks up a ware by code and picks the next step from the match count; an empty code does
     * nothing.
     */
    private void myGetWareByNo(String sws) {
        if (sws.equals("")) {
            return;
        }
        // The code is kept in sFindbox so a search with several matches can preload it into the
        // picker.
        sFindbox = sws;
        JSONObject jObj;
        String sFieldlist = "a.wareid";
        Integer iPage = 1;
        // Two rows are enough to tell one match from several; the reply's total decides the
        // branch.
        Integer iRows = 2;
        jObj = new JSONObject();
        try {
            jObj.put("fieldlist", sFieldlist);
            jObj.put("page", iPage);
            jObj.put("pagesize", iRows);
            jObj.put("wareno", sws);
        } catch (JSONException e) {
            ToastUtil.makeText(Temppdgl_handActivity.this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        String sSign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), TemppdglActivity.instance.progtitle);
        String sData = "{\"sign\":" + sSign + ",\"data\":" + jObj + "}";
        String url = userInfo.getApiurl() + "warecode/list.do";

        @SuppressLint("HandlerLeak")
        Handler myHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what != 291) {
                    return;
                }
                JSONObject jObj, jsonObject;
                String returnStr = msg.obj.toString();
                try {
                    jObj = new JSONObject(returnStr);
                    Integer code = jObj.getInt("code");
                    if (code == 0) {
                        // 长度为0,未找到数据
                        String smsg = jObj.getString("msg");
                        ToastUtil.makeText(Temppdgl_handActivity.this, smsg, Toast.LENGTH_SHORT).show();
                        CustomProgressDialog.dismissprogress();
                    } else if (code < 0) {
                        // 重新登录
                        String smsg = jObj.getString("msg");
                        setMsg(smsg);
                        myRelogin(Temppdgl_handActivity.this);
                    } else {
                        // 成功返回数据，按条数决定直接载入商品或转向选择页
                        jObj = new JSONObject(jObj.getString("data"));
                        Integer rowcount = jObj.getInt("total");
                        // With no match the code is cleared and refocused; this branch dismisses
                        // the dialog itself because it returns before the shared dismiss below.
                        if (rowcount == 0) {
                            ToastUtil.makeText(Temppdgl_handActivity.this, "未找到商品:" + editWareno.getText().toString(), Toast.LENGTH_SHORT).show();
                            CustomProgressDialog.dismissprogress();
                            editWareno.setText("");
                            editWareno.requestFocus();
                            return;
                        } else if (rowcount == 1) {
                            JSONArray rows = new JSONArray(jObj.getString("list"));
                            jsonObject = rows.getJSONObject(0);
                            wareid = jsonObject.getLong("wareid");
                            myLoadware(wareid);
                        } else {
                            // 找到多个，转向选择页
                            Intent intent = new Intent();
                            intent.setClass(Temppdgl_handActivity.this, WareHelpActivity.class);
                            WareHelpActivity.sFindbox = sFindbox;
                            startActivityForResult(intent, 110);
                        }
                        CustomProgressDialog.dismissprogress();
                    }
                } catch (JSONException e) {
                    CustomProgressDialog.dismissprogress();
                    ToastUtil.makeText(Temppdgl_handActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        };
        CustomProgressDialog.showprogress(this, "", false);
        new Thread(new AccessNetwork("POST", url, sData, myHandler)).start();
        return;
    }

    /**
     * Clears the form, then fetches the ware's details for this note and warehouse from
     * tempcheckm/getware.do; a positive reply goes to myShowware.
     */
    private void myLoadware(Long sWareid) {
        myClearScr();
        JSONObject jObj;
        jObj = new JSONObject();
        try {
            jObj.put("wareid", sWareid);
            jObj.put("noteno", noteno);
            jObj.put("houseid", houseid);
        } catch (JSONException e) {
            ToastUtil.makeText(Temppdgl_handActivity.this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        String sSign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), TemppdglActivity.instance.progtitle);
        String sData = "{\"sign\":" + sSign + ",\"data\":" + jObj + "}";
        String url = userInfo.getApiurl() + "tempcheckm/getware.do";

        @SuppressLint("HandlerLeak")
        Handler myHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what != 291) {
                    return;
                }
                JSONObject jObj;
                String returnStr = msg.obj.toString();
                try {
                    jObj = new JSONObject(returnStr);
                    Integer code = jObj.getInt("code");
                    if (code == 0) {
                        // 长度为0,未找到数据
                        String smsg = jObj.getString("msg");
                        ToastUtil.makeText(Temppdgl_handActivity.this, smsg, Toast.LENGTH_SHORT).show();
                        CustomProgressDialog.dismissprogress();
                    } else if (code < 0) {
                        // 重新登录
                        String smsg = jObj.getString("msg");
                        setMsg(smsg);
                        myRelogin(Temppdgl_handActivity.this);
                    } else {
                        // 成功正常返回数据，显示
                        myShowware(jObj.getString("data"));
                        CustomProgressDialog.dismissprogress();
                    }
                } catch (JSONException e) {
                    CustomProgressDialog.dismissprogress();
                    ToastUtil.makeText(Temppdgl_handActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        };
        CustomProgressDialog.showprogress(this, "", false);
        new Thread(new AccessNetwork("POST", url, sData, myHandler)).start();
    }

    /**
     * Reads the first row of data.list: retail and purchase prices, name, units, image, and the
     * ware's size and color lists, which become the choices shown in the two grids.
     */
    private void myShowware(String req) {
        //显示商品信息
        llColorAndSizeGrid.setVisibility(View.VISIBLE);
        try {
            JSONObject data = new JSONObject(req);
            JSONArray rows = new JSONArray(data.getString("list"));
            JSONObject jsonObject = rows.getJSONObject(0);

            // Prices arrive as strings; a value Float.parseFloat cannot read is caught below and
            // shown as a toast.
            retailsale = Float.parseFloat(jsonObject.getString("retailsale"));
            price = Float.parseFloat(jsonObject.getString("price"));

            editRetailsale.setText(ToolUtil.formatNumber(retailsale, 2));
            editPrice.setText(ToolUtil.formatNumber(price, 2));

            sImagename = jsonObject.getString("imagename");
            textWarename.setText(jsonObject.getString("warename"));
            textUnits.setText(jsonObject.getString("units"));
            // With an image name, a 100 by 100 filled thumbnail is requested from the file host
            // through the resize query; placeholder, fallback and error all use the default ware
            // picture, which is also shown directly when there is no name.
            if (!ToolUtil.isNull(sImagename)) {
                String pathImg = Constant.ALIOSS_FILE_HOST + sImagename + "?x-oss-process=image/resize,m_fill,h_100,w_100";
                RequestOptions options = new RequestOptions()
                        .placeholder(R.drawable.pict_defa_ware)
                        .fallback(R.drawable.pict_defa_ware)
                        .error(R.drawable.pict_defa_ware);
                Glide.with(this).load(pathImg).apply(options).into(imageWare);
            } else {
                imageWare.setImageResource(R.drawable.pict_defa_ware);
            }
            //先清空 集合
            listColor.clear();
            listSize.clear();
            //获取尺码
            JSONArray rows2 = new JSONArray(jsonObject.getString("sizelist"));
            // iSizeCount is also the column count of the stock grid; getHeaderView sets it again
            // from the stock reply.
            iSizeCount = rows2.length();
            for (int r = 0; r < iSizeCount; r++) {
                JSONObject jpay2 = rows2.getJSONObject(r);
                Sizecode sizecode = new Sizecode();
                sizecode.setSizeid(jpay2.getLong("sizeid"));
                sizecode.setSizename(jpay2.getString("sizename"));
                sizecode.setSelbj(0);
                listSize.add(sizecode);
            }
            //获取颜色列表
            JSONArray rows3 = new JSONArray(jsonObject.getString("colorlist"));
            iColorCount = rows3.length();
            for (int j = 0; j < iColorCount; j++) {
                JSONObject jpay2 = rows3.getJSONObject(j);
                Colorcode colorcode = new Colorcode();
                colorcode.setColorid(jpay2.getLong("colorid"));
                colorcode.setColorname(jpay2.getString("colorname"));
                colorcode.setSelbj(0);
                listColor.add(colorcode);
            }

            //设置或刷新适配器
            if (colorAdapter == null) {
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
            sizeAdapter.setOnCheckedStateListener(this);
            colorAdapter.setOnCheckedStateListener(this);
        } catch (Exception e) {
            ToastUtil.makeText(this, "数据异常:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    //查询库存颜色尺码数量
    @Override
    protected void myLoadKc(Long wareid, Long houseid, String billdate) {

        // Fetches stock quantities by color and size for a ware, warehouse and day; unlike the
        // other calls it takes the user info from TemppdglActivity's instance and shows the
        // progress dialog before building the request.
        CustomProgressDialog.showprogress(this, "", false);
        String url = TemppdglActivity.instance.getUserInfo().getApiurl() + "waresum/getWareAmountAndTitle";
        JSONObject jObj;
        jObj = new JSONObject();
        try {
            jObj.put("wareid", wareid);
            jObj.put("daystr", billdate);
            jObj.put("houseid", houseid);
        } catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        String sSign = HttpUtil.getSign(TemppdglActivity.instance.getUserInfo().getAccid(), TemppdglActivity.instance.getUserInfo().getUserid(), TemppdglActivity.instance.getUserInfo().getAccesskey(), TemppdglActivity.instance.progtitle);
        String sData = "{\"sign\":" + sSign + ",\"data\":" + jObj + "}";

        @SuppressLint("HandlerLeak")
        Handler myHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what != 291) {
                    return;
                }
                JSONObject jObj;
                String returnStr = msg.obj.toString();
                try {
                    jObj = new JSONObject(returnStr);
                    Integer code = jObj.getInt("code");
                    String smsg = jObj.getString("msg");
                    // The message is passed to TemppdglActivity for every reply, before the code
                    // is checked.
                    TemppdglActivity.instance.setMsg(smsg);
                    if (code == 0) {
                        // 未找到数据
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(Temppdgl_handActivity.this, smsg, Toast.LENGTH_SHORT).show();
                    } else if (code < 0) {
                        // 重新登录
                        TemppdglActivity.instance.myRelogin();
                    } else {
                        // 成功正常返回数据,进行打开.
                        myLoadWareKc(jObj.getString("data"));
                        // kcisload is set only after myLoadWareKc has built the grid.
                        kcisload = true;
                        CustomProgressDialog.dismissprogress();
                    }
                } catch (JSONException e) {
                    CustomProgressDialog.dismissprogress();
                    ToastUtil.makeText(Temppdgl_handActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        };
        new Thread(new AccessNetwork("POST", url, sData, myHandler)).start();
    }

    /**
     * Builds the stock grid: a header of size columns plus a subtotal column, one row per color, a
     * footer of column totals, and shared horizontal scrolling. The header must be built first
     * because it fills SizeidofCol and sets iSizeCount, from which the row and total arrays are
     * sized.
     */
    private void myLoadWareKc(String sData) {
        ColoridofRow.clear();
        SizeidofCol.clear();
        datasetList.clear();
        try {
            JSONObject jObj = new JSONObject(sData);
            //设置表头（尺码列）
            mHeadView = getHeaderView(new JSONArray(jObj.getString("sizelist")));
            rl_title.addView(mHeadView);
            rl_title.setBackgroundResource(R.drawable.et_underline_selector);
            //设置尺码合计行
            sumAmounts = new Float[iSizeCount + 1];
            for (int k = 0; k <= iSizeCount; k++) {
                sumAmounts[k] = 0F;
            }
            //在表中加入颜色行
            JSONArray jColorArr = new JSONArray(jObj.getString("colorlist"));
            int iColorcnt = jColorArr.length();
            for (int k = 0; k < iColorcnt; k++) {
                JSONObject jcobj = jColorArr.getJSONObject(k);
                AmountOfColorSize amountOfColorSize = new AmountOfColorSize();
                amountOfColorSize.setColorid(jcobj.getLong("colorid"));
                amountOfColorSize.setColorname(jcobj.getString("colorname"));
                Float atemp[] = new Float[iSizeCount + 1];
                for (int l = 0; l <= iSizeCount; l++) {
                    atemp[l] = 0F;
                }
                amountOfColorSize.setAmounts(atemp);
                // A row's index in ColoridofRow equals its index in datasetList; lookups use the
                // color id as a string.
                ColoridofRow.add(amountOfColorSize.getColorid().toString());
                datasetList.add(amountOfColorSize);
            }
            //填充库存表
            JSONArray jKcArr = new JSONArray(jObj.getString("kclist"));
            int iKccnt = jKcArr.length();
            for (int k = 0; k < iKccnt; k++) {
                JSONObject jpobj = jKcArr.getJSONObject(k);
                Long iColorid = jpobj.getLong("colorid");
                Long iSizeid = jpobj.getLong("sizeid");
                Float temp0 = Float.parseFloat(jpobj.getString("amount"));
                // Zero amounts are skipped, so those cells stay 0 and are drawn in the hint color.
                if (temp0 != 0) {
                    int rowid = ColoridofRow.indexOf(iColorid.toString());
                    int colid = SizeidofCol.indexOf(iSizeid.toString());
                    Log.d(">>>>", " amount=" + temp0 + "  rowid=" + rowid + "  colid=" + colid);
                    // A color or size missing from the lists gives index -1, and that entry is
                    // ignored.
                    if (rowid >= 0 && colid >= 0) {
                        //amount 赋入行尺码
                        Float atemp[] = datasetList.get(rowid).getAmounts();
                        // Example with sizes S and M (iSizeCount 2) and a reply entry red/M = 3:
                        // red's cells become [0, 3, 3] and the totals [0, 3, 3].
                        atemp[colid] = temp0;
                        //对颜色行进行合计行赋数
                        atemp[iSizeCount] += temp0;
                        datasetList.get(rowid).setAmounts(atemp);
                        //对尺码行进行合计赋数
                        sumAmounts[colid] += temp0;
                        //对合计项赋数
                        sumAmounts[iSizeCount] += temp0;
                    }
                }
            }
            mFooterView = getFooterView();
            rl_footer.addView(mFooterView);
            //滚动视图赋值
            scrollerCompat = ScrollerCompat.create(this);
            gridheader.setScroller(scrollerCompat);
            gridfooter.setScroller(scrollerCompat);
            myAdapter.setScroller(scrollerCompat);
            //滚动赋值
            lv.setOnListener(new HSListView.HScrollListViewListener() {
                @Override
                public void onTouchDown(float downX, float downY) {
                    // If a fling is still running its current X is taken before it is stopped, so
                    // the grid does not jump; a position within 3 dp of the end snaps to the end.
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
                public void onSliding(int diff) {
                    // Drag deltas add up on the stored offset, kept within 0 to hScrollMaxWidth.
                    scrollXPos = scrollXPos + diff;
                    if (scrollXPos < 0) {
                        scrollXPos = 0;
                    } else if (scrollXPos > hScrollMaxWidth) {
                        scrollXPos = hScrollMaxWidth;
                    }
                    setViewPosition(scrollXPos);
                }

                @Override
                public void onFling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY, int overScrollX, int overScrollY) {
                    // At the left edge with velocity at or below zero, or at the right edge with
                    // velocity at or above zero, the fling starts at that edge with no horizontal
                    // velocity so it cannot pass the edge; otherwise it starts from the header's
                    // current X.
                    if (gridheader.getScrollX() <= 0 && velocityX <= 0) {
                        scrollerCompat.fling(0, startY, 0, velocityY, minX, hScrollMaxWidth, minY, maxY, overScrollX, overScrollY);
                    } else if (gridheader.getScrollX() >= hScrollMaxWidth && velocityX >= 0) {
                        scrollerCompat.fling(hScrollMaxWidth, startY, 0, velocityY, minX, hScrollMaxWidth, minY, maxY, overScrollX, overScrollY);
                    } else {
                        scrollerCompat.fling(gridheader.getScrollX(), startY, velocityX, velocityY, minX, hScrollMaxWidth, minY, maxY, overScrollX, overScrollY);
                    }
                    // The header, the footer and each visible row's scroll area are invalidated so
                    // they redraw while the shared scroller runs; the fling's final X is stored so
                    // rows bound later start there.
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
                public void onTouchUp(float downX, float downY) {
                    // On release the header's actual offset becomes the reference, clamped to the
                    // allowed range.
                    scrollXPos = gridheader.getScrollX();
                    if (scrollXPos < 0) {
                        scrollXPos = 0;
                    } else if (scrollXPos > hScrollMaxWidth) {
                        scrollXPos = hScrollMaxWidth;
                    }
                    setViewPosition(scrollXPos);
                }

                // Moves the header, the footer and each visible row's scroll area to one X and
                // records it in the adapter for rows bound later.
                private void setViewPosition(int position) {
                    gridheader.scrollTo(position, 0);
                    gridfooter.scrollTo(position, 0);
                    for (int i = 0; i < lv.getChildCount(); i++) {
                        if (lv.getChildAt(i).findViewById(R.id.hsl) != null) {
                            lv.getChildAt(i).findViewById(R.id.hsl).scrollTo(position, 0);
                        }
                    }
                    if (myAdapter != null) {
                        myAdapter.setScrollXPos(position);
                    }
                }
            });
            //设置刷新表的高度为表总行 * 每行的高度，起到联动滚动
            ViewGroup.LayoutParams linearParams = lv.getLayoutParams();
            // Example: 4 color rows at an iItemHeight of 40 give 4 * 40 + 10 = 170 px.
            linearParams.height = datasetList.size() * iItemHeight + 10;
            lv.setLayoutParams(linearParams);
            myAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            Log.d(">>>err", e.getMessage());
            ToastUtil.makeText(Temppdgl_handActivity.this, "数据异常2:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Commits a typed purchase price when the price field loses focus, only while a ware is
     * loaded: blank or non-numeric text becomes 0, and money is price times totalamt, both shown
     * to two decimals. Example: price 12.5 with totalamt 24 shows 300.00.
     */
    View.OnFocusChangeListener onMyFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (wareid <= 0L) {
                return;
            }
            if (!hasFocus && (v.getId() == R.id.edit_price)) {
                if (editPrice.getText().toString().equals("")) {
                    price = 0F;
                } else {
                    try {
                        price = ToolUtil.formatFloat(Float.parseFloat(editPrice.getText().toString()), 2);
                    } catch (NumberFormatException e) {
                        price = 0F;
                    }
                }
                totalcurr = ToolUtil.formatDouble(price * totalamt, 2);
                editPrice.setText(ToolUtil.formatNumber(price, 2));
                editCurr.setText(ToolUtil.formatNumber(totalcurr, 2));
            }
        }
    };

    /**
     * 获得表头
     *
     * @return HeaderView view
     */
    private View getHeaderView(JSONArray jArr) {
        // Builds the header row from the size list and records which size each column holds; it
        // also sets iSizeCount, the content widths and hScrollMaxWidth that the footer, the rows
        // and the scroll listener depend on.
        View headerView = View.inflate(this, R.layout.item_cxkczy2, null);
        TextView textView = (TextView) headerView.findViewById(R.id.tv_title1);
        textView.setText("颜色");

        textView.setTextColor(getResources().getColor(R.color.colorAccent));

        gridheader = (HScrollLayout) headerView.findViewById(R.id.hsl);

        iSizeCount = jArr.length();
        Long iSizeid;
        String sSizename;
        // SizeidofCol is rebuilt here, and its position k is grid column k.
        SizeidofCol.clear();
        try {
            JSONObject jObj;
            for (int k = 0; k < iSizeCount; k++) {
                jObj = jArr.getJSONObject(k);
                iSizeid = jObj.getLong("sizeid");
                sSizename = jObj.getString("sizename");
                TextView tv1 = new TextView(this);
                tv1.setText(sSizename);
                tv1.setWidth(iColWidth);
                tv1.setHeight(iRowHeight);
                tv1.setGravity(Gravity.CENTER);
                tv1.setTextColor(getResources().getColor(R.color.colorAccent));
                gridheader.addView(tv1);
                SizeidofCol.add(iSizeid.toString());
            }
            TextView tv1 = new TextView(this);
            tv1.setText("小计");
            tv1.setWidth(iColWidth);
            tv1.setHeight(iRowHeight);
            tv1.setGravity(Gravity.CENTER);
            tv1.setTextColor(getResources().getColor(R.color.colorAccent));
            gridheader.addView(tv1);

            // A sentinel id is added for the subtotal column so its index is iSizeCount, matching
            // the last slot of every amount array.
            SizeidofCol.add("-999");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 设置同步滚动
        iGridWidth = iColWidth1 + iColWidth * (iSizeCount + 1);
        iScrollWidth = iColWidth * (iSizeCount + 1);
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) gridheader.getLayoutParams(); //取表头滚动区当前的布局参数
        linearParams.width = iGridWidth;
        gridheader.setLayoutParams(linearParams); //使设置好的布局参数应用到表头滚动区
        // m is the visible width for the scrolling columns: screen width minus the color column
        // and 30 dp; the maximum offset is the part that does not fit, never below 0. Example: 9
        // sizes at 100 px give 1000; with a 1080 px screen, a 200 px color column and 90 px for 30
        // dp, m is 790 and the maximum 210.
        int m = (ToolUtil.getScreenWidth(this) - iColWidth1 - ToolUtil.dp2px(this, 30));
        hScrollMaxWidth = (iSizeCount + 1) * iColWidth - m;
        if (hScrollMaxWidth < 0) {
            hScrollMaxWidth = 0;
        }
        return headerView;
    }

    /**
     * 获得表尾合计行
     *
     * @return FooterView view
     */
    private View getFooterView() {
        // Builds the totals row from sumAmounts, one cell per size plus the grand total, with zero
        // totals in the hint color; it reads gridheader's layout params, so getHeaderView must run
        // first.
        View footerView = View.inflate(this, R.layout.item_cxkczy2, null);
        TextView textView = (TextView) footerView.findViewById(R.id.tv_title1);
        textView.setText("小计");
        gridfooter = (HScrollLayout) footerView.findViewById(R.id.hsl);
        for (int m = 0; m <= iSizeCount; m++) {
            Float itemamt;
            itemamt = sumAmounts[m];
            TextView tv0 = new TextView(this);
            tv0.setText(ToolUtil.formatNumstr("" + itemamt));
            tv0.setWidth(iColWidth);
            tv0.setHeight(iRowHeight);
            if (itemamt == 0) {
                tv0.setTextColor(getResources().getColor(R.color.textColorHint));
            }
            tv0.setGravity(Gravity.CENTER);
            gridfooter.addView(tv0);
        }
        // 设置同步滚动
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) gridheader.getLayoutParams(); //取表头滚动区当前的布局参数
        linearParams.width = iScrollWidth;
        gridfooter.setLayoutParams(linearParams); //使设置好的布局参数应用到表尾滚动区
        return footerView;
    }

    /**
     * Adapter over datasetList that draws one color per row; each bind rebuilds the row's scroll
     * area with iSizeCount + 1 cells and places it at the shared scroll offset.
     */
    public class MyAdapter extends BaseAdapter {
        private Context mContext;
        private ViewHolder mHolder;
        private ScrollerCompat mScrollerCompat;
        /**
         * Last shared horizontal offset set by the scroll listener; new and recycled rows start
         * here.
         */
        private int scrollXPos;

        public MyAdapter(Context context) {
            this.mContext = context;
        }

        public void setScroller(ScrollerCompat scroll) {
            mScrollerCompat = scroll;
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
            // Item ids are not used, and every row reports 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_cxkczy2, null);
                mHolder = new ViewHolder();
                mHolder.tv_title1 = (TextView) convertView.findViewById(R.id.tv_title1);
                mHolder.hScrollLayout = (HScrollLayout) convertView.findViewById(R.id.hsl);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
                // A recycled row keeps its holder but drops its old cells, because the column
                // count can differ between wares.
                mHolder.hScrollLayout.removeAllViews();
            }

            AmountOfColorSize amountOfColorSize = datasetList.get(position);
            mHolder.tv_title1.setText(amountOfColorSize.getColorname());
            for (int i = 0; i <= iSizeCount; i++) {
                TextView textView = new TextView(Temppdgl_handActivity.this);
                Float aa = amountOfColorSize.getAmounts()[i];
                textView.setText(ToolUtil.formatNumstr(aa + ""));
                if (aa == 0) {
                    textView.setTextColor(getResources().getColor(R.color.textColorHint));
                }
                textView.setWidth(iColWidth);
                textView.setHeight(iRowHeight);
                textView.setGravity(Gravity.CENTER);
                mHolder.hScrollLayout.addView(textView);
            }
            // 设置同步滚动
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) gridheader.getLayoutParams(); //取表头滚动区当前的布局参数
            linearParams.width = iScrollWidth;
            mHolder.hScrollLayout.setLayoutParams(linearParams); //使设置好的布局参数应用到本行滚动区

            if (mHolder.hScrollLayout != null && mScrollerCompat != null) {
                mHolder.hScrollLayout.setScroller(mScrollerCompat);
            }
            // The stored offset is used when it is nonzero, when no scroller is set, or when the
            // scroller is idle; only a fling in progress with a stored offset of 0 uses the
            // scroller's current X instead.
            if (scrollXPos != 0 || mScrollerCompat == null || mScrollerCompat.isFinished()) {
                mHolder.hScrollLayout.scrollTo(scrollXPos, 0);
            } else {
                if (mScrollerCompat != null) {
                    mHolder.hScrollLayout.scrollTo(mScrollerCompat.getCurrX(), 0);
                }
            }
            return convertView;
        }

        public void setScrollXPos(int x) {
            scrollXPos = x;
        }

        class ViewHolder {
            public HScrollLayout hScrollLayout;
            public TextView tv_title1;
        }
    }
}
