/*
 * Global mutable fields shared across the SDK. Each stays null until something assigns it.
 */
package com.eltator.gamesdk.net.status;

import android.content.Context;

public class TwBaseInfo {
    public static String gAppId;
    public static String gAppKey;
    public static String gChannelId;
    public static Context gContext;
    public static Object gSessionObj;
}
