package com.dornebex.usercenter;

import android.content.Context;

import com.dornebex.base.BasePresenter;
import com.dornebex.login.LoginApiImpl;
import com.dornebex.util.RequestParamsBuilder;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.SDKSettings;

/**
 * Takes the email off the logged-in account.
 */
public class UserUnbandEmailPresenter extends BasePresenter<UserUnbandEmailView> {

    @Override
    protected void handleResponse(String path, int code, String result, String extra) {
        // Answers for any other path are ignored.
        if (path.equals("user/email_unbind")) {
            getView().receiveUserUnBandEmail(code, result);
        }
    }

    public void userUnBandEmail(Context context, String token) {
        if (!isContextValid(context)) {
            return;
        }
        // Only the token identifies the account.
        String param = RequestParamsBuilder.getRegisterAndLoginParams(new String[]{SDKSettings.gameId, SDKSettings.channelId},
                new String[]{token}, null, true);
        sendRequest(new LoginApiImpl().userUnBandEmail(param), context.getString(ResourceUtil.getStringId(context, "shsdk_sure_unband_email")));
    }
}
