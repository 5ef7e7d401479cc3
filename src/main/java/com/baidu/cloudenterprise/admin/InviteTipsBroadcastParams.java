/*
 * Empty interface that declares no constants or methods.
 */
package com.baidu.cloudenterprise.admin;

public interface InviteTipsBroadcastParams {

}
