/*
 * Validates the bind dialog's input and sends two requests through LoginApi: one asks for a
 * verification code and one completes the bind. Server replies come back through handleResponse,
 * which picks the view callback by request path and drops the reply when no view is attached. Each
 * public method checks its fields in a fixed order and stops at the first failure with a toast, so
 * one click shows at most one message.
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

public class BindPhonePresenter extends BasePresenter<BindPhoneView>
{
    private LoginApi userApi = new LoginApiImpl();

    @Override
    protected void handleResponse(String path, int code, String result, String extra)
    {
        // Replies for any path other than these two are ignored.
        if (path.equals("user/phone_bind2"))
        {
            if (getView() != null)
            {
                getView().receiveUserBandPhoneGetCode(code, result);
            }
        }
        else  if (path.equals("user/phone_bind_verify"))
        {
            if (getView() != null)
            {
                getView().receiveUserBandPhone(code, result);
            }
        }
    }

    public void userBandPhone(Context context, String account, String password, String mobile, String code) {
        // When isContextValid returns false, nothing is sent and no toast is shown.
        if (isContextValid(context)) {
            if (TextUtils.isEmpty(account)) {
                ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "shsdk_band_need_account")));
                return;
            }
            if (TextUtils.isEmpty(password)) {
                ToastUtil.show(context, context.getString((ResourceUtil.getStringId(context, "shsdk_band_need_pwd"))));
                return;
            }
            if (TextUtils.isEmpty(mobile)) {
                ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "shsdk_band_need_phone")));
                return;
            }
            // The number must be exactly 11 characters and its content is not checked, so
            // "12345678901" passes and a 10-digit number is rejected.
            if (mobile.length() != 11) {
                ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "shsdk_input_right_pwd_tip")));
                return;
            }
            if (TextUtils.isEmpty(code)) {
                ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "shsdk_band_need_code")));
                return;
            }
            // The request is built from account, mobile and code, with null in place of the first
            // array that the get-code request fills.
            sendRequest(userApi.userBandPhone(RequestParamsBuilder
                    .getRegisterAndLoginParams(null, new String[]{account, mobile, code}, null, true)),
                    context.getString(ResourceUtil.getStringId(context, "shsdk_band_phone")));
        }
    }

    public void userBandPhoneGetCode(Context context, String account, String password, String mobile) {

        if(isContextValid(context)) {
            if (TextUtils.isEmpty(account)) {
                ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "shsdk_band_need_account")));
                return;
            }
            if (TextUtils.isEmpty(password)) {
                ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "shsdk_band_need_pwd")));
                return;
            }
            // Length must be 6 to 15 inclusive: "abc12" (5 characters) is rejected and a
            // 15-character password passes.
            if(password.length() < 6 || password.length() > 15){
                ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "shsdk_regist_pwd_error")));
                return;
            }

            if (TextUtils.isEmpty(mobile)) {
                ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "shsdk_band_need_phone")));
                return;
            }else if(mobile.length() != 11){
                ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "shsdk_input_right_pwd_tip")));
                return;
            }

            // The first array carries gameId and channelId from SDKSettings. The second carries
            // the user fields in the order account, password, mobile.
            String requestParams = RequestParamsBuilder
                    .getRegisterAndLoginParams(new String[]{
                            SDKSettings.gameId, SDKSettings.channelId},
                            new String[]{account, password, mobile},
                            null,
                            true);

            sendRequest(userApi.userBandPhoneGetCode(requestParams), context.getString(ResourceUtil.getStringId(context,
                    "shsdk_get_phone_code")));

        }

    }

}
