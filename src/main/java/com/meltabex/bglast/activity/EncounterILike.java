/*
 * Shows the people the current user has liked, loaded twenty at a time from the server's encounter
 * endpoint with type=initiative. onCreateView builds the list and starts the first load when the
 * list is empty, and a footer pull asks for the next page. getWhoILike sends the POST on a
 * background thread, turns the returned rows into Encounter objects and posts a result code to the
 * handler, which updates the encounters list and the page counter on the main thread. Tapping a
 * row stores that person's id, name and icon in static Contants fields and opens their user page.
 */
package com.meltabex.bglast.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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
import com.meltabex.bglast.adapter.EncounterILikeAdapter;
import com.meltabex.bglast.bean.Encounter;
import com.meltabex.bglast.util.HttpUtil;
import com.meltabex.bglast.util.ImageUtil;
import com.meltabex.bglast.widget.FootPullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我喜欢的人
 */
public class EncounterILike extends BaseFragment {

	public ListView listView;
	public Context context;
	/**
	 * Next page to request, starting at 1; it is sent as index page - 1 and is only advanced after
	 * a non-empty batch has been merged.
	 */
	private int page = 1;
	private LinearLayout noLikeUser;
	private TextView seeLikeUser;
	private EncounterILikeAdapter iLikeAdapter;
	/**
	 * Created in onCreate rather than onCreateView, so it outlives a rebuilt view; that is why
	 * onCreateView loads only when it is empty.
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

		View view = inflater.inflate(R.layout.encounter_ilike, null);
		listView = (ListView) view.findViewById(R.id.encounter_ilike_list);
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
		// Stays hidden until a load reports an empty first page through code -2.
		noLikeUser.setVisibility(View.GONE);

		iLikeAdapter = new EncounterILikeAdapter(context, encounters, handler);
		listView.setAdapter(iLikeAdapter);
		mPullRefresh = (FootPullToRefreshView) view.findViewById(R.id.ilike_foot_pull_refresh);
		// 设置加载更多监听
		mPullRefresh.setOnFooterRefreshListener(new FootPullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(FootPullToRefreshView view) {
				// Note 0 makes the handler append the batch after the rows already shown.
				getWhoILike(0);
			}
		});

		// Note 1 makes the handler clear the list before adding, so a first load never stacks on
		// stale rows.
		if (encounters.size() == 0)
			getWhoILike(1);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				Intent intent = new Intent(context, UserPageActivity.class);
				// The chosen person is written to shared static fields before the activity starts,
				// and the id is also passed as the userId extra.
				Contants.friendId = encounters.get(position).getID();
				Contants.friendName = encounters.get(position).getName();
				Contants.friendIcon = encounters.get(position).getIconUrl();
				intent.putExtra("userId", Contants.friendId);
				startActivity(intent);
			}
		});

		return view;

	}

	/**
	 * Result codes: 0 merges a batch, 1 removes the row whose bindId is in obj, -1 means no more
	 * rows, -2 means nothing at all, -3 reloads from page 1, and 2 only ends the footer refresh.
	 * Codes 1 and -3 are never posted from this file; the same handler is given to the adapter.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				noLikeUser.setVisibility(View.GONE);
				mPullRefresh.onFooterRefreshComplete();
				// arg1 carries the note: 1 replaces the list and 0 appends, so a footer pull after
				// the first page adds rows 21 to 40 below rows 1 to 20.
				if (msg.arg1 == 1)
					encounters.clear();
				encounters.addAll((List<Encounter>) msg.obj);
				iLikeAdapter.updateUI(encounters);
				// After the first batch page becomes 2, so the next footer pull sends index=1.
				page++;
				break;
			case 1:
				String bindId = (String) msg.obj;
				// Only the first row with a matching bindId is removed; if none matches, the list
				// is unchanged but the toast is still shown.
				for (int i = 0; i < encounters.size(); i++) {
					if (encounters.get(i).getBindId().equals(bindId)) {
						encounters.remove(i);
						break;
					}
				}
				Toast.makeText(context, getResources().getString(R.string.photosuccess), Toast.LENGTH_SHORT).show();
				iLikeAdapter.updateUI(encounters);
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
				// Resetting page before the call makes the request send index=0 and show the
				// loading dialog again.
				page = 1;
				getWhoILike(1);
				break;
			case 2:
				mPullRefresh.onFooterRefreshComplete();
				break;
			}
		}
	};

	/**
	 * 获得喜欢的人
	 */
	public void getWhoILike(final int note) {
		// Only the first page shows the blocking dialog, and the thread closes it on every path.
		if (page == 1)
			showProgress(R.string.loading);
		final String path = Contants.SERVER + "encounter?";
		// For example, page 3 sends index=2&size=20.
		final String requestData = "device=1&type=initiative" + "&index=" + (page - 1) + "&size=20";
		Log.i("lyc", "path + requestData :" + path + requestData);
		// page is captured because the handler may increment it before the thread checks whether
		// to close the dialog.
		final int requestPage = page;
		new Thread() {
			public void run() {
				String jsonData = HttpUtil.visitHttpByPost(path, requestData);
				try {
					JSONObject jsonObject = new JSONObject(jsonData);
					switch (jsonObject.getInt("status")) {
					case 1:
						// Rows are collected here and put into the list on the main thread, where
						// note 1 empties it first, so a reload replaces rows instead of
						// duplicating them.
						List<Encounter> loaded = new ArrayList<Encounter>();
						JSONArray dataArray = jsonObject.getJSONArray("data");
						// An empty array shows the empty view only when nothing has been loaded
						// and this is page 1; when rows already exist, it reports that there are
						// no more.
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
								// gender is optional, but a missing id, name, icon, age, active,
								// about, bindId or time makes getString throw, and the catch
								// discards the whole batch.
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
							// The batch goes to the main thread as what 0, with the note in arg1
							// and the list in obj.
							handler.obtainMessage(0, note, 0, loaded).sendToTarget();
						}
						if (requestPage == 1)
							disShowProgress();
						break;
					// Any status other than 1 only ends the footer refresh, and the rows on screen
					// stay as they are.
					default:
						handler.sendEmptyMessage(2);
						if (requestPage == 1)
							disShowProgress();
					}
				} catch (Exception e) {
					// Network or parse failures end the footer refresh and close the first page's
					// loading dialog.
					handler.sendEmptyMessage(2);
					if (requestPage == 1)
						disShowProgress();
				}
			}
		}.start();
	}
}
