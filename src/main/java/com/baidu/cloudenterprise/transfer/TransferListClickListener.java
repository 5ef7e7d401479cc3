package com.baidu.cloudenterprise.transfer;

import android.view.View;

class TransferListClickListener implements View.OnClickListener {
    final TransferListFragment fragment;

    TransferListClickListener(TransferListFragment transferListFragment) {
        this.fragment = transferListFragment;
    }

    /**
     * Shows the action popup for the clicked row and marks the row selected while the popup is
     * open.
     */
    @Override
    public void onClick(View view) {
        fragment.showAction(view);
        view.setSelected(true);
    }
}
