/*
 * Holds the state shared by permission request builders: the context, listener, permission names,
 * texts and button labels.
 */
package ted.permission.ui;

import android.content.Context;

public abstract class PermissionBuilderBase<T extends PermissionBuilderBase> {
    public Context context;
    public boolean enabled = true;

    public PermissionListener listener;
    public String[] permissions;
    public CharSequence title;
    public CharSequence message;

    public CharSequence closeText;
    public CharSequence confirmText;

    /**
     * The close and confirm labels are read from string resources right away, so the context must
     * be non-null when the builder is created.
     */
    public PermissionBuilderBase(Context context) {
        this.context = context;
        closeText = context.getString(ResourceIds.tedpermission_close);
        confirmText = context.getString(ResourceIds.tedpermission_confirm);
    }
}
