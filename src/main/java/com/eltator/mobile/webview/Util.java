/*
 * Builds the H5 game page URL from www, the global app and channel ids, and the user's login
 * fields, each URL-encoded.
 */
package com.eltator.mobile.webview;

import com.eltator.game.sdk.verify.TwUser;
import com.eltator.gamesdk.net.service.BaseService;
import com.eltator.gamesdk.net.status.TwBaseInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Util {
    public static String getUrl(TwUser user) {
        // www is read at call time. Any null value, including fields of a user made with the empty
        // constructor, makes encode throw NullPointerException.
        return BaseService.www + "/h5/game.php?appid=" + encode(TwBaseInfo.gAppId)
                + "&uid=" + encode(user.getUid())
                + "&openid=" + encode(user.getOpenid())
                + "&sessionid=" + encode(user.getSessionid())
                + "&channel=" + encode(TwBaseInfo.gChannelId);
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
