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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;
import com.meltabex.bglast.adapter.EncounterListAdapter;
import com.meltabex.bglast.util.BitmapCache;

import java.util.ArrayList;

/**
 * 配对活动
 */
public class EncounterList extends BaseActivity {

	private TextView backTitle;
	private TextView t1, t2, t3;
	private ImageView cursor;
	private int newBmpW;
	/**
	 * Cursor position in page units: a whole number when a page is settled, and fractional while a
	 * swipe is under way.
	 */
	private float currIndex;
	private ArrayList<Object> listFragments;
	private ListView mListView;
	private ViewPager mPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.encounter_list);
		if (Contants.userID != null) {
			// Defaults to 0 (the liked page). Any value other than 0 or 1 selects the match title.
			currIndex = getIntent().getIntExtra("select", 0);
			InitTextView();
			InitViewPager();
			InitImageView();
		}
	}

	/**
	 * textview
	 */
	private void InitTextView() {
		t1 = (TextView) findViewById(R.id.text1);
		t2 = (TextView) findViewById(R.id.text2);
		t3 = (TextView) findViewById(R.id.text3);
		backTitle = (TextView) findViewById(R.id.tv_back_title);

		findViewById(R.id.bt_back_mean).setVisibility(View.VISIBLE);
		findViewById(R.id.bt_back_mean).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		if (currIndex == 0)
			backTitle.setText(getResources().getString(R.string.whoilike));
		else if (currIndex == 1)
			backTitle.setText(getResources().getString(R.string.wholikeme));
		else
			backTitle.setText(getResources().getString(R.string.matchlist));

		// Each label carries the page index it selects: 0, 1 or 2.
		t1.setOnClickListener(new MyOnClickListener(0));
		t2.setOnClickListener(new MyOnClickListener(1));
		t3.setOnClickListener(new MyOnClickListener(2));
	}

	/**
	 * vpager
	 */
	private void InitViewPager() {
		mPager = (ViewPager) findViewById(R.id.vPager);
		listFragments = new ArrayList<Object>();
		Fragment mFragment1 = new EncounterILike();
		Fragment mFragment2 = new EncounterLikeMe();
		Fragment mFragment3 = new EncounterMatch();
		// The insertion order fixes the page indices that the tabs, titles and cursor use.
		listFragments.add(mFragment1);
		listFragments.add(mFragment2);
		listFragments.add(mFragment3);
		mPager.setAdapter(new EncounterListAdapter(getSupportFragmentManager(), listFragments));
		mPager.setCurrentItem((int) currIndex);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * imageview
	 */
	private void InitImageView() {
		cursor = (ImageView) findViewById(R.id.cursor);
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.titleprogress);
		int bmpW = bmp.getWidth();
		int bmpH = bmp.getHeight();

		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);

		int screenW = dm.widthPixels;
		// The cursor is one third of the screen wide; for example, a 1080-pixel screen gives 360,
		// and a 120-pixel bitmap is then scaled by 3.0.
		newBmpW = screenW / 3;
		float scaleWidth = ((float) newBmpW) / bmpW;
		// The vertical scale works out to 1, so only the width changes.
		float scaleHeight = ((float) bmpH) / bmpH;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		matrix.postTranslate(0, 0);

		cursor.setImageMatrix(matrix);
		// The cursor slides from the left edge to its starting tab; select=2 on a 1080-pixel
		// screen moves it to x=720.
		Animation animation = new TranslateAnimation(0, newBmpW * currIndex, 0, 0);
		// Fill-after keeps the cursor at the end point, because the animation does not move the
		// view itself.
		animation.setFillAfter(true);
		animation.setDuration(100);
		cursor.startAnimation(animation);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Clears the shared BitmapCache singleton when the running activity receives a new intent.
		BitmapCache.getInstance().clearCache();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Without a logged-in user id, onCreate skipped all setup, so the activity closes after
		// opening SplashActivity.
		if (Contants.userID == null) {
			Intent intent = new Intent(this, SplashActivity.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * 标签点击事件.
	 */
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			// Tab 0 always switches. Tabs 1 and 2 switch only for a qualifying user; anyone else
			// stays on the current page and is sent to UpdateVipActivity.
			if (index == 0) {
				mPager.setCurrentItem(index);
			} else {
				if (!(Contants.userLevel > 0 || Contants.userRole == Contants.PROMOTER || Contants.userRole == Contants.FEMALEFREE)) {
					Toast.makeText(Contants.context, R.string.updatemoreerror, Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(EncounterList.this, UpdateVipActivity.class);
					startActivity(intent);
				} else {
					mPager.setCurrentItem(index);
				}
			}

		}
	};

	/**
	 * 页卡切换事件
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int arg0) {
			switch (arg0) {
			case 0:
				backTitle.setText(getResources().getString(R.string.whoilike));
				break;
			case 1:
				// A swipe cannot be blocked here, so the page stays selected and the title still
				// changes after the upgrade screen opens.
				if (!(Contants.userLevel > 0 || Contants.userRole == Contants.PROMOTER || Contants.userRole == Contants.FEMALEFREE)) {
					Toast.makeText(Contants.context, R.string.updatemoreerror, Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(EncounterList.this, UpdateVipActivity.class);
					startActivity(intent);
				}
				backTitle.setText(getResources().getString(R.string.wholikeme));
				break;
			case 2:
				if (!(Contants.userLevel > 0 || Contants.userRole == Contants.PROMOTER || Contants.userRole == Contants.FEMALEFREE)) {
					Toast.makeText(Contants.context, R.string.updatemoreerror, Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(EncounterList.this, UpdateVipActivity.class);
					startActivity(intent);
				}

				backTitle.setText(getResources().getString(R.string.matchlist));
				break;
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			// The animation runs from the last recorded position to arg0 + arg1; halfway from page
			// 0 to page 1 on a 1080-pixel screen, the target is 0.5 × 360 = 180 pixels.
			Animation animation = new TranslateAnimation(newBmpW * currIndex, newBmpW * (arg0 + arg1), 0, 0);
			// The new position is stored so the next scroll callback starts its animation from
			// here.
			currIndex = arg0 + arg1;
			animation.setFillAfter(true);
			animation.setDuration(100);
			cursor.startAnimation(animation);
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	}

}
