/*
 * Named groups of Android permission strings that callers pass as a unit to a permission helper's
 * request or check methods. The groups overlap: READ_CONTACTS sits in four of them and the storage
 * pair in two, so one permission may be reported again across separate requests.
 */
package com.baidu.cloudenterprise.permission;

import android.Manifest;

public interface IPermission {
    public static final String[] STORAGE_PERMISSIONS = new String[] {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Both entries map to one label in PermissionMessageBuilder, so a message built from this
     * group names location once.
     */
    public static final String[] LOCATION_PERMISSIONS = new String[] {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    /**
     * Holds only READ_CONTACTS of the contacts pair, while CONTACTS_PERMISSIONS and
     * SMS_CONTACTS_CALL_LOG_PERMISSIONS add WRITE_CONTACTS.
     */
    public static final String[] SMS_CONTACTS_PERMISSIONS = new String[] {
            Manifest.permission.READ_SMS,
            Manifest.permission.SEND_SMS,
            Manifest.permission.READ_CONTACTS
    };

    public static final String[] CONTACTS_PERMISSIONS = new String[] {
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS,
    };

    public static final String[] CALL_LOG_PERMISSIONS = new String[] {
            Manifest.permission.READ_CALL_LOG,
    };

    public static final String[] PHONE_STORAGE_PERMISSIONS =
            new String[] {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public static final String[] SMS_CONTACTS_CALL_LOG_PERMISSIONS =
            new String[] {
                    Manifest.permission.READ_SMS,
                    Manifest.permission.SEND_SMS,
                    Manifest.permission.READ_CONTACTS,
                    Manifest.permission.WRITE_CONTACTS,
                    Manifest.permission.READ_CALL_LOG
            };

    /**
     * Four permissions but three message labels, since the two location entries share one.
     */
    public static final String[] CAMERA_LOCATION_SMS_PERMISSIONS =
            new String[] {
                    Manifest.permission.CAMERA,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.SEND_SMS
            };
}
