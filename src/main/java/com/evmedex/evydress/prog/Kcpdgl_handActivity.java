/*
 * Lets the user add count lines for one ware to an open note, and shows that ware's stock as a
 * color-by-size grid. A ware is found by its typed number through warecode/list.do, or picked in
 * WareHelpActivity. myLoadware then fetches it from warecheckm/getware.do, and myShowware fills
 * the price, image and color and size selectors. Saving posts every selected color and size pair
 * with one count to warecheckm/writeware.do, then sets haveChange so that myReturn makes the note
 * screen reload. Each request runs AccessNetwork on a new thread and gets its reply back through a
 * Handler built on the UI thread. The stock grid's header, rows and footer scroll sideways
 * together through one shared ScrollerCompat.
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
 * Depends on fields and hooks of BaseNoteHandActivity, such as wareid, noteno, houseid, price, the
 * color and size adapters and the grid lists. It also reads the static instance fields of
 * Kcpdgl_noteActivity and KcpdglActivity without null checks, so both screens must be alive while
 * this one runs.
 */
public class Kcpdgl_handActivity extends BaseNoteHandActivity {

    /**
     * Adapter for the stock grid rows in lv. It is created once in initView and refreshed with
     * notifyDataSetChanged after myLoadWareKc rebuilds datasetList.
     */
    private MyAdapter myAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pan mode shifts the window instead of resizing it, so the focused input stays visible
        // above the soft keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_cgrk_hand);
        myInit(true);
        textTitle.setText("增加商品");
        // The note number and house id come from the open note screen. They are sent with every
        // load and save request below.
        noteno = Kcpdgl_noteActivity.instance.getNoteno();
        houseid = Kcpdgl_noteActivity.instance.houseid;
        initView();
    }

    private void initView(){
        // INVISIBLE hides the discount and price0 rows but keeps their space in the layout, so the
        // other rows do not move.
        findViewById(R.id.ll_discount).setVisibility(View.INVISIBLE);
        findViewById(R.id.ll_price0).setVisibility(View.INVISIBLE);
        findViewById(R.id.ll_edit_discount).setVisibility(View.INVISIBLE);
        findViewById(R.id.ll_edit_price0).setVisibility(View.INVISIBLE);

        myAdapter = new MyAdapter(this);
        lv.setAdapter(myAdapter);

        // Only the price field gets this listener. It recomputes the line total when the field
        // loses focus.
        editPrice.setOnFocusChangeListener(onMyFocusChangeListener);

        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The watcher is detached while the text is rewritten in upper case, otherwise
                // setText would call onTextChanged again without end. The cursor is then put back
                // at the end, so typing "ab1" leaves "AB1" with the caret after the 1.
                editWareno.removeTextChangedListener(this);
                editWareno.setText(s.toString().toUpperCase());
                editWareno.setSelection(s.toString().length());
                editWareno.addTextChangedListener(this);
                // Any edit made after a ware was loaded drops that ware: wareid goes back to 0 and
                // the screen is cleared, so saving is refused until a ware is loaded again.
                if (wareid > 0){
                    wareid = Long.valueOf(0);
                    myClearScr();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        editWareno.addTextChangedListener(watcher);
        editWareno.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search key looks the typed number up in upper case. Both branches
                // return false, so the default editor action handling still runs.
                if ( actionId == EditorInfo.IME_ACTION_SEARCH) {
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
                // The number field gets focus first, and the picker's find box is emptied so it
                // opens with no filter. Request code 110 is the one onActivityResult checks for.
                if (!editWareno.isFocused()) {
                    editWareno.requestFocus();
                }
                Intent intent = new Intent();
                intent.setClass(Kcpdgl_handActivity.this, WareHelpActivity.class);
                WareHelpActivity.sFindbox = "";
                startActivityForResult(intent, 110);
            }
        });
        npCount.setModifyListener(this);
    }

    /**
     * Acts only when a ware is loaded and focus leaves the price field. An empty or unparsable
     * price becomes 0. Otherwise the price is parsed, rounded to 2 decimals, and multiplied by
     * totalamt. For example, "12.5" with totalamt 6 gives totalcurr 75.00, and both fields are
     * rewritten in 2-decimal form.
     */
    View.OnFocusChangeListener onMyFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (wareid <= 0) return;
            if(!hasFocus) {
                if (view.getId() == R.id.edit_price) {
                    if (editPrice.getText().toString().equals("")) {
                        price = 0.0f;
                    } else {
                        try {
                            price = ToolUtil.formatFloat(Float.parseFloat(editPrice.getText().toString()),2);
                        } catch (NumberFormatException e) {
                            price = 0.0f;
                        }
                    }
                    totalcurr = ToolUtil.formatDouble((price * totalamt), 2);
                    editPrice.setText(ToolUtil.formatNumber(price,2));
                    editCurr.setText(ToolUtil.formatNumber(totalcurr,2));
                }
            }
        }
    };

    @Override
    protected void myCalculator() {
        // totalamt is the count times the product of the two adapters' data list sizes. Count 2
        // with 3 colors and 4 sizes gives 2 × 12 = 24, and at price 10 the total shown is 240.00.
        // Both adapters must already exist, which myShowware ensures, and npCount must hold an
        // integer string, or parseInt throws.
        Integer allcount = colorAdapter.getData().size() * sizeAdapter.getData().size();
        totalamt = Float.valueOf(Integer.parseInt(npCount.getNumber())) * allcount;
        editAmount.setText(ToolUtil.formatNumstr("" + totalamt));

        Double curr = totalamt.doubleValue() * price.doubleValue();
        editCurr.setText(ToolUtil.formatNumber(curr,2));
    }

    @Override
    public void myRightButtonClick() {
        // Moving focus to the name text takes focus off editPrice. That fires the price focus
        // listener, so a price typed but not yet committed is parsed into price before the payload
        // below reads it.
        textWarename.setFocusable(true);
        textWarename.setFocusableInTouchMode(true);
        textWarename.requestFocus();

        // The checks run in this order: a ware is loaded, at least one color, at least one size, a
        // non-zero count. Each failure shows a toast and returns before any request is sent.
        if (wareid <= 0){
            ToastUtil.makeText(this, "请先选择商品，输入数据后才能保存!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (colorAdapter.getSelectColor().size() == 0){
            ToastUtil.makeText(this, "请选择商品颜色!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (sizeAdapter.getSelectSize().size() == 0){
            ToastUtil.makeText(this, "请选择商品尺码!", Toast.LENGTH_SHORT).show();
            return;
        }

        final Integer addcount = Integer.parseInt(npCount.getNumber());
        if (addcount == 0){
            ToastUtil.makeText(this, "请选择数量!", Toast.LENGTH_SHORT).show();
            return;
        }

        // amountlist gets one entry for every selected color and size pair, and each entry carries
        // the same checkamt and price, with curr 0. Two colors and three sizes give six entries.
        // The house id here is read from the note screen instance, not from the local houseid
        // field.
        JSONObject biz = new JSONObject();
        try {
            biz.put("noteno", noteno);
            biz.put("wareid", wareid);
            biz.put("houseid", Kcpdgl_noteActivity.instance.houseid);
            JSONArray amountList = new JSONArray();
            int selectcount1 = colorAdapter.getSelectColor().size();
            for (int i = 0; i < selectcount1; i++) {
                Long colorid = colorAdapter.getSelectColor().get(i).getColorid();
                int selectcount2 = sizeAdapter.getSelectSize().size();
                for (int j = 0; j < selectcount2; j++) {
                    Long sizeid = sizeAdapter.getSelectSize().get(j).getSizeid();
                    JSONObject subitem = new JSONObject();
                    subitem.put("colorid", colorid);
                    subitem.put("sizeid", sizeid);
                    subitem.put("checkamt", addcount);
                    subitem.put("price", price);
                    subitem.put("curr", 0);
                    amountList.put(subitem);
                }
            }
            biz.put("amountlist", amountList);
        } catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }

        // The envelope is built by string concatenation with the sign value inserted unquoted.
        // getSign's result must therefore already be a valid JSON value for the body to parse.
        String sign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), KcpdglActivity.instance.progtitle);
        String send = "{\"sign\":" + sign + ",\"data\":" + biz + "}";
        String dealurl = userInfo.getApiurl() + "warecheckm/writeware.do";
        // The Handler is created on the UI thread, so handleMessage runs there. Only messages with
        // what equal to 291 are handled. Code 0 shows the server message, a negative code stores
        // the message and starts a relogin, and a positive code means the lines were written.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 291) {
                    String reply = msg.obj.toString();
                    try {
                        JSONObject replyObject = new JSONObject(reply);
                        int error = replyObject.getInt("code");
                        if (0 == error) {
                            ToastUtil.makeText(Kcpdgl_handActivity.this, replyObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            CustomProgressDialog.dismissprogress();
                        } else if (0 > error) {
                            setMsg(replyObject.getString("msg"));
                            myRelogin(Kcpdgl_handActivity.this);
                        } else {
                            //提交成功
                            CustomProgressDialog.dismissprogress();
                            // wareid is cleared before editWareno is emptied, so the text watcher
                            // sees wareid 0 and skips its own myClearScr. The explicit call below
                            // then resets the screen once. haveChange makes myReturn refresh the
                            // note list later.
                            wareid = Long.valueOf(0);
                            editWareno.setText("");
                            editWareno.requestFocus();
                            myClearScr();
                            ToastUtil.makeText(Kcpdgl_handActivity.this, "增加成功，请继续增加下一个...", Toast.LENGTH_SHORT).show();
                            myGotoTop();
                            if (!haveChange) haveChange = true;
                        }
                    } catch (JSONException e) {
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(Kcpdgl_handActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        // The progress dialog is shown before the worker thread starts. Each handler branch,
        // except the relogin one, dismisses it.
        CustomProgressDialog.showprogress(this, "", false);
        new Thread(new AccessNetwork("POST", dealurl, send, handler)).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only positive result codes are handled. Activity.RESULT_OK is -1 and RESULT_CANCELED is
        // 0, so the picker must finish with a code of 1 or more for its choice to be used.
        if (resultCode > 0) {
            if (requestCode == 110) {
                textWarename.setText(data.getStringExtra("warename"));
                // The number is written before wareid is replaced. The watcher therefore clears
                // any previously loaded ware first, and then the new id is set and loaded.
                editWareno.setText(data.getStringExtra("wareno"));
                wareid = data.getLongExtra("wareid", 0);
                myLoadware(wareid);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through myReturn so the note screen is refreshed when lines were added.
        myReturn();
    }

    /**
     * 向主窗口发出刷新数据的消息，若曾修改过本窗口数据
     */
    @Override
    protected void myReturn(){
        // The note screen is told to refresh only if at least one save succeeded here. The screen
        // closes either way.
        if (haveChange) {
            if (!Kcpdgl_noteActivity.instance.haveRefushItem) {
                Kcpdgl_noteActivity.instance.haveRefushItem = true;
            }
            Kcpdgl_noteActivity.instance.myFind();
        }
        finish();
    }

    private void myGetWareByNo(String findstr){
        // Empty input is ignored. sFindbox keeps the search text so the picker can open with it
        // when several wares match. Only the wareid field is requested, with a page size of 2.
        if (findstr.equals("")) return;
        sFindbox = findstr;
        JSONObject biz = new JSONObject();
        try {
            biz.put("fieldlist", "a.wareid");
            biz.put("page", 1);
            biz.put("pagesize", 2);
            biz.put("wareno", findstr);
        } catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        String sign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), KcpdglActivity.instance.progtitle);
        String send = "{\"sign\":" + sign + ",\"data\":" + biz + "}";
        String dealurl = userInfo.getApiurl() + "warecode/list.do";
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 291) {
                    String reply = msg.obj.toString();
                    try {
                        JSONObject replyObject = new JSONObject(reply);
                        int error = replyObject.getInt("code");
                        if (0 == error) {
                            ToastUtil.makeText(Kcpdgl_handActivity.this, replyObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            CustomProgressDialog.dismissprogress();
                        } else if (0 > error) {
                            setMsg(replyObject.getString("msg"));
                            myRelogin(Kcpdgl_handActivity.this);
                        } else {
                            JSONObject objData = new JSONObject(replyObject.getString("data"));
                            Integer total = objData.getInt("total");
                            // The server's total picks the path. With 0 the field is emptied and
                            // refocused. With 1 the first list entry's wareid is loaded directly.
                            // With more than 1 the picker opens, filtered by the search text, and
                            // its choice comes back through request code 110.
                            if (total == 0) {
                                ToastUtil.makeText(Kcpdgl_handActivity.this, "未找到商品:" + editWareno.getText().toString(), Toast.LENGTH_SHORT).show();
                                CustomProgressDialog.dismissprogress();
                                editWareno.setText("");
                                editWareno.requestFocus();
                                return;
                            } else if (total == 1) {
                                JSONArray array = new JSONArray(objData.getString("list"));
                                JSONObject subobjData = array.getJSONObject(0);
                                wareid = subobjData.getLong("wareid");
                                myLoadware(wareid);
                            } else {
                                Intent intent = new Intent();
                                intent.setClass(Kcpdgl_handActivity.this, WareHelpActivity.class);
                                WareHelpActivity.sFindbox = sFindbox;
                                startActivityForResult(intent, 110);
                            }
                            CustomProgressDialog.dismissprogress();
                        }
                    } catch (JSONException e) {
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(Kcpdgl_handActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        CustomProgressDialog.showprogress(this, "", false);
        new Thread(new AccessNetwork("POST", dealurl, send, handler)).start();
    }
    /**
     * 载入商品信息
     * @param wareId
     */
    private void myLoadware(Long wareId) {
        // The screen is cleared before the request, so no data from the previous ware stays
        // visible while the reply is awaited. On success the reply's data string goes to
        // myShowware.
        myClearScr();
        JSONObject biz = new JSONObject();
        try {
            biz.put("wareid", wareId);
            biz.put("noteno", noteno);
            biz.put("houseid", houseid);
        } catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        String sign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), KcpdglActivity.instance.progtitle);
        String send = "{\"sign\":" + sign + ",\"data\":" + biz + "}";
        String dealurl = userInfo.getApiurl() + "warecheckm/getware.do";
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 291) {
                    String reply = msg.obj.toString();
                    try {
                        JSONObject replyObject = new JSONObject(reply);
                        int error = replyObject.getInt("code");
                        if (0 == error) {
                            ToastUtil.makeText(Kcpdgl_handActivity.this, replyObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            CustomProgressDialog.dismissprogress();
                        } else if (0 > error) {
                            setMsg(replyObject.getString("msg"));
                            myRelogin(Kcpdgl_handActivity.this);
                        } else {
                            myShowware(replyObject.getString("data"));
                            CustomProgressDialog.dismissprogress();
                        }
                    } catch (JSONException e) {
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(Kcpdgl_handActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        CustomProgressDialog.showprogress(this, "", false);
        new Thread(new AccessNetwork("POST", dealurl, send, handler)).start();
    }

    //载入商品信息
    private void myShowware(String sdata) {
        // Reads only the first entry of the reply's list. Both retailsale and price are set from
        // its "price" value. Any parse or JSON error, including a non-numeric price, falls to the
        // catch below and shows a toast.
        llColorAndSizeGrid.setVisibility(View.VISIBLE);
        try {
            JSONObject objData = new JSONObject(sdata);
            JSONArray array = new JSONArray(objData.getString("list"));
            JSONObject subobjData = array.getJSONObject(0);
            retailsale = Float.parseFloat(subobjData.getString("price"));
            price = Float.parseFloat(subobjData.getString("price"));
            editRetailsale.setText(ToolUtil.formatNumber(retailsale,2));
            editPrice.setText(ToolUtil.formatNumber(price,2));

            sImagename = subobjData.getString("imagename");
            textWarename.setText(subobjData.getString("warename"));
            textUnits.setText(subobjData.getString("units"));

            // With an image name, the picture is loaded from the file host with resize parameters
            // for a 100×100 fill. The default ware picture is used as placeholder, fallback and
            // error image. Without a name, that default picture is set directly.
            if (!ToolUtil.isNull(sImagename)) {
                String httpimage = Constant.ALIOSS_FILE_HOST + sImagename + "?x-oss-process=image/resize,m_fill,h_100,w_100";
                RequestOptions options = new RequestOptions()
                        .placeholder(R.drawable.pict_defa_ware)
                        .fallback(R.drawable.pict_defa_ware)
                        .error(R.drawable.pict_defa_ware);
                Glide.with(this)
                        .load(httpimage)
                        .apply(options)
                        .into(imageWare);
            } else {
                imageWare.setImageResource(R.drawable.pict_defa_ware);
            }
            // The color and size lists are rebuilt from the reply, with selbj set to 0 for every
            // entry. iSizeCount is set here from sizelist and is set again by getHeaderView when
            // stock data arrives.
            listColor.clear();
            listSize.clear();

            JSONArray sizeArray = new JSONArray(subobjData.getString("sizelist"));
            iSizeCount = sizeArray.length();
            for (int i=0; i < iSizeCount; i++) {
                JSONObject subobj = sizeArray.getJSONObject(i);
                Sizecode size = new Sizecode();
                size.setSizeid(subobj.getLong("sizeid"));
                size.setSizename(subobj.getString("sizename"));
                size.setSelbj(0);
                listSize.add(size);
            }

            JSONArray colorArray = new JSONArray(subobjData.getString("colorlist"));
            iColorCount = colorArray.length();
            for (int i=0; i < iColorCount; i++) {
                JSONObject subobj = colorArray.getJSONObject(i);
                Colorcode color = new Colorcode();
                color.setColorid(subobj.getLong("colorid"));
                color.setColorname(subobj.getString("colorname"));
                color.setSelbj(0);
                listColor.add(color);
            }
            // The adapters are created and attached on the first load only. Later loads pass the
            // refilled lists to onDataChange. The check-state listeners are attached again on
            // every load.
            if (colorAdapter == null) {
                colorAdapter = new ColorGridViewAdapter(this, listColor);
                gvColor.setAdapter(colorAdapter);
            }else{
                colorAdapter.onDataChange(listColor);
            }
            if (sizeAdapter == null) {
                sizeAdapter = new SizeGridViewAdapter(this, listSize);
                gvSize.setAdapter(sizeAdapter);
            }else{
                sizeAdapter.onDataChange(listSize);
            }
            sizeAdapter.setOnCheckedStateListener(this);
            colorAdapter.setOnCheckedStateListener(this);
        } catch (Exception ex) {
            ToastUtil.makeText(this, "数据异常:" + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    //载入库存
    @Override
    protected void myLoadKc(Long wareId,Long houseId,String daystr) {
        // Uses the user info, setMsg and myRelogin of KcpdglActivity's instance rather than this
        // activity's own. The body sends wareid, daystr and houseid. A positive code builds the
        // grid from the data string and sets kcisload.
        CustomProgressDialog.showprogress(this, "", false);
        String url = KcpdglActivity.instance.getUserInfo().getApiurl() + "waresum/getWareAmountAndTitle";
        JSONObject biz = new JSONObject();
        try {
            biz.put("wareid", wareId);
            biz.put("daystr", daystr);
            biz.put("houseid", houseId);
        } catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        String sign = HttpUtil.getSign(KcpdglActivity.instance.getUserInfo().getAccid(), KcpdglActivity.instance.getUserInfo().getUserid(), KcpdglActivity.instance.getUserInfo().getAccesskey(), KcpdglActivity.instance.progtitle);
        String send = "{\"sign\":" + sign + ",\"data\":" + biz + "}";
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 291) {
                    String reply = msg.obj.toString();
                    try {
                        JSONObject replyObject = new JSONObject(reply);
                        int error = replyObject.getInt("code");
                        String response = replyObject.getString("msg");
                        KcpdglActivity.instance.setMsg(response);
                        if (0 == error) {
                            CustomProgressDialog.dismissprogress();
                            ToastUtil.makeText(Kcpdgl_handActivity.this, response, Toast.LENGTH_SHORT).show();
                        } else if (0 > error) {
                            KcpdglActivity.instance.myRelogin();
                        } else {
                            myLoadWareKc(replyObject.getString("data"));
                            kcisload = true;
                            CustomProgressDialog.dismissprogress();
                        }
                    } catch (JSONException e) {
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(Kcpdgl_handActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        new Thread(new AccessNetwork("POST", url, send, handler)).start();
    }
    /**
     * 处理服务器端传来JSON数据，把它解析成数据列表
     *
     * @param reply
     */
    private void myLoadWareKc(String reply) {
        // The three lookup lists are cleared before the rebuild. getHeaderView then refills
        // SizeidofCol in column order, so its indexes match the positions in the amounts arrays.
        ColoridofRow.clear();
        SizeidofCol.clear();
        datasetList.clear();
        try {
            JSONObject replyObject = new JSONObject(reply);
            JSONArray array;

            //1.生成标题行
            mHeadView = getHeaderView(new JSONArray(replyObject.getString("sizelist")));
            rl_title.addView(mHeadView);
            rl_title.setBackgroundResource(R.drawable.et_underline_selector);

            // sumAmounts has one slot per size plus a last slot for the grand total. With 3 sizes,
            // indexes 0 to 2 hold the column sums and index 3 holds the total.
            sumAmounts = new Float[iSizeCount + 1];
            for (int i=0; i <= iSizeCount; i++) {
                sumAmounts[i] = 0.f;
            }

            //初始化库存数量表ColoridofRow，colorname，amounts
            array = new JSONArray(replyObject.getString("colorlist"));
            int count = array.length();
            for (int i = 0; i < count; i++) {
                JSONObject objData = array.getJSONObject(i);
                AmountOfColorSize item = new AmountOfColorSize();
                item.setColorid(objData.getLong("colorid"));
                item.setColorname(objData.getString("colorname"));
                Float[] amounts = new Float[iSizeCount + 1];
                for (int s = 0; s <= iSizeCount; s++) {
                    amounts[s] = 0.f;
                }
                item.setAmounts(amounts);
                ColoridofRow.add(item.getColorid().toString());    //记录所对应的颜色ID
                datasetList.add(item);
            }

            //2.查找库存,按行列方式更新数量表
            array = new JSONArray(replyObject.getString("kclist"));
            count = array.length();
            for (int i=0; i < count; i++) {
                JSONObject subobjData = array.getJSONObject(i);
                Long colorid = subobjData.getLong("colorid");
                Long sizeid = subobjData.getLong("sizeid");
                Float amount = Float.parseFloat(subobjData.getString("amount"));

                // Zero amounts are skipped. Rows and columns are found by the string form of the
                // ids, and entries whose color or size is not in the lists are dropped. For
                // example, with 3 sizes, color 7 in row 1, size 12 in column 0 and amount 5, the
                // code sets amounts[0]=5 and adds 5 to amounts[3], sumAmounts[0] and
                // sumAmounts[3]. A repeated color and size pair overwrites the cell, but its
                // amount is still added to the totals.
                if (amount != 0) {
                    //1.根据colorid定位行号
                    int rowid = ColoridofRow.indexOf(colorid.toString());
                    //2.根据sizeid定位列号
                    int colid = SizeidofCol.indexOf(sizeid.toString());
                    Log.d(">>>>", " amount=" + amount + "  rowid=" + rowid + "  colid=" + colid);
                    if (rowid >= 0 && colid >= 0) {
                        Float[] amounts = datasetList.get(rowid).getAmounts();  //截取第rowid行
                        amounts[colid] = amount;  //更新第colid列
                        amounts[iSizeCount] = amounts[iSizeCount] + amount;
                        datasetList.get(rowid).setAmounts(amounts);
                        sumAmounts[colid] = sumAmounts[colid] + amount;
                        sumAmounts[iSizeCount] = sumAmounts[iSizeCount] + amount;
                    }
                }
            }
            // The footer is built only after sumAmounts is complete, because it reads those sums.
            mFooterView = getFooterView();
            rl_footer.addView(mFooterView);

            // One scroller is shared by the header, the footer and every row. A fling then moves
            // all of them by the same animation.
            scrollerCompat = ScrollerCompat.create(this);
            gridheader.setScroller(scrollerCompat);
            gridfooter.setScroller(scrollerCompat);
            myAdapter.setScroller(scrollerCompat);
            // onSliding adds the drag distance and clamps the result to 0..hScrollMaxWidth. For
            // example, with a max of 200, a position of 190 and a slide of 30, the result is 200.
            lv.setOnListener(new HSListView.HScrollListViewListener() {
                @Override
                public void onSliding(int xDistance) {
                    scrollXPos += xDistance;
                    if (scrollXPos < 0) {
                        scrollXPos = 0;
                    } else if (scrollXPos > hScrollMaxWidth) {
                        scrollXPos = hScrollMaxWidth;
                    }
                    setViewPosition(scrollXPos);
                }
                @Override
                public void onTouchDown(float xPosition, float yPosition) {
                    // A touch stops any running fling and starts from the scroller's current x, or
                    // from the header's position if no fling is running. A position within 3dp of
                    // the right end snaps to the end.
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
                public void onTouchUp(float xPosition, float yPosition) {
                    // On release the position is taken from the header again, which keeps this
                    // value in step with what is on screen.
                    scrollXPos = gridheader.getScrollX();
                    if (scrollXPos < 0) {
                        scrollXPos = 0;
                    } else if (scrollXPos > hScrollMaxWidth) {
                        scrollXPos = hScrollMaxWidth;
                    }
                    setViewPosition(scrollXPos);
                }
                @Override
                public void onFling(int xOrigin, int yOrigin, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY, int startBounceX, int startBounceY) {
                    // At the left edge with no positive velocity, the fling starts at 0 with zero
                    // horizontal speed. At the right edge with velocity 0 or more, it starts at
                    // the max with zero horizontal speed. Otherwise it continues from the header's
                    // x. In every case the max x is capped at hScrollMaxWidth.
                    if (gridheader.getScrollX() > 0 || velocityX > 0) {
                        if (gridheader.getScrollX() >= hScrollMaxWidth && velocityX >= 0) {
                            scrollerCompat.fling(hScrollMaxWidth, yOrigin, 0, velocityY, minX, hScrollMaxWidth, minY, maxY, startBounceX, startBounceY);
                        } else {
                            scrollerCompat.fling(gridheader.getScrollX(), yOrigin, velocityX, velocityY, minX, hScrollMaxWidth, minY, maxY, startBounceX, startBounceY);
                        }
                    } else {
                        scrollerCompat.fling(0, yOrigin, 0, velocityY, minX, hScrollMaxWidth, minY, maxY, startBounceX, startBounceY);
                    }
                    // Invalidating the header, the footer and every visible row makes each redraw
                    // and follow the shared scroller. The final x is then handed to the adapter,
                    // so rows bound later start where the fling ends.
                    gridheader.postInvalidate();
                    gridfooter.postInvalidate();
                    for (int i = 0; i < lv.getChildCount(); i++) {
                        if (lv.getChildAt(i).findViewById(R.id.hsl)!=null){
                            lv.getChildAt(i).findViewById(R.id.hsl).postInvalidate();
                        }
                    }
                    scrollXPos = scrollerCompat.getFinalX();
                    if (myAdapter!=null){
                        myAdapter.setScrollXPos(scrollXPos);
                    }
                }
                /**
                 * 根据滑动的位置指定标题行与各行的坐标
                 *
                 * @param xPosition
                 *            行X轴的坐标
                 */
                private void setViewPosition(int xPosition) {
                    // Moves the header, the footer and every visible row to the same x. The
                    // position is also stored in the adapter for rows that getView binds
                    // afterwards.
                    gridheader.scrollTo(xPosition, 0);
                    gridfooter.scrollTo(xPosition, 0);
                    for (int i = 0; i < lv.getChildCount(); i++) {
                        if (lv.getChildAt(i).findViewById(R.id.hsl)!=null){
                            lv.getChildAt(i).findViewById(R.id.hsl).scrollTo(xPosition, 0);
                        }
                    }
                    if (myAdapter!=null){
                        myAdapter.setScrollXPos(xPosition);
                    }
                }
            });

            // The list height is set to the row count times iItemHeight plus 10 pixels, so all
            // rows fit at once. For example, 4 rows of 40 give 170.
            ViewGroup.LayoutParams lp = lv.getLayoutParams();
            lp.height = datasetList.size() * iItemHeight + 10;
            lv.setLayoutParams(lp);

            myAdapter.notifyDataSetChanged();
        } catch (JSONException ex) {
            Log.d(">>>err", ex.getMessage());
            ToastUtil.makeText(this, "数据异常2:" + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    //  第一行的内容视图
    private View getHeaderView(JSONArray array) {
        // The header uses the same row layout as the data rows and the footer, so the columns line
        // up. It adds one cell per size plus a subtotal cell, and records the size ids in the same
        // order.
        View view = View.inflate(this, R.layout.item_cxkczy2, null);
        final TextView tv_title1 = (TextView) view.findViewById(R.id.tv_title1);
        tv_title1.setText("颜色");
        tv_title1.setTextColor(getResources().getColor(R.color.colorAccent));
        gridheader = (HScrollLayout) view.findViewById(R.id.hsl);
        iSizeCount = array.length();
        SizeidofCol.clear();
        try {
            for (int i = 0; i < iSizeCount; i++) {
                JSONObject obj = array.getJSONObject(i);
                Long sizeid = obj.getLong("sizeid");
                TextView tv = new TextView(this);
                tv.setText(obj.getString("sizename"));
                tv.setWidth(iColWidth);
                tv.setHeight(iRowHeight);
                tv.setGravity(Gravity.CENTER);
                tv.setTextColor(getResources().getColor(R.color.colorAccent));
                gridheader.addView(tv);
                SizeidofCol.add(sizeid.toString());
            }
            //加上小计列
            TextView tv = new TextView(this);
            tv.setText("小计");
            tv.setWidth(iColWidth);
            tv.setHeight(iRowHeight);
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(getResources().getColor(R.color.colorAccent));
            gridheader.addView(tv);
            // The subtotal column gets a fixed entry in SizeidofCol. This keeps the list one
            // longer than the size count, matching the extra last slot in the amounts arrays.
            SizeidofCol.add("-999");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // iGridWidth covers the fixed first column plus all size columns and the subtotal column.
        // iScrollWidth covers only the part that scrolls.
        iGridWidth = iColWidth1 + iColWidth * (iSizeCount + 1);
        iScrollWidth = iColWidth * (iSizeCount + 1);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) gridheader
                .getLayoutParams();// 取当前的布局参数
        params.width = iGridWidth;
        gridheader.setLayoutParams(params);

        //计出最大可刷新的宽度（需刷新的宽度-可显示宽度）
        int screenwidth = ToolUtil.getScreenWidth(this);
        screenwidth -= iColWidth1;
        screenwidth -= ToolUtil.dp2px(this, 30);
        hScrollMaxWidth = iColWidth * (iSizeCount + 1) - screenwidth;
        if (hScrollMaxWidth < 0) {
            hScrollMaxWidth = 0;
        }
        return view;
    }

    // 第三行的汇总行
    private View getFooterView() {
        // Must run after getHeaderView and the sum pass, since it reads iSizeCount, sumAmounts and
        // the header's layout params. Cells whose sum is zero are drawn in the hint color.
        View view = View.inflate(this, R.layout.item_cxkczy2, null);
        final TextView tv_title = (TextView) view.findViewById(R.id.tv_title1);
        tv_title.setText("小计");
        gridfooter = (HScrollLayout) view.findViewById(R.id.hsl);
        for (int i = 0; i <= iSizeCount; i++) {
            Float amount = sumAmounts[i];
            TextView tv = new TextView(this);
            String txt = ToolUtil.formatNumstr("" + amount);
            tv.setText(txt);
            tv.setWidth(iColWidth);
            tv.setHeight(iRowHeight);
            if (amount == 0) {
                tv.setTextColor(getResources().getColor(R.color.textColorHint));
            }
            tv.setGravity(Gravity.CENTER);
            gridfooter.addView(tv);
        }
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) gridheader.getLayoutParams();// 取标题行当前的布局参数
        params.width = iScrollWidth;
        gridfooter.setLayoutParams(params);
        return view;
    }

    /**
     * Binds one row per datasetList entry: the color name in the fixed column, then iSizeCount + 1
     * amount cells in the scrolling part.
     */
    public class MyAdapter extends BaseAdapter {
        private Context mContext;
        private ViewHolder mHolder;

        private ScrollerCompat mScrollerCompat;
        /**
         * The adapter's own copy of the scroll position, set through setScrollXPos. It is separate
         * from the activity field of the same name.
         */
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
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row has its old cells removed, because the cells are rebuilt from the
            // current item on every bind.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_cxkczy2,null);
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

            for (int i = 0; i <= iSizeCount; i++) {
                TextView tv = new TextView(Kcpdgl_handActivity.this);
                Float amount = item.getAmounts()[i];
                String txt = ToolUtil.formatNumstr("" + amount);
                tv.setText(txt);
                // Zero amounts are drawn in the hint color so that non-zero stock stands out, as
                // in the footer.
                if (amount == 0) {
                    tv.setTextColor(getResources().getColor(R.color.textColorHint));
                }
                tv.setWidth(iColWidth);
                tv.setHeight(iRowHeight);
                tv.setGravity(Gravity.CENTER);
                mHolder.hScrollLayout.addView(tv);
            }

            // Each row's scrolling part is given the width iScrollWidth, through the same layout
            // params object the header holds.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) gridheader.getLayoutParams();// 取标题行当前的布局参数
            params.width = iScrollWidth;
            mHolder.hScrollLayout.setLayoutParams(params);

            if (mHolder.hScrollLayout != null && mScrollerCompat != null) {
                mHolder.hScrollLayout.setScroller(mScrollerCompat);
            }
            // With a stored position, no scroller or a finished fling, the row jumps to the stored
            // position. During a fling with no stored position, it takes the scroller's current x
            // so the new row matches the moving header.
            if(scrollXPos!=0||mScrollerCompat==null||mScrollerCompat.isFinished()){
                mHolder.hScrollLayout.scrollTo(scrollXPos, 0);
            }else if(mScrollerCompat!=null){
                mHolder.hScrollLayout.scrollTo(mScrollerCompat.getCurrX(), 0);
            }
            return convertView;
        }
        class ViewHolder {
            TextView tv_title1;//颜色
            HScrollLayout hScrollLayout;
        }

        /**
         * Only records the position. Rows already on screen are moved by setViewPosition, not by
         * this call.
         */
        public void setScrollXPos(int scrollXPos){
            this.scrollXPos = scrollXPos;
        }
    }

}
