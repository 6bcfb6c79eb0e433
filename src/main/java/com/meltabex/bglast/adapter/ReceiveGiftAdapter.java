/*
 * Shows received gifts as items holding an image and a line of text. The adapter copies entries
 * into its own list in the constructor and updateUI, and updateUI redraws once the list is
 * refilled. Images are fetched with Glide without disk caching, and rows are recycled through a
 * holder in the view tag.
 */
package com.meltabex.bglast.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;
import com.meltabex.bglast.bean.ReciveGift;

import java.util.ArrayList;
import java.util.List;

public class ReceiveGiftAdapter extends BaseAdapter {
    public Context context;
    public List<ReciveGift> list;

    public ReceiveGiftAdapter(Context context,List<ReciveGift> datas) {
        this.context=context;
        // The list is a copy, so clearing it in updateUI leaves the caller's data untouched.
        this.list=new ArrayList<ReciveGift>();
        this.list.addAll(datas);
    }
    /**
     * Refills whichever list instance the list field holds at the time, then redraws.
     */
    public void updateUI(List<ReciveGift> datas) {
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
        GiftView gView=null;
        // A recycled row reuses the holder set on it when it was first inflated.
        if(view!=null){
            gView=(GiftView) view.getTag();
        }else{
            view=View.inflate(context, R.layout.gift_adapter, null);
            gView=new GiftView();
            view.setTag(gView);
            gView.iv_gift=(ImageView) view.findViewById(R.id.iv_gift);
            gView.tv_gold=(TextView) view.findViewById(R.id.tv_gift_gold);
        }
        String url=list.get(arg0).getUrl();
        // gift_error serves as both placeholder and error image. DiskCacheStrategy.NONE keeps
        // Glide from writing these images to disk, so they are fetched again once they leave the
        // memory cache.
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.gift_error)
                .error(R.drawable.gift_error)
                .diskCacheStrategy(DiskCacheStrategy.NONE);
        // Casting both branches to Object gives the conditional one type, so load accepts either
        // Contants.imageErrorUri or the URL string. An empty or null URL uses the fallback.
        Glide.with(context).load(TextUtils.isEmpty(url) ? (Object) Contants.imageErrorUri : (Object) url).apply(options).into(gView.iv_gift);
        // The text view named for gold is filled with the sender's name.
        gView.tv_gold.setText(list.get(arg0).getSendName());
        return view;
    }
    static class GiftView{
        public ImageView iv_gift;
        public TextView tv_gold;
    }
}
