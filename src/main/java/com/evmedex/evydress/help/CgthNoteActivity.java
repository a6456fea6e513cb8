/*
 * Shows one purchase-return note as a read-only screen. onCreate takes the note number from the
 * intent extras, and initView posts a signed request for the note header. On success,
 * myLoadNoteHead fills the header fields and calls mySetStatus, which locks every control; it then
 * calls myFind, which resets paging and has myLoaddata fetch the ware-and-color detail lines.
 * myLoadView merges each page into datasetList, skips duplicates using the inherited keys list,
 * and sizes the list to fit; MyAdapter draws those rows. Both request handlers act only on
 * messages whose what is 291.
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
import android.view.Window;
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
import com.evmedex.evydress.model.Wareinm;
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
 * 采购退货单据
 */
public class CgthNoteActivity extends BaseNoteActivity {

    private LSettingItem itemProvname;
    private LSettingItem itemHousename;
    private LSettingItem itemTotalcost;
    private EditText editRemark;
    private EditText editHandno;
    public TextView textProvname;     //供应商
    public TextView textHousename;     //库房
    public TextView textTotalcost;     //总成本

    /**
     * Both start at 0 and are overwritten with the ids read in myLoadNoteHead; this screen only
     * stores them.
     */
    public Long houseid = 0L;
    public Long provid = 0L;

    // 单据数据 -----------------------------------
    public Double totalcost;
    // 明细数据 ------------------------------------
    public Float totalamt;
    /**
     * Set twice: first from the note header in myLoadNoteHead, then replaced by the detail total
     * in myLoadView, so after loading it holds the detail figure.
     */
    public Double totalcurr;

    public Boolean haveRefushItem = false;

    /**
     * Backing list for myAdapter; myFind clears it and myLoadView appends to it, and every adapter
     * method reads or edits this list directly.
     */
    public ArrayList<Wareinm> datasetList = new ArrayList<>();
    public MyAdapter myAdapter = new MyAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cgrk_note);
        myInit(false);
        Bundle bundle = getIntent().getExtras();
        // Must be set before initView and myLoaddata, which both send it to the server to pick the
        // note.
        noteno = bundle.getString("noteno");
        noteFs = 1;
        // The title text is also passed to HttpUtil.getSign in both requests, so it has to be set
        // before initView builds them.
        textTitle.setText("采购退货单");

        initView();
    }

    private void initView() {
        textTotalcost = (TextView) findViewById(R.id.text_totalcost);
        textProvname = (TextView) findViewById(R.id.text_provname);
        textHousename = (TextView) findViewById(R.id.text_housename);

        editHandno = (EditText) findViewById(R.id.edit_handno);
        editRemark = (EditText) findViewById(R.id.edit_remark);

        itemTotalcost = (LSettingItem) findViewById(R.id.item_totalcost);
        itemProvname = (LSettingItem) findViewById(R.id.item_provname);
        itemHousename = (LSettingItem) findViewById(R.id.item_housename);

        // Hides the right-hand arrow icon in the remark and hand-number rows; the same two local
        // variables are reused for the second row.
        View item_remark = findViewById(R.id.item_remark);
        View v_lay = item_remark.findViewById(R.id.iv_righticon);
        v_lay.setVisibility(View.INVISIBLE);

        item_remark = findViewById(R.id.item_handno);
        v_lay = item_remark.findViewById(R.id.iv_righticon);
        v_lay.setVisibility(View.INVISIBLE);

        listView = (PullXListView) findViewById(R.id.listViewMx);
        // Registers this activity for the list's pull callbacks, and the adapter is attached now
        // so later notifyDataSetChanged calls redraw it.
        listView.setInteface(this);
        listView.setDivider(new ColorDrawable(
                getResources().getColor(R.color.account_line2)));
        listView.setDividerHeight(2);
        listView.setAdapter(myAdapter);    // 后台获取数据

        String url = userInfo.getApiurl() + "wareinh/get.do";

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("noteno", noteno);
            // Columns prefixed with a come from the note itself, and housename and provname come
            // from the joined tables; myLoadNoteHead reads each of these keys, and a missing one
            // makes getString throw JSONException there.
            jsonObject.put("fieldlist",
                    "a.noteno,a.notedate,a.houseid,a.provid,a.handno," +
                    "a.statetag,a.operant,a.checkman,a.remark," +
                    "b.housename,c.provname," +
                    "a.totalamt,a.totalcurr,a.totalcost");
        } catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }

        // The sign is inserted as raw JSON and data is the object's JSON text.
        String para = "{\"sign\":" + HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(),
                userInfo.getAccesskey(), textTitle.getText().toString()) +
                ",\"data\":" + jsonObject + "}";
        // Reply codes: 0 shows the server message, a negative code sends the user to log in again,
        // and any positive code means the data field holds the header. The progress dialog is
        // closed first in every case.
        Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 291) {
                    CustomProgressDialog.dismissprogress();
                    String result;
                    result = msg.obj.toString();
                    try {
                        JSONObject json = new JSONObject(result);
                        int mCode = json.getInt("code");
                        setMsg(json.getString("msg"));
                        if (mCode == 0) {
                            ToastUtil.makeText(CgthNoteActivity.this, getMsg(), Toast.LENGTH_SHORT).show();
                        } else if (mCode < 0) {
                            myRelogin(CgthNoteActivity.this);
                        } else {
                            myLoadNoteHead(json.getString("data"));
                        }
                    } catch (JSONException e) {
                        ToastUtil.makeText(CgthNoteActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        // The dialog is not cancelable and stays up until the handler dismisses it on reply.
        CustomProgressDialog.showprogress(this, "", false);
        new Thread(new AccessNetwork("POST", url, para, mHandler)).start();
    }

    @Override
    public void onBackPressed() {
        // Back goes through myReturn so both exits close the screen the same way.
        myReturn();
    }

    @Override
    protected void myReturn() {
        finish();
    }

    /**
     * 装载单据
     *
     * @param result 传入的单据记录
     */
    private void myLoadNoteHead(String result) {
        // Expects data to carry a list array; only its first record is read, so an empty list
        // throws and ends up in the catch below.
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONArray list = new JSONArray(jsonObject.getString("list"));
            JSONObject node = list.getJSONObject(0);

            textNoteno.setText(noteno);
            // Keeps only the first 16 characters of the date string.
            textNotedate.setText(node.getString("notedate").substring(0, 16));

            textProvname.setText(node.getString("provname"));
            this.provid= node.getLong("provid") ;
            textHousename.setText(node.getString("housename"));
            this.houseid=node.getLong("houseid") ;

            editRemark.setText(node.getString("remark"));
            editHandno.setText(node.getString("handno"));

            // Reading the value as a string and then parsing it accepts a number sent either as a
            // JSON string or as a JSON number.
            totalcurr = Double.parseDouble(node.getString("totalcurr"));
            totalcost = Double.parseDouble(node.getString("totalcost"));

            textTotalcost.setText(ToolUtil.formatNumber(totalcost,2));

            // Sets the inherited state tag and ownership flag, which is true only when the
            // operator name equals the logged-in username; mySetStatus below locks the screen
            // whatever they hold.
            noteStatetag = node.getInt("statetag");
            noteIsown = node.getString("operant").equals(userInfo.getUsername());
            mySetStatus();
        } catch (JSONException e) {
            // A parse failure only shows a toast; myFind still runs after the catch, so detail
            // lines load even when the header failed.
            ToastUtil.makeText(this, "数据异常2:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        myFind();
    }


    /**
     * Puts every control into view-only mode. Arrow icons are hidden, both edits are disabled, row
     * click listeners are removed, the three buttons are hidden, and row sliding in the list is
     * turned off.
     */
    private void mySetStatus() {

        View v_lay = itemProvname.findViewById(R.id.iv_righticon);
        v_lay.setVisibility(View.INVISIBLE);

        v_lay = itemHousename.findViewById(R.id.iv_righticon);
        v_lay.setVisibility(View.INVISIBLE);

        v_lay = itemNotedate.findViewById(R.id.iv_righticon);
        v_lay.setVisibility(View.INVISIBLE);

        v_lay = itemTotalcost.findViewById(R.id.iv_righticon);
        v_lay.setVisibility(View.INVISIBLE);

        editRemark.setEnabled(false);
        editHandno.setEnabled(false);

        itemProvname.setmOnLSettingItemClick(null);
        itemHousename.setmOnLSettingItemClick(null);
        itemNotedate.setmOnLSettingItemClick(null);

        buttonBar.setVisibility(View.INVISIBLE);
        buttonSel.setVisibility(View.INVISIBLE);
        buttonSr.setVisibility(View.INVISIBLE);

        listView.setSlideEnabled(false);

    }


    /**
     * Restarts loading from page 1. totalrecord -1 marks the total as unknown until the first
     * reply, and keys is cleared with datasetList so duplicate checks start fresh.
     */
    public void myFind() {
        page = 1;
        totalrecord = -1;
        showrecord = 0;

        datasetList.clear();
        myAdapter.notifyDataSetChanged();
        keys.clear();

        myLoaddata();

    }

    /**
     * Requests one page of detail rows for this note, using the inherited page and pagesize and
     * all fields.
     */
    @Override
    protected void myLoaddata() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("page", page);      // 当前页
            jsonObject.put("pagesize", pagesize);
            jsonObject.put("fieldlist", "*");
            jsonObject.put("noteno", noteno);
        } catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        String para = "{\"sign\":" + HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(),
                userInfo.getAccesskey(), textTitle.getText().toString()) + ",\"data\":" + jsonObject + "}";

        String url = userInfo.getApiurl() + "wareinm/listWarecolor.do";
        Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 291) {
                    String result = msg.obj.toString();
                    try {
                        JSONObject json = new JSONObject(result);
                        int mCode = json.getInt("code");
                        // Code 0 means no data or a server message. Stepping page back lets the
                        // same page be asked for again; for example, if page 3 fails, page returns
                        // to 2 and the next load requests 3 again.
                        if (mCode == 0) {
                            ToastUtil.makeText(CgthNoteActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
                            if (page > 1) {
                                page--;
                            }
                            CustomProgressDialog.dismissprogress();
                        } else if (mCode < 0) {
                            setMsg(json.getString("msg"));
                            myRelogin(CgthNoteActivity.this);
                        } else {
                            myLoadView(json.getString("data"));
                            CustomProgressDialog.dismissprogress();
                        }
                    } catch (JSONException e) {
                        // A bad reply gets the same page rollback as code 0, so a failed next-page
                        // load does not skip a page.
                        if (page > 1) {
                            page--;
                        }
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(CgthNoteActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        CustomProgressDialog.showprogress(this, "", false);
        new Thread(new AccessNetwork("POST", url, para, mHandler)).start();
    }

    /**
     * Parses one page of details. It takes the total record count, total quantity and total amount
     * from the reply, then appends rows whose ware and color pair is new.
     */
    private void myLoadView(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            totalrecord = jsonObject.getInt("total");
            totalamt = Float.parseFloat(jsonObject.getString("totalamt"));
            totalcurr = Double.parseDouble(jsonObject.getString("totalcurr"));

            textSumamt.setText("总数量:" + ToolUtil.formatNumstr(totalamt.toString()));
            // Money figures are shown only when the user's showentersale setting is 1; otherwise
            // they are masked with asterisks, the same rule the adapter applies to each row.
            if (userInfo.getShowentersale() == 1) {
                textSumcurr.setText("总金额:" + ToolUtil.formatNumber(totalcurr, 2));
            } else {
                textSumcurr.setText("总金额:***");
            }

            String str;
            Long wareid;
            Long colorid;
            JSONArray list = new JSONArray(jsonObject.getString("list"));
            int i, size1 = list.length();
            for (i = 0; i < size1; i++) {
                JSONObject node = list.getJSONObject(i);
                wareid = node.getLong("wareid");
                colorid = node.getLong("colorid");
                // 以商品和颜色作为去重键
                str = "^" + wareid.toString() + "^"
                        + colorid.toString() + "^";
                // A linear search over every key loaded so far; rows already present from an
                // earlier page are skipped, not replaced.
                if (keys.indexOf(str) < 0) {
                    Wareinm dal = new Wareinm();

                    dal.setWareid(wareid);
                    dal.setColorid(colorid);

                    dal.setWareno(node.getString("wareno"));
                    dal.setWarename(node.getString("warename"));
                    dal.setColorname(node.getString("colorname"));
                    dal.setUnits(node.getString("units"));
                    dal.setImagename(node.getString("imagename"));
                    dal.setAmount(Float.parseFloat(node.getString("amount")));
                    dal.setCurr(Double.parseDouble(node.getString("curr")));
                    dal.setPrice(Float.parseFloat(node.getString("price")));
                    dal.setPrice0(Float.parseFloat(node.getString("price0")));
                    dal.setDiscount(Float.parseFloat(node.getString("discount")));
                    datasetList.add(dal);
                    showrecord++;
                    keys.add(str);
                }
            }
            myAdapter.notifyDataSetChanged();

            // Taken from keys.size(), which grows in step with the additions above, so the footer
            // counts distinct rows across all loaded pages.
            showrecord = keys.size();
            textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");

            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // Makes the list tall enough to show every loaded row; for example, 7 rows with an
            // iItemHeight of 120 give a height of 840.
            params.height = showrecord * iItemHeight;
            listView.setLayoutParams(params);
        } catch (Exception e) {
            myAdapter.notifyDataSetChanged();
            showrecord = keys.size();
            textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");
            ToastUtil.makeText(this, "数据异常:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * 点击显示商品头像
     *
     * @param dal 传入的商品实体
     */
    private void myShowWareImage(Wareinm dal) {
        String imagename = dal.getImagename();

        // No image name means no dialog at all.
        if (ToolUtil.isNull(imagename))
            return;

        final Dialog dialog = new Dialog(CgthNoteActivity.this, R.style.edit_AlertDialog_style);
        dialog.setContentView(R.layout.image_view);

        TextView textWare = (TextView) dialog.findViewById(R.id.text_ware);
        textWare.setText(dal.getWareno() + " " + dal.getWarename());

        ImageView iv = (ImageView) dialog.findViewById(R.id.image);
        ImageButton buttonClose = (ImageButton) dialog.findViewById(R.id.button_close);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The stored name is relative, so the file host prefix is added to build the full address
        // that Glide loads.
        imagename = Constant.ALIOSS_FILE_HOST + imagename;

        RequestOptions options = new RequestOptions();
        // The same large default picture is used while loading, for a null address and on load
        // error.
        options.placeholder(R.drawable.pict_defa_ware_big)
                .fallback(R.drawable.pict_defa_ware_big)
                .error(R.drawable.pict_defa_ware_big);
        Glide.with(this).load(imagename).apply(options).into(iv);

        dialog.setCanceledOnTouchOutside(true);
        Window w = dialog.getWindow();
        // The dialog sits at the bottom and can be closed by the close button, by tapping the
        // picture, or by touching outside it.
        w.setGravity(Gravity.BOTTOM);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Display d = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        // Sets the dialog to 95% of the display width; for example, a 1080-pixel-wide display
        // gives 1026.
        p.width = (int) (d.getWidth() * 0.95);
        dialog.getWindow().setAttributes(p);
        dialog.show();
    }

    /**
     * 刷新单行
     *
     * @param listView ListView 需要刷行的listview
     * @param pos      需要刷新的行
     */
    public void updateSingleRow(ListView listView, int pos) {
        int start = listView.getFirstVisiblePosition();
        int end = listView.getLastVisiblePosition();
        // Only visible rows have a child view, so rows off screen are left alone. getChildAt
        // counts from the first visible row: with first visible 10 and pos 12, child 2 is rebound.
        if (pos >= start && pos <= end) {
            View view = listView.getChildAt(pos - start);
            myAdapter.getView(pos, view, listView);
        }
    }

    // 查询结果 列表 ===============================================
    public class MyAdapter extends BaseAdapter {
        /**
         * Shared by all getView calls and reset on each one, so it is valid only inside the
         * current call.
         */
        private ViewHolder mHolder;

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
            // The id is just the position, so ids move whenever rows are inserted or removed.
            return position;
        }

        /**
         * 添加新数据
         *
         * @param ware 传入的对象
         * @return 数据集结果
         */
        public int addItem(Wareinm ware) {
            // Inserts at the top, not the end, then redraws. Only datasetList changes here and in
            // the two methods below, while keys and showrecord stay as they are.
            datasetList.add(0, ware);
            notifyDataSetChanged();
            return this.getCount();
        }

        /**
         * 删除数据
         *
         * @param pos 传入的行号
         * @return 数据集结果
         */
        public int deleteItem(int pos) {
            datasetList.remove(pos);
            notifyDataSetChanged();
            return this.getCount();
        }

        /**
         * 更新数据
         *
         * @param pos 行
         * @return 数据集结果
         */
        public int updateItem(int pos, Wareinm ware) {
            datasetList.set(pos, ware);
            notifyDataSetChanged();
            return this.getCount();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v;
            if (convertView == null) {
                // The row is inflated without a parent, and its view lookups are cached in a
                // holder stored as the view's tag, so recycled rows skip findViewById.
                v = getLayoutInflater().inflate(R.layout.item_cgrk_note, null);

                mHolder = new ViewHolder();
                mHolder.textWareno = (TextView) v.findViewById(R.id.text_wareno);
                mHolder.textWarename = (TextView) v.findViewById(R.id.text_warename);
                mHolder.textUnits = (TextView) v.findViewById(R.id.text_units);
                mHolder.textColorname = (TextView) v.findViewById(R.id.text_colorname);

                mHolder.textAmount = (TextView) v.findViewById(R.id.text_amount);
                mHolder.textCurr = (TextView) v.findViewById(R.id.text_curr);
                mHolder.textPrice = (TextView) v.findViewById(R.id.text_price);
                mHolder.textPrice0 = (TextView) v.findViewById(R.id.text_price0);
                mHolder.textDiscount = (TextView) v.findViewById(R.id.text_discount);

                mHolder.imageWare = (ImageView) v.findViewById(R.id.image_ware);

                mHolder.front = v.findViewById(R.id.ll_front);
                mHolder.buttonDelete = (Button) v.findViewById(R.id.button_del);

                v.setTag(mHolder);

            } else {
                v = convertView;
                mHolder = (ViewHolder) v.getTag();
            }

            // 赋值
            final Wareinm dal = datasetList.get(position);
            mHolder.textWareno.setText(dal.getWareno());
            mHolder.textWarename.setText(dal.getWarename());
            mHolder.textUnits.setText(dal.getUnits());
            mHolder.textColorname.setText(dal.getColorname());

            mHolder.textAmount.setText(ToolUtil.formatNumstr(dal.getAmount().toString()));
            // The same showentersale rule as the footer: money fields show two decimals only when
            // it is 1.
            if (userInfo.getShowentersale() == 1) {
                mHolder.textCurr.setText(ToolUtil.formatDecimal(dal.getCurr(),2));
                mHolder.textPrice.setText(ToolUtil.formatDecimal(dal.getPrice(),2));
                mHolder.textPrice0.setText(ToolUtil.formatDecimal(dal.getPrice0(),2));
                mHolder.textDiscount.setText(ToolUtil.formatDecimal(dal.getDiscount(),2));
            } else {
                mHolder.textCurr.setText("***");
                mHolder.textPrice.setText("***");
                mHolder.textPrice0.setText("***");
                mHolder.textDiscount.setText("***");
            }

            String imagename = dal.getImagename();
            if(!ToolUtil.isNull(imagename)){

                // Adds the image-processing query so the server sends a 100 by 100 fill-cropped
                // thumbnail, not the full picture.
                String url = Constant.ALIOSS_FILE_HOST+imagename+"?x-oss-process=image/resize,m_fill,h_100,w_100";

                RequestOptions options = new RequestOptions();
                options.placeholder(R.drawable.pict_defa_ware)
                        .fallback(R.drawable.pict_defa_ware)
                        .error(R.drawable.pict_defa_ware);

                Glide.with(CgthNoteActivity.this).load(url).apply(options)
                        .into(mHolder.imageWare);
            }else{
                // Clearing cancels any pending load on a recycled view, so an image requested for
                // an earlier row cannot arrive in this one after the default is set.
                Glide.with(CgthNoteActivity.this).clear(mHolder.imageWare);
                mHolder.imageWare.setImageResource(R.drawable.pict_defa_ware);
            }

            // Reset on every bind so the click opens the image for the row now shown, not the row
            // this view held before recycling.
            mHolder.imageWare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myShowWareImage(dal);
                }
            });


            return v;
        }

        /**
         * Holds the view lookups for one inflated row.
         */
        class ViewHolder {
            TextView textWareno;
            TextView textWarename;
            TextView textUnits;
            TextView textColorname;

            TextView textAmount;
            TextView textCurr;
            TextView textPrice;
            TextView textPrice0;
            TextView textDiscount;

            ImageView imageWare;

            View front;
            Button buttonDelete;
        }
    }



}
