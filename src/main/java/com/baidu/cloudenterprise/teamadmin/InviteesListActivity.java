package com.baidu.cloudenterprise.teamadmin;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.base.BaseActivity;
import com.baidu.cloudenterprise.base.ErrorCodeHandler;
import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.base.api.ResultUtils;
import com.baidu.cloudenterprise.kernel.util.WeakRefResultReceiver;
import com.baidu.cloudenterprise.statistics.StatisticsReporter;
import com.baidu.cloudenterprise.teamadmin.api.TeamAdminJobs;
import com.baidu.cloudenterprise.teamadmin.api.model.InviteMemberInfo;
import com.baidu.cloudenterprise.teamadmin.storage.db.Invitees;
import com.baidu.cloudenterprise.widget.EmptyView;
import com.baidu.cloudenterprise.widget.ToastUtils;
import com.baidu.cloudenterprise.widget.dialog.BaseDialogBuilder;
import com.baidu.cloudenterprise.widget.dialog.LoadingDialog;
import com.baidu.cloudenterprise.widget.pulldownlistview.PullWidgetListView;
import com.baidu.cloudenterprise.widget.titlebar.CommonTitleBar;
import com.baidu.cloudenterprise.widget.titlebar.ICommonTitleBarClickListener;

/**
 * Shows invitees from the local database through a CursorLoader and refreshes that table from the
 * server.
 */
public class InviteesListActivity extends BaseActivity
        implements LoaderManager.LoaderCallbacks<Cursor>,
        AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener,
        ICommonTitleBarClickListener {

    public static final int OPERA_PASS = 0; // 通过
    public static final int OPERA_REFUSE = 1; // 拒绝
    public static final int OPERA_BLACKLIST = 2; // 黑名单
    public static final int OPERA_DELETE = 3; // 删除

    private PullWidgetListView mListView;
    private InviteesListAdapter mListAdapter;
    private EmptyView mEmptyView;

    private Dialog mProgressDialog;

    /**
     * Stays false until the first server response so an empty local table is not shown as an empty
     * page too early.
     */
    private boolean mServerLoaded = false;

    /**
     * Package-visible so the operation receiver can reuse it to fetch the list again after a
     * change.
     */
    GetMembersResultReceiver mResultReceiver = new GetMembersResultReceiver(this, new Handler());
    ResultReceiver mOperaResultReceiver = new OperaResultReceiver(this, new Handler());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init data
        getSupportLoaderManager().initLoader(0, null, this);

        // 获取邀请列表
        TeamAdminJobs.enqueueGroupUsers(new ApiParams(this, mResultReceiver), Invitees.statuses);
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
        // Only the status button reacts; its tag carries the member id set in the adapter's
        // bindView.
        mListAdapter.setOnClickListener(new PassButtonClickListener(this));
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);

        // show loading
        showLoadingView();
    }

    private void initTitleBar() {
        mTitleBar = new CommonTitleBar(this, getWindow().getDecorView());
        mTitleBar.setBackLayoutVisible(true);
        mTitleBar.setCenterLabel(R.string.invite_list_title);
        mTitleBar.setTopTitleBarClickListener(this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Rows for the current account only, newest first by ctime.
        return new CursorLoader(this, Invitees.buildUri(AccountManager.getInstance().getUserName()),
                                null, Invitees.statusSelection, null, "ctime DESC");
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
        // Set on every server result, success or failure, so the empty page can appear even when
        // the fetch failed.
        mServerLoaded = true;
        // Restarting re-queries the table so rows written by the server call show up.
        getSupportLoaderManager().restartLoader(0, null, this);
        mListView.onRefreshComplete(true);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // List positions count header views, so they are subtracted to get the adapter index.
        int index = position - mListView.getHeaderViewsCount();
        Cursor cursor = (Cursor) mListAdapter.getItem(index);
        if (cursor != null) {
            InviteMemberInfo info = new InviteMemberInfo();
            info.readFromCursor(cursor);
            InviteesMemberActivity.startActivity(this, info);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        int index = position - mListView.getHeaderViewsCount();
        Cursor cursor = (Cursor) mListAdapter.getItem(index);
        if (cursor != null) {
            InviteMemberInfo info = new InviteMemberInfo();
            info.readFromCursor(cursor);
            showDeleteDialog(info);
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
        BaseDialogBuilder dialog = new BaseDialogBuilder();
        // Left at -1 when status is non-zero.
        int titleId = -1;
        int contentId;
        // Only when status is 0 does the dialog get a title.
        if (info.status == 0) {
            contentId = R.string.dialog_delete_content;
            titleId = R.string.dialog_delete_invitees;
        } else {
            contentId = R.string.dialog_delete_invitees;
        }
        dialog.createDialog(this, titleId, contentId,
                R.string.dialog_delete_confirm,
                R.string.cancel);
        dialog.setListener(new DeleteInviteeDialogListener(this, info));
    }

    /**
     * 隐藏邀请链接的提示界面
     */
    private void sendHideInviteTips() {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        Intent intent = new Intent("com.baidu.cloudenterprise.ACTION_SHOW_INVITE_TIPS").putExtra(
                "extra_show_tips",
                false);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * 显示正在处理的dialog
     */
    final void showLoadingDialog(int messageId) {
        // A new dialog is created only when none is showing, so repeated taps never stack dialogs.
        if (mProgressDialog == null || !mProgressDialog.isShowing()) {
            mProgressDialog = LoadingDialog.show(this, messageId);
            if (mProgressDialog != null) {
                // disable BACK key when show progress dialog
                mProgressDialog.setOnKeyListener(new InviteesBackKeyListener(this));
            }
        }
    }

    /**
     * 关闭正在处理的dialog，关闭时的异常被忽略
     */
    final void dismissLoadingDialog() {
        // Exceptions from dismissing, such as a window already gone, never crash the activity.
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Passes the list-fetch result code to the activity, which refreshes regardless of its value.
     */
    static class GetMembersResultReceiver extends WeakRefResultReceiver<InviteesListActivity> {

        GetMembersResultReceiver(InviteesListActivity target, Handler handler) {
            super(target, handler);
        }

        @Override
        protected void onResult(InviteesListActivity target, int resultCode,
                Bundle resultData) {

            // Skip once the activity is gone or closing.
            if (target == null || target.isFinishing()) {
                return;
            }

            target.onGetInviteesFinished(resultCode);
        }
    }

    /**
     * Handles the result of approve and delete requests made from the invitee list.
     */
    static class OperaResultReceiver extends WeakRefResultReceiver<InviteesListActivity> {

        OperaResultReceiver(InviteesListActivity target, Handler handler) {
            super(target, handler);
        }

        @Override
        protected void onResult(InviteesListActivity target, int resultCode, Bundle resultData) {
            if (target == null || target.isFinishing()) {
                return;
            }
            // The progress dialog is closed first, whatever the outcome.
            target.dismissLoadingDialog();
            // On success this holds the operation code (OPERA_PASS or OPERA_DELETE); on failure
            // the same key is read again as a sub-error.
            int result = resultData.getInt("com.baidu.cloudenterprise.RESULT");
            if (resultCode == 1) {
                // 再拉取一次邀请列表
                TeamAdminJobs.enqueueGroupUsers(new ApiParams(target, target.mResultReceiver),
                        Invitees.statuses);
                if (result == OPERA_PASS) {
                    // 审批通过，刷新成员列表并记录统计事件
                    TeamAdminJobs.enqueueMemberRefresh(new ApiParams(target, null));
                    StatisticsReporter.getInstance().record("invitees_pass_success");
                } else if (result == OPERA_DELETE) {
                    // 记录删除成功的统计事件
                    StatisticsReporter.getInstance().record("invitees_delete_success");
                }
            } else {
                // A network failure gets its own toast and skips the error-code handling.
                if (ResultUtils.hasNetworkError(resultData)) {
                    ToastUtils.showToast(R.string.network_exception_message);
                } else if (resultData.containsKey("com.baidu.cloudenterprise.ERROR")) {
                    int error = resultData.getInt("com.baidu.cloudenterprise.ERROR");
                    int subError = resultData.getInt("com.baidu.cloudenterprise.RESULT");
                    int subError2 = resultData.getInt("com.baidu.cloudenterprise.RESULT_2");
                    ErrorDialogHelper handler = new ErrorDialogHelper(target);
                    // The generic failure toast shows only when both calls return false.
                    if (!handler.showErrorDialog(error, subError, subError2)
                            && !ErrorCodeHandler.handleErrorCode(error)) {
                        ToastUtils.showToast(R.string.toast_invite_fail);
                    }
                } else {
                    ToastUtils.showToast(R.string.toast_invite_fail);
                }
            }
        }
    }
}
