/*
 * Robolectric tests of the game activity against PlatformServer on port 18765: the launch record,
 * the permission request and its answers, guest login into the game page, the update dialog,
 * logout and re-login, pay toasts, the back-key dialog, orientation backgrounds, the static file
 * cache and the X5 wrapper. Each test builds the activity itself or through Host.startGame, and
 * drives page loads with finishPage, since nothing renders.
 */
package com.eltator.mobile.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.net.Uri;
import android.os.Bundle;
import android.view.*;
import android.webkit.WebView;

import com.eltator.game.sdk.TWSDK;
import com.eltator.h5.lydjbgw.R;
import com.eltator.mobile.webview.WebViewCacheUtils;
import com.eltator.mobile.webview.X5webview.H5X5CacheWebview;
import com.eltator.mobile.webview.androidwebview.H5CacheWebview;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.net.InetSocketAddress;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.PlatformServer;

public class GameAppTest extends Host {
    @Test
    public void gameScreenUsesAndroidWebViewAndReportsOnlyAFreshLaunch() {
        EltatorH5GameActivity activity = Robolectric.buildActivity(EltatorH5GameActivity.class).setup().get();
        assertTrue(webView(activity) instanceof H5CacheWebview);
        // The fresh launch posts one record to /log/sdklog.php, carrying the app ID and channel.
        waitFor(() -> server.launchRecords.size() == 1);
        assertEquals("1001", server.launchRecords.get(0).get("appid"));
        assertEquals("67", server.launchRecords.get(0).get("channel"));

        // A second activity built with a saved-state Bundle counts as a recreation; after settle
        // no second record has arrived.
        Robolectric.buildActivity(EltatorH5GameActivity.class).setup(new Bundle());
        settle();
        assertEquals(1, server.launchRecords.size());
    }

    @Test
    public void permissionsRefusedShowTheToastAndFinish() {
        EltatorH5GameActivity activity = Robolectric.buildActivity(EltatorH5GameActivity.class).setup().get();
        activity.onRequestPermissionsResult(1, PERMISSIONS, new int[]{-1, -1});
        assertEquals("请前往设置权限界面批准权限再重启游戏", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void grantedPermissionsLogTheGuestIntoTheGameAndThePageShowsTheWebView() {
        EltatorH5GameActivity activity = Robolectric.buildActivity(EltatorH5GameActivity.class).setup().get();
        // Setup asks for the permissions with request code 1, the code every test answers with.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        settle();
        // Until the permissions are granted, nothing loads in the WebView.
        assertNull(loadedUrl(activity));
        shadowOf(activity.getApplication()).grantPermissions(PERMISSIONS);
        activity.onRequestPermissionsResult(1, PERMISSIONS, new int[]{0, 0});
        Uri url = Uri.parse(waitForGamePage(activity, null));
        assertEquals("http://127.0.0.1:18765/h5/game.php", url.buildUpon().clearQuery().toString());
        // PlatformServer numbers players from 100000 plus how many it already knows, so the first
        // device on a fresh server gets 100000.
        assertEquals("100000", url.getQueryParameter("uid"));
        assertNotNull(url.getQueryParameter("sessionid"));
        View readyPage = activity.findViewById(R.id.tw_homepage_readypage);
        // The WebView stays hidden behind the ready page until the page reports finished.
        assertEquals(View.INVISIBLE, webView(activity).getVisibility());
        assertEquals(View.VISIBLE, readyPage.getVisibility());

        finishPage(activity);
        assertEquals(View.VISIBLE, webView(activity).getVisibility());
        assertEquals(View.GONE, readyPage.getVisibility());
        settle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
    }

    @Test
    public void newerServerVersionShowsTheUpdateDialog() throws Exception {
        // Restarts the server on the same port, reporting 117 instead of Host's 116, which the app
        // treats as newer; the dialog's message names the new version.
        server.stop();
        server = new PlatformServer(18765, 117).start();
        startGame();
        // Waits until a dialog other than the loading one is the latest.
        waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("117"));
    }

    @Test
    public void failedLoginShowsTheToastAndATapOnTheReadyPageRetries() {
        // An empty device ID makes PlatformServer refuse the guest login with an error, which the
        // activity shows as the retry toast.
        setDeviceId("");
        EltatorH5GameActivity activity = startGame();
        waitFor(() -> "登录失败，请点击再次登陆".equals(ShadowToast.getTextOfLatestToast()));
        setDeviceId("device-1");
        // A tap on the ready page retries the login, now with a device ID.
        activity.findViewById(R.id.tw_homepage_readypage).performClick();
        waitForGamePage(activity, null);
    }

    @Test
    public void logoutBlanksTheGameAndLogsInAgain() {
        EltatorH5GameActivity activity = startGame();
        String first = waitForGamePage(activity, null);
        finishPage(activity);

        // Code 8 is logout: the WebView goes to about:blank and, once that blank page finishes,
        // the ready page is visible again.
        TWSDK.getInstance().onResult(8, "logout");
        assertEquals("about:blank", loadedUrl(activity));
        finishPage(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tw_homepage_readypage).getVisibility());
        // The re-login uses the same device, so PlatformServer gives the same uid but a new random
        // sessionid, which makes the game URL differ from the first.
        assertNotEquals(first, waitForGamePage(activity, first));
    }

    @Test
    public void payResultsShowToastsAndBackAsksToExit() {
        EltatorH5GameActivity activity = startGame();
        String[] toasts = {"支付成功", "支付失败", "支付取消"};
        // Pay codes 10, 11 and 33 each show their own toast, in the order of toasts.
        int[] codes = {10, 11, 33};
        for (int i = 0; i < codes.length; i++) {
            TWSDK.getInstance().onResult(codes[i], "");
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
        }
        // onKeyDown returns true for back and opens the exit confirmation.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("退出游戏?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void orientationChangeSetsTheMatchingBackground() {
        ActivityController<EltatorH5GameActivity> game = Robolectric.buildActivity(EltatorH5GameActivity.class).setup();
        View readyPage = game.get().findViewById(R.id.tw_homepage_readypage);
        String[] qualifiers = {"land", "port"};
        int[] backgrounds = {R.drawable.h5background_land, R.drawable.h5background};
        for (int i = 0; i < qualifiers.length; i++) {
            // Each qualifier change is fed through configurationChange, and both the ready page
            // and the WebView take the landscape or portrait background.
            RuntimeEnvironment.setQualifiers(qualifiers[i]);
            game.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
            assertEquals(backgrounds[i], shadowOf(readyPage.getBackground()).getCreatedFromResId());
            assertEquals(backgrounds[i], shadowOf(webView(game.get()).getBackground()).getCreatedFromResId());
        }
    }

    @Test
    public void staticResourcesAreFetchedOnceThenServedFromTheCache() throws Exception {
        AtomicInteger hits = new AtomicInteger();
        // Port 0 lets the system pick a free port; every request counts a hit and answers the same
        // 13-byte script.
        HttpServer files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        files.createContext("/", exchange -> {
            hits.incrementAndGet();
            exchange.sendResponseHeaders(200, 13);
            exchange.getResponseBody().write("var game = 1;".getBytes("UTF-8"));
            exchange.close();
        });
        files.start();
        WebViewCacheUtils.init(RuntimeEnvironment.getApplication());
        String base = "http://127.0.0.1:" + files.getAddress().getPort();
        for (int i = 0; i < 2; i++) {
            // The second fetch of the same URL must come from the cache, which the single hit at
            // the end proves.
            assertEquals("var game = 1;", new Scanner(WebViewCacheUtils.getResponse(base + "/js/main.js?v=1").getData()).nextLine());
        }
        // The game page is not cached: getResponse gives null for it.
        assertNull(WebViewCacheUtils.getResponse(base + "/h5/game.php"));
        files.stop(0);
        assertEquals(1, hits.get());
    }

    @Test
    public void x5WebViewInflatesAndReportsTheGamePageOnly() {
        View layout = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.game_x5_cache, null);
        H5X5CacheWebview x5 = layout.findViewById(R.id.tw_game_webview);
        AtomicInteger finished = new AtomicInteger();
        x5.setCallback(finished::incrementAndGet);
        // getView gives the underlying WebView, whose client receives the finished events.
        WebView inner = (WebView) x5.getView();
        x5.loadBlank();
        // The finished blank page does not fire the callback; only the game URL's finish counts,
        // so the total is 1.
        shadowOf(inner).getWebViewClient().onPageFinished(inner, shadowOf(inner).getLastLoadedUrl());
        x5.loadwebUrl("http://127.0.0.1:18765/h5/game.php?uid=1");
        shadowOf(inner).getWebViewClient().onPageFinished(inner, shadowOf(inner).getLastLoadedUrl());
        assertEquals(1, finished.get());
    }
}
