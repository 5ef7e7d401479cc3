package com.baidu.cloudenterprise.transfer;

import android.content.DialogInterface;

import com.baidu.cloudenterprise.statistics.StatisticsReporter;

class DeleteChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    final TransferListFragment fragment;

    DeleteChoiceListener(TransferListFragment transferListFragment) {
        this.fragment = transferListFragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i, boolean b) {
        String info = "multiClick" +
                "which::" + i + ":isChecked:" + b;
        // Only the checked flag picks the code: checked passes 106 and unchecked passes 105. These
        // are the same two results MultiOperateTask treats as success.
        if (b) {
            fragment.startMultiOperate(106);
        } else {
            fragment.startMultiOperate(105);
        }
        // The count is read right after the operation is started, so it is the adapter's selection
        // at that moment.
        StatisticsReporter.getInstance().recordWithPriority(fragment.getCurrentShowTaskAdapter().getSelectedCount(), "download_list_delete_button_click");
    }
}
