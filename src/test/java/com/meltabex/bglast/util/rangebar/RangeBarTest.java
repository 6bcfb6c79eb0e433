/*
 * Builds a RangeBar with 39 ticks in an activity, lays it out at a fixed pixel size and replays
 * drags through dispatchTouchEvent. The listener records "left-right" each time it fires, so the
 * test checks both where the thumbs settle and how many index changes were reported.
 */
package com.meltabex.bglast.util.rangebar;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.meltabex.bglast.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RangeBarTest {
    /**
     * One "left-right" entry for each listener call, in the order the calls came.
     */
    private final List<String> changes = new ArrayList<String>();

    @Test
    public void thumbsSnapToIndicesAndLeftNeverPassesRight() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // 39 positions, as the age search uses (18 ... 55, 100).
        RangeBar bar = new RangeBar(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.tickCount, "39").build());
        bar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            public void onIndexChangeListener(RangeBar rangeBar, int left, int right) {
                changes.add(left + "-" + right);
            }
        });
        // The bar gets a parent before it is measured and laid out.
        new android.widget.FrameLayout(activity).addView(bar);
        // The exact 400 by 48 size fixes where the ticks sit, so the x values in the drags map to
        // known indices.
        bar.measure(android.view.View.MeasureSpec.makeMeasureSpec(400, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(48, android.view.View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 400, 48);
        // With 39 ticks the thumbs start at the first and last index, 0 and 38.
        assertEquals(0, bar.getLeftIndex());
        assertEquals(38, bar.getRightIndex());

        // Right thumb (at the end) dragged to the middle, then the left one dragged past it.
        drag(bar, 390, 200);
        // The left thumb is dragged to x 390, past the right thumb, but it stops at the right
        // thumb's index.
        drag(bar, 10, 390);
        // x 200 is the middle of 400 pixels, and the middle of 39 ticks is index 19.
        assertEquals(19, bar.getLeftIndex());
        assertEquals(19, bar.getRightIndex());
        // Each drag reports once: 0-19 after the right thumb moves, then 19-19 after the left
        // thumb is blocked.
        assertEquals("[0-19, 19-19]", changes.toString());
    }

    private static void drag(RangeBar bar, float fromX, float toX) {
        // One down event, one move straight to toX, then an up event at toX.
        touch(bar, MotionEvent.ACTION_DOWN, fromX);
        touch(bar, MotionEvent.ACTION_MOVE, toX);
        touch(bar, MotionEvent.ACTION_UP, toX);
    }

    private static void touch(RangeBar bar, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // y 24 is the vertical centre of the 48-pixel height.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, 24, 0);
        bar.dispatchTouchEvent(event);
        event.recycle();
    }
}
