/*
 * Web view wrapper contract: load a URL or a blank page, report finished loads, restyle, tear
 * down.
 */
package com.eltator.mobile.webview.inter;

public interface IWebview {
    void setCallback(WebViewLoadProcess callback);

    void loadwebUrl(String url);

    void loadBlank();

    void onDestroy();

    void setVisibility(int visibility);

    void setBackgroundResource(int resid);
}
