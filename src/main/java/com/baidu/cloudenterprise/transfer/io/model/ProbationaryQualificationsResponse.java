package com.baidu.cloudenterprise.transfer.io.model;

import com.baidu.cloudenterprise.kernel.net.Response;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of enterprise/speedup/query: whether the user may try the download speed-up, for how
 * long, and the texts of its stages.
 */
public class ProbationaryQualificationsResponse extends Response {

    @SerializedName("speedup")
    public boolean mSpeedup;

    /**
     * Length of the trial in seconds.
     */
    @SerializedName("duration")
    public long mDuration;

    @SerializedName("button_info")
    public ProbationaryButtonInfo mButtonInfo;
}
