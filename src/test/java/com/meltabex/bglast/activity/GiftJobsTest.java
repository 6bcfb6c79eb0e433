/*
 * Exercises sending and receiving gifts under Robolectric against a stub server started anew for
 * each test, driving screens by clicks and touch events and checking the store's gift records,
 * users' gold, toasts and started intents. page() is the common entry: it waits for the home
 * screen's online list, clicks the row with the given name and waits until the user page's gift
 * button has a listener; giftScreen() goes on from there to the gift grid once its eight first
 * gifts are in. Dialog buttons are pressed on whichever dialog showed last, so each ok() call must
 * come right after the click that opened that dialog.
 */
package com.meltabex.bglast.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;
import com.meltabex.bglast.TestServer;
import com.meltabex.bglast.bean.OnlineInfo;
import com.meltabex.bglast.service.LoopMsgService;
import com.meltabex.bglast.widget.MainTopRightDialog;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pl.droidsonroids.gif.GifDrawable;
import stubserver.StubServer;
import stubserver.Store;

/** Virtual and real gifts sent from a user's page and from the chat, and the box of gifts received. */
@RunWith(RobolectricTestRunner.class)
public class GiftJobsTest {
    /**
     * Started in setUp and stopped in tearDown; tests reach its store directly to seed gifts and
     * users and to check records and gold.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
    }

    private static int count(View list) {
        // A grid or list with no adapter yet counts as empty, so waits can poll it before the
        // screen has loaded anything.
        AdapterView<?> v = (AdapterView<?>) list;
        return v.getAdapter() == null ? 0 : v.getAdapter().getCount();
    }

    private static String toast() {
        // Returns null until any toast has been shown, which the waits use as the sign that a send
        // has finished.
        return ShadowToast.getLatestToast() == null ? null : ShadowToast.getTextOfLatestToast();
    }

    private static void ok(int button) {
        // Clicks a button by id on the most recent dialog only, so calls must follow the order in
        // which dialogs open.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    /** The page of the user called name, opened from the home screen's list. */
    static UserPageActivity page(Activity main, String name) throws Exception {
        // Waits for at least one row, then clicks every row whose name matches, so a name held by
        // two rows would start two pages.
        AdapterView<?> online = (AdapterView<?>) main.findViewById(R.id.lv_online);
        TestServer.waitFor(() -> count(online) > 0);
        for (int i = 0; i < count(online); i++) {
            if (name.equals(((OnlineInfo) online.getAdapter().getItem(i)).getName())) {
                online.performItemClick(null, i, i);
            }
        }
        UserPageActivity page = TestServer.open(main, UserPageActivity.class);
        // Waiting for the listener means the gift button responds as soon as a test clicks it.
        TestServer.waitFor(() -> page.findViewById(R.id.bt_user_page_gift).hasOnClickListeners());
        return page;
    }

    private GiftActivity giftScreen(String to) throws Exception {
        UserPageActivity page = page(TestServer.startLoggedIn("tom@example.com"), to);
        page.findViewById(R.id.bt_user_page_gift).performClick();
        GiftActivity gift = TestServer.open(page, GiftActivity.class);
        // Waiting for eight items means the grid's first page has arrived before any gift is
        // picked.
        TestServer.waitFor(() -> count(gift.findViewById(R.id.gd_gift)) == 8);
        return gift;
    }

    private Store.GiftRecord lastGift() {
        // The newest record is the one the last send appended; with no records this index is -1
        // and get throws.
        return server.store.giftRecords.get(server.store.giftRecords.size() - 1);
    }

    private Store.User user(String name) {
        return server.store.byEmail(name + "@example.com");
    }

    @Test
    public void giftOfAChosenCategoryAndCountIsPaidInGold() throws Exception {
        GiftActivity gift = giftScreen("Anna");
        // The centre button starts the category chooser for a result; the test builds that chooser
        // from the same intent, clicks the love category and hands its result code and intent
        // back, after which the grid reloads with that category's three gifts.
        gift.findViewById(R.id.iv_gift_center).performClick();
        Intent pick = shadowOf(gift).getNextStartedActivityForResult().intent;
        MainTopRightDialog types = Robolectric.buildActivity(MainTopRightDialog.class, pick).setup().get();
        types.findViewById(R.id.tv_gift_type_love).performClick();
        shadowOf(gift).receiveResult(pick, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
        View grid = gift.findViewById(R.id.gd_gift);
        TestServer.waitFor(() -> count(grid) == 3);
        assertEquals(gift.getString(R.string.gift_type_love),
                ((TextView) gift.findViewById(R.id.tv_gift_back_title)).getText().toString());

        ((AdapterView<?>) grid).performItemClick(null, 2, 2);
        Dialog give = ShadowDialog.getLatestDialog();
        give.findViewById(R.id.give_gift_minus).performClick();
        give.findViewById(R.id.give_gift_plus).performClick();
        give.findViewById(R.id.give_gift_positive).performClick();
        TestServer.waitFor(() -> toast() != null);
        assertEquals(gift.getString(R.string.sendgiftsuccess), toast());
        Store.GiftRecord sent = lastGift();
        assertEquals(user("anna").id, sent.to);
        assertEquals("3", sent.gid);
        assertEquals(2, sent.num);
        // The delta of 0 means the sender's gold must be exactly zero after paying.
        assertEquals(0, user("tom").gold, 0);
    }

    @Test
    public void aSecondPullBeforeTheAnswerShowsNoGiftTwice() throws Exception {
        UserPageActivity page = page(TestServer.startLoggedIn("tom@example.com"), "Anna");
        GiftActivity gift;
        // A slow server: it answers only after the user has pulled for more.
        synchronized (server.store) {
            page.findViewById(R.id.bt_user_page_gift).performClick();
            gift = TestServer.open(page, GiftActivity.class);
            View pull = gift.findViewById(R.id.gift_foot_pull_refresh);
            long t = SystemClock.uptimeMillis();
            // A 400-pixel drag upward on the footer, from y 300 to -100, then a release, all with
            // the same timestamp.
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 260, 0));
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, -100, 0));
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, -100, 0));
        }
        // Waits until no live thread's class name begins with GiftActivity's, which covers the
        // screen's nested and anonymous Thread subclasses, so both requests have been answered.
        TestServer.waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(thread -> thread.getClass().getName().startsWith(GiftActivity.class.getName())));
        shadowOf(Looper.getMainLooper()).idle();
        // Still eight: the answer to the second pull put no gift in the grid a second time.
        assertEquals(8, count(gift.findViewById(R.id.gd_gift)));
    }

    @Test
    public void withoutEnoughGoldGiftsOfferGoldAndSendNothing() throws Exception {
        // Gold is set to 40, short of the chosen gift's price, so confirming opens the paygold
        // prompt instead of sending.
        user("tom").gold = 40;
        GiftActivity gift = giftScreen("Anna");
        ((AdapterView<?>) gift.findViewById(R.id.gd_gift)).performItemClick(null, 2, 2);
        ok(R.id.give_gift_positive);
        assertEquals(gift.getString(R.string.paygold),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.diy_dialog_message)).getText().toString());
        ok(R.id.diy_dialog_positive);
        // Confirming the prompt starts the gold purchase screen.
        assertEquals(GoldActivity.class.getName(), shadowOf(gift).getNextStartedActivity().getComponent().getClassName());

        gift.findViewById(R.id.bt_gift_news).performClick();
        RealGiftActivity real = TestServer.open(gift, RealGiftActivity.class);
        TestServer.waitFor(() -> count(real.findViewById(R.id.lv_real_gift)) == 3);
        ((AdapterView<?>) real.findViewById(R.id.lv_real_gift)).performItemClick(null, 0, 0);
        RealGiftInfoActivity info = TestServer.open(real, RealGiftInfoActivity.class);
        info.findViewById(R.id.btn_send_real_gift).performClick();
        ok(R.id.diy_dialog_positive);
        // The second confirmation is what starts the gold screen; after it the record count is
        // still 1 and gold still 40.
        ok(R.id.diy_dialog_positive);
        assertEquals(GoldActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, server.store.giftRecords.size());
        assertEquals(40, user("tom").gold, 0);
    }

    @Test
    public void chatGiftsSendCountsAndPlayTheAnimation() throws Exception {
        UserPageActivity page = page(TestServer.startLoggedIn("tom@example.com"), "Anna");
        page.findViewById(R.id.bt_user_page_chat).performClick();
        ChatActivity chat = TestServer.open(page, ChatActivity.class);
        chat.findViewById(R.id.btn_chat_function).performClick();
        // The function pager is filled after the button click, so the wait searches it until a
        // view reading "Gift" appears.
        TestServer.waitFor(() -> byText(chat.findViewById(R.id.functionpager), "Gift") != null);
        byText(chat.findViewById(R.id.functionpager), "Gift").performClick();
        ChatGiftActivity gifts = TestServer.open(chat, ChatGiftActivity.class);
        AdapterView<?> common = (AdapterView<?>) gifts.findViewById(R.id.gd_common_gift);
        AdapterView<?> advanced = (AdapterView<?>) gifts.findViewById(R.id.gd_advanced_gift);
        // Both grids must be filled, eight common and three advanced gifts, before any item is
        // clicked.
        TestServer.waitFor(() -> count(common) == 8 && count(advanced) == 3);

        // Position 1 with one plus press gives a record with gift id "2" and count 2.
        common.performItemClick(null, 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.give_gift_plus).performClick();
        ok(R.id.give_gift_positive);
        TestServer.waitFor(() -> toast() != null);
        assertEquals(gifts.getString(R.string.sendgiftsuccess), toast());
        assertEquals(2, lastGift().num);
        assertEquals("2", lastGift().gid);

        gifts.findViewById(R.id.chat_gift_advanced_gift).performClick();
        advanced.performItemClick(null, 0, 0);
        // An advanced gift needs one confirmation; the screen then finishes with result code 3 and
        // the record has type 6.
        ok(R.id.diy_dialog_positive);
        TestServer.waitFor(() -> gifts.isFinishing());
        assertEquals(6, lastGift().type);
        assertEquals(3, shadowOf(gifts).getResultCode());
        // The finished screen's result is handed to the chat with receiveResult, and the chat then
        // starts the animation screen with gifName "fireworks".
        shadowOf(chat).receiveResult(new Intent(chat, ChatGiftActivity.class), 3, shadowOf(gifts).getResultIntent());
        Intent played = shadowOf(chat).getNextStartedActivity();
        assertEquals("fireworks", played.getStringExtra("gifName"));
        ActivityController<GifShowActivity> show = Robolectric.buildActivity(GifShowActivity.class, played).setup();
        View gif = show.get().findViewById(R.id.gifbutton);
        // The background is awaited because it appears only once the animation is loaded; it must
        // be a GifDrawable, and the file must then exist under ADVANCED_GIFT_PATH on external
        // storage.
        TestServer.waitFor(() -> gif.getBackground() != null);
        assertTrue(gif.getBackground() instanceof GifDrawable);
        assertTrue(new File(Environment.getExternalStorageDirectory(), Contants.ADVANCED_GIFT_PATH + "/fireworks.gif").isFile());
        // Destroying the controller ends the animation screen before the test returns.
        show.destroy();
    }

    @Test
    public void anUnreadableAnimationClosesItsScreen() throws Exception {
        // Bytes that are no GIF are written at the path the screen reads for the name "kiss".
        File kept = new File(Environment.getExternalStorageDirectory(), Contants.ADVANCED_GIFT_PATH + "/kiss.gif");
        kept.getParentFile().mkdirs();
        Files.write(kept.toPath(), "not a gif".getBytes());
        // As the app's start leaves it.
        Contants.context = RuntimeEnvironment.getApplication();
        Intent played = new Intent(RuntimeEnvironment.getApplication(), GifShowActivity.class).putExtra("gifName", "kiss");
        ActivityController<GifShowActivity> show = Robolectric.buildActivity(GifShowActivity.class, played).setup();
        // The unreadable file makes the screen finish itself, and the toast must match the literal
        // text compared below.
        TestServer.waitFor(() -> show.get().isFinishing());
        assertTrue(show.get().isFinishing());
        assertEquals("动画下载失败", toast());
        show.destroy();
    }

    /**
     * Depth-first search from v for the first TextView whose text equals text exactly; children
     * are searched in order, and null means no match.
     */
    private static View byText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = byText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void realGiftIsSentWithItsWords() throws Exception {
        GiftActivity gift = giftScreen("Anna");
        gift.findViewById(R.id.bt_gift_news).performClick();
        RealGiftActivity real = TestServer.open(gift, RealGiftActivity.class);
        TestServer.waitFor(() -> count(real.findViewById(R.id.lv_real_gift)) == 3);
        ((AdapterView<?>) real.findViewById(R.id.lv_real_gift)).performItemClick(null, 1, 1);
        RealGiftInfoActivity info = TestServer.open(real, RealGiftInfoActivity.class);
        TextView describe = (TextView) info.findViewById(R.id.tv_real_info_miaoshu);
        TestServer.waitFor(() -> describe.getText().length() > 0);
        assertEquals("Twelve pralines", describe.getText().toString());

        info.findViewById(R.id.btn_send_real_gift).performClick();
        // One confirmation sends it: the record has type 1, gift id "102" and the words "Sweet
        // wishes", and the sender's gold ends at exactly 41.
        ok(R.id.diy_dialog_positive);
        TestServer.waitFor(() -> toast() != null);
        assertEquals(info.getString(R.string.sendgiftsuccess), toast());
        assertEquals(1, lastGift().type);
        assertEquals("102", lastGift().gid);
        assertEquals("Sweet wishes", lastGift().words);
        assertEquals(41, user("tom").gold, 0);
    }

    @Test
    public void receivedGiftsOpenTheirSendersAndResetTheCounter() throws Exception {
        // A received gift is put straight into the store and the recipient's "gift" counter set to
        // 2, so the heartbeat has a count to report.
        Store.GiftRecord fromKen = new Store.GiftRecord();
        fromKen.id = server.store.next();
        fromKen.from = user("ken").id;
        fromKen.to = user("anna").id;
        fromKen.gid = "5";
        fromKen.url = "/art/gift0.png";
        server.store.giftRecords.add(fromKen);
        user("anna").interact.put("gift", 2);
        Activity main = TestServer.startLoggedIn("anna@example.com");
        Intent heartbeat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Builds the heartbeat service from the intent the login started and gives it one start
        // command; its poll carries the counter into Contants.giftNum.
        Robolectric.buildService(LoopMsgService.class, heartbeat).create().startCommand(0, 1);
        TestServer.waitFor(() -> Contants.giftNum == 2);
        assertEquals(2, Contants.giftNum);

        main.findViewById(R.id.rl_right_gift).performClick();
        ReciveGiftActivity box = TestServer.open(main, ReciveGiftActivity.class);
        AdapterView<?> grid = (AdapterView<?>) box.findViewById(R.id.gd_gift);
        // Waits until the box lists two gifts.
        TestServer.waitFor(() -> count(grid) == 2);
        // Opening the box zeroes the counter in memory, in the stored preference and on the
        // server.
        assertEquals(0, Contants.giftNum);
        assertEquals(0, Contants.getIntPerferKV(Contants.GIFTNUM, -1));
        assertEquals(0, user("anna").count("gift"));
        // Clicking the first gift opens its sender's page, with the sender's id as "userId".
        grid.performItemClick(null, 0, 0);
        Intent sender = shadowOf(box).getNextStartedActivity();
        assertEquals(UserPageActivity.class.getName(), sender.getComponent().getClassName());
        assertEquals(user("ken").id, sender.getStringExtra("userId"));
    }
}
