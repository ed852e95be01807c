/*
 * Launches AppActivity through Robolectric and checks the Sdk it wires up. Back before initSDK
 * shows no dialog; back after initSDK shows an exit dialog without finishing the activity.
 * initSDK's notification is logged under the activity's tag, and destroying the activity reaches
 * MiCommplatform's destroy log.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.kx.androidsdk.BaseSdk;
import com.kx.androidsdk.Sdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** The game activity creates the Sdk and hands it its lifecycle. */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Test
    public void createsSdkAndHandsItBackAndDestroy() {
        // Reset because the Sdk singleton may still be initialised from another test.
        ReflectionHelpers.setField(Sdk.getInstance(), "_isInited", false);
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity activity = controller.get();
        activity.onBackPressed();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        BaseSdk.callFunction("initSDK", "");
        // The first AppActivity log line is the one onSdkNotification wrote.
        assertTrue(ShadowLog.getLogsForTag("AppActivity").get(0).msg.startsWith("INITSDKNotification"));
        activity.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(exit.isShowing());
        assertFalse(activity.isFinishing());

        controller.destroy();
        assertEquals("onMainActivityDestory", ShadowLog.getLogsForTag("MiCommplatform").get(0).msg);
    }
}
