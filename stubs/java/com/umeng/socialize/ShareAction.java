// Stand-in for com.umeng.socialize.ShareAction (Umeng share SDK, a share service no registry
// serves). Only the members the app calls; no share platform is reachable here, so share() and
// open() share nothing and report a cancel to the listeners.
package com.umeng.socialize;

import android.app.Activity;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.Arrays;

public class ShareAction {

    private final Activity mActivity;
    private SHARE_MEDIA mPlatform;
    private SHARE_MEDIA[] mDisplayList;
    private String mText;
    private String mTitle;
    private String mTargetUrl;
    private UMImage mMedia;
    private UMShareListener[] mListeners = new UMShareListener[0];

    public ShareAction(Activity activity) {
        mActivity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        mPlatform = platform;
        return this;
    }

    /** The platforms open() offers. */
    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        mDisplayList = list;
        return this;
    }

    public ShareAction withText(String text) {
        mText = text;
        return this;
    }

    public ShareAction withTitle(String title) {
        mTitle = title;
        return this;
    }

    public ShareAction withTargetUrl(String url) {
        mTargetUrl = url;
        return this;
    }

    public ShareAction withMedia(UMImage media) {
        mMedia = media;
        return this;
    }

    public ShareAction setListenerList(UMShareListener... listeners) {
        mListeners = listeners;
        return this;
    }

    /** Shares to the set platform: nothing is sent, and the listeners hear a cancel. */
    public void share() {
        cancel(mPlatform);
    }

    /** Opens the choice of the display list's platforms: none is chosen, and the listeners hear a cancel. */
    public void open() {
        cancel(null);
    }

    private void cancel(SHARE_MEDIA platform) {
        Log.i("ShareAction", mActivity.getClass().getSimpleName() + " shared nothing (" + (platform != null ? platform : Arrays.toString(mDisplayList))
                + "): " + mTitle + " " + mText + " " + mTargetUrl + " " + mMedia);
        for (UMShareListener listener : mListeners) {
            listener.onCancel(platform);
        }
    }
}
