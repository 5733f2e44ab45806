// Stand-in for Google Analytics' entry point as the app calls it: a(context) gives the tracker.
package com.google.android.gms.analytics;

import android.content.Context;

public class c_2 {
    private static f tracker;

    public static synchronized f a(Context context) {
        if (tracker == null) {
            tracker = new f();
        }
        return tracker;
    }
}
