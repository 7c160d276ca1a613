/*
 * Launches the intent it was built with from the permission activity, for a result under request
 * code 30, whatever button was pressed.
 */
package ted.permission.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.gun0912.tedpermission.TedPermissionActivity;

public class StartActivityClickListener implements DialogInterface.OnClickListener {

    public final TedPermissionActivity activity;
    public final Intent intent;

    public StartActivityClickListener(final TedPermissionActivity activity, final Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.startActivityForResult(intent, 30);
    }
}
