/*
 * Lets the user enter counted quantities of one ware, per color and size, for a stock-check note,
 * and save them back to the server. onCreate reads the note number, ware id and browse flag, and
 * initView binds the grid adapter and input listeners. A ware is found by typing its number
 * (myGetWareByNo), by picking it in WareHelpActivity (request 110) or from a given id, and each
 * path ends in myLoadware, whose reply myShowware turns into a color-by-size grid with a subtotal
 * column. Saving posts the nonzero cells, and myRefush then pushes the new rows and totals into
 * the static Kcpdgl_noteActivity.instance.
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
import com.evmedex.evydress.model.Warecheckm;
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
 * Views and grid state not declared here (lv, datasetList, editWareno, iSizeCount, price, wareid
 * and the rest) are inherited from BaseNoteSrActivity and shared by every method below.
 */
public class Kcpdgl_srActivity extends BaseNoteSrActivity {
    /**
     * Created in initView before any load, so myClearScr and notifyDataSetChanged calls always
     * have an adapter to refresh.
     */
    private MyAdapter myAdapter;
    /**
     * Filled only from the save response in myRefush, then copied into the note activity's totals.
     */
    private Float totalbookamt, totalcheckamt;

    /**
     * Shared by the price field and every editable grid cell, and does work only when a view loses
     * focus, so a typed value is committed as the user leaves the cell.
     */
    View.OnFocusChangeListener onMyFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Until a ware is loaded there are no grid rows or price to update, so focus changes
            // are ignored.
            if (wareid<=0L) {
                return;
            }
            if (!hasFocus) {
                // Any view other than the price field is taken to be a grid cell, whose Gridcell
                // tag (set in getView) gives its row and column.
                if (v.getId() != R.id.edit_price) {
                    EditText edit = (EditText) v;
                    Gridcell gridcell = (Gridcell) edit.getTag();
                    Integer iColIndex = gridcell.getCol();
                    Integer iRowIndex = gridcell.getRow();
                    // An empty cell counts as 0. getView limits cells to digits and four
                    // characters, so for example "12" is stored as 12.0.
                    Float value = 0f;
                    if (!edit.getText().toString().equals("")) {
                        value = Float.parseFloat(edit.getText().toString());
                    }
                    // The value goes into the row's amounts array at the cell's column;
                    // mySumColumn then recomputes the totals from those arrays.
                    Float[] floats = datasetList.get(iRowIndex).getAmounts();
                    floats[iColIndex] = value;
                    datasetList.get(iRowIndex).setAmounts(floats);
                    mySumColumn();
                }
                else {
                    // A blank or unparsable price becomes 0; any other value is rounded to two
                    // decimals.
                    if (editPrice.getText().toString().equals("")) {
                        price = 0.0f;
                    } else {
                        try {
                            price = ToolUtil.formatFloat(Float.parseFloat(editPrice.getText().toString()), 2);
                        } catch (NumberFormatException e) {
                            price = 0.0f;
                        }
                    }
                    // The total value is price times the current totalamt, rounded to two
                    // decimals; for example price 12.5 and totalamt 4 give 50.00. Both fields are
                    // then rewritten in two-decimal form.
                    totalcurr = ToolUtil.formatDouble(price * totalamt, 2);
                    editPrice.setText(ToolUtil.formatNumber(price, 2));
                    editCurr.setText(ToolUtil.formatNumber(totalcurr, 2));
                }
            }
        }
    };

    /**
     * The mode is chosen from the extras: wareid 0 means adding a ware (opfs 0), any other id
     * means editing it (opfs 1). onlybrowse 1 overrides the title and hides the save button.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Pans the window instead of resizing it when the soft keyboard opens, so the grid keeps
        // its fixed height.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        setContentView(R.layout.activity_firsthouse_sr);

        // myInit runs after setContentView, and buttonRight and textTitle are only touched after
        // it.
        this.myInit(Boolean.TRUE);

        buttonRight.setBackgroundResource(R.drawable.go_save_32dp);

        // getLong and getInt return 0 for a missing key, which gives add mode with editing
        // allowed.
        Bundle extras = getIntent().getExtras();
        noteno = extras.getString("noteno");
        wareid = extras.getLong("wareid");
        onlybrowse = extras.getInt("onlybrowse");

        String sTitle;
        if (wareid == 0) {
            sTitle = "增加商品";
            opfs = 0;
        } else {
            opfs = 1;
            sTitle = "修改商品";
        }

        if (onlybrowse == 1) {
            sTitle ="浏览商品";
            buttonRight.setVisibility(View.INVISIBLE);
        }

        textTitle.setText(sTitle);

        this.initView();
    }

    /**
     * The adapter is bound first so later loads only need notifyDataSetChanged. Browse mode
     * disables input. Add mode makes the ware number live: uppercase, searchable and pickable.
     * Edit mode hides the picker icon because the ware is fixed. A known ware id is loaded last.
     */
    private void initView() {
        System.out.println(">>>>>  initView ");

        myAdapter = new MyAdapter(this);
        lv.setAdapter(myAdapter);

        if (onlybrowse == 1) {
            this.findViewById(R.id.item_wareno).findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
            editWareno.setEnabled(false);
            editPrice.setEnabled(false);
        }
        else {
            editPrice.setOnFocusChangeListener(onMyFocusChangeListener);

            if (opfs == 0) {
                // The watcher removes itself before setText so its own change does not re-enter
                // onTextChanged, then moves the cursor to the end. Any edit after a ware was
                // loaded drops that ware: wareid becomes 0 and the grid is cleared.
                TextWatcher tw= new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence text, int arg1, int arg2, int arg3) {
                        editWareno.removeTextChangedListener(this);
                        editWareno.setText(text.toString().toUpperCase());
                        editWareno.setSelection(text.toString().length());
                        editWareno.addTextChangedListener(this);
                        if (wareid>0) {
                            wareid = 0l;
                            myClearScr();
                            myAdapter.notifyDataSetChanged();
                        }
                    }
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }
                    public void afterTextChanged(Editable arg0) {
                    }
                };
                editWareno.addTextChangedListener(tw);

                // The keyboard's search action looks the number up in uppercase. The listener
                // returns false either way, so the default editor handling still runs.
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

                itemWareno = (LSettingItem) this.findViewById(R.id.item_wareno);
                // Focuses the number field, clears the helper's static search text and opens
                // WareHelpActivity with request code 110, which onActivityResult handles.
                itemWareno.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
                    @Override
                    public void click(boolean isChecked) {
                        if (!editWareno.isFocused())
                            editWareno.requestFocus();
                        Intent it = new Intent();
                        it.setClass(Kcpdgl_srActivity.this, WareHelpActivity.class);
                        WareHelpActivity.sFindbox = "";
                        startActivityForResult(it, 110);
                    }
                });
            }
            else {
                this.findViewById(R.id.item_wareno).findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
            }
        }

        if (wareid > 0) {
            myLoadware(wareid);
        }
    }

    /**
     * Moving focus to textWarename first makes the focused grid cell or price field lose focus, so
     * the focus listener commits its value before the request is built.
     */
    @Override
    protected void myRightButtonClick() {
        textWarename.setFocusable(true);
        textWarename.setFocusableInTouchMode(true);
        textWarename.requestFocus();
        // With no ware loaded there is nothing to save, so the user is asked to pick one first.
        if (wareid<=0) {
            ToastUtil.makeText(this,"请先选择商品，输入数据后才能保存!",Toast.LENGTH_SHORT).show();
            return;
        }
        JSONArray jsonarray;
        // The payload holds noteno, wareid, the houseid from the note activity and an amountlist
        // with one entry per nonzero cell.
        JSONObject jsonObject0 = new JSONObject();
        try {
            jsonObject0.put("noteno", noteno);
            jsonObject0.put("wareid", wareid);
            jsonObject0.put("houseid",Kcpdgl_noteActivity.instance.houseid);

            jsonarray = new JSONArray();

            // Columns run only to iSizeCount - 1, so the subtotal column is never sent. Each
            // entry's curr is amount times price rounded to two decimals, for example 3 × 12.5 =
            // 37.50.
            for (int iRow=0; iRow<iColorCount; iRow++) {
                Long colorid = datasetList.get(iRow).getColorid();
                Float[] amounts = datasetList.get(iRow).getAmounts();

                for (int iCol=0; iCol<iSizeCount; iCol++) {
                    if (amounts[iCol] != 0) {
                        // The column index maps to a size id through SizeidofCol, which holds the
                        // ids as strings.
                        Long sizeid = Long.parseLong(SizeidofCol.get(iCol));

                        JSONObject jsonObject1 = new JSONObject();
                        Double curr = ToolUtil.formatDouble(amounts[iCol]*price, 2);
                        jsonObject1.put("colorid",colorid);
                        jsonObject1.put("sizeid",sizeid);
                        jsonObject1.put("checkamt",amounts[iCol]);
                        jsonObject1.put("price",price);
                        jsonObject1.put("curr",curr);
                        jsonObject1.put("remark0", "");

                        jsonarray.put(jsonObject1);
                    }
                }
            }
            jsonObject0.put("amountlist", jsonarray);
        } catch (JSONException je) {
            ToastUtil.makeText(this, "系统错误，请重试!",Toast.LENGTH_SHORT).show();
            return;
        }

        // The body is assembled by string concatenation as {"sign":…,"data":…}, where the sign
        // comes from HttpUtil.getSign over account, user, access key and the program title of
        // KcpdglActivity.instance.
        String data = "{" + "\"sign\":"+ HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), KcpdglActivity.instance.progtitle)
                +",\"data\":"+jsonObject0+ "}";
        String posturl = userInfo.getApiurl()+"warecheckm/writeware.do";
        // Created on the UI thread; AccessNetwork runs the POST on a background thread and passes
        // this handler the reply.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only messages with what 291 are handled, and their obj holds the reply text.
                // Code 0 shows the server message, a negative code sets the message and forces a
                // re-login, and a positive code means the save succeeded.
                if (msg.what == 291) {
                    String result = msg.obj.toString();
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        if (code == 0) {
                            ToastUtil.makeText(Kcpdgl_srActivity.this, jsonObject.getString("msg"),Toast.LENGTH_SHORT).show();
                            CustomProgressDialog.dismissprogress();
                        } else if (code < 0 ) {
                            setMsg(jsonObject.getString("msg"));
                            myRelogin(Kcpdgl_srActivity.this);
                        } else {
                            CustomProgressDialog.dismissprogress();
                            // The local note list and totals are refreshed from the saved rows
                            // before leaving or resetting.
                            myRefush(jsonObject.getString("data"));
                            // In edit mode the screen closes after saving. In add mode it clears
                            // itself so the next ware can be entered, and scrolls back to the top.
                            if (opfs==1) {
                                myReturn();
                            }
                            else {
                                wareid = 0L;
                                editWareno.setText("");
                                editWareno.requestFocus();
                                myClearScr();
                                myAdapter.notifyDataSetChanged();
                                ToastUtil.makeText(Kcpdgl_srActivity.this, "增加成功，请继续增加下一个...", Toast.LENGTH_SHORT).show();
                                myGotoTop();
                            }
                        }
                    } catch (JSONException je) {
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(Kcpdgl_srActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        je.printStackTrace();
                    }
                }
            }
        };

        CustomProgressDialog.showprogress(this, "", false);
        new Thread(new AccessNetwork("POST", posturl, data,handler)).start();
    }

    /**
     * Copies each row whose getBj() equals 1 into the note activity's list, keyed as
     * "^wareid^colorid^"; for example ware 15, color 3 gives "^15^3^". A key already in the list
     * is updated in place and that row redrawn; otherwise a new Warecheckm is appended with myAdd.
     * The amount is the row subtotal held at index iSizeCount.
     */
    private void myRefush(String sData) {
        for (int iRow=0; iRow<iColorCount; iRow++) {
            if (datasetList.get(iRow).getBj() == 1) {
                Long colorid = datasetList.get(iRow).getColorid();
                String s = "^" + wareid.toString() + "^" + colorid.toString() + "^";
                Integer iPos = Kcpdgl_noteActivity.instance.keys.indexOf(s);
                Float amount = datasetList.get(iRow).getAmounts()[iSizeCount];
                if (iPos >= 0) {
                    Kcpdgl_noteActivity.instance.datasetList.get(iPos).setAmount(amount);
                    Kcpdgl_noteActivity.instance.datasetList.get(iPos).setCurr(ToolUtil.formatDouble(amount * price,2));
                    Kcpdgl_noteActivity.instance.datasetList.get(iPos).setPrice(price);
                    Kcpdgl_noteActivity.instance.updateSingleRow(Kcpdgl_noteActivity.instance.listView,iPos);
                }
                else {
                    Warecheckm warecheckm = new Warecheckm();
                    warecheckm.setWareid(wareid);
                    warecheckm.setColorid(colorid);
                    warecheckm.setWareno(editWareno.getText().toString());
                    warecheckm.setWarename(textWarename.getText().toString());
                    warecheckm.setUnits(textUnits.getText().toString());
                    warecheckm.setColorname(datasetList.get(iRow).getColorname());
                    warecheckm.setAmount(amount);
                    // A new note row gets the subtotal as both its amount and its check amount.
                    warecheckm.setCheckamt(amount);
                    warecheckm.setImagename(sImagename);
                    warecheckm.setCurr(ToolUtil.formatDouble(amount * price,2));
                    warecheckm.setPrice(price);
                    Kcpdgl_noteActivity.instance.myAdd(warecheckm);
                }
            }
        }

        // The server returns the totals as strings. They are parsed, shown on the note activity's
        // four summary labels and copied into its total fields.
        try {
            JSONObject jsonObject = new JSONObject(sData);

            totalamt = Float.parseFloat(jsonObject.getString("totalamt"));
            totalcheckamt = Float.parseFloat(jsonObject.getString("totalcheckamt"));
            totalbookamt = Float.parseFloat(jsonObject.getString("totalbookamt"));
            totalcurr = Double.parseDouble(jsonObject.getString("totalcurr"));

            // Flags the note activity that its list was changed from this screen.
            if (!Kcpdgl_noteActivity.instance.haveRefushItem) {
                Kcpdgl_noteActivity.instance.haveRefushItem = true;
            }
            Kcpdgl_noteActivity.instance.textSumbookamt.setText("账面:"+ToolUtil.formatNumstr(totalbookamt.toString()));
            Kcpdgl_noteActivity.instance.textSumcheckamt.setText("实盘:"+ToolUtil.formatNumstr(totalcheckamt.toString()));
            Kcpdgl_noteActivity.instance.textSumamt.setText("盈亏:"+ToolUtil.formatNumstr(totalamt.toString()));
            Kcpdgl_noteActivity.instance.textSumcurr.setText("金额:"+ToolUtil.formatNumber(totalcurr, 2));

            Kcpdgl_noteActivity.instance.totalcurr = totalcurr;
            Kcpdgl_noteActivity.instance.totalamt = totalamt;
            Kcpdgl_noteActivity.instance.totalcheckamt = totalcheckamt;
            Kcpdgl_noteActivity.instance.totalbookamt = totalbookamt;
        } catch (JSONException je) {
            ToastUtil.makeText(this, "数据异常2:" + je.getMessage(),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only a positive resultCode is accepted, so RESULT_CANCELED (0) and RESULT_OK (-1) are both
     * ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode<=0) return;

        // Request 110 comes from either the picker or a lookup with several matches. The chosen
        // number, name and id are shown, then that ware is loaded.
        if (requestCode==110) {
            editWareno.setText(data.getStringExtra("wareno"));
            textWarename.setText(data.getStringExtra("warename"));
            wareid = data.getLongExtra("wareid", 0L);
            myLoadware(wareid);
        }
    }

    @Override
    protected void myReturn() {
        this.finish();
    }

    /**
     * An empty number does nothing. The search text is kept in sFindbox so a lookup with several
     * matches can prefill the helper with it.
     */
    private void myGetWareByNo(String fb) {
        if (fb.equals("")) return;
        sFindbox = fb;
        JSONObject jsonObject = new JSONObject();
        try {
            // Only the wareid field of page 1 is asked for, at most two rows. Branching uses the
            // total count, and the list is read only when exactly one ware matched.
            jsonObject.put("fieldlist", "a.wareid");
            jsonObject.put("page", 1);
            jsonObject.put("pagesize", 2);
            jsonObject.put("wareno", fb);
        } catch (JSONException je) {
            ToastUtil.makeText(this, "系统错误，请重试!",Toast.LENGTH_SHORT).show();
            return;
        }

        String data = "{" + "\"sign\":"+ HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), KcpdglActivity.instance.progtitle)+",\"data\":"+jsonObject+ "}";
        String posturl = userInfo.getApiurl()+"warecode/list.do";
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 291) {
                    String result = msg.obj.toString();
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        if (code == 0) {
                            ToastUtil.makeText(Kcpdgl_srActivity.this, jsonObject.getString("msg"),Toast.LENGTH_SHORT).show();
                            CustomProgressDialog.dismissprogress();
                        } else if (code < 0 ) {
                            setMsg(jsonObject.getString("msg"));
                            myRelogin(Kcpdgl_srActivity.this);
                        } else {
                            JSONObject resultObj=new JSONObject(jsonObject.getString("data"));
                            Integer total = resultObj.getInt("total");
                            // No match: the user is told, and the number field is cleared and
                            // refocused for another try.
                            if (total == 0) {
                                ToastUtil.makeText(Kcpdgl_srActivity.this, "未找到商品:"+editWareno.getText().toString(),Toast.LENGTH_SHORT).show();
                                CustomProgressDialog.dismissprogress();
                                editWareno.setText("");
                                editWareno.requestFocus();
                                return;
                            }
                            else if (total == 1) {
                                JSONArray jsonArray = new JSONArray(resultObj.getString("list"));
                                JSONObject jsonObject1 = jsonArray.getJSONObject(0);
                                wareid = jsonObject1.getLong("wareid");
                                myLoadware(wareid);
                            }
                            else {
                                Intent it = new Intent();
                                it.setClass(Kcpdgl_srActivity.this, WareHelpActivity.class);
                                WareHelpActivity.sFindbox = sFindbox;
                                startActivityForResult(it, 110);
                            }
                            CustomProgressDialog.dismissprogress();
                        }
                    } catch (JSONException je) {
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(Kcpdgl_srActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        je.printStackTrace();
                    }
                }
            }
        };
        CustomProgressDialog.showprogress(this, "", false);
        new Thread(new AccessNetwork("POST", posturl, data,handler)).start();
    }

    /**
     * The grid is cleared before the request so rows and headers of an earlier ware do not stay on
     * screen while the new one loads. wareid and noteno are posted, and a successful reply is
     * passed to myShowware. The parameter shadows the field but callers pass the field.
     */
    private void myLoadware(Long wareid) {
        this.myClearScr();
        myAdapter.notifyDataSetChanged();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("wareid", wareid);
            jsonObject.put("noteno", noteno);
        } catch (JSONException je) {
            ToastUtil.makeText(this, "系统错误，请重试!",Toast.LENGTH_SHORT).show();
            return;
        }

        String data = "{" + "\"sign\":"+ HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), KcpdglActivity.instance.progtitle)+",\"data\":"+jsonObject+ "}";
        String posturl = userInfo.getApiurl()+"warecheckm/getware.do";
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 291) {
                    String result = msg.obj.toString();
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        if (code == 0) {
                            ToastUtil.makeText(Kcpdgl_srActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            CustomProgressDialog.dismissprogress();
                        } else if (code < 0) {
                            setMsg(jsonObject.getString("msg"));
                            myRelogin(Kcpdgl_srActivity.this);
                        } else {
                            myShowware(jsonObject.getString("data"));
                            CustomProgressDialog.dismissprogress();
                        }
                    } catch (JSONException je) {
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(Kcpdgl_srActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        je.printStackTrace();
                    }
                }
            }
        };
        CustomProgressDialog.showprogress(this, "", false);
        new Thread(new AccessNetwork("POST", posturl, data,handler)).start();
    }

    /**
     * Reads the first ware in the reply. The price fields and image name are set, and the ware
     * number only in edit mode, because in add mode the user already typed it. The header, the
     * zeroed row arrays, the existing counts, the list height, the footer and the shared scroller
     * are then built in that order.
     */
    private void myShowware(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            JSONArray jsonArray = new JSONArray(jsonObject.getString("list"));
            JSONObject jsonObject1 = jsonArray.getJSONObject(0);

            price0 = Float.parseFloat(jsonObject1.getString("price0"));
            price = Float.parseFloat(jsonObject1.getString("price"));
            sImagename = jsonObject1.getString("imagename");

            if (opfs==1)
                editWareno.setText(jsonObject1.getString("wareno"));
            textWarename.setText(jsonObject1.getString("warename"));
            textUnits.setText(jsonObject1.getString("units"));

            JSONArray jsonsize = new JSONArray(jsonObject1.getString("sizelist"));
            iSizeCount = jsonsize.length();

            // The header is built from sizelist. Size ids are later looked up in SizeidofCol,
            // which this method reads but does not fill.
            mHeadView = getHeaderView(jsonsize);
            rl_title.addView(mHeadView);
            rl_title.setBackgroundResource(R.drawable.et_underline_selected);

            // One slot per size plus one for the grand total; for example 3 sizes give slots 0 to
            // 3, all starting at 0.
            sumAmounts = new Float[iSizeCount + 1];
            Float f = 0f;
            for (int i=0; i<=iSizeCount; i++) {
                sumAmounts[i] = f;
            }

            // Footer total cells are sized to match the columns, and editColorxj gets one subtotal
            // cell per color, filled in by getView.
            textSizexj = new TextView[iSizeCount + 1];

            JSONArray jsoncolor = new JSONArray(jsonObject1.getString("colorlist"));
            iColorCount = jsoncolor.length();
            editColorxj = new EditText[iColorCount];
            // Each color becomes a row whose amounts array has iSizeCount + 1 zeros. ColoridofRow
            // records the color id as a string at the same index as its row, for later lookup.
            for (int i=0; i<iColorCount; i++) {
                JSONObject jsonColor = jsoncolor.getJSONObject(i);

                AmountOfColorSize acs = new AmountOfColorSize();
                acs.setColorid(jsonColor.getLong("colorid"));
                acs.setColorname(jsonColor.getString("colorname"));
                Float[] floats = new Float[iSizeCount + 1];
                for (int j=0; j<=iSizeCount; j++) {
                    floats[j] = 0f;
                }

                ColoridofRow.add(""+acs.getColorid());

                acs.setAmounts(floats);

                datasetList.add(acs);
            }


            // Saved counts are placed by mapping colorid to a row and sizeid to a column with
            // string indexOf. For example, color 7 in row 1 and size 40 in column 2 set amounts[2]
            // of row 1.
            JSONArray jsonamount = new JSONArray(jsonObject1.getString("amountlist"));
            int len = jsonamount.length();
            for (int i=0; i<len; i++) {
                JSONObject jsonObject2 = jsonamount.getJSONObject(i);
                Long colorid = jsonObject2.getLong("colorid");
                Long sizeid = jsonObject2.getLong("sizeid");
                Float amount = Float.parseFloat(jsonObject2.getString("amount"));

                int iRow = ColoridofRow.indexOf(""+colorid);
                int iCol = SizeidofCol.indexOf(""+sizeid);
                Float[] floats = datasetList.get(iRow).getAmounts();
                floats[iCol] = amount;
                datasetList.get(iRow).setAmounts(floats);

                price = Float.parseFloat(jsonObject1.getString("price"));
            }

            editPrice0.setText(ToolUtil.formatNumber(price0, 2));
            editPrice.setText(ToolUtil.formatNumber(price, 2));

            // The list height is fixed to fit every row, for example 3 colors at 40 px give 130
            // px.
            ViewGroup.LayoutParams para = lv.getLayoutParams();
            para.height = iColorCount * iRowHeight + 10;
            lv.setLayoutParams(para);

            mFooterView = getFooterView();
            rl_footer.addView(mFooterView);

            myAdapter.notifyDataSetChanged();

            // One ScrollerCompat is shared by the header, the footer and every row, so a fling
            // moves all of them together.
            scrollerCompat = ScrollerCompat.create(Kcpdgl_srActivity.this);
            gridheader.setScroller(scrollerCompat);
            gridfooter.setScroller(scrollerCompat);
            myAdapter.setScroller(scrollerCompat);

            // Keeps the header, the footer and every visible row at one horizontal offset,
            // scrollXPos, clamped to the range 0 to hScrollMaxWidth.
            lv.setOnListener(new HSListView.HScrollListViewListener() {
                @Override
                public void onTouchDown(float xPos, float yPos) {
                    // On touch the current offset is taken from the header when idle, or from the
                    // fling in progress, which is then stopped. An offset within 3 dp of the right
                    // end snaps to the end.
                    scrollXPos = scrollerCompat.isFinished() ? gridheader.getScrollX() : scrollerCompat.getCurrX();
                    scrollerCompat.abortAnimation();
                    if (scrollXPos <0 ) {
                        scrollXPos = 0;
                    } else if (scrollXPos >= (hScrollMaxWidth -ToolUtil.dp2px(getApplicationContext(), 3.0f))) {
                        scrollXPos = hScrollMaxWidth;
                    }
                    setViewPosition(scrollXPos);
                }

                @Override
                public void onSliding(int delta) {
                    scrollXPos += delta;
                    if (scrollXPos <0 ) {
                        scrollXPos = 0;
                    } else if (scrollXPos > hScrollMaxWidth) {
                        scrollXPos = hScrollMaxWidth;
                    }
                    setViewPosition(scrollXPos);
                }

                @Override
                public void onFling(int startX, int startY, int velocityX, int velocityY, int mMinX, int mMaxX, int mMinY, int mMaxY, int alphaX, int alphaY) {
                    // A fling that pushes past either edge starts at that edge with no horizontal
                    // speed, so it cannot scroll further out. Any other fling starts from the
                    // header's offset.
                    if (gridheader.getScrollX() <= 0 && velocityX <= 0) {
                        scrollerCompat.fling(0, startY, 0, velocityY, mMinX, hScrollMaxWidth, mMinY, mMaxY, alphaX, alphaY);
                    } else if (gridheader.getScrollX()>= hScrollMaxWidth&& velocityX>= 0) {
                        scrollerCompat.fling(hScrollMaxWidth, startY, 0, velocityY, mMinX, hScrollMaxWidth, mMinY, mMaxY, alphaX, alphaY);
                    } else {
                        scrollerCompat.fling(gridheader.getScrollX(), startY, velocityX, velocityY, mMinX, hScrollMaxWidth,mMinY, mMaxY, alphaX, alphaY);
                    }
                    // Invalidating the header, the footer and each row makes them redraw while the
                    // fling runs.
                    gridheader.postInvalidate();
                    gridfooter.postInvalidate();
                    for (int i=0; i<lv.getChildCount();i++) {
                        if (lv.getChildAt(i).findViewById(R.id.hsl) != null) {
                            lv.getChildAt(i).findViewById(R.id.hsl).postInvalidate();
                        }
                    }
                    // The fling's end offset is stored and given to the adapter, so rows created
                    // later start at the same place.
                    scrollXPos = scrollerCompat.getFinalX();
                    if (myAdapter != null) {
                        myAdapter.setScrollXPos(scrollXPos);
                    }
                }

                @Override
                public void onTouchUp(float xPos, float yPos) {
                    scrollXPos = gridheader.getScrollX();
                    if (scrollXPos <0 ) {
                        scrollXPos = 0;
                    } else if (scrollXPos > hScrollMaxWidth) {
                        scrollXPos = hScrollMaxWidth;
                    }
                    setViewPosition(scrollXPos);
                }

                // Scrolls the header, the footer and all visible rows to xPos, and tells the
                // adapter so recycled rows match.
                private void setViewPosition(int xPos) {
                    gridheader.scrollTo(xPos, 0);
                    gridfooter.scrollTo(xPos, 0);
                    for (int i=0; i<lv.getChildCount(); i++) {
                        if (lv.getChildAt(i).findViewById(R.id.hsl) != null) {
                            lv.getChildAt(i).findViewById(R.id.hsl).scrollTo(xPos, 0);
                        }
                    }
                    if (myAdapter != null) {
                        myAdapter.setScrollXPos(xPos);
                    }
                }
            });

            // Column totals are computed 500 ms later on this thread rather than immediately.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    mySumColumn();
                }
            }, 500);
        }
        catch (Exception e) {
            ToastUtil.makeText(this, "数据异常:" + e.getMessage(),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * One list row per color. Each row has a name label and an HScrollLayout holding iSizeCount
     * size cells plus a read-only subtotal cell. mHolder is only the holder of the row being bound
     * in the current getView call.
     */
    public class MyAdapter extends BaseAdapter {
        private ScrollerCompat mScrollerCompat;
        private Context mContext;
        private ViewHolder mHolder;
        private int scrollXPos;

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
        public Object getItem(int position) {
            return datasetList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, since rows are identified only by position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The row layout is inflated once and reused, but its cells are removed and recreated
            // on every bind. Each new cell is tagged with its row and column for the focus
            // listener.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_colorandsize, null);
                mHolder = new ViewHolder();
                mHolder.tv_title1 = (TextView) convertView .findViewById(R.id.tv_title1);
                mHolder.tv_title1.setHeight(iRowHeight);
                mHolder.hScrollLayout = (HScrollLayout) convertView .findViewById(R.id.hsl);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }
            AmountOfColorSize acs = datasetList.get(position);
            mHolder.tv_title1.setText(acs.getColorname());
            mHolder.hScrollLayout.removeAllViews();

            for (int i=0; i<=iSizeCount; i++) {
                Gridcell gridcell = new Gridcell();
                gridcell.setCol(i);
                gridcell.setRow(position);

                EditText et;
                et=new EditText(Kcpdgl_srActivity.this);
                et.setTag(gridcell);

                Float amount = acs.getAmounts()[i];

                // Together with numeric input, this allows at most four digits, 0 to 9999.
                InputFilter[] filters = new InputFilter[1];
                filters[0] = new InputFilter.LengthFilter(4);

                et.setFilters(filters);
                et.setTextColor(getResources().getColor(R.color.textColor));
                et.setHintTextColor(getResources().getColor(R.color.textColorHint));
                et.setHint("0");

                // Zero amounts are left empty so the hint "0" shows instead.
                if (amount!=0) et.setText(ToolUtil.formatNumstr("" + amount));

                et.setWidth(iColWidth);
                et.setHeight(iRowHeight);
                et.setGravity(Gravity.CENTER);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity =  Gravity.CENTER_VERTICAL;
                et.setLayoutParams(params);

                et.setTextSize(14);

                et.setBackgroundDrawable(null);
                et.setSingleLine(true);
                et.setInputType(InputType.TYPE_CLASS_NUMBER);
                et.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                // the last column holds the row subtotal and is read-only
                if (i == iSizeCount) {
                    // The subtotal cell is stored by row in editColorxj so totals can be written
                    // into it.
                    et.setEnabled(false);
                    editColorxj[position] = et;
                } else if (onlybrowse==1) {
                    et.setEnabled(false);
                }
                else {
                    et.setOnFocusChangeListener(onMyFocusChangeListener);
                }

                mHolder.hScrollLayout.addView(et);
            }

            // The row's scroll area is given the header's LinearLayout params with width
            // iScrollWidth, so its columns line up with the header.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) gridheader.getLayoutParams();
            layoutParams.width = iScrollWidth;
            mHolder.hScrollLayout.setLayoutParams(layoutParams);

            if (mHolder.hScrollLayout != null && mScrollerCompat != null) {
                mHolder.hScrollLayout.setScroller(mScrollerCompat);
            }

            // A new row starts at the stored offset, unless the offset is 0 while a fling is still
            // running; then it takes the scroller's current X so it matches the moving header.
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
         * Called after each scroll or fling so rows bound later start at the shared offset.
         */
        public void setScrollXPos(int xPos) {
            scrollXPos = xPos;
        }

        /**
         * Caches a row's label and scroll area so rebinding a recycled row skips findViewById.
         */
        class ViewHolder {
            TextView tv_title1;
            HScrollLayout hScrollLayout;
        }
    }
}
