/*
 * Runs each push Intent on the IntentService worker thread. onHandleIntent passes the Intent to
 * onHandleWork, which reads its extras into an NXNotification and gives both to the subclass's
 * notify. The static sendNotification posts a system notification whose tap opens the app's launch
 * activity with the push extras attached. isRunningForeground reports whether the app process is
 * in the foreground.
 */
package kr.co.callalin.npaccount.gcm;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.callalin.core.log.ToyLog;
import com.callalin.npaccount.R;

/**
 * The push service's base: turns each push Intent into an {@link NXNotification} and hands it to
 * {@link #notify(NXNotification, Bundle)}.
 */
public abstract class NXBaseGcmIntentService extends IntentService {

    /**
     * Channel id used on Android 8.0 and later. Creating a channel again with the same id updates
     * its name but keeps the user's settings for it.
     */
    public static final String CHANNEL_ID = "npaccount_push";

    public NXBaseGcmIntentService(String name, boolean redelivery) {
        super(name);
        // With redelivery true, the system restarts the service and resends the last Intent if the
        // process dies before onHandleIntent returns.
        setIntentRedelivery(redelivery);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        onHandleWork(intent);
    }

    protected void onHandleWork(Intent intent) {
        Bundle extras = intent.getExtras();
        notify(new NXNotification(this, extras), extras);
    }

    protected abstract void notify(NXNotification notification, Bundle params);

    public static void sendNotification(Context context, NXNotification notification, Bundle params, boolean isRemote) {
        ToyLog.d("NXGcmNoti : sendNotification isRemote : " + isRemote);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // Android 8.0 and later drop a notification that has no channel, so the channel is created
        // before the builder is tied to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.npres_push_channel), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(R.drawable.npres_push_icon)
                .setContentTitle(notification.title)
                .setContentText(notification.message)
                .setAutoCancel(true);
        // The current time cut to int is both the notification id and the PendingIntent request
        // code. Pushes a millisecond apart therefore get separate notifications and separate
        // pending intents, while two in the same millisecond share them.
        int id = (int) System.currentTimeMillis();
        // Null when the package has no launcher activity; the notification is then posted with no
        // tap action.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            // FLAG_UPDATE_CURRENT puts the new extras into an existing matching PendingIntent.
            // FLAG_IMMUTABLE is the explicit mutability flag that apps targeting Android 12 must
            // give.
            builder.setContentIntent(PendingIntent.getActivity(context, id, launch.putExtras(params),
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        }
        manager.notify(id, builder.build());
    }

    public static boolean isRunningForeground(Context context) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        // Fills the supplied info with this process's state, so importance describes the whole app
        // process, not one activity.
        ActivityManager.getMyMemoryState(info);
        return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }
}
