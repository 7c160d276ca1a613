/*
 * Builds and launches permission requests. create returns a Builder whose setters store the
 * listener, permissions, rationale and denied texts, and each setter returns the same builder for
 * chaining. check then hands the listener over through a static field and starts the request
 * activity with everything else as intent extras. Because that static field holds only one
 * listener, each check replaces the previous one.
 */
package ted.permission.ui;

import android.content.Context;
import android.content.Intent;

import com.gun0912.tedpermission.TedPermissionActivity;

public class PermissionDialogs {
    public static Builder create(Context context) {
        // The access argument is passed as null and ignored by the constructor.
        return new Builder(context, null);
    }

    public static final String TAG = "e";

    public static class Builder extends PermissionBuilderBase<Builder> {
        public Builder(Context context, BuilderAccess access) {
            super(context);
        }

        public CharSequence deniedMessage;

        public Builder setPermissionListener(PermissionListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setRationaleMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setDeniedMessage(CharSequence deniedMessage) {
            this.deniedMessage = deniedMessage;
            return this;
        }

        public Builder setPermissions(String... permissions) {
            // The varargs array is stored by reference. Calling it with no arguments stores an
            // empty array.
            this.permissions = permissions;
            return this;
        }

        /**
         * Starts the request screen; the listener is handed over in memory.
         */
        public void check() {
            // The listener is set before the activity starts, so it is already in place when the
            // activity launches.
            TedPermissionActivity.listener = listener;
            Intent intent = new Intent(context, TedPermissionActivity.class)
                    .putExtra(TedPermissionActivity.EXTRA_PERMISSIONS, permissions)
                    .putExtra(TedPermissionActivity.EXTRA_RATIONALE, message)
                    .putExtra(TedPermissionActivity.EXTRA_DENIED, deniedMessage)
                    .putExtra(TedPermissionActivity.EXTRA_CLOSE, closeText)
                    .putExtra(TedPermissionActivity.EXTRA_CONFIRM, confirmText)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
