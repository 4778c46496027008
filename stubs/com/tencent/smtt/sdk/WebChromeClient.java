package com.tencent.smtt.sdk;

import android.net.Uri;

/**
 * Stand-in for the X5 web view's chrome client (Tencent TBS SDK); WebView passes android.webkit's file choosers through to it.
 */
public class WebChromeClient {
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     android.webkit.WebChromeClient.FileChooserParams fileChooserParams) {
        return false;
    }

    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
        uploadFile.onReceiveValue(null);
    }
}
