/*
 * Shows a full-width dialog at the bottom of the screen with one text row per MenuItem above a
 * fixed cancel row. setMenuItems must run before the dialog is built, because onCreateDialog reads
 * the list only once. Each row's click goes to that item's own MenuItemOnClickListener, while
 * cancel just dismisses. onStart then restyles the window that onCreateDialog created.
 */
package com.evmedex.bottompopfragmentmenu;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evmedex.evydress.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 屏幕底部弹出的菜单: 各项一行, 最下面是"取消".
 */
public class BottomMenuFragment extends DialogFragment {
    /**
     * Starts empty, so a menu shown without items still opens with only the cancel row.
     * setMenuItems keeps the given reference rather than copying it.
     */
    private List<MenuItem> menuItems = new ArrayList<>();

    public void setMenuItems(List<MenuItem> menuItems) {
        this.menuItems = menuItems;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.lib_bottom_menu, null);
        LinearLayout itemsLayout = (LinearLayout) view.findViewById(R.id.lib_bottom_menu_items);
        for (MenuItem item : menuItems) {
            // Inflating against itemsLayout with attachToRoot false applies the row layout's
            // LinearLayout parameters; addView then appends rows in list order.
            TextView textView = (TextView) inflater.inflate(R.layout.lib_bottom_menu_item, itemsLayout, false);
            textView.setText(item.getText());
            textView.setOnClickListener(item.getMenuItemOnClickListener());
            itemsLayout.addView(textView);
        }
        view.findViewById(R.id.lib_bottom_menu_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        dialog.setContentView(view);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Styling happens here, after super.onStart, because the window exists only once
        // onCreateDialog has run. The transparent background lets the layout's own background
        // show.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
