/*
 * Base for the app's activities. It sets a light, translucent status bar, keeps a single loading
 * dialog, offers static toast and log helpers, opens other activities with optional extras and
 * applies the stored app language. Other code sends numbered messages to handler, which runs each
 * one on the main thread by calling an overridable hook; most hooks just broadcast an action
 * string, and doSome, toMain and the date-picker callbacks are empty for subclasses to fill. The
 * language is read in attachBaseContext and changed by selectLanguage, which also saves the
 * choice.
 */
package com.meltabex.bglast.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.Toast;

import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;
import com.meltabex.bglast.db.UserDao;
import com.meltabex.bglast.util.LanguageUtil;
import com.meltabex.bglast.util.statusBarUtils.StatusBarLightMode;
import com.meltabex.bglast.widget.DIYLoadingDialgo;

import java.util.Locale;

public class BaseActivity extends FragmentActivity {
	private Dialog progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Status bar styling runs right after super.onCreate, before a subclass sets its own
		// layout.
		StatusBarLightMode.lightMode(this);
		highApiEffects();
	}

	//启动透明状态栏
	@TargetApi(19)
	private void highApiEffects() {
		// FLAG_TRANSLUCENT_STATUS lets the window draw behind the status bar, and
		// fitsSystemWindows pads the content so it does not slide under it.
		getWindow().getDecorView().setFitsSystemWindows(true);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	}

	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Codes not listed are ignored. Code 1000 expects msg.obj to be a String and shows it
			// as a toast.
			switch (msg.what) {
			case 404:
				toast(R.string.downloaderror);
				break;
			case 700:
				updateMS();
				break;
			case 200:
				doSome();
				break;
			case 749:
				updateUserMessage();
				break;
			case 748:
				updateTransPage();
				break;
			case 1000:
				toast((String) msg.obj);
				break;
			case 747:
				logOut();
				break;
			case 7444:
				updateOnLine();
				break;
			case 701:
				updateMSList();
				break;
			case 902:
				toMain();
				break;
			case 702:
				updateMTitleProgress();
				break;
			case 745:
				updateMSG();
				break;
			}
		}
	};

	public void doSome() {
	}

	public void updateMS() {
		sendBroadcast(new Intent("action.change.msgNum"));
	}

	public void updateUserMessage() {
		sendBroadcast(new Intent("action.change.userMessage"));
	}

	public void updateTransPage() {
		sendBroadcast(new Intent("action.change.userTransPage"));
	}

	public void updateOnLine() {
		sendBroadcast(new Intent("action.change.onLine"));
	}

	/**
	 * The server made the user SILENT (NetUtil has closed the chat for good): the session ends as
	 * the logout in the settings ends it, and MainActivity, seeing exit, starts the app again.
	 */
	public void logOut() {
		// The stored credentials are blanked and the local message and user tables cleared before
		// MainActivity is started, so the new start finds none of them.
		Contants.setPreferencesKV("password", "");
		Contants.setPreferencesKV("oid", "");
		Contants.setPreferencesKV("oid2", "");
		Contants.isFinish = true;
		Contants.exit = true;
		UserDao dao = new UserDao(Contants.context);
		dao.delMessage();
		dao.delAll();
		startActivity(new Intent(this, MainActivity.class));
	}

	public void updateMSList() {
		sendBroadcast(new Intent("action.change.List"));
	}

	public void toMain() {

	}

	public void updateMTitleProgress() {
		sendBroadcast(new Intent("action.change.TitleProgressBar"));
	}

	public void updateMSG() {
		sendBroadcast(new Intent("action.send.hisdorymsg"));
	}

	public void doPositiveClick(DatePicker date) {

	}

	public void doNegativeClick() {

	}
	
	
	
	
	/**
	 * Any dialog still showing is dismissed before the reference is replaced, so at most one
	 * loading dialog from this activity is on screen. The int overloads take a string resource id,
	 * and isCancle sets whether a touch outside closes the dialog.
	 */
	public void showProgress(String msg) {
		if (progress != null) {
			progress.dismiss();
		}
		progress = DIYLoadingDialgo.createLoadingDialog(this, msg);
		progress.show();
	}

	public void showProgress(int msg) {
		if (progress != null) {
			progress.dismiss();
		}
		progress = DIYLoadingDialgo.createLoadingDialog(this, msg);
		progress.show();
	}

	public void showProgress(String msg, boolean isCancle) {
		if (progress != null) {
			progress.dismiss();
		}
		progress = DIYLoadingDialgo.createLoadingDialog(this, msg);
		progress.setCanceledOnTouchOutside(isCancle);
		progress.show();
	}

	public void showProgress(int msg, boolean isCancle) {
		if (progress != null) {
			progress.dismiss();
		}
		progress = DIYLoadingDialgo.createLoadingDialog(this, msg);
		progress.setCanceledOnTouchOutside(isCancle);
		progress.show();
	}

	/**
	 * The reference is kept after dismiss, so the next showProgress dismisses it again before
	 * creating a new one.
	 */
	public void disShowProgress() {
		if (progress != null) {
			progress.dismiss();
		}
	}

	/**
	 * The toasts use Contants.context rather than an activity, so they can be called statically
	 * from anywhere.
	 */
	public static void toast(String msg) {
		Toast.makeText(Contants.context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void toast(String msg, int time) {
		Toast.makeText(Contants.context, msg, time).show();
	}

	public static void toast(int msg) {
		Toast.makeText(Contants.context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void toast(int msg, int time) {
		Toast.makeText(Contants.context, msg, time).show();
	}

	public static void log(String msg) {
		Log.i("itper", msg);
	}

	public static void log(String tag, String msg) {
		Log.i(tag, msg);
	}

	/**
	 * The intent is built from the given context but started from this activity; extras go under
	 * the keys note and str.
	 */
	public void openActivity(Activity context, Class<?> cls) {
		Intent intent = new Intent(context, cls);
		startActivity(intent);
	}

	public void openActivity(Activity context, Class<?> cls, int note) {
		Intent i = new Intent(context, cls);
		i.putExtra("note", note);
		startActivity(i);
	}

	public void openActivity(Activity context, Class<?> cls, String str) {
		Intent intent = new Intent(context, cls);
		intent.putExtra("str", str);
		startActivity(intent);
	}

	/**
	 * 切换语言
	 * language = language地区
	 */
	protected void selectLanguage(String language){
		Resources resources = getResources();
		Configuration configuration = resources.getConfiguration();
		DisplayMetrics displayMetrics = resources.getDisplayMetrics();
		// A tag without a case falls to default. There the locale becomes Locale.getDefault, and
		// language is rewritten from the configuration's current locale; for example, English with
		// country US becomes en-US, and that is the value saved.
		switch (language){
			case "en" :
				configuration.locale = Locale.ENGLISH;
				break;
			case "zh-CN" :
				configuration.locale = Locale.SIMPLIFIED_CHINESE;
				break;
			case "zh-TW" :
				configuration.locale = Locale.TAIWAN;
				break;
			case "vi" :
				configuration.locale = new Locale("vi","VN");
				break;
			case "es" :
				configuration.locale = new Locale("ES");
				break;
			case "ru" :
				configuration.locale = new Locale("RU");
				break;
			case "fr" :
				configuration.locale = Locale.FRANCE;
				break;
			case "de" :
				configuration.locale = Locale.GERMAN;
				break;
			case "it" :
				configuration.locale = new Locale("IT");
				break;
			case "ja" :
				configuration.locale = Locale.JAPAN;
				break;
			case "ko" :
				configuration.locale = new Locale("KO");
				break;
			case "nl" :
				configuration.locale = new Locale("NL");
				break;
			case "pt" :
				configuration.locale = new Locale("PT");
				break;
			default:
				String lg = getResources().getConfiguration().locale.getLanguage();
				String ct = getResources().getConfiguration().locale.getCountry();
				language = lg + "-" + ct;
				configuration.locale = Locale.getDefault();
				break;
		}
		// The configuration is applied to the live resources first, then the tag is saved so
		// attachBaseContext can reapply it when the next activity is created.
		resources.updateConfiguration(configuration,displayMetrics);
		LanguageUtil.setAppLanguage(this,language);
	}

	/**
	 * 附加上下文时应用已存储的语言
	 * newBase:获取存储的语言配置文件
	 *
	 */
	@Override
	protected void attachBaseContext(Context newBase) {
		// The stored language wraps the new base context before super receives it, so the
		// activity's resources use that language from the start.
		String language = LanguageUtil.getAppLanguage(newBase);
		super.attachBaseContext(LanguageUtil.attachBaseContext(newBase, language));
	}

	/**
	 * Applies the stored language to the application's resources. On API 24 and up it also sets
	 * the default LocaleList and Locale.getDefault, which affect the whole process.
	 */
	public static void setApplicationLanguage(Context mContext) {
		Resources resources = mContext.getApplicationContext().getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		Configuration config = resources.getConfiguration();
		Locale locale = LanguageUtil.getLocaleByLanguage(LanguageUtil.getAppLanguage(mContext));
		config.locale = locale;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			LocaleList localeList = new LocaleList(locale);
			LocaleList.setDefault(localeList);
			config.setLocales(localeList);
			mContext.getApplicationContext().createConfigurationContext(config);
			Locale.setDefault(locale);
		}
		resources.updateConfiguration(config, dm);
	}
	
	
}
