package com.baidu.cloudenterprise.versionupdate;

import android.os.Bundle;

public interface ICheckUpdateResult {
    /**
     * status is the check's result code: 1 with the Version under com.baidu.cloudenterprise.RESULT,
     * or 2 with com.baidu.cloudenterprise.ERROR or ERROR_NETWORK.
     */
    void receiveResult(int status, Bundle resultData);
}
