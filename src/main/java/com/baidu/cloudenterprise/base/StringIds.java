/*
 * Holds int id constants for named strings, from add_to_auth_edit to you_transfer_manager_success,
 * sorted by name with values rising in the same order. The class has no methods and no state
 * beyond these constants.
 */
package com.baidu.cloudenterprise.base;

public final class StringIds {

    /**
     * The three add_to_auth_ ids are consecutive values, one each for edit, read and upload.
     */
    public static final int add_to_auth_edit = 0x7f09000c;

    public static final int add_to_auth_read = 0x7f09000d;

    public static final int add_to_auth_upload = 0x7f09000e;

    public static final int add_you_to_share = 0x7f09000f;

    /**
     * Public static final ints are compile-time constants, so classes that read them copy the
     * value at build time; changing a value here needs those classes rebuilt.
     */
    public static final int app_name = 0x7f090021;

    public static final int apply_to_join = 0x7f090023;

    public static final int baidu_album = 0x7f09002a;

    public static final int cancel_child_manager = 0x7f09003c;

    /**
     * change_you_info, change_your_phone, change_your_quota and change_your_uname are four
     * consecutive ids.
     */
    public static final int change_you_info = 0x7f090043;

    public static final int change_your_phone = 0x7f090044;

    public static final int change_your_quota = 0x7f090045;

    public static final int change_your_uname = 0x7f090046;

    public static final int click_to_accept = 0x7f090051;

    public static final int create_folder_in_share = 0x7f09006f;

    /**
     * Singular and plural names are separate ids: delete_file_in_share and delete_files_in_share
     * here, and likewise the handover_ share/shares pairs, share_link_mis with share_links_mis,
     * and upload_file_to_share with upload_files_to_share below.
     */
    public static final int delete_file_in_share = 0x7f090090;

    public static final int delete_files_in_share = 0x7f090091;

    public static final int download_speed_up = 0x7f0900ce;

    /**
     * forbid_ip_change, forbid_ip_release and forbid_ip_set are three consecutive ids.
     */
    public static final int forbid_ip_change = 0x7f09013c;

    public static final int forbid_ip_release = 0x7f09013d;

    public static final int forbid_ip_set = 0x7f09013e;

    public static final int handover_other_share = 0x7f090156;

    public static final int handover_other_shares = 0x7f090157;

    public static final int handover_you_share = 0x7f090158;

    public static final int handover_you_shares = 0x7f090159;

    /**
     * info_group, info_name, info_phone and info_quota are four consecutive ids.
     */
    public static final int info_group = 0x7f090165;

    public static final int info_name = 0x7f090166;

    public static final int info_phone = 0x7f090167;

    public static final int info_quota = 0x7f090168;

    public static final int manager_transfer_to_you = 0x7f0901b3;

    public static final int modify_you_to_share = 0x7f0901d8;

    public static final int more_user_request_feedback_info = 0x7f0901da;

    public static final int move_from_group = 0x7f0901de;

    public static final int move_from_group_to_group = 0x7f0901df;

    public static final int move_more_groups = 0x7f0901e1;

    public static final int move_to_group = 0x7f0901e4;

    public static final int my_app_data = 0x7f0901e7;

    public static final int quit_from_share = 0x7f090284;

    public static final int request_feedback_info = 0x7f09029e;

    public static final int search_image_by_text = 0x7f0902c1;

    public static final int set_child_manager = 0x7f0902eb;

    public static final int share_link_mis = 0x7f090305;

    public static final int share_links_mis = 0x7f090308;

    /**
     * The special_domain_ and special_logo_ ids come as pass and no_pass pairs, four consecutive
     * values in all.
     */
    public static final int special_domain_no_pass = 0x7f09031a;

    public static final int special_domain_pass = 0x7f09031b;

    public static final int special_logo_no_pass = 0x7f09031c;

    public static final int special_logo_pass = 0x7f09031d;

    /**
     * The type_ block runs from type_all to type_zip with one id per name and values rising with
     * the names; type_other follows type_html after one skipped value.
     */
    public static final int type_all = 0x7f090367;

    public static final int type_app = 0x7f090368;

    public static final int type_audio = 0x7f090369;

    public static final int type_bt = 0x7f09036a;

    public static final int type_compress = 0x7f09036b;

    public static final int type_doc = 0x7f09036c;

    public static final int type_document = 0x7f09036d;

    public static final int type_file = 0x7f09036e;

    public static final int type_folder = 0x7f09036f;

    public static final int type_html = 0x7f090370;

    public static final int type_other = 0x7f090372;

    public static final int type_pdf = 0x7f090373;

    public static final int type_pic = 0x7f090374;

    public static final int type_ppt = 0x7f090375;

    public static final int type_rar = 0x7f090376;

    public static final int type_txt = 0x7f090377;

    public static final int type_vcf = 0x7f090378;

    public static final int type_video = 0x7f090379;

    public static final int type_vsd = 0x7f09037a;

    public static final int type_xls = 0x7f09037b;

    public static final int type_zip = 0x7f09037c;

    public static final int upload_file_to_share = 0x7f0903d7;

    public static final int upload_files_to_share = 0x7f0903d8;

    /**
     * you_transfer_manager_fail and you_transfer_manager_success are an adjacent pair and the last
     * two ids here.
     */
    public static final int you_transfer_manager_fail = 0x7f090434;

    public static final int you_transfer_manager_success = 0x7f090435;
}
