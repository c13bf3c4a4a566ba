/*
 * Callback pair reporting the success or failure of a request, each with a status code and a
 * message.
 */
package com.dornebex.sdk.callback;

public interface CreateScrmCodeCallback {
    void onSuccess(int code, String msg);
    void onFailed(int code, String msg);
}
