/*
 * Reports whether the app's own package holds a given permission, using the context kept by
 * ContextHolder.
 */
package briroro;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;

public final class PermissionChecker {

    public static PermissionChecker instance;

    public static PermissionChecker getInstance() {
        if (instance == null) {
            instance = new PermissionChecker();
        }

        return instance;
    }

    /**
     * Returns false for a null or empty name and when no context is held yet. Otherwise it returns
     * true only when the package manager reports PERMISSION_GRANTED for this package.
     */
    public static boolean hasPermission(@NonNull final String permission) {
        if (TextUtils.isEmpty(permission)) {
            return false;
        }

        final Context context = ContextHolder.getInstance().getContext();

        if (context == null) {
            return false;
        }

        final int permissionValue = context.getPackageManager()
                .checkPermission(permission, context.getPackageName());

        return permissionValue == PackageManager.PERMISSION_GRANTED;
    }
}
