package com.meltabex.bglast.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.huxq17.swipecardsview.BaseCardAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stack of cards from a BaseCardAdapter, the adapter's visible card count of them at a time with
 * the top card over the others. The top card follows the finger; released more than a quarter of
 * the view's width to one side, or sent with slideCardOut, it leaves to that side and the next card
 * comes up. A tap on the top card is an item click.
 *
 * CardsSlideListener hears: onShow when a card comes on top (not for the first card after
 * setAdapter), onCardVanish when one has left, onScroll with the top card's offset while it is
 * dragged (the start minus the current x, so negative while it moves right), and onUp when the
 * finger lifts. With retainLastCard(true) the adapter's last card stays: it springs back instead of
 * leaving.
 */
public class SwipeCardsView extends FrameLayout {
    private static final long SLIDE_DURATION = 300;

    private BaseCardAdapter mAdapter;
    // The card views, top card first. The view that leaves goes to the end and is bound again.
    private final List<View> mCards = new ArrayList<View>();
    private int mShowingIndex = 0;
    private boolean mRetainLastCard = false;
    private boolean mDragging = false;
    private boolean mAnimating = false;
    private float mDownX;
    private float mDownY;
    private final int mTouchSlop;
    private CardsSlideListener mCardsSlideListener;

    public SwipeCardsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Builds the card views for adapter and shows its cards from the first. */
    public void setAdapter(BaseCardAdapter adapter) {
        mAdapter = adapter;
        removeAllViews();
        mCards.clear();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < adapter.getVisibleCardCount(); i++) {
            View card = inflater.inflate(adapter.getCardLayoutId(), this, false);
            mCards.add(card);
            addView(card);
        }
        mShowingIndex = 0;
        mAnimating = false;
        bindCards();
    }

    /** Shows the adapter's cards again, starting at index. */
    public void notifyDatasetChanged(int index) {
        mShowingIndex = index;
        bindCards();
        if (mCardsSlideListener != null && mShowingIndex < mAdapter.getCount()) {
            mCardsSlideListener.onShow(mShowingIndex);
        }
    }

    public void retainLastCard(boolean retain) {
        mRetainLastCard = retain;
    }

    public void setCardsSlideListener(CardsSlideListener cardsSlideListener) {
        mCardsSlideListener = cardsSlideListener;
    }

    public View getTopView() {
        return mCards.isEmpty() ? null : mCards.get(0);
    }

    /** Sends the top card out to the side of type, as a swipe would. */
    public void slideCardOut(SlideType type) {
        if (mAnimating || !canSlideOut()) {
            return;
        }
        int direction = type == SlideType.RIGHT ? 1 : -1;
        slideOut(type, direction * (getWidth() + getTopView().getWidth()));
    }

    /** Binds each card view to its adapter position, top card last in drawing order. */
    private void bindCards() {
        for (int i = mCards.size() - 1; i >= 0; i--) {
            View card = mCards.get(i);
            int position = mShowingIndex + i;
            card.setTranslationX(0);
            card.setTranslationY(0);
            card.setRotation(0);
            // Cards below the top one are drawn a little smaller, so the stack shows.
            card.setScaleX(1f - 0.04f * i);
            card.setScaleY(1f - 0.04f * i);
            if (position < mAdapter.getCount()) {
                card.setVisibility(View.VISIBLE);
                mAdapter.onBindData(position, card);
            } else {
                card.setVisibility(View.GONE);
            }
            card.bringToFront();
        }
    }

    private boolean hasTopCard() {
        return mAdapter != null && !mCards.isEmpty() && mShowingIndex < mAdapter.getCount();
    }

    private boolean canSlideOut() {
        return hasTopCard() && !(mRetainLastCard && mShowingIndex == mAdapter.getCount() - 1);
    }

    private void slideOut(final SlideType type, float toX) {
        mAnimating = true;
        getTopView().animate().translationX(toX).setDuration(SLIDE_DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                onCardOut(type);
            }
        });
    }

    private void onCardOut(SlideType type) {
        mAnimating = false;
        int index = mShowingIndex;
        mCards.add(mCards.remove(0));
        mShowingIndex++;
        bindCards();
        if (mCardsSlideListener != null) {
            mCardsSlideListener.onCardVanish(index, type);
            if (mShowingIndex < mAdapter.getCount()) {
                mCardsSlideListener.onShow(mShowingIndex);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mAnimating && hasTopCard() && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    mDragging = true;
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mAnimating || !hasTopCard()) {
            return false;
        }
        View top = getTopView();
        float dx = ev.getX() - mDownX;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDragging || Math.abs(dx) > mTouchSlop) {
                    mDragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    top.setTranslationX(dx);
                    top.setTranslationY(ev.getY() - mDownY);
                    top.setRotation(15f * dx / getWidth());
                    if (mCardsSlideListener != null) {
                        mCardsSlideListener.onScroll(-dx);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mCardsSlideListener != null) {
                    mCardsSlideListener.onUp();
                }
                if (mDragging) {
                    mDragging = false;
                    if (Math.abs(dx) > getWidth() / 4f && canSlideOut()) {
                        slideOut(dx > 0 ? SlideType.RIGHT : SlideType.LEFT, dx > 0 ? getWidth() + top.getWidth()
                                : -(getWidth() + top.getWidth()));
                    } else {
                        top.animate().translationX(0).translationY(0).rotation(0).setDuration(SLIDE_DURATION);
                    }
                } else if (ev.getAction() == MotionEvent.ACTION_UP && mCardsSlideListener != null) {
                    mCardsSlideListener.onItemClick(top, mShowingIndex);
                }
                return true;
        }
        return false;
    }

    public enum SlideType {
        LEFT, RIGHT
    }

    public interface CardsSlideListener {
        void onShow(int index);

        void onCardVanish(int index, SlideType type);

        void onItemClick(View cardImageView, int index);

        void onScroll(float scrollProgressPercent);

        void onUp();
    }
}
