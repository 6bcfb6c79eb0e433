/*
 * A search screen that rebuilds its result list on every text change and hands a chosen contact to
 * the chat through static fields in Contants. mList is replaced, not edited, on each change, and
 * upadat passes the new list to the adapter. Picking a contact either tells an already open chat
 * to switch or starts ChatActivity, and then this screen closes.
 */
package com.meltabex.bglast.widget;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;
import com.meltabex.bglast.activity.BaseActivity;
import com.meltabex.bglast.activity.ChatActivity;
import com.meltabex.bglast.adapter.FindAdapter;
import com.meltabex.bglast.bean.User;
import com.meltabex.bglast.db.UserDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog-style screen of the chat panel: finds chat contacts whose name starts with the typed
 * text and opens the chat with the one tapped. A tap outside the box closes it.
 */
public class SearchDialog extends BaseActivity {

	private ListView mLv;
	private View noSearch;
	private FindAdapter mAdapter;
	private List<User> mList = new ArrayList<User>();
	private UserDao mDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_alert_dialog);
		View.OnClickListener close = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
		// The outer area and the search button share the same closing listener.
		findViewById(R.id.search_dialog).setOnClickListener(close);
		findViewById(R.id.btn_contants_search).setOnClickListener(close);
		mLv = (ListView) findViewById(R.id.lv_serarch_contants);
		noSearch = findViewById(R.id.no_search);
		mDao = new UserDao(this);
		// The adapter starts with the empty list and later gets fresh lists through upadat.
		mAdapter = new FindAdapter(this, mList, mLv);
		mLv.setAdapter(mAdapter);
		mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// As in the chat list: SILENT users cannot chat, and an open chat switches partner.
				if (Contants.userRole != Contants.SILENT) {
					// The item comes from the adapter, which holds the list of the latest search.
					User user = (User) mAdapter.getItem(position);
					Contants.friendId = user.getId();
					Contants.friendName = user.getName();
					Contants.friendIcon = user.getIcon();
					// When noteChat is 1, a broadcast asks the open chat screen to load the
					// partner just stored; otherwise a new ChatActivity reads those same fields.
					if (Contants.noteChat == 1) {
						Intent intent = new Intent();
						intent.setAction("action.change.chat");
						sendBroadcast(intent);
					} else {
						startActivity(new Intent(SearchDialog.this, ChatActivity.class));
					}
					finish();
				}
			}
		});
		((EditText) findViewById(R.id.et_serarch)).addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Empty text clears the results without querying the DAO.
				mList = TextUtils.isEmpty(s.toString()) ? new ArrayList<User>() : mDao.fastSearch(s.toString());
				// The no-result view shows only when text was typed and nothing matched. Typing
				// "x" with no match shows it; clearing the box hides it again.
				noSearch.setVisibility(mList.size() == 0 && s.length() > 0 ? View.VISIBLE : View.GONE);
				mAdapter.upadat(mList);
			}
		});
	}
}
