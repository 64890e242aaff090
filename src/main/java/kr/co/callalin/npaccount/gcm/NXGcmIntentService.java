/*
 * Passes push notifications to the Unreal game layer by handing each notification's metaString to
 * NPAForUnreal.sendMessageToUnreal. The notify override handles pushes from the base service, and
 * the static onLocalPush handles local pushes. A system notification is posted when forwarding
 * fails or the notification is forced. For local pushes, it is posted when the app is not in the
 * foreground.
 */
package kr.co.callalin.npaccount.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.callalin.core.log.ToyLog;

import kr.co.callalin.npaccount.NPAForUnreal;

public class NXGcmIntentService extends NXBaseGcmIntentService {

    public NXGcmIntentService() {
        super("NXGcmIntentService", true);
        ToyLog.d("NXGcmNoti : NXGcmIntentService");
    }

    @Override
    protected void onHandleWork (Intent intent) {
        super.onHandleWork(intent);
        ToyLog.d("NXGcmNoti : Unreal onHandleWork");
    }

    @Override
    protected void notify (NXNotification notification, Bundle params) {
        ToyLog.d("NXGcmNoti : Unreal sendNotification");

        boolean isForce = notification.isForce;
        // Forward to the game; if that fails, fall back to a system notification
        // (forced notifications are always shown afterwards anyway).
        try {
            ToyLog.d("NXGcmNoti : Unreal sendMessage");
            NPAForUnreal.sendMessageToUnreal(notification.metaString);
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            if (!isForce) {
                sendNotification(this, notification, params, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (!isForce) {
                sendNotification(this, notification, params, true);
            }
        }

        // A forced notification is posted even after successful delivery, and the catches skip it,
        // so it appears exactly once.
        if (isForce) {
            sendNotification(this, notification, params, true);
        }
    }

    public static void onLocalPush(Context context, Bundle params) {
        ToyLog.d("NXGcmNoti : Unreal onLocalPush");

        NXNotification notification = new NXNotification(context, params);

        // In the foreground the message goes straight to the game with no system notification.
        // Errors from sending are not caught here.
        if (NXBaseGcmIntentService.isRunningForeground(context)) {
            ToyLog.d("NXGcmNoti : Unreal sendMessage");
            NPAForUnreal.sendMessageToUnreal(notification.metaString);
        } else {
            NXBaseGcmIntentService.sendNotification(context, notification, params, false);
        }
    }

}
