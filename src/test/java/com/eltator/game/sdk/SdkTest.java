/*
 * Robolectric tests of the SDK layer under the game screen: application start-up and its listener
 * chain, configuration from the manifest, the channel read from the APK, login and pay results
 * reaching the registered listeners and callbacks, and HTTP errors. Listeners are dynamic proxies
 * that turn each call into a string, so assertions compare plain lists. The server, device ID and
 * in-game flag are set up by Host before each test.
 */
package com.eltator.game.sdk;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.*;

import com.a.b.c.a.ProxyApp;
import com.eltator.gamesdk.TwAPI;
import com.eltator.gamesdk.net.http.*;
import com.eltator.gamesdk.net.service.BaseService;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.mobile.activity.*;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.*;
import java.lang.reflect.Proxy;
import java.util.*;
import java.util.zip.*;

public class SdkTest extends Host {
    public static class GameApp extends ProxyApp {
    }

    /** A listener or callback that records each call with its last argument. */
    private static <T> T recorder(Class<T> type, List<String> calls) {
        // Every method but equals adds its name, plus a space and the last argument when there are
        // arguments, and returns null; onInitResult(1) becomes "onInitResult 1" and onCreate(null)
        // becomes "onCreate null". equals compares by identity, so a proxy equals only itself.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type},
                (proxy, method, args) -> method.getName().equals("equals") ? (Object) (proxy == args[0])
                        : calls.add(method.getName() + (args == null ? "" : " " + args[args.length - 1])) ? null : null));
    }

    private static Bundle metaData() {
        Application app = RuntimeEnvironment.getApplication();
        // Uses the meta-data bundle of the shadow package manager's mutable package info, so
        // values put here are what the app reads as manifest meta-data in the same test.
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
    }

    /** An activity set up as the game activity sets up the SDK. */
    private static Activity gameActivity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TWConfig.setAppInfo(activity);
        TWSDK.getInstance().init(activity);
        return activity;
    }

    @Test
    public void appStartReadsTheConfigAndCallsTheApplicationListenersInOrder() {
        // A leading dot resolves the name against TWSDK's default package, where ProxyApp lives;
        // the empty entry and the class that does not exist add no listener and do not stop
        // start-up.
        metaData().putString("ELTATOR_APPLICATION_PROXY_NAME", ".ProxyApp,,no.such.App");
        metaData().putString("TW_Game_Application", GameApp.class.getName());
        TWApplication app = new TWApplication();
        app.attachBaseContext(RuntimeEnvironment.getApplication().getBaseContext());
        app.onCreate();
        app.onConfigurationChanged(new Configuration());
        // At each step the proxy listeners run before the TW_Game_Application one; GameApp
        // inherits the static list, so both write into ProxyApp.calls.
        assertEquals(asList("ProxyApp attach", "GameApp attach", "ProxyApp create", "GameApp create",
                "ProxyApp config", "GameApp config"), ProxyApp.calls);

        TWSDK sdk = TWSDK.getInstance();
        // The same appid and channel reach the platform in GameAppTest's launch record.
        assertEquals("1001 h5demokey 67 1.0.0", sdk.getAppID() + " " + sdk.getAppKey() + " " + sdk.getCurrChannel() + " " + sdk.getSDKVersionCode());
        // A platflag of "1" counts as authorised, and JSON without platflag does not.
        assertTrue(sdk.isAuth("{\"platflag\":\"1\"}"));
        assertFalse(sdk.isAuth("{}"));
        Properties auth = new Properties();
        auth.setProperty("TW_AUTH_URL", "http://auth.test");
        // Once developInfo carries TW_AUTH_URL, isAuth returns true even for text that is not
        // JSON.
        sdk.developInfo = new TWSDKParams(auth);
        assertTrue(sdk.isAuth("not json"));
    }

    @Test
    public void logicChannelIsTheNumberOfTheApksChannelEntry() throws Exception {
        // With no twchannel entry in the APK the logic channel is 0.
        assertEquals(0, TWSDK.getInstance().getLogicChannel());
        File apk = File.createTempFile("game", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            // Only the entry name matters: the number after twchannel_ becomes the channel, so
            // META-INF/twchannel_42 gives 42; the entry has no content.
            zip.putNextEntry(new ZipEntry("META-INF/twchannel_42"));
        }
        // Points sourceDir at the temporary zip, so getLogicChannel reads it as the installed APK.
        RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir = apk.getPath();
        assertEquals(42, TWSDK.getInstance().getLogicChannel());
    }

    @Test
    public void thirdPartyLoginLogsInOnceAndAServerErrorIsShown() {
        gameActivity();
        List<String> calls = new ArrayList<String>();
        TWSDK sdk = TWSDK.getInstance();
        sdk.setSDKListener(recorder(TWSDKListener.class, calls));
        // Two logins back to back: the second arrives while the first is under way and must not
        // produce a second listener call.
        sdk.onLoginResult("{\"openid\":\"qq-7\"}");
        sdk.onLoginResult("{\"openid\":\"qq-8\"}");
        waitFor(() -> calls.size() == 1);
        // Waits further, so a late answer to the second login would show up before the count is
        // checked.
        settle();
        assertEquals(1, calls.size());
        // The stored user is the first login's.
        assertEquals("qq-7", sdk.getUser().getOpenid());
        assertEquals(sdk.getUser().getUid(), sdk.getSDKUserID());

        // With the in-game flag cleared, an extension that is not JSON with an openid makes
        // PlatformServer answer ret 0 with its error message, which the SDK shows as a toast, and
        // the player stays out of the game.
        sdk.setInGame(false);
        sdk.onLoginResult("no extension");
        waitFor(() -> "第三方登录信息无效".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(sdk.isInGame());
    }

    @Test
    public void loginResultStoresTheUserAndAMissingFieldFails() throws Exception {
        gameActivity();
        List<String> calls = new ArrayList<String>();
        TWSDK sdk = TWSDK.getInstance();
        sdk.setSDKListener(recorder(TWSDKListener.class, calls));
        // A full answer with uid, openid and sessionid becomes the stored user.
        sdk.onEltatorLoginResult(new JSONObject("{\"uid\":\"5\",\"openid\":\"o5\",\"sessionid\":\"s5\"}"));
        assertEquals("5", sdk.getSDKUserID());
        // Without sessionid the login fails: the listener's second call is onAuthResult with a
        // null last argument, and the user from the first login stays.
        sdk.onEltatorLoginResult(new JSONObject("{\"uid\":\"6\",\"openid\":\"o6\"}"));
        assertEquals("onAuthResult null", calls.get(1));
        assertEquals("5", sdk.getUser().getUid());
    }

    @Test
    public void gameActivityLifecycleReachesTheActivityCallbacks() {
        List<String> calls = new ArrayList<String>();
        // The callback is registered before the activity is built, so onCreate is recorded too,
        // with the null saved state as its argument.
        TWSDK.getInstance().setActivityCallback(recorder(TWActivityCallback.class, calls));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        ActivityController<EltatorH5GameActivity> game = Robolectric.buildActivity(EltatorH5GameActivity.class).setup();
        game.pause().stop().destroy();
        assertEquals(asList("onCreate null", "onStart", "onResume", "onPause", "onStop", "onDestroy"), calls);
    }

    @Test
    public void serverAddressesComeFromTheManifestAndEmptyOnesKeepTheirs() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // ELTATOR_API is empty and LOG_URL is preset, to show that an empty address keeps the
        // current value.
        metaData().putString("ELTATOR_WWW", "http://www.test");
        metaData().putString("ELTATOR_API", "");
        metaData().putString("ELTATOR_PAY", "http://pay.test");
        BaseService.LOG_URL = "http://kept.test/log";
        TWConfig.setHostAddress(activity);
        // BASE_URL is the ELTATOR_WWW address with /api/h5/sdk.php appended; BASE_PAY_URL is built
        // the same way from ELTATOR_PAY.
        assertEquals("http://www.test/api/h5/sdk.php", BaseService.BASE_URL);
        assertEquals("http://kept.test/log", BaseService.LOG_URL);
        assertEquals("http://pay.test/api/h5/sdk.php", BaseService.BASE_PAY_URL);

        metaData().putString("ELTATOR_PAY", "http://pay2.test");
        TWConfig.setWWWAddress(activity);
        assertEquals("http://pay.test", BaseService.pay);

        // With ELTATOR_CHANNELID removed, setAppInfo leaves the channel ID at 67.
        metaData().remove("ELTATOR_CHANNELID");
        TWConfig.setAppInfo(activity);
        assertEquals("67", TwBaseInfo.gChannelId);
    }

    @Test
    public void twApiHandsResultsToTheLatestGameCallbackOnce() throws Exception {
        Activity activity = gameActivity();
        List<String> calls = new ArrayList<String>();
        TwSDKCallBack callBack = recorder(TwSDKCallBack.class, calls);
        // Orientation 0 asks for landscape, checked on the activity below.
        TwAPI.getInstance().setScreenOrientation(0);
        // initSDK twice with the same callback: each call reports onInitResult 1, but the results
        // that follow reach the callback once each.
        TwAPI.getInstance().initSDK(activity, null, callBack);
        TwAPI.getInstance().initSDK(activity, null, callBack);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // Codes map to callback methods: 8 to onLogoutResult, 10, 11 and 33 to onPayResult, and 5
        // to no recorded call.
        for (int code : new int[]{8, 10, 11, 33, 5}) {
            TWSDK.getInstance().onResult(code, "");
        }
        // A login answer with uid, openid and sessionid reports onLoginResult true; an empty one
        // reports false.
        TWSDK.getInstance().onEltatorLoginResult(new JSONObject("{\"uid\":\"1\",\"openid\":\"o\",\"sessionid\":\"s\"}"));
        TWSDK.getInstance().onEltatorLoginResult(new JSONObject());
        assertEquals(asList("onInitResult 1", "onInitResult 1", "onLogoutResult 8", "onPayResult 10", "onPayResult 11",
                "onPayResult 33", "onLoginResult true", "onLoginResult false"), calls);
    }

    @Test
    public void serverErrorsAndAnUnreachableServerReachOnErrorOnTheMainThread() {
        List<String> calls = new ArrayList<String>();
        // onError records the code, the message up to its first colon and whether it ran on the
        // main looper.
        CallBackAdapter<JSONObject> callBack = new CallBackAdapter<JSONObject>(JSONObject.class) {
            protected void onNext(JSONObject results) {
                calls.add("onNext");
            }

            protected void onError(int ret, String msg) {
                calls.add(ret + " " + msg.split(":")[0] + " " + (Looper.myLooper() == Looper.getMainLooper()));
            }
        };
        // PlatformServer does not know payNow and answers ret 0 with its unknown-request message,
        // a colon and the action name; the split keeps the part before the colon.
        TwHttpUtils.getInstance().postBASE_URL().addDo("payNow").build().execute(callBack);
        waitFor(() -> calls.size() == 1);
        // Nothing listens on port 1, so the request fails and onError gets -1 with the network
        // error message.
        TwHttpUtils.getInstance().post("http://127.0.0.1:1/").build().execute(callBack);
        waitFor(() -> calls.size() == 2);
        assertEquals(asList("0 未知的请求 true", "-1 网络错误 true"), calls);
    }

    @Test
    public void theLoadingDialogShowsWhileTheLoginIsUnderWay() {
        // Clears the stored user, so the condition below waits for the new login.
        TWSDK.getInstance().setUserNull();
        TwAPI.getInstance().login(gameActivity());
        // The loading dialog is up while the login request is in flight and is dismissed once the
        // user is stored.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        waitFor(() -> TWSDK.getInstance().getUser() != null);
        assertFalse(loading.isShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
