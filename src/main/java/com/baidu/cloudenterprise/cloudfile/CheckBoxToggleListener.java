/*
 * Click listener that inverts a checkbox's checked state, so a tap on the whole checkbox row in
 * the create-folder dialog toggles it.
 */
package com.baidu.cloudenterprise.cloudfile;

import android.view.View;
import android.widget.CheckBox;

class CheckBoxToggleListener implements View.OnClickListener {

    final CreateFolderHelper helper;
    final CheckBox checkBox;

    CheckBoxToggleListener(CreateFolderHelper helper, CheckBox checkBox) {
        this.helper = helper;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(View v) {
        checkBox.setChecked(!(checkBox.isChecked()));
    }

}
