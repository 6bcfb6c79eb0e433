// Stand-in for com.mabeijianxi.smallvideorecord2.model.AutoVBRMode (small-video-record2), which no
// registry serves: the choice of variable-bitrate compression; the stand-in compresses nothing.
package com.mabeijianxi.smallvideorecord2.model;

public class AutoVBRMode {
}
