/*
 * Renders one profile-details page as a single list item. getCount is fixed at 1, and getView
 * inflates a fresh layout on every call, sets a heading made of the infoabout string followed by
 * Contants.friendName, and copies the value array into fourteen text fields. updateData swaps the
 * whole array and redraws the page. The array must hold at least 14 entries, because getView reads
 * indices 0 through 13 without checking its length.
 */
package com.meltabex.bglast.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;

public class OtherPageAboutAdapter  extends BaseAdapter {
    private LayoutInflater inflater;
    private String[] mValues;
    private Context context;
    public OtherPageAboutAdapter(Context context,String[] values){
        inflater = LayoutInflater.from(context);
        this.mValues=values;
        this.context=context;
    }
    /**
     * Keeps the new array by reference and triggers a redraw, which re-inflates the page with the
     * new values.
     */
    public void updateData(String[] values){
        mValues=values;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        // The whole page is this one row.
        return 1;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new layout is inflated on each call and the passed view is not reused; with one row
        // this means one inflation per redraw.
        View item = inflater.inflate(R.layout.activity_other_page_about, null);
        TextView pageText1 = (TextView) item.findViewById(R.id.other_page_text_1);
        TextView pageText2 = (TextView) item.findViewById(R.id.other_page_text_2);
        TextView pageText03 = (TextView) item.findViewById(R.id.other_page_text_03);
        TextView pageText3 = (TextView) item.findViewById(R.id.other_page_text_3);
        TextView pageText4 = (TextView) item.findViewById(R.id.other_page_text_4);
        TextView pageText5 = (TextView) item.findViewById(R.id.other_page_text_5);
        TextView pageText6 = (TextView) item.findViewById(R.id.other_page_text_6);
        TextView pageText7 = (TextView) item.findViewById(R.id.other_page_text_7);
        TextView pageText8 = (TextView) item.findViewById(R.id.other_page_text_8);
        TextView pageText9 = (TextView) item.findViewById(R.id.other_page_text_9);
        TextView pageText10 = (TextView) item.findViewById(R.id.other_page_text_10);
        TextView pageText11 = (TextView) item.findViewById(R.id.other_page_text_11);
        TextView pageText12 = (TextView) item.findViewById(R.id.other_page_text_12);
        TextView pageText13 = (TextView) item.findViewById(R.id.other_page_text_13);

        TextView aboutOther = (TextView) item.findViewById(R.id.about_other);
        // The heading reads Contants.friendName when the row is drawn, so a changed name shows up
        // on the next redraw.
        aboutOther.setText(context.getResources().getString(R.string.infoabout)+Contants.friendName);

        // Null or empty entries are skipped, so that field keeps whatever text the layout defines.
        // Indices 0 to 12 fill fields 1 to 13 in order.
        if(mValues[0]!=null&&mValues[0].length()>0){
            pageText1.setText(mValues[0]);
        }
        if(mValues[1]!=null&&mValues[1].length()>0){
            pageText2.setText(mValues[1]);
        }
        if(mValues[2]!=null&&mValues[2].length()>0){
            pageText3.setText(mValues[2]);
        }
        if(mValues[3]!=null&&mValues[3].length()>0){
            pageText4.setText(mValues[3]);
        }
        if(mValues[4]!=null&&mValues[4].length()>0){
            pageText5.setText(mValues[4]);
        }
        if(mValues[5]!=null&&mValues[5].length()>0){
            pageText6.setText(mValues[5]);
        }
        if(mValues[6]!=null&&mValues[6].length()>0){
            pageText7.setText(mValues[6]);
        }
        if(mValues[7]!=null&&mValues[7].length()>0){
            pageText8.setText(mValues[7]);
        }
        if(mValues[8]!=null&&mValues[8].length()>0){
            pageText9.setText(mValues[8]);
        }
        if(mValues[9]!=null&&mValues[9].length()>0){
            pageText10.setText(mValues[9]);
        }
        if(mValues[10]!=null&&mValues[10].length()>0){
            pageText11.setText(mValues[10]);
        }
        if(mValues[11]!=null&&mValues[11].length()>0){
            pageText12.setText(mValues[11]);
        }
        if(mValues[12]!=null&&mValues[12].length()>0){
            pageText13.setText(mValues[12]);
        }
        // The last entry, index 13, fills the field named 03 rather than a fourteenth numbered
        // field.
        if(mValues[13]!=null&&mValues[13].length()>0){
            pageText03.setText(mValues[13]);
        }
        return item;
    }
}
