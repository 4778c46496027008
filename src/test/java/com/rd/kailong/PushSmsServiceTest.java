/*
 * Checks the update service end to end against a local HTTP server. VersionApi serves a version
 * code, and the test points the service's address field at it and creates the service. It then
 * advances the main looper clock and joins the background request threads before reading the
 * posted notifications. An answer of 2 must notify, 1 must not, a non-number is skipped, and the
 * check repeats after a day.
 */
package com.rd.kailong;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.time.Duration;
import java.util.List;
import java.util.Set;

import mall.VersionApi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PushSmsServiceTest {
    private HttpServer server;
    /**
     * get() gives the service instance before create, so its address can be replaced before the
     * first check runs.
     */
    private final ServiceController<PushSmsService> service = Robolectric.buildService(PushSmsService.class);

    @After
    public void stop() {
        // Every test calls mallAnswers, so server is set by the time this runs.
        server.stop(0);
    }

    private void mallAnswers(String versionCode) throws Exception {
        // A new answer replaces the previous server, which is stopped first.
        if (server != null) server.stop(0);
        server = VersionApi.start(0, versionCode);
        ReflectionHelpers.setField(service.get(), "address", VersionApi.address(server));
    }

    private List<Notification> after(Duration wait) throws Exception {
        Set<Thread> before = Background.threads();
        // Advancing the looper clock fires the service's delayed posts. Their HTTP work runs on
        // new threads, which finish joins before idling again to run what those threads posted.
        shadowOf(Looper.getMainLooper()).idleFor(wait);
        Background.finish(before);
        NotificationManager manager = (NotificationManager) service.get().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    @Test
    public void newerVersionNotifiesAndTheTapOpensTheDownload() throws Exception {
        mallAnswers("2");
        service.create();
        // In these tests, two seconds of looper time covers the first check.
        List<Notification> shown = after(Duration.ofSeconds(2));
        assertEquals(1, shown.size());
        Notification notification = shown.get(0);
        assertEquals("示例配件商城", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("当前版本有更新，点击下载！", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The tap's PendingIntent ends in an ACTION_VIEW of the download address, recorded as
        // started on the application.
        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Constans.apk_download, open.getDataString());
    }

    @Test
    public void sameVersionDoesNotNotify() throws Exception {
        mallAnswers("1");
        service.create();
        assertTrue(after(Duration.ofSeconds(2)).isEmpty());
    }

    @Test
    public void answerThatIsNoNumberIsPassedOverAndTheCheckRepeatsDaily() throws Exception {
        mallAnswers("abc");
        service.create();
        assertTrue(after(Duration.ofSeconds(2)).isEmpty());
        mallAnswers("2");
        // The repeat, a day of looper time later, reads the new answer from the new server and
        // notifies once.
        assertEquals(1, after(Duration.ofDays(1)).size());
    }
}
