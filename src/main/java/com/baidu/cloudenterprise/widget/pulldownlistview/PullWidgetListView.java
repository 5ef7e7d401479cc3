package com.baidu.cloudenterprise.widget.pulldownlistview;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.cloudenterprise.R;

/**
 * A ListView with pull-down refresh and a "load more" footer.
 * <p>
 * Pulling the list down from its top past the header's height and letting go starts a refresh: the
 * header stays open and the refresh listeners are told, until onRefreshComplete. Scrolling to the
 * end while more can be loaded tells the pull listener's onLoadMore, which is expected to call
 * setLoadingMore before it asks for the next page and setLoadMoreFinished when it arrives.
 * <p>
 * The refresh header is the list's first header view, so positions include it: subtract
 * getHeaderViewsCount() to get adapter positions.
 */
public class PullWidgetListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Told of pull-down refreshes and of reaching the end of the list.
     */
    public interface IPullListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Told of pull-down refreshes only.
     */
    public interface IOnPullDownListener {
        void onRefresh();
    }

    private static final int STATE_DONE = 0;
    private static final int STATE_PULL_TO_REFRESH = 1;
    private static final int STATE_RELEASE_TO_REFRESH = 2;
    private static final int STATE_REFRESHING = 3;

    /**
     * The header opens by half the distance the finger moves.
     */
    private static final int PULL_RATIO = 2;

    private static final String PREFS_NAME = "pull_widget_list_view";

    private View mHeaderView;
    private TextView mHeaderText;
    private TextView mHeaderTime;
    private ProgressBar mHeaderProgress;
    private int mHeaderHeight;

    private View mFooterView;
    private View mFooterContent;
    private TextView mFooterText;
    private ProgressBar mFooterProgress;
    private boolean mFooterAdded;

    private int mState = STATE_DONE;
    private boolean mIsRefreshable = true;
    private boolean mIsShowUpdateTime = true;
    private String mKeyOfRefreshCompleteTime;

    private boolean mTracking;
    private float mStartY;

    private boolean mHasMore;
    private boolean mLoadingMore;

    private IOnPullDownListener mOnRefreshListener;
    private IPullListener mOnPullListener;

    public PullWidgetListView(Context context) {
        super(context);
        init(context);
    }

    public PullWidgetListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PullWidgetListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        mHeaderView = inflater.inflate(R.layout.pull_list_header, this, false);
        mHeaderText = (TextView) mHeaderView.findViewById(R.id.pull_list_header_text);
        mHeaderTime = (TextView) mHeaderView.findViewById(R.id.pull_list_header_time);
        mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.pull_list_header_progress);
        mHeaderView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mHeaderHeight = mHeaderView.getMeasuredHeight();
        setHeaderPadding(-mHeaderHeight);
        addHeaderView(mHeaderView, null, false);

        mFooterView = inflater.inflate(R.layout.pull_list_footer, this, false);
        mFooterContent = mFooterView.findViewById(R.id.pull_list_footer_content);
        mFooterText = (TextView) mFooterView.findViewById(R.id.pull_list_footer_text);
        mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.pull_list_footer_progress);
        updateFooter();

        super.setOnScrollListener(this);
    }

    /**
     * Sets the listener told of pull-down refreshes.
     */
    public void setOnRefreshListener(IOnPullDownListener listener) {
        mOnRefreshListener = listener;
    }

    /**
     * Sets the listener told of pull-down refreshes and of reaching the end of the list.
     */
    public void setOnPullListener(IPullListener listener) {
        mOnPullListener = listener;
    }

    /**
     * Whether pulling down starts a refresh. A refresh already running goes on.
     */
    public void setIsRefreshable(boolean refreshable) {
        mIsRefreshable = refreshable;
        if (!refreshable && mState != STATE_REFRESHING) {
            resetHeader();
        }
    }

    public boolean isRefreshing() {
        return mState == STATE_REFRESHING;
    }

    /**
     * Whether the header shows when the list was last refreshed.
     */
    public void setIsShowUpdateTime(boolean show) {
        mIsShowUpdateTime = show;
    }

    /**
     * Names the stored time of the last completed refresh, so lists sharing a key share it.
     */
    public void setKeyOfRefreshCompleteTime(String key) {
        mKeyOfRefreshCompleteTime = key;
    }

    /**
     * Ends a refresh and a "load more" in progress and closes the header.
     *
     * @param success whether to record now as the time of the last refresh
     */
    public void onRefreshComplete(boolean success) {
        if (success && !TextUtils.isEmpty(mKeyOfRefreshCompleteTime)) {
            getPrefs().edit().putLong(mKeyOfRefreshCompleteTime, System.currentTimeMillis()).apply();
        }
        mLoadingMore = false;
        updateFooter();
        resetHeader();
    }

    /**
     * Adds the "load more" footer; it shows while more can be loaded.
     */
    public void showLoadMoreFooter() {
        if (!mFooterAdded) {
            addFooterView(mFooterView, null, false);
            mFooterAdded = true;
        }
        updateFooter();
    }

    /**
     * Ends a "load more" in progress.
     *
     * @param hasMore whether there are more items to load
     */
    public void setLoadMoreFinished(boolean hasMore) {
        mHasMore = hasMore;
        mLoadingMore = false;
        updateFooter();
    }

    /**
     * True while more can be loaded and no "load more" is in progress.
     */
    public boolean canLoadMore() {
        return mHasMore && !mLoadingMore;
    }

    /**
     * Marks a "load more" as in progress, until setLoadMoreFinished or onRefreshComplete.
     */
    public void setLoadingMore() {
        mLoadingMore = true;
        updateFooter();
    }

    /**
     * Checks the row at the list position (header rows counted), as a long press does.
     */
    public void setCurrentItemChecked(int position) {
        setItemChecked(position, true);
    }

    /**
     * Checks or unchecks every item row; the header and footer rows are left out.
     */
    public void setAllItemChecked(boolean checked) {
        int first = getHeaderViewsCount();
        int end = getCount() - getFooterViewsCount();
        for (int i = first; i < end; i++) {
            setItemChecked(i, checked);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startTracking(event.getY());
                break;

            case MotionEvent.ACTION_MOVE:
                if (!mTracking) {
                    startTracking(event.getY());
                }
                if (mTracking && mIsRefreshable && mState != STATE_REFRESHING) {
                    int distance = (int) (event.getY() - mStartY) / PULL_RATIO;
                    if (distance > 0) {
                        setHeaderPadding(distance - mHeaderHeight);
                        setState(distance >= mHeaderHeight ? STATE_RELEASE_TO_REFRESH
                                : STATE_PULL_TO_REFRESH);
                        // The list stays at its top while the header is pulled open.
                        setSelection(0);
                        return true;
                    } else if (mState != STATE_DONE) {
                        resetHeader();
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTracking = false;
                if (mState == STATE_RELEASE_TO_REFRESH || mState == STATE_PULL_TO_REFRESH) {
                    // The list saw no move of the pull: it is told the touch ended, not that the
                    // row under the finger was tapped.
                    event.setAction(MotionEvent.ACTION_CANCEL);
                }
                if (mState == STATE_RELEASE_TO_REFRESH) {
                    startRefresh();
                } else if (mState == STATE_PULL_TO_REFRESH) {
                    resetHeader();
                }
                break;

            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Pulling counts only from a list scrolled to its top.
     */
    private void startTracking(float y) {
        if (getFirstVisiblePosition() == 0) {
            mTracking = true;
            mStartY = y;
        }
    }

    private void startRefresh() {
        setHeaderPadding(0);
        setState(STATE_REFRESHING);
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh();
        }
        if (mOnPullListener != null) {
            mOnPullListener.onRefresh();
        }
    }

    private void resetHeader() {
        setHeaderPadding(-mHeaderHeight);
        setState(STATE_DONE);
    }

    private void setHeaderPadding(int top) {
        mHeaderView.setPadding(mHeaderView.getPaddingLeft(), top, mHeaderView.getPaddingRight(),
                mHeaderView.getPaddingBottom());
    }

    private void setState(int state) {
        mState = state;
        switch (state) {
            case STATE_PULL_TO_REFRESH:
                mHeaderText.setText(R.string.pull_to_refresh);
                mHeaderProgress.setVisibility(View.GONE);
                break;
            case STATE_RELEASE_TO_REFRESH:
                mHeaderText.setText(R.string.release_to_refresh);
                mHeaderProgress.setVisibility(View.GONE);
                break;
            case STATE_REFRESHING:
                mHeaderText.setText(R.string.refreshing);
                mHeaderProgress.setVisibility(View.VISIBLE);
                break;
            default:
                mHeaderText.setText(R.string.pull_to_refresh);
                mHeaderProgress.setVisibility(View.GONE);
                break;
        }
        updateHeaderTime();
    }

    private void updateHeaderTime() {
        long time = TextUtils.isEmpty(mKeyOfRefreshCompleteTime) ? 0
                : getPrefs().getLong(mKeyOfRefreshCompleteTime, 0);
        if (mIsShowUpdateTime && time > 0) {
            mHeaderTime.setText(getContext().getString(R.string.pull_refresh_time,
                    DateUtils.formatDateTime(getContext(), time,
                            DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME)));
            mHeaderTime.setVisibility(View.VISIBLE);
        } else {
            mHeaderTime.setVisibility(View.GONE);
        }
    }

    private void updateFooter() {
        if (mLoadingMore) {
            mFooterContent.setVisibility(View.VISIBLE);
            mFooterText.setText(R.string.loading_more);
            mFooterProgress.setVisibility(View.VISIBLE);
        } else if (mHasMore) {
            mFooterContent.setVisibility(View.VISIBLE);
            mFooterText.setText(R.string.load_more);
            mFooterProgress.setVisibility(View.GONE);
        } else {
            mFooterContent.setVisibility(View.GONE);
        }
    }

    private SharedPreferences getPrefs() {
        return getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        // The last row, the footer included, is on screen.
        if (mOnPullListener != null && totalItemCount > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount && canLoadMore()) {
            mOnPullListener.onLoadMore();
        }
    }
}
