/*
 * Shares one static array naming two permissions: fine location and writing to external storage.
 */
package app.common;

import android.Manifest;

public class PermissionList {
    public static String[] requiredPermissions = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
}
