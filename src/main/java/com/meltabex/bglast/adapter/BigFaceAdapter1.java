package com.meltabex.bglast.adapter;

import android.content.Context;

import com.meltabex.bglast.R;
import com.meltabex.bglast.util.ChatEmoji;

import java.util.List;

/**
 * A page of big stickers (ChatEmoji, such as the DADA set): SmallFaceAdapter in the big-face cell
 * that BigFaceAdapter uses for downloaded packs.
 */
public class BigFaceAdapter1 extends SmallFaceAdapter {

    public BigFaceAdapter1(Context ctx, List<ChatEmoji> emojis) {
        super(ctx, emojis, R.layout.item_big_face, R.id.im_big_face);
    }
}
