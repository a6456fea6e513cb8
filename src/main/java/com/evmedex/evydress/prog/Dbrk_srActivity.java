/*
 * Shows, read-only, how much of one ware a note holds for each color and size, in a grid that
 * scrolls sideways. onCreate reads the note number and ware id from the intent, and initView
 * attaches the adapter and locks the editable fields before myLoadware sends a signed POST on a
 * background thread. The reply comes back through a Handler on the main thread; on success
 * myShowware fills datasetList, builds the header and footer, and sizes the list. The header, the
 * footer and each row's HScrollLayout share one ScrollerCompat and the scrollXPos offset, so every
 * touch callback moves them together.
 */
package com.evmedex.evydress.prog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.ScrollerCompat;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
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
import com.evmedex.evydress.model.AmountOfColorSize;
import com.evmedex.evydress.model.Gridcell;
import com.evmedex.hslistview.HSListView;
import com.evmedex.hslistview.HScrollLayout;
import com.evmedex.tools.AccessNetwork;
import com.evmedex.tools.CustomProgressDialog;
import com.evmedex.tools.HttpUtil;
import com.evmedex.tools.ToastUtil;
import com.evmedex.tools.ToolUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields used here but not declared here, such as lv, datasetList, iSizeCount, gridheader and
 * scrollXPos, are inherited from BaseNoteSrActivity.
 */
public class Dbrk_srActivity extends BaseNoteSrActivity {

    /**
     * Created in initView before any load starts; the scroll callbacks still null-check it.
     */
    private MyAdapter myAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ADJUST_PAN shifts the window instead of resizing it, so an open keyboard does not shrink
        // the grid's fixed-height list.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_firsthouse_sr);

        myInit(true);

        textTitle.setText("浏览商品");

        // getExtras() must be non-null here or this throws; a missing "wareid" key makes getLong
        // return 0.
        Bundle extras = getIntent().getExtras();
        noteno = extras.getString("noteno");
        wareid = extras.getLong("wareid");

        // Must run after wareid is set, because initView starts the load at once.
        initView();
    }

    private void initView() {
        myAdapter = new MyAdapter(this);
        lv.setAdapter(myAdapter);

        // Browse-only screen: the ware-number picker icon is hidden, and ware number and price
        // cannot be edited.
        View viewWareno = findViewById(R.id.item_wareno);
        viewWareno.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
        editWareno.setEnabled(false);
        editPrice.setEnabled(false);
        myLoadware(wareid);

    }

    @Override
    protected void myReturn() {
        finish();
    }

    private void myLoadware(final Long wareid) {
        // Refreshes the list right after myClearScr so the rows redraw before the reply arrives.
        myClearScr();
        myAdapter.notifyDataSetChanged();

        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("wareid", wareid);
            jsonData.put("noteno", noteno);
        } catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        // progtitle is read through the static DbrkActivity.instance, so that activity must still
        // exist when this screen loads.
        String token = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), DbrkActivity.instance.progtitle);
        // The token goes in without quotes, so getSign must return valid JSON text; the body looks
        // like {"sign":<token>,"data":{"wareid":5,"noteno":"..."}}.
        String sData = "{" + "\"sign\":" + token + "," + "\"data\":" + jsonData + "}";
        String sUrl = userInfo.getApiurl() + "allotinm/getware.do";

        // Created on the main thread, so handleMessage runs there and may touch views;
        // AccessNetwork posts the server reply to it.
        final Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only messages with what 291 are handled; any other code is ignored here.
                if (msg.what == 291) {
                    String result = msg.obj.toString();
                    try {
                        JSONObject jsonobject = new JSONObject(result);
                        // code 0 shows the server's message, a negative code stores the message
                        // and starts a re-login, and a positive code carries the ware data.
                        int icode = jsonobject.getInt("code");
                        if (icode == 0) {
                            String msg1 = jsonobject.getString("msg");
                            ToastUtil.makeText(Dbrk_srActivity.this, msg1, Toast.LENGTH_SHORT).show();
                            CustomProgressDialog.dismissprogress();
                        } else if (icode < 0) {
                            setMsg(jsonobject.getString("msg"));
                            myRelogin(Dbrk_srActivity.this);
                        } else {
                            String data = jsonobject.getString("data");
                            myShowware(data);
                            CustomProgressDialog.dismissprogress();
                        }
                    } catch (JSONException e) {
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(Dbrk_srActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        // The dialog is shown before the thread starts, so the reply handler can always dismiss
        // it.
        CustomProgressDialog.showprogress(this, "", false);
        new Thread(new AccessNetwork("POST", sUrl, sData, mHandler)).start();
    }

    /**
     * Only the first element of "list" is used; every parse or lookup failure below falls into the
     * single catch at the end.
     */
    private void myShowware(String data) {
        try {
            JSONObject jo = new JSONObject(data);
            JSONArray ja = new JSONArray(jo.getString("list"));
            JSONObject job = ja.getJSONObject(0);
            // Prices arrive as strings; a non-numeric value throws NumberFormatException and
            // aborts the rest of the setup.
            price0 = Float.parseFloat(job.getString("price0"));
            price = Float.parseFloat(job.getString("price"));
            sImagename = job.getString("imagename");

            // The ware number is only filled in when opfs is 1.
            if (opfs == 1) editWareno.setText(job.getString("wareno"));
            textWarename.setText(job.getString("warename"));
            textUnits.setText(job.getString("units"));

            JSONArray jsizelist = new JSONArray(job.getString("sizelist"));
            iSizeCount = jsizelist.length();
            mHeadView = (getHeaderView(jsizelist));
            rl_title.addView(mHeadView);
            rl_title.setBackgroundResource(R.drawable.et_underline_selected);
            // One more slot than there are sizes; the last one is the total column. With 3 sizes,
            // indexes 0 to 3 all start at 0.
            sumAmounts = new Float[iSizeCount + 1];
            for (int i = 0; i <= iSizeCount; i++) {
                sumAmounts[i] = Float.valueOf(0);//合计
            }
            // Only sized here, with the same extra total slot as sumAmounts.
            textSizexj = new TextView[iSizeCount + 1];
            JSONArray jcolorlist = new JSONArray(job.getString("colorlist"));
            iColorCount = jcolorlist.length();
            // One subtotal cell per color row; getView stores them as rows are bound.
            editColorxj = new EditText[iColorCount];
            for (int i = 0; i < iColorCount; i++) {
                JSONObject jobcolor = jcolorlist.getJSONObject(i);
                AmountOfColorSize colorSize = new AmountOfColorSize();
                colorSize.setColorid(jobcolor.getLong("colorid"));
                colorSize.setColorname(jobcolor.getString("colorname"));
                // The extra slot at index iSizeCount matches the subtotal column that getView
                // draws.
                Float[] amounts = new Float[iSizeCount + 1];
                Float[] amountkcs = new Float[iSizeCount + 1];
                for (int k = 0; k <= iSizeCount; k++) {
                    amounts[k] = new Float(0);
                    amountkcs[k] = new Float(0);
                }
                // The string colorid is added at the same index as its row in datasetList, so
                // indexOf turns a colorid into a row number.
                ColoridofRow.add("" + colorSize.getColorid());
                colorSize.setAmounts(amounts);
                colorSize.setAmountkcs(amountkcs);
                datasetList.add(colorSize);
            }

            //加入返回数据列表
            JSONArray ja2 = new JSONArray(job.getString("amountlist"));
            int iCount = ja2.length();
            for (int i = 0; i < iCount; i++) {
                JSONObject jo2 = ja2.getJSONObject(i);
                Long colorid = jo2.getLong("colorid");
                Long sizeid = jo2.getLong("sizeid");
                Float loss = Float.parseFloat(jo2.getString("amount"));
                // Both lookups go by string form. With ColoridofRow ["10","12"] and SizeidofCol
                // ["5","7","9"], colorid 12 and sizeid 7 give row 1, col 1. An unknown id gives
                // -1, which throws and jumps to the catch.
                int irow = ColoridofRow.indexOf("" + colorid);
                int icol = SizeidofCol.indexOf("" + sizeid);
                Float[] amounts = datasetList.get(irow).getAmounts();
                amounts[icol] = loss;
                datasetList.get(irow).setAmounts(amounts);
                price = Float.parseFloat(job.getString("price"));
            }
            editPrice0.setText(ToolUtil.formatNumber(price0, 2));
            editPrice.setText(ToolUtil.formatNumber(price, 2));

            ViewGroup.LayoutParams layoutParams = lv.getLayoutParams();
            // The list height is fixed to fit every color row, plus 10 px; for example 4 colors at
            // 40 px give 170. This keeps all rows attached, because setViewPosition only scrolls
            // children that are currently attached.
            int height = iColorCount * iRowHeight + 10;
            layoutParams.height = height;
            lv.setLayoutParams(layoutParams);
            mFooterView = getFooterView();
            rl_footer.addView(mFooterView);
            myAdapter.notifyDataSetChanged();

            // header, footer and rows share one scroller so they move together horizontally
            scrollerCompat = ScrollerCompat.create(this);
            gridheader.setScroller(scrollerCompat);
            gridfooter.setScroller(scrollerCompat);
            myAdapter.setScroller(scrollerCompat);

            lv.setOnListener(new HSListView.HScrollListViewListener() {

                @Override
                public void onTouchDown(float eventX, float eventY) {
                    // If a fling is running, its current x is taken, else the header's; the fling
                    // then stops. The result is clamped, and it snaps to the end when within 3 dp
                    // of it: with max 300 and 3 dp = 9 px, 292 becomes 300.
                    scrollXPos = scrollerCompat.isFinished() ? gridheader.getScrollX() : scrollerCompat.getCurrX();
                    scrollerCompat.abortAnimation();
                    if (scrollXPos < 0) {
                        scrollXPos = 0;
                    } else if (scrollXPos >= (hScrollMaxWidth - ToolUtil.dp2px(getApplicationContext(), 3))) {
                        scrollXPos = hScrollMaxWidth;
                    }
                    setViewPosition(scrollXPos);
                }

                @Override
                public void onSliding(int dx) {
                    scrollXPos = scrollXPos + dx;
                    if (scrollXPos < 0) {
                        scrollXPos = 0;
                    } else if (scrollXPos > hScrollMaxWidth) {
                        scrollXPos = hScrollMaxWidth;
                    }
                    setViewPosition(scrollXPos);
                }

                @Override
                public void onFling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY, int fuzzyX, int fuzzyY) {
                    // At the left edge while moving left, or at the right edge while moving right,
                    // the fling starts at that edge with zero x velocity, so it cannot overshoot.
                    // Otherwise it starts from the header's offset.
                    if (gridheader.getScrollX() <= 0 && velocityX <= 0) {
                        scrollerCompat.fling(0, startY, 0, velocityY, minX, hScrollMaxWidth, minY, maxY, fuzzyX, fuzzyY);
                    } else if ((gridheader.getScrollX() >= hScrollMaxWidth) && velocityX >= 0) {
                        scrollerCompat.fling(hScrollMaxWidth, startY, 0, velocityY, minX, hScrollMaxWidth, minY, maxY, fuzzyX, fuzzyY);
                    } else {
                        scrollerCompat.fling(gridheader.getScrollX(), startY, velocityX, velocityY, minX, hScrollMaxWidth, minY, maxY, fuzzyX, fuzzyY);

                    }
                    // Asks the header, footer and every attached row to redraw so they can follow
                    // the shared scroller.
                    gridheader.postInvalidate();
                    gridfooter.postInvalidate();
                    for (int i = 0; i < lv.getChildCount(); i++) {
                        if (lv.getChildAt(i).findViewById(R.id.hsl) != null)
                            lv.getChildAt(i).findViewById(R.id.hsl).postInvalidate();
                    }
                    // The fling's end position is stored at once, so rows bound during the fling
                    // use where it will stop.
                    scrollXPos = scrollerCompat.getFinalX();
                    if (myAdapter != null) {
                        myAdapter.setScrollXPos(scrollXPos);
                    }
                }

                @Override
                public void onTouchUp(float eventX, float eventY) {
                    // Re-reads the header's actual offset after the finger lifts and applies it,
                    // clamped, to every part.
                    scrollXPos = gridheader.getScrollX();
                    if (scrollXPos < 0) {
                        scrollXPos = 0;
                    } else if (scrollXPos > hScrollMaxWidth) {
                        scrollXPos = hScrollMaxWidth;
                    }

                    setViewPosition(scrollXPos);
                }

                // Moves the header, the footer and each attached row's HScrollLayout to the same
                // x. The adapter also gets it, so rows bound later start aligned.
                private void setViewPosition(int scrollX) {
                    gridheader.scrollTo(scrollX, 0);
                    gridfooter.scrollTo(scrollX, 0);
                    for (int i = 0; i < lv.getChildCount(); i++) {
                        if (lv.getChildAt(i).findViewById(R.id.hsl) != null)
                            ((HScrollLayout) lv.getChildAt(i).findViewById(R.id.hsl)).scrollTo(scrollX, 0);
                    }
                    if (myAdapter != null) {
                        myAdapter.setScrollXPos(scrollX);
                    }
                }
            });

            // mySumColumn is run 500 ms later on the main thread, giving the layout from
            // notifyDataSetChanged time to happen first.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mySumColumn();
                }
            }, 500L);

        } catch (Exception ex) {
            // Any failure while building the grid is shown with its message, and the rest of the
            // setup is skipped.
            ToastUtil.makeText(this, "数据异常:" + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The title bar's right button does nothing on this screen.
     */
    @Override
    protected void myRightButtonClick() {

    }

    /**
     * Binds one row per color in datasetList: the color name, then one cell per size and a
     * subtotal cell, all scrolled to the shared offset.
     */
    public class MyAdapter extends BaseAdapter {

        private Context mContext;

        /**
         * Reused across getView calls; it holds the holder of whichever row was bound last.
         */
        private ViewHolder mHolder;
        private ScrollerCompat mScrollerCompat;
        /**
         * The adapter's own copy of the grid offset, set through setScrollXPos by the activity's
         * scroll callbacks.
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
        public Object getItem(int i) {
            return datasetList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(final int rowid, View convertView, ViewGroup parent) {

            // Recycled rows keep their ViewHolder in the tag, so the lookups run only when a row
            // is first inflated.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_colorandsize, null);
                mHolder = new ViewHolder();
                mHolder.tv_title1 = (TextView) convertView.findViewById(R.id.tv_title1);
                mHolder.tv_title1.setHeight(iRowHeight);
                mHolder.hScrollLayout = (HScrollLayout) convertView.findViewById(R.id.hsl);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }
            final AmountOfColorSize colorSize = datasetList.get(rowid);
            mHolder.tv_title1.setText(colorSize.getColorname());

            // All cells are rebuilt on every bind, so a recycled row never keeps another color's
            // values.
            mHolder.hScrollLayout.removeAllViews();
            // one read-only cell per size, plus a last column for the row subtotal
            for (int colid = 0; colid <= iSizeCount; colid++) {
                Gridcell gridcell = new Gridcell();
                gridcell.setCol(colid);
                gridcell.setRow(rowid);
                EditText editText = new EditText(Dbrk_srActivity.this);
                editText.setTag(gridcell);
                Float amountkc = colorSize.getAmountkcs()[colid];
                editText.setHint("0");
                Float amount = colorSize.getAmounts()[colid];
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
                editText.setTextColor(getResources().getColor(R.color.textColor));
                editText.setHintTextColor(getResources().getColor(R.color.textColorHint));
                // A zero amount leaves the text empty so the "0" hint shows instead.
                if (amount != 0) {
                    editText.setText(ToolUtil.formatNumstr("" + amount));
                }
                editText.setWidth(iColWidth);
                editText.setHeight(iRowHeight);
                editText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER_VERTICAL;
                editText.setLayoutParams(params);
                editText.setTextSize(14);
                editText.setBackgroundDrawable(null);
                editText.setSingleLine(true);
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);

                // The last column holds the row subtotal, stored in editColorxj[rowid]; every cell
                // in the row is disabled either way.
                if (colid == iSizeCount) {
                    editText.setEnabled(false);
                    editColorxj[rowid] = editText;
                } else {
                    editText.setEnabled(false);
                }
                mHolder.hScrollLayout.addView(editText);
            }
            // This is the same LayoutParams object as gridheader's, so setting its width also sets
            // the header's width to iScrollWidth.
            LinearLayout.LayoutParams lparams = (LinearLayout.LayoutParams) gridheader.getLayoutParams();
            lparams.width = iScrollWidth;
            mHolder.hScrollLayout.setLayoutParams(lparams);

            if (mHolder.hScrollLayout != null && mScrollerCompat != null) {
                mHolder.hScrollLayout.setScroller(mScrollerCompat);
            }
            // The stored offset is used unless it is 0 while a fling runs. In that case the
            // fling's current x is used, so a row bound mid-fling lines up with the others.
            if (scrollXPos != 0 || mScrollerCompat == null || mScrollerCompat.isFinished()) {
                mHolder.hScrollLayout.scrollTo(scrollXPos, 0);
            } else if (mScrollerCompat != null) {
                mHolder.hScrollLayout.scrollTo(mScrollerCompat.getCurrX(), 0);
            }
            return convertView;
        }

        /**
         * Called from setViewPosition and onFling; it only takes effect for rows bound after the
         * call.
         */
        public void setScrollXPos(int scrollXPos) {
            this.scrollXPos = scrollXPos;
        }

        /**
         * Caches the row title and its scroll container so recycled rows skip the findViewById
         * calls.
         */
        class ViewHolder {

            TextView tv_title1;
            HScrollLayout hScrollLayout;
        }


    }
}
