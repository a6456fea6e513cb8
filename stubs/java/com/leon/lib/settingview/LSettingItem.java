// Stand-in for com.leon.lib.settingview.LSettingItem of the LSettingView library (settings row view), written from this app's callers.
package com.leon.lib.settingview;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A settings row: left text, right text, and at the right an arrow icon or a check box
 * (lsRightStyle iconShow / iconHide / iconCheck). Children that a layout nests inside the row are
 * kept after the row's own; those without a position sit between the left text and the right part.
 */
public class LSettingItem extends RelativeLayout {

    public interface OnLSettingItemClick {
        void click(boolean isChecked);
    }

    private static final int STYLE_HIDE = 1;
    private static final int STYLE_CHECK = 2;
    private static final int[] HORIZONTAL_RULES = {LEFT_OF, RIGHT_OF, ALIGN_LEFT, ALIGN_RIGHT, ALIGN_PARENT_LEFT,
            ALIGN_PARENT_RIGHT, CENTER_HORIZONTAL, CENTER_IN_PARENT, START_OF, END_OF, ALIGN_START, ALIGN_END,
            ALIGN_PARENT_START, ALIGN_PARENT_END};
    private static final int[] VERTICAL_RULES = {ABOVE, BELOW, ALIGN_TOP, ALIGN_BOTTOM, ALIGN_BASELINE,
            ALIGN_PARENT_TOP, ALIGN_PARENT_BOTTOM, CENTER_VERTICAL, CENTER_IN_PARENT};

    private final TextView tvRighttext;
    private final AppCompatCheckBox rightcheck;
    private final int ownCount;
    private OnLSettingItemClick mOnLSettingItemClick;

    public LSettingItem(Context context) {
        this(context, null);
    }

    public LSettingItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.lsetting_item, this, true);
        ownCount = getChildCount();
        tvRighttext = (TextView) findViewById(R.id.tv_righttext);
        rightcheck = (AppCompatCheckBox) findViewById(R.id.rightcheck);
        ImageView ivRighticon = (ImageView) findViewById(R.id.iv_righticon);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LSettingItem);
        ((TextView) findViewById(R.id.tv_lefttext)).setText(a.getString(R.styleable.LSettingItem_lsLeftText));
        tvRighttext.setText(a.getString(R.styleable.LSettingItem_lsRightText));
        int style = a.getInt(R.styleable.LSettingItem_lsRightStyle, 0);
        a.recycle();
        if (style == STYLE_HIDE) {
            ivRighticon.setVisibility(View.GONE);
        } else if (style == STYLE_CHECK) {
            ivRighticon.setVisibility(View.GONE);
            rightcheck.setVisibility(View.VISIBLE);
        }

        rightcheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnLSettingItemClick != null) {
                    mOnLSettingItemClick.click(rightcheck.isChecked());
                }
            }
        });
        setClickable(true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = ownCount; i < getChildCount(); i++) {
            LayoutParams lp = (LayoutParams) getChildAt(i).getLayoutParams();
            if (!hasRule(lp, HORIZONTAL_RULES)) {
                lp.addRule(RIGHT_OF, R.id.tv_lefttext);
                lp.addRule(LEFT_OF, R.id.ll_rightlayout);
            }
            if (!hasRule(lp, VERTICAL_RULES)) {
                lp.addRule(CENTER_VERTICAL);
            }
        }
    }

    private static boolean hasRule(LayoutParams lp, int[] verbs) {
        for (int verb : verbs) {
            if (lp.getRules()[verb] != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        if (!isEnabled()) {
            return true;
        }
        if (rightcheck.getVisibility() == View.VISIBLE && rightcheck.isEnabled()) {
            rightcheck.toggle();
        }
        if (mOnLSettingItemClick != null) {
            mOnLSettingItemClick.click(rightcheck.isChecked());
        }
        return true;
    }

    public void setmOnLSettingItemClick(OnLSettingItemClick onLSettingItemClick) {
        mOnLSettingItemClick = onLSettingItemClick;
    }

    public void setRightText(String text) {
        tvRighttext.setText(text);
    }
}
