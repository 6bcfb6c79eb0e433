/*
 * Pages a ViewPager over a list of views that are already built, holding the caller's list by
 * reference rather than copying it. instantiateItem adds the view at a position to the pager and
 * returns that same view as the page key, which is why isViewFromObject compares by identity.
 * destroyItem removes that view again.
 */
package com.meltabex.bglast.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public class FunctionAdapter extends PagerAdapter{
	public List<View> functionViews;
	public Context contexts;
	public FunctionAdapter(Context context,List<View> docs){
		this.functionViews=docs;
		contexts=context;
	}
	
	@Override
	public int getCount() {
		return functionViews.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0==arg1;
	}
	
	/**
	 * 页面销毁
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager)container).removeView(functionViews.get(position));
	}

	/**
	 * 页面加载
	 */
	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager)container).addView(functionViews.get(position));
		
		return functionViews.get(position);
	}
}
