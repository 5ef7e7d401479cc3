/*
 * Plain mutable holder of account fields that AccountDao copies into a user_info row on insert.
 */
package com.baidu.cloudenterprise.account.model;

public class AccountCredential {

    /**
     * user unique id
     */
    public String uid;

    public String bduss;

    public String cid;

    public long uk;

    public String accountName;
}
