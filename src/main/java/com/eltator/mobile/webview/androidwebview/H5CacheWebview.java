/*
 * System WebView version of the X5 cache view, with the same settings, load reporting and cache
 * lookup. getResponse's result is returned directly, since it is already the android.webkit type.
 */
package com.eltator.mobile.webview.androidwebview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.eltator.mobile.webview.WebViewCacheUtils;
import com.eltator.mobile.webview.inter.IWebview;
import com.eltator.mobile.webview.inter.WebViewLoadProcess;

public class H5CacheWebview extends WebView implements IWebview {
    /**
     * onPageFinished dereferences this field, so setCallback must run before a real page finishes
     * loading.
     */
    private WebViewLoadProcess callback;

    public H5CacheWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Loads of about:blank, from loadBlank, don't report onLoadFinish.
                if (!WebViewCacheUtils.BLANK.equals(url)) {
                    callback.onLoadFinish();
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // shouldInterceptRequest runs off the main thread, so a first-time download here
                // blocks that resource, not the UI.
                return WebViewCacheUtils.getResponse(request.getUrl().toString());
            }
        });
    }

    @Override
    public void setCallback(WebViewLoadProcess callback) {
        this.callback = callback;
    }

    @Override
    public void loadwebUrl(String url) {
        loadUrl(url);
    }

    @Override
    public void loadBlank() {
        loadUrl(WebViewCacheUtils.BLANK);
    }

    @Override
    public void onDestroy() {
        destroy();
    }
}
