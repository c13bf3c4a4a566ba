package com.dornebex.sdk.callback;

/**
 * Failed: nonzero code or unusable settings. Error: no readable answer.
 */
public interface InitCallback {
    void onInitSuccess(int code, String msg);

    void onInitFailed(int code, String data);

    void onInitError(String msg);
}
