/*
 * Hosts the game and wires it to the Sdk singleton. onCreate hands the Sdk this activity as both
 * context and listener. Each lifecycle, intent, activity-result, configuration and permission
 * callback then goes to the same instance after the framework's own handling. Key and back presses
 * go to the Sdk first and reach the default handling only when it returns false.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.kx.androidsdk.Sdk;
import com.kx.androidsdk.SdkNotificationListener;

/**
 * The game activity. The Cocos2d-x engine that it hosts is not part of this project: the activity
 * only creates the Sdk and hands it the activity's lifecycle.
 */
public class AppActivity extends Activity implements SdkNotificationListener {

	private static final String TAG = "AppActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// createInstance must come before onCreate and before every other forwarded call, since it
		// sets the static context, the listener and the instance that callFunction uses.
		Sdk.getInstance().createInstance(this, this);
		Sdk.getInstance().onCreate(savedInstanceState);
	}

	/**
	 * The engine hands each notification to the game's Lua scripts; that call is not rebuilt here,
	 * so the notification is logged.
	 */
	@Override
	public void onSdkNotification(String name, Bundle bundle) {
		// The line starts with the notification name, which AppActivityTest checks under this log
		// tag.
		Log.i(TAG, name + " " + bundle);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Sdk.getInstance().onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Sdk.getInstance().onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Sdk.getInstance().onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Sdk.getInstance().onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		Sdk.getInstance().onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Sdk.getInstance().onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Sdk.getInstance().onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Sdk.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Sdk.getInstance().onConfigurationChanged(newConfig);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		Sdk.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Short-circuits, so when the Sdk consumes the key the activity's own handling is skipped.
		return Sdk.getInstance().onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		// A true result means the Sdk handled back itself, for example by showing its exit dialog,
		// so the activity is not finished.
		if (!Sdk.getInstance().onBackPressed()) {
			super.onBackPressed();
		}
	}
}
