/*
 * Turns the result of a folder-creation request into feedback through the CreateFolderHelper that
 * started it. The helper's loading dialog is dismissed first, whatever the result code. On code 1
 * it either opens ShareDirSettingsActivity for the new folder id, when the helper's checkbox was
 * ticked, or shows a success toast. On code 2 it maps the error code in the bundle to a specific
 * toast or a dispatcher message. Any other code only dismisses the dialog.
 */
package com.baidu.cloudenterprise.cloudfile;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.baidu.cloudenterprise.base.ErrorCodeHandler;
import com.baidu.cloudenterprise.base.network.MessageDispatcher;
import com.baidu.cloudenterprise.widget.ToastUtils;

class CreateFolderResultReceiver extends ResultReceiver
{
    /**
     * Source of shared state: checkboxChecked chooses the success path, and activity is used to
     * start the settings screen.
     */
    final CreateFolderHelper helper;

    CreateFolderResultReceiver(CreateFolderHelper createfolderhelper, Handler handler)
    {
        super(handler);
        helper = createfolderhelper;
    }

    protected void onReceiveResult(int i, Bundle bundle)
    {
        super.onReceiveResult(i, bundle);
        // This runs before the switch, so the dialog also closes for result codes other than 1 and
        // 2.
        helper.dismissLoadingDialog();
        String s = " create folder back resultCode=" + i;
        switch(i)
        {
        case 1:
            if(helper.checkboxChecked)
            {
                // The bundle must be non-null here. If it holds no id under this key, 0 is passed
                // on as the directory id.
                long l = bundle.getLong("com.baidu.cloudenterprise.RESULT", 0L);
                Intent intent = new Intent(helper.activity, ShareDirSettingsActivity.class);
                intent.putExtra("extra_operation_dir_id", l);
                // Asks the settings screen to open with its dialog shown, so the newly created
                // folder can be shared straight away.
                intent.putExtra("extra_show_dialog", true);
                helper.activity.startActivity(intent);
            } else
            {
                ToastUtils.showToast(com.baidu.cloudenterprise.R.string.create_folder_suc);
            }
            break;

        case 2:
            if(bundle.containsKey("com.baidu.cloudenterprise.ERROR"))
            {
                int j = bundle.getInt("com.baidu.cloudenterprise.ERROR");
                switch(j)
                {
                default:
                    // Codes not listed go to the shared ErrorCodeHandler first. The generic
                    // network toast appears only when that handler returns false.
                    if(!ErrorCodeHandler.handleErrorCode(j))
                        ToastUtils.showToast(com.baidu.cloudenterprise.R.string.create_folder_network_exception);
                    break;

                case -8: 
                    ToastUtils.showToast(com.baidu.cloudenterprise.R.string.create_folder_exist);
                    break;

                case -7: 
                    ToastUtils.showToast(com.baidu.cloudenterprise.R.string.create_folder_not_valid);
                    break;

                case -6: 
                    // Code -6 gets no toast here. It is forwarded as a message with what 502 and
                    // arg1 -6.
                    MessageDispatcher.sendMessage(502, -6, 0);
                    break;

                case 102: 
                    ToastUtils.showToast(com.baidu.cloudenterprise.R.string.create_special_folder_failed);
                    break;
                }
            } else
            {
                // A failure bundle without an error key is reported as a network problem.
                ToastUtils.showToast(com.baidu.cloudenterprise.R.string.create_folder_network_exception);
            }
            break;

        default:
            break;
        }
    }
}
