// Stand-in for com.appsflyer.AppsFlyerLib (AppsFlyer attribution SDK, an analytics service no
// registry serves). Only the member the app calls: events go to the log, nowhere else.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {

    public static void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i("AppsFlyerLib", eventName + " " + eventValues);
    }
}
