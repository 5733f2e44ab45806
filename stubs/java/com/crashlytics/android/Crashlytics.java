// Stand-in for the Crashlytics kit handed to Fabric's start call.
package com.crashlytics.android;

/**
 * Empty in this stub; the real Crashlytics is a Fabric kit with its own methods.
 */
public class Crashlytics {
}
