/*
 * Checks whether an intent uses the app's own URI scheme; a null intent gives false.
 */
package com.baidu.cloudenterprise.scheme;

import android.content.Intent;

public class SchemeChecker {

    public boolean isAppScheme(Intent i) {
        if (i == null)
            return false;
        return "baiduyuncloudenterprise".equals(i.getScheme());
    }
}
