package com.dornebex.usercenter;

import com.dornebex.base.BaseView;

/**
 * One callback per step: the code request, then the unbind itself.
 */
public interface UserUnbandPhoneView extends BaseView {

    void receiveUserUnBandPhoneGetCode(int code, String message);

    void receiveUserUnBandPhone(int code, String message);
}
