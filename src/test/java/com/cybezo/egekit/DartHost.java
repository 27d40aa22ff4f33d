package com.cybezo.egekit;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part in tests: MainActivity started as the app starts, Dart calls delivered to its
 * channels, replies read back.
 */
public class DartHost {
    public final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    /**
     * Records how a handler answered; replied is set by either success or notImplemented.
     */
    public static class Reply implements MethodChannel.Result {
        /**
         * Volatile so that an answer set on another thread is seen by the test thread that reads
         * it.
         */
        public volatile boolean replied;
        public volatile boolean notImplemented;
        public volatile Object value;

        @Override
        public void success(Object result) {
            value = result;
            replied = true;
        }

        @Override
        public void notImplemented() {
            notImplemented = true;
            replied = true;
        }
    }

    /** Delivers a Dart call (arguments as key, value, ...); fails when nothing listens on the channel. */
    public Reply call(String channel, String method, Object... arguments) {
        Map<String, Object> map = new HashMap<>();
        // Arguments come in key, value pairs; an odd count makes arguments[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < arguments.length; i += 2) {
            map.put((String) arguments[i], arguments[i + 1]);
        }
        Reply reply = new Reply();
        // send returns false when no handler is registered on the channel, which fails the test
        // with the channel's name.
        assertTrue("no handler on " + channel, activity.getMessenger().send(channel, new MethodCall(method, map), reply));
        return reply;
    }

    /** Runs the main looper until the condition holds; fails after 20 s. */
    public static void await(Callable<Boolean> condition) throws Exception {
        // The deadline is checked only after the condition, so a condition that already holds
        // passes at once. Each pass idles the main looper first so that posted results can land.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The short sleep gives background threads time to post before the next idle.
            Thread.sleep(10);
        }
    }

    /** The screen the last call started, built and shown. */
    public <T extends Activity> T startedScreen(Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so each started screen can be
        // taken only once.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertTrue("no screen started", intent != null && intent.getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
