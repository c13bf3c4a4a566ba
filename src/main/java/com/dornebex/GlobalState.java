/*
 * Holds process-wide static state: a URL list, two float-window flags and the current
 * FloatWindowManager, plus a helper that flattens a JSON string into a title/id/url map. Nothing
 * here is synchronized, and the fields read as null, false and 0 until their setters run.
 */
package com.dornebex;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.dornebex.redPacket.FloatWindowManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GlobalState {
    // 存储URL
    private static List<String> urlList;
    private static boolean isOpenFloat;
    private static int isOnFloat;
    private static FloatWindowManager controller;

    public static List<String> getUrlList() {
        return urlList;
    }

    public static void setUrlList(List<String> urlList) {
        GlobalState.urlList = urlList;
    }

    public static boolean getIsOpenFloat() {
        return isOpenFloat;
    }

    public static void setIsOpenFloat(boolean isOpenFloat) {
        GlobalState.isOpenFloat = isOpenFloat;
    }

    public static int getIsOnFloat() {
        return isOnFloat;
    }

    public static void setIsOnFloat(int isOnAppFloat) {
        GlobalState.isOnFloat = isOnAppFloat;
    }

    /**
     * Returns a map with the keys title, id and url, where optString gives an empty string for an
     * absent key. If the text isn't valid JSON, the map comes back empty rather than null.
     */
    public static Map<String, String> getJsonData(String text) {

        Map<String, String> map = new HashMap<>();

        JSONObject jsonD = null;
        try {
            jsonD = new JSONObject(text);

            String title = jsonD.optString("title");
            map.put("title", title);
            String id = jsonD.optString("id");
            map.put("id", id);
            String urls = jsonD.optString("url");
            map.put("url", urls);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;

    }

    public static FloatWindowManager getController() {
        return controller;
    }

    public static void setController(FloatWindowManager controller) {
        GlobalState.controller = controller;
    }

}
