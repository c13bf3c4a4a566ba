package com.dornebex;

import android.app.Activity;

import com.dornebex.timeBroadcast.AlarmBroadcastReceiver;
import com.dornebex.util.HttpCallback;
import com.dornebex.util.HttpUtil;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.SDKSettings;
import com.dornebex.util.SHLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The last step of every login: asks the health service about the account. An adult logs straight
 * in; a minor sees the under-age notice, and the play time is reported while the game runs.
 */
public class LoginHelper {

    private static LoginHelper instance;
    private final Activity activity;
    /**
     * Static, so a later login or a new helper can stop the reports started before.
     */
    private static UnderAgeAliveManager aliveManager;

    public LoginHelper(Activity activity) {
        this.activity = activity;
    }

    public static LoginHelper getInstance(Activity activity) {
        // One helper per Activity. Asking with another Activity replaces it.
        if (instance == null || instance.activity != activity) {
            instance = new LoginHelper(activity);
        }
        return instance;
    }

    /**
     * Learns the account's name, phone and email, then calls listener.isLoginLimit: false for an
     * adult, true for a minor once the notice (when showNotice) and the play-time reports started.
     * When the service cannot answer, the login goes on unlimited.
     */
    public void requestShowUnderAgeView(final String uid, final String uname, String pwd,
                                        final LoginLimitListener listener, final boolean showNotice) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("token", SDKSettings.token);
        params.put("package_code", SDKSettings.package_code);
        HttpUtil.doPostAsync(HttpUtil.SERVER_HEALTH, "user_health/info", params, new HttpCallback(null, "") {
            @Override
            public void onSuccess(int code, String result) {
                // Starts empty, so a nonzero code or an unparsable answer reads as an adult with
                // the given uname.
                JSONObject info = new JSONObject();
                try {
                    if (code == 0) {
                        info = new JSONObject(result);
                    }
                } catch (JSONException e) {
                    SHLog.i("user_health/info: " + result);
                }
                // uname falls back to the name given. phone and mail become "" when absent.
                SDKSettings.uname = info.optString("uname", uname);
                SDKSettings.phone = info.optString("phone");
                SDKSettings.mail = info.optString("mail");
                // A missing "minor" field counts as an adult.
                if (!info.optBoolean("minor")) {
                    listener.isLoginLimit(false);
                    return;
                }
                if (showNotice) {
                    showNotice("sh_underage_notice");
                }
                // alive_time defaults to "600" when the answer lacks it, and is passed on as text.
                startAliveReports(uid, info.optString("alive_time", "600"));
                listener.isLoginLimit(true);
            }

            @Override
            public void onError(int code, String message) {
                SHLog.i("user_health/info failed: " + message);
                // When the service cannot be reached, the login goes on unlimited.
                listener.isLoginLimit(false);
            }
        });
    }

    private void showNotice(String contentName) {
        // The notice is built on the helper's Activity.
        new ForceNoticeDialog(activity, activity.getString(ResourceUtil.getStringId(activity, "sh_underage_title")),
                activity.getString(ResourceUtil.getStringId(activity, contentName))).show();
    }

    /** Stops the play-time reports of the account that logged in last. */
    public static void stopAliveReports() {
        if (aliveManager != null) {
            aliveManager.cancelAlarm();
        }
    }

    private void startAliveReports(final String uid, final String aliveTime) {
        // The previous alarm is stopped first, so only one account's reports run.
        stopAliveReports();
        aliveManager = new UnderAgeAliveManager(activity);
        aliveManager.aliveTimer(aliveTime, new AlarmBroadcastReceiver.AlarmListener() {
            @Override
            public void showUnderAgeDialog() {
                showNotice("sh_underage_notice");
            }

            @Override
            public void showSleepDialog() {
                showNotice("sh_underage_sleep");
            }

            @Override
            public void sendAlive() {
                // Reads the static field, so the report goes through whichever manager is current.
                aliveManager.requestUnderAgeAlive(aliveTime, uid);
            }
        });
    }
}
