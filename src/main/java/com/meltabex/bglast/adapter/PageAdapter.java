/*
 * Lists key and value rows from two parallel string arrays. An arrow icon appears on each row only
 * when code is 0. Every getView call inflates a fresh row without recycling.
 */
package com.meltabex.bglast.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltabex.bglast.R;

public class PageAdapter extends BaseAdapter {
    private int code;
    private LayoutInflater inflater;
    private String[] keys;
    private String[] values;
    private Context context;

    public PageAdapter(String[] key, String[] value, Context context, int codes) {
        this.context = context;
        this.values = value;
        this.keys = key;
        this.code = codes;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        int res;
        // The last key is never shown: three keys give two rows. The values array must be at least
        // as long as the number of rows shown.
        res = keys.length - 1;
        return res;
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        View item = inflater.inflate(R.layout.listpageadpter, null);
        TextView tv_key, tv_values;
        tv_key = (TextView) item.findViewById(R.id.tv_page_info_name_key);
        tv_values = (TextView) item.findViewById(R.id.tv_page_info_name_value);
        ImageView iv_next = (ImageView) item.findViewById(R.id.iv_list_next_icon);
        // Code 0 shows the arrow, while 1 and every other value hide it with GONE so it takes no
        // space.
        switch (code) {
            case 0:
                iv_next.setVisibility(View.VISIBLE);
                break;
            case 1:
                iv_next.setVisibility(View.GONE);
                break;
            default:
                iv_next.setVisibility(View.GONE);
                break;
        }

        tv_key.setText(keys[position]);
        // A null value is written as an empty string, so the row is always cleared or set on each
        // bind.
        if (values[position] != null) {
            String content = values[position];
            {
                tv_values.setText(content);
            }
        } else {
            tv_values.setText("");
        }
        return item;
    }
}
