package com.baidu.cloudenterprise.transfer;

/**
 * Wraps dismissDialog so it can be posted as a Runnable.
 */
class DismissDialogRunnable implements Runnable {

    final TransferListFragment fragment;

    DismissDialogRunnable(TransferListFragment transferListFragment) {

        this.fragment = transferListFragment;

    }

    @Override
    public void run() {
        fragment.dismissDialog();
    }
}
