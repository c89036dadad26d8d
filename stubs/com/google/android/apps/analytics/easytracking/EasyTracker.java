// Stand-in for the Google Analytics v1 EasyTracker: logs each tracked event; sends nothing.
package com.google.android.apps.analytics.easytracking;

import android.util.Log;

public class EasyTracker {

    private static final String TAG = "EasyTracker";
    private static final EasyTracker TRACKER = new EasyTracker();

    public static EasyTracker getTracker() {
        return TRACKER;
    }

    public void trackEvent(String category, String action, String label, int value) {
        Log.i(TAG, category + "," + action + "," + label + "," + value);
    }
}
