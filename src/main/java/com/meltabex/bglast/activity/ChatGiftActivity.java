/*
 * Hosts the gift picker as a two-page ViewPager, with the common gift page and the advanced gift
 * page under two tab labels, and a cursor image that slides beneath the tabs. onCreate stores the
 * recipient id from the "ID" extra in Contants.sendGiftID and builds the pager only when a user is
 * logged in. It then sizes the cursor and wires the tabs. Tab taps, page selection and page
 * scrolling all write the shared markAdapter, currIndex and label colors, so the three must stay
 * consistent. The advanced fragment ends the flow by calling sendAdvancedGiftSuccess, which hands
 * the gift word back to the caller.
 */
package com.meltabex.bglast.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;
import com.meltabex.bglast.adapter.ChatGiftListAdapter;
import com.meltabex.bglast.adapter.GiftAdapter;
import com.meltabex.bglast.bean.Gift;
import com.meltabex.bglast.util.HttpUtil;
import com.meltabex.bglast.widget.FootPullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatGiftActivity extends BaseActivity implements View.OnClickListener {
	private ViewPager mPager;
	private GridView mCommonGd;
	private List<Gift> mCommonList;
	private int mCommonPage = 1;
	private GiftAdapter mAdapter;
	private TextView title;
	private Button backmean;
	private RequestQueue mQueue;
	private String id;
	private LinearLayout commonGiftLinearLayout;
	private LinearLayout advancedGiftLinearLayout;
			
	private GridView mAdvancedGd;
	private List<Gift> mAdvancedList;
	private int mAdvancedPage = 1;

	private GiftAdapter mAdvanceddapter;
	private FootPullToRefreshView mCommonPullRefresh;
	private FootPullToRefreshView mAdvancedPullRefresh;
	public int code = 0;
	private ArrayList<Object> listFragments;
	private final static int COMMON_GIFT_PAGE = 0;
	private final static int ADVANCED_GIFT_PAGE = 1;
	private ImageView cursor;
	private TextView tv_chat_gift_common_gift;
	private TextView tv_chat_gift_advanced_gift;
	
	private int offset;
	private int bmpW;
	private int bmpH;
	/**
	 * Sliding distance of the cursor between the tabs: half the screen width, reduced by 12dp at
	 * the end of InitImageView.
	 */
	private int newBmpW;
	/**
	 * Drawn width of the cursor, one sixth of the screen width.
	 */
	private int newBmpW2;
	/**
	 * Holds the index of the page not currently shown: 1 while the common page is visible and 0
	 * while the advanced page is. onClick uses it as the target page before flipping it.
	 */
	private int markAdapter;
	/**
	 * Cursor position in pages, including the scroll fraction, e.g. 0.5 halfway between the two
	 * pages. onPageScrolled animates from this value to the new one.
	 */
	private float currIndex = 0;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chatgift);

		if (Contants.userID != null) {
			backmean = (Button) findViewById(R.id.bt_back_mean);
			backmean.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
			title = (TextView) findViewById(R.id.tv_back_title);
			title.setText(getResources().getString(R.string.gifttitle));
			
			// ChatGiftAdvancedFragment reads this static field as the fid of each purchase
			// request.
			Contants.sendGiftID = this.getIntent().getStringExtra("ID");
			InitViewPager();
		}
		// Runs even when no user is logged in; onStart then sends such a user to SplashActivity.
		InitImageView();
		
		findViewById(R.id.chat_gift_common_gift).setOnClickListener(this);
		findViewById(R.id.chat_gift_advanced_gift).setOnClickListener(this);
		tv_chat_gift_common_gift = (TextView)findViewById(R.id.tv_chat_gift_common_gift);
		tv_chat_gift_advanced_gift = (TextView)findViewById(R.id.tv_chat_gift_advanced_gift);
		tv_chat_gift_advanced_gift.setTextColor(Color.parseColor("#3c3c3c"));
		tv_chat_gift_common_gift.setTextColor(Color.parseColor("#43ccb7"));
		// Starts in the common-page state, matching the label colors above and currIndex 0.
		markAdapter = 1;
	}
	/**
	 * 初始化viewPager页面左右滑动的方法
	 */
	private void InitViewPager() {
		mPager = (ViewPager)findViewById(R.id.viewPager_chat_gift);
		listFragments = new ArrayList<Object>();
		ChatGiftCommonFragment chatGiftCommonFragment = new ChatGiftCommonFragment();
		ChatGiftAdvancedFragment chatGiftAdvancedFragment = new ChatGiftAdvancedFragment();
		listFragments.add(chatGiftCommonFragment);
		listFragments.add(chatGiftAdvancedFragment);
		mPager.setAdapter(new ChatGiftListAdapter(getSupportFragmentManager(), listFragments));
		// currIndex is 0 here, so the pager opens on the common page.
		mPager.setCurrentItem((int)currIndex);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/*
	 * 赠送高级礼物成功后将礼物的word传回前一个activity
	 */
	public void sendAdvancedGiftSuccess(String gifName) {
		Intent intent = new Intent();
		intent.putExtra("gifName", gifName);
		// Result code 3 with the "gifName" extra carries the gift word back to the activity that
		// started this one for a result.
		setResult(3, intent);
		finish();

	}

	 @Override
    public void onClick(View v) {
    	// Each branch acts only when the other page is showing, so tapping the current tab does
    	// nothing. setCurrentItem runs before markAdapter flips because markAdapter holds the
    	// target index.
    	switch (v.getId()) {
		case R.id.chat_gift_common_gift:
			if (markAdapter == 0) {
				tv_chat_gift_advanced_gift.setTextColor(Color.parseColor("#3c3c3c"));
				tv_chat_gift_common_gift.setTextColor(Color.parseColor("#43ccb7"));
				mPager.setCurrentItem(markAdapter);
				markAdapter = 1;
				// Slides the cursor back from newBmpW to its start; fillAfter keeps it there once
				// the 100 ms animation ends.
				Animation animation = new TranslateAnimation(newBmpW, 0, 0, 0);
				animation.setFillAfter(true);
				animation.setDuration(100);
				cursor.startAnimation(animation);
			}
			break;
		case R.id.chat_gift_advanced_gift:
			if (markAdapter == 1) {
				tv_chat_gift_advanced_gift.setTextColor(Color.parseColor("#43ccb7"));
				tv_chat_gift_common_gift.setTextColor(Color.parseColor("#3c3c3c"));
				mPager.setCurrentItem(markAdapter);
				markAdapter = 0;
				// Slides the cursor from its start to newBmpW, under the advanced tab.
				Animation animation = new TranslateAnimation(0, newBmpW, 0, 0);
				animation.setFillAfter(true);
				animation.setDuration(100);
				cursor.startAnimation(animation);
			}
			break;
        }
    }

	private void InitImageView() {
		cursor = (ImageView)findViewById(R.id.cursor);
		// Only the bitmap's size is used, to derive the horizontal scale of the cursor image.
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.titleprogress);
		bmpW = bmp.getWidth();
		bmpH = bmp.getHeight();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		newBmpW = screenW / 2;
		newBmpW2 = screenW / 6;
		// Example: on a 1080 px wide screen newBmpW is 540 and newBmpW2 is 180. The image is
		// scaled to 180 px wide and, with the translation below, drawn from 180 to 360 px, centred
		// in the left half. The height scale is bmpH / bmpH, so the height is unchanged.
		float scaleWidth = (float) newBmpW2 / bmpW;
		float scaleHeight = (float) bmpH / bmpH;
		offset = 1;
		offset = 1;
		Matrix matrix = new Matrix();
	    // 做缩放
	    matrix.postScale(scaleWidth, scaleHeight);
	    // 做平移
	    matrix.postTranslate(offset * newBmpW2, 0);
	    // 显示图片
	    cursor.setImageMatrix(matrix);
	    // 重置平移矩阵
		Animation animation = new TranslateAnimation(0, 0, 0, 0);
		// The zero-length translate started here, kept by fillAfter, places the cursor at its base
		// position before any page change.
		animation.setFillAfter(true);
		animation.setDuration(100);
		cursor.startAnimation(animation);
		// Shortens the sliding distance by 12dp; at density 3.0 that is 36 px, so 540 becomes 504.
		newBmpW = newBmpW - dp2px(ChatGiftActivity.this, 12);
	}
	/**
	 * 将dp转换为px
	 * @param context
	 * @param dpValue
	 * @return
	 */
	private int dp2px(Context context, float dpValue) {
		// Adding 0.5 before truncation rounds to the nearest pixel for positive values: 12dp at
		// density 2.0 gives 24.5, which truncates to 24.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels only requests tagged with this activity, and only when a queue has been created.
		if (mQueue != null) {
			mQueue.cancelAll(this);
		}
	}
	
	/**
	 * 普通礼物的加载数据的方法
	 * @param type
	 * @param page
	 */
	private void onLoadGift(final int type, final int page) {
		// The list is created once and then appended to, so each page adds up to 40 gifts after
		// those already loaded.
		if (mCommonList == null) {
			mCommonList = new ArrayList<Gift>();
		}
		final String path = Contants.SERVER + "virtual/query?";
		// The page is one-based here and the server index is zero-based: page 1 of type 0 becomes
		// "device=1&type=0&index=0&size=40".
		final String requestData = "device=1&type=" + type + "&index=" + (page - 1) + "&size=40";
		new Thread() {

			@Override
			public void run() {
				// The network call and parsing run off the calling thread, and mCommonList is
				// filled from this thread. Results reach the UI thread only as mHandler messages.
				String jsonData = HttpUtil.visitHttpByPost(path, requestData);
				try {
					JSONObject jsonObject = new JSONObject(jsonData);
					int status = jsonObject.getInt("status");
					switch (status) {
					case 1:
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject object = jsonArray.getJSONObject(i);
							String id = object.getString("id"); //ID
							String money = object.getString("price");//价格
							String url = object.getString("url");
							mCommonList.add(new Gift(id, money, url));
						}
						// Type 0 is reported as message 200 and every other type as 400.
						if (type == 0) {
							mHandler.sendEmptyMessage(200);
						} else {
							mHandler.sendEmptyMessage(400);							
						}
						disShowProgress();
						break;
					default:
						disShowProgress();
						break;
					}
				} catch (JSONException e) {
					disShowProgress();
					e.printStackTrace();
				}
			}
		}.start();
		// The progress indicator is shown after the thread starts. The status branches and the
		// JSONException path hide it again from the worker thread.
		showProgress(R.string.loading);
	}
	
	/**
	 * 高级礼物的数据加载
	 * @param type 礼物的类型 
	 * @param page 页面
	 */
	private void onLoadAdvanceGift(final int type, final int page) {
		// Uses the same request and parsing as onLoadGift, but fills mAdvancedList. An optional
		// "name" field becomes the gift word, left empty when absent, and it always sends message
		// 400.
		if (mAdvancedList == null) {
			mAdvancedList = new ArrayList<Gift>();
		}
		final String path = Contants.SERVER + "virtual/query?";
		final String requestData = "device=1&type=" + type + "&index=" + (page - 1) + "&size=40";
		new Thread() {
			@Override
			public void run() {
				String jsonData = HttpUtil.visitHttpByPost(path, requestData);
				try {
					JSONObject jsonObject = new JSONObject(jsonData);
					int status = jsonObject.getInt("status");
					switch (status) {
					case 1:
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject object = jsonArray.getJSONObject(i);
							String id = object.getString("id"); //ID
							String money = object.getString("price");//价格
							String url = object.getString("url");
							String word = "";
							if (object.has("name")) {
								word = object.getString("name");
							}
							mAdvancedList.add(new Gift(id, money, url, word));
						}
						
						mHandler.sendEmptyMessage(400);
						disShowProgress();
						break;
					default:
						disShowProgress();
						break;
					}
				} catch (JSONException e) {
					disShowProgress();
					e.printStackTrace();
				}
			}

		}.start();
		showProgress(R.string.loading);
	}
			
	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so a session without a user id is sent back to SplashActivity and
		// this screen closes.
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
	@Override
	public void onPause() {
		super.onPause();
	}
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int arg0) {

			// Keeps the labels and markAdapter in step whether the page changes by swipe or by
			// setCurrentItem in onClick.
			switch (arg0) {
			case COMMON_GIFT_PAGE:// 普通礼物
				tv_chat_gift_advanced_gift.setTextColor(Color.parseColor("#3c3c3c"));
				tv_chat_gift_common_gift.setTextColor(Color.parseColor("#43ccb7"));
				markAdapter = 1;
				break;
			case ADVANCED_GIFT_PAGE:// 高级礼物
				tv_chat_gift_advanced_gift.setTextColor(Color.parseColor("#43ccb7"));
				tv_chat_gift_common_gift.setTextColor(Color.parseColor("#3c3c3c"));
				markAdapter = 0;
				break;
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			// Animates from the last recorded position to the new fractional one. With newBmpW at
			// 504, moving from currIndex 0 to position 0 with offset 0.5 slides the cursor from 0
			// to 252 px, and currIndex becomes 0.5.
			Animation animation = new TranslateAnimation(newBmpW * currIndex, newBmpW * (arg0 + arg1), 0, 0);
			currIndex = arg0 + arg1;
			animation.setFillAfter(true);// true:图片停在动画结束位置
			animation.setDuration(100);
			cursor.startAnimation(animation);
		}
		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}
	}

}
