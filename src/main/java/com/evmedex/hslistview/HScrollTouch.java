/*
 * A small per-gesture state machine driven by a list's dispatchTouchEvent. A down resets the state
 * and starts velocity tracking, moves decide once whether the gesture is horizontal or vertical,
 * horizontal moves become onSliding calls, and an up may end in onFling. The int it returns tells
 * the list whether to handle the event itself.
 */
package com.evmedex.hslistview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * 识别列表上的横向拖动并报告给 HScrollListViewListener (HSListView 与 PullHSListView 共用).
 */
class HScrollTouch {
    static final int PASS = 0;      // 事件照常交给列表
    static final int START = 1;     // 横向拖动开始: 列表先取消原有触摸, 本事件由此消费
    static final int CONSUME = 2;   // 横向拖动中: 本事件由此消费

    private final int touchSlop, minFlingVelocity, maxFlingVelocity;
    private HSListView.HScrollListViewListener listener;
    private VelocityTracker velocityTracker;
    private float downX, downY, lastX;
    private boolean horizontal, vertical;

    HScrollTouch(Context context) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    void setListener(HSListView.HScrollListViewListener listener) {
        this.listener = listener;
    }

    int onTouch(MotionEvent ev) {
        if (listener == null) {
            // With no listener nothing is tracked and the list behaves like a plain ListView.
            return PASS;
        }
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                lastX = x;
                horizontal = false;
                vertical = false;
                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                } else {
                    velocityTracker.clear();
                }
                velocityTracker.addMovement(ev);
                listener.onTouchDown(x, y);
                // The down always reaches the list, because the direction is not known yet.
                return PASS;
            case MotionEvent.ACTION_MOVE:
                if (velocityTracker != null) {
                    velocityTracker.addMovement(ev);
                }
                int result = CONSUME;
                // The direction is decided only once per gesture; after a vertical decision the
                // gesture never turns horizontal.
                if (!horizontal && !vertical) {
                    float dx = Math.abs(x - downX);
                    float dy = Math.abs(y - downY);
                    if (dx > touchSlop && dx > dy) {
                        horizontal = true;
                        // Resetting lastX here keeps the slop distance from being reported as a
                        // jump: on the START event distance is 0.
                        lastX = x;
                        result = START;
                    } else if (dy > touchSlop) {
                        vertical = true;
                    }
                }
                if (!horizontal) {
                    return PASS;
                }
                // 手指左移为正: 内容向右滚动
                int distance = (int) (lastX - x);
                if (distance != 0) {
                    // Subtracting the truncated distance keeps the fraction: lastX 100.0 and x
                    // 97.6 give distance 2 and lastX 98.0, so the remaining 0.4 carries into the
                    // next move.
                    lastX -= distance;
                    listener.onSliding(distance);
                }
                return result;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                listener.onTouchUp(x, y);
                boolean wasHorizontal = horizontal;
                horizontal = false;
                if (velocityTracker != null) {
                    velocityTracker.addMovement(ev);
                    // A cancel never flings; only an up that ends a horizontal drag does.
                    if (wasHorizontal && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                        // Velocity is in pixels per second, capped at maxFlingVelocity, and
                        // negated so a leftward swipe, negative on the x axis, gives a positive
                        // value matching onSliding.
                        int velocityX = -(int) velocityTracker.getXVelocity();
                        if (Math.abs(velocityX) > minFlingVelocity) {
                            listener.onFling(0, 0, velocityX, 0, 0, Integer.MAX_VALUE, 0, 0, 0, 0);
                        }
                    }
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                // Consuming the up of a horizontal drag keeps it from the list, which already got
                // a cancel at START.
                return wasHorizontal ? CONSUME : PASS;
        }
        // Other actions, such as extra pointers, are consumed while a horizontal drag runs.
        return horizontal ? CONSUME : PASS;
    }
}
