// Stand-in for com.mabeijianxi.smallvideorecord2.MediaRecorderActivity (small-video-record2), a
// camera recorder (native ffmpeg code) that no registry serves and no camera here can feed. Only
// the member the app calls: it records nothing, writes a still frame and a small placeholder video
// file, and returns to the given activity with them as the real recorder does.
package com.mabeijianxi.smallvideorecord2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.mabeijianxi.smallvideorecord2.model.MediaRecorderConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MediaRecorderActivity {

    /** Extra with the recorded video's path. */
    public static final String VIDEO_URI = "video_uri";
    /** Extra with the path of the video's screenshot (JPEG). */
    public static final String VIDEO_SCREENSHOT = "video_screenshot";

    /** An MP4 file-type box with no tracks: the placeholder for a recording. */
    private static final byte[] EMPTY_MP4 = {0, 0, 0, 20, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
            'i', 's', 'o', 'm'};

    public static void goSmallVideoRecorder(Activity activity, String overActivityClassName,
            MediaRecorderConfig config) {
        File dir = new File(activity.getCacheDir(), "small_video");
        dir.mkdirs();
        String name = String.valueOf(System.currentTimeMillis());
        File video = new File(dir, name + ".mp4");
        File screenshot = new File(dir, name + ".jpg");
        Bitmap frame = Bitmap.createBitmap(Math.max(1, config.smallVideoWidth), Math.max(1, config.smallVideoHeight),
                Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.GRAY);
        try {
            FileOutputStream out = new FileOutputStream(video);
            out.write(EMPTY_MP4);
            out.close();
            out = new FileOutputStream(screenshot);
            frame.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(activity, overActivityClassName);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(VIDEO_URI, video.getAbsolutePath());
        intent.putExtra(VIDEO_SCREENSHOT, screenshot.getAbsolutePath());
        activity.startActivity(intent);
    }
}
