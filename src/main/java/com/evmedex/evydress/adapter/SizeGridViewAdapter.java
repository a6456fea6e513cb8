/*
 * Shows a grid of size checkboxes from a list of Sizecode entries and keeps selectSize as the
 * entries whose selbj is 1. onDataChange rebuilds the selection from a new list, choiceData marks
 * or unmarks every entry, a checkbox tap toggles one entry, and getView re-syncs the bound entry
 * with its flag. Each tap reports type 1 to the optional onCheckedStateListener, which is how a
 * shared listener tells it apart from the colour grid.
 */
package com.evmedex.evydress.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.evmedex.evydress.R;
import com.evmedex.evydress.model.Sizecode;

import java.util.ArrayList;
import java.util.List;

public class SizeGridViewAdapter extends BaseAdapter {
    private onCheckedStateListener listener; // checkbox勾选回调函数
    private Context context;
    private LayoutInflater inflater;
    private ViewHolder viewHolder = null;
    private String name;
    private List<Sizecode> list;
    /**
     * Live selection, returned as the same object by getSelectSize and getData.
     */
    private List<Sizecode> selectSize = new ArrayList<>();

    public List<Sizecode> getSelectSize(){
        return selectSize;
    }

    /**
     * The selection is emptied here and rebuilt from selbj for every entry. Returns
     * the new row count.
     */
    public int onDataChange(List<Sizecode> list){
        // Example: sizes with selbj 0, 1, 1 give a selection of the second and third and a return
        // of 3; a null list gives an empty selection and 0.
        this.selectSize.clear();
        this.list = list;
        if (list != null) {
            for (Sizecode s : list) {
                if (s.getSelbj() == 1) {
                    selectSize.add(s);
                }
            }
        }
        notifyDataSetChanged();
        return getCount();
    }


    public void clear() {
        // Clears the stored list in place, which empties the caller's own list object as well.
        list.clear();
        selectSize.clear();
        notifyDataSetChanged();
    }

    public List<Sizecode> getData() {
        return selectSize;
    }

    /**
     * Writes the given flag into every entry; only 1 adds them all to the selection. The list must
     * be non-null here.
     */
    public void choiceData(int selbj) {
        selectSize.clear();
        if (selbj == 1) {
            for (int i = 0; i < list.size(); i++) {
                list.get(i).setSelbj(selbj);
                selectSize.add(list.get(i));
            }
        } else {
            for (int i = 0; i < list.size(); i++) {
                list.get(i).setSelbj(selbj);
            }
        }
        notifyDataSetChanged();
    }

    public SizeGridViewAdapter(Context context, List<Sizecode> list) {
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
    public long getItemId(int arg0) {
        return arg0;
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
        Sizecode map = list.get(position);
        name = map.getSizename();
        viewHolder.cb.setText(name);
        final int selbj = map.getSelbj();
        // Toggling is driven by whether the entry is already in selectSize, with selbj set to
        // match; the CheckBox has already flipped itself when checkState is read, and that value
        // only goes to the listener.
        viewHolder.cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println(">>>>>  SizeGridViewAdapter viewHolder.cb.setOnClickListener");

                boolean checkState = ((CheckBox) v).isChecked();
                if (selectSize.contains(list.get(position))) {
                    list.get(position).setSelbj(0);
                    selectSize.remove(list.get(position));
                } else {
                    list.get(position).setSelbj(1);
                    selectSize.add(list.get(position));
                }

                System.out.println(">>>>>  SizeGridViewAdapter viewHolder.cb.setOnClickListener listener="+listener);


                if (listener != null) {
                    listener.onCheckedState(1, checkState); // 1---尺码
                }

            }
        });

        // Drawing a row keeps selectSize in step with selbj, adding the entry if flagged and
        // removing it if not.
        if (selbj == 1) {
            viewHolder.cb.setChecked(true);
            if (!selectSize.contains(list.get(position))) {
                selectSize.add(list.get(position));
            }
        } else {
            if (selectSize.contains(list.get(position))) {
                selectSize.remove(list.get(position));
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
