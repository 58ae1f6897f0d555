package com.eltator.game.sdk.utils;

import android.content.Context;

import com.eltator.game.sdk.TWPluginFactory;

/** Values of the application's meta-data. */
public class TWHttpUtils {
    /** 0 when absent or not a number. */
    public static int getIntFromMateData(Context context, String key) {
        Object value = TWPluginFactory.getInstance().getMetaData(context).get(key);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    /** "" when absent. */
    public static String getStringFromMateData(Context context, String key) {
        Object value = TWPluginFactory.getInstance().getMetaData(context).get(key);
        return value == null ? "" : value.toString();
    }
}
