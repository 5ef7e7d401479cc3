/*
 * Holds int id constants named thumb_ plus a file kind, from thumb_apk to thumb_zip, with values
 * rising in name order.
 */
package com.baidu.cloudenterprise.base;

public final class FileThumbIds {

    /**
     * Public static final ints are compile-time constants, so classes that use them copy the value
     * in and must be rebuilt if it changes.
     */
    public static final int thumb_apk = 0x7f040053;

    public static final int thumb_bt = 0x7f040054;

    public static final int thumb_doc = 0x7f040055;

    public static final int thumb_html = 0x7f040056;

    public static final int thumb_image = 0x7f040057;

    public static final int thumb_music = 0x7f040058;

    public static final int thumb_pdf = 0x7f040059;

    public static final int thumb_ppt = 0x7f04005a;
    
    public static final int thumb_txt = 0x7f04005b;

    public static final int thumb_unknow = 0x7f04005c;

    public static final int thumb_vcf = 0x7f04005d;
    
    public static final int thumb_video = 0x7f04005e;

    public static final int thumb_vsd = 0x7f04005f;

    public static final int thumb_xls = 0x7f040060;

    public static final int thumb_zip = 0x7f040061;

}
