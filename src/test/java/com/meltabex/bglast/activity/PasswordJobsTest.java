/*
 * Drives the password screens with Robolectric against a stub server that is started before each
 * test and stopped after it. Forgot-password is reached from the launcher through the welcome and
 * login screens. It is then submitted three times, and each attempt's toast is checked.
 * Change-password is reached from the main screen's settings. One test walks the form's checks,
 * then follows the app back through the launcher to show the new password logs in and the previous
 * one does not. The other test logs in with a password that contains a plus sign.
 */
package com.meltabex.bglast.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;

import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;
import com.meltabex.bglast.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Forgot password from the login screen, and changing the password from the settings. */
@RunWith(RobolectricTestRunner.class)
public class PasswordJobsTest {
    /**
     * A new server is started for each test, so a password changed in one test does not carry into
     * the next.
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

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * The toast record is reset first, so the wait ends only on a toast raised by this click and
     * not on one left by an earlier send.
     */
    private static void send(Activity activity, int button, String expected) throws Exception {
        ShadowToast.reset();
        activity.findViewById(button).performClick();
        // The reply may come after a server round trip off the main thread, so the test waits
        // instead of reading the toast at once.
        TestServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forgotPasswordMailsOnlyARegisteredAddress() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        WelcomeActivity welcome = TestServer.open(splash, WelcomeActivity.class);
        welcome.findViewById(R.id.bt_wel_login).performClick();
        LoginActivity login = TestServer.open(welcome, LoginActivity.class);
        login.findViewById(R.id.tv_login_forgot).performClick();
        ForgotPwdActivity forgot = TestServer.open(login, ForgotPwdActivity.class);

        // The first press is made with the e-mail field still empty.
        send(forgot, R.id.btn_forgotpwd_btn, forgot.getString(R.string.forgotemail));
        type(forgot, R.id.et_forgotpwd_email, "nobody@example.com");
        // This address is not registered, so the screen answers with error2 instead of sending
        // mail.
        send(forgot, R.id.btn_forgotpwd_btn, forgot.getString(R.string.error2));
        // The spaces around a registered address must not stop it from being accepted.
        type(forgot, R.id.et_forgotpwd_email, " mai@example.com ");
        send(forgot, R.id.btn_forgotpwd_btn, forgot.getString(R.string.forgotpwdsuccess));
    }

    /** The change-password screen, opened from the settings of the left menu. */
    private static AlertPwdActivity alertPwd(Activity main) throws Exception {
        // Settings opens from the left menu, and the llset5 row opens the change-password screen.
        main.findViewById(R.id.menu_setting).performClick();
        SetActivity set = TestServer.open(main, SetActivity.class);
        set.findViewById(R.id.llset5).performClick();
        return TestServer.open(set, AlertPwdActivity.class);
    }

    @Test
    public void changedPasswordLogsInAtTheNextStartAndTheOldOneNoLonger() throws Exception {
        Activity main = TestServer.startLoggedIn("lena@example.com");
        final AlertPwdActivity alert = alertPwd(main);

        // Only the new-password field is filled, so the first press gives alertpassword1. A
        // differing confirmation then gives alertpassword2, and only the matching pair gives
        // alertpassword.
        type(alert, R.id.et_alter_password_new, "newpass9");
        send(alert, R.id.btn_alter_sure, alert.getString(R.string.alertpassword1));
        type(alert, R.id.et_alter_password_confirm, "newpass8");
        send(alert, R.id.btn_alter_sure, alert.getString(R.string.alertpassword2));
        type(alert, R.id.et_alter_password_confirm, "newpass9");
        send(alert, R.id.btn_alter_sure, alert.getString(R.string.alertpassword));

        // After the change, the screen starts another activity. Delivering that intent to the main
        // screen as a new intent is how the test gets back to the launcher.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, shadowOf(alert).getNextStartedActivity());
        final Activity splash = TestServer.open(main, SplashActivity.class);
        // The launcher finishes once its automatic login is done. Reaching MainActivity with the
        // name Lena shows that the stored new password worked.
        TestServer.waitFor(() -> splash.isFinishing());
        TestServer.open(splash, MainActivity.class);
        assertEquals("Lena", Contants.userName);
        // Logging in with the previous password returns 2, while the plus-sign test expects 1 from
        // a login that succeeds.
        assertEquals(2, LoginActivity.postLogin(LoginActivity.userRequest("lena@example.com", "123456")));
    }

    @Test
    public void aChangedPasswordWithAPlusSignLogsIn() throws Exception {
        Activity main = TestServer.startLoggedIn("lena@example.com");
        AlertPwdActivity alert = alertPwd(main);

        type(alert, R.id.et_alter_password_new, "new+pass9");
        type(alert, R.id.et_alter_password_confirm, "new+pass9");
        send(alert, R.id.btn_alter_sure, alert.getString(R.string.alertpassword));
        // The exact string with its plus sign is used to log in, and it must return the same 1.
        assertEquals(1, LoginActivity.postLogin(LoginActivity.userRequest("lena@example.com", "new+pass9")));
    }
}
