/*
 * Shows a PayPal checkout page in a WebView whose URL is built from the purchase extras. An empty
 * money extra falls back to Contants.money, and the default sign 3 falls back to Contants.SING.
 * Links load inside the same WebView with cookies accepted, and the progress dialog shown after
 * the first load is dismissed in onPageFinished. The hardware back key walks the web history
 * before leaving. The title-bar back button returns RESULT_OK with CHECK 10, and onStart sends
 * users without an id to SplashActivity.
 */
package com.meltabex.bglast.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;
import com.meltabex.bglast.widget.DiySystemDialog;

/**
 * 充值界面
 */
public class PaypalActivity extends BaseActivity {
    /**
     * Full checkout URL; it stays null when a branch below finishes instead.
     */
    String mUrl;
    private WebView mWebView;
    private String money;
    private ProgressDialog mDialog;
    protected static final Context Content = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paypal);
        if (null != Contants.userID) {
            Intent intent = getIntent();
            money = intent.getStringExtra("MONEY");
            int sign = intent.getIntExtra("SIGN", 3);
            String longTime = intent.getStringExtra("LONG");
            String type = intent.getStringExtra("TYPE");
            String TransBalance = intent.getStringExtra("TRANSBALANCE");

            String payPal = Contants.SERVER_PAYPAL;
            // isEmpty covers both a missing extra and an empty string.
            if (TextUtils.isEmpty(money)) {
                money = Contants.money;
            }
            // 3 is the default for a missing SIGN extra, so here it means that no sign was given
            // and the shared Contants.SING is used.
            if (sign == 3) {
                sign = Contants.SING;
            }
            switch (sign) {
                case 1:// 增加花费
                    if (money != null && Contants.userID != null && !"".equals(Contants.userID)) {
                        // payment is fixed to 3 for this page. Example: money "50" with sign 1
                        // gives SERVER_PAYPAL +
                        // "?income=50&token=…&type=1&payment=3&membership=0&month=0&customId=…",
                        // with no transBalance parameter.
                        mUrl = payPal + "?income=" + money + "&token=" + Contants.token + "&type=1&payment=3&membership=0&month=0&customId="
                                + Contants.userID;
                    } else {
                        finish();
                    }
                    break;
                case 2:// 花费成为VIP
                    if (money != null && Contants.userID != null && !"".equals(Contants.userID) && type != null) {
                        mUrl = payPal + "?income=" + money + "&token=" + Contants.token + "&type=2&payment=3&membership="
                                + type + "&month=" + longTime
                                + "&customId=" + Contants.userID;
                    } else {
                        finish();
                    }
                    break;
                // As in PayActivity.getPath, sign 4 is sent as type=3 together with the transfer
                // balance.
                case 4:
                    if (money != null && Contants.userID != null && !"".equals(Contants.userID) && type != null && TransBalance != null) {
                        mUrl = payPal + "?income=" + money + "&token=" + Contants.token + "&type=3&payment=3&transBalance=" + TransBalance + "&membership=0&month=0"
                                + "&customId=" + Contants.userID;
                    } else {
                        finish();
                    }
                    break;
                default:// 增加花费
                    if (money != null && Contants.userID != null && !"".equals(Contants.userID)) {
                        mUrl = payPal + "?income=" + money + "&token=" + Contants.token + "&type=1&payment=3&membership=0&month=0&customId="
                                + Contants.userID;
                    } else {
                        finish();
                    }
                    break;
            }

            findViewById(R.id.bt_back_mean).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent in = new Intent();
                    // CHECK 10 tells the caller that the user left through the title-bar button.
                    in.putExtra("CHECK", 10);
                    setResult(RESULT_OK, in);
                    PaypalActivity.this.finish();
                }
            });
            mWebView = (WebView) findViewById(R.id.wb_paypal);
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    CookieManager cookieManager = CookieManager.getInstance();
                    cookieManager.setAcceptCookie(true);
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // WebView callbacks run on the main thread after onCreate returns, so mDialog
                    // has been created by the time this runs.
                    mDialog.dismiss();
                }

                @Override
                public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                    // The default handling cancels the load when the certificate check fails.
                    super.onReceivedSslError(view, handler, error);
                }
            });
            if (Contants.userID == null) {
                SharedPreferences login = getSharedPreferences("USER_DATA", 0);
                Contants.userID = login.getString("USERID", "");
            }
            mWebView.getSettings().getJavaScriptEnabled();
            mWebView.loadUrl(mUrl);
            // Shown after loadUrl starts; it is closed by onPageFinished.
            mDialog = new ProgressDialog(this, 0);
            mDialog.show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (Contants.userID == null) {
            Intent intent = new Intent(this, SplashActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the checkout pages and only leaves the activity when there is
        // no earlier page.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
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
