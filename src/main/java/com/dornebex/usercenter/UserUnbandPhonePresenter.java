package com.dornebex.usercenter;

import android.content.Context;
import android.text.TextUtils;

import com.dornebex.base.BasePresenter;
import com.dornebex.login.LoginApi;
import com.dornebex.login.LoginApiImpl;
import com.dornebex.util.RequestParamsBuilder;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.SDKSettings;
import com.dornebex.util.ToastUtil;

/**
 * Takes the phone off the logged-in account with a code sent to that phone.
 */
public class UserUnbandPhonePresenter extends BasePresenter<UserUnbandPhoneView> {

    private final LoginApi loginApi = new LoginApiImpl();

    @Override
    protected void handleResponse(String path, int code, String result, String extra) {
        if (path.equals("user/phone_unbind_pin")) {
            getView().receiveUserUnBandPhoneGetCode(code, result);
        } else if (path.equals("user/phone_unbind")) {
            getView().receiveUserUnBandPhone(code, result);
        }
    }

    /**
     * Every request here shares the game and channel group, with the user fields in call order,
     * e.g. token then code.
     */
    private static String params(String... user) {
        return RequestParamsBuilder.getRegisterAndLoginParams(new String[]{SDKSettings.gameId, SDKSettings.channelId}, user, null, true);
    }

    /**
     * First step: have the code sent; the answer goes to receiveUserUnBandPhoneGetCode.
     */
    public void userUnBandPhoneGetCode(Context context, String token) {
        if (isContextValid(context)) {
            sendRequest(loginApi.userUnBandPhoneGetCode(params(token)), context.getString(ResourceUtil.getStringId(context, "shsdk_get_phone_code")));
        }
    }

    public void userUnBandPhone(Context context, String token, String code) {
        if (!isContextValid(context)) {
            return;
        }
        // Only the code is checked; the token goes out as given.
        if (TextUtils.isEmpty(code)) {
            ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "shsdk_band_need_code")));
            return;
        }
        sendRequest(loginApi.userUnBandPhone(params(token, code)), context.getString(ResourceUtil.getStringId(context, "shsdk_sure_unband_phone")));
    }
}
