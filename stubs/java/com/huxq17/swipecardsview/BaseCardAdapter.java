// Stand-in for com.huxq17.swipecardsview.BaseCardAdapter (huxq17's SwipeCardsView library), which
// no registry serves: what a card stack asks of its adapter.
package com.huxq17.swipecardsview;

import android.view.View;

public abstract class BaseCardAdapter {

    /** Number of cards. */
    public abstract int getCount();

    /** Layout inflated for each card view. */
    public abstract int getCardLayoutId();

    /** Fills cardview with the card at position. */
    public abstract void onBindData(int position, View cardview);

    /** How many cards the stack shows at once; adapters may show more or fewer. */
    public int getVisibleCardCount() {
        return 3;
    }
}
