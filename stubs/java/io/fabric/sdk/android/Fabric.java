// Stand-in for Fabric's start call as the app makes it (with(context, crashlytics)): logs the kit it starts.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class Fabric {
    /**
     * Only logs in this stub; the real with starts every kit it is given.
     */
    public static void with(Context context, Crashlytics kit) {
        Log.d("Fabric", "start " + kit.getClass().getName());
    }
}
