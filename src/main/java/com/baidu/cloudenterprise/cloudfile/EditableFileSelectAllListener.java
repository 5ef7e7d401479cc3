package com.baidu.cloudenterprise.cloudfile;

import android.view.View;

class EditableFileSelectAllListener implements View.OnClickListener {

    final EditableFileFragment fragment;

    EditableFileSelectAllListener(EditableFileFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Forwards the share button's click to the fragment's presenter, which shares the selected items.
     */
    @Override
    public void onClick(View view) {
        fragment.mPresenter.shareSelected();
    }
}
