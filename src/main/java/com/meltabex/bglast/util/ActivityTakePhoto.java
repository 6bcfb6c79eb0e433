package com.meltabex.bglast.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import org.greenrobot.eventbus.EventBus;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes a photo with the camera (type 0x111) or picks one from the album (type 0x112), then posts
 * the picture file on EventBus as EventCenter&lt;File&gt;(id, file) and closes. Nothing is posted
 * when the user backs out.
 */
public class ActivityTakePhoto extends Activity {

    private static final int TAKE_PHOTO = 0x111;
    private static final int CHOOSE_PHOTO = 0x112;

    private String id;
    private File file;

    /**
     * @param type 0x111 - 拍照
     *          0x112 - 从相册加载
     * @param id tag of the EventCenter posted with the picture
     */
    public static void start(Context context, int type, String id) {
        Intent intent = new Intent(context, ActivityTakePhoto.class);
        intent.putExtra("type", type);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    /**
     * True when the event carries a picture taken for id.
     */
    public static boolean isTakePhotoType(EventCenter<File> eventCenter, String id) {
        return id.equals(eventCenter.type) && eventCenter.data != null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        id = getIntent().getStringExtra("id");
        if (savedInstanceState != null && savedInstanceState.getSerializable("file") != null) {
            file = (File) savedInstanceState.getSerializable("file");
            return;
        }
        int type = getIntent().getIntExtra("type", CHOOSE_PHOTO);
        // A new file for every picture, so an earlier one stays as it was
        file = new File(ImageUtil.getImgCacheUrl().concat(System.currentTimeMillis() + ".jpg"));
        if (type == TAKE_PHOTO) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            startActivityForResult(intent, TAKE_PHOTO);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, CHOOSE_PHOTO);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("file", file);
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // The album answers with a content Uri, whose picture is copied into the cache file.
            if (requestCode == CHOOSE_PHOTO && data != null && data.getData() != null) {
                InputStream in = null;
                OutputStream out = null;
                try {
                    in = getContentResolver().openInputStream(data.getData());
                    out = new FileOutputStream(file);
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                    in.close();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    closeQuietly(out);
                    file.delete();
                } finally {
                    closeQuietly(in);
                    closeQuietly(out);
                }
            }
            if (file.exists()) {
                EventBus.getDefault().post(new EventCenter<File>(id, file));
            }
        }
        finish();
    }
}
