/*
 * Resolves a resource ID by type and name in gContext's package, and returns 0 when there is none.
 */
package com.eltator.gamesdk.utils;

import com.eltator.gamesdk.net.status.TwBaseInfo;

public class TwUtils {
    public static int addRInfo(String type, String name) {
        return TwBaseInfo.gContext.getResources().getIdentifier(name, type, TwBaseInfo.gContext.getPackageName());
    }
}
