// Stand-in for com.umeng.socialize.UMAuthListener (Umeng share SDK, whose platform sign-in no
// registry serves): the outcome of asking a platform for the signed-in user's profile.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public interface UMAuthListener {
    void onStart(SHARE_MEDIA platform);

    /** data holds the platform's profile: "uid", "openid", "unionid", "name", "gender", ... */
    void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data);

    void onError(SHARE_MEDIA platform, int action, Throwable t);

    void onCancel(SHARE_MEDIA platform, int action);
}
