/*
 * Receives a broadcast whose action equals GRAY_WAKE_ACTION and posts a local notification
 * carrying the intent's "notificationContent" extra. It posts only when isBackground returns true
 * and the Sdk singleton's local-notification switch is on. Depending on Sdk.getUseGCM, the
 * notification is passed to Sdk.createNotification or built here with NotificationCompat under the
 * intent's "id" extra. Two nested services go foreground under one shared id: WakeNotifyService
 * starts WakeGrayInnerService on API 18 and later, and the inner service goes foreground and then
 * stops itself at once.
 */
package org.cocos2dx.lua;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.kx.androidsdk.Sdk;
import com.kx.sgqyz.R;

import java.util.List;

public class WakeReceiver extends BroadcastReceiver {

    private static final String TAG = WakeReceiver.class.getSimpleName();
    /**
     * Serves both as the broadcast action to match and as the package name for the GET_TASKS
     * permission check.
     */
    public static final String GRAY_WAKE_ACTION = "com.kx.sgqyz";//修改成你们游戏的包名（防冲突，尽量不要使用中文）
    /**
     * Both services pass this same id to startForeground.
     */
    private static final int WAKE_SERVICE_ID = -1111;


    public static class WakeNotifyService extends Service {

        @Override
        public void onCreate() {
            Log.i(TAG, "WakeNotifyService->onCreate");
            super.onCreate();
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            super.onStartCommand(intent,flags,startId);
            Log.i(TAG, "WakeNotifyService->onStartCommand");
            // Below API 18 only this service goes foreground; from API 18 on, the inner service is
            // started first.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                startForeground(WAKE_SERVICE_ID, new Notification());
            } else {
                startService(new Intent(this, WakeGrayInnerService.class));
                startForeground(WAKE_SERVICE_ID, new Notification());
            }
            return START_STICKY;  //异常结束后由系统重启
        }

        @Override
        public IBinder onBind(Intent intent) {
            // Throwing here means these services can only be started, never bound.
            throw new UnsupportedOperationException("Not yet implemented");
        }

        @Override
        public void onDestroy() {
            Log.i(TAG, "WakeNotifyService->onDestroy");
            super.onDestroy();
        }
    }

    public static class WakeGrayInnerService extends Service {

        @Override
        public void onCreate() {
            Log.i(TAG, "InnerService -> onCreate");
            super.onCreate();
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            Log.i(TAG, "InnerService -> onStartCommand");
            // Goes foreground under the shared id, then stops itself in the same call.
            startForeground(WAKE_SERVICE_ID, new Notification());
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }

        @Override
        public IBinder onBind(Intent intent) {
            throw new UnsupportedOperationException("Not yet implemented");
        }

        @Override
        public void onDestroy() {
            Log.i(TAG, "InnerService -> onDestroy");
            super.onDestroy();
        }
    }

    /**
     * Decides only below API 21, and only when GET_TASKS is granted to the GRAY_WAKE_ACTION
     * package. It returns true when the top activity of the most recent task belongs to another
     * package. In every other case it returns false, so onReceive returns without posting.
     */
    public static boolean isBackground(Context context) {
        boolean background = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (PackageManager.PERMISSION_GRANTED == context.getPackageManager().checkPermission("android.permission.GET_TASKS", GRAY_WAKE_ACTION)) {
                ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningTaskInfo> taskList = activityManager.getRunningTasks(1);
                if (!taskList.isEmpty()) {
                    ComponentName cn = taskList.get(0).topActivity;
                    if (!cn.getPackageName().equals(context.getPackageName())) {
                        background = true;
                    }
                }
            }
        }
        return background;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("local notification", "onReceive");
        String action = intent.getAction();
        if (GRAY_WAKE_ACTION.equals(action)){
            Log.d("local notification ", "wake");
            if (!isBackground(context)) {
                Log.d("local notification ", "!WakeReceiver.isBackground");
                return;
            }
            // With the switch off, nothing is posted.
            if(!Sdk.getInstance().getLocalNotificationSwitch()){
                return;
            }
            String notificationContent = intent.getStringExtra("notificationContent");
            Log.d("local notification ", notificationContent);
            boolean isGooglePlayChannel = Sdk.getInstance().getUseGCM();
            String title = context.getString(R.string.app_name);
            if (isGooglePlayChannel){
                Log.d("local notification ", "useGCM");
                Sdk.getInstance().createNotification(notificationContent,  title);
            }else {
                Log.d("local notification ", "not useGCM");
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // A missing extra gives 0; posting again with the same id replaces the earlier
                // notification.
                int notifyId = intent.getIntExtra("id", 0);
                // A tap opens AppActivity. Request code 0 with FLAG_UPDATE_CURRENT makes all these
                // notifications share one PendingIntent.
                PendingIntent contentIntent = PendingIntent.getActivity(context,0, new Intent(context, AppActivity.class),PendingIntent.FLAG_UPDATE_CURRENT);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                builder.setSmallIcon(R.drawable.fl_icon)
                        .setContentTitle(title)
                        .setContentText(notificationContent)
                        .setContentIntent(contentIntent);
                notificationManager.notify(notifyId,builder.build());
            }
        }
    }
}
