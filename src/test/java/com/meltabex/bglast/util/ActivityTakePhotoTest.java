/*
 * Runs ActivityTakePhoto as a caller would, answers its album picker by hand, and records what it
 * posts on the default EventBus. The test object subscribes itself before each test and
 * unsubscribes after, adding every EventCenter<File> it receives to events. pick chains the
 * caller's start call, the picker request ActivityTakePhoto makes and the simulated picker result,
 * and returns the photo screen for the finishing check.
 */
package com.meltabex.bglast.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * The picked picture reaches the screens that wait for it on EventBus, tagged with their id.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityTakePhotoTest {
    /**
     * JUnit builds a new test object for each test, so this list starts empty every time.
     */
    public final List<EventCenter<File>> events = new ArrayList<EventCenter<File>>();

    @Subscribe
    public void onPhoto(EventCenter<File> eventCenter) {
        events.add(eventCenter);
    }

    @Before
    public void register() {
        EventBus.getDefault().register(this);
    }

    @After
    public void unregister() {
        // Unsubscribing after each test keeps a finished test object from receiving later posts.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Starts ActivityTakePhoto as the callers do and answers its album picker with resultCode and
     * data. (The camera branch needs the system media store, which Robolectric does not have.)
     */
    private Activity pick(int resultCode, Intent data) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // start launches from the caller; the intent it started is then used to build
        // ActivityTakePhoto.
        ActivityTakePhoto.start(caller, 0x112, "ID_A");
        Activity take = Robolectric.buildActivity(ActivityTakePhoto.class, shadowOf(caller).getNextStartedActivity())
                .setup().get();
        // ActivityTakePhoto opens the album picker itself during setup, so a request for a result
        // is already queued.
        IntentForResult picker = shadowOf(take).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        // receiveResult looks up the request code the picker was started with and delivers the
        // result under it.
        shadowOf(take).receiveResult(picker.intent, resultCode, data);
        return take;
    }

    @Test
    public void albumPictureIsCopiedAndPostedForItsId() throws Exception {
        // A real file with known bytes, so the posted file can be checked by its content.
        File picked = File.createTempFile("picked", ".jpg");
        Files.write(picked.toPath(), "album".getBytes());
        Activity take = pick(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        assertEquals(1, events.size());
        assertTrue(ActivityTakePhoto.isTakePhotoType(events.get(0), "ID_A"));
        assertFalse(ActivityTakePhoto.isTakePhotoType(events.get(0), "ID_B"));
        // The posted file holds the picked picture's bytes.
        assertEquals("album", new String(Files.readAllBytes(events.get(0).data.toPath())));
        assertTrue(take.isFinishing());
    }

    @Test
    public void backingOutPostsNothing() {
        Activity take = pick(Activity.RESULT_CANCELED, null);
        assertEquals(0, events.size());
        assertTrue(take.isFinishing());
    }
}
