/*
 * Lists the user's recent contacts from UserDao. When one is tapped, it sends them the sticker
 * from the launch extras after a gold check and a confirm dialog. The purchase is posted on a
 * worker thread, and its status becomes a message for mHandler, which shows the result on the main
 * thread and closes the screen on success. The two search header views open searchFriendsActivity
 * and forward the same sticker ID and price.
 */
package com.meltabex.bglast.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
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

/**
 * Lets the user pick a recent contact to receive the sticker given by the "stickerId" extra, at
 * the cost given by the "price" extra. The static instance points to the latest created screen
 * until that screen finishes.
 */
public class GiftFaceToFriendActivity extends BaseActivity implements View.OnClickListener {
	private TextView titleCancel;
	private RelativeLayout searchHead;
	private LinearLayout noFriends;
	private LinearLayout ll_searchhead;
	private ListView firendsList;
	public static GiftFaceToFriendActivity instance = null;
	private Context mContext;
	private FindAdapter mAdapter;
	private UserDao mDao;
	private TextView seeUser;
	/**
	 * Gold cost of the sticker; compared against Contants.userGold before each send.
	 */
	private int price;
	private String faceId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gift_face_to_friend);
		Intent intent = getIntent();
		faceId = intent.getStringExtra("stickerId");
		// The price extra is unboxed from an Integer, so launching without it throws a
		// NullPointerException.
		price = (Integer) intent.getSerializableExtra("price");
		mContext = this;
		instance = this;
		titleCancel = (TextView) this.findViewById(R.id.title_cancel);
		searchHead = (RelativeLayout) this.findViewById(R.id.rl_searchhead);
		noFriends = (LinearLayout) this.findViewById(R.id.noFriends);
		ll_searchhead= (LinearLayout) this.findViewById(R.id.ll_searchhead);
		firendsList = (ListView) this.findViewById(R.id.lv_im_contacts);
		seeUser = (TextView) this.findViewById(R.id.tv_seeUser);
		titleCancel.setOnClickListener(this);
		searchHead.setOnClickListener(this);
		seeUser.setOnClickListener(this);
		ll_searchhead.setOnClickListener(this);
		List<User> list = new ArrayList<User>();
		mDao = new UserDao(this);
		// The list and the empty-state view come from two separate queries; the count alone
		// decides whether the no-friends view shows.
		list = mDao.selectLeastUser();
		int count = mDao.selectLeastUserCount();
		if (count <= 0) {
			this.noFriends.setVisibility(View.VISIBLE);
		} else {
			this.noFriends.setVisibility(View.GONE);
		}
		mAdapter = new FindAdapter(mContext, list,firendsList);
		firendsList.setAdapter(mAdapter);
		firendsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				User u = (User) mAdapter.getItem(position);
				String userId = u.getId();
				// Promoters may send whatever their gold; other users with less gold than price
				// get the top-up prompt instead of the confirm dialog.
				if(Contants.userGold < price && Contants.userRole != Contants.PROMOTER){
					showPayGold();
				}else{
					showGiftFace(userId);
				}
				
			}
		});
	}
	
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			// 0 is success: a toast, and the screen closes. 4 is a server status of 0, shown with
			// the friendHadFace message. 3 covers every other status and any failure, and the
			// screen stays open.
			case 0:
				BaseActivity.toast(R.string.infosuccess);
				finish();
				break;
			case 4:
				Toast.makeText(GiftFaceToFriendActivity.this,R.string.friendHadFace, Toast.LENGTH_LONG).show();
				break;
			case 3:
				BaseActivity.toast(R.string.infofailure);
				break;
			}
		};
	} ;

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.title_cancel:
			finish();
			break;
		// Both header views open the same search screen and forward price and stickerId.
		case R.id.rl_searchhead:
			Intent intent = new Intent(this,searchFriendsActivity.class);
			intent.putExtra("price", price);
			intent.putExtra("stickerId", faceId);
			startActivity(intent);
			break;
		// Opens MainActivity without finishing this screen.
		case R.id.tv_seeUser:
			Intent ient = new Intent(this,MainActivity.class);
			startActivity(ient);
			break;
		case R.id.ll_searchhead:
			Intent intentG = new Intent(this,searchFriendsActivity.class);
			intentG.putExtra("price", price);
			intentG.putExtra("stickerId", faceId);
			startActivity(intentG);
			break;
		}
		
	}
	/**
	 * Confirming opens GoldActivity with TYPE 1; this screen is not finished, so it stays
	 * underneath.
	 */
	private void showPayGold(){
		DiySystemDialog.Builder builder = new DiySystemDialog.Builder(
				this);
		builder.setTitle(R.string.dialog_note);
		builder.setMessage(R.string.paygold);
		builder.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton(R.string.alert_dialog_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent(GiftFaceToFriendActivity.this, GoldActivity.class);
						intent.putExtra("TYPE", 1);
						startActivity(intent);
					}
				});
		builder.create().show();		
	}
	/**
	 * Nothing is sent until the user confirms; the positive button listener captures the chosen
	 * user ID.
	 */
	private void showGiftFace(final String userId){
		DiySystemDialog.Builder builder = new DiySystemDialog.Builder(
				this);
		builder.setTitle(R.string.dialog_note);
		builder.setMessage(R.string.sendGiftFace);
		builder.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton(R.string.alert_dialog_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						giftFace(userId);
					}
				});
		builder.create().show();		
	}
	
	private void giftFace(final String userId){
		new Thread() {
			// Path and request body are built when the thread object is created, on the calling
			// thread, from the current faceId and the chosen userId.
			String path = Contants.SERVER + "sticker/buy";
			String requestData = "device=1"//类型android
					+ "&stickerId=" + faceId//表情ID
					+ "&friendId=" + userId;//好友Id
			
			public void run() {

				String jsonData = HttpUtil.visitHttpByPost(path, requestData);
				try {
					JSONObject json = new JSONObject(jsonData);
					int status = json.getInt("status");
					switch(status){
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
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// A screen the system destroys without finishing stays, so searchFriendsActivity can still
		// finish it.
		if (instance == this && isFinishing()) {
			instance = null;
		}
		super.onDestroy();
	}
}
