/*
 * Click handler that calls move(-1) on the fragment's presenter; the meaning of -1 is left to the
 * presenter.
 */
package com.baidu.cloudenterprise.cloudfile;

import android.view.View;

class EditableFileClearListener implements View.OnClickListener {

    final EditableFileFragment fragment;

    EditableFileClearListener(EditableFileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.mPresenter.move(-1);
    }
}
