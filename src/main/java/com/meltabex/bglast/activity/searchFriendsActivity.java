/*
 * Shows a search overlay over the local friend list and sends a sticker as a gift to the friend
 * picked from the results. Each edit of the search box queries the local user store on the UI
 * thread and posts a message to mHandler, which redraws the result list. Tapping a result either
 * asks the user to buy gold or asks them to confirm the gift. A confirmed gift is posted to the
 * server on a worker thread, and its outcome comes back to mHandler as a message code that shows a
 * toast and may close this screen and the sticker screen. mList is the state shared by the text
 * watcher, the handler and the adapter.
 */
package com.meltabex.bglast.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;
import com.meltabex.bglast.adapter.FindAdapter;
import com.meltabex.bglast.bean.User;
import com.meltabex.bglast.db.UserDao;
import com.meltabex.bglast.util.HttpUtil;
import com.meltabex.bglast.widget.DiySystemDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class searchFriendsActivity extends BaseActivity {
	private RelativeLayout layout;
	private Button btn_take_photo;
	private EditText et;
	private FindAdapter mAdapter;
	private ListView mLv;
	private TextView mTv;
	private List<User> mList = new ArrayList<>();
	private UserDao mDao;
	private Context mContext;
	private LinearLayout noSearch;
	/**
	 * Sticker to give, read from the "stickerId" extra and sent as stickerId in the purchase
	 * request.
	 */
	private String faceId;
	/**
	 * Gold cost of the sticker. onCreate unboxes the "price" extra, so the launching intent must
	 * carry it as an Integer.
	 */
	private int price;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_alert_dialog);
		Intent intent=getIntent();
		faceId=intent.getStringExtra("stickerId");
		price=(Integer) intent.getSerializableExtra("price");
		layout = (RelativeLayout) findViewById(R.id.search_dialog);
		// Taps on the dialog's root layout, outside its content, close the screen.
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchFriendsActivity.this.finish();
			}
		});
		mContext = this;
		btn_take_photo = (Button) findViewById(R.id.btn_contants_search);
		et = (EditText) findViewById(R.id.et_serarch);
		mLv = (ListView) findViewById(R.id.lv_serarch_contants);
		mTv = (TextView) findViewById(R.id.tv_no_search);
		noSearch = (LinearLayout) findViewById(R.id.no_search);
		noSearch.setVisibility(View.GONE);
		mAdapter = new FindAdapter(mContext, mList, mLv);
		mLv.setAdapter(mAdapter);
		mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				User u=(User) mAdapter.getItem(position);
				String userId=u.getId();
				// Users below the price are sent to buy gold unless their role is PROMOTER. With 5
				// gold and a price of 10, a non-promoter sees the pay dialog while a promoter goes
				// on to the gift dialog.
				if(Contants.userGold<price&&Contants.userRole!=Contants.PROMOTER){
					showPayGold();
				}else{
					showGiftFace(userId);
				}
			}
		});
		if (mDao == null) {
			mDao = new UserDao(this);
		}
		et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (mList != null && mList.size() > 0)
					mList.clear();
				// An empty query only hides the list (message 1). Otherwise mList is replaced by
				// the search result, and message 2 hands it to the adapter.
				if (TextUtils.isEmpty(s.toString())) {
					mHandler.sendEmptyMessage(1);
				} else {
					String str = s.toString();
					mList = mDao.fastSearch(str);
					mHandler.sendEmptyMessage(2);
				}
			}
		});
		btn_take_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchFriendsActivity.this.finish();
			}
		});
	}
	/**
	 * Offers a trip to GoldActivity with TYPE 1; cancelling only dismisses the dialog.
	 */
	private void showPayGold(){
		DiySystemDialog.Builder builder = new DiySystemDialog.Builder(this);
		builder.setTitle(R.string.dialog_note);
		builder.setMessage(R.string.paygold);
		builder.setNegativeButton(R.string.alert_dialog_cancel, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(android.content.DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
			}
		});
		builder.setPositiveButton(R.string.alert_dialog_ok, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
				Intent intent=new Intent(searchFriendsActivity.this, GoldActivity.class);
				intent.putExtra("TYPE",1);
				startActivity(intent);
			}
		});
		builder.create().show();
	}
	/**
	 * Asks for confirmation before giftFace spends the sticker on the chosen friend.
	 */
	private void showGiftFace(final String userId){
		DiySystemDialog.Builder builder = new DiySystemDialog.Builder(this);
		builder.setTitle(R.string.dialog_note);
		builder.setMessage(R.string.sendGiftFace);
		builder.setNegativeButton(R.string.alert_dialog_cancel, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(android.content.DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
			}
		});
		builder.setPositiveButton(R.string.alert_dialog_ok, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
				giftFace(userId);
			}
		});
		builder.create().show();
	}
	/**
	 * Runs the purchase on a new thread because the HTTP call blocks. Status 1 maps to message 0
	 * (success) and 0 maps to message 4 (friend already has it). Any other status, an unparsable
	 * reply or an exception maps to message 3 (failure).
	 */
	private void giftFace(final String userId) {
		new Thread() {
			String path = Contants.SERVER + "sticker/buy";
			String requestData = "device=" + 1 + "&stickerId=" + faceId + "&friendId=" + userId;

			@Override
			public void run() {
				String jsonData = HttpUtil.visitHttpByPost(path, requestData);
				try {
					JSONObject json = new JSONObject(jsonData);
					int status = json.getInt("status");
					switch (status) {
						case 1:
							mHandler.sendEmptyMessage(0);
							break;
						case 0:
							mHandler.sendEmptyMessage(4);
							break;
						default:
							mHandler.sendEmptyMessage(3);
							break;
					}
				} catch (Exception e) {
					mHandler.sendEmptyMessage(3);
				}
			}
		}.start();
	}
	private void nosearch() {
		if (mAdapter != null) {
			if (mList.size() <= 0) {
				noSearch.setVisibility(View.VISIBLE);
			}
			mLv.setVisibility(View.VISIBLE);
			mAdapter.upadat(mList);
		}
	}

	/**
	 * Hides both the results and the no-result view; message 1 uses this when the query is empty.
	 */
	protected void updateListView() {
		mLv.setVisibility(View.GONE);
		noSearch.setVisibility(View.GONE);
	}

	protected void UpadateListView(List<User> list) {
		if (mAdapter != null) {
			if (mList.size() <= 0) {
				noSearch.setVisibility(View.VISIBLE);
			}
			mLv.setVisibility(View.VISIBLE);
			mAdapter.upadat(mList);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}

	/**
	 * Created on the main thread together with the activity, so every branch runs on the UI thread
	 * even when the message comes from giftFace's worker thread. Codes are 0 success, 1 empty
	 * query, 2 new results, 3 failure and 4 friend already owns the sticker.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 1:
					updateListView();
					break;
				case 2:
					if (mAdapter != null) {
						// An empty result shows the no-result view while still showing the empty
						// list.
						if (mList.size() <= 0) {
							noSearch.setVisibility(View.VISIBLE);
						} else {
							noSearch.setVisibility(View.GONE);
						}
						mLv.setVisibility(View.VISIBLE);
						mAdapter.upadat(mList);
					}
					break;
				case 0:
					toast(R.string.infosuccess);
					finish();
					// Success also closes the sticker screen through its static instance, which is
					// cleared once that screen has finished.
					if (GiftFaceToFriendActivity.instance != null) {
						GiftFaceToFriendActivity.instance.finish();
					}
					break;
				case 3:
					toast(R.string.infofailure);
					break;
				case 4:
					Toast.makeText(searchFriendsActivity.this,R.string.friendHadFace,Toast.LENGTH_LONG).show();
					break;
				// Any other code hides the soft keyboard from the window before closing the
				// screen.
				default:
					InputMethodManager imManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					View view = getWindow().peekDecorView();
					imManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
					finish();
					break;
			}
			;
		}

		;
	};

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

}
