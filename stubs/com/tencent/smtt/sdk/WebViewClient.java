package com.tencent.smtt.sdk;

/**
 * Stand-in for the X5 web view's client (Tencent TBS SDK); WebView passes android.webkit's calls through to it.
 */
public class WebViewClient {
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    public void onPageFinished(WebView view, String url) {
    }

    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }
}
