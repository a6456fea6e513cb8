/*
 * Shows a grid of colour checkboxes from a list of Colorcode entries and keeps selectColor as the
 * entries whose selbj is 1. The selection changes four ways: onDataChange rebuilds it from a new
 * list, choiceData selects or clears every entry, a checkbox tap toggles one entry, and getView
 * adds or drops the bound entry to match its selbj. Each tap reports type 0 to the optional
 * onCheckedStateListener.
 */
package com.evmedex.evydress.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.evmedex.evydress.R;
import com.evmedex.evydress.model.Colorcode;

import java.util.ArrayList;
import java.util.List;

public class ColorGridViewAdapter extends BaseAdapter {

    private onCheckedStateListener listener; // checkbox勾选回调函数
    private Context context;
    private LayoutInflater inflater;
    private ViewHolder viewHolder = null;
    private String name;
    private List<Colorcode> list;
    /**
     * Live selection; getSelectColor and getData both return this same list object, so callers see
     * later changes.
     */
    private List<Colorcode> selectColor = new ArrayList<>();
    public List<Colorcode> getSelectColor(){
        return selectColor;
    }
    /**
     * The selection is emptied here and refilled from selbj of the new list.
     * Returns the new row count.
     */
    public int onDataChange(List<Colorcode> list){
        // Example: entries with selbj 1, 0, 1 leave the first and third selected and the call
        // returns 3; a null list leaves nothing selected and returns 0.
        this.selectColor.clear();
        this.list = list;
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getSelbj() == 1) {
                    selectColor.add(list.get(i));
                }
            }
        }
        notifyDataSetChanged();
        return getCount();
    }

    /**
     * Sets selbj on every entry to the given value; only 1 refills the selection, and any other
     * value leaves it empty. The list must be non-null here, unlike in getCount.
     */
    public void choiceData(int selbj) {
        this.selectColor.clear(); //刷新 颜色勾选列表
        if (selbj == 1) {
            for (int i = 0; i < list.size(); i++) {
                list.get(i).setSelbj(selbj);
                selectColor.add(list.get(i));
            }
        } else {
            for (int i = 0; i < list.size(); i++) {
                list.get(i).setSelbj(selbj);
            }
        }
        notifyDataSetChanged();
    }

    public List<Colorcode> getData() {
        return selectColor;
    }

    /**
     * Empties the stored list in place, so the list object the caller passed in is emptied too.
     */
    public void clear() {
        list.clear();
        selectColor.clear();
        notifyDataSetChanged();
    }

    public ColorGridViewAdapter(Context context, List<Colorcode> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        if (list == null) {
            return 0;
        } else {
            return list == null ? 0 : list.size();
        }
    }

    @Override
    public Object getItem(int arg0) {
        return list.get(arg0);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.waremadd_gv_item, null);
            viewHolder.cb = (CheckBox) convertView.findViewById(R.id.cb_waremadd_itme);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Colorcode map = list.get(position);
        name = map.getColorname();
        viewHolder.cb.setText(name);
        final int selbj = map.getSelbj();
        // A tap decides from membership in selectColor, not from the checkbox, and flips selbj to
        // match; checkState is read after the CheckBox has toggled itself and is only passed on to
        // the listener.
        viewHolder.cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println(">>>>>  ColorGridViewAdapter viewHolder.cb.setOnClickListener");

                boolean checkState = ((CheckBox) v).isChecked();

                if (selectColor.contains(list.get(position))) {
                    list.get(position).setSelbj(0);
                    selectColor.remove(list.get(position));
                } else {
                    list.get(position).setSelbj(1);
                    selectColor.add(list.get(position));
                }

                System.out.println(">>>>>  ColorGridViewAdapter viewHolder.cb.setOnClickListener listener="+listener);

                if (listener != null) {
                    listener.onCheckedState(0, checkState); // 0---颜色
                }

            }
        });

        // Each binding re-syncs the selection with selbj, so an entry whose flag changed elsewhere
        // is added or dropped when its row is next drawn.
        if (selbj == 1) {
            viewHolder.cb.setChecked(true);
            if (!selectColor.contains(list.get(position))) {
                selectColor.add(list.get(position));
            }
        } else {
            if (selectColor.contains(list.get(position))) {
                selectColor.remove(list.get(position));
            }
            viewHolder.cb.setChecked(false);
        }
        return convertView;
    }

    class ViewHolder {
        CheckBox cb;
    }

    public void setOnCheckedStateListener(onCheckedStateListener listener) {
        this.listener = listener;
    }

    public interface onCheckedStateListener {
        void onCheckedState(int type, boolean check);
    }
}
