/*
 * Shows a paged feed of notes from the server, with a sliding menu that holds a left menu and a
 * right chat list. getNote requests the current page on a background thread, parses the notes and
 * posts them, tagged with their page, to handler. On the main thread, handler merges them into
 * notes and advances page. Pull-down resets page to 1, and pull-up asks for the next page unless
 * the user's level or role caps paging. handler also applies deletes, translations and redraws to
 * notes, and onActivityResult appends a returned comment. The receiver lives from onStart to
 * onStop and, like onResume, refreshes the chat list and unread count.
 */
package com.meltabex.bglast.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;
import com.meltabex.bglast.adapter.IMNewsAdapter;
import com.meltabex.bglast.adapter.NoteAdapter;
import com.meltabex.bglast.bean.CommentBean;
import com.meltabex.bglast.bean.Encounter;
import com.meltabex.bglast.bean.Note;
import com.meltabex.bglast.bean.PraisesBean;
import com.meltabex.bglast.bean.User;
import com.meltabex.bglast.db.UserDao;
import com.meltabex.bglast.util.BitmapCache;
import com.meltabex.bglast.util.HttpUtil;
import com.meltabex.bglast.util.ImageUtil;
import com.meltabex.bglast.util.StringUtil;
import com.meltabex.bglast.util.ViewUtil;
import com.meltabex.bglast.widget.DiySystemDialog;
import com.meltabex.bglast.widget.PullToRefreshView;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoteActivity extends BaseFragmentActivity {
	/**
	 * Next 1-based page to request; the server is sent index page-1, so page 1 asks for index=0.
	 */
	private int page = 1;
	private ListView noteList;
	private ImageButton addNote;
	private PullToRefreshView mPullToRefreshView;
	/**
	 * Kept so handler can restore the paging listener after the all-loaded state has swapped it
	 * for one that does nothing.
	 */
	private PullToRefreshView.OnFooterRefreshListener footerRefreshListener;// 上拉加载
	private LinearLayout allLoadedFooter;// 已加载全部
	/**
	 * Backing list of na; handler case 1 fills it, cases 2, 4 and 5 and onActivityResult change
	 * its entries.
	 */
	private List<Note> notes;
	private NoteAdapter na;
	private ListView mListView;
	private ViewUtil viewUtil;// 辅助类
	private TextView tv_main_im_msg;// 首页聊天或消息后，显示未聊次数
	private IMNewsAdapter na2;// 右滑IM列表数据填充
	private List<User> userList = new ArrayList<User>();
	private MyBroadcastReceiver broadcastReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_note);

		// With no logged-in user nothing is set up here; onStart then opens SplashActivity and
		// finishes.
		if (Contants.userID != null) {
			noteList = (ListView) findViewById(R.id.note_list);
			findViewById(R.id.bt_left_menu).setVisibility(View.VISIBLE);
			findViewById(R.id.bt_back_mean).setVisibility(View.INVISIBLE);
			addNote = (ImageButton) findViewById(R.id.btn_add_news);
			TextView tv_view_news = (TextView) findViewById(R.id.tv_back_title);
			tv_view_news.setText(R.string.newsfeed);

			notes = new ArrayList<Note>();
			// The adapter is given handler so it can post messages back to this activity.
			na = new NoteAdapter(NoteActivity.this, notes, handler);
			noteList.setAdapter(na);

			// The first load starts before the pull view is looked up; its result is handled on
			// the main thread only after onCreate returns, when mPullToRefreshView is already set.
			getNote();

			mPullToRefreshView = (PullToRefreshView) findViewById(R.id.note_pull_refresh_view);
			mPullToRefreshView
					.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
						@Override
						public void onHeaderRefresh(PullToRefreshView view) {
							page = 1;
							getNote();
						}
					});
			mPullToRefreshView
					.setOnFooterRefreshListener(footerRefreshListener = new PullToRefreshView.OnFooterRefreshListener() {
						@Override
						public void onFooterRefresh(PullToRefreshView view) {
							// Free users (level 0 or below, neither promoter nor free-female role)
							// only get the first page: once it loads page is 2, so the next pull
							// shows the upgrade dialog. Level 1 stops once page reaches 11, that
							// is, after ten pages of 20 notes (200). No request runs in these
							// branches, so both indicators are closed by hand.
							if (Contants.userLevel <= 0
									&& Contants.userRole != Contants.PROMOTER
									&& Contants.userRole != Contants.FEMALEFREE
									&& page == 2) {
								int titleResource = R.string.updatetovip;
								int messageResource = R.string.tovipnote;
								showToTypeActivityDialog(titleResource,
										messageResource);
								mPullToRefreshView.onHeaderRefreshComplete();
								mPullToRefreshView.onFooterRefreshComplete();
							} else if (Contants.userLevel == 1
									&& Contants.userRole != Contants.PROMOTER
									&& Contants.userRole != Contants.FEMALEFREE
									&& page >= 11) {
								int titleResource = R.string.updatetoking;
								int messageResource = R.string.tokingnote;
								showToTypeActivityDialog(titleResource,
										messageResource);
								mPullToRefreshView.onHeaderRefreshComplete();
								mPullToRefreshView.onFooterRefreshComplete();
							} else {
								getNote();
							}
						}
					});
			addNote.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(NoteActivity.this,
							AddNoteActivity.class);
					startActivity(intent);
				}
			});

			viewUtil = new ViewUtil();

			tv_main_im_msg = (TextView) findViewById(R.id.tv_main_im_title);

			setLeftMenu();
		}
	}

	/**
	 * Builds the "all loaded" footer: a grey full-width box holding one centred grey text with
	 * 15px margins above and below.
	 */
	private LinearLayout LinearLayoutSC() {
		LinearLayout linearLayout = new LinearLayout(NoteActivity.this);
		linearLayout.setBackgroundColor(Color.parseColor("#ededed"));
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// 1 is LinearLayout.VERTICAL.
		linearLayout.setOrientation(1);

		LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams1.setMargins(0, 15, 0, 15);
		TextView tv = new TextView(NoteActivity.this);
		tv.setLayoutParams(layoutParams1);
		tv.setText("已加载全部");
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.parseColor("#848484"));
		tv.setTextSize(14f);
		linearLayout.addView(tv, layoutParams1);
		return linearLayout;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		BitmapCache.getInstance().clearCache();
		slidingMenu.showContent(true);
		// Reopened (e.g. by AddNoteActivity after posting), the feed loads again from the first page.
		page = 1;
		getNote();
	}

	/**
	 * 更新IM
	 * */
	private void updateIM() {
		// Reloads the right chat list from the local database and stores the unread total in
		// Contants.msgSum, where other screens can read it.
		UserDao userDao = new UserDao(Contants.context);
		userList = userDao.selectLeastUser();
		// The badge is hidden when the unread count is zero or less.
		na2.updateUI(userList);

		// IM提醒
		Contants.msgSum = userDao.selectMsgCounts();
		if (tv_main_im_msg != null) {
			if (Contants.msgSum > 0) {
				tv_main_im_msg.setText("" + Contants.msgSum);
				tv_main_im_msg.setVisibility(View.VISIBLE);
			} else {
				tv_main_im_msg.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Upgrade prompt used by the paging gate; cancel only closes it.
	 */
	private void showToTypeActivityDialog(int titleResource, int messageResource) {
		DiySystemDialog.Builder customBuilder = new DiySystemDialog.Builder(NoteActivity.this);
		customBuilder.setTitle(titleResource);
		customBuilder.setMessage(messageResource);
		customBuilder.setNegativeButton(R.string.alert_dialog_cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		// The confirm button reuses the title text as its label and opens UpdateVipActivity.
		customBuilder.setPositiveButton(titleResource,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent(NoteActivity.this,
								UpdateVipActivity.class);
						NoteActivity.this.startActivity(intent);
					}
				});
		customBuilder.create().show();
	}

	public void setLeftMenu() {
		// The inflated container is only used to find the list that IMNewsAdapter fills; the right
		// menu itself comes from viewUtil.getRightView with that adapter.
		View container = View.inflate(this, R.layout.act_right_im, null);
		mListView = (ListView) container.findViewById(R.id.lv_im_contacts);
		na2 = new IMNewsAdapter(userList, mListView, NoteActivity.this);

		slidingMenu.setMenu(viewUtil.getLeftView(NoteActivity.this,
				slidingMenu));
		slidingMenu.setSecondaryMenu(viewUtil.getRightView(NoteActivity.this,
				na2));

		// When the chat list has already been loaded (ChatListShow 1), the spinner is hidden and
		// HaveChat 0 shows the empty-chat view.
		if (Contants.ChatListShow == 1) {
			viewUtil.goneProgressBar();
			if (Contants.HaveChat == 0) {
				viewUtil.showNoChatView();
			} else {
				viewUtil.goneNoChatView();
			}
		}
		// LEFT_RIGHT enables both menus; bt_left_menu opens the left one and bt_IM the secondary
		// one.
		slidingMenu
				.setMode(com.slidingmenu.lib.SlidingMenu.LEFT_RIGHT);

		this.findViewById(R.id.bt_left_menu).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						slidingMenu.showMenu(true);
					}
				});

		this.findViewById(R.id.bt_IM).setVisibility(View.VISIBLE);
		this.findViewById(R.id.bt_IM).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				slidingMenu.showSecondaryMenu(true);
			}
		});
	}

	public void getNote() {
		// Only the first page shows the blocking progress; later pages rely on the footer
		// indicator.
		if (page == 1) {
			showProgress(R.string.loading, false);
		}
		final String path = Contants.SERVER + "all/dynamic?";
		final String requestData = "device=1&index=" + (page - 1) + "&size=20";
		// Captured so the response carries the page it asked for; if a pull-down resets page to 1
		// while page 3 is loading, the late page-3 result fails the arg1 == page check in handler
		// and is dropped.
		final int requestPage = page;
		new Thread() {
			@Override
			public void run() {
				// Runs off the main thread; a null or malformed reply makes the JSON parse throw,
				// which ends in message 0.
				String jsonData = HttpUtil.visitHttpByPost(path, requestData);
				try {
					JSONObject jsonObject = new JSONObject(jsonData);
					switch (jsonObject.getInt("status")) {
					case 1:
						// Notes are gathered here and handed to the UI thread with message 1,
						// which puts them into the list.
						List<Note> loaded = new ArrayList<Note>();
						JSONArray jsonArray = jsonObject.getJSONArray("list");
						// An empty list on a later page, with notes already shown, means
						// everything is loaded (message -1). An empty first page instead goes on
						// as a normal load and clears the list.
						if (jsonArray.length() == 0 && requestPage != 1 && notes.size() > 0) {
							handler.sendEmptyMessage(-1);
							disShowProgress();
							break;
						}
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject1 = jsonArray.getJSONObject(i);
							String noteId = jsonObject1.getString("id");
							String noteType = jsonObject1.getString("type");
							String noteConten = jsonObject1
									.getString("content");
							JSONArray j = jsonObject1.getJSONArray("urls");
							String notePhotos = null;
							for (int k = 0; k < j.length(); k++) {
								// Thumbnail size is forced in the URL, e.g. "a_p640.jpg" becomes
								// "a_p180.jpg".
								notePhotos = ((String) j.get(k))
										.replaceAll("_p\\d+", "_p180");
							}
							String noteTime = jsonObject1.getString("time");
							String userId = jsonObject1.getString("uid");
							String userName = jsonObject1.getString("name");
							String userGender = jsonObject1.getString("gender");
							// Converted to "1" or "0" for Encounter.
							String userActive = jsonObject1
									.getBoolean("active") ? "1" : "0";
							String userIcon = ImageUtil
									.getImgBySize(jsonObject1
											.getString("icon"), 80);// 获取缩略图图片
							String userAge = null;
							// Age and country are optional and stay null when absent; total and
							// praiseTotal below default to "".
							if (jsonObject1.has("age")) {
								userAge = jsonObject1.getString("age");
							}
							String userCountry = null;
							if (jsonObject1.has("country")) {
								userCountry = jsonObject1.getString("country");
							}
							String userCity = null;
							Encounter user = new Encounter(userId, userName,
									userActive, userGender, userIcon, userAge,
									userCountry, userCity);
							String total = "";
							if (jsonObject1.has("total")) {
								total = jsonObject1.getString("total");
							}
							String praiseTotal = "";
							if (jsonObject1.has("praiseTotal")) {
								praiseTotal = jsonObject1
										.getString("praiseTotal");
							}
							List<PraisesBean> prasieslist = new ArrayList<PraisesBean>();
							CommentBean comment = new CommentBean(null, null,
									null, null, null, null, null, null, null, null,
									null, null);
							List<CommentBean> commentslist = new ArrayList<CommentBean>();
							// Praises and comments start empty for each note; comments returned by
							// onActivityResult are added to this list later.
							Note note = new Note(noteId, noteType, noteConten,
									StringUtil.stringToList(notePhotos),
									noteTime, user, "", praiseTotal,
									prasieslist, total, commentslist);
							loaded.add(note);// 内容
						}
						// arg1 carries requestPage, and obj carries the parsed notes, for
						// handler's case 1.
						handler.obtainMessage(1, requestPage, 0, loaded).sendToTarget();
						disShowProgress();
						if (page == 1) {
							disShowProgress();
						}
						break;
					default:
						handler.sendEmptyMessage(0);
						disShowProgress();
						break;
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(0);
					disShowProgress();
				}
			}
		}.start();
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (Contants.userID != null) {
			broadcastReceiver = new MyBroadcastReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("action.send.msg");
			intentFilter.addAction("action.send.keyboardheight");
			intentFilter.addAction("action.change.userMessage");
			// Registration is paired with onStop; a new receiver is made on each start.
			registerReceiver(broadcastReceiver, intentFilter);
		} else {
			Intent intent = new Intent(NoteActivity.this, SplashActivity.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Reset to null so a stop that follows a start without a user, or a repeated stop, skips
		// unregistering.
		if (broadcastReceiver != null) {
			unregisterReceiver(broadcastReceiver);
			broadcastReceiver = null;
		}
	}

	public class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// New message: refresh the chat list and the unread count; a user-profile change only
			// rebuilds the right menu.
			if (action.equals("action.send.msg")) {
				updateIM();
				viewUtil.updateMsgNum();
			} else if (action.equals("action.change.userMessage")) {
				viewUtil.updateRightView();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on every return to the screen, so counts changed elsewhere show up even without
		// a broadcast.
		updateIM();
		viewUtil.updateMsgNum();
		viewUtil.setPosition();
		viewUtil.updateRightView();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:// 已加载全部
				mPullToRefreshView.onHeaderRefreshComplete();
				mPullToRefreshView.onFooterRefreshComplete();
				// Once everything is loaded, further footer pulls only close the indicator and
				// do not request again until page 1 is loaded again (case 1), which restores the
				// original listener and removes the "all loaded" footer.
				mPullToRefreshView
						.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
							@Override
							public void onFooterRefresh(
									PullToRefreshView view) {
								mPullToRefreshView.onFooterRefreshComplete();
							}
						});
				// A new footer view is added each time this case runs; the adapter is set again
				// after adding it so the list is redrawn with the footer at its end.
				allLoadedFooter = LinearLayoutSC();
				noteList.addFooterView(allLoadedFooter);
				na.updateData(notes);
				noteList.setAdapter(na);
				break;
			case 0:// 加载失败
				// Failure changes neither notes nor page, so the next pull retries the same index.
				mPullToRefreshView.onHeaderRefreshComplete();
				mPullToRefreshView.onFooterRefreshComplete();
				break;
			case 1:// 加载成功
				mPullToRefreshView.onHeaderRefreshComplete();
				mPullToRefreshView.onFooterRefreshComplete();
				// A loaded page comes with its notes and is applied only when it matches the
				// current page. On page 1 (first load or pull-down refresh) the old list is
				// dropped only now, so a failed refresh keeps the notes already shown, and footer
				// pulls load further pages again.
				if (msg.obj != null && msg.arg1 == page) {
					if (page == 1) {
						notes.clear();
						mPullToRefreshView.setOnFooterRefreshListener(footerRefreshListener);
						noteList.removeFooterView(allLoadedFooter);
					}
					notes.addAll((List<Note>) msg.obj);
					page++;
				}
				na.updateData(notes);
				// page advances only here, so a failed or unparseable response leaves page
				// unchanged and the next pull retries the same index; the adapter's and a new
				// comment's redraws (also message 1, without notes) leave it alone.
				break;
			case 2:// 删除成功
				// Removes the first note whose id matches; ids that are not found leave the list
				// unchanged.
				String bindId = (String) msg.obj;
				for (int w = 0; w < notes.size(); w++) {
					if (notes.get(w).getId().equals(bindId)) {
						notes.remove(w);
						break;
					}
				}
				na.updateData(notes);
				break;
			case 4:// 动态翻译
				// obj is {noteId, translation}; every note with that id gets the translation.
				String[] ary = (String[]) msg.obj;
				for (Note note : notes) {
					if (note.getId().equals(ary[0])) {
						note.setTrans(ary[1]);
					}
				}
				na.updateData(notes);
				break;
			case 5:// 评论翻译
				String[] arys = (String[]) msg.obj;
				for (Note note : notes) {
					if (note.getId().equals(arys[0])) {
						// obj is {noteId, translation, commentIndex}; the translation is wrapped
						// in brackets, e.g. "hi" becomes "(hi)". The index must be a valid
						// position in that note's comments.
						note.getComments().get(Integer.parseInt(arys[2]))
								.setTrans("(" + arys[1] + ")");
					}
				}
				na.updateData(notes);
				break;
			}
		};
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are passed to the share library first so its login and share callbacks complete
		// whatever requestCode is.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			if (data != null) {
				String id= data.getExtras().getString("id");
				String words = data.getExtras().getString("words");
				String posterId = data.getExtras().getString("posterId");
				String posterSimpleId = data.getExtras().getString(
						"posterSimpleId");
				String posterName = data.getExtras().getString("posterName");
				String posterIcon = data.getExtras().getString("posterIcon");
				String replyId = data.getExtras().getString("replyId");
				String replySimpleId = data.getExtras().getString(
						"replySimpleId");
				String replyName = data.getExtras().getString("replyName");
				String replyIcon = data.getExtras().getString("replyIcon");
				String time = data.getExtras().getString("time");
				// position arrives as a string extra and selects the note in notes that receives
				// the new comment.
				int position = Integer.parseInt(data.getExtras().getString(
						"position"));
				CommentBean comment = new CommentBean(id, words, posterId,
						posterSimpleId, posterName, posterIcon, replyId,
						replySimpleId, replyName, replyIcon, time, "");
				notes.get(position).getComments().add(comment);
				// Message 1 without notes only redraws; page is left alone.
				handler.sendEmptyMessage(1);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Pixel offset of the first visible row's top edge within the list, negative when it is partly
	 * scrolled off (e.g. 30px above gives -30); 0 when no rows are shown.
	 */
	public int getScrollY() {
		View c = noteList.getChildAt(0);
		if (c == null) {
			return 0;
		}
		return c.getTop();
	}
}
