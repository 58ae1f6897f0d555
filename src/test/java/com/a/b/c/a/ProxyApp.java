/*
 * Records each application lifecycle call into one static list, tagged with the runtime class's
 * simple name, so a subclass's entries read differently and a test can check the order across both
 * listeners.
 */
package com.a.b.c.a;

import android.content.Context;
import android.content.res.Configuration;

import com.eltator.game.sdk.TWApplicationListener;

import java.util.ArrayList;
import java.util.List;

/** An application listener in TWSDK's default package, named as ".ProxyApp". */
public class ProxyApp implements TWApplicationListener {
    public static final List<String> calls = new ArrayList<String>();

    public void onTwProxyCreate() {
        calls.add(getClass().getSimpleName() + " create");
    }

    public void onTwProxyAttachBaseContext(Context base) {
        calls.add(getClass().getSimpleName() + " attach");
    }

    public void onTwProxyConfigurationChanged(Configuration newConfig) {
        calls.add(getClass().getSimpleName() + " config");
    }
}
