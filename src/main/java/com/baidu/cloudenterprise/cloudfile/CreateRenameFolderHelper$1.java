/*
 * Handles the result of a folder-creation request by logging the result code, showing a toast
 * chosen from that code and any error code in the bundle, then passing the same code and bundle on
 * to the helper's b when it is set. Code 1 is success and code 2 is failure; any other code shows
 * no toast.
 */
package com.baidu.cloudenterprise.cloudfile;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.base.b_2;
import com.baidu.cloudenterprise.kernel.a.e;
import com.baidu.cloudenterprise.widget.ToastUtils;

class CreateRenameFolderHelper$1 extends ResultReceiver
{

    /**
     * Outer helper whose a is called and whose b gets every result forwarded.
     */
    final CreateRenameFolderHelper helper;

    @Override
    protected void onReceiveResult(int i, Bundle bundle)
    {
        super.onReceiveResult(i, bundle);
        helper.a();
        e.c("CreateRenameFolderHelper", (new StringBuilder()).append(" create foleder back resultCode=").append(i).toString());
        switch (i)
        {
            case 1:
                ToastUtils.showToast(R.string.create_folder_suc);
                break;
            case 2:
                // A failure bundle with no error code gets the generic network toast below.
                if (bundle.containsKey("com.baidu.cloudenterprise.ERROR"))
                {
                    int error = bundle.getInt("com.baidu.cloudenterprise.ERROR");
                    switch (error)
                    {
                        case -8:
                            ToastUtils.showToast(R.string.create_folder_exist);
                            break;
                        case -7:
                            ToastUtils.showToast(R.string.create_folder_not_valid);
                            break;
                        case -6:
                            // Error -6 shows no toast here; it goes to base.b.a.a with 502 and 0
                            // instead.
                            com.baidu.cloudenterprise.base.b.a.a(502, -6, 0);
                            break;
                        case 102:
                            ToastUtils.showToast(R.string.create_special_folder_failed);
                            break;
                        default:
                            // errors not handled elsewhere fall back to the network message
                            if (!b_2.a(error))
                                ToastUtils.showToast(R.string.create_folder_network_exception);
                            break;
                    }
                    break;
                }
                // Reached only when code 2 arrives without the error key.
                ToastUtils.showToast(R.string.create_folder_network_exception);
                break;
            default:
                break;
        }
        // Forwarding comes after the toast for every code, unknown ones included, so b sees the
        // raw result unchanged.
        if (helper.b != null)
            helper.b.send(i, bundle);
    }

    CreateRenameFolderHelper$1(CreateRenameFolderHelper createrenamefolderhelper, Handler handler)
    {
        // Passing the handler makes results run by posting to it rather than on the sender's
        // thread.
        super(handler);
        helper = createrenamefolderhelper;
    }
}
