/*
 * Logs messages under one tag and times them. log records when each message was sent, and logEnd
 * removes that record and logs the elapsed milliseconds. The enabled switch is static and shared
 * by all instances, while the start times belong to each instance and are keyed by the exact
 * message text.
 */
package com.cybezo.cv.tools;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Debug log of the scan library, on only after setEnabled(true). logEnd logs the time since log
 * was called with the same message.
 */
public class Debug {
    private static volatile boolean enabled = false;

    private final String tag;
    private final Map<String, Long> startTimes = new HashMap<>();

    public Debug(String tag) {
        this.tag = tag;
    }

    public static void setEnabled(boolean enabled) {
        Debug.enabled = enabled;
    }

    public static boolean isDebug() {
        return enabled;
    }

    public synchronized void log(String message) {
        if (enabled) {
            // Sending the same message again overwrites its earlier start time.
            startTimes.put(message, System.currentTimeMillis());
            Log.d(tag, message);
        }
    }

    public synchronized void logEnd(String message) {
        // The start time is removed even when logging is off, so stale starts don't pile up.
        Long start = startTimes.remove(message);
        if (enabled && start != null) {
            Log.d(tag, message + " " + (System.currentTimeMillis() - start) + "ms");
        }
    }
}
