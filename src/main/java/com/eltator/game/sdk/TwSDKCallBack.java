/*
 * Game-side callbacks for init, login, logout, exit and pay outcomes, which TwAPI invokes.
 */
package com.eltator.game.sdk;

import com.eltator.game.sdk.verify.TwUser;

public interface TwSDKCallBack {
    void onInitResult(int resultCode);

    void onLoginResult(TwUser twUser, boolean success);

    void onLogoutResult(int resultCode);

    void onExitResult(boolean isCpInvoke);

    void onPayResult(int resultCode);
}
