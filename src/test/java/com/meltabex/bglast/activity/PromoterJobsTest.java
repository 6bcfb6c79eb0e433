/*
 * Tests the promoter location screen. When a user's role on the server is set to promoter before
 * login, the settings screen shows a button that opens PromoterActivity; for other users the
 * button is hidden. A send with only a latitude is refused, and the use switch then stores false.
 * Once both coordinates are sent, the server user holds them and they are saved in preferences,
 * after which the switch stores true.
 */
package com.meltabex.bglast.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;
import com.meltabex.bglast.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;
import stubserver.StubServer;

/** The promoter's location settings, reached from the settings screen by a promoter only. */
@RunWith(RobolectricTestRunner.class)
public class PromoterJobsTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
    }

    private static SetActivity settings(Activity main) throws Exception {
        main.findViewById(R.id.menu_setting).performClick();
        return TestServer.open(main, SetActivity.class);
    }

    @Test
    public void promoterPostsALocationAndSwitchesItsUse() throws Exception {
        Store.User paul = server.store.byAccount("paul@example.com");
        // The role is changed in the server's store before login, so the app receives it with the
        // user's data.
        paul.role = Store.PROMOTER;
        SetActivity set = settings(TestServer.startLoggedIn("paul@example.com"));
        assertEquals(View.VISIBLE, set.findViewById(R.id.btn_tgy_account).getVisibility());
        set.findViewById(R.id.btn_tgy_account).performClick();
        PromoterActivity promoter = TestServer.open(set, PromoterActivity.class);
        EditText lat = (EditText) promoter.findViewById(R.id.ed_lat);
        EditText lon = (EditText) promoter.findViewById(R.id.ed_lon);
        CompoundButton use = (CompoundButton) promoter.findViewById(R.id.cb_openLat);

        lat.setText("31.23");
        promoter.findViewById(R.id.send_lat).performClick();
        // The toast is read without waiting, so this refusal is raised on the click itself, before
        // any request.
        assertEquals("请输入正确的经纬度", ShadowToast.getTextOfLatestToast());
        // Turning the switch off and on again fires its change listener, yet with no location sent
        // it stores "false".
        use.setChecked(false);
        use.setChecked(true);
        assertEquals("false", Contants.getPerferencesKV("OPENLAT", ""));

        lon.setText("121.47");
        promoter.findViewById(R.id.send_lat).performClick();
        // The success toast comes after a server round trip, so the test waits for it.
        TestServer.waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        // The server-side values must equal the typed text exactly, hence a delta of 0.
        assertEquals(31.23, paul.lat, 0);
        assertEquals(121.47, paul.lng, 0);
        assertEquals("31.23", Contants.getPerferencesKV("USERLAT", ""));
        assertEquals("121.47", Contants.getPerferencesKV("USERLON", ""));
        // After a successful send, the stored switch value reads "true".
        use.setChecked(true);
        assertEquals("true", Contants.getPerferencesKV("OPENLAT", ""));
    }

    @Test
    public void promoterButtonIsHiddenFromOtherUsers() throws Exception {
        SetActivity set = settings(TestServer.startLoggedIn("anna@example.com"));
        assertEquals(View.GONE, set.findViewById(R.id.btn_tgy_account).getVisibility());
    }
}
