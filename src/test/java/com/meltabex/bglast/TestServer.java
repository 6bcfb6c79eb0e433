package com.meltabex.bglast;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.meltabex.bglast.activity.SplashActivity;
import com.meltabex.bglast.util.HttpUtil;
import com.meltabex.bglast.util.NetUtil;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import stubserver.StubServer;

/**
 * The stand-in server for a test, on the port of the app's server setting. Unless the setting is
 * given, it is pointed here at a free port of this test JVM before Contants loads (Contants reads
 * it once).
 */
public class TestServer {

    public static StubServer start() throws IOException {
        // The host's part: sounds that the platform plays, and external storage where the app keeps its files
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A free port below the range the system hands to outgoing connections, which could hold the
        // port while the server restarts on it between tests
        for (Random random = new Random(); System.getProperty("bglast.server") == null; ) {
            int port = 20000 + random.nextInt(12000);
            try (ServerSocket free = new ServerSocket(port, 0, InetAddress.getLoopbackAddress())) {
                System.setProperty("bglast.server", "http://127.0.0.1:" + port);
            } catch (IOException used) {
                // try another
            }
        }
        return StubServer.start(new URL(Contants.SERVER).getPort());
    }

    /** Logs a seed user in: the session cookie is kept, Contants gets the user's id and token. */
    public static void login(String account) throws Exception {
        JSONObject reply = new JSONObject(HttpUtil.visitHttpByPost(Contants.SERVER_LOGIN + "login/user",
                "device=1&account=" + account + "&pwd=123456"));
        Contants.userID = reply.getJSONObject("user").getString("id");
        Contants.token = reply.getString("token");
    }

    /**
     * Runs the main looper, with the app's worker threads going on, until done holds (a minute at
     * most, room for a loaded machine).
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (long end = System.nanoTime() + 60_000_000_000L; !done.getAsBoolean() && System.nanoTime() < end; ) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The screen that activity started last, created and resumed as the app would show it. */
    public static <T extends Activity> T open(Activity activity, Class<T> expected) throws Exception {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getName() + ", started " + intent);
        }
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /**
     * Starts the app from its launcher with a seed user's login stored, as an earlier login leaves
     * it, and returns the home screen it reaches once the session is up.
     */
    public static Activity startLoggedIn(String account) throws Exception {
        Contants.context = RuntimeEnvironment.getApplication();
        Map<String, String> login = new HashMap<String, String>();
        login.put("userAccount", account);
        login.put("password", "123456");
        Contants.setPreferencesKV(login);
        final Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> splash.isFinishing());
        Activity main = open(splash, com.meltabex.bglast.activity.MainActivity.class);
        waitFor(() -> Contants.websovketisConnection);
        return main;
    }

    /**
     * Ends the session a test started as the app's exit and the end of its process end it (the
     * loops, the timers, the websocket and the app's worker threads stop, and what they post runs
     * here, not in the next test), then the server.
     */
    public static void stop(StubServer server) {
        Contants.isFinish = true;
        Contants.isNormalColse = true;
        Contants.init = 0;
        try {
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread.getClass().getName().equals("java.util.TimerThread")) {
                    // What Timer.cancel does, for timers the app keeps no hold of
                    Object queue = field(thread, "queue").get(thread);
                    synchronized (queue) {
                        field(thread, "newTasksMayBeScheduled").setBoolean(thread, false);
                        Method clear = queue.getClass().getDeclaredMethod("clear");
                        clear.setAccessible(true);
                        clear.invoke(queue);
                        queue.notify();
                    }
                }
            }
            endThreads("Timer-");
            NetUtil.wsc.disconnect();
            endThreads("WebSocket");
            server.stop();
            endThreads("com.meltabex.bglast.");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // Messages the session received would ring again on the next test's screen
        Contants.msgInfoList.clear();
    }

    private static Field field(Object object, String name) throws NoSuchFieldException {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Runs the main looper until the threads whose name or class name starts with prefix have ended. */
    private static void endThreads(String prefix) throws InterruptedException {
        waitFor(() -> {
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread.getName().startsWith(prefix) || thread.getClass().getName().startsWith(prefix)) {
                    return false;
                }
            }
            return true;
        });
        shadowOf(Looper.getMainLooper()).idle();
    }
}
