/*
 * Drives the likes lists and the mutual-likes screen under Robolectric against a stub server
 * started anew for each test, seeding likes straight into its store and reading back rows, started
 * intents, toasts and dialogs. The helpers share that store: like() adds a bind with a time that
 * the expected row order rests on, names() waits until the adapter and the laid-out rows both
 * reach a count before reading them, and remove() works the bottom sheet that a row's more button
 * opens. Each test logs in first, then clicks a menu entry or button to open its screen.
 */
package com.meltabex.bglast.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;
import com.meltabex.bglast.TestServer;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import stubserver.Store;

/**
 * The likes lists (who I like, who likes me, matches) and their rows, and the mutual-likes screen
 * the encounter cards' title opens.
 */
@RunWith(RobolectricTestRunner.class)
public class EncounterListJobsTest {
    /**
     * Started in setUp and stopped in tearDown, so each test begins with the store's seed data
     * only.
     */
    private StubServer server;
    /**
     * Kept so tests can add likes and check binds in the store directly, without going through the
     * app.
     */
    private Store st;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        st = server.store;
        // Set once here rather than per test, so every test runs with the ring preference off,
        // including those that never open the cards.
        Contants.context = RuntimeEnvironment.getApplication();
        // The ring is off: new likes ring, and Robolectric's MediaPlayer plays no sound file.
        Contants.setPreferencesKV("RING", "false");
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
    }

    private Store.User user(String name) {
        return st.byEmail(name + "@example.com");
    }

    /** A like from one user to another, with its time (newer rows come first). */
    private void like(Store.User from, Store.User to, long time) {
        // The bind is created first and its time set afterwards; the order the tests expect in
        // each list depends on these times.
        st.addBind(st.likes, from.id, to.id).time = time;
    }

    /** The names on a list's rows, once it shows count of them. */
    private static String names(ListView list, int count, int nameId) throws Exception {
        // Both counts are awaited because the adapter can hold rows before the list has laid out
        // child views, and reading children too early would miss names.
        TestServer.waitFor(() -> list.getAdapter().getCount() == count && list.getChildCount() == count);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            String text = ((TextView) list.getChildAt(i).findViewById(nameId)).getText().toString();
            // Only the text before the first comma is kept, so a row reading "Lena, ..." gives
            // "Lena"; text with no comma makes indexOf return -1 and substring throw.
            names.append(i == 0 ? "" : " ").append(text.substring(0, text.indexOf(',')));
        }
        return names.toString();
    }

    private static Intent started(Activity activity, Class<?> expected) {
        // Each call takes the next launch off the shadow's queue, so it has to follow the click
        // whose launch it checks.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Removes a row from the sheet its "more" button opens. */
    private static void remove(ListView list, int row, int moreId) {
        list.getChildAt(row).findViewById(moreId).performClick();
        // The latest dialog is read, so this must follow the more click that showed the sheet; its
        // second button removes the row.
        ShadowDialog.getLatestDialog().findViewById(R.id.bottom_dialog_two).performClick();
    }

    @Test
    public void rowsOpenThePageChatOrGiftAndRemoveALike() throws Exception {
        Store.User tom = user("tom"), anna = user("anna"), lena = user("lena"), ken = user("ken");
        Store.User paul = user("paul"), mai = user("mai"), guest = st.newUser();
        guest.name = "Guest";
        // Tom likes Anna (seed) and Lena; Ken and Paul like Tom; Tom and Mai, Tom and Guest match.
        like(tom, lena, 3);
        like(ken, tom, 2);
        like(paul, tom, 1);
        like(tom, mai, 2);
        like(mai, tom, 2);
        like(tom, guest, 1);
        like(guest, tom, 1);
        Activity main = TestServer.startLoggedIn("tom@example.com");
        main.findViewById(R.id.menu_ilike).performClick();
        EncounterList lists = TestServer.open(main, EncounterList.class);

        ListView iLike = (ListView) lists.findViewById(R.id.encounter_ilike_list);
        // Anna comes from the seed data and Lena from the like above; clicking row 1 opens Lena's
        // page with her id as "userId".
        assertEquals("Anna Lena", names(iLike, 2, R.id.ilike_msg));
        iLike.performItemClick(iLike.getChildAt(1), 1, 1);
        assertEquals(lena.id, started(lists, UserPageActivity.class).getStringExtra("userId"));
        iLike.getChildAt(0).findViewById(R.id.ilike_im).performClick();
        started(lists, ChatActivity.class);
        assertEquals(anna.id, Contants.friendId);
        // Removing row 1 drops Lena: the list shrinks to one row, the toast reads photosuccess,
        // and the store no longer holds the like.
        remove(iLike, 1, R.id.ilike_more);
        assertEquals("Anna", names(iLike, 1, R.id.ilike_msg));
        assertEquals(lists.getString(R.string.photosuccess), ShadowToast.getTextOfLatestToast());
        assertNull(st.bind(st.likes, tom.id, lena.id));

        // text2 switches to the who-likes-me tab, where the more button opens the gift screen with
        // the liker's id as "ID" instead of a sheet.
        lists.findViewById(R.id.text2).performClick();
        ListView likeMe = (ListView) lists.findViewById(R.id.encounter_likeme_list);
        assertEquals("Ken Paul", names(likeMe, 2, R.id.likeme_msg));
        likeMe.getChildAt(1).findViewById(R.id.likeme_more).performClick();
        assertEquals(paul.id, started(lists, GiftActivity.class).getStringExtra("ID"));
        likeMe.getChildAt(0).findViewById(R.id.likeme_im).performClick();
        started(lists, ChatActivity.class);
        assertEquals(ken.id, Contants.friendId);

        lists.findViewById(R.id.text3).performClick();
        // Idles the main looper so the tab switch settles before the match list is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ListView matches = (ListView) lists.findViewById(R.id.encounter_match_list);
        assertEquals("Mai Guest", names(matches, 2, R.id.ilike_msg));
        remove(matches, 0, R.id.ilike_more);
        assertEquals("Guest", names(matches, 1, R.id.ilike_msg));
        // Only the logged-in user's side of the match is checked as removed.
        assertNull(st.bind(st.likes, tom.id, mai.id));
    }

    @Test
    public void likesThatCannotReachTheServerCloseTheirLoadingDialogs() throws Exception {
        Activity main = TestServer.startLoggedIn("tom@example.com");
        // Stopped after login, so the session exists in the app but every list request fails.
        server.stop();
        main.findViewById(R.id.menu_ilike).performClick();
        EncounterList lists = TestServer.open(main, EncounterList.class);
        // Both lists load their first page at once: who Tom likes and who likes him.
        List<Dialog> loading = ShadowDialog.getShownDialogs();
        // Two dialogs, one per list loading its first page.
        assertEquals(2, loading.size());
        // Waits until the failure path has closed every dialog, then checks that each one carried
        // the loading text.
        TestServer.waitFor(() -> loading.stream().noneMatch(Dialog::isShowing));
        for (Dialog dialog : loading) {
            assertEquals(lists.getString(R.string.loading),
                    ((TextView) dialog.findViewById(R.id.loading_dialog_text)).getText().toString());
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void theCardsTitleOpensTheMutualLikesForAMember() throws Exception {
        Store.User tom = user("tom");
        like(tom, user("mai"), 2);
        like(user("mai"), tom, 2);
        like(tom, user("ken"), 1);
        like(user("ken"), tom, 1);
        Activity main = TestServer.startLoggedIn("tom@example.com");
        main.findViewById(R.id.btn_home_encounter).performClick();
        EncounterActivity cards = TestServer.open(main, EncounterActivity.class);
        // For a member the title opens the mutual-likes screen; its text3 tab is the match list,
        // with Mai before Ken as their like times 2 and 1 order them.
        cards.findViewById(R.id.encounter_title_info).performClick();
        EachLikeActivity likes = TestServer.open(cards, EachLikeActivity.class);
        likes.findViewById(R.id.text3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(likes.getString(R.string.matchlist), ((TextView) likes.findViewById(R.id.tv_back_title)).getText());
        assertEquals("Mai Ken", names((ListView) likes.findViewById(R.id.encounter_match_list), 2, R.id.ilike_msg));
    }

    @Test
    public void aFreeUserGetsTheUpgradePromptForLikesOfHerAndMatches() throws Exception {
        Activity main = TestServer.startLoggedIn("anna@example.com");
        // For a free user the likes-of-me and match entries each open the upgrade screen instead
        // of a list.
        main.findViewById(R.id.menu_likeme).performClick();
        TestServer.open(main, UpdateVipActivity.class);
        main.findViewById(R.id.menu_matchlist).performClick();
        TestServer.open(main, UpdateVipActivity.class);

        // Her own likes are open to her: Anna likes no one but Ken, who likes her back, so the
        // list is empty and links to the cards.
        main.findViewById(R.id.menu_ilike).performClick();
        EncounterList lists = TestServer.open(main, EncounterList.class);
        View none = lists.findViewById(R.id.noLikeUser);
        TestServer.waitFor(() -> none.getVisibility() == View.VISIBLE);
        // The empty-list link opens the encounter cards.
        lists.findViewById(R.id.tv_seeLikeUser).performClick();
        started(lists, EncounterActivity.class);

        lists.findViewById(R.id.text2).performClick();
        started(lists, UpdateVipActivity.class);
        assertEquals(lists.getString(R.string.whoilike), ((TextView) lists.findViewById(R.id.tv_back_title)).getText());
        // A swipe still turns the page, under the upgrade screen; Tom's like of her stays hidden.
        ((ViewPager) lists.findViewById(R.id.vPager)).setCurrentItem(1);
        started(lists, UpdateVipActivity.class);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((ListView) lists.findViewById(R.id.encounter_likeme_list)).getAdapter().getCount());
    }
}
