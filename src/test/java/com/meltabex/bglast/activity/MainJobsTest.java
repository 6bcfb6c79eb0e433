/*
 * Robolectric tests drive the home screen after login against a stub server. The tests read and
 * change the server's store directly: users, wall, sessions and gold. Helpers stand in for the
 * device: drag sends touch sequences to the pull-to-refresh views, pullUp scrolls to the end
 * first, runLocationService runs the service the screen asked to start, and location exposes the
 * shadow location manager for providers and fixes. Server answers arrive asynchronously, so each
 * check on them is preceded by a TestServer.waitFor poll.
 */
package com.meltabex.bglast.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;
import com.meltabex.bglast.TestServer;
import com.meltabex.bglast.bean.Encounter;
import com.meltabex.bglast.service.LocationService;
import com.meltabex.bglast.util.ActivityTakePhoto;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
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
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import stubserver.Store;

/**
 * The home screen's jobs from the app's start: users online, the wall, nearby users, the avatar
 * prompt, the side menus and the exit.
 */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {
    /**
     * Fresh per test. Tests reach the server's data through server.store and change users,
     * sessions and the wall there to steer the screen.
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

    private Store.User user(String name) {
        // Looks up a store user by the email formed from the name and the fixture domain; the
        // tests use it both to read and to change that user.
        return server.store.byEmail(name + "@example.com");
    }

    /** The text of view id in each row the list's adapter gives. */
    private static List<String> rows(AdapterView<?> list, int id) {
        // Each row is inflated with a null convertView, so every row is a fresh view. Every row
        // must contain a TextView with the given id.
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            texts.add(((TextView) row.findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** A finger drag on view from fromY to toY, as the pull-to-refresh views read it. */
    private static void drag(View view, float fromY, float toY) {
        // Four touch points: down at fromY, a short 30-pixel step toward toY, a jump to toY, and
        // up at toY. For example, drag(v, 60, 420) sends 60, 90, 420, 420, and drag(v, 300, 20)
        // sends 300, 270, 20, 20.
        float[] ys = {fromY, fromY + (toY > fromY ? 30 : -30), toY, toY};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            long now = SystemClock.uptimeMillis();
            // The x coordinate is fixed at 50, and every event gets the current uptime. Each event
            // is recycled after dispatch, because MotionEvent.obtain draws from a pool.
            MotionEvent event = MotionEvent.obtain(now, now, actions[i], 50, ys[i], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** Scrolls the online list to its end and pulls up there for the next page. */
    private static void pullUp(Activity main) {
        ListView list = (ListView) main.findViewById(R.id.lv_online);
        // Selecting the last row and idling the main looper for 100 ms lets the list settle at its
        // end before the upward drag is read as a pull for more.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        drag(main.findViewById(R.id.main_pull_refresh_view), 300, 20);
    }

    private static void confirm(Dialog dialog) {
        dialog.findViewById(R.id.diy_dialog_positive).performClick();
    }

    /** Runs the LocationService the screen started, as the system would. */
    private static void runLocationService(Activity main) {
        Intent started;
        // Skips other services the screen started until it reaches the LocationService intent.
        do {
            started = shadowOf(main).getNextStartedService();
        } while (!LocationService.class.getName().equals(started.getComponent().getClassName()));
        // Builds the service from the screen's own intent and delivers one start command, with
        // flags 0 and start id 1, as the system would.
        Robolectric.buildService(LocationService.class, started).create().startCommand(0, 1);
    }

    private static ShadowLocationManager location(Activity main) {
        return shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE));
    }

    @Test
    public void onlineUsersShowAsListOrGridPageOnRefreshAndOpenAUser() throws Exception {
        // Tom is a member: no page limit before the tenth.
        Activity main = TestServer.startLoggedIn("tom@example.com");
        ListView list = (ListView) main.findViewById(R.id.lv_online);
        // The first page holds five rows; the grid shows the same five, so both views are fed from
        // one load.
        TestServer.waitFor(() -> list.getAdapter().getCount() == 5);
        assertTrue(rows(list, R.id.tv_onlinename).contains("Mai," + user("mai").age()));
        AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.gv_online);
        assertEquals(5, grid.getAdapter().getCount());

        // bg_change toggles between the grid and the list: one click shows the grid, a second
        // click brings the list back.
        main.findViewById(R.id.bg_change).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_pull_refresh_gridview).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.main_pull_refresh_view).getVisibility());
        main.findViewById(R.id.bg_change).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_pull_refresh_view).getVisibility());

        // Pulling up asks for the next page (there is none); pulling down loads the first page
        // again, with what changed on the server.
        MainActivity home = (MainActivity) main;
        pullUp(main);
        // After the first load page is 2. Pulling up for a page the server lacks still moves it to
        // 3 and leaves the five rows in place.
        TestServer.waitFor(() -> home.page == 3);
        assertEquals(5, list.getAdapter().getCount());
        // The name is changed only on the server, so the renamed row can appear only after a real
        // reload.
        user("mai").name = "Maya";
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        drag(main.findViewById(R.id.main_pull_refresh_view), 60, 420);
        TestServer.waitFor(() -> rows(list, R.id.tv_onlinename).contains("Maya," + user("mai").age()));
        // Pulling down reloads the first page and puts page back to 2.
        assertEquals(2, home.page);

        int maya = rows(list, R.id.tv_onlinename).indexOf("Maya," + user("mai").age());
        // The row is found by its text rather than a fixed position, since the refresh may reorder
        // rows. The click must open that user's page with the store id as "userId".
        list.performItemClick(null, maya, 0);
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(UserPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(user("mai").id, page.getStringExtra("userId"));
    }

    @Test
    public void emptyFirstPageOffersReloadAndEndsThePull() throws Exception {
        // Everyone else is hidden from the lists.
        for (Store.User u : server.store.users.values()) {
            if (u != user("tom")) {
                // Status 2 hides a user from the lists, so the first page comes back empty.
                u.status = 2;
            }
        }
        Activity main = TestServer.startLoggedIn("tom@example.com");
        View reload = main.findViewById(R.id.re_loading);
        // An empty first page shows the reload view.
        TestServer.waitFor(() -> reload.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, reload.getVisibility());
        View pull = main.findViewById(R.id.main_pull_refresh_view);
        View spinner = pull.findViewById(R.id.refresh_header_progress);
        // Pulling down shows the header spinner right away; the empty answer must still end it.
        drag(pull, 60, 420);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        TestServer.waitFor(() -> spinner.getVisibility() == View.GONE);
        assertEquals(View.GONE, spinner.getVisibility());

        // Status 1 makes this one user listable again, so the reload click brings back exactly one
        // row.
        user("mai").status = 1;
        reload.performClick();
        ListView list = (ListView) main.findViewById(R.id.lv_online);
        TestServer.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Mai," + user("mai").age(), rows(list, R.id.tv_onlinename).get(0));
        assertEquals(View.GONE, reload.getVisibility());
    }

    @Test
    public void freeUserGetsOnePageThenTheUpgradePrompt() throws Exception {
        Activity main = TestServer.startLoggedIn("anna@example.com");
        MainActivity home = (MainActivity) main;
        // Waiting for page 2 ensures the first load is done before pulling up.
        TestServer.waitFor(() -> home.page == 2);
        // For a free user the pull for a second page shows the upgrade prompt instead of loading,
        // so page stays at 2. Confirming the prompt opens the upgrade screen.
        pullUp(main);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.updatetovip),
                ((TextView) prompt.findViewById(R.id.diy_dialog_title)).getText().toString());
        assertEquals(2, home.page);
        confirm(prompt);
        assertEquals(UpdateVipActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void buyingAWallSpotCostsGoldAndPutsMeOnTheWall() throws Exception {
        Activity main = TestServer.startLoggedIn("anna@example.com");
        AdapterView<?> wall = (AdapterView<?>) main.findViewById(R.id.horizon_listview);
        // The adapter may still be unset right after start, hence the null check; the wall begins
        // with two spots.
        TestServer.waitFor(() -> wall.getAdapter() != null && wall.getAdapter().getCount() == 2);

        main.findViewById(R.id.walladdimg).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        // The confirmation text states the 50-gold price.
        assertTrue(((TextView) ask.findViewById(R.id.diy_dialog_message)).getText().toString().contains("50"));
        confirm(ask);
        TestServer.waitFor(() -> wall.getAdapter().getCount() == 3);
        assertEquals(main.getString(R.string.photosuccess), ShadowToast.getTextOfLatestToast());
        // The bought spot is inserted at position 0, ahead of the existing ones.
        assertEquals(user("anna").id, ((Encounter) wall.getAdapter().getItem(0)).getID());
        // Server-side gold after the 50-gold purchase; the 0 delta makes the double comparison
        // exact.
        assertEquals(50, user("anna").gold, 0);
        // The server's status push brings the new balance.
        TestServer.waitFor(() -> Contants.userGold == 50);
        assertEquals(50, Contants.userGold, 0);

        // The newest spot comes first; tapping another one opens that user's page.
        wall.performItemClick(null, 1, 0);
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(UserPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(user("tom").id, page.getStringExtra("userId"));
    }

    @Test
    public void wallSpotWithoutEnoughGoldSendsToGold() throws Exception {
        // Mai has no gold.
        Activity main = TestServer.startLoggedIn("mai@example.com");
        main.findViewById(R.id.walladdimg).performClick();
        // The first confirm accepts the purchase; without enough gold a second dialog follows,
        // asking to pay for gold.
        confirm(ShadowDialog.getLatestDialog());
        Dialog pay = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.paygold),
                ((TextView) pay.findViewById(R.id.diy_dialog_message)).getText().toString());
        confirm(pay);
        Intent gold = shadowOf(main).getNextStartedActivity();
        assertEquals(GoldActivity.class.getName(), gold.getComponent().getClassName());
        // The gold screen is opened with TYPE 1, and the wall keeps its two spots because nothing
        // was bought.
        assertEquals(1, gold.getIntExtra("TYPE", 0));
        assertEquals(2, server.store.wall.size());
    }

    /** The nearby panel once a location fix in Tokyo has brought its three rows. */
    private static ListView nearbyFromTokyo(Activity main) throws Exception {
        Location tokyo = new Location(LocationManager.NETWORK_PROVIDER);
        tokyo.setLatitude(35.6);
        tokyo.setLongitude(139.7);
        // The network provider is enabled and given a last known fix before the nearby panel is
        // opened, so the service started by the click finds a position without waiting.
        location(main).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        location(main).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, tokyo);
        main.findViewById(R.id.ll_nearby_title).performClick();
        runLocationService(main);
        ListView nearby = (ListView) main.findViewById(R.id.lv_nearby);
        TestServer.waitFor(() -> nearby.getAdapter().getCount() == 3);
        return nearby;
    }

    @Test
    public void nearbyUsersFromTheLocationFixWhichIsPostedOnTheNextStart() throws Exception {
        Activity main = TestServer.startLoggedIn("anna@example.com");
        ListView nearby = nearbyFromTokyo(main);
        assertEquals(View.VISIBLE, main.findViewById(R.id.nearby_linearlayout).getVisibility());
        // Men for her, nearest first.
        assertEquals("Ken," + user("ken").age(), rows(nearby, R.id.tv_onlinename).get(0));
        assertEquals("Paul," + user("paul").age(), rows(nearby, R.id.tv_onlinename).get(1));
        // The address column shows the distance, ending in "km".
        assertTrue(rows(nearby, R.id.tv_onlineaddress).get(0).endsWith("km"));

        // The home screen posts the fix when it is next created.
        main.findViewById(R.id.ll_mean_title).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.online_linearlayout).getVisibility());
        // Creating a new home screen is what posts the stored fix to the server; the coordinates
        // are then polled until they match exactly.
        Robolectric.buildActivity(MainActivity.class).setup();
        TestServer.waitFor(() -> user("anna").lat == 35.6);
        assertEquals(139.7, user("anna").lng, 0);
    }

    @Test
    public void failedNearbyRefreshEndsItsSpinner() throws Exception {
        Activity main = TestServer.startLoggedIn("anna@example.com");
        ListView nearby = nearbyFromTokyo(main);

        // The session is gone on the server: the refresh fails, and its spinner still ends.
        server.store.sessions.clear();
        View pull = main.findViewById(R.id.nearby_pull_refresh_view);
        View spinner = pull.findViewById(R.id.refresh_header_progress);
        drag(pull, 60, 420);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        // The pull triggers a new location request, so the service must run again before the
        // refresh can fail.
        runLocationService(main);
        TestServer.waitFor(() -> spinner.getVisibility() == View.GONE);
        assertEquals(View.GONE, spinner.getVisibility());
        // The failed refresh keeps the three rows already shown.
        assertEquals(3, nearby.getAdapter().getCount());
    }

    @Test
    public void noLocationProviderShowsTheGpsPromptAndItsSettingsLink() throws Exception {
        Activity main = TestServer.startLoggedIn("anna@example.com");
        // GPS is disabled and the network provider is never enabled here, so the service finds no
        // provider and the screen shows the no-GPS prompt.
        location(main).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        main.findViewById(R.id.ll_nearby_title).performClick();
        runLocationService(main);
        TestServer.waitFor(() -> main.findViewById(R.id.ll_nogps).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_nogps).getVisibility());

        main.findViewById(R.id.tv_setgps).performClick();
        // The settings link is started for a result, so returning from it reaches the screen's
        // result handling.
        IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        // Location turned on there: coming back looks again, and the first fix comes later.
        location(main).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Even a cancelled result makes the screen check the providers again. Idling the looper
        // runs that posted work before the service is run once more.
        shadowOf(main).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        runLocationService(main);
        Location berlin = new Location(LocationManager.GPS_PROVIDER);
        berlin.setLatitude(52.5);
        berlin.setLongitude(13.4);
        // simulateLocation delivers the fix to listeners, covering the case where the first fix
        // arrives after the request. From there the nearest user differs from the Tokyo case.
        location(main).simulateLocation(berlin);
        ListView nearby = (ListView) main.findViewById(R.id.lv_nearby);
        TestServer.waitFor(() -> nearby.getAdapter().getCount() == 3);
        assertEquals("Paul," + user("paul").age(), rows(nearby, R.id.tv_onlinename).get(0));
        assertEquals(View.GONE, main.findViewById(R.id.ll_nogps).getVisibility());
    }

    @Test
    public void storedPromoterLocationIsPostedAndUsedForNearby() throws Exception {
        // Contants gets a context before the preferences are written, because no activity exists
        // yet at this point.
        Contants.context = RuntimeEnvironment.getApplication();
        Map<String, String> stored = new HashMap<String, String>();
        // With OPENLAT set to "true", the stored USERLAT and USERLON are posted to the server on
        // start and used for nearby without any device fix.
        stored.put("OPENLAT", "true");
        stored.put("USERLAT", "52.5");
        stored.put("USERLON", "13.4");
        Contants.setPreferencesKV(stored);
        Activity main = TestServer.startLoggedIn("anna@example.com");
        TestServer.waitFor(() -> user("anna").lat == 52.5);
        assertEquals(13.4, user("anna").lng, 0);

        main.findViewById(R.id.ll_nearby_title).performClick();
        runLocationService(main);
        ListView nearby = (ListView) main.findViewById(R.id.lv_nearby);
        TestServer.waitFor(() -> nearby.getAdapter().getCount() == 3);
        assertEquals("Paul," + user("paul").age(), rows(nearby, R.id.tv_onlinename).get(0));
    }

    @Test
    public void userWithoutIconIsAskedAndThePickedPhotoBecomesTheIcon() throws Exception {
        // An empty icon makes the home screen prompt for an avatar on start.
        user("mai").icon = "";
        Activity main = TestServer.startLoggedIn("mai@example.com");
        ShadowDialog.getLatestDialog().findViewById(R.id.upload_icon_dialog_positive).performClick();
        // The first option of the bottom sheet starts ActivityTakePhoto, which is then built from
        // that intent. Its picker is answered with a file URI for a stub image.
        ShadowDialog.getLatestDialog().findViewById(R.id.bottom_dialog_one).performClick();
        Activity take = Robolectric.buildActivity(ActivityTakePhoto.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        IntentForResult picker = shadowOf(take).getNextStartedActivityForResult();
        File picked = new File("stubs/server/stubserver/art/avatar2.png");
        shadowOf(take).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // Both sides must update: the server stores a path under /files/, and the local icon
        // points there too.
        TestServer.waitFor(() -> !"".equals(user("mai").icon) && Contants.userIcon.contains("/files/"));

        assertTrue(user("mai").icon.startsWith("/files/"));
        // The local icon ends with the _p80.jpg suffix, and iconTag is reset to 0.
        assertTrue(Contants.userIcon.endsWith("_p80.jpg"));
        assertEquals(0, Contants.iconTag);
    }

    @Test
    public void anIconTheServerRefusesLeavesNoLoadingDialogOnScreen() throws Exception {
        user("mai").icon = "";
        Activity main = TestServer.startLoggedIn("mai@example.com");
        ShadowDialog.getLatestDialog().findViewById(R.id.upload_icon_dialog_positive).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bottom_dialog_one).performClick();
        Activity take = Robolectric.buildActivity(ActivityTakePhoto.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        IntentForResult picker = shadowOf(take).getNextStartedActivityForResult();
        // The session is gone on the server: the picture is uploaded, but icon/add is refused.
        server.store.sessions.clear();
        File picked = new File("stubs/server/stubserver/art/avatar2.png");
        shadowOf(take).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The dialog shown right after the picked result is the loading dialog. It must close even
        // though icon/add is refused, and the server icon stays empty.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        TestServer.waitFor(() -> !loading.isShowing());
        assertFalse(loading.isShowing());
        assertEquals("", user("mai").icon);
    }

    @Test
    public void leftMenuOpensItsScreensAndRightMenuListsRecentChats() throws Exception {
        Activity main = TestServer.startLoggedIn("anna@example.com");
        main.findViewById(R.id.bt_mean_mean).performClick();
        // Each pair is a menu item and the screen its click must start. The next started intent is
        // read right after each click, so every click is checked on its own, including menu_online
        // starting the home screen again.
        Object[][] items = {
                {R.id.ll_head_personal_page, UserPageActivity.class}, {R.id.menu_upgrade, UpdateVipActivity.class},
                {R.id.menu_getgold, GoldActivity.class}, {R.id.menu_getTransPage, TypeActivity.class},
                {R.id.menu_stickershop, FaceMallActivity.class}, {R.id.menu_online, MainActivity.class},
                {R.id.menu_newsfeed, NoteActivity.class}, {R.id.menu_visiter, VisitorActivity.class},
                {R.id.menu_favorite, FavoriteActivity.class}, {R.id.menu_invite, InviteActivity.class},
                {R.id.menu_giftbox, ReciveGiftActivity.class}, {R.id.menu_encounter, EncounterActivity.class},
                {R.id.menu_ilike, EncounterList.class}, {R.id.menu_setting, SetActivity.class},
                {R.id.menu_getVIP, VIPActivity.class},
                // Free users are sent to upgrade for the match and like-me lists.
                {R.id.menu_matchlist, UpdateVipActivity.class}, {R.id.menu_likeme, UpdateVipActivity.class}};
        for (Object[] item : items) {
            main.findViewById((Integer) item[0]).performClick();
            assertEquals(((Class<?>) item[1]).getName(),
                    shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        // Tom's unread hello: the badge on the home screen; the chat item opens the chat menu.
        TextView badge = (TextView) main.findViewById(R.id.tv_main_im_title);
        // The badge appears once the unread message arrives and shows a count of 1.
        TestServer.waitFor(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());
        main.findViewById(R.id.menu_chat).performClick();
        // Its rows and their unread counts are read in ChatJobsTest.
        assertTrue(((MainActivity) main).getSlidingMenu().isSecondaryMenuShowing());
    }

    @Test
    public void backAsksToExitAndExitEndsTheSession() throws Exception {
        final Activity main = TestServer.startLoggedIn("anna@example.com");
        // bt_IM opens a side menu. The latest dialog is noted so the check below can show that
        // back created no new one.
        main.findViewById(R.id.bt_IM).performClick();
        Dialog before = ShadowDialog.getLatestDialog();
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // With a menu open back asks nothing.
        assertEquals(before, ShadowDialog.getLatestDialog());

        ((MainActivity) main).getSlidingMenu().showContent(false);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog exit = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.whetherexist),
                ((TextView) exit.findViewById(R.id.diy_dialog_message)).getText().toString());
        confirm(exit);
        // Confirming exit disconnects the web socket; the test waits for the connection flag to
        // drop.
        TestServer.waitFor(() -> !Contants.websovketisConnection);
        assertTrue(main.isFinishing());
        assertTrue(Contants.isFinish);
        assertFalse(Contants.websovketisConnection);
        // After exit the local UserDao returns an empty list from selectLeastUser.
        assertTrue(new com.meltabex.bglast.db.UserDao(Contants.context).selectLeastUser().isEmpty());
    }
}
