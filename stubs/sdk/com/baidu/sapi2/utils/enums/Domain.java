package com.baidu.sapi2.utils.enums;

/**
 * Stand-in for the outside sign-in SDK: the sign-in service environments the app can name.
 */
public enum Domain {
    DOMAIN_ONLINE,
    DOMAIN_RD,
    DOMAIN_QA
}
