/*
 * Holds a fixed array of labels plus one selected index, and renders each label with a radio
 * button that is checked only at the matching position. A change of index shows on the next
 * getView pass.
 */
package com.meltabex.bglast.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.meltabex.bglast.R;

/**
 * Report reasons as a single-choice list: the row at the selected position is checked. None is
 * checked until setSelectPosition is called; the caller then refreshes the list.
 */
public class JuBaoAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private String[] jubaoArray;
    /**
     * -1 matches no position, so no row is checked; any other out-of-range value behaves the same
     * way.
     */
    private int selectPosition = -1;

    public JuBaoAdapter(Context context, String[] jubaoArray) {
        inflater = LayoutInflater.from(context);
        this.jubaoArray = jubaoArray;
    }

    public void setSelectPosition(int position) {
        // The index is only stored here; rows already drawn keep their state until the list
        // redraws them.
        selectPosition = position;
    }

    @Override
    public int getCount() {
        return jubaoArray.length;
    }

    @Override
    public Object getItem(int position) {
        return jubaoArray[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_jubao, null);
            holder = new ViewHolder();
            holder.text = (TextView) convertView.findViewById(R.id.jubao_item_text);
            holder.check = (RadioButton) convertView.findViewById(R.id.jubao_item_check);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.text.setText(jubaoArray[position]);
        // The checked state is set on every bind, so a recycled row that was checked is cleared.
        // With position 2 selected, row 2 is checked and all others are unchecked.
        holder.check.setChecked(position == selectPosition);
        return convertView;
    }

    /**
     * Caches the row's two child views so rebinding skips findViewById.
     */
    static class ViewHolder {
        TextView text;
        RadioButton check;
    }
}
