/*
 * Sends one launch record to LOG_URL with the app id, channel, device model, OS release and app
 * version. On success the server's data is logged. Failures are only logged, by CallBackAdapter's
 * default onError.
 */
package com.eltator.logreport;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;

import com.eltator.gamesdk.log.Log;
import com.eltator.gamesdk.net.http.CallBackAdapter;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.service.BaseService;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.tanwanh5demo.BuildConfig;

import org.json.JSONObject;

public class LogReportUtils {
    private static final LogReportUtils instance = new LogReportUtils();

    public static LogReportUtils getDefault() {
        return instance;
    }

    /** One launch record on a fresh start, none for a re-created activity. */
    public void initLogReport(Activity activity, Bundle savedInstanceState) {
        // A non-null bundle means the activity is being restored from saved state.
        if (savedInstanceState != null) {
            return;
        }
        // gAppId and gChannelId must be set first, because addParams throws on null before any
        // request is sent. LOG_URL is read at call time.
        TwHttpUtils.getInstance().post(BaseService.LOG_URL)
                .addParams("appid", TwBaseInfo.gAppId)
                .addParams("channel", TwBaseInfo.gChannelId)
                .addParams("model", Build.MODEL)
                .addParams("os", Build.VERSION.RELEASE)
                .addParams("version", BuildConfig.VERSION_NAME)
                .build().execute(new CallBackAdapter<JSONObject>(JSONObject.class) {
            @Override
            protected void onNext(JSONObject results) {
                // Runs on the main thread.
                Log.i("eltator", "launch reported: " + results);
            }
        });
    }
}
