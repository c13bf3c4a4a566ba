package com.dornebex;

import android.content.Context;
import android.content.pm.PackageInfo;

public class PackageUtil {

    public static String getApplicationId(Context context) {
        return context.getPackageName();
    }

    /** The package an APK file declares, or "" when it cannot be read. */
    public static String getApkApplicationId(Context context, String apkPath) {
        // Flags 0 read only the basic package fields. A missing or unreadable file gives null,
        // hence "".
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        return info == null ? "" : info.packageName;
    }
}
