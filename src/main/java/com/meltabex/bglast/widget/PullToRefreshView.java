package com.meltabex.bglast.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meltabex.bglast.R;

/**
 * Vertical container around one ListView or GridView. Pulling down while the list shows its top
 * reveals a header and, released far enough, calls the header listener; pulling up at the list's
 * end does the same with a footer and the footer listener. The header or footer stays shown until
 * the screen calls onHeaderRefreshComplete or onFooterRefreshComplete.
 *
 * The header sits above the list with a negative top margin equal to its height, and the footer
 * below the list, outside the view. Changing that margin moves all three, which is how both are
 * revealed.
 */
public class PullToRefreshView extends LinearLayout {
    private static final int PULL_TO_REFRESH = 2;
    private static final int RELEASE_TO_REFRESH = 3;
    private static final int REFRESHING = 4;
    private static final int PULL_UP_STATE = 0;
    private static final int PULL_DOWN_STATE = 1;
    // A pull moves the views by half the finger's distance.
    private static final float PULL_RATIO = 0.5f;

    private boolean mHeaderEnabled;
    private boolean mFooterEnabled;
    private View mHeaderView;
    private View mFooterView;
    private TextView mHeaderTextView;
    private TextView mFooterTextView;
    private ProgressBar mHeaderProgressBar;
    private ProgressBar mFooterProgressBar;
    private int mHeaderViewHeight;
    private int mFooterViewHeight;
    private AdapterView<?> mAdapterView;
    private int mHeaderState = PULL_TO_REFRESH;
    private int mFooterState = PULL_TO_REFRESH;
    private int mPullState;
    private int mTouchSlop;
    // True from the move that starts a pull until the finger lifts.
    private boolean mPulling;
    private int mLastMotionY;
    private int mPullStartY;
    private OnHeaderRefreshListener mOnHeaderRefreshListener;
    private OnFooterRefreshListener mOnFooterRefreshListener;

    public PullToRefreshView(Context context) {
        this(context, null, true, true);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        this(context, attrs, true, true);
    }

    /**
     * For the one-sided variants. The header view is always added, because its margin moves the
     * list; with the header disabled a pull down is simply never taken.
     */
    protected PullToRefreshView(Context context, AttributeSet attrs, boolean headerEnabled, boolean footerEnabled) {
        super(context, attrs);
        mHeaderEnabled = headerEnabled;
        mFooterEnabled = footerEnabled;
        setOrientation(LinearLayout.VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeaderView = LayoutInflater.from(context).inflate(R.layout.refresh_header, this, false);
        mHeaderTextView = (TextView) mHeaderView.findViewById(R.id.refresh_header_text);
        mHeaderProgressBar = (ProgressBar) mHeaderView.findViewById(R.id.refresh_header_progress);
        LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
        mHeaderViewHeight = params.height;
        params.topMargin = -mHeaderViewHeight;
        addView(mHeaderView, 0, params);
    }

    /**
     * Finds the wrapped list among the children from the layout and adds the footer after it.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof AdapterView<?>) {
                mAdapterView = (AdapterView<?>) getChildAt(i);
            }
        }
        if (mFooterEnabled) {
            mFooterView = LayoutInflater.from(getContext()).inflate(R.layout.refresh_footer, this, false);
            mFooterTextView = (TextView) mFooterView.findViewById(R.id.refresh_footer_text);
            mFooterProgressBar = (ProgressBar) mFooterView.findViewById(R.id.refresh_footer_progress);
            mFooterViewHeight = mFooterView.getLayoutParams().height;
            addView(mFooterView);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        int y = (int) e.getRawY();
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionY = y;
                mPulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (isRefreshViewScroll(y - mLastMotionY)) {
                    mPulling = true;
                    mPullStartY = y;
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int y = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when no child took the touch, e.g. on an empty area.
                mLastMotionY = y;
                mPulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mPulling) {
                    if (!isRefreshViewScroll(y - mLastMotionY)) {
                        break;
                    }
                    mPulling = true;
                    mPullStartY = y;
                }
                if (mPullState == PULL_DOWN_STATE) {
                    headerPrepareToRefresh(y - mPullStartY);
                } else if (mPullState == PULL_UP_STATE) {
                    footerPrepareToRefresh(y - mPullStartY);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mPulling) {
                    break;
                }
                mPulling = false;
                if (mPullState == PULL_DOWN_STATE) {
                    if (mHeaderState == RELEASE_TO_REFRESH) {
                        headerRefreshing();
                    } else if (mHeaderState != REFRESHING) {
                        setHeaderTopMargin(-mHeaderViewHeight);
                    }
                } else if (mPullState == PULL_UP_STATE) {
                    if (mFooterState == RELEASE_TO_REFRESH) {
                        footerRefreshing();
                    } else if (mFooterState != REFRESHING) {
                        setHeaderTopMargin(-mHeaderViewHeight);
                    }
                }
                break;
        }
        return true;
    }

    /**
     * Whether a move of deltaY starts a pull: down while the list shows its first item at the top,
     * up while it shows its last item at the bottom (an empty list allows both). Nothing starts
     * while a refresh runs.
     */
    private boolean isRefreshViewScroll(int deltaY) {
        if (mHeaderState == REFRESHING || mFooterState == REFRESHING || mAdapterView == null
                || Math.abs(deltaY) < mTouchSlop) {
            return false;
        }
        if (deltaY > 0 && mHeaderEnabled) {
            View child = mAdapterView.getChildAt(0);
            if (child == null || (mAdapterView.getFirstVisiblePosition() == 0
                    && child.getTop() >= mAdapterView.getPaddingTop())) {
                mPullState = PULL_DOWN_STATE;
                return true;
            }
        } else if (deltaY < 0 && mFooterEnabled) {
            View lastChild = mAdapterView.getChildAt(mAdapterView.getChildCount() - 1);
            if (lastChild == null || (mAdapterView.getLastVisiblePosition() == mAdapterView.getCount() - 1
                    && lastChild.getBottom() <= mAdapterView.getHeight() - mAdapterView.getPaddingBottom())) {
                mPullState = PULL_UP_STATE;
                return true;
            }
        }
        return false;
    }

    /** The header is fully shown (margin 0) once pulled down twice its height. */
    private void headerPrepareToRefresh(int distance) {
        int topMargin = Math.max(-mHeaderViewHeight + (int) (distance * PULL_RATIO), -mHeaderViewHeight);
        setHeaderTopMargin(topMargin);
        if (topMargin >= 0) {
            mHeaderState = RELEASE_TO_REFRESH;
            mHeaderTextView.setText(R.string.widget_release_to_refresh);
        } else {
            mHeaderState = PULL_TO_REFRESH;
            mHeaderTextView.setText(R.string.widget_pull_to_refresh);
        }
    }

    /** The footer is fully shown once the views moved up by its height. */
    private void footerPrepareToRefresh(int distance) {
        int topMargin = Math.min(-mHeaderViewHeight + (int) (distance * PULL_RATIO), -mHeaderViewHeight);
        setHeaderTopMargin(topMargin);
        if (-topMargin >= mHeaderViewHeight + mFooterViewHeight) {
            mFooterState = RELEASE_TO_REFRESH;
            mFooterTextView.setText(R.string.widget_release_to_load);
        } else {
            mFooterState = PULL_TO_REFRESH;
            mFooterTextView.setText(R.string.widget_pull_to_load);
        }
    }

    private void headerRefreshing() {
        mHeaderState = REFRESHING;
        setHeaderTopMargin(0);
        mHeaderProgressBar.setVisibility(View.VISIBLE);
        mHeaderTextView.setText(R.string.widget_refreshing);
        if (mOnHeaderRefreshListener != null) {
            mOnHeaderRefreshListener.onHeaderRefresh(this);
        }
    }

    private void footerRefreshing() {
        mFooterState = REFRESHING;
        setHeaderTopMargin(-(mHeaderViewHeight + mFooterViewHeight));
        mFooterProgressBar.setVisibility(View.VISIBLE);
        mFooterTextView.setText(R.string.widget_loading_more);
        if (mOnFooterRefreshListener != null) {
            mOnFooterRefreshListener.onFooterRefresh(this);
        }
    }

    private void setHeaderTopMargin(int topMargin) {
        LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
        params.topMargin = topMargin;
        mHeaderView.setLayoutParams(params);
    }

    /** Hides the header again after a refresh. */
    public void onHeaderRefreshComplete() {
        setHeaderTopMargin(-mHeaderViewHeight);
        mHeaderProgressBar.setVisibility(View.GONE);
        mHeaderTextView.setText(R.string.widget_pull_to_refresh);
        mHeaderState = PULL_TO_REFRESH;
    }

    /** Hides the footer again after loading more. */
    public void onFooterRefreshComplete() {
        if (mFooterView == null) {
            return;
        }
        setHeaderTopMargin(-mHeaderViewHeight);
        mFooterProgressBar.setVisibility(View.GONE);
        mFooterTextView.setText(R.string.widget_pull_to_load);
        mFooterState = PULL_TO_REFRESH;
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener headerRefreshListener) {
        mOnHeaderRefreshListener = headerRefreshListener;
    }

    public void setOnFooterRefreshListener(OnFooterRefreshListener footerRefreshListener) {
        mOnFooterRefreshListener = footerRefreshListener;
    }

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshView view);
    }

    public interface OnFooterRefreshListener {
        void onFooterRefresh(PullToRefreshView view);
    }
}
