package com.baidu.cloudenterprise.transfer;

import android.content.DialogInterface;

class DeleteDialogClickListener implements DialogInterface.OnClickListener {

    final TransferListFragment fragment;

    DeleteDialogClickListener(TransferListFragment transferListFragment) {
        this.fragment = transferListFragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // i is one of the DialogInterface button constants (positive -1, negative -2, neutral -3),
        // so the cases match on those values.
        switch (i) {
            case DialogInterface.BUTTON_NEGATIVE:
                String info1 = "onclick::" + i + ":" +
                        "BUTTON_NEGATIVE:";

                break;
            case DialogInterface.BUTTON_NEUTRAL:
                String info2 = "onclick::" + i + ":" +
                        "BUTTON_NEUTRAL:";
                break;
            default:
                break;
        }
    }
}
