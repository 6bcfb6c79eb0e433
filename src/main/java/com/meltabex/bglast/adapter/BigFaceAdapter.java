/*
 * Shows each image file path from the list as a decoded bitmap in its own cell.
 */
package com.meltabex.bglast.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.meltabex.bglast.R;

import java.util.List;

public class BigFaceAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<String> files;
	/**
	 * Count taken once at construction, so items later added to or removed from the list do not
	 * change getCount.
	 */
	private int size=0;
	public BigFaceAdapter(Context ctx,List<String> files) {
		inflater = LayoutInflater.from(ctx);
		this.files = files;
		this.size=files.size();
	}

	@Override
	public int getCount() {
		return size;
	}

	@Override
	public Object getItem(int position) {
		return files.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder=null;
		if (convertView==null){
			viewHolder=new ViewHolder();
			convertView=inflater.inflate(R.layout.item_big_face, null);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		// Looked up again on every bind, so the holder stored in the tag only carries the
		// reference for this call.
		viewHolder.iv_face=(ImageView) convertView.findViewById(R.id.im_big_face);
		// Decodes the whole file on every bind. A null result clears whatever bitmap a recycled row
		// already had.
		Bitmap bitmap=BitmapFactory.decodeFile(files.get(position));
		if (null!=bitmap) {
			viewHolder.iv_face.setImageBitmap(bitmap);
		}else{
			viewHolder.iv_face.setImageDrawable(null);
		}
		return convertView;
	}
	class ViewHolder
	{
		public ImageView iv_face;
	}
}
