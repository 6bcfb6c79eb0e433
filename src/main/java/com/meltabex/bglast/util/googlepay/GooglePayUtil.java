/*
 * Runs a Google Play Billing flow for one-off (INAPP) products. init creates a BillingManager with
 * a listener. When setup finishes, product details for the given SKU list are queried and cached.
 * googlePay starts the purchase flow for a matching cached SKU. Each updated purchase is then
 * consumed; on a successful consume its JSON is saved to a file and posted to the app server for
 * verification. The server's status decides whether the file is deleted and which message the
 * handler gets, and the handler reports each outcome through sendLog. Calls must follow the order
 * init, setup finishing, then googlePay.
 */
package com.meltabex.bglast.util.googlepay;

import Logi.MyLog;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.meltabex.bglast.Contants;
import com.meltabex.bglast.util.HttpUtil;
import com.meltabex.bglast.util.Util;
import com.meltabex.bglast.util.googlepay.billing.BillingManager;
import com.meltabex.bglast.util.googlepay.billing.BillingProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class GooglePayUtil implements BillingProvider {




    /**
     * Object returned by getInstance, created on its first call and reused afterwards.
     */
    private GooglePayUtil instance;
    /**
     * SKU details from the last successful query; googlePay can only start purchases for SKUs
     * found here. The list is created in init and stays empty until the asynchronous query
     * returns.
     */
    List<SkuDetails> backSkuDetailsList;

    private BillingManager mBillingManager;
    String TAG = "MyGooglePay";
    private List<String> mSkuList;
    private BillingProvider mBillingProvider;
    private Context mContext;
    /**
     * Latest requested product id; every handler report includes it, so a report for an earlier
     * purchase shows the most recent id.
     */
    private String mPurchaseId;
    /**
     * Names the subdirectory for saved purchase files and is passed to consumeAsync.
     */
    private String UserId="";
    /**
     * Counts unknown-status replies across all sendPurchase calls; case 500 resends only while it
     * is below 3. Traced: replies 1 and 2 each trigger a resend, and reply 3 makes it 3 and stops,
     * so three requests in all.
     */
    private int google_requst_times = 0;

    /**
     * Saved files land at this base plus UserId, a separator, a random UUID and ".json".
     */
    public static String googleOrderFilePath = Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator +"Pkdating/googleorder"+File.separator;

    public GooglePayUtil getInstance(){

        if (instance == null){
            synchronized (GooglePayUtil.class){
                if (instance == null){
                    instance = new GooglePayUtil();
                }
            }
        }

        return instance;

    }


    /**
     * The context is cast to Activity, so it must be one. Creating the BillingManager starts the
     * chain that ends in onBillingClientSetupFinished.
     */
    public void init(Context context,List<String> skuList,String userId) {
        mContext = context;
        mSkuList = skuList;
        UserId = userId;
        backSkuDetailsList = new ArrayList<>();

        // getBillingManager goes through this provider, so every listener call below reaches
        // mBillingManager.
        mBillingProvider = this;
        mBillingManager = new BillingManager((Activity) mContext, new UpdateListener());

    }


    /**
     * 购买成功后的监听
     */
    private class UpdateListener implements BillingManager.BillingUpdatesListener {

        @Override
        public void onBillingClientSetupFinished() {

            // Only an OK reply with a non-empty list replaces the cache. An error, a null list or
            // an empty list leaves the earlier contents unchanged.
            mBillingProvider.getBillingManager().querySkuDetailsAsync(BillingClient.SkuType.INAPP,
                    mSkuList, new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                MyLog.e(TAG, "Unsuccessful query for type: INAPP");
                            } else if (skuDetailsList != null && skuDetailsList.size() > 0) {

                                backSkuDetailsList.clear();
                                backSkuDetailsList.addAll(skuDetailsList);

                                for (SkuDetails skuDetails : backSkuDetailsList) {
                                    MyLog.e(TAG, "查询到的商品ID: " + skuDetails.getSku());
                                }
                            } else {
                                MyLog.e(TAG, "没有要查询的产品: ");
                            }
                        }
                    });
        }

        @Override
        public void onConsumeFinished(String token, int result, Purchase purchase) {
            // Only an OK consume saves the purchase and sends it for verification; any other code
            // just logs and reports failure.
            if (result == BillingClient.BillingResponseCode.OK) {
                MyLog.e(TAG, "消耗成功: " + result);

                // A fresh UUID per consume gives each saved file a distinct name, so several
                // purchases by one user do not overwrite each other.
                String OrderName = UUID.randomUUID().toString();

                try{

                    // A failed write is only printed; verification still goes ahead with a path
                    // whose file may not exist.
                    Util.writetoFile(googleOrderFilePath + UserId, OrderName + ".json", purchase.getOriginalJson());

                }catch (Exception e){
                    e.printStackTrace();
                }


                sendLog("3：消耗成功，去服务端验证");

                // The raw purchase JSON travels as sendPurchase's orderId. The full file path goes
                // with it so sendPurchase can delete the file once the server settles the order.
                sendPurchase(purchase.getOriginalJson(), googleOrderFilePath + UserId + File.separator + OrderName + ".json");


            } else {
                MyLog.e(TAG, "消耗失败: " + result);
                sendLog("3：消耗失败");
            }
        }

        @Override
        public void onPurchasesUpdated(List<Purchase> purchaseList) {
            // Every purchase in the list is consumed whatever its state; the PURCHASED and PENDING
            // checks only log.
            for (Purchase purchase : purchaseList) {
                MyLog.e(TAG, "purchaseList: " + purchase.getOriginalJson());
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    //获取支付状态
                    MyLog.e(TAG, "购买成功，状态PURCHASED: " + purchase.getPurchaseState());
                } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                    MyLog.e(TAG, "购买成功，状态PENDING: " + purchase.getPurchaseState());
                }


                MyLog.e(TAG,"UserId: "+UserId);

                //开始消耗订单
                mBillingProvider.getBillingManager().consumeAsync(purchase.getPurchaseToken(), UserId, purchase);
                sendLog("2：购买成功，去消耗");
            }
        }
    }



    @Override
    public BillingManager getBillingManager() {
        return mBillingManager;
    }

    @Override
    public boolean isPremiumPurchased() {
        // Always false, whatever has been bought.
        return false;
    }

    /**
     * 拉起支付
     *
     * @param purchaseId 商品Id
     */
    public void googlePay(String purchaseId) {

        mPurchaseId = purchaseId;

        // With no match nothing happens and nothing is logged. If several cached entries share the
        // id, a flow is started for each one.
        for (SkuDetails backSkuDetails : backSkuDetailsList) {
            if (backSkuDetails.getSku().equals(mPurchaseId)) {
                mBillingProvider.getBillingManager().initiatePurchaseFlow(backSkuDetails, BillingClient.SkuType.INAPP);
                sendLog("1：开始购买:" + mPurchaseId);
            }
        }
    }

    /**
     * Codes 2 to 6 are posted by sendPurchase for settled server replies. 500 carries the order
     * data for a retry in its Bundle.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    // The report uses Contants.userID, not the UserId given to init.
                    String sendString = "Pay ****** USERID="+ Contants.userID+",机型="+ Build.MODEL+" Android "+ Build.VERSION.RELEASE+",Google：订单校验成功。purchaseId："+mPurchaseId;
                    sendLog(sendString);
                    break;
                case 3:

                    String sendString1 = "Pay ****** USERID="+ Contants.userID+",机型="+ Build.MODEL+" Android "+ Build.VERSION.RELEASE+",Google：订单校验不成功。purchaseId："+mPurchaseId;
                    sendLog(sendString1);
                    break;
                case 4:

                    String sendString2 = "Pay ****** USERID="+ Contants.userID+",机型="+ Build.MODEL+" Android "+ Build.VERSION.RELEASE+",Google：不存在此产品或用户。purchaseId："+mPurchaseId;
                    sendLog(sendString2);
                    break;
                case 5:
                    String sendString3 = "Pay ****** USERID="+ Contants.userID+",机型="+ Build.MODEL+" Android "+ Build.VERSION.RELEASE+",Google：该订单已处理过。purchaseId："+mPurchaseId;
                    sendLog(sendString3);
                    break;
                case 6:
                    String sendString4 = "Pay ****** USERID="+ Contants.userID+",机型="+ Build.MODEL+" Android "+ Build.VERSION.RELEASE+",Google：服务端接收的参数有异常。purchaseId："+mPurchaseId;
                    sendLog(sendString4);
                    break;
                case 500:
                    try{
                        Bundle bundle = msg.getData();
                        String orderId = bundle.getString("orderId");
                        String googleOrderPath = bundle.getString("googleOrderPath");
                        // A resend happens only for a non-empty order while the shared counter is
                        // under 3. A null orderId passes this check, and sendPurchase then treats
                        // it as empty.
                        if (!"".equals(orderId) && google_requst_times < 3){
                            sendPurchase(orderId, googleOrderPath);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    // Logged for every 500 message, whether or not a resend was made.
                    String sendString5 = "Pay ****** USERID="+ Contants.userID+",机型="+ Build.MODEL+" Android "+ Build.VERSION.RELEASE+",Google：订单校验不成功:500。purchaseId："+mPurchaseId;
                    sendLog(sendString5);

                    break;

            }
        }
    };
    /**
     * 发送购买请求
     * @param orderId 订单号
     * @param googleOrderPath 因为需要删除本地缓存的订单文件
     */
    private void sendPurchase(String orderId, final String googleOrderPath) {

        // An empty or null purchase JSON sends no request: the file is deleted and the failure
        // report (message 3) is posted.
        if (null == orderId || "".equals(orderId)){
            Util.delFile(googleOrderPath);
            handler.sendEmptyMessage(3);
            return;
        }



        final String path = Contants.SERVER_LOGIN+"google/callBack?";

        // userId and otherId both carry Contants.userID. jsonPurchaseInfo carries the purchase
        // JSON.
        final String data = "device=1&userId="+ Contants.userID+"&otherId="+ Contants.userID+"&jsonPurchaseInfo="+orderId;
        MyLog.i("MyLog1","往本地服务器发送订单"+path+data);
        new Thread() {

            public void run() {

                // The request runs on a new thread, and results return only through handler
                // messages.
                String str = HttpUtil.visitHttpByPost(path, data);
                JSONObject jo;
                try {
                    jo = new JSONObject(str);
                    // Status 1 deletes the file and posts 2. Status 2 keeps the file and posts 3.
                    // Statuses 3, 4, 5 and 6 delete the file and post 4, 5, 6 and 3. Any other
                    // status counts a retry and posts 500.
                    switch (jo.getInt("status")){
                        case 1:
                            //成功，并删除本地文件，结束
                            Util.delFile(googleOrderPath);
                            handler.sendEmptyMessage(2);
                            MyLog.i("MyLog1", "1订单验证成功,删除文件："+orderId);
                            break;
                        case 2:
                            MyLog.i("MyLog1", "2失败："+orderId);
                            handler.sendEmptyMessage(3);
                            break;
                        case 3:
                            MyLog.i("MyLog1", "3失败,删除文件："+orderId);
                            //失败，并删除本地文件，结束

                            Util.delFile(googleOrderPath);
                            handler.sendEmptyMessage(4);
                            break;
                        case 4:

                            Util.delFile(googleOrderPath);
                            MyLog.i("MyLog1", "4失败,删除文件："+orderId);
                            handler.sendEmptyMessage(5);
                            break;
                        case 5:
                            Util.delFile(googleOrderPath);
                            MyLog.i("MyLog1", "5失败,删除文件："+orderId);
                            handler.sendEmptyMessage(6);
                            break;

                        case 6:

                            System.out.println("666666666"+googleOrderPath);

                            Util.delFile(googleOrderPath);
                            MyLog.i("MyLog1", "5失败,删除文件："+orderId);
                            handler.sendEmptyMessage(3);
                            break;
                        default:
                            //失败，500,继续请求
                            MyLog.i("MyLog1", "500失败"+orderId);
                            // The counter is raised on the worker thread before the retry message
                            // is posted.
                            google_requst_times++;
                            Message msg = new Message();
                            msg.what = 500;
                            Bundle bundle = new Bundle();
                            bundle.putString("orderId",orderId);
                            bundle.putString("googleOrderPath",googleOrderPath);
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                            break;
                    }
                } catch (Exception e) {
                    MyLog.i("MyLog1", "533333失败"+orderId);
                    e.printStackTrace();
                }

            }

        }.start();

    }
    /**
     * 状态统计
     * @param logStr，统计字符串
     */
    private void sendLog(String logStr){
        // Reporting is fire-and-forget on its own thread; the reply's status is parsed but no case
        // acts on it.
        final String path = "http://www.logs.example/client/logpp?";
        // logStr is appended to the form body exactly as given.
        final String data = "device=1&log="+logStr;
        new Thread() {

            public void run() {

                String str = HttpUtil.visitHttpByPost(path, data);
                JSONObject jo;
                try {
                    jo = new JSONObject(str);
                    switch (jo.getInt("status")){
                        case 1:
                            //成功
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }.start();

    }


}
