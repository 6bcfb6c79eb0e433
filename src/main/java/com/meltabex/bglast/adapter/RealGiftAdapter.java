/*
 * Lists gifts, with each row showing a gift image, its name, a description and a price in gold.
 * The adapter keeps its own copy of the entries and refills it in place through updateUI, which
 * then redraws. getView recycles rows through a holder kept as the view's tag and loads images
 * through the shared Contants.imageLoader.
 */
package com.meltabex.bglast.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;
import com.meltabex.bglast.bean.RealGift;

import java.util.ArrayList;
import java.util.List;

public class RealGiftAdapter extends BaseAdapter {

    private Context context;
    private List<RealGift> list;

    public RealGiftAdapter(Context context,List<RealGift> list) {
        this.context=context;
        // Copies the entries, so the clear in updateUI never empties the caller's list.
        this.list=new ArrayList<RealGift>();
        this.list.addAll(list);
    }
    /**
     * Clears and refills the adapter's own list, then redraws; passing an empty list empties the
     * display.
     */
    public void updateUI(List<RealGift> datas) {
        this.list.clear();
        this.list.addAll(datas);
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return list.size();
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
    public View getView(int arg0, View view, ViewGroup arg2) {
        RealGiftView rv=null;
        // First use of a row: inflate it, find its views once and store them in the tag for later
        // binds.
        if(view==null){
            view=View.inflate(context,R.layout.real_gift_adapter,null);
            rv=new RealGiftView();
            rv.iv_icon=(ImageView) view.findViewById(R.id.iv_real_gift_image);
            rv.tv_name=(TextView) view.findViewById(R.id.tv_real_gift_name);
            rv.tv_description=(TextView) view.findViewById(R.id.tv_real_gift_description);
            rv.tv_money=(TextView) view.findViewById(R.id.tv_real_gift_price);
            view.setTag(rv);
        }else{
            rv=(RealGiftView) view.getTag();
        }
        String iconUrl = list.get(arg0).getGiftIamge();
        // A null, empty or whitespace-only image URL loads Contants.imageErrorUri, and the error
        // drawable stands in until the image arrives.
        Contants.imageLoader.defaultImage(R.drawable.error).
                loadImage(iconUrl == null || iconUrl.trim().equals("") ? Contants.imageErrorUri : iconUrl, rv.iv_icon,
                        ImageView.ScaleType.CENTER_CROP, ImageView.ScaleType.CENTER_CROP);
        rv.tv_name.setText(list.get(arg0).getName());
        rv.tv_description.setText(list.get(arg0).getGiftIntroduce());
        // Example: a money value of 50 displays as "50 Gold".
        rv.tv_money.setText(list.get(arg0).getMoney()+" Gold");
        return view;
    }

    /**
     * Holds one row's child views so recycled rows skip findViewById.
     */
    static class RealGiftView{
        ImageView iv_icon;
        TextView  tv_name;
        TextView  tv_description;
        TextView  tv_money;
    }
}
