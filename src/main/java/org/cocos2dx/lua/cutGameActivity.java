/*
 * Subclass of ChannelSplashActivity that opens with no transition and ignores the back key. Its
 * startGameActivity launches AppActivity in this package and finishes itself.
 */
package org.cocos2dx.lua;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.kx.androidsdk.ChannelSplashActivity;

public class cutGameActivity extends ChannelSplashActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		overridePendingTransition(0, 0);
	}

	@Override
	public void onBackPressed() {

	}

	@Override
	public void startGameActivity(){
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(getApplicationContext().getPackageName(), "org.cocos2dx.lua.AppActivity"));
		startActivity(intent);
		this.finish();
	}
}
