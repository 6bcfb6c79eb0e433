/*
 * Caches the child views of one im_contants_adapter row. IMNewsAdapter looks them up once per
 * inflated view, stores the holder as the view tag and reuses it when the row is recycled.
 */
package com.meltabex.bglast.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltabex.bglast.R;

class HolderImView {
public TextView tv_nameage;
public TextView tv_add;
public TextView tv_news;
public ImageView onlineIconIv;
public TextView tv_new_msg;
public Button btn_delete;
public ImageView onlineIcon;
public ImageView onunlineIcon;
/**
 * The view must come from im_contants_adapter; any id missing from the inflated layout leaves its
 * field null.
 */
public HolderImView(View view){
	tv_nameage=(TextView) view.findViewById(R.id.tv_im_contant_name);
	tv_add=(TextView) view.findViewById(R.id.tv_im_contant_time);
	tv_news=(TextView) view.findViewById(R.id.tv_im_contant_msg);
	onlineIconIv=(ImageView) view.findViewById(R.id.iv_im_contants_icon);
	tv_new_msg=(TextView) view.findViewById(R.id.tv_im_contant_new_msg);
	btn_delete=(Button) view.findViewById(R.id.btn_im_contant_delete);
	onlineIcon=(ImageView) view.findViewById(R.id.iv_list_head_isonline);
	onunlineIcon=(ImageView) view.findViewById(R.id.iv_list_head_isunonline);
}
}
