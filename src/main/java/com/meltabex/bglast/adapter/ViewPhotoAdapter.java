/*
 * Pages through photo URLs using ImageViews the caller supplies, one array slot per URL.
 * instantiateItem adds the slot's view to the pager and loads its image through
 * Contants.imageLoader, with a bundled default for null or blank URLs. destroyItem removes that
 * view again, and updateDate replaces both the views and the URL list.
 */
package com.meltabex.bglast.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;
import com.meltabex.bglast.util.ImageLoaderUtil;

import java.util.ArrayList;
import java.util.List;

public class ViewPhotoAdapter extends PagerAdapter {

	private Context context;
	/**
	 * mImageViews must have at least as many entries as photoUrl, since instantiateItem indexes
	 * both with the same position.
	 */
	private ImageView[] mImageViews;
	private List<String> photoUrl;
	private int note;

	public ViewPhotoAdapter(Context context, ImageView[] mImageViews,
			List<String> potoUrl, int gender, int note) {
		this.context = context;
		this.mImageViews = mImageViews;
		this.photoUrl = new ArrayList<String>();
		this.photoUrl.addAll(potoUrl);
		this.note = note;
	}

	public int getCount() {
		return photoUrl.size();
	}

	public void updateDate(ImageView[] mImageViews, List<String> potoUrl) {
		this.mImageViews = mImageViews;
		this.photoUrl.clear();
		this.photoUrl.addAll(potoUrl);
		notifyDataSetChanged();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((ImageView) object);
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(mImageViews[position], 0);
		
		// A null or blank URL falls back to the local bigpicdefault image URI, so a load is
		// started for every slot.
		Contants.imageLoader.defaultImage(R.drawable.bigpicdefault).loadImage(
				(photoUrl.get(position) == null || photoUrl.get(position).trim().equals("")) ? ImageLoaderUtil.getLocalImageUri(context, R.drawable.bigpicdefault) : photoUrl .get(position), mImageViews[position], ScaleType.CENTER_CROP, ScaleType.CENTER_CROP);	
		return mImageViews[position];
	}
}
