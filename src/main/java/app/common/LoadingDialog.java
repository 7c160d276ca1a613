/*
 * Keeps at most one referenced loading dialog app-wide: a non-cancelable dialog holding only a
 * wrap-sized spinner, created and shown by show and dismissed and released by dismiss.
 */
package app.common;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import kr.co.ralnerio.atxpertbus.R;

public class LoadingDialog {
    /**
     * Null whenever no dialog is held; show replaces it and dismiss clears it.
     */
    public static Dialog sharedDialog;

    public static void show(Context context) {
        if (sharedDialog == null) {
            sharedDialog = new Dialog(context, R.style.custom_loading);
            ProgressBar pb = new ProgressBar(context);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            sharedDialog.setContentView(pb, params);
            sharedDialog.setCancelable(false);
            sharedDialog.show();
        } else {
            // A held dialog that is no longer showing is replaced by a new one built on the
            // current context; one already showing makes this call do nothing.
            if (!sharedDialog.isShowing()) {
                sharedDialog = new Dialog(context, R.style.custom_loading);
                ProgressBar pb = new ProgressBar(context);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                sharedDialog.setContentView(pb, params);
                sharedDialog.setCancelable(false);
                sharedDialog.show();
            }
        }

    }

    public static void dismiss() {
        if (sharedDialog != null && sharedDialog.isShowing()) {
            sharedDialog.dismiss();
            // Cleared only after a real dismiss, so a dialog that was not showing stays referenced
            // until show replaces it.
            sharedDialog = null;
        }
    }
}
