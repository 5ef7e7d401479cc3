/*
 * Forwards a click on its view to the fragment's presenter, which starts downloading the selected
 * files.
 */
package com.baidu.cloudenterprise.cloudfile;

import android.view.View;

class FragmentClickListener implements View.OnClickListener {

    final EditableFileFragment fragment;

    FragmentClickListener(EditableFileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.mPresenter.downloadSelected();
    }
}
