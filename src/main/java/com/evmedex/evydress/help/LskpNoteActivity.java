/*
 * Shows one retail sale note, identified by the "noteno" extra, as a read-only screen. onCreate
 * wires the views, and initView posts a signed request for the note head; the reply handler fills
 * the header through myLoadNoteHead. That method locks every input via mySetStatus and calls
 * myFind, which resets the paging state and asks myLoaddata for the first page of detail rows.
 * myLoadView turns each page into Waresalem objects in datasetList, skipping duplicates through
 * the inherited keys list, and MyAdapter renders that list with thumbnails that open a larger
 * image dialog. Network calls run on new threads running AccessNetwork, and their replies come
 * back to Handlers created on the UI thread.
 */
package com.evmedex.evydress.help;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evmedex.evydress.BaseNoteActivity;
import com.evmedex.evydress.R;
import com.evmedex.evydress.model.Constant;
import com.evmedex.evydress.model.Waresalem;
import com.evmedex.pullview.PullXListView;
import com.evmedex.tools.AccessNetwork;
import com.evmedex.tools.CustomProgressDialog;
import com.evmedex.tools.HttpUtil;
import com.evmedex.tools.ToastUtil;
import com.evmedex.tools.ToolUtil;
import com.leon.lib.settingview.LSettingItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 零售单查看
 */

public class LskpNoteActivity extends BaseNoteActivity {

    /*加载视图内容*/
    private LSettingItem itemGuestname;// 客户
    public TextView textGuestname;// 客户名称
    public Long guestid = 0L;// 客户id
    public Long houseid = 0L;// 仓库id
    private LSettingItem itemHousename;// 仓库
    public TextView textHousename;// 仓库名称
    private EditText editRemark;// 备注
    private EditText editHandno;// 手工单号

    private Button buttonKp;// 开票按钮
    private Button buttonSk;// 收款按钮
    private Button buttonCancel;// 取消按钮
    
    /* 网络交互参数 */
    public Float totalamt ;
    /**
     * Filled from the note head, then replaced by the detail reply's total each time myLoadView
     * parses a page, so the latest detail reply wins.
     */
    public Double totalcurr ;

    private LSettingItem itemDptname;// 部门
    public TextView textDptname;// 部门名字
    public Long dptid = 0L;// 部门id
    private LSettingItem itemSalemanname;// 业务员
    public TextView textSalemanname;// 业务员名字
    public Long salemanid = 0L;// 业务员id
    private String housename = "";//仓库名
    private String dptname ="";//部门名
    private String salemanname ="";//业务员名

    public Float vipdiscount = 1f; // vip折扣
    public Integer pricetype = 0; // 价格方案

    /**
     * listview 基本配置参数
     */
    public Boolean haveRefushItem = false; // 是否含有[退]明细
    /**
     * Rows in arrival order; MyAdapter reads this list directly, and the inherited keys list holds
     * one "^wareid^colorid^" key for each row myLoadView added.
     */
    public ArrayList<Waresalem> datasetList = new ArrayList<Waresalem>(); // listview数据集
    public MyAdapter myAdapter = new MyAdapter(); // listview适配器

    public Integer progid = 0;// 程序id
    public String progno = "";// 程序号
    public String progtitle = "";// 程序名称
    public Integer zttag = 0;// 账套标志

    /**
     * Order matters: the layout is set before initView looks up views, and noteno is read before
     * initView sends it in the head request. getExtras() returns null when the activity is started
     * without extras, so the note number is a precondition.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 加載視圖內容
        setContentView(R.layout.activity_lskp);
        // 初始化数据类
        myInit(false);
        // 获取传递参数
        noteno = getIntent().getExtras().getString("noteno");// 单号

        textTitle.setText("零售单");

        // 指定控件
        initView();
    }

    /**
     * 动态布局单据头和加载网格
     */
    private void initView() {

        /* 加载视图内容 */
        this.buttonKp = (Button) findViewById(R.id.button_kp);// 开票按钮
        this.buttonSk = (Button) findViewById(R.id.button_sk);// 收款按钮
        this.buttonCancel = (Button) findViewById(R.id.button_cancel);// 取消按钮

        // 客户信息
        this.textGuestname = (TextView) findViewById(R.id.text_guestname);// 客户
        // 仓库
        this.textHousename = (TextView) findViewById(R.id.text_housename);// 仓库
        // 备注
        this.editHandno = (EditText) findViewById(R.id.edit_handno);// 手工单号
        this.editRemark = (EditText) findViewById(R.id.edit_remark);// 单据备注
        // 部门
        this.textDptname = (TextView) findViewById(R.id.text_dptname);// 部门
        // 业务员
        this.textSalemanname = (TextView) findViewById(R.id.text_salemanname);// 业务员

        // The action button row is hidden; together with mySetStatus, nothing on this screen can
        // change the note.
        findViewById(R.id.ll_button).setVisibility(View.GONE);

        this.itemSalemanname = (LSettingItem) findViewById(R.id.item_salemanname);
        this.itemDptname = (LSettingItem) findViewById(R.id.item_dptname);
        this.itemGuestname = (LSettingItem) findViewById(R.id.item_guestname);
        this.itemHousename = (LSettingItem) findViewById(R.id.item_housename);

        final LSettingItem itemRemark = (LSettingItem) findViewById(R.id.item_remark);
        // The remark and hand-number rows lose their arrow icon here, matching the other rows once
        // mySetStatus runs.
        itemRemark.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);

        final LSettingItem itemHandno = (LSettingItem) findViewById(R.id.item_handno);
        itemHandno.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);

        // List callbacks go to this activity, and the adapter is attached before any data arrives,
        // so later notifyDataSetChanged calls redraw it.
        this.listView = (PullXListView) findViewById(R.id.listViewMx);
        this.listView.setInteface(this);
        this.listView.setDivider(new ColorDrawable(getResources().getColor(R.color.account_line2)));
        this.listView.setDividerHeight(2);
        this.listView.setAdapter(this.myAdapter);

        // 通过异步加载单据头资料
        String apiUrl = userInfo.getApiurl() + "waresaleh/getls.do";

        JSONObject jsondata = new JSONObject();
        try {
            jsondata.put("noteno", noteno);
            // Columns the server is asked to return for the head; aliases such as salemanname must
            // match the keys myLoadNoteHead reads.
            String fieldlist = "a.id,a.noteno,a.notedate,a.houseid,a.guestid,a.handno,a.orderno,a.operant,a.checkman,a.statetag,a.remark" +
                    ",b.housename,c.guestname,a.totalamt,a.totalcurr,d.vtname,a.dptid,f.dptname,e.epname as salemanname";
            jsondata.put("fieldlist", fieldlist);
        } catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        // The sign is spliced into the body as raw text, not as a quoted string, so getSign's
        // result must itself be a JSON value for the body to parse.
        String apiSign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(),
                userInfo.getAccesskey(), progtitle);

        String strJson = "{\"sign\":" + apiSign + ",\"data\":" + jsondata + "}";
        // Handler() with no Looper binds to the creating thread, here the UI thread, so
        // handleMessage may touch views; only messages whose what is 291 are handled, and anything
        // else is ignored.
        final Handler myhandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 291) {
                    CustomProgressDialog.dismissprogress();
                    String result = msg.obj.toString();
                    try {
                        JSONObject json = new JSONObject(result);
                        // Reply codes: 0 only shows the server's message, any negative code forces
                        // a new login, and any positive code carries the head in data.
                        int errcode = json.getInt("code");
                        setMsg(json.getString("msg"));
                        if (errcode == 0) {
                            ToastUtil.makeText(LskpNoteActivity.this, getMsg(), Toast.LENGTH_SHORT).show();
                        } else if (errcode < 0) {
                            myRelogin(LskpNoteActivity.this);
                        } else {
                            myLoadNoteHead(json.getString("data"));
                        }
                    } catch (JSONException e) {
                        ToastUtil.makeText(LskpNoteActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        // The progress dialog is shown before the thread starts and dismissed by the handler on
        // the first 291 message, whatever its code.
        CustomProgressDialog.showprogress(this, "", false);
        Thread myThread = new Thread(new AccessNetwork("POST", apiUrl, strJson, myhandler));
        myThread.start();// 启动线程
    }

    @Override
    public void onBackPressed() {
        // Back goes through myReturn, which only finishes the activity; there is nothing to save,
        // since every input is disabled.
        myReturn();
    }

    /**
     * 返回事件
     */
    @Override
    protected void myReturn() {

        finish();

    }

    /**
     * 加载单据头数据
     */
    private void myLoadNoteHead(String strJson) {

        try {
            JSONObject json = new JSONObject(strJson);

            // The head arrives as a list whose first element is used; an empty list throws
            // JSONException at getJSONObject(0), which the catch below reports with a toast.
            JSONArray array = new JSONArray(json.getString("list"));
            JSONObject jsonObject = array.getJSONObject(0);

            textNoteno.setText(noteno);
            // Keeps the first 16 characters, so a "yyyy-MM-dd HH:mm:ss" value shows as "yyyy-MM-dd
            // HH:mm" without seconds.
            textNotedate.setText(jsonObject.getString("notedate").substring(0, 16));// 单据日期

            textGuestname.setText(jsonObject.getString("guestname"));
            guestid = jsonObject.getLong("guestid");

            textHousename.setText(jsonObject.getString("housename"));
            houseid = jsonObject.getLong("houseid");

            textDptname.setText(jsonObject.getString("dptname"));
            dptid = jsonObject.getLong("dptid");

            textSalemanname.setText(jsonObject.getString("salemanname"));

            editRemark.setText(jsonObject.getString("remark"));
            editHandno.setText(jsonObject.getString("handno"));

            // Parsed from a string; myLoadView overwrites this value with the detail total later.
            totalcurr = Double.parseDouble(jsonObject.getString("totalcurr"));


            // noteStatetag and noteIsown are inherited fields; operant is compared with the login
            // name using String.equals, so case must match exactly.
            noteStatetag = jsonObject.getInt("statetag");
            noteIsown = jsonObject.getString("operant").equals(userInfo.getUsername()) ? true : false;

            // Locking happens unconditionally, whatever statetag holds.
            mySetStatus();

        } catch (JSONException e) {
            ToastUtil.makeText(this, "数据异常2:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        // myFind sits outside the try, so the detail rows still load when the head failed to
        // parse.
        myFind();
    }

    /**
     * 设置单据状态
     */
    public void mySetStatus() {
        // Every pickable header row loses its arrow and its click listener, and the text fields,
        // row sliding and all five buttons are disabled; nothing in this class enables them again.
        itemGuestname.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
        itemHousename.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
        itemNotedate.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
        itemDptname.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
        itemSalemanname.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);

        itemGuestname.setmOnLSettingItemClick(null);
        itemHousename.setmOnLSettingItemClick(null);
        itemNotedate.setmOnLSettingItemClick(null);
        itemSalemanname.setmOnLSettingItemClick(null);
        itemDptname.setmOnLSettingItemClick(null);

        editRemark.setEnabled(false);
        editHandno.setEnabled(false);
        listView.setSlideEnabled(false);

        buttonBar.setEnabled(false);
        buttonSel.setEnabled(false);
        buttonKp.setEnabled(false);
        buttonSk.setEnabled(false);
        buttonCancel.setEnabled(false);

    }

    /**
     * 查找单据明细
     */
    public void myFind() {
        // Resets paging before reloading: totalrecord -1 marks the total as unknown, and keys is
        // cleared along with datasetList so first-page rows are not skipped as duplicates.
        page = 1;
        this.totalrecord = -1;
        this.showrecord = 0;
        this.datasetList.clear();
        // Notifying now empties the list on screen before the request returns.
        myAdapter.notifyDataSetChanged();
        keys.clear();
        myLoaddata();
    }

    @Override
    protected void myLoaddata() {

        JSONObject jsondata = new JSONObject();
        try {
            // page is whatever the caller left in place, which is 1 right after myFind.
            jsondata.put("page", page);
            jsondata.put("pagesize", pagesize);
            jsondata.put("fieldlist", "*");
            jsondata.put("noteno", noteno);
        } catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }

        String apiSign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(),
                userInfo.getAccesskey(), progtitle);
        String strJson = "{\"sign\":" + apiSign + ",\"data\":" + jsondata + "}";

        // Detail rows come from a different endpoint than the head, keyed by the same noteno.
        String apiUrl = userInfo.getApiurl() + "wareoutm/listWarecolor.do";

        final Handler myhandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 291) {
                    String result = msg.obj.toString();
                    try {
                        JSONObject json = new JSONObject(result);
                        int errcode = json.getInt("code");
                        if (errcode == 0) {
                            ToastUtil.makeText(LskpNoteActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
                            // On a refusal the page number steps back by one, never below 1, so a
                            // page that did not load is not counted as loaded.
                            if (page > 1) {
                                page--;
                            }
                            CustomProgressDialog.dismissprogress();
                        } else if (errcode < 0) {
                            // The message is stored with setMsg before re-login, as in the head
                            // handler.
                            setMsg(json.getString("msg"));
                            myRelogin(LskpNoteActivity.this);
                        } else {
                            myLoadView(json.getString("data"));
                            CustomProgressDialog.dismissprogress();
                        }
                    } catch (JSONException e) {
                        // A reply that fails to parse gets the same page rollback as a refusal.
                        if (page > 1) {
                            page--;
                        }
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(LskpNoteActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        CustomProgressDialog.showprogress(this, "", false);
        Thread myThread = new Thread(new AccessNetwork("POST", apiUrl, strJson, myhandler));
        myThread.start();// 启动线程

    }

    /**
     * 加载网格明细
     */
    private void myLoadView(String strJson) {

        try {
            JSONObject alljson = new JSONObject(strJson);
            // total feeds the footer; totalamt and totalcurr are taken from the reply, not summed
            // from the rows received.
            totalrecord = alljson.getInt("total");

            totalamt = Float.parseFloat(alljson.getString("totalamt"));
            totalcurr = Double.parseDouble(alljson.getString("totalcurr"));

            textSumamt.setText("总数量:" + ToolUtil.formatNumstr(totalamt.toString()));
            textSumcurr.setText("总金额:" + ToolUtil.formatNumber(totalcurr, 2));

            JSONArray array = new JSONArray(alljson.getString("list"));
            int cnum = array.length();
            for (int i = 0; i < cnum; i++) {

                JSONObject jsondata = array.getJSONObject(i);

                Long wareid = jsondata.getLong("wareid");
                Long colorid = jsondata.getLong("colorid");
                // Example: wareid 12 and colorid 3 give "^12^3^"; the caret delimiters keep ware 1
                // with colour 23 ("^1^23^") apart from ware 12 with colour 3.
                String key = "^" + wareid.toString() + "^" + colorid.toString() + "^";

                // A ware and colour pair already seen is skipped, so overlapping or repeated pages
                // never add duplicate rows; indexOf scans keys linearly for each row.
                if (keys.indexOf(key) < 0) {
                    // 获取单据明细
                    Waresalem ware = new Waresalem();
                    ware.setWareid(wareid);
                    ware.setColorid(colorid);
                    ware.setWareno(jsondata.getString("wareno"));
                    ware.setWarename(jsondata.getString("warename"));
                    ware.setColorname(jsondata.getString("colorname"));
                    ware.setUnits(jsondata.getString("units"));
                    ware.setImagename(jsondata.getString("imagename"));
                    // Numeric fields arrive as strings; a malformed one throws
                    // NumberFormatException, which the outer catch (Exception) handles, keeping
                    // the rows of this page that were added before it.
                    ware.setAmount(Float.parseFloat(jsondata.getString("amount")));
                    ware.setCurr(Double.parseDouble(jsondata.getString("curr")));
                    ware.setPrice(Float.parseFloat(jsondata.getString("price")));
                    ware.setPrice0(Float.parseFloat(jsondata.getString("price0")));
                    ware.setDiscount(Float.parseFloat(jsondata.getString("discount")));

                    datasetList.add(ware);
                    showrecord++;
                    keys.add(key);
                }
            }
            myAdapter.notifyDataSetChanged();

            // showrecord is resynced to keys.size(), the number of rows actually held, replacing
            // the increments counted above.
            showrecord = keys.size();
            textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");

            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // The list is sized to show every loaded row at once; for example, 5 rows at an
            // iItemHeight of 120 give a height of 600 px.
            params.height = showrecord * iItemHeight;
            listView.setLayoutParams(params);

        } catch (Exception e) {
            // On failure, the rows already added are still shown and counted before the error
            // toast.
            myAdapter.notifyDataSetChanged();
            showrecord = keys.size();
            textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");
            ToastUtil.makeText(this, "数据异常:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 查看明细图片 Waresalem ware
     */
    private void myShowWareImage(Waresalem ware) {

        String imagename = ware.getImagename();
        // A row without an image name opens nothing.
        if (ToolUtil.isNull(imagename)) {
            return;
        }

        final Dialog dialog = new Dialog(this, R.style.edit_AlertDialog_style);
        dialog.setContentView(R.layout.image_view);
        TextView textView = (TextView) dialog.findViewById(R.id.text_ware);
        textView.setText(ware.getWareno() + " " + ware.getWarename());

        ImageView image = (ImageView) dialog.findViewById(R.id.image);
        ImageButton button = (ImageButton) dialog.findViewById(R.id.button_close);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The full image uses the bare file URL, unlike the resized thumbnail in getView; the
        // large default drawable shows while loading, when the URL is null, or when loading fails.
        String image_url = Constant.ALIOSS_FILE_HOST + imagename;

        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.pict_defa_ware_big)
                .fallback(R.drawable.pict_defa_ware_big)
                .error(R.drawable.pict_defa_ware_big);
        Glide.with(this).load(image_url).apply(options).into(image);

        //点击区域以外的地方，是否对话框消失
        dialog.setCanceledOnTouchOutside(true);
        //从底部弹出对话框
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        // Tapping the image, the close button, or the area outside the dialog all dismiss it.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        //获取屏幕宽、高用
        Display display = getWindowManager().getDefaultDisplay();
        //获取对话框当前的参值
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // The int cast truncates: a display 1081 px wide gives 1026.95, so the dialog is 1026 px
        // wide.
        lp.width = (int) (display.getWidth() * 0.95); //宽度为屏幕的95%
        dialog.getWindow().setAttributes(lp);
        dialog.show();

    }


    /*
     * 刷新Listview中的项目
     */
    public void updateSingleRow(ListView listView, int pos) {
        // Only a visible row is rebound. The child index is pos minus the first visible position:
        // with rows 10 to 15 shown, pos 12 is child 2. Off-screen rows are filled by normal
        // binding when they scroll in.
        int start = listView.getFirstVisiblePosition();
        int end = listView.getLastVisiblePosition();
        if (pos >= start && pos <= end) {
            View view = listView.getChildAt(pos - start);
            // getView receives the existing child, so it refills that view in place and its return
            // value is not needed.
            myAdapter.getView(pos, view, listView);
        }
    }

    /**
     * *********************************************************************************
     * 适配器
     */
    public class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return datasetList.size();
        }

        @Override
        public Object getItem(int i) {
            return datasetList.get(i);
        }

        /**
         * Inserts at the top rather than at the end and adds no key, so myLoadView would not treat
         * this row as a duplicate; each mutator returns the new count.
         */
        public int addItem(Waresalem item) {
            datasetList.add(0, item);
            notifyDataSetChanged();
            return getCount();
        }

        /**
         * Removing shifts later positions down by one; an index outside the list throws
         * IndexOutOfBoundsException.
         */
        public int deleteItem(int i) {
            datasetList.remove(i);
            notifyDataSetChanged();
            return getCount();
        }

        public int updateItem(int i, Waresalem item) {
            datasetList.set(i, item);
            notifyDataSetChanged();
            return getCount();
        }

        @Override
        public long getItemId(int i) {
            // Positions double as ids, so a row's id changes when rows are inserted or removed
            // above it.
            return i;
        }

        /**
         * One holder field reused across calls; during each getView call it refers only to the
         * view being bound.
         */
        private ViewHolder mHolder;

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Holder pattern: a new row is inflated once and its child views are cached in the
            // tag, so recycled rows skip the findViewById lookups.
            if (convertView == null) {
                // Inflated with a null parent, so the inflater does not apply layout params from
                // the XML root.
                convertView = getLayoutInflater().inflate(R.layout.item_cgrk_note, null);
                mHolder = new ViewHolder();

                mHolder.textWareno = (TextView) convertView.findViewById(R.id.text_wareno);
                mHolder.textWarename = (TextView) convertView.findViewById(R.id.text_warename);
                mHolder.textUnits = (TextView) convertView.findViewById(R.id.text_units);
                mHolder.textColorname = (TextView) convertView.findViewById(R.id.text_colorname);
                mHolder.textAmount = (TextView) convertView.findViewById(R.id.text_amount);
                mHolder.textCurr = (TextView) convertView.findViewById(R.id.text_curr);
                mHolder.textPrice = (TextView) convertView.findViewById(R.id.text_price);
                mHolder.textPrice0 = (TextView) convertView.findViewById(R.id.text_price0);
                mHolder.textDiscount = (TextView) convertView.findViewById(R.id.text_discount);
                mHolder.imageWare = (ImageView) convertView.findViewById(R.id.image_ware);

                //slider functionality
                mHolder.front = convertView.findViewById(R.id.ll_front);
                mHolder.buttonDelete = (Button) convertView.findViewById(R.id.button_del);

                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }

            // Every field is rewritten on each bind, because a recycled view still shows the
            // previous row's values.
            final Waresalem ware = datasetList.get(position);
            mHolder.textWareno.setText(ware.getWareno());
            mHolder.textWarename.setText(ware.getWarename());
            mHolder.textUnits.setText(ware.getUnits());
            mHolder.textColorname.setText(ware.getColorname());
            mHolder.textAmount.setText(ToolUtil.formatNumstr(ware.getAmount().toString()));
            mHolder.textCurr.setText(ToolUtil.formatDecimal(ware.getCurr(), Integer.valueOf(2)));
            mHolder.textPrice.setText(ToolUtil.formatDecimal(ware.getPrice(), Integer.valueOf(2)));
            mHolder.textPrice0.setText(ToolUtil.formatDecimal(ware.getPrice0(), Integer.valueOf(2)));
            mHolder.textDiscount.setText(ToolUtil.formatDecimal(ware.getDiscount(), Integer.valueOf(2)));

            //缩略图:100x100
            String imagename = ware.getImagename();
            if (!ToolUtil.isNull(imagename)) {
                // The processing suffix asks the file host for a filled 100x100 crop, so the list
                // downloads thumbnails rather than full images.
                String imgurl = Constant.ALIOSS_FILE_HOST + imagename + "?x-oss-process=image/resize,m_fill,h_100,w_100";
                RequestOptions options = new RequestOptions()
                        .placeholder(R.drawable.pict_defa_ware)
                        .fallback(R.drawable.pict_defa_ware)
                        .error(R.drawable.pict_defa_ware);
                Glide.with(LskpNoteActivity.this).load(imgurl).apply(options).into(mHolder.imageWare);

            } else {
                // Clearing cancels any pending Glide load on a recycled view; otherwise an earlier
                // row's image could arrive later and replace the default.
                Glide.with(LskpNoteActivity.this).clear(mHolder.imageWare);
                mHolder.imageWare.setImageResource(R.drawable.pict_defa_ware);
            }

            // The listener is replaced on each bind so it captures this row's ware, not the ware
            // the view showed before.
            mHolder.imageWare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    myShowWareImage(ware);
                }
            });


            return convertView;
        }

        /**
         * Cached child views for one row, stored in the row view's tag by getView.
         */
        class ViewHolder {

            TextView textWareno, textWarename, textUnits, textColorname, textAmount, textCurr, textPrice, textPrice0, textDiscount;
            ImageView imageWare;
            Button buttonDelete;
            View front;

        }


    }

}
