/*
 * Drives phone registration in four steps: request a code, check it, set a password with the
 * registration token, then log in. Each step validates its input on the UI thread and shows a
 * toast on failure instead of sending. Otherwise it builds an encoded parameter string from the
 * input and the device values in SDKSettings, and sends it through sendRequest. Answers come back
 * through handleResponse, which picks the view callback from the request's path.
 */
package com.dornebex;

import android.content.Context;
import android.text.TextUtils;

import com.dornebex.base.BasePresenter;
import com.dornebex.login.LoginApi;
import com.dornebex.login.LoginApiImpl;
import com.dornebex.util.RequestParamsBuilder;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.SDKSettings;
import com.dornebex.util.ToastUtil;
import com.dornebex.util.Utils;

/**
 * Phone registration: a code sent to the phone, the code checked for a registration token, the
 * password set with that token, then the login of the new account.
 */
public class LoginPresenter<V extends UserAccountView> extends BasePresenter<V> {

    /**
     * Maps each step to its path; subclasses reuse it for their own requests.
     */
    protected final LoginApi loginApi = new LoginApiImpl();

    @Override
    protected void handleResponse(String path, int code, String result, String extra) {
        // The path strings must match those LoginApiImpl gives, or the answer reaches no callback.
        // A path not listed here is dropped silently.
        if (path.equals("user/phone_register_pin")) {
            getView().receiveUserGetRegistCode(code, result);
        } else if (path.equals("user/phone_register")) {
            getView().receiveUserPhoneRegist(code, result);
        } else if (path.equals("user/phone_register_pwd")) {
            getView().receiveUserPhoneSetPwd(code, result);
        } else if (path.equals("user/login")) {
            getView().receiveUserLogin(code, result);
        }
    }

    /**
     * Built fresh on every call, so each request carries the SDKSettings values current at that
     * moment, including an imei set just before.
     */
    private static String[] deviceParams() {
        return new String[]{SDKSettings.gameId, SDKSettings.channelId, SDKSettings.imei, SDKSettings.system, SDKSettings.version};
    }

    /**
     * Returns false after showing a hint toast, letting callers return early without sending.
     */
    private boolean checkPhone(Context context, String phone) {
        if (!Utils.isPhoneNumber(phone)) {
            ToastUtil.show(context, "请输入11位手机号码");
            return false;
        }
        return true;
    }

    public void userGetRegistCode(Context context, String phone) {
        // isContextValid comes first, so no toast is shown on a null or finishing context.
        if (!isContextValid(context) || !checkPhone(context, phone)) {
            return;
        }
        // The code request carries only gameId and channelId, not the full device values.
        String param = RequestParamsBuilder.getMobileVerifyCode(phone, new String[]{SDKSettings.gameId, SDKSettings.channelId});
        sendRequest(loginApi.userGetRegistCode(param), context.getString(ResourceUtil.getStringId(context, "shsdk_get_phone_code")));
    }

    public void userPhoneRegist(Context context, String phone, String code) {
        if (!isContextValid(context) || !checkPhone(context, phone)) {
            return;
        }
        // An empty code stops the step locally; the phone number was already checked above.
        if (TextUtils.isEmpty(code)) {
            ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "shsdk_band_need_code")));
            return;
        }
        String param = RequestParamsBuilder.mobileLogin(phone, deviceParams(), code);
        sendRequest(loginApi.userPhoneRegist(param), context.getString(ResourceUtil.getStringId(context, "shsdk_init_regist_ing")));
    }

    public void userPhoneFinishRegist(Context context, String phone, String password, String registToken) {
        if (!isContextValid(context)) {
            return;
        }
        // Accepts 6 to 15 characters inclusive; for example, a 5-character password is rejected
        // with a toast, and so is a 16-character one.
        if (password.length() < 6 || password.length() > 15) {
            ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "shsdk_regist_pwd_error")));
            return;
        }
        String param = RequestParamsBuilder.getRegisterAndLoginParams(null,
                new String[]{phone, password, registToken}, deviceParams(), true);
        sendRequest(loginApi.userPhoneFinishRegist(param), context.getString(ResourceUtil.getStringId(context, "shsdk_init_regist_ing")));
    }

    /** Logs the newly registered account in. */
    public void receiveUserLogin(Context context, String userName, String password) {
        if (!isContextValid(context)) {
            return;
        }
        // Refreshes imei before deviceParams reads it, so this login always sends the current
        // device id.
        SDKSettings.imei = Utils.getAndroidId(context);
        String param = RequestParamsBuilder.getRegisterAndLoginParams(null, new String[]{userName, password}, deviceParams(), true);
        sendRequest(loginApi.userLogin(param), context.getString(ResourceUtil.getStringId(context, "shsdk_login_ing")));
    }
}
