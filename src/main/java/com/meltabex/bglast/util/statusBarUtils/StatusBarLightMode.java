package com.meltabex.bglast.util.statusBarUtils;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * Dark status bar icons over the app's light title bars (Android 6.0 and later).
 */
public class StatusBarLightMode {

    public static void lightMode(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = activity.getWindow().getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
