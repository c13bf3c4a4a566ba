/*
 * Reacts to each change notification by querying the SMS inbox for the newest message body, with
 * rows ordered by date descending. It then posts the first run of digits in that body to the
 * handler as a message whose obj is the digit string. The same handler given to the constructor
 * both delivers onChange and receives the code.
 */
package com.dornebex.util;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Watches the SMS inbox and hands the digits of the newest message to the handler as what 10000.
 */
public class SmsContentObserver extends ContentObserver {

    public static final int MSG_CODE = 10000;
    /**
     * Greedy and unanchored: in "code 123456789" find returns "12345678", and a body whose digit
     * runs are all shorter than four posts nothing.
     */
    private static final Pattern CODE = Pattern.compile("\\d{4,8}");

    private final Context context;
    private final Handler handler;

    public SmsContentObserver(Context context, Handler handler) {
        super(handler);
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void onChange(boolean selfChange) {
        String body = null;
        // query may return null, which try-with-resources accepts without calling close.
        try (Cursor cursor = context.getContentResolver().query(Uri.parse("content://sms/inbox"),
                new String[]{"body"}, null, null, "date desc")) {
            if (cursor != null && cursor.moveToFirst()) {
                body = cursor.getString(0);
            }
        } catch (RuntimeException e) {
            SHLog.i("sms not readable: " + e.getMessage());
        }
        if (body == null) {
            return;
        }
        Matcher matcher = CODE.matcher(body);
        if (matcher.find()) {
            handler.obtainMessage(MSG_CODE, matcher.group()).sendToTarget();
        }
    }
}
