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

public class PasswordPresenter extends BasePresenter<PasswordView> {

    private LoginApi accountService = new LoginApiImpl();

    @Override
    protected void onUserResult(String action, int result, String message, String action1) {
        if (action.equals("user/pwd_getback2")) {
            if (getView() != null) {
                getView().receiveUserFindPwd(result, message);
            }
        } else if (action.equals("user/pwd_change")) {
            if (getView() != null) {
                getView().receiveUserModifyPwd(result, message);
            }
        }
    }

    public void userFindPwd(Context context, String account, String tel) {

        if (!isContextValid(context)) {
            return;
        }

        if (account == null || account.equals("")) {
            ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "shsdk_band_need_account")));
            return;
        }

        if (tel == null || tel.equals("")) {
            ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "shsdk_input_mailorphone")));
            return;
        }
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

        if (!confirmPwd.equals(newPwd)) {
            ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "shsdk_modify_pwd_confirm_err")));
            return;
        }

        String params = RequestParamsBuilder.getRegisterAndLoginParams(
                null, new String[]{account, oldPwd, newPwd}, null, true);

        sendRequest(accountService.userModifyPwd(params), context.getString(ResourceUtil.getStringId(context, "shsdk_modify_pwd_ing")));
    }

}
