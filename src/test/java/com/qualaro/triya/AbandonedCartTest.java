/*
 * Each test first opens the app database. It then drives the reminder either by firing the alarm
 * that HomeActivity schedules or by sending the receiver's broadcast directly. Both paths end in
 * runStartedService. That method takes the service intent the receiver recorded, runs one start
 * command under Robolectric, and waits until the service stops itself, so notifications are only
 * checked once its work is done. The tests cover the reminder's title, text and target screen, an
 * empty cart, and the absence of a reminder on the fourth run.
 */
package com.qualaro.triya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.qualaro.triya.activity.CartActivity;
import com.qualaro.triya.activity.HomeActivity;
import com.qualaro.triya.database.CartRepository;
import com.qualaro.triya.database.NotificationDbHelper;
import com.qualaro.triya.receiver.AbandonedCartReceiver;
import com.qualaro.triya.service.AbandonedCartService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

/** The reminder: the home screen's daily alarm starts the service, which posts it for a non-empty cart. */
@RunWith(RobolectricTestRunner.class)
public class AbandonedCartTest extends AppHarness {
    private NotificationDbHelper db;
    private ShadowNotificationManager notifications;

    @Before
    public void storeReady() throws Exception {
        db = new NotificationDbHelper(context);
        // Called before any CartRepository use, so the database exists as the home screen would
        // leave it.
        db.ensureDatabase();
        notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Sends the broadcast and runs the service it starts. */
    private void remind() throws Exception {
        context.sendBroadcast(new Intent(context, AbandonedCartReceiver.class));
        runStartedService();
    }

    /** Runs the service the receiver started until the service stops itself. */
    private void runStartedService() throws Exception {
        // A short settle lets the broadcast reach the receiver on the main looper, so its
        // startService call is recorded.
        settle(50);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull("the receiver started no service", started);
        // create must run before startCommand, as on a device. The arguments pass no flags and
        // start id 1.
        AbandonedCartService service = Robolectric.buildService(AbandonedCartService.class, started).create().startCommand(0, 1).get();
        // The wait is capped at five seconds; the service stopping itself marks its work as done.
        assertTrue(waitFor(() -> shadowOf(service).isStoppedBySelf(), 5000));
    }

    @Test
    public void homeAlarmRemindsWithItemCountOpensCart() throws Exception {
        CartRepository.addToCart(LocalStoreTest.product("101", "Classic Denim Jacket", 3299, 2499, ""), db);
        CartRepository.addToCart(LocalStoreTest.product("107", "Canvas Weekender Bag", 2499, 1899, ""), db);
        Robolectric.buildActivity(HomeActivity.class).setup();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm daily = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, daily.getIntervalMs());
        // The first trigger lies about one day ahead; the 60000 ms of slack covers the time
        // between scheduling and this check.
        assertTrue(daily.getTriggerAtMs() > System.currentTimeMillis() + AlarmManager.INTERVAL_DAY - 60000);
        alarms.fireAlarm(daily);
        runStartedService();
        // 1 is the notification id the service posts the reminder under.
        Notification reminder = notifications.getNotification(1);
        assertEquals("Your shopping cart misses you", reminder.extras.getString(Notification.EXTRA_TITLE));
        // Two addToCart calls for two different products give a count of 2.
        assertTrue(reminder.extras.getString(Notification.EXTRA_TEXT).startsWith("You have 2 items remaining in your"));
        assertEquals(CartActivity.class.getName(), shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void emptyCartPostsNone() throws Exception {
        remind();
        assertEquals(0, notifications.size());
    }

    @Test
    public void fourthRunPostsNone() throws Exception {
        CartRepository.addToCart(LocalStoreTest.product("101", "Classic Denim Jacket", 3299, 2499, ""), db);
        // Each of the first three runs posts one reminder. cancelAll clears it, so the next size
        // check counts only the new run.
        for (int run = 1; run <= 3; run++) {
            remind();
            assertEquals(1, notifications.size());
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        }
        // The fourth run posts nothing, even though the cart still holds an item.
        remind();
        assertEquals(0, notifications.size());
    }
}
