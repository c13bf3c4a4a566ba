/*
 * Receives alarm broadcasts and turns each known action into a call on one static listener. One
 * action asks for an under-age dialog and another for a sleep dialog. A third sends a keep-alive
 * and re-arms an alarm ten minutes ahead, which makes that action repeat. A broadcast that arrives
 * before setAlarmListener has been called, or with an unknown action, only gets logged.
 */
package com.dornebex.timeBroadcast;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

public class AlarmBroadcastReceiver extends BroadcastReceiver {
    /**
     * Created lazily. The second null check inside the class lock makes concurrent first calls
     * build one object.
     */
    public static AlarmBroadcastReceiver instance;
    /**
     * Static, so it is shared by every instance of the receiver; setAlarmListener on any instance
     * replaces it for all.
     */
    private static AlarmListener listener;
    private static boolean underAgeDialogShown = false;

    public static AlarmBroadcastReceiver getInstance() {
        if (instance == null) {
            synchronized (AlarmBroadcastReceiver.class) {
                if (instance == null) {
                    instance = new AlarmBroadcastReceiver();
                }
            }
        }
        return instance;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.i("SHLog", "action = " + action);
        if ("underAgeDialog".equals(action)) {
            if (listener != null) {
                listener.showUnderAgeDialog();
                underAgeDialogShown = true;
            }
        }else if("underAgeAlive".equals(action)) {
            if (listener != null) {
                listener.sendAlive();
                // Reusing the received intent keeps its action, so the next broadcast lands in
                // this same branch again.
                PendingIntent pi;
                // Apps targeting API 23 or later ask for an immutable PendingIntent. Older targets
                // pass no flags.
                if(context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M){
                    pi = PendingIntent.getBroadcast(context, 222, intent,PendingIntent.FLAG_IMMUTABLE);
                }else{
                    pi = PendingIntent.getBroadcast(context, 222, intent,0);
                }
                AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // Before KitKat, set fires at the given time. From KitKat on, set may be batched,
                // so setExact is used to hold the 10*60*1000 = 600000 ms gap.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
                    am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+10*60*1000, pi);
                }else {
                    am.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+10*60*1000, pi);
                }
            }
        }else if("underAgeSleepTime".equals(action)) {
            if (listener != null) {
                listener.showSleepDialog();
            }
        }
    }

    public void setAlarmListener(AlarmListener alarmListener) {
        listener = alarmListener;
    }

    public interface AlarmListener {
        void showUnderAgeDialog();
        void showSleepDialog();
        void sendAlive();
    }
}
