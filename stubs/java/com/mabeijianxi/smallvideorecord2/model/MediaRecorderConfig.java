// Stand-in for com.mabeijianxi.smallvideorecord2.model.MediaRecorderConfig (small-video-record2),
// which no registry serves: the settings of a recording. The stand-in recorder uses the size.
package com.mabeijianxi.smallvideorecord2.model;

/**
 * Stores the builder's settings; the stub recorder reads only the width and height, as its still
 * frame's size, so record times, frame rate, bitrate, thumbnail time and full screen change
 * nothing, unlike the library's recorder.
 */
public class MediaRecorderConfig {

    public final boolean fullScreen;
    public final int smallVideoWidth;
    public final int smallVideoHeight;
    public final int recordTimeMax;
    public final int recordTimeMin;
    public final int maxFrameRate;
    public final int videoBitrate;
    public final int captureThumbnailsTime;

    private MediaRecorderConfig(Buidler buidler) {
        fullScreen = buidler.fullScreen;
        smallVideoWidth = buidler.smallVideoWidth;
        smallVideoHeight = buidler.smallVideoHeight;
        recordTimeMax = buidler.recordTimeMax;
        recordTimeMin = buidler.recordTimeMin;
        maxFrameRate = buidler.maxFrameRate;
        videoBitrate = buidler.videoBitrate;
        captureThumbnailsTime = buidler.captureThumbnailsTime;
    }

    public static class Buidler {
        private boolean fullScreen;
        private int smallVideoWidth;
        private int smallVideoHeight;
        private int recordTimeMax;
        private int recordTimeMin;
        private int maxFrameRate;
        private int videoBitrate;
        private int captureThumbnailsTime;

        public Buidler fullScreen(boolean full) {
            fullScreen = full;
            return this;
        }

        public Buidler smallVideoWidth(int width) {
            smallVideoWidth = width;
            return this;
        }

        public Buidler smallVideoHeight(int height) {
            smallVideoHeight = height;
            return this;
        }

        public Buidler recordTimeMax(int time) {
            recordTimeMax = time;
            return this;
        }

        public Buidler recordTimeMin(int time) {
            recordTimeMin = time;
            return this;
        }

        public Buidler maxFrameRate(int rate) {
            maxFrameRate = rate;
            return this;
        }

        public Buidler videoBitrate(int bitrate) {
            videoBitrate = bitrate;
            return this;
        }

        public Buidler captureThumbnailsTime(int time) {
            captureThumbnailsTime = time;
            return this;
        }

        public MediaRecorderConfig build() {
            return new MediaRecorderConfig(this);
        }
    }
}
