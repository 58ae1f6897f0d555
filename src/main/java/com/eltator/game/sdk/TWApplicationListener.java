package com.eltator.game.sdk;

import android.content.Context;
import android.content.res.Configuration;

/** Implemented by the Application classes that the meta-data names; TWSDK hands them the app's start. */
public interface TWApplicationListener {
    void onTwProxyCreate();

    void onTwProxyAttachBaseContext(Context base);

    void onTwProxyConfigurationChanged(Configuration newConfig);
}
