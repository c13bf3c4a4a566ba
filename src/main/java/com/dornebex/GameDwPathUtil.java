/*
 * Maps a requested name to a file URL inside the bundled "shansu" asset folder, or returns an
 * empty string when nothing matches or the folder can't be listed.
 */
package com.dornebex;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;

public class GameDwPathUtil {

    public static String getGameDwPath(Context context, String urlString) {
        String[] list = new String[0];
        AssetManager manager = context.getAssets();
        try {
            list = manager.list("shansu");
        } catch (IOException e) {
            e.printStackTrace();
        }
        String jsonData = "";
        for (String s : list) {
            String assetName = s + "/shansu";
            // Matches when urlString is an entry name plus "/shansu", e.g. entry "x" matches
            // "x/shansu"; a later match overwrites an earlier one.
            if (assetName.equals(urlString)) {
                jsonData = "file:///android_asset/shansu/" + s;
            }
        }
        return jsonData;
    }

}
