/*
 * Stand-in for the AppFireworks ad-tracker SDK, which no registry serves: it writes each event to
 * the Android log and does nothing else.
 */
package com.appfireworks.android.track;

import android.content.Context;
import android.util.Log;

public final class AppTracker {
    private static final String TAG = "AppTracker";

    private AppTracker() {
    }

    public static void event(Context context, String event) {
        Log.i(TAG, event);
    }

    public static void event(Context context, String event, String value, String key) {
        Log.i(TAG, event + " " + key + "=" + value);
    }
}
