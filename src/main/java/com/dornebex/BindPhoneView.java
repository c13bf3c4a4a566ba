/*
 * Callbacks for the phone-binding screen: bind and get-code results arrive as a code plus a
 * message, alongside helpers for toasts, the progress dialog and the context.
 */
package com.dornebex;

import android.content.Context;

import com.dornebex.base.BaseView;

public interface BindPhoneView extends BaseView{
    void receiveUserBandPhone(int code, String message);
    void receiveUserBandPhoneGetCode(int code, String message);
    void showToast(String msg);
    void showToastRes(String msg);
    void showProgressDialog();
    void showProgressDialog(String msg);
    void dismissProgressDialog();
    Context getViewContext();
}
