/*
 * Receives SDK outcomes: a result code with a message, and the authenticated user.
 */
package com.eltator.game.sdk;

import com.eltator.game.sdk.verify.TwUser;

public interface TWSDKListener {
    void onResult(int code, String msg);

    void onAuthResult(TwUser user);
}
