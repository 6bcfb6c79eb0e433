/*
 * Shows gifts as an image with a price label, working from a private copy of the list that
 * updateUI replaces before redrawing. Rows are recycled through a GiftView holder kept as the view
 * tag.
 */
package com.meltabex.bglast.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;
import com.meltabex.bglast.bean.Gift;

import java.util.ArrayList;
import java.util.List;

public class GiftAdapter extends BaseAdapter {
	public Context context;
	public List<Gift> list;
	public GiftAdapter(Context context,List<Gift> list){
		this.context=context;
		this.list=new ArrayList<Gift>();
		this.list.addAll(list);
	}
	public void updateUI(List<Gift> list){
		this.list.clear();
		this.list.addAll(list);
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		GiftView gView;
		if(view!=null){
			gView=(GiftView) view.getTag();
		}else{
			view=View.inflate(context, R.layout.gift_adapter, null);
			 gView=new GiftView();
			 view.setTag(gView);
			 gView.iv_gift=(ImageView) view.findViewById(R.id.iv_gift);
			 gView.tv_gold=(TextView) view.findViewById(R.id.tv_gift_gold);
		}
		String url=list.get(position).getUrl();
		//1Android 设置默认图片
				RequestOptions options = new RequestOptions();
		options.placeholder(R.drawable.gift_error);
		options.error(R.drawable.gift_error);
		// With no disk cache, a gift image is fetched from its source again once it leaves Glide's
		// memory cache. An empty URL loads Contants.imageErrorUri, and gift_error shows while the
		// image loads or when loading fails.
		options.diskCacheStrategy(DiskCacheStrategy.NONE);
		//2开始加载图片
		Glide.with(context).load(TextUtils.isEmpty(url)? Contants.imageErrorUri:url).apply(options).into(gView.iv_gift);
		// The label is the money value followed by " G"; for example, 50 becomes "50 G".
		gView.tv_gold.setText(list.get(position).getMoney()+" G");
		return view;
	}
	
	static class GiftView{
		public ImageView iv_gift;
		public ImageView iv_like;
		public TextView tv_gold;
	}

}
