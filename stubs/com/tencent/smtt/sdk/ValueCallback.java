package com.tencent.smtt.sdk;

/**
 * Stand-in for the X5 web view's value callback (Tencent TBS SDK).
 */
public interface ValueCallback<T> extends android.webkit.ValueCallback<T> {
}
