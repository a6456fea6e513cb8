/*
 * Adds swipe-to-reveal on top of PullListView. While slideEnabled is set, dispatchTouchEvent
 * tracks the row under the finger: a mostly horizontal drag moves that row's ll_front between
 * minus the delete width and 0, and the up snaps it open or closed, with openFront remembering the
 * one open row. When slideEnabled is off, every event goes straight to PullListView.
 */
package com.evmedex.pullview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.evmedex.evydress.R;

/**
 * 上拉加载ListView, 另可左滑行显示删除按钮: 行布局中 ll_front 盖在靠右的 button_del 之上,
 * 左滑时 ll_front 左移 button_del 的宽度露出按钮, slideBack() 收回.
 */
public class PullXListView extends PullListView {
    private boolean slideEnabled = false;
    private View openFront;     // 已滑开行的 ll_front
    private View touchFront;    // 手指下那一行的 ll_front
    /**
     * Width of button_del in the touched row, read on down; 0 means the row cannot slide.
     */
    private int touchDelWidth;
    /**
     * baseX is the touched front's translation at down, so dragging an open row continues from its
     * open offset.
     */
    private float downX, downY, baseX;
    /**
     * swallow marks a gesture that only closed another row; all of its later events are consumed.
     */
    private boolean sliding, swallow;
    private final int touchSlop;

    public PullXListView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public PullXListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public PullXListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSlideEnabled(boolean slideEnabled) {
        this.slideEnabled = slideEnabled;
        if (!slideEnabled) {
            slideBack();
        }
    }

    public void slideBack() {
        if (openFront != null) {
            openFront.setTranslationX(0);
            openFront = null;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!slideEnabled) {
            return super.dispatchTouchEvent(ev);
        }
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                sliding = false;
                swallow = false;
                downX = x;
                downY = y;
                touchFront = null;
                touchDelWidth = 0;
                int position = pointToPosition((int) x, (int) y);
                // pointToPosition gives an adapter position while getChildAt takes an index among
                // the visible children, hence the subtraction.
                View row = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
                if (row != null) {
                    touchFront = row.findViewById(R.id.ll_front);
                    View buttonDel = row.findViewById(R.id.button_del);
                    touchDelWidth = buttonDel == null ? 0 : buttonDel.getWidth();
                }
                // 有行已滑开时点别处: 只收回该行
                if (openFront != null && openFront != touchFront) {
                    slideBack();
                    swallow = true;
                    // Returning true without calling super means the list never sees this gesture,
                    // so no click or scroll follows the closing tap.
                    return true;
                }
                baseX = touchFront == null ? 0 : touchFront.getTranslationX();
                break;
            case MotionEvent.ACTION_MOVE:
                if (swallow) {
                    return true;
                }
                float dx = x - downX;
                // Sliding needs a row with a delete button and a move beyond slop that is more
                // horizontal than vertical; otherwise the list scrolls as usual.
                if (!sliding && touchFront != null && touchDelWidth > 0
                        && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(y - downY)) {
                    sliding = true;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    // The cancel ends the press and any scroll the list started from the down
                    // event.
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (sliding) {
                    // Clamped to the range from -touchDelWidth to 0: with width 120 and baseX 0,
                    // dx -50 gives -50, dx -200 gives -120 and dx 30 gives 0.
                    touchFront.setTranslationX(Math.max(-touchDelWidth, Math.min(0, baseX + dx)));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swallow) {
                    return true;
                }
                if (sliding) {
                    sliding = false;
                    // Snaps at the halfway point: with width 120, a translation of -70 opens to
                    // -120, while -40 returns to 0.
                    if (touchFront.getTranslationX() < -touchDelWidth / 2f) {
                        touchFront.setTranslationX(-touchDelWidth);
                        openFront = touchFront;
                    } else {
                        touchFront.setTranslationX(0);
                        openFront = null;
                    }
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
