/*
 * Lets the user add one ware to the open note. The ware is found by typing its number (uppercased,
 * searched on the keyboard's search action) or by picking it from WareHelpActivity. Its prices,
 * colors and sizes are then loaded, and the user picks colors, sizes and a count before saving.
 * Saving sends one row for every selected color and size pair. All server calls post a signed JSON
 * body on a background AccessNetwork thread and handle the reply in a Handler on message 291. The
 * screen shares ware state (wareid, price0, discount, price, totalamt, color and size lists) with
 * the base class. It reads noteno and houseid from the live Cgrk_noteActivity instance, so that
 * screen must already exist.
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
 * Screen for adding ware lines to a note. It also holds a stock grid whose header, rows and footer
 * scroll sideways together.
 */
public class Cgrk_handActivity extends BaseNoteHandActivity {

    /**
     * Row adapter for the stock grid. It is created in initView with no data, and myLoadWareKc
     * gives it the shared scroller.
     */
    private Cgrk_handActivity.MyAdapter myAdapter;

    /*
     ******************************************* 方法 ****************************************************
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pans the window instead of resizing it when the soft keyboard opens.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_cgrk_hand);
        myInit(true);
        textTitle.setText("增加商品");
        // Every request below sends these values, so they must be read before any network call is
        // made.
        this.noteno = Cgrk_noteActivity.instance.getNoteno();
        this.houseid = Cgrk_noteActivity.instance.houseid;
        initView();
    }

    private void initView() {

        //配置适配器
        myAdapter = new Cgrk_handActivity.MyAdapter(this);

        // The list is empty until myLoadWareKc fills datasetList, because getCount returns that
        // list's size.
        lv.setAdapter(myAdapter);

        editDiscount.setOnFocusChangeListener(onMyFocusChangeListener);
        editPrice.setOnFocusChangeListener(onMyFocusChangeListener);

        // When getShowentersale is 0, the price inputs are removed. Their labels are only made
        // INVISIBLE, so the label row keeps its space.
        if (userInfo.getShowentersale() == 0) {
            editPrice0.setVisibility(View.GONE);
            editPrice.setVisibility(View.GONE);
            editDiscount.setVisibility(View.GONE);
            editCurr.setVisibility(View.GONE);
            findViewById(R.id.text_price0).setVisibility(View.INVISIBLE);
            findViewById(R.id.text_price).setVisibility(View.INVISIBLE);
            findViewById(R.id.text_discount).setVisibility(View.INVISIBLE);
        }

        TextWatcher wareNoWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The watcher detaches itself before rewriting the text and reattaches afterwards.
                // Otherwise setText would call onTextChanged again without end. The cursor is
                // moved to the end because setText resets it.
                editWareno.removeTextChangedListener(this);
                editWareno.setText(s.toString().toUpperCase());
                editWareno.setSelection(s.toString().length());
                editWareno.addTextChangedListener(this);
                // Any edit to the ware number after a ware is loaded drops that ware and clears
                // the screen. A save therefore cannot use a wareid that no longer matches the
                // typed number.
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

        editWareno.addTextChangedListener(wareNoWatcher);

        editWareno.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action starts a lookup. Both branches return false, so the event
                // is never marked as consumed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    myGetWareByNo(editWareno.getText().toString().toUpperCase());
                    return false;
                }
                return false;
            }
        });

        itemWareno = (LSettingItem) findViewById(R.id.item_wareno);
        itemWareno.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                //定位商品框
                if (!editWareno.isFocused()) editWareno.requestFocus();
                //开启选择商品页面，选择商品返回
                Intent intent = new Intent();
                intent.setClass(Cgrk_handActivity.this, WareHelpActivity.class);
                // The static search string is cleared before the help screen opens. Request code
                // 110 is the same code that onActivityResult and myGetWareByNo use for a picked
                // ware.
                WareHelpActivity.sFindbox = "";
                startActivityForResult(intent, 110);
            }
        });

        // Registers this activity for changes to the count in the number picker.
        npCount.setModifyListener(this);

        System.out.println(">>>>>  initView end");

    }

    /**
     * The total is count times the number of selected colors and selected sizes. For
     * example, a count of 3 with 4 selected colors and 5 selected sizes gives 60, and the money
     * amount is 60 × price. getNumber() must parse as an integer.
     */
    @Override
    protected void myCalculator() {
        Integer iColorCount = colorAdapter.getData().size();
        Integer iSizeCount = sizeAdapter.getData().size();
        Integer iCount0 = iColorCount * iSizeCount;
        this.totalamt = (float) Integer.parseInt(npCount.getNumber()) * iCount0;
        editAmount.setText(ToolUtil.formatNumstr("" + this.totalamt));
        // The money amount uses the discounted unit price. For example, 60 pieces at price 12.5
        // give 750.00.
        Double dCurr = (double) this.totalamt * this.price;
        editCurr.setText(ToolUtil.formatNumber(dCurr, 2));
    }

    @Override
    public void myRightButtonClick() {
        // Moving focus to the name text takes focus away from the discount or price input. That
        // fires onMyFocusChangeListener, which commits a pending edit before the checks and
        // payload below use price and discount.
        textWarename.setFocusable(true);
        textWarename.setFocusableInTouchMode(true);
        textWarename.requestFocus();

        // Checks run in this order: ware, colors, sizes, count. Each failed check shows a toast
        // and stops without any network call.
        if (wareid <= 0) {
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

        // This single count is used for every color and size cell. A non-integer value would throw
        // here.
        Integer amount = Integer.parseInt(this.npCount.getNumber());

        System.out.println(">>>>>>>> amount=" + amount);

        if (amount == 0) {
            ToastUtil.makeText(this, "请选择数量!", Toast.LENGTH_SHORT).show();
            return;
        }

        JSONObject object = new JSONObject();
        try {
            object.put("noteno", noteno);
            object.put("wareid", wareid);

            // Builds one entry for each selected color and size pair. For example, 2 colors and 3
            // sizes give 6 entries, all with the same amount and prices.
            JSONArray arrayList = new JSONArray();

            int iColorCount = colorAdapter.getSelectColor().size();
            for (int iColor = 0; iColor < iColorCount; iColor++) {
                Long colorid = colorAdapter.getSelectColor().get(iColor).getColorid();
                int iSizeCount = sizeAdapter.getSelectSize().size();
                for (int iSize = 0; iSize < iSizeCount; iSize++) {
                    Long sizeid = sizeAdapter.getSelectSize().get(iSize).getSizeid();

                    JSONObject iobj = new JSONObject();
                    iobj.put("colorid", colorid);
                    iobj.put("sizeid", sizeid);
                    iobj.put("amount", amount);
                    iobj.put("price0", price0);
                    iobj.put("price", price);
                    iobj.put("discount", discount);
                    // price already includes the discount
                    iobj.put("curr", ToolUtil.formatDouble((amount * price), 2));
                    arrayList.put(iobj);
                }
            }
            object.put("amountlist", arrayList);
        } catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        String sign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(),
                CgrkActivity.instance.progtitle);

        // The sign is spliced in without quotes, so the value from getSign must itself be valid
        // JSON.
        String string = "{\"sign\":" + sign + ",\"data\":" + object + "}";
        String url = userInfo.getApiurl() + "wareinm/writeware.do";
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Code 0 shows the server message, a negative code starts a relogin, and any
                // positive code counts as success. A reply that fails to parse dismisses the
                // dialog and shows a network toast.
                if (msg.what == 291) {
                    String result = msg.obj.toString();
                    try {
                        JSONObject object = new JSONObject(result);
                        int code = object.getInt("code");
                        if (code == 0) {
                            ToastUtil.makeText(Cgrk_handActivity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                            CustomProgressDialog.dismissprogress();
                        } else if (code < 0) {
                            setMsg(object.getString("msg"));
                            myRelogin(Cgrk_handActivity.this);
                        } else {
                            CustomProgressDialog.dismissprogress();
                            wareid = 0L;
                            // Clearing the number fires the watcher. Because wareid was already
                            // set to 0, the watcher does not run myClearScr a second time.
                            editWareno.setText("");
                            editWareno.requestFocus();
                            System.out.println(">>>>>abc  1111");
                            myClearScr();
                            System.out.println(">>>>>abc  2222");
                            ToastUtil.makeText(Cgrk_handActivity.this, "增加成功，请继续增加下一个...", Toast.LENGTH_SHORT).show();
                            System.out.println(">>>>>abc  3333");
                            myGotoTop();
                            System.out.println(">>>>>abc  4444");
                            // myReturn reads this flag to decide whether the note screen must
                            // reload.
                            if (!haveChange) haveChange = true;
                        }
                    } catch (JSONException e) {
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(Cgrk_handActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        // The dialog is shown before the thread starts. The handler branches above dismiss it.
        CustomProgressDialog.showprogress(this, "", false);
        new Thread(new AccessNetwork("POST", url, string, handler)).start();
    }

    // 打开新页面的返回事件
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only positive result codes are accepted. Both RESULT_CANCELED (0) and RESULT_OK (-1)
        // return here, so the help screen has to reply with a positive code.
        if (resultCode <= 0) return;

        if (requestCode == 110) {
            textWarename.setText(data.getStringExtra("warename"));
            // The number is set before wareid. If an earlier ware was loaded, the watcher clears
            // it first, and only then is the new id assigned and loaded.
            editWareno.setText(data.getStringExtra("wareno"));
            wareid = data.getLongExtra("wareid", 0);
            myLoadware(wareid);
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through myReturn, so the note screen is refreshed as well.
        myReturn();
    }

    @Override
    protected void myReturn() {
        // If at least one save succeeded, the note screen is flagged and told to search again
        // before this screen closes.
        if (haveChange) {
            if (!Cgrk_noteActivity.instance.haveRefushItem)
                Cgrk_noteActivity.instance.haveRefushItem = true;
            Cgrk_noteActivity.instance.myFind();
        }
        finish();
    }

    private void myGetWareByNo(String findbox) {
        // An empty number sends no request.
        if (findbox.equals("")) return;
        sFindbox = findbox;
        //生成请求数据
        JSONObject object = new JSONObject();
        try {
            object.put("fieldlist", "a.wareid");
            object.put("page", 1);
            // Page size 2 is enough to tell none, one and several matches apart. The branch is
            // chosen from "total", not from the list length.
            object.put("pagesize", 2);
            object.put("wareno", sFindbox);

        } catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        String sign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(),
                CgrkActivity.instance.progtitle);

        String string = "{\"sign\":" + sign + ",\"data\":" + object + "}";
        //准备发送
        String url = userInfo.getApiurl() + "warecode/list.do";
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 291) {
                    String result = msg.obj.toString();
                    try {
                        JSONObject object = new JSONObject(result);
                        int code = object.getInt("code");
                        if (code == 0) {
                            ToastUtil.makeText(Cgrk_handActivity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                            CustomProgressDialog.dismissprogress();
                        } else if (code < 0) {
                            setMsg(object.getString("msg"));
                            myRelogin(Cgrk_handActivity.this);
                        } else {
                            JSONObject jsonObj = new JSONObject(object.getString("data"));
                            Integer total = jsonObj.getInt("total");
                            // No match clears the number and puts the cursor back. One match loads
                            // that ware directly. Several matches open the help list, pre-filtered
                            // with the same search string.
                            if (total == 0) {
                                ToastUtil.makeText(Cgrk_handActivity.this, "未找到商品:" + editWareno.getText().toString(), Toast.LENGTH_SHORT).show();
                                CustomProgressDialog.dismissprogress();
                                editWareno.setText("");
                                editWareno.requestFocus();
                                return;
                            } else if (total == 1) {
                                JSONArray listwares = new JSONArray(jsonObj.getString("list"));
                                JSONObject jsonObj2 = listwares.getJSONObject(0);
                                wareid = jsonObj2.getLong("wareid");
                                myLoadware(wareid);
                            } else {
                                //多个商品，提供选择
                                //开启选择商品页面，选择商品返回
                                Intent intent = new Intent();
                                intent.setClass(Cgrk_handActivity.this, WareHelpActivity.class);
                                WareHelpActivity.sFindbox = sFindbox;
                                startActivityForResult(intent, 110);
                            }
                            CustomProgressDialog.dismissprogress();
                        }
                    } catch (JSONException e) {
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(Cgrk_handActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        CustomProgressDialog.showprogress(this, "", false);
        new Thread(new AccessNetwork("POST", url, string, handler)).start();
    }

    private void myLoadware(Long findid) {
        // The screen is cleared before the request is sent, so values from the previous ware are
        // not shown while waiting. On success the data goes to myShowware.
        myClearScr();
        JSONObject object = new JSONObject();
        try {
            object.put("wareid", findid);
            object.put("noteno", noteno);
            object.put("houseid", houseid);
        } catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        String sign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(),
                CgrkActivity.instance.progtitle);

        String string = "{\"sign\":" + sign + ",\"data\":" + object + "}";

        String url = userInfo.getApiurl() + "wareinm/getware.do";
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 291) {
                    String result = msg.obj.toString();
                    try {
                        JSONObject object = new JSONObject(result);
                        int code = object.getInt("code");
                        if (code == 0) {
                            ToastUtil.makeText(Cgrk_handActivity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                            CustomProgressDialog.dismissprogress();
                        } else if (code < 0) {
                            setMsg(object.getString("msg"));
                            myRelogin(Cgrk_handActivity.this);
                        } else {
                            myShowware(object.getString("data"));
                            CustomProgressDialog.dismissprogress();
                        }
                    } catch (JSONException e) {
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(Cgrk_handActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        CustomProgressDialog.showprogress(this, "", false);
        new Thread(new AccessNetwork("POST", url, string, handler)).start();
    }

    /**
     * Fills the ware fields and the color and size pickers from the first entry of the reply's
     * list.
     */
    private void myShowware(String data) {

        llColorAndSizeGrid.setVisibility(View.VISIBLE);

        //1、读服务端发回的json数据

        try {
            JSONObject jsonObj = new JSONObject(data);
            JSONArray listwares = new JSONArray(jsonObj.getString("list"));
            JSONObject jsonObj2 = listwares.getJSONObject(0);
            retailsale = Float.parseFloat(jsonObj2.getString("retailsale"));
            price0 = Float.parseFloat(jsonObj2.getString("price0"));
            discount = Float.parseFloat(jsonObj2.getString("discount"));
            // The unit price is the list price times the discount, rounded to 2 places. For
            // example, 100 × 0.85 gives 85.00.
            price = ToolUtil.formatFloat(price0 * discount, 2);

            editRetailsale.setText(ToolUtil.formatNumber(retailsale, 2));
            editPrice0.setText(ToolUtil.formatNumber(price0, 2));
            editDiscount.setText(ToolUtil.formatNumber(discount, 2));
            editPrice.setText(ToolUtil.formatNumber(price, 2));

            sImagename = jsonObj2.getString("imagename");
            textWarename.setText(jsonObj2.getString("warename"));
            textUnits.setText(jsonObj2.getString("units"));

            // When there is an image name, a resized thumbnail is loaded from the file host with
            // Glide. The default picture is used as placeholder, fallback and error image. Without
            // an image name the default picture is set directly.
            if (!ToolUtil.isNull(sImagename)) {
                String myURL = Constant.ALIOSS_FILE_HOST + sImagename + "?x-oss-process=image/resize,m_fill,h_100,w_100";
                RequestOptions options = new RequestOptions()
                        .placeholder(R.drawable.pict_defa_ware)
                        .fallback(R.drawable.pict_defa_ware)
                        .error(R.drawable.pict_defa_ware);
                Glide.with(this).load(myURL).apply(options).into(imageWare);
            } else {
                imageWare.setImageResource(R.drawable.pict_defa_ware);
            }

            //--------- 颜色和尺码显示

            listColor.clear();
            listSize.clear();

            JSONArray listsizecode = new JSONArray(jsonObj2.getString("sizelist"));
            iSizeCount = listsizecode.length();

            for (int i = 0; i < iSizeCount; i++) {
                JSONObject jsonObj3 = listsizecode.getJSONObject(i);
                Sizecode sizecode = new Sizecode();
                sizecode.setSizeid(jsonObj3.getLong("sizeid"));
                sizecode.setSizename(jsonObj3.getString("sizename"));
                sizecode.setSelbj(0);
                listSize.add(sizecode);
            }

            JSONArray listcolorcode = new JSONArray(jsonObj2.getString("colorlist"));
            iColorCount = listcolorcode.length();

            for (int i = 0; i < iColorCount; i++) {
                JSONObject jsonObj3 = listcolorcode.getJSONObject(i);
                Colorcode colorcode = new Colorcode();
                colorcode.setColorid(jsonObj3.getLong("colorid"));
                colorcode.setColorname(jsonObj3.getString("colorname"));
                colorcode.setSelbj(0);
                listColor.add(colorcode);
            }

            // The adapters are created on the first load and refreshed on later ones. Listeners
            // are set again each time.
            if (colorAdapter == null) {
                colorAdapter = new ColorGridViewAdapter(this, listColor);
                gvColor.setAdapter(colorAdapter);
            } else
                colorAdapter.onDataChange(listColor);

            if (sizeAdapter == null) {
                sizeAdapter = new SizeGridViewAdapter(this, listSize);
                gvSize.setAdapter(sizeAdapter);
            } else
                sizeAdapter.onDataChange(listSize);

            sizeAdapter.setOnCheckedStateListener(this);
            colorAdapter.setOnCheckedStateListener(this);


        } catch (Exception e) {
            ToastUtil.makeText(this, "数据异常:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    } // 显示商品信息

    /**
     * 加载库存data
     */
    @Override
    protected void myLoadKc(Long wareid, Long houseid, String daystr) {
        // Uses the user info held by the CgrkActivity instance, not this screen's userInfo, for
        // both the URL and the sign.
        CustomProgressDialog.showprogress(this, "", false);
        String url1 = CgrkActivity.instance.getUserInfo().getApiurl() + "waresum/getWareAmountAndTitle";
        JSONObject json = new JSONObject();
        try {
            json.put("wareid", wareid);
            json.put("daystr", daystr);
            json.put("houseid", houseid);
        } catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        String sign = HttpUtil.getSign(CgrkActivity.instance.getUserInfo().getAccid(),
                CgrkActivity.instance.getUserInfo().getUserid(),
                CgrkActivity.instance.getUserInfo().getAccesskey(),
                CgrkActivity.instance.progtitle);

        String url = url1;
        String string = "{\"sign\":" + sign + ",\"data\":" + json + "}";

        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 291) {
                    String result = msg.obj.toString();
                    try {
                        JSONObject object = new JSONObject(result);
                        int code = object.getInt("code");
                        String resMsg = object.getString("msg");
                        // The server message is stored on CgrkActivity before branching, so it is
                        // set even on success.
                        CgrkActivity.instance.setMsg(resMsg);
                        if (code == 0) {
                            CustomProgressDialog.dismissprogress();
                            ToastUtil.makeText(Cgrk_handActivity.this, resMsg, Toast.LENGTH_SHORT).show();
                        } else if (code < 0) {
                            CgrkActivity.instance.myRelogin();
                        } else {
                            myLoadWareKc(object.getString("data"));
                            // kcisload is set only after the grid has been built without a JSON
                            // error.
                            kcisload = true;
                            CustomProgressDialog.dismissprogress();
                        }
                    } catch (JSONException e) {
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(Cgrk_handActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        new Thread(new AccessNetwork("POST", url, string, handler)).start();

    } // 加载库存

    private void myLoadWareKc(String string) {

        // The row and column id lookups and the row data are cleared so that a reload starts
        // empty.
        ColoridofRow.clear();
        SizeidofCol.clear();
        this.datasetList.clear();

        /*
           json格式数据  data{
           list=sizelist, 尺码列
            list=colorlist 颜色行
            list=kclist  库存矩阵
        }
         */

        try {
            JSONObject jsonObj = new JSONObject(string);
            JSONArray sizelist = new JSONArray(jsonObj.getString("sizelist"));

            // The header must be built first. It sets iSizeCount and fills SizeidofCol, which the
            // arrays and the index lookups below depend on.
            mHeadView = getHeaderView(sizelist);

            rl_title.addView(mHeadView);

            rl_title.setBackgroundResource(R.drawable.et_underline_selector);

            // Each array has one slot per size plus a last slot for the total. With 3 sizes, index
            // 3 holds the sum.
            sumAmounts = new Float[iSizeCount + 1];
            for (int j = 0; j <= iSizeCount; j++)
                this.sumAmounts[j] = 0F;

            JSONArray colorlist = new JSONArray(jsonObj.getString("colorlist"));
            int iColorCount = colorlist.length();

            for (int i = 0; i < iColorCount; i++) {

                JSONObject jsonObj2 = colorlist.getJSONObject(i);

                AmountOfColorSize cellInfoList = new AmountOfColorSize();
                cellInfoList.setColorid(jsonObj2.getLong("colorid"));
                cellInfoList.setColorname(jsonObj2.getString("colorname"));
                Float[] amount0 = new Float[iSizeCount + 1];
                for (int j = 0; j <= iSizeCount; j++) amount0[j] = 0F;
                cellInfoList.setAmounts(amount0);
                ColoridofRow.add(cellInfoList.getColorid().toString());
                this.datasetList.add(cellInfoList);
            }

            JSONArray kclist = new JSONArray(jsonObj.getString("kclist"));
            int kcCount = kclist.length();

            // Each nonzero stock entry is placed by looking up its color and size ids as strings.
            // An id with no matching row or column gives -1 and is skipped. For example, with
            // sizes S and M, color 7, size M, amount 3 sets row 7's slot 1 to 3 and adds 3 to its
            // slot 2 and to sumAmounts[1] and [2].
            for (int i = 0; i < kcCount; i++) {
                JSONObject jsonObj2 = kclist.getJSONObject(i);
                Long colorid = jsonObj2.getLong("colorid");
                Long sizeid = jsonObj2.getLong("sizeid");
                Float amount = Float.parseFloat(jsonObj2.getString("amount"));

                if (amount != 0) {
                    int rowid = ColoridofRow.indexOf(colorid.toString());
                    int colid = SizeidofCol.indexOf(sizeid.toString());
                    Log.d(">>>>", " amount=" + amount + "  rowid=" + rowid + "  colid=" + colid);
                    if ((rowid >= 0) && (colid >= 0)) {
                        Float[] dataset = this.datasetList.get(rowid).getAmounts();
                        // The cell is assigned, not added to. A second entry for the same pair
                        // replaces the cell but is still added to both totals.
                        dataset[colid] = amount;
                        dataset[iSizeCount] = dataset[iSizeCount] + amount; //列合计
                        this.datasetList.get(rowid).setAmounts(dataset);

                        this.sumAmounts[colid] = this.sumAmounts[colid] + amount;
                        this.sumAmounts[iSizeCount] = this.sumAmounts[iSizeCount] + amount; //所有合计
                    }
                }
            }
            // The footer reads sumAmounts, so it can only be built after the loop above.
            mFooterView = getFooterView();
            rl_footer.addView(mFooterView);

            // One scroller is shared by header, footer and rows, so a fling moves them all by the
            // same amount.
            scrollerCompat = ScrollerCompat.create(this);
            gridheader.setScroller(scrollerCompat);
            gridfooter.setScroller(scrollerCompat);
            myAdapter.setScroller(scrollerCompat);

            lv.setOnListener(new HSListView.HScrollListViewListener() {
                @Override
                public void onTouchDown(float x, float y) {
                    // Takes the position from the fling in progress, or from the header when there
                    // is none, then stops the fling. The value is clamped to 0, and within 3dp of
                    // the end it snaps to hScrollMaxWidth.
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
                public void onSliding(int scrollx) {
                    // Adds the drag delta to the stored position and clamps it to the range 0 to
                    // hScrollMaxWidth.
                    scrollXPos += scrollx;
                    if (scrollXPos < 0) {
                        scrollXPos = 0;
                    } else if (scrollXPos > hScrollMaxWidth) {
                        scrollXPos = hScrollMaxWidth;
                    }
                    setViewPosition(scrollXPos);
                }

                @Override
                public void onFling(int startX, int startY, int velocityX, int velocityY, int minX,
                                    int maxX, int minY, int maxY, int x, int y){
                    // At the left edge moving left, or at the right edge moving right, the fling
                    // starts at that edge with zero horizontal velocity. Otherwise it starts from
                    // the header's position. Visible views are invalidated so they redraw during
                    // the animation.
                    if(gridheader.getScrollX()<=0&&velocityX<=0){
                        scrollerCompat.fling(0, startY, 0, velocityY, minX, hScrollMaxWidth, minY, maxY, x, y);
                    }else if(gridheader.getScrollX()>=hScrollMaxWidth&&velocityX>=0){
                        scrollerCompat.fling(hScrollMaxWidth, startY, 0, velocityY, minX, hScrollMaxWidth, minY, maxY, x, y);
                    }else{
                        scrollerCompat.fling(gridheader.getScrollX(), startY, velocityX, velocityY, minX, hScrollMaxWidth, minY, maxY, x, y);
                    }
                    gridheader.postInvalidate();
                    gridfooter.postInvalidate();
                    for(int i=0;i<lv.getChildCount();i++){
                        if(lv.getChildAt(i).findViewById(R.id.hsl)!=null){
                            lv.getChildAt(i).findViewById(R.id.hsl).postInvalidate();
                        }
                    }
                    // The fling's end position is stored, also in the adapter, so rows bound later
                    // start where the fling will stop.
                    scrollXPos=scrollerCompat.getFinalX();
                    if(myAdapter!=null){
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

                private void setViewPosition(int scrollx) {
                    // Moves the header, the footer and every visible row's scrolling strip to the
                    // same x. The adapter keeps that x for rows that are bound later.
                    gridheader.scrollTo(scrollx, 0);
                    gridfooter.scrollTo(scrollx, 0);
                    for (int i = 0; i < lv.getChildCount(); i++) {
                        if (lv.getChildAt(i).findViewById(R.id.hsl) != null) {
                            lv.getChildAt(i).findViewById(R.id.hsl).scrollTo(scrollx, 0);
                        }
                    }
                    if (myAdapter != null) {
                        myAdapter.setScrollXPos(scrollx);
                    }
                }
            });

            ViewGroup.LayoutParams layoutParams = lv.getLayoutParams();
            // The list is made tall enough for all rows. For example, 4 rows at 40px give 170px.
            layoutParams.height = datasetList.size() * iItemHeight + 10;
            lv.setLayoutParams(layoutParams);

            myAdapter.notifyDataSetChanged();

        } catch (JSONException e) {
            Log.d(">>>err", e.getMessage());
            ToastUtil.makeText(this, "数据异常2:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 创建Header
     */
    private View getHeaderView(JSONArray listsizecode) {
        // Builds the title row: the first column label, one title per size, then a subtotal
        // column.
        View view = View.inflate(this, R.layout.item_cxkczy2, null);
        TextView tv_title1 = (TextView) view.findViewById(R.id.tv_title1);
        tv_title1.setText("颜色");
        tv_title1.setTextColor(getResources().getColor(R.color.colorAccent));
        gridheader = (HScrollLayout) view.findViewById(R.id.hsl);

        try {

            iSizeCount = listsizecode.length();
            SizeidofCol.clear();
            for (int i = 0; i < iSizeCount; i++) {
                JSONObject jsonObj3 = listsizecode.getJSONObject(i);
                Long sizeid = jsonObj3.getLong("sizeid");
                TextView title = new TextView(this);
                title.setText(jsonObj3.getString("sizename"));
                title.setWidth(iColWidth);
                title.setHeight(iRowHeight);
                title.setGravity(Gravity.CENTER);
                title.setTextColor(getResources().getColor(R.color.colorAccent));
                gridheader.addView(title);
                // The id strings are added in column order, so that indexOf on this list gives the
                // array index used in myLoadWareKc.
                SizeidofCol.add(sizeid.toString());
            }
            TextView title = new TextView(this);
            title.setText("小计");
            title.setWidth(iColWidth);
            title.setHeight(iRowHeight);
            title.setGravity(Gravity.CENTER);
            title.setTextColor(getResources().getColor(R.color.colorAccent));
            gridheader.addView(title);
            // The last entry fills the subtotal column's index, so this list stays the same length
            // as the cell arrays.
            SizeidofCol.add("-999");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // iGridWidth adds the fixed first column to the scrolling part. iScrollWidth is just the
        // scrolling part: size columns plus the subtotal.
        iGridWidth = iColWidth1 + iColWidth * (iSizeCount + 1);
        iScrollWidth = iColWidth * (iSizeCount + 1);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) gridheader.getLayoutParams();
        layoutParams.width = iGridWidth;
        gridheader.setLayoutParams(layoutParams);
        int screenWidth = ToolUtil.getScreenWidth(this);
        int maxWidth = (screenWidth - iColWidth1 - ToolUtil.dp2px(this, 30));
        // The scroll range is the scrolling content minus the visible width, which is the screen
        // minus the first column and 30dp, and never below 0. For example, 4 sizes at 200px make
        // 1000px; a 1080px screen with a 200px first column and 90px margin shows 790px, giving
        // 210.
        hScrollMaxWidth = (iSizeCount + 1) * iColWidth - maxWidth;
        if (hScrollMaxWidth < 0) {
            hScrollMaxWidth = 0;
        }
        return view;
    }

    /**
     * 创建Footer
     */
    private View getFooterView() {
        View view = View.inflate(this, R.layout.item_cxkczy2, null);
        TextView title_0 = (TextView) view.findViewById(R.id.tv_title1);
        title_0.setText("小计");
        gridfooter = (HScrollLayout) view.findViewById(R.id.hsl);

        // One cell per column from sumAmounts, ending with the overall total. Cells with zero use
        // the hint color.
        for (int i = 0; i <= iSizeCount; i++) {
            Float amount = sumAmounts[i];
            TextView title = new TextView(this);
            title.setText(ToolUtil.formatNumstr("" + amount));
            title.setWidth(iColWidth);
            title.setHeight(iRowHeight);
            if (amount == 0F) {
                title.setTextColor(getResources().getColor(R.color.textColorHint));
            }
            title.setGravity(Gravity.CENTER);
            gridfooter.addView(title);
        }
        // The footer's strip is set to the scrolling width so its columns line up with the header
        // and the rows.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) gridheader.getLayoutParams();
        layoutParams.width = iScrollWidth;
        gridfooter.setLayoutParams(layoutParams);
        return view;
    }

    //折扣或单价修改后重新计算单价、折扣和金额
    View.OnFocusChangeListener onMyFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Runs only when focus leaves a field and a ware is loaded.
            if (wareid <= 0) return;
            if (!hasFocus)
            {
                switch (v.getId()) {
                    case R.id.edit_discount:
                        // A blank or unparsable discount becomes 0. The price is then recomputed
                        // from it. For example, price0 100 and discount 0.8 give price 80, and a
                        // totalamt of 6 gives 480.
                        if (editDiscount.getText().toString().equals(""))
                            discount = 0F;
                        else
                            try {
                                discount = ToolUtil.formatFloat(Float.parseFloat(editDiscount.getText().toString()), 2);
                            } catch (NumberFormatException e) {
                                discount = 0F;
                            }
                        price = ToolUtil.formatFloat(price0 * discount, 2);
                        totalcurr = ToolUtil.formatDouble(price * totalamt, 2);
                        editDiscount.setText(ToolUtil.formatNumber(discount, 2));
                        editPrice.setText(ToolUtil.formatNumber(price, 2));
                        editCurr.setText(ToolUtil.formatNumber(totalcurr, 2));

                        break;
                    case R.id.edit_price:
                        // A blank or unparsable price becomes 0. The discount is worked back as
                        // price / price0, or set to 1 when price0 is 0 so there is no division by
                        // zero. For example, 75 / 100 gives 0.75.
                        if (editPrice.getText().toString().equals(""))
                            price = 0F;
                        else
                            try {
                                price = ToolUtil.formatFloat(Float.parseFloat(editPrice.getText().toString()), 2);
                            } catch (NumberFormatException e) {
                                price = 0F;
                            }
                        if (price0 == 0)
                            discount = 1F;
                        else
                            discount = ToolUtil.formatFloat(price / price0, 2);
                        totalcurr = ToolUtil.formatDouble(price * totalamt, 2);
                        // The fields are rewritten with the rounded values, so the screen shows
                        // exactly what save will send.
                        editDiscount.setText(ToolUtil.formatNumber(discount, 2));
                        editPrice.setText(ToolUtil.formatNumber(price, 2));
                        editCurr.setText(ToolUtil.formatNumber(totalcurr, 2));
                        break;
                }
            }
        }
    };

    /**
     * Builds one grid row for each color in datasetList. Rows follow the shared horizontal scroll
     * position.
     */
    public class MyAdapter extends BaseAdapter {
        private Context mContext;
        /**
         * A single holder field is reused for each getView call. It only points at the row
         * currently being bound.
         */
        private Cgrk_handActivity.MyAdapter.ViewHolder mHolder;
        private ScrollerCompat mScrollerCompat;
        /**
         * This is the adapter's own copy of the scroll x. The activity keeps it up to date through
         * setScrollXPos.
         */
        private int scrollXPos;

        public MyAdapter(Context context) {
            this.mContext = context;
        }

        public void setScroller(ScrollerCompat scrollerCompat) {
            this.mScrollerCompat = scrollerCompat;
        }

        @Override
        public int getCount() {
            return datasetList.size();
        }

        @Override
        public Object getItem(int position) {
            return Cgrk_handActivity.this.datasetList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = Cgrk_handActivity.this.getLayoutInflater().inflate(R.layout.item_cxkczy2, null);
                mHolder = new Cgrk_handActivity.MyAdapter.ViewHolder();
                mHolder.tv_title1 = (TextView) convertView.findViewById(R.id.tv_title1);
                mHolder.hScrollLayout = (HScrollLayout) convertView.findViewById(R.id.hsl);
                convertView.setTag(mHolder);
            } else {
                mHolder = (Cgrk_handActivity.MyAdapter.ViewHolder) convertView.getTag();
                // Cells are added fresh on each bind, so a reused row must drop its old cells
                // first.
                mHolder.hScrollLayout.removeAllViews();
            }
            AmountOfColorSize cellInfoList = Cgrk_handActivity.this.datasetList.get(position);

            mHolder.tv_title1.setText(cellInfoList.getColorname());

            // Adds one cell for each size plus the row total, using the same widths as the header.
            // Zero cells get the hint color.
            for (int i = 0; i <= iSizeCount; i++) {
                TextView col = new TextView(Cgrk_handActivity.this);
                Float amount = cellInfoList.getAmounts()[i];
                col.setText(ToolUtil.formatNumstr("" + amount));
                if (amount == 0F) {
                    col.setTextColor(getResources().getColor(R.color.textColorHint));
                }
                col.setWidth(iColWidth);
                col.setHeight(iRowHeight);
                col.setGravity(Gravity.CENTER);
                mHolder.hScrollLayout.addView(col);
            }
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) gridheader.getLayoutParams();
            layoutParams.width = iScrollWidth;
            mHolder.hScrollLayout.setLayoutParams(layoutParams);
            if (mHolder.hScrollLayout != null && mScrollerCompat != null) {
                mHolder.hScrollLayout.setScroller(mScrollerCompat);
            }
            // The row uses the stored x unless that x is 0 and a fling is still running. In that
            // case it follows the fling's current x, so a row that appears mid-fling stays in line
            // with the others.
            if(scrollXPos!=0||mScrollerCompat==null||mScrollerCompat.isFinished()){
                mHolder.hScrollLayout.scrollTo(scrollXPos, 0);
            }else{
                if(mScrollerCompat!=null){
                    mHolder.hScrollLayout.scrollTo(mScrollerCompat.getCurrX(), 0);
                }
            }
            return convertView;
        }

        class ViewHolder {
            TextView tv_title1;
            HScrollLayout hScrollLayout;
        }

        public void setScrollXPos(int scrollXPos) {
            this.scrollXPos = scrollXPos;
        }
    }

}
