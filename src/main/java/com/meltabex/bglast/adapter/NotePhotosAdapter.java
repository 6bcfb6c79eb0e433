/*
 * Feeds a grid from a list of image URLs, reusing each cell view and loading the URL into it with
 * Glide. The request uses one default drawable as placeholder and error image, caches on disk,
 * disables the fade and applies a rounded-corner transform.
 */
package com.meltabex.bglast.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.meltabex.bglast.R;
import com.meltabex.bglast.widget.GlideRoundTransform;

import java.util.List;

/**
 * The photos of a note with more than one, as a grid of square-cropped, round-cornered cells,
 * loaded the way the note adapters load a single photo.
 */
public class NotePhotosAdapter extends BaseAdapter {
    private Context context;
    /**
     * Used as passed, not copied, so the count and items follow the caller's list.
     */
    private List<String> photoUrls;

    public NotePhotosAdapter(Context context, List<String> photoUrls) {
        this.context = context;
        this.photoUrls = photoUrls;
    }

    @Override
    public int getCount() {
        return photoUrls.size();
    }

    @Override
    public Object getItem(int position) {
        return photoUrls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The inflated root is cast to ImageView when loading, so item_note_photo's root must
            // be an ImageView.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_note_photo, parent, false);
        }
        // Because the same drawable serves as placeholder and error image, a failed load looks
        // like one still loading. DiskCacheStrategy.ALL keeps both the downloaded data and the
        // transformed result.
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.new_default)
                .error(R.drawable.new_default)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate()
                .transform(new GlideRoundTransform(context, 6));
        // into() on a reused view replaces the view's earlier request, so a scrolled cell does not
        // end up with a previous URL's image.
        Glide.with(context).load(photoUrls.get(position)).apply(options).into((ImageView) convertView);
        return convertView;
    }
}
