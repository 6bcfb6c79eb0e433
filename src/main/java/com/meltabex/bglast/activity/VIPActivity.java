/*
 * Shows the member center, whose four rows each open another screen, inside a sliding menu with a
 * navigation view on the left and a chat list on the right. A receiver registered in onStart and
 * removed in onStop refreshes the chat list and profile view on broadcasts, and onResume repeats
 * those refreshes. updateIM reloads recent chat users and the unread total from UserDao, storing
 * the total in Contants.msgSum and the title badge.
 */
package com.meltabex.bglast.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;
import com.meltabex.bglast.adapter.IMNewsAdapter;
import com.meltabex.bglast.bean.User;
import com.meltabex.bglast.db.UserDao;
import com.meltabex.bglast.util.BitmapCache;
import com.meltabex.bglast.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class VIPActivity extends BaseFragmentActivity implements View.OnClickListener {
	private ViewUtil viewUtil;
	/** 侧滑菜单通知小红点 **/
	private TextView tv_main_im_msg;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vip);
		// Created before setLeftMenu runs, since that method and every later refresh go through
		// viewUtil.
		viewUtil = new ViewUtil();
		TextView t = (TextView) findViewById(R.id.tv_mean_title);
		t.setText(getResources().getString(R.string.member_center));

		tv_main_im_msg = (TextView) findViewById(R.id.tv_main_im_title);
		vipUpgrade = (LinearLayout) findViewById(R.id.ll_vip_upgrade);
		vipGetgold = (LinearLayout) findViewById(R.id.ll_vip_getgold);
		vipGettranspage = (LinearLayout) findViewById(R.id.ll_vip_gettranspage);
		vipFacemall = (LinearLayout) findViewById(R.id.ll_vip_facemall);

		vipUpgrade.setOnClickListener(this);
		vipGetgold.setOnClickListener(this);
		vipGettranspage.setOnClickListener(this);
		vipFacemall.setOnClickListener(this);
		setLeftMenu();

	}

	private LinearLayout vipUpgrade, vipGetgold, vipGettranspage, vipFacemall;
	private ListView mListView;
	private List<User> userList = new ArrayList<User>();
	private IMNewsAdapter imAdapter;

	public void setLeftMenu() {
		// The list is inflated with no parent view and handed to the adapter, which starts on the
		// still-empty userList until updateIM fills it.
		mListView = (ListView) View.inflate(this,
				R.layout.act_right_im, null).findViewById(R.id.lv_im_contacts);
		imAdapter = new IMNewsAdapter(userList, mListView, this);
		slidingMenu.setMenu(viewUtil.getLeftView(this,slidingMenu));
		slidingMenu.setSecondaryMenu(viewUtil.getRightView(this,imAdapter));
		// Only when Contants.ChatListShow is 1 is the chat list treated as loaded: the spinner is
		// hidden, and the empty-chat view is shown when Contants.HaveChat is 0.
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
						// Only the left button records the open state in Contants.isOpen; the
						// right button leaves it unchanged.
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
	private void updateIM() {
		UserDao dao = new UserDao(Contants.context);
		// Replaces the list reference instead of filling the old one, so the adapter only sees the
		// new rows through updateUI.
		userList = dao.selectLeastUser();

		imAdapter.updateUI(userList);
		Contants.msgSum = dao.selectMsgCounts();
		if (tv_main_im_msg != null) {
			// A total of 3 shows the badge reading "3"; a total of 0 or less hides it with GONE so
			// it takes no space.
			if (Contants.msgSum > 0) {
				tv_main_im_msg.setText(Contants.msgSum + "");
				tv_main_im_msg.setVisibility(View.VISIBLE);
			} else
				tv_main_im_msg.setVisibility(View.GONE);
		}
	}

	public class MyBroadcastReceiver extends BroadcastReceiver {

		public MyBroadcastReceiver() {

		}

		// 重写onReceive方法
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("action.send.msg"))  {
				updateIM();
				viewUtil.updateMsgNum();
			}
			if (action.equals("action.change.userMessage")){
				viewUtil.updateRightView();
			}
		}

	}

	private MyBroadcastReceiver broadcastReceiver;

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Reopening an existing instance drops cached bitmaps and closes any open side menu to
		// show the main content.
		BitmapCache.getInstance().clearCache();
		slidingMenu.showContent(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_vip_upgrade:
			Intent intent = new Intent(this,
					UpdateVipActivity.class);
			this.startActivity(intent);
			break;
		case R.id.ll_vip_getgold:
			Intent intentGetgold = new Intent(this, GoldActivity.class);
			startActivity(intentGetgold);
			break;
		case R.id.ll_vip_gettranspage:
			Intent intentGettranspage = new Intent(this, TypeActivity.class);
			startActivity(intentGettranspage);
			break;
		case R.id.ll_vip_facemall:
			Intent inFaceMall = new Intent(this, FaceMallActivity.class);
			startActivity(inFaceMall);
			break;
		default:
			break;
		}

	}
	@Override
	protected void onStart() {
		super.onStart();
		// Without a user id no receiver is registered; the app returns to SplashActivity and this
		// screen finishes.
		if(Contants.userID != null) {
			// 定义广播接收者
			broadcastReceiver = new MyBroadcastReceiver();

			// 注册广播接收者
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
		// The null check skips unregistering when onStart took the splash path, and clearing the
		// field matches each registration with exactly one unregister.
		if (broadcastReceiver != null) {
			unregisterReceiver(broadcastReceiver);
			broadcastReceiver = null;
		}

	}
	@Override
	protected void onResume() {

		super.onResume();
		// Broadcasts sent while stopped are not received, so resuming repeats the receiver's
		// refreshes, plus setPosition.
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
