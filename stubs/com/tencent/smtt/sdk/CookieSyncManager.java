package com.tencent.smtt.sdk;

import android.content.Context;

/**
 * Stand-in for the X5 cookie sync manager (Tencent TBS SDK): hands its work on to android.webkit.CookieSyncManager.
 */
@SuppressWarnings("deprecation")
public class CookieSyncManager {
    private static final CookieSyncManager INSTANCE = new CookieSyncManager();

    public static CookieSyncManager createInstance(Context context) {
        android.webkit.CookieSyncManager.createInstance(context);
        return INSTANCE;
    }

    public static CookieSyncManager getInstance() {
        return INSTANCE;
    }

    public void sync() {
        android.webkit.CookieSyncManager.getInstance().sync();
    }
}
