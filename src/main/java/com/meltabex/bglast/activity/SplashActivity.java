package com.meltabex.bglast.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;
import com.meltabex.bglast.util.HttpUtil;

/**
 * The launcher, and where every screen without a session, the end of registration and a logout
 * come back to. Sets up what the app needs before any screen (Contants.context, the cookie store,
 * the stored language, version and installed apps), then logs in again with what login or
 * registration stored: the e-mail and password, else a WeChat ("oid2") or Facebook ("oid") id. A
 * login opens MainActivity; without stored login, or when it fails, WelcomeActivity opens.
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        Contants.context = getApplicationContext();
        HttpUtil.setupCookieStore();
        setApplicationLanguage(Contants.context);
        try {
            Contants.versionOld = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        Contants.QQINSTALLED = isInstalled("com.tencent.mobileqq");
        Contants.WEIXININSTALLED = isInstalled("com.tencent.mm");

        String account = Contants.getPerferencesKV("userAccount", "");
        String password = Contants.getPerferencesKV("password", "");
        String oid = Contants.getPerferencesKV("oid", "");
        String oid2 = Contants.getPerferencesKV("oid2", "");
        if (!"".equals(account) && !"".equals(password)) {
            login(LoginActivity.userRequest(account, password));
        } else if (!"".equals(oid2)) {
            login(LoginActivity.authRequest("wx", oid2));
        } else if (!"".equals(oid)) {
            login(LoginActivity.authRequest("fb", oid));
        } else {
            open(WelcomeActivity.class);
        }
    }

    private boolean isInstalled(String packageName) {
        try {
            getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void login(final String[] request) {
        new Thread() {
            @Override
            public void run() {
                if (LoginActivity.postLogin(request) == 1) {
                    handler.sendEmptyMessage(200);
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            open(WelcomeActivity.class);
                        }
                    });
                }
            }
        }.start();
    }

    @Override
    public void doSome() {
        super.doSome();
        LoginActivity.startSession(handler);
        open(MainActivity.class);
    }

    /**
     * Opens cls as the only screen: whatever the user came through (registration, a screen
     * without session) is closed with this one.
     */
    private void open(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
