/*
 * Backs a horizontal strip of avatars with a private copy of an encounter list. getView reuses
 * cell views through their tag and passes each avatar to the shared image loader, with a
 * placeholder chosen by gender.
 */
package com.meltabex.bglast.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;
import com.meltabex.bglast.bean.Encounter;

import java.util.ArrayList;
import java.util.List;

/**
 * Round avatars of the users on the main screen's wall strip, in list order.
 */
public class HorizontalListViewAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * A copy, so later changes to the caller's list are not shown until updateDate is called.
     */
    private List<Encounter> encounters;

    /** Keeps a copy of the list; updateDate replaces it. */
    public HorizontalListViewAdapter(Context context, List<Encounter> encounters) {
        inflater = LayoutInflater.from(context);
        this.encounters = new ArrayList<Encounter>(encounters);
    }

    public void updateDate(List<Encounter> encounters) {
        this.encounters = new ArrayList<Encounter>(encounters);
        // Notifying after the swap redraws the strip with the new copy.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return encounters.size();
    }

    @Override
    public Object getItem(int position) {
        return encounters.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable across updates.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView icon;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_horizontal_list, parent, false);
            icon = (ImageView) convertView.findViewById(R.id.horizontal_list_icon);
            // The tag holds the ImageView itself, so no holder class is needed.
            convertView.setTag(icon);
        } else {
            icon = (ImageView) convertView.getTag();
        }
        Encounter encounter = encounters.get(position);
        String url = encounter.getIconUrl();
        // Gender "1" gets the male default picture, any other the female one; so does an empty URL.
        boolean man = "1".equals(encounter.getGender());
        // Example: gender "2" with url " " loads Contants.pagewomenUri with the pagewomen
        // placeholder; gender "1" with a real URL loads that URL with the pageman placeholder.
        Contants.imageLoader.defaultImage(man ? R.drawable.pageman : R.drawable.pagewomen).loadImage(
                (url == null || url.trim().equals("")) ? (man ? Contants.pagemanUri : Contants.pagewomenUri) : url,
                icon, ScaleType.CENTER_CROP, ScaleType.CENTER_CROP);
        return convertView;
    }
}
