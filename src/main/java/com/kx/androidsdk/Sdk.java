/*
 * Singleton bridge between the game's BaseSdk calls and MiCommplatform. initSDK must run first,
 * because login, charge, setRoleData and the back-press handler all return early until _isInited
 * is true. Login flows from the platform login callback into loginVerify, which checks the session
 * against a login server on a background thread and answers with LoginNotification. charge starts
 * a platform payment, and its callback answers with IAPNotification using orderId and productName
 * stored in fields.
 */
package com.kx.androidsdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.HashMap;
import java.util.Map;

public class Sdk extends BaseSdk {
	private String productName = "";
	private String orderId = "";
	private String _userId = "";
	/**
	 * Eagerly created single instance; the constructor is private, so getInstance is the only way
	 * to reach it.
	 */
	private static final Sdk _sdk = new Sdk();
	private String _sdk_UID = null;
	private boolean _isInited = false;
	/**
	 * _f, _gameId and _loginVerifyURL can be overridden by initSDK parameters, while _appId and
	 * _appkey are replaced from manifest meta-data.
	 */
	private String _f = "563221711001";
	private String _gameId = "YOUR_GAME_ID";
	private String _appId = "YOUR_XIAOMI_APP_ID";
	private String _appkey= "YOUR_XIAOMI_APP_KEY";
	private String _loginVerifyURL = "http://login.example/sdk/login/xiaomi";
	/**
	 * Reset to "enterServer" after each successful login verification and changed to "levelUp" by
	 * the next setRoleData call.
	 */
	private String setRoleDataEvent = "enterServer";

	private Sdk() {
		addSupportedFunction("initSDK");
		addSupportedFunction("login");
		addSupportedFunction("charge");
		addSupportedFunction("getIsLogined");
		addSupportedFunction("reportLogin");
		addSupportedFunction("getPlatform");
		addSupportedFunction("setRoleData");
		addSupportedFunction("setupNotification");
		addSupportedFunction("sendTrackEvent");
	}

	public static Sdk getInstance() {
		return _sdk;
	}

	@Override
	public void createInstance(Activity context, SdkNotificationListener listener) {
		super.createInstance(context, listener);
	}

	@Override
	public void onCreateInstance() {

	}

	@Override
	public void onPause() {

	}

	@Override
	public void onResume() {

	}

	@Override
	public void onStart() {
	}
	
	@Override
	public void onStop() {
		
	}
	
	/**
	 * The request runs on a new thread because getUrl blocks for up to DEFAULT_TIMEOUT seconds. It
	 * sends a GET with the params that paramBuilder appends to _loginVerifyURL. A reply whose
	 * first ':'-separated field is "ok" yields userId and token from fields 2 and 3, so
	 * "ok:x:42:abc" gives userId 42 and token abc.
	 */
	public void loginVerify(final String session, final String uid) {
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				long timestamp = System.currentTimeMillis();
				
				Map<String,String> params = new HashMap<String, String>();
				params.put("app_key", _appkey);
				params.put("f", _f);
				params.put("session", session);
				params.put("uid", uid);
				params.put("timestamp", ""+timestamp);
				params.put("gameid", _gameId);
				params.put("appid", _appId);
				// The sign is computed before "sign" itself is put into the map, so it covers
				// exactly the seven other entries.
				params.put("sign", getMD5_ASC(params));

				String param = paramBuilder(params);
				String reply = "";
				try {
					reply = HttpUtil.getUrl(_loginVerifyURL + param, HttpUtil.DEFAULT_TIMEOUT, false, null);
					// reply format: "ok:<...>:<userId>:<token>"
					String[] fields = reply.split(":");

					if(fields[0].equals("ok")){
						Bundle bundle = new Bundle();
						bundle.putString("result", "true");
						bundle.putString("userId", fields[2]);
						bundle.putString("token", fields[3]);
						// sendMessage is called from this background thread, not from the UI
						// thread.
						sendMessage("LoginNotification", bundle);
						setRoleDataEvent = "enterServer";
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Reached when the first field is not "ok" or when any exception occurs, including
				// a reply with fewer than four fields.
				Bundle bundle = new Bundle();
				bundle.putString("result", "false");
				sendMessage("LoginNotification", bundle);
			}
		}).start();
	}
	
	/**
	 * Ignored before initSDK. productPrice must be an integer string, because Integer.parseInt
	 * throws NumberFormatException out of charge for a value such as "6.5".
	 */
	@Override
	public void charge(String params) {
		if (!_isInited)
			return;

		Bundle bundle = CommonUtil.strings2Bundle(params);
		// Stored in fields because the asynchronous pay callback reads them later; a second charge
		// before that callback arrives overwrites them.
		orderId = CommonUtil.getValueWithDefaultValue(bundle, "orderID", "0");
		productName = CommonUtil.getValueWithDefaultValue(bundle, "productName","0");
		String productPrice = CommonUtil.getValueWithDefaultValue(bundle, "productPrice", "0");
		CommonUtil.getValueWithDefaultValue(bundle, "productId", "0");
		String roleId = CommonUtil.getValueWithDefaultValue(bundle, "roleId","0");
		String roleName = CommonUtil.getValueWithDefaultValue(bundle,"roleName", "0");
		String zoneId = CommonUtil.getValueWithDefaultValue(bundle, "zoneId","0");
		String coinBalance = CommonUtil.getValueWithDefaultValue(bundle, "coinBalance", "0");
		String roleLevel = CommonUtil.getValueWithDefaultValue(bundle,"roleLevel", "0");
		String userVipLevel = CommonUtil.getValueWithDefaultValue(bundle,"userVipLevel", "0");
		String userGang = CommonUtil.getValueWithDefaultValue(bundle,"userGang", "");
		Log.d("charge bundle", bundle.toString());
		
		
		MiBuyInfo miBuyInfo = new MiBuyInfo();
		miBuyInfo.setCpOrderId(orderId);
		miBuyInfo.setAmount(Integer.parseInt(productPrice));
		// Joins roleId, zoneId, the price as a float and the app id with '#', so roleId 7, zoneId
		// 2 and price "6" give "7#2#6.0#" followed by the app id.
		miBuyInfo.setCpUserInfo(roleId+"#"+zoneId+"#"+Float.parseFloat(productPrice)+"#"+_appId);
		
		Bundle extraInfo = new Bundle();
		extraInfo.putString("balance", coinBalance);
		extraInfo.putString("vip", userVipLevel);
		extraInfo.putString("lv", roleLevel);
		extraInfo.putString("partyName", userGang);
		extraInfo.putString("roleName", roleName);
		extraInfo.putString("roleId", roleId);
		extraInfo.putString("serverName", zoneId);
		miBuyInfo.setExtraInfo(extraInfo);
		
		MiCommplatform.getInstance().miUniPay(BaseSdk._context, miBuyInfo, new OnPayProcessListener() {
			@Override
			public void finishPayProcess(int code) {
				// Code 0 reports success with orderId, -18006 sends no notification at all, and
				// any other code reports failure without orderId.
				switch (code) {
					case 0:
					{
						Bundle bundle = new Bundle();
						bundle.putString("result", "true");
						bundle.putString("orderId", orderId);
						bundle.putString("productName", productName);
						sendMessage("IAPNotification", bundle);
						break;
					}
					case -18006:
						break;
					default:
					{
						Bundle bundle = new Bundle();
						bundle.putString("result", "false");
						bundle.putString("productName", productName);
						sendMessage("IAPNotification", bundle);
						break;
					}
				}
			}
		});

	}

	@Override
	public void initSDK(String params) {
		// A second call returns at once and does not send INITSDKNotification again.
		if (_isInited)
			return;

		Bundle bundle = CommonUtil.strings2Bundle(params);
		// Keys missing from params keep the current field values.
		_loginVerifyURL = CommonUtil.getValueWithDefaultValue(bundle, "feiliu_loginVerify", _loginVerifyURL);
		_f = CommonUtil.getValueWithDefaultValue(bundle, "Fvalue", _f);
		_gameId = CommonUtil.getValueWithDefaultValue(bundle, "gameId", _gameId);

		try {
			ApplicationInfo appinfo = BaseSdk._context.getPackageManager().getApplicationInfo(BaseSdk._context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = appinfo.metaData;
			if (metaData.get("APPID") != null)
				_appId = (metaData.get("APPID").toString()).substring(0,metaData.get("APPID").toString().length() - 1);
			if(metaData.get("APPKEY") != null)
				_appkey = (metaData.get("APPKEY").toString()).substring(0,metaData.get("APPKEY").toString().length() - 1);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("initSDK", "Failed to load meta-data, NameNotFound: " + e.getMessage());
		} catch (NullPointerException e) {
			Log.e("initSDK", "Failed to load meta-data, NullPointer: " + e.getMessage());
		}

		// The permission request and the user-agreed call run before _isInited is set.
		// INITSDKNotification then always reports true, even when reading the meta-data failed.
		MiCommplatform.getInstance().requestPermission(BaseSdk._context);
		MiCommplatform.getInstance().onUserAgreed(BaseSdk._context);
		_isInited = true;

		Bundle bundle_ = new Bundle();
		bundle_.putString("result", "true");
		sendMessage("INITSDKNotification", bundle_);
	}

	@Override
	public void login(String params) {
		if (!_isInited)
			return;
		
		// Only code 0 does anything; other codes send no notification. _sdk_UID is stored before
		// server verification, so getIsLogined already returns "true" while loginVerify is still
		// running.
		MiCommplatform.getInstance().miLogin(BaseSdk._context, new OnLoginProcessListener() {
			@Override
			public void finishLoginProcess(int code, MiAccountInfo account) {
				System.out.println(code + "=====erro code");
				if (code == 0) {
					String uid = account.getUid();
					_sdk_UID = uid + "";
					String sessionId = account.getSessionId();
					loginVerify(sessionId, _sdk_UID);
					showToolBar();
				}
			}
		});
	}

	@Override
	public boolean onBackPressed() {
		// Always returns true. The exit callback finishes the activity and ends the process only
		// for errorCode 10001.
		if (!_isInited)
			return true;

		MiCommplatform.getInstance().miAppExit(BaseSdk._context,
			new OnExitListner() {

				@Override
				public void onExit(int errorCode) {
					Log.d("onExit errorCode===", errorCode+"");
					if (errorCode == 10001) {
						BaseSdk._context.finish();
						System.exit(0);
					}

				}
			});

		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

	}

	@Override
	public void onDestroy() {
		// Forwards activity destruction to MiCommplatform.
		MiCommplatform.getInstance().onMainActivityDestory();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void onNewIntent(Intent intent) {

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

	}

	@Override
	public void onRestart() {

	}

	@Override
	public void accountSwitch(String params) {
	}

	@Override
	public void hideToolBar() {

	}

	@Override
	public void share(String params) {

	}

	@Override
	public void showToolBar() {
	}

	@Override
	public void logout(String params) {

	}

	@Override
	public void setRoleData(String params) {
		if (!_isInited)
			return;

		Bundle bundle = CommonUtil.strings2Bundle(params);
		String roleId = CommonUtil.getValueWithDefaultValue(bundle, "roleId", "0");
		String roleName = CommonUtil.getValueWithDefaultValue(bundle, "roleName","0");
		String roleLevel = CommonUtil.getValueWithDefaultValue(bundle,"roleLevel", "1");
		String zoneId = CommonUtil.getValueWithDefaultValue(bundle, "zoneId","1");
		String zoneName = CommonUtil.getValueWithDefaultValue(bundle,"zoneName", "三国群英传1区");
		CommonUtil.getValueWithDefaultValue(bundle, "userBalances", "0");
		CommonUtil.getValueWithDefaultValue(bundle,"userVipLevel", "1");
		CommonUtil.getValueWithDefaultValue(bundle,"userGang", "无帮派");

		setAccountInfo(roleId, roleName, roleLevel, zoneId, zoneName);
		
		// The first setRoleData after a successful login verification moves the event from
		// "enterServer" to "levelUp"; later calls leave it unchanged.
		if(setRoleDataEvent == "enterServer") setRoleDataEvent = "levelUp";
	}
	private void setAccountInfo(String roleId, String roleName,
			String roleLevel, String zoneId, String zoneName) {
	}

	/**
	 * Returns "true" after any successful platform login callback; the shown code never clears
	 * _sdk_UID.
	 */
	@Override
	public String getIsLogined() {
		return (_sdk_UID == null) ? "false" : "true";
	}

	/**
	 * Runs without checking _isInited and falls back to the literal "accountId" when the key is
	 * absent.
	 */
	@Override
	public void reportLogin(String params) {
		Bundle bundle = CommonUtil.strings2Bundle(params);
		_userId = CommonUtil.getValueWithDefaultValue(bundle, "accountId","accountId");
		CommonUtil.getValueWithDefaultValue(bundle, "serverId","serverId");
	}
	
	/**
	 * Only logs the event name, with an extra log line for "createRole".
	 */
	@Override
	public void sendTrackEvent(String params){
		Bundle bundle = CommonUtil.strings2Bundle(params);
		String eventName = CommonUtil.getValueWithDefaultValue(bundle, "eventName", "");
		Log.i("sgqyz", "sendTrackEvent" + eventName);
		if("createRole".equals(eventName)){
			Log.i("sgqyz", "createRole");
		}
	}

	@Override
	public String getPlatform() {
		return SDKPlatforms.GAMESDK.getValue();
	}

	@Override
	public String getChargePlatform() {
		return SDKPlatforms.GAMESDK.getValue();
	}

	@Override
	public void setupNotification(String params) {
		super.setupNotification(params);
	}

	/**
	 * Returns "" until a platform login succeeds.
	 */
	@Override
	public String getAccountId() {
		if(_sdk_UID != null)
		    return _sdk_UID;
		return "";
	}
}
