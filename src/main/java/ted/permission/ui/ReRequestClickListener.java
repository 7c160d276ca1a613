/*
 * Holds a permission activity and a raw list of permission names given at construction. On any
 * button, it passes that same list back to the activity's requestPermissions, ignoring the dialog
 * and which arguments.
 */
package ted.permission.ui;

import android.content.DialogInterface;

import com.gun0912.tedpermission.TedPermissionActivity;

import java.util.ArrayList;

public class ReRequestClickListener implements DialogInterface.OnClickListener {

    public final TedPermissionActivity activity;
    public final ArrayList permissions;

    public ReRequestClickListener(final TedPermissionActivity activity, final ArrayList permissions) {
        this.activity = activity;
        this.permissions = permissions;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Asks Android again for the stored list.
        activity.requestPermissions(permissions);

    }
}
