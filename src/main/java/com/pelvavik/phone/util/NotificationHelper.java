/*
 * Posts and cancels status-bar notifications under the fixed tag "TAG_NOTIFY_PELVAVIK", so each
 * notification is addressed by that tag plus its id. showNotify builds each notification, and
 * showDefaultNotify and cancelDefaultNotify reuse one shared id. createActivityIntent supplies
 * PendingIntents that callers can pass in as delete intents. canPostNotifications reads the app's
 * notification permission state from AppOpsManager through reflection.
 */
package com.pelvavik.phone.util;

import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.support.v4.app.NotificationCompat;

import com.pelvavik.phone.log.LogUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class NotificationHelper {
    /**
     * 创建意图
     */
    public static PendingIntent createActivityIntent(Context context, String action, int requestCode) {
        // Calls with the same action and request code share one PendingIntent, and the latest
        // OPERATION_NAME extra replaces the earlier one.
        return PendingIntent.getActivity(context, requestCode,
                new Intent(action).putExtra("OPERATION_NAME", requestCode),
                PendingIntent.FLAG_UPDATE_CURRENT);
    }


    //取消显示的消息
    public static void cancelNotify(Context context, int notifyId) {
        LogUtil.logInfo("TAG_NOTIFY_PELVAVIK","cancelNotify,id is :"+notifyId);
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The tag must match the one used in showNotify, or the id alone will not find the
        // notification.
        notificationManager.cancel("TAG_NOTIFY_PELVAVIK", notifyId);
    }

    //显示新消息
    public static void showNotify(Context context, Class<?> cls, long delay, int notifyId, CharSequence title, CharSequence content, CharSequence subText, int iconId, int number, boolean autoCancel, PendingIntent deleteIntent) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // Request code 0 with FLAG_UPDATE_CURRENT means every notification that opens the same
        // class shares one PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, cls), PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext());
        // title is shown only as the ticker; content becomes the visible title and subText the
        // body text.
        builder.setContentIntent(pendingIntent)
                .setTicker(title)
                .setContentTitle(content)
                .setContentText(subText)
                .setSmallIcon(iconId)
                .setNumber(number)
                .setAutoCancel(autoCancel)
                .setDefaults(Notification.DEFAULT_ALL);
        // A delay of 0 hides the timestamp; any other value is used as the notification's time in
        // milliseconds.
        if (0 == delay) {
            builder.setShowWhen(false);
        } else {
            builder.setWhen(delay);
        }
        // With a delete intent the notification can be swiped away and fires that intent. Without
        // one it is marked ongoing and stays until cancelled.
        if (null != deleteIntent) {
            builder.setDeleteIntent(deleteIntent).setOngoing(false);
        } else {
            builder.setOngoing(true);
        }

        Notification notification = builder.build();//返回一个notification 对象
        notificationManager.notify("TAG_NOTIFY_PELVAVIK", notifyId, notification);
    }

    //显示默认id的新消息
    private static int notifyId = 1001;
    public static void showDefaultNotify(Context context, Class<?> cls, long delay, CharSequence title, CharSequence content, CharSequence subText, int iconId, int number, boolean autoCancel, PendingIntent deleteIntent){
            showNotify(context, cls, delay, notifyId, title, content, subText, iconId, number, autoCancel, deleteIntent);
    }


    // 通过反射查询本应用是否允许发送通知
    public static boolean canPostNotifications(Context context) {
        AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;
        boolean canPostNotifications = false;
        try {
            Class<?> appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);

            // The op constant is read reflectively; the argument to get is ignored for a static
            // field.
            Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");

            int value = (Integer) opPostNotificationValue.get(Integer.class);
            // Any reflection failure lands in the catch and leaves the result false, so an unknown
            // state reads as not allowed.
            canPostNotifications = (Integer) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return canPostNotifications;
    }

    public static void cancelDefaultNotify(Context context){
        cancelNotify(context, notifyId);
    }
}
