package com.dornebex.usercenter;

import com.dornebex.base.BaseView;

public interface UserUnbandEmailView extends BaseView {

    void receiveUserUnBandEmail(int code, String message);
}
