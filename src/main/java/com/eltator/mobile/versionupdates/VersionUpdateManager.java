/*
 * Asks the server for the latest version code. When that code is higher than this build's, it
 * shows a dialog whose update button opens the returned url with ACTION_VIEW.
 */
package com.eltator.mobile.versionupdates;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.eltator.gamesdk.net.http.CallBackAdapter;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.tanwanh5demo.BuildConfig;

import org.json.JSONObject;

public class VersionUpdateManager {
    private static final VersionUpdateManager instance = new VersionUpdateManager();

    public static VersionUpdateManager getDefault() {
        return instance;
    }

    public void checkVersion(final Activity activity) {
        // Sends this build's version code, and expects version and url in the reply's data.
        TwHttpUtils.getInstance().postBASE_URL()
                .addDo("checkVersion")
                .addParams("version", String.valueOf(BuildConfig.VERSION_CODE))
                .build().execute(new CallBackAdapter<JSONObject>(JSONObject.class) {
            @Override
            protected void onNext(final JSONObject results) {
                // A missing or non-numeric version reads as 0, which no positive build code is
                // below, so no dialog shows.
                int version = results.optInt("version");
                // With build 5, a reply of 6 shows the dialog, while a reply of 5 or 4 returns
                // silently.
                if (version <= BuildConfig.VERSION_CODE) {
                    return;
                }
                // Runs on the main thread like every CallBackAdapter callback, but the activity
                // must still be showing for the dialog to attach.
                new AlertDialog.Builder(activity)
                        .setTitle("发现新版本")
                        .setMessage("新版本号：" + version)
                        .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // An empty or missing url gives a Uri without a scheme, and
                                // startActivity can then throw ActivityNotFoundException.
                                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(results.optString("url"))));
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
            }
        });
    }
}
