/*
 * Game-facing facade over TWSDK. initSDK stores the game's callback, locks the orientation, sets
 * the host through TWConfig and registers one listener with TWSDK. It then runs TWSDK init and
 * onCreate, and finally reports init success. The listener maps TWSDK result codes onto the game
 * callback, and exit calls that callback directly. callBack is assigned only in initSDK, so
 * initSDK must run before any result or exit. The remaining methods forward lifecycle events to
 * TWSDK.
 */
package com.eltator.gamesdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import com.eltator.game.sdk.TWConfig;
import com.eltator.game.sdk.TWSDK;
import com.eltator.game.sdk.TWSDKListener;
import com.eltator.game.sdk.TwSDKCallBack;
import com.eltator.game.sdk.plugin.EltatorUser;
import com.eltator.game.sdk.verify.TwUser;

public class TwAPI {
    private static TwAPI instance;
    private TwSDKCallBack callBack;
    /**
     * 0 gives landscape, and any other value, including this default 1, gives portrait.
     */
    private int screenOrientation = 1;

    /** Registered with TWSDK once; hands its results to the latest game callback. */
    private final TWSDKListener listener = new TWSDKListener() {
        @Override
        public void onResult(int code, String msg) {
            // Code 1 means init, 8 logout, and 10, 11 or 33 pay. Any other code is dropped without
            // a callback.
            if (code == 1) {
                callBack.onInitResult(code);
            } else if (code == 8) {
                callBack.onLogoutResult(code);
            } else if (code == 10 || code == 11 || code == 33) {
                callBack.onPayResult(code);
            }
        }

        @Override
        public void onAuthResult(TwUser user) {
            // A null user still reaches the game, as a failed login.
            callBack.onLoginResult(user, user != null && user.isSuc());
        }
    };

    public static TwAPI getInstance() {
        if (instance == null) {
            instance = new TwAPI();
        }
        return instance;
    }

    /**
     * Applied only inside initSDK, so it must be called before initSDK to take effect.
     */
    public void setScreenOrientation(int orientation) {
        screenOrientation = orientation;
    }

    public void initSDK(Activity activity, Bundle savedInstanceState, TwSDKCallBack callBack) {
        this.callBack = callBack;
        activity.setRequestedOrientation(screenOrientation == 0
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        TWConfig.setHostAddress(activity);
        TWSDK.getInstance().setSDKListener(listener);
        TWSDK.getInstance().init(activity);
        TWSDK.getInstance().onCreate(savedInstanceState);
        // Code 1 is the value the listener maps to onInitResult.
        TWSDK.getInstance().onResult(1, "init success");
    }

    public void login(Activity activity) {
        // Returns at once. The server's answer later goes to TWSDK.onEltatorLoginResult on the
        // main thread.
        EltatorUser.getInstance().login(activity);
    }

    /** The SDK has no exit screen of its own. */
    public void exit(Activity activity) {
        // The callback runs before exit returns, always with isCpInvoke true.
        callBack.onExitResult(true);
    }

    /**
     * These forwards add no logic, so the host activity must call each one from its matching
     * lifecycle method for TWSDK to see it.
     */
    public void onStart() {
        TWSDK.getInstance().onStart();
    }

    public void onPause() {
        TWSDK.getInstance().onPause();
    }

    public void onResume() {
        TWSDK.getInstance().onResume();
    }

    public void onNewIntent(Intent intent) {
        TWSDK.getInstance().onNewIntent(intent);
    }

    public void onStop() {
        TWSDK.getInstance().onStop();
    }

    public void onDestroy() {
        TWSDK.getInstance().onDestroy();
    }

    public void onRestart() {
        TWSDK.getInstance().onRestart();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        TWSDK.getInstance().onConfigurationChanged(newConfig);
    }

    public void onSaveInstanceState(Bundle outState) {
        TWSDK.getInstance().onSaveInstanceState(outState);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        TWSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        TWSDK.getInstance().onWindowFocusChanged(hasFocus);
    }
}
