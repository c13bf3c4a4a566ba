/*
 * Adds password recovery to the modify-password presenter. userFindPwd checks the input, then
 * sends the request with a progress message. handleResponse routes replies for the recover path to
 * the view and passes every other path to the parent.
 */
package com.dornebex;

import android.content.Context;

import com.dornebex.usercenter.ModifyPwdPresenter;
import com.dornebex.util.RequestParamsBuilder;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.SDKSettings;
import com.dornebex.util.ToastUtil;

public class PasswordPresenter extends ModifyPwdPresenter<PasswordView> {

    @Override
    protected void handleResponse(String path, int code, String result, String extra) {
        // If the view is gone when a recover reply arrives, the reply is dropped.
        if (path.equals("user/pwd_getback2")) {
            if (getView() != null) {
                getView().receiveUserFindPwd(code, result);
            }
        } else {
            super.handleResponse(path, code, result, extra);
        }
    }

    public void userFindPwd(Context context, String account, String tel) {

        if (!isContextValid(context)) {
            return;
        }

        // Empty or null values stop here with a toast, and no request is sent.
        if (account == null || account.equals("")) {
            ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "shsdk_band_need_account")));
            return;
        }

        if (tel == null || tel.equals("")) {
            ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "shsdk_input_mailorphone")));
            return;
        }
        // "name@host" is sent as mail and anything without "@" as phone; the dialog uses the same
        // test to word its success message.
        String type = "phone";
        if (tel.contains("@")) {
            type = "mail";
        }
        String params = RequestParamsBuilder.getRegisterAndLoginParams(
                new String[]{SDKSettings.gameId, SDKSettings.channelId},
                new String[]{account, tel}, new String[]{type}, false
        );

        sendRequest(accountService.userFindPwd(params), context.getString(ResourceUtil.getStringId(context, "shsdk_find_pwd_ing")));
    }

}
