/*
 * Exercises the settings screen against a stub server started for each test. The default Locale is
 * restored afterwards because the language test changes it. The tests check that the ring, vibrate
 * and stealth switches preview their effect, are stored in preferences or on the server and
 * survive a logout and login cycle. They also check that a stealth change the server refuses
 * reverts, and that logout clears the stored login, the local chats and the socket before going
 * back through the home screen to Splash and Welcome. The remaining tests cover the language
 * choice and the three policy pages.
 */
package com.meltabex.bglast.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;
import com.meltabex.bglast.TestServer;
import com.meltabex.bglast.db.UserDao;
import com.meltabex.bglast.util.LanguageUtil;
import com.meltabex.bglast.util.NetUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/**
 * The settings screen: ring, vibrate and stealth switches, logout, language and the policy pages.
 */
@RunWith(RobolectricTestRunner.class)
public class SetJobsTest {
    /**
     * Captured when the test instance is built, before any test runs, so tearDown can put back the
     * Locale that was in force at the start.
     */
    private final Locale locale = Locale.getDefault();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
        Locale.setDefault(locale);
    }

    /**
     * Clicks the settings entry in the home screen's menu and returns the SetActivity that the
     * click started.
     */
    private static SetActivity settings(Activity main) throws Exception {
        main.findViewById(R.id.menu_setting).performClick();
        return TestServer.open(main, SetActivity.class);
    }

    /**
     * Every id passed in must belong to a CompoundButton, otherwise the cast throws.
     */
    private static boolean checked(Activity set, int id) {
        return ((CompoundButton) set.findViewById(id)).isChecked();
    }

    /** Hands an intent to the running home screen (singleTask), as the platform does. */
    private static ActivityController<Activity> deliver(Activity main, Intent intent) {
        // Robolectric's shadow keeps its ActivityController in a private field named "controller",
        // read here by reflection so that newIntent can feed the running instance.
        ActivityController<Activity> controller = ReflectionHelpers.getField(shadowOf(main), "controller");
        return controller.newIntent(intent);
    }

    @Test
    public void ringVibrateAndStealthArePreviewedStoredAndKeptAcrossARestart() throws Exception {
        final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
        // Records the shadow of every MediaPlayer the app creates, so the ring preview can be
        // checked.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        SetActivity set = settings(TestServer.startLoggedIn("anna@example.com"));
        // Defaults for a fresh login are ring and vibrate on and stealth off.
        assertTrue(checked(set, R.id.cb_set1) && checked(set, R.id.cb_set2) && !checked(set, R.id.cb_setStealth));

        set.findViewById(R.id.llset1).performClick();
        assertEquals("false", Contants.getPerferencesKV("RING", ""));
        // Cleared after ring is turned off, so players.get(0) below is the player created when
        // ring is turned back on.
        players.clear();
        set.findViewById(R.id.llset1).performClick();
        assertEquals("true", Contants.getPerferencesKV("RING", ""));
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        set.findViewById(R.id.llset2).performClick();
        assertEquals("false", Contants.getPerferencesKV("VIBRATE", ""));
        set.findViewById(R.id.llset2).performClick();
        assertEquals("true", Contants.getPerferencesKV("VIBRATE", ""));
        Vibrator vibrator = (Vibrator) set.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(500, shadowOf(vibrator).getMilliseconds());
        // Turning stealth on sets userActive to false and moves Anna's server status from 1 to 2.
        set.findViewById(R.id.llsetStealth).performClick();
        TestServer.waitFor(() -> !Contants.userActive);
        assertEquals(2, server.store.byAccount("anna@example.com").status);
        // Ring is switched off again so that the restart below has to bring back a stored off
        // value next to stored on values.
        set.findViewById(R.id.llset1).performClick();

        // The app ends and starts again with the same login.
        Contants.isFinish = true;
        // Marks the close as normal and finished before disconnecting, then waits until the socket
        // reports it is down.
        Contants.isNormalColse = true;
        NetUtil.wsc.disconnect();
        TestServer.waitFor(() -> !Contants.websovketisConnection);
        Contants.userActive = true; // not what the next login brings
        set = settings(TestServer.startLoggedIn("anna@example.com"));
        // After the new login, ring off, vibrate on and stealth on are all kept.
        assertTrue(!checked(set, R.id.cb_set1) && checked(set, R.id.cb_set2) && checked(set, R.id.cb_setStealth));
        set.findViewById(R.id.llsetStealth).performClick();
        TestServer.waitFor(() -> Contants.userActive);
        assertEquals(1, server.store.byAccount("anna@example.com").status);
    }

    @Test
    public void stealthTheServerRefusesTurnsTheSwitchBack() throws Exception {
        SetActivity set = settings(TestServer.startLoggedIn("anna@example.com"));
        // With the server's sessions cleared, the stealth request is refused. The switch shows
        // checked at first, flips back once the reply comes, and userActive and status 1 stay
        // unchanged.
        server.store.sessions.clear();
        set.findViewById(R.id.llsetStealth).performClick();
        assertTrue(checked(set, R.id.cb_setStealth));
        TestServer.waitFor(() -> !checked(set, R.id.cb_setStealth));
        assertFalse(checked(set, R.id.cb_setStealth));
        assertTrue(Contants.userActive);
        assertEquals(1, server.store.byAccount("anna@example.com").status);
    }

    @Test
    public void logoutClearsTheLoginAndTheChatsAndGoesBackToWelcome() throws Exception {
        Activity main = TestServer.startLoggedIn("anna@example.com");
        UserDao dao = new UserDao(Contants.context);
        // Waits until the local chat list has rows, so that its emptiness after logout can only
        // come from the logout.
        TestServer.waitFor(() -> !dao.selectLeastUser().isEmpty());
        assertFalse(dao.selectLeastUser().isEmpty());
        SetActivity set = settings(main);
        set.findViewById(R.id.btn_logout_account).performClick();
        // The negative button cancels, so the stored password and the socket connection are both
        // still there.
        ShadowDialog.getLatestDialog().findViewById(R.id.diy_dialog_negative).performClick();
        assertEquals("123456", Contants.getPerferencesKV("password", ""));
        assertTrue(Contants.websovketisConnection);

        set.findViewById(R.id.btn_logout_account).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.diy_dialog_positive).performClick();
        // All three keys default to "", so an empty concatenation shows that each one was removed.
        assertEquals("", Contants.getPerferencesKV("password", "") + Contants.getPerferencesKV("oid", "")
                + Contants.getPerferencesKV("oid2", ""));
        TestServer.waitFor(() -> !Contants.websovketisConnection);
        assertFalse(Contants.websovketisConnection);
        assertTrue(dao.selectLeastUser().isEmpty());
        // Logout starts MainActivity. Delivered to the running home screen, it opens Splash and
        // finishes; Splash then opens Welcome.
        Intent home = shadowOf(set).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        deliver(main, home);
        SplashActivity splash = TestServer.open(main, SplashActivity.class);
        assertTrue(main.isFinishing());
        TestServer.open(splash, WelcomeActivity.class);
    }

    @Test
    public void languageFromTheSettingsComesBackToHomeInThatLanguage() throws Exception {
        Activity main = TestServer.startLoggedIn("anna@example.com");
        SetActivity set = settings(main);
        set.findViewById(R.id.ll_set_language).performClick();
        SetLanguageActivity language = TestServer.open(set, SetLanguageActivity.class);
        // English is marked as the current language before the choice is made.
        assertEquals(View.VISIBLE, language.findViewById(R.id.iv_isEN).getVisibility());
        assertEquals(View.GONE, language.findViewById(R.id.iv_isDE).getVisibility());
        language.findViewById(R.id.ll_isDE).performClick();

        assertEquals("de", LanguageUtil.getAppLanguage(Contants.context));
        Intent home = shadowOf(language).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Delivering the intent and then idling the main looper lets the home screen rebuild
        // itself, so the controller now holds a new instance that uses German resources.
        ActivityController<Activity> controller = deliver(main, home);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(main, controller.get());
        assertEquals("de", controller.get().getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void safetyTermsAndPrivacyPagesShowTheirTexts() throws Exception {
        SetActivity set = settings(TestServer.startLoggedIn("anna@example.com"));
        // Each row holds the settings entry to click, the page's text view, and a title string and
        // a body string that the text must contain. screens[i] is the page that row i opens.
        int[][] pages = {{R.id.llset6, R.id.jyaq_text, R.string.jyaq_title, R.string.jyaq_context10},
                {R.id.llset7, R.id.sytk_text, R.string.sytk_title, R.string.sytk_context11},
                {R.id.llset8, R.id.yszc_text, R.string.yszc_title, R.string.yszc_context8}};
        Class<?>[] screens = {JyaqActivity.class, SytkActivity.class, YszcActivity.class};
        for (int i = 0; i < pages.length; i++) {
            set.findViewById(pages[i][0]).performClick();
            Activity page = TestServer.open(set, screens[i].asSubclass(Activity.class));
            String text = ((TextView) page.findViewById(pages[i][1])).getText().toString();
            assertTrue(text.contains(page.getString(pages[i][2])) && text.contains(page.getString(pages[i][3])));
        }
    }
}
