/*
 * Covers sticker packs against a stub server started for each test, with Tom as the buyer. Packs
 * are bought from the chat's mall, downloaded, and shown as a tab and grid in the chat sticker
 * panel. A pack can also be given to a contact found by name; the tests check the refusal when the
 * contact owns it, the failure when the server is down, and a download that cannot save one of its
 * files. Results are checked on the store (stickers owned, gold left), on disk and through toasts.
 * Helpers read list sizes, read the latest toast, confirm the latest dialog and open a pack's
 * detail page.
 */
package com.meltabex.bglast.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;
import com.meltabex.bglast.TestServer;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import stubserver.Store;

/** Sticker packs bought in the mall for the chat's sticker panel, or given to a contact. */
@RunWith(RobolectricTestRunner.class)
public class StickerJobsTest {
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
     * Returns 0 while the adapter is still null, so waits can poll a list before its data arrives.
     */
    private static int count(View list) {
        AdapterView<?> v = (AdapterView<?>) list;
        return v.getAdapter() == null ? 0 : v.getAdapter().getCount();
    }

    /**
     * Returns null when no toast has been shown, so callers can compare with == null or use equals
     * safely.
     */
    private static String toast() {
        return ShadowToast.getLatestToast() == null ? null : ShadowToast.getTextOfLatestToast();
    }

    /**
     * Presses the positive button of the most recent dialog, the confirm step for buying or
     * giving.
     */
    private static void ok() {
        ShadowDialog.getLatestDialog().findViewById(R.id.diy_dialog_positive).performClick();
    }

    private Store.User user(String name) {
        return server.store.byEmail(name + "@example.com");
    }

    /** The detail of the pack at row (the header is row 0) of the mall that activity opened. */
    private static FaceMallInfoActivity pack(Activity from, int row) throws Exception {
        FaceMallActivity mall = TestServer.open(from, FaceMallActivity.class);
        AdapterView<?> packs = (AdapterView<?>) mall.findViewById(R.id.facemall_list);
        TestServer.waitFor(() -> count(packs) == 4);
        packs.performItemClick(null, row, row);
        return TestServer.open(mall, FaceMallInfoActivity.class);
    }

    @Test
    public void boughtPackDownloadsAndShowsInTheChatPanel() throws Exception {
        UserPageActivity page = GiftJobsTest.page(TestServer.startLoggedIn("tom@example.com"), "Anna");
        page.findViewById(R.id.bt_user_page_chat).performClick();
        ChatActivity chat = TestServer.open(page, ChatActivity.class);
        chat.findViewById(R.id.btn_chat_face).performClick();
        chat.findViewById(R.id.facemall).performClick();
        FaceMallActivity mall = TestServer.open(chat, FaceMallActivity.class);
        AdapterView<?> packs = (AdapterView<?>) mall.findViewById(R.id.facemall_list);
        TestServer.waitFor(() -> count(packs) == 4);
        // Row 0 is the header, so clicking it starts nothing.
        packs.performItemClick(null, 0, 0);
        assertNull(shadowOf(mall).getNextStartedActivity());
        packs.performItemClick(null, 2, 2);
        FaceMallInfoActivity info = TestServer.open(mall, FaceMallInfoActivity.class);

        // Buying pack 2 costs 30 gold: Tom goes from 100, which the gift refusal test shows
        // unchanged, to 70. After the download, 9 entries sit under the dog folder.
        info.findViewById(R.id.facemallinfo_buy).performClick();
        ok();
        TestServer.waitFor(() -> info.getString(R.string.downloadComplete).equals(toast()));
        assertTrue(user("tom").stickers.contains("2"));
        assertEquals(70, user("tom").gold, 0);
        assertEquals(9, new File(Contants.filePaht, "dog").list().length);

        info.findViewById(R.id.facemall_title_back).performClick();
        // Results are passed back by hand, from detail to mall and from mall to chat, as the
        // platform would do on finish.
        shadowOf(mall).receiveResult(new Intent(mall, FaceMallInfoActivity.class), 0, shadowOf(info).getResultIntent());
        mall.findViewById(R.id.facemall_title_back).performClick();
        shadowOf(chat).receiveResult(new Intent(chat, FaceMallActivity.class), shadowOf(mall).getResultCode(),
                shadowOf(mall).getResultIntent());
        LinearLayout tabs = (LinearLayout) chat.findViewById(R.id.facebtnmap2);
        // The bought pack adds a single tab to the chat's sticker bar.
        assertEquals(1, tabs.getChildCount());
        tabs.getChildAt(0).performClick();
        ViewPager panel = (ViewPager) chat.findViewById(R.id.facepager);
        TestServer.waitFor(() -> panel.getChildCount() > 1);
        GridView stickers = null;
        // The panel's GridView is found by type among the pager's children, and if there are
        // several the last one is kept.
        for (int i = 0; i < panel.getChildCount(); i++) {
            if (panel.getChildAt(i) instanceof GridView) {
                stickers = (GridView) panel.getChildAt(i);
            }
        }
        assertEquals(8, count(stickers));
    }

    /** Tom has chatted with Anna and Ken. */
    private Activity tomWithTwoContacts() throws Exception {
        // A message from Ken gives Tom a second contact next to Anna from the seed data.
        server.store.addMessage(user("ken").id, user("tom").id, "Hi Tom", 0, null);
        return TestServer.startLoggedIn("tom@example.com");
    }

    @Test
    public void packIsGivenToAContactFoundByName() throws Exception {
        Activity main = tomWithTwoContacts();
        main.findViewById(R.id.menu_stickershop).performClick();
        FaceMallInfoActivity info = pack(main, 3);
        info.findViewById(R.id.facemallinfo_gift).performClick();
        GiftFaceToFriendActivity friends = TestServer.open(info, GiftFaceToFriendActivity.class);
        assertEquals(2, count(friends.findViewById(R.id.lv_im_contacts)));
        friends.findViewById(R.id.rl_searchhead).performClick();
        searchFriendsActivity search = TestServer.open(friends, searchFriendsActivity.class);
        EditText name = (EditText) search.findViewById(R.id.et_serarch);
        // "Zed" matches no one, so the empty marker shows; "Ke" leaves only Ken.
        name.setText("Zed");
        TestServer.waitFor(() -> search.findViewById(R.id.no_search).getVisibility() == View.VISIBLE);
        assertEquals(0, count(search.findViewById(R.id.lv_serarch_contants)));
        name.setText("Ke");
        TestServer.waitFor(() -> count(search.findViewById(R.id.lv_serarch_contants)) == 1);

        ((AdapterView<?>) search.findViewById(R.id.lv_serarch_contants)).performItemClick(null, 0, 0);
        // Confirming the gift closes both the search and the contact screens, gives Ken pack 3 and
        // takes 50 gold from Tom (100 to 50).
        ok();
        TestServer.waitFor(() -> search.isFinishing());
        assertEquals(search.getString(R.string.infosuccess), toast());
        assertTrue(friends.isFinishing());
        assertTrue(user("ken").stickers.contains("3"));
        assertEquals(50, user("tom").gold, 0);
    }

    @Test
    public void contactWhoHasThePackIsToldSo() throws Exception {
        // Anna already owns pack 3 before Tom logs in.
        user("anna").stickers.add("3");
        Activity main = tomWithTwoContacts();
        main.findViewById(R.id.menu_stickershop).performClick();
        FaceMallInfoActivity info = pack(main, 3);
        info.findViewById(R.id.facemallinfo_gift).performClick();
        GiftFaceToFriendActivity friends = TestServer.open(info, GiftFaceToFriendActivity.class);
        AdapterView<?> list = (AdapterView<?>) friends.findViewById(R.id.lv_im_contacts);
        // The contact order is not fixed, so Anna's row is found by name.
        int anna = "Anna".equals(((com.meltabex.bglast.bean.User) list.getAdapter().getItem(0)).getName()) ? 0 : 1;
        list.performItemClick(null, anna, anna);
        ok();
        TestServer.waitFor(() -> toast() != null);
        assertEquals(friends.getString(R.string.friendHadFace), toast());
        // The refusal leaves Tom's gold at 100.
        assertEquals(100, user("tom").gold, 0);

        // With the server stopped, the same gift attempt ends in the infofailure toast.
        server.stop();
        list.performItemClick(null, anna, anna);
        ok();
        TestServer.waitFor(() -> friends.getString(R.string.infofailure).equals(toast()));
        assertEquals(friends.getString(R.string.infofailure), toast());
    }

    @Test
    public void packWithAStickerNotSavedIsReportedAsAFailedDownload() throws Exception {
        Activity main = TestServer.startLoggedIn("tom@example.com");
        main.findViewById(R.id.menu_stickershop).performClick();
        FaceMallActivity mall = TestServer.open(main, FaceMallActivity.class);
        AdapterView<?> packs = (AdapterView<?>) mall.findViewById(R.id.facemall_list);
        TestServer.waitFor(() -> count(packs) == 4);
        // A folder stands where one sticker of the dog pack is to be saved.
        assertTrue(new File(Contants.filePaht, "dog/dog_3").mkdirs());
        // Buys through the buy button on the list row itself, position 2, without opening the
        // detail page.
        packs.getAdapter().getView(2, null, packs).findViewById(R.id.facepkg_buy).performClick();
        ok();
        // showedToast checks every toast shown, not only the latest, so the wait ends on either
        // outcome and the asserts then require the error toast without the completion toast.
        TestServer.waitFor(() -> ShadowToast.showedToast(mall.getString(R.string.downloaderror))
                || ShadowToast.showedToast(mall.getString(R.string.downloadComplete)));
        assertEquals(mall.getString(R.string.downloaderror), toast());
        assertFalse(ShadowToast.showedToast(mall.getString(R.string.downloadComplete)));
    }
}
