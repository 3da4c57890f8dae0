package com.obvifen.base_lib;

import android.content.Context;

/**
 * Looks resources up by name in the app's package.
 */
public class ResUtil {

    /**
     * The id of the string "name_<language>" for the language set in Unity3DHelper where that
     * string exists, else of "name".
     */
    public static int getString(Context context, String name) {
        int id = getIdentifier(context, name + "_" + Unity3DHelper.getLanguage(), "string");
        return id != 0 ? id : getIdentifier(context, name, "string");
    }

    public static int getDrawable(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getLayout(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getStyle(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
