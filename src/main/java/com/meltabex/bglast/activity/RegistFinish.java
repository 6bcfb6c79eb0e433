/*
 * Finishes phone registration: the user enters the SMS verification code, which is stored with the
 * phone and country code in the shared Contants.mapRegist map next to the other registration
 * fields. setRegeister builds a form-encoded request from that map and posts it on a background
 * thread, and analysisResult reads the JSON status. On success it fills the Contants user fields
 * and preferences, logs an AppsFlyer event and posts 200 to handler. Error statuses go to
 * mhandler, which re-enables the finish button. A 60-second TimeCount blocks the resend button,
 * which restarts the countdown and calls Verifyphone for a new code.
 */
package com.meltabex.bglast.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;
import com.meltabex.bglast.net.AsyncHttpClient;
import com.meltabex.bglast.net.JsonHttpResponseHandler;
import com.meltabex.bglast.net.RequestParams;
import com.meltabex.bglast.util.HttpUtil;
import com.meltabex.bglast.util.ImageUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistFinish extends BaseActivity {
	/**
	 * Channel id sent as fid; it is assigned only in the finish click handler, from
	 * Contants.AppsFlyerMediaSource.
	 */
	private String QuDaoName ;
	 private TextView phoneNumber;
	 private EditText verificationCode;
	 private Button sendAgain;
	 private Button rigstFinish;
	 private TimeCount time;//验证码定时器类
	 /**
	  * Built with the no-argument Handler constructor, so it handles messages on the thread that
	  * creates the activity, not on the request thread. Every branch makes the finish button
	  * clickable again and dismisses the progress dialog. Statuses 2–7 and 500 also show their own
	  * toast, and any other code shows none.
	  */
	 private Handler mhandler = new Handler(){
		   public void handleMessage(Message mg){
			   switch(mg.what){
			   case 2:
					rigstFinish.setClickable(true);
					toast(R.string.errorregist55);
					disShowProgress();
					break;
				case 3:
					rigstFinish.setClickable(true);
					toast(R.string.errorregist6);
					disShowProgress();
					break;
				case 4:
					rigstFinish.setClickable(true);
					toast(R.string.errorregist7);
					disShowProgress();
					break;
				case 5:
					rigstFinish.setClickable(true);
					toast(R.string.errorregist8);
					disShowProgress();
					break;
				case 6:
					rigstFinish.setClickable(true);
					toast(R.string.errorregist9);
					disShowProgress();
					break;
				case 7:
					rigstFinish.setClickable(true);
					toast(R.string.errorregist10);
					disShowProgress();
					break;
				case 500:
					rigstFinish.setClickable(true);
					toast(Contants.context.getResources().getString(R.string.errorloginserver));
					disShowProgress();
					break;
				default:
					rigstFinish.setClickable(true);
					disShowProgress();
					break;
			   }
			
		   }
	 };
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent registIntent = getIntent();
		final String phone = registIntent.getStringExtra("phone");
		// Both extras are captured as finals so the click listeners below can reuse them when
		// registering or resending.
		final String countryCode = registIntent.getStringExtra("countryCode");;
		
		setContentView(R.layout.activity_regest_finish);
		phoneNumber = (TextView) findViewById(R.id.tv_show_phone_number);
		phoneNumber.setText(countryCode +"  "+ phone);  
		verificationCode = (EditText) findViewById(R.id.ed_verification_code);
		
		// A 60000 ms run with a 1000 ms tick, started at once, because a code was requested on the
		// screen before this one.
		time = new TimeCount(60000, 1000);
		time.start();
		
		rigstFinish = (Button) findViewById(R.id.btnrigst_finish);
		initBack();
		rigstFinish.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String VC = verificationCode.getText().toString().trim();
				
				// Only a non-empty trimmed code goes further. The button is disabled until
				// mhandler re-enables it on failure, which blocks duplicate submissions.
				if ((null != VC) && !"".equals(VC)) {//验证码
					rigstFinish.setClickable(false);
					showProgress(R.string.regist);
					
					// These three entries are written into the shared map that setRegeister reads
					// back. The other fields (birth, gender, email, auth, pwd, oid) must already
					// be in it.
					Contants.mapRegist.put("phone", phone);
					Contants.mapRegist.put("countryCode", countryCode);
					Contants.mapRegist.put("code", VC);
					
					if("".equals(QuDaoName) || QuDaoName == null){
						QuDaoName =Contants.AppsFlyerMediaSource;
						}
					setRegeister();
				}else {
					toast("请输入验证码");
				}
			}
		});

		sendAgain = (Button) findViewById(R.id.btnsend_again);
		sendAgain.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				// start() restarts the 60 s countdown from the beginning, so the resend button is
				// disabled again.
				time.start();
				Verifyphone(phone, countryCode);
			}
		});
		
	}
	
	private void initBack(){
		findViewById(R.id.bt_back_regist).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		
		TextView tv = (TextView) findViewById(R.id.iv_back_title);
		String transmit = getResources().getString(R.string.verify_write);
		tv.setText(transmit);
	}
	
	@Override
	public void doSome() {
		super.doSome();
		disShowProgress();
		openActivity(RegistFinish.this, SplashActivity.class);//跳转到Splash
		if (Contants.welactivity != null)
			Contants.welactivity.finish();
		
		if (Contants.registAuthActivity != null)
			Contants.registAuthActivity.finish();
		if (Contants.registActivity != null)
			Contants.registActivity.finish();
		
		if (Contants.registPhoneActivity != null)
			Contants.registPhoneActivity.finish();
	
		if (Contants.registPhoneChooseActivity != null)
			Contants.registPhoneChooseActivity.finish();
		
		finish();
	}
	 
	public void setRegeister(){//提交完善注册信息
		// Missing version defaults to "1.0" so the version parameter is never empty.
		if(Contants.versionOld == null || "".equals(Contants.versionOld)){
			Contants.versionOld = "1.0";
		}
				
		final String path = Contants.SERVER_LOGIN+"reg/finish?";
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
			// Each value is URL-encoded so it can go in the body unchanged. For example, "+86"
			// becomes "%2B86", because a raw '+' would be read as a space.
			countryCode1 = URLEncoder.encode(Contants.mapRegist.get("countryCode"), "UTF-8");
			phone1 = URLEncoder.encode(Contants.mapRegist.get("phone"), "UTF-8");
			code1 = URLEncoder.encode(Contants.mapRegist.get("code"), "UTF-8");
			birth1 = URLEncoder.encode(Contants.mapRegist.get("birth"), "UTF-8");
			gender1 = URLEncoder.encode(Contants.mapRegist.get("gender"), "UTF-8");
			email1 = URLEncoder.encode(Contants.mapRegist.get("email"), "UTF-8");
			auth1 = URLEncoder.encode(Contants.mapRegist.get("auth"), "UTF-8");
			pwd1 = URLEncoder.encode(Contants.mapRegist.get("pwd"), "UTF-8");
			// alias is optional: without it the parameter is sent as "alias=".
			if (Contants.mapRegist.get("alias") != null) {
				alias1 = URLEncoder.encode(Contants.mapRegist.get("alias"), "UTF-8");
			}
			
			// For auth "wx" the oid parameter takes the oid2 entry; for any other auth it takes
			// oid.
			if(auth1.equals("wx")){
				oid1 = URLEncoder.encode(Contants.mapRegist.get("oid2"), "UTF-8");
				URLEncoder.encode(Contants.mapRegist.get("oid"), "UTF-8");
			}else{
				oid1= URLEncoder.encode(Contants.mapRegist.get("oid"), "UTF-8");
			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		if(Contants.IMEI == null || Contants.IMEI == ""){
			Contants.IMEI = "";
		}
		final String requestData;
		if(auth1.equals("wx")){
			requestData = "device=1"
					+"&deviceId=" + Contants.IMEI
					+"&version="+ Contants.versionOld 
					+"&countryCode="+ countryCode1//注册时国家区号,如中国+86
					+"&phone="+ phone1
					+"&code="+ code1
					+"&birth="+ birth1
					+"&gender="+ gender1
					+"&email="+ email1
					+"&alias=" + alias1//注册时用户输入用户名
					+"&auth="+ auth1
					+"&pwd="+ pwd1  
					+"&oid=" + oid1  //注册时第三方返回openid
					+"&fid="+QuDaoName;
			
		}else{
			requestData = "device=1"
					+"&deviceId=" + Contants.IMEI
					+"&version="+ Contants.versionOld 
					+"&countryCode="+ countryCode1//注册时国家区号,如中国+86
					+"&phone="+ phone1
					+"&code="+ code1
					+"&birth="+ birth1
					+"&gender="+ gender1
					+"&email="+ email1
					+"&alias=" + alias1//注册时用户输入用户名
					+"&auth="+ auth1
					+"&pwd="+ pwd1 
					+"&oid=" + oid1   //注册时第三方返回openid
					+"&fid="+QuDaoName;	
		}
		
		new Thread() {
        	@Override
			public void run() {
				// The POST blocks, so it runs on its own thread. A response that is not valid
				// JSON, or any exception while parsing it, reaches mhandler as code 500.
				String jsonData = HttpUtil.visitHttpByPost(path, requestData);
				try {
					JSONObject jsonObject = new JSONObject(jsonData);
					analysisResult(jsonObject);//解析数据
					
				} catch (Exception e) {//异常
					mhandler.sendEmptyMessage(500);
				}
        	}
		}.start();
	}
	
	private void analysisResult(JSONObject jsonObj) {	// 私有方法，解析Json数据包
		try {
			// A missing or non-integer status throws JSONException, which the catch below turns
			// into code 500.
			int state = jsonObj.getInt("status");// 1:成功
			switch (state) {
			case 1://完善登录信息成功登录
				Contants.token = jsonObj.getString("token");
				//获取用户详细信息
				JSONObject user = jsonObj.getJSONObject("user");
				
				Contants.userName = user.getString("name");
				Contants.userID = user.getString("id");
				
				int startIndex = 80;
				String url = user.getString("icon");
				// The icon URL goes through ImageUtil.getImgBySize with 80 before it is stored as
				// the user's icon.
				String finalURL = ImageUtil.getImgBySize(url,startIndex) ;
				Contants.userIcon = finalURL;
				Contants.userLevel = user.getInt("membership");

				// simpleId is optional, so the stored id is only replaced when the response has
				// one.
				boolean a= user.has("simpleId");
				if(a==true){
				Contants.userSimpleId =user.getString("simpleId");
				}
				Contants.userGender = user.getInt("gender"); 
				Contants.userRole = user.getInt("role");
				Contants.iconTag = jsonObj.getInt("icon_force");//    1强制上传 0不强制
				if (jsonObj.has("bind_status")) {
					// bind_status is optional; only the value 1 sets isBindPromoter to true, and
					// any other value sets it to false.
					Contants.isBindPromoter = jsonObj.getInt("bind_status") == 1 ? true : false; // 1.已绑定推广员
				}
				// A freshly registered user starts with a gold count of 0.
				Contants.userGold =0L;
				Map<String, String> userCookie = new HashMap<String, String>();// 保存cookie信息
				userCookie.put("userId", Contants.userID);
				userCookie.put("userName", Contants.userName);
				// The saved account is the email entry from the registration map, not the phone
				// number.
				userCookie.put("userAccount", Contants.mapRegist.get("email"));//账号
				userCookie.put("password", Contants.mapRegist.get("pwd"));// 密码
				Contants.setPreferencesKV(userCookie);// 保存用户信息
				// Notification defaults for the new account: ring and vibrate on, stealth off.
				Contants.setPreferencesKV("RING", "true");
				Contants.setPreferencesKV("VIBRATE", "true");
				Contants.setPreferencesKV("STEALTH", "false");
				
				System.out.println("解析成功");
				Map<String, Object> eventValue = new HashMap<String, Object>();
				eventValue.put("userName", Contants.userName);
				AppsFlyerLib.trackEvent(RegistFinish.this,"af_complete_registration",eventValue);
				Message msg1 = new Message();
				msg1.what = 200;
				// Success goes to handler, not mhandler, with what = 200, so none of the mhandler
				// error branches run.
				handler.sendMessage(msg1);
				disShowProgress();
				break;
			case 2:
				// Statuses 2–7 and 500 are passed through with the same what value, so each gets
				// its matching toast. Any other status is sent as 500.
				Message msg2 = new Message();
				msg2.what = 2;
				mhandler.sendMessage(msg2);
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
			case 500:
				Message msg8 = new Message();
				msg8.what = 500;
				mhandler.sendMessage(msg8);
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
	  * Requests a new SMS code with device=1, the country code and the phone number, sent as
	  * request parameters through AsyncHttpClient. The progress dialog shown here is dismissed on
	  * every success status, on a parse error and on a failure.
	  */
	 public void Verifyphone(String phoneVF, String countryCode){
		 RequestParams params = new RequestParams();
		 params.put("device","1");
		 params.put("countryCode",countryCode);
		 params.put("phone",phoneVF);
		 
		 showProgress(R.string.regist);
		String Verifyurl = Contants.SERVER_LOGIN + "reg/code/phone";//获取手机验证码用
		
		AsyncHttpClient client = new AsyncHttpClient();
		
	client.post(Verifyurl, params, new JsonHttpResponseHandler(){
	@Override
	public void onSuccess(JSONObject json) {
		super.onSuccess(json);
		   	try {
					int status = json.getInt("status");
					switch( status ){
					case 1:
			        	//发送成功 
			        	disShowProgress();
						break;
					case 2:
						// Status 2 is the only case with a message, the phone_error string; status
						// 1 and all other statuses just close the dialog.
						toast(R.string.phone_error);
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
	public void onFailure(Throwable arg0, JSONObject obj) {
		super.onFailure(arg0, obj);
		disShowProgress();
	  }
	});
  }

	
	@Override
	public void onDestroy() {
		// The timer is stopped first so no onTick or onFinish call updates the button after the
		// activity is torn down.
		time.cancel();
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		
	}
	
	/**
	 * Drives the resend button: while ticking it is unclickable, grey and shows the seconds left;
	 * onFinish restores its text, colour and background and makes it clickable again.
	 */
	class TimeCount extends CountDownTimer {      
        public TimeCount(long millisInFuture, long countDownInterval) {      
            super(millisInFuture, countDownInterval);  
        }
  
        @Override      
        public void onFinish() {
        	sendAgain.setText("重新获取验证码");
        	sendAgain.setClickable(true);
        	sendAgain.setTextColor(Color.parseColor("#ffffff"));
        	sendAgain.setBackgroundResource(R.drawable.send_again_verify);
        }   
  
        @Override      
        public void onTick(long millisUntilFinished){      
        	sendAgain.setBackgroundResource(R.drawable.send_again_button_press_ship);
        	sendAgain.setClickable(false);
            // Integer division rounds down, so 59999 ms left shows "59s" and the last ticks before
            // onFinish can show "0s".
            sendAgain.setText("重新获取("+millisUntilFinished / 1000 +"s)");
            sendAgain.setTextColor(Color.parseColor("#5b5b5b"));
        }
  
    }   
	
}
