/*
 * Logs screen and event records for an application unless the application opts out. One shared
 * instance is kept per process, and every record first asks isEnabled.
 */
package de.peldatec.common.android;

import android.app.Application;
import android.util.Log;

/**
 * Records screens and events of the application in the log, unless the application's TrackingOptIn says no
 */
public class AnalyticsTracker {

    private static AnalyticsTracker instance = null;

    private final Application application;

    private AnalyticsTracker(final Application application) {
        this.application = application;
    }

    public static synchronized AnalyticsTracker getInstance(final Application application) {
        // Comparing by reference means that passing a different Application object replaces the
        // shared tracker.
        if (instance == null || instance.application != application) {
            instance = new AnalyticsTracker(application);
        }
        return instance;
    }

    private boolean isEnabled() {
        // Tracking is on for applications that don't implement TrackingOptIn. Otherwise
        // isTrackingEnabled is asked at each call, so a changed choice applies at once.
        return !(this.application instanceof TrackingOptIn) || ((TrackingOptIn) this.application).isTrackingEnabled();
    }

    public void trackScreen(final String screen) {
        if (isEnabled()) {
            Log.i("AnalyticsTracker", "screen " + screen);
        }
    }

    public void trackEvent(final String category, final String action, final String label, final Long value) {
        if (isEnabled()) {
            // A null label or value is logged as the text null.
            Log.i("AnalyticsTracker", "event " + category + "/" + action + "/" + label + "/" + value);
        }
    }
}
