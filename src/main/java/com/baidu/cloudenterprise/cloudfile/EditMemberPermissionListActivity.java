/*
 * Lists the teams and single members that hold one permission level on a shared directory (mOper:
 * 3 edit, 2 upload, 1 view) and lets the user change a member's level, remove a member or add new
 * members. onCreate reads the directory id, share value and level from the intent, asks the server
 * to refresh the shared users, and starts two cursor loaders over the local ShareMembers table,
 * one per member type. Their cursors fill the two groups of an expandable list.
 * setCurrentOperateItem stores the row being acted on, and ShareMemberOperatePresenter, which gets
 * this activity as its view, can read it through getCurrentOperateItem. Popup choices are sent to
 * that presenter and also recorded with StatisticsReporter.
 */
package com.baidu.cloudenterprise.cloudfile;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ExpandableListView;

import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.base.BaseActivity;
import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.cloudfile.api.FileTaskDispatcher;
import com.baidu.cloudenterprise.cloudfile.api.model.ShareUserItemInfo;
import com.baidu.cloudenterprise.statistics.StatisticsReporter;
import com.baidu.cloudenterprise.teamadmin.TeamMemberListActivity;
import com.baidu.cloudenterprise.teamadmin.storage.db.ShareMembers;
import com.baidu.cloudenterprise.widget.BasePopupMenu;
import com.baidu.cloudenterprise.widget.EmptyView;
import com.baidu.cloudenterprise.widget.PopupMenuItem;
import com.baidu.cloudenterprise.widget.SingleChoicePopupMenu;
import com.baidu.cloudenterprise.widget.titlebar.CommonTitleBar;
import com.baidu.cloudenterprise.widget.titlebar.ICommonTitleBarClickListener;

public class EditMemberPermissionListActivity extends BaseActivity
    implements LoaderManager.LoaderCallbacks<Cursor>, IShareMemberView, BasePopupMenu.IPopupWindowItemClickListener, ICommonTitleBarClickListener
{

    public EditMemberPermissionListActivity()
    {
    }

    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        Intent intent = getIntent();
        // If the extra is missing, 0 is used as the directory id, and that 0 goes into the refresh
        // request and every presenter call.
        mFid = intent.getLongExtra("extra_operation_dir_id", 0L);
        mShare = intent.getIntExtra("extra_file_share", 0);
        mOper = intent.getIntExtra("extra_param_oper", 0);
        // mTitleBar is created by initTitleBar from initView, so it must already exist at this
        // point. An mOper outside 1–3 leaves the centre label unchanged.
        if(mOper == 3)
            mTitleBar.setCenterLabel(com.baidu.cloudenterprise.R.string.edit_members);
        else
        if(mOper == 2)
            mTitleBar.setCenterLabel(com.baidu.cloudenterprise.R.string.upload_members);
        else
        if(mOper == 1)
            mTitleBar.setCenterLabel(com.baidu.cloudenterprise.R.string.view_members);
        // The loading view is shown before the loaders start. The local rows may appear first, and
        // the refresh receiver later re-evaluates the empty state.
        getSharedUsers();
        // Loader 0 (TEAM_GROUP_LOADER_ID) queries type=1 rows and loader 1
        // (SINGLE_PERSON_GROUP_LOADER_ID) queries type=0 rows; see onCreateLoader.
        getSupportLoaderManager().initLoader(0, null, this);
        getSupportLoaderManager().initLoader(1, null, this);
        // The presenter is only used by popup item clicks, so it is created after the loaders
        // start.
        mPresenter = new ShareMemberOperatePresenter(this);
    }

    protected int getLayoutId()
    {
        return com.baidu.cloudenterprise.R.layout.activity_edit_member_list;
    }

    final void getSharedUsers()
    {
        showLoadingView();
        // The result comes back to GetUsersResultReceiver on a Handler bound to the calling
        // thread's looper, here the main thread because this runs from onCreate.
        FileTaskDispatcher.enqueueCacheUpdate(new ApiParams(this, new EditMemberPermissionListActivity$GetUsersResultReceiver(this, new Handler())), mFid, 1);
    }

    protected void initView()
    {
        initTitleBar();
        mExpandableListView = (ExpandableListView)findViewById(com.baidu.cloudenterprise.R.id.edit_members_list);
        int ai[] = new int[2];
        ai[0] = com.baidu.cloudenterprise.R.string.current_permission_teams;
        ai[1] = com.baidu.cloudenterprise.R.string.current_permission_members;
        // The two string ids are the group headers, in group order 0 and 1.
        mListAdapter = new ShareMembersListAdapter(this, ai);
        mListAdapter.setOnClickListener(new EditMemberItemClickListener(this));
        mExpandableListView.setAdapter(mListAdapter);
        mExpandableListView.setOnChildClickListener(new EditMemberChildClickListener(this));
        mExpandableListView.setOnGroupClickListener(new EditMemberGroupClickListener(this));
        mEmptyView = (EmptyView)findViewById(com.baidu.cloudenterprise.R.id.empty_view);
        // When the empty view's refresh is triggered, the listener gets this activity and can
        // request the shared users again.
        mEmptyView.setRefreshListener(new EditMemberSharedUsersListener(this));
    }

    /**
     * Reuses one lazily created ShareUserItemInfo. The cursor must already sit on the chosen row.
     * A null cursor keeps the previous id and group flag.
     */
    final void setCurrentOperateItem(Cursor cursor)
    {
        if(mCurrentOperateItem == null)
            mCurrentOperateItem = new ShareUserItemInfo();
        if(cursor != null)
        {
            long l = cursor.getLong(cursor.getColumnIndex("gid_uk"));
            int i = cursor.getInt(cursor.getColumnIndex("type"));
            // The group flag comes from ShareMembers.isAddOperation applied to the row's type
            // column, and the id comes from gid_uk.
            mCurrentOperateItem.setGroup(ShareMembers.isAddOperation(i));
            mCurrentOperateItem.setId(l);
        }
    }

    private void initTitleBar()
    {
        mTitleBar = new CommonTitleBar(this, getWindow().getDecorView());
        mTitleBar.setRightEnable(true);
        mTitleBar.setRightLabel(com.baidu.cloudenterprise.R.string.member_add);
        mTitleBar.setBackLayoutVisible(true);
        mTitleBar.setTopTitleBarClickListener(this);
    }

    public void onRightButtonClicked()
    {
        // s stays null when mOper is outside 1–3, and it is still passed as the statistics
        // argument.
        String s = null;
        if(mOper == 3)
            s = "oper_type_edit";
        else
        if(mOper == 2)
            s = "oper_type_upload";
        else
        if(mOper == 1)
            s = "oper_type_view";
        StatisticsReporter.getInstance().record("add_user_click_in_member_list_page", new String[] {
            s
        });
        // Request code 100 is matched in onActivityResult.
        TeamMemberListActivity.startActivityForResult(this, mFid, mOper, mShare, 100);
    }

    protected void onActivityResult(int i, int j, Intent intent)
    {
        super.onActivityResult(i, j, intent);
        // Only RESULT_OK (-1) from the add-member screen closes this list. A cancelled add keeps
        // it open.
        if(100 == i && -1 == j)
            finish();
    }

    public void onBackButtonClicked()
    {
        finish();
    }

    /**
     * Both loaders read the current user's ShareMembers URI, keep rows whose share_oper equals
     * mOper, and sort them by name with localized collation. For example, mOper 2 with id 0 gives
     * the selection "share_oper=? and type=1" with the argument "2". An id other than 0 or 1 gets
     * only the share_oper filter.
     */
    public Loader onCreateLoader(int i, Bundle bundle)
    {
        Uri uri = ShareMembers.buildUri(AccountManager.getInstance().getUserName());
        String selection = (new StringBuilder()).append("share_oper").append("=?").toString();
        if(i == 0)
            selection = (new StringBuilder()).append(selection).append(" and type=1").toString();
        else
        if(i == 1)
            selection = (new StringBuilder()).append(selection).append(" and type=0").toString();
        return new CursorLoader(this, uri, null, selection, new String[] {
            String.valueOf(mOper)
        }, (new StringBuilder()).append("name").append(" COLLATE LOCALIZED ASC").toString());
    }

    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
    {
        int i = loader.getId();
        // Loader 0 holds teams (group 1), loader 1 holds single members (group 0)
        if(i == 0)
            mListAdapter.setChildrenCursor(1, cursor);
        else
        if(i == 1)
            mListAdapter.setChildrenCursor(0, cursor);
        // Groups are expanded after every load so that a group which just received rows is open.
        // Then the empty view is shown or hidden.
        expandAllGroup();
        showListView();
    }

    public void onLoaderReset(Loader loader)
    {
        // This is the same adapter as mListAdapter, taken from the list. Passing null to the
        // matching group drops the cursor the loader is releasing.
        ShareMembersListAdapter adapter = (ShareMembersListAdapter)mExpandableListView.getExpandableListAdapter();
        int i = loader.getId();
        if(i == 0)
            adapter.setChildrenCursor(1, null);
        else
        if(i == 1)
            adapter.setChildrenCursor(0, null);
    }

    final void showListView()
    {
        if(mListAdapter.isEmpty())
        {
            // 0 is View.VISIBLE and 8 is View.GONE. The empty view stays up only while both groups
            // are empty.
            mEmptyView.setVisibility(0);
            showEmptyView();
        } else
        {
            mEmptyView.setVisibility(8);
        }
    }

    private void showLoadingView()
    {
        mEmptyView.setVisibility(0);
        mEmptyView.setLoading(com.baidu.cloudenterprise.R.string.loading);
    }

    private void showEmptyView()
    {
        // Each level has its own empty text. Any other mOper leaves the empty view as it was,
        // still showing loading.
        if(mOper == 3)
            mEmptyView.setLoadNoData(com.baidu.cloudenterprise.R.string.edit_member_empty, com.baidu.cloudenterprise.R.drawable.myfile_or_destfolder_empty);
        else
        if(mOper == 2)
            mEmptyView.setLoadNoData(com.baidu.cloudenterprise.R.string.upload_member_empty, com.baidu.cloudenterprise.R.drawable.myfile_or_destfolder_empty);
        else
        if(mOper == 1)
            mEmptyView.setLoadNoData(com.baidu.cloudenterprise.R.string.view_member_empty, com.baidu.cloudenterprise.R.drawable.myfile_or_destfolder_empty);
    }

    protected void expandAllGroup()
    {
        // Only collapsed groups are expanded, so repeated loads do not re-trigger expansion of
        // open groups.
        int i = mExpandableListView.getExpandableListAdapter().getGroupCount();
        for(int j = 0; j < i; j++)
            if(!mExpandableListView.isGroupExpanded(j))
                mExpandableListView.expandGroup(j);

    }

    /**
     * The menu offers the two levels other than the current one, plus MOVE_OUT. For example, mOper
     * 3 gives UPLOAD, VIEW, MOVE_OUT. Any mOper other than 3 or 2 is treated like the view level.
     */
    final void showPopMenu(View view)
    {
        PopupMenuItem apopupmenuitem[] = new PopupMenuItem[3];
        if(mOper == 3)
        {
            apopupmenuitem[0] = SharePermission.UPLOAD;
            apopupmenuitem[1] = SharePermission.VIEW;
        } else
        if(mOper == 2)
        {
            apopupmenuitem[0] = SharePermission.EDIT;
            apopupmenuitem[1] = SharePermission.VIEW;
        } else
        {
            apopupmenuitem[0] = SharePermission.EDIT;
            apopupmenuitem[1] = SharePermission.UPLOAD;
        }
        apopupmenuitem[2] = SharePermission.MOVE_OUT;
        SingleChoicePopupMenu singlechoicepopupmenu = new SingleChoicePopupMenu(this, apopupmenuitem);
        // 83 is Gravity.BOTTOM | Gravity.LEFT (0x50 | 0x03), so the menu is placed at the bottom
        // left of the anchor's window.
        singlechoicepopupmenu.showAtLocation(view, 83, 0, 0);
        singlechoicepopupmenu.setPopupWindowItemClickListener(this);
        singlechoicepopupmenu.setPopupWindowDismissListener(new MemberPermissionPopupListener(this, view));
    }

    /**
     * j selects the action: 0 sets level 2, 1 sets level 1 and 2 sets level 3, which match
     * ROLE_UPLOAD_USER, ROLE_VIEW_USER and ROLE_EDIT_USER. 3 removes the member with mShare. The
     * statistics event is named after the action, with the current level as its argument.
     */
    public void onPopupWindowItemClicked(View view, int i, int j)
    {
        String s = null;
        String s1;
        switch(j)
        {
        case 0:
            mPresenter.modifyPermission(mFid, 2);
            s1 = "modify_permission_as_upload";
            break;

        case 1:
            mPresenter.modifyPermission(mFid, 1);
            s1 = "modify_permission_as_view";
            break;

        case 2:
            mPresenter.modifyPermission(mFid, 3);
            s1 = "modify_permission_as_edit";
            break;

        case 3:
            mPresenter.deletePermission(mFid, mShare);
            s1 = "move_out_user_from_current_permission";
            break;

        default:
            s1 = null;
            break;
        }
        if(mOper == 3)
            s = "oper_type_edit";
        else
        if(mOper == 2)
            s = "oper_type_upload";
        else
        if(mOper == 1)
            s = "oper_type_view";
        StatisticsReporter.getInstance().record(s1, new String[] {
            s
        });
    }

    public ShareUserItemInfo getCurrentOperateItem()
    {
        return mCurrentOperateItem;
    }

    public Activity getActivity()
    {
        return this;
    }

    public void onModifyPermissionSuccess()
    {
    }

    public void onDeleteUserSuccess()
    {
    }

    /**
     * Intent key holding the level this screen lists; it is also the share_oper value used in the
     * loader filter.
     */
    public static final String EXTRA_PARAM_OPER = "extra_param_oper";
    public static final int ROLE_EDIT_USER = 3;
    public static final int ROLE_UPLOAD_USER = 2;
    public static final int ROLE_VIEW_USER = 1;
    private static final int SINGLE_PERSON_GROUP_LOADER_ID = 1;
    private static final String TAG = "EditMemberListActivity";
    private static final int TEAM_GROUP_LOADER_ID = 0;
    /**
     * The row last chosen for a permission change. It stays null until setCurrentOperateItem first
     * runs.
     */
    private ShareUserItemInfo mCurrentOperateItem;
    private EmptyView mEmptyView;
    private ExpandableListView mExpandableListView;
    private long mFid;
    ShareMembersListAdapter mListAdapter;
    private int mOper;
    private ShareMemberOperatePresenter mPresenter;
    /**
     * Share value from the intent, passed on to TeamMemberListActivity and to deletePermission.
     */
    private int mShare;
}
