/*
 * Checks that BaseSdk.callFunction("setupNotification", ...) starts WakeNotifyService and
 * schedules an alarm, and that delivering that alarm's broadcast posts a notification or holds it
 * back. What decides this is the local switch, which package is in front, and the useGCM flag.
 * Every test first launches AppActivity. The fire helper fakes the running-task list and the API
 * level, delivers the broadcast, then restores the real SDK_INT. The last test drives
 * WakeNotifyService directly and checks its foreground id and the inner service it starts.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Looper;

import com.kx.androidsdk.BaseSdk;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowService;
import org.robolectric.util.ReflectionHelpers;

/** Sdk.setupNotification schedules the wake broadcast, WakeReceiver posts it, the services run in front. */
@RunWith(RobolectricTestRunner.class)
public class WakeReceiverTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Captured before fire overwrites Build.VERSION.SDK_INT, so the finally block can put the real
     * level back and later tests do not run at 19.
     */
    private final int sdk = Build.VERSION.SDK_INT;

    @Before
    public void startGame() {
        // setup() takes AppActivity through create, start and resume before any callFunction runs.
        Robolectric.buildActivity(AppActivity.class).setup();
    }

    @Test
    public void scheduledBroadcastPostsNotificationWhileInBackground() {
        long before = System.currentTimeMillis();
        // The arguments are query-string pairs: the text, notification id 7 and a delay of 60
        // seconds.
        BaseSdk.callFunction("setupNotification", "notificationContent=troops ready&id=7&delay=60");
        assertEquals(WakeReceiver.WakeNotifyService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
        // A delay of 60 gives before + 60 * 1000 ms. The 5000 ms tolerance covers the time spent
        // between reading the clock and scheduling.
        assertEquals(before + 60000, alarm.triggerAtTime, 5000);

        // Another package on top stands for the game being in the background, which is the case
        // where a notification is expected.
        fire("com.other");
        // The id=7 passed as an argument becomes the id the notification is posted under.
        Notification posted = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(7);
        assertEquals("troops ready", posted.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("sgqyz", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(AppActivity.class.getName(),
                shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void postsNothingWhenSwitchedOffOrInFrontAndUsesSdkForGcm() {
        BaseSdk.callFunction("setupNotification", "notificationContent=a&localNotificationSwitch=false");
        // With localNotificationSwitch=false, nothing may be posted even though the game is in the
        // background.
        fire("com.other");
        BaseSdk.callFunction("setupNotification", "notificationContent=b&id=1");
        // Here the game's own package is on top, so the second setup must post nothing either. The
        // zero count below covers both cases.
        fire(app.getPackageName());
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertEquals(0, shadowOf(notifications).size());

        BaseSdk.callFunction("setupNotification", "notificationContent=c&useGCM=true");
        fire("com.other");
        // Index 0 is the only entry, since the two earlier firings posted nothing.
        Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("c", posted.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("sgqyz", posted.extras.getString(Notification.EXTRA_TITLE));
        // In the useGCM case the notification carries no content intent, unlike the first test,
        // where tapping opens AppActivity.
        assertNull(posted.contentIntent);
    }

    @Test
    public void wakeNotifyServiceRunsInForegroundAndStartsInnerService() {
        WakeReceiver.WakeNotifyService service =
                Robolectric.buildService(WakeReceiver.WakeNotifyService.class).create().startCommand(0, 1).get();
        ShadowService shadow = shadowOf(service);
        // The service must have gone to the foreground under id -1111.
        assertEquals(-1111, shadow.getLastForegroundNotificationId());
        assertEquals(WakeReceiver.WakeGrayInnerService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    /** Delivers the next alarm's broadcast on an API level below 21 with topPackage's task in front. */
    private void fire(String topPackage) {
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(topPackage, topPackage + ".Main");
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
        // SDK_INT is a static final field changed through reflection. The try/finally restores it
        // even if delivering the broadcast throws.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 19);
        try {
            alarms.fireAlarm(alarms.peekNextScheduledAlarm());
            // Idling the main looper runs the delivered broadcast's receiver before the caller's
            // assertions look at the notification manager.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
