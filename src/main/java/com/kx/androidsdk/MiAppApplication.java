/*
 * At process start, fills a shared MiAppInfo with the app id and key from the manifest meta-data,
 * keeping built-in defaults when those entries are absent, and then initializes MiCommplatform
 * with it. The static fields let other classes read that info and learn when the platform's splash
 * has ended.
 */
package com.kx.androidsdk;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnInitProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;

import java.util.List;

/**
 * 获取游戏基本信息
 */
public class MiAppApplication extends Application {

	/**
	 * Assigned in onCreate before MiCommplatform.Init, and static so that other code reads the
	 * same instance.
	 */
	public static MiAppInfo appInfo;
	/**
	 * Set to true only by the onMiSplashEnd callback; the shown code never resets it.
	 */
	public static boolean miSplashEnd=false;

	@Override
	public void onCreate() {
		super.onCreate();
		appInfo = new MiAppInfo();
		String appid = "YOUR_XIAOMI_APP_ID";
		String appkey = "YOUR_XIAOMI_APP_KEY";
		try {
			ApplicationInfo applicationInfo = this.getPackageManager()
					.getApplicationInfo(this.getPackageName(),
							PackageManager.GET_META_DATA);
			// metaData is null when the manifest has no meta-data, so bundle.get throws a
			// NullPointerException; the catch below then keeps the defaults.
			Bundle bundle = applicationInfo.metaData;
			// meta-data values carry one trailing character that is cut off
			if (bundle.get("APPID") != null){
				appid = (bundle.get("APPID").toString()).substring(0,bundle.get("APPID").toString().length()-1);
			}
			if(bundle.get("APPKEY") != null){
				appkey = (bundle.get("APPKEY").toString()).substring(0,bundle.get("APPKEY").toString().length()-1);
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("initSDK", "Failed to load meta-data, NameNotFound: " + e.getMessage());
		} catch (NullPointerException e) {
			Log.e("initSDK", "Failed to load meta-data, NullPointer: " + e.getMessage());
		}
		// Set after the try block, so the defaults are used whenever reading the meta-data failed.
		appInfo.setAppId(appid);
		appInfo.setAppKey(appkey);
		MiCommplatform.Init(this, appInfo, new OnInitProcessListener() {
			@Override
			public void finishInitProcess(List<String> arg0, int arg1) {
				Log.i("Demo", "Init success");
			}

			@Override
			public void onMiSplashEnd() {
				MiAppApplication.miSplashEnd = true;
			}
		});
	}

}
