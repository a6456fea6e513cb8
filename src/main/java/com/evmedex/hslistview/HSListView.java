/*
 * A ListView that lets HScrollTouch see every touch first. When HScrollTouch reports the start of
 * a horizontal drag, the list gets a cancelled copy of the event and the parent is told not to
 * intercept; from then on the gesture bypasses the list, which only handles vertical or undecided
 * touches.
 */
package com.evmedex.hslistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 行可整体横向滚动的ListView: 列表本身只识别横向手势并交给 HScrollListViewListener,
 * 由调用方滚动表头、表尾和各行的 HScrollLayout.
 */
public class HSListView extends ListView {
    private HScrollTouch hScrollTouch;

    public HSListView(Context context) {
        super(context);
        hScrollTouch = new HScrollTouch(context);
    }

    public HSListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        hScrollTouch = new HScrollTouch(context);
    }

    public HSListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        hScrollTouch = new HScrollTouch(context);
    }

    public void setOnListener(HScrollListViewListener listener) {
        hScrollTouch.setListener(listener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int result = hScrollTouch.onTouch(ev);
        if (result == HScrollTouch.START) {
            // The cancelled copy ends the touch the list began with the down event, so no row
            // stays pressed or fires a click.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(cancel);
            cancel.recycle();
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        // START and CONSUME both return true without reaching ListView; only PASS dispatches
        // normally.
        return result != HScrollTouch.PASS || super.dispatchTouchEvent(ev);
    }

    public interface HScrollListViewListener {
        void onTouchDown(float x, float y);

        // dx: 本次横向滚动的像素数, 手指左移为正
        void onSliding(int dx);

        void onTouchUp(float x, float y);

        // 参数依次交给 ScrollerCompat.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, overX, overY)
        void onFling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX,
                     int minY, int maxY, int overX, int overY);
    }
}
