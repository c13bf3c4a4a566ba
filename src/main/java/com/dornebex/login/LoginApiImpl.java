/*
 * Maps each account request to its platform path, wrapping the encoded parameter unchanged. The
 * presenters' handleResponse routes answers by these same path strings, so a path change here must
 * be matched there.
 */
package com.dornebex.login;

public class LoginApiImpl implements LoginApi {

    @Override
    public Request userLogin(String param) {
        // LoginPresenter routes this path to receiveUserLogin.
        return new Request("user/login", param);
    }

    @Override
    public Request userMobileLogin(String param) {
        return new Request("user/phone_login", param);
    }

    @Override
    public Request userGetMobileLoginVerifyCode(String param) {
        return new Request("user/phone_login_pin", param);
    }

    @Override
    public Request userGetRandomRegistAccount(String param) {
        // The only path under "userExt" rather than "user".
        return new Request("userExt/new_uname", param);
    }

    @Override
    public Request userRegist(String param) {
        // RegistrationPresenter routes this path to receiveUserRegist with extra.
        return new Request("user/register", param);
    }

    @Override
    public Request userGetRegistCode(String param) {
        // First phone-registration step; LoginPresenter routes its answer to
        // receiveUserGetRegistCode.
        return new Request("user/phone_register_pin", param);
    }

    @Override
    public Request userPhoneRegist(String param) {
        // Second step; its answer goes to receiveUserPhoneRegist.
        return new Request("user/phone_register", param);
    }

    @Override
    public Request userPhoneFinishRegist(String param) {
        // Third step, sent with the password and registration token; its answer goes to
        // receiveUserPhoneSetPwd.
        return new Request("user/phone_register_pwd", param);
    }

    @Override
    public Request userBandPhone(String param) {
        // userBandPhone and userBandPhoneGetCode use paths whose names differ from the method
        // names, so match on the path strings, not the method names.
        return new Request("user/phone_bind_verify", param);
    }

    @Override
    public Request userBandPhoneGetCode(String param) {
        return new Request("user/phone_bind2", param);
    }

    @Override
    public Request userFindPwd(String param) {
        return new Request("user/pwd_getback2", param);
    }

    @Override
    public Request userModifyPwd(String param) {
        return new Request("user/pwd_change", param);
    }

    @Override
    public Request userBandEmail(String param) {
        return new Request("user/email_bind", param);
    }

    @Override
    public Request userUnBandEmail(String param) {
        return new Request("user/email_unbind", param);
    }

    @Override
    public Request userUnBandPhoneGetCode(String param) {
        // The unbind code request and the unbind itself use separate paths, "phone_unbind_pin" and
        // "phone_unbind".
        return new Request("user/phone_unbind_pin", param);
    }

    @Override
    public Request userUnBandPhone(String param) {
        return new Request("user/phone_unbind", param);
    }

    @Override
    public Request userDropAccount(String param) {
        // userDropAccount maps to the "cancel" path.
        return new Request("user/cancel", param);
    }
}
