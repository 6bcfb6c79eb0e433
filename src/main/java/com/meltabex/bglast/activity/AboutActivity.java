/*
 * Shows the About screen for a signed-in user: the current version text, a link to the web site,
 * entries for feedback and common problems, and an update check. Setup in onCreate runs only when
 * Contants.userID is set; otherwise onStart sends the user to SplashActivity and closes this
 * screen. Contants.upgradeV drives both the new-version hint and what the update controls do:
 * values 1 and 3 open a confirm dialog whose OK button starts DownloadApk.downloads, and any other
 * value shows a no-new-version toast.
 */
package com.meltabex.bglast.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;
import com.meltabex.bglast.util.DownloadApk;
import com.meltabex.bglast.widget.DiySystemDialog;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
	private TextView version;
	private LinearLayout feedback;
	private LinearLayout commonProblem;
	private LinearLayout detectionUpdate;
	private TextView newVersion;
	private TextView newestVersion;

	/**
	 * 初始化UI
	 * 
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_acitivty);
		// Without a user ID no views are bound and no listeners are set; onStart closes the screen
		// right after, so no field here may be assumed initialised when userID is null.
		if (null != Contants.userID) {

			version = (TextView) findViewById(R.id.about_version);
			version.setText(Contants.versionOld);
			((TextView) findViewById(R.id.tv_back_title)).setText(R.string.setus);
			findViewById(R.id.bt_back_mean).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						finish();
					}
			});
			
			findViewById(R.id.tv_www).setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					openUrl();
				}});
			
			feedback = (LinearLayout) findViewById(R.id.ll_feedback);
			commonProblem = (LinearLayout) findViewById(R.id.ll_commonProblem);
			detectionUpdate = (LinearLayout) findViewById(R.id.ll_detectionUpdate);
			feedback.setOnClickListener(this);
			commonProblem.setOnClickListener(this);
			detectionUpdate.setOnClickListener(this);
			newVersion = (TextView) findViewById(R.id.tv_new_version);
			newestVersion = (TextView) findViewById(R.id.tv_newest_version);
			// 根据是否有新版本切换提示
			if (Contants.upgradeV == 1 || Contants.upgradeV == 3) {
				newVersion.setVisibility(View.VISIBLE);
				newestVersion.setVisibility(View.GONE);
			} else {
				newVersion.setVisibility(View.GONE);
				newestVersion.setVisibility(View.VISIBLE);
			}
			findViewById(R.id.btn_testVersion).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 确认并下载更新版本
					if (Contants.upgradeV == 1 || Contants.upgradeV == 3) {
						createDialog();
					} else {
						toast(R.string.noversion);
					}
				}
			});

		}
	}
	private void openUrl(){
		Uri u = Uri.parse("http://www.app-home.example");
		Intent it = new Intent(Intent.ACTION_VIEW,u);
		startActivity(it);
	}
	/**
	 * Builds a two-button confirm dialog: Cancel only dismisses, while OK dismisses first, then
	 * starts the download through DownloadApk with this activity as context, then shows a toast.
	 */
	void createDialog() {
		DiySystemDialog.Builder builder = new DiySystemDialog.Builder(this);
		builder.setTitle(R.string.dialog_note);
		builder.setMessage(R.string.newversion);
		builder.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// 下载更新版本的apk
				DownloadApk.downloads(AboutActivity.this);
				toast(R.string.download);
			}
		});
		builder.create().show();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs after onCreate, so when onCreate skipped setup for a missing user, this redirect is
		// what closes the half-built screen.
		if (null == Contants.userID) {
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

	@Override
	public void onClick(View v) {
		// Handles the three rows registered in onCreate; ll_detectionUpdate repeats the
		// btn_testVersion logic, so either control gives the same result.
		switch (v.getId()) {
		case R.id.ll_feedback:
			Intent intent = new Intent(AboutActivity.this, FeedbackActivity.class);
			startActivity(intent);
			break;

		case R.id.ll_commonProblem:
			Intent ent = new Intent(AboutActivity.this, CommonProblemActivity.class);
			startActivity(ent);
			break;
		case R.id.ll_detectionUpdate:
			if (Contants.upgradeV == 1 || Contants.upgradeV == 3) {
				createDialog();
			} else {
				toast(R.string.noversion);
			}
			break;
		default:
			break;
		}

	}
}
