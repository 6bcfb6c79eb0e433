/*
 * Robolectric tests that drive the notes screens against a stub server started fresh for each
 * test. Each test logs in through TestServer, moves between screens by clicking views or by
 * building the started activity from its intent, waits on server replies with TestServer.waitFor,
 * then checks list rows and the server's store. The helpers read rows only after scrolling and
 * idling the main looper, fake pull gestures by sending MotionEvents to the pull-to-refresh view,
 * and tap the latest popup or dialog through shadows. Some tests poll the NoteAdapter handler's
 * queue so that a server reply lands between two chosen UI steps.
 */
package com.meltabex.bglast.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;
import com.meltabex.bglast.TestServer;
import com.meltabex.bglast.adapter.NoteAdapter;
import com.meltabex.bglast.util.ActivityTakePhoto;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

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
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import stubserver.Store;

/**
 * The notes jobs from the app's start: the feed and its paging gate, posting from the feed,
 * comments, praise, deleting, translating, "about me" and a user's own notes.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteJobsTest {
    /**
     * Started in setUp and stopped in tearDown; tests seed data by writing straight into
     * server.store and check results by reading it back.
     */
    private StubServer server;
    /**
     * Set by feed() and kept so the posting test can hand a new intent to the same NoteActivity
     * instead of building another one.
     */
    private ActivityController<NoteActivity> feedController;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        // The seed notes in a fixed order, newest first: Anna's, Tom's, Lena's photo.
        long time = System.currentTimeMillis() - 1000;
        for (Store.Note n : server.store.notes.values()) {
            // Post-decrement: the first note gets the starting value, and each later note is one
            // millisecond older.
            n.time = time--;
        }
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
    }

    private Store.User user(String name) {
        // Seed accounts are found by the login name plus the fixed domain, so user("tom") is the
        // account that feed("tom") logs in as.
        return server.store.byEmail(name + "@example.com");
    }

    /** Logs in, opens the feed from the left menu and waits for its first page. */
    private NoteActivity feed(String name) throws Exception {
        // Robolectric does not launch the NoteActivity that the menu click starts. The click is
        // recorded, and the next line builds the activity from that intent and runs it through
        // setup.
        Activity main = TestServer.startLoggedIn(name + "@example.com");
        main.findViewById(R.id.menu_newsfeed).performClick();
        feedController = Robolectric.buildActivity(NoteActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        ListView list = list(feedController.get(), R.id.note_list);
        // The list starts empty and fills only when the first page reply is applied, so callers
        // may assume at least one row once this returns.
        TestServer.waitFor(() -> list.getAdapter().getCount() > 0);
        return feedController.get();
    }

    private static ListView list(Activity a, int id) {
        return (ListView) a.findViewById(id);
    }

    /** Row i of a note list, scrolled into view. */
    private static View row(ListView list, int i) {
        // ListView holds child views only for visible rows. Selecting the row and idling the main
        // looper lays it out, and subtracting the first visible position turns the adapter
        // position into a child index.
        list.setSelection(i);
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(i - list.getFirstVisiblePosition());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** How many photos a row's photo grid shows (0 when it is hidden). */
    private static int photos(View row) {
        GridView grid = (GridView) row.findViewById(R.id.note_msg_imgs);
        // A hidden grid counts as zero photos, whatever its adapter still holds.
        return grid.getVisibility() == View.VISIBLE ? grid.getAdapter().getCount() : 0;
    }

    /** The texts of a row's comment lines or praiser names. */
    private static String lines(View row, int containerId, int textId) {
        ViewGroup box = (ViewGroup) row.findViewById(containerId);
        StringBuilder all = new StringBuilder();
        // A hidden box yields "". Each text is followed by '|', so two comments give "a|b|", and
        // split("\\|") gives 2 because trailing empty strings are dropped.
        for (int i = 0; box.getVisibility() == View.VISIBLE && i < box.getChildCount(); i++) {
            all.append(text(box.getChildAt(i), textId)).append('|');
        }
        return all.toString();
    }

    /** Taps the clickable part k of comment line c of a row (0 poster, 2 reply-to, 3 words, last: translate). */
    private static void tapComment(View row, int c, int k) {
        ViewGroup box = (ViewGroup) row.findViewById(R.id.note_comment_msg);
        TextView line = (TextView) box.getChildAt(c).findViewById(R.id.comment_nicknameOne);
        // A negative k picks the last span, which the translate taps rely on. Other indices follow
        // the order the spans appear in the line's text.
        ClickableSpan[] spans = ((Spanned) line.getText()).getSpans(0, line.length(), ClickableSpan.class);
        spans[k < 0 ? spans.length - 1 : k].onClick(line);
    }

    /** A finger pulling the end of a note list up, which asks its PullToRefreshView for more. */
    private static void pullUp(Activity a, ListView list) {
        // Scrolls to the last row first, so the drag starts with the list at its end, where an
        // upward pull asks for more.
        row(list, list.getAdapter().getCount() - 1);
        View v = a.findViewById(R.id.note_pull_refresh_view);
        long t = SystemClock.uptimeMillis();
        // All four events share one timestamp. The finger goes down at y=300, nudges to 260, then
        // jumps to -100, an upward drag of 400 pixels in all, and lifts there.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 260, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, -100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, -100, 0));
    }

    /** A finger pulling the top of a note list down, which asks its PullToRefreshView to refresh. */
    private static void pullDown(Activity a) {
        View v = a.findViewById(R.id.note_pull_refresh_view);
        long t = SystemClock.uptimeMillis();
        // A downward drag from y=60 through 90 to 420, 360 pixels in all. The callers first make
        // sure the list is at its top.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 60, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 90, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 420, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 420, 0));
    }

    private static PopupWindow popup() {
        // Only the most recent popup in the application is reachable, so tapPopup must follow the
        // click that opened it.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void tapPopup(int id) {
        popup().getContentView().findViewById(id).performClick();
    }

    private static String dialogTitle() {
        // Reads the title view of the app's own dialog layout, not a platform AlertDialog title.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.diy_dialog_title)).getText().toString();
    }

    private static void tapDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    /** The comment screen a note row opened, with its result handed back to the screen below. */
    private static CommentActivity comment(Activity below) {
        // Notes rows start the comment screen for a result. This takes that request, checks it
        // targets CommentActivity, and builds the screen from the same intent.
        IntentForResult started = shadowOf(below).getNextStartedActivityForResult();
        assertEquals(CommentActivity.class.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(CommentActivity.class, started.intent).setup().get();
    }

    /**
     * The comment screen finishes only after its send succeeds, so the wait covers the server
     * round trip before its result is read.
     */
    private static void send(Activity below, CommentActivity c, String words) throws Exception {
        ((EditText) c.findViewById(R.id.msg_input)).setText(words);
        c.findViewById(R.id.btn).performClick();
        TestServer.waitFor(() -> c.isFinishing());
        // receiveResult matches the request by the intent's component and then runs the screen
        // below's onActivityResult with the result code and data CommentActivity set.
        shadowOf(below).receiveResult(new Intent(below, CommentActivity.class), shadowOf(c).getResultCode(),
                shadowOf(c).getResultIntent());
    }

    private static File picture() throws Exception {
        // A temp file holding a few text bytes, enough to give the photo picker result a non-empty
        // file URI.
        File f = File.createTempFile("picked", ".jpg");
        Files.write(f.toPath(), "picture".getBytes());
        return f;
    }

    /**
     * The free user "anna" sees the three seed notes. Row 0 is her text note with one comment and
     * one praise, and row 2 shows a photo.
     */
    @Test
    public void feedShowsNotesAndAFreeUserGetsOnePageOnlyEvenAfterPraising() throws Exception {
        NoteActivity feed = feed("anna");
        ListView list = list(feed, R.id.note_list);
        assertEquals(3, list.getAdapter().getCount());
        View anna = row(list, 0);
        assertEquals("A sunny day in the park.", text(anna, R.id.note_msg_context));
        assertEquals("1", text(anna, R.id.note_comment_total));
        assertEquals("1", text(anna, R.id.note_praise_total));
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.note_msg_img).getVisibility());

        // A praise redraws the list; the free user still gets the upgrade prompt at the next page.
        row(list, 1).findViewById(R.id.note_praise).performClick();
        // The praise reply redraws row 1 with her as its only praiser, "Anna|".
        TestServer.waitFor(() -> lines(row(list, 1), R.id.note_prasieblue_name_ll, R.id.note_praises_item_name).equals("Anna|"));
        // For this user, asking for a second page raises the upgrade dialog, and its positive
        // button opens UpdateVipActivity.
        pullUp(feed, list);
        assertEquals(feed.getString(R.string.updatetovip), dialogTitle());
        tapDialog(R.id.diy_dialog_positive);
        assertEquals(UpdateVipActivity.class.getName(), shadowOf(feed).getNextStartedActivity().getComponent().getClassName());

        // Commenting is for members: she is sent to upgrade instead.
        row(list, 1).findViewById(R.id.note_comment).performClick();
        assertEquals(feed.getString(R.string.updatemoreerror), ShadowToast.getTextOfLatestToast());
        assertEquals(UpdateVipActivity.class.getName(), shadowOf(feed).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Ken gets 22 notes timed 0 to 21, all older than the seeds, and Paul gets a comment on the
     * first seed note, making 25 notes in all.
     */
    @Test
    public void commentReplyListAndRemoveThenTheNextPageStillLoads() throws Exception {
        Store.User paul = user("paul");
        for (int i = 0; i < 22; i++) {
            server.store.addNote(user("ken"), "1", "Older note " + i, List.of()).time = i;
        }
        Store.Comment byPaul = new Store.Comment();
        Store.Note sunny = server.store.notes.values().iterator().next();
        byPaul.id = server.store.next();
        byPaul.noteId = sunny.id;
        byPaul.words = "Where is it?";
        byPaul.posterId = paul.id;
        byPaul.replyId = sunny.uid;
        byPaul.time = System.currentTimeMillis();
        server.store.comments.put(byPaul.id, byPaul);
        NoteActivity feed = feed("tom");
        ListView list = list(feed, R.id.note_list);
        // A page is 20 rows: the 3 seed notes and then the 17 newest of ken's notes.
        assertEquals(20, list.getAdapter().getCount());

        // Opening the comment screen lists the note's comments (comment/query).
        row(list, 0).findViewById(R.id.note_comment).performClick();
        CommentActivity c = comment(feed);
        TestServer.waitFor(() -> lines(row(list, 0), R.id.note_comment_msg, R.id.comment_nicknameOne).contains("Where is it?"));
        assertTrue(lines(row(list, 0), R.id.note_comment_msg, R.id.comment_nicknameOne).contains("Looks lovely!"));
        // Sending an empty input only shows the toast, and the screen stays open for the real send
        // below.
        c.findViewById(R.id.btn).performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        send(feed, c, "Sun & fun");
        // A comment on the note itself is a reply to the note's poster and is drawn as "poster
        // reply to  owner : words", with two spaces after "to".
        assertTrue(lines(row(list, 0), R.id.note_comment_msg, R.id.comment_nicknameOne).contains("Tom reply to  Anna : Sun & fun"));

        // A reply to Paul's comment (line 1).
        tapComment(row(list, 0), 1, 3);
        CommentActivity reply = comment(feed);
        assertEquals(feed.getString(R.string.reply) + "Paul:", ((EditText) reply.findViewById(R.id.msg_input)).getHint().toString());
        send(feed, reply, "In the city park");
        assertTrue(lines(row(list, 0), R.id.note_comment_msg, R.id.comment_nicknameOne).contains("Tom reply to  Paul : In the city park"));

        // Tapping his own comment offers to remove it (comment/remove).
        tapComment(row(list, 0), 2, 3);
        tapDialog(R.id.bottom_dialog_one);
        TestServer.waitFor(() -> !lines(row(list, 0), R.id.note_comment_msg, R.id.comment_nicknameOne).contains("Sun & fun"));
        // Three lines remain, and the store agrees: the seeded one, Paul's, and the reply to Paul.
        assertEquals(3, lines(row(list, 0), R.id.note_comment_msg, R.id.comment_nicknameOne).split("\\|").length);
        assertEquals(3, server.store.commentCount(sunny.id));

        // The comments did not move the feed's page on: the next pull brings notes 21 to 25.
        pullUp(feed, list);
        TestServer.waitFor(() -> list.getAdapter().getCount() == 25);
        assertEquals(25, list.getAdapter().getCount());
    }

    /**
     * With only 3 notes the first pull up finds no more, and the list gets its end footer.
     */
    @Test
    public void afterTheEndOfTheFeedAPullDownLetsTheNextPageLoadAgain() throws Exception {
        NoteActivity feed = feed("tom");
        ListView list = list(feed, R.id.note_list);
        pullUp(feed, list);
        TestServer.waitFor(() -> list.getFooterViewsCount() == 1);

        // Ken posts 22 older notes; the pull down brings the first 20 and the next pull the last five.
        olderNotesLoadAfterAPullDown(feed, list, user("ken"), 20);
    }

    /** Adds 22 older notes by ken, pulls down, then up: the list ends with 25 rows and no end footer. */
    private void olderNotesLoadAfterAPullDown(Activity screen, ListView list, Store.User ken, int firstPage)
            throws Exception {
        for (int i = 0; i < 22; i++) {
            // Times 0 to 21 put these notes behind every seed note, so they fill the pages after
            // the first rows.
            server.store.addNote(ken, "1", "Older note " + i, List.of()).time = i;
        }
        // Back to the top so the pull down starts where a refresh is triggered.
        row(list, 0);
        pullDown(screen);
        // At least firstPage rows: 20 on the feed, or 22 on the other user's page, where two
        // header rows come before 20 notes.
        TestServer.waitFor(() -> list.getAdapter().getCount() >= firstPage);
        // The refresh must have cleared the end state, or this pull would stop at the footer
        // instead of loading the remaining notes.
        pullUp(screen, list);
        TestServer.waitFor(() -> list.getAdapter().getCount() == 25);
        assertEquals(25, list.getAdapter().getCount());
        // All 25 rows are in: 3 seed notes and 22 older ones on the feed, or 2 headers and 23
        // notes of ken's on his page. The end footer is gone.
        assertEquals(0, list.getFooterViewsCount());
    }

    @Test
    public void afterTheEndOfAnotherUsersNotesAPullDownLetsTheNextPageLoadAgain() throws Exception {
        Store.User ken = user("ken");
        // Ken has no seed notes, so his page starts with this note alone.
        server.store.addNote(ken, "1", "Ramen tonight.", List.of());
        TestServer.startLoggedIn("tom@example.com");
        // Only its own praiser names open this page, after setting the friend fields as here.
        Contants.friendId = ken.id;
        Contants.friendName = ken.name;
        OtherPageActivity page = Robolectric.buildActivity(OtherPageActivity.class).setup().get();
        // The list is read only after this click, which is where the page's notes list is waited
        // on.
        page.findViewById(R.id.page_text2).performClick();
        ListView list = list(page, R.id.page_note_list);
        // Two header rows, then his note.
        TestServer.waitFor(() -> list.getAdapter().getCount() == 3);
        pullUp(page, list);
        TestServer.waitFor(() -> list.getFooterViewsCount() == 1);

        olderNotesLoadAfterAPullDown(page, list, ken, 22);
    }

    @Test
    public void twoOwnCommentsRemovedQuicklyLeaveTheOthers() throws Exception {
        Store.Note sunny = server.store.notes.values().iterator().next();
        String[][] added = {{"tom", "Which park?"}, {"tom", "The one by the river?"}, {"paul", "By the lake."}};
        for (String[] a : added) {
            Store.Comment c = new Store.Comment();
            c.id = server.store.next();
            c.noteId = sunny.id;
            c.words = a[1];
            c.posterId = user(a[0]).id;
            c.replyId = sunny.uid;
            c.time = System.currentTimeMillis();
            server.store.comments.put(c.id, c);
        }
        NoteActivity feed = feed("tom");
        ListView list = list(feed, R.id.note_list);
        row(list, 0).findViewById(R.id.note_comment).performClick();
        comment(feed);
        TestServer.waitFor(() -> lines(row(list, 0), R.id.note_comment_msg, R.id.comment_nicknameOne).contains("By the lake."));

        // Tom removes his two new comments; the second tap is on the row as drawn before the first
        // answer is shown.
        View shown = row(list, 0);
        // The adapter's handler receives server replies on the main looper. Under Robolectric's
        // paused looper a posted reply waits in its queue until the looper is idled.
        Handler handler = ((NoteAdapter) list.getAdapter()).handler;
        tapComment(shown, 1, 3);
        tapDialog(R.id.bottom_dialog_one);
        // Polls for up to about ten seconds until a message with code 0 or 1 is queued, so the
        // first removal's reply has arrived but has not been applied when the second tap is made.
        for (int t = 0; t < 1000 && !handler.hasMessages(0) && !handler.hasMessages(1); t++) {
            Thread.sleep(10);
        }
        tapComment(shown, 2, 3);
        tapDialog(R.id.bottom_dialog_one);
        TestServer.waitFor(() -> lines(row(list, 0), R.id.note_comment_msg, R.id.comment_nicknameOne).split("\\|").length == 2);
        String left = lines(row(list, 0), R.id.note_comment_msg, R.id.comment_nicknameOne);
        // The message carries the leftover text, so a failure shows which lines survived.
        assertTrue(left, left.contains("Looks lovely!") && left.contains("By the lake."));
        assertEquals(2, server.store.commentCount(sunny.id));
    }

    @Test
    public void aCommentComingBackWhileTheFeedRefreshesStaysOffTheNewNote() throws Exception {
        NoteActivity feed = feed("tom");
        ListView list = list(feed, R.id.note_list);
        // Tom's comment is sent and its screen finishes, but its result is held back until the
        // feed refresh below is queued.
        row(list, 0).findViewById(R.id.note_comment).performClick();
        CommentActivity c = comment(feed);
        TestServer.waitFor(() -> lines(row(list, 0), R.id.note_comment_msg, R.id.comment_nicknameOne).contains("Looks lovely!"));
        ((EditText) c.findViewById(R.id.msg_input)).setText("Lovely park");
        c.findViewById(R.id.btn).performClick();
        TestServer.waitFor(() -> c.isFinishing());

        // Ken posts a note and Tom pulls the feed down; the new page is in before his comment comes
        // back and before the list is drawn again.
        server.store.addNote(user("ken"), "1", "Fresh bread.", List.of());
        pullDown(feed);
        Handler handler = ((NoteAdapter) list.getAdapter()).handler;
        // Waits for a message with code 1 on the adapter's handler, which here is the reply to the
        // pull-down refresh, still unapplied.
        for (int t = 0; t < 1000 && !handler.hasMessages(1); t++) {
            Thread.sleep(10);
        }
        shadowOf(feed).receiveResult(new Intent(feed, CommentActivity.class), shadowOf(c).getResultCode(),
                shadowOf(c).getResultIntent());
        // The delivered result and the refresh are applied together once the looper runs. There
        // are four rows with ken's new note first.
        TestServer.waitFor(() -> list.getAdapter().getCount() == 4);
        assertEquals("Fresh bread.", text(row(list, 0), R.id.note_msg_context));
        // The new top note must show no comment lines, so the returning comment did not land on
        // row 0 by position.
        assertEquals("", lines(row(list, 0), R.id.note_comment_msg, R.id.comment_nicknameOne));
    }

    @Test
    public void commentsAskedForBeforeTheFeedRefreshesStayOnTheirNote() throws Exception {
        NoteActivity feed = feed("tom");
        ListView list = list(feed, R.id.note_list);
        // Kept from before the refresh, so the comment tap below comes from the view bound to the
        // old first note.
        View first = row(list, 0);

        // Ken's new note is in the refreshed page, which is shown before the comments Tom asked for
        // on the first row come back.
        server.store.addNote(user("ken"), "1", "Fresh bread.", List.of());
        pullDown(feed);
        Handler handler = ((NoteAdapter) list.getAdapter()).handler;
        for (int t = 0; t < 1000 && !handler.hasMessages(1); t++) {
            Thread.sleep(10);
        }
        // The click and the idle run while this thread holds the store's monitor, so any server
        // work that locks the store waits until the refreshed page has been applied.
        synchronized (server.store) {
            first.findViewById(R.id.note_comment).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The old first note is row 1 after the refresh, and its comments must show there and not
        // on the new row 0.
        TestServer.waitFor(() -> lines(row(list, 1), R.id.note_comment_msg, R.id.comment_nicknameOne).contains("Looks lovely!"));
        assertEquals("Fresh bread.", text(row(list, 0), R.id.note_msg_context));
        assertEquals("", lines(row(list, 0), R.id.note_comment_msg, R.id.comment_nicknameOne));
        assertTrue(lines(row(list, 1), R.id.note_comment_msg, R.id.comment_nicknameOne).contains("Looks lovely!"));
    }

    @Test
    public void aRowReusedBeforeItsPhotoArrivesKeepsTheNewPhoto() throws Exception {
        // "Sunset." is the newest note and "Old photo." the oldest at time 0, so they become rows
        // 0 and 4 around the three seeds.
        server.store.addNote(user("ken"), "1", "Sunset.", List.of("/art/photo0_p0.png"));
        server.store.addNote(user("ken"), "1", "Old photo.", List.of("/art/photo1_p0.png")).time = 0;
        NoteActivity feed = feed("tom");
        ListView list = list(feed, R.id.note_list);
        // The placeholder's ConstantState is compared by reference, so a loaded photo is any
        // drawable whose constant state is not the placeholder's.
        Drawable.ConstantState placeholder = feed.getDrawable(R.drawable.new_default).getConstantState();
        ImageView top = (ImageView) row(list, 0).findViewById(R.id.note_msg_img);
        TestServer.waitFor(() -> top.getDrawable() != null && top.getDrawable().getConstantState() != placeholder);

        // Scrolled fast, the row drawn for the last note is reused for the sunset before the old photo
        // arrives; the old photo then arrives for another row.
        NoteAdapter adapter = (NoteAdapter) list.getAdapter();
        // Row 4 is built fresh, which starts loading the old photo into this ImageView.
        View reused = adapter.getView(4, null, list);
        ImageView photo = (ImageView) reused.findViewById(R.id.note_msg_img);
        // The same view is rebound to row 0 before that load ends. The sunset is already loaded,
        // so it is set at once and captured here.
        adapter.getView(0, reused, list);
        Drawable sunset = photo.getDrawable();
        // A second view for row 4 starts another load of the old photo. Waiting for it means the
        // first load has surely finished as well.
        ImageView other = (ImageView) adapter.getView(4, null, list).findViewById(R.id.note_msg_img);
        TestServer.waitFor(() -> other.getDrawable() != null && other.getDrawable().getConstantState() != placeholder);
        // The late old-photo load must not replace the sunset in the reused view.
        assertSame(sunset, photo.getDrawable());
    }

    /**
     * Tom joins Paul, the seed praiser. Names after the first are drawn with "、" on all but the
     * last, so the two lines read "Paul、" and "Tom".
     */
    @Test
    public void praiseShowsWhoPraised() throws Exception {
        ListView list = list(feed("tom"), R.id.note_list);
        row(list, 0).findViewById(R.id.note_praise).performClick();
        TestServer.waitFor(() -> !lines(row(list, 0), R.id.note_prasieblue_name_ll, R.id.note_praises_item_name).isEmpty());
        assertEquals("Paul、|Tom|", lines(row(list, 0), R.id.note_prasieblue_name_ll, R.id.note_praises_item_name));
        assertEquals("2", text(row(list, 0), R.id.note_praise_total));
    }

    /**
     * Row 1 is Tom's note, so its menu hides delete. Row 0 is Anna's own, so she can delete it
     * after confirming.
     */
    @Test
    public void deleteOwnNoteOnly() throws Exception {
        NoteActivity feed = feed("anna");
        ListView list = list(feed, R.id.note_list);
        row(list, 1).findViewById(R.id.note_jubao).performClick();
        assertEquals(View.GONE, popup().getContentView()
                .findViewById(R.id.tv_note_delete).getVisibility());
        row(list, 0).findViewById(R.id.note_jubao).performClick();
        tapPopup(R.id.tv_note_delete);
        assertEquals(feed.getString(R.string.dialog_note), dialogTitle());
        tapDialog(R.id.diy_dialog_positive);
        // The deleted row goes from both the list and the store, and the next note moves up to row
        // 0.
        TestServer.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("Finished my first marathon!", text(row(list, 0), R.id.note_msg_context));
        assertEquals(2, server.store.notes.size());
    }

    /**
     * Each language button sends a different target language, and the asserted texts show which
     * one was picked.
     */
    @Test
    public void translateNoteCommentAndDraft() throws Exception {
        NoteActivity feed = feed("tom");
        ListView list = list(feed, R.id.note_list);
        row(list, 0).findViewById(R.id.note_translation).performClick();
        tapPopup(R.id.language4);
        TestServer.waitFor(() -> row(list, 0).findViewById(R.id.note_trans_context).getVisibility() == View.VISIBLE);
        assertEquals("[stand-in translation to en] A sunny day in the park.", text(row(list, 0), R.id.note_trans_context));

        // A note without text has nothing to translate.
        row(list, 2).findViewById(R.id.note_translation).performClick();
        assertEquals(feed.getString(R.string.no_trans_context), ShadowToast.getTextOfLatestToast());

        // The draft of a comment.
        row(list, 0).findViewById(R.id.note_comment).performClick();
        CommentActivity c = comment(feed);
        EditText input = (EditText) c.findViewById(R.id.msg_input);
        input.setText("Hello");
        // This button opens the language popup for the typed draft, and the translated text
        // replaces what is in the input.
        c.findViewById(R.id.btn_chat_function).performClick();
        tapPopup(R.id.language9);
        TestServer.waitFor(() -> input.getText().toString().startsWith("[stand-in"));
        assertEquals("[stand-in translation to fr] Hello", input.getText().toString());
        // The tap on top_view is how the test leaves the comment screen, after which the feed
        // row's comment lines are read.
        c.findViewById(R.id.top_view).performClick();

        // A comment of the note.
        TestServer.waitFor(() -> !lines(row(list, 0), R.id.note_comment_msg, R.id.comment_nicknameOne).isEmpty());
        tapComment(row(list, 0), 0, -1);
        tapPopup(R.id.language7);
        TestServer.waitFor(() -> lines(row(list, 0), R.id.note_comment_msg, R.id.comment_nicknameOne).contains("(["));
        // A translated comment shows its original with the translation after it in parentheses.
        assertTrue(lines(row(list, 0), R.id.note_comment_msg, R.id.comment_nicknameOne)
                .contains("Looks lovely!([stand-in translation to de] Looks lovely!)"));
        // The three translations cost Tom gold, and his balance ends below 100.
        assertTrue(user("tom").gold < 100);
    }

    @Test
    public void noteWithAnAmpersandIsTranslatedWhole() throws Exception {
        // The newest note, so it is row 0. The whole text must be translated, including what comes
        // after the ampersand.
        server.store.addNote(user("anna"), "1", "Fish & chips tonight.", List.of());
        NoteActivity feed = feed("tom");
        ListView list = list(feed, R.id.note_list);
        row(list, 0).findViewById(R.id.note_translation).performClick();
        tapPopup(R.id.language4);
        TestServer.waitFor(() -> row(list, 0).findViewById(R.id.note_trans_context).getVisibility() == View.VISIBLE);
        assertEquals("[stand-in translation to en] Fish & chips tonight.", text(row(list, 0), R.id.note_trans_context));
    }

    @Test
    public void translationWithoutGoldOffersGold() throws Exception {
        // With no gold, every translate attempt below ends in a dialog whose positive button opens
        // GoldActivity.
        user("tom").gold = 0;
        NoteActivity feed = feed("tom");
        ListView list = list(feed, R.id.note_list);
        row(list, 0).findViewById(R.id.note_translation).performClick();
        tapPopup(R.id.language4);
        assertEquals(feed.getString(R.string.paygold), ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.diy_dialog_message)).getText().toString());
        tapDialog(R.id.diy_dialog_positive);
        assertEquals(GoldActivity.class.getName(), shadowOf(feed).getNextStartedActivity().getComponent().getClassName());

        row(list, 0).findViewById(R.id.note_comment).performClick();
        CommentActivity c = comment(feed);
        ((EditText) c.findViewById(R.id.msg_input)).setText("Hello");
        c.findViewById(R.id.btn_chat_function).performClick();
        tapPopup(R.id.language4);
        tapDialog(R.id.diy_dialog_positive);
        // From the comment screen, GoldActivity is started by that screen, so it is read from c's
        // shadow, not the feed's.
        assertEquals(GoldActivity.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());

        TestServer.waitFor(() -> !lines(row(list, 0), R.id.note_comment_msg, R.id.comment_nicknameOne).isEmpty());
        tapComment(row(list, 0), 0, -1);
        tapPopup(R.id.language4);
        tapDialog(R.id.diy_dialog_positive);
        assertEquals(GoldActivity.class.getName(), shadowOf(feed).getNextStartedActivity().getComponent().getClassName());
        // None of the refused translations changed anything: the note's translation stays hidden
        // and the draft stays "Hello".
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.note_trans_context).getVisibility());
        assertEquals("Hello", ((EditText) c.findViewById(R.id.msg_input)).getText().toString());
    }

    @Test
    public void noteWithThreePhotosPostedFromTheFeedTopsItAndThePostersPage() throws Exception {
        NoteActivity feed = feed("anna");
        ListView list = list(feed, R.id.note_list);
        feed.findViewById(R.id.btn_add_news).performClick();
        AddNoteActivity add = TestServer.open(feed, AddNoteActivity.class);
        // Sending with no text is refused with a toast, and the screen stays open.
        add.findViewById(R.id.bt_note_send).performClick();
        assertEquals(add.getString(R.string.infotext), ShadowToast.getTextOfLatestToast());
        // Mixed scripts, a dash and a slash check that the text comes back from the server exactly
        // as typed.
        String words = "Ramen night in Shinjuku — 美味しい! 10/10";
        ((EditText) add.findViewById(R.id.et_note_content)).setText(words);
        // Each round picks option one of the add-photo dialog, then answers the picker that
        // ActivityTakePhoto started with a new file, adding one photo.
        for (int i = 0; i < 3; i++) {
            add.findViewById(R.id.iv_note_add).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.bottom_dialog_one).performClick();
            Activity take = TestServer.open(add, ActivityTakePhoto.class);
            IntentForResult picker = shadowOf(take).getNextStartedActivityForResult();
            shadowOf(take).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
        }
        add.findViewById(R.id.bt_note_send).performClick();
        TestServer.waitFor(() -> add.isFinishing());

        // The feed below is brought back (singleTask) and shows the note first.
        Intent back = shadowOf(add).getNextStartedActivity();
        assertEquals(NoteActivity.class.getName(), back.getComponent().getClassName());
        // NoteActivity is brought back, not rebuilt, so the new intent goes to the existing
        // controller and the same list is checked.
        feedController.newIntent(back);
        TestServer.waitFor(() -> list.getAdapter().getCount() == 4);
        assertEquals(words, text(row(list, 0), R.id.note_msg_context));
        assertEquals(3, photos(row(list, 0)));
        // The store holds one URL per photo sent, so all three uploads reached the note.
        assertEquals(3, server.store.notes.values().stream().filter(n -> words.equals(n.content))
                .findFirst().get().urls.size());

        // Her page's notes show it first too.
        row(list, 0).findViewById(R.id.note_user_head).performClick();
        UserPageActivity page = TestServer.open(feed, UserPageActivity.class);
        TestServer.waitFor(() -> ((TextView) page.findViewById(R.id.otherpagename)).getText().toString().equals("Anna"));
        page.findViewById(R.id.rl_user_page_to_news).performClick();
        UserPageNoteActivity notes = TestServer.open(page, UserPageNoteActivity.class);
        ListView mine = list(notes, R.id.page_note_list);
        // Her notes are the new post and the seed note, newest first.
        TestServer.waitFor(() -> mine.getAdapter().getCount() == 2);
        assertEquals(words, text(row(mine, 0), R.id.note_msg_context));
        assertEquals(3, photos(row(mine, 0)));
        assertEquals("A sunny day in the park.", text(row(mine, 1), R.id.note_msg_context));
    }

    @Test
    public void aboutMeListsMyNotesOthersPraisedOrCommented() throws Exception {
        // "Quiet evening." has a praise from ken. "Nobody saw this." has neither praise nor
        // comment, so it must not be listed.
        server.store.addNote(user("anna"), "1", "Quiet evening.", List.of()).praisers.add(user("ken").id);
        server.store.addNote(user("anna"), "1", "Nobody saw this.", List.of());
        Activity main = TestServer.startLoggedIn("anna@example.com");
        main.findViewById(R.id.rl_right_dynamic).performClick();
        AboutSelfActivity about = TestServer.open(main, AboutSelfActivity.class);
        ListView list = list(about, R.id.note_list);
        TestServer.waitFor(() -> list.getAdapter().getCount() > 0);
        // Two rows: the praised note and the seed note that already had a praise and a comment,
        // newest first.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Quiet evening.", text(row(list, 0), R.id.note_msg_context));
        assertEquals("A sunny day in the park.", text(row(list, 1), R.id.note_msg_context));
    }

    @Test
    public void ownNotesFromTheUserPageAndAUserWithoutNotes() throws Exception {
        for (int i = 0; i < 21; i++) {
            // With the seed note and "Second note." below, Anna has 23 notes, so her list pages as
            // 20 and then 3.
            server.store.addNote(user("anna"), "1", "Older note " + i, List.of()).time = i;
        }
        server.store.addNote(user("anna"), "1", "Second note.", List.of());
        Activity main = TestServer.startLoggedIn("anna@example.com");
        main.findViewById(R.id.ll_head_personal_page).performClick();
        UserPageActivity page = TestServer.open(main, UserPageActivity.class);
        TestServer.waitFor(() -> ((TextView) page.findViewById(R.id.otherpagename)).getText().toString().equals("Anna"));
        page.findViewById(R.id.rl_user_page_to_news).performClick();
        UserPageNoteActivity notes = TestServer.open(page, UserPageNoteActivity.class);
        ListView list = list(notes, R.id.page_note_list);
        TestServer.waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals(20, list.getAdapter().getCount());
        assertEquals("Second note.", text(row(list, 0), R.id.note_msg_context));
        assertEquals("A sunny day in the park.", text(row(list, 1), R.id.note_msg_context));

        // A praise redraws the list without moving the page on: the next pull brings the last three.
        row(list, 1).findViewById(R.id.note_praise).performClick();
        TestServer.waitFor(() -> !lines(row(list, 1), R.id.note_prasieblue_name_ll, R.id.note_praises_item_name).isEmpty());
        pullUp(notes, list);
        TestServer.waitFor(() -> list.getAdapter().getCount() == 23);
        assertEquals(23, list.getAdapter().getCount());
        // Pulling for more at the end stops the spinner.
        View spinner = notes.findViewById(R.id.refresh_footer_progress);
        // A pull with nothing left must still stop the footer spinner.
        pullUp(notes, list);
        TestServer.waitFor(() -> spinner.getVisibility() != View.VISIBLE);
        assertEquals(View.GONE, spinner.getVisibility());

        // Built straight from an intent with Paul's id. He has no notes, so the empty hint shows.
        Intent paul = new Intent(main, UserPageNoteActivity.class).putExtra("userId", user("paul").id);
        UserPageNoteActivity none = Robolectric.buildActivity(UserPageNoteActivity.class, paul).setup().get();
        TestServer.waitFor(() -> none.findViewById(R.id.noNote).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, none.findViewById(R.id.noNote).getVisibility());
    }

    @Test
    public void aUserWithoutNotesPullsDownToHisFirstNoteAndTheHintGoes() throws Exception {
        Activity main = TestServer.startLoggedIn("paul@example.com");
        main.findViewById(R.id.ll_head_personal_page).performClick();
        UserPageActivity page = TestServer.open(main, UserPageActivity.class);
        TestServer.waitFor(() -> ((TextView) page.findViewById(R.id.otherpagename)).getText().toString().equals("Paul"));
        page.findViewById(R.id.rl_user_page_to_news).performClick();
        UserPageNoteActivity notes = TestServer.open(page, UserPageNoteActivity.class);
        View hint = notes.findViewById(R.id.noNote);
        TestServer.waitFor(() -> hint.getVisibility() == View.VISIBLE);

        server.store.addNote(user("paul"), "1", "First note.", List.of());
        // A pull down refetches from the top, and once a note arrives the empty hint is hidden.
        pullDown(notes);
        ListView list = list(notes, R.id.page_note_list);
        TestServer.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("First note.", text(row(list, 0), R.id.note_msg_context));
        assertEquals(View.GONE, hint.getVisibility());
    }

    /**
     * Tom's praise adds his name after Paul's. Child 0 is Paul's name, and tapping it opens Paul's
     * user page.
     */
    @Test
    public void tappingAPraiserKeepsHisIconForHisPage() throws Exception {
        NoteActivity feed = feed("tom");
        ListView list = list(feed, R.id.note_list);
        row(list, 0).findViewById(R.id.note_praise).performClick();
        TestServer.waitFor(() -> !lines(row(list, 0), R.id.note_prasieblue_name_ll, R.id.note_praises_item_name).isEmpty());
        ViewGroup names = (ViewGroup) row(list, 0).findViewById(R.id.note_prasieblue_name_ll);
        names.getChildAt(0).findViewById(R.id.note_praises_item_name).performClick();
        assertEquals(UserPageActivity.class.getName(), shadowOf(feed).getNextStartedActivity().getComponent().getClassName());
        // The icon is saved into a static Contants field for that page to read, so it must end
        // with Paul's icon path.
        assertTrue(Contants.friendIcon, Contants.friendIcon.endsWith(user("paul").icon));
    }

    @Test
    public void aNoteWithoutPhotosSharedAfterAPhotoNoteSharesTheLogo() throws Exception {
        ListView list = list(feed("tom"), R.id.note_list);
        // The photo note is shared first and the text note second, so the second ShareAction log
        // line belongs to the text note.
        row(list, 2).findViewById(R.id.note_jubao).performClick();
        tapPopup(R.id.tv_note_share);
        row(list, 0).findViewById(R.id.note_jubao).performClick();
        tapPopup(R.id.tv_note_share);
        String shared = ShadowLog.getLogsForTag("ShareAction").get(1).msg;
        // The logged share ends with the logo's drawable resource id, not the photo shared just
        // before.
        assertTrue(shared, shared.endsWith(" " + R.drawable.about_logo));
    }
}
