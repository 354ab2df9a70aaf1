/*
 * Stand-in for the Android-PullToRefresh library (com.handmark.pulltorefresh), which no Maven
 * registry serves as classes: only the members this app calls, written from the app's calls.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A vertical layout of a header, the refreshable view and a footer. Dragging down while the view
 * is at its start (or up at its end, in Mode.BOTH) by more than the threshold and letting go
 * starts a refresh, and so does setRefreshing. A refresh shows the header (or footer) and then
 * calls the listener; onRefreshComplete hides it again.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        PULL_FROM_START, BOTH
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final int NONE = 0, HEADER = 1, FOOTER = 2;

    private final T mRefreshableView;
    private final View mHeader;
    private final TextView mLabel;
    private final View mFooter;
    private final float mThreshold;
    private Mode mMode = Mode.PULL_FROM_START;
    private boolean mPullEnabled = true;
    private OnRefreshListener<T> mListener;
    private OnRefreshListener2<T> mListener2;
    /** Which end is refreshing, and which end is being pulled. */
    private int mRefreshing = NONE;
    private int mPulling = NONE;
    private float mDownY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mThreshold = 64 * getResources().getDisplayMetrics().density;
        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER);
        header.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
        mLabel = new TextView(context);
        header.addView(mLabel);
        mHeader = header;
        mFooter = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mHeader.setVisibility(GONE);
        mFooter.setVisibility(GONE);
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public void setPullToRefreshEnabled(boolean enable) {
        mPullEnabled = enable;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mListener = listener;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mListener2 = listener;
    }

    public void setLastUpdatedLabel(CharSequence label) {
        mLabel.setText(label);
    }

    public boolean isHeaderShown() {
        return mHeader.getVisibility() == VISIBLE;
    }

    public boolean isFooterShown() {
        return mFooter.getVisibility() == VISIBLE;
    }

    public final void setRefreshing() {
        setRefreshing(true);
    }

    /** Starts a refresh from the start; ignored while one is running. */
    public final void setRefreshing(boolean doScroll) {
        if (mRefreshing == NONE) {
            startRefresh(HEADER);
        }
    }

    public final void onRefreshComplete() {
        mRefreshing = NONE;
        mHeader.setVisibility(GONE);
        mFooter.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return track(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean pulling = track(ev);
        // keeps the gesture when the refreshable view did not take the down event
        return pulling || (ev.getActionMasked() == MotionEvent.ACTION_DOWN && mPullEnabled && mRefreshing == NONE);
    }

    private boolean track(MotionEvent ev) {
        if (!mPullEnabled || mRefreshing != NONE) {
            return false;
        }
        float dy = ev.getY() - mDownY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mPulling = NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (mPulling == NONE) {
                    if (dy > slop && isReadyForPullStart()) {
                        mPulling = HEADER;
                    } else if (dy < -slop && mMode == Mode.BOTH && isReadyForPullEnd()) {
                        mPulling = FOOTER;
                    }
                } else {
                    endView(mPulling).setVisibility(Math.abs(dy) >= mThreshold ? VISIBLE : GONE);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int pulled = mPulling;
                mPulling = NONE;
                if (pulled == NONE) {
                    return false;
                }
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dy) >= mThreshold) {
                    startRefresh(pulled);
                } else {
                    endView(pulled).setVisibility(GONE);
                }
                return true;
        }
        return mPulling != NONE;
    }

    private View endView(int end) {
        return end == HEADER ? mHeader : mFooter;
    }

    /** Shows the end's view now and calls the listener from the message queue. */
    private void startRefresh(final int end) {
        mRefreshing = end;
        endView(end).setVisibility(VISIBLE);
        post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onRefresh(PullToRefreshBase.this);
                } else if (mListener2 != null && end == HEADER) {
                    mListener2.onPullDownToRefresh(PullToRefreshBase.this);
                } else if (mListener2 != null) {
                    mListener2.onPullUpToRefresh(PullToRefreshBase.this);
                }
            }
        });
    }
}
