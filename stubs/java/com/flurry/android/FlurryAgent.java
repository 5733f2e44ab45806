// Stand-in for Flurry Analytics' FlurryAgent (not served in this form): logs what it is given.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    public static void setLogEnabled(boolean enabled) {
        Log.d(TAG, "setLogEnabled " + enabled);
    }

    /**
     * Only logs in this stub; the real init starts Flurry for this API key.
     */
    public static void init(Context context, String apiKey) {
        Log.d(TAG, "init " + apiKey);
    }

    public static void logEvent(String event, Map<String, String> params, boolean timed) {
        Log.d(TAG, "logEvent " + event + " " + params + " timed=" + timed);
    }
}
