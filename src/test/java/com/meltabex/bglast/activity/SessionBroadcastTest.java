package com.meltabex.bglast.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;
import com.meltabex.bglast.TestServer;
import com.meltabex.bglast.util.NetUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * What the chat connection reports to the session's handler reaches the open screens: a message
 * waiting at login shows on the main screen's chat badge.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionBroadcastTest {
    private StubServer server;

    @After
    public void tearDown() {
        Contants.isNormalColse = true;
        Contants.isFinish = true;
        NetUtil.wsc.disconnect();
        server.stop();
    }

    @Test
    public void messageWaitingAtLoginShowsOnTheMainBadge() throws Exception {
        server = TestServer.start();
        Contants.context = RuntimeEnvironment.getApplication();
        // The seed data has a message from Tom waiting for Anna.
        TestServer.login("anna@example.com");
        Contants.init = 0;
        Contants.isFinish = false;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView badge = (TextView) main.findViewById(R.id.tv_main_im_title);

        NetUtil.loadFriends(Robolectric.buildActivity(LoginActivity.class).setup().get().handler);
        TestServer.waitFor(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());
    }
}
