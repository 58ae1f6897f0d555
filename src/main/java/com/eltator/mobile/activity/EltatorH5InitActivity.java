/*
 * Shows a startup layout while it sets up the web view cache and the X5 SDK. startH5GameActivity
 * then opens the game activity and finishes this one through the static reference in mContext.
 * Both start methods do the same thing, and since onDestroy clears mContext, they only work while
 * this activity is alive.
 */
package com.eltator.mobile.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.eltator.gamesdk.log.Log;
import com.eltator.h5.lydjbgw.R;
import com.eltator.mobile.webview.WebViewCacheUtils;
import com.eltator.mobile.webview.X5webview.X5Handler;

public class EltatorH5InitActivity extends EltatorH5BaseActivity {

    /**
     * Holds this activity itself, so the static methods can start the next activity and cast it
     * back to finish it.
     */
    static Context mContext;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("eltator","EltatorH5InitActivity oncreate");
        setContentView(R.layout.game_initlayout);
        mContext = this;
        WebViewCacheUtils.init(getApplication().getApplicationContext());
        X5Handler.initQbSdk(getApplication(), this);
    }

    public static void startH5GameActivity() {
        mContext.startActivity(new Intent(mContext, EltatorH5GameActivity.class));
        ((EltatorH5InitActivity) mContext).finish();
    }
    public  static void startNativeWebViewGameActivity() {
        startH5GameActivity();
    }




    @Override
    protected void onDestroy() {
        super.onDestroy();
mContext = null;
    }
}
