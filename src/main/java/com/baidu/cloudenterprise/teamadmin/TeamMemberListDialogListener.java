/*
 * Dialog callbacks for sharing from the team member list. Confirm shares the fragment's file with
 * its share data only when the file id is positive. Cancel finishes the activity and cancels the
 * share.
 */
package com.baidu.cloudenterprise.teamadmin;

import com.baidu.cloudenterprise.widget.dialog.DialogCtrListener;

class TeamMemberListDialogListener implements DialogCtrListener {
    final TeamMemberListFragment fragment;

    TeamMemberListDialogListener(TeamMemberListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onConfirm() {
        if (fragment.mFileId > 0) {
            fragment.mPresenter.shareFile(fragment.mFileId, fragment.mShare);
        }
    }

    @Override
    public void onCancel() {
        // Both steps are skipped when the activity is gone or already finishing, so cancelShare is
        // not called in that case.
        if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
            fragment.getActivity().finish();
            fragment.mPresenter.cancelShare();
        }
    }
}
