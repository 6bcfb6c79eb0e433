/*
 * Fills a grid of online users, each cell showing avatar, name, online state, level badge, gender
 * icon, age and address. The adapter works on its own copy of the OnlineInfo list, which update
 * swaps out before calling notifyDataSetChanged. getView inflates gridadapter only when no
 * recycled cell is offered and caches the child views in a GridHolder tag. It then sets each field
 * again, because a recycled cell still shows the previous user.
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
import com.bumptech.glide.request.RequestOptions;
import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;
import com.meltabex.bglast.bean.OnlineInfo;
import com.meltabex.bglast.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class GridAdapter extends BaseAdapter {
private List<OnlineInfo> list;
private Context context;
public GridAdapter(List<OnlineInfo> list,Context context){
	this.context=context;
	this.list=new ArrayList<OnlineInfo>();
	this.list.addAll(list);
}
/**
 * Clears before adding so the grid shows exactly the new list, and later changes to the caller's
 * list do not reach the adapter.
 */
public void update(List<OnlineInfo> list){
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
public View getView(int position, View convertView, ViewGroup parent) {
	GridHolder holder;
	if(convertView!=null){
		holder=(GridHolder) convertView.getTag();
	}else{
		convertView=View.inflate(context, R.layout.gridadapter, null);
		holder=new GridHolder();
		convertView.setTag(holder);
		holder.iv_head=(ImageView) convertView.findViewById(R.id.iv_grid_head_image);
		holder.iv_online=(ImageView) convertView.findViewById(R.id.iv_grid_isonline);
		holder.iv_unonline=(ImageView) convertView.findViewById(R.id.iv_grid_isunonline);
		holder.tv_name=(TextView) convertView.findViewById(R.id.tv_grid_username);

		holder.ivOnlineUserLevel=(ImageView) convertView.findViewById(R.id.iv_online_user_level);
		holder.ivOnlineUserGender=(ImageView) convertView.findViewById(R.id.iv_online_user_gender);
		holder.tvOnlineUserAge=(TextView) convertView.findViewById(R.id.tv_online_user_age);
		holder.tvOnlineUserCountry=(TextView) convertView.findViewById(R.id.tv_online_user_country);
	}
	Object iconObject;
			String iconUrl = list.get(position).getIconUrl();
	// Gender "1" picks the pageman placeholder and the pagemanUri fallback for an empty URL; any
	// other gender picks the pagewomen pair. dontAnimate turns off Glide's transition, so a
	// recycled cell swaps images at once.
	if(list.get(position).getGender().equals("1")){
		RequestOptions options = new RequestOptions();
		options.placeholder(R.drawable.pageman);
		options.error(R.drawable.pageman);
		options.dontAnimate();
		iconObject= iconUrl;
		Glide.with(context).load(TextUtils.isEmpty(iconUrl)? Contants.pagemanUri:iconObject).apply(options).into(holder.iv_head);
	}else{
		RequestOptions options = new RequestOptions();
		options.placeholder(R.drawable.pagewomen);
		options.error(R.drawable.pagewomen);
		options.dontAnimate();
		iconObject= iconUrl;
		Glide.with(context).load(TextUtils.isEmpty(iconUrl)? Contants.pagewomenUri:iconObject).apply(options).into(holder.iv_head);
	}
	//在线或离线状态判断
	if(list.get(position).getLoginstate()==1){
		// INVISIBLE rather than GONE keeps the space of both markers in the layout, so the cell
		// does not shift when the state changes.
		holder.iv_online.setVisibility(View.VISIBLE);
		holder.iv_unonline.setVisibility(View.INVISIBLE);
	}else{
		holder.iv_unonline.setVisibility(View.VISIBLE);
		holder.iv_online.setVisibility(View.INVISIBLE);
	}
	holder.tv_name.setText(list.get(position).getName());

	// Level 0 hides the badge, and levels 1 and 2 show it with lanzuan or huangguan. Any other
	// level leaves the badge as the recycled cell last had it.
	switch (list.get(position).getLevel()){
		case 0:
			holder.ivOnlineUserLevel.setVisibility(View.INVISIBLE);
			break;
		case 1:
			holder.ivOnlineUserLevel.setVisibility(View.VISIBLE);
			//2、	设置背景图
			holder.ivOnlineUserLevel.setBackgroundResource(R.drawable.lanzuan);
			break;
		case 2:
			holder.ivOnlineUserLevel.setVisibility(View.VISIBLE);
			//2、	设置背景图
			holder.ivOnlineUserLevel.setBackgroundResource(R.drawable.huangguan);
			break;
		default:
			break;
	}
	if(list.get(position).getGender().equals("1")){
		holder.ivOnlineUserGender.setBackgroundResource(R.drawable.male_icon);
	}else {
		holder.ivOnlineUserGender.setBackgroundResource(R.drawable.female_icon);
	}
	holder.tvOnlineUserAge.setText(list.get(position).getAge());
	//显示位置
	if(!StringUtil.isNull(list.get(position).getAddress())){
		holder.tvOnlineUserCountry.setText(list.get(position).getAddress());
	}else{
		holder.tvOnlineUserCountry.setText("");
	}
	
	return convertView;
}
static class GridHolder{
ImageView iv_head;
ImageView iv_online;
ImageView iv_unonline;
TextView tv_name,
tvOnlineUserAge,
tvOnlineUserCountry;
ImageView
ivOnlineUserGender,ivOnlineUserLevel;
}
}
