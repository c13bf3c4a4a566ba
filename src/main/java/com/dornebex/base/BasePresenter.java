package com.dornebex.base;

import android.app.Activity;
import android.content.Context;

import com.dornebex.login.LoginApi;
import com.dornebex.util.HttpCallback;
import com.dornebex.util.HttpUtil;

/**
 * Sends a screen's requests to the platform and hands each answer back by its path.
 */
public abstract class BasePresenter<V extends BaseView> {

    /**
     * One view at a time; attaching another replaces it.
     */
    private V view;

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        view = null;
    }

    public V getView() {
        return view;
    }

    /** A request needs a context that is still in use. */
    protected boolean isContextValid(Context context) {
        // A non-Activity context passes whenever it is non-null.
        return context != null && !(context instanceof Activity && ((Activity) context).isFinishing());
    }

    /**
     * Shows the view's progress with the message while the request runs, then hands the answer's
     * code, result and extra to handleResponse; a request without a readable answer gets
     * HttpCallback.NETWORK_ERROR. Answers for a view that has gone are dropped.
     */
    protected void sendRequest(final LoginApi.Request request, String loadingMessage) {
        // Progress is shown only when a view is attached at send time.
        if (view != null) {
            view.showProgressDialog(loadingMessage);
        }
        HttpUtil.doPostAsync(HttpUtil.SERVER_API, request.path, request.params, new HttpCallback(null, loadingMessage) {
            @Override
            public void onSuccess(int code, String result) {
                // extra comes from the answer's JSON and is "" when absent.
                answer(code, result, getAnswer().optString("extra"));
            }

            @Override
            public void onError(int code, String message) {
                // On error, the message travels in the result slot.
                answer(NETWORK_ERROR, message, "");
            }

            private void answer(int code, String result, String extra) {
                // The view is read when the answer arrives, not when the request was sent, so a
                // detach in between drops the answer.
                if (view != null) {
                    view.dismissProgressDialog();
                    handleResponse(request.path, code, result, extra);
                }
            }
        });
    }

    protected abstract void handleResponse(String path, int code, String result, String extra);
}
