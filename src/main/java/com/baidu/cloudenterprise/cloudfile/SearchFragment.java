/*
 * Holds the shared logic of a file search screen; abstract methods let subclasses send the
 * request, build the result loader and highlight matches. startQuery takes the trimmed search-box
 * text, resets paging, shows a loading view and calls searchFile with the chosen category. The
 * outcome comes back through mSearchResultReceiver, which restarts loader 0 and calls
 * onSearchFinished. That method picks the empty view or the list and sets the load-more footer.
 * The current user's search history feeds the box's drop-down. hasPrivilege and
 * showFeedbackTooMuchDialog build alert dialogs from the enterprise account state.
 */
package com.baidu.cloudenterprise.cloudfile;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.cloudenterprise.CloudApplication;
import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.account.EnterpriseInfo;
import com.baidu.cloudenterprise.base.api.ResultUtils;
import com.baidu.cloudenterprise.cloudfile.storage.db.CloudFileDao;
import com.baidu.cloudenterprise.cloudfile.storage.db.SearchUris;
import com.baidu.cloudenterprise.kernel.device.display.DisplayUtil;
import com.baidu.cloudenterprise.kernel.storage.config.ConfigStore2;
import com.baidu.cloudenterprise.kernel.util.Callback;
import com.baidu.cloudenterprise.kernel.util.StringUtil;
import com.baidu.cloudenterprise.kernel.util.WeakRefResultReceiver;
import com.baidu.cloudenterprise.widget.NarrowPopupMenu;
import com.baidu.cloudenterprise.widget.PopupMenu;
import com.baidu.cloudenterprise.widget.PopupMenuItem2;
import com.baidu.cloudenterprise.widget.AutoCompleteTextWithDeleteButton;
import com.baidu.cloudenterprise.widget.ToastUtils;
import com.baidu.cloudenterprise.widget.dialog.BaseDialogBuilder;
import com.baidu.cloudenterprise.widget.titlebar.SearchTitleBarWithCategory;

import java.util.Objects;

public abstract class SearchFragment extends EditableFileFragment implements TextView.OnEditorActionListener {
    /**
     * Drop-down adapter for history rows; it starts with a null cursor and its cursor is closed in
     * onDestroy.
     */
    SearchHistoryAdapter mHintAdapter;
    private TextView searchButton;
    SearchTitleBarWithCategory mSearchTitleBar;
    protected AutoCompleteTextWithDeleteButton mSearchBox;
    protected String mQueryWord;
    /**
     * Paging position last stored by onSearchFinished. It is reset to 0 by each new query, and it
     * decides whether a failure replaces the list with an error view.
     */
    protected int mPageStart;
    /**
     * Only overwritten by a non-empty type from a result, so a later page without a type keeps the
     * earlier one.
     */
    protected String mSearchType;
    private LinearLayout mSearchBackLayout;
    private PopupMenu mCategoryPopupMenu;
    /**
     * Category passed to searchFile. It uses the same values as the popup item ids: 0 all, 4
     * documents, 3 pictures, 1 videos.
     */
    int mSearchCategory = 0;
    private static final String TAG = "SearchFragment";

    private final TextWatcher mSearchTextWatcher = new SearchTextWatcher(this);

    /**
     * The Handler is created on the thread that builds the fragment, so results are posted back to
     * that thread's looper.
     */
    protected final ResultReceiver mSearchResultReceiver = new SearchFragment$SearchResultReceiver(this, new Handler());

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initTitleBar(final View v) {
        // initView later casts mTitleBar to this type, so the two overrides must stay in step.
        mTitleBar = new SearchTitleBarWithCategory(getActivity(), v);
        mTitleBar.setTopTitleBarClickListener(this);
        mTitleBar.setSelectedModeListener(this);
    }

    @Override
    protected void initView(final View v) {
        super.initView(v);

        // The search screen hides the inherited empty views until a search reports no results or a
        // failure.
        mBottomEmptyView.setVisibility(View.GONE);
        mEmptyScrollView.setVisibility(View.GONE);

        // Pull-to-refresh is off for search results; the footer is only for loading further pages.
        mListView.setIsRefreshable(false);
        mListView.showLoadMoreFooter();

        mSearchTitleBar = (SearchTitleBarWithCategory) mTitleBar;
        mSearchBackLayout = mSearchTitleBar.getLeftLabelLayout();
        mSearchBackLayout.setOnClickListener(this);

        mSearchTitleBar.getCategoryView().setOnClickListener(this);
        mHintAdapter = new SearchHistoryAdapter(this, getActivity(), null);

        // The empty view offers no refresh action here, because a refresh would not repeat the
        // search.
        mEmptyView.setRefreshListener(null);

        searchButton = mSearchTitleBar.getSearchButton();
        searchButton.setOnClickListener(this);

        mSearchBox = mSearchTitleBar.getSearchBox();
        mSearchBox.setGravity(Gravity.CENTER_VERTICAL);
        mSearchBox.addTextChangedListener(mSearchTextWatcher);
        mSearchBox.setOnClickListener(this);
        mSearchBox.setOnEditorActionListener(this);
        mSearchBox.setAdapter(mHintAdapter);
        mSearchBox.setDropDownBackgroundResource(R.color.main_background_color);
        // The history drop-down spans the full screen width and fills the height below the box,
        // 10dp under it.
        mSearchBox.setDropDownHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        mSearchBox.setDropDownWidth(DisplayUtil.getScreenWidth());
        mSearchBox.setDropDownVerticalOffset(DisplayUtil.dpToPx(getActivity(), 10.0F));
        mSearchBox.setThreshold(0);
        mSearchBox.setOnItemClickListener(new SearchItemClickListener(this));

        //focus listener
        mSearchBox.setOnFocusChangeListener(new SearchFocusChangeListener(this));
        // Touches on the search box go through this gesture detector, wrapped in
        // GestureTouchListener.
        final GestureDetector gestureDetector = new GestureDetector(getContext(), new SearchGestureListener(this));
        mSearchBox.setOnTouchListener(new GestureTouchListener(this, gestureDetector));
    }

    @Override
    public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        return false;
    }

    @Override
    protected int getLoaderId(String srcPath) {
        // Every path maps to loader id 0, the same fixed id that startLoader uses.
        return 0;
    }

    @Override
    protected void switchToEditMode() {
        super.switchToEditMode();
        hideSoftKeyboard();
    }

    @Override
    protected void showFileSingleChoiceWindow(View fromChildView) {
        // Instead of opening the single-choice window, this override only hides the keyboard.
        hideSoftKeyboard();
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    protected void startLoader() {
        // restartLoader discards the old loader and its data and builds a new one through
        // onCreateLoader, so a new search is queried again. initLoader is used only for the first
        // load, because it would reuse an existing loader's cached data.
        if (getLoaderManager().getLoader(0) != null) {
            getLoaderManager().restartLoader(0, null, this);
        } else {
            getLoaderManager().initLoader(0, null, this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hideSoftKeyboard();
        // The history cursor is released here, because the adapter keeps it open for the
        // drop-down.
        mHintAdapter.closeCursor();
    }

    @Override
    protected void initRefreshTimeKey() {
    }

    @Override
    protected void initRefreshListener() {
        // Paging for search results comes only from this load-more listener; refresh stays
        // disabled.
        SearchLoadMoreListener pullListener = new SearchLoadMoreListener(this);
        mListView.setOnPullListener(pullListener);

        mListView.setIsRefreshable(false);
    }

    /**
     * Swaps the list for the empty scroll view and shows the given hint with the no-data picture.
     */
    public void setEmptyView(final int emptyHintResId) {
        mListView.setVisibility(View.GONE);
        mEmptyScrollView.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.VISIBLE);

        mEmptyView.setLoadNoData(emptyHintResId, R.drawable.search_empty_no_data);
    }

    public void hideEmptyView() {
        mListView.setVisibility(View.VISIBLE);
        mEmptyScrollView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
    }

    @Override
    protected void refreshFiles() {
    }

    @Override
    public void cancelEditMode() {
        super.cancelEditMode();
        // Leaving edit mode switches pull-to-refresh off again, so the search list never offers
        // refresh.
        mListView.setIsRefreshable(false);
    }

    @Override
    protected void listFiles(String parentPath, boolean refresh) {
    }

    @Override
    public boolean onBackKeyPressed() {
        return super.onBackKeyPressed();
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_button:
                // Once the title bar is in search mode, the same button closes the activity;
                // before that it starts a query and warns on empty text. Other views that use this
                // listener, such as the back layout and the search box, reach the default branch
                // and do nothing here.
                if (mSearchTitleBar.isSearchMode()) {
                    getActivity().finish();
                } else {
                    startQuery(true);
                }
                break;
            case R.id.search_category:
                showSearchCategory(v);
                break;
            default:
                break;
        }
    }

    private void showSearchCategory(View view) {
        // A new popup is built on every tap. The item whose id equals mSearchCategory is shown
        // checked, e.g. mSearchCategory 3 checks only the picture item.
        mCategoryPopupMenu = new NarrowPopupMenu(getActivity(),
                DisplayUtil.dpToPx(getContext(), 90.0F));
        mCategoryPopupMenu.setShowDivider(true);
        mCategoryPopupMenu.setItemBackgroundResource(0);
        mCategoryPopupMenu.setOffset(
                DisplayUtil.dpToPx(getContext(), -6.0F),
                DisplayUtil.dpToPx(getContext(), 2.0F));
        mCategoryPopupMenu.setItemTextStyle(R.style.AppWidget_TextAppearance_Small_DarkBlue2Black);

        PopupMenuItem2 allItem =
                new PopupMenuItem2(Objects.requireNonNull(mCategoryPopupMenu), 0,
                        getString(R.string.type_all),
                        ContextCompat.getDrawable(getContext(), R.drawable.search_category_all));
        mCategoryPopupMenu.addItem(allItem, true, mSearchCategory == 0);

        PopupMenuItem2 docItem =
                new PopupMenuItem2(Objects.requireNonNull(mCategoryPopupMenu), 4,
                        getString(R.string.type_document),
                        ContextCompat.getDrawable(getContext(), R.drawable.search_category_doc));
        mCategoryPopupMenu.addItem(docItem, true, mSearchCategory == 4);

        PopupMenuItem2 picItem =
                new PopupMenuItem2(Objects.requireNonNull(mCategoryPopupMenu), 3,
                        getString(R.string.type_pic),
                        ContextCompat.getDrawable(getContext(), R.drawable.search_category_image));
        mCategoryPopupMenu.addItem(picItem, true, mSearchCategory == 3);

        PopupMenuItem2 videoItem =
                new PopupMenuItem2(Objects.requireNonNull(mCategoryPopupMenu), 1,
                        getString(R.string.type_video),
                        ContextCompat.getDrawable(getContext(), R.drawable.search_category_video));
        mCategoryPopupMenu.addItem(videoItem, true, mSearchCategory == 1);

        mCategoryPopupMenu.setOnMenuItemClickListener(new SearchCategoryMenuListener(this));
        mCategoryPopupMenu.show(view);
    }

    protected abstract void onPopupWindowItemClicked(final View anchor, final int position,
                                                     final int id, final Cursor data);

    public void startQuery(final boolean sayWhenEmpty) {
        // Surrounding spaces are dropped first, e.g. "  report " is searched as "report", and text
        // of only spaces counts as empty.
        mQueryWord = mSearchBox.getText().toString().trim();
        if (!TextUtils.isEmpty(mQueryWord)) {
            // A fresh query always starts at page 0 with no search type; later pages come from the
            // load-more listener.
            mPageStart = 0;
            showLoadingView();
            hideSoftKeyboard();
            searchFile(mQueryWord, 0, null, this.mSearchCategory);
            setHighlightText(mQueryWord);
            // Search mode changes what the search button does in onClick.
            mSearchTitleBar.setSearchMode(true);
        } else if (sayWhenEmpty) {
            ToastUtils.showToast(R.string.search_should_not_empty);
        }
    }

    protected void showLoadingView() {
        mListView.setVisibility(View.GONE);
        mEmptyScrollView.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.VISIBLE);
        mEmptyView.setLoading(R.string.searching_tips);
    }

    protected abstract void searchFile(String word, int start, String searchType, int searchCategory);

    protected abstract void setHighlightText(String word);

    protected abstract void viewSearchImage(int position);

    public void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        // The list view's window token is used, so this needs the view to exist and the activity
        // to be attached.
        imm.hideSoftInputFromWindow(this.mListView.getWindowToken(), 0);
    }

    @Override
    public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
        // Only ENTER key events start a search; an editor action delivered with a null event is
        // ignored. Returning false leaves the default editor handling in place.
        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            startQuery(true);
            hideSoftKeyboard();
            mSearchBox.dismissDropDown();
        }

        return false;
    }

    /**
     * On success with count 0, the no-result view is shown; a positive count restarts the loader.
     * On failure, the error view replaces the list only while mPageStart is 0, so a failed later
     * page keeps the loaded rows. The footer then gets hasMore, which is false on failure, so no
     * further page is offered.
     */
    protected void onSearchFinished(boolean success, int count, boolean hasMore, int pageStart, String searchType) {
        if (success) {
            mPageStart = pageStart;
            if (!TextUtils.isEmpty(searchType)) {
                mSearchType = searchType;
            }

            if (count == 0) {
                setEmptyView(R.string.no_result);
            } else {
                startLoader();
            }
        } else if (mPageStart == 0) {
            setEmptyView(R.string.network_exception_message);
        }

        mListView.setLoadMoreFinished(hasMore);
    }

    @Override
    public abstract Loader<Cursor> onCreateLoader(final int id, final Bundle args);

    protected Cursor querySearchHistory(String selection) {
        Uri queryUri = SearchUris.getSearchHistoriesUri(AccountManager.getInstance().getUserName());
        final ContentResolver contentResolver = getContext().getApplicationContext().getContentResolver();
        // The selection comes from the caller with no arguments. Rows come back newest first, and
        // the sort string's LIMIT keeps at most 5. The caller owns the returned cursor and must
        // close it.
        Cursor cursor = contentResolver.query(queryUri, new String[]{
                        "_id",
                        "search_text",
                },
                selection,
                null, "search_time DESC LIMIT 5");
        return cursor;
    }

    /**
     * Passes the history row's _id to deleteSearchHistoryById of the current user's dao.
     */
    final void deleteSearchHistory(final int searchHistoryId) {
        CloudFileDao cloudFileDao = new CloudFileDao(AccountManager.getInstance().getUserName());
        cloudFileDao.deleteSearchHistoryById(CloudApplication.getInstance(), searchHistoryId);
    }

    @Override
    public void onDeleteSuccess(final int fileCount) {
        super.onDeleteSuccess(fileCount);
    }

    @Override
    public void onRenameSuccess(final int renameCount) {
        super.onRenameSuccess(renameCount);
        // Reruns the current query so renamed files show their new names; passing false stays
        // silent if the box is now empty.
        startQuery(false);
    }

    private void showDialog(String title, SpannableStringBuilder builder, String content, boolean canNotify, Callback callback) {
        BaseDialogBuilder baseDialogBuilder = new BaseDialogBuilder();
        baseDialogBuilder.setDismissOnClick(false);
        // When canNotify is true, the first button reads know_it and the second gets -1. Otherwise
        // the buttons are notify-administrator then know_it.
        int buttonTextResId1 = canNotify ? R.string.know_it : R.string.notify_administrator;
        int buttonTextResId2 = canNotify ? -1 : R.string.know_it;
        final Dialog dialog = baseDialogBuilder.createTwoButtonDialog(getActivity(), -1, buttonTextResId1,
                buttonTextResId2, R.layout.view_search_image_deadline_dialog_layout);
        TextView tvTitle = (TextView) dialog.findViewById(R.id.dlg_title);
        TextView tvContent = (TextView) dialog.findViewById(R.id.dlg_content);
        CheckBox checkbox = (CheckBox) dialog.findViewById(R.id.checkbox);
        View checkLayout = dialog.findViewById(R.id.check_layout);
        // The checkbox row is shown only with the highlighted deadline title; the plain-title
        // alert hides it.
        if (builder != null) {
            tvTitle.setText(builder);
            checkLayout.setVisibility(View.VISIBLE);
        } else {
            tvTitle.setText(title);
            checkLayout.setVisibility(View.GONE);
        }
        tvContent.setText(content);
        // setDismissOnClick(false) keeps button clicks from closing the dialog.
        // SearchImageDialogListener gets the dialog, checkbox, builder and callback, so closing
        // and the follow-up happen there.
        baseDialogBuilder.setListener(new SearchImageDialogListener(this, checkbox, canNotify, baseDialogBuilder, callback, dialog));
        dialog.show();
    }

    protected boolean hasPrivilege(Callback callback) {
        boolean hasPrivilege = false;
        EnterpriseInfo enterpriseInfo = AccountManager.getInstance().getEnterpriseInfo();
        int searchStatus = enterpriseInfo.computeStatus();
        // Status 2 passes straight through with no dialog.
        if (searchStatus == 2) {
            return true;
        }

        String title = "";
        boolean canNotify = AccountManager.getInstance().isMember();
        int remindDay = enterpriseInfo.getRemindDay();
        SpannableStringBuilder builder = null;
        if (searchStatus == 1) {
            // With status 1, a negative remind day or the stored "show_text_search_image_dialog"
            // flag set to false skips the alert and allows the search. The flag defaults to true.
            if (remindDay < 0 || !ConfigStore2.getInstance().getBoolean(
                    "show_text_search_image_dialog", true)) {
                return true;
            }

            String remindDayStr;
            // Day 0 uses the today string; for example, day 3 puts "3" in the title, and that text
            // is then highlighted in red.
            if (remindDay == 0) {
                remindDayStr = getResources().getString(R.string.today);
                title = getResources().getString(R.string.text_search_image_today_deadline_alert_title, remindDayStr);
            } else {
                remindDayStr = String.valueOf(remindDay);
                title = getResources().getString(R.string.text_search_image_deadline_alert_title, remindDayStr);
            }
            builder = StringUtil.highlightKeywords(title,
                    Color.RED, true, new String[]{remindDayStr});
        } else {
            // Any status other than 1 or 2 drops the callback, so closing the plain alert
            // continues nothing.
            callback = null;
            title = getResources().getString(R.string.text_search_image_alert_title);
        }
        String content = "";
        // The message suffix depends on both whether the user is a member and whether the status
        // is 1, giving four cases.
        if (canNotify) {
            if (searchStatus == 1) {
                content = getString(R.string.text_search_image_msg5);
            } else {
                content = getString(R.string.text_search_image_msg4);
            }
        } else {
            if (searchStatus == 1) {
                content = getString(R.string.text_search_image_msg2);
            } else {
                content = getString(R.string.text_search_image_msg3);
            }
        }
        showDialog(title, builder, getResources().getString(R.string.text_search_image_alert_msg) + content, canNotify, callback);
        // This point is reached only after a dialog is shown, and hasPrivilege is still false
        // there. Any continuation happens through the callback given to the dialog.
        return hasPrivilege;
    }

    final void showFeedbackTooMuchDialog(Callback callback) {
        BaseDialogBuilder baseDialogBuilder = new BaseDialogBuilder();
        final Dialog dialog = baseDialogBuilder.createDialogWithContentLayout(getActivity(), R.string.exceed_feedback_limit, R.string.know_it, -1, -1, R.layout.dialog_contact_administrator);
        TextView tvName = (TextView) dialog.findViewById(R.id.name);
        EnterpriseInfo enterpriseInfo = AccountManager.getInstance().getEnterpriseInfo();
        // The administrator's name and phone come from the current enterprise info and fill the
        // contact layout.
        tvName.setText(getString(R.string.contact_administrator_name, enterpriseInfo.getCreatorName()));
        TextView tvPhone = (TextView) dialog.findViewById(R.id.phone);
        tvPhone.setText(getString(R.string.contact_administrator_phone, enterpriseInfo.getPhone()));
        baseDialogBuilder.setListener(new DismissCallbackListener(this, dialog, callback));
        dialog.show();
    }

    /**
     * Handles the result of sending feedback from a dialog whose builder it holds. On success it
     * closes the dialog and runs the callback. On failure it stops the loading indicator, so the
     * user can retry or move to the limit dialog.
     */
    static class SendFeedbackResultReceiver extends WeakRefResultReceiver<SearchFragment> {
        private Callback callback;
        private BaseDialogBuilder dialogBuilder;

        public SendFeedbackResultReceiver(SearchFragment owner, Handler handler, BaseDialogBuilder dialogBuilder, Callback callback) {
            super(owner, handler);
            this.callback = callback;
            this.dialogBuilder = dialogBuilder;
        }

        @Override
        protected void onResult(SearchFragment owner, int resultCode, Bundle resultData) {
            String logMessage = "SendFeedbackResultReceiver " + resultCode;
            switch (resultCode) {
                case 1:
                    this.dialogBuilder.dismiss();
                    ToastUtils.showToast((int) R.string.send_feedback_success);
                    if (this.callback != null) {
                        this.callback.invoke();
                    }
                    break;
                case 2:
                    this.dialogBuilder.hideLoading();
                    if (ResultUtils.hasNetworkError(resultData)) {
                        ToastUtils.showToast((int) R.string.network_exception_message);
                    } else if (resultData.getInt("com.baidu.cloudenterprise.ERROR", 0) == 2247) {
                        this.dialogBuilder.dismiss();
                        owner.showFeedbackTooMuchDialog(this.callback);
                    } else {
                        ToastUtils.showToast((int) R.string.network_exception_message);
                    }
                    break;
                default:
            }
        }
    }
}
