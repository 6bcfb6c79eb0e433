/*
 * Shows one sticker pack's detail page from values passed in the launching intent, and lets the
 * user buy, download or gift it. A buy click compares the user's gold with the price, then opens a
 * confirm dialog whose OK runs buyFaceDemo on a worker thread. That thread reports to handler, and
 * a success message starts getFaceDemo, which fetches the pack's images behind a progress dialog.
 * When the download ends, handler switches the button to its owned state and broadcasts
 * "action.face.download". Both back paths return result code 0 with the noteBuy flag, so the
 * caller can tell whether a download finished.
 */
package com.meltabex.bglast.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;
import com.meltabex.bglast.adapter.FaceMallInfoAdapter;
import com.meltabex.bglast.bean.FaceMall;
import com.meltabex.bglast.util.CheckDirExist;
import com.meltabex.bglast.util.HttpUtil;
import com.meltabex.bglast.widget.DiySystemDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FaceMallInfoActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Highest image index of the pack: getFaceDemo requests indexes 0 through capacity, which is
	 * capacity + 1 images.
	 */
	private int         capacity;
	private Handler     handler;
	/**
	 * Stays 0 until handler receives message 2, then becomes 1; it is returned to the caller as
	 * the "noteBuy" extra.
	 */
	private int         noteBuy = 0;
	private LinearLayout linearLayout;

	private FaceMallInfoAdapter adapter;
	private String              name;
	private String              id;

	private Button backButton;

	private ListView    listView;
	private ImageView   faceMallInfoBanner;
	private TextView    faceMallInfoName;
	private TextView    faceMallInfoPrice;
	private Button      buy;
	private Button      giftface;
	/**
	 * The string "true" marks the pack as already owned; it comes from the intent and is set again
	 * by buyFaceDemo after a successful purchase.
	 */
	private String      permission;
	private String      des;
	/**
	 * buyFaceDemo appends the bought pack's name and capacity here.
	 */
	private List<FaceMall> faceMalls;
	private int         price;
	private int         position;
	private LayoutInflater inflater;

	/**
	 * 初始化数据
	 */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.facemall_info_activity);
		// Setup only runs for a signed-in user; otherwise onStart sends the user to
		// SplashActivity.
		if (Contants.userID != null) {
			Intent intent = getIntent();
			this.id = (String) intent.getSerializableExtra("id");
			this.name = (String) intent.getSerializableExtra("name");
			this.des = (String) intent.getSerializableExtra("des");
			// price, capacity and position must be Integer extras, because a missing one fails
			// when it is unboxed to int.
			this.price = (Integer) intent.getSerializableExtra("price");
			this.capacity = (Integer) intent.getSerializableExtra("capacity");
			this.permission = (String) intent.getSerializableExtra("permission");
			this.position = (Integer) intent.getSerializableExtra("position");
			this.faceMalls = new ArrayList<FaceMall>();
			// The remote banner sits under the pack's name, for example SERVER_FACEMALL_IMG + name
			// + "/banner2.png".
			String bannerPath = Contants.SERVER_FACEMALL_IMG + name
					+ "/banner2.png";
			Object bannerSource = bannerPath;
			adapter = new FaceMallInfoAdapter(this, name, capacity);
			inflater = LayoutInflater.from(this);
			// The header is inflated separately and attached with addHeaderView before setAdapter,
			// which ListView requires on older Android versions.
			linearLayout =  (LinearLayout) inflater.inflate(R.layout.facemall_info_head, null);
			backButton = (Button) findViewById(R.id.facemall_title_back);
			listView = (ListView) findViewById(R.id.facemallinfo_grid);
			listView.addHeaderView(linearLayout);
			listView.setAdapter(adapter);
			faceMallInfoBanner = (ImageView) findViewById(R.id.facemallinfo_banner);
			faceMallInfoName = (TextView) findViewById(R.id.facemallinfo_name);
			faceMallInfoPrice = (TextView) findViewById(R.id.facemallinfo_price);
			buy = (Button) findViewById(R.id.facemallinfo_buy);
			giftface = (Button) findViewById(R.id.facemallinfo_gift);
			backButton.setOnClickListener(this);
			buy.setOnClickListener(this);
			giftface.setOnClickListener(this);
			Resources resources = getResources();
			Uri facemaill_info_bannerUri = Uri.parse("android.resource://"
					+ resources
					.getResourcePackageName(R.drawable.facemaill_info_banner)
					+ "/"
					+ resources
					.getResourceTypeName(R.drawable.facemaill_info_banner)
					+ "/"
					+ resources
					.getResourceEntryName(R.drawable.facemaill_info_banner));
			// The bundled banner is also set as the loader's default image, and both scale types
			// are FIT_XY.
			Contants.imageLoader
					.defaultImage(R.drawable.facemaill_info_banner).loadImage(
					bannerSource == null || bannerPath.trim().equals("") ? facemaill_info_bannerUri
							: bannerSource, faceMallInfoBanner, ImageView.ScaleType.FIT_XY, ImageView.ScaleType.FIT_XY);
			faceMallInfoName.setText(des);
			faceMallInfoPrice.setText(price + " Gold");
			// An owned pack gets the downloaded label and a disabled button. Otherwise the label
			// depends on price: a price above 0 shows "buy", and 0 or less shows "free".
			if("true".equals(permission)){
				buy.setText(R.string.downloadFaceDemo);
				buy.setTextColor(Color.BLACK);
				buy.setBackgroundResource(R.drawable.rang_buyed_shipe);
				buy.setClickable(false);
			}else {
				if (price > 0) {
					buy.setText(R.string.buy);
					buy.setTextColor(Color.WHITE);
				} else {
					buy.setText(R.string.free);
					buy.setTextColor(Color.WHITE);
				}
			}

			// Message codes: 0 means the purchase failed, 1 means it succeeded and the download
			// should start, 2 means the download finished, 3 means an image could not be fetched.
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
						case 0:

							Toast.makeText(FaceMallInfoActivity.this,
									getResources().getString(R.string.buyFailed), Toast.LENGTH_SHORT).show();
							break;
						case 1:
							getFaceDemo();
							break;
						case 2:
							// Sets the completion flag both locally and in the shared
							// Contants.noteFaceBuy, then gives the button its owned look and
							// disables it.
							noteBuy = 1;
							Contants.noteFaceBuy = 1;
								buy.setText(R.string.downloadFaceDemo);
								buy.setTextColor(Color.BLACK);
								buy.setBackgroundResource(R.drawable.owned1);
								buy.setClickable(false);
							CheckDirExist.isDirExist(FaceMallInfoActivity.this, null);

							Toast.makeText(FaceMallInfoActivity.this,
									getResources().getString(R.string.downloadComplete), Toast.LENGTH_SHORT)
									.show();

							// Announces the new pack to any receiver registered for
							// "action.face.download".
							Intent intent = new Intent();
							intent.setAction("action.face.download");
							sendBroadcast(intent);
							break;
						case 3:
							Toast.makeText(FaceMallInfoActivity.this,
									getResources().getString(R.string.downloaderror), Toast.LENGTH_SHORT).show();
							break;
					}
				}
			};
		}
	}

	/**
	 * 监听回退键
	 *
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of the back key, not an auto-repeat, returns the same result as the
		// title back button.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			Intent intent = new Intent(this, FaceMallActivity.class);
			intent.putExtra("noteBuy", noteBuy);
			setResult(0, intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.facemall_title_back:
				Intent intent = new Intent(this, FaceMallActivity.class);
				intent.putExtra("noteBuy", noteBuy);
				setResult(0, intent);
				finish();
				break;
			case R.id.facemallinfo_buy:
				// Too little gold opens the top-up prompt unless the user is a PROMOTER. For
				// example, with 50 gold and a price of 100, a regular user sees showPayGold and a
				// promoter sees showBuyDialog.
				if(Contants.userGold < price && Contants.userRole != Contants.PROMOTER){
					showPayGold();
				}else {
					showBuyDialog();
				}
				break;
			case R.id.facemallinfo_gift:

				giftFindFriend();
				break;

			default:
				break;
		}
	}

	public void giftFindFriend() {
		Intent intent = new Intent(this, GiftFaceToFriendActivity.class);
		intent.putExtra("stickerId", id);
		intent.putExtra("price", price);
		startActivity(intent);
	}

	/**
	 * Posts "device=1&stickerId=<id>" to sticker/buy. Status 1 records ownership and sends message
	 * 1 to start the download on the main thread. Any other status, or an exception while reading
	 * the response, sends message 0.
	 */
	public void buyFaceDemo() {

		new Thread() {

			String path = Contants.SERVER + "sticker/buy";
			String requestData = "device=1&stickerId=" + id;

			public void run() {

				String jsonData = HttpUtil.visitHttpByPost(path, requestData);
				try {
					JSONObject jsonObject = new JSONObject(jsonData);
					int status = jsonObject.getInt("status");
					switch (status) {
						case 1:
							FaceMallInfoActivity.this.permission="true";
							FaceMall faceMall= new FaceMall();
							faceMall.setName(FaceMallInfoActivity.this.name);
							faceMall.setCapacity(FaceMallInfoActivity.this.capacity);
							faceMalls.add(faceMall);
							handler.sendEmptyMessage(1);
							break;
						default:
							handler.sendEmptyMessage(0);
							break;
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	/**
	 * Must be called on the main thread, because it creates the dialog; handler calls it for
	 * message 1.
	 */
	public void getFaceDemo() {

		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setMax(100);
		dialog.setMessage(getResources().getString(R.string.download));
		dialog.show();

		// Cancelling the dialog does not stop this loop, and message 2 or 3 is still sent when it
		// ends.
		new Thread() {
			int count;

			public void run() {
				// The last request passes 0 as its third argument and all earlier ones pass 1.
				// count adds up their return values, and only a total of capacity + 1 counts as
				// success. For example, with capacity 4 there are 5 requests, and a count of 5
				// sends message 2 while anything else sends 3.
				for (int i = 0; i <= capacity; i++) {
					if (i != capacity) {
						count += HttpUtil.visitHttpImageByGet(name, i, 1);
					} else {
						count += HttpUtil.visitHttpImageByGet(name, i, 0);
					}
					// Integer percentage of the requests finished. With capacity 4 it steps 20,
					// 40, 60, 80, 100, reaching 100 on the last pass.
					dialog.setProgress((i + 1) * 100 / (capacity + 1));
				}
				dialog.dismiss();
				handler.sendEmptyMessage(count == capacity + 1 ? 2 : 3);
			}
		}.start();

	}

	/**
	 * Offers a gold top-up: OK opens GoldActivity with TYPE 1, and cancel only dismisses.
	 */
	private void showPayGold(){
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
						Intent intent = new Intent(FaceMallInfoActivity.this, GoldActivity.class);
						intent.putExtra("TYPE", 1);
						startActivity(intent);
					}
				});
		builder.create().show();
	}
	/**
	 * Confirms the purchase: only OK calls buyFaceDemo.
	 */
	private void showBuyDialog(){
		DiySystemDialog.Builder builder = new DiySystemDialog.Builder(this);
		builder.setTitle(R.string.dialog_note);
		builder.setMessage(R.string.paypalinfo);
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
						buyFaceDemo();
					}
				});
		builder.create().show();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so an activity resumed after logout goes to SplashActivity and
		// closes.
		if (Contants.userID == null) {
			Intent intent = new Intent(this, SplashActivity.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
}
