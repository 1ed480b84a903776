package app;

import android.util.Log;

/**
 * Records screens and events. No analytics service can be had here: this stand-in writes each
 * call to the log under one tag.
 */
public final class AnalyticsTracker {
    private static final String TAG = "AnalyticsTracker";

    /**
     * This only writes to the log at info level, e.g. "screen CountMoneyFragment".
     */
    public static void trackScreen(String name) {
        Log.i(TAG, "screen " + name);
    }

    public static void trackEvent(String category, String action) {
        Log.i(TAG, "event " + category + ": " + action);
    }
}
