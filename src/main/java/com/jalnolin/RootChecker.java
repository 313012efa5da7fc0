package com.jalnolin;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;

/**
 * Looks for the usual signs of a rooted device: a build signed with test keys, an su binary in
 * the usual places (which cover the directories of Android's PATH), and root manager apps.
 */
public class RootChecker {

    public static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/su", "/system/bin/.ext/.su",
            "/system/usr/we-need-root/su-backup", "/system/xbin/mu", "/data/local/su",
            "/data/local/bin/su", "/data/local/xbin/su", "/su/bin/su", "/system/sd/xbin/su",
            "/system/bin/failsafe/su", "/cache/su", "/data/su", "/dev/su",
            "/system/app/Superuser.apk"
    };

    public static final String[] ROOT_APPS = {
            "com.topjohnwu.magisk", "eu.chainfire.supersu", "com.noshufou.android.su",
            "com.noshufou.android.su.elite", "com.koushikdutta.superuser", "com.thirdparty.superuser",
            "com.yellowes.su", "com.kingroot.kinguser", "com.kingo.root", "com.zhiqupk.root.global"
    };

    public RootCheckResult check(Context context) {
        String tags = Build.TAGS;
        if (tags != null && tags.contains("test-keys")) {
            return RootCheckResult.TEST_KEYS;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return RootCheckResult.SU_BINARY;
            }
        }
        if (context != null) {
            PackageManager packageManager = context.getPackageManager();
            for (String packageName : ROOT_APPS) {
                try {
                    packageManager.getPackageInfo(packageName, 0);
                    return RootCheckResult.ROOT_APP;
                } catch (PackageManager.NameNotFoundException ignored) {
                }
            }
        }
        return RootCheckResult.ALL_OK;
    }

    public String describe(RootCheckResult result) {
        switch (result) {
            case TEST_KEYS:
                return "Build signed with test keys";
            case SU_BINARY:
                return "su binary found";
            case ROOT_APP:
                return "Root management app installed";
            default:
                return "No root detected";
        }
    }
}
