package com.baidu.cloudenterprise.teamadmin;

import android.os.Bundle;
import android.os.Handler;

import com.baidu.cloudenterprise.kernel.util.WeakRefResultReceiver;

class AddUserResultReceiver extends WeakRefResultReceiver<SelectMemberPresenter>{

    public AddUserResultReceiver(SelectMemberPresenter presenter, Handler handler) {
        super(presenter, handler);
    }

    @Override
    protected void onResult(SelectMemberPresenter presenter, int resultCode,
                                   Bundle resultData) {
        // The presenter is held weakly and may be gone when the job reports; the result is dropped
        // then.
        if (presenter != null) {
            presenter.handleAddResult(resultCode, resultData);
        }
    }
}
