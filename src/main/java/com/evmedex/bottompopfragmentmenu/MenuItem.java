/*
 * Holds the text, style and click listener of one BottomMenuFragment row, which reads the text and
 * listener when it builds its rows.
 */
package com.evmedex.bottompopfragmentmenu;

/**
 * BottomMenuFragment 的一项: 文字、样式和点击处理.
 */
public class MenuItem {
    private String text;
    private MenuItemStyle style = MenuItemStyle.COMMON;
    /**
     * When left null, the row's TextView gets a null click listener and tapping it runs nothing.
     */
    private MenuItemOnClickListener menuItemOnClickListener;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setStyle(MenuItemStyle style) {
        this.style = style;
    }

    public MenuItemOnClickListener getMenuItemOnClickListener() {
        return menuItemOnClickListener;
    }

    public void setMenuItemOnClickListener(MenuItemOnClickListener menuItemOnClickListener) {
        this.menuItemOnClickListener = menuItemOnClickListener;
    }

    public enum MenuItemStyle {
        COMMON
    }
}
