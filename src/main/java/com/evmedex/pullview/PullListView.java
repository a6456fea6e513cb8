/*
 * Loads more rows when the user reaches the end of the list. Two scroll callbacks feed startLoad,
 * which sets isLoading and records the row count, then on the next message shows the footer and
 * calls onLoad. The caller must call loadComplete afterwards, or isLoading stays true and no later
 * load ever starts.
 */
package com.evmedex.pullview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.evmedex.evydress.R;

/**
 * 上拉加载ListView: 滚动到最后一行时显示"正在加载"页脚并调用 LoadListener.onLoad(),
 * 调用方取完数据后以 loadComplete() 收起页脚.
 */
public class PullListView extends ListView implements AbsListView.OnScrollListener {
    private View footerLoading;
    private LoadListener loadListener;
    private boolean isLoading = false;
    // 上次加载时的行数: 停在底部时同一批数据只触发一次, 数据增加或用户再次拖动后才会再加载
    private int loadedCount = -1;

    public PullListView(Context context) {
        super(context);
        initFooter(context);
    }

    public PullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFooter(context);
    }

    public PullListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFooter(context);
    }

    private void initFooter(Context context) {
        View footer = LayoutInflater.from(context).inflate(R.layout.lib_pull_footer, this, false);
        footerLoading = footer.findViewById(R.id.lib_pull_loading);
        // The footer is not selectable and is counted in getCount, so it takes the last position.
        addFooterView(footer, null, false);
        setOnScrollListener(this);
    }

    public void setInteface(LoadListener loadListener) {
        this.loadListener = loadListener;
    }

    public void loadComplete() {
        isLoading = false;
        footerLoading.setVisibility(View.GONE);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Firing when scrolling stops at the bottom is how a repeat drag retries, because this
        // path ignores loadedCount.
        if (scrollState == SCROLL_STATE_IDLE && getCount() > 0
                && getLastVisiblePosition() == getCount() - 1) {
            startLoad();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // firstVisibleItem > 0 keeps a list that fits on one screen from loading during layout;
        // loadedCount stops repeats: 20 rows plus the footer give 21, which stays equal while the
        // user rests there, until new rows change the total.
        if (firstVisibleItem > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                && totalItemCount != loadedCount) {
            startLoad();
        }
    }

    private void startLoad() {
        if (isLoading || loadListener == null) {
            return;
        }
        isLoading = true;
        loadedCount = getCount();
        // 滚动回调可能在布局过程中到达, 页脚和加载放到下一轮消息中执行
        post(new Runnable() {
            @Override
            public void run() {
                // loadComplete may run before this posted task; the check then skips showing the
                // footer and calling onLoad.
                if (!isLoading) {
                    return;
                }
                footerLoading.setVisibility(View.VISIBLE);
                loadListener.onLoad();
            }
        });
    }

    public interface LoadListener {
        void onLoad();
    }
}
