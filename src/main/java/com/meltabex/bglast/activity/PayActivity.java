/*
 * Shows the payment choices for a purchase whose details arrive as intent extras. The PayPal row
 * forwards those extras to PaypalActivity for a result. The Google row hands the intent's product
 * id to a GooglePayUtil that onCreate sets up with a fixed product list and the current user. That
 * setup runs before the click listeners can fire, so googlePayUtil is always set when
 * toBuyGooglePay runs. A separate WeChat route posts a request body on a worker thread, returns
 * the reply to the main-thread handler as message 7, parses it to JSON and fills a PayReq for the
 * WeChat SDK; getPath builds such form bodies from the stored extras.
 */
package com.meltabex.bglast.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;
import com.meltabex.bglast.util.HttpUtil;
import com.meltabex.bglast.util.googlepay.GooglePayUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值界面
 */
public class PayActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Row that opens the PayPal web checkout; clicking it gives it the pressed background and
     * resets the Google row to the normal one, and the Google click does the reverse.
     */
    private LinearLayout Paypal;
    private LinearLayout GooglePay;
    private static final String WX_APPID = "YOUR_WECHAT_APP_ID";
    IWXAPI mWxApi = null;
    private String money;
    private String longTime;//时长
    /**
     * Selects the kind of purchase in getPath: 1 adds balance, 2 buys a VIP membership, 4
     * transfers balance, and any other value is treated like 1.
     */
    private int sign;
    private String type;
    private String TransBalance;
    private String purchaseId;
    private static final int SDK_PAY_FLAG = 0x000b;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        // Created with no app id; goWeChatPay registers WX_APPID just before each payment request
        // is sent.
        mWxApi = WXAPIFactory.createWXAPI(this, null);
        Button bt_back_mean = (Button) findViewById(R.id.bt_back_mean);
        bt_back_mean.setBackgroundResource(R.drawable.back);
        bt_back_mean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tv_Title = (TextView) findViewById(R.id.tv_back_title);
        tv_Title.setText(getResources().getString(R.string.payment_method));
        //初始化谷歌支付
        InitializationGooglePay();
        Paypal = (LinearLayout) findViewById(R.id.ll_pay_paypal);
        GooglePay = (LinearLayout) findViewById(R.id.ll_pay_google);
        Paypal.setOnClickListener(this);
        GooglePay.setOnClickListener(this);
        // Extras are read only when a user id is set; otherwise every purchase field stays null
        // and neither row's visibility is changed from the layout.
        if (null != Contants.userID) {
            Intent intent = getIntent();
            money = intent.getStringExtra("MONEY");
            // 3 is the value used when the caller sent no SIGN; it matches no named case, so
            // getPath builds an add-balance body for it.
            sign = intent.getIntExtra("SIGN", 3);
            longTime = intent.getStringExtra("LONG");
            type = intent.getStringExtra("TYPE");
            TransBalance = intent.getStringExtra("TRANSBALANCE");
            purchaseId = intent.getStringExtra("PURCHASEID");
            // The Google row appears only when a non-empty product id was passed and both
            // Contants.IS_GOOGLE_PLAY and Contants.GOOGLE_BTN are true; every other combination
            // hides it.
            if (purchaseId == null || purchaseId.equals("")) {
                GooglePay.setVisibility(View.GONE);
            } else {
                if (Contants.IS_GOOGLE_PLAY && Contants.GOOGLE_BTN) {
                    GooglePay.setVisibility(View.VISIBLE);
                } else {
                    GooglePay.setVisibility(View.GONE);
                }
            }
            if (Contants.IS_ONLY_GOOGLE_PAY) {
                //只有谷歌支付
                Paypal.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_pay_paypal:
                Paypal.setBackgroundResource(R.drawable.pay_button_press_shape);
                GooglePay.setBackgroundResource(R.drawable.pay_button_shape);
                // Passes every purchase extra except PURCHASEID, because the web checkout builds
                // its own URL from these values; PaypalActivity returns RESULT_OK with CHECK 10
                // when its back button is used.
                Intent intent = new Intent(PayActivity.this, PaypalActivity.class);
                intent.putExtra("MONEY", money);
                intent.putExtra("SIGN", sign);
                intent.putExtra("TYPE", type);
                intent.putExtra("LONG", longTime);
                intent.putExtra("TRANSBALANCE", TransBalance);
                startActivityForResult(intent, 0);
                break;
            case R.id.ll_pay_google:
                Paypal.setBackgroundResource(R.drawable.pay_button_shape);
                GooglePay.setBackgroundResource(R.drawable.pay_button_press_shape);
                toBuyGooglePay();
                break;
        }
    }

    /**
     * 微信支付服务器通信
     */
    private void weChatPay(final String path) {
        // The body is prepared by the caller, for example a string from getPath, and is posted
        // unchanged.
        final String requestData = path;
        showProgress(R.string.loading);
        // The HTTP call runs off the main thread, and its reply is handed to the handler because
        // the progress dialog and the SDK call are driven from there.
        new Thread() {
            public void run() {
                try {
                    final String responseData = HttpUtil.visitHttpByPost(Contants.SERVER_LOGIN + "wx/sign/", requestData);
                    Message msg = new Message();
                    msg.obj = responseData;
                    msg.what = 7;
                    handler.sendMessage(msg);
                } catch (final Exception e) {
                    e.printStackTrace();
                    disShowProgress();
                }
            }
        }.start();
    }

    /**
     * Created with no looper argument while the activity is being built, so it is bound to the
     * main thread and handleMessage runs there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    disShowProgress();
                    break;
                case 7:
                    disShowProgress();
                    String responseData = msg.obj.toString();
                    System.out.println("responsedata:" + responseData);
                    // If the reply is not valid JSON this stays null and goWeChatPay receives
                    // null.
                    JSONObject wechatResponseData = null;
                    try {
                        wechatResponseData = new JSONObject(responseData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    goWeChatPay(wechatResponseData);
                    break;
            }
        }
    };

    /**
     * 微信支付的具体操作
     */
    public void goWeChatPay(JSONObject jsonObject) {
        mWxApi.registerApp(WX_APPID);
        if (mWxApi != null) {
            PayReq req = new PayReq();
            req.appId = WX_APPID;
            // getString throws when a key is missing, and a null object throws too; the catch
            // leaves the remaining fields unset and the request is still sent.
            try {
                req.partnerId = jsonObject.getString("partnerid");
                req.prepayId = jsonObject.getString("prepayid");
                req.nonceStr = jsonObject.getString("noncestr");
                req.timeStamp = jsonObject.getString("timestamp");
                req.packageValue = jsonObject.getString("package");
                req.sign = jsonObject.getString("sign");
            } catch (Exception e) {
                e.printStackTrace();
            }

            mWxApi.sendReq(req);
        }
    }


    /**
     * 依据花费的方式，确定要访问的服务器的动态URL
     */
    private String getPath(String payment) {
        // Returns "" when a required value is missing, and finish() is called in that case as
        // well. Example: sign 2, money "30", type "1" and longTime "3" give
        // "income=30&token=…&type=2&payment=P&transBalance=0&membership=1&month=3&customId=…".
        String path = "";
        switch (sign) {
            case 1:// 增加花费
                if (money != null && Contants.userID != null && !"".equals(Contants.userID)) {
                    path = "income=" + money + "&token=" + Contants.token + "&type=1&payment=" + payment + "&transBalance=0&membership=0&month=0&customId="
                            + Contants.userID;
                } else {
                    finish();
                }
                break;
            case 2:// 花费成为VIP
                if (money != null && Contants.userID != null && !"".equals(Contants.userID) && type != null) {
                    path = "income=" + money + "&token=" + Contants.token + "&type=2&payment=" + payment + "&transBalance=0&membership="
                            + type + "&month=" + longTime
                            + "&customId=" + Contants.userID;
                } else {
                    finish();
                }
                break;
            // sign 4 is sent to the server as type=3 with the passed transfer balance. type must
            // also be non-null here, although it is not written into this body.
            case 4:
                if (money != null && Contants.userID != null && !"".equals(Contants.userID) && type != null && TransBalance != null) {
                    path = "income=" + money + "&token=" + Contants.token + "&type=3&payment=" + payment + "&transBalance=" + TransBalance + "&membership=0&month=0"
                            + "&customId=" + Contants.userID;
                } else {
                    finish();
                }

                break;
            default:// 增加花费
                if (money != null && Contants.userID != null && !"".equals(Contants.userID)) {
                    path = "income=" + money + "&token=" + Contants.token + "&type=1&payment=" + payment + "&transBalance=0&membership=0&month=0&customId="
                            + Contants.userID;
                } else {
                    finish();
                }
                break;
        }
        return path;
    }

    /*------------------谷歌支付代码---------------------*/
    private GooglePayUtil googlePayUtil;
    /**
     * Every product id here is copied into googlePurchaseIdList and given to the billing helper at
     * initialisation.
     */
    private static final String[] purchaseIdList = {"com.papadating.upgrade.svip.99", "com.papadating.upgrade.svip.249",
            "com.papadating.upgrade.150", "com.papadating.upgrade.90", "com.papadating.upgrade.50", "com.papadating.upgrade.20",
            "com.papadating.gold.200", "com.papadating.gold.100", "com.papadating.gold.50", "com.papadating.gold.20",
            "com.bgcupid3.trans.199", "com.bgcupid3.trans.399"
    };
    List<String> googlePurchaseIdList = new ArrayList<>();

    public void InitializationGooglePay() {
        // Runs once per activity instance from onCreate, so each id is added a single time.
        for (String item : purchaseIdList) {
            googlePurchaseIdList.add(item);
        }
        googlePayUtil = new GooglePayUtil().getInstance();
        // Contants.userID is passed as it is at creation time, which may still be null.
        googlePayUtil.init(this, googlePurchaseIdList, Contants.userID);
    }

    //点击购买
    private void toBuyGooglePay() {
        //购买的ID
        googlePayUtil.googlePay(purchaseId);
    }
}
