/*
 * A ScrollView that decides at each move whether to keep the gesture, by comparing horizontal and
 * vertical travel since the finger went down.
 */
package com.meltabex.bglast.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView that leaves mostly sideways moves to its children, so a ViewPager inside it can still
 * be swiped.
 */
public class NestedScrollView extends ScrollView {
    private float mDownX;
    private float mDownY;

    public NestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // From a down at (100, 200), a move to (130, 210) gives 30 sideways against 10
                // down, so the child keeps the gesture. Equal distances fall through to the
                // ScrollView.
                if (Math.abs(ev.getX() - mDownX) > Math.abs(ev.getY() - mDownY)) {
                    return false;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
