/*
 * Shows one ware on a note as a grid of colors by sizes: users enter amounts, adjust discount and
 * price, and post the result. onCreate reads the extras, initView wires the inputs, and myLoadware
 * calls wareinm/getware.do; myShowware then fills datasetList, the header and footer, and the
 * shared horizontal scroller. Focus loss on any input writes its value back into the fields and
 * the row arrays. myRightButtonClick posts every nonzero cell to wareinm/writeware.do, then
 * myRefush copies the saved rows and server totals into Cgth_noteActivity.instance. Both that
 * static instance and CgthActivity.instance (for the request signature) must already exist.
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

public class Cgth_srActivity extends BaseNoteSrActivity {
    /**
     * Created in initView, so it stays null until then; the scroll callbacks check for null before
     * using it.
     */
    private MyAdapter myAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // getExtras() returns null when the intent carries no extras, so the three reads below
        // throw unless the caller always supplies noteno, wareid and onlybrowse.
        super.onCreate(savedInstanceState);
        // 软键盘弹出时平移窗口
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_cgrk_sr);
        myInit(true);

        buttonRight.setBackgroundResource(R.drawable.go_save_32dp);
        // 获取传递过来的值
        Bundle bundle = getIntent().getExtras();
        noteno = bundle.getString("noteno");
        wareid = bundle.getLong("wareid");
        onlybrowse = bundle.getInt("onlybrowse");
        String pagetitle = "";
        // A wareid of 0 from the caller means a new ware is being added (opfs 0); any other id
        // means an existing line is being edited (opfs 1). opfs later decides whether saving
        // closes the screen or resets it.
        if (wareid == 0) {
            opfs = 0;
            pagetitle = "增加商品";
        } else {
            opfs = 1;
            pagetitle = "修改商品";
        }
        // Browse mode only changes the title and hides the save button; opfs keeps the value set
        // above.
        if (onlybrowse == 1) {
            pagetitle = "浏览商品";
            buttonRight.setVisibility(View.INVISIBLE);
        }
        textTitle.setText(pagetitle);
        // Must run after the extras are read, because initView branches on onlybrowse and opfs and
        // loads the ware when wareid is above 0.
        initView();
    }

    /**
     * Builds the grid adapter and sets the input state for browse, add or edit mode. It also hides
     * price fields when the user may not see them, and starts loading a ware passed in by id.
     */
    private void initView() {
        myAdapter = new MyAdapter(this);
        lv.setAdapter(myAdapter);
        // In browse mode the code, discount and price inputs are disabled and no focus listener is
        // attached, so none of their values are ever recomputed.
        if (onlybrowse == 1) {
            // 设置输入框状态(不可输入
            findViewById(R.id.item_wareno).findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
            editWareno.setEnabled(false);
            editDiscount.setEnabled(false);
            editPrice.setEnabled(false);
        } else {
            editDiscount.setOnFocusChangeListener(onMyFocusChangeListener);
            editPrice.setOnFocusChangeListener(onMyFocusChangeListener);

            // Only add mode lets the user type or pick a ware code; edit mode keeps the code of
            // the ware being edited.
            if (opfs == 0) {
                TextWatcher mTextWatcher = new TextWatcher() {
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    // The watcher removes itself before setText, otherwise the uppercase rewrite
                    // would call onTextChanged again and loop; the caret is then moved to the end
                    // of the new text.
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        editWareno.removeTextChangedListener(this);
                        editWareno.setText(s.toString().toUpperCase());
                        editWareno.setSelection(s.toString().length());
                        editWareno.addTextChangedListener(this);

                        // Typing while a ware is loaded drops that ware: for example, with ware 15
                        // shown, changing one letter sets wareid to 0 and clears the grid, so
                        // saving is refused until a new ware is loaded.
                        if (wareid > 0) {
                            wareid = 0L;
                            myClearScr();
                            myAdapter.notifyDataSetChanged();
                        }
                    }

                    public void afterTextChanged(Editable s) {

                    }
                };

                editWareno.addTextChangedListener(mTextWatcher);
                // The keyboard's search action starts a lookup by the uppercased code; returning
                // false in both branches leaves the default editor action handling in place.
                editWareno.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            myGetWareByNo(editWareno.getText().toString().toUpperCase());
                            return false;
                        }
                        return false;
                    }
                });
                itemWareno = (LSettingItem) findViewById(R.id.item_wareno);
                // The row's tap opens WareHelpActivity with an empty search box under request code
                // 110, whose result onActivityResult turns into a load.
                itemWareno.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
                    @Override
                    public void click(boolean checkState) {
                        if (!editWareno.isFocused()) {
                            editWareno.requestFocus();//输入框获取焦点
                        }
                        Intent intent = new Intent();
                        intent.setClass(Cgth_srActivity.this, WareHelpActivity.class);
                        WareHelpActivity.sFindbox = "";
                        startActivityForResult(intent, 110);
                    }
                });
            } else {
                // In edit mode the ware cannot be changed, so the code field is locked and its
                // picker icon hidden.
                editWareno.setEnabled(false);
                findViewById(R.id.item_wareno).findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
            }

        }

        // When showentersale is 0, the four editable price, discount and amount fields are hidden
        // and the matching text views are made visible in their place.
        if (userInfo.getShowentersale() == 0) { //入库不允许显示金额，隐藏
            System.out.println(">>>>>>   不允许显示单价 ");
            editPrice0.setVisibility(View.GONE);
            editPrice.setVisibility(View.GONE);
            editDiscount.setVisibility(View.GONE);
            editCurr.setVisibility(View.GONE);

            findViewById(R.id.text_price0).setVisibility(View.VISIBLE);
            findViewById(R.id.text_price).setVisibility(View.VISIBLE);
            findViewById(R.id.text_discount).setVisibility(View.VISIBLE);
            findViewById(R.id.text_curr).setVisibility(View.VISIBLE);
        }
        // Only an id handed in by the caller is loaded here; add mode waits for a lookup or a pick
        // instead.
        if (wareid > 0) { //wareid>0，自动加载数据
            myLoadware(wareid);
        }

    }

    //保存按扭
    @Override
    protected void myRightButtonClick() {
        // Moving focus onto the name view makes the currently focused cell or price field lose
        // focus, which runs onMyFocusChangeListener and commits its typed value before the grid is
        // read below.
        textWarename.setFocusable(true);
        textWarename.setFocusableInTouchMode(true);
        textWarename.requestFocus();

        // Nothing can be saved until a ware is loaded, because the request and the row keys both
        // need its id.
        if (wareid <= 0) {
            ToastUtil.makeText(this, "请先选择商品，输入数据后才能保存!", Toast.LENGTH_SHORT).show();
            return;
        }
        JSONObject data_obj = new JSONObject();
        try {
            data_obj.put("noteno", noteno);
            data_obj.put("wareid", wareid);
            JSONArray amountlist = new JSONArray();
            // Each color row is scanned over its size columns only (j < iSizeCount), so the extra
            // subtotal column at index iSizeCount is never sent.
            for (int i = 0; i < iColorCount; i++) {
                Long colorid = datasetList.get(i).getColorid();
                Float amount = 0F;
                Double curr = 0D;
                Float[] amounts = datasetList.get(i).getAmounts();
                for (int j = 0; j < iSizeCount; j++) {
                    amount = amounts[j];
                    // Zero cells are skipped, so a line is sent only for cells with an amount.
                    if (amount != 0) { //有数量才保存
                        // SizeidofCol holds size ids by column index, so column j maps straight to
                        // its size id.
                        Long sizeid = Long.parseLong(SizeidofCol.get(j));
                        JSONObject line = new JSONObject();
                        // The line amount is the cell amount times the current price, rounded to 2
                        // places: 3 pieces at 12.5 give 37.5.
                        curr = ToolUtil.formatDouble(amount * price, 2);
                        line.put("colorid", colorid);
                        line.put("sizeid", sizeid);
                        line.put("amount", amount);
                        line.put("price0", price0);
                        line.put("price", price);
                        line.put("discount", discount);
                        line.put("curr", curr);
                        line.put("remark0", "");
                        amountlist.put(line);
                    }
                }
            }
            data_obj.put("amountlist", amountlist);
        } catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        // The body is assembled as a string: the signature from HttpUtil.getSign plus the JSON
        // text of data_obj. The signature uses CgthActivity.instance.progtitle.
        String params_data = "{\"sign\":" + HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), CgthActivity.instance.progtitle) + ",\"data\":" + data_obj + "}";
        String init_url = userInfo.getApiurl() + "wareinm/writeware.do";
        // Created on the UI thread, so the response from the worker thread is handled there; only
        // message 291 is acted on.
        Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 291) { //提交成功
                    String returnStr = msg.obj.toString();
                    JSONObject jsonArray;

                    try {
                        jsonArray = new JSONObject(returnStr);
                        Integer code = jsonArray.getInt("code");

                        // Code 0 carries a server message to show, a negative code means the login
                        // must be redone, and a positive code means the write succeeded.
                        if (code == 0) {
                            ToastUtil.makeText(Cgth_srActivity.this, jsonArray.getString("msg"), Toast.LENGTH_SHORT).show();
                            CustomProgressDialog.dismissprogress();
                        } else if (code < 0) {
                            setMsg(jsonArray.getString("msg"));
                            myRelogin(Cgth_srActivity.this);
                        } else { //code >0  请求成功后 执行代码
                            CustomProgressDialog.dismissprogress();
                            // myRefush runs before wareid is reset below, because it builds the
                            // note's row keys from the current wareid.
                            myRefush(jsonArray.getString("data"));

                            // Editing a line closes the screen after saving; adding clears the
                            // code and grid and scrolls to the top so the next ware can be
                            // entered.
                            if (opfs == 1) {
                                myReturn();
                            } else {
                                wareid = 0L;
                                editWareno.setText("");
                                editWareno.requestFocus();
                                myClearScr();
                                myAdapter.notifyDataSetChanged();
                                ToastUtil.makeText(Cgth_srActivity.this, "增加成功，请继续增加下一个...", Toast.LENGTH_SHORT).show();
                                myGotoTop();
                            }
                        }
                    } catch (JSONException e) {
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(Cgth_srActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        CustomProgressDialog.showprogress(this, "", false);//进度圈显示
        // The request runs on a new thread and reports back through mHandler.
        new Thread(new AccessNetwork("POST", init_url, params_data, mHandler)).start();
    }

    // 更新单据商品数据
    private void myRefush(String info_result) {
        // Copies each changed color row of this ware into the note screen's list, then replaces
        // the note totals with the ones returned by the server.
        for (int i = 0; i < iColorCount; i++) {
            //只处理修改过数量栏的行
            if (datasetList.get(i).getBj() == 1) {
                Long colorid = datasetList.get(i).getColorid();
                // Note rows are keyed as caret-separated ware and color ids, for example ware 15,
                // color 3 gives "^15^3^"; indexOf returns -1 when the note has no such row yet.
                String key = "^" + wareid.toString() + "^" + colorid.toString() + "^";
                Integer keypos = Cgth_noteActivity.instance.keys.indexOf(key);
                // The value at index iSizeCount is the extra last column of the row, used as the
                // row's total amount on the note.
                Float currAmount = datasetList.get(i).getAmounts()[iSizeCount];
                if (keypos >= 0) {//如果原table已存在，更新数量
                    Cgth_noteActivity.instance.datasetList.get(keypos).setAmount(currAmount);
                    // The row amount is recomputed locally as amount times price to 2 places, for
                    // example 4 at 85 gives 340.
                    Cgth_noteActivity.instance.datasetList.get(keypos).setCurr(ToolUtil.formatDouble(currAmount * price, 2));
                    Cgth_noteActivity.instance.datasetList.get(keypos).setPrice(price);
                    Cgth_noteActivity.instance.datasetList.get(keypos).setPrice0(price0);
                    Cgth_noteActivity.instance.datasetList.get(keypos).setDiscount(discount);
                    Cgth_noteActivity.instance.updateSingleRow(Cgth_noteActivity.instance.listView, keypos);
                } else { //如果原table不存在，新增一行
                    Wareinm model = new Wareinm();
                    model.setWareid(wareid);
                    model.setColorid(colorid);
                    model.setWareno(editWareno.getText().toString());
                    model.setWarename(textWarename.getText().toString());
                    model.setUnits(textUnits.getText().toString());
                    model.setColorname(datasetList.get(i).getColorname());
                    model.setAmount(currAmount);
                    model.setImagename(sImagename);
                    model.setCurr(ToolUtil.formatDouble(currAmount * price, 2));
                    model.setPrice(price);
                    model.setPrice0(price0);
                    model.setDiscount(discount);
                    Cgth_noteActivity.instance.myAdd(model);
                }
            }
        }

        // 更新单据合计数量及总额
        try {
            // The totals come from the server's data string, not from the rows updated above, so
            // they reflect the whole note after the write.
            JSONObject jsonObject = new JSONObject(info_result);
            Float totalamt = Float.parseFloat(jsonObject.getString("totalamt"));
            Double totalcurr = Double.parseDouble(jsonObject.getString("totalcurr"));
            // Sets haveRefushItem on the note screen to true, so it can tell that its lines were
            // changed here.
            if (!Cgth_noteActivity.instance.haveRefushItem) {
                Cgth_noteActivity.instance.haveRefushItem = true;
            }//设置商品已修改标志

            Cgth_noteActivity.instance.textSumamt.setText(ToolUtil.formatNumstr(totalamt.toString()));  //刷新合计栏件数
            // Only showentersale 1 shows the amount total; any other value masks it with
            // asterisks, while the raw totals are still stored below.
            if (userInfo.getShowentersale() == 1) { //0=不允许显示金额
                Cgth_noteActivity.instance.textSumcurr.setText(ToolUtil.formatNumber(totalcurr, 2));
            } else {
                Cgth_noteActivity.instance.textSumcurr.setText("***");
            }

            Cgth_noteActivity.instance.totalcurr = totalcurr;
            Cgth_noteActivity.instance.totalamt = totalamt;

        } catch (JSONException e) {
            ToastUtil.makeText(this, "数据异常2:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shared by the discount field, the price field and every editable grid cell; it acts only
     * when a field loses focus and only after a ware is loaded.
     */
    View.OnFocusChangeListener onMyFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            System.out.println(">>>>>>> onMyFocusChangeListener wareid=" + wareid);
            if (wareid <= 0) return;
            if (!hasFocus) {
                int id = v.getId();
                switch (id) {
                    case R.id.edit_discount:
                        // A blank or unparsable discount becomes 0, which makes the price 0 as
                        // well.
                        if (editDiscount.getText().toString().equals("")) {
                            discount = 0F;
                        } else {
                            try {
                                discount = ToolUtil.formatFloat(Float.parseFloat(editDiscount.getText().toString()), 2);
                            } catch (NumberFormatException e) {
                                discount = 0F;
                            }
                        }
                        // The price follows the discount: list price 100 and discount 0.85 give
                        // 85, and with a totalamt of 4 the amount total becomes 340.
                        price = ToolUtil.formatFloat(price0 * discount, 2);
                        totalcurr = ToolUtil.formatDouble(price * totalamt, 2);
                        // The three fields are rewritten with 2-place values, so what the user
                        // typed is replaced by the rounded numbers actually used.
                        editDiscount.setText(ToolUtil.formatNumber(discount, 2));
                        editPrice.setText(ToolUtil.formatNumber(price, 2));
                        editCurr.setText(ToolUtil.formatNumber(totalcurr, 2));
                        return;
                    case R.id.edit_price:
                        if (editPrice.getText().toString().equals("")) {
                            price = 0F;
                        } else {
                            try {
                                price = ToolUtil.formatFloat(Float.parseFloat(editPrice.getText().toString()), 2);
                            } catch (NumberFormatException e) {
                                price = 0F;
                            }
                        }
                        // Here the discount follows the price: price 80 over list price 100 gives
                        // 0.8. A list price of 0 falls back to 1 rather than dividing by zero.
                        discount = price0 == 0 ? 1 : ToolUtil.formatFloat(price / price0, 2);
                        totalcurr = ToolUtil.formatDouble(price * totalamt, 2); //计算总额
                        editDiscount.setText(ToolUtil.formatNumber(discount, 2));
                        editPrice.setText(ToolUtil.formatNumber(price, 2));
                        editCurr.setText(ToolUtil.formatNumber(totalcurr, 2));
                        return;
                    // Any other view is a grid cell built in getView, whose Gridcell tag carries
                    // its row and column.
                    default:
                        // 更新每个输入框数量
                        EditText editText = (EditText) v;
                        Gridcell gridcell = (Gridcell) editText.getTag();
                        Integer col = gridcell.getCol();
                        Integer row = gridcell.getRow();
                        Float amount = 0F;
                        // An empty cell counts as 0; otherwise the text is parsed as a float.
                        if (!editText.getText().toString().equals("")) {
                            amount = Float.parseFloat(editText.getText().toString());
                        }
                        //更新数据
                        Float amounts[] = datasetList.get(row).getAmounts();
                        amounts[col] = amount;
                        datasetList.get(row).setAmounts(amounts);
                        mySumColumn();
                }
            }
        }
    };

    //自定义 返回按扭点击事件
    @Override
    protected void myReturn() {
        // Leaves without saving anything; the edit-mode save path also uses this to close after a
        // successful write.
        finish();
    }

    private void myGetWareByNo(String findbox) {
        // An empty code does nothing; otherwise the code is kept in sFindbox so a multi-match list
        // can reopen with the same search.
        if (findbox.equals("")) return;
        sFindbox = findbox;
        JSONObject data_obj = new JSONObject();
        try {
            data_obj.put("fieldlist", "a.wareid");
            data_obj.put("page", 1);
            // Requests only the wareid field, one page of 2; the response's total decides the
            // branch below, and a single row is read only when total is 1.
            data_obj.put("pagesize", 2);
            data_obj.put("wareno", findbox);
        } catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        String params_data = "{\"sign\":" + HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), CgthActivity.instance.progtitle) + ",\"data\":" + data_obj + "}";
        String init_url = userInfo.getApiurl() + "warecode/list.do";
        Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 291) { //提交成功
                    String returnStr = msg.obj.toString();
                    JSONObject jsonObject = null;
                    JSONArray dataArray = null;
                    JSONObject line;
                    try {
                        jsonObject = new JSONObject(returnStr);
                        Integer code = jsonObject.getInt("code");
                        if (code == 0) {
                            ToastUtil.makeText(Cgth_srActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            CustomProgressDialog.dismissprogress();
                        } else if (code < 0) {
                            setMsg(jsonObject.getString("msg"));
                            myRelogin(Cgth_srActivity.this);
                        } else {
                            JSONObject data = new JSONObject(jsonObject.getString("data"));
                            Integer dataTotal = data.getInt("total");
                            // No match: the code is cleared and refocused so another can be typed.
                            if (dataTotal == 0) {
                                ToastUtil.makeText(Cgth_srActivity.this, "未找到商品:" + editWareno.getText().toString(), Toast.LENGTH_SHORT).show();
                                CustomProgressDialog.dismissprogress();
                                editWareno.setText("");
                                editWareno.requestFocus();
                                return;
                            }
                            // Exactly one match is loaded at once; with more than one,
                            // WareHelpActivity opens prefilled with the search and request code
                            // 110.
                            if (dataTotal == 1) {
                                //找到1条，直接加载
                                dataArray = new JSONArray(data.getString("list"));
                                line = dataArray.getJSONObject(0);
                                wareid = line.getLong("wareid");
                                myLoadware(wareid);
                            } else {
                                //找到多条显示搜索界面
                                Intent intent = new Intent();
                                intent.setClass(Cgth_srActivity.this, WareHelpActivity.class);
                                WareHelpActivity.sFindbox = sFindbox;
                                startActivityForResult(intent, 110);
                            }
                            CustomProgressDialog.dismissprogress();
                        }
                    } catch (JSONException e) {
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(Cgth_srActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        CustomProgressDialog.showprogress(this, "", false);//进度圈显示
        new Thread(new AccessNetwork("POST", init_url, params_data, mHandler)).start();
    }

    /**
     * Clears the grid before the request so rows of any previous ware are not shown while waiting.
     * The parameter shadows the field of the same name; callers set the field first.
     */
    private void myLoadware(Long wareid) {
        // 显示商品
        myClearScr();
        myAdapter.notifyDataSetChanged();
        JSONObject data_obj = new JSONObject();
        try {
            data_obj.put("wareid", wareid);
            data_obj.put("noteno", noteno);
        } catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        String params_data = "{\"sign\":" + HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), CgthActivity.instance.progtitle) + ",\"data\":" + data_obj + "}";
        // Asks getware.do for this ware in the context of noteno; a positive code passes the data
        // string to myShowware.
        String init_url = userInfo.getApiurl() + "wareinm/getware.do";
        Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 291) { //提交成功
                    String returnStr = msg.obj.toString();
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(returnStr);
                        Integer code = jsonObject.getInt("code");
                        if (code == 0) {
                            ToastUtil.makeText(Cgth_srActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            CustomProgressDialog.dismissprogress();
                        } else if (code < 0) {
                            setMsg(jsonObject.getString("msg"));
                            myRelogin(Cgth_srActivity.this);
                        } else { //code >0  请求成功后 执行代码
                            //刷新商品基本信息
                            myShowware(jsonObject.getString("data"));
                            CustomProgressDialog.dismissprogress();
                        }
                    } catch (JSONException e) {
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(Cgth_srActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        CustomProgressDialog.showprogress(this, "", false);//进度圈显示
        new Thread(new AccessNetwork("POST", init_url, params_data, mHandler)).start();
    }

    /**
     * Fills the screen from the getware.do reply. It reads the first list entry, builds one row
     * per color with a slot per size plus a subtotal slot, and fills stock and entered amounts. It
     * then sizes the list and links header, footer and rows to one scroller.
     */
    private void myShowware(String info) {
        try {
            JSONObject jsonObject = new JSONObject(info);
            JSONArray dataArray = new JSONArray(jsonObject.getString("list"));
            JSONObject line = dataArray.getJSONObject(0);
            price0 = Float.parseFloat(line.getString("price0"));
            discount = Float.parseFloat(line.getString("discount"));
            price = Float.parseFloat(line.getString("price"));
            sImagename = line.getString("imagename");
            // The code field is only filled in edit mode; in add mode it already holds what the
            // user typed or picked.
            if (opfs == 1) {
                editWareno.setText(line.getString("wareno"));
            }
            textWarename.setText(line.getString("warename"));
            textUnits.setText(line.getString("units"));

            JSONArray sizelist = new JSONArray(line.getString("sizelist"));
            // SizeidofCol is not filled in this method; the lookups below rely on it holding this
            // ware's size ids in column order.
            iSizeCount = sizelist.length();
            //生成表头
            mHeadView = getHeaderView(sizelist);
            rl_title.addView(mHeadView);
            rl_title.setBackgroundResource(R.drawable.et_underline_selected);

            // One slot per size plus one for the subtotal: 5 sizes give 6 slots, all starting at
            // 0.
            sumAmounts = new Float[iSizeCount + 1];
            // 初始化总数组 为0
            for (int i = 0; i <= iSizeCount; i++) {
                sumAmounts[i] = 0F;
            }
            //初始化小计列对象
            textSizexj = new TextView[iSizeCount + 1];

            //取colorlist数据
            JSONArray colorlist = new JSONArray(line.getString("colorlist"));
            iColorCount = colorlist.length();
            editColorxj = new EditText[iColorCount];

            // Each color gets a row whose amount and stock arrays start at 0, with the subtotal
            // slot at the end.
            for (int i = 0; i < iColorCount; i++) {
                JSONObject color = colorlist.getJSONObject(i);
                AmountOfColorSize amountOfColorSize = new AmountOfColorSize();
                amountOfColorSize.setColorid(color.getLong("colorid"));
                amountOfColorSize.setColorname(color.getString("colorname"));
                Float[] amounts = new Float[iSizeCount + 1];  //增加1列小计
                Float[] amountkcs = new Float[iSizeCount + 1];//增加1列小计

                for (int j = 0; j <= iSizeCount; j++) {
                    amounts[j] = 0F;
                    amountkcs[j] = 0F;
                }

                // ColoridofRow is appended in the same order as datasetList, so indexOf on a color
                // id gives its row index.
                ColoridofRow.add("" + amountOfColorSize.getColorid());
                amountOfColorSize.setAmounts(amounts);
                amountOfColorSize.setAmountkcs(amountkcs);
                datasetList.add(amountOfColorSize);
            }

            //显示库存明细kclist
            JSONArray amountlist_kc = new JSONArray(line.getString("kclist"));
            int ac = amountlist_kc.length();
            for (int i = 0; i < ac; i++) {
                JSONObject amount_line = amountlist_kc.getJSONObject(i);
                Long colorid = amount_line.getLong("colorid");
                Long sizeid = amount_line.getLong("sizeid");
                Float amount = Float.parseFloat(amount_line.getString("amount"));
                // A color or size id that is not in the lists gives -1 here, which throws and ends
                // in the catch below with a toast.
                int row = ColoridofRow.indexOf("" + colorid);
                int col = SizeidofCol.indexOf("" + sizeid);
                Float[] amountkcs = datasetList.get(row).getAmountkcs();
                amountkcs[col] = amount;
                datasetList.get(row).setAmountkcs(amountkcs);
            }

            //显示明细amountlist
            JSONArray amountlist = new JSONArray(line.getString("amountlist"));
            ac = amountlist.length();
            for (int i = 0; i < ac; i++) {
                JSONObject amount_line = amountlist.getJSONObject(i);
                Long colorid = amount_line.getLong("colorid");
                Long sizeid = amount_line.getLong("sizeid");
                Float amount = Float.parseFloat(amount_line.getString("amount"));
                int row = ColoridofRow.indexOf("" + colorid);
                int col = SizeidofCol.indexOf("" + sizeid);
                Float[] amounts = datasetList.get(row).getAmounts();
                amounts[col] = amount;
                datasetList.get(row).setAmounts(amounts);
                price0 = Float.parseFloat(line.getString("price0"));
                discount = Float.parseFloat(line.getString("discount"));
                price = Float.parseFloat(line.getString("price"));
            }

            editPrice0.setText(ToolUtil.formatNumber(price0, 2));
            editDiscount.setText(ToolUtil.formatNumber(discount, 2));
            editPrice.setText(ToolUtil.formatNumber(price, 2));

            ViewGroup.LayoutParams layoutParams = lv.getLayoutParams();
            // The list gets a fixed height of all rows plus 10 pixels: 4 colors at 50 pixels per
            // row give 210.
            layoutParams.height = iColorCount * iRowHeight + 10; //10=间隔
            lv.setLayoutParams(layoutParams);

            //生成表尾
            mFooterView = getFooterView();
            rl_footer.addView(mFooterView);

            myAdapter.notifyDataSetChanged();

            // One ScrollerCompat drives the header, footer and every row, so a fling moves all
            // columns together.
            scrollerCompat = ScrollerCompat.create(this);
            gridheader.setScroller(scrollerCompat);
            gridfooter.setScroller(scrollerCompat);
            myAdapter.setScroller(scrollerCompat);

            lv.setOnListener(new HSListView.HScrollListViewListener() {
                @Override
                public void onTouchDown(float x, float y) {
                    // If a fling is still running, its current X is taken instead of the header
                    // position before it is stopped.
                    scrollXPos = scrollerCompat.isFinished() ? gridheader.getScrollX() : scrollerCompat.getCurrX();
                    //强行停止滚动
                    scrollerCompat.abortAnimation();
                    if (scrollXPos < 0) {
                        scrollXPos = 0;
                    }
                    //接近最右端时直接对齐到最右
                    else if (scrollXPos >= hScrollMaxWidth - ToolUtil.dp2px(getApplicationContext(), 3)) {
                        scrollXPos = hScrollMaxWidth;
                    }
                    setViewPosition(scrollXPos);
                }

                @Override
                public void onSliding(int focusX) {
                    //表头水平滚动
                    scrollXPos += focusX;
                    if (scrollXPos < 0) {
                        scrollXPos = 0;
                    } else if (scrollXPos > hScrollMaxWidth) {
                        scrollXPos = hScrollMaxWidth;
                    }
                    setViewPosition(scrollXPos);
                }

                @Override
                public void onFling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY, int overX, int overY) {
                    // At either end with the motion pushing further out, the fling starts from
                    // that end with no horizontal speed, so it cannot run past the edge.
                    if (gridheader.getScrollX() <= 0 && velocityX <= 0) {
                        //说明左滑到头了
                        scrollerCompat.fling(0, startY, 0, velocityY, minX, hScrollMaxWidth, minY, maxY, overX, overY);
                    } else if (gridheader.getScrollX() >= hScrollMaxWidth && velocityX >= 0) {
                        //说明右滑到头了
                        scrollerCompat.fling(hScrollMaxWidth, startY, 0, velocityY, minX, hScrollMaxWidth, minY, maxY, overX, overY);
                    } else {
                        scrollerCompat.fling(gridheader.getScrollX(), startY, velocityX, velocityY, minX, hScrollMaxWidth, minY, maxY, overX, overY);
                    }
                    //刷新ui
                    gridheader.postInvalidate();
                    gridfooter.postInvalidate();
                    for (int m = 0; m < lv.getChildCount(); m++) {
                        if (lv.getChildAt(m).findViewById(R.id.hsl) != null) {
                            lv.getChildAt(m).findViewById(R.id.hsl).postInvalidate();
                        }
                    }
                    // The end of the fling is stored now, so rows bound during or after the fling
                    // start at the final position.
                    scrollXPos = scrollerCompat.getFinalX();
                    if (myAdapter != null) {
                        myAdapter.setScrollXPos(scrollXPos);
                    }
                }

                @Override
                public void onTouchUp(float x, float y) {
                    // On release the header's real scroll position becomes the shared one, clamped
                    // to the valid range.
                    scrollXPos = gridheader.getScrollX();
                    if (scrollXPos < 0) {
                        scrollXPos = 0;
                    } else if (scrollXPos > hScrollMaxWidth) {
                        scrollXPos = hScrollMaxWidth;
                    }
                    setViewPosition(scrollXPos);
                }

                // Moves the header, footer and each visible row to the same X and hands it to the
                // adapter for rows bound later.
                private void setViewPosition(int pos) {
                    gridheader.scrollTo(pos, 0);
                    gridfooter.scrollTo(pos, 0);
                    for (int m = 0; m < lv.getChildCount(); m++) {
                        if (lv.getChildAt(m).findViewById(R.id.hsl) != null) {
                            lv.getChildAt(m).findViewById(R.id.hsl).scrollTo(pos, 0);
                        }
                    }
                    if (myAdapter != null) {
                        myAdapter.setScrollXPos(pos);
                    }
                }
            });

            //延迟处理
            Handler handler = new Handler();
            // mySumColumn is delayed 500 ms rather than called at once; by then the list has
            // usually bound its rows, and getView is what fills editColorxj.
            Runnable runnable = new Runnable() {//创建runnable
                public void run() {
                    //执行runnable内部执行代码
                    mySumColumn();
                }
            };
            handler.postDelayed(runnable, 500);//延迟执行

        } catch (Exception e) {
            ToastUtil.makeText(this, "数据异常:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only positive result codes are handled; the standard RESULT_CANCELED (0) and RESULT_OK
        // (-1) both return here.
        if (resultCode <= 0) return;
        // Request 110 comes from the picker or from a lookup with several matches; the picked code
        // and name are shown and the ware loaded.
        if (requestCode == 110) {
            editWareno.setText(data.getStringExtra("wareno"));
            textWarename.setText(data.getStringExtra("warename"));
            wareid = data.getLongExtra("wareid", 0L);
            myLoadware(wareid);
        }
    }

    /**
     * Supplies one row per color, each holding a horizontally scrolled strip of amount cells plus
     * a subtotal cell.
     */
    public class MyAdapter extends BaseAdapter {

        /**
         * Holds the holder of the row being bound; it is replaced on every getView call.
         */
        private ViewHolder mHolder;
        /**
         * The adapter's own copy of the shared horizontal position, set by setScrollXPos from the
         * scroll callbacks.
         */
        private int scrollXPos;
        private ScrollerCompat mScrollerCompat;
        private Context mContext;

        public MyAdapter(Context context) {
            this.mContext = context;
        }

        public void setScroller(ScrollerCompat mScrollerCompat) {
            this.mScrollerCompat = mScrollerCompat;
        }

        public int getCount() {
            return datasetList.size();
        }

        public Object getItem(int position) {
            return datasetList.get(position);
        }

        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflated rows are reused through their ViewHolder, but the cells inside are
                // removed and rebuilt on each bind.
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

            mHolder.hScrollLayout.removeAllViews();
            // Builds iSizeCount + 1 cells; the tag records row and column so the focus listener
            // knows which array slot to update.
            for (int i = 0; i <= iSizeCount; i++) {
                Gridcell gridcell = new Gridcell();
                gridcell.setCol(i);
                gridcell.setRow(position);
                EditText editText = new EditText(Cgth_srActivity.this);
                // tag保存单元格的行列位置
                editText.setTag(gridcell);
                // Input is limited to 4 characters and numeric input; stock is shown as the hint,
                // and only nonzero amounts become text.
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
                editText.setTextColor(getResources().getColor(R.color.textColor));
                editText.setHintTextColor(getResources().getColor(R.color.textColorHint));
                editText.setHint(ToolUtil.formatNumstr("" + amountOfColorSize.getAmountkcs()[i]));
                Float amount = amountOfColorSize.getAmounts()[i];
                if (amount != 0) {
                    editText.setText(ToolUtil.formatNumstr("" + amount));
                }
                editText.setWidth(iColWidth);
                editText.setHeight(iRowHeight);
                editText.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER_VERTICAL;
                editText.setLayoutParams(params);
                editText.setTextSize(14);
                editText.setBackgroundDrawable(null);
                editText.setSingleLine(true);

                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);

                // The last cell is the row subtotal: it is never editable and is stored in
                // editColorxj by row.
                if (i == iSizeCount) {
                    // 列小计栏
                    editText.setEnabled(false);
                    editColorxj[position] = editText;
                } else {
                    // Size cells are disabled in browse mode; otherwise they share the focus
                    // listener that writes amounts back.
                    if (onlybrowse == 1) {
                        editText.setEnabled(false);
                    } else {
                        editText.setOnFocusChangeListener(onMyFocusChangeListener);
                    }
                }


                mHolder.hScrollLayout.addView(editText);
            }

            //行内HScrollLayout宽度与表头一致
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) gridheader.getLayoutParams();
            params.width = iScrollWidth;
            mHolder.hScrollLayout.setLayoutParams(params);


            if (mHolder.hScrollLayout != null && mScrollerCompat != null) {
                mHolder.hScrollLayout.setScroller(mScrollerCompat);
            }
            // A nonzero stored position, a missing scroller or a finished fling uses the stored
            // position; only a running fling at stored position 0 uses the scroller's current X.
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
         * Called from the activity's scroll code, so rows bound later start at the shared
         * position.
         */
        public void setScrollXPos(int pos) {
            scrollXPos = pos;
        }

        /**
         * Caches the row's title and scroll strip so reused rows skip the lookups.
         */
        class ViewHolder {
            HScrollLayout hScrollLayout;
            TextView tv_title1;
        }
    }
}
