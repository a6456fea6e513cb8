/*
 * Follows whatever scroller setScroller hands in; without one, computeScroll does nothing and only
 * direct scrollTo calls move the row.
 */
package com.evmedex.hslistview;

import android.content.Context;
import android.support.v4.widget.ScrollerCompat;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 可横向滚动的一行单元格; 表头、表尾和各行共用一个 ScrollerCompat, 惯性滑动时各自跟随它的位置.
 */
public class HScrollLayout extends LinearLayout {
    private ScrollerCompat scroller;

    public HScrollLayout(Context context) {
        super(context);
    }

    public HScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HScrollLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScroller(ScrollerCompat scroller) {
        this.scroller = scroller;
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset advances the animation and returns false once it ends; while it
        // runs, each row jumps to the same x and posts another redraw to get the next frame.
        if (scroller != null && scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidate();
        }
    }
}
