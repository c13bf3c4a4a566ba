package com.dornebex.sdk;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;

import com.client.util.GameClientUtil;
import com.dornebex.ExitGameDialog;
import com.dornebex.GlobalState;
import com.dornebex.HotFixManager;
import com.dornebex.DialogManager;
import com.dornebex.LoginDialog;
import com.dornebex.LoginHelper;
import com.dornebex.PayResultHandler;
import com.dornebex.PermissionUtil;
import com.dornebex.ShowSwitchHelper;
import com.dornebex.bean.GameRoleBean;
import com.dornebex.bean.PayInfo;
import com.dornebex.login.LoginResult;
import com.dornebex.redPacket.FloatWindowManager;
import com.dornebex.sdk.callback.ExitCallback;
import com.dornebex.sdk.callback.InitCallback;
import com.dornebex.sdk.callback.LoginCallback;
import com.dornebex.sdk.callback.LogoutCallback;
import com.dornebex.sdk.callback.PayCallback;
import com.dornebex.util.HttpCallback;
import com.dornebex.util.HttpUtil;
import com.dornebex.util.RequestParamsBuilder;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.SDKSettings;
import com.dornebex.util.SHLog;
import com.dornebex.util.ToastUtil;
import com.dornebex.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK as the game drives it. Its dialogs report a login or a payment back through
 * getCallBack(), which hands them on to the game's callbacks.
 */
public class SDKEntry {

    /**
     * Created lazily by getSdkInstance, which is synchronized so two threads can't each make an
     * instance.
     */
    private static SDKEntry instance;

    /**
     * Gates pay(); logOut() clears it along with the session fields.
     */
    public boolean isLogin = false;
    /**
     * The last activity passed to any entry point, used to show the floating window after login.
     */
    private Activity activity;
    private LoginCallback loginCallback;
    private LogoutCallback logoutCallback;
    private PayCallback payCallback;
    private PayResultHandler payResultHandler;

    public static synchronized SDKEntry getSdkInstance() {
        if (instance == null) {
            instance = new SDKEntry();
        }
        return instance;
    }

    /**
     * Returns this same instance, so dialogs reach the callbacks the game registered here.
     */
    public SDKEntry getCallBack() {
        return this;
    }

    /** Asks once for the dangerous permissions the app's manifest requests. */
    public void sdkOnCreate(Activity activity) {
        this.activity = activity;
        PermissionUtil.requestPermission(activity, PermissionUtil.getDangerPermissions(activity));
    }

    /**
     * Reads the game and channel from the manifest, asks the platform for this game's settings and
     * applies them, then starts the hot-update check. The third argument has no reader.
     */
    public void initSdk(final Activity activity, final InitCallback callback, boolean flag) {
        this.activity = activity;
        // These must be set before the init params are built, since the params are read from them.
        SDKSettings.gameId = GameClientUtil.GetApplicationMetaData(activity, "game_id");
        SDKSettings.channelId = GameClientUtil.GetApplicationMetaData(activity, "channel_id");
        SDKSettings.imei = Utils.getAndroidId(activity);
        String param = RequestParamsBuilder.getDecodeParams(new String[]{SDKSettings.gameId, SDKSettings.channelId,
                SDKSettings.imei, SDKSettings.system, SDKSettings.version});
        // Only a zero code with a readable settings body reaches onInitSuccess.
        HttpUtil.doPostAsync(HttpUtil.SERVER_API, "index/init", Collections.singletonMap("param", param), new HttpCallback(null, "") {
            @Override
            public void onSuccess(int code, String result) {
                if (code != 0) {
                    callback.onInitFailed(code, result);
                    return;
                }
                try {
                    applySettings(new JSONObject(result));
                } catch (JSONException e) {
                    // A body that isn't usable settings also counts as a failure, reported with
                    // code 0.
                    callback.onInitFailed(code, result);
                    return;
                }
                callback.onInitSuccess(code, result);
            }

            @Override
            public void onError(int code, String message) {
                callback.onInitError(message);
            }
        });
        // Starts at once, without waiting for the init answer.
        HotFixManager.getInstance(activity).hotFixRequest();
    }

    private static void applySettings(JSONObject settings) throws JSONException {
        // show_switch is required: if it is missing, getInt throws and init is reported as failed.
        ShowSwitchHelper.ControlKFSwitch(settings.getInt("show_switch"));
        SDKSettings.package_code = settings.optString("package_code", SDKSettings.package_code);
        SDKSettings.fristColor = settings.optString("first_color", SDKSettings.fristColor);
        SDKSettings.secondColor = settings.optString("second_color", SDKSettings.secondColor);
        // An absent title or content becomes an empty string, not the previous value.
        SDKSettings.lb_title = settings.optString("lb_title");
        SDKSettings.lb_content = settings.optString("lb_content");
        // Only the value 1 turns the float on; absent or any other value turns it off.
        GlobalState.setIsOpenFloat(settings.optInt("is_float") == 1);
        // Each menu entry is kept as its JSON text. A missing menu replaces the old list with an
        // empty one.
        List<String> menu = new ArrayList<>();
        JSONArray entries = settings.optJSONArray("menu");
        for (int i = 0; entries != null && i < entries.length(); i++) {
            menu.add(entries.getJSONObject(i).toString());
        }
        GlobalState.setUrlList(menu);
    }

    /**
     * Replaces any earlier listener; the activity is not used.
     */
    public void setSDKLogoutListener(Activity activity, LogoutCallback callback) {
        this.logoutCallback = callback;
    }

    public void login(Activity activity, LoginCallback callback) {
        this.activity = activity;
        this.loginCallback = callback;
        // The dialog reports back through onLoginCallback.
        DialogManager.getInstance().startDialogView(activity, LoginDialog.class);
    }

    /** From the login dialogs: ok with {"uid","token"}, or not with the server's message. */
    public void onLoginCallback(boolean ok, String data) {
        // Success goes out with code 0 and failure with -1.
        if (ok) {
            JSONObject login = new JSONObject();
            try {
                // If the data doesn't parse, the empty object stands, so uid and token reach the
                // game as "".
                login = new JSONObject(data);
            } catch (JSONException e) {
                SHLog.i("login data: " + data);
            }
            // The float is shown before the game's callback runs.
            showFloat();
            if (loginCallback != null) {
                loginCallback.onLoginSuccess(0, new LoginResult(login.optString("uid"), login.optString("token")));
            }
        } else if (loginCallback != null) {
            loginCallback.onLoginFailed(-1, data);
        }
    }

    private void showFloat() {
        // Needs both the init setting and an activity seen through some entry point.
        if (GlobalState.getIsOpenFloat() && activity != null) {
            FloatWindowManager manager = FloatWindowManager.getSdkInstance(activity);
            manager.init();
            GlobalState.setController(manager);
        }
    }

    private void hideFloat() {
        if (GlobalState.getController() != null) {
            GlobalState.getController().removeAllWindow();
        }
    }

    /**
     * Clears the session before the game's listener runs, so the game sees the logged-out state.
     */
    public void logOut() {
        isLogin = false;
        SDKSettings.uid = "";
        SDKSettings.token = "";
        SDKSettings.uname = "";
        LoginHelper.stopAliveReports();
        hideFloat();
        if (logoutCallback != null) {
            logoutCallback.onLogoutSuccess();
        }
    }

    /**
     * Places the order for the logged-in account, then has PayResultHandler ask for its result.
     */
    public void pay(PayInfo payInfo, final PayCallback callback, Activity activity) {
        // Stored before the login check: the latest pay's callback is the one onPayFinishCallback
        // reports to.
        this.payCallback = callback;
        if (!isLogin) {
            callback.onPayFailed(-1, activity.getString(ResourceUtil.getStringId(activity, "shsdk_need_login")));
            return;
        }
        // Made once and reused by every later pay.
        if (payResultHandler == null) {
            payResultHandler = new PayResultHandler();
        }
        Map<String, String> order = payInfo.toMap();
        // The account fields overwrite any same-named keys from payInfo.
        order.putAll(accountParams());
        HttpUtil.doPostAsync(HttpUtil.SERVER_API, "pay/order", order, new HttpCallback(null, "") {
            @Override
            public void onSuccess(int code, String result) {
                if (code != 0) {
                    callback.onPayFailed(code, result);
                    return;
                }
                // The order answer's result is taken as the order id. Message 1 carries the check
                // request to the handler.
                HashMap<String, String> check = new HashMap<>(accountParams());
                check.put("url", "pay/result");
                check.put("order_id", result);
                payResultHandler.sendMessage(Message.obtain(payResultHandler, 1, check));
            }

            @Override
            public void onError(int code, String message) {
                callback.onPayError(message);
            }
        });
    }

    /** From PayResultHandler: the order's result. */
    public void onPayFinishCallback(boolean ok, String msg) {
        // With no pay started, the result is dropped.
        if (payCallback == null) {
            return;
        }
        if (ok) {
            payCallback.onPaySuccess(0, msg);
        } else {
            payCallback.onPayFailed(-1, msg);
        }
    }

    /**
     * Reads SDKSettings on each call, so after logOut uid and token go out as "".
     */
    private static Map<String, String> accountParams() {
        Map<String, String> params = new HashMap<>();
        params.put("game_id", SDKSettings.gameId);
        params.put("uid", SDKSettings.uid);
        params.put("token", SDKSettings.token);
        return params;
    }

    /** Reports the role; its role and server ids are kept for the red-packet page. */
    public void uploadUserInfo(Activity activity, GameRoleBean bean) {
        Map<String, String> role = bean.toMap();
        // The ids are kept even if the upload fails.
        SDKSettings.roleId = role.get("roleid");
        SDKSettings.serverId = role.get("server_id");
        role.putAll(accountParams());
        HttpUtil.doPostAsync(HttpUtil.SERVER_API, "role/upload", role, new HttpCallback(null, "") {
            @Override
            public void onSuccess(int code, String result) {
                // The answer is only logged; the game is not told.
                SHLog.i("role/upload code=" + code + " " + result);
            }

            @Override
            public void onError(int code, String message) {
                SHLog.i("role/upload failed: " + message);
            }
        });
    }

    /** Asks the player to confirm leaving; the answer goes to the callback. */
    public void exitGame(Activity activity, final ExitCallback callback) {
        new ExitGameDialog.Builder(activity).setPositiveButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // true only for the positive button, false for the negative one.
                callback.onExit(true);
            }
        }).setNegativeButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                callback.onExit(false);
            }
        }).Create().show();
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Only a toast; the permissions are not asked for again.
        if (!PermissionUtil.hasAllPermissionsGranted(grantResults)) {
            ToastUtil.show(activity, activity.getString(ResourceUtil.getStringId(activity, "sh_miss_per")));
        }
    }

    public void handleResult(int requestCode, int resultCode, Intent data) {
        SHLog.i("handleResult requestCode=" + requestCode + " resultCode=" + resultCode);
    }

    public void sdkOnStart(Activity activity) {
        this.activity = activity;
    }

    public void sdkOnRestart(Activity activity) {
        this.activity = activity;
    }

    public void sdkOnResume(Activity activity) {
        this.activity = activity;
    }

    public void sdkOnPause(Activity activity) {
        SHLog.i("sdkOnPause " + activity.getLocalClassName());
    }

    public void sdkOnStop(Activity activity) {
        SHLog.i("sdkOnStop " + activity.getLocalClassName());
    }

    /** Takes the floating icon off the game's window. */
    public void sdkOnDestroy(Activity activity) {
        // Only the float is removed; the stored activity and session stay.
        hideFloat();
    }
}
