/*
 * Forwards a click on the edit-mode left button to the owning EditModeLayout's
 * selectedModeListener as onCancelClick.
 */
package com.baidu.cloudenterprise.widget.titlebar;

import android.view.View;

class EditCancelClickListener implements View.OnClickListener {
    final EditModeLayout editModeLayout;

    EditCancelClickListener(EditModeLayout layout) {
        editModeLayout = layout;
    }

    @Override
    public void onClick(View v) {
        // With no listener set, the click is ignored.
        if (editModeLayout.selectedModeListener != null) {
            editModeLayout.selectedModeListener.onCancelClick();
        }
    }
}
