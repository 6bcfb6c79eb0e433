/*
 * Drives the user search screen against a stub server that is started before each test and stopped
 * after it. The test logs in as Anna, opens search from the home screen and runs three searches:
 * by name, by name plus a country picked on the country list screen, and with the age bar dragged
 * to its top. After each search it checks the result names, the user page that a result opens, or
 * the no-result toast. The helpers turn seed names into store ids, read names from the result
 * rows, run one search and wait for its outcome, and send a drag gesture.
 */
package com.meltabex.bglast.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.meltabex.bglast.R;
import com.meltabex.bglast.TestServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Searching users by name, age range and country from the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SerachUserConditionsJobsTest {
    /**
     * Set anew in setUp for each test; id() reads the seeded users from its store.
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

    private String id(String name) {
        return server.store.byEmail(name + "@example.com").id;
    }

    /**
     * Takes each row's tv_onlinename text up to its first comma and returns the names in adapter
     * order. A row with no comma makes indexOf return -1, and substring then throws.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Asks the adapter for a fresh row view (null convertView) instead of reading laid-out
            // children, so every row is read even if the list was never measured.
            String row = ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_onlinename))
                    .getText().toString();
            names.add(row.substring(0, row.indexOf(',')));
        }
        return names;
    }

    private static void search(Activity search) throws InterruptedException {
        // Clears earlier toasts so that only a toast raised by this search can end the wait below.
        ShadowToast.reset();
        search.findViewById(R.id.search_button).performClick();
        // Either outcome ends the wait, a visible result list or any toast, so the caller's
        // asserts decide which one happened.
        TestServer.waitFor(() -> search.findViewById(R.id.search_result_list).getVisibility() == View.VISIBLE
                || ShadowToast.getLatestToast() != null);
    }

    @Test
    public void searchByNameCountryAndAgesThenOpenAResult() throws Exception {
        Activity main = TestServer.startLoggedIn("anna@example.com");
        main.findViewById(R.id.iv_main_search).performClick();
        Activity search = TestServer.open(main, SerachUserConditions.class);
        ListView results = (ListView) search.findViewById(R.id.search_result_list);

        ((EditText) search.findViewById(R.id.search_names)).setText("a");
        search(search);
        assertEquals("[Lena, Mai, Paul]", names(results).toString());
        // Position 2 is the third row, Paul in the list above; clicking it should start
        // UserPageActivity with his id.
        results.performItemClick(null, 2, 0);
        Intent page = shadowOf(search).getNextStartedActivity();
        assertEquals(UserPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(id("paul"), page.getStringExtra("userId"));

        // Back to the form; the country comes from the profile's country list.
        search.onBackPressed();
        // Back from the results shows the search form (search_modle) again instead of leaving the
        // screen.
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_modle).getVisibility());
        search.findViewById(R.id.ll_serarch_country).performClick();
        // The country row starts a screen for a result; only its ITEM extra of 18 is checked here.
        Intent pick = shadowOf(search).getNextStartedActivityForResult().intent;
        assertEquals(18, pick.getIntExtra("ITEM", 0));
        // Robolectric does not launch started activities, so the country list is built by hand
        // from the same intent.
        Activity countries = Robolectric.buildActivity(InfoActivity.class, pick).setup().get();
        ListView list = (ListView) countries.findViewById(R.id.lv_alert_info);
        // Germany's row is found through the adapter rather than a fixed index, so reordering the
        // country list does not break the test.
        int germany = ((android.widget.ArrayAdapter<String>) list.getAdapter()).getPosition("Germany");
        list.performItemClick(null, germany, 0);
        // The picked result is handed back to the search screen by hand, in the way the platform
        // would deliver it.
        shadowOf(search).receiveResult(pick, shadowOf(countries).getResultCode(), shadowOf(countries).getResultIntent());
        TestServer.waitFor(() -> "Germany".equals(((TextView) search.findViewById(R.id.tv_serarch_country)).getText().toString()));
        search(search);
        // Name "a" plus Germany narrows the three earlier matches to Paul alone.
        assertEquals("[Paul]", names(results).toString());

        // Nobody is 55 or older: the form stays with its message.
        search.onBackPressed();
        View ages = search.findViewById(R.id.search_ages);
        // A press at x=5 followed by a drag to the right edge moves the bar's value to its top,
        // which tv_minAge shows as "55+".
        drag(ages, 5, ages.getWidth() - 1);
        assertEquals("55+", ((TextView) search.findViewById(R.id.tv_minAge)).getText().toString());
        search(search);
        // No seed user matches, so the search shows the no_search_contants toast and the form
        // stays visible.
        assertEquals(search.getString(R.string.no_search_contants), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_modle).getVisibility());
    }

    /**
     * Sends DOWN at fromX, then MOVE and UP at toX, all at the bar's vertical middle, with
     * downTime equal to eventTime. Each event is recycled after dispatch.
     */
    private static void drag(View bar, float fromX, float toX) {
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] xs = {fromX, toX, toX};
        for (int i = 0; i < 3; i++) {
            long now = SystemClock.uptimeMillis();
            MotionEvent event = MotionEvent.obtain(now, now, actions[i], xs[i], bar.getHeight() / 2f, 0);
            bar.dispatchTouchEvent(event);
            event.recycle();
        }
    }
}
