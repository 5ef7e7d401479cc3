/*
 * Hosts a single TeamMemberListFragment. The static starters pack the operation type, file id and
 * share value into extras. onCreate hands those extras to the fragment together with a root parent
 * path and parent id, or finishes at once when there are none. Back presses go to the fragment
 * first, and a returning child screen either closes this one as well or makes the fragment refresh
 * its selection.
 */
package com.baidu.cloudenterprise.teamadmin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.base.BaseActivity;

/**
 * 团队成员列表界面
 */
public class TeamMemberListActivity extends BaseActivity {
    private static final String TAG = TeamMemberListActivity.class.getSimpleName();
    private TeamMemberListFragment mTeamMemberListFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_team_member_list_activity;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 启动团队成员列表界面。
     *
     * @param activity 上下文。
     */
    public static void startActivity(Activity activity, long infoId, int operType, int share, boolean firstAdd) {
        Intent intent = new Intent(activity, TeamMemberListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("EXTRA_OPER_TYPE", operType);
        bundle.putLong("EXTRA_FILE_ID", infoId);
        bundle.putInt("EXTRA_SHARE", share);
        // Only this starter sets extra_first_add; startActivityForResult leaves it out.
        bundle.putBoolean("extra_first_add", firstAdd);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    public static void startActivityForResult(Activity activity, long infoId, int operType, int share, int requestCode) {
        Intent intent = new Intent(activity, TeamMemberListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("EXTRA_OPER_TYPE", operType);
        bundle.putLong("EXTRA_FILE_ID", infoId);
        bundle.putInt("EXTRA_SHARE", share);
        intent.putExtras(bundle);

        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFragment();
    }

    private void initFragment() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            // The list always opens at the root: path "/" with parent id 0.
            bundle.putString("extra_parent_path", "/");
            bundle.putLong("extra_parent_id", 0);
            FragmentManager fm = getSupportFragmentManager();
            // After recreation the fragment manager already holds the tagged fragment, so it is
            // reused rather than added a second time.
            mTeamMemberListFragment = (TeamMemberListFragment) fm.findFragmentByTag("TeamMemberListFragment");
            if (mTeamMemberListFragment != null) {
                return;
            }
            FragmentTransaction ft = fm.beginTransaction();
            mTeamMemberListFragment = TeamMemberListFragment.newInstance(bundle);
            ft.add(R.id.fragment_layout, mTeamMemberListFragment, "TeamMemberListFragment");
            // Commits even if state has already been saved, instead of throwing.
            ft.commitAllowingStateLoss();
        } else {
            // Without extras there is nothing to show, so the activity closes.
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // When the fragment does not consume the key, the save-team dialog is shown instead of
        // leaving directly.
        if (!mTeamMemberListFragment.onBackKeyPressed()) {
            mTeamMemberListFragment.showSaveTeamDialog();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // RESULT_OK records statistics and closes this screen too; any other result only refreshes
        // the selection state.
        if (resultCode == Activity.RESULT_OK) {
            mTeamMemberListFragment.statistics();
            finish();
        } else {
            if (mTeamMemberListFragment != null) {
                mTeamMemberListFragment.notifySelectedChanged();
            }
        }
    }
}
