/*
 * Starts X5 environment setup. When the view init finishes, it launches the H5 game activity on
 * the X5 core, or the native-WebView game activity otherwise.
 */
package com.eltator.mobile.webview.X5webview;

import android.app.Application;
import android.content.Context;

import com.eltator.gamesdk.log.Log;
import com.eltator.mobile.activity.EltatorH5InitActivity;
import com.tencent.smtt.sdk.QbSdk;

public class X5Handler {
    public static void initQbSdk(Application application, Context context) {
        QbSdk.initX5Environment(application, new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
            }

            @Override
            public void onViewInitFinished(boolean x5) {
                // x5 is false when the X5 core could not be used, which routes to the native
                // WebView.
                Log.i("eltator", "X5 view init finished, x5: " + x5);
                if (x5) {
                    EltatorH5InitActivity.startH5GameActivity();
                } else {
                    EltatorH5InitActivity.startNativeWebViewGameActivity();
                }
            }
        });
    }
}
