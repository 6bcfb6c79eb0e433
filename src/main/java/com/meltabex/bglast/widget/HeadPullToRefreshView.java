/*
 * Refresh container with only the header side enabled, through the protected super constructor.
 * Its own listener interface receives the view as a HeadPullToRefreshView.
 */
package com.meltabex.bglast.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * PullToRefreshView with only the header: pulling down at the list's top refreshes, pulling up
 * does nothing.
 */
public class HeadPullToRefreshView extends PullToRefreshView {

    public HeadPullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs, true, false);
    }

    public void setOnHeaderRefreshListener(final OnHeaderRefreshListener headerRefreshListener) {
        // The adapter forwards each parent callback to the caller's listener and passes this view.
        super.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                headerRefreshListener.onHeaderRefresh(HeadPullToRefreshView.this);
            }
        });
    }

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(HeadPullToRefreshView view);
    }
}
