/*
 * Gives any screen the progress and toast behaviour a presenter uses, built only on
 * getViewContext.
 */
package com.dornebex.base;

import android.app.Activity;
import android.content.Context;

import com.dornebex.LoadingDialog;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.ToastUtil;

/**
 * What a presenter asks of its screen. The screen's context is an Activity.
 */
public interface BaseView {

    Context getViewContext();

    default void showProgressDialog() {
        // The overload without a message shows the progress dialog with an empty message.
        showProgressDialog("");
    }

    default void showProgressDialog(String message) {
        // The cast fails with ClassCastException unless the view's context is an Activity.
        LoadingDialog.show((Activity) getViewContext(), message);
    }

    default void dismissProgressDialog() {
        LoadingDialog.dismiss();
    }

    default void showToast(String message) {
        ToastUtil.show(getViewContext(), message);
    }

    default void showToastRes(String name) {
        Context context = getViewContext();
        showToast(context.getString(ResourceUtil.getStringId(context, name)));
    }
}
