/*
 * Supplies swipe cards built from a list of Encounter records to the swipecardsview card stack.
 * The base adapter asks for the count and the layout id, then calls onBindData with a position and
 * an inflated card view to fill. Binding looks up the card's child views, loads the avatar with
 * Glide, and sets the name, age and country text. The context and list come from the constructor
 * and are read on every bind.
 */
package com.lorentzos.swipecards;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.huxq17.swipecardsview.BaseCardAdapter;
import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;
import com.meltabex.bglast.bean.Encounter;

import java.util.List;

public class CardAdapter extends BaseCardAdapter {
    /**
     * Holds the card's child views, looked up by id; each instance is stored as the card view's
     * tag.
     */
    class ViewHolder {

        ImageView mCardImageView;
        TextView mCardName;
        TextView mCardCountry;
        TextView mCardYear;
        TextView mCardDouhao;
    }

    private Context mContext ;
    /**
     * The list passed to the constructor is used as is; getCount and onBindData read it directly,
     * so changes to it show on the next bind.
     */
    private List<Encounter> encounters;
    @Override
    public int getCount() {
        return encounters.size();
    }

    @Override
    public int getCardLayoutId() {
        return R.layout.encounteritem;
    }

    @Override
    public void onBindData(int position, View cardview) {


        // For a null or empty list, the method returns without touching the card view.
        if (encounters == null || encounters.size() == 0) {
            return;

        }
        ViewHolder viewHolder = null;
        if (null == viewHolder) {
            viewHolder = new ViewHolder();
            viewHolder.mCardImageView = cardview.findViewById(R.id.helloText);
            viewHolder.mCardName = cardview.findViewById(R.id.card_name);
            viewHolder.mCardCountry = cardview.findViewById(R.id.card_country);
            viewHolder.mCardYear = cardview.findViewById(R.id.card_year);
            viewHolder.mCardDouhao = cardview.findViewById(R.id.card_douhao);
            cardview.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) cardview.getTag();
        }
        Encounter encounter = encounters.get(position);
        String iconUrl = encounter.getIconUrl();
        Object str = iconUrl;
        // The gender value "1" picks the encounter_man placeholder and error drawable; any other
        // value, including null, picks encounter_woman. In both branches, a null or empty icon URL
        // loads Contants.pagemanUri instead.
        if ("1".equals(encounter.getGender())) {
            RequestOptions optionsman = new RequestOptions()
                    .placeholder(R.drawable.encounter_man)
                    .error(R.drawable.encounter_man)
                    .dontAnimate();
            Glide.with(mContext)
                    .load(TextUtils.isEmpty(iconUrl) ? Contants.pagemanUri : str)
                    .apply(optionsman)
                    .into(viewHolder.mCardImageView);
        } else {
            RequestOptions optionsman = new RequestOptions()
                    .placeholder(R.drawable.encounter_woman)
                    .error(R.drawable.encounter_woman)
                    .dontAnimate();
            Glide.with(mContext)
                    .load(TextUtils.isEmpty(iconUrl) ? Contants.pagemanUri : str)
                    .apply(optionsman)
                    .into(viewHolder.mCardImageView);
        }

        // Name and country are set as returned, and the age is converted to text with
        // String.valueOf.
        viewHolder.mCardName.setText(encounter.getName());
        viewHolder.mCardYear.setText(String.valueOf(encounter.getAge()));
        viewHolder.mCardCountry.setText(encounter.getCountry());
        // The separator is only shown when a country follows the age
        if (TextUtils.isEmpty(encounter.getCountry())) {
            viewHolder.mCardDouhao.setVisibility(View.GONE);
        } else {
            viewHolder.mCardDouhao.setVisibility(View.VISIBLE);
        }

    }

    public CardAdapter(Context mContext, List<Encounter> encounters) {
        this.mContext = mContext;
        this.encounters = encounters;
    }
}
