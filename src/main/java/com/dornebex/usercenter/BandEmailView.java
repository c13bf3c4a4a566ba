package com.dornebex.usercenter;

import com.dornebex.base.BaseView;

public interface BandEmailView extends BaseView {

    /**
     * Code 0 means bound; message is the answer's result text.
     */
    void receiveUserBandEmail(int code, String message);
}
