// Stand-in for com.umeng.socialize.media.UMImage (Umeng share SDK, a share service no registry
// serves): the image of a share, given as a URL or a drawable resource.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    private final Object mSource;

    public UMImage(Context context, String imageUrl) {
        mSource = imageUrl;
    }

    public UMImage(Context context, int drawableId) {
        mSource = drawableId;
    }

    @Override
    public String toString() {
        return String.valueOf(mSource);
    }
}
