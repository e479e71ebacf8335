package jp.minodex.core.application;

import android.app.Application;
import android.content.Intent;

import com.activeandroid.ActiveAndroid;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * アプリケーションクラス
 * Opens the database on start, hands out the analytics trackers, and keeps the JCC push intent
 * until the JCC page has handled it.
 */
public class AnalyticsApplication extends Application {

    public enum TrackerName {
        APP_TRACKER,
    }

    /** Analytics property of the app (a placeholder). */
    private static final String PROPERTY_ID = "UA-00000000-0";

    private static AnalyticsApplication instance;

    private HashMap<TrackerName, Tracker> trackers = new HashMap<TrackerName, Tracker>();

    /** Push intent for the JCC page, set by GCMIntentService. */
    private Intent jccGCMIntent;
    /** Set with jccGCMIntent; the JCC page clears it once it has switched its tab. */
    private boolean canChangeJCCTabIndexOnPushNotification;

    /**
     * Null until onCreate has run.
     */
    public static AnalyticsApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ActiveAndroid.initialize(this);
    }

    /**
     * Synchronized because the map is a plain HashMap. Concurrent first calls for one name still
     * create a single tracker, and every name uses PROPERTY_ID.
     */
    public synchronized Tracker getTracker(TrackerName trackerId) {
        if (!trackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker tracker = analytics.newTracker(PROPERTY_ID);
            trackers.put(trackerId, tracker);
        }
        return trackers.get(trackerId);
    }

    /**
     * Null until set. Reading does not clear it, so the same intent can be read more than once.
     */
    public Intent getJccGCMIntent() {
        return jccGCMIntent;
    }

    public void setJccGCMIntent(Intent jccGCMIntent) {
        this.jccGCMIntent = jccGCMIntent;
    }

    public boolean canChangeJCCTabIndexOnPushNotification() {
        return canChangeJCCTabIndexOnPushNotification;
    }

    /**
     * Cleared by the JCC page after its tab switch, so a later visit does not switch the tab
     * again.
     */
    public void setCanChangeJCCTabIndexOnPushNotification(boolean canChangeJCCTabIndexOnPushNotification) {
        this.canChangeJCCTabIndexOnPushNotification = canChangeJCCTabIndexOnPushNotification;
    }
}
