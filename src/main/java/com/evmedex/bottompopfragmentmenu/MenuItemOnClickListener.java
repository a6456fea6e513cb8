/*
 * Click listener for a BottomMenuFragment row: it closes the menu, then passes the tapped view and
 * its MenuItem to the subclass's onClickMenuItem.
 */
package com.evmedex.bottompopfragmentmenu;

import android.view.View;

/**
 * 菜单项点击: 先关闭所在的 BottomMenuFragment, 再调用 onClickMenuItem.
 */
public abstract class MenuItemOnClickListener implements View.OnClickListener {
    private BottomMenuFragment bottomMenuFragment;
    private MenuItem menuItem;

    public MenuItemOnClickListener(BottomMenuFragment bottomMenuFragment, MenuItem menuItem) {
        this.bottomMenuFragment = bottomMenuFragment;
        this.menuItem = menuItem;
    }

    @Override
    public void onClick(View v) {
        // A null fragment, or one that is no longer added, is not dismissed, but onClickMenuItem
        // still runs.
        if (bottomMenuFragment != null && bottomMenuFragment.isAdded()) {
            bottomMenuFragment.dismiss();
        }
        onClickMenuItem(v, menuItem);
    }

    public abstract void onClickMenuItem(View v, MenuItem menuItem);
}
