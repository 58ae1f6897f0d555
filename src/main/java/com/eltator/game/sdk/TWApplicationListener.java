/*
 * Declares listener hooks for application create, base-context attach and configuration change.
 */
package com.eltator.game.sdk;

import android.content.Context;
import android.content.res.Configuration;

public interface TWApplicationListener {
    void onTwProxyCreate();

    void onTwProxyAttachBaseContext(Context base);

    void onTwProxyConfigurationChanged(Configuration newConfig);
}
