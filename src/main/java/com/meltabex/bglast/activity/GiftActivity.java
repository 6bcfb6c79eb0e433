/*
 * Shows a grid of virtual gifts loaded page by page from the server. When the launching intent
 * carries an "ID" extra, the user can send the tapped gift a chosen number of times to that
 * recipient. Loading and sending run on plain worker threads that post to the server and hand
 * results to mHandler, which changes mList and the adapter on the main thread. The type filter in
 * code and the next page in mPage are shared between each request and the handler, which drops
 * replies whose type or page no longer match. Picking a type in the top-right dialog resets paging
 * and reloads from page 1.
 */
package com.meltabex.bglast.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;
import com.meltabex.bglast.adapter.GiftAdapter;
import com.meltabex.bglast.bean.Gift;
import com.meltabex.bglast.util.HttpUtil;
import com.meltabex.bglast.widget.DiySystemDialog;
import com.meltabex.bglast.widget.FootPullToRefreshView;
import com.meltabex.bglast.widget.MainTopRightDialog;
import com.meltabex.bglast.widget.newGiveGiftDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftActivity extends BaseActivity implements View.OnClickListener {

	private GridView mGd;

	private List<Gift> mList;

	private GiftAdapter mAdapter;

	private RequestQueue mQueue;

	private String id;

	private TextView textView;
	
	private FootPullToRefreshView mPullRefresh;
	
	/**
	 * Next 1-based page to request; the server receives it as index mPage-1, and it advances when
	 * the handler accepts a page.
	 */
	private int mPage = 1;

	/**
	 * Gift type filter sent as the type parameter; 0 until a choice comes back from the top-right
	 * dialog.
	 */
	public int code = 0;
	
	/**
	 * False when no recipient ID was passed, so loadGiftData attaches no item click listener and
	 * the grid is browse-only.
	 */
	private boolean mFlag = true;

	/**
	 * Repeat count last reported by the send dialog; the positive button sends only when it is
	 * above zero.
	 */
	private int GiftTimesNumber;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gift_activity);
		// Without a logged-in user nothing is set up here; onStart then sends the user to
		// SplashActivity and finishes.
		if(Contants.userID != null){
			id = getIntent().getStringExtra("ID");
			mGd = (GridView) findViewById(R.id.gd_gift);
			mList = new ArrayList<Gift>();
			textView = (TextView) findViewById(R.id.tv_gift_back_title);
			textView.setText(R.string.gifttitle);
			// With no recipient, no first page is requested and the footer listener is not set;
			// the grid stays empty until a type chosen in the top-right dialog triggers a load.
			if(id == null){
				mFlag = false;
				mList = new ArrayList<Gift>();
			}else{
				sendGiftMothd();
			}
			findViewById(R.id.bt_gift_back_mean).setOnClickListener(this);
			findViewById(R.id.iv_gift_center).setOnClickListener(this);
			// 真实礼物入口
			if(Contants.REALGIFT_BUTTON){
				findViewById(R.id.bt_gift_news).setOnClickListener(this);
				findViewById(R.id.bt_gift_news).setVisibility(View.VISIBLE);
			}else{
				findViewById(R.id.bt_gift_news).setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.bt_gift_back_mean:
			onBackPressed();
			break;
		case R.id.iv_gift_center:
			// The chosen type comes back in onActivityResult, which restarts paging with it.
			Intent topRight = new Intent(GiftActivity.this, MainTopRightDialog.class);
			startActivityForResult(topRight,0);
			break;
		//真实礼物入口
		case R.id.bt_gift_news:
			Intent mIntent = new Intent(GiftActivity.this,RealGiftActivity.class);
			startActivity(mIntent);
			break;
		}
	}

	protected void loadReciveGiftData() {
		mAdapter = new GiftAdapter(GiftActivity.this, mList);
		mGd.setAdapter(mAdapter);
		mGd.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				sDialog(position);
				return;
			}
		});
	}
	
	private void sendGiftMothd(){
		// The recipient is also stored globally in Contants.sendGiftID before the footer listener
		// and the first page load are set up.
		Contants.sendGiftID = id;
		mPullRefresh = (FootPullToRefreshView)findViewById(R.id.gift_foot_pull_refresh);
		mPullRefresh.setOnFooterRefreshListener(new FootPullToRefreshView.OnFooterRefreshListener() {
			
			@Override
			public void onFooterRefresh(FootPullToRefreshView view) {
				onLoadGift(code);
				mPullRefresh.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						mPullRefresh.onFooterRefreshComplete();
					}
				}, 1000);
				
			}
		});
		onLoadGift(code);
	}

	protected void loadGiftData() {
		mAdapter = new GiftAdapter(GiftActivity.this, mList);
		mGd.setAdapter(mAdapter);
		mGd.setSelector(new ColorDrawable(Color.TRANSPARENT));
		if(mFlag){
			mGd.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					sDialog(position);
					return;
				}
			});
		}
	}
	/**
	 * Opens the send dialog with the tapped gift's price and image. The dialog reports the repeat
	 * count through sendGiftTimes, and the gift is looked up again by position when the positive
	 * button is pressed.
	 */
	public void sDialog(final int position){
		newGiveGiftDialog.Builder builder = new newGiveGiftDialog.Builder(GiftActivity.this,new newGiveGiftDialog.Builder.GiftDataListener() {
			
			@Override
			public void sendGiftTimes(int timesNumber) {
				GiftTimesNumber = timesNumber;
			}
			
			@Override
			public void sendGiftData(String giftData) {
				
			}
		});
		Gift gift = (Gift) mAdapter.getItem(position);
		builder.setGiftPrice(gift.getMoney());
		builder.setImageUrl(gift.getUrl());
		builder.setNegativeButton(new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton(
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if(GiftTimesNumber > 0){
							Gift gift = (Gift) mAdapter.getItem(position);
							onSendGift(gift,GiftTimesNumber);
						}
					}
				});
		builder.create().show();
	}

	private void showPayGold(Gift gift){
			DiySystemDialog.Builder builder = new DiySystemDialog.Builder(
					GiftActivity.this);
			builder.setTitle(R.string.dialog_note);
			builder.setMessage(R.string.paygold);
			builder.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.setPositiveButton(R.string.alert_dialog_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Intent intent = new Intent(GiftActivity.this, GoldActivity.class);
							intent.putExtra("TYPE", 1);
							startActivity(intent);
						}
					});
			builder.create().show();
	}
	
	protected void onSendGift(Gift gift,int timesNumber) {
		if(gift != null){
			// Total cost is price times count, e.g. price "15" sent 4 times costs 60 gold; users
			// with less gold get the top-up prompt unless their role is PROMOTER.
			Long money = Long.parseLong(gift.getMoney())*timesNumber;
			if(Contants.userGold < money && Contants.userRole != Contants.PROMOTER){
				showPayGold(gift);
			}else{
				if(mQueue == null){
					mQueue = Volley.newRequestQueue(this);
				}
				// Without a recipient no purchase is posted.
				if(id != null){
					final String path = Contants.SERVER + "gift/buy?";
					final String requestData = "device=1" + "&words=" 
							+ "" + "&gid=" + gift.getId() +"&type=0"+"&fid="
							+ id +"&num="+timesNumber;
					new Thread(){
						public void run() {
							// Status 1 posts 201 for the success toast, and any other status posts
							// 202 for the failure toast; a reply that is not valid JSON only hides
							// the progress.
							String jsonData = HttpUtil.visitHttpByPost(path, requestData);
							try {
								JSONObject json = new JSONObject(jsonData);
								int status = json.getInt("status");
								switch(status){
								case 1:
									mHandler.sendEmptyMessage(201);
									disShowProgress();
									break;
								default:
									mHandler.sendEmptyMessage(202);
									disShowProgress();
									break;
								}
							} catch (JSONException e) {
								e.printStackTrace();
								disShowProgress();
							}
						}
					}.start();
					showProgress(R.string.loading);
				}
			}
		}
	}
	
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				// Drops stale replies from an older type and duplicates from a second footer pull.
				// E.g. two pulls both send page 2; the first reply is appended and mPage becomes
				// 3, so the second reply's arg2 of 2 no longer matches.
				if(msg.arg1 != code || msg.arg2 != mPage){
					break;
				}
				mList.addAll((List<Gift>) msg.obj);
				// The first page builds a new adapter, plus the click listener when mFlag is set;
				// later pages refresh the existing adapter.
				if(mPage == 1){
					loadGiftData();
				}else{
					mAdapter.updateUI(mList);
				}
				mPage++;
				break;
			case 400:
				mPage++;
				loadReciveGiftData();
				break;
			case 201:
				Toast.makeText(GiftActivity.this, R.string.sendgiftsuccess,Toast.LENGTH_SHORT).show();
				break;
			case 202:
				Toast.makeText(GiftActivity.this, R.string.sendgiftfailer,Toast.LENGTH_SHORT).show();
				break;
			}

		};
	};
	

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(data != null){
			//用户在弹出框点击礼物后需要处理的逻辑
			code = data.getIntExtra("SELECT", 0);
			// Restarts at page 1 with an empty list; a reply still pending for a different type is
			// then ignored by the handler.
			mPage = 1;
			if (mList != null) {
				mList.clear();
			}
			// The Name extra is read as a string resource id, defaulting to the generic gift
			// title.
			textView.setText(data.getIntExtra("Name", R.string.gift));
			onLoadGift(code);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mQueue exists only after a load or a send has created it.
		if(mQueue != null){
			mQueue.cancelAll(this);
			mQueue.stop();
		}
	}

	private void onLoadGift(final int type){
		if(mQueue == null){
			mQueue = Volley.newRequestQueue(this);
		}
		if(mList == null){
			mList = new ArrayList<Gift>();
		}
		// Requests 40 gifts per page; page is captured before the thread starts so the reply can
		// be matched against mPage later.
		final String path = Contants.SERVER + "virtual/query?";
		final String requestData = "device=1" + "&type=" + type +"&index="+ (mPage-1) + "&size=" + 40;
		final int page = mPage;
		new Thread(){
			@Override
			public void run() {
				String jsonData = HttpUtil.visitHttpByPost(path, requestData);
				try {
					JSONObject object = new JSONObject(jsonData);
					int status = object.getInt("status");
					switch(status){
					// Only status 1 delivers data. Other statuses and parse errors just hide the
					// progress and leave mList and mPage unchanged, so the next pull asks for the
					// same page again.
					case 1:
						JSONArray array = object.getJSONArray("data");
						List<Gift> loaded = new ArrayList<Gift>();
						for (int i = 0; i < array.length(); i++) {
							JSONObject jsonObject = array.getJSONObject(i);
							String id = jsonObject.getString("id");
							String money = jsonObject.getString("price");
							String url = jsonObject.getString("url");
							// This worker thread fills a local list. mList and the adapter only see
							// the new items once the 200 message is handled on the main thread.
							loaded.add(new Gift(id, money, url));
						}
						mHandler.obtainMessage(200, type, page, loaded).sendToTarget();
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
		// onCreate skipped all setup when no user is logged in, so here the screen is replaced by
		// SplashActivity.
		if(Contants.userID == null){
			Intent intent = new Intent(GiftActivity.this, SplashActivity.class);
			startActivity(intent);
			finish();
		}
	}
	
	public void onResume() {
		super.onResume();
	}

	public void onPause() {
		super.onPause();
	}
}
