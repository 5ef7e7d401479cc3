/*
 * Holds a global, writable debug flag that starts out false.
 */
package com.baidu.cloudenterprise.kernel.debug;

public class DebugSwitch {

    public static boolean enabled = false;
}
