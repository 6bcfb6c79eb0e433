/*
 * Completes registration after a third-party login: the launching intent supplies the login type,
 * account ids, name and gender, and the screen asks for an email and a birthday. onCreate writes
 * the ids and auth into the shared Contants.mapRegist. A click on next adds alias, email, gender
 * and birth after checking each in turn, then posts an email check whose status 1 opens
 * RegistPhoneActivity with the server's style. The birthday comes back from a TimeFragment dialog
 * through doPositiveClick, and onActivityResult with startPhotoZoom chains a gallery or camera
 * pick into a square crop that ends in setPicToView.
 */
package com.meltabex.bglast.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;
import com.meltabex.bglast.net.AsyncHttpClient;
import com.meltabex.bglast.net.JsonHttpResponseHandler;
import com.meltabex.bglast.net.RequestParams;
import com.meltabex.bglast.util.ImageUtil;
import com.meltabex.bglast.util.VerificationUtil;
import com.meltabex.bglast.widget.TimeFragment;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *登录完善信息
 */
public class RegistAuthActivity extends BaseActivity implements View.OnFocusChangeListener  {
	// 照相机拍照得到的图片
	File f, filename;
	public String url = ImageUtil.getImgCacheUrl().concat("head.jpg");
	public Bitmap photo;
	// 用户头像
	public ImageView iv;

	// 邮箱
	public EditText email;
	public TextView birthday;
	public RadioButton raMain, raWoman;
	public Button registNext;
	/**
	 * gender comes from the intent; bir stays null until a date is picked, which blocks the next
	 * step.
	 */
	public String gender, bir;
	public String alias;
	/**
	 * For "wx" logins oid holds uid2 and unionid holds uid; for other types oid holds uid.
	 */
	public String auth, oid, unionid;
	
	public Activity activity = this;
	public boolean flag = false;

	public boolean next = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Contants.context != null) {
			Contants.msgSum = 0;
			Contants.registAuthActivity = this;
			filename = new File(ImageUtil.getImgCacheUrl().concat("head.jpg"));
			auth = this.getIntent().getStringExtra("auth");
			// For "wx" the intent's uid is sent as oid and uid2 as oid2; other types send uid as
			// oid. The intent must carry auth, because equals is called on it.
			if (auth.equals("wx")) {
				oid = this.getIntent().getStringExtra("uid2");
		        unionid = this.getIntent().getStringExtra("uid");
		        Contants.mapRegist.put("oid2", oid);
		        Contants.mapRegist.put("oid", unionid);
			} else {
				oid = this.getIntent().getStringExtra("uid");
				Contants.mapRegist.put("oid", oid);
			}
			 Contants.mapRegist.put("auth", auth);
			 
			// The provider's name and gender stay in fields and reach mapRegist only when next is
			// clicked.
			alias = this.getIntent().getStringExtra("username");
			gender = this.getIntent().getStringExtra("sex");
			setLayout();
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		if (Contants.context == null) {
			Intent intent = new Intent(this, SplashActivity.class);
			startActivity(intent);
			finish();
		}
	}

	private void setLayout() {
		setContentView(R.layout.activity_regist_auth);
		initBack();
		email = (EditText) findViewById(R.id.et_regist_email);
		
		birthday = (TextView) findViewById(R.id.et_regist_brithday);
		birthday.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {

				// TimeFragment gets this activity as its listener, so choosing a date calls
				// doPositiveClick.
				DialogFragment newFragment = TimeFragment.newInstance(
						Contants.context.getResources().getString(R.string.registdate),
						RegistAuthActivity.this);
				newFragment
						.show(RegistAuthActivity.this.getSupportFragmentManager(),
								"dialog");
			}
		});
		
		// Leaving the email field triggers a format check in onFocusChange, warning before any
		// click.
		email.setOnFocusChangeListener(this);
		
		email.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any text enables the button; an empty field disables it again.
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
		   int shiyongStart =  str.indexOf(shiyong);
		   int shiyongEnd = shiyongStart + shiyong.length();
		   int yinsiStart =  str.indexOf(yinsi);
		   int yinsiEnd = yinsiStart + yinsi.length();
		   SpannableString sp = new SpannableString(str);  
		   // Without an updateDrawState override these spans keep the default link look,
		   // underlined in the link color.
		   sp.setSpan(new ClickableSpan(){  
		  
		    @Override  
		    public void onClick(View widget) {  
		    	startActivity(new Intent(RegistAuthActivity.this, SytkActivity.class));
		       
		    }  
		      
		   }, shiyongStart,shiyongEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
		   
		   
		   sp.setSpan(new ClickableSpan(){  
				  
		    @Override  
		    public void onClick(View widget) {  
		    	startActivity(new Intent(RegistAuthActivity.this, YszcActivity.class));
		       
		    }  
		      
		   }, yinsiStart,yinsiEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
		   tv.setText(sp);  
		   // Needed so taps on the spans reach their onClick.
		   tv.setMovementMethod(LinkMovementMethod.getInstance() );  
		
	
		registNext = (Button) findViewById(R.id.btnrigst_next);
		registNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				String user = alias;
				String e_mail = email.getText().toString().trim();
				// alias is stored first; the checks then stop at the first failure, email format,
				// then gender, then birthday, each with its own toast.
				Contants.mapRegist.put("alias", user);
				if (VerificationUtil.e_mailVerifiy(e_mail) ) {
					Contants.mapRegist.put("email", e_mail);
					// TextUtils.isEmpty already treats both null and "" as empty.
					if (TextUtils.isEmpty(gender) || gender.length() <= 0) {
						toast(R.string.errorgistusergender);
						return;
					}
					Contants.mapRegist.put("gender", gender);
					if (TextUtils.isEmpty(bir) || bir.length() <= 0) {
						toast(R.string.errorgistuserbirth);
						return;
					}
					Contants.mapRegist.put("birth", bir);
					Verifyemail();
				} else {
					toast(R.string.errorgistuseremail);
				}

			}
		});

	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Only focus loss on the email field is checked, and it only warns without blocking.
		if (!hasFocus) {
			switch (v.getId()) {
			case R.id.et_regist_email:
				if (!VerificationUtil.e_mailVerifiy(email.getText().toString()
						.trim())) {
					toast(R.string.errorgistuseremail);
				}
				break;

			default:
				break;
			}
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

	// 出生日期控件回调
	@Override
	public void doPositiveClick(DatePicker date) {
		// DatePicker months start at 0, so 1 is added; for 5 March 2000 getMonth gives 2, the
		// label shows "3-5-2000" and bir becomes "2000-3-5", with no zero padding.
		String day = date.getMonth() + 1 + "-" + date.getDayOfMonth() + "-"
				+ date.getYear();
		birthday.setText(day);
		bir = date.getYear() + "-" + (date.getMonth() + 1) + "-"
				+ date.getDayOfMonth();
	}

	public void Verifyemail() {
		String email = this.email.getText().toString().trim();
		RequestParams params = new RequestParams();
		params.put("email", email);
		params.put("device", "1");
		showProgress(R.string.regist);
		final String address = Contants.SERVER_LOGIN + "reg/check/email";
		// Posts email and device=1 as request parameters; the response status picks the next step.
		new AsyncHttpClient().post(address, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject jo) {
				super.onSuccess(jo);
				try {
					int status = jo.getInt("status");

					switch (status) {
					// Status 1 means the address is free and opens RegistPhoneActivity; status 2
					// means it is taken.
					case 1:// 邮箱可用
					{
						disShowProgress();
						String style = jo.getString("style");
						if(jo.has("video_url") ){
							Contants.isVideoCertification = jo.getBoolean("video_btn");
							Contants.VIDEO_UPLOAD = jo.getString("video_url");
						}
						openActivity(activity, RegistPhoneActivity.class, style);
					}
						break;
					case 2:// 邮箱已存在
						toast(R.string.errorregist4);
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

			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				super.onFailure(e, errorResponse);
				disShowProgress();
			}
		});
	}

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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 crops the picked image's uri, 2 crops the file at filename whatever data
		// holds, and 3 passes the crop result to setPicToView.
		switch (requestCode) {
		case 1: // 打开本地图库
			if (data != null) {
				startPhotoZoom(data.getData());
			}
			break;
		case 2: // 调用相机
			startPhotoZoom(Uri.fromFile(filename));
			break;
		case 3:
			// 结束后的回调函数
			if (data != null) {
				setPicToView(data);
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void startPhotoZoom(Uri uri) {
		// Asks the system crop action for a 1:1 crop scaled to 300 by 300 and returned inline as a
		// bitmap, arriving back with request code 3.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}
	
	@Override
	public void doSome() {
		// Hides progress, opens MainActivity, and finishes this screen plus the welcome activity
		// when Contants holds one.
		super.doSome();
		disShowProgress();
		openActivity(activity, MainActivity.class, 1);
		activity.finish();
		if (Contants.welactivity != null) {
			Contants.welactivity.finish();
		}
	}

	private void setPicToView(Intent picdata) {
		// Shows the bitmap the crop returned under "data"; a result without extras is ignored.
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			photo = extras.getParcelable("data");
			iv.setImageBitmap(photo);

		}
	}

}
