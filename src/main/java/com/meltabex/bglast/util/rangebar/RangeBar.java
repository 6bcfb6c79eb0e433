/*
 * Draws a bar and two thumbs and maps each index to an x position from the current width, padding
 * and thumb radius. barLeft, tickDistance and xOf turn an index into a pixel position, and
 * nearestIndex turns a pixel position back into an index. A touch picks a thumb on ACTION_DOWN and
 * stores it in mPressedThumb. moveThumb then applies each move and clamps the thumb against the
 * other one. Redraws and listener calls happen only when an index actually changes.
 */
package com.meltabex.bglast.util.rangebar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.meltabex.bglast.R;

/**
 * Horizontal bar with tickCount evenly spaced positions (attribute tickCount, 3 when not set) and
 * two thumbs. The left thumb starts at index 0 and the right one at the last index. Dragging a
 * thumb snaps it to the nearest position; the left thumb never passes the right one. Every change
 * of an index is reported to the OnRangeBarChangeListener.
 */
public class RangeBar extends View {
    private static final int DEFAULT_TICK_COUNT = 3;
    private static final int NONE = 0;
    private static final int LEFT = 1;
    private static final int RIGHT = 2;

    private int mTickCount;
    /**
     * Kept as 0 <= mLeftIndex <= mRightIndex <= mTickCount - 1 by moveThumb.
     */
    private int mLeftIndex;
    private int mRightIndex;
    /**
     * NONE between gestures makes moveThumb change nothing.
     */
    private int mPressedThumb = NONE;
    private final float mThumbRadius;
    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mConnectingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnRangeBarChangeListener mListener;

    public RangeBar(Context context) {
        this(context, null);
    }

    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RangeBar);
        // Clamped to at least 2, so tickDistance never divides by zero; a tickCount of 1 becomes
        // 2.
        mTickCount = Math.max(2, ta.getInteger(R.styleable.RangeBar_tickCount, DEFAULT_TICK_COUNT));
        ta.recycle();
        mLeftIndex = 0;
        mRightIndex = mTickCount - 1;
        float density = getResources().getDisplayMetrics().density;
        mThumbRadius = 12 * density;
        mBarPaint.setColor(Color.LTGRAY);
        mBarPaint.setStrokeWidth(2 * density);
        mConnectingPaint.setColor(Color.rgb(0xE0, 0x45, 0x7B));
        mConnectingPaint.setStrokeWidth(4 * density);
        mThumbPaint.setColor(Color.rgb(0xE0, 0x45, 0x7B));
    }

    public int getLeftIndex() {
        return mLeftIndex;
    }

    public int getRightIndex() {
        return mRightIndex;
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for one thumb diameter per tick: at density 2, the radius is 24px, so 5 ticks
        // request 240px wide and 96px tall, subject to the parent's spec.
        int width = resolveSize((int) (mThumbRadius * 2 * mTickCount), widthMeasureSpec);
        int height = resolveSize((int) (mThumbRadius * 4), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    private float barLeft() {
        // Inset by one radius so the thumb at index 0 is drawn fully inside the padding.
        return getPaddingLeft() + mThumbRadius;
    }

    private float tickDistance() {
        // Read from getWidth on every call, so positions follow a resize: a width of 500, no
        // padding, a radius of 24 and 5 ticks give (500-24-24)/4 = 113.
        return (getWidth() - getPaddingRight() - mThumbRadius - barLeft()) / (mTickCount - 1);
    }

    private float xOf(int index) {
        return barLeft() + index * tickDistance();
    }

    private int nearestIndex(float x) {
        // With those numbers, x=300 gives round(276/113) = 2; a touch at x=-50 rounds to -1 and is
        // clamped to 0.
        int index = Math.round((x - barLeft()) / tickDistance());
        return Math.max(0, Math.min(mTickCount - 1, index));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        // The grey bar first, then the coloured range, then the thumbs, so the thumbs sit on top.
        canvas.drawLine(xOf(0), y, xOf(mTickCount - 1), y, mBarPaint);
        canvas.drawLine(xOf(mLeftIndex), y, xOf(mRightIndex), y, mConnectingPaint);
        canvas.drawCircle(xOf(mLeftIndex), y, mThumbRadius, mThumbPaint);
        canvas.drawCircle(xOf(mRightIndex), y, mThumbRadius, mThumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb is taken; when both sit on one position, the side of the touch
                // decides, so they can be pulled apart again.
                float toLeft = Math.abs(x - xOf(mLeftIndex));
                float toRight = Math.abs(x - xOf(mRightIndex));
                // Both thumbs at index 2 sit at x=250; a touch at 240 ties, and x < 250 picks
                // LEFT.
                if (toLeft < toRight || (toLeft == toRight && x < xOf(mLeftIndex))) {
                    mPressedThumb = LEFT;
                } else {
                    mPressedThumb = RIGHT;
                }
                // Stops a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                moveThumb(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveThumb(x);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                moveThumb(x);
                mPressedThumb = NONE;
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
        }
        // Other actions, such as a second pointer, are left to View.
        return super.onTouchEvent(event);
    }

    private void moveThumb(float x) {
        int index = nearestIndex(x);
        int left = mLeftIndex;
        int right = mRightIndex;
        if (mPressedThumb == LEFT) {
            // With the left thumb at 1 and the right at 3, dragging the left one to 4 stops it at
            // 3.
            left = Math.min(index, mRightIndex);
        } else if (mPressedThumb == RIGHT) {
            right = Math.max(index, mLeftIndex);
        }
        // Dragging within one tick changes nothing, so no redraw or callback happens.
        if (left != mLeftIndex || right != mRightIndex) {
            mLeftIndex = left;
            mRightIndex = right;
            invalidate();
            if (mListener != null) {
                mListener.onIndexChangeListener(this, mLeftIndex, mRightIndex);
            }
        }
    }

    public interface OnRangeBarChangeListener {
        void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex);
    }
}
