/*
 * Resolves resource ids by name and type in the calling context's own package through
 * Resources.getIdentifier, so each getter takes a resource name and a context. getIdentifier
 * returns 0 when no resource of that name and type exists, and each getter then returns 0 as well.
 */
package com.dornebex.util;

import android.content.Context;

/**
 * Looks resources up by name, so the SDK's code does not depend on the host app's R class.
 */
public class ResourceUtil {

    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public static int getStyleId(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }
}
