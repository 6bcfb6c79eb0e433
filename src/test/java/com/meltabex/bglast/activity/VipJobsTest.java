/*
 * Checks where each purchase screen sends the user by reading, from the Robolectric shadow, the
 * next activity each click starts, without running that activity. started names the screen a click
 * opens, pay takes the next started intent and asserts it targets PayActivity, and assertOffer
 * checks the price, kind and product extras that PayActivity receives. getNextStartedActivity
 * consumes each intent it returns, so every click is paired with exactly one read of the queue.
 */
package com.meltabex.bglast.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.meltabex.bglast.R;
import com.meltabex.bglast.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * The membership page and the screens that sell membership, gold and translation pages, each
 * handing its offer on to the payment screen.
 */
@RunWith(RobolectricTestRunner.class)
public class VipJobsTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
    }

    /**
     * The intent returned is removed from the shadow's queue, so consecutive calls each see what
     * their own click started; if the click started nothing, the null intent throws
     * NullPointerException.
     */
    private static String started(Activity activity, int clicked) {
        activity.findViewById(clicked).performClick();
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** The payment screen activity started, with its extras. */
    private static Intent pay(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Fails when the click opened some screen other than the payment one.
        assertEquals(PayActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void assertOffer(Intent pay, String money, int sign, String purchaseId) {
        assertEquals(money, pay.getStringExtra("MONEY"));
        // With a default of 0, a missing SIGN fails against each expected value used here: 1, 2 or
        // 4.
        assertEquals(sign, pay.getIntExtra("SIGN", 0));
        assertEquals(purchaseId, pay.getStringExtra("PURCHASEID"));
    }

    @Test
    public void membershipPageOpensUpgradeGoldPagesAndStickers() throws Exception {
        Activity main = TestServer.startLoggedIn("anna@example.com");
        main.findViewById(R.id.menu_getVIP).performClick();
        VIPActivity vip = TestServer.open(main, VIPActivity.class);
        // Each entry is read back before the next one is clicked, so the four clicks do not mix up
        // their started screens.
        assertEquals(UpdateVipActivity.class.getName(), started(vip, R.id.ll_vip_upgrade));
        assertEquals(GoldActivity.class.getName(), started(vip, R.id.ll_vip_getgold));
        assertEquals(TypeActivity.class.getName(), started(vip, R.id.ll_vip_gettranspage));
        assertEquals(FaceMallActivity.class.getName(), started(vip, R.id.ll_vip_facemall));
    }

    @Test
    public void upgradeGoesToPaymentWithTheChosenTierAndMonths() throws Exception {
        Activity main = TestServer.startLoggedIn("anna@example.com");
        main.findViewById(R.id.menu_upgrade).performClick();
        UpdateVipActivity update = TestServer.open(main, UpdateVipActivity.class);
        // With no length chosen the blue button starts nothing, so the queue stays empty.
        update.findViewById(R.id.bt_update_lanzuan).performClick();
        assertNull(shadowOf(update).getNextStartedActivity());

        // The extras carry the tier and the months as strings, TYPE "1" and LONG "6" for six
        // months of this tier, with SIGN 2 for upgrades.
        update.findViewById(R.id.update_blue_select_6).performClick();
        update.findViewById(R.id.bt_update_lanzuan).performClick();
        Intent blue = pay(update);
        assertOffer(blue, "90", 2, "com.papadating.upgrade.90");
        assertEquals("1", blue.getStringExtra("TYPE"));
        assertEquals("6", blue.getStringExtra("LONG"));

        // The crown tab has its own month options, with the 12-month one hidden; its button sends
        // TYPE "2".
        update.findViewById(R.id.ll_vip_update_huangguan).performClick();
        assertEquals(View.GONE, update.findViewById(R.id.update_huang_select_12).getVisibility());
        update.findViewById(R.id.update_huang_select_1).performClick();
        update.findViewById(R.id.bt_update_huangguan).performClick();
        Intent crown = pay(update);
        assertOffer(crown, "99", 2, "com.papadating.upgrade.svip.99");
        assertEquals("2", crown.getStringExtra("TYPE"));
        assertEquals("1", crown.getStringExtra("LONG"));
    }

    @Test
    public void goldAndTranslationPagesGoToPayment() throws Exception {
        Activity main = TestServer.startLoggedIn("anna@example.com");
        main.findViewById(R.id.menu_getgold).performClick();
        GoldActivity gold = TestServer.open(main, GoldActivity.class);
        // The balance is shown as a decimal, 100.0.
        assertEquals("100.0", ((TextView) gold.findViewById(R.id.user_gold)).getText().toString());
        // Only four gold packages are offered; the fifth is hidden.
        assertEquals(View.GONE, gold.findViewById(R.id.ll_gold_five).getVisibility());
        gold.findViewById(R.id.select_gole_one).performClick();
        // Gold offers carry SIGN 1, e.g. 20 for the first package and 200 for the fourth.
        assertOffer(pay(gold), "20", 1, "com.papadating.gold.20");
        gold.findViewById(R.id.select_gole_four).performClick();
        assertOffer(pay(gold), "200", 1, "com.papadating.gold.200");

        main.findViewById(R.id.menu_getTransPage).performClick();
        TypeActivity type = TestServer.open(main, TypeActivity.class);
        type.findViewById(R.id.select_trans_five).performClick();
        Intent pages = pay(type);
        // Translation offers carry SIGN 4 and a TRANSBALANCE extra: 5200 for the fifth option,
        // 30000 for the first.
        assertOffer(pages, "199", 4, "com.bgcupid3.trans.199");
        assertEquals("5200", pages.getStringExtra("TRANSBALANCE"));
        type.findViewById(R.id.select_trans_one).performClick();
        pages = pay(type);
        // The first translation option is expected with an empty product id.
        assertOffer(pages, "999", 4, "");
        assertEquals("30000", pages.getStringExtra("TRANSBALANCE"));
    }
}
