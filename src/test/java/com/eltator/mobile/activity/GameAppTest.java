package com.eltator.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.eltator.game.sdk.TWSDK;
import com.eltator.gamesdk.widget.TwLoadingDialog;
import com.eltator.h5.lydjbgw.R;
import com.eltator.mobile.webview.WebViewCacheUtils;
import com.eltator.mobile.webview.X5webview.H5X5CacheWebview;
import com.eltator.mobile.webview.androidwebview.H5CacheWebview;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class GameAppTest {
    private PlatformServer server;

    @Before
    public void setUp() throws Exception {
        server = new PlatformServer(Host.PORT, 116).start();
        Host.setDeviceId("device-1");
        TWSDK.getInstance().setInGame(false);
    }

    @After
    public void tearDown() {
        TwLoadingDialog.cancelDialogForLoading();
        server.stop();
    }

    private static String loadedUrl(EltatorH5GameActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.tw_game_webview)).getLastLoadedUrl();
    }

    private static String waitForGamePage(EltatorH5GameActivity activity, String notThis) {
        Host.waitFor(() -> loadedUrl(activity) != null && loadedUrl(activity).contains("/h5/game.php") && !loadedUrl(activity).equals(notThis));
        return loadedUrl(activity);
    }

    private static void finishPage(EltatorH5GameActivity activity) {
        WebView webView = activity.findViewById(R.id.tw_game_webview);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void gameScreenUsesAndroidWebViewAndReportsOnlyAFreshLaunch() {
        EltatorH5GameActivity activity = Robolectric.buildActivity(EltatorH5GameActivity.class).setup().get();
        assertTrue(activity.findViewById(R.id.tw_game_webview) instanceof H5CacheWebview);
        Host.waitFor(() -> server.launchRecords.size() == 1);
        Map<String, String> record = server.launchRecords.get(0);
        assertEquals("1001", record.get("appid"));
        assertEquals("67", record.get("channel"));
        assertEquals("1.1.6", record.get("version"));

        Robolectric.buildActivity(EltatorH5GameActivity.class).setup(new Bundle());
        Host.settle();
        assertEquals(1, server.launchRecords.size());
    }

    @Test
    public void permissionsGrantedLogTheGuestIn() {
        EltatorH5GameActivity activity = Robolectric.buildActivity(EltatorH5GameActivity.class).setup().get();
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertNull(loadedUrl(activity));
        Host.grant(activity);
        waitForGamePage(activity, null);
    }

    @Test
    public void permissionsRefusedShowTheToastAndFinish() {
        EltatorH5GameActivity activity = Robolectric.buildActivity(EltatorH5GameActivity.class).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Host.PERMISSIONS);
        activity.onRequestPermissionsResult(1, Host.PERMISSIONS, new int[]{-1, -1});
        assertEquals("请前往设置权限界面批准权限再重启游戏", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loginLoadsTheGuestsGameAndThePageShowsTheWebView() {
        EltatorH5GameActivity activity = Host.startGame().get();
        Uri url = Uri.parse(waitForGamePage(activity, null));
        assertEquals("http://127.0.0.1:" + Host.PORT + "/h5/game.php", url.buildUpon().clearQuery().toString());
        assertEquals("1001", url.getQueryParameter("appid"));
        assertEquals("100000", url.getQueryParameter("uid"));
        assertEquals(32, url.getQueryParameter("sessionid").length());
        View webView = activity.findViewById(R.id.tw_game_webview);
        View readyPage = activity.findViewById(R.id.tw_homepage_readypage);
        assertEquals(View.INVISIBLE, webView.getVisibility());
        assertEquals(View.VISIBLE, readyPage.getVisibility());

        finishPage(activity);
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(View.GONE, readyPage.getVisibility());
        Host.settle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
    }

    @Test
    public void newerServerVersionShowsTheUpdateDialog() throws Exception {
        server.stop();
        server = new PlatformServer(Host.PORT, 117).start();
        Host.startGame();
        Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("117"));
        assertEquals("更新", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void failedLoginShowsTheToastAndATapOnTheReadyPageRetries() {
        Host.setDeviceId("");
        EltatorH5GameActivity activity = Host.startGame().get();
        Host.waitFor(() -> "登录失败，请点击再次登陆".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(loadedUrl(activity));

        Host.setDeviceId("device-1");
        activity.findViewById(R.id.tw_homepage_readypage).performClick();
        waitForGamePage(activity, null);
    }

    @Test
    public void logoutBlanksTheGameAndLogsInAgain() {
        EltatorH5GameActivity activity = Host.startGame().get();
        String first = waitForGamePage(activity, null);
        finishPage(activity);

        TWSDK.getInstance().onResult(8, "logout");
        assertEquals("about:blank", loadedUrl(activity));
        View readyPage = activity.findViewById(R.id.tw_homepage_readypage);
        assertEquals(View.VISIBLE, readyPage.getVisibility());
        finishPage(activity);
        assertEquals(View.VISIBLE, readyPage.getVisibility());
        assertNotEquals(first, waitForGamePage(activity, first));
    }

    @Test
    public void payResultsShowToastsAndBackAsksToExit() {
        EltatorH5GameActivity activity = Host.startGame().get();
        String[] toasts = {"支付成功", "支付失败", "支付取消"};
        int[] codes = {10, 11, 33};
        for (int i = 0; i < codes.length; i++) {
            TWSDK.getInstance().onResult(codes[i], "");
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
        }
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("退出游戏?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void orientationChangeSetsTheMatchingBackground() {
        ActivityController<EltatorH5GameActivity> game = Robolectric.buildActivity(EltatorH5GameActivity.class).setup();
        View webView = game.get().findViewById(R.id.tw_game_webview);
        View readyPage = game.get().findViewById(R.id.tw_homepage_readypage);
        String[] qualifiers = {"land", "port"};
        int[] backgrounds = {R.drawable.h5background_land, R.drawable.h5background};
        for (int i = 0; i < qualifiers.length; i++) {
            RuntimeEnvironment.setQualifiers(qualifiers[i]);
            Configuration config = RuntimeEnvironment.getApplication().getResources().getConfiguration();
            game.configurationChange(config);
            assertEquals(backgrounds[i], shadowOf(readyPage.getBackground()).getCreatedFromResId());
            assertEquals(backgrounds[i], shadowOf(webView.getBackground()).getCreatedFromResId());
        }
    }

    @Test
    public void staticResourcesAreFetchedOnceThenServedFromTheCache() throws Exception {
        AtomicInteger hits = new AtomicInteger();
        HttpServer files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        files.createContext("/", exchange -> {
            hits.incrementAndGet();
            byte[] body = "var game = 1;".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        files.start();
        try {
            EltatorH5GameActivity activity = Robolectric.buildActivity(EltatorH5GameActivity.class).setup().get();
            WebViewCacheUtils.init(activity);
            WebView webView = activity.findViewById(R.id.tw_game_webview);
            String base = "http://127.0.0.1:" + files.getAddress().getPort();
            for (int i = 0; i < 2; i++) {
                android.webkit.WebResourceResponse response = shadowOf(webView).getWebViewClient()
                        .shouldInterceptRequest(webView, request(base + "/js/main.js?v=1"));
                assertEquals("application/javascript", response.getMimeType());
                assertEquals("var game = 1;", new java.util.Scanner(response.getData(), "UTF-8").nextLine());
            }
            assertEquals(1, hits.get());
            assertNull(shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, request(base + "/h5/game.php")));
            assertEquals(1, hits.get());
        } finally {
            files.stop(0);
        }
    }

    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    @Test
    public void x5WebViewInflatesAndReportsTheGamePageOnly() {
        EltatorH5GameActivity activity = Robolectric.buildActivity(EltatorH5GameActivity.class).setup().get();
        View layout = LayoutInflater.from(activity).inflate(R.layout.game_x5_cache, null);
        H5X5CacheWebview x5 = layout.findViewById(R.id.tw_game_webview);
        AtomicInteger finished = new AtomicInteger();
        x5.setCallback(finished::incrementAndGet);
        WebView inner = (WebView) x5.getView();
        x5.loadBlank();
        shadowOf(inner).getWebViewClient().onPageFinished(inner, shadowOf(inner).getLastLoadedUrl());
        assertEquals(0, finished.get());
        x5.loadwebUrl("http://127.0.0.1:" + Host.PORT + "/h5/game.php?uid=1");
        shadowOf(inner).getWebViewClient().onPageFinished(inner, shadowOf(inner).getLastLoadedUrl());
        assertEquals(1, finished.get());
    }
}
