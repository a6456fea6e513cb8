/*
 * Adds goods lines to an existing sales note whose number and warehouse are read from the live
 * Xsth_noteActivity instance. A ware number, typed and searched or picked in WareHelpActivity,
 * resolves to a wareid; a lookup then chains to the sale-type request and the ware-detail request,
 * which fill the price fields and the colour and size grids. Saving checks the input and posts one
 * amount row for each pair of selected colour and size, then clears the screen for the next ware.
 * A separate stock request builds a colour-by-size table whose header, footer and rows share one
 * ScrollerCompat so they scroll sideways together. Every request runs AccessNetwork on a new
 * thread and answers through a Handler on the UI thread, where code 0 shows the server message, a
 * negative code forces a new login and a positive code is success.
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
 * Most state used here, such as wareid, price0, price, discount, totalamt, the colour and size
 * adapters and the grid views, is not declared in this class and comes from BaseNoteHandActivity.
 * This class adds the sale type and the stock table.
 */
public class Xsth_handActivity extends BaseNoteHandActivity {

    /**
     * Clickable row that opens SaleHelpActivity. textSalename shows the chosen sale type, and
     * llSalename is its container, hidden at start and shown again once the screen is cleared or a
     * ware is displayed.
     */
    private LSettingItem itemSalename;
    private TextView textSalename;
    private LinearLayout llSalename;
    /**
     * Renders one row for each entry of datasetList in the stock table.
     */
    private MyAdapter myAdapter;
    /**
     * Zero means no sale type has been chosen yet, and saving is refused while it is zero or less.
     */
    private Long saleid = 0L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);//键盘弹出时平移页面
        setContentView(R.layout.activity_xsck_hand);//添加页面布局
        myInit(true);

        textTitle.setText("增加商品");

        // Both values come from the static Xsth_noteActivity.instance, so this screen has to be
        // opened while that activity exists. A null instance throws here.
        noteno = Xsth_noteActivity.instance.getNoteno();
        houseid = Xsth_noteActivity.instance.houseid;

        // Must run after setContentView, because every findViewById in initView needs the inflated
        // layout.
        initView();
    }

    private void initView() {
        //销售类型
        itemSalename = (LSettingItem) findViewById(R.id.item_salename);
        textSalename = (TextView) findViewById(R.id.text_salename);
        itemSalename.setVisibility(View.VISIBLE);
        llSalename = (LinearLayout) findViewById(R.id.ll_salename);
        // INVISIBLE keeps the row's space in the layout, so the page does not shift when
        // myClearScr or myShowware makes it visible.
        llSalename.setVisibility(View.INVISIBLE);

        //加载表格适配器
        myAdapter = new MyAdapter(this);
        // The adapter starts with whatever datasetList holds. It only fills once myLoadWareKc
        // rebuilds the list and calls notifyDataSetChanged.
        lv.setAdapter(myAdapter);
        //获取焦点事件
        editDiscount.setOnFocusChangeListener(onMyFocusChangeListener);
        // Leaving either field recomputes price, discount and total in onMyFocusChangeListener, so
        // a value typed into one field is reflected in the other.
        editPrice.setOnFocusChangeListener(onMyFocusChangeListener);

        //商品编号
        TextWatcher textWatcher = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // The watcher removes itself before rewriting the text in upper case, otherwise
                // setText would call onTextChanged again without end. setSelection puts the cursor
                // back at the end, because setText resets it.
                editWareno.removeTextChangedListener(this);
                editWareno.setText(s.toString().toUpperCase());//转换大写
                editWareno.setSelection(s.toString().length());
                editWareno.addTextChangedListener(this);
                //已选商品时清除界面
                if (wareid > 0L) {
                    wareid = 0L;//将商品wareid清空
                    myClearScr();//编辑界面数据清空
                }
            }

            public void afterTextChanged(Editable s) {
            }
        };
        editWareno.addTextChangedListener(textWatcher);

        //商品编号搜索
        editWareno.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a lookup, and the text is upper-cased
                // again before it is sent. Every path returns false.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    myGetWareByNo(editWareno.getText().toString().toUpperCase());
                } else {
                    return false;
                }
                return false;
            }
        });

        //选择商品
        itemWareno = (LSettingItem) findViewById(R.id.item_wareno);
        itemWareno.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean checkState) {
                if (!editWareno.isFocused()) {
                    editWareno.requestFocus();
                }
                Intent findintent = new Intent();
                findintent.setClass(Xsth_handActivity.this, WareHelpActivity.class);//WareHelpActivity
                WareHelpActivity.sFindbox = "";//图标查询的值为空
                // Request code 110 sends the picked ware to the ware branch of onActivityResult.
                // The sale-type picker below uses 119.
                startActivityForResult(findintent, 110);//等待handactivity返回值
            }
        });

        //销售类型
        itemSalename.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean checkState) {
                Intent saleintent = new Intent();
                saleintent.setClass(Xsth_handActivity.this, SaleHelpActivity.class);//SaleHelpActivity
                WareHelpActivity.sFindbox = "";//图标查询的值为空
                startActivityForResult(saleintent, 119);//等待handactivity返回值
            }
        });

        //number picker
        npCount.setModifyListener(this);

    }

    //清空
    @Override
    public void myClearScr() {
        // After the base fields are cleared, the sale type is reset too, so an earlier choice
        // cannot carry over to the next ware.
        super.myClearScr();
        textSalename.setText("");
        saleid = 0L;
        llSalename.setVisibility(View.VISIBLE);
    }

    //新增商品时,重新定义计算函数，开始计算金额
    @Override
    protected void myCalculator() {
        Integer amount,ngrpcount,sgrpcount;

        ngrpcount = colorAdapter.getData().size();
        sgrpcount = sizeAdapter.getData().size();

        // The count is multiplied by every selected colour and size. For example, 3 colours, 4 sizes
        // and a count of 2 give 24 pieces.
        amount = ngrpcount * sgrpcount;
        totalamt = (float) Integer.parseInt(npCount.getNumber()) * amount;
        editAmount.setText(ToolUtil.formatNumstr(""+totalamt));

        // The money total is pieces times unit price, shown with two decimals. For example, 24
        // pieces at 12.5 give 300.00.
        Double total = (double) totalamt * price;
        editCurr.setText(ToolUtil.formatNumber(total, 2));
    }

    //点击保存
    @Override
    public void myRightButtonClick() {
        String accgoodsurl;
        // Moving focus to the name label makes the price or discount field lose focus first, so
        // its focus listener commits the typed value before the checks and the payload read price
        // and discount.
        textWarename.setFocusable(true);
        textWarename.setFocusableInTouchMode(true);
        textWarename.requestFocus();//将焦点定位在ttextware部位

        // The checks run in a fixed order: ware, sale type, colour, size, count. The first one
        // that fails shows its toast and stops the save.
        if (wareid <= 0L) {
            ToastUtil.makeText(this, "请先选择商品，输入数据后才能保存!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (saleid <= 0L) {
            ToastUtil.makeText(this, "请选择销售类型!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (colorAdapter.getSelectColor().size()==0 ) {
            ToastUtil.makeText(this, "请选择商品颜色!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (sizeAdapter.getSelectSize().size()==0 ) {
            ToastUtil.makeText(this, "请选择商品尺码!", Toast.LENGTH_SHORT).show();
            return;
        }
        Integer amount=Integer.parseInt(npCount.getNumber());
        if (amount== 0) {
            ToastUtil.makeText(this, "请选择数量!", Toast.LENGTH_SHORT).show();
            return;
        }

        // The payload carries the note, ware and sale type, plus amountlist, which holds one entry
        // for each selected colour and size combination.
        JSONObject accgoods = new JSONObject();
        try {
            accgoods.put("noteno", noteno);
            accgoods.put("wareid", wareid);
            accgoods.put("saleid", saleid);
            //组合颜色和尺码的矩阵，生成数量明细
            JSONArray amountlist = new JSONArray();
            Long colorid,sizeid;

            // The nested loops build every pair of selected colour and size. For example, 2
            // colours and 3 sizes give 6 entries, each with the same count, prices and discount.
            int cgs=colorAdapter.getSelectColor().size();
            for(int i=0; i< cgs; i++) {
                colorid = colorAdapter.getSelectColor().get(i).getColorid();

                int sgs=sizeAdapter.getSelectSize().size();
                for(int m=0; m<sgs; m++) {
                    sizeid = sizeAdapter.getSelectSize().get(m).getSizeid();

                    JSONObject amountqty = new JSONObject();
                    amountqty.put("colorid", colorid);
                    amountqty.put("sizeid", sizeid);
                    amountqty.put("amount", amount);
                    amountqty.put("price0", price0);
                    amountqty.put("price", price);
                    amountqty.put("discount", discount);
                    // curr is worked out per entry as count times price, rounded to two places.
                    // For example, count 2 at price 12.5 gives 25.00 for each colour-size cell.
                    amountqty.put("curr",ToolUtil.formatDouble(amount*price,2));

                    amountlist.put(amountqty);  //添加到明细表中
                }
            }

            accgoods.put("amountlist",amountlist);

        } catch (JSONException e) {
            ToastUtil.makeText(Xsth_handActivity.this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }

        // The request body is built by concatenating strings and the sign is inserted unquoted, so
        // getSign's result must already be JSON value text for the body to parse.
        String sign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(),XsthActivity.instance.progtitle);
        String sreq = "{\"sign\":" + sign + ",\"data\":" + accgoods + "}";

        accgoodsurl = userInfo.getApiurl()+"wareoutm/writeware.do";
        // An anonymous Handler made with the default constructor binds to the looper of the thread
        // that creates it, here the UI thread. That is why handleMessage can change views while
        // the POST runs on the thread started below.
        Handler saveHandler = new Handler() {
            public void handleMessage(Message msg) {
                // Only messages whose what is 291 are read. Any other message is dropped, and the
                // progress dialog is not dismissed here.
                if (msg.what == 291) {
                    String result = msg.obj.toString(); // 拿到服务器返回的数据
                    JSONObject JsonObject;
                    try {
                        JsonObject = new JSONObject(result);
                        int code = JsonObject.getInt("code");
                        if (code == 0) {
                            String message = JsonObject.getString("msg");
                            ToastUtil.makeText(Xsth_handActivity.this, message, Toast.LENGTH_SHORT).show();
                            CustomProgressDialog.dismissprogress();
                        } else if (code < 0) {
                            String message = JsonObject.getString("msg");
                            setMsg(message);
                            myRelogin(Xsth_handActivity.this);
                        } else {
                            CustomProgressDialog.dismissprogress();

                            // wareid is zeroed before the number field is emptied, so the text
                            // watcher sees no chosen ware and skips its own clear. myClearScr then
                            // runs once explicitly and also resets saleid and the sale-type text.
                            wareid = 0L;
                            editWareno.setText("");
                            editWareno.requestFocus();//将焦点定位在ttextware部位
                            saleid=0L;
                            textSalename.setText("");
                            myClearScr();

                            ToastUtil.makeText(Xsth_handActivity.this, "增加成功，请继续增加下一个...", Toast.LENGTH_SHORT).show();

                            myGotoTop();
                            // The flag records that at least one line was saved, so myReturn asks
                            // the note screen to reload its items.
                            if (!haveChange) {
                                haveChange = true;//标记有新增
                            }
                        }

                    } catch (JSONException e) {
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(Xsth_handActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        // The dialog is shown before the thread starts. Each handler branch except re-login
        // dismisses it.
        CustomProgressDialog.showprogress(this, "", false);
        new Thread(new AccessNetwork("POST", accgoodsurl, sreq, saveHandler)).start();
    }

    //获取销售类型
    private void myGetSale( ) {
        // Asks the server for the sale type of this ware in this note. On success only the first
        // list entry is used. An empty list makes getJSONObject(0) throw, and the catch then shows
        // the network-error toast.
        JSONObject getsale = new JSONObject();
        try {
            getsale.put("wareid", wareid);
            getsale.put("noteno", noteno);
        } catch (JSONException e) {
            // 发送错误
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }

        String sign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), XsthActivity.instance.progtitle);
        String sreq = "{\"sign\":" + sign + ",\"data\":" + getsale + "}";

        String getsaleurl = userInfo.getApiurl()+"wareoutm/getsale.do" ;
        Handler findHandler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 291) {
                    String result = msg.obj.toString(); // 拿到服务器返回的数据
                    JSONObject JsonObject;
                    try {
                        JsonObject = new JSONObject(result);
                        int code = JsonObject.getInt("code");
                        if (code == 0) {
                            String message = JsonObject.getString("msg");
                            ToastUtil.makeText(Xsth_handActivity.this, message, Toast.LENGTH_SHORT).show();
                            CustomProgressDialog.dismissprogress();
                        } else if (code < 0) {
                            String message = JsonObject.getString("msg");
                            setMsg(message);
                            myRelogin(Xsth_handActivity.this);
                        } else {
                            String data = JsonObject.getString("data");
                            JSONObject JsonObject2 = new JSONObject(data);
                            JSONArray jsonarr = new JSONArray(JsonObject2.getString("list"));
                            JSONObject curobj = jsonarr.getJSONObject(0);

                            // The screen is cleared before saleid is assigned, because myClearScr
                            // sets saleid back to 0. myLoadware runs afterwards so that its
                            // request carries the new saleid.
                            myClearScr();
                            saleid = curobj.getLong("saleid");
                            textSalename.setText(curobj.getString("salename"));

                            myLoadware(wareid);

                            CustomProgressDialog.dismissprogress();
                        }

                    } catch (JSONException e) {
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(Xsth_handActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        CustomProgressDialog.showprogress(this, "", false);
        new Thread(new AccessNetwork("POST", getsaleurl, sreq, findHandler)).start();
    }

    //帮助页面返回
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result at or below zero is ignored, which includes both Activity.RESULT_CANCELED (0)
        // and Activity.RESULT_OK (-1). The help screens therefore have to answer with a positive
        // result code.
        if (resultCode <= 0) {//用户未选中
            return;
        }
        switch (requestCode) {
            case 110:
                textWarename.setText(data.getStringExtra("warename"));//获取商品名称
                // The number text is set before wareid on purpose. Setting the text fires the
                // watcher, which would otherwise zero a wareid that had already been assigned and
                // clear the screen.
                editWareno.setText(data.getStringExtra("wareno"));//获取商品编号
                wareid = data.getLongExtra("wareid", 0L);//获取商品wareid
                // Starts the request chain that fetches the sale type and then the ware's prices,
                // colours and sizes for the picked wareid.
                myGetSale();
            case 119:
                textSalename.setText(data.getStringExtra("salename"));
                saleid = data.getLongExtra("saleid", 0L);//获取销售类型id
                break;
            default:
                break;
        }
    }

    //返回键
    @Override
    public void onBackPressed() {
        // The back key takes the same path as the on-screen return button, so saved lines always
        // trigger the note refresh.
        myReturn();
    }
    //点击返回
    @Override
    protected void myReturn()  {
        // Only when something was saved is the note screen flagged to refresh its items and asked
        // to run myFind. The window is closed either way.
        if (haveChange) {
            if (!Xsth_noteActivity.instance.haveRefushItem) {
                Xsth_noteActivity.instance.haveRefushItem = true;//标记需刷新明细
            }
            Xsth_noteActivity.instance.myFind();
        }
        finish();//销毁窗口
    }

    //根据输入的商品编码进行搜索返回wareid,若果为多个，则进行列表显示
    private void myGetWareByNo(String findvalue) {
        // An empty number is ignored without any request or message.
        if (findvalue.equals("")) {
            return;
        }
        //记录最后一次findtext
        this.sFindbox = findvalue;

        // 发起请求
        JSONObject findware = new JSONObject();
        try {
            findware.put("fieldlist","a.wareid");
            findware.put("page", 1);//第一页
            // Two rows are enough because only the total is used to choose a case: none, exactly
            // one, or more than one.
            findware.put("pagesize", 2);//多于一条，返回为2
            findware.put("wareno", findvalue);
        } catch (JSONException e) {
            // 发送错误
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }

        String sign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(),XsthActivity.instance.progtitle);
        String sreq = "{\"sign\":" +sign+",\"data\":"+ findware +"}";

        String findwareno =  userInfo.getApiurl()+ "warecode/list.do";
        Handler findHandler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 291) {
                    String result=msg.obj.toString(); // 拿到服务器返回的数据
                    JSONObject JsonObject;

                    try {
                        JsonObject = new JSONObject(result);
                        int Code = JsonObject.getInt("code");
                        if (Code == 0) {
                            String message = JsonObject.getString("msg");
                            ToastUtil.makeText(Xsth_handActivity.this, message, Toast.LENGTH_SHORT).show();
                            CustomProgressDialog.dismissprogress();
                        } else if (Code < 0) {
                            String message = JsonObject.getString("msg");
                            setMsg(message);
                            myRelogin(Xsth_handActivity.this);
                        } else {
                            String data = JsonObject.getString("data");
                            JSONObject datainfo = new JSONObject(data);//读取提交单中的表单信息数据
                            // total picks the case. For example, total 0 shows not found and
                            // empties the number field, total 1 takes the wareid directly, and
                            // total 5 opens WareHelpActivity filtered by sFindbox with request
                            // code 110.
                            Integer sDzhsRows = datainfo.getInt("total");//读取总计行数
                            if (sDzhsRows == 0) {
                                ToastUtil.makeText(Xsth_handActivity.this, "未找到商品:"+editWareno.getText().toString(), Toast.LENGTH_SHORT).show();
                                CustomProgressDialog.dismissprogress();

                                editWareno.setText("");
                                editWareno.requestFocus();
                                // This early return skips the dismiss further down, so the dialog
                                // is dismissed just above it instead.
                                return;
                            }else if (sDzhsRows == 1) {//只有一行时直接返回
                                JSONArray jsonarr = new JSONArray(datainfo.getString("list"));//读取提交单中的表单信息数据
                                JSONObject curobj = jsonarr.getJSONObject(0);

                                // A single match sets only wareid here. The ware's name and prices
                                // are filled later by myShowware, at the end of the myGetSale
                                // chain.
                                wareid = curobj.getLong("wareid");
                                myGetSale();
                            } else {//多于一行时弹出帮助界面
                                Intent wareintent = new Intent();
                                wareintent.setClass(Xsth_handActivity.this,WareHelpActivity.class);//WareHelpActivity
                                WareHelpActivity.sFindbox = sFindbox;//带入查询的值
                                startActivityForResult(wareintent, 110);//等待handactivity返回值
                            }

                            CustomProgressDialog.dismissprogress();
                        }

                    } catch (JSONException e) {
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(Xsth_handActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        CustomProgressDialog.showprogress(this, "", false);
        new Thread(new AccessNetwork("POST",findwareno, sreq, findHandler)).start();
    }

    //获取商品的颜色和尺码信息，用于编辑
    private void myLoadware(Long findwareid ) {

        // Sends ware, note and sale type, and passes the returned data string to myShowware on
        // success.
        JSONObject findwarecode = new JSONObject();
        try {
            findwarecode.put("wareid", findwareid);
            findwarecode.put("noteno", noteno);
            findwarecode.put("saleid", saleid);
        } catch (JSONException e) {
            // 发送错误
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }

        String sign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(),XsthActivity.instance.progtitle);
        String sreq = "{\"sign\":" +sign+",\"data\":"+ findwarecode +"}";

        String findcodeurl =userInfo.getApiurl()+ "wareoutm/getware.do";
        Handler findHandler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 291) {
                    String result=msg.obj.toString(); // 拿到服务器返回的数据
                    JSONObject JsonObject;

                    try {
                        JsonObject = new JSONObject(result);
                        int Code = JsonObject.getInt("code");
                        if (Code == 0) {
                            String message = JsonObject.getString("msg");
                            ToastUtil.makeText(Xsth_handActivity.this, message, Toast.LENGTH_SHORT).show();
                            CustomProgressDialog.dismissprogress();
                        } else if (Code < 0) {
                            String message = JsonObject.getString("msg");
                            setMsg(message);
                            myRelogin(Xsth_handActivity.this);
                        } else {
                            String data = JsonObject.getString("data");
                            myShowware(data);
                            CustomProgressDialog.dismissprogress();
                        }

                    } catch (JSONException e) {
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(Xsth_handActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        CustomProgressDialog.showprogress(this, "", false);
        new Thread(new AccessNetwork("POST",findcodeurl, sreq, findHandler)).start();
    }
    //显示商品信息与编辑颜色和尺码
    private void myShowware(String data) {
        // Both the sale-type row and the colour and size grids become visible before parsing, so
        // they show even when parsing later fails.
        llSalename.setVisibility(View.VISIBLE);
        llColorAndSizeGrid.setVisibility(View.VISIBLE);

        try {
            JSONObject datainfo = new JSONObject(data);//读取提交单中的表单信息数据
            JSONArray jsonarr = new JSONArray(datainfo.getString("list"));//读取提交单中的表单信息数据
            JSONObject curobj = jsonarr.getJSONObject(0);
            // The first list entry supplies the prices. Discount restarts at 1 and the unit price
            // equals price0, so for example price0 80 shows price 80.00 and discount 1.00.
            retailsale = Float.parseFloat(curobj.getString("retailsale"));
            price0 = Float.parseFloat(curobj.getString("price0"));
            discount = 1F;
            price = price0;
            editRetailsale.setText(ToolUtil.formatNumber(retailsale,2));
            editPrice0.setText(ToolUtil.formatNumber(price0,2));
            editDiscount.setText(ToolUtil.formatNumber(discount,2));
            editPrice.setText(ToolUtil.formatNumber(price,2));

            sImagename = curobj.getString("imagename");

            textWarename.setText(curobj.getString("warename"));
            textUnits.setText(curobj.getString("units"));

            if (!ToolUtil.isNull(sImagename)) {
                // The image path is the host constant plus the stored file name and a resize query
                // asking for a 100 by 100 fill. Glide uses the default ware picture as
                // placeholder, as fallback and on error.
                String imgpath = Constant.ALIOSS_FILE_HOST + sImagename +"?x-oss-process=image/resize,m_fill,h_100,w_100";//显示的图片100*100

                RequestOptions options = new RequestOptions()
                        .placeholder(R.drawable.pict_defa_ware)//站位图
                        .fallback(R.drawable.pict_defa_ware)//在url,model为空的情况下，显示此图
                        .error(R.drawable.pict_defa_ware);//图片加载失败后，显示的图片

                Glide.with(this).load(imgpath).apply(options).into(imageWare);
            } else {
                imageWare.setImageResource(R.drawable.pict_defa_ware);
            }

            // Clear
            listColor.clear();
            // The shared lists are emptied before refilling, so colours and sizes from a
            // previously shown ware do not remain in the grids.
            listSize.clear();

            //加载尺码
            JSONArray arrsize = new JSONArray(curobj.getString("sizelist"));//商品尺码汇总
            // iSizeCount is set here from this ware's sizes. getHeaderView later overwrites it
            // with the size count from the stock response.
            iSizeCount = arrsize.length();
            for (int i = 0; i < iSizeCount; i++) {//循环结单明细行
                JSONObject jsonobj = arrsize.getJSONObject(i);

                Sizecode sizedata = new Sizecode();
                sizedata.setSizeid(jsonobj.getLong("sizeid"));
                sizedata.setSizename(jsonobj.getString("sizename"));
                // Every size and colour starts unselected (selbj 0). The user has to tick at least
                // one of each before saving.
                sizedata.setSelbj(0);

                listSize.add(sizedata);
            }

            //加载颜色
            JSONArray arrcolor = new JSONArray(curobj.getString("colorlist"));//商品颜色汇总
            iColorCount = arrcolor.length();
            for (int i = 0; i < iColorCount; i++) {//循环结单明细行
                JSONObject jsonobj = arrcolor.getJSONObject(i);

                Colorcode colordata = new Colorcode();
                colordata.setColorid(jsonobj.getLong("colorid"));
                colordata.setColorname(jsonobj.getString("colorname"));
                colordata.setSelbj(0);

                listColor.add(colordata);
            }

            // Each adapter is created once and bound to its grid, then only fed new data on later
            // wares. The checked-state listeners are attached again every time.
            if (colorAdapter == null) {
                colorAdapter = new ColorGridViewAdapter(this, listColor);
                gvColor.setAdapter(colorAdapter);
            } else {
                colorAdapter.onDataChange(listColor);
            }

            if (sizeAdapter == null) {
                sizeAdapter = new SizeGridViewAdapter(Xsth_handActivity.this, listSize);
                gvSize.setAdapter(sizeAdapter);
            } else {
                sizeAdapter.onDataChange(listSize);
            }

            sizeAdapter.setOnCheckedStateListener(this);
            colorAdapter.setOnCheckedStateListener(this);

        } catch (Exception e) {
            // Catching Exception also covers NumberFormatException from parseFloat on the price
            // fields, shown with its message.
            ToastUtil.makeText(Xsth_handActivity.this, "数据异常:"+e.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }
    //获取对应商品库存
    @Override
    protected void myLoadKc(Long findwareid, Long findhouseid, String findday) {
        // The stock query uses the API address and credentials of XsthActivity.instance rather
        // than userInfo. The progress dialog is shown before the request body is built.
        CustomProgressDialog.showprogress(this, "", false);

        String uri = XsthActivity.instance.getUserInfo().getApiurl() + "waresum/getWareAmountAndTitle";//给出公网访问地址

        JSONObject findkc = new JSONObject();
        try {
            findkc.put("wareid", findwareid);
            findkc.put("daystr", findday);
            findkc.put("houseid", findhouseid);

        } catch (JSONException e) {
            // 发送错误
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }

        String sign= HttpUtil.getSign(XsthActivity.instance.getUserInfo().getAccid(), XsthActivity.instance.getUserInfo().getUserid(), XsthActivity.instance.getUserInfo().getAccesskey(),XsthActivity.instance.progtitle);
        String sreq = "{\"sign\":" +sign+",\"data\":"+ findkc +"}";

        Handler findHandler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 291) {
                    String result=msg.obj.toString(); // 拿到服务器返回的数据
                    JSONObject JsonObject;

                    try {
                        JsonObject = new JSONObject(result);
                        int Code = JsonObject.getInt("code");
                        String message = JsonObject.getString("msg");
                        // Every response's message is stored on XsthActivity.instance before the
                        // code is checked. kcisload is set only after the stock table has been
                        // built.
                        XsthActivity.instance.setMsg(message);
                        if (Code == 0) {
                            CustomProgressDialog.dismissprogress();
                            ToastUtil.makeText(Xsth_handActivity.this, message, Toast.LENGTH_SHORT).show();
                        } else if (Code < 0) {
                            XsthActivity.instance.myRelogin();//需要重新登录
                        } else {
                            String data = JsonObject.getString("data");
                            myLoadWareKc(data);

                            kcisload = true;

                            CustomProgressDialog.dismissprogress();
                        }

                    } catch (JSONException e) {
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(Xsth_handActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        new Thread(new AccessNetwork("POST",uri, sreq, findHandler)).start();
    }

    private void myLoadWareKc(String data) {
        //清空以前数据ColoridofRow,SizeidofCol,datasetlist
        ColoridofRow.clear();
        // All three lists are emptied first, because the header, rows and cell lookups below are
        // rebuilt from this response alone.
        SizeidofCol.clear();
        datasetList.clear();

        try {
            JSONObject JsonObject = new JSONObject(data);

            JSONArray jsoncount = new JSONArray(JsonObject.getString("sizelist"));//读取提交单中的表单信息数据
            mHeadView = getHeaderView(jsoncount);// 添加表头
            rl_title.addView(mHeadView);
            rl_title.setBackgroundResource(R.drawable.et_underline_selector);
            // 记录尺码小计初始值
            sumAmounts = new Float[iSizeCount+1];
            // getHeaderView runs first because it sets iSizeCount and fills SizeidofCol, which
            // size and index these arrays. Index iSizeCount is the total column. For example, 3
            // sizes give arrays of length 4 with the total at index 3.
            for (int k = 0; k <= iSizeCount; k++) {
                sumAmounts[k] = 0F;
            }
            JSONArray jsoncolor = new JSONArray(JsonObject.getString("colorlist"));//读取提交单中的表单信息数据
            int rowCount = jsoncolor.length();
            for (int i = 0; i < rowCount; i++) {
                JSONObject jsoncolorobj = jsoncolor.getJSONObject(i);
                AmountOfColorSize aitem = new AmountOfColorSize();
                aitem.setColorid(jsoncolorobj.getLong("colorid"));
                aitem.setColorname(jsoncolorobj.getString("colorname"));
                //初始化颜色记录的库存
                Float[] arrAmounts = new Float[iSizeCount + 1];//包括尺码的合计
                // Each colour row starts with zeros in every size cell and in its total cell. Its
                // colorid, as text, is recorded at the same position as the row in datasetList.
                for (int k = 0; k <= iSizeCount; k++) {
                    arrAmounts[k] = 0F;
                }
                aitem.setAmounts(arrAmounts);

                ColoridofRow.add(aitem.getColorid().toString());//将行号放入列表，用于后续定位
                datasetList.add(aitem);
            }
            //重新获取库存数据
            JSONArray jsonkcdata = new JSONArray(JsonObject.getString("kclist"));//读取提交单中的表单信息数据
            // Each stock entry is placed by finding its colorid in ColoridofRow and its sizeid in
            // SizeidofCol, both compared as strings. Zero amounts are skipped, and so are colours
            // or sizes that are not in the lists.
            int dataCount = jsonkcdata.length();
            for (int i = 0; i < dataCount; i++) {//循环结单明细行
                JSONObject jsonobj = jsonkcdata.getJSONObject(i);
                Long colorid = jsonobj.getLong("colorid");
                Long sizeid = jsonobj.getLong("sizeid");
                Float amount = Float.parseFloat(jsonobj.getString("amount"));//商品数量

                if (amount != 0F) {
                    int row = ColoridofRow.indexOf(colorid.toString());
                    int col = SizeidofCol.indexOf(sizeid.toString());

                    Log.d(">>>>", " amount="+amount+"  rowid="+row+"  colid="+col);

                    if (row >= 0 && col >= 0) {//有可能sizeidofcol还没有取相应数据,说明以前尺码组的变动没有加载
                        Float[] amounts = datasetList.get(row).getAmounts();
                        // For example, an amount of 5 at row 1, column 2 sets cell 2 to 5, adds 5
                        // to that row's total, and adds 5 to column 2 and to the grand total in
                        // sumAmounts. If a colour-size pair repeats, the cell keeps the last
                        // amount while both totals add each one.
                        amounts[col] = amount;
                        amounts[iSizeCount] = amounts[iSizeCount] + amount;//加上该行数据到行合计

                        datasetList.get(row).setAmounts(amounts);
                        //更新列合计数据
                        sumAmounts[col] = sumAmounts[col] +amount;
                        sumAmounts[iSizeCount] = sumAmounts[iSizeCount] + amount;
                    }
                }
            }
            //添加小计汇总行
            mFooterView = getFooterView();
            // The footer is built only after every cell has been added, so the totals it displays
            // are complete.
            rl_footer.addView(mFooterView);
            //定义滚动变量
            scrollerCompat = ScrollerCompat.create(this);
            // Header, footer and every row share this one scroller, so a single fling moves all of
            // them by the same horizontal offset.
            gridheader.setScroller(scrollerCompat);
            gridfooter.setScroller(scrollerCompat);
            myAdapter.setScroller(scrollerCompat);

            // Change the listener
            lv.setOnListener(new HSListView.HScrollListViewListener() {
                // A fling that starts at the left edge moving left, or at hScrollMaxWidth moving
                // right, starts from that edge with zero horizontal speed. Any other fling starts
                // from the header's current offset. Visible rows are invalidated so they pick up
                // the scroller, and the final X is passed to the adapter for rows bound later.
                @Override
                public void onFling(int startX, int startY,
                                    int velocityX, int velocityY, int minX, int maxX, int minY,
                                    int maxY, int overX, int overY) {
                    if (gridheader.getScrollX() <= 0 && velocityX <= 0) {// 到头
                        scrollerCompat.fling(0, startY, 0, velocityY,
                                minX, hScrollMaxWidth, minY, maxY, overX, overY);
                    } else if (gridheader.getScrollX() >= hScrollMaxWidth && velocityX >= 0) {// 到尾
                        scrollerCompat.fling(hScrollMaxWidth, startY, 0, velocityY,
                                minX, hScrollMaxWidth, minY, maxY, overX, overY);
                    } else {
                        scrollerCompat.fling(gridheader.getScrollX(), startY, velocityX,
                                velocityY, minX, hScrollMaxWidth, minY, maxY, overX, overY);
                    }
                    gridheader.postInvalidate();
                    gridfooter.postInvalidate();
                    for (int i = 0; i < lv.getChildCount(); i++) {
                        if (lv.getChildAt(i).findViewById(R.id.hsl) != null) {
                            lv.getChildAt(i).findViewById(R.id.hsl)
                                    .postInvalidate();
                        }
                    }

                    scrollXPos = scrollerCompat.getFinalX();
                    if (myAdapter != null) {
                        myAdapter.setScrollXPos(scrollXPos);
                    }
                }

                @Override
                public void onTouchDown(float startX, float startY) {
                    // A touch stops any running fling and takes its current X, or the header's
                    // offset if no fling is running. A position within 3dp of the end snaps to
                    // hScrollMaxWidth, so with hScrollMaxWidth 300 and 3dp equal to 9px, any value
                    // from 291 up becomes 300.
                    scrollXPos = scrollerCompat.isFinished() ? gridheader.getScrollX() : scrollerCompat.getCurrX();
                    scrollerCompat.abortAnimation();
                    if (scrollXPos < 0) {
                        scrollXPos = 0;
                    } else if (scrollXPos >= (hScrollMaxWidth - ToolUtil.dp2px(getApplicationContext(), 3))) {//最后一页时增加滚动的判定范围
                        scrollXPos = hScrollMaxWidth;
                    }
                    setViewPosition(scrollXPos);
                }

                @Override
                public void onSliding(int distance) {
                    // Drag distance is added to the running offset and clamped to the range 0 to
                    // hScrollMaxWidth.
                    scrollXPos += distance;
                    if (scrollXPos < 0) {
                        scrollXPos = 0;
                    } else if (scrollXPos > hScrollMaxWidth) {
                        scrollXPos = hScrollMaxWidth;
                    }
                    setViewPosition(scrollXPos);

                }

                @Override
                public void onTouchUp(float x, float y) {
                    // On release the header's actual offset is read back and clamped, then applied
                    // to every part, so the parts cannot drift apart.
                    scrollXPos = gridheader.getScrollX();
                    if (scrollXPos < 0) {
                        scrollXPos = 0;
                    } else if (scrollXPos > hScrollMaxWidth) {
                        scrollXPos = hScrollMaxWidth;
                    }
                    setViewPosition(scrollXPos);

                }

                // Scrolls the header, the footer and each visible row to the same X and records it
                // in the adapter, so rows recycled later are drawn at this offset too.
                private void setViewPosition(int position) {
                    gridheader.scrollTo(position, 0);
                    gridfooter.scrollTo(position, 0);
                    for (int i = 0; i < lv.getChildCount(); i++) {
                        if (lv.getChildAt(i).findViewById(R.id.hsl) != null) {
                            lv.getChildAt(i).findViewById(R.id.hsl)
                                    .scrollTo(position, 0);
                        }

                    }
                    if (myAdapter != null) {
                        myAdapter.setScrollXPos(position);
                    }

                }
            });

            ViewGroup.LayoutParams params = lv.getLayoutParams();
            // The list height is set to fit every colour row at once. For example, 4 rows with an
            // item height of 40 give 170.
            params.height = datasetList.size() * iItemHeight + 10;
            lv.setLayoutParams(params);

            // 更新列表
            myAdapter.notifyDataSetChanged();

        } catch (JSONException e) {
            Log.d(">>>err", e.getMessage());
            ToastUtil.makeText(this, "数据异常2:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    //表头数据
    private View getHeaderView(JSONArray sizelist) {// 设置表头
        // The header uses the same row layout as the data rows, so its first column and cell
        // widths line up with them.
        View item = View.inflate(this, R.layout.item_cxkczy2, null);
        TextView title1 = (TextView) item.findViewById(R.id.tv_title1);
        title1.setText("颜色");
        title1.setTextColor(getResources().getColor(R.color.colorAccent));//标题颜色

        gridheader = (HScrollLayout) item.findViewById(R.id.hsl);
        iSizeCount = sizelist.length();
        SizeidofCol.clear();
        try {
            for (int i = 0; i < iSizeCount; i++) { //循环结单明细行
                JSONObject jsonobj = sizelist.getJSONObject(i);
                Long sizeid = jsonobj.getLong("sizeid");
                TextView text = new TextView(this);
                text.setText(jsonobj.getString("sizename"));
                text.setWidth(iColWidth);
                text.setHeight(iRowHeight);
                text.setGravity(Gravity.CENTER);//文字居中
                text.setTextColor(getResources().getColor(R.color.colorAccent));//标题颜色
                gridheader.addView(text);
                SizeidofCol.add(sizeid.toString()); //记录列号,主要是根据sizeid
            }
            //添加子类合计
            TextView tsum = new TextView(this);
            tsum.setText("小计");
            tsum.setWidth(iColWidth);
            tsum.setHeight(iRowHeight);
            tsum.setGravity(Gravity.CENTER);//文字居中
            tsum.setTextColor(getResources().getColor(R.color.colorAccent));//标题颜色
            gridheader.addView(tsum);
            // The extra "-999" entry makes SizeidofCol one longer than the size count, matching
            // the total cell at the end of every amounts array.
            SizeidofCol.add("-999"); //列合计SizeidofCol最后一位放-999
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //设置表头行合计列宽,加入总合计.
        iGridWidth = iColWidth1 + iColWidth * (iSizeCount + 1);
        // iGridWidth adds the first column to the scrolling part. iScrollWidth covers only the
        // size cells plus the total cell.
        iScrollWidth = iColWidth * (iSizeCount + 1);//滚动的宽度

        LinearLayout.LayoutParams Params = (LinearLayout.LayoutParams) gridheader.getLayoutParams();
        Params.width = iGridWidth;
        gridheader.setLayoutParams(Params);

        //计算滚动宽度
        int screenwidth = ToolUtil.getScreenWidth(this) - iColWidth1 - ToolUtil.dp2px(this, 30);//屏幕宽度,除掉itme示例的颜色名称宽度,剩下为滚动宽度
        // The maximum scroll is the width of all cells minus the visible width (screen minus first
        // column minus 30dp), never below 0. For example, 6 sizes at 60px give 420, and with 400
        // visible that leaves 20.
        hScrollMaxWidth = (iSizeCount + 1) * iColWidth - screenwidth;
        if (hScrollMaxWidth < 0) hScrollMaxWidth = 0;//最大滚动宽度

        return item;
    }
    //尺码小计汇总行
    private View getFooterView() {
        // The footer has one cell for each size plus the grand total, reading sumAmounts, and zero
        // cells get the hint colour.
        View item = View.inflate(this, R.layout.item_cxkczy2, null);
        TextView title = (TextView) item.findViewById(R.id.tv_title1);
        title.setText("小计");

        gridfooter = (HScrollLayout) item.findViewById(R.id.hsl);
        for (int i = 0; i <= iSizeCount; i++) {//小计需要在尺码的基础上加一
            Float sumsize = sumAmounts[i];

            TextView text = new TextView(this);
            text.setText(ToolUtil.formatNumstr(""+sumsize));
            text.setWidth(iColWidth);
            text.setHeight(iRowHeight);
            if (sumsize==0F) text.setTextColor(getResources().getColor(R.color.textColorHint));
            text.setGravity(Gravity.CENTER);//文字居中
            gridfooter.addView(text);
        }

        //设置footer宽度,同表头宽度
        LinearLayout.LayoutParams Params = (LinearLayout.LayoutParams) gridheader.getLayoutParams();
        Params.width = iScrollWidth;
        gridfooter.setLayoutParams(Params);

        return item;
    }


    //定义表格类
    public class MyAdapter extends BaseAdapter {
        /**
         * Draws one table row for each datasetList entry. A recycled view has its old cells
         * removed and iSizeCount+1 new cells added, and getItemId returns 0 for every row.
         */
        private Context mContext;
        private ViewHolder mHolder;
        private ScrollerCompat mScrollerCompat;
        private int scrollXPos;

        public MyAdapter(Context context) {
            this.mContext = context;
        }

        public void setScroller(ScrollerCompat inScrollerCompat) {
            mScrollerCompat = inScrollerCompat;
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
                convertView = getLayoutInflater().inflate(R.layout.item_cxkczy2, null);
                mHolder = new ViewHolder();
                mHolder.tv_title1 = (TextView) convertView.findViewById(R.id.tv_title1);
                mHolder.hScrollLayout = (HScrollLayout) convertView.findViewById(R.id.hsl);

                convertView.setTag(mHolder);

            } else {
                mHolder = (ViewHolder) convertView.getTag();
                mHolder.hScrollLayout.removeAllViews();
            }

            // 添加数据
            AmountOfColorSize rowdata = datasetList.get(position);

            mHolder.tv_title1.setText(rowdata.getColorname());

            for (int k=0; k<= iSizeCount; k++) {
                TextView text = new TextView(Xsth_handActivity.this);
                Float amount = rowdata.getAmounts()[k];

                text.setText(ToolUtil.formatNumstr(""+amount));
                if (amount==0F) text.setTextColor(getResources().getColor(R.color.textColorHint));
                text.setWidth(iColWidth);
                text.setHeight(iRowHeight);
                text.setGravity(Gravity.CENTER);
                mHolder.hScrollLayout.addView(text);
            }
            //设置表头行合计列宽,加入总合计.
            LinearLayout.LayoutParams Params = (LinearLayout.LayoutParams) gridheader.getLayoutParams();
            Params.width = iScrollWidth;
            mHolder.hScrollLayout.setLayoutParams(Params);

            if (mHolder.hScrollLayout != null && mScrollerCompat != null)
                mHolder.hScrollLayout.setScroller(mScrollerCompat);

            // A row takes the stored offset unless that offset is zero while a fling is still
            // running. In that case it takes the scroller's current X, so a row that appears
            // mid-fling matches the header.
            if (scrollXPos != 0 || mScrollerCompat == null || mScrollerCompat.isFinished()) {
                mHolder.hScrollLayout.scrollTo(scrollXPos, 0);
            } else if (mScrollerCompat != null) {
                mHolder.hScrollLayout.scrollTo(mScrollerCompat.getCurrX(), 0);
            }

            return convertView;
        }

        /**
         * Called by the scroll listener after every drag, touch or fling, so rows bound later
         * share the header's offset.
         */
        public void setScrollXPos(int scrollXPos) {
            this.scrollXPos = scrollXPos;
        }

        class ViewHolder {
            HScrollLayout hScrollLayout;
            TextView tv_title1;
        }

    }
    //onMyFocus
    View.OnFocusChangeListener onMyFocusChangeListener=new View.OnFocusChangeListener() {
        // Runs only after a ware is chosen and only when a field loses focus. An empty or
        // unparsable entry counts as 0, and both fields are rewritten with two decimals. Editing
        // the price sets discount to price/price0 (1 if price0 is 0), for example 60/80 gives
        // 0.75. Editing the discount sets price to price0*discount, for example 80*0.9 gives
        // 72.00. The total is price times totalamt.
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if ( wareid <= 0) {//还没有选择商品
                return;
            }
            if (!hasFocus) {//失去焦点时进行统一运算
                switch (v.getId()) {
                    case R.id.edit_price:
                        if (editPrice.getText().toString().equals("")) {
                            price =  0F;
                        } else {
                            try {
                                price = ToolUtil.formatFloat(Float.parseFloat(editPrice.getText().toString()), 2);
                            } catch (NumberFormatException e) {
                                price =  0F;
                            }
                        }

                        if (price0 == 0F) {
                            discount = 1F;
                        } else {
                            discount =ToolUtil.formatFloat(price/price0, 2);
                        }

                        totalcurr = ToolUtil.formatDouble(price*totalamt,2);
                        //刷新界面信息
                        editDiscount.setText(ToolUtil.formatNumber(discount,2));
                        editPrice.setText(ToolUtil.formatNumber(price,2));
                        editCurr.setText(ToolUtil.formatNumber(totalcurr,2));

                        break;
                    case R.id.edit_discount:
                        if (editDiscount.getText().toString().equals("")) {
                            discount = 0F;
                        } else {
                            try {
                                discount =ToolUtil.formatFloat(Float.parseFloat(editDiscount.getText().toString()),2);
                            } catch (NumberFormatException e) {
                                discount = 0F;
                            }
                        }
                        price =ToolUtil.formatFloat(price0*discount,2);
                        totalcurr = ToolUtil.formatDouble(price*totalamt,2);
                        //刷新界面信息
                        editDiscount.setText(ToolUtil.formatNumber(discount,2));
                        editPrice.setText(ToolUtil.formatNumber(price,2));
                        editCurr.setText(ToolUtil.formatNumber(totalcurr,2));

                        break;
                    default:
                        break;
                }
            }
        }
    };
}
