package com.meltabex.bglast.adapter;

import android.view.View;

import java.util.List;

/**
 * Pages over the face panel's page views: FunctionAdapter, which never reads its context, so none
 * is given.
 */
public class FacePagerAdapter extends FunctionAdapter {

    public FacePagerAdapter(List<View> pageViews) {
        super(null, pageViews);
    }
}
