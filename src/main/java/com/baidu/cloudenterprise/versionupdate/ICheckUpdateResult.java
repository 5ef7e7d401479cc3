package com.baidu.cloudenterprise.versionupdate;

import android.os.Bundle;

public interface ICheckUpdateResult {
    /**
     * status is 0 when a check result arrived and -1 otherwise; resultData is null on -1.
     */
    void receiveResult(int status, Bundle resultData);
}
