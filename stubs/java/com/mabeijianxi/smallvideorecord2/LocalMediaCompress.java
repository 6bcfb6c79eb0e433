// Stand-in for com.mabeijianxi.smallvideorecord2.LocalMediaCompress (small-video-record2), whose
// real compressor is native ffmpeg code that no registry serves: the video stays as it is.
package com.mabeijianxi.smallvideorecord2;

import com.mabeijianxi.smallvideorecord2.model.LocalMediaConfig;
import com.mabeijianxi.smallvideorecord2.model.OnlyCompressOverBean;

public class LocalMediaCompress {

    private final LocalMediaConfig mConfig;

    public LocalMediaCompress(LocalMediaConfig config) {
        mConfig = config;
    }

    /** Returns the configured video, uncompressed; its path may be null. */
    public OnlyCompressOverBean startCompress() {
        return new OnlyCompressOverBean(mConfig.getVideoPath());
    }
}
