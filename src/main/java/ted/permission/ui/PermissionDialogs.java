package ted.permission.ui;

import android.content.Context;

public class PermissionDialogs {
    /**
     * Passes a null BuilderAccess, which the Builder constructor never reads.
     */
    public static Builder create(Context context) {
        return new Builder(context, null);
    }

    public static final String TAG = "e";

    public static class Builder extends PermissionBuilderBase<Builder> {
        /**
         * Only context is used; access is neither stored nor checked.
         */
        public Builder(Context context, BuilderAccess access) {
            super(context);
        }
    }
}
