/*
 * Lists the gifts the signed-in user has received in a grid, loading them 20 at a time from
 * gift/box. receiveGiftMothd runs each request on a worker thread, appends the parsed gifts to
 * mReciveList and posts message 200. mHandler then refreshes the adapter and advances pages.
 * Pulling the footer calls receiveGiftMothd again for the next page. Tapping a gift stores its
 * sender in Contants and opens that sender's UserPageActivity.
 */
package com.meltabex.bglast.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;
import com.meltabex.bglast.adapter.ReceiveGiftAdapter;
import com.meltabex.bglast.bean.ReciveGift;
import com.meltabex.bglast.util.HttpUtil;
import com.meltabex.bglast.widget.DiySystemDialog;
import com.meltabex.bglast.widget.FootPullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReciveGiftActivity extends BaseActivity {

	private GridView mGd;
	private RequestQueue mQueue;
	private FootPullToRefreshView mPullRefresh;
	private LinearLayout noGift;
	/*
	 * 注入进去数据
	 */
	private List<ReciveGift> mReciveList;
	private ReceiveGiftAdapter mAdapter;

	public int code = 0;
	/**
	 * Next page to request, counted from 1; the request sends pages - 1 as its index, and the
	 * value only advances when message 200 arrives.
	 */
	public int pages = 1; // 默认第一页

	/**
	 * Each message first ends the footer refresh, so the pull view is released whatever the
	 * result. Code 1 shows the empty panel, 200 pushes the list to the adapter and moves to the
	 * next page, and 202 toasts the failure.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			mPullRefresh.onFooterRefreshComplete();
			switch (msg.what) {
			case 200:
				mAdapter.updateUI(mReciveList);
				pages++;
				break;
			case 1:
				noGift.setVisibility(View.VISIBLE);
				break;
			case 201:
				Toast.makeText(ReciveGiftActivity.this, R.string.getgiftsuccess,
						Toast.LENGTH_SHORT).show();
				break;
			case 202:
				Toast.makeText(ReciveGiftActivity.this, R.string.getgiftfailer,
						Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gift_activity);
		if (Contants.userID != null) {
			// Opening this screen clears the unseen-gift count both in memory and in stored
			// preferences.
			Contants.giftNum = 0;
			Contants.setIntPerferKV(Contants.GIFTNUM, 0);
			findViewById(R.id.iv_gift_arrow).setVisibility(View.INVISIBLE);
			((TextView) findViewById(R.id.tv_gift_back_title))
					.setText(R.string.recive_gift);
			findViewById(R.id.bt_gift_back_mean).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							onBackPressed();
						}
					});
			// The list is created before the first load starts because the worker thread appends
			// to it.
			mReciveList = new ArrayList<>();
			findViewById(R.id.bt_gift_news).setVisibility(View.GONE);
			noGift = (LinearLayout) findViewById(R.id.noGift);
			noGift.setVisibility(View.GONE);
			mGd = (GridView) findViewById(R.id.gd_gift);
			receiveGiftMothd();
			mPullRefresh = (FootPullToRefreshView) findViewById(R.id.gift_foot_pull_refresh);
			mPullRefresh
					.setOnFooterRefreshListener(new FootPullToRefreshView.OnFooterRefreshListener() {
						@Override
						public void onFooterRefresh(
								FootPullToRefreshView view) {
							receiveGiftMothd();
						}
					});
			// The adapter is given the same list the worker fills, and updateUI is called with it
			// after each page.
			mAdapter = new ReceiveGiftAdapter(this, mReciveList);
			mGd.setAdapter(mAdapter);
			mGd.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					ReciveGift reciveGift = (ReciveGift) mAdapter.getItem(position);
					Intent intentFriend = new Intent(ReciveGiftActivity.this,
							UserPageActivity.class);
					// The sender is stored in Contants as well as passed in the userId extra.
					Contants.friendId = reciveGift.getSendID();
					Contants.friendName = reciveGift.getSendName();
					intentFriend.putExtra("userId", Contants.friendId);
					startActivity(intentFriend);
				}
			});
		}
	}

	protected void onStart() {
		super.onStart();
		if (Contants.userID == null) {
			Intent intent = new Intent(ReciveGiftActivity.this,
					SplashActivity.class);
			startActivity(intent);
			finish();
		}
	}

	/*
	 * 接收礼物
	 */
	private void receiveGiftMothd() {
		if (mQueue == null) {
			mQueue = Volley.newRequestQueue(this);
		}
		// Only the first page shows the blocking progress dialog; later pages come from the footer
		// pull, whose state handleMessage ends.
		if (pages == 1) {
			showProgress(R.string.loading);
		}
		final String path = Contants.SERVER + "gift/box?";
		// Page numbers become zero-based indexes of 20 gifts each: pages 1 asks for index 0, pages
		// 2 for index 1.
		final String requestData = "device=1" + "&index=" + (pages - 1)
				+ "&size=" + "20";
		Thread thread = new Thread() {

			@Override
			public void run() {
				String jsonData = HttpUtil
						.visitHttpByPost(path, requestData);
				try {
					try {
						JSONObject object = new JSONObject(jsonData);
						int status = object.getInt("status");
						switch (status) {
						case 1:
							JSONArray dataArray = object.getJSONArray("data");
							// An empty first page means there are no gifts at all, so message 1
							// shows the empty panel. An empty later page still sends 200, so pages
							// still advances.
							if (dataArray.length() == 0 && pages == 1) {
								mHandler.sendEmptyMessage(1);
							} else {
								for (int i = 0; i < dataArray.length(); i++) {
									JSONObject jsonObject = dataArray
											.getJSONObject(i);

									String giftId = jsonObject.getString("id");
									String url = jsonObject.getString("url");
									JSONObject object2 = jsonObject
											.getJSONObject("sender");
									String sendID = object2.getString("id");
									String sendName = object2.getString("name");
									mReciveList.add(new ReciveGift(giftId, url,
											sendID, sendName));
								}
								mHandler.sendEmptyMessage(200);
							}
							if (pages == 1) {
								disShowProgress();
							}
							break;
						// Any other status, or a malformed reply below, toasts the receive-failure
						// text.
						default:
							mHandler.sendEmptyMessage(202);
							if (pages == 1) {
								disShowProgress();
							}
							break;
						}
					} catch (JSONException e) {
						mHandler.sendEmptyMessage(202);
						e.printStackTrace();
						if (pages == 1) {
							disShowProgress();
						}
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(2);
				}
			}
		};
		thread.start();
	}

	public void sDialog(int position) {
		DiySystemDialog.Builder builder = new DiySystemDialog.Builder(this);
		builder.setTitle(R.string.dialog_note);
		builder.setMessage(R.string.sendgift);

		builder.setNegativeButton(R.string.alert_dialog_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setPositiveButton(R.string.alert_dialog_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Cancels the requests tagged with this activity before stopping the queue.
	 */
	protected void onDestroy() {
		super.onDestroy();
		if (mQueue != null) {
			mQueue.cancelAll(this);
			mQueue.stop();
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

}
