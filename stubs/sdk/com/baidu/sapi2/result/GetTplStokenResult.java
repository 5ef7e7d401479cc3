package com.baidu.sapi2.result;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the outside sign-in SDK: the stokens asked for, keyed by tpl, or why there are
 * none.
 */
public class GetTplStokenResult extends SapiResult {

    public Map<String, String> tplStokenMap = new HashMap<String, String>();

    /**
     * Null on success.
     */
    public String failureType;
}
