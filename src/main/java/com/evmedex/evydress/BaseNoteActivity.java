/*
 * Base activity for paged note lists. myInit binds the shared toolbar, total and header widgets
 * and hides the scroll bars. It also hooks the sticky scroll view so that reaching the bottom
 * calls onLoad. onLoad compares showrecord with totalrecord, lets only one delayed load be pending
 * at a time, then increments page and calls myLoaddata. myLoaddata is empty here, so rows are only
 * fetched where a subclass overrides it and keeps page, showrecord and totalrecord up to date.
 */
package com.evmedex.evydress;

import android.os.Handler;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evmedex.datepicker.CustomDatePicker;
import com.evmedex.pullview.PullXListView;
import com.evmedex.tools.StickyScrollView;
import com.evmedex.tools.ToolUtil;
import com.evmedex.toprightmenu.TopRightMenu;
import com.leon.lib.settingview.LSettingItem;

/**
 * 单据列表Activity基类
 */
public class BaseNoteActivity extends BaseActivity implements PullXListView.LoadListener {
    /**
     * myInit does not assign this, yet onLoad calls loadComplete on it on both of its paths, so it
     * must be set before the first scroll to the bottom.
     */
    public PullXListView listView;

    public String noteno = ""; //单号
    public Integer noteFs = 0; //生单方式
    public Integer noteStatetag = 0; //单据状态
    public Boolean noteIsown = true;//单据权限

    //分页
    public Integer page = 1;
    /**
     * Set when a delayed load is scheduled and cleared after it runs, so repeated bottom-scroll
     * events within that second schedule only one load.
     */
    private boolean loadingPage = false; // 是否有待执行的分页加载
    public Integer pagesize = 10; // 列表单页记录数
    /**
     * With showrecord and totalrecord both 0, any onLoad just completes without paging until these
     * are filled in.
     */
    public Integer totalrecord = 0; //总记录数
    public Integer showrecord = 0; //已显示记录数

    /**
     * Height of one row, 81dp converted to pixels once when the field is created.
     */
    public Integer iItemHeight = ToolUtil.dip2px((float) 81.0);

    public String sText; //文字查询内容

    public Button buttonBar, buttonSr, buttonSel;
    public TextView textSumcurr, textSumamt, textFooter;
    public TextView textNoteno, textNotedate;
    public LSettingItem itemNotedate;
    public CustomDatePicker datePickerNotedate;
    public String notedatebak;

    public int viewIndex; //列表选中当前行
    public TopRightMenu mTopRightMenu;
    public StickyScrollView ssScrollview;

    @Override
    protected void myInit(Boolean isFirstInit) {
        super.myInit(isFirstInit);

        ScrollView sc_view = (ScrollView) findViewById(R.id.sc_view);
        sc_view.setVerticalScrollBarEnabled(false);
        sc_view.setHorizontalScrollBarEnabled(false);

        buttonBar = (Button) findViewById(R.id.button_bar);
        buttonSr = (Button) findViewById(R.id.button_sr);
        buttonSel = (Button) findViewById(R.id.button_sel);
        textSumamt = (TextView) findViewById(R.id.text_sumamt);
        textSumcurr = (TextView) findViewById(R.id.text_sumcurr);
        textFooter = (TextView) findViewById(R.id.text_footer);

        textNoteno = (TextView) findViewById(R.id.text_noteno);
        textNotedate = (TextView) findViewById(R.id.text_notedate);

        itemNotedate = (LSettingItem) findViewById(R.id.item_notedate);

        View vItem = findViewById(R.id.item_noteno);
        vItem.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);

        //滚动视图
        ssScrollview = (StickyScrollView) findViewById(R.id.ss_scrollview);
        ssScrollview.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                View contentView = v.getChildAt(0);
                int h = contentView.getMeasuredHeight();
                // 滚动到底部时加载下一页
                if (scrollY == (h - v.getMeasuredHeight())) {
                    onLoad();
                }
            }
        });

    }

    protected void myLoaddata() {

    }

    //上拉加载
    @Override
    public void onLoad() {
        // With totalrecord 25, showrecord 20 keeps paging, while 30 (20 + 10) satisfies the test
        // and only closes the loading footer.
        if (showrecord >= totalrecord) {
            listView.loadComplete();
            return;
        }
        if (loadingPage) {
            return;
        }
        loadingPage = true;
        // Handler() binds to the calling thread's looper; onLoad comes from the scroll listener,
        // so run executes on the UI thread one second later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // page is advanced before myLoaddata so an override reads the number of the page
                // it should fetch.
                page++;
                myLoaddata();
                listView.loadComplete();
                // The flag is cleared once myLoaddata returns, not when any work it starts has
                // finished.
                loadingPage = false;
            }
        }, 1000);
    }


}
