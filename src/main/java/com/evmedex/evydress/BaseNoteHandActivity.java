/*
 * Base activity for editing one ware line of a note. myInit binds the price and amount fields, the
 * colour and size grids, a quantity picker limited to 1 to 99, and the colour-size stock panel,
 * which starts hidden. Ticking select-all on colours or sizes, ticking a single grid item, or
 * pressing the picker's plus and minus all lead to myCalculator, which is empty here. Tapping the
 * stock row toggles its checkbox, shows or hides the stock panel, and calls myLoadKc while
 * kcisload is false. myClearScr returns prices, totals, fields, selections and the stock panel to
 * their starting state for the next ware.
 */
package com.evmedex.evydress;

import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.ScrollerCompat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evmedex.evydress.adapter.ColorGridViewAdapter;
import com.evmedex.evydress.adapter.SizeGridViewAdapter;
import com.evmedex.evydress.model.AmountOfColorSize;
import com.evmedex.evydress.model.Colorcode;
import com.evmedex.evydress.model.Sizecode;
import com.evmedex.hslistview.HSListView;
import com.evmedex.hslistview.HScrollLayout;
import com.evmedex.tools.ToolUtil;
import com.evmedex.view.Numberpicker;
import com.evmedex.view.OtherGridView;
import com.leon.lib.settingview.LSettingItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 单据编辑辅助类
 */
public class BaseNoteHandActivity extends BaseActivity implements ColorGridViewAdapter.onCheckedStateListener, SizeGridViewAdapter.onCheckedStateListener, Numberpicker.ModifyCountInterface {
    public String noteno = ""; //单号
    public String sImagename = "";
    public Long wareid = 0L;
    public Long houseid = 0L;
    private AppBarLayout appBar;
    public int scrollXPos; //横向滚动位置

    public RelativeLayout rlColorandsizekc;
    public LinearLayout llShowkc = null;

    public RelativeLayout rl_title; //列表头
    public RelativeLayout rl_footer; //列表脚

    public LinearLayout llColorAndSizeGrid;

    public HSListView lv;

    public int viewIndex; //列表选中当前行
    public int hScrollMaxWidth; //单排列最大宽度

    public EditText editRetailsale, editPrice0, editDiscount, editPrice, editAmount, editCurr;
    public ImageView imageWare;
    public TextView textWarename, textUnits;
    public EditText editWareno;
    public LSettingItem itemWareno;

    public CheckBox checkShowkc = null;
    public CheckBox checkColorall, checkSizeall;
    public Boolean haveChange = false;
    /**
     * Nothing in this class sets this to true, so while it stays false each tick of checkShowkc
     * calls myLoadKc again; myClearScr resets it.
     */
    public Boolean kcisload = false;
    public OtherGridView gvColor;//颜色网格
    public OtherGridView gvSize;//尺码网格
    public Numberpicker npCount;
    /**
     * Null until myClearScr first sets it to 0.
     */
    public Integer iColorCount;  //默认多选颜色
    public ColorGridViewAdapter colorAdapter;
    public Integer iGridWidth; //GridView宽度
    public Integer iScrollWidth; //尺码Scroll宽度
    /**
     * Starts at 5 but myClearScr sets it to 0, so after a clear it no longer holds the default.
     */
    public Integer iSizeCount = 5; //默认尺码个数
    public SizeGridViewAdapter sizeAdapter;
    public ScrollerCompat scrollerCompat;

    public String sFindbox;
    public List<Colorcode> listColor = new ArrayList<>();
    public List<Sizecode> listSize = new ArrayList<>();

    /**
     * Row height of 42dp converted to pixels when the field is created.
     */
    public Integer iItemHeight = ToolUtil.dip2px((float) 42.0);

    public Float totalamt = 0f; //总数量
    public Float price = 0f;//现价
    /**
     * Defaults to 1, and myClearScr restores 1 rather than 0 as it does for the other price
     * fields.
     */
    public Float discount = 1f; //优惠
    public Float price0 = 0f;//吊牌价
    public Float retailsale = 0f;//建议零售价
    public Double totalcurr = 0.0;//总金额

    //自定义要分级的汇总
    public Float[] sumAmounts;

    public TextView[] textSizexj;
    public EditText[] editColorxj;

    public View mHeadView = null;
    public View mFooterView = null;

    public HScrollLayout gridheader = null;
    public HScrollLayout gridfooter = null;

    /** 公共的 尺码和颜色 **/
    //列宽 dp
    public Integer iColWidth1 = ToolUtil.dip2px((float) 50);//第一列宽
    public Integer iColWidth = ToolUtil.dip2px((float) 40);//其它列宽
    public Integer iRowHeight = ToolUtil.dip2px((float) 44);//行高

    public ArrayList<AmountOfColorSize> datasetList = new ArrayList<>();
    public List<String> SizeidofCol = new ArrayList<>();//尺码id
    public List<String> ColoridofRow = new ArrayList<>();//颜色id

    @Override
    protected void myInit(Boolean isFirstInit) {
        super.myInit(isFirstInit);
        ScrollView scrollView = (ScrollView) findViewById(R.id.sc_view);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setHorizontalScrollBarEnabled(false);

        editRetailsale = (EditText) findViewById(R.id.edit_retailsale);
        editPrice0 = (EditText) findViewById(R.id.edit_price0);
        editDiscount = (EditText) findViewById(R.id.edit_discount);
        editPrice = (EditText) findViewById(R.id.edit_price);
        editAmount = (EditText) findViewById(R.id.edit_amount);
        editCurr = (EditText) findViewById(R.id.edit_curr);
        gvColor = (OtherGridView) findViewById(R.id.gv_color);
        gvSize = (OtherGridView) findViewById(R.id.gv_size);
        rlColorandsizekc = (RelativeLayout) findViewById(R.id.rl_colorandsize_list);
        rlColorandsizekc.setVisibility(View.GONE);

        llShowkc = (LinearLayout) findViewById(R.id.ll_showkc);
        llShowkc.setVisibility(View.INVISIBLE);
        checkShowkc = (CheckBox) findViewById(R.id.check_showkc);
        checkColorall = (CheckBox) findViewById(R.id.check_colorall);
        checkSizeall = (CheckBox) findViewById(R.id.check_sizeall);
        npCount = (Numberpicker) findViewById(R.id.np_count);

        // The start value 1 lies in the 1 to 99 range set next, and myClearScr resets the picker
        // to 1, its minimum.
        npCount.setNumber(1);
        npCount.setMin(1);
        npCount.setMax(99);

        lv = (HSListView) findViewById(R.id.lv);
        rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        rl_title.setTag("");

        rl_footer = (RelativeLayout) findViewById(R.id.rl_footer);
        llColorAndSizeGrid = (LinearLayout) findViewById(R.id.ll_colorandsize_grid);
        // The grid stays invisible here, and myClearScr hides it again.
        llColorAndSizeGrid.setVisibility(View.INVISIBLE);

        appBar = (AppBarLayout) findViewById(R.id.app_bar);

        imageWare = (ImageView) findViewById(R.id.image_ware);
        imageWare.setImageResource(R.drawable.pict_defa_ware);
        textWarename = (TextView) findViewById(R.id.text_warename);
        textUnits = (TextView) findViewById(R.id.text_units);

        View vItem = findViewById(R.id.item_warename);
        vItem.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);

        editWareno = (EditText) findViewById(R.id.edit_wareno);

        //全选 颜色
        checkColorall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // colorAdapter is used without a null check, so it must exist before this checkbox
                // can be tapped; 1 is passed when ticking and 0 when unticking.
                if (checkColorall.isChecked()) {
                    colorAdapter.choiceData(1);
                } else {
                    colorAdapter.choiceData(0);
                }
                //重新计算金额,数量
                myCalculator();
            }
        });
        //全选 尺码
        checkSizeall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkSizeall.isChecked()) {
                    // Same precondition for sizeAdapter as for the colour listener above.
                    sizeAdapter.choiceData(1);
                } else {
                    sizeAdapter.choiceData(0);
                }
                //重新计算金额,数量
                myCalculator();
            }
        });
        llShowkc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When isFastClick() is true the tap is dropped and the checkbox keeps its state.
                if (isFastClick()) {
                    return;
                }
                // The tap lands on the surrounding row, so the checkbox is toggled by hand before
                // its new state is read.
                checkShowkc.toggle();
                if (checkShowkc.isChecked()) {
                    if (!kcisload) {
                        //加载色码库存
                        myLoadKc(wareid, houseid, "");
                    }
                    rlColorandsizekc.setVisibility(View.VISIBLE);
                    rl_title.setVisibility(View.VISIBLE);
                } else {
                    rlColorandsizekc.setVisibility(View.GONE);
                    rl_title.setVisibility(View.GONE);
                }

            }
        });
    }

    protected void myCalculator() {

    }

    public void myGotoTop() {

    }

    //明细清屏
    public void myClearScr() {
        totalamt = 0f;
        totalcurr = 0.0;

        price = 0f;
        discount = 1f;
        price0 = 0f;
        retailsale = 0f;
        sImagename = "";

        textWarename.setText("");
        textUnits.setText("");

        editPrice0.setText("");
        editDiscount.setText("");
        editRetailsale.setText("");
        editPrice.setText("");
        editCurr.setText("");
        editAmount.setText("");

        npCount.setNumber(1);

        checkColorall.setChecked(false);
        checkSizeall.setChecked(false);

        // Both counts become 0 here, not back to their starting values.
        iSizeCount = 0;
        iColorCount = 0;

        // Unlike the select-all listeners, these calls allow for adapters that were never created.
        if (colorAdapter != null) colorAdapter.clear();
        if (sizeAdapter != null) sizeAdapter.clear();

        // This line and the text fields above have no null checks, so myClearScr must only run
        // after myInit.
        llColorAndSizeGrid.setVisibility(View.INVISIBLE);
        if (rlColorandsizekc != null)
            rlColorandsizekc.setVisibility(View.GONE);
        if (rl_title != null) rl_title.setVisibility(View.GONE);

        if (llShowkc != null)
            llShowkc.setVisibility(View.INVISIBLE);
        if (checkShowkc != null)
            checkShowkc.setChecked(false);

        kcisload = false;

        // The views are detached, but mHeadView and mFooterView still point at them afterwards.
        if (mHeadView != null) rl_title.removeView(mHeadView);
        if (mFooterView != null) rl_footer.removeView(mFooterView);
    }

    //加载色码库存
    protected void myLoadKc(Long wareid, Long houseid, String sWareid) {

    }

    @Override
    public void onCheckedState(int code, boolean value) {
        // Writes a line to standard output on every grid check callback.
        System.out.println(">>>>> onCheckedState  回调函数");

        // Code 0 unticks colour select-all and 1 unticks size select-all when an item is cleared;
        // ticking an item never ticks select-all, and any other code only recalculates.
        if (code == 0) {
            if (checkColorall.isChecked()) {
                if (!value) checkColorall.setChecked(false);
            }
        } else if (code == 1) {
            if (checkSizeall.isChecked()) {
                if (!value) checkSizeall.setChecked(false);
            }
        }
        //重新计算金额,数量
        myCalculator();
    }

    @Override
    public void doIncrence(View view) {
        // The view argument is passed on but not read by changeTextData.
        changeTextData(view);
    }

    /**
     * 按钮减
     */
    @Override
    public void doDecrence(View view) {
        changeTextData(view);
    }

    /**
     * 数量变化后重新计算
     */
    private void changeTextData(View view) {
        // Recalculation is skipped only when both adapters exist and one has no data: with 3
        // colours and 0 sizes nothing happens, but if either adapter is null myCalculator still
        // runs.
        if (colorAdapter != null && sizeAdapter != null) {
            if (colorAdapter.getData().size() == 0 || sizeAdapter.getData().size() == 0) {

                return;
            }
        }
        //重新计算金额,数量
        myCalculator();

    }

}
