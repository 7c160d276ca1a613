package ted.permission.ui;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.gun0912.tedpermission.TedPermissionActivity;

/**
 * Opens the system screen for granting this package permission to draw over other apps, started
 * for a result with request code 31.
 */
public class OverlayPermissionClickListener implements DialogInterface.OnClickListener {

    public final TedPermissionActivity activity;

    public OverlayPermissionClickListener(final TedPermissionActivity activity) {
        this.activity = activity;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onClick(DialogInterface dialog, int which) {

        // fromParts builds the same "package:" plus name form that the settings listener builds by
        // concatenation.
        Uri uri = Uri.fromParts("package", activity.packageName, null);
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, uri);
        activity.startActivityForResult(intent, 31);
    }
}
