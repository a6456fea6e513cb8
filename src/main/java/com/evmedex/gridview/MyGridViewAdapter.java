/*
 * Feeds a grid of program entries from four parallel arrays set by the caller: prognames gives the
 * count and the text, progids the item ids, images the icons and prognos part of the hint. All
 * arrays start empty, so the grid shows nothing until setPrognames is called.
 */
package com.evmedex.gridview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmedex.evydress.R;

/**
 * 程序菜单格子: 图标 + 程序名; 程序名 TextView (text_progname) 的 hint 为 "progno|progid".
 * 图标为 0 时用默认图标.
 */
public class MyGridViewAdapter extends BaseAdapter {
    private Context mContext;
    private int[] images = new int[0];
    /**
     * progids and prognos must be at least as long as prognames, because getView and getItemId
     * index them by the same position.
     */
    private int[] progids = new int[0];
    private String[] prognames = new String[0];
    private String[] prognos = new String[0];

    public MyGridViewAdapter(Context context) {
        mContext = context;
    }

    public void setImages(int[] images) {
        this.images = images;
    }

    public void setProgids(int[] progids) {
        this.progids = progids;
    }

    public void setPrognames(String[] prognames) {
        this.prognames = prognames;
    }

    public void setPrognos(String[] prognos) {
        this.prognos = prognos;
    }

    @Override
    public int getCount() {
        return prognames.length;
    }

    @Override
    public Object getItem(int position) {
        return prognames[position];
    }

    @Override
    public long getItemId(int position) {
        return progids[position];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates only when no recycled view is offered; a recycled cell is refilled by the
            // lines below.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.lib_gridview_item, parent, false);
        }
        ImageView imageView = (ImageView) convertView.findViewById(R.id.lib_grid_icon);
        TextView textView = (TextView) convertView.findViewById(R.id.text_progname);
        // Positions past the end of images count as 0, so images may be shorter than prognames.
        int image = position < images.length ? images[position] : 0;
        imageView.setImageResource(image != 0 ? image : R.drawable.lib_gridview_icon);
        textView.setText(prognames[position]);
        textView.setHint(prognos[position] + "|" + progids[position]);
        return convertView;
    }
}
