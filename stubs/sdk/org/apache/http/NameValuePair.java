package org.apache.http;

/**
 * Stand-in for the outside HTTP library's name/value pair (gone from the Android SDK), as the
 * sign-in SDK stand-in takes its extra page parameters.
 */
public interface NameValuePair {

    String getName();

    String getValue();
}
