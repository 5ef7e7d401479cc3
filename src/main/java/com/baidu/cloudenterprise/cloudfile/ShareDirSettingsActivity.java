/*
 * Screen for setting who a shared directory is shared with, and with which permission. onCreate
 * reads the directory id and share value from the intent, shows a loading state, and queues a
 * member cache update whose outcome goes to GetUsersResultReceiver. It also starts a CursorLoader
 * over the current user's ShareMembers table. Each load result rebuilds three groups (edit, upload
 * and view) and switches between a set page and an edit page. That switch also sets
 * mIsNoShareMember, which onBackPressed reads. onDestroy clears the member table.
 */
package com.baidu.cloudenterprise.cloudfile;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.base.BaseActivity;
import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.cloudfile.api.FileTaskDispatcher;
import com.baidu.cloudenterprise.cloudfile.api.model.ShareUserItemInfo;
import com.baidu.cloudenterprise.kernel.device.display.DisplayUtil;
import com.baidu.cloudenterprise.kernel.util.WeakRefResultReceiver;
import com.baidu.cloudenterprise.statistics.StatisticsReporter;
import com.baidu.cloudenterprise.teamadmin.TeamMemberListActivity;
import com.baidu.cloudenterprise.teamadmin.storage.db.ShareMembers;
import com.baidu.cloudenterprise.teamadmin.storage.db.TeamMemberDb;
import com.baidu.cloudenterprise.widget.EmptyView;
import com.baidu.cloudenterprise.widget.MemberItemsView;
import com.baidu.cloudenterprise.widget.ToastUtils;
import com.baidu.cloudenterprise.widget.dialog.BaseDialogBuilder;
import com.baidu.cloudenterprise.widget.titlebar.CommonTitleBar;
import com.baidu.cloudenterprise.widget.titlebar.ICommonTitleBarClickListener;

import java.util.ArrayList;

/**
 * 共享目录设置页面
 */
public class ShareDirSettingsActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener,
        ICommonTitleBarClickListener {

    /**
     * EXTRA_OPERATION_DIR_ID and EXTRA_FILE_SHARE are read here and also passed on to
     * EditMemberPermissionListActivity.
     */
    public static final String EXTRA_OPERATION_ID = "extra_operation_id";
    public static final String EXTRA_OPERATION_DIR_ID = "extra_operation_dir_id";
    public static final String EXTRA_FILE_SHARE = "extra_file_share";
    public static final String EXTRA_SHOW_DIALOG = "extra_show_dialog";

    private LinearLayout mPermissionParentLayout;
    private MemberItemsView mEditMembersView;
    private MemberItemsView mUploadMembersView;
    private MemberItemsView mViewMembersView;

    private TextView mCancelShareView;

    /**
     * Share value taken from the intent (0 when absent) and forwarded unchanged to the member
     * picker and the permission list.
     */
    int mShare = 0;
    /**
     * Package-visible so GetUsersResultReceiver can hide it after a code 1 result.
     */
    EmptyView mEmptyView;
    /**
     * Directory id from EXTRA_OPERATION_DIR_ID, 0 when absent. Used for the cache update and
     * passed to both member screens.
     */
    long mFid = 0;
    /**
     * Defaults to 13 when the extra is missing. onBackPressed compares it with 13 to decide
     * whether to record set_share_dir_success.
     */
    private int mOperateId;
    /**
     * Set to true by showSetPage and to false by showEditPage, so it reflects the most recent
     * loader result.
     */
    private boolean mIsNoShareMember = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent();
        showLoading();
        getSharedUsers();
        getSupportLoaderManager().initLoader(0, null, this);
    }

    private void handleIntent() {
        Intent intent = getIntent();
        mOperateId = intent.getIntExtra(EXTRA_OPERATION_ID, 13);
        mFid = intent.getLongExtra(EXTRA_OPERATION_DIR_ID, 0);
        mShare = intent.getIntExtra(EXTRA_FILE_SHARE, 0);
    }

    /**
     * 启动成员列表获取接口
     */
    final void getSharedUsers() {
        // The Handler is created on the thread running onCreate, so the receiver's callbacks are
        // posted back to that thread.
        ApiParams cloudFileInternalParams = new ApiParams(this,
                new ShareDirSettingsActivity$GetUsersResultReceiver(this, new Handler()));
        FileTaskDispatcher.enqueueCacheUpdate(cloudFileInternalParams, mFid, 1);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_share_dir_settings;
    }

    @Override
    protected void initView() {
        initTitleBar();
        mPermissionParentLayout = (LinearLayout) findViewById(R.id.permission_parent_layout);
        initMemberItemsView();
        mCancelShareView = (TextView) findViewById(R.id.cancel_share);
        mCancelShareView.setOnClickListener(this);

        mEmptyView = (EmptyView) this.findViewById(R.id.empty_view);
        // Tapping refresh on the error page is handled by ShareUsersClickListener.
        mEmptyView.setRefreshListener(new ShareUsersClickListener(this));
    }

    private void showLoading() {
        mEmptyView.setVisibility(View.VISIBLE);
        mEmptyView.setLoading(R.string.loading);
    }

    /**
     * Package-visible so GetUsersResultReceiver can switch to the error page after a code 2
     * result.
     */
    final void showErrorPage() {
        mEmptyView.setVisibility(View.VISIBLE);
        mEmptyView.setLoadError(R.string.get_share_members_failed, R.drawable.empty_error);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    
    /**
     * Read only by DeleteShareUserResultReceiver, which dismisses it when it is showing. A null
     * value is tolerated there.
     */
    Dialog mCancelLoadingDialog;

    private void initTitleBar() {
        mTitleBar = new CommonTitleBar(this, this.getWindow().getDecorView());
        mTitleBar.setRightEnable(true);
        mTitleBar.setRightLabel(R.string.permission_description);
        mTitleBar.setCenterLabel(R.string.set_share_page_title);
        mTitleBar.setBackLayoutVisible(true);
        mTitleBar.setTopTitleBarClickListener(this);
    }

    /**
     * The three views are created once. Each load result removes them from mPermissionParentLayout
     * and adds them back, so they must not be recreated per load.
     */
    private void initMemberItemsView() {
        mEditMembersView = new MemberItemsView(this);
        mEditMembersView.setTextInfo(R.string.edit_members);
        mEditMembersView
                .setOperateButtonInfo(R.string.click_to_add_edit_members,
                        R.drawable.permission_edit_icon);
        mEditMembersView
                .setOnShareMembersViewClickListener(new ShareMembersEditListener(this));

        mUploadMembersView = new MemberItemsView(this);
        mUploadMembersView.setTextInfo(R.string.upload_members);
        mUploadMembersView
                .setOperateButtonInfo(R.string.click_to_add_upload_members,
                        R.drawable.permission_upload_icon);
        mUploadMembersView
                .setOnShareMembersViewClickListener(new ShareMembersUploadListener(this));

        mViewMembersView = new MemberItemsView(this);
        mViewMembersView.setTextInfo(R.string.view_members);
        mViewMembersView
                .setOperateButtonInfo(R.string.click_to_add_view_members, R.drawable.permission_view_icon);
        mViewMembersView
                .setOnShareMembersViewClickListener(new ShareMembersViewListener(this));
    }

    /**
     * 进入选择成员的页面
     *
     * @param operation 操作方式：编辑、上传、浏览
     */
    final void gotoAddShareUser(int operation, boolean showAll) {
        // The directory id and share value both come from the intent; operation and showAll come
        // from the caller.
        TeamMemberListActivity.startActivity(this, mFid, operation, mShare, showAll);
    }

    /**
     * 进入成员权限列表页面
     *
     * @param operation 操作方式：编辑、上传、浏览
     */
    final void gotoShareUserList(int operation) {
        Intent intent = new Intent(this, EditMemberPermissionListActivity.class);
        // The operation goes under a literal key rather than one of this class's constants, so the
        // receiving screen must read "extra_param_oper".
        intent.putExtra("extra_param_oper", operation);
        intent.putExtra(EXTRA_OPERATION_DIR_ID, mFid);
        intent.putExtra(EXTRA_FILE_SHARE, mShare);
        startActivity(intent);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel_share:
                cancelShare();
                break;
            default:
                break;
        }
    }

    /**
     * 取消共享
     */
    private void cancelShare() {
        StatisticsReporter.getInstance().record("cancel_share_dir_click");
        // The dialog only asks for confirmation; CancelShareDirListener handles the buttons and
        // receives the dialog so it can act on it.
        BaseDialogBuilder builder = new BaseDialogBuilder();
        Dialog dialog = builder.createDialog(this,
                R.string.dialog_cancel_share_title,
                R.string.dialog_cancel_share_content,
                R.string.dialog_sure_to_cancel,
                R.string.dialog_cancel_next_time);
        builder.setListener(new CancelShareDirListener(this, dialog));
    }

    /**
     * 权限说明
     */
    @Override
    public void onRightButtonClicked() {
        StatisticsReporter.getInstance().record("permission_description_click");
        startActivity(new Intent(this, PermissionDescriptionActivity.class));
    }

    /**
     * 返回上一页
     */
    @Override
    public void onBackButtonClicked() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // The leave dialog appears only when the last load found no members and the caller asked
        // for it. Otherwise leaving with members present under operation 13 records a success
        // event first.
        if (mIsNoShareMember && getIntent().getBooleanExtra(EXTRA_SHOW_DIALOG, false)) {
            showBackDialog();
        } else {
            if (mOperateId == 13 && !mIsNoShareMember) {
                StatisticsReporter.getInstance()
                        .record("set_share_dir_success");
            }
            super.onBackPressed();
        }
    }

    /**
     * 返回上一页的弹出框
     */
    private void showBackDialog() {
        BaseDialogBuilder builder = new BaseDialogBuilder();
        Dialog dialog = builder.createDialog(this,
                R.string.dialog_no_member_add_title,
                R.string.dialog_no_member_add_content,
                R.string.dialog_add_member_now,
                R.string.dialog_cancel_add_member);
        builder.setListener(new ShareDirExitListener(this, dialog));
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The table is per user name, so the rows shown are those stored for the account that is
        // signed in.
        Uri teamMemberDbUri = ShareMembers.buildUri(AccountManager.getInstance().getUserName());
        // No projection or selection is given, so every row and column of that user's table is
        // loaded.
        return new CursorLoader(this,
                teamMemberDbUri,
                null,
                null,
                null,
                "type ASC,_id DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        getMemberItems(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // On reset the null cursor produces the set page with empty groups, so nothing keeps a
        // reference to the old cursor.
        getMemberItems(null);
    }

    /**
     * 显示编辑权限页的UI处理
     */
    private void showEditPage() {
        // Clearing the parent here and in showSetPage comes before getMemberItems adds the three
        // views again. Without it, addView would fail because the views would still have a parent.
        mCancelShareView.setVisibility(View.VISIBLE);
        mPermissionParentLayout.removeAllViews();
        mIsNoShareMember = false;
    }

    /**
     * 显示设置权限页的UI处理
     */
    private void showSetPage() {
        mPermissionParentLayout.removeAllViews();
        mCancelShareView.setVisibility(View.GONE);
        mIsNoShareMember = true;
    }

    /**
     * 从Cursor获取可编辑、可上传、可浏览列表
     *
     * @param cursor 从数据库的查询中获取的共享成员
     */
    private void getMemberItems(Cursor cursor) {
        ArrayList<ShareUserItemInfo> editList = new ArrayList<ShareUserItemInfo>();
        ArrayList<ShareUserItemInfo> uploadList = new ArrayList<ShareUserItemInfo>();
        ArrayList<ShareUserItemInfo> viewList = new ArrayList<ShareUserItemInfo>();
        int editCount = 0;
        int uploadCount = 0;
        int viewCount = 0;
        // A null or empty cursor gives the set page: the cancel button is hidden and all three
        // groups are added empty.
        if (cursor == null || cursor.getCount() == 0) {
            showSetPage();
        } else {
            showEditPage();
            // The loader hands the same cursor back when the screen comes to the front again.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                int type = cursor.getInt(cursor.getColumnIndex("type"));
                int shareOper = cursor.getInt(cursor
                        .getColumnIndex("share_oper"));
                String name = cursor.getString(cursor.getColumnIndex("name"));

                // A person counts as 1, while a group row (type 1) adds its group_member_count.
                // For example, one person plus a group of 5, both with share_oper 1, give viewList
                // size 2 and viewCount 6.
                int count = 1;
                ShareUserItemInfo shareUser = new ShareUserItemInfo();
                if (type == 1) {
                    shareUser.setGroup(true);
                    count = cursor.getInt(cursor.getColumnIndex(
                            "group_member_count"));
                } else {
                    shareUser.setGroup(false);
                }
                shareUser.setName(name);
                // share_oper 1, 2 and 3 fill the view, upload and edit groups. Rows with any other
                // value are read but shown in no group.
                switch (shareOper) {
                    case 1:
                        viewList.add(shareUser);
                        viewCount += count;
                        break;
                    case 2:
                        uploadList.add(shareUser);
                        uploadCount += count;
                        break;
                    case 3:
                        editList.add(shareUser);
                        editCount += count;
                        break;
                    default:
                        break;
                }
            }
        }
        int marginTop = DisplayUtil.dpToPx(12);
        int marginBottom = DisplayUtil.dpToPx(3);
        // All three views share one LayoutParams with a 12 dp top margin and a 3 dp bottom margin.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = marginTop;
        params.bottomMargin = marginBottom;
        // Every view gets its list even when it is empty, so the members from a previous load are
        // replaced.
        mEditMembersView.setMemberItems(editList);
        mUploadMembersView.setMemberItems(uploadList);
        mViewMembersView.setMemberItems(viewList);
        // Non-empty groups are added first, in edit, upload, view order, and empty groups follow
        // in the same order. With only view members, the order becomes view, edit, upload. Only
        // non-empty groups receive a member count.
        if (editList.size() > 0) {
            mEditMembersView
                    .setChildNum(getResources().getString(R.string.permission_members_number,
                            editCount));
            mPermissionParentLayout.addView(mEditMembersView, params);
        }
        if (uploadList.size() > 0) {
            mUploadMembersView
                    .setChildNum(getResources().getString(R.string.permission_members_number,
                            uploadCount));
            mPermissionParentLayout.addView(mUploadMembersView, params);
        }
        if (viewList.size() > 0) {
            mViewMembersView.setChildNum(getResources().getString(R.string.permission_members_number,
                    viewCount));
            mPermissionParentLayout.addView(mViewMembersView, params);
        }
        if (editList.size() == 0) {
            mPermissionParentLayout.addView(mEditMembersView, params);
        }
        if (uploadList.size() == 0) {
            mPermissionParentLayout.addView(mUploadMembersView, params);
        }
        if (viewList.size() == 0) {
            mPermissionParentLayout.addView(mViewMembersView, params);
        }
    }

    @Override
    protected void onDestroy() {
        // Member rows are removed from this user's table when the screen is destroyed, so a later
        // visit shows the members fetched for that visit.
        super.onDestroy();
        // 清除数据库中的数据
        TeamMemberDb teamMemberDb = new TeamMemberDb(AccountManager.getInstance().getUserName());
        teamMemberDb.clearMembers(this);
    }

    /**
     * 取消共享回调
     */
    static class DeleteShareUserResultReceiver extends
            WeakRefResultReceiver {

        @Override
        protected void onResult(Object result, int resultCode,
                Bundle resultData) {
            this.onCancelShareResult((ShareDirSettingsActivity)result, resultCode);
        }

        public DeleteShareUserResultReceiver(ShareDirSettingsActivity activity, Handler handler) {
            super(activity, handler);
        }

        protected void onCancelShareResult(ShareDirSettingsActivity activity, int resultCode) {
            if (activity != null && !activity.isFinishing()) {
                // Any showing cancel dialog is dismissed before the code is examined, so it closes
                // for every code, including unknown ones.
                if (activity.mCancelLoadingDialog != null && activity.mCancelLoadingDialog.isShowing()) {
                    activity.mCancelLoadingDialog.dismiss();
                }
                switch (resultCode) {
                    // Code 1 toasts, records cancel_share_dir_success and closes the screen. Code
                    // 2 only toasts and leaves the screen open.
                    case 1:
                        ToastUtils.showToast(R.string.toast_canceled_share_dir);
                        StatisticsReporter.getInstance()
                                .record("cancel_share_dir_success");
                        activity.finish();
                        break;
                    case 2:
                        ToastUtils.showToast(R.string.cancel_share_failed);
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
