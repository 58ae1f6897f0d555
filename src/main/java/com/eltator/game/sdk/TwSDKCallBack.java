package com.eltator.game.sdk;

import com.eltator.game.sdk.verify.TwUser;

/** What the game hears from the SDK. */
public interface TwSDKCallBack {
    void onInitResult(int resultCode);

    void onLoginResult(TwUser twUser, boolean success);

    void onLogoutResult(int resultCode);

    void onExitResult(boolean isCpInvoke);

    void onPayResult(int resultCode);
}
