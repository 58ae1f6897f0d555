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

/** Holds the user plugin of the plugin config (type 1), if one is configured, and does the SDK's own guest login. */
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

    /** Logs the device in as a guest; the result reaches TWSDK's listeners. */
    public void login(Activity activity) {
        TwLoadingDialog.showDialogForLoading(activity, activity.getString(TwUtils.addRInfo("string", "eltator_serverentering")), true);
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
                super.onError(ret, msg);
                // Lacking uid, openid and sessionid, this tells the listeners of a failed login.
                TWSDK.getInstance().onEltatorLoginResult(new JSONObject());
            }
        });
    }
}
