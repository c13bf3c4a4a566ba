package com.dornebex.usercenter;

import android.content.Context;
import android.text.TextUtils;

import com.dornebex.base.BasePresenter;
import com.dornebex.login.LoginApi;
import com.dornebex.login.LoginApiImpl;
import com.dornebex.util.RequestParamsBuilder;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.ToastUtil;

/**
 * Changes an account's password: the old one, and the new one twice, are checked before the
 * request goes out.
 */
public class ModifyPwdPresenter<V extends ModifyPwdContract> extends BasePresenter<V> {

    /**
     * Protected and not final, so a subclass can put another API in its place.
     */
    protected LoginApi accountService = new LoginApiImpl();

    @Override
    protected void handleResponse(String path, int code, String result, String extra) {
        if (path.equals("user/pwd_change")) {
            // The view may be gone by the time the answer arrives.
            if (getView() != null) {
                getView().receiveUserModifyPwd(code, result);
            }
        }
    }

    public void userModifyPwd(Context context, String account, String oldPwd, String newPwd, String confirmPwd) {

        if (!isContextValid(context)) {
            return;
        }

        if (TextUtils.isEmpty(account)) {
            ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "shsdk_band_need_account")));
            return;
        }

        if (TextUtils.isEmpty(oldPwd)) {
            ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "shsdk_modify_pwd_old_null")));
            return;
        }

        // The new password must be 6 to 15 characters long. This check runs before the empty
        // check, so an empty one gets the length message.
        if (newPwd.length() < 6 || newPwd.length() > 15) {
            ToastUtil.show(
                    context,
                    context.getString(ResourceUtil.getStringId(context, "shsdk_regist_pwd_error"))
            );
            return;
        }

        if (TextUtils.isEmpty(newPwd)) {
            ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "shsdk_modify_pwd_new_null")));
            return;
        }

        if (TextUtils.isEmpty(confirmPwd)) {
            ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "shsdk_modify_pwd_confirm_null")));
            return;
        }

        // Exact, case-sensitive match.
        if (!confirmPwd.equals(newPwd)) {
            ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "shsdk_modify_pwd_confirm_err")));
            return;
        }

        // No game and channel group here, unlike the bind requests. The user fields go in as
        // account, old password, new password.
        String params = RequestParamsBuilder.getRegisterAndLoginParams(
                null, new String[]{account, oldPwd, newPwd}, null, true);

        sendRequest(accountService.userModifyPwd(params), context.getString(ResourceUtil.getStringId(context, "shsdk_modify_pwd_ing")));
    }
}
