/*
 * Shows the people who have liked the current user, loaded twenty at a time from the encounter
 * endpoint with type=passive. It loads only when the user has a level above 0 or the PROMOTER or
 * FEMALEFREE role; otherwise getWhoLikeMe returns before it sends any request. The first load runs
 * from onCreateView when the list is empty, and footer pulls fetch later pages. A background
 * thread parses the response and posts result codes to a main-thread handler, which changes the
 * encounters list and the page counter. A row tap records the person in static Contants fields and
 * opens their user page.
 */
package com.meltabex.bglast.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;
import com.meltabex.bglast.adapter.EncounterLikeMeAdapter;
import com.meltabex.bglast.bean.Encounter;
import com.meltabex.bglast.util.HttpUtil;
import com.meltabex.bglast.util.ImageUtil;
import com.meltabex.bglast.widget.FootPullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 喜欢我的人
 */
public class EncounterLikeMe extends BaseFragment {
	public Context context;
	public ListView listView;
	/**
	 * Starts at 1; it is sent as index page - 1 and grows only when a non-empty batch is merged in
	 * the handler.
	 */
	private int page = 1;
	private LinearLayout noLikeUser;
	private TextView seeLikeUser;
	private EncounterLikeMeAdapter likeMeAdapter;
	/**
	 * Built once per fragment in onCreate and handed to the adapter, so it is kept when the view
	 * is rebuilt.
	 */
	private List<Encounter> encounters;
	private FootPullToRefreshView mPullRefresh;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		encounters = new ArrayList<Encounter>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.encounter_likeme, null);
		listView = (ListView) view.findViewById(R.id.encounter_likeme_list);
		noLikeUser = (LinearLayout) view.findViewById(R.id.noLikeUser);
		seeLikeUser = (TextView) view.findViewById(R.id.tv_seeLikeUser);
		seeLikeUser.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		seeLikeUser.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, EncounterActivity.class);
				startActivity(intent);
			}

		});
		// Hidden by default; only code -2 shows it.
		noLikeUser.setVisibility(View.GONE);

		likeMeAdapter = new EncounterLikeMeAdapter(context, encounters, handler);
		listView.setAdapter(likeMeAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				Intent intent = new Intent(context, UserPageActivity.class);

				// The static fields are set before startActivity, and the id also goes in the
				// userId extra.
				Contants.friendId = encounters.get(position).getID();
				Contants.friendName = encounters.get(position).getName();
				Contants.friendIcon = encounters.get(position).getIconUrl();
				intent.putExtra("userId", Contants.friendId);
				startActivity(intent);
			}
		});

		mPullRefresh = (FootPullToRefreshView) view.findViewById(R.id.likeme_foot_pull_refresh);
		// 设置加载更多监听
		mPullRefresh.setOnFooterRefreshListener(new FootPullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(FootPullToRefreshView view) {
				// Note 0 appends the next page to the rows already shown.
				getWhoLikeMe(0);
			}
		});
		// Note 1 clears the list first. Because of the check before it, returning to a populated
		// tab does not refetch.
		if (encounters.size() == 0)
			getWhoLikeMe(1);

		return view;

	}

	/**
	 * Code 0 merges a batch, 1 drops the row whose bindId is in obj, -1 reports no more rows, -2
	 * shows the empty view, -3 restarts from page 1, and 2 ends the footer refresh. This file
	 * never posts 1 or -3; the adapter receives this handler.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				noLikeUser.setVisibility(View.GONE);
				mPullRefresh.onFooterRefreshComplete();
				// With arg1 = 1 the list is replaced; with 0, a second page adds rows 21 to 40
				// after the first 20.
				if (msg.arg1 == 1)
					encounters.clear();
				encounters.addAll((List<Encounter>) msg.obj);
				likeMeAdapter.updateUI(encounters);
				// After the first batch page is 2, so the next request sends index=1.
				page++;
				break;
			case 1:
				String bindId = (String) msg.obj;
				// The loop stops at the first match, so at most one row is removed per message.
				for (int i = 0; i < encounters.size(); i++) {
					if (encounters.get(i).getBindId().equals(bindId)) {
						encounters.remove(i);
						break;
					}
				}
				Toast.makeText(context, getResources().getString(R.string.photosuccess), Toast.LENGTH_SHORT).show();
				likeMeAdapter.updateUI(encounters);
				break;
			case -1:
				noLikeUser.setVisibility(View.GONE);
				mPullRefresh.onFooterRefreshComplete();
				Toast.makeText(context, R.string.no_more, Toast.LENGTH_SHORT).show();
				break;
			case -2:
				noLikeUser.setVisibility(View.VISIBLE);
				mPullRefresh.onFooterRefreshComplete();
				break;
			case -3:
				// Setting page to 1 first makes the reload send index=0 and show the loading
				// dialog.
				page = 1;
				getWhoLikeMe(1);
				break;
			case 2:
				mPullRefresh.onFooterRefreshComplete();
				break;
			}
		}
	};

	/**
	 * 获得喜欢我的人
	 */
	public void getWhoLikeMe(final int note) {
		// A user without this level or role gets no dialog, no request and no handler message, so
		// the list stays empty.
		if (!(Contants.userLevel > 0 || Contants.userRole == Contants.PROMOTER || Contants.userRole == Contants.FEMALEFREE)) {
			return;
		}

		// The dialog appears only for the first page, and every branch of the thread closes it
		// when requestPage is 1.
		if (page == 1)
			showProgress(R.string.loading);

		final String path = Contants.SERVER + "encounter?";
		// For example, page 2 sends index=1&size=20.
		final String requestData = "device=1&type=passive&index=" + (page - 1) + "&size=20";
		// page is copied because the handler may increment it on the main thread before this
		// thread checks whether to close the dialog.
		final int requestPage = page;
		new Thread() {
			public void run() {
				try {
					// The request sits inside the try, so a failing request is handled the same
					// way as a parse error.
					String jsonData = HttpUtil.visitHttpByPost(path, requestData);
					JSONObject jsonObject = new JSONObject(jsonData);
					switch (jsonObject.getInt("status")) {
					case 1:
						// Rows are collected here and put into the list on the main thread, where
						// note 1 empties it first so a reload does not duplicate entries.
						List<Encounter> loaded = new ArrayList<Encounter>();
						JSONArray dataArray = jsonObject.getJSONArray("data");
						// With no rows, the empty view is shown only when nothing is loaded and
						// page is 1; when rows already exist, the code reports that there are no
						// more.
						if (dataArray.length() == 0) {
							if (encounters.size() <= 0 && page == 1) {
								handler.sendEmptyMessage(-2);
							} else if (dataArray.length() == 0 && encounters.size() > 0) {
								handler.sendEmptyMessage(-1);
							}
						} else {
							for (int i = 0; i < dataArray.length(); i++) {
								JSONObject dataObject = dataArray.getJSONObject(i);
								String id = dataObject.getString("id");
								String name = dataObject.getString("name");
								String icon = ImageUtil.getImgBySize(dataObject.getString("icon"), 80);
								String gender = null;
								// Only gender may be absent. Any other missing key throws inside
								// getString, and the catch drops the whole batch.
								if (dataObject.has("gender")) {
									gender = dataObject.getString("gender");
								}
								String age = dataObject.getString("age");
								String active = dataObject.getString("active");
								String about = dataObject.getString("about");
								String bindId = dataObject.getString("bindId");
								String time = dataObject.getString("time");
								Encounter encounter = new Encounter(id, name, icon, gender, age, active, about, bindId,
										time);
								loaded.add(encounter);
							}
							// The parsed batch is posted as what 0, with the note in arg1.
							handler.obtainMessage(0, note, 0, loaded).sendToTarget();
						}
						if (requestPage == 1)
							disShowProgress();
						break;
					// A status other than 1 just ends the footer refresh.
					default:
						handler.sendEmptyMessage(2);
						if (requestPage == 1)
							disShowProgress();
					}
				} catch (Exception e) {
					// Any failure, network or parsing, ends the footer refresh and closes the first
					// page's loading dialog.
					handler.sendEmptyMessage(2);
					if (requestPage == 1)
						disShowProgress();
				}
			}
		}.start();
	}

}
