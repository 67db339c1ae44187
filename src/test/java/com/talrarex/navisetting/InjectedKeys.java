/*
 * Shadow that captures the key events the program injects, so tests can read them in order.
 * injectInputEvent queues each event and reports success, and next() blocks the test thread until
 * one arrives. The queue is static and shared across tests, so call clear() before each one to
 * drop keys left by an earlier test.
 */
package com.talrarex.navisetting;

import android.hardware.input.InputManagerGlobal;
import android.view.InputEvent;
import android.view.KeyEvent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputManagerGlobal;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Records the keys that the program injects through android.app.Instrumentation (on a thread of
 * its own), in place of the input service that Robolectric does not have. Tests that use it name
 * it in their @Config shadows.
 */
@Implements(value = InputManagerGlobal.class, isInAndroidSdk = false)
public class InjectedKeys extends ShadowInputManagerGlobal {
    private static final BlockingQueue<KeyEvent> KEYS = new LinkedBlockingQueue<>();

    @Implementation
    protected boolean injectInputEvent(InputEvent event, int mode) {
        // Every event is cast to KeyEvent, so only key injections are expected. The mode argument
        // is ignored.
        return KEYS.add((KeyEvent) event);
    }

    public static void clear() {
        KEYS.clear();
    }

    /** The next injected key event, waiting for the injecting thread at most 10 s. */
    public static KeyEvent next() throws InterruptedException {
        // Returns null if no key arrives within the 10 s, so a test should assert that the result
        // is not null.
        return KEYS.poll(10, TimeUnit.SECONDS);
    }
}
