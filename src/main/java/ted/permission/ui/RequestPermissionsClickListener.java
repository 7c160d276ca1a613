/*
 * Calls the activity's requestPermissions with the raw list captured at construction, whatever
 * button fired. It does the same work as ReRequestClickListener.
 */
package ted.permission.ui;

import android.content.DialogInterface;

import com.gun0912.tedpermission.TedPermissionActivity;

import java.util.ArrayList;

public class RequestPermissionsClickListener implements DialogInterface.OnClickListener {

    public final TedPermissionActivity activity;
    public final ArrayList permissions;

    public RequestPermissionsClickListener(TedPermissionActivity activity, ArrayList permissions) {
        this.activity = activity;
        this.permissions = permissions;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.requestPermissions(permissions);
    }
}
