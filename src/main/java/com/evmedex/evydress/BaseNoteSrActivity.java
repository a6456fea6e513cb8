/*
 * Base activity for entering one item's quantities on a grid with a row per color and a column per
 * size, plus a trailing subtotal column. myInit binds the shared views. getHeaderView then builds
 * the size header and the scroll widths, and getFooterView builds the column-total row.
 * mySumColumn recomputes the row, column and grand totals into datasetList, the grid widgets and
 * the amount and money fields. iSizeCount, iColorCount, the amount arrays and the widget arrays
 * are shared state that must be sized and filled before the header, footer and sums are built, and
 * myClearScr resets all of it for a new item.
 */
package com.evmedex.evydress;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.ScrollerCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evmedex.evydress.model.AmountOfColorSize;
import com.evmedex.hslistview.HSListView;
import com.evmedex.hslistview.HScrollLayout;
import com.evmedex.tools.RefreshListView;
import com.evmedex.tools.ToolUtil;
import com.leon.lib.settingview.LSettingItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseNoteSrActivity extends BaseActivity {

    public RefreshListView listView;

    public String noteno = "";
    public Long wareid;
    public Long saleid;
    /**
     * Unit price that mySumColumn multiplies by totalamt to get totalcurr.
     */
    public Float price = 0.0f;
    public Float discount = 1.0f;
    public Float price0 = 0.0f;
    /**
     * Grand quantity total, equal to the bottom-right subtotal cell; it is null until myClearScr
     * or mySumColumn sets it.
     */
    public Float totalamt;
    public Double totalcurr;
    public String sImagename = "";
    public Integer opfs = 0;
    public Integer onlybrowse=0;

    /**
     * One entry per color row; each entry's amounts array holds the iSizeCount size quantities,
     * followed by the row subtotal at index iSizeCount.
     */
    public ArrayList<AmountOfColorSize> datasetList = new ArrayList<>();

    /**
     * Footer cells, one per size plus the subtotal column; getFooterView fills them and
     * mySumColumn rewrites them.
     */
    public TextView[] textSizexj;
    /**
     * Row-subtotal editors indexed by color row, which mySumColumn updates.
     */
    public EditText[] editColorxj;
    /**
     * Column totals indexed like textSizexj; the array needs at least iSizeCount + 1 slots.
     */
    public Float[] sumAmounts;

    /**
     * Number of size columns, not counting the subtotal column; myClearScr sets it to 0.
     */
    public Integer iSizeCount = 5;
    /**
     * Pixel width of the leading color-name column, while iColWidth is the width of each size
     * column.
     */
    public Integer iColWidth1 = ToolUtil.dip2px(50);
    public Integer iColWidth = ToolUtil.dip2px(40);
    // 行高
    public Integer iRowHeight = ToolUtil.dip2px(30 + 14);
    public Integer iColorCount;
    // 每列尺码ID
    public List<String> SizeidofCol = new ArrayList<>();
    // 每行颜色ID
    public List<String> ColoridofRow = new ArrayList<>();

    public View mHeadView;
    public View mFooterView;
    public HSListView lv;
    public RelativeLayout rl_title, rl_footer;
    public HScrollLayout gridheader;
    public HScrollLayout gridfooter;

    public ScrollerCompat scrollerCompat;
    public int scrollXPos;
    public int viewIndex;

    public EditText editCurr;
    public TextView textWarename;
    public TextView textSalename;
    public TextView textUnits;
    public EditText editWareno;
    public EditText editPrice0;
    public EditText editDiscount;
    public EditText editPrice;
    public EditText editAmount;

    /**
     * Farthest the size columns can scroll sideways; getHeaderView computes it and never lets it
     * go below 0.
     */
    public int hScrollMaxWidth;

    /**
     * iGridWidth spans the color column plus all size and subtotal columns, and iScrollWidth
     * leaves out the color column.
     */
    public Integer iGridWidth;
    public Integer iScrollWidth;

    public String sFindbox;

    public LSettingItem itemSalename;
    public LSettingItem itemWareno;

    private AppBarLayout appBar;

    /**
     * Binds the views that note-entry screens share, after the base initialisation runs, and hides
     * the right-hand icon on the ware name, list price and amount rows.
     */
    @Override
    protected void myInit(Boolean reFlsh) {
        super.myInit(reFlsh);

        ScrollView sc_view = (ScrollView) findViewById(R.id.sc_view);
        sc_view.setVerticalScrollBarEnabled(false);
        sc_view.setHorizontalScrollBarEnabled(false);

        appBar = (AppBarLayout) this.findViewById(R.id.app_bar);

        textWarename = (TextView) findViewById(R.id.text_warename);
        textUnits = (TextView) findViewById(R.id.text_units);
        editPrice0 = (EditText) findViewById(R.id.edit_price0);
        editDiscount = (EditText) findViewById(R.id.edit_discount);
        editPrice = (EditText) findViewById(R.id.edit_price);
        editAmount = (EditText) findViewById(R.id.edit_amount);
        editCurr = (EditText) findViewById(R.id.edit_curr);

        View item_warename = (View) findViewById(R.id.item_warename);
        item_warename.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
        View item_price0 = (View) findViewById(R.id.item_price0);
        item_price0.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
        View item_amount = (View) findViewById(R.id.item_amount);
        item_amount.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);

        lv = (HSListView) this.findViewById(R.id.lv);
        rl_title = (RelativeLayout) this.findViewById(R.id.rl_title);
        rl_footer = (RelativeLayout) this.findViewById(R.id.rl_footer);

        editWareno = (EditText) findViewById(R.id.edit_wareno);
    }

    /**
     * Fully expands the collapsing app bar by setting its behavior's offset to 0; nothing happens
     * if the bar's behavior is not an AppBarLayout.Behavior.
     */
    public void myGotoTop() {
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBar.getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();
        if (behavior instanceof AppBarLayout.Behavior) {
            AppBarLayout.Behavior tabBarLayoutBehavior = (AppBarLayout.Behavior) behavior;
            if (tabBarLayoutBehavior.getTopAndBottomOffset() != 0)
                tabBarLayoutBehavior.setTopAndBottomOffset(0);
        }
    }

    /**
     * Resets prices, totals, text fields, grid rows, id lists and the header and footer containers
     * for a new item; because iColorCount becomes 0, a later mySumColumn returns at once.
     */
    protected void myClearScr(){

        // 表身内部数据源
        totalamt = 0.0f;
        totalcurr = 0.0;

        price = 0.0f;
        discount = 1.0f;
        price0 = 0.0f;
        sImagename = "";
        textWarename.setText("");
        textUnits.setText("");
        editPrice0.setText("");
        editDiscount.setText("");
        editPrice.setText("");
        editCurr.setText("");
        editAmount.setText("");

        datasetList.clear();
        SizeidofCol.clear();
        ColoridofRow.clear();
        rl_title.removeAllViews();
        rl_footer.removeAllViews();

        iSizeCount = 0;
        iColorCount = 0;
    }

    /**
     * Builds the header from the first iSizeCount entries of dataSize, which must each carry
     * sizeid and sizename, adding one centred label per size plus a subtotal label, and appends
     * each size id to SizeidofCol so that column j maps to its size. On a JSONException the stack
     * trace is printed and the partial header is kept.
     */
    public View getHeaderView(JSONArray dataSize) {
        View headerView = View.inflate(this, R.layout.item_colorandsize, null);
        TextView tv_titile = (TextView) headerView.findViewById(R.id.tv_title1);
        tv_titile.setText("颜色");
        tv_titile.setTextColor(getResources().getColor(R.color.colorAccent));

        gridheader = (HScrollLayout) headerView.findViewById(R.id.hsl);

        // 遍历尺码
        try {
            for (int i = 0; i < iSizeCount; i++) {
                JSONObject jsonSize = dataSize.getJSONObject(i);
                Long i_sizeid = jsonSize.getLong("sizeid");
                String s_sizename = jsonSize.getString("sizename");
                TextView sizeName = new TextView(this);
                sizeName.setText(s_sizename);
                sizeName.setWidth(iColWidth);
                sizeName.setHeight(iRowHeight);
                sizeName.setGravity(Gravity.CENTER);
                sizeName.setTextColor(getResources().getColor(R.color.colorAccent));
                gridheader.addView(sizeName);

                SizeidofCol.add(i_sizeid.toString());
            }

            TextView sizeName = new TextView(this);
            sizeName.setText("小计");
            sizeName.setWidth(iColWidth);
            sizeName.setHeight(iRowHeight);
            sizeName.setGravity(Gravity.CENTER);
            sizeName.setTextColor(getResources().getColor(R.color.colorAccent));
            gridheader.addView(sizeName);

            // The -999 entry keeps SizeidofCol aligned with the extra subtotal column.
            SizeidofCol.add("-999");
        } catch (JSONException e) {

            e.printStackTrace();
        }

        // For example, 5 sizes give 50 dp + 40 dp × 6 = 290 dp of grid, of which 240 dp can
        // scroll.
        iGridWidth = iColWidth1 + iColWidth * (iSizeCount + 1);
        iScrollWidth = iColWidth * (iSizeCount + 1);

        LinearLayout.LayoutParams pl_f = (LinearLayout.LayoutParams) gridheader.getLayoutParams();
        pl_f.width = iGridWidth;
        gridheader.setLayoutParams(pl_f);

        // 横向滚动条最大滚动MaxWidth;
        int iTitleWid = ToolUtil.getScreenWidth(this);
        // The visible width for the size columns is the screen width minus the color column and a
        // 30 dp margin.
        iTitleWid -= iColWidth1;
        iTitleWid -= ToolUtil.dp2px(this, 30);
        // Column width beyond the visible width is the scroll range; for example, 720 px of
        // columns in 840 px of visible space gives −120, which is clamped to 0 so the grid does
        // not scroll.
        hScrollMaxWidth = iColWidth * (iSizeCount + 1) - iTitleWid;
        if(hScrollMaxWidth<0)
            hScrollMaxWidth = 0;

        return headerView;
    }

    /**
     * Builds the totals row from sumAmounts, one cell per size plus the subtotal, and stores each
     * cell in textSizexj so mySumColumn can update it; sumAmounts and textSizexj must already have
     * iSizeCount + 1 slots, and zero totals are drawn in the hint color.
     */
    public View getFooterView() {
        View footerView = View.inflate(this, R.layout.item_colorandsize, null);
        TextView tv_titile = (TextView) footerView.findViewById(R.id.tv_title1);
        tv_titile.setText("小计");

        gridfooter = (HScrollLayout) footerView.findViewById(R.id.hsl);

        // 遍历尺码
        for (int j = 0; j <= iSizeCount; j++) {
            String s_amount;
            Float f_amount = sumAmounts[j];
            s_amount = ToolUtil.formatNumstr(f_amount + "");

            TextView gridAmount = new TextView(this);
            gridAmount.setText(s_amount);
            gridAmount.setWidth(iColWidth);
            gridAmount.setHeight(iRowHeight);
            if (f_amount == 0.0f)
                gridAmount.setTextColor(getResources().getColor(R.color.textColorHint));
            gridAmount.setGravity(Gravity.CENTER);
            gridfooter.addView(gridAmount);

            textSizexj[j] = gridAmount;
        }

        LinearLayout.LayoutParams pl_f = (LinearLayout.LayoutParams) gridheader.getLayoutParams();
        pl_f.width = iScrollWidth;
        gridfooter.setLayoutParams(pl_f);

        return footerView;
    }

    /**
     * Recomputes every total from datasetList. Each row's subtotal goes into its amounts array at
     * index iSizeCount and into editColorxj, column totals go into sumAmounts and textSizexj, and
     * the grand total goes into totalamt and editAmount, and times price into totalcurr and
     * editCurr. For example, rows [2,0,3] and [1,1,0] at price 12.5 give column totals 3, 1, 3, a
     * grand total of 7 and money of 87.5.
     */
    public void mySumColumn() {
        if (iColorCount == 0)
            return;

        //横向求和，竖向求和,xj=0
        for (int j = 0; j <= iSizeCount; j++)
            sumAmounts[j] = 0.0f;

        for (int i = 0; i < iColorCount; i++) {
            Float[] updateAmounts = datasetList.get(i).getAmounts();
            Float f_colxj = 0.0f;//行加总

            // A row's bj flag is set to 1 once any of its size amounts is non-zero, and it is
            // never cleared here.
            Integer iBj = datasetList.get(i).getBj();
            for (int j = 0; j < iSizeCount; j++) {
                sumAmounts[j] += updateAmounts[j];

                if (updateAmounts[j] != 0 && iBj == 0)
                    iBj = 1;

                f_colxj += updateAmounts[j];
            }
            updateAmounts[iSizeCount] = f_colxj;
            sumAmounts[iSizeCount] += f_colxj;
            datasetList.get(i).setBj(iBj);
            datasetList.get(i).setAmounts(updateAmounts);

            EditText gridAmount = editColorxj[i];
            gridAmount.setText(ToolUtil.formatNumstr(f_colxj + ""));
            // The color is set in both branches because the same widget is reused across
            // recalculations, so a row that drops to zero must go back to the hint color.
            if (f_colxj == 0.0f)
                gridAmount.setTextColor(getResources().getColor(R.color.textColorHint));
            else
                gridAmount.setTextColor(getResources().getColor(R.color.textColor));
        }

        for (int i = 0; i <= iSizeCount; i++) {

            String s_amount;
            Float f_amount = sumAmounts[i];
            s_amount = ToolUtil.formatNumstr(f_amount + "");

            TextView gridAmount = textSizexj[i];
            gridAmount.setText(s_amount);
            if (f_amount == 0.0f)
                gridAmount.setTextColor(getResources().getColor(R.color.textColorHint));
            else
                gridAmount.setTextColor(getResources().getColor(R.color.textColor));
        }

        totalamt = sumAmounts[iSizeCount];
        totalcurr = ToolUtil.formatDouble(totalamt * price, 2);

        editAmount.setText(ToolUtil.formatNumstr(totalamt + ""));
        editCurr.setText(ToolUtil.formatDecimal(totalcurr, 2));

    }
}
