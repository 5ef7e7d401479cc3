/*
 * Searches members. Each edit of the title-bar search box, and the Enter key, runs startSearch,
 * which stores the trimmed key, sets it as the adapter's highlight text and sends a search request
 * with mResultReceiver. When the result arrives, onSearchMembersFinished restarts loader 0, whose
 * CursorLoader queries a URI built from AccountManager.a().b(). onLoadFinished then swaps the
 * cursor into the adapter and shows the empty view when a non-empty search returns no rows.
 * Tapping a row builds a MemberInfo from the cursor and opens MemberInfoActivity, and a touch
 * scroll hides the keyboard.
 */
package com.baidu.cloudenterprise.admin;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.admin.api.model.MemberInfo;
import com.baidu.cloudenterprise.base.BaseActivity;
import com.baidu.cloudenterprise.widget.EmptyView;
import com.baidu.cloudenterprise.widget.AutoCompleteTextWithDeleteButton;
import com.baidu.cloudenterprise.widget.titlebar.ICommonTitleBarClickListener;

/**
 * 搜索用户Activity
 *
 */
public class SearchMemberListActivity extends BaseActivity
        implements LoaderManager.LoaderCallbacks<Cursor>, AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener, TextView.OnEditorActionListener, ICommonTitleBarClickListener {

    private static final String TAG = "MemberAdminListActivity";

    /**
     * 搜索关键字
     */
    private String mSearchKey;

    private ListView mListView;

    private SearchMemberListAdapter mListAdapter;

    private EmptyView mEmptyView;

    private AutoCompleteTextWithDeleteButton mSearchBox;

    /**
     * The receiver is built when the activity is constructed, so its Handler delivers search
     * results on that thread. The one instance is reused for every search.
     */
    private SearchMemberListActivity$SearchMembersResultReceiver mResultReceiver =
            new SearchMemberListActivity$SearchMembersResultReceiver(this, new Handler());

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
        mListAdapter = new SearchMemberListAdapter(this);
        mListView.setAdapter(mListAdapter);

        // 初始化空View
        mEmptyView = (EmptyView) findViewById(R.id.empty_view);
        // Only the empty message is used; the refresh control is hidden from the start.
        mEmptyView.setRefreshVisibility(View.GONE);
    }

    private void initTitleBar() {
        com.baidu.cloudenterprise.widget.titlebar.k titleBar;
        titleBar = new com.baidu.cloudenterprise.widget.titlebar.k(this, getWindow().getDecorView());
        mTitleBar = titleBar;
        mTitleBar.setTopTitleBarClickListener(this);
        mSearchBox = titleBar.b();
        // Typing and the Enter key both end in startSearch, through this watcher and
        // onEditorAction.
        mSearchBox.addTextChangedListener(mSearchTextWatcher);
        mSearchBox.setOnEditorActionListener(this);
        titleBar.a().setOnClickListener(new af(this));
    }

    @Override
    public void onBackButtonClicked() {
        finish();
    }

    @Override
    public void onRightButtonClicked() {
        // do nothing
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // No projection, selection or sort order is given, so the loader returns every row and
        // column at the URI. The list shows whatever that data holds once a search completes.
        return new CursorLoader(this, com.baidu.cloudenterprise.admin.storage.db.d.a(AccountManager.a().b()),
                null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mListAdapter.swapCursor(data);
        // The empty view appears only after a non-empty search finds nothing. Before the first
        // search, mSearchKey is null and TextUtils.isEmpty treats it as empty, so the view stays
        // hidden.
        if (mListAdapter.isEmpty() && !TextUtils.isEmpty(mSearchKey)) {
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Dropping the cursor stops the adapter from using one that the loader is about to close.
        mListAdapter.swapCursor(null);
    }

    /**
     * 启动读本地DB的Loader
     */
    public void startLoader() {
        LoaderManager loaderManager = getSupportLoaderManager();
        // The loader always uses id 0. initLoader on an existing loader would hand back its old
        // result, so after the first run restartLoader forces a new query.
        Loader<Cursor> loader = loaderManager.getLoader(0);
        if (loader == null) {
            loaderManager.initLoader(0, null, this);
        } else {
            loaderManager.restartLoader(0, null, this);
        }
    }

    public void onSearchMembersFinished(int errorCode) {
        // The loader restarts for every result code, so the list reloads even when the search
        // failed. The parameter holds the receiver's result code, and only code 1 with a non-empty
        // key logs the success event.
        startLoader();
        if (errorCode == 1 && !TextUtils.isEmpty(mSearchKey)) {
            com.baidu.cloudenterprise.statistics.d.a().a("search_member_info_success");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The list's click position counts header views but the adapter's positions don't. With
        // one header, a tap at i = 3 reads adapter row 2.
        int position = i - mListView.getHeaderViewsCount();
        Cursor cursor = (Cursor) mListAdapter.getItem(position);
        MemberInfo memberInfo = new MemberInfo();
        memberInfo.a(cursor);
        MemberInfoActivity.startActivity(this, memberInfo);
    }

    private final TextWatcher mSearchTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // do nothing
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // do nothing
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Every edit, including clearing the box, starts a new search request.
            startSearch();
        }
    };

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent knEvent) {
        // Only key-down events for Enter are handled. A null event, as sent for editor actions from the
        // input method, is ignored.
        if (knEvent != null && knEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER
                && knEvent.getAction() == KeyEvent.ACTION_DOWN) { // 回车事件
            startSearch();
            hideSoftKeyboard();
        }
        // Returning false also leaves the action to the default handling.
        return false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only the start of a finger drag hides the keyboard; fling and idle states do not.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            hideSoftKeyboard();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // do nothing
    }

    final void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mListView.getWindowToken(), 0);
    }

    public void startSearch() {
        // The trimmed key is stored before the request, so the empty-view check and the success
        // event read the latest key. An empty key is still sent; only the search statistics event
        // is skipped.
        mSearchKey = mSearchBox.getText().toString().trim();
        mListAdapter.setHighlightText(mSearchKey);
        com.baidu.cloudenterprise.admin.api.b.a(
                new com.baidu.cloudenterprise.base.api.d(this, mResultReceiver), mSearchKey);
        if (!TextUtils.isEmpty(mSearchKey)) {
            com.baidu.cloudenterprise.statistics.d.a().a("search_member_info");
        }
    }
}
