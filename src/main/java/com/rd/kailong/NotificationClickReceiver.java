/*
 * Answers a tap on the update notification by handing the download address to whatever activity
 * views URLs.
 */
package com.rd.kailong;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 点击更新通知：打开新版本下载
 */
public class NotificationClickReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent download = new Intent(Intent.ACTION_VIEW, Uri.parse(Constans.apk_download));
        // A receiver's context has no activity task, so without this flag startActivity throws.
        download.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(download);
    }
}
