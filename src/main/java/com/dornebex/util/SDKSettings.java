package com.dornebex.util;

import android.os.Build;

/**
 * The SDK's state: what init reads from the manifest and the server, and the logged-in account.
 */
public class SDKSettings {

    /** Base addresses of the platform API (server 1) and the health service (server 2). */
    public static String apiUrl = "https://api.platform.example/";
    public static String healthUrl = "https://api.platform.example/";

    public static final String SDK_VERSION = "1.0.0";
    public static String gameId = "";
    public static String channelId = "";
    public static String package_code = "";
    public static String imei = "";
    public static String system = "android";
    public static String version = Build.VERSION.RELEASE;
    public static String model = Build.MODEL;

    public static String uid = "";
    public static String token = "";
    public static String uname = "";
    public static String phone = "";
    public static String mail = "";
    public static String roleId = "";
    public static String serverId = "";
    public static int redPackageId = 0;

    /** Announcement shown after a registration when the title is not empty. */
    public static String lb_title = "";
    public static String lb_content = "";
    public static String fristColor = "#ff6d19";
    public static String secondColor = "#ff6d19";

    public static boolean isShowEmail = false;
    public static boolean isShowUserPro = true;
    public static boolean isShowKF = false;
    public static boolean isShowLogo = true;
}
