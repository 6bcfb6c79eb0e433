/*
 * Shows three cards in a SwipeCardsView with a small inline adapter and records every listener
 * callback as text. Card 0 is slid out by code, card 1 by a touch drag, then the last card, which
 * is kept, is slid and tapped. The clock is advanced after each slide, and one ordered list is
 * compared at the end, which checks both the events and their order.
 */
package com.meltabex.bglast.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import android.widget.TextView;

import com.huxq17.swipecardsview.BaseCardAdapter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SwipeCardsViewTest {
    /**
     * One entry per callback, in the order the callbacks were made.
     */
    private final List<String> events = new ArrayList<String>();

    @Test
    public void cardsLeaveBySlideOrSwipeAndTheRetainedLastCardStays() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SwipeCardsView cards = new SwipeCardsView(activity, null);
        activity.setContentView(cards);
        // Three cards; the app's CardAdapter needs Glide, which cannot draw placeholders here.
        cards.setAdapter(new BaseCardAdapter() {
            public int getCount() { return 3; }
            public int getCardLayoutId() { return android.R.layout.simple_list_item_1; }
            public void onBindData(int position, View cardview) { ((TextView) cardview).setText("card " + position); }
        });
        // The last card is kept, so sliding it out records no vanish and it can still be tapped.
        cards.retainLastCard(true);
        cards.setCardsSlideListener(new SwipeCardsView.CardsSlideListener() {
            public void onShow(int index) { events.add("show " + index); }
            public void onCardVanish(int index, SwipeCardsView.SlideType type) { events.add("vanish " + index + " " + type); }
            public void onItemClick(View cardImageView, int index) { events.add("click " + index); }
            // Only the first positive progress is recorded, so a drag adds "scroll" at most once
            // however many moves it has.
            public void onScroll(float scrollProgressPercent) { if (scrollProgressPercent > 0 && !events.contains("scroll")) events.add("scroll"); }
            public void onUp() { events.add("up"); }
        });
        // Shows from position 0, which records "show 0".
        cards.notifyDatasetChanged(0);
        // Lets layout run, so getWidth and getHeight are not zero when the drag is computed.
        shadowOf(Looper.getMainLooper()).idle();

        // A slide made by code records vanish and the next show without any "up", since no touch
        // took place.
        cards.slideCardOut(SwipeCardsView.SlideType.RIGHT);
        // Moves the clock one second forward, so the slide animation ends before the next step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // A drag to the left over half the width sends card 1 out to the left.
        float y = cards.getHeight() / 2f;
        // The drag starts at 80% of the width and ends at 20%, a move of 60% of the width, which
        // is over half.
        float x = cards.getWidth() * 0.8f;
        touch(cards, MotionEvent.ACTION_DOWN, x, y);
        touch(cards, MotionEvent.ACTION_MOVE, x - 40, y);
        touch(cards, MotionEvent.ACTION_MOVE, x - cards.getWidth() * 0.6f, y);
        touch(cards, MotionEvent.ACTION_UP, x - cards.getWidth() * 0.6f, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The last card stays, and a tap on it is an item click.
        cards.slideCardOut(SwipeCardsView.SlideType.LEFT);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(cards, MotionEvent.ACTION_DOWN, x, y);
        // A down and an up at the same point with no move records "up" and then "click 2".
        touch(cards, MotionEvent.ACTION_UP, x, y);

        // Events from the drag come as scroll, up, vanish 1 LEFT and show 2, in that order.
        assertEquals("[show 0, vanish 0 RIGHT, show 1, scroll, up, vanish 1 LEFT, show 2, up, click 2]",
                events.toString());
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
