/*
 * Builds and posts a system notification from a PushMessage. showDefaultNotification reads the
 * title, content, sub text, badge number, auto-cancel and ongoing flags from the message and wraps
 * the supplied Intent in an activity PendingIntent. It then passes the built Notification to the
 * private notify helper, which posts it through NotificationManager under the message's id. The
 * same id keys both the PendingIntent and the posted notification, so a second message with an
 * equal id replaces the earlier one instead of adding another.
 */
package com.lorririx.newsvideo.common.push;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v7.app.NotificationCompat;
import android.text.TextUtils;

import com.lorririx.newsvideo.R;

public class NotificationUtils {
    public static final String TAG = NotificationUtils.class.getSimpleName();

    /**
     * Removes a posted notification by id, and does nothing if the context is null or the
     * notification service is unavailable.
     */
    private static void cancelNotify(Context context, int notifyId) {
        if (context != null) {
            NotificationManager mNotificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            if (mNotificationManager != null)
                mNotificationManager.cancel(notifyId);
        }

    }

    /**
     * Posts the notification under notifyId, replacing any notification already shown with that
     * id; a null context, a null notification or a missing NotificationManager makes it a silent
     * no-op.
     */
    private static void notify(Context context, Notification notification, int notifyId) {
        if (context != null && notification != null) {
            NotificationManager mNotificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            if (mNotificationManager != null)
                mNotificationManager.notify(notifyId, notification);
        }

    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void showDefaultNotification(Context context, PushMessage msg, Intent intent) {
        if (context != null && msg != null && intent != null) {
            // A message with neither a title nor content is dropped without posting anything;
            // either one being non-empty is enough to go on.
            if (TextUtils.isEmpty(msg.getNotifyTitle())
                    && TextUtils.isEmpty(msg.getNotifyContent())) {
                return;
            }
            // The notify id is also the request code, and FLAG_UPDATE_CURRENT makes a later
            // message with the same id overwrite the extras of the existing PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, msg.getNotifyId(),
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
            mBuilder.setTicker(msg.getNotifyTitle()).setContentTitle(msg.getNotifyTitle())
                    .setContentText(msg.getNotifyContent()).setSubText(msg.getNotifySubContent())
                    .setNumber(msg.getNotifyNumber()).setSmallIcon(R.drawable.icon_notice)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.launch_icon)).setAutoCancel(msg.isNotifyAutoCancel())
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setDefaults(Notification.DEFAULT_ALL).setContentIntent(pendingIntent)
                    .setOngoing(msg.isNotifyOnGoing()).setPriority(Notification.PRIORITY_MAX);
            notify(context, mBuilder.build(), msg.getNotifyId());
        }
    }

}
