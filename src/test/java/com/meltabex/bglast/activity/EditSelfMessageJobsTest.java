/*
 * Robolectric tests that drive editing one's own profile against a stub server, which is started
 * before each test and stopped after it. The helpers tap an edit row, wait for the opened
 * InfoActivity to finish and feed its intent back to the edit screen. A depth-first view search is
 * used to reach the DatePicker inside a dialog. Checks go both to the edit screen's text and to
 * the server's store record, and the later tests build InfoActivity directly to cover input
 * rejection and a failed save.
 */
package com.meltabex.bglast.activity;

import static com.meltabex.bglast.activity.UserPageJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;

import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;
import com.meltabex.bglast.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import stubserver.Store;

/**
 * One's own profile edited field by field: InfoActivity saves each with update/profile and the
 * edit screen shows it on return; the text checks and a failed save.
 */
@RunWith(RobolectricTestRunner.class)
public class EditSelfMessageJobsTest {
    /**
     * Each test gets its own server, so store changes made by one test do not reach the next.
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

    /** Taps the row, waits for InfoActivity to save and hands its result back as the system does. */
    private static InfoActivity edit(EditSelfMessageActivity edit, int row) throws Exception {
        edit.findViewById(row).performClick();
        return TestServer.open(edit, InfoActivity.class);
    }

    private static void saved(EditSelfMessageActivity edit, InfoActivity info) throws Exception {
        TestServer.waitFor(info::isFinishing);
        // The result uses info's own starting intent with RESULT_CANCELED and no data intent, so
        // no new value is passed back in extras.
        shadowOf(edit).receiveResult(info.getIntent(), Activity.RESULT_CANCELED, null);
    }

    /**
     * Searches depth-first, parent before children, and returns the first view of the given type
     * or null; views that are not ViewGroups are checked only by themselves, because the loop
     * condition fails at once.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void fieldsAreSavedAndShownOnReturn() throws Exception {
        Store.User anna = server.store.byEmail("anna@example.com");
        Activity main = TestServer.startLoggedIn("anna@example.com");
        main.findViewById(R.id.ll_head_personal_page).performClick();
        UserPageActivity page = UserPageJobsTest.loaded(TestServer.open(main, UserPageActivity.class));
        // On one's own page the edit button is shown and the more button is hidden.
        assertEquals(View.VISIBLE, page.findViewById(R.id.iv_user_page_edit).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.iv_user_page_more).getVisibility());
        page.findViewById(R.id.iv_user_page_edit).performClick();
        EditSelfMessageActivity edit = TestServer.open(page, EditSelfMessageActivity.class);
        assertEquals(anna.about, text(edit, R.id.tv_self_page_edit_about));

        InfoActivity info = edit(edit, R.id.rl_self_page_edit_about);
        assertEquals(anna.about, ((EditText) info.findViewById(R.id.tv_alert_info)).getText().toString());
        ((EditText) info.findViewById(R.id.tv_alert_info)).setText("Jazz and long walks.");
        info.findViewById(R.id.info_title_edit).performClick();
        saved(edit, info);
        // Waits for the edit screen to change, since it changes only after the save and the
        // returned result.
        TestServer.waitFor(() -> text(edit, R.id.tv_self_page_edit_about).equals("Jazz and long walks."));
        assertEquals("Jazz and long walks.", text(edit, R.id.tv_self_page_edit_about));

        info = edit(edit, R.id.rl_self_page_edit_height);
        // Tapping position 3 stores index 3 as the height, while the screen shows entry 3 of the
        // heigh array.
        shadowOf((ListView) info.findViewById(R.id.lv_alert_info)).performItemClick(3);
        saved(edit, info);
        String height = edit.getResources().getStringArray(R.array.heigh)[3];
        TestServer.waitFor(() -> text(edit, R.id.tv_self_page_edit_height).equals(height));
        assertEquals(height, text(edit, R.id.tv_self_page_edit_height));
        assertEquals(3, anna.height);

        info = edit(edit, R.id.rl_self_page_edit_age);
        info.findViewById(R.id.et_alert_regist_brithday).performClick();
        // Idling the main looper lets the dialog fragment show before it is looked up by its
        // "dialog" tag.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) info.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        ((DatePicker) find(dialog.getWindow().getDecorView(), DatePicker.class)).updateDate(1990, 2, 5);
        // DatePicker months count from zero, so updateDate(1990, 2, 5) means 5 March and is stored
        // unpadded as "1990-3-5".
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        saved(edit, info);
        assertEquals("1990-3-5", anna.birth);
        // The shown age must match what the store's age() derives from the saved birth date.
        TestServer.waitFor(() -> text(edit, R.id.tv_self_page_edit_age).equals("" + anna.age()));
        assertEquals("" + anna.age(), text(edit, R.id.tv_self_page_edit_age));
    }

    @Test
    public void aboutTextWithAnAmpersandIsSavedWhole() throws Exception {
        // The activity is built directly rather than through the main screen, so the application
        // context and the login are set up by hand.
        Contants.context = RuntimeEnvironment.getApplication();
        TestServer.login("anna@example.com");
        // ITEM 0 opens the about field; the city test below uses 9.
        InfoActivity about = Robolectric.buildActivity(InfoActivity.class, new Intent().putExtra("ITEM", 0)).setup().get();
        ((EditText) about.findViewById(R.id.tv_alert_info)).setText("Books & films, 100% jazz");
        about.findViewById(R.id.info_title_edit).performClick();
        TestServer.waitFor(about::isFinishing);
        // The ampersand and the percent sign must reach the store unchanged.
        assertEquals("Books & films, 100% jazz", server.store.byEmail("anna@example.com").about);
    }

    @Test
    public void textIsCheckedAndAFailedSaveIsReported() throws Exception {
        Contants.context = RuntimeEnvironment.getApplication();
        TestServer.login("anna@example.com");
        Contants.INFO = "";
        InfoActivity about = Robolectric.buildActivity(InfoActivity.class, new Intent().putExtra("ITEM", 0)).setup().get();
        EditText text = (EditText) about.findViewById(R.id.tv_alert_info);
        // Whitespace-only text is rejected with the infotext toast before anything is sent.
        text.setText("   ");
        about.findViewById(R.id.info_title_edit).performClick();
        assertEquals(about.getString(R.string.infotext), ShadowToast.getTextOfLatestToast());
        // 249 characters in about trigger the textlenght toast.
        text.setText(new String(new char[249]).replace('\0', 'a'));
        about.findViewById(R.id.info_title_edit).performClick();
        assertEquals(about.getString(R.string.textlenght), ShadowToast.getTextOfLatestToast());

        InfoActivity city = Robolectric.buildActivity(InfoActivity.class, new Intent().putExtra("ITEM", 9)).setup().get();
        ((EditText) city.findViewById(R.id.tv_alert_info)).setText(new String(new char[101]).replace('\0', 'b'));
        // 101 characters in city trigger a different toast, textlen.
        city.findViewById(R.id.info_title_edit).performClick();
        assertEquals(city.getString(R.string.textlen), ShadowToast.getTextOfLatestToast());
        // The rejected city never reaches the server, so the store keeps "Moscow".
        assertEquals("Moscow", server.store.byEmail("anna@example.com").city);

        // The session is gone on the server: the save fails, the screen says so and stays open.
        server.store.sessions.clear();
        ((EditText) city.findViewById(R.id.tv_alert_info)).setText("Kazan");
        city.findViewById(R.id.info_title_edit).performClick();
        // The failure toast comes only after the server replies, so the test waits for it before
        // asserting.
        TestServer.waitFor(() -> ShadowToast.showedToast(city.getString(R.string.infofailure)));
        assertEquals(city.getString(R.string.infofailure), ShadowToast.getTextOfLatestToast());
        // A failed save leaves InfoActivity open, whereas a successful save finishes it.
        assertFalse(city.isFinishing());
    }
}
