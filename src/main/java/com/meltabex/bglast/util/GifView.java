package com.meltabex.bglast.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * Plays a GIF from a drawable resource or a file, scaled to fit the view and looping. A source
 * that is a still image, not a GIF, is shown as that image.
 */
public class GifView extends View {
    private Movie mMovie;
    private Bitmap mBitmap;
    private long mMovieStart;

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMovieResource(int resId) {
        InputStream is = getResources().openRawResource(resId);
        try {
            mMovie = Movie.decodeStream(is);
        } finally {
            try {
                is.close();
            } catch (IOException ignored) {
            }
        }
        mBitmap = mMovie == null ? BitmapFactory.decodeResource(getResources(), resId) : null;
        restart();
    }

    public void setMoviePaht(String filePaht) {
        mMovie = Movie.decodeFile(filePaht);
        mBitmap = mMovie == null ? BitmapFactory.decodeFile(filePaht) : null;
        restart();
    }

    private void restart() {
        mMovieStart = 0;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        if (mMovie != null) {
            width = mMovie.width();
            height = mMovie.height();
        } else if (mBitmap != null) {
            width = mBitmap.getWidth();
            height = mBitmap.getHeight();
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mMovie != null && mMovie.width() > 0 && mMovie.height() > 0) {
            long now = SystemClock.uptimeMillis();
            if (mMovieStart == 0) {
                mMovieStart = now;
            }
            int duration = mMovie.duration();
            mMovie.setTime(duration > 0 ? (int) ((now - mMovieStart) % duration) : 0);
            float scale = Math.min((float) getWidth() / mMovie.width(), (float) getHeight() / mMovie.height());
            canvas.save();
            canvas.translate((getWidth() - mMovie.width() * scale) / 2, (getHeight() - mMovie.height() * scale) / 2);
            canvas.scale(scale, scale);
            mMovie.draw(canvas, 0, 0);
            canvas.restore();
            // Keeps drawing the next frames.
            invalidate();
        } else if (mBitmap != null) {
            float scale = Math.min((float) getWidth() / mBitmap.getWidth(), (float) getHeight() / mBitmap.getHeight());
            int w = (int) (mBitmap.getWidth() * scale);
            int h = (int) (mBitmap.getHeight() * scale);
            int left = (getWidth() - w) / 2;
            int top = (getHeight() - h) / 2;
            canvas.drawBitmap(mBitmap, null, new Rect(left, top, left + w, top + h), null);
        }
    }
}
