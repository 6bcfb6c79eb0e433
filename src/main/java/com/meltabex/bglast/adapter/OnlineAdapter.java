/*
 * Shows online users in a list, with each row giving name and age, address, a self-description, a
 * level badge, an online marker and a gender-based avatar. The adapter copies entries into its own
 * list in the constructor and in updateDate, so only updateDate changes what is displayed. Rows
 * are recycled through a holder kept in the view tag, and avatars are loaded through the shared
 * Contants.imageLoader.
 */
package com.meltabex.bglast.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;
import com.meltabex.bglast.bean.OnlineInfo;

import java.util.ArrayList;
import java.util.List;

public class OnlineAdapter extends BaseAdapter {
    private Context context;
    private List<OnlineInfo> list = new ArrayList<OnlineInfo>();

    public OnlineAdapter(List<OnlineInfo> list, Context context) {
        // Copies the entries rather than keeping the caller's list, so the later clear in
        // updateDate affects only this adapter.
        this.list.addAll(list);
        this.context = context;
    }

    /**
     * Replaces the contents in place and redraws; the list field itself is never reassigned.
     */
    public void updateDate(List<OnlineInfo> list) {
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        HolderView holderView;
        // Reuses the holder stored in the tag when the row was first inflated.
        if (view != null) {
            holderView = (HolderView) view.getTag();
        } else {
            view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.listadpter, null);
            holderView = new HolderView();
            view.setTag(holderView);
            holderView.tv_nameage = (TextView) view.findViewById(R.id.tv_onlinename);
            holderView.tv_add = (TextView) view.findViewById(R.id.tv_onlineaddress);
            holderView.tv_news = (TextView) view.findViewById(R.id.tv_onlinenews);
            holderView.onlineIconIv = (ImageView) view.findViewById(R.id.iv_main_head);
            holderView.onlinVipImage = (ImageView)view.findViewById(R.id.online_vip_img) ;
            holderView.isOnline=(ImageView)view.findViewById(R.id.iv_main_head_isonline);
            holderView.isUnOnline=(ImageView)view.findViewById(R.id.iv_main_head_isunonline);
        }
        // Example: name X and age 30 render as "X,30".
        holderView.tv_nameage.setText(list.get(i).getName()+","+list.get(i).getAge());
        holderView.tv_add.setText(list.get(i).getAddress());
        holderView.tv_news.setText(list.get(i).getAboutmyself());

        // Level 0 hides the badge, 1 shows lanzuan and 2 shows huangguan; other levels leave the
        // badge unchanged from the recycled row.
        switch (list.get(i).getLevel()){
            case 0:holderView.onlinVipImage.setVisibility(View.GONE);
                break;
            case 1:holderView.onlinVipImage.setVisibility(View.VISIBLE);
                holderView.onlinVipImage.setImageResource(R.drawable.lanzuan);
                break;
            case 2:holderView.onlinVipImage.setVisibility(View.VISIBLE);
                holderView.onlinVipImage.setImageResource(R.drawable.huangguan);
                break;
        }

        // Only a login state of 1 counts as online. Both markers are set on each bind so recycled
        // rows show the current user's state.
        int current = list.get(i).getLoginstate();
        if(current == 1){
            holderView.isOnline.setVisibility(View.VISIBLE);
            holderView.isUnOnline.setVisibility(View.INVISIBLE);
        }else{
            holderView.isUnOnline.setVisibility(View.VISIBLE);
            holderView.isOnline.setVisibility(View.INVISIBLE);
        }

        String iconUrl=list.get(i).getIconUrl();
        String gender = list.get(i).getGender();
        // Gender "1" gets the pageman default and fallback, and anything else gets pagewomen. A
        // null, empty or whitespace-only URL, caught through trim, loads the fallback URI.
        // getGender must be non-null.
        if (gender.equals("1")) {
            Contants.imageLoader.defaultImage(R.drawable.pageman).
                    loadImage(iconUrl==null||iconUrl.trim().equals("")?Contants.pagemanUri:iconUrl, holderView.onlineIconIv, ImageView.ScaleType.FIT_XY, ImageView.ScaleType.FIT_XY);
        } else {
            Contants.imageLoader.defaultImage(R.drawable.pagewomen).
                    loadImage(iconUrl==null||iconUrl.trim().equals("")?Contants.pagewomenUri:iconUrl, holderView.onlineIconIv, ImageView.ScaleType.FIT_XY, ImageView.ScaleType.FIT_XY);
        }
        return view;
    }

    static class HolderView {
        TextView tv_nameage;
        TextView tv_age;
        TextView tv_add;
        TextView tv_news;
        ImageView onlineIconIv;
        ImageView onlinVipImage;
        ImageView isOnline;
        ImageView isUnOnline;
    }
}
