/*
 * Settings screen with ring, vibrate and stealth switches, links to language, about, password and
 * three other pages, a promoter entry and logout. Ring and vibrate are stored as "true"/"false"
 * strings in preferences, with a sound or vibration preview when turned on. Stealth is the inverse
 * of Contants.userActive and is changed on the server by setStealth on a worker thread;
 * resetStealth sets the switch back on the main thread when the server does not confirm. Tapping a
 * row toggles its switch, which fires the same listener as touching the switch. Logout clears
 * saved credentials and local data, disconnects the shared socket and opens MainActivity.
 */
package com.meltabex.bglast.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;
import com.meltabex.bglast.db.UserDao;
import com.meltabex.bglast.util.BitmapCache;
import com.meltabex.bglast.util.HttpUtil;
import com.meltabex.bglast.util.NetUtil;
import com.meltabex.bglast.util.StringUtil;
import com.meltabex.bglast.widget.DiySystemDialog;

import de.tavendo.autobahn.WebSocketConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class SetActivity extends BaseActivity {
	private SwitchButton cb, cb1, cbStealth;
	private LinearLayout ll1, ll2, ll3, ll4, ll5, llsetLanguage, llsetStealth;
	String pageActivity = "main";
    /**
     * Captured from NetUtil.wsc when the activity instance is created; logout disconnects this
     * reference.
     */
    WebSocketConnection wsc = NetUtil.wsc;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		 Intent intent=getIntent();
		setContentView(R.layout.activity_setting);

		// Without a logged-in user only the promoter block below runs; onStart then redirects to
		// SplashActivity.
		if (Contants.userID != null) {

			pageActivity = intent.getStringExtra("activity");

			cb = (SwitchButton) findViewById(R.id.cb_set1);
			cb1 = (SwitchButton) findViewById(R.id.cb_set2);
			cbStealth = (SwitchButton) findViewById(R.id.cb_setStealth);
			
			
			// Keys that were never set default to "true", so ring and vibrate start enabled.
			cb.setChecked(Contants.getPerferencesKV("RING", "true").equals("true") ? true : false);
			cb1.setChecked(Contants.getPerferencesKV("VIBRATE", "true").equals("true") ? true : false);
			// The switch shows stealth as on when the user is not active.
			cbStealth.setChecked(!Contants.userActive);
			((TextView) findViewById(R.id.tv_back_title)).setText(StringUtil
					.getString(this, R.string.setting));
			findViewById(R.id.bt_back_mean).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							finish();
						}
					});

			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				/**
				 * 声音设置
				 */
				@Override
				public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
					if (arg1) {
						Contants.setPreferencesKV("RING", "true");
						MediaPlayer mp = MediaPlayer.create(
								getApplicationContext(), R.raw.ran);
						mp.setVolume(0.3f, 0.3f);
						// Plays R.raw.ran at 30% volume as a preview, only when sound is turned
						// on.
						mp.start();
					} else {
						Contants.setPreferencesKV("RING", "false");
					}
				}
			});

			cb1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
					if (arg1) {
						// Stores the choice, then vibrates for 500 ms as a preview.
						Contants.setPreferencesKV("VIBRATE", "true");
						((Vibrator) getApplicationContext().getSystemService(
								VIBRATOR_SERVICE)).vibrate(500);
					} else {
						Contants.setPreferencesKV("VIBRATE", "false");
					}
				}
			});
			
			cbStealth.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
					// Checked means stealth and sends "2"; unchecked sends "1". The switch moves
					// at once and is set back later by resetStealth only if the server does not
					// confirm.
					if (arg1) {
						setStealth("2");
						
					} else {
						setStealth("1");
					}
				}
			});

			ll1 = (LinearLayout) findViewById(R.id.llset1);
			
			ll1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// setChecked fires the switch's listener, so tapping the row stores the
					// preference and plays the preview just like tapping the switch.
					if (cb.isChecked()) {
						cb.setChecked(false);
					} else {
						cb.setChecked(true);
					}
				}
			});

			ll2 = (LinearLayout) findViewById(R.id.llset2);
			ll2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (cb1.isChecked()) {
						cb1.setChecked(false);
					} else {
						cb1.setChecked(true);
					}
				}
			});
			llsetLanguage = (LinearLayout) findViewById(R.id.ll_set_language);
			llsetLanguage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					startActivity(new Intent(SetActivity.this,
							SetLanguageActivity.class));
				}
			});
			
			llsetStealth = (LinearLayout) findViewById(R.id.llsetStealth);
			llsetStealth.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Same toggle as the sound row, so a row tap also starts a server call through
					// setStealth.
					if (cbStealth.isChecked()) {
						cbStealth.setChecked(false);
					} else {
						cbStealth.setChecked(true);
					}
				}
			});
			
			ll3 = (LinearLayout) findViewById(R.id.llset3);
			ll3.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

				}
			});

			ll4 = (LinearLayout) findViewById(R.id.llset4);
			ll4.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(SetActivity.this,
							AboutActivity.class);
					startActivity(intent);
				}
			});
			ll5 = (LinearLayout) findViewById(R.id.llset5);
			ll5.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(SetActivity.this,
							AlertPwdActivity.class);
					startActivity(intent);
				}
			});
			findViewById(R.id.llset6).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					startActivity(new Intent(SetActivity.this,
							JyaqActivity.class));
				}
			});

			findViewById(R.id.llset7).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					startActivity(new Intent(SetActivity.this,
							SytkActivity.class));
				}
			});
			findViewById(R.id.llset8).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					startActivity(new Intent(SetActivity.this,
							YszcActivity.class));
				}
			});
			findViewById(R.id.btn_logout_account).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							logoutDialog();
						}
					});
		}
		 // Runs whether or not a user is logged in; only the promoter role sees the promoter
		 // entry.
		 if (Contants.userRole == Contants.PROMOTER) {
			findViewById(R.id.btn_tgy_account).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_tgy_account).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							startActivity(new Intent(SetActivity.this,
									PromoterActivity.class));
						}
					});
		} else {
			findViewById(R.id.btn_tgy_account).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Posts val to the status endpoint on a worker thread. userActive changes only when the reply
	 * has status 1, and "1" makes the user active. Any other reply, or none, sets the switch back
	 * to match userActive.
	 */
	private void setStealth(String stealth) {
		
		String path = Contants.SERVER + "status?";

		// E.g. turning stealth on posts device=1&val=2 to SERVER + "status?".
		final String requestData = "device=1&val=" + stealth;
		
		new Thread() {
			public void run() {
				String responseData = HttpUtil
						.visitHttpByPost(path, requestData);
				
				try {
					
					// A reply that is not valid JSON throws JSONException and is handled like a
					// refusal.
					JSONObject jsonObject = new JSONObject(responseData);
					int status = jsonObject.getInt("status");
					switch (status) {
					case 1:
						if (stealth == "1") {
							// Success updates only userActive; the switch already shows the new
							// state.
							Contants.userActive = true;
						} else {
							Contants.userActive = false;
						}
						break;
					default:
						resetStealth();
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					resetStealth();
				}
			};
		}.start();
	}

	/**
	 * Called from the worker thread, so the view change is posted to the main thread;
	 * setCheckedNoEvent keeps the listener from firing and calling setStealth again.
	 */
	private void resetStealth() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				cbStealth.setCheckedNoEvent(!Contants.userActive);
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Redirects to SplashActivity when no user is logged in, the case in which onCreate
		// skipped most setup.
		if ( Contants.userID == null ) {
			Intent intent = new Intent( this, SplashActivity.class );
			startActivity( intent );
			finish();
		}
	}

	public void logoutDialog() {
		DiySystemDialog.Builder builder = new DiySystemDialog.Builder( this );
		builder.setTitle( R.string.dialog_note );
		builder.setMessage( R.string.whetherexist );
		builder.setNegativeButton( R.string.alert_dialog_cancel,
				new DialogInterface.OnClickListener() {
					@Override public void onClick( DialogInterface dialog, int which ) {
						dialog.dismiss();
					}
				} );
		builder.setPositiveButton( R.string.alert_dialog_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick( DialogInterface dialog, int which ) {
						dialog.dismiss();
						// The saved password and oid keys are overwritten with empty strings
						// rather than removed.
						Contants.setPreferencesKV( "password", "" );
						Contants.setPreferencesKV( "oid", "" );
						Contants.setPreferencesKV( "oid2", "" );
						BitmapCache.getInstance().clearCache();
						Contants.isFinish = true;
						Contants.exit = true;
						Contants.isNormalColse = true;
						Contants.init = 0;
						wsc.disconnect();
						// Deletes stored messages and then all records through UserDao, using the
						// context held in Contants.
						UserDao dao = new UserDao(Contants.context);
						dao.delMessage();
						dao.delAll();
						// MainActivity is started without finishing this screen.
						Intent intent = new Intent( SetActivity.this, MainActivity.class );
						startActivity( intent );
					}
				} );
		builder.create().show();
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
