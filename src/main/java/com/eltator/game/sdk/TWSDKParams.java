/*
 * Read-only view over developer properties.
 */
package com.eltator.game.sdk;

import java.util.Properties;

public class TWSDKParams {
    private final Properties values;

    public TWSDKParams(Properties values) {
        this.values = values;
    }

    public boolean contains(String key) {
        return values.containsKey(key);
    }

    public int getInt(String key) {
        // Throws NullPointerException for an absent key and NumberFormatException for a
        // non-integer value, so check contains first.
        return Integer.parseInt(values.getProperty(key).trim());
    }

    public String getString(String key) {
        return values.getProperty(key);
    }
}
