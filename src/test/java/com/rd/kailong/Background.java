/*
 * Lets tests wait for app work done on raw threads: take a snapshot of the threads before, then
 * join the new ones and drain the main looper.
 */
package com.rd.kailong;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.Set;

/** Waits for the threads that the app started since {@code before}, then runs what they posted to the main looper. */
class Background {
    static Set<Thread> threads() {
        return Thread.getAllStackTraces().keySet();
    }

    static void finish(Set<Thread> before) throws InterruptedException {
        for (Thread t : threads()) {
            // Only new threads with the default Thread- name are joined, which matches the unnamed
            // threads HttpUtil starts. Each join waits at most 10 s.
            if (!before.contains(t) && t.getName().startsWith("Thread-")) t.join(10000);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
