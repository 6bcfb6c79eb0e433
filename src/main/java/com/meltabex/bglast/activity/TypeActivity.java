/*
 * Offers a logged-in user five translation-page packages, shows the balance from
 * Contants.userAmount, and opens PayActivity for the package the user taps. A broadcast with
 * action "action.change.userTransPage" posts message 1 to a main-thread handler, which reads
 * Contants.userAmount into the counter again. When Contants.userID is null, onCreate skips all
 * setup, and onStart then opens SplashActivity and finishes. onDestroy unregisters the receiver
 * only if onCreate registered it.
 */
package com.meltabex.bglast.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;

public class TypeActivity extends BaseActivity {

	private TextView tv_back_title;
	private RelativeLayout ll_mainhead;
	private RequestQueue mQueue;

	protected String mType = "1";
	protected String mLong = "3";
	public String mMoney = "50";
	public String sign = "1";


	/**
	 * Stays null unless the user was logged in at creation; onDestroy relies on that null check.
	 */
	private MyBroadcastReceiver broadcastReceiver;
	private TextView transPages;
	private LinearLayout transFive,transFour,
						transThree,transTwo,transOne;
	private TextView transFiveDelete,transFourDelete,
					transThreeDelete,transTwoDelete,transOneDelete;

	
	/**
	 * Turns the balance-change broadcast into handler message 1 and ignores other actions.
	 */
	public class MyBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("action.change.userTransPage")) {
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
			}
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_type);
		// All setup, including registering the receiver, happens only when a user ID is present.
		// Without one, the views stay unbound and onStart leaves this screen.
		if (Contants.userID != null){
			broadcastReceiver = new MyBroadcastReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("action.change.userTransPage");
			registerReceiver(broadcastReceiver, intentFilter);
			tv_back_title = (TextView) findViewById(R.id.tv_back_title);
			ll_mainhead = (RelativeLayout) findViewById(R.id.ll_mainhead);
			// The header is made transparent and its title white, unlike the default header other
			// screens use.
			ll_mainhead.setBackgroundResource(android.R.color.transparent);
			tv_back_title.setText(R.string.member_center_translation);
			tv_back_title.setTextColor(Color.WHITE);
			Button bt_back_mean = (Button) findViewById(R.id.bt_back_mean);
			bt_back_mean.setBackgroundResource(R.drawable.trans_back);
			bt_back_mean.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					onBackPressed();
				}
			});
	
			transPages = (TextView) findViewById(R.id.user_transpage);
			// Appending "" makes the balance a String, so it is shown as text. A plain int passed
			// to setText would be read as a resource id.
			transPages.setText(Contants.userAmount+"");
			transFive = (LinearLayout) findViewById(R.id.select_trans_five);
			transFour = (LinearLayout) findViewById(R.id.select_trans_four);
			transThree = (LinearLayout) findViewById(R.id.select_trans_three);
			transTwo = (LinearLayout) findViewById(R.id.select_trans_two);
			transOne = (LinearLayout) findViewById(R.id.select_trans_one);
			
			transFiveDelete = (TextView) findViewById(R.id.tv_trans_five_delete);
			// setFlags replaces the paint's flags with strike-through only, so each of these five
			// texts is drawn crossed out.
			transFiveDelete.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			transFourDelete = (TextView) findViewById(R.id.tv_trans_four_delete);
			transFourDelete.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			transThreeDelete = (TextView) findViewById(R.id.tv_trans_three_delete);
			transThreeDelete.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			transTwoDelete = (TextView) findViewById(R.id.tv_trans_two_delete);
			transTwoDelete.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			transOneDelete = (TextView) findViewById(R.id.tv_trans_one_delete);
			transOneDelete.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			
			transFive.setOnClickListener(new View.OnClickListener() {
	
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					// Each tile sets the static purchaseId before showByTransDialog reads it. The
					// first two tiles set a non-empty ID and the last three set an empty one. For
					// example, this tile sends MONEY "199", TYPE "3" and TRANSBALANCE "5200".
					purchaseId = "com.bgcupid3.trans.199";
					showByTransDialog("199","3","5200");
				}
			});
			
			transFour.setOnClickListener(new View.OnClickListener() {
				
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					purchaseId = "com.bgcupid3.trans.399";
					showByTransDialog("399","3","11000");
				}
			});
			
			transThree.setOnClickListener(new View.OnClickListener() {
				
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					purchaseId = "";
					showByTransDialog("599","3","17000");
				}
			});
			
			transTwo.setOnClickListener(new View.OnClickListener() {
				
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					purchaseId = "";
					showByTransDialog("799","3","23000");
				}
			});
			
			transOne.setOnClickListener(new View.OnClickListener() {
				
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					purchaseId = "";
					showByTransDialog("999","3","30000");
				}
			});
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Runs after onCreate on every start. A logged-out user is sent to SplashActivity, and
		// this screen, which skipped its setup, is closed.
		if (Contants.userID == null){
			Intent intent = new Intent(this, SplashActivity.class);
			startActivity(intent);
			finish();
		}
	}
	
	
	/**
	 * Static, so all instances share it. It holds whatever the last tapped tile set, and each tile
	 * sets it before opening the payment screen.
	 */
	static String purchaseId = ""; //内部购买项目ID
	//打开支付界面
	void showByTransDialog(String money,String type,String TransBalance) {
		Intent intent = new Intent(this, PayActivity.class);
		intent.putExtra("PURCHASEID", purchaseId);
		intent.putExtra("MONEY", money);
		intent.putExtra("SIGN", 4);
		intent.putExtra("TYPE", type);
		intent.putExtra("TRANSBALANCE", TransBalance);
		Contants.SING = 4;
		Contants.money = money;
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Created with the activity, so it is bound to the main thread's looper, and the counter
	 * update runs on the UI thread.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// transPages is set whenever this runs, because the receiver that sends message 1
				// is registered only in the logged-in branch that also binds transPages.
				transPages.setText(Contants.userAmount+"");
				break;

			default:
				break;
			}
		}
		
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check covers a logged-out start, where registerReceiver was never called.
		if (broadcastReceiver != null)
			unregisterReceiver(broadcastReceiver);
	}
}
