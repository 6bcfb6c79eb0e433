package com.meltabex.bglast.widget;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.meltabex.bglast.R;
import com.meltabex.bglast.activity.BaseActivity;

/**
 * Dialog-style chooser of the gift category, opened from the top right of the gift screen. The
 * tapped row returns its category code as "SELECT" (the "type" of virtual/query: 0 is every
 * common gift; 1 and 6 are the real and the advanced gifts, which have screens of their own) and
 * its title as the string resource "Name".
 */
public class MainTopRightDialog extends BaseActivity implements View.OnClickListener {

	private static final int[] ROWS = { R.id.tv_gift_type_all, R.id.tv_gift_type_love, R.id.tv_gift_type_fun,
			R.id.tv_gift_type_luxury };
	private static final int[] CODES = { 0, 2, 3, 4 };
	private static final int[] NAMES = { R.string.gift, R.string.gift_type_love, R.string.gift_type_fun,
			R.string.gift_type_luxury };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_gift_type);
		for (int row : ROWS) {
			findViewById(row).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < ROWS.length; i++) {
			if (v.getId() == ROWS[i]) {
				Intent intent = new Intent();
				intent.putExtra("SELECT", CODES[i]);
				intent.putExtra("Name", NAMES[i]);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}
}
