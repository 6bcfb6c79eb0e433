/*
 * Runs the first registration step: the user types an email, the next button turns clickable once
 * the field has text, and a click checks the format locally and then asks the server whether the
 * address is free. Fields gathered across registration screens live in the static
 * Contants.mapRegist, which this screen seeds with empty oid and auth and then the email. On
 * status 1 it opens RegistSecondActivity with the server's style value, and on status 2 it shows
 * an error through the handler. setRegeister posts the whole map, and analysisResult copies the
 * returned user into Contants and preferences.
 */
package com.meltabex.bglast.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;
import com.meltabex.bglast.net.AsyncHttpClient;
import com.meltabex.bglast.net.JsonHttpResponseHandler;
import com.meltabex.bglast.net.RequestParams;
import com.meltabex.bglast.util.HttpUtil;
import com.meltabex.bglast.util.ImageUtil;
import com.meltabex.bglast.util.VerificationUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistActivity extends BaseActivity {
	// 照相机拍照得到的图片
	File f, filename;
	/**
	 * Cache path for the head image, the same path that onCreate wraps in filename.
	 */
	public String url = ImageUtil.getImgCacheUrl().concat("head.jpg");
	public Bitmap photo;
	// 用户头像
	public ImageView iv;

	// 邮箱
	public EditText email;
	// 注册下一步
	public Button registNext;
	
	/**
	 * Lets anonymous listeners and threads refer to the activity, since inside them this means the
	 * inner object.
	 */
	public Activity activity = this;
	public boolean flag = false;

	/**
	 * When true, back rebuilds the layout instead of leaving, and onBackPressed clears it first.
	 */
	public boolean next = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views and mapRegist are only set up when the app-wide context exists; without it onStart
		// sends the user to SplashActivity instead.
		if (Contants.context != null) {
			Contants.msgSum = 0;
			Contants.registActivity = this;
			filename = new File(ImageUtil.getImgCacheUrl().concat("head.jpg"));
			setLayout();
			// Empty oid and auth mark a plain email registration and overwrite what
			// RegistAuthActivity puts in the same shared map.
			Contants.mapRegist.put("oid", "");
			Contants.mapRegist.put("auth", "");
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Without the app context this screen cannot work, so it opens the splash screen and
		// finishes itself.
		if (Contants.context == null) {
			Intent intent = new Intent(this, SplashActivity.class);
			startActivity(intent);
			finish();
		}
	}

	private void setLayout() {
		setContentView(R.layout.activity_regist_next);
		initBack();
		email = (EditText) findViewById(R.id.et_regist_email);
		email.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only non-emptiness enables the button, and the format is checked on click;
				// typing "a" enables it and clearing the field disables it again.
				if (email.getText().length() >= 1) {
					registNext.setClickable(true);
					registNext.setBackgroundResource(R.drawable.alter_button_selector);
				} else {
					registNext.setClickable(false);
					registNext.setBackgroundResource(R.drawable.regist_default_button);
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		TextView tv = (TextView)findViewById(R.id.tv_link);  
		   String str = this.getResources().getString(R.string.registerzhengce);
		   String shiyong = this.getResources().getString(R.string.register_shiyong);
		   String yinsi = this.getResources().getString(R.string.register_yinsi);
		   // Each link covers its phrase's position inside the full sentence; a phrase found at
		   // index 9 with length 5 gets the span 9 to 14. Both phrases must occur in the full
		   // string for the spans to be valid.
		   int shiyongStart =  str.indexOf(shiyong);
		   int shiyongEnd = shiyongStart + shiyong.length();
		   int yinsiStart =  str.indexOf(yinsi);
		   int yinsiEnd = yinsiStart + yinsi.length();
		   SpannableString sp = new SpannableString(str);  
		   sp.setSpan(new ClickableSpan(){  
		  
		    @Override  
		    public void onClick(View widget) {  
		    	startActivity(new Intent(RegistActivity.this, SytkActivity.class));
		       
		    }  
		      
		    @Override  
		    public void updateDrawState(TextPaint ds) {  
		     super.updateDrawState(ds);  
		     // Opaque text color and no underline replace the default link look.
		     ds.setColor(0xff43ccb7);  
		     ds.setUnderlineText(false);  
		    }  
		      
		   }, shiyongStart,shiyongEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
		   
		   
		   sp.setSpan(new ClickableSpan(){  
				  
		    @Override  
		    public void onClick(View widget) {  
		    	startActivity(new Intent(RegistActivity.this, YszcActivity.class));
		       
		    }  
		      
		    @Override  
		    public void updateDrawState(TextPaint ds) {  
		     super.updateDrawState(ds);  
		     ds.setColor(0xff43ccb7);  
		     ds.setUnderlineText(false);  
		    }  
		      
		   }, yinsiStart,yinsiEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
		   tv.setText(sp);  
		   // LinkMovementMethod is what routes taps on the ClickableSpans to their onClick.
		   tv.setMovementMethod(LinkMovementMethod.getInstance() );  
		
	
		registNext = (Button) findViewById(R.id.btnrigst_next);
		registNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				String e_mail = email.getText().toString().trim();
				// The email goes into mapRegist only after it passes the format check, and only
				// then does the server check start.
				if (VerificationUtil.e_mailVerifiy(e_mail)) {
					Contants.mapRegist.put("email", e_mail);
					Verifyemail();
				} else {
					toast(R.string.errorgistuseremail);
				}

			}
		});

	}

	private void initBack() {
		findViewById(R.id.bt_back_regist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	onBackPressed();

            }
        });
		((TextView) findViewById(R.id.iv_back_title)).setText(getResources()
				.getString(R.string.registwel));
	}

	/**
	 * 验证邮箱
	 */
	public void Verifyemail() {
		final String email = this.email.getText().toString().trim();
		RequestParams params = new RequestParams();
		params.put("email", email);
		params.put("device", "1");
		showProgress(R.string.regist);
		final String address = Contants.SERVER_LOGIN + "reg/check/email?";
		final String data = "device=1&email=" + Uri.encode(email);
		// The blocking HttpUtil call runs on a new thread so the UI thread is not held while
		// waiting.
		new Thread() {
			@Override
			public void run() {
				super.run();
				String responseData = HttpUtil.visitHttpByPost(address, data);
				try {
					// A missing status or style key throws JSONException, which is caught below
					// and only hides the progress dialog.
					JSONObject jo = new JSONObject(responseData);
					int status = jo.getInt("status");

					switch (status) {
					case 1:// 邮箱可用
					{
						disShowProgress();
						String style = jo.getString("style");
						// The video fields are read only when video_url is present, and then
						// video_btn must be present too.
						if(jo.has("video_url") ){
							Contants.isVideoCertification = jo.getBoolean("video_btn");
							Contants.VIDEO_UPLOAD = jo.getString("video_url");
						}
						openActivity(activity, RegistSecondActivity.class, style);
					}
						break;
					case 2:// 邮箱已存在
						// Goes through the handler so the toast runs on the thread that created
						// the handler, the UI thread that built the activity.
						handler.sendEmptyMessage(2);

						break;
					default:
						disShowProgress();
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					disShowProgress();
				}
			}
		}.start();
	}

	/*
	 * 注册
	 */
	public void setRegeister() {
		// Every key earlier screens stored in mapRegist becomes a request parameter.
		RequestParams params = new RequestParams(Contants.mapRegist);
		String email = this.email.getText().toString().trim();
		String address = Contants.SERVER_LOGIN + "open/register";
		showProgress(R.string.regist);
		new AsyncHttpClient().post(address, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				analysisResult(response);
			}

			@Override
			public void onFailure(Throwable e, JSONArray errorResponse) {
				e.printStackTrace();
				disShowProgress();
			}
		});
	}

	// 注册返回
	private void analysisResult(JSONObject jo) {
		try {
			int state = jo.getInt("status");
			switch (state) {
			// Status 1 copies the new user's profile into Contants, saves id, name and password to
			// preferences with default ring, vibrate and stealth settings, and posts message 200.
			// The password is read from mapRegist, so it must be there before setRegeister runs.
			case 1:
				// 解析数据获得信息并保存在常量里面
				Contants.userName = jo.getString("name");
				Contants.userID = jo.getString("id");
				Contants.userIcon = jo.getString("icon");
				Contants.userLevel = jo.getInt("membership");
				Contants.userGender = jo.getInt("gender");
				Contants.iconTag = jo.getInt("icon_tag");
				// bind_status is optional; when it is absent isBindPromoter keeps its previous
				// value.
				if(jo.has("bind_status")){
					Contants.isBindPromoter = jo.getInt("bind_status") == 1;
				}
				Contants.userGold = 0;
				// 保存一些用户信息
				Map<String, String> cookie = new HashMap<String, String>();
				cookie.put("userId", Contants.userID);
				cookie.put("userName", Contants.userName);
				cookie.put("password", Contants.mapRegist.get("password"));
				Contants.setPreferencesKV(cookie);
				Contants.setPreferencesKV("RING", "true");
				Contants.setPreferencesKV("VIBRATE", "true");
				Contants.setPreferencesKV("STEALTH", "false");
				Message msg = new Message();
				msg.what = 200;
				handler.sendMessage(msg);
				disShowProgress();
				break;
			case 2:
				toast(R.string.errorregist3);
				disShowProgress();
				break;
			case 3:
				toast(R.string.errorgistuserpwd);
				disShowProgress();
				break;
			case 4:
				toast(R.string.errorregist4);
				disShowProgress();
				break;
			case 5:
				// Status 5 stores only name, id and icon and goes straight to MainActivity.
				Contants.userName = jo.getString("name");
				Contants.userID = jo.getString("id");
				Contants.userIcon = jo.getString("icon");
				openActivity(this, MainActivity.class, 1);
				disShowProgress();
				break;
			case 500:
				disShowProgress();
				break;
			default:
				disShowProgress();
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			disShowProgress();
		}
	}

	/**
	 * Built with the default constructor, so it binds to the looper of the thread that constructs
	 * the activity.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2:
				toast(R.string.errorregist4);
				disShowProgress();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onBackPressed() {
		if (next) {
			next = false;
			setLayout();
		} else {
			super.onBackPressed();
		}
	}
	@Override
	public void doSome() {
		// Hides the progress dialog, opens MainActivity, then finishes this screen and the welcome
		// activity if one is recorded in Contants.
		super.doSome();
		disShowProgress();
		openActivity(activity, MainActivity.class, 1);
		activity.finish();
		if (Contants.welactivity != null) {
			Contants.welactivity.finish();
		}
	}

	private void setPicToView(Intent picdata) {
		// Reads the bitmap a crop activity returns in the "data" extra; a result without extras
		// changes nothing.
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			photo = extras.getParcelable("data");
			iv.setImageBitmap(photo);

		}
	}
}
