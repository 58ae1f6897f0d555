/*
 * Reports whether QbSdk can load the X5 core in this context.
 */
package com.eltator.mobile.handler;

import android.content.Context;

import com.tencent.smtt.sdk.QbSdk;

public class WebviewSelectHandler {
    public static boolean isX5andCacheWebview(Context context) {
        return QbSdk.canLoadX5(context);
    }
}
