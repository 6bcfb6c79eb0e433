/*
 * Shows three fragment pages (EncounterILike, EncounterLikeMe, EncounterMatch) in a ViewPager,
 * with three tab labels and a cursor image that slides under the current tab as pages scroll.
 * onCreate builds the screen only when Contants.userID is set; otherwise onStart opens
 * SplashActivity and finishes. Pages 1 and 2 are gated for users whose userLevel is 0 or less and
 * whose role is neither PROMOTER nor FEMALEFREE. For them, a tab click shows a toast and opens
 * UpdateVipActivity without changing page, while a swipe still changes page and also opens the
 * upgrade screen.
 */
package com.meltabex.bglast.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;
import com.meltabex.bglast.adapter.EncounterListAdapter;

import java.util.ArrayList;

public class EncounterListSign extends BaseActivity{

	//标题控件
	private TextView backTitle;
	private Button backButton;
	//翻页页卡标题控件
	private TextView t1;
	private TextView t2;
	private TextView t3;
	//动画图片
	private ImageView cursor;
	//动画图片宽度，偏移量
	private int bmpW, newBmpW, bmpH;
	/**
	 * Horizontal start of the cursor, kept at 0 so the cursor begins at the left edge under the
	 * first tab.
	 */
	private int offset;
	//动画图片偏移量，当前页卡编号
	private float currIndex;
	//页卡内容
	private ViewPager mPager;
	//Fragment数组界面
	private ArrayList<Object> listFragments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 用户信息为NULL时不初始化界面，由onStart跳转到启动页面
		if (Contants.userID != null) {
			setContentView(R.layout.encounter_list);
			InitTextView();
			InitViewPager();
			InitImageView();
		}
	}

	//初始化页卡标题
	private void InitTextView() {
		t1 = (TextView) findViewById(R.id.text1);
		t2 = (TextView) findViewById(R.id.text2);
		t3 = (TextView) findViewById(R.id.text3);
		backTitle = (TextView) findViewById(R.id.tv_back_title);
		backTitle.setText(getResources().getString(R.string.whoilike));
		backButton = (Button) findViewById(R.id.bt_back_mean);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// Each listener index is the ViewPager position of its tab, so text1 maps to page 0 and
		// text3 to page 2.
		t1.setOnClickListener(new MyOnClickListener(0));
		t2.setOnClickListener(new MyOnClickListener(1));
		t3.setOnClickListener(new MyOnClickListener(2));
	}
	//初始化ViewPager布局
	private void InitViewPager() {
		mPager = (ViewPager) findViewById(R.id.vPager);
		listFragments = new ArrayList<Object>();

		Fragment encounterILike = new EncounterILike();
		Fragment encounterLikeMe = new EncounterLikeMe();
		Fragment encounterMatch = new EncounterMatch();
		listFragments.add(encounterILike);
		listFragments.add(encounterLikeMe);
		listFragments.add(encounterMatch);

		// The adapter receives the fragments in list order, so positions 0, 1 and 2 are the like,
		// liked-me and match pages that onPageSelected switches on.
		mPager.setAdapter(new EncounterListAdapter(getSupportFragmentManager(), listFragments));
		mPager.setCurrentItem(0);//设置当前显示项
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}
	//初始化动画位图
	private void InitImageView() {
		cursor = (ImageView) findViewById(R.id.cursor);
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.titleprogress);
		bmpW = bmp.getWidth();//获取图片宽度
		bmpH = bmp.getHeight();

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;//获取分辨率宽度
		// Each tab gets a third of the screen width, for example 360 px on a 1080 px wide screen,
		// and the cursor is scaled to that width.
		newBmpW = screenW / 3;
		float scaleWidth = ((float) newBmpW) / bmpW;
		// Height is divided by itself, so the vertical scale is 1 and only the width changes.
		float scaleHeight = ((float) bmpH) / bmpH;

		offset = 0;//动画图片偏移量
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		matrix.postTranslate(offset, 0);
		cursor.setImageMatrix(matrix);//动画UI改变
	}
	//ViewPager页发生变化时触发的自定义事件
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		
		@Override
		public void onPageSelected(int arg0) {//arg0:当前页
			
			switch (arg0) 
			{
			case 0:
				backTitle.setText(getResources().getString(R.string.whoilike));
				break;
			case 1:
				// Same gate as in MyOnClickListener: non-VIP users who are neither PROMOTER nor
				// FEMALEFREE still reach the page by swiping but are sent to UpdateVipActivity.
				if (Contants.userLevel <= 0 &&Contants.userRole != Contants.PROMOTER && Contants.userRole != Contants.FEMALEFREE) 
				{
					Toast.makeText(Contants.context, R.string.updatemoreerror, Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(EncounterListSign.this, UpdateVipActivity.class);
					startActivity(intent);
				} 
				backTitle.setText(getResources().getString(R.string.wholikeme));
				break;
			case 2:
				if (Contants.userLevel <= 0 &&Contants.userRole != Contants.PROMOTER && Contants.userRole != Contants.FEMALEFREE) 
				{
					Toast.makeText(Contants.context, R.string.updatemoreerror, Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(EncounterListSign.this, UpdateVipActivity.class);
					startActivity(intent);
				} 
				backTitle.setText(getResources().getString(R.string.matchlist));
				break;
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			int one = newBmpW * 1;//页卡1 -> 页卡2 偏移量
			// One page step moves the cursor by one tab width. Example with newBmpW 360 and
			// currIndex 0: scrolling halfway to page 1 gives arg0 0 and arg1 0.5, so the cursor
			// animates from X 0 to X 180.
			Animation animation = new TranslateAnimation(one * currIndex, one * (arg0+arg1), 0, 0);// 平移动画：第一个参数为X起点位置，第二个为X终点位置，第三个为Y起点位置，第四个为Y终点位置
			// Stored so the next callback starts from where this animation ends, keeping the
			// cursor moving without jumps.
			currIndex = arg0+arg1;// 页卡1、2、3中的一个
			// Without fillAfter the view would snap back to X 0 when each 100 ms animation ends,
			// because the animation never moves the view itself.
			animation.setFillAfter(true);// 动画终止时停止在最后位置
			animation.setDuration(100);
			cursor.startAnimation(animation);
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {}
	}

	//监听页卡标题的点击事件
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {

			// Page 0 is always reachable. Other tabs switch pages only for users who pass the VIP,
			// PROMOTER or FEMALEFREE check.
			if (index != 0) 
			{
				if (Contants.userLevel <= 0 &&Contants.userRole != Contants.PROMOTER && Contants.userRole != Contants.FEMALEFREE) 
				{
					Toast.makeText(Contants.context, R.string.updatemoreerror, Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(EncounterListSign.this, UpdateVipActivity.class);
					startActivity(intent);
				} 
				else
				{
					mPager.setCurrentItem(index);
				}
			} 
			else 
			{
				mPager.setCurrentItem(index);
			}
		}
	}
	//获取用户信息为NULL时，自动跳转到启动页面
	@Override
	protected void onStart() {
		super.onStart();
		// This pairs with the userID check in onCreate: when no user is loaded, the layout was
		// never built, so the activity must leave before any view is touched.
		if (Contants.userID == null) {
			Intent intent = new Intent(this, SplashActivity.class);
			startActivity(intent);
			finish();
		}
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	public void onPause() {
		super.onPause();
	}
}
