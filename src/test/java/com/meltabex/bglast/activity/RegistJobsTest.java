/*
 * Walks the registration screens against a new stub server for each test, with the server's
 * regStyle and videoCheck fields choosing the flow. The helpers chain together. toSecondStep goes
 * from the launcher through the e-mail screen and first checks that a taken address is refused.
 * toPhoneStep fills alias, gender and birthday. fillPhone picks a country and enters a phone
 * number, then a password the screen refuses, then the real password and the server's current
 * captcha. assertHomeAs follows the last screen back through the launcher to MainActivity and
 * checks the new session. The tests cover registration by SMS code with a resend, easy
 * registration for a man, easy registration for a woman with a video check, and social sign-up
 * followed by logout and a restart.
 */
package com.meltabex.bglast.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;
import com.meltabex.bglast.TestServer;
import com.meltabex.bglast.util.NetUtil;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import stubserver.StubServer;

/**
 * Registration from the welcome screen: e-mail, name/gender/birthday, phone/password/captcha, then
 * the strict (SMS code) or easy (captcha only, women's video check) finish, back through the
 * launcher to the home screen as the new user.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistJobsTest {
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
     * Returns null when no toast has been raised since the last reset.
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Picks a birthday in the date dialog the view opens. */
    private static void pickBirthday(Activity activity, int id) {
        // The click opens the date dialog. Idling the main looper lets it show before it is
        // fetched as the latest dialog.
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((DatePicker) ((ShadowAlertDialog) shadowOf(dialog)).getView()).updateDate(1995, 4, 20);
        // Pressing the positive button and idling again lets the chosen date reach the screen
        // before the next step reads it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** From the launcher through the e-mail step, refusing a taken e-mail, to the second step. */
    private RegistSecondActivity toSecondStep(String email) throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        WelcomeActivity welcome = TestServer.open(splash, WelcomeActivity.class);
        welcome.findViewById(R.id.bt_wel_register).performClick();
        final RegistActivity regist = TestServer.open(welcome, RegistActivity.class);
        // anna is already registered, so this attempt must show errorregist4 and start no
        // activity.
        type(regist, R.id.et_regist_email, "anna@example.com");
        regist.findViewById(R.id.btnrigst_next).performClick();
        TestServer.waitFor(() -> toast() != null);
        assertEquals(regist.getString(R.string.errorregist4), toast());
        assertNull(shadowOf(regist).getNextStartedActivity());
        type(regist, R.id.et_regist_email, email);
        regist.findViewById(R.id.btnrigst_next).performClick();
        // peekNextStartedActivity leaves the started intent queued instead of consuming it, so it
        // is still there when the next screen is opened from it.
        TestServer.waitFor(() -> shadowOf(regist).peekNextStartedActivity() != null);
        return TestServer.open(regist, RegistSecondActivity.class);
    }

    /** Fills the second step and the phone step (country chosen, a slip in the password first). */
    private RegistPhoneActivity toPhoneStep(String email, String alias, boolean woman) throws Exception {
        RegistSecondActivity second = toSecondStep(email);
        type(second, R.id.et_regist_alias, alias);
        // The woman flag decides which radio button is clicked. In the easy flow with videoCheck
        // on, that choice decides whether the video screen comes next.
        second.findViewById(woman ? R.id.rb_regist_woman : R.id.rb_regist_man).performClick();
        pickBirthday(second, R.id.tv_regist_birthday);
        second.findViewById(R.id.btnrigst_next).performClick();
        return fillPhone(TestServer.open(second, RegistPhoneActivity.class));
    }

    private RegistPhoneActivity fillPhone(final RegistPhoneActivity phone) throws Exception {
        phone.findViewById(R.id.ll_country_number).performClick();
        RegistPhoneChooseActivity chooser = TestServer.open(phone, RegistPhoneChooseActivity.class);
        ListView countries = (ListView) chooser.findViewById(R.id.lv_country);
        // The second list row is clicked. The chooser's result code and intent are then delivered
        // to the phone screen by hand, and the label must read Australia(+61).
        countries.performItemClick(countries.getChildAt(1), 1, 1);
        shadowOf(phone).receiveResult(chooser.getIntent(), shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertEquals("Australia(+61)", ((TextView) phone.findViewById(R.id.country_number)).getText().toString());
        type(phone, R.id.ed_phone_number, "0412345678");
        type(phone, R.id.ed_password, "abc");
        // The test waits until the server has issued a captcha before typing it into the field.
        TestServer.waitFor(() -> server.captcha(null) != null);
        type(phone, R.id.et_Image_verification_code, server.captcha(null));
        // With the password "abc", the click is refused with errorgistuserpwd, and the toast is
        // read at once. The valid password is then entered, and each caller presses next itself.
        phone.findViewById(R.id.btnrigst_next).performClick();
        assertEquals(phone.getString(R.string.errorgistuserpwd), toast());
        type(phone, R.id.ed_password, "secret77");
        return phone;
    }

    /** The registration ends in the launcher, which logs the new user in and opens the home screen. */
    private Activity assertHomeAs(final Activity last, String alias) throws Exception {
        // The test waits in turn for the last screen to finish and then the launcher after its
        // login, before the home screen is opened.
        TestServer.waitFor(() -> last.isFinishing());
        final Activity splash = TestServer.open(last, SplashActivity.class);
        TestServer.waitFor(() -> splash.isFinishing());
        Activity main = TestServer.open(splash, MainActivity.class);
        // The session checks are the socket flag, the alias as user name, the stored password, the
        // RING preference set to "true", and the welcome screen finished.
        TestServer.waitFor(() -> Contants.websovketisConnection);
        assertTrue(Contants.websovketisConnection);
        assertEquals(alias, Contants.userName);
        // secret77 is the password that fillPhone enters.
        assertEquals("secret77", Contants.getPerferencesKV("password", ""));
        assertEquals("true", Contants.getPerferencesKV("RING", ""));
        assertTrue(Contants.welactivity.isFinishing());
        return main;
    }

    @Test
    public void strictRegistrationSendsAnSmsCodeAndResendsItAfterTheTimer() throws Exception {
        // regStyle is left unset here, and the phone screen leads to RegistFinish for an SMS code.
        final RegistPhoneActivity phone = toPhoneStep("nora@example.com", "Nora", true);
        phone.findViewById(R.id.btnrigst_next).performClick();
        TestServer.waitFor(() -> shadowOf(phone).peekNextStartedActivity() != null);
        RegistFinish finish = TestServer.open(phone, RegistFinish.class);
        // The shown number is the +61 from the chosen country, two spaces, then the typed number.
        assertEquals("+61  0412345678", ((TextView) finish.findViewById(R.id.tv_show_phone_number)).getText().toString());
        String first = server.smsCode("0412345678");

        // Idling the main looper 61 seconds runs the resend timer out, so the resend button
        // becomes clickable.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(finish.findViewById(R.id.btnsend_again).isClickable());
        finish.findViewById(R.id.btnsend_again).performClick();
        // The resend is confirmed by the server's code changing. The first code is then entered
        // and must be refused with errorregist6.
        TestServer.waitFor(() -> !first.equals(server.smsCode("0412345678")));
        type(finish, R.id.ed_verification_code, first);
        finish.findViewById(R.id.btnrigst_finish).performClick();
        TestServer.waitFor(() -> toast().equals(finish.getString(R.string.errorregist6)));
        assertEquals(finish.getString(R.string.errorregist6), toast());

        // Only the server's current code completes registration.
        type(finish, R.id.ed_verification_code, server.smsCode("0412345678"));
        finish.findViewById(R.id.btnrigst_finish).performClick();
        assertHomeAs(finish, "Nora");
        assertEquals("nora@example.com", Contants.getPerferencesKV("userAccount", ""));
    }

    @Test
    public void easyRegistrationChecksOnlyThePictureCodeAndSkipsTheVideoForAMan() throws Exception {
        // easy with videoCheck on. For a man, registration finishes from the phone screen itself,
        // with no video step.
        server.regStyle = "easy";
        server.videoCheck = true;
        final RegistPhoneActivity phone = toPhoneStep("omar@example.com", "Omar", false);
        String old = server.captcha(null);
        // A wrong captcha makes the server issue a new one, and the test waits for that change.
        // The screen then shows registtext17 and clears the field.
        type(phone, R.id.et_Image_verification_code, "abcd");
        phone.findViewById(R.id.btnrigst_next).performClick();
        TestServer.waitFor(() -> !old.equals(server.captcha(null)));
        assertEquals(phone.getString(R.string.registtext17), toast());
        assertEquals("", ((EditText) phone.findViewById(R.id.et_Image_verification_code)).getText().toString());

        // Typing the new captcha lets the phone screen finish straight into the home screen.
        type(phone, R.id.et_Image_verification_code, server.captcha(null));
        phone.findViewById(R.id.btnrigst_next).performClick();
        assertHomeAs(phone, "Omar");
        // The gender comes from the man radio button chosen in toPhoneStep.
        assertEquals(Contants.MAN, Contants.userGender);
    }

    @Test
    public void easyRegistrationOfAWomanUploadsHerVideoCheckFirst() throws Exception {
        server.regStyle = "easy";
        server.videoCheck = true;
        final RegistPhoneActivity phone = toPhoneStep("vera@example.com", "Vera", true);
        // For a woman, the phone screen starts VideoCertificationActivity. Its intent is built
        // through a controller so a new intent can be delivered to it later.
        phone.findViewById(R.id.btnrigst_next).performClick();
        TestServer.waitFor(() -> shadowOf(phone).peekNextStartedActivity() != null);
        Intent toVideo = shadowOf(phone).getNextStartedActivity();
        assertEquals(VideoCertificationActivity.class.getName(), toVideo.getComponent().getClassName());
        ActivityController<VideoCertificationActivity> controller = Robolectric.buildActivity(
                VideoCertificationActivity.class, toVideo).setup();
        final VideoCertificationActivity video = controller.get();

        // Storage, audio and camera permissions are granted before the preview is tapped, so the
        // tap starts recording instead of asking.
        shadowOf(video.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        video.findViewById(R.id.iv_video_preview).performClick();
        // The intent the screen started is delivered back to it as a new intent, which makes the
        // retake option visible.
        Intent recorded = shadowOf(video).getNextStartedActivity();
        controller.newIntent(recorded);
        assertEquals(View.VISIBLE, video.findViewById(R.id.tv_video_retake).getVisibility());
        // A second tap on the preview opens the player, with the recorded video_uri passed as
        // path, and the player's VideoView is started.
        video.findViewById(R.id.iv_video_preview).performClick();
        Intent play = shadowOf(video).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(recorded.getStringExtra("video_uri"), play.getStringExtra("path"));
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup().get();
        assertEquals(ShadowVideoView.START,
                shadowOf((VideoView) player.findViewById(R.id.vv_video_player)).getCurrentVideoState());

        // Starting the certification ends registration. The upload is checked on the server after
        // the home screen is reached.
        video.findViewById(R.id.bt_start_certification).performClick();
        assertHomeAs(video, "Vera");
        TestServer.waitFor(() -> !server.store.byEmail("vera@example.com").video.isEmpty());
        assertTrue(server.store.byEmail("vera@example.com").video.endsWith(".mp4"));
    }

    @Test
    public void socialSignUpGoesThroughRegistAuthAndTheNextStartLogsInWithTheStoredId() throws Exception {
        // easy without videoCheck, for an account that signs up through the social login.
        server.regStyle = "easy";
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        WelcomeActivity welcome = TestServer.open(splash, WelcomeActivity.class);
        welcome.findViewById(R.id.bt_wel_login).performClick();
        final LoginActivity login = TestServer.open(welcome, LoginActivity.class);
        // On this first social login, the login screen opens RegistAuthActivity instead of logging
        // in.
        login.findViewById(R.id.bt_login_wechat).performClick();
        TestServer.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        final RegistAuthActivity auth = TestServer.open(login, RegistAuthActivity.class);
        type(auth, R.id.et_regist_email, "wei@example.com");
        // Without a birthday, the auth screen refuses with errorgistuserbirth.
        auth.findViewById(R.id.btnrigst_next).performClick();
        assertEquals(auth.getString(R.string.errorgistuserbirth), toast());
        pickBirthday(auth, R.id.et_regist_brithday);
        auth.findViewById(R.id.btnrigst_next).performClick();
        TestServer.waitFor(() -> shadowOf(auth).peekNextStartedActivity() != null);
        RegistPhoneActivity phone = fillPhone(TestServer.open(auth, RegistPhoneActivity.class));
        type(phone, R.id.et_Image_verification_code, server.captcha(null));
        phone.findViewById(R.id.btnrigst_next).performClick();
        // No alias is typed in this flow, so the expected name is the one the server supplies for
        // the social account.
        Activity main = assertHomeAs(phone, "Stand-in user");
        assertTrue(auth.isFinishing());
        // The server records the account's auth as "wx".
        assertEquals("wx", server.store.byEmail("wei@example.com").auth);

        main.findViewById(R.id.menu_setting).performClick();
        SetActivity set = TestServer.open(main, SetActivity.class);
        // Logout is confirmed through the dialog's positive button. The intent the settings screen
        // starts is delivered to the main screen as a new intent to get back to the launcher.
        set.findViewById(R.id.btn_logout_account).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.diy_dialog_positive).performClick();
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, shadowOf(set).getNextStartedActivity());
        final Activity out = TestServer.open(main, SplashActivity.class);
        WelcomeActivity welcomeAgain = TestServer.open(out, WelcomeActivity.class);
        welcomeAgain.findViewById(R.id.bt_wel_login).performClick();
        final LoginActivity again = TestServer.open(welcomeAgain, LoginActivity.class);
        // This time the social login finishes straight into MainActivity, with no registration
        // screens.
        again.findViewById(R.id.bt_login_wechat).performClick();
        TestServer.waitFor(() -> again.isFinishing());
        TestServer.open(again, MainActivity.class);
        TestServer.waitFor(() -> Contants.websovketisConnection);

        // The app's process ends and starts again from the launcher.
        Contants.isFinish = true;
        Contants.isNormalColse = true;
        NetUtil.wsc.disconnect();
        Contants.userID = null;
        Contants.userName = null;
        final Activity start = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestServer.waitFor(() -> start.isFinishing());
        TestServer.open(start, MainActivity.class);
        // No password is stored for the social account, yet the launcher logs the user in again
        // and restores the name.
        assertEquals("", Contants.getPerferencesKV("password", ""));
        assertEquals("Stand-in user", Contants.userName);
    }
}
