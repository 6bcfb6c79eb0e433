package com.meltabex.bglast.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;
import com.meltabex.bglast.bean.FaceMall;
import com.meltabex.bglast.bean.RequestAdd;
import com.meltabex.bglast.service.LoopMsgService;
import com.meltabex.bglast.util.CheckDirExist;
import com.meltabex.bglast.util.HttpUtil;
import com.meltabex.bglast.util.ImageUtil;
import com.meltabex.bglast.util.NetUtil;
import com.meltabex.bglast.util.VerificationUtil;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login with e-mail and password, or with a WeChat or Facebook account (through Umeng). A
 * social account the server does not know yet goes on to RegistAuthActivity. On success the
 * session is filled and stored like registration does, the chat connection starts, MainActivity
 * opens and the welcome screen closes. SplashActivity logs in again with what is stored here.
 */
public class LoginActivity extends BaseActivity {
    private EditText account;
    private EditText password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ((TextView) findViewById(R.id.tv_back_title)).setText(R.string.login_title);
        findViewById(R.id.bt_back_mean).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.this.finish();
            }
        });
        account = (EditText) findViewById(R.id.et_login_account);
        password = (EditText) findViewById(R.id.et_login_password);
        findViewById(R.id.bt_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = account.getText().toString().trim();
                String pwd = password.getText().toString().trim();
                if (!VerificationUtil.e_mailVerifiy(email)) {
                    toast(R.string.errorgistuseremail);
                } else if (TextUtils.isEmpty(pwd)) {
                    toast(R.string.errorgistuserpwd);
                } else {
                    Map<String, String> cookie = new HashMap<String, String>();
                    cookie.put("userAccount", email);
                    cookie.put("password", pwd);
                    cookie.put("oid", "");
                    cookie.put("oid2", "");
                    login(userRequest(email, pwd), cookie, null);
                }
            }
        });
        findViewById(R.id.tv_login_forgot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(LoginActivity.this, ForgotPwdActivity.class);
            }
        });
        findViewById(R.id.bt_login_wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                authLogin(SHARE_MEDIA.WEIXIN);
            }
        });
        findViewById(R.id.bt_login_facebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                authLogin(SHARE_MEDIA.FACEBOOK);
            }
        });
    }

    /**
     * Asks the platform for its user. WeChat ("wx") gives a unionid ("uid", stored as "oid") and
     * an openid ("uid2", "oid2") and logs in with the openid; Facebook ("fb") gives a "uid"
     * ("oid"). These are the ids registration sends (see RegistAuthActivity, RegistPhoneActivity).
     */
    private void authLogin(final SHARE_MEDIA platform) {
        UMShareAPI.get(this).getPlatformInfo(this, platform, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA media) {
            }

            @Override
            public void onComplete(SHARE_MEDIA media, int action, Map<String, String> data) {
                boolean wx = platform == SHARE_MEDIA.WEIXIN;
                Intent regist = new Intent(LoginActivity.this, RegistAuthActivity.class);
                regist.putExtra("auth", wx ? "wx" : "fb");
                regist.putExtra("uid", wx ? data.get("unionid") : data.get("uid"));
                regist.putExtra("uid2", data.get("openid"));
                regist.putExtra("username", data.get("name"));
                // Umeng gives the gender as 男 (man) or 女 (woman)
                regist.putExtra("sex", String.valueOf("女".equals(data.get("gender")) ? Contants.WOMAN : Contants.MAN));
                Map<String, String> cookie = new HashMap<String, String>();
                cookie.put("password", "");
                cookie.put("oid", regist.getStringExtra("uid"));
                cookie.put("oid2", wx ? regist.getStringExtra("uid2") : "");
                login(authRequest(regist.getStringExtra("auth"), wx ? regist.getStringExtra("uid2") : regist.getStringExtra("uid")),
                        cookie, regist);
            }

            @Override
            public void onError(SHARE_MEDIA media, int action, Throwable t) {
                toast(R.string.login_auth_cancel);
            }

            @Override
            public void onCancel(SHARE_MEDIA media, int action) {
                toast(R.string.login_auth_cancel);
            }
        });
    }

    /**
     * Logs in on a worker thread. Status 1 stores cookie (with the user's id and name) and goes on
     * in doSome; otherwise a social login opens regist (its account is new), and a password login
     * is refused with a message.
     */
    private void login(final String[] request, final Map<String, String> cookie, final Intent regist) {
        showProgress(R.string.login_loading);
        new Thread() {
            @Override
            public void run() {
                int status = postLogin(request);
                disShowProgress();
                if (status == 1) {
                    cookie.put("userId", Contants.userID);
                    cookie.put("userName", Contants.userName);
                    Contants.setPreferencesKV(cookie);
                    handler.sendEmptyMessage(200);
                } else if (regist != null && status == 2) {
                    startActivity(regist);
                } else {
                    String text = getResources().getString(status == 2 ? R.string.login_error : R.string.errorloginserver);
                    handler.obtainMessage(1000, text).sendToTarget();
                }
            }
        }.start();
    }

    @Override
    public void doSome() {
        super.doSome();
        startSession(handler);
        openActivity(this, MainActivity.class);
        if (Contants.welactivity != null) {
            Contants.welactivity.finish();
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /** The login request for an e-mail (the registration account) and password. */
    static String[] userRequest(String email, String pwd) {
        return new String[]{Contants.SERVER_LOGIN + RequestAdd.LOGIN,
                "device=1&account=" + encode(email) + "&pwd=" + encode(pwd)};
    }

    /** The login request for a platform account: auth "wx" or "fb" and the id it registered with. */
    static String[] authRequest(String auth, String oid) {
        return new String[]{Contants.SERVER_LOGIN + RequestAdd.LOGIN_AUTH,
                "device=1&auth=" + auth + "&oid=" + encode(oid)};
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Posts request (path, body) and on status 1 fills the session from the reply: the fields
     * registration sets, plus what only login brings (gold, translation pages, visibility, prices,
     * the update offer, the payment switches and the sticker packs owned). Returns the status, 0
     * when there is no readable reply. Runs on a worker thread.
     */
    static int postLogin(String[] request) {
        try {
            JSONObject reply = new JSONObject(HttpUtil.visitHttpByPost(request[0], request[1]));
            int status = reply.getInt("status");
            if (status != 1) {
                return status;
            }
            Contants.token = reply.getString("token");
            JSONObject user = reply.getJSONObject("user");
            Contants.userName = user.getString("name");
            Contants.userID = user.getString("id");
            Contants.userIcon = ImageUtil.getImgBySize(user.getString("icon"), 80);
            Contants.userLevel = user.getInt("membership");
            if (user.has("simpleId")) {
                Contants.userSimpleId = user.getString("simpleId");
            }
            Contants.userGender = user.getInt("gender");
            Contants.userRole = user.getInt("role");
            Contants.iconTag = reply.getInt("icon_force");
            if (reply.has("bind_status")) {
                Contants.isBindPromoter = reply.getInt("bind_status") == 1;
            }
            Contants.userGold = (float) user.getDouble("gold");
            Contants.userAmount = user.getInt("amount");
            Contants.userActive = user.getInt("status") == 1;
            Contants.price_google = reply.getInt("price_google");
            Contants.price_human = reply.getInt("price_human");
            Contants.price_spot = (float) reply.getDouble("price_spot");
            Contants.upgradeV = reply.getInt("upgradeV");
            Contants.url = reply.getString("url");
            Contants.REALGIFT_BUTTON = reply.getBoolean("REALGIFT_BUTTON");
            Contants.GOOGLE_BTN = reply.getBoolean("GOOGLE_BTN");
            Contants.IS_GOOGLE_PLAY = reply.getBoolean("IS_GOOGLE_PLAY");
            JSONArray packs = reply.getJSONArray("faceMalls");
            Contants.faceMalls = new ArrayList<FaceMall>();
            for (int i = 0; i < packs.length(); i++) {
                FaceMall faceMall = new FaceMall();
                faceMall.setId(packs.getJSONObject(i).getString("id"));
                faceMall.setName(packs.getJSONObject(i).getString("name"));
                faceMall.setCapacity(packs.getJSONObject(i).getInt("capacity"));
                faceMall.setPermission("true");
                Contants.faceMalls.add(faceMall);
            }
            return 1;
        } catch (JSONException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Starts what a logged-in session runs, on the main thread: the chat connection (contacts and
     * websocket; NetUtil reports to handler), the heartbeat service and the download of the owned
     * sticker packs. isFinish is cleared first, as a logout leaves it set.
     */
    static void startSession(Handler handler) {
        Contants.isFinish = false;
        NetUtil.loadFriends(handler);
        Contants.context.startService(new Intent(Contants.context, LoopMsgService.class));
        CheckDirExist.isDirExist(Contants.context, Contants.faceMalls);
    }
}
