/*
 * Requests Android runtime permissions and picks out which of the app's declared permissions
 * belong to a fixed set of dangerous ones. Both requestPermission overloads share the
 * "RequestPermission" preference flag, so once either has run, later calls to either return at
 * once while the flag stays set. The single-permission path reaches ActivityCompat through
 * reflection by class and method name. closeAndroidPDialog sets an ActivityThread field by
 * reflection.
 */
package com.dornebex;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Build;

import com.dornebex.util.SHLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionUtil {

    /**
     * Indexed by the int overload of requestPermission, whose index also serves as the request
     * code; e.g. index 3 asks for CAMERA with code 3.
     */
    private static final String[] basicPermissions = {Manifest.permission.RECORD_AUDIO, Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};


    /**
     * The flag is set before anything is checked, so a call made when every permission is already
     * granted still uses up the attempt. On API 23 and up, the whole array is requested with code
     * 0 if any entry is missing.
     */
    public static void requestPermission(Activity activity, String[] permissions) {
        if (SharedPrefs.getBoolean(activity, "RequestPermission")) {
            return;
        }
        SharedPrefs.putBoolean(activity, "RequestPermission", true);
        // 任一权限未授予就请求
        boolean missing = false;
        for (String permission : permissions) {
            // With |=, missing stays true once any permission is ungranted while the loop checks
            // the rest.
            missing |= activity.getPackageManager().checkPermission(permission, activity.getPackageName()) != PackageManager.PERMISSION_GRANTED;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && missing) {
            activity.requestPermissions(permissions, 0);
        }
    }

    /**
     * Requests a single permission. index must be 0 to 7, because the array read comes before the
     * try. Both branches of the rationale check make the same request, so the rationale result
     * only changes what is logged. RuntimeExceptions from the reflective calls are logged and
     * swallowed.
     */
    public static void requestPermission(Activity activity, int index) {
        if(SharedPrefs.getBoolean(activity,"RequestPermission")){
            return;
        }
        SharedPrefs.putBoolean(activity,"RequestPermission",true);
        if (activity == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {                              //大于23开始请求系统权限

            String permission = basicPermissions[index];
            try {
                if (checkSelfPermission(activity, permission, "checkSelfPermission") != PackageManager.PERMISSION_GRANTED) {
                    SHLog.i("ActivityCompat.checkSelfPermission != PackageManager.PERMISSION_GRANTED");
                    if (shouldShowRequestPermissionRationale(activity, permission, "shouldShowRequestPermissionRationale")) {
                        SHLog.i("requestPermission shouldShowRequestPermissionRationale");
                        requestPermissions(activity, new String[]{permission}, index, "requestPermissions");
                    } else {
                        requestPermissions(activity, new String[]{permission}, index, "requestPermissions");
                    }
                } else {
                    SHLog.i("ActivityCompat.checkSelfPermission ==== PackageManager.PERMISSION_GRANTED");
                }
            } catch (RuntimeException e) {
                SHLog.i("RuntimeException:" + e.getMessage());
            }

        }
    }

    /**
     * methodName must name a static ActivityCompat method that takes (Context, String) and returns
     * a number. The result is converted through its string form, e.g. 0 means granted.
     */
    public static int checkSelfPermission(Activity activity, String permission, String methodName) {
        Object invoke = null;
        try {
            Class<?> aClass = Class.forName("androidx.core.app.ActivityCompat");
            Method method = aClass.getMethod(methodName, new Class[]{Context.class, String.class});
            invoke = method.invoke(null, new Object[]{activity, permission});
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return Integer.valueOf(invoke.toString());
    }

    /**
     * Uses the same reflective lookup with an (Activity, String[], int) signature. Failures are
     * only printed, so the caller gets no signal that no request was made.
     */
    public static void requestPermissions(Activity activity, String[] permission, int requestCode, String methodName) {
        try {
            Class<?> aClass = Class.forName("androidx.core.app.ActivityCompat");
            Method method = aClass.getMethod(methodName, new Class[]{Activity.class, String[].class, int.class});
            method.invoke(null, new Object[]{activity, permission, requestCode});
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }


    }

    /**
     * Reflective call with an (Activity, String) signature. The Boolean result is read back
     * through Boolean.parseBoolean of its string form.
     */
    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission, String methodName) {

        Object invoke = null;
        try {
            Class<?> aClass = Class.forName("androidx.core.app.ActivityCompat");
            Method method = aClass.getMethod(methodName, new Class[]{Activity.class, String.class});
            invoke = method.invoke(null, new Object[]{activity, permission});
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return Boolean.parseBoolean(invoke.toString());
    }

    /**
     * Returns false at the first DENIED entry and true otherwise, including for an empty array.
     */
    public static boolean hasAllPermissionsGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Does nothing below API 28. Otherwise it makes a PackageParser$Package constructor accessible
     * and sets mHiddenApiWarningShown on the current ActivityThread to true. Each step has its own
     * try, so a failure in the first doesn't skip the second.
     */
    public static void closeAndroidPDialog() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P)
            return;
        try {
            Class aClass = Class.forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Class cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lookup set for isDangerPermission. Order doesn't matter, and requested permissions missing
     * from it are dropped by getDangerPermissions.
     */
    private static String[] dangerPermissionList = {
            Manifest.permission.READ_CALENDAR,
            Manifest.permission.WRITE_CALENDAR,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE,//读设备状态
            Manifest.permission.CALL_PHONE,//拨打电话
            Manifest.permission.READ_CALL_LOG,//读取通话记录
            Manifest.permission.WRITE_CALL_LOG,//写入通话记录
            Manifest.permission.ADD_VOICEMAIL,//添加语音邮箱
            Manifest.permission.USE_SIP,//使用sip语音服务
            Manifest.permission.PROCESS_OUTGOING_CALLS,//处理拨出电话
            Manifest.permission.BODY_SENSORS,                                   //身体传感器

            Manifest.permission.SEND_SMS,
            Manifest.permission.RECEIVE_SMS,
            Manifest.permission.READ_SMS,
            Manifest.permission.RECEIVE_WAP_PUSH,
            Manifest.permission.RECEIVE_MMS,

            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE

    };

    /**
     * 获取危险权限
     */
    public static String[] getDangerPermissions(Context context) {
        // Keeps the manifest order; e.g. a manifest asking for INTERNET, CAMERA and READ_SMS
        // yields CAMERA and READ_SMS.
        String[] permissions = getRequestedPermissions(context);
        List<String> tmpList = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (isDangerPermission(permissions[i])) {
                tmpList.add(permissions[i]);
            }
        }
        return tmpList.toArray(new String[tmpList.size()]);
    }

    /**
     * 判断是否是危险级别的权限
     */
    private static boolean isDangerPermission(String checkPermission) {
        // Builds a list view over the array and searches it linearly on each call.
        if (Arrays.asList(dangerPermissionList).contains(checkPermission)) {
            return true;
        }
        return false;
    }

    /**
     * 获取请求的权限列表
     */
    private static String[] getRequestedPermissions(Context context) {
        PackageManager pm = context.getPackageManager();
        String permNames[] = new String[0];
        try {
            // requestedPermissions is null when the manifest declares none, and that case returns
            // an empty array. The loop copies the names into a new array for the caller.
            // NameNotFoundException falls through to the initial empty array.
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            permNames = packageInfo.requestedPermissions;
            if (permNames == null) {
                return new String[0];
            }
            String[] result = new String[permNames.length];
            for (int i = 0; i < permNames.length; i++) {
                result[i] = permNames[i];
            }
            return result;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return permNames;
    }

    /**
     * 获取权限组信息
     */
    public static List<PermissionInfo> getPermissionInfo(Context context) {
        // Names the system can't resolve are skipped one at a time, so the list can be shorter
        // than the manifest's.
        List<PermissionInfo> infos = new ArrayList<PermissionInfo>();

        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            String permNames[] = pi.requestedPermissions;
            if (permNames == null) {
                return infos;
            }
            for (String name : permNames) {
                try {
                    PermissionInfo pi2 = context.getPackageManager().getPermissionInfo(name, 0);
                    infos.add(pi2);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return infos;
    }
}
