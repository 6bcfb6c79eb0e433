/*
 * Lists five gold top-up amounts, starts PayActivity for the one tapped and shows the current
 * balance from Contants.userGold. A tap stores the product ID in the static purchaseId and passes
 * it through the intent with the amount and a SIGN of 1. It also copies the amount and sign into
 * Contants. onResume re-reads the balance each time the screen returns to the front.
 */
package com.meltabex.bglast.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;

public class GoldActivity extends BaseActivity implements View.OnClickListener {
	
	private TextView getGold1 ,getGold2 ,getGold3 ,getGold4,getGold5;
	/**
	 * Static, so the last chosen product ID outlives a single screen instance; the 500 tier sets
	 * it to empty.
	 */
	static String purchaseId = "";
	public String sign = "1";
	private TextView updateTitle;
	private TextView userGold;
	private String lsysLanguage;
	private LinearLayout llGoldFive;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gold);
		if(Contants.userID != null){
			lsysLanguage = this.getResources().getString( R.string.language_id); 
			updateTitle = (TextView) findViewById(R.id.tv_back_title);
			userGold = (TextView) findViewById(R.id.user_gold);
			llGoldFive = (LinearLayout) findViewById(R.id.ll_gold_five);
			getGold1 = (TextView) findViewById(R.id.select_gole_one);
			getGold2 = (TextView) findViewById(R.id.select_gole_two);
			getGold3 = (TextView) findViewById(R.id.select_gole_three);
			getGold4 = (TextView) findViewById(R.id.select_gole_four);
			getGold5 = (TextView) findViewById(R.id.select_gole_five);

			getGold1.setOnClickListener(this);
			getGold2.setOnClickListener(this);
			getGold3.setOnClickListener(this);
			getGold4.setOnClickListener(this);
			getGold5.setOnClickListener(this);
			updateTitle.setText(R.string.getgold);
			userGold.setText(Contants.userGold +"");
			Button bt_back_mean = (Button) findViewById(R.id.bt_back_mean);
			bt_back_mean.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					finish();
				}
			});
			//仅谷歌支付时隐藏500档
			if(Contants.IS_ONLY_GOOGLE_PAY){
				llGoldFive.setVisibility(View.GONE);
			}
		}
	}
	@Override
	public void onClick(View v) {
		// A tapped view outside the five tiers falls through with amount 100 and whatever
		// purchaseId was set before.
		String money = "100";
		sign = "1";
		switch (v.getId()) {
			case R.id.select_gole_one:
				purchaseId = "com.papadating.gold.20";//用于查询商品信息的id
				money = "20";
				break;
			
			case R.id.select_gole_two:
				purchaseId = "com.papadating.gold.50";
				money = "50";
				break;
			
			case R.id.select_gole_three:
				purchaseId = "com.papadating.gold.100";
				money = "100";
				break;
			
			case R.id.select_gole_four:
				purchaseId = "com.papadating.gold.200";
				money = "200";
				break;
			
			case R.id.select_gole_five:
				money = "500";
				purchaseId = "";
				break;
		}
		showDialog(money);
	
	}
	@Override
	protected void onStart() {
		super.onStart();
		if(Contants.userID == null){
			Intent intent = new Intent(GoldActivity.this, SplashActivity.class);
			startActivity(intent);
			finish();
		}
	}
	/**
	 * Starts PayActivity with request code 0 and shows no dialog. The sign goes out both as an int
	 * extra and into Contants.SING, alongside Contants.money.
	 */
	void showDialog(String money) {
		Intent intent = new Intent(this,PayActivity.class);
		intent.putExtra("PURCHASEID", purchaseId);
		intent.putExtra("MONEY", money);
		intent.putExtra("SIGN", 1);
		Contants.SING = 1;
		Contants.money = money;
		startActivityForResult(intent, 0);
	}

	public void onResume() {
		super.onResume();
		// Re-reads the shared balance whenever the screen comes back, e.g. after PayActivity
		// closes.
		userGold.setText(Contants.userGold +"");
	}

	@Override
	public void onPause() {
		super.onPause();
	}
}
