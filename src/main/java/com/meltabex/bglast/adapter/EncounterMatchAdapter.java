package com.meltabex.bglast.adapter;

import android.content.Context;
import android.os.Handler;

import com.meltabex.bglast.bean.Encounter;

import java.util.List;

/**
 * Rows of the match tab. A match is a like of mine that was returned, so its row is the "who I
 * like" row: chat, gift, and removing the like (which ends the match), reported to the handler
 * as in the other tabs.
 */
public class EncounterMatchAdapter extends EncounterILikeAdapter {

    public EncounterMatchAdapter(Context context, List<Encounter> list, Handler handler) {
        super(context, list, handler);
    }
}
