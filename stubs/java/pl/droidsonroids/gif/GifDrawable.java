// Stand-in for pl.droidsonroids.gif.GifDrawable (android-gif-drawable), whose real class decodes
// through native code that can't run here. Only the members the app calls: it shows the GIF's
// first frame (decoded by BitmapFactory) and reports the animation's length read from the file.
package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.RandomAccessFile;

public class GifDrawable extends Drawable {

    private final Bitmap mFirstFrame;
    private final int mDuration;
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    /** Reads the GIF at filePath; throws when it is missing or not a GIF. */
    public GifDrawable(String filePath) throws IOException {
        RandomAccessFile file = new RandomAccessFile(filePath, "r");
        byte[] data;
        try {
            data = new byte[(int) file.length()];
            file.readFully(data);
        } finally {
            file.close();
        }
        mDuration = readDuration(data);
        mFirstFrame = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (mFirstFrame == null) {
            throw new IOException("cannot decode " + filePath);
        }
    }

    /** Length of one pass of the animation in milliseconds: the sum of the frames' delays. */
    public int getDuration() {
        return mDuration;
    }

    /**
     * Walks the GIF's blocks and adds up the delay of every graphic control extension (in 1/100 s).
     */
    private static int readDuration(byte[] d) throws IOException {
        if (d.length < 13 || d[0] != 'G' || d[1] != 'I' || d[2] != 'F') {
            throw new IOException("not a GIF");
        }
        int duration = 0;
        int p = 13 + colorTableSize(d[10]);
        while (p < d.length) {
            int block = d[p] & 0xFF;
            if (block == 0x21 && p + 1 < d.length) {
                if ((d[p + 1] & 0xFF) == 0xF9 && p + 5 < d.length) {
                    duration += ((d[p + 4] & 0xFF) | (d[p + 5] & 0xFF) << 8) * 10;
                }
                p = skipSubBlocks(d, p + 2);
            } else if (block == 0x2C && p + 9 < d.length) {
                p = skipSubBlocks(d, p + 10 + colorTableSize(d[p + 9]) + 1);
            } else {
                break;
            }
        }
        return duration;
    }

    private static int colorTableSize(byte packed) {
        return (packed & 0x80) != 0 ? 3 * (1 << ((packed & 7) + 1)) : 0;
    }

    private static int skipSubBlocks(byte[] d, int p) {
        while (p < d.length && d[p] != 0) {
            p += (d[p] & 0xFF) + 1;
        }
        return p + 1;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawBitmap(mFirstFrame, null, getBounds(), mPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        return mFirstFrame.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mFirstFrame.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
