/*
 * Handles a result by switching the helper's c back to normal mode for every code, dismissing c
 * only on code 1 while it is showing, then forwarding the code and bundle to the helper's b.
 */
package com.baidu.cloudenterprise.cloudfile;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

class CreateRenameFolderHelper$2 extends ResultReceiver
{

    final CreateRenameFolderHelper helper;

    @Override
    protected void onReceiveResult(int i, Bundle bundle)
    {
        super.onReceiveResult(i, bundle);
        // Runs before the switch, so on failure c is back in normal mode yet stays visible.
        helper.c.switch2NormalMode();
        switch (i)
        {
            case 1:
                if (helper.c.isShowing())
                    helper.c.dismiss();
                break;
            default:
                break;
        }
        helper.b.send(i, bundle);
    }

    CreateRenameFolderHelper$2(CreateRenameFolderHelper createrenamefolderhelper, Handler handler)
    {
        super(handler);
        helper = createrenamefolderhelper;
    }
}
