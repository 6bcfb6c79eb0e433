/*
 * Shows a paged list of the user's visitors, with a left side menu and a right chat menu.
 * getWhoILike posts a request for 20 rows from the page counter on a worker thread. It parses the
 * reply and sends numbered messages to the handler, which changes the list and the adapter on the
 * main thread. Pull-down reloads from page 1 and pull-up asks for the next page. page advances
 * only when rows arrive. A receiver, registered in onStart and removed in onStop, refreshes the
 * chat menu and its unread badge on broadcasts.
 */
package com.meltabex.bglast.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;
import com.meltabex.bglast.adapter.IMNewsAdapter;
import com.meltabex.bglast.adapter.VisiterAdapter;
import com.meltabex.bglast.bean.Encounter;
import com.meltabex.bglast.bean.User;
import com.meltabex.bglast.db.UserDao;
import com.meltabex.bglast.util.BitmapCache;
import com.meltabex.bglast.util.HttpUtil;
import com.meltabex.bglast.util.ImageUtil;
import com.meltabex.bglast.util.ViewUtil;
import com.meltabex.bglast.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VisitorActivity extends BaseFragmentActivity {
	private LinearLayout noVisitor;
	private ListView listView;
	private PullToRefreshView mPullRefresh;
	private VisiterAdapter iLikeAdapter;

	/**
	 * One-based page counter; the request sends index page-1, so page 3 asks for index=2 with size
	 * 20. Only handler case 0 increments it, so a failed or empty load leaves it unchanged and the
	 * next pull retries the same page.
	 */
	private int page = 1;
	private TextView tv_main_im_msg;
	private Context context;
	private List<Encounter> encounters;
	private List<User> userList = new ArrayList<>();
	private ListView mListView;
	private IMNewsAdapter imAdapter;
	private MyBroadcastReceiver broadcastReceiver;
	private ViewUtil viewUtil;
	private TextView seeUser;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.visiter_activity);
		// All view setup depends on a logged-in user; when userID is null, onStart opens
		// SplashActivity and finishes instead.
		if (Contants.userID != null) {
			context = this;
			encounters = new ArrayList<Encounter>();
			noVisitor = (LinearLayout) this.findViewById(R.id.noVisitor);
			seeUser = (TextView) this.findViewById(R.id.tv_seeUser);
			seeUser.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			seeUser.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(VisitorActivity.this,
							MainActivity.class);
					startActivity(intent);
					finish();
				}
			});

			viewUtil = new ViewUtil();
			listView = (ListView) findViewById(R.id.encounter_ilike_list);
			TextView t = (TextView) findViewById(R.id.tv_mean_title);
			t.setText(getResources().getString(R.string.visiter));
			tv_main_im_msg = (TextView) findViewById(R.id.tv_main_im_title);
			// The adapter starts from the encounters list that the handler fills. It also receives
			// the handler, so it can post the messages handled below.
			iLikeAdapter = new VisiterAdapter(context, encounters, handler);
			listView.setAdapter(iLikeAdapter);
			mPullRefresh = (PullToRefreshView) this
					.findViewById(R.id.ilike_foot_pull_refresh);
			mPullRefresh
					.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
						@Override
						public void onHeaderRefresh(PullToRefreshView view) {
							// Resetting to 1 makes the reply carry arg1 == 1, so the handler
							// clears the list before adding rows.
							page = 1;
							getWhoILike();
						}
					});
			mPullRefresh
					.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
						@Override
						public void onFooterRefresh(PullToRefreshView view) {
							// Uses the page that the handler advanced after the last successful
							// load.
							getWhoILike();
						}
					});
			getWhoILike();
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					Intent intent = new Intent(context,
							UserPageActivity.class);
					// The chosen visitor's id, name and icon go into shared static fields before
					// the profile opens; the id is also passed as the "userId" extra.
					Contants.friendId = encounters.get(position).getID();
					Contants.friendName = encounters.get(position).getName();
					Contants.friendIcon = encounters.get(position).getIconUrl();
					intent.putExtra("userId", Contants.friendId);
					startActivity(intent);
				}
			});
			setLeftMenu();
		}
	}

	public void getWhoILike() {
		// The spinner is shown only for the first page; the worker thread dismisses it when a
		// page-1 reply is handled.
		if (page == 1) {
			showProgress(R.string.loading);
		}
		final String path = Contants.SERVER + "user/visitor?";
		final String requestData = "device=1" + "&index=" + (page - 1)
				+ "&size=20";
		// Captures the page at call time so the parsed reply and its message refer to the page
		// actually requested, even if page changes before the reply arrives.
		final int requestPage = page;
		new Thread() {
			@Override
			public void run() {
				String jsonData = HttpUtil.visitHttpByPost(path, requestData);
				try {
					JSONObject jsonObject = new JSONObject(jsonData);
					switch (jsonObject.getInt("status")) {
						case 1:
							// Rows are collected here and put into the list on the main thread,
							// where a first-page response replaces the list, and any later page
							// appends to it.
							List<Encounter> loaded = new ArrayList<Encounter>();
							JSONArray dataArray = jsonObject.getJSONArray("data");
							// An empty data array on page 1 sends -2, which shows the empty view.
							// On a later page it sends -1 ("no more") only when rows are already
							// listed; otherwise no message is sent.
							if (dataArray.length() == 0) {
								if (requestPage == 1) {
									handler.sendEmptyMessage(-2);
								}else if (dataArray.length() == 0 && encounters.size() > 0) {
									handler.sendEmptyMessage(-1);
								}
							} else {
								for (int i = 0; i < dataArray.length(); i++) {
									JSONObject dataObject = dataArray.getJSONObject(i);
									String id = dataObject.getString("id");
									String name = dataObject.getString("name");
									String icon = ImageUtil.getImgBySize(dataObject.getString("icon"), 80);
									String gender = dataObject.getString("gender");
									String age = dataObject.getString("age");
									String active = dataObject.getString("active");
									String about = dataObject.getString("about");
									String bindId = dataObject.getString("bindId");
									String time = dataObject.getString("time");
									Encounter encounter = new Encounter(id, name, icon, gender, age,
											active, about, bindId, time);
									loaded.add(encounter);
								}
								// arg1 carries the requested page, and obj the parsed rows; for
								// example, a page-1 reply replaces the list, and a page-2 reply
								// appends its rows.
								handler.obtainMessage(0, requestPage, 0, loaded).sendToTarget();
							}
							if (requestPage == 1) {
								disShowProgress();
							}
							break;

						default:
							handler.sendEmptyMessage(2);
							if (page == 1) {
								disShowProgress();
							}
							break;
					}
				} catch (Exception e) {
					// Any exception thrown while requesting or parsing ends up here and is treated
					// like a non-1 status: message 2 only stops the refresh indicators.
					handler.sendEmptyMessage(2);
					if (page == 1) {
						disShowProgress();
					}
				}
			}
		}.start();
	}

	/**
	 * Created as a field of the activity on the main thread, so handleMessage runs there; codes 0,
	 * 2, -1 and -2 come from getWhoILike, and 1 and -3 are handled for the adapter.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					noVisitor.setVisibility(View.GONE);
					mPullRefresh.onHeaderRefreshComplete();
					mPullRefresh.onFooterRefreshComplete();
					// Page 1 replaces the list contents; any other page appends.
					if (msg.arg1 == 1) {
						encounters.clear();
					}
					encounters.addAll((List<Encounter>) msg.obj);
					iLikeAdapter.updateUI(encounters);
					page++;
					break;
				// obj is a bindId string; only the first encounter with that bindId is removed,
				// then a success toast is shown and the adapter refreshed.
				case 1:
					noVisitor.setVisibility(View.GONE);
					String i = (String) msg.obj;
					for (int j = 0; j < encounters.size(); j++) {
						String bindId = encounters.get(j).getBindId();
						if (bindId.equals(i)) {
							encounters.remove(j);
							break;
						}
					}
					Toast.makeText(
							context,
							getResources()
									.getString(R.string.photosuccess),
							Toast.LENGTH_SHORT).show();
					iLikeAdapter.updateUI(encounters);
					break;
				// Error path: stops both refresh indicators and leaves list and page as they were.
				case 2:
					noVisitor.setVisibility(View.GONE);
					mPullRefresh.onHeaderRefreshComplete();
					mPullRefresh.onFooterRefreshComplete();
					break;
				// A later page came back empty; stop indicators and tell the user there is nothing
				// more.
				case -1:
					noVisitor.setVisibility(View.GONE);
					mPullRefresh.onHeaderRefreshComplete();
					mPullRefresh.onFooterRefreshComplete();
					Toast.makeText(context, R.string.no_more,
							Toast.LENGTH_SHORT).show();
					break;
				case -2:
					// The list is emptied; an adapter still showing rows is emptied too (it then
					// asks for one more reload, -3, which ends here).
					encounters.clear();
					if (iLikeAdapter.getCount() > 0) {
						iLikeAdapter.updateUI(encounters);
					}
					mPullRefresh.onHeaderRefreshComplete();
					mPullRefresh.onFooterRefreshComplete();
					noVisitor.setVisibility(View.VISIBLE);
					break;
				// Restarts loading from the first page.
				case -3:
					page = 1;
					getWhoILike();
					break;
			}
		}

		;
	};

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		BitmapCache.getInstance().clearCache();// 清除图片缓存
		// Shows the content pane so that a new intent closes any open side menu.
		slidingMenu.showContent(true);
	}

	/**
	 * Reloads the chat contacts and unread total from UserDao, stores the total in
	 * Contants.msgSum, and shows the badge only when it is positive: 3 shows "3", 0 hides it.
	 */
	private void updateIM() {
		UserDao dao = new UserDao(Contants.context);
		userList = dao.selectLeastUser();
		imAdapter.updateUI(userList);
		Contants.msgSum = dao.selectMsgCounts();
		if (tv_main_im_msg != null) {
			if (Contants.msgSum > 0) {
				tv_main_im_msg.setText("" + Contants.msgSum);
				tv_main_im_msg.setVisibility(View.VISIBLE);
			} else {
				tv_main_im_msg.setVisibility(View.GONE);
			}
		}
	}

	public void setLeftMenu() {
		// The chat contacts list is inflated from its own layout and handed to IMNewsAdapter,
		// which ViewUtil then places in the right-hand menu.
		mListView = (ListView) View.inflate(this, R.layout.act_right_im, null)
				.findViewById(R.id.lv_im_contacts);
		imAdapter = new IMNewsAdapter(userList, mListView, this);
		slidingMenu.setMenu(viewUtil.getLeftView(this, slidingMenu));
		slidingMenu.setSecondaryMenu(viewUtil.getRightView(this, imAdapter));
		// When the chat list is flagged as shown, its progress bar is hidden and the no-chat view
		// is shown only if HaveChat is 0.
		if (Contants.ChatListShow == 1) {
			viewUtil.goneProgressBar();
			if (Contants.HaveChat == 0) {
				viewUtil.showNoChatView();
			} else {
				viewUtil.goneNoChatView();
			}
		}
		if (Contants.websovketisConnection) {
			viewUtil.goneTitleProgressBar();
		}
		// 左右两侧菜单
		slidingMenu.setMode(2);
		findViewById(R.id.bt_mean_mean).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						slidingMenu.showMenu(true);
						// Records that the left menu was opened in the shared isOpen flag.
						Contants.isOpen = true;
					}
				});
		findViewById(R.id.bt_IM).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						slidingMenu.showSecondaryMenu(true);
					}
				});
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (Contants.userID != null) {
			// A fresh receiver is registered on each start; onStop unregisters it and sets the
			// field to null, so a second onStop skips unregistering.
			broadcastReceiver = new MyBroadcastReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("action.send.msg");
			intentFilter.addAction("action.change.userMessage");
			registerReceiver(broadcastReceiver, intentFilter);
		} else {
			Intent intent = new Intent(this, SplashActivity.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (broadcastReceiver != null) {
			unregisterReceiver(broadcastReceiver);
			broadcastReceiver = null;
		}
	}

	public class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A new message refreshes the chat list and badge; a user-profile change refreshes the
			// right menu only.
			if (action.equals("action.send.msg")) {
				updateIM();
				viewUtil.updateMsgNum();
			}
			if (action.equals("action.change.userMessage")) {
				viewUtil.updateRightView();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the chat list, unread counts and right menu on each resume, since broadcasts
		// sent while stopped are not received.
		updateIM();
		viewUtil.updateMsgNum();
		viewUtil.updateRightView();
		viewUtil.setPosition();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
