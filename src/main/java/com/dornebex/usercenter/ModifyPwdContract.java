package com.dornebex.usercenter;

import com.dornebex.base.BaseView;

/**
 * A screen that changes the account's password.
 */
public interface ModifyPwdContract extends BaseView {

    /**
     * code is the server's answer code; message is its result text.
     */
    void receiveUserModifyPwd(int code, String message);
}
