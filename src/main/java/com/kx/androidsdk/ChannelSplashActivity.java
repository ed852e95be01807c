/*
 * Polls MiAppApplication.miSplashEnd on the main looper, starting from onCreate and repeating
 * every 100 ms, and calls the subclass's startGameActivity once the flag is true. The first check
 * runs as soon as the posted runnable is handled, so a splash that has already ended starts the
 * game at once.
 */
package com.kx.androidsdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Shows while the Xiaomi splash runs and calls startGameActivity() once it has ended
 * (MiAppApplication.miSplashEnd).
 */
public abstract class ChannelSplashActivity extends Activity {

	private static final long CHECK_INTERVAL = 100;

	private final Handler handler = new Handler(Looper.getMainLooper());

	private final Runnable waitSplashEnd = new Runnable() {
		@Override
		public void run() {
			if (MiAppApplication.miSplashEnd) {
				startGameActivity();
			} else {
				handler.postDelayed(this, CHECK_INTERVAL);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler.post(waitSplashEnd);
	}

	public abstract void startGameActivity();
}
