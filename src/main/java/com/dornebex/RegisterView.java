package com.dornebex;

import com.dornebex.base.BaseView;

/**
 * A caller's registration screen for RegistPresenter.
 */
public interface RegisterView extends BaseView {

    /**
     * Gets the register answer together with its extra field, as BasePresenter hands it on.
     */
    void receiveUserRegist(int code, String result, String extra);

    void receiveUserGetRandomRegistAccount(int code, String result, String extra);
}
