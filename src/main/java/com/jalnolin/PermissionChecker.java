/*
 * Checks a permission in two stages: first the plain Context check, then the app-op mode for the
 * package if the permission maps to an op. It returns 0 when granted, -1 when the permission is
 * denied or no package is found for the uid, and -2 when the permission is held but the op mode is
 * not zero.
 */
package com.jalnolin;

import android.content.Context;
import android.os.Binder;
import android.os.Process;

public final class PermissionChecker {

    public static int checkCallingPermission(Context context, String permission) {
        // The package name is known only when the caller is this process; otherwise null makes
        // checkPermissionInternal look it up from the uid.
        return checkPermissionInternal(context, permission, Binder.getCallingPid(), Binder.getCallingUid(), Binder.getCallingPid() == Process.myPid() ? context.getPackageName() : null);
    }

    public static int checkPermissionInternal(Context context, String permission, int pid, int uid, String packageName) {
        if (context.checkPermission(permission, pid, uid) == -1) {
            return -1;
        }

        String op = AppOpsHelper.permissionToOp(permission);
        if (op == null) {
            return 0;
        }

        if (packageName == null) {
            String[] packages = context.getPackageManager().getPackagesForUid(uid);
            if (packages == null || packages.length <= 0) {
                return -1;
            }
            // When several packages share the uid, the first one listed is used.
            packageName = packages[0];
        }

        boolean isSameUidAndPackage = Process.myUid() == uid && ObjectUtils.isEqual(context.getPackageName(), packageName);

        // The direct op check is used only when both uid and package are this app's own; any other
        // caller goes through checkOpLegacy.
        int mode = isSameUidAndPackage
                ? AppOpsHelper.checkOp(context, uid, op, packageName)
                : AppOpsHelper.checkOpLegacy(context, op, packageName);

        if (mode != 0) {
            return -2;
        }
        return 0;
    }

    public static int checkOwnPermission(Context context, String permission) {
        return checkPermissionInternal(context, permission, Process.myPid(), Process.myUid(), context.getPackageName());
    }

}
