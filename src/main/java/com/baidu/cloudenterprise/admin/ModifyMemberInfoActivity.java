/*
 * Edits one member's record. setMemberInfo fills the boxes from the MemberInfo and team list
 * passed in the Intent, and fetches the quota or team list when they are missing.
 * onRightButtonClicked, the title-bar callback, validates each box, copies only the changed values
 * into a new MemberInfo and sends it; ModifyInfoResultReceiver then calls onModifyInfoFinished to
 * close the dialogs and report the outcome. When the verification-code condition holds, the send
 * is routed through showGetVcodeDialog instead. mMemberInfo is the shared baseline: both the save
 * and isInfoModified compare the boxes against it, and the quota receiver updates it.
 */
package com.baidu.cloudenterprise.admin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.admin.api.model.MemberInfo;
import com.baidu.cloudenterprise.base.BaseActivity;
import com.baidu.cloudenterprise.base.b_2;
import com.baidu.cloudenterprise.widget.TeamLayout;
import com.baidu.cloudenterprise.widget.dialog.LoadingDialog;
import com.baidu.cloudenterprise.widget.titlebar.ICommonTitleBarClickListener;

import java.util.ArrayList;

/**
 * 修改用户信息Activity
 *
 */
public class ModifyMemberInfoActivity extends BaseActivity implements ICommonTitleBarClickListener {

    private static final String TAG = "MemberInfoActivity";

    /**
     * This key and EXTRA_TEAM_LIST are written by startActivity and read by setMemberInfo, so both
     * sides must use these constants for the extras to be found.
     */
    private static final String EXTRA_MEMBER_INFO = "extra_member_info";

    private static final String EXTRA_TEAM_LIST = "extra_team_list";

    private EditText mName;

    private TextView mAccount;

    /**
     * This field is package-private so that GetQuotaResultReceiver can set its text; mTeam and
     * mMemberInfo are package-private for the same reason, being written by the other receivers.
     */
    EditText mQuota;

    EditText mPhone;

    private EditText mEmail;

    TeamLayout mTeam;

    /**
     * This is the baseline read from the Intent. It is null when the extra is missing, and then
     * saving and the unsaved-changes check do nothing.
     */
    MemberInfo mMemberInfo;

    /**
     * The code dialog is kept in a field so that onModifyInfoFinished, which the result receiver
     * runs later, can reach it. It stays null until showGetVcodeDialog runs.
     */
    com.baidu.cloudenterprise.widget.dialog.b mVcodeDialog;

    private LoadingDialog mLoadingDialog;

    /**
     * This receiver is built when the activity is constructed, so its Handler delivers results on
     * the constructing thread. One instance serves every save request.
     */
    ModifyMemberInfoActivity$ModifyInfoResultReceiver mModifyInfoResultReceiver =
            new ModifyMemberInfoActivity$ModifyInfoResultReceiver(this, new Handler());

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
        mTitleBar = new com.baidu.cloudenterprise.widget.titlebar.c(this, getWindow().getDecorView());
        mTitleBar.setTopTitleBarClickListener(this);
        mTitleBar.setBackLayoutVisible(true);
        mTitleBar.setRightLabel(R.string.finish_button);
        // 默认不可以点击
        mTitleBar.setRightEnable(false);

        mAccount = (TextView) findViewById(R.id.account);
        mName = (EditText) findViewById(R.id.name);
        mQuota = (EditText) findViewById(R.id.quota);
        mPhone = (EditText) findViewById(R.id.phone);
        mEmail = (EditText) findViewById(R.id.email);
        mTeam = (TeamLayout) findViewById(R.id.team);
        ((View) mQuota.getParent()).setOnClickListener(new x(this));

        // This must run after every findViewById above, because it writes into those views.
        setMemberInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void setMemberInfo() {
        Intent intent = getIntent();
        mMemberInfo = intent.getParcelableExtra(EXTRA_MEMBER_INFO);
        // With no member extra, nothing is filled or fetched and the boxes stay empty.
        if (mMemberInfo != null) {
            mTitleBar.setCenterLabel(mMemberInfo.e);
            mName.setText(mMemberInfo.e);
            mName.setSelection(mName.getText().length());
            mAccount.setText(mMemberInfo.d);
            mPhone.setText(mMemberInfo.b);
            mEmail.setText(mMemberInfo.f);
            // The watcher is attached after the name, phone and email boxes are filled, so those
            // initial setText calls don't notify it. The quota text set just below, and the one
            // later set by the quota receiver, do notify it.
            addTextWatcher();
            // A stored quota of 0 or less is treated as absent and is fetched using field c. The
            // box stays empty until GetQuotaResultReceiver fills it.
            if (mMemberInfo.i > 0) {
                mQuota.setText(String.valueOf(mMemberInfo.i));
            } else {
                ModifyMemberInfoActivity$GetQuotaResultReceiver receiver =
                        new ModifyMemberInfoActivity$GetQuotaResultReceiver(this, new Handler());
                com.baidu.cloudenterprise.account.api.b.a(
                        new com.baidu.cloudenterprise.base.api.d(this, receiver), mMemberInfo.c);
            }
            ArrayList<String> teams = intent.getStringArrayListExtra(EXTRA_TEAM_LIST);
            // Only a null list triggers the fetch; an empty list that is not null is shown as it
            // is.
            if (teams != null) {
                mTeam.setTeams(teams);
            } else {
                ModifyMemberInfoActivity$GetGroupListResultReceiver receiver =
                        new ModifyMemberInfoActivity$GetGroupListResultReceiver(this, new Handler());
                com.baidu.cloudenterprise.admin.api.b.a(
                        new com.baidu.cloudenterprise.base.api.d(this, receiver), mMemberInfo.c);
            }
        }
    }

    /**
     * Passing null teams makes the opened screen request the team list itself.
     */
    public static void startActivity(Activity activity, MemberInfo memberInfo, ArrayList<String> teams) {
        Intent intent = new Intent(activity, ModifyMemberInfoActivity.class);
        intent.putExtra(EXTRA_MEMBER_INFO, memberInfo);
        intent.putExtra(EXTRA_TEAM_LIST, teams);
        activity.startActivity(intent);
    }

    @Override
    public void onBackButtonClicked() {
        onBackPressed();
    }

    @Override
    public void onRightButtonClicked() {
        if (mMemberInfo == null) {
            return;
        }
        // The request object starts blank, with only c copied from the baseline. Each check below
        // adds a value only when it differs from the baseline, so unchanged values are not sent.
        MemberInfo memberInfo = new MemberInfo();
        memberInfo.c = mMemberInfo.c;

        boolean hasChange = false;
        String name = mName.getText().toString();
        if (TextUtils.isEmpty(name)) {
            com.baidu.cloudenterprise.widget.ToastUtils.showToast(R.string.uname_invalid);
            return;
        } else if (!name.equals(mMemberInfo.e)) {
            hasChange = true;
            memberInfo.e = name;
        }

        // getQuota turns unparsable text into 0, so an empty box or "12a" fails the first check,
        // as does "-5". For example, with j at 5, entering 3 fails the second check even if 3 was
        // already the stored quota.
        int quota = getQuota(mQuota.getText().toString());
        if (quota <= 0) {
            com.baidu.cloudenterprise.widget.ToastUtils.showToast(R.string.quota_empty_invalid);
            return;
        } else if (quota < mMemberInfo.j) {
            com.baidu.cloudenterprise.widget.ToastUtils.showToast(getString(R.string.quota_invalid, Float.valueOf(mMemberInfo.j)));
            return;
        } else if (quota != mMemberInfo.i) {
            hasChange = true;
            memberInfo.i = quota;
        }

        String phone = mPhone.getText().toString();
        // An empty phone is accepted only when the baseline phone was empty too, so clearing an
        // existing number is refused. The email below follows the same rule.
        if (TextUtils.isEmpty(phone)) {
            if (!TextUtils.isEmpty(mMemberInfo.b)) {
                com.baidu.cloudenterprise.widget.ToastUtils.showToast(R.string.phone_empty_invalid);
                return;
            }
        } else if (!com.baidu.cloudenterprise.kernel.util.f.b(phone)) {
            com.baidu.cloudenterprise.widget.ToastUtils.showToast(R.string.phone_invalid);
            return;
        } else if (!phone.equals(mMemberInfo.b)) {
            hasChange = true;
            memberInfo.b = phone;
        }

        String email = mEmail.getText().toString();
        if (TextUtils.isEmpty(email)) {
            if (!TextUtils.isEmpty(mMemberInfo.f)) {
                com.baidu.cloudenterprise.widget.ToastUtils.showToast(R.string.email_empty_invalid);
                return;
            }
        } else if (!com.baidu.cloudenterprise.kernel.util.f.c(email)) {
            com.baidu.cloudenterprise.widget.ToastUtils.showToast(R.string.email_invalid);
            return;
        } else if (!email.equals(mMemberInfo.f)) {
            hasChange = true;
            memberInfo.f = email;
        }

        // The keyboard is hidden only after every check has passed; a failed check returns with
        // the keyboard still open.
        hideSoftKeyboard();
        // With no change at all, no request is sent, yet the success toast still shows and the
        // screen stays open.
        if (hasChange) {
            // 修改当前登录用户自己的手机号时需要先输入验证码
            if (memberInfo.c == AccountManager.a().f()
                    && !TextUtils.isEmpty(phone) && !phone.equals(mMemberInfo.b)) {
                // No request is sent in this branch yet; showGetVcodeDialog receives the prepared
                // memberInfo.
                showGetVcodeDialog(memberInfo);
            } else {
                // The loading dialog is kept in mLoadingDialog until onModifyInfoFinished
                // dismisses it when the receiver reports back.
                mLoadingDialog = LoadingDialog.build(this, getString(R.string.save_progress));
                mLoadingDialog.show();
                com.baidu.cloudenterprise.admin.api.b.a(
                        new com.baidu.cloudenterprise.base.api.d(this, mModifyInfoResultReceiver), memberInfo, "");
                com.baidu.cloudenterprise.statistics.d.a().a("edit_member_info");
            }
        } else {
            com.baidu.cloudenterprise.widget.ToastUtils.showToast(R.string.modify_success);
        }
    }

    @Override
    public void onBackPressed() {
        // isInfoModified returns false when mMemberInfo is null, so in that case back leaves at
        // once.
        if (!isInfoModified()) {
            super.onBackPressed();
            return;
        }

        com.baidu.cloudenterprise.widget.dialog.b dialog = new com.baidu.cloudenterprise.widget.dialog.b();
        dialog.a(new z(this));
        dialog.a(this, -1, R.string.info_unsaved, R.string.save, R.string.unsave_button);
    }

    private void addTextWatcher() {
        TextWatcher textWatcher = new y(this);
        mName.addTextChangedListener(textWatcher);
        mPhone.addTextChangedListener(textWatcher);
        mQuota.addTextChangedListener(textWatcher);
        mEmail.addTextChangedListener(textWatcher);
    }

    /**
     * ModifyInfoResultReceiver calls this after checking that the activity is still alive.
     */
    final void onModifyInfoFinished(int resultCode, Bundle resultData) {
        if (mVcodeDialog != null && mVcodeDialog.d()) {
            mVcodeDialog.b();
        }
        // The progress dialog closes before the switch, so it is gone for every result code,
        // including codes the switch ignores.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            // 关闭保存进度框
            mLoadingDialog.dismiss();
        }
        switch (resultCode) {
            case 1:
                com.baidu.cloudenterprise.widget.ToastUtils.showToast(R.string.modify_success);
                if (mVcodeDialog != null && mVcodeDialog.d()) {
                    mVcodeDialog.c();
                }
                com.baidu.cloudenterprise.statistics.d.a().a("edit_member_info_success");
                // finish is reached only on result code 1; every failure leaves the screen open
                // for another attempt.
                finish();
                break;
            case 2:
                // When g.a returns true for the bundle, the network toast is shown and the method
                // returns before reading any error code.
                if (com.baidu.cloudenterprise.base.api.g.a(resultData)) {
                    com.baidu.cloudenterprise.widget.ToastUtils.showToast(R.string.network_exception);
                    return;
                }
                int errorCode = resultData.getInt("com.baidu.cloudenterprise.ERROR");
                // Codes -10, 2245, 2246 and -11 each map to their own toast, checked in this
                // order.
                if (errorCode == -10) {
                    com.baidu.cloudenterprise.widget.ToastUtils.showToast(R.string.modify_quota_failed);
                } else if (errorCode == 2245
                        || errorCode == 2246) {
                    com.baidu.cloudenterprise.widget.ToastUtils.showToast(R.string.vcode_invalid);
                } else if (errorCode == -11) {
                    com.baidu.cloudenterprise.widget.ToastUtils.showToast(R.string.modify_failed_for_invalid_user);
                } else {
                    // Any other code shows modify_failed unless b_2.a(errorCode) returns true, in
                    // which case this method shows nothing.
                    if (!b_2.a(errorCode)) {
                        com.baidu.cloudenterprise.widget.ToastUtils.showToast(R.string.modify_failed);
                    }
                }

                break;
        }
    }

    /**
     * Each box is compared with the baseline, stopping at the first difference. The quota goes
     * through getQuota, so an empty box and a stored i of 0 compare as equal, because getQuota("")
     * returns 0.
     */
    final boolean isInfoModified() {
        boolean result = false;
        if (mMemberInfo != null) {
            if (!mName.getText().toString().equals(mMemberInfo.e)) {
                result = true;
            } else if (getQuota(mQuota.getText().toString()) != mMemberInfo.i) {
                result = true;
            } else if (!mPhone.getText().toString().equals(mMemberInfo.b)) {
                result = true;
            } else if (!mEmail.getText().toString().equals(mMemberInfo.f)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * 显示获取验证码弹出框
     */
    @SuppressWarnings("deprecation")
    private void showGetVcodeDialog(final MemberInfo memberInfo) {
        // Each call replaces any earlier dialog object in mVcodeDialog.
        mVcodeDialog = new com.baidu.cloudenterprise.widget.dialog.b();
        mVcodeDialog.a(false);
        Dialog dialog = mVcodeDialog.c(this, R.string.get_vcode_title,
                R.string.finish_button, R.string.cancel, R.layout.get_vcode_layout);

        final EditText vcode = (EditText) dialog.findViewById(R.id.vcode);
        final Button button = (Button) dialog.findViewById(R.id.get_vcode);
        // The timer is built with a 60000 ms total and a 1000 ms interval (60 intervals) and is
        // given the send button.
        final aa timer = new aa(this, 60 * 1000L, 1000L, button);
        // The same timer instance is passed to the button listener, the dismiss listener and the
        // dialog callback.
        button.setOnClickListener(new ab(this, timer, button));

        // 验证码Dialog消失时一定要停止计时器
        dialog.setOnDismissListener(new ac(this, timer));

        // The callback receives the code box, the prepared memberInfo, the timer and the dialog,
        // which is how the changes built in onRightButtonClicked reach this dialog's flow.
        mVcodeDialog.a(new ad(this, vcode, memberInfo, timer, dialog));
        dialog.show();
    }

    /**
     * Any text that Integer.parseInt rejects gives 0 after logging: "", " 5", "5.5" and
     * "3000000000" (beyond int range) all give 0, while "-5" parses to -5.
     */
    private int getQuota(String quota) {
        int quotaInt = 0;
        try {
            quotaInt = Integer.parseInt(quota);
        } catch (NumberFormatException e) {
            com.baidu.cloudenterprise.kernel.a.e.c(TAG, e.getMessage(), e);
        }
        return quotaInt;
    }

    private void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Any view attached to the window can supply the token; the account label is used here.
        imm.hideSoftInputFromWindow(mAccount.getWindowToken(), 0);
    }

    /**
     * This is package-private so that other classes in the package can call it. SHOW_IMPLICIT
     * marks the request as not made explicitly by the user.
     */
    final void showSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mQuota, InputMethodManager.SHOW_IMPLICIT);
    }
}
