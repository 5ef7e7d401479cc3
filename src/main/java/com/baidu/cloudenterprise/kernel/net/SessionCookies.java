/*
 * Holds a regex whose lazy group captures the PANPSC cookie value up to the first semicolon.
 */
package com.baidu.cloudenterprise.kernel.net;

import java.util.regex.Pattern;

public class SessionCookies {
    static final Pattern sessionCookiePattern = Pattern.compile("PANPSC=(.*?);");
}
