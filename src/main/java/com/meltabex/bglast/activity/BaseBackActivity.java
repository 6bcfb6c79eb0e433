/*
 * Hands every back press to backActivity, which each subclass must define.
 */
package com.meltabex.bglast.activity;

public abstract class BaseBackActivity extends BaseActivity {
	@Override
	public void onBackPressed() {
		backActivity();
	}
	public abstract void backActivity();
}
