// Stand-in for com.facebook.appevents.AppEventsLogger (Facebook SDK app events, an analytics
// service). Only the members the app calls: events go to the log, nowhere else.
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {

    private final String mSource;

    private AppEventsLogger(Context context) {
        mSource = context.getClass().getSimpleName();
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger(context);
    }

    public void logEvent(String eventName) {
        Log.i("AppEventsLogger", mSource + ": " + eventName);
    }
}
