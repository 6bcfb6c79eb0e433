/*
 * Fills search-result rows from a list of Encounter objects. Each row shows a name cut to ten
 * characters plus the age, the country, one of two online-state markers, and an avatar loaded
 * through the shared Contants.imageLoader. getView reuses recycled rows through the HolderView
 * tag, so the findViewById lookups run only when a row is first inflated. update swaps in a new
 * list by reference and triggers a redraw.
 */
package com.meltabex.bglast.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;
import com.meltabex.bglast.bean.Encounter;

import java.util.List;

public class SearchResultAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private List<Encounter> list;
	

	public SearchResultAdapter(Context context, List<Encounter> list) {
		this.list = list;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * The list is held by reference, so the caller's later changes to it show up on the next
	 * redraw even without calling update.
	 */
	public void update(List<Encounter> list) {
		this.list = list;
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
	public View getView(int position, View convertView, ViewGroup parent) {

		HolderView holder = null;

		// The tag is attached here and the holder is filled just after. A recycled row takes the
		// same holder back from its tag, so every view it uses must be looked up in this branch.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listadpter, null);

			holder = new HolderView();
			convertView.setTag(holder);
			holder.tv_nameage = (TextView) convertView
					.findViewById(R.id.tv_onlinename);
			holder.tv_add = (TextView) convertView
					.findViewById(R.id.tv_onlineaddress);
			holder.tv_news = (TextView) convertView
					.findViewById(R.id.tv_onlinenews);
			holder.onlineIconIv = (ImageView) convertView.findViewById(R.id.iv_main_head);
			holder.isOnline = (ImageView) convertView.findViewById(R.id.iv_main_head_isonline);
			holder.isUnOnline = (ImageView) convertView.findViewById(R.id.iv_main_head_isunonline);

			// tv_add is hidden only once, at creation, and nothing shows it again, so recycled
			// rows keep it hidden.
			holder.tv_add.setVisibility(View.INVISIBLE);
		} else {
			holder = (HolderView) convertView.getTag();
		}
		String nameString;
		// Example: the name "abcdefghijkl" (12 chars) becomes "abcdefghij...", and with age 30 the
		// row reads "abcdefghij...,30". A name of ten chars or fewer is shown whole, and a null
		// name throws here.
		if(list.get(position).getName().length() > 10){
			nameString = list.get(position).getName().substring(0, 10)+"...";
		}else{
			nameString = list.get(position).getName();
		}
		holder.tv_nameage.setText(nameString + "," + list.get(position).getAge());
		holder.tv_news.setText(list.get(position).getCountry());
		
		// Any value other than the exact string "true", including null, shows the offline marker.
		// Exactly one of the two markers is visible per row.
		if("true".equals(list.get(position).getActive())){
			holder.isOnline.setVisibility(View.VISIBLE);
			holder.isUnOnline.setVisibility(View.INVISIBLE);
		}else{
			holder.isUnOnline.setVisibility(View.VISIBLE);
			holder.isOnline.setVisibility(View.INVISIBLE);
		}
		
		String iconUrl = list.get(position).getIconUrl();
		// A null or blank URL is folded to null, so the gender-specific fallback URI below is used
		// instead.
		iconUrl = (iconUrl == null || iconUrl.trim().equals("")) ? null : iconUrl;
		// Gender "1" selects the pageman drawable and Contants.pagemanUri, and every other value
		// selects the pagewomen pair. getGender must not return null, or equals throws.
		if(list.get(position).getGender().equals("1")){
			Contants.imageLoader.defaultImage(R.drawable.pageman).
			loadImage(iconUrl == null ? Contants.pagemanUri : iconUrl, holder.onlineIconIv, ScaleType.FIT_XY, ScaleType.FIT_XY);
		}else{
			Contants.imageLoader.defaultImage(R.drawable.pagewomen).
			loadImage(iconUrl == null ? Contants.pagewomenUri : iconUrl, holder.onlineIconIv, ScaleType.FIT_XY, ScaleType.FIT_XY);
		}

		return convertView;
	}

	static class HolderView {
		ImageView onlineIconIv;
		TextView tv_nameage;
		TextView tv_add;
		TextView tv_news;
		TextView tv_age;
		ImageView isOnline;
		ImageView isUnOnline;
	}

}
