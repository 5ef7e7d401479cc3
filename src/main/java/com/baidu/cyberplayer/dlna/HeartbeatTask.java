/*
 * Pings the selected server each heartbeat period. A success clears serverTimeoutCount, and any
 * exception counts toward onServerHeartbeatTimeout, which drops the server after repeated
 * failures.
 */
package com.baidu.cyberplayer.dlna;

import java.util.TimerTask;

class HeartbeatTask extends TimerTask {
    final DLNAServiceImpl service;

    HeartbeatTask(DLNAServiceImpl s) {
        service = s;
    }

    @Override
    public void run() {
        if (service.serverDevice == null) {
            return;
        }
        try {
            service.controlPoint.heartbeat(service.serverDevice);
            service.serverTimeoutCount = 0;//重置服务器超时计数
        } catch (Exception e) {
            service.onServerHeartbeatTimeout();
            e.printStackTrace();
        }
    }
}
