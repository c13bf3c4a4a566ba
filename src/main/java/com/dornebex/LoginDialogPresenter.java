/*
 * Validates login input, builds request parameters from SDKSettings and the entered values, and
 * sends them through BasePresenter.sendRequest with a progress message. The reply returns in
 * handleResponse, which routes it by endpoint path to the matching LoginView method. Each public
 * method sends nothing if the context check fails, and shows a toast and returns on invalid input.
 */
package com.dornebex;

import android.content.Context;
import android.text.TextUtils;

import com.dornebex.base.BasePresenter;
import com.dornebex.login.LoginApiImpl;
import com.dornebex.util.RequestParamsBuilder;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.SDKSettings;
import com.dornebex.util.ToastUtil;
import com.dornebex.util.Utils;

public class LoginDialogPresenter extends BasePresenter<LoginView> {
    private LoginApiImpl loginModel;

    public LoginDialogPresenter() {
        loginModel = new LoginApiImpl();
    }


    @Override
    protected void handleResponse(String path, int code, String result, String extra) {
        // Paths match the three request methods below; replies for any other path are ignored.
        if (path.equals("user/login")) {
            if (getView() != null) {
                getView().receiveUserLogin(code, result);
            }
        } else if (path.equals("user/phone_login_pin")) {
            getView().receiveVerifyCode(code, result);
        } else if (path.equals("user/phone_login")) {
            getView().receiveMobileLogin(code, result);
        }
    }


    /**
     * 获取手机登录验证码
     *
     * @param mobile 手机号码
     */
    public void getVerifyCode(Context context, String mobile) {
        if (!isContextValid(context)) {
            return;
        }
        // Only emptiness is checked here; the phone-number format is checked only in mobileLogin.
        if (TextUtils.isEmpty(mobile)) {
            ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context,
                    "shsdk_account_pwd_login_null")));
            return;
        }

        String[] params = {SDKSettings.gameId, SDKSettings.channelId};
        //最终请求参数
        String reqParams = RequestParamsBuilder.getMobileVerifyCode(mobile, params);

        sendRequest(loginModel.userGetMobileLoginVerifyCode(reqParams), context.getString(ResourceUtil.getStringId(context,
                "shsdk_get_phone_code")));
    }

    /**
     * 手机号登录
     *
     * @param mobile 手机号码
     * @param pin    验证码
     */
    public void mobileLogin(Context context, String mobile, String pin) {
        if (!isContextValid(context)) {
            return;
        }
        if (!Utils.isPhoneNumber(mobile)) {
            ToastUtil.show(context, "请输入11位手机号码");
            return;
        }
        // Blank and whitespace-only codes are both rejected, since trimming "   " leaves length 0.
        if (pin.equals("") || pin.trim().length() == 0) {
            ToastUtil.show(context, "请输入验证码");
            return;
        }

        // SDKSettings.imei is used as last set; in this class only userLogin refreshes it from the
        // Android id.
        String[] params = {SDKSettings.gameId, SDKSettings.channelId, SDKSettings.imei, SDKSettings.system, SDKSettings.version};
        //最终请求参数
        String reqParams = RequestParamsBuilder.mobileLogin(mobile, params, pin);
        sendRequest(loginModel.userMobileLogin(reqParams), context.getString(ResourceUtil.getStringId(context,
                "shsdk_get_phone_code")));

    }

    /**
     * 用户登录
     *
     * @param userName 用户名
     * @param password 密码
     */
    public void userLogin(Context context, String userName, String password) {
        if (!isContextValid(context)) {
            return;
        }
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
            ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context,
                    "shsdk_account_pwd_login_null")));
            return;
        }

        // The Android id is stored globally first, so later requests that read SDKSettings.imei
        // get it too.
        SDKSettings.imei = Utils.getAndroidId(context);
        String[] userinfo = {userName, password};
        // The platform is the literal android here, while mobileLogin sends SDKSettings.system.
        String[] params = {SDKSettings.gameId, SDKSettings.channelId, SDKSettings.imei, "android", SDKSettings.version};
        //最终请求参数
        String reqParams = RequestParamsBuilder.getRegisterAndLoginParams(null, userinfo, params, Boolean.TRUE);

        sendRequest(loginModel.userLogin(reqParams), context.getString(ResourceUtil.getStringId(context,
                "shsdk_login_ing")));

    }
}
