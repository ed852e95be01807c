/*
 * Callback through which BaseSdk.sendMessage delivers a named notification and its Bundle of
 * results to the game.
 */
package com.kx.androidsdk;

import android.os.Bundle;

/**
 * Receives the notifications (INITSDKNotification, LoginNotification, IAPNotification...) that
 * the SDK sends to the game.
 */
public interface SdkNotificationListener {

	void onSdkNotification(String name, Bundle bundle);
}
