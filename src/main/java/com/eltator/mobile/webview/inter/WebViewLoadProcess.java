/*
 * Callback a web view wrapper fires once a page it loaded has finished.
 */
package com.eltator.mobile.webview.inter;

public interface WebViewLoadProcess {
    void onLoadFinish();
}
