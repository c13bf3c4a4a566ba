package com.dornebex;

/**
 * A screen that registers by phone or with a name the server gives.
 */
public interface RegistrationView extends UserAccountView {

    /**
     * Unlike the phone answers, this one keeps the answer's extra field.
     */
    void receiveUserRegist(int code, String result, String extra);
}
