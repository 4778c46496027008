/*
 * Finds the launcher activity the way a launcher would, from the package manager's launch intent.
 * It builds that activity fully with Robolectric and prints the URL the web view loaded. The class
 * is resolved by name, so the run follows whatever the manifest declares as launcher.
 */
package com.rd.kailong;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host, Robolectric: the manifest's launcher activity from a launcher intent. Prints the
 * URL that the web view loaded. Run only by the README's start command (-Dtest=Start), not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass throws ClassCastException at once if the manifest's launcher is not an
        // Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // The first child of the X5 view is the android.webkit.WebView whose shadow records the
        // loads.
        WebView web = (WebView) ((ViewGroup) activity.findViewById(R.id.webview)).getChildAt(0);
        System.out.println(launcher.getSimpleName() + " loaded " + shadowOf(web).getLastLoadedUrl());
    }
}
