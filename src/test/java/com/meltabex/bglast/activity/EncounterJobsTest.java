package com.meltabex.bglast.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;
import com.meltabex.bglast.TestServer;
import com.meltabex.bglast.widget.SwipeCardsView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import stubserver.Store;

/**
 * The encounter cards from the home screen: swipes like or pass, the cards refill with the next
 * page, and the membership and icon checks on the way.
 */
@RunWith(RobolectricTestRunner.class)
public class EncounterJobsTest {
    private StubServer server;
    private Store st;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        st = server.store;
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
    }

    /** Seventeen more users, so the seed users' cards run to a full page of 20 and two more. */
    private Store.User addGuests() {
        Store.User u = null;
        for (int i = 0; i < 17; i++) {
            u = st.newUser();
            u.name = "Guest" + i;
        }
        return u;
    }

    private EncounterActivity openCards(String account) throws Exception {
        // The ring is off: a match rings, and Robolectric's MediaPlayer plays no sound file.
        Contants.context = RuntimeEnvironment.getApplication();
        Contants.setPreferencesKV("RING", "false");
        Activity main = TestServer.startLoggedIn(account);
        main.findViewById(R.id.btn_home_encounter).performClick();
        EncounterActivity cards = TestServer.open(main, EncounterActivity.class);
        TestServer.waitFor(() -> !topName(cards).isEmpty());
        return cards;
    }

    private static String topName(EncounterActivity activity) {
        View top = ((SwipeCardsView) activity.findViewById(R.id.swipCardsView)).getTopView();
        return ((TextView) top.findViewById(R.id.card_name)).getText().toString();
    }

    /** Drags the top card by dx and lets go. */
    private static void drag(EncounterActivity activity, float dx) {
        View cards = activity.findViewById(R.id.swipCardsView);
        float x = cards.getWidth() / 2f, y = cards.getHeight() / 2f;
        touch(cards, MotionEvent.ACTION_DOWN, x, y);
        touch(cards, MotionEvent.ACTION_MOVE, x + dx / 4, y);
        touch(cards, MotionEvent.ACTION_MOVE, x + dx, y);
        touch(cards, MotionEvent.ACTION_UP, x + dx, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void swipeRightLikesLeftPassesAndTheNextPageFollows() throws Exception {
        Store.User first = addGuests();
        Store.User tom = st.byEmail("tom@example.com");
        st.addBind(st.likes, first.id, tom.id);
        // Tom is a member: his cards go on past the first page.
        EncounterActivity cards = openCards("tom@example.com");
        assertEquals("Guest16", topName(cards));

        int width = cards.findViewById(R.id.swipCardsView).getWidth();
        drag(cards, width * 0.6f);
        String done = cards.getString(R.string.infosuccess);
        TestServer.waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(done, ShadowToast.getTextOfLatestToast());
        drag(cards, -width * 0.6f);
        // Guest16 liked Tom first, so the two now match; Guest15 was passed.
        assertNotNull(st.bind(st.likes, tom.id, first.id));
        assertNull(st.bind(st.likes, tom.id, "" + (Integer.parseInt(first.id) - 1)));

        for (int i = 2; i < 18; i++) {
            tap(cards, R.id.entcounter_left);
        }
        assertEquals("Ken", topName(cards));
        // The twentieth card loads the second page: the last two users.
        tap(cards, R.id.entcounter_left);
        TestServer.waitFor(() -> topName(cards).equals("Lena"));
        assertEquals("Lena", topName(cards));
        tap(cards, R.id.entcounter_left);
        assertEquals("Anna", topName(cards));
    }

    @Test
    public void aTapOnTheTwentiethCardWhileTheNextPageComesInOpensThatCard() throws Exception {
        // Two full pages: Guest34 to Guest15, then Guest14 to Guest0 and the seed users.
        for (int i = 0; i < 35; i++) {
            st.newUser().name = "Guest" + i;
        }
        EncounterActivity cards = openCards("tom@example.com");
        for (int i = 1; i < 19; i++) {
            tap(cards, R.id.entcounter_left);
        }
        // A slow server: the next page is asked for, and the user closes the loading dialog.
        synchronized (st) {
            tap(cards, R.id.entcounter_left);
            ShadowDialog.getLatestDialog().onBackPressed();
        }
        while (Thread.getAllStackTraces().keySet().stream()
                .anyMatch(t -> t.getClass().getName().startsWith(EncounterActivity.class.getName()))) {
            Thread.sleep(25);
        }
        // The answer is in, not yet shown, when the user taps the card on top.
        View view = cards.findViewById(R.id.swipCardsView);
        touch(view, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f);
        touch(view, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f);
        assertEquals("Guest15", Contants.friendName);
    }

    @Test
    public void aFreeUserIsAskedToUpgradeAtTheTwentiethCardAndAtTheTitle() throws Exception {
        Store.User first = addGuests();
        EncounterActivity cards = openCards("anna@example.com");
        // A like for a user who has gone fails.
        st.users.remove(first.id);
        tap(cards, R.id.entcounter_right);
        String failed = cards.getString(R.string.infofailure);
        TestServer.waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(failed, ShadowToast.getTextOfLatestToast());

        for (int i = 1; i < 19; i++) {
            tap(cards, R.id.entcounter_left);
        }
        Dialog upgrade = ShadowDialog.getLatestDialog();
        assertEquals(cards.getString(R.string.updatetovip),
                ((TextView) upgrade.findViewById(R.id.diy_dialog_title)).getText().toString());
        upgrade.findViewById(R.id.diy_dialog_positive).performClick();
        TestServer.open(cards, UpdateVipActivity.class);

        tap(cards, R.id.encounter_title_info);
        assertEquals(cards.getString(R.string.updatemoreerror), ShadowToast.getTextOfLatestToast());
        TestServer.open(cards, UpdateVipActivity.class);
    }

    @Test
    public void cardsThatFailToLoadSayTheRequestFailed() throws Exception {
        Contants.context = RuntimeEnvironment.getApplication();
        Contants.setPreferencesKV("RING", "false");
        Activity main = TestServer.startLoggedIn("tom@example.com");
        // The session has expired on the server.
        st.sessions.clear();
        main.findViewById(R.id.btn_home_encounter).performClick();
        EncounterActivity cards = TestServer.open(main, EncounterActivity.class);
        String failed = cards.getString(R.string.adderror);
        TestServer.waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLikeWithoutAnIconAsksForOneInstead() throws Exception {
        st.byEmail("paul@example.com").icon = "";
        EncounterActivity cards = openCards("paul@example.com");
        tap(cards, R.id.entcounter_right);
        assertEquals(cards.getString(R.string.perfacehead),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.diy_dialog_message)).getText().toString());
    }
}
