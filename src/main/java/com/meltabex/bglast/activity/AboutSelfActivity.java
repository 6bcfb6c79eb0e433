/*
 * Lists notes related to the signed-in user, loaded from the server's dynamic/relation endpoint
 * twenty at a time, with pull-to-refresh. getNote runs the POST on a worker thread, builds Note
 * objects from the JSON and posts them to the handler, which merges them into notes and tells
 * NoteAdapter to redraw. The page field is the next page to fetch: a header pull resets it to 1,
 * and each message 1 moves it on by one. The handler is also passed to NoteAdapter, and messages
 * 2, 4 and 5 remove a note by ID or set translated text on a note or on one of its comments.
 * Opening the screen also resets Contants.aboutMeNum to 0.
 */
package com.meltabex.bglast.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;
import com.meltabex.bglast.adapter.NoteAdapter;
import com.meltabex.bglast.bean.CommentBean;
import com.meltabex.bglast.bean.Encounter;
import com.meltabex.bglast.bean.Note;
import com.meltabex.bglast.bean.PraisesBean;
import com.meltabex.bglast.util.HttpUtil;
import com.meltabex.bglast.util.ImageUtil;
import com.meltabex.bglast.util.StringUtil;
import com.meltabex.bglast.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AboutSelfActivity extends BaseActivity {
	private List<Note> notes;
	private ListView noteList;
	private NoteAdapter adapter;
	private PullToRefreshView mPullToRefreshView;
	/**
	 * 1-based number of the next page to request; the server index sent is page - 1, so page 3
	 * asks for index 2.
	 */
	private int page = 1;
	/**
	 * Changes to notes from loading, deleting and translating are made here on the UI thread
	 * rather than in the worker thread of getNote.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mPullToRefreshView.onHeaderRefreshComplete();
				mPullToRefreshView.onFooterRefreshComplete();
				// A loaded page comes with its notes; page 1 replaces the list.
				if (msg.obj != null) {
					// arg1 is the page the request was made for, copied from requestPage; any page
					// other than 1 is appended. A message 1 without obj, as sent from
					// onActivityResult, skips the merge and only redraws.
					if (msg.arg1 == 1) {
						notes.clear();
					}
					notes.addAll((List<Note>) msg.obj);
				}
				adapter.updateData(notes);
				page++;
				break;
			// Sent when a later page comes back empty: the footer pull is swapped for one that
			// just closes its spinner, and a footer row saying everything is loaded is added under
			// the list.
			case -1:
				// 没有更多了
				mPullToRefreshView.onHeaderRefreshComplete();
				mPullToRefreshView.onFooterRefreshComplete();
				mPullToRefreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

					@Override
					public void onFooterRefresh(PullToRefreshView view) {
						mPullToRefreshView.onFooterRefreshComplete();
					}
				});
				LinearLayout layout = LinearLayoutSC();
				noteList.addFooterView(layout);
				adapter.updateData(notes);
				noteList.setAdapter(adapter);
				break;
			case 2:
				String noteId = (String) msg.obj;
				// Removes only the first note whose ID matches the string in obj; the loop breaks
				// right after remove, so the shifted indices are not walked.
				for (int x = 0; x < notes.size(); x++) {
					if (notes.get(x).getId().equals(noteId)) {
						notes.remove(x);
						break;
					}
				}

				adapter.updateData(notes);// 刷新界面
				break;
			case 0:
				mPullToRefreshView.onHeaderRefreshComplete();
				mPullToRefreshView.onFooterRefreshComplete();
				break;
			case 4:
				// obj is {noteId, translated text}; every note with that ID gets the text.
				String[] ary = (String[]) msg.obj;
				for (Note note : notes) {
					if (note.getId().equals(ary[0])) {
						note.setTrans(ary[1]);
					}
				}
				adapter.updateData(notes);// 刷新界面
				break;
			case 5:
				// obj is {noteId, translated text, comment index as a decimal string}; the text is
				// wrapped in parentheses, so {"n1", "hi", "0"} sets comment 0 of note n1 to
				// "(hi)". An index outside the comment list throws on the UI thread.
				String[] arys = (String[]) msg.obj;
				for (Note note : notes) {
					if (note.getId().equals(arys[0])) {
						note.getComments().get(Integer.parseInt(arys[2])).setTrans("(" + arys[1] + ")");
					}
				}
				adapter.updateData(notes);// 刷新界面
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Builds the footer row shown once all items are loaded: a light grey bar holding centred grey
	 * 14sp text with 15px margins above and below.
	 */
	private LinearLayout LinearLayoutSC() {
		LinearLayout layout = new LinearLayout(this);
		layout.setBackgroundColor(Color.parseColor("#ededed"));
		new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams text = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		text.setMargins(0, 15, 0, 15);

		TextView txt = new TextView(this);
		txt.setLayoutParams(text);
		txt.setText("已加载全部");
		txt.setGravity(Gravity.CENTER);
		txt.setTextColor(Color.parseColor("#848484"));
		txt.setTextSize(14);
		layout.addView(txt, text);
		return layout;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_self);
		if (null != Contants.userID) {
			Contants.aboutMeNum = 0;
			noteList = (ListView) findViewById(R.id.note_list);
			findViewById(R.id.bt_back_mean).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			((TextView) findViewById(R.id.tv_back_title)).setText(R.string.associateme);
			notes = new ArrayList<Note>();
			adapter = new NoteAdapter(AboutSelfActivity.this, notes, handler);
			noteList.setAdapter(adapter);

			getNote();
			mPullToRefreshView = (PullToRefreshView) findViewById(R.id.note_pull_refresh_view);
			mPullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

				@Override
				public void onHeaderRefresh(PullToRefreshView view) {
					page = 1;
					getNote();
				}
			});
			mPullToRefreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

				@Override
				public void onFooterRefresh(PullToRefreshView view) {
					toast(R.string.no_more);
					mPullToRefreshView.onHeaderRefreshComplete();
					mPullToRefreshView.onFooterRefreshComplete();
				}
			});
		}
	}

	public void getNote() {
		// Only the first page shows the blocking progress dialog; later pages rely on the
		// pull-to-refresh spinner.
		if (page == 1) {
			showProgress(R.string.loading, false);
		}
		final String path = Contants.SERVER + "dynamic/relation?";
		final String requestData = "device=" + 1 + "&index=" + (page - 1) + "&size=" + 20 + "&" + "sid=" + "";
		// page is copied into a final local so the worker thread and the reply message use the
		// value from the moment of the request, even if a header pull changes page meanwhile.
		final int requestPage = page;
		new Thread() {
			@Override
			public void run() {
				String jsonData = HttpUtil.visitHttpByPost(path, requestData);
				try {
					JSONObject jsonObject = new JSONObject(jsonData);
					switch (jsonObject.getInt("status")) {
					case 1:
						// 成功的处理方式
						// Notes are gathered here and handed to the UI thread with message 1,
						// which puts them into the list.
						List<Note> loaded = new ArrayList<Note>();
						JSONArray dataArray = jsonObject.getJSONArray("data");
						// An empty later page while notes are shown means the end was reached; an
						// empty page 1 instead falls through and sends an empty list, which clears
						// the screen.
						if (dataArray.length() == 0 && requestPage != 1 && notes.size() > 0) {
							handler.sendEmptyMessage(-1);
							disShowProgress();
						} else {
							for (int i = 0; i < dataArray.length(); i++) {
								JSONObject dataObject = dataArray.getJSONObject(i);
								String noteId = dataObject.getString("id");// 动态ID
								String noteType = dataObject.getString("type");
								String noteConten = dataObject.getString("content");// 动态说说内容
								JSONArray Photos = dataObject.getJSONArray("urls");// 动态照片
								String notePhotos = null;
								for (int j = 0; j < Photos.length(); j++) {
									// The size segment _p followed by digits is rewritten to
									// _p180, so photo_p640.jpg becomes photo_p180.jpg.
									notePhotos = ((String) Photos.get(j)).replaceAll("_p\\d+", "_p180");
								}
								String noteTime = dataObject.getString("time");// 动态发布时间
								String userId = dataObject.getString("uid");
								String userName = dataObject.getString("name");// 陌生人名字
								String userGender = dataObject.getString("gender");// 陌生人性别
								String s = dataObject.getBoolean("active") ? "1" : "0";// 判断陌生人是否在线
								String userIcon = ImageUtil.getImgBySize(dataObject.getString("icon"), 80);// 陌生人头像
								String userAge = null;
								// age and country are optional in the reply and stay null when
								// missing; city is not read from the reply and is passed as null.
								if (dataObject.has("age")) {
									userAge = dataObject.getString("age");// 陌生人年龄
								}
								String userCountry = null;
								if (dataObject.has("country")) {
									userCountry = dataObject.getString("country");// 陌生人国家
								}
								String userCity = null;
								Encounter user = new Encounter(userId, userName, s, userGender, userIcon, userAge, userCountry, userCity);
								String total = "";
								// Missing counts become empty strings rather than zero.
								if (dataObject.has("total")) {
									total = dataObject.getString("total");// 回复数
								}
								String praiseTotal = "";
								if (dataObject.has("praiseTotal")) {
									praiseTotal = dataObject.getString("praiseTotal");// 点赞总数
								}
								List<PraisesBean> prasieslist = new ArrayList<PraisesBean>();
								new CommentBean(null, null, null, null, null, null, null, null, null, null, null, null);
								List<CommentBean> commentslist = new ArrayList<CommentBean>();
								// Praise and comment lists start empty; onActivityResult can later
								// append a comment to a note by its position.
								Note note = new Note(noteId, noteType, noteConten, StringUtil.stringToList(notePhotos), noteTime, user, "", praiseTotal, prasieslist, total, commentslist);
								loaded.add(note);
							}

							handler.obtainMessage(1, requestPage, 0, loaded).sendToTarget();
							disShowProgress();
						}
						if (page == 1) {
							disShowProgress();
						}
						break;
					default:
						// 失败的处理方式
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
		if (null == Contants.userID) {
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 returns one new comment as string extras. position is the index of the
		// note in notes, parsed from a string, and the comment is appended to that note before
		// message 1 redraws the list.
		if (requestCode == 1 && data != null) {
			String id = data.getExtras().getString("id");
			String words = data.getExtras().getString("words");
			String posterId = data.getExtras().getString("posterId");
			String posterSimpleId = data.getExtras().getString("posterSimpleId");
			String posterName = data.getExtras().getString("posterName");
			String posterIcon = data.getExtras().getString("posterIcon");
			String replyId = data.getExtras().getString("replyId");
			String replySimpleId = data.getExtras().getString("replySimpleId");
			String replyName = data.getExtras().getString("replyName");
			String replyIcon = data.getExtras().getString("replyIcon");
			String time = data.getExtras().getString("time");
			int position = Integer.parseInt(data.getExtras().getString("position"));
			CommentBean comment = new CommentBean(id, words, posterId, posterSimpleId, posterName, posterIcon, replyId, replySimpleId, replyName, replyIcon, time, "");
			notes.get(position).getComments().add(comment);
			handler.sendEmptyMessage(1);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
