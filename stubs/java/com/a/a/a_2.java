// Stand-in for the Crashlytics kit handed to Fabric's start call.
package com.a.a;

public class a_2 {
}
