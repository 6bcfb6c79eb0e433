/*
 * Shows a list of User rows in a ListView, each with a name, an avatar and an online marker. The
 * adapter keeps its own copy of the users: the constructor fills it, and upadat replaces it before
 * asking the list to redraw. getView inflates search_adpter only when no recycled row is offered
 * and caches the child views in a HolderView stored as the view tag. It then rebinds every field
 * for the current position. Avatars load through Glide, and an empty icon falls back to
 * Contants.pagemanUri.
 */
package com.meltabex.bglast.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;
import com.meltabex.bglast.bean.User;
import com.meltabex.bglast.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class FindAdapter extends BaseAdapter {

	private Context mContext;
	private ListView mLv;
	/**
	 * Looks up the ImageView in mLv whose tag equals imagePath and sets the bitmap on it. When no
	 * row carries that tag, findViewWithTag returns null and the bitmap is dropped.
	 */
	ImageUtil.ImageCallback callback=new ImageUtil.ImageCallback() {

		@Override
		public void loadImage(Bitmap bitmap, String imagePath) {
			if(imagePath!=null&&bitmap!=null&&mLv!=null){
				ImageView image=(ImageView) mLv.findViewWithTag(imagePath);
				if(image!=null){
					image.setImageBitmap(bitmap);
				}
			}
		}
	};
	private List<User> mList=new ArrayList<User>();
	public FindAdapter(Context context,List<User> list,ListView lv) {
		mList.addAll(list);
		mContext=context;
		mLv=lv;
	}
	public void upadat(List<User> list){
		mList.clear();
		mList.addAll(list);
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they change whenever upadat replaces or reorders the list.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		HolderView holder;
		if (convertView != null) {
			view = convertView;
			holder = (HolderView) view.getTag();
		} else {
			view = View.inflate(mContext, R.layout.search_adpter, null);
			holder = new HolderView();
			holder.tv = (TextView) view.findViewById(R.id.tv_search_name);
			holder.iv = (ImageView) view
					.findViewById(R.id.iv_search_icon);
			holder.isonline=(ImageView) view.findViewById(R.id.iv_search_head_isonline);
			holder.isunonline=(ImageView) view.findViewById(R.id.iv_search_head_isunonline);
			view.setTag(holder);
		}
		holder.tv.setText(mList.get(position).getName());
			String icon=mList.get(position).getIcon();
			//1Android 设置默认图片
					RequestOptions options = new RequestOptions();
					options.placeholder(R.drawable.pageman);
					options.error(R.drawable.pageman);
					options.dontAnimate();

					//2开始加载图片
					Glide.with(mContext).load(TextUtils.isEmpty(icon)? Contants.pagemanUri:icon).apply(options).into(holder.iv);

		// Only the exact string "1" shows isonline; null or any other value shows isunonline. Both
		// branches set both views because a recycled row still has the previous user's state.
		if("1".equals(mList.get(position).getOnline())){
			holder.isonline.setVisibility(View.VISIBLE);
			holder.isunonline.setVisibility(View.GONE);
		}else{
			holder.isonline.setVisibility(View.GONE);
			holder.isunonline.setVisibility(View.VISIBLE);
		}
		
		return view;
	}

	static class HolderView {
		private ImageView iv;
		private TextView tv;
		private ImageView isonline;
		private ImageView isunonline;
	}
}
