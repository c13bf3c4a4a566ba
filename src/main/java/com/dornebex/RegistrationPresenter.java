/*
 * Adds registration with a username and password to the phone flow it inherits. It routes the
 * extra path itself and leaves every other path to LoginPresenter.
 */
package com.dornebex;

import android.content.Context;

import com.dornebex.login.LoginApi;
import com.dornebex.util.ResourceUtil;

/**
 * Phone registration, and registration with a password alone under a name the server gives.
 */
public class RegistrationPresenter extends LoginPresenter<RegistrationView> {

    @Override
    protected void handleResponse(String path, int code, String result, String extra) {
        // Only this path passes extra on to the view; every other answer falls through to the
        // parent's routing.
        if (path.equals("user/register")) {
            getView().receiveUserRegist(code, result, extra);
        } else {
            super.handleResponse(path, code, result, extra);
        }
    }

    public void userRegist(Context context, String username, String password) {
        if (!isContextValid(context)) {
            return;
        }
        LoginApi.Request request = RegistPresenter.registRequest(context, username, password);
        // A null request means no request is made, so nothing is sent and no progress is shown.
        if (request != null) {
            sendRequest(request, context.getString(ResourceUtil.getStringId(context, "shsdk_init_regist_ing")));
        }
    }
}
