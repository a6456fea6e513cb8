/*
 * Holds an icon resource id and the label text for one TopRightMenu row; an icon id of 0 hides the
 * icon.
 */
package com.evmedex.toprightmenu;

/**
 * TopRightMenu 的一项: 图标资源与文字.
 */
public class MenuItem {
    private int icon;
    private String text;

    public MenuItem(int icon, String text) {
        this.icon = icon;
        this.text = text;
    }

    public int getIcon() {
        return icon;
    }

    public String getText() {
        return text;
    }
}
