// Stand-in for Google Analytics' GoogleAnalytics (tracking service): hands out Trackers and notes activity starts and stops; sends nothing.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {
    static final String TAG = "StandInAnalytics";
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }

    public void reportActivityStart(Activity activity) {
        // Only logs the start; in the real library this call lets trackers that have automatic
        // activity tracking record the activity as a screen.
        Log.v(TAG, "activity start " + activity.getClass().getName());
    }

    public void reportActivityStop(Activity activity) {
        Log.v(TAG, "activity stop " + activity.getClass().getName());
    }
}
