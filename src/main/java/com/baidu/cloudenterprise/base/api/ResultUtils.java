/*
 * Packs failures into a Bundle and sends them to a ResultReceiver with result code 2; a null
 * receiver means nothing is sent.
 */
package com.baidu.cloudenterprise.base.api;

import android.os.Bundle;
import android.os.ResultReceiver;

import com.baidu.cloudenterprise.kernel.net.exception.RemoteException;

public class ResultUtils {

    public static final String ERROR_NETWORK = "com.baidu.cloudenterprise.ERROR_NETWORK";
    public static final String ERROR = "com.baidu.cloudenterprise.ERROR";


    /**
     * True whenever the flag key is present, whatever its value.
     */
    public static boolean hasNetworkError(Bundle resultData) {
        return resultData.containsKey(ERROR_NETWORK);
    }

    public static void sendNetworkError(ResultReceiver receiver) {
        if (receiver != null) {
            Bundle data = new Bundle();
            data.putBoolean(ERROR_NETWORK, true);
            receiver.send(2, data);
        }
    }

    public static void sendRemoteError(RemoteException e, ResultReceiver receiver) {
        if (receiver != null) {
            Bundle data = new Bundle();
            // Only the remote error code is sent, under ERROR.
            data.putInt(ERROR, e.getErrorCode());
            receiver.send(2, data);
        }
    }
}
