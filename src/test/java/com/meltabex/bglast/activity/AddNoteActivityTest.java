/*
 * Writes a note with text and a picture, sends it, and follows the screen to the feed, where the
 * new note must be the first row; a StubServer is started for the test with the user logged in and
 * stopped afterwards.
 */
package com.meltabex.bglast.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;
import com.meltabex.bglast.TestServer;
import com.meltabex.bglast.util.ActivityTakePhoto;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * A note written with text and a photo is posted and opens the feed, where it is the first note.
 */
@RunWith(RobolectricTestRunner.class)
public class AddNoteActivityTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        // The note screen is built directly, not reached from the main screen, so the static
        // context and login are set here.
        Contants.context = RuntimeEnvironment.getApplication();
        TestServer.login("anna@example.com");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void postedNoteOpensTheFeedWithItOnTop() throws Exception {
        File picked = File.createTempFile("picked", ".jpg");
        Files.write(picked.toPath(), "picture".getBytes());
        AddNoteActivity add = Robolectric.buildActivity(AddNoteActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.et_note_content)).setText("Hello feed");
        add.findViewById(R.id.iv_note_add).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bottom_dialog_one).performClick();
        // The bottom dialog's first entry starts ActivityTakePhoto with an ordinary start, which
        // then asks the picker for a result.
        Activity take = Robolectric.buildActivity(ActivityTakePhoto.class, shadowOf(add).getNextStartedActivity())
                .setup().get();
        IntentForResult picker = shadowOf(take).getNextStartedActivityForResult();
        // Only the take-photo screen receives the picker's result; the note screen gets the
        // picture from it.
        shadowOf(take).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        add.findViewById(R.id.bt_note_send).performClick();
        // Sending is a server round trip, and the screen finishes once it is done.
        TestServer.waitFor(() -> add.isFinishing());

        // On sending, the screen opens the feed, whose intent is built into a real screen next.
        Intent feed = shadowOf(add).getNextStartedActivity();
        assertEquals(NoteActivity.class.getName(), feed.getComponent().getClassName());
        NoteActivity note = Robolectric.buildActivity(NoteActivity.class, feed).setup().get();
        ListView list = (ListView) note.findViewById(R.id.note_list);
        // The feed fills its list from the server, so it is awaited before the first row is read.
        TestServer.waitFor(() -> list.getAdapter().getCount() > 0);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Hello feed", ((TextView) first.findViewById(R.id.note_msg_context)).getText().toString());
    }
}
