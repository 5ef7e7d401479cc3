package com.baidu.cloudenterprise.transfer.task.notification;

/**
 * Told by a scheduler how its tasks are doing, to show it in the status bar.
 */
public interface OnTransferNotificationListener {

    /**
     * @param rate bytes per second of all running tasks
     * @param percent share of the bytes of running and waiting tasks that is done, 0 to 100
     * @param total tasks running
     * @param waitCount tasks waiting
     * @param finishCount tasks finished since the last done notification
     * @param cancelCount tasks failed since the last done notification
     * @param type 0 uploads, 1 downloads
     * @param isExpanded whether the download speed-up is on
     * @return true when the done notification was shown (the counts start again)
     */
    boolean onTransferNotification(long rate, double percent, int total, int waitCount, int finishCount,
            int cancelCount, int type, boolean isExpanded);
}
