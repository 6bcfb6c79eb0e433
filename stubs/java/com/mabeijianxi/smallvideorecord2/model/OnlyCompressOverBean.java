// Stand-in for com.mabeijianxi.smallvideorecord2.model.OnlyCompressOverBean (small-video-record2),
// which no registry serves: the outcome of a compression.
package com.mabeijianxi.smallvideorecord2.model;

public class OnlyCompressOverBean {

    private final String videoPath;

    public OnlyCompressOverBean(String videoPath) {
        this.videoPath = videoPath;
    }

    /** The compressed video's path. */
    public String getVideoPath() {
        return videoPath;
    }
}
