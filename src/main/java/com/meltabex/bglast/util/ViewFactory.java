/*
 * Inflates the view_banner layout as an ImageView and sets the given drawable as its background,
 * which needs API 16 and hence the NewApi suppression.
 */
package com.meltabex.bglast.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.meltabex.bglast.R;

public class ViewFactory {
	@SuppressLint("NewApi")
	public static ImageView getImageView(Context activity, Drawable imageR) {
		ImageView imageView = (ImageView) LayoutInflater.from(activity)
				.inflate(R.layout.view_banner, null);
		imageView.setBackground(imageR);
		return imageView;
	}
}
