/*
 * Shows the images of one sticker pack in rows of four, fetching each image by its index from the
 * pack's folder on the server. The row count is the image count divided by four and rounded up.
 * Each row loads the images at indices startPosition to startPosition + 3 and hides the slots past
 * the last image. Hidden slots are set INVISIBLE rather than GONE, so a short last row keeps the
 * column positions of the full rows.
 */
package com.meltabex.bglast.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;

public class FaceMallInfoAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Images per row, used by getCount; getView hard-codes the same 4, so the two must change
     * together.
     */
    private int lineCount = 4;
    private int sizeCount;
    private String name;

    public FaceMallInfoAdapter(Context context, String name, int sizeCount) {
        inflater = LayoutInflater.from(context);
        this.sizeCount = sizeCount;
        this.name = name;
    }

    @Override
    public int getCount() {
        // Ceiling division: sizeCount 10 gives 10 / 4 = 2 plus one row for the remainder 2, so 3
        // rows; sizeCount 8 gives exactly 2 rows; 0 gives none.
        return sizeCount % lineCount > 0 ? sizeCount / lineCount + 1 : sizeCount / lineCount;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // each row shows four images
        int startPosition = position * 4;
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.facemall_info_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Image files are numbered from 0, so the URLs for a row are pack name followed by
        // startPosition.gif through (startPosition + 3).gif.
        String imgUrl = Contants.SERVER_FACEMALL_IMG + name + "/" + startPosition + ".gif";
        Object imgUri;
        imgUri = imgUrl;
        String imgUrl2 = Contants.SERVER_FACEMALL_IMG + name + "/" + (startPosition + 1) + ".gif";
        Object imgUri2;
        imgUri2 = imgUrl2;
        String imgUrl3 = Contants.SERVER_FACEMALL_IMG + name + "/" + (startPosition + 2) + ".gif";
        Object imgUri3;
        imgUri3 = imgUrl3;
        String imgUrl4 = Contants.SERVER_FACEMALL_IMG + name + "/" + (startPosition + 3) + ".gif";
        Object imgUri4;
        imgUri4 = imgUrl4;
        // The first slot loads without a bound check because every row counted by getCount holds
        // at least one image.
        Contants.imageLoader.defaultImage(R.drawable.error).loadImage(imgUri == null || imgUrl.trim().equals("") ? Contants.imageErrorUri : imgUri, holder.imageView1, ImageView.ScaleType.FIT_XY, ImageView.ScaleType.FIT_XY);
        Log.i("chendi",position+"");
        // Chooses how many of slots two to four to fill. For sizeCount 10, row 2 starts at 8: 11 <
        // 10 and 10 < 10 fail, and 9 < 10 holds, so images 8 and 9 show and slots three and four
        // are hidden.
        if (startPosition + 3 < sizeCount) {
            Contants.imageLoader.defaultImage(R.drawable.error).loadImage(imgUri2 == null || imgUrl2.trim().equals("") ? Contants.imageErrorUri : imgUri2, holder.imageView2, ImageView.ScaleType.FIT_XY, ImageView.ScaleType.FIT_XY);
            Contants.imageLoader.defaultImage(R.drawable.error).loadImage(imgUri3 == null || imgUrl3.trim().equals("") ? Contants.imageErrorUri : imgUri3, holder.imageView3, ImageView.ScaleType.FIT_XY, ImageView.ScaleType.FIT_XY);
            Contants.imageLoader.defaultImage(R.drawable.error).loadImage(imgUri4 == null || imgUrl4.trim().equals("") ? Contants.imageErrorUri : imgUri4, holder.imageView4, ImageView.ScaleType.FIT_XY, ImageView.ScaleType.FIT_XY);
            // Visibility is set explicitly on every branch because a recycled row may have hidden
            // slots from an earlier short row.
            holder.imageView2.setVisibility(View.VISIBLE);
            holder.imageView3.setVisibility(View.VISIBLE);
            holder.imageView4.setVisibility(View.VISIBLE);
        } else {
            if (startPosition + 2 < sizeCount) {
                Contants.imageLoader.defaultImage(R.drawable.error).loadImage(imgUri2 == null || imgUrl2.trim().equals("") ? Contants.imageErrorUri : imgUri2, holder.imageView2, ImageView.ScaleType.FIT_XY, ImageView.ScaleType.FIT_XY);
                Contants.imageLoader.defaultImage(R.drawable.error).loadImage(imgUri3 == null || imgUrl3.trim().equals("") ? Contants.imageErrorUri : imgUri3, holder.imageView3, ImageView.ScaleType.FIT_XY, ImageView.ScaleType.FIT_XY);
                holder.imageView1.setVisibility(View.VISIBLE);
                holder.imageView2.setVisibility(View.VISIBLE);
                holder.imageView3.setVisibility(View.VISIBLE);
                holder.imageView4.setVisibility(View.INVISIBLE);
            } else {
                if (startPosition + 1 < sizeCount) {
                    Contants.imageLoader.defaultImage(R.drawable.error).loadImage(imgUri2 == null || imgUrl2.trim().equals("") ? Contants.imageErrorUri : imgUri2, holder.imageView2, ImageView.ScaleType.FIT_XY, ImageView.ScaleType.FIT_XY);
                    holder.imageView1.setVisibility(View.VISIBLE);
                    holder.imageView2.setVisibility(View.VISIBLE);
                    holder.imageView3.setVisibility(View.INVISIBLE);
                    holder.imageView4.setVisibility(View.INVISIBLE);
                } else {
                    // Only the image at startPosition exists, so only the first slot stays
                    // visible.
                    holder.imageView1.setVisibility(View.VISIBLE);
                    holder.imageView2.setVisibility(View.INVISIBLE);
                    holder.imageView3.setVisibility(View.INVISIBLE);
                    holder.imageView4.setVisibility(View.INVISIBLE);
                }
            }
        }
        return convertView;
    }

    public static class ViewHolder {
        public ImageView imageView1;
        public ImageView imageView2;
        public ImageView imageView3;
        public ImageView imageView4;

        public ViewHolder(View view) {
            imageView1 = (ImageView) view.findViewById(R.id.facemallinfo_item_img1);
            imageView2 = (ImageView) view.findViewById(R.id.facemallinfo_item_img2);
            imageView3 = (ImageView) view.findViewById(R.id.facemallinfo_item_img3);
            imageView4 = (ImageView) view.findViewById(R.id.facemallinfo_item_img4);
        }
    }
}
