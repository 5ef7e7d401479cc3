/*
 * Gson model of the user-report reply: inherited errno plus the uinfo string.
 */
package com.baidu.cloudenterprise.statistics.activation.io.model;

import com.baidu.cloudenterprise.kernel.net.Response;
import com.baidu.cloudenterprise.kernel.util.NoProguard;

public class ReportUserResponse extends Response implements NoProguard{

    public String uinfo;
}
