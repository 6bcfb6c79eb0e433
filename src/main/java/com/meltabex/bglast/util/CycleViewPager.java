/*
 * Shows banner images in a ViewPager inside a Fragment and keeps a row of dots in step with the
 * page. onCreateView must run before setData or setWheel, since both use the views and handler it
 * creates. setCycle must come before setData, which reads it to choose the first page.
 * onPageSelected maps padding pages to real ones, onPageScrollStateChanged makes the jump once the
 * pager rests, and the runnable reposts itself on the handler to advance pages.
 */
package com.meltabex.bglast.util;

import android.app.Fragment;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.meltabex.bglast.R;
import com.meltabex.bglast.bean.ADInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner fragment: pages through images, with one dot per banner, and reports taps to an
 * ImageCycleViewListener.
 *
 * In cycle mode the caller pads the image list with a copy of the last banner in front and a copy
 * of the first banner behind (n banners, n + 2 images, n infos). Reaching a copy jumps, without
 * animation, to the banner it copies, so paging never ends. With wheel on, the pager moves on by
 * itself every setTime milliseconds, pausing while the user drags it.
 */
public class CycleViewPager extends Fragment implements ViewPager.OnPageChangeListener {
    private List<ImageView> imageViews = new ArrayList<ImageView>();
    private List<ADInfo> infos;
    private ImageView[] indicators;
    private ViewPager viewPager;
    private LinearLayout indicatorLayout;
    private ImageCycleViewListener mImageCycleViewListener;
    private CycleViewPagerHandler handler;
    /**
     * Paging period in milliseconds; a new value takes effect the next time the runnable reposts.
     */
    private int time = 5000;
    /**
     * Pager index of the banner shown; in cycle mode onPageSelected keeps it between 1 and n by
     * mapping the copies.
     */
    private int currentPosition = 0;
    private boolean isCycle = false;
    private boolean isWheel = false;
    private boolean isScrolling = false;
    /**
     * Uptime when the pager last came to rest; the runnable uses it to hold off right after a
     * manual change.
     */
    private long releaseTime = 0;

    final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (getActivity() == null || !isWheel) {
                return;
            }
            // A page changed by hand less than a period ago waits for the next turn.
            if (!isScrolling && SystemClock.uptimeMillis() - releaseTime > time - 500 && imageViews.size() > 1) {
                // In cycle mode this can land on the trailing copy; onPageSelected then maps it
                // back to the first banner.
                viewPager.setCurrentItem((currentPosition + 1) % imageViews.size(), true);
            }
            // Reposts itself each period until the activity is gone or wheel is off; onDestroyView
            // removes it.
            handler.postDelayed(runnable, time);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_cycle_viewpager, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.cycle_viewpager);
        indicatorLayout = (LinearLayout) view.findViewById(R.id.cycle_indicator);
        handler = new CycleViewPagerHandler(getActivity());
        return view;
    }

    public void setData(List<ImageView> views, List<ADInfo> list, ImageCycleViewListener listener) {
        mImageCycleViewListener = listener;
        infos = list;
        imageViews.clear();
        imageViews.addAll(views);
        for (int i = 0; i < imageViews.size(); i++) {
            imageViews.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mImageCycleViewListener != null) {
                        // Copies sit at both ends in cycle mode, so pager index 1 is info 0.
                        // currentPosition is read at tap time, not when the listener is made.
                        int index = isCycle ? currentPosition - 1 : currentPosition;
                        mImageCycleViewListener.onImageClick(infos.get(index), currentPosition, v);
                    }
                }
            });
        }
        indicatorLayout.removeAllViews();
        // Dots are 8 dp, so with density 2.0 they are 16 px wide with 8 px on each side.
        int dotSize = (int) (8 * getResources().getDisplayMetrics().density);
        // One dot per info, not per image, so padding copies get no dot.
        indicators = new ImageView[infos.size()];
        for (int i = 0; i < indicators.length; i++) {
            indicators[i] = new ImageView(getActivity());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotSize, dotSize);
            params.leftMargin = dotSize / 2;
            params.rightMargin = dotSize / 2;
            indicatorLayout.addView(indicators[i], params);
        }
        viewPager.setOnPageChangeListener(this);
        viewPager.setAdapter(new ViewPagerAdapter());
        // Starts on the first real banner, which is pager index 1 when a leading copy is present.
        currentPosition = isCycle ? 1 : 0;
        viewPager.setCurrentItem(currentPosition);
        setIndicator(isCycle ? 0 : currentPosition);
    }

    public void setCycle(boolean isCycle) {
        this.isCycle = isCycle;
    }

    public boolean isCycle() {
        return isCycle;
    }

    /** Starts or stops the automatic paging. */
    public void setWheel(boolean isWheel) {
        this.isWheel = isWheel;
        // Removing first keeps repeated calls from stacking several loops on the handler.
        handler.removeCallbacks(runnable);
        if (isWheel) {
            handler.postDelayed(runnable, time);
        }
    }

    /** Milliseconds between two automatic page changes. */
    public void setTime(int time) {
        this.time = time;
    }

    private void setIndicator(int selectedPosition) {
        for (int i = 0; i < indicators.length; i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == selectedPosition ? Color.WHITE : Color.GRAY);
            indicators[i].setImageDrawable(dot);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            isScrolling = true;
        } else if (state == ViewPager.SCROLL_STATE_IDLE) {
            releaseTime = SystemClock.uptimeMillis();
            // Leaves a padding copy for the banner it shows.
            viewPager.setCurrentItem(currentPosition, false);
            isScrolling = false;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        currentPosition = position;
        int max = imageViews.size() - 1;
        if (isCycle) {
            if (position == 0) {
                // With 3 banners there are 5 images and max is 4: index 0 (copy of the last) maps
                // to 3, and index 4 (copy of the first) maps to 1.
                currentPosition = max - 1;
            } else if (position == max) {
                currentPosition = 1;
            }
            // Pager indexes 1..n map to dots 0..n-1.
            setIndicator(currentPosition - 1);
        } else {
            setIndicator(currentPosition);
        }
    }

    @Override
    public void onDestroyView() {
        handler.removeCallbacks(runnable);
        super.onDestroyView();
    }

    private class ViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is the caller's own ImageView, added and removed as the pager needs it, so
            // the same instance is reused rather than built per page.
            ImageView v = imageViews.get(position);
            container.addView(v);
            return v;
        }
    }

    public interface ImageCycleViewListener {
        void onImageClick(ADInfo info, int position, View imageView);
    }
}
