package com.dornebex.usercenter;

import android.content.Context;
import android.text.TextUtils;

import com.dornebex.base.BasePresenter;
import com.dornebex.login.LoginApiImpl;
import com.dornebex.util.RequestParamsBuilder;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.SDKSettings;
import com.dornebex.util.ToastUtil;

/**
 * Binds an email to the account, confirmed with the account's password.
 */
public class BandEmailPresenter extends BasePresenter<BandEmailView> {

    @Override
    protected void handleResponse(String path, int code, String result, String extra) {
        // Answers for any other path are ignored.
        if (path.equals("user/email_bind")) {
            getView().receiveUserBandEmail(code, result);
        }
    }

    /**
     * The password is checked before the email, so with both empty only the password toast shows.
     * uname is not checked here.
     */
    public void userBandEmail(Context context, String uname, String password, String email) {
        if (!isContextValid(context)) {
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "shsdk_band_need_pwd")));
            return;
        }
        if (TextUtils.isEmpty(email)) {
            ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "shsdk_input_mailorphone")));
            return;
        }
        // Game and channel go in the first group and account fields in the second, in the order
        // uname, password, email.
        String param = RequestParamsBuilder.getRegisterAndLoginParams(new String[]{SDKSettings.gameId, SDKSettings.channelId},
                new String[]{uname, password, email}, null, true);
        sendRequest(new LoginApiImpl().userBandEmail(param), context.getString(ResourceUtil.getStringId(context, "sh_band_email")));
    }
}
