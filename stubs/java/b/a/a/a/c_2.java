// Stand-in for Fabric's start call as the app makes it (a(context, crashlytics)): logs the kit it starts.
package b.a.a.a;

import android.content.Context;
import android.util.Log;

public class c_2 {
    public static void a(Context context, com.a.a.a_2 kit) {
        Log.d("Fabric", "start " + kit.getClass().getName());
    }
}
