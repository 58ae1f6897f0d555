/*
 * Typed reads of manifest meta-data through TWPluginFactory.getMetaData.
 */
package com.eltator.game.sdk.utils;

import android.content.Context;

import com.eltator.game.sdk.TWPluginFactory;

public class TWHttpUtils {
    public static int getIntFromMateData(Context context, String key) {
        Object value = TWPluginFactory.getInstance().getMetaData(context).get(key);
        // Missing or non-numeric values give 0, and a float such as 2.7 is truncated to 2.
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public static String getStringFromMateData(Context context, String key) {
        Object value = TWPluginFactory.getInstance().getMetaData(context).get(key);
        // A missing key gives "", and any other type becomes text through toString.
        return value == null ? "" : value.toString();
    }
}
