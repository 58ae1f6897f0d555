/*
 * Hosts the H5 game in a web view that is chosen at startup, and lets it load only after the game
 * SDK reports a login. onCreate inflates the layout, sets up the ready page and load callback,
 * then starts the SDK, either at once or after the permission result arrives. The SDK callback
 * loads the game URL for the logged-in user, keeps mHasLogin in step, and on logout blanks the
 * page and shows the ready page again. Back input goes through the SDK exit flow, which calls
 * onExitResult to show a confirm dialog, and lifecycle events are passed on to TwAPI.
 */
package com.eltator.mobile.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.eltator.game.sdk.TWConfig;
import com.eltator.game.sdk.TWSDK;
import com.eltator.game.sdk.TwSDKCallBack;
import com.eltator.game.sdk.verify.TwUser;
import com.eltator.gamesdk.TwAPI;
import com.eltator.gamesdk.dialog.TwCommomDialog;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.widget.TwLoadingDialog;
import com.eltator.h5.lydjbgw.R;
import com.eltator.logreport.LogReportUtils;
import com.eltator.mobile.handler.PermissionHandler;
import com.eltator.mobile.handler.WebviewSelectHandler;
import com.eltator.mobile.versionupdates.VersionUpdateManager;
import com.eltator.mobile.webview.Util;
import com.eltator.mobile.webview.X5webview.H5X5CacheWebview;
import com.eltator.mobile.webview.androidwebview.H5CacheWebview;
import com.eltator.mobile.webview.inter.IWebview;
import com.eltator.mobile.webview.inter.WebViewLoadProcess;

public class EltatorH5GameActivity extends EltatorH5BaseActivity {

    /**
     * Assigned in setContentView() to one of two implementations, so it must be set before the
     * callback wiring in onCreate uses it.
     */
    private IWebview mWebView;
    private TwLoadingDialog twLoadingDialog;
    private RelativeLayout mReadyPage;
    /**
     * True only between a successful onLoginResult and a logout with code 8; it stops a ready page
     * tap from starting a second login.
     */
    private boolean mHasLogin = false;
    /**
     * Kept so that initSDK can still receive the original bundle when it runs later from
     * onRequestPermissionsResult.
     */
    private Bundle mSavedInstanceState;
    private TwCommomDialog commonDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mSavedInstanceState = savedInstanceState;
        super.onCreate(savedInstanceState);
        Log.i("eltator", "onCreate");
        TWConfig.setAppInfo(this);
        // Must run before findViewById and mWebView.setCallback, because it inflates the layout
        // and assigns mWebView.
        setContentView();
        mReadyPage = findViewById(R.id.tw_homepage_readypage);
        mReadyPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap retries login only while nobody is logged in, for example after the
                // failed-login toast.
                if (!mHasLogin) {
                    TwAPI.getInstance().login(EltatorH5GameActivity.this);
                }
            }
        });

        mWebView.setCallback(new WebViewLoadProcess() {

            @Override
            public void onLoadFinish() {
                Log.i("eltator", "onLoadedFinish");
                // The game becomes visible only when a page finishes loading, and until then the
                // ready page covers it.
                mWebView.setVisibility(View.VISIBLE);
                mReadyPage.setVisibility(View.GONE);
            }
        });
        Log.i("eltator", "ready to isNeedrequestPermissons");
        LogReportUtils.getDefault().initLogReport(this, savedInstanceState);
        // initSDK runs here only when isNeedrequestPermissons returns false; otherwise its only
        // other caller is onRequestPermissionsResult for request code 1.
        if (!PermissionHandler.isNeedrequestPermissons(this)) {
            initSDK(savedInstanceState);
        }
    }

    private void initSDK(final Bundle savedInstanceState) {
        //设置屏幕方向
        TwAPI.getInstance().setScreenOrientation(1);
        // 初始化SDK
        TwAPI.getInstance().initSDK(EltatorH5GameActivity.this, savedInstanceState,
                new TwSDKCallBack() {
                    @Override
                    public void onInitResult(int resultCode) {
                        // Login starts as soon as init reports back, whatever resultCode holds.
                        TwAPI.getInstance().login(EltatorH5GameActivity.this);
                    }

                    @Override
                    public void onLoginResult(TwUser twUser, boolean success) {
                        if (success) {
                            // The game URL comes from the logged-in user, so each new login loads
                            // a URL for that user. A failure only shows a toast, which leaves
                            // mHasLogin false and the ready page clickable.
                            String gameUrl = Util.getUrl(twUser);
                            mWebView.loadwebUrl(gameUrl);

                            mHasLogin = true;
                            TWSDK.getInstance().setInGame(true);
                            // The version check runs only after a successful login, once per
                            // login.
                            VersionUpdateManager.getDefault().checkVersion(EltatorH5GameActivity.this);
                        } else {
                            Toast.makeText(EltatorH5GameActivity.this, "登录失败，请点击再次登陆", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onLogoutResult(int resultCode) {
                        // 处理登出结果，8 表示登出成功
                        if (resultCode == 8) {
                            //需要重置h5这边的网页数据
                            mWebView.loadBlank();
                            // The ready page covers the blanked game while login restarts, and the
                            // flags go back to their logged-out state so a tap can retry.
                            mReadyPage.setVisibility(View.VISIBLE);
                            TwAPI.getInstance().login(EltatorH5GameActivity.this);
                            mHasLogin = false;
                            TWSDK.getInstance().setInGame(false);
                        }

                    }

                    @Override
                    public void onExitResult(boolean isCpInvoke) {
                        // The positive button's empty handler just closes the dialog and play
                        // continues. Cancel is allowed, so a back press or outside tap also keeps
                        // the game running.
                        AlertDialog.Builder builder = new AlertDialog.Builder(EltatorH5GameActivity.this);
                        // 退出确认对话框
                        builder.setTitle("退出游戏?").setCancelable(true).setPositiveButton("继续游戏",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                    }
                                });
                        builder.setNeutralButton("退出游戏",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                        EltatorH5GameActivity.this.finish();
                                        // finish() alone would only close this activity, and
                                        // System.exit(0) then ends the whole process.
                                        System.exit(0);
                                    }
                                });
                        builder.show();
                    }

                    @Override
                    public void onPayResult(int resultCode) {
                        // Codes 10, 11 and 33 each show their own toast, and any other code is
                        // ignored without notice.
                        switch (resultCode) {
                            case 10:
                                ToastUtils.toastShow(EltatorH5GameActivity.this,"支付成功");
                                break;
                            case 11:
                                ToastUtils.toastShow(EltatorH5GameActivity.this,"支付失败");

                                break;
                            case 33:
                                ToastUtils.toastShow(EltatorH5GameActivity.this,"支付取消");

                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * Android 6.0 及以上动态申请权限适配
     *
     * @param requestCode  请求码
     * @param permissions  申请的权限
     * @param grantResults 权限申请结果
     */
    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        Log.i("eltator", "onRequestPermissionsResult");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 is handled. If the permissions were granted, the deferred initSDK
        // runs with the bundle saved in onCreate; otherwise the user gets a toast and the activity
        // closes.
        switch (requestCode) {
            case 1:
                if (PermissionHandler.isPermissionResultByGranted(EltatorH5GameActivity.this)) {
                    Log.i("eltator", "onRequestPermissionsResult PermissionResultByGranted");
                    initSDK(mSavedInstanceState);
                } else {
                    Log.i("eltator", "onRequestPermissionsResult not PermissionResultByGranted");
                    Toast.makeText(EltatorH5GameActivity.this, "请前往设置权限界面批准权限再重启游戏", Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed (returns true) and sent to the SDK exit flow, and every other
        // key keeps its default handling.
        boolean ret = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            TwAPI.getInstance().exit(EltatorH5GameActivity.this);
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    public void onBackPressed() {
        // Routes back presses to the same SDK exit flow as onKeyDown, so the platform default of
        // finishing the activity never runs.
        TwAPI.getInstance().exit(EltatorH5GameActivity.this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each lifecycle override calls super first and then forwards the same event to TwAPI.
        TwAPI.getInstance().onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        TwAPI.getInstance().onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        TwAPI.getInstance().onResume();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        TwAPI.getInstance().onNewIntent(intent);
    }


    @Override
    protected void onStop() {
        super.onStop();
        TwAPI.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The web view is destroyed before the SDK gets its own onDestroy.
        mWebView.onDestroy();
        TwAPI.getInstance().onDestroy();
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        TwAPI.getInstance().onRestart();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The background follows the current resource configuration rather than newConfig.
        // Orientations other than landscape and portrait leave both backgrounds as they were, and
        // the SDK is told about the change in every case.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.i("eltator", "ORIENTATION_LANDSCAPE");
            mReadyPage.setBackgroundResource(R.drawable.h5background_land);
            mWebView.setBackgroundResource(R.drawable.h5background_land);

        } else if (this.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT) {
            Log.i("eltator", "ORIENTATION_PORTRAIT");
            mReadyPage.setBackgroundResource(R.drawable.h5background);
            mWebView.setBackgroundResource(R.drawable.h5background);

        }
        TwAPI.getInstance().onConfigurationChanged(newConfig);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        TwAPI.getInstance().onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        TwAPI.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        TwAPI.getInstance().onWindowFocusChanged(hasFocus);
    }


    //选择webview加载
    private void setContentView() {
        // WebviewSelectHandler picks the layout. Both layouts use the id tw_game_webview, and each
        // view is cast to its own IWebview implementation.
        if (WebviewSelectHandler.isX5andCacheWebview(this)) {
            Log.i("eltator", "setContentView() X5_Cache_Webview");
            setContentView(R.layout.game_x5_cache);
            mWebView = (H5X5CacheWebview) findViewById(R.id.tw_game_webview);
        } else {
            Log.i("eltator", "setContentView() normal_Cache_Webview");
            setContentView(R.layout.game_cache);
            mWebView = (H5CacheWebview) findViewById(R.id.tw_game_webview);
        }
    }


}
