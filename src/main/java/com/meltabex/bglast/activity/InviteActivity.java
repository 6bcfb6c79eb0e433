/*
 * Invitation screen offering three ways to invite friends. The contacts option opens
 * SMSInviteActivity. The QQ and WeChat options share a fixed message through the Umeng share
 * library, and each is hidden when Contants says that app is not installed. The screen also sets
 * up a two-sided sliding menu whose right side lists recent chats. A broadcast receiver,
 * registered in onStart and removed in onStop, works with onResume to keep that chat list and the
 * unread count in step with the local UserDao data.
 */
package com.meltabex.bglast.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.List;

/*
 * 邀请朋友界面
 */
public class InviteActivity extends BaseFragmentActivity{

	private ViewUtil viewUtil;
	private ListView mListView;
	private IMNewsAdapter imAdapter;
	/**
	 * Starts empty so IMNewsAdapter has a list before updateIM loads one from the database.
	 */
	private List<User> userList = new ArrayList<User>();
	private TextView tv_main_im_msg;
	private TextView title;
	private Button backmean;

	private LinearLayout contactsInvite,QQInvite,WeixinInvite;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite);
		viewUtil = new ViewUtil();
		TextView t = (TextView)findViewById(R.id.tv_mean_title);
		t.setText(getResources().getString(R.string.invite));
		
		tv_main_im_msg = (TextView)findViewById(R.id.tv_main_im_title);  //通讯消息数目提示
		contactsInvite = (LinearLayout)findViewById(R.id.ll_contacts_invite);  //邀请通讯录中的用户
		QQInvite = (LinearLayout)findViewById(R.id.ll_qq_invite);   //邀请QQ好友
		WeixinInvite = (LinearLayout)findViewById(R.id.ll_weixin_invite);  //邀请微信好友
		// The installed-app flags live in Contants and are read only here in onCreate.
		if (!Contants.QQINSTALLED) {   //如果未安装QQ软件，则隐藏该选项
			QQInvite.setVisibility(View.GONE);
		}
		if (!Contants.WEIXININSTALLED) {
			WeixinInvite.setVisibility(View.GONE);
		}
		
		contactsInvite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(InviteActivity.this, SMSInviteActivity.class); //跳转至通讯录邀请界面
				InviteActivity.this.startActivity(intent);
			}
		});
		
		QQInvite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addSsoShouquan(SHARE_MEDIA.QQ);
			}
		});
		
		WeixinInvite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addSsoShouquan(SHARE_MEDIA.WEIXIN);
			}
		});
		
		// Must run in onCreate because it creates imAdapter, which updateIM uses in onResume.
		setLeftMenu();		
	}
	
	/*
	 * 使用友盟库分享到指定平台
	 */
	private void addSsoShouquan(SHARE_MEDIA platform) {
		// Builds a share with a title, a text, a target link and the about_logo image. The
		// listener methods are empty, so success, error and cancel give the user no feedback here.
		UMImage umImage = new UMImage(InviteActivity.this, R.drawable.about_logo);
		new ShareAction(InviteActivity.this).setPlatform(platform)
		.withText(getResources().getString(R.string.share_message))
		.withTitle(getResources().getString(R.string.share_title))
		.withTargetUrl("http://wap.app.example").withMedia(umImage)
		.setListenerList(new UMShareListener() {
			@Override
			public void onResult(SHARE_MEDIA arg0) {
			}

			@Override
			public void onError(SHARE_MEDIA arg0,
						Throwable arg1) {
			}

			@Override
			public void onCancel(SHARE_MEDIA arg0) {
			}
			}).share();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// When an existing instance is brought back by a new intent, the cached bitmaps are
		// dropped and the sliding menu closes to show the main content.
		BitmapCache.getInstance().clearCache();
		slidingMenu.showContent(true);
	}
	
	/*
	 * 更新IM通讯信息，未读消息数字按钮
	 */
	private void updateIM() {
		// Reloads the recent chat users into the adapter and stores the unread total in the shared
		// Contants.msgSum.
		UserDao dao = new UserDao(Contants.context);
		userList  = dao.selectLeastUser();
		imAdapter.updateUI(userList);
		Contants.msgSum=dao.selectMsgCounts();
		if (tv_main_im_msg != null) {
			// The badge shows the count only when it is above 0; a count of 0 hides it.
			if (Contants.msgSum > 0) {
				tv_main_im_msg.setText(""+Contants.msgSum);
				tv_main_im_msg.setVisibility(View.VISIBLE);
			}else {
				tv_main_im_msg.setVisibility(View.GONE);
			}
		}
	}

	public void setLeftMenu() {        //实现滑动菜单，包含 主界面， 通讯，以及右滑动的更多
		// The inflated right-side layout supplies the ListView for imAdapter, and
		// viewUtil.getRightView then builds the right menu from that adapter.
		View view = View.inflate(this, R.layout.act_right_im, null);
		mListView = (ListView)view.findViewById(R.id.lv_im_contacts);
		imAdapter = new IMNewsAdapter(userList, mListView, this);
		slidingMenu.setMenu(viewUtil.getLeftView(this, slidingMenu));
		slidingMenu.setSecondaryMenu(viewUtil.getRightView(this, imAdapter));
		// When ChatListShow is 1 the loading bar is hidden, and the no-chat view is shown only if
		// HaveChat is 0.
		if (Contants.ChatListShow==1) {
			viewUtil.goneProgressBar();
			if (Contants.HaveChat==0) {
				viewUtil.showNoChatView();
			}else {
				viewUtil.goneNoChatView();
			}
		}
		if (Contants.websovketisConnection) {
			viewUtil.goneTitleProgressBar();
		}
		slidingMenu.setMode(2);   //左右两侧菜单
		
		findViewById(R.id.bt_mean_mean).setOnClickListener(new View.OnClickListener() { // 主界面按钮
			@Override
			public void onClick(View v) {
				slidingMenu.showMenu(true);
				// Records in Contants that the left menu is open.
				Contants.isOpen = true;
				
			}
		});
		
		findViewById(R.id.bt_IM).setOnClickListener(new View.OnClickListener() {       //通讯列表按钮
			@Override
			public void onClick(View v) {
				slidingMenu.showSecondaryMenu(true);
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registers the receiver only for a signed-in user; otherwise the screen redirects to
		// SplashActivity and finishes.
		if (Contants.userID != null) {
				broadcastReceiver = new MyBroadcastReceiver();
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction("action.send.msg");  //发送消息
				intentFilter.addAction("action.change.userMessage");  //通讯列表有新的消息
				registerReceiver(broadcastReceiver, intentFilter);
		}else {
			Intent intent =new Intent(this, SplashActivity.class);
			startActivity(intent);
		    finish();
	    }
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Clearing the field after unregistering lets the next onStart register a fresh receiver
		// and prevents a second unregister.
		if (broadcastReceiver!=null) {
			unregisterReceiver(broadcastReceiver);
			broadcastReceiver = null;
		}
	}
	private MyBroadcastReceiver broadcastReceiver;
	public class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A sent message refreshes both the chat list and the unread counter; a changed user
			// message only redraws the right menu.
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
		// Refreshes on every return to the screen, because broadcasts are not received while it is
		// stopped.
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
