/*
 * Shows nearby users, with each row giving name and age, distance, a self-description, a level
 * badge, an online marker and an avatar chosen by gender. The adapter owns its list: the
 * constructor and updateDate both copy the caller's entries into it, so later changes to the
 * caller's list reach the rows only through updateDate. getView reuses rows through a holder kept
 * as the view's tag and re-requests the avatar from Glide on every bind.
 */
package com.meltabex.bglast.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.makeramen.roundedimageview.RoundedImageView;
import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;
import com.meltabex.bglast.bean.NearbyInfo;

import java.util.ArrayList;
import java.util.List;

public class NearbyAdapter extends BaseAdapter {
    private Context context;
    private List<NearbyInfo> list = new ArrayList<NearbyInfo>();

    public NearbyAdapter(List<NearbyInfo> list, Context context) {
        // Entries are copied into the adapter's own list, so clearing it in updateDate never
        // empties the caller's list.
        this.list.addAll(list);
        this.context = context;
    }

    /**
     * Clears and refills the same list instance, then redraws; an empty argument leaves an empty
     * list.
     */
    public void updateDate(List<NearbyInfo> list) {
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
        // A recycled row already carries the holder that was stored in its tag when it was first
        // inflated.
        if (view != null) {
            holderView = (HolderView) view.getTag();
        } else {
            view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_nearby, null);
            holderView = new HolderView();
            view.setTag(holderView);
            holderView.tv_nameage = (TextView) view.findViewById(R.id.tv_onlinename);
            holderView.tv_add = (TextView) view.findViewById(R.id.tv_onlineaddress);
            holderView.tv_news = (TextView) view.findViewById(R.id.tv_onlinenews);
            holderView.onlineIconIv = (RoundedImageView) view.findViewById(R.id.iv_main_head);
            holderView.onlinVipImage = (ImageView) view.findViewById(R.id.online_vip_img);
            holderView.isOnline = (ImageView) view.findViewById(R.id.iv_main_head_isonline);
            holderView.isUnOnline = (ImageView) view.findViewById(R.id.iv_main_head_isunonline);
        }

        // Example: name X and age 25 display as "X,25".
        holderView.tv_nameage.setText(list.get(i).getName() + "," + list.get(i).getAge());

        holderView.tv_add.setText(list.get(i).getDistance());

        holderView.tv_news.setText(list.get(i).getAboutmyself());


        // Level 0 hides the badge, 1 shows the lanzuan drawable and 2 shows the huangguan
        // drawable; any other level leaves the badge as the recycled row last had it.
        switch (list.get(i).getLevel()) {
            case 0:
                holderView.onlinVipImage.setVisibility(View.GONE);
                break;
            case 1:
                holderView.onlinVipImage.setVisibility(View.VISIBLE);
                holderView.onlinVipImage.setImageResource(R.drawable.lanzuan);
                break;
            case 2:
                holderView.onlinVipImage.setVisibility(View.VISIBLE);
                holderView.onlinVipImage.setImageResource(R.drawable.huangguan);
                break;
        }

        // A login state of 1 shows the online marker and hides the offline one, and every other
        // value does the reverse. Both markers are set on each bind, so a recycled row never keeps
        // the previous user's state.
        int current = list.get(i).getLoginstate();
        if (current == 1) {
            holderView.isOnline.setVisibility(View.VISIBLE);
            holderView.isUnOnline.setVisibility(View.INVISIBLE);
        } else {
            holderView.isUnOnline.setVisibility(View.VISIBLE);
            holderView.isOnline.setVisibility(View.INVISIBLE);
        }

        String iconUrl;
        iconUrl = list.get(i).getIconUrl();

        String gender = list.get(i).getGender();
        RequestOptions options;
        // Gender "1" uses the pageman placeholder, error image and fallback URI, and every other
        // value uses the pagewomen ones. An empty or null icon URL loads the fallback URI instead,
        // and dontAnimate stops Glide's transition when the image appears. getGender must not
        // return null, because equals is called on it.
        if (gender.equals("1")) {
            options = new RequestOptions()
                    .placeholder(R.drawable.pageman)
                    .error(R.drawable.pageman)
                    .dontAnimate();
            Glide.with(context).load(TextUtils.isEmpty(iconUrl) ? Contants.pagemanUri : iconUrl).apply(options).into(holderView.onlineIconIv);
        } else {
            options = new RequestOptions()
                    .placeholder(R.drawable.pagewomen)
                    .error(R.drawable.pagewomen)
                    .dontAnimate();
            Glide.with(context).load(TextUtils.isEmpty(iconUrl) ? Contants.pagewomenUri : iconUrl).apply(options).into(holderView.onlineIconIv);
        }
        return view;
    }

    /**
     * Holds the row's child views once they have been found, so recycled rows skip findViewById.
     */
    static class HolderView {
        TextView tv_nameage;
        TextView tv_age;
        TextView tv_add;
        TextView tv_news;
        RoundedImageView onlineIconIv;
        ImageView onlinVipImage;
        ImageView isOnline;
        ImageView isUnOnline;
    }
}
