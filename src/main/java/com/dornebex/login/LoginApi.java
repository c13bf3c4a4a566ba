/*
 * Describes the platform's account requests as factories. Each takes one encoded parameter string
 * and returns the path and the parameters for sendRequest to post.
 */
package com.dornebex.login;

import java.util.Collections;
import java.util.Map;

/**
 * The account requests of the platform: each gives its path and its encoded parameters.
 */
public interface LoginApi {

    /**
     * An immutable pair of a path and its parameters.
     */
    final class Request {
        public final String path;
        public final Map<String, String> params;

        public Request(String path, String param) {
            this.path = path;
            // Every request sends a single form field named "param". singletonMap is unmodifiable,
            // so adding fields later throws.
            this.params = Collections.singletonMap("param", param);
        }
    }

    Request userLogin(String param);

    Request userMobileLogin(String param);

    Request userGetMobileLoginVerifyCode(String param);

    Request userGetRandomRegistAccount(String param);

    Request userRegist(String param);

    Request userGetRegistCode(String param);

    Request userPhoneRegist(String param);

    Request userPhoneFinishRegist(String param);

    Request userBandPhone(String param);

    Request userBandPhoneGetCode(String param);

    Request userFindPwd(String param);

    Request userModifyPwd(String param);

    Request userBandEmail(String param);

    Request userUnBandEmail(String param);

    Request userUnBandPhoneGetCode(String param);

    Request userUnBandPhone(String param);

    Request userDropAccount(String param);
}
