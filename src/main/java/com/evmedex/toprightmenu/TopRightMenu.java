/*
 * Popup menu built on PopupWindow. The constructor inflates the container and creates a focusable
 * popup that closes on outside touches; the chained setters only store options. showAsDropDown
 * rebuilds one row per MenuItem, applies the width and animation, shows the popup and dims the
 * activity window. Every way of dismissing restores the window alpha through the dismiss listener,
 * and a row click reports that row's index. Options changed while the menu is showing take effect
 * on the next showAsDropDown.
 */
package com.evmedex.toprightmenu;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evmedex.evydress.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 标题栏右上角弹出菜单 (PopupWindow), 链式设置后 showAsDropDown(按钮) 显示在按钮下方;
 * 点击一项后菜单关闭并回调该项在 addMenuList 列表中的序号.
 */
public class TopRightMenu {
    private Activity mContext;
    private PopupWindow mPopupWindow;
    private LinearLayout mMenuLayout;
    private List<MenuItem> menuItemList = new ArrayList<>();
    private OnMenuItemClickListener onMenuItemClickListener;
    /**
     * Stays WRAP_CONTENT unless setWidth gives a pixel width or another LayoutParams constant.
     */
    private int popWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private boolean showIcon = true;
    private boolean dimBackground = true;
    private boolean needAnimationStyle = true;
    /**
     * In PopupWindow.setAnimationStyle, -1 selects the platform's default animation and 0 selects
     * none.
     */
    private int animationStyle = -1;

    public TopRightMenu(Activity context) {
        mContext = context;
        View content = LayoutInflater.from(context).inflate(R.layout.lib_trm_popup, null);
        mMenuLayout = (LinearLayout) content.findViewById(R.id.lib_trm_list);
        // The last argument makes the popup focusable, so it takes touch and key focus and the
        // back key closes it.
        mPopupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setOutsideTouchable(true);
        // A non-null background lets outside touches dismiss the popup; it is transparent so only
        // the inflated layout's own look shows.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (dimBackground) {
                    // Restores full opacity whether the menu closed through an item click, an
                    // outside touch or the back key.
                    setBackgroundAlpha(1f);
                }
            }
        });
    }

    public TopRightMenu setWidth(int width) {
        popWidth = width;
        return this;
    }

    public TopRightMenu showIcon(boolean show) {
        showIcon = show;
        return this;
    }

    public TopRightMenu dimBackground(boolean dim) {
        dimBackground = dim;
        return this;
    }

    public TopRightMenu needAnimationStyle(boolean need) {
        needAnimationStyle = need;
        return this;
    }

    public TopRightMenu setAnimationStyle(int style) {
        animationStyle = style;
        return this;
    }

    public TopRightMenu addMenuList(List<MenuItem> list) {
        // Appends to the list, so repeated calls accumulate items, duplicates included, and
        // positions count across everything added.
        menuItemList.addAll(list);
        return this;
    }

    public List<MenuItem> getMenuItemList() {
        // Returns the live list, so edits made through it show on the next showAsDropDown.
        return menuItemList;
    }

    public TopRightMenu setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        onMenuItemClickListener = listener;
        return this;
    }

    public void showAsDropDown(View anchor) {
        // Rows are rebuilt on every show, so they follow the current list and showIcon; clearing
        // first keeps repeated calls from duplicating rows.
        mMenuLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        for (int i = 0; i < menuItemList.size(); i++) {
            MenuItem item = menuItemList.get(i);
            // Inflating with the parent but attachToRoot false gives the row layout params from
            // mMenuLayout; addView below attaches it.
            View row = inflater.inflate(R.layout.lib_trm_item, mMenuLayout, false);
            ImageView icon = (ImageView) row.findViewById(R.id.lib_trm_icon);
            // A zero icon id hides the icon view even when showIcon is true.
            if (showIcon && item.getIcon() != 0) {
                icon.setImageResource(item.getIcon());
            } else {
                icon.setVisibility(View.GONE);
            }
            ((TextView) row.findViewById(R.id.lib_trm_text)).setText(item.getText());
            // Final copy of the loop index for the listener; it equals the item's index in the
            // combined list, e.g. the third item added reports 2.
            final int position = i;
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup is dismissed first, so the window alpha is already back to 1 when
                    // the listener runs.
                    mPopupWindow.dismiss();
                    if (onMenuItemClickListener != null) {
                        onMenuItemClickListener.onMenuItemClick(position);
                    }
                }
            });
            mMenuLayout.addView(row);
        }
        mPopupWindow.setWidth(popWidth);
        // When needAnimationStyle is false this forces 0 (no animation); otherwise it uses
        // animationStyle, which is -1 unless set.
        mPopupWindow.setAnimationStyle(needAnimationStyle ? animationStyle : 0);
        // 右边与按钮右边对齐
        mPopupWindow.showAsDropDown(anchor, 0, 0, Gravity.END);
        if (dimBackground) {
            // The whole activity window becomes 70% opaque while the menu shows.
            setBackgroundAlpha(0.7f);
        }
    }

    private void setBackgroundAlpha(float alpha) {
        // The window's attribute object is modified and then set back, which applies the new
        // alpha.
        WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
        lp.alpha = alpha;
        mContext.getWindow().setAttributes(lp);
    }

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position);
    }
}
