/*
 * Walks the about screen, reached from the main menu through settings, against a StubServer
 * started and stopped around each test. The about helper opens the screen the way a user does.
 * LegacyStorageRequest replaces Robolectric's download request so the update goes to a folder
 * under external storage, which the download test then fills itself from the server before sending
 * the completion broadcast. attach adds one picture to feedback through the add button, the
 * preview and the picker. The feedback tests check the toasts for refused input and the fields,
 * picture URLs and text the server's store receives.
 */
package com.meltabex.bglast.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;
import com.meltabex.bglast.TestServer;
import com.meltabex.bglast.util.ActivityTakePhoto;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import stubserver.StubServer;

/**
 * The about screen from the settings: version, update download and install, FAQ, website, and
 * feedback with pictures.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutJobsTest {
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
     * The settings screen's fourth entry opens the about screen.
     */
    private static AboutActivity about(Activity main) throws Exception {
        main.findViewById(R.id.menu_setting).performClick();
        SetActivity set = TestServer.open(main, SetActivity.class);
        set.findViewById(R.id.llset4).performClick();
        return TestServer.open(set, AboutActivity.class);
    }

    @Test
    public void aboutShowsTheVersionSaysThereIsNoUpdateAndOpensTheWebsite() throws Exception {
        AboutActivity about = about(TestServer.startLoggedIn("anna@example.com"));
        // With no release set on the server the version check finds nothing newer, so the
        // new-version mark stays hidden.
        assertEquals("1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
        assertEquals(View.GONE, about.findViewById(R.id.tv_new_version).getVisibility());
        about.findViewById(R.id.btn_testVersion).performClick();
        assertEquals(about.getString(R.string.noversion), ShadowToast.getTextOfLatestToast());

        about.findViewById(R.id.tv_www).performClick();
        Intent web = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.app-home.example", web.getDataString());
    }

    /**
     * The platform's download request for an app with legacy storage, as one that targets SDK 23
     * has: the folder is made under external storage. (Robolectric's keeps to scoped storage.)
     */
    @Implements(DownloadManager.Request.class)
    public static class LegacyStorageRequest extends ShadowDownloadManager.ShadowRequest {
        @RealObject
        private DownloadManager.Request request;

        @Implementation
        protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            // Resolving dirType against external storage, not the app's own folder, gives the
            // public path an app with legacy storage gets.
            File dir = new File(Environment.getExternalStorageDirectory(), dirType);
            // The folder is made here because the test later writes the downloaded file into it
            // directly.
            dir.mkdirs();
            // Records dir and subPath as the destination, which the test reads back through
            // getDestination.
            setDestinationFromBase(dir, subPath);
            // Returns the real request so that calls chained on it in the app keep working on the
            // same object.
            return request;
        }
    }

    @Test
    @Config(shadows = LegacyStorageRequest.class)
    public void anUpdateIsDownloadedFromTheServerAndOpenedForInstall() throws Exception {
        // A temporary folder gives the file its exact name, which the expected download URL below
        // depends on.
        File apk = new File(Files.createTempDirectory("release").toFile(), "bglast-2.0.apk");
        Files.write(apk.toPath(), "new package".getBytes());
        // Setting a release makes the server report a newer version, so the new-version mark is
        // shown.
        server.release = apk;
        AboutActivity about = about(TestServer.startLoggedIn("anna@example.com"));
        assertEquals(View.VISIBLE, about.findViewById(R.id.tv_new_version).getVisibility());

        about.findViewById(R.id.ll_detectionUpdate).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.diy_dialog_positive).performClick();
        assertEquals(about.getString(R.string.download), ShadowToast.getTextOfLatestToast());
        Context app = RuntimeEnvironment.getApplication();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        // The app stores the download id under downloadId in the download preferences; -1 is
        // returned when nothing was stored, and no request has that id.
        long id = app.getSharedPreferences("download", Context.MODE_PRIVATE).getLong("downloadId", -1);
        DownloadManager.Request request = downloads.getRequest(id);
        Uri from = shadowOf(request).getUri();
        assertEquals(Contants.SERVER.substring(0, Contants.SERVER.indexOf("/", 8)) + "/download/bglast-2.0.apk", from.toString());

        // A completion while the update is not there (another download, or a failed one) is a failure.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // The broadcast is delivered on the main looper, so it is idled before the toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.downloadFailed), ShadowToast.getTextOfLatestToast());

        // The platform's download manager fetches the file from the server and reports it done.
        File to = new File(shadowOf(request).getDestination().getPath());
        try (InputStream in = new URL(from.toString()).openStream()) {
            // Files.copy refuses an existing target, so the file must not exist yet; the
            // completion sent before found nothing there for that reason.
            Files.copy(in, to.toPath());
        }
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        // The install screen is started from the application context, so it is read from the
        // application's shadow.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(InstallApkActivity.class.getName(), install.getComponent().getClassName());
        InstallApkActivity installer = Robolectric.buildActivity(InstallApkActivity.class, install).setup().get();
        Intent view = shadowOf(installer).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", view.getType());
        // The install intent must point at the downloaded file itself, whose bytes are those the
        // server served.
        assertEquals("new package", new String(Files.readAllBytes(new File(view.getData().getPath()).toPath())));
        assertTrue(installer.isFinishing());
    }

    /** Attaches a picture as a user does: the add button, the album, the preview's send. */
    private static void attach(FeedbackActivity feedback, File picture) throws Exception {
        // The first picture slot opens the bottom dialog whose first entry goes to the preview.
        feedback.findViewById(R.id.feedback_img1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bottom_dialog_one).performClick();
        // The preview is started for a result, which carries the picture back to the feedback
        // screen.
        IntentForResult toPreview = shadowOf(feedback).getNextStartedActivityForResult();
        ActivityController<PreviewActivity> controller = Robolectric.buildActivity(PreviewActivity.class, toPreview.intent).setup();
        PreviewActivity preview = controller.get();
        Activity take = Robolectric.buildActivity(ActivityTakePhoto.class, shadowOf(preview).getNextStartedActivity()).setup().get();
        IntentForResult picker = shadowOf(take).getNextStartedActivityForResult();
        // Pausing the preview around the picker's result mirrors it being covered by the picker,
        // so its resume runs after the picture is chosen.
        controller.pause();
        shadowOf(take).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        controller.resume();
        preview.findViewById(R.id.bt_preview_send).performClick();
        TestServer.waitFor(() -> preview.isFinishing());
        shadowOf(feedback).receiveResult(toPreview.intent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        // Idling runs the screen updates the feedback screen posts after taking the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void faqLeadsToFeedbackWhichIsSentWithTwoPictures() throws Exception {
        AboutActivity about = about(TestServer.startLoggedIn("anna@example.com"));
        about.findViewById(R.id.ll_commonProblem).performClick();
        CommonProblemActivity faq = TestServer.open(about, CommonProblemActivity.class);
        String text = ((TextView) faq.findViewById(R.id.common_problem_text)).getText().toString();
        // The first question and the fourth answer both appearing shows the screen's text spans
        // all of the FAQ.
        assertTrue(text.contains(faq.getString(R.string.faq_question1)) && text.contains(faq.getString(R.string.faq_answer4)));
        faq.findViewById(R.id.bt_common_feedback).performClick();
        FeedbackActivity feedback = TestServer.open(faq, FeedbackActivity.class);

        File picture = File.createTempFile("feedback", ".jpg");
        Files.write(picture.toPath(), "picture".getBytes());
        // The same file is attached three times, giving three thumbnails.
        attach(feedback, picture);
        attach(feedback, picture);
        attach(feedback, picture);
        assertEquals("3", ((TextView) feedback.findViewById(R.id.feedback_img_number)).getText().toString());
        // A thumbnail opens the viewer, where the picture is taken off again.
        ViewGroup row = (ViewGroup) ((ViewGroup) feedback.findViewById(R.id.feedback_add_image)).getChildAt(0);
        assertEquals(3, row.getChildCount());
        // The third thumbnail is opened; taking it off must leave two.
        row.getChildAt(2).performClick();
        IntentForResult toViewer = shadowOf(feedback).getNextStartedActivityForResult();
        ViewImageActivity viewer = Robolectric.buildActivity(ViewImageActivity.class, toViewer.intent).setup().get();
        viewer.findViewById(R.id.deletefeedbackphoto).performClick();
        viewer.findViewById(R.id.canclefeedbackphoto).performClick();
        // The viewer's result tells the feedback screen which picture to drop, so it is passed
        // back by hand.
        shadowOf(feedback).receiveResult(toViewer.intent, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", ((TextView) feedback.findViewById(R.id.feedback_img_number)).getText().toString());
        ((EditText) feedback.findViewById(R.id.feedback_msg)).setText("The chat list is slow");
        ((EditText) feedback.findViewById(R.id.feedback_email)).setText("anna@example.com");
        feedback.findViewById(R.id.btn_feedback_submit).performClick();
        TestServer.waitFor(() -> feedback.isFinishing());

        assertEquals(feedback.getString(R.string.feedback_submit_success), ShadowToast.getTextOfLatestToast());
        // Sending feedback closes the FAQ screen it was opened from too.
        assertTrue(faq.isFinishing());
        Map<String, String> sent = server.store.feedback.get(0);
        assertEquals("The chat list is slow", sent.get("content"));
        assertEquals("anna@example.com", sent.get("email"));
        // The picture URLs reach the server as one comma-separated field, two of them after one
        // picture was taken off.
        String[] urls = sent.get("urls").split(",");
        assertEquals(2, urls.length);
        for (String url : urls) {
            try (InputStream in = new URL(url).openStream()) {
                // Each URL serves the bytes the file held, so the pictures were uploaded whole.
                assertEquals("picture", new String(in.readAllBytes()));
            }
        }
    }

    @Test
    public void feedbackThatIsEmptyOrTooLongIsRefused() throws Exception {
        AboutActivity about = about(TestServer.startLoggedIn("anna@example.com"));
        about.findViewById(R.id.ll_feedback).performClick();
        FeedbackActivity feedback = TestServer.open(about, FeedbackActivity.class);
        feedback.findViewById(R.id.btn_feedback_submit).performClick();
        assertEquals(feedback.getString(R.string.feedback_content_is_null), ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.feedback_msg)).setText(new String(new char[401]).replace('\0', 'a'));
        feedback.findViewById(R.id.btn_feedback_submit).performClick();
        assertEquals(feedback.getString(R.string.feedback_content_is_beyond), ShadowToast.getTextOfLatestToast());
        // The wait and idle give any request the taps may have started time to reach the server
        // before the store is checked.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.store.feedback.isEmpty());
        assertFalse(feedback.isFinishing());
    }

    @Test
    public void feedbackWithAnAmpersandReachesTheServerWhole() throws Exception {
        AboutActivity about = about(TestServer.startLoggedIn("anna@example.com"));
        about.findViewById(R.id.ll_feedback).performClick();
        FeedbackActivity feedback = TestServer.open(about, FeedbackActivity.class);
        ((EditText) feedback.findViewById(R.id.feedback_msg)).setText("Photos & videos load slowly");
        feedback.findViewById(R.id.btn_feedback_submit).performClick();
        TestServer.waitFor(() -> feedback.isFinishing());
        assertEquals("Photos & videos load slowly", server.store.feedback.get(0).get("content"));
    }
}
