/*
 * Placeholder invoker that ignores its arguments and always returns null.
 */
package com.baidu.sofire.dispatch;

public class Fallback {
    public Object invoke(Object... args) {
        return null;
    }
}
