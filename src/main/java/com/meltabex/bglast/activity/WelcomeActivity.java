/*
 * Entry screen that offers language selection, login and registration, each opened through
 * openActivity. onCreate also exposes this instance through a shared static field and records the
 * installed version name.
 */
package com.meltabex.bglast.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;

public class WelcomeActivity extends BaseActivity {
	private ImageView ivWelBg;
	private TextView tvLanguage;
	private Button btWelRegister;
	private Button btWelLogin;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		Contants.welactivity = this;
		try {
			// Reads the installed version name by fixed package name; if the package is not found,
			// the exception is ignored and versionOld keeps its earlier value.
			Contants.versionOld= Contants.context.getPackageManager().getPackageInfo("com.meltabex.bglast", 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		ivWelBg = (ImageView) findViewById(R.id.iv_wel_bg);
		tvLanguage = (TextView) findViewById(R.id.tv_welcome_language);
		tvLanguage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openActivity(WelcomeActivity.this, SetLanguageActivity.class, 1);
			}
		});
		btWelRegister = (Button) findViewById(R.id.bt_wel_register);
		btWelLogin = (Button) findViewById(R.id.bt_wel_login);
		btWelLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openActivity(WelcomeActivity.this, LoginActivity.class, 0);
			}
		});
		btWelRegister.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openActivity(WelcomeActivity.this, RegistActivity.class, 0);
			}
		});
	}

	/** 启动ivWelBg的动画效果 */
	@SuppressWarnings("unused")
	private void startBgAnimation() {
		// Scales the background from 1.0 to 1.1 on both axes together over 2000 ms, leaving it
		// enlarged by 10% at the end.
		AnimatorSet as = new AnimatorSet();
		ObjectAnimator obx = ObjectAnimator.ofFloat(ivWelBg, "scaleX",
				new float[] { 1.0f, 1.1f });
		ObjectAnimator oby = ObjectAnimator.ofFloat(ivWelBg, "scaleY",
				new float[] { 1.0f, 1.1f });
		as.play(obx).with(oby);
		as.setDuration(2000);
		as.start();
	}

}
