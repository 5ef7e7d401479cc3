/*
 * Click handler that calls delete(-1) on the fragment's presenter; how -1 is read is left to the
 * presenter.
 */
package com.baidu.cloudenterprise.cloudfile;

import android.view.View;

class EditableFileCancelListener implements View.OnClickListener {

    final EditableFileFragment fragment;

    EditableFileCancelListener(EditableFileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.mPresenter.delete(-1);
    }
}
