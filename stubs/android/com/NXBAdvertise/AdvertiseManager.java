package com.NXBAdvertise;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the advertising SDK the game reports logins and registrations to: that SDK is not
 * to be had here, so this one only records the events, in order, for the game's own use.
 */
public class AdvertiseManager {

    private static AdvertiseManager instance;
    public final List<String> events = new ArrayList<>();

    public static synchronized AdvertiseManager defaultManager(Context context) {
        if (instance == null) {
            instance = new AdvertiseManager();
        }
        return instance;
    }

    public void login(Activity activity) {
        events.add("login");
    }

    public void registration(Activity activity) {
        events.add("registration");
    }
}
