/*
 * Reports through allGranted whether every permission given at construction is granted to the
 * stored context, stopping at the first that is not; an empty list yields true.
 */
package app.common;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class PermissionChecker {
    public Context context;
    public String[] permissions;
    public PermissionChecker(Context context, String... permissions){
        this.context = context;
        this.permissions = permissions;
    }

    public boolean allGranted(){
        boolean allGranted = true;
        for(String permission: permissions){
            int permissionCheck = ContextCompat.checkSelfPermission(context, permission);
            // Any result other than granted, not only denied, counts as missing.
            if(permissionCheck != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                break;
            }
        }
        return allGranted;
    }
}
