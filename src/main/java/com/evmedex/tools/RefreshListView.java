/*
 * A plain ListView subclass with no added behaviour; its two constructors pass straight through so
 * it can be created in code or inflated from XML.
 */
package com.evmedex.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 列表视图; 本程序中只用作 BaseNoteSrActivity.listView 字段的类型.
 */
public class RefreshListView extends ListView {
    public RefreshListView(Context context) {
        super(context);
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
