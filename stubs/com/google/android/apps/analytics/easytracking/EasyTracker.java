// Stand-in for the Google Analytics v1 EasyTracker: records each tracked event in memory
// (readable through getEvents()) and logs it; sends nothing.
package com.google.android.apps.analytics.easytracking;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class EasyTracker {

    private static final String TAG = "EasyTracker";
    private static final EasyTracker TRACKER = new EasyTracker();

    private final List<String> events = new ArrayList<String>();

    public static EasyTracker getTracker() {
        return TRACKER;
    }

    public void trackEvent(String category, String action, String label, int value) {
        String event = category + "," + action + "," + label + "," + value;
        events.add(event);
        Log.i(TAG, event);
    }

    /** The tracked events in order, each as "category,action,label,value". */
    public List<String> getEvents() {
        return events;
    }
}
