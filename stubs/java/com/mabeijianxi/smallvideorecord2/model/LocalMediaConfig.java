// Stand-in for com.mabeijianxi.smallvideorecord2.model.LocalMediaConfig (small-video-record2),
// which no registry serves: the settings for compressing a recorded video.
package com.mabeijianxi.smallvideorecord2.model;

/**
 * Stores the builder's settings; the stub compressor reads only the video path, so frame rate,
 * scale, thumbnail time and mode change nothing, unlike the library's transcoding.
 */
public class LocalMediaConfig {

    private final String videoPath;
    public final int captureThumbnailsTime;
    public final AutoVBRMode compressMode;
    public final int frameRate;
    public final float scale;

    private LocalMediaConfig(Buidler buidler) {
        videoPath = buidler.videoPath;
        captureThumbnailsTime = buidler.captureThumbnailsTime;
        compressMode = buidler.compressMode;
        frameRate = buidler.frameRate;
        scale = buidler.scale;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public static class Buidler {
        private String videoPath;
        private int captureThumbnailsTime;
        private AutoVBRMode compressMode;
        private int frameRate;
        private float scale;

        public Buidler setVideoPath(String path) {
            videoPath = path;
            return this;
        }

        public Buidler captureThumbnailsTime(int time) {
            captureThumbnailsTime = time;
            return this;
        }

        public Buidler doH264Compress(AutoVBRMode mode) {
            compressMode = mode;
            return this;
        }

        public Buidler setFramerate(int rate) {
            frameRate = rate;
            return this;
        }

        public Buidler setScale(float videoScale) {
            scale = videoScale;
            return this;
        }

        public LocalMediaConfig build() {
            return new LocalMediaConfig(this);
        }
    }
}
