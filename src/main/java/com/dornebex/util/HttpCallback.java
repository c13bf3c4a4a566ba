package com.dornebex.util;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A platform answer read from its body: onSuccess with the answer's code and result, onError with
 * the HTTP status and error when no readable answer came, which is logged under the caller's
 * message.
 */
public abstract class HttpCallback implements HttpUtil.HttpCallback {

    /** The code a presenter's view gets when no readable answer came from the server. */
    public static final int NETWORK_ERROR = -100;

    private final String message;
    /**
     * Set just before onSuccess runs; it still holds the last answer afterwards.
     */
    private JSONObject answer;

    /**
     * The context is not kept.
     */
    public HttpCallback(Context context, String message) {
        this.message = message;
    }

    public abstract void onSuccess(int code, String result);

    /** The whole answer, while onSuccess runs. */
    protected JSONObject getAnswer() {
        return answer;
    }

    public abstract void onError(int code, String message);

    @Override
    public void respond(String body, int httpStatus, String error) {
        // Any status other than 200 goes to onError with that status, and the body is never
        // parsed.
        if (httpStatus != 200) {
            SHLog.i(message + " failed: " + error);
            onError(httpStatus, error);
            return;
        }
        try {
            answer = new JSONObject(body);
            // A body without an integer code counts as unreadable. A missing result becomes an
            // empty string.
            onSuccess(answer.getInt("code"), answer.optString("result"));
        } catch (JSONException e) {
            // onError gets 200 as the code here.
            onError(httpStatus, "bad answer: " + body);
        }
    }
}
