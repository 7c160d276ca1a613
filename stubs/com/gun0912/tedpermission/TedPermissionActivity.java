/*
 * Stand-in for the permission request screen of the TedPermission library, which no registry
 * serves in the form the ted.permission.ui listeners call. Written from those callers: it asks
 * Android for the builder's permissions and reports the outcome to the builder's listener.
 */
package com.gun0912.tedpermission;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import ted.permission.ui.DismissClickListener;
import ted.permission.ui.OpenSettingsClickListener;
import ted.permission.ui.OverlayPermissionClickListener;
import ted.permission.ui.PermissionListener;
import ted.permission.ui.ReRequestClickListener;
import ted.permission.ui.RequestPermissionsClickListener;
import ted.permission.ui.ResourceIds;
import ted.permission.ui.StartActivityClickListener;

/**
 * Reads the permission list and dialog texts from the starting intent, then walks the request: a
 * listed overlay permission not yet allowed gets a dialog first; otherwise missing permissions are
 * requested with code 10, after the rationale dialog if a rationale was given. Results come back
 * through onRequestPermissionsResult (code 10) and onActivityResult (codes 20, 30, 31), which
 * check again what is held and either show the denied dialog or end through finishWithResult. That
 * method reports to the static listener after finish() and reports nothing when the listener is
 * null.
 */
public class TedPermissionActivity extends Activity {
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_RATIONALE = "rationale_message";
    public static final String EXTRA_DENIED = "denied_message";
    public static final String EXTRA_CLOSE = "close_text";
    public static final String EXTRA_CONFIRM = "confirm_text";

    /** The listener of the builder that started this screen. */
    public static PermissionListener listener;

    /** The package name, for the settings screens. */
    public String packageName;
    public String[] permissions;
    public CharSequence rationaleMessage;
    public CharSequence deniedMessage;
    public CharSequence closeText;
    public CharSequence confirmText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        packageName = getPackageName();
        Intent intent = getIntent();
        permissions = intent.getStringArrayExtra(EXTRA_PERMISSIONS);
        rationaleMessage = intent.getCharSequenceExtra(EXTRA_RATIONALE);
        deniedMessage = intent.getCharSequenceExtra(EXTRA_DENIED);
        closeText = intent.getCharSequenceExtra(EXTRA_CLOSE);
        confirmText = intent.getCharSequenceExtra(EXTRA_CONFIRM);

        if (needsOverlay() && !Settings.canDrawOverlays(this)) {
            showDialog(false, confirmText, new OverlayPermissionClickListener(this));
        } else {
            checkPermissions(true);
        }
    }

    /**
     * Shows a dialog that can't be cancelled: the rationale, or the denied message with a close
     * button that reports the denial.
     */
    public void showDialog(boolean denied, CharSequence positive, DialogInterface.OnClickListener onPositive) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage(denied ? deniedMessage : rationaleMessage)
                .setCancelable(false)
                .setPositiveButton(positive, onPositive);
        if (denied) {
            builder.setNegativeButton(closeText, new DismissClickListener(this));
        }
        builder.show();
    }

    public boolean needsOverlay() {
        for (String permission : permissions) {
            if (Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permission)) {
                return true;
            }
        }
        return false;
    }

    /** The listed permissions not yet held. */
    public ArrayList<String> missingPermissions() {
        ArrayList<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            boolean held = Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permission)
                    ? Settings.canDrawOverlays(this) : ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
            if (!held) {
                missing.add(permission);
            }
        }
        return missing;
    }

    public void checkPermissions(boolean showRationale) {
        ArrayList<String> missing = missingPermissions();
        if (missing.isEmpty()) {
            finishWithResult(true);
        } else if (showRationale && rationaleMessage != null) {
            showDialog(false, confirmText, new RequestPermissionsClickListener(this, missing));
        } else {
            requestPermissions(missing);
        }
    }

    /** Finishes and reports: granted, or denied with the permissions still missing. */
    public void finishWithResult(boolean granted) {
        PermissionListener target = listener;
        finish();
        if (target == null) {
            return;
        }
        if (granted) {
            target.onPermissionGranted();
        } else {
            target.onPermissionDenied(missingPermissions());
        }
    }

    /** Asks Android again for the listed permissions. */
    public void requestPermissions(ArrayList permissions) {
        ActivityCompat.requestPermissions(this, (String[]) permissions.toArray(new String[permissions.size()]), 10);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] requested, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, requested, grantResults);
        if (requestCode != 10) {
            return;
        }
        if (missingPermissions().isEmpty()) {
            finishWithResult(true);
        } else if (deniedMessage != null) {
            showDialog(true, getString(ResourceIds.tedpermission_setting), new OpenSettingsClickListener(this));
        } else {
            finishWithResult(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 20) {
            ArrayList<String> missing = missingPermissions();
            if (missing.isEmpty()) {
                finishWithResult(true);
            } else {
                showDialog(true, confirmText, new ReRequestClickListener(this, missing));
            }
        } else if (requestCode == 31 && !Settings.canDrawOverlays(this)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.fromParts("package", packageName, null));
            showDialog(true, getString(ResourceIds.tedpermission_setting), new StartActivityClickListener(this, intent));
        } else if (requestCode == 31 || requestCode == 30) {
            if (Settings.canDrawOverlays(this)) {
                checkPermissions(true);
            } else {
                finishWithResult(false);
            }
        }
    }
}
