/*
 * Runs the personal-center tab, which shows the user and company names, a storage bar, message and
 * member-admin rows with tip badges, and rows for feedback, version check, about and logout.
 * onViewCreated builds the views, loads account data and requests notices. Quota results return
 * through GetQuotaResultReceiver into resetProgress, and version-check results return into
 * receiveResult. mIsVersionClicked decides whether a version result only toggles a badge or shows
 * a dialog or toast. Tip flags passed in before the views exist are stored and applied in
 * initView, and onHiddenChanged refreshes the data whenever the tab is shown again.
 */
package com.baidu.cloudenterprise.personalcenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.cloudenterprise.BaseApplication;
import com.baidu.cloudenterprise.MainActivity.OnRecUnreadNoticeListener;
import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.account.AccountExpireHandler;
import com.baidu.cloudenterprise.account.DeadlineTip;
import com.baidu.cloudenterprise.account.DeadlineTipFactory;
import com.baidu.cloudenterprise.account.api.AccountTasks;
import com.baidu.cloudenterprise.account.model.QuotaBean;
import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.base.api.ResultUtils;
import com.baidu.cloudenterprise.base.BaseFragment;
import com.baidu.cloudenterprise.kernel.AppInfo;
import com.baidu.cloudenterprise.kernel.debug.DebugSettings;
import com.baidu.cloudenterprise.kernel.debug.DebugSwitch;
import com.baidu.cloudenterprise.kernel.storage.config.ConfigStore2;
import com.baidu.cloudenterprise.kernel.util.FileSizeUtil;
import com.baidu.cloudenterprise.message.MessageNoticeActivity;
import com.baidu.cloudenterprise.message.api.NoticeTasks;
import com.baidu.cloudenterprise.statistics.StatisticsReporter;
import com.baidu.cloudenterprise.teamadmin.MemberAdminListActivity;
import com.baidu.cloudenterprise.versionupdate.ICheckUpdateResult;
import com.baidu.cloudenterprise.versionupdate.VersionComparator;
import com.baidu.cloudenterprise.versionupdate.VersionUpdateManager;
import com.baidu.cloudenterprise.versionupdate.io.model.Version;
import com.baidu.cloudenterprise.widget.ProgressDrawable;
import com.baidu.cloudenterprise.widget.ProgressDrawable.OnProgressChangedListener;
import com.baidu.cloudenterprise.widget.SettingsItemView;
import com.baidu.cloudenterprise.widget.ToastUtils;
import com.baidu.cloudenterprise.widget.dialog.BaseDialogBuilder;
import com.baidu.ufosdk.a_2;

import java.util.ArrayList;

public class PersonalCenterFragment extends BaseFragment implements View.OnClickListener,
        OnRecUnreadNoticeListener, ICheckUpdateResult, OnProgressChangedListener {

    public static final String TAG = "PersonalCenterFragment";
    /**
     * Progress uses a 0..1000 scale, where 1000 is the full quota. Above 600 the bar turns to the
     * warning colour, and above 900 to the serious colour.
     */
    private static final int RADIUS = 4;
    private static final int MAX_PROGRESS = 1000;
    private static final int WARNING_PROGRESS = 600;
    private static final int SERIOUS_PROGRESS = 900;

    private RelativeLayout mUsernameItemView;
    private SettingsItemView mMessageNotificationItemView;
    private SettingsItemView mMemberAdminItemView;
    private SettingsItemView mPersonalSettingItemView;
    private SettingsItemView mUserFeedbackItemView;
    private SettingsItemView mCheckNewVersionItemView;
    private SettingsItemView mAboutEnterpriseItemView;

    private ImageView mCapacityProgress;
    private TextView mUserName;
    private TextView mCompanyName;
    private Button mLogout;
    private QuotaBean mQuota;

    VersionUpdateManager mVersionUpdatePresenter;

    /**
     * These two fields are package-private because GetQuotaResultReceiver writes to them directly.
     */
    ProgressDrawable mProgressDrawable;
    TextView mQuotaDetail;

    /**
     * Set to true by the receiver on the first success; nothing sets it back to false once it is
     * true, so later failures never overwrite a good reading.
     */
    boolean isGetQuotaSuccess = false;
    private RelativeLayout mUserQuotaItemView;
    /**
     * Set to true when the check row is tapped, and nothing in this class sets it back to false.
     * From then on, every version result, including the delayed automatic one if it arrives later,
     * shows a dialog or toast instead of only the badge.
     */
    boolean mIsVersionClicked = false;
    private TextView mDeadlineAlert;
    /**
     * Both flags may be filled by initInviteTip and initMsgTip before the view exists; initView
     * applies them.
     */
    private boolean mShowInviteTip;
    private boolean mShowMsgTip;
    private View mRootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a_2.a(AccountManager.getInstance().getStoken());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_personal_center,
                container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initView(view);
        // This must run after initView, because refreshUserData writes into mUserName,
        // mCompanyName and mQuotaDetail.
        refreshUserData();
        ApiParams sp = new ApiParams(BaseApplication.getInstance(), null);
        NoticeTasks.listNotices(sp, 0, 0, 30);
    }

    private void initView(View view) {
        // The Handler is created on the main thread, so VersionCheckRunnable runs there 500 ms
        // after the view is built, giving the automatic check whose result arrives in
        // receiveResult.
        mVersionUpdatePresenter = new VersionUpdateManager();
        // 延时请求更新信息
        new Handler().postDelayed(new VersionCheckRunnable(this, this), 500);

        // 截止时间
        mDeadlineAlert = (TextView) view.findViewById(R.id.deadline_alert);
        // This must run before showAdminGuideView, which reads mDeadlineAlert's visibility to
        // decide whether to keep the guide's offset strip.
        initDeadlineText();

        // 用户名 + 公司名称
        mUsernameItemView = (RelativeLayout) view.findViewById(R.id.username_layout);
        mUserName = (TextView) mUsernameItemView.findViewById(R.id.username);
        mCompanyName = (TextView) mUsernameItemView.findViewById(R.id.companyname);
        mUsernameItemView.setOnClickListener(this);

        // 容量
        mUserQuotaItemView = (RelativeLayout) view.findViewById(R.id.userquota);
        mQuotaDetail = (TextView) mUserQuotaItemView.findViewById(R.id.quota_detail);
        // Placeholder text in grey until the quota result replaces it.
        mQuotaDetail.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_sub));
        mQuotaDetail.setText(getResources().getString(R.string.reading_quota));
        mUserQuotaItemView.setOnClickListener(this);

        // 成员管理
        mMemberAdminItemView = (SettingsItemView) view.findViewById(R.id.member_admin);
        mMemberAdminItemView.setOnItemClickListener(this);
        // 消息通知
        mMessageNotificationItemView = (SettingsItemView) view
                .findViewById(R.id.message_notification);
        mMessageNotificationItemView.setOnItemClickListener(this);

        // 不是管理员隐藏成员列表
        if (!AccountManager.getInstance().isMember()) {
            mMemberAdminItemView.setVisibility(View.GONE);
            mMessageNotificationItemView
                    .changeStyle(R.style.AppWidget_SettingItem_Top);
        } else if (!isHidden()) {
            // A tab made hidden shows the guide when it is shown (onHiddenChanged).
            showAdminGuideView();
        }
        // Applies tip states stored before the view existed; the rows are assigned above, so both
        // calls reach their views.
        onRecUnreadNotice(mShowMsgTip);
        onInviteTips(mShowInviteTip);
        // 个人设置
        mPersonalSettingItemView = (SettingsItemView) view.findViewById(R.id.settings);
        mPersonalSettingItemView.setOnItemClickListener(this);

        // 意见反馈
        mUserFeedbackItemView = (SettingsItemView) view.findViewById(R.id.user_feedback);
        mUserFeedbackItemView.setOnItemClickListener(this);

        // 检测新版本
        mCheckNewVersionItemView = (SettingsItemView) view.findViewById(R.id.check_new_version);
        mCheckNewVersionItemView.showStatusText(initVersionString());
        mCheckNewVersionItemView.setOnItemClickListener(this);

        // 关于
        mAboutEnterpriseItemView = (SettingsItemView) view
                .findViewById(R.id.about_baidu_cloud_enterprise);
        mAboutEnterpriseItemView.setOnItemClickListener(this);

        // 登出按钮
        mLogout = (Button) view.findViewById(R.id.button_logout);
        mLogout.setOnClickListener(this);

        // 容量进度条
        mCapacityProgress = (ImageView) mUserQuotaItemView.findViewById(R.id.capacity_progress);
        // The drawable uses MAX_PROGRESS as its maximum and starts in the normal colour; this
        // fragment listens to it so the used-space text can follow the bar.
        mProgressDrawable = new ProgressDrawable(
                MAX_PROGRESS, ContextCompat.getColor(getContext(), R.color.progress_background),
                ContextCompat.getColor(getContext(), R.color.progress_normal), RADIUS, RADIUS);
        mProgressDrawable.setOnProgressChangedListener(this);
        mCapacityProgress.setImageDrawable(mProgressDrawable);
    }

    /**
     * Only stores the flag; after the views exist, onRecUnreadNotice is what updates the row.
     */
    public void initMsgTip(boolean noticeTip){
        mShowMsgTip = noticeTip;
    }

    public void initInviteTip(boolean showInviteTip) {
        mShowInviteTip = showInviteTip;
    }

    private void initDeadlineText() {
        DeadlineTip deadlineTip = new DeadlineTipFactory(getActivity()).createTip();
        if (deadlineTip != null) {
            deadlineTip.bindTip(mDeadlineAlert, R.color.red);
        }
    }

    /**
     * Handles both automatic and tapped checks. For example, if a check was tapped and the server
     * reports a newer version, the update dialog is shown; if it was tapped and the version is not
     * newer, an "already latest" toast appears; if it was automatic, only the badge is toggled.
     */
    @Override
    public void receiveResult(int resultCode, Bundle resultData) {
        // Results can arrive after the activity is finishing; showing a toast or dialog then is
        // skipped.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        switch (resultCode) {
            case 1:
                Version version = resultData.getParcelable("com.baidu.cloudenterprise.RESULT");
                if (version == null) {
                    // 没有版本数据
                    getVersionError(resultData);
                    return;
                }

                if (mIsVersionClicked) {
                    if (VersionComparator.isNewVersion(version.version, version.versionCode)) {
                        // 显示更新信息
                        if (mVersionUpdatePresenter != null) {
                            mVersionUpdatePresenter.showUpdateDialog(getActivity(), version);
                        }
                    } else {
                        ToastUtils.showToast(getActivity().getApplicationContext(),
                                R.string.already_lastet_version);
                    }
                } else {
                    // 静默做，获取信息后控制按钮上标红，不显示dialog
                    setNewVersionShow(VersionComparator
                            .isNewVersion(version.version, version.versionCode));
                }
                break;
            case 2:
                getVersionError(resultData);
                break;
        }
    }


    /**
     * On a tapped check, a network failure toasts the network message and any other failure toasts
     * "already latest". An error code is always passed to AccountExpireHandler, and the badge is
     * cleared in every case.
     */
    private void getVersionError(Bundle resultData) {
        if (mIsVersionClicked) {
            if (ResultUtils.hasNetworkError(resultData)) {
                ToastUtils.showToast(getActivity().getApplicationContext(),
                        R.string.network_exception_message);
            } else {
                ToastUtils.showToast(getActivity().getApplicationContext(),
                        R.string.already_lastet_version);
            }
        }

        if (resultData.containsKey("com.baidu.cloudenterprise.ERROR")) {
            int errorCode = resultData.getInt("com.baidu.cloudenterprise.ERROR");
            new AccountExpireHandler().handleExpireCode(errorCode);
        }

        // 没有获取到版本，则显示当前没有新版本
        setNewVersionShow(false);
    }

    private void setNewVersionShow(boolean show) {
        // The new_img badge on the check row is shown or hidden according to show.
        mCheckNewVersionItemView.showMessageTag(R.drawable.new_img, show);
    }

    @Override
    public void onRecUnreadNotice(boolean hasUnreadNotice) {
        // The row is null before initView; unlike onInviteTips, this method does not store the
        // flag, so a call made that early is lost unless initMsgTip was also used.
        if (mMessageNotificationItemView != null) {
            if (hasUnreadNotice) {
                mMessageNotificationItemView.showStatusText(R.string.you_has_new_msgs);
                mMessageNotificationItemView.showTip();
            } else {
                mMessageNotificationItemView.hideStatusText();
                mMessageNotificationItemView.hideTip();
            }
        }
    }

    @Override
    public void onInviteTips(boolean hasInviteTips) {
        if (mMemberAdminItemView != null) {
            // Stored only when the row exists, so that the member_admin click forwards the current
            // state in extra_invite_tips.
            mShowInviteTip = hasInviteTips;
            if(hasInviteTips) {
                mMemberAdminItemView.showTip();
            } else {
                mMemberAdminItemView.hideTip();
            }
        }
    }

    /**
     * 刷新用户信息
     */
    public void refreshUserData() {
        initAccountName();
        getCapacity();
    }

    private void initAccountName() {
        String name = AccountManager.getInstance().getEnterpriseInfo().getCompanyName();
        updateNickName();
        // An empty company name becomes get_company_name_failed when logged in, or
        // settings_summary_not_login when logged out.
        if (TextUtils.isEmpty(name)) {
            if (AccountManager.getInstance().isLoggedIn()) {
                name = getResources().getString(R.string.get_company_name_failed);
            } else {
                name = getResources().getString(R.string.settings_summary_not_login);
            }
        }
        mCompanyName.setText(name);
    }

    private void updateNickName() {
        String name = AccountManager.getInstance().getNickName();
        String currentNickName = mUserName.getText().toString();
        // The label is rewritten only when it is empty, differs from the account's nickname, or
        // still shows the failure text. When the account has no nickname, the failure text is
        // shown and user info is requested for the current uk. Later calls from onResume and
        // onHiddenChanged read the name again, and they request it again each time while it is
        // still missing.
        if (TextUtils.isEmpty(currentNickName) || !currentNickName.equals(name)
                || currentNickName.equals(getResources()
                .getString(R.string.settings_get_username_failed))) {
            if (TextUtils.isEmpty(name)) {
                name = getResources().getString(R.string.settings_get_username_failed);
                ArrayList<Long> ids = new ArrayList<Long>(1);
                ids.add(AccountManager.getInstance().getUk());
                AccountTasks.fetchUserInfo(new ApiParams(BaseApplication.getInstance(),  null), ids, true);
            }
            mUserName.setText(name);
        }
    }

    private void getCapacity() {
        // Each logged-in call creates a new receiver bound to a main-thread Handler, so its result
        // updates views on the UI thread.
        if (AccountManager.getInstance().isLoggedIn()) {
            GetQuotaResultReceiver handler = new GetQuotaResultReceiver(this, new Handler());
            AccountTasks.fetchQuota(new ApiParams(getActivity(),  handler),
                    AccountManager.getInstance().getUk());
        } else {
            mQuotaDetail.setText(String.format(getActivity().getResources().
                    getString(R.string.quota_details), getResources()
                    .getString(R.string.settings_summary_not_login)));
            getString(R.string.settings_summary_not_login);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the tab becomes visible, the quota and nickname are refreshed, and members get
        // the admin guide, which shows at most once.
        if (hidden == false) {
            getCapacity();
            updateNickName();
            if (AccountManager.getInstance().isMember()) {
                showAdminGuideView();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The username and quota rows only record statistics; they open nothing.
            case R.id.username_layout:
                StatisticsReporter.getInstance().record("personal_center_click_my_information");
                break;
            case R.id.userquota:
                StatisticsReporter.getInstance().record("personal_center_click_user_quota");
                break;
            case R.id.button_logout:
                doLogout();
                break;
            case R.id.member_admin:
                startActivity(new Intent(getActivity(), MemberAdminListActivity.class)
                        .putExtra("extra_invite_tips", mShowInviteTip));
                StatisticsReporter.getInstance().record("member_admin_item_click");
                break;
            case R.id.message_notification:
                StatisticsReporter.getInstance().record("personal_center_click_message_notification");
                startActivity(new Intent(getActivity(), MessageNoticeActivity.class));
                break;
            case R.id.settings:
                startActivity(new Intent(getActivity(), PersonalSettingsActivity.class));
                break;
            case R.id.user_feedback:
                StatisticsReporter.getInstance().record("personal_center_click_feedback");
                startActivity(a_2.b(getActivity()));
                break;
            case R.id.check_new_version:
                StatisticsReporter.getInstance().record("personal_center_click_check_new_version");
                // Marks the check as tapped, so receiveResult answers with a dialog or toast
                // instead of only the badge.
                mIsVersionClicked = true;
                mVersionUpdatePresenter.checkUpdate(this, getContext());
                break;
            case R.id.about_baidu_cloud_enterprise:
                StatisticsReporter.getInstance().record("personal_center_click_about_cloud_enterprise");
                startActivity(new Intent(getActivity(), AboutEnterpriseActivity.class));
                break;
        }
    }

    private void doLogout() {
        // Only asks for confirmation here; LogoutDialogListener acts on the user's choice.
        BaseDialogBuilder builder = new BaseDialogBuilder();
        builder.createDialog(getActivity(), R.string.logout_recheck,
                R.string.logout_tips, R.string.ok, R.string.cancel);
        builder.setListener(new LogoutDialogListener(this));
    }

    final void resetProgress(final QuotaBean quota) {
        // A null quota or a total of zero shows read_quota_failed, which also keeps the division
        // below from dividing by zero.
        if (quota != null && quota.getTotal() > 0) {
            // The colour is reset to normal first, so a warning colour from an earlier, fuller
            // reading does not stay on the bar.
            mProgressDrawable
                    .setProgressColor(ContextCompat.getColor(getContext(), R.color.progress_normal));
            // mQuota must be assigned before setProgress, because onProgressChanged reads mQuota.
            mQuota = quota;
            // The double division avoids long division truncating to 0. For example, used 7 GB of
            // total 10 GB gives 0.7 × 1000 = 700, which is above 600 but not above 900, so the bar
            // takes the warning colour.
            int progress = (int) (mQuota.getUsed() / (double) mQuota.getTotal() * MAX_PROGRESS);
            mProgressDrawable.setProgress(progress);
            if (progress > SERIOUS_PROGRESS) {
                mProgressDrawable.setProgressColor(ContextCompat.getColor(getContext(),
                        R.color.progress_serious));
            } else if (progress > WARNING_PROGRESS) {
                mProgressDrawable.setProgressColor(ContextCompat.getColor(getContext(),
                        R.color.progress_warning));
            }
            mQuotaDetail.setText(String.format(getActivity().getResources().
                    getString(R.string.quota_details), getQuotaDetailText(quota)));
        }
        else {
            mQuotaDetail.setText(getResources().getString(R.string.read_quota_failed));
        }
    }

    /**
     * 转换容量信息文案
     */
    private String getQuotaDetailText(QuotaBean quota) {
        long used = quota.getUsed();
        long total = quota.getTotal();

        String usedStr = FileSizeUtil.formatFileSizeDetailed(used);
        String totalStr = FileSizeUtil.formatFileSizeDetailed(total);

        StringBuffer usedBuff = new StringBuffer();
        usedBuff.append(usedStr).append("/").append(totalStr);

        return usedBuff.toString();
    }

    @Override
    public void onProgressChanged(int max, int progress) {
        // Maps the drawable's progress back to bytes by multiplying before dividing. For example,
        // total 10,000,000 with progress 500 of 1000 gives 5,000,000.
        long used = mQuota.getTotal() * progress / max;
        StringBuffer usedBuff = new StringBuffer();
        usedBuff.append(FileSizeUtil.formatFileSizeDetailed(used)).append("/")
                .append(FileSizeUtil.formatFileSizeDetailed(mQuota.getTotal()));
        mQuotaDetail.setText(String.format(getContext().getResources().
                getString(R.string.quota_details), usedBuff.toString()));
    }

    /**
     * The version text may gain a beta prefix and a debug suffix, and it is parsed as HTML, so
     * markup in those resource strings is rendered rather than shown literally.
     */
    private Spanned initVersionString() {
        String appVersion = getString(R.string.settings_version_num, AppInfo.appVersion);
        if (DebugSwitch.enabled) {
            appVersion = getString(R.string.beta_string) + appVersion;
        }

        String showVer = DebugSettings.getInstance().isDebugEnabled() ? appVersion
                + getString(R.string.tips_debug_set) : appVersion;
        return Html.fromHtml(showVer);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the nickname, which may have arrived while the tab was not visible.
        updateNickName();
        Intent intent = getActivity().getIntent();
        // When the activity was started from the flow-alert notification, the extra is cleared
        // before the alert is posted, so a later resume does not show the alert again.
        if (intent != null
                && "from_flow_alert_notification"
                .equals(intent.getStringExtra("from_flow_alert_notification"))) {
            // 还原这个值
            intent.putExtra("from_flow_alert_notification", "");
            // Posting the alert defers it until after the current onResume pass.
            new Handler().post(new WifiOnlyAlertRunnable(this));
        }
    }

    private void showAdminGuideView() {
        // The guide appears at most once per stored config, because its flag is cleared and
        // committed before showing. A show that fails with BadTokenException is therefore not
        // retried.
        if (ConfigStore2.getInstance().getBoolean("show_member_admin_guide", true)) {
            ConfigStore2.getInstance().putBoolean("show_member_admin_guide", false);
            ConfigStore2.getInstance().commit();
            View content = LayoutInflater.from(getActivity())
                    .inflate(R.layout.member_admin_guide_layout, null);
            // 没有截止时间的情况下将这段黑条去掉
            if (mDeadlineAlert.getVisibility() != View.VISIBLE) {
                content.findViewById(R.id.offset_view).setVisibility(View.GONE);
            }

            PopupWindow popupGuideView = new PopupWindow(content,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            popupGuideView.setOutsideTouchable(true);
            popupGuideView.setFocusable(true);
            popupGuideView.setAnimationStyle(R.style.NoAnimation);
            try {
                popupGuideView.showAsDropDown(mRootView.findViewById(R.id.top_view));
            } catch (WindowManager.BadTokenException e) {
                e.getMessage();
                return;
            }
            // The dismiss listeners are attached only after a successful show; after a
            // BadTokenException the method has already returned.
            content.setOnClickListener(new PopupDismissClickListener(this, popupGuideView));
            content.setOnKeyListener(new PopupDismissKeyListener(this, popupGuideView));
        }
    }
}
