/*
 * Handles the button of an exit dialog on SplashActivity. It always dismisses the dialog, and it
 * finishes the activity too when its permission checker says not every permission is granted.
 */
package app.ui;

import android.app.AlertDialog;
import android.view.View;

import kr.co.ralnerio.atxpertbus.SplashActivity;

public class SplashExitDialogClickListener implements View.OnClickListener {
    public final SplashActivity activity;
    public final AlertDialog dialog;

    public SplashExitDialogClickListener(final SplashActivity activity, final AlertDialog dialog) {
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
