package Logi;

import android.util.Log;

/**
 * Log output under the caller's tag.
 */
public class MyLog {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
