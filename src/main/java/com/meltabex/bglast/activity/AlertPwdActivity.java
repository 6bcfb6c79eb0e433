/*
 * Lets a signed-in user set a new password. The confirm button checks the two fields, and
 * changePwd posts the password on a worker thread. The JSON status that comes back is turned into
 * a message code for handlerAcount, which closes the progress dialog and shows the outcome.
 * onCreate wires the views only when Contants.userID is set; otherwise onStart sends the user to
 * SplashActivity and finishes.
 */
package com.meltabex.bglast.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;
import com.meltabex.bglast.util.HttpUtil;
import com.meltabex.bglast.util.NetUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改你的密码
 * 
 */
public class AlertPwdActivity extends BaseActivity {
	public EditText tv_pwd;
	public EditText tv_confirm;
	public Activity activity = this;
	public String errorInfo;
	public SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mydialog);
		if (Contants.userID != null) {
			errorInfo = getResources().getString(R.string.error_alter_pwd);
			String title = getResources().getString(R.string.alter_password);
			tv_pwd = (EditText) findViewById(R.id.et_alter_password_new);
			tv_confirm = (EditText) findViewById(R.id.et_alter_password_confirm);
			((TextView) findViewById(R.id.tv_back_title)).setText(title);

			findViewById(R.id.btn_alter_sure).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Both values are trimmed, so leading or trailing spaces never reach the
					// server, and a field holding only spaces counts as empty.
					String pwd = tv_pwd.getText().toString().trim();
					String confirm = tv_confirm.getText().toString().trim();
					if (TextUtils.isEmpty(pwd) || TextUtils.isEmpty(confirm)) {
						Toast.makeText(activity, Contants.context.getResources().getString(R.string.alertpassword1), Toast.LENGTH_SHORT)
								.show();
					} else if (!pwd.equals(confirm)) {
						Toast.makeText(activity, Contants.context.getResources().getString(R.string.alertpassword2), Toast.LENGTH_SHORT)
								.show();
					} else {
						changePwd(pwd);
					}
				}
			});
			findViewById(R.id.bt_back_mean).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (Contants.userID == null) {
			Intent it = new Intent(this, SplashActivity.class);
			startActivity(it);
			finish();
		}
	}

	/**
	 * 修改密码
	 * 
	 * @param pwd
	 */
	private void changePwd(final String pwd) {
		showProgress(R.string.loading);
		new Thread() {
			String path = Contants.SERVER + "update/" + "pass" + "?";
			// Uri.encode percent-escapes the password so characters such as & or = cannot split
			// the form body; for example, a&b=c is sent as a%26b%3Dc.
			String requestData = "device=1" + "&" + "pwd=" + Uri.encode(pwd);

			@SuppressWarnings("synthetic-access")
			@Override
			public void run() {
				String jsonData = HttpUtil.visitHttpByPost(path, requestData);
				Message msg = null;
				try {
					JSONObject object = new JSONObject(jsonData);
					int status = object.getInt("status");
					msg = new Message();
					// Only status 1 is success and is mapped to 200, the code the handler treats
					// as success. 500, 3 and 2 pass through unchanged, and any other status
					// becomes 3; all of these end in the same error toast.
					switch (status) {
					case 1:
						// The password is saved before the message is sent, so preferences already
						// hold it when the handler starts MainActivity.
						Contants.setPreferencesKV("password", pwd);
						msg.what = 200;
						handlerAcount.sendMessage(msg);
						break;
					case 500:
						msg.what = status;
						handlerAcount.sendMessage(msg);
						break;
					case 3:
						msg.what = status;
						handlerAcount.sendMessage(msg);
						break;
					case 2:
						msg.what = status;
						handlerAcount.sendMessage(msg);
						break;
					default:
						msg.what = 3;
						handlerAcount.sendMessage(msg);
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					disShowProgress();
					msg = new Message();
					msg.what = 3;
					handlerAcount.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * The handler is created with the activity on the main thread, so the worker thread's messages
	 * are handled there and may touch dialogs and start activities.
	 */
	public Handler handlerAcount = new Handler() {

		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			disShowProgress();
			switch (msg.what) {
			case 200:
				Toast.makeText(activity, Contants.context.getResources().getString(R.string.alertpassword), Toast.LENGTH_SHORT).show();
				// On success the socket connection is closed and both exit flags are set before
				// MainActivity is started.
				NetUtil.wsc.disconnect();
				Contants.isNormalColse = true;
				Contants.exit = true;
				Intent intent = new Intent(AlertPwdActivity.this, MainActivity.class);
				startActivity(intent);
				break;
			default:
				Toast.makeText(activity, Contants.context.getResources().getString(R.string.alertpassworderror), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	// 当你的activity完全显示在用户面前的时候调用onResume()

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onPause() {
		super.onPause();

	}

}
