/*
 * Drives the app under Robolectric against a stub server that setUp starts and tearDown stops for
 * every test, clicking through real screens and then checking both the views and the server's
 * store. The static helpers build on each other: openPage and ownPage reach a UserPageActivity
 * through the home screen, page builds one directly, and loaded waits until its name is shown.
 * list, rowName and row read the favourite and visitor lists, pullDown refreshes them, and
 * loadsEnded waits out a screen's worker threads. Store fields are set before startLoggedIn when
 * the screens should load them, and changed afterwards when only a later refresh should see the
 * change.
 */
package com.meltabex.bglast.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;
import com.meltabex.bglast.TestServer;
import com.meltabex.bglast.bean.OnlineInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import stubserver.Store;

/**
 * Another user's page from the home screen: the profile, a visit recorded for them, their albums,
 * favourites, blocking and reporting them, and the lists of favourites and visitors; one's own
 * page reloaded after a profile edit.
 */
@RunWith(RobolectricTestRunner.class)
public class UserPageJobsTest {
    private StubServer server;
    /**
     * Users looked up in the store in setUp; tests change their fields directly and read them back
     * to check what the app sent.
     */
    private Store.User anna, tom;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        anna = server.store.byEmail("anna@example.com");
        tom = server.store.byEmail("tom@example.com");
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
    }

    /**
     * Text of the view with that id; throws ClassCastException if it is not a TextView, and
     * NullPointerException if the screen has no such view.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the user with that name in the home screen's online list and waits for the page. */
    static UserPageActivity openPage(Activity main, String name) throws Exception {
        ListView online = (ListView) main.findViewById(R.id.lv_online);
        // The online list fills asynchronously, so the wait is for an adapter with at least one
        // row before any names are read.
        TestServer.waitFor(() -> online.getAdapter() != null && online.getAdapter().getCount() > 0);
        // Every row with a matching name is clicked, not just the first; with unique names that is
        // one click, which should start the page returned below.
        for (int i = 0; i < online.getAdapter().getCount(); i++) {
            if (((OnlineInfo) online.getAdapter().getItem(i)).getName().equals(name)) {
                shadowOf(online).performItemClick(i);
            }
        }
        return loaded(TestServer.open(main, UserPageActivity.class));
    }

    static UserPageActivity loaded(UserPageActivity page) throws Exception {
        // A non-empty name is taken as the sign that the profile has been applied, so the callers
        // check the other fields only after it.
        TestServer.waitFor(() -> text(page, R.id.otherpagename).length() > 0);
        return page;
    }

    /** The list of a list screen once its first page is in. */
    static ListView list(Activity screen, int count) throws Exception {
        // Both list screens use this same list id, so the helper serves FavoriteActivity and
        // VisitorActivity alike.
        ListView list = (ListView) screen.findViewById(R.id.encounter_ilike_list);
        // Waits for the exact count rather than a non-empty list, so it also waits for a row to
        // disappear, e.g. list(favourites, 2) after one of three is deleted.
        TestServer.waitFor(() -> list.getAdapter().getCount() == count);
        // If the wait ends without reaching the count, this fails with the expected and actual
        // counts.
        assertEquals(count, list.getAdapter().getCount());
        return list;
    }

    static String rowName(ListView list, int i) {
        // Builds a fresh row view through the adapter with a null convertView instead of reading
        // an on-screen child, so rows outside the visible area can be read too.
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.ilike_msg)).getText().toString();
    }

    /** The row of the user with that name. */
    static int row(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows start with the name followed by a comma and a space, so "Tom, " does not match
            // a longer name that merely begins with Tom.
            if (rowName(list, i).startsWith(name + ", ")) {
                return i;
            }
        }
        // A missing user fails the test here instead of producing an index error later.
        throw new AssertionError("no row " + name);
    }

    @Test
    public void pageShowsTheProfileByIndexesAndRecordsTheVisit() throws Exception {
        // Set before login so that the profile the app fetches carries them; the assertions then
        // expect each value shown as the entry at that index of its string array, with "ja" shown
        // as entry 4 of the language array.
        tom.height = 7;
        tom.relationship = 1;
        tom.language = "ja";
        Activity main = TestServer.startLoggedIn("anna@example.com");
        UserPageActivity page = openPage(main, "Tom");
        Resources res = page.getResources();

        assertEquals("Tom", text(page, R.id.otherpagename));
        assertEquals("" + tom.age(), text(page, R.id.tv_user_page_age));
        assertEquals("United States", text(page, R.id.tv_user_page_country));
        assertEquals(res.getString(R.string.man), text(page, R.id.tv_user_page_gender));
        assertEquals(res.getStringArray(R.array.heigh)[7], text(page, R.id.tv_user_page_height));
        assertEquals(res.getStringArray(R.array.marriages)[1], text(page, R.id.tv_user_page_marriage));
        assertEquals(res.getStringArray(R.array.language)[4], text(page, R.id.tv_user_page_language));
        assertEquals(View.GONE, page.findViewById(R.id.tv_user_page_weight).getVisibility());
        assertEquals("/2", text(page, R.id.photos_count));
        // On another user's page the edit icon is hidden and the chat button shown; the own-page
        // tests below open the edit screen through that icon.
        assertEquals(View.GONE, page.findViewById(R.id.iv_user_page_edit).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.bt_user_page_chat).getVisibility());
        // Opening the page must make the server store a visit from the viewer to the viewed user;
        // bind returns null when no such binding exists.
        assertNotNull(server.store.bind(server.store.visits, anna.id, tom.id));

        // His albums: the two built-in ones, no add button and no add cell.
        page.findViewById(R.id.rl_user_page_to_album).performClick();
        AblumActivity albums = TestServer.open(page, AblumActivity.class);
        GridView lv = (GridView) albums.findViewById(R.id.lv_ablum);
        // Waits only for an adapter to be set; the count is asserted right after.
        TestServer.waitFor(() -> lv.getAdapter() != null);
        assertEquals(2, lv.getAdapter().getCount());
        // INVISIBLE rather than GONE: the add button keeps its place on the screen but is not
        // shown when viewing another user.
        assertEquals(View.INVISIBLE, albums.findViewById(R.id.add_ablum).getVisibility());
        shadowOf(lv).performItemClick(0);
        // The photo grid is read without any wait, so this expects the tap on the first album to
        // fill it on the same screen during the click.
        assertEquals(1, ((GridView) albums.findViewById(R.id.gd_ablum_photoes)).getAdapter().getCount());
    }

    @Test
    public void favouriteAddedFromThePageIsListedAndRemoved() throws Exception {
        Activity main = TestServer.startLoggedIn("anna@example.com");
        // Ken is not yet among anna's favourites; the collection button adds him, and the success
        // toast marks the server's answer.
        UserPageActivity page = openPage(main, "Ken");
        page.findViewById(R.id.bt_user_page_collection).performClick();
        TestServer.waitFor(() -> ShadowToast.showedToast(page.getString(R.string.photosuccess)));
        // The favourite is checked under the id the page was opened with, taken from its intent's
        // userId extra.
        assertNotNull(server.store.bind(server.store.favors, anna.id, page.getIntent().getStringExtra("userId")));

        main.findViewById(R.id.menu_favorite).performClick();
        FavoriteActivity favourites = TestServer.open(main, FavoriteActivity.class);
        // Three rows: the two favourites the store starts with, plus Ken, who is expected at the
        // top.
        ListView list = list(favourites, 3);
        assertTrue(rowName(list, 0).startsWith("Ken, "));
        // Clicks the more button on a freshly built row view for Tom; the confirmation dialog then
        // shown is the latest one, and its positive button removes him.
        list.getAdapter().getView(row(list, "Tom"), null, list).findViewById(R.id.ilike_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.diy_dialog_positive).performClick();
        list(favourites, 2);
        assertNull(server.store.bind(server.store.favors, anna.id, tom.id));
    }

    /** A finger pulling a list screen's list down from its top, which refreshes it. */
    static void pullDown(Activity screen) {
        // The touches go to the pull-to-refresh container, not to the list inside it, so the
        // container's own drag handling is what receives them.
        View v = screen.findViewById(R.id.ilike_foot_pull_refresh);
        // The finger goes down at y 60, moves 30 px to 90, then on to 420, and lifts there: a
        // downward drag of 360 px, all at x 50.
        float[] ys = {60, 90, 420, 420};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            long t = SystemClock.uptimeMillis();
            // Down time and event time are both taken as now because each event is dispatched at
            // once; every event is recycled after dispatch, as obtained MotionEvents are meant to
            // be.
            MotionEvent e = MotionEvent.obtain(t, t, actions[i], 50, ys[i], 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    @Test
    public void favouritesRefreshedWhenNoneAreLeftShowTheEmptyViewAndStopLoading() throws Exception {
        Activity main = TestServer.startLoggedIn("anna@example.com");
        main.findViewById(R.id.menu_favorite).performClick();
        FavoriteActivity favourites = TestServer.open(main, FavoriteActivity.class);
        ListView list = list(favourites, 2);
        // Removed on the server only after the list has shown two rows, so the screen still holds
        // stale rows and only the pull can empty it.
        server.store.favors.values().removeIf(b -> b.from.equals(anna.id));

        pullDown(favourites);
        View spinner = favourites.findViewById(R.id.refresh_header_progress);
        // All three must hold together: no rows left, refresh spinner no longer visible, and the
        // loading dialog closed, so a refresh still in progress cannot pass.
        TestServer.waitFor(() -> list.getAdapter().getCount() == 0 && spinner.getVisibility() != View.VISIBLE
                && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.GONE, spinner.getVisibility());
        assertEquals(View.VISIBLE, favourites.findViewById(R.id.noVisitor).getVisibility());
        // And it stays so, with no further loading.
        int shown = ShadowDialog.getShownDialogs().size();
        long end = System.nanoTime() + 500_000_000L;
        // waitFor serves only as a timed pause here; its condition turns true after 500 ms
        // (500_000_000 ns).
        TestServer.waitFor(() -> System.nanoTime() > end);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void visitorsAreListedAndOneRemoved() throws Exception {
        Store.User ken = server.store.byEmail("ken@example.com");
        // addBind returns the stored visit; raising its time by one makes Ken's visit the newer
        // one, and the list is expected newest first with Ken above Paul.
        server.store.addBind(server.store.visits, ken.id, anna.id).time += 1;
        Activity main = TestServer.startLoggedIn("anna@example.com");
        main.findViewById(R.id.menu_visiter).performClick();
        VisitorActivity visitors = TestServer.open(main, VisitorActivity.class);
        ListView list = list(visitors, 2);
        assertTrue(rowName(list, 0).startsWith("Ken, "));
        assertTrue(rowName(list, 1).startsWith("Paul, "));

        // Row 1 is Paul; the second option of his row's bottom menu deletes the visit.
        list.getAdapter().getView(1, null, list).findViewById(R.id.ilike_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bottom_dialog_two).performClick();
        list(visitors, 1);
        assertTrue(rowName(list, 0).startsWith("Ken, "));
        // Only one visit to anna is left in the store, so the deletion reached the server and not
        // just the list.
        assertEquals(1, server.store.visits.values().stream().filter(b -> b.to.equals(anna.id)).count());
    }

    @Test
    public void aRowTappedBeforeAPulledPageIsShownOpensTheUserItShows() throws Exception {
        Activity main = TestServer.startLoggedIn("anna@example.com");
        main.findViewById(R.id.menu_visiter).performClick();
        VisitorActivity visitors = TestServer.open(main, VisitorActivity.class);
        // Only Paul's visit is in the list at first; Ken's is added after it is shown, so only a
        // refresh can bring it in.
        ListView list = list(visitors, 1);
        Store.User ken = server.store.byEmail("ken@example.com");
        server.store.addBind(server.store.visits, ken.id, anna.id).time += 1;

        // The pull brings Ken before Paul; its answer is in, not yet shown, when row 0 is tapped.
        pullDown(visitors);
        // Thread.getAllStackTraces lists live threads, and a class name starting with
        // VisitorActivity's covers its nested Thread subclasses; real sleeps, with no looper
        // idling, let the loader thread finish while its posted result stays unapplied.
        while (Thread.getAllStackTraces().keySet().stream()
                .anyMatch(t -> t.getClass().getName().startsWith(VisitorActivity.class.getName()))) {
            Thread.sleep(25);
        }
        // Row 0 still shows Paul, so the page started must be for Paul's id and not for Ken, who
        // comes first in the pulled data.
        shadowOf(list).performItemClick(0);
        assertEquals(server.store.byEmail("paul@example.com").id,
                shadowOf(visitors).getNextStartedActivity().getStringExtra("userId"));
    }

    @Test
    public void blockShowsOnThePageAndUnblockLiftsIt() throws Exception {
        Activity main = TestServer.startLoggedIn("anna@example.com");
        UserPageActivity page = openPage(main, "Tom");
        // The more icon opens a bottom menu whose first option blocks; the confirmation that
        // follows is by then the latest dialog.
        page.findViewById(R.id.iv_user_page_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bottom_dialog_one).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.diy_dialog_positive).performClick();
        // anna.stops is the store's own list, so the wait ends once the server has recorded the
        // block.
        TestServer.waitFor(() -> anna.stops.contains(tom.id));
        assertTrue(anna.stops.contains(tom.id));

        // Opened again (from the favourites, as he is off the online list now) the page knows.
        page.finish();
        main.findViewById(R.id.menu_favorite).performClick();
        FavoriteActivity favourites = TestServer.open(main, FavoriteActivity.class);
        ListView list = list(favourites, 2);
        shadowOf(list).performItemClick(row(list, "Tom"));
        // loaded waits for the reopened page's profile, which now carries the blocked state that
        // relabels the menu's first option.
        page = loaded(TestServer.open(favourites, UserPageActivity.class));
        page.findViewById(R.id.iv_user_page_more).performClick();
        TextView stop = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.bottom_dialog_one);
        assertEquals(page.getString(R.string.unstop), stop.getText().toString());
        // The unblock takes effect on this tap, with no confirmation dialog clicked.
        stop.performClick();
        TestServer.waitFor(() -> !anna.stops.contains(tom.id));
        assertFalse(anna.stops.contains(tom.id));
    }

    @Test
    public void reportSendsTheReasonAndText() throws Exception {
        Activity main = TestServer.startLoggedIn("anna@example.com");
        UserPageActivity page = openPage(main, "Tom");
        page.findViewById(R.id.iv_user_page_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bottom_dialog_two).performClick();
        JuBaoActivity report = TestServer.open(page, JuBaoActivity.class);
        // The reason at position 2 is picked; the server is expected to receive it as type "2".
        shadowOf((ListView) report.findViewById(R.id.testlist)).performItemClick(2);
        ((EditText) report.findViewById(R.id.input_reason)).setText("Sends links");
        report.findViewById(R.id.btn_jubao).performClick();
        // The report screen finishing marks the server's answer, so the toast and the stored
        // report are read only after it.
        TestServer.waitFor(report::isFinishing);

        assertEquals(report.getString(R.string.infosuccess), ShadowToast.getTextOfLatestToast());
        // The first stored report; nothing else in this test sends one.
        Map<String, String> sent = server.store.reports.get(0);
        assertEquals(tom.id, sent.get("reportedId"));
        assertEquals("2", sent.get("type"));
        assertEquals("Sends links", sent.get("content"));
    }

    @Test
    public void aManOnAnotherMansPageGetsNoCommentScreenForHisNote() throws Exception {
        Store.User ken = server.store.byEmail("ken@example.com");
        // Ken's note is stored before tom logs in, so the notes list loads it on the page built
        // below.
        server.store.addNote(ken, "1", "Ramen tonight.", List.of());
        TestServer.startLoggedIn("tom@example.com");
        // Only its own praiser names open this page, after setting the friend fields as here.
        Contants.friendId = ken.id;
        Contants.friendName = ken.name;
        // Built directly, with no intent, after the friend fields have been set.
        OtherPageActivity page = Robolectric.buildActivity(OtherPageActivity.class).setup().get();
        page.findViewById(R.id.page_text2).performClick();
        ListView notes = (ListView) page.findViewById(R.id.page_note_list);
        // Two header rows, then his note.
        TestServer.waitFor(() -> notes.getAdapter().getCount() == 3);
        // Selecting position 2 and idling the main looper lays the list out with the note row
        // attached, so its view can be reached.
        notes.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        // Activities started so far are cleared, so the check below sees only what the comment
        // button starts.
        shadowOf(page).clearNextStartedActivities();
        // getChildAt takes an index among the attached children, hence the position minus the
        // first visible position.
        notes.getChildAt(2 - notes.getFirstVisiblePosition()).findViewById(R.id.note_comment).performClick();
        // Nothing is started for a result: no comment screen opens for a man viewing another man's
        // note.
        assertNull(shadowOf(page).getNextStartedActivityForResult());
    }

    /** A page built for the user with that id, as the app opens it, for anna logged in. */
    static UserPageActivity page(String userId) throws Exception {
        // No home screen runs first, so the context and the login are set up here before the page
        // is built.
        Contants.context = RuntimeEnvironment.getApplication();
        TestServer.login("anna@example.com");
        // setup() takes the activity through create, start and resume, so the page has begun
        // loading when it is returned.
        return Robolectric.buildActivity(UserPageActivity.class, new Intent().putExtra("userId", userId)).setup().get();
    }

    @Test
    public void pageOfAnUnknownUserShowsTheServersInfo() throws Exception {
        // An id the store does not know; the server's reply text is expected verbatim as a toast.
        page("nobody");
        TestServer.waitFor(() -> ShadowToast.showedToast("No such user"));
        assertTrue(ShadowToast.showedToast("No such user"));
    }

    @Test
    public void photosReloadedAfterTheSessionEndedShowTheServersInfo() throws Exception {
        // anna's own page, built directly and loaded while her session is still valid.
        UserPageActivity page = loaded(page(anna.id));
        // Clearing every session makes the next request fail with the server's expired-session
        // message.
        server.store.sessions.clear();
        // Delivered as if a screen started with request code 103 came back with result code 0
        // (RESULT_CANCELED); the request the page makes in answer now finds no session.
        shadowOf(page).callOnActivityResult(103, 0, new Intent());
        TestServer.waitFor(() -> ShadowToast.showedToast("Session expired, please log in again"));
        assertTrue(ShadowToast.showedToast("Session expired, please log in again"));
    }

    /** One's own page, opened from the home screen's menu head, for anna logged in. */
    static UserPageActivity ownPage() throws Exception {
        Activity main = TestServer.startLoggedIn("anna@example.com");
        main.findViewById(R.id.ll_head_personal_page).performClick();
        return loaded(TestServer.open(main, UserPageActivity.class));
    }

    /** Runs the main looper until the screen's worker threads have ended. */
    static void loadsEnded(Class<? extends Activity> screen) throws Exception {
        // Live threads of the screen's nested classes (class names beginning with the screen's
        // name and "$") are taken as its loaders; once none is alive, idling the main looper runs
        // the results they posted back.
        TestServer.waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getClass().getName().startsWith(screen.getName() + "$")));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void albumLeftAfterAProfileEditEndsTheLoading() throws Exception {
        UserPageActivity page = ownPage();
        page.findViewById(R.id.iv_user_page_edit).performClick();
        EditSelfMessageActivity edit = TestServer.open(page, EditSelfMessageActivity.class);
        edit.findViewById(R.id.rl_self_page_edit_about).performClick();
        InfoActivity info = TestServer.open(edit, InfoActivity.class);
        ((EditText) info.findViewById(R.id.tv_alert_info)).setText("Jazz and long walks.");
        info.findViewById(R.id.info_title_edit).performClick();
        // Saving closes InfoActivity; its result is delivered by hand below, since Robolectric
        // does not hand a finished activity's result back to its caller.
        TestServer.waitFor(info::isFinishing);
        // The connection drops while the edit screen reloads, and is back when the user goes back.
        Map<String, Store.Session> sessions = new HashMap<>(server.store.sessions);
        server.store.sessions.clear();
        // receiveResult finds the request code from the intent InfoActivity was started with, so
        // the edit screen handles the result as if the user had come back.
        shadowOf(edit).receiveResult(info.getIntent(), Activity.RESULT_CANCELED, null);
        // The edit screen's loaders must end while there is still no session; restoring the
        // sessions earlier could let a late reload succeed.
        loadsEnded(EditSelfMessageActivity.class);
        server.store.sessions.putAll(sessions);
        // The own page reloads with the sessions back, so the new about text reaches it even
        // though the edit screen's own reload failed.
        shadowOf(page).receiveResult(edit.getIntent(), Activity.RESULT_CANCELED, null);
        TestServer.waitFor(() -> text(page, R.id.tv_user_page_about).equals("Jazz and long walks."));
        assertEquals("Jazz and long walks.", text(page, R.id.tv_user_page_about));

        page.findViewById(R.id.rl_user_page_to_album).performClick();
        AblumActivity albums = TestServer.open(page, AblumActivity.class);
        // Coming back from the albums makes the page reload, which shows a loading dialog at once.
        shadowOf(page).receiveResult(albums.getIntent(), Activity.RESULT_CANCELED, null);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // Once the page's loaders have ended and the looper has run their results, the loading
        // dialog must have been dismissed.
        loadsEnded(UserPageActivity.class);
        assertFalse(loading.isShowing());
    }

    @Test
    public void aFieldFilledOnTheEditScreenShowsWhenTheOwnPageReloads() throws Exception {
        UserPageActivity page = ownPage();
        View height = page.findViewById(R.id.tv_user_page_height);
        // anna has no height at the start, so the height row is hidden.
        assertEquals(View.GONE, height.getVisibility());
        page.findViewById(R.id.iv_user_page_edit).performClick();
        EditSelfMessageActivity edit = TestServer.open(page, EditSelfMessageActivity.class);
        edit.findViewById(R.id.rl_self_page_edit_height).performClick();
        InfoActivity info = TestServer.open(edit, InfoActivity.class);
        // Choosing position 3 of the height list both picks the value and closes the screen, with
        // no separate save button.
        shadowOf((ListView) info.findViewById(R.id.lv_alert_info)).performItemClick(3);
        TestServer.waitFor(info::isFinishing);
        // The result code InfoActivity set is passed on, unlike the cancelled results of the
        // previous test.
        shadowOf(edit).receiveResult(info.getIntent(), shadowOf(info).getResultCode(), null);
        loadsEnded(EditSelfMessageActivity.class);
        // Whatever result code the back button leaves on the edit screen is what gets handed to
        // the page.
        edit.findViewById(R.id.bt_back_regist).performClick();
        shadowOf(page).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), null);
        // The expected text is entry 3 of the height array, the same index chosen in the list.
        String height3 = page.getResources().getStringArray(R.array.heigh)[3];
        TestServer.waitFor(() -> text(page, R.id.tv_user_page_height).equals(height3));
        assertEquals(height3, text(page, R.id.tv_user_page_height));
        // The height row, hidden at the start, is visible now that it has a value.
        assertEquals(View.VISIBLE, height.getVisibility());
    }
}
