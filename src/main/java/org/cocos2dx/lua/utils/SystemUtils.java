/*
 * Puts an activity into sticky immersive mode so the navigation bar stays hidden. The flags are
 * set on the decor view of the activity's current window.
 */
package org.cocos2dx.lua.utils;

import android.app.Activity;
import android.view.View;

public class SystemUtils {

    /**
     * Hides the navigation bar; it comes back for a moment when the player swipes from the edge.
     */
    public static void hideNavigation(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
