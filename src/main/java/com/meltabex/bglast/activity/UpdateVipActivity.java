/*
 * Shows two VIP upgrade pages in a ViewPager, switched by tapping one of two header tabs or by
 * swiping, with a cursor image under the tabs that slides to follow. onCreate wires the back
 * button and tabs, then InitViewPager builds the pages and InitImageView sizes and places the
 * cursor; onClick and the page listener rely on the cursor and newBmpW that InitImageView sets.
 * The tab colors, markAdapter and currIndex are shared by onClick and MyOnPageChangeListener.
 * showUpdateDialog and showGoBuyUpdateDialog store the purchase choice in fields and Contants
 * before starting a payment activity.
 */
package com.meltabex.bglast.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;
import com.meltabex.bglast.adapter.ChatGiftListAdapter;
import com.meltabex.bglast.fragment.updateHuangguanFragment;
import com.meltabex.bglast.fragment.updateLanzuanFragment;
import com.meltabex.bglast.widget.DiySystemDialog;

import java.util.ArrayList;

/**
 * VIP升级
 */
public class UpdateVipActivity extends BaseActivity implements
		View.OnClickListener {

	private LinearLayout llVipUpdateLanzuan, llVipUpdateHuangguan;
	private TextView tvVipUpdateLanzuan, tvVipUpdateHuangguan;

	private ImageView cursor;

	private int bmpW; // 游标宽度
	private int bmpH; // 游标高度
	private int offset;// 游标初始偏移倍数
	/**
	 * Half the screen width, the distance the cursor travels between the tabs; 540 on a
	 * 1080-pixel-wide screen.
	 */
	private int newBmpW; // 改变大小
	/**
	 * A sixth of the screen width, used as the cursor's drawn width and starting shift; 180 on a
	 * 1080-pixel screen.
	 */
	private int newBmpW2; // 改变大小
	/**
	 * Holds the index of the page not shown: 1 while the first page is selected, 0 while the
	 * second is, so onClick uses it both as its guard and as the setCurrentItem target.
	 */
	private int markAdapter = 1; // 判断Adapter
	/**
	 * A float so each cursor animation in onPageScrolled can start exactly where the previous one
	 * ended, including fractional scroll positions.
	 */
	private float currIndex = 0; // 记录当前页

	private ViewPager mPager;// 页卡内容
	private ArrayList<Object> listFragments;
	
	/**
	 * Defaults that showUpdateDialog and showGoBuyUpdateDialog overwrite before forwarding them to
	 * the payment activity.
	 */
	protected String mType = "1"; // type
	protected String mLong = "3"; // 时长
	public String mMoney = "50"; // 价格
	/**
	 * Static, so the last purchase id is shared by every instance of this activity.
	 */
	static String purchaseId = "";
	public String sign="1";//判断是来源

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_vip);

		findViewById(R.id.bt_back_mean).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		((TextView) findViewById(R.id.tv_back_title))
				.setText(R.string.updatevip);

		llVipUpdateLanzuan = (LinearLayout) findViewById(R.id.ll_vip_update_lanzuan);
		llVipUpdateHuangguan = (LinearLayout) findViewById(R.id.ll_vip_update_huangguan);
		llVipUpdateLanzuan.setOnClickListener(this);
		llVipUpdateHuangguan.setOnClickListener(this);

		// 选择选项
		tvVipUpdateLanzuan = (TextView) findViewById(R.id.tv_vip_update_lanzuan);
		tvVipUpdateHuangguan = (TextView) findViewById(R.id.tv_vip_update_huangguan);

		InitViewPager();
		InitImageView();
	}

	/**
	 * 单击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_vip_update_lanzuan:
			// Acts only while the second page shows; tapping the tab that is already selected does
			// nothing. setCurrentItem(0) moves to the first page, then the flag flips to 1.
			if (markAdapter == 0) {
				tvVipUpdateLanzuan.setTextColor(Color.parseColor("#43ccb7"));
				tvVipUpdateHuangguan.setTextColor(Color.parseColor("#333333"));
				mPager.setCurrentItem(markAdapter);
				markAdapter = 1;

				// Slides the cursor from the second tab's offset, newBmpW, back to 0.
				Animation animation = new TranslateAnimation(newBmpW, 0, 0, 0);
				animation.setFillAfter(true);// True:图片停在动画结束位置
				animation.setDuration(100);
				cursor.startAnimation(animation);
			}
			break;
		case R.id.ll_vip_update_huangguan:
			// Mirror of the case above: acts only while the first page shows, moves to page 1 and
			// sets the flag to 0.
			if (markAdapter == 1) {
				tvVipUpdateLanzuan.setTextColor(Color.parseColor("#333333"));
				tvVipUpdateHuangguan.setTextColor(Color.parseColor("#43ccb7"));
				mPager.setCurrentItem(markAdapter);
				markAdapter = 0;

				Animation animation = new TranslateAnimation(0, newBmpW, 0, 0);
				animation.setFillAfter(true);// True:图片停在动画结束位置
				animation.setDuration(100);
				cursor.startAnimation(animation);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化ViewPage
	 */
	private void InitViewPager() {
		mPager = (ViewPager) findViewById(R.id.viewPager_vip_update);

		listFragments = new ArrayList<Object>();
		updateLanzuanFragment blueUpdateFragment = new updateLanzuanFragment();

		// 皇冠升级
		updateHuangguanFragment goldUpdateFragment = new updateHuangguanFragment();

		// List order fixes the page indexes: lanzuan is page 0 and huangguan is page 1, matching
		// the cases in onClick and onPageSelected.
		listFragments.add(blueUpdateFragment);
		listFragments.add(goldUpdateFragment);

		mPager.setAdapter(new ChatGiftListAdapter(getSupportFragmentManager(),
				listFragments));
		mPager.setCurrentItem((int) currIndex);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * 滑动监听
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			// Keeps the tab colors and markAdapter in step after a swipe, so a later tab tap sees
			// the right state.
			switch (position) {
			case 0:
				tvVipUpdateHuangguan.setTextColor(Color.parseColor("#333333"));
				tvVipUpdateLanzuan.setTextColor(Color.parseColor("#43ccb7"));
				markAdapter = 1;
				break;
			case 1:
				tvVipUpdateHuangguan.setTextColor(Color.parseColor("#43ccb7"));
				tvVipUpdateLanzuan.setTextColor(Color.parseColor("#333333"));
				markAdapter = 0;
				break;
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			// 游标从上次的位置移动到当前滑动位置
			Animation animation = new TranslateAnimation(newBmpW * currIndex,
					newBmpW * (arg0 + arg1), 0, 0);
			// Storing the new position makes the next animation start where this one ends. On a
			// 1080-pixel screen, scrolling halfway from page 0 gives arg0 0 and arg1 0.5, so the
			// cursor moves from 0 to 540 × 0.5 = 270.
			currIndex = arg0 + arg1;
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(100);
			cursor.startAnimation(animation);
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	}

	/**
	 * 初始化图片宽度
	 */
	private void InitImageView() {
		cursor = (ImageView) findViewById(R.id.cursor);
		// 获取图片宽度
		Bitmap bmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.titleprogress);
		bmpW = bmp.getWidth();// 获取图片宽度
		bmpH = bmp.getHeight();// 获取图片高度

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		newBmpW = screenW / 2;
		newBmpW2 = screenW / 6;

		// Width is scaled to a sixth of the screen; scaleHeight is bmpH / bmpH, which is 1, so the
		// height stays as decoded.
		float scaleWidth = ((float) newBmpW2) / bmpW;
		float scaleHeight = ((float) bmpH) / bmpH;

		offset = 1;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);

		// Shifting by offset × newBmpW2 centers the cursor under the first tab: on a 1080-pixel
		// screen the 180-pixel cursor spans 180 to 360, the middle third of the 540-pixel left
		// half.
		matrix.postTranslate(offset * newBmpW2, 0);// 移动到初始位置
		cursor.setImageMatrix(matrix);// 设置动画初始位置
		Animation animation = new TranslateAnimation(0, 0, 0, 0);
		animation.setFillAfter(true);// True:图片停在动画结束位置
		animation.setDuration(100);
		cursor.startAnimation(animation);
	}

	/**
	 * 显示升级确认对话框
	 */
	@SuppressWarnings("static-access")
	public void showUpdateDialog(final String fMoney, final String fPurchaseId,
			final String fSign, final String fLong, final String fType,
			int code) {

		// Arguments go into fields because the confirm listener reads the fields; a second call
		// before confirming replaces the first choice.
		mMoney = fMoney;
		purchaseId = fPurchaseId;
		sign = fSign;
		mLong = fLong;
		mType = fType;
		Contants.money = mMoney;
		
		DiySystemDialog.Builder builder = new DiySystemDialog.Builder(this);
		builder.setTitle(R.string.dialog_note);
		builder.setMessage(R.string.updatedialoginfo);
		builder.setNegativeButton(R.string.alert_dialog_cancel,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setPositiveButton(R.string.alert_dialog_ok,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent mIntent = new Intent(UpdateVipActivity.this,
								PaypalActivity.class);
						mIntent.putExtra("MONEY", mMoney);
						mIntent.putExtra("TYPE", mType);
						mIntent.putExtra("LONG", mLong);
						mIntent.putExtra("SIGN", sign);
						// sign must be an integer string, or parseInt throws NumberFormatException
						// when the user confirms.
						Contants.SING=Integer.parseInt(sign);
						startActivityForResult(mIntent, 0);
					}
				});
		builder.create().show();
	}
	/**
	 * Starts PayActivity at once with no dialog; unlike showUpdateDialog it forwards the purchase
	 * id, sends SIGN as an int, and leaves Contants.money unchanged.
	 */
	public void showGoBuyUpdateDialog(final String fMoney, final String fPurchaseId,
			final String fSign, final String fLong, final String fType,
			int code){
		mMoney = fMoney;
		purchaseId = fPurchaseId;
		sign = fSign;
		mLong = fLong;
		mType = fType;
		
		Intent mIntent = new Intent(UpdateVipActivity.this,PayActivity.class);
		mIntent.putExtra("MONEY", mMoney);
		mIntent.putExtra("TYPE", mType);
		mIntent.putExtra("LONG", mLong);
		mIntent.putExtra("SIGN", Integer.parseInt(sign));
		mIntent.putExtra("PURCHASEID", purchaseId);
		Contants.SING=Integer.parseInt(sign);
		startActivityForResult(mIntent, 0);
	}
}
