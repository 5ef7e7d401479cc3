package com.baidu.cyberplayer.core;

import com.baidu.cyberplayer.utils.Logger;

/**
 * Stand-in for the video engine's click reporter: logs the action, sends nothing.
 */
public class ActionReporter {

    public void report(String action) {
        Logger.debug("ActionReporter", action);
    }
}
