/*
 * Base reply model whose request_id and errno fields Gson maps from JSON, and whose toString
 * prints both.
 */
package com.baidu.cloudenterprise.kernel.net;

import com.baidu.cloudenterprise.kernel.util.NoProguard;
import com.google.gson.annotations.SerializedName;

public class Response implements NoProguard {
    //服务器请求id
    @SerializedName("request_id")
    public long requestId;

    @SerializedName("errno")
    public int errno;

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // An errno of 0 and a requestId of 5 give "Response [errno=0 requestId=5]".
        builder.append("Response [errno=").append(errno)
                .append(" requestId=").append(requestId)
                .append("]");
        return builder.toString();
    }

}
