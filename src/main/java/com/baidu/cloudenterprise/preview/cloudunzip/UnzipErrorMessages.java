/*
 * Maps unzip error codes to string resource ids. isDialogErrorCode picks out the codes shown as a
 * titled dialog, and getErrorTitle and getErrorContent give resources for exactly those codes.
 * getErrorMessage covers a wider set of codes for a plain message. Each lookup returns the
 * caller's defaultId for any code it does not list.
 */
package com.baidu.cloudenterprise.preview.cloudunzip;

import com.baidu.cloudenterprise.R;

public class UnzipErrorMessages {
    /**
     * True only for -8, 31180, 31183 and 31189, the same four codes that getErrorTitle and
     * getErrorContent resolve, so a caller that checks this first always gets specific title and
     * content ids.
     */
    public static boolean isDialogErrorCode(int errorCode) {
        switch (errorCode) {
            case -8:
            case 31180:
            case 31183:
            case 31189:
                return true;
            default:
                return false;
        }
    }

    /**
     * Several codes share one message: -32, -29, -10 and 31116 all give unzip_error_file_no_space,
     * while 2231 gives a separate enterprise no-space message. For example getErrorMessage(31181,
     * d) returns unzip_error_file_too_much, and getErrorMessage(7, d) returns d.
     */
    public static int getErrorMessage(int errorCode, int defaultId) {
        int ret = defaultId;
        switch (errorCode) {
            case -32:
            case -29:
            case -10:
            case 31116:
                ret = R.string.unzip_error_file_no_space;
                break;
            case -8:
                ret = R.string.unzip_error_file_exist;
                break;
            case 2231:
                ret = R.string.enterprise_no_space_toast_msg_unzip;
                break;
            case 31075:
            case 31186:
                ret = R.string.unzip_error_file_not_in_limit;
                break;
            case 31180:
                ret = R.string.unzip_error_file_encryption;
                break;
            case 31181:
                ret = R.string.unzip_error_file_too_much;
                break;
            case 31182:
                ret = R.string.unzip_error_file_not_open;
                break;
            case 31183:
                ret = R.string.unzip_error_file_too_large;
                break;
            case 31184:
                ret = R.string.unzip_error_file_not_support;
                break;
            case 31185:
                ret = R.string.unzip_error_file_system;
                break;
            case 31189:
                ret = R.string.unzip_error_file_wrong;
                break;
            case 31193:
                ret = R.string.unzip_error_file_rar;
                break;
            case 31194:
                ret = R.string.unzip_error_file_volume_not_support;
                break;
            case 31195:
                ret = R.string.unzip_error_file_error;
                break;
        }

        return ret;
    }

    public static int getErrorTitle(int errorCode, int defaultId) {
        int ret = defaultId;
        switch (errorCode) {
            case -8:
                ret = R.string.unzip_error_file_exist_title;
                break;
            case 31180:
                ret = R.string.unzip_error_file_encryption_title;
                break;
            case 31183:
                ret = R.string.unzip_error_file_too_large_title;
                break;
            case 31189:
                ret = R.string.unzip_error_file_wrong_title;
                break;
        }
        return ret;
    }

    public static int getErrorContent(int errorCode, int defaultId) {
        int ret = defaultId;
        switch (errorCode) {
            case -8:
                ret = R.string.unzip_error_file_exist_content;
                break;
            case 31180:
                ret = R.string.unzip_error_file_encryption_content;
                break;
            case 31183:
                // Code 31183 takes its content from unzip_file_size_large_dialog_content, not from
                // an unzip_error_ resource like the other three.
                ret = R.string.unzip_file_size_large_dialog_content;
                break;
            case 31189:
                ret = R.string.unzip_error_file_wrong_content;
                break;
        }
        return ret;
    }
}
