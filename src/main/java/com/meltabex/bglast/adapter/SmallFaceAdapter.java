package com.meltabex.bglast.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.meltabex.bglast.R;
import com.meltabex.bglast.util.ChatEmoji;

import java.util.List;

/**
 * One page of emoji for a face panel grid. Each cell shows the emoji's drawable; blank cells
 * (drawable id 0) stay empty. getItem gives the ChatEmoji.
 */
public class SmallFaceAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<ChatEmoji> emojis;
    private int layoutId;
    private int imageId;

    public SmallFaceAdapter(Context ctx, List<ChatEmoji> emojis) {
        this(ctx, emojis, R.layout.item_small_face, R.id.im_small_face);
    }

    /**
     * For pages whose cells use another layout; imageId is the ImageView in it.
     */
    protected SmallFaceAdapter(Context ctx, List<ChatEmoji> emojis, int layoutId, int imageId) {
        inflater = LayoutInflater.from(ctx);
        this.emojis = emojis;
        this.layoutId = layoutId;
        this.imageId = imageId;
    }

    @Override
    public int getCount() {
        return emojis.size();
    }

    @Override
    public Object getItem(int position) {
        return emojis.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView face;
        if (convertView == null) {
            convertView = inflater.inflate(layoutId, null);
            face = (ImageView) convertView.findViewById(imageId);
            convertView.setTag(face);
        } else {
            face = (ImageView) convertView.getTag();
        }
        int id = emojis.get(position).getId();
        if (id == 0) {
            face.setImageDrawable(null);
        } else {
            face.setImageResource(id);
        }
        return convertView;
    }
}
