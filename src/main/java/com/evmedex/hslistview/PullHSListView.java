/*
 * Runs every touch through its own HScrollTouch before PullListView sees it, just as HSListView
 * does, so the load-more footer and horizontal row scrolling work in one list.
 */
package com.evmedex.hslistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.evmedex.pullview.PullListView;

/**
 * HSListView 的横向手势 + PullListView 的上拉加载 (LoadListener/setInteface/loadComplete 继承自 PullListView).
 */
public class PullHSListView extends PullListView {
    private HScrollTouch hScrollTouch;

    public PullHSListView(Context context) {
        super(context);
        hScrollTouch = new HScrollTouch(context);
    }

    public PullHSListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        hScrollTouch = new HScrollTouch(context);
    }

    public PullHSListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        hScrollTouch = new HScrollTouch(context);
    }

    /**
     * The parameter type is this class's own nested interface, so callers implement
     * PullHSListView.HScrollListViewListener; HScrollTouch accepts it because it extends the
     * HSListView one.
     */
    public void setOnListener(HScrollListViewListener listener) {
        hScrollTouch.setListener(listener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int result = hScrollTouch.onTouch(ev);
        if (result == HScrollTouch.START) {
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(cancel);
            cancel.recycle();
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        // Once a horizontal drag has started this returns true without calling super, so
        // PullListView only sees the events HScrollTouch passes.
        return result != HScrollTouch.PASS || super.dispatchTouchEvent(ev);
    }

    public interface HScrollListViewListener extends HSListView.HScrollListViewListener {
    }
}
