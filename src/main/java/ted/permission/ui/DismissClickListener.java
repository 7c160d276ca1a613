/*
 * Finishes the permission activity with finishWithResult(false). Both the dialog and the which
 * arguments are ignored.
 */
package ted.permission.ui;

import android.content.DialogInterface;

import com.gun0912.tedpermission.TedPermissionActivity;

/**
 * Handler that reports the request as denied for any button.
 */
public class DismissClickListener implements DialogInterface.OnClickListener {

    public final TedPermissionActivity activity;

    public DismissClickListener(final TedPermissionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finishWithResult(false);
    }
}
