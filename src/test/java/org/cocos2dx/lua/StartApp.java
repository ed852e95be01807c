/*
 * A manual launch run rather than an assertion test. It builds SplashActivity, idles the main
 * looper until the consent view shows, and prints the consent text. Only when the agree system
 * property is set does it tap agree. It then keeps building each activity the previous one
 * started, passing along its Intent and idling 100 ms whenever nothing has started yet, until it
 * reaches AppActivity. Finally it calls initSDK by name and prints what AppActivity logged.
 */
package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.kx.androidsdk.BaseSdk;
import com.kx.sgqyz.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app as Android does: Robolectric creates the manifest's Application, then this opens
 * the launcher activity. With -Dagree=true it taps agree and follows each activity started until
 * AppActivity, then calls initSDK by name as the game does. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        System.out.println("showing: " + activity.getClass().getName());
        View consent = activity.findViewById(R.id.privacy);
        for (int i = 0; i < 100 && consent.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("consent text: " + ((TextView) activity.findViewById(R.id.privacylink)).getText());
        // Boolean.getBoolean reads a system property and is true only for the text "true",
        // ignoring case.
        if (!Boolean.getBoolean("agree")) {
            return;
        }
        activity.findViewById(R.id.button1).performClick();
        while (!(activity instanceof AppActivity)) {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                continue;
            }
            activity = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            System.out.println("showing: " + activity.getClass().getName());
        }
        BaseSdk.callFunction("initSDK", "");
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppActivity")) {
            System.out.println("AppActivity received: " + item.msg);
        }
    }
}
