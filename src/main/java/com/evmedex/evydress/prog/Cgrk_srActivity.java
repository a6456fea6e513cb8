/*
 * Lets the user enter, edit or only view the quantities of one ware on a purchase receipt note, as
 * a grid with one row per color and one column per size plus a row total column. onCreate picks
 * the mode from the intent extras: add when wareid is 0, modify otherwise, and read-only when
 * onlybrowse is 1. A ware is chosen by typing its code (myGetWareByNo) or through the
 * WareHelpActivity picker (request 110); either way myLoadware fetches it and myShowware builds
 * the grid into fields held by BaseNoteSrActivity (datasetList, iColorCount, iSizeCount, price0,
 * price, discount). Edits are committed on focus loss by onMyFocusChangeListener, and saving posts
 * the non-zero cells, after which myRefush writes the changed color rows and note totals back into
 * Cgrk_noteActivity.instance. Each server call runs on a new thread and reports back through a
 * Handler, whose handleMessage only acts on message code 291.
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
import com.evmedex.evydress.help.WareHelpActivity;
import com.evmedex.evydress.model.AmountOfColorSize;
import com.evmedex.evydress.model.Gridcell;
import com.evmedex.evydress.model.Wareinm;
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
 * 采购入库-录入或修改商品
 *
 */

public class Cgrk_srActivity extends BaseNoteSrActivity {

    /**
     * Adapter for the grid body; it draws one row per entry of datasetList and is re-bound through
     * notifyDataSetChanged whenever the grid is cleared or reloaded.
     */
    private MyAdapter myAdapter;

    /**
     * Reads the required extras (noteno, wareid, onlybrowse), derives the mode and title from
     * them, then builds the views; myInit must run before buttonRight and textTitle are used.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); // 此行是父类的方法并且要放在最上面。
        // With ADJUST_RESIZE the window shrinks when the soft keyboard opens, so the grid cells
        // stay reachable while typing.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_cgrk_sr);

        myInit(true);

        buttonRight.setBackgroundResource(R.drawable.go_save_32dp);

        // getExtras() must not be null here, so callers have to start this screen with extras; a
        // missing wareid or onlybrowse reads as 0, which means add mode and editable.
        Bundle extras = getIntent().getExtras();
        noteno = extras.getString("noteno");
        wareid = extras.getLong("wareid");
        onlybrowse = extras.getInt("onlybrowse");

        String sTitle = "";
        // opfs records the mode for the rest of the screen: 0 means add (no ware yet), 1 means
        // modify an existing ware. onlybrowse 1 then overrides only the title and hides the save
        // button.
        if (wareid == 0) {
            opfs = 0;
            sTitle = "增加商品";
        } else {
            opfs = 1;
            sTitle = "修改商品";
        }
        if (onlybrowse == 1) {
            sTitle = "浏览商品";
            buttonRight.setVisibility(View.INVISIBLE);
        }
        textTitle.setText(sTitle);

        initView();
    }

    /**
     * Wires the adapter, sets which inputs are editable for the current mode, hides prices when
     * the user may not see them, and in modify mode loads the ware straight away.
     */
    private void initView() {
        myAdapter = new MyAdapter(this);
        lv.setAdapter(myAdapter);

        // Read-only mode disables the code, discount and price inputs and hides the picker arrow;
        // grid cells are disabled separately in MyAdapter.getView.
        if (onlybrowse == 1) {
            findViewById(R.id.item_wareno).findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
            editWareno.setEnabled(false);
            editDiscount.setEnabled(false);
            editPrice.setEnabled(false);
        } else {
            // Price and discount are recalculated from each other only when they lose focus, not
            // on every keystroke.
            editDiscount.setOnFocusChangeListener(onMyFocusChangeListener);
            editPrice.setOnFocusChangeListener(onMyFocusChangeListener);
            if (opfs == 0) { // 增加商品
                // 商品编码转为大写，编码改变时清除已选商品
                TextWatcher twEditcode = new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // The watcher detaches itself before setText, since setText would call
                        // onTextChanged again and recurse. It then puts the cursor at the end; for
                        // example typing "ab12" leaves "AB12" with the cursor after "2".
                        editWareno.removeTextChangedListener(this);
                        String str = s.toString().toUpperCase();
                        editWareno.setText(str);
                        editWareno.setSelection(s.toString().length());
                        editWareno.addTextChangedListener(this);
                        // Any edit to the code after a ware was loaded drops that ware and empties
                        // the grid, so the quantities on screen never belong to a ware whose code
                        // has since changed. This also fires from onActivityResult, which sets the
                        // text before assigning the new wareid.
                        if (wareid > 0) {
                            wareid = 0L;
                            myClearScr();
                            myAdapter.notifyDataSetChanged();
                        }
                    }
                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }
                };
                editWareno.addTextChangedListener(twEditcode);
                editWareno.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Pressing the keyboard's search key looks the typed code up; returning
                        // false lets the default editor handling carry on.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            myGetWareByNo(editWareno.getText().toString().toUpperCase());
                        }
                        return false;
                    }
                });
                // Clearing WareHelpActivity.sFindbox opens the picker with no filter; request code
                // 110 is the one onActivityResult handles.
                itemWareno = (LSettingItem) findViewById(R.id.item_wareno);
                itemWareno.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
                    @Override
                    public void click(boolean isChecked) {
                        if (!editWareno.isFocused()) {
                            editWareno.requestFocus();
                        }
                        Intent intent = new Intent();
                        intent.setClass(Cgrk_srActivity.this, WareHelpActivity.class);
                        WareHelpActivity.sFindbox = "";
                        startActivityForResult(intent, 110);
                    }
                });
            } else { // 修改商品
                // In modify mode the ware is fixed, so its code cannot be changed.
                editWareno.setEnabled(false);
                findViewById(R.id.item_wareno).findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
            }
        }

        // When getShowentersale() is 0, the price, discount and amount inputs are replaced by
        // their plain text views.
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

        // Only modify mode reaches here with wareid above 0, so the existing ware is loaded as
        // soon as the screen opens.
        if (wareid > 0) {
            myLoadware(wareid); // 读取商品
        }
    }

    /**
     * 点击保存进行判断
     */
    @Override
    protected void myRightButtonClick() {
        // Moving focus to the name field makes the field being edited lose focus, so
        // onMyFocusChangeListener commits its value into datasetList or price before the body
        // below is built; without this the last typed cell would not be saved.
        textWarename.setFocusable(true); // 强制失去焦点，使得输入过程结束
        textWarename.setFocusableInTouchMode(true);
        textWarename.requestFocus();

        // Nothing can be saved until a ware has been loaded.
        if (wareid <= 0) {
            ToastUtil.makeText(this, "请先选择商品，输入数据后才能保存!", Toast.LENGTH_SHORT).show();
            return;
        }

        JSONObject body = new JSONObject();
        try {
            body.put("noteno", noteno); // 单号
            body.put("wareid", wareid);

            JSONArray amountlist = new JSONArray(); // 明细
            // Only size columns 0..iSizeCount-1 are sent; index iSizeCount holds the row total and
            // is skipped. Zero cells are left out, and each cell's curr is amount times price
            // rounded to 2 places; for example 3 at 12.5 gives 37.5.
            for (int i = 0; i < iColorCount; i++) {
                Long colorid = datasetList.get(i).getColorid();
                Float[] amounts = datasetList.get(i).getAmounts();
                for (int j = 0; j < iSizeCount; j++) {
                    if (amounts[j] != 0) {
                        Long sizeid = Long.parseLong(SizeidofCol.get(j));
                        JSONObject amountinm = new JSONObject();
                        Double curr = ToolUtil.formatDouble(amounts[j] * price, 2);
                        amountinm.put("colorid", colorid);
                        amountinm.put("sizeid", sizeid);
                        amountinm.put("amount", amounts[j]);
                        amountinm.put("price0", price0);
                        amountinm.put("price", price);
                        amountinm.put("discount", discount);
                        amountinm.put("curr", curr);
                        amountinm.put("remark0", "");
                        amountlist.put(amountinm);
                    }
                }
            }
            body.put("amountlist", amountlist);
        } catch (JSONException e1) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        // The signature uses the title of the live CgrkActivity instance, so that screen must
        // still exist. The body is assembled by string concatenation as {"sign":...,"data":...};
        // signStr is inserted without quotes, so it must already be valid JSON.
        String signStr = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), CgrkActivity.instance.progtitle);
        String sParam = "{\"sign\":" + signStr + ",\"data\":" + body + "}";
        String url = userInfo.getApiurl() + "wareinm/writeware.do";

        // Handles the save reply: code 0 shows the server message, a negative code asks the user
        // to log in again, and a positive code means success.
        final Handler writeHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what != 291) {
                    return;
                }
                String sJsonResult = msg.obj.toString();
                try {
                    JSONObject root = new JSONObject(sJsonResult);
                    int iCode = root.getInt("code");
                    if (iCode == 0) { // 0:错误，msg中为错误信息
                        ToastUtil.makeText(Cgrk_srActivity.this, root.getString("msg"), Toast.LENGTH_SHORT).show();
                        CustomProgressDialog.dismissprogress();
                    } else if (iCode < 0) { // 需要重新登录
                        setMsg(root.getString("msg"));
                        myRelogin(Cgrk_srActivity.this);
                    } else { // 正常，data中为返回的数据内容
                        CustomProgressDialog.dismissprogress();
                        // myRefush must run before the reset below, because it reads wareid,
                        // datasetList and the code and name fields that the add-mode branch
                        // clears.
                        myRefush(root.getString("data")); // 刷新列表
                        if (opfs == 1) { // 修改商品
                            myReturn(); // 返回单据
                        } else { // 增加商品，保留入库单号
                            // In add mode the same note stays open. The ware is cleared and the
                            // code field emptied and focused, so the next ware can be entered
                            // straight away.
                            wareid = 0L;
                            editWareno.setText("");
                            editWareno.requestFocus();
                            myClearScr();
                            myAdapter.notifyDataSetChanged();
                            ToastUtil.makeText(Cgrk_srActivity.this, "增加成功，请继续增加下一个...", Toast.LENGTH_SHORT).show();
                            myGotoTop();
                        }
                    }
                } catch (JSONException e) {
                    CustomProgressDialog.dismissprogress();
                    ToastUtil.makeText(Cgrk_srActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        };

        // The Handler was created on the main thread, so its handleMessage runs there even though
        // AccessNetwork runs the request on a new worker thread.
        CustomProgressDialog.showprogress(this, "", false);
        new Thread(new AccessNetwork("POST", url, sParam, writeHandler)).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only positive result codes are handled; both RESULT_CANCELED (0) and RESULT_OK (-1) are
        // ignored here, so the picker has to return a positive code.
        if (resultCode <= 0) {
            return;
        }

        switch (requestCode) {
            case 110: // 选择商品
                // Setting the code text first triggers the code watcher, which clears any
                // previously loaded ware before the new wareid is assigned and loaded.
                editWareno.setText(data.getStringExtra("wareno"));
                textWarename.setText(data.getStringExtra("warename"));
                wareid = data.getLongExtra("wareid", 0);
                myLoadware(wareid);
                break;
        }
    }

    @Override
    protected void myReturn() {
        this.finish();
    }

    /**
     * Looks a code up on the server: an empty code does nothing, and the code is kept in sFindbox
     * so the picker can open pre-filtered if the code matches more than one ware.
     */
    private void myGetWareByNo(String sFindbox) {
        if (sFindbox.equals("")) {
            return;
        }
        this.sFindbox = sFindbox;
        JSONObject object = new JSONObject();
        try {
            // Only the wareid column is requested, and a page size of 2 is enough to tell no
            // match, one match and several matches apart.
            object.put("fieldlist", "a.wareid");
            object.put("page", 1);
            object.put("pagesize", 2);
            object.put("wareno", sFindbox);
        } catch (JSONException e1) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        String signStr = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), CgrkActivity.instance.progtitle);
        String sParam = "{\"sign\":" + signStr + ",\"data\":" + object + "}";
        String url = userInfo.getApiurl() + "warecode/list.do";

        final Handler searchHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what != 291) {
                    return;
                }
                String sJsonResult = msg.obj.toString();
                try {
                    JSONObject root = new JSONObject(sJsonResult);
                    int iCode = root.getInt("code");
                    if (iCode == 0) { // 0：错误，msg中为错误信息
                        ToastUtil.makeText(Cgrk_srActivity.this, root.getString("msg"), Toast.LENGTH_SHORT).show();
                        CustomProgressDialog.dismissprogress();
                    } else if (iCode < 0) { // 需要重新登录
                        setMsg(root.getString("msg"));
                        myRelogin(Cgrk_srActivity.this);
                    } else { // 正常，data中为有效内容
                        JSONObject object = new JSONObject(root.getString("data"));
                        Integer total = object.getInt("total");
                        // No match clears the code and lets the user type again; exactly one match
                        // is loaded directly; several matches open the picker filtered by the same
                        // code.
                        if (total == 0) {
                            ToastUtil.makeText(Cgrk_srActivity.this, "未找到商品:" + editWareno.getText().toString(), Toast.LENGTH_SHORT).show();
                            CustomProgressDialog.dismissprogress();
                            editWareno.setText("");
                            editWareno.requestFocus();
                            return;
                        }
                        if (total == 1) {
                            JSONArray list = new JSONArray(object.getString("list"));
                            JSONObject jsonObject = list.getJSONObject(0);
                            wareid = jsonObject.getLong("wareid");
                            myLoadware(wareid);
                        } else { // 条码对应多个商品
                            Intent intent = new Intent();
                            intent.setClass(Cgrk_srActivity.this, WareHelpActivity.class);
                            WareHelpActivity.sFindbox = Cgrk_srActivity.this.sFindbox;
                            startActivityForResult(intent, 110);
                        }
                        CustomProgressDialog.dismissprogress();
                    }
                } catch (JSONException e) {
                    CustomProgressDialog.dismissprogress();
                    ToastUtil.makeText(Cgrk_srActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        };
        CustomProgressDialog.showprogress(this, "", false);
        new Thread(new AccessNetwork("POST", url, sParam, searchHandler)).start();
    }

    /**
     * Empties the grid first, then asks the server for the ware's colors, sizes, prices and any
     * quantities this note already holds for it, which myShowware then draws.
     */
    private void myLoadware(Long wareid) {
        myClearScr();
        myAdapter.notifyDataSetChanged();

        JSONObject object = new JSONObject();
        try {
            object.put("wareid", wareid);
            // Sending noteno together with wareid lets the reply include the amounts already saved
            // on this note, so modify mode reopens with them filled in.
            object.put("noteno", noteno);
        } catch (JSONException e1) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        String signStr = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), CgrkActivity.instance.progtitle);
        String param = "{\"sign\":" + signStr + ",\"data\":" + object + "}";
        String url = userInfo.getApiurl() + "wareinm/getware.do";

        final Handler searchHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what != 291) {
                    return;
                }
                String sJsonResult = msg.obj.toString();
                try {
                    JSONObject root = new JSONObject(sJsonResult);
                    int iCode = root.getInt("code");
                    if (iCode == 0) {
                        ToastUtil.makeText(Cgrk_srActivity.this, root.getString("msg"), Toast.LENGTH_SHORT).show();
                        CustomProgressDialog.dismissprogress();
                    } else if (iCode < 0) {
                        setMsg(root.getString("msg"));
                        myRelogin(Cgrk_srActivity.this);
                    } else {
                        myShowware(root.getString("data"));
                        CustomProgressDialog.dismissprogress();
                    }
                } catch (JSONException e) {
                    CustomProgressDialog.dismissprogress();
                    ToastUtil.makeText(Cgrk_srActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        };
        CustomProgressDialog.showprogress(this, "", false);
        new Thread(new AccessNetwork("POST", url, param, searchHandler)).start();
    }

    /**
     * Builds the grid from the reply's first list entry: sizelist becomes the header columns,
     * colorlist the rows, and amountlist fills the cells. Every per-row array has iSizeCount + 1
     * slots, the extra one holding the row total; for example 3 sizes give arrays of length 4 with
     * the total at index 3.
     */
    private void myShowware(String sJsonData) {
        try {
            JSONObject object = new JSONObject(sJsonData);
            JSONArray list = new JSONArray(object.getString("list"));
            JSONObject jsonObject = list.getJSONObject(0);

            price0 = Float.parseFloat(jsonObject.getString("price0"));
            discount = Float.parseFloat(jsonObject.getString("discount"));
            price = Float.parseFloat(jsonObject.getString("price"));
            sImagename = jsonObject.getString("imagename");

            // 显示该商品信息
            if (opfs == 1) {
                // Only modify mode writes the code back; in add mode the code is already on
                // screen, and setting it would fire the code watcher and reset wareid to 0.
                editWareno.setText(jsonObject.getString("wareno"));
            }
            textWarename.setText(jsonObject.getString("warename"));
            textUnits.setText(jsonObject.getString("units"));

            /* 取得新sizelist的length */
            JSONArray sizelist = new JSONArray(jsonObject.getString("sizelist"));
            iSizeCount = sizelist.length();
            mHeadView = getHeaderView(sizelist);
            rl_title.addView(mHeadView);
            rl_title.setBackgroundResource(R.drawable.et_underline_selected);

            // One running total per size column plus a grand total in the last slot, all starting
            // at 0.
            sumAmounts = new Float[iSizeCount + 1];
            for (int i = 0; i <= iSizeCount; i++) {
                sumAmounts[i] = 0f;
            }

            // textSizexj gets one slot per size plus one for the total; editColorxj gets one per
            // color and is filled with each row's total cell inside MyAdapter.getView.
            textSizexj = new TextView[iSizeCount + 1]; // 尺码xj

            JSONArray colorlist = new JSONArray(jsonObject.getString("colorlist"));
            iColorCount = colorlist.length(); // 取得新colorlist的length
            editColorxj = new EditText[iColorCount]; // 颜色xj
            for (int i = 0; i < iColorCount; i++) {
                JSONObject colorObject = colorlist.getJSONObject(i);
                AmountOfColorSize amountOfColorSize = new AmountOfColorSize();
                amountOfColorSize.setColorid(colorObject.getLong("colorid"));
                amountOfColorSize.setColorname(colorObject.getString("colorname"));

                Float[] amounts = new Float[iSizeCount + 1];
                for (int j = 0; j <= iSizeCount; j++) {
                    amounts[j] = 0f; //初始化
                }
                // Color ids are kept as strings in row order, so a color id from amountlist can be
                // turned back into its row index with indexOf.
                ColoridofRow.add("" + amountOfColorSize.getColorid());
                amountOfColorSize.setAmounts(amounts);
                datasetList.add(amountOfColorSize); //datasetList[i].amount[]就是该颜色数组
            }

            JSONArray amountlist = new JSONArray(jsonObject.getString("amountlist"));
            int dataCount = amountlist.length(); // 取得新amountlist的length
            for (int i = 0; i < dataCount; i++) {
                JSONObject amountObject = amountlist.getJSONObject(i);
                Long colorid = amountObject.getLong("colorid");
                Long sizeid = amountObject.getLong("sizeid");
                Float amount = Float.parseFloat(amountObject.getString("amount"));

                // A saved cell is placed by looking its color id up in ColoridofRow for the row
                // and its size id up in SizeidofCol for the column.
                int iRow = ColoridofRow.indexOf("" + colorid); // 行是颜色
                int iCol = SizeidofCol.indexOf("" + sizeid); // 列是尺码

                // 对数据集赋值
                Float[] oldamount = datasetList.get(iRow).getAmounts(); // 需要改动的某一行
                oldamount[iCol] = amount;
                datasetList.get(iRow).setAmounts(oldamount);

                // These re-read the same ware-level prices as above, so the values are unchanged
                // by the loop.
                price0 = Float.parseFloat(jsonObject.getString("price0"));
                discount = Float.parseFloat(jsonObject.getString("discount"));
                price = Float.parseFloat(jsonObject.getString("price"));
            }
            // 在外面显示单价
            editPrice0.setText(ToolUtil.formatNumber(price0, 2));
            editDiscount.setText(ToolUtil.formatNumber(discount, 2));
            editPrice.setText(ToolUtil.formatNumber(price, 2));

            // 设置ListView的高度
            ViewGroup.LayoutParams linearParams = lv.getLayoutParams();
            // The list is made tall enough to show every color row at once, with 10 extra pixels;
            // for example 4 colors at a row height of 40 give 170.
            linearParams.height = iColorCount * iRowHeight + 10; // 适当偏移
            lv.setLayoutParams(linearParams);

            mFooterView = getFooterView();
            rl_footer.addView(mFooterView);

            myAdapter.notifyDataSetChanged();

            // A single ScrollerCompat is shared by the header, the footer and every row, so one
            // fling moves all of them by the same amount.
            scrollerCompat = ScrollerCompat.create(this);
            gridheader.setScroller(scrollerCompat);
            gridfooter.setScroller(scrollerCompat);
            myAdapter.setScroller(scrollerCompat);

            lv.setOnListener(new HSListView.HScrollListViewListener() {
                @Override
                public void onTouchDown(float x, float y) {
                    // A touch stops any fling in progress and takes the current offset from the
                    // scroller if it is still moving, otherwise from the header. Within 3 dp of
                    // the right end the offset snaps to hScrollMaxWidth.
                    scrollXPos = scrollerCompat.isFinished() ? gridheader.getScrollX() : scrollerCompat.getCurrX();
                    scrollerCompat.abortAnimation();
                    if (scrollXPos < 0) {
                        scrollXPos = 0;
                    } else if (scrollXPos >= hScrollMaxWidth - ToolUtil.dp2px(getApplicationContext(), 3.0f)) {
                        scrollXPos = hScrollMaxWidth;
                    }
                    setViewPosition(scrollXPos);
                }

                @Override
                public void onSliding(int dx) {
                    // Dragging adds dx to the offset, clamped to the range 0..hScrollMaxWidth.
                    scrollXPos += dx;
                    if (scrollXPos < 0) {
                        scrollXPos = 0;
                    } else if (scrollXPos > hScrollMaxWidth) {
                        scrollXPos = hScrollMaxWidth;
                    }
                    setViewPosition(scrollXPos);
                }

                @Override
                public void onFling(int startX, int startY, int veX, int veY, int minX,
                                    int maxX, int minY, int maxY, int over_x, int over_y) {
                    // At the left edge while moving left, or at the right edge while moving right,
                    // the fling is started with zero horizontal speed so it does not move;
                    // otherwise it starts from the header's offset, bounded by hScrollMaxWidth.
                    if (gridheader.getScrollX() <= 0 && veX <= 0) { // 滚动到最左边
                        scrollerCompat.fling(0, startY, 0, veY, minX, hScrollMaxWidth, minY, maxY, over_x, over_y);
                    } else if (gridheader.getScrollX() >= hScrollMaxWidth && veX >= 0) { // 滚动到最右边
                        scrollerCompat.fling(hScrollMaxWidth, startY, 0, veY, minX, hScrollMaxWidth, minY, maxY, over_x, over_y);
                    } else {
                        scrollerCompat.fling(gridheader.getScrollX(), startY, veX, veY, minX, hScrollMaxWidth, minY, maxY, over_x, over_y);
                    }
                    gridheader.postInvalidate();
                    gridfooter.postInvalidate();
                    for (int i = 0; i < lv.getChildCount(); i++) {
                        View pView = lv.getChildAt(i);
                        if (pView.findViewById(R.id.hsl) != null) {
                            pView.findViewById(R.id.hsl).postInvalidate();
                        }
                    }
                    // The fling's end offset is stored at once, so rows bound while it runs, or
                    // after it ends, use the final position.
                    scrollXPos = scrollerCompat.getFinalX();

                    if (myAdapter != null) {
                        myAdapter.setScrollXPos(scrollXPos);
                    }
                }

                @Override
                public void onTouchUp(float x, float y) {
                    // On release the offset is re-read from the header and clamped, so everything
                    // lines up at a valid position.
                    scrollXPos = gridheader.getScrollX();
                    if (scrollXPos < 0) {
                        scrollXPos = 0;
                    } else if (scrollXPos > hScrollMaxWidth) {
                        scrollXPos = hScrollMaxWidth;
                    }
                    setViewPosition(scrollXPos);
                }

                // Moves the header, the footer and every visible row to offset x; the adapter also
                // keeps x so rows created later start at the same offset.
                private void setViewPosition(int x) {
                    gridheader.scrollTo(x, 0);
                    gridfooter.scrollTo(x, 0);
                    for (int i = 0; i < lv.getChildCount(); i++) {
                        View pView = lv.getChildAt(i);
                        if (pView.findViewById(R.id.hsl) != null) {
                            pView.findViewById(R.id.hsl).scrollTo(x, 0);
                        }
                    }
                    if (myAdapter != null) {
                        myAdapter.setScrollXPos(x);
                    }
                }
            });

            // The column sums run 500 ms later on the main thread; editColorxj entries only exist
            // once getView has built the rows.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mySumColumn(); // 计算某列合计
                }
            }, 500);
        } catch (Exception e) {
            // Any failure while parsing or building the grid, including a missing key or bad
            // number, ends up here as a toast and leaves the grid partly built.
            ToastUtil.makeText(this, "数据异常:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 录入或修改商品后返回列表，刷新相关数据
     * @param sJsonData
     */
    private void myRefush(String sJsonData) {
        // Only color rows whose getBj() is 1 are written back. Each row is matched in the note
        // screen by the key "^wareid^colorid^"; for example ware 15, color 3 gives "^15^3^". A
        // matching row is updated in place, otherwise a new Wareinm is added.
        int iRow, iCol;
        Float amount;
        Long colorid;
        String sColorid;
        int idIn; // 是否存在

        // 遍历最新的datasetList，把有改动的颜色行写回主界面
        for (iRow = 0; iRow < iColorCount; iRow++) {
            if (datasetList.get(iRow).getBj() == 1) {
                colorid = datasetList.get(iRow).getColorid();
                sColorid = "^" + wareid.toString() + "^" + colorid.toString() + "^";
                idIn = Cgrk_noteActivity.instance.keys.indexOf(sColorid); // 先在主界面寻找该数据是否存在，如果存在则更新，如果没有则新增加

                iCol = iSizeCount;
                // Index iSizeCount holds the row total, which becomes the note line's amount; curr
                // is that total times price, for example 12 at 8.5 gives 102.0.
                amount = datasetList.get(iRow).getAmounts()[iCol]; // 该款该色的合计
                if (idIn >= 0) {
                    Cgrk_noteActivity.instance.datasetList.get(idIn).setAmount(amount); //已存在
                    Cgrk_noteActivity.instance.datasetList.get(idIn).setCurr(ToolUtil.formatDouble(amount * price, 2));
                    Cgrk_noteActivity.instance.datasetList.get(idIn).setPrice(price);
                    Cgrk_noteActivity.instance.datasetList.get(idIn).setPrice0(price0);
                    Cgrk_noteActivity.instance.datasetList.get(idIn).setDiscount(discount);
                    Cgrk_noteActivity.instance.updateSingleRow(Cgrk_noteActivity.instance.listView, idIn);
                } else {
                    Wareinm wareinm = new Wareinm();
                    wareinm.setWareid(wareid);
                    wareinm.setColorid(colorid);
                    wareinm.setWareno(editWareno.getText().toString());
                    wareinm.setWarename(textWarename.getText().toString());
                    wareinm.setUnits(textUnits.getText().toString());
                    wareinm.setColorname(datasetList.get(iRow).getColorname());
                    wareinm.setAmount(amount);
                    wareinm.setImagename(sImagename);
                    wareinm.setCurr(ToolUtil.formatDouble(amount * price, 2));
                    wareinm.setPrice(price);
                    wareinm.setPrice0(price0);
                    wareinm.setDiscount(discount);
                    Cgrk_noteActivity.instance.myAdd(wareinm);
                }
            }
        }

        // 单据合计
        try {
            // The note totals come from the save reply's data, not from a local sum, so they also
            // cover the ware lines that are not on this screen.
            JSONObject object = new JSONObject(sJsonData);
            Float totalamt = Float.parseFloat(object.getString("totalamt"));
            Double totalcurr = Double.parseDouble(object.getString("totalcurr"));

            // haveRefushItem tells the note screen to reload its detail lines.
            if (!Cgrk_noteActivity.instance.haveRefushItem) { // 将此状态告之上一页，告诉它进行单据明细的刷新。
                Cgrk_noteActivity.instance.haveRefushItem = true;
            }
            Cgrk_noteActivity.instance.textSumamt.setText(ToolUtil.formatNumstr(totalamt.toString()));
            // Users who may not see prices get "***" in place of the total amount.
            if (userInfo.getShowentersale() == 1) {
                Cgrk_noteActivity.instance.textSumcurr.setText(ToolUtil.formatNumber(totalcurr, 2));
            } else {
                Cgrk_noteActivity.instance.textSumcurr.setText("***");
            }
            Cgrk_noteActivity.instance.totalcurr = totalcurr;
            Cgrk_noteActivity.instance.totalamt = totalamt;
        } catch (JSONException e) {
            ToastUtil.makeText(this, "数据异常2:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each row shows the color name plus a horizontally scrolling strip of iSizeCount + 1 number
     * cells rebuilt from datasetList on every bind, so datasetList is the only place quantities
     * are kept.
     */
    public class MyAdapter extends BaseAdapter {
        private Context mContext;
        /**
         * Last horizontal offset set from outside through setScrollXPos, applied to each row as it
         * is bound.
         */
        private int scrollXPos;
        private ScrollerCompat mScrollerCompat;
        private ViewHolder mHolder;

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
            return datasetList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates the row layout once per recycled view and keeps its title and strip in a
            // ViewHolder tag.
            if (convertView == null) {
                System.out.println(">>>>> getView 1111");
                convertView = getLayoutInflater().inflate(R.layout.item_colorandsize, null);
                mHolder = new ViewHolder();
                mHolder.tv_title1 = (TextView) convertView.findViewById(R.id.tv_title1);
                mHolder.tv_title1.setHeight(iRowHeight);
                mHolder.hScrollLayout = (HScrollLayout) convertView.findViewById(R.id.hsl);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }

            AmountOfColorSize amountOfColorSize = datasetList.get(position);
            mHolder.tv_title1.setText(amountOfColorSize.getColorname());
            // Old cells are dropped and recreated on each bind, so a value is lost unless focus
            // loss has already written it into datasetList.
            mHolder.hScrollLayout.removeAllViews();
            for (int i = 0; i <= iSizeCount; i++) {
                Gridcell gridcell = new Gridcell();
                gridcell.setCol(i);
                // The Gridcell tag carries the cell's row and column, which
                // onMyFocusChangeListener reads to know where to store the value.
                gridcell.setRow(position);

                EditText editText = new EditText(Cgrk_srActivity.this);
                editText.setTag(gridcell);
                Float amount = amountOfColorSize.getAmounts()[i]; // 每一个的值

                // At most 4 characters and number input, so a cell takes whole numbers up to 9999.
                InputFilter[] filters = {new InputFilter.LengthFilter(4)};
                editText.setFilters(filters);
                editText.setTextColor(getResources().getColor(R.color.textColor));
                editText.setHintTextColor(getResources().getColor(R.color.textColorHint)); // 设置HintTextColor
                editText.setHint("0");
                // Zero quantities leave the text empty so the hint "0" shows; the focus listener
                // reads an empty field as 0 again.
                if (amount != 0) {
                    editText.setText(ToolUtil.formatNumstr("" + amount));
                }
                editText.setWidth(iColWidth);
                editText.setHeight(iRowHeight);
                editText.setGravity(Gravity.CENTER);

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.CENTER_VERTICAL; // 垂直居中
                editText.setLayoutParams(lp);

                editText.setTextSize(14);
                editText.setBackgroundDrawable(null);
                editText.setSingleLine();
                editText.setInputType(InputType.TYPE_CLASS_NUMBER); // 只让输入数字
                editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);

                // The last column is the row total: it is never editable and is kept in
                // editColorxj for the sum code to fill.
                if (i == iSizeCount) { // 最后一列，不可编辑
                    editText.setEnabled(false);
                    editColorxj[position] = editText;
                } else {
                    if (onlybrowse == 1) {
                        editText.setEnabled(false);
                    } else {
                        editText.setOnFocusChangeListener(onMyFocusChangeListener);
                    }
                }
                mHolder.hScrollLayout.addView(editText);
            }

            // The row uses the header's layout params object with its width set to iScrollWidth,
            // so row columns line up with the header columns.
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) gridheader.getLayoutParams();
            linearParams.width = iScrollWidth;
            mHolder.hScrollLayout.setLayoutParams(linearParams);

            if (mHolder.hScrollLayout != null && mScrollerCompat != null) {
                mHolder.hScrollLayout.setScroller(mScrollerCompat);
            }
            // A non-zero stored offset, or no fling in progress, uses the stored offset; while a
            // fling runs from offset 0 the row follows the scroller's current x.
            if (scrollXPos != 0 || mScrollerCompat == null || mScrollerCompat.isFinished()) { // 表示由MyAdapter外更改了setScrollXPos
                mHolder.hScrollLayout.scrollTo(scrollXPos, 0);
            } else {
                if (mScrollerCompat != null) {
                    mHolder.hScrollLayout.scrollTo(mScrollerCompat.getCurrX(), 0);
                }
            }
            return convertView;
        }

        public void setScrollXPos(int scrollXPos) {
            this.scrollXPos = scrollXPos;
        }

        class ViewHolder {
            HScrollLayout hScrollLayout;
            TextView tv_title1;
        }
    }

    /**
     * Shared by the price field, the discount field and every editable grid cell, and only acts
     * once a ware is loaded and the view loses focus. Grid cells are created without an id, so
     * they fall to the default branch.
     */
    View.OnFocusChangeListener onMyFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            System.out.println(">>>>>>> onMyFocusChangeListener wareid=" + wareid);
            if (wareid <= 0) {
                return;
            }

            if (!hasFocus) { // 从聚焦到失焦
                switch (v.getId()) {
                    // A new price sets discount to price / price0, for example 80 / 100 gives 0.8;
                    // with price0 at 0 the discount is set to 1. Invalid text counts as 0, and the
                    // amount field becomes price times totalamt.
                    case R.id.edit_price:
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
                        totalcurr = ToolUtil.formatDouble(price * totalamt, 2); // 总价
                        editDiscount.setText(ToolUtil.formatNumber(discount, 2));
                        editPrice.setText(ToolUtil.formatNumber(price, 2));
                        editCurr.setText(ToolUtil.formatNumber(totalcurr, 2)); // 赋值给edit.Text
                        break;
                    // A new discount sets price to price0 times discount, for example 100 × 0.75
                    // gives 75, and recomputes the amount the same way.
                    case R.id.edit_discount:
                        if (editDiscount.getText().toString().equals("")) {
                            discount = 0f;
                        } else {
                            try {
                                discount = ToolUtil.formatFloat(Float.parseFloat(editDiscount.getText().toString()), 2);
                            } catch (NumberFormatException e) {
                                discount = 0f;
                            }
                        }
                        price = ToolUtil.formatFloat(price0 * discount, 2);
                        totalcurr = ToolUtil.formatDouble(price * totalamt, 2); // 总价
                        editDiscount.setText(ToolUtil.formatNumber(discount, 2));
                        editPrice.setText(ToolUtil.formatNumber(price, 2));
                        editCurr.setText(ToolUtil.formatNumber(totalcurr, 2)); // 赋值给edit.Text
                        break;
                    default:
                        // A grid cell stores its value into its row's amounts at the column from
                        // its tag, with empty text meaning 0, and then recomputes the column and
                        // row sums.
                        EditText editText = (EditText) v;
                        Gridcell gridcell = (Gridcell) editText.getTag();
                        Integer icol = gridcell.getCol();
                        Integer irow = gridcell.getRow();
                        Float amount = 0f; // 该格的数量
                        if (!editText.getText().toString().equals("")) {
                            amount = Float.parseFloat(editText.getText().toString());
                        }
                        Float[] iAmounts = datasetList.get(irow).getAmounts();
                        iAmounts[icol] = amount; // 该颜色的数量数组
                        datasetList.get(irow).setAmounts(iAmounts); // 把数量数组放入
                        mySumColumn();
                }
            }
            return;
        }
    };
}
