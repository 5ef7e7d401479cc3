/*
 * Handler bound to a given looper that forwards video cover messages. A message whose what is
 * 10000 has its obj cast to String and passed to the player's video cover listener, if one is set;
 * any other code is ignored.
 */
package com.baidu.cyberplayer.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class CoverHandler extends Handler {
    final CyberPlayerCore core;

    public CoverHandler(CyberPlayerCore dcPlayer, Looper looper) {
        super(looper);
        core = dcPlayer;
    }

    public void handleMessage(Message message) {
        switch (message.what) {
            case 10000:
                if (core.mVideoCoverListener != null) {
                    core.mVideoCoverListener.onGetVideoCover((String) message.obj);
                }
                break;
        }
    }
}
