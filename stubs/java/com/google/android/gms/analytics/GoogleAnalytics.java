// Stand-in for Google Analytics' entry point as the app calls it: getTracker(context) gives the tracker.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static Tracker tracker;

    public static synchronized Tracker getTracker(Context context) {
        if (tracker == null) {
            tracker = new Tracker();
        }
        return tracker;
    }
}
