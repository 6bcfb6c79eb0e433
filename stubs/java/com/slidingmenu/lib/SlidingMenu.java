// Stand-in for com.slidingmenu.lib.SlidingMenu (jfeinstein10's SlidingMenu library), which no
// registry serves. Only the members the app calls: a FrameLayout holding the content and a left
// (menu) and right (secondary menu) view; a menu is shown by sliding the content aside so the menu
// lies beside it.
package com.slidingmenu.lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the content as the child drawn last and opens a menu by setting the content's
 * translationX, not by scrolling an above-view inside a RelativeLayout as the library does; the
 * menu beside it follows by the behind scroll scale. mShowing holds the target state: show()
 * changes it, makes the opening menu visible, then slides or jumps the content to targetOffset()
 * and hides the other menus once it arrives. Interception starts a drag only after a mostly
 * sideways move past the touch slop, and release settles by position.
 */
public class SlidingMenu extends FrameLayout {

    /** Only the left menu can be opened. */
    public static final int LEFT = 0;
    /** The left menu and the secondary (right) menu can be opened. */
    public static final int LEFT_RIGHT = 2;

    /** A swipe anywhere on the content opens a menu. */
    public static final int TOUCHMODE_FULLSCREEN = 1;
    /** Swipes on the content open nothing; the menus open only through showMenu/showSecondaryMenu. */
    public static final int TOUCHMODE_NONE = 2;

    private static final int SHOWING_CONTENT = 0;
    private static final int SHOWING_MENU = 1;
    private static final int SHOWING_SECONDARY = 2;

    public interface OnOpenedListener {
        void onOpened();
    }

    public interface OnClosedListener {
        void onClosed();
    }

    private View mContent;
    private View mMenu;
    private View mSecondaryMenu;
    private int mMode = LEFT;
    private int mTouchModeAbove = TOUCHMODE_FULLSCREEN;
    private int mBehindOffset;
    private int mShadowWidth;
    private boolean mFadeEnabled;
    private float mFadeDegree;
    private float mBehindScrollScale;
    private int mShowing = SHOWING_CONTENT;
    private OnOpenedListener mOpenedListener;
    private OnClosedListener mClosedListener;
    private final List<View> mIgnoredViews = new ArrayList<View>();

    private ValueAnimator mAnimator;
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private float mDownOffset;
    private boolean mTracking;
    private boolean mDragging;

    private final GradientDrawable mShadow = new GradientDrawable();
    private final Paint mFadePaint = new Paint();

    public SlidingMenu(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mShadow.setColors(new int[] {0x00000000, 0x55000000});
        mFadePaint.setColor(0xFF000000);
        // the content is drawn over the menus, while findViewById still searches it first
        setChildrenDrawingOrderEnabled(true);
    }

    /** Puts view in the content's place; the content is the first child, searched first. */
    public void setContent(View view) {
        if (mContent != null) {
            removeView(mContent);
        }
        mContent = view;
        addView(view, 0);
        applyOffset(targetOffset());
    }

    public void setMenu(View view) {
        if (mMenu != null) {
            removeView(mMenu);
        }
        mMenu = view;
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.LEFT));
        updateMargins(view);
        view.setVisibility(mShowing == SHOWING_MENU ? VISIBLE : GONE);
    }

    public void setSecondaryMenu(View view) {
        if (mSecondaryMenu != null) {
            removeView(mSecondaryMenu);
        }
        mSecondaryMenu = view;
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
        updateMargins(view);
        view.setVisibility(mShowing == SHOWING_SECONDARY ? VISIBLE : GONE);
    }

    /** A menu leaves the behind offset uncovered on the side of the content. */
    private void updateMargins(View menu) {
        LayoutParams params = (LayoutParams) menu.getLayoutParams();
        params.leftMargin = menu == mSecondaryMenu ? mBehindOffset : 0;
        params.rightMargin = menu == mMenu ? mBehindOffset : 0;
        menu.setLayoutParams(params);
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    public void setTouchModeAbove(int touchMode) {
        mTouchModeAbove = touchMode;
    }

    /** Width of the content strip left in view while a menu is open. */
    public void setBehindOffset(int offset) {
        mBehindOffset = offset;
        if (mMenu != null) {
            updateMargins(mMenu);
        }
        if (mSecondaryMenu != null) {
            updateMargins(mSecondaryMenu);
        }
        requestLayout();
    }

    /** Width of the shadow drawn along the content's edge beside an open menu. */
    public void setShadowWidth(int width) {
        // Here a width above zero alone draws a built-in translucent-black gradient; the library
        // draws a shadow only from a drawable given to setShadowDrawable, which this stub lacks.
        mShadowWidth = width;
        invalidate();
    }

    public void setFadeEnabled(boolean enabled) {
        mFadeEnabled = enabled;
    }

    /** How dark a menu starts (0 to 1) while it slides in, when fading is enabled. */
    public void setFadeDegree(float degree) {
        mFadeDegree = degree;
    }

    /** How far a menu moves along with the content (0: it stays put, 1: it moves as far). */
    public void setBehindScrollScale(float scale) {
        mBehindScrollScale = scale;
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        mOpenedListener = listener;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        mClosedListener = listener;
    }

    /** Touches that start on view never slide the menus (e.g. a strip that scrolls sideways). */
    public void addIgnoredView(View view) {
        mIgnoredViews.add(view);
    }

    public boolean isMenuShowing() {
        return mShowing == SHOWING_MENU;
    }

    public boolean isSecondaryMenuShowing() {
        return mShowing == SHOWING_SECONDARY;
    }

    public void showMenu(boolean animate) {
        show(SHOWING_MENU, animate);
    }

    /** Opens the right menu; only in mode LEFT_RIGHT. */
    public void showSecondaryMenu(boolean animate) {
        if (mMode == LEFT_RIGHT) {
            show(SHOWING_SECONDARY, animate);
        }
    }

    public void showContent(boolean animate) {
        show(SHOWING_CONTENT, animate);
    }

    private void show(int showing, boolean animate) {
        int previous = mShowing;
        mShowing = showing;
        if (mMenu != null && showing == SHOWING_MENU) {
            mMenu.setVisibility(VISIBLE);
        }
        if (mSecondaryMenu != null && showing == SHOWING_SECONDARY) {
            mSecondaryMenu.setVisibility(VISIBLE);
        }
        cancelAnimation();
        float target = targetOffset();
        if (animate && mContent != null && getWidth() > 0) {
            mAnimator = ValueAnimator.ofFloat(mContent.getTranslationX(), target);
            mAnimator.setDuration(250);
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    applyOffset((Float) animation.getAnimatedValue());
                }
            });
            mAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (mAnimator != animation) {
                        return;
                    }
                    mAnimator = null;
                    applyOffset(targetOffset());
                    hideClosedMenus();
                }
            });
            mAnimator.start();
        } else {
            applyOffset(target);
            hideClosedMenus();
        }
        if (previous == SHOWING_CONTENT && showing != SHOWING_CONTENT && mOpenedListener != null) {
            mOpenedListener.onOpened();
        } else if (previous != SHOWING_CONTENT && showing == SHOWING_CONTENT && mClosedListener != null) {
            mClosedListener.onClosed();
        }
    }

    /** Stops a slide where it is. */
    private void cancelAnimation() {
        if (mAnimator != null) {
            ValueAnimator animator = mAnimator;
            mAnimator = null;
            animator.cancel();
        }
    }

    private void hideClosedMenus() {
        if (mMenu != null && mShowing != SHOWING_MENU) {
            mMenu.setVisibility(GONE);
        }
        if (mSecondaryMenu != null && mShowing != SHOWING_SECONDARY) {
            mSecondaryMenu.setVisibility(GONE);
        }
    }

    /** How far the content moves aside to open a menu. */
    private float openWidth() {
        return Math.max(0, getWidth() - mBehindOffset);
    }

    private float targetOffset() {
        if (mShowing == SHOWING_MENU) {
            return openWidth();
        }
        if (mShowing == SHOWING_SECONDARY) {
            return -openWidth();
        }
        return 0;
    }

    /** Moves the content to x and the menu beside it along by the behind scroll scale. */
    private void applyOffset(float x) {
        if (mContent == null) {
            return;
        }
        mContent.setTranslationX(x);
        float open = openWidth();
        float closed = open == 0 ? 0 : 1 - Math.min(1, Math.abs(x) / open);
        if (mMenu != null) {
            mMenu.setTranslationX(-closed * open * mBehindScrollScale);
        }
        if (mSecondaryMenu != null) {
            mSecondaryMenu.setTranslationX(closed * open * mBehindScrollScale);
        }
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mAnimator == null && !mDragging) {
            applyOffset(targetOffset());
        }
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        int content = indexOfChild(mContent);
        if (content < 0) {
            return i;
        }
        if (i == childCount - 1) {
            return content;
        }
        return i < content ? i : i + 1;
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean more = super.drawChild(canvas, child, drawingTime);
        float x = mContent == null ? 0 : mContent.getTranslationX();
        if (x == 0) {
            return more;
        }
        if (child == mContent && mShadowWidth > 0) {
            int edge = (int) (x > 0 ? x : getWidth() + x);
            mShadow.setOrientation(x > 0 ? GradientDrawable.Orientation.LEFT_RIGHT
                    : GradientDrawable.Orientation.RIGHT_LEFT);
            mShadow.setBounds(x > 0 ? edge - mShadowWidth : edge, 0,
                    x > 0 ? edge : edge + mShadowWidth, getHeight());
            mShadow.draw(canvas);
        } else if (mFadeEnabled && child.getVisibility() == VISIBLE
                && (child == mMenu && x > 0 || child == mSecondaryMenu && x < 0)) {
            float open = openWidth();
            float closed = open == 0 ? 0 : 1 - Math.min(1, Math.abs(x) / open);
            mFadePaint.setAlpha((int) (255 * mFadeDegree * closed));
            canvas.drawRect(child.getLeft() + child.getTranslationX(), child.getTop(),
                    child.getRight() + child.getTranslationX(), child.getBottom(), mFadePaint);
        }
        return more;
    }

    private boolean isOnContent(MotionEvent ev) {
        return mContent != null && ev.getX() >= mContent.getLeft() + mContent.getTranslationX()
                && ev.getX() < mContent.getRight() + mContent.getTranslationX();
    }

    private boolean isInIgnoredView(MotionEvent ev) {
        int[] here = new int[2];
        getLocationInWindow(here);
        float x = here[0] + ev.getX();
        float y = here[1] + ev.getY();
        int[] there = new int[2];
        for (View view : mIgnoredViews) {
            view.getLocationInWindow(there);
            if (view.isShown() && x >= there[0] && x < there[0] + view.getWidth()
                    && y >= there[1] && y < there[1] + view.getHeight()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDownOffset = mContent == null ? 0 : mContent.getTranslationX();
                mDragging = false;
                if (mShowing != SHOWING_CONTENT) {
                    // while a menu is open, the content strip beside it takes every touch
                    mTracking = isOnContent(ev);
                    return mTracking;
                }
                mTracking = mContent != null && mTouchModeAbove == TOUCHMODE_FULLSCREEN && !isInIgnoredView(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mTracking && startsDrag(ev)) {
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    private boolean startsDrag(MotionEvent ev) {
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
            mDragging = true;
            cancelAnimation();
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mTracking) {
            return false;
        }
        float open = openWidth();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (mDragging || startsDrag(ev)) {
                    float min = mMode == LEFT_RIGHT && mSecondaryMenu != null ? -open : 0;
                    float max = mMenu != null ? open : 0;
                    float x = Math.max(min, Math.min(max, mDownOffset + ev.getX() - mDownX));
                    if (mMenu != null) {
                        mMenu.setVisibility(x > 0 ? VISIBLE : GONE);
                    }
                    if (mSecondaryMenu != null) {
                        mSecondaryMenu.setVisibility(x < 0 ? VISIBLE : GONE);
                    }
                    applyOffset(x);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTracking = false;
                float x = mContent.getTranslationX();
                // The outcome goes by position alone: release past half the open width opens that
                // side and anything else closes, so a quick fling shorter than that snaps back,
                // where the library's release also weighs fling speed.
                if (!mDragging) {
                    // a tap on the content strip closes the open menu
                    showContent(true);
                } else if (x > open / 2) {
                    showMenu(true);
                } else if (x < -open / 2) {
                    showSecondaryMenu(true);
                } else {
                    showContent(true);
                }
                mDragging = false;
                break;
            default:
                break;
        }
        return true;
    }
}
