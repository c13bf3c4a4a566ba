package com.dornebex.util;

import android.app.Activity;
import android.content.Context;

import com.dornebex.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A platform answer read from its body: onSuccess with the answer's code and result, onError with
 * the HTTP status and error when no readable answer came. With an Activity, its message shows in
 * the loading dialog until the answer arrives.
 */
public abstract class HttpCallback implements HttpUtil.HttpCallback {

    /** The code a presenter's view gets when no readable answer came from the server. */
    public static final int NETWORK_ERROR = -100;

    private final Context context;
    private JSONObject answer;

    public HttpCallback(Context context, String message) {
        this.context = context;
        if (context instanceof Activity) {
            LoadingDialog.show((Activity) context, message);
        }
    }

    public abstract void onSuccess(int code, String result);

    /** The whole answer, while onSuccess runs. */
    protected JSONObject getAnswer() {
        return answer;
    }

    public abstract void onError(int code, String message);

    @Override
    public void respond(String body, int httpStatus, String error) {
        if (context instanceof Activity) {
            LoadingDialog.dismiss();
        }
        if (httpStatus != 200) {
            onError(httpStatus, error);
            return;
        }
        try {
            answer = new JSONObject(body);
            onSuccess(answer.getInt("code"), answer.optString("result"));
        } catch (JSONException e) {
            onError(httpStatus, "bad answer: " + body);
        }
    }
}
