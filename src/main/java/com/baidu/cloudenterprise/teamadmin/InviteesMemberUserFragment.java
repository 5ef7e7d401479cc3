package com.baidu.cloudenterprise.teamadmin;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.base.BaseFragment;
import com.baidu.cloudenterprise.base.ErrorCodeHandler;
import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.base.api.ResultUtils;
import com.baidu.cloudenterprise.base.imageloader.ImageLoaderHelper;
import com.baidu.cloudenterprise.kernel.util.WeakRefResultReceiver;
import com.baidu.cloudenterprise.statistics.StatisticsReporter;
import com.baidu.cloudenterprise.teamadmin.api.TeamAdminJobs;
import com.baidu.cloudenterprise.teamadmin.api.model.InviteMemberInfo;
import com.baidu.cloudenterprise.teamadmin.storage.db.Invitees;
import com.baidu.cloudenterprise.widget.ToastUtils;
import com.baidu.cloudenterprise.widget.dialog.BaseDialogBuilder;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 邀请成员消息列表item内容展示
 *
 */
public class InviteesMemberUserFragment extends BaseFragment implements OnClickListener {
    /**
     * Filled in parseParams and changed in place by the result receiver, which sets status after a
     * pass or a refuse succeeds.
     */
    public static final String TAG = "InviteesMemberUserFragment";
    InviteMemberInfo mMemberInfo;

    /**
     * These only pick which spinner switch2LoadingMode shows. The request itself gets a literal 0
     * for pass and 1 for refuse.
     */
    private static final int CLICK_PASS = 0;
    private static final int CLICK_REFUSE = 1;

    private ImageView mStatusIcon;
    private TextView mStatusText;
    private TextView mUserAccount;
    private TextView mUserAccountText;
    private TextView mRequestReason;
    private TextView mRequestReasonText;
    private TextView mUserPhone;
    private TextView mUserPhoneText;
    private TextView mUserEmail;
    private TextView mUserEmailText;
    private TextView mCreateTime;
    private TextView mCreateTimeText;
    private RelativeLayout mPassLayout;
    private Button mPassBtn;
    private ProgressBar mPassProgressBar;
    private RelativeLayout mRefuseLayout;
    private Button mRefuseBtn;
    private ProgressBar mRefuseProgressBar;
    /**
     * Shared by the pass and refuse requests. new Handler() binds to the looper of the thread that
     * builds the fragment, so results are posted back to that thread before any view is touched.
     */
    ResultReceiver mOperaResultReceiver = new OperaResultReceiver(this,
            new Handler());
    private LinearLayout mStatusLayout;
    private LinearLayout mUserAccountLayout;
    private LinearLayout mUserPhoneLayout;
    private LinearLayout mUserEmailLayout;
    private LinearLayout mRequestReasonLayout;
    private LinearLayout mCreateTimeLayout;

    /**
     * The arguments must carry an InviteMemberInfo parcelable under "extra_member_info";
     * parseParams reads it from there.
     */
    public static InviteesMemberUserFragment newInstance(Bundle params) {
        InviteesMemberUserFragment mInviteesMemberUserFragment = new InviteesMemberUserFragment();
        mInviteesMemberUserFragment.setArguments(params);
        return mInviteesMemberUserFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mLayoutView = inflater.inflate(
                R.layout.fragment_invitees_user_info, null, false);
        // parseParams must run first, because every branch in initInfoView reads mMemberInfo.
        parseParams();
        if (mMemberInfo == null) {
            return mLayoutView;
        }
        initInfoView();
        return mLayoutView;
    }
    /**
     * 初始化相关控件
     */
    private void initInfoView() {
        mStatusLayout = (LinearLayout) mLayoutView
                .findViewById(R.id.status_icon_layout);
        mStatusIcon = (ImageView) mLayoutView.findViewById(R.id.status_icon);
        // The status row is hidden when status is 0, or any value other than 1 or 2. The values 1 and 2
        // differ only in the text shown.
        mStatusText = (TextView) mLayoutView.findViewById(R.id.status_text);
        //设置邀请状态
        if (mMemberInfo.status == 0) {
            mStatusLayout.setVisibility(View.GONE);
        } else if (mMemberInfo.status == 2) {
            ImageLoaderHelper.getInstance().displayResourceImage(R.drawable.invite_success_icon, mStatusIcon);
            mStatusText.setText(R.string.invitees_pass);
        } else if (mMemberInfo.status == 1) {
            ImageLoaderHelper.getInstance().displayResourceImage(R.drawable.invite_success_icon, mStatusIcon);
            mStatusText.setText(R.string.invitees_refuse);
        } else {
            mStatusLayout.setVisibility(View.GONE);
        }

        mUserAccountLayout = (LinearLayout) mLayoutView
                .findViewById(R.id.user_account_layout);
        mUserAccount = (TextView) mLayoutView
                .findViewById(R.id.user_account);
        // Null, empty and whitespace-only values such as "  " fall back to the invitees_nothing
        // text. Phone, email and reason below follow the same rule.
        mUserAccountText = (TextView) mLayoutView.findViewById(R.id.user_account_text);
        //设置个人账号
        if (!TextUtils.isEmpty(mMemberInfo.passportUname) && !mMemberInfo.passportUname.trim().isEmpty()) {
            mUserAccountText.setText(mMemberInfo.passportUname);
        } else {
            mUserAccountText.setText(R.string.invitees_nothing);
        }
        mCreateTimeLayout = (LinearLayout) mLayoutView
                .findViewById(R.id.create_time_layout);
        mCreateTime = (TextView) mLayoutView.findViewById(R.id.create_time);
        mCreateTimeText = (TextView) mLayoutView.findViewById(R.id.create_time_text);
        //设置邀请时间
        if (mMemberInfo.createTime > 0) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
            // createTime is taken as seconds, so 1,000,000,000 becomes 1,000,000,000,000 ms for Date. Zero
            // or negative shows the placeholder. The format uses the device's default time zone
            // and locale.
            mCreateTimeText.setText(sdf.format(new Date(mMemberInfo.createTime * 1000)));
        } else {
            mCreateTimeText.setText(R.string.invitees_nothing);
        }

        mUserPhoneLayout = (LinearLayout) mLayoutView
                .findViewById(R.id.user_phone_layout);
        mUserPhone = (TextView) mLayoutView
                .findViewById(R.id.user_phone);
        mUserPhoneText = (TextView) mLayoutView.findViewById(R.id.user_phone_text);
        //设置手机号
        if (!TextUtils.isEmpty(mMemberInfo.phone) && !mMemberInfo.phone.trim().isEmpty()) {
            // Only a real number is tinted blue and clickable. The placeholder text gets no
            // listener.
            mUserPhoneText.setText(mMemberInfo.phone);
            mUserPhoneText.setTextColor(ContextCompat.getColor(getContext(), R.color.blue));
            mUserPhoneText.setOnClickListener(new CallPhoneClickListener(this));
        } else {
            mUserPhoneText.setText(R.string.invitees_nothing);
        }
        mUserEmailLayout = (LinearLayout) mLayoutView
                .findViewById(R.id.user_email_layout);
        mUserEmail = (TextView) mLayoutView
                .findViewById(R.id.user_email);
        mUserEmailText = (TextView) mLayoutView.findViewById(R.id.user_email_text);
        //设置邮箱
        if (!TextUtils.isEmpty(mMemberInfo.email) && !mMemberInfo.email.trim().isEmpty()) {
            // As with the phone, only a real address is tinted and opens a mail app on tap.
            mUserEmailText.setText(mMemberInfo.email);
            mUserEmailText.setTextColor(ContextCompat.getColor(getContext(), R.color.blue));
            mUserEmailText.setOnClickListener(new SendEmailClickListener(this));
        } else {
            mUserEmailText.setText(R.string.invitees_nothing);
        }
        mRequestReasonLayout = (LinearLayout) mLayoutView
                .findViewById(R.id.request_reason_layout);
        mRequestReason = (TextView) mLayoutView
                .findViewById(R.id.request_reason);
        mRequestReasonText = (TextView) mLayoutView.findViewById(R.id.request_reason_text);
        //设置申请理由
        if (!TextUtils.isEmpty(mMemberInfo.reason) && !mMemberInfo.reason.trim().isEmpty()) {
            mRequestReasonText.setText(mMemberInfo.reason);
        } else {
            mRequestReasonText.setText(R.string.invitees_nothing);
        }

        mPassLayout = (RelativeLayout) mLayoutView.findViewById(R.id.pass_layout);
        mPassBtn = (Button) mLayoutView.findViewById(R.id.pass_btn);
        // Both buttons are handled in onClick(View) of this fragment, matched by view id.
        mPassBtn.setOnClickListener(this);
        mPassProgressBar = (ProgressBar) mLayoutView.findViewById(R.id.pass_loading);

        mRefuseLayout = (RelativeLayout) mLayoutView.findViewById(R.id.refuse_layout);
        mRefuseBtn = (Button) mLayoutView.findViewById(R.id.refuse_btn);
        mRefuseBtn.setOnClickListener(this);
        // The pass and refuse buttons appear only while status is 0. Any other value hides both.
        mRefuseProgressBar = (ProgressBar) mLayoutView.findViewById(R.id.refuse_loading);

        //设置通过拒绝按钮是否显示
        if (mMemberInfo.status == 0) {
            mPassLayout.setVisibility(View.VISIBLE);
            mRefuseLayout.setVisibility(View.VISIBLE);
        } else {
            mPassLayout.setVisibility(View.GONE);
            mRefuseLayout.setVisibility(View.GONE);
        }
    }
    /**
     * 电话拨打
     */
    final void callPhone(String phoneNumber) {
        // ACTION_VIEW with a tel: URI opens the dialer with the number filled in. It does not
        // place the call. If no app can handle it, nothing happens.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("tel:" + phoneNumber));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // ignore
        }
    }
    /**
     * ACTION_SENDTO with a mailto: URI offers only apps that handle that scheme. If none exists,
     * nothing is shown to the user.
     */
    final void sendEmail(String email) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"+email));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // ignore
        }
    }

    private void parseParams() {
        // If the member info is missing, the host activity is closed.
        mMemberInfo = getArguments().getParcelable("extra_member_info");
        if (mMemberInfo == null) {
            getActivity().finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.pass_btn:
                // Both buttons are locked before the request goes out, so a second tap cannot send
                // it again. The receiver unlocks them on any result. The last argument 0 marks a
                // pass.
                switch2LoadingMode(CLICK_PASS);
                TeamAdminJobs.enqueueInviteOperation(new ApiParams(getContext(),
                        mOperaResultReceiver), new String[]{mMemberInfo.memberId}, InviteesListActivity.OPERA_PASS);
                StatisticsReporter.getInstance().record("invitees_click_pass_btn");
                break;
            case R.id.refuse_btn:
                // Refuse asks for confirmation first. Nothing is locked or sent until the user
                // presses OK.
                showRefuseDialog();
                break;
            default:
                break;
        }
    }
    /**
     * 设置通过拒绝允许点击和进度条显示
     * @param mode  使用常量，来标识点击的是通过还是拒绝
     */
    final void switch2LoadingMode(int mode) {
        if (mode == CLICK_PASS) {
            mPassBtn.setEnabled(false);
            mPassProgressBar.setVisibility(View.VISIBLE);
            mRefuseBtn.setEnabled(false);
            mRefuseProgressBar.setVisibility(View.GONE);
        } else if (CLICK_REFUSE == mode) {
            mPassBtn.setEnabled(false);
            mPassProgressBar.setVisibility(View.GONE);
            mRefuseBtn.setEnabled(false);
            mRefuseProgressBar.setVisibility(View.VISIBLE);
        }
    }
    /**
     * 设置通过拒绝按钮允许点击，取消进度条展示
     */
    final void switch2NormalMode() {
        // Called first on every result, whether it succeeded or failed.
        mPassBtn.setEnabled(true);
        mPassProgressBar.setVisibility(View.GONE);
        mRefuseBtn.setEnabled(true);
        mRefuseProgressBar.setVisibility(View.GONE);
    }
    /**
     * 更新view视图
     */
    final void refreshView() {
        // Unlike initInfoView, this sets the status row VISIBLE explicitly, because it was hidden
        // while status was 0.
        if (mMemberInfo.status == 0) {
            mStatusLayout.setVisibility(View.GONE);
        } else if (mMemberInfo.status == 2) {
            ImageLoaderHelper.getInstance().displayResourceImage(R.drawable.invite_success_icon, mStatusIcon);
            mStatusText.setText(R.string.invitees_pass);
            mStatusLayout.setVisibility(View.VISIBLE);
        } else if (mMemberInfo.status == 1) {
            ImageLoaderHelper.getInstance().displayResourceImage(R.drawable.invite_success_icon, mStatusIcon);
            mStatusText.setText(R.string.invitees_refuse);
            mStatusLayout.setVisibility(View.VISIBLE);
        } else {
            mStatusLayout.setVisibility(View.GONE);
        }
        if (mMemberInfo.status == 0) {
            mPassLayout.setVisibility(View.VISIBLE);
            mRefuseLayout.setVisibility(View.VISIBLE);
        } else {
            mPassLayout.setVisibility(View.GONE);
            mRefuseLayout.setVisibility(View.GONE);
        }
    }

    private void showRefuseDialog() {
        // Skip the dialog when there is no activity or it is closing.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        BaseDialogBuilder dialog = new BaseDialogBuilder();
        dialog.createDialog(getActivity(), -1, R.string.dialog_refuse_content,
                R.string.dialog_refuse_confirm, R.string.cancel);
        // Same flow as pass, with 1 as the last argument. The receiver maps a RESULT of 1 to
        // status 1.
        dialog.setListener(new RefuseInviteDialogListener(this));
    }

    /**
     * Handles the pass or refuse result on the fragment's handler. Nothing happens if the fragment
     * arrives null or its activity is missing or finishing.
     */
    static class OperaResultReceiver extends WeakRefResultReceiver<InviteesMemberUserFragment> {

        OperaResultReceiver(InviteesMemberUserFragment inviteesUserInfoActivity, Handler handler) {
            super(inviteesUserInfoActivity, handler);
        }

        @Override
        protected void onResult(InviteesMemberUserFragment
                inviteesUserInfoActivity, int resultCode, Bundle resultData) {
            if (inviteesUserInfoActivity == null || inviteesUserInfoActivity.getActivity() == null
                    || inviteesUserInfoActivity.getActivity().isFinishing()) {
                return;
            }
            // Unlock before branching, so failures also restore the buttons.
            inviteesUserInfoActivity.switch2NormalMode();

            // On success, RESULT 0 sets status to 2 and RESULT 1 sets it to 1. Any other value
            // leaves it unchanged and only refreshes the view.
            int authority = resultData.getInt("com.baidu.cloudenterprise.RESULT");
            if (resultCode == 1) {
                if (authority == 0) {
                    //同意
                    inviteesUserInfoActivity.mMemberInfo.status = 2;
                    StatisticsReporter.getInstance().record("invitees_pass_success");
                } else if (authority == 1) {
                    //拒绝
                    inviteesUserInfoActivity.mMemberInfo.status = 1;
                    StatisticsReporter.getInstance().record("invitees_refuse_success");
                }
                inviteesUserInfoActivity.refreshView();
                // The follow-up requests pass a null receiver, so their outcome is not handled
                // here.
                TeamAdminJobs.enqueueGroupUsers(
                        new ApiParams(inviteesUserInfoActivity.getActivity(), null),
                        Invitees.statuses);
                //更新成员管理列表
                if (authority == 0) {
                    TeamAdminJobs.enqueueMemberRefresh(
                            new ApiParams(inviteesUserInfoActivity.getActivity(), null));
                }

            } else {
                // A network error takes priority. Otherwise ErrorDialogHelper gets the errno
                // first, and the generic toast shows only if neither it nor ErrorCodeHandler
                // handles it.
                if (ResultUtils.hasNetworkError(resultData)) {
                    ToastUtils.showToast(R.string.network_exception_message);
                } else if (resultData.containsKey("com.baidu.cloudenterprise.ERROR")) {
                    int errno = resultData.getInt("com.baidu.cloudenterprise.ERROR");
                    int resultCodeVal = resultData.getInt("com.baidu.cloudenterprise.RESULT");
                    int resultCode2 = resultData.getInt("com.baidu.cloudenterprise.RESULT_2");

                    boolean handled = new ErrorDialogHelper(inviteesUserInfoActivity.getActivity())
                            .showErrorDialog(errno, resultCodeVal, resultCode2);

                    if (!handled && !ErrorCodeHandler.handleErrorCode(errno)) {
                        ToastUtils.showToast(R.string.toast_invite_fail);
                    }
                } else {
                    ToastUtils.showToast(R.string.toast_invite_fail);
                }
            }
        }
    }
}
