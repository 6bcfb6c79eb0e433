/*
 * Lists one user's notes in a pull-to-refresh list, loaded 20 at a time from the server.
 * getUserNote sends the request on a new thread and reports the parsed notes or a status code to
 * handler, which runs on the main thread and updates notes, page and the views. Pulling down
 * resets page to 1 so the next result replaces the list; pulling up fetches the next page. The
 * same handler is given to NoteAdapter and also accepts edit messages that remove a note or set a
 * translation on a note or on one of its comments.
 */
package com.meltabex.bglast.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.meltabex.bglast.util.StringUtil;
import com.meltabex.bglast.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserPageNoteActivity extends BaseActivity {
	private PullToRefreshView mPullToRefreshView;
	private LinearLayout noNote;
	/** 当前的页数 */
	private int page = 1;
	private boolean noNoteNumber = false;
	private String userId;
	private Encounter user;
	private ListView pageNote;
	private NoteAdapter noteAdapter;
	private List<Note> notes;

	/**
	 * Created on the main thread, so its messages run there. Codes: -2 empty first page, -1 empty
	 * later page, 0 failure or non-1 status, 1 a page with its number in arg1, 2 remove a note, 4
	 * and 5 set translations.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// An empty first page means the user has no notes: the placeholder shows and notes
			// kept from before a refresh are dropped.
			case -2:
				noNoteNumber = true;
				noNote.setVisibility(View.VISIBLE);
				notes.clear();
				noteAdapter.updateData(notes);
				// 下拉刷新完成
				mPullToRefreshView.onHeaderRefreshComplete();
				// 上拉刷新完成
				mPullToRefreshView.onFooterRefreshComplete();
				break;
			// These only stop the spinners; list and page stay, so pulling up again retries the
			// same page.
			case -1:
			case 0:
				// 下拉刷新完成
				mPullToRefreshView.onHeaderRefreshComplete();
				// 上拉刷新完成
				mPullToRefreshView.onFooterRefreshComplete();

				break;
			case 1:
				// 下拉刷新完成
				mPullToRefreshView.onHeaderRefreshComplete();
				// 上拉刷新完成
				mPullToRefreshView.onFooterRefreshComplete();
				// A page result is applied only when it matches the current page; page 1 replaces
				// the notes.
				if (msg.obj != null && msg.arg1 == page) {
					if (page == 1) {
						notes.clear();
					}
					notes.addAll((List<Note>) msg.obj);
					noNote.setVisibility(View.GONE);
					// page advances only on an accepted result, so a failed or empty fetch never
					// skips a page.
					page++;
				}
				noteAdapter.updateData(notes);
				break;
			case 2:
				// Removes only the first note whose id matches msg.obj.
				String bindId = (String) msg.obj;
				for (int i = 0; i < notes.size(); i++) {
					if (notes.get(i).getId().equals(bindId)) {
						notes.remove(i);
						break;
					}
				}
				noteAdapter.updateData(notes);
				break;
			case 4:
				// ary holds the note id at 0 and its translation at 1; every note with that id is
				// updated.
				String[] ary = (String[]) msg.obj;
				for (Note note : notes) {
					if (note.getId().equals(ary[0])) {
						note.setTrans(ary[1]);
					}
				}
				noteAdapter.updateData(notes);
				break;
			case 5:
				// arys holds the note id, the translated text and a comment index as a string; the
				// text is stored in parentheses, so hello becomes (hello). The index must exist in
				// that note's comments.
				String[] arys = (String[]) msg.obj;
				for (Note note : notes) {
					if (note.getId().equals(arys[0])) {
						note.getComments().get(Integer.parseInt(arys[2]))
								.setTrans("(" + arys[1] + ")");
					}
				}
				noteAdapter.updateData(notes);
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_page_note);
		userId = getIntent().getStringExtra("userId");
		user = (Encounter) getIntent().getSerializableExtra("user");

		findViewById(R.id.bt_back_mean).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		((TextView) findViewById(R.id.tv_back_title)).setText(getResources()
				.getString(R.string.dynamic));
		pageNote = (ListView) findViewById(R.id.page_note_list);

		notes = new ArrayList<Note>();
		// The fetch starts before the adapter, noNote and the refresh view are assigned; its
		// handler message cannot run on the main thread until onCreate returns, so they are set by
		// then.
		getUserNote();
		noteAdapter = new NoteAdapter(UserPageNoteActivity.this, notes, handler);

		pageNote.setAdapter(noteAdapter);

		// 获取页面加载状况以及下拉刷新
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.note_pull_refresh_view);

		mPullToRefreshView
				.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

					@Override
					public void onHeaderRefresh(PullToRefreshView view) {
						// Pulling down restarts at index 0. Its page replaces the list.
						page = 1;
						getUserNote();
					}
				});
		mPullToRefreshView
				.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
					@Override
					public void onFooterRefresh(PullToRefreshView view) {
						// Requests the page after the last accepted one, since page was advanced
						// when that result arrived.
						getUserNote();
					}
				});
		noNote = (LinearLayout) findViewById(R.id.noNote);
	}

	public void getUserNote() {
		final String path = Contants.SERVER + "user/dynamic?";
		// index is zero-based and one behind page. For example, page 3 requests index 2 with 20
		// items per page. page starts at 1, so the request from onCreate sends index 0.
		final String requestData = "device=1&index=" + (page - 1)
				+ "&size=20&sid=" + userId;
		// Captured so the reply can be matched against page later. If a pull-down resets page to 1
		// while page 3 is loading, the page 3 reply carries arg1 3 and is ignored.
		final int requestPage = page;

		new Thread() {
			public void run() {

				String jsonData = HttpUtil.visitHttpByPost(path, requestData);

				try {
					JSONObject jsonObject = new JSONObject(jsonData);

					switch (jsonObject.getInt("status")) {
					case 1:
						// Notes are gathered here and handed to the UI thread, which clears the
						// list on page 1 so a refresh replaces the notes instead of appending.
						List<Note> loaded = new ArrayList<Note>();
						JSONArray dataArray = jsonObject.getJSONArray("data");
						// An empty array is reported by request: -2 for the first page, -1 for
						// later ones.
						if (dataArray.length() == 0) {
							if (requestPage == 1) {
								handler.sendEmptyMessage(-2);
							} else {
								handler.sendEmptyMessage(-1);
							}
						} else {
							for (int i = 0; i < dataArray.length(); i++) {
								JSONObject dataObject = dataArray
										.getJSONObject(i);
								String noteId = dataObject.getString("id");
								String noteType = dataObject.getString("type");
								String noteConten = dataObject
										.getString("content");
								JSONArray Photos = dataObject
										.getJSONArray("urls");
								String notePhotos = null;
								// Each pass overwrites notePhotos, so the value passed on comes
								// from the last URL, with a _p plus digits tag rewritten, e.g.
								// a_p640.jpg becomes a_p180.jpg.
								for (int j = 0; j < Photos.length(); j++) {
									notePhotos = ((String) Photos.get(j))
											.replaceAll("_p\\d+", "_p180");
								}
								String noteTime = dataObject.getString("time");

								// total and praiseTotal are optional in the response and default
								// to an empty string.
								String total = "";
								if (dataObject.has("total")) {
									total = dataObject.getString("total");
								}

								String praiseTotal = "";
								if (dataObject.has("praiseTotal")) {
									praiseTotal = dataObject
											.getString("praiseTotal");
								}
								// Comments start empty and can be added later by onActivityResult.
								List<PraisesBean> praiseslist = new ArrayList<PraisesBean>();
								List<CommentBean> commentslist = new ArrayList<CommentBean>();
								Note note = new Note(noteId, noteType,
										noteConten,
										StringUtil.stringToList(notePhotos),
										noteTime, user, "", praiseTotal,
										praiseslist, total, commentslist);
								loaded.add(note);
							}
							handler.obtainMessage(1, requestPage, 0, loaded)
									.sendToTarget();
						}
						break;
					default:
						handler.sendEmptyMessage(0);
						break;
					}
				} catch (Exception e) {
					// Any exception while parsing, such as a missing key or a body that is not
					// JSON, is reported as code 0.
					handler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1 with data is handled; position must parse as an index into notes.
		if (requestCode == 1 && data != null) {
			String id = data.getExtras().getString("id");
			String words = data.getExtras().getString("words");

			String posterId = data.getExtras().getString("posterId");
			String posterSimpleId = data.getExtras()
					.getString("posterSimpleId");
			String posterName = data.getExtras().getString("posterName");
			String posterIcon = data.getExtras().getString("posterIcon");

			String replyId = data.getExtras().getString("replyId");
			String replySimpleId = data.getExtras().getString("replySimpleId");
			String replyName = data.getExtras().getString("replyName");
			String replyIcon = data.getExtras().getString("replyIcon");
			String time = data.getExtras().getString("time");
			int position = Integer
					.parseInt(data.getExtras().getString("position"));
			CommentBean comment = new CommentBean(id, words, posterId,
					posterSimpleId, posterName, posterIcon, replyId,
					replySimpleId, replyName, replyIcon, time, "");
			// The empty message 1 that follows carries arg1 0 and no obj; page is always at least
			// 1, so the handler's guard appends nothing and leaves page unchanged.
			notes.get(position).getComments().add(comment);

			// Message 1 redraws the list.
			handler.sendEmptyMessage(1);
		}
	}
}
