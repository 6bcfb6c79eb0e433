package com.meltabex.bglast.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * PullToRefreshView with only the footer: pulling up at the list's end loads more, pulling down
 * does nothing.
 */
public class FootPullToRefreshView extends PullToRefreshView {

    public FootPullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs, false, true);
    }

    public void setOnFooterRefreshListener(final OnFooterRefreshListener footerRefreshListener) {
        super.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                footerRefreshListener.onFooterRefresh(FootPullToRefreshView.this);
            }
        });
    }

    public interface OnFooterRefreshListener {
        void onFooterRefresh(FootPullToRefreshView view);
    }
}
