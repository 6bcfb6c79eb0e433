/*
 * Sends a password-reset request for an entered email address and reports the server's answer as a
 * toast. The button handler rejects a blank address; otherwise onLoadData posts device and mail to
 * the forgot/mail endpoint on the server. The reply's integer "status" becomes the handler
 * message's what: 1 shows success, 2 and 500 show error texts, and any other code shows nothing.
 */
package com.meltabex.bglast.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;
import com.meltabex.bglast.net.AsyncHttpClient;
import com.meltabex.bglast.net.JsonHttpResponseHandler;
import com.meltabex.bglast.net.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码
 *
 */
public class ForgotPwdActivity extends BaseActivity{
	private EditText tv_email;
	public Activity activity = this;
	public Context context;
	/**
	 * Turns the server status codes into toasts; codes without a case are ignored.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				toast(R.string.forgotpwdsuccess);
				break;
			case 2:
				toast(R.string.error2);
				break;
			case 500:
				toast(R.string.adderror500);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot_pwd);
		context=this;
		TextView title = (TextView) findViewById(R.id.tv_back_title);
		title.setText(R.string.tvforgetPwd);
		tv_email = (EditText) findViewById(R.id.et_forgotpwd_email);
		findViewById(R.id.btn_forgotpwd_btn).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Trimmed first, so an address of only spaces counts as empty and no
						// request is made.
						String email = tv_email.getText().toString().trim();
						if (TextUtils.isEmpty(email)) {
							Toast.makeText(
									ForgotPwdActivity.this,
									context.getResources().getString(
											R.string.forgotemail), Toast.LENGTH_SHORT)
									.show();
						} else {
							onLoadData(email);
						}
					}
				});
		findViewById(R.id.bt_back_mean).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						finish();
					}
				});
	}

	void onLoadData(String email) {
		// The progress indicator is dismissed when the request finishes, whether or not it succeeds.
		showProgress(R.string.loading);
		RequestParams params = new RequestParams();
		params.put("device", "1");
		params.put("mail", email);
		String address = Contants.SERVER_LOGIN
				+ "forgot/mail";
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(address, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				Message msg = new Message();
				try {
					// A reply without an integer "status" throws JSONException, which only hides
					// the progress indicator and shows no toast.
					msg.what = response.getInt("status");
					disShowProgress();
					mHandler.sendMessage(msg);
				} catch (JSONException e) {
					disShowProgress();
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				super.onFailure(e, errorResponse);
				disShowProgress();
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onPause() {
		super.onPause();
	}
}
