// Stand-in for com.umeng.socialize.UMShareAPI (Umeng share SDK, a share service no registry
// serves). Only the members the app calls: activities hand it their results, which in the real SDK
// carry a share platform's answer; here no platform is ever started, so no result is for it.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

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
}
