/*
 * Starts the app the way the launcher does and checks that it comes to rest on the home screen.
 */
package com.qualaro.triya;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: the manifest's launcher entry with its Application, followed until it settles.
 * scripts/launch.sh runs this alone and shows the screen it prints.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppHarness {
    @Test
    public void startEndsOnHomeScreen() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        // The launcher activity is looked up in the manifest through the package manager, so the
        // test follows any change to the entry activity; follow gets 8000 ms and the screen then
        // settles for 2000 ms before it is printed.
        ResolveInfo launcher = context.getPackageManager().queryIntentActivities(main, 0).get(0);
        main.setClassName(context, launcher.activityInfo.name);
        Activity screen = follow(start(main), 8000);
        settle(2000);
        System.out.println(describe(screen));
        assertEquals("HomeActivity", screen.getClass().getSimpleName());
    }
}
