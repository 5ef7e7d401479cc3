/*
 * Shows the team's member-invite link, or the screen that creates or modifies one. onCreate shows
 * the empty view in its loading state and asks TeamAdminJobs for the invite info. The receiver
 * stores the info and the server time, then updateUI picks between ShowInviteLinkFragment and
 * GenInviteLinkFragment in R.id.invite_content. The link, quota, deadline and expiry fields are
 * shared state: the fragments read them through bundle arguments and the getters and setters, and
 * switchToSucceedUI sends their current values.
 */
package com.baidu.cloudenterprise.teamadmin;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ScrollView;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.base.BaseActivity;
import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.base.network.ServerUrls;
import com.baidu.cloudenterprise.kernel.util.WeakRefResultReceiver;
import com.baidu.cloudenterprise.teamadmin.api.TeamAdminJobs;
import com.baidu.cloudenterprise.teamadmin.api.model.GetInviteInfoResponse;
import com.baidu.cloudenterprise.teamadmin.api.model.InviteLinkInfo;
import com.baidu.cloudenterprise.widget.EmptyView;
import com.baidu.cloudenterprise.widget.titlebar.CommonTitleBar;
import com.baidu.cloudenterprise.widget.titlebar.ICommonTitleBarClickListener;

public class InviteMembersActivity extends BaseActivity implements ICommonTitleBarClickListener {
    /**
     * Read again each time the generation screen opens from here, so the title and the fragment's
     * argument match the launch intent.
     */
    public static final String EXTRA_SHOW_GUIDE = "extra_show_guide";

    /**
     * 来源于本界面
     */
    public static final int FROM_OWN = 0;
    /**
     * 来源于显示链接界面
     */
    public static final int FROM_SHOW_LINK_FRAGMNET = 2;
    /**
     * The long link is this base plus "?short=" and the short code. For example, the short code
     * abc gives base + "enterprise/invite?short=abc".
     */
    private static final String DEFAULT_INVITE_LINK = ServerUrls.getPanBaseUrl() + "enterprise/invite";

    /**
     * Kept so the back button can be passed to it while it is visible.
     */
    private GenInviteLinkFragment mGenInviteLinkFragment;
    /**
     * 存储用户短链接
     */
    private String mShortLink;
    /**
     * 存储用户长链接
     */
    private String mLongLink;
    /**
     * Milliseconds. The server's expireTime is in seconds and is multiplied by 1000; the value is
     * reset to 0 when the generation screen opens from here.
     */
    private long mDeadlineMills;
    private boolean mIsExpire;

    /**
     * The per-user quota in GB, taken from the enterprise info.
     */
    private int mQuotaSize;

    /**
     * 服务器时间
     */
    long mTimestamp;

    protected ScrollView mEmptyScrollView;
    protected EmptyView  mEmptyView;

    /** 服务器返回的邀请链接信息 */
    InviteLinkInfo mInviteLinkInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the views found in initView, so these must be set by the time super.onCreate
        // returns.
        showLoadingDialog();
        getInviteLinkInfo();
    }

    /**
     * 显示正在加载的dialog
     */
    public void showLoadingDialog() {
        mEmptyScrollView.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.VISIBLE);
        mEmptyView.setLoading(R.string.loading);
    }

    public void showErrorDialog() {
        // Retry is handled by the listener given to setRefreshListener in initView.
        mEmptyView.setLoadError(R.string.load_network_exception, R.drawable.empty_error);
    }

    /**
     * 获取邀请链接的信息
     */
    final void getInviteLinkInfo() {
        // The receiver holds the activity weakly, so a pending request does not keep a closed
        // screen alive.
        GetInviteInfoResultRecevier resultReceiver = new GetInviteInfoResultRecevier(this, new Handler());
        TeamAdminJobs.enqueueInviteInfo(new ApiParams(this, resultReceiver));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_invite_members;
    }

    @Override
    protected void initView() {
        // 初始化标题栏
        initTitleBar();
        mEmptyScrollView = (ScrollView) findViewById(R.id.empty);
        // 获取空布局
        mEmptyView = (EmptyView) findViewById(R.id.empty_view);
        // Needs mEmptyView, so it must follow the findViewById above.
        setRefreshListener(new InviteLinkRetryClickListener(this));
    }

    /**
     * 根据是否展示引导设置标题：邀请设置
     */
    private void initTitleBar() {
        mTitleBar = new CommonTitleBar(this, getWindow().getDecorView());
        Intent intent = getIntent();
        boolean isShowGuide = intent.getBooleanExtra(EXTRA_SHOW_GUIDE, false);
        mTitleBar.setCenterLabel(isShowGuide ? R.string.invite_setting_for_guide : R.string.invite_setting);
        mTitleBar.setBackLayoutVisible(true);
        mTitleBar.setTopTitleBarClickListener(this);
    }

    /**
     * 根据邀请链接信息展示分享链接界面或生成链接界面
     */
    final void updateUI(InviteLinkInfo shareLinkInfo) {
        if (shareLinkInfo == null) {
            return;
        }
        // status 1 means a link already exists, so it is shown; any other value opens the generation
        // screen.
        if (shareLinkInfo.status == 1) {
            mShortLink = shareLinkInfo.shortLink.trim();
            // Reads the mInviteLinkInfo field, not the parameter, so the caller must store the
            // info first, as the receiver does.
            mLongLink = DEFAULT_INVITE_LINK + "?short=" + mInviteLinkInfo.shortLink.trim();
            mQuotaSize = AccountManager.getInstance().getEnterpriseInfo().getUserQuotaGb();
            // Seconds to milliseconds: an expireTime of 1,000 becomes 1,000,000.
            mDeadlineMills = mInviteLinkInfo.expireTime * 1000L;
            // Only isExpire 1 counts as expired.
            mIsExpire = mInviteLinkInfo.isExpire == 1;
            // 展示分享链接界面
            switchToSucceedUI(false);
            hideLoadingDialog();
        } else {
            // 展示生成链接界面
            switchToGenLinkUI(FROM_OWN);
        }
    }

    /**
     * 隐藏正在加载的dialog
     */
    public void hideLoadingDialog() {
        mEmptyScrollView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
    }

    public void setRefreshListener(View.OnClickListener listener) {
        mEmptyView.setRefreshListener(listener);
    }

    public void switchToGenLinkUI(int from) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();
        // From here this is a new link: the deadline is cleared and the modify flag is false. From
        // the link screen the modify flag is true and the loading view shows. Any other value
        // leaves the bundle empty.
        if (from == FROM_OWN) {
            mDeadlineMills = 0;
            bundle.putBoolean("extra_modify_link_flag", false);
            Intent intent = getIntent();
            boolean isShowGuide = intent.getBooleanExtra(EXTRA_SHOW_GUIDE, false);
            bundle.putBoolean(EXTRA_SHOW_GUIDE, isShowGuide);
            mTitleBar.setCenterLabel(isShowGuide ? R.string.invite_setting_for_guide : R.string.invite_setting);
        } else if (from == FROM_SHOW_LINK_FRAGMNET) {
            bundle.putBoolean("extra_modify_link_flag", true);
            showLoadingDialog();
            mTitleBar.setCenterLabel(R.string.modify_invite_link);
        }
        // A new fragment replaces whatever is in the container; the field then points at it for
        // the back button.
        mGenInviteLinkFragment = new GenInviteLinkFragment();
        mGenInviteLinkFragment.setArguments(bundle);
        transaction.replace(R.id.invite_content, mGenInviteLinkFragment);
        // The request answers asynchronously and may arrive after the state is saved;
        // commitAllowingStateLoss does not throw then and accepts losing this change.
        transaction.commitAllowingStateLoss();
    }

    public void switchToSucceedUI(boolean showShareDialog) {
        // The arguments take the fields' current values, so the link, quota, deadline and expiry
        // must be set before this call.
        mTitleBar.setCenterLabel(R.string.invite_members);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putBoolean("extra_show_share", showShareDialog);
        bundle.putBoolean("extra_is_expire", mIsExpire);
        bundle.putString("extra_invite_link", mLongLink);
        bundle.putInt("extra_allocate_quota", mQuotaSize);
        bundle.putLong("extra_available_time", mDeadlineMills);
        ShowInviteLinkFragment showInviteLinkFragment = new ShowInviteLinkFragment();
        showInviteLinkFragment.setArguments(bundle);
        transaction.replace(R.id.invite_content, showInviteLinkFragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * 右上角按钮
     */
    @Override
    public void onRightButtonClicked() {

    }

    /**
     * 左上角返回按钮
     */
    @Override
    public void onBackButtonClicked() {
        // After switchToSucceedUI has replaced it, the old generation fragment is not visible, so
        // back then finishes the activity.
        if (mGenInviteLinkFragment != null && mGenInviteLinkFragment.isVisible()) {
            mGenInviteLinkFragment.onBackButtonClicked();
        } else {
            finish();
        }
    }

    public String getShortLink() {
        return mShortLink;
    }

    public void setShortLink(String shortLink) {
        mShortLink = shortLink;
    }

    public void setQuotaSize(int quotaSize) {
        mQuotaSize = quotaSize;
        // Also written into the shared enterprise info, so a later updateUI reads the same quota.
        AccountManager.getInstance().getEnterpriseInfo().setUserQuotaGb(quotaSize);
    }

    public long getDeadlineMills() {
        return mDeadlineMills;
    }

    public void setDeadlineMills(long mills) {
        this.mDeadlineMills = mills;
    }

    public void setLongLink(String longLink) {
        this.mLongLink = longLink;
    }

    public boolean isExpire() {
        return mIsExpire;
    }

    public void setExpire(boolean expire) {
        mIsExpire = expire;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    static class GetInviteInfoResultRecevier extends WeakRefResultReceiver<InviteMembersActivity> {
        GetInviteInfoResultRecevier(InviteMembersActivity target, Handler handler) {
            super(target, handler);
        }

        @Override
        protected void onResult(InviteMembersActivity target, int resultCode, Bundle resultData) {
            // The result can arrive after the activity is closing; it is dropped then.
            if (target == null || target.isFinishing()) {
                return;
            }
            switch (resultCode) {
                case 1:
                    GetInviteInfoResponse response =
                            resultData.getParcelable("com.baidu.cloudenterprise.RESULT");
                    target.mInviteLinkInfo = response.mInviteLinkInfo;
                    // Server seconds turned into milliseconds, the unit of mDeadlineMills.
                    target.mTimestamp = response.mTimestamp * 1000L;
                    // A successful reply without link info shows an error in place of either
                    // screen.
                    if (target.mInviteLinkInfo == null) {
                        target.mEmptyView.setLoadError(R.string.get_invite_info_error,
                                                       R.drawable.empty_error);
                    } else {
                        target.updateUI(target.mInviteLinkInfo);
                    }
                    break;
                case 2:
                    target.showErrorDialog();
                    break;
                // Other codes change nothing, so the loading view stays on.
                default:
                    break;
            }
        }
    }
}
