/*
 * Handles the button of an exit dialog on MainActivity. The dialog is dismissed in every case, and
 * the activity is also finished when its permission checker reports that not all permissions are
 * granted.
 */
package app.ui;

import android.app.AlertDialog;
import android.view.View;

import kr.co.ralnerio.atxpertbus.MainActivity;

public class ExitDialogClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final AlertDialog dialog;

    public ExitDialogClickListener(final MainActivity activity, final AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (activity.permissionChecker.allGranted()) {
            dialog.dismiss();
        } else {
            dialog.dismiss();
            activity.finish();
        }
    }
}
