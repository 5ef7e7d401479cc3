/*
 * Lists the signed-in user's team members from a local Members table through a cursor loader,
 * while background jobs refresh that table and the invite link status. onCreate starts loader 0
 * and enqueues the member refresh and invite info jobs. The member result comes back through
 * GetMembersResultReceiver to onGetMembersFinished, which requeries on code 2 and ends the
 * pull-down refresh. A header row built in initHeaderView holds the invite link item, the invitee
 * list item, a loading view and an error view with a retry button. Invite tips come from an intent
 * extra or a local broadcast, and mTipsReceiver is registered in onCreate and removed in
 * onDestroy.
 */
package com.baidu.cloudenterprise.teamadmin;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.base.BaseActivity;
import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.kernel.util.WeakRefResultReceiver;
import com.baidu.cloudenterprise.teamadmin.api.TeamAdminJobs;
import com.baidu.cloudenterprise.teamadmin.api.model.GetInviteInfoResponse;
import com.baidu.cloudenterprise.teamadmin.api.model.InviteLinkInfo;
import com.baidu.cloudenterprise.teamadmin.api.model.MemberInfo;
import com.baidu.cloudenterprise.teamadmin.storage.db.Members;
import com.baidu.cloudenterprise.widget.EmptyView;
import com.baidu.cloudenterprise.widget.SettingsItemView;
import com.baidu.cloudenterprise.widget.pulldownlistview.PullWidgetListView;
import com.baidu.cloudenterprise.widget.titlebar.CommonTitleBar;
import com.baidu.cloudenterprise.widget.titlebar.ICommonTitleBarClickListener;

public class MemberAdminListActivity extends BaseActivity implements
        LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener, ICommonTitleBarClickListener {
    /**
     * onActivityResult clears the invite link status text only when a result returns with this
     * request code and RESULT_OK.
     */
    public static final int START_INVITE_MEMBERS_REQUEST_CODE = 10024;
    private PullWidgetListView mListView;

    private MemberListAdapter mListAdapter;

    /**
     * Built while the activity is constructed, so new Handler() binds to the constructing thread's
     * looper and results are posted there. It is passed with the member refresh enqueued in
     * onCreate.
     */
    GetMembersResultReceiver mResultReceiver = new GetMembersResultReceiver(this, new Handler());

    /**
     * Set by the first member refresh result. Until then an empty local list leaves the error view
     * untouched, so an empty cache shows no error before the server has answered.
     */
    private boolean mServerLoaded = false;
    private EmptyView mEmptyView;
    private View mErrorView;

    SettingsItemView mHeaderInviteLinkView;
    public static final String EXTRA_INVITE_TIPS = "extra_invite_tips";
    private SettingsItemView mInviteListView;

    InviteLinkInfo mInviteLinkInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onGetMembersFinished restarts the same loader id 0, so both refer to one cursor query.
        getSupportLoaderManager().initLoader(0, null, this);
        TeamAdminJobs.enqueueMemberRefresh(new ApiParams(this, mResultReceiver));
        TeamAdminJobs.enqueueInviteInfo(new ApiParams(this,
                new GetInviteInfoResultRecevier(this, new Handler())));
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mTipsReceiver,
                new IntentFilter("com.baidu.cloudenterprise.ACTION_SHOW_INVITE_TIPS"));
        // The presence of the extra decides whether to call, not its value. An extra that is
        // present and false hides the tip. showInviteTips does nothing if the header item has not
        // been created yet.
        if (getIntent() != null && getIntent().hasExtra(EXTRA_INVITE_TIPS)) {
            showInviteTips(getIntent().getBooleanExtra(EXTRA_INVITE_TIPS, false));
        }
    }

    private void sendTipsRequest() {
        TeamAdminJobs.enqueueInviteRedCheck(new ApiParams(this));
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs every time the screen comes back, for example after returning from
        // InviteMembersActivity, so the tip state and link status are fetched again.
        sendTipsRequest();
        TeamAdminJobs.enqueueInviteInfo(new ApiParams(this,
                new GetInviteInfoResultRecevier(this, new Handler())));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_member_admin;
    }

    @Override
    protected void initView() {
        initTitleBar();
        mListView = (PullWidgetListView) findViewById(R.id.list);
        mListView.setOnRefreshListener(new PullDownRefreshListener(this));
        View headerView = initHeaderView();
        // The header occupies list position 0, which onItemClick subtracts before indexing the
        // adapter.
        mListView.addHeaderView(headerView);
        mListView.setOnItemClickListener(this);

        mListAdapter = new MemberListAdapter(this);
        mListView.setAdapter(mListAdapter);
    }

    private void initTitleBar() {
        mTitleBar = new CommonTitleBar(this, getWindow().getDecorView());
        mTitleBar.setBackLayoutVisible(true);
        mTitleBar.setCenterLabel(R.string.member_admin);
        mTitleBar.setTopTitleBarClickListener(this);
        mTitleBar.setRightButtonResource(R.drawable.title_search_button_selector);
        mTitleBar.setRightLayoutVisible(true);
    }

    private View initHeaderView() {
        View view = LayoutInflater.from(this).inflate(R.layout.member_admin_header_layout, null);
        mHeaderInviteLinkView = (SettingsItemView) view.findViewById(R.id.invite_link);
        mHeaderInviteLinkView.setOnClickListener(new InviteMembersClickListener(this));
        mInviteListView = (SettingsItemView) view.findViewById(R.id.invite_list);
        mInviteListView.setOnClickListener(new InviteesListClickListener(this));
        mEmptyView = (EmptyView) view.findViewById(R.id.empty_view);
        // The loading text stays until the first onLoadFinished hides this view.
        mEmptyView.setLoading(R.string.loading);
        mEmptyView.setRefreshVisibility(View.GONE);
        mErrorView = view.findViewById(R.id.error_view);
        view.findViewById(R.id.retry_button).setOnClickListener(
                new MemberListRefreshClickListener(this));
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mTipsReceiver);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
            // A null projection, selection and arguments load every column of every row under the
            // user's URI. The CASE ordering ranks role 1 as 0, role 2 as 1 and any other role as
            // 3, so rows with roles 3, 1, 2 come back as 1, 2, 3. Rows with equal rank have no
            // stated order.
            return new CursorLoader(this,
                    Members.buildUri(AccountManager.getInstance().getUserName()),
                    null, null, null,
                    "(CASE WHEN role=1 THEN 0 WHEN role=2 THEN 1  ELSE 3 END)");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        mListAdapter.swapCursor(cursor);
        // The loading view is hidden on every load, whether or not rows came back.
        mEmptyView.setVisibility(View.GONE);
        // There are three cases. If the list is empty and the server has not answered, nothing
        // changes. If it is empty after a server answer, the error view is shown. If it is not
        // empty, the error view is hidden.
        if (mListAdapter.isEmpty()) {
            if (mServerLoaded) {
                mErrorView.setVisibility(View.VISIBLE);
            }
        } else {
            mErrorView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        mListAdapter.swapCursor(null);
    }

    @Override
    public void onRightButtonClicked() {
        startActivity(new Intent(MemberAdminListActivity.this, SearchMemberListActivity.class));
    }

    @Override
    public void onBackButtonClicked() {
        finish();
    }

    public void onGetMembersFinished(int resultCode) {
        mServerLoaded = true;
        // Only result code 2 requeries the table, and other codes keep the current cursor. The
        // refresh spinner is stopped for every code.
        if(resultCode == 2){
            getSupportLoaderManager().restartLoader(0, null, this);
        }
        mListView.onRefreshComplete(true);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // ListView positions include header rows. With one header, a tap on position 0 gives -1
        // and is ignored, and position 3 maps to adapter row 2.
        position = position - mListView.getHeaderViewsCount();
        if (position >= 0) {
            Cursor cursor = (Cursor) mListAdapter.getItem(position);

            // A fresh MemberInfo is filled from the cursor's current row and handed to
            // MemberInfoActivity as an extra.
            MemberInfo memberInfo = new MemberInfo();
            memberInfo.readFromCursor(cursor);

            MemberInfoActivity.startActivity(this, memberInfo);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An empty string replaces whatever status text is showing, such as the outdated label set
        // by GetInviteInfoResultRecevier.
        if (requestCode == START_INVITE_MEMBERS_REQUEST_CODE && resultCode == RESULT_OK) {
            //设置邀请链接状态
            mHeaderInviteLinkView.showStatusText("");
        }
    }

    /**
     * Field initializers run during construction, so this receiver already exists when onCreate
     * registers it, even though it is declared further down.
     */
    private final BroadcastReceiver mTipsReceiver = new InviteTipsReceiver(this);

    public void showInviteTips(boolean shown) {
        if (mInviteListView != null) {
            if (shown) {
                mInviteListView.showTip();
            } else {
                mInviteListView.hideTip();
            }
        }
    }

    /**
     * Being a static nested class, it keeps no implicit reference to the activity. The activity
     * arrives as an onResult parameter and is null-checked before use.
     */
    static class GetMembersResultReceiver extends WeakRefResultReceiver<MemberAdminListActivity> {

        GetMembersResultReceiver(MemberAdminListActivity activity, Handler handler) {
            super(activity, handler);
        }

        @Override
        protected void onResult(MemberAdminListActivity activity,
                                  int resultCode, Bundle resultData) {
            if (activity != null) {
                activity.onGetMembersFinished(resultCode);
            }
        }
    }

    static class GetInviteInfoResultRecevier extends WeakRefResultReceiver<MemberAdminListActivity> {

        GetInviteInfoResultRecevier(MemberAdminListActivity activity, Handler handler) {
            super(activity, handler);
        }

        @Override
        protected void onResult(MemberAdminListActivity activity,
                                  int resultCode, Bundle resultData) {
            // Only result code 1 is handled, and nothing is done once the activity is finishing.
            if (activity == null || activity.isFinishing() || resultCode != 1) {
                return;
            }
            GetInviteInfoResponse response = resultData
                    .getParcelable("com.baidu.cloudenterprise.RESULT");
            // Stored even when null. The invite screen fetches the link info again itself.
            activity.mInviteLinkInfo = response.mInviteLinkInfo;
            if (activity.mInviteLinkInfo != null
                    && activity.mInviteLinkInfo.status == 1) {
                // The red outdated label shows only when status and isExpire are both 1. No branch
                // here clears it.
                if (activity.mInviteLinkInfo.isExpire == 1) {
                    activity.mHeaderInviteLinkView.setStatusTextStyle(
                            R.style.AppWidget_TextAppearance_Red);
                    activity.mHeaderInviteLinkView.showStatusText(
                            activity.getResources().getString(R.string.invite_link_outdated));
                }

            }
        }
    }
}
