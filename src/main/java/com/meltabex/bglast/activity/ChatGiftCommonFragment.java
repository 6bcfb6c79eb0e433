/*
 * Shows a paged grid of common gifts for a one-to-one chat and sends the gift the user picks.
 * onCreateView inflates the layout, ties the footer pull to onLoadGift and requests page 1.
 * onLoadGift fetches 40 gifts per page on a worker thread and posts them to mHandler as message
 * 200, with the page number in arg1. The handler appends them to mCommonList and advances
 * mCommonPage. Tapping a gift opens a dialog whose count callback sets GiftTimesNumber, and
 * confirming calls onSendGift, which checks the gold balance, posts a purchase on another thread
 * and reports the result as message 202 or 203.
 */
package com.meltabex.bglast.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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
import com.meltabex.bglast.util.HttpUtil;
import com.meltabex.bglast.widget.DiySystemDialog;
import com.meltabex.bglast.widget.FootPullToRefreshView;
import com.meltabex.bglast.widget.newGiveGiftDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点对点聊天界面送礼物的常用礼物
 */
public class ChatGiftCommonFragment extends BaseFragment {
	private FootPullToRefreshView mCommonPullRefresh;
	private GridView mCommonGd;
	private ArrayList<Gift> mCommonList;
	/**
	 * Next page to request, starting at 1. It advances only when the handler accepts a page, so a
	 * footer pull made before the answer arrives asks for the same page again.
	 */
	private int mCommonPage = 1;
	private GiftAdapter mAdapter;
	private LinearLayout commonGiftLinearLayout;
	/**
	 * Gift count reported by the dialog's sendGiftTimes callback and read when the dialog is
	 * confirmed. It is not reset between dialogs.
	 */
	private int GiftTimesNumber;
	 private Context context ;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=getContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_chat_gift_comm, null);
		mCommonGd = (GridView) view.findViewById(R.id.gd_common_gift);
		commonGiftLinearLayout = (LinearLayout) view
				.findViewById(R.id.ll_chat_gift_common);
		mCommonList = new ArrayList<Gift>();
		// Starting again at 1 makes the handler take its page-1 branch for a recreated view, which
		// builds a fresh adapter.
		mCommonPage = 1;
		sendCommonGiftMothd(view);
		return view;
	}

	/**
	 * 发送常用礼物
	 */
	private void sendCommonGiftMothd(View view) {
		mCommonPullRefresh = (FootPullToRefreshView) view
				.findViewById(R.id.chat_gift_common_foot_pull_refresh);
		mCommonPullRefresh
				.setOnFooterRefreshListener(new FootPullToRefreshView.OnFooterRefreshListener() {

					@Override
					public void onFooterRefresh(FootPullToRefreshView view) {
						// The footer spinner is stopped after a fixed 1000 ms, whether or not this
						// request has finished.
						onLoadGift(0, mCommonPage);
						mCommonPullRefresh
								.postDelayed(new Runnable() {
									@Override
									public void run() {
										mCommonPullRefresh
												.onFooterRefreshComplete();
									}
								}, 1000);
					}
				});
		onLoadGift(0, mCommonPage);
	}

	/**
	 * 加载礼物数据
	 */
	protected void loadGiftData() {
		// Called only for page 1. Later pages reuse this adapter through updateUI.
		mAdapter = new GiftAdapter(context, mCommonList);
		mCommonGd.setAdapter(mAdapter);
		mCommonGd.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mCommonGd.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				sDialog(mAdapter, position);

			}
		});
	}

	/**
	 * 新的赠送礼物Dialog
	 */

	public void sDialog(GiftAdapter adapter, int position) {
		final newGiveGiftDialog.Builder builder = new newGiveGiftDialog.Builder(
				getActivity(),
				new newGiveGiftDialog.Builder.GiftDataListener() {

					@Override
					public void sendGiftData(String giftData) {

					}

					@Override
					public void sendGiftTimes(int timesNumber) {
						GiftTimesNumber = timesNumber;

					}
				});
		final Gift gift = (Gift) adapter.getItem(position);
		builder.setGiftPrice(gift.getMoney());
		builder.setImageUrl(gift.getUrl());
		builder.setNegativeButton(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// A count of zero or less sends nothing.
				if (GiftTimesNumber > 0) {
					Gift gift = (Gift) adapter.getItem(position);
					onSendGift(gift,GiftTimesNumber);
				}
			}


		});
		builder.create().show();
	}
	
	
	/**
	 * Asks the user to recharge. Confirming opens GoldActivity with TYPE set to 1.
	 */
	private void showPayGold(Gift gift){
		DiySystemDialog.Builder builder=new DiySystemDialog.Builder(context);
		builder.setTitle(R.string.dialog_note);
		builder.setMessage(R.string.paygold);
		builder.setNegativeButton(R.string.alert_dialog_cancel,new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton(R.string.alert_dialog_ok,new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				//进入到充值界面
				Intent intent=new Intent(context,GoldActivity.class);
				intent.putExtra("TYPE", 1);
				startActivity(intent);
			}
		});
		builder.create().show();
	}

	/**
	 * 送礼物
	 */
	protected void onSendGift(final Gift gift,int  timenumber) {
		/**
		 * 1.判断用户财产（是否够）
		 */
		if (gift != null) {
			// Total cost is the unit price times the count, so price "20" with count 3 costs 60. A
			// non-numeric price makes parseLong throw.
			final Long money = Long.parseLong(gift.getMoney())*timenumber;
		    // Users with the PROMOTER role skip the balance check.
		    if(Contants.userGold<money&&Contants.userRole!=Contants.PROMOTER){
		    	showPayGold(gift);
		    	return;
		    }
			/**
			 * 将礼物以及fid 封装到服务器
			 */
			if (Contants.sendGiftID == null) {
				// Without a recipient id the method returns silently, before any progress is
				// shown.
				return;
			}
			final String path = Contants.SERVER + "gift/buy?";
			final String requestData = "device=1&words=" + gift.getWord()
					+ "&gid=" + gift.getId() + "&type=" + 0 + "&fid="
					+ Contants.sendGiftID + "&num="+timenumber;
			new Thread() {
				public void run() {
					String jsonData = HttpUtil.visitHttpByPost(path,
							requestData);
					try {
						JSONObject jsonObject = new JSONObject(jsonData);
						int status = jsonObject.getInt("status");
						// Status 1 posts 203 (success toast) and any other status posts 202
						// (failure toast). A JSON parse error only hides the progress, with no
						// toast.
						switch (status) {
						case 1:
							
							mHandler.sendEmptyMessage(203);
							disShowProgress();
							break;
						default:
							mHandler.sendEmptyMessage(202);
							disShowProgress();
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						disShowProgress();
					}
				};
			}.start();
			// The progress is shown on the main thread after the worker starts, and the worker
			// hides it when it finishes.
			showProgress(R.string.loading);
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// arg1 carries the page that was requested, set in onLoadGift.
			case 200:// 常用礼物列表加载完成
				// A page that already arrived, asked again by a footer pull before its answer, is
				// dropped.
				if (msg.arg1 != mCommonPage) {
					break;
				}
				mCommonList.addAll((ArrayList<Gift>) msg.obj);
				// Page 1 builds the adapter and click handling through loadGiftData. Later pages
				// refresh the existing adapter with the grown list.
				if (mCommonPage == 1) {
					loadGiftData();
				} else if (mCommonPage > 1) {
					mAdapter.updateUI(mCommonList);
				}
				// For example, accepting page 1 makes the next footer pull request page 2, which
				// is sent as index 1.
				mCommonPage++;
				break;

			case 202:
				Toast.makeText(context, R.string.sendgiftfailer,
						Toast.LENGTH_SHORT).show();
				break;
			case 203:
				Toast.makeText(context, R.string.sendgiftsuccess,
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * 获取商品列表
	 * 
	 * @param type
	 *            礼物类型，0 常用
	 * @param page
	 *            页数（从 1 开始）
	 */
	private void onLoadGift(int type, final int page) {
		if (mCommonList == null) {
			mCommonList = new ArrayList<Gift>();
		}
		String path = Contants.SERVER + "virtual/query?";
		// The server index is zero-based, so page 3 sends index=2 with size 40, skipping the first
		// 80 gifts.
		String requestData = "device=1&type=" + type + "&index=" + (page - 1)
				+ "&size=" + 40;
		new Thread() {
			public void run() {
				String jsonData = HttpUtil.visitHttpByPost(path, requestData);
				try {
					JSONObject rootJson = new JSONObject(jsonData);
					int status = rootJson.getInt("status");
					switch (status) {
					case 1:
						JSONArray jsonArray = rootJson.getJSONArray("data");
						ArrayList<Gift> loaded = new ArrayList<Gift>();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject obj = jsonArray.getJSONObject(i);
							String id = obj.getString("id");
							String money = obj.getString("price");
							String url = obj.getString("url");
							// Gifts are gathered on the worker thread, and the handler adds them to
							// the shared list on the main thread.
							loaded.add(new Gift(id, money, url));
						}
						// Passing the page in arg1 lets the handler drop a page that does not
						// match mCommonPage.
						mHandler.obtainMessage(200, page, 0, loaded).sendToTarget();
						disShowProgress();
						break;
					// On a non-1 status nothing is posted, so mCommonPage stays the same and the
					// next pull retries that page.
					default:
						disShowProgress();
						break;
					}
				} catch (JSONException e) {
					disShowProgress();
					e.printStackTrace();
				}
			};
		}.start();
		showProgress(R.string.loading);
	}
}
