/*
 * Handles the verification-code dialog's buttons. Confirm with an empty code shows a toast and
 * leaves the dialog open. Otherwise it shows the dialog's loading state and queues a member-modify
 * job with the held MemberInfo and the typed code, and the result goes to the activity's
 * mModifyInfoResultReceiver. Cancel stops the timer and closes the dialog.
 */
package com.baidu.cloudenterprise.teamadmin;

import android.app.Dialog;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.widget.EditText;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.statistics.StatisticsReporter;
import com.baidu.cloudenterprise.teamadmin.api.TeamAdminJobs;
import com.baidu.cloudenterprise.teamadmin.api.model.MemberInfo;
import com.baidu.cloudenterprise.widget.ToastUtils;
import com.baidu.cloudenterprise.widget.dialog.DialogCtrListener;

class VcodeConfirmListener implements DialogCtrListener {
    final ModifyMemberInfoActivity activity;
    final EditText vcodeEditText;
    final MemberInfo memberInfo;
    final CountDownTimer timer;
    final Dialog dialog;

    VcodeConfirmListener(ModifyMemberInfoActivity activity, EditText vcodeEditText, MemberInfo memberInfo, CountDownTimer timer, Dialog dialog) {
        this.activity = activity;
        this.vcodeEditText = vcodeEditText;
        this.memberInfo = memberInfo;
        this.timer = timer;
        this.dialog = dialog;
    }

    @Override
    public void onConfirm() {
        if (TextUtils.isEmpty(vcodeEditText.getText().toString())) {
            ToastUtils.showToast(R.string.vcode_empty_invalid);
        } else {
            activity.mVcodeDialog.showLoading();
            TeamAdminJobs.enqueueMemberModify(new ApiParams(activity, activity.mModifyInfoResultReceiver), memberInfo, vcodeEditText
                    .getText().toString());

            // Recorded on each submission, before any result arrives.
            StatisticsReporter.getInstance().record("edit_member_info");
        }
    }

    @Override
    public void onCancel() {
        // A null timer is skipped; the dialog is dismissed either way.
        if (timer != null) {
            timer.cancel();
        }
        dialog.dismiss();
    }
}
