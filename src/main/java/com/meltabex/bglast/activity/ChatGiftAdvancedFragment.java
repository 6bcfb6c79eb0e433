/*
 * Shows the advanced gifts (type 6) in a grid, fetched 40 at a time from virtual/query on a worker
 * thread, and sends a chosen gift to the recipient in Contants.sendGiftID. Worker threads do not
 * touch views; they post codes to mHandler, which builds or refreshes the grid adapter on 400 and
 * reports purchase results on 201, 202 and 203. A tap makes sure the gift's gif exists locally,
 * starting a download if it does not, and then asks for confirmation. Confirmation leads to
 * onSendGift, which either offers to buy gold or posts gift/buy. A successful advanced purchase
 * finishes the host ChatGiftActivity with the gift word.
 */
package com.meltabex.bglast.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;
import com.meltabex.bglast.adapter.GiftAdapter;
import com.meltabex.bglast.bean.Gift;
import com.meltabex.bglast.util.CheckDirExist;
import com.meltabex.bglast.util.HttpUtil;
import com.meltabex.bglast.widget.DiySystemDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatGiftAdvancedFragment extends BaseFragment{
	
	private GridView mAdvancedGd;
	private ArrayList<Gift> mAdvancedList;
	private GiftAdapter mAdvanceddapter;
	/**
	 * One-based number of the next page to fetch. mHandler advances it after each page arrives, so
	 * 1 means no page has been shown yet.
	 */
	private int mAdvancedPage = 1;
	private Context context;
	private LinearLayout advancedGiftLinearLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_chat_gift_advanced, null);
		mAdvancedGd = (GridView) view.findViewById(R.id.gd_advanced_gift);
		advancedGiftLinearLayout = (LinearLayout)view.findViewById(R.id.ll_chat_gift_advanced);
	
		/**
		 * 初始化高级礼物的数据
		 */
		mAdvancedList = new ArrayList<Gift>();
		mAdvancedPage = 1;
		// Each view creation starts a fresh list and requests the first page again.
		sendAdvancedGiftMothd();
		return view;
	}
private void sendAdvancedGiftMothd() {
	// Type 6 selects the advanced gifts here and is also passed as the type of the purchase
	// request.
	onLoadAdvanceGift(6,mAdvancedPage);
}
	/**
	 * 高级礼物的数据加载
	 * @param type 礼物的类型 
	 * @param page 页面
	 */
	private void onLoadAdvanceGift(final int type, final int page) {
		if (mAdvancedList == null) {
			mAdvancedList = new ArrayList<Gift>();
		}
		final String path = Contants.SERVER + "virtual/query?";
		// Page 1 becomes index 0: "device=1&type=6&index=0&size=40".
		final String requestData = "device=1&type=" + type + "&index=" + (page - 1) + "&size=40";
		new Thread() {
			@Override
			public void run() {
				String jsonData = HttpUtil.visitHttpByPost(path, requestData);
				try {
					JSONObject jsonObject = new JSONObject(jsonData);
					int status = jsonObject.getInt("status");
					switch (status) {
					case 1:
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject object = jsonArray.getJSONObject(i);
							String id = object.getString("id"); //ID
							String money = object.getString("price");//价格
							String url = object.getString("url");
							String word = "";
							if (object.has("name")) {
								word = object.getString("name");
							}
							// Appends from the worker thread; the grid sees the new rows only when
							// mHandler handles message 400.
							mAdvancedList.add(new Gift(id, money, url, word));
						}
					
						mHandler.sendEmptyMessage(400);
						disShowProgress();
						break;
					default:
						disShowProgress();
						break;
					}
				} catch (JSONException e) {
					disShowProgress();
					e.printStackTrace();
				}
			}

		}.start();
		showProgress(R.string.loading);
	}
	protected void loadGiftData() {
		// Called only for the first page; later pages go through updateUI on the existing adapter.
		mAdvanceddapter = new GiftAdapter(context,mAdvancedList);
		mAdvancedGd.setAdapter(mAdvanceddapter);
		mAdvancedGd.setSelector(new ColorDrawable(0));
		mAdvancedGd.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				System.out.println("点击了高级礼物");
				String sdCardPaht = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
				// The local file is named after the gift word plus ".gif" under
				// Contants.ADVANCED_GIFT_PATH on external storage. The download URL uses the same
				// name under Contants.SERVER_SPECIAL.
				String filePaht = sdCardPaht + Contants.ADVANCED_GIFT_PATH + File.separator + mAdvancedList.get(position).getWord() + ".gif";
				File file = new File(filePaht);
				if (!file.exists()) {
					showProgress("正在下载...");
					List<String> urlList = new ArrayList<String>();
					urlList.add(Contants.SERVER_SPECIAL + mAdvancedList.get(position).getWord() + ".gif");
					// The download is handed mHandler, and the confirmation dialog opens straight
					// after without waiting for it to finish.
					CheckDirExist.isAdvancedGiftExists(mHandler, context, urlList, mAdvancedList.get(position).getWord() + ".gif");
					sDialog(mAdvanceddapter, position, 6);
				} else {
					sDialog(mAdvanceddapter, position, 6);
				}
			}
		});
	}
	public void sDialog(final GiftAdapter adapter, final int position, final int type) {
		DiySystemDialog.Builder builder = new DiySystemDialog.Builder(context);
		builder.setTitle(R.string.dialog_note);
		builder.setMessage(R.string.sendgift);
		builder.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		builder.setPositiveButton(R.string.alert_dialog_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Takes the gift from the adapter at the tapped position, not from
						// mAdvancedList directly.
						Gift g = (Gift) adapter.getItem(position);
						onSendGift(g, type);
					}
				});

		builder.create().show();
	}
	private void showPayGold(final Gift gift) {
		DiySystemDialog.Builder builder = new DiySystemDialog.Builder(context);
		builder.setTitle(R.string.dialog_note);
		builder.setMessage(R.string.paygold);
		builder.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Opens GoldActivity with TYPE 1 and no other data.
						Intent intent = new Intent(context, GoldActivity.class);
						intent.putExtra("TYPE", 1);
						startActivity(intent);
					}
				});
		builder.create().show();
	}
	/**
	 * 赠送礼物的返回操作
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The handler is built while ChatGiftActivity creates this fragment on its main
			// thread, so this code may touch views and the host activity.
			switch (msg.what) {
			case 400:
				// The first page builds the adapter and the item listener, and later pages refresh
				// the existing adapter. Either way, the page number then advances for the next
				// request.
				if (mAdvancedPage == 1) {
					loadGiftData();
				} else {
				mAdvanceddapter.updateUI(mAdvancedList);
				}
				mAdvancedPage++;
				break;
			case 203:
				Toast.makeText(context, R.string.sendgiftsuccess, 0).show();
				break;
			case 201:
				Toast.makeText(context, R.string.sendgiftsuccess, 0).show();
				//赠送高级成功成功，将Gift的word传回前一个Activity中
				ChatGiftActivity giftActivity = (ChatGiftActivity) getActivity();
				// The cast requires the host to be ChatGiftActivity; sendAdvancedGiftSuccess then
				// finishes it with result code 3 and this word.
				String gifName = msg.obj.toString();
				giftActivity.sendAdvancedGiftSuccess(gifName);
				break;
			case 202:
				Toast.makeText(context, R.string.sendgiftfailer, 0).show();
				break;
			// Code 666 only hides the progress indicator.
			case 666:
				disShowProgress();
				break;
			}
		}
	};
	protected void onSendGift(final Gift gift, final int type) {
		if (gift != null) {
			// Long.parseLong throws NumberFormatException on a non-numeric price, and the
			// comparison below unboxes the result.
			Long money = Long.parseLong(gift.getMoney());
			// Users with the PROMOTER role skip the balance check and can send gifts priced above
			// their gold.
			if (Contants.userGold < money && Contants.userRole != Contants.PROMOTER) {
				showPayGold(gift);
			} else {
				// Without a recipient id nothing is sent and no message is shown.
				if (Contants.sendGiftID != null) {
					// 该Gid指的是Gift下的id
					final String path = Contants.SERVER + "gift/buy?";
					final String requestData = "device=1&words=" + gift.getWord() + "&gid=" + gift.getId()  + "&type=" + type +  "&fid=" + Contants.sendGiftID;
					new Thread() {
						@Override
						public void run() {
							String jsonData = HttpUtil.visitHttpByPost(path, requestData);
							try {
								JSONObject jsonObject = new JSONObject(jsonData);
								int status = jsonObject.getInt("status");
								switch (status) {
								case 1:
									// Only a type 6 success carries the gift word, as message 201,
									// which closes the host. Other types only show a toast via
									// 203.
									if (type == 6) {
										Message msg = new Message();
										msg.what = 201;
										msg.obj = gift.getWord();
										mHandler.sendMessage(msg);
									} else {
										mHandler.sendEmptyMessage(203);
									}
									disShowProgress();
									break;
								default:
									// Any status other than 1 is reported as failure 202; a
									// JSONException only hides the progress indicator.
									mHandler.sendEmptyMessage(202);
									disShowProgress();
									break;
								}
							} catch (JSONException e) {
								e.printStackTrace();							
								disShowProgress();
							}
						}
					}.start();
					showProgress(R.string.loading);
				}
			}
		}
	}

}
