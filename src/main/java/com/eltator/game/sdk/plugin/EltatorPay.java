/*
 * Lazy singleton whose init asks TWPluginFactory for the type 2 plugin. The result is null until
 * plugin info has been loaded.
 */
package com.eltator.game.sdk.plugin;

import com.eltator.game.sdk.TWPluginFactory;

public class EltatorPay {
    private static EltatorPay instance;
    private Object payPlugin;

    public static EltatorPay getInstance() {
        if (instance == null) {
            instance = new EltatorPay();
        }
        return instance;
    }

    public void init() {
        payPlugin = TWPluginFactory.getInstance().initPlugin(2);
    }
}
