/*
 * Shows one invitee's details. startActivity packs an InviteMemberInfo into the intent. onCreate
 * reads the extras, titles the bar with the member's field e, then hosts
 * InviteesMemberUserFragment in R.id.user_fragment_layout. getData must run before initTitle and
 * initFragment, since both read mBundle.
 */
package com.baidu.cloudenterprise.admin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.admin.api.model.InviteMemberInfo;
import com.baidu.cloudenterprise.base.BaseActivity;
import com.baidu.cloudenterprise.widget.titlebar.ICommonTitleBarClickListener;

public class InviteesMemberActivity extends BaseActivity implements ICommonTitleBarClickListener {

    /**
     * InviteMemberInfo 参数
     */
    public static final String EXTRA_MEMBER_INFO = "extra_member_info";

    private InviteesMemberUserFragment mInviteesMemberUserFragment;

    private static final String TAG = InviteesMemberActivity.class.getSimpleName();

    private Bundle mBundle;

    /**
     * 进入此类的入口
     */
    public static void startActivity(Activity context, InviteMemberInfo memberInfo) {
        Intent intent = new Intent(context, InviteesMemberActivity.class);
        // Passed as a Parcelable under EXTRA_MEMBER_INFO; initTitle reads it back from the extras
        // bundle.
        intent.putExtra(EXTRA_MEMBER_INFO, memberInfo);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getData();
        initTitle();
        initFragment();
    }

    /**
     * @Descript:获取数据
     */
    private void getData() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
        } else {
            mBundle = intent.getExtras();
        }
    }

    /*
     * @Descript:对Fragment进行初始化
     */
    private void initFragment() {
        // After recreation the fragment manager already holds the fragment under this tag, so it
        // is reused instead of being added a second time.
        Fragment existing = getSupportFragmentManager().findFragmentByTag("InviteesMemberUserFragment");
        if (existing instanceof InviteesMemberUserFragment) {
            mInviteesMemberUserFragment = (InviteesMemberUserFragment) existing;
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The fragment gets the whole extras bundle, including EXTRA_MEMBER_INFO.
        mInviteesMemberUserFragment = InviteesMemberUserFragment.newInstance(mBundle);
        ft.add(R.id.user_fragment_layout, mInviteesMemberUserFragment, "InviteesMemberUserFragment");
        // commitAllowingStateLoss lets the add run even after the activity state has been saved.
        ft.commitAllowingStateLoss();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_invitees_member_info;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /*
     * @Descript:初始化标题栏
     */
    private void initTitle() {
        mTitleBar = new com.baidu.cloudenterprise.widget.titlebar.c(this, getWindow().getDecorView());
        mTitleBar.setTopTitleBarClickListener(this);
        mTitleBar.setBackLayoutVisible(true);
        // When the extra is missing, no title label is set.
        InviteMemberInfo memberInfo = mBundle.getParcelable(EXTRA_MEMBER_INFO);
        if (memberInfo != null) {
            mTitleBar.setCenterLabel(memberInfo.e);
        }
    }

    @Override
    public void onRightButtonClicked() {
    }

    @Override
    public void onBackButtonClicked() {
        finish();
    }
}
