/*
 * Lets the user type a key into a title-bar search box, run a member search job, and browse the
 * stored results in a list. startSearch trims the box text, passes it to the adapter for
 * highlighting, and enqueues TeamAdminJobs.enqueueMemberSearch with a result receiver. When the
 * job reports back, onSearchMembersFinished starts or restarts loader 0. That loader's cursor
 * reaches onLoadFinished, which swaps it into the adapter and shows or hides the empty view.
 * mSearchKey is the shared state that decides both empty-view visibility and whether statistics
 * are recorded.
 */
package com.baidu.cloudenterprise.teamadmin;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.base.BaseActivity;
import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.kernel.util.WeakRefResultReceiver;
import com.baidu.cloudenterprise.statistics.StatisticsReporter;
import com.baidu.cloudenterprise.teamadmin.api.TeamAdminJobs;
import com.baidu.cloudenterprise.teamadmin.api.model.MemberInfo;
import com.baidu.cloudenterprise.teamadmin.storage.db.SearchMembers;
import com.baidu.cloudenterprise.widget.EmptyView;
import com.baidu.cloudenterprise.widget.AutoCompleteTextWithDeleteButton;
import com.baidu.cloudenterprise.widget.titlebar.ICommonTitleBarClickListener;
import com.baidu.cloudenterprise.widget.titlebar.SimpleSearchTitleBar;

public class SearchMemberListActivity extends BaseActivity implements LoaderCallbacks<Cursor>,
        OnScrollListener, OnItemClickListener, OnEditorActionListener, ICommonTitleBarClickListener {

    protected ListView mListView;

    protected AutoCompleteTextWithDeleteButton mSearchBox;

    protected SearchMemberListAdapter mListAdapter;

    private static final String TAG = "SearchMemberListActivity";

    /**
     * Built with a Handler created on the thread that constructs the activity, so search results
     * are delivered on that thread's looper.
     */
    private SearchMembersResultReceiver mResultReceiver = new SearchMembersResultReceiver(this, new Handler());

    private final TextWatcher mSearchTextWatcher = new SearchTextWatcher(this);

    /**
     * Last trimmed search text. It is null before the first search and empty after searching a
     * blank box.
     */
    private String mSearchKey;

    private EmptyView mEmptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_member_list;
    }

    @Override
    protected void initView() {

        initTitleBar();

        mListView = (ListView) findViewById(R.id.list);
        mListView.setOnItemClickListener(this);
        mListView.setOnScrollListener(this);

        // The adapter must exist before setAdapter below; subclasses can supply their own by
        // overriding initListAdapter.
        initListAdapter();

        mListView.setAdapter(mListAdapter);

        mEmptyView = (EmptyView) findViewById(R.id.empty_view);
        // The empty view only ever shows the no-result text and image, with no refresh button or
        // description.
        mEmptyView.setRefreshVisibility(View.GONE);
        mEmptyView.setShowEmptyDesc(false);
        mEmptyView.setLoadNoData(R.string.no_result, R.drawable.search_empty_no_data);
    }


    protected void initListAdapter() {
        mListAdapter = new SearchMemberListAdapter(this);
    }

    private void initTitleBar() {
        SimpleSearchTitleBar simpleSearchTitleBar = new SimpleSearchTitleBar(this,
                getWindow().getDecorView());
        mTitleBar = simpleSearchTitleBar;
        mTitleBar.setTopTitleBarClickListener(this);
        mSearchBox = simpleSearchTitleBar.getSearchBox();
        mSearchBox.setHint(R.string.search_members_hint);
        mSearchBox.addTextChangedListener(mSearchTextWatcher);
        mSearchBox.setOnEditorActionListener(this);
        simpleSearchTitleBar.getSearchButton().setOnClickListener(new SearchButtonClickListener(this));
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Reads every row stored under the current account's search-members URI, with no
        // projection, selection or sort order, so whatever the last search job wrote is what gets
        // listed.
        return new CursorLoader(this, SearchMembers.buildUri(AccountManager.getInstance().getUserName()),
                null, null, null, null);
    }


    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mListAdapter.swapCursor(data);
        // The no-result view appears only after a real search. For example, key "li" with 0 rows
        // shows it, while the initial load with a null key and 0 rows keeps it hidden.
        if (mListAdapter.isEmpty() && !TextUtils.isEmpty(mSearchKey)) {
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference to the cursor the loader is about to release.
        mListAdapter.swapCursor(null);
    }

    @Override
    public void onRightButtonClicked() {

    }

    @Override
    public void onBackButtonClicked() {
        finish();
    }

    /**
     * Loader id 0 is used throughout: the first call creates it, and each later call restarts it
     * so the table is queried again after a new search.
     */
    public void startLoader() {
        final LoaderManager loaderManager = getSupportLoaderManager();
        final Loader<Cursor> loader = loaderManager.getLoader(0);
        if (loader == null) {
            loaderManager.initLoader(0, null, this);
        } else {
            loaderManager.restartLoader(0, null, this);
        }

    }

    /**
     * Reloads the list whatever the result code is, so a failed search still shows whatever rows
     * are currently stored; only code 1 counts as success for statistics.
     */
    public void onSearchMembersFinished(int resultCode) {
        startLoader();

        if (resultCode == 1) {
            //搜索成员信息成功
            if (!TextUtils.isEmpty(mSearchKey)) {
                StatisticsReporter.getInstance().record("search_member_info_success");
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions from the ListView include header rows. For example, with one header, position
        // 3 maps to adapter item 2.
        int realPos = position - mListView.getHeaderViewsCount();
        Cursor data = (Cursor) mListAdapter.getItem(realPos);

        MemberInfo member = new MemberInfo();
        member.readFromCursor(data);
        MemberInfoActivity.startActivity(this, member);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only a real Enter key event starts a search; editor actions that arrive with a null
        // event are ignored. Returning false leaves the default editor handling in place.
        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            startSearch();
            hideSoftKeyboard();
        }
        return false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Hides the keyboard as soon as the user starts dragging the list, not on flings or idle.
        if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
            hideSoftKeyboard();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {

    }

    protected void hideSoftKeyboard() {
        InputMethodManager inputMethodManager
                = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        // Any view's token in this window would do; the list's token is used here.
        inputMethodManager.hideSoftInputFromWindow(mListView.getWindowToken(), 0);
    }


    public void startSearch() {
        // Even an empty key is sent to the search job, but statistics and empty-view logic treat
        // an empty key as no search.
        mSearchKey = mSearchBox.getText().toString().trim();
        mListAdapter.setHighlightText(mSearchKey);

        TeamAdminJobs.enqueueMemberSearch(new ApiParams(this, mResultReceiver), mSearchKey);

        if (!TextUtils.isEmpty(mSearchKey)) {
            StatisticsReporter.getInstance().record("search_member_info");
        }
    }

    /**
     * Hands the activity to its base class, which returns it as host in onResult. Delivery is
     * skipped when the host is null or already finishing.
     */
    static class SearchMembersResultReceiver extends WeakRefResultReceiver {

        public SearchMembersResultReceiver(SearchMemberListActivity activity, Handler mHandler) {
            super(activity, mHandler);
        }

        @Override
        protected void onResult(Object host, int resultCode,
                                       Bundle resultData) {
            SearchMemberListActivity activity = (SearchMemberListActivity) host;
            notifyActivity(activity, resultCode);
        }

        protected void notifyActivity(SearchMemberListActivity activity, int resultCode) {
            if (activity == null || activity.isFinishing()) {
                return;
            }

            activity.onSearchMembersFinished(resultCode);
        }
    }
}
