/*
 * X5-engine web view implementing IWebview, with JavaScript and DOM storage enabled. It serves
 * cached static resources and reports when real pages finish loading. WebViewCacheUtils returns
 * Android's WebResourceResponse, so each hit is copied into the X5 response type.
 */
package com.eltator.mobile.webview.X5webview;

import android.content.Context;
import android.util.AttributeSet;

import com.eltator.mobile.webview.WebViewCacheUtils;
import com.eltator.mobile.webview.inter.IWebview;
import com.eltator.mobile.webview.inter.WebViewLoadProcess;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class H5X5CacheWebview extends WebView implements IWebview {
    /**
     * onPageFinished dereferences this field, so setCallback must run before a real page finishes
     * loading.
     */
    private WebViewLoadProcess callback;

    public H5X5CacheWebview(Context context, AttributeSet attrs) {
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
                android.webkit.WebResourceResponse cached = WebViewCacheUtils.getResponse(request.getUrl().toString());
                // Null keeps X5's normal network load. Otherwise the MIME type, encoding and
                // stream are copied unchanged, because the X5 client must return its own response
                // class.
                return cached == null ? null
                        : new WebResourceResponse(cached.getMimeType(), cached.getEncoding(), cached.getData());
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
