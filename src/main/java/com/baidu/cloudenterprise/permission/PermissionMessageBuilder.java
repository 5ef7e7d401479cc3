/*
 * Builds user-facing dialog text for permission requests and results by turning permission strings
 * into localized labels and inserting them into string resources chosen by a numeric message type.
 * The label map is static and filled by the first constructor call only, so every later builder
 * reuses labels resolved through that first context's resources. Request messages know types 1 and
 * 2, result messages know 1 to 10, and any other type yields the permission_error string.
 */
package com.baidu.cloudenterprise.permission;

import android.Manifest;
import android.content.Context;

import com.baidu.cloudenterprise.R;

import java.util.HashMap;

public class PermissionMessageBuilder {
    /**
     * Kept per instance for the separator and the message format strings, unlike the shared
     * labels.
     */
    private Context context;
    /**
     * Several permissions share one label, such as READ_SMS and SEND_SMS, which lets
     * buildPermissionNames list that label once.
     */
    private static final HashMap<String, String> PERMISSION_LABELS = new HashMap<>();

    public PermissionMessageBuilder(Context context) {
        this.context = context;
        this.initPermissionLabels(context);
    }

    private void initPermissionLabels(Context context) {
        // A non-empty map means an earlier instance already filled it; the labels are not
        // reloaded, even for a context with other resources.
        if (PERMISSION_LABELS == null || PERMISSION_LABELS.size() != 0) {
            return;
        }
        PERMISSION_LABELS.put(Manifest.permission.CAMERA, context.getString(R.string.permission_camera));
        PERMISSION_LABELS.put(Manifest.permission.READ_PHONE_STATE, context.getString(R.string.permission_read_imei));
        PERMISSION_LABELS.put(Manifest.permission.ACCESS_FINE_LOCATION, context.getString(R.string.permission_location));
        PERMISSION_LABELS.put(Manifest.permission.ACCESS_COARSE_LOCATION, context.getString(R.string.permission_location));
        PERMISSION_LABELS.put(Manifest.permission.READ_SMS, context.getString(R.string.permission_sms));
        PERMISSION_LABELS.put(Manifest.permission.SEND_SMS, context.getString(R.string.permission_sms));
        PERMISSION_LABELS.put(Manifest.permission.READ_EXTERNAL_STORAGE, context.getString(R.string.permission_storage));
        PERMISSION_LABELS.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, context.getString(R.string.permission_storage));
        PERMISSION_LABELS.put(Manifest.permission.READ_CONTACTS, context.getString(R.string.permission_contract));
        PERMISSION_LABELS.put(Manifest.permission.WRITE_CONTACTS, context.getString(R.string.permission_contract));
        PERMISSION_LABELS.put(Manifest.permission.READ_CALL_LOG, context.getString(R.string.permission_call_log));
        PERMISSION_LABELS.put(Manifest.permission.CALL_PHONE, context.getString(R.string.permission_phone));

    }

    /**
     * Joins the distinct labels of the known permissions with the separator resource, skipping
     * permissions without a label and any label already found as a substring of the text built so
     * far.
     */
    private String buildPermissionNames(String[] permissionNames) {
        StringBuffer message = new StringBuffer();
        String nameSeparator = context.getString(R.string.permission_name_separator);
        for(String permissionName: permissionNames) {
            if (PERMISSION_LABELS.containsKey(permissionName)
                    && !message.toString().contains(PERMISSION_LABELS.get(permissionName))) {
                message.append(PERMISSION_LABELS.get(permissionName));
                message.append(nameSeparator);
            }
        }
        // Each kept label left a trailing separator and the substring cuts exactly one character,
        // so for labels A and B with a comma separator "A,B," becomes "A,B"; with no known
        // permissions the result is empty.
        int msgLength = message.toString().length();
        if (msgLength == 0) {
            return "";
        }
        return message.toString().substring(0, msgLength - 1);
    }

    /**
     * Type 1 uses the base request text and type 2 the quick-setting request text, each with the
     * joined labels as its argument.
     */
    public String getRequestMessage(String[] permissionNames, int messageType) {
        String permissionName = buildPermissionNames(permissionNames);
        String message;
        switch (messageType) {
            case 1:
                message = context.getString(R.string.request_base_permission_dialog_content, permissionName);
                break;
            case 2:
                message = context.getString(R.string.request_quick_setting_permission_dialog_content, permissionName);
                break;
            default:
                message = context.getString(R.string.permission_error);
                break;
        }
        return message;
    }

    /**
     * Types 1 and 2 mirror getRequestMessage with result texts; the labels are built inside each
     * case because some types do not use them.
     */
    public String getResultMessage(String[] permissionNames, int messageType) {
        String message;
        switch (messageType) {
            case 1: {
                String permissionName = buildPermissionNames(permissionNames);
                message = context.getString(R.string.result_base_permission_dialog_content, permissionName);
                break;
            }
            case 2: {
                String permissionName = buildPermissionNames(permissionNames);
                message = context.getString(R.string.result_quick_setting_permission_dialog_content, permissionName);
                break;
            }
            // Types 8, 9, 3 and 10 fill the advanced template with the joined labels of the passed
            // permissions plus a fixed description string.
            case 8:
                message = context.getString(R.string.result_advanced_permission_dialog_content,
                        buildPermissionNames(permissionNames), context.getString(R.string.permission_phone_forget));
                break;
            // Types 4 to 7 ignore permissionNames and fill the advanced template with a fixed
            // label and description pair for contacts, location, camera or call log.
            case 4:
                message = context.getString(R.string.result_advanced_permission_dialog_content,
                        context.getString(R.string.permission_contract), context.getString(R.string.permission_contract_function));
                break;
            case 5:
                message = context.getString(R.string.result_advanced_permission_dialog_content,
                        context.getString(R.string.permission_location), context.getString(R.string.permission_location_function));
                break;
            case 6:
                message = context.getString(R.string.result_advanced_permission_dialog_content,
                        context.getString(R.string.permission_camera), context.getString(R.string.permission_camera_function));
                break;
            case 7:
                message = context.getString(R.string.result_advanced_permission_dialog_content,
                        context.getString(R.string.permission_call_log), context.getString(R.string.permission_call_log_function));
                break;
            case 9:
                message = context.getString(R.string.result_advanced_permission_dialog_content,
                        buildPermissionNames(permissionNames), context.getString(R.string.permission_mobile_search));
                break;
            case 3:
                message = context.getString(R.string.result_advanced_permission_dialog_content,
                        buildPermissionNames(permissionNames), context.getString(R.string.permission_sms_function));
                break;
            case 10:
                message = context.getString(R.string.result_advanced_permission_dialog_content,
                        buildPermissionNames(permissionNames), context.getString(R.string.permission_p2p_share));
                break;
            default:
                message = context.getString(R.string.permission_error);
                break;
        }
        return message;
    }
}
