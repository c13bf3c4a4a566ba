/*
 * Contract through which LoginDialogPresenter returns results to the login dialog; each receive
 * method gets the response code, which LoginDialog treats as success only when it is 0, and the
 * raw reply text.
 */
package com.dornebex;

import android.content.Context;

import com.dornebex.base.BaseView;

public interface LoginView extends BaseView {

    @Override
    void dismissProgressDialog();

    @Override
    Context getViewContext();

    void receiveMobileLogin(int responseCode, String result);

    void receiveUserLogin(int responseCode, String result);

    void receiveVerifyCode(int responseCode, String result);

    @Override
    void showProgressDialog();

    @Override
    void showProgressDialog(String message);

    @Override
    void showToast(String message);

    @Override
    void showToastRes(String resName);

}
