// Stand-in for com.umeng.socialize.UMShareAPI (Umeng share SDK, a share service no registry
// serves). Only the members the app calls: activities hand it their results, which in the real SDK
// carry a share platform's answer; here no platform is ever started, so no result is for it, and a
// platform sign-in hands back a plain made-up profile.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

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
     * listener hears a start and then the same made-up profile for that platform each time (action
     * 2: getting the profile): its ids ("uid", "unionid", "openid") and a name.
     */
    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        Log.i("UMShareAPI", activity.getClass().getSimpleName() + " signed in with a made-up " + platform + " profile");
        listener.onStart(platform);
        String id = "stand-in-" + platform.name().toLowerCase();
        Map<String, String> data = new HashMap<String, String>();
        data.put("uid", id);
        data.put("unionid", id);
        data.put("openid", id + "-open");
        data.put("name", "Stand-in user");
        listener.onComplete(platform, 2, data);
    }
}
