/*
 * Sends the user to system settings for this package, started for a result with request code 20.
 * If no activity handles the app details screen, it falls back to the general applications list
 * under the same code, so the result comes back under 20 either way.
 */
package ted.permission.ui;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.gun0912.tedpermission.TedPermissionActivity;

public class OpenSettingsClickListener implements DialogInterface.OnClickListener {

    public final TedPermissionActivity activity;

    public OpenSettingsClickListener(final TedPermissionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        try {
            // Opens this package's details screen; the URI is "package:" followed by its name.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(
                    Uri.parse("package:" + activity.packageName));
            activity.startActivityForResult(intent, 20);
        } catch (ActivityNotFoundException e) {

            // The fallback drops the package URI, so the user lands on the full applications list
            // and must pick this app there.
            e.printStackTrace();
            Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
            activity.startActivityForResult(intent, 20);
        }
    }
}
