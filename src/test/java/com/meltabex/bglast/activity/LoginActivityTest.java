/*
 * One end-to-end test walks from splash through welcome to login against a stub server. It checks
 * that a wrong password is refused, that the right one opens the home screen, and that a fresh
 * start then logs in again with no form. Teardown resets static session flags and disconnects the
 * shared web socket before stopping the server, because that state lives in static fields and
 * would otherwise carry into the next test.
 */
package com.meltabex.bglast.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;
import com.meltabex.bglast.TestServer;
import com.meltabex.bglast.util.NetUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = TestServer.start();
    }

    @After
    public void stopSession() {
        // Both flags are set before the disconnect, so the socket closing is treated as a
        // finished, normal close.
        Contants.isFinish = true;
        Contants.isNormalColse = true;
        NetUtil.wsc.disconnect();
        server.stop();
    }

    /**
     * Returns and consumes the next intent the activity started, or null if none is left. Repeated
     * calls therefore walk through the starts in order.
     */
    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void logIn(LoginActivity login, String pwd) {
        ((EditText) login.findViewById(R.id.et_login_account)).setText("anna@example.com");
        ((EditText) login.findViewById(R.id.et_login_password)).setText(pwd);
        login.findViewById(R.id.bt_login).performClick();
    }

    @Test
    public void loginRefusesAWrongPasswordOpensMainWithTheRightOneAndTheNextStartLogsInAgain() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The welcome screen is built from the intent the splash started, so this only works while
        // no user is logged in yet.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, next(splash)).setup().get();
        welcome.findViewById(R.id.bt_wel_login).performClick();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next(welcome)).setup().get();

        logIn(login, "654321");
        // Login answers asynchronously; waitFor polls until some toast appears.
        TestServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(login.getString(R.string.login_error), ShadowToast.getTextOfLatestToast());
        // A refused login starts no activity.
        assertNull(next(login));

        logIn(login, "123456");
        // On success the login screen finishes, the home screen is started and the welcome screen
        // behind it is finished too.
        TestServer.waitFor(() -> login.isFinishing());
        assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
        assertTrue(welcome.isFinishing());
        assertEquals("Anna", Contants.userName);

        // Clearing the in-memory user id means the second splash cannot reuse it. Reaching the
        // home screen with the name restored shows the splash logged in by itself.
        Contants.userID = null;
        final Activity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestServer.waitFor(() -> again.isFinishing());
        assertEquals(MainActivity.class.getName(), next(again).getComponent().getClassName());
        assertEquals("Anna", Contants.userName);
    }
}
