// Stand-in for com.umeng.socialize.UMShareAPI (Umeng share SDK, a share service no registry
// serves). Only the members the app calls: activities hand it their results, which in the real SDK
// carry a share platform's answer; here no platform is ever started, so no result is for it, and a
// platform sign-in is cancelled.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {

    private static UMShareAPI sInstance;

    public static synchronized UMShareAPI get(Context context) {
        if (sInstance == null) {
            sInstance = new UMShareAPI();
        }
        return sInstance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("UMShareAPI", "no share pending for result " + requestCode + "/" + resultCode);
    }

    /**
     * Asks platform for its signed-in user's profile. No sign-in platform is reachable here, so the
     * listener hears a start and then a cancel (action 2: getting the profile).
     */
    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        Log.i("UMShareAPI", activity.getClass().getSimpleName() + " signed in with nothing (" + platform + ")");
        listener.onStart(platform);
        listener.onCancel(platform, 2);
    }
}
