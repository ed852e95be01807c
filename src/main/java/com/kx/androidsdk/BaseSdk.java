/*
 * Bridges the game and a channel SDK. A subclass calls createInstance, which stores the activity,
 * the listener and itself in statics, and then registers from onCreateInstance the names it
 * accepts with addSupportedFunction. The game reaches the subclass only through callFunction,
 * which looks up methods by reflection on that one stored instance. The subclass answers through
 * sendMessage, which forwards to the listener. The abstract lifecycle methods are what the hosting
 * activity forwards, setupNotification schedules a wake broadcast and starts a keep-alive service,
 * and the MD5 and query helpers build parameter strings for server calls.
 */
package com.kx.androidsdk;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import androidx.core.app.NotificationCompat;

import org.cocos2dx.lua.WakeReceiver;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The channel SDK as the game sees it: the game calls a function by name through callFunction,
 * and the SDK answers with notifications sent to the listener given in createInstance.
 */
public abstract class BaseSdk {

	private static final String TAG = "BaseSdk";

	/**
	 * Set by createInstance and shared by every static and instance use; setupNotification and
	 * createNotification dereference it, so they need createInstance to have run.
	 */
	public static Activity _context;
	/**
	 * The object callFunction dispatches to. The last createInstance call wins, and until the
	 * first call every name is refused.
	 */
	private static BaseSdk _instance;
	private SdkNotificationListener _listener;
	/**
	 * Names callFunction may dispatch. Lookup uses contains, so a name added twice behaves like a
	 * name added once.
	 */
	private final List<String> _supportedFunctions = new ArrayList<String>();
	/**
	 * The defaults true and false here match the defaults setupNotification falls back to for
	 * missing keys.
	 */
	private boolean _localNotificationSwitch = true;
	private boolean _useGCM = false;

	public void createInstance(Activity context, SdkNotificationListener listener) {
		_context = context;
		_listener = listener;
		_instance = this;
		// Runs after the statics are set, so the subclass can register functions and send messages
		// straight away.
		onCreateInstance();
	}

	/**
	 * Called by the game's scripts: runs the instance's public method funcName, with params when
	 * it takes a String, and returns its String result, or "" for anything else. Names that were
	 * not added with addSupportedFunction are refused.
	 */
	public static String callFunction(String funcName, String params) {
		BaseSdk sdk = _instance;
		if (sdk == null || !sdk._supportedFunctions.contains(funcName)) {
			Log.e(TAG, "unsupported function: " + funcName);
			return "";
		}
		try {
			Object result;
			try {
				// The String overload is tried first, so a method that exists in both forms always
				// gets params; getMethod also finds inherited public methods.
				result = sdk.getClass().getMethod(funcName, String.class).invoke(sdk, params);
			} catch (NoSuchMethodException e) {
				// Falls back to a no-argument method such as getPlatform and drops params. If
				// neither form exists, the second NoSuchMethodException reaches the outer catch
				// and the result is "".
				result = sdk.getClass().getMethod(funcName).invoke(sdk);
			}
			// invoke returns null for void methods, so they give "", as do non-String results such
			// as the boolean of getLocalNotificationSwitch.
			return result instanceof String ? (String) result : "";
		} catch (Exception e) {
			// An exception thrown inside the target method arrives wrapped in
			// InvocationTargetException and is only logged, so the game never sees it.
			Log.e(TAG, "callFunction " + funcName + " failed", e);
			return "";
		}
	}

	protected void addSupportedFunction(String funcName) {
		_supportedFunctions.add(funcName);
	}

	protected void sendMessage(String name, Bundle bundle) {
		// _listener is whatever createInstance stored, so a call before createInstance throws a
		// NullPointerException.
		_listener.onSdkNotification(name, bundle);
	}

	/**
	 * Lowercase hex MD5 of the key=value pairs in ascending key order, joined with '&'.
	 */
	protected String getMD5_ASC(Map<String, String> params) {
		try {
			// The TreeMap sorts keys in natural String order, so the digest does not depend on the
			// caller's map order: {b=2, a=1} is hashed as "a=1&b=2".
			String text = HttpUtil.formatParameters(new TreeMap<String, String>(params));
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking to 0..255 stops negative bytes from sign-extending, and each byte gives
				// exactly two digits, so the result is always 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// The Java platform must support MD5 and UTF-8, so these checked exceptions are
			// rethrown unchecked instead of declared.
			throw new RuntimeException(e);
		}
	}

	protected String paramBuilder(Map<String, String> params) {
		// formatParameters joins the values without encoding them, so {a=1} gives "?a=1" and a
		// value "x=y" stays "x=y".
		return "?" + HttpUtil.formatParameters(params);
	}

	/**
	 * Sets the local-notification switch and useGCM, schedules a GRAY_WAKE_ACTION broadcast
	 * "delay" seconds from now when there is a notificationContent, and starts the keep-alive
	 * service while the switch is on.
	 */
	public void setupNotification(String params) {
		Bundle bundle = CommonUtil.strings2Bundle(params);
		// Only the exact text "true" turns a switch on; an absent or empty value takes the
		// default.
		_localNotificationSwitch = "true".equals(CommonUtil.getValueWithDefaultValue(bundle, "localNotificationSwitch", "true"));
		_useGCM = "true".equals(CommonUtil.getValueWithDefaultValue(bundle, "useGCM", "false"));
		String content = CommonUtil.getValueWithDefaultValue(bundle, "notificationContent", "");
		if (content.length() > 0) {
			// A non-numeric id or delay throws NumberFormatException here, which callFunction
			// catches and logs. The id doubles as the PendingIntent request code, so a second call
			// with the same id updates the extras of the existing PendingIntent and replaces its
			// alarm instead of adding another.
			int id = Integer.parseInt(CommonUtil.getValueWithDefaultValue(bundle, "id", "0"));
			long delay = Long.parseLong(CommonUtil.getValueWithDefaultValue(bundle, "delay", "0"));
			Intent intent = new Intent(WakeReceiver.GRAY_WAKE_ACTION);
			// Limits the broadcast to receivers inside this app.
			intent.setPackage(_context.getPackageName());
			intent.putExtra("notificationContent", content);
			intent.putExtra("id", id);
			PendingIntent operation = PendingIntent.getBroadcast(_context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager alarmManager = (AlarmManager) _context.getSystemService(Context.ALARM_SERVICE);
			// delay is in seconds: delay=60 fires 60000 ms after now, and RTC_WAKEUP wakes the
			// device if it is asleep.
			alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay * 1000, operation);
		}
		if (_localNotificationSwitch) {
			// Runs on every call while the switch is on, even when there is no notification
			// content.
			_context.startService(new Intent(_context, WakeReceiver.WakeNotifyService.class));
		}
	}

	public boolean getLocalNotificationSwitch() {
		return _localNotificationSwitch;
	}

	public boolean getUseGCM() {
		return _useGCM;
	}

	public void createNotification(String content, String title) {
		NotificationManager notificationManager = (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(_context);
		// The app's own launcher icon is used as the small icon.
		builder.setSmallIcon(_context.getApplicationInfo().icon)
				.setContentTitle(title)
				.setContentText(content);
		// Every notification uses the fixed id 0, so each one replaces the previous one.
		notificationManager.notify(0, builder.build());
	}

	public abstract void onCreateInstance();

	public abstract void onCreate(Bundle savedInstanceState);

	public abstract void onStart();

	public abstract void onRestart();

	public abstract void onResume();

	public abstract void onPause();

	public abstract void onStop();

	public abstract void onDestroy();

	public abstract void onNewIntent(Intent intent);

	public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

	public abstract void onConfigurationChanged(Configuration newConfig);

	public abstract void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

	public abstract boolean onKeyDown(int keyCode, KeyEvent event);

	public abstract boolean onBackPressed();

	public abstract void initSDK(String params);

	public abstract void login(String params);

	public abstract void logout(String params);

	public abstract void accountSwitch(String params);

	public abstract void charge(String params);

	public abstract void share(String params);

	public abstract void showToolBar();

	public abstract void hideToolBar();

	public abstract void setRoleData(String params);

	public abstract void reportLogin(String params);

	public abstract void sendTrackEvent(String params);

	public abstract String getIsLogined();

	public abstract String getPlatform();

	public abstract String getChargePlatform();

	public abstract String getAccountId();
}
