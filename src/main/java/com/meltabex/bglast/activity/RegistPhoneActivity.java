/*
 * Runs the phone-number registration screen: it shows a server captcha image, checks the phone,
 * password and captcha inputs, and then follows one of two flows chosen by the "str" intent extra.
 * In the "strict" flow Verifyphone posts the phone and captcha and opens RegistFinish on success.
 * In the "easy" flow the inputs go into the shared Contants.mapRegist, the captcha is checked, and
 * mhandler's message 11 leads either to VideoCertificationActivity or to setRegeister, whose
 * response analysisResult copies into static Contants fields and preferences. Every network call
 * runs on a new Thread and reports back through mhandler message codes, which the main thread
 * turns into toasts, progress dismissal or image updates. setRegeister also reads birth, gender,
 * email, auth, oid and alias entries from mapRegist, which this class never puts.
 */
package com.meltabex.bglast.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;
import com.meltabex.bglast.util.HttpUtil;
import com.meltabex.bglast.util.ImageUtil;
import com.meltabex.bglast.util.StringUtil;
import com.meltabex.bglast.util.VerificationUtil;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机号注册
 */
public class RegistPhoneActivity extends BaseActivity {

	private LinearLayout ll_phone_number;
	private TextView tv_country_number;
	private EditText ed_phone_number;
	private EditText imageVerificationCode;
	private EditText ed_password;
	private Button btnrigst_next;
	private ImageView verificationCodeImage;
	private TextView changeVerificationCode;
    /**
     * Underline views beneath the phone, password and captcha inputs; setEditTextLine recolours
     * each one when its field gains or loses focus.
     */
    private View vRegistPhoneNumber;
    private View vRegistPhonePassword;
    private View vRegistPhoneCode;
	
	/**
	 * Dial prefix sent as countryCode; it starts as +86 and is replaced whenever the country
	 * chooser returns a result to onActivityResult.
	 */
	private String countryNumber = "+86";
	/**
	 * Read from the "str" extra in onCreate; the Next handler compares it with "strict" and "easy"
	 * to pick the flow.
	 */
	private String style;
	/**
	 * Sent as fid by setRegeister; the easy flow fills it from Contants.AppsFlyerMediaSource while
	 * it is still null or empty.
	 */
	private String QuDaoName;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist_phone);
		// Keeps this instance in a static slot so doSome can finish it together with the other
		// registration screens recorded there.
		Contants.registPhoneActivity = this;
		
		ll_phone_number = (LinearLayout) findViewById(R.id.ll_country_number);
		tv_country_number = (TextView) findViewById(R.id.country_number);
		ed_phone_number = (EditText) findViewById(R.id.ed_phone_number);
        vRegistPhoneNumber = findViewById(R.id.v_regist_phone_number);
        vRegistPhonePassword = findViewById(R.id.v_regist_phone_password);
        vRegistPhoneCode = findViewById(R.id.v_regist_phone_code);

		imageVerificationCode = (EditText) findViewById(R.id.et_Image_verification_code);
		verificationCodeImage = (ImageView) findViewById(R.id.iv_verification_code_image);

		// Fetches the first captcha image straight away; the bitmap arrives on mhandler as message
		// 222.
		returnBitMap(mhandler,Contants.SERVER_LOGIN + "img");

		changeVerificationCode = (TextView) findViewById(R.id.tv_change_verification_code);
		// Tapping the change link fetches a fresh image from the same URL, replacing the shown one
		// through message 222.
		changeVerificationCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				returnBitMap(mhandler,Contants.SERVER_LOGIN + "img");
			}
		});

		ed_password = (EditText) findViewById(R.id.ed_password);
		btnrigst_next = (Button) findViewById(R.id.btnrigst_next);

		style = getIntent().getStringExtra("str");
		
		ll_phone_number.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Request code 1 is the one onActivityResult matches to read the chosen country.
				Intent intent = new Intent(RegistPhoneActivity.this,RegistPhoneChooseActivity.class);  
				startActivityForResult(intent,1);
			}
		});
		
		btnrigst_next.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Hides the soft keyboard tied to the password field's window before the inputs
				// are read.
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(ed_password.getWindowToken(),0);
				//获得用户密码，去除前后空格
				String pwd = ed_password.getText().toString().trim();
				String phoneNumber = ed_phone_number.getText().toString().trim();
							
				// Password rules live in VerificationUtil; the password is put into mapRegist
				// before the phone is checked, so it stays there even when a later check fails.
				if (VerificationUtil.passwordVerifiy(pwd)) {
					Contants.mapRegist.put("pwd", pwd);
					if(phoneNumber == null&&"".equals(phoneNumber))
					{
						toast("输入正确的手机号！");
					}
					else if(phoneNumber.length()<6 || !StringUtil.isNumeric(phoneNumber))
					{
						// The phone must have at least 6 characters and pass StringUtil.isNumeric;
						// for example "12345" fails on length and "12a456" on the numeric test.
						toast("输入正确的手机号！");
					}
					else if(imageVerificationCode.getText().toString() == null || "".equals(imageVerificationCode.getText().toString()))
					{
						// An empty captcha field stops here with the same message used when the
						// server rejects the captcha.
						toast(R.string.registtext17);
					}
					else if (style.equals("strict")) {
						// Strict flow: Verifyphone sends phone, country code and captcha, and
						// moves on to RegistFinish when the server answers status 1.
						Verifyphone();
					}
					else if(style.equals("easy")){						
						// Easy flow: phone and country code go into mapRegist, and registration
						// continues only after the captcha check posts message 11.
						String phone = ed_phone_number.getText().toString().trim();
						Contants.mapRegist.put("phone", phone);
						Contants.mapRegist.put("countryCode", countryNumber);
						// The easy flow stores this fixed value as the code entry that
						// setRegeister later sends.
						String VC = "48625";
						Contants.mapRegist.put("code", VC);
						if("".equals(QuDaoName)||QuDaoName==null){
							QuDaoName = Contants.AppsFlyerMediaSource;
						}
						// Starts the captcha check; its result comes back on mhandler as 11, 10 or
						// 500.
						imageVerificationCode(imageVerificationCode.getText().toString());
					}
				}
				else {
					toast(R.string.errorgistuserpwd);
				}
			}
		});
		// Wires the title-bar back button, then the focus colours and the button enabling.
		initBack();
		//注册手机号码输入框改变颜色
        setEditTextLine();
        //注册手机页面button背景
        setRegistPhoneButtonBg();
	}

    /**
     * 注册手机号码输入框
     */
    private void setEditTextLine(){
        // Each field gets the first colour on its underline while focused and the second once
        // focus leaves.
        ed_phone_number.setOnFocusChangeListener(new View.OnFocusChangeListener(){
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){vRegistPhoneNumber.setBackgroundColor(Color.parseColor("#6dcfc0"));}
                else {vRegistPhoneNumber.setBackgroundColor(Color.parseColor("#dfdfdf"));}
            }
        });
        ed_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){vRegistPhonePassword.setBackgroundColor(Color.parseColor("#6dcfc0"));}
                else{vRegistPhonePassword.setBackgroundColor(Color.parseColor("#dfdfdf"));}
            }
        });
        imageVerificationCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){vRegistPhoneCode.setBackgroundColor(Color.parseColor("#6dcfc0"));}
                else{vRegistPhoneCode.setBackgroundColor(Color.parseColor("#dfdfdf"));}
            }
        });
    }


    /**
     * 注册手机页面button背景
     */
    private void setRegistPhoneButtonBg() {
        // All three watchers use one rule: the button becomes clickable with the active background
        // only when the phone has at least 1 character and both password and captcha have at least
        // 2. For example phone "1", password "ab", captcha "x" keeps it disabled. Until a field
        // changes, the button keeps the state from the layout.
        ed_phone_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (ed_phone_number.getText().length() >= 1 && ed_password.getText().length() > 1 && imageVerificationCode.getText().length() > 1) {
                    btnrigst_next.setClickable(true);
                    btnrigst_next.setBackgroundResource(R.drawable.alter_button_selector);
                } else {
                    btnrigst_next.setClickable(false);
                    btnrigst_next.setBackgroundResource(R.drawable.regist_default_button);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        //密码输入框
        ed_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same condition as the phone watcher, so editing any of the three fields
                // re-evaluates all of them.
                if (ed_phone_number.getText().length() >= 1 && ed_password.getText().length() > 1 && imageVerificationCode.getText().length() > 1) {
                    btnrigst_next.setClickable(true);
                    btnrigst_next.setBackgroundResource(R.drawable.alter_button_selector);
                } else {
                    btnrigst_next.setClickable(false);
                    btnrigst_next.setBackgroundResource(R.drawable.regist_default_button);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        //图形验证码
        imageVerificationCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same condition again, applied when the captcha text changes.
                if (ed_phone_number.getText().length() >= 1 && ed_password.getText().length() > 1 && imageVerificationCode.getText().length() > 1) {
                    btnrigst_next.setClickable(true);
                    btnrigst_next.setBackgroundResource(R.drawable.alter_button_selector);
                } else {
                    btnrigst_next.setClickable(false);
                    btnrigst_next.setBackgroundResource(R.drawable.regist_default_button);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
	 * 发送图片验证码 验证
	 */
	private void imageVerificationCode(String verificationCode){
		// Sends the typed captcha as a form string to the reg/img endpoint.
		final String path = Contants.SERVER_LOGIN + "reg/img?";

		final String requestData = "device=1&imgCode=" + verificationCode;

		// The request runs off the main thread. Status 1 posts 11, any other status posts 10, and
		// any exception, including a response that does not parse or lacks status, posts 500.
		new Thread(){
			@Override
			public void run() {

				String jsonData= HttpUtil.visitHttpByPost(path,requestData);

				try {
					JSONObject jsonObject = new JSONObject(jsonData);

					int status = jsonObject.getInt("status");

					switch (status){
						case 1://图形验证码验证成功

							mhandler.sendEmptyMessage(11);

							break;
						default://图形验证码验证失败

							mhandler.sendEmptyMessage(10);

							break;
					}

				} catch (Exception e) {
					e.printStackTrace();
					mhandler.sendEmptyMessage(500);
				}
			}
		}.start();

	}


	/**
	 *   通过网络请求图片
	 * @param url
	 * @param resultHandler
	 */
	public void returnBitMap(final Handler resultHandler, final String url) {
		// A malformed URL is only logged and leaves the URL null; the thread's openConnection call
		// then throws, and the catch below sends the fallback image.
		URL Fileurl = null;
        try {
			Fileurl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
		}
		// Copied into a final local so the anonymous thread can capture it.
		final URL myFileUrl = Fileurl;
		new Thread() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
					conn.setRequestMethod("GET");
					// Reads give up after 30 seconds; the catch then supplies the fallback image.
					conn.setReadTimeout(30 * 1000);//设置超时
					conn.setDoInput(true);
					conn.connect();
					InputStream is = conn.getInputStream();
					// decodeStream returns null for data it cannot decode, so message 222 may
					// carry null and leave the image view empty.
					bitmap = BitmapFactory.decodeStream(is);
					Message msg = new Message();
					msg.what = 222;
					msg.obj = bitmap;
					resultHandler.sendMessage(msg);
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
					// On any failure the banner_default drawable is sent with the same 222 code,
					// so the image view always gets an update.
					bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.banner_default);
					Message msg = new Message();
					msg.what = 222;
					msg.obj = bitmap;
					resultHandler.sendMessage(msg);
				}
			}
		}.start();
	}
	
	/**
	 * 发送手机号 验证
	 */
	public void Verifyphone() {
		final String path = Contants.SERVER_LOGIN + "reg/code/phone";
		final String phone = ed_phone_number.getText().toString().trim();

		// Parameters travel as a map through the Map overload of visitHttpByPost, unlike the
		// string bodies built elsewhere in this class.
		final Map<String, Object> params = new HashMap<String, Object>();
		params.put("device", "1");
		params.put("countryCode", countryNumber);
		params.put("phone", phone);
		params.put("imgCode", imageVerificationCode.getText().toString());
		params.put("tag", "1");
		// The progress dialog opens before the thread starts; each status branch below closes it,
		// and on a parse failure message 500 closes it through mhandler.
		showProgress(R.string.regist);
		new Thread() {
			public void run() {
				String jsonData = HttpUtil.visitHttpByPost(path, params);
				try {
					JSONObject jsonObject = new JSONObject(jsonData);
					int status = jsonObject.getInt("status");
					switch (status) {
					case 1:
						// Status 1 starts RegistFinish with countryCode and phone extras. The
						// field is read, the activity started and the progress closed from the
						// worker thread.
						final String phoneNumber = ed_phone_number.getText().toString().trim();
						Intent intent = new Intent(RegistPhoneActivity.this,RegistFinish.class);
						intent.putExtra("countryCode",countryNumber);
						intent.putExtra("phone", phoneNumber);
						startActivity(intent);
						disShowProgress();
						break;
					// Status 2 shows phone_error through message 9, and status 4 goes through
					// message 10, which also reloads the captcha and clears its field.
					case 2:
						mhandler.sendEmptyMessage(9);
						disShowProgress();
						break;
					case 4:
						mhandler.sendEmptyMessage(10);
						disShowProgress();
						break;
					default:
						disShowProgress();
						break;
					
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mhandler.sendEmptyMessage(500);
				}
			}
		}.start();
	}
	
	
	/**
	 * 设置注册请求
	 */
	public void setRegeister() {
		// A missing or empty Contants.versionOld becomes "1.0" before it is sent as version.
		if (Contants.versionOld == null || "".equals(Contants.versionOld)) {
			Contants.versionOld = "1.0";
		}
		final String path = Contants.SERVER_LOGIN + "reg/finish?";
		showProgress(R.string.regist);

		// Each field defaults to the empty string; alias stays empty when mapRegist has no alias
		// entry.
		String countryCode1 = "";
		String phone1 = "";
		String code1 = "";
		String birth1 = "";
		String gender1 = "";
		String email1 = "";
		String auth1 = "";
		String pwd1 = "";
		String oid1 = "";
		String alias1 = "";
		try {
			// Each value is URL-encoded as UTF-8 before it goes into the form body.
			countryCode1 = URLEncoder.encode(Contants.mapRegist.get("countryCode"), "UTF-8");
			phone1 = URLEncoder.encode(Contants.mapRegist.get("phone"), "UTF-8");
			code1 = URLEncoder.encode(Contants.mapRegist.get("code"), "UTF-8");
			birth1 = URLEncoder.encode(Contants.mapRegist.get("birth"), "UTF-8");
			gender1 = URLEncoder.encode(Contants.mapRegist.get("gender"), "UTF-8");
			email1 = URLEncoder.encode(Contants.mapRegist.get("email"), "UTF-8");
			if (Contants.mapRegist.get("alias") != null) {
				alias1 = URLEncoder.encode(Contants.mapRegist.get("alias"), "UTF-8");
			}
			auth1 = URLEncoder.encode(Contants.mapRegist.get("auth"), "UTF-8");
			pwd1 = URLEncoder.encode(Contants.mapRegist.get("pwd"), "UTF-8");
			// With auth "wx" the oid sent comes from the oid2 entry; otherwise it comes from oid.
			if (auth1.equals("wx")) {
				oid1 = URLEncoder.encode(Contants.mapRegist.get("oid2"), "UTF-8");
				URLEncoder.encode(Contants.mapRegist.get("oid"), "UTF-8");
			} else {
				oid1 = URLEncoder.encode(Contants.mapRegist.get("oid"), "UTF-8");
			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		final String requestData;
		// Both branches build the same parameter order; the wx case differs only through the oid1
		// chosen above.
		if (auth1.equals("wx")) {
			requestData = "device=" + "1" + "&version=" + Contants.versionOld
					+ "&countryCode=" + countryCode1
					+ "&phone=" + phone1
					+ "&code=" + code1
					+ "&birth=" + birth1
					+ "&gender=" + gender1
					+ "&email=" + email1
					+ "&alias=" + alias1
					+ "&auth=" + auth1
					+ "&pwd=" + pwd1
					+ "&oid=" + oid1
					+ "&fid=" + QuDaoName;

		} else {
			requestData = "device=" + "1" + "&version=" + Contants.versionOld
					+ "&countryCode=" + countryCode1
					+ "&phone=" + phone1
					+ "&code=" + code1
					+ "&birth=" + birth1
					+ "&gender=" + gender1
					+ "&email=" + email1
					+ "&alias=" + alias1
					+ "&auth=" + auth1
					+ "&pwd=" + pwd1
					+ "&oid=" + oid1
					+ "&fid=" + QuDaoName;

		}
		new Thread() {
			@Override
			public void run() {
				// The response is parsed and handled on the worker thread; any exception closes
				// the progress dialog and posts 500.
				String jsonData = HttpUtil.visitHttpByPost(path, requestData);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(jsonData);
					analysisResult(jsonObject);

				} catch (Exception e) {
					disShowProgress();
					mhandler.sendEmptyMessage(500);
				}

			}
		}.start();

	}
	
	/**
	 * 解析json
	 * @param response
	 */
	private void analysisResult(JSONObject response) {
		try {
			// Status 1 stores the session. Statuses 2 to 8 and 500 are forwarded to mhandler as
			// the same what code, which picks the toast, and any other status becomes 500.
			int state = response.getInt("status");

			switch (state) {
			case 1:
				// Token and user fields go into static Contants fields; simpleId and bind_status
				// are copied only when present, while a missing required key throws and ends in
				// message 500.
				Contants.token = response.getString("token");
				JSONObject user = response.getJSONObject("user");

				Contants.userName = user.getString("name");
				Contants.userID = user.getString("id");
				// The icon URL is passed through ImageUtil.getImgBySize with 80 before it is
				// stored.
				Contants.userIcon = ImageUtil.getImgBySize(user.getString("icon"), 80);
				Contants.userLevel = user.getInt("membership");
				boolean hasSimpleId = user.has("simpleId");

				if(hasSimpleId){
					Contants.userSimpleId = user.getString("simpleId");
				}

				Contants.userGender = user.getInt("gender");
				Contants.userRole = user.getInt("role");

				Contants.iconTag = response.getInt("icon_force");
				if (response.has("bind_status")) {
					Contants.isBindPromoter = response.getInt("bind_status") == 1;
				}

				// A newly registered user starts with a gold balance of zero.
				Contants.userGold = 0f;

				// Saved preferences take userAccount from the email entry and password from the
				// pwd entry in mapRegist.
				Map<String, String> userCookie = new HashMap<String, String>();
				userCookie.put("userId", Contants.userID);
				userCookie.put("userName", Contants.userName);
				userCookie.put("userAccount", Contants.mapRegist.get("email"));
				userCookie.put("password", Contants.mapRegist.get("pwd"));
				Contants.setPreferencesKV(userCookie);

				// Ring and vibrate start on and stealth off for the new account.
				Contants.setPreferencesKV("RING", "true");
				Contants.setPreferencesKV("VIBRATE", "true");
				Contants.setPreferencesKV("STEALTH", "false");

				
				final Map<String, Object> eventValue = new HashMap<String, Object> ();
				eventValue.put("userName",Contants.userName);		
				// Reports the completed registration to AppsFlyer with the user name as the only
				// event value.
				AppsFlyerLib.trackEvent(this,"af_complete_registration",eventValue);


				Message msg = new Message();
				msg.what = 200;
				// Success is signalled through handler rather than mhandler, with what 200.
				handler.sendMessage(msg);

				disShowProgress();
				break;

			// Each error status becomes a message with the same what code, handled on the main
			// thread by mhandler.
			case 2:
				Message msg1 = new Message();
				msg1.what = 2;
				mhandler.sendMessage(msg1);
				break;
			case 3:
				Message msg3 = new Message();
				msg3.what = 3;
				mhandler.sendMessage(msg3);
				break;
			case 4:
				Message msg4 = new Message();
				msg4.what = 4;
				mhandler.sendMessage(msg4);
				break;
			case 5:
				Message msg5 = new Message();
				msg5.what = 5;
				mhandler.sendMessage(msg5);
				break;
			case 6:
				Message msg6 = new Message();
				msg6.what = 6;
				mhandler.sendMessage(msg6);
				break;
			case 7:
				Message msg7 = new Message();
				msg7.what = 7;
				mhandler.sendMessage(msg7);
				break;
			case 8:
				Message msg8 = new Message();
				msg8.what = 8;
				mhandler.sendMessage(msg8);
				break;
			case 500:
				Message msg500 = new Message();
				msg500.what = 500;
				mhandler.sendMessage(msg500);
				break;
			default:
				mhandler.sendEmptyMessage(500);
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			System.out.println("解析失败");
			mhandler.sendEmptyMessage(500);
		}
	}
	
	
	/**
	 * Created while the activity is constructed on the main thread, so messages from the worker
	 * threads are handled there and may touch views and show toasts.
	 */
	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Server error codes map to toasts and close the progress dialog; codes 3 and 8
				// share the errorregist6 text.
				case 2:
					toast(R.string.errorregist55);
					RegistPhoneActivity.this.disShowProgress();
					break;
				case 3:
					toast(R.string.errorregist6);
					RegistPhoneActivity.this.disShowProgress();
					break;
				case 4:
					toast(R.string.errorregist7);
					RegistPhoneActivity.this.disShowProgress();
					break;
				case 5:
					toast(R.string.errorregist8);
					RegistPhoneActivity.this.disShowProgress();
					break;
				case 6:
					toast(R.string.errorregist9);
					RegistPhoneActivity.this.disShowProgress();
					break;
				case 7:
					toast(R.string.errorregist10);
					RegistPhoneActivity.this.disShowProgress();
					break;
				case 8:
					toast(R.string.errorregist6);
					RegistPhoneActivity.this.disShowProgress();
					break;
				// Phone rejected in the strict flow; Verifyphone has already closed the progress
				// dialog.
				case 9:
					toast(R.string.phone_error);
					break;
				// A rejected captcha reloads the image and clears the typed code so the user must
				// read the new one.
				case 10:
					toast(R.string.registtext17);
					returnBitMap(mhandler,Contants.SERVER_LOGIN + "img");
					imageVerificationCode.setText("");
					break;
				case 500:
					toast(Contants.context.getResources().getString(R.string.errorloginserver));
					RegistPhoneActivity.this.disShowProgress();
					break;
				// Captcha accepted. When Contants.isVideoCertification is set and the gender entry
				// is "2", video certification opens; otherwise registration is sent. Encoding does
				// not change "2", so the comparison works on the raw value.
				case 11:
					try {
						if(Contants.isVideoCertification&&URLEncoder.encode(Contants.mapRegist.get("gender"),"UTF-8").equals("2"))
						{
							Intent intent = new Intent(RegistPhoneActivity.this,VideoCertificationActivity.class);
							RegistPhoneActivity.this.startActivity(intent);
						}else
						{
							RegistPhoneActivity.this.setRegeister();
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					break;
				// Any unlisted code, such as 0, only closes the progress dialog; case 222 below is
				// still matched by value despite coming after default.
				default:
					RegistPhoneActivity.this.disShowProgress();
					break;
				// Shows the captcha or fallback bitmap produced by returnBitMap.
				case 222:
					Bitmap bip = (Bitmap) msg.obj;
					verificationCodeImage.setImageBitmap(bip);
					break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		super.onActivityResult(requestCode,resultCode,data);
		// Only a non-null result is handled.
		if (!(null == data || "".equals(data))) {
            switch(requestCode) {
                case 1:
                    // Judgment 1 shows country_text alone; judgment 2 shows text and number
                    // together, so text "X" with number "+1" displays "X(+1)". Both store the
                    // number as the prefix to send.
                    switch(data.getExtras().getInt("judgment")) {
                        case 1:
                            String country_number = data.getExtras().getString("country_number");
                            String country_text = data.getExtras().getString("country_text");
                            tv_country_number.setText(country_text);

                            countryNumber = country_number;
                            break;
                        case 2:
                            String country_number1 = data.getExtras().getString("country_number");
                            String country_text1 = data.getExtras().getString("country_text");
                            String country_txt = country_text1 + "(" + country_number1 + ")";
                            tv_country_number.setText(country_txt);
                            countryNumber = country_number1;
                    }
            }
        }
	}
	
	@Override
	public void doSome() {
		super.doSome();
		disShowProgress();
		openActivity(this,SplashActivity.class);
		if(Contants.welactivity!=null) Contants.welactivity.finish();
		if(Contants.registAuthActivity!=null) Contants.registAuthActivity.finish();
		if(Contants.registActivity!=null) Contants.registActivity.finish();
		if(Contants.registPhoneActivity!=null) Contants.registPhoneActivity.finish();
		if(Contants.registPhoneChooseActivity!=null) Contants.registPhoneChooseActivity.finish();
		finish();
	}
	
	//关闭返回
		private void initBack()
		{
			// The back button behaves like the system back key.
			findViewById(R.id.bt_back_regist).setOnClickListener(new View.OnClickListener() {
			@Override
				public void onClick(View arg0) {
					onBackPressed();
				}
			});
			TextView iv_back_regist = ((TextView)findViewById(R.id.iv_back_title));
			// Sets the shared title bar text to the phone_write string.
			iv_back_regist.setText(getResources().getString(R.string.phone_write));
		}
	@Override
	public void onResume(){
		super.onResume();
	}
	@Override
	public void onPause(){
		super.onPause();
	}
}
