/*
 * Service that checks once a day whether a newer build is published and, if so, posts an update
 * notification. Two seconds after creation a task fetches a version number from the server and
 * compares it with the installed versionCode. The task then reposts itself on the same handler,
 * and onDestroy removes it.
 */
package com.rd.kailong;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class PushSmsService extends Service {
    private NotificationManager manager;
    private Notification notification;
    private PendingIntent pi;
    private Handler handler = new Handler();
    private String address = "https://mall.example/webapi/GetAPPVersionCode";
    private int tag=0;
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
      handler.postDelayed(runnable,2000);
        super.onCreate();
    }

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            HttpUtil.sendHttpRequest(address, new HttpCallbackListener() {
                @Override
                public void onFinish(String response) {
                    // The response must be a bare integer: with installed version 12, a response
                    // of "13" posts the notice, while "12" or lower does nothing.
                    if(getVerCode(getApplicationContext()) < Integer.parseInt(response) ){
                        notification();
                    }
                }

                @Override
                public void onError(Exception e) {
                    e.printStackTrace();
                }
            });
            // The next check is posted whatever the request's result, 24×60×60000 = 86,400,000 ms
            // (one day) later.
            handler.postDelayed(this, 24*60*60000);

        }
    };

    private void notification() {
        manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notification = new Notification();
        notification.icon = R.drawable.jpush_notification_icon;
        notification.defaults = Notification.DEFAULT_ALL;
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.flags |= Notification.FLAG_NO_CLEAR;
        Intent intent = new Intent(getApplicationContext(), NotificationClickReceiver.class);
        // Tapping broadcasts to NotificationClickReceiver; notify id 0 makes a newer notice
        // replace the earlier one instead of stacking.
        pi = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, 0);
        notification.setLatestEventInfo(this, "示例配件商城", "当前版本有更新，点击下载！", pi);
        manager.notify(0, notification);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }
    public static int getVerCode(Context context) {
        // Stays -1 when the package lookup fails, which is below any positive server version and
        // so triggers the notice.
        int verCode = -1;
        try {
            verCode = context.getApplicationContext().getPackageManager()
                    .getPackageInfo(context.getApplicationContext().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verCode;
    }
}
