/*
 * Edits one team member's name, quota in whole gigabytes, phone and email, starting from a
 * MemberInfo passed in the launching intent. If the intent carries no quota or no group list, each
 * is fetched, and its result receiver writes it back into the views. Those receivers do nothing
 * once the activity is gone or finishing. The finish button checks the fields in order and builds
 * a MemberInfo holding the uk plus only the changed fields. It then either sends it to the
 * member-modify job or, when users change their own phone, opens a verification-code dialog first;
 * the modify result returns through onModifyInfoFinished.
 */
package com.baidu.cloudenterprise.teamadmin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.account.api.AccountTasks;
import com.baidu.cloudenterprise.account.model.QuotaBean;
import com.baidu.cloudenterprise.base.BaseActivity;
import com.baidu.cloudenterprise.base.ErrorCodeHandler;
import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.base.api.ResultUtils;
import com.baidu.cloudenterprise.kernel.util.StringUtil;
import com.baidu.cloudenterprise.kernel.util.WeakRefResultReceiver;
import com.baidu.cloudenterprise.statistics.StatisticsReporter;
import com.baidu.cloudenterprise.teamadmin.api.TeamAdminJobs;
import com.baidu.cloudenterprise.teamadmin.api.model.MemberInfo;
import com.baidu.cloudenterprise.widget.ToastUtils;
import com.baidu.cloudenterprise.widget.TeamLayout;
import com.baidu.cloudenterprise.widget.dialog.BaseDialogBuilder;
import com.baidu.cloudenterprise.widget.dialog.LoadingDialog;
import com.baidu.cloudenterprise.widget.titlebar.CommonTitleBar;
import com.baidu.cloudenterprise.widget.titlebar.ICommonTitleBarClickListener;

import java.util.ArrayList;

/**
 * 团队管理：成员信息页面
 * <p/>
 * 编辑成员信息
 */
public class ModifyMemberInfoActivity extends BaseActivity implements ICommonTitleBarClickListener {

    private final static String TAG = "MemberInfoActivity";

    /**
     * Intent extra keys written by startActivity and read back in setMemberInfo; both sides must
     * use the same constants.
     */
    private static final String EXTRA_MEMBER_INFO = "extra_member_info";
    private static final String EXTRA_TEAM_LIST = "extra_team_list";

    private TextView mAccount;
    private EditText mName;
    EditText mQuota;
    EditText mPhone;
    private EditText mEmail;
    TeamLayout mTeam;

    /**
     * Progress dialog shown only on the direct save path; onModifyInfoFinished dismisses it on
     * every result.
     */
    private LoadingDialog mLoadingDialog;

    // 成员信息
    MemberInfo mMemberInfo;

    // 验证码对话框
    BaseDialogBuilder mVcodeDialog;

    /**
     * One receiver reused for every modify request from this activity; its results are forwarded
     * to onModifyInfoFinished.
     */
    ModifyInfoResultReceiver mModifyInfoResultReceiver = new ModifyInfoResultReceiver(this, new Handler());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_modify_member_info;
    }

    @Override
    protected void initView() {
        mTitleBar = new CommonTitleBar(this, getWindow().getDecorView());
        mTitleBar.setTopTitleBarClickListener(this);
        mTitleBar.setBackLayoutVisible(true);
        mTitleBar.setRightLabel(R.string.finish_button);
        // The finish button starts disabled, and setMemberInfo runs only after this, so the title
        // bar exists before the member's name is set as its center label.
        mTitleBar.setRightEnable(false);

        mAccount = (TextView) findViewById(R.id.account);
        mName = (EditText) findViewById(R.id.name);
        mQuota = (EditText) findViewById(R.id.quota);
        mPhone = (EditText) findViewById(R.id.phone);
        mEmail = (EditText) findViewById(R.id.email);
        mTeam = (TeamLayout) findViewById(R.id.team);

        ((View) mQuota.getParent()).setOnClickListener(new QuotaFocusClickListener(this));

        setMemberInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void setMemberInfo() {
        // A missing extra gives null, and everything below is skipped: no watchers, no fetches,
        // and onRightButtonClicked and isInfoModified treat the page as unchanged.
        mMemberInfo = getIntent().getParcelableExtra(EXTRA_MEMBER_INFO);
        if (mMemberInfo != null) {
            mTitleBar.setCenterLabel(mMemberInfo.name);
            mName.setText(mMemberInfo.name);
            mName.setSelection(mName.getText().length());
            mAccount.setText(mMemberInfo.account);
            mPhone.setText(mMemberInfo.phone);
            mEmail.setText(mMemberInfo.email);
        } else {
            return;
        }

        // Watchers are attached before the quota text is set below, so filling in the quota also
        // passes through the watcher.
        addTextWatcher();

        // A quota of 0 or less means the intent had no usable value, so it is fetched; until the
        // reply arrives the field stays empty and getQuota reads it as 0.
        if (mMemberInfo.quota > 0) {
            mQuota.setText(String.valueOf(mMemberInfo.quota));
        } else {
            AccountTasks.fetchQuota(new ApiParams(this, new GetQuotaResultReceiver(this, new Handler())), mMemberInfo.uk);
        }
        // A null group list means the caller did not pass one, so the groups are loaded by the
        // member's uk instead.
        ArrayList<String> groupList = getIntent().getStringArrayListExtra(EXTRA_TEAM_LIST);
        if (groupList != null) {
            mTeam.setTeams(groupList);
        } else {
            // 成员所在的组
            TeamAdminJobs.enqueueGroupList(new ApiParams(this, new GetGroupListResultReceiver(this, new Handler())),
                    mMemberInfo.uk);
        }
    }

    /**
     * 启动activity
     *
     * @param activity   启动者
     * @param memberInfo 成员信息
     * @param groupList  成员所在的组
     */
    public static void startActivity(Activity activity, MemberInfo memberInfo, ArrayList<String> groupList) {
        Intent intent = new Intent(activity, ModifyMemberInfoActivity.class);
        intent.putExtra(EXTRA_MEMBER_INFO, memberInfo);
        intent.putExtra(EXTRA_TEAM_LIST, groupList);
        activity.startActivity(intent);
    }

    @Override
    public void onRightButtonClicked() {
        if (mMemberInfo != null) {
            // Starts empty except for uk, so the request carries only fields that differ from
            // mMemberInfo.
            MemberInfo memberInfo = new MemberInfo();
            // 用户ID
            memberInfo.uk = mMemberInfo.uk;
            // false表示信息没有被修改
            boolean isModified = false;

            // Checks run name, quota, phone, email; the first failure shows a toast and returns
            // without sending anything.
            String name = mName.getText().toString();
            if (TextUtils.isEmpty(name)) {
                ToastUtils.showToast(R.string.uname_invalid);
                return;
            } else {
                if (!name.equals(mMemberInfo.name)) {
                    memberInfo.name = name;
                    isModified = true;
                }
            }

            // Non-numeric, empty or int-overflowing text parses to 0 and is rejected here; for
            // example, with usedQuota 30, entering 20 shows the quota_invalid message with 30.
            int quota = getQuota(mQuota.getText().toString());
            if (quota <= 0) {
                ToastUtils.showToast(R.string.quota_empty_invalid);
                return;
            } else if (quota < mMemberInfo.usedQuota) {
                ToastUtils.showToast(getString(R.string.quota_invalid, mMemberInfo.usedQuota));
                return;
            } else {
                if (quota != mMemberInfo.quota) {
                    memberInfo.quota = quota;
                    isModified = true;
                }
            }

            String phone = mPhone.getText().toString();
            // Clearing a phone is refused only when the member already had one; an empty phone
            // that was empty before passes untouched.
            if (TextUtils.isEmpty(phone) && !TextUtils.isEmpty(mMemberInfo.phone)) {
                ToastUtils.showToast(R.string.phone_empty_invalid);
                return;
            } else if (!TextUtils.isEmpty(phone)) {
                if (StringUtil.isPhoneNumber(phone)) {
                    if (!phone.equals(mMemberInfo.phone)) {
                        memberInfo.phone = phone;
                        isModified = true;
                    }
                } else {
                    ToastUtils.showToast(R.string.phone_invalid);
                    return;
                }
            }

            String email = mEmail.getText().toString();
            // Same rule as the phone: an email may stay empty only if it was empty before, and
            // non-empty text must pass StringUtil.isEmail.
            if (TextUtils.isEmpty(email) && !TextUtils.isEmpty(mMemberInfo.email)) {
                ToastUtils.showToast(R.string.email_empty_invalid);
                return;
            } else if (!TextUtils.isEmpty(email)) {
                if (StringUtil.isEmail(email)) {
                    if (!email.equals(mMemberInfo.email)) {
                        memberInfo.email = email;
                        isModified = true;
                    }
                } else {
                    ToastUtils.showToast(R.string.email_invalid);
                    return;
                }
            }

            // The keyboard is hidden only after every check passes, so on a validation toast it
            // stays open for correcting the field.
            hideSoftKeyboard();

            // 信息未修改，只提示成功
            if (!isModified) {
                ToastUtils.showToast(R.string.modify_success);
                return;
            }

            // 修改自己的信息并且修改了手机号码时，需要验证手机号码
            if (mMemberInfo.uk == AccountManager.getInstance().getUk()
                    && !TextUtils.isEmpty(phone) && !phone.equals(mMemberInfo.phone)) {
                // The uk comparison limits verification to users editing their own record with a
                // new, non-empty phone; other edits skip the dialog.
                showGetVcodeDialog(memberInfo);
            } else {
                mLoadingDialog = LoadingDialog.build(this, getString(R.string.save_progress));
                mLoadingDialog.show();
                // The third argument is an empty string on this path.
                TeamAdminJobs.enqueueMemberModify(new ApiParams(this, mModifyInfoResultReceiver), memberInfo, "");

                StatisticsReporter.getInstance().record("edit_member_info");
            }

        }
    }

    /**
     * One watcher instance is shared by all four editable fields.
     */
    private void addTextWatcher() {
        ModifyInfoTextWatcher watcher = new ModifyInfoTextWatcher(this);
        mName.addTextChangedListener(watcher);
        mPhone.addTextChangedListener(watcher);
        mQuota.addTextChangedListener(watcher);
        mEmail.addTextChangedListener(watcher);
    }

    @Override
    public void onBackPressed() {
        // Leaves at once when nothing differs from mMemberInfo; otherwise a prompt with save and
        // unsave buttons replaces the back navigation.
        if (!isInfoModified()) {
            super.onBackPressed();
            return;
        }
        // 信息已经被修改，提示用户保存或取消本次编辑
        BaseDialogBuilder dialogBuilder = new BaseDialogBuilder();
        ModifyMemberInfoDialogListener listener = new ModifyMemberInfoDialogListener(this);
        dialogBuilder.setListener(listener);
        dialogBuilder.createDialog(this, -1, R.string.info_unsaved, R.string.save, R.string.unsave_button);
    }

    @Override
    public void onBackButtonClicked() {
        onBackPressed();
    }

    /**
     * 成员信息是否修改
     */
    final boolean isInfoModified() {
        // Compares raw text to the stored values, so a null phone or email in mMemberInfo never
        // equals the field text, even when the field is empty.
        boolean isModified = false;
        if (mMemberInfo != null) {
            if (!mName.getText().toString().equals(mMemberInfo.name)) {
                isModified = true;
            } else if (getQuota(mQuota.getText().toString()) != mMemberInfo.quota) {
                isModified = true;
            } else if (!mPhone.getText().toString().equals(mMemberInfo.phone)) {
                isModified = true;
            } else if (!mEmail.getText().toString().equals(mMemberInfo.email)) {
                isModified = true;
            }
        }
        return isModified;
    }

    final void onModifyInfoFinished(int resultCode, Bundle resultData) {
        // Both dialogs are cleared before the switch so neither keeps spinning whatever the result
        // code is.
        if (mVcodeDialog != null && mVcodeDialog.isShowing()) {
            mVcodeDialog.hideLoading();
        }
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        // Code 1 shows success, closes the verification dialog and finishes; code 2 shows an
        // error; any other code only leaves the dialogs cleared.
        switch (resultCode) {
            case 1:
                ToastUtils.showToast(R.string.modify_success);
                if (mVcodeDialog != null && mVcodeDialog.isShowing()) {
                    mVcodeDialog.dismiss();
                }
                StatisticsReporter.getInstance().record("edit_member_info_success");
                finish();
                break;
            case 2:
                if (ResultUtils.hasNetworkError(resultData)) {
                    ToastUtils.showToast(R.string.network_exception);
                } else {
                    // Fixed error codes map to specific toasts; any other code goes to
                    // ErrorCodeHandler, and the generic failure toast appears only when that
                    // handler returns false.
                    int errorCode = resultData.getInt("com.baidu.cloudenterprise.ERROR");
                    if (errorCode == -10 || errorCode == 50) {
                        ToastUtils.showToast(R.string.modify_quota_failed);
                    } else if (errorCode == 2245 || errorCode == 2246) {
                        ToastUtils.showToast(R.string.vcode_invalid);
                    } else if (errorCode == -11) {
                        ToastUtils.showToast(R.string.modify_failed_for_invalid_user);
                    } else {
                        if (!ErrorCodeHandler.handleErrorCode(errorCode)) {
                            ToastUtils.showToast(R.string.modify_failed);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 显示获取验证码对话框
     *
     * @param memberInfo 成员信息
     */
    private void showGetVcodeDialog(final MemberInfo memberInfo) {
        mVcodeDialog = new BaseDialogBuilder();
        // Dismiss-on-click is turned off before the dialog is built, so the dialog stays until it
        // is dismissed in code, as onModifyInfoFinished does on success.
        mVcodeDialog.setDismissOnClick(false);
        final Dialog dialog = mVcodeDialog.createTwoButtonDialog(this, R.string.get_vcode_title, R.string.finish_button,
                R.string.cancel, R.layout.get_vcode_layout);

        final EditText vcodeEditText = (EditText) dialog.findViewById(R.id.vcode);

        final Button getVcodeButton = (Button) dialog.findViewById(R.id.get_vcode);

        // 获取验证码的倒计时：60秒，每秒一次
        final VcodeCountDownTimer countDownTimer = new VcodeCountDownTimer(this,
                60000L, 1000L, getVcodeButton);
        getVcodeButton.setOnClickListener(new SendVcodeClickListener(this, countDownTimer, getVcodeButton));
        // The same timer instance goes to the send listener, the dismiss listener and the confirm
        // listener below.
        dialog.setOnDismissListener(new CountDownCancelListener(this, countDownTimer));

        mVcodeDialog.setListener(new VcodeConfirmListener(this, vcodeEditText, memberInfo, countDownTimer, dialog));
        dialog.show();
    }

    /**
     * Returns 0 for any text that Integer.parseInt rejects, e.g. "" or "12a" give 0 and "20" gives
     * 20; callers treat 0 as no quota.
     */
    private int getQuota(String s) {
        int quota = 0;
        try {
            quota = Integer.parseInt(s);
        } catch (NumberFormatException e) {
            e.getMessage();
        }
        return quota;
    }


    private void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The account view only supplies the window token; any view attached to this window would
        // serve.
        imm.hideSoftInputFromWindow(mAccount.getWindowToken(), 0);
    }

    /**
     * Asks implicitly for the keyboard on the quota field; it is package-visible rather than
     * private.
     */
    final void showSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(mQuota, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Receives the fetched quota for members who arrived without one.
     */
    private static class GetQuotaResultReceiver extends WeakRefResultReceiver<ModifyMemberInfoActivity> {

        public GetQuotaResultReceiver(ModifyMemberInfoActivity reference, Handler handler) {
            super(reference, handler);
        }

        @Override
        protected void onResult(ModifyMemberInfoActivity ref, int resultCode, Bundle resultData) {
            // The activity is reached through a weak reference, so a destroyed or finishing
            // activity is skipped rather than having its views updated.
            if (ref == null || ref.isFinishing()) {
                return;
            }
            switch (resultCode) {
                case 1:
                    QuotaBean quota = resultData.getParcelable("com.baidu.cloudenterprise.RESULT");
                    if (quota != null) {
                        // The fetched value is written into mMemberInfo, not just the field, so
                        // isInfoModified and onRightButtonClicked compare against it and do not
                        // count it as an edit.
                        ref.mMemberInfo.quota = toGigabytes(quota.getTotal());
                        ref.mQuota.setText(String.valueOf(ref.mMemberInfo.quota));
                    }
                    break;
                default:
                    break;
            }
        }

        private int toGigabytes(long byteSize) {
            // Rounds up to whole gigabytes: 1610612736 bytes is 1.5 GiB and becomes 2, and 0 bytes
            // stays 0.
            return (int) Math.ceil(byteSize / 1073741824.0);
        }
    }

    /**
     * Fills the team layout when the intent had no group list.
     */
    private static class GetGroupListResultReceiver extends WeakRefResultReceiver<ModifyMemberInfoActivity> {

        public GetGroupListResultReceiver(ModifyMemberInfoActivity reference, Handler handler) {
            super(reference, handler);
        }

        @Override
        protected void onResult(ModifyMemberInfoActivity ref, int resultCode, Bundle resultData) {
            if (ref == null || ref.isFinishing()) {
                return;
            }
            switch (resultCode) {
                case 1:
                    // The list is passed to the layout as read, even if the bundle holds no list
                    // under this key.
                    ArrayList<String> groupList = resultData.getStringArrayList("com.baidu.cloudenterprise.RESULT");
                    ref.mTeam.setTeams(groupList);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Resets the get-code button when sending a code fails, using the button and timer handed to
     * its constructor.
     */
    static class SendTokenResultReceiver extends WeakRefResultReceiver<ModifyMemberInfoActivity> {

        private Button vcodeButton;
        private CountDownTimer vcodeTimer;

        public SendTokenResultReceiver(ModifyMemberInfoActivity reference, Handler handler,
                                       Button vcodeButton, CountDownTimer vcodeTimer) {
            super(reference, handler);
            this.vcodeButton = vcodeButton;
            this.vcodeTimer = vcodeTimer;
        }

        @Override
        protected void onResult(ModifyMemberInfoActivity ref, int resultCode, Bundle resultData) {
            if (ref == null || ref.isFinishing()) {
                return;
            }
            switch (resultCode) {
                case 1:
                    ToastUtils.showToast(R.string.get_vcode_success);
                    break;
                case 2:
                    if (ResultUtils.hasNetworkError(resultData)) {
                        // On a network error the countdown stops and the button is re-enabled with
                        // its original label so the user can retry at once.
                        vcodeTimer.cancel();
                        vcodeButton.setEnabled(true);
                        vcodeButton.setText(R.string.get_vcode);
                        ToastUtils.showToast(R.string.network_exception);
                        break;
                    }
                    int errorCode = resultData.getInt("com.baidu.cloudenterprise.ERROR");
                    // For error 108 only a toast is shown and the countdown keeps running; every
                    // other error resets the button like the network case.
                    if (errorCode == 108) {
                        ToastUtils.showToast(R.string.get_vcode_too_much);
                    } else {
                        vcodeTimer.cancel();
                        vcodeButton.setEnabled(true);
                        vcodeButton.setText(R.string.get_vcode);
                        ToastUtils.showToast(R.string.get_vcode_failed);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Forwards every modify result to onModifyInfoFinished after the same liveness check as the
     * other receivers.
     */
    private static class ModifyInfoResultReceiver extends WeakRefResultReceiver<ModifyMemberInfoActivity> {

        public ModifyInfoResultReceiver(ModifyMemberInfoActivity reference, Handler handler) {
            super(reference, handler);
        }

        @Override
        protected void onResult(ModifyMemberInfoActivity ref, int resultCode, Bundle resultData) {
            if (ref == null || ref.isFinishing()) {
                return;
            }

            ref.onModifyInfoFinished(resultCode, resultData);
        }
    }
}
