/*
 * Polls the selected renderer's transport state each period and passes it to updateRenderState. A
 * successful poll then resets the render timeout, while any exception, including one thrown during
 * the update, counts as one timeout tick.
 */
package com.baidu.cyberplayer.dlna;

import java.util.TimerTask;

class RenderStatePollTask extends TimerTask {
    final DLNAServiceImpl service;

    RenderStatePollTask(DLNAServiceImpl s) {
        service = s;
    }

    @Override
    public void run() {
        if (service.renderDevice == null) {
            return;
        }
        try {
            final String fetch = service.controlPoint.getTransportState(service.renderDevice);
            service.updateRenderState(fetch);//更新播放状态
            service.resetRenderTimeout();//在更新渲染状态后再重置超时计数
        } catch (Exception e) {
            service.onRenderTimeoutTick();
            e.printStackTrace();
        }
    }
}
