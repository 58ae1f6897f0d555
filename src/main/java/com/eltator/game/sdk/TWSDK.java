/*
 * Singleton hub between the host app, plugin code and SDK listeners. onAppAttachBaseContext loads
 * plugin parameters and meta-data through TWPluginFactory, creates application listeners from
 * class names in that meta-data and later forwards Application events to them. Registered
 * TWActivityCallback objects get every Activity lifecycle event, in the order they were added.
 * Both login paths, third-party through the extLogin HTTP request and account or guest login from
 * a JSON object, end in onAuthResult, which stores the user on success and notifies every
 * TWSDKListener.
 */
package com.eltator.game.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.eltator.game.sdk.plugin.EltatorPay;
import com.eltator.game.sdk.plugin.EltatorUser;
import com.eltator.game.sdk.verify.TwUser;
import com.eltator.gamesdk.net.http.CallBackAdapter;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.gamesdk.widget.TwLoadingDialog;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 1.TWSDK入口，包括监听的初始化和回调
 * 2.如果插件需要监听，调用setSDKListener来设置监听器
 */

public class TWSDK {
    /**
     * Prefix handed to TWSDKTools.getLogicChannel when the logic channel is looked up.
     */
    private static final String LOGIC_CHANNEL_PREFIX = "twchannel_";
    /**
     * Prepended to listener class names that start with ".", so ".MyApp" becomes
     * "com.a.b.c.a.MyApp".
     */
    private static final String DEFAULT_PKG_NAME = "com.a.b.c.a";
    /**
     * Meta-data key whose value is a comma-separated list of listener class names.
     */
    private static final String APP_PROXY_NAME = "ELTATOR_APPLICATION_PROXY_NAME";
    /**
     * Meta-data key naming one game listener class, which is added after the proxy listeners.
     */
    private static final String APP_GAME_NAME = "TW_Game_Application";
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static TWSDK instance;
    public Application application;
    /**
     * Cached logic channel, where 0 means no positive channel has been found yet.
     */
    private int channel;
    private Activity context;
    public TWSDKParams developInfo;
    private Bundle metaData;
    /**
     * Written only by onAuthResult when a token succeeds.
     */
    private String sdkUserID = null;
    private TwUser user = null;

    private GetToketResultCallBack getToketResultCallBack;

    public boolean isInGame() {
        return isInGame;
    }

    public void setInGame(boolean inGame) {
        isInGame = inGame;
    }

    /**
     * Set when a third-party login request starts and cleared only on its error or through
     * setInGame, so it also stays true after a successful login.
     */
    private boolean isInGame = false;

    //Application回调接口
    private List<TWApplicationListener> applicationListeners;
    //Activity回调接口
    private List<TWActivityCallback> activityCallbacks;
    //SDK监听器接口
    private List<TWSDKListener> listeners;
    /**
     * Bound to the main looper at construction, so runOnMainThread can post to the UI thread from
     * any thread.
     */
    private Handler mainThreadHandler = new Handler(Looper.getMainLooper());

    /**
     * The initial list capacities are only sizing hints, and all three lists start empty.
     */
    private TWSDK() {
        listeners = new ArrayList<TWSDKListener>();
        activityCallbacks = new ArrayList<TWActivityCallback>(1);
        applicationListeners = new ArrayList<TWApplicationListener>(2);
    }

    public static TWSDK getInstance() {
        if (instance == null) {
            instance = new TWSDK();
        }
        return instance;
    }

    public TWSDKParams getSDKParams() {
        return developInfo;
    }

    public Bundle getMetaData() {
        return metaData;
    }

    /**
     * A positive cached value returns at once. Otherwise the lookup runs, so "12" caches 12, while
     * an empty result stores 0 and the lookup runs again on the next call. A non-numeric string
     * makes Integer.valueOf throw NumberFormatException.
     */
    public int getLogicChannel() {
        if (channel > 0) {
            return channel;
        }
        String chStr = TWSDKTools.getLogicChannel(application, LOGIC_CHANNEL_PREFIX);
        if (!TextUtils.isEmpty(chStr)) {
            channel = Integer.valueOf(chStr);
        } else {
            channel = 0;
        }
        return channel;
    }

    /**
     * Like the other developInfo getters below, this falls back to a default (0 here) when the
     * parameters are not loaded yet or the key is absent.
     */
    public int getCurrChannel() {
        if (developInfo != null && developInfo.contains("TW_Channel"))
            return developInfo.getInt("TW_Channel");
        return 0;
    }

    public int getAppID() {
        if (developInfo != null && developInfo.contains("TW_APPID"))
            return developInfo.getInt("TW_APPID");
        return 0;
    }

    public String getAppKey() {
        if (developInfo != null && developInfo.contains("TW_APPKEY"))
            return developInfo.getString("TW_APPKEY");
        return "";
    }

    /**
     * Returns true at once when the bean's "platflag" is "1". optString gives "" for a missing
     * key, so equals cannot hit null. Invalid JSON is only printed, and the result then depends on
     * whether TW_AUTH_URL is configured.
     */
    public boolean isAuth(String bean) {
        boolean isAuth = false;
        try {
            JSONObject jsonObject = new JSONObject(bean);
            String platflag = jsonObject.optString("platflag");
            if (platflag.equals("1")) {
                isAuth = true;
                return isAuth;
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        if (getAuthURL() != null) {
            isAuth = true;
        }
        return isAuth;
    }

    /**
     * Returns null rather than "" when the key is missing, which the check in isAuth relies on.
     */
    public String getAuthURL() {
        if (developInfo != null && developInfo.contains("TW_AUTH_URL"))
            return developInfo.getString("TW_AUTH_URL");
        return null;
    }

    public String getSDKVersionCode() {
        if (developInfo != null && developInfo.contains("TW_SDK_VERSION_CODE"))
            return developInfo.getString("TW_SDK_VERSION_CODE");
        return "";
    }

    /*** 通过调用者传入TWSDKListener,来设置接收SDK的通知 */
    public void setSDKListener(TWSDKListener listener) {
        // Null and duplicate listeners are ignored, so each registered listener gets each result
        // once.
        if (!listeners.contains(listener) && listener != null)
            listeners.add(listener);
    }

    /*** 通过调用者传入TWActivityCallback,来接收Activity生命周期回调 */
    public void setActivityCallback(TWActivityCallback callback) {
        // The same rule applies here, and no method in this class removes a callback, so callbacks
        // stay for the life of the singleton.
        if (!activityCallbacks.contains(callback) && callback != null)
            activityCallbacks.add(callback);
    }

    public Application getApplication() {
        return application;
    }

    public String getSDKUserID() {
        return sdkUserID;
    }

    public TwUser getUser() {
        return user;
    }

    public void setUserNull() {
        user = null;
    }

    /**
     * Only listeners created during onAppAttachBaseContext are notified, so that method must run
     * first or the list is empty.
     */
    public void onAppCreate(Application app) {
        this.application = app;
        for (TWApplicationListener lis : applicationListeners) {
            lis.onTwProxyCreate();
        }
    }

    public void onAppAttachBaseContext(Application application, Context base) {
        // Clearing the list first keeps a repeated attach from registering the same listeners
        // twice.
        applicationListeners.clear();
        try {
            // A missing plugin config is only logged, and parameters and meta-data are still read
            // below.
            TWPluginFactory.getInstance().loadPluginInfo(base);
        } catch (FileNotFoundException e) {
            Log.w("eltator", "fail to load eltator_plugin_config.xml");
        }
        developInfo = TWPluginFactory.getInstance().getSDKParams(base);
        metaData = TWPluginFactory.getInstance().getMetaData(base);


        if (metaData.containsKey(APP_PROXY_NAME)) {
            // Empty pieces, as in "a,,b", are skipped by the isEmpty check. Pieces are not
            // trimmed, so " b" goes to Class.forName with its leading space.
            String[] proxyApps = metaData.getString(APP_PROXY_NAME).split(",");
            for (String proxy : proxyApps) {
                if (!TextUtils.isEmpty(proxy)) {
                    Log.d("eltator", "add a new application listener:" + proxy);
                    TWApplicationListener listener = newApplicationInstance(application, proxy);
                    if (listener != null) applicationListeners.add(listener);
                }
            }
        }
        //游戏自定义的Application
        if (metaData.containsKey(APP_GAME_NAME)) {
            String gameAppName = metaData.getString(APP_GAME_NAME);
            TWApplicationListener listener = newApplicationInstance(application, gameAppName);
            if (listener != null) {
                // Added after the proxy listeners, so the game listener receives each forwarded
                // event last.
                Log.e("eltator", "add a game application listener:" + gameAppName);
                applicationListeners.add(listener);
            }
        }

        // Attach is forwarded only after every listener has been created.
        for (TWApplicationListener lis : applicationListeners) {
            lis.onTwProxyAttachBaseContext(base);
        }
    }

    public void onAppConfigurationChanged(Application application, Configuration newConfig) {
        for (TWApplicationListener lis : applicationListeners) {
            lis.onTwProxyConfigurationChanged(newConfig);
        }
    }

    /*** 根据类名生成TWApplicationListener的实例，以"."开头的类名补全默认包名 */
    private TWApplicationListener newApplicationInstance(Application application, String appName) {
        // A null or empty name gives null, and so does a class that fails to load or instantiate,
        // so callers just skip it. The class needs an accessible no-arg constructor, and a
        // ClassCastException from a class that is not a TWApplicationListener is not caught here.
        TWApplicationListener listener = null;
        if (appName == null || TWSDKTools.isNullOrEmpty(appName)) {
            return listener;
        }
        if (appName.startsWith(".")) {
            appName = DEFAULT_PKG_NAME + appName;
        }
        try {
            Class<?> clazz = Class.forName(appName);
            listener = (TWApplicationListener) clazz.newInstance();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return listener;
    }

    /**
     * The Activity is stored first so getContext and runOnMainThread can use it. Any exception
     * from plugin init is printed and swallowed, so init still returns normally.
     */
    public void init(Activity cxt) {
        this.context = cxt;
        try {
            EltatorUser.getInstance().init();
            EltatorPay.getInstance().init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The handler is created in the constructor, so post is the path taken. It always queues the
     * runnable, which then runs later rather than inline, even when the caller is already on the
     * main thread.
     */
    public void runOnMainThread(Runnable runnable) {
        if (mainThreadHandler != null) {
            mainThreadHandler.post(runnable);
        } else if (context != null) {
            context.runOnUiThread(runnable);
        }
    }

    public Activity getContext() {
        return context;
    }

    /*** 将结果通知给所有SDK监听器 */
    public void onResult(int code, String msg) {
        // Listeners run in registration order on the caller's thread.
        for (TWSDKListener listener : listeners) {
            listener.onResult(code, msg);
        }
    }

    //第三方登录后回调
    public void onLoginResult(String jsObj) {
        // Drops the call while an earlier third-party login is in flight, or after one has
        // succeeded. Otherwise it sends extLogin with the channel id as mtype and jsObj as
        // extension.
        if(isInGame){
            return;
        }
        isInGame = true;
        // TwBaseInfo.gContext is the Activity stored by TWConfig.setAppInfo, so that call must
        // have happened before any login.
        TwLoadingDialog.showDialogForLoading((Activity) TwBaseInfo.gContext, TwBaseInfo.gContext.getString(TwUtils.addRInfo("string", "eltator_serverentering")), true);
        TwHttpUtils.getInstance().postBASE_URL()
                .addDo("extLogin")
                .addParams("mtype", TwBaseInfo.gChannelId)
                .addParams("extension", jsObj)
                .build().execute(new CallBackAdapter<TwUser>(TwUser.class) {
            @Override
            protected void onNext(TwUser results) {
                // Marked successful because onAuthResult stores only tokens whose isSuc is true.
                results.setSuc(true);
                TWSDK.this.onAuthResult(results);
            }

            @Override
            protected void onError(int ret, String msg) {
                // Clearing the flag lets the user retry, and the server message is shown as a
                // toast on the Activity passed to init.
                super.onError(ret, msg);
                TWSDK.this.isInGame = false;
                ToastUtils.toastShow(TWSDK.this.getContext(),msg);
            }
        });
    }

    //账号登录、游客登录成功后回调
    public void onEltatorLoginResult(JSONObject jsonObject) {
        // Unlike onLoginResult, this path does not check or set isInGame.
        TwLoadingDialog.showDialogForLoading((Activity) TwBaseInfo.gContext, TwBaseInfo.gContext.getString(TwUtils.addRInfo("string", "eltator_serverentering")), true);
        TwUser token = null;
        String uid = null;
        String openid = null;
        String sessionId = null;
        try {
            //1、从返回的jsonObject中拿要通信的字段
            uid = jsonObject.getString("uid");//用户ID
            // getString throws when a key is missing, so a response without "sessionid" leaves
            // token null.
            openid = jsonObject.getString("openid");//用户openid
            sessionId = jsonObject.getString("sessionid");//用户sessionid
            Log.i("eltator", "uid is " + uid + " username is " + openid);
            //2、创建token对象
            token = new TwUser(uid, openid, sessionId);
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            //3、调用onAuthResult（）
            onAuthResult(token);

        }
    }

    //第三方登录和账号登录结果都回调到此
    private void onAuthResult(TwUser token) {
        // Closes the dialog opened by either login path. A null or failed token still reaches
        // every listener, but the stored user and id are then left as they were.
        TwLoadingDialog.cancelDialogForLoading();
        if (token != null && token.isSuc()) {
            sdkUserID = token.getSdkUserID();
            user = token;
        }
        for (TWSDKListener listener : listeners) {
            listener.onAuthResult(token);
        }
    }

    /**
     * This and each lifecycle method below forward the event unchanged to every callback in
     * registration order.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (activityCallbacks != null)
            for (TWActivityCallback callback : activityCallbacks) {
                callback.onActivityResult(requestCode, resultCode, data);
            }
    }

    public void onBackPressed() {
        if (activityCallbacks != null)
            for (TWActivityCallback callback : activityCallbacks)
                callback.onBackPressed();
    }

    public void onCreate(Bundle savedInstanceState) {
        if (activityCallbacks != null)
            for (TWActivityCallback callback : activityCallbacks) {
                callback.onCreate(savedInstanceState);
            }
    }

    public void onStart() {
        if (activityCallbacks != null)
            for (TWActivityCallback callback : activityCallbacks)
                callback.onStart();
    }

    public void onPause() {
        if (activityCallbacks != null)
            for (TWActivityCallback callback : activityCallbacks)
                callback.onPause();
    }

    public void onResume() {
        if (activityCallbacks != null) {
            for (TWActivityCallback callback : activityCallbacks)
                callback.onResume();
        }
    }

    public void onNewIntent(Intent newIntent) {
        if (activityCallbacks != null)
            for (TWActivityCallback callback : activityCallbacks)
                callback.onNewIntent(newIntent);
    }

    public void onStop() {
        if (activityCallbacks != null)
            for (TWActivityCallback callback : activityCallbacks)
                callback.onStop();
    }

    public void onDestroy() {
        if (activityCallbacks != null)
            for (TWActivityCallback callback : activityCallbacks)
                callback.onDestroy();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (activityCallbacks != null) {
            for (TWActivityCallback callback : activityCallbacks) {
                callback.onConfigurationChanged(newConfig);
            }
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (activityCallbacks != null) {
            for (TWActivityCallback callback : activityCallbacks) {
                callback.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        if (activityCallbacks != null)
            for (TWActivityCallback callback : activityCallbacks) {
                callback.onSaveInstanceState(outState);
            }
    }

    public void onRestart() {
        if (activityCallbacks != null)
            for (TWActivityCallback callback : activityCallbacks)
                callback.onRestart();
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        if (activityCallbacks != null)
            for (TWActivityCallback callback : activityCallbacks)
                callback.onWindowFocusChanged(hasFocus);
    }

    public void setGetToketResultCallBack(GetToketResultCallBack getToketResultCallBack) {
        // Replaces any earlier callback, since only one is held.
        this.getToketResultCallBack = getToketResultCallBack;
    }

    public interface GetToketResultCallBack {
        public void getTokenResult(boolean isSuccess);
    }
}
