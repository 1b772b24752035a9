/*
 * Stand-in for the Flurry analytics SDK, which no registry serves: it writes each event to the
 * Android log and does nothing else.
 */
package com.flurry.android;

import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    private FlurryAgent() {
    }

    public static void logEvent(String event) {
        Log.i(TAG, event);
    }

    public static void logEvent(String event, boolean timed) {
        Log.i(TAG, event + (timed ? " (timed)" : ""));
    }

    public static void logEvent(String event, Map<String, String> parameters) {
        Log.i(TAG, event + " " + parameters);
    }
}
