/*
 * Picks members from a searchable list to share a file with, holding the current picks in a
 * SelectMemberPresenter that is registered as the callbacks for loader 1. The list reads a cursor
 * from a pick URI built from the signed-in user name and the operation type. Each pick, unpick or
 * delete notifies that URI so cursors registered on it can reload. Confirming shares the file
 * through the presenter when a file id was passed, and onAddMemberFinished returns RESULT_OK to
 * the caller.
 */
package com.baidu.cloudenterprise.teamadmin;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.cloudfile.api.model.ShareUserItemInfo;
import com.baidu.cloudenterprise.statistics.StatisticsReporter;
import com.baidu.cloudenterprise.teamadmin.storage.db.SearchMembers;
import com.baidu.cloudenterprise.widget.ToastUtils;

public class PickSearchMemberListActivity extends SearchMemberListActivity implements ISelectMemberView,
        OnSelectViewClickListener {

    private static final String TAG = PickSearchMemberListActivity.class.getSimpleName();
    public static final String EXTRA_OPER_TYPE = "EXTRA_OPER_TYPE";
    public static final String EXTRA_FILE_ID = "EXTRA_FILE_ID";
    public static final String EXTRA_SHARE = "EXTRA_SHARE";

    private SelectMemberPresenter mPresenter;
    private int mOperType;
    private SelectedMembersLayout mTeamLayout;
    private View mBottomEmptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing operation type falls back to 1, which also decides the pick URI used for
        // loading and notifying.
        mOperType = getIntent().getIntExtra(EXTRA_OPER_TYPE, 1);
        mPresenter = new SelectMemberPresenter(this);
        // The presenter is created first because it is the callbacks object handed to loader 1.
        getSupportLoaderManager().initLoader(1, null, mPresenter);
        StatisticsReporter.getInstance().record("pick_search_members");
    }

    @Override
    public void initView() {
        super.initView();
        mTeamLayout = (SelectedMembersLayout) findViewById(R.id.selected_view);
        mBottomEmptyView = findViewById(R.id.bottom_empty_view);
        mTeamLayout.setOnSelectViewClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Adapter positions exclude list headers; with one header, a click at list position 3
        // reads adapter item 2.
        position -= mListView.getHeaderViewsCount();
        Cursor cursor = (Cursor) mListAdapter.getItem(position);
        // 不能添加自己
        if (cursor.getLong(cursor.getColumnIndex("uk")) == AccountManager.getInstance().getUk()) {
            ToastUtils.showToast(R.string.selected_file_owner);
            return;
        }
        int added = cursor.getInt(cursor.getColumnIndex("added"));
        if (added == 1) {
            // 成员已存在
            return;
        }
        ShareUserItemInfo user = new ShareUserItemInfo();
        user.mId = cursor.getLong(cursor.getColumnIndex("uk"));
        user.mName = cursor.getString(cursor.getColumnIndex("uname"));
        int selected = cursor.getInt(cursor.getColumnIndex("selected"));
        // An unselected row is added and the search is cleared and restarted; a selected row is
        // removed, so a second click on the same row undoes the pick.
        if (selected != 1) {
            mPresenter.addSelected(user);
            mSearchBox.setText("");
            startSearch();
            hideSoftKeyboard();
        } else {
            mPresenter.removeSelected(user.mId);
        }
        // Runs after both branches so the list and selection reflect the new state.
        notifySelectedChanged();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_pick_search_member_list;
    }

    @Override
    protected void initListAdapter() {
        mListAdapter = new SelectMemberCursorAdapter(this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Loads from the same pick URI that notifySelectedChanged notifies.
        return new CursorLoader(this, SearchMembers.buildPickUri(AccountManager.getInstance().getUserName(), mOperType), null, null, null, null);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Resets for loader 1, the presenter's loader, are not passed to the superclass.
        if (loader.getId() != 1) {
            super.onLoaderReset(loader);
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void onItemDelete(long uk) {
        // Called from the selected-members layout; after removal the pick URI is notified just
        // like a list click.
        mPresenter.removeSelected(uk);
        notifySelectedChanged();
    }

    @Override
    public void onConfirmClick() {
        // A file id of 0, the default when the extra is absent, makes confirming do nothing; the
        // share flag defaults to 0.
        long fileId = getIntent().getLongExtra(EXTRA_FILE_ID, 0);
        if (0 != fileId) {
            mPresenter.shareFile(fileId, getIntent().getIntExtra(EXTRA_SHARE, 0));
        }
    }

    private void notifySelectedChanged() {
        // Notifies the pick URI with no specific observer.
        getContentResolver().notifyChange(SearchMembers.buildPickUri(AccountManager
                .getInstance().getUserName(), mOperType), null);
    }

    public static void startActivity(Activity activity, long fileId, int operType, int share) {
        Intent intent = new Intent(activity, PickSearchMemberListActivity.class);
        intent.putExtra(EXTRA_OPER_TYPE, operType);
        intent.putExtra(EXTRA_FILE_ID, fileId);
        intent.putExtra(EXTRA_SHARE, share);
        // Request code 0; the caller learns of success through RESULT_OK set in
        // onAddMemberFinished.
        activity.startActivityForResult(intent, 0);
    }

    @Override
    public void onAddMemberFinished() {
        // RESULT_OK is set before finishing so the launching activity receives it.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public SelectedMembersLayout getSelectedView() {
        return mTeamLayout;
    }

    @Override
    public int getOperType() {
        return mOperType;
    }

    @Override
    public View getBottomEmptyView() {
        return mBottomEmptyView;
    }
}
