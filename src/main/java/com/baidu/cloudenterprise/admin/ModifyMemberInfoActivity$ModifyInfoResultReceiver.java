/*
 * Forwards the modify-member result code and bundle to the activity's onModifyInfoFinished, which
 * closes the dialogs and reports the outcome. Nothing is forwarded while the activity is null or
 * finishing.
 */
package com.baidu.cloudenterprise.admin;

import android.os.Bundle;
import android.os.Handler;

import com.baidu.cloudenterprise.kernel.util.WeakRefResultReceiver;

class ModifyMemberInfoActivity$ModifyInfoResultReceiver extends WeakRefResultReceiver<ModifyMemberInfoActivity> {

    public ModifyMemberInfoActivity$ModifyInfoResultReceiver(ModifyMemberInfoActivity context, Handler handler) {
        super(context, handler);
    }

    @Override
    protected void a(ModifyMemberInfoActivity context, int resultCode, Bundle resultData) {
        if (context == null || context.isFinishing()) {
            return;
        }
        context.onModifyInfoFinished(resultCode, resultData);
    }
}
