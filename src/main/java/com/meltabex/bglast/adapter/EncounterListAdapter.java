package com.meltabex.bglast.adapter;

import android.support.v4.app.FragmentManager;

import java.util.ArrayList;

/**
 * The tab pager of the likes screens: the same as ChatGiftListAdapter.
 */
public class EncounterListAdapter extends ChatGiftListAdapter {

    public EncounterListAdapter(FragmentManager fm, ArrayList<Object> fragments) {
        super(fm, fragments);
    }
}
