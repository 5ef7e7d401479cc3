/*
 * Click handler that calls copy(-1) on the fragment's presenter; the meaning of -1 is left to the
 * presenter.
 */
package com.baidu.cloudenterprise.cloudfile;

import android.view.View;

class EditableFileDismissListener implements View.OnClickListener {

    final EditableFileFragment fragment;

    EditableFileDismissListener(EditableFileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.mPresenter.copy(-1);
    }
}
