/*
 * Holds int id constants named icon_list_ plus a file or folder kind, listed in rising value order
 * with no methods or state.
 */
package com.baidu.cloudenterprise.base;

public final class IconListIds {

    /**
     * Compile-time constants: classes that read them embed the value, so changing one here means
     * rebuilding every user.
     */
    public static final int icon_list_apk = 0x7f060097;

    public static final int icon_list_audiofile = 0x7f060098;

    public static final int icon_list_bt = 0x7f060099;

    public static final int icon_list_code = 0x7f06009a;

    public static final int icon_list_doc = 0x7f06009b;

    /**
     * Folder variants are separate constants: edit_folder, folder, share_folder, upload_folder and
     * view_folder each have their own value.
     */
    public static final int icon_list_edit_folder = 0x7f06009c;

    public static final int icon_list_excel = 0x7f06009d;

    public static final int icon_list_exe = 0x7f06009e;

    public static final int icon_list_folder = 0x7f06009f;

    public static final int icon_list_image = 0x7f0600a0;

    /**
     * Values skip one step after icon_list_image and again after icon_list_ppt; those skipped
     * values have no name here.
     */
    public static final int icon_list_pdf = 0x7f0600a2;

    public static final int icon_list_ppt = 0x7f0600a3;
    
    public static final int icon_list_share_folder = 0x7f0600a5;

    public static final int icon_list_txtfile = 0x7f0600a6;
    
    public static final int icon_list_unknown = 0x7f0600a7;
    
    public static final int icon_list_upload_folder = 0x7f0600a8;
    
    public static final int icon_list_vcard = 0x7f0600a9;
    
    public static final int icon_list_videofile = 0x7f0600aa;
    
    public static final int icon_list_view_folder = 0x7f0600ab;

    public static final int icon_list_visio = 0x7f0600ac;
    
    public static final int icon_list_zip = 0x7f0600ad;
}
