package com.meltabex.bglast.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages over tab fragments. The list holds support Fragments, typed Object by its callers.
 */
public class ChatGiftListAdapter extends FragmentPagerAdapter {
    private ArrayList<Object> fragments;

    public ChatGiftListAdapter(FragmentManager fm, ArrayList<Object> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return (Fragment) fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
