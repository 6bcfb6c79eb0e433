/*
 * Puts a ListView inside a PullToRefreshView in an activity and replays vertical drags through
 * dispatchTouchEvent. Header and footer listeners record each call. The expected list shows that a
 * short pull does nothing, a long pull down refreshes once, a repeated pull does nothing until
 * onHeaderRefreshComplete is called, and then a pull up loads more.
 */
package com.meltabex.bglast.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshViewTest {
    private final List<String> calls = new ArrayList<String>();

    @Test
    public void pullDownRefreshesAndPullUpLoadsMore() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PullToRefreshView view = new PullToRefreshView(activity, null);
        // The list is added as a child before onFinishInflate runs, so the view finds it there.
        view.addView(new ListView(activity), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // As the layout inflater does once the list is inside.
        view.onFinishInflate();
        activity.setContentView(view);
        // Runs the pending main-looper tasks, layout among them, so the views have their sizes
        // before any touch.
        shadowOf(Looper.getMainLooper()).idle();
        view.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            public void onHeaderRefresh(PullToRefreshView v) { calls.add("header"); }
        });
        view.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            public void onFooterRefresh(PullToRefreshView v) { calls.add("footer"); }
        });

        // A short pull is not enough.
        drag(view, 60, 100);
        // A 360-pixel pull down, from y 60 to y 420, triggers the header listener.
        drag(view, 60, 420);
        // No new pull starts until the screen reports the refresh done.
        drag(view, 60, 420);
        view.onHeaderRefreshComplete();
        // An upward pull, from y 420 to y 60, triggers the footer listener.
        drag(view, 420, 60);
        // Only one "header" entry appears although the view was pulled down twice past the
        // threshold.
        assertEquals("[header, footer]", calls.toString());
    }

    private static void drag(View view, float fromY, float toY) {
        touch(view, MotionEvent.ACTION_DOWN, fromY);
        // An extra step of 30 pixels in the drag direction comes before the jump; for 60 to 420
        // the moves go to 90 and then to 420.
        touch(view, MotionEvent.ACTION_MOVE, fromY + (toY > fromY ? 30 : -30));
        touch(view, MotionEvent.ACTION_MOVE, toY);
        touch(view, MotionEvent.ACTION_UP, toY);
    }

    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 50, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
