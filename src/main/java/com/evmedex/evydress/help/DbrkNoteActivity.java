/*
 * Shows one store transfer-in note read-only. myGetNoteno posts the header request to
 * allotinh/get.do, and its handler fills the header views through myLoadNoteHead. That method then
 * calls myFind, which resets the paging state and requests the line items from
 * allotinm/listWarecolor.do. myLoadView merges each returned page into datasetList, deduplicated
 * by ware and color through the inherited keys list, and MyAdapter renders that list. Each request
 * runs on its own thread with an AccessNetwork runnable and reports back to a Handler created on
 * the UI thread, which also dismisses the shared progress dialog.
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
import com.evmedex.evydress.model.Allotinm;
import com.evmedex.evydress.model.Constant;
import com.evmedex.evydress.prog.DbckActivity;
import com.evmedex.evydress.prog.DbrkActivity;
import com.evmedex.pullview.PullXListView;
import com.evmedex.tools.AccessNetwork;
import com.evmedex.tools.CustomProgressDialog;
import com.evmedex.tools.HttpUtil;
import com.evmedex.tools.ToastUtil;
import com.evmedex.tools.ToolUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 业务-门店调拨入库单-详情界面
 */
public class DbrkNoteActivity extends BaseNoteActivity {

    public TextView textFromhousename;
    public TextView textHousename;
    private EditText editHandno;
    private EditText editRemark;
    public Long houseid = 0L;          //收货仓库id
    public Long fromhouseid = 0L;     //发货仓库id
    public Double totalcurr = 0.00;    //总金额
    public Float totalamt = 0f;        //总数量
    public Boolean haveRefushItem = false;
    /**
     * Backing list for MyAdapter. It holds the line items in arrival order, and only myFind
     * empties it.
     */
    public ArrayList<Allotinm> datasetList = new ArrayList<Allotinm>();
    /**
     * Adapter bound to the inherited listView in initView. Every row it renders reads datasetList
     * directly.
     */
    public MyAdapter myAdapter = new MyAdapter();
    private Integer housebj = 0;
    private String dcnoteno = "";

    /**
     * The launching intent must carry a "noteno" extra, because getExtras() is dereferenced
     * without a null check. The title is set before initView because the request signatures built
     * later take textTitle's text as an input.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dbrk_note);
		myInit(false);
		noteno = getIntent().getExtras().getString("noteno");
		textTitle.setText("调拨入库单");//标题
		initView();
	}

    private void initView() {
        textFromhousename = (TextView) findViewById(R.id.text_fromhousename);
        //显示仓库
        textHousename = (TextView) findViewById(R.id.text_housename);
        editHandno = (EditText) findViewById(R.id.edit_handno);
        editRemark = (EditText) findViewById(R.id.edit_remark);
        // 去除条目右边箭头
        findViewById(R.id.item_remark).findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
        findViewById(R.id.item_handno).findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
        findViewById(R.id.item_fromhousename).findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);

        findViewById(R.id.item_housename).findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
        // The list is paged through the inherited page, pagesize and keys state, with this
        // activity registered as the list's callback interface.
        listView = (PullXListView) findViewById(R.id.listViewMx);
		listView.setInteface(this);
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.account_line2)));
		listView.setDividerHeight(2);
		listView.setAdapter(myAdapter);
		// The note is only viewed here, so the bar, scan and select buttons from the base layout
		// are hidden.
		buttonBar.setVisibility(View.GONE);
		buttonSr.setVisibility(View.GONE);
		buttonSel.setVisibility(View.GONE);
		// Starts the load chain: header first, then myLoadNoteHead triggers the line-item query.
		myGetNoteno();//获取单头
	}

    /**
     * Requests only the listed header columns for the current noteno. The body is the sign object
     * and the data object joined into one JSON text.
     */
    private void myGetNoteno() {
        String url = userInfo.getApiurl() + "allotinh/get.do";
        JSONObject reqdata = new JSONObject();
        try {
            reqdata.put("noteno", noteno);
            reqdata.put("fieldlist",
                    "a.noteno,a.notedate,a.houseid,a.fromhouseid,a.handno,a.statetag,a.operant,a.checkman,a.remark,b.housename,a.totalamt,a.totalcurr,c.housename as fromhousename");
        } catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        // The signature combines the account id, user id, access key and current title text, so
        // changing the title string changes the signature that is sent.
        String data = "{\"sign\":" + HttpUtil.getSign(userInfo.getAccid(),
                userInfo.getUserid(), userInfo.getAccesskey(), textTitle.getText().toString())
                + ",\"data\":" + reqdata + "}";
        // The no-argument Handler binds to the looper of the creating thread, which is the UI
        // thread here, so the view updates in handleMessage are legal. Only message code 291 is
        // handled; any other code leaves the progress dialog open.
        Handler mhandler1 = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String strtemp = "";
                switch (msg.what) {
                    case 291:
                        CustomProgressDialog.dismissprogress();
                        strtemp = msg.obj.toString();
                        JSONObject joResult;
                        try {
                            joResult = new JSONObject(strtemp);
                            int success = joResult.getInt("code");
                            setMsg(joResult.getString("msg"));
                            // A code of 0 means the server reported a failure, so its msg is
                            // shown. A negative code sends the user to log in again. Any positive
                            // code is taken as success and passes the data string on.
                            if (success == 0)
                                ToastUtil.makeText(DbrkNoteActivity.this, getMsg(), Toast.LENGTH_SHORT).show();
                            else if (success < 0)
                                myRelogin(DbrkNoteActivity.this);
                            else
                                myLoadNoteHead(joResult.getString("data"));
                        } catch (JSONException e) {
                            ToastUtil.makeText(DbrkNoteActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                        break;
                }
            }
        };
        // The dialog is shown before the worker thread starts and is dismissed in the 291 branch
        // of the handler.
        CustomProgressDialog.showprogress(this, "", false);
        Thread mThread = new Thread(new AccessNetwork("POST", url, data, mhandler1));
        mThread.start();
    }

    @Override
	public void onBackPressed() {
		myReturn();
	}

    @Override
    protected void myReturn() {
        finish();
    }

    /**
     * Reads the first row of the "list" array as the note header. If parsing fails it shows a
     * toast, but myFind still runs afterwards, so the item list loads either way.
     */
    private void myLoadNoteHead(String s) {
        try {
            JSONObject result = new JSONObject(s);
            JSONObject json = new JSONArray(result.getString("list")).getJSONObject(0);
            textNoteno.setText(noteno);
            String notedate = json.getString("notedate");
            // Keeps only the first 16 characters of the returned date text. A shorter string would
            // make substring throw.
            textNotedate.setText(notedate.substring(0, 16));
            textHousename.setText(json.getString("housename"));
            houseid = json.getLong("houseid");
            textFromhousename.setText(json.getString("fromhousename"));
            fromhouseid = json.getLong("fromhouseid");
            editRemark.setText(json.getString("remark"));
            editHandno.setText(json.getString("handno"));
            // This total is replaced by the totals from the item query once myLoadView runs.
            totalcurr = Double.parseDouble(json.getString("totalcurr"));
            noteStatetag = json.getInt("statetag");
            // noteIsown is true only when the operant field equals the logged-in user name
            // exactly, case included.
            noteIsown = json.getString("operant").equals(userInfo.getUsername());
            mySetStatus();
        } catch (JSONException e) {
            ToastUtil.makeText(this, "数据异常2:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        myFind();
    }

    /**
     * Locks the whole form regardless of statetag or ownership: the date arrow is hidden, its
     * click handler is cleared, both edit fields are disabled and row sliding is turned off.
     */
    private void mySetStatus() {
        itemNotedate.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
        editRemark.setEnabled(false);
        editHandno.setEnabled(false);
        itemNotedate.setmOnLSettingItemClick(null);
        listView.setSlideEnabled(false);
    }

    /**
     * Full reload from page 1. totalrecord of -1 means the total is not yet known. Clearing keys
     * with datasetList keeps the duplicate filter in myLoadView in step with what is shown.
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
     * Requests one page of items, all fields, grouped by ware and color, using the inherited page
     * and pagesize values.
     */
    @Override
    protected void myLoaddata() {
        JSONObject reqData = new JSONObject();
        try {
            reqData.put("page", page);
            reqData.put("pagesize", pagesize);
            reqData.put("fieldlist", "*");
            reqData.put("noteno", noteno);
        } catch (JSONException e1) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        String s = "{\"sign\":" + HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(),
                userInfo.getAccesskey(), textTitle.getText().toString()) + ",\"data\":" + reqData + "}";

        String url = userInfo.getApiurl() + "allotinm/listWarecolor.do";
        Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String strtemp = "";
                JSONObject joResult;
                switch (msg.what) {
                    case 291:
                        strtemp = msg.obj.toString();
                        try {
                            joResult = new JSONObject(strtemp);
                            int success = joResult.getInt("code");
                            if (success == 0) {
                                ToastUtil.makeText(DbrkNoteActivity.this, joResult.getString("msg"),
                                        Toast.LENGTH_SHORT).show();
                                // On a failed page the counter is stepped back, so the next load
                                // asks for the same page again. Page 1 is never lowered below 1.
                                if (page > 1) {
                                    page--;
                                }
                                // Dismissed after the toast in each branch except relogin, which
                                // leaves the dialog to myRelogin.
                                CustomProgressDialog.dismissprogress();
                            } else if (success < 0) {
                                setMsg(joResult.getString("msg"));
                                myRelogin(DbrkNoteActivity.this);
                            } else {
                                // Rows are rendered before the dialog closes.
                                myLoadView(joResult.getString("data"));
                                CustomProgressDialog.dismissprogress();
                            }
                        } catch (JSONException e) {
                            if (page > 1) {
                                page--;
                            }
                            CustomProgressDialog.dismissprogress();
                            ToastUtil.makeText(DbrkNoteActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT)
                                    .show();
                            e.printStackTrace();
                        }
                        break;
                }
            }

        };
        //加载进度
        CustomProgressDialog.showprogress(this, "", false);
        Thread mThread = new Thread(new AccessNetwork("POST", url, s, mHandler));
        mThread.start();
    }

    //加载数据
    private void myLoadView(String s) {
        // Parses one page and appends its new rows. It updates the sum labels and the footer
        // count, then sizes the list to fit all loaded rows. On any exception it still refreshes
        // the adapter and the footer, so rows added before the failure stay visible.
        try {
            JSONObject result = new JSONObject(s);
            // The total record count, the summed amount and the summed money cover the whole note,
            // not just this page.
            totalrecord = result.getInt("total");
            totalamt = Float.parseFloat(result.getString("totalamt"));
            totalcurr = Double.parseDouble(result.getString("totalcurr"));
            textSumamt.setText("总数量:" + ToolUtil.formatNumstr(totalamt.toString()));
            textSumcurr.setText("总金额:" + ToolUtil.formatNumber(totalcurr, 2));

            JSONArray array = new JSONArray(result.getString("list"));
            int len = array.length();
            for (int i = 0; i < len; i++) {
                JSONObject jo = array.getJSONObject(i);
                Long wareid = jo.getLong("wareid");
                Long colorid = jo.getLong("colorid");
                // The key wraps both ids in carets, so wareid 12 with colorid 3 gives "^12^3^".
                // The caret delimiters keep 1 and 23 from matching 12 and 3.
                String key = "^" + wareid.toString() + "^" + colorid.toString() + "^";
                // A ware and color pair that already came in on an earlier page is skipped, so an
                // overlap between pages adds no duplicate rows.
                if (keys.indexOf(key) < 0) {
                    Allotinm dal = new Allotinm();
                    dal.setWareid(wareid);
                    dal.setColorid(colorid);
                    dal.setWareno(jo.getString("wareno"));
                    dal.setWarename(jo.getString("warename"));
                    dal.setColorname(jo.getString("colorname"));
                    dal.setUnits(jo.getString("units"));
                    dal.setImagename(jo.getString("imagename"));
                    dal.setAmount(Float.parseFloat(jo.getString("amount")));
                    dal.setCurr(Double.parseDouble(jo.getString("curr")));
                    dal.setPrice(Float.parseFloat(jo.getString("price")));
                    datasetList.add(dal);
                    showrecord += 1;
                    keys.add(key);
                }
            }
            myAdapter.notifyDataSetChanged();
            // The incremented count is replaced by keys.size(), which equals the number of
            // distinct rows loaded since the last myFind.
            showrecord = keys.size();
            textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");
            //listView高度
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // The list is sized to show every row without scrolling. For example, 5 rows with
            // iItemHeight 120 give a height of 600 pixels.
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
     * Opens a bottom dialog with the full-size picture and the ware number and name. It does
     * nothing when ToolUtil.isNull reports the image name as empty.
     */
    private void myShowWareImage(final Allotinm dal) {
        final String imagename = dal.getImagename();
        if (ToolUtil.isNull(imagename)) return;
        final Dialog dialog = new Dialog(this, R.style.edit_AlertDialog_style);
        dialog.setContentView(R.layout.image_view);
        TextView textWare = (TextView) dialog.findViewById(R.id.text_ware);
        textWare.setText(dal.getWareno() + " " + dal.getWarename());
        ImageView image = (ImageView) dialog.findViewById(R.id.image);
        ImageButton btnClose = (ImageButton) dialog.findViewById(R.id.button_close);
        btnClose.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The full image URL is the file host constant followed by the stored name. The same
        // placeholder appears while loading, when the URL is null and on load errors.
        String imageUrl = Constant.ALIOSS_FILE_HOST + imagename;
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.pict_defa_ware_big)
                .fallback(R.drawable.pict_defa_ware_big)
                .error(R.drawable.pict_defa_ware_big);
        Glide.with(this).load(imageUrl).apply(options).into(image);

        // The dialog closes by tapping outside it, by tapping the image or by pressing the close
        // button.
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        image.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // 获取屏幕宽度用
        WindowManager wm = this.getWindowManager();
        Display d = wm.getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // The width is 95% of the display, cast down to an int. A 1080-pixel-wide screen gives
        // 1026 pixels.
        lp.width = (int) (d.getWidth() * 0.95); // 宽度为屏幕的95%
        dialog.getWindow().setAttributes(lp);
        dialog.show();

    }

    /**
     * 刷新指定的listview条目
     *
     * @param listView
     * @param position
     */
    public void updateSingleRow(ListView listView, int position) {
        // Redraws one row in place, without notifying the adapter, by rebinding its existing child
        // view. Rows outside the visible range are skipped.
        int start = listView.getFirstVisiblePosition();
        int end = listView.getLastVisiblePosition();
        if (position >= start && position <= end) {
            // Child views are indexed from the first visible position. With start 3, position 5
            // maps to child 2.
            View view = listView.getChildAt(position - start);
            myAdapter.getView(position, view, listView);
        }
    }

    /**
     * Renders datasetList rows. The add, delete and update helpers each change the list, notify
     * the list view and return the new row count.
     */
    public class MyAdapter extends BaseAdapter {
        /**
         * This holder is shared across calls and reassigned on every getView, so it only ever
         * refers to the row currently being bound.
         */
        private ViewHolder mHolder;

        @Override
        public int getCount() {
            return datasetList.size();
        }

        @Override
        public Object getItem(int i) {
            return datasetList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The item id is simply the position, so ids change whenever rows are inserted or
            // removed.
            return i;
        }

        /**
         * Inserts at index 0, so the new item appears at the top of the list.
         */
        public int addItem(Allotinm object) {
            datasetList.add(0, object);
            notifyDataSetChanged();
            return getCount();
        }

        /**
         * n must be a valid index, otherwise ArrayList throws IndexOutOfBoundsException.
         */
        public int deleteItem(int n) {
            datasetList.remove(n);
            notifyDataSetChanged();
            return getCount();
        }

        public int updateItem(int n, Allotinm dal) {
            datasetList.set(n, dal);
            notifyDataSetChanged();
            return getCount();
        }

        /**
         * A fresh view is inflated only when none is offered for reuse. Recycled views take their
         * holder from the tag, and every field is rebound so no stale data remains from the
         * previous row.
         */
        @Override
        public View getView(int i, View view, ViewGroup parent) {
            final Allotinm dal = datasetList.get(i);
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.item_firsthouse_note, null);
                mHolder = new ViewHolder();
                mHolder.textWareno = (TextView) view.findViewById(R.id.text_wareno);
                mHolder.textWarename = (TextView) view.findViewById(R.id.text_warename);
                mHolder.textUnits = (TextView) view.findViewById(R.id.text_units);
                mHolder.textColorname = (TextView) view.findViewById(R.id.text_colorname);
                mHolder.textAmount = (TextView) view.findViewById(R.id.text_amount);
                mHolder.textCurr = (TextView) view.findViewById(R.id.text_curr);
                mHolder.textPrice = (TextView) view.findViewById(R.id.text_price);
                mHolder.imageWare = (ImageView) view.findViewById(R.id.image_ware);
                mHolder.buttonDelete = (Button) view.findViewById(R.id.button_del);

                view.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) view.getTag();
            }

            mHolder.textWareno.setText(dal.getWareno());
            mHolder.textWarename.setText(dal.getWarename());
            mHolder.textUnits.setText(dal.getUnits());
            mHolder.textColorname.setText(dal.getColorname());
            mHolder.textAmount.setText(ToolUtil.formatNumstr(dal.getAmount().toString()));
            mHolder.textCurr.setText(ToolUtil.formatDecimal(dal.getCurr(), 2));
            mHolder.textPrice.setText(ToolUtil.formatDecimal(dal.getPrice(), 2));

            String imagename = dal.getImagename();
            if (!ToolUtil.isNull(imagename)) {
                // Appends image-processing query parameters asking for a 100 by 100 fill resize,
                // so a list thumbnail downloads a small image rather than the full file.
                String imageUrl = Constant.ALIOSS_FILE_HOST + imagename + "?x-oss-process=image/resize,m_fill,h_100,w_100";
                RequestOptions options = new RequestOptions()
                        .placeholder(R.drawable.pict_defa_ware)
                        .fallback(R.drawable.pict_defa_ware)
                        .error(R.drawable.pict_defa_ware);
                Glide.with(DbrkNoteActivity.this).load(imageUrl).apply(options).into(mHolder.imageWare);
            } else {
                // Clearing the pending request keeps a recycled view from later showing the
                // previous row's picture over this row's placeholder.
                Glide.with(DbrkNoteActivity.this).clear(mHolder.imageWare);
                mHolder.imageWare.setImageResource(R.drawable.pict_defa_ware);
            }

            // The listener captures this row's item, so the preview dialog opens for the row that
            // was tapped.
            mHolder.imageWare.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    myShowWareImage(dal);
                }
            });
            return view;
        }

        /**
         * Caches the child views of one row so that recycled rows skip the findViewById lookups.
         */
        class ViewHolder {
            TextView textWareno;
            TextView textWarename;
            TextView textUnits;
            TextView textColorname;
            TextView textAmount;
            TextView textCurr;
            TextView textPrice;
            ImageView imageWare;
            Button buttonDelete;
        }
    }

}
