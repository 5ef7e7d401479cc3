/*
 * Keeps position, duration and track identity in step with the renderer while it plays, or while
 * it is paused with an unknown duration. Each run fetches position and duration, notices when the
 * renderer's track URI changes and fires SYNC_SUCCESS or SOURCE_CHANGE, then updates the position,
 * except during a seek that has not landed yet. A full run resets the render timeout, and an
 * exception counts a tick.
 */
package com.baidu.cyberplayer.dlna;

import java.util.TimerTask;

class SyncTask extends TimerTask {
    final DLNAServiceImpl service;

    SyncTask(DLNAServiceImpl s) {
        service = s;
    }

    @Override
    public void run() {
        if (service.renderDevice == null) return;
        // 当播放状态为PLAYING，或为PAUSED且时长未知时，更新POSITION和DURATION
        if (!service.renderState.equalsIgnoreCase("PLAYING")
                && !(service.renderState.equalsIgnoreCase("PAUSED_PLAYBACK") && service.duration.equals(""))) {
            return;
        }
        try {
            String fetch = service.controlPoint.getPosition(service.renderDevice);
            String d = service.controlPoint.getDuration();
            service.updateDuration(d);
            // A new URI fires SYNC_SUCCESS when this app has set no media, SOURCE_CHANGE when it
            // has set different media, and nothing when the two match.
            if (!service.controlPoint.getTrackUri().equals(service.mediaSourceId)) {
                service.mediaSourceId = service.controlPoint.getTrackUri();
                service.trackName = service.controlPoint.getTrackTitle();

                if (service.mediaUrl == null || service.mediaUrl.length() == 0) {
                    //未设置过媒体资源
                    if (service.eventListener != null)
                        service.eventListener.onEventReceived(DLNAEventType.SYNC_SUCCESS, service.trackName);
                } else if (!service.mediaUrl.equals(service.mediaSourceId)) {
                    //播放资源已切换
                    if (service.eventListener != null)
                        service.eventListener.onEventReceived(DLNAEventType.SOURCE_CHANGE, service.trackName);
                }
            }
            if (fetch == null) return;

            if (!service.seekDirection.equals("NONE")) {//快进退中，需要额外检测

                // A backward seek has landed when the fetched position is below the old position
                // and above the target; for example, old "00:10:00", target "00:05:00" and fetched
                // "00:05:01". A forward seek has landed once the fetched position passes the
                // target.
                int fetchWithPrev = fetch.compareTo(service.position);//与seek目标位置比较
                int fetchWithSeek = fetch.compareTo(service.prevPosition);//与seek前的位置比较

                //判断是否完成由快进、退导致的定位，否则不更新
                if (service.seekDirection.equals("LEFT") && fetchWithSeek < 0 && fetchWithPrev > 0) {//快退已完成
                    service.seekDirection = "NONE";
                    service.updatePosition(fetch);
                } else if (service.seekDirection.equals("RIGHT") && fetchWithPrev > 0) {//快进已完成
                    service.seekDirection = "NONE";
                    service.updatePosition(fetch);
                }

            } else {
                service.updatePosition(fetch);
            }
            service.resetRenderTimeout();

        } catch (Exception e) {
            service.onRenderTimeoutTick();
            e.printStackTrace();
        }
    }
}
