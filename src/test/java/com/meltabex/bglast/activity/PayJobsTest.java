/*
 * Tests the payment screen, reached from the gold, transfer and upgrade menus, against a new stub
 * server for each test. The Google Play tests use a test hook on the billing client to decide
 * whether a purchase completes. They then check the order file written under the user's order
 * directory, and wait for the server's receipt check to credit the account and delete that file.
 * Order files are then seeded on the device so the app's resend pass runs over them. This shows
 * that a repeated order is not credited again and that a rejected one stays on disk. The PayPal
 * test checks the exact payment-page URL and that loading the page credits nothing.
 */
package com.meltabex.bglast.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;
import com.meltabex.bglast.TestServer;
import com.meltabex.bglast.util.Util;
import com.meltabex.bglast.util.Util4Request;
import com.meltabex.bglast.util.googlepay.GooglePayUtil;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;
import stubserver.StubServer;

/**
 * Paying on the payment screen: Google Play through the billing stand-in, the order file and the
 * server's receipt check, and PayPal's payment page.
 */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        // Contants is static and shared by later tests in the same process, so the flag that the
        // PayPal test turns off is set back here.
        Contants.IS_GOOGLE_PLAY = true;
        TestServer.stop(server);
    }

    private static String payPalUrl(Activity payPal) {
        // The URL is read from the web view's shadow, so no page is actually loaded by the view.
        return shadowOf((WebView) payPal.findViewById(R.id.wb_paypal)).getLastLoadedUrl();
    }

    @Test
    public void googlePlayWithoutAPurchaseCreditsNothing() throws Exception {
        Activity main = TestServer.startLoggedIn("anna@example.com");
        main.findViewById(R.id.menu_getgold).performClick();
        GoldActivity gold = TestServer.open(main, GoldActivity.class);
        gold.findViewById(R.id.select_gole_two).performClick();
        PayActivity pay = TestServer.open(gold, PayActivity.class);
        // For anna the PayPal row is hidden. The PayPal test sets lena's bindStatus to 1 and sees
        // the Google row hidden instead.
        assertEquals(View.GONE, pay.findViewById(R.id.ll_pay_paypal).getVisibility());
        pay.findViewById(R.id.ll_pay_google).performClick();
        // No purchase was queued with the billing hook. After the main looper is drained, gold
        // stays at 100 on both server and client, and no order file exists.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(100, server.store.byAccount("anna@example.com").gold, 0);
        assertEquals(100, Contants.userGold, 0);
        assertTrue(Util.getAllFiles(GooglePayUtil.googleOrderFilePath + Contants.userID).isEmpty());
    }

    @Test
    public void googlePlayPurchaseIsCreditedOnceAndLeftoverOrdersAreResent() throws Exception {
        MainActivity main = (MainActivity) TestServer.startLoggedIn("anna@example.com");
        main.findViewById(R.id.menu_getTransPage).performClick();
        TypeActivity type = TestServer.open(main, TypeActivity.class);
        type.findViewById(R.id.select_trans_five).performClick();
        PayActivity pay = TestServer.open(type, PayActivity.class);
        File orders = new File(GooglePayUtil.googleOrderFilePath + Contants.userID);
        // Queues one purchase, with this id, that the billing client will report as completed.
        BillingClient.completeNextPurchaseForTest("stand-in-test-1");
        File written;
        String order;
        // Without holding the store, the server could credit the order and delete the file before
        // listFiles found it, and the read below would fail.
        synchronized (server.store) { // the server takes the receipt only after this block
            pay.findViewById(R.id.ll_pay_google).performClick();
            TestServer.waitFor(() -> orders.listFiles() != null && orders.listFiles().length == 1);
            written = orders.listFiles()[0];
            order = Util.getStringFromSD(written.getPath());
        }
        // The saved order names the product for the fifth transfer option chosen above.
        assertTrue(order.contains("\"productId\":\"com.bgcupid3.trans.199\""));
        // Success shows in two ways: the balance reaches 5200, and the order file is deleted.
        TestServer.waitFor(() -> Contants.userAmount == 5200 && !written.exists());
        assertEquals("5200", ((TextView) type.findViewById(R.id.user_transpage)).getText().toString());
        assertFalse(written.exists());

        // Orders left on the device: the one just credited, a paid one never sent, a forged one.
        String dir = main.lo.filePath + Contants.userID;
        // again.json repeats the order already credited, paid.json differs only in its purchase
        // id, and forged.json carries an id the server has no purchase for.
        Util.writetoFile(dir, "again.json", order);
        Util.writetoFile(dir, "paid.json", order.replace("stand-in-test-1", "stand-in-test-2"));
        Util.writetoFile(dir, "forged.json", order.replace("stand-in-test-1", "forged-1"));
        // Moving the main looper's clock on ten seconds lets the app's delayed resend of stored
        // orders run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // The balance ends at 10400, which is 5200 plus 5200. So only paid.json added credit;
        // crediting the repeated order too would have given 15600.
        TestServer.waitFor(() -> !new File(dir, "again.json").exists() && !new File(dir, "paid.json").exists()
                && Contants.userAmount == 10400);
        assertEquals(10400, server.store.byAccount("anna@example.com").amount);
        assertEquals(10400, Contants.userAmount);
        assertTrue(new File(dir, "forged.json").exists());
    }

    @Test
    public void payPalOpensThePaymentPageAndCreditsNothing() throws Exception {
        Store.User lena = server.store.byAccount("lena@example.com");
        // The store user is changed before login, so the app sees bindStatus 1 and offers PayPal
        // instead of Google Play.
        lena.bindStatus = 1;
        Activity main = TestServer.startLoggedIn("lena@example.com");
        main.findViewById(R.id.menu_getgold).performClick();
        GoldActivity gold = TestServer.open(main, GoldActivity.class);
        gold.findViewById(R.id.select_gole_five).performClick();
        PayActivity pay = TestServer.open(gold, PayActivity.class);
        assertEquals(View.GONE, pay.findViewById(R.id.ll_pay_google).getVisibility());
        pay.findViewById(R.id.ll_pay_paypal).performClick();
        String url = payPalUrl(TestServer.open(pay, PaypalActivity.class));
        // The expected URL carries the session token and user id that were set at login.
        assertEquals(Contants.SERVER_PAYPAL + "?income=500&token=" + Contants.token
                + "&type=1&payment=3&membership=0&month=0&customId=" + Contants.userID, url);
        // Fetching the page without paying returns the no-payment text.
        assertTrue(new Util4Request().get4String(url).contains("No payment was made"));

        // The upgrade path is run with the Google Play flag off. Confirming its dialog leads to
        // the PayPal screen.
        Contants.IS_GOOGLE_PLAY = false;
        main.findViewById(R.id.menu_upgrade).performClick();
        UpdateVipActivity update = TestServer.open(main, UpdateVipActivity.class);
        update.findViewById(R.id.update_blue_select_3).performClick();
        update.findViewById(R.id.bt_update_lanzuan).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.diy_dialog_positive).performClick();
        url = payPalUrl(TestServer.open(update, PaypalActivity.class));
        // Only part of the URL is matched, and the URL is passed as the assertion message so a
        // failure shows what was loaded.
        assertTrue(url, url.contains("?income=50&token=" + Contants.token + "&type=2&payment=3&membership=1&month=3&"));
        assertTrue(new Util4Request().get4String(url).contains("No payment was made"));
        // After two unpaid page loads, lena still has no gold and level 0.
        assertEquals(0, lena.gold, 0);
        assertEquals(0, lena.level());
    }
}
