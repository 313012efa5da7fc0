/*
 * Checks whether an app op is allowed, choosing how to query it by platform level. From API 29 it
 * calls checkOpNoThrow twice, first for the binder calling uid and then for the given uid, and
 * returns the first mode that is not MODE_ALLOWED. Earlier levels note a proxy op through
 * noteProxyOpNoThrow instead. The nested classes each wrap a single AppOpsManager or Context call,
 * and permissionToOp maps a permission name to its op name.
 */
package com.jalnolin;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;
import android.os.Build;

public final class AppOpsHelper {

    // On API 29+ the calling uid is checked first; the given uid is only checked when that is allowed
    public static int checkOp(Context context, int uid, String op, String packageName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            AppOpsManager appOpsManager = AppOpsApi29.getAppOpsManager(context);

            int result = AppOpsApi29.checkOpNoThrow(appOpsManager, op, Binder.getCallingUid(), packageName);
            if (result != AppOpsManager.MODE_ALLOWED) {
                return result;
            }
            // Reached only when the caller is allowed; this second check pairs the given uid with
            // this app's own op package rather than packageName.
            return AppOpsApi29.checkOpNoThrow(appOpsManager, op, uid, AppOpsApi29.getOpPackage(context));
        } else {
            return checkOpLegacy(context, op, packageName);
        }
    }

    public static int checkOpLegacy(Context context, String op, String packageName) {
        AppOpsManager appOpsManager = LegacyAppOps.getService(context, AppOpsManager.class);
        // Notes the op on behalf of packageName and returns its mode without throwing, so the
        // given uid plays no part below API 29.
        return LegacyAppOps.noteProxyOpNoThrow(appOpsManager, op, packageName);
    }

    public static String permissionToOp(String permission) {
        return LegacyAppOps.toOpName(permission);
    }

    public static class LegacyAppOps {

        public static <T> T getService(Context context, Class<T> managerClass) {
            return context.getSystemService(managerClass);
        }

        public static int noteProxyOp(AppOpsManager appOpsManager, String op, String packageName) {
            return appOpsManager.noteProxyOp(op, packageName);
        }

        public static int noteProxyOpNoThrow(AppOpsManager appOpsManager, String op, String packageName) {
            return appOpsManager.noteProxyOpNoThrow(op, packageName);
        }

        public static String toOpName(String permission) {
            return AppOpsManager.permissionToOp(permission);
        }

    }

    public static class AppOpsApi29 {
        public static int checkOpNoThrow(AppOpsManager appOpsManager, String op, int uid, String packageName) {
            // A missing AppOpsManager gives MODE_IGNORED, so checkOp returns at once and skips the
            // second check.
            return appOpsManager == null
                    ? AppOpsManager.MODE_IGNORED
                    : appOpsManager.checkOpNoThrow(op, uid, packageName);
        }

        public static String getOpPackage(Context context) {
            return context.getOpPackageName();
        }

        public static AppOpsManager getAppOpsManager(Context context) {
            return context.getSystemService(AppOpsManager.class);
        }
    }
}
