/*
 * Posts local notifications at once or after a delay, checks whether the app may post
 * notifications, and opens the matching settings screen. A delayed notification is an exact
 * RTC_WAKEUP alarm whose broadcast carries the title and content to NotificationReceiver, and the
 * receiver builds the notification. An immediate one is built here with the same settings. Each
 * alarm's PendingIntent uses a request code drawn from a counter stored in the "notification"
 * SharedPreferences under "alarmId". cancelAlarm relies on that counter to rebuild and cancel
 * every alarm scheduled since the last reset. On API 26 and above the constructor registers the
 * channel before anything is posted.
 */
package com.obvifen.base_lib;

import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class NotificationHelper {

    private static final String TAG = "[Base]Notification";

    private static final String SHARE_KEY = "notification";

    /**
     * Must be the same in sendNotification and cancelAlarm, since AlarmManager.cancel finds an
     * alarm by an equal intent.
     */
    private static final String TIMER_ACTION = "com.obvifen.TIMER_ACTION";

    /**
     * NotificationReceiver also uses this channel id, but registers it with its own name and
     * description.
     */
    private static final String CHANNEL_ID = "GamesInformation";
    private static final String CHANNEL_NAME = "Games Update";
    private static final String CHANNEL_DESCRIPTION = "To update games' information & activity";

    private Context mContext;
    /**
     * Fetched lazily by getManager and then reused for the helper's lifetime.
     */
    private NotificationManager mManager;

    public NotificationHelper(Context context) {
        this.mContext = context;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }
    }

    /**
     * 创建通知渠道，需要在创建通知时传入ChannelId="GamesInformation"
     */
    private void createNotificationChannel() {
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
        channel.setDescription(CHANNEL_DESCRIPTION);//通知渠道的描述
        channel.setShowBadge(false);//不允许显示提示圆点
        // Only Errors are caught, so a method missing at runtime is logged and the channel is
        // still created.
        try {
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);//在锁屏上显示
        } catch (Error e) {
            e.printStackTrace();
        }

        getManager().createNotificationChannel(channel);
    }

    private NotificationManager getManager() {
        if (mManager == null) {
            mManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return mManager;
    }

    /**
     * 本地推送通知
     *
     * @param title    标题
     * @param content  内容
     * @param duration 延迟时间（秒）
     */
    public void sendNotification(String title, String content, long duration) {

        QLog.Log(TAG, "sendNotification" + " after " + duration + "s " + title + " " + content);
        // A positive duration schedules an alarm at now plus duration in milliseconds; for
        // example, 90 gives currentTimeMillis() + 90000. Zero or a negative value posts at once.
        if (duration > 0) {
            // 设置唤起通知的广播
            Intent intent = new Intent(TIMER_ACTION);
            intent.putExtra("title", title);
            intent.putExtra("content", content);
            // 包名，为接收方 receiver 所在的位置
            intent.setClass(mContext, NotificationReceiver.class);

            // PendingIntents with the same request code and an equal intent match as one, and
            // extras play no part in that match. Giving each alarm its own code keeps each alarm
            // and its title and content separate.
            int alarmId = getAlarmId();
            PendingIntent pi;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {//Android 12 PendingIntent必须设置mutability flags; 否则报错
                pi = PendingIntent.getBroadcast(mContext, alarmId, intent, PendingIntent.FLAG_IMMUTABLE);
            } else {
                pi = PendingIntent.getBroadcast(mContext, alarmId, intent, PendingIntent.FLAG_ONE_SHOT);
            }

            // 获取系统的AlarmManager 服务
            AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
            // 设置 通知广播 的发送时间
            // 一旦发送广播，将唤起通知管理类
            alarmManager.setExact(
                    AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + duration * 1000,
                    pi);
        } else {
            try {

                Notification.Builder builder;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    builder = new Notification.Builder(mContext, CHANNEL_ID);//必须设置通知渠道ID
                } else {
                    builder = new Notification.Builder(mContext);
                    builder.setPriority(Notification.PRIORITY_MAX);//设置该通知优先级
                }

                builder.setContentTitle(title);
                builder.setContentText(content);
                builder.setDefaults(Notification.DEFAULT_SOUND);//设置声音提示
                builder.setSmallIcon(ResUtil.getDrawable(mContext, "app_icon"));
                builder.setAutoCancel(true);
                builder.setVisibility(Notification.VISIBILITY_PUBLIC);//设置锁屏通知显示

                Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());

                PendingIntent contentIntent;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {//Android 12 PendingIntent必须设置mutability flags; 否则报错
                    contentIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_IMMUTABLE);
                } else {
                    contentIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                }

                builder.setContentIntent(contentIntent);
                // Millisecond uptime cast to int gives posts made at different moments different
                // ids, so they stack rather than replace each other.
                int notifyId = (int) SystemClock.uptimeMillis();
                //如果用户没有开启通知权限，下方代码不会报错，但是用户无法收到通知
                getManager().notify(notifyId, builder.build());
            } catch (Error e) {
                e.printStackTrace();
            }
        }
    }

    /***
     * 取消所有推送
     */
    public void cancelAlarm() {

        QLog.Log(TAG, "cancel all alarm");
        // The counter is read and reset before cancelling, and codes 0 to n-1 are cancelled. After
        // three scheduled alarms n is 3 and the loop covers 0, 1 and 2; with n of 0 nothing runs.
        int alarmId = cleanAlarm();
        if (alarmId != 0) {
            for (int i = 0; i < alarmId; i++) {
                // The rebuilt intent has the same action and target class as the scheduled one.
                // Its missing extras do not matter, because extras take no part in intent
                // matching.
                Intent intent = new Intent(TIMER_ACTION);
                // 包名，为接收方 receiver 所在的位置
                intent.setClass(mContext, NotificationReceiver.class);

                PendingIntent pi;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {//Android 12 PendingIntent必须设置mutability flags; 否则报错
                    pi = PendingIntent.getBroadcast(mContext, i, intent, PendingIntent.FLAG_IMMUTABLE);
                } else {
                    pi = PendingIntent.getBroadcast(mContext, i, intent, PendingIntent.FLAG_ONE_SHOT);
                }

                // 获取系统的AlarmManager 服务
                AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
                // 取消 通知广播
                alarmManager.cancel(pi);
            }
        }
    }

    private int getAlarmId() {
        // Returns the current counter and stores it plus one, so the first call ever returns 0 and
        // the next returns 1. apply writes to disk asynchronously, but later reads in the same
        // process already see the new value.
        SharedPreferences sp = mContext.getSharedPreferences(SHARE_KEY, Context.MODE_PRIVATE);
        int alarmId = sp.getInt("alarmId", 0);
        SharedPreferences.Editor edit = sp.edit();
        edit.putInt("alarmId", alarmId + 1);
        edit.apply();
        return alarmId;
    }

    /**
     * Returns how many codes were handed out since the last reset and sets the counter back to 0.
     */
    private int cleanAlarm() {
        SharedPreferences sp = mContext.getSharedPreferences(SHARE_KEY, Context.MODE_PRIVATE);
        int alarmId = sp.getInt("alarmId", 0);
        SharedPreferences.Editor edit = sp.edit();
        edit.putInt("alarmId", 0);
        edit.apply();
        return alarmId;
    }

    /**
     * API 26 and above uses isEnableV26, lower versions use isEnabledV19. When reflection fails,
     * the first answers true and the second false.
     */
    public boolean isNotificationOpen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean isEnableV26 = isEnableV26(mContext);
            Log.i(TAG, "isNotificationOpen.O.res: " + isEnableV26);
            return isEnableV26;
        }

        boolean isEnabledV19 = isEnabledV19(mContext);
        Log.i(TAG, "isNotificationOpen.KITKAT.res: " + isEnabledV19);
        return isEnabledV19;
    }

    /**
     * 判断通知权限-4.4及以上
     */
    private static boolean isEnabledV19(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;

        Class appOpsClass;
        try {
            appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
            // OP_POST_NOTIFICATION is a hidden static field read by reflection; the argument
            // passed to getInt is ignored for a static field.
            Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
            int value = opPostNotificationValue.getInt(Integer.class);
            // Returns true only when the op check gives MODE_ALLOWED; any other mode, or any
            // exception, yields false.
            return ((Integer) checkOpNoThrowMethod.invoke(appOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 判断通知权限-8.0及以上
     */
    private static boolean isEnableV26(Context context) {
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;
        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Reaches the notification service through getService and asks it about this package
            // and uid. setAccessible lets both calls through even when the methods are not public.
            Method getServiceMethod = notificationManager.getClass().getDeclaredMethod("getService");
            getServiceMethod.setAccessible(true);
            Object service = getServiceMethod.invoke(notificationManager);
            Method method = service.getClass().getDeclaredMethod("areNotificationsEnabledForPackage", String.class, Integer.TYPE);
            method.setAccessible(true);
            return (boolean) method.invoke(service, pkg, uid);
        } catch (Exception e) {
            // A failure counts as enabled.
            return true;
        }
    }

    /**
     * API 26 and above opens the app-details page via a package: URI; older versions open the
     * notification settings page with package and uid extras. Only the first branch adds
     * FLAG_ACTIVITY_NEW_TASK, so below 26 the context passed in should be an Activity.
     */
    public static void goSetting(Context context) {
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", context.getApplicationContext().getPackageName(), null);
            intent.setData(uri);
        } else {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra("app_package", context.getApplicationContext().getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
        }
        context.startActivity(intent);
    }
}
