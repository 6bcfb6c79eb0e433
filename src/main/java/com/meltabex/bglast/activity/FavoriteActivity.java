/*
 * Lists the users the current user has favoured, 20 per page from the "user/favor" endpoint, and
 * hosts the sliding side menus with the chat contact list. getWhoILike posts on a worker thread
 * and reports through handler with code 0 (loaded rows), -1 (no more), -2 (empty first page) or 2
 * (error). Pulling down reloads from page 1, and pulling up fetches the next page. Codes 1 and -3
 * are not sent within this class; the handler is also given to FavoriteAdapter. A receiver
 * registered from onStart to onStop refreshes the chat menu while the screen is visible.
 */
package com.meltabex.bglast.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;
import com.meltabex.bglast.adapter.FavoriteAdapter;
import com.meltabex.bglast.adapter.IMNewsAdapter;
import com.meltabex.bglast.bean.Encounter;
import com.meltabex.bglast.bean.User;
import com.meltabex.bglast.db.UserDao;
import com.meltabex.bglast.util.BitmapCache;
import com.meltabex.bglast.util.HttpUtil;
import com.meltabex.bglast.util.ImageUtil;
import com.meltabex.bglast.util.ViewUtil;
import com.meltabex.bglast.widget.PullToRefreshView;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavoriteActivity extends BaseFragmentActivity{
	public ListView listView;
	public Context context;
	private TextView seeUser;
	private TextView noFavorite;
	private LinearLayout noVisitor;
	private List<Encounter> encounters;
	private PullToRefreshView mPullRefresh;
	private FavoriteAdapter iLikeAdapter;
	private MyBroadcastReceiver broadcastReceiver;
	/**
	 * One-based number of the next page to fetch; the server index is page - 1. Only handler case
	 * 0 advances it, after rows are applied.
	 */
	private int page = 1;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.visiter_activity);
		if (Contants.userID != null) {

			context = this;
			encounters = new ArrayList<Encounter>();
			viewUtil = new ViewUtil();
			listView = (ListView) findViewById(R.id.encounter_ilike_list);
			// Reuses the visitor layout, hiding its IM button and retitling it as favourites.
			findViewById(R.id.bt_IM).setVisibility(View.INVISIBLE);
			TextView t = (TextView) findViewById(R.id.tv_mean_title);
			t.setText(getResources().getString(R.string.favorite));
			noVisitor = (LinearLayout) findViewById(R.id.noVisitor);
			seeUser = (TextView)findViewById(R.id.tv_seeUser);
			noFavorite = (TextView) findViewById(R.id.no_favorite);
			noFavorite.setText(R.string.no_Collection);
			seeUser.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			seeUser.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(FavoriteActivity.this, MainActivity.class);
					startActivity(intent);
					finish();
				}
			});
			// handler is a field initializer, so it already exists when onCreate passes it to the
			// adapter.
			iLikeAdapter = new FavoriteAdapter(context, encounters,handler);
			listView.setAdapter(iLikeAdapter);
			mPullRefresh = (PullToRefreshView) findViewById(R.id.ilike_foot_pull_refresh);
			mPullRefresh.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
				@Override
				public void onHeaderRefresh(PullToRefreshView view) {
					// Pulling down restarts at page 1. Pulling up keeps page, which already points
					// past the last loaded page.
					page = 1;
					getWhoILike();
				}
			});
			mPullRefresh.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
				@Override
				public void onFooterRefresh(PullToRefreshView view) {
					getWhoILike();
				}
			});
			getWhoILike();
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
					Intent intent = new Intent(context, UserPageActivity.class);
					// The list has no header, so position indexes encounters directly. The
					// selected user is also stored in the shared Contants friend fields.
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
		// Only a first-page load shows the progress dialog, and only first-page outcomes hide it.
		if (page == 1) {
			showProgress(R.string.loading);
		}
		String path = Contants.SERVER + "user/favor?";
		// For example, page 3 sends index=2&size=20.
		String requestData = "device=1" + "&index=" + (page - 1) + "&size=" + 20;
		// Captures the page at call time, so the message tags its rows with it. A tag of 1 makes
		// handler clear the list before adding.
		final int requestPage = page;

		new Thread() {
			public void run() {
				String jsonData = HttpUtil.visitHttpByPost(path, requestData);
				try {
					JSONObject jsonObject = new JSONObject(jsonData);
					int status = jsonObject.getInt("status");
					switch (status) {
						case 1:
							// Entries are collected here and applied on the main thread, where a
							// first-page response clears old entries before adding the new ones.
							List<Encounter> loaded = new ArrayList<Encounter>();

							JSONArray dataArray = jsonObject.getJSONArray("data");
							// An empty page sends -2 (empty view) for the first page, and
							// -1 (no more) for later pages.
							if (dataArray.length() == 0) {
								if (page == 1)
									handler.sendEmptyMessage(-2);
								else
									handler.sendEmptyMessage(-1);
							} else {
								for (int i = 0; i < dataArray.length(); i++) {
									JSONObject dataObject = dataArray.getJSONObject(i);
									String id = dataObject.getString("id");
									String name = dataObject.getString("name");
									// The icon URL is passed through getImgBySize with 80; gender
									// is always null here.
									String icon = ImageUtil.getImgBySize(dataObject.getString("icon"), 80);
									String gender = null;
									String age = dataObject.getString("age");
									String active = dataObject.getString("active");
									String about = dataObject.getString("about");
									String bindId = dataObject.getString("bindId");
									String time = dataObject.getString("time");
									Encounter encounter = new Encounter(id, name, icon, gender, age, active, about, bindId, time);
									loaded.add(encounter);
								}
								handler.obtainMessage(0, requestPage, 0, loaded).sendToTarget();
							}
							if (requestPage == 1) {
								disShowProgress();
							}
							break;
						default:
							// A status other than 1, or any failure to read the response, sends
							// code 2, which only stops the refresh indicators.
							handler.sendEmptyMessage(2);
							if (page == 1) {
								disShowProgress();
							}
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(2);
					if (page == 1) {
						disShowProgress();
					}
				}
			}
		}.start();
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				// Reloads from the first page.
				case -3:
					page =1;
					getWhoILike();
					break;
				case -1:
					noVisitor.setVisibility(View.GONE);
					mPullRefresh.onHeaderRefreshComplete();
					mPullRefresh.onFooterRefreshComplete();
					Toast.makeText(FavoriteActivity.this, R.string.no_more, Toast.LENGTH_SHORT)
							.show();
					break;
				case 0:
					noVisitor.setVisibility(View.GONE);
					mPullRefresh.onHeaderRefreshComplete();
					mPullRefresh.onFooterRefreshComplete();
					if (msg.arg1 == 1) {
						encounters.clear();
					}
					encounters.addAll((List<Encounter>) msg.obj);
					iLikeAdapter.updateUI(encounters);
					// Advances page after a batch is applied. For example, the first load moves
					// page to 2, so the next footer pull asks for index=1.
					page++;
					break;
				case 1:
					noVisitor.setVisibility(View.GONE);
					String bindId = (String) msg.obj;
					// Removes only the first entry whose bindId matches, then shows the success
					// toast and refreshes the adapter.
					for (int i = 0; i < encounters.size(); i++) {
						if (encounters.get(i).getBindId().equals(bindId)) {
							encounters.remove(i);
							break;
						}
					}
					Toast.makeText(context, getResources().getString(R.string.photosuccess), Toast.LENGTH_SHORT).show();
					iLikeAdapter.updateUI(encounters);
					break;
				case 2:
					noVisitor.setVisibility(View.GONE);
					mPullRefresh.onHeaderRefreshComplete();
					mPullRefresh.onFooterRefreshComplete();
					break;
				case -2:
					// An emptied adapter asks for a reload (-3), so only one that holds rows is
					// emptied.
					if (encounters.size() > 0) {
						encounters.clear();
						iLikeAdapter.updateUI(encounters);
					}
					mPullRefresh.onHeaderRefreshComplete();
					mPullRefresh.onFooterRefreshComplete();
					noVisitor.setVisibility(View.VISIBLE);
					break;
			}
		}
	};

	/**
	 * Backs the chat contact list in the right menu; updateIM replaces it from UserDao.
	 */
	private List<User> userList = new ArrayList<User>();
	private ListView mListView;

	private IMNewsAdapter imAdapter;

	private ViewUtil viewUtil;
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Clears the shared bitmap cache and slides back to the content when the activity is
		// reopened with a new intent.
		BitmapCache.getInstance().clearCache();
		slidingMenu.showContent(true);
	}

	/**
	 * 更新与联系人的聊天信息
	 */
	private void updateIM() {
		// Reads recent chat users from the database on the calling thread, the main thread for
		// every caller here, and pushes them to the right menu's adapter.
		UserDao dao = new UserDao(Contants.context);
		userList = dao.selectLeastUser();
		imAdapter.updateUI(userList);
	}
	/**
	 * Builds the left menu from ViewUtil and the secondary right menu around the chat list. The
	 * ChatListShow and HaveChat flags decide whether the loading bar or the no-chat view is shown.
	 */
	public void setLeftMenu() {
		// 设置list
		View view = View.inflate(this, R.layout.act_right_im, null);
		mListView = (ListView) view.findViewById(R.id.lv_im_contacts);
		imAdapter = new IMNewsAdapter(userList, mListView, FavoriteActivity.this);
		// 设置slideMenu的属性
		slidingMenu.setMenu(viewUtil.getLeftView(this, slidingMenu));
		slidingMenu.setSecondaryMenu(viewUtil.getRightView(this, imAdapter));
		if (Contants.ChatListShow == 1) {
			viewUtil.goneProgressBar();
			if (Contants.HaveChat == 0) {
				viewUtil.showNoChatView();
			} else{
				viewUtil.goneNoChatView();
			}
		}
		// The title progress bar is hidden once Contants.websovketisConnection is true.
		if (Contants.websovketisConnection) {
			viewUtil.goneTitleProgressBar();
		}
		slidingMenu.setMode(SlidingMenu.LEFT);
		// 点击菜单
		findViewById(R.id.bt_mean_mean).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				slidingMenu.showMenu(true);
			}
		});
		// 菜单打开时允许左右两侧，关闭后只允许左侧
		slidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {

			@Override
			public void onOpened() {
				slidingMenu.setMode(SlidingMenu.LEFT_RIGHT);
			}
		});
		slidingMenu.setOnClosedListener(new SlidingMenu.OnClosedListener() {

			@Override
			public void onClosed() {
				slidingMenu.setMode(SlidingMenu.LEFT);
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (Contants.userID != null) {
			// Registered in onStart and unregistered in onStop, so updates arrive only while the
			// activity is visible. A logged-out start leaves the field null, so onStop skips
			// unregistering.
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
			if (action.equals("action.send.msg")) {
				updateIM();
				viewUtil.updateMsgNum();// 同时更新右侧圆点的状态
			}
			// A profile change refreshes only the right-hand view.
			if (action.equals("action.change.userMessage")) {
				viewUtil.updateRightView();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each return to the foreground refreshes the chat list, the unread count, the menu
		// position and the right view, covering broadcasts missed while stopped.
		updateIM();
		viewUtil.updateMsgNum();
		viewUtil.setPosition();
		viewUtil.updateRightView();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
