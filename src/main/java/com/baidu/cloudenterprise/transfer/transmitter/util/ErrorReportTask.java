/*
 * Runnable that wraps an exception and its integer code in an ErrorInfo and hands it to the shared
 * SpeedReporter, on whatever thread runs the task.
 */
package com.baidu.cloudenterprise.transfer.transmitter.util;

class ErrorReportTask implements Runnable {
    final TransmitSession owner;
    final Exception error;
    final int code;

    ErrorReportTask(TransmitSession owner, Exception error, int code) {
        this.owner = owner;
        this.error = error;
        this.code = code;
    }

    @Override
    public void run() {
        ErrorInfo errorInfo = new ErrorInfo(error, code);
        SpeedReporter.getInstance().reportError(errorInfo);
    }
}
