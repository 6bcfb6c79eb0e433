/*
 * Shows the details of the gift held in Contants.realGift and lets the signed-in user send it to
 * the friend in Contants.sendGiftID. onCreate wires the views and starts onLoadRealGift. Its
 * worker thread posts to flower/detail, replaces Contants.realGift with the parsed reply and posts
 * message 200, so mHandler runs loadRealInfo on the main thread. The send button opens sDialog,
 * and confirming calls onSendRealGift. That either opens showPayGold when gold is short or posts
 * gift/buy on a worker thread and reports the outcome through messages 201 and 202.
 * Contants.realGift is the state every step shares, so it must be set before this screen starts.
 */
package com.meltabex.bglast.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;
import com.meltabex.bglast.bean.RealGift;
import com.meltabex.bglast.util.HttpUtil;
import com.meltabex.bglast.widget.DiySystemDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class RealGiftInfoActivity extends BaseActivity {

	private TextView mView1;
	private TextView mView2;
	private TextView mView5;
	private TextView mView6;
	private ImageView imageView;
	private RequestQueue mQueue;

	/**
	 * Runs on the main thread, so worker threads hand their results here by message code: 200
	 * fills the views from the freshly loaded gift, and 201 and 202 toast the outcome of a send.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				loadRealInfo();
				break;
			case 201:
				Toast.makeText(RealGiftInfoActivity.this,
						R.string.sendgiftsuccess, Toast.LENGTH_SHORT).show();
				break;
			case 202:
				Toast.makeText(RealGiftInfoActivity.this,
						R.string.sendgiftfailer, Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_real_gift_info);
		findViewById(R.id.iv_gift_arrow).setVisibility(View.INVISIBLE);
		// When no user is signed in the whole setup is skipped; onStart then sends the user to
		// SplashActivity and finishes this screen.
		if (Contants.userID != null) {
			// Without a gift to show there is nothing to load, so the screen closes at once.
			if (Contants.realGift == null) {
				onBackPressed();
				return;
			}
			String title = Contants.realGift.getName();
			// Long names are cut for the title bar: a 14-character name keeps its first 10
			// characters followed by "...".
			if (title.length() > 10) {
				title = title.substring(0, 10) + "...";
			}
			((TextView) findViewById(R.id.tv_gift_back_title)).setText(title);
			findViewById(R.id.bt_gift_news).setVisibility(View.GONE);
			findViewById(R.id.bt_gift_back_mean).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							onBackPressed();
						}
					});

			mView1 = (TextView) findViewById(R.id.tv_real_info_jieshao);
			mView2 = (TextView) findViewById(R.id.tv_real_info_miaoshu);
			mView5 = (TextView) findViewById(R.id.tv_real_info_style);
			mView6 = (TextView) findViewById(R.id.tv_real_info_money);
			imageView = (ImageView) findViewById(R.id.iv_real_info_image);
			// The views are looked up before loading starts because the reply ends in
			// loadRealInfo, which writes into them.
			onLoadRealGift();
			findViewById(R.id.btn_send_real_gift).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							sDialog();
						}
					});
		}

	}

	protected void onStart() {
		super.onStart();
		if (Contants.userID == null) {
			Intent intent = new Intent(RealGiftInfoActivity.this,
					SplashActivity.class);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Called through message 200 once Contants.realGift holds the server reply; writes its text
	 * fields into the views, loads the image and dismisses the progress dialog.
	 */
	protected void loadRealInfo() {
		mView1.setText(Contants.realGift.getGiftIntroduce());
		mView2.setText(Contants.realGift.getDescription());
		mView5.setText(Contants.realGift.getGiftMaterial());
		mView6.setText(Contants.realGift.getMoney() + " Gold");
		// Rewrites every size marker of the form _r followed by digits to _r180, so "pic_r60.jpg"
		// becomes "pic_r180.jpg".
		String imageUrl = Contants.realGift.getGiftIamge().replaceAll("_r\\d+", "_r180");
		Object imageSource = imageUrl;
		// A blank URL falls back to an android.resource URI built from the default drawable's
		// package, type and entry names.
		if (imageSource == null || imageUrl.trim().equals("")) {
			Resources r = getResources();
			imageSource = Uri.parse("android.resource://"
					+ r.getResourcePackageName(R.drawable.giftinfodefault)
					+ '/'
					+ r.getResourceTypeName(R.drawable.giftinfodefault) + '/'
					+ r.getResourceEntryName(R.drawable.giftinfodefault));
		}
		// The default drawable is also registered as the loader's placeholder image.
		Contants.imageLoader.defaultImage(R.drawable.giftinfodefault)
				.loadImage(imageSource, imageView, ImageView.ScaleType.CENTER_CROP,
						ImageView.ScaleType.CENTER_CROP);
		disShowProgress();
	}

	/**
	 * Fetches the current gift's details by its id on a background thread, because
	 * HttpUtil.visitHttpByPost blocks. The progress dialog is shown right after the thread starts
	 * and dismissed on each branch.
	 */
	private void onLoadRealGift() {
		if (mQueue == null) {
			mQueue = Volley.newRequestQueue(this);
		}
		final String path = Contants.SERVER + "flower/detail?";
		final String requestData = "device=1" + "&flowerId="
				+ Contants.realGift.getId();
		Thread thread = new Thread() {

			@Override
			public void run() {
				String jsonData = HttpUtil.visitHttpByPost(path, requestData);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(jsonData);
					JSONObject jsonObject2 = jsonObject.getJSONObject("data");
					// The data object is read before status, so a reply without data ends in the
					// JSONException branch.
					int status = jsonObject.getInt("status");
					switch (status) {
					case 1:
						String id = jsonObject2.getString("id");
						String money = jsonObject2.getString("price");
						String name = jsonObject2.getString("name");
						String giftImage = jsonObject2.getString("url");
						String showTag = jsonObject2.getString("words");
						String giftIntroduce = jsonObject2
								.getString("introduce");
						String description = jsonObject2.getString("describe");
						String giftMaterial = jsonObject2.getString("material");
						// The shared gift is replaced before message 200 is sent, so loadRealInfo
						// on the main thread reads the new values.
						Contants.realGift = new RealGift(id, money, name,
								giftImage, showTag, giftIntroduce, description,
								giftMaterial);
						mHandler.sendEmptyMessage(200);
						disShowProgress();
						break;
					// Any status other than 1 leaves the previous gift in place and only shows the
					// loading-failure toast.
					default:
						disShowProgress();
						// Toast 只能在主线程显示
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(
										RealGiftInfoActivity.this,
										RealGiftInfoActivity.this.getResources()
												.getString(R.string.loadigrealgift),
										Toast.LENGTH_SHORT).show();
							}
						});
						break;
					}
				} catch (JSONException e) {
					// Malformed JSON shows the server-error toast instead.
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(
									RealGiftInfoActivity.this,
									RealGiftInfoActivity.this.getResources().getString(
											R.string.error500), Toast.LENGTH_SHORT)
									.show();
						}
					});
					disShowProgress();
				}
			}
		};
		thread.start();
		showProgress(R.string.loading);

	}

	/**
	 * 金币不足时提示去充值
	 */
	private void showPayGold(final RealGift gift) {
		// Confirming opens GoldActivity with TYPE 1 so the user can top up; cancelling only closes
		// the dialog.
		DiySystemDialog.Builder builder = new DiySystemDialog.Builder(this);
		builder.setTitle(R.string.dialog_note);
		builder.setMessage(R.string.paygold);

		builder.setNegativeButton(R.string.alert_dialog_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setPositiveButton(R.string.alert_dialog_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent(RealGiftInfoActivity.this,
								GoldActivity.class);
						intent.putExtra("TYPE", 1);
						startActivity(intent);
					}
				});
		builder.create().show();
	}

	/**
	 * Checks the price against the user's gold and, when it is enough, posts a gift/buy request
	 * naming the gift, its show words, type 1 and the receiving friend.
	 */
	protected void onSendRealGift(final RealGift realGift) {
		if (realGift != null) {
			// 有这么多钱去赠送礼物
			Long money = Long.parseLong(realGift.getMoney().trim());
			// For example, gold 50 against a price of 80 opens the top-up prompt and sends
			// nothing.
			if (Contants.userGold < money) {
				showPayGold(realGift);
			} else {
				if (mQueue == null) {
					mQueue = Volley.newRequestQueue(this);
				}
				// With no receiving friend set, nothing is sent and no message is shown.
				if (Contants.sendGiftID != null) {
					final String path = Contants.SERVER + "gift/buy?";
					// The show words are URI-encoded because they go into a form body joined with
					// & and =.
					final String requestData = "device=1" + "&words="
							+ Uri.encode(realGift.getShowTag()) + "&gid=" + realGift.getId()
							+ "&type=" + 1 + "&fid=" + Contants.sendGiftID;
					Thread thread = new Thread() {

						@Override
						public void run() {
							String jsonData = HttpUtil.visitHttpByPost(path,
									requestData);
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(jsonData);
								int status = jsonObject.getInt("status");
								switch (status) {
								case 1:
									disShowProgress();
									mHandler.sendEmptyMessage(201);
									break;
								// Status 4 only dismisses the progress dialog and shows no toast.
								case 4:
									disShowProgress();
									break;
								default:
									disShowProgress();
									mHandler.sendEmptyMessage(202);
									break;
								}
							} catch (JSONException e) {
								disShowProgress();
								e.printStackTrace();
								mHandler.sendEmptyMessage(202);
							}
						}
					};
					thread.start();
					showProgress(R.string.loading);

				}
			}
		}

	}

	/**
	 * Asks for confirmation before sending; only the OK button calls onSendRealGift, with the
	 * current shared gift.
	 */
	public void sDialog() {
		DiySystemDialog.Builder builder = new DiySystemDialog.Builder(this);
		builder.setTitle(R.string.dialog_note);
		builder.setMessage(R.string.sendgift);

		builder.setNegativeButton(R.string.alert_dialog_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setPositiveButton(R.string.alert_dialog_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						onSendRealGift(Contants.realGift);
					}
				});
		builder.create().show();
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
		// Stops the request queue, which onLoadRealGift or onSendRealGift create lazily, and drops
		// the reference.
		if (mQueue != null) {
			mQueue.stop();
			mQueue = null;
		}
		super.onDestroy();
	}

}
