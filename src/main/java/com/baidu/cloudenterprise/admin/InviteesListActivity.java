/*
 * Lists invitees from the local database and lets the admin pass or delete them. onCreate starts
 * cursor loader 0, asks the server to refresh the list with mResultReceiver, and broadcasts that
 * the invite tips should hide. When the server call ends, onGetInviteesFinished sets mServerLoaded
 * and restarts the loader, and onLoadFinished then shows the list or the empty page. The status
 * button and the delete dialog send operations through mOperaResultReceiver. Its success path
 * refetches the list, so every successful change also comes back through the same reload.
 */
package com.baidu.cloudenterprise.admin;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.admin.api.model.InviteMemberInfo;
import com.baidu.cloudenterprise.base.BaseActivity;
import com.baidu.cloudenterprise.widget.EmptyView;
import com.baidu.cloudenterprise.widget.dialog.LoadingDialog;
import com.baidu.cloudenterprise.widget.pulldownlistview.PullWidgetListView;
import com.baidu.cloudenterprise.widget.titlebar.ICommonTitleBarClickListener;

public class InviteesListActivity extends BaseActivity
        implements LoaderManager.LoaderCallbacks<Cursor>,
        AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener,
        ICommonTitleBarClickListener {

    private static final String TAG = InviteesListActivity.class.getSimpleName();

    /**
     * Operation codes sent to the server call: the status button sends OPERA_PASS and the delete
     * dialog sends OPERA_DELETE.
     */
    public static final int OPERA_PASS = 0; // 通过
    public static final int OPERA_REFUSE = 1; // 拒绝
    public static final int OPERA_BLACKLIST = 2; // 黑名单
    public static final int OPERA_DELETE = 3; // 删除

    private PullWidgetListView mListView;
    private InviteesListAdapter mListAdapter;
    private EmptyView mEmptyView;

    private Dialog mProgressDialog;

    /**
     * Stays false until the first server fetch returns, so an empty local cache keeps the loading
     * view instead of showing the empty page.
     */
    private boolean mServerLoaded = false;

    /**
     * Both receivers are created with the activity; each Handler binds to the constructing
     * thread's looper, where results are then delivered.
     */
    InviteesListActivity$GetMembersResultReceiver mResultReceiver =
            new InviteesListActivity$GetMembersResultReceiver(this, new Handler());
    ResultReceiver mOperaResultReceiver = new InviteesListActivity$OperaResultReceiver(this, new Handler());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init data
        getSupportLoaderManager().initLoader(0, null, this);

        // 获取邀请列表
        com.baidu.cloudenterprise.admin.api.b.a(new com.baidu.cloudenterprise.base.api.d(this, mResultReceiver),
                com.baidu.cloudenterprise.admin.storage.db.b.b);
        // 发送广播 隐藏提示界面
        sendHideInviteTips();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_invite_list;
    }

    @Override
    protected void initView() {
        // 初始化标题栏
        initTitleBar();

        // init view
        mEmptyView = (EmptyView) findViewById(R.id.empty_view);
        mListView = (PullWidgetListView) findViewById(R.id.list);

        mListAdapter = new InviteesListAdapter(this);
        mListAdapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (view.getId() == R.id.status_btn) {
                    // bindView tags each status button with its row's member_id, so the tag
                    // identifies which invitee to pass.
                    String memberId = (String) view.getTag();
                    // 展示进度条，调接口
                    showLoadingDialog(R.string.dialog_invitte_message);
                    // 邀请接口
                    com.baidu.cloudenterprise.admin.api.b.a(new com.baidu.cloudenterprise.base.api.d(
                                                               InviteesListActivity.this, mOperaResultReceiver),
                                                               OPERA_PASS, memberId);
                }
            }
        });
        // The adapter's click listener is set before setAdapter, because newView attaches it to
        // each button when the button is inflated.
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);

        // show loading
        showLoadingView();
    }

    private void initTitleBar() {
        mTitleBar = new com.baidu.cloudenterprise.widget.titlebar.c(this, getWindow().getDecorView());
        mTitleBar.setBackLayoutVisible(true);
        mTitleBar.setCenterLabel(R.string.invite_list_title);
        mTitleBar.setTopTitleBarClickListener(this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Rows come from a content URI built from AccountManager.a().b(), with all columns,
        // selection b.a, and the newest ctime first.
        return new CursorLoader(this, com.baidu.cloudenterprise.admin.storage.db.b.a(AccountManager.a().b()),
                                null, com.baidu.cloudenterprise.admin.storage.db.b.a, null, "ctime DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mListAdapter.swapCursor(data);
        // 通过服务器接口加载第一页数据完成后才能做空白页
        if (mServerLoaded) {
            if (mListAdapter.isEmpty()) {
                setEmptyView();
            } else {
                hideEmptyView();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void onRightButtonClicked() {
    }

    @Override
    public void onBackButtonClicked() {
        finish();
    }

    public void onGetInviteesFinished(int result) {
        mServerLoaded = true;
        // Re-queries so that onLoadFinished runs again with mServerLoaded now true. The result
        // code is not used, so success and failure both end the loading and the pull-to-refresh
        // state.
        getSupportLoaderManager().restartLoader(0, null, this);
        mListView.onRefreshComplete(true);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Positions count the list's header views; with one header, position 3 maps to adapter row
        // 2.
        int index = position - mListView.getHeaderViewsCount();
        Cursor cursor = (Cursor) mListAdapter.getItem(index);
        if (cursor != null) {
            InviteMemberInfo info = new InviteMemberInfo();
            info.a(cursor);
            InviteesMemberActivity.startActivity(this, info);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        int index = position - mListView.getHeaderViewsCount();
        Cursor cursor = (Cursor) mListAdapter.getItem(index);
        if (cursor != null) {
            InviteMemberInfo info = new InviteMemberInfo();
            info.a(cursor);
            showDeleteDialog(info);
            // Returning true consumes the long press, so onItemClick does not also fire.
            return true;
        }
        return false;
    }

    /** 加载列表数据时 显示加载状态，空白页 */
    protected void showLoadingView() {
        mListView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.VISIBLE);
        mEmptyView.setLoading(R.string.loading);
    }

    public void setEmptyView() {
        mListView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.VISIBLE);
        mEmptyView.setLoadNoData(R.string.invitees_list_empty, R.drawable.message_empty_no_data);
    }

    public void hideEmptyView() {
        mListView.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.GONE);
    }

    /** 删除邀请成员 */
    private void showDeleteDialog(final InviteMemberInfo info) {
        com.baidu.cloudenterprise.widget.dialog.b dialog = new com.baidu.cloudenterprise.widget.dialog.b();
        // When info.h is 0, the dialog gets the delete-invitees title and the delete-content text.
        // Otherwise titleId stays -1 and the delete-invitees string becomes the content.
        int titleId = -1;
        int contentId;
        if (info.h == 0) {
            contentId = R.string.dialog_delete_content;
            titleId = R.string.dialog_delete_invitees;
        } else {
            contentId = R.string.dialog_delete_invitees;
        }
        dialog.a(this, titleId, contentId,
                R.string.dialog_delete_confirm,
                R.string.cancel);
        dialog.a(new com.baidu.cloudenterprise.widget.dialog.b.a() {

            @Override
            public void onOkClicked() {
                // 展示菊花，调接口
                showLoadingDialog(R.string.dialog_delete_message);
                // The progress dialog is shown before the call and is hidden by the opera receiver
                // when the result arrives.
                com.baidu.cloudenterprise.admin.api.b.a(new com.baidu.cloudenterprise.base.api.d(
                                                           InviteesListActivity.this, mOperaResultReceiver),
                                                           OPERA_DELETE, info.c);
            }
        });
    }

    /**
     * 隐藏邀请链接的提示界面
     */
    private void sendHideInviteTips() {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        // The broadcast stays within this app through LocalBroadcastManager and carries
        // extra_show_tips set to false.
        Intent intent = new Intent("com.baidu.cloudenterprise.ACTION_SHOW_INVITE_TIPS").putExtra(
                "extra_show_tips",
                false);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * 显示正在处理的dialog
     */
    final void showLoadingDialog(int messageId) {
        // A new dialog is created only when none is showing, so repeated taps do not stack
        // dialogs.
        if (mProgressDialog == null || !mProgressDialog.isShowing()) {
            mProgressDialog = LoadingDialog.show(this, messageId);
            if (mProgressDialog != null) {
                // Returning true for the back key swallows it, so the dialog cannot be cancelled
                // while an operation is running.
                mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // disable BACK key when show progress dialog
                        return keyCode == KeyEvent.KEYCODE_BACK;
                    }
                });
            }
        }
    }

    /**
     * 关闭正在处理的dialog，关闭时的异常只记录日志
     */
    final void dismissLoadingDialog() {
        // dismiss can throw, for example IllegalArgumentException when the window is no longer
        // attached; such errors are only logged.
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
            com.baidu.cloudenterprise.kernel.a.e.d(TAG, e.getMessage(), e);
        } catch (Exception e) {
            com.baidu.cloudenterprise.kernel.a.e.d(TAG, e.getMessage(), e);
        }
    }
}
