/*
 * Base for the activity tests and AppRun. It runs under Robolectric, starts a fresh PlatformServer
 * on port 18765 before each test and stops it after. Its helpers advance the main looper while
 * real threads work, build and grant the game activity, and read or finish what its WebView loads.
 */
package com.eltator.mobile.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;

import com.eltator.game.sdk.TWSDK;
import com.eltator.gamesdk.widget.TwLoadingDialog;
import com.eltator.h5.lydjbgw.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import stubserver.PlatformServer;

/** The host's part around the app, for the tests and the example. */
@RunWith(RobolectricTestRunner.class)
public abstract class Host {
    /**
     * The order matches the two grant results each test passes to onRequestPermissionsResult.
     */
    public static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    protected PlatformServer server;

    @Before
    public void startServer() throws Exception {
        // Port 18765 is where the app sends its requests, as the game URL check shows; 116 is the
        // version checkVersion reports.
        server = new PlatformServer(18765, 116).start();
        setDeviceId("device-1");
        // Clears the in-game flag on the TWSDK instance, so every test starts outside the game.
        TWSDK.getInstance().setInGame(false);
    }

    @After
    public void stopServer() {
        // Dismisses a loading dialog left showing, so it does not outlive the test.
        TwLoadingDialog.cancelDialogForLoading();
        server.stop();
    }

    /** Runs the main thread until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        // Allows up to ten seconds of wall time; each round runs 50 ms of main-looper time, then
        // sleeps 20 ms so the HTTP threads can answer.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); ) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            LockSupport.parkNanos(20000000);
        }
    }

    /** Half a second, for answers that show nothing. */
    public static void settle() {
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    public static void setDeviceId(String id) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }

    /** The game activity, granted what it asks for. */
    public static EltatorH5GameActivity startGame() {
        EltatorH5GameActivity activity = Robolectric.buildActivity(EltatorH5GameActivity.class).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        activity.onRequestPermissionsResult(1, PERMISSIONS, new int[]{0, 0});
        return activity;
    }

    public static WebView webView(EltatorH5GameActivity activity) {
        return activity.findViewById(R.id.tw_game_webview);
    }

    /** Waits for a game page other than the one given. */
    public static String waitForGamePage(EltatorH5GameActivity activity, String previous) {
        // String.valueOf turns a null URL into "null", which fails the match instead of throwing;
        // a null previous accepts any game page.
        waitFor(() -> String.valueOf(loadedUrl(activity)).matches(".*/h5/game.php.*") && !loadedUrl(activity).equals(previous));
        return loadedUrl(activity);
    }

    public static String loadedUrl(EltatorH5GameActivity activity) {
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }

    /** What the renderer does once the page has loaded. */
    public static void finishPage(EltatorH5GameActivity activity) {
        WebView webView = webView(activity);
        // The shadow WebView never finishes pages by itself, so its client is called with the last
        // loaded URL.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
    }
}
