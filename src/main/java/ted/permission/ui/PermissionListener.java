/*
 * A callback for the outcome of a permission request: either granted, or denied with the names of
 * the denied permissions.
 */
package ted.permission.ui;

import java.util.ArrayList;

public interface PermissionListener {
    void onPermissionGranted();

    void onPermissionDenied(ArrayList<String> deniedPermissions);
}
