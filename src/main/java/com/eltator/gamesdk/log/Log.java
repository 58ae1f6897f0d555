/*
 * Forwards info messages to android.util.Log with the same tag and text.
 */
package com.eltator.gamesdk.log;

public class Log {
    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }
}
