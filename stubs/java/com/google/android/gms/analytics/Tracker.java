// Stand-in for the Google Analytics tracker as the app calls it: logs each hit it is sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    /**
     * Only logs in this stub; the real send dispatches the hit to Google Analytics.
     */
    public void send(Map<String, String> hit) {
        Log.d("GoogleAnalytics", "send " + hit);
    }
}
