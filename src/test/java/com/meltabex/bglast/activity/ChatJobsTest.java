/*
 * Runs the chat features from a logged-in start against a StubServer, with each other user a Peer
 * websocket client whose session is put straight into the server's store. setUp resets static
 * Contants fields the app keeps between tests and registers the ringtone with ShadowMediaPlayer;
 * tearDown closes the peers, stops the server and waits for the app's socket to report the close.
 * The helpers build and read JSON frames whose opt field 1 marks a message, find rows in the
 * contact and chat lists by building views from the adapters, and drive the face, function and
 * language panels. Ten seconds of main-looper time stand for one heartbeat round.
 */
package com.meltabex.bglast.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.meltabex.bglast.Contants;
import com.meltabex.bglast.R;
import com.meltabex.bglast.TestServer;
import com.meltabex.bglast.bean.MessageInfo;
import com.meltabex.bglast.bean.User;
import com.meltabex.bglast.db.UserDao;
import com.meltabex.bglast.service.LoopMsgService;
import com.meltabex.bglast.util.ActivityTakePhoto;
import com.meltabex.bglast.util.NetUtil;
import com.meltabex.bglast.util.Util;
import com.meltabex.bglast.util.googlepay.GooglePayUtil;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stubserver.Store;
import stubserver.StubServer;

/**
 * The chat jobs run from the app's start against the stand-in server, with the other user a
 * plain websocket client: the connection and its heartbeat, messages both ways, history, photos,
 * stickers, translation, contacts, block and report.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
    /**
     * The server for the current test, started in setUp and stopped in tearDown.
     */
    private StubServer server;
    /**
     * Every peer a test opened, so tearDown can close each one.
     */
    private final List<Peer> peers = new ArrayList<Peer>();

    /** The other user: a plain websocket client on a session opened in the server's store. */
    static class Peer extends WebSocketClient {
        /**
         * The websocket thread adds frames while the test thread reads them, hence a synchronized
         * list; iterating it still needs a lock on the list, which last and got take.
         */
        final List<JSONObject> got = Collections.synchronizedList(new ArrayList<JSONObject>());

        Peer(String token) {
            // The token selects the session put into the store by peer, which tells the server
            // which user this client is.
            super(URI.create(Contants.SERVER_CHAT + "?token=" + token + "&init=1&device=1"));
        }

        public void onOpen(ServerHandshake h) {
        }

        public void onMessage(String m) {
            try {
                // Each frame must be a JSON object; anything else throws instead of being stored.
                got.add(new JSONObject(m));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        public void onClose(int code, String reason, boolean remote) {
        }

        public void onError(Exception e) {
        }
    }

    private Peer peer(String id) throws Exception {
        // The session gets the token peer-<id>, so each user id maps to one predictable token.
        Store.Session s = new Store.Session();
        s.token = "peer-" + id;
        s.userId = id;
        // The server's threads read the sessions too, so the put holds the store's lock.
        synchronized (server.store) {
            server.store.sessions.put(s.token, s);
        }
        Peer peer = new Peer(s.token);
        // connectBlocking returns after the handshake, so the peer can send at once.
        peer.connectBlocking();
        peers.add(peer);
        return peer;
    }

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        // Static fields can carry values over from an earlier test, so those the chat reads are
        // reset before each one.
        Contants.init = 0;
        Contants.noteChat = 0;
        Contants.sendLanguage = null;
        Contants.sourceLanguage = "";
        Contants.amountLessThanHundredNote = 0;
        // ShadowMediaPlayer needs media info registered for a data source before a player using it
        // works; this gives the ringtone a 500 ms length and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.meltabex.bglast/" + R.raw.ran),
                new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    @After
    public void tearDown() throws Exception {
        // Peers are closed before the server stops, while the server can still answer the close.
        for (Peer peer : peers) {
            peer.closeBlocking();
        }
        TestServer.stop(server);
        // The app's socket reports its close here, not in the next test.
        TestServer.waitFor(() -> !Contants.isNormalOpen);
        // A test that ends with a forced logout leaves exit set, so it is cleared for the next
        // test.
        Contants.exit = false;
    }

    /** Lets the app's ten-second loops (the heartbeat) come round once. */
    private static void tenSeconds() {
        // idleFor runs every task posted on the main looper that falls due within ten seconds,
        // including the heartbeat's next round.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    @Test
    public void loginSyncsContactsAndUnreadAndTheHeartbeatKeepsStatusUntilSilenced() throws Exception {
        synchronized (server.store) {
            // An unread message from user 10005 is stored before login, so it is waiting when the
            // app connects.
            server.store.addMessage("10005", "10001", "Hi from Ken", 0, null);
        }
        Activity main = TestServer.startLoggedIn("anna@example.com");
        TextView badge = (TextView) main.findViewById(R.id.tv_main_im_title);
        // Two contacts each with one unread message give a badge of 2.
        TestServer.waitFor(() -> "2".equals(badge.getText().toString()));
        List<User> contacts = new UserDao(Contants.context).selectLeastUser();
        assertEquals(2, contacts.size());
        assertEquals(1, contacts.get(0).getMsgCount());
        assertEquals(1, contacts.get(1).getMsgCount());
        assertEquals("2", badge.getText().toString());

        Store.User anna = server.store.user("10001");
        synchronized (server.store) {
            // Gold, membership and a visitor count are changed on the server only; the next
            // heartbeat must carry them into the app's statics.
            anna.gold = 40;
            server.store.addMembership(anna, Store.DIAMOND, 1);
            anna.bump("visitor");
        }
        tenSeconds();
        TestServer.waitFor(() -> Contants.userGold == 40);
        assertEquals(40, Contants.userGold, 0);
        assertEquals(Contants.DIAMOND, Contants.userLevel);
        assertEquals(1, Contants.visitorNum);

        // A dropped connection comes back by itself with what was sent meanwhile.
        NetUtil.wsc.disconnect();
        TestServer.waitFor(() -> !Contants.isNormalOpen);
        // Sent while the app is offline, the message must arrive after the reconnection and raise
        // the badge from 2 to 3.
        peer("10004").send(text("10001", "Still there?"));
        TestServer.waitFor(() -> "3".equals(badge.getText().toString()));
        assertEquals("3", badge.getText().toString());

        // A silenced role makes the next heartbeat log the user out: the saved password is
        // emptied, the local contacts are deleted and the socket closes.
        anna.role = Store.SILENT;
        tenSeconds();
        TestServer.waitFor(() -> Contants.exit);
        assertTrue(Contants.exit);
        assertEquals("", Contants.getPerferencesKV("password", "123456"));
        assertEquals(0, new UserDao(Contants.context).selectLeastUser().size());
        TestServer.waitFor(() -> !Contants.isNormalOpen);
        assertFalse(Contants.isNormalOpen);
        Intent home = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        ((MainActivity) main).onNewIntent(home);
        Activity splash = TestServer.open(main, SplashActivity.class);
        // With no user logged in, the splash goes on to the welcome screen.
        assertEquals(WelcomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    private static String text(String to, String txt) {
        // The text is pasted into the JSON without escaping, so it must not contain quotes or
        // backslashes.
        return "{\"address\":\"" + to + "\",\"txt\":\"" + txt + "\",\"opt\":1,\"msgType\":0}";
    }

    /** The last message (opt 1) the peer got, or null. */
    private static JSONObject last(Peer p) {
        synchronized (p.got) {
            // Walks from the newest frame back, so the most recent message frame wins.
            for (int i = p.got.size() - 1; i >= 0; i--) {
                if (p.got.get(i).optInt("opt") == 1) {
                    return p.got.get(i).optJSONObject("msg");
                }
            }
        }
        return null;
    }

    /** Whether the peer got a message (opt 1) with this text. */
    private static boolean got(Peer p, String txt) {
        synchronized (p.got) {
            for (JSONObject o : p.got) {
                // Only frames with opt 1 carry a msg object; others, such as the opt 6 reply in
                // the blocking test, are skipped.
                if (o.optInt("opt") == 1 && txt.equals(o.optJSONObject("msg").optString("txt"))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Taps the contact's row in the main screen's chat list and returns the chat it opens. */
    private static ChatActivity openChat(Activity main, String name) throws Exception {
        // contact returns null when no row has this name, which makes the click throw.
        contact(main, name).performClick();
        return TestServer.open(main, ChatActivity.class);
    }

    /** A view of the chat's last row. */
    private static View lastRow(ChatActivity chat) {
        ListView list = (ListView) chat.findViewById(R.id.chat_list_view);
        // A fresh view is built from the adapter, so the row can be read without the list having
        // laid it out.
        return chat.mAdapter.getView(chat.mAdapter.getCount() - 1, null, list);
    }

    private static String lastText(ChatActivity chat, int id) {
        return ((TextView) lastRow(chat).findViewById(id)).getText().toString();
    }

    /** The face panel's page in view. */
    private static GridView grid(ChatActivity chat) {
        for (int i = 0; i < chat.viewPager.getChildCount(); i++) {
            // The first GridView among the pager's children is taken as the face page.
            if (chat.viewPager.getChildAt(i) instanceof GridView) {
                return (GridView) chat.viewPager.getChildAt(i);
            }
        }
        throw new AssertionError("no face page");
    }

    @Test
    public void textWithEmojiGoesBothWaysAndReadingClearsTheBadge() throws Exception {
        Activity main = TestServer.startLoggedIn("tom@example.com");
        Peer anna = peer("10001");
        anna.send(text("10004", "Are you there?"));
        TextView badge = (TextView) main.findViewById(R.id.tv_main_im_title);
        // The badge turns visible once the incoming message has been counted.
        TestServer.waitFor(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());
        ListView contacts = (ListView) main.findViewById(R.id.lv_im_contacts);
        View row = contacts.getAdapter().getView(0, null, contacts);
        assertEquals("Are you there?", ((TextView) row.findViewById(R.id.tv_im_contant_msg)).getText().toString());
        // The contact row shows the message as the latest text with one new message.
        assertEquals("1", ((TextView) row.findViewById(R.id.tv_im_contant_new_msg)).getText().toString());

        ChatActivity chat = openChat(main, "Anna");
        assertEquals("Are you there?", lastText(chat, R.id.left_context));
        UserDao dao = new UserDao(Contants.context);
        // Opening the chat marks its messages read in the local database, so no unread count is
        // left.
        assertEquals(0, dao.selectMsgCounts());

        ((EditText) chat.findViewById(R.id.msg_input)).setText("Yes ");
        chat.findViewById(R.id.btn_chat_face).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The first face in the grid appends [smile] to the input, so Yes followed by a space
        // becomes Yes [smile].
        grid(chat).performItemClick(null, 0, 0);
        chat.findViewById(R.id.btn).performClick();
        // The peer receiving it and the chat showing two rows are awaited together, since the send
        // and the list update happen apart.
        TestServer.waitFor(() -> got(anna, "Yes [smile]") && chat.mAdapter.getCount() == 2);
        assertTrue(got(anna, "Yes [smile]"));
        assertEquals("Yes [smile]", lastText(chat, R.id.right_context));

        anna.send(text("10004", "Great [laugh]"));
        TestServer.waitFor(() -> chat.mAdapter.getCount() == 3);
        assertEquals("Great [laugh]", lastText(chat, R.id.left_context));
        // A message arriving while the chat is open is counted as read at once.
        assertEquals(0, dao.selectMsgCounts());
    }

    @Test
    public void emptyOrOverlongTextIsRefused() throws Exception {
        Activity main = TestServer.startLoggedIn("tom@example.com");
        ChatActivity chat = openChat(main, "Anna");
        int stored = server.store.messages.size();
        EditText input = (EditText) chat.findViewById(R.id.msg_input);
        // Input of only spaces is refused like empty input.
        input.setText("   ");
        chat.findViewById(R.id.btn).performClick();
        assertEquals(chat.getString(R.string.infotext), ShadowToast.getTextOfLatestToast());
        input.setText(new String(new char[301]).replace('\0', 'a'));
        chat.findViewById(R.id.btn).performClick();
        // 301 letters are refused as too long, and the input keeps them rather than being cleared.
        assertEquals(chat.getString(R.string.newserror2), ShadowToast.getTextOfLatestToast());
        assertEquals(301, input.getText().length());
        // Neither refused text reached the server's store.
        assertEquals(stored, server.store.messages.size());
    }

    @Test
    public void messageInTheBackgroundNotifiesWithTheChosenAlerts() throws Exception {
        Activity main = TestServer.startLoggedIn("tom@example.com");
        // Vibration is switched off in the preferences, so the alert must ring but not vibrate.
        Contants.setPreferencesKV("VIBRATE", "false");
        ActivityManager.RunningAppProcessInfo app = new ActivityManager.RunningAppProcessInfo(main.getPackageName(), 1, null);
        app.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        // Reporting the app's process with background importance makes the app treat the message
        // as arriving while it is out of sight, which triggers the notification.
        shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(app));
        List<MediaPlayer> rings = new ArrayList<MediaPlayer>();
        // Every media player the app creates is collected, so a single ring shows as one player.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> rings.add(player));
        peer("10001").send(text("10004", "Wake up"));
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        TestServer.waitFor(() -> shadowOf(nm).size() > 0);
        // The notification's text joins the sender's name, the localized says word and the
        // message.
        assertEquals("Anna " + main.getString(R.string.newsfeed_say) + ": Wake up",
                shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText().toString());
        assertEquals(1, rings.size());
        assertFalse(shadowOf((Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
    }

    @Test
    public void heartbeatServiceResendsStoredOrdersAndComesBack() throws Exception {
        // The service runs without any screen, so the user and context it needs are set directly.
        Contants.context = RuntimeEnvironment.getApplication();
        Contants.userID = "10001";
        Contants.isFinish = false;
        // Orders are kept in a folder per user, named by appending the user id to the order path.
        String orders = GooglePayUtil.googleOrderFilePath + "10001";
        for (int i = 1; i <= 2; i++) {
            // Two stored orders, each with its own order id and token, for the service to send on.
            Util.writetoFile(orders, "order" + i + ".json", "{\"orderId\":\"GPA." + i + "\",\"productId\":\"bglast.gold.50\","
                    + "\"purchaseToken\":\"stand-in-test-" + i + "\"}");
        }
        // create and startCommand with flags 0 and start id 1 run the service's first round.
        Robolectric.buildService(LoopMsgService.class).create().startCommand(0, 1);
        // The service deletes each order file once the server has taken it, so an empty folder
        // means both went through.
        TestServer.waitFor(() -> Util.getAllFiles(orders).isEmpty());
        // The server credited the two orders, leaving the user with 200 gold.
        assertEquals(200, server.store.user("10001").gold, 0);
        // Ten seconds on, the alarm starts the service again.
        AlarmManager alarms = (AlarmManager) Contants.context.getSystemService(Context.ALARM_SERVICE);
        // The service sets an alarm for its next start; firing the pending intent stands in for
        // time passing.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoopMsgService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    /** A finger pulling the chat down from its top. */
    private static void pullDown(ChatActivity chat) {
        // The finger goes down at y 60, moves to 90 and then to 420, and lifts there: a pull of
        // 360 pixels from near the top.
        float[] ys = {60, 90, 420, 420};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            // Every event is made with the same down and event time, at x 50, with no meta state.
            MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), actions[i], 50, ys[i], 0);
            chat.mPullRefresh.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /** The text of the chat's row at position. */
    private static String rowText(ChatActivity chat, int position, int id) {
        ListView list = (ListView) chat.findViewById(R.id.chat_list_view);
        return ((TextView) chat.mAdapter.getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void pullingDownBringsOlderHistoryTenRowsAPage() throws Exception {
        long now = System.currentTimeMillis();
        synchronized (server.store) {
            // Odd i is from user 10001 to 10004 and even i the other way, so the logged-in user
            // 10004 sends the even ones.
            for (int i = 1; i <= 24; i++) {
                Store.Message m = server.store.addMessage(i % 2 == 0 ? "10004" : "10001", i % 2 == 0 ? "10001" : "10004",
                        "old " + i, 0, null);
                // The messages are a second apart, the last 26 seconds before now, so their order
                // matches i.
                m.time = now - 50000 + i * 1000;
                // Marked delivered, they are history to be pulled, not new messages pushed when
                // the app connects.
                m.delivered = true;
            }
        }
        Activity main = TestServer.startLoggedIn("tom@example.com");
        ChatActivity chat = openChat(main, "Anna");
        shadowOf(Looper.getMainLooper()).idle();
        // Opening the chat shows none of the history until the user pulls.
        assertEquals(0, chat.mAdapter.getCount());

        pullDown(chat);
        // The first pull gives rows old 5 through old 24, twenty in all.
        TestServer.waitFor(() -> chat.mAdapter.getCount() == 20);
        assertEquals("old 5", rowText(chat, 0, R.id.left_context));
        // old 24 has even i, so it was sent by the logged-in user and shows on the right.
        assertEquals("old 24", rowText(chat, 19, R.id.right_context));
        pullDown(chat);
        // The second pull adds the four oldest and the greeting already in the store, 25 rows in
        // all.
        TestServer.waitFor(() -> chat.mAdapter.getCount() == 25);
        assertEquals("Hello Anna!", rowText(chat, 0, R.id.right_context));
        // Loading history leaves no unread count behind.
        assertEquals(0, new UserDao(Contants.context).selectMsgCounts());
    }

    @Test
    public void withoutMembershipChatOffersTheUpgrade() throws Exception {
        // This user has no membership, so each chat action must offer the upgrade instead.
        Activity main = TestServer.startLoggedIn("anna@example.com");
        ChatActivity chat = openChat(main, "Tom");
        int stored = server.store.messages.size();
        ((EditText) chat.findViewById(R.id.msg_input)).setText("Hi Tom");
        // Send, faces and functions each open the upgrade offer, whose confirm button starts the
        // upgrade screen.
        for (int id : new int[] {R.id.btn, R.id.btn_chat_face, R.id.btn_chat_function}) {
            chat.findViewById(id).performClick();
            Dialog offer = ShadowDialog.getLatestDialog();
            assertEquals(chat.getString(R.string.tovipforchat),
                    ((TextView) offer.findViewById(R.id.diy_dialog_message)).getText().toString());
            offer.findViewById(R.id.diy_dialog_positive).performClick();
            assertEquals(UpdateVipActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
        }
        // Pulling for history also only shows the offer.
        pullDown(chat);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, chat.vp.getVisibility());
        assertEquals(View.GONE, chat.functionPager.getVisibility());
        assertEquals(stored, server.store.messages.size());
        // The history page stays at 1, so no older page was loaded.
        assertEquals(1, chat.page);
    }

    /** Button index of the chat's function panel (translate, gift, album, camera), after opening it. */
    private static View function(ChatActivity chat, int index) {
        chat.findViewById(R.id.btn_chat_function).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The panel's first child holds the buttons in the order translate, gift, album, camera.
        return ((ViewGroup) chat.functionPager.getChildAt(0)).getChildAt(index);
    }

    @Test
    public void photoIsUploadedAndSentAndAReceivedOneOpensFullScreen() throws Exception {
        Activity main = TestServer.startLoggedIn("tom@example.com");
        Peer anna = peer("10001");
        ChatActivity chat = openChat(main, "Anna");
        // Index 2 is the album button, which opens the preview.
        function(chat, 2).performClick();
        IntentForResult toPreview = shadowOf(chat).getNextStartedActivityForResult();
        // The preview is asked for a new picture, with index -1.
        assertEquals("-1", toPreview.intent.getStringExtra("mIndex"));
        ActivityController<PreviewActivity> controller = Robolectric.buildActivity(PreviewActivity.class, toPreview.intent).setup();
        PreviewActivity preview = controller.get();
        Activity take = Robolectric.buildActivity(ActivityTakePhoto.class, shadowOf(preview).getNextStartedActivity()).setup().get();
        File picked = File.createTempFile("picked", ".jpg");
        Files.write(picked.toPath(), "picture".getBytes());
        // The preview is paused while the picker's result arrives and resumed after, as when the
        // picker covers it.
        controller.pause();
        shadowOf(take).receiveResult(shadowOf(take).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        controller.resume();
        preview.findViewById(R.id.bt_preview_send).performClick();
        TestServer.waitFor(() -> preview.isFinishing());
        // The preview's result is passed to the chat with RESULT_OK, carrying the uploaded
        // picture's URL.
        shadowOf(chat).receiveResult(toPreview.intent, Activity.RESULT_OK, shadowOf(preview).getResultIntent());
        String url = shadowOf(preview).getResultIntent().getStringExtra("temporarySendImage");
        // Photo messages carry empty text, so got with an empty string finds the photo frame.
        TestServer.waitFor(() -> got(anna, "") && chat.mAdapter.getCount() == 1);
        assertEquals(url, last(anna).getString("url"));
        assertEquals(View.VISIBLE, lastRow(chat).findViewById(R.id.im_image_send).getVisibility());

        String photo = Contants.SERVER.replace("/api/", "/art/photo1_p0.png");
        anna.send("{\"address\":\"10004\",\"txt\":\"\",\"opt\":1,\"msgType\":0,\"url\":\"" + photo + "\"}");
        TestServer.waitFor(() -> chat.mAdapter.getCount() == 2);
        lastRow(chat).findViewById(R.id.im_image_receive).performClick();
        Intent full = shadowOf(chat).getNextStartedActivity();
        // A received photo opens the viewer with just that one URL.
        assertEquals(List.of(photo), full.getStringArrayListExtra("images"));
        ViewImageActivity viewer = Robolectric.buildActivity(ViewImageActivity.class, full).setup().get();
        assertEquals("/1", ((TextView) viewer.findViewById(R.id.zoom_photos_count)).getText().toString());
    }

    @Test
    public void stickersBuiltInAndBoughtGoBothWaysAndABigOneOpensFullScreen() throws Exception {
        synchronized (server.store) {
            // The logged-in user owns sticker packs 1 and 2 on the server.
            server.store.user("10004").stickers.addAll(List.of("1", "2"));
        }
        Activity main = TestServer.startLoggedIn("tom@example.com");
        // After login the app lists both packs and downloads the dog pack's icon, which the pack
        // buttons need.
        TestServer.waitFor(() -> Contants.dirFiles.size() == 2 && new File(Contants.filePaht + "dog/icon").exists());
        Peer anna = peer("10001");
        ChatActivity chat = openChat(main, "Anna");
        chat.findViewById(R.id.btn_chat_face).performClick();
        // The second face tab shows the built-in stickers, where item 3 sends [DADA_3].
        chat.findViewById(R.id.facebutton2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        grid(chat).performItemClick(null, 3, 3);
        TestServer.waitFor(() -> got(anna, "[DADA_3]") && chat.mAdapter.getCount() == 1);
        assertEquals(View.VISIBLE, lastRow(chat).findViewById(R.id.send_imge).getVisibility());

        // One button per owned pack.
        ViewGroup packs = (ViewGroup) chat.findViewById(R.id.facebtnmap2);
        assertEquals(2, packs.getChildCount());
        // Tapping a pack downloads its stickers; the progress view hides once all nine files are
        // there.
        packs.getChildAt(1).performClick();
        TestServer.waitFor(() -> chat.chatprogress.getVisibility() == View.GONE);
        assertEquals(9, new File(Contants.filePaht + "dog").list().length);
        grid(chat).performItemClick(null, 0, 0);
        // The dog pack's first sticker goes out as [dog_ followed by one digit and ].
        TestServer.waitFor(() -> last(anna).optString("txt").startsWith("[dog_") && chat.mAdapter.getCount() == 2);
        assertTrue(last(anna).getString("txt").matches("\\[dog_\\d\\]"));

        // msgType 1 marks a sticker; the receiving side downloads the file it names.
        anna.send("{\"address\":\"10004\",\"txt\":\"[bunny_3]\",\"opt\":1,\"msgType\":1}");
        TestServer.waitFor(() -> chat.mAdapter.getCount() == 3);
        // Building the last row's view is what the wait below depends on for the sticker file.
        lastRow(chat);
        TestServer.waitFor(() -> new File(Contants.fileReceivePath + "bunny/bunny_3").exists());
        assertTrue(new File(Contants.fileReceivePath + "bunny/bunny_3").length() > 0);

        // msgType 2 marks a large animated gift, which opens full screen on arrival.
        anna.send("{\"address\":\"10004\",\"txt\":\"[kiss]\",\"opt\":1,\"msgType\":2}");
        TestServer.waitFor(() -> shadowOf(chat).peekNextStartedActivity() != null);
        GifShowActivity show = TestServer.open(chat, GifShowActivity.class);
        File gif = new File(Environment.getExternalStorageDirectory(), Contants.ADVANCED_GIFT_PATH + "/kiss.gif");
        // The animation is set as the button's background once downloaded.
        TestServer.waitFor(() -> show.findViewById(R.id.gifbutton).getBackground() != null);
        assertTrue(gif.length() > 0);
    }

    @Test
    public void aReceivedStickerWithoutANumberAfterItsNameIsShownAsAnImage() throws Exception {
        Activity main = TestServer.startLoggedIn("tom@example.com");
        Peer anna = peer("10001");
        ChatActivity chat = openChat(main, "Anna");
        // Names with no number, or with a non-number, after the pack name must each still show as
        // an image.
        String[] names = {"[bunny]", "[bunny_x]", "[DADA]", "[DADA_x]"};
        for (int i = 0; i < names.length; i++) {
            anna.send("{\"address\":\"10004\",\"txt\":\"" + names[i] + "\",\"opt\":1,\"msgType\":1}");
            int count = i + 1;
            // The loop variable cannot be used in the lambda, so the expected count is copied into
            // a final local.
            TestServer.waitFor(() -> chat.mAdapter.getCount() == count);
            assertEquals(View.VISIBLE, lastRow(chat).findViewById(R.id.receive_imge).getVisibility());
        }
    }

    /** Picks an entry of the translation language popup. */
    private static void language(ChatActivity chat, int id) {
        chat.popupWindow.getContentView().findViewById(id).performClick();
    }

    @Test
    public void outgoingTextIsTranslatedAndAReceivedOneOnRequest() throws Exception {
        Activity main = TestServer.startLoggedIn("tom@example.com");
        Peer anna = peer("10001");
        ChatActivity chat = openChat(main, "Anna");
        function(chat, 0).performClick();
        // The chosen language is applied to outgoing text, which then goes out with a trans field.
        language(chat, R.id.language4);
        ((EditText) chat.findViewById(R.id.msg_input)).setText("Bonjour Anna");
        chat.findViewById(R.id.btn).performClick();
        TestServer.waitFor(() -> got(anna, "Bonjour Anna") && chat.mAdapter.getCount() == 1);
        JSONObject sent = last(anna);
        assertEquals("[stand-in translation to en] Bonjour Anna", sent.getString("trans"));
        // The sender's own row shows the translation under the text.
        assertEquals(sent.getString("trans"), lastText(chat, R.id.right_transcontext));

        anna.send(text("10004", "Hallo Tom"));
        TestServer.waitFor(() -> chat.mAdapter.getCount() == 2);
        // Tapping a received text offers the language choice for that message.
        lastRow(chat).findViewById(R.id.im_text_receive).performClick();
        language(chat, R.id.language4);
        TestServer.waitFor(() -> "[stand-in translation to en] Hallo Tom".equals(lastText(chat, R.id.left_transcontext)));
        assertEquals("[stand-in translation to en] Hallo Tom", lastText(chat, R.id.left_transcontext));
        // Gold starts at 100 and falls by 12 and then by 9, leaving the 79 checked next.
        TestServer.waitFor(() -> Contants.userGold == 100 - 12 - 9);
        assertEquals(79, Contants.userGold, 0);
    }

    /** The message of the dialog on top, after tapping its button (positive or negative). */
    private static String answer(int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(R.id.diy_dialog_message)).getText().toString();
        dialog.findViewById(button).performClick();
        return message;
    }

    @Test
    public void translationNeedsGoldOrPagesAndLowPagesAreNoticedOnce() throws Exception {
        synchronized (server.store) {
            // Three gold is too little to pay for translation.
            server.store.user("10004").gold = 3;
        }
        Activity main = TestServer.startLoggedIn("tom@example.com");
        Peer anna = peer("10001");
        ChatActivity chat = openChat(main, "Anna");
        function(chat, 0).performClick();
        language(chat, R.id.language4);
        ((EditText) chat.findViewById(R.id.msg_input)).setText("Bonjour Anna");
        chat.findViewById(R.id.btn).performClick();
        // The negative answer drops the chosen language, so the second send below goes without
        // translation.
        assertEquals(chat.getString(R.string.paygold), answer(R.id.diy_dialog_negative));
        assertEquals(null, Contants.sendLanguage);
        chat.findViewById(R.id.btn).performClick();
        TestServer.waitFor(() -> got(anna, "Bonjour Anna"));
        assertFalse(last(anna).has("trans"));

        anna.send(text("10004", "Hallo Tom"));
        TestServer.waitFor(() -> chat.mAdapter.getCount() == 2);
        lastRow(chat).findViewById(R.id.im_text_receive).performClick();
        language(chat, R.id.language4);
        // The positive answer opens the gold top-up screen.
        assertEquals(chat.getString(R.string.paygold), answer(R.id.diy_dialog_positive));
        assertEquals(GoldActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());

        synchronized (server.store) {
            server.store.user("10004").amount = 50;
        }
        // The next heartbeat brings the new amount of 50 and, with it, a notice that it is running
        // low.
        tenSeconds();
        TestServer.waitFor(() -> Contants.userAmount == 50 && ShadowDialog.getLatestDialog().isShowing());
        // Confirming the notice opens the screen for buying more.
        assertEquals(chat.getString(R.string.trans_page_note), answer(R.id.diy_dialog_positive));
        assertEquals(TypeActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
        lastRow(chat).findViewById(R.id.im_text_receive).performClick();
        // The first artificial option is paid from the amount, not gold; until the translation
        // comes back the stored message reads as waiting.
        language(chat, R.id.artificialTV1);
        List<MessageInfo> stored = new UserDao(Contants.context).selectMessage("10001");
        assertEquals(chat.getString(R.string.trans_waiting), stored.get(stored.size() - 1).getTrans());
        // 50 less 9 leaves an amount of 41.
        TestServer.waitFor(() -> Contants.userAmount == 41);
        assertEquals("[stand-in translation to en] Hallo Tom", lastText(chat, R.id.left_transcontext));
        // Another heartbeat with the amount still low must not show the notice again.
        tenSeconds();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void topUpOpensForASendLanguageKeptFromAnEarlierChat() throws Exception {
        synchronized (server.store) {
            server.store.user("10004").gold = 3;
        }
        Activity main = TestServer.startLoggedIn("tom@example.com");
        ChatActivity chat = openChat(main, "Anna");
        // A send language left from an earlier chat is set directly, without opening the language
        // popup.
        Contants.sendLanguage = "en";
        ((EditText) chat.findViewById(R.id.msg_input)).setText("Bonjour Anna");
        chat.findViewById(R.id.btn).performClick();
        assertEquals(chat.getString(R.string.paygold), answer(R.id.diy_dialog_positive));
        assertEquals(GoldActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
    }

    /** The main screen's chat list row of the contact with this name, or null. */
    private static View contact(Activity main, String name) {
        ListView contacts = (ListView) main.findViewById(R.id.lv_im_contacts);
        // Builds each row afresh and compares the name text; a name that is not in the list gives
        // null.
        for (int i = 0; i < contacts.getAdapter().getCount(); i++) {
            View row = contacts.getAdapter().getView(i, null, contacts);
            if (name.equals(((TextView) row.findViewById(R.id.tv_im_contant_name)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void contactsComeOnlineArriveWithANewSenderAndCanBeDeleted() throws Exception {
        Activity main = TestServer.startLoggedIn("tom@example.com");
        peer("10001");
        // Connecting the peer makes the server report that user online, which shows the online
        // mark on its row.
        TestServer.waitFor(() -> contact(main, "Anna").findViewById(R.id.iv_list_head_isonline).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, contact(main, "Anna").findViewById(R.id.iv_list_head_isonline).getVisibility());

        Peer ken = peer("10005");
        ken.send(text("10004", "Konnichiwa"));
        // A message from someone not yet in the list adds a new contact row.
        TestServer.waitFor(() -> contact(main, "Ken") != null);
        View row = contact(main, "Ken");
        assertEquals("Konnichiwa", ((TextView) row.findViewById(R.id.tv_im_contant_msg)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.tv_im_contant_new_msg)).getText().toString());

        // A long press offers to delete the contact; confirming removes the row, the server's
        // contact and the local messages.
        contact(main, "Anna").performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.diy_dialog_positive).performClick();
        TestServer.waitFor(() -> contact(main, "Anna") == null);
        assertEquals(null, contact(main, "Anna"));
        TestServer.waitFor(() -> !server.store.user("10004").contacts.containsKey("10001"));
        assertEquals(List.of("10005"), new ArrayList<String>(server.store.user("10004").contacts.keySet()));
        assertEquals(0, new UserDao(Contants.context).selectMessage("10001").size());
    }

    @Test
    public void peerIsBlockedAndReportedFromTheChat() throws Exception {
        Activity main = TestServer.startLoggedIn("tom@example.com");
        Peer anna = peer("10001");
        ChatActivity chat = openChat(main, "Anna");
        chat.findViewById(R.id.bt_im_news).performClick();
        // The first entry of the chat's menu blocks the peer after a confirm.
        ShadowDialog.getLatestDialog().findViewById(R.id.bottom_dialog_one).performClick();
        assertEquals(chat.getString(R.string.stop_note), answer(R.id.diy_dialog_positive));
        TestServer.waitFor(() -> chat.getString(R.string.photosuccess).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(chat.getString(R.string.photosuccess), ShadowToast.getTextOfLatestToast());
        anna.send(text("10004", "Why?"));
        // After the block the server answers the peer's message with an opt 6 frame instead of
        // passing it on.
        TestServer.waitFor(() -> anna.got.get(anna.got.size() - 1).optInt("opt") == 6);
        assertEquals(6, anna.got.get(anna.got.size() - 1).getInt("opt"));
        // The blocked message never reaches the chat.
        assertEquals(0, chat.mAdapter.getCount());

        chat.findViewById(R.id.bt_im_news).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bottom_dialog_two).performClick();
        JuBaoActivity report = TestServer.open(chat, JuBaoActivity.class);
        ListView reasons = (ListView) report.findViewById(R.id.testlist);
        // Reason position 2 is sent as report type 2.
        reasons.performItemClick(null, 2, 2);
        ((EditText) report.findViewById(R.id.input_reason)).setText("Rude messages");
        report.findViewById(R.id.btn_jubao).performClick();
        TestServer.waitFor(() -> report.isFinishing());
        // The report carries the reporter, the reported user, the type and the typed text.
        assertEquals(Map.of("from", "10004", "reportedId", "10001", "type", "2", "content", "Rude messages"),
                server.store.reports.get(0));
    }
}
