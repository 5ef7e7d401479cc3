package com.baidu.sapi2.result;

/**
 * Stand-in for the outside sign-in SDK: the base of the results its callbacks receive.
 */
public class SapiResult {
}
