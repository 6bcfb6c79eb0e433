/*
 * Base for activities that carry a sliding menu. onCreate sets the menu's behind view and sizes
 * its shadow and offset from the screen width. The class also keeps one loading dialog the way
 * BaseActivity does, plus isLoading to check whether it is showing.
 */
package com.meltabex.bglast.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import com.meltabex.bglast.R;
import com.meltabex.bglast.widget.DIYLoadingDialgo;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

public class BaseFragmentActivity extends SlidingFragmentActivity {
	private Dialog progress;
	protected DisplayMetrics dm;
	protected SlidingMenu slidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置行为栏的布局
		setBehindContentView(R.layout.menu_frame);
		// 获取展示屏的密度 得到屏幕的宽度（像素）
		dm = new DisplayMetrics();
		// The metrics are kept in dm for subclasses and give the width in pixels that the shadow
		// and offset below are scaled from.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// For a 1080 px wide screen the shadow is 1080 / 40 = 27 px and the behind offset is 1080
		// * 4 / 25 = 172 px. Multiplying before dividing matters, since 4 / 25 alone is 0 in
		// integer math.
		int screenWidth = dm.widthPixels;
		// 设置SlidingMenu的一些属性
		slidingMenu = getSlidingMenu();

		// 设置是左滑还是右滑，还是左右都可以滑，这里是左右都可以滑
		slidingMenu.setMode(SlidingMenu.LEFT_RIGHT);
		// 设置滑动阴影的宽度
		slidingMenu.setShadowWidth(screenWidth / 40);
		// 设置背景图像资源
		slidingMenu.setBackgroundResource(R.drawable.sliding_menu_bg);
		// 设置要划出（管理器界面）的宽度
		slidingMenu.setBehindOffset(screenWidth * 4 / 25);
		// 设置是否有渐入效果
		slidingMenu.setFadeEnabled(true);
		// 设置滑动时菜单的是否有渐入渐出效果，值为0.1至1.0
		slidingMenu.setFadeDegree(0.4f);
		// 设置菜单滑动时的视差比例
		slidingMenu.setBehindScrollScale(0.0f);
		// 设置触摸屏幕的模式,这里设置为全屏
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		/**
		 * SlidingMenu.TOUCHMODE_FULLSCREEN：全屏触摸
		 * SlidingMenu.TOUCHMODE_NONE：触摸无反应
		 * SlidingMenu.TOUCHMODE_MARGIN：边缘触摸,表示只能从屏幕边缘滑出菜单
		 */
	}

	/**
	 * Any dialog still showing is dismissed before a new one replaces it.
	 */
	public void showProgress(String msg) {
		if (progress != null) {
			progress.dismiss();
		}
		progress = DIYLoadingDialgo.createLoadingDialog(this, msg);
		progress.show();
	}

	public void showProgress(int msg) {
		if (progress != null) {
			progress.dismiss();
		}
		progress = DIYLoadingDialgo.createLoadingDialog(this, msg);
		progress.show();
	}

	public void showProgress(String msg, boolean isCancle) {
		if (progress != null) {
			progress.dismiss();
		}
		progress = DIYLoadingDialgo.createLoadingDialog(this, msg);
		progress.setCanceledOnTouchOutside(isCancle);
		progress.show();
	}

	public void showProgress(int msg, boolean isCancle) {
		if (progress != null) {
			progress.dismiss();
		}
		progress = DIYLoadingDialgo.createLoadingDialog(this, msg);
		progress.setCanceledOnTouchOutside(isCancle);
		progress.show();
	}

	public boolean isLoading() {

		// Returns false before the first showProgress and after disShowProgress, since the dialog
		// object is kept but is no longer showing.
		return progress != null && progress.isShowing();
	}

	public void disShowProgress() {
		if (progress != null) {
			progress.dismiss();
		}
	}

	public static void log(String msg) {
		Log.i("itper", msg);
	}

	public static void log(String tag, String msg) {
		Log.i(tag, msg);
	}

}
