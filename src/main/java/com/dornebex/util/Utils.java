/*
 * Groups small helpers used by the SDK: URL and Base64 encoding, a phone-number check, the Android
 * ID, key=value lookups in asset files, shared preference reads and activity starts. All activity
 * starts build their Intent in one private method, so extras and flags are handled the same way
 * for startActivity and startActivityForResult.
 */
package com.dornebex.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class Utils {

    public static String toURLEncoded(String text) {
        // A null field encodes as "", so RequestParamsBuilder joins an empty field instead of the
        // text "null".
        if (text == null) {
            return "";
        }
        try {
            // Form encoding: "a b&c" becomes "a+b%26c", so commas in a field are escaped and
            // cannot split the comma-joined request.
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getBase64(String text) {
        // NO_WRAP keeps the result on one line, with no newline inserted every 76 characters.
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decoBase64(String text) {
        // Malformed Base64 makes Base64.decode throw IllegalArgumentException.
        return new String(Base64.decode(text, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    /** Eleven digits starting with 1, as mainland mobile numbers are. */
    public static boolean isPhoneNumber(String text) {
        // matches needs the whole string to fit: "13800000001" passes, while "+8613800000001" and
        // ten-digit strings fail.
        return text != null && text.matches("1\\d{10}");
    }

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A missing id is turned into "" so callers never handle null.
        return id == null ? "" : id;
    }

    /** The value of a key=value line in an asset file, or "" when the file or key is absent. */
    public static String getParamCnfValuebyKey(Context context, String assetFile, String key) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getAssets().open(assetFile), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Only the first '=' splits the line, so "k=a=b" gives the value "a=b"; at > 0
                // skips lines without '=' and lines that start with it.
                int at = line.indexOf('=');
                // The key is compared after trimming, and the first matching line wins: " channel
                // = 7 " with key "channel" returns "7".
                if (at > 0 && line.substring(0, at).trim().equals(key)) {
                    return line.substring(at + 1).trim();
                }
            }
        } catch (IOException e) {
            // A missing asset file gives the same "" result as a missing key.
            SHLog.i("no asset " + assetFile);
        }
        return "";
    }

    public static String getSharedPreferences(Context context, String file, String key) {
        // An absent key reads as "", never null.
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void startActivity(Activity activity, Class<?> cls, Bundle extras) {
        // Flags of 0 add no flags to the Intent.
        startActivity(activity, cls, extras, 0);
    }

    public static void startActivity(Activity activity, Class<?> cls, Bundle extras, int flags) {
        activity.startActivity(intent(activity, cls, extras, flags));
    }

    public static void startActivityForResult(Activity activity, Class<?> cls, Bundle extras, int flags, int requestCode) {
        activity.startActivityForResult(intent(activity, cls, extras, flags), requestCode);
    }

    private static Intent intent(Activity activity, Class<?> cls, Bundle extras, int flags) {
        Intent intent = new Intent(activity, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // addFlags ORs the flags into the Intent and returns that same Intent.
        return intent.addFlags(flags);
    }
}
