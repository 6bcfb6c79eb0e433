/*
 * Fills a photo grid from a list of Photo entries and keeps a reference to the caller's list, not
 * a copy. Each cell either shows a fixed upload tile for one reserved photo id or loads a
 * rewritten image URL through the shared Contants.imageLoader. Cells are recycled through a holder
 * kept in the view tag.
 */
package com.meltabex.bglast.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;
import com.meltabex.bglast.bean.Photo;

import java.util.List;

public class PhotoAdapter extends BaseAdapter {
    private Context context;
    private List<Photo> list;
    private GridView gd;

    public PhotoAdapter(Context context, List<Photo> list, GridView gd) {
        this.context = context;
        this.list = list;
        this.gd   = gd;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup arg2) {
         HolderView holder = null;

        if (view == null) {
            view = View.inflate(context, R.layout.ablum_grid_adpter, null);
            holder = new HolderView(view);
            view.setTag(holder);
        } else {
            holder = (HolderView) view.getTag();
        }
        // Each "_p" followed by digits becomes "_p80", so "img_p640.jpg" becomes "img_p80.jpg".
        // getUrl must return non-null here, because replaceAll is called on it.
        String url=list.get(position).getUrl().replaceAll("_p\\d+","_p80");
        // A photo with id 20141314 is drawn from the upload_photo resource instead of being
        // loaded.
        if("20141314".equals(list.get(position).getPhotoId())){
            holder.ivPhoto.setImageResource(R.drawable.upload_photo);
        }else{
            // A blank URL falls back to Contants.imageErrorUri, and picturebg is shown while
            // loading; CENTER_CROP fills the square cell.
            Contants.imageLoader.defaultImage(R.drawable.picturebg).
                    loadImage(url==null||url.trim().equals("")? Contants.imageErrorUri:url, holder.ivPhoto, ImageView.ScaleType.CENTER_CROP, ImageView.ScaleType.CENTER_CROP);
        }

        return view;
    }

    /**
     * Stores the new list by reference, so later changes the caller makes to it show up on the
     * next redraw.
     */
    public void update (List<Photo> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    class HolderView {
        public ImageView ivPhoto;

        public HolderView(View view) {
            ivPhoto = (ImageView) view.findViewById(R.id.iv_grid_photo);
        }
    }
}
