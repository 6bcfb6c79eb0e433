/*
 * Fragment that lists matched encounters, fetched 20 at a time from the server's encounter
 * endpoint with type=match. getMatch runs the request on a background thread and posts the result
 * to the main-thread handler, which alone changes the encounters list that is shared with
 * EncounterMatchAdapter. page is the next page to request and advances only when a batch arrives.
 * getMatch(1) replaces the list (first load, or a reload after message -3), while getMatch(0) from
 * the footer pull appends. The handler is also passed to the adapter, and its codes are 0 for
 * rows, 1 to remove a row by bindId, -1 for no more rows, -2 for an empty result, -3 to reload and
 * 2 for failure.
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
import com.meltabex.bglast.adapter.EncounterMatchAdapter;
import com.meltabex.bglast.bean.Encounter;
import com.meltabex.bglast.util.HttpUtil;
import com.meltabex.bglast.util.ImageUtil;
import com.meltabex.bglast.widget.FootPullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EncounterMatch extends BaseFragment {

	public Context context;
	public ListView listView;
	private LinearLayout noLikeUser;		//没有相遇用户提示界面
	private TextView seeLikeUser;	//查看感兴趣的人
	private EncounterMatchAdapter matchAdapter;//遇见配对适配器
	private List<Encounter> encounters;
	private FootPullToRefreshView mPullRefresh;
	/**
	 * One-based page counter. The request sends page - 1 as the zero-based index.
	 */
	private int page = 1;		//默认分页值

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		// Created once in onCreate rather than in onCreateView, so loaded rows survive view
		// recreation and the size check below skips a refetch.
		encounters = new ArrayList<Encounter>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.encounter_match, null);
		listView = (ListView) view.findViewById(R.id.encounter_match_list);
		noLikeUser = (LinearLayout) view.findViewById(R.id.noLikeUser);
		seeLikeUser = (TextView) view.findViewById(R.id.tv_seeLikeUser);
		seeLikeUser.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		seeLikeUser.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent(context, EncounterActivity.class);
				startActivity(intent);
			}
		});
		noLikeUser.setVisibility(View.GONE);
		matchAdapter = new EncounterMatchAdapter(context, encounters, handler);
		listView.setAdapter(matchAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent intent = new Intent(context, UserPageActivity.class);
				// List positions map straight onto encounters because this ListView has no header.
				// The chosen user's id, name and icon are stored in Contants before
				// UserPageActivity opens.
				Contants.friendId = encounters.get(arg2).getID();
				Contants.friendName = encounters.get(arg2).getName();
				Contants.friendIcon = encounters.get(arg2).getIconUrl();
				intent.putExtra("userId", Contants.friendId);
				startActivity(intent);
			}
		});

		mPullRefresh = (FootPullToRefreshView) view.findViewById(R.id.match_foot_pull_refresh);
		mPullRefresh.setOnFooterRefreshListener(new FootPullToRefreshView.OnFooterRefreshListener() {

			@Override
			public void onFooterRefresh(FootPullToRefreshView view) {
				// Note 0 makes the handler append the next page instead of clearing the list.
				getMatch(0);
			}
		});
		if (encounters.size() == 0) 
		{
			getMatch(1);
		}
		return view;
	}
	private Handler handler = new Handler() 
	{
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				noLikeUser.setVisibility(View.GONE);
				mPullRefresh.onFooterRefreshComplete();
				// arg1 carries the note given to getMatch, and only note 1 empties the list before
				// the new rows are added.
				if (msg.arg1 == 1)
				{
					encounters.clear();
				}
				encounters.addAll((List<Encounter>) msg.obj);
				matchAdapter.updateUI(encounters);
				// Advancing only here means a failed or empty request leaves page unchanged, so
				// the next pull asks for the same page again.
				page++;
				break;
			case 1:
				String bindId = (String) msg.obj;
				for (int i=0;  i<encounters.size(); i++) 
				{
					// Only the first row with that bindId is removed, and the loop stops there so
					// it never reads an index that has shifted after the removal.
					if (encounters.get(i).getBindId().equals(bindId)) 
					{
						encounters.remove(i);
						break;
					}
				}
				Toast.makeText(context, getResources().getString(R.string.photosuccess), Toast.LENGTH_SHORT).show();
				matchAdapter.updateUI(encounters);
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
				// Page is reset before the call so the request asks for index 0, and note 1 makes
				// the handler replace the whole list.
				page = 1;
				getMatch(1);
				break;
			case 2:
				mPullRefresh.onFooterRefreshComplete();
				break;
			}
		};
	};
	public void getMatch(int note) 
	{
		// Users who fail this check send no request and get no message back.
		if (Contants.userLevel > 0 || Contants.userRole == Contants.PROMOTER || Contants.userRole == Contants.FEMALEFREE) 
		{
			if (page == 1) 
			{
				// The progress dialog appears only for the first page. Later pages rely on the
				// footer's own refresh indicator.
				this.showProgress(R.string.loading);
			}
			final String path = Contants.SERVER + "encounter?";
			// Example: with page 3 the body is device=1&type=match&index=2&size=20.
			final String requestData = "device=1&" + "type=match&index=" + (page - 1) + "&size=20";
			// Copied before the thread starts because the handler can change page on the main
			// thread while the request is running.
			final int requestPage = page;
			new Thread() {
				public void run() 
				{
					String jsonData = HttpUtil.visitHttpByPost(path, requestData);
					try 
					{
						JSONObject json = new JSONObject(jsonData);
						int status = json.getInt("status");
						switch (status) {
						case 1:
							// Rows are collected here and put into the list on the main thread,
							// which empties it first for note 1.
							List<Encounter> loaded = new ArrayList<Encounter>();
							JSONArray data = json.getJSONArray("data");
							if (data.length() == 0)
							{
								// An empty reply on the first page with no rows shown posts -2,
								// which reveals the empty-state view. An empty reply while rows
								// exist posts -1, the "no more" toast.
								if (encounters.size() <= 0 && page == 1) 
								{
									handler.sendEmptyMessage(-2);
								} 
								else if (data.length() == 0 && encounters.size() > 0)
								{
									handler.sendEmptyMessage(-1);
								}
							} 
							else 
							{
								for (int i = 0; i < data.length(); i++)
								{
									JSONObject matchMes = data.getJSONObject(i);
									                                                      
									String ID = matchMes.getString("id");                                             //获取用户ID          
									String Name = matchMes.getString("name");                                         //获取用户名称
									String Icon = ImageUtil.getImgBySize(matchMes.getString("icon"), 80);             //获取用户头像子图
									String Gender = null;                                                              //临时性别
									// gender is optional and stays null when absent. Every other
									// field is required, and a missing one sends the whole reply
									// to the catch, so none of its rows reach the list.
									if (matchMes.has("gender"))                                                        //判断是否设置性别
									{
										Gender =  matchMes.getString("gender");                                      //获取用户性别
									}
									String Age = matchMes.getString("age");                                           //获取用户年龄 
									String Active = matchMes.getString("active");                                     //获取用户活跃度
									String About = matchMes.getString("about");                                       //获取用户描述
									String BindId = matchMes.getString("bindId");
									String Time = matchMes.getString("time");                                         //获取时间
									Encounter encounter = new Encounter(ID, Name, Icon, Gender, Age, Active, About,BindId,Time);
									loaded.add(encounter);
								}
								// The message carries what 0, arg1 = note and obj = the parsed
								// rows, which the handler unpacks.
								handler.obtainMessage(0, note, 0, loaded).sendToTarget();
							}
							if (requestPage == 1) 
							{
								disShowProgress();
							}
							break;

						default:
							// Any status other than 1 posts 2, which only stops the footer refresh
							// indicator.
							handler.sendEmptyMessage(2);
							if (page == 1) 
							{
								disShowProgress();
							}
							break;
						}
					} catch (Exception e) {
						// A null or unparsable reply, or a missing field, ends here and is handled
						// like a non-1 status.
						handler.sendEmptyMessage(2);
						if (page == 1) 
						{
							disShowProgress();
						}
					}
				};
			}.start();
		}
	}
}
