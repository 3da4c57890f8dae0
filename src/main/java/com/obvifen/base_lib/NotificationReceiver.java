/*
 * Builds and posts the notification for an alarm that NotificationHelper scheduled, reading the
 * title and content from the broadcast's extras. The notification mirrors the one
 * NotificationHelper posts directly: the same channel id, sound, app icon, auto-cancel and public
 * lock-screen visibility. Tapping it opens the app's launch activity. On API 26 and above the
 * channel is registered on every receive, so it exists even when no NotificationHelper was built
 * in the process.
 */
package com.obvifen.base_lib;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

public class NotificationReceiver extends BroadcastReceiver {

    /**
     * Set at the start of each onReceive; getManager and createNotificationChannel need it set
     * first.
     */
    private Context mContext;
    private NotificationManager mManager;

    /**
     * Same id as NotificationHelper's channel, with a different name and description.
     */
    private final String CHANNEL_ID = "GamesInformation";
    private final String CHANNEL_NAME = "GamesUpdate";
    private final String CHANNEL_DESCRIPTION = "Updating games' information & activities";

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        // Either extra may be absent, leaving that title or text null.
        String title = intent.getStringExtra("title");
        String content = intent.getStringExtra("content");
        QLog.Log("[Base]Receiver", "be about to push notification " + title + " " + content);
        try {
            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                createNotificationChannel();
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

            Intent launchIntent = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());

            PendingIntent contentIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {//Android 12 PendingIntent必须设置mutability flags; 否则报错
                contentIntent = PendingIntent.getActivity(mContext, 0, launchIntent, PendingIntent.FLAG_IMMUTABLE);
            } else {
                contentIntent = PendingIntent.getActivity(mContext, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            builder.setContentIntent(contentIntent);
            int notifyId = (int) SystemClock.uptimeMillis();
            //如果用户没有开启通知权限，下方代码不会报错，但是用户无法收到通知
            getManager().notify(notifyId, builder.build());
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    private NotificationManager getManager() {
        if (mManager == null) {
            mManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return mManager;
    }

    /**
     * 创建通知渠道，需要在创建通知时传入ChannelId="GamesInformation"
     */
    private void createNotificationChannel() {
        // The whole channel setup sits inside the try, so an Error anywhere in it skips
        // registration without ending onReceive.
        try {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(CHANNEL_DESCRIPTION);//通知渠道的描述
            channel.setShowBadge(false);//不允许显示提示圆点
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);//在锁屏上显示
            getManager().createNotificationChannel(channel);
        } catch (Error e) {
            e.printStackTrace();
        }
    }
}
