/*
 * Sends a pay-result POST from a Message whose obj is a parameter map holding the target "url".
 * Failures are retried by posting the same map back to this handler. The retry count travels in
 * the map as "resend_times" and is removed before each post. Once a reply has HTTP 200, or five
 * retries are used up, handleResponse reports the outcome.
 */
package com.dornebex;

import android.os.Handler;
import android.os.Message;

import com.dornebex.util.HttpUtil;
import com.dornebex.util.SHLog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import com.dornebex.sdk.SDKEntry;

/**
 * Posts pay results, retrying HTTP failures, then reports the outcome through SDKEntry.
 */
public class PayResultHandler extends Handler
{
    @Override
    public void handleMessage(Message message)
    {
        // The same map goes back into the retry message, so its entries carry across attempts.
        final HashMap params = (HashMap)message.obj;
        final String url = (String)params.get("url");
        final int retries;
        if (params.containsKey("resend_times")) {
            // The count is stored as a String; "2" means two retries have already been sent.
            retries = Integer.valueOf((String) params.get("resend_times"));
            params.remove("resend_times");
        } else {
            retries = 0;
        }

        HttpUtil.doPostAsync(HttpUtil.SERVER_API, url, params, new HttpUtil.HttpCallback()
        {
            public void respond(String response, int code, String errorMsg)
            {
                SHLog.i(response + "-this is--" + url);
                // Non-200 replies are retried while retries is below 5. Attempts run with retries
                // 0 through 5, so there are at most six posts, and the sixth failure falls through
                // to handleResponse.
                if ((code != 200) && (retries < 5))
                {
                    params.put("resend_times", retries + 1 + "");
                    Message retry = new Message();
                    retry.what = 1;
                    retry.obj = params;
                    // The delay is 30 ms times the count before this attempt: 0 ms after the first
                    // failure, then 30, 60, 90 and 120 ms.
                    PayResultHandler.this.sendMessageDelayed(retry, 30 * retries);
                }
                else
                {
                    handleResponse(response, code, errorMsg);
                }
            }
        });
    }

    private void handleResponse(String response, int code, String msg)
    {
        SHLog.i(response);
        // A non-200 code here reports failure with "http error" and ignores the body.
        if (code != 200)
        {
            SDKEntry.getSdkInstance().getCallBack().onPayFinishCallback(false, "http error");
            return;
        }
        try
        {
            JSONObject json = new JSONObject(response);
            String result = json.optString("result", "");
            // Only a "result" equal to "0" counts as success. A body that does not parse is a
            // failure.
            if ((result != null) && (result.equals("0")))
            {
                SDKEntry.getSdkInstance().getCallBack().onPayFinishCallback(true, "Pay success");
                return;
            }
            // Any other result reports failure with the server's "msg", or an empty string when it
            // is absent.
            SDKEntry.getSdkInstance().getCallBack().onPayFinishCallback(false, json.optString("msg", ""));

        }
        catch (JSONException e)
        {
            e.printStackTrace();
            SDKEntry.getSdkInstance().getCallBack().onPayFinishCallback(false, e.toString());
        }
    }
}
