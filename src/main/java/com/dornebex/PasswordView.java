/*
 * Callbacks for the password screens, extending ModifyPwdContract: find-password and
 * modify-password results arrive as a code plus a message, alongside toast, progress and context
 * helpers.
 */
package com.dornebex;

import android.content.Context;

import com.dornebex.usercenter.ModifyPwdContract;

public interface PasswordView extends ModifyPwdContract {
    void showToast(String msg);
    void showToastRes(String msg);
    void showProgressDialog();
    void showProgressDialog(String msg);
    void dismissProgressDialog();
    Context getViewContext();
    void receiveUserFindPwd(int code, String message);
    void receiveUserModifyPwd(int code, String message);
}
