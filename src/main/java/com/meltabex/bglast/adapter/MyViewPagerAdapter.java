package com.meltabex.bglast.adapter;

import android.view.View;

import java.util.List;

/**
 * The type of the public "adapter" field of the chat and comment screens, which hold a face pager
 * adapter there.
 */
public class MyViewPagerAdapter extends FacePagerAdapter {

    public MyViewPagerAdapter(List<View> pageViews) {
        super(pageViews);
    }
}
