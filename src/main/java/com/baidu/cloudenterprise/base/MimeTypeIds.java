/*
 * Holds a single int id constant, mimetypes, and nothing else.
 */
package com.baidu.cloudenterprise.base;

public final class MimeTypeIds {

    public static final int mimetypes = 0x7f0c0000;
    
}
