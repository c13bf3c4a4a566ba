package com.dornebex;

import com.dornebex.base.BaseView;

/**
 * A screen that registers by phone and then logs the new account in.
 */
public interface UserAccountView extends BaseView {

    void receiveUserGetRegistCode(int code, String result);

    void receiveUserPhoneRegist(int code, String result);

    void receiveUserPhoneSetPwd(int code, String result);

    /**
     * Each of these is called only while the screen is attached to its presenter.
     */
    void receiveUserLogin(int code, String result);
}
