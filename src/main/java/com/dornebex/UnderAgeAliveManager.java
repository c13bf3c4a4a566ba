/*
 * Schedules a one-shot alarm that broadcasts the underAgeAlive action to AlarmBroadcastReceiver
 * after a given number of seconds, and posts the player's online duration to the user_health/alive
 * endpoint. The listener given to aliveTimer is registered on the receiver's shared instance
 * before the alarm is set. cancelAlarm removes the pending alarm and does nothing before
 * aliveTimer has run.
 */
package com.dornebex;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.dornebex.timeBroadcast.AlarmBroadcastReceiver;
import com.dornebex.util.HttpCallback;
import com.dornebex.util.HttpUtil;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.SDKSettings;
import com.dornebex.util.Utils;

import java.util.HashMap;

/**
 * 上报用户存活工具类，使用AlarmManager
 */
public class UnderAgeAliveManager {

    private AlarmManager alarmManager;
    private PendingIntent pendingIntent;
    private Activity activity;

    public UnderAgeAliveManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * @param aliveTime 定时器间隔时间 （秒）
     * @param alarmListener 接受通知需要先注册这个监听
     */
    public void aliveTimer(String aliveTime, AlarmBroadcastReceiver.AlarmListener alarmListener){
        // Registered first so the listener is in place before the alarm can fire.
        AlarmBroadcastReceiver.getInstance().setAlarmListener(alarmListener);
        Intent intent = new Intent(activity, AlarmBroadcastReceiver.class).setAction("underAgeAlive");
        if (activity.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M){
            // Apps targeting API 23 or later pass FLAG_IMMUTABLE, older targets no flags. The
            // fixed request code and identical intent make every call resolve to the same
            // PendingIntent, so a new alarm replaces the previous one.
            pendingIntent = PendingIntent.getBroadcast(activity, 222, intent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast(activity, 222, intent, 0);
        }
        alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            // aliveTime must parse as an int or parseInt throws; the product is int arithmetic,
            // exact up to 2147483 seconds. E.g. "30" fires 30 000 ms from now. setExact keeps the
            // time exact from KitKat on, where plain set may be deferred.
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + Integer.parseInt(aliveTime) * 1000, pendingIntent);
        }else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + Integer.parseInt(aliveTime) * 1000, pendingIntent);
        }
    }

    /**
     * 取消定时通知
     */
    public void cancelAlarm(){
        if (alarmManager != null) {
            // Cancels by PendingIntent, so it removes the alarm set by the latest aliveTimer call.
            alarmManager.cancel(pendingIntent);
        }
    }

    /**
     * 未成年玩家存活上报
     * @param averageTime 游戏在线时长
     */
    public void requestUnderAgeAlive(String averageTime, String uid){
        String packageCode = SDKSettings.package_code;
        HashMap<String, String> params = new HashMap<>();
        params.put("package_code", packageCode);
        params.put("uid", uid);
        params.put("duration", averageTime);
        params.put("ifa", SDKSettings.imei);
        // Only the SDK version is URL-encoded; the other values are put in as they are.
        params.put("sdk_ver", Utils.toURLEncoded(SDKSettings.SDK_VERSION));
        params.put("system", "android");

        HttpUtil.doPostAsync(HttpUtil.SERVER_HEALTH, "user_health/alive", params, new HttpCallback(null,
                activity.getString(ResourceUtil.getStringId(activity, "shsdk_underage_limit"))) {
            @Override
            public void onSuccess(int responseCode, String result) {
                Log.i("SHLog", "SDK921_USER_HEALTH_ALIVE onSuccess " +
                        "code=" + responseCode + "---message= " + result);
            }

            // Failures are ignored here.
            @Override
            public void onError(int responseCode, String errorMessage) {
            }
        });

    }
}
