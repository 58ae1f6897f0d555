/*
 * Holds the user plugin and runs the guest login. Login shows a loading dialog, posts the device's
 * Android ID and channel to BASE_URL, and hands the server's data to TWSDK. On failure, TWSDK gets
 * an empty object instead.
 */
package com.eltator.game.sdk.plugin;

import android.app.Activity;
import android.provider.Settings;

import com.eltator.game.sdk.TWPluginFactory;
import com.eltator.game.sdk.TWSDK;
import com.eltator.gamesdk.net.http.CallBackAdapter;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.gamesdk.widget.TwLoadingDialog;

import org.json.JSONObject;

public class EltatorUser {
    private static EltatorUser instance;
    private Object userPlugin;

    public static EltatorUser getInstance() {
        if (instance == null) {
            instance = new EltatorUser();
        }
        return instance;
    }

    public void init() {
        userPlugin = TWPluginFactory.getInstance().initPlugin(1);
    }

    public void login(Activity activity) {
        // addRInfo reads TwBaseInfo.gContext, so gContext must be set before login. The user can
        // cancel the dialog.
        TwLoadingDialog.showDialogForLoading(activity, activity.getString(TwUtils.addRInfo("string", "eltator_serverentering")), true);
        // addParams URL-encodes each value and throws on null, so gChannelId must be set before
        // this call. The request then runs on a background thread, and both callbacks below run on
        // the main thread.
        TwHttpUtils.getInstance().postBASE_URL()
                .addDo("guestLogin")
                .addParams("device", Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID))
                .addParams("mtype", TwBaseInfo.gChannelId)
                .build().execute(new CallBackAdapter<JSONObject>(JSONObject.class) {
            @Override
            protected void onNext(JSONObject results) {
                TWSDK.getInstance().onEltatorLoginResult(results);
            }

            @Override
            protected void onError(int ret, String msg) {
                // super logs the failure code and message first.
                super.onError(ret, msg);
                // No user fields: TWSDK reports a failed login.
                TWSDK.getInstance().onEltatorLoginResult(new JSONObject());
            }
        });
    }
}
