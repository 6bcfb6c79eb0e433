/*
 * Tests the preview screen's photo upload. Each test opens PreviewActivity with a caller's extras
 * and lets it start ActivityTakePhoto. The test answers that screen's picker request with a temp
 * file, presses send, and reads the result intent once the preview finishes. The chat case
 * downloads the returned URL and gets the file's bytes back. The album case checks the client
 * photo list, the photo counter and the photo array of the server profile.
 */
package com.meltabex.bglast.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;
import com.meltabex.bglast.TestServer;
import com.meltabex.bglast.bean.Photo;
import com.meltabex.bglast.util.ActivityTakePhoto;
import com.meltabex.bglast.util.HttpUtil;
import com.meltabex.bglast.util.ImageUtil;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import stubserver.StubServer;

/**
 * The picked photo is uploaded; chat and feedback get its URL back, an album gets the photo.
 */
@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {
    private StubServer server;
    private File picked;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        Contants.context = RuntimeEnvironment.getApplication();
        TestServer.login("anna@example.com");
        // The file holds known bytes, so the chat test can compare the downloaded content with
        // them.
        picked = File.createTempFile("picked", ".jpg");
        Files.write(picked.toPath(), "picture".getBytes());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the screen as a caller does, picks the file from the album, presses OK, waits. */
    private Intent send(Intent intent) throws Exception {
        // setup() takes the preview through create, start and resume. It starts ActivityTakePhoto,
        // which is built from that intent so its own picker request can be answered.
        ActivityController<PreviewActivity> controller = Robolectric.buildActivity(PreviewActivity.class, intent).setup();
        PreviewActivity preview = controller.get();
        Activity take = Robolectric.buildActivity(ActivityTakePhoto.class, shadowOf(preview).getNextStartedActivity())
                .setup().get();
        IntentForResult picker = shadowOf(take).getNextStartedActivityForResult();
        // The preview is paused while the pick result arrives and resumed after, as when another
        // screen covers it.
        controller.pause();
        // The result is returned on the picker request with RESULT_OK and the temp file as a file
        // Uri.
        shadowOf(take).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        controller.resume();
        preview.findViewById(R.id.bt_preview_send).performClick();
        // The preview finishes after the upload, and its result must be RESULT_OK with the result
        // intent returned to the caller.
        TestServer.waitFor(() -> preview.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        return shadowOf(preview).getResultIntent();
    }

    @Test
    public void chatGetsTheUploadedPictureUrl() throws Exception {
        // With mIndex -1, the result's temporarySendImage extra holds the uploaded picture's URL.
        String url = send(new Intent().putExtra("mIndex", "-1")).getStringExtra("temporarySendImage");

        // Reading the URL returns the text written in setUp, so the server stored the picked file
        // unchanged.
        InputStream in = new URL(url).openStream();
        assertEquals("picture", new String(in.readAllBytes()));
        in.close();
    }

    @Test
    public void albumGetsThePhoto() throws Exception {
        // A new, empty list ensures the uploaded photo lands at index 0.
        Contants.photoList = new ArrayList<Photo>();
        String url = send(new Intent().putExtra("mIndex", "1").putExtra("type", 1)).getStringExtra("temporarySendImage");

        // The list keeps the 180-size form of the URL made by getImgBySize, not the raw URL.
        assertEquals(ImageUtil.getImgBySize(url, 180), Contants.photoList.get(0).getUrl());
        assertEquals(1, Contants.noteSelfPagePhoto);
        // The server profile of the logged-in user is fetched directly, and its photo array is
        // scanned.
        JSONArray photos = new JSONObject(HttpUtil.visitHttpByPost(Contants.SERVER + "user/profile?",
                "device=1&sid=" + Contants.userID)).getJSONObject("data").getJSONArray("photo");
        boolean inAlbum = false;
        // Any entry counts if its albumId is 1 and its url matches, so the order of the array does
        // not matter.
        for (int i = 0; i < photos.length(); i++) {
            inAlbum |= "1".equals(photos.getJSONObject(i).getString("albumId"))
                    && url.equals(photos.getJSONObject(i).getString("url"));
        }
        assertTrue(inAlbum);
    }
}
