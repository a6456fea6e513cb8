/*
 * Pins a drawn copy of the last "sticky"-tagged view that has scrolled above the top edge. Each
 * layout collects the tagged views from the single child again. Each layout or scroll recomputes
 * which header is pinned and how far the next header pushes it up. dispatchDraw then paints that
 * header a second time over the content at the visible top. The real view is never moved or
 * reparented.
 */
package com.evmedex.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 吸顶滚动视图: 内容中 tag 为 "sticky" 的视图 (分组标题) 滚出顶部后停在顶部,
 * 直到下一个分组标题把它顶上去.
 */
public class StickyScrollView extends NestedScrollView {
    private static final String STICKY_TAG = "sticky";
    /**
     * Rebuilt on every onLayout, in depth-first tree order.
     */
    private List<View> stickyViews = new ArrayList<>();
    private View currentSticky;
    /**
     * Always zero or negative: the number of pixels the pinned copy is shifted up by the
     * approaching next header.
     */
    private int stickyOffset;

    public StickyScrollView(Context context) {
        super(context);
    }

    public StickyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The list is cleared before the search so that removed views do not linger between
        // layouts.
        stickyViews.clear();
        if (getChildCount() > 0) {
            findStickyViews(getChildAt(0));
        }
        updateSticky();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateSticky();
    }

    private void findStickyViews(View view) {
        // The search does not descend into a tagged view, so a sticky view nested inside another
        // sticky view is never collected.
        if (STICKY_TAG.equals(view.getTag())) {
            stickyViews.add(view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                findStickyViews(group.getChildAt(i));
            }
        }
    }

    // 视图在滚动内容中的位置
    private int topInContent(View view) {
        int top = 0;
        // Adds up getTop along the parent chain until it reaches this scroll view, which gives the
        // offset within the scrolled content, independent of the current scroll position.
        while (view != this && view != null) {
            top += view.getTop();
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return top;
    }

    private int leftInContent(View view) {
        int left = 0;
        while (view != this && view != null) {
            left += view.getLeft();
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return left;
    }

    private void updateSticky() {
        int scrollY = getScrollY();
        View found = null;
        // found ends as the header with the greatest top that is still above scrollY (the latest
        // one scrolled past); nextTop is the nearest header at or below scrollY.
        int foundTop = Integer.MIN_VALUE;
        int nextTop = Integer.MAX_VALUE;
        for (View view : stickyViews) {
            if (view.getVisibility() != View.VISIBLE) {
                continue;
            }
            int top = topInContent(view);
            // The comparison is strict, so a header sitting exactly at the top edge is still shown
            // in place and counts as the next one.
            if (top < scrollY && top > foundTop) {
                found = view;
                foundTop = top;
            } else if (top >= scrollY && top < nextTop) {
                nextTop = top;
            }
        }
        currentSticky = found;
        stickyOffset = 0;
        if (found != null && nextTop != Integer.MAX_VALUE) {
            // Example: with scrollY 500, a pinned header 60 px high and the next header at 530,
            // the offset is 530-500-60 = -30, so the copy is drawn 30 px higher; once nextTop is
            // 560 or more, the offset stays 0.
            stickyOffset = Math.min(0, nextTop - scrollY - found.getHeight());
        }
        // Redraws on every call so the pinned copy follows each scroll step.
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (currentSticky != null) {
            canvas.save();
            // Drawing here happens in content coordinates, so adding getScrollY places the copy at
            // the visible top, shifted by the push-up offset.
            canvas.translate(leftInContent(currentSticky), getScrollY() + stickyOffset);
            // The clip keeps the copy within the header's own size.
            canvas.clipRect(0, 0, currentSticky.getWidth(), currentSticky.getHeight());
            currentSticky.draw(canvas);
            canvas.restore();
        }
    }
}
